/*
 * Modal dialog that shows a message above a scrollable, read-only text area holding the stack
 * trace of a throwable, closed by its OK button.
 */
package de.valmevel.tools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Dialog mit einer Fehlermeldung und den Einzelheiten des Fehlers.
 */
public class ExceptionDialog extends JDialog {

	private static final long serialVersionUID = 2203940432514337418L;

	public ExceptionDialog(String title, String message, Throwable throwable) {
		setTitle(title);
		// Because the dialog is modal, setVisible(true) returns only after the dialog is closed.
		setModal(true);
		StringWriter trace = new StringWriter();
		// A null throwable leaves the details area empty.
		if (throwable != null)
			throwable.printStackTrace(new PrintWriter(trace));
		JTextArea details = new JTextArea(trace.toString());
		details.setEditable(false);
		JScrollPane scroll = new JScrollPane(details);
		// Fixes the trace area at 500 by 200 pixels, so long traces scroll instead of growing the
		// dialog.
		scroll.setPreferredSize(new Dimension(500, 200));
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		getContentPane().add(new JLabel(message), BorderLayout.NORTH);
		getContentPane().add(scroll, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(null);
	}
}

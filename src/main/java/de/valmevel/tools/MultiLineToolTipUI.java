/*
 * Tooltip look that draws plain-text tips through one shared text area, wrapped at a static
 * maximum width; tips starting with <html> or without text use the basic tooltip UI. After
 * initialize, createUI hands the one shared instance to each tooltip, and that instance lays the
 * text area out again for each size query and each paint.
 */
package de.valmevel.tools;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * Tooltips, die auf eine maximale Breite umbrochen werden.
 */
public class MultiLineToolTipUI extends BasicToolTipUI {

	private static final MultiLineToolTipUI sharedInstance = new MultiLineToolTipUI();
	private static int maximumWidth = 300;
	private final CellRendererPane rendererPane = new CellRendererPane();
	private final JTextArea textArea = new JTextArea();

	public static void setMaximumWidth(int width) {
		maximumWidth = width;
	}

	/** meldet diese Klasse als Darstellung aller Tooltips an */
	public static void initialize() {
		// Swing looks up the class name under "ToolTipUI" and then the class under that name in
		// order to call createUI.
		UIManager.put("ToolTipUI", MultiLineToolTipUI.class.getName());
		UIManager.put(MultiLineToolTipUI.class.getName(), MultiLineToolTipUI.class);
	}

	public static ComponentUI createUI(JComponent c) {
		return sharedInstance;
	}

	private boolean isPlain(JComponent c) {
		String text = ((JToolTip) c).getTipText();
		return text != null && !text.startsWith("<html>");
	}

	/** bereitet den Textbereich für den Tipp vor */
	private JTextArea layout(JComponent c) {
		textArea.setText(((JToolTip) c).getTipText());
		textArea.setFont(c.getFont());
		textArea.setLineWrap(false);
		textArea.setWrapStyleWord(true);
		// A zero size makes the preferred width the unwrapped line width. For example, a 450 pixel
		// line exceeds 300, so it wraps at 300 and the height grows with the lines.
		textArea.setSize(new Dimension());
		if (textArea.getPreferredSize().width > maximumWidth) {
			textArea.setLineWrap(true);
			textArea.setSize(new Dimension(maximumWidth, Short.MAX_VALUE));
		}
		return textArea;
	}

	@Override
	public Dimension getPreferredSize(JComponent c) {
		if (!isPlain(c))
			return super.getPreferredSize(c);
		Dimension d = layout(c).getPreferredSize();
		// The extra 6 and 4 pixels match the 3 and 2 pixel insets used when painting.
		return new Dimension(d.width + 6, d.height + 4);
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		if (!isPlain(c)) {
			super.paint(g, c);
			return;
		}
		JTextArea area = layout(c);
		area.setForeground(c.getForeground());
		area.setBackground(c.getBackground());
		area.setOpaque(false);
		rendererPane.paintComponent(g, area, c, 3, 2, c.getWidth() - 6, c.getHeight() - 4);
	}
}

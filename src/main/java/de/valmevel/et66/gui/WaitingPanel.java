package de.valmevel.et66.gui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * This panel is supposed to visualize background tasks that can take some time. One can add an indeterminate progress bar or
 * one that can be updated.
 * 
 */
public class WaitingPanel extends JPanel {
	/**
	 * Created with the field so that setMessage can change the text after construction.
	 */
	private JLabel message = new JLabel();

	/**
	 * Create the panel by specifying whether we have indeterminate progress.
	 * 
	 * @param indeterminate
	 *            Whether we have indeterminate progress.
	 */
	public WaitingPanel(boolean indeterminate, String message) {
		this.message.setText(message);
		JProgressBar progress = new JProgressBar();
		// The 200-pixel preferred width sets the width of the pref-sized centre column unless the
		// message label is wider.
		progress.setPreferredSize(new Dimension(200, 20));
		progress.setIndeterminate(indeterminate);
		// Style the panel
		super.setLayout(new FormLayout("15dlu, pref, 15dlu", "15dlu, pref, 3dlu, pref, 15dlu"));
		CellConstraints cc = new CellConstraints();
		// Columns 1 and 3 and rows 1 and 5 are 15dlu margins, and row 3 is a 3dlu gap, so the bar
		// and the message share column 2, one above the other.
		super.add(progress, cc.xy(2, 2, "center, center"));
		super.add(this.message, cc.xy(2, 4, "center, center"));
		super.setBorder(BorderFactory.createEtchedBorder());
		super.validate();
	}

	/**
	 * Changes the message that is shown next to the progressbar.
	 * 
	 * @param text
	 */
	public void setMessage(String text) {
		message.setText(text);
	}

	private static final long serialVersionUID = 1L;

}

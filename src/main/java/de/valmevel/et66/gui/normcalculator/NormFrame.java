/*
 * Opens a fixed-size window around a NormPanel. The frame is packed and shown first, then the size
 * it ends up with is frozen as preferred, minimum and maximum size, and resizing is turned off.
 * Closing the window both hides and disposes it.
 */
package de.valmevel.et66.gui.normcalculator;

import de.valmevel.et66.icons.IconManager;

import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class NormFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	public NormFrame(Evaluation evaluation, String id, String title, String helpset) {
		// Initial Setup
		setIconImage(IconManager.getImage("logo.png"));
		setTitle("Normwertrechner");
		setContentPane(new NormPanel(evaluation, id, title, helpset));
		pack();

		// Open Frame
		setLocationByPlatform(true);
		setVisible(true);

		// Setup
		setPreferredSize(getSize());
		setMinimumSize(getSize());
		setMaximumSize(getSize());
		setResizable(false);
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);

		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			setVisible(false);
			dispose();
		}
	}
}

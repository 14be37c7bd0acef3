package de.valmevel.et66.gui.dataentry;

import de.valmevel.et66.data.TestSession;

import javax.swing.JPanel;

/**
 * Interface for the different data objects in the
 * {@link DataEntryPanel}
 */
public interface DataInterface {

	/**
	 * Fills the part's widgets from the session.
	 */
	public void setData(TestSession session);
	
	public JPanel getPanel();
	
	/**
	 * Writes the widget values into the given session and returns it, and callers continue with
	 * the returned object.
	 */
	public TestSession getData(TestSession session);
	
	public void reset();
	
}

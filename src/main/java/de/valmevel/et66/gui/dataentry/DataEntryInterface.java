package de.valmevel.et66.gui.dataentry;

/**
 * Narrow view of the data-entry panel for enabling or disabling the redraw tab.
 */
public interface DataEntryInterface {

	/**
	 * Enables or disables the redrawing tabpage.
	 * 
	 * @param redraw whether the redrawing tabpage is enabled
	 */
	public void setRedraw(boolean redraw);
	
}

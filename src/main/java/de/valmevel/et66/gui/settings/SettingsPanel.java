package de.valmevel.et66.gui.settings;

import java.awt.Color;
import java.util.HashMap;

import javax.swing.JPanel;

/**
 * Contract used by SettingsDialog. check() is called on every panel first, and getSettings() only
 * once all of them pass. The caller may remove entries from the returned map.
 */
public abstract class SettingsPanel extends JPanel {
	
	private static final long serialVersionUID = -4737938171311358882L;
	/**
	 * Background colour for marking invalid input.
	 */
	protected final Color WARNING = new Color(255,205,225);
	
	/**
	 * Get the list of "option name" - "option value" pairs of this SettingsPanel.
	 * 
	 * @return A HashMap, containing the settings. The key of the map is the name of an option (e.g. ViewSetId).
	 * The value of the map is the user chosen property of this option.
	 */
	public abstract HashMap<String,String> getSettings();
	
	/**
	 * Check if the user input is valid. If not, markup the corresponding elements.
	 * 
	 * @return <code>true</code> if the user chose valid options and <code>false</code> otherwise.
	 */
	public abstract boolean check();
	
	/**
	 * Reset this SettingsPanel to the states of the last save.
	 */
	public abstract void reset();
	
	/**
	 * Stops any actions this panel has started that are still pending.
	 */
	public abstract void stopPendingActions();
}

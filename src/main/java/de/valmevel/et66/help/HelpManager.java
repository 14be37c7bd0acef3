/*
 * Loads the JavaHelp set from the helpset.hs resource beside this class, passing a null class
 * loader.
 */
package de.valmevel.et66.help;

import javax.help.HelpSet;
import javax.help.HelpSetException;

public class HelpManager {
	
	public static HelpSet getHelpSet() throws HelpSetException {
		return new HelpSet(null,HelpManager.class.getResource("helpset.hs"));
	}
}

/*
 * Callback through which the session picker returns the chosen sessions for charting.
 */
package de.valmevel.et66.gui.profile;

import de.valmevel.et66.data.Person;
import de.valmevel.et66.data.TestSession;

public interface ChartCall
{
	public void setSelectedSessions(Person person, TestSession[] session);
}

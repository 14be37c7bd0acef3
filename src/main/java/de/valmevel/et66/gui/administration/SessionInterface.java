package de.valmevel.et66.gui.administration;

import de.valmevel.et66.data.TestSession;

/**
 * Interface that handles the result of requests for test session preparation. When a new 
 * test session for a given person is started, the first method receives the session 
 * once the test date has been set (in TestDatePanel) and the second receives it once 
 * the test form has been chosen.
 */
public interface SessionInterface
{

	/**
	 * Called after the test date and the computed age have been set
	 * on the session.
	 */
	public void setTestDate(TestSession session);


	/**
	 * Called after the test form has been chosen for the session.
	 */
	public void setTestForm(TestSession session);
}

package de.valmevel.et66.data;

/**
 * ID und Bezeichnung (Testdatum) einer Testsitzung für Listen.
 */
public class SessionLabel {

	private final long sessionID;
	private final int year;
	private final int month;
	private final int day;

	public SessionLabel(long sessionID, long personID, int year, int month, int day) {
		this.sessionID = sessionID;
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public long getSessionID() {
		return sessionID;
	}

	/**
	 * @return das Testdatum im Format T.M.JJJJ
	 */
	public String getLabel() {
		return day + "." + month + "." + year;
	}
}

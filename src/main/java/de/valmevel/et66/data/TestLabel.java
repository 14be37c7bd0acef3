package de.valmevel.et66.data;

import java.io.File;

/**
 * Konstanten und gemeinsam genutzte Angaben des Auswertungsprogramms.
 */
public class TestLabel {

	/** Titel des Anwendungsfensters */
	public static final String TITLE = "ET 6-6-R Auswertungsprogramm";

	/** Testformen nach Alter (Index wie in TestSession.getTestform) */
	public static final String[] TESTFORM = { "6 - 7,5 Monate", "7,5 - 9 Monate", "9 - 12 Monate",
			"12 - 15 Monate", "15 - 18 Monate", "18 - 21 Monate", "21 - 24 Monate", "24 - 30 Monate",
			"30 - 36 Monate", "36 - 42 Monate", "42 - 48 Monate", "48 - 60 Monate", "60 - 72 Monate" };

	/** Kurzbezeichnungen der Skalen */
	public static final String[] shortScaleLabel = { "KM", "HM", "KOG", "SPR", "SOZ-EMO", "UTN" };

	/** läuft das Programm unter macOS? */
	public static final boolean MAC = System.getProperty("os.name", "").toLowerCase().startsWith("mac");

	/** zuletzt verwendeter Ordner der Dateidialoge */
	public static String path = System.getProperty("user.home");

	/** unterdrückt Dialoge, solange die Einstellungen geöffnet sind */
	public static boolean blockDialog = false;

	/**
	 * Gibt den Ordner des Programms unterhalb des Benutzerverzeichnisses zurück
	 * (Datenbank, error.log).
	 */
	public static String getUserDir() {
		return System.getProperty("user.home") + File.separator + ".et66r";
	}
}

/*
 * Reports whether the lower-cased os.name property contains "win" or "mac", read once at class
 * load.
 */
package de.valmevel.tools;

/**
 * Erkennt das Betriebssystem.
 */
public class OSValidator {

	private static final String OS = System.getProperty("os.name", "").toLowerCase();

	public static boolean isWindows() {
		return OS.indexOf("win") >= 0;
	}

	public static boolean isMac() {
		return OS.indexOf("mac") >= 0;
	}
}

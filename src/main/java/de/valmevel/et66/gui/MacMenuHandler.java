/*
 * On macOS only (TestLabel.MAC), sends the system menu's About, Preferences and Quit actions to
 * the callback's about, settings and end methods.
 */
package de.valmevel.et66.gui;

import de.valmevel.et66.MainCallback;
import de.valmevel.et66.data.TestLabel;

import java.awt.Desktop;

public class MacMenuHandler {

	public MacMenuHandler(final MainCallback callback) {
		if (TestLabel.MAC) {
			Desktop desktop = Desktop.getDesktop();
			desktop.setAboutHandler(e -> {
				callback.about();
			});
			desktop.setPreferencesHandler(e -> {
				callback.settings();
			});
			desktop.setQuitHandler((e, r) -> {
				callback.end();
			});
		}
	}

}

/*
 * Tests startup behind a stored start password, the settings dialog, the help viewer, the about
 * and update dialogs, and shutdown on one shared program instance. Dialogs are answered by the Gui
 * helper from its answer queue, so each test queues its answers before the call that opens the
 * dialog.
 */
package de.valmevel.et66;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.security.Permission;
import java.util.prefs.Preferences;

import javax.help.JHelp;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPasswordField;

import org.junit.BeforeClass;
import org.junit.Test;

import de.valmevel.et66.computation.DatabaseConnector;
import de.valmevel.et66.data.TestLabel;

/**
 * Start, Passwort, Einstellungen, Handbuch, Über-Box, Update-Seite und Beenden
 * (Jobs 1, 13, 17, 18 und 19).
 */
public class StartTest {

	private static final Preferences prefs = Preferences.userNodeForPackage(ET66.class);

	@BeforeClass
	public static void start() {
		// ein gesetztes Startpasswort wird beim Start abgefragt, ein falsches erneut
		Gui.answers.add(password("falsch"));
		Gui.answers.add(password("geheim"));
		prefs.put("pswd", "geheim");
		Gui.app();
		// Removed once startup has asked for it, so later tests find no start password set.
		prefs.remove("pswd");
	}

	private static Object password(String text) {
		return (java.util.function.Function<JDialog, Object>) d -> {
			Gui.first(d, JPasswordField.class, p -> true).setText(text);
			return "OK";
		};
	}

	@Test
	public void startsOnLocalDatabaseBehindPassword() {
		// One dialog for the wrong password and one for the retry.
		assertEquals(2, Gui.seen.stream().filter(s -> s.startsWith("Passwort")).count());
		File dir = new File(TestLabel.getUserDir());
		// Gui deleted this folder before startup, so both files were created by the program.
		assertTrue(new File(dir, "error.log").exists());
		assertTrue(new File(dir, "et66_database.mv.db").exists());
		assertTrue(Gui.text(Gui.app().getFrame()).contains("Personenverwaltung (lokal)"));
	}

	@Test
	public void settingsStoreStartPassword() {
		// Fills every password field with the same value and confirms; returning null sets no
		// option-pane value, leaving the dialog to close through its own button.
		Gui.answers.add((java.util.function.Function<JDialog, Object>) d -> {
			for (JPasswordField p : Gui.all(d, JPasswordField.class, p -> true))
				p.setText("neu");
			Gui.button(d, "Übernehmen").doClick();
			return null;
		});
		ET66 app = Gui.app();
		Gui.edt(() -> {
			app.settings();
			return null;
		});
		assertEquals("neu", prefs.get("pswd", ""));
		prefs.remove("pswd");
	}

	@Test
	public void manualOpensAtIntroduction() {
		ET66 app = Gui.app();
		Gui.edt(() -> {
			app.help();
			return null;
		});
		JHelp help = Gui.edt(() -> {
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && Gui.first(f, JHelp.class, h -> true) != null)
					return Gui.first(f, JHelp.class, h -> true);
			return null;
		});
		assertNotNull(help);
		assertEquals("einleitung", help.getModel().getCurrentID().id);
	}

	@Test
	public void aboutBoxAndUpdatePage() {
		ET66 app = Gui.app();
		Gui.edt(() -> {
			app.about();
			app.checkForUpdates();
			return null;
		});
		assertTrue(Gui.seen.stream().anyMatch(s -> s.startsWith("Über das Programm")));
		// ohne Browser nennt die Fehlermeldung die Adresse der Update-Seite
		assertTrue(Gui.seen.stream().anyMatch(s -> s.contains("https://www.et-auswertung.example/et66r.html")));
	}

	@Test
	public void endKeepsWindowAndLocation() {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		ET66 app = Gui.app();
		try {
			Gui.edt(() -> {
				JFrame frame = app.getFrame();
				// Leaves any maximized state so the frame takes the 700 × 550 bounds that the
				// width and height preferences must hold after end().
				frame.setExtendedState(JFrame.NORMAL);
				frame.setBounds(40, 30, 700, 550);
				app.end();
				return null;
			});
		} catch (RuntimeException e) {
			// edt wraps the SecurityException from checkExit in a RuntimeException, so for a
			// normal exit the cause carries "exit 0".
			assertEquals("exit 0", e.getCause().getMessage());
		} finally {
			// Removes the hook so code in this JVM can exit again.
			System.setSecurityManager(null);
		}
		assertEquals("700", prefs.get("width", ""));
		assertEquals("550", prefs.get("height", ""));
		assertEquals(DatabaseConnector.getConnector().getLocation(), prefs.getInt("location", -1));
	}
}

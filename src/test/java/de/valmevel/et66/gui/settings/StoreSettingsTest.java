/*
 * Tests the DBMS store settings and provides static helpers that ServerSettingsTest also calls.
 * settings opens the dialog later on the event thread, waits until it appears in Gui.kept,
 * switches to the "Datenbank" tab and picks a location in the combo box with three entries. tip
 * clicks by tooltip, status reads the read-only status pane, and apply clicks "Übernehmen" and
 * waits for the frame to show the new store. After each test the connector is set back to location
 * 0 and the preferences node is cleared.
 */
package de.valmevel.et66.gui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.valmevel.et66.ET66;
import de.valmevel.et66.Gui;
import de.valmevel.et66.computation.DatabaseConnector;
import de.valmevel.et66.computation.ServerStore2;

/**
 * Einstellungen des Speicherorts: DBMS mit Verbindungstest, Export und Import der
 * Verbindungsdaten (Jobs 13 und 15). Die Hilfen dienen auch ServerSettingsTest.
 */
public class StoreSettingsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final ET66 app = Gui.app();
	private final Preferences prefs = Preferences.userNodeForPackage(ET66.class);

	@After
	public void local() throws Exception {
		// The connector is reset before the preferences are cleared.
		DatabaseConnector.getConnector().setLocation(0);
		prefs.clear();
	}

	/** öffnet die Einstellungen, wählt den Speicherort und gibt den Dialog zurück */
	static JDialog settings(ET66 app, int location) {
		// Gui.kept is cleared first so that index 0 is the dialog opened here, and KEEP is queued
		// before the dialog is requested.
		Gui.kept.clear();
		Gui.answers.add(Gui.KEEP);
		SwingUtilities.invokeLater(app::settings);
		Gui.waitFor(() -> !Gui.kept.isEmpty());
		JDialog d = Gui.kept.get(0);
		Gui.edt(() -> {
			JTabbedPane tabs = Gui.first(d, JTabbedPane.class, t -> true);
			tabs.setSelectedIndex(tabs.indexOfTab("Datenbank"));
			// The location box is recognised by its three entries; going by the borders in apply,
			// 1 is the data server and 2 the database.
			Gui.first(d, JComboBox.class, c -> c.getItemCount() == 3).setSelectedIndex(location);
			return null;
		});
		return d;
	}

	static void tip(JDialog d, String tooltip) {
		Gui.edt(() -> {
			Gui.first(d, AbstractButton.class, b -> tooltip.equals(b.getToolTipText())).doClick();
			return null;
		});
	}

	static String status(JDialog d) {
		return Gui.edt(() -> {
			// The status is the read-only editor pane; the editable one holds the JDBC URL.
			JEditorPane p = Gui.first(d, JEditorPane.class, x -> !x.isEditable());
			return p.getDocument().getText(0, p.getDocument().getLength());
		});
	}

	static void apply(ET66 app, JDialog d, String border) {
		Gui.edt(() -> {
			Gui.button(d, "Übernehmen").doClick();
			return null;
		});
		// Returns only once the frame text contains the border title, so the new store is in place
		// before the caller's assertions.
		Gui.waitFor(() -> Gui.edt(() -> Gui.text(app.getFrame()).contains(border)));
	}

	@Test
	public void dbmsTestExportImportAndApply() throws Exception {
		JDialog d = settings(app, 2);
		JEditorPane url = Gui.edt(() -> Gui.first(d, JEditorPane.class, p -> p.isEditable()));
		Gui.edt(() -> {
			// An unknown JDBC scheme must be reported as "ungültig".
			url.setText("jdbc:unbekannt://host/db");
			return null;
		});
		tip(d, "Verbindung testen");
		assertTrue(status(d).contains("ungültig"));
		Gui.edt(() -> {
			url.setText("jdbc:postgresql://127.0.0.1:5432/test?user=postgres");
			return null;
		});
		tip(d, "Verbindung testen");
		assertTrue(status(d).contains("korrekt"));

		// Export and import use the same file, each click taking one queued answer.
		File exported = new File(tmp.getRoot(), "verbindungsdaten.dat");
		Gui.answers.add(exported);
		tip(d, "Einstellungen exportieren");
		Gui.edt(() -> {
			url.setText("");
			return null;
		});
		Gui.answers.add(exported);
		tip(d, "Einstellungen importieren");
		assertEquals("jdbc:postgresql://127.0.0.1:5432/test?user=postgres", Gui.edt(url::getText));

		apply(app, d, "Personenverwaltung (Datenbank)");
		// The location is stored as an int, 2 for the database.
		assertEquals(2, prefs.getInt("location", 0));
		assertTrue(DatabaseConnector.getInstance() instanceof ServerStore2);
	}
}

/*
 * Starts a DataServer with its own database folder on fixed loopback ports and drives the settings
 * dialog against it: the network search, import of the connection file the server writes, the
 * login status and applying the server as store. The second scenario seeds preferences with
 * location 1, a port and an invalid address to check the IPv6 question, the reset button and the
 * digit check of the address fields. Each test shuts its server down in finally. The second also
 * restores location 0 and removes the keys it set, since this class has no @After that clears the
 * preferences node.
 */
package de.valmevel.et66.gui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import de.valmevel.et66.ET66;
import de.valmevel.et66.Gui;
import de.valmevel.et66.computation.DatabaseConnector;
import de.valmevel.et66.computation.ServerStore;
import de.valmevel.networking.client.RMIClient;
import de.valmevel.networking.comm.Certificate;
import de.valmevel.networking.server.DataServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Einstellungen des Datenservers: Serversuche, Import der Verbindungsdatei, Anmeldung
 * (Jobs 13 und 14); in eigener JVM, ohne Verbindungen vorheriger Tests.
 */
public class ServerSettingsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final ET66 app = Gui.app();
	private final Preferences prefs = Preferences.userNodeForPackage(ET66.class);

	@Test
	public void serverSearchImportTestAndApply() throws Exception {
		File dir = tmp.newFolder();
		// Registry port 27690 and search port 27667 differ from the second test's 27691 and 27668.
		DataServer server = new DataServer(27690, "geheim", dir, 27667);
		try {
			// Location 1 is the data server entry, as the border named in apply shows; opening the
			// dialog must show a message starting with "Datenserver veraltet".
			JDialog d = StoreSettingsTest.settings(app, 1);
			assertTrue(Gui.seen.stream().anyMatch(s -> s.startsWith("Datenserver veraltet")));
			// die Suche findet den Stand-in und meldet sich an
			Gui.edt(() -> {
				// All showing fields are emptied and only field 5, the password by this order,
				// gets "geheim", so address and port must come from the search.
				List<JTextField> fields = Gui.all(d, JTextField.class, t -> t.isShowing());
				for (JTextField f : fields)
					f.setText("");
				fields.get(5).setText("geheim");
				return null;
			});
			StoreSettingsTest.tip(d, "Suche nach dem Datenbankserver im lokalen Netzwerk");
			Gui.waitFor(() -> StoreSettingsTest.status(d).contains("eingeloggt"));
			// Field 0 holds only "127", so the address is split over several fields, one per
			// octet.
			assertEquals("127", Gui.edt(() -> Gui.all(d, JTextField.class, t -> t.isShowing()).get(0).getText()));
			assertEquals("10.255.255.255", new RMIClient("127.0.0.1", 27690, DataServer.NAME, new Certificate(DataServer.NAME, "ET6-6R", "geheim", "ET 6-6-R"))
					.getBroadcastAddress(InetAddress.getByName("10.1.2.3")).getHostAddress());
			// Field 4 must hold the port from the search reply, which the server answers with its
			// registry port.
			assertEquals("27690", Gui.edt(() -> Gui.all(d, JTextField.class, t -> t.isShowing()).get(4).getText()));

			// die Verbindungsdatei des Stand-ins bringt Adresse, Port und Passwort
			// (solange der Test nach der Suche noch läuft, bittet das Programm zu warten)
			Gui.edt(() -> {
				for (JTextField f : Gui.all(d, JTextField.class, t -> t.isShowing()))
					f.setText("");
				return null;
			});
			// Up to ten import attempts until the password field reads "geheim"; the answers are
			// cleared each round so that only one file answer is waiting.
			for (int attempt = 0; attempt < 10 && !Gui.edt(() -> Gui.all(d, JTextField.class, t -> t.isShowing()).get(5).getText()).equals("geheim"); attempt++) {
				Gui.answers.clear();
				Gui.answers.add(new File(dir, "verbindungsdaten.dat"));
				StoreSettingsTest.tip(d, "Einstellungen importieren");
				Gui.idle();
			}
			assertEquals("27690", Gui.edt(() -> Gui.all(d, JTextField.class, t -> t.isShowing()).get(4).getText()));
			Gui.waitFor(() -> StoreSettingsTest.status(d).contains("eingeloggt"));

			// Returns once the frame shows this border title; then the port preference must be
			// 27690 and the connector a connected ServerStore.
			StoreSettingsTest.apply(app, d, "Personenverwaltung (Pearson-Datenserver)");
			assertEquals(27690, prefs.getInt("port", 0));
			assertTrue(DatabaseConnector.getInstance() instanceof ServerStore);
			assertTrue(DatabaseConnector.getInstance().isConnected());
		} finally {
			// In finally, so the registry and sockets are released even when an assertion fails.
			server.shutdown();
		}
	}

	@Test
	public void savedSettingsAddressTypeAndReset() throws Exception {
		File dir = tmp.newFolder();
		DataServer server = new DataServer(27691, "geheim", dir, 27668);
		try {
			// The location is stored as the string "1" while the port is stored as an int.
			prefs.put("location", "1");
			prefs.putInt("port", 27691);
			// The six-part address leads to the IPv6 question; the two 0 answers and KEEP are
			// queued before the dialog opens.
			prefs.put("ip", "1.2.3.4.5.6");
			Gui.seen.clear();
			Gui.kept.clear();
			// "Ja" auf die Frage nach IPv6, die Warnung erscheint einmal, dann bleiben die Einstellungen offen
			Gui.answers.add(0);
			Gui.answers.add(0);
			Gui.answers.add(Gui.KEEP);
			SwingUtilities.invokeLater(app::settings);
			Gui.waitFor(() -> !Gui.kept.isEmpty());
			JDialog d = Gui.kept.get(0);
			assertEquals("Einstellungen", d.getTitle());
			// Exactly one "Datenserver veraltet" message is allowed, not one per check.
			assertEquals(1, Gui.seen.stream().filter(s -> s.startsWith("Datenserver veraltet")).count());
			assertTrue(prefs.getBoolean("ipv6", false));

			// "Zurücksetzen" zeigt den gespeicherten Port
			Gui.edt(() -> {
				JTabbedPane tabs = Gui.first(d, JTabbedPane.class, t -> true);
				tabs.setSelectedIndex(tabs.indexOfTab("Datenbank"));
				// Field 6 on the "Datenbank" tab is the port; "Zurücksetzen" must bring back the
				// stored 27691 instead of the typed 1111.
				Gui.all(d, JTextField.class, t -> t.isShowing()).get(6).setText("1111");
				Gui.button(d, "Zurücksetzen").doClick();
				return null;
			});
			assertEquals("27691", Gui.edt(() -> Gui.all(d, JTextField.class, t -> t.isShowing()).get(6).getText()));
			// eine vorn eingefügte Ziffer wird mit dem ganzen Wert geprüft (325 > 255)
			assertEquals("25", Gui.edt(() -> {
				// Inserting "3" in front of "25" would give 325, above 255, so the insertion must
				// be refused and "25" kept.
				JTextField ip = Gui.all(d, JTextField.class, t -> t.isShowing()).get(0);
				ip.setText("25");
				ip.getDocument().insertString(0, "3", null);
				return ip.getText();
			}));

			// die Verbindungsdatei nennt eine IPv4-Adresse: die Einstellung wird auf IPv4 umgestellt
			Gui.answers.add(new File(dir, "verbindungsdaten.dat"));
			StoreSettingsTest.tip(d, "Einstellungen importieren");
			Gui.idle();
			assertTrue(Gui.seen.stream().anyMatch(s -> s.startsWith("Protokoll umgestellt") && s.contains("IPv4")));
			assertTrue(!prefs.getBoolean("ipv6", true));
			Gui.edt(() -> {
				d.dispose();
				return null;
			});
		} finally {
			server.shutdown();
			// Restores the local store and removes the keys this test set.
			prefs.put("location", "0");
			prefs.remove("ipv6");
			prefs.remove("ip");
			prefs.remove("port");
		}
	}
}

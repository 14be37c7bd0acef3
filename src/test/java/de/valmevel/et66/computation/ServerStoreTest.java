/*
 * Starts a DataServer on a free local port for each test, points the stored preferences at it, and
 * switches DatabaseConnector to the server location to use the DataStore through it. The tests
 * cover round trips of persons and sessions, the messages for a wrong password, an unreachable
 * port and a server shutdown, and the transfer window that copies, moves and deletes persons
 * between the local and the server store. Dialogs take their answers from Gui.answers and their
 * texts are collected in Gui.seen. Each answer must therefore be queued before the action that
 * raises its dialog.
 */
package de.valmevel.et66.computation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.prefs.Preferences;

import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.valmevel.et66.ET66;
import de.valmevel.et66.Gui;
import de.valmevel.et66.data.Person;
import de.valmevel.et66.data.PersonLabel;
import de.valmevel.et66.data.TestSession;
import de.valmevel.networking.server.DataServer;

/**
 * Speicherung auf dem Datenserver (Stand-in aus stubs/) und der Datentransfer (Jobs 14 und 16).
 */
public class ServerStoreTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final ET66 app = Gui.app();
	/**
	 * The application reads this same preference node when it connects, so the values put here
	 * decide where connect goes.
	 */
	private final Preferences prefs = Preferences.userNodeForPackage(ET66.class);
	private DataServer server;
	private int port;

	/**
	 * Binding port 0 lets the system pick an unused port; the socket closes right away so the
	 * number is free again for the server.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Before
	public void startServer() throws Exception {
		port = freePort();
		// The password here must match the one stored in the preferences below, or login fails.
		server = new DataServer(port, "geheim", tmp.newFolder(), freePort());
		prefs.put("ip", "127.0.0.1");
		prefs.putInt("port", port);
		prefs.put("password", "geheim");
		// Clearing the collected messages means each test's assertions see only its own dialogs.
		Gui.seen.clear();
	}

	@After
	public void stopServer() {
		// Switching back to location 0 before the shutdown means the next test does not begin
		// connected to a server that is stopping.
		DatabaseConnector.getConnector().setLocation(0);
		server.shutdown();
	}

	private DataStore connect() {
		// Location 1 selects the server; getInstance then returns the store for whichever location
		// is current.
		DatabaseConnector.getConnector().setLocation(1);
		return DatabaseConnector.getInstance();
	}

	@Test
	public void personsAndSessionsRoundTrip() {
		DataStore store = connect();
		assertTrue(store instanceof ServerStore && store.isConnected());
		Person p = Gui.person("Sara", "Server", 2020, 4, 10, 2);
		Person q = Gui.person("Jan", "Server", 2021, 2, 2, 0);
		assertNotEquals(p.getId(), q.getId());
		// Birth dates are formatted day.month.year with no leading zeros.
		assertEquals("10.4.2020", store.getPerson(p.getId()).getBirthDayString());
		assertEquals(2, store.getPersonLabels().size());

		TestSession s = Gui.storedSession(p);
		TestSession t = Gui.storedSession(p);
		assertNotEquals(s.getTestSessionID(), t.getTestSessionID());
		TestSession back = store.getTestSession(s.getTestSessionID());
		assertEquals(s.getResearcherDataString(), back.getResearcherDataString());
		back.setExaminer("Herr Prüf");
		// An empty string means the update succeeded; the remove calls below report success the
		// same way.
		assertEquals("", store.updateTestSession(back));
		assertEquals("Herr Prüf", store.getTestSession(s.getTestSessionID()).getExaminer());
		// normalize by id loads the session from the current store, which is the server here.
		assertTrue(NormCalculator.normalize(s.getTestSessionID()).getScaleIndex(5).getEq() > 0);

		assertEquals("", store.removeTestSession(t.getTestSessionID()));
		// Only one of the two sessions is left after t is removed.
		assertEquals(1, store.getTestSessionIndexes(p.getId()).length);
		assertEquals("", store.removePerson(p.getId()));
		assertEquals(1, store.getPersonLabels().size());
	}

	@Test
	public void wrongPasswordMissingServerAndShutdownAreReported() throws Exception {
		prefs.put("password", "falsch");
		// This queued answer goes to the dialog raised by the failed login.
		Gui.answers.add("Einstellungen ändern");
		connect();
		// eine verspätete Meldung des vorigen Tests kann gerade neu verbinden; dann meldet sich deren Versuch
		Gui.waitFor(() -> Gui.seen.stream().anyMatch(s -> s.startsWith("Login nicht möglich") && s.contains("Das Passwort ist nicht korrekt.")));
		// Lets the dialog and its answer finish before the next attempt changes the port.
		Gui.idle();

		// No server listens on a fresh free port, so this attempt gives a connection error instead
		// of a login error.
		prefs.putInt("port", freePort());
		Gui.answers.add("Einstellungen ändern");
		connect();
		Gui.idle();
		assertTrue(Gui.seen.stream().anyMatch(s -> s.startsWith("Verbindungsfehler")));

		prefs.putInt("port", port);
		prefs.put("password", "geheim");
		assertTrue(connect().isConnected());
		Gui.answers.add("Einstellungen ändern");
		// The answer is queued before the shutdown because stopping a connected server raises a
		// dialog.
		server.shutdown();
		Gui.waitFor(() -> Gui.seen.stream().anyMatch(s -> s.startsWith("Verbindung beendet") && s.contains("heruntergefahren")));
		Gui.idle();
	}

	@Test
	public void transferWithoutServerShowsEmptyTables() {
		// The connection is made and then the server is stopped, so the transfer window opens with
		// no server behind it.
		connect();
		server.shutdown();
		Gui.waitFor(() -> Gui.seen.stream().anyMatch(s -> s.startsWith("Verbindung beendet")));
		Gui.idle();
		Gui.edt(() -> {
			app.transfer();
			return null;
		});
		Gui.idle();
		assertTrue(Gui.seen.stream().anyMatch(s -> s.startsWith("Verbindungsproblem")));
		// Table 1 is the server side, and it has no rows.
		assertEquals(0, (int) Gui.edt(() -> Gui.all(app.getFrame(), JTable.class, x -> x.isShowing()).get(1).getRowCount()));
	}

	/**
	 * Table 0 is the local side and table 1 the server side; clearing first means only rows with
	 * this last name end up selected.
	 */
	private void select(int table, String lastname) {
		Gui.edt(() -> {
			JTable t = Gui.all(app.getFrame(), JTable.class, x -> x.isShowing()).get(table);
			t.clearSelection();
			for (int i = 0; i < t.getRowCount(); i++)
				if (lastname.equals(t.getValueAt(i, 0)))
					t.addRowSelectionInterval(i, i);
			return null;
		});
	}

	private static long count(DataStore store, String lastname) {
		// Copies keep the last name, so counting labels by last name counts copies.
		return store.getPersonLabels().stream().map(PersonLabel::getLastname).filter(lastname::equals).count();
	}

	@Test
	public void transferCopiesMovesAndDeletesWithSessions() {
		Person p = Gui.person("Lutz", "Transfer", 2020, 4, 10, 0);
		Gui.storedSession(p);
		Gui.storedSession(p);
		Gui.person("Karl", "Klick", 2021, 1, 1, 0);
		connect();
		// Both stores are fetched directly, so the counts do not depend on the current location.
		DataStore local = DatabaseConnector.getConnector().getLocalStore();
		DataStore remote = DatabaseConnector.getConnector().getServerStore();
		Gui.edt(() -> {
			app.transfer();
			return null;
		});
		select(0, "Transfer");
		Gui.click("Kopieren >>");
		assertEquals(1, count(remote, "Transfer"));
		// nach dem Auffrischen ist nichts gewählt: die Schaltflächen sind gesperrt
		assertFalse(Gui.button(app.getFrame(), "Verschieben >>").isEnabled());
		// The server starts on an empty temporary folder, so the copied person is its only label.
		long remoteId = remote.getPersonLabels().get(0).getId();
		// The copy brings both of the person's sessions with it.
		assertEquals(2, remote.getTestSessions(remoteId).length);
		// ein Klick links, während rechts eine Zeile gewählt ist: kopiert wird die angeklickte Person
		select(1, "Transfer");
		select(0, "Klick");
		Gui.click("Kopieren >>");
		assertEquals(1, count(remote, "Klick"));
		assertEquals(1, count(remote, "Transfer"));

		select(1, "Transfer");
		Gui.click("<< Verschieben");
		assertEquals(0, count(remote, "Transfer"));
		// The local store now holds the original and the moved-back copy.
		assertEquals(2, count(local, "Transfer"));

		select(0, "Transfer");
		// select picked both local "Transfer" rows, so both move to the server.
		Gui.click("Verschieben >>");
		assertEquals(0, count(local, "Transfer"));
		assertEquals(2, count(remote, "Transfer"));

		select(1, "Transfer");
		Gui.click("<< Kopieren");
		// The server copy is copied back, so both sides briefly hold two.
		assertEquals(2, count(local, "Transfer"));
		select(1, "Transfer");
		Gui.click("Löschen (Server)");
		assertEquals(0, count(remote, "Transfer"));
		select(0, "Transfer");
		Gui.click("Löschen (lokal)");
		assertEquals(0, count(local, "Transfer"));
	}
}

/*
 * Runs the same store-and-load cycle against a local MariaDB, a local PostgreSQL and an H2 TCP
 * server by switching the program's data location to an external database, and checks the dialogs
 * and messages for failing connections. Each round trip first drops the program's two tables
 * through plain JDBC, then works through the DataStore returned by DatabaseConnector and through
 * the Gui helpers, which insert into that same store.
 */
package de.valmevel.et66.computation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.prefs.Preferences;

import org.h2.tools.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import de.valmevel.et66.ET66;
import de.valmevel.et66.Gui;
import de.valmevel.et66.data.Person;
import de.valmevel.et66.data.TestSession;
import de.valmevel.et66.gui.settings.ConnectionTest;

/**
 * Speicherung in einem DBMS (ServerStore2) gegen MariaDB und PostgreSQL dieses Rechners und
 * einen H2-TCP-Server, und die Antworten des Verbindungstests (Job 15).
 */
public class DbmsStoreTest {

	static final String MARIADB = "jdbc:mariadb://127.0.0.1:3306/test?user=root";
	static final String POSTGRESQL = "jdbc:postgresql://127.0.0.1:5432/test?user=postgres";
	static String h2;
	private static Server h2Server;

	@BeforeClass
	public static void startH2() throws Exception {
		Gui.seen.clear();
		// Port 0 lets H2 pick a free port; the URL then uses the port the started server reports.
		h2Server = Server.createTcpServer("-tcpPort", "0").start();
		h2 = "jdbc:h2:tcp://localhost:" + h2Server.getPort() + "/~/et66";
	}

	@AfterClass
	public static void stopH2() {
		// Sets the connector back to location 0 before the H2 server it may be using is stopped.
		DatabaseConnector.getConnector().setLocation(0);
		h2Server.stop();
	}

	/** leert die Tabellen des Programms und stellt den Speicherort auf dieses DBMS um */
	static DataStore use(String url) throws Exception {
		// Dropping both tables makes every round trip start empty, whatever an earlier test left,
		// including the one-column ET66SESSION of the connection test.
		try (Connection con = DriverManager.getConnection(url); Statement st = con.createStatement()) {
			st.execute("DROP TABLE IF EXISTS ET66PERSON");
			st.execute("DROP TABLE IF EXISTS ET66SESSION");
		}
		Preferences prefs = Preferences.userNodeForPackage(ET66.class);
		prefs.put("dbconnection", url);
		prefs.put("location", "2");
		// Location 2 selects the external database store, which roundTrip asserts is a
		// ServerStore2.
		DatabaseConnector.getConnector().setLocation(2);
		return DatabaseConnector.getInstance();
	}

	private void roundTrip(String url) throws Exception {
		DataStore store = use(url);
		assertTrue(store instanceof ServerStore2);
		Person p = Gui.person("Dora", "Datenbank", 2020, 4, 10, 3);
		Person q = Gui.person("Emil", "Datenbank", 2021, 1, 1, 0);
		// Each insert must return a fresh positive ID.
		assertTrue(p.getId() > 0);
		assertNotEquals(p.getId(), q.getId());
		Person loaded = store.getPerson(p.getId());
		assertEquals("Dora", loaded.getFirstName());
		assertEquals(3, loaded.getSSW());
		// The birth date comes back as day.month.year without leading zeros.
		assertEquals("10.4.2020", loaded.getBirthDayString());

		loaded.setComment("geändert");
		// An empty string from update and remove calls means success.
		assertEquals("", store.updatePerson(loaded));
		assertEquals("geändert", store.getPerson(p.getId()).getComment());
		assertEquals(2, store.getPersonLabels().size());

		TestSession s = Gui.storedSession(p);
		TestSession t = Gui.storedSession(p);
		assertTrue(s.getTestSessionID() > 0);
		assertNotEquals(s.getTestSessionID(), t.getTestSessionID());
		TestSession back = store.getTestSession(s.getTestSessionID());
		assertEquals(s.getResearcherDataString(), back.getResearcherDataString());
		assertEquals("Das Kind arbeitete konzentriert mit.", back.getGeneralComment());
		assertEquals(7, back.getParentsum());
		back.setExaminer("Frau Prüf");
		assertEquals("", store.updateTestSession(back));
		assertEquals("Frau Prüf", store.getTestSession(s.getTestSessionID()).getExaminer());
		// Both sessions carry the test date set by storedSession, formatted day.month.year as in
		// SessionLabel.
		assertEquals("15.6.2024", store.getTestSessionLabels(p.getId()).get(0).getLabel());
		assertEquals(2, store.getTestSessionIndexes(p.getId()).length);

		// Protokollgrundlage, Aggregat und Tendenz laufen über denselben Speicher
		TestSession normalized = NormCalculator.normalize(s.getTestSessionID());
		// IndexTable yields -1 when a form has no norm for a scale and otherwise 1 to 19, so a
		// positive EQ shows a norm was found for scale 0.
		assertTrue(normalized.getScaleIndex(0).getEq() > 0);
		assertEquals(3, Aggregator.aggregate(new long[] { p.getId() }).split("\n").length);

		assertEquals("", store.removeTestSession(t.getTestSessionID()));
		assertEquals(1, store.getTestSessions(p.getId()).length);
		// After this, no session indexes remain for the removed person, and only the second person
		// is listed.
		assertEquals("", store.removePerson(p.getId()));
		assertEquals(1, store.getPersonLabels().size());
		assertEquals(0, store.getTestSessionIndexes(p.getId()).length);
	}

	@Test
	public void mariaDb() throws Exception {
		roundTrip(MARIADB);
	}

	@Test
	public void postgreSql() throws Exception {
		roundTrip(POSTGRESQL);
	}

	@Test
	public void h2Server() throws Exception {
		roundTrip(h2);
	}

	@Test
	public void connectionProblemsOfferSettingsOrLocalStore() throws Exception {
		Preferences prefs = Preferences.userNodeForPackage(ET66.class);
		// ohne Programmfenster: ungültige URL, Fehlerdialog, dann "Einstellungen anzeigen"
		prefs.put("dbconnection", "jdbc:oracle:thin:@host:1521:db");
		// Each case queues "OK" for the error message and then the option chosen in the follow-up
		// dialog, set as that option pane's value.
		Gui.answers.add("OK");
		Gui.answers.add("Einstellungen anzeigen");
		new ServerStore2();
		assertTrue(Gui.seen.stream().anyMatch(s -> s.startsWith("Einstellungen")));

		// eine vorhandene, andere Tabelle lässt das Vorbereiten der Anweisungen scheitern
		try (Connection con = DriverManager.getConnection(h2); Statement st = con.createStatement()) {
			st.execute("DROP TABLE IF EXISTS ET66SESSION");
			st.execute("CREATE TABLE ET66SESSION(SESSIONID INT)");
		}
		prefs.put("dbconnection", h2);
		// Clearing the record lets the assertion see only this case's dialogs.
		Gui.seen.clear();
		Gui.answers.add("OK");
		Gui.answers.add("Auf lokale Datenbank umstellen");
		new ServerStore2();
		assertTrue(Gui.seen.stream().anyMatch(s -> s.startsWith("Verbindungsproblem")));

		// ein Benutzername ohne Passwort wird verwendet (sonst meldet MariaDB den Systembenutzer an)
		prefs.put("dbconnection", "jdbc:mariadb://127.0.0.1:3306/test");
		prefs.put("dbusername", "niemand");
		Gui.seen.clear();
		Gui.answers.add("OK");
		Gui.answers.add("Auf lokale Datenbank umstellen");
		new ServerStore2();
		// Removed before asserting so a failing check does not leave the user name in the
		// preferences.
		prefs.remove("dbusername");
		assertTrue(Gui.seen.stream().anyMatch(s -> s.startsWith("Verbindungsproblem")));
	}

	@Test
	public void connectionTestAnswers() {
		// An empty result means the connection test passed.
		assertEquals("", ConnectionTest.test(MARIADB, "", ""));
		assertEquals("", ConnectionTest.test(POSTGRESQL, "", ""));
		assertTrue(ConnectionTest.test("jdbc:oracle:thin:@host:1521:db", "", "").startsWith("<html>Die Datenbank-URL ist ungültig."));
		assertTrue(ConnectionTest.test("jdbc:mariadb://127.0.0.1:3306/test", "niemand", "falsch").contains("Access denied"));
		assertTrue(ConnectionTest.test("jdbc:mariadb://127.0.0.1:3306/test", "niemand", "").contains("Access denied"));
		// A connection to port 1 is expected to fail here; the message then starts with the driver
		// exception's class name.
		assertTrue(ConnectionTest.test("jdbc:postgresql://127.0.0.1:1/test", "", "").startsWith("org.postgresql.util.PSQLException"));
	}
}

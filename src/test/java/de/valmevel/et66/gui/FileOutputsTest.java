/*
 * Covers the main window's file operations: export of chosen persons with their sessions and
 * import back, a tab-separated aggregate file, backup and restore of the local database as a zip,
 * and export of the trend chart as an image. Each test creates its data in the current store
 * through Gui helpers, queues file choices and dialog answers in Gui.answers, then checks the
 * written files in a temporary folder and the person labels in the store. count matches by last
 * name, and each test uses last names of its own.
 */
package de.valmevel.et66.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.valmevel.et66.ET66;
import de.valmevel.et66.Gui;
import de.valmevel.et66.computation.DatabaseConnector;
import de.valmevel.et66.data.DataContainer;
import de.valmevel.et66.data.Person;
import de.valmevel.et66.data.PersonLabel;
import de.valmevel.et66.data.TestLabel;
import de.valmevel.et66.data.TestSession;

/**
 * Export und Import, Aggregieren, Sichern und Einspielen der lokalen Datenbank und die
 * Entwicklungstendenz (Jobs 7, 10, 11 und 12).
 */
public class FileOutputsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final ET66 app = Gui.app();

	private static long count(String lastname) {
		return DatabaseConnector.getInstance().getPersonLabels().stream().map(PersonLabel::getLastname).filter(lastname::equals).count();
	}

	@Test
	public void exportAndImportAskBeforeDuplicates() throws Exception {
		Person p = Gui.person("Tom", "Export", 2021, 1, 2, 0);
		Gui.storedSession(p);
		Gui.storedSession(p);
		File dat = new File(tmp.getRoot(), "personen.dat");
		// Only this person's id is passed, so the file holds one person and two sessions.
		assertTrue(app.save(dat, new long[] { p.getId() }));

		// die Person ist schon da: "Nein" überspringt sie, "Ja" importiert sie mit ihren Sitzungen
		Gui.answers.add(1);
		assertTrue(Gui.edt(() -> app.importDataBase(dat)));
		assertEquals(1, count("Export"));
		Gui.answers.add(0);
		assertTrue(Gui.edt(() -> app.importDataBase(dat)));
		assertEquals(2, count("Export"));
		assertTrue(Gui.seen.stream().anyMatch(s -> s.startsWith("Fall importieren?") && s.contains("Tom Export (geboren am 2.1.2021)")));
		// The original and the imported copy each carry both sessions.
		for (PersonLabel l : DatabaseConnector.getInstance().getPersonLabels())
			if (l.getLastname().equals("Export"))
				assertEquals(2, DatabaseConnector.getInstance().getTestSessions(l.getId()).length);

		// eine Datei mit fremden Klassen wird nicht eingelesen
		File fremd = new File(tmp.getRoot(), "fremd.dat");
		Person f = new Person();
		f.setLastName("Fremd");
		// The file begins with a Date object before the container, and import rejects it, returns
		// false and adds nothing.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fremd))) {
			out.writeObject(new java.util.Date());
			out.writeObject(new DataContainer(f, new TestSession[0]));
		}
		assertFalse(Gui.edt(() -> app.importDataBase(fremd)));
		assertEquals(0, count("Fremd"));
	}

	@Test
	public void aggregateWritesOneLinePerSession() throws Exception {
		Person a = Gui.person("Ada", "Aggregat", 2020, 4, 10, 0);
		Person b = Gui.person("Bo", "Aggregat", 2020, 5, 1, 0);
		Gui.storedSession(a);
		Gui.storedSession(a);
		Gui.storedSession(b);
		File txt = new File(tmp.getRoot(), "daten.txt");
		Gui.answers.add(txt);
		Gui.edt(() -> {
			app.aggregate(new long[] { a.getId(), b.getId() });
			return null;
		});
		List<String> lines = Files.readAllLines(txt.toPath(), StandardCharsets.UTF_8);
		// A header line plus one line per session: two for the first person and one for the
		// second.
		assertEquals(4, lines.size());
		assertTrue(lines.get(0).startsWith("Name\tGeburtsdatum\tTestdatum"));
		// A limit of -1 keeps trailing empty cells, so the cell count can be compared with the
		// header.
		String[] cells = lines.get(1).split("\t", -1);
		assertEquals("Ada Aggregat", cells[0]);
		assertEquals("15.6.2024", cells[2]);
		// Column 6 holds the label of the test form.
		assertEquals("48 - 60 Monate", cells[6]);
		// Rohwert KM: zwei der drei Aufgaben gelöst (die erste ist ein Grenzstein)
		assertEquals("2", cells[7]);
		assertEquals(lines.get(0).split("\t", -1).length, cells.length);
		assertTrue(Gui.seen.stream().anyMatch(s -> s.startsWith("Aggregieren beendet")));
	}

	@Test
	public void aggregateErrorNamesTheChosenFile() {
		Person a = Gui.person("Ada", "Fehlerfall", 2020, 4, 10, 0);
		// The parent folder does not exist, so writing fails, and the message must name the chosen
		// path.
		File missing = new File(tmp.getRoot(), "fehlt" + File.separator + "daten.txt");
		Gui.answers.add(missing);
		Gui.edt(() -> {
			app.aggregate(new long[] { a.getId() });
			return null;
		});
		assertTrue(Gui.seen.stream().anyMatch(s -> s.startsWith("Fehler beim Schreibzugriff") && s.contains(missing.getPath())));
	}

	@Test
	public void backupAndRestoreLocalDatabase() throws Exception {
		Gui.person("Gesa", "Gesichert", 2021, 3, 3, 0);
		File zip = new File(tmp.getRoot(), "sicherung.db");
		Gui.answers.add(zip);
		Gui.edt(() -> {
			app.backup();
			return null;
		});
		try (ZipFile z = new ZipFile(zip)) {
			assertTrue(z.stream().anyMatch(e -> e.getName().contains("et66_database")));
			// The backup holds the database files but no error log.
			assertFalse(z.stream().anyMatch(e -> e.getName().contains("error.log")));
		}
		// Changes after the backup: one person added and the saved one removed, so the restore is
		// checked in both directions.
		Gui.person("Nora", "Neu", 2021, 3, 3, 0);
		DatabaseConnector.getInstance().removePerson(DatabaseConnector.getInstance().getPersonLabels().stream()
				.filter(l -> l.getLastname().equals("Gesichert")).findFirst().get().getId());

		// The restore is confirmed first, then the file is chosen.
		Gui.answers.add(0);
		Gui.answers.add(zip);
		Gui.edt(() -> {
			app.restore();
			return null;
		});
		assertEquals(1, count("Gesichert"));
		// The restored database replaces the current one, so the person added after the backup is
		// gone.
		assertEquals(0, count("Neu"));
		assertTrue(Gui.seen.stream().anyMatch(s -> s.contains("Das Backup wurde lokal eingespielt.")));
	}

	@Test
	public void restoreExtractsFoldersAndReplacesCorruptDatabase() throws Exception {
		// ein Ordner "src" liegt auch im Arbeitsverzeichnis; die Datenbank-Datei ist unlesbar
		File zip = new File(tmp.getRoot(), "fremd.db");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("src/"));
			out.putNextEntry(new ZipEntry("src/notiz.txt"));
			out.write("Notiz".getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry("et66_database.mv.db"));
			// write(int) keeps only the low byte, so this writes 16384 bytes that do not form a
			// usable database.
			for (int i = 0; i < 16384; i++)
				out.write(i * 7);
		}
		// Four answers: confirm the restore, the zip file, then two more confirmations raised on
		// the way, including the damaged-database message.
		Gui.answers.add(0);
		Gui.answers.add(zip);
		Gui.answers.add(0);
		Gui.answers.add(0);
		Gui.edt(() -> {
			app.restore();
			return null;
		});
		// Folder entries are extracted into the user directory as well.
		assertTrue(new File(TestLabel.getUserDir(), "src" + File.separator + "notiz.txt").exists());
		assertTrue(Gui.seen.stream().anyMatch(s -> s.startsWith("Datenbank beschädigt")));
		// A person can be added afterwards, so a usable database has replaced the damaged one.
		assertTrue(Gui.person("Rita", "Repariert", 2021, 3, 3, 0).getId() > 0);
		assertEquals(1, count("Repariert"));
	}

	@Test
	public void trendOfAllOrChosenSessionsIsExported() throws Exception {
		Person p = Gui.person("Tim", "Tendenz", 2020, 4, 10, 0);
		// acht Testungen: mehr als die Spalten des Rasters
		for (int i = 0; i < 8; i++)
			Gui.storedSession(p);
		Gui.edt(() -> {
			app.chart();
			List<JComboBox> boxes = Gui.all(app.getFrame(), JComboBox.class, b -> true);
			// The first combo box picks the person by display name.
			boxes.get(0).setSelectedItem("Tim Tendenz");
			return null;
		});
		File png = new File(tmp.getRoot(), "tendenz.png");
		Gui.answers.add(png);
		Gui.click("Exportieren");
		assertTrue(ImageIO.read(png).getWidth() > 0);

		// manuelle Auswahl: nur die erste Testung
		Gui.answers.add((java.util.function.Function<javax.swing.JDialog, Object>) d -> {
			Gui.all(d, JCheckBox.class, c -> true).get(0).setSelected(true);
			return Gui.press("OK").apply(d);
		});
		Gui.edt(() -> {
			// Index 1 of the second combo box switches to manual choice, which opens the selection
			// dialog.
			Gui.all(app.getFrame(), JComboBox.class, b -> true).get(1).setSelectedIndex(1);
			return null;
		});
		// Waits for the dialog and its queued answer before the export.
		Gui.idle();
		File one = new File(tmp.getRoot(), "eine.png");
		Gui.answers.add(one);
		Gui.click("Exportieren");
		assertTrue(ImageIO.read(one).getWidth() > 0);
		assertTrue(Gui.seen.stream().anyMatch(s -> s.startsWith("Testungen auswählen:")));
	}
}

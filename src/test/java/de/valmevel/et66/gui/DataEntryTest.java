/*
 * Drives the main window through its real Swing components: it creates a session with date checks,
 * enters answers, evaluates, exports and reopens it, and uses short input, reset and deletion.
 * Dialogs are answered ahead of time with values or functions queued in Gui.answers and used up in
 * order, so the queue must follow the order in which a click raises its dialogs. Components are
 * found by type and label text, and Swing state is read and changed inside Gui.edt. Results are
 * checked by loading the stored session back from DatabaseConnector and normalizing it.
 */
package de.valmevel.et66.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.toedter.calendar.JDateChooser;

import de.valmevel.et66.ET66;
import de.valmevel.et66.Gui;
import de.valmevel.et66.computation.DatabaseConnector;
import de.valmevel.et66.computation.NormCalculator;
import de.valmevel.et66.data.Person;
import de.valmevel.et66.data.TestSession;
import de.valmevel.et66.gui.dataentry.CommentData;

/**
 * Neue Testsitzung mit Altersprüfung und Testform, Dateneingabe, Auswertung, Export und
 * erneutes Öffnen über die Oberfläche (Jobs 3 und 4).
 */
public class DataEntryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final ET66 app = Gui.app();

	/**
	 * The month is given from 1, while GregorianCalendar counts months from 0, hence month - 1.
	 */
	private static java.util.function.Function<javax.swing.JDialog, Object> testDate(int year, int month, int day) {
		return d -> {
			Gui.first(d, JDateChooser.class, c -> true).setDate(new GregorianCalendar(year, month - 1, day).getTime());
			return Gui.press("Weiter").apply(d);
		};
	}

	/** die Ankreuzfelder der Zeile mit diesem Text */
	private static List<JCheckBox> row(Container root, String text) {
		// This matches by substring, so callers add a trailing space ("Frage 1 ") where a longer
		// text such as "Frage 10" would also match.
		JPanel row = Gui.first(root, JPanel.class, p -> {
			for (Component c : p.getComponents())
				if (c instanceof JLabel && ((JLabel) c).getText() != null && ((JLabel) c).getText().contains(text))
					return true;
			return false;
		});
		// The check boxes come back in component order, so callers choose a box by its position.
		return Gui.all(row, JCheckBox.class, c -> true);
	}

	private JTabbedPane tabs() {
		// Only the tabbed pane that is showing counts.
		return Gui.first(app.getFrame(), JTabbedPane.class, t -> t.isShowing());
	}

	/** wählt den Karteireiter aus */
	private Container tab(String title) {
		return Gui.edt(() -> {
			// Selecting the tab first makes its content showing, which the isShowing filters in
			// later lookups depend on.
			tabs().setSelectedIndex(tabs().indexOfTab(title));
			return (Container) tabs().getComponentAt(tabs().indexOfTab(title));
		});
	}

	private void select(Container tab, String text, int box) {
		Gui.edt(() -> {
			// doClick fires the listeners the way a user click does, so dependent state such as
			// enabled tabs gets updated.
			row(tab, text).get(box).doClick();
			return null;
		});
	}

	private Person newSession() {
		Person p = Gui.person("Lea", "Eingabe", 2020, 4, 10, 0);
		Gui.edt(() -> {
			app.administratePerson(p.getId());
			return null;
		});
		// ein geleertes Datumsfeld wird gemeldet, der Dialog bleibt offen
		Gui.answers.add((java.util.function.Function<javax.swing.JDialog, Object>) d -> {
			Gui.first(d, JDateChooser.class, c -> true).setDate(null);
			return Gui.press("Weiter").apply(d);
		});
		Gui.answers.add(0);
		// zuerst ein Testdatum unter 6 Monaten: die Meldung wird mit "Ja" (Datum ändern) beantwortet
		Gui.answers.add(testDate(2020, 8, 1));
		Gui.answers.add(0);
		// 4 Jahre und 2 Monate: alterskonforme Testform 48 - 60 Monate mit Nachzeichnen
		Gui.answers.add(testDate(2024, 6, 15));
		Gui.answers.add(Gui.press("Weiter"));
		// This single click uses up all six queued answers in order.
		Gui.click(Gui.titled(app.getFrame(), "Datenverwaltung"), "Neu");
		assertTrue(Gui.seen.stream().anyMatch(s -> s.contains("unter 6 Monaten")));
		assertTrue(Gui.seen.stream().anyMatch(s -> s.startsWith("Datum fehlerhaft")));
		return p;
	}

	@Test
	public void entryEvaluationExportAndReopen() throws Exception {
		Person p = newSession();
		Container tasks = tab("Aufgaben");
		// The redraw tab stays disabled until the redraw question is answered.
		assertFalse(Gui.edt(() -> tabs().isEnabledAt(tabs().indexOfTab("Nachzeichnen"))));
		select(tasks, "Körpermotorik: Aufgabe 1", 0);
		select(tasks, "Körpermotorik: Aufgabe 2", 0);
		select(tasks, "Handmotorik: Aufgabe 1", 0);
		for (int k = 1; k <= 3; k++)
			select(tasks, "Sprachentwicklung: Aufgabe " + k, 0);
		// Nachzeichnen "ja": das Nein-Feld wird abgewählt, der Karteireiter freigegeben
		select(tasks, "Untertest Nachzeichnen", 1);
		assertTrue(Gui.edt(() -> tabs().isEnabledAt(tabs().indexOfTab("Nachzeichnen"))));
		Gui.edt(() -> {
			// Only enabled fields are filled, each with 3.
			for (JTextField t : Gui.all(tab("Nachzeichnen"), JTextField.class, t -> t.isEnabled()))
				t.setText("3");
			return null;
		});
		Container parents = tab("Elternfragebogen");
		for (int k = 1; k <= 6; k++)
			select(parents, "Frage " + k + " ", 0);

		Gui.click("Auswerten");
		// The new person has one session, at index 0.
		TestSession stored = DatabaseConnector.getInstance().getTestSessions(p.getId())[0];
		assertEquals(11, stored.getTestform());
		assertTrue(stored.getParentQuestionaireDate() > 0);
		NormCalculator.normalize(stored);
		assertTrue(stored.isValidAge());
		// Body motor 2, hand motor 1, nothing on the third scale, language 3, six parent
		// questions, and the redraw total from the fields set to 3.
		assertArrayEquals(new int[] { 2, 1, 0, 3, 6, 24 }, stored.getScaleSum());
		for (int i = 0; i < 6; i++)
			assertTrue(stored.getScaleIndex(i).getEq() >= 1 && stored.getScaleIndex(i).getEq() <= 19);

		File png = new File(tmp.getRoot(), "profil.png");
		Gui.answers.add(png);
		Gui.click("Exportieren");
		assertEquals(ImageIO.read(png).getWidth() > 0, true);
		// der untere Rand der Tabelle (Zeile 24 des Rasters) liegt im Bild
		assertNotEquals(0xffffff, ImageIO.read(png).getRGB(300, 24 * 50) & 0xffffff);

		// erneut geöffnet und ausgewertet bleibt alles erhalten
		Gui.edt(() -> {
			// Reopening loads the stored session into the entry tabs; evaluating again must update
			// it, not add a second session, as checked below.
			app.administrateSession(stored.getTestSessionID());
			return null;
		});
		Gui.click("Auswerten");
		TestSession again = NormCalculator.normalize(stored.getTestSessionID());
		assertArrayEquals(stored.getScaleSum(), again.getScaleSum());
		assertEquals(1, DatabaseConnector.getInstance().getTestSessionLabels(p.getId()).size());
		assertEquals("15.6.2024", DatabaseConnector.getInstance().getTestSessionLabels(p.getId()).get(0).getLabel());
	}

	@Test
	public void shortInputResetAndDelete() {
		Person p = newSession();
		Container tasks = tab("Aufgaben");
		// "Nein" nimmt alle Antworten und das Nachzeichnen zurück
		select(tasks, "Körpermotorik: Aufgabe 1", 0);
		select(tasks, "Untertest Nachzeichnen", 1);
		// The "Nein" button in the tasks tab clears the ticked answers and disables redraw again.
		Gui.click(tasks, "Nein");
		assertFalse(Gui.edt(() -> tabs().isEnabledAt(tabs().indexOfTab("Nachzeichnen"))));
		assertFalse(Gui.edt(() -> row(tasks, "Körpermotorik: Aufgabe 1").get(0).isSelected()));

		// Answer 0 confirms the dialog that switching to short input raises.
		Gui.answers.add(0);
		Gui.click(tasks, "Kurzeingabe");
		Gui.edt(() -> {
			// Sum fields are the enabled, showing fields with zero columns; the last four belong
			// to the task scales and get 3, 2, 1 and 0.
			List<JTextField> sums = Gui.all(tasks, JTextField.class, t -> t.isEnabled() && t.getColumns() == 0 && t.isShowing());
			for (int i = 0; i < 4; i++)
				sums.get(sums.size() - 4 + i).setText(String.valueOf(3 - i));
			return null;
		});
		Container parents = tab("Elternfragebogen");
		// die Kurzeingabe löscht angekreuzte Fragen, eine abgebrochene Langeingabe behält die Summe
		select(parents, "Frage 1 ", 0);
		Gui.answers.add(0);
		Gui.click(parents, "Kurzeingabe");
		Gui.edt(() -> {
			// The parent sum field is the one with two columns.
			Gui.first(parents, JTextField.class, t -> t.isEnabled() && t.getColumns() == 2).setText("9");
			return null;
		});
		// Answer 1 cancels the switch back to long input, so the typed sum of 9 is kept.
		Gui.answers.add(1);
		Gui.click(parents, "Langeingabe");
		Gui.click("Auswerten");
		TestSession stored = NormCalculator.normalize(DatabaseConnector.getInstance().getTestSessionIndexes(p.getId())[0]);
		assertEquals(9, stored.getParentsum());
		// No parent answer is 1, because short input cleared the question ticked before.
		assertFalse(stored.getParentData().contains(1));
		assertTrue(stored.isShortQuestionaire());
		assertArrayEquals(new int[] { 3, 2, 1, 0 }, java.util.Arrays.copyOf(stored.getScaleSum(), 4));
		// die Kurzeingabe gibt das Nachzeichnen frei
		assertFalse(stored.isDisableRedraw());

		// Answer 0 confirms the reset.
		Gui.answers.add(0);
		Gui.click("Zurücksetzen");
		Gui.click("Auswerten");
		stored = NormCalculator.normalize(stored.getTestSessionID());
		assertFalse(stored.isShortQuestionaire());
		assertEquals(0, stored.getScaleSum(0));
		assertEquals(0, stored.getParentsum());

		// Löschen in der Sitzungsverwaltung
		Gui.edt(() -> {
			app.administratePerson(p.getId());
			javax.swing.JList<?> list = Gui.first(app.getFrame(), javax.swing.JList.class, l -> l.isShowing());
			list.setSelectedIndex(0);
			return null;
		});
		// Answer 0 confirms the deletion.
		Gui.answers.add(0);
		Gui.click(Gui.titled(app.getFrame(), "Datenverwaltung"), "Löschen");
		assertEquals(0, DatabaseConnector.getInstance().getTestSessionIndexes(p.getId()).length);
	}

	@Test
	public void remarksOfAnotherSessionReplaceTheShownOnes() {
		TestSession first = new TestSession();
		// The first session's comment selections are all 2 and the second sets none, so after
		// setData they must read -1; nothing carries over.
		first.setCommentFieldIndex(new int[] { 2, 2, 2, 2, 2 });
		first.setGeneralComment("erste Testung");
		CommentData remarks = Gui.edt(() -> new CommentData(first));
		TestSession second = new TestSession();
		second.setGeneralComment("zweite Testung");
		TestSession shown = Gui.edt(() -> {
			remarks.setData(second);
			// getData fills the passed session from what the widgets show.
			return remarks.getData(new TestSession());
		});
		assertEquals("zweite Testung", shown.getGeneralComment());
		assertArrayEquals(new int[] { -1, -1, -1, -1, -1 }, shown.getCommentFieldIndex());
	}
}

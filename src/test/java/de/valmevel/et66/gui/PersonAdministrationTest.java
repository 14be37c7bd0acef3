/*
 * Drives the person editor of the main frame through its Swing components to check that incomplete
 * input is marked and not stored, and that persons can be created, edited, filtered and deleted.
 * The helpers look up the "personenbezogene Daten" panel anew on each call, fill its two name
 * fields and date chooser, and read label colours. Stored results are checked through
 * DatabaseConnector.getInstance().getPersonLabels() rather than the widgets. Each scenario first
 * calls app.newPerson on the event thread before entering data, and the delete step queues an
 * answer in Gui.answers before clicking so that the confirmation prompt can be answered.
 */
package de.valmevel.et66.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.junit.Test;

import com.toedter.calendar.JDateChooser;

import de.valmevel.et66.ET66;
import de.valmevel.et66.Gui;
import de.valmevel.et66.computation.DatabaseConnector;
import de.valmevel.et66.data.PersonLabel;

/**
 * Personenverwaltung über die Oberfläche (Job 2).
 */
public class PersonAdministrationTest {

	private final ET66 app = Gui.app();

	/**
	 * Matched only while it is showing and identified by its titled border, so it is searched
	 * again on every call instead of being kept in a field.
	 */
	private JPanel editor() {
		return Gui.first(app.getFrame(), JPanel.class, p -> p.isShowing() && p.getBorder() instanceof TitledBorder
				&& ((TitledBorder) p.getBorder()).getTitle().equals("personenbezogene Daten"));
	}

	private void enter(String first, String last, Integer year) {
		Gui.edt(() -> {
			// Name fields are told apart from other text fields by their 30 columns; index 0 must
			// be the first name and index 1 the last name, so the order of the fields in the
			// editor matters here.
			List<JTextField> names = Gui.all(editor(), JTextField.class, t -> t.getColumns() == 30 && t.isShowing());
			names.get(0).setText(first);
			names.get(1).setText(last);
			// A null year clears the date chooser; otherwise the date is 5 March of that year,
			// e.g. 2021 gives 5.3.2021.
			Gui.first(editor(), JDateChooser.class, d -> true)
					.setDate(year == null ? null : new GregorianCalendar(year, Calendar.MARCH, 5).getTime());
			return null;
		});
	}

	private Color labelColor(String text) {
		return Gui.edt(() -> Gui.first(editor(), JLabel.class, l -> text.equals(l.getText())).getForeground());
	}

	/**
	 * Counts stored persons whose last name equals this one exactly, case included, reading all
	 * labels from the current store.
	 */
	private long count(String lastname) {
		return DatabaseConnector.getInstance().getPersonLabels().stream().filter(p -> p.getLastname().equals(lastname)).count();
	}

	private JTable table() {
		return Gui.first(app.getFrame(), JTable.class, t -> t.isShowing());
	}

	@Test
	public void missingNameOrBirthdayIsMarkedAndNotStored() {
		Gui.edt(() -> {
			app.newPerson();
			return null;
		});
		// Both names are empty but the date is valid, so only the two name labels are expected to
		// turn red.
		enter("", "", 2021);
		Gui.click("Übernehmen");
		assertEquals(Color.red, labelColor("Vorname"));
		assertEquals(Color.red, labelColor("Nachname"));
		// Names are given but the date is null: a red birthday label, a message starting with
		// "Geburtstag" in Gui.seen and no stored "Ohnedatum" are expected.
		enter("Ida", "Ohnedatum", null);
		Gui.click("Übernehmen");
		assertEquals(Color.red, labelColor("Geburtsdatum"));
		assertTrue(Gui.seen.stream().anyMatch(s -> s.startsWith("Geburtstag")));
		assertEquals(0, count("Ohnedatum"));
	}

	@Test
	public void newEditFilterAndDelete() throws Exception {
		Gui.edt(() -> {
			app.newPerson();
			return null;
		});
		enter("Anna", "Verwaltung", 2021);
		Gui.click("Übernehmen");
		Gui.edt(() -> {
			app.newPerson();
			return null;
		});
		enter("Ben", "Verwaltung", 2020);
		Gui.click("Übernehmen");
		assertEquals(2, count("Verwaltung"));

		// Bearbeiten der ausgewählten Person
		Gui.click("Bearbeiten");
		enter("Benjamin", "Verwaltung", 2020);
		Gui.click("Übernehmen");
		assertTrue(DatabaseConnector.getInstance().getPersonLabels().stream().anyMatch(p -> p.getLabel().equals("Benjamin Verwaltung")));

		// Filter
		Gui.edt(() -> {
			// The filter is taken to be the first showing editable text field of the frame, so it
			// must come before the editor's fields in the component tree.
			JTextField filter = Gui.first(app.getFrame(), JTextField.class, t -> t.isShowing() && t.isEditable());
			// The lower-case text must still give both "Verwaltung" rows, so the filter is
			// expected to ignore case.
			filter.setText("verwaltung");
			filter.postActionEvent();
			return null;
		});
		assertEquals(2, (int) Gui.edt(() -> table().getRowCount()));

		// beide löschen, nach Rückfrage
		Gui.edt(() -> {
			// Rows 0 and 1 are both filtered persons, so both are deleted at once.
			table().setRowSelectionInterval(0, 1);
			return null;
		});
		// Answer 0 is queued before the click so that it is there when the delete confirmation
		// appears.
		Gui.answers.add(0);
		Gui.click("Löschen");
		assertEquals(0, count("Verwaltung"));
		assertFalse(DatabaseConnector.getInstance().getPersonLabels().stream().map(PersonLabel::getFirstname).anyMatch("Anna"::equals));
	}
}

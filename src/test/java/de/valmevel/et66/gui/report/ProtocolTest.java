/*
 * Checks the protocol of one stored test session: the generated PDF and its page switches, the
 * internal viewer's toolbar, the external viewer's error message, the selection window that opens
 * a protocol, and the report draft on the clipboard. Each instance creates a person born 10 April
 * 2020 with a stored session. The tests write the user preferences node of ET66, and @After clears
 * it so values such as "viewer", "dpi" or "color" do not carry over to the next test. Toolbar
 * buttons are found by tooltip inside a JToolBar, and the current page is read from the text field
 * showing "n / m".
 */
package de.valmevel.et66.gui.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.Window;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import de.valmevel.et66.ET66;
import de.valmevel.et66.Gui;
import de.valmevel.et66.computation.NormCalculator;
import de.valmevel.et66.data.Person;
import de.valmevel.et66.data.TestSession;
import de.valmevel.et66.gui.DataSelection;

/**
 * Protokoll als PDF, interne und externe Anzeige, direkte Auswahl und Berichtsentwurf
 * (Jobs 5, 6 und 9).
 */
public class ProtocolTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final ET66 app = Gui.app();
	private final Preferences prefs = Preferences.userNodeForPackage(ET66.class);
	/**
	 * The birth date 2020-04-10 reappears in the expected draft text as "10.4.2020".
	 */
	private final Person person = Gui.person("Mia", "Protokoll", 2020, 4, 10, 0);
	private final TestSession session = Gui.storedSession(person);

	@After
	public void defaults() throws Exception {
		prefs.clear();
	}

	/**
	 * Page numbers start at 1, as the checks of pages 1 to 4 show.
	 */
	private static String text(File pdf, int page) throws Exception {
		return new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(page);
	}

	@Test
	public void pdfHoldsProfileStonesRemarksAndReport() throws Exception {
		File pdf = tmp.newFile("protokoll.pdf");
		// The constructor writes the file directly; four pages are expected: profile, stones,
		// remarks and report, in that order.
		new ReportGenerator(person, NormCalculator.normalize(session.getTestSessionID()), pdf);
		assertEquals(4, new PdfReader(pdf.getPath()).getNumberOfPages());
		assertTrue(text(pdf, 1).contains("Entwicklungsprofil"));
		assertTrue(text(pdf, 2).contains("Grenzsteine"));
		assertTrue(text(pdf, 2).contains("G-60"));
		assertTrue(text(pdf, 3).contains("Das Kind arbeitete konzentriert mit."));
		assertTrue(text(pdf, 4).contains("Mia"));

		// Seiten 2 bis 4 abgeschaltet, Graustufen
		prefs.putBoolean("stones", false);
		// With stones, remarks and report switched off only the profile page must remain; "color"
		// false is only set, the page count does not check it.
		prefs.putBoolean("remarks", false);
		prefs.putBoolean("report", false);
		prefs.putBoolean("color", false);
		File grey = tmp.newFile("grau.pdf");
		new ReportGenerator(person, NormCalculator.normalize(session.getTestSessionID()), grey);
		assertEquals(1, new PdfReader(grey.getPath()).getNumberOfPages());
	}

	private AbstractButton tool(String tip) {
		// Requiring a JToolBar parent keeps the match to the viewer's toolbar and not to other
		// buttons with the same tooltip.
		return Gui.first(app.getFrame(), AbstractButton.class, b -> tip.equals(b.getToolTipText()) && b.getParent() instanceof JToolBar);
	}

	private String pageField() {
		// The page field is recognised by " / " in its text, so it can only be found once a page
		// count is shown.
		return Gui.edt(() -> Gui.first(app.getFrame(), JTextField.class, t -> t.getText().contains(" / ")).getText());
	}

	@Test
	public void internalViewerPagesZoomsSavesAndPrints() throws Exception {
		Gui.edt(() -> {
			app.displayProtocol(session.getTestSessionID());
			return null;
		});
		assertEquals("1 / 4", pageField());
		Gui.edt(() -> {
			tool("Nächste Seite").doClick();
			return null;
		});
		assertEquals("2 / 4", pageField());
		Gui.edt(() -> {
			// From page 2, "Letzte Seite" goes to 4 and "Vorherige Seite" back to 3.
			tool("Letzte Seite").doClick();
			tool("Vorherige Seite").doClick();
			return null;
		});
		assertEquals("3 / 4", pageField());
		Gui.edt(() -> {
			// "Anfang" returns to page 1; one click on "Vergrößern" must store a dpi of 50, and
			// the default 60 given to getFloat only applies when nothing is stored.
			tool("Anfang").doClick();
			tool("Vergrößern").doClick();
			return null;
		});
		assertEquals("1 / 4", pageField());
		assertEquals(50f, prefs.getFloat("dpi", 60), 0.01);

		File saved = new File(tmp.getRoot(), "Mia.pdf");
		// The target file is queued in Gui.answers before "Speichern" is clicked, and the saved
		// copy must again have four pages.
		Gui.answers.add(saved);
		Gui.edt(() -> {
			tool("Speichern").doClick();
			return null;
		});
		assertEquals(4, new PdfReader(saved.getPath()).getNumberOfPages());

		// Drucken öffnet den Druckdialog des Systems (er wird geschlossen)
		int before = Gui.seen.size();
		// Only checks that at least one more entry reached Gui.seen after "Drucken".
		Gui.edt(() -> {
			tool("Drucken").doClick();
			return null;
		});
		assertTrue(Gui.seen.size() > before);

		// "Daten bearbeiten" öffnet die Dateneingabe der Sitzung
		Gui.edt(() -> {
			tool("Daten bearbeiten").doClick();
			return null;
		});
		// The data entry is identified by the component name "dataentry".
		assertTrue(Gui.edt(() -> Gui.first(app.getFrame(), javax.swing.JPanel.class, p -> "dataentry".equals(p.getName())) != null));
	}

	@Test
	public void externalViewerReportsMissingProgram() {
		// Viewer 1 selects the external program; the expected message says the protocol could not
		// be opened there.
		prefs.putInt("viewer", 1);
		Gui.edt(() -> {
			app.displayProtocol(session.getTestSessionID());
			return null;
		});
		Gui.idle();
		assertTrue(Gui.seen.stream().anyMatch(s -> s.contains("nicht im externen Programm geöffnet werden")));
	}

	@Test
	public void directSelectionOpensProtocol() {
		Gui.edt(() -> {
			// The first combo box lists persons by label, the second the sessions of the selected
			// person.
			java.util.List<JComboBox> boxes = Gui.all(selection(), JComboBox.class, b -> true);
			for (int i = 0; i < boxes.get(0).getItemCount(); i++)
				if ("Mia Protokoll".equals(boxes.get(0).getItemAt(i)))
					boxes.get(0).setSelectedIndex(i);
			// zurück auf "Bitte auswählen": keine Testungen der vorher gewählten Person
			int mia = boxes.get(0).getSelectedIndex();
			boxes.get(0).setSelectedIndex(0);
			// Going back to index 0 must empty the session box.
			assertEquals(0, boxes.get(1).getItemCount());
			boxes.get(0).setSelectedIndex(mia);
			// Choosing the session at index 1 must open its protocol, which the page field then
			// shows as "1 / 4".
			boxes.get(1).setSelectedIndex(1);
			return null;
		});
		assertEquals("1 / 4", pageField());
		// ein geschlossenes Auswahlfenster wird neu aufgebaut (das Schließen lief in sich selbst zurück)
		JFrame closed = Gui.edt(() -> selection());
		Gui.edt(() -> {
			// After disposing and waiting, selection() must yield another window object.
			closed.dispose();
			return null;
		});
		Gui.idle();
		assertNotSame(closed, Gui.edt(() -> selection()));
	}

	/**
	 * displayProtocol(-1) brings up the DataSelection window; the first showing one is returned,
	 * or null. It touches Swing, so the tests call it only inside Gui.edt.
	 */
	private JFrame selection() {
		app.displayProtocol(-1);
		for (Window w : Window.getWindows())
			if (w instanceof DataSelection && w.isShowing())
				return (JFrame) w;
		return null;
	}

	@Test
	public void draftIsCopiedToClipboard() throws Exception {
		Gui.edt(() -> {
			app.copyDraft(session.getTestSessionID());
			return null;
		});
		// Waits for a message starting with "Zwischenablage" before reading the system clipboard
		// as a string.
		Gui.waitFor(() -> Gui.seen.stream().anyMatch(s -> s.startsWith("Zwischenablage")));
		String draft = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertTrue(draft.startsWith("Bericht"));
		// Dates are written without leading zeros; the second date is the one stored for the
		// session by Gui.storedSession.
		assertTrue(draft.contains("Mia Protokoll, geboren am 10.4.2020, wurde am 15.6.2024"));
		assertTrue(draft.contains("Untertest Nachzeichnen"));
	}
}

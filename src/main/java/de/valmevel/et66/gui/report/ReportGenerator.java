/*
 * Builds a multi-page A4 PDF report of one child's developmental test session with the iText
 * library and writes it to a chosen file. Errors are shown in a Swing dialog rather than thrown.
 * The three-argument constructor stores the person, session and target file and at once runs
 * generateReport. That method lays out a framed first page from getPersonalData, getAge and
 * getDevelopmentProfile, then adds the critical-difference and corner-stone page, the remarks page
 * and the written report page, each switched by a user preference. A second instance, built with
 * only the person, handles the writer's page events: it creates a shared page-count template,
 * stamps it into every footer, and fills in the total once when the document closes.
 */
package de.valmevel.et66.gui.report;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.List;
import com.lowagie.text.ListItem;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import de.valmevel.et66.ET66;
import de.valmevel.et66.data.Person;
import de.valmevel.et66.data.TestLabel;
import de.valmevel.et66.data.TestSession;
import de.valmevel.tools.ImageTools;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

/**
 * Generate test report.
 * 
 */
public class ReportGenerator extends PdfPageEventHelper {

	/**
	 * Child whose data fill the report; it is the only domain field the page-event instance needs,
	 * because the footer prints the first and last name.
	 */
	private final Person person;
	/**
	 * Test results read by every section builder; stays null in the page-event instance, whose
	 * event methods never read it.
	 */
	private TestSession session;
	/**
	 * Target of the PDF output stream; read only by generateReport.
	 */
	private File file;
	/**
	 * Factory for the paragraphs, cells and fonts used everywhere; its TEXT and BOLD_TEXT fonts
	 * are also read directly when building chunks and list items.
	 */
	private final ITextFormats itext = new ITextFormats();

	/**
	 * Placeholder for the total page count. It is created in onOpenDocument, drawn still empty
	 * into every footer by onEndPage, and written once in onCloseDocument, so all footers show the
	 * final count.
	 */
	protected PdfTemplate total;
	/**
	 * Preferences node of the application package; the keys stones, remarks, report and color are
	 * read with a default of true, so a missing key turns the section or the colored output on.
	 */
	private final Preferences prefs = Preferences.userNodeForPackage(ET66.class);
	/**
	 * Footer font created in onOpenDocument; onEndPage and onCloseDocument rely on it being set
	 * before the first page ends.
	 */
	protected BaseFont helv;

	/**
	 * Constructor, set all variables, generate report file
	 */
	public ReportGenerator(Person person, TestSession session, File file) {

		this.file = file;
		this.person = person;
		this.session = session;
		// Generation runs inside the constructor, so creating the object writes the file; all
		// three fields are assigned first because generateReport reads them.
		generateReport();

	}

	/**
	 * Constructor for page event helper
	 */
	public ReportGenerator(Person person) {
		// Leaves session and file null and generates nothing; this instance serves only the
		// writer's page events, which read person, total and helv.
		this.person = person;
	}

	/**
	 * Generate report file with IText
	 */
	private void generateReport() {

		Document document = new Document(PageSize.A4);
		// Margins are 30 points on every side; the footer in onEndPage is drawn 7 points below the
		// bottom margin, inside this band.
		document.setMargins(30f, 30f, 30f, 30f);

		try {

			// Opening the stream creates or overwrites the target file; a path that cannot be
			// opened raises FileNotFoundException, which is caught below and shown in a dialog.
			PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
			// The handler is registered before document.open(), because its onOpenDocument creates
			// the template and font that onEndPage uses on every page.
			writer.setPageEvent(new ReportGenerator(this.person));
			document.addAuthor("Musterverlag KG");
			// The test date array is read as [0] year, [1] month, [2] day, the same order as the
			// Jahr/Monat/Tag columns in getAge, so the title prints it as day.month.year.
			document.addTitle("ET 6-6-R Testergebnisse von " + person.getName() + ", Testergebnis vom "
					+ session.getTestdate()[2] + "." + session.getTestdate()[1] + "." + session.getTestdate()[0]);
			document.addCreationDate();

			// Metadata is added before open(); from this call on, content can be added and the
			// page events start firing.
			document.open();

			// One-column, full-width table whose single bordered cell frames all of the first-page
			// content.
			PdfPTable borderTable = new PdfPTable(new float[] { 1 });
			borderTable.setWidthPercentage(100);

			// Table
			PdfPTable table = new PdfPTable(new float[] { 0.5f, 4, 3, 0.5f });
			// Four columns with narrow outer ones. Row one is the header cell (2 columns) plus the
			// age box (2 columns). Row two is an empty cell, the profile cell over the two middle
			// columns and another empty cell, so the narrow columns act as side margins.
			table.setWidthPercentage(95);

			// Headline
			PdfPCell cell = new PdfPCell();
			// Header block in the left half: title, subtitle, blank lines, then the personal data
			// table from getPersonalData.
			cell.addElement(itext.getHugeText("ET 6-6-R", Paragraph.ALIGN_LEFT));
			cell.addElement(itext.getText("\n", Paragraph.ALIGN_LEFT));
			cell.addElement(itext.getSmallHeadline("A. Muster & B. Beispiel", Paragraph.ALIGN_LEFT));
			cell.addElement(itext.getText("\n", Paragraph.ALIGN_LEFT));
			cell.addElement(itext.getText("\n", Paragraph.ALIGN_LEFT));
			cell.addElement(getPersonalData());
			cell.addElement(itext.getText("\n", Paragraph.ALIGN_LEFT));
			cell.addElement(itext.getText("\n", Paragraph.ALIGN_LEFT));
			// Spans the first two columns, so the age box added next takes the other two and
			// completes the first row.
			cell.setColspan(2);
			cell.setBorderWidth(0);
			table.addCell(cell);

			cell = new PdfPCell(getAge());
			cell.setColspan(2);
			cell.setBorderWidth(0);
			table.addCell(cell);

			// Empty cell in the narrow first column of row two, so the profile cell starts in
			// column two.
			cell = itext.getBorderlessCell("", Paragraph.ALIGN_LEFT);
			table.addCell(cell);

			cell = new PdfPCell();
			cell.addElement(itext.getBigHeadline("Entwicklungsprofil", Paragraph.ALIGN_CENTER));
			cell.addElement(itext.getText("\n", Paragraph.ALIGN_LEFT));
			// Chart image built from the scale results; when building it fails,
			// getDevelopmentProfile has already shown an error dialog and returns null.
			cell.addElement(getDevelopmentProfile());
			Paragraph p;

			// Legend of abbreviations; when the redraw subtest is displayed, the longer text also
			// names UTN, otherwise it ends at SOZ-EMO.
			if (session.isDisplayRedraw()) {
				p = itext.getText(
						"RW: Rohwert; MW: Mittelwert; SD: Standardabweichung;\n\nEQ: Entwicklungsquotient; PR: Prozentrang;\n\nKM: Körpermotorik; HM: Handmotorik; KOG: Kognitive Entwicklung;\nSPR: Sprache; SOZ-EMO: Sozial-emotionale Entwicklung.; UTN: Untertest Nachzeichnen\n\n",
						Paragraph.ALIGN_LEFT);
				p.setIndentationLeft(50);
				cell.addElement(p);

				// Extra note, only when the subtest is displayed but marked as not carried out.
				if (session.isDisplayRedraw() && session.isDisableRedraw()) {
					p = (itext.getText("Der Untertest \"Nachzeichnen\" wurde nicht durchgeführt.\n\n",
							Paragraph.ALIGN_LEFT));
					p.setIndentationLeft(50);
					cell.addElement(p);
				}
			} else {
				p = itext
						.getText(
								"RW: Rohwert; MW: Mittelwert; SD: Standardabweichung;\n\nEQ: Entwicklungsquotient; PR: Prozentrang;\n\nKM: Körpermotorik; HM: Handmotorik; KOG: Kognitive Entwicklung;\nSPR: Sprache; SOZ-EMO: Sozial-emotionale Entwicklung.\n\n",
								Paragraph.ALIGN_LEFT);
				p.setIndentationLeft(57);
				cell.addElement(p);
			}

			// When the test form does not fit the child's age, a red, bold, 8-point warning names
			// the form label that was used, because the norms then refer to that form's age group.
			if (!session.isValidAge()) {
				// The test form index selects the label from TestLabel.TESTFORM, so it must be a
				// valid index into that array.
				String age = TestLabel.TESTFORM[session.getTestform()];
				Font BOLD_TEXT = new Font(Font.HELVETICA, 8, Font.BOLD);
				BOLD_TEXT.setColor(Color.red);
				p = new Paragraph("Achtung: Es wurde eine nicht alterskonforme Testung (Version: " + age
						+ ") durchgeführt. Die ausgegebenen Normwerte und verbalen Interpretationen beziehen sich auf Kinder des Alters "
						+ age + " und nicht auf das tatsächliche Alter des Kindes.\n", BOLD_TEXT);
				p.setAlignment(Paragraph.ALIGN_CENTER);
				cell.addElement(p);
			}
			// Trailing blank paragraph adds space below the legend before the frame ends.
			p = new Paragraph("\n", itext.BOLD_TEXT);
			cell.addElement(p);
			cell.setBorderWidth(0);
			cell.setColspan(2);
			table.addCell(cell);

			// Empty cell in the fourth column completes row two; PdfPTable leaves out a row that
			// is not filled to its full column count.
			cell = itext.getBorderlessCell("", Paragraph.ALIGN_LEFT);
			table.addCell(cell);

			// Wrapping the whole inner table in one cell with a 1-point black border draws a
			// single frame around the first page.
			cell = new PdfPCell();
			cell.setBorderWidth(1);
			cell.setBorderColor(Color.black);
			cell.addElement(table);
			borderTable.addCell(cell);
			document.add(borderTable);

			//// Corner Stones and critical differences

			if (prefs.getBoolean("stones", true)) {

				// The stones preference adds a new page with the critical-difference analysis
				// followed by the corner-stone tables, both in the same page flow.
				document.newPage();

				document.add(itext.getMediumHeadline(
						"Diagnose von kritischen Differenzen und Entwicklungsverzögerungen\n", Paragraph.ALIGN_LEFT));
				document.add(itext.getText("\n", Paragraph.ALIGN_LEFT));

				// Order matters here: addCornerStones begins with a blank big headline that spaces
				// it from the difference analysis written first.
				addCriticalDifferences(document);
				addCornerStones(document);

			}

			// Each optional section starts on a new page. The section methods catch their own
			// DocumentException, so a failure in one shows a dialog while the later sections are
			// still added.
			if (prefs.getBoolean("remarks", true)) {

				document.newPage();
				addRemarks(document);

			}

			if (prefs.getBoolean("report", true)) {

				document.newPage();
				addReport(document);

			}

			// Closing the document triggers onCloseDocument, which writes the final page count
			// into the footer template, and then finishes the file.
			document.close();
			writer.close();
			System.gc();

		} catch (FileNotFoundException e) {
			// An unwritable target or a layout error ends generation with a dialog showing the
			// exception message; neither exception leaves the constructor.
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Bei der Erstellung des Protokolls ist ein Fehler aufgetretene. "
					+ "Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n" + e.getLocalizedMessage(),
					"Fehler bei der Protokoll-Generierung", JOptionPane.ERROR_MESSAGE);
		} catch (DocumentException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Bei der Erstellung des Protokolls ist ein Fehler aufgetretene. "
					+ "Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n" + e.getLocalizedMessage(),
					"Fehler bei der Protokoll-Generierung", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Writes the prose report page. It starts with one paragraph on the child and the test, adds
	 * the optional age warning, then gives one bulleted verdict per scale, worded by EQ band.
	 */
	private void addReport(Document document) {
		try {
			document.add(itext.getMediumHeadline("Bericht\n", Paragraph.ALIGN_LEFT));
			document.add(itext.getText("\n", Paragraph.ALIGN_LEFT));

			Paragraph p;

			StringBuilder sb = new StringBuilder();

			// The birth date is read through getBirthDay(2), (1) and (0) and printed as
			// day.month.year, matching the order used for the test date.
			sb.append(person.getFirstName() + " " + person.getLastName() + ", geboren am " + person.getBirthDay(2)
					+ "." + person.getBirthDay(1) + "." + person.getBirthDay(0) + ", wurde am "
					+ session.getTestdate()[2] + "." + session.getTestdate()[1] + "." + session.getTestdate()[0]
					+ " mit " + "dem ET 6-6-R getestet.");

			// Age correction?
			if (session.isAgeCorrection()) {
				// getSSW() is subtracted from 40 to give the birth week and is used as is for the
				// weeks corrected. For example, a value of 6 prints "34. Schwangerschaftswoche"
				// and a correction of 6 weeks.
				sb.append(" Aufgrund der Geburt in der " + (40 - person.getSSW())
						+ ". Schwangerschaftswoche wurde das Testalter um " + person.getSSW()
						+ " Wochen nach unten korrigiert.");
			} else if (!session.isAgeCorrection() && person.getSSW() > 3) {
				// Without correction, the birth week is still mentioned, but only when getSSW()
				// exceeds 3; values from 0 to 3 add nothing here.
				sb.append(" Die Geburt fand in der " + (40 - person.getSSW())
						+ ". Schwangerschaftswoche statt. Es wurde keine Alterskorrektur für Frühgeburten vorgenommen.");
			}

			// The age array is [years, months, days], and total months are years*12 + months. For
			// example, {2, 3, 10} gives "27 Monate (2 Jahre, 3 Monate und 10 Tage)". The integer
			// sum is formed before any string is joined, because + is evaluated left to right.
			sb.append(" Das Testalter betrug zum Testzeitpunkt "
					+ (session.getAge()[0] * 12 + session.getAge()[1] + " Monate (" + session.getAge()[0] + " Jahre, "
							+ session.getAge()[1]));

			// Singular only for exactly 1; zero and every other value take the plural, and the
			// same holds for days below.
			if (session.getAge()[1] == 1)
				sb.append(" Monat");
			else
				sb.append(" Monate");

			sb.append(" und " + session.getAge()[2]);

			if (session.getAge()[2] == 1)
				sb.append(" Tag).");
			else
				sb.append(" Tage).");

			sb.append(" Dabei wurden die folgenden Ergebnisse erzielt:");

			p = itext.getText(sb.toString(), Paragraph.ALIGN_LEFT);
			document.add(p);
			document.add(itext.getText("\n", Paragraph.ALIGN_LEFT));
			document.add(itext.getText("\n", Paragraph.ALIGN_LEFT));

			// Same red warning as on the first page, here with 20 points of space after it so the
			// scale list does not touch it.
			if (!session.isValidAge()) {
				String age = TestLabel.TESTFORM[session.getTestform()];
				Font BOLD_TEXT = new Font(Font.HELVETICA, 8, Font.BOLD);
				BOLD_TEXT.setColor(Color.red);
				p = new Paragraph("Achtung: Es wurde eine nicht alterskonforme Testung (Version: " + age
						+ ") durchgeführt. Die ausgegebenen Normwerte und verbalen Interpretationen beziehen sich auf Kinder des Alters "
						+ age + " und nicht auf das tatsächliche Alter des Kindes.\n", BOLD_TEXT);
				p.setAlignment(Paragraph.ALIGN_CENTER);
				p.setSpacingAfter(20);
				document.add(p);
			}

			// Unnumbered list with a 10-point symbol indent, one item per scale.
			List list = new List(false, 10);

			// Chunk positions match the scale indices 0 to 5 passed to session.getScaleIndex, with
			// the redraw subtest last.
			Chunk[] chunk = { new Chunk("Skala Körpermotorik: "), new Chunk("Skala Handmotorik: "),
					new Chunk("Skala Kognitive Entwicklung: "), new Chunk("Skala Sprachentwicklung: "),
					new Chunk("Skala Sozial-emotionale Entwicklung: "), new Chunk("Untertest Nachzeichnen: ") };

			for (int i = 0; i < chunk.length; i++) {
				// Index 5 is the redraw subtest; when it is not displayed the loop stops there, so
				// the list has five items instead of six.
				if (!session.isDisplayRedraw() && i == 5)
					break;
				else {
					chunk[i].setFont(itext.BOLD_TEXT);

					final ListItem item = new ListItem();
					item.add(chunk[i]);

					// An EQ of -1 marks a scale without results and replaces the whole verdict
					// with one sentence.
					if (session.getScaleIndex(i).getEq() == -1) {
						Chunk c = (new Chunk("Keine Ergebnisse vorhanden."));
						c.setFont(itext.TEXT);
						item.add(c);
					} else {
						Chunk c = (new Chunk(person.getFirstName() + " " + person.getLastName()
								+ " erzielte in dieser Skala einen EQ-Wert von " + session.getScaleIndex(i).getEq()
								+ " (PR " + session.getScaleIndex(i).getPercent() + "). "));
						c.setFont(itext.TEXT);
						item.add(c);

						// EQ bands: above 7 is unremarkable, 5 to 7 is the risk range, and 4 or
						// below is severe deficit. For example, EQ 6 fails the first test and
						// passes the second, so it lands in the risk range. Each verdict is three
						// chunks, with only the band name in bold.
						if (session.getScaleIndex(i).getEq() > 7) {
							c = (new Chunk("Das Testergebnis liegt im "));
							c.setFont(itext.TEXT);
							item.add(c);
							c = (new Chunk("unauffälligen Bereich"));
							c.setFont(itext.BOLD_TEXT);
							item.add(c);
							c = (new Chunk(" und ist deshalb für sich genommen klinisch nicht bedeutsam."));
							c.setFont(itext.TEXT);
							item.add(c);
						} else if (session.getScaleIndex(i).getEq() > 4) {
							c = (new Chunk("Das Testergebnis liegt im "));
							c.setFont(itext.TEXT);
							item.add(c);
							c = (new Chunk("Risikobereich."));
							c.setFont(itext.BOLD_TEXT);
							item.add(c);
							c = (new Chunk(
									" Es liegt deshalb eine Entwicklungsverzögerung vor, die eine Förderung oder Therapie nahelegen kann. Es sind für die Entscheidung sorgsam die Lebensumstände und Entwicklungsbedingungen, die Krankengeschichte sowie die familiären Ressourcen für die Indikation zu berücksichtigen."));
							c.setFont(itext.TEXT);
							item.add(c);
						} else {
							c = (new Chunk("Das Testergebnis liegt im "));
							c.setFont(itext.TEXT);
							item.add(c);
							c = (new Chunk("Bereich gravierender Defizite."));
							c.setFont(itext.BOLD_TEXT);
							item.add(c);
							c = (new Chunk(
									" Die Entwicklungsverzögerung ist deshalb so schwerwiegend, dass (eventuell nach Absicherung des Befundes mithilfe weiterer diagnostischer Verfahren) eine Förderung oder Therapie angezeigt ist."));
							c.setFont(itext.TEXT);
							item.add(c);
						}

					}
					item.setSpacingAfter(20);
					list.add(item);
				}
			}

			document.add(list);

		} catch (DocumentException e) {
			// A layout failure stops only the rest of this section; content added before it stays
			// in the document.
			JOptionPane.showMessageDialog(null, "Bei der Erstellung des Protokolls (Abschnitt Bericht) ist ein Fehler aufgetretene. "
					+ "Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n" + e.getLocalizedMessage(),
					"Fehler bei der Protokoll-Generierung", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}

	}

	/**
	 * Generate table with corner stones
	 * 
	 * @param document
	 */
	private void addCornerStones(Document document) {

		PdfPCell cell;

		// Title of the first-category table, indexed by test form. The second array is the same
		// list shifted by one, so form 0 shows "G-6" here and "G-7,5" there. Both arrays hold 13
		// entries, so getTestform() must be 0 to 12.
		String[] FIRST_STONE = { "G-6", "G-7,5", "G-9", "G-12", "G-15", "G-18", "G-21", "G-24", "G-30", "G-36",
				"G-42", "G-48", "G-60" };
		String[] SECOND_STONE = { "G-7,5", "G-9", "G-12", "G-15", "G-18", "G-21", "G-24", "G-30", "G-36", "G-42",
				"G-48", "G-60", "G-72" };

		try {
			// Blank big headline used as vertical spacing after the difference analysis.
			document.add(itext.getBigHeadline("\n", Paragraph.ALIGN_LEFT));
			document.add(itext.getHeadline("Grenzsteine\n", Paragraph.ALIGN_LEFT));

			// Three outcomes: only scale sums were entered, so stones cannot be evaluated; both
			// miss lists are empty, so all stones were reached; or one or two tables of missed
			// stones follow.
			if (session.isShortQuestionaire())
				document.add(itext.getText(
						"Es wurden lediglich die Summenwerte der Skalen eingegeben. Eine Auswertung der Grenzsteine ist nicht möglich.",
						Paragraph.ALIGN_LEFT));

			else if (session.getFirstStoneList().size() == 0 && session.getSecondStoneList().size() == 0)

				document.add(itext.getText("Alle Grenzsteine wurden erreicht.", Paragraph.ALIGN_LEFT));

			else {

				document.add(itext.getText("Die folgenden Grenzsteine wurden nicht erreicht:", Paragraph.ALIGN_LEFT));
				document.add(itext.getText("\n", Paragraph.ALIGN_LEFT));

				/**
				 * First stoneList
				 */

				if (session.getFirstStoneList().size() > 0) {

					// Seven columns: item number, question text (the widest), probability, then
					// one marker column each for KM, HM, KOG and SPR.
					PdfPTable table = new PdfPTable(new float[] { 1, 8, 1, 1, 1, 1, 1 });
					table.setWidthPercentage(90);

					// Header

					cell = new PdfPCell();
					// Title row spans all seven columns; its background is red with the color
					// preference and gray without it.
					cell.addElement(itext.getTextBold(FIRST_STONE[session.getTestform()], Paragraph.ALIGN_LEFT));
					cell.addElement(itext.getTextBold(
							"Achtung: Jeder nicht erfüllte Grenzstein dieser Kategorie ist als Entwicklungsverzögerung zu bewerten.",
							Paragraph.ALIGN_LEFT));

					if (prefs.getBoolean("color", true))
						cell.setBackgroundColor(Color.RED);
					else
						cell.setBackgroundColor(Color.gray);

					cell.setColspan(7);
					table.addCell(cell);

					// Table Header

					cell = itext.getBorderCell("", Paragraph.ALIGN_LEFT);
					// Empty header cell over the number and question columns, so the labels line
					// up over the last five columns.
					cell.setColspan(2);
					table.addCell(cell);

					Paragraph p = new Paragraph();
					p.setAlignment(Paragraph.ALIGN_CENTER);

					// The header label, p with subscript i, is built from two chunks: the p raised
					// 2 points and the i lowered 2 points.
					Chunk chunk = new Chunk("p");
					chunk.setFont(itext.TEXT);
					chunk.setTextRise(2);
					p.add(chunk);

					chunk = new Chunk("i");
					chunk.setFont(itext.TEXT);
					chunk.setTextRise(-2);
					p.add(chunk);

					cell = new PdfPCell(p);
					cell.setHorizontalAlignment(Paragraph.ALIGN_CENTER);

					table.addCell(cell);
					cell = itext.getBorderCell("KM", Paragraph.ALIGN_CENTER);
					table.addCell(cell);
					cell = itext.getBorderCell("HM", Paragraph.ALIGN_CENTER);
					table.addCell(cell);
					cell = itext.getBorderCell("KOG", Paragraph.ALIGN_CENTER);
					table.addCell(cell);
					cell = itext.getBorderCell("SPR", Paragraph.ALIGN_CENTER);
					table.addCell(cell);

					// One row per missed stone, in list order, each filling exactly seven cells so
					// rows stay aligned.
					for (int i = 0; i < session.getFirstStoneList().size(); i++) {

						cell = itext.getBorderCell(session.getFirstStoneList().get(i).getIndex() + ".",
								Paragraph.ALIGN_RIGHT);
						table.addCell(cell);

						cell = itext.getBorderCell(session.getFirstStoneList().get(i).getQuestion(),
								Paragraph.ALIGN_LEFT);
						table.addCell(cell);

						cell = itext.getBorderCell(
								String.valueOf(session.getFirstStoneList().get(i).getProbability()),
								Paragraph.ALIGN_CENTER);
						table.addCell(cell);

						// Writes X in the one column whose position 0 to 3 equals the stone's
						// category; a category outside that range leaves all four columns empty.
						for (int j = 0; j < 4; j++) {
							if (session.getFirstStoneList().get(i).getCategory() == j)
								cell = itext.getBorderCell("X", Paragraph.ALIGN_CENTER);
							else
								cell = itext.getBorderCell("", Paragraph.ALIGN_CENTER);

							table.addCell(cell);
						}
					}

					// Blank paragraph after the first table separates it from the second table.
					document.add(table);
					document.add(itext.getText("\n", Paragraph.ALIGN_LEFT));
				}

				/**
				 * Second stoneList
				 */

				if (session.getSecondStoneList().size() > 0) {

					// Same layout as the first table; only the title label, the note and the
					// yellow or light gray title color differ.
					PdfPTable table = new PdfPTable(new float[] { 1, 8, 1, 1, 1, 1, 1 });
					table.setWidthPercentage(90);

					// Header

					cell = new PdfPCell();
					cell.addElement(itext.getTextBold(SECOND_STONE[session.getTestform()], Paragraph.ALIGN_LEFT));
					cell.addElement(itext.getTextBold("Diese Aufgaben sollten am Ende der Altersgruppe beherrscht werden.\n",
							Paragraph.ALIGN_LEFT));

					if (prefs.getBoolean("color", true))
						cell.setBackgroundColor(Color.YELLOW);
					else
						cell.setBackgroundColor(Color.LIGHT_GRAY);

					cell.setColspan(7);
					table.addCell(cell);

					// Table Header

					cell = itext.getBorderCell("", Paragraph.ALIGN_LEFT);
					cell.setColspan(2);
					table.addCell(cell);

					Paragraph p = new Paragraph();
					p.setAlignment(Paragraph.ALIGN_CENTER);

					Chunk chunk = new Chunk("p");
					chunk.setFont(itext.TEXT);
					chunk.setTextRise(2);
					p.add(chunk);

					chunk = new Chunk("i");
					chunk.setFont(itext.TEXT);
					chunk.setTextRise(-2);
					p.add(chunk);

					cell = new PdfPCell(p);
					cell.setHorizontalAlignment(Paragraph.ALIGN_CENTER);

					table.addCell(cell);
					cell = itext.getBorderCell("KM", Paragraph.ALIGN_CENTER);
					table.addCell(cell);
					cell = itext.getBorderCell("HM", Paragraph.ALIGN_CENTER);
					table.addCell(cell);
					cell = itext.getBorderCell("KOG", Paragraph.ALIGN_CENTER);
					table.addCell(cell);
					cell = itext.getBorderCell("SPR", Paragraph.ALIGN_CENTER);
					table.addCell(cell);

					for (int i = 0; i < session.getSecondStoneList().size(); i++) {

						cell = itext.getBorderCell(session.getSecondStoneList().get(i).getIndex() + ".",
								Paragraph.ALIGN_RIGHT);
						table.addCell(cell);

						cell = itext.getBorderCell(session.getSecondStoneList().get(i).getQuestion(),
								Paragraph.ALIGN_LEFT);
						table.addCell(cell);

						cell = itext.getBorderCell(
								String.valueOf(session.getSecondStoneList().get(i).getProbability()),
								Paragraph.ALIGN_CENTER);
						table.addCell(cell);

						for (int j = 0; j < 4; j++) {
							if (session.getSecondStoneList().get(i).getCategory() == j)
								cell = itext.getBorderCell("X", Paragraph.ALIGN_CENTER);
							else
								cell = itext.getBorderCell("", Paragraph.ALIGN_CENTER);

							table.addCell(cell);
						}
					}

					document.add(table);

				}

			}

		} catch (DocumentException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Bei der Erstellung des Protokolls (Abschnitt Grenzsteine) ist ein Fehler aufgetretene. "
					+ "Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n" + e.getLocalizedMessage(),
					"Fehler bei der Protokoll-Generierung", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Compares the highest and lowest scale EQ from the session. A gap below 5 is reported as a
	 * homogeneous profile; a gap of 5 or more lists both extremes as a heterogeneous profile.
	 */
	private void addCriticalDifferences(Document document) {

		try {
			document.add(itext.getHeadline("Analyse kritischer Differenzen\n", Paragraph.ALIGN_LEFT));
			document.add(itext.getText("\n", Paragraph.ALIGN_LEFT));

			// An EQ of -1 at either extreme means missing results, so no comparison is made.
			if (session.getHighestIndex().getEq() == -1 || session.getLowestIndex().getEq() == -1) {
				document.add(itext.getText("Eine Analyse kritischer Differenzen ist nicht möglich.",
						Paragraph.ALIGN_LEFT));
			} else {
				// For example, highest 10 and lowest 5 gives 5, which is not below 5, so critical
				// differences are reported; 9 and 5 gives 4 and a homogeneous profile.
				if ((session.getHighestIndex().getEq() - session.getLowestIndex().getEq()) < 5) {
					document.add(itext.getText(
							"Es liegen keine kritischen Differenzen vor. Es handelt sich daher um ein homogenes Entwicklungsprofil.",
							Paragraph.ALIGN_LEFT));
				} else {

					document.add(itext.getText("Es liegen eine oder mehrere kritische Differenzen vor.",
							Paragraph.ALIGN_LEFT));

					List list = new List(false, 10);
					ListItem item = new ListItem("Niedrigster EQ: " + session.getLowestIndex().getEq() + " (Skala "
							+ session.getLowestIndex().getName() + ")", itext.TEXT);
					list.add(item);
					item = new ListItem("Höchster EQ: " + session.getHighestIndex().getEq() + " (Skala "
							+ session.getHighestIndex().getName() + ")", itext.TEXT);
					// Space after the second item separates the list from the closing sentence.
					item.setSpacingAfter(15);
					list.add(item);

					document.add(list);
					document.add(itext.getText("Es handelt sich daher um ein heterogenes Entwicklungsprofil.", Paragraph.ALIGN_LEFT));

				}

			}

		} catch (DocumentException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Bei der Erstellung des Protokolls (Abschnitt Kritische Differenzen) ist ein Fehler aufgetretene. "
					+ "Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n" + e.getLocalizedMessage(),
					"Fehler bei der Protokoll-Generierung", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void addRemarks(Document document) {

		try {

			// cat maps a rating index to its word, and type names the observation area by
			// position. Each entry of getCommentFieldIndex must be -1 or 0 to 4, and the array has
			// at most five entries, one per area.
			String[] cat = { "sehr gut", "unproblematisch", "leicht beeinträchtigt", "problematisch", "Abbruch" };
			String[] type = { "Motivation", "Konzentration/Aufmerksamkeit", "Soziale Interaktion", "Sprachverständnis",
					"Motorik und Tonus" };

			document.add(itext.getMediumHeadline("Bemerkungen\n", Paragraph.ALIGN_LEFT));
			document.add(itext.getBigHeadline("\n", Paragraph.ALIGN_LEFT));

			List list = new List(false, 10);

			// For each area, -1 prints "keine Anmerkungen"; otherwise the rating word is followed
			// by the free comment of the same position, when that comment is not empty.
			for (int i = 0; i < session.getCommentFieldIndex().length; i++) {

				StringBuilder sb = new StringBuilder();

				sb.append(type[i] + ": ");

				if (session.getCommentFieldIndex()[i] == -1) {
					sb.append("keine Anmerkungen");
				} else {

					sb.append(cat[session.getCommentFieldIndex()[i]]);

					if (session.getComments()[i].length() > 0) {
						sb.append(". " + session.getComments()[i]);
					}

				}
				ListItem item = new ListItem(sb.toString(), itext.TEXT);
				item.setSpacingAfter(15);
				list.add(item);
			}

			document.add(list);
			document.add(itext.getBigHeadline("\n", Paragraph.ALIGN_LEFT));
			document.add(itext.getBigHeadline("\n", Paragraph.ALIGN_LEFT));

			document.add(itext.getHeadline("Weitere Bemerkungen", Paragraph.ALIGN_LEFT));
			document.add(itext.getText("\n", Paragraph.ALIGN_LEFT));

			// An empty general comment prints a dash, so the heading never stands without text.
			if (session.getGeneralComment().length() > 0)
				document.add(itext.getText(session.getGeneralComment(), Paragraph.ALIGN_LEFT));
			else
				document.add(itext.getText("-", Paragraph.ALIGN_LEFT));

			// Diagnosis code 0 leaves the section out, 1 prints "Nein.", and any other positive
			// value prints the diagnosis text, or a dash when it is empty.
			if (person.getDiagnosis() > 0) {

				// Two blank big headlines make a large gap before each further heading in this
				// section.
				document.add(itext.getBigHeadline("\n", Paragraph.ALIGN_LEFT));
				document.add(itext.getBigHeadline("\n", Paragraph.ALIGN_LEFT));

				document.add(itext.getHeadline("Vorliegende Diagnose", Paragraph.ALIGN_LEFT));
				document.add(itext.getText("\n", Paragraph.ALIGN_LEFT));
				if (person.getDiagnosis() == 1)
					document.add(itext.getText("Nein.", Paragraph.ALIGN_LEFT));
				else {
					if (person.getDiagnosisText().length() > 0)
						document.add(itext.getText(person.getDiagnosisText(), Paragraph.ALIGN_LEFT));
					else
						document.add(itext.getText("-", Paragraph.ALIGN_LEFT));
				}
			}

			// Same three-way rule for the suspected diagnosis, with its own code and text.
			if (person.getDiagnosisSuspect() > 0) {

				document.add(itext.getBigHeadline("\n", Paragraph.ALIGN_LEFT));
				document.add(itext.getBigHeadline("\n", Paragraph.ALIGN_LEFT));

				document.add(itext.getHeadline("Verdachtsdiagnosen", Paragraph.ALIGN_LEFT));
				document.add(itext.getText("\n", Paragraph.ALIGN_LEFT));
				if (person.getDiagnosisSuspect() == 1)
					document.add(itext.getText("Nein.", Paragraph.ALIGN_LEFT));
				else {
					if (person.getDiagnosisSuspectText().length() > 0)
						document.add(itext.getText(person.getDiagnosisSuspectText(), Paragraph.ALIGN_LEFT));
					else
						document.add(itext.getText("-", Paragraph.ALIGN_LEFT));
				}
			}

			// The person comment section appears only when the comment is not empty.
			if (person.getComment().length() > 0) {

				document.add(itext.getBigHeadline("\n", Paragraph.ALIGN_LEFT));
				document.add(itext.getBigHeadline("\n", Paragraph.ALIGN_LEFT));

				document.add(itext.getHeadline("Sonstige Anmerkungen", Paragraph.ALIGN_LEFT));
				document.add(itext.getText("\n", Paragraph.ALIGN_LEFT));

				document.add(itext.getText(person.getComment(), Paragraph.ALIGN_LEFT));
			}

		} catch (DocumentException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Bei der Erstellung des Protokolls (Abschnitt Bemerkungen) ist ein Fehler aufgetretene. "
					+ "Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n" + e.getLocalizedMessage(),
					"Fehler bei der Protokoll-Generierung", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Generate personal data table
	 * 
	 */
	private PdfPTable getPersonalData() {
		PdfPCell cell;

		// Six columns. Text entries use a label in the wide first column and a value spanning the
		// other five. The checkbox row alternates label and box for Mädchen, Junge and
		// Mehrsprachigkeit.
		float[] colsWidth = { 13, 1, 4, 1, 8, 1 };
		PdfPTable table = new PdfPTable(colsWidth);
		table.setWidthPercentage(100);

		table.addCell(itext.getBorderlessCell("Name des Kindes:", Paragraph.ALIGN_RIGHT));

		cell = itext.getUnderlineCell(person.getFirstName() + " " + person.getLastName(), Paragraph.ALIGN_LEFT);
		cell.setColspan(5);
		table.addCell(cell);

		// Move down one line
		cell = itext.getBorderlessCell("", Paragraph.ALIGN_LEFT);
		// Empty full-width rows act as line spacing between the entries.
		cell.setColspan(6);
		table.addCell(cell);

		table.addCell(itext.getBorderlessCell("Mädchen", Paragraph.ALIGN_RIGHT));
		// Sex code 2 marks the girl box and 1 the boy box; any other value leaves both boxes
		// empty.
		if (person.getSex() == 2)
			table.addCell(itext.getBorderCell("X", Paragraph.ALIGN_CENTER));
		else
			table.addCell(itext.getBorderCell("", Paragraph.ALIGN_CENTER));

		table.addCell(itext.getBorderlessCell("Junge", Paragraph.ALIGN_RIGHT));
		if (person.getSex() == 1)
			table.addCell(itext.getBorderCell("X", Paragraph.ALIGN_CENTER));
		else
			table.addCell(itext.getBorderCell("", Paragraph.ALIGN_CENTER));

		table.addCell(itext.getBorderlessCell("Mehrsprachigkeit", Paragraph.ALIGN_RIGHT));
		// Migration code 2 marks the multilingual box; other values leave it empty.
		if (person.getMigration() == 2)
			table.addCell(itext.getBorderCell("X", Paragraph.ALIGN_CENTER));
		else
			table.addCell(itext.getBorderCell("", Paragraph.ALIGN_CENTER));

		// Move down one line
		cell = itext.getBorderlessCell("", Paragraph.ALIGN_LEFT);
		cell.setColspan(6);
		table.addCell(cell);

		table.addCell(itext.getBorderlessCell("Kind ist in Begleitung von:", Paragraph.ALIGN_RIGHT));
		cell = itext.getUnderlineCell(session.getAttendant(), Paragraph.ALIGN_LEFT);
		cell.setColspan(5);
		table.addCell(cell);

		// Move down one line
		cell = itext.getBorderlessCell("", Paragraph.ALIGN_LEFT);
		cell.setColspan(6);
		table.addCell(cell);

		table.addCell(itext.getBorderlessCell("Untersucher:", Paragraph.ALIGN_RIGHT));
		cell = itext.getUnderlineCell(session.getExaminer(), Paragraph.ALIGN_LEFT);
		cell.setColspan(5);
		table.addCell(cell);

		// Move down one line
		cell = itext.getBorderlessCell("", Paragraph.ALIGN_LEFT);
		cell.setColspan(6);
		table.addCell(cell);

		table.addCell(itext.getBorderlessCell("Untersuchungsbeginn (Uhrzeit):", Paragraph.ALIGN_RIGHT));
		cell = itext.getUnderlineCell(session.getBeginn(), Paragraph.ALIGN_LEFT);
		cell.setColspan(5);
		table.addCell(cell);

		// Move down one line
		cell = itext.getBorderlessCell("", Paragraph.ALIGN_LEFT);
		cell.setColspan(6);
		table.addCell(cell);

		table.addCell(itext.getBorderlessCell("Untersuchungsende (Uhrzeit):", Paragraph.ALIGN_RIGHT));
		cell = itext.getUnderlineCell(session.getEnd(), Paragraph.ALIGN_LEFT);
		cell.setColspan(5);
		table.addCell(cell);

		return table;
	}

	/**
	 * Page numbering
	 */
	@Override
	public void onCloseDocument(PdfWriter writer, Document document) {

		// Writes the count once into the shared template, so the copies already placed in every
		// footer show it. One is subtracted from the writer's page counter at close to get the
		// number of the last page.
		total.beginText();
		// Same 7-point footer font as onEndPage, so the count matches the label before it.
		total.setFontAndSize(helv, 7);
		total.setTextMatrix(0, 0);
		total.showText(String.valueOf(writer.getPageNumber() - 1));
		total.endText();
	}

	@Override
	public void onEndPage(PdfWriter writer, Document document) {
		// Direct content draws over the page, outside the text flow; saveState and restoreState
		// keep the font and matrix changes from affecting later drawing.
		PdfContentByte cb = writer.getDirectContent();
		cb.saveState();
		String text = "Seite " + writer.getPageNumber() + " von ";
		// Baseline 7 points below the bottom margin, inside the 30-point margin band.
		float textBase = document.bottom() - 7;
		float textSize = helv.getWidthPoint(text, 7);
		// The width of one digit at 7 points is reserved at the right edge for the total that the
		// template shows.
		float adjust = helv.getWidthPoint("0", 7);

		cb.beginText();
		cb.setFontAndSize(helv, 7);
		// The label starts at right minus its width minus one digit width, so it ends exactly
		// where addTemplate draws the count. For "Seite 3 von " the count follows directly after
		// "von ".
		cb.setTextMatrix(document.right() - textSize - adjust, textBase);
		cb.showText(text);
		cb.setTextMatrix(document.left(), textBase);
		cb.showText("© 2013 Musterverlag KG; Musterstadt. "
				+ "Protokoll von " + person.getFirstName() + " " + person.getLastName());
		cb.endText();
		cb.addTemplate(total, document.right() - adjust, textBase);
		cb.restoreState();
	}

	@Override
	public void onOpenDocument(PdfWriter writer, Document document) {
		// Created when the document opens, before any page ends, because onEndPage places this
		// template on every page.
		total = writer.getDirectContent().createTemplate(100, 100);
		total.setBoundingBox(new Rectangle(-20, -20, 100, 100));
		try {
			// Built-in Helvetica with CP1252 encoding, not embedded. Any failure is wrapped in
			// iText's unchecked ExceptionConverter, because the overriding event method cannot
			// throw checked exceptions.
			helv = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
		} catch (Exception e) {
			throw new ExceptionConverter(e);
		}
	}

	/**
	 * Builds the right-hand age box: a bold, right-aligned block with the test form and its flags,
	 * a spacer, then a tinted inner table of test date, birth date, gestation week, age correction
	 * and resulting age.
	 */
	private PdfPTable getAge() {

		PdfPCell cell;

		Color background = new Color(230, 240, 255);

		float[] colsWidth = { 1 };
		PdfPTable table = new PdfPTable(colsWidth);
		table.setWidthPercentage(100);

		// Six leading line breaks push the form label and the flags down inside the box.
		String text = "\n\n\n\n\n\n";

		text += TestLabel.TESTFORM[session.getTestform()] + "\n";

		if (session.isAgeCorrection())
			text += "Alterskorrektur\n";
		else
			text += "keine Alterskorrektur\n";

		if (session.isValidAge())
			text += "alterskonforme Testform\n";
		else
			text += "Testform nicht alterskonform\n";

		cell = itext.getBorderCellBold(text, Paragraph.ALIGN_RIGHT);
		cell.setBorderWidth(0);
		cell.setBackgroundColor(Color.white);
		table.addCell(cell);

		Paragraph p = itext.getSmallHeadline("\n\n", Paragraph.ALIGN_RIGHT);
		cell = new PdfPCell(p);
		cell.setBorderWidth(0);
		table.addCell(cell);

		/** Inner table **/

		PdfPTable innerTable = new PdfPTable(new float[] { 3, 1, 1, 1 });

		// The inner table has a wide label column and three value columns headed Jahr, Monat, Tag;
		// empty full-width cells between rows add spacing.
		innerTable.addCell(itext.getBorderlessCellBold("", Paragraph.ALIGN_CENTER));
		innerTable.addCell(itext.getBorderlessCellBold("Jahr", Paragraph.ALIGN_CENTER));
		innerTable.addCell(itext.getBorderlessCellBold("Monat", Paragraph.ALIGN_CENTER));
		innerTable.addCell(itext.getBorderlessCellBold("Tag", Paragraph.ALIGN_CENTER));

		cell = itext.getBorderlessCell("", Paragraph.ALIGN_CENTER);
		cell.setColspan(4);
		innerTable.addCell(cell);

		innerTable.addCell(itext.getBorderlessCellBold("Testdatum:", Paragraph.ALIGN_RIGHT));
		// Test date and birth date arrays are shown as index 0, 1, 2 under Jahr, Monat, Tag.
		innerTable.addCell(itext.getBorderCellBold("" + session.getTestdate()[0], Paragraph.ALIGN_CENTER));
		innerTable.addCell(itext.getBorderCellBold("" + session.getTestdate()[1], Paragraph.ALIGN_CENTER));
		innerTable.addCell(itext.getBorderCellBold("" + session.getTestdate()[2], Paragraph.ALIGN_CENTER));

		cell = itext.getBorderlessCell("", Paragraph.ALIGN_CENTER);
		cell.setColspan(4);
		innerTable.addCell(cell);

		innerTable.addCell(itext.getBorderlessCellBold("Geburtsdatum:", Paragraph.ALIGN_RIGHT));
		innerTable.addCell(itext.getBorderCellBold("" + person.getBirthDay()[0], Paragraph.ALIGN_CENTER));
		innerTable.addCell(itext.getBorderCellBold("" + person.getBirthDay()[1], Paragraph.ALIGN_CENTER));
		innerTable.addCell(itext.getBorderCellBold("" + person.getBirthDay()[2], Paragraph.ALIGN_CENTER));

		cell = itext.getBorderlessCell("", Paragraph.ALIGN_CENTER);
		cell.setColspan(4);
		innerTable.addCell(cell);

		// SSW
		cell = itext.getBorderlessCellBold("SSW:", Paragraph.ALIGN_RIGHT);
		// The label spans two columns, so the gestation week falls in the Monat column and an
		// empty cell finishes the row.
		cell.setColspan(2);
		innerTable.addCell(cell);
		// A positive getSSW() is shown as 40 minus it, for example 3 gives 37; 0 or below prints
		// ">= 40".
		if (person.getSSW() > 0) {
			innerTable.addCell(itext.getBorderCellBold("" + (40 - person.getSSW()), Paragraph.ALIGN_CENTER));
		} else
			innerTable.addCell(itext.getBorderCellBold(">= 40", Paragraph.ALIGN_CENTER));
		cell = itext.getBorderlessCell("", Paragraph.ALIGN_CENTER);
		innerTable.addCell(cell);
		cell = itext.getBorderlessCell("", Paragraph.ALIGN_CENTER);
		cell.setColspan(4);
		innerTable.addCell(cell);

		// Age Correction
		int month = (person.getSSW() * 7) / 30;
		int day = (person.getSSW() * 7) % 30;
		cell = itext.getBorderlessCellBold("Alterskorrektur:", Paragraph.ALIGN_RIGHT);
		cell.setColspan(2);
		innerTable.addCell(cell);
		// The label again spans two columns, so months and days sit under Monat and Tag; without
		// age correction both cells show a bare dash.
		if (session.isAgeCorrection())
			innerTable.addCell(itext.getBorderCellBold("- " + month, Paragraph.ALIGN_LEFT));
		else
			innerTable.addCell(itext.getBorderCellBold("- ", Paragraph.ALIGN_LEFT));
		if (session.isAgeCorrection())
			innerTable.addCell(itext.getBorderCellBold("- " + day, Paragraph.ALIGN_LEFT));
		else
			innerTable.addCell(itext.getBorderCellBold("- ", Paragraph.ALIGN_LEFT));
		cell = itext.getBorderlessCell("", Paragraph.ALIGN_CENTER);
		cell.setColspan(4);
		innerTable.addCell(cell);

		// Age
		innerTable.addCell(itext.getBorderlessCellBold("Alter:", Paragraph.ALIGN_RIGHT));
		innerTable.addCell(itext.getBorderCellBold("" + session.getAge()[0], Paragraph.ALIGN_CENTER));
		innerTable.addCell(itext.getBorderCellBold("" + session.getAge()[1], Paragraph.ALIGN_CENTER));
		innerTable.addCell(itext.getBorderCellBold("" + session.getAge()[2], Paragraph.ALIGN_CENTER));

		cell = itext.getBorderlessCell("", Paragraph.ALIGN_CENTER);
		cell.setColspan(4);
		innerTable.addCell(cell);

		/** End inner table **/

		cell = new PdfPCell(innerTable);

		// Tinted background only with the color preference; otherwise light gray, matching the
		// gray tables elsewhere.
		if (prefs.getBoolean("color", true))
			cell.setBackgroundColor(background);
		else
			cell.setBackgroundColor(Color.LIGHT_GRAY);

		cell.setBorderWidth(0);
		table.addCell(cell);

		p = itext.getSmallHeadline("", Paragraph.ALIGN_RIGHT);
		cell = new PdfPCell(p);
		cell.setBorderWidth(0);
		table.addCell(cell);

		return table;

	}

	private Image getDevelopmentProfile() {

		EQPRofile eqp;

		// Five scales, without the redraw subtest, when it is hidden or disabled; six, with UTN,
		// otherwise. Names, raw sums and EQs are passed to EQPRofile position by position.
		if (!session.isDisplayRedraw() || session.isDisableRedraw()) {
			String[] scale = { "KM", "HM", "KOG", "SPR", "SOZ-EMO" };
			int[] values = { session.getScaleSum(0), session.getScaleSum(1), session.getScaleSum(2), session.getScaleSum(3),
					session.getScaleSum(4) };
			int[] eq = { session.getScaleIndex(0).getEq(), session.getScaleIndex(1).getEq(), session.getScaleIndex(2).getEq(),
					session.getScaleIndex(3).getEq(), session.getScaleIndex(4).getEq() };

			eqp = new EQPRofile(scale, values, eq);
		} else {
			String[] scale = { "KM", "HM", "KOG", "SPR", "SOZ-EMO", "UTN" };
			int[] values = { session.getScaleSum(0), session.getScaleSum(1), session.getScaleSum(2), session.getScaleSum(3),
					session.getScaleSum(4), session.getScaleSum(5) };

			int[] eq = { session.getScaleIndex(0).getEq(), session.getScaleIndex(1).getEq(), session.getScaleIndex(2).getEq(),
					session.getScaleIndex(3).getEq(), session.getScaleIndex(4).getEq(), session.getScaleIndex(5).getEq() };

			eqp = new EQPRofile(scale, values, eq);
		}

		Image image;
		try {

			// Without the color preference, the chart is converted through ImageTools before
			// wrapping, so a monochrome report gets a gray chart.
			final boolean color = prefs.getBoolean("color", true);

			if (!color)
				image = Image.getInstance(ImageTools.convertToGray(eqp.getImage()), null);
			else
				image = Image.getInstance(eqp.getImage(), null);

			// flush is called only after the iText image has been built from the chart image.
			eqp.flush();
			return image;

		} catch (IOException e) {
			// On failure a dialog is shown and null is returned to generateReport, which adds the
			// result to the profile cell.
			JOptionPane.showMessageDialog(null, "Bei der Erstellung des Protokolls ist ein Fehler aufgetretene. "
					+ "Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n" + e.getLocalizedMessage(),
					"Fehler bei der Protokoll-Generierung", JOptionPane.ERROR_MESSAGE);
			return null;
		} catch (BadElementException e) {
			JOptionPane.showMessageDialog(null, "Bei der Erstellung des Protokolls ist ein Fehler aufgetretene. "
					+ "Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n" + e.getLocalizedMessage(),
					"Fehler bei der Protokoll-Generierung", JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}
}

/*
 * Checks the rules that evaluation rests on: how age picks and validates the test form, how
 * premature birth shortens the age, when the redraw subtest counts, how unsolved cornerstones are
 * grouped, and the bounds of EQ and percentile values. Most tests build a session through
 * answered, which fills the long-form answers by matching question text, then run
 * NormCalculator.normalize and read the derived sums, indices and flags. IndexTable, TestLabel and
 * CDF are also queried directly for bounds, counts and the normal distribution.
 */
package de.valmevel.et66.computation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import de.valmevel.et66.Gui;
import de.valmevel.et66.data.IndexTable;
import de.valmevel.et66.data.IndexValue;
import de.valmevel.et66.data.Person;
import de.valmevel.et66.data.QuestionaireItem;
import de.valmevel.et66.data.ResearchQuestionaireModel;
import de.valmevel.et66.data.TestLabel;
import de.valmevel.et66.data.TestSession;
import de.valmevel.tools.CDF;

/**
 * Die Regeln, auf denen die Auswertung beruht: Alter und Testform, Alterskorrektur,
 * Kurzeingabe, Nachzeichnen, Grenzsteine, Grenzen von EQ und PR.
 */
public class EvaluationRulesTest {

	/** Antworten der Langeingabe: 1 für die Aufgaben, deren Text eine der Angaben enthält, sonst 0 */
	private static TestSession answered(Person p, int form, String... yes) {
		// Every session built here gets the same test date, so the age depends only on the
		// person's birth date.
		TestSession s = Gui.session(p, form, new int[] { 2024, 6, 15 });
		// The questionnaire must be set up before the loop below, which reads its items to build
		// one answer per item.
		ResearchQuestionaireModel.initQuestionaire(s);
		ArrayList<Integer> data = new ArrayList<Integer>();
		for (QuestionaireItem item : s.getQuestionaire()) {
			int v = 0;
			// This is a substring match, so a short tag such as "Aufgabe" answers yes for every
			// item whose question contains it.
			for (String y : yes)
				if (item.getQuestion().contains(y))
					v = 1;
			data.add(v);
		}
		// The answers stay in item order, so index i of the list belongs to item i of the
		// questionnaire.
		s.setResearcherData(data);
		// Eight redraw scores of 5 each, so a counted redraw adds up to 8 × 5 = 40.
		s.setSubtestPainting(new int[] { 5, 5, 5, 5, 5, 5, 5, 5 });
		return s;
	}

	@Test
	public void ageSelectsTestformAndCorrectsPrematureBirth() {
		// 4 Jahre, 2 Monate, 5 Tage
		assertArrayEquals(new int[] { 4, 2, 5 }, AgeCalculator.computeAge(new int[] { 2020, 4, 10 }, new int[] { 2024, 6, 15 }, false, 8));
		// 8 Wochen zu früh: 56 Tage = 1 Monat und 26 Tage weniger
		assertArrayEquals(new int[] { 4, 0, 9 }, AgeCalculator.computeAge(new int[] { 2020, 4, 10 }, new int[] { 2024, 6, 15 }, true, 8));

		TestSession s = new TestSession();
		// Each row holds years, months, days and the expected form; the first two rows mark a
		// boundary: 0/7/15 still takes form 0 and 0/7/16 already takes form 1.
		int[][] ageAndForm = { { 0, 7, 15, 0 }, { 0, 7, 16, 1 }, { 1, 0, 0, 2 }, { 4, 0, 0, 10 }, { 6, 0, 0, 12 } };
		for (int[] a : ageAndForm) {
			s.setAge(new int[] { a[0], a[1], a[2] });
			s.setTestform(a[3]);
			s.checkTestform();
			assertTrue(s.isValidAge());
		}
		// Form 11 does not fit the 6-year age left from the last row, so only the validity flag
		// changes.
		s.setTestform(11);
		s.checkTestform();
		assertFalse(s.isValidAge());
		// An age of 0 years and 5 months is too young even for form 0, so that form is rejected as
		// well.
		s.setAge(new int[] { 0, 5, 20 });
		s.setTestform(0);
		s.checkTestform();
		assertFalse(s.isValidAge());
		assertEquals(13, TestLabel.TESTFORM.length);
	}

	@Test
	public void ageOnThe31stKeepsTheEnteredDates() {
		Person p = Gui.person("Max", "Monatsende", 2020, 5, 31, 0);
		TestSession s = answered(p, 11, "Aufgabe 1");
		s.setTestdate(new int[] { 2024, 10, 31 });
		// normalize derives the age from the birth date and the test date, both on the 31st and
		// five months apart, giving 4 years, 5 months and 0 days, and it must leave the entered
		// test date unchanged.
		NormCalculator.normalize(s);
		assertArrayEquals(new int[] { 4, 5, 0 }, s.getAge());
		assertArrayEquals(new int[] { 2024, 10, 31 }, s.getTestdate());
	}

	@Test
	public void normalizeWithAgeCorrection() {
		Person p = Gui.person("Max", "Regel", 2020, 4, 10, 8);
		TestSession s = answered(p, 11, "Aufgabe 1");
		// With correction switched on, normalize subtracts the person's eight premature weeks and
		// reaches the same 4/0/9 as the direct AgeCalculator call.
		s.setAgeCorrection(true);
		NormCalculator.normalize(s);
		assertArrayEquals(new int[] { 4, 0, 9 }, s.getAge());
		assertTrue(s.isValidAge());
	}

	@Test
	public void redrawCountsOnlyWhenAnsweredYesOrShortInput() {
		Person p = Gui.person("Ute", "Regel", 2020, 4, 10, 0);
		// "Aufgabe" marks every task but not the redraw question, so redraw is shown for form 11
		// but stays disabled, and its index keeps EQ -1.
		TestSession no = NormCalculator.normalize(answered(p, 11, "Aufgabe"));
		assertTrue(no.isDisplayRedraw());
		assertTrue(no.isDisableRedraw());
		assertEquals(-1, no.getScaleIndex(5).getEq());

		TestSession yes = NormCalculator.normalize(answered(p, 11, "Aufgabe", "Nachzeichnen"));
		assertFalse(yes.isDisableRedraw());
		// This is the sum of the eight scores of 5 that answered sets.
		assertEquals(40, yes.getScaleSum(5));
		assertEquals(IndexTable.getIndexValue(11, 5, 40).getEq(), yes.getScaleIndex(5).getEq());
		assertTrue(yes.getScaleIndex(5).getEq() > 10);

		// With no tags every long-form answer is 0, and the short-input sums below take their
		// place.
		TestSession shortInput = answered(p, 11);
		shortInput.setShortQuestionaire(true);
		// There are six sums, one for each scale index 0 to 5; here the short-input flag alone is
		// enough to enable redraw.
		shortInput.setScaleSum(new int[] { 3, 2, 1, 0, 0, 0 });
		NormCalculator.normalize(shortInput);
		assertFalse(shortInput.isDisableRedraw());
		assertEquals(3, shortInput.getScaleSum(0));
		assertEquals(0, shortInput.getScaleSum(3));
		assertTrue(shortInput.getScaleIndex(5).getEq() > 0);

		// Testformen unter 42 Monaten haben kein Nachzeichnen
		TestSession young = NormCalculator.normalize(answered(p, 3, "Aufgabe"));
		assertFalse(young.isDisplayRedraw());
		assertEquals(-1, young.getScaleIndex(5).getEq());
	}

	@Test
	public void unsolvedCornerStonesAreListedByType() {
		Person p = Gui.person("Ole", "Regel", 2020, 4, 10, 0);
		// Only body-motor and cognitive items are answered yes, so no first-type cornerstone is
		// left, while two second-type ones stay unsolved.
		TestSession s = NormCalculator.normalize(answered(p, 11, "Körpermotorik", "Kognitive"));
		// KM und KOG tragen Grenzsteine des ersten Typs, HM und SPR des zweiten
		assertEquals(0, s.getFirstStoneList().size());
		assertEquals(2, s.getSecondStoneList().size());
		assertEquals("G-60", s.getSecondStoneList().get(0).getCornerstone());
		// kein Elternfragebogen: SOZ-EMO ist die niedrigste Skala
		assertEquals(s.getScaleIndex(4), s.getLowestIndex());
	}

	@Test
	public void eqAndPercentileStayInBounds() {
		// The arguments are the form, the scale index and the raw score.
		IndexValue low = IndexTable.getIndexValue(0, 0, 0);
		IndexValue high = IndexTable.getIndexValue(0, 4, 10);
		assertTrue(low.getEq() >= 1 && low.getEq() < 10);
		assertTrue(low.getPercent() > 0 && low.getPercent() < 50);
		// A raw score of 40 on scale 0 of form 0 reaches the upper bound of 19.
		assertEquals(19, IndexTable.getIndexValue(0, 0, 40).getEq());
		assertTrue(high.getPercent() > 50 && high.getPercent() <= 100);
		// A raw score of 0 on the redraw scale of form 12 stays at the lower bound of 1.
		assertEquals(1, IndexTable.getIndexValue(12, 5, 0).getEq());
		// keine Norm: kein Ergebnis, der Rohwert bleibt
		IndexValue none = IndexTable.getIndexValue(3, 5, 12);
		assertEquals(-1, none.getEq());
		assertEquals(12, none.getRaw());

		// 0.158655 is the standard normal probability below -1, and the inverse maps it back to
		// -1.
		assertEquals(0.158655, CDF.cdf(-1), 1e-6);
		assertEquals(-1.0, CDF.getInvCDF(CDF.cdf(-1), false), 1e-6);
	}

	@Test
	public void everyFormHasAllScalesCornerStonesHeadingAndPagebreak() {
		for (int form = 0; form < TestLabel.TESTFORM.length; form++) {
			TestSession s = new TestSession();
			s.setTestform(form);
			ResearchQuestionaireModel.initQuestionaire(s);
			// Each form must have items in all four categories; items with a negative category are
			// skipped so they never index the array.
			boolean[] scale = new boolean[4];
			boolean first = false, second = false, label = false, pagebreak = false;
			for (QuestionaireItem item : s.getQuestionaire()) {
				if (item.getCategory() >= 0)
					scale[item.getCategory()] = true;
				first |= item.getCornerstoneType() == 1;
				second |= item.getCornerstoneType() == 2;
				label |= item.isLabel();
				pagebreak |= item.isPagebreak();
			}
			assertArrayEquals(new boolean[] { true, true, true, true }, scale);
			assertTrue(first && second && label && pagebreak);
			// Redraw is shown only from form 10 upward, that is for forms 10, 11 and 12.
			assertEquals(form >= 10, s.isDisplayRedraw());
		}
	}
}

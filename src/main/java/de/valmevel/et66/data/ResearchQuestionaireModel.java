package de.valmevel.et66.data;

/**
 * Setzt den Aufgabenbogen der Testform einer Testsitzung.
 */
public class ResearchQuestionaireModel {

	public static void initQuestionaire(TestSession session) {
		QuestionaireItem[] items = QuestionaireItem.getQuestionaire(String.valueOf(session.getTestform()));
		session.setQuestionaire(items);

		// Bögen mit der Aufgabe "Nachzeichnen" zeigen den Untertest an
		session.setDisplayRedraw(false);
		// Every item is checked, so if a form has several items containing "Nachzeichnen", the
		// last one decides the disabled flag.
		for (int i = 0; i < items.length; i++) {
			if (items[i].getQuestion().indexOf("Nachzeichnen") >= 0) {
				session.setDisplayRedraw(true);
				// deaktiviert, solange die Aufgabe mit "nein" oder gar nicht beantwortet ist
				boolean answered = i < session.getResearcherData().size() && session.getResearcherData().get(i) == 1;
				// The short questionnaire never disables the subtest, whatever the answers.
				session.setDisableRedraw(!answered && !session.isShortQuestionaire());
			}
		}
	}
}

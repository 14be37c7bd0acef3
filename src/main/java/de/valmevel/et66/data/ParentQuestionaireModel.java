package de.valmevel.et66.data;

/**
 * Setzt den Elternfragebogen einer Testsitzung; die Zahl der "Ja"-Antworten ist
 * der Rohwert der Skala SOZ-EMO.
 */
public class ParentQuestionaireModel {

	public static void initQuestionaire(TestSession session) {
		session.setParentQuestionaire(QuestionaireItem.getQuestionaire("E"));
	}
}

/*
 * Writes a German plain-text report for one test session. It loads the session and then its
 * person, normalizes the session, and writes an opening paragraph with name, birth and test dates,
 * an optional age-correction note and the age in months. Then it adds one paragraph per scale with
 * the EQ value and a verbal rating chosen by EQ band, and ends with a warning when the test form
 * does not fit the child's age.
 */
package de.valmevel.et66.computation;

import de.valmevel.et66.data.Person;
import de.valmevel.et66.data.TestLabel;
import de.valmevel.et66.data.TestSession;

public class DraftGenerator {

    public static String generateDraft(long sessionid) {

        // The session is loaded first because the person ID is read from it.
        TestSession session = DatabaseConnector.getInstance().getTestSession(sessionid);
        Person person = DatabaseConnector.getInstance().getPerson(session.getPersonID());

        // Must run before the age and scale index values below are read, since it computes them.
        NormCalculator.normalize(session);

        final StringBuilder draft = new StringBuilder(5000);

        draft.append("Bericht\n\n");

        // Birth date parts are asked for in the order 2, 1, 0, matching the day.month.year layout
        // also used for the test date.
        draft.append(person.getFirstName()).append(" ").append(person.getLastName()).append(", geboren am ").append(person.getBirthDay(2)).append(".").append(
                person.getBirthDay(1)).append(".").append(person.getBirthDay(0)).append(", wurde am ").append(session.getTestdate()[2]).append(".").append(
                session.getTestdate()[1]).append(".").append(session.getTestdate()[0]).append(" mit dem ET 6-6-R getestet.");

        if(session.isAgeCorrection())
            draft.append(" Aufgrund der Geburt in der ").append(40 - person.getSSW()).append(
                    ". Schwangerschaftswoche wurde das Testalter um ").append(person.getSSW()).append(" Wochen nach unten korrigiert.");

        // Total months are years times 12 plus months: an age of {2, 5, …} gives "29 Monate (2
        // Jahre und 5 Monate)"; only exactly one month takes the singular "Monat".
        draft.append(" Das Testalter betrug zum Testzeitpunkt ").append(session.getAge()[0] * 12 + session.getAge()[1]).append(" Monate (").append(
                session.getAge()[0]).append(" Jahre und ").append(session.getAge()[1]);

        if(session.getAge()[1] == 1)
            draft.append(" Monat).");
        else
            draft.append(" Monate).");

        draft.append(" Dabei wurden die folgenden Ergebnisse erzielt:\n\n");

        final String[] chunk = { "Skala K\u00f6rpermotorik: ", "Skala Handmotorik: ", "Skala Kognitive Entwicklung: ", "Skala Sprachentwicklung: ",
                "Skala Sozial-emotionale Entwicklung: ", "Untertest Nachzeichnen: " };

        // The six entries line up with scale indices 0 to 5; the redraw subtest is last, so break
        // only skips it.
        for(int i = 0; i < chunk.length; i++) {

            // Der Untertest Nachzeichnen wird nur ausgegeben, wenn er angezeigt werden soll
            if(!session.isDisplayRedraw() && i == 5)
                break;

            draft.append("- ").append(chunk[i]);

            // An EQ of -1 means the scale has no result, so no value or rating is written.
            if(session.getScaleIndex(i).getEq() == -1) {

                draft.append("Keine Ergebnisse vorhanden.");

            } else {

                draft.append(person.getFirstName()).append(" ").append(person.getLastName()).append(" erzielte in dieser Skala einen EQ-Wert von ").append(
                        session.getScaleIndex(i).getEq()).append(" (Rohwert ").append(session.getScaleIndex(i).getRaw()).append(", Prozentrang ").append(session.getScaleIndex(i).getPercent()).append(
                        "). ");

                // Bands: EQ above 7 is unremarkable, 5 to 7 is the risk range, 4 or below is
                // serious deficit; for example an EQ of 6 gets the risk paragraph.
                if(session.getScaleIndex(i).getEq() > 7)
                    draft.append(
                            "Das Testergebnis liegt im unauffälligen Bereich und ist deshalb für sich genommen klinisch nicht bedeutsam.");
                else if(session.getScaleIndex(i).getEq() > 4)
                    draft
                            .append("Das Testergebnis liegt im Risikobereich. Es liegt deshalb eine Entwicklungsverzögerung vor, die eine Förderung oder Therapie nahelegen kann. Es sind für die Entscheidung sorgsam die Lebensumstände und Entwicklungsbedingungen, die Krankengeschichte sowie die familiären Ressourcen für die Indikation zu berücksichtigen.");
                else
                    draft
                            .append("Das Testergebnis liegt im Bereich gravierender Defizite. Die Entwicklungsverzögerung ist deshalb so schwerwiegend, dass (eventuell nach Absicherung des Befundes mithilfe weiterer diagnostischer Verfahren) eine Förderung oder Therapie angezeigt ist.");
            }

            draft.append("\n\n");
        }

        // The test form label is named twice so the reader sees which age the norms refer to.
        if(!session.isValidAge()) {
            final String age = TestLabel.TESTFORM[session.getTestform()];

            draft.append(
                    "Achtung: Es wurde eine nicht alterskonforme Testung (Version: ").append(age)
                            .append(
                                    ") durchgeführt. Die ausgegebenen Normwerte und verbalen Interpretationen beziehen sich auf Kinder des Alters ")
                            .append(age).append(" und nicht auf das tatsächliche Alter des Kindes.\n");
        }

        return draft.toString();

    }

}

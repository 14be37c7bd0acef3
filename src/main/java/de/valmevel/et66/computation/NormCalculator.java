/*
 * Turns a test session's stored answers into norm results and writes them back into the same
 * session object, which it also returns. It prepares the questionnaire models, computes the
 * child's age with or without preterm correction, checks the test form, sums each scale and looks
 * up its index value for that form, records the lowest and highest EQ scale, and collects
 * cornerstone items scored 0. The ID overload only loads the session from the current data store
 * first.
 */
package de.valmevel.et66.computation;

import de.valmevel.et66.data.IndexTable;
import de.valmevel.et66.data.IndexValue;
import de.valmevel.et66.data.ParentQuestionaireModel;
import de.valmevel.et66.data.Person;
import de.valmevel.et66.data.ResearchQuestionaireModel;
import de.valmevel.et66.data.TestSession;

public class NormCalculator {

        /**
     * Diese Methode liest die Testsession aus der Datenbank aus und normiert die Rohwerte
     * @return die Normdaten
     */
    public static TestSession normalize(long sessionid) {

        TestSession session = DatabaseConnector.getInstance().getTestSession(sessionid);

        return normalize(session);
    }

    /**
     * Diese Methode berechnet die PR-Wert, EQ und Profil.
     */
    public static TestSession normalize(TestSession session) {

        // Both questionnaire models are set up on the session before any answers or sums are read.
        ResearchQuestionaireModel.initQuestionaire(session);
        ParentQuestionaireModel.initQuestionaire(session);

        Person child = DatabaseConnector.getInstance().getPerson(session.getPersonID());

        // The week count is always passed, but AgeCalculator uses it only when the correction flag
        // is true.
        if(session.isAgeCorrection())
            session.setAge(AgeCalculator.computeAge(child.getBirthDay(), session.getTestdate(), true, child.getSSW()));
        else
            session.setAge(AgeCalculator.computeAge(child.getBirthDay(), session.getTestdate(), false, child.getSSW()));

        // Runs after the age is set and before computeIndex reads the test form.
        session.checkTestform();

        NormCalculator.computeIndex(session);

        NormCalculator.analyzeCornerStones(session);

        return session;
    }

    private static void analyzeCornerStones(TestSession session) {
        
        // Items of cornerstone type 1 or 2 whose researcher answer is 0 go into the first or
        // second list; other types and answers are skipped.
        for(int i = 0; i < session.getResearcherData().size(); i++) {
            if(session.getQuestionaire(i).getCornerstoneType() == 1 && session.getResearcherData().get(i) == 0)
                session.addFirstStoneList(session.getQuestionaire(i));
            else if(session.getQuestionaire(i).getCornerstoneType() == 2 && session.getResearcherData().get(i) == 0)
                session.addSecondStoneList(session.getQuestionaire(i));
        }
    }

        /**
     * Diese Methode erzeugt ausgehend von den Fragebogendaten zu einer
     * Testsession die Indexdaten.
     */
    private static void computeIndex(TestSession session) {

        // Order fixes the scale index: 0 body motor, 1 hand motor, 2 cognitive, 3 language, 4
        // social-emotional, 5 redraw subtest.
        final String[] scale = { "KM", "HM", "KOG", "SPR", "SOZ-EMO", "UTN" };

        int form = session.getTestform();

        final int[] sum = new int[scale.length];

        if(session.isDisplayRedraw() && session.isShortQuestionaire()) {
            // Clearing the flag lets the redraw loop below add the painting scores.
            session.setDisableRedraw(false); // Falls der Nachzeichen-Test angegeben wurde, aber nur die Kurzfassung vorliegt, muss er berücksichtigt werden!
        }

        if(!session.isShortQuestionaire()) {
            // Full questionnaire: a scale's sum is the count of its items answered 1, and items
            // with category -1 count toward no scale; three category-2 items answered 1 give
            // sum[2] = 3.
            for(int i = 0; i < session.getQuestionaire().length; i++)
                if(session.getQuestionaire(i).getCategory() > -1 && session.getResearcherData().get(i) == 1)
                    sum[session.getQuestionaire(i).getCategory()]++;
        } else {
            // With the short questionnaire the first four scale sums are taken as already stored.
            sum[0] = session.getScaleSum(0);
            sum[1] = session.getScaleSum(1);
            sum[2] = session.getScaleSum(2);
            sum[3] = session.getScaleSum(3);
        }

        // Social-emotional always comes from the parent questionnaire sum.
        sum[4] = session.getParentsum();

        if(session.isDisplayRedraw() && !session.isDisableRedraw()) {
            for(int i = 0; i < session.getSubtestPainting().length; i++) {
                // Painting scores of -1 are skipped as missing.
                if(session.getSubtestPainting()[i] > -1)
                    sum[5] += session.getSubtestPainting()[i];
            }
        }

        // Each sum is stored and looked up in IndexTable by test form, scale and sum.
        for(int i = 0; i < sum.length; i++) {
            session.setScaleSum(sum[i], i);
            final IndexValue iV = IndexTable.getIndexValue(form, i, sum[i]);
            iV.setName(scale[i]);
            session.setScaleIndex(iV, i);
        }

        // Finds the first scale with a result; if none has one, index stays 0.
        int index = 0;
        for(int i = 0; i < sum.length; i++) {
            if(session.getScaleIndex(i).getEq() != -1) {
                index = i;
                break;
            }
        }

        int lowest = index;
        int highest = index;

        // Strict comparisons keep the earlier scale on ties; EQs of -1, 8, 5, 10 for the first
        // four scales start at 1 and give lowest 2, highest 3.
        for(int i = index + 1; i < sum.length; i++) { // Startet bei index + 1 da wir schon bei index waren
            try {
                if(session.getScaleIndex(i).getEq() != -1) {
                    if(session.getScaleIndex(lowest).getEq() > session.getScaleIndex(i).getEq())
                        lowest = i;

                    if(session.getScaleIndex(highest).getEq() < session.getScaleIndex(i).getEq())
                        highest = i;
                }
            } catch(Exception e) {
                // ignorieren
            }
        }

        // If every EQ is -1, both extremes point to scale 0.
        session.setLowestIndex(session.getScaleIndex(lowest));
        session.setHighestIndex(session.getScaleIndex(highest));

    }

}

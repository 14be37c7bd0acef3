/*
 * Builds one tab-separated text table over the given person IDs, one row per test session, with
 * name, birth date, test date, age in years, months and days, test version, then raw, EQ and
 * percentile values per scale. Each session is normalized first so the age and index values it
 * reads are filled in.
 */
package de.valmevel.et66.computation;

import de.valmevel.et66.data.Person;
import de.valmevel.et66.data.TestLabel;
import de.valmevel.et66.data.TestSession;

public class Aggregator {

    public static String aggregate(long[] index) {

        StringBuilder sb = new StringBuilder();
        // The raw, EQ and percentile header groups each add one column per entry of
        // TestLabel.shortScaleLabel, while the row loops below write exactly six values per group.
        sb.append("Name\tGeburtsdatum\tTestdatum\tJahre\tMonate\tTage\tTestversion\t");

        for(int i = 0; i < TestLabel.shortScaleLabel.length; i++) {
            sb.append("Rohwert_").append(TestLabel.shortScaleLabel[i]).append("\t");
        }

        for(int i = 0; i < TestLabel.shortScaleLabel.length; i++) {
            sb.append("EQ-Wert_").append(TestLabel.shortScaleLabel[i]).append("\t");
        }

        for(int i = 0; i < TestLabel.shortScaleLabel.length; i++) {
            sb.append("PR_").append(TestLabel.shortScaleLabel[i]);
            // No tab after the label at i == 5, so the header line ends directly in the newline,
            // as the data rows do.
            if(i < 5)
                sb.append("\t");
        }

        sb.append("\n");

        // Each entry is a person ID; each non-null session of that person becomes one row, and a
        // person with no sessions adds no row.
        for(int i = 0; i < index.length; i++) {
            Person person = DatabaseConnector.getInstance().getPerson(index[i]);

            TestSession[] session = DatabaseConnector.getInstance().getTestSessions(index[i]);

            for(int j = 0; j < session.length; j++) {
                if(session[j] != null) {
                    // Normalizing fills in age, EQ and percentile from the stored raw data before
                    // any of them is read below.
                    NormCalculator.normalize(session[j]);

                    sb.append(person.getName()).append("\t");
                    // Test dates are stored as year, month, day and written as day.month.year, so
                    // {2020, 3, 5} becomes "5.3.2020"; the test form value indexes
                    // TestLabel.TESTFORM.
                    sb.append(person.getBirthDayString()).append("\t").append(session[j].getTestdate()[2]).append(".")
                            .append(session[j].getTestdate()[1]).append(".").append(session[j].getTestdate()[0]).append("\t").append(session[j].getAge()[0]).append("\t").append(session[j].getAge()[1])
                            .append("\t").append(session[j].getAge()[2]).append("\t").append(TestLabel.TESTFORM[session[j].getTestform()]).append("\t");

                    for(int k = 0; k < 6; k++) {
                        // A value of -1 marks a missing result: the cell stays empty, but the tab
                        // is still written so the columns stay aligned.
                        if(session[j].getScaleIndex()[k].getRaw() > -1)
                            sb.append(session[j].getScaleIndex()[k].getRaw());
                        sb.append("\t");
                    }

                    for(int k = 0; k < 6; k++) {
                        if(session[j].getScaleIndex()[k].getEq() > -1)
                            sb.append(session[j].getScaleIndex()[k].getEq());
                        sb.append("\t");
                    }

                    for(int k = 0; k < 6; k++) {
                        if(session[j].getScaleIndex()[k].getPercent() > -1.0f)
                            sb.append(session[j].getScaleIndex()[k].getPercent());

                        if(k < 5)
                            sb.append("\t");
                    }

                    sb.append("\n");
                }

            }
        }

        return sb.toString();
    }

}

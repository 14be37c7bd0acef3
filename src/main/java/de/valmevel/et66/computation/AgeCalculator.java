package de.valmevel.et66.computation;

public class AgeCalculator {

    /**
     * Diese Methode berechnet aus dem Geburtstag, dem Testtag, ob die Geburtswoche berücksichtigt werden muss und die Zahl
     * der Schwangerschaftwochen das korrigierte oder wahre Alter. </br> Das Alter wird im Array erste Stelle mit Jahre zweite mit
     * Monate und dritte Stelle mit Tagen angegeben.
     * @param birthday der Geburtstag
     * @param testday der Testtag
     * @param correction wenn true muss die Korrektur nach Geburtswoche durchgeführt werden
     * @param weeks die Zahl der Schwangerschaftswochen
     * @return das korrigierte oder wahre Alter (Jahre, Monate, Tage)
     */
    public static int[] computeAge(int[] birthday, int[] testday, boolean correction, int weeks) {

        int[] age = new int[3];

        for(int i = 0; i < 3; i++)
            age[i] = 0;

        // Work on copies so the clamping of day 31 below does not change the caller's arrays.
        birthday = birthday.clone();
        testday = testday.clone();

        // Every month counts as 30 days, so day 31 is treated as day 30. Index 0 is the year, 1
        // the month, 2 the day.
        if(birthday[2] == 31)
            birthday[2] = 30;

        if(testday[2] == 31)
            testday[2] = 30;

        age[0] = testday[0] - birthday[0];

        if(birthday[1] > testday[1]) { // Monate des Jahres
            age[1] = testday[1] + 12 - birthday[1];
            age[0]--;
        } else {
            age[1] = testday[1] - birthday[1];
        }

        if(birthday[2] > testday[2]) { // Tage des Monats
            // Borrow one 30-day month. Born on the 20th and tested on the 5th gives 5 + 30 - 20 =
            // 15 days and one month less.
            age[2] = testday[2] + 30 - birthday[2];
            age[1]--;
            if(age[1] < 0) {
                age[1] += 12;
                age[0]--;
            }
        } else {
            age[2] = testday[2] - birthday[2];
        }

        if(correction && weeks > 0) {
            // Weeks are converted with 30-day months. For example, 10 weeks = 70 days, which is 2
            // months and 10 days.
            int month = weeks * 7 / 30; // Umrechnen der Wochen in Monate und Tage
            int day = (weeks * 7) % 30;
            age[2] -= day;
            if(age[2] < 0) {
                age[2] += 30;
                age[1]--;
            }

            age[1] -= month;
            if(age[1] < 0) {
                age[0]--;
                age[1] += 12;
            }
        }

        return age;
    }
}

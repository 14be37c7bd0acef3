package de.valmevel.et66.data;

import de.valmevel.tools.CDF;

/**
 * Normtabelle: Mittelwert und Standardabweichung der Rohwerte je Testform und
 * Skala (Ressource norms.txt). Der EQ liegt auf der Skala mit m = 10 und sd = 3.
 */
public class IndexTable {

	/** [Testform][Skala] = {Mittelwert, Standardabweichung}, null = keine Norm */
	private static double[][][] norm = null;

	private static synchronized double[][][] getNorm() {
		if (norm == null) {
			norm = new double[TestLabel.TESTFORM.length][TestLabel.shortScaleLabel.length][];
			for (String[] field : QuestionaireItem.readTable("norms.txt")) {
				int form = Integer.parseInt(field[0]);
				for (int scale = 1; scale < field.length; scale++) {
					if (!field[scale].trim().equals("-")) {
						String[] value = field[scale].trim().split(" ");
						norm[form][scale - 1] = new double[] { Double.parseDouble(value[0]), Double.parseDouble(value[1]) };
					}
				}
			}
		}
		return norm;
	}

	/**
	 * Gibt die Normwerte zu einem Rohwert zurück.
	 * @param form die Testform
	 * @param scale die Skala (0 KM, 1 HM, 2 KOG, 3 SPR, 4 SOZ-EMO, 5 UTN)
	 * @param raw der Rohwert
	 * @return EQ (1 bis 19), Prozentrang und Rohwert; EQ -1, wenn die Testform keine Norm für die Skala hat
	 */
	public static IndexValue getIndexValue(int form, int scale, int raw) {
		IndexValue value = new IndexValue();
		value.setRaw(raw);
		double[] n = getNorm()[form][scale];
		if (n == null)
			return value;
		double z = (raw - n[0]) / n[1];
		value.setEq((int) Math.max(1, Math.min(19, Math.round(10 + 3 * z))));
		value.setPercent(Math.round(1000 * CDF.cdf(z)) / 10f);
		return value;
	}
}

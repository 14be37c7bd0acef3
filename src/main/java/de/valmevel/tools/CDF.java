package de.valmevel.tools;

/**
 * Verteilungsfunktion der Standardnormalverteilung und ihre Umkehrung.
 */
public class CDF {

	/**
	 * @param z der z-Wert
	 * @return die Wahrscheinlichkeit P(Z &lt;= z)
	 */
	public static double cdf(double z) {
		if (z < -8.0)
			return 0.0;
		if (z > 8.0)
			return 1.0;
		// Taylorreihe (Marsaglia)
		double sum = 0.0, term = z;
		for (int i = 3; sum + term != sum; i += 2) {
			sum = sum + term;
			term = term * z * z / i;
		}
		return 0.5 + sum * Math.exp(-z * z / 2) / Math.sqrt(2 * Math.PI);
	}

	/**
	 * Umkehrfunktion der Verteilungsfunktion (Bisektion).
	 * @param p die Wahrscheinlichkeit (0 &lt; p &lt; 1)
	 * @param upper wenn true, wird p als obere Flächenwahrscheinlichkeit gelesen
	 * @return der z-Wert
	 */
	public static double getInvCDF(double p, boolean upper) {
		if (upper)
			p = 1 - p;
		double low = -8.0, high = 8.0;
		for (int i = 0; i < 100; i++) {
			double mid = (low + high) / 2;
			if (cdf(mid) < p)
				low = mid;
			else
				high = mid;
		}
		return (low + high) / 2;
	}
}

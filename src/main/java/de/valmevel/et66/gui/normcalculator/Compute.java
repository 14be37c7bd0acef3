/*
 * Holds the current score as z, shared by every entry method. Each method turns a score on one
 * scale into z with (score − mean) / sd, except the percentile, which goes through CDF.getInvCDF.
 * neueBerechnungen then converts z to every scale and hands the values, crosshairs, slider
 * position and interpretation to the NormPanel. For example, T = 65 gives z = 1.5, and from that
 * index 14.5, IQ 122.5 and SW 115.
 */
package de.valmevel.et66.gui.normcalculator;

import de.valmevel.tools.CDF;

public class Compute {

	private double z = 0.0;

	private final NormPanel panel;

	public Compute(NormPanel panel) {
		this.panel = panel;
	}

	public void inverserTWert(double T) {
		z = (T - 50) / 10;
		neueBerechnungen();
	}

	public void inverserIndexWert(double I) {
		z = (I - 10) / 3;
		neueBerechnungen();
	}

	public void zWert(double zn) {
		z = zn;
		neueBerechnungen();
	}

	public void inverserIQWert(double IQ) {
		z = (IQ - 100) / 15;
		neueBerechnungen();
	}

	public void inverserSWWert(double SW) {
		z = (SW - 100) / 10;
		neueBerechnungen();
	}

	public void inverserPRWert(double PR) {
		z = CDF.getInvCDF(PR / 100, false);
		neueBerechnungen();
	}

	public void neueBerechnungen() {
		// Berechnung der Skalenwerte
		double index = z * 3 + 10;
		double t = z * 10 + 50;
		double iq = z * 15 + 100;
		double sw = z * 10 + 100;
		double pr = 100 * CDF.cdf(z);

		// Ausgabe der Ergebnisse
		panel.setIndexWert(index);
		panel.setCrosshairValueIndex(index, pr);

		panel.setZWert(z);
		panel.setCrosshairValueZ(z, pr);

		panel.setTWert(t);
		panel.setCrosshairValueT(t, pr);

		panel.setIQWert(iq);
		panel.setCrosshairValueIQ(iq, pr);

		panel.setSWWert(sw);
		panel.setCrosshairValueSW(sw, pr);

		panel.setPRWert(pr);

		panel.setSlider(z);

		panel.setInterpretation(z);
	}
}

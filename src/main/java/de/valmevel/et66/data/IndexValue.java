/*
 * Mutable holder for one scale's norm result, filled by IndexTable.getIndexValue. There, raw is
 * always set, while eq and percent stay at -1 when the test form has no norm for the scale.
 */
package de.valmevel.et66.data;

/**
 * Normwerte einer Skala; -1 bedeutet "kein Ergebnis".
 */
public class IndexValue {

	private int eq = -1;
	private int raw = -1;
	private float percent = -1;
	private String name = "";

	public int getEq() {
		return eq;
	}

	public void setEq(int eq) {
		this.eq = eq;
	}

	public int getRaw() {
		return raw;
	}

	public void setRaw(int raw) {
		this.raw = raw;
	}

	public float getPercent() {
		return percent;
	}

	public void setPercent(float percent) {
		this.percent = percent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

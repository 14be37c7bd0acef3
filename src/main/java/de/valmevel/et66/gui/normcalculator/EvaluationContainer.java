/*
 * Mutable pair of an interpretation text and its z threshold; its z must not change while it sits
 * in Evaluation's sorted set, because the set is ordered by it.
 */
package de.valmevel.et66.gui.normcalculator;

public class EvaluationContainer {
	
	private String evaluation = "";
	private double zValue = 0.0;
	
	public EvaluationContainer(String eval, double z) {
		evaluation = eval;
		zValue = z;
	}

	public String getEvaluation() {
		return evaluation;
	}
	
	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}
	
	public double getZValue() {
		return zValue;
	}

	public void setZValue(double value) {
		zValue = value;
	}
}

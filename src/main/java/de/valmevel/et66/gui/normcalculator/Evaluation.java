/*
 * Stores interpretation texts keyed by z thresholds, sorted highest first. getEvaluation returns
 * the text of the first threshold at or below the given z, or "" if none applies.
 */
package de.valmevel.et66.gui.normcalculator;

import java.util.Iterator;
import java.util.TreeSet;

public class Evaluation {
	
	TreeSet<EvaluationContainer> evaluation = new TreeSet<EvaluationContainer>(new EvaluationComparator());
	
	public void add(double zValue, String eval) {
		evaluation.add(new EvaluationContainer(eval, zValue));
	}
	
	public String getEvaluation(double zValue) {
		if (evaluation.size() == 0)
			return "";
		
		String eval = "";
		
		Iterator<EvaluationContainer> it = evaluation.iterator();
		// An entry whose text is empty leaves eval empty, so the search goes on to lower
		// thresholds.
		while (eval.length() == 0 && it.hasNext()) {
			EvaluationContainer ec = it.next();
			if (zValue >= ec.getZValue())
				eval = ec.getEvaluation();
		}	
		
		return eval;
	}
}

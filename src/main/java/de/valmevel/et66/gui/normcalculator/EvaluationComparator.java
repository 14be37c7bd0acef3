/*
 * Orders containers by descending z; it never returns 0, so equal thresholds both stay in the
 * TreeSet.
 */
package de.valmevel.et66.gui.normcalculator;

import java.util.Comparator;

public class EvaluationComparator implements Comparator {

	@Override
	public int compare(Object ec0, Object ec1) {
		if (((EvaluationContainer)ec0).getZValue() > ((EvaluationContainer)ec1).getZValue())
			return -1;
		else
			return 1;
	}

}

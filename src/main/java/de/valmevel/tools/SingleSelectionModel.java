package de.valmevel.tools;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

/**
 * Auswahlmodell für genau einen Eintrag, das jede geänderte Auswahl an
 * {@link #updateSingleSelection(int, int)} meldet.
 */
public abstract class SingleSelectionModel extends DefaultListSelectionModel {

	private static final long serialVersionUID = -6204893263740937525L;

	public SingleSelectionModel() {
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	@Override
	public void setSelectionInterval(int index0, int index1) {
		int oldIndex = getMinSelectionIndex();
		super.setSelectionInterval(index0, index1);
		int newIndex = getMinSelectionIndex();
		if (oldIndex != newIndex)
			updateSingleSelection(oldIndex, newIndex);
	}

	/**
	 * @param oldIndex der bisher gewählte Eintrag (-1 keiner)
	 * @param newIndex der neu gewählte Eintrag
	 */
	public abstract void updateSingleSelection(int oldIndex, int newIndex);
}

package de.valmevel.tools;

import javax.swing.JPanel;

/**
 * Rückmeldungen des Personen-Editors an die Verwaltung, die ihn anzeigt.
 */
public interface AdminCallback {

	/** kehrt ohne Speichern zur vorherigen Ansicht zurück */
	public void back();

	/** @return das Panel, in dem der Editor angezeigt wird */
	public JPanel getEditorPanel();

	/** zeigt die Verwaltung der (gespeicherten) Person an */
	public void administration(long personid);
}

package de.valmevel.tools;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Dateiauswahl zum Speichern und Öffnen.
 */
public class FileDialog {

	/**
	 * @param parent übergeordnete Komponente
	 * @param file vorgeschlagene Datei oder Ordner
	 * @param filter Dateifilter
	 * @return der gewählte Pfad oder "" bei Abbruch
	 */
	public static String showFileSaveDialog(Component parent, String file, FileNameExtensionFilter filter) {
		JFileChooser chooser = createChooser(file, filter);
		if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION)
			return "";
		return chooser.getSelectedFile().getAbsolutePath();
	}

	/**
	 * @param parent übergeordnete Komponente
	 * @param file vorgeschlagene Datei oder Ordner
	 * @param filter Dateifilter
	 * @return der gewählte Pfad oder "" bei Abbruch
	 */
	public static String showFileOpenDialog(Component parent, String file, FileNameExtensionFilter filter) {
		JFileChooser chooser = createChooser(file, filter);
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
			return "";
		return chooser.getSelectedFile().getAbsolutePath();
	}

	private static JFileChooser createChooser(String file, FileNameExtensionFilter filter) {
		File f = new File(file);
		JFileChooser chooser = new JFileChooser(f.isDirectory() ? f : f.getParentFile());
		if (!f.isDirectory())
			chooser.setSelectedFile(f);
		if (filter != null)
			chooser.setFileFilter(filter);
		return chooser;
	}
}

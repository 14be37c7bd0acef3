package de.valmevel.tools;

import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Hilfsfunktionen für Bilder.
 */
public class ImageTools {

	/**
	 * @param image ein Bild
	 * @return die Graustufen-Fassung des Bildes
	 */
	public static BufferedImage convertToGray(Image image) {
		BufferedImage gray = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_BYTE_GRAY);
		gray.getGraphics().drawImage(image, 0, 0, null);
		return gray;
	}
}

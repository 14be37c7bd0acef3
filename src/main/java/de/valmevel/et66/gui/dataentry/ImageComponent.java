/*
 * Shows one image in a Swing panel, scaled to the panel height and centred across the width with a
 * grey frame, or only a grey frame when no image is set. setImage flushes the image it replaces
 * and then repaints, so each image handed in belongs to the component from then on.
 */
package de.valmevel.et66.gui.dataentry;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Klasse zur Anzeige eines Bildes
 *
 */
public class ImageComponent extends JPanel {

	private static final long serialVersionUID = -2077784274430624977L;
	/**
	 * Stays null until an image is given; paintComponent then draws the empty frame.
	 */
	private Image image = null;

	/**
	 * Panel für gegebenes Bild
	 * @param image Bild
	 */
	public ImageComponent(Image image) {

		this.image = image;
	}

	public ImageComponent() {
		super();
	}
	
	/**
	 * @return angezeigtes Bild
	 */
	public Image getImage() {
		return image;
	}

	/**
	 * Setzt Bild
	 * @param image
	 */
	public void setImage(Image image) {

		// Flushing frees the cached data of the image being replaced, so callers should not keep
		// drawing the old image.
		if (this.image != null) this.image.flush();
		this.image = image;
		repaint();
	}
	
	@Override
	public void paintComponent(Graphics g) {

		super.paintComponent(g);
		// Painting on a copy keeps the rendering hints out of other painting that shares g; the
		// copy is disposed after the border is drawn.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
						
		if (image != null) {
					
			int cheight = getHeight();			
			
			// Keeps the aspect ratio against the full panel height: a 300x600 image in a 400 pixel
			// high panel gets 300 * 400 / 600 = 200.
			float iwidth = image.getWidth(null) * ((float)cheight / (float)image.getHeight(null));
			// Centres within the width minus 20; at width 520 and image width 200, x0 = 250 - 100
			// = 150.
			int x0 = (getWidth() - 20)/2 - (int)(iwidth/2.0f);
			int y0 = 10;
			int y1 = cheight-20;
			g2.drawImage(image, x0, y0, (int)iwidth, y1-y0, null);

			g2.setColor(Color.gray);
			g2.drawLine(x0, y0, x0, y1);
			g2.drawLine(x0, y0, (int)iwidth+x0, y0);
			g2.drawLine(x0, y1, (int)iwidth+x0, y1);
			g2.drawLine((int)iwidth+x0, y0, (int)iwidth+x0, y1);
		
		} else {	
		
			g2.setColor(UIManager.getColor("Panel.background"));
			g2.fillRect(10, 0, getWidth()-20, 0);
		
			g2.setColor(Color.gray);			
			g2.drawLine(10, 0, getWidth()-20, 0);
			g2.drawLine(10, 0, 10, getHeight()-20);
			g2.drawLine(getWidth()-20, 0, getWidth()-20, getHeight()-20);
			g2.drawLine(10, getHeight()-20, getWidth()-20, getHeight()-20);
		
		}
				
		super.paintBorder(g2);
		g2.dispose();
	}
}

/*
 * A Swing panel that paints an image centred horizontally, 10 px from the top, inside a gray
 * frame. On request it overlays a translucent gray strip with a black triangle at the left or
 * right edge. The strip width is one twentieth of the image width. paintComponent records the
 * strip bounds in left and right, which getLeft and getRight return. The setters change the flags
 * and repaint; highlight raises the strip opacity from 0.1 to 0.3.
 */
package de.valmevel.et66.gui.report;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

import javax.swing.JPanel;

public class ImageComponent extends JPanel {
	private static final long serialVersionUID = -2077784274430624977L;
	private Image image = null;
	private boolean rightRect = false;
	private boolean leftRect = false;
	/**
	 * left holds the image's left edge and the end of the left strip; right holds the start of the
	 * right strip and the image's right edge. Both stay zero until the first paint with an image.
	 */
	private final int[] left = new int[2];
	private final int[] right = new int[2];
	private boolean highlight = false;
	
	public ImageComponent( Image image ) {
		this.image = image;
	}
	
	public ImageComponent() {
		
	}
	
	/**
	 * The previous image is flushed before being replaced. A null argument throws at getWidth. The
	 * preferred height adds 20 for the 10 px gap above and below.
	 */
	public void setImage( Image image ) {
		if ( this.image != null )
			this.image.flush();
		this.image = image;
		setPreferredSize( new Dimension( image.getWidth(null), image.getHeight(null)+20 ));
		repaint();
	}
	
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		// Hints and composite changes go to a copy, so the caller's Graphics is left unchanged;
		// the copy is disposed at the end.
		final Graphics2D g2 = (Graphics2D)g.create();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	
		if ( image != null ) {
			// For example, a 400 px image in a 600 px panel gives margin 20 and x 100, so left =
			// {100, 120} and right = {480, 500}.
			int margin = image.getWidth(null)/20;
			int width = (getWidth()-image.getWidth(null))/2;
			left[0] = width;
			left[1] = width+margin;
			right[1] = left[0]+image.getWidth(null);
			right[0] = right[1]-margin;
			g2.drawImage(image, width, 10, image.getWidth(null), image.getHeight(null), null);
			
			g2.setColor(Color.gray);
			g2.drawLine(width, 10, width+image.getWidth(null), 10);
			g2.drawLine(width, image.getHeight(null)+10, width+image.getWidth(null), image.getHeight(null)+10);
			g2.drawLine(width, 10, width, image.getHeight(null)+10);
			g2.drawLine(image.getWidth(null)+width, 10, image.getWidth(null)+width, image.getHeight(null)+10);
			
			// If both flags are set, only the left strip is drawn.
			if (rightRect || leftRect) {
				if (highlight) g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
				else g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f));				
				g2.setColor(Color.gray);
				
				if (leftRect) g2.fillRect(width, 10, margin, image.getHeight(null));
				else if (rightRect) g2.fillRect(width+image.getWidth(null)-margin, 10, margin, image.getHeight(null));
				
				g2.setColor(Color.black);
				g2.fill( getShape() );
			}
		}
		
		super.paintBorder(g2);
		g2.dispose();
	}

	/**
	 * Repaints only when the flag actually changes.
	 */
	public void setRight(boolean right) {
		if (right != rightRect) {
			rightRect = right;
			repaint();
		}
	}
	
	public void setLeft(boolean left) {
		if (left != leftRect) {
			leftRect = left;
			repaint();
		}
	}
	
	/**
	 * Index 0 or 1, with values from the most recent paint.
	 */
	public int getLeft(int i){
		return left[i];
	}
	
	public int getRight(int i){
		return right[i];
	}
	
	public void setHighlight(boolean h) {
		highlight = h;
		repaint();
	}
	
	/**
	 * The triangle side is margin minus 10, placed 5 px in from the strip start and from the
	 * vertical middle of the image down. The left one points left and the right one points right.
	 * The width comes from left even for the right triangle; both strips share the same margin.
	 */
	private Shape getShape() {
		GeneralPath path = new GeneralPath();
		final int center = image.getHeight(null)/2+10;
		final int width = left[1]-left[0]-10;
		
		if ( leftRect ) {
			path.moveTo(left[0]+5, (width/2)+center);
			path.lineTo(left[0]+width+5, center);
			path.lineTo(left[0]+width+5, width+center);
			path.lineTo(left[0]+5, (width/2)+center);
		} else {
			path.moveTo(right[0]+5, center);
			path.lineTo(right[0]+width+5, (width/2)+center);
			path.lineTo(right[0]+5, width+center);
			path.lineTo(right[0]+5, center);
		}
		
		path.closePath();
		
		return path;
	}
}

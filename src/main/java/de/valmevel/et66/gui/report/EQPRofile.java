/*
 * Draws a fixed-layout profile chart into an in-memory image once, in the constructor, and then
 * exposes, saves or releases that image. All drawing uses one grid of points spaced 70 px across
 * and 50 px down, with three columns for each entry of scale plus margin columns on both sides.
 * The constructor fills coloured bands, draws the chart and table frames, and labels the columns
 * and rows. It then plots every eqValue between 1 and 19 as a dot and joins neighbouring valid
 * dots with lines. The flush method sets the image to null, so it must be the last call made on an
 * instance.
 */
package de.valmevel.et66.gui.report;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class EQPRofile {
	/**
	 * Set once by the constructor; every other method dereferences it, so it must not be used
	 * after flush.
	 */
	private BufferedImage image = null;
	
	/**
	 * rawValue needs at least scale.length entries. The separator loop always reaches grid column
	 * 15, so scale needs at least four entries. eqValue is walked by its own length and indexes
	 * columns from its position, so keep it the same length as scale.
	 */
	public EQPRofile(String[] scale, int[] rawValue, int[] eqValue){
		final BasicStroke veryThick = new BasicStroke(7, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4);
		final BasicStroke thick = new BasicStroke(4, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4);
		final BasicStroke thin = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4);
		
		final int stepX = 70;
		final int stepY = 50;
		
		// For six entries the image is (6+2)*202 = 1616 px wide, and the last grid column, 23,
		// sits at x = 1610. The height is 25*50+3 = 1253 px, with the last row, 25, at y = 1250.
		final int width = (scale.length+2)*202;
		final int height = stepY*25 + 3;
		// coordinates[i][j] is the pixel point (i*70, j*50). The chart spans columns 3 to 3n+3,
		// and entry k owns the three cells between columns 3k+3 and 3k+6.
		final Point[][] coordinates = new Point[(scale.length+2)*3][26];
		
		for (int i = 0; i < coordinates.length; i++){
			for (int j = 0; j < coordinates[i].length; j++){
				coordinates[i][j] = new Point(i*stepX, j*stepY);
			}
		}
		
		// TYPE_3BYTE_BGR has no alpha channel, so the white fill below is what forms the
		// background.
		image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
		final Graphics2D g2 = image.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		
		g2.setColor( Color.white );
		g2.fillRect(0, 0, image.getWidth(), image.getHeight());
		
		// coloured background bands
		g2.setColor( new Color( 180, 240, 180) );
		// Bands cover rows 1 to 13, 14 to 16 and 17 to 20. The last is stepY*3+stepY = 4 rows
		// high. All three span exactly the scale columns, 70*3*n px.
		g2.fillRect( coordinates[3][1].x, coordinates[3][1].y, stepX*3*scale.length, stepY*13 );
		g2.setColor( new Color( 255, 250, 165) );
		g2.fillRect( coordinates[3][14].x, coordinates[3][14].y, stepX*3*scale.length, stepY*3);
		g2.setColor( new Color( 255, 170, 172) );
		g2.fillRect( coordinates[3][17].x, coordinates[3][17].y, stepX*3*scale.length, stepY*3+stepY);
		
		g2.setColor( Color.black );
		
		g2.setStroke(thick);
		g2.drawLine( coordinates[3][0].x, coordinates[3][0].y+2, coordinates[scale.length*3+3][0].x, coordinates[3][0].y+2 );
		g2.drawLine( coordinates[3][0].x, coordinates[3][0].y, coordinates[3][0].x, coordinates[3][21].y );
		g2.drawLine( coordinates[(scale.length*3)+3][0].x, coordinates[(scale.length*3)+3][0].y, coordinates[(scale.length*3)+3][0].x, coordinates[(scale.length*3)+3][21].y );
		g2.drawLine( coordinates[3][21].x, coordinates[3][21].y, coordinates[scale.length*3+3][21].x, coordinates[3][21].y );
		
		// For six entries this draws an extra very thick vertical at column 18 (3n), the left edge
		// of the last entry's section.
		if ( scale.length == 6 ) {
			g2.setStroke(veryThick);
			g2.drawLine( coordinates[scale.length*3][0].x, coordinates[scale.length*3][0].y, coordinates[scale.length*3][0].x, coordinates[(scale.length*3)][21].y-2 );
		}
		
		g2.setStroke(thin);
		
		// Separators fall at columns 3, 6, 9, 12 and 15 whatever scale.length is.
		for (int i = 1; i < 6; i++) {
			g2.drawLine( coordinates[i*3][0].x, coordinates[i*3][0].y, coordinates[i*3][0].x, coordinates[i*3][21].y );
		}

		// This outer frame starts one column left (column 2) and at row 1, and reaches column
		// 3n+5, so it encloses the side label areas too.
		g2.drawLine( coordinates[2][1].x, coordinates[2][1].y, coordinates[(scale.length*3+5)][1].x, coordinates[2][1].y );
		g2.drawLine( coordinates[2][0].x, coordinates[2][1].y, coordinates[2][0].x, coordinates[2][21].y );
		g2.drawLine( coordinates[(scale.length*3+5)][1].x, coordinates[(scale.length*3+5)][1].y, coordinates[(scale.length*3+5)][1].x, coordinates[(scale.length*3+5)][21].y );
		g2.drawLine( coordinates[2][21].x, coordinates[2][21].y, coordinates[(scale.length*3+5)][21].x, coordinates[2][21].y+2 );
		
		g2.setColor( new Color(220,220,220) );
		// Shades only the first cell of each entry (columns 4, 7, 10, …, where i%3==1). The
		// shading runs from 8 px below row 21 down to row 23: 2*50-8 = 92 px.
		for (int i = 4; i <= scale.length*3+3; i++) {
			if ( i%3==1 )
				g2.fillRect(coordinates[i][21].x, coordinates[i][21].y+8, stepX, (2*stepY)-8 );
		}
		
		g2.setColor( Color.black );
		
		g2.setStroke(thick);
		g2.drawLine( coordinates[3][21].x, coordinates[3][21].y+8, coordinates[3+scale.length*3][21].x, coordinates[3][21].y+8 );
		g2.drawLine( coordinates[3][21].x, coordinates[3][21].y+8, coordinates[3][21].x, coordinates[3][24].y );
		g2.drawLine( coordinates[(scale.length*3)+3][21].x, coordinates[(scale.length*3)+3][21].y+8, coordinates[(scale.length*3)+3][21].x, coordinates[(scale.length*3)+3][24].y );
		
		g2.drawLine( coordinates[3][23].x, coordinates[3][23].y, coordinates[(scale.length*3)+3][23].x, coordinates[3][23].y );
		g2.drawLine( coordinates[3][24].x, coordinates[3][24].y, coordinates[(scale.length*3)+3][24].x, coordinates[3][24].y );
		// Thick dividers between entries in the lower table, at every third column from 3 to 3n.
		for (int i = 1; i <= scale.length; i++) {
			g2.drawLine( coordinates[i*3][21].x, coordinates[i*3][21].y+8, coordinates[i*3][0].x, coordinates[i*3][24].y );
		}
		
		g2.setStroke(thin);
		// Thin lines at every column inside the table split each entry into cells. They stop at
		// row 23 so the row 23–24 strip stays undivided.
		for (int i = 4; i <= scale.length*3+3; i++) {
			g2.drawLine( coordinates[i][21].x, coordinates[i][21].y+8, coordinates[i][0].x, coordinates[i][23].y );
		}

		
		// The vertical axis of entry i runs at x = (3i+4)*70+35, the middle of its centre cell,
		// from row 2 to row 20. For i = 0 that is x = 315.
		for (int i = 0; i < scale.length; i++) {
			g2.setStroke(thick);
			g2.drawLine(coordinates[i*3+4][2].x+35, coordinates[i*3+4][2].y, coordinates[i*3+4][2].x+35, coordinates[i*3+4][20].y);
			
			// Each of the 19 ticks sits on row j+2. Every third tick is long, running from the
			// middle of column 3i+3 to the middle of column 3i+5 (245 to 385 for i = 0). The
			// others span only the centre cell. j == 9 (row 11), the middle tick, is drawn very
			// thick.
			for (int j = 0; j < 19; j++) {
				if( j==9 ) g2.setStroke(veryThick);
				else g2.setStroke(thick);
				
				if (j%3==0) g2.drawLine(coordinates[i*3+3][j+2].x+35, coordinates[i*3+4][j+2].y, coordinates[i*3+5][j+2].x+35, coordinates[i*3+4][j+2].y);
				else g2.drawLine(coordinates[i*3+4][j+2].x, coordinates[i*3+4][j+2].y, coordinates[i*3+5][j+2].x, coordinates[i*3+4][j+2].y);
			}
		}
		
		g2.setFont( new Font( "Dialog", Font.BOLD,  25 ) );
		FontMetrics fm = g2.getFontMetrics();
		// Half of the font height plus 50 puts a baseline near the middle of a 50 px row. Row
		// labels below subtract 32 so they sit on the grid line instead.
		int sheight = (fm.getHeight()+50)/2;
		
		for (int i = 0; i < scale.length; i++) {
			int fwidth = fm.stringWidth(scale[i])/2;
			g2.drawString(scale[i], coordinates[i*3+4][0].x+35-fwidth, coordinates[i*3+4][0].y+sheight);
			g2.drawString(scale[i], coordinates[i*3+4][23].x+35-fwidth, coordinates[i*3+4][23].y+sheight);
		}

		g2.drawString("EQ", coordinates[3][0].x-fm.stringWidth("EQ")/2-35, coordinates[3][0].y+sheight);
		g2.drawString("PR", coordinates[scale.length*3+3][0].x+10, coordinates[scale.length*3+3][0].y+sheight);
		g2.drawString("EQ", coordinates[3][21].x-fm.stringWidth("EQ")/2-35, coordinates[3][21].y+sheight);
		g2.drawString("PR", coordinates[scale.length*3+3][21].x+10, coordinates[scale.length*3+3][21].y+sheight);
		
		// Value i is written beside row 21-i, so 1 labels row 20 and 19 labels row 2. The plot
		// below uses the same mapping.
		for (int i = 1; i < 20; i++) 
			g2.drawString( ""+i, coordinates[3][21-i].x-fm.stringWidth(""+i)-10, coordinates[3][21-i].y+sheight-32 );
		
		// The 19 labels land on rows 2 to 20, one per tick, on the right of the last scale column.
		String[] vals = new String[] { "99,9%", "99,6%", "99,0%", "97,7%", "95,2%", "90,9%", "84,1%", "74,8%", "63,1%", "50,0%",
											 "36,9%", "25,3%", "15,9%", "9,1%", "4,8%", "2,3%", "1,0%", "0,4%", "0,1%" };
		for (int i = 0; i < vals.length; i++) 
			g2.drawString( vals[i], coordinates[scale.length*3+3][i+2].x+10, coordinates[scale.length*3+3][i+2].y+sheight-32 );
		
		g2.setColor( new Color(0,20,180) );
		for (int i = 0; i < scale.length; i++) {
			// Raw values are centred in the first cell of the entry (column 3i+4 minus 35) and EQ
			// values in the third cell. Both use row 22's line as the baseline. A negative raw
			// value is hidden; an EQ value is shown only in the plottable range 1 to 19.
			if ( rawValue[i] >= 0 ) g2.drawString(rawValue[i]+"", coordinates[i*3+4][22].x-fm.stringWidth(rawValue[i]+"")/2-35, coordinates[i*3+4][22].y);
			if ( eqValue[i] > 0 && eqValue[i] < 20 ) g2.drawString(eqValue[i]+"", coordinates[i*3+6][22].x-fm.stringWidth(eqValue[i]+"")/2-35, coordinates[i*3+6][22].y);
		}
		
		g2.setColor(Color.black);
		
		g2.setFont( new Font( "Dialog", Font.PLAIN,  25 ) );
		fm = g2.getFontMetrics();
		// Seven labels on rows 2, 5, …, 20 match the long ticks. They are right-aligned 10 px left
		// of column 2.
		String[] sd = new String[] { "+3 SD", "+2 SD", "+1 SD", "MW", "-1 SD", "-2 SD", "-3 SD" };
		for (int i = 0; i < sd.length; i++) g2.drawString(sd[i], coordinates[2][i*3+2].x-fm.stringWidth(sd[i])-10, coordinates[2][i*3+2].y+sheight-32);
		
		g2.setFont( new Font( "Dialog", Font.BOLD,  15 ) );
		fm = g2.getFontMetrics();
		
		for (int i = 0; i < scale.length; i++) {
			// Small captions sit 5 px above row 23, over the raw-value cell and the EQ cell of
			// each entry.
			g2.drawString( "RW", coordinates[i*3+4][23].x-fm.stringWidth("RW")/2-30, coordinates[i*3+4][23].y-5);
			g2.drawString( "EQ", coordinates[i*3+6][23].x-fm.stringWidth("EQ")/2-30, coordinates[i*3+6][23].y-5);
			
			final int x = coordinates[i*3+4][22].x+10;
			final int y = coordinates[i*3+4][22].y-20;

			// A seven-point right-pointing arrow: a shaft from x+22 to x+30 and a head reaching
			// x+38. It sits in the middle cell, between the two numbers in row 22.
			final int[] xPoly = new int[] {x+22, x+30, x+30, x+38, x+30, x+30, x+22};
			final int[] yPoly = new int[] {y+19, y+19, y+15, y+22, y+30, y+26, y+26};
			g2.fillPolygon(xPoly, yPoly, xPoly.length);
		}
		
		g2.setStroke(thick);
		for (int i = 0; i < eqValue.length; i++) {
			// The colour is reset each pass because the inner dot below switches to a lighter
			// blue.
			g2.setColor(new Color(0,20,180));
			// A segment is drawn only when both neighbours are in 1 to 19, so an out-of-range
			// value breaks the line. The x is (3i+5)*70-35, the same as the axis x. eqValue 5
			// lands on row 16, y = 800.
			if ( i < eqValue.length-1 && eqValue[i] > 0 && eqValue[i] < 20 && eqValue[i+1] > 0 && eqValue[i+1] < 20 ) {
				g2.drawLine(coordinates[i*3+5][21-eqValue[i]].x-35, coordinates[i*3+5][21-eqValue[i]].y, coordinates[(i+1)*3+5][21-eqValue[i+1]].x-35, coordinates[(i+1)*3+5][21-eqValue[i+1]].y);
			}
			if (eqValue[i] > 0 && eqValue[i] < 20) {
				// Both ovals are centred at (x-34, y+2), giving an 18 px dark ring around a 12 px
				// light dot.
				g2.fillOval(coordinates[i*3+5][21-eqValue[i]].x-43, coordinates[i*3+5][21-eqValue[i]].y-7, 18, 18);
				g2.setColor(new Color(130,150,255));
				g2.fillOval(coordinates[i*3+5][21-eqValue[i]].x-40, coordinates[i*3+5][21-eqValue[i]].y-4, 12, 12);
			}
		}
		
		// Only the graphics context is released; the image stays usable.
		g2.dispose();
	}
	
	public void writeImageToPNG( File file ) throws IOException {
		ImageIO.write( image, "png", file );
	}
	
	public int getWidth(){
		return image.getWidth();
	}
	
	public int getHeight(){
		return image.getHeight();
	}
	
	public Image getImage(){
		return image;
	}
	
	/**
	 * After this, getImage returns null, and getWidth, getHeight and writeImageToPNG throw
	 * NullPointerException.
	 */
	public void flush() {
		image.flush();
		image = null;
	}
	
	/**
	 * Renders six sample entries, all with EQ values in 1 to 19 so every dot and link is drawn,
	 * and writes test.png to the working directory.
	 */
	public static void main( String[] args ) {
		String[] tests = new String[] { "KM", "HM", "KOG", "SPR", "SOZ-EMO", "UTN" };
		int[] rawValues = new int[] { 10, 11, 12, 13, 14, 15 };
		int[] eqValues = new int[] { 5, 1, 9, 19, 11, 13 };
		
		EQPRofile vp = new EQPRofile( tests, rawValues, eqValues );
		try {
			vp.writeImageToPNG(new File("test.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

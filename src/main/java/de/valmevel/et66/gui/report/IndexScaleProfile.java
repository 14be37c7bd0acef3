/*
 * Renders a profile chart of index scores into an in-memory RGB image, which can be saved as PNG.
 * The constructor does all the drawing at once. It first lays out a grid of anchor points: one
 * column per scale plus one, and 29 rows 50 px apart. It then draws the table frame, the scale
 * names in row 2 and the values in row 3. Below that comes one vertical score axis per scale,
 * running from 160 at row 4 down to 40 at row 28, followed by connecting lines and dots for the
 * values. The getters and writeImageToPNG only read the finished image.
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

public class IndexScaleProfile {

	/**
	 * Anchor grid indexed [column][row]. x is column*150 and y is row*50-40, so x is the same for
	 * every row of a column.
	 */
	private final Point[][] coordinates;
	private static final int FACTOR = 100;

	//Graphics
	private static final BasicStroke MINIMUM_STROKE = new BasicStroke (2.0f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND,10.0f);
	private static final BasicStroke MEDIUM_STROKE = new BasicStroke (4.0f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND,10.0f);
	//Image
	private final BufferedImage image;

	public IndexScaleProfile(String[] scale, int[] values)  {

		this.coordinates = new Point[scale.length+1][29];
		for(int i=0;i<(scale.length+1);i++)	{
			for(int j=0;j<29;j++) {
				this.coordinates[i][j] = new Point((int)(i*FACTOR*1.5f),j*50-40);
			}
		}

		int scaleCount = scale.length;
		// The width grows with the number of scales (five scales give 171*5+19 = 874 px), while
		// the height stays fixed.
		this.image = new BufferedImage((int)(FACTOR*scaleCount*1.71)+19, 1397, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = this.image.createGraphics();
		g2.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON));
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		g2.setColor(Color.white);
		g2.fillRect(0, 0, this.image.getWidth(), this.image.getHeight());

		g2.setColor(new Color(0.85f, 0.95f, 0.95f, 0.8f));
		// Pale band behind the 100 tick. Row 15 gives y 710+12-3 = 719 and the band is 12 px high;
		// the tick for 100 sits at 725, inside it.
		g2.fillRect(coordinates[1][15].x-50, coordinates[1][15].y+12-3, (int) (FACTOR*scaleCount*1.5),12);

		g2.setColor(Color.black);
		
		g2.setStroke(MEDIUM_STROKE);
		// Short separators between the name row and the value row, drawn only between neighbouring
		// scales and not at the outer edges, which the lines below cover.
		for(int i=1;i<scale.length;i++){
			g2.drawLine(coordinates[i][1].x+100, coordinates[i][1].y-1,coordinates[i][3].x+100,coordinates[i][3].y-3);
		}
		//vertical Linie ganz rechts alles (final)
		g2.drawLine(coordinates[scale.length][0].x+100, coordinates[scale.length][1].y,coordinates[scale.length][28].x+100,coordinates[scale.length][28].y-10);
		//vertical Linie ganz links alles untere Grenze
		g2.drawLine(coordinates[0][0].x+100, coordinates[0][1].y,coordinates[0][28].x+100,coordinates[0][28].y-10);
		//horizontale Linie ganz oben berührend
		g2.drawLine(coordinates[0][1].x+100, coordinates[0][1].y-2,coordinates[scale.length][1].x+100,coordinates[scale.length][1].y-2);
		//horizontale Linie unten unter der letzten Skala
		g2.drawLine(coordinates[0][28].x+100, coordinates[0][28].y-8,coordinates[scale.length][28].x+100,coordinates[scale.length][28].y-8);
		//horizontale Linie unter den Skalennamen
		g2.drawLine(coordinates[0][2].x+100, coordinates[0][2].y,coordinates[scale.length][2].x+100,coordinates[scale.length][2].y);
		//horizontale Linie unter den Werten
		g2.drawLine(coordinates[0][3].x+100, coordinates[0][3].y-3,coordinates[scale.length][3].x+100,coordinates[scale.length][3].y-3);

		//vertikale Linien
		g2.setStroke(MINIMUM_STROKE);
		for(int i=0;i<scale.length;i++){
			g2.drawLine(coordinates[i][4].x+170, coordinates[i][4].y-50+15,coordinates[i][28].x+170,coordinates[i][28].y-50+15);
		}

		
		g2.setFont(new Font("Dialog", Font.BOLD, 28));
		FontMetrics fm = g2.getFontMetrics();
		// Vertical offset that places the bold text inside its 50 px row, derived from the font's
		// line height.
		int height = (int) (70.0-fm.getHeight());
		for(int i=0;i<scale.length;i++){
			// Centres each name in a 100 px slot that starts 130 px right of the column anchor.
			int width = (int) (130.0+(FACTOR-fm.stringWidth(scale[i]))/2);
			g2.drawString(scale[i], coordinates[i][2].x+width-5, coordinates[i][2].y-height+13);
		}

		for(int i=0;i<values.length;i++){
			try {
			// Zero or negative values leave their cell blank. The catch skips entries whose index
			// runs past the grid's scale.length+1 columns.
			if(values[i] > 0) {
				int width = (int) ((FACTOR-fm.stringWidth(values[i]+""))/2+6.0/5*FACTOR);
				g2.drawString(values[i]+"", coordinates[i][3].x+width, coordinates[i][3].y-height+14);
			}
			} catch (Exception e) {
				
			}
		}
		
		g2.setFont(new Font("Dialog", Font.PLAIN, 25));
		fm = g2.getFontMetrics();
		int label = 160;
		// Rows 4 to 28 stand for scores 160 down to 40 in steps of 5. Only multiples of 10 get a
		// label, but every row gets a 10 px tick on each scale's axis line.
		for(int i=4;i<29;i++) {
			if(label%10 == 0) {
				int width = (FACTOR*3/4-fm.stringWidth((label)+""))/2+8;
				g2.drawString((label)+"", coordinates[0][i].x+width, coordinates[0][i].y-25-4);
			}
			label -= 5;
			for(int j=0;j<scale.length;j++){
				g2.drawLine(coordinates[j][i].x+170-5, coordinates[j][i].y-50+15,coordinates[j][i].x+170+5,coordinates[j][i].y-50+15);
			}
		}

		//Verbindungslinien zwischen benachbarten Werten
		for(int i=1;i<values.length;i++) {
			int value1 = values[i-1];
			int value2 = values[i];
			try {
			if(value1>0 && value2 >0) {
				// Turns a score into a pixel offset below row 3 at 10 px per score point. For 100
				// this gives (160-100)*10 = 600, so y = 110+600+17 = 727, next to the 100 tick at
				// 725.
				int point1 = (160-value1)*50/5;
				int point2 = (160-value2)*50/5;
				// These row indexes only pick x, which does not depend on the row. Scores outside
				// 35..179 give an index outside 0..28; the array access then throws and the catch
				// drops that segment.
				int point3 = 35-value1/5;
				int point4 = 35-value2/5;
				g2.drawLine(coordinates[i-1][point3].x+170, coordinates[i-1][3].y+point1+17, coordinates[i][point4].x+170, coordinates[i][3].y+point2+17);
			}
			} catch (Exception e) {
				
			}
		}

		g2.setStroke(MEDIUM_STROKE);

		g2.setColor(Color.BLACK);
		for(int i=0;i<scale.length;i++){
			try {
			// Outer black disc, 14 px wide. The -5 here and the -2 below centre both discs at the
			// same point: for 100, 722+7 = 725+4 = 729.
			if(values[i] > 0) {
				int point1 = (160-values[i])*50/5-5;
				g2.fillOval(coordinates[i][3].x+170-7, coordinates[i][3].y+point1+17, 14,14);
			}
			} catch (Exception e) {

			}
		}	

		// The teal 8 px disc is drawn over the black one and leaves a black ring, so this loop
		// must run after the previous one.
		g2.setColor(new Color(0,130,120));
		for(int i=0;i<scale.length;i++){
			try {
			if(values[i] > 0) {
				int point1 = (160-values[i])*50/5-2;
				g2.fillOval(coordinates[i][3].x+170-4, coordinates[i][3].y+point1+17, 8,8);
			}
			} catch (Exception e) {
				
			}
		}

		// Releases the graphics context; the pixels stay in the image.
		g2.dispose();

	}

	public void writeImageToPNG(File file) throws IOException
	{
		ImageIO.write(this.image, "png", file);
	}

	public int getWidth(){
		return this.image.getWidth();
	}

	public int getHeight(){
		return this.image.getHeight();
	}

	/**
	 * Returns the image itself, so drawing on it also changes what a later writeImageToPNG call
	 * saves.
	 */
	public Image getImage()		{
		return this.image;
	}

	/**
	 * Demo entry point: charts five sample scales and writes test.png to the working directory.
	 */
	public static void main(String[] args) {
		String[] scale = new String[]{"SV","WLD","AGD","VG","Gesamt-IQ"};
		int[] values = new int[]{83,98,102,120,130};
		IndexScaleProfile isp = new IndexScaleProfile(scale,values);
		try {
			isp.writeImageToPNG(new File("test.png"));
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

}

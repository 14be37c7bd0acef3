/*
 * Renders an EQ profile chart for one person into an offscreen image, all inside the constructor,
 * after normalizing each given session. A grid of points spaced 70 px across and 50 px down is the
 * coordinate system for every shape. Each scale of TestLabel.shortScaleLabel takes three columns,
 * and EQ 1 to 19 map to rows 20 up to 2. Each session is drawn as coloured dots joined by lines
 * across the scales. Afterwards the image is only read, through the getters or written out as a
 * PNG.
 */
package de.valmevel.et66.gui.profile;

import de.valmevel.et66.computation.NormCalculator;
import de.valmevel.et66.data.Person;
import de.valmevel.et66.data.TestLabel;
import de.valmevel.et66.data.TestSession;

import java.awt.AlphaComposite;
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

public class EQTrend
{
	private final BufferedImage image;
	/**
	 * Series colours, picked per session by index modulo the array length, so the eighth session
	 * reuses the first colour.
	 */
	private final Color[] color = {Color.red.darker(), Color.orange, Color.blue.darker(), Color.YELLOW, Color.green.darker(), Color.CYAN, Color.MAGENTA};
	/**
	 * Lighter twin of each series colour at the same index, used for the inner dot of every data
	 * point.
	 */
	private final Color[] colorlight = {color[0].brighter().brighter().brighter(), color[1].brighter().brighter().brighter(), color[2].brighter().brighter().brighter(), color[3].brighter().brighter().brighter(), color[4].brighter().brighter().brighter(), color[5].brighter().brighter().brighter(), color[6].brighter().brighter().brighter()};
	
	/**
	 * Draws everything at once and disposes its graphics, so the image is complete when
	 * construction returns; session must not be null and every session is read at scale entries 0
	 * to 5.
	 */
	public EQTrend(Person person, TestSession[] session)
	{
		// Normalization runs before any EQ value is read further down.
		for(int i = 0; i < session.length; i++)
			NormCalculator.normalize(session[i]);
		
		BasicStroke bold = new BasicStroke(7.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4.0f);
		BasicStroke thick = new BasicStroke(4.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4.0f);
		BasicStroke small = new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4.0f);
		
		String[] scale = TestLabel.shortScaleLabel;
		
		int stepX = 70;
		int stepY = 50;
		// Width covers all grid columns: with six scales (6+2)*210 = 1680 px, i.e. 24 columns of
		// 70 px; the two extra scale-widths hold the EQ/SD labels on the left and the PR labels on
		// the right.
		int width = (scale.length+2)*210;
		int height = 1210;
		
		// Grid of 70 by 50 px cells; rows up to 25 lie beyond the 1210 px height, but rows past 22
		// are never used.
		Point[][] coordinates = new Point[(scale.length +2)*3][26];
		for(int i = 0; i < coordinates.length; i++)
			for(int j = 0; j < coordinates[i].length; j++)
			{
				coordinates[i][j] = new Point(i*stepX, j*stepY);
			}
		
		// TYPE_INT_RGB has no alpha channel, so the white fill below defines the background.
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		
		g2.setColor(Color.white);
		g2.fillRect(0, 0, image.getWidth(), image.getHeight());
		g2.setColor(new Color(180, 240, 180));
		// Coloured bands behind the plot: green over rows 1 to 14, yellow over rows 14 to 17, red
		// over rows 17 to 21, each spanning all scale columns.
		g2.fillRect(coordinates[3][1].x, coordinates[3][1].y, 210*scale.length, 13*stepY);
		g2.setColor(new Color(255, 250, 165));
		g2.fillRect(coordinates[3][14].x, coordinates[3][14].y, 210*scale.length, 3*stepY);
		g2.setColor(new Color(255, 170, 172));
		g2.fillRect(coordinates[3][17].x, coordinates[3][17].y, 210*scale.length, 4*stepY);
		g2.setColor(Color.black);
		
		g2.setStroke(thick);
		// Inner frame around the plot, from column 3 to column 3n+3 and from row 0 to row 21,
		// where n is the number of scales; the top edge is lowered by 2 px.
		g2.drawLine(coordinates[3][0].x, coordinates[3][0].y+2, coordinates[scale.length*3+3][0].x, coordinates[3][0].y+2);
		g2.drawLine(coordinates[3][0].x, coordinates[3][0].y, coordinates[3][0].x, coordinates[3][21].y);
		g2.drawLine(coordinates[scale.length*3+3][0].x, coordinates[scale.length*3+3][0].y, coordinates[scale.length*3+3][0].x, coordinates[scale.length*3+3][21].y);
		g2.drawLine(coordinates[3][21].x, coordinates[3][21].y, coordinates[scale.length*3+3][21].x, coordinates[3][21].y);
		
		// With exactly six scales, a bold divider sets off the column of the last scale.
		if(scale.length == 6)
		{
			g2.setStroke(bold);
			g2.drawLine(coordinates[scale.length*3][0].x, coordinates[scale.length*3][0].y, coordinates[scale.length*3][0].x, coordinates[scale.length*3][21].y-2);
		}
		g2.setStroke(small);
		// Thin dividers at columns 3, 6, 9, 12 and 15; this count is fixed and does not depend on
		// the number of scales.
		for(int i = 1; i < 6; i++)
			g2.drawLine(coordinates[i*3][0].x, coordinates[i*3][0].y, coordinates[i*3][0].x, coordinates[i*3][21].y);
		// Outer frame, one column further out on each side, starting at row 1.
		g2.drawLine(coordinates[2][1].x, coordinates[2][1].y, coordinates[scale.length*3+5][1].x, coordinates[2][1].y);
		g2.drawLine(coordinates[2][0].x, coordinates[2][1].y, coordinates[2][0].x, coordinates[2][21].y);
		g2.drawLine(coordinates[scale.length*3+5][1].x, coordinates[scale.length*3+5][1].y, coordinates[scale.length*3+5][1].x, coordinates[scale.length*3+5][21].y);
		g2.drawLine(coordinates[2][21].x, coordinates[2][21].y, coordinates[scale.length*3+5][21].x, coordinates[2][21].y+2);
		
		for(int i = 0; i < scale.length; i++)
		{
			g2.setStroke(thick);
			// Vertical axis of scale i at its centre, x = (3i+4)*70+35; for i = 0 that is 315 px.
			g2.drawLine(coordinates[i*3+4][2].x+35, coordinates[i*3+4][2].y, coordinates[i*3+4][2].x+35, coordinates[i*3+4][20].y);
			for(int j = 0; j < 19; j++)
			{
				// Tick j sits on row j+2, i.e. EQ 19-j; j = 9 is EQ 10, the mean, so it is drawn
				// bold.
				if(j == 9)
					g2.setStroke(bold);
				else
					g2.setStroke(thick);
				// Every third tick (EQ 19, 16, ..., 1, matching the SD labels) spans 140 px; the
				// others span 70 px; both are centred on the axis.
				if(j%3 == 0)
					g2.drawLine(coordinates[i*3+3][j+2].x+35, coordinates[i*3+4][j+2].y, coordinates[i*3+5][j+2].x+35, coordinates[i*3+4][j+2].y);
				else
					g2.drawLine(coordinates[i*3+4][j+2].x, coordinates[i*3+4][j+2].y, coordinates[i*3+5][j+2].x, coordinates[i*3+4][j+2].y);
			}
		}
		g2.setFont(new Font("Dialog", Font.BOLD, 25));
		FontMetrics fm = g2.getFontMetrics();
		// Vertical text offset that puts labels roughly in the middle of a 50 px row; the number
		// labels subtract a further 32 px to line up with their tick row.
		int sheight = (fm.getHeight()+50)/2;
		for(int i = 0; i < scale.length; i++)
		{
			int fwidth = fm.stringWidth(scale[i])/2;
			// Scale name centred over its axis by subtracting half its width.
			g2.drawString(scale[i], coordinates[i*3+4][0].x+35-fwidth, coordinates[i*3+4][0].y + sheight);
		}
		
		g2.drawString("EQ", coordinates[3][0].x-fm.stringWidth("EQ")/2-35, coordinates[3][0].y + sheight);
		g2.drawString("PR", coordinates[scale.length*3+3][0].x+10, coordinates[scale.length*3+3][0].y+sheight);
		
		// EQ value i is written on row 21-i, so 1 is at the bottom (row 20) and 19 at the top (row
		// 2).
		for(int i = 1; i < 20; i++)
			g2.drawString(""+i, coordinates[3][21-i].x - fm.stringWidth(""+i)-10, coordinates[3][21-i].y+sheight-32);
		
		String[] prLabels =
		{
				"99,9%", "99,6%", "99,0%", "97,7%", "95,2%", "90,9%", "84,1%", "74,8%", "63,1%", "50,0%", "36,9%", "25,3%", "15,9%", "9,1%", "4,8%", "2,3%", "1,0%", "0,4%", "0,1%"
		};
		// PR label i goes on row i+2, one per tick row, paired with EQ 19 down to EQ 1.
		for(int i = 0; i < prLabels.length; i++)
			g2.drawString(prLabels[i], coordinates[scale.length*3+3][i+2].x+10, coordinates[scale.length*3+3][i+2].y + sheight - 32);
		
		g2.setColor(Color.black);
		g2.setFont(new Font("Dialog", Font.PLAIN, 25));
		String[] sdLabels = {"+3 SD", "+2 SD", "+1 SD", "MW", "-1 SD", "-2 SD", "-3 SD"};
		// Standard deviation labels on every third tick row: row 2 (+3 SD), row 11 (mean) and row
		// 20 (-3 SD); widths are measured with the bold 25 pt metrics taken earlier.
		for(int i = 0; i < sdLabels.length; i++)
			g2.drawString(sdLabels[i], coordinates[2][i*3+2].x - fm.stringWidth(sdLabels[i])-10, coordinates[2][i*3+2].y + sheight - 32);
		
		
		// name and date
		g2.setFont(new Font("Dialog", Font.BOLD, 33));
		g2.setColor(Color.black);
		g2.drawString("Ergebnisse der Testungen von "+person.getFirstName()+" "+person.getLastName()+" am", coordinates[3][21].x-35, coordinates[3][21].y+60);
		
		g2.setStroke(thick);
		// Sessions are drawn 90 % opaque, so overlapping series stay partly visible.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.9f));
		for(int k = 0; k < session.length; k++)
		{
			g2.setColor(color[k%color.length]);
			// the dates of further sessions continue in a second line
			int xk = k%(scale.length+1)*3+3;
			int yk = 22;
			// Date printed as elements 2, 1 and 0 of getTestdate, joined by dots.
			g2.drawString(session[k].getTestdate()[2] +"."+session[k].getTestdate()[1]+"."+session[k].getTestdate()[0], coordinates[xk][yk].x-35, coordinates[xk][yk].y+70+k/(scale.length+1)*35);
			// Exactly six scale entries are read per session, whatever the label count.
			for(int i = 0; i < 6; i++)
			{
				g2.setColor(color[k%color.length]);
				// A segment joins scale i to scale i+1 only when both EQ values lie in 1..19, so
				// an out-of-range value leaves a gap; the y offset k-2 moves each session 1 px
				// further down, so coinciding lines do not fully cover each other.
				if(i < 5 && session[k].getScaleIndex(i).getEq() > 0 && session[k].getScaleIndex(i).getEq() < 20 && session[k].getScaleIndex(i+1).getEq() > 0 && session[k].getScaleIndex(i+1).getEq() < 20)
					g2.drawLine(coordinates[i*3+5][21-session[k].getScaleIndex(i).getEq()].x-35, coordinates[i*3+5][21-session[k].getScaleIndex(i).getEq()].y+k-2, coordinates[(i+1)*3+5][21-session[k].getScaleIndex(i+1).getEq()].x-35, coordinates[(i+1)*3+5][21-session[k].getScaleIndex(i+1).getEq()].y+k-2);
				if(session[k].getScaleIndex(i).getEq() > 0 && session[k].getScaleIndex(i).getEq() < 20)
				{
					// An 18 px dot in the series colour with a 12 px lighter dot inside it, offset
					// so that both share one centre.
					g2.fillOval(coordinates[i*3+5][21-session[k].getScaleIndex(i).getEq()].x-43, coordinates[i*3+5][21-session[k].getScaleIndex(i).getEq()].y-7+k-2, 18, 18);
					g2.setColor(colorlight[k%color.length]);
					g2.fillOval(coordinates[i*3+5][21-session[k].getScaleIndex(i).getEq()].x-40, coordinates[i*3+5][21-session[k].getScaleIndex(i).getEq()].y-4+k-2, 12, 12);
				}
			}
		}
		// Releases the graphics context; nothing is drawn on the image afterwards.
		g2.dispose();
	}
	
	/**
	 * Creates a png-image of this chart and writes it to the specified file.
	 * @param file the File to write the chart as a png image to.
	 * @throws IOException
	 */
	public void writeImageToPNG(File file) throws IOException
	{
		ImageIO.write(image, "png", file);
	}
	
	/**
	 * Size comes from the image: 1210 px high and (n+2)*210 px wide.
	 */
	public int getWidth()
	{
		return image.getWidth();
	}
	
	public int getHeight()
	{
		return image.getHeight();
	}
	
	/**
	 * Returns the internal BufferedImage itself, which is why callers can cast it to
	 * RenderedImage.
	 */
	public Image getImage()
	{
		return image;
	}
}

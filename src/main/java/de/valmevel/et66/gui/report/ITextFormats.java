/*
 * Builds iText paragraphs and table cells in fixed Helvetica styles. Each paragraph helper pairs
 * the text with one font field and sets its alignment. The cell helpers wrap getText or
 * getTextBold and then adjust the borders. The fonts are per-instance fields.
 */
package de.valmevel.et66.gui.report;

import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;

import java.awt.Color;

public class ITextFormats {
	public final Font BIG_HEADLINE = new Font( Font.HELVETICA, 20, Font.BOLD );
	public final Font MEDIUM_HEADLINE = new Font( Font.HELVETICA, 16, Font.BOLD );
	public final Font HEADLINE = new Font( Font.HELVETICA, 12, Font.BOLD );
	public final Font SMALL_HEADLINE = new Font( Font.HELVETICA, 8, Font.BOLD );
	public final Font HUGE_TEXT = new Font( Font.HELVETICA, 30, Font.BOLD );
	/**
	 * Unlike the other fonts, TEXT is not final. Reassigning it changes getText and the cell
	 * helpers built on it: getBorderCell, getBorderlessCell and getUnderlineCell.
	 */
	public Font TEXT = new Font( Font.HELVETICA, 8, Font.NORMAL );
	public final Font TEXT_BOLD = new Font( Font.HELVETICA, 8, Font.BOLD );
	/**
	 * Same settings as TEXT_BOLD but a separate object; the helpers here use only TEXT_BOLD.
	 */
	public final Font BOLD_TEXT = new Font( Font.HELVETICA, 8, Font.BOLD );
	
	public Paragraph getHeadline( String text, int align ) {
		final Paragraph p = new Paragraph( text, HEADLINE );
		p.setAlignment( align );
		return p;
	}
	
	public Paragraph getBigHeadline( String text, int align ) {
		Paragraph p = new Paragraph( text, BIG_HEADLINE );
		p.setAlignment( align );
		return p;
	}
	
	public Paragraph getMediumHeadline( String text, int align ) {
		Paragraph p = new Paragraph( text, MEDIUM_HEADLINE );
		p.setAlignment( align );
		return p;
	}
	
	public Paragraph getSmallHeadline( String text, int align ) {
		Paragraph p = new Paragraph( text, SMALL_HEADLINE );
		p.setAlignment( align );
		return p;
	}
	
	public Paragraph getText( String text, int align ) {
		final Paragraph p = new Paragraph( text, TEXT );
		p.setAlignment( align );
		return p;
	}
	
	public Paragraph getTextBold( String text, int align ) {
		final Paragraph p = new Paragraph( text, TEXT_BOLD );
		p.setAlignment( align );
		return p;
	}
	
	public Paragraph getHugeText( String text, int align ) {
		final Paragraph p = new Paragraph( text, HUGE_TEXT );
		p.setAlignment( align );
		return p;
	}
	
	public PdfPCell getBorderCell( String text, int align ) {
		final PdfPCell cell = new PdfPCell( getText( text, align ) );
		// Alignment is set on both the paragraph and the cell, so the text is placed the same way
		// whichever setting the cell layout honours.
		cell.setHorizontalAlignment( align );
		return cell;
	}
	
	public PdfPCell getBorderlessCell( String text, int align ) {
		final PdfPCell cell = new PdfPCell( getText( text, align ) );
		cell.setHorizontalAlignment( align );
		// A width of 0 removes all four sides.
		cell.setBorderWidth( 0 );
		return cell;
	}
	
	public PdfPCell getBorderlessCellBold( String text, int align ) {
		final PdfPCell cell = new PdfPCell( getTextBold( text, align ) );
		cell.setHorizontalAlignment( align );
		cell.setBorderWidth( 0 );
		return cell;
	}
	
	public PdfPCell getUnderlineCell( String text, int align ) {
		final PdfPCell cell = new PdfPCell( getText( text, align ) );
		cell.setHorizontalAlignment( align );
		// The order matters. setBorderWidth(0) clears every side, and only then is the bottom
		// restored to 1 pt black; reversed, the underline would be wiped.
		cell.setBorderWidth( 0 );
		cell.setBorderWidthBottom( 1 );
		cell.setBorderColorBottom( Color.black );
		return cell;
	}
	
	public PdfPCell getBorderCellBold( String text, int align ) {
		final PdfPCell cell = new PdfPCell( getTextBold( text, align ) );
		cell.setHorizontalAlignment( align );
		return cell;
	}
}

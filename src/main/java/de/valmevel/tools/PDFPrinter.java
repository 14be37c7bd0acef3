/*
 * Prints a PDF file in its constructor: the file is memory-mapped and parsed, each page is
 * rendered scaled into the printable area, and the system print dialog decides whether printing
 * happens. Read and print errors are logged and shown in a message box.
 */
package de.valmevel.tools;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;
import com.sun.pdfview.PDFRenderer;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import javax.swing.JOptionPane;

/**
 * Druckt eine PDF-Datei über den Druckdialog des Systems.
 */
public class PDFPrinter {

	public PDFPrinter(File file) {
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			FileChannel channel = raf.getChannel();
			ByteBuffer buf = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
			PDFFile pdfFile = new PDFFile(buf);
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setJobName(file.getName());
			PageFormat format = job.defaultPage();
			Book book = new Book();
			// jede Seite aufrecht und eingepasst in den bedruckbaren Bereich
			book.append((graphics, pageFormat, index) -> {
				// Printing counts pages from 0, the PDF library from 1.
				PDFPage page = pdfFile.getPage(index + 1, true);
				// One factor for both axes keeps the aspect ratio. For example, a 468 by 648
				// printable area and a 612 by 792 page give min(0.765, 0.818) = 0.765, so the page
				// prints at 468 by 605.
				double scale = Math.min(pageFormat.getImageableWidth() / page.getWidth(),
						pageFormat.getImageableHeight() / page.getHeight());
				Rectangle bounds = new Rectangle((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY(),
						(int) (page.getWidth() * scale), (int) (page.getHeight() * scale));
				new PDFRenderer(page, (Graphics2D) graphics, bounds, page.getBBox(), null).run();
				return Printable.PAGE_EXISTS;
			}, format, pdfFile.getNumPages());
			job.setPageable(book);
			// A cancelled dialog returns false, and nothing is printed.
			if (job.printDialog())
				job.print();
		} catch (IOException | PrinterException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Das Protokoll konnte nicht gedruckt werden.\n" + e.getLocalizedMessage(),
					"Fehler beim Drucken", JOptionPane.ERROR_MESSAGE);
		}
	}
}

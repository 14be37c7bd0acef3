/*
 * Shows a generated PDF protocol for one test session, page by page, in a Swing panel. A toolbar,
 * a context menu, clickable edge zones of the panel and paging keys let the user page, zoom, save,
 * print or open the file in an external program. The constructor normalizes the session and writes
 * the report to a temp PDF. Next, initViewer loads every page with the PDF renderer, and only then
 * does initComponents build the controls, since its first step, setPage, reads the page array.
 * Every navigation path changes pageNum and calls setPage, which wraps the index, clamps the zoom
 * preference and renders again. The zoom level is kept in user preferences under "dpi", so it
 * carries over to later viewers.
 */
package de.valmevel.et66.gui.report;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import de.valmevel.et66.ET66;
import de.valmevel.et66.MainCallback;
import de.valmevel.et66.computation.DatabaseConnector;
import de.valmevel.et66.computation.NormCalculator;
import de.valmevel.et66.data.Person;
import de.valmevel.et66.data.TestLabel;
import de.valmevel.et66.data.TestSession;
import de.valmevel.et66.icons.IconManager;
import de.valmevel.tools.FileDialog;
import de.valmevel.tools.FileUtil;
import de.valmevel.tools.PDFPrinter;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The main gui to show a generated protocol.
 *
 */
public class ReportViewer {

	/** The Main panel for the pdf*/
	private final ImageComponent panel = new ImageComponent();
	/** The generated file */
	private final File file;
	/** The actual Pagenumber*/
	private int pageNum = 0;
	/** All PDFPages of the document*/
	private PDFPage[] page;
	/** Preferences*/
	private final Preferences prefs = Preferences.userNodeForPackage(ET66.class);
	/** The Callback */
	private final MainCallback callback;
	/** The toolbar of the viewer*/
	private final JToolBar toolbar = new JToolBar();
	/** The actual session object*/
	private final TestSession session;
	/** The default filename*/
	private String filename = "";
	/** The pagefield*/
	private final JTextField pageField = new JTextField(4);

	/**
	 * The ReportViewer 
	 * @param sessionid the session id
	 * @param callback callback for editing functions
	 * @throws IOException if file writing failed
	 */
	public ReportViewer(long sessionid, MainCallback callback) throws IOException	{

		this.callback = callback;
		this.session = NormCalculator.normalize(sessionid);
		Person person = DatabaseConnector.getInstance().getPerson(this.session.getPersonID());
		// Suggested save name built from the person's first and last name plus a fixed suffix;
		// only copyProtocol uses it.
		filename = person.getFirstName()+"_"+
		person.getLastName()+"-ET-6-6-R.pdf";
		// The report lives in a temp file that is deleted when the JVM exits. Saving copies it,
		// while printing and the external program work on it directly.
		file = File.createTempFile("ET-6-6-R_Protokoll", ".pdf");
		file.deleteOnExit();
		// ReportGenerator receives the person, the session and the temp file. initViewer reads
		// that same file next, so this call has to come first.
		new ReportGenerator(person, session, file);
		initViewer();
		initComponents();	

	}
	
	/**
	 * Get the toolbar
	 * @return the toolbar of this viewer
	 */
	public JToolBar getToolBar()	{
		return this.toolbar;
	}

	/** Init gui */
	private void initComponents()
	{

		// Renders the first page and fills the page field before any button exists.
		this.setPage();
		this.pageField.setEditable(false);
		this.pageField.setPreferredSize(new Dimension(50,28));
		this.pageField.setMaximumSize(new Dimension(50,28));
		this.pageField.setHorizontalAlignment(SwingConstants.CENTER);

		// Labels, icons and action[] share indexes, one command per index. Reordering one of these
		// arrays means reordering the others and the toolbar and popup indexes below.
		String[] buttontext = {"Personenverwaltung", "Daten bearbeiten", "Speichern", "Drucken", "externes Programm",
				"Verkleinern", "Vergrößern", "Anfang", "Vorherige Seite", "Nächste Seite", "Letzte Seite"
		};

		String[] buttonicon = {"new_big.png", "edit_big.png", "save_big.png", "print_big.png", "pdf_big.png",
				"zoomout_big.png", "zoomin_big.png", "begin_big.png", "back_big.png", "next_big.png", "end_big.png"
		};
		
		JButton[] buttons = new JButton[buttontext.length];
		JMenuItem[] contextButtons = new JMenuItem[buttontext.length];
		ActionListener[] action = new ActionListener[buttontext.length];
		action[0] = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				callback.administratePerson(session.getPersonID());
			}
		};
		action[1] = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				callback.administrateSession(session.getTestSessionID());
			}
		};
		action[2] = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				copyProtocol();
			}
		};
		action[3] = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new PDFPrinter(file);				
			}
		};
		action[4] = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try {
					Desktop.getDesktop().open(file);
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(panel, "Die Datei konnte nicht im externen Programm geöffnet werden.", "Fehler", 
							JOptionPane.ERROR_MESSAGE);				
				}
			}
		};
		// "Verkleinern" (shrink) raises dpi because setPage divides the page size by dpi; a larger
		// value gives a smaller image. The value is stored as a string, which getFloat parses
		// back, with 60 as the default.
		action[5] = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				float dpi = prefs.getFloat("dpi",60);
				dpi += 10;
				prefs.put("dpi",dpi+"");
				setPage();
			}
		};
		// "Vergrößern" (enlarge) lowers dpi by 10. Any value below the limit is corrected by
		// setPage.
		action[6] = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				float dpi = prefs.getFloat("dpi",60);
				dpi -= 10;
				prefs.put("dpi",dpi+"");
				setPage();
			}
		};
		action[7] = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				pageNum = 0;
				setPage();
			}
		};
		action[8] = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// No bounds check here: setPage wraps an index below zero to the last page.
				pageNum--;
				setPage();
			}
		};
		action[9] = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				pageNum++;
				setPage();
			}
		};
		action[10] = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				pageNum = page.length-1;
				setPage();
			}
		};


		// Each command gets a toolbar button and a menu item wired to the same listener; only some
		// of the menu items go into the popup.
		for(int i=0;i<buttontext.length;i++)
		{
			contextButtons[i] = new JMenuItem(buttontext[i]);	
			contextButtons[i].addActionListener(action[i]);
			buttons[i] = new JButton(IconManager.getImageIcon(buttonicon[i]));
			buttons[i].setToolTipText(buttontext[i]);
			buttons[i].addActionListener(action[i]);
		}
		
		// When TestLabel.MAC is true, the buttonType client property is cleared on every button.
		if(TestLabel.MAC)
			for(int i=0;i<buttontext.length;i++)
				buttons[i].putClientProperty("JButton.buttonType","");

		toolbar.add(buttons[0]);
		toolbar.add(buttons[1]);
		toolbar.add(buttons[2]);
		toolbar.add(buttons[3]);
		toolbar.add(buttons[4]);
		toolbar.addSeparator();
		toolbar.add(buttons[5]);
		toolbar.add(buttons[6]);
		toolbar.addSeparator();
		toolbar.add(buttons[7]);
		toolbar.add(buttons[8]);
		toolbar.add(pageField);
		toolbar.add(buttons[9]);
		toolbar.add(buttons[10]);



		// The context menu holds previous/next, zoom out/in, edit data, save and print. Person
		// administration, the external program and first/last page are toolbar-only.
		final JPopupMenu popup = new JPopupMenu();
		popup.add(contextButtons[8]);
		popup.add(contextButtons[9]);
		popup.addSeparator();
		popup.add(contextButtons[5]);
		popup.add(contextButtons[6]);
		popup.addSeparator();
		popup.add(contextButtons[1]);
		popup.add(contextButtons[2]);
		popup.add(contextButtons[3]);


		this.panel.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				panel.setHighlight(false);
				// Popup triggers are checked on both press and release because platforms differ in
				// which of these events carries the trigger.
				if (e.isPopupTrigger())
					doPop(e);

				// A press inside the left or right edge zone (bounds from the panel's getLeft and
				// getRight) only turns the highlight on; the page changes on release.
				if(e.getX()>panel.getLeft(0) && e.getX()<panel.getLeft(1) )
				{

					panel.setHighlight(true);
				}
				else if (e.getX()>panel.getRight(0) && e.getX()<panel.getRight(1))
				{
					panel.setHighlight(true);
				}
			}

			public void mouseReleased(MouseEvent e)
			{
				panel.setHighlight(false);
				// On release a popup trigger takes priority. Otherwise a release in the left zone
				// goes back one page and a release in the right zone goes forward one page.
				if (e.isPopupTrigger())
					doPop(e);

				else if(e.getX()>panel.getLeft(0) && e.getX()<panel.getLeft(1) )
				{
					pageNum--;
					setPage();
				}
				else if (e.getX()>panel.getRight(0) && e.getX()<panel.getRight(1))
				{
					pageNum++;
					setPage();
				}
			}

			private void doPop(MouseEvent e)
			{
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		});

		ActionMap am = this.panel.getActionMap();
		// WHEN_IN_FOCUSED_WINDOW lets Page Up/Down, Home and End work while any component in the
		// window has focus, the toolbar included.
		InputMap im = this.panel.getInputMap(JPanel.WHEN_IN_FOCUSED_WINDOW);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP,0),"back");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN,0),"next");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME,0),"beginn");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_END,0),"end");

		am.put("back", new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{
				pageNum--;
				setPage();
			}
		});

		am.put("next", new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{
				pageNum++;
				setPage();
			}
		});
		am.put("beginn", new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{
				pageNum=0;
				setPage();
			}
		});
		am.put("end", new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{
				pageNum=page.length-1;
				setPage();
			}
		});


		this.panel.addMouseMotionListener(new MouseMotionAdapter()
		{
			public void mouseMoved(MouseEvent e)	{
				// Hover feedback: entering a zone sets only that side's flag, and leaving both
				// zones clears both flags.
				if(e.getX()>panel.getLeft(0) && e.getX()<panel.getLeft(1) ) 	{
					panel.setLeft(true);
				}
				else if (e.getX()>panel.getRight(0) && e.getX()<panel.getRight(1))	{
					panel.setRight(true);
				}
				else	{
					panel.setRight(false);	panel.setLeft(false);
				}
			}
		});
	}
	
	/**
	 * Get the main panel, e.g. to set in a Frame
	 * @return the mainpanel
	 */
	public JPanel getPanel() {
		return this.panel;
	}


	/** Init viewer*/
	private void initViewer()
	{				
		try
		{

			// Maps the whole file read-only and hands the buffer to the PDF renderer. The renderer
			// numbers pages from 1, while the array is 0-based.
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			FileChannel fc = raf.getChannel();
			ByteBuffer buf = fc.map(FileChannel.MapMode.READ_ONLY,0, fc.size());

			PDFFile pdfFile = new PDFFile(buf);

			this.page = new PDFPage[pdfFile.getNumPages()];
			for(int i=0;i<this.page.length;i++) this.page[i] = pdfFile.getPage(i+1);
			
			fc.close();
			raf.close();

		}
		catch (Exception e)
		{
			// Any failure while reading the PDF is printed and shown in a dialog instead of being
			// thrown to the constructor's caller.
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,
					"Beim Versuch, das Protokoll anzuzeigen, ist ein Fehler aufgetreten.\n\n Fehlermeldung:\n"+e.getLocalizedMessage()
					,"Fehler",JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Sets the image in the main viewer panel*/
	private void setPage()
	{
		float dpi = this.prefs.getFloat("dpi",60);
		// Wraps around: moving past the last page goes to the first, and moving before the first
		// goes to the last.
		if(this.pageNum>=this.page.length)this.pageNum=0;
		else if(this.pageNum<0)this.pageNum=this.page.length-1;
		// Clamps the zoom to 37..130 and writes the clamped value back, so extra clicks past a
		// limit do not pile up in the preference.
		if(dpi<37)
		{
			dpi=37;
			this.prefs.put("dpi",dpi+"");
		}
		else if(dpi>130)
		{
			dpi=130;
			this.prefs.put("dpi",dpi+"");
		}

		//Field
		this.pageField.setText((pageNum+1)+" / "+this.page.length);	

		// Pixel size = bounding box in points / dpi * screen resolution. For example, a width of
		// 595 at dpi 60 on a 96 dpi screen gives 595/60*96 = 952 px.
		Rectangle2D r2d = this.page[pageNum].getBBox();
		double width = r2d.getWidth();
		double height = r2d.getHeight();
		width /= dpi;
		height /= dpi;
		int res = Toolkit.getDefaultToolkit().getScreenResolution();
		width *= res;
		height *= res;
		// Renders the page's bounding box into an image of the computed size and hands it to the
		// panel.
		Image image = page[pageNum].getImage((int)width, (int)height,r2d,null,true, true);
		this.panel.setImage(image);
		ActionMap am = panel.getActionMap();
		// Registers the same key bindings again on every render. put replaces entries under the
		// same key, so the maps keep one entry per key.
		InputMap im = this.panel.getInputMap(JPanel.WHEN_IN_FOCUSED_WINDOW);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP,0),"back");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN,0),"next");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME,0),"beginn");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_END,0),"end");
		am.put("back", new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{
				pageNum--;
				setPage();
			}
		});

		am.put("next", new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{
				pageNum++;
				setPage();
			}
		});

		am.put("beginn", new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{
				pageNum=0;
				setPage();
			}
		});
		am.put("end", new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{
				pageNum=page.length-1;
				setPage();
			}
		});
	}

	/**
	 * Save to local harddisk using FileDialog*/
	private void copyProtocol ()
	{
		FileNameExtensionFilter filter = new FileNameExtensionFilter("PDF-Datei", new String[] { "pdf" });
		// Proposes the last used folder (or TestLabel.path) joined with the default name. An empty
		// result from the dialog means the user cancelled.
		String filename = FileDialog.showFileSaveDialog(this.callback.getFrame(),this.prefs.get("path", TestLabel.path)+File.separator+this.filename, filter);
		if(filename.equals("")) return;
		// Adds the extension when the user typed a name without it, so "report" is saved as
		// "report.pdf".
		if(!filename.endsWith(".pdf"))filename += ".pdf";
		FileUtil.copyFile(file,new File(filename));
		// Remembers the target folder for the next save.
		this.prefs.put("path", new File(filename).getParent());
	}
	
	
}

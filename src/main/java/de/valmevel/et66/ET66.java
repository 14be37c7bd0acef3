/*
 * Main controller of the evaluation program: it builds the application window, asks for a stored
 * password if one is set, then sets up the error log and database connector on a background thread
 * and finally shows the person administration. Menu and panel code calls back into it through
 * MainCallback to swap the displayed panel, export and import persons as serialized DataContainer
 * objects, back up or restore the database, show reports, help and settings, and shut down. The
 * state it shares is the frame, the backup panel that back() restores, the error-log streams that
 * configurePath opens and end closes, and the package preferences node. In that node, "location"
 * selects the database location and a "serverChange" event triggers a reload.
 */
package de.valmevel.et66;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.et66.computation.Aggregator;
import de.valmevel.et66.computation.DatabaseConnector;
import de.valmevel.et66.computation.DraftGenerator;
import de.valmevel.et66.computation.NormCalculator;
import de.valmevel.et66.data.DataContainer;
import de.valmevel.et66.data.Person;
import de.valmevel.et66.data.PersonLabel;
import de.valmevel.et66.data.TestLabel;
import de.valmevel.et66.data.TestSession;
import de.valmevel.et66.gui.ApplicationFrame;
import de.valmevel.et66.gui.DataSelection;
import de.valmevel.et66.gui.Message;
import de.valmevel.et66.gui.WaitingPanel;
import de.valmevel.et66.gui.administration.DataTransfer;
import de.valmevel.et66.gui.administration.PersonAdministration;
import de.valmevel.et66.gui.dataentry.DataEntryPanel;
import de.valmevel.et66.gui.normcalculator.Evaluation;
import de.valmevel.et66.gui.normcalculator.NormFrame;
import de.valmevel.et66.gui.profile.TrendChart;
import de.valmevel.et66.gui.report.ReportGenerator;
import de.valmevel.et66.gui.report.ReportViewer;
import de.valmevel.et66.gui.settings.SettingsDialog;
import de.valmevel.et66.help.HelpManager;
import de.valmevel.et66.icons.IconManager;
import de.valmevel.tools.FileDialog;
import de.valmevel.tools.FileUtil;
import de.valmevel.tools.MultiLineToolTipUI;
import de.valmevel.tools.downloadmanager.DownloadInterface;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import javax.help.JHelp;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Hauptklasse des Auswertungsprogramms für den ET 6-6. <br>
 * Hier wird das Layout des Programmes erstellt und die Aktionen werden
 * festgelegt.
 *
 */
public class ET66 implements MainCallback, DownloadInterface, PreferenceChangeListener {

	// Demoversion
	public static final boolean DEMO = false;

	// Programm version
	private final int[] VERSION = { 1, 1, 6 };
	// Download homepage
	private final String HOMEPAGE = "https://www.et-auswertung.example/et66r.html";

	// Fenster, welches alle Komponenten des Layouts enthält
	private final ApplicationFrame frame;

	// kopiertes Panel, welches bei Betätigen des Buttons "Zurück"
	// angezeigt wird
	private JPanel backupPanel = new JPanel();

	// Stream für die Fehler-Logdatei
	private FileOutputStream fileErrorStream;

	/**
	 * Wraps fileErrorStream and becomes System.err once configurePath has run; end flushes and
	 * closes both streams, and both stay null if the log file could not be opened.
	 */
	private PrintStream errorStream;

	// Einstellungen
	private final Preferences prefs = Preferences.userNodeForPackage(ET66.class);

	/**
	 * Konstruktor.
	 */
	public ET66() {
		// Fenster erzeugen
		frame = new ApplicationFrame(this);
		// zeige Warten
		setWaitingCursor(true);

		// If the window cannot be set up, the error is shown and the constructor returns early, so
		// the preference listener, the database thread and the tooltip settings are never set up.
		try {
			// definiere minimale Dimension des Fensters
			frame.setMinimumSize(new Dimension(600, 500));
			// passe die Größe an den Inhalt an
			frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
			frame.pack();
			frame.validate();
			frame.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
			String trace = "Das Anwendungsfenster konnte nicht gestartet werden.";
			Message.displayError(frame, "Fehler bei der Initialisierung!", trace, e);
			return;
		}

		// zeige Warten
		setWaitingCursor(true);

		// zeige die Zeit des Einlesens
		// zunächst Erzeugen des Layouts
		final JPanel bPanel = new JPanel(new FormLayout("0px:grow, pref, 0px:grow", "0px:grow, pref, 0px:grow"));
		// The outer rows and columns of the 3x3 form grow and take up all free space, so the
		// waiting panel placed in cell (2,2) sits centred in the window.
		final CellConstraints cc = new CellConstraints();
		bPanel.add(new WaitingPanel(true, "Die Datenbank wird initialisiert..."), cc.xy(2, 2));
		// Anzeigen im Fenster
		frame.changePanel(bPanel);

		// lege Listener auf die globalen Einstellungen fest, um bei erzwungener
		// Datenbankänderung requeriert zu werden
		prefs.addPreferenceChangeListener(this);

		// prüfe zunächst auf Passwort
		checkPassword();
		// in eigenem Thread initialisieren
		new Thread() {
			// Runs off the event thread so the window keeps painting the waiting panel meanwhile.
			// The order matters: configurePath redirects System.err before the connector exists,
			// and the stored location is applied before the person administration is shown.
			@Override
			public void run() {

				// Pfade konfigurieren
				configurePath();
				// Datenbankverbindung erzeugen
				DatabaseConnector.getInstance();
				// fordere den Connector auf, seinen Standort der Einstellung
				// gemäß festzulegen
				DatabaseConnector.getConnector()
						.setLocation(prefs.getInt("location", 0));
				// zeige die Personenverwaltung anstelle der Umladeanimation
				// anzeigen im Fenster
				personAdministration();

				// entferne die Warteanimation
				setWaitingCursor(false);
			}
		}.start();
		// bei Lokation "Datei" wird das Datenimport-Icon deaktiviert
		frame.setDataTransferEnabled(prefs.getInt("location", 0) > 0);

		// einstelle ToolTip Manager so, dass lange Tips angezeigt werden können
		MultiLineToolTipUI.setMaximumWidth(300);
		MultiLineToolTipUI.initialize();
		// Tips stay visible for 20 s (20000 ms) and appear after 500 ms, with lines wrapped at 300
		// px, so long multi-line tips can be read.
		ToolTipManager.sharedInstance().setDismissDelay(20000);
		ToolTipManager.sharedInstance().setInitialDelay(500);

	}

	/**
	 * Prüft zu Beginn des Programmes das Passwort, welches evtl. in den
	 * globalen Einstellungen hinterlegt wurde.
	 */
	private void checkPassword() {
		// An empty stored value means no password is set, and startup continues without any
		// dialog.
		String pswd = prefs.get("pswd", "");

		if (pswd.equals(""))
			return;
		// ansonsten wird ein Pass-Wort-Fenster angezeigt

		JPanel panel = new JPanel();
		JLabel label = new JLabel("Bitte geben Sie das Passwort ein:");
		JPasswordField pass = new JPasswordField(10);
		pass.requestFocus();
		panel.add(label);
		panel.add(pass);
		String[] options = new String[] { "OK", "Abbrechen" };
		// The two custom options return 0 for OK and 1 for Abbrechen, and closing the dialog
		// returns -1; only 0, which equals OK_OPTION, leads to the comparison, and every other
		// result ends the program.
		int option = JOptionPane.showOptionDialog(frame, panel, "Passwort", JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		if (option == JOptionPane.OK_OPTION) { // Passwort-Vergleich
			String password = new String(pass.getPassword());
			// A wrong entry calls checkPassword again, so the dialog repeats until the password
			// matches or the user cancels.
			if (!pswd.equals(password))
				// erneut prüfen
				checkPassword();
		} else {
			// ansonsten wird das Programm geschlossen, da der Benutzer keine
			// Berechtigung hat
			System.exit(0);
		}
	}

	/**
	 * Konfiguriert die Pfade für die Anwendung.
	 */
	private void configurePath() {
		// Pfad zum Logfile finden
		String userDirectory = TestLabel.getUserDir();

		// Prüfe, ob Directory bereits besteht; gegebenenfalls neu erzeugen
		if (!new File(userDirectory).exists()) {
			// The user directory must exist before the log file can be opened in it below.
			new File(userDirectory).mkdir();
		}

		// definiere den Pfad zur Logdatei Error.log
		try {
			// Opened in append mode, so error.log keeps growing across runs; after setErr every
			// printStackTrace in the program writes into this file.
			fileErrorStream = new FileOutputStream(userDirectory + File.separator + "error.log", true);
			errorStream = new PrintStream(fileErrorStream);
			System.setErr(errorStream);
		} catch (FileNotFoundException e) {
			// If the file cannot be opened, System.err stays the console and both stream fields
			// stay null.
			e.printStackTrace();
		}
	}

	/**
	 * Reads DataContainer objects one by one from a file written by save and inserts each person
	 * with its sessions into the current database, asking first when an existing entry has the
	 * same label. Returns false for a null file or any IOException, and true when the end of the
	 * stream or the read limit is reached.
	 */
	@Override
	public boolean importDataBase(File file) {
		if (file == null)
			return false;

		// Liste aus Labels der aktuellen Datenbank erstellen
		ArrayList<PersonLabel> pl = DatabaseConnector.getInstance().getPersonLabels();
		// Each entry has the form "label (geboren am birthday)"; the text built for an imported
		// person must match this exactly, or a duplicate goes unnoticed.
		ArrayList<String> labelList = new ArrayList<String>(pl.size());
		for (int i = 0; i < pl.size(); i++) {
			labelList
					.add(pl.get(i).getLabel() + " (geboren am " + pl.get(i).getBirthday() + ")");
		}

		FileInputStream fs = null;
		ObjectInputStream in;

		// The filter lets the stream create only data-package classes and the listed java types,
		// and the trailing !* rejects all others; a rejected class makes readObject throw
		// InvalidClassException, an IOException, so the import ends in the outer catch and returns
		// false.
		try {
			fs = new FileInputStream(file);

			// ObjectInputStream einrichten, um die Sicherungsdatei auszulesen
			in = new ObjectInputStream(fs);
			// nur die Klassen der Sicherungsdatei zulassen
			in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("de.valmevel.et66.data.*;java.util.ArrayList;java.lang.Integer;java.lang.Number;java.lang.String;java.lang.Object;!*"));

			// Objektzählung
			boolean eof = false;
			// Counts read attempts so the loop stops after 1000000 reads even if no EOFException
			// ever comes.
			int number = 0;

			// lese so lange Objekte ein, bis das Dateiende erreicht ist
			while (!eof && number < 1000000) {
				try {
					// Incremented before reading, so skipped containers and failed reads count
					// toward the limit as well.
					number++;
					// Lesen
					Object o = in.readObject();
					// Objects of any other type are read and ignored.
					if (o instanceof DataContainer) {

						// Containers without a person are skipped, together with any sessions they
						// carry.
						if (((DataContainer) o).getPerson() == null)
							continue;
						// Prüfe evtl. Datenbankeinträge nach dem Label
						Person person = ((DataContainer) o).getPerson();
						// Builds the duplicate key from first name, last name and birthday parts
						// 2, 1 and 0 joined by dots, in the same shape as the entries in
						// labelList.
						String s = person.getFirstName() + " " + person.getLastName() + " (geboren am " + person.getBirthDay(2)
								+ "." + person.getBirthDay(1) + "." + person.getBirthDay(0) + ")";
						if (labelList.contains(s)) {
							int r = JOptionPane.showConfirmDialog(frame,
									"In der Datenbank befindet sich bereits ein Fall " + s + ".\n"
											+ "Soll der Eintrag dennoch aus der externen Datei importiert werden?",
									"Fall importieren?", JOptionPane.YES_NO_OPTION);
							// Only an explicit No skips the person; closing the dialog returns
							// CLOSED_OPTION (-1), so the person is imported anyway.
							if (r == JOptionPane.NO_OPTION)
								continue;
						}

						// füge die Person in die ausgewählte Datenbank ein
						long id = DatabaseConnector.getInstance().insertPerson(((DataContainer) o).getPerson());

						// The id returned by insertPerson links each session to the new person;
						// sessions are inserted in array order, and a null array imports only the
						// person.
						if (((DataContainer) o).getSession() != null) {
							// lese die Sessions der Person ein
							for (int i = 0; i < ((DataContainer) o).getSession().length; i++)
								DatabaseConnector.getInstance().insertTestSession(id,
										((DataContainer) o).getSession(i));
						}
					}
				} catch (EOFException e) {
					// Dateiende
					eof = true; // Schleife beenden
				} catch (ClassNotFoundException e) {
					// Printed to the error log, and reading continues with the next object.
					e.printStackTrace();
				}
			}

			// Dateien wieder schließen
			in.close();
			fs.close();
			// Reached only after the loop ends, so it returns true even when no container was
			// imported; an empty file fails earlier, while the stream header is read, and returns
			// false.
			return true;
		} catch (IOException e) {
			// Datenbank konnte nicht geöffnet werden
			Message.displayInfo(frame, "Datenbank nicht gefunden!", "<html><h1>Kein Zugriff auf die Datenbank</h1>" +
					"<p>Die Datenbank konnte nicht geöffnet werden. Sie ist möglicherweise bereits von einem anderen" +
					" Programm geöffnet.</p><p>Eine neue Datenbank wird angelegt.</p>");
			return false;
		}
	}


	/**
	 * Ausführprozess des Programms. Unter macOS wird das Hauptmenü in der
	 * Menüleiste dargestellt.
	 *
	 * @param args	Kommandozeilenparameter (werden nicht ausgewertet)
	 */
	public static void main(String[] args) {
		// The screen-menu-bar property must be set before Swing creates any frame, which is why it
		// is set before invokeLater.
		if (TestLabel.MAC) {
			System.setProperty("apple.laf.useScreenMenuBar", "true");
		}
		// The whole GUI, including the constructor's dialogs, is built on the Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {
			/**
			 * Erstellt das Aplikationsfenster
			 */
			@Override
			public void run() {
				try {
					// The system look and feel is set before the frame exists so all components
					// use it; if this call throws, the window is never created and the exception
					// is only printed.
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
					new ET66();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * Builds a form with the logo and contact text side by side in row 2, the version, runtime and
	 * library table spanning columns 2 to 5 in row 4, and, in row 6, a right-aligned button that
	 * opens the user directory.
	 */
	@Override
	/**
	 * Menü<br>
	 * Zeigt dem Benutzer Informationen über das Programm an
	 */
	public void about() {

		PanelBuilder pBuilder = new PanelBuilder(
				new FormLayout("3dlu, 200px, 10dlu, 300px, 3dlu", "10dlu, pref, 20dlu, pref, 3dlu, pref, 10dlu"));
		CellConstraints cc = new CellConstraints();

		pBuilder.add(new JLabel(IconManager.getImageIcon("customer_logo.png")),
				cc.xy(2, 2, CellConstraints.CENTER, CellConstraints.TOP));

		pBuilder.add(new JLabel("<html>"
				+ "Entwicklungstest 6-6-R (ET 6-6-R):<br>" + "<b>A. Muster & B. Beispiel</b><br><br>"
				+ "Auswertungssoftware:<br>" + "<b>C. & D. Mustermann<br>" + "http://www.et-auswertung.example</b><br><br>"
				+ "Vertrieb und Kontakt:<br>" + "<b>Beispielverlag GmbH</b><br>" + "Musterstr. 1<br>" + "12345 Musterstadt<br><br>" + 
				"URL: http://www.vertrieb.example<br>" + "E-Mail: info@vertrieb.example<br>" + "Tel.: +49 (0) 00 00 000 0-0<br>" + "FAX.: +49 (0) 00 00 000 0-1<br><br>"), cc.xy(4, 2, CellConstraints.FILL, CellConstraints.TOP));

		// The version is built from the VERSION array, so {1, 1, 6} shows as "1.1.6"; runtime
		// version, home and vendor come from the JVM's system properties.
		pBuilder.add(new JLabel("<html><small>" + "<b>" + "Produkt-Version: " + VERSION[0] + "." + VERSION[1]
				+ "." + VERSION[2] + "<br>" + "Version der Java-Runtime: " + System.getProperty("java.version")
				+ "<br>" + "Pfad zur Java-Runtime: " + System.getProperty("java.home") + "<br>"
				+ "Hersteller der Runtime: " + System.getProperty("java.vendor") + "</b>"
				+ "<br><br>"
				+ "<br><br>Das Auswertungsprogramm beinhaltet Software-Bibliotheken der folgenden Open-Source-Projekte:<br>"
				+ "<table border=1><tr><td><small><center>Bibliothek</center></small></td>"
				+ "<td><small><center>Version</center></small></td>"
				+ "<td><small><center>Homepage</center></small></td>"
				+ "<td><small><center>Lizenz</center></small></td></tr>"
				+ "<tr><td><small><center>JGoodies Forms<br>" + "JGoodies Common</center></small></td>"
				+ "<td><small><center>1.8.0<br>" + "1.8.1</center></small></td>"
				+ "<td><small><center>http://www.jgoodies.com/</center></small></td>"
				+ "<td><small><center>BSD</center></small></td></tr>"
				+ "<tr><td><small><center>JFreeChart<br>JCommon</center></small></td>"
				+ "<td><small><center>1.0.17<br>" + "1.0.22</center></small></td>"
				+ "<td><small><center>http://www.jfree.org/jfreechart</center></small></td>"
				+ "<td><small><center>LGPL</center></small></td></tr>"
				+ "<tr><td><small><center>iText</center></small></td>"
				+ "<td><small><center>2.1.7</center></small></td>"
				+ "<td><small><center>http://www.itext.com</center></small></td>"
				+ "<td><small><center>LGPL</center></small></td></tr>"
				+ "<tr><td><small><center>JCalendar</center></small></td>"
				+ "<td><small><center>1.4</center></small></td>"
				+ "<td><small><center>http://www.toedter.com/en/jcalendar/</center></small></td>"
				+ "<td><small><center>LGPL</center></small></td></tr>"
				+ "<tr><td><small><center>PDF-Renderer</center></small></td>"
				+ "<td><small><center>0.9.1</center></small></td>"
				+ "<td><small><center>http://java.net/projects/pdf-renderer</center></small></td>"
				+ "<td><small><center>LGPL</center></small></td></tr>"
				+ "<tr><td><small><center>H2</center></small></td>"
				+ "<td><small><center>1.4.199</center></small></td>"
				+ "<td><small><center>http://www.h2database.com/</center></small></td>"
				+ "<td><small><center>MPL</center></small></td></tr>"
				+ "<tr><td><small><center>MariaDB</center></small></td>"
				+ "<td><small><center>2.4.3</center></small></td>"
				+ "<td><small><center>https://mariadb.com/</center></small></td>"
				+ "<td><small><center>LGPL</center></small></td></tr>"
				+ "<tr><td><small><center>PostgreSQL</center></small></td>"
				+ "<td><small><center>42.2.6</center></small></td>"
				+ "<td><small><center>https://jdbc.postgresql.org/</center></small></td>"
				+ "<td><small><center>BSD-2-Clause</center></small></td></tr>"
				+ "<tr><td><small><center>JavaHelp</center></small></td>"
				+ "<td><small><center>2.0.5</center></small></td>"
				+ "<td><small><center>http://javahelp.java.net/</center></small></td>"
				+ "<td><small><center>GPL (with classpath exception)</center></small></td></tr>"
				+ "<tr><td><small><center>SQL Server</center></small></td>"
				+ "<td><small><center>8.4.1.0</center></small></td>"
				+ "<td><small><center>https://go.microsoft.com/fwlink/?linkid=833577</center></small></td>"
				+ "<td><small><center>MIT</center></small></td></tr>"
				+ "<tr><td><small><center>Crystal Project (Icons)</center></small></td>"
				+ "<td><small><center></center></small></td>"
				+ "<td><small><center>http://www.everaldo.com/crystal/</center></small></td>"
				+ "<td><small><center>LGPL</center></small></td></tr>" + "</table>"
				+ "<br><br>Die Lizenzen werden auf Anfragen zur Verfügung gestellt.<br><br>"
				+ "<b>Dateipfad zur Datenbank:</b> " + TestLabel.getUserDir() + "</small>"), cc.xyw(2, 4, 4, "fill, fill"));

		// Button zum Öffnen des Arbeitsverzeichnisses
		JButton dir = new JButton("Arbeitsverzeichnis öffnen");
		dir.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				FileUtil.openDirectory(TestLabel.getUserDir());
			}
		});
		pBuilder.add(dir, cc.xyw(2, 6, 4, CellConstraints.RIGHT, CellConstraints.CENTER));

		// Anzeige
		Message.displayAboutBox(frame, "Über das Programm ...", pBuilder.getPanel(), 1, 550, 350);
	}


	/**
	 * Opens the download page in the default browser; any failure, including a platform without
	 * Desktop support, shows the page address in an error dialog instead.
	 */
	@Override
	public void checkForUpdates() {
		try {
			Desktop.getDesktop().browse(new URI(HOMEPAGE));
		} catch (Exception e) {
			JOptionPane.showMessageDialog(frame,
					"Die Update-Seite konnte nicht aufgerufen werden.\n" +
							"Informationen zu Programm-Updates finden Sie unter \n" + HOMEPAGE, "Fehler beim Starten des Browsers",
					JOptionPane.ERROR_MESSAGE);
		}
	}


	/**
	 * Asks for a target file, starting from TestLabel.path, and writes the Aggregator result for
	 * the given index as a tab-separated text file; the chosen directory becomes the new
	 * TestLabel.path for later dialogs.
	 */
	@Override
	public void aggregate(long[] index) {

		// öffne einen FileSaver um eine Datei zum Speichern der Daten anzufordern
		FileNameExtensionFilter filter = new FileNameExtensionFilter("TAB-getrennte Text-Datei", "txt");
		String file = TestLabel.path + File.separator + "et66-data.txt";
		// Resets the cursor before the modal dialog so the user sees a normal pointer while
		// choosing.
		setWaitingCursor(false);
		String filename = FileDialog.showFileSaveDialog(frame, file, filter);
		// An empty name from the dialog ends the method without writing anything.
		if (filename.equals(""))
			return;
		else
			TestLabel.path = new File(filename).getParent();

		boolean ok = false;

		// An exception during aggregation shows its own message and leaves ok false; a false ok
		// from either cause is turned into an IOException, so the write-error dialog follows, and
		// the success message appears only when saveText returns true.
		try {
			try {
				// Speichern
				ok = FileUtil.saveText(new File(filename), Aggregator.aggregate(index));

			} catch (Exception e) {
				JOptionPane.showMessageDialog(frame, "Beim Aggregieren der Daten ist ein Fehler aufgetreten.",
						"Fehler beim Aggregieren", JOptionPane.ERROR_MESSAGE);
			}

			if (ok == false)
				throw new IOException();

			// erfolgreicher Abschluss
			JOptionPane.showMessageDialog(frame, "Das Aggregieren wurde erfolgreich abgeschlossen.",
					"Aggregieren beendet", JOptionPane.INFORMATION_MESSAGE);
		} catch (IOException e) {
			// Anzeige des Fehlers
			JOptionPane.showMessageDialog(frame,
					"Beim Versuch, in die Datei " + filename
							+ "\nzu schreiben ist ein Fehler aufgetreten.\n\n"
							+ "Bitte überprüfen Sie, ob die Datei nicht bereits von einem anderen Programm geöffnet oder schreibgeschützt ist.",
					"Fehler beim Schreibzugriff!", JOptionPane.ERROR_MESSAGE);
		}
	}


	/**
	 * Builds a fresh PersonAdministration each time with false as the flag, whereas newPerson
	 * passes true.
	 */
	@Override
	public void personAdministration() {
		frame.changePanel(new PersonAdministration(this, false).getPanel());
	}


	@Override
	public void calculator() {

		// Collects three rating texts keyed by -1.0, -2.0 and Double.NEGATIVE_INFINITY and hands
		// them to a new NormFrame.
		Evaluation evaluation = new Evaluation();

		// Bewertung
		evaluation.add(-1.0, "<html><b>Bewertung:</b> unauffälliger Bereich");
		evaluation.add(-2.0, "<html><b>Bewertung:</b> Risikobereich");
		evaluation.add(Double.NEGATIVE_INFINITY, "<html><b>Bewertung:</b> Gravierende Entwicklungsdefizite");

		// erzeuge ein Fenster, welches das üblich ET 6-6-R-Normenblatt anzeigt
		new NormFrame(evaluation, "normwertrechner", "", "ET 6-6-R-Auswertungsprogramm");
	}


	/**
	 * A negative id opens the data selection instead of a report. Otherwise the "viewer"
	 * preference picks the output: 0 embeds a ReportViewer with its toolbar in the window, and any
	 * other value renders the normalized session into a temporary PDF opened by the system viewer.
	 */
	@Override
	public void displayProtocol(long sessionid) {
		// Keine Eintrag selektiert
		if (sessionid < 0) {
			DataSelection.getInstance(this);
			DataSelection.display();
		} else { // Erzeuge Bericht
			try {
				// lese die Einstellungen, ob der Bericht im PDF oder generierten Reader angezeigt werden soll
				final int viewerSetting = Preferences.userNodeForPackage(ET66.class).getInt("viewer", 0);
				if (viewerSetting == 0) {
					// generiere einen ReportViewer
					ReportViewer report = new ReportViewer(sessionid, getReference());
					JPanel rP = report.getPanel();
					rP.revalidate();
					frame.changePanel(rP, report.getToolBar());
				} else {
					// generiere temporäre Datei
					TestSession session = NormCalculator.normalize(sessionid);
					Person person = DatabaseConnector.getInstance().getPerson(session.getPersonID());
					// createTempFile inserts a random part between prefix and suffix, so each
					// report gets its own file; deleteOnExit keeps it available to the external
					// viewer until the program ends.
					File file = File.createTempFile("ET6-6-R_Protokoll", ".pdf");
					// lösche Datei beim Beenden
					file.deleteOnExit();
			
					new ReportGenerator(person, session, file);
					// Anzeigen im externen Programm
					try {
						Desktop.getDesktop().open(file);
					} catch (Exception e1) {
						JOptionPane.showMessageDialog(frame, "Die Datei konnte nicht im externen Programm geöffnet werden.", "Fehler", JOptionPane.ERROR_MESSAGE);
					}					
				}
			} catch (IOException e) {
				JOptionPane.showMessageDialog(frame,
						"Es konnte keine temporäre Datei zur Generierung des Protokolls angelegt werden.","Schreibfehler",JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}
		}
	}


	/**
	 * Opens the help in its own window at 900x600 on the "einleitung" topic; DISPOSE_ON_CLOSE
	 * closes only that window and leaves the program running.
	 */
	@Override
	public void help() {
		try {
			JHelp helpViewer = new JHelp(HelpManager.getHelpSet());
			helpViewer.setCurrentID("einleitung");
			JFrame help = new JFrame();
			help.setTitle("ET 6-6-R Auswertungsprogramm");
			help.setIconImage(IconManager.getImage("help_small.png"));
			help.setSize(900, 600);
			help.getContentPane().add(helpViewer);
			help.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			help.setLocationByPlatform(true);
			help.setVisible(true);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(frame, "Beim Starten der Hilfe ist ein Fehler aufgetreten.");
			e.printStackTrace();
		}
	}


	/**
	 * Same result as administratePerson(-1).
	 */
	@Override
	public void newPerson() {
		// erstelle ein neues Personenmodell
		frame.changePanel(new PersonAdministration(this, true).getPanel());
	}


	/**
	 * Writes one DataContainer per id, holding the person and all its test sessions, in the format
	 * importDataBase reads back. A null file or an empty id array returns false before the file is
	 * created or touched.
	 */
	@Override
	public boolean save(File file, long[] personIDs) {

		setWaitingCursor(true);

		if (file == null || personIDs.length == 0) {
			setWaitingCursor(false);
			return false;
		}

		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);

			ObjectOutputStream out = new ObjectOutputStream(fos);

			// Schreiben der Daten
			for (int i = 0; i < personIDs.length; i++) {
				// lade Personendaten
				Person person = DatabaseConnector.getInstance().getPerson(personIDs[i]);
				TestSession[] sessions = DatabaseConnector.getInstance().getTestSessions(personIDs[i]);
				// Daten aus der Datenbank öffnen
				DataContainer cont = new DataContainer(person, sessions);
				// Schreiben
				out.writeObject(cont);
			}

			out.flush();
			fos.flush();

			out.close();
			fos.close();

		} catch (IOException e) {
			// Containers written before the failure stay in the file, because the stream was
			// created and truncated at the start.
			Message.displayAlert(frame, "Fehler!",
					"<html><h1>Fehler beim Schreibzugriff</h1><p>Beim Versuch, in die Datei " + file.toString()
							+ " zu schreiben ist ein Fehler aufgetreten.</p>"
							+ "<p>Bitte überprüfen Sie, ob die Datei nicht bereits von einem anderen"
							+ " Programm geöffnet oder schreibgeschützt ist.</p>");
			setWaitingCursor(false);
			return false;
		}

		setWaitingCursor(false);

		return true;
	}


	/**
	 * Disconnects both stores, ignoring errors so shutdown always goes on, then stores window
	 * position, size, maximized flag and database location, closes the log streams and exits the
	 * JVM.
	 */
	@Override
	/**
	 * beendet das Programm
	 */
	public void end() {
		try {
			// Alle Verbindungen beenden
			DatabaseConnector.getConnector().getLocalStore().disconnect();
			DatabaseConnector.getConnector().getServerStore().disconnect();
		} catch (Exception e) {
		}

		Preferences prefs = Preferences.userNodeForPackage(ET66.class);
		// Values are stored as strings, so a window at x = 120 is saved as "120"; the maximized
		// flag becomes "true" or "false".
		prefs.put("posx", "" + (int) frame.getLocation().getX());
		prefs.put("posy", "" + (int) frame.getLocation().getY());
		prefs.put("width", frame.getWidth() + "");
		prefs.put("height", frame.getHeight() + "");

		int extendedState = frame.getExtendedState();
		prefs.put("maximized", "" + (extendedState == JFrame.MAXIMIZED_BOTH));

		// übernehme ebenfalls die Einstellung des Locations
		prefs.putInt("location", DatabaseConnector.getConnector().getLocation());

		// Exceptions here, including the null streams left when the log could not be opened, are
		// ignored, so the exit below always runs.
		try {
			// Streams schließen
			errorStream.flush();
			errorStream.close();
			fileErrorStream.flush();
			fileErrorStream.close();

		} catch (Exception e) {
		}

		System.exit(0);

	}


	@Override
	/**
	 * Menü<br>
	 * das Hauptmenü wird wieder angezeigt
	 */
	public void back() {
		// Shows the last panel saved by updateLayout with savePanel true, or an empty panel if
		// none has been saved yet.
		frame.changePanel(backupPanel);
	}


	@Override
	/**
	 * Menü<br>
	 * Dieser Methode wird das Panel übergeben, welches tatsächlich in das
	 * Fenster, welches die eigentliche Programmoberfläche präsentiert,
	 * eingebettet wird.
	 */
	public void updateLayout(JPanel panel, boolean savePanel) {
		// Only a panel passed with savePanel true becomes the target of back(); others are shown
		// without being remembered.
		if (savePanel)
			backupPanel = panel;
		frame.changePanel(panel);
	}


	@Override
	/**
	 * Menü<br>
	 * Dieser Methode wird als Parameter das Panel übergeben, welches tatsächlich in das
	 * Fenster, welches die eigentliche Programmoberfläche präsentiert,
	 * eingebettet wird.
	 */
	public void updateLayout(JPanel panel, boolean savePanel, boolean scrollpane) {

		if (savePanel)
			backupPanel = panel;

		frame.changePanel(panel);
	}


	@Override
	/**
	 * Menü<br>
	 * Hierdurch wird das Fenster, welches die aktuelle grafische Oberfläche
	 * enthält, zurückgegeben
	 * 
	 * @return (JPanel) das aktuelle Panel
	 */
	public JPanel getContentPane() {
		return frame.getPane();
	}


	@Override
	public JFrame getFrame() {
		return frame;
	}


	/**
	 * Menü<br>
	 * Methode zum Anzeigen einer Sanduhr, um dem Benutzer zu verdeutlichen,
	 * dass gerade Berechnungen durchgeführt werden, in denen nichts angeklickt
	 * werden sollte. Diese Methode sollte nur von anderen Methoden verwendet
	 * werden.
	 */
	public void setWaitingCursor(boolean wait) {
		// Only the frame's cursor changes; input is not blocked.
		if (wait)
			frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		else
			frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}


	@Override
	public void chart() {
		frame.changePanel(new TrendChart().getPanel());
	}

	@Override
	public void copyDraft(final long sessionID) {
		setWaitingCursor(true);
		// The draft is generated later on the event thread, after this method has returned.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// The text pane is never shown; it only supplies the copy action that puts the
				// full selected draft on the system clipboard.
				JTextPane tPane = new JTextPane();
				tPane.setText(DraftGenerator.generateDraft(sessionID));
				tPane.selectAll();
				tPane.copy();
				JOptionPane.showMessageDialog(frame,
						"Der Bericht (Rohtext) wurde in die Zwischenablage kopiert.", "Zwischenablage",
						JOptionPane.INFORMATION_MESSAGE);
			}
		});
		setWaitingCursor(false);

	}


	public MainCallback getReference() {
		return this;
	}


	@Override
	public void settings() {
		// The dialog edits the same preferences node this class listens to for "serverChange".
		new SettingsDialog(frame, Preferences.userNodeForPackage(ET66.class), 27666, false);
	}


	/**
	 * On confirmation the downloaded file is copied to a temporary .exe, the copy is opened with
	 * the system handler, and end() then exits the program; both files are marked for deletion at
	 * JVM exit. Saying no leaves everything unchanged.
	 */
	@Override
	public void startDownload(final String filename) {
		int r = JOptionPane.showConfirmDialog(frame, "Der Download ist komplett.\n" + "Soll das Programm nun geschlossen und das Update installiert werden?",
				"Update installieren?", JOptionPane.YES_NO_OPTION);
		if (r == JOptionPane.YES_OPTION) {
			try {
				File tempFile = File.createTempFile("et66_update", ".exe");
				File source = new File(filename);
				source.deleteOnExit();
				tempFile.deleteOnExit();
				FileUtil.copyFile(source, tempFile);
				Desktop.getDesktop().open(tempFile);
				end();
			} catch (IOException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(frame, "Das Update konnte nicht gestartet werden.");
			}
		}
	}


	@Override
	public void administratePerson(long personid) {
		// -1 starts a new person, like newPerson; any other id opens that person for editing.
		if (personid == -1 ) {
			// erstelle ein neues Personenmodell
			frame.changePanel(new PersonAdministration(this, true).getPanel());
		} else {
			// Administriere die Person
			frame.changePanel(new PersonAdministration(this, personid).getPanel());			
		}
	}


	@Override
	public void administrateSession(long sessionid) {
		// Shows the data entry panel for the given session id, replacing the current panel without
		// saving it for back().
		frame.changePanel(new DataEntryPanel(this, sessionid));
	}


	/**
	 * The save dialog starts in the stored "path" directory, or TestLabel.path if none is stored.
	 * A missing extension is added, so "sicherung" becomes "sicherung.db", and the chosen
	 * directory is remembered after the backup.
	 */
	@Override
	public void backup() {
		// Einstellungen
		Preferences prefs = Preferences.userNodeForPackage(ET66.class);

		FileNameExtensionFilter filter = new FileNameExtensionFilter("DB-Datei", "db");
		String filename = FileDialog.showFileSaveDialog(frame,
				prefs.get("path", TestLabel.path) + File.separator + "et66_datenbank.db", filter);
		if (filename.equals(""))
			return;
		else if (!filename.endsWith(".db"))
			filename += ".db";

		DatabaseConnector.getConnector().backup(filename);
		prefs.put("path", new File(filename).getParent());
		personAdministration();
	}


	@Override
	public void restore() {
		// Einstellungen
		Preferences prefs = Preferences.userNodeForPackage(ET66.class);
		int r = JOptionPane.showConfirmDialog(frame,
				"Beim Einspielen einer Datenbank wird eine bereits vorhandene Datenbank ersetzt.\n" +
				"Die bereits vorhandenen Fälle gehen auf diese Weise verloren.\n\n" +
				"Sind Sie sich sicher, dass Sie die vorhandene Datenbank überspielen wollen?", "Datenbank einspielen?", JOptionPane.YES_NO_CANCEL_OPTION);

		// Only Yes continues; No, Cancel and closing the dialog all leave the current database
		// untouched.
		if (r == JOptionPane.YES_OPTION) {
			FileNameExtensionFilter filter = new FileNameExtensionFilter("DB-Datei", "db");
			String filename = FileDialog.showFileOpenDialog(frame, prefs.get("path", TestLabel.path), filter);
			if (filename.equals(""))
				return;
			else if (!new File(filename).exists()) {
				JOptionPane.showMessageDialog(frame, "Die Datei existiert nicht. Das Einspielen wird abgebrochen.", "Fehler!", JOptionPane.ERROR_MESSAGE);
				return;
			}

			DatabaseConnector.getConnector().restore(filename);
			prefs.put("path", new File(filename).getParent());
			personAdministration();
		}


	}

	@Override
	public void transfer() {
		try {
			frame.changePanel(new DataTransfer().getPanel());
		} catch(Exception e) {
			// Any failure while building the transfer panel falls back to the person
			// administration.
			personAdministration();
		}
	}

	@Override
	public void preferenceChange(PreferenceChangeEvent evt) {
		String key = evt.getKey();
		// Only the "serverChange" key is handled, and the work is moved onto the Swing event
		// thread with invokeLater. It enables data transfer for a location above 0, as the
		// constructor does, then reloads the person administration.
		if (key.equals("serverChange")) SwingUtilities.invokeLater(() -> {
			int location = prefs.getInt("location", 0);
			// setze, ob das Import-Icon aktiviert wird
			frame.setDataTransferEnabled((location > 0));
			JOptionPane.showMessageDialog(frame, "Die Datenbankeinstellungen wurden geändert.", "Datenbankeinstellungen", JOptionPane.INFORMATION_MESSAGE);
			personAdministration();
		});
		
	}
}

/*
 * Panel for entering and checking the JDBC connection to an external database server: URL, user
 * name and password, plus an HTML help text and a status area. The fields are filled from the
 * Preferences keys dbconnection, dbusername and dbpassword, and getSettings returns the same keys
 * so the caller can store them again. The connection test, the import and the export all read the
 * current field values through getSettings. Import and export move these three values as one
 * serialized String array, in the order URL, user name, password, through a .dat file.
 */
package de.valmevel.et66.gui.settings;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.et66.computation.DatabaseConnector;
import de.valmevel.et66.data.TestLabel;
import de.valmevel.tools.FileDialog;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Panel mit Einstellungen fuer den DBMS Server Zugriff.
 */
public class DatastorePanelDBMS extends SettingsPanel {
	private static final long serialVersionUID = -2011301500158449343L;
	private final JEditorPane url = new JEditorPane();
	private final JTextField username = new JTextField(12), password = new JTextField(12);
	private final JButton testServer = new JButton(), load = new JButton(), export = new JButton();
	/**
	 * Flag that check() reads; activate() sets it to true, and it is not set anywhere else in this
	 * class.
	 */
	private boolean server = false;
	private final Preferences prefs;
	private final JTextPane status = new JTextPane();
	/**
	 * Storage mode that was saved before this panel opened, read from the location preference;
	 * getSettings compares it with 2, the value this panel writes.
	 */
	private int oldStatus = 0;

	/**
	 * Konstruktor. Anzeige des Datenbank Panels.
	 * 
	 * @param prefs
	 *            Einstellungen
	 * @param error Fehlerstatus
	 */
	public DatastorePanelDBMS(Preferences prefs, boolean error) {
		super();
		this.prefs = prefs;
		oldStatus = prefs.getInt("location", 0);
		setName("Datenbank");

		// A missing icon resource only leaves the button without an image; the exception is
		// ignored so the panel is still built.
		try {
			load.setIcon(new ImageIcon(getClass().getResource("open.png")));
		} catch (Exception e1) {
		}
		load.setPreferredSize(new Dimension(20, 20));
		load.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				load();
			}
		});
		load.setToolTipText("Einstellungen importieren");

		try {
			export.setIcon(new ImageIcon(getClass().getResource("export.png")));
		} catch (Exception e1) {
		}
		export.setPreferredSize(new Dimension(20, 20));
		export.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				export();
			}
		});
		export.setToolTipText("Einstellungen exportieren");

		testServer.setPreferredSize(new Dimension(20, 20));
		testServer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				testServer(true);
			}
		});
		testServer.setToolTipText("Verbindung testen");
		testServer.setIcon(new ImageIcon(getClass().getResource("exclamation.png")));

		username.setToolTipText("Bitte geben Sie hier den Benutzernamen ein.");
		password.setToolTipText("Bitte geben Sie hier das Passwort ein.");
		url.setToolTipText("Bitte spezifieren Sie die URL des Servers.");
		url.setPreferredSize(new Dimension(320, 80));

		// Reads the same preference keys that getSettings emits, so an unchanged form yields no
		// serverChange entry.
		url.setText(prefs.get("dbconnection", ""));
		username.setText(prefs.get("dbusername", ""));
		password.setText(prefs.get("dbpassword", ""));

		status.setPreferredSize(new Dimension(350, 80));

		status.setEditable(false);
		status.setBackground(getBackground());
		status.setContentType("text/html");
		status.setText("<html>Bitte spezifizieren Sie direkt die Datenbank-URL, Benutzername und Passwort. Die URL muss mit <u>jdbc:postgresql</u>, <u>jdbc:mysql</u>, <u>jdbc:mariadb</u>, <u>jdbc:sqlserver</u> oder <u>jdbc:h2</u> beginnen. Als Datenbanksysteme sind Microsoft SQL Server und Azure Cloud, PostgreSQL, MySQL/MariaDB oder H2 verwendbar. Bitte geben Sie die Verbindungs-URL direkt an. Sie k\u00f6nnen den Benutzernamen und das Passwort entweder getrennt, oder direkt in der Datenbank-URL spezifizieren.<br><br>"
				+ "Beispiel:<br>"
				+ "<ul>"
				+ "<li><b>SQL-Server / Azure Cloud:</b><br>"
				+ "jdbc:sqlserver://mysqlserverXXXX.database.windows.net:1433;<br>"
				+ "database=mySampleDatabase;user=azureuser@mysqlserverXXXX;<br>"
				+ "password=[password];encrypt=true;trustServerCertificate=false;<br>"
				+ "hostNameInCertificate=*.database.windows.net;loginTimeout=30;</li><br><br>"
				+ "<li><b>MySQL:</b><br>"
				+ "jdbc:mysql://localhost:3306/myDatabase</li><br><br><li><b>MariaDB:</b><br>"
				+ "jdbc:mariadb://localhost:3306/DB</li><br><br><li><b>PostgreSQL:</b><br>"
				+ "jdbc:postgresql://host:port/database</li><br><br>"
				+ "<li><b>H2:</b><br>"
				+ "jdbc:h2:tcp://localhost/~/test</li></ul>"
				+ "Bitte beachten Sie, dass f\u00fcr die externe Datenbank kein Support \u00fcbernommen wird. Durch "
				+ "die Nutzung externer Dienste wie z. B. Cloud-Dienstleistungen k\u00f6nnen Datenschutzaspekte tangiert sein. "
				+ "Bitte \u00fcberpr\u00fcfen Sie die jeweiligen Lizenzbestimmungen.");
		// Moves the caret to the start so the scroll pane shows the top of the long help text
		// rather than its end.
		status.setCaretPosition(0);

		CellConstraints cc = new CellConstraints();
		// Column 2 holds the labels, column 4 the fields, and columns 6, 8 and 10 the load, export
		// and test buttons. Rows 4, 6 and 8 are URL, user name and password; row 12 is the status
		// pane, which spans 9 columns from 2 to 10.
		FormLayout layout = new FormLayout(
				"3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref:grow, 3dlu",
				"3dlu, pref, 8dlu, pref, 8dlu, pref, 3dlu, pref, 8dlu, pref, 3dlu, 200px:grow, 3dlu");
		setLayout(layout);

		add(new JLabel("URL"), cc.xy(2, 4, "right, center"));
		add(new JLabel("Username"), cc.xy(2, 6, "right, center"));
		add(new JLabel("Passwort"), cc.xy(2, 8, "right, center"));
		add(new JScrollPane(url), cc.xy(4, 4, "left, center"));
		add(load, cc.xy(6, 4, "left, center"));
		add(export, cc.xy(8, 4, "left, center"));
		add(testServer, cc.xy(10, 4, "left, center"));
		add(username, cc.xy(4, 6, "left, center"));
		add(password, cc.xy(4, 8, "left, center"));
		add(new JScrollPane(status), cc.xyw(2, 12, 9, "fill, fill"));

		activate();

		// If the shared connector already holds a connected server store, the help text is
		// replaced by a logged-in message and the accept icon.
		if (DatabaseConnector.getConnector().getServerStore() != null
				&& DatabaseConnector.getConnector().getServerStore().isConnected()) {
			testServer.setIcon(new ImageIcon(getClass().getResource("accept.png")));
			status.setText(
					"Die Verbindungseinstellungen sind korrekt. Der Server ist erreichbar und akzeptiert "
							+ "die Verbindung. Das Programm ist derzeit eingeloggt.");
		}
	}

	/**
	 * Aktiviere die Komponenten
	 */
	private void activate() {
		server = true;
		username.setEnabled(server);
		password.setEnabled(server);
		url.setEnabled(server);
		export.setEnabled(server);
		load.setEnabled(server);
		testServer.setEnabled(server);
		status.setVisible(server);
	}

	/**
	 * Server testen
	 * 
	 * @param wait
	 *            Warten
	 */
	public void testServer(boolean wait) {
		// The button is disabled while the test runs and is enabled again in both branches below,
		// together with the normal cursor.
		testServer.setEnabled(false);
		setWaitingCursor(true);
		// The values come from getSettings, so the test uses exactly what would be saved, without
		// reading the preferences.
		HashMap<String, String> settings = getSettings();
		String url = settings.get("dbconnection");
		String password = settings.get("dbpassword");
		String user = settings.get("dbusername");
		String result = ConnectionTest.test(url, user, password);

		// The test reports success as an empty string. Any other text, for example a driver error
		// message, is shown as HTML beneath a heading, and the exclamation icon is set.
		boolean connected = result.length() == 0;
		if (!connected) {
			testServer.setIcon(new ImageIcon(getClass().getResource("exclamation.png")));
			status.setText("<html>Ergebnis des Verbindungstests:<br>" + result);
			status.setCaretPosition(0);
			testServer.setEnabled(true);
			setWaitingCursor(false);
		} else {
			testServer.setIcon(new ImageIcon(getClass().getResource("accept.png")));
			status.setText("Die Verbindungseinstellungen sind korrekt. Der Server ist erreichbar und akzeptiert "
					+ "die Verbindung.");
			testServer.setEnabled(true);
			setWaitingCursor(false);
		}
	}

	/**
	 * Lade die Einstellungen
	 */
	public void load() {
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Verbindungsdaten", "dat");
		// The dialog starts at the last used directory, or at TestLabel.path if none is stored,
		// with the name verbindungsdaten.dat already filled in.
		String file = prefs.get("path", TestLabel.path) + File.separator + "verbindungsdaten.dat";
		String filename = FileDialog.showFileOpenDialog(null, file, filter);

		// An empty name means the dialog was cancelled; a file that does not exist ends the import
		// without a message.
		if (filename.equals("") || !new File(filename).exists()) {
			return;
		}
		// The directory is stored before reading, so it is remembered even if the import then
		// fails.
		prefs.put("path", new File(filename).getParent());
		try {
			// Only the class names of String[] and String are resolved. Any other type in the
			// stream throws InvalidClassException, which the IOException handler below shows in a
			// dialog.
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(filename)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if (!name.equals(String[].class.getName()) && !name.equals(String.class.getName())) {
						throw new InvalidClassException(name, "Unerwarteter Datentyp");
					}
					return super.resolveClass(desc);
				}
			};
			// Index 0 is the URL, 1 the user name and 2 the password, the same order that export()
			// writes.
			String[] connectionData = (String[]) in.readObject();
			url.setText(connectionData[0]);
			username.setText(connectionData[1]);
			password.setText(connectionData[2]);
			// Runs the connection test at once with the imported values, so the icon and status
			// match the new data.
			testServer(false);
			in.close();
		} catch (FileNotFoundException e) {
			// do nothing
		} catch (IOException | ClassNotFoundException e) {
			JOptionPane.showMessageDialog(this, "Die Einstellungen konnten nicht importiert werden.\nFehlermeldung: "
					+ e.getLocalizedMessage(), "Fehler!", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Exportiere die Verbindungsdaten
	 */
	public void export() {
		// Takes the current field contents, not the stored preferences, so unsaved edits are
		// exported too.
		HashMap<String, String> settings = getSettings();
		// Reihenfolge wie in load(): URL, Benutzername, Passwort
		String[] exp = { settings.get("dbconnection"), settings.get("dbusername"), settings.get("dbpassword") };
		FileNameExtensionFilter filter = new FileNameExtensionFilter("dat-Datei", "dat");
		String file = prefs.get("path", TestLabel.path) + File.separator + "verbindungsdaten.dat";
		String filename = FileDialog.showFileSaveDialog(null, file, filter);

		// An empty name means the save dialog was cancelled, and nothing is written.
		if (filename.equals("")) {
			return;
		}

		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(filename));
			// Writes a three-element String array, a type that load() accepts.
			out.writeObject(exp);
			out.close();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Die Einstellungen konnten nicht exportiert werden.\nFehlermeldung: "
					+ e.getLocalizedMessage(), "Fehler!", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Einstellungen zurueckgeben
	 * 
	 * @return Einstellungen
	 */
	@Override
	public HashMap<String, String> getSettings() {
		HashMap<String, String> map = new HashMap<>();
		// The value 2 records the database-server mode; the next time the panel opens, this value
		// is read back as oldStatus.
		map.put("location", "2");
		map.put("dbconnection", url.getText());
		map.put("dbusername", username.getText());
		map.put("dbpassword", password.getText());

		// serverChange is put in the map only if the earlier mode was not 2 or any field differs
		// from its stored preference. Example: stored serverChange 4 and an edited URL give "5".
		// With no change the key is absent.
		if (oldStatus != 2 || !prefs.get("dbconnection", "").equals(url.getText())
				|| !prefs.get("dbusername", "").equals(username.getText())
				|| !prefs.get("dbpassword", "").equals(password.getText())) {

			long serverChange = prefs.getLong("serverChange", 0);
			map.put("serverChange", "" + (serverChange + 1));
		}

		return map;
	}

	/**
	 * Einstellungen ueberpruefen
	 * 
	 * @return Korrektheit
	 */
	@Override
	public boolean check() {
		// The warning colours from an earlier check are cleared first, so only the current
		// problems are marked.
		url.setBackground(Color.white);
		username.setBackground(Color.white);
		password.setBackground(Color.white);
		if (!server) {
			return true;
		}
		boolean check = true;
		try {
			// Only the URL is required, because user name and password may also be given inside
			// the URL.
			if (url.getText().length() == 0) {
				url.setBackground(WARNING);
				check = false;
			}
		} catch (Exception e) {
			check = false;
		}
		return check;
	}

	/**
	 * Einstellungen wiederherstellen
	 */
	@Override
	public void reset() {
		// Restores all three fields from the preferences and clears the warning colours; the
		// status icon and text stay as they are.
		url.setBackground(Color.white);
		username.setBackground(Color.white);
		password.setBackground(Color.white);

		password.setText(prefs.get("dbpassword", ""));
		username.setText(prefs.get("dbusername", ""));
		url.setText(prefs.get("dbconnection", ""));
	}

	/**
	 * The connection test runs synchronously inside testServer, so nothing is left pending here.
	 */
	@Override
	public void stopPendingActions() {
		// Leeren
	}

	/**
	 * Warte-Cursor
	 * 
	 * @param wait
	 *            Warten
	 */
	private void setWaitingCursor(boolean wait) {
		// Exceptions from changing the cursor are only printed, so a test or import still
		// continues.
		try {
			if (wait) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			} else {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nicht verbunden setzen
	 */
	public void setNotConnected() {
		// Puts the panel back into the unconnected state: the message, the exclamation icon and
		// the normal cursor, undoing the accept state set by the constructor or by testServer.
		status.setText("Die Verbindung wurde unterbrochen.");
		testServer.setIcon(new ImageIcon(getClass().getResource("exclamation.png")));
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

}

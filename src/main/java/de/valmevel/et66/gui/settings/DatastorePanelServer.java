/*
 * Provides a Swing settings panel where the user enters a database server address as four or six
 * dot-separated number fields, plus a port and a password, starting from values saved in a
 * Preferences node. The constructor reads those preferences, builds the fields and arranges them
 * with a JGoodies FormLayout. Three buttons start server discovery on the local network (search),
 * import of a serialized ConnectionData file (load) and a connection test (testServer). Search and
 * load fill the fields and then call testServer(false). testServer validates with check(),
 * collects values with getSettings(), saves them, and reconnects through DatabaseConnector on a
 * background thread while a ProgressThread fills the progress bar. The shared thread field keeps
 * these actions from overlapping.
 */
package de.valmevel.et66.gui.settings;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.et66.computation.DatabaseConnector;
import de.valmevel.et66.computation.ServerStore;
import de.valmevel.et66.data.TestLabel;
import de.valmevel.networking.client.RMIClient;
import de.valmevel.networking.comm.Certificate;
import de.valmevel.networking.comm.ConnectionData;
import de.valmevel.tools.FileDialog;
import de.valmevel.tools.IntegerDocument;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Panel zur Einstellung des Servers.
 * 
 */
public class DatastorePanelServer extends SettingsPanel {
	private static final long serialVersionUID = -2011301500158449343L;

	/**
	 * Address input fields: six when the ipv6 preference is true at construction, otherwise four.
	 * The length never changes afterwards, so a protocol switch needs a new panel.
	 */
	private JTextField[] ip;
	private final JTextField portField = new JTextField(5);
	private final JTextField password = new JTextField(12);
	private final JButton search = new JButton();
	private final JButton testServer = new JButton();
	private final JButton load = new JButton();
	/**
	 * Set to true only by activate(). While it is false, check() accepts any input without
	 * validating it.
	 */
	private boolean server = false;
	private final Preferences prefs;
	private final int standardPort;
	private final JTextPane status = new JTextPane();
	/**
	 * Snapshot of the saved ip, port, password and location, taken once in the constructor.
	 * testServer and getSettings compare the current input against it to detect changed settings.
	 */
	private String oldIP = "";
	private int oldPort = 27666;
	private String oldPassword = "";
	private int oldStatus = 0;

	/**
	 * Background thread of the last search or connection test, and null until the first one
	 * starts. Every action calls isAlive() on it to refuse overlapping runs; with null, the
	 * resulting NullPointerException is caught and the action proceeds.
	 */
	protected Thread thread;
	private final JProgressBar progress = new JProgressBar();
	/**
	 * Progress animation for the running action. It is stopped through setInterrupted and then
	 * cleared to null.
	 */
	private ProgressThread progressThread;

	/**
	 * Konstruktor.
	 * 
	 * @param prefs
	 *            die gespeicherten Verbindungseinstellungen.
	 * @param standardPort
	 *            der Standard-Port.
	 * @param error
	 *            wird nicht ausgewertet.
	 */
	public DatastorePanelServer(final Preferences prefs, int standardPort, boolean error) {
		this.prefs = prefs;
		this.standardPort = standardPort;
		// Falls back to the loopback address, the given standard port, the literal default
		// password and location 0 when no preferences are saved yet.
		oldIP = prefs.get("ip", "127.0.0.1");
		oldPort = prefs.getInt("port", standardPort);
		oldPassword = prefs.get("password", "TOKEN");
		oldStatus = prefs.getInt("location", 0);

		// Ausprobieren, ob eine IPv6-Adresse vorliegt
		String[] ips = oldIP.split("\\.");
		boolean ipv6 = prefs.getBoolean("ipv6", false);
		// A dotted address that splits into six parts is taken as IPv6 form. The user can then
		// switch the dialog, which decides below whether six fields are created.
		if (!ipv6 && ips.length == 6) {
			int r = JOptionPane
					.showConfirmDialog(
							null,
							"In den Einstellungen wurde eine Server-Adresse im IPv6-Format gefunden.\nSoll der Einstellungsdialog auf IPv6 "
									+ "umgestellt werden?",
							"IPv6-Einstellung", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
			if (r == JOptionPane.YES_OPTION) {
				ipv6 = true;
				// Stored as the string "true", which Preferences.getBoolean reads back as true.
				prefs.put("ipv6", "true");
			}
		}

		// Fortschrittsanzeige vorbereiten
		progress.setMaximum(100);

		setName("Datenbank");
		// IP-Textfelder
		if (ipv6)
			ip = new JTextField[6];
		else
			ip = new JTextField[4];

		// Server mittels Broadcasting suchen
		try {
			// A missing icon resource only leaves the button without an icon, because any
			// exception here is swallowed.
			search.setIcon(new ImageIcon(getClass().getResource("/de/valmevel/et66/gui/settings/search.png")));
		} catch (Exception e) {
		}
		search.setPreferredSize(new Dimension(20, 20));
		search.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				search();
			}
		});
		search.setToolTipText("Suche nach dem Datenbankserver im lokalen Netzwerk");

		// Einstellungen aus Datei importieren
		try {
			load.setIcon(new ImageIcon(getClass().getResource("/de/valmevel/et66/gui/settings/open.png")));
		} catch (Exception e) {
		}
		load.setPreferredSize(new Dimension(20, 20));
		load.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				load();
			}
		});
		load.setToolTipText("Einstellungen importieren");

		// Verbindung testen
		testServer.setPreferredSize(new Dimension(20, 20));
		testServer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				testServer(true);
			}
		});
		testServer.setToolTipText("Verbindung testen");
		testServer.setIcon(new ImageIcon(getClass().getResource("/de/valmevel/et66/gui/settings/exclamation.png")));
		// Shows the green icon and the logged-in text at start only when the saved location is 1,
		// no connect is in progress and the server store reports a live connection.
		if (oldStatus == 1
				&& !ServerStore.connecting
				&& DatabaseConnector.getConnector().getServerStore() != null
				&& DatabaseConnector.getConnector().getServerStore().isConnected()) {
			testServer.setIcon(new ImageIcon(getClass().getResource("/de/valmevel/et66/gui/settings/accept.png")));
			status.setText("Die Verbindungseinstellungen sind korrekt. Der Server ist erreichbar und akzeptiert "
					+ "die Verbindung.\n\nFalls ein Verbindungsproblem existierte, dann wurde es soeben behoben. " + "Das Programm ist derzeit eingeloggt.");
		}

		// IP-Felder
		for (int i = 0; i < ip.length; i++) {
			ip[i] = new JTextField(3);
			ip[i].setDocument(new IntegerDocument(ip[i], 3, 255));
			ip[i].setToolTipText("Bitte geben Sie eine Zahl zwischen 0 und 255 ein.");
			// Enter in an address field moves focus to the next address field; in the last address
			// field it moves to the port field.
			if (i < ip.length - 1) {
				final int j = i;
				ip[i].addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// The focus change is deferred with invokeLater so that it runs after the
						// current action event has been fully handled.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								ip[j + 1].requestFocus();
							}
						});
					}
				});
			} else {
				ip[i].addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								portField.requestFocus();
							}
						});
					}
				});
			}

		}

		// Port und Passwort
		portField.setDocument(new IntegerDocument(portField, 5, 65535));
		portField.setToolTipText("Bitte geben Sie eine Zahl zwischen 1024 und 65535 ein.");
		password.setToolTipText("Bitte geben Sie hier das Passwort ein.");

		// Laden
		for (int i = 0; i < ip.length; i++)
			try {
				ip[i].setText(ips[i]);
			} catch (Exception e) {
			}
		portField.setText("" + oldPort);
		password.setText(oldPassword);

		// Statusausgabe
		status.setPreferredSize(new Dimension(200, 80));
		status.setEditable(false);
		// Gives the read-only status pane the panel's background so it looks like a label rather
		// than an input.
		status.setBackground(getBackground());

		// Einzelelemente anordnen
		CellConstraints cc = new CellConstraints();
		// The even columns 2 to 16 hold components and the odd columns are gaps. IPv4 uses column
		// 2 for labels, 4, 6, 8 and 10 for address fields, and 12, 14 and 16 for the three
		// buttons. IPv6 appends four columns, so the fields reach column 14 and the buttons move
		// to 16, 18 and 20.
		String cols = "3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref:grow, 3dlu";
		int width = 11;
		if (ip.length == 6) {
			cols += ", pref, 1dlu, pref, 3dlu";
			width = 13;
		}
		// Only rows 4, 6, 8, 10 and 12 carry components; row 12 holds the status pane, which grows
		// vertically.
		FormLayout layout = new FormLayout(cols, "3dlu, pref, 8dlu, pref, 8dlu, pref, 3dlu, pref, 8dlu, pref, 3dlu, " + "200px:grow, 3dlu");
		setLayout(layout);
		add(new JLabel("IP-Adresse"), cc.xy(2, 4, "right, center"));
		add(new JLabel("Port"), cc.xy(2, 6, "right, center"));
		add(new JLabel("Passwort"), cc.xy(2, 8, "right, center"));
		add(new JLabel("Fortschritt"), cc.xy(2, 10, "right, center"));
		add(ip[0], cc.xy(4, 4, "center, center"));
		add(new JLabel("."), cc.xy(5, 4, "center, center"));
		add(ip[1], cc.xy(6, 4, "center, center"));
		add(new JLabel("."), cc.xy(7, 4, "center, center"));
		add(ip[2], cc.xy(8, 4, "center, center"));
		add(new JLabel("."), cc.xy(9, 4, "center, center"));
		add(ip[3], cc.xy(10, 4, "center, center"));
		if (ip.length == 6) {
			add(new JLabel("."), cc.xy(11, 4, "center, center"));
			add(ip[4], cc.xy(12, 4, "center, center"));
			add(new JLabel("."), cc.xy(13, 4, "center, center"));
			add(ip[5], cc.xy(14, 4, "center, center"));
			add(search, cc.xy(16, 4, "left, center"));
			add(load, cc.xy(18, 4, "left, center"));
			add(testServer, cc.xy(20, 4, "left, center"));
		} else {
			add(search, cc.xy(12, 4, "left, center"));
			add(load, cc.xy(14, 4, "left, center"));
			add(testServer, cc.xy(16, 4, "left, center"));
		}
		// The width spans every address and button column from column 4: 11 columns (4 to 14) for
		// IPv4, or 13 columns (4 to 16) for IPv6.
		add(portField, cc.xyw(4, 6, width, "left, center"));
		add(password, cc.xyw(4, 8, width, "left, center"));
		add(progress, cc.xyw(4, 10, width, "fill, fill"));
		// Starting at column 2 with width + 4, the status pane spans columns 2 to 16 for IPv4 and
		// 2 to 18 for IPv6.
		add(new JScrollPane(status), cc.xyw(2, 12, width + 4, "fill, fill"));

		activate();
	}

	/**
	 * Buttons und Textfelder aktivieren
	 */
	private void activate() {
		// Enables every input and button and shows the status pane, so check() validates from here
		// on.
		server = true;
		for (int i = 0; i < ip.length; i++)
			ip[i].setEnabled(server);
		portField.setEnabled(server);
		password.setEnabled(server);
		search.setEnabled(server);
		load.setEnabled(server);
		testServer.setEnabled(server);
		progress.setEnabled(server);
		status.setVisible(server);
	}

	/**
	 * Testet, ob eine Verbindung zum Server aufgebaut werden kann. Stellt bei Erfolg die Verbindung her.
	 * 
	 * @param wait
	 *            <code>true</code>, falls vorher geprüft werden soll, ob bereits ein Verbindungstest läuft.
	 */
	public void testServer(final boolean wait) {
		// Resets the cursor first, so a refused or failed start does not leave the wait cursor
		// showing.
		setWaitingCursor(false);

		// Nachschauen, ob vielleicht gerade ein anderer Thread einen Verbindungstest durchführt. Dann darf hier kein neuer Test durchgeführt werden, andernfalls
		// sind mehrere interagierende Threads am Start.
		try {
			// With wait true, a test is refused while the panel's own thread is alive or the
			// ServerStore is connecting. Callers that already run inside that thread pass false,
			// because isAlive() would be true for themselves.
			if (wait && (thread.isAlive() || ServerStore.connecting)) {
				JOptionPane.showMessageDialog(portField,
						"Es läuft gerade ein Verbindungstest. " + "Bitte warten Sie kurz und versuchen Sie es gegebenfalls dann noch einmal.",
						"Bitte warten", JOptionPane.ERROR_MESSAGE);
				return;
			}
		} catch (Exception e1) {
		}

		thread = new Thread() {
			public void run() {
				// On invalid input, check() has already marked the bad fields in warning color;
				// here only the icon and message are set.
				boolean check = check();
				if (!check) {
					testServer.setIcon(new ImageIcon(getClass().getResource("/de/valmevel/et66/gui/settings/exclamation.png")));
					status.setText("Bitte überprüfen Sie die Verbindungseinstellungen.");
					setWaitingCursor(false);
					return;
				}

				// Enthält das Preferences-Objekt nach der Überprüfung denselben Port, dieselbe Adresse und dasselbe Passwort?
				// Dann ist wahrscheinlich dieselbe Verbindung schon vorhanden
				HashMap<String, String> settings = getSettings();
				// Parsing cannot fail at this point because check() has just confirmed the port
				// field holds a number.
				int port = Integer.parseInt(settings.get("port"));
				String ip = settings.get("ip");
				String password = settings.get("password");

				// Compares against the values read in the constructor, not against the current
				// preferences.
				boolean settingsChanged = !oldIP.equals(ip) || port != oldPort || !password.equals(oldPassword);

				// Unchanged settings with a live connection need no reconnect; the existing
				// session is simply reported.
				if (!settingsChanged && DatabaseConnector.getConnector().getServerStore() != null
						&& DatabaseConnector.getConnector().getServerStore().isConnected()) {
					testServer.setIcon(new ImageIcon(getClass().getResource("/de/valmevel/et66/gui/settings/accept.png")));
					status.setText("Die Verbindungseinstellungen sind korrekt. Der Server ist erreichbar und akzeptiert "
							+ "die Verbindung.\n\nFalls ein Verbindungsproblem existierte, dann wurde es soeben behoben. " + "Das Programm ist derzeit eingeloggt.");
					setWaitingCursor(false);
					return;
				}

				// Erfolgsmeldung und Fehlermeldung vorbereiten
				testServer.setIcon(new ImageIcon(getClass().getResource("/de/valmevel/et66/gui/settings/exclamation.png")));
				status.setText("");

				// Verbindung logisch trennen, damit es nicht mehrfache Verbindungen gibt
				try {
					// Any exception is ignored, including the case where no server store exists
					// yet.
					DatabaseConnector.getConnector().getServerStore().disconnect();
				} catch (Exception e1) {
				}

				// Das Prefence-Objekt speichern, damit die Einstellungen erhalten bleiben
				prefs.put("ip", ip);
				prefs.put("password", password);
				prefs.putInt("port", port);

				// Fortschrittsanzeige
				progressThread = new ProgressThread(18000L);
				// The bar fills over 18000 ms, so after 9000 ms it shows 50, unless the connect
				// finishes first and stops it.
				progressThread.start();

				setWaitingCursor(true);
				// 1 is the same location code that getSettings reports and that the constructor
				// checks in oldStatus. The call runs synchronously on this thread, so the
				// connection result can be read right after it.
				DatabaseConnector.getConnector().setServerDatastore(1);
				// When the connection fails, the status stays empty and the icon stays as the
				// exclamation mark set above.
				if (DatabaseConnector.getInstance().isConnected()) {
					testServer.setIcon(new ImageIcon(getClass().getResource("/de/valmevel/et66/gui/settings/accept.png")));
					status.setText("Die Verbindungseinstellungen sind korrekt. Der Server ist erreichbar und akzeptiert "
							+ "die Verbindung.\n\nDas Programm hat sich gerade erfolgreich am Server eingeloggt.");
				}

				setWaitingCursor(false);
				// Stops the progress loop, which then sets the bar back to 0.
				progressThread.setInterrupted(true);
				progressThread = null;
			}
		};
		// Control returns to the caller at once; all results appear later through the icon and
		// status pane.
		thread.start();
	}

	/**
	 * Verbindungsdaten laden.
	 */
	public void load() {
		// Nachschauen, ob vielleicht gerade ein anderer Thread einen Verbindungstest durchführt. Dann darf hier kein neuer Test durchgeführt werden, andernfalls
		// sind mehrere interagierende Threads am Start.
		try {
			// Unlike testServer, this check looks only at the panel's own thread and not at
			// ServerStore.connecting.
			if (thread.isAlive()) {
				JOptionPane.showMessageDialog(portField,
						"Es l\ufffduft gerade ein Verbindungstest. " + "Bitte warten Sie kurz und versuchen Sie es gegebenfalls dann noch einmal.",
						"Bitte warten", JOptionPane.ERROR_MESSAGE);
				return;
			}
		} catch (Exception e1) {

		}
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Verbindungsdaten", "dat");
		// The dialog starts at the last used directory, or at TestLabel.path when none is saved,
		// with the default file name.
		String file = prefs.get("path", TestLabel.path) + File.separator + "verbindungsdaten.dat";
		String filename = FileDialog.showFileOpenDialog(null, file, filter);
		// An empty result or a path that does not exist ends the import without any message.
		if (filename.equals("") || !new File(filename).exists())
			return;
		// Saves the chosen file's directory so the next import opens there.
		prefs.put("path", new File(filename).getParent());
		try {
			// Each class named in the stream is checked against isConnectionDataClass before it is
			// resolved. A rejected class throws InvalidClassException, which the IOException
			// handler below silently swallows.
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(filename)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!isConnectionDataClass(desc.getName()))
						throw new InvalidClassException(desc.getName(), "Klasse nicht zulässig");
					return super.resolveClass(desc);
				}
			};
			ConnectionData connectionData = (ConnectionData) in.readObject();
			portField.setText("" + connectionData.getRegistryPort());
			password.setText(connectionData.getToken());
			// The stored address is split on dots, so a six-part result is read as IPv6 form.
			String[] ipstrings = connectionData.getAddress().split("\\.");

			// Ausprobieren, ob IPv4-oder IPv6-Adresse vorliegt, sonst Fehlermeldung.
			boolean ipv6 = prefs.getBoolean("ipv6", false);
			// On a protocol mismatch only the preference is flipped. The field array keeps its
			// size until the panel is rebuilt, so the user is asked to restart and nothing is
			// filled in.
			if (!ipv6 && ipstrings.length == 6) {
				prefs.put("ipv6", "true");
				JOptionPane
						.showMessageDialog(
								portField,
								"Die Verbindungsinformationen zeigen an, dass der Server unter dem Protokoll IPv6 läuft."
										+ "\nDie Einstellungen des Auswertungsprogramms wurden umgestellt.\nBitte starten Sie das Programm erneut.",
								"Protokoll umgestellt", JOptionPane.ERROR_MESSAGE);
				in.close();
				return;
			}
			if (ipv6 && ipstrings.length == 4) {
				prefs.put("ipv6", "false");
				JOptionPane
						.showMessageDialog(
								portField,
								"Die Verbindungsinformationen zeigen an, dass der Server unter dem Protokoll IPv4 läuft."
										+ "\nDie Einstellungen des Programms wurden umgestellt.\nBitte starten Sie das Programm erneut.",
								"Protokoll umgestellt", JOptionPane.ERROR_MESSAGE);
				in.close();
				return;

			}

			// This line is reached only when the part count agrees with the current ipv6
			// preference.
			for (int i = 0; i < ipstrings.length; i++)
				ip[i].setText(ipstrings[i]);
			// Passes false because this method's own busy check has already passed.
			testServer(false);
			in.close();
		} catch (FileNotFoundException e) {
		} catch (IOException | ClassNotFoundException e) {
		}

	}

	/**
	 * Prüft, ob eine Klasse in einer Datei mit Verbindungsdaten vorkommen darf.
	 */
	private static boolean isConnectionDataClass(String name) {
		// Strips array brackets and the object-type marker, so "[Ljava.lang.String;" becomes
		// "java.lang.String" and "[I" becomes "I".
		String n = name.replaceFirst("^\\[+L?", "").replaceFirst(";$", "");
		// Names of length at most 1 (primitive array element codes such as "I") pass, as does
		// anything under de.valmevel. Classes pass only when directly in java.lang or java.util:
		// java.util.HashMap passes, java.util.concurrent.Foo fails because of the dot after the
		// package prefix.
		return n.length() <= 1 || n.startsWith("de.valmevel.")
				|| (n.startsWith("java.lang.") && n.indexOf('.', "java.lang.".length()) < 0)
				|| (n.startsWith("java.util.") && n.indexOf('.', "java.util.".length()) < 0);
	}

	/**
	 * Lokales Netzwerk nach einem Server absuchen.
	 */
	private void search() {
		// Nachschauen, ob vielleicht gerade ein anderer Thread einen Verbindungstest durchführt. Dann darf hier kein neuer Test durchgeführt werden, andernfalls
		// sind mehrere interagierende Threads am Start.
		try {
			if (thread.isAlive()) {
				JOptionPane.showMessageDialog(portField,
						"Es läuft gerade ein Verbindungstest. " + "Bitte warten Sie kurz und versuchen Sie es gegebenfalls dann noch einmal.",
						"Bitte warten", JOptionPane.ERROR_MESSAGE);
				return;
			}
		} catch (Exception e1) {

		}

		thread = new Thread() {
			public void run() {
				// Any live connection is dropped before discovery starts.
				if (DatabaseConnector.getConnector().getServerStore() != null && DatabaseConnector.getConnector().getServerStore().isConnected()) {
					((ServerStore) DatabaseConnector.getConnector().getServerStore()).disconnect();
				}

				setWaitingCursor(true);

				// Fortschrittsanzeige
				progressThread = new ProgressThread(10000L);
				progressThread.start();

				// Registry mit beliebigen Daten erzeugen
				RMIClient client = new RMIClient("127.0.0.1", 27666, "Pearson-Datenserver", new Certificate("Pearson-Datenserver", "ET6-6R", password.getText(),
						TestLabel.TITLE));
				progressThread.setInterrupted(true);
				progressThread = null;
				// Returns true when a server answered; its host and port can then be read back
				// from the client.
				boolean detected = client.detectServerIpAndPort(27667, 10000);
				if (detected) {
					String discoveryIP = client.getRegistryHost();
					int discoveryPort = client.getRegistryPort();

					// Ausprobieren, ob IPv4-oder IPv6-Adresse vorliegt, sonst Fehlermeldung.
					String[] ipstrings = discoveryIP.split("\\.");
					boolean ipv6 = prefs.getBoolean("ipv6", false);
					// Same protocol check as in load: only the preference changes, and the user
					// must restart and search again.
					if (!ipv6 && ipstrings.length == 6) {
						prefs.put("ipv6", "true");
						JOptionPane
								.showMessageDialog(
										portField,
										"Es wurde ein Server gefunden, der unter dem Protokoll IPv6 läuft."
												+ "\nDie Einstellungen des Programms wurden umgestellt.\nBitte starten Sie das Programm erneut und f\ufffdhren Sie eine neue Suche durch.",
										"Protokoll umgestellt", JOptionPane.ERROR_MESSAGE);
						setWaitingCursor(false);
						return;
					}
					if (ipv6 && ipstrings.length == 4) {
						prefs.put("ipv6", "false");
						JOptionPane
								.showMessageDialog(
										portField,
										"Es wurde ein Server gefunden, der unter dem Protokoll IPv4 läuft."
												+ "\nDie Einstellungen des Programms wurden umgestellt.\nBitte starten Sie das Programm erneut und führen Sie eine neue Suche durch.",
										"Protokoll umgestellt", JOptionPane.ERROR_MESSAGE);
						setWaitingCursor(false);
						return;

					}

					for (int i = 0; i < ipstrings.length; i++)
						ip[i].setText(ipstrings[i]);
					portField.setText(discoveryPort + "");
					client = null;

					// Passes false because this code runs inside the search thread, which is still
					// alive. With true, testServer would refuse to run; instead, it replaces the
					// thread field with its own test thread.
					testServer(false);
					setWaitingCursor(false);
					return;
				}
				// Reached when detection found no server; the fields keep their previous values.
				testServer.setIcon(new ImageIcon(getClass().getResource("/de/valmevel/et66/gui/settings/exclamation.png")));
				status.setText("Es konnte kein Server gefunden werden. Hierfür können verschiedene Gründe verantwortlich sein:"
						+ "\n\n1.) Im lokalen Netz läuft kein Server.\n\n2.) Es ist keine Suche möglich, weil der hierfür verwendete Port "
						+ "bereits besetzt ist, oder Firewalls oder Router den Verbindungsversuch blockieren.\n\n"
						+ "Bitte tragen Sie die Einstellungen per Hand ein. Die zugehörigen Angaben finden Sie im Serverprogramm.\n\n");
				setWaitingCursor(false);
			}
		};
		thread.start();
	}

	/**
	 * Gibt die Verbindungseinstellungen als <code>HashMap</code> zurück.
	 * 
	 * @return die Keys <code>location</code>, <code>ip</code>, <code>port</code>, <code>password</code> und, falls sich die Einstellungen geändert
	 *         haben, <code>serverChange</code>.
	 */
	@Override
	public HashMap<String, String> getSettings() {
		HashMap<String, String> map = new HashMap<String, String>();
		String ips = "";
		for (int j = 0; j < ip.length; j++) {
			ips += ip[j].getText();
			if (j < ip.length - 1)
				ips += ".";
		}
		map.put("location", "1");
		map.put("ip", ips);
		map.put("port", portField.getText());
		map.put("password", password.getText());

		// When anything differs from the constructor snapshot, serverChange is the saved counter
		// plus one; for example, a saved 3 gives "4". Otherwise the key is absent.
		// Integer.parseInt needs a numeric port field, which callers ensure by running check()
		// first.
		if (oldStatus != 1 || Integer.parseInt(portField.getText()) != oldPort || !password.getText().equals(oldPassword) || !ips.equals(oldIP)) {
			long serverChange = prefs.getLong("serverChange", 0);
			map.put("serverChange", "" + (serverChange + 1));
		}
		return map;
	}

	/**
	 * Nimmt die notwendigen Überprüfungen der Selbstkonsistenz in den Eingabefeldern vor. Gibt, abhängig von der gewählten Verbindungsart, den Check für die
	 * Eingabefelder zurück.
	 * 
	 * @return <code>true</code>, wenn die Eingabefelder alle "in Ordnung" sind.
	 */
	@Override
	public boolean check() {
		// Clears all earlier warning colors before validating again.
		for (int j = 0; j < ip.length; j++)
			ip[j].setBackground(Color.white);
		portField.setBackground(Color.white);
		password.setBackground(Color.white);
		// With the panel not activated, any input counts as valid.
		if (!server)
			return true;

		boolean check = true;
		try {
			for (int j = 0; j < ip.length; j++)
				if (!(ip[j].getText().length() != 0)) {
					ip[j].setBackground(WARNING);
					check = false;
				}
			if (!(portField.getText().length() != 0)) {
				portField.setBackground(WARNING);
				check = false;
			}
			// A non-numeric port throws here; the catch then turns the result into false. The
			// range test is strict, so 1024 and 65535 both fail.
			int p = Integer.parseInt(portField.getText());
			if (!(p > 1024 && p < 65535)) {
				portField.setBackground(WARNING);
				check = false;
			}

			if (!(portField.getText().length() != 0)) {
				portField.setBackground(WARNING);
				check = false;
			}

		} catch (Exception e) {
			check = false;
		}
		return check;
	}

	/**
	 * Eingabefelder mit den Einstellungen reinitialisieren.
	 */
	@Override
	public void reset() {
		// Nachschauen, ob vielleicht gerade ein anderer Thread einen Verbindungstest durchführt. Dann darf hier kein neuer Test durchgeführt werden, andernfalls
		// sind mehrere interagierende Threads am Start.
		try {
			// Refuses to reset the fields while a search or test thread is still running.
			if (thread.isAlive()) {
				JOptionPane.showMessageDialog(portField,
						"Es l\ufffduft gerade ein Verbindungstest. Bitte warten Sie, bis dieser fertig ist.\n" + "Versuchen Sie es bitte später noch einmal.",
						"Bitte warten", JOptionPane.ERROR_MESSAGE);
				return;
			}
		} catch (Exception e1) {
			// With no thread yet, the NullPointerException lands here; only the cursor is reset
			// and the reset continues.
			setWaitingCursor(false);
		}

		try {
			for (int j = 0; j < ip.length; j++)
				ip[j].setBackground(Color.white);
			portField.setBackground(Color.white);
			password.setBackground(Color.white);

			// Reloads the fields from the current preferences, which a test may have updated.
			// Surplus fields keep their old text when the saved address has fewer parts.
			String[] ips = prefs.get("ip", "127.0.0.1").split("\\.");
			for (int i = 0; i < ip.length; i++)
				try {
					ip[i].setText(ips[i]);
				} catch (Exception e) {
				}
			// Falls back to the standard port when none is saved; a missing password becomes an
			// empty field.
			portField.setText(prefs.getInt("port", standardPort) + "");
			password.setText(prefs.get("password", ""));
		} catch (NumberFormatException e) {

		}
	}

	/**
	 * Bricht laufende Suchaktionen ab.
	 */
	@Override
	public void stopPendingActions() {
		// Laufende Suchen abbrechen
		try {
			// Interrupting only requests a stop; the running thread is not waited for.
			if (thread.isAlive()) {
				setWaitingCursor(false);
				thread.interrupt();
			}
		} catch (Exception e) {
			setWaitingCursor(false);
		}
	}

	/**
	 * Verändert den Cursor.
	 * 
	 * @param wait
	 *            <code>true</code>, wenn der Beschäftigungs-Cursor aktiviert werden soll
	 */
	private void setWaitingCursor(boolean wait) {
		// Any exception from setCursor is printed and otherwise ignored.
		try {
			if (wait)
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			else
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Zeigt an, dass die Verbindung unterbrochen wurde.
	 */
	public void setNotConnected() {
		// Resets the icon, status and cursor, but leaves the input fields unchanged.
		status.setText("Die Verbindung wurde unterbrochen.");
		testServer.setIcon(new ImageIcon(getClass().getResource("/de/valmevel/et66/gui/settings/exclamation.png")));
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Thread, der eine Fortschrittsanzeige darstellt
	 * 
	 */
	private class ProgressThread extends Thread {
		/**
		 * start holds the start time in ms, duration is the fill time in ms, and time is the
		 * elapsed ms. time starts at -1, so the loop runs at least once.
		 */
		long start = 0;
		long duration = 0;
		long time = -1;
		boolean interrupt = false;

		public ProgressThread(long duration) {
			this.duration = duration;
		}

		@Override
		public void run() {
			interrupt = false;
			start = System.currentTimeMillis();
			// Updates every 50 ms until the owner sets the flag or the duration has passed.
			// Interrupting the thread only shortens the current sleep, because
			// InterruptedException is ignored.
			while (!interrupt && time < duration) {
				try {
					sleep(50);
				} catch (InterruptedException e) {
				}
				time = System.currentTimeMillis() - start;
				// Gives the elapsed share in percent; for example, 2500 ms of a 10000 ms duration
				// sets the bar to 25.
				progress.setValue((int) (100 * time / duration));
			}
			// The bar always returns to 0, whether the loop stopped on the flag or by timing out.
			progress.setValue(0);
		}

		/**
		 * The only stop signal the loop checks; setting it to true ends the loop after at most one
		 * more 50 ms step.
		 */
		public void setInterrupted(boolean b) {
			interrupt = b;
		}
	}

}

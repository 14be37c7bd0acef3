/*
 * Static helpers that show modal dialogs: confirmations, about boxes, HTML info and alert texts,
 * error reports with details, and a tip-of-the-day window. Most of them put their content in a
 * scroll pane of a fixed preferred size and pass it to a JOptionPane. The about box builds a
 * FormLayout grid with one row per icon and text pair and then hands the panel to the plain
 * about-box overload. The tip window keeps its on/off choice in the Preferences node of a
 * caller-given class's package. The error dialogs add a button that shows or hides a details pane,
 * using the button's own text to hold the current state.
 */
package de.valmevel.et66.gui;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.et66.icons.IconManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.html.HTMLEditorKit;

public class Message {

	/**
	 * Displays a confirmation dialogue.
	 * 
	 * @param comp
	 *            the parent component.
	 * @param title
	 *            the title of the message.
	 * @param message
	 *            the message.
	 */
	public static boolean displayConfirmDialogue(Component comp, String title,
			JPanel message, int messageType) {

		JScrollPane scrollPane = new JScrollPane(message);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setPreferredSize(new Dimension(400, 400));
		// The fourth argument goes to showConfirmDialog's option-type parameter, so it selects the
		// set of buttons; the result is true only for YES, while No, Cancel or closing the dialog
		// give false.
		int reply = JOptionPane.showConfirmDialog(comp, scrollPane,
				title, messageType);
		if (reply == JOptionPane.YES_OPTION) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Displays the about box.
	 * 
	 * @param frame
	 *            the parent frame.
	 * @param icons
	 *            the icon paths, one per message.
	 * @param message
	 *            the messages.
	 */
	public static void displayAboutBox(JFrame frame, String[] icons,
			String[] message, String libraryMessage, int[] version, String userDir) {
		// Icons and messages are paired by index, so the arrays must be the same length, and the
		// version must have exactly three parts; otherwise the error is printed and no dialog
		// appears.
		if (icons.length != message.length) {
			System.err
					.println("Error showing about box: different array size for message and icons array");
			return;
		}
		if (version.length != 3) {
			System.err
					.println("Error showing about box: array of version int not equal to three");
			return;
		}
		// Each message adds a "pref, 20dlu" pair in front, and a leading 10dlu gap goes first.
		// With two messages the rows are 10dlu, pref, 20dlu, pref, 20dlu, pref, 3dlu, pref, 10dlu,
		// so the messages sit in rows 2 and 4, the version text in row 6 (length*2+2) and the
		// button in row 8 (length*2+4).
		String rows = "pref, 3dlu, pref, 10dlu";
		for (int i = 0; i < message.length; i++) {
			rows = "pref, 20dlu, " + rows;
		}
		rows = "10dlu, " + rows;
		PanelBuilder pBuilder = new PanelBuilder(new FormLayout(
				"3dlu, 200px, 10dlu, 400px, 3dlu", rows));
		CellConstraints cc = new CellConstraints();
		for (int i = 0; i < message.length; i++) {
			try {
				// An empty path or text leaves that cell blank. An exception from one entry is
				// printed, and the loop goes on with the next entry.
				if (icons[i].length() > 0) {
					pBuilder.add(new JLabel(new ImageIcon(icons[i])), cc.xy(2,
							i * 2 + 2, "center, top"));
				}
				if (message[i].length() > 0) {
					pBuilder.add(new JLabel(message[i]), cc.xy(4, i * 2 + 2,
							"fill, top"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The version parts are joined with dots, so {2, 1, 0} shows as 2.1.0. The block spans
		// columns 2 to 5, across both the icon and the text columns.
		pBuilder.add(new JLabel("<html><small><b>Produkt-Version: " + version[0]
				+ "." + version[1] + "." + version[2] + "</b><br>"
				+ libraryMessage + "<br><br>"
				+ "<b>Dateipfad zur Datenbank:</b> " + userDir
				+ File.separator + "database" + "</small>"),
				cc.xyw(2, message.length * 2 + 2, 4, "fill, fill"));
		JButton dir = new JButton("Arbeitsverzeichnis öffnen");
		/* Listener. */
		dir.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Opens the working directory with the desktop's file manager; any failure
					// shows an error dialog naming the path.
					Desktop.getDesktop().open(new File(userDir));
				} catch (Exception e2) {
					JOptionPane.showMessageDialog(null, "Das Arbeitsverzeichnis " + userDir + " konnte nicht geöffnet werden.", "Fehler", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		pBuilder.add(dir, cc.xyw(2, message.length * 2 + 4, 4, "right, center"));
		// Shown through the four-argument overload, in a 700x450 scroll pane.
		displayAboutBox(frame, "Über das Programm ...", pBuilder.getPanel(),
				JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Displays a message.
	 * 
	 * @param comp
	 *            the parent component.
	 * @param title
	 *            the title of the message.
	 * @param message
	 *            the message.
	 */
	public static void displayAboutBox(Component comp, String title,
			JPanel message, int messageType) {

		JScrollPane scrollPane = new JScrollPane(message);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setPreferredSize(new Dimension(700, 450));
		// Changes the caller's panel itself, which then stays white after the dialog closes.
		message.setBackground(Color.WHITE);
		JOptionPane.showMessageDialog(comp, scrollPane,
				title, messageType);
	}

	/**
	 * Displays a message.
	 * 
	 * @param comp
	 *            the parent component.
	 * @param title
	 *            the title of the message.
	 * @param message
	 *            the message.
	 */
	public static void displayAboutBox(Component comp, String title,
			JPanel message, int messageType, int width, int height) {

		JScrollPane scrollPane = new JScrollPane(message);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		// Same as the fixed-size overload, but the caller sets the scroll pane size.
		scrollPane.setPreferredSize(new Dimension(width, height));
		message.setBackground(Color.WHITE);
		JOptionPane.showMessageDialog(comp, scrollPane,
				title, messageType);
	}

	/**
	 * Displays the tip of the day dialog.
	 * 
	 * @param cl
	 *            the class whose package holds the preferences.
	 * @param comp
	 *            the parent component.
	 * @param messageList
	 *            the tips.
	 */
	public static void displayTipOfTheDay(Class cl, Component comp, List<String> messageList) {

		// The on/off choice is read from the "tippOfTheDay" key in this class's package node, and
		// it defaults to shown.
		Preferences prefs = Preferences.userNodeForPackage(cl);
		final JLabel tipp = new JLabel();
		tipp.setVerticalAlignment(SwingConstants.TOP);

		// comp must sit inside a JFrame: the cast needs it, and the frame's bounds are used later
		// to center the dialog.
		JFrame f = (JFrame) SwingUtilities.getRoot(comp);
		final JDialog dialog = new JDialog(f, "Tipp des Tages", true);

		// don't display information?
		if (!prefs.getBoolean("tippOfTheDay", true) || messageList.size() == 0) {
			return;
		}

		// Shuffles the caller's list in place, so the list must allow set, as Arrays.asList does.
		// The first element after the shuffle is the first tip shown.
		Collections.shuffle(messageList);
		tipp.setText(messageList.get(0));
		// The index of the shown tip is kept as text in the label's name.
		tipp.setName("0");

		final JCheckBox checkBox = new JCheckBox("Tipps anzeigen");
		checkBox.setSelected(prefs.getBoolean("tippOfTheDay", true));

		JButton next = new JButton("Nächster Tipp");
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Moves to the next index and wraps to 0 at the end. With three tips, "2"
					// becomes 3 and then 0.
					int index = Integer.parseInt(tipp.getName());
					index++;
					if (index == messageList.size()) {
						index = 0;
					}
					tipp.setText(messageList.get(index));
					tipp.setName(index + "");
				} catch (NumberFormatException e2) {

				}
			}
		});
		// A single tip has nothing to move to, so the button is hidden.
		if (messageList.size() == 1) {
			next.setVisible(false);
		}

		JButton close = new JButton("Schließen");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// The preference is saved only through this button. It is stored as "true" or
				// "false", which getBoolean reads back.
				prefs.put("tippOfTheDay", checkBox.isSelected() + "");
				dialog.setVisible(false);
				dialog.dispose();
			}
		});

		tipp.setPreferredSize(new Dimension(520, 180));
		JScrollPane scrollPane = new JScrollPane(tipp);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setPreferredSize(new Dimension(545, 160));

		PanelBuilder pb = new PanelBuilder(new FormLayout(
				"pref, 3dlu, pref, 3dlu:grow, pref, 3dlu, pref",
				"pref:grow, 3dlu, pref"));
		CellConstraints cc = new CellConstraints();

		pb.add(new JLabel(IconManager.getImageIcon("tipp.png")), cc.xy(1, 1,
				"center, top"));
		pb.add(scrollPane, cc.xyw(3, 1, 5, "fill, fill"));
		pb.add(checkBox, cc.xyw(3, 3, 3, "left, center"));
		pb.add(next, cc.xy(5, 3, "center, center"));
		pb.add(close, cc.xy(7, 3, "center, center"));
		pb.setDefaultDialogBorder();

		dialog.setContentPane(pb.getPanel());
		// Uses the look and feel's information icon as the window icon. If that icon is not an
		// ImageIcon, the exception is ignored and the default stays.
		try {
			dialog.setIconImage(((ImageIcon) UIManager
					.getIcon("OptionPane.informationIcon")).getImage());
		} catch (Exception e) {

		}

		dialog.pack();
		// Centers the dialog on the frame. For example, a frame at x=100 that is 800 wide with a
		// 600-wide dialog gives 100+400-300=200.
		int posY = f.getY() + f.getHeight() / 2 - dialog.getHeight() / 2;
		int posX = f.getX() + f.getWidth() / 2 - dialog.getWidth() / 2;
		dialog.setLocation(posX, posY);
		// The dialog is modal, so this call blocks until the close button disposes it.
		dialog.setVisible(true);
	}

	/**
	 * Displays a message.
	 * 
	 * @param comp
	 *            the parent component.
	 * @param title
	 *            the title of the message.
	 * @param message
	 *            the message.
	 */
	public static void displayInfo(Component comp, String title, String message) {
		// The message is rendered as HTML in a read-only pane.
		JEditorPane editorPane = new JEditorPane();
		editorPane.setEditable(false);
		HTMLEditorKit kit = new HTMLEditorKit();
		editorPane.setEditorKit(kit);
		editorPane.setText(message);

		JScrollPane scrollPane = new JScrollPane(editorPane);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setPreferredSize(new Dimension(400, 420));
		// Moves the caret to the start so the scroll pane opens at the top of the text.
		editorPane.setCaretPosition(0);

		JOptionPane
				.showMessageDialog(comp, scrollPane, title,
						JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Displays a message.
	 * 
	 * @param comp
	 *            the parent component.
	 * @param title
	 *            the title of the message.
	 * @param message
	 *            the message.
	 */
	public static void displayInfo(Component comp, String title,
			String message, int width, int height) {
		// Same as the fixed-size displayInfo, with a caller-chosen scroll pane size.
		JEditorPane editorPane = new JEditorPane();
		editorPane.setEditable(false);
		HTMLEditorKit kit = new HTMLEditorKit();
		editorPane.setEditorKit(kit);
		editorPane.setText(message);

		JScrollPane scrollPane = new JScrollPane(editorPane);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setPreferredSize(new Dimension(width, height));
		editorPane.setCaretPosition(0);

		JOptionPane
				.showMessageDialog(comp, scrollPane, title,
						JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Displays a message displaying an image.
	 * 
	 * @param comp
	 *            the parent component.
	 * @param title
	 *            the title of the message.
	 * @param message
	 *            the message.
	 * @param icon
	 *            the icon to be displayed;
	 */
	public static void displayInfo(Component comp, String title,
			String message, ImageIcon icon) {
		JEditorPane editorPane = new JEditorPane();
		editorPane.setEditable(false);
		HTMLEditorKit kit = new HTMLEditorKit();
		editorPane.setEditorKit(kit);
		editorPane.setText(message);

		JScrollPane scrollPane = new JScrollPane(editorPane);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setPreferredSize(new Dimension(400, 450));
		editorPane.setCaretPosition(0);

		// The given icon replaces the standard information icon.
		JOptionPane.showMessageDialog(comp, scrollPane, title,
				JOptionPane.INFORMATION_MESSAGE, icon);
	}

	/**
	 * Displays an alert message.
	 * 
	 * @param comp
	 *            the parent component.
	 * @param title
	 *            the title of the message.
	 * @param message
	 *            the message.
	 */
	public static void displayAlert(Component comp, String title, String message) {
		JEditorPane editorPane = new JEditorPane();
		editorPane.setEditable(false);
		HTMLEditorKit kit = new HTMLEditorKit();
		editorPane.setEditorKit(kit);
		editorPane.setText(message);

		JScrollPane scrollPane = new JScrollPane(editorPane);
		// With no horizontal scroll bar, long HTML lines wrap within the 400-pixel width.
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setPreferredSize(new Dimension(400, 400));
		editorPane.setCaretPosition(0);

		JOptionPane.showMessageDialog(comp, scrollPane, title,
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Displays an error message.
	 * 
	 * @param comp
	 *            the parent component.
	 * @param title
	 *            the title of the message.
	 * @param message
	 *            the message.
	 */
	public static void displayError(Component comp, String title, String message, String details) {

		JPanel errorPane = new JPanel(new FormLayout("pref, 10dlu, pref", "pref, 3dlu, pref:grow"));
		CellConstraints cc = new CellConstraints();
		// The "<html>" prefix makes the JLabel render the message as HTML.
		JLabel label = new JLabel("<html>" + message);
		// The button text holds the state: "Details <<" means the details are visible, which is
		// how the dialog starts.
		final JButton showDetails = new JButton("Details <<");

		JEditorPane editorPane = new JEditorPane();
		editorPane.setEditable(false);
		HTMLEditorKit kit = new HTMLEditorKit();
		editorPane.setEditorKit(kit);
		editorPane.setText(details);

		final JScrollPane scrollPane = new JScrollPane(editorPane);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setPreferredSize(new Dimension(400, 300));
		scrollPane.setVisible(true);

		showDetails.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// Each click flips both the visibility of the details pane and the button text.
				if (showDetails.getText().equals("Details <<")) {
					scrollPane.setVisible(false);
					showDetails.setText("Details >>");
				} else {
					scrollPane.setVisible(true);
					showDetails.setText("Details <<");
				}
			}

		});

		errorPane.add(label, cc.xy(1, 1));
		errorPane.add(showDetails, cc.xy(3, 1));
		errorPane.add(scrollPane, cc.xyw(1, 3, 3));

		editorPane.setCaretPosition(0);

		JOptionPane.showMessageDialog(comp, errorPane, title, JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Displays a message.
	 * 
	 * @param comp
	 *            the parent component.
	 * @param title
	 *            the title of the message.
	 * @param message
	 *            the message.
	 */
	public static int displayMessage(Component comp, String title, String message, String details) {

		// The message is shown in a borderless text pane with no background of its own, inside a
		// borderless scroll pane, so that it blends into the dialog.
		HTMLEditorKit kit = new HTMLEditorKit();
		JPanel errorPane = new JPanel(new FormLayout("pref, 10dlu, pref", "pref, 10dlu, pref:grow"));
		CellConstraints cc = new CellConstraints();
		JTextPane label = new JTextPane();
		label.setText(message);
		label.setBorder(null);
		label.setBackground(null);

		JScrollPane scrollMessage = new JScrollPane(label);
		scrollMessage.setBorder(null);
		// Here the details start hidden: the editor is invisible, while its scroll pane keeps its
		// 400x100 size.
		final JButton showDetails = new JButton("Details >>");

		JEditorPane editorPane = new JEditorPane();
		editorPane.setEditable(false);
		editorPane.setEditorKit(kit);
		editorPane.setText(details);

		final JScrollPane scrollPane = new JScrollPane(editorPane);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setPreferredSize(new Dimension(400, 100));
		editorPane.setVisible(false);

		showDetails.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// Toggles the editor inside the scroll pane, not the scroll pane itself.
				if (showDetails.getText().equals("Details <<")) {
					editorPane.setVisible(false);
					showDetails.setText("Details >>");
				} else {
					editorPane.setVisible(true);
					showDetails.setText("Details <<");
				}
			}

		});

		errorPane.add(scrollMessage, cc.xy(1, 1));
		errorPane.add(showDetails, cc.xy(3, 1));
		errorPane.add(scrollPane, cc.xyw(1, 3, 3));

		editorPane.setCaretPosition(0);

		// With DEFAULT_OPTION only an OK button is shown, so the result is OK_OPTION (0), or
		// CLOSED_OPTION (-1) when the dialog is closed.
		int ret = JOptionPane.showConfirmDialog(comp, errorPane, title, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
		return ret;
	}

	/**
	 * Displays an error message.
	 * 
	 * @param comp
	 *            the parent component.
	 * @param title
	 *            the title of the message.
	 * @param message
	 *            the message.
	 * @param e
	 *            exception to be displayed
	 */
	public static void displayError(Component comp, String title,
			String message, Exception e) {
		// Turns the full stack trace of e into text for the details pane.
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		String details = writer.toString();
		// The ampersand is escaped first so the entities added after it are not escaped again; for
		// example "<init>" becomes "&lt;init&gt;". Each newline becomes a line break.
		details = details.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
		details = "<html><bod><font size=-2>" + details + "</font></body></html>";
		
		JPanel errorPane = new JPanel(new FormLayout("pref, 10dlu, pref", "pref, 3dlu, pref:grow"));
		CellConstraints cc = new CellConstraints();
		JLabel label = new JLabel("<html>" + message);
		final JButton showDetails = new JButton("Details <<");

		JEditorPane editorPane = new JEditorPane();
		editorPane.setEditable(false);
		HTMLEditorKit kit = new HTMLEditorKit();
		editorPane.setEditorKit(kit);
		editorPane.setText(details);

		final JScrollPane scrollPane = new JScrollPane(editorPane);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setPreferredSize(new Dimension(400, 300));
		scrollPane.setVisible(true);
		
		showDetails.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// Same toggle as in the other displayError: the details start visible and each
				// click flips them.
				if (showDetails.getText().equals("Details <<")) {
					scrollPane.setVisible(false);
					showDetails.setText("Details >>");
				} else {
					scrollPane.setVisible(true);
					showDetails.setText("Details <<");
				}
			}

		});

		errorPane.add(label, cc.xy(1, 1));
		errorPane.add(showDetails, cc.xy(3, 1));
		errorPane.add(scrollPane, cc.xyw(1, 3, 3));
		editorPane.setCaretPosition(0);

		JOptionPane.showMessageDialog(comp, errorPane, title,
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Test method.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// The demo runs on the event dispatch thread with the system look and feel and uses an
		// empty frame as parent. No dialog appears if tips have been turned off in the
		// preferences.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					UIManager
							.setLookAndFeel(UIManager
									.getSystemLookAndFeelClassName());
					List<String> tips = Arrays.asList(
							"<html><h3>Soundcheck</h3>Das Programm präsentiert Instruktionen per Lautsprecher. Bitte denken Sie daran zu überprüfen, ob die Lautsprecher oder ein Kopfhörer angeschlossen sind, und ob die Lautstärke in einem angemessenen Bereich ist.",
							"<html><h3>Klassen kopieren</h3>Nachdem eine Klasse einmal angelegt ist, kann die Klassenstufe nicht mehr geändert werden. Es kann aber eine Kopie mit der gewünschten Klassenstufe erstellt, und alle bereits angelegten Schüler übernommen werden.");
					JFrame frame = new JFrame();
					frame.setVisible(true);
					Message.displayTipOfTheDay(Message.class, frame, tips);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}

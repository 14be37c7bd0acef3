package de.valmevel.et66.gui.administration;

import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.et66.MainCallback;
import de.valmevel.et66.computation.DatabaseConnector;
import de.valmevel.et66.data.Person;
import de.valmevel.et66.data.SessionLabel;
import de.valmevel.et66.data.TestSession;
import de.valmevel.et66.gui.dataentry.DataEntryPanel;
import de.valmevel.et66.icons.IconManager;
import de.valmevel.tools.SingleSelectionModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * This class provides a management console for the test sessions of a person.
 * 
 * It shows the person's details and a list of the existing test sessions, with
 * buttons for creating, editing, deleting, displaying and copying test sessions.
 * 
 * The creation process consists of three parts. First, the test date must be 
 * specified. This triggers validation of the age of the tested person. 
 * 
 * Second, a test form must be selected.
 * 
 * Third, the form for data entry is displayed to enter the item results. 
 */
public class SessionAdministration implements SessionInterface
{
	/** the buttons for the management of the existing test session list */
	private final JButton[] button = new JButton[7];
	/** array for button labels */
	private final String[] bLabel = new String[] {"Neu", "Bearbeiten", "Löschen", "Anzeigen", 
			"Speichern", "Drucken", "Zwischenablage"};
	/** an array for the action listener of each button */
	private final ActionListener[] actionListener = new ActionListener[7];
	/** index of the selected list entry, -1 if nothing is selected */
	private int index = -1;
	/** the list for the selection of test sessions for the current person */
	private final JList list = new JList();
	/** the labels for the detailed information */
	private final JLabel[] label = new JLabel[10];
	/** the text fields for detailed information about the person */
	private final JTextField[] textField = new JTextField[8];
	/** array of scroll panes used for the placement of JTextAreas and JList */
	private final JScrollPane[] scrollPane = new JScrollPane[2];
	/** pointer to the main callback */
	MainCallback callback;
	/** the person of the current working place */
	private final Person person;
	/** the session list is a static representation of the list entries
	 * and containing the session IDs in the same order as the list indices */
	private ArrayList<SessionLabel> sessionList = new ArrayList<SessionLabel>();
	/** the current person ID to identify the current person for which the test
	 * session selection panel is displayed
	 */
	private long personid = -1;

	/**
	 * @param callback
	 * @param personid
	 */
	public SessionAdministration(MainCallback callback, long personid)
	{
		this.callback = callback;
		// Must be set before initComponents and updateListBox run, because both read personid
		// rather than a parameter.
		this.personid = personid;
		// Loaded once and kept for the dialogs; initComponents loads the person again into its own
		// local variable.
		this.person = DatabaseConnector.getInstance().getPerson(personid);
		sessionList = DatabaseConnector.getInstance().getTestSessionLabels(personid);
		initComponents();
		updateListBox();
	}

	/**
	 * Initializes the components and action listeners.
	 */
	private void initComponents()
	{
		final Person person = DatabaseConnector.getInstance().getPerson(personid);		
		/* Listener for active buttons after selection of an item */
		final ListSelectionModel selectionModel = new SingleSelectionModel()
		{
			private static final long serialVersionUID = 1L;
			@Override
			public void updateSingleSelection(int oldIndex, int newIndex)
			{
				// Delete, show and copy read this stored index, while edit reads
				// list.getSelectedIndex(); both assume sessionList has the same order as the list
				// rows.
				index = newIndex;
				activateButtons(true);
			}
		};
		list.setSelectionModel(selectionModel);
		scrollPane[1] = new JScrollPane(list);
		scrollPane[1].setPreferredSize(new Dimension(130, 220));
		
		label[0] = new JLabel("Name");
		label[1] = new JLabel("Geburtsdatum");
		label[2] = new JLabel("SSW");
		label[3] = new JLabel("Geschlecht");
		label[4] = new JLabel("mehrsprachig");
		label[5] = new JLabel("Diagnose");
		label[6] = new JLabel("Verdachtsdiagnose");
		label[7] = new JLabel("letzte Änderung");
		label[8] = new JLabel("Anmerkung");
		label[9] = new JLabel("Testergebnisse");
		/*
		 * ActionListener für die Buttons, i = 0 ist "Neu".
		 * Das Ergebnis sind ein Testdatum und eine Testform
		 */
		actionListener[0] = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				TestSession session = new TestSession();
				session.setPersonID(personid);
				askTestDate(session);
			}
		};
		/*
		 * ActionListener für die Buttons, i = 1 ist "Bearbeiten".
		 * Öffnet die aktuelle Testform zur Bearbeitung.
		 */
		actionListener[1] = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The stored session is opened by its ID; a new session instead goes to
				// DataEntryPanel as an object, in setTestForm.
				callback.updateLayout(new DataEntryPanel(callback, 
						sessionList.get(list.getSelectedIndex()).getSessionID()), 
									  false, false);
			}
		};
		/*
		 * ActionListener für den Button "Löschen".
		 * Fragt nach einer Bestätigung und löscht dann die gewählte Testsitzung.
		 */
		actionListener[2] = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int r = JOptionPane.showConfirmDialog(
						callback.getContentPane(), 
						"Sollen die Testergebnisse wirklich gelöscht werden?", 
						"Warnung!", 
						JOptionPane.YES_NO_OPTION, 
						JOptionPane.ERROR_MESSAGE);
				if (r == JOptionPane.YES_OPTION)
				{
					String log = DatabaseConnector.getInstance().removeTestSession(
							sessionList.get(index).getSessionID());
					// A non-empty returned string is treated as an error text and shown to the
					// user.
					if (log.length() > 0)
						JOptionPane.showMessageDialog(scrollPane[1], 
							log, "Fehler beim Löschen", JOptionPane.ERROR_MESSAGE);
					// The list is reloaded even when the deletion reported an error. The index is
					// then reset and the buttons disabled, so no action can use an index that now
					// points at a shifted entry.
					updateListBox();
					index = -1;
					activateButtons(false);
				}
			}
		};
		/*
		 * ActionListener für den Button "Anzeigen".
		 * Zeigt das Protokoll der gewählten Testsitzung an.
		 */
		actionListener[3] = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				callback.displayProtocol(sessionList.get(index).getSessionID());
			}
		};
		// "Speichern" ist ohne Funktion
		actionListener[4] = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
			}
		};
		// "Drucken" ist ohne Funktion
		actionListener[5] = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
			}
		};
		// ActionListener für den Button, um die aktuelle Testform in die Zwischenablage
		// zu kopieren
		actionListener[6] = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				callback.copyDraft(sessionList.get(index).getSessionID());
			}
		};
		// Erzeugt die Buttons, weist Button-Labels und die ActionListener zu
		for (int i = 0; i < button.length; i++)
		{
			button[i] = new JButton(bLabel[i]);
			button[i].addActionListener(actionListener[i]);
		}
		// Runs after the loop because activateButtons touches button[1] to button[6]. Everything
		// except "Neu" stays disabled until a list entry is selected.
		activateButtons(false);
		// Personen-Informationsfelder
		textField[0] = new JTextField(person.getName());
		textField[0].setEditable(false);
		textField[0].setPreferredSize(new Dimension(130, 25));
		textField[1] = new JTextField(person.getBirthDayString());
		textField[1].setEditable(false);
		textField[1].setPreferredSize(new Dimension(130, 25));
		// The int argument only sets the column count; the shown text is set on the next line.
		textField[2] = new JTextField(40 - person.getSSW());
		textField[2].setEditable(false);
		textField[2].setPreferredSize(new Dimension(130, 25));
		// The week is counted back from 40: an SSW value of 3 shows "37. Woche".
		textField[2].setText((40 - person.getSSW()) + ". Woche");
		// A value of 0 shows "≥40. Woche" instead of "40. Woche".
		if (person.getSSW() == 0) textField[2].setText("\u226540. Woche");
		String[] sexLabel = {"keine Angabe", "Junge", "Mädchen"};
		// getSex() must be 0, 1 or 2, otherwise the array lookup throws. The same range applies to
		// the answerLabel lookups below.
		textField[3] = new JTextField(sexLabel[person.getSex()]);
		textField[3].setEditable(false);
		textField[3].setPreferredSize(new Dimension(130, 25));
		String[] answerLabel = {"keine Angabe", "nein", "ja"};
		textField[4] = new JTextField(answerLabel[person.getMigration()]);
		textField[4].setEditable(false);
		textField[4].setPreferredSize(new Dimension(130, 25));
		textField[5] = new JTextField(answerLabel[person.getDiagnosis()]);
		textField[5].setEditable(false);
		textField[5].setPreferredSize(new Dimension(130, 25));
		textField[6] = new JTextField(answerLabel[person.getDiagnosisSuspect()]);
		textField[6].setEditable(false);
		textField[6].setPreferredSize(new Dimension(130, 25));
		// Any exception while formatting the modification date, such as a missing date, shows
		// "---" instead.
		try
		{
			textField[7] = new JTextField(
					DateFormat.getDateInstance(
							DateFormat.FULL, Locale.GERMAN)
							.format(person.getModification()));
		} catch (Exception e)
		{
			textField[7] = new JTextField("---");
		}
		textField[7].setEditable(false);
		textField[7].setPreferredSize(new Dimension(130, 25));
		// Diagnose-, Verdachtsdiagnose- und Anmerkungstexte werden in einem Textfeld zusammengefasst
		String comment = "";
		// A blank line is added only between parts that are present. With only a comment, the text
		// is just "Anmerkung: …" with no leading blank lines. The three getters must not return
		// null.
		if (person.getDiagnosisText().length() > 0)
			comment = "Diagnose: " + person.getDiagnosisText();
		if (person.getDiagnosisSuspectText().length() > 0)
		{
			if (comment.length() > 0) comment += "\n\n";
			comment += "Verdachtsdiagnose: " + person.getDiagnosisSuspectText();
		}
		if (person.getComment().length() > 0)
		{
			if (comment.length() > 0) comment += "\n\n";
			comment += "Anmerkung: " + person.getComment();
		}
		JTextArea textArea = new JTextArea(comment);
		textArea.setFont(textField[7].getFont());
		textArea.setEditable(false);
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);
		// Takes the background of a read-only text field so the area matches the other read-only
		// fields.
		textArea.setBackground(textField[1].getBackground());
		scrollPane[0] = new JScrollPane(textArea);
		scrollPane[0].setPreferredSize(new Dimension(130, 100));
		for (int i = 0; i < 2; i++)
		{
			scrollPane[i].setHorizontalScrollBarPolicy(
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scrollPane[i].setVerticalScrollBarPolicy(
					ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollPane[i].setBorder(
					BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		}

	}

	/**
	 * Returns the layout panel containing the widgets and action listeners for this
	 * widget.
	 * 
	 * @return the widget's panel
	 */
	public JPanel getPanel()
	{
		CellConstraints cc = new CellConstraints();
		// Content sits in the odd rows 3 to 19, with 3dlu gaps in the even rows. Only the last row
		// grows, which gives the session list the spare height. Text fields span columns 3 to 5.
		PanelBuilder bBuilder = new PanelBuilder(new FormLayout(
				"right:pref, 3dlu, left:pref, 3dlu, left:pref",
				"0px, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, " +
				"3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref:grow"));

		bBuilder.add(label[0], cc.xy(1, 3));
		bBuilder.add(label[1], cc.xy(1, 5));
		bBuilder.add(label[2], cc.xy(1, 7));
		bBuilder.add(label[3], cc.xy(1, 9));
		bBuilder.add(label[5], cc.xy(1, 11));
		bBuilder.add(label[6], cc.xy(1, 13));
		bBuilder.add(label[7], cc.xy(1, 15));
		bBuilder.add(label[8], cc.xy(1, 17));
		bBuilder.add(label[9], cc.xy(1, 19));

		bBuilder.add(textField[0], cc.xyw(3, 3, 3));
		bBuilder.add(textField[1], cc.xyw(3, 5, 3));
		bBuilder.add(textField[2], cc.xyw(3, 7, 3));
		bBuilder.add(textField[3], cc.xyw(3, 9, 3));
		bBuilder.add(textField[5], cc.xyw(3, 11, 3));
		bBuilder.add(textField[6], cc.xyw(3, 13, 3));
		bBuilder.add(textField[7], cc.xyw(3, 15, 3));
		bBuilder.add(scrollPane[0], cc.xyw(3, 17, 3));

		ButtonStackBuilder bStack = new ButtonStackBuilder();
		bStack.addButton(button[0]);
		bStack.addRelatedGap();
		bStack.addButton(button[1]);
		bStack.addRelatedGap();
		bStack.addButton(button[2]);
		// Only buttons 0, 1, 2, 3 and 6 are placed. The separator splits the editing buttons from
		// show and copy.
		bStack.addButton(new JSeparator());
		bStack.addButton(button[3]);
		bStack.addRelatedGap();
		bStack.addButton(button[6]);
		bBuilder.add(scrollPane[1], cc.xy(3, 19, "center, fill"));
		bBuilder.add(bStack.getPanel(), cc.xy(5, 19, "center, top"));
		
		Border border = new TitledBorder("");
		border = BorderFactory.createTitledBorder(border, "Datenverwaltung", 0, 0, 
				new Font("Dialog", Font.BOLD, 14));
		JPanel panel = bBuilder.getPanel();
		panel.setBorder(border);
		return panel;
	}

	/**
	 * Activates or inactivates the buttons on the management panel, except
	 * the "Neu" button; this method is used by the listener of the JList
	 * to enable the buttons once an entry is selected.
	 * 
	 * @param activation		true is for "active", false for "inactive"
	 */
	private void activateButtons(boolean activation)
	{
		// Starts at 1 so that "Neu" stays enabled; the upper bound 7 matches the length of button.
		for (int i = 1; i < 7; i++) 
			button[i].setEnabled(activation);
	}
		
	/**
	 * Update the content of the list box with test date labels
	 * 
	 */
	public void updateListBox()
	{
		list.removeAll();
		// Reloaded from the database each time, so sessionList and the list rows stay in the same
		// order.
		sessionList = DatabaseConnector.getInstance().getTestSessionLabels(personid);
		String[] data = new String[sessionList.size()];
		for (int i = 0; i < data.length; i++)
			data[i] = sessionList.get(i).getLabel();
		list.setListData(data);
		list.repaint();
	}
	
	/**
	 * Invokes the dialog for entry of the test date information. This
	 * dialog is a modal JDialog that is centered on the parent's frame.
	 * 
	 * @param session the new test session
	 */
	private void askTestDate(TestSession session)
	{
		// Assumes the button is shown inside a JFrame, or the cast fails. The dialog is modal, so
		// setVisible(true) blocks until TestDatePanel closes it.
		JFrame f = (JFrame) SwingUtilities.getRoot(button[0]);
		JDialog dialog = new JDialog(f, "Testdatum eingeben:", true);
		dialog.setContentPane(
			new TestDatePanel(this, dialog, person.getBirthDay(), session, person.getSSW() ));
		dialog.setIconImage(IconManager.getImage("logo.png"));
		dialog.pack();
		// calculate position to center it
		int posY = f.getY() + f.getHeight() / 2 - dialog.getHeight() / 2;
		int posX = f.getX() + f.getWidth() / 2 - dialog.getWidth() / 2;
		dialog.setLocation(posX, posY);
		dialog.setVisible(true);
	}

	/**
	 * A call-back from the TestDatePanel to give the test date for further
	 * invocation of the test form selection panel
	 * 
	 * @see de.valmevel.et66.gui.administration.SessionInterface#setTestDate(de.valmevel.et66.data.TestSession)
	 */
	@Override
	public void setTestDate(TestSession session)
	{
		// Reached from the date dialog's "Weiter" handler after that dialog was closed, so the
		// form dialog follows as the next step.
		JFrame f = (JFrame) SwingUtilities.getRoot(button[0]);
		JDialog dialog = new JDialog(f, "Testform", true);
		dialog.setContentPane(new TestFormPanel(this, dialog, session));
		dialog.setIconImage(IconManager.getImage("logo.png"));
		// Set before pack so that pack uses 520 x 190 instead of the content's own size.
		dialog.setPreferredSize(new Dimension(520, 190));
		dialog.pack();
		// calculate position to center it
		int posY = f.getY() + f.getHeight() / 2 - dialog.getHeight() / 2;
		int posX = f.getX() + f.getWidth() / 2 - dialog.getWidth() / 2;
		dialog.setLocation(posX, posY);
		dialog.setVisible(true);
	}
	
	/**
	 * Calls the parent's layout manager to invoke a new panel for test 
	 * data entry
	 * 
	 * @see de.valmevel.et66.gui.administration.SessionInterface#setTestForm(de.valmevel.et66.data.TestSession)
	 */
	@Override
	public void setTestForm(TestSession session)
	{
		// Replaces the current view with data entry for the session built by the two dialogs.
		callback.updateLayout(new DataEntryPanel(callback, session), false, false);
	}
	
}

package de.valmevel.et66.gui.administration;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.toedter.calendar.JDateChooser;

import de.valmevel.et66.computation.DatabaseConnector;
import de.valmevel.et66.data.Person;
import de.valmevel.tools.AdminCallback;
import de.valmevel.tools.StringDocument;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * This class displays a graphical user interface where the
 * user can create a new or edit an existing person.
 */

public class EditPerson {
	
	/**
	 * Index order is shared with BUTTON and actionListener: 0 cancels, 1 resets, 2 stores.
	 */
	private final JButton[] button = new JButton[3];
	private final JTextField forename = new JTextField(30);
	private final JTextField lastname = new JTextField(30);
	private final JLabel birthLabel = new JLabel("Geburtsdatum");
	private final JLabel nameLabel1 = new JLabel("Vorname");
	private final JLabel nameLabel2 = new JLabel("Nachname");
	final JDateChooser birth = new JDateChooser("dd.MM.yyyy", "##.##.####", '-');
	private final JRadioButton[] genderButton = { new JRadioButton("keine Angabe"),
			new JRadioButton("Junge"), new JRadioButton("Mädchen")};
	private final JRadioButton[] migrationButton = { new JRadioButton("keine Angabe"),
			new JRadioButton("Nein"), new JRadioButton("Ja")};
	private final JRadioButton[] diagnosis1Button = { new JRadioButton("keine Angabe"),
			new JRadioButton("Nein"), new JRadioButton("Ja")};
	private final JRadioButton[] diagnosis2Button = { new JRadioButton("keine Angabe"),
			new JRadioButton("Nein"), new JRadioButton("Ja")};
	private final JEditorPane[] diagnosisPane = {
			new JEditorPane(),
			new JEditorPane()};
	private final JLabel modificationLabel = new JLabel("letzte Änderung");
	private final JTextField modification = new JTextField(30);
	private final JComboBox sswBox = new JComboBox(new String[]{"≥40", "39", "38", "37",
			"36", "35", "34", "33", "32", "31", "30", "29", "28", "27", "26", "25", "24", "23", "22", "21", "20"});
	private final JEditorPane annotation = new JEditorPane();
	private final ActionListener[] actionListener = new ActionListener[3];
	final AdminCallback call;
	private static final String[] BUTTON = {"Abbrechen", "Zurücksetzen", "Übernehmen"};
	/**
	 * A negative id marks a person not yet in the database, so storeData inserts instead of
	 * updating.
	 */
	private long personid = -1;
	
	/**
	 * Constructor of the non-database loading variant
	 * of this dialog.
	 * 
	 * @param callback Callback function to communicate with the calling object.
	 */
	public EditPerson(AdminCallback callback) {
		call = callback;
		
		// Specify the static onClick method for a new object
		actionListener[2] = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Store the data and call the administration screen.
				storeData();

			}
			
		};
		
		// A new person has no modification date, so the field and its label stay hidden.
		modificationLabel.setVisible(false);
		modification.setVisible(false);
		
		initComponents();
	}
	
	/**
	 * Constructor of the form to entry or edit information about a specific person.
	 * 
	 * @param callback   Callback function to communicate with the calling object.
	 * @param personid   ID of the according person from the database.
	 */
	public EditPerson(AdminCallback callback, final long personid) {
		call = callback;
		this.personid = personid;
		
		// Specify the static onClick method
		actionListener[2] = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Store the data and call the administration screen.
				if(storeData())
					call.administration(personid);
			}
			
		};
		
		initComponents();
		
		// Fill the elements with previous entered data
		Person person = DatabaseConnector.getInstance().getPerson(personid);
		
		modificationLabel.setVisible(true);
		modification.setVisible(true);
		
		// getModification is treated as epoch milliseconds and shown as a long German date.
		DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, Locale.GERMAN);
		modification.setText(df.format(new Date(person.getModification())));
		forename.setText(person.getFirstName());
		lastname.setText(person.getLastName());
		// The stored SSW value is the list index, not the week: index 0 is "≥40" and index 3 is
		// "37".
		sswBox.setSelectedIndex(person.getSSW());
		// Stored codes index the button arrays directly and must lie in 0..2. 0 is "keine Angabe",
		// 1 the second button and 2 the third.
		genderButton[person.getSex()].setSelected(true);
		migrationButton[person.getMigration()].setSelected(true);
		diagnosis1Button[person.getDiagnosis()].setSelected(true);
		diagnosis2Button[person.getDiagnosisSuspect()].setSelected(true);
		
		// If a diagnosis is available, the value of the diagnosis text
		// area must be set.
		if(person.getDiagnosis() == 2) this.diagnosisPane[0].setEnabled(true);
		if(person.getDiagnosisSuspect() == 2) this.diagnosisPane[1].setEnabled(true);
		
		diagnosisPane[0].setText(person.getDiagnosisText());
		diagnosisPane[1].setText(person.getDiagnosisSuspectText());
		
		// Set birthday date and do error handling
		int birthday[] = person.getBirthDay();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		try {
			// The array holds year, month and day. For example, {2015, 3, 7} becomes "7.3.2015",
			// which the default lenient parser accepts with single digits. On a parse error the
			// chooser stays empty.
			birth.setDate(dateFormat.parse(birthday[2] + "." + birthday[1] + "." + birthday[0]));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		annotation.setText(person.getComment());
	}
	
	/**
	 * Stores the former entered data as a new or updated person entry in the database
	 * and, if successfully, returns to the administration panel.
	 * <b>
	 * The data set will only be stored if all obligate forms were filled
	 * sufficient.
	 */
	private boolean storeData() {
		// Name errors are collected so that both labels can turn red before a single beep. Birth
		// date errors return at once.
		boolean success = true;
		Person person = new Person();
		
		person.setId(personid);
		
		// Reset the colors of several labels
		this.nameLabel1.setForeground(Color.black);
		this.nameLabel2.setForeground(Color.black);
		this.birthLabel.setForeground(Color.black);
		
		int[] birthday = new int[3];
		
		// An empty chooser makes getBirthDate throw while formatting, so that case ends here. An
		// out-of-range date returns null instead.
		try {
			// Set birthday date and do error handling
			birthday = getBirthDate();
		} catch (Exception e1) {
			// Marks the faulty input marked with color
			this.birthLabel.setForeground(Color.red);
			success = false;
			
			JOptionPane.showMessageDialog(annotation, 
					"Die Angaben zum Geburtstag sind fehlerhaft oder fehlen ganz.\nBitte überprüfen Sie das Datum.", 
					"Geburtstag", JOptionPane.ERROR_MESSAGE);
			
			return false;
		}
		
		// An invalid date has already been reported by getBirthDate()
		if(birthday == null) {
			this.birthLabel.setForeground(Color.red);
			return false;
		}
		
		// Only an empty field fails this check. A name made of spaces passes.
		if(forename.getText().length() == 0) {
			// Marks the faulty input marked with color
			this.nameLabel1.setForeground(Color.red);
			success = false;
		}
		
		if(lastname.getText().length() == 0) {
			// Marks the faulty input marked with color
			this.nameLabel2.setForeground(Color.red);
			success = false;
		}
		
		// Set radio button-specific values
		for(int i=0; i<3; i++) {
			if(genderButton[i].isSelected()) person.setSex(i);
			if(this.migrationButton[i].isSelected()) person.setMigration(i);
			if(this.diagnosis1Button[i].isSelected()) person.setDiagnosis(i);
			if(this.diagnosis2Button[i].isSelected()) person.setDiagnosisSuspect(i);
		}
		
		// Set text values
		person.setFirstName(forename.getText());
		person.setLastName(lastname.getText());
		
		// Set non-specific values
		person.setBirthDay(birthday);
		person.setComment(annotation.getText());
		person.setSSW(sswBox.getSelectedIndex());
		person.setDiagnosisText(this.diagnosisPane[0].getText());
		person.setDiagnosisSuspectText(this.diagnosisPane[1].getText());

		// If all inputs are valid, store the data and go back to the
		// administration panel
		if(success) {
			
			// Insert or update data set
			String log = "";
			if(personid < 0) {
				// If the insert fails, personid becomes -1 again, so the next attempt inserts once
				// more instead of updating.
				personid = DatabaseConnector.getInstance().insertPerson(person);
				
				if(personid == -1) log = "Beim Einfügen der Person in die Datenbank ist ein Fehler aufgetreten.";
			} else {
				log = DatabaseConnector.getInstance().updatePerson(person);
			}
				
			// An empty log means the insert or update succeeded. Otherwise the text is the error
			// shown to the user.
			if(log.length() > 0) {
				JOptionPane.showMessageDialog(annotation, 
						log,
						"Speicherfehler", 
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			// Return to the administration panel
			call.administration(personid);
			return true;
		} else {
			// Otherwise, tell about the faulty.
			Toolkit.getDefaultToolkit().beep();
		}
		
		return false;
	}
	
	/**
	 * Creates a panel with several elements and information 
	 * and returns it as a JPanel object.
	 * @return The JPanel object with all components.
	 */
	public JPanel getPanel() {
		// Create cell constraints
		CellConstraints cc = new CellConstraints();
		
		// Create panel layout
		FormLayout layout = new FormLayout(
				"right:pref, 10dlu, left:pref:grow, 3dlu, left:pref:grow, 3dlu, left:pref:grow",
				"3dlu, 0px, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 12dlu, pref, 1dlu, pref, 1dlu, pref:grow, 12dlu, pref, 1dlu, pref, 1dlu, pref:grow, 12dlu, pref, 3dlu, pref:grow, 12dlu, pref, 3dlu"
				);
		
		// Create the button bar
		ButtonBarBuilder buttonPanel = new ButtonBarBuilder();
		// The button order in the bar follows the array order: cancel, reset, store.
		buttonPanel.addButton(button[0]).addRelatedGap().addButton(button[1]).addRelatedGap().addButton(button[2]);
		
		PanelBuilder pBuilder = new PanelBuilder(layout);
		// Column 1 holds the labels. Columns 3, 5 and 7 hold the three radio buttons, or one field
		// spanning all five columns. Content sits on odd rows and gaps on even rows.
		pBuilder.add(nameLabel1, cc.xy(1, 3)); //$NON-NLS-1$
		pBuilder.add(forename, cc.xyw(3, 3, 5, "fill, center")); //$NON-NLS-1$
		
		pBuilder.add(nameLabel2, cc.xy(1, 5)); //$NON-NLS-1$
		pBuilder.add(lastname, cc.xyw(3, 5, 5, "fill, center")); //$NON-NLS-1$
		
		pBuilder.add(birthLabel, cc.xy(1, 7)); //$NON-NLS-1$
		pBuilder.add(birth, cc.xyw(3, 7, 5, "left, center"));
		
		pBuilder.addLabel("SSW", cc.xy(1, 9)); //$NON-NLS-1$
		pBuilder.add(sswBox, cc.xyw(3, 9, 5, "left, center")); //$NON-NLS-1$
		
		pBuilder.addLabel("Geschlecht", cc.xy(1, 11)); //$NON-NLS-1$
		// Screen order here is index 0, 2, 1. The stored sex code follows the array index, not the
		// column.
		pBuilder.add(genderButton[0], cc.xy(3, 11, "left, center")); //$NON-NLS-1$
		pBuilder.add(genderButton[2], cc.xy(5, 11, "left, center")); //$NON-NLS-1$
		pBuilder.add(genderButton[1], cc.xy(7, 11, "left, center")); //$NON-NLS-1$
		
		pBuilder.addLabel("Mehrsprachigkeit", cc.xy(1, 13)); //$NON-NLS-1$
		pBuilder.add(migrationButton[0], cc.xy(3, 13, "left, center")); //$NON-NLS-1$
		pBuilder.add(migrationButton[1], cc.xy(5, 13, "left, center")); //$NON-NLS-1$
		pBuilder.add(migrationButton[2], cc.xy(7, 13, "left, center")); //$NON-NLS-1$

		pBuilder.addLabel("Liegt bereits eine Diagnose vor?", cc.xyw(1, 15, 7, "left, center")); //$NON-NLS-1$
		pBuilder.add(diagnosis1Button[0], cc.xy(3, 17, "left, center")); //$NON-NLS-1$
		pBuilder.add(diagnosis1Button[1], cc.xy(5, 17, "left, center")); //$NON-NLS-1$
		pBuilder.add(diagnosis1Button[2], cc.xy(7, 17, "left, center")); //$NON-NLS-1$
		
		pBuilder.addLabel("Welche?", cc.xy(1, 19, "right, top")); //$NON-NLS-1$
		JScrollPane scroll2 = new JScrollPane(diagnosisPane[0]);
		scroll2.setPreferredSize(new Dimension(100, 50));
		pBuilder.add(scroll2, cc.xyw(3, 19, 5, "fill, fill"));
		
		pBuilder.addLabel("Liegen weitere Verdachtsdiagnosen vor?", cc.xyw(1, 21, 7, "left, center")); //$NON-NLS-1$
		pBuilder.add(diagnosis2Button[0], cc.xy(3, 23, "left, center")); //$NON-NLS-1$
		pBuilder.add(diagnosis2Button[1], cc.xy(5, 23, "left, center")); //$NON-NLS-1$
		pBuilder.add(diagnosis2Button[2], cc.xy(7, 23, "left, center")); //$NON-NLS-1$
		
		pBuilder.addLabel("Welche?", cc.xy(1, 25, "right, top")); //$NON-NLS-1$
		JScrollPane scroll3 = new JScrollPane(diagnosisPane[1]);
		scroll3.setPreferredSize(new Dimension(100, 50));
		pBuilder.add(scroll3, cc.xyw(3, 25, 5, "fill, fill"));
		
		pBuilder.add(modificationLabel, cc.xy(1, 27)); //$NON-NLS-1$
		pBuilder.add(modification, cc.xyw(3, 27, 5, "fill, center")); //$NON-NLS-1$

		pBuilder.addLabel("Anmerkungen", cc.xy(1, 29, "right, top")); //$NON-NLS-1$
		JScrollPane scroll1 = new JScrollPane(annotation);
		scroll1.setPreferredSize(new Dimension(300, 50));
		pBuilder.add(scroll1, cc.xyw(3, 29, 5, "fill, fill"));
		
		pBuilder.add(buttonPanel.build(), cc.xyw(1, 31, 7, "center, center")); //$NON-NLS-1$
		
		Border border = new TitledBorder("");
		border = BorderFactory.createTitledBorder(
                border,
                "personenbezogene Daten",
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION,
                new Font("Dialog", Font.BOLD, 14));
		
		// Further initialization
		JPanel panel = pBuilder.getPanel();
		panel.setBorder(border);
		
		// Set focus
		SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
		        forename.requestFocus();
		    }
		  });
		
		return panel;
	}
	
	/**
	 * Initialize all components.
	 */
	private void initComponents() {
		this.sswBox.setToolTipText("Bitte geben Sie hier an, in welcher Schwangerschaftswoche das Kind zur Welt kam.");
		
		// Do user input settings and checks.
		ButtonGroup bg[] = { new ButtonGroup(), new ButtonGroup(), new ButtonGroup(), new ButtonGroup()};
		for(int i=0; i<3; i++) {
			// Little trick which is necessary to get the current
			// radio button selection state from the action
			// listener method.
			final int j = i;
			
			// Put all radio buttons in a group and select the
			// default value "not determined" which is at
			// array position 0.
			bg[0].add(genderButton[i]);
			bg[1].add(migrationButton[i]);
			bg[2].add(diagnosis1Button[i]);
			bg[3].add(diagnosis2Button[i]);
			// Index 0 ("keine Angabe") is the default for every group.
			if(i==0) {
				genderButton[i].setSelected(true);
				migrationButton[i].setSelected(true);
				diagnosis1Button[i].setSelected(true);
				diagnosis2Button[i].setSelected(true);
			}
			
			// Enables the diagnosis entry text area if
			// the diagnosis is given.
			diagnosis1Button[i].addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Only the third button ("Ja") enables the text area. The deferred focus runs
					// after the button has finished handling its click.
					if(j == 2) {
						diagnosisPane[0].setEnabled(true);
						SwingUtilities.invokeLater(new Runnable() {
						    public void run() {
						        diagnosisPane[0].requestFocus();
						    }
						});
						diagnosisPane[0].requestFocus();
					} else {
						diagnosisPane[0].setEnabled(false);
					}
				}
				
			});
			diagnosis2Button[i].addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					if(j == 2) {
						diagnosisPane[1].setEnabled(true);
						SwingUtilities.invokeLater(new Runnable() {
						    public void run() {
						        diagnosisPane[1].requestFocus();
						    }
						});
					} else {
						diagnosisPane[1].setEnabled(false);
					}
				}
				
			});

		}
		
		
		// Restrict the selectable birth dates
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		try {
			// This range matches the year check in getBirthDate, 2000 to 2100.
			this.birth.setMinSelectableDate(dateFormat.parse("1.1.2000"));
			this.birth.setMaxSelectableDate(dateFormat.parse("1.1.2100"));
		} catch (ParseException e1) {
			// Should never happen
		}
		
		// Set tooltip text for several elements
		birth.setToolTipText("Bitte geben Sie den Geburtstag des Kindes im Format TT.MM.JJJJ ein.");
		forename.setToolTipText("Bitte geben Sie den Vornamen des Kindes ein.");
		lastname.setToolTipText("Bitte geben Sie den Nachnamen des Kindes ein.");

		// Set input restrictions
		diagnosisPane[0].setDocument(new StringDocument(diagnosisPane[0], 2000));
		diagnosisPane[1].setDocument(new StringDocument(diagnosisPane[0], 2000));
		annotation.setDocument(new StringDocument(diagnosisPane[0], 2000));
		forename.setDocument(new StringDocument(forename, 100));
		lastname.setDocument(new StringDocument(lastname, 100));
		
		// Set the reset button action listener
		actionListener[1] = new ActionListener() {
		
			@Override
			public void actionPerformed(ActionEvent arg0) {
				reset();
			
			}
			
		};
		
		// Specify the "Cancel" button behaviour
		actionListener[0] = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				call.back();
			}
			
		};
		
		// Disable all entries that should not be manipulated
		modification.setEnabled(false);
		diagnosisPane[0].setEnabled(false);
		diagnosisPane[1].setEnabled(false);
		
		// Create all buttons from the respective string array.
		for(int i=0; i<button.length; i++) {

			// Relies on actionListener[2] having been set by the constructor before this call.
			button[i] = new JButton(BUTTON[i]);
			button[i].addActionListener(actionListener[i]);
		}		
	}
	
	/**
	 * Resets all entries.
	 */
	private void reset() {
		forename.setText("");
		lastname.setText("");
		// After this, storing reports a missing birth date until a new one is chosen.
		birth.setDate(null);
		sswBox.setSelectedIndex(0);
		diagnosisPane[0].setText("");
		diagnosisPane[1].setText("");
		diagnosisPane[0].setEnabled(false);
		diagnosisPane[1].setEnabled(false);
		annotation.setText("");
		
		for(int i=0; i<3; i++) {
			// Index 0 is selected and the other buttons are cleared, which restores the state set
			// up in initComponents.
			if(i==0) {
				genderButton[i].setSelected(true);
				migrationButton[i].setSelected(true);
				diagnosis1Button[i].setSelected(true);
				diagnosis2Button[i].setSelected(true);
			} else {
				genderButton[i].setSelected(false);
				migrationButton[i].setSelected(false);
				diagnosis1Button[i].setSelected(false);
				diagnosis2Button[i].setSelected(false);
			}
		}
	}
	
	/**
	 * Returns the entered birth date.
	 * @return The array representation of a date of the format YYYY, MM, DD,
	 *         or null if the date is out of the valid range.
	 */
	public int[] getBirthDate()  {
		
		// Clear an earlier error mark before validating again.
		birthLabel.setForeground(Color.black);
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		// For example, "07.03.2015" splits into {"07", "03", "2015"} and is stored reversed as
		// {2015, 3, 7}.
		String[] date = dateFormat.format(birth.getDate()).split("\\.");
		
		int[] birthday = new int[3];
		
		try {
			birthday[0] = Integer.valueOf(date[2]);
			birthday[1] = Integer.valueOf(date[1]);
			birthday[2] = Integer.valueOf(date[0]);
			
			// Any range failure jumps to the catch block below, so a single message covers every
			// case.
			if(birthday[0] < 2000 || birthday[0] > 2100) throw new Exception();
			if(birthday[1] < 1 || birthday[1] > 12) throw new Exception();
			if(birthday[2] < 1 || birthday[2] > 31) throw new Exception();
			
		} catch(Exception e) {
			
			JOptionPane.showMessageDialog(annotation, 
					"Die Datumsangabe scheint fehlerhaft zu sein oder sie liegt außerhalb des gültigen Bereichs.\nBitte beachten Sie, dass Datumsangaben vor dem 1.1.2000 nicht zulässig sind.\nBitte überprüfen Sie die Angabe.", 
					"Datum fehlerhaft", 
					JOptionPane.ERROR_MESSAGE);
			// The dialog has already been shown here, so callers only mark the label and do not
			// report again.
			return null;
		}
		
		return birthday;
	}
}

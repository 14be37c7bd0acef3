/*
 * Keeps one undecorated popup frame where the user picks a person from the database and then one
 * of that person's test sessions; the chosen session's ID goes to the callback's displayProtocol.
 * getInstance creates the frame once and, on every call, reloads the people and rebuilds both
 * combo boxes and the panel, so it must run before display, which places the frame at the mouse
 * pointer. Choosing a person stores that person's ID in the package preferences and fills the
 * session box, and the stored ID preselects that person the next time. The frame hides itself once
 * a session is chosen, and when it loses focus or is deactivated, closed or iconified.
 */
package de.valmevel.et66.gui;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.et66.ET66;
import de.valmevel.et66.MainCallback;
import de.valmevel.et66.computation.DatabaseConnector;
import de.valmevel.et66.data.PersonLabel;
import de.valmevel.et66.data.SessionLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.PointerInfo;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class DataSelection extends JFrame {

	private static final long serialVersionUID = -2893586117764561231L;
	/**
	 * The boxes, lists and panel are static and are replaced on each getInstance call; entry i+1
	 * of each box shows element i of the matching list, and entry 0 is a placeholder.
	 */
	private static JComboBox personBox;
	private static JComboBox sessionBox = new JComboBox();
	MainCallback callback;

	private static JPanel panel;

	/**
	 * The single frame; it is reset to null when the window is closed, so the next getInstance
	 * call builds a new one.
	 */
	private static DataSelection dataSelection = null;

	private static ArrayList<PersonLabel> personList;
	private static ArrayList<SessionLabel> sessionList;

	/**
	 * Holds the last chosen person's ID under the key "id".
	 */
	private static Preferences prefs = Preferences
			.userNodeForPackage(ET66.class);

	private DataSelection() {
	}

	/**
	 * Returns the single frame with fresh data, building it first if needed; the callback is
	 * replaced on each call.
	 */
	public static DataSelection getInstance(MainCallback callback) {
		if (dataSelection == null) {
			dataSelection = new DataSelection();
			// Clearing the reference on close lets a later call start over with a new frame.
			dataSelection.addWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent e) {
					dataSelection = null;
				}
			});
			// Only set when the frame is new, before any pack or setVisible; Swing rejects this
			// call on a frame that is already displayable.
			dataSelection.setUndecorated(true);
		}
		dataSelection.setTitle("Datenauswahl");

		personList = DatabaseConnector.getInstance().getPersonLabels();
		dataSelection.setCallback(callback);
		// initComponents must run before getPanel, because the panel places the combo boxes it
		// creates.
		dataSelection.initComponents();
		panel = dataSelection.getPanel();

		panel.setBorder(BorderFactory.createEtchedBorder());
		dataSelection.setContentPane(panel);

		return dataSelection;
	}

	/**
	 * Requires an earlier getInstance call, since it works on the static frame. The frame's
	 * top-left corner goes to the pointer, and pack sizes it to the panel.
	 */
	public static void display() {
		PointerInfo pInfo = MouseInfo.getPointerInfo();
		dataSelection.setLocation(pInfo.getLocation().x, pInfo.getLocation().y);
		dataSelection.pack();
		dataSelection.setVisible(true);
	}

	private void initComponents() {

		String[] empty = {};
		sessionBox = new JComboBox(empty);

		/* People. */

		String[] names = new String[personList.size() + 1];
		names[0] = "--- Bitte auswählen ---";
		for (int i = 0; i < personList.size(); i++) {
			names[i + 1] = personList.get(i).getLabel();
		}
		personBox = new JComboBox(names);
		personBox.setPreferredSize(new Dimension(170, 25));

		/* Listener. */

		personBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSessionBox();
			}
		});

		// Preselects the stored person; if the ID is missing (-1) or not found, index stays 0 and
		// the placeholder shows. Example: a stored ID matching list element 2 gives index 3.
		try {

			// preferences
			int index = 0;
			long id = prefs.getLong("id", -1);
			for (int i = 0; i < personList.size(); i++) {
				if (personList.get(i).getId() == id) {
					index = i + 1;
				}
			}
			personBox.setSelectedIndex(index);
			// Fills the session box for the preselected person. The session listener is attached
			// only after this point, so filling the box here cannot call displayProtocol.
			setSessionBox();

		} catch (Exception e) {
			e.printStackTrace();
		}

		sessionBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int sessionindex = sessionBox.getSelectedIndex();

				// The placeholder only hides the frame; any other entry maps to sessionList[index
				// - 1].
				if (sessionindex == 0) {
					dataSelection.setVisible(false);
					return;
				} else {
					callback.displayProtocol(sessionList.get(sessionindex - 1)
							.getSessionID());
					dataSelection.setVisible(false);
				}
			}
		});
	}

	/**
	 * Fills the session box for the selected person, or empties it when the placeholder is
	 * selected.
	 */
	private void setSessionBox() {
		int index = personBox.getSelectedIndex();
		if (index > 0) {

			// Stores the ID as a string, which prefs.getLong in initComponents parses back.
			prefs.put("id", "" + personList.get(index - 1).getId());

			sessionList = DatabaseConnector.getInstance()
					.getTestSessionLabels(personList.get(index - 1).getId());
			String[] displayString = new String[sessionList.size() + 1];
			displayString[0] = "--- Bitte auswählen ---";
			for (int i = 0; i < sessionList.size(); i++) {
				displayString[i + 1] = sessionList.get(i).getLabel();
			}
			DefaultComboBoxModel model = new DefaultComboBoxModel(displayString);
			sessionBox.setModel(model); // changeEvent
			sessionBox.validate();
		} else {
			sessionBox.setModel(new DefaultComboBoxModel());
			return;
		}

	}

	/**
	 * Returns the selection panel.
	 */
	private JPanel getPanel() {

		// Columns are gap, right-aligned label, gap, left-aligned box, gap; rows are gap, person
		// row, gap, session row, gap.
		PanelBuilder pBuilder = new PanelBuilder(new FormLayout(
				"3dlu, right:p, 3dlu, left:p, 3dlu",
				"3dlu, p, 3dlu, p, 3dlu"));
		CellConstraints cc = new CellConstraints();

		pBuilder.addLabel("Person", cc.xy(2, 2));
		pBuilder.add(personBox, cc.xy(4, 2));

		pBuilder.addLabel("Testergebnis", cc.xy(2, 4));
		pBuilder.add(sessionBox, cc.xy(4, 4));

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(pBuilder.getPanel(), BorderLayout.CENTER);
		panel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
		panel.setAlignmentY(JPanel.CENTER_ALIGNMENT);

		// Hides the popup as soon as the panel loses focus.
		panel.addFocusListener(new FocusListener() {

			public void focusLost(FocusEvent e) {

				dataSelection.setVisible(false);

			}

			public void focusGained(FocusEvent e) {

			}

		});
		return panel;
	}

	private void setCallback(MainCallback callback) {
		this.callback = callback;
	}

	/**
	 * Runs the normal window handling first, then hides the frame, so the selector behaves like a
	 * popup that goes away when another window is activated.
	 */
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		if ((e.getID() == WindowEvent.WINDOW_DEACTIVATED)
				|| (e.getID() == WindowEvent.WINDOW_CLOSING)
				|| (e.getID() == WindowEvent.WINDOW_CLOSED)
				|| (e.getID() == WindowEvent.WINDOW_ICONIFIED)) {
			dataSelection.setVisible(false);
		}
	}

}

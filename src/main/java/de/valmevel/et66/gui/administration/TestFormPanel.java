/*
 * Builds a dialog panel that works out the age-appropriate test form from the session's age, lets
 * the user confirm it or pick another, and writes the choice back to the session. The constructor
 * turns the age into months, maps that to an index into TestLabel.TESTFORM, and wires the "Ja" and
 * "Nein" radio buttons so that "Ja" locks the combo box to that index and "Nein" unlocks it.
 * "Weiter" closes the dialog, stores the form and a validity flag on the session, and hands the
 * session to SessionInterface.setTestForm. "Abbrechen" only closes the dialog.
 */
package de.valmevel.et66.gui.administration;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.et66.data.TestLabel;
import de.valmevel.et66.data.TestSession;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class TestFormPanel extends JPanel {

	private static final long serialVersionUID = 568174579888329482L;
	
	private final JDialog dialog;
	/**
	 * Index of the age-appropriate form, set once in the constructor. The listeners read it to
	 * reset the combo box and to decide whether the age counts as valid.
	 */
	private int index = 0;
	
	public TestFormPanel(final SessionInterface si, final JDialog dialog, final TestSession session) {
		
		this.dialog = dialog;
		
		final JLabel formLabel = new JLabel("<html>Bitte wählen Sie die verwendete Testform:");
		
		int[] age = session.getAge();
		int days = age[2];
		// The age array holds years, months and days at positions 0, 1 and 2, and days count as
		// fractions of a 30-day month. For example, 1 year, 2 months and 15 days gives 12 + 2 +
		// 0.5 = 14.5 months.
		float months = age[1] + age[0]*12 + days / 30f;
		
		// Select the age-appropriate test form from the age in months
		
		if (months <= 7.5f) {
			// Each bound is an inclusive upper limit, so 14.5 months passes 12.0, falls within
			// 15.0 and gets index 3.
			index = 0;
		}
		else if (months <= 9.0f) {
			index = 1;
		}
		else if (months <= 12.0f) {
			index = 2;
		}
		else if (months <= 15.0f) {
			index = 3;
		}
		else if (months <= 18.0f) {
			index = 4;
		}
		else if (months <= 21.0f) {
			index = 5;
		}
		else if (months <= 24.0f) {
			index = 6;
		}
		else if (months <= 30.0f) {
			index = 7;
		}
		else if (months <= 36.0f) {
			index = 8;
		}
		else if (months <= 42.0f) {
			index = 9;
		}
		else if (months <= 48.0f) {
			index = 10;
		}
		else if (months <= 60.0f) {
			index = 11;
		}
		else {
			// Every age above 60 months shares the last index.
			index = 12;
		}
		
		final JComboBox formBox = new JComboBox(TestLabel.TESTFORM);
		formBox.setSelectedIndex(index);
		// A stored valid age starts with the box locked. An invalid one unlocks it further down,
		// together with preselecting "Nein".
		if (session.isValidAge()) formBox.setEnabled(false);
		
		JButton[] button = new JButton[] { new JButton("Abbrechen"), new JButton("Weiter") };
		final JRadioButton[] radio = new JRadioButton[] { new JRadioButton("Nein"), new JRadioButton("Ja") };
		
		ButtonGroup bg = new ButtonGroup();
		bg.add(radio[0]);
		bg.add(radio[1]);
		// Defaults to "Ja", meaning the computed form was used.
		radio[1].setSelected(true);
		
		radio[0].addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				formBox.setEnabled(true);
				formLabel.setEnabled(true);
			}
			
		});
		
		radio[1].addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				formBox.setEnabled(false);
				// Choosing "Ja" snaps the box back to the computed index, discarding any manual
				// choice.
				formBox.setSelectedIndex(index);
				formLabel.setEnabled(false);
			}
			
		});
		
		button[1].addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				close();
				// With "Ja" the computed index is stored directly. With "Nein" whatever the box
				// shows is stored.
				if (radio[1].isSelected()) session.setTestform(index); // use correct test form
				else session.setTestform(formBox.getSelectedIndex());
				// The age is marked valid only when the box matches the computed index. Choosing
				// "Nein" but leaving the box on the computed form therefore still counts as valid.
				if (formBox.getSelectedIndex() == index) session.setValidAge(true);
				else session.setValidAge(false);
				// The callback runs after the dialog has already been disposed.
				si.setTestForm(session);
			}
			
		});

		button[0].addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
			
		});
		
		CellConstraints cc = new CellConstraints();
		
		this.setLayout(new FormLayout("10dlu, pref:grow, 1dlu, left:max(50px;pref), 1dlu, left:max(50px;pref), 10dlu", "10dlu, pref:grow, 3dlu, pref, 3dlu, pref, 10dlu, pref, 10dlu"));
		
		String ageText = "";
		// Under one year, the text shows months to one decimal plus months and days. Otherwise it
		// shows whole months, cut off by the int cast, plus years and months, with singular "Jahr"
		// for exactly one year.
		if (age[0] < 1) {
			DecimalFormat df = new DecimalFormat("0.0");
			ageText = "<html>Sie haben hier die Möglichkeit, die verwendete Testform anzupassen. Das Kind war zum Zeitpunkt der Testung "+df.format(months)+" Monate (= "+age[1]+" Monate und "+age[2]+" Tage) alt.";
		}
		else if (age[0] == 1) {
			ageText = "<html>Sie haben hier die Möglichkeit, die verwendete Testform anzupassen. Das Kind war zum Zeitpunkt der Testung "+(int)months+" Monate (= "+age[0]+" Jahr und "+age[1]+" Monate) alt.";
		}
		else ageText = "<html>Sie haben hier die Möglichkeit, die verwendete Testform anzupassen. Das Kind war zum Zeitpunkt der Testung "+(int)months+" Monate (= "+age[0]+" Jahre und "+age[1]+" Monate) alt.";
		
		// Flag invalid age
		if (!session.isValidAge()) {
			// An invalid stored age preselects "Nein", unlocks the box and appends a red warning
			// to the age text.
			radio[0].setSelected(true);
			formBox.setEnabled(true);
			ageText = ageText + " <font color=\"#FF0000\">Das Alter liegt außerhalb des gültigen Bereichs.</font>";
		}
		
		this.add(new JLabel(ageText), cc.xyw(2, 2, 5, "fill, center"));
		
		// The question names the computed form, not the one currently selected in the box.
		this.add(new JLabel("<html>Wurde die alterskonforme Testform ("+TestLabel.TESTFORM[index]+") verwendet?"), cc.xy(2, 4, "right, center"));
		this.add(radio[0], cc.xy(4, 4, "left, center"));
		this.add(radio[1], cc.xy(6, 4, "left, center"));
		
		this.add(formLabel, cc.xy(2, 6, "right, center"));
		this.add(formBox, cc.xyw(4, 6, 3, "fill, center"));
		
		this.add(new ButtonBarBuilder().addButton(button[0]).addRelatedGap().addButton(button[1]).build(), cc.xyw(2, 8, 5, "center, center"));
		
		setPreferredSize(new Dimension(500, 170));
		
	}
	
	/**
	 * Hides and disposes the owning dialog. Both buttons call this before doing anything else.
	 */
	private void close() {
		dialog.setVisible(false);
		dialog.dispose();
	}
	
}

/*
 * Builds the display settings tab from stored Preferences and turns the widget states back into a
 * string map. The constructor reads each key, sets the widgets and places them in one FormLayout
 * grid. getSettings writes the same keys back as "true"/"false", a combo index or the password
 * text. check rejects password entries that differ, and reset restores the defaults without
 * touching the Preferences.
 */
package de.valmevel.et66.gui.settings;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.Arrays;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * Diese Klasse erzeugt ein kleines GUI, wo einige globale Einstellungen vor-
 * genommen werden können.
 * 
 */
public class BasicSettingsPanel extends SettingsPanel {
	private static final long serialVersionUID = -2299399232891313044L;

	// Information und JComboBoxen
	private final String[] reportLabels = { "Seite 2 (Grenzsteine)",
			"Seite 3 (Bemerkungen)", "Seite 4 (Bericht)" };
	private final JCheckBox[] reportCheckbox = new JCheckBox[reportLabels.length];
	private final JComboBox viewerBox = new JComboBox<String>(new String[] {
			"interne Anzeige", "externes Programm" });
	private final JCheckBox colorCheckbox = new JCheckBox();
	private final JCheckBox shortCheckbox = new JCheckBox();
	private final CellConstraints cc = new CellConstraints();
	private final JPasswordField[] pswd = new JPasswordField[] {
			new JPasswordField(10), new JPasswordField(10) };

	/**
	 * Konstruktor
	 * 
	 * @param prefs
	 */
	public BasicSettingsPanel(Preferences prefs) {
		setName("Darstellung");
		// The checkbox stands for greyscale, so it is the inverse of the "color" key: a stored
		// color=true, which is also the default, leaves it unticked.
		colorCheckbox.setSelected(!prefs.getBoolean("color", true));
		shortCheckbox.setSelected(prefs.getBoolean("short", false));
		// The stored index selects the viewer option; JComboBox throws an IllegalArgumentException
		// for an index outside 0..1.
		viewerBox.setSelectedIndex(prefs.getInt("viewer", 0));
		String[] keys = { "stones", "remarks", "report" };

		// Each page defaults to included when its key is absent from the Preferences.
		for (int i = 0; i < keys.length; i++) {
			reportCheckbox[i] = new JCheckBox();
			reportCheckbox[i].setSelected(prefs.getBoolean(keys[i], true));
		}

		// Columns 2 and 4 hold label and widget; content sits on the even rows 2 to 28, with gap
		// rows between them.
		final PanelBuilder reportBuilder = new PanelBuilder(new FormLayout(
				"3dlu, pref:grow, 3dlu, pref:grow, 3dlu", "8dlu, pref, 3dlu, "
						+ "pref,  3dlu, pref, 3dlu, pref, 20dlu, pref, 3dlu, pref, "
						+ "3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, "
						+ "pref, 3dlu, pref, 3dlu, pref, 10dlu"), this);

		reportBuilder.addSeparator("Darstellung und Dateneingabe",
				cc.xyw(2, 2, 3, "fill, center"));
		reportBuilder.addLabel("Graustufen", cc.xy(2, 4, "right, center"));
		reportBuilder.add(colorCheckbox, cc.xy(4, 4, "left, center"));
		reportBuilder.addLabel("Darstellung des Protokolls",
				cc.xy(2, 6, "right, center"));
		reportBuilder.add(viewerBox, cc.xy(4, 6, "left, center"));

		reportBuilder.addLabel("Kurzeingabe", cc.xy(2, 8, "right, center"));
		reportBuilder.add(shortCheckbox, cc.xy(4, 8, "left, center"));
		reportBuilder.addSeparator("Protokollabschnitte",
				cc.xyw(2, 10, 3, "fill, center"));

		// Row 12 + 2i places the page rows at 12, 14 and 16, skipping the gap rows between them.
		for (int i = 0; i < reportLabels.length; i++) {
			reportBuilder.addLabel(reportLabels[i],
					cc.xy(2, 12 + i * 2, "right, center"));
			reportBuilder.add(reportCheckbox[i],
					cc.xy(4, 12 + i * 2, "left, center"));
		}

		reportBuilder.addSeparator("Passwort", cc.xyw(2, 22, 3, "fill, center"));
		reportBuilder.add(new JLabel("Passwort"), cc.xy(2, 24, "right, center"));
		reportBuilder.add(pswd[0], cc.xy(4, 24, "left, center"));
		reportBuilder.add(new JLabel("Passwort (Wdh.)"), cc.xy(2, 26,
				"right, center"));
		reportBuilder.add(pswd[1], cc.xy(4, 26, "left, center"));

		// With a stored password both fields are prefilled with it, so check passes unchanged, and
		// a note spanning columns 2 to 4 appears in row 28.
		if (!prefs.get("pswd", "").equals("")) {
			pswd[0].setText(prefs.get("pswd", ""));
			pswd[1].setText(prefs.get("pswd", ""));
			reportBuilder.add(new JLabel("Es ist ein Passwort gesetzt."),
					cc.xyw(2, 28, 3, "center, center"));
		}
	}

	/**
	 * @see de.valmevel.et66.gui.settings.SettingsPanel#getSettings()
	 */
	public HashMap<String, String> getSettings() {
		final String[] keys = { "stones", "remarks", "report" };
		final HashMap<String, String> map = new HashMap<String, String>();
		// Negated again to undo the greyscale inversion, so a ticked box is saved as color=false.
		map.put("color", "" + !colorCheckbox.isSelected());
		map.put("short", "" + shortCheckbox.isSelected());
		map.put("viewer", "" + viewerBox.getSelectedIndex());

		// Relies on keys having at least as many entries as reportCheckbox.
		for (int i = 0; i < reportCheckbox.length; i++)
			map.put(keys[i], "" + reportCheckbox[i].isSelected());

		// Only the first field is saved, and check is what ensures the second matches it; an empty
		// field yields an empty string.
		map.put("pswd", new String(pswd[0].getPassword()));
		return map;
	}

	/**
	 * @see de.valmevel.et66.gui.settings.SettingsPanel#check()
	 */
	public boolean check() {
		final boolean pswdCheck = comparePasswords();

		// On a mismatch an error dialog opens over this panel and false is returned.
		if (!pswdCheck)
			JOptionPane.showMessageDialog(this,
					"Die Passw\u00f6rter sind nicht identisch.", "Passwort",
					JOptionPane.ERROR_MESSAGE);

		return pswdCheck;
	}

	/**
	 * @see de.valmevel.et66.gui.settings.SettingsPanel#reset()
	 */
	public void reset() {
		for (int i = 0; i < reportCheckbox.length; i++)
			reportCheckbox[i].setSelected(true);

		viewerBox.setSelectedIndex(0);
		// Unticking greyscale restores the color default, just as every page checkbox above is
		// ticked again.
		colorCheckbox.setSelected(false);
		shortCheckbox.setSelected(false);
		pswd[0].setText("");
		pswd[1].setText("");
	}

	/**
	 * Prüft, ob beide Passwörter übereinstimmen.
	 * 
	 * @return True = Passwort stimmt, False = Passwort stimmt nicht
	 */
	private boolean comparePasswords() {
		final char[] p1 = pswd[0].getPassword();
		final char[] p2 = pswd[1].getPassword();

		// Arrays.equals compares the lengths and then each char, so two empty fields count as
		// equal.
		return Arrays.equals(p1, p2);
	}

	/**
	 * @see de.valmevel.et66.gui.settings.SettingsPanel#stopPendingActions()
	 */
	public void stopPendingActions() {
	}
}

/*
 * Settings tab for choosing where results are kept, with the matching sub-panel shown below the
 * choice. Index 0 (local) switches DatabaseConnector to its local store and shows no sub-panel,
 * while indexes 1 and 2 embed a server panel or a DBMS panel. getSettings, check and reset
 * delegate to the embedded panel while one exists and otherwise fall back to fixed local
 * behaviour.
 */
package de.valmevel.et66.gui.settings;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.et66.computation.DatabaseConnector;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Diese Klasse stellt einen Wrapper für die drei Möglichkeiten der Aufbewahrung
 * der Ergebnisse dar. Die Ergebnisse können entweder lokal oder in einem
 * Datenbank-Management-System oder zentral auf einem Pearson-Server gespeichert
 * werden.
 */
public class DataStore extends SettingsPanel
{
	private static final long serialVersionUID = -2148239002615918016L;

	/**
	 * Auswahl des Speicherpfads.
	 */
	private final JComboBox<String> location = new JComboBox<String>(new String[] { "nur lokal", "Pearson-Datenserver",
			"Datenbank-Management-System" });
	private final Preferences prefs;
	/**
	 * Passed on to a new server panel each time index 1 is displayed.
	 */
	private int standardPort;
	/*
	 * Potentielles SettingsPanel, welches die Einstellungen des Speicherorts ändert.
	 */
	private SettingsPanel store = null;
	/**
	 * Container whose only child is the current store panel; it is emptied and refilled on every
	 * change of selection.
	 */
	private JPanel panel = new JPanel(new BorderLayout());

	public DataStore(Preferences prefs, int standardPort, final boolean error)
	{
		setName("Datenbank");
		this.prefs = prefs;
		this.standardPort = standardPort;
		setLayout(new FormLayout("3dlu, pref, 3dlu, pref:grow, 3dlu",
				"3dlu, pref, 3dlu, pref:grow, 3dlu"));
		add(new JLabel("Speicherort"), CC.xy(2, 2, "right, center"));
		add(location, CC.xy(4, 2, "left, center"));
		add(panel, CC.xyw(2, 4, 3, "fill, fill"));
		// Set before the listener is attached, so restoring the stored index does not disconnect;
		// the explicit call below builds the first view. A stored index outside 0..2 throws an
		// IllegalArgumentException.
		location.setSelectedIndex(prefs.getInt("location", 0));
		location.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				// Any change of location drops the current connection first and then rebuilds the
				// sub-panel.
				DatabaseConnector.getConnector().disconnect();
				displayConnection(error);
			}
		});
		displayConnection(error);
	}

	private void displayConnection(boolean error)
	{
		// A fresh sub-panel is created on every switch, so input typed into the previous one is
		// discarded.
		if (location.getSelectedIndex() == 0)
		{
			DatabaseConnector.getConnector().setLocalDatastore();
			panel.setVisible(false);
			panel.removeAll();
			store = null;
			panel.revalidate();
		}
		else if (location.getSelectedIndex() == 1)
		{
			panel.removeAll();
			store = new DatastorePanelServer(prefs, standardPort, error);
			panel.add(store, BorderLayout.CENTER);
			panel.revalidate();
			panel.setVisible(true);

			// Shown each time index 1 is displayed, construction included; getFrames()[0] requires
			// at least one frame to exist.
			JOptionPane.showMessageDialog(JFrame.getFrames()[0],
					"Der Betrieb des Auswertungsprogramms mit dem Datenserver ist veraltet und\n"
							+ "funktioniert nicht mehr stabil. Bitte verwenden Sie ein Datenbank-System,\n"
							+ "oder steigen Sie auf ein solches um, falls Sie aktuell den Datenserver ver-\n"
							+ "wenden.\n\n"
							+ "Es stehen Ihnen hierf\u00fcr unter dem Listenpunkt 'Datenbank-Management-System' \n"
							+ "Verbindungen zu MySQL, MariaDB, H2 oder PostgreSQL zur Verf\u00fcgung.",
					"Datenserver veraltet", JOptionPane.WARNING_MESSAGE);
		}
		else if (location.getSelectedIndex() == 2)
		{
			panel.removeAll();
			store = new DatastorePanelDBMS(prefs, error);
			panel.add(store, BorderLayout.CENTER);
			panel.revalidate();
			panel.setVisible(true);
		}
	}

	/**
	 * @see de.valmevel.et66.gui.settings.SettingsPanel#getSettings()
	 */
	public HashMap<String, String> getSettings()
	{
		if (store != null)
			return store.getSettings();
		else
		{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("location", "0");
			
			// Änderung berichten
			if(!prefs.get("location", "0").equals("0"))
			{
				long serverChange = prefs.getLong("serverChange", 0);
				map.put("serverChange", (serverChange+1) + "");
			}

			return map;
		}
	}

	/**
	 * @see de.valmevel.et66.gui.settings.SettingsPanel#check()
	 */
	public boolean check()
	{
		if (store != null)
			return store.check();

		// Local storage has no input to validate.
		return true;
	}

	/**
	 * @see de.valmevel.et66.gui.settings.SettingsPanel#reset()
	 */
	public void reset()
	{
		// With local selected there is no sub-panel and nothing to reset.
		if (store != null)
			store.reset();
	}

	/**
	 * @return das Panel des gewählten Speicherorts (null für lokal)
	 */
	public SettingsPanel getStore()
	{
		return store;
	}

	/**
	 * @see de.valmevel.et66.gui.settings.SettingsPanel#stopPendingActions()
	 */
	public void stopPendingActions()
	{
	}
}

/*
 * Shows a modal settings dialog with two tabs, a general panel and a data-store panel, and blocks
 * until the dialog closes. Save first runs check() on every panel, then writes each panel's
 * getSettings() pairs into the given Preferences, switches the server data store when "location"
 * is positive, and closes. Reset calls reset() on each panel. Every way out goes through close(),
 * which stops pending panel work and clears TestLabel.blockDialog, which is set to true on
 * opening.
 */
package de.valmevel.et66.gui.settings;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.et66.computation.DatabaseConnector;
import de.valmevel.et66.data.TestLabel;
import de.valmevel.et66.icons.IconManager;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class SettingsDialog extends JDialog {

	private static final long serialVersionUID = 3087699985476485459L;

	private final SettingsPanel[] panels = new SettingsPanel[2];
	private final JTabbedPane tPane;

	public SettingsDialog(JFrame parent, final Preferences prefs, int standardPort,
			boolean error) {
		super(parent, "Einstellungen", true);
		TestLabel.blockDialog = true;

		// The window's close button does nothing by itself, so closing it also runs close() and
		// the shared flag is cleared.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}

		});
		setName("Einstellungen");
		try {
			this.setIconImage(IconManager.getImageIcon(IconManager.SETTINGS_SMALL).getImage());
		} catch (Exception ex) {
		}

		tPane = new JTabbedPane();
		panels[0] = new BasicSettingsPanel(prefs);
		// Index 1 must stay the DataStore panel, because the error flag and getDataStore both rely
		// on it.
		panels[1] = new DataStore(prefs, standardPort, error);

		tPane.addTab(panels[0].getName(), panels[0]);
		tPane.addTab(panels[1].getName(), panels[1]);

		// When the dialog is opened because of an error, the data-store tab is shown first.
		if (error) {
			tPane.setSelectedIndex(1);
		}

		JButton save = new JButton("Übernehmen");
		save.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				save(prefs);
			}
		});

		JButton reset = new JButton("Zurücksetzen");
		reset.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < panels.length; i++) {
					panels[i].reset();
				}
			}
		});

		JButton close = new JButton("Schließen");
		close.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});

		JLabel title = new JLabel("Einstellungen");
		title.setFont(new Font("Dialog", Font.BOLD, 16));

		CellConstraints cc = new CellConstraints();
		JPanel contentPane = new JPanel();
		// The layout has one growing column with 10px margins. Its rows hold the title, the tab
		// pane (which takes the extra height) and the button bar, separated by 10px gaps.
		contentPane.setLayout(new FormLayout(
				"10px, pref:grow, 10px",
				"10px, pref, 10px, pref:grow, 10px, pref, 10px"));
		
		contentPane.add(title, cc.xy(2, 2, "center, center"));
		contentPane.add(tPane, cc.xy(2, 4, "fill, fill"));
		contentPane.add(new ButtonBarBuilder()
				.addButton(new JButton[] { close, reset, save })
				.build(), cc.xy(2, 6, "center, center"));
		setContentPane(contentPane);

		try {
			// This replaces the icon set above when the resource loads; if loading throws, the
			// earlier icon stays.
			setIconImage(new ImageIcon(getClass().getResource(
					"/de/valmevel/et66/gui/settings.png")).getImage());
		} catch (Exception ex) {
		}

		// The dialog is placed 50px right of and below the parent's corner, or below and right of
		// the screen origin when there is no parent.
		int posY = (parent != null ? parent.getY() : 0) + 50;
		int posX = (parent != null ? parent.getX() : 0) + 50;

		setLocation(posX, posY);
		this.setPreferredSize(new Dimension(530, 600));
		pack();
		// Because the dialog is modal, this call, and so the constructor, returns only after the
		// dialog has been closed.
		this.setVisible(true);

	}

	private void save(Preferences prefs) {

		// true if everything OK
		boolean success = true;
		// Every panel is checked, not just those up to the first failure, so each can mark its
		// invalid fields. Only the first failing tab is selected; if both fail, tab 0 is shown.
		for (int panelIndex = 0; panelIndex < panels.length; panelIndex++) {
			if (!panels[panelIndex].check()) {
				// activate panel with error
				if (success) {
					tPane.setSelectedIndex(panelIndex);
				}
				success = false;
			}
		}

		if (!success) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		// All options OK, save settings
		String serverChange = null;
		// "serverChange" is removed from each panel's map so it is not stored with the other keys;
		// if more than one panel supplies it, the last one wins.
		for (int panelIndex = 0; panelIndex < panels.length; panelIndex++) {
			HashMap<String, String> map = panels[panelIndex].getSettings();
			if (map.containsKey("serverChange"))
				serverChange = map.remove("serverChange");
			for (String key : map.keySet()) {
				prefs.put(key, map.get(key));

			}
		}
		// Only a positive "location" switches the connector's server data store, and the wait
		// cursor covers that call.
		if (prefs.getInt("location", 0) > 0) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			DatabaseConnector.getConnector().setServerDatastore(
					prefs.getInt("location", 0));
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		// die Änderung erst melden, wenn der neue Speicherort eingerichtet ist
		if (serverChange != null)
			prefs.put("serverChange", serverChange);
		close();
	}

	private void close() {
		// Panels are stopped before disposal so their pending actions do not outlive the dialog.
		for (int i = 0; i < panels.length; i++) {
			panels[i].stopPendingActions();
			panels[i].setVisible(false);
		}
		TestLabel.blockDialog = false;
		setVisible(false);
		dispose();
	}

	/**
	 * This casts the data-store tab's current store; if that store is not a DatastorePanelServer,
	 * a ClassCastException is thrown.
	 */
	public DatastorePanelServer getDataStore() {
		return (DatastorePanelServer) ((DataStore) panels[1]).getStore();
	}
}

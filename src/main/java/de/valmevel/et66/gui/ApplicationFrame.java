/*
 * Builds the main window: a menu bar with three menus and a toolbar of five buttons, each item or
 * button forwarding to one MainCallback method. changePanel swaps in a new content panel with a
 * toolbar on top and records whether the shown panel is named "dataentry". acceptDataEntryChange
 * reads that flag to ask for confirmation before the gated menu and toolbar actions run. Closing
 * the window is routed to callback.end, as the frame does not close itself. The menu bar and
 * default toolbar are static, so every instance of this frame shares them.
 */
package de.valmevel.et66.gui;

import de.valmevel.et66.MainCallback;
import de.valmevel.et66.data.TestLabel;
import de.valmevel.et66.icons.IconManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

/**
 * Main frame which contains the menuitems and buttons for the dynamic panels
 */
public class ApplicationFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so one menu bar is shared by all ApplicationFrame instances, and each run of init
	 * adds three more menus to it.
	 */
	private static JMenuBar jMenuBar = new JMenuBar();
	MainCallback callback = null;
	/**
	 * Also static and shared; changePanel(JPanel) moves it into each new content panel, since a
	 * Swing component has only one parent.
	 */
	private final static JToolBar toolBar = new JToolBar();
	private final JButton[] tools = new JButton[5];
	/**
	 * Entries are wired by position: init attaches actionListenerData[i] to the item built from
	 * LABEL_DATA[i], so reordering a label needs the same change to its listener and to the icon
	 * and menu lines that use fixed indexes.
	 */
	private final String[] LABEL_DATA = { "Datenverwaltung", "Lokale Datenbank sichern", "Lokale Datenbank einspielen", "Datentransfer", "Einstellungen", "Beenden" };
	private final String[] LABEL_RESULTS = { "Protokoll direkt anwählen", "Auswahl von Testungen zur Darstellung des Entwicklungsverlaufs" };
	private final String[] LABEL_HELP = { "Manual", "Normwertrechner", "Update-Informationen", "Über das Programm ..." };
	private final JMenuItem[] menuItemData = new JMenuItem[LABEL_DATA.length];
	private final JMenuItem[] menuItemResults = new JMenuItem[LABEL_RESULTS.length];
	private final JMenuItem[] menuItemHelp = new JMenuItem[LABEL_HELP.length];
	/**
	 * True only while the last panel passed to changePanel was named "dataentry".
	 */
	private boolean dataEntryDisplayed = false;

	public ApplicationFrame(final MainCallback callback) {
		this.callback = callback;
		// Catching Error as well as Exception also swallows linkage errors raised while creating
		// the Mac handler, so the frame is built either way.
		try {
			if (TestLabel.MAC)
				new MacMenuHandler(callback);
		} catch (Error | Exception e) {
			// The Mac menu integration is optional
		}
		// A failure in init is only printed, so the constructor can return a partly built frame.
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Init menu
	 */
	private void init() {
		this.setTitle(TestLabel.TITLE);
		this.setIconImage(IconManager.getImage("logo.png"));
		// The frame neither hides nor disposes itself on the close button; processWindowEvent
		// hands WINDOW_CLOSING to callback.end, which decides what happens.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				processWindowEvent(e);
			}
		});

		ActionListener[] actionListenerData = new ActionListener[LABEL_DATA.length];
		ActionListener[] actionListenerResults = new ActionListener[LABEL_RESULTS.length];
		ActionListener[] actionListenerHelp = new ActionListener[LABEL_HELP.length];
		ActionListener[] actionListenerTool = new ActionListener[tools.length];
		// ---------------------------------------------------------------------------------------------------
		actionListenerData[0] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (acceptDataEntryChange())
					callback.personAdministration();
			}
		};
		// Backup
		actionListenerData[1] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				callback.backup();
			}
		};
		// Restore
		actionListenerData[2] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				callback.restore();
			}
		};
		// Transfer
		actionListenerData[3] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				callback.transfer();
			}
		};
		// ---------------------------------------------------------------------------------------------------
		actionListenerData[4] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				callback.settings();
			}
		};
		// -----------------------------------------------------------------------------------------------------
		actionListenerData[5] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				callback.end();
			}
		};
		// -----------------------------------------------------------------------------------------------------

		// Menuitem display protocol
		actionListenerResults[0] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (acceptDataEntryChange())
					callback.displayProtocol(-1);
			}
		};
		// Menuitem chart
		actionListenerResults[1] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (acceptDataEntryChange())
					callback.chart();
			}
		};
		// -----------------------------------------------------------------------------------------------------

		// Manual
		actionListenerHelp[0] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				callback.help();
			}
		};
		actionListenerHelp[1] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				callback.calculator();
			}
		};
		// Update
		actionListenerHelp[2] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				callback.checkForUpdates();
			}
		};
		// Info
		actionListenerHelp[3] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				callback.about();
			}
		};

		// Tool Buttons
		// New person
		actionListenerTool[0] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (acceptDataEntryChange())
					callback.newPerson();
			}
		};
		// Display protocol
		actionListenerTool[1] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (acceptDataEntryChange())
					callback.displayProtocol(-1);
			}
		};
		// Calculator
		actionListenerTool[2] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				callback.calculator();
			}
		};
		// Chart
		actionListenerTool[3] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (acceptDataEntryChange())
					callback.chart();
			}
		};
		// Manual
		actionListenerTool[4] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				callback.help();
			}
		};

		tools[0] = new JButton(IconManager.getImageIcon("new_big.png"));
		tools[0].setToolTipText("Neue Person anlegen");
		tools[1] = new JButton(IconManager.getImageIcon("display_big.png"));
		tools[1].setToolTipText("Protokoll direkt anwählen");
		tools[2] = new JButton(IconManager.getImageIcon("calculator_big.png"));
		tools[2].setToolTipText("Normwertrechner");
		tools[3] = new JButton(IconManager.getImageIcon("profile_big.png"));
		tools[3].setToolTipText("Diagramme");
		tools[4] = new JButton(IconManager.getImageIcon("help_big.png"));
		tools[4].setToolTipText("Manual");

		for (int i = 0; i < menuItemData.length; i++) {
			menuItemData[i] = new JMenuItem(LABEL_DATA[i]);
			menuItemData[i].addActionListener(actionListenerData[i]);
		}
		menuItemData[0].setIcon(IconManager.getImageIcon("new_small.png"));
		menuItemData[1].setIcon(IconManager.getImageIcon("backup_small.png"));
		menuItemData[2].setIcon(IconManager.getImageIcon("restore_small.png"));
		menuItemData[3].setIcon(IconManager.getImageIcon("restore_small.png"));
		menuItemData[4].setIcon(IconManager.getImageIcon("settings_small.png"));
		menuItemData[5].setIcon(IconManager.getImageIcon("leave_small.png"));

		for (int i = 0; i < menuItemResults.length; i++) {
			menuItemResults[i] = new JMenuItem(LABEL_RESULTS[i]);
			menuItemResults[i].addActionListener(actionListenerResults[i]);
		}
		menuItemResults[0].setIcon(IconManager.getImageIcon("display_small.png"));
		menuItemResults[1].setIcon(IconManager.getImageIcon("profile_small.png"));

		for (int i = 0; i < menuItemHelp.length; i++) {
			menuItemHelp[i] = new JMenuItem(LABEL_HELP[i]);
			menuItemHelp[i].addActionListener(actionListenerHelp[i]);
		}
		menuItemHelp[0].setIcon(IconManager.getImageIcon("help_small.png"));
		menuItemHelp[1].setIcon(IconManager.getImageIcon("calculator_small.png"));
		menuItemHelp[2].setIcon(IconManager.getImageIcon("update_small.png"));

		// Both branches attach the same listeners; on Mac each button also gets the client
		// property "JButton.buttonType" set to an empty string.
		if (TestLabel.MAC) {
			for (int i = 0; i < tools.length; i++) {
				tools[i].addActionListener(actionListenerTool[i]);
				tools[i].putClientProperty("JButton.buttonType", "");
			}
		} else {
			for (int i = 0; i < tools.length; i++) {
				tools[i].addActionListener(actionListenerTool[i]);
			}
		}

		// New person stands alone, protocol, calculator and chart form one group, and manual
		// follows; since toolBar is static, a second init would add the buttons again.
		toolBar.add(tools[0]);
		toolBar.add(new JToolBar.Separator());
		toolBar.add(tools[1]);
		toolBar.add(tools[2]);
		toolBar.add(tools[3]);
		toolBar.add(new JToolBar.Separator());
		toolBar.add(tools[4]);
		toolBar.add(new JToolBar.Separator());
		toolBar.setOrientation(JToolBar.HORIZONTAL);
		toolBar.setFloatable(true);
		toolBar.setBorder(BorderFactory.createEtchedBorder());

		/**
		 * Menübar anlegen
		 */
		// Menü Daten
		final JMenu menuData = new JMenu("Daten");
		menuData.add(menuItemData[0]);
		menuData.add(new JSeparator());
		menuData.add(menuItemData[1]);
		menuData.add(menuItemData[2]);
		menuData.add(menuItemData[3]);
		// On Mac the settings and exit items, and below the about item, stay out of the menus,
		// though they are still created and wired above.
		if (!TestLabel.MAC) {
			menuData.add(menuItemData[4]);
			menuData.add(new JSeparator());
			menuData.add(menuItemData[5]);
		}

		// Menü Ergebnisse
		final JMenu menuResults = new JMenu("Ergebnisse");
		menuResults.add(menuItemResults[0]);
		menuResults.add(menuItemResults[1]);

		// Manual etc.
		final JMenu menuHelp = new JMenu("Hilfe");
		menuHelp.add(menuItemHelp[0]);
		menuHelp.add(new JSeparator());
		menuHelp.add(menuItemHelp[1]);
		menuHelp.add(menuItemHelp[2]);
		if (!TestLabel.MAC) {
			menuHelp.add(new JSeparator());
			menuHelp.add(menuItemHelp[3]);
		}

		// Neue Leiste
		jMenuBar.add(menuData);
		jMenuBar.add(menuResults);
		jMenuBar.add(menuHelp);
		setJMenuBar(jMenuBar);
		// No panel has been set yet, so pack sizes the frame from the menu bar and the default
		// content pane; changePanel replaces that content later.
		pack();

	}

	/**
	 * Changes panels runtime
	 *
	 * @param p
	 *            The new panel
	 */
	public void changePanel(JPanel p) {
		// A panel without a name makes getName return null and equals throw NullPointerException,
		// which the catch turns into false; any other name clears the flag too.
		try {
			if (p.getName().equals("dataentry"))
				dataEntryDisplayed = true;
			else
				dataEntryDisplayed = false;
		} catch (Exception e) {
			dataEntryDisplayed = false;
		}
		// A new wrapper panel is built on each call with the shared toolbar on top and p in the
		// center; validate lays out the swapped content pane.
		JPanel mainContentPanel = new JPanel();
		mainContentPanel.setLayout(new BorderLayout());
		mainContentPanel.add(toolBar, BorderLayout.NORTH);
		p.setMinimumSize(new Dimension(800, 600));
		mainContentPanel.add(p, BorderLayout.CENTER);
		this.setContentPane(mainContentPanel);
		this.validate();
	}

	/**
	 * Changes panels runtime
	 *
	 * @param p
	 *            The new panel
	 */
	public void changePanel(JPanel p, JToolBar newtoolbar) {
		try {
			if (p.getName().equals("dataentry"))
				dataEntryDisplayed = true;
			else
				dataEntryDisplayed = false;
		} catch (Exception e) {
			dataEntryDisplayed = false;
		}
		JPanel mainContentPanel = new JPanel();
		mainContentPanel.setLayout(new BorderLayout());
		mainContentPanel.add(newtoolbar, BorderLayout.NORTH);
		// Unlike the other overload, this one shows the caller's toolbar and wraps p in a scroll
		// pane whose vertical scrolling moves 60 pixels per unit step.
		p.setMinimumSize(new Dimension(1024, 968));
		JScrollPane scroll = new JScrollPane(p);
		scroll.getVerticalScrollBar().setUnitIncrement(60);
		mainContentPanel.add(scroll, BorderLayout.CENTER);
		this.setContentPane(mainContentPanel);
		this.validate();
	}

	/**
	 * Get the actual panel
	 *
	 * @return The actual panel
	 */
	public JPanel getPane() {
		// Returns the wrapper panel built by changePanel, not the panel that was passed in.
		return (JPanel) this.getContentPane();
	}

	/**
	 * Default handling in super runs first; only WINDOW_CLOSING then reaches callback.end, while
	 * other ids, including the WINDOW_CLOSED forwarded by the listener in init, only go to super.
	 */
	@Override
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			callback.end();
		}
	}

	/**
	 * Shows a message box if some data were not saved.
	 */
	private boolean acceptDataEntryChange() {
		// Returns true without a dialog when no data entry panel is shown; otherwise only Yes
		// returns true, while No or closing the dialog returns false.
		if (dataEntryDisplayed) {
			int r = JOptionPane.showConfirmDialog(getContentPane(),
					"Sie befinden sich im Moment in der Dateneingabe.\n"
							+ "Daten, die noch nicht gespeichert wurden, gehen verloren.\n"
							+ "Das Programm speichert Daten stets beim Druck auf 'Auswerten' und 'Protokoll'.\n\n" + "Möchten Sie weitermachen?", "Weiter?",
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (r == JOptionPane.YES_OPTION)
				return true;
			else
				return false;
		} else {
			return true;
		}
	}

	/**
	 * Enables or disables the menu item Datentransfer
	 *
	 * @param active
	 *            Menu item active
	 */
	public void setDataTransferEnabled(boolean active) {
		// Index 3 is the Datentransfer menu item; no toolbar button calls transfer, so this item
		// is the only control affected.
		menuItemData[3].setEnabled(active);
	}

}

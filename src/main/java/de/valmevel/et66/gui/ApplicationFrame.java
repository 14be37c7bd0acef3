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
	private static JMenuBar jMenuBar = new JMenuBar();
	MainCallback callback = null;
	private final static JToolBar toolBar = new JToolBar();
	private final JButton[] tools = new JButton[5];
	private final String[] LABEL_A = { "Datenverwaltung", "Lokale Datenbank sichern", "Lokale Datenbank einspielen", "Datentransfer", "Einstellungen", "Beenden" };
	private final String[] LABEL_B = { "Protokoll direkt anwählen", "Auswahl von Testungen zur Darstellung des Entwicklungsverlaufs" };
	private final String[] LABEL_C = { "Manual", "Normwertrechner", "Update-Informationen", "Über das Programm ..." };
	private final JMenuItem[] menuItemA = new JMenuItem[LABEL_A.length];
	private final JMenuItem[] menuItemB = new JMenuItem[LABEL_B.length];
	private final JMenuItem[] menuItemC = new JMenuItem[LABEL_C.length];
	private boolean dataEntryDisplayed = false;

	public ApplicationFrame(final MainCallback callback) {
		this.callback = callback;
		try {
			if (TestLabel.MAC)
				new MacMenuHandler(callback);
		} catch (Error | Exception e) {
			// The Mac menu integration is optional
		}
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
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				processWindowEvent(e);
			}
		});

		ActionListener[] actionListenerA = new ActionListener[LABEL_A.length];
		ActionListener[] actionListenerB = new ActionListener[LABEL_B.length];
		ActionListener[] actionListenerC = new ActionListener[LABEL_C.length];
		ActionListener[] actionListenerTool = new ActionListener[tools.length];
		// ---------------------------------------------------------------------------------------------------
		actionListenerA[0] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (acceptDataEntryChange())
					callback.personAdministration();
			}
		};
		// Backup
		actionListenerA[1] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				callback.backup();
			}
		};
		// Restore
		actionListenerA[2] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				callback.restore();
			}
		};
		// Transfer
		actionListenerA[3] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				callback.transfer();
			}
		};
		// ---------------------------------------------------------------------------------------------------
		actionListenerA[4] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				callback.settings();
			}
		};
		// -----------------------------------------------------------------------------------------------------
		actionListenerA[5] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				callback.end();
			}
		};
		// -----------------------------------------------------------------------------------------------------

		// Menuitem display protocol
		actionListenerB[0] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (acceptDataEntryChange())
					callback.displayProtocol(-1);
			}
		};
		// Menuitem chart
		actionListenerB[1] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (acceptDataEntryChange())
					callback.chart();
			}
		};
		// -----------------------------------------------------------------------------------------------------

		// Manual
		actionListenerC[0] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				callback.help();
			}
		};
		actionListenerC[1] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				callback.calculator();
			}
		};
		// Update
		actionListenerC[2] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				callback.checkForUpdates();
			}
		};
		// Info
		actionListenerC[3] = new ActionListener() {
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

		for (int i = 0; i < menuItemA.length; i++) {
			menuItemA[i] = new JMenuItem(LABEL_A[i]);
			menuItemA[i].addActionListener(actionListenerA[i]);
		}
		menuItemA[0].setIcon(IconManager.getImageIcon("new_small.png"));
		menuItemA[1].setIcon(IconManager.getImageIcon("backup_small.png"));
		menuItemA[2].setIcon(IconManager.getImageIcon("restore_small.png"));
		menuItemA[3].setIcon(IconManager.getImageIcon("restore_small.png"));
		menuItemA[4].setIcon(IconManager.getImageIcon("settings_small.png"));
		menuItemA[5].setIcon(IconManager.getImageIcon("leave_small.png"));

		for (int i = 0; i < menuItemB.length; i++) {
			menuItemB[i] = new JMenuItem(LABEL_B[i]);
			menuItemB[i].addActionListener(actionListenerB[i]);
		}
		menuItemB[0].setIcon(IconManager.getImageIcon("display_small.png"));
		menuItemB[1].setIcon(IconManager.getImageIcon("profile_small.png"));

		for (int i = 0; i < menuItemC.length; i++) {
			menuItemC[i] = new JMenuItem(LABEL_C[i]);
			menuItemC[i].addActionListener(actionListenerC[i]);
		}
		menuItemC[0].setIcon(IconManager.getImageIcon("help_small.png"));
		menuItemC[1].setIcon(IconManager.getImageIcon("calculator_small.png"));
		menuItemC[2].setIcon(IconManager.getImageIcon("update_small.png"));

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
		final JMenu menuA = new JMenu("Daten");
		menuA.add(menuItemA[0]);
		menuA.add(new JSeparator());
		menuA.add(menuItemA[1]);
		menuA.add(menuItemA[2]);
		menuA.add(menuItemA[3]);
		if (!TestLabel.MAC) {
			menuA.add(menuItemA[4]);
			menuA.add(new JSeparator());
			menuA.add(menuItemA[5]);
		}

		// Menü Ergebnisse
		final JMenu menuB = new JMenu("Ergebnisse");
		menuB.add(menuItemB[0]);
		menuB.add(menuItemB[1]);

		// Manual etc.
		final JMenu menuC = new JMenu("Hilfe");
		menuC.add(menuItemC[0]);
		menuC.add(new JSeparator());
		menuC.add(menuItemC[1]);
		menuC.add(menuItemC[2]);
		if (!TestLabel.MAC) {
			menuC.add(new JSeparator());
			menuC.add(menuItemC[3]);
		}

		// Neue Leiste
		jMenuBar.add(menuA);
		jMenuBar.add(menuB);
		jMenuBar.add(menuC);
		setJMenuBar(jMenuBar);
		pack();

	}

	/**
	 * Changes panels runtime
	 *
	 * @param p
	 *            The new panel
	 */
	public void changePanel(JPanel p) {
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
		return (JPanel) this.getContentPane();
	}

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
		menuItemA[3].setEnabled(active);
	}

}

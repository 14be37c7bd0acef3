/*
 * Builds a Swing screen that copies, moves or deletes person records, together with their test
 * sessions, between a local data store and a server data store. Both stores' person labels are
 * flattened into the shared array data (index 0 local, 1 server), which two MyTableModel instances
 * read live and two tables display. Selecting rows in one table clears the other table's
 * selection, enables that side's three buttons and stores the selected record ids in ids. Each
 * button then runs a transfer over ids and calls updateListBox to reload both tables and disable
 * every button again. getPanel arranges the tables and buttons into one panel.
 */
package de.valmevel.et66.gui.administration;

import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.et66.computation.DataStore;
import de.valmevel.et66.computation.DatabaseConnector;
import de.valmevel.et66.data.Person;
import de.valmevel.et66.data.PersonLabel;
import de.valmevel.et66.data.TestSession;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class DataTransfer {
	/**
	 * The first index picks the store (0 local, 1 server), the second a row, the third a column in
	 * the order id, last name, first name, birthday, matching MyTableModel's column names; the
	 * whole array is replaced on every refresh.
	 */
	private Object[][][] data;
	/**
	 * Record ids of the rows last selected, in model order; only SelectionListener writes it and
	 * each of the six transfer methods reads it.
	 */
	private long[] ids;
	private final DataStore server;
	private final DataStore local;
	/**
	 * Index 0 copies, 1 moves and 2 deletes, as wired in initComponents; the loops in
	 * updateListBox and SelectionListener rely on exactly three buttons per side.
	 */
	private final JButton[] clientToServer = { new JButton("Kopieren >>"), new JButton("Verschieben >>"),
			new JButton("Löschen (lokal)") };
	private final JButton[] serverToClient = { new JButton("<< Kopieren"), new JButton("<< Verschieben"),
			new JButton("Löschen (Server)") };
	private final JTable clientTable = new JTable(new MyTableModel(0));
	private final JTable serverTable = new JTable(new MyTableModel(1));
	private TableRowSorter<TableModel> clientSorter;
	private TableRowSorter<TableModel> serverSorter;
	private final boolean connectionPossible = false;

	private final Color GREY = new Color(240, 240, 240);

	/**
	 * initComponents runs first so listeners and column settings exist before any data arrives.
	 * Without a server connection data becomes two empty arrays, so both models report zero rows,
	 * the tables are disabled and an error dialog is shown; otherwise updateListBox fills data
	 * from both stores.
	 */
	public DataTransfer() {
		initComponents();
		server = DatabaseConnector.getConnector().getServerStore();
		local = DatabaseConnector.getConnector().getLocalStore();
		// Nothing is selected yet, so all transfer buttons start disabled
		clientToServer[0].setEnabled(false);
		clientToServer[1].setEnabled(false);
		clientToServer[2].setEnabled(false);
		serverToClient[0].setEnabled(false);
		serverToClient[1].setEnabled(false);
		serverToClient[2].setEnabled(false);
		if (!server.isConnected()) {
			data = new Object[2][0][0];
			clientTable.setEnabled(false);
			serverTable.setEnabled(false);
			JOptionPane.showMessageDialog(serverTable,
					"Es konnte keine Verbindung zum Server hergestellt werden.",
					"Verbindungsproblem", JOptionPane.ERROR_MESSAGE);
		} else
			updateListBox();
	}

	/**
	 * Lays out a bold title across all five columns, the local table on the left, the button stack
	 * in the middle and the server table on the right; only the two table columns grow, the middle
	 * one keeps its preferred width. Both tables start grey because neither side is active yet.
	 */
	public JPanel getPanel() {
		clientTable.setBackground(GREY);
		serverTable.setBackground(GREY);
		JLabel title = new JLabel("Datentransfer-Verwaltung");
		title.setFont(new Font("Dialog", Font.BOLD, 28));

		CellConstraints cc = new CellConstraints();

		ButtonStackBuilder stackBuilder = new ButtonStackBuilder();
		JLabel clientToServerTitle = new JLabel("lokal -> Server");
		JLabel serverToClientTitle = new JLabel("Server -> lokal");
		clientToServerTitle.setHorizontalAlignment(SwingConstants.CENTER);
		clientToServerTitle.setFont(new Font("Dialog", Font.BOLD, 14));
		serverToClientTitle.setHorizontalAlignment(SwingConstants.CENTER);
		serverToClientTitle.setFont(new Font("Dialog", Font.BOLD, 14));
		stackBuilder.addFixed(clientToServerTitle);
		stackBuilder.addRelatedGap();
		stackBuilder.addFixed(clientToServer[0]);
		stackBuilder.addRelatedGap();
		stackBuilder.addFixed(clientToServer[1]);
		stackBuilder.addRelatedGap();
		stackBuilder.addFixed(clientToServer[2]);
		stackBuilder.addUnrelatedGap();
		stackBuilder.addFixed(new JSeparator());
		stackBuilder.addUnrelatedGap();
		stackBuilder.addFixed(serverToClientTitle);
		stackBuilder.addRelatedGap();
		stackBuilder.addFixed(serverToClient[0]);
		stackBuilder.addRelatedGap();
		stackBuilder.addFixed(serverToClient[1]);
		stackBuilder.addRelatedGap();
		stackBuilder.addFixed(serverToClient[2]);

		PanelBuilder mainBuilder = new PanelBuilder(new FormLayout(
				"fill:pref:grow, 8dlu, pref, 8dlu, fill:pref:grow", "pref, 8dlu, fill:pref:grow"));
		mainBuilder.add(title, cc.xyw(1, 1, 5, "center, center"));
		PanelBuilder clientBuilder = new PanelBuilder(new FormLayout("fill:pref:grow",
				"fill:pref:grow"));
		clientBuilder.add(new JScrollPane(clientTable), cc.xy(1, 1));
		Border border = new TitledBorder("");
		clientBuilder.setBorder(BorderFactory.createTitledBorder(border,
				"Lokaler Datenbestand", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
				new Font("Dialog", Font.BOLD, 14)));
		PanelBuilder serverBuilder = new PanelBuilder(new FormLayout("fill:pref:grow",
				"fill:pref:grow"));
		serverBuilder.add(new JScrollPane(serverTable), cc.xy(1, 1));
		border = new TitledBorder("");
		serverBuilder.setBorder(BorderFactory.createTitledBorder(border, "Datenbestand am Server",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog",
						Font.BOLD, 14)));
		mainBuilder.add(clientBuilder.getPanel(), cc.xy(1, 3));
		mainBuilder.add(serverBuilder.getPanel(), cc.xy(5, 3));
		mainBuilder.add(stackBuilder.getPanel(), cc.xy(3, 3, "center, center"));
		mainBuilder.setDefaultDialogBorder();
		return mainBuilder.getPanel();
	}

	/**
	 * When the server is not connected, data is reset to empty and the method returns before any
	 * model or sorter is replaced, so the existing models simply read empty arrays and the buttons
	 * keep their current state.
	 */
	public void updateListBox() {
		ArrayList[] personList = new ArrayList[2];
		personList[0] = local.getPersonLabels();
		if (!server.isConnected()) {
			data = new Object[2][0][0];
			return;
		} else
			personList[1] = server.getPersonLabels();

		// Each label becomes a four-element row; for example two local labels and five server
		// labels give data[0] as 2 rows and data[1] as 5 rows, each holding id, last name, first
		// name and birthday.
		data = new Object[2][][];
		for (int j = 0; j < 2; j++) {
			data[j] = new Object[personList[j].size()][];
			for (int i = 0; i < data[j].length; i++) {
				data[j][i] = new Object[4];
				data[j][i][0] = ((PersonLabel) personList[j].get(i)).getId();
				data[j][i][1] = ((PersonLabel) personList[j].get(i)).getLastname();
				data[j][i][2] = ((PersonLabel) personList[j].get(i)).getFirstname();
				data[j][i][3] = ((PersonLabel) personList[j].get(i)).getBirthday();
			}
		}
		// Update left list box
		try {
			// A new model makes the table rebuild its columns from the model's four names, so the
			// id column reappears here and has to be hidden again just below.
			clientTable.setModel(new MyTableModel(0));
		} catch (Exception e) {
		}
		TableColumnModel clientColumnModel = clientTable.getColumnModel();
		// Removing column 0 only from the column model hides the id on screen while the model
		// still holds it, which is where SelectionListener reads ids from; the count check keeps a
		// second column from being removed when the id is already gone.
		if (clientColumnModel.getColumnCount() > 3)
			clientColumnModel.removeColumn(clientColumnModel.getColumn(0));
		// A fresh sorter is attached for the new model; since rows can now be reordered by the
		// user, SelectionListener maps view rows back to model rows before looking up ids.
		clientSorter = new TableRowSorter<TableModel>();
		clientTable.setRowSorter(clientSorter);
		try {
			clientSorter.setModel(clientTable.getModel());
		} catch (Exception e) {
		}

		// Update right list box
		try {
			serverTable.setModel(new MyTableModel(1));
		} catch (Exception e) {
		}
		TableColumnModel serverColumnModel = serverTable.getColumnModel();
		if (serverColumnModel.getColumnCount() > 3)
			serverColumnModel.removeColumn(serverColumnModel.getColumn(0));
		serverSorter = new TableRowSorter<TableModel>();
		serverTable.setRowSorter(serverSorter);
		try {
			serverSorter.setModel(serverTable.getModel());
		} catch (Exception e) {
		}
		// the refreshed tables have no selection, so all transfer buttons are disabled again
		for (int i = 0; i < 3; i++) {
			clientToServer[i].setEnabled(false);
			serverToClient[i].setEnabled(false);
		}
	}

	/**
	 * Both tables allow several row intervals but no column selection, and column 0 gets a
	 * preferred width of zero. Each table gets its own SelectionListener carrying its store index,
	 * and every button handler runs its transfer and then updateListBox, so after any action both
	 * tables reflect the stores' current state.
	 */
	private void initComponents() {
		// Set style for client-side table
		clientTable.setFillsViewportHeight(true);
		clientTable.setRowSelectionAllowed(true);
		clientTable.setColumnSelectionAllowed(false);
		clientTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		TableColumn clientColumn = clientTable.getColumnModel().getColumn(0);
		clientColumn.setPreferredWidth(0);

		SelectionListener listener = new SelectionListener(clientTable, 0);
		clientTable.getSelectionModel().addListSelectionListener(listener);

		// Set style for server-side table
		serverTable.setFillsViewportHeight(true);
		serverTable.setRowSelectionAllowed(true);
		serverTable.setColumnSelectionAllowed(false);
		serverTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		TableColumn serverColumn = serverTable.getColumnModel().getColumn(0);
		serverColumn.setPreferredWidth(0);

		listener = new SelectionListener(serverTable, 1);
		serverTable.getSelectionModel().addListSelectionListener(listener);

		clientToServer[0].addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				copyToServer();
				updateListBox();
			}
		});
		clientToServer[1].addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				moveToServer();
				updateListBox();
			}
		});
		clientToServer[2].addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				deleteFromClient();
				updateListBox();
			}
		});
		serverToClient[0].addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				copyToClient();
				updateListBox();
			}
		});
		serverToClient[1].addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				moveToClient();
				updateListBox();
			}
		});
		serverToClient[2].addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				deleteFromServer();
				updateListBox();
			}
		});

	}

	/**
	 * For each selected id the person is loaded from the server and removed by its own id; a
	 * non-empty returned string counts as failure, shows a dialog naming the person and the loop
	 * goes on with the next id.
	 */
	private void deleteFromServer() {
		for (int i = 0; i < ids.length; i++) {
			Person person = server.getPerson(ids[i]);
			String log = server.removePerson(person.getId());
			if (log.length() > 0)
				JOptionPane.showMessageDialog(serverTable, "Die Person "
						+ person.getFirstName() + " " + person.getLastName()
						+ " konnte nicht gelöscht werden.",
						"Fehler beim Löschen", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Same as deleteFromServer but against the local store.
	 */
	private void deleteFromClient() {
		for (int i = 0; i < ids.length; i++) {
			Person person = local.getPerson(ids[i]);
			String log = local.removePerson(person.getId());
			if (log.length() > 0)
				JOptionPane.showMessageDialog(serverTable, "Die Person "
						+ person.getFirstName() + " " + person.getLastName()
						+ " konnte nicht gelöscht werden.",
						"Fehler beim Löschen", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * A return value of -1 from insertPerson means the insert failed, and then the server record
	 * is left in place. On success each session is re-pointed to the new local id before
	 * insertion, and only after all sessions are inserted is the server record removed. Example:
	 * server person 7 stored locally as 12 gets all its sessions rewritten to person 12.
	 */
	private void moveToClient() {
		for (int i = 0; i < ids.length; i++) {
			Person person = server.getPerson(ids[i]);
			// Copy the person to the local store
			long personID = local.insertPerson(person);

			if (personID != -1) {
				// Sessions are fetched with the server-side id, while personID is the id the local
				// store assigned.
				TestSession[] session = server.getTestSessions(person.getId());
				for (int j = 0; j < session.length; j++) {
					session[j].setPersonID(personID);
					local.insertTestSession(session[j]);
				}
				if (server.removePerson(person.getId()).length() > 0)
					JOptionPane.showMessageDialog(serverTable, "Die Person "
							+ person.getFirstName() + " " + person.getLastName()
							+ " konnte nicht gelöscht werden.",
							"Fehler beim Löschen", JOptionPane.ERROR_MESSAGE);
			} else
				// Show error that the person could not be transferred
				JOptionPane.showMessageDialog(serverTable, "Die Person "
						+ person.getFirstName() + " " + person.getLastName()
						+ " konnte nicht verschoben werden.",
						"Fehler beim Einfügen", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Same steps as moveToClient up to the session inserts, but the server record is never
	 * removed.
	 */
	private void copyToClient() {
		for (int i = 0; i < ids.length; i++) {
			Person person = server.getPerson(ids[i]);
			// Copy the person to the local store
			long personID = local.insertPerson(person);
			if (personID != -1) {
				TestSession[] session = server.getTestSessions(person.getId());
				for (int j = 0; j < session.length; j++) {
					session[j].setPersonID(personID);
					local.insertTestSession(session[j]);
				}
			} else
				// Show error that the person could not be transferred
				JOptionPane.showMessageDialog(
						serverTable,
						"Die Person " + person.getFirstName() + " "
								+ person.getLastName()
								+ " konnte dem lokalen Datenbestand nicht hinzugefügt werden.",
								"Fehler beim Einfügen", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Mirror of moveToClient: inserts into the server, re-points and copies the local sessions,
	 * then removes the local record; on insert failure the local record stays.
	 */
	private void moveToServer() {
		for (int i = 0; i < ids.length; i++) {
			Person person = local.getPerson(ids[i]);
			long personID = server.insertPerson(person);
			if (personID != -1) {
				TestSession[] session = local.getTestSessions(person.getId());
				for (int j = 0; j < session.length; j++) {
					session[j].setPersonID(personID);
					server.insertTestSession(session[j]);
				}
				if (local.removePerson(person.getId()).length() > 0)
					JOptionPane.showMessageDialog(serverTable, "Die Person "
							+ person.getFirstName() + " " + person.getLastName()
							+ " konnte nicht gelöscht werden.",
							"Fehler beim Löschen", JOptionPane.ERROR_MESSAGE);
			} else
				// Show error that the person could not be transferred
				JOptionPane.showMessageDialog(clientTable, "Die Person "
						+ person.getFirstName() + " " + person.getLastName()
						+ " konnte nicht verschoben werden.",
						"Fehler beim Einfügen", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Mirror of copyToClient: inserts the local person and its sessions on the server and removes
	 * nothing.
	 */
	private void copyToServer() {
		for (int i = 0; i < ids.length; i++) {
			Person person = local.getPerson(ids[i]);
			long personID = server.insertPerson(person);
			if (personID != -1) {
				TestSession[] session = local.getTestSessions(person.getId());
				for (int j = 0; j < session.length; j++) {
					session[j].setPersonID(personID);
					server.insertTestSession(session[j]);
				}
			} else
				// Show error that the person could not be transferred
				JOptionPane.showMessageDialog(clientTable, "Die Person "
						+ person.getFirstName() + " " + person.getLastName()
						+ " konnte am Server nicht eingefügt werden.",
						"Fehler beim Einfügen", JOptionPane.ERROR_MESSAGE);
		}
	}

	public boolean isConnected() {
		return connectionPossible;
	}

	/**
	 * Keeps at most one table active. When its own table gains a selection it clears the other
	 * table's selection, enables its own side's buttons, disables the other side's, and shows its
	 * table white and the other grey.
	 */
	class SelectionListener implements ListSelectionListener {
		JTable table;
		private final int tableIndex;

		SelectionListener(JTable table, int index) {
			this.table = table;
			this.tableIndex = index;
		}

		public void valueChanged(final ListSelectionEvent e) {
			// Clearing the other table fires that table's listener with an empty selection; this
			// early return stops it from undoing the state just set.
			if (table.getSelectionModel().isSelectionEmpty())
				return;
			if (tableIndex == 0) {
				serverTable.getSelectionModel().removeSelectionInterval(0,
						serverTable.getRowCount() - 1);
				for (int i = 0; i < 3; i++) {
					serverToClient[i].setEnabled(false);
					clientToServer[i].setEnabled(true);
					clientTable.setBackground(Color.white);
					serverTable.setBackground(GREY);
				}

			} else {
				clientTable.setBackground(GREY);
				serverTable.setBackground(Color.WHITE);
				clientTable.getSelectionModel().removeSelectionInterval(0,
						clientTable.getRowCount() - 1);
				for (int i = 0; i < 3; i++) {
					serverToClient[i].setEnabled(true);
					clientToServer[i].setEnabled(false);
				}
			}

			// Only events from this table's own selection model refresh ids, so ids always belong
			// to the side whose buttons are enabled.
			if (e.getSource() == table.getSelectionModel()) {
				int[] selection = table.getSelectedRows();
				if (selection.length == 0)
					return;
				ids = new long[selection.length];
				for (int i = 0; i < selection.length; i++) {
					// After sorting, view and model order differ; for example if view row 0 shows
					// model row 3, the id is read from data[tableIndex][3][0]. The cast to Long
					// relies on the id having been stored as a boxed long.
					selection[i] = table.convertRowIndexToModel(selection[i]);
					ids[i] = (Long) data[tableIndex][selection[i]][0];
				}
			}
		}
	}

	/**
	 * Read-only view over one slice of data chosen by tableIndex; because it reads the field on
	 * every call, replacing data changes what an existing model reports.
	 */
	class MyTableModel extends AbstractTableModel {
		private final int tableIndex;

		public MyTableModel(int index) {
			this.tableIndex = index;
		}

		private static final long serialVersionUID = 7871346128719985611L;
		private final String[] columnNames = { "ID", "Nachname", "Vorname", "Geburtsdatum" };

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return data[tableIndex].length;
		}

		@Override
		public String getColumnName(int col) {
			return columnNames[col];
		}

		/**
		 * Out-of-range indices return null instead of throwing, which covers a table asking for
		 * rows that a newly replaced, shorter data array no longer has.
		 */
		public Object getValueAt(int row, int col) {
			try {
				return data[tableIndex][row][col];
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public Class getColumnClass(int c) {
			// The column class comes from the first row's value so the sorter can compare typed
			// values such as the ids; with zero rows it falls back to Object.
			return getRowCount() > 0 ? getValueAt(0, c).getClass() : Object.class;
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			// Note that the data/cell address is constant,
			// no matter where the cell appears onscreen.
			boolean edit = col == 0;
			return edit;
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			fireTableCellUpdated(row, col);
		}
	}
}

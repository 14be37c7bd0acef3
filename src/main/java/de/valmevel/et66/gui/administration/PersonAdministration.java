/*
 * Shows persons from the DatabaseConnector singleton in a sortable, filterable table, with a
 * button stack beside it and a swappable editor panel on the right. Selecting a row shows that
 * person's sessions. updateListBox copies rows into the shared data array, which MyTableModel
 * reads on every call, so each reload builds a fresh model and sorter. Buttons turn the selected
 * view rows into model rows, read the hidden ID column and pass the IDs to the callback or the
 * database. New, edit and display replace the editor field, and the panel is then rebuilt through
 * getPanel and handed to callback.updateLayout so the new editor appears.
 */
package de.valmevel.et66.gui.administration;

import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.et66.ET66;
import de.valmevel.et66.MainCallback;
import de.valmevel.et66.computation.DatabaseConnector;
import de.valmevel.et66.data.PersonLabel;
import de.valmevel.et66.data.TestLabel;
import de.valmevel.et66.icons.IconManager;
import de.valmevel.tools.AdminCallback;
import de.valmevel.tools.FileDialog;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Serves as the AdminCallback for the EditPerson editors it creates, so a finished edit can reload
 * the list and hide itself through back or administration.
 */
public class PersonAdministration implements AdminCallback {

	private final JLabel title = new JLabel("Verwaltung");
	private final JTable table = new JTable(new MyTableModel());
	/**
	 * updateListBox replaces this with a new sorter that has no filter, so a refresh drops an
	 * active filter while the search text stays in the field.
	 */
	private TableRowSorter<TableModel> sorter;
	private final JTextField searchField = new JTextField(10);

	private JButton newButton;
	private JButton editButton;
	private JButton removeButton;
	private JButton exportButton;
	private JButton importButton;
	private JButton refreshButton;
	private JButton aggregateButton;
	private JButton accept;
	private JButton delete;

	/**
	 * updateLayout receives this panel through getPanel. Because new, edit and display reassign
	 * the field, getEditorPanel always returns the latest one.
	 */
	private JPanel editor = new JPanel();

	/**
	 * Keys used here: "path" (last import/export folder), "location" (chooses the border title and
	 * whether the connection URL is shown), "dbconnection" and "id" (last displayed person).
	 */
	private final Preferences prefs = Preferences.userNodeForPackage(ET66.class);
	MainCallback callback;
	/**
	 * One row per person, as {id (Long), last name, first name, birthday}, indexed by model row
	 * and replaced as a whole by updateListBox.
	 */
	private Object[][] data;

	private JLabel connectionLabel = new JLabel();

	/**
	 * initComponents must run first because updateListBox sets the model and sorter on the table
	 * and buttons it creates.
	 */
	public PersonAdministration(MainCallback callback, boolean newPerson) {
		this.callback = callback;
		initComponents();
		this.updateListBox();
		if (newPerson) {
			newPerson();
		}
	}

	/**
	 * Shows the person's sessions, then looks for the matching ID in data and selects that row.
	 * With the fresh, unsorted sorter, a data index equals the view row. Selecting the row also
	 * fires SelectionListener, which displays the same person again.
	 */
	public PersonAdministration(MainCallback callback, long id) {
		this.callback = callback;
		this.initComponents();
		this.updateListBox();
		displayPerson(id);

		// If no row has the ID, nothing is selected and the remove, aggregate and export buttons
		// keep their initial disabled state.
		for (int i = 0; i < data.length; i++) {
			if ((Long) data[i][0] == id) {
				table.setRowSelectionInterval(i, i);
				editButton.setEnabled(true);
				removeButton.setEnabled(true);
				aggregateButton.setEnabled(true);
				exportButton.setEnabled(true);
				break;
			}
		}
	}

	private void initComponents() {
		table.setFillsViewportHeight(true);
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(false);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// This column 0 is the ID column of the first model. updateListBox later removes it from
		// the view entirely.
		TableColumn column = table.getColumnModel().getColumn(0);
		column.setPreferredWidth(0);

		// Pressing Enter in the field and clicking the accept icon both apply the same filter.
		searchField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setRowFilter(searchField.getText());
			}
		});

		accept = new JButton(IconManager.getImageIcon("accept_small.png"));
		accept.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setRowFilter(searchField.getText());
			}
		});
		accept.setBorderPainted(false);
		accept.setBorder(null);

		delete = new JButton(IconManager.getImageIcon("delete_small.png"));
		// Clears both the text and the filter. An empty filter string matches every row.
		delete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				searchField.setText("");
				setRowFilter("");
			}
		});
		delete.setRolloverEnabled(true);
		delete.setBackground(null);
		delete.setBorderPainted(false);
		delete.setBorder(null);

		final SelectionListener listener = new SelectionListener(table);
		table.getSelectionModel().addListSelectionListener(listener);
		newButton = new JButton("Neu");
		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				newPerson();
			}
		});

		editButton = new JButton("Bearbeiten");
		editButton.setEnabled(true);
		editButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (table.getSelectedRows().length == 0) {
					return;
				}
				editPerson();
			}
		});

		refreshButton = new JButton("Aktualisieren");
		refreshButton.setEnabled(true);
		refreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Refresh asks the main callback to rebuild the whole administration view instead
				// of only reloading the list.
				callback.personAdministration();
			}
		});

		removeButton = new JButton("Löschen");
		removeButton.setEnabled(false);
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (table.getSelectedRows().length == 0) {
					return;
				}
				removePerson();
			}
		});

		importButton = new JButton("Importieren");
		importButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Open file-dialog
				FileNameExtensionFilter filter = new FileNameExtensionFilter("dat-Datei", "dat");
				// The suggested file is the last used folder, or TestLabel.path when none is
				// stored, followed by a fixed file name.
				String file = prefs.get("path", TestLabel.path) + File.separator + "ET6-6-R_Datenbank.dat";

				String filename = FileDialog.showFileOpenDialog(callback.getFrame(), file, filter);
				// An empty result from the dialog is treated as a cancel. A path that does not
				// exist also aborts, before the stored folder is changed.
				if (filename.equals("") || (new File(filename).exists() == false))
					return;

				// Save path to preferences
				prefs.put("path", new File(filename).getParent());
				callback.importDataBase(new File(filename));
				updateListBox();
			}
		});

		exportButton = new JButton("Exportieren");
		exportButton.setEnabled(false);
		exportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (table.getSelectedRows().length == 0)
					return;

				// Open file-dialog
				FileNameExtensionFilter filter = new FileNameExtensionFilter("dat-Datei", "dat");
				String file = prefs.get("path", TestLabel.path) + File.separator + "ET6-6-R_Datenbank.dat";

				String filename = FileDialog.showFileSaveDialog(callback.getFrame(), file, filter);
				if (filename.equals(""))
					return;

				// Store selection in long array
				int[] rowIndices = table.getSelectedRows();
				// Sorting and filtering make view rows differ from model rows. For example, if
				// only model rows 2 and 5 pass the filter, view row 1 becomes model row 5.
				for (int i = 0; i < rowIndices.length; i++) {
					rowIndices[i] = table.convertRowIndexToModel(rowIndices[i]);
				}
				long[] IDs = new long[rowIndices.length];
				for (int i = 0; i < IDs.length; i++) {
					// getModel returns the unsorted MyTableModel. It still has the ID at column 0
					// even though that column was removed from the view.
					IDs[i] = (Long) table.getModel().getValueAt(rowIndices[i], 0);
				}

				// Save path to preferences
				prefs.put("path", new File(filename).getParent());

				callback.save(new File(filename), IDs);
				updateListBox();
			}
		});

		aggregateButton = new JButton("Aggregieren");
		aggregateButton.setEnabled(false);
		aggregateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Uses the same view-to-model mapping as export, then passes all selected IDs in
				// one call.
				int[] rowIndices = table.getSelectedRows();
				if (rowIndices.length == 0) {
					return;
				}

				for (int i = 0; i < rowIndices.length; i++) {
					rowIndices[i] = table.convertRowIndexToModel(rowIndices[i]);
				}
				long[] IDs = new long[rowIndices.length];
				for (int i = 0; i < IDs.length; i++) {
					IDs[i] = (Long) table.getModel().getValueAt(rowIndices[i], 0);
				}
				callback.aggregate(IDs);
			}
		});

		title.setFont(new Font("Dialog", Font.BOLD, 28));
		connectionLabel.setFont(new Font("Dialog", Font.PLAIN, 9));
	}

	public JPanel getPanel() {
		CellConstraints cc = new CellConstraints();
		// Init search row
		PanelBuilder bpb = new PanelBuilder(new FormLayout("pref:grow, 1dlu, pref, 1dlu, pref", "pref"));
		bpb.add(searchField, cc.xy(1, 1, "fill, center"));
		bpb.add(delete, cc.xy(3, 1, "right, top"));
		bpb.add(accept, cc.xy(5, 1, "right, top"));

		// Init button panel
		ButtonStackBuilder buttonStack = new ButtonStackBuilder();
		buttonStack.addFixed(newButton);
		buttonStack.addRelatedGap();
		buttonStack.addButton(editButton);
		buttonStack.addRelatedGap();
		buttonStack.addButton(removeButton);
		buttonStack.addUnrelatedGap();
		buttonStack.addButton(new JSeparator());
		buttonStack.addButton(new JLabel("Filter:"));
		buttonStack.addButton(bpb.getPanel());
		buttonStack.addButton(new JSeparator());
		buttonStack.addUnrelatedGap();
		buttonStack.addButton(exportButton);
		buttonStack.addRelatedGap();
		buttonStack.addButton(importButton);
		buttonStack.addUnrelatedGap();
		buttonStack.addButton(aggregateButton);
		buttonStack.addUnrelatedGap();
		buttonStack.addButton(refreshButton);
		buttonStack.addUnrelatedGap();

		// Init table panel
		PanelBuilder tablePanelBuilder = new PanelBuilder(new FormLayout("3dlu, 200dlu, 3dlu, p, 3dlu",
				"3dlu, fill:500px:grow, 8dlu"));
		tablePanelBuilder.add(new JScrollPane(table), cc.xy(2, 2, "fill, fill"));
		tablePanelBuilder.add(buttonStack.build(), cc.xy(4, 2));

		// A null inner border makes createTitledBorder use the look-and-feel default. Only
		// "location" value 2 adds the connection label; any value other than 1 or 2 gets the local
		// title.
		Border border = null;
		if (prefs.getInt("location", 0) == 1) {
			border = BorderFactory.createTitledBorder(border, "Personenverwaltung (Pearson-Datenserver)",
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
					new Font("Dialog", Font.BOLD, 14));
		} else if (prefs.getInt("location", 0) == 2) {
			border = BorderFactory.createTitledBorder(border, "Personenverwaltung (Datenbank)",
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
					new Font("Dialog", Font.BOLD, 14));

			connectionLabel.setText(getURL());
			// The label spans columns 2 to 4 of the 8dlu bottom row, under both the table and the
			// button stack.
			tablePanelBuilder.add(connectionLabel, cc.xyw(2, 3, 3, "right, center"));
		} else {
			border = BorderFactory.createTitledBorder(border, "Personenverwaltung (lokal)",
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
					new Font("Dialog", Font.BOLD, 14));
		}

		final JPanel tablePanel = tablePanelBuilder.getPanel();
		tablePanel.setBorder(border);

		// Init main panel
		PanelBuilder mainPanelBuilder = new PanelBuilder(new FormLayout("0px:grow, fill:pref, 25dlu, pref, 0px:grow",
				"p, 10dlu, pref:grow"));
		mainPanelBuilder.add(title, cc.xyw(2, 1, 3, "center, center"));
		mainPanelBuilder.add(tablePanel, cc.xy(2, 3, "center, fill"));
		mainPanelBuilder.add(editor, cc.xy(4, 3, "center, fill"));
		return mainPanelBuilder.getPanel();
	}

	private String getURL() {
		// Keeps only the text before the first occurrence of "password", then shortens to 90
		// characters. For example, 115 characters before "password" give a 120-character string,
		// which is cut to "URL: " plus 85 characters and " ...".
		String url = "URL: " + prefs.get("dbconnection", "Datenbank").split("password")[0];
		if (url.length() > 90) {
			url = url.substring(0, 90) + " ...";
		}
		return url;
	}

	/**
	 * Updates the listbox with data from database
	 */
	public void updateListBox() {
		final ArrayList<PersonLabel> personList = DatabaseConnector.getInstance().getPersonLabels();

		data = new Object[personList.size()][];
		for (int i = 0; i < data.length; i++) {
			data[i] = new Object[4];
			data[i][0] = personList.get(i).getId();
			data[i][1] = personList.get(i).getLastname();
			data[i][2] = personList.get(i).getFirstname();
			data[i][3] = personList.get(i).getBirthday();
		}
		try {
			// A new model makes the JTable rebuild its columns from the model, which brings the ID
			// column back; that is why column 0 is removed again below. Exceptions thrown here are
			// ignored.
			table.setModel(new MyTableModel());
		} catch (Exception e) {
		}
		TableColumnModel column = table.getColumnModel();
		// The ID column leaves only the view. Model indices stay 0 to 3, so RowFilter entries and
		// getModel().getValueAt still see the ID at 0.
		column.removeColumn(column.getColumn(0));
		// setRowFilter reuses this sorter instance, so it must exist before any filtering.
		sorter = new TableRowSorter<TableModel>();
		table.setRowSorter(sorter);
		try {
			sorter.setModel(table.getModel());
		} catch (Exception e) {
		}
	}

	private void removePerson() {
		// 1 equals JOptionPane.NO_OPTION. With no selected IDs no dialog appears and nothing is
		// deleted.
		int result = 1;
		int[] rowIndices = table.getSelectedRows();
		for (int i = 0; i < rowIndices.length; i++) {
			rowIndices[i] = table.convertRowIndexToModel(rowIndices[i]);
		}
		long[] IDs = new long[rowIndices.length];
		for (int i = 0; i < IDs.length; i++) {
			IDs[i] = (Long) table.getModel().getValueAt(rowIndices[i], 0);
		}
		if (IDs.length == 1) {
			result = JOptionPane.showConfirmDialog(editor, "Soll der Datensatz wirklich gelöscht werden?", "Warnung!",
					JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
		} else if (IDs.length > 1) {
			result = JOptionPane.showConfirmDialog(editor, "Sollen die Datensätze wirklich gelöscht werden?",
					"Warnung!", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
		}
		if (result == JOptionPane.YES_OPTION) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < IDs.length; i++) {
				// A non-empty return string counts as a failed delete, and that ID is collected.
				// For example, deleting IDs 4 and 9 where 9 fails lists only "\n9".
				if (DatabaseConnector.getInstance().removePerson(IDs[i]).length() > 0) {
					builder.append("\n" + IDs[i]);
				}
			}
			if (builder.toString().length() > 0) {
				JOptionPane.showMessageDialog(table, "Die folgenden Fälle konnten nicht gelöscht werden: "
						+ builder.toString(), "Fehler beim Löschen", JOptionPane.ERROR_MESSAGE);
			}

			// Selecting row 0 fires SelectionListener, which replaces the editor hidden just
			// before with that person's sessions.
			updateListBox();
			editor.setVisible(false);
			if (data.length > 0) {
				table.setRowSelectionInterval(0, 0);
				editButton.setEnabled(true);
				removeButton.setEnabled(true);
				aggregateButton.setEnabled(true);
				exportButton.setEnabled(true);
			}
		}
	}

	/**
	 * Edit the data of a selected item in the listbox.
	 */
	private void editPerson() {
		// Store selection in long array
		int[] rowIndices = table.getSelectedRows();
		for (int i = 0; i < rowIndices.length; i++) {
			rowIndices[i] = table.convertRowIndexToModel(rowIndices[i]);
		}
		long[] IDs = new long[rowIndices.length];
		for (int i = 0; i < IDs.length; i++) {
			IDs[i] = (Long) table.getModel().getValueAt(rowIndices[i], 0);
		}

		// Only a single selected row opens the editor. With several rows selected, nothing
		// happens.
		if (IDs.length == 1) {
			// The editor gets this object as its AdminCallback so it can return through back or
			// administration.
			editor = new EditPerson(this, IDs[0]).getPanel();
			editButton.setEnabled(true);
			removeButton.setEnabled(true);
			callback.updateLayout(getPanel(), true);
		}
	}

	private void newPerson() {
		editor = new EditPerson(this).getPanel();
		callback.updateLayout(getPanel(), true);
	}

	private void displayPerson(long id) {
		try {
			// The ID is saved as text in the preferences before the session panel is built.
			prefs.put("id", String.valueOf(id));
			editor = new SessionAdministration(callback, id).getPanel();
		} catch (Exception e) {
			e.printStackTrace();
			editor = new JPanel();
		}
		callback.updateLayout(getPanel(), false);
	}

	@Override
	public void back() {
		// Reloads so changes made in the editor appear, then hides the editor without replacing
		// it.
		updateListBox();
		editor.setVisible(false);
	}

	@Override
	public JPanel getEditorPanel() {
		return editor;
	}

	@Override
	public void administration(long personid) {
		updateListBox();
		editor.setVisible(false);
		// A negative ID means there is no row to restore after the reload.
		if (personid < 0) {
			return;
		}
		// As in the constructor, the data index is used as the view row, which matches the fresh,
		// unfiltered sorter set by updateListBox. The selection again triggers displayPerson.
		for (int i = 0; i < data.length; i++) {
			if ((Long) data[i][0] == personid) {
				table.setRowSelectionInterval(i, i);
				editButton.setEnabled(true);
				removeButton.setEnabled(true);
				aggregateButton.setEnabled(true);
				exportButton.setEnabled(true);
				break;
			}
		}
	}

	private void setRowFilter(String text) {
		// The sorter is detached while its filter changes and then attached again.
		table.setRowSorter(null);
		final String t = text.toLowerCase();
		final RowFilter<Object, Object> filter = new RowFilter<Object, Object>() {
			@Override
			public boolean include(Entry entry) {
				// getValue takes model column indices, so 1 to 3 are last name, first name and
				// birthday, and the ID is never searched. The match is a case-insensitive
				// substring: "mei" matches a row whose text is "Meier Anna ...".
				String rowText = (entry.getValue(1) + " " + entry.getValue(2) + " " + entry
						.getValue(3)).toLowerCase();
				if (rowText.indexOf(t) > -1) {
					return true;
				} else {
					return false;
				}
			}
		};
		sorter.setRowFilter(filter);
		table.setRowSorter(sorter);
	}

	/**
	 * Holds no rows of its own. Each call reads the current outer data array.
	 */
	class MyTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 7871346128719985611L;
		private final String[] columnNames = { "ID", "Nachname", "Vorname", "Geburtsdatum" };

		@Override
		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public int getRowCount() {
			return data.length;
		}

		@Override
		public String getColumnName(int col) {
			return columnNames[col];
		}

		@Override
		public Object getValueAt(int row, int col) {
			// An out-of-range row or column yields null instead of an exception.
			try {
				return data[row][col];
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public Class getColumnClass(int c) {
			// Without a first row (or with an empty cell) there is no type to derive
			Object value = getValueAt(0, c);
			return value == null ? Object.class : value.getClass();
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			// Only model column 0 (the ID) reports itself editable. That column is not in the
			// view's column model after updateListBox.
			return col == 0;
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			// Writes straight into the shared data array and then notifies listeners of that one
			// cell.
			data[row][col] = value;
			fireTableCellUpdated(row, col);
		}
	}

	/**
	 * Reacts to selection changes by displaying the first selected person and enabling the
	 * selection-dependent buttons.
	 */
	class SelectionListener implements ListSelectionListener {
		JTable table;

		SelectionListener(JTable table) {
			this.table = table;
		}

		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Acts only on events from this table's own selection model.
			if (e.getSource() == table.getSelectionModel()) {
				// These indices cover the range whose selection changed, not the selection itself.
				// Moving the selection from row 2 to row 5 gives first 2 and last 5, so the
				// multi-row branch runs.
				int first = e.getFirstIndex();
				int last = e.getLastIndex();
				int[] selection = table.getSelectedRows();
				if (selection.length == 0) {
					return;
				}
				for (int i = 0; i < selection.length; i++) {
					selection[i] = table.convertRowIndexToModel(selection[i]);
				}

				// Maps the first selected view row to its model row, so the displayed person
				// follows the first visible selected row.
				long id = (Long) data[selection[0]][0];
				displayPerson(id);
				// Both branches enable remove, aggregate and export. Only the single-index branch
				// also enables edit.
				if (first != last) {
					aggregateButton.setEnabled(true);
					exportButton.setEnabled(true);
					removeButton.setEnabled(true);
				}
				else{
					editButton.setEnabled(true);
					removeButton.setEnabled(true);
					aggregateButton.setEnabled(true);
					exportButton.setEnabled(true);
				}
			}
		}
	}
}

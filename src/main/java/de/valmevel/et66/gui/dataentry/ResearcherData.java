/*
 * Builds the Swing entry form for the examiner's part of a test session: header fields, one
 * checkbox row per questionnaire item, and four category sum fields. Each item has a "no" box and,
 * if it has a category, a category box in one of four columns. Clicking either box keeps the two
 * exclusive and recounts the sums. A short mode hides the rows so the sums can be typed in
 * directly. setData loads values from a TestSession, getData writes the widgets back into one, and
 * an item whose text contains "Nachzeichnen" switches redraw through DataEntryInterface.
 */
package de.valmevel.et66.gui.dataentry;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.et66.ET66;
import de.valmevel.et66.data.TestLabel;
import de.valmevel.et66.data.TestSession;
import de.valmevel.tools.IntegerDocument;
import de.valmevel.tools.StringDocument;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Panel zum eintragen der Items.
 *
 */
public class ResearcherData implements DataInterface
{
	/** gibt an wer bei dem Test dabei ist */
	private final JTextField attendand = new JTextField(20);
	/** Untersucher der Daten */
	private final JTextField examiner = new JTextField(20);
	/** Untersuchungsbeginn */
	private final JTextField beginn = new JTextField(20);
	/** Untersuchungsende */
	private final JTextField end = new JTextField(20);
	/** Daten zum Testbogen */
	private final TestSession session;
	/** Nein-Ankreuzfeld je Aufgabe */
	private final JCheckBox[] negationBox;
	/** Ankreuzfeld fuer Kategorien */
	private final JCheckBox[] categoryBox;
	/** grauer Ton */
	private final Color light = new Color(240, 240, 240);
	/** Button zum Setzen aller Aufgaben als nicht geloest */
	private final JButton noButton = new JButton("Nein");
	/** Button zum Umschalten zwischen Kurz- und Langeingabe */
	private final JButton shortButton = new JButton("Kurzeingabe");
	/** Felder fuer die Testbilanz */
	private final JTextField[] catField = {new JTextField(), new JTextField(), new JTextField(), new JTextField()};
	/** Panel mit allen Aufgaben fuer den Eintrag */
	private final JPanel taskPanel = new JPanel();
	/** heller Ton fuer Seitenwechsel */
	private final Color CREAM = new Color(255, 240, 210);
	/** Kopfzeile */
	private final JLabel title = new JLabel("Eingabe der Aufgaben");
	/** Schnittstelle, die eine Rueckgabe ueber DataEntryInterface.setRedraw erlaubt */
	private final DataEntryInterface dei;
	/** Gibt an, ob das Nachzeichnen deaktiviert ist */
	public boolean disableRedraw = false;
	/** Checkboxposition der Nachzeichnen-Checkbox */
	private int redrawCheckBox = -1;

	/**
	 * Creates the listeners and sets the initial visibility and selection of every box. getPanel
	 * only places these components, so it can be called at any time after construction.
	 */
	public ResearcherData(TestSession session, final DataEntryInterface dei)
	{
		this.dei = dei;
		title.setFont(new Font("Dialog", Font.BOLD, 22));
		attendand.setDocument(new StringDocument(attendand, 100));
		attendand.setText(session.getAttendant());
		examiner.setDocument(new StringDocument(examiner, 100));
		examiner.setText(session.getExaminer());
		beginn.setDocument(new StringDocument(beginn, 100));
		beginn.setText(session.getBeginn());
		end.setDocument(new StringDocument(end, 100));
		end.setText(session.getEnd());
		this.session = session;
		// Both arrays are indexed like the questionnaire, so index i always refers to the same
		// item in every loop below.
		negationBox = new JCheckBox[session.getQuestionaire().length];
		categoryBox = new JCheckBox[session.getQuestionaire().length];
		// Taken from the look-and-feel defaults, so a box that loses focus gets the default
		// checkbox colour back rather than the striped row colour set in getPanel.
		final Color background = UIManager.getDefaults().getColor("CheckBox.background");
		// Counts the items in each of the four categories; the count is handed to the
		// IntegerDocument of that sum field.
		int[] cat = new int[4];
		for (int i = 0; i < negationBox.length; i++)
		{
			final int j = i;
			negationBox[i] = new JCheckBox();
			categoryBox[i] = new JCheckBox();
			categoryBox[i].addFocusListener(new FocusListener() {

				public void focusGained(FocusEvent e)
				{
					categoryBox[j].setBackground(CREAM);
				}

				public void focusLost(FocusEvent e)
				{
					categoryBox[j].setBackground(background);
				}

			});
			negationBox[i].addFocusListener(new FocusListener() {

				public void focusGained(FocusEvent e)
				{
					negationBox[j].setBackground(CREAM);
				}

				public void focusLost(FocusEvent e)
				{
					negationBox[j].setBackground(background);
				}

			});
			// A negative category means the item has no category box; a category must lie in 0..3
			// or cat overflows.
			if(session.getQuestionaire(i).getCategory() >= 0)
				cat[session.getQuestionaire(i).getCategory()]++;
			if(session.getQuestionaire(i).isDisplayNegationBox() == false)
				negationBox[i].setVisible(false);
			else
			{
				negationBox[i].setVisible(true);
				negationBox[i].setSelected(true);
				// Unchecks the category box and recounts. For an item with a category, the "no"
				// box is then forced back on, so clicking it can select it but never clear it.
				negationBox[i].addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e)
					{
						categoryBox[j].setSelected(false);
						calculateFields();
						if(categoryBox[j].isVisible())
							negationBox[j].setSelected(true);
					}

				});
				// Matched by substring in the item text. If several items match, the last one
				// wins.
				if(session.getQuestionaire(i).getQuestion().indexOf("Nachzeichnen") >= 0)
				{
					redrawCheckBox = i;
					negationBox[i].addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e)
						{
							dei.setRedraw(!negationBox[j].isSelected());
						}

					});
					try
					{
						// Redraw starts disabled when no stored answers exist, when this item's
						// stored answer is 0, or when reading it throws, for example because the
						// stored list is shorter than the questionnaire.
						if(session.getResearcherData().size() == 0 || session.getResearcherData().get(i) == 0)
							disableRedraw = true;
					}
					catch(Exception e)
					{
						disableRedraw = true;
					}
				}
			}
			if(session.getQuestionaire(i).getCategory() < 0)
				categoryBox[i].setVisible(false);
			else
			{
				categoryBox[i].setVisible(true);
				// Selects this category and clears "no". The box is forced on, so a second click
				// does not deselect it; only the "no" box, the "Nein" button or reset clears it.
				categoryBox[i].addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e)
					{
						negationBox[j].setSelected(false);
						categoryBox[j].setSelected(true);
						calculateFields();
					}

				});
			}
		}
		for (int i = 0; i < catField.length; i++)
		{
			catField[i].setDocument(new IntegerDocument(catField[i], 2, cat[i], false));
			catField[i].setEnabled(false);
			catField[i].setHorizontalAlignment(JTextField.CENTER);
		}
		// Marks every item as not solved, turns redraw off if a redraw item exists, and recounts,
		// which sets all sums to 0.
		noButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e)
			{
				for (int i = 0; i < negationBox.length; i++)
				{
					negationBox[i].setSelected(true);
					categoryBox[i].setSelected(false);
				}
				if(redrawCheckBox > -1)
					dei.setRedraw(false);
				calculateFields();
			}
		});
		shortButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e)
			{
				setShortForm();
			}

		});
		// Short mode starts when the session is already stored as short, or when the session is
		// new (ID -1) and the user preference "short" is set. The two calls below leave the flag
		// set to true.
		if(session.isShortQuestionaire() || (session.getTestSessionID() == -1 && Preferences.userNodeForPackage(ET66.class).getBoolean("short", false)))
		{
			session.setShortQuestionaire(!session.isShortQuestionaire());
			session.setShortQuestionaire(true);
			shortButton.setText("Langeingabe");
			title.setText("Eingabe der Summenwerte");
			for (int i = 0; i < catField.length; i++)
			{
				catField[i].setEnabled(true);
				// Clears the precomputed counts so the sums start empty; setData then fills them
				// from the session's scale sums.
				catField[i].setText("");
			}
			noButton.setVisible(false);
			taskPanel.setVisible(false);
			taskPanel.repaint();
			// Deferred so the focus request runs after the pending UI work on the event thread has
			// finished.
			SwingUtilities.invokeLater(new Runnable() {

				public void run()
				{
					beginn.requestFocus();
				}

			});
		}
		setData(session);
	}

	/**
	 * Long form with no stored answer string changes nothing. Long form with answers reads 0 as
	 * "no". A nonzero value selects the category box if the item has one and otherwise leaves both
	 * boxes clear. Short form copies the four stored scale sums into the fields.
	 */
	public void setData(TestSession session)
	{
		if(session.isShortQuestionaire() == false && session.getResearcherDataString().length() == 0)
			return;
		if(session.isShortQuestionaire() == false)
		{
			ArrayList<Integer> list = session.getResearcherData();
			for (int i = 0; i < list.size(); i++)
			{
				if(list.get(i) == 0)
				{
					negationBox[i].setSelected(true);
					categoryBox[i].setSelected(false);
				}
				else
				{
					if(categoryBox[i].isVisible())
					{
						negationBox[i].setSelected(false);
						categoryBox[i].setSelected(true);
					}
					else
					{
						negationBox[i].setSelected(false);
						categoryBox[i].setSelected(false);
					}
				}
			}
			// Recomputes the sums from the restored boxes instead of taking stored sums.
			calculateFields();
		}
		else if(session.isShortQuestionaire())
		{
			for (int i = 0; i < catField.length; i++)
				catField[i].setText("" + session.getScaleSum(i));
		}
	}

	/**
	 * Setzt die Kurzeingabe um
	 */
	private void setShortForm()
	{
		// Both directions ask for confirmation first; on cancel the mode and the widgets stay as
		// they were.
		if(session.isShortQuestionaire())
		{
			int r = JOptionPane.showConfirmDialog(examiner, "Bereits eingegebene Summenwerte werden bei Eingabe der Aufgaben gelöscht.\n" + "Möchten Sie trotzdem fortfahren?", "Achtung!", JOptionPane.OK_CANCEL_OPTION);
			if(r != JOptionPane.OK_OPTION)
				return;
		}
		else
		{
			int r = JOptionPane.showConfirmDialog(examiner, "Bei Aktivierung der Kurzeingabe werden nur die Summenwerte eingegeben.\n" + "Die Grenzsteine können daher nicht ausgewertet werden.\n" + "Bereits eingegebene Aufgaben werden nicht ausgewertet.\n" + "Möchten Sie trotzdem fortfahren?", "Achtung!", JOptionPane.OK_CANCEL_OPTION);
			if(r != JOptionPane.OK_OPTION)
				return;
		}
		session.setShortQuestionaire(!session.isShortQuestionaire());
		if(session.isShortQuestionaire())
		{
			shortButton.setText("Langeingabe");
			// In short mode no redraw item can be answered, so redraw is turned on and the
			// session's disable flag is cleared whenever the session displays redraw.
			if(session.isDisplayRedraw())
			{
				dei.setRedraw(true);
				session.setDisableRedraw(false);
			}
			title.setText("Eingabe der Summenwerte");
			for (int i = 0; i < catField.length; i++)
				catField[i].setEnabled(true);
			noButton.setVisible(false);
			taskPanel.setVisible(false);
			taskPanel.repaint();
		}
		else
		{
			shortButton.setText("Kurzeingabe");
			title.setText("Eingabe der Aufgaben");
			for (int i = 0; i < catField.length; i++)
				catField[i].setEnabled(false);
			noButton.setVisible(true);
			taskPanel.setVisible(true);
			taskPanel.repaint();
			// Back in long form, redraw follows the redraw item's "no" box again. calculateFields
			// then overwrites any sums typed in short mode with the counts from the boxes.
			if(redrawCheckBox > -1 && negationBox[redrawCheckBox].isSelected())
				dei.setRedraw(false);
			calculateFields();
		}
	}

	/**
	 * Wertet die Zahl richtiger Lösungen je Kategorie aus
	 */
	private void calculateFields()
	{
		// Counts only boxes that are both visible and selected. Example: items with categories 0,
		// 0 and 2 where the first and third are checked give the sums 1, 0, 1, 0.
		int[] cat = new int[4];
		for (int i = 0; i < categoryBox.length; i++)
		{
			if(categoryBox[i].isVisible() && categoryBox[i].isSelected())
				cat[session.getQuestionaire(i).getCategory()]++;
		}
		for (int i = 0; i < catField.length; i++)
		{
			catField[i].setText("" + cat[i]);
		}
	}

	public JPanel getPanel()
	{
		// The title and the mode button share cell (2,2). The title is centred and the button is
		// right-aligned, so they appear on one line.
		PanelBuilder pb = new PanelBuilder(new FormLayout("10dlu:grow, pref:grow, 10dlu:grow", "10dlu, pref, 5dlu, pref, 20dlu, pref, 10dlu, pref, 10dlu, pref, 10dlu, pref, 10dlu, pref, 10dlu"));
		PanelBuilder pb2 = new PanelBuilder(new FormLayout("right:pref, 1dlu, left:100px, 3dlu, right:pref, 1dlu, left:100px, 3dlu, right:pref, 1dlu, left:100px", "[20px,pref]"));
		pb2.addLabel("Kind ist in Begleitung von:", CC.xy(1, 1));
		pb2.addLabel("Untersucher:", CC.xy(5, 1));
		pb2.addLabel("Untersuchungsbeginn (Uhrzeit):", CC.xy(9, 1));
		pb2.add(attendand, CC.xy(3, 1));
		pb2.add(examiner, CC.xy(7, 1));
		pb2.add(beginn, CC.xy(11, 1));
		// Shared column spec for the header, every task row and the sum rows, so their columns
		// line up. Column 5 holds the cornerstone mark, 7 the P value, 9 to 15 the four
		// categories, and 17 the "no" box and button.
		String col = "50px, 1dlu, 400px:grow, 1dlu, 80px, 1dlu, 50px, 1dlu, 50px, 1dlu, 50px, 1dlu, 50px, 1dlu, 50px, 1dlu, 70px";
		JPanel head = new JPanel(new FormLayout(col, "top:pref"));
		head.add(new JLabel("<html><b>Aufgaben</b>"), CC.xyw(1, 1, 3));
		head.add(new JLabel("<html><b>P<sub>i</sub></b>"), CC.xy(7, 1, "center, center"));
		head.add(new JLabel("<html><b>KM</b>"), CC.xy(9, 1, "center, center"));
		head.add(new JLabel("<html><b>HM</b>"), CC.xy(11, 1, "center, center"));
		head.add(new JLabel("<html><b>KOG</b>"), CC.xy(13, 1, "center, center"));
		head.add(new JLabel("<html><b>SPR</b>"), CC.xy(15, 1, "center, center"));
		head.add(noButton, CC.xy(17, 1));
		head.setBackground(Color.white);
		PanelBuilder rb1 = new PanelBuilder(new FormLayout(col, "pref"));
		rb1.addLabel("Summe  ", CC.xyw(3, 1, 3, "right, center"));
		rb1.add(catField[0], CC.xy(9, 1, "fill, fill"));
		rb1.add(catField[1], CC.xy(11, 1, "fill, fill"));
		rb1.add(catField[2], CC.xy(13, 1, "fill, fill"));
		rb1.add(catField[3], CC.xy(15, 1, "fill, fill"));
		PanelBuilder rb2 = new PanelBuilder(new FormLayout(col, "pref"));
		rb2.addLabel("Untersuchungsende (Uhrzeit):  ", CC.xyw(3, 1, 9, "right, center"));
		rb2.add(end, CC.xyw(13, 1, 3));
		// One "pref, 3dlu" pair per item plus a leading pair, so item i goes into row i*2+1 and
		// the gap rows lie between the items.
		StringBuilder taskPanelRow = new StringBuilder();
		taskPanelRow.append("pref, 3dlu");
		for (int i = 0; i < session.getQuestionaire().length; i++)
			taskPanelRow.append(", pref, 3dlu");
		PanelBuilder task = new PanelBuilder(new FormLayout("pref:grow", taskPanelRow.toString()), taskPanel);
		for (int i = 0; i < session.getQuestionaire().length; i++)
		{
			PanelBuilder rb = new PanelBuilder(new FormLayout(col, "pref"));
			// A page-break entry shows only a cream separator, and its checkboxes are never added
			// to the panel.
			if(session.getQuestionaire(i).isPagebreak())
			{
				rb.addSeparator("Seitenwechsel", CC.xyw(1, 1, 17, "fill, center"));
				JPanel p = rb.getPanel();
				p.setOpaque(true);
				p.setBackground(CREAM);
				task.add(p, CC.xy(1, i * 2 + 1, "fill, center"));
			}
			else
			{
				if(session.getQuestionaire(i).getIndex() > 0)
					rb.addLabel(session.getQuestionaire(i).getIndex() + ".", CC.xy(1, 1, "right, top"));
				if(session.getQuestionaire(i).getQuestion().length() > 0 && session.getQuestionaire(i).isLabel() == false)
					rb.addLabel("<html>" + session.getQuestionaire(i).getQuestion().replaceAll("\n", "<br>"), CC.xy(3, 1, "left, top"));
				else if(session.getQuestionaire(i).getQuestion().length() > 0 && session.getQuestionaire(i).isLabel())
					rb.addLabel("<html><b>" + session.getQuestionaire(i).getQuestion().replaceAll("\n", "<br>") + "</b>", CC.xy(3, 1, "left, top"));
				if(session.getQuestionaire(i).getCornerstone().length() > 0)
				{
					String s = session.getQuestionaire(i).getCornerstone();
					// Cornerstone type 1 gets one star and any other type gets two.
					if(session.getQuestionaire(i).getCornerstoneType() == 1)
						s = "*" + s;
					else
						s = "**" + s;
					rb.addLabel(s, CC.xy(5, 1, "right, top"));
				}
				if(session.getQuestionaire(i).getProbability() >= 0)
					rb.addLabel("" + session.getQuestionaire(i).getProbability(), CC.xy(7, 1, "center, top"));
				// The category selects the column: category 0 goes to column 9 (KM) and category 3
				// to column 15 (SPR).
				rb.add(categoryBox[i], CC.xy(session.getQuestionaire(i).getCategory() * 2 + 9, 1, "center, top"));
				rb.add(negationBox[i], CC.xy(17, 1, "center, top"));
				// Even-indexed rows are grey and odd-indexed rows are white. The boxes get the
				// same colour as their row so the striping continues through them.
				if(i % 2 == 0)
				{
					negationBox[i].setBackground(light);
					categoryBox[i].setBackground(light);
				}
				else
				{
					negationBox[i].setBackground(Color.white);
					categoryBox[i].setBackground(Color.white);
				}
				JPanel p = rb.getPanel();
				p.setOpaque(true);
				if(i % 2 == 0)
					p.setBackground(light);
				else
					p.setBackground(Color.white);
				task.add(p, CC.xy(1, i * 2 + 1, "fill, fill"));
			}
		}
		StringBuilder sb = new StringBuilder();
		// The test form number is used directly as an index into TestLabel.TESTFORM.
		sb.append("(Testform: " + TestLabel.TESTFORM[session.getTestform()] + ", ");
		sb.append(" Alterskorrektur: ");
		if(session.isAgeCorrection())
			sb.append("Ja");
		else
			sb.append("Nein");
		if(!session.isValidAge())
			sb.append(", Testform nicht alterskonform");
		else
			sb.append(", alterskonforme Testform");
		sb.append(")");
		pb.add(title, CC.xy(2, 2, "center, top"));
		pb.add(shortButton, CC.xy(2, 2, "right, top"));
		pb.addLabel(sb.toString(), CC.xy(2, 4, "center, center"));
		pb.add(pb2.getPanel(), CC.xy(2, 6, "center, center"));
		pb.add(head, CC.xy(2, 8));
		pb.add(taskPanel, CC.xy(2, 10, "fill, fill"));
		pb.add(rb1.getPanel(), CC.xy(2, 12, "fill, fill"));
		pb.add(rb2.getPanel(), CC.xy(2, 14, "fill, fill"));
		return pb.getPanel();
	}

	public TestSession getData(TestSession session)
	{
		// Writes 0 for a selected "no" box and 1 otherwise, the coding that setData and the
		// constructor read back.
		ArrayList<Integer> researcherData = new ArrayList<Integer>(negationBox.length);
		for (int i = 0; i < negationBox.length; i++)
		{
			if(negationBox[i].isSelected())
				researcherData.add(0);
			else
				researcherData.add(1);
		}
		session.setResearcherData(researcherData);
		session.setExaminer(examiner.getText());
		session.setAttendant(attendand.getText());
		session.setBeginn(beginn.getText());
		session.setEnd(end.getText());
		for (int i = 0; i < catField.length; i++)
		{
			// An empty sum field is stored as 0.
			if(catField[i].getText().length() > 0)
				session.setScaleSum(Integer.parseInt(catField[i].getText()), i);
			else
				session.setScaleSum(0, i);
		}
		// A short-form session is always saved with redraw enabled.
		if(session.isShortQuestionaire())
		{
			session.setDisableRedraw(false);
		}
		return session;
	}

	/**
	 * Clears the header fields, marks every item "no", recounts so all sums show 0, and returns to
	 * long form. It does not call DataEntryInterface, so the redraw state is left unchanged.
	 */
	public void reset()
	{
		attendand.setText("");
		beginn.setText("");
		end.setText("");
		examiner.setText("");
		for (int i = 0; i < negationBox.length; i++)
		{
			negationBox[i].setSelected(true);
			categoryBox[i].setSelected(false);
		}
		calculateFields();
		session.setShortQuestionaire(false);
		shortButton.setText("Kurzeingabe");
		title.setText("Eingabe der Aufgaben");
		for (int i = 0; i < catField.length; i++)
		{
			catField[i].setEnabled(false);
		}
		noButton.setVisible(true);
		taskPanel.setVisible(true);
		taskPanel.repaint();
	}
}

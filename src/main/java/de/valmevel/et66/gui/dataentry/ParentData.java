/*
 * Builds and drives a Swing form for a parent questionnaire, where each entry of the session's
 * questionnaire gets a pair of yes/no checkboxes, alongside a respondent name, a fill-in date and
 * a sum field. In long mode the sum is derived by calculateFields as the count of "yes" boxes; in
 * short mode the item area is hidden and the sum is typed directly. The constructor loads stored
 * values through setData and may switch to short mode. getPanel lays the rows into taskPanel,
 * which the mode switches later show or hide. getData writes the boxes, name, date and sum back
 * into a session.
 */
package de.valmevel.et66.gui.dataentry;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;
import com.toedter.calendar.JDateChooser;

import de.valmevel.et66.ET66;
import de.valmevel.et66.data.TestSession;
import de.valmevel.tools.IntegerDocument;
import de.valmevel.tools.StringDocument;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class ParentData implements DataInterface {
	private final JTextField attendand = new JTextField(20);
	private final JDateChooser fillinDate = new JDateChooser();
	private final TestSession session;
	/**
	 * One pair per questionnaire entry, pagebreak entries included: column 0 is "yes" and column 1
	 * is "no". The action listeners make each pair behave like a radio group.
	 */
	private final JCheckBox[][] checkBox;
	private final JTextField sum = new JTextField(2);
	/**
	 * Stripe colour that alternates with white for item rows; CREAM marks a focused checkbox and
	 * the pagebreak separator rows.
	 */
	private final Color light = new Color(240, 240, 240);
	private final JButton noButton = new JButton("Nein");
	private final Color CREAM = new Color(255, 240, 210);
	private final JButton shortButton = new JButton("Kurzeingabe");
	private final JPanel taskPanel = new JPanel();
	private final JLabel title = new JLabel("Elternfragebogen zur sozial\u2010emotionalen Entwicklung");

	public ParentData(TestSession session) {
		super();
		this.title.setFont(new Font("Dialog", Font.BOLD, 22));
		this.attendand.setDocument(new StringDocument(this.attendand, 100));
		this.attendand.setText(session.getAttendant());
		this.sum.setEnabled(false);
		this.sum.setHorizontalAlignment(SwingConstants.CENTER);
		// Counts only real questions, so 20 entries with 2 pagebreaks give 18; this count is
		// passed to the sum field's IntegerDocument.
		int questionaireLength = 0;
		for (int i = 0; i < session.getParentQuestionaire().length; i++) {
			if (session.getParentQuestionaire(i).isPagebreak()) {
				continue;
			}
			questionaireLength++;
		}
		this.sum.setDocument(new IntegerDocument(this.sum, 2, questionaireLength));
		this.session = session;
		// Indexed by entry position, so row i matches getParentQuestionaire(i) and index i of the
		// list read in setData and written in getData.
		this.checkBox = new JCheckBox[session.getParentQuestionaire().length][2];
		// Captured once so focusLost can put back the look-and-feel default after the CREAM
		// highlight.
		final Color background = UIManager.getDefaults().getColor("JCheckBox.background");
		for (int i = 0; i < this.checkBox.length; i++) {
			final int finalRow = i;
			for (int j = 0; j < 2; j++) {
				final int finalSide = j;
				this.checkBox[i][j] = new JCheckBox();
				this.checkBox[i][j].addFocusListener(new FocusListener() {
					@Override
					public void focusGained(FocusEvent e) {
						checkBox[finalRow][finalSide].setBackground(CREAM);
					}

					@Override
					public void focusLost(FocusEvent e) {
						checkBox[finalRow][finalSide].setBackground(background);
					}
				});

				this.checkBox[i][j].addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Forces exactly one box of the pair to be selected: clicking a box that
						// is already selected re-selects it rather than leaving both boxes clear.
						int other = 0;
						if (finalSide == 0) {
							other = 1;
						}
						checkBox[finalRow][finalSide].setSelected(true);
						checkBox[finalRow][other].setSelected(false);
						calculateFields();
					}
				});

			}

			// Every row starts as "no" until setData loads stored answers.
			this.checkBox[i][1].setSelected(true);
		}
		this.noButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < checkBox.length; i++) {
					checkBox[i][0].setSelected(false);
					checkBox[i][1].setSelected(true);
				}
				calculateFields();
			}
		});
		this.shortButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The user may cancel the dialog in setShortForm; the sum is only recalculated
				// when the result is long mode, so that after switching to short the sum field
				// stays empty for typing.
				setShortForm();
				if (!session.isShortParentQuestionaire()) {
					calculateFields();
				}
			}
		});
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		// Defaults to today; setData replaces this only when the session holds a positive stored
		// date.
		this.fillinDate.setDate(new Date(System.currentTimeMillis()));
		try {
			this.fillinDate.setMinSelectableDate(dateFormat.parse("1.1.2000"));
			this.fillinDate.setMaxSelectableDate(dateFormat.parse("1.1.2100"));
		} catch (ParseException e1) {
		}
		this.setData(session);
		this.calculateFields();
		// Short mode applies if the session is already in it, or for a session whose ID is -1 when
		// the user preference "short" is true. A stored sum is shown only if it is positive, so a
		// sum of 0 leaves the field empty.
		if (session.isShortParentQuestionaire() || (session.getTestSessionID() == -1
				&& Preferences.userNodeForPackage(ET66.class).getBoolean("short", false))) {
			session.setShortParentQuestionaire(true);
			this.shortButton.setText("Langeingabe");
			sum.setEnabled(true);
			taskPanel.setVisible(false);
			if (session.getParentsum() > 0) {
				sum.setText(session.getParentsum() + "");
			} else {
				sum.setText("");
			}
			this.noButton.setVisible(false);
			this.taskPanel.repaint();
		}
	}

	@Override
	public void setData(TestSession session) {
		attendand.setText(session.getParentQuestionaireAttendand());
		// A date of 0 or less means none is stored, and the chooser keeps its current date.
		if (session.getParentQuestionaireDate() > 0) {
			fillinDate.setDate(new Date(session.getParentQuestionaireDate()));
		}
		// A long-mode session with no stored item string has nothing more to load; the boxes keep
		// their current state.
		if (session.isShortParentQuestionaire() == false && session.getParentDataString().length() == 0) {
			return;
		}
		if (session.isShortParentQuestionaire() == false) {
			ArrayList<Integer> list = session.getParentData();
			for (int i = 0; i < list.size(); i++) {
				// Stored value 0 selects "no"; any other value selects "yes".
				if (list.get(i) == 0) {
					this.checkBox[i][1].setSelected(true);
					this.checkBox[i][0].setSelected(false);
				} else {
					this.checkBox[i][1].setSelected(false);
					this.checkBox[i][0].setSelected(true);
				}
			}
		}
		// calculateFields then overwrites this text in long mode with the count of "yes" boxes.
		this.sum.setText(session.getParentsum() + "");
		this.calculateFields();
	}

	private void setShortForm() {
		if (session.isShortParentQuestionaire()) {
			// showConfirmDialog returns 0 for YES_OPTION; "No" or closing the dialog gives another
			// value and cancels the switch.
			int r = JOptionPane.showConfirmDialog(this.attendand,
					"Ein bereits eingegebener Summenwert wird bei Eingabe der Fragen gelöscht.\nMöchten Sie trotzdem fortfahren?",
					"Achtung!", JOptionPane.YES_NO_OPTION);
			if (r != 0) {
				return;
			}
		} else {
			int r = JOptionPane.showConfirmDialog(this.attendand,
					"Bei Aktivierung der Kurzeingabe wird nur der Summenwert eingegeben.\nBereits eingegebene Einzelitems werden gelöscht.\nMöchten Sie trotzdem fortfahren?",
					"Achtung!", JOptionPane.YES_NO_OPTION);
			if (r != 0) {
				return;
			}
		}
		// The flag is flipped only after confirmation. Switching to short resets all boxes to "no"
		// and empties the sum, so after switching back the count starts at 0.
		session.setShortParentQuestionaire(!session.isShortParentQuestionaire());
		if (session.isShortParentQuestionaire()) {
			for (int i = 0; i < checkBox.length; i++) {
				checkBox[i][0].setSelected(false);
				checkBox[i][1].setSelected(true);
			}
			this.shortButton.setText("Langeingabe");
			this.sum.setEnabled(true);
			this.sum.setText("");
			this.noButton.setVisible(false);
			this.taskPanel.setVisible(false);
			this.taskPanel.repaint();
		} else {
			this.shortButton.setText("Kurzeingabe");
			this.sum.setEnabled(false);
			this.noButton.setVisible(true);
			this.taskPanel.setVisible(true);
			this.taskPanel.repaint();
		}
	}

	private void calculateFields() {
		if (session.isShortParentQuestionaire() == false) {
			int s = 0;
			// Pagebreak rows are in this loop too, although getPanel shows no boxes for them. For
			// example, three rows with "yes" selected give "3".
			for (int i = 0; i < checkBox.length; i++) {
				if (checkBox[i][0].isSelected()) {
					s++;
				}
			}
			this.sum.setText(s + "");
		} else {
			// In short mode the displayed sum comes from the session, not from the boxes.
			this.sum.setText(session.getParentsum() + "");
		}
	}

	/**
	 * Build GUI
	 */
	@Override
	public JPanel getPanel() {
		// Shared column spec so the header, the sum row and every item row line up: number,
		// question, "yes" column 5, "no" column 7 under noButton.
		String col = "50px, 1dlu, 400px:grow, 1dlu, 90px, 1dlu, 90px";
		PanelBuilder pb = new PanelBuilder(new FormLayout("10dlu:grow, pref:grow, 10dlu:grow",
				"10dlu, pref, 20dlu, pref, 10dlu, pref, 10dlu, pref, 10dlu, pref, 10dlu, pref, 10dlu"));
		PanelBuilder pb2 = new PanelBuilder(new FormLayout(
				"right:pref, 1dlu, left:100px, 3dlu:grow, right:pref, 1dlu, left:pref, 3dlu:grow, center:pref",
				"[20px,pref]"));
		pb2.addLabel("Bogen ausgefüllt von:", CC.xy(1, 1));
		pb2.addLabel("Datum:", CC.xy(5, 1));
		pb2.add(attendand, CC.xy(3, 1));
		pb2.add(fillinDate, CC.xy(7, 1));
		pb2.add(shortButton, CC.xy(9, 1, "right, center"));

		JPanel head = new JPanel(new FormLayout(col, "top:pref"));
		head.add(new JLabel("<html><b>Ja</b>"), CC.xy(5, 1, "center, center"));
		head.add(noButton, CC.xy(7, 1, "center, center"));
		head.setBackground(Color.white);

		PanelBuilder rb1 = new PanelBuilder(new FormLayout(col, "pref"));
		rb1.addLabel("Summe  ", CC.xy(3, 1, "right, center"));
		rb1.add(sum, CC.xy(5, 1, "fill, fill"));

		// One leading pref/3dlu pair plus one pair per entry; entry i goes to row i * 2 + 1, so
		// entry 0 uses row 1 and entry 2 uses row 5.
		StringBuilder sb = new StringBuilder();
		sb.append("pref, 3dlu");
		for (int i = 0; i < session.getParentQuestionaire().length; i++) {
			sb.append(", pref, 3dlu");
		}
		// taskPanel is the builder's target, so the rows land in the field that the mode switches
		// show and hide.
		PanelBuilder task = new PanelBuilder(new FormLayout("pref:grow", sb.toString()), taskPanel);
		for (int i = 0; i < session.getParentQuestionaire().length; i++) {
			PanelBuilder rb = new PanelBuilder(new FormLayout(col, "pref"));
			if (session.getParentQuestionaire(i).isPagebreak()) {
				rb.addSeparator("Seitenwechsel", CC.xyw(1, 1, 7, "fill, center"));
				JPanel p = rb.getPanel();
				p.setOpaque(true);
				p.setBackground(CREAM);
				task.add(p, CC.xy(1, i * 2 + 1, "fill, center"));
				continue;
			}

			// An index of 0 or less gets no number label.
			if (session.getParentQuestionaire(i).getIndex() > 0) {
				rb.addLabel(session.getParentQuestionaire(i).getIndex() + ".", CC.xy(1, 1, "right, top"));
			}
			if (session.getParentQuestionaire(i).getQuestion().length() > 0) {
				rb.addLabel("<html>" + session.getParentQuestionaire(i).getQuestion(), CC.xy(3, 1, "left, top"));
			}
			rb.add(checkBox[i][0], CC.xy(5, 1, "center, top"));
			rb.add(checkBox[i][1], CC.xy(7, 1, "center, top"));

			// Striping follows the entry index including pagebreaks, so the pattern of rows after
			// a separator depends on where the separator sits.
			if (i % 2 == 0) {
				checkBox[i][1].setBackground(light);
				checkBox[i][0].setBackground(light);
			} else {
				checkBox[i][1].setBackground(Color.white);
				checkBox[i][0].setBackground(Color.white);
			}

			JPanel p = rb.getPanel();
			p.setOpaque(true);
			if (i % 2 == 0) {

				p.setBackground(light);
			} else {
				p.setBackground(Color.white);
			}
			task.add(p, CC.xy(1, i * 2 + 1, "fill, fill"));
		}

		pb.add(title, CC.xy(2, 2, "center, top"));
		pb.add(pb2.getPanel(), CC.xy(2, 4, "fill, center"));
		pb.add(head, CC.xy(2, 6));
		pb.add(taskPanel, CC.xy(2, 8, "fill, fill"));
		pb.add(rb1.getPanel(), CC.xy(2, 10, "fill, fill"));
		return pb.getPanel();
	}

	@Override
	public TestSession getData(TestSession session) {
		// Every row is written, pagebreaks included: 0 when "no" is selected, 1 otherwise.
		ArrayList<Integer> parentData = new ArrayList<Integer>(checkBox.length);
		for (int i = 0; i < checkBox.length; i++) {
			if (checkBox[i][1].isSelected()) {
				parentData.add(0);
			} else {
				parentData.add(1);
			}
		}
		session.setParentData(parentData);
		session.setParentQuestionaireAttendand(attendand.getText());
		// Without a chosen date the session keeps its previous date.
		if (fillinDate.getDate() != null) {
			session.setParentQuestionaireDate(fillinDate.getDate().getTime());
		}
		// An empty sum field is stored as 0.
		if (this.sum.getText().length() > 0) {
			session.setParentsum(Integer.parseInt(this.sum.getText()));
		} else {
			session.setParentsum(0);
		}

		return session;
	}

	@Override
	public void reset() {
		for (int i = 0; i < checkBox.length; i++) {
			checkBox[i][0].setSelected(false);
			checkBox[i][1].setSelected(true);
		}
		this.attendand.setText("");
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		this.fillinDate.setDate(new Date(System.currentTimeMillis()));
		try {
			this.fillinDate.setMinSelectableDate(dateFormat.parse("1.1.2000"));
			this.fillinDate.setMaxSelectableDate(dateFormat.parse("1.1.2100"));
		} catch (ParseException e1) {
		}
		// Returns to long mode with all boxes on "no", so the following calculateFields shows 0;
		// the session's stored sum itself is not changed here.
		session.setShortParentQuestionaire(false);
		this.calculateFields();
		this.shortButton.setText("Kurzeingabe");
		this.sum.setEnabled(false);
		this.noButton.setVisible(true);
		this.taskPanel.setVisible(true);
		this.taskPanel.repaint();
	}
}

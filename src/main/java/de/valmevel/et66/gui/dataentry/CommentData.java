/*
 * Provides the comments tab: five behaviour rows, each with one choice among five rating columns,
 * plus a free-text general comment. Every rating cell has its own radio button and text field.
 * Each row also has a sixth radio button that is never placed on the panel and stands for no
 * choice. The session keeps, per row, the chosen column (-1 for none) and that column's text. The
 * constructor and setData load these values into the widgets, and selectFields keeps only the
 * chosen field of a row enabled. getData writes the selected column and its text back, so text
 * typed in inactive fields is dropped.
 */
package de.valmevel.et66.gui.dataentry;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.et66.data.TestSession;
import de.valmevel.et66.icons.IconManager;
import de.valmevel.tools.StringDocument;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

public class CommentData implements DataInterface {

	/**
	 * Indexed [row][column]. Column 5 is the off-panel "none" button; selecting it deselects the
	 * row's visible buttons through the shared ButtonGroup.
	 */
	private final JRadioButton[][] radio = new JRadioButton[5][6];
	/**
	 * Indexed [row][column]. Only the field matching the row's selected radio button is enabled.
	 */
	private final JEditorPane[][] textpane = new JEditorPane[5][5];
	/**
	 * One per row. A click selects the row's "none" button and empties all fields in that row.
	 */
	private final JButton[] clear = new JButton[5];
	private final JEditorPane generalComment = new JEditorPane();
	private final JLabel title = new JLabel("Bemerkungen");
	
	public CommentData(TestSession session) {
		
		title.setFont(new Font("Dialog", Font.BOLD, 22));
		
		for (int i=0;i<5;i++) {
			
			final ButtonGroup bg = new ButtonGroup();
			
			// Copies of the loop counters, captured by the listeners so each button knows its row
			// and column.
			final int n = i;
			
			for (int j=0;j<5;j++) {
				
				final int m = j;
				
				textpane[i][j] = new JEditorPane();
				textpane[i][j].setDocument(new StringDocument(textpane[i][j], 100));
				textpane[i][j].setPreferredSize(new Dimension(70, 50));
				
				radio[i][j] = new JRadioButton();
				radio[i][j].addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						selectFields(n, m);
					}
					
				});
				bg.add(radio[i][j]);
				
				// Only the stored column receives the saved text and is enabled. A stored -1
				// matches no column, so every field stays disabled and no visible button is
				// selected.
				if (session.getCommentFieldIndex()[i] == j) {
					textpane[i][j].setText(session.getComments()[i]);
					textpane[i][j].setEnabled(true);
					radio[i][j].setSelected(true);
				}
				else textpane[i][j].setEnabled(false);
				
			}
			
			radio[i][5] = new JRadioButton();
			bg.add(radio[i][5]);
			
			clear[i] = new JButton(IconManager.getImageIcon("delete_small.png"));
			clear[i].addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					selectFields(n, -1);
				}
				
			});
			
		}
		
		generalComment.setPreferredSize(new Dimension(400, 60));
		generalComment.setDocument(new StringDocument(generalComment, 2000));
		generalComment.setText(session.getGeneralComment());
		
	}
	
	/**
	 * Enables only column j of row i and requests focus for it later on the event thread, after
	 * the current click has been handled. A j of -1 matches no column, so the whole row is
	 * disabled and emptied.
	 */
	private void selectFields(final int i, int j) {
		
		for (int k = 0; k < 5; k++) {
			if (k != j) {
				textpane[i][k].setEnabled(false);
				if (j == -1) textpane[i][k].setText("");
			}
			else {
				textpane[i][k].setEnabled(true);
				final int p = k;
				SwingUtilities.invokeLater(new Runnable() {
					
					public void run() {
						textpane[i][p].requestFocus();
					}
					
				});
			}
		}
		
		// Selecting the hidden button clears the visible selection for this row.
		if (j == -1) radio[i][5].setSelected(true);
		
	}
	
	/**
	 * Unlike the constructor, this also empties unchosen fields, so text from a previously shown
	 * session does not stay visible.
	 */
	public void setData(TestSession session) {
		
		for (int i=0;i<5;i++) {
		
			for (int j=0;j<5;j++) {
				
				if (session.getCommentFieldIndex()[i] == j) {
					textpane[i][j].setText(session.getComments()[i]);
					textpane[i][j].setEnabled(true);
					radio[i][j].setSelected(true);
				}
				else {
					textpane[i][j].setEnabled(false);
					textpane[i][j].setText("");
					radio[i][j].setSelected(false);
				}
				
			}
			
			if (session.getCommentFieldIndex()[i] == -1) radio[i][5].setSelected(true);
			
		}
		
		generalComment.setText(session.getGeneralComment());
		
	}

	public JPanel getPanel() {
		
		// The five ratings sit in columns 4, 6, 8, 10 and 12, with gap columns between them. Each
		// category takes four rows starting at row 6: radio row, 1dlu gap, text row, 5dlu gap. For
		// example, category 2 puts its radios at row 14 and its fields at row 16.
		PanelBuilder pb = new PanelBuilder(new FormLayout("10dlu, pref, 3dlu, pref:grow, 3dlu, pref:grow, 3dlu, pref:grow, 3dlu, pref:grow, 3dlu, pref:grow, 3dlu, pref, 10dlu", "10dlu, pref, 25dlu, pref, 5dlu, pref, 1dlu, pref, 5dlu, pref, 1dlu, pref, 5dlu, pref, 1dlu, pref, 5dlu, pref, 1dlu, pref, 5dlu, pref, 1dlu, pref, 10dlu, pref, 1dlu, pref, 3dlu, pref, 1dlu, pref, 3dlu, pref, 3dlu, pref, 10dlu"));
		
		title.setFont(new Font("Dialog", Font.BOLD, 22));
		
		String[] head = { "sehr gut", "unproblematisch", "leicht beeinträchtigt", "problematisch", "Abbruch" };
		String[] col = { "Motivation", "Konzentration/Aufmerksamkeit", "Soziale Interaktion", "Sprachverständnis", "Motorik und Tonus" };
		
		pb.add(title, CC.xyw(2, 2, 13, "center, center"));
		
		for (int i=0;i<head.length;i++) {
			
			pb.addLabel(head[i], CC.xy(4+i*2, 4, "center, center"));
			JSeparator sep = new JSeparator();
			sep.setOrientation(JSeparator.VERTICAL);
			// Vertical separators sit in the gap columns 3 to 11 and span 21 rows, from row 4 down
			// to row 24, which is the last text row.
			pb.add(sep, CC.xywh(3+i*2, 4, 1, 21, "center, fill"));
			
		}
		
		for (int i=0;i<col.length;i++) {
			
			pb.addLabel(col[i], CC.xy(2, 6+i*4, "right, center"));
			// Each clear button spans three rows, covering a category's radio row and text row.
			pb.add(clear[i], CC.xywh(14, 6+i*4, 1, 3, "center, center"));
			
		}
		
		for (int i=0;i<5;i++) {
	
			// Horizontal separators fill the gap rows 5, 9, 13, 17 and 21 above each category.
			pb.addSeparator("", CC.xyw(2, 5+i*4, 13, "fill, center"));
			
			for (int j =0;j<5;j++) {
				
				// col = i, row = j
				
				pb.add(radio[j][i], CC.xy(4+i*2, 6+j*4, "center, center"));
				
				// Here i is the rating column, but the arrays are indexed [row][column], hence
				// textpane[j][i].
				JScrollPane scrollpane = new JScrollPane(textpane[j][i]);
				scrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
				pb.add(scrollpane, CC.xy(4+i*2, 8+j*4, "fill, fill"));
				
			}
			
		}
		
		pb.addLabel("Weitere Bemerkungen:", CC.xyw(2, 26, 13));
		pb.add(new JScrollPane(generalComment), CC.xyw(2, 28, 13, "fill, fill"));
		
		pb.addLabel("<html><b>Hinweis</b>: Beim Auswerten und Speichern der Daten werden nur die Texte der aktiven Textfelder übernommen.", CC.xyw(2, 30, 13, "fill, fill"));
		
		return pb.getPanel();
		
	}
	
	public TestSession getData(TestSession session) {
		
		for (int i=0;i<5;i++) {
			
			// Every row is reset to -1 and empty text first. A row whose "none" button is selected
			// is therefore saved as having no comment.
			session.setCommentFieldIndex(-1, i);
			session.setComments("", i);
			
			for (int j=0;j<5;j++) {
				
				if (radio[i][j].isSelected()) {
					session.setCommentFieldIndex(j, i);
					session.setComments(textpane[i][j].getText(), i);
				}
				
			}
			
		}
		
		session.setGeneralComment(generalComment.getText());
		
		return session;
		
	}

	/**
	 * Clears each row through selectFields, then empties every field again along with the general
	 * comment.
	 */
	public void reset() {
		
		for (int i=0;i<textpane.length;i++) selectFields(i, -1);
		
		for (int i=0;i<textpane.length;i++) {
			for (int j=0;j<textpane[i].length;j++) textpane[i][j].setText("");
		}
		
		generalComment.setText("");
		
	}
	
}

/*
 * Builds a Swing data-entry panel for eight drawing items, each shown as a small painted figure
 * beside a text field that holds the item's score. The constructor creates the figures and fields,
 * loads scores from a TestSession through setData, and fills three read-only sum fields. The sums
 * cover items 0–3, items 4–7, and their total, and they are recomputed on every key release in a
 * score field. getPanel arranges everything on a JGoodies form grid, getData writes the scores
 * back into the session with -1 for empty fields, and reset clears every field.
 */
package de.valmevel.et66.gui.dataentry;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.et66.data.TestSession;
import de.valmevel.tools.IntegerDocument;
import de.valmevel.tools.MyFocusTraversalPolicy;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * This class displays simple data for the "Repaint" subtest.
 *
 */
public class RepaintData implements DataInterface {

	/** The sub-drawings. */
	private final JComponent[] drawing = new JComponent[8];

	/** The text fields. */
	private final JTextField[] textfield = new JTextField[8];

	/** the title. */
	private final JLabel title = new JLabel("Untertest Nachzeichnen");

	/** the sum fields. */
	private final JTextField[] sum = new JTextField[3];

	/** Constructor. */
	public RepaintData(final TestSession session) {
		this.title.setFont(new Font("Dialog", Font.BOLD, 22));

		// The sum fields are disabled so the user cannot edit them; only calculateFields writes
		// their text.
		for (int i = 0; i < this.sum.length; i++) {
			this.sum[i] = new JTextField(3);
			this.sum[i].setHorizontalAlignment(SwingConstants.CENTER);
			this.sum[i].setEnabled(false);
		}

		// Each figure is an anonymous JComponent whose coordinates are integer fractions of its
		// current size, so the figure scales with the component. At the 80x80 preferred size, this
		// one draws a horizontal line from x=8 to x=64 at y=40.
		this.drawing[0] = new JComponent() {
			private static final long serialVersionUID = 1L;

			@Override
			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				// Painting on a copy keeps the colour change from leaking into the caller's
				// Graphics, and the copy is disposed once painting ends.
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setColor(Color.black);
				g2.drawLine(getWidth() / 10, getHeight() / 2, 8 * getWidth() / 10,
						getHeight() / 2);
				// The etched border set in the constructor loop is drawn explicitly here with the
				// copied graphics.
				paintBorder(g2);
				g2.dispose();
			}
		};
		this.drawing[1] = new JComponent() {
			private static final long serialVersionUID = 1L;

			@Override
			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setColor(Color.black);
				g2.drawLine(getWidth() / 2, getHeight() / 10, getWidth() / 2,
						9 * getHeight() / 10);
				paintBorder(g2);
				g2.dispose();
			}
		};
		// At 80x80 this draws a diagonal from the lower left (16,64) to the upper right (64,16).
		this.drawing[2] = new JComponent() {
			private static final long serialVersionUID = 1L;

			@Override
			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setColor(Color.black);
				g2.drawLine(2 * getWidth() / 10, 8 * getHeight() / 10,
						8 * getWidth() / 10, 2 * getHeight() / 10);
				paintBorder(g2);
				g2.dispose();
			}
		};
		// Two full-length lines through the centre cross at (40,40) at the preferred size.
		this.drawing[3] = new JComponent() {
			private static final long serialVersionUID = 1L;

			@Override
			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setColor(Color.black);
				g2.drawLine(getWidth() / 2, getHeight() / 10, getWidth() / 2,
						9 * getHeight() / 10);
				g2.drawLine(getWidth() / 10, getHeight() / 2, 9 * getWidth() / 10,
						getHeight() / 2);
				paintBorder(g2);
				g2.dispose();
			}
		};
		this.drawing[4] = new JComponent() {
			private static final long serialVersionUID = 1L;

			@Override
			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setColor(Color.black);
				// The oval's bounding box starts at 10% of the size and spans 80%, which is
				// (8,8,64,64) at 80x80.
				g2.drawOval(getWidth() / 10, getHeight() / 10, 8 * getWidth() / 10,
						8 * getHeight() / 10);
				paintBorder(g2);
				g2.dispose();
			}
		};
		this.drawing[5] = new JComponent() {
			private static final long serialVersionUID = 1L;

			@Override
			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				// The four sides join corners at 10% and 90%, that is 8 and 72 at the preferred
				// size.
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setColor(Color.black);
				g2.drawLine(getWidth() / 10, getHeight() / 10, 9 * getWidth() / 10,
						getHeight() / 10);
				g2.drawLine(getWidth() / 10, 9 * getHeight() / 10, 9 * getWidth() / 10,
						9 * getHeight() / 10);
				g2.drawLine(getWidth() / 10, getHeight() / 10, getWidth() / 10,
						9 * getHeight() / 10);
				g2.drawLine(9 * getWidth() / 10, getHeight() / 10, 9 * getWidth() / 10,
						9 * getHeight() / 10);
				paintBorder(g2);
				g2.dispose();
			}
		};
		this.drawing[6] = new JComponent() {
			private static final long serialVersionUID = 1L;

			@Override
			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				// The apex is at the top centre (40,8), and the base runs from (8,72) to (72,72)
				// at 80x80.
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setColor(Color.black);
				g2.drawLine(getWidth() / 2, getHeight() / 10, 9 * getWidth() / 10,
						9 * getHeight() / 10);
				g2.drawLine(getWidth() / 10, 9 * getHeight() / 10, getWidth() / 2,
						getHeight() / 10);
				g2.drawLine(getWidth() / 10, 9 * getHeight() / 10, 9 * getWidth() / 10,
						9 * getHeight() / 10);
				paintBorder(g2);
				g2.dispose();
			}
		};
		this.drawing[7] = new JComponent() {
			private static final long serialVersionUID = 1L;

			@Override
			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				// Six segments join points at 20%, 50% and 80% of width and height, which are 16,
				// 40 and 64 at 80x80.
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setColor(Color.black);
				g2.drawLine(2 * getWidth() / 10, 2 * getHeight() / 10,
						5 * getWidth() / 10, 2 * getHeight() / 10);
				g2.drawLine(2 * getWidth() / 10, 2 * getHeight() / 10,
						2 * getWidth() / 10, 5 * getHeight() / 10);
				g2.drawLine(5 * getWidth() / 10, 2 * getHeight() / 10,
						8 * getWidth() / 10, 5 * getHeight() / 10);
				g2.drawLine(2 * getWidth() / 10, 5 * getHeight() / 10,
						5 * getWidth() / 10, 8 * getHeight() / 10);
				g2.drawLine(5 * getWidth() / 10, 8 * getHeight() / 10,
						8 * getWidth() / 10, 8 * getHeight() / 10);
				g2.drawLine(8 * getWidth() / 10, 5 * getHeight() / 10,
						8 * getWidth() / 10, 8 * getHeight() / 10);
				paintBorder(g2);
				g2.dispose();
			}
		};

		// This loop also indexes drawing, so the drawing and textfield arrays must both have eight
		// entries.
		for (int i = 0; i < this.textfield.length; i++) {
			this.textfield[i] = new JTextField(3);
			this.textfield[i].setHorizontalAlignment(SwingConstants.CENTER);
			// Each score field gets an IntegerDocument built with the bounds 1 and 5.
			this.textfield[i].setDocument(new IntegerDocument(this.textfield[i], 1, 5));
			this.drawing[i].setPreferredSize(new Dimension(80, 80));
			this.drawing[i].setBorder(BorderFactory.createEtchedBorder());
			// The listener reacts on key release because the field's document already contains the
			// edit by then, so the sums see the new text.
			this.textfield[i].addKeyListener(new KeyListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					calculateFields();
				}

				@Override
				public void keyPressed(KeyEvent e) {
				}

				@Override
				public void keyTyped(KeyEvent e) {
				}

			});
		}

		// Loading must follow field creation, and the sums are computed afterwards so they reflect
		// the loaded scores.
		setData(session);
		this.calculateFields();

		/**
		 * The request focus call is invoked later.
		 */
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The focus request is queued on the event thread, so it runs only after the
				// constructor has returned.
				textfield[0].requestFocus();
			}

		});
	}

	@Override
	public void setData(final TestSession session) {
		for (int i = 0; i < 8; i++) {
			// Values of -1 or below mean the item was not scored, and the field's current text is
			// left unchanged.
			if (session.getSubtestPainting()[i] > -1) {
				this.textfield[i].setText("" + session.getSubtestPainting()[i]);
			}
		}
	}

	/** Calculates the sum fields. */
	private void calculateFields() {
		// Empty fields count as zero. For example, fields holding 3, empty, 5 and 2 give a first
		// sum of 10.
		int firstSum = 0;
		for (int i = 0; i < 4; i++) {
			if (this.textfield[i].getText().length() > 0) {
				firstSum += Integer.parseInt(this.textfield[i].getText());
			}
		}
		this.sum[0].setText("" + firstSum);

		int secondSum = 0;
		for (int i = 4; i < 8; i++) {
			if (this.textfield[i].getText().length() > 0) {
				secondSum += Integer.parseInt(this.textfield[i].getText());
			}
		}
		this.sum[1].setText("" + secondSum);

		// The total is the sum of the two partial sums, so 10 and 7 show 17.
		this.sum[2].setText("" + (firstSum + secondSum));
	}

	@Override
	public JPanel getPanel() {
		// Columns 2 and 8 hold figures, 4 and 10 hold labels, and 6 and 12 hold score fields. Rows
		// 4–10 hold the items, rows 14 and 16 hold the sums, and row 2 holds the title.
		final PanelBuilder pb =
				new PanelBuilder(new FormLayout("10dlu:grow, pref, 1dlu, "
						+ "pref, 3dlu, pref, 40dlu, pref, 1dlu, " + "pref, 3dlu, pref, 10dlu:grow",
						"10dlu, pref, 25dlu, pref, 3dlu, " + "pref, 3dlu, pref, " + "3dlu, pref, "
								+ "3dlu, pref, 3dlu, pref, " + "3dlu, pref, 10dlu, "
								+ "pref, 10dlu"));

		this.title.setFont(new Font("Dialog", Font.BOLD, 22));

		pb.add(this.drawing[0], CC.xy(2, 4, "center, center"));
		pb.add(this.drawing[1], CC.xy(2, 6, "center, center"));
		pb.add(this.drawing[2], CC.xy(2, 8, "center, center"));
		pb.add(this.drawing[3], CC.xy(2, 10, "center, center"));

		pb.add(this.drawing[4], CC.xy(8, 4, "center, center"));
		pb.add(this.drawing[5], CC.xy(8, 6, "center, center"));
		pb.add(this.drawing[6], CC.xy(8, 8, "center, center"));
		pb.add(this.drawing[7], CC.xy(8, 10, "center, center"));

		pb.add(this.textfield[0], CC.xy(6, 4, "center, center"));
		pb.add(this.textfield[1], CC.xy(6, 6, "center, center"));
		pb.add(this.textfield[2], CC.xy(6, 8, "center, center"));
		pb.add(this.textfield[3], CC.xy(6, 10, "center, center"));

		pb.add(this.textfield[4], CC.xy(12, 4, "center, center"));
		pb.add(this.textfield[5], CC.xy(12, 6, "center, center"));
		pb.add(this.textfield[6], CC.xy(12, 8, "center, center"));
		pb.add(this.textfield[7], CC.xy(12, 10, "center, center"));

		pb.addLabel("Waagerechte (T159)", CC.xy(4, 4, "center, center"));
		pb.addLabel("Senkrechte (T160)", CC.xy(4, 6, "center, center"));
		pb.addLabel("Diagonale (T161)", CC.xy(4, 8, "center, center"));
		pb.addLabel("Kreuz (T162)", CC.xy(4, 10, "center, center"));

		pb.addLabel("Kreis (T163)", CC.xy(10, 4, "center, center"));
		pb.addLabel("Quadrat (T164)", CC.xy(10, 6, "center, center"));
		pb.addLabel("Dreieck (T165)", CC.xy(10, 8, "center, center"));
		pb.addLabel("Sechseck (T166)", CC.xy(10, 10, "center, center"));

		pb.addLabel("Summe 1", CC.xy(4, 14, "right, center"));
		pb.add(this.sum[0], CC.xy(6, 14, "center, center"));
		pb.addLabel("Summe 2", CC.xy(10, 14, "right, center"));
		pb.add(this.sum[1], CC.xy(12, 14, "center, center"));
		pb.addLabel("Gesamtsumme", CC.xy(10, 16, "right, center"));
		pb.add(this.sum[2], CC.xy(12, 16, "center, center"));

		// The title spans eleven columns, from column 2 to column 12, so it is centred over both
		// item groups.
		pb.add(this.title, CC.xyw(2, 2, 11, "center, center"));

		final JPanel panel = pb.getPanel();
		// Making the panel a focus cycle root lets the custom policy, built from the eight score
		// fields, control tab order inside it.
		panel.setFocusCycleRoot(true);
		panel.setFocusTraversalPolicy(new MyFocusTraversalPolicy(this.textfield));

		return pb.getPanel();
	}

	@Override
	public TestSession getData(final TestSession session) {
		// -1 marks an item without a score, matching the greater-than--1 test in setData.
		final int[] painting = new int[] {-1, -1, -1, -1, -1, -1, -1, -1};

		for (int i = 0; i < 8; i++) {
			if (this.textfield[i].getText().length() > 0) {
				painting[i] = Integer.parseInt(this.textfield[i].getText());
			}
		}

		// After reset the total field is empty, so no scale sum is stored until a key release
		// recomputes the sums.
		if (this.sum[2].getText().length() > 0) {
			final int total = Integer.parseInt(this.sum[2].getText());
			// The total is stored through setScaleSum with 5 as the second argument.
			session.setScaleSum(total, 5);
		}
		session.setSubtestPainting(painting);
		return session;
	}

	@Override
	public void reset() {
		// Clearing does not recompute the sums, so the sum fields stay empty until the next key
		// release in a score field.
		for (int i = 0; i < this.sum.length; i++) {
			this.sum[i].setText("");
		}
		for (int i = 0; i < this.textfield.length; i++) {
			this.textfield[i].setText("");
		}
	}

}

package de.valmevel.et66.gui.administration;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.toedter.calendar.JDateChooser;

import de.valmevel.et66.computation.AgeCalculator;
import de.valmevel.et66.data.TestSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A panel for the specification of a test date and of the age correction
 * for premature birth.
 * 
 * <p>The date is validated and the resulting age is checked against the
 * normalized range; afterwards the session is forwarded to the calling
 * SessionInterface.</p>
 */
public class TestDatePanel extends JPanel
{
	private static final long serialVersionUID = 568174578888329482L;
	private final JDialog dialog;
	private final JDateChooser test = new JDateChooser();

	/**
	 * The constructor creates the layout and sets the minimum and
	 * maximum dates of the date chooser.
	 *
	 */
	public TestDatePanel(
			SessionInterface si,
			JDialog dialog, 
			int[] birthday, 
			TestSession session, 
			final int ssw)
	{
		this.dialog = dialog;
		final JButton[] button = {new JButton("Abbrechen"), new JButton("Weiter")};
		final JRadioButton[] radio = {new JRadioButton("Nein"), new JRadioButton("Ja")};
		ButtonGroup bg = new ButtonGroup();
		bg.add(radio[0]);
		bg.add(radio[1]);
		radio[0].setSelected(true);
		String toolTip = "Soll die Alterskorrektur für frühgeborene Kinder angewendet werden?";
		radio[0].setToolTipText(toolTip);		
		radio[1].setToolTipText(toolTip);		
		button[1].addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// null means an error was already shown; the dialog stays open for correction.
				int[] testday = getTestDate();
				if (testday == null) return;
				boolean correction = radio[1].isSelected();
				String message = compareDates(testday, birthday, correction, ssw);
				if (message.length() > 0)
				{
					// "Ja" returns and keeps the dialog open to change the date. "Nein" continues
					// with the session marked as having an invalid age.
					int r = JOptionPane.showConfirmDialog(
							dialog, 
							message, 
							"Fehler bei der Altersberechnung", 
							JOptionPane.YES_NO_OPTION );
					// "Ja" means the user wants to change the test date
					if (r == JOptionPane.YES_OPTION) return;
					else
						session.setValidAge(false);
				} else
					session.setValidAge(true);
				// All values are set before the dialog closes and the session is handed on. The
				// age is computed with the same arguments used for the range check.
				session.setAgeCorrection(correction);
				session.setTestdate(testday);
				session.setAge(AgeCalculator.computeAge(birthday, testday, correction, ssw));
				close();
				si.setTestDate(session);
			}
		});
		
		button[0].addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		// The chooser starts at the current day.
		test.setDate(new Date(System.currentTimeMillis()));
		try
		{
			// If parsing fails, the exception is ignored and the chooser has no limits;
			// getTestDate still enforces the year range.
			test.setMinSelectableDate(dateFormat.parse("1.1.2000"));
			test.setMaxSelectableDate(dateFormat.parse("1.1.2100"));
		} catch (ParseException e1) {}
		
		CellConstraints cc = new CellConstraints();
		setLayout(new FormLayout(
				"15dlu:grow, pref, 1dlu, pref, 1dlu, pref, 15dlu:grow",
				"15dlu:grow, pref, 3dlu, pref, 10dlu, pref, 15dlu:grow"));
		add(new JLabel("Testdatum:"), cc.xy(2, 2, "right, center"));
		add(new JLabel("Alterskorrektur für Frühgeburt:"), cc.xy(2, 4, "right, center"));
		add(new ButtonBarBuilder()
				.addButton(button[0])
				.addRelatedGap()
				.addButton(button[1]).build(), cc.xyw(2, 6, 5, "center, center"));
		add(test, cc.xyw(4, 2, 3, "left, center"));
		add(radio[0], cc.xy(4, 4, "left, center"));
		add(radio[1], cc.xy(6, 4, "left, center"));
	}

	/**
	 * Closes the parent dialog
	 * 
	 */
	private void close()
	{
		// Hiding the modal dialog lets the blocked setVisible(true) call in the caller return.
		dialog.setVisible(false);
		dialog.dispose();
	}
	
	/**
	 * Returns the date selected in the date chooser, or null after showing
	 * an error message if it is out of range
	 * 
	 * @return the date as [0] year, [1] month, [2] day
	 */
	private int[] getTestDate()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		int[] testday = new int[3];
		try
		{
			// Formatting and splitting turns the chosen date into day, month and year, stored in
			// reverse order with the month counted from 1. A null date throws here and leads to
			// the error message.
			String[] date = ((dateFormat.format(test.getDate())).split("\\."));
			testday[0] = Integer.valueOf(date[2]);
			testday[1] = Integer.valueOf(date[1]);
			testday[2] = Integer.valueOf(date[0]);
			if (testday[0] < 2000 || testday[0] > 2100)
				throw new Exception();
			if (testday[1] < 1 || testday[1] > 12)
				throw new Exception();
			if (testday[2] < 1 || testday[2] > 31)
				throw new Exception();
		} catch (Exception e)
		{
			JOptionPane.showMessageDialog(
					this, 
					"Die Datumsangabe scheint fehlerhaft zu sein oder " +
					"sie liegt außerhalb des gültigen Bereichs.\n" +
					"Bitte beachten Sie, dass Datumsangaben vor dem 1.1.2000 " +
					"nicht zulässig sind.\nBitte überprüfen Sie die Angabe.", 
					"Datum fehlerhaft", 
					JOptionPane.ERROR_MESSAGE);
			return null;
		}			
		return testday;
	}
	
	/**
	 * Computes age in years, months and days and compares the calculated date with
	 * the normalized range. Returns an error message if the testday is out of the 
	 * valid normalization range.
	 * 
	 * @param testday		an array of integers: [0] year, [1] month, [2] day
	 * @param birthday		an array of integers: [0] year, [1] month, [2] day
	 * @return				a warning message in case the test day is invalid
	 */
	private String compareDates(int[] testday, int[] birthday, boolean correction, int ssw)
	{
		final int[] age = AgeCalculator.computeAge(birthday, testday, correction, ssw);
		String message = "";
		// Accepted range: from 0 years 6 months up to 6 years 0 months, with days ignored. So 6
		// years 0 months 20 days passes, while 6 years 1 month or 0 years 5 months is reported.
		if ((age[0] == 0 && age[1] < 6) || age[0] < 0) 
		{
			message = "Das Alter der getesten Person liegt unter 6 Monaten. " +
					"Für diesen Bereich ist der ET 6-6-R nicht normiert.\n" +
					"Das berechnete Alter zum Testzeitpunkt beträgt " + 
					age[0] + " Jahre, " + age[1] + " Monate und " + age[2] +
					" Tage.\n\nDrücken Sie 'Ja', wenn Sie das Testdatum ändern " +
					"möchten.\nDrücken Sie 'Nein', wenn Sie dennoch fortfahren " +
					"und eine Testform wählen möchten.";			
		} else if ((age[0] == 6 && age[1] > 0) || age[0] > 6)
		{
			message = "Das Alter der getesteten Person liegt über 72 Monaten. " +
					"Für diesen Bereich ist der ET 6-6-R nicht normiert.\n" +
					"Das berechnete Alter zum Testzeitpunkt beträgt " + 
					age[0] + " Jahre, " + age[1] + " Monate und " + age[2] +
					" Tage.\n\nDrücken Sie 'Ja', wenn Sie das Testdatum ändern " +
					"möchten.\nDrücken Sie 'Nein', wenn Sie dennoch fortfahren " +
					"und eine Testform wählen möchten.";			
		}
		return message;
	}
}

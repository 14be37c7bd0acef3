package de.valmevel.et66.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

import de.valmevel.et66.ET66;
import de.valmevel.et66.Gui;
import de.valmevel.et66.gui.normcalculator.NormPanel;

/**
 * Normwertrechner: jedes Feld rechnet in alle anderen um, die Bewertung folgt den Schwellen
 * aus ET66.calculator (Job 8).
 */
public class NormCalculatorTest {

	private final ET66 app = Gui.app();

	/** gibt {EQ, z, T, IQ, SW, PR, Bewertung} nach der Eingabe in Feld n zurück */
	private String[] enter(int field, String value) {
		// Finds the panel in the showing frame titled "Normwertrechner". If no such frame is open,
		// the panel is null.
		return Gui.edt(() -> {
			NormPanel panel = null;
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && f.getTitle().equals("Normwertrechner"))
					panel = Gui.first(f, NormPanel.class, p -> true);
			List<JTextField> fields = Gui.all(panel, JTextField.class, t -> true);
			fields.get(field).setText(value);
			// Fires the field's action listeners as if Enter were pressed, which triggers the
			// conversion.
			fields.get(field).postActionEvent();
			String[] result = new String[7];
			for (int i = 0; i < 6; i++)
				result[i] = fields.get(i).getText();
			result[6] = Gui.all(panel, JLabel.class, l -> l.getText() != null && l.getText().contains("Bewertung")).get(0).getText();
			return result;
		});
	}

	@Test
	public void convertsAllScalesAndEvaluates() {
		Gui.edt(() -> {
			app.calculator();
			return null;
		});
		String[] v = enter(0, "7");
		// The replace calls accept either decimal separator of the locale. EQ 7 must come out as z
		// -1.
		assertEquals("-1", v[1].replace(",000", "").replace(".000", ""));
		// z -1 gives T 40, IQ 85, SW 90 and PR 15.87, so each scale is a linear shift of z.
		assertTrue(v[2].startsWith("40"));
		assertTrue(v[3].startsWith("85"));
		assertTrue(v[4].startsWith("90"));
		assertTrue(v[5].startsWith("15,87") || v[5].startsWith("15.87"));
		assertTrue(v[6].contains("unauffälliger Bereich"));

		// T 35 = z -1,5: Risikobereich; PR 1 = z -2,33: gravierende Defizite
		assertTrue(enter(2, "35")[6].contains("Risikobereich"));
		v = enter(5, "1");
		// PR 1 lies near z -2.33. Both -2.32 and -2.33 are accepted, to allow for rounding.
		assertTrue(v[1].startsWith("-2,32") || v[1].startsWith("-2.32") || v[1].startsWith("-2,33") || v[1].startsWith("-2.33"));
		assertTrue(v[6].contains("Gravierende Entwicklungsdefizite"));
		// IQ und SW zurück auf den Mittelwert
		assertTrue(enter(3, "100")[0].startsWith("10"));
		// SW 110 is one step above the mean, so z must start with 1.
		assertTrue(enter(4, "110")[1].startsWith("1"));
	}
}

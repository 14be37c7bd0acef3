/*
 * Lays out a label, a 1dlu gap and then a horizontal separator that stretches over the remaining
 * width, centred vertically in a single row.
 */
package de.valmevel.et66.gui.settings;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class TitleSeparator extends JPanel {

	private static final long serialVersionUID = -8780066547871491043L;

	public TitleSeparator(String title) {
		super();
		setLayout(new FormLayout("pref, 1dlu, pref:grow", "pref"));
		add(new JLabel(title), CC.xy(1, 1));
		add(new JSeparator(), CC.xy(3,1,"fill, center"));
	}
}

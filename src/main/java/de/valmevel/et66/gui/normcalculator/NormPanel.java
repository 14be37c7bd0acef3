/*
 * Builds the norm-score calculator view: a distribution chart, a slider and six text fields, kept
 * in step through one Compute instance. Pressing Enter in a field or moving the slider hands a
 * value to Compute, which converts it to z and calls the setters here. They rewrite every field,
 * move the crosshairs on all ten charts, reposition the slider and show the Evaluation text for z.
 * The charts are built once and only swapped in the ChartPanel by the two combo boxes. setSlider
 * and stateChanged map between slider steps and z through the z density chart's domain axis.
 */
package de.valmevel.et66.gui.normcalculator;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.tools.CDF;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.function.Function2D;
import org.jfree.data.function.NormalDistributionFunction2D;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.Layer;

public class NormPanel extends JPanel implements ChangeListener {

	private static final long serialVersionUID = 1L;

	// Objekte
	private final DecimalFormat df1 = new DecimalFormat("0.0");
	private final DecimalFormat df2 = new DecimalFormat("0.00");
	private final DecimalFormat df3 = new DecimalFormat("0.000");

	/**
	 * Filled by setInterpretation on each recalculation and empty until the first input.
	 */
	private final JLabel evaluationLabel = new JLabel();

	/**
	 * Indexed [scale][kind]: the first index follows the Anzeige list (EQ, z, T, IQ, SW) and the
	 * second the Verteilung list (0 density, 1 cumulative), so the two combo indices pick a chart
	 * directly.
	 */
	private final JFreeChart[][] chart = new JFreeChart[5][2];
	private final ChartPanel chartPanel;

	/**
	 * Steps 0 to 100000; the start value 50000 is the midpoint, which setSlider and stateChanged
	 * both map to z = 0.
	 */
	private final JSlider slider = new JSlider(0, 100000, 50000);

	/**
	 * Formatted with one, two or three decimals. DecimalFormat uses the default locale's
	 * separator, so the text may contain a comma, which the listeners turn into a dot before
	 * parsing.
	 */
	private final JFormattedTextField indexWert = new JFormattedTextField(df1);
	private final JFormattedTextField zWert = new JFormattedTextField(df3);
	private final JFormattedTextField TWert = new JFormattedTextField(df2);
	private final JFormattedTextField PRWert = new JFormattedTextField(df2);
	private final JFormattedTextField IQWert = new JFormattedTextField(df2);
	private final JFormattedTextField SWWert = new JFormattedTextField(df2);

	/**
	 * Created with this panel, so its results come back through the public setters below; it is
	 * called only from the field listeners and stateChanged.
	 */
	private final Compute compute = new Compute(this);
	
	/**
	 * Replaced by the constructor argument, which must not be null because setInterpretation uses
	 * it on every recalculation.
	 */
	private Evaluation evaluation = new Evaluation();

	/*
	 * Konstruktor
	 */
	public NormPanel(Evaluation evaluation, String id, String helpset, String title) {
		// Builds the layout, wires the listeners, then creates all ten charts. id, helpset and
		// title are only tested for being non-empty, and they must be non-null because length() is
		// called on them.
		this.evaluation = evaluation;
		
		// Rows 2 to 12 hold the title, selector row, chart, slider, value fields and evaluation
		// text; the dlu rows in between are spacing.
		setLayout(new FormLayout("8dlu, pref, 8dlu", "3dlu, pref, 10dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 10dlu, pref, 8dlu"));
		CellConstraints cc = new CellConstraints();

		JLabel logolabel = new JLabel("Normwertrechner");
		logolabel.setFont(new Font("Dialog", Font.BOLD, 24));

		// Setup
		setPreferredSize(new Dimension(625, 530));
		setBackground(Color.white);

		// Startwerte und Tooltips der Textfelder
		indexWert.setText(df1.format(10));
		// The start values all correspond to z = 0: each scale's mean and a 50% percentile.
		indexWert.setToolTipText("Skala ET 6-6-R mit m = 10 und sd = 3");
		zWert.setText(df3.format(0));
		zWert.setToolTipText("z-Wert-Skala mit m = 0 und sd = 1");
		TWert.setText(df2.format(50));
		TWert.setToolTipText("T-Wert-Skala mit m = 50 und sd = 10");
		IQWert.setText(df2.format(100));
		IQWert.setToolTipText("IQ-Wert-Skala mit m = 100 und sd = 15");
		SWWert.setText(df2.format(100));
		SWWert.setToolTipText("Standard-Wert-Skala mit m = 100 und sd = 10");
		PRWert.setText(df2.format(50) + "%");
		PRWert.setToolTipText("Prozentränge geben den Anteil an Kindern und Jugendlichen an, die einen gleich hohen oder niedrigeren Wert erreichten.");

		// Kombobox
		String[] comboBoxAuswahl = new String[5];
		// This order must match the first chart index, which the crosshair setters hard-code:
		// EQ/index 0, z 1, T 2, IQ 3, SW 4.
		comboBoxAuswahl[0] = "EQ";
		comboBoxAuswahl[1] = "z-Wert";
		comboBoxAuswahl[2] = "T-Wert";
		comboBoxAuswahl[3] = "IQ-Wert";
		comboBoxAuswahl[4] = "SW-Wert";

		final JComboBox anzeige = new JComboBox(comboBoxAuswahl);

		// Index 0 selects the density charts and index 1 the cumulative ones.
		String[] comboBoxVerteilung = { "Dichte", "kumulativ" };
		final JComboBox verteilung = new JComboBox(comboBoxVerteilung);

		// Both combos use the same lookup, so changing either one shows the chart for the current
		// pair. The setters update every chart, hidden or not, so a chart that is swapped in
		// already shows the current crosshairs.
		anzeige.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chartPanel.setChart(chart[anzeige.getSelectedIndex()][verteilung.getSelectedIndex()]);
			}
		});

		verteilung.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chartPanel.setChart(chart[anzeige.getSelectedIndex()][verteilung.getSelectedIndex()]);
			}
		});

		// Labels and combos sit in columns 2, 4, 6 and 8; the growing last column keeps them
		// packed to the left.
		JPanel anzeigenauswahl = new JPanel(new FormLayout("12dlu, pref, 3dlu, pref, 6dlu, pref, 3dlu, pref, pref:grow", "1dlu, pref, 1dlu"));
		anzeigenauswahl.setPreferredSize(new Dimension(550, 25));
		anzeigenauswahl.setBackground(Color.white);
		anzeigenauswahl.add(new JLabel("Anzeige"), cc.xy(2, 2));
		anzeigenauswahl.add(anzeige, cc.xy(4, 2));
		anzeigenauswahl.add(new JLabel("Verteilung"), cc.xy(6, 2));
		anzeigenauswahl.add(verteilung, cc.xy(8, 2));

		// Slider
		slider.addChangeListener(this);
		// The panel itself listens to the slider; setSlider detaches it while it moves the slider
		// from code.
		slider.setBackground(Color.white);
		// The slider cannot take keyboard focus, so only the mouse moves it.
		slider.setFocusable(false);
		slider.setPreferredSize(new Dimension(540, 50));

		// Werte Panel
		JPanel wertepanel = new JPanel(new FormLayout(
				"pref:grow, 5dlu, pref:grow, 5dlu, pref:grow, 5dlu, pref:grow, 5dlu, pref:grow, 5dlu, pref:grow, 5dlu, pref:grow, 3dlu",
				"pref, 1dlu, pref"));
		wertepanel.setBackground(Color.white);

		wertepanel.add(new JLabel("EQ-Wert"), cc.xy(3, 1, CellConstraints.CENTER, CellConstraints.CENTER));
		wertepanel.add(new JLabel("z-Wert"), cc.xy(5, 1, CellConstraints.CENTER, CellConstraints.CENTER));
		wertepanel.add(new JLabel("T-Wert"), cc.xy(7, 1, CellConstraints.CENTER, CellConstraints.CENTER));
		wertepanel.add(new JLabel("Index-Wert"), cc.xy(9, 1, CellConstraints.CENTER, CellConstraints.CENTER));
		wertepanel.add(new JLabel("SW-Wert"), cc.xy(11, 1, CellConstraints.CENTER, CellConstraints.CENTER));
		wertepanel.add(new JLabel("Prozentrang"), cc.xy(13, 1, CellConstraints.CENTER, CellConstraints.CENTER));

		// Each field sits in row 3 under the header in the same column.
		wertepanel.add(indexWert, cc.xy(3, 3));
		wertepanel.add(zWert, cc.xy(5, 3));
		wertepanel.add(TWert, cc.xy(7, 3));
		wertepanel.add(IQWert, cc.xy(9, 3));
		wertepanel.add(SWWert, cc.xy(11, 3));
		wertepanel.add(PRWert, cc.xy(13, 3));

		indexWert.setColumns(5);
		zWert.setColumns(5);
		TWert.setColumns(5);
		IQWert.setColumns(5);
		SWWert.setColumns(5);
		PRWert.setColumns(5);

		indexWert.setHorizontalAlignment(JLabel.CENTER);
		zWert.setHorizontalAlignment(JLabel.CENTER);
		TWert.setHorizontalAlignment(JLabel.CENTER);
		IQWert.setHorizontalAlignment(JLabel.CENTER);
		SWWert.setHorizontalAlignment(JLabel.CENTER);
		PRWert.setHorizontalAlignment(JLabel.CENTER);

		indexWert.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String input = indexWert.getText();
				input = input.replaceAll(",", "\\.");
				// The comma has already become a dot, which parseDouble needs: "14,5" gives 14.5,
				// then z = (14.5 − 10) / 3 = 1.5. Text that is still not a number throws
				// NumberFormatException, and nothing is recalculated.
				double value = Double.parseDouble(input);
				compute.inverserIndexWert(value);

			}
		});
		zWert.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String input = zWert.getText();
				input = input.replaceAll(",", "\\.");
				double value = Double.parseDouble(input);
				// The value is taken as z without conversion.
				compute.zWert(value);

			}
		});

		TWert.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String input = TWert.getText();
				input = input.replaceAll(",", "\\.");
				double value = Double.parseDouble(input);
				// "65,00" becomes 65.0, then z = (65 − 50) / 10 = 1.5.
				compute.inverserTWert(value);

			}
		});

		IQWert.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String input = IQWert.getText();
				input = input.replaceAll(",", "\\.");
				double value = Double.parseDouble(input);
				// IQ 85 gives z = (85 − 100) / 15 = −1.
				compute.inverserIQWert(value);

			}
		});

		SWWert.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String input = SWWert.getText();
				input = input.replaceAll(",", "\\.");
				double value = Double.parseDouble(input);
				// SW 120 gives z = (120 − 100) / 10 = 2.
				compute.inverserSWWert(value);

			}
		});

		PRWert.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String input = PRWert.getText();
				input = input.replaceAll(",", "\\.");
				// Runs after the comma swap; otherwise the decimal comma would be deleted and
				// "50,00" would read as 5000. Every character except digits and dots is removed,
				// which drops the "%" that setPRWert appends: "97,72%" becomes 97.72. A minus sign
				// is removed too, and empty text or two dots makes parseDouble throw.
				input = input.replaceAll("[^0-9\\.]", "");
				double value = Double.parseDouble(input);
				compute.inverserPRWert(value);
			}
		});

		JPanel helpButton = new JPanel(new FormLayout("pref, 4dlu", "pref"));
		helpButton.setBackground(Color.white);

		// Layout
		add(logolabel, cc.xy(2, 2, CellConstraints.CENTER, CellConstraints.CENTER));
		// The help panel is added only when all three strings are non-empty; it shares row 4 with
		// the selector row, aligned right while the selector aligns left.
		if (id.length() > 0 && helpset.length() > 0 && title.length() > 0)
			add(helpButton, cc.xy(2, 4, CellConstraints.RIGHT, CellConstraints.BOTTOM));
		add(anzeigenauswahl, cc.xy(2, 4, CellConstraints.LEFT, CellConstraints.BOTTOM));
		add(slider, cc.xy(2, 8, CellConstraints.RIGHT, CellConstraints.CENTER));
		add(wertepanel, cc.xy(2, 10, CellConstraints.FILL, CellConstraints.CENTER));
		add(evaluationLabel, cc.xy(2, 12, CellConstraints.LEFT, CellConstraints.CENTER));

		// Charts
		chart[0][0] = createChart(10, 3, "EQ");
		// Means and sds follow Compute's conversions: EQ 10/3, z 0/1, T 50/10, row 3 100/15 as for
		// IQ, SW 100/10. The three-argument createChart builds density charts, the four-argument
		// one percentile charts.
		chart[1][0] = createChart(0, 1, "z-Wert");
		chart[2][0] = createChart(50, 10, "T-Wert");
		chart[3][0] = createChart(100, 15, "Index-Wert");
		chart[4][0] = createChart(100, 10, "SW-Wert");

		chart[0][1] = createChart(10, 3, "EQ", "Prozentrang");
		chart[1][1] = createChart(0, 1, "z-Wert", "Prozentrang");
		chart[2][1] = createChart(50, 10, "T-Wert", "Prozentrang");
		chart[3][1] = createChart(100, 15, "Index-Wert", "Prozentrang");
		chart[4][1] = createChart(100, 10, "SW-Wert", "Prozentrang");

		for (int m = 0; m < chart.length; m++)
			for (int n = 0; n < chart[m].length; n++)
				chart[m][n].setAntiAlias(true);

		// Must be created before the setSelectedIndex calls below, whose listeners read
		// chartPanel; it starts on chart[0][0], which index 0 in both combos selects.
		chartPanel = new ChartPanel(chart[0][0]);
		anzeige.setSelectedIndex(0);
		verteilung.setSelectedIndex(0);

		chartPanel.setPreferredSize(new Dimension(600, 300));
		// Zooming changes the domain axis bounds, and for the z density chart those bounds also
		// set the z range that setSlider and stateChanged use.
		chartPanel.setDomainZoomable(true);
		chartPanel.setRangeZoomable(true);
		add(chartPanel, cc.xy(2, 6, CellConstraints.CENTER, CellConstraints.CENTER));
	}

	/**
	 * Percentile chart: x is the scale value, y the cumulative percent, with no legend and
	 * tooltips on. Both crosshairs are shown and start at the mean. The vertical one is locked
	 * onto the plotted data, and the crosshair setters give the horizontal one the percentile.
	 */
	private JFreeChart createChart(double m, double sd, String xAchse, String yAchse) {
		JFreeChart chart = ChartFactory.createXYLineChart(null, xAchse, yAchse,
				createCummulativeDataset(m, sd), PlotOrientation.VERTICAL, false,
				true, false);
		chart.setAntiAlias(true);
		chart.setBackgroundPaint(Color.white);

		XYPlot plot = (XYPlot) chart.getPlot();
		plot.setOrientation(PlotOrientation.VERTICAL);
		plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
		plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
		plot.setBackgroundPaint(Color.WHITE);
		plot.setDomainCrosshairValue(m);
		plot.setDomainCrosshairVisible(true);
		plot.setDomainCrosshairLockedOnData(true);
		plot.setRangeCrosshairVisible(true);

		// Background bands on the percent axis below 2.25, from 2.25 to 15.9, and above 15.9.
		// These are close to the normal percentiles at z = −2 and z = −1, so they match the
		// density chart's bands at m − 2sd and m − sd.
		IntervalMarker target = new IntervalMarker(0, 2.25);
		target.setPaint(new Color(255, 170, 172, 50));
		plot.addRangeMarker(target, Layer.BACKGROUND);

		target = new IntervalMarker(2.25, 15.9);
		target.setPaint(new Color(255, 250, 165, 50));
		plot.addRangeMarker(target, Layer.BACKGROUND);

		target = new IntervalMarker(15.9, 120);
		target.setPaint(new Color(180, 240, 180, 50));
		plot.addRangeMarker(target, Layer.BACKGROUND);

		return chart;
	}

	/**
	 * Samples CDF.cdf of the standardized value times 100 from m − 3sd to m + 3sd in steps of 6sd
	 * / 1000. For m = 100 and sd = 15 that is 55 to 145 in steps of 0.09. The step is added to a
	 * double each time, so rounding decides whether the point at m + 3sd itself is included.
	 */
	private XYDataset createCummulativeDataset(double m, double sd) {

		XYSeries series = new XYSeries("kumulative Normal-Verteilung");

		double end = m + (3 * sd);
		double fraction = ((m + (3 * sd)) - (m - (3 * sd))) / 1000;
		for (double value = m - (3 * sd); value <= end; value += fraction)
			series.add(value, CDF.cdf((value - m) / sd) * 100);

		return new XYSeriesCollection(series);
	}

	/**
	 * Density chart over the normal curve. Only the vertical crosshair is shown, starting at the
	 * mean and not locked to data points, so it sits at the computed score. The bands lie below m
	 * − 2sd, from m − 2sd to m − sd, and above m − sd, and reach ±3.5sd, past the sampled ±3sd.
	 */
	private JFreeChart createChart(double m, double sd, String xAchse) {
		JFreeChart chart = ChartFactory.createXYLineChart(null, xAchse,
				"Wahrscheinlichkeitsdichte", createDataset(m, sd),
				PlotOrientation.VERTICAL, false, true, false);
		chart.setAntiAlias(true);
		chart.setBackgroundPaint(Color.white);

		XYPlot plot = (XYPlot) chart.getPlot();
		plot.setOrientation(PlotOrientation.VERTICAL);
		plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
		plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
		plot.setBackgroundPaint(Color.WHITE);
		plot.setDomainCrosshairValue(m);
		plot.setDomainCrosshairVisible(true);
		plot.setDomainCrosshairLockedOnData(false);
		plot.setRangeCrosshairVisible(false);

		IntervalMarker target = new IntervalMarker(-3.5 * sd + m, -2 * sd + m);
		target.setPaint(new Color(255, 170, 172, 80));
		plot.addDomainMarker(target, Layer.BACKGROUND);

		target = new IntervalMarker(-2 * sd + m, -1 * sd + m);
		target.setPaint(new Color(255, 250, 165, 80));
		plot.addDomainMarker(target, Layer.BACKGROUND);

		target = new IntervalMarker(-1 * sd + m, 3.5 * sd + m);
		target.setPaint(new Color(180, 240, 180, 80));
		plot.addDomainMarker(target, Layer.BACKGROUND);

		return chart;
	}

	// Setter
	public void setCrosshairValueZ(double z, double pr) {
		// Each crosshair setter moves the vertical crosshair on both charts of its scale and the
		// horizontal one only on the cumulative chart, where y is the percentile; here that is row
		// 1, the z scale.
		XYPlot plot = (XYPlot) chart[1][0].getPlot();
		plot.setDomainCrosshairValue(z);
		plot = (XYPlot) chart[1][1].getPlot();
		plot.setDomainCrosshairValue(z);
		plot.setRangeCrosshairValue(pr);
	}

	public void setCrosshairValueIndex(double index, double pr) {
		// Row 0, the EQ scale, is fed the index value.
		XYPlot plot = (XYPlot) chart[0][0].getPlot();
		plot.setDomainCrosshairValue(index);
		plot = (XYPlot) chart[0][1].getPlot();
		plot.setDomainCrosshairValue(index);
		plot.setRangeCrosshairValue(pr);
	}

	public void setCrosshairValueT(double t, double pr) {
		// Row 2, the T scale.
		XYPlot plot = (XYPlot) chart[2][0].getPlot();
		plot.setDomainCrosshairValue(t);
		plot = (XYPlot) chart[2][1].getPlot();
		plot.setDomainCrosshairValue(t);
		plot.setRangeCrosshairValue(pr);
	}

	public void setCrosshairValueIQ(double iq, double pr) {
		// Row 3 is fed the IQ value.
		XYPlot plot = (XYPlot) chart[3][0].getPlot();
		plot.setDomainCrosshairValue(iq);
		plot = (XYPlot) chart[3][1].getPlot();
		plot.setDomainCrosshairValue(iq);
		plot.setRangeCrosshairValue(pr);
	}

	public void setCrosshairValueSW(double sw, double pr) {
		// Row 4, the SW scale.
		XYPlot plot = (XYPlot) chart[4][0].getPlot();
		plot.setDomainCrosshairValue(sw);
		plot = (XYPlot) chart[4][1].getPlot();
		plot.setDomainCrosshairValue(sw);
		plot.setRangeCrosshairValue(pr);
	}

	public void setIndexWert(double index) {
		// Rounds to df1's one decimal before formatting, e.g. 14.46 → Math.round(144.6) = 145 →
		// 14.5; Math.round rounds halves toward positive infinity.
		index = Math.round(index * 10) / 10.;
		indexWert.setText(df1.format(index));
	}

	public void setZWert(double z) {
		// Three decimals, matching df3.
		z = Math.round(z * 1000) / 1000.;
		zWert.setText(df3.format(z));
	}

	public void setTWert(double t) {
		// Two decimals, matching df2, as in the IQ, SW and PR setters.
		t = Math.round(t * 100) / 100.;
		TWert.setText(df2.format(t));
	}

	public void setPRWert(double pr) {
		// The "%" appended here is stripped again by the PR field's listener when the text is read
		// back.
		pr = Math.round(pr * 100) / 100.;
		PRWert.setText(df2.format(pr) + "%");
	}

	public void setIQWert(double iq) {
		iq = Math.round(iq * 100) / 100.;
		IQWert.setText(df2.format(iq));
	}

	public void setSWWert(double sw) {
		sw = Math.round(sw * 100) / 100.;
		SWWert.setText(df2.format(sw));
	}

	public void setSlider(double z) {
		// Maps z onto the slider with c as the current upper bound of the z density chart's domain
		// axis: slide = (z + c) / 2c · 100000. So −c is step 0, c is step 100000 and z = 0 gives
		// 50000; the int cast drops the fraction.
		XYPlot plot = (XYPlot) chart[1][0].getPlot();
		ValueAxis domainAxis = plot.getDomainAxis();
		double c = domainAxis.getUpperBound();

		double slide = ((z + c) / (2.0 * c) * slider.getMaximum());
		// ohne Rückmeldung an stateChanged, die den Wert auf die Slider-Stufe runden würde
		slider.removeChangeListener(this);
		slider.setValue((int)slide);
		// Re-attached so that drags by the user reach stateChanged again.
		slider.addChangeListener(this);
	}
	
	/**
	 * Shows the text of the highest Evaluation threshold at or below z, or an empty label when no
	 * threshold applies.
	 */
	public void setInterpretation(double zValue) {
		evaluationLabel.setText(evaluation.getEvaluation(zValue));
	}

	/*
	 * Sonstiges
	 */
	private XYDataset createDataset(double m, double sd) {
		// Samples JFreeChart's normal density at 1000 evenly spaced x values across m ± 3sd as one
		// series.
		Function2D normal = new NormalDistributionFunction2D(m, sd);
		XYDataset dataset = DatasetUtilities.sampleFunction2D(normal, m
				- (3 * sd), m + (3 * sd), 1000, "Normalverteilung");
		return dataset;
	}

	/**
	 * Inverse of setSlider, reading c from the z density chart's current domain axis: z = step /
	 * 100000 · 2c − c. If the axis ended at 3.5, step 75000 would give 0.75 · 7 − 3.5 = 1.75.
	 * Compute then updates everything and calls setSlider, which detaches this listener while it
	 * sets the slider.
	 */
	public void stateChanged(ChangeEvent event) {
		double slidervalue = slider.getValue();
		double range = slider.getMaximum();

		XYPlot plot = (XYPlot) chart[1][0].getPlot();
		ValueAxis domainAxis = plot.getDomainAxis();
		double c = domainAxis.getUpperBound();
		// This local double shadows the slider field for the rest of the method.
		double slider = ((slidervalue / range) * (2.0 * c)) - c;
		compute.zWert(slider);
	}
}

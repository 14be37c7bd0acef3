/*
 * Builds a titled JFreeChart bar chart of the developmental quotient for each scale of a
 * TestSession. getPanel lays out the title and a new ChartPanel in the shared panel. setData and
 * reset rebuild the chart from the current session and put it into that ChartPanel, so getPanel
 * has to run before either of them. Each rebuild runs createDataset and then createChart, which
 * adds fixed coloured value bands behind the bars.
 */
package de.valmevel.et66.gui.dataentry;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.et66.data.IndexValue;
import de.valmevel.et66.data.TestLabel;
import de.valmevel.et66.data.TestSession;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.Layer;

/**
 * Klasse zur Repräsentation von Entwicklungsquotienten als BarChart
 *
 */
public class IndexChart implements DataInterface {

	/**
	 * Source of the quotients; setData replaces it.
	 */
	private TestSession session;
	private final JPanel panel = new JPanel();

	/**
	 * Created only in getPanel and null before that.
	 */
	private ChartPanel chartPanel;

	public IndexChart(TestSession session) {

		this.session = session;
	}

	@Override
	public JPanel getPanel() {

		JLabel title = new JLabel("Entwicklungsprofil");
		title.setFont(new Font("Dialog", Font.BOLD, 28));
		title.setPreferredSize(new Dimension(300, 60));
		title.setHorizontalAlignment(JLabel.CENTER);

		FormLayout layout = new FormLayout(
				"pref:grow",
				"p, 12dlu, p:grow");

		CellConstraints cc = new CellConstraints();
		PanelBuilder builder = new PanelBuilder(layout, panel);

		builder.add(title, cc.xy(1, 1, "center, center"));

		chartPanel = new ChartPanel(createChart(createDataset()));
		// Above 1680 x 1050 pixels the ChartPanel scales the drawn chart up instead of laying it
		// out again.
		chartPanel.setMaximumDrawHeight(1050);
		chartPanel.setMaximumDrawWidth(1680);

		builder.add(chartPanel, cc.xy(1, 3, "fill, fill"));

		return builder.getPanel();
	}

	/**
	 * @return Dataset mit Entwicklungsquotienten
	 */
	private CategoryDataset createDataset() {

		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		// Six scales when the session shows the redraw scale, otherwise only the first five.
		if (session.isDisplayRedraw()) {
			for (int i=0; i<6; i++) {
				// A quotient of zero or less is added as null, so the category keeps its axis
				// label but gets no bar.
				if (session.getScaleIndex(i).getEq() > 0) {
					// One series with an empty key, since the legend is switched off.
					dataset.addValue(session.getScaleIndex(i).getEq(),
							"", TestLabel.shortScaleLabel[i]);
				} else {
					dataset.addValue(null, "", TestLabel.shortScaleLabel[i]);
				}
			}
			return dataset;
		} else {
			for (int i=0; i<5; i++) {
				if (session.getScaleIndex(i).getEq() > 0) {
					dataset.addValue(session.getScaleIndex(i).getEq(),
							"", TestLabel.shortScaleLabel[i]);
				} else {
					dataset.addValue(null, "", TestLabel.shortScaleLabel[i]);
				}
			}
			return dataset;
		}
	}



	/* (non-Javadoc)
	 * @see de.valmevel.et66.gui.dataentry.DataInterface#setData(de.valmevel.et66.data.TestSession)
	 */
	@Override
	public void setData(TestSession session) {

		this.session = session;
		// A new chart is built for each update rather than changing the existing dataset.
		chartPanel.setChart(createChart(createDataset()));
		panel.revalidate();
	}

	/**
	 * Erstelle Chart
	 * @param dataset Daten
	 * @return Chart
	 */
	private JFreeChart createChart(CategoryDataset dataset) {

		// This is a static default and applies only to bar renderers created afterwards, so it
		// must run before createBarChart; it gives flat bars without gradient.
		BarRenderer.setDefaultBarPainter(new StandardBarPainter());

		// Empty chart title, because the JLabel carries it; no legend, tooltips on, no URLs.
		JFreeChart chart = ChartFactory.createBarChart("", 
				"Skala", "Entwicklungsquotient", dataset, PlotOrientation.VERTICAL, false, true, false);

		// Matches the chart background to the surrounding Swing panel.
		chart.setBackgroundPaint(panel.getBackground());

		CategoryPlot plot = (CategoryPlot) chart.getPlot();

		plot.setBackgroundPaint(Color.white);
		plot.setDomainGridlinePaint(Color.lightGray);
		plot.setDomainGridlinesVisible(true);
		plot.setRangeGridlinePaint(Color.lightGray);

		plot.setForegroundAlpha(0.85f);

		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();    
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		rangeAxis.setUpperMargin(0.15);

		// Fixes the axis from 1 to 19 whatever the data, so the bands below always sit in the same
		// place.
		rangeAxis.setRange(1, 19);

		// Three translucent bands (alpha 50 of 255) behind the bars, 0 to 4, 4 to 7 and 7 to 19;
		// with the axis starting at 1, only 1 to 4 of the first band is visible.
		IntervalMarker target = new IntervalMarker(0, 4);
		target.setPaint(new Color(255, 153, 204, 50));
		plot.addRangeMarker(target, Layer.BACKGROUND);
		target = new IntervalMarker(4, 7);
		target.setPaint(new Color(255, 255, 153, 50));
		plot.addRangeMarker(target, Layer.BACKGROUND);
		target = new IntervalMarker(7, 19);
		target.setPaint(new Color(0, 204, 102, 50));
		plot.addRangeMarker(target, Layer.BACKGROUND);

		BarRenderer renderer = (BarRenderer) plot.getRenderer();      
		renderer.setSeriesPaint(0, new Color(0.2f, 0.6f, 0.7f));
		renderer.setDrawBarOutline(false);
		// Labels each bar with its value.
		renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		renderer.setShadowVisible(false);  

		plot.setRenderer(renderer);

		return chart;
	}

	/* (non-Javadoc)
	 * @see de.valmevel.et66.gui.dataentry.DataInterface#reset()
	 */
	@Override
	public void reset() {

		// Replaces all six index values, including the sixth scale, and then rebuilds the chart
		// from the reset session.
		session.setScaleIndex(new IndexValue[] {
				new IndexValue(), new IndexValue(), 
				new IndexValue(), new IndexValue(), 
				new IndexValue(), new IndexValue()});

		chartPanel.setChart(createChart(createDataset()));
		panel.revalidate();
	}

	/* (non-Javadoc)
	 * @see de.valmevel.et66.gui.dataentry.DataInterface#getData(de.valmevel.et66.data.TestSession)
	 */
	@Override
	public TestSession getData(TestSession session) {
		return null;
	}
}

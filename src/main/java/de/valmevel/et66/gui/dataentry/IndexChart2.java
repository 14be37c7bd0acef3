/*
 * Shows the developmental profile as a prerendered image instead of a live chart, and lets the
 * user export it as a PNG file. setData collects scale sums and quotients from the session, has
 * EQPRofile render them and passes the image to the ImageComponent. The constructor calls setData,
 * so an image exists before the panel is built. The export button writes whatever image the
 * ImageComponent holds at that moment.
 */
package de.valmevel.et66.gui.dataentry;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.et66.ET66;
import de.valmevel.et66.data.IndexValue;
import de.valmevel.et66.data.TestLabel;
import de.valmevel.et66.data.TestSession;
import de.valmevel.et66.gui.report.EQPRofile;
import de.valmevel.tools.FileDialog;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Imagebasierte Repräsentation von EQs
 *
 */
public class IndexChart2 implements DataInterface {

	private TestSession session;
	private final JPanel panel = new JPanel();
	private final ImageComponent iC = new ImageComponent();
	private EQPRofile eqp = null; 
	/**
	 * The key "path" in this user preferences node gives the default export folder.
	 */
	private final Preferences prefs = Preferences.userNodeForPackage(ET66.class);
	private JButton button;
	
	public IndexChart2(TestSession session) {
		
		this.session = session;
		setData(session);
		
		button = new JButton("Exportieren");
		button.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {

				FileNameExtensionFilter filter = new FileNameExtensionFilter("png-Datei", "png");
				// Proposes a fixed file name in the stored folder, or in TestLabel.path when no
				// folder is stored.
				String file = prefs.get("path", TestLabel.path) + File.separator + "ET6-6-R.png";
				
				String filename = FileDialog.showFileSaveDialog(null, file, filter);
				// An empty result returns without writing anything.
				if (filename.equals("")) return;
					
				try {
					// Writes the image last set through setData, or nothing new after reset.
					ImageIO.write((RenderedImage) iC.getImage(), "png", new File(filename));
				} catch (IOException e1) {
					JOptionPane.showMessageDialog(iC, "Beim Speichern des Bildes ist ein Fehler aufgetreten.", "Fehler!", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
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
		// Title and button share cell (1,1); the alignments keep the title centred and the button
		// at the right edge.
		builder.add(button, cc.xy(1, 1, "right, center"));
		builder.add(iC, cc.xy(1, 3, "fill, fill"));
		
		panel.setOpaque(true);
		
		return panel;
	}

	
	
	@Override
	public void setData(TestSession session) {
		
		this.session = session;
		
		// The sixth scale, UTN, is included only when redraw is shown and not disabled; otherwise
		// the first five are used.
		if (session.isDisplayRedraw() && !session.isDisableRedraw()) {
			String[] scale = new String[]{"KM", "HM", "KOG", "SPR", "SOZ-EMO", "UTN"}; 
			// Sums and quotients go by the same index as the scale labels, so position 0 is KM
			// throughout.
			int[] values = new int[] {session.getScaleSum(0), session.getScaleSum(1), session.getScaleSum(2),
					session.getScaleSum(3), session.getScaleSum(4), session.getScaleSum(5)};
			int[] eq = new int[] {session.getScaleIndex(0).getEq(), session.getScaleIndex(1).getEq(), session.getScaleIndex(2).getEq(),
					session.getScaleIndex(3).getEq(), session.getScaleIndex(4).getEq(), session.getScaleIndex(5).getEq()};
			eqp = new EQPRofile(scale, values, eq);
		} else {
			String[] scale = new String[]{"KM", "HM", "KOG", "SPR", "SOZ-EMO"}; 
			int[] values = new int[] {session.getScaleSum(0), session.getScaleSum(1), session.getScaleSum(2),
					session.getScaleSum(3), session.getScaleSum(4)};
			int[] eq = new int[] {session.getScaleIndex(0).getEq(), session.getScaleIndex(1).getEq(), session.getScaleIndex(2).getEq(),
					session.getScaleIndex(3).getEq(), session.getScaleIndex(4).getEq()};
			eqp = new EQPRofile(scale, values, eq);
		}
		
		// The ImageComponent takes over the rendered image and flushes the one before; the profile
		// object is then released.
		iC.setImage(eqp.getImage());
		eqp.flush();
		eqp = null;
		panel.revalidate();
	}

	@Override
	public void reset() {
		
		session.setScaleIndex(new IndexValue[] {
				new IndexValue(), new IndexValue(), 
				new IndexValue(), new IndexValue(), 
				new IndexValue(), new IndexValue()});
		
		// A null image makes the ImageComponent draw only its empty frame and flushes the old
		// image.
		iC.setImage(null);
	}

	@Override
	public TestSession getData(TestSession session) {
		
		return null;
	}

}

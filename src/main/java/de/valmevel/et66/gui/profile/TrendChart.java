/*
 * Builds the profile view: a person chooser, a choice between all sessions and a manual pick, an
 * export button, and an image area showing the EQTrend chart. Any change in either combo box
 * reloads the person and their sessions from DatabaseConnector and redraws. A manual pick opens a
 * modal SessionSelectionPanel, which calls back setSelectedSessions. The latest EQTrend is kept in
 * eqt so the export button can write it as a PNG.
 */
package de.valmevel.et66.gui.profile;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.et66.ET66;
import de.valmevel.et66.computation.DatabaseConnector;
import de.valmevel.et66.data.Person;
import de.valmevel.et66.data.PersonLabel;
import de.valmevel.et66.data.TestLabel;
import de.valmevel.et66.data.TestSession;
import de.valmevel.et66.gui.dataentry.ImageComponent;
import de.valmevel.tools.FileDialog;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * GUI element to display the trend chart.
 */
public class TrendChart implements ChartCall
{
	private final JPanel panel = new JPanel();
	private ImageComponent iC = new ImageComponent();
	/**
	 * Most recently drawn chart; null until the first one is drawn, and while null, export does
	 * nothing.
	 */
	private EQTrend eqt = null;
	private final Preferences prefs = Preferences.userNodeForPackage(ET66.class);
	private JButton button;

	private final JComboBox personBox;
	/**
	 * People in the order shown in personBox, offset by one because entry 0 is the "---"
	 * placeholder.
	 */
	ArrayList<PersonLabel> names;
	
	/**
	 * Index 0 draws all sessions, index 1 asks for a selection first.
	 */
	private final JComboBox chartBox = new JComboBox(new String[] {"alle Testungen", "manuelle Auswahl"});
	
	public TrendChart()
	{
		names = DatabaseConnector.getInstance().getPersonLabels();
		String[] persons = new String[names.size()+1];
		persons[0] = "---";
		for(int i = 0; i < names.size(); i++)
			persons[i+1] = names.get(i).getFirstname()+" "+names.get(i).getLastname();
		personBox = new JComboBox(persons);
		
		personBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				createChartPanel();
			}
		});
		
		this.chartBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				createChartPanel();
			}
		});
		
		button = new JButton("Exportieren");
		button.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if(eqt == null || eqt.getImage() == null)
					return;
				
				FileNameExtensionFilter filter = new FileNameExtensionFilter("png-Datei", "png");
				// Suggested file lies in the stored "path" preference, falling back to
				// TestLabel.path.
				String file = prefs.get("path", TestLabel.path)+File.separator+"ET6-6-R.png";
				String filename = FileDialog.showFileSaveDialog(null, file, filter);					
				
				// An empty name from the dialog is treated as cancel.
				if(filename.equals(""))
					return;
				
				try
				{
					// The cast holds because EQTrend stores a BufferedImage.
					ImageIO.write((RenderedImage) eqt.getImage(), "png", new File(filename));
				}
				catch (IOException e1)
				{
					// Write failures are printed and shown to the user; the displayed chart is
					// left unchanged.
					e1.printStackTrace();
					JOptionPane.showMessageDialog(null, "Die Datei " + filename + " konnte nicht geschrieben werden.", "Fehler beim Schreibzugriff", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
	}
	
	private void createChartPanel()
	{
		// Index 0 (the placeholder) or -1 (no selection) clears the image instead of loading data.
		if(personBox.getSelectedIndex() < 1)
		{
			reset();
			return;
		}
		// Shift by one to skip the placeholder: combo index 3 maps to names.get(2).
		long id = names.get(personBox.getSelectedIndex()-1).getId();
		Person person = DatabaseConnector.getInstance().getPerson(id);
		TestSession[] sessions = DatabaseConnector.getInstance().getTestSessions(id);
		
		if(chartBox.getSelectedIndex() == 0)
			setData(person, sessions);
		else
		{
			// The dialog's parent is the top-level container of the image area, so that area must
			// already be shown inside a JFrame.
			JFrame f = (JFrame)SwingUtilities.getRoot(iC);
			JDialog dialog = new JDialog(f, "Testungen auswählen:", true);
			
			dialog.setContentPane(new SessionSelectionPanel(dialog, person, sessions, this));
			dialog.setIconImage(Toolkit.getDefaultToolkit().createImage("icons"+File.separator+"accept_small.png"));
			dialog.pack();
			// Centres the packed dialog over the frame.
			int posY = (f.getY()+f.getHeight()/2-dialog.getHeight()/2);
			int posX = f.getX()+f.getWidth()/2-dialog.getWidth()/2;
			dialog.setLocation(posX, posY);
			// The dialog is modal, so this blocks until it is closed; after OK, the selection
			// panel has already called setSelectedSessions by then.
			dialog.setVisible(true);
		}
	}
	
	/**
	 * Fills the shared panel with the title, the control row and the image area, then returns it.
	 */
	public JPanel getPanel()
	{
		JLabel title = new JLabel("Entwicklungsprofil");
		title.setFont(new Font("Dialog", Font.BOLD, 28));
		title.setPreferredSize(new Dimension(300, 60));
		title.setHorizontalAlignment(JLabel.CENTER);
		
		PanelBuilder boxBuilder = new PanelBuilder(new FormLayout("pref, 3dlu, pref, 20dlu, pref, 3dlu, pref, 20dlu, pref", "pref"));
		boxBuilder.addLabel("Name", CC.xy(1, 1, "right, center"));
		boxBuilder.add(this.personBox, CC.xy(3, 1, "left, center"));
		boxBuilder.addLabel("Testungen", CC.xy(5, 1, "right, center"));
		boxBuilder.add(this.chartBox, CC.xy(7, 1, "left, center"));
		boxBuilder.add(this.button, CC.xy(9, 1, "left, center"));
		
		FormLayout layout = new FormLayout("pref:grow", "p, 20dlu, p, 10dlu, p:grow");
		CellConstraints cc = new CellConstraints();
		PanelBuilder builder = new PanelBuilder(layout, panel);
		builder.add(title, cc.xy(1, 1, "center, center"));
		builder.add(boxBuilder.getPanel(), cc.xy(1, 3, "center, center"));
		builder.add(iC, cc.xy(1, 5, "fill, fill"));
		
		return builder.getPanel();
	}
	
	/**
	 * Renders a fresh chart on every call; revalidate lets the layout pick up the new image size.
	 */
	public void setData(Person person, TestSession[] session)
	{
		eqt = new EQTrend(person, session);
		iC.setImage(eqt.getImage());
		panel.revalidate();
	}

	/**
	 * Only the displayed image is cleared; eqt keeps the previous chart.
	 */
	public void reset()
	{
		iC.setImage(null);
	}

	/**
	 * Callback from SessionSelectionPanel; the chosen sessions are drawn the same way as the full
	 * list.
	 */
	@Override
	public void setSelectedSessions(Person person, TestSession[] session)
	{
		setData(person, session);		
	}
}

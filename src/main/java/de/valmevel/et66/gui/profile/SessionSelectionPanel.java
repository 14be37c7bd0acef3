/*
 * Shows one checkbox per test session, each labelled with its date, inside a scroll pane. On OK it
 * passes the ticked sessions to a ChartCall and then closes the dialog that hosts it. No box
 * starts ticked, and the OK button is the only path that triggers the callback.
 */
package de.valmevel.et66.gui.profile;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.et66.data.Person;
import de.valmevel.et66.data.TestSession;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SessionSelectionPanel extends JPanel
{
	private static final long serialVersionUID = 4320894003572202675L;
	private final Person person;
	private final JDialog dialog;
	private final TestSession[] session;
	/**
	 * Parallel to session: checkBox[i] belongs to session[i].
	 */
	private JCheckBox[] checkBox;
	private final ChartCall call;
	
	public SessionSelectionPanel(JDialog dialog, Person person, TestSession[] session, ChartCall call)
	{
		this.dialog = dialog;
		this.person = person;
		this.session = session;
		this.call = call;
		initComponents();
	}
	
	/**
	 * Hides and disposes the hosting dialog; for a modal dialog this lets the blocked
	 * setVisible(true) call return.
	 */
	private void close()
	{
		dialog.setVisible(false);
		dialog.dispose();
	}
	
	private void initComponents()
	{
		JButton button = new JButton("OK");
		button.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				save();
			}
		});
		
		checkBox = new JCheckBox[session.length];
		String[] names = new String[checkBox.length];
		String rows = "";
		for(int i = 0; i < session.length; i++)
		{
			checkBox[i] = new JCheckBox();
			names[i] = session[i].getTestdate()[2]+"."+session[i].getTestdate()[1]+"."+session[i].getTestdate()[0];
			// Each session adds a content row and a 3dlu gap; three sessions give "pref, 3dlu"
			// three times plus the final "0dlu", seven rows in all, so session i sits on row 2i+1.
			rows += "pref, 3dlu, ";
		}
		rows += "0dlu";
		CellConstraints cc = new CellConstraints();
		
		JPanel sessionPanel = new JPanel();
		PanelBuilder pb = new PanelBuilder(new FormLayout("50px, 5px, 180px", rows), sessionPanel);
		
		for(int i = 0; i < checkBox.length; i++)
		{
			pb.add(checkBox[i], cc.xy(1, i*2+1, "right, center"));
			pb.addLabel(names[i], cc.xy(3, i*2+1, "left, center"));
		}
		this.setPreferredSize(new Dimension(250, 300));
		
		JScrollPane scroll = new JScrollPane(sessionPanel);
		scroll.setPreferredSize(new Dimension(230, 250));
		
		FormLayout mainLayout = new FormLayout(
				"3dlu, "+"fill:pref:grow, 3dlu",
				"3dlu, "+"fill:pref:grow,  3dlu, "+"pref, 3dlu");
		PanelBuilder mainBuilder = new PanelBuilder(mainLayout, this);
		mainBuilder.add(scroll, cc.xy(2, 2, "fill, fill"));
		mainBuilder.add(button, cc.xy(2, 4, "center, center"));
	}
	
	private void save()
	{
		// Keeps the ticked sessions in their original order; with none ticked an empty array is
		// passed on.
		ArrayList<TestSession> sessions = new ArrayList<TestSession>();
		for(int i = 0; i < checkBox.length; i++)
			if(checkBox[i].isSelected())
				sessions.add(session[i]);
		
		TestSession[] newsessions = new TestSession[sessions.size()];
		
		for(int i = 0; i < sessions.size(); i++)
			newsessions[i] = sessions.get(i);
		
		call.setSelectedSessions(person, newsessions);
		// Closing comes after the callback, so the chart is rebuilt before the dialog goes away.
		close();
	}
}

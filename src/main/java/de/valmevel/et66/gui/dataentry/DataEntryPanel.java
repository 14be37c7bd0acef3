/*
 * Hosts the tabbed data entry screen for one test session, plus buttons to save and leave, reset,
 * evaluate or open the protocol. Both constructors prepare the session and build five
 * DataInterface parts in a fixed order. init then adds one tab per part, and adds the redraw tab
 * only when the session displays it. storeData copies values from parts 0 to 3 into the session in
 * that order and then inserts or updates it in the database. The evaluate button then normalizes
 * the session and shows it in part 4. setRedraw always toggles tab index 1.
 */
package de.valmevel.et66.gui.dataentry;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.et66.ET66;
import de.valmevel.et66.MainCallback;
import de.valmevel.et66.computation.DatabaseConnector;
import de.valmevel.et66.computation.NormCalculator;
import de.valmevel.et66.data.ParentQuestionaireModel;
import de.valmevel.et66.data.ResearchQuestionaireModel;
import de.valmevel.et66.data.TestSession;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class DataEntryPanel extends JPanel implements DataEntryInterface {

	private static final long serialVersionUID = 4189867325047557442L;
	
	// Components
	private final JTabbedPane tabbedPane = new JTabbedPane();
	/**
	 * Fixed order: 0 tasks, 1 redraw, 2 comments, 3 parent questionnaire, 4 chart. init and
	 * storeData rely on these positions.
	 */
	private final DataInterface[] data;
	/**
	 * Each button matches BUTTON_LABELS and the listener array in initButtonPanel by position.
	 */
	private final JButton[] button = new JButton[4];
	private static final String[] BUTTON_LABELS = { "Personenverwaltung", "Zurücksetzen", "Auswerten", "Protokoll" };
	
	// Dataholders
	private TestSession session = new TestSession();
	
	// Interfaces
	MainCallback callback;
	
	public DataEntryPanel(MainCallback callback, TestSession session) {
		
		this.callback = callback;
		this.session = session;
		// The questionnaire models are initialized with the session before any part is built from
		// it.
		ResearchQuestionaireModel.initQuestionaire(session);		
		ParentQuestionaireModel.initQuestionaire(session);
		
		data = new DataInterface[5];
		data[0] = new ResearcherData(session, this);
		data[1] = new RepaintData(session);
		data[2] = new CommentData(session);
		data[3] = new ParentData(session);
		data[4] = new IndexChart2(session);
		
		initButtonPanel(session.getPersonID());
		
		init();
				
		// The redraw tab is enabled for sessions that display it and use the short questionnaire.
		if (session.isDisplayRedraw() && session.isShortQuestionaire()) setRedraw(true);
		
		// A session ID of -1 means the session has not been stored yet. For such a session, the
		// user preference "short" also enables the redraw tab.
		if (session.getTestSessionID() == -1 && Preferences.userNodeForPackage(ET66.class).getBoolean("short", false)) setRedraw(true);
		
	}
	
	public DataEntryPanel(MainCallback callback, long sessionid) {
		
		this.callback = callback;
		// The stored session is loaded and normalized right away, so the chart part can show
		// results on opening.
		session = DatabaseConnector.getInstance().getTestSession(sessionid);
		ResearchQuestionaireModel.initQuestionaire(session);
		ParentQuestionaireModel.initQuestionaire(session);
		
		NormCalculator.normalize(session);
		
		// Here the buttons are built before the parts, the reverse of the other constructor. The
		// listeners only touch data when clicked, so either order works.
		initButtonPanel(session.getPersonID());
		
		data = new DataInterface[5];
		data[0] = new ResearcherData(session, this);
		data[1] = new RepaintData(session);
		data[2] = new CommentData(session);
		data[3] = new ParentData(session);
		data[4] = new IndexChart2(session);
		
		init();
		
		if (session.isDisplayRedraw() && session.isShortQuestionaire()) setRedraw(true);
		
		// Same rule as in the other constructor, tested on the requested ID.
		if (sessionid == -1 && Preferences.userNodeForPackage(ET66.class).getBoolean("short", false)) setRedraw(true);
		
	}
	
	/**
	 * Wraps a part in a scroll pane with a vertical unit increment of 50, placed in a one-cell
	 * grid panel. The wrapper's 100x100 preferred size keeps the tab from asking for the content's
	 * full size.
	 */
	private JPanel makeScrollpane(JPanel panel) {
		
		JScrollPane s = new JScrollPane(panel);
		JScrollBar vbar = s.getVerticalScrollBar();
		vbar.setUnitIncrement(50);
		
		JPanel p2 = new JPanel();
		p2.setPreferredSize(new Dimension(100, 100));
		p2.setLayout(new GridLayout(1,1));
		p2.add(s);
		
		return p2;
		
	}
	
	private void init() {
		
		this.setName("dataentry");
		
		tabbedPane.setPreferredSize(new Dimension(800, 600));
		
		// [0]
		tabbedPane.addTab("Aufgaben", makeScrollpane(data[0].getPanel()));
		
		// [1] Will only be displayed if "Nachzeichnen" is part of the test
		if (session.isDisplayRedraw()) tabbedPane.addTab("Nachzeichnen", makeScrollpane(data[1].getPanel()));
		
		// [2]
		tabbedPane.addTab("Bemerkungen", makeScrollpane(data[2].getPanel()));
		
		// [3]
		tabbedPane.addTab("Elternfragebogen", makeScrollpane(data[3].getPanel()));
		
		// [4]
		tabbedPane.addTab("Entwicklungsprofil", data[4].getPanel());
		
		// Layout
		FormLayout layout = new FormLayout("center:pref:grow", "pref:grow, 7dlu, center:pref, 8dlu");
		CellConstraints cc = new CellConstraints();
		
		this.setLayout(layout);
		
		// nr tracks tab positions, because the optional redraw tab shifts every later tab by one.
		// For example, without it the comments tab is at index 1.
		int nr = 0;
		
		tabbedPane.setToolTipTextAt(nr, "Auf diesem Karteireiter werden die Ergebnisse des Aufgabenbogens eingegeben.");
		nr++;

		if (session.isDisplayRedraw()) {
			tabbedPane.setToolTipTextAt(nr, "Auf diesem Karteireiter werden die Ergebnisse des Bogens \"Nachzeichnen\" eingegeben. Sollte der Karteireiter deaktiviert sein, dann muss zunächst unter \"Aufgaben\" das Häckchen bei der zugehörigen Frage durch Anklicken entfernt werden.");
			nr++;
		}
		
		tabbedPane.setToolTipTextAt(nr, "Geben Sie hier weiterführende Einschätzungen und Beobachtungen zur Testdurchführung und zum Verhalten des Kindes ein.");
		nr++;

		tabbedPane.setToolTipTextAt(nr, "Sie finden hier den Elternfragebogen zur sozial-emotionalen Entwicklung.");
		nr++;

		// The chart tab is the last tab and, unlike the others, is added without a scroll pane.
		tabbedPane.setToolTipTextAt(nr, "Sobald Sie bei neu eingegebenen Daten den Knopf \"Auswerten\" klicken, finden Sie hier die Auswertung der verschiedenen Entwicklungsskalen. Wird ein bereits bestehender Datensatz geladen, so werden hier die Ergebnisse sofort eingetragen.");
		
		add(tabbedPane, cc.xy(1, 1, "fill, fill"));
		add(new ButtonBarBuilder().addButton(button).build(), cc.xy(1, 3));
		
		// Disable the redraw tab if the task data says no redraw task exists
		if (session.isDisplayRedraw() && ((ResearcherData)data[0]).disableRedraw) setRedraw(false);
		
	}
	
	private void initButtonPanel(final long personid) {
				
		// Action Listeners
		ActionListener[] actionListener = new ActionListener[4];
		
		actionListener[0] = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Yes saves and then returns to the person view. No returns without saving.
				// Closing the dialog stays on this screen.
				int r = JOptionPane.showConfirmDialog(JFrame.getFrames()[0], "Sollen die Eingaben gespeichert werden?", "Speichern?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (r == JOptionPane.YES_OPTION) {
					storeData();
					callback.administratePerson(personid);
				}
				else if (r == JOptionPane.NO_OPTION) callback.administratePerson(personid);
			}
			
		};
		
		actionListener[1] = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				int r = JOptionPane.showConfirmDialog(JFrame.getFrames()[0], "Sollen die Eingaben wirklich gelöscht werden?", "Zurücksetzen?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				// OK_OPTION has the same value as YES_OPTION, so Yes resets every part. In every
				// case the first tab is then shown.
				if (r == JOptionPane.OK_OPTION) {
					for (int i=0;i<data.length;i++) data[i].reset();
				}
				tabbedPane.setSelectedIndex(0);
			}
			
		};
		
		actionListener[2] = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				
				// Saves first, so normalization and the chart both work on the stored values.
				storeData();
				NormCalculator.normalize(session);
				data[4].setData(session);
				// The chart is always the last tab, whether or not the redraw tab exists.
				tabbedPane.setSelectedIndex(tabbedPane.getTabCount()-1);

			}
			
		};
		
		actionListener[3] = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				storeData();
				// Saves first, then releases the parts. The protocol view receives the session ID,
				// which storeData may just have assigned.
				for (int i=0;i<data.length;i++) {
					data[i] = null;
				}
				callback.displayProtocol(session.getTestSessionID());
			}
			
		};
		
		// Add buttons
		for (int i=0;i<button.length;i++) {
			button[i] = new JButton(BUTTON_LABELS[i]);
			button[i].addActionListener(actionListener[i]);
		}
		
	}
	
	/**
	 * Part 4 is never read because it only displays results. An ID of -1 triggers an insert that
	 * keeps the returned ID, and a returned -1 produces the error text. Otherwise the session is
	 * updated, and any non-empty returned string is shown as the error.
	 */
	private TestSession storeData() {
				
		long sessionid = session.getTestSessionID();
		long personid = session.getPersonID();
		
		session = data[0].getData(session);
		session = data[1].getData(session);
		session = data[2].getData(session);
		session = data[3].getData(session);
		
		String log = "";
				
		if (sessionid == -1) {
			sessionid = DatabaseConnector.getInstance().insertTestSession(personid, session);
			if (sessionid == -1) log = "Die Testergebnisse konnten nicht in der Datenbank abgelegt werden.";
			session.setTestSessionID(sessionid);
		}
		else {
			// Re-applies the ID read before the parts ran their getData calls.
			session.setTestSessionID(sessionid);
			log = DatabaseConnector.getInstance().updateTestSession(session);
		}
		
		if (log.length() > 0) {
			JOptionPane.showMessageDialog(tabbedPane, "Beim Speichern der Daten ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"+log, "Speichern fehlgeschlagen", JOptionPane.INFORMATION_MESSAGE);
		}
		
		return session;
		
	}
	
	/**
	 * Only the evaluate and protocol buttons are affected. Saving and reset stay available.
	 */
	public void activateButtons(boolean active) {
		button[2].setEnabled(active);
		button[3].setEnabled(active);
	}
	
	/**
	 * Tab 1 is the redraw tab only when the session displays it.
	 */
	public void setRedraw(boolean redraw) {
		tabbedPane.setEnabledAt(1, redraw);
	}
	
}

package de.valmevel.et66;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

import de.valmevel.et66.computation.DatabaseConnector;
import de.valmevel.et66.data.Person;
import de.valmevel.et66.data.QuestionaireItem;
import de.valmevel.et66.data.ResearchQuestionaireModel;
import de.valmevel.et66.data.TestLabel;
import de.valmevel.et66.data.TestSession;

/**
 * Hilfen der Oberflächentests: startet das Programm einmal je Testlauf, beantwortet modale
 * Dialoge (keiner bleibt offen stehen) und sucht Komponenten in den Fenstern.
 */
public class Gui {

	/** Antworten für die nächsten Dialoge: Integer/String (Wert des JOptionPane), File (Dateiauswahl), Function (eigene Behandlung) */
	public static final Deque<Object> answers = new ConcurrentLinkedDeque<Object>();
	/** Titel und Texte aller beantworteten Dialoge */
	public static final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
	/** Antwort, die den Dialog offen lässt: der Test bedient ihn selbst */
	public static final Object KEEP = new Object();
	/** die offen gelassenen Dialoge */
	public static final List<JDialog> kept = new java.util.concurrent.CopyOnWriteArrayList<JDialog>();
	/**
	 * Created lazily by app() and shared by every test of one JVM.
	 */
	private static ET66 app;

	static {
		// jede Testklasse läuft in einer eigenen JVM und beginnt mit leerer Datenbank und leeren Einstellungen
		try {
			Preferences.userNodeForPackage(ET66.class).clear();
			File dir = new File(TestLabel.getUserDir());
			if (dir.exists())
				Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Every 150 ms, one pass runs on the event thread; invokeAndWait still gets through while
		// a modal dialog blocks, because the modal dialog keeps dispatching events.
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(150);
					SwingUtilities.invokeAndWait(Gui::answerDialogs);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "Dialogbeantworter");
		// Daemon, so the endless loop does not keep the JVM alive after the tests.
		t.setDaemon(true);
		t.start();
	}

	private static void answerDialogs() {
		Window[] windows = Window.getWindows();
		// At most one dialog is handled per pass, taken from the end of the window list; every
		// branch below returns.
		for (int i = windows.length - 1; i >= 0; i--) {
			Window w = windows[i];
			if (!(w instanceof JDialog) || !w.isShowing() || !((JDialog) w).isModal() || kept.contains(w))
				continue;
			JDialog d = (JDialog) w;
			JOptionPane pane = first(d, JOptionPane.class, p -> true);
			JFileChooser chooser = first(d, JFileChooser.class, c -> true);
			// eine Datei beantwortet nur eine Dateiauswahl; andere Dialoge lassen sie in der Warteschlange
			Object answer = chooser == null && answers.peek() instanceof File ? null : answers.poll();
			// A KEEP answer is used up; the dialog is neither answered nor added to seen.
			if (answer == KEEP) {
				kept.add(d);
				return;
			}
			seen.add(d.getTitle() + ": " + (pane != null ? text(pane) : ""));
			// A Function receives the dialog; a non-null result becomes the pane's value, and null
			// leaves closing to the function.
			if (answer instanceof Function) {
				@SuppressWarnings("unchecked")
				Object value = ((Function<JDialog, Object>) answer).apply(d);
				if (pane != null && value != null)
					pane.setValue(value);
			} else if (chooser != null) {
				if (answer instanceof File) {
					chooser.setSelectedFile((File) answer);
					chooser.approveSelection();
				} else
					chooser.cancelSelection();
			} else if (pane != null) {
				// With nothing queued, an option pane is closed with CLOSED_OPTION.
				pane.setValue(answer != null ? answer : Integer.valueOf(JOptionPane.CLOSED_OPTION));
			} else {
				// A modal dialog without pane or chooser gets a window-closing event; a polled
				// non-Function answer is dropped.
				d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
			}
			return;
		}
	}

	/** Texte aller Beschriftungen in einem Container */
	public static String text(Container c) {
		StringBuilder sb = new StringBuilder();
		// Only String messages are added here; component messages contribute through the labels
		// found below.
		if (c instanceof JOptionPane && ((JOptionPane) c).getMessage() instanceof String)
			sb.append(((JOptionPane) c).getMessage()).append(' ');
		for (JLabel l : all(c, JLabel.class, x -> x.getText() != null))
			sb.append(l.getText()).append(' ');
		for (JComponent j : all(c, JComponent.class, x -> x.getBorder() instanceof TitledBorder))
			sb.append(((TitledBorder) j.getBorder()).getTitle()).append(' ');
		return sb.toString();
	}

	public static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> p) {
		List<T> list = new ArrayList<T>();
		collect(root, type, p, list);
		return list;
	}

	private static <T extends Component> void collect(Component c, Class<T> type, Predicate<T> p, List<T> list) {
		// The root itself is tested too, and the search is depth-first in component order, so
		// first() returns the earliest match in that order.
		if (type.isInstance(c) && p.test(type.cast(c)))
			list.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				collect(child, type, p, list);
	}

	public static <T extends Component> T first(Container root, Class<T> type, Predicate<T> p) {
		List<T> list = all(root, type, p);
		return list.isEmpty() ? null : list.get(0);
	}

	/** die Schaltfläche mit dieser Beschriftung im Hauptfenster */
	public static AbstractButton button(Container root, String text) {
		// Buttons that are not showing are ignored, even if their text matches.
		AbstractButton b = first(root, AbstractButton.class, x -> text.equals(x.getText()) && x.isShowing());
		if (b == null)
			fail("Schaltfläche fehlt: " + text);
		return b;
	}

	/** klickt im Hauptfenster auf die Schaltfläche mit dieser Beschriftung (kehrt nach modalen Dialogen zurück) */
	public static void click(String text) {
		click(app.getFrame(), text);
	}

	public static void click(Container root, String text) {
		// A modal dialog opened by the click is answered by the daemon thread; idle() then waits
		// until none is open.
		edt(() -> {
			button(root, text).doClick();
			return null;
		});
		idle();
	}

	/** Antwort für einen Dialog: klickt (nach dem Beantworten) auf diese Schaltfläche */
	public static Function<JDialog, Object> press(String text) {
		return d -> {
			AbstractButton b = button(d, text);
			// Clicked later: a dialog opened by this click would otherwise block the answering
			// pass inside invokeAndWait and stay unanswered.
			SwingUtilities.invokeLater(b::doClick);
			return null;
		};
	}

	/** das Panel mit diesem Rahmentitel */
	public static JComponent titled(Container root, String title) {
		return first(root, JComponent.class, j -> j.isShowing() && j.getBorder() instanceof TitledBorder
				&& ((TitledBorder) j.getBorder()).getTitle().equals(title));
	}

	/** setzt den Text des n-ten sichtbaren Textfelds */
	public static void type(Container root, int n, String text) {
		edt(() -> {
			// n counts only showing, editable text components in depth-first order; an index out
			// of range throws.
			all(root, JTextComponent.class, t -> t.isShowing() && t.isEditable()).get(n).setText(text);
			return null;
		});
	}

	public static <T> T edt(Callable<T> c) {
		// On the event thread the callable runs directly, because invokeAndWait may not be called
		// from that thread.
		if (SwingUtilities.isEventDispatchThread()) {
			try {
				return c.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(c.call());
				} catch (Exception e) {
					error.set(e);
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// An exception from the callable is rethrown on the calling thread, wrapped in a
		// RuntimeException.
		if (error.get() != null)
			throw new RuntimeException(error.get());
		return result.get();
	}

	/** wartet, bis die Ereignis-Warteschlange leer ist und keine Dialoge mehr offen sind */
	public static void idle() {
		// Because the check goes through invokeAndWait, events queued before it are processed
		// first.
		waitFor(() -> edt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal() && !kept.contains(w))
					return false;
			return true;
		}));
	}

	public static void waitFor(Supplier<Boolean> condition) {
		// Gives up after 20 seconds by failing the test.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.get()) {
			if (System.currentTimeMillis() > end)
				fail("Zeitüberschreitung");
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt ends the wait without checking the condition again.
				return;
			}
		}
	}

	/** startet das Programm (einmal je Testlauf) und zeigt die Personenverwaltung */
	public static synchronized ET66 app() {
		// Started only once; later calls only switch back to the person administration.
		if (app == null) {
			app = edt(() -> new ET66());
			// Waits, within the 20-second limit, until the frame shows the person administration.
			waitFor(() -> edt(() -> text(app.getFrame()).contains("Personenverwaltung")));
		}
		edt(() -> {
			app.personAdministration();
			return null;
		});
		return app;
	}

	/** legt eine Person über den Datenspeicher an */
	public static Person person(String first, String last, int year, int month, int day, int ssw) {
		Person p = new Person();
		p.setFirstName(first);
		p.setLastName(last);
		p.setBirthDay(new int[] { year, month, day });
		p.setSSW(ssw);
		// The id returned by the store becomes the person's id.
		p.setId(DatabaseConnector.getInstance().insertPerson(p));
		return p;
	}

	/** eine neue Testsitzung der Person */
	public static TestSession session(Person p, int form, int[] testdate) {
		TestSession s = new TestSession();
		s.setPersonID(p.getId());
		s.setTestform(form);
		s.setTestdate(testdate);
		return s;
	}

	/** eine gespeicherte Testsitzung (Testform 48 - 60 Monate): alle Aufgaben gelöst außer den Grenzsteinen, mit Bemerkungen */
	public static TestSession storedSession(Person p) {
		TestSession s = session(p, 11, new int[] { 2024, 6, 15 });
		ResearchQuestionaireModel.initQuestionaire(s);
		ArrayList<Integer> data = new ArrayList<Integer>();
		for (QuestionaireItem item : s.getQuestionaire())
			data.add(item.getCornerstone().length() > 0 ? 0 : 1);
		s.setResearcherData(data);
		s.setSubtestPainting(new int[] { 4, 4, 4, 4, 3, 3, 3, 3 });
		s.setParentsum(7);
		s.setShortParentQuestionaire(true);
		s.setCommentFieldIndex(new int[] { 0, 1, 2, -1, -1 });
		s.setGeneralComment("Das Kind arbeitete konzentriert mit.");
		s.setTestSessionID(DatabaseConnector.getInstance().insertTestSession(p.getId(), s));
		return s;
	}
}

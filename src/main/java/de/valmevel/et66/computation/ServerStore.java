/*
 * Stores persons and their test sessions in two tables of a remote database reached through a
 * shared RMI client. It turns Person and TestSession objects into positional SQL parameters, and
 * turns result columns back into those objects. The constructor connects, and each successful
 * connect creates the tables if they are missing. Each data method runs a statement through the
 * static client. On ConnectException or RemoteException the method calls connect() and retries
 * itself recursively if the link is back. If not, it shows askForSettings, which drops the client
 * and offers to open the settings or to exit. The connection listener handles losses reported by
 * the server in the same way. The last failure reason is kept in cause and cleared once a live
 * connection is seen.
 */
package de.valmevel.et66.computation;

import de.valmevel.et66.ET66;
import de.valmevel.et66.data.Person;
import de.valmevel.et66.data.PersonLabel;
import de.valmevel.et66.data.SessionLabel;
import de.valmevel.et66.data.TestLabel;
import de.valmevel.et66.data.TestSession;
import de.valmevel.et66.gui.settings.SettingsDialog;
import de.valmevel.networking.client.Client;
import de.valmevel.networking.client.ConnectionListener;
import de.valmevel.networking.client.RMIClient;
import de.valmevel.networking.comm.Certificate;
import de.valmevel.networking.comm.exceptions.ConnectionLossReason;
import de.valmevel.networking.comm.exceptions.LoginException;
import de.valmevel.networking.comm.exceptions.LoginFailureReason;
import de.valmevel.networking.comm.statement.SerializableStatement;

import java.awt.Frame;
import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JWindow;

public class ServerStore implements DataStore {

  /**
   * Shared by all instances. connect() replaces it, and askForSettings and disconnect() set it to
   * null. While it is null, calls on it throw NullPointerException. The data methods handle that
   * in their generic Exception branch, and isConnected() turns it into false.
   */
  private static Client client;
  /**
   * Fourteen placeholders that follow the column list in order. PERSONID is left out so the
   * identity column assigns it, and executeInsert returns that key. One statement object serves
   * every insert, and each call rebinds all parameters before running it.
   */
  private final SerializableStatement insertPerson = new SerializableStatement(
      "INSERT INTO ET66PERSON "
          + "(FIRSTNAME, LASTNAME, BIRTHYEAR, BIRTHMONTH, BIRTHDAY, SSW, SEX, MIGRATION, DIAGNOSIS1, DIAGNOSISCOMMENTS1, "
          + "DIAGNOSIS2, DIAGNOSISCOMMENTS2, COMMENTS, MODIFICATION) "
          + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
  /**
   * The same fourteen columns as the insert, then PERSONID as parameter 15 for the WHERE clause.
   */
  private final SerializableStatement updatePerson = new SerializableStatement(
      "UPDATE ET66PERSON "
          + "SET FIRSTNAME=?, LASTNAME=?, BIRTHYEAR=?, BIRTHMONTH=?, BIRTHDAY=?, SSW=?, SEX=?, "
          + "MIGRATION=?, DIAGNOSIS1=?, DIAGNOSISCOMMENTS1=?, DIAGNOSIS2=?, DIAGNOSISCOMMENTS2=?, COMMENTS=?, MODIFICATION=? WHERE PERSONID = ?");
  /**
   * SELECT * returns columns in the order createDatabase defines them: 1 PERSONID, 2 and 3 the
   * names, 4 to 6 year, month and day, and so on up to 15 MODIFICATION. getPerson reads by these
   * positions.
   */
  private final SerializableStatement loadPerson = new SerializableStatement(
      "SELECT * FROM ET66PERSON WHERE PERSONID = ?");
  private final SerializableStatement loadSession = new SerializableStatement(
      "SELECT * FROM ET66SESSION WHERE SESSIONID = ?");
  private final SerializableStatement loadSessionsOfPerson = new SerializableStatement(
      "SELECT * FROM ET66SESSION WHERE PERSONID = ?");
  /**
   * Forty-two placeholders (10 + 10 + 10 + 12) for PERSONID through MODIFICATION. SESSIONID is
   * left out so the database generates it.
   */
  private final SerializableStatement insertSession = new SerializableStatement(
      "INSERT INTO ET66SESSION"
          + "(PERSONID, ATTENDANT, EXAMINER, BEGIN, END, TESTYEAR, TESTMONTH, TESTDAY, AGECORRECTION, TESTFORM, "
          + "SHORTQUESTIONAIRE, RESEARCHERDATA, PARENTDATA, PAINTING1, PAINTING2, PAINTING3, PAINTING4, "
          + "PAINTING5, PAINTING6, PAINTING7, PAINTING8, COMMENTINDEX1, COMMENTINDEX2, COMMENTINDEX3, "
          + "COMMENTINDEX4, COMMENTINDEX5, COMMENTS1, COMMENTS2, COMMENTS3, COMMENTS4, COMMENTS5, "
          + "GENERALCOMMENTS, PARENTQUESTIONAIREATTENDAND, PARENTQUESTIONAIEREDATE, SHORTPARENTQUESTIONAIRE, PARENTSUM, "
          + "SCALESUM1, SCALESUM2, SCALESUM3, SCALESUM4, SCALESUM5, MODIFICATION) "
          + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
          + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
          + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
          + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
  /**
   * Forty-one SET columns and then SESSIONID as parameter 42. PERSONID is not in the SET list, so
   * an update never moves a session to another person.
   */
  private final SerializableStatement updateSession = new SerializableStatement(
      "UPDATE ET66SESSION SET ATTENDANT=?, EXAMINER=?, BEGIN=?, END=?, "
          + "TESTYEAR=?, TESTMONTH=?, TESTDAY=?, AGECORRECTION=?, TESTFORM=?, SHORTQUESTIONAIRE=?, "
          + "RESEARCHERDATA=?, PARENTDATA=?, PAINTING1=?, PAINTING2=?, PAINTING3=?, PAINTING4=?, "
          + "PAINTING5=?, PAINTING6=?, PAINTING7=?, PAINTING8=?, COMMENTINDEX1=?, COMMENTINDEX2=?, "
          + "COMMENTINDEX3=?, COMMENTINDEX4=?, COMMENTINDEX5=?, COMMENTS1=?, COMMENTS2=?, COMMENTS3=?, "
          + "COMMENTS4=?, COMMENTS5=?, "
          + "GENERALCOMMENTS=?, PARENTQUESTIONAIREATTENDAND=?, PARENTQUESTIONAIEREDATE=?, SHORTPARENTQUESTIONAIRE=?, PARENTSUM=?, "
          + "SCALESUM1=?, SCALESUM2=?, SCALESUM3=?, SCALESUM4=?, SCALESUM5=?, MODIFICATION=?  WHERE SESSIONID = ?");
  private final SerializableStatement removeSession = new SerializableStatement(
      "DELETE FROM ET66SESSION WHERE (SESSIONID = ?)");
  /**
   * The same preferences node is handed to SettingsDialog, so values saved there are the port, ip
   * and password that the next connect() reads.
   */
  private final Preferences prefs = Preferences.userNodeForPackage(ET66.class);
  /**
   * German text for the last connection or login failure, read through getCause(). It is set to ""
   * after a successful connect and whenever isConnected() sees a live client.
   */
  private String cause = "";
  /**
   * Guards against overlapping connect() calls. It is set before a new client is built, and
   * cleared once connectToServer returns or throws. The NETWORK_FAILURE handler also clears it in
   * its finally block.
   */
  public static boolean connecting = false;
  /**
   * Passed to connectToServer, so the client reports each connection loss here. Every reason
   * except NETWORK_FAILURE records a cause and opens the settings prompt straight away. A reason
   * not matched by any branch does nothing.
   */
  private final ConnectionListener connectionListener = new ConnectionListener() {

    @Override
    public void onConnectionLoss(ConnectionLossReason reason) {
      // The server dropped an idle client. The dialog text is the cause text plus the question of
      // what to do next.
      if (reason == ConnectionLossReason.KICKED_BY_IDLE_TIMEOUT) {
        cause =
            "Die Verbindung wurde aufgrund längerer Inaktivität des Clients durch den Server getrennt.";
        askForSettings(
            "Die Verbindung wurde aufgrund längerer Inaktivität des Clients durch den Server getrennt.\n"
                + "Was möchten Sie tun?", "Verbindung beendet");
      } else if (reason == ConnectionLossReason.KICKED_BY_SERVER) {
        cause = "Am Server wurde Ihre Verbindung aktiv unterbrochen.";
        askForSettings(
            "Am Server wurde Ihre Verbindung aktiv unterbrochen.\n" + "Was möchten Sie tun?",
            "Verbindung beendet");
      } else if (reason == ConnectionLossReason.NETWORK_FAILURE) {
        // A network failure can be reported while the link still works, so isConnected() is
        // checked first. Only a dead link leads to a reconnect attempt. Any exception from that
        // attempt is swallowed.
        try {
          if (isConnected()) {
            System.out.println("Noticing network failure, but still connected. Nothing to do.");
            return;
          }
          System.out.println("Connection lost - Network failure "+System.currentTimeMillis());
          connect();
        } catch (Exception e) {

        } finally {
          // Runs on every path, including the early return above. It also runs when connect() came
          // back from its waiting branch while another connect was still running, so the flag is
          // always false after this handler.
          connecting = false;
        }
        // connect() has already asked for the settings and dropped the client if it failed
        if (client != null && !client.isConnected()) {
          cause =
              "Es gibt ein Verbindungsproblem. Der Server ist nicht mehr erreichbar.";
          askForSettings(
              "Es gibt ein Verbindungsproblem. Der Server ist nicht mehr erreichbar.\n"
                  + "Was möchten Sie tun?", "Verbindung beendet");
        }
      } else if (reason == ConnectionLossReason.SERVER_SHUTDOWN) {
        cause =
            "Der Server wurde heruntergefahren und ist deshalb nicht mehr erreichbar.";
        askForSettings(
            "Der Server wurde heruntergefahren und ist deshalb nicht mehr erreichbar.\n"
                + "Was möchten Sie tun?", "Verbindung beendet");
      }
    }
  };

  /**
   * Connects at once. If the server cannot be reached or refuses the login, the modal dialog from
   * askForSettings appears before the constructor returns.
   */
  public ServerStore() {

    connect();

  }

  /**
   * Builds a fresh RMIClient from the stored preferences, logs in and creates the tables. If
   * another connect is already running, it only waits and returns without a new attempt, so
   * callers must check isConnected() afterwards. On failure it sets cause and opens the settings
   * prompt.
   */
  public void connect() {

    System.out.println("Trying to connect "+System.currentTimeMillis());
    if (connecting) {
      try {
        System.out.println("Already connecting, pause a while and return "+System.currentTimeMillis());
        long start = System.currentTimeMillis();
        // Polls every 100 ms for at most 5000 ms, about 50 sleeps. It stops early when the other
        // attempt clears the flag, and returns in either case.
        while (connecting && System.currentTimeMillis()-start < 5000) {
          Thread.sleep(100);
        }
      } catch (InterruptedException ex) {
      }
      return;
    }
    // Set before the old client is closed, so a listener callback or data method that starts
    // connect() meanwhile takes the waiting branch above.
    connecting = true;

    try {
      // The old client may already be null, on the first call or after askForSettings. The
      // NullPointerException, like any error from disconnecting, is ignored.
      client.disconnect();
    } catch (Exception e) {
      //Be gentle, i just tried!
    }
    // Defaults apply when nothing is stored: port 27666 and host localhost. The password
    // preference goes into the Certificate below.
    int port = prefs.getInt("port", 27666);
    String host = prefs.get("ip", "localhost");
    client
        = new RMIClient(host, port, "Pearson-Datenserver", new Certificate(
                "Pearson-Datenserver", "ET6-6R", prefs.get("password", "TOKEN"), "ET 6-6-R-Auswertungsprogramm"));

    try {
      System.out.println("ET 6-6-R connecting to host "+host+" "+System.currentTimeMillis());
      // Registers the listener and logs in. Failures come back as RemoteException for transport
      // problems or LoginException for a refused login.
      client.connectToServer(connectionListener);
      connecting = false;
      // A return without a connection leaves cause unchanged, creates no tables and shows no
      // dialog.
      if (!client.isConnected()) {
        return;
      }

      // Runs after every successful connect. The CREATE TABLE IF NOT EXISTS statements leave
      // existing tables and data untouched.
      createDatabase();

      cause = "";
    } catch (RemoteException e) {
      connecting = false;
      // A message containing "Server temporarily disabled" means the server refuses connections
      // for now. Any other remote failure is treated as no server at the configured address.
      if (e.getLocalizedMessage().indexOf("Server temporarily disabled") >= 0) {

        cause =
            "Der Server wurde vorübergehend gesperrt und akzeptiert zur Zeit keine Verbindungen.";
      } else {
        cause =
            "Unter der angegebenen Adresse ist kein Server erreichbar. Bitte überprüfen Sie IP-Adresse und Port.";

      }

      // The dialog shows the raw exception message. cause keeps only the short German reason.
      askForSettings(
          "Der Server ist nicht erreichbar. Bitte überprüfen Sie die Verbindungseinstellungen.\n"
          + "Was möchten Sie tun?\n\n" + "Fehlermeldung:\n" + e.getMessage(),
          "Verbindungsfehler");
    } catch (LoginException e) {
      connecting = false;
      // Maps each login failure reason to a German cause string. The dialog below embeds that
      // string after "Grund:".
      if (e.getReason() == LoginFailureReason.CERTIFICATE_EXPIRED) {
        cause = "Das Zertifikat dieses Programms am Server ist abgelaufen.";
      } else if (e.getReason() == LoginFailureReason.PROGRAM_NOT_SUPPORTED_BY_SERVER) {
        cause = "Am Server ist kein gültiges Zertifikat für dieses Programm installiert.";
      } else if (e.getReason() == LoginFailureReason.TOO_MANY_CLIENTS_ALREADY_CONNECTED) {
        cause =
            "Es sind bereits zu viele Nutzer am Server eingeloggt. Die Anzahl übersteigt die in der Lizenz festgelegte maximale Nutzerahl.";
      } else if (e.getReason() == LoginFailureReason.WRONG_PASSWORD) {
        cause = "Das Passwort ist nicht korrekt.";
      } else if (e.getReason() == LoginFailureReason.TOO_MANY_CLIENTS_ALREADY_CONNECTED) {
        cause =
            "Der gefundene Server kann nicht für Auswertungssoftware des Verlags Beispielverlag verwendet werden.";
      } else {
        cause
            = "Der Grund für das Ablehnen der Verbindung ist unbekannt.";
      }

      askForSettings(
          "Der Server ist erreichbar, aber das Programm kann sich nicht einloggen.\n"
          + "Grund: " + cause + "\n\nWas möchten Sie tun?", "Login nicht möglich");
    }
  }

  /**
   * Drops the connection and asks the user to edit settings or quit, unless TestLabel.blockDialog
   * is already set. In that case it only warns inside an open settings window. The option dialog
   * is modal, so the caller blocks until the user answers. A settings window opened from here may
   * reconnect before this method returns, which is why callers check isConnected() again
   * afterwards.
   */
  private void askForSettings(String message, String title) {
    if (TestLabel.blockDialog) {
      // Looks for a showing window named "Einstellungen". Only the first one found is handled,
      // then the loop breaks.
      for (int i = 0; i < JWindow.getWindows().length; ++i) {
        if (JWindow.getWindows()[i].getName().equals("Einstellungen") && JWindow.getWindows()[i].isShowing()) {
          try {

            // The settings window is already open, so no second prompt is shown. The connection is
            // dropped and that window's store is marked as not connected. Errors in any of these
            // steps are ignored.
            disconnect();

            ((SettingsDialog) JWindow.getWindows()[i])
                .getDataStore().setNotConnected();

            // The trailing question is removed because the user is already in the settings. For
            // example, "Am Server wurde Ihre Verbindung aktiv unterbrochen.\nWas möchten Sie tun?"
            // is shown without its last line.
            JOptionPane.showMessageDialog(JWindow.getWindows()[i],
                "Soeben wurde ein Problem mit der Verbindung festgestellt:\n"
                + message.replace("\nWas möchten Sie tun?", ""), "Verbindungsproblem", JOptionPane.ERROR_MESSAGE);
          } catch (Exception e) {
          }

          break;
        }
      }

      // Returns whether or not a settings window was found. With blockDialog set and no such
      // window showing, the call has no visible effect.
      return;
    }
    // Set before the modal dialog so that nested calls during it, such as a listener callback or a
    // retrying data method, take the branch above. While it is set, the data methods and
    // createDatabase also skip their error dialogs.
    TestLabel.blockDialog = true;

    try {
      client.disconnect();
    } catch (Exception e) {
      //Be gentle, i just tried!
    }

    // Clearing the client makes isConnected() return false until a new connect() succeeds.
    client = null;
    TestLabel.blockDialog = true;

    Object[] options = {"Einstellungen ändern", "Programm beenden"};

    // Uses the first application frame as owner if there is one, otherwise null so the dialog is
    // not attached to any frame.
    Frame owner = JFrame.getFrames().length > 0 ? JFrame.getFrames()[0] : null;
    // Because custom options are passed, the result is the index of the chosen button: 0 for the
    // settings, 1 to end the program. Closing the dialog returns CLOSED_OPTION (-1), so neither
    // branch runs and the client stays null.
    int n = JOptionPane.showOptionDialog(owner,
        message, title,
        JOptionPane.YES_NO_CANCEL_OPTION,
        JOptionPane.QUESTION_MESSAGE,
        null,
        options,
        options[0]);
    if (n == 0) {
      // Opens the settings dialog with the owner if it is a JFrame, the same preferences node, and
      // the default port that connect() uses.
      new SettingsDialog(owner instanceof JFrame ? (JFrame) owner : null,
          Preferences.userNodeForPackage(ET66.class), 27666, true);
    } else if (n == 1) {
      // Ends the whole JVM at once.
      System.exit(0);
    }

  }

  /**
   * Creates both tables if they are missing. Their column order fixes the positional indices that
   * every statement and result reader in this class relies on. Any failure is reported in one
   * dialog, or silently skipped while blockDialog is set.
   */
  private void createDatabase() {
    try {
      // PERSONID IDENTITY lets the database assign keys. The NOT NULL columns reject null values,
      // and the VARCHAR widths match the limits that chop applies before writes.
      SerializableStatement personTable
          = new SerializableStatement(
              "CREATE TABLE IF NOT EXISTS ET66PERSON(PERSONID IDENTITY PRIMARY KEY,"
          + "FIRSTNAME VARCHAR(100) NOT NULL,"
          + "LASTNAME VARCHAR(100) NOT NULL,"
          + "BIRTHYEAR SMALLINT NOT NULL,"
          + "BIRTHMONTH SMALLINT NOT NULL,"
          + "BIRTHDAY SMALLINT NOT NULL,"
          + "SSW SMALLINT NOT NULL,"
          + "SEX SMALLINT NOT NULL, "
          + "MIGRATION SMALLINT NOT NULL, "
          + "DIAGNOSIS1 SMALLINT NOT NULL, "
          + "DIAGNOSISCOMMENTS1 VARCHAR(2000),"
          + "DIAGNOSIS2 SMALLINT NOT NULL, "
          + "DIAGNOSISCOMMENTS2 VARCHAR(2000),"
          + "COMMENTS VARCHAR(2000),"
          + "MODIFICATION BIGINT NOT NULL)");
      client.executeStatement(personTable);

      // PERSONID here is a plain BIGINT with no constraint, so removing a person does not cascade.
      // removePerson deletes the sessions itself.
      SerializableStatement sessionTable
          = new SerializableStatement("CREATE TABLE IF NOT EXISTS ET66SESSION ("
          + "SESSIONID IDENTITY PRIMARY KEY,"
          + "PERSONID BIGINT NOT NULL,"
          + "ATTENDANT VARCHAR(100) NOT NULL,"
          + "EXAMINER VARCHAR(100) NOT NULL,"
          + "BEGIN VARCHAR(100) NOT NULL,"
          + "END VARCHAR(100) NOT NULL,"
          + "TESTYEAR SMALLINT NOT NULL,"
          + "TESTMONTH SMALLINT NOT NULL,"
          + "TESTDAY SMALLINT NOT NULL,"
          + "AGECORRECTION SMALLINT NOT NULL,"
          + "TESTFORM SMALLINT NOT NULL,"
          + "SHORTQUESTIONAIRE SMALLINT NOT NULL,"
          + "RESEARCHERDATA VARCHAR(200) NOT NULL,"
          + "PARENTDATA VARCHAR(200) NOT NULL,"
          + "PAINTING1 SMALLINT NOT NULL,"
          + "PAINTING2 SMALLINT NOT NULL,"
          + "PAINTING3 SMALLINT NOT NULL,"
          + "PAINTING4 SMALLINT NOT NULL,"
          + "PAINTING5 SMALLINT NOT NULL,"
          + "PAINTING6 SMALLINT NOT NULL,"
          + "PAINTING7 SMALLINT NOT NULL,"
          + "PAINTING8 SMALLINT NOT NULL,"
          + "COMMENTINDEX1 SMALLINT NOT NULL,"
          + "COMMENTINDEX2 SMALLINT NOT NULL,"
          + "COMMENTINDEX3 SMALLINT NOT NULL,"
          + "COMMENTINDEX4 SMALLINT NOT NULL,"
          + "COMMENTINDEX5 SMALLINT NOT NULL,"
          + "COMMENTS1 VARCHAR(100) NOT NULL,"
          + "COMMENTS2 VARCHAR(100) NOT NULL,"
          + "COMMENTS3 VARCHAR(100) NOT NULL,"
          + "COMMENTS4 VARCHAR(100) NOT NULL,"
          + "COMMENTS5 VARCHAR(100) NOT NULL,"
          + "GENERALCOMMENTS VARCHAR(2000) NOT NULL,"
          + "PARENTQUESTIONAIREATTENDAND VARCHAR(100) NOT NULL,"
          + "PARENTQUESTIONAIEREDATE BIGINT NOT NULL,"
          + "SHORTPARENTQUESTIONAIRE SMALLINT NOT NULL,"
          + "PARENTSUM SMALLINT NOT NULL,"
          + "SCALESUM1 SMALLINT NOT NULL,"
          + "SCALESUM2 SMALLINT NOT NULL,"
          + "SCALESUM3 SMALLINT NOT NULL,"
          + "SCALESUM4 SMALLINT NOT NULL,"
          + "SCALESUM5 SMALLINT NOT NULL,"
          + "MODIFICATION BIGINT NOT NULL)"
           );
      client.executeStatement(sessionTable);
    } catch (Exception e) {
      if (!TestLabel.blockDialog) {
        JOptionPane.showMessageDialog(
            null,
            "Beim Erstellen der Tabellen in der Datenbank ist ein Fehler aufgetreten."
            + "\n\nFehlermeldung:\n" + e.getMessage(), "Fehler",
            JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * Returns the generated PERSONID, or -1 when the insert fails and no retry succeeds. On a
   * connection error it reconnects and calls itself again, or prompts and then retries only if the
   * link is live afterwards.
   */
  @Override
  public long insertPerson(Person person) {
    long id = -1;
    try {
      // chop cuts each text to its column width, 100 or 2000 characters. A null text makes chop
      // throw NullPointerException, which ends in the generic branch with -1.
      insertPerson.setString(1, chop(person.getFirstName(), 100));
      insertPerson.setString(2, chop(person.getLastName(), 100));
      // Index 0, 1 and 2 of the birthday go to BIRTHYEAR, BIRTHMONTH and BIRTHDAY. getPerson reads
      // them back in the same order.
      insertPerson.setInt(3, person.getBirthDay(0));
      insertPerson.setInt(4, person.getBirthDay(1));
      insertPerson.setInt(5, person.getBirthDay(2));
      insertPerson.setInt(6, person.getSSW());
      insertPerson.setInt(7, person.getSex());
      insertPerson.setInt(8, person.getMigration());
      insertPerson.setInt(9, person.getDiagnosis());
      insertPerson.setString(10, chop(person.getDiagnosisText(), 2000));
      insertPerson.setInt(11, person.getDiagnosisSuspect());
      insertPerson.setString(12, chop(person.getDiagnosisSuspectText(), 2000));
      insertPerson.setString(13, chop(person.getComment(), 2000));
      // MODIFICATION is always the current time in milliseconds, whatever the Person holds.
      insertPerson.setLong(14, System.currentTimeMillis());
      id = client.executeInsert(insertPerson);
    } catch (ConnectException e) {
      connect();
      if (isConnected()) {
        id = insertPerson(person);
      } else {
        askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung "
            + "abgebrochen!");
        if (isConnected()) {
          id = insertPerson(person);
        }
      }
    } catch (RemoteException e) {
      connect();
      if (isConnected()) {
        id = insertPerson(person);
      } else {
        askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung "
            + "abgebrochen!");
        if (isConnected()) {
          id = insertPerson(person);
        }
      }
    } catch (Exception e) {
      if (!TestLabel.blockDialog) {
        JOptionPane.showMessageDialog(null, "Es ist ein Fehler aufgetreten.\n\n"
            + "Fehlermeldung:\n" + e.getMessage(), "Fehler",
            JOptionPane.ERROR_MESSAGE);
      }
      return -1;
    }

    return id;
  }

  @Override
  public String updatePerson(Person person) {
    String log = "";
    try {
      updatePerson.setString(1, chop(person.getFirstName(), 100));
      updatePerson.setString(2, chop(person.getLastName(), 100));
      updatePerson.setInt(3, person.getBirthDay(0));
      updatePerson.setInt(4, person.getBirthDay(1));
      updatePerson.setInt(5, person.getBirthDay(2));
      updatePerson.setInt(6, person.getSSW());
      updatePerson.setInt(7, person.getSex());
      updatePerson.setInt(8, person.getMigration());
      updatePerson.setInt(9, person.getDiagnosis());
      updatePerson.setString(10, chop(person.getDiagnosisText(), 2000));
      updatePerson.setInt(11, person.getDiagnosisSuspect());
      updatePerson.setString(12, chop(person.getDiagnosisSuspectText(), 2000));
      updatePerson.setString(13, chop(person.getComment(), 2000));
      updatePerson.setLong(14, System.currentTimeMillis());
      // The WHERE key comes last. If no row has this id, the statement matches nothing.
      updatePerson.setLong(15, person.getId());
      client.executeStatement(updatePerson);
    } catch (ConnectException e) {
      // Set before the reconnect, so this message is returned when the reconnect fails and no
      // retry runs.
      log = "Die Daten der Person " + person.getName()
          + " konnten nicht übernommen werden.\n\nFehlercode: " + e.getLocalizedMessage();
      connect();
      if (isConnected()) {
        log = updatePerson(person);
      } else {
        askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung "
            + "abgebrochen!");
        if (isConnected()) {
          log = updatePerson(person);
        }
      }
    } catch (RemoteException e) {
      log = "Die Daten der Person " + person.getName()
          + " konnten nicht übernommen werden.\n\nFehlercode: " + e.getLocalizedMessage();
      connect();
      if (isConnected()) {
        log = updatePerson(person);
      } else {
        askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung "
            + "abgebrochen!");
        if (isConnected()) {
          log = updatePerson(person);
        }
      }
    } catch (Exception e) {
      log = "Die Daten der Person " + person.getName()
          + " konnten nicht übernommen werden.\n\nFehlercode: " + e.getLocalizedMessage();

    }
    return log;
  }

  @Override
  public ArrayList<PersonLabel> getPersonLabels() {
    ArrayList<PersonLabel> personList = new ArrayList<PersonLabel>();
    SerializableStatement getPersons = new SerializableStatement("select * from ET66PERSON");
    try {
      ResultSet rs = client.executeQuery(getPersons);
      while (rs.next()) {

        personList.add(new PersonLabel(rs.getInt(1), rs.getString(2),
            rs.getString(3), rs.getString(6) + "." + rs.getString(5) + "."
            + rs.getString(4)));
      }
    } catch (ConnectException e) {
      connect();
      if (isConnected()) {
        personList = getPersonLabels();
      } else {
        askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung "
            + "abgebrochen!");
        if (isConnected()) {
          personList = getPersonLabels();

        }
      }
    } catch (RemoteException e) {
      connect();
      if (isConnected()) {
        personList = getPersonLabels();
      } else {
        askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung "
            + "abgebrochen!");
        if (isConnected()) {
          personList = getPersonLabels();
        }
      }
    } catch (Exception e) {
      if (!TestLabel.blockDialog) {
        JOptionPane.showMessageDialog(null, "Es ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"
            + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
      }
    }
    return personList;
  }

  @Override
  public ArrayList<SessionLabel> getTestSessionLabels(long personid) {
    ArrayList<SessionLabel> sessionList = new ArrayList<SessionLabel>();

    try {
      // The numeric id is joined straight into the SQL text. Columns 7 to 9 are TESTYEAR,
      // TESTMONTH and TESTDAY, and they become the label's date parts.
      SerializableStatement getSessions = new SerializableStatement(
          "select * from ET66SESSION where personid = " + personid);
      ResultSet rs = client.executeQuery(getSessions);
      while (rs.next()) {

        sessionList.add(new SessionLabel(rs.getLong(1),
            rs.getLong(2), rs.getInt(7), rs.getInt(8),
            rs.getInt(9)));
      }
    } catch (ConnectException e) {
      connect();
      if (isConnected()) {
        sessionList = getTestSessionLabels(personid);
      } else {
        askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung "
            + "abgebrochen!");
        if (isConnected()) {
          sessionList = getTestSessionLabels(personid);
        }
      }
    } catch (RemoteException e) {
      connect();
      if (isConnected()) {
        sessionList = getTestSessionLabels(personid);
      } else {
        askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung "
            + "abgebrochen!");
        if (isConnected()) {
          sessionList = getTestSessionLabels(personid);
        }
      }
    } catch (Exception e) {
      if (!TestLabel.blockDialog) {
        JOptionPane.showMessageDialog(null, "Es ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"
            + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
      }
    }
    return sessionList;
  }

  @Override
  public Person getPerson(long id) {
    Person person = new Person();
    try {
      loadPerson.setLong(1, id);
      ResultSet rs = client.executeQuery(loadPerson);
      // The result of next() is not checked. With no matching row, the column reads below throw,
      // the generic branch handles it, and null is returned.
      rs.next();
      person.setId(rs.getLong(1));
      person.setId(rs.getLong(1));
      person.setFirstName(rs.getString(2));
      person.setLastName(rs.getString(3));
      int[] birthday = new int[3];
      birthday[0] = rs.getInt(4);
      birthday[1] = rs.getInt(5);
      birthday[2] = rs.getInt(6);
      person.setBirthDay(birthday);
      person.setSSW(rs.getInt(7));
      person.setSex(rs.getInt(8));
      person.setMigration(rs.getInt(9));
      person.setDiagnosis(rs.getInt(10));
      person.setDiagnosisText(rs.getString(11));
      person.setDiagnosisSuspect(rs.getInt(12));
      person.setDiagnosisSuspectText(rs.getString(13));
      person.setComment(rs.getString(14));
      // Column 15 is MODIFICATION, the time stamp set on the last insert or update.
      person.setModification(rs.getLong(15));
    } catch (ConnectException e) {
      connect();
      if (isConnected()) {
        return getPerson(id);
      } else {
        askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung "
            + "abgebrochen!");
        if (isConnected()) {
          return getPerson(id);
        }
        return null;
      }
    } catch (RemoteException e) {
      connect();
      if (isConnected()) {
        return getPerson(id);
      } else {
        askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung "
            + "abgebrochen!");
        if (isConnected()) {
          return getPerson(id);
        }
        return null;
      }
    } catch (Exception e) {
      if (!TestLabel.blockDialog) {
        JOptionPane.showMessageDialog(null, "Es ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"
            + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
      }
      return null;
    }
    return person;
  }

  @Override
  public TestSession getTestSession(long sessionid) {
    TestSession session = new TestSession();
    try {
      loadSession.setLong(1, sessionid);
      ResultSet rs = client.executeQuery(loadSession);
      rs.next();

      session.setTestSessionID(rs.getLong(1));
      session.setPersonID(rs.getLong(2));
      session.setAttendant(rs.getString(3));
      session.setExaminer(rs.getString(4));
      session.setBeginn(rs.getString(5));
      session.setEnd(rs.getString(6));
      // Year, month and day in that order, the same order insertTestSession writes them.
      int[] testdate = {rs.getInt(7), rs.getInt(8), rs.getInt(9)};

      session.setTestdate(testdate);
      // Flags are stored as 0 or 1, and any value other than 1 reads as false. Columns 12 and 36
      // are handled the same way.
      session.setAgeCorrection(rs.getInt(10) == 1);
      session.setTestform(rs.getInt(11));
      session.setShortQuestionaire(rs.getInt(12) == 1);
      session.setResearcherData(rs.getString(13));
      session.setParentData(rs.getString(14));
      int[] painting = {rs.getInt(15), rs.getInt(16), rs.getInt(17),
                        rs.getInt(18), rs.getInt(19), rs.getInt(20),
                        rs.getInt(21), rs.getInt(22)};
      session.setSubtestPainting(painting);
      int[] commentField = {rs.getInt(23), rs.getInt(24),
                            rs.getInt(25), rs.getInt(26), rs.getInt(27)};
      session.setCommentFieldIndex(commentField);
      String[] commentFieldString = {rs.getString(28), rs.getString(29),
                                     rs.getString(30), rs.getString(31), rs.getString(32)};
      session.setComments(commentFieldString);
      session.setGeneralComment(rs.getString(33));
      session.setParentQuestionaireAttendand(rs.getString(34));
      session.setParentQuestionaireDate(rs.getLong(35));
      session.setShortParentQuestionaire(rs.getInt(36) == 1);
      session.setParentsum(rs.getInt(37));
      session.setScaleSum(rs.getInt(38), 0);
      session.setScaleSum(rs.getInt(39), 1);
      session.setScaleSum(rs.getInt(40), 2);
      session.setScaleSum(rs.getInt(41), 3);
      session.setScaleSum(rs.getInt(42), 4);
      session.setModification(rs.getLong(43));
      return session;
    } catch (ConnectException e) {
      connect();
      if (isConnected()) {
        return getTestSession(sessionid);
      } else {
        askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung "
            + "abgebrochen!");
        if (isConnected()) {
          return getTestSession(sessionid);
        }
      }
    } catch (RemoteException e) {
      connect();
      if (isConnected()) {
        return getTestSession(sessionid);
      } else {
        askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung "
            + "abgebrochen!");
        if (isConnected()) {
          return getTestSession(sessionid);
        }
      }
    } catch (Exception e) {
      if (!TestLabel.blockDialog) {
        JOptionPane.showMessageDialog(null, "Es ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"
            + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
      }
    }
    return null;
  }

  @Override
  public TestSession[] getTestSessions(long personid) {
    ArrayList<SessionLabel> labels = getTestSessionLabels(personid);
    TestSession[] sessions = new TestSession[labels.size()];
    for (int i = 0; i < sessions.length; ++i) {
      sessions[i] = getTestSession(labels.get(i).getSessionID());
    }
    return sessions;
  }

  @Override
  public long[] getTestSessionIndexes(long personid) {
    ArrayList<Long> indexes = new ArrayList<Long>();
    try {
      loadSessionsOfPerson.setLong(1, personid);
      ResultSet rs = client.executeQuery(loadSessionsOfPerson);
      while (rs.next()) {
        indexes.add(rs.getLong(1));
      }
    } catch (ConnectException e) {
      connect();
      if (isConnected()) {
        return getTestSessionIndexes(personid);
      } else {
        askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?",
            "Verbindung abgebrochen!");
        if (isConnected()) {
          return getTestSessionIndexes(personid);
        }
      }
    } catch (RemoteException e) {
      connect();
      if (isConnected()) {
        return getTestSessionIndexes(personid);
      } else {
        askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?",
            "Verbindung abgebrochen!");
        if (isConnected()) {
          return getTestSessionIndexes(personid);
        }
      }
    } catch (Exception e) {
      if (!TestLabel.blockDialog) {
        JOptionPane.showMessageDialog(null, "Es ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"
            + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
      }
    }
    long[] ind = new long[indexes.size()];
    for (int i = 0; i < ind.length; ++i) {
      ind[i] = indexes.get(i);
    }
    return ind;
  }

  @Override
  public long[] getTestSessionIndexes() {

    ArrayList<Long> indexes = new ArrayList<Long>();
    try {
      ResultSet rs = client.executeQuery(new SerializableStatement("SELECT * FROM ET66SESSION"));
      while (rs.next()) {
        indexes.add(rs.getLong(1));
      }
    } catch (ConnectException e) {
      connect();
      if (isConnected()) {
        return getTestSessionIndexes();
      } else {
        askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?",
            "Verbindung abgebrochen!");
        if (isConnected()) {
          return getTestSessionIndexes();
        }
      }
    } catch (RemoteException e) {
      connect();
      if (isConnected()) {
        return getTestSessionIndexes();
      } else {
        askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?",
            "Verbindung abgebrochen!");
        if (isConnected()) {
          return getTestSessionIndexes();
        }
      }
    } catch (Exception e) {
      if (!TestLabel.blockDialog) {
        JOptionPane.showMessageDialog(null, "Es ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"
            + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
      }
    }
    long[] ind = new long[indexes.size()];
    for (int i = 0; i < ind.length; ++i) {
      ind[i] = indexes.get(i);
    }
    return ind;
  }

  @Override
  public String removePerson(long id) {
    String log = "";
    try {
      long[] indexes = getTestSessionIndexes(id);
      for (int i = 0; i < indexes.length; ++i) {
        log += removeTestSession(indexes[i]);
      }
      client.executeStatement(new SerializableStatement(
          "delete from ET66PERSON where (personid = " + id + ")"));
      // Catches sessions that the loop could not remove, or that were added after the ids were
      // read.
      client.executeStatement(new SerializableStatement(
          "delete from ET66SESSION where(personid = " + id + ")"));
      return log;
    } catch (ConnectException e) {
      log = "Der Datensatz konnte nicht gelöscht werden.\n\nFehlercode: "
          + e.getLocalizedMessage();
      connect();
      if (isConnected()) {
        log = removePerson(id);
      } else {
        askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?",
            "Verbindung abgebrochen!");
        if (isConnected()) {
          log = removePerson(id);
        }
      }
    } catch (RemoteException e) {
      log = "Der Datensatz konnte nicht gelöscht werden.\n\nFehlercode: "
          + e.getLocalizedMessage();
      connect();
      if (isConnected()) {
        log = removePerson(id);
      } else {
        askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?",
            "Verbindung abgebrochen!");
        if (isConnected()) {
          log = removePerson(id);
        }
      }
    } catch (Exception e) {
      log = "Der Datensatz konnte nicht gelöscht werden.\n\nFehlercode: "
          + e.getLocalizedMessage();

    }
    return log;

  }

  /**
   * Returns the string cut to at most length characters. For example, a 150-character name with a
   * limit of 100 keeps its first 100 characters. A null string throws NullPointerException.
   */
  private String chop(String string, int length) {
    if (string.length() > length) {
      return string.substring(0, length);
    }
    return string;
  }

  @Override
  public long insertTestSession(long personid, TestSession session) {
    long id = -1;
    try {
      insertSession.setLong(1, personid);
      insertSession.setString(2, chop(session.getAttendant(), 100));
      insertSession.setString(3, chop(session.getExaminer(), 100));
      insertSession.setString(4, chop(session.getBeginn(), 100));
      insertSession.setString(5, chop(session.getEnd(), 100));
      insertSession.setInt(6, session.getTestdate()[0]);
      insertSession.setInt(7, session.getTestdate()[1]);
      insertSession.setInt(8, session.getTestdate()[2]);
      // Booleans are stored as 1 or 0, matching the ==1 test in getTestSession.
      int ageCorr = 1;
      if (!session.isAgeCorrection()) {
        ageCorr = 0;
      }
      insertSession.setInt(9, ageCorr);
      insertSession.setInt(10, session.getTestform());
      int shortQ = 1;
      if (!session.isShortQuestionaire()) {
        shortQ = 0;
      }
      insertSession.setInt(11, shortQ);
      insertSession.setString(12, chop(session.getResearcherDataString(), 200));
      insertSession.setString(13, chop(session.getParentDataString(), 200));
      insertSession.setInt(14, session.getSubtestPainting()[0]);
      insertSession.setInt(15, session.getSubtestPainting()[1]);
      insertSession.setInt(16, session.getSubtestPainting()[2]);
      insertSession.setInt(17, session.getSubtestPainting()[3]);
      insertSession.setInt(18, session.getSubtestPainting()[4]);
      insertSession.setInt(19, session.getSubtestPainting()[5]);
      insertSession.setInt(20, session.getSubtestPainting()[6]);
      insertSession.setInt(21, session.getSubtestPainting()[7]);
      insertSession.setInt(22, session.getCommentFieldIndex()[0]);
      insertSession.setInt(23, session.getCommentFieldIndex()[1]);
      insertSession.setInt(24, session.getCommentFieldIndex()[2]);
      insertSession.setInt(25, session.getCommentFieldIndex()[3]);
      insertSession.setInt(26, session.getCommentFieldIndex()[4]);
      insertSession.setString(27, chop(session.getComments()[0], 100));
      insertSession.setString(28, chop(session.getComments()[1], 100));
      insertSession.setString(29, chop(session.getComments()[2], 100));
      insertSession.setString(30, chop(session.getComments()[3], 100));
      insertSession.setString(31, chop(session.getComments()[4], 100));
      insertSession.setString(32, chop(session.getGeneralComment(), 2000));
      insertSession.setString(33, chop(session.getParentQuestionaireAttendand(), 100));
      insertSession.setLong(34, session.getParentQuestionaireDate());
      int shortQ1 = 1;
      if (!session.isShortParentQuestionaire()) {
        shortQ1 = 0;
      }
      insertSession.setInt(35, shortQ1);
      insertSession.setInt(36, session.getParentsum());
      insertSession.setInt(37, session.getScaleSum(0));
      insertSession.setInt(38, session.getScaleSum(1));
      insertSession.setInt(39, session.getScaleSum(2));
      insertSession.setInt(40, session.getScaleSum(3));
      insertSession.setInt(41, session.getScaleSum(4));
      // Unlike insertPerson, the time stamp is taken from the session as it is, not from the
      // clock.
      insertSession.setLong(42, session.getModification());

      id = client.executeInsert(insertSession);
    } catch (ConnectException e) {
      connect();
      if (isConnected()) {
        id = insertTestSession(personid, session);
      } else {
        askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung "
            + "abgebrochen!");
        if (isConnected()) {
          id = insertTestSession(personid, session);
        }
      }
    } catch (RemoteException e) {
      connect();
      if (isConnected()) {
        id = insertTestSession(personid, session);
      } else {
        askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung "
            + "abgebrochen!");
        if (isConnected()) {
          id = insertTestSession(personid, session);
        }
      }
    } catch (Exception e) {
      if (!TestLabel.blockDialog) {
        JOptionPane.showMessageDialog(null, "Es ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"
            + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
      }
      id = -1;
    }
    return id;
  }

  @Override
  public long insertTestSession(TestSession testsession) {
    return insertTestSession(testsession.getPersonID(), testsession);
  }

  @Override
  public String updateTestSession(TestSession session) {
    String log = "";
    try {

      updateSession.setString(1, chop(session.getAttendant(), 100));
      updateSession.setString(2, chop(session.getExaminer(), 100));
      updateSession.setString(3, chop(session.getBeginn(), 100));
      updateSession.setString(4, chop(session.getEnd(), 100));
      updateSession.setInt(5, session.getTestdate()[0]);
      updateSession.setInt(6, session.getTestdate()[1]);
      updateSession.setInt(7, session.getTestdate()[2]);
      int ageCorr = 1;
      if (!session.isAgeCorrection()) {
        ageCorr = 0;
      }
      updateSession.setInt(8, ageCorr);
      updateSession.setInt(9, session.getTestform());
      int shortQ = 1;
      if (!session.isShortQuestionaire()) {
        shortQ = 0;
      }
      updateSession.setInt(10, shortQ);
      updateSession.setString(11, chop(session.getResearcherDataString(), 200));
      updateSession.setString(12, chop(session.getParentDataString(), 200));
      updateSession.setInt(13, session.getSubtestPainting()[0]);
      updateSession.setInt(14, session.getSubtestPainting()[1]);
      updateSession.setInt(15, session.getSubtestPainting()[2]);
      updateSession.setInt(16, session.getSubtestPainting()[3]);
      updateSession.setInt(17, session.getSubtestPainting()[4]);
      updateSession.setInt(18, session.getSubtestPainting()[5]);
      updateSession.setInt(19, session.getSubtestPainting()[6]);
      updateSession.setInt(20, session.getSubtestPainting()[7]);
      updateSession.setInt(21, session.getCommentFieldIndex()[0]);
      updateSession.setInt(22, session.getCommentFieldIndex()[1]);
      updateSession.setInt(23, session.getCommentFieldIndex()[2]);
      updateSession.setInt(24, session.getCommentFieldIndex()[3]);
      updateSession.setInt(25, session.getCommentFieldIndex()[4]);
      updateSession.setString(26, chop(session.getComments()[0], 100));
      updateSession.setString(27, chop(session.getComments()[1], 100));
      updateSession.setString(28, chop(session.getComments()[2], 100));
      updateSession.setString(29, chop(session.getComments()[3], 100));
      updateSession.setString(30, chop(session.getComments()[4], 100));
      updateSession.setString(31, chop(session.getGeneralComment(), 2000));
      updateSession.setString(32, chop(session.getParentQuestionaireAttendand(), 100));
      updateSession.setLong(33, session.getParentQuestionaireDate());
      int shortQ1 = 1;
      if (!session.isShortParentQuestionaire()) {
        shortQ1 = 0;
      }
      updateSession.setInt(34, shortQ1);
      updateSession.setInt(35, session.getParentsum());
      updateSession.setInt(36, session.getScaleSum(0));
      updateSession.setInt(37, session.getScaleSum(1));
      updateSession.setInt(38, session.getScaleSum(2));
      updateSession.setInt(39, session.getScaleSum(3));
      updateSession.setInt(40, session.getScaleSum(4));
      // MODIFICATION is copied from the session, so the caller decides the stored time stamp.
      updateSession.setLong(41, session.getModification());
      updateSession.setLong(42, session.getTestSessionID());
      client.executeStatement(updateSession);
    } catch (ConnectException e) {
      log = "Die Daten konnten nicht übernommen werden.\n\nFehlercode: "
          + e.getLocalizedMessage();
      connect();
      if (isConnected()) {
        log = updateTestSession(session);
      } else {
        askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung "
            + "abgebrochen!");
        if (isConnected()) {
          log = updateTestSession(session);
        }
      }
    } catch (RemoteException e) {
      log = "Die Daten konnten nicht übernommen werden.\n\nFehlercode: "
          + e.getLocalizedMessage();
      connect();
      if (isConnected()) {
        log = updateTestSession(session);
      } else {
        askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung "
            + "abgebrochen!");
        if (isConnected()) {
          log = updateTestSession(session);
        }
      }
    } catch (Exception e) {
      log = "Die Daten konnten nicht übernommen werden.\n\nFehlercode: "
          + e.getLocalizedMessage();

    }
    return log;
  }

  @Override
  public String removeTestSession(long sessionid) {
    String log = "";
    try {
      removeSession.setLong(1, sessionid);
      client.executeStatement(removeSession);
    } catch (ConnectException e) {
      log = "Der Datensatz konnte nicht gelöscht werden.\n\nFehlercode: "
          + e.getLocalizedMessage();

      connect();

      if (isConnected()) {
        log = removeTestSession(sessionid);
      } else {
        askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung "
            + "abgebrochen!");
        if (isConnected()) {
          log = removeTestSession(sessionid);
        }
      }
    } catch (RemoteException e) {
      log = "Der Datensatz konnte nicht gelöscht werden.\n\nFehlercode: "
          + e.getLocalizedMessage();
      connect();
      if (isConnected()) {
        log = removeTestSession(sessionid);
      } else {
        askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung "
            + "abgebrochen!");
        if (isConnected()) {
          log = removeTestSession(sessionid);
        }
      }
    } catch (Exception e) {
      log = "Der Datensatz konnte nicht gelöscht werden.\n\nFehlercode: "
          + e.getLocalizedMessage();

    }
    return log;
  }

  @Override
  public void disconnect() {
    try {
      client.disconnect();
      client = null;
    } catch (Exception e) {
    }
  }

  @Override
  public boolean isConnected() {
    try {
      if (client.isConnected()) {
        cause = "";
      }
      return client.isConnected();
    } catch (Exception e) {
    }
    return false;
  }

  /**
   * "" means no connection problem has been recorded since the last live connection was seen.
   */
  public String getCause() {
    return cause;
  }
}

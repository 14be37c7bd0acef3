/*
 * Stores and loads persons and their test sessions in an encrypted embedded H2 database in the
 * user directory, through the DataStore interface. The constructor opens the connection, creates
 * the two tables if needed and prepares the reusable statements; every later method depends on
 * that order having completed. Person and session objects are copied field by field into numbered
 * statement parameters and read back by column position. Result columns are therefore shifted by
 * one against insert parameters, because each table's generated ID is column 1. Write methods
 * report failure as a -1 ID or as a non-empty message string rather than by throwing.
 */
package de.valmevel.et66.computation;

import de.valmevel.et66.data.Person;
import de.valmevel.et66.data.PersonLabel;
import de.valmevel.et66.data.SessionLabel;
import de.valmevel.et66.data.TestLabel;
import de.valmevel.et66.data.TestSession;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.h2.jdbc.JdbcSQLException;
import org.h2.tools.DeleteDbFiles;

/**
 * DataStore backed by one H2 connection and a fixed set of prepared statements, all created once
 * in the constructor and reused by every call.
 */
public class LocalStore implements DataStore
{
    /**
     * The single connection shared by all statements; it is closed only by disconnect.
     */
    private Connection con;

    /**
     * Prepared person statements. Each write method sets every parameter, executes and then
     * clears, so one call must finish before the next reuses the same statement.
     */
    private PreparedStatement insertPerson;
    private PreparedStatement updatePerson;
    private PreparedStatement loadPerson;

    /**
     * Lookups of a single session by its ID and of all sessions belonging to one person ID.
     */
    private PreparedStatement loadSession;
    private PreparedStatement loadSessionsOfPerson;

    /**
     * Session writes; insertSession and updateSession bind the same fields but at different
     * parameter positions.
     */
    private PreparedStatement insertSession;
    private PreparedStatement updateSession;
    private PreparedStatement removeSession;

    /**
     * Opens or creates the database and prepares the statements. Every failure either ends with a
     * usable store or ends the process through System.exit after showing a dialog.
     */
    public LocalStore()
    {
        // The file name et66_database must match the name passed to DeleteDbFiles below, or the
        // delete-and-recreate path would leave the old file in place.
        String url = "jdbc:h2:" + TestLabel.getUserDir() + File.separator +  "et66_database;CIPHER=AES";

        try
        {
            // Loading the driver class makes it register itself with DriverManager, so
            // getConnection can resolve the jdbc:h2 URL.
            Class.forName("org.h2.Driver").newInstance();

            // With CIPHER set in the URL, H2 expects the password argument to hold the file
            // password and the user password separated by a space.
            con = DriverManager.getConnection(url, "default_user", "file_password default_password");

            // Tables must exist before createStatements runs, because H2 checks table and column
            // names when it prepares a statement.
            createDatabase();
            createStatements();
        }
        catch (JdbcSQLException e)
        {
            // This catch must stay ahead of the SQLException catch, because JdbcSQLException is a
            // subclass and a later position would not compile.
            e.printStackTrace();

            // 90020: database file is already in use
            if (e.getErrorCode() == 90020)
            {
                JOptionPane.showMessageDialog(null, "Beim Zugriff auf die Datenbank ist ein Fehler aufgetreten.\n" + "Die Datenbank wird bereits verwendet.\n" + "Vermutlich läuft bereits eine Instanz des Programms.\n\n" + "Das Programm wird beendet.", "Fehler beim Datenbankzugriff", JOptionPane.ERROR_MESSAGE);
                System.exit(1);
            }
            else
            {
                // The user can answer yes, no or cancel; only yes leads to recovery, and both
                // other answers fall through to the exit branch.
                int r = JOptionPane.showConfirmDialog(null, "Beim Öffnen der Datenbank ist ein Fehler aufgetreten. Die Datenbank ist möglicherweise beschädigt.\n" + "Soll die Datenbank-Datei gelöscht werden?", "Datenbank beschädigt", JOptionPane.YES_NO_CANCEL_OPTION);
                if (r == JOptionPane.YES_OPTION)
                {
                    // The final argument silences H2's messages while it removes the database
                    // files for this name in the user directory.
                    DeleteDbFiles.execute(TestLabel.getUserDir(), "et66_database", true);
                    try
                    {
                        // Reconnecting after the delete opens a new empty database file with the
                        // same URL and credentials.
                        con = DriverManager.getConnection(url, "default_user", "file_password default_password");
                    }
                    catch (SQLException e1)
                    {
                        e1.printStackTrace();

                        JOptionPane.showMessageDialog(null, e1.getLocalizedMessage() + "\nDas Programm wird beendet.", "Fehler beim Datenbankzugriff", JOptionPane.ERROR_MESSAGE);

                        System.exit(0);
                    }
                    // Called before createDatabase so no old table can survive. On a freshly
                    // created file both drops find no table; dropDatabase catches and prints those
                    // errors itself, so recovery continues.
                    dropDatabase();

                    createDatabase();
                    // Statements are prepared only after the new tables exist, for the same reason
                    // as in the normal path.
                    createStatements();
                }
                else
                {
                    JOptionPane.showMessageDialog(null, "Ohne Datenbank kann das Programm nicht arbeiten.\nDas Programm wird beendet.", "Fehler beim Datenbankzugriff", JOptionPane.ERROR_MESSAGE);

                    System.exit(0);
                }
            }
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();

            JOptionPane.showMessageDialog(null, e.getLocalizedMessage() + "\nDas Programm wird beendet.", "Fehler beim Datenbankzugriff", JOptionPane.ERROR_MESSAGE);

            System.exit(0);
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();

            JOptionPane.showMessageDialog(null, e.getLocalizedMessage() + "\nDas Programm wird beendet.", "Fehler beim Datenbankzugriff", JOptionPane.ERROR_MESSAGE);

            System.exit(0);
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();

            JOptionPane.showMessageDialog(null, e.getLocalizedMessage() + "\nDas Programm wird beendet.", "Fehler beim Datenbankzugriff", JOptionPane.ERROR_MESSAGE);

            System.exit(0);
        }
        catch (SQLException e)
        {
            e.printStackTrace();

            JOptionPane.showMessageDialog(null, e.getLocalizedMessage() + "\nDas Programm wird beendet.", "Fehler beim Datenbankzugriff", JOptionPane.ERROR_MESSAGE);

            System.exit(0);
        }
    }

    /**
     * Creates both tables; IF NOT EXISTS keeps existing rows when the program starts again. Errors
     * are printed only, and the constructor proceeds to prepare statements.
     */
    private void createDatabase()
    {
        try
        {
            // Column order matters: getPerson and getPersonLabels read by position, matching the
            // index notes below.
            Statement personTable = con.createStatement();
            personTable.execute("CREATE TABLE IF NOT EXISTS ET66PERSON(" +
                    "PERSONID IDENTITY PRIMARY KEY," + // Index 1
                    "FIRSTNAME VARCHAR(100) NOT NULL," + // Index 2
                    "LASTNAME VARCHAR(100) NOT NULL," + // Index 3
                    "BIRTHYEAR SMALLINT NOT NULL," + // Index 4
                    "BIRTHMONTH SMALLINT NOT NULL," + // Index 5
                    "BIRTHDAY SMALLINT NOT NULL," + // Index 6
                    "SSW SMALLINT NOT NULL," + // Index 7
                    "SEX SMALLINT NOT NULL, " + // Index 8
                    "MIGRATION SMALLINT NOT NULL, " + // Index 9
                    "DIAGNOSIS1 SMALLINT NOT NULL, " + // Index 10
                    "DIAGNOSISCOMMENTS1 VARCHAR(2000)," + // Index 11
                    "DIAGNOSIS2 SMALLINT NOT NULL, " + // Index 12
                    "DIAGNOSISCOMMENTS2 VARCHAR(2000)," + // Index 13
                    "COMMENTS VARCHAR(2000)," + // Index 14
                    "MODIFICATION BIGINT NOT NULL" + // Index 15
                    ")");
            personTable.close();

            // ET66SESSION is laid out in the same field order as the insert and update statements,
            // so getTestSession can read columns 1 to 43 by position.
            Statement sessionTable = con.createStatement();
            sessionTable.execute("CREATE TABLE IF NOT EXISTS ET66SESSION (" +
                    "SESSIONID IDENTITY PRIMARY KEY," +
                    "PERSONID BIGINT NOT NULL," +
                    "ATTENDANT VARCHAR(100) NOT NULL," +
                    "EXAMINER VARCHAR(100) NOT NULL," +
                    "BEGIN VARCHAR(100) NOT NULL," +
                    "END VARCHAR(100) NOT NULL," +
                    "TESTYEAR SMALLINT NOT NULL," +
                    "TESTMONTH SMALLINT NOT NULL," +
                    "TESTDAY SMALLINT NOT NULL," +
                    "AGECORRECTION SMALLINT NOT NULL," +
                    "TESTFORM SMALLINT NOT NULL," +
                    "SHORTQUESTIONAIRE SMALLINT NOT NULL," +
                    "RESEARCHERDATA VARCHAR(200) NOT NULL," +
                    "PARENTDATA VARCHAR(200) NOT NULL," +
                    "PAINTING1 SMALLINT NOT NULL,"  +
                    "PAINTING2 SMALLINT NOT NULL," +
                    "PAINTING3 SMALLINT NOT NULL," +
                    "PAINTING4 SMALLINT NOT NULL," +
                    "PAINTING5 SMALLINT NOT NULL," +
                    "PAINTING6 SMALLINT NOT NULL," +
                    "PAINTING7 SMALLINT NOT NULL," +
                    "PAINTING8 SMALLINT NOT NULL," +
                    "COMMENTINDEX1 SMALLINT NOT NULL," +
                    "COMMENTINDEX2 SMALLINT NOT NULL," +
                    "COMMENTINDEX3 SMALLINT NOT NULL," +
                    "COMMENTINDEX4 SMALLINT NOT NULL," +
                    "COMMENTINDEX5 SMALLINT NOT NULL," +
                    "COMMENTS1 VARCHAR(100) NOT NULL," +
                    "COMMENTS2 VARCHAR(100) NOT NULL," +
                    "COMMENTS3 VARCHAR(100) NOT NULL," +
                    "COMMENTS4 VARCHAR(100) NOT NULL," +
                    "COMMENTS5 VARCHAR(100) NOT NULL," +
                    "GENERALCOMMENTS VARCHAR(2000) NOT NULL," +
                    "PARENTQUESTIONAIREATTENDAND VARCHAR(100) NOT NULL," +
                    "PARENTQUESTIONAIEREDATE BIGINT NOT NULL," +
                    "SHORTPARENTQUESTIONAIRE SMALLINT NOT NULL," +
                    "PARENTSUM SMALLINT NOT NULL," +
                    "SCALESUM1 SMALLINT NOT NULL," +
                    "SCALESUM2 SMALLINT NOT NULL," +
                    "SCALESUM3 SMALLINT NOT NULL," +
                    "SCALESUM4 SMALLINT NOT NULL," +
                    "SCALESUM5 SMALLINT NOT NULL," +
                    "MODIFICATION BIGINT NOT NULL" +
                    ")");

            sessionTable.close();

        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Prepares every reusable statement except removeSession's callers' bulk deletes, which build
     * their SQL at call time. A SQLException here is printed and leaves the remaining fields
     * unset.
     */
    private void createStatements()
    {
        try
        {
            // RETURN_GENERATED_KEYS lets insertPerson read the IDENTITY value H2 assigns to
            // PERSONID; the 14 placeholders map to FIRSTNAME through MODIFICATION.
            insertPerson = con.prepareStatement("INSERT INTO ET66PERSON (" + "FIRSTNAME, " + "LASTNAME, " + "BIRTHYEAR, " + "BIRTHMONTH, " + "BIRTHDAY, " + "SSW, " + "SEX, " + "MIGRATION, " + "DIAGNOSIS1, " + "DIAGNOSISCOMMENTS1, " + "DIAGNOSIS2, " + "DIAGNOSISCOMMENTS2, " + "COMMENTS, " + "MODIFICATION" + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
            // Parameters 1 to 14 match the insert order, and parameter 15 selects the row by
            // PERSONID.
            updatePerson = con.prepareStatement("UPDATE ET66PERSON SET " + "FIRSTNAME=?, " + "LASTNAME=?, " + "BIRTHYEAR=?, " + "BIRTHMONTH=?, " + "BIRTHDAY=?, " + "SSW=?, " + "SEX=?, " + "MIGRATION=?, " + "DIAGNOSIS1=?, " + "DIAGNOSISCOMMENTS1=?, " + "DIAGNOSIS2=?, " + "DIAGNOSISCOMMENTS2=?, " + "COMMENTS=?, " + "MODIFICATION=? WHERE PERSONID = ?");

            loadPerson = con.prepareStatement("SELECT * FROM ET66PERSON WHERE PERSONID = ?");
            loadSession = con.prepareStatement("SELECT * FROM ET66SESSION WHERE SESSIONID = ?");

            loadSessionsOfPerson = con.prepareStatement("SELECT * FROM ET66SESSION WHERE PERSONID = ?");

            // PERSONID is parameter 1 here, so every session field sits one position later than in
            // updateSession, where PERSONID is not set.
            insertSession = con.prepareStatement("INSERT INTO ET66SESSION(" +
                    "PERSONID, " +//1
                    "ATTENDANT, " +//2
                    "EXAMINER, " +//3
                    "BEGIN, " +//4
                    "END, " +//5
                    "TESTYEAR, " +//6
                    "TESTMONTH, " +//7
                    "TESTDAY, " +//8
                    "AGECORRECTION, " +//9
                    "TESTFORM, " +//10
                    "SHORTQUESTIONAIRE, " + //11
                    "RESEARCHERDATA, " +//12
                    "PARENTDATA, " + //13
                    "PAINTING1, " + //14
                    "PAINTING2, " + //15
                    "PAINTING3, " + //16
                    "PAINTING4, " + //17
                    "PAINTING5, " + //18
                    "PAINTING6, " + //19
                    "PAINTING7, " + //20
                    "PAINTING8, " +//21
                    "COMMENTINDEX1, " +//22
                    "COMMENTINDEX2, " +//23
                    "COMMENTINDEX3, " +//24
                    "COMMENTINDEX4, " +//25
                    "COMMENTINDEX5, " +//26
                    "COMMENTS1, " +//27
                    "COMMENTS2, " +//28
                    "COMMENTS3, " +//29
                    "COMMENTS4, " +//30
                    "COMMENTS5, " +//31
                    "GENERALCOMMENTS, " + //32
                    "PARENTQUESTIONAIREATTENDAND, " + //33
                    "PARENTQUESTIONAIEREDATE, " + //34
                    "SHORTPARENTQUESTIONAIRE, " + //35
                    "PARENTSUM, " + //36
                    "SCALESUM1, " + //37
                    "SCALESUM2, " + //38
                    "SCALESUM3, " + //39
                    "SCALESUM4, " + //40
                    "SCALESUM5, " + //41
                    "MODIFICATION" + ") " + //42
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);

            // PERSONID is absent, so an update can never move a session to another person;
            // SESSIONID is the 42nd parameter.
            updateSession = con.prepareStatement("UPDATE ET66SESSION SET " + "ATTENDANT=?, " + "EXAMINER=?, "+ "BEGIN=?, " + "END=?, " + "TESTYEAR=?, " + "TESTMONTH=?, " + "TESTDAY=?, " + "AGECORRECTION=?, " + "TESTFORM=?, " + "SHORTQUESTIONAIRE=?, " + "RESEARCHERDATA=?, " +  "PARENTDATA=?, " + "PAINTING1=?, " + "PAINTING2=?, " + "PAINTING3=?, " + "PAINTING4=?, " + "PAINTING5=?, " + "PAINTING6=?, " + "PAINTING7=?, " + "PAINTING8=?, " + "COMMENTINDEX1=?, " + "COMMENTINDEX2=?, " + "COMMENTINDEX3=?, " + "COMMENTINDEX4=?, " + "COMMENTINDEX5=?, " + "COMMENTS1=?, " + "COMMENTS2=?, " + "COMMENTS3=?, " + "COMMENTS4=?, " + "COMMENTS5=?, " + "GENERALCOMMENTS=?, "  + "PARENTQUESTIONAIREATTENDAND=?, " + "PARENTQUESTIONAIEREDATE=?, " + "SHORTPARENTQUESTIONAIRE=?, " + "PARENTSUM=?, " + "SCALESUM1=?, " + "SCALESUM2=?, " + "SCALESUM3=?, " + "SCALESUM4=?, " + "SCALESUM5=?, " + "MODIFICATION=? " + " WHERE SESSIONID = ?");

            removeSession = con.prepareStatement("DELETE FROM ET66SESSION WHERE (SESSIONID = ?)");

        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the new PERSONID, or -1 if any SQL step throws.
     */
    @Override
    public long insertPerson(Person person)
    {
        long id = -1;

        try
        {
            // chop trims text to the VARCHAR width of the column, so oversized input is cut rather
            // than rejected by the database.
            insertPerson.setString(1, chop(person.getFirstName(), 100));
            insertPerson.setString(2, chop(person.getLastName(), 100));

            // Index 0 of the birth date goes to BIRTHYEAR, 1 to BIRTHMONTH and 2 to BIRTHDAY;
            // getPerson rebuilds the array in the same order.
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
            // The stored modification time is the moment of insertion, not a value taken from the
            // person object.
            insertPerson.setLong(14, System.currentTimeMillis());

            insertPerson.execute();

            // The generated-keys result has one row holding the new IDENTITY value, read here as
            // the returned ID.
            ResultSet set = insertPerson.getGeneratedKeys();

            set.next();

            id = set.getLong(1);

            // Clearing avoids stale values staying bound on this shared statement.
            insertPerson.clearParameters();
        }
        catch (SQLException e)
        {
            e.printStackTrace();

            return -1;
        }

        return id;
    }

    /**
     * Writes every person field over the row with the person's ID. Returns an empty string on
     * success or a German error message naming the person when a SQLException occurs.
     */
    @Override
    public String updatePerson(Person person)
    {
        String log = "";

        try
        {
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
            // Like insertPerson, the modification time is set to now, ignoring any value held by
            // the person object.
            updatePerson.setLong(14, System.currentTimeMillis());

            // If no row has this ID the update changes nothing and no error is raised, so the
            // returned message stays empty.
            updatePerson.setLong(15, person.getId());

            updatePerson.execute();
            updatePerson.clearParameters();
        }
        catch (SQLException e)
        {
            log = "Die Daten der Person " + person.getName() + " konnten nicht übernommen werden.\n\nFehlercode: " + e.getLocalizedMessage();
            e.printStackTrace();
        }

        return log;
    }

    /**
     * Lists every stored person as a label, in the order the query returns the rows. On a
     * SQLException the rows collected so far are returned.
     */
    @Override
    public ArrayList<PersonLabel> getPersonLabels()
    {
        ArrayList<PersonLabel> personList = new ArrayList<PersonLabel>();

        try
        {
            Statement getPersons = con.createStatement();
            ResultSet rs = getPersons.executeQuery("select * from ET66PERSON");

            while (rs.next())
            {
                // The display date is built from BIRTHDAY, BIRTHMONTH and BIRTHYEAR as
                // day.month.year; for example year 2010, month 3 and day 7 give "7.3.2010".
                PersonLabel pl = new PersonLabel(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(6) + "." + rs.getString(5) + "." + rs.getString(4));

                personList.add(pl);
            }

            getPersons.close();
            return personList;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        return personList;
    }

    /**
     * Builds one label per session row of the given person; returns an empty list when there are
     * none or when the query throws.
     */
    @Override
    public ArrayList<SessionLabel> getTestSessionLabels(long personid)
    {
        ArrayList<SessionLabel> sessionList = new ArrayList<SessionLabel>();

        try
        {
            Statement getSessions = con.createStatement();
            ResultSet rs = getSessions.executeQuery("select * from ET66SESSION where personid = " + personid);

            while (rs.next())
            {
                // Arguments are SESSIONID, PERSONID and the test year, month and day from columns
                // 7, 8 and 9.
                SessionLabel sl = new SessionLabel(rs.getLong(1), rs.getLong(2), rs.getInt(7), rs.getInt(8), rs.getInt(9));

                sessionList.add(sl);
            }

            return sessionList;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        return sessionList;
    }

    /**
     * Loads one person by ID, or returns null if any SQLException occurs while querying or reading
     * the row.
     */
    @Override
    public Person getPerson(long id)
    {
        Person person = new Person();

        try
        {
            loadPerson.setLong(1, id);

            ResultSet rs = loadPerson.executeQuery();

            // Only the first row is read; PERSONID is the primary key, so at most one row can
            // match.
            rs.next();

            person.setId(rs.getLong(1));
            person.setFirstName(rs.getString(2));
            person.setLastName(rs.getString(3));

            // The birth date array follows the same year, month, day order that insertPerson
            // wrote.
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

            person.setModification(rs.getLong(15));

            return person;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads one session by ID and rebuilds the object by column position, or returns null on any
     * SQLException.
     */
    @Override
    public TestSession getTestSession(long sessionid)
    {
        TestSession session = new TestSession();

        try
        {
            loadSession.setLong(1, sessionid);

            ResultSet rs = loadSession.executeQuery();

            rs.next();

            // 1
            session.setTestSessionID(rs.getLong(1));

            session.setPersonID(rs.getLong(2));

            session.setAttendant(rs.getString(3));

            session.setExaminer(rs.getString(4));

            session.setBeginn(rs.getString(5));

            session.setEnd(rs.getString(6));

            // Test date array order is year, month, day, matching positions 6 to 8 of the insert.
            int[] testdate = {rs.getInt(7), rs.getInt(8), rs.getInt(9)};

            session.setTestdate(testdate);

            // Booleans are stored as SMALLINT 1 or 0; only 1 reads back as true, so a stored 0
            // gives false.
            session.setAgeCorrection(rs.getInt(10) == 1);

            session.setTestform(rs.getInt(11));

            session.setShortQuestionaire(rs.getInt(12) == 1);

            session.setResearcherData(rs.getString(13));
            session.setParentData(rs.getString(14));



            // Result columns run one ahead of insert parameters: PAINTING1 is insert parameter 14
            // but result column 15, because SESSIONID occupies column 1.
            int[] painting = {
                    rs.getInt(15),
                    rs.getInt(16),
                    rs.getInt(17),
                    rs.getInt(18),
                    rs.getInt(19),
                    rs.getInt(20),
                    rs.getInt(21),
                    rs.getInt(22)
            };

            session.setSubtestPainting(painting);

            int[] commentField = {
                    rs.getInt(23),
                    rs.getInt(24),
                    rs.getInt(25),
                    rs.getInt(26),
                    rs.getInt(27)
            };

            session.setCommentFieldIndex(commentField);

            String[] commentFieldString = {
                    rs.getString(28),
                    rs.getString(29),
                    rs.getString(30),
                    rs.getString(31),
                    rs.getString(32)
            };

            session.setComments(commentFieldString);

            session.setGeneralComment(rs.getString(33));

            session.setParentQuestionaireAttendand(rs.getString(34));
            session.setParentQuestionaireDate(rs.getLong(35));

            session.setShortParentQuestionaire(rs.getInt(36) == 1);

            session.setParentsum(rs.getInt(37));

            // setScaleSum takes the value first and the index second, the reverse of getScaleSum's
            // single index argument used when writing.
            session.setScaleSum(rs.getInt(38),0);
            session.setScaleSum(rs.getInt(39),1);
            session.setScaleSum(rs.getInt(40),2);
            session.setScaleSum(rs.getInt(41),3);
            session.setScaleSum(rs.getInt(42),4);

            // Column 43 is MODIFICATION, the last column of ET66SESSION.
            session.setModification(rs.getLong(43));

            return session;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fetches the labels, then loads each full session separately, so n sessions cost n + 1
     * queries; an entry is null if its load failed.
     */
    @Override
    public TestSession[] getTestSessions(long personid)
    {

        ArrayList<SessionLabel> labels = this.getTestSessionLabels(personid);

        TestSession[] sessions = new TestSession[labels.size()];

        for(int i = 0; i < sessions.length; i++)
        {
            sessions[i] = this.getTestSession(labels.get(i).getSessionID());
        }

        return sessions;
    }

    /**
     * Returns the SESSIONIDs of one person in result order; any exception stops collection and
     * returns the IDs gathered so far.
     */
    @Override
    public long[] getTestSessionIndexes(long personid)
    {
        ArrayList<Long> indexes = new ArrayList<Long>();

        try
        {
            loadSessionsOfPerson.setLong(1, personid);

            ResultSet rs = loadSessionsOfPerson.executeQuery();

            while (rs.next())
            {
                indexes.add(rs.getLong(1));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The boxed list is copied into a primitive array, since the interface returns long[].
        long[] ind = new long[indexes.size()];

        for(int i = 0; i < ind.length; i++)
            ind[i] = indexes.get(i);

        return ind;
    }

    /**
     * Same as the per-person variant but over every session row in the table.
     */
    @Override
    public long[] getTestSessionIndexes()
    {
        ArrayList<Long> indexes = new ArrayList<Long>();

        try
        {
            Statement statement = con.createStatement();

            ResultSet rs = statement.executeQuery("SELECT * FROM ET66SESSION");

            while (rs.next())
            {
                indexes.add(rs.getLong(1));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        long[] ind = new long[indexes.size()];

        for(int i = 0; i < ind.length; i++)
            ind[i] = indexes.get(i);

        return ind;
    }

    /**
     * Deletes a person together with that person's sessions and returns the concatenated error
     * messages, empty when everything succeeded.
     */
    @Override
    public String removePerson(long id)
    {
        String log = "";

        try
        {
            long[] indexes = getTestSessionIndexes(id);

            // Each session removal reports its own message; a failure there is appended to the log
            // and does not stop the loop.
            for(int i = 0; i < indexes.length; i++)
            {
                log+=removeTestSession(indexes[i]);
            }

            Statement deletePerson = con.createStatement();
            // A SQLException from either delete replaces the collected log with a single message.
            deletePerson.execute("delete from ET66PERSON where (personid = " + id + ")");
            // Removes any session rows of this person still present after the loop above.
            deletePerson.execute("delete from ET66SESSION where(personid = " + id + ")");

            deletePerson.close();

            return log;
        }
        catch (SQLException e)
        {
            log = "Der Datensatz konnte nicht gelöscht werden.\n\nFehlercode: " + e.getLocalizedMessage();
            e.printStackTrace();
        }

        return log;
    }

    /**
     * Inserts a session under the given person ID, which is used instead of the session's own
     * person ID, and returns the generated SESSIONID or -1 on error.
     */
    @Override
    public long insertTestSession(long personid,TestSession session)
    {
        long id = -1;

        try
        {
            insertSession.setLong(1, personid);
            insertSession.setString(2, chop(session.getAttendant(), 100));
            insertSession.setString(3, chop(session.getExaminer(), 100));
            insertSession.setString(4, chop(session.getBeginn(), 100));
            insertSession.setString(5, chop(session.getEnd(), 100));
            insertSession.setInt(6, session.getTestdate()[0]);
            insertSession.setInt(7, session.getTestdate()[1]);
            insertSession.setInt(8, session.getTestdate()[2]);
            // Booleans become 1 or 0, the encoding getTestSession decodes with == 1.
            int ageCorr = 1;
            if (session.isAgeCorrection() == false) ageCorr = 0;
            insertSession.setInt(9, ageCorr);
            insertSession.setInt(10, session.getTestform());
            int shortQ = 1;
            if (session.isShortQuestionaire() == false) shortQ = 0;
            insertSession.setInt(11, shortQ);
            insertSession.setString(12, chop(session.getResearcherDataString(), 200));
            insertSession.setString(13, chop(session.getParentDataString(), 200));
            // The session must supply at least eight painting values, five comment indexes and
            // five comments, or an ArrayIndexOutOfBoundsException escapes, since only SQLException
            // is caught.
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
            insertSession.setString(33,chop(session.getParentQuestionaireAttendand(),100));
            insertSession.setLong(34,session.getParentQuestionaireDate());
            int shortQ1 = 1;
            if (session.isShortParentQuestionaire() == false) shortQ1 = 0;
            insertSession.setInt(35, shortQ1);
            insertSession.setInt(36,session.getParentsum());
            insertSession.setInt(37,session.getScaleSum(0));
            insertSession.setInt(38,session.getScaleSum(1));
            insertSession.setInt(39,session.getScaleSum(2));
            insertSession.setInt(40,session.getScaleSum(3));
            insertSession.setInt(41,session.getScaleSum(4));
            // Unlike insertPerson, the modification time is taken from the session object.
            insertSession.setLong(42, session.getModification());

            insertSession.execute();

            ResultSet set = insertSession.getGeneratedKeys();

            set.next();

            id = set.getLong(1);

            insertSession.clearParameters();
        }
        catch (SQLException e)
        {
            id = -1;
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Convenience form that files the session under the person ID it already carries.
     */
    @Override
    public long insertTestSession(TestSession testsession)
    {
        return insertTestSession(testsession.getPersonID(),testsession);
    }

    /**
     * Overwrites every session field except its person ID for the row matching getTestSessionID;
     * returns an empty string or a German error message.
     */
    @Override
    public String updateTestSession(TestSession session)
    {
        String log = "";

        try
        {

            // Each parameter here is one lower than in insertTestSession because PERSONID is not
            // part of the update.
            updateSession.setString(1, chop(session.getAttendant(), 100));
            updateSession.setString(2, chop(session.getExaminer(), 100));
            updateSession.setString(3, chop(session.getBeginn(), 100));
            updateSession.setString(4, chop(session.getEnd(), 100));
            updateSession.setInt(5, session.getTestdate()[0]);
            updateSession.setInt(6, session.getTestdate()[1]);
            updateSession.setInt(7, session.getTestdate()[2]);
            int ageCorr = 1;
            if (session.isAgeCorrection() == false) ageCorr = 0;
            updateSession.setInt(8, ageCorr);
            updateSession.setInt(9, session.getTestform());
            int shortQ = 1;
            if (session.isShortQuestionaire() == false) shortQ = 0;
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
            updateSession.setString(32,chop(session.getParentQuestionaireAttendand(),100));
            updateSession.setLong(33,session.getParentQuestionaireDate());

            int shortQ1 = 1;
            if (session.isShortParentQuestionaire() == false) shortQ1 = 0;
            updateSession.setInt(34, shortQ1);
            updateSession.setInt(35,session.getParentsum());
            updateSession.setInt(36,session.getScaleSum(0));
            updateSession.setInt(37,session.getScaleSum(1));
            updateSession.setInt(38,session.getScaleSum(2));
            updateSession.setInt(39,session.getScaleSum(3));
            updateSession.setInt(40,session.getScaleSum(4));
            updateSession.setLong(41, session.getModification());

            // The last parameter, 42, selects the row; a missing ID updates nothing and reports no
            // error.
            updateSession.setLong(42,session.getTestSessionID());

            updateSession.executeUpdate();
            updateSession.clearParameters();
        }
        catch (SQLException e)
        {
            log = "Die Daten konnten nicht übernommen werden.\n\nFehlercode: " + e.getLocalizedMessage();
            e.printStackTrace();
        }

        return log;
    }

    /**
     * Deletes one session row by ID; returns an empty string on success, and deleting a missing ID
     * is not an error.
     */
    @Override
    public String removeTestSession(long sessionid)
    {
        String log = "";

        try
        {
            removeSession.setLong(1, sessionid);

            removeSession.execute();
            removeSession.clearParameters();

        }
        catch (SQLException e)
        {
            log = "Der Datensatz konnte nicht gelöscht werden.\n\nFehlercode: " + e.getLocalizedMessage();
            e.printStackTrace();
        }

        return log;
    }

    /**
     * Drops both tables, sessions first. Each drop has its own try so a failure in one still
     * attempts the other, and both messages can be concatenated into the result.
     */
    public String dropDatabase()
    {
        String message = "";

        try
        {
            PreparedStatement dropTable = con.prepareStatement("drop table ET66SESSION");
            dropTable.execute();
        }
        catch (SQLException e)
        {
            message = "Datenbank (Testergebnisse) konnte nicht gelöscht werden.";
            e.printStackTrace();
        }

        try
        {
            PreparedStatement dropTable = con.prepareStatement("drop table ET66PERSON");
            dropTable.execute();
        }
        catch (SQLException e)
        {
            message += "Datenbank (Personen) konnte nicht gelöscht werden.";
            e.printStackTrace();
        }

        // The message is printed even when empty, that is when both drops succeeded.
        System.err.println(message);

        return message;
    }

    /**
     * Closes the prepared statements and then the connection; after this, every data method fails
     * on closed resources.
     */
    @Override
    public void disconnect()
    {
        try
        {
            insertPerson.close();
            updatePerson.close();
            loadPerson.close();
            loadSession.close();
            loadSessionsOfPerson.close();
            insertSession.close();
            updateSession.close();

            con.close();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reports false both when the connection is closed and when checking it throws.
     */
    @Override
    public boolean isConnected()
    {
        try
        {
            return !con.isClosed();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the string unchanged if it fits, otherwise its first length characters; for example
     * a 150-character name with length 100 keeps characters 0 to 99. The string must not be null,
     * as length() is called on it.
     */
    private String chop(String string,int length)
    {
        if(string.length() > length)
            return string.substring(0, length);
        else
            return string;
    }

    /**
     * Constructing the store opens the database and creates the tables, so running this alone
     * prepares the database file.
     */
    public static void main(String[] args)
    {
        new LocalStore();
    }
}

package de.valmevel.et66.computation;

import de.valmevel.et66.data.Person;
import de.valmevel.et66.data.PersonLabel;
import de.valmevel.et66.data.SessionLabel;
import de.valmevel.et66.data.TestSession;

import java.util.ArrayList;

/**
 * Storage backend for persons and test sessions. DatabaseConnector.getInstance() returns the
 * implementation for the current location.
 */
public interface DataStore {

    boolean isConnected();

    void disconnect();

    String removeTestSession(long sessionindex);

    String updateTestSession(TestSession session);

    long insertTestSession(TestSession session);

    public long insertTestSession(long personIndex, TestSession session);

    /**
     * Löscht eine Person aus der Datenbank.
     * @param personIndex der Index in der Personentabelle
     */
    String removePerson(long personIndex);

    /**
     * Gibt alle vorhandenen Indexnummern der Testsessions in der Datenbank zurück.
     */
    long[] getTestSessionIndexes();

    /**
     * Unlike the parameterless overload, this returns only the sessions of one person.
     */
    long[] getTestSessionIndexes(long personIndex);

    /**
     * Gibt alle vorhandenen Testsessions einer Person zurück.
     * @param personIndex der Index in der Personentabelle
     */
    TestSession[] getTestSessions(long personIndex);

    /**
     * Liest die Daten zu einer bestimmten Testsession aus.
     * @param sessionIndex der Index der Testsession
     */
    TestSession getTestSession(long sessionIndex);

    /**
     * Liest die Daten einer bestimmten Person aus.
     */
    Person getPerson(long personIndex);

    /**
     * Diese Methode erzeugt Objekte, die die ID und die Bezeichnung der Testsessions enthalten.
     * @param personIndex der Index der Person, deren Testsessions ausgelesen werden sollen.
     */
    java.util.ArrayList<SessionLabel> getTestSessionLabels(long personIndex);

    /**
     * Diese Methode erzeugt eine Liste aus Objekten, die die ID und die
     * formatierte Bezeichnung der Person enthalten.
     */
    java.util.ArrayList<PersonLabel> getPersonLabels();

    String updatePerson(Person person);

    long insertPerson(Person person);

}

/*
 * Chooses the data store the program works with: a local store made when the class loads, or a
 * server store made on demand, picked by a static location code of 0, 1 or 2. All state is static;
 * the single connector object only gives access to the switching, backup and restore methods.
 * Backup and restore close the local store, zip or unzip the user directory, then always open a
 * new local store.
 */
package de.valmevel.et66.computation;

import de.valmevel.et66.data.TestLabel;
import de.valmevel.tools.FileUtil;

import java.io.IOException;

import javax.swing.JOptionPane;

public class DatabaseConnector {

    /**
     * Made lazily by getInstance or getConnector and holding no fields of its own.
     */
    private static DatabaseConnector connector = null;

    private static DataStore localStore = new LocalStore();

    /**
     * One slot for both server kinds, so codes 1 and 2 share it and each replaces whatever is
     * there.
     */
    private static DataStore serverStore = null;

    /**
     * 0 selects the local store, 1 ServerStore, 2 ServerStore2; getInstance treats any other value
     * as local.
     */
    private static int location = 0;

    private DatabaseConnector() { }

    public void backup(String filename) {

        try {
            // The local store is closed and dropped before the directory is archived; any failure
            // while closing is ignored so the backup still runs.
            localStore.disconnect();
            localStore = null;
        } catch(Exception e) {
            // nichts
        }

        try {

            FileUtil.zipDirectory(TestLabel.getUserDir(), filename, "error.log");

            JOptionPane.showMessageDialog(null, "Die lokale Datenbank wurde gesichert.", "Backup", JOptionPane.INFORMATION_MESSAGE);

        } catch(IllegalArgumentException e) {

            JOptionPane.showMessageDialog(null, "Beim Sichern der lokalen Daten ist ein Fehler aufgetreten:\n" + e.getLocalizedMessage(),
            "Backup-Fehler", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();

        } catch(IOException e) {

            JOptionPane.showMessageDialog(null, "Beim Sichern der lokalen Daten ist ein Fehler aufgetreten:\n" + e.getLocalizedMessage(),
            "Backup-Fehler", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();

        }

        // Runs after both catch blocks, so a new local store is opened whether or not the backup
        // succeeded.
        localStore = new LocalStore();

    }

    public void restore(String backup) {

        try {
            localStore.disconnect();
            localStore = null;
        } catch(Exception e) {
            // nichts
        }

        // Unpacks the archive into the user directory; the new local store at the end is opened
        // whatever the outcome.
        boolean success = FileUtil.decompressZip(backup, TestLabel.getUserDir());

        if(!success)
            JOptionPane.showMessageDialog(null, "Beim Einspielen der lokalen Daten ist ein Fehler aufgetreten.", "Backup-Fehler", JOptionPane.ERROR_MESSAGE);
        else
            JOptionPane.showMessageDialog(null, "Das Backup wurde lokal eingespielt.", "Backup", JOptionPane.INFORMATION_MESSAGE);

        localStore = new LocalStore();

    }

    /**
     * Gibt den aktuellen Datenserver zurück.
     * @return verweis auf aktuellen Datenserver
     */
    public static DataStore getInstance() {

        if(connector == null)
            connector = new DatabaseConnector();

        if(location == 1) {
            // The store is created only while the slot is empty, so an existing server store is
            // returned as it is.
            if(serverStore == null)
                serverStore = new ServerStore();

            return serverStore;

        } else if(location == 2) {
            if(serverStore == null)
                serverStore = new ServerStore2();

            return serverStore;
        } else {
            return localStore;
        }

    }

    /**
     * Gibt den Connector zurück.
     * @return verweis auf den Connector
     */
    public static DatabaseConnector getConnector() {

        if(connector == null)
            connector = new DatabaseConnector();

        return connector;
    }

    public DataStore getServerStore() {
        return serverStore;
    }

    public DataStore getLocalStore() {
        return localStore;
    }

    public void setLocalDatastore() {
        // The server store is closed but its reference kept; if none exists, the resulting
        // exception is swallowed.
        location = 0;

        try {
            serverStore.disconnect();
        } catch(Exception e) {
            // nichts
        }
    }

    public void setServerDatastore(int location) {

        try {
            // If disconnect throws, serverStore is not nulled here; for codes 1 and 2 it is
            // replaced below, for any other code the old reference stays while getInstance returns
            // the local store.
            serverStore.disconnect();
            serverStore = null;
        } catch(Exception e) {
            // ignorieren
        }

        DatabaseConnector.location = location;

        if(location == 2)
            serverStore = new ServerStore2();
        else if(location == 1)
            serverStore = new ServerStore();

    }

    /**
     *
     * @param location der Standort der Daten (0 lokal, 1 oder 2 Server)
     */
    public void setLocation(int location) {
        // Any non-zero value goes to the server branch.
        if(location == 0)
            setLocalDatastore();
        else
            setServerDatastore(location);
    }

    public int getLocation() {
        return location;
    }

    public void disconnect() {
        // Only the server store is released and the location is kept, so the next getInstance for
        // 1 or 2 builds a fresh one.
        if(serverStore != null) {
            serverStore.disconnect();
            serverStore = null;
        }
    }

}

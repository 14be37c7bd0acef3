/*
 * Declares the actions a Swing front end offers to its screens: navigation, person and
 * test-session handling by numeric ID, file-based save, import, backup and restore, and access to
 * the frame and content pane so a screen can swap in another panel.
 */
package de.valmevel.et66;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JPanel;

public interface MainCallback {
    void newPerson();

    void personAdministration();

    void checkForUpdates();

    void back();

    void displayProtocol(long testsessionid);

    void help();

    boolean save(File file, long[] personIDs);

    void calculator();

    void aggregate(long[] personIDs);

    void about();

    void end();

    void updateLayout(JPanel panel, boolean savePanel);

    void updateLayout(JPanel panel, boolean savePanel, boolean scrollpane);

    JPanel getContentPane();

    JFrame getFrame();

    boolean importDataBase(File file);

    void chart();

    void copyDraft(long testsessionid);

    void administratePerson(long personid);

    void administrateSession(long sessionid);

    void settings();

    void backup();

    void restore();

    void transfer();
}

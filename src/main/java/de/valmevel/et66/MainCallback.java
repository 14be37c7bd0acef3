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

    boolean save(File file, long[] sessionIDs);

    void calculator();

    void aggregate(long[] personIDs);

    void about();

    void end();

    void updateLayout(JPanel panel, boolean english);

    void updateLayout(JPanel panel, boolean english, boolean external);

    JPanel getContentPane();

    JFrame getFrame();

    boolean importDataBase(File file);

    void chart();

    void copyDraft(long testsessionid);

    void administratePerson(long testsessionid);

    void administrateSession(long testsessionid);

    void settings();

    void backup();

    void restore();

    void transfer();
}

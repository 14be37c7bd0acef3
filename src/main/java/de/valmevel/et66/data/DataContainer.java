/*
 * Serializable pair of one person and that person's test sessions, set once in the constructor and
 * read back as stored.
 */
package de.valmevel.et66.data;

import java.io.Serializable;

/**
 * Eine Person mit ihren Testsitzungen für Export und Import.
 */
public class DataContainer implements Serializable {

	private static final long serialVersionUID = -2310774127739123587L;

	private final Person person;
	private final TestSession[] session;

	public DataContainer(Person person, TestSession[] session) {
		this.person = person;
		this.session = session;
	}

	public Person getPerson() {
		return person;
	}

	public TestSession[] getSession() {
		return session;
	}

	public TestSession getSession(int index) {
		// The index is checked only by the array access itself.
		return session[index];
	}
}

/*
 * Mutable, serializable record of a child's personal data. Each field has a plain getter and
 * setter, and two derived strings, the full name and the birth date, are built on each call from
 * the current fields.
 */
package de.valmevel.et66.data;

import java.io.Serializable;

/**
 * Personenbezogene Daten eines Kindes.
 */
public class Person implements Serializable {

	private static final long serialVersionUID = 4711339562934671L;

	/**
	 * Starts at -1 until a caller assigns an id.
	 */
	private long id = -1;
	private String firstName = "";
	private String lastName = "";
	private int[] birthDay = { -1, -1, -1 }; // [Jahr][Monat][Tag]
	private int ssw = 0; // Wochen vor der 40. Schwangerschaftswoche
	private int sex = 0;
	private int migration = 0;
	private int diagnosis = 0;
	private String diagnosisText = "";
	private int diagnosisSuspect = 0;
	private String diagnosisSuspectText = "";
	private String comment = "";
	/**
	 * Set to the creation time in milliseconds since the epoch; only setModification changes it
	 * later.
	 */
	private long modification = System.currentTimeMillis();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * @return Vor- und Nachname
	 */
	public String getName() {
		// With both names empty, as by default, the result is a single space.
		return firstName + " " + lastName;
	}

	public int[] getBirthDay() {
		return birthDay;
	}

	/**
	 * Index 0 is the year, 1 the month and 2 the day; any other index throws.
	 */
	public int getBirthDay(int index) {
		return birthDay[index];
	}

	/**
	 * Stores the given array itself, so later changes to it show through all three birth-date
	 * getters; it needs at least three entries for them.
	 */
	public void setBirthDay(int[] birthDay) {
		this.birthDay = birthDay;
	}

	/**
	 * @return der Geburtstag im Format T.M.JJJJ
	 */
	public String getBirthDayString() {
		// Reads the array backwards: {2020, 3, 7} gives "7.3.2020" with no zero padding, and the
		// default gives "-1.-1.-1".
		return birthDay[2] + "." + birthDay[1] + "." + birthDay[0];
	}

	public int getSSW() {
		return ssw;
	}

	public void setSSW(int ssw) {
		this.ssw = ssw;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getMigration() {
		return migration;
	}

	public void setMigration(int migration) {
		this.migration = migration;
	}

	public int getDiagnosis() {
		return diagnosis;
	}

	public void setDiagnosis(int diagnosis) {
		this.diagnosis = diagnosis;
	}

	public String getDiagnosisText() {
		return diagnosisText;
	}

	public void setDiagnosisText(String diagnosisText) {
		this.diagnosisText = diagnosisText;
	}

	public int getDiagnosisSuspect() {
		return diagnosisSuspect;
	}

	public void setDiagnosisSuspect(int diagnosisSuspect) {
		this.diagnosisSuspect = diagnosisSuspect;
	}

	public String getDiagnosisSuspectText() {
		return diagnosisSuspectText;
	}

	public void setDiagnosisSuspectText(String diagnosisSuspectText) {
		this.diagnosisSuspectText = diagnosisSuspectText;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public long getModification() {
		return modification;
	}

	public void setModification(long modification) {
		this.modification = modification;
	}
}

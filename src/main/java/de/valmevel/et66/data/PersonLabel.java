/*
 * Immutable list entry for a person, holding the id and the name and birth date as ready-made
 * strings.
 */
package de.valmevel.et66.data;

/**
 * ID und Bezeichnung einer Person für Listen.
 */
public class PersonLabel {

	private final long id;
	private final String firstname;
	private final String lastname;
	private final String birthday;

	public PersonLabel(long id, String firstname, String lastname, String birthday) {
		this.id = id;
		this.firstname = firstname;
		this.lastname = lastname;
		this.birthday = birthday;
	}

	public long getId() {
		return id;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public String getBirthday() {
		return birthday;
	}

	/**
	 * @return Vor- und Nachname
	 */
	public String getLabel() {
		// Same format as Person.getName, first and last name joined by one space; the birthday is
		// not part of the label.
		return firstname + " " + lastname;
	}
}

/*
 * Immutable, serializable login data of one program for the data server: server name, program,
 * token and program title, all fixed in the constructor, with a getter only for the token.
 */
package de.valmevel.networking.comm;

import java.io.Serializable;

/**
 * Anmeldedaten eines Programms am Datenserver (token = Passwort).
 */
public class Certificate implements Serializable {

	private static final long serialVersionUID = 6090912617458398512L;

	private final String serverName;
	private final String program;
	private final String token;
	private final String programTitle;

	public Certificate(String serverName, String program, String token, String programTitle) {
		this.serverName = serverName;
		this.program = program;
		this.token = token;
		this.programTitle = programTitle;
	}

	public String getToken() {
		return token;
	}
}

/*
 * Checked exception carrying the reason a login was refused.
 */
package de.valmevel.networking.comm.exceptions;

/**
 * Die Anmeldung am Datenserver wurde abgelehnt.
 */
public class LoginException extends Exception {

	private static final long serialVersionUID = -5127705377408290761L;

	private final LoginFailureReason reason;

	public LoginException(LoginFailureReason reason) {
		// The message is the enum constant's name, e.g. WRONG_PASSWORD; a null reason throws here.
		super(reason.toString());
		this.reason = reason;
	}

	public LoginFailureReason getReason() {
		return reason;
	}
}

package de.valmevel.networking.comm.exceptions;

/**
 * Gründe für eine abgelehnte Anmeldung am Datenserver.
 */
public enum LoginFailureReason {
	WRONG_PASSWORD, CERTIFICATE_EXPIRED, PROGRAM_NOT_SUPPORTED_BY_SERVER, TOO_MANY_CLIENTS_ALREADY_CONNECTED
}

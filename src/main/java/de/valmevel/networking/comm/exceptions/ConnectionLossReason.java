package de.valmevel.networking.comm.exceptions;

/**
 * Gründe für das Ende einer Verbindung zum Datenserver.
 */
public enum ConnectionLossReason {
	KICKED_BY_IDLE_TIMEOUT, KICKED_BY_SERVER, NETWORK_FAILURE, SERVER_SHUTDOWN
}

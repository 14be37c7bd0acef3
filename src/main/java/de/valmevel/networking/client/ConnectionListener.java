package de.valmevel.networking.client;

import de.valmevel.networking.comm.exceptions.ConnectionLossReason;

/**
 * Interface for listening on the connection to a server.
 */
public interface ConnectionListener {
	
	/**
	 * Called if the connection to the server breaks.
	 */
	public void onConnectionLoss(ConnectionLossReason reason);
}

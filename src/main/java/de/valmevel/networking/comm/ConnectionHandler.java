package de.valmevel.networking.comm;

import de.valmevel.networking.comm.exceptions.ConnectionLossReason;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Über ihn teilt der Server dem Client das Ende der Verbindung mit.
 */
public interface ConnectionHandler extends Remote {

	public void disconnect(ConnectionLossReason reason) throws RemoteException;
}

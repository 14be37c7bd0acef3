package de.valmevel.networking.comm;

import de.valmevel.networking.comm.exceptions.LoginException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Der Datenserver, wie er in der RMI-Registry gebunden ist.
 */
public interface Server extends Remote {

	/**
	 * Meldet einen Client an.
	 * @param certificate die Anmeldedaten des Programms
	 * @param handler über ihn meldet der Server das Ende der Verbindung
	 * @return die Sitzung des Clients
	 */
	public SessionController connect(Certificate certificate, ConnectionHandler handler) throws RemoteException, LoginException;
}

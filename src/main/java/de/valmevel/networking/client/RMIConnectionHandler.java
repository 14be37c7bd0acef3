/*
 * Forwards the end of a server session to an optional ConnectionListener. An explicit disconnect
 * from the server passes on its reason. RMI's unreferenced callback, which fires once no remote
 * party holds this exported object any longer, is reported as NETWORK_FAILURE. With no listener,
 * both events are ignored.
 */
package de.valmevel.networking.client;

import de.valmevel.networking.comm.ConnectionHandler;
import de.valmevel.networking.comm.exceptions.ConnectionLossReason;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;

class RMIConnectionHandler extends UnicastRemoteObject implements ConnectionHandler, Unreferenced {

	private static final long serialVersionUID = 3311543685795858972L;
	
	private ConnectionListener connectionListener;

	public RMIConnectionHandler() throws RemoteException {
		// Exporting with port 0 lets RMI choose an anonymous port.
		super(0);
	}
	
	public RMIConnectionHandler(ConnectionListener connectionListener) throws RemoteException{
		super(0);
		this.connectionListener = connectionListener;
	}

	@Override
	public void unreferenced() {
		if(connectionListener != null){
			connectionListener.onConnectionLoss(ConnectionLossReason.NETWORK_FAILURE);
		}
	}

	@Override
	public void disconnect(ConnectionLossReason reason) throws RemoteException {
		if(connectionListener != null){
			connectionListener.onConnectionLoss(reason);
		}
	}

}

package de.valmevel.networking.comm;

import de.valmevel.networking.comm.statement.SerializableStatement;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.sql.RowSet;

/**
 * Die Sitzung eines Clients am Datenserver; führt dessen Anweisungen aus.
 */
public interface SessionController extends Remote {

	public void disconnect() throws RemoteException;

	public void executeStatement(SerializableStatement statement) throws RemoteException, SQLException;

	public RowSet executeQuery(SerializableStatement query) throws RemoteException, SQLException;

	/** @return die erzeugte ID der eingefügten Zeile */
	public long executeInsert(SerializableStatement insert) throws RemoteException, SQLException;
}

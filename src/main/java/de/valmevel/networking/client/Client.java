package de.valmevel.networking.client;

import de.valmevel.networking.comm.exceptions.LoginException;
import de.valmevel.networking.comm.statement.SerializableStatement;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.sql.RowSet;

/**
 * This interface can be used to send statements to a {@link Server}. Note that
 * no {@link Statement} objects can be send. Use
 * {@link SerializableStatement}s.
 */
public interface Client {

	/**
	 * Check if the Client is connected to a server.
	 *
	 * @return <code>true</code> iff the Client is connected
	 *         to a server.
	 */
	public boolean isConnected();

	/**
	 * Create a new session on the server.
	 *
	 * @throws RemoteException
	 *             if an error occurs during the remote procedure call
	 * @throws LoginException
	 *             if the login at the server fails
	 */
	public void connectToServer() throws RemoteException, LoginException;
	
	/**
	 * Create a new session on the server and set a
	 * <code>ConnectionListener</code>.
	 *
	 * @param connectionListener
	 * 			The <code>ConnectionListener</code> that is attached to the
	 * 			<code>ConnectionHandler</code> sent to the server.
	 * @throws RemoteException
	 *             if an error occurs during the remote procedure call
	 * @throws LoginException
	 *             if the login at the server fails
	 */
	public void connectToServer(ConnectionListener connectionListener) throws RemoteException, LoginException;

	/**
	 * Disconnect from the server.
	 *
	 * @throws RemoteException
	 *             if an error occurs during the remote procedure call
	 */
	public void disconnect() throws RemoteException;

	/**
	 * Execute a statement on the server.
	 *
	 * @param statement
	 *            The statement that should be executed.
	 *
	 * @throws RemoteException
	 *             if an error occurs during the remote procedure call
	 * @throws IllegalStateException
	 *             if the Client is not connected to a server
	 */
	public void executeStatement(SerializableStatement statement) throws RemoteException, SQLException;

	/**
	 * Execute a INSERT statement on the server.
	 *
	 * @param insert
	 * 			The insert statement to execute.
	 * @return The id of the inserted row.
	 * 
	 * @throws RemoteException
	 * 				if an error occurs during the remote procedure call
	 * @throws SQLException
	 * 				if the insert statement failed
	 * @throws IllegalStateException
	 * 				if the Client is not connected to a server
	 */
	public long executeInsert(SerializableStatement insert) throws RemoteException, SQLException;
	
	/**
	 * Execute a query statement on the server.
	 *
	 * @param query
	 *            The statement that should get executed.
	 * @return A RowSet containing the whole result of
	 *         the query.
	 * @throws RemoteException
	 *             if an error occurs during the remote procedure call
	 * @throws IllegalStateException
	 *             if the Client is not connected to a server
	 */
	public RowSet executeQuery(SerializableStatement query) throws RemoteException, SQLException;
 
	/**
	 * Detect an server in the same LAN. Sends a UDP broadcast 
	 * on the specified port. While waiting for a response,
	 * <code>waitingTime</code> milliseconds to wait. If nobody
	 * answers in time, return false.
	 * <p>
	 * If the server that answered couldn't be parsed to
	 * a port number or the server doesn't provide the
	 * requested service, do nothing and return false.
	 *  
	 * @param discoveryPort
	 * 			Port must be between 1 and 65535.
	 * @param waitingTime
	 * 			The waiting time in milliseconds.
	 * @return
	 * 			<code>true</code>, if a requested server responded, <code>false</code> otherwise.
	 */
	public boolean detectServerIpAndPort(int discoveryPort, int waitingTime);
	
	/**
	 * Import server address and registry port from an exported connection
	 * data object.
	 *
	 * @param toImport
	 *            The serialized connection data.
	 * @throws FileNotFoundException
	 *             if the serialized data could not be found
	 * @throws IOException
	 *             if the is an IO error while reading the file
	 */
	public void importConnectionData(File toImport) throws FileNotFoundException, IOException;
}

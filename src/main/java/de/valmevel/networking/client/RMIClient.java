/*
 * Sends SQL statements to a remote server over Java RMI. The registry host and port come from the
 * constructor, and either a UDP broadcast discovery or reading a serialized ConnectionData file
 * can later replace them. connectToServer then looks up the server under its name and opens a
 * session with the certificate. The statement methods require a prior successful connect and
 * forward to the session controller; disconnect ends the session and clears it.
 */
package de.valmevel.networking.client;

import de.valmevel.networking.comm.Certificate;
import de.valmevel.networking.comm.ConnectionData;
import de.valmevel.networking.comm.Server;
import de.valmevel.networking.comm.SessionController;
import de.valmevel.networking.comm.exceptions.LoginException;
import de.valmevel.networking.comm.statement.SerializableStatement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.rmi.AccessException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.sql.SQLException;

import javax.sql.RowSet;

/**
 * An RMIClient can be used to send statements to an
 * RMI server. Note that no {@link Statement}
 * objects can be send. Use
 * {@link SerializableStatement}s.
 */
public class RMIClient implements Client {

	/**
	 * These fields are not final because detectServerIpAndPort and importConnectionData overwrite
	 * host and port; the new values only affect the next connectToServer.
	 */
	private String registryHost;
	private int registryPort;
	private final String serverName;
	private final Certificate certificate;
	private SessionController sessionController;
	private boolean connected;

	/**
	 * Create a new RMI Client.
	 *
	 * @param registryHost
	 *            IP or hostname of the server's JAVA RMI-Registry
	 * @param registryPort
	 *            Port of the server's Java RMI-Registry
	 * @param serverName
	 *            The name under which the server created the statement executer
	 * @param certificate
	 *            The certificate used to create a sessionController at the server
	 * @throws IllegalArgumentException
	 *             if hostname cannot be resolved,<br>
	 *             if port is not between 1 and 65535,<br>
	 *             if serverName or certificate is
	 *             <code>null</code>
	 */
	public RMIClient(String registryHost, int registryPort, String serverName, Certificate certificate) {
		// Resolving the host here can block on a name lookup. Any failed check throws
		// IllegalArgumentException before any field is set.
		validateHost(registryHost);
		validatePort(registryPort);
		validateName(serverName);
		validateCertificate(certificate);
		this.registryHost = registryHost;
		this.registryPort = registryPort;
		this.serverName = serverName;
		this.certificate = certificate;
		this.connected = false;
	}

	private void validateHost(String registryHost) {
		if (registryHost == null) {
			throw new IllegalArgumentException("registry host must not be null");
		}
		checkIfHostCanBeFound(registryHost);
	}

	private void checkIfHostCanBeFound(String registryHost) {
		try {
			InetAddress.getByName(registryHost);
		} catch (UnknownHostException e) {
			throw new IllegalArgumentException("host not found", e);
		}
	}

	private void validatePort(int registryPort) {
		if (registryPort < 1 || registryPort > 65535) {
			throw new IllegalArgumentException("port must be > 1 and < 65535, but was " + registryPort);
		}
	}

	private void validateName(String serverName) {
		if (serverName == null) {
			throw new IllegalArgumentException("server name must not be null");
		}
	}

	private void validateCertificate(Certificate certificate) {
		if (certificate == null) {
			throw new IllegalArgumentException("certificate must not be null");
		}
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public void connectToServer() throws RemoteException, LoginException {
		connectToServer(null);
	}
	
	@Override
	public void connectToServer(ConnectionListener connectionListener) throws RemoteException, LoginException {
		// getRegistry only creates a stub; the registry is first contacted by lookup, whose
		// RemoteException propagates.
		Registry registry = LocateRegistry.getRegistry(registryHost, registryPort);
		Server server = null;
		try {
			server = (Server) registry.lookup(serverName);
		} catch (NotBoundException e) {
			// An unbound name is reported as a RemoteException that wraps the NotBoundException.
			throw new RemoteException("name not found", e);
		}
		// The handler is exported before connect and lets the server report session loss to the
		// listener, which may be null. connected is set only after connect returns, so a throw
		// leaves the client disconnected.
		this.sessionController = server.connect(certificate, new RMIConnectionHandler(connectionListener));
		this.connected = true;
	}

	@Override
	public void disconnect() throws RemoteException {
		// This does nothing when not connected. If the remote disconnect throws, the controller
		// and the flag stay as they were.
		if (isConnected()) {
			sessionController.disconnect();
			sessionController = null;
			connected = false;
		}
	}

	@Override
	public void executeStatement(SerializableStatement statement) throws RemoteException, SQLException {
		checkConnectionStatus();
		sessionController.executeStatement(statement);
	}

	private void checkConnectionStatus() {
		if (!isConnected())
			throw new IllegalStateException("no connection to server");
	}

	@Override
	public RowSet executeQuery(SerializableStatement query) throws RemoteException, SQLException {
		checkConnectionStatus();
		return sessionController.executeQuery(query);
	}

	@Override
	public long executeInsert(SerializableStatement insert) throws RemoteException, SQLException {
		checkConnectionStatus();
		return sessionController.executeInsert(insert);
	}
	
	@Override
	public boolean detectServerIpAndPort(int discoveryPort, int timeout) {
		// An invalid port throws IllegalArgumentException instead of returning false.
		validatePort(discoveryPort);
		boolean result = false;
		DatagramSocket socket = null;
		try {
			socket = broadcastRequest(discoveryPort);
			DatagramPacket response = waitForResponse(timeout, socket);

			if (response == null)
				result = false;
			else
				result = processResponse(response);
		} catch (IOException e) {
			// Any IOException, including a RemoteException from the registry lookup in
			// processResponse, yields false; the finally block closes the socket in every case.
			result = false;
		}finally{
			if (socket != null)
				socket.close();
		}
		return result;
	}

	private DatagramSocket broadcastRequest(int discoveryPort) throws UnknownHostException, IOException {
		// The request carries 256 zero bytes and is sent to the broadcast address derived from
		// this host's own address.
		byte[] input = new byte[256];
		DatagramPacket request = new DatagramPacket(input, input.length);
		InetAddress ownIP = InetAddress.getLocalHost();
		InetAddress broadcastIP = getBroadcastAddress(ownIP);

		request.setAddress(broadcastIP);
		request.setPort(discoveryPort);

		// On success the socket stays open so the reply can be read from it; the caller closes it.
		DatagramSocket socket = new DatagramSocket();
		try {
			socket.send(request);
		} catch (IOException e) {
			socket.close();
			throw e;
		}
		return socket;
	}

	private DatagramPacket waitForResponse(int timeout, DatagramSocket socket) throws SocketException, IOException {
		DatagramPacket response = null;
		long startingTime = System.currentTimeMillis();
		// Each receive waits up to the full timeout. A timeout is swallowed and the deadline
		// rechecked, so the loop ends on the first packet or once timeout ms have passed since the
		// start.
		while (startingTime + timeout > System.currentTimeMillis()) {
			try {
				byte[] buf = new byte[256];
				response = new DatagramPacket(buf, buf.length);
				socket.setSoTimeout(timeout);
				socket.receive(response);
				break;
			} catch (SocketTimeoutException e) {
			}
		}
		return response;
	}

	private boolean processResponse(DatagramPacket response) throws RemoteException, AccessException {
		
		// The reply is read as text, for example "1099" followed by zero bytes; trim removes those
		// bytes before parsing.
		String answer = new String(response.getData()).trim();
		
		try{
			int port = Integer.parseInt(answer);
			String host = response.getAddress().getHostAddress();
			
			validatePort(port);
			validateHost(host);
			
			// The server counts as found only if its registry has a binding for serverName, and
			// only then are host and port stored.
			Registry registry = LocateRegistry.getRegistry(host, port);
			Server server = null;
			try {
				server = (Server) registry.lookup(serverName);
			} catch (NotBoundException e) {
				return false;
			}
			registryHost = host;
			registryPort = port;
		}catch(NumberFormatException e){
			// A non-numeric answer, or a port or host that fails validation, makes discovery
			// return false and leaves the stored address unchanged.
			return false;
		}catch(IllegalArgumentException e){
			return false;
		}
		return true;
	}
	

	public InetAddress getBroadcastAddress(InetAddress address) throws UnknownHostException {
		byte[] ipBytes = address.getAddress();

		if ((ipBytes[0] & 0xff) < 128) {
			ipBytes[1] = -1;
		}

		if ((ipBytes[0] & 0xff) < 192) {
			ipBytes[2] = -1;
		}

		ipBytes[3] = -1;

		return InetAddress.getByAddress(ipBytes);
	}
	
	public String getRegistryHost(){
		return registryHost;
	}
	
	public int getRegistryPort(){
		return registryPort;
	}

	@Override
	public void importConnectionData(File toImport) throws FileNotFoundException, IOException {
		ObjectInputStream ois = null;
		try {
			// resolveClass limits the stream to classes that isConnectionDataType accepts. Any
			// other class named in the file makes readObject fail with InvalidClassException,
			// which is an IOException.
			ois = new ObjectInputStream(new FileInputStream(toImport)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!isConnectionDataType(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "unexpected class in connection data");
					}
					return super.resolveClass(desc);
				}
			};
			ConnectionData data = (ConnectionData) ois.readObject();
			registryHost = data.getAddress();
			registryPort = data.getRegistryPort();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		} finally {
			if (ois != null) {
				ois.close();
			}
		}
	}

	/**
	 * A name is accepted if it is ConnectionData, one of its superclasses up to Object, or the
	 * declared type of a non-static, non-transient field in any of them. Those are the fields that
	 * default serialization writes. A byte[] field appears in the stream as "[B", which matches
	 * the field type's getName.
	 */
	private static boolean isConnectionDataType(String name) {
		for (Class<?> c = ConnectionData.class; c != null; c = c.getSuperclass()) {
			if (c.getName().equals(name)) {
				return true;
			}
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)
						&& f.getType().getName().equals(name)) {
					return true;
				}
			}
		}
		return false;
	}
}

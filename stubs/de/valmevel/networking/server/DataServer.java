/*
 * Stand-in für den "Pearson-Datenserver" (ein eigenes Serverprogramm, das hier nicht
 * verfügbar ist). Es bindet einen Server unter "Pearson-Datenserver" in einer RMI-Registry
 * auf der Loopback-Adresse, prüft das Passwort, führt die Anweisungen der Clients auf einer
 * eingebetteten H2-Datenbank aus, beantwortet die UDP-Suche und schreibt die Datei
 * verbindungsdaten.dat für "Einstellungen importieren". Keine Lizenz-, Ablauf- oder
 * Client-Zähl-Logik.
 *
 * Einstellungen (Systemeigenschaften): datenserver.port (27666), datenserver.password (TOKEN),
 * datenserver.dir (Ordner der Datenbank, ./datenserver), datenserver.discovery (27667).
 */
package de.valmevel.networking.server;

import de.valmevel.networking.comm.Certificate;
import de.valmevel.networking.comm.ConnectionData;
import de.valmevel.networking.comm.ConnectionHandler;
import de.valmevel.networking.comm.Server;
import de.valmevel.networking.comm.SessionController;
import de.valmevel.networking.comm.exceptions.ConnectionLossReason;
import de.valmevel.networking.comm.exceptions.LoginException;
import de.valmevel.networking.comm.exceptions.LoginFailureReason;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DataServer extends UnicastRemoteObject implements Server {

	private static final long serialVersionUID = 1L;

	public static final String NAME = "Pearson-Datenserver";

	/** nimmt Verbindungen nur auf der Loopback-Adresse an */
	static final RMIServerSocketFactory LOOPBACK = port -> new ServerSocket(port, 50, InetAddress.getLoopbackAddress());

	static {
		// die exportierten Objekte nennen den Clients die Loopback-Adresse
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
	}

	private final String password;
	private final String url;
	private final Registry registry;
	private final DatagramSocket discovery;
	private final List<Session> sessions = new ArrayList<Session>();

	public DataServer(int port, String password, File dir, int discoveryPort) throws IOException {
		super(0, null, LOOPBACK);
		this.password = password;
		dir.mkdirs();
		url = "jdbc:h2:" + new File(dir, "datenserver").getAbsolutePath();
		registry = LocateRegistry.createRegistry(port, null, LOOPBACK);
		registry.rebind(NAME, this);
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "verbindungsdaten.dat")))) {
			out.writeObject(new ConnectionData("127.0.0.1", port, password));
		}
		discovery = new DatagramSocket(new InetSocketAddress(discoveryPort));
		Thread answer = new Thread(() -> answerSearch(port), "Serversuche");
		answer.setDaemon(true);
		answer.start();
	}

	/** beantwortet jede Suchanfrage mit dem Port der Registry */
	private void answerSearch(int port) {
		byte[] buf = new byte[256];
		while (!discovery.isClosed()) {
			try {
				DatagramPacket request = new DatagramPacket(buf, buf.length);
				discovery.receive(request);
				byte[] answer = String.valueOf(port).getBytes();
				discovery.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
			} catch (IOException e) {
				// Socket geschlossen
			}
		}
	}

	@Override
	public synchronized SessionController connect(Certificate certificate, ConnectionHandler handler)
			throws RemoteException, LoginException {
		if (!password.equals(certificate.getToken()))
			throw new LoginException(LoginFailureReason.WRONG_PASSWORD);
		try {
			Session session = new Session(this, DriverManager.getConnection(url), handler);
			sessions.add(session);
			return session;
		} catch (SQLException e) {
			throw new RemoteException("Datenbank nicht verfügbar", e);
		}
	}

	synchronized void remove(Session session) {
		sessions.remove(session);
	}

	/** beendet den Server und meldet es allen verbundenen Clients */
	public void shutdown() {
		List<Session> open;
		synchronized (this) {
			open = new ArrayList<Session>(sessions);
			sessions.clear();
		}
		// ohne Sperre benachrichtigen: der Client meldet sich dabei ab
		for (Session session : open) {
			try {
				session.handler.disconnect(ConnectionLossReason.SERVER_SHUTDOWN);
			} catch (RemoteException e) {
				// Client nicht mehr erreichbar
			}
			session.close();
		}
		discovery.close();
		try {
			registry.unbind(NAME);
			UnicastRemoteObject.unexportObject(this, true);
			UnicastRemoteObject.unexportObject(registry, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.getInteger("datenserver.port", 27666);
		final DataServer server = new DataServer(port, System.getProperty("datenserver.password", "TOKEN"),
				new File(System.getProperty("datenserver.dir", "datenserver")), Integer.getInteger("datenserver.discovery", 27667));
		Runtime.getRuntime().addShutdownHook(new Thread(server::shutdown));
		System.out.println(NAME + " (Stand-in) läuft auf 127.0.0.1:" + port + ", Beenden mit Strg+C");
		Thread.currentThread().join();
	}
}

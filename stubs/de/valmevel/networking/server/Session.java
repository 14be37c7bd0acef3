/*
 * Teil des Stand-ins für den "Pearson-Datenserver" (siehe DataServer): die Sitzung eines
 * Clients, die seine Anweisungen auf der H2-Datenbank des Stand-ins ausführt.
 */
package de.valmevel.networking.server;

import de.valmevel.networking.comm.ConnectionHandler;
import de.valmevel.networking.comm.SessionController;
import de.valmevel.networking.comm.statement.SerializableStatement;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.RowSet;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

class Session extends UnicastRemoteObject implements SessionController {

	private static final long serialVersionUID = 1L;

	private final DataServer server;
	private final Connection con;
	final ConnectionHandler handler;

	Session(DataServer server, Connection con, ConnectionHandler handler) throws RemoteException {
		super(0, null, DataServer.LOOPBACK);
		this.server = server;
		this.con = con;
		this.handler = handler;
	}

	private synchronized PreparedStatement prepare(SerializableStatement statement, int keys) throws SQLException {
		PreparedStatement ps = con.prepareStatement(statement.getSql(), keys);
		statement.setParameters(ps);
		return ps;
	}

	@Override
	public void executeStatement(SerializableStatement statement) throws SQLException {
		try (PreparedStatement ps = prepare(statement, Statement.NO_GENERATED_KEYS)) {
			ps.execute();
		}
	}

	@Override
	public RowSet executeQuery(SerializableStatement query) throws SQLException {
		try (PreparedStatement ps = prepare(query, Statement.NO_GENERATED_KEYS); ResultSet rs = ps.executeQuery()) {
			CachedRowSet rowSet = RowSetProvider.newFactory().createCachedRowSet();
			rowSet.populate(rs);
			return rowSet;
		}
	}

	@Override
	public long executeInsert(SerializableStatement insert) throws SQLException {
		try (PreparedStatement ps = prepare(insert, Statement.RETURN_GENERATED_KEYS)) {
			ps.execute();
			ResultSet keys = ps.getGeneratedKeys();
			keys.next();
			return keys.getLong(1);
		}
	}

	@Override
	public void disconnect() {
		server.remove(this);
		close();
	}

	void close() {
		try {
			con.close();
			UnicastRemoteObject.unexportObject(this, true);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (NoSuchObjectException e) {
			// bereits abgemeldet
		}
	}
}

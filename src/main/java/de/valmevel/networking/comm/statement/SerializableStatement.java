package de.valmevel.networking.comm.statement;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.TreeMap;

/**
 * Eine SQL-Anweisung mit Parametern, die an den Datenserver gesendet und dort
 * ausgeführt wird. Die Parameter werden wie bei JDBC ab 1 gezählt.
 */
public class SerializableStatement implements Serializable {

	private static final long serialVersionUID = 3847360154987451139L;

	private final String sql;
	private final TreeMap<Integer, Object> parameter = new TreeMap<Integer, Object>();

	public SerializableStatement(String sql) {
		this.sql = sql;
	}

	public String getSql() {
		return sql;
	}

	public void setString(int index, String value) {
		parameter.put(index, value);
	}

	public void setInt(int index, int value) {
		parameter.put(index, value);
	}

	public void setLong(int index, long value) {
		parameter.put(index, value);
	}

	/**
	 * Überträgt die Parameter auf eine vorbereitete Anweisung.
	 */
	public void setParameters(PreparedStatement statement) throws SQLException {
		for (Integer index : parameter.keySet())
			statement.setObject(index, parameter.get(index));
	}
}

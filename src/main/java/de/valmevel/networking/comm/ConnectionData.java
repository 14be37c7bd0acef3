/*
 * Immutable, serializable set of the three values a client needs to reach the data server: an
 * address, a registry port and a token, fixed in the constructor and read through getters.
 */
package de.valmevel.networking.comm;

import java.io.Serializable;

/**
 * Die vom Datenserver exportierten Verbindungsdaten.
 */
public class ConnectionData implements Serializable {

	private static final long serialVersionUID = -1402558263911733478L;

	private final String address;
	private final int registryPort;
	private final String token;

	public ConnectionData(String address, int registryPort, String token) {
		this.address = address;
		this.registryPort = registryPort;
		this.token = token;
	}

	public String getAddress() {
		return address;
	}

	public int getRegistryPort() {
		return registryPort;
	}

	public String getToken() {
		return token;
	}
}

/*
 * Checks whether a JDBC URL with optional credentials can be opened, returning an empty string on
 * success and a user-facing message otherwise. It first loads a driver class chosen by the URL
 * prefix, so a URL with an unknown prefix or a missing driver never reaches DriverManager. It then
 * opens a connection, closes it again and reports the text of any SQLException.
 */
package de.valmevel.et66.gui.settings;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Diese Klasse testet, ob eine Verbindung zu einer Datenbank besteht.
 * 
 */
public class ConnectionTest
{
	/**
	 * HTML help text for the URL field, listing the accepted prefixes and sample URLs; test
	 * repeats the same list in its message for an invalid URL.
	 */
	public static final String INFO = "<html>" + "Bitte spezifizieren Sie direkt die Datenbank-URL, "
			+ "Benutzername und Passwort. "
			+ "Die URL muss mit <u>jdbc:postgresql</u>, <u>jdbc:mysql</u>, <u>jdbc:mariadb</u>, <u>jdbc:sqlserver</u> oder <u>jdbc:h2</u> beginnen. "
			+ "Als Datenbanksysteme sind Microsoft SQL Server und Azure Cloud, PostgreSQL, MySQL/MariaDB oder H2 "
			+ "verwendbar. Bitte geben Sie die Verbindungs-URL direkt an. "
			+ "Sie können den Benutzernamen und das Passwort entweder getrennt, oder direkt "
			+ "in der Datenbank-URL spezifizieren.<br><br>Beispiel:<br>"
			+ "<ul><li><b>SQL-Server / Azure Cloud:</b>" + "<br>jdbc:sqlserver://mysqlserverXXXX.database.windows.net:1433;"
			+ "<br>database=mySampleDatabase;user=azureuser@mysqlserverXXXX;"
			+ "<br>password=[password];encrypt=true;trustServerCertificate=false;"
			+ "<br>hostNameInCertificate=*.database.windows.net;loginTimeout=30;</li>"
			+ "<br><br><li><b>MySQL:</b><br>jdbc:mysql://localhost:3306/myDatabase</li>"
			+ "<br><br><li><b>MariaDB:</b><br>jdbc:mariadb://localhost:3306/DB</li>"
			+ "<br><br><li><b>PostgreSQL:</b><br>jdbc:postgresql://host:port/database</li>"
			+ "<br><br><li><b>H2:</b><br>jdbc:h2:tcp://localhost/~/test</li>" + "</ul>"
			+ "Bitte beachten Sie, dass für die externe Datenbank kein Support übernommen "
			+ "wird. Durch die Nutzung externer Dienste wie z. B. Cloud-Dienstleistungen können "
			+ "Datenschutzaspekte tangiert sein. Bitte überprüfen Sie die jeweiligen Lizenzbestimmungen.";

	/**
	 * Erzeugt eine Instanz von Connection und testet, ob eine Verbindung mit
	 * den übergebenen Parametern aufgebaut werden kann.
	 * 
	 * @param url
	 *            Die URL der Datenbank
	 * @param username
	 *            Der Benutzername der Datenbank
	 * @param password
	 *            Das Passwort der Datenbank
	 * 
	 * @return einen leeren String, falls eine Verbindung bestand, sonst eine
	 *         Fehlermeldung
	 */
	public static String test(final String url, final String username, final String password)
	{
		try
		{
			// Prefixes are matched case-sensitively, and both jdbc:mysql and jdbc:mariadb load the
			// MariaDB driver, so no MySQL-specific driver is loaded here. A null url throws a
			// NullPointerException, which is not caught.
			if (url.startsWith("jdbc:mysql") || url.startsWith("jdbc:mariadb"))
				Class.forName("org.mariadb.jdbc.Driver");
			else if (url.startsWith("jdbc:postgresql"))
				Class.forName("org.postgresql.Driver");
			else if (url.startsWith("jdbc:h2"))
				Class.forName("org.h2.Driver");
			else if (url.startsWith("jdbc:sqlserver"))
				Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
			else
				return "<html>" + "Die Datenbank-URL ist ungültig. "
						+ "Sie muss mit <u>jdbc:postgresql</u>, <u>jdbc:mysql</u>, <u>jdbc:mariadb</u>, <u>jdbc:sqlserver</u> oder <u>jdbc:h2</u> beginnen. "
						+ "Als Datenbanksysteme sind Microsoft SQL Server und Azure Cloud, PostgreSQL, MySQL/MariaDB oder H2 "
						+ "verwendbar. Bitte geben Sie die Verbindungs-URL direkt an. "
						+ "Sie können den Benutzernamen und das Passwort entweder getrennt, oder direkt "
						+ "in der Datenbank-URL spezifizieren.<br><br>Beispiel:<br>"
						+ "<ul><li><b>SQL-Server / Azure Cloud:</b>" + "<br>jdbc:sqlserver://mysqlserverXXXX.database.windows.net:1433;"
						+ "<br>database=mySampleDatabase;user=azureuser@mysqlserverXXXX;"
						+ "<br>password=[password];encrypt=true;trustServerCertificate=false;"
						+ "<br>hostNameInCertificate=*.database.windows.net;loginTimeout=30;</li>"
						+ "<br><br><li><b>MySQL:</b><br>jdbc:mysql://localhost:3306/myDatabase</li>"
						+ "<br><br><li><b>MariaDB:</b><br>jdbc:mariadb://localhost:3306/DB</li>"
						+ "<br><br><li><b>PostgreSQL:</b><br>jdbc:postgresql://host:port/database</li>"
						+ "<br><br><li><b>H2:</b><br>jdbc:h2:tcp://localhost/~/test</li>" + "</ul>" + "<br>";
		}
		catch (final ClassNotFoundException e)
		{
			// Reached when the prefix is known but the matching driver class is not on the
			// classpath.
			return "Der Verbindungstest war nicht erfolgreich. Der Datenbanktreiber wurde nicht gefunden";
		}

		try
		{
			Connection con;

			// An empty username uses the URL-only overload, so credentials embedded in the URL as
			// INFO describes still work, and the password argument is ignored. A null username
			// throws a NullPointerException.
			if (username.length() > 0)
				con = DriverManager.getConnection(url, username, password);
			else
				con = DriverManager.getConnection(url);

			// Only an open connection counts as success, and it is closed at once, so the test
			// leaves no connection behind.
			if (con.isClosed())
				return "Der Verbindungstest war nicht erfolgreich. Es konnte keine Verbindung aufgebaut werden.";
			else
			{
				con.close();
				return "";
			}
		}
		catch (final SQLException e)
		{
			// Wrong credentials, an unreachable host or a URL that no driver accepts all end here,
			// and the returned text holds the exception class and message.
			return e.toString();
		}
	}
}

package com.zoho.cp;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The default ConnectionFactory: opens JDBC connections through DriverManager with the url,
 * username and password of the data source's properties. Without a url, it is built from the
 * host, port and dbname properties for MySQL.
 */
public class ConnectionCreator implements ConnectionFactory {

	private String url;
	private Properties info = new Properties();

	public void initialize(Properties dbProps) throws Exception {
		url = dbProps.getProperty("url");
		if (url == null) {
			url = "jdbc:mysql://" + dbProps.getProperty("host") + ":" + dbProps.getProperty("port", "3306") + "/" + dbProps.getProperty("dbname", ""); //No I18N
		}
		if (dbProps.getProperty("drivername") != null) {
			Class.forName(dbProps.getProperty("drivername"));
		}
		if (dbProps.getProperty("username") != null) {
			info.setProperty("user", dbProps.getProperty("username")); //No I18N
		}
		if (dbProps.getProperty("password") != null) {
			info.setProperty("password", dbProps.getProperty("password")); //No I18N
		}
	}

	public Connection createConnection() throws SQLException {
		return DriverManager.getConnection(url, info);
	}

	/**
	 * A connection whose connecting and socket reads give up after the given milliseconds.
	 */
	public Connection createConnectionWithTimeout(int timeoutMillis) throws SQLException {
		Properties props = new Properties();
		props.putAll(info);
		props.setProperty("connectTimeout", String.valueOf(timeoutMillis)); //No I18N
		props.setProperty("socketTimeout", String.valueOf(timeoutMillis)); //No I18N
		return DriverManager.getConnection(url, props);
	}
}

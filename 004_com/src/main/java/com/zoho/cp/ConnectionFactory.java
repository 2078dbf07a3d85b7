package com.zoho.cp;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Makes the physical connections of a ConnectionPool. The class named by custom.connectioncreator
 * implements it, with a public no-arg constructor.
 */
public interface ConnectionFactory {

	void initialize(Properties dbProps) throws Exception;

	Connection createConnection() throws SQLException;
}

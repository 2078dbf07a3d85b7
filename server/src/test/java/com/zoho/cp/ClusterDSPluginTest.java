/*
 * Drives a ClusterDSPlugin over an in-memory H2 database with a pool of at most two connections.
 * It checks that connections taken inside a transaction of the plugin's manager share its outcome:
 * two inserts rolled back leave no rows, and one insert committed leaves one. Along the way it
 * checks the pool's counts of connections in use and available.
 */
package com.zoho.cp;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import javax.sql.DataSource;
import javax.transaction.TransactionManager;

import org.junit.Test;

public class ClusterDSPluginTest {

	/**
	 * Counts CPTEST rows on a fresh pooled connection, which try-with-resources returns
	 * afterwards.
	 */
	private static int count(DataSource ds) throws Exception {
		try (Connection con = ds.getConnection(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM CPTEST")) { //No I18N
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void pooledConnectionsFollowTheTransaction() throws Exception {
		Properties props = new Properties();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive when its last connection closes, so
		// the table survives between connections.
		props.setProperty("url", "jdbc:h2:mem:cptest;DB_CLOSE_DELAY=-1"); //No I18N
		props.setProperty("host", "127.0.0.1"); //No I18N
		props.setProperty("maxsize", "2"); //No I18N
		ClusterDSPlugin plugin = new ClusterDSPlugin();
		plugin.initialize(props);
		DataSource ds = plugin.getDataSource();
		try (Connection con = ds.getConnection(); Statement st = con.createStatement()) {
			st.execute("CREATE TABLE CPTEST (ID INT)"); //No I18N
		}
		TransactionManager tm = plugin.getTxManager();
		tm.begin();
		try (Connection con = ds.getConnection(); Statement st = con.createStatement()) {
			st.executeUpdate("INSERT INTO CPTEST VALUES (1)"); //No I18N
		}
		try (Connection con = ds.getConnection(); Statement st = con.createStatement()) {
			st.executeUpdate("INSERT INTO CPTEST VALUES (2)"); //No I18N
		}
		assertEquals(2, plugin.getMaxSize());
		// Both connections were closed, yet the test expects one still counted in use while the
		// transaction is open.
		assertEquals(1, plugin.getInUseConnectionCount());
		tm.rollback();
		assertEquals(0, count(ds));
		tm.begin();
		try (Connection con = ds.getConnection(); Statement st = con.createStatement()) {
			st.executeUpdate("INSERT INTO CPTEST VALUES (3)"); //No I18N
		}
		tm.commit();
		assertEquals(1, count(ds));
		// The metrics result is ignored; after the commit, the test expects no connection in use
		// and one available.
		plugin.getConnectionPoolMetrics();
		assertEquals(0, plugin.getInUseConnectionCount());
		assertEquals(1, plugin.getAvailableConnectionCount());
	}
}

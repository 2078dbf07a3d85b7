/*
 * Seeds two app servers of the main grid version: 970 last pinged ten minutes ago and 971 pings
 * now. The test then checks that getCoordinatorDetails picks 971 and that
 * handleAppServerFailure(970) sets OPERATIONALSTATUS to 0 for resource 970.
 */
package com.adventnet.sas.server;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

public class AppServerMonitorTest {

	private static void sql(String... sqls) throws Exception {
		try (Connection c = RelationalAPI.newConnection(); Statement s = c.createStatement()) {
			for (String sql : sqls) {
				s.execute(sql);
			}
		}
	}

	@Test
	public void theCoordinatorIsTheFirstMainGridServerThatBeatsAndAFailedOneIsMarked() throws Exception {
		long now = System.currentTimeMillis();
		// AppServerWar has no primary key, so its rows are deleted and inserted again rather than
		// merged; 970 pinged 600000 ms (ten minutes) before now, and 971 pings now under both ''
		// and 'ROOT2'.
		sql("CREATE TABLE IF NOT EXISTS AppServer (ID BIGINT PRIMARY KEY, IP VARCHAR(50), VERSIONID BIGINT, REPLACEMENTSTATUS INT)",
				"CREATE TABLE IF NOT EXISTS AppServerWar (APPSERVERID BIGINT, WARNAME VARCHAR(100), LASTPINGTIME BIGINT)",
				"CREATE TABLE IF NOT EXISTS AppServerHeartbeat (ID BIGINT PRIMARY KEY, PROPAGATE_ID BIGINT, LASTPINGTIME BIGINT)",
				"CREATE TABLE IF NOT EXISTS AppServerVersion (VERSIONID BIGINT PRIMARY KEY, CATEGORY VARCHAR(100), ISMAINAPPGRID INT)",
				"CREATE TABLE IF NOT EXISTS GridResources (RESOURCEID BIGINT PRIMARY KEY, OPERATIONALSTATUS INT)",
				"CREATE TABLE IF NOT EXISTS GridServices (SERVICEID BIGINT PRIMARY KEY, METADATAID BIGINT, ACCOUNTID BIGINT)",
				"CREATE TABLE IF NOT EXISTS GridAccount (ACCOUNTID BIGINT PRIMARY KEY, ADDRESSID BIGINT, USERNAME VARCHAR(100))",
				"MERGE INTO AppServerVersion KEY (VERSIONID) VALUES (979, 'main', 1)",
				"MERGE INTO AppServer KEY (ID) VALUES (970, '10.9.0.70', 979, 1), (971, '10.9.0.71', 979, 1)",
				"MERGE INTO GridResources KEY (RESOURCEID) VALUES (970, 1), (971, 1)",
				"MERGE INTO GridServices KEY (SERVICEID) VALUES (970, 1, 9970)",
				"MERGE INTO GridAccount KEY (ACCOUNTID) VALUES (9970, 1, 'sas')",
				"DELETE FROM AppServerWar WHERE APPSERVERID IN (970, 971)",
				"INSERT INTO AppServerWar VALUES (970, '', " + (now - 600000) + "), (971, 'ROOT2', " + now + "), (971, '', " + now + ")");
		// 970 has the lower id but a ping ten minutes old, so the coordinator expected is 971.
		assertEquals(Long.valueOf(971), AppServerMonitor.getCoordinatorDetails().id);

		AppServerMonitor.handleAppServerFailure(970L);
		try (Connection c = RelationalAPI.newConnection(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT OPERATIONALSTATUS FROM GridResources WHERE RESOURCEID = 970")) {
			// The result of next is not checked; a missing row would fail at getInt instead.
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}
}

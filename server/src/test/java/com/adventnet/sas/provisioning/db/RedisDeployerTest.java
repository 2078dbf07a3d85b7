/*
 * Seeds the grid tables with Redis cluster 901, whose master is account 902 and slave account 903,
 * with account 904 left unassigned, then calls RedisDeployer.handlePreFailure for the failed
 * master. The install on the replacement host is expected to throw. The checks cover what was done
 * before that: the chosen replacement IP, the cluster's failure flag, and the new master and slave
 * ids.
 */
package com.adventnet.sas.provisioning.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sas.provisioning.Type;
import com.adventnet.sas.provisioning.cluster.FailureDetail;
import com.adventnet.sas.provisioning.cluster.RedisClusterMonitor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;

import org.junit.Test;

public class RedisDeployerTest {

	/**
	 * Runs every statement on one fresh connection; used for both setup and cleanup.
	 */
	private static void sql(String... sqls) throws Exception {
		try (Connection c = RelationalAPI.newConnection(); Statement s = c.createStatement()) {
			for (String sql : sqls) {
				s.execute(sql);
			}
		}
	}

	@Test
	public void aFailedMasterIsReplacedByAFreeServerBehindItsSlave() throws Exception {
		sql("CREATE TABLE IF NOT EXISTS GridConfiguration (NAME VARCHAR(255) PRIMARY KEY, VALUE VARCHAR(4000))",
				"CREATE TABLE IF NOT EXISTS DBNode (DBCLUSTERID BIGINT, IP VARCHAR(50), ROLE VARCHAR(10))",
				"CREATE TABLE IF NOT EXISTS GridAddress (ADDRESSID BIGINT PRIMARY KEY, ADDRESS VARCHAR(100))",
				"CREATE TABLE IF NOT EXISTS GridAccount (ACCOUNTID BIGINT PRIMARY KEY, ADDRESSID BIGINT, USERNAME VARCHAR(100))",
				"CREATE TABLE IF NOT EXISTS RedisCluster (CLUSTERID BIGINT PRIMARY KEY, MASTERID BIGINT, SLAVEID BIGINT, SECSLAVEID BIGINT)",
				"MERGE INTO GridConfiguration KEY (NAME) VALUES ('server-username', 'sas'), ('redis-instance', 'redis')",
				"MERGE INTO GridAddress KEY (ADDRESSID) VALUES (801, '10.8.0.1'), (802, '10.8.0.2'), (803, '10.8.0.3'), (804, '10.8.0.4')",
				"MERGE INTO GridAccount KEY (ACCOUNTID) VALUES (901, 801, 'sas'), (902, 802, 'sas'), (903, 803, 'sas'), (904, 804, 'sas')",
				"MERGE INTO RedisCluster KEY (CLUSTERID) VALUES (901, 902, 903, NULL)");
		FailureDetail detail = new FailureDetail(902L, "10.8.0.2", Collections.singletonList("REDIS"));
		detail.publicIP = "10.8.0.1";
		detail.masterIP = "10.8.0.2";
		detail.slaveIP = "10.8.0.3";
		detail.clusterID = 901L;
		detail.nodeType = Type.MASTER;
		try {
			new RedisDeployer().handlePreFailure(detail);
			fail("the new slave cannot be installed from this host");
		} catch (Exception expected) {
			// the install on 10.8.0.4 needs the grid's credentials and that server
		} finally {
			// Only the two configuration rows are removed; the other seeded rows stay for later
			// runs.
			sql("DELETE FROM GridConfiguration WHERE NAME IN ('server-username', 'redis-instance')");
		}
		assertEquals("10.8.0.4", detail.replacementIP);
		assertTrue(RedisClusterMonitor.handlingFailure.get(901L));
		try (Connection c = RelationalAPI.newConnection(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT MASTERID, SLAVEID FROM RedisCluster WHERE CLUSTERID = 901")) {
			assertTrue(rs.next());
			assertEquals(903L, rs.getLong(1));
			assertEquals(904L, rs.getLong(2));
		}
	}
}

/*
 * Checks on H2 tables that Propagator.propagate writes its Propagation row and the heartbeat's
 * PROPAGATE_ID in its own transaction. The work survives the caller's rollback and the caller's
 * transaction is still current afterwards. When the heartbeat update fails, the Propagation row is
 * gone and no transaction is left open.
 */
package com.adventnet.sas.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataAccess;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.transaction.Transaction;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

public class PropagatorTest {

    /**
     * Runs before each test: it skips when H2 is absent, empties Propagation and resets heartbeat
     * 7 to PROPAGATE_ID 0; the second test drops AppServerHeartbeat, so it is created again here.
     */
    @Before
    public void tables() throws Exception {
        try {
            Class.forName("org.h2.Driver");
        } catch (ClassNotFoundException e) {
            Assume.assumeNoException("H2 is not on the class path", e);
        }
        sql("CREATE TABLE IF NOT EXISTS Propagation (ID BIGINT PRIMARY KEY, REQUESTED_WORK BIGINT, REQUESTED_TIME BIGINT, REQUESTED_TYPE INT, REQUESTED_WORK_1 VARCHAR(255))");
        sql("CREATE TABLE IF NOT EXISTS AppServerHeartbeat (ID BIGINT PRIMARY KEY, PROPAGATE_ID BIGINT)");
        sql("DELETE FROM Propagation");
        sql("MERGE INTO AppServerHeartbeat KEY (ID) VALUES (7, 0)");
    }

    private static void sql(String sql) throws Exception {
        try (Connection c = RelationalAPI.newConnection(); Statement s = c.createStatement()) {
            s.execute(sql);
        }
    }

    /**
     * Returns the first column of the first row as a long, failing if the query returns no row.
     */
    private static long single(String sql) throws Exception {
        try (Connection c = RelationalAPI.newConnection(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            assertTrue(rs.next());
            return rs.getLong(1);
        }
    }

    @Test
    public void propagateCommitsItsWorkApartFromTheCallersTransaction() throws Exception {
        DataAccess.getTransactionManager().begin();
        Transaction callers = DataAccess.getTransactionManager().getTransaction();
        try {
            Propagator.propagate(42L, Propagator.PropagationType.GRIDDETAILS_PROPAGATION);
            assertSame(callers, DataAccess.getTransactionManager().getTransaction());
        } finally {
            // The caller's rollback comes before the checks, so any row found afterwards was
            // committed by propagate itself.
            DataAccess.getTransactionManager().rollback();
        }
        long id = single("SELECT ID FROM Propagation WHERE REQUESTED_WORK = 42 AND REQUESTED_TYPE = " + Propagator.PropagationType.GRIDDETAILS_PROPAGATION.ordinal());
        // Heartbeat row 7 must point at the id of the new Propagation row.
        assertEquals(id, single("SELECT PROPAGATE_ID FROM AppServerHeartbeat WHERE ID = 7"));
    }

    @Test
    public void failedHeartbeatUpdateRollsTheWorkBack() throws Exception {
        sql("DROP TABLE AppServerHeartbeat");
        try {
            Propagator.propagate("cache", Propagator.PropagationType.PUBLIC_KEY_CACHE_PROPAGATION);
            fail("the update of a missing table must fail");
        } catch (Exception expected) {
            assertEquals(0, single("SELECT COUNT(*) FROM Propagation"));
            assertNull(DataAccess.getTransactionManager().getTransaction());
        }
    }
}

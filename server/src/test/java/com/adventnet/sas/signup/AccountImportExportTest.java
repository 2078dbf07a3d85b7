/*
 * Seeds H2 with user domain 11 (login acme) on customer 1, customers 1 and 2 with their masters,
 * and DBNode entries for master cluster 21. It then records a move of domain 11 to customer 2 as
 * job 5 and tries the same move again as job 6. The second call must throw with 'already in
 * progress', and only the row for job 5 may remain.
 */
package com.adventnet.sas.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Assume;
import org.junit.Test;

/**
 * A data space's move starts by recording it, with its source schema and the source master as the
 * dump host, through the named queries of conf/sas-queries.properties; a second move of the same
 * data space is refused while the first one runs.
 */
public class AccountImportExportTest {

    @Test
    public void aMoveIsRecordedOnceWhileItRuns() throws Exception {
        try {
            Class.forName("org.h2.Driver");
        } catch (ClassNotFoundException e) {
            // Without the H2 driver the test is skipped, not failed.
            Assume.assumeNoException("H2 is not on the class path", e);
        }
        try (Connection c = RelationalAPI.newConnection(); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE IF NOT EXISTS GridConfiguration (NAME VARCHAR(255) PRIMARY KEY, VALUE VARCHAR(4000))");
            s.execute("MERGE INTO GridConfiguration KEY (NAME) VALUES ('max-concurrent-moveds-dest', '3')");
            s.execute("CREATE TABLE IF NOT EXISTS UserDomains (ID BIGINT PRIMARY KEY, LOGINNAME VARCHAR(100), CUSTOMERID BIGINT, ACCOUNTSTATUS INT)");
            s.execute("CREATE TABLE IF NOT EXISTS CustomerDatabase (CUSTOMERID BIGINT PRIMARY KEY, SCHEMANAME VARCHAR(100), DBMASTERID BIGINT, ISONLINE BOOLEAN, GRIDNUMBER INT)");
            s.execute("CREATE TABLE IF NOT EXISTS DBNode (DBCLUSTERID BIGINT, IP VARCHAR(50), ROLE VARCHAR(10))");
            s.execute("CREATE TABLE IF NOT EXISTS AccImportExport (ID BIGINT, FROMCUSTOMERID BIGINT, TOCUSTOMERID BIGINT, LOGINNAME VARCHAR(100), JOBID BIGINT, MESSAGE VARCHAR(4000), ADDED_TIME BIGINT, REF_ZAC_ID BIGINT, DUMPIP VARCHAR(50), STEP INT DEFAULT 1, STATUS INT DEFAULT 1, RETRY INT DEFAULT 3)");
            s.execute("MERGE INTO UserDomains KEY (ID) VALUES (11, 'acme', 1, 1)");
            s.execute("MERGE INTO CustomerDatabase KEY (CUSTOMERID) VALUES (1, 'db1', 21, TRUE, 1), (2, 'db2', 22, TRUE, 1)");
            s.execute("DELETE FROM DBNode");
            s.execute("INSERT INTO DBNode VALUES (21, '127.0.0.1', 'MASTER'), (21, 'localhost', 'SLAVE')");
            s.execute("DELETE FROM AccImportExport");
        }

        AccountImportExport.addImportExportDataDetails(11L, 2L, "acme", 5L, false);
        try {
            AccountImportExport.addImportExportDataDetails(11L, 2L, "acme", 6L, true);
            fail("a second move of a moving data space must be refused");
        } catch (Exception expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("already in progress"));
        }

        // Domain 11 is on customer 1, so FROMCUSTOMERID should be 1 and the dump host the master
        // of cluster 21, which is db1's DBMASTERID.
        try (Connection c = RelationalAPI.newConnection(); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("SELECT FROMCUSTOMERID, TOCUSTOMERID, DUMPIP, JOBID FROM AccImportExport")) {
            assertTrue(rs.next());
            assertEquals(1L, rs.getLong(1));
            assertEquals(2L, rs.getLong(2));
            assertEquals("127.0.0.1", rs.getString(3));
            assertEquals(5L, rs.getLong(4));
            // A second row would mean the refused call still recorded itself.
            assertTrue(!rs.next());
        }
    }
}

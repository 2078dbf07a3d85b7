/*
 * Creates a source schema db901 and a destination schema db902 on the loopback MariaDB server and
 * stores the master's current binlog position as job 5's starting point. It then runs a
 * BinlogParser thread on a MysqlMoveDataspace set up for those schemas, inserts one source row and
 * polls the destination until the row appears. Afterwards the parser is interrupted and the
 * database system properties are restored, whatever the outcome.
 */
package com.adventnet.sas.moveds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.sas.ds.QueryProvider;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Assume;
import org.junit.Test;

/**
 * A row written in the source schema of a moving data space reaches the destination schema through
 * the mover's binlog parser, reading the binary log of the MariaDB server on loopback that .ci/run
 * starts; the parser records how far it has read.
 */
public class BinlogParserTest {

    /**
     * The root password comes from the mysql-root-password system property, with a fixed default.
     */
    private static final String PASSWORD = System.getProperty("mysql-root-password", "platform2");
    private static final String SERVER = "jdbc:mysql://address=(protocol=tcp)(host=127.0.0.1)(port=3306)/";

    @Test
    public void aSourceRowIsCopiedToTheDestination() throws Exception {
        Connection con;
        try {
            Class.forName("org.gjt.mm.mysql.Driver");
            con = DriverManager.getConnection(SERVER + "mysql", "root", PASSWORD);
        } catch (Exception e) {
            // Without the driver or the server the test is skipped, not failed.
            Assume.assumeNoException("no MariaDB server or driver", e);
            return;
        }
        // Saved so the finally block can put the program's own database URL back, or clear it if
        // there was none.
        String url = System.getProperty("com.adventnet.db.url");
        // The program's database is the destination schema.
        System.setProperty("com.adventnet.db.url", SERVER + "db902");
        System.setProperty("com.adventnet.db.user", "root");
        System.setProperty("com.adventnet.db.password", PASSWORD);
        BinlogParser parser = null;
        try (Statement s = con.createStatement()) {
            // Dropping both schemas first gives each run empty tables, so a row with ID 7 cannot
            // be left over from an earlier run.
            s.execute("DROP DATABASE IF EXISTS db901");
            s.execute("DROP DATABASE IF EXISTS db902");
            s.execute("CREATE DATABASE db901");
            s.execute("CREATE DATABASE db902");
            s.execute("CREATE TABLE db901.Notes (ID BIGINT PRIMARY KEY, TEXT VARCHAR(50))");
            s.execute("CREATE TABLE db902.Notes (ID BIGINT PRIMARY KEY, TEXT VARCHAR(50))");
            s.execute("CREATE TABLE db902.Application (APPLICATIONID BIGINT, APPLICATIONNAME VARCHAR(50))");
            s.execute("CREATE TABLE db902.MoveDsBinlogPos_77 (JOBID BIGINT PRIMARY KEY, fileName VARCHAR(100), position BIGINT, EVENTTIME BIGINT)");
            s.execute("USE db902");
            // The named queries take 77, the refZacId set below, and 11, the domain in
            // userDomainIds; the insert's two remaining ? placeholders are replaced in order by
            // 'Notes' and 1.
            s.execute(QueryProvider.get("com.adventnet.sas.moveds.BinlogParser.createMoveDsInclTable", 77L));
            s.execute(QueryProvider.get("com.adventnet.sas.moveds.BinlogParser.insertMoveDsInclTable", 77L, 11L).replaceFirst("\\?", "'Notes'").replaceFirst("\\?", "1"));
            long start;
            // The master's file and position become the row for JOBID 5, matching jobID below;
            // start is kept to check later that the stored position has advanced.
            try (ResultSet rs = s.executeQuery("SHOW MASTER STATUS")) {
                assertTrue(rs.next());
                start = rs.getLong(2);
                s.execute("INSERT INTO db902.MoveDsBinlogPos_77 VALUES (5, '" + rs.getString(1) + "', " + rs.getLong(2) + ", 0)");
            }

            MysqlMoveDataspace moveds = new MysqlMoveDataspace();
            moveds.srcNodeIP = "127.0.0.1";
            moveds.rootPassword = PASSWORD;
            moveds.srcSchema = "db901";
            moveds.destSchema = "db902";
            moveds.destMasterID = 2L;
            moveds.fromCustomerId = 901L;
            moveds.toCustomerId = 902L;
            moveds.refZacId = 77L;
            moveds.jobID = 5L;
            moveds.userDomainIds = Arrays.asList(11L);
            moveds.loginNames = Arrays.asList("acme");
            moveds.idVsInfo = Collections.singletonMap(11L, new JSONObject());
            parser = new BinlogParser(moveds);
            // As a daemon, the parser thread cannot keep the JVM running if interrupt does not
            // stop it.
            parser.setDaemon(true);
            parser.start();

            s.execute("INSERT INTO db901.Notes VALUES (7, 'seven')");
            String copied = null;
            // Polls every 100 ms, at most 150 times (about 15 seconds), and stops early once the
            // row appears or the parser reports an exception.
            for (int i = 0; i < 150 && copied == null && parser.getBinlogParserException() == null; i++) {
                Thread.sleep(100);
                try (ResultSet rs = s.executeQuery("SELECT TEXT FROM db902.Notes WHERE ID = 7")) {
                    copied = rs.next() ? rs.getString(1) : null;
                }
            }
            assertNull(parser.getBinlogParserException());
            assertEquals("seven", copied);
            // The stored position must have moved past start, which shows the parser saved how far
            // it had read.
            try (ResultSet rs = s.executeQuery("SELECT position > " + start + " FROM db902.MoveDsBinlogPos_77 WHERE JOBID = 5")) {
                assertTrue(rs.next() && rs.getBoolean(1));
            }
        } finally {
            if (parser != null) {
                parser.interrupt();
            }
            if (url == null) {
                System.clearProperty("com.adventnet.db.url");
            } else {
                System.setProperty("com.adventnet.db.url", url);
            }
            System.clearProperty("com.adventnet.db.user");
            System.clearProperty("com.adventnet.db.password");
            con.close();
        }
    }
}

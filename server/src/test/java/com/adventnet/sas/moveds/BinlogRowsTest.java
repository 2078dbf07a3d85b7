/*
 * Opens a BinaryLogClient at the master's current binlog file and position, with an
 * EventDeserializer whose write and update handlers, both the plain and the EXT variants, are the
 * mover's Ext deserializers sharing one table-map cache. A listener queues only the write and
 * update row events. The test then inserts and updates one Marker row and checks the queued cell
 * values.
 */
package com.adventnet.sas.moveds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.github.shyiko.mysql.binlog.BinaryLogClient;
import com.github.shyiko.mysql.binlog.event.EventType;
import com.github.shyiko.mysql.binlog.event.TableMapEventData;
import com.github.shyiko.mysql.binlog.event.UpdateRowsEventData;
import com.github.shyiko.mysql.binlog.event.WriteRowsEventData;
import com.github.shyiko.mysql.binlog.event.deserialization.EventDataDeserializer;
import com.github.shyiko.mysql.binlog.event.deserialization.EventDeserializer;
import com.github.shyiko.mysql.binlog.event.deserialization.EventHeaderV4Deserializer;
import com.github.shyiko.mysql.binlog.event.deserialization.NullEventDataDeserializer;
import com.github.shyiko.mysql.binlog.event.deserialization.TableMapEventDataDeserializer;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Test;

/**
 * A change made in the MariaDB server on loopback (started by .ci/run with a ROW binlog) comes
 * back through the mover's row deserializers, with the temporal cells as text.
 */
public class BinlogRowsTest {

    private static final String PASSWORD = System.getProperty("mysql-root-password", "platform2");

    @Test
    public void insertAndUpdateAreReadFromTheBinlog() throws Exception {
        Connection con;
        try {
            Class.forName("org.gjt.mm.mysql.Driver");
            con = DriverManager.getConnection("jdbc:mysql://address=(protocol=tcp)(host=127.0.0.1)(port=3306)/mysql", "root", PASSWORD);
        } catch (Exception e) {
            // Without the driver or the server the test is skipped, not failed.
            Assume.assumeNoException("no MariaDB server or driver", e);
            return;
        }
        try (Statement s = con.createStatement()) {
            // IF NOT EXISTS together with DELETE lets the schema stay between runs while the table
            // starts empty, so inserting ID 7 cannot hit a duplicate key.
            s.execute("CREATE DATABASE IF NOT EXISTS movedstest");
            s.execute("CREATE TABLE IF NOT EXISTS movedstest.Marker (ID BIGINT PRIMARY KEY, NAME VARCHAR(20), ADDED DATETIME)");
            s.execute("DELETE FROM movedstest.Marker");
            String file;
            long position;
            // The position is read after the DELETE, so the client starts past it and the first
            // queued row event is the insert.
            try (ResultSet rs = s.executeQuery("SHOW MASTER STATUS")) {
                assertTrue(rs.next());
                file = rs.getString(1);
                position = rs.getLong(2);
            }
            // EventDeserializer records each TABLE_MAP event here by table id, and the row
            // deserializers look up column types in this same map.
            Map<Long, TableMapEventData> tables = new HashMap<>();
            Map<EventType, EventDataDeserializer> deserializers = new IdentityHashMap<>();
            deserializers.put(EventType.TABLE_MAP, new TableMapEventDataDeserializer());
            deserializers.put(EventType.WRITE_ROWS, new ExtWriteRowsEventDataDeserilizer(tables));
            deserializers.put(EventType.UPDATE_ROWS, new ExtUpdateRowsEventDataDeserializer(tables));
            // The EXT_ types are the version-2 row events, which carry an extra header section;
            // setMayContainExtraInformation(true) lets the deserializer read past it.
            deserializers.put(EventType.EXT_WRITE_ROWS, new ExtWriteRowsEventDataDeserilizer(tables).setMayContainExtraInformation(true));
            deserializers.put(EventType.EXT_UPDATE_ROWS, new ExtUpdateRowsEventDataDeserializer(tables).setMayContainExtraInformation(true));
            EventDeserializer deserializer = new EventDeserializer(new EventHeaderV4Deserializer(), new NullEventDataDeserializer(), deserializers, tables);
            // With this mode string cells arrive as byte[], which is why the name is compared as
            // bytes; the DATETIME cell also comes back as bytes holding text.
            deserializer.setCompatibilityMode(EventDeserializer.CompatibilityMode.CHAR_AND_BINARY_AS_BYTE_ARRAY);

            BinaryLogClient client = new BinaryLogClient("127.0.0.1", 3306, "root", PASSWORD);
            client.setBinlogFilename(file);
            client.setBinlogPosition(position);
            client.setEventDeserializer(deserializer);
            BlockingQueue<Object> rows = new LinkedBlockingQueue<>();
            client.registerEventListener(event -> {
                if (event.getData() instanceof WriteRowsEventData || event.getData() instanceof UpdateRowsEventData) {
                    rows.add(event.getData());
                }
            });
            // connect(5000) waits up to five seconds for the connection, then returns while the
            // client goes on reading events on its own thread.
            client.connect(5000);
            try {
                s.execute("INSERT INTO movedstest.Marker VALUES (7, 'seven', '2020-03-15 10:30:45')");
                s.execute("UPDATE movedstest.Marker SET NAME = 'eight' WHERE ID = 7");

                // poll gives null if no event arrives within ten seconds, and the next line then
                // fails instead of hanging.
                WriteRowsEventData insert = (WriteRowsEventData) rows.poll(10, TimeUnit.SECONDS);
                Serializable[] row = insert.getRows().get(0);
                assertEquals(7L, row[0]);
                assertArrayEquals("seven".getBytes(), (byte[]) row[1]);
                // The expected text has no zero padding in month or day and ends in a fraction:
                // 2020-03-15 10:30:45 becomes 2020-3-15 10:30:45.0.
                assertEquals("2020-3-15 10:30:45.0", new String((byte[]) row[2]));

                UpdateRowsEventData update = (UpdateRowsEventData) rows.poll(10, TimeUnit.SECONDS);
                // Each update row pairs the before image, as the key, with the after image, as the
                // value.
                Map.Entry<Serializable[], Serializable[]> change = update.getRows().get(0);
                assertArrayEquals("seven".getBytes(), (byte[]) change.getKey()[1]);
                assertArrayEquals("eight".getBytes(), (byte[]) change.getValue()[1]);
            } finally {
                client.disconnect();
            }
        } finally {
            con.close();
        }
    }
}

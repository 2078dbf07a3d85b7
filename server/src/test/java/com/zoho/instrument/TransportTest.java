/*
 * Sets up a loopback TCP server socket and a small HTTP inventory endpoint whose response headers
 * name that socket's host and port. A TCPClient is pointed at the inventory, and an empty
 * ServerMetrics is sent through it. The test then accepts the client's connection and reads two
 * length-prefixed messages: first a Properties handshake, then the metrics body, whose leading
 * shorts and long are checked one field at a time.
 */
package com.zoho.instrument;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.zoho.instrument.transport.HandShake;
import com.zoho.instrument.transport.TCPClient;

public class TransportTest {

    /** The inventory names the server; the client sends its handshake, then the metrics through Streamer. */
    @Test
    public void serverMetricsReachTheServerInChunks() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 picks a free port, and the backlog of 1 is enough for the one client that
        // connects.
        try (ServerSocket server = new ServerSocket(0, 1, loopback)) {
            HttpServer inventory = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            // The handler answers with headers only, because length -1 in sendResponseHeaders
            // means the response has no body.
            inventory.createContext("/InventoryServlet", ex -> {
                ex.getResponseHeaders().add("monitoring-server-ip-timeseries", loopback.getHostAddress());
                ex.getResponseHeaders().add("monitoring-server-port-timeseries", "" + server.getLocalPort());
                ex.sendResponseHeaders(200, -1);
                ex.close();
            });
            inventory.start();
            try {
                TCPClient client = new TCPClient();
                // The first handshake argument is the inventory's host:port. The TCP socket's
                // address reaches the client only through the inventory's response headers.
                client.setHandShake(new HandShake(loopback.getHostAddress() + ":" + inventory.getAddress().getPort(), "mi", "127.0.0.1", "8080"));
                client.setMetricType(MetricHolder.MetricHolderType.SERVERMETRICS);
                client.setIsNewFormat(true);
                client.initialize();
                ServerMetrics metrics = new ServerMetrics();
                // The value 600000 ms is the long read back after the body's first two shorts.
                metrics.setDelayTime(600000L);
                client.sendDataToServer(metrics);

                try (Socket s = server.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    Properties hello = new Properties();
                    hello.load(new ByteArrayInputStream(readMessage(in)));
                    assertEquals("true", hello.getProperty("format"));
                    DataInputStream body = new DataInputStream(new ByteArrayInputStream(readMessage(in)));
                    assertEquals(-25, body.readShort());
                    assertEquals(2, body.readShort());
                    assertEquals(600000L, body.readLong());
                    assertEquals(0, body.readShort());
                    assertEquals(0, body.readShort());
                }
            } finally {
                inventory.stop(0);
            }
        }
    }

    /**
     * Joins the chunks of one message, each sent as an int length followed by that many bytes, and
     * stops at the first length of 0 or less. For example, lengths 5, 3, 0 yield 8 bytes. If the
     * stream ends before the terminating length, readInt throws EOFException.
     */
    private static byte[] readMessage(DataInputStream in) throws Exception {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        for (int len = in.readInt(); len > 0; len = in.readInt()) {
            message.write(in.readNBytes(len));
        }
        return message.toByteArray();
    }
}

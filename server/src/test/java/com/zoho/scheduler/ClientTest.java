/*
 * Runs the scheduler Client against a local job socket and HTTP server and checks the results it
 * reports for dispatched jobs. connect() starts an HTTP server whose admin answers lead the Client
 * to the job socket, then starts the Client with category 5 on its own thread. It keeps the one
 * accepted connection, which both tests share. dispatch() writes a job as properties text and
 * reads the Client's length-prefixed frames back.
 */
package com.zoho.scheduler;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A stand-in task engine server dispatches jobs to this server's Client, which runs them and sends
 * back how they went.
 */
public class ClientTest {

    /**
     * CountingJob sets this to the id it was run with, so a test can see that the job really ran
     * in this JVM.
     */
    static final AtomicLong RAN = new AtomicLong();

    public static class CountingJob implements RunnableJob {
        public void run(long jobID) {
            RAN.set(jobID);
        }
    }

    private static Socket server;
    private static DataInputStream in;

    @BeforeClass
    public static void connect() throws Exception {
        // Without the H2 driver the class is skipped, not failed, since RelationalAPI's default
        // database is in-memory H2.
        try {
            Class.forName("org.h2.Driver");
        } catch (ClassNotFoundException e) {
            Assume.assumeNoException("H2 is not on the class path", e);
        }
        try (Connection c = RelationalAPI.newConnection(); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE IF NOT EXISTS GridConfiguration (NAME VARCHAR(255) PRIMARY KEY, VALUE VARCHAR(4000))");
            s.execute("MERGE INTO GridConfiguration KEY (NAME) VALUES ('default-grid-schedules-category', 'grid-schedules')");
        }
        System.setProperty("TransactionTimeOut", "30");
        // Port 0 picks a free port, and backlog 1 suffices because only the Client connects.
        ServerSocket jobs = new ServerSocket(0, 1, InetAddress());
        HttpServer admin = HttpServer.create(new InetSocketAddress(InetAddress(), 0), 0);
        admin.createContext("/AdminServlet", ex -> {
            ex.getResponseHeaders().add("ip", "127.0.0.1");
            // The port answer depends on the opr header. For get-ip-port-of-category it is the job
            // socket, so the Client connects there; for any other operation it is this HTTP server
            // again.
            ex.getResponseHeaders().add("port", String.valueOf("get-ip-port-of-category".equals(ex.getRequestHeaders().getFirst("opr")) ? jobs.getLocalPort() : admin.getAddress().getPort()));
            ex.getResponseHeaders().add("queue", "test-queue");
            reply(ex, "");
        });
        admin.createContext("/ScheduleServlet", ex -> reply(ex, "2"));
        admin.start();
        HTTPRequestInvoker.setLVSandScheme("127.0.0.1:" + admin.getAddress().getPort(), true);
        new Thread(new Client(5L, true)).start();
        // This blocks until the Client thread connects, and the first frame it sends must carry
        // category 5, the value given to its constructor.
        server = jobs.accept();
        in = new DataInputStream(server.getInputStream());
        assertEquals("5", readFrame().getProperty("category"));
    }

    private static java.net.InetAddress InetAddress() {
        return java.net.InetAddress.getLoopbackAddress();
    }

    private static void reply(HttpExchange ex, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Properties readFrame() throws Exception {
        // Each frame is an unsigned 16-bit length, so at most 65535 bytes, followed by that many
        // bytes of UTF-8 properties text.
        byte[] data = new byte[in.readUnsignedShort()];
        in.readFully(data);
        Properties props = new Properties();
        props.load(new StringReader(new String(data, StandardCharsets.UTF_8)));
        return props;
    }

    private static Properties dispatch(long jobID, String className) throws Exception {
        QueuedJob job = new QueuedJob(jobID, className);
        job.setQueueID(9L);
        job.setSchema(1L);
        job.setUserID(3L);
        job.setTimeOfExecution(System.currentTimeMillis());
        StringWriter text = new StringWriter();
        QueuedJobMarshaller.getPropsToSendToClient(job).store(text, null);
        OutputStream out = server.getOutputStream();
        out.write((text + "EOF\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        Properties done = readFrame();
        // Frames with property "1" equal to "1" and no "2" are skipped, and the first other frame
        // is returned as the job's result.
        while ("1".equals(done.getProperty("1")) && done.getProperty("2") == null) {
            done = readFrame();
        }
        return done;
    }

    @Test
    public void dispatchedJobRunsAndGoesBack() throws Exception {
        Properties done = dispatch(77L, CountingJob.class.getName());
        assertEquals("77", done.getProperty("2"));
        assertEquals("true", done.getProperty("5"));
        assertEquals(77L, RAN.get());
    }

    @Test
    public void jobClassThatIsNoRunnableJobGoesBackFailed() throws Exception {
        // String is not a RunnableJob, so the Client answers with "false" under "5" instead of
        // running it.
        Properties done = dispatch(78L, String.class.getName());
        assertEquals("78", done.getProperty("2"));
        assertEquals("false", done.getProperty("5"));
    }
}

/*
 * Points HTTPRequestInvoker at a local HTTP server and checks the request that
 * GridUtil.updateSchedule sends for job 81. The admin context gives queue id 12 only for the
 * configured queue and service id, and always returns its own address as ip and port. The schedule
 * context records the q header and the JSON body for the test to parse.
 */
package com.zoho.scheduler;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.sun.net.httpserver.HttpServer;
import com.zoho.sas.util.GridUtil;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Assume;
import org.junit.Test;

/**
 * The grid's schedule action changes a job on a stand-in task engine server through JobScheduler.
 */
public class JobSchedulerTest {

    @Test
    public void updateScheduleSendsTheJobToTheTaskEngine() throws Exception {
        try {
            Class.forName("org.h2.Driver");
        } catch (ClassNotFoundException e) {
            Assume.assumeNoException("H2 is not on the class path", e);
        }
        try (Connection c = RelationalAPI.newConnection(); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE IF NOT EXISTS GridConfiguration (NAME VARCHAR(255) PRIMARY KEY, VALUE VARCHAR(4000))");
            // These rows give the queue name and service id that the admin handler below requires
            // before it answers with a queue id.
            s.execute("MERGE INTO GridConfiguration KEY (NAME) VALUES ('sas-default-queue', 'sas-queue'), ('service-id', '4')");
        }
        // With capacity 1, a second schedule call would make add throw inside the handler, so the
        // test expects a single call.
        BlockingQueue<String> calls = new ArrayBlockingQueue<String>(1);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/AdminServlet", ex -> {
            String opr = ex.getRequestHeaders().getFirst("opr");
            if ("get-queueid-of-queue".equals(opr) && "sas-queue".equals(ex.getRequestHeaders().getFirst("queue"))
                    && "4".equals(ex.getRequestHeaders().getFirst("service-id"))) {
                ex.getResponseHeaders().add("queue-id", "12");
            }
            ex.getResponseHeaders().add("ip", "127.0.0.1");
            ex.getResponseHeaders().add("port", String.valueOf(server.getAddress().getPort()));
            // Length -1 sends no body, so the answer is carried entirely in headers.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.createContext("/ScheduleServlet", ex -> {
            calls.add(ex.getRequestHeaders().getFirst("q") + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                out.flush();
            }
        });
        server.start();
        Map<String, String[]> params = new HashMap<String, String[]>();
        params.put("jobid", new String[] {"81"});
        // Status 0 is expected to come back as ADMIN_STATUS false in the job sent to the task
        // engine.
        params.put("status", new String[] {"0"});
        try {
            HTTPRequestInvoker.setLVSandScheme("127.0.0.1:" + server.getAddress().getPort(), true);
            GridUtil.updateSchedule(params);
            String call = calls.poll(10, TimeUnit.SECONDS);
            // The q header must carry queue id 12, which the admin handler returned, not the queue
            // name.
            assertEquals("12", call.substring(0, call.indexOf(' ')));
            JSONObject body = new JSONObject(call.substring(call.indexOf(' ') + 1));
            assertEquals("updateRepetitiveJob", body.getString("method"));
            JSONObject job = body.getJSONArray("args").getJSONObject(0);
            assertEquals("RepetitiveJob", job.getString("TYPE"));
            assertEquals(81L, job.getLong("JOB_ID"));
            assertEquals(false, job.getBoolean("ADMIN_STATUS"));
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}

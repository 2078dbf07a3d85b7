/*
 * Runs the REST helper against a JDK HTTP server on a free loopback port, started before and
 * stopped after each test. The handler echoes the system authorization header and the body as
 * "header|body". It answers 404 outside /agent and /armagent, and stalls the first clear-cache
 * call for 800 ms, counting clear-cache calls in the shared counter.
 */
package com.zoho.accounts.audit.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zoho.accounts.audit.common.ARMAgent.InternalAPI;
import com.zoho.accounts.audit.common.CommonUtil.Operation;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RESTUtilTest {

    private HttpServer agent;
    private String base;
    private final AtomicInteger calls = new AtomicInteger();

    @Before
    public void startAgent() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back when the base URL
        // is built.
        agent = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); //No I18N
        agent.createContext("/", exchange -> { //No I18N
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Because && skips the increment for other paths, only clear-cache requests are
            // counted, and only the first of them sleeps.
            if (exchange.getRequestURI().getPath().equals(InternalAPI.CLEARCACHE.getUrl()) && calls.incrementAndGet() == 1) {
                try {
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // getFirst gives null for an absent header, and string concatenation writes that as
            // "null", which is what the retry test expects.
            byte[] out = (exchange.getRequestHeaders().getFirst(ARMAgent.SYSTEM_AUTHORIZATION) + "|" + body).getBytes(StandardCharsets.UTF_8); //No I18N
            boolean known = exchange.getRequestURI().getPath().startsWith("/agent") || exchange.getRequestURI().getPath().startsWith("/armagent"); //No I18N
            exchange.sendResponseHeaders(known ? 200 : 404, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        // A cached pool lets the retry be served while the first clear-cache request is still
        // asleep.
        agent.setExecutor(Executors.newCachedThreadPool());
        agent.start();
        base = "http://127.0.0.1:" + agent.getAddress().getPort(); //No I18N
    }

    @After
    public void stopAgent() {
        agent.stop(0);
    }

    @Test
    public void sendsSignedRequestToAgent() throws Exception {
        String res = RESTUtil.httpConnectWithException(Operation.POST, InternalAPI.getURL(base, InternalAPI.SEARCH_QUERY_API),
                "{\"auditType\":\"signin\"}", CommonUtil.getISCSignatureHeader(null), 2000, -1, "application/json"); //No I18N
        assertTrue(res, res.matches("SystemAuth Accounts-\\d+-[\\w-]+\\|\\{\"auditType\":\"signin\"\\}")); //No I18N
    }

    @Test
    public void retriesOnlyTimeoutsAndReturnsErrorBody() {
        // The 800 ms stall outlasts the 300 passed here, so one retry makes the second call, and
        // that call returns the echo.
        String res = RESTUtil.httpConnectWithRetry(Operation.POST, InternalAPI.getURL(base, InternalAPI.CLEARCACHE), 2000, 300, "a=1", null, 1); //No I18N
        assertEquals("null|a=1", res); //No I18N
        assertEquals(2, calls.get());
        // The 404 answer's echo comes back as the result.
        assertEquals("null|", RESTUtil.httpConnect(Operation.GET, base + "/missing", null, null, 2000, 2000, null)); //No I18N
    }
}

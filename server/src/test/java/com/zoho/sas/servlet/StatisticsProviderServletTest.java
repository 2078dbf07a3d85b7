/*
 * Calls the statistics servlet's doPost directly with proxy request and response objects and
 * checks the text it writes. Memory and load are reported only when the request's host is this
 * server's local address, and grid totals come from the ClusterStats table.
 */
package com.zoho.sas.servlet;

import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sas.server.GridService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class StatisticsProviderServletTest {

	private static String post(String host, String type) throws Exception {
		// The request proxy answers only getRequestURL, built from the host under test, and
		// getParameter for "type"; every other call returns null.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getRequestURL":
				return new StringBuffer("http://" + host + ":8080/StatisticsProviderServlet");
			case "getParameter":
				return "type".equals(args[0]) ? type : null;
			default:
				return null;
			}
		});
		StringWriter body = new StringWriter();
		PrintWriter writer = new PrintWriter(body);
		// Every response call except getWriter returns null, which is enough for void methods, so
		// the servlet's output lands in body.
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(), new Class<?>[] {HttpServletResponse.class},
				(proxy, method, args) -> "getWriter".equals(method.getName()) ? writer : null);
		new StatisticsProviderServlet().doPost(request, response);
		return body.toString();
	}

	@Test
	public void reportsThisServersMemoryAndLoadToItselfOnly() throws Exception {
		GridService.localAddress = "127.0.0.1";
		String out = post("127.0.0.1", "memory");
		assertTrue(out, out.startsWith("ip=127.0.0.1"));
		assertTrue(out, out.matches("(?s).*memory=\\d+/\\d+ MB.*cpu=[\\d.]+ [\\d.]+ [\\d.]+.*vmmemory=\\d+ MB.*"));
		assertTrue(post("127.0.0.2", "memory").startsWith("error=Request not allowed for this host"));
	}

	@Test
	public void reportsTheGridsTotalAndFreeDataSpaces() throws Exception {
		try (Connection c = RelationalAPI.newConnection(); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE IF NOT EXISTS GridConfiguration (NAME VARCHAR(255) PRIMARY KEY, VALUE VARCHAR(4000))");
			s.execute("CREATE TABLE IF NOT EXISTS ClusterStats (DBCLUSTERID BIGINT PRIMARY KEY, TOTALDATASPACE BIGINT, USEDDATASPACE BIGINT)");
			// With these two rows the totals are 20 + 10 = 30 and the free space is (20 - 5) + (10
			// - 10) = 15, the values asserted below. MERGE keeps reruns from adding them twice.
			s.execute("MERGE INTO ClusterStats KEY (DBCLUSTERID) VALUES (951, 20, 5), (952, 10, 10)");
		}
		GridService.localAddress = "127.0.0.1";
		String out = post("127.0.0.1", "grid_details");
		assertTrue(out, out.contains("Total_Accounts=30") && out.contains("Free_Accounts=15"));
	}
}

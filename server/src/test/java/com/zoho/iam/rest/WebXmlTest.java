package com.zoho.iam.rest;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The web application as WEB-INF/web.xml deploys it: a REST path goes through IAMServletFilter to ICRESTManager. */
public class WebXmlTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void restPathReachesICRESTManager() throws Exception {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(dir.newFolder("tomcat").getPath()); //No I18N
		tomcat.setPort(0);
		tomcat.setAddDefaultWebXmlToWebapp(false);
		Context ctx = tomcat.addWebapp("/accounts", new File("src/main/webapp").getAbsolutePath()); //No I18N
		((StandardJarScanner) ctx.getJarScanner()).setScanClassPath(false);
		tomcat.getConnector();
		tomcat.start();
		try {
			HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/accounts/webclient/v1/nosuchresource").openConnection(); //No I18N
			assertEquals(404, con.getResponseCode());
			try (InputStream in = con.getErrorStream()) {
				JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				assertEquals("INVALID_API_URI", json.getJSONArray("errors").getJSONObject(0).getString("code")); //No I18N
			}
		} finally {
			tomcat.stop();
			tomcat.destroy();
		}
	}
}

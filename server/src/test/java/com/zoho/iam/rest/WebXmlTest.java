package com.zoho.iam.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.adventnet.iam.IAMProxy;
import com.adventnet.zoho.Main;
import com.zoho.accounts.internal.AccountsService;
import com.zoho.accounts.webclient.authorization.ICRESTHandlerImpl;

/**
 * The web application as WEB-INF/web.xml deploys it: the host's listener starts the on-premise
 * AccountsService (whose server home holds conf, as conf and as WEB-INF/conf), a REST path goes through
 * IAMServletFilter to ICRESTManager and a servlet path to its servlet.
 */
public class WebXmlTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void restPathReachesICRESTManager() throws Exception {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(dir.newFolder("tomcat").getPath()); //No I18N
		tomcat.setPort(0);
		tomcat.setAddDefaultWebXmlToWebapp(false);
		Context ctx = tomcat.addWebapp("", new File("src/main/webapp").getAbsolutePath()); //No I18N
		((StandardJarScanner) ctx.getJarScanner()).setScanClassPath(false);
		tomcat.getConnector();
		Path conf = dir.getRoot().toPath().resolve("home/webapps/iam/WEB-INF/conf"); //No I18N
		Files.createDirectories(conf.getParent());
		Files.createSymbolicLink(conf, new File("conf").getAbsoluteFile().toPath()); //No I18N
		Path homeConf = Files.createSymbolicLink(dir.getRoot().toPath().resolve("home/conf"), new File("conf").getAbsoluteFile().toPath()); //No I18N
		Properties properties = (Properties) System.getProperties().clone();
		System.setProperty("server.home", dir.getRoot() + "/home"); //No I18N
		System.setProperty("accounts.setup.class", "com.zoho.accounts.onprem.util.OnPremiseAccountsSetup"); //No I18N
		try {
			tomcat.start();
			assertTrue(ICRESTConfiguration.getICRESTHandler() instanceof ICRESTHandlerImpl);
			assertSame(IAMProxy.serv_userAPI, IAMProxy.getInstance().getUserAPI());
			assertNotNull(IAMProxy.serv_directoryAPI);
			assertTrue(AccountsService.isReadyToServe());
			assertTrue("the cold start installs from the shipped conf", com.zoho.accounts.internal.util.Util.isInstalled()); //No I18N
			assertNotNull("the shipped data seeds the id sequences", com.zoho.accounts.internal.UniqueIDGenerator.getNextZID()); //No I18N
			HttpURLConnection pub = (HttpURLConnection) new URL("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/security/api/service/publickey?servicename=NoSuchService").openConnection(); //No I18N
			pub.setRequestMethod("POST"); //No I18N
			try (InputStream in = pub.getInputStream()) {
				assertEquals("{\"result\":\"failure\"}", new String(in.readAllBytes(), StandardCharsets.UTF_8)); //No I18N
			}
			HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/webclient/v1/nosuchresource").openConnection(); //No I18N
			assertEquals(404, con.getResponseCode());
			try (InputStream in = con.getErrorStream()) {
				JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				assertEquals("INVALID_API_URI", json.getJSONArray("errors").getJSONObject(0).getString("code")); //No I18N
			}
		} finally {
			Files.delete(conf);
			Files.delete(homeConf);
			tomcat.stop();
			tomcat.destroy();
			Main.confPath = null;
			System.setProperties(properties);
		}
	}
}

package com.zoho.accounts.templateengine;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.mail.LocalServer;

/** A system screen rendered from its file under the server home with the caller's values. */
public class TemplateLoaderTest {

	static final Map<String, Object> REQUEST = Map.of("getContextPath", "/iam", "getServerName", "localhost", "getScheme", "http", "getServerPort", 8080, "getRequestURI", "/iam/x"); //No I18N

	static String home;

	@BeforeClass
	public static void start() throws Exception {
		home = System.getProperty("server.home"); //No I18N
		System.setProperty("server.home", Files.createTempDirectory("home").toString()); //No I18N
		LocalServer.start();
	}

	@AfterClass
	public static void stop() {
		LocalServer.stop();
		if(home != null) {
			System.setProperty("server.home", home); //No I18N
		} else {
			System.clearProperty("server.home"); //No I18N
		}
	}

	@Test
	public void screenIsRenderedFromItsFile() throws Exception {
		String name = "screen" + System.nanoTime(); //No I18N
		File tpl = new File(Util.getAsSystemFilePath(false, Util.getServerHome(), "conf", "Accounts", "data", "system", "screen", name) + TemplateLoader.SCREEN_TEMPLATE); //No I18N
		tpl.getParentFile().mkdirs();
		Files.write(tpl.toPath(), "<p>${user} ${za.contextpath} ${userPassword.minlen}</p><#if x??>x</#if>".getBytes(StandardCharsets.UTF_8)); //No I18N
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
				(proxy, method, args) -> REQUEST.get(method.getName()));
		Map<String, Object> data = new HashMap<>();
		data.put("user", "Ann"); //No I18N
		StringWriter out = new StringWriter();
		TemplateLoader.loadScreenContent(request, "AaaServer", name, data, out); //No I18N
		assertEquals("<p>Ann /iam/accounts 8</p>", out.toString()); //No I18N
	}
}

package com.zoho.iam2.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.zoho.BeanUtil;
import com.adventnet.zoho.Main;
import com.zoho.accounts.AccountsConstants;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The temp tokens of federated and cross-DC sign-in: the details are kept under the token and
 * its type until the validity passes, through the cache API as Main sets it up.
 */
public class RedisTempTokenTest {

	@BeforeClass
	public static void start() throws Exception {
		File file = File.createTempFile("zoholite", ".properties"); //No I18N
		file.deleteOnExit();
		Files.write(file.toPath(), ("proxy.handler=com.adventnet.zoho.ProxyHandlerImpl\n" //No I18N
				+ "restbean.cacheinternalapi.classname=com.zoho.iam2.rest.CacheInternalAPIRestProtoImpl\n").getBytes(StandardCharsets.UTF_8)); //No I18N
		BeanUtil.initialize(file.getPath());
		BeanUtil.setUpBeans();
		Main.start();
	}

	@Test
	public void tokenHoldsItsDetailsUntilItExpires() throws Exception {
		String fs = AccountsConstants.TokenType.fs.name();
		String token = CSPersistenceAPIImpl.generateRedisTempToken(fs, "{\"zuid\":\"9002\"}", 60000L); //No I18N
		JSONObject stored = CSPersistenceAPIImpl.validateRedisTempToken(token, fs);
		assertEquals("{\"zuid\":\"9002\"}", stored.getString("details")); //No I18N
		assertEquals(fs, stored.getString("token_type")); //No I18N
		assertNull(CSPersistenceAPIImpl.validateRedisTempToken(token, AccountsConstants.TokenType.pa.name()));

		String expiring = CSPersistenceAPIImpl.generateRedisTempToken(fs, "{}", 1L); //No I18N
		Thread.sleep(20);
		assertNull(CSPersistenceAPIImpl.validateRedisTempToken(expiring, fs));
	}
}

package com.zoho.accounts.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMProxy;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.cache.IAMCacheFactory;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.announcement.Announcement;
import com.zoho.accounts.internal.util.CloseAccountInternalUtil;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.accounts.scheduler.AccountSecretKeyRotation;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.resource.util.RESTConstants;

/**
 * A cold start from the shipped conf, as web.xml deploys the server: the install brings the IAM
 * service's app with its URL and isc key and its Admin role, the secret keys of the labels the code
 * reads (each made by the key handler), the geo files, the message pool and the cache pools, the ISC scopes, the OAuth app groups and the
 * announcements.
 */
public class InstallDataTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void coldStartInstallsWhatTheJobsRead() throws Exception {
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
			String base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort(); //No I18N
			assertEquals("http://localhost:8080", com.adventnet.iam.internal.Util.getIAMURL()); //No I18N

			HttpURLConnection pub = (HttpURLConnection) new URL(base + "/security/api/service/publickey?servicename=AaaServer").openConnection(); //No I18N
			pub.setRequestMethod("POST"); //No I18N
			JSONObject key = new JSONObject(read(pub.getInputStream()));
			assertEquals("success", key.getString("result")); //No I18N
			assertEquals(AppResource.getAppKeyStoreURI("AaaServer", "isc").GET().getPublicKey(), key.getString("publicKey")); //No I18N
			assertNull("a key is its app's own", AppResource.getAppKeyStoreURI("OtherService", "isc").GET()); //No I18N

			JSONArray countries = new JSONObject(read(new URL(base + "/api/public/v1/geodetails?get=countries").openStream())).getJSONArray("COUNTRY"); //No I18N
			JSONObject us = null;
			for (int i = 0; i < countries.length(); i++) {
				if ("us".equals(countries.getJSONObject(i).getString("ISO2_CODE"))) { //No I18N
					us = countries.getJSONObject(i);
				}
			}
			assertTrue(us.getJSONArray("STATES").toList().contains("New York")); //No I18N
			assertEquals(1, us.getInt("DIALING_CODE")); //No I18N

			for (String label : new String[] {"accounts.ear.secret.label", "crossdc.accounts.ear.secret.label", "ZGOAUTHTSE", "recovery_secret", "iamsecret", "device.totp.secret.label", "jwt.auth.key.secret.label", "accounts.ear.secret.label.v2"}) { //No I18N
				assertTrue(label, IAMProxy._getIAMInstance().getCryptoAPI().getSecretKey(label).getSecretKey().length > 0);
				assertEquals(label, CryptoUtil.decrypt(label, CryptoUtil.encrypt(label, label)));
			}
			// The code's own key calls get their keys from the key handler; the exported key that
			// the install posts in migration mode is kept as given, the reference account's own.
			com.zoho.accounts.internal.util.Util.addIAM3Data();
			assertEquals(16, IAMProxy._getIAMInstance().getCryptoAPI().getSecretKey("verify").getSecretKey().length); //No I18N
			assertEquals("EXPORTED", Accounts.getSecretKeyURI("referenceaccount", "ZAC_SECRET_KEY").GET().getKeyAlgorithm()); //No I18N
			assertNull("the rotation walks system's keys only", Accounts.getSecretKeyURI("system", "ZAC_SECRET_KEY").GET()); //No I18N
			// The rotation job keeps a key past its validity as the previous one and makes a new one,
			// which its next run leaves until its validity has passed in turn.
			AccountsProto.Account.SecretKey verify = Accounts.getSecretKeyURI("system", "verify").GET(); //No I18N
			Accounts.getSecretKeyURI("system", "verify").addHeader(RESTConstants.HTTPHeader.CACHE_MIGRATION, "true").PUT(AccountsProto.Account.SecretKey.newBuilder().setModifiedTime(1000L).build()); //No I18N
			AccountSecretKeyRotation.updatingSecretKey();
			AccountSecretKeyRotation.updatingSecretKey();
			AccountsProto.Account.SecretKey rotated = Accounts.getSecretKeyURI("system", "verify").GET(); //No I18N
			assertEquals(verify.getSecretKey(), rotated.getPreviousSecretKey());
			assertEquals(16, rotated.getSecretKey().size());
			assertNotEquals(verify.getSecretKey(), rotated.getSecretKey());
			// The app's Admin role has its id, which the roles' cache hands out.
			String zarid = AppResource.getRoleURI("AaaServer", "Admin").GET().getZarid(); //No I18N
			assertTrue(zarid.length() > 0);
			assertEquals(zarid, ProtoUtil.getZarid("AaaServer", "Admin", false)); //No I18N
			assertTrue("the message pool is on", RedisMessageInterface.isInited()); //No I18N
			assertNotNull(CSPersistenceAPIImpl.getISCScope(1, "profile", 0)); //No I18N
			assertNotNull(OAuthResource.getOAuthAppGroupURI("1000").GET()); //No I18N
			assertNotNull(Announcement.getAppAnnouncement("tfa-banner")); //No I18N
			for (MemCacheConstants pool : MemCacheConstants.values()) {
				assertNotNull(pool.getPoolName(), IAMCacheFactory.getCache(pool.getPoolName(), true));
			}
			// A close-account request, kept in the optional pool, is found again to be confirmed.
			Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(AccountsProto.Account.newBuilder().setZaid("9201").setAccountName("sole").setAccountType("PERSONAL").setIsEnabled(true).build()); //No I18N
			Accounts.getUserURI("9201").addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(AccountsProto.Account.User.newBuilder().setZuid("9202").setUserStatus(1).setFirstName("Sol").setDisplayName("Sol").build()); //No I18N
			String requestId = CloseAccountInternalUtil.initiateRequest("9202", true).getRequestID(); //No I18N
			assertEquals(requestId, CloseAccountInternalUtil.getRequest("9202").getRequestID()); //No I18N
		} finally {
			Files.delete(conf);
			Files.delete(homeConf);
			tomcat.stop();
			tomcat.destroy();
			Main.confPath = null;
			System.setProperties(properties);
		}
	}

	private static String read(InputStream in) throws Exception {
		try (InputStream stream = in) {
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}

/*
 * Checks LDAPAuthFactor's primary password check against an in-memory directory that the class
 * starts once and shuts down after all tests. start seeds a base entry and one user with a known
 * password, verify builds the factor's configuration from a URL and a password, and each test
 * compares the returned status code, where null means the password was accepted.
 */
package com.zoho.accounts.internal.signin.factors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.LDAPAuthentication;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;

import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The on-premise password check: a simple bind to the org's directory, here an in-memory one. */
public class LDAPAuthFactorTest {

	/**
	 * Shared by every test and read for its listen port, so start must run before any verify call.
	 */
	private static InMemoryDirectoryServer directory;

	@BeforeClass
	public static void start() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=acme,dc=example");
		directory = new InMemoryDirectoryServer(config);
		directory.add("dn: dc=acme,dc=example", "objectClass: domain", "dc: acme");
		// The userPassword attribute holds the one password that the bind accepts.
		directory.add("dn: uid=ann,dc=acme,dc=example", "objectClass: inetOrgPerson", "uid: ann", "cn: Ann", "sn: Lee", "userPassword: Secret#2024x");
		directory.startListening();
	}

	@AfterClass
	public static void stop() {
		directory.shutDown(true);
	}

	private static IAMStatusCode.StatusCode verify(String url, String password) throws Exception {
		Map<String, String> configuration = new HashMap<>();
		configuration.put(LDAPAuthentication.LDAPConfiguration.AD_DOMAIN_CONTROLLER.name(), url);
		// SSL is off because the in-memory listener serves plain LDAP.
		configuration.put(LDAPAuthentication.LDAPConfiguration.AD_SSL_CONNECTION.name(), "false");
		// The value is the full DN of the entry added in start.
		configuration.put("ldap_login_attribute", "uid=ann,dc=acme,dc=example");
		return new LDAPAuthFactor(configuration, password).verifyPrimaryAuthentication();
	}

	/** The directory's password signs the user in; another one is refused. */
	@Test
	public void passwordIsCheckedByTheDirectory() throws Exception {
		String url = "ldap://127.0.0.1:" + directory.getListenPort();
		assertNull(verify(url, "Secret#2024x"));
		assertEquals(IAMStatusCode.StatusCode.INVALID_AD_PASSWORD, verify(url, "Wrong#2024x"));
	}

	/** An empty password, which the directory would take as an anonymous bind, and a directory that can't be reached are refused. */
	@Test
	public void emptyPasswordAndUnreachableDirectoryAreRefused() throws Exception {
		assertEquals(IAMStatusCode.StatusCode.INVALID_AD_PASSWORD, verify("ldap://127.0.0.1:" + directory.getListenPort(), ""));
		// Binding port 0 takes a free port and closing it leaves nothing listening there, so the
		// connection is refused.
		java.net.ServerSocket socket = new java.net.ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		assertEquals(IAMStatusCode.StatusCode.AD_COMMUNICATION_ERROR, verify("ldap://127.0.0.1:" + port, "Secret#2024x"));
	}
}

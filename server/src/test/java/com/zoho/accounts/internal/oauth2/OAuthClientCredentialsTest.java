package com.zoho.accounts.internal.oauth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.iam.User;
import com.adventnet.zoho.Main;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto.UniqueId;
import com.zoho.accounts.internal.OAuthParams;

/**
 * A new OAuth client gets its id, secret and zid from the handlers that the framework runs on the
 * write of its row (conf/Accounts/extended-db-functions.conf).
 */
public class OAuthClientCredentialsTest {

	@BeforeClass
	public static void setUp() throws Exception {
		Main.confPath = new File("conf").getAbsolutePath(); //No I18N
		Main.main();
		// The id sequences, as the database's initial data holds them.
		for (String name : new String[] {"ZID", "CLIENTZID", "defaultlong", "defaultlong1"}) { //No I18N
			SystemResource.getUniqueIdURI().POST(UniqueId.newBuilder().setName(name).setBatchSize(50).setReservedUpto(5000).setCurrentRangeStartingValue(5000).setCurrentRangeMaxValue(Long.MAX_VALUE).build());
		}
	}

	@Test
	public void createdClientGetsGeneratedCredentials() throws Exception {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("ZUID", "9801"); //No I18N
		values.put("ZAID", "9800"); //No I18N
		User user = new User(values);
		JSONObject first = OAuth2Util.createOAuthClient("1000", user, "Notes", null, "https://app.example.com/cb", null, new OAuthParams(), "127.0.0.1", "test"); //No I18N
		assertTrue(first.getString("client_id").startsWith("1000.")); //No I18N
		assertTrue(first.getString("client_secret").length() >= 32); //No I18N
		assertTrue(first.getString("client_zid").startsWith("1000.")); //No I18N
		OAuthClient stored = OAuthResource.getOAuthClientURI("1000", first.getString("client_id")).GET(); //No I18N
		assertEquals(first.getString("client_secret"), stored.getClientSecret()); //No I18N
		JSONObject second = OAuth2Util.createOAuthClient("1000", user, "Notes Two", null, "https://app.example.com/cb", null, new OAuthParams(), "127.0.0.1", "test"); //No I18N
		assertNotEquals(first.getString("client_id"), second.getString("client_id")); //No I18N
	}

	/** A user's console client is deleted, as its owner deletes it (job 86). */
	@Test
	public void aUsersClientIsDeleted() throws Exception {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("ZUID", "9803"); //No I18N
		values.put("ZAID", "9802"); //No I18N
		String clientId = OAuth2Util.createOAuthClient("1000", new User(values), "Diary", null, "https://app.example.com/cb", null, new OAuthParams(), "127.0.0.1", "test").getString("client_id"); //No I18N
		assertTrue(OAuth2Util.deleteOAuthClient(clientId));
		assertNull(OAuthResource.getOAuthClientURI("1000", clientId).GET()); //No I18N
	}
}

/*
 * Handles sign-in through a provider whose token and user-info endpoints are reached with a client
 * certificate. A shared, lazily built KeyManagerFactory holds the configured certificate and
 * private key. getResponseFromProvider builds it on first use, exchanges the authorization code
 * using Basic client authentication, then fetches user info with the returned bearer token through
 * the same factory. getDataMap maps that JSON reply to the common user field names.
 */
package com.zoho.accounts.internal.fs;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.resource.CodecUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMParser;
import org.json.JSONException;
import org.json.JSONObject;

public class HandleADPData extends FSConsumerInterface {

	public static final Logger LOGGER = Logger.getLogger(HandleADPData.class.getName());
	/**
	 * Shared by all instances; stays null until an initialization succeeds.
	 */
	private static KeyManagerFactory keyManagerFactory = null;
	/**
	 * Set only after a complete, successful build, so a failed attempt leaves it false and the
	 * next request retries.
	 */
	private static boolean isKeyManagerFactoryInited = false;

	/**
	 * Forces a rebuild; the previous factory stays in use until a new one is assigned, and if
	 * rebuilding fails it is kept while the flag stays false.
	 */
	public static void clearKeyManagerFactoryCache(){
		isKeyManagerFactoryInited=false;
		initKeyManagerFactory();
	}

	/**
	 * Synchronized, with the flag rechecked inside, so concurrent first calls build the factory
	 * only once.
	 */
	public static synchronized void initKeyManagerFactory() {
		if(!isKeyManagerFactoryInited) {
			// Both PEM values must be configured; otherwise nothing is built and
			// getResponseFromProvider logs and returns null.
			if(AccountsInternalConst.OAuth2ProviderConstants.ADP.getCertificate() != null && AccountsInternalConst.OAuth2ProviderConstants.ADP.getPrivateKey() != null) {
				PEMParser certificateReader = null;
				PEMParser privateKeyReader = null;
				try {
					/**
					 * Adding BouncyCastleProvider as security provider, so we can use PemParser to read certificate and Private key
					 */
					Security.addProvider(new BouncyCastleProvider());

					// Configured PEM values hold literal "\n" sequences; turn them into real line breaks before parsing
					certificateReader = new PEMParser(new InputStreamReader(new ByteArrayInputStream(AccountsInternalConst.OAuth2ProviderConstants.ADP.getCertificate().replaceAll("\\\\n","\n").getBytes())));
					X509Certificate certificate = (X509Certificate) certificateReader.readObject();

					privateKeyReader = new PEMParser(new InputStreamReader(new ByteArrayInputStream(AccountsInternalConst.OAuth2ProviderConstants.ADP.getPrivateKey().replaceAll("\\\\n","\n").getBytes())));
					PrivateKey privateKey = (PrivateKey) privateKeyReader.readObject();

					// Create a keystore and add certificate and key
					KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
					// load(null) creates an empty in-memory keystore; without it the set-entry
					// calls throw KeyStoreException.
					keyStore.load(null);
					keyStore.setCertificateEntry("", certificate);
					// The key is stored with the certificate as its one-element chain, which the
					// factory presents as the client identity.
					keyStore.setKeyEntry("", privateKey, "".toCharArray(), new Certificate[] {certificate});

					// Built into a temporary and published, together with the flag, only after
					// init succeeds, so a failure never exposes a half-initialized factory.
					KeyManagerFactory tempKeyManagerFactory = KeyManagerFactory.getInstance("SunX509");
					tempKeyManagerFactory.init(keyStore, "".toCharArray());
					keyManagerFactory = tempKeyManagerFactory;
					isKeyManagerFactoryInited = true;
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "Exception while initializing KeyManagerFactory", e);
				} finally {
					// Each reader is closed in its own try, so a failure closing one does not skip
					// closing the other.
					try {
						if(certificateReader != null) {
							certificateReader.close();
						}
					} catch (Exception e) {
						LOGGER.log(Level.SEVERE, "Excetion while closing CertificateReader", e);
					}
					try {
						if(privateKeyReader != null) {
							privateKeyReader.close();
						}
					} catch (Exception e) {
						LOGGER.log(Level.SEVERE, "Exception while closing PrivateKeyReader", e);
					}
				}
			}else {
				LOGGER.log(Level.SEVERE, " Unable to Init KeyManagerFactory :: ADP Certificate and PrivateKey are not loaded in Configuration :: ");
			}
		}

	}

	@Override
	public Map<String, String> getDataMap(String oauthResponse) {

		// Null or empty replies give null rather than a map holding only the provider key.
		if(!Util.isValid(oauthResponse)) {
			return null;
		}
		JSONObject userDetailsJsonResponse = Util.convertToJson(oauthResponse);
		Map<String,String> userDetailsMap = new HashMap<String, String>();
		// The provider key is always set; each other field is added only when present in the
		// reply, so callers must expect missing keys.
		userDetailsMap.put("provider", AccountsInternalConst.OAuth2ProviderConstants.ADP.name());

		try {
			if(userDetailsJsonResponse.has("associateOID")) {
				userDetailsMap.put("uid", userDetailsJsonResponse.getString("associateOID"));
			}
			if(userDetailsJsonResponse.has("email")) {
				userDetailsMap.put("email", userDetailsJsonResponse.getString("email"));
			}
			if(userDetailsJsonResponse.has("given_name")) {
				userDetailsMap.put("first_name", userDetailsJsonResponse.getString("given_name"));
			}
			if(userDetailsJsonResponse.has("family_name")) {
				userDetailsMap.put("last_name", userDetailsJsonResponse.getString("family_name"));
			}
			if(userDetailsJsonResponse.has("name")) {
				userDetailsMap.put("name", userDetailsJsonResponse.getString("name"));
			}
		} catch (Exception e) {
			// If getString throws, the remaining fields are skipped, but the map filled so far is
			// still returned.
			LOGGER.log(Level.SEVERE, "Errors while fetching data for ADP. Response::", e);
		}
		return userDetailsMap;
	}


	@Override
	public AccountsConstants.IdentityProvider getIdentityProvider() {
		// Fixed value, so this method does not depend on the class-name lookup in the base class.
		return AccountsConstants.IdentityProvider.ADP;
	}

	@Override
	public String getResponseFromProvider(String accessTokenUrl, String requestParams, HttpServletRequest request, HttpServletResponse response, JSONObject fsDetails) throws IAMException {
		// Cheap unsynchronized check first; initKeyManagerFactory repeats it under its lock.
		if(!isKeyManagerFactoryInited) {
			initKeyManagerFactory();
		}
		if(keyManagerFactory != null) {
			JSONObject jsonResponse = null;
			try 
			{
				AccountsInternalConst.OAuth2ProviderConstants idpProvider = AccountsInternalConst.OAuth2ProviderConstants.ADP;
				// Joined as id:secret and Base64-encoded below for the Basic Authorization header.
				String userCredentials = idpProvider.getClientID(idpProvider.name(), null) + ":" + idpProvider.getClientSecret(idpProvider.name(), null);
				// Every kept pair is prefixed with &, so
				// code=c&client_id=i&client_secret=s&redirect_uri=r&grant_type=authorization_code
				// becomes &code=c&redirect_uri=r&grant_type=authorization_code.
				String[] paramData = requestParams.split("&");
				StringBuilder newParam = new StringBuilder();
				// Client credentials go in the Basic auth header instead of the body
				for(String param : paramData) {
					if(Util.isValid(param) && (param.contains("client_id") || param.contains("client_secret"))) {
						continue;
					} else {
						newParam.append("&").append(param);
					}
				}
				requestParams = newParam.toString();
				Map<String, String> header = new HashMap<>();
				header.put("HOST","accounts.adp.com");
				header.put("Authorization", "Basic " + CodecUtil.BASE64_ENCODE(userCredentials.getBytes()));
				// The token POST uses the certificate-bearing factory; a null parsed reply ends
				// the flow with null.
				jsonResponse = Util.convertToJson(CSUtil.connectAndPostwithCertificate(accessTokenUrl, requestParams, header, true, keyManagerFactory));
				if(jsonResponse == null) {
					return null;
				}
				// A missing access_token makes get throw JSONException, which the catch below
				// handles.
				String accessToken = (String)jsonResponse.get("access_token");

				String dataFetchUrl = idpProvider.getDataFetchUrl();
				Map<String, String> headers = new HashMap<>();
				headers.put("Accept", "application/json");
				headers.put("Authorization", "Bearer " + accessToken);
				// User info is fetched with the bearer token and decoded as UTF-8; a null body
				// gives null.
				byte[] userInfoBytes = CSUtil.connectAndGetAsBytesWithCertificate(dataFetchUrl, headers, true, false, keyManagerFactory);
				return userInfoBytes!=null ? new String(userInfoBytes, "UTF-8") : null;
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while fetching ADP access_token", e);
				// For a JSONException the token reply already parsed is also logged at INFO,
				// showing what the provider actually sent.
				if(e instanceof JSONException)
				{
					LOGGER.log(Level.INFO, "Access token response from ADP::{0}",jsonResponse);
				}
				return null;
			}
		}
		// Reached when the PEM values are not configured or initialization failed; the caller gets
		// null, as with the other failures.
		LOGGER.log(Level.SEVERE, "@@@KeyManagerFactory is not Initialized for ADP to make connection :: ");
		return null;
	}
}

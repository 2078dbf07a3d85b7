/*
 * Builds signed RS256 OpenID Connect ID tokens. setOIDCRelatedInfo is called per granted scope to
 * raise flags, and setUserBasedCliams then adds email, profile and phone claims only for the flags
 * that are raised, so that order matters. Other setters add issuer, nonce, subject, audience,
 * session id, at_hash and custom claims to one shared builder. buildJWT signs with a key chosen
 * for the given org, and getPayLoad returns the unsigned payload.
 */
package com.adventnet.iam.api.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.Algorithm;
import com.zoho.accounts.JWT;
import com.zoho.accounts.JWTConstants;
import com.zoho.accounts.JWTCreator;
import com.zoho.accounts.JWTUtil;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.RSAlgorithm;
import com.zoho.accounts.agent.CryptoHandler;
import com.zoho.accounts.internal.oauth2.JWKeysRegistry;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthCustomClaimsConnector;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class OIDCJWTCreator {

	public static final Logger LOGGER = Logger.getLogger(OIDCJWTCreator.class.getName());
	public static final String CUSTOM_FILEDS = "custom_fields";
	/**
	 * Read once when the class loads, with an empty-string default.
	 */
	private static String launchServiceContext = AccountsConfiguration.getConfiguration("launch.service.name","");
	/**
	 * Claim names used by this class and by the back-channel logout creator.
	 */
	public static enum OIDCClaims{
		CUSTOM_FILEDS(OIDCJWTCreator.CUSTOM_FILEDS),
		ACCESS_TOKEN_HASH("at_hash"),
		NONCE("nonce"),
		PICTURE("picture"),
		FIRST_NAME("first_name"),
		NAME("name"),
		LAST_NAME("last_name"),
		GENDER("gender"),
		PHONE_NUMBER("phone_number"),
		PHONE_NUMBER_VERIFIED("phone_number_verified"),
		NICK_NAME("nick_name"),
		PREFERRED_USERNAME("preferred_username"),
		SESSION_ID("sid"),
		EVENTS("events");
		String name;
		private OIDCClaims(String name) {
			this.name=name;
		}
		public String getName() {
			return name;
		}

	}

	private JWTCreator.Builder builder=null;
	/**
	 * All start false until setOIDCRelatedInfo raises them; they decide which user claims are
	 * written.
	 */
	private boolean isEmailNeeded = false, isProfileNeeded = false , isLaunchContext = false , isPhoneNoRequired = false;
	
	public OIDCJWTCreator() 
	{
		builder = JWT.getJWTBuilder();
		builder.setType("JWT");
		builder.setAlgorithm(JWTConstants.JWTAlgs.RS256);
		builder.setLeeway(3600);
	}

	public void setIssuer(String issuerUrl) {
		builder.setIssuer(issuerUrl);
	}
	public void setNonce(String nonce) throws IAMException 
	{
		builder.setClaims(OIDCClaims.NONCE.getName(),nonce);
	}

	public void setUserBasedCliams(User user, String oauthToken)
	{ 
		// A verified primary email is preferred and marked verified. Otherwise the contact email
		// is used and marked unverified.
		if(isEmailNeeded()) {
			String email = null;
			if((email = user.getVerifiedPrimaryEmail()) != null) {
				builder.setEmailVerified(true);
			} else {
				email = user.getContactEmail();
				builder.setEmailVerified(false);
			}
			builder.setEmail(email);
		}
		if(isProfileNeeded()) 
		{
			try
			{
				// A picture is added only when the user has a photo, a token is given and the
				// profile service is found. The URL is the service web URL followed by the
				// configured endpoint, then the encrypted token and the SHA-512 hex digest of that
				// encrypted token, each after a slash.
				if(Util.USERAPI.isUserPhotoExist(user.getZUID()) && Util.isValid(oauthToken))
				{
					Service service = Util.SERVICEAPI.getService("ZohoProfile");
					if(Util.isValid(service)) 
					{
						StringBuilder photoURL = new StringBuilder(service.getWebUrl());

						String encryptedToken = CryptoHandler.getInstance().encrypt(AccountsConstants.AccountsAgentEARLabel.OAUTH_TOKEN_SECRET_LABEL.getLabel(), "AaaServer", oauthToken, false);
						String digest = CodecUtil.sha512Hex(encryptedToken);
						photoURL.append(AccountsConfiguration.OIDC_PICTURE_URL_ENDPOINT.getValue().toString()).append("/").append(encryptedToken).append("/").append(digest);
						builder.setClaims(OIDCClaims.PICTURE.getName(),photoURL.toString());
					} else {
						LOGGER.log(Level.WARNING,"Zoho Profile service not configured");
					}
				}
				// Name claims are set even without a photo, but an exception earlier in the block
				// skips them and is only logged as a warning.
				builder.setClaims(OIDCClaims.NAME.getName(),user.getDisplayName());
				builder.setClaims(OIDCClaims.FIRST_NAME.getName(),user.getFirstName());
				builder.setClaims(OIDCClaims.LAST_NAME.getName(),user.getLastName());
				// Gender 1 maps to Male, 0 to Female and any other value to Undisclosed.
				builder.setClaims(OIDCClaims.GENDER.getName(), user.getGender() == 1 ? "Male" : (user.getGender() == 0 ? "Female" : "Undisclosed"));
			}
			catch (Exception e) 
			{
				LOGGER.log(Level.WARNING,"Exception while setting profile info to jwt ",e);
			} 
		}
		// Phone is added only when requested and the mobile screen name is verified, so it is
		// always marked verified.
		if(isPhoneNoRequired() && user.hasVerifiedMobileScreenName()) {
			UserEmail userEmail = user.getMobileScreenName();
			builder.setPhoneNumber(userEmail.getEmailId());
			builder.setPhNoVerified(true);
		}
	}


	public void setClientBasedClaims(User user, OAuthResourceProto.OAuthAppGroup.OAuthClient client)
	{
		try 
		{
			builder.setAuthorizedParty(client.getClientId());
			// Subject comes from OAuth2Util rather than the raw zuid. The client id serves as both
			// audience and authorized party. A ResourceException is logged, and any of these
			// claims not yet reached stays unset.
			builder.setSubject(OAuth2Util.getUserClaimID(user.getZuid(),client));
			builder.setAudience(client.getClientId());
		} catch (ResourceException e) 
		{
			LOGGER.log(Level.WARNING,"Exception while setting profile info to jwt ",e);
		} 
	}
	public void setAtHash(String accessToken) throws IAMException 
	{
		try
		{
			// SHA-256 of the token's ASCII bytes; the left half (16 of 32 bytes) is kept and then
			// Base64 URL-encoded. Failures are logged and no claim is set.
			byte[] encodedHash = MessageDigest.getInstance("SHA-256").digest(accessToken.getBytes(StandardCharsets.US_ASCII));
			builder.setClaims(OIDCClaims.ACCESS_TOKEN_HASH.getName(),CodecUtil.BASE64_URL_ENCODE(Arrays.copyOf(encodedHash,encodedHash.length/2)));
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING,"Exception while creating at_hash claim in id_token  :::: " ,ex);
		}
	}

	/**
	 * Nests the whole map under custom_fields, whereas fetchAndSetCustomCliams spreads keys into
	 * top-level claims.
	 */
	public void setCustomClaims(Map<String,Object> extraClaims) throws IAMException
	{
		builder.setClaims(OIDCClaims.CUSTOM_FILEDS.getName(), extraClaims);
	}
	public void setSessionId(String sessionId) throws IAMException {
		builder.setClaims(OIDCClaims.SESSION_ID.getName(),sessionId);
	}
	public void fetchAndSetCustomCliams(String contactServiceName,String zuid,JSONObject serviceBasedConf, String clientId) throws IAMException, JSONException {
		JSONObject jobj=OAuthCustomClaimsConnector.getExtraClaimsForIDToken(contactServiceName,zuid , null , serviceBasedConf, clientId);
		if(jobj==null)
		{
			return ;
		}
		// Each returned key becomes its own top-level claim under the name as given.
		for(String key:jobj.keySet())
		{
			builder.setClaims(key, jobj.get(key));
		}

	}

	/**
	 * FHIRUSER and PROFILE both turn on profile claims. LAUNCH only raises its own flag, which is
	 * exposed through isLaunchContext.
	 */
	public void setOIDCRelatedInfo(AccountsInternalConst.OAuthConstants.OAuthInternalScope sc) {
		switch (sc) {
		case EMAIL:
			isEmailNeeded = true;
			break;
		case FHIRUSER:
		case PROFILE:
			isProfileNeeded = true;
			break;
		case PHONE:
			isPhoneNoRequired = true;
			break;
		case LAUNCH :
			isLaunchContext = true;
		default:
			break;
		
		}
		
	}

	public String buildJWT(String orgId) throws ResourceException {
		// The key is picked from the given org's registry with a 3600 leeway. Its id is written
		// both as a key_id header claim and as kid.
		JWPrivateKey privateKey = JWKeysRegistry.getInstance(orgId,false).getRandomPrivateKey(JWTUtil.OAuthKeyUse.SIGNATURE,3600);
		builder.setHeaderClaims("key_id", privateKey.getKeyId());
		builder.setKID(privateKey.getKeyId());
		Algorithm alg = new RSAlgorithm(privateKey.getPrivateKey());
		return  builder.build().sign(alg);
	}

	/**
	 * Builds without signing, so the payload can be read without calling buildJWT.
	 */
	public String getPayLoad() {
		return builder.build().getPayload().toString();
	}
	public boolean isLaunchContext() {
		return isLaunchContext;
	}
	public boolean isEmailNeeded() {
		return isEmailNeeded;
	}

	public boolean isProfileNeeded() {
		return isProfileNeeded;
	}

	public boolean isPhoneNoRequired() {
		return isPhoneNoRequired;
	}
	
	public String toString() {
		return builder.toString();
	}
	public static String getLaunchServiceContext() {
		return launchServiceContext;
	}
}

/*
 * Builds OpenID Connect ID tokens. setOIDCRelatedInfo is called per granted scope to set flags,
 * and setUserBasedCliams then adds only the email or profile claims those flags allow, so the
 * flags must be set first. The other setters add issuer, client, at_hash, session and
 * service-supplied custom claims to one shared builder. buildJWT signs with an org-specific key,
 * while getPayLoad returns the unsigned payload.
 */
package com.adventnet.iam.api.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.Algorithm;
import com.zoho.accounts.JWT;
import com.zoho.accounts.JWTConstants;
import com.zoho.accounts.JWTCreator;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.RSAlgorithm;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OIDCJWTCreator
{
	public static final Logger LOGGER = Logger.getLogger(OIDCJWTCreator.class.getName());

	public static final String  CUSTOM_FILEDS = "custom_fields";

	/**
	 * Read once when the class loads, defaulting to an empty string when the setting is absent.
	 */
	private static String launchServiceContext = AccountsConfiguration.getConfiguration("launch.service.name", "");

	/**
	 * JSON claim names used in ID tokens. SESSION_ID and EVENTS are also used by the back-channel
	 * logout builder.
	 */
	public enum OIDCClaims
	{
		CUSTOM_FILEDS("custom_fields"),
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


		OIDCClaims(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}

		String name;
	}


	private JWTCreator.Builder builder =null;

	/**
	 * These flags start false and are only turned on by setOIDCRelatedInfo, never reset.
	 */
	private boolean isEmailNeeded=false;
	private boolean isProfileNeeded=false;
	private boolean isLaunchContext=false;

	public OIDCJWTCreator()
	{
		this.builder = JWT.getJWTBuilder();
		builder.setType("JWT");
		builder.setAlgorithm(JWTConstants.JWTAlgs.RS256);
		builder.setLeeway(60*60l);
	}


	public void setIssuer(String issuerUrl )
	{
		builder.setIssuer(issuerUrl);
	}




	public void setUserBasedCliams(User user)
	{
		if(isEmailNeeded())
		{
			String  email=null;
			// A verified primary email is preferred and marked verified. Otherwise the contact
			// email is used with email_verified false, even if it is null.
			if((email=user.getVerifiedPrimaryEmail())!=null)
			{
				builder.setEmailVerified(true);
			}
			else {
				email= user.getContactEmail();
				builder.setEmailVerified(false);
			}

			builder.setEmail(email);
		}

		if(isProfileNeeded())
		{
			try
			{
				// A user with no stored photo gets a URL from IAMUtil; a user with a photo gets
				// the internal file endpoint keyed by zuid.
				String photoURL = ! Util.USERAPI.isUserPhotoExist(user.getZUID()) ? IAMUtil.getPhotoURL(user.getZUID(), -1l, 1, 2, true): "/oauth/v2/int/file?zuid="+user.getZuid();

				builder.setClaims(OIDCClaims.PICTURE.getName(), photoURL);

				builder.setClaims(OIDCClaims.NAME.getName(), user.getDisplayName());
				builder.setClaims(OIDCClaims.FIRST_NAME.getName(), user.getFirstName());
				builder.setClaims(OIDCClaims.LAST_NAME.getName(), user.getLastName());
				// Gender code 1 maps to Male, 0 to Female, and any other value to Undisclosed.
				builder.setClaims(OIDCClaims.GENDER.getName(), user.getGender() == 1 ? "Male":(user.getGender()==0 ? "Female":"Undisclosed"));
			}
			catch(Exception e)
			{
				// A failure here is only logged, so claims set before the failing call stay in the
				// token and later ones are missing.
				LOGGER.log(Level.WARNING, "Exception while setting profile info to jwt " ,e);
			}
		}
	}

	public void setClientBasedClaims(User user,OAuthResourceProto.OAuthAppGroup.OAuthClient client)
	{

		try
		{
			// The client id serves as both the authorized party and the audience. The subject
			// comes from OAuth2Util per client rather than the raw zuid.
			builder.setAuthorizedParty(client.getClientId());

			// The user id.
			builder.setSubject(OAuth2Util.getUserClaimID(user.getZuid(),client));

			// audience
			builder.setAudience(client.getClientId());
		}
		catch(ResourceException e)
		{
			LOGGER.log(Level.WARNING, "Exception while setting profile info to jwt " ,e);
		}
	}


	public void setAtHash(String accessToken) throws IAMException
	{
		try
		{
			//asci encoding of access token
			byte[] encodedHash=MessageDigest.getInstance("SHA-256").digest(accessToken.getBytes(StandardCharsets.US_ASCII));

			// OIDC at_hash: the left half of the SHA-256 digest (16 of 32 bytes) of the ASCII
			// token, base64url-encoded. On failure the claim is left out and only a warning is
			// logged.
			builder.setClaims(OIDCClaims.ACCESS_TOKEN_HASH.getName(),CodecUtil.BASE64_URL_ENCODE(Arrays.copyOf(encodedHash, encodedHash.length / 2)));
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while creating at_hash claim in id_token  :::: " ,e);
		}

	}

	public void setCustomClaims(Map<String,Object> extraClaims) throws IAMException
	{
		builder.setClaims(OIDCClaims.CUSTOM_FILEDS.getName(),extraClaims);
	}

	public void setSessionId(String sessionId) throws IAMException
	{
		builder.setClaims(OIDCClaims.SESSION_ID.getName(),sessionId);
	}


	/**
	 * servConf is either a JSONObject mapping service names to claim arrays or a service-name
	 * String; any other type fails the cast. Each returned key becomes a top-level claim, and
	 * services that return null are skipped. serviceBasedConf must not be null.
	 */
	public void fetchAndSetCustomCliams(Object servConf,String zuid,JSONObject serviceBasedConf) throws IAMException, JSONException
	{
		if(servConf instanceof JSONObject)
		{
			JSONObject serviceVsClaims = (JSONObject) servConf;
			for(String serviceName:serviceVsClaims.keySet())
			{
				JSONArray claims=serviceVsClaims.getJSONArray(serviceName);
				JSONObject jobj=OAuthCustomClaimsConnector.getExtraClaimsForIDToken(serviceName,zuid,claims,serviceBasedConf.optJSONObject(serviceName), null);
				if(jobj==null)
				{
					continue;
				}
				for(String key:jobj.keySet())
				{
					builder.setClaims(key,jobj.get(key));
				}
			}
		}
		else
		{
			JSONObject jobj=OAuthCustomClaimsConnector.getExtraClaimsForIDToken((String)servConf,zuid,null,serviceBasedConf.optJSONObject((String)servConf), null);
			if(jobj==null)
			{
				return;
			}
			for(String key:jobj.keySet())
			{
				builder.setClaims(key,jobj.get(key));
			}
		}
	}


	public void setOIDCRelatedInfo(AccountsInternalConst.OAuthConstants.OAuthInternalScope sc) {
		// FHIRUSER and PROFILE both enable profile claims. Scopes without a case change nothing.
		switch (sc) {
			case EMAIL:
				isEmailNeeded=true;
				break;
			case FHIRUSER:
			case PROFILE:
				isProfileNeeded=true;
				break;
			case LAUNCH:
				isLaunchContext=true;
				break;
			default:
				break;
		}
	}


	public String buildJWT(String orgId) throws ResourceException
	{
		// JWPrivateKey class has two members keyId and PrivateKey.Private key will be fetched and for signing JWT. keyId will be set as kid in JWT header.
		JWPrivateKey privateKey =  Util.oAuthInternalAPI.getRandomPrivateKey(orgId);

		// set key id in jwt header
		builder.setHeaderClaims("key_id",privateKey.getKeyId());
		builder.setKID(privateKey.getKeyId());

		// initialize RSAlgorithm using private key
		Algorithm alg = new RSAlgorithm(privateKey.getPrivateKey());

		// build jwt with claims
		return builder.build().sign(alg);

	}

	public String getPayLoad()
	{
		// Builds without signing, so the payload can be read before or instead of buildJWT.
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

	@Override
	public String toString() {
		return builder.toString();
	}


	public static String getLaunchServiceContext() {
		return launchServiceContext;
	}
}

/*
 * Sends transactional SMS for one portal, identified by zaid, through a bridge service, acting as
 * the phonebridge provider of MobileTransactionApi. sendSMS checks the number, builds every
 * parameter into the query string from the SMSData, gets an OAuth access token from
 * getOrgOauthToken and posts with that token and an org header. The two delivery lookups send a
 * GET with the same token. The client ID, client secret and service URL are static: they are
 * filled lazily on first use, shared by all instances, and reset by clearClientIDCache.
 */
package com.zoho.accounts.phone;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.AccessTokenGenerator;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.resource.ResourceException;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PhoneBridgeImplementation extends MobileTransactionApi
{
	private static final Logger LOGGER = Logger.getLogger(PhoneBridgeImplementation.class.getName());
	/**
	 * Portal identifier used for the query string, the token cache key and both
	 * portal-configuration lookups; the no-argument constructor leaves it null.
	 */
	private String zaid						= null;
	private static String clientId 			= null;
	private static String clientSecret 		= null;
	/**
	 * Base service URL with any trailing slash removed, resolved once on the first sendSMS and
	 * then reused.
	 */
	private static String url				= null;
	
	public PhoneBridgeImplementation()
	{
	}
	
	public PhoneBridgeImplementation(String zaid)
	{
		this.zaid = zaid;
	}
	
	public String getzaid()
	{
		return this.zaid;
	}

	@Override
	public String sendSMS(SMSData smsData) throws IAMException
	{
		String response			= null;
		String accessToken 		= getOrgOauthToken(this.zaid);
		StringBuilder params 	= new StringBuilder();
		String phoneNo			= smsData.getPhoneNo();
		if(IAMUtil.isValidPhoneNumber(phoneNo))
		{
			params.append("?to=").append(phoneNo).append("&portal_id=").append(zaid);
	
			String message									= smsData.getMessage();
			if(Util.isValid(message))
			{
				// String.replace substitutes every $$CODE$$ occurrence, so "Code $$CODE$$" with
				// code 4821 becomes "Code 4821"; encoding happens only after substitution, and an
				// invalid message leaves message_content out entirely.
				String verifyCode= smsData.getVerifyCode(); 
				if(Util.isValid(verifyCode))
				{
					message=message.replace("$$CODE$$",verifyCode);
				}
				params.append("&message_content=").append(Util.encode(message));		}
			// The template type is looked up by the parent use case; when no mapping exists the
			// portal_template_type parameter is simply omitted.
			AccountsInternalConst.ClientPortalSMS sms 	= AccountsInternalConst.ClientPortalSMS.getClientPortalSMS(smsData.getUseCase().getParentUseCase());
			if(sms != null)
			{
				params.append("&portal_template_type=").append(sms.getTemplateType());
			}
			if(url == null )
			{
				url = Util.SERVICEAPI.getSwitchServiceURL("AaaServer", "phonebridge", "true");//NO I18N
				// Dropping one trailing slash keeps the joined path from starting with a double
				// slash when the configured value ends in '/'.
				url = (url != null && url.endsWith("/")) ? url.substring(0, url.length() - 1) : url;
			}
			// The result is base + "/smsbridge/v3/transactional/send?to=<phone>&portal_id=<zaid>"
			// followed by the optional message and template parameters.
			String conUrl = url + "/smsbridge/v3/transactional/send" + params.toString();
			HashMap<String, String> headers = new HashMap<>();
			headers.put("Authorization", "Zoho-oauthtoken " + accessToken);
			headers.put("X-PB-ORG", Util.clientPortalAPI.getClientPortalConfiguration(zaid, AccountsInternalConst.ClientPortalConfiguration.PHONEBRIDGE_ORGID_MAPPING.getConfigName()));
			// The body is null because all data travels in the query string; the raw response is
			// logged and returned unparsed.
			response = CSUtil.connectAndPost(conUrl, null, headers);
			LOGGER.log(Level.INFO, "Phonebridge SMS API response for ZAID-{0}, phoneNo- {1} and resp-{2}", new Object[] {this.zaid, phoneNo, response });//NO I18N
			return response;
		}
		else
		{
			throw new IAMException(IAMException.IAMErrorCode.U116);
		}
	}
	
	/**
	 * Reuses the generator cached under "phonebridge_" + zaid; otherwise it loads client
	 * credentials, decrypts the portal's stored refresh token and registers a new generator under
	 * the same key. Callers pass this.zaid, so the key and the configuration lookup refer to one
	 * portal. Any failure is logged and rethrown as OA107.
	 */
	private String getOrgOauthToken(String zaid) throws IAMException
	{
		try
		{
			String cacheKey 	= "phonebridge_" + this.zaid;//No I18N
			AccessTokenGenerator actObj = AccessTokenGenerator.getTokenGenerator(cacheKey);//No I18N
			String accessToken 	= null;
			if(IAMUtil.isValid(actObj))
			{
				accessToken = actObj.getAccessToken();
			}
			else
			{
				
				// The two credentials are refreshed together whenever either is missing, e.g.
				// after clearClientIDCache.
				if(clientId == null || clientSecret == null)
				{
					clientId = AccountsConfiguration.getConfiguration("portal.pb.integration.clientId", "");
					OAuthResourceProto.OAuthAppGroup.OAuthClient oauthClient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
					clientSecret = oauthClient.getClientSecret();
				}
				String encRefreshToken = Util.clientPortalAPI.getClientPortalConfiguration(zaid, AccountsInternalConst.ClientPortalConfiguration.PHONEBRIDGE_REFRESH_TOKEN.getConfigName());
				
				String refreshToken = CryptoUtil.EARDecrypt("iamsecret", encRefreshToken, true);
				// The same cache key as the lookup above is passed so the next call can find this
				// generator through getTokenGenerator.
				AccessTokenGenerator tokenGen = AccessTokenGenerator.loadTokenGenerator(clientId, clientSecret, refreshToken, cacheKey, null);
				accessToken = tokenGen.getAccessToken();
			}
			return accessToken;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while getting access token", e);
			LOGGER.log(Level.INFO, "Exception zaid :: {0}", new Object[]{this.zaid});
			throw new IAMException(IAMException.IAMErrorCode.OA107);
		}
	}
	
	public JSONObject getMessageDetailsbyID(String messageID) throws IAMException
	{
		// Uses the configured SMS URL rather than the static url, and parses the reply with
		// org.json, which throws if the body is not a JSON object.
		String params 		= "?messageid=" + messageID;	
		String url 			= (AccountsConfiguration.PHONEBRIDGE_SMS_URL.getValue() + "/inbuilt/deliveryinfo" + params);
		HashMap<String, String> headers = new HashMap<>();
		String accessToken			= getOrgOauthToken(this.zaid);
		headers.put("Authorization", "Zoho-oauthtoken " + accessToken );
		String response = CSUtil.connectAndGet(url, headers);
		return new JSONObject(response);
	}
	
	public JSONObject getMessageDetailsbytag(String tag) throws IAMException
	{
		// Same request as getMessageDetailsbyID but filtered by tag instead of message ID.
		String params 		= "?tag=" + tag;	
		String url 			= (AccountsConfiguration.PHONEBRIDGE_SMS_URL.getValue() + "/inbuilt/deliveryinfo" + params);
		HashMap<String, String> headers = new HashMap<>();
		String accessToken			= getOrgOauthToken(this.zaid);
		headers.put("Authorization", "Zoho-oauthtoken " + accessToken );
		String response = CSUtil.connectAndGet(url, headers);
		return new JSONObject(response);
	}

	@Override String sendCall(SMSData smsData) throws ResourceException, Exception
	{
		return null;
	}

	@Override String requestStatus(String messageID) throws ResourceException
	{
		return null;
	}

	@Override String getPhoneIdentity(SMSData smsData) throws ResourceException
	{
		return null;
	}

	@Override String getAnomalyScore(SMSData smsData) throws ResourceException
	{
		// Anomaly scoring and WhatsApp OTP are rejected at runtime with
		// UnsupportedOperationException.
		throw new UnsupportedOperationException("Anomaly Score operation is not supported for PhoneBridge");//No I18N
	}

	@Override String sendOTPViaWhatsApp(SMSData smsData) throws Exception
	{
		throw new UnsupportedOperationException("OTP via Whatsapp operation is not supported for PhoneBridge");//No I18N
	}

	@Override SMSUtil.SMSProviders getProvider()
	{
		return SMSUtil.SMSProviders.phonebridge;
	}

	@Override
	String sendBulkSMS(SMSData smsData) throws Exception
	{
		return null;
	}

	@Override
	public boolean sendPushNotification(String deviceToken, String deviceType, JSONObject appData, PushUtil.PushType type, String collapseKey) throws Exception
	{
		return false;
	}
	/**
	 * Clears only the static credentials and URL so that the next token load and sendSMS reread
	 * configuration; access-token generators that are already cached stay in place.
	 */
	public static void clearClientIDCache()
	{
		clientId 	= null;
		clientSecret	= null;
		url = null; 
	}
}

/*
 * Sends an account's mail through a Mail360 integration by posting it as JSON to an internal
 * messages API with an OAuth token. send reads the account's integration record for the from
 * address, the Mail360 account id and an encrypted refresh token. getOrgOauthToken turns that
 * token into an access token. send then posts the message and records an audit entry from the
 * reply. The client id, client secret and service URL are static, filled on first use and shared
 * by every instance until clearClientIDCache clears them.
 */
package com.zoho.accounts.mail;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.AccessTokenGenerator;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class CustomSMTPViaMail360 implements MailServiceProvider
{

    private static final Logger LOGGER = Logger.getLogger(CustomSMTPViaMail360.class.getName());

    /**
     * Filled lazily on first need and kept for all later sends; clearClientIDCache resets all
     * three.
     */
    private static String clientId = null;
    private static String clientSecret = null;
    private static String url = null;


    @Override
    public void send(SendMail sendMail)
    {

        String zaid = null;
        String response = null;
        String accessToken = null;
        try
        {

            JSONObject integrationCredentials = null;
            String sendMailFrom = null;
            String mail360AccountId = null;
            zaid = sendMail.getZaid();
            
            MailContent mailContent = sendMail.getMailContent();

            AccountsProto.Account.AccountIntegrationDetails customSMTPViaMail360IntegrationDetails = (AccountsProto.Account.AccountIntegrationDetails) RestProtoUtil.GET(Accounts.getAccountIntegrationDetailsURI(sendMail.getZaid(), AccountsConstants.ClientPortalIntegrations.CUSTOM_SMTP_VIA_MAIL360.getIntegrationName()));
            // Without a valid integration record nothing is read here, and the else branch below
            // logs a warning and returns without sending.
            if(IAMUtil.isValid(customSMTPViaMail360IntegrationDetails))
            {
                integrationCredentials = new JSONObject(customSMTPViaMail360IntegrationDetails.getIntegrationCredentials());
                
                // optString yields an empty string for a missing key, so a record lacking these
                // keys still reaches the post with empty values.
                sendMailFrom = integrationCredentials.optString("fromAddress");

                mail360AccountId = integrationCredentials.optString("mail360AccountId");

                accessToken = getOrgOauthToken( zaid, customSMTPViaMail360IntegrationDetails.getIntegrationToken());
            }
            
            if(mailContent != null && IAMUtil.isValid(customSMTPViaMail360IntegrationDetails))
            {
                JSONObject json = new JSONObject();
                json.put("fromAddress", sendMailFrom);
                json.put("toAddress", mailContent.getToAddress());
                json.put("ccAddress", mailContent.getCCAddress());
                json.put("bccAddress", mailContent.getBCCAddress());
                json.put("subject", mailContent.getSubject());
                json.put("content", mailContent.getHtmlBody());
                json.put("mailFormat", "html");
                json.put("encoding", mailContent.getEncoding());
            
                // The base URL is looked up once and a single trailing slash is dropped. For
                // example, "base/" becomes "base", and the request then goes to
                // "base/api/m360internal/messages?accId=..." without a double slash.
                if(url == null)
                {
                    url = Util.SERVICEAPI.getSwitchServiceURL("AaaServer", "mailApps", "true");
                    url = url != null && url.endsWith("/") ? url.substring(0, url.length() -1) : url;
                }

				String conUrl = url+"/api/m360internal/messages?accId="+mail360AccountId;
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Authorization", "Zoho-oauthtoken "+accessToken);

				response = CSUtil.connectAndPost(conUrl, json.toString(), headers, "application/json");
                JSONObject responeFromMail360 = new JSONObject(response);
                
                // The reply must carry data.messageId and status.code. If either is missing, the
                // JSONException lands in the catch below, so a mail the service accepted goes
                // unaudited and the info log is skipped.
                AuditProxy.getAuditAPI().doTransmailAudit(responeFromMail360.getJSONObject("data").getString("messageId"), responeFromMail360.getJSONObject("status").getInt("code"), mailContent.getToAddress(),
						sendMail.getCurrentUserZuid(), sendMail.getMailType().name(), sendMailFrom, "Custom_SMTP", "Initial",
						mailContent.getCCAddress(), mailContent.getBCCAddress(), sendMail.getAppName(), sendMail.getIPAddress(), AccountsConstants.AccountType.CLIENT.name().equals(sendMail.getAccountType()), sendMail.getZaid());

            }
            else
            {
                LOGGER.log(Level.WARNING, "MailContent/customSMTPViaMail360IntegrationDetails is invalid, cannot send email via mail360");
                return;
            }

            LOGGER.log(Level.INFO,"CustomSMTPMail API response for ZAID-{0} and resp-{1}",new Object[]{zaid,response});
        }
        catch (Exception e)
        {
            // Every failure, including a token error from getOrgOauthToken, is logged and
            // swallowed, so send never throws to its caller.
            LOGGER.log(Level.WARNING, "Exception while sending mail via custom smtp", e);
        }
    }

	/**
	 * Returns an access token for the account, reusing the generator found under "mail360_" plus
	 * zaid when there is one. Otherwise it builds a generator from the shared client credentials
	 * and the decrypted integration token, passing that same key. Any failure is logged and
	 * rethrown as IAMException with code OA107.
	 */
	private String getOrgOauthToken(String zaid, String integrationToken) throws IAMException
	{
		try
		{
            String cacheKey = "mail360_" + zaid;
			AccessTokenGenerator actObj = AccessTokenGenerator.getTokenGenerator(cacheKey);
            String accessToken = null;
			if (IAMUtil.isValid(actObj))
			{
				accessToken = actObj.getAccessToken();
			}
			else
			{
                // The client credentials are read once: the id from configuration and the secret
                // from that OAuth client's record.
                if(clientId == null || clientSecret == null)
				{
                    clientId = AccountsConfiguration.getConfiguration("portal.mail360.integration.clientId", "");
                    OAuthResourceProto.OAuthAppGroup.OAuthClient oauthClient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
                    clientSecret = oauthClient.getClientSecret();
                }

                String refreshToken = CryptoUtil.EARDecrypt("iamsecret", integrationToken, true);
				AccessTokenGenerator tokenGen = AccessTokenGenerator.loadTokenGenerator(clientId, clientSecret, refreshToken, cacheKey, null);
                accessToken = tokenGen.getAccessToken();
			}
			return accessToken; 
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING,"Exception while getting access token",e);
			LOGGER.log(Level.INFO,"Exception zaid :: {0}" ,new Object[]{zaid});
			throw new IAMException(IAMException.IAMErrorCode.OA107);
		}
	}
    
    /**
     * Makes the next send re-read the client id, client secret and service URL, for example after
     * their configuration changes.
     */
    public static void clearClientIDCache()
	{
        clientId = null;
        clientSecret = null;
        url = null;
    }
}

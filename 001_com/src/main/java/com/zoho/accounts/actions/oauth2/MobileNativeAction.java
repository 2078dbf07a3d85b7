/*
 * Exchanges an authorization code from a mobile sign-in with Google, WeChat or Apple for that
 * provider's token response. getResponseFromProvider loads the OAuth client for the given client
 * ID and reads the provider's credentials from that client's properties, using keys prefixed by
 * the lowercased provider name. Where a value is missing, it falls back to global configuration,
 * then passes the built form parameters to the matching handler. getOAuth2ResponseParam builds the
 * form body that Google and Apple share, and Provider maps request names to identity providers.
 */
package com.zoho.accounts.actions.oauth2;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.fs.HandleAppleData;
import com.zoho.accounts.internal.fs.HandleGoogleData;
import com.zoho.accounts.internal.fs.HandleWeChatData;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.ResourceException;

import java.util.logging.Logger;

import org.json.JSONException;

public class MobileNativeAction {

	public enum Provider {
		GOOGLE(AccountsConstants.IdentityProvider.GOOGLE),
		WECHAT(AccountsConstants.IdentityProvider.WECHAT),
		APPLE(AccountsConstants.IdentityProvider.APPLE)
		;
		
		private AccountsConstants.IdentityProvider idp;

		Provider(AccountsConstants.IdentityProvider idP) {
			this.idp=idP;
		}
		
		public AccountsConstants.IdentityProvider getIDP()
		{
			return idp;
		}
		
		public static AccountsConstants.IdentityProvider getProvider(String name) {
			// The name is upper-cased before lookup, so 'apple' maps to APPLE; a name with no
			// matching constant makes valueOf throw IllegalArgumentException.
			Provider provider=Provider.valueOf(name.toUpperCase());
			return provider.getIDP();
		}
	}
	public static final Logger LOGGER = Logger.getLogger(MobileNativeAction.class.getName());
	

	public static String getResponseFromProvider(AccountsConstants.IdentityProvider idProvid, String code,String cid,String custom_info) throws JSONException, IAMException, ResourceException {
		OAuthResourceProto.OAuthAppGroup.OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getAppGroupIDFromClientZID(cid),cid,false);
		// Used as the property key prefix; for example, GOOGLE gives 'google.client.id'.
		String provid=idProvid.name().toLowerCase();
		switch (idProvid) {
		
		case GOOGLE:
			String goClientID = OAuth2Util.getClientPropertyValue(client, provid + ".client.id");
			if (!IAMUtil.isValid(goClientID)) {
				goClientID = AccountsConfiguration.getConfigurationValue("google.oauth.clientid");
			}

			String goClientSecret = OAuth2Util.getClientPropertyValue(client, provid + ".client.secret");
			if (!IAMUtil.isValid(goClientSecret)) {
				goClientSecret = AccountsConfiguration.getConfigurationValue("google.oauth.clientsecret");
			}
			String goRedirectUri = OAuth2Util.getClientPropertyValue(client, provid + ".oauth2.redirecturi");
			// A missing redirect URI becomes an empty string, so the body still carries
			// 'redirect_uri=' with an empty value instead of leaving the parameter out.
			goRedirectUri=goRedirectUri==null?"":goRedirectUri;
			String goAccessTokenUrl=AccountsInternalConst.OAuth2ProviderConstants.GOOGLE.getAccessTokenUrl();
			String goRequestParams=getOAuth2ResponseParam(code, goRedirectUri, goClientID, goClientSecret);
			return new HandleGoogleData().getResponseFromProvider(goAccessTokenUrl,goRequestParams,IAMUtil.getCurrentRequest(),null,null);
		case WECHAT:
			String accessTokenUrl="https://api.wechat.com/sns/oauth2/access_token";
			// WeChat uses 'appid' and 'secret' as parameter names and has no fallback to
			// configuration; an invalid code breaks out of the switch and the method returns null.
			if(Util.isValid(code))
			{
				String requestParams="";
				requestParams += "code=" + Util.encode(code);
				requestParams += "&appid=" + Util.encode(OAuth2Util.getClientPropertyValue(client, provid + ".client.id"));
				requestParams += "&secret=" + Util.encode(OAuth2Util.getClientPropertyValue(client, provid + ".client.secret"));
				requestParams += "&grant_type=authorization_code";
				return HandleWeChatData.getResponseFromProvider(accessTokenUrl,requestParams);
			}
			break;
		case APPLE:
			HandleAppleData apd=new HandleAppleData();
			String clientID=OAuth2Util.getClientPropertyValue(client, provid + ".client.id");
			String clientSecret=OAuth2Util.getClientPropertyValue(client, provid + ".client.secret");
			String kid=OAuth2Util.getClientPropertyValue(client, provid + ".oauth2.kid");
			// When the client has no secret of its own, the key ID is also read from
			// configuration, replacing any kid the client set, so secret and kid come from the
			// same source.
			if (!IAMUtil.isValid(clientSecret)) {
				clientSecret = AccountsConfiguration.getConfigurationValue("apple.oauth2.clientsecret");
				kid=AccountsConfiguration.getConfigurationValue("apple.oauth2.kid");
			}
			String iss=OAuth2Util.getClientPropertyValue(client, provid + ".oauth2.iss");
			if (!IAMUtil.isValid(iss)) {
				iss = AccountsConfiguration.getConfigurationValue("apple.oauth2.iss");
			}
			// Apple gets no redirect_uri because null is passed. Its client secret is built by
			// HandleAppleData.getClientSecret from the client ID, secret, kid and issuer instead
			// of being sent as stored.
			String requestParams=getOAuth2ResponseParam(code, null, clientID, HandleAppleData.getClientSecret(clientID,clientSecret,kid,iss));
			String appleAccessTokenUrl = AccountsInternalConst.OAuth2ProviderConstants.APPLE.getAccessTokenUrl();
			return apd.getResponseFromProvider(appleAccessTokenUrl,requestParams,custom_info);

		default:
			break;
		}
		// Reached when WeChat gets an invalid code, or through the default case.
		return null;
	}
	public static String getOAuth2ResponseParam(String code, String oauthRedirectUri, String client_id,
			String clientSecret) throws IAMException {
		// An invalid code yields null instead of a body, and the callers above pass that null on
		// to the provider handlers.
		if (IAMUtil.isValid(code)) {

			StringBuilder reqParamsSB = new StringBuilder("code").append("=")
					.append(Util.encode(code));
			reqParamsSB.append("&").append("client_id").append("=").append(Util.encode(client_id))
					.append("&").append("client_secret").append("=").append(Util.encode(clientSecret));

			// For example, code 'abc', client 'c1', secret 's' and redirect '' give
			// code=abc&client_id=c1&client_secret=s&redirect_uri=&grant_type=authorization_code,
			// with each value encoded by Util.encode.
			if (oauthRedirectUri != null) {
				reqParamsSB.append("&").append("redirect_uri").append("=")
						.append(Util.encode(oauthRedirectUri));
			}
			reqParamsSB.append("&").append("grant_type").append("=")
					.append("authorization_code");
			return reqParamsSB.toString();
		}
		return null;
	}
}

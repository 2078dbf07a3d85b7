/*
 * Mobile-app variant of APIIntegration. Before a session is generated, a pending OAuth
 * announcement takes priority: its enforcement name is returned instead of a session. For the
 * SIGNUP_ON_SIGNIN setting, a value configured on the OAuth client takes precedence over the
 * inherited one.
 */
package com.zoho.accounts.internal.auth;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.announcement.Announcement;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.representation.ResourceObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class ZohoMobileAppIntegration extends APIIntegration
{
	private static final Logger LOGGER = Logger.getLogger(ZohoMobileAppIntegration.class.getName());
	public ZohoMobileAppIntegration(AuthRequestHandler requestHandler)
	{
		super(requestHandler);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final JSONObject handleSessionGeneration(AccountsInternalConst.AuthType authType, User user, SignInParams sparams, HttpServletRequest request, ICRESTUri currentRestUri, ResourceObject payload) 
		throws Exception
	{
		// A valid URL means an announcement must be handled first, so session generation is
		// skipped.
		String url = Announcement.runOAuthAnnouncement(request,null,user);
		if(IAMUtil.isValid(url)){
			JSONObject response = new JSONObject();
			// The enforcement name is the last path segment: "/x/y/tfa" gives "tfa", and a URL
			// with no slash is returned whole because lastIndexOf gives -1.
			String name = url.substring(url.lastIndexOf("/")+1);
			
			response.put("enforcement_name", name);
			// Only the code is set here; no message is added.
			currentRestUri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.PRE_ANNOUCEMENT_REDIRECTION.getCode());
			return response;
		}
		return super.handleSessionGeneration(authType, user, sparams, request, currentRestUri, payload);
	}
	
	
	@Override
	public String getConfigurationValue(IntegrationConfiguration customization)
	{
		// A null customization returns null without consulting the base class.
		if(customization != null)
		{
			String value = null;
			try
			{
				switch(customization)
				{
					case SIGNUP_ON_SIGNIN: 
					{
						// The client property is looked up under the customization's name; an
						// invalid value breaks out of the switch to the inherited lookup.
						value = OAuth2Util.getClientPropertyValue(this.context.getOAuthParams().getOAuthClientObject(), customization.getName());
						if(Util.isValid(value))
						{
							return value;
						}
						break;
					}
					default:
				}
				// Every case other than SIGNUP_ON_SIGNIN goes straight to the inherited value.
				return super.getConfigurationValue(customization);
			}
			catch (IAMException | OAuthException e) 
			{
				// IAMException or OAuthException, including one raised by the inherited lookup, is
				// logged and the method returns null.
				LOGGER.log(Level.WARNING, "Exception while fetching config", e);
			}
		}
		return null;
	}
	
	@Override
	public IntegrationType getType() 
	{
		return IntegrationType.MOBILE_APP;
	}
}

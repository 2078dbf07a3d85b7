/*
 * Starts SAML reauthentication for the current user against the auth domain named in the REST URI.
 * It finds the matching SAML configuration and builds a SamlAuthFactor from the request body. When
 * the factor yields data, it returns that data with a SAML_REDIRECTION code set on the
 * representation; every other outcome returns null. With the routing policy flow on, the
 * configuration comes through the routing policy API, possibly from a parent account; otherwise it
 * is picked by domain name from all of the user's SAML configurations. IAMException becomes a
 * GENERAL_ERROR.
 */
package com.zoho.accounts.internal.reauth;

import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.signin.factors.SamlAuthFactor;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.ProtoToZliteUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * This class processes reauthentication webrequest
 *
 **/

public class SAMLReauthResource extends ICRESTResourceHandler
{
	private static final Logger LOGGER = Logger.getLogger(SAMLReauthResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException
	{
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		User user = IAMUtil.getCurrentUser();
		// String.valueOf turns a null identifier into the text "null" instead of throwing.
		String authdomain = String.valueOf(restURI.getResourceIdentifer());
		Saml saml = null;
		try
		{
			// The setting must be the exact string true; any other value takes the list-based
			// branch.
			if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()))
			{
				// Checking if Old SAML Policy is enabled in Partner(if we are Org user) or Direct User
				OrgPolicy orgPolicy = user.isOrgUser() ? Util.ORGAPI.getOrgPolicy(AccountsUtil.getLong(user.getZoid())) : null;
				long parentZAID;
				// The parent account is used only when the org policy inherits partner SAML config
				// and getParentZAID returns something other than -1. If the parent is -1, the else
				// branch runs with the user's own account. With a parent, SAML is read only if the
				// parent's OLD_SAML routing policy exists and is enabled; otherwise saml stays
				// null.
				if (orgPolicy != null && orgPolicy.isPartnerSamlConfigInherited() && (parentZAID = Util.getParentZAID(AccountsUtil.getLong(user.getZoid()))) != -1)
				{
					String zaid = String.valueOf(parentZAID);
					//Check Routing Policy exists and enabled
					RoutingPolicy oldSAMLPolicy = Util.routingPolicyAPI.getRoutingPolicy(zaid, ConditionalPolicy.DefaultPolicy.OLD_SAML.getPolicyId());
					if(oldSAMLPolicy != null && oldSAMLPolicy.isEnabled())
					{
						//Fetching SAMLAuthentication Resource from Partner
						saml = ProtoToZliteUtil.toSaml(zaid, Util.routingPolicyAPI._getSAMLAuthentication(zaid, authdomain));
					}
				}
				else //OrgPolicy - In case of Single User and Partner User
				{
					saml = ProtoToZliteUtil.toSaml(user.getZaid(), Util.routingPolicyAPI._getSAMLAuthentication(user.getZaid(), authdomain));
				}

				// A disabled configuration is treated the same as a missing one.
				if(saml == null || !saml.getIsSamlEnabled())
				{
					return null;
				}
				else
				{
					SamlAuthFactor factor = new SamlAuthFactor(resourceObject, saml, user, user.getZuid(), request);
					JSONObject data = factor.generateForReAuthentication();
					// If the factor returns null, control falls through to the final return null.
					if (data != null)
					{
						restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.SAML_REDIRECTION.getCode()).setMessage(StatusCode.SAML_REDIRECTION.getMessage());
						return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(data));
					}
				}
			}
			else
			{
				List<Saml> samlList = Util.getAllSAMLAuth(user);
				// No SAML configurations at all gives null rather than an error.
				if (samlList == null || samlList.size() == 0)
				{
					return null;
				}

				for (Saml samlObj : samlList)
				{
					// The first configuration whose parent domain name exactly equals authdomain
					// is used.
					if (samlObj.getParent().getDomainName().equals(authdomain))
					{
						saml = samlObj;
						break;
					}
				}
				if (saml == null)
				{
					return null;
				}
				SamlAuthFactor factor = new SamlAuthFactor(resourceObject, saml, user, user.getZuid(), request);
				JSONObject data = factor.generateForReAuthentication();
				if (data != null)
				{
					restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.SAML_REDIRECTION.getCode()).setMessage(StatusCode.SAML_REDIRECTION.getMessage());
					return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(data));
				}
			}
		}
		catch (IAMException e)
		{
			// The cause is only logged; the client gets a generic ERROR_IN_PROCESS error with a
			// localized general message.
			LOGGER.log(Level.WARNING, "Exception while generating SAML auth request", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode())
					.setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
		return null;
	}
}

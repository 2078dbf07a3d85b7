/*
 * Authorizes REST calls on the clients of a client-portal account, denying by throwing
 * ICRESTException and allowing by returning normally. authorize first applies the console
 * restriction and the user-allowed check. It then resolves the root identifier as a ZAAID mapped
 * to a ZAID, or uses it as the ZAID itself when no mapping exists. Only a portal admin of a client
 * account passes. For PUT, DELETE or GET on a single client, the client must also exist and, when
 * the account's hide setting is "true", must have been created by the caller.
 */
package com.zoho.accounts.apiconsole.authorization;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.apiconsole.exception.APIConsoleException;
import com.zoho.accounts.apiconsole.util.APIConsoleUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.webclient.authorization.IAMResourceAuthorization;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.ResourceException;

public class IAMClientsResourceAuthorization extends
		IAMResourceAuthorization 
{
	/**
	 * Account configuration key; only the exact value "true" limits single-client access to
	 * clients the caller created.
	 */
	private static final String HIDE_OTHER_CLIENTS = "hide.apiconsole.others.clients";
	
	@Override
	public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException
	{
		try {
			if(APIConsoleUtil.isClientCreationRestricted()){
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorMessage(APIConsoleException.ErrorCode.restricted.getErrorMessage());
			}
			String zaaid = (String) restUri.getRootResourceIdentifier();
			User user = IAMUtil.getCurrentUser();
			if(!APIConsoleUtil.isUserAllowed(user))
			{
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorMessage(APIConsoleException.ErrorCode.unconfirmed_user.getErrorMessage());
			}
			String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
			
			// newModel records whether the root identifier mapped to a ZAID; it later picks which
			// identifier the client lookup uses.
			boolean newModel = true;
			if(!Util.isValid(zaid)) {
				zaid = zaaid;
				newModel = false;
			}
			
			// Validity is rechecked because the fallback copies zaaid, which may itself be
			// invalid; an invalid or non-client account ends in INVALID_PORTAL.
			if(Util.isValid(zaid) && ClientPortalUtil.isClientAccount(zaid)){
				
				// Reads the caller's portal-admin record for this account; a null record fails the
				// eligibility check below.
				AccountsProto.Account.CPortalAdmin cp = Accounts.getCPortalAdminURI(zaid, user.getZuid()).GET();
				// role 1 is the portal admin role
				boolean isEligible = (cp != null && cp.getRole()==1) ;
					
				if(!isEligible)
				{
					throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION);
				}
				
				// Collection URIs and other methods such as POST stop after the admin check; only
				// single-client URIs need the client lookup.
				if((method.equals(ICRESTConstants.Method.PUT)||method.equals(ICRESTConstants.Method.DELETE) || method.equals(ICRESTConstants.Method.GET))&& !restUri.isCollectonURI()){
					String clientid = (String) restUri.getResourceIdentifer();
					if(!Util.isValid(clientid)){
						throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER);
					}
					// The new model looks clients up under the ZAAID, the old one under the
					// account ZAID.
					OAuthResourceProto.OAuthAppGroup.OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(newModel ? zaaid : zaid, clientid, false);
					if(!Util.isValid(client)){
						throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER);
					}
					AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil
							.GET(Accounts.getAccountConfigurationURI(zaid, HIDE_OTHER_CLIENTS));
					// A missing configuration or any value other than "true" leaves clients
					// created by other admins reachable.
					boolean hideOtherClients = (conf != null) ? "true".equals(conf.getConfigValue()) : false;
					if(hideOtherClients && !client.getCreatedBy().equals(user.getZuid())){
						throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION);
					}
				}
			}else{
				throw new ICRESTException(ICRESTErrorCode.INVALID_PORTAL);
			}
		} catch (ResourceException e) {
			// Lookup failures are reported as a general error with the cause attached.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR,e);
		}
			
	}
	
	
}

/*
 * Authorizes client registration for agent user app clients, and sets the current app account or
 * service org for the rest of the request. The calling client's metadata comes from the
 * thread-local "client". The client type must be AGENT_USER_APP, and the service named in the
 * request's ISC signature must equal the org type's service; otherwise the request fails with
 * A101. The org id is then loaded, and any IAMException is logged and converted to an
 * ICRESTException.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.authorization;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.webclient.authorization.IAMResourceAuthorization;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ClientRegisterAuthorization extends IAMResourceAuthorization {
	
	private static final Logger LOGGER = Logger.getLogger(ClientRegisterAuthorization.class.getName());

	@Override
	public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException {
		
		OAuthMetaDataClient oAuthMetaDataClient = (OAuthMetaDataClient) ThreadLocalObjects.getThreadLocal("client");
		
		try {
			if(oAuthMetaDataClient.getClientTypeEnum() != AccountsInternalConst.OAuthConstants.OAuthClientType.AGENT_USER_APP) {
				throw new IAMException(IAMException.IAMErrorCode.A101);
			}
			
			AccountsConstants.OrgType orgType = oAuthMetaDataClient.getOrgType();
			
			// The service name is taken from the ISC signature of the current request, not from
			// anything the body supplies.
			String serviceName  = SecurityUtil.getServiceNameFromISCSignature(IAMUtil.getCurrentRequest());
			if(!serviceName.equalsIgnoreCase(orgType.getServiceName())) {
				throw new IAMException(IAMException.IAMErrorCode.A101);
			}
			
			// Only the first resource object in the body is read.
			ResourceObject resource = rr.getResourceObject(0);
			String orgId = (String) resource.get("orgId");
			
			// When the body carries no "orgId", the id falls back to the URI's resource
			// identifier.
			if(orgId == null) {
				orgId = (String) restUri.getResourceIdentifer();
			}
			
			// A missing app account fails with AA103 and a missing service org with SORG108. An
			// org type that is neither passes with no current org set.
			if(orgType.isAppAccountType()) {
				AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType.getType(), Long.parseLong(orgId));
				if(appAccount == null) {
					throw new IAMException(IAMException.IAMErrorCode.AA103);
				}
				// Makes this app account the current one for the remainder of the request thread.
				IAMUtil.setCurrentAppAccount(appAccount, null);
			} else if(orgType.isServiceOrg()) {
				ServiceOrg sOrg = Util.serviceOrgAPI.getServiceOrg(orgType.getType(), Long.parseLong(orgId));
				if(sOrg == null) {
					throw new IAMException(IAMException.IAMErrorCode.SORG108);
				}
				IAMUtil.setCurrentServiceOrg(sOrg, null);
			}
			
		} catch (IAMException e) {
			LOGGER.log(Level.SEVERE, "Exception while getting device code" ,e );
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}
}

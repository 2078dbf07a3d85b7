/*
 * Checks access tokens issued to user-installable OAuth clients and builds their service token
 * from the client metadata mapping. The constructor looks the mapping up by client domain and
 * rejects the client when none exists. validateTokenForService looks the mapping up again and
 * passes the user zuid and the matched app org id to the mapping's validator.
 * constructOAuthTokenForService sets both the scope map and the scope proto list on the token.
 */
package com.zoho.accounts.internal.oauth2.validate;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.OAuthTokenForService;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.OAuthScopeProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuthAppInterface;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.oauth2.oauthapp.OAuthVerifyInstallUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInstallableTokenValidator extends DefaultOAuthTokenValidator {
	
	OAuthMetaDataClient oAuthMetaDataClient;
	
	public UserInstallableTokenValidator(OAuthResourceProto.OAuthAppGroup.OAuthClient client) throws IAMException, OAuthException {
		super(client);
		
		// Rejecting a null mapping here means construction fails early for domains with no
		// mapping.
		oAuthMetaDataClient = OAuthVerifyInstallUtil.getClientMapping(client.getClientDomain());
		
		if(oAuthMetaDataClient == null) {
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_client);
		}
	}

	@Override
	public void validateTokenForService() throws IAMException, OAuthException {
		String parentClient = client.getClientDomain();
		
		// The field is replaced with a fresh lookup for the same client domain before each
		// validation.
		oAuthMetaDataClient = OAuthVerifyInstallUtil.getClientMapping(parentClient);
		
		OAuthAppInterface sanityChecker = oAuthMetaDataClient.getClassImpl();
		
		// Nothing is checked unless a validator exists and the mapping's org type names the
		// requested service, compared ignoring case.
		if(sanityChecker != null && oAuthMetaDataClient.getOrgType().getServiceName().equalsIgnoreCase(getService().getServiceName())) {
			String zuid = accessToken.getUserZid();
			String appId = null;
			
			if(accessToken.getOAuthAccessTokenOrgInfoCount() != 0) {
				// Entries are matched by parent org type when use.orginfo.orgtype is on, else by
				// the validator's serviceName. The last match wins, and appId stays null if
				// nothing matches.
				for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo oInfo : accessToken.getOAuthAccessTokenOrgInfoList()) {
					
					// Match the org info either by the parent org type or by the service name
					if(((Boolean) AccountsConfiguration.getConfigurationTyped("use.orginfo.orgtype", false))) {
						if((getService().getParentServiceOrgType() != -1 && oInfo.getOrgType() == getService().getParentServiceOrgType())
								|| (getService().getParentAppAccountOrgType() != -1 && oInfo.getOrgType() == getService().getParentAppAccountOrgType())) {
						
							appId = oInfo.getZid();
						}
					}
					else if(oInfo.getServiceName().equalsIgnoreCase(serviceName)) {
						
						appId = oInfo.getZid();
					}
				}
			}
			
			// The zuid goes in the third argument and the second is null, the reverse of the
			// org-installable validator; the mapping zid must parse as an int.
			sanityChecker.validateRequest(Integer.parseInt(oAuthMetaDataClient.getZid()), null, zuid, appId);
		}
	}

	@Override
	public OAuthTokenForService constructOAuthTokenForService() throws IAMException, OAuthException {
		Map<String, Integer> serviceScopeMap = oAuthMetaDataClient.getScopeMap(getService().getServiceName());

		Map<String, Object> scopeMap = new HashMap<>();
		List<OAuthScopeProto.OAuthScopePro> scopeProtoList = new ArrayList<>();
		// The helper fills both collections from the service's scope map.
		OAuthTokenValidatorHelper.getScopesFromList(scopeMap, scopeProtoList, serviceScopeMap);

		OAuthTokenForService serviceToken = new OAuthTokenForService();
		serviceToken.setScope(scopeMap);
		serviceToken.setScopeProto(scopeProtoList);
		return serviceToken;
	}

}

/*
 * Checks access tokens issued to org-installable OAuth clients and builds their service token from
 * scopes the client's metadata mapping declares. The constructor resolves that mapping from the
 * client domain. validateTokenForService then finds the token's app org id and hands it, with the
 * user id, to the mapping's validator implementation. validateClient adds an org client sanity
 * check on top of the parent's checks, and constructOAuthTokenForService fills only the scope
 * proto list.
 */
package com.zoho.accounts.internal.oauth2.validate;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.OAuthTokenForService;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.OAuthScopeProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthAppInterface;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.oauth2.oauthapp.OAuthVerifyInstallUtil;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OrgInstallableOAuthTokenValidator extends OrgBasedTokenValidator {

	public static final Logger LOGGER = Logger.getLogger(OrgInstallableOAuthTokenValidator.class.getName());
	
	/**
	 * Metadata mapping for the client domain; the constructor rejects a null mapping, so it is set
	 * on any built instance.
	 */
	OAuthMetaDataClient oAuthMetaDataClient;
	
	public OrgInstallableOAuthTokenValidator(OAuthResourceProto.OAuthAppGroup.OAuthClient client) throws IAMException, OAuthException {
		super(client);
		oAuthMetaDataClient = OAuthVerifyInstallUtil.getClientMapping(client.getClientDomain());
		
		// With no mapping for the domain there is no validator or scope map to use, so the client
		// is rejected as invalid_client.
		if(oAuthMetaDataClient == null) {
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_client);
		}
	}
	
	@Override
	public void validateTokenForService() throws IAMException, OAuthException {
		OAuthAppInterface sanityChecker = oAuthMetaDataClient.getClassImpl();
		
		// Validation runs only when the mapping supplies a validator and the mapping's org type
		// belongs to the requested service, compared ignoring case; otherwise the method returns
		// without checks.
		if(sanityChecker != null && oAuthMetaDataClient.getOrgType().getServiceName().equalsIgnoreCase(getService().getServiceName())) {
			String zid = accessToken.getUserZid();
			String appId = null;
			
			if(accessToken.getOAuthAccessTokenOrgInfoCount() != 0) {
				// There is no break, so when several org info entries match, the last one in the
				// list sets appId; with no match appId stays null.
				for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo oInfo : accessToken.getOAuthAccessTokenOrgInfoList()) {
					
					// Match the org info either by the parent org type or by the service name
					if(((Boolean) AccountsConfiguration.getConfigurationTyped("use.orginfo.orgtype", false))) {
						// An org type of -1 on the service counts as unset and never matches.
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
			
			// The mapping's zid must be a decimal integer, or parseInt throws
			// NumberFormatException; the user zid goes in the second argument and the third is
			// null.
			sanityChecker.validateRequest(Integer.parseInt(oAuthMetaDataClient.getZid()), zid, null, appId);
		}
	}

	@Override
	public void validateClient() throws IAMException, OAuthException {
		super.validateClient();
		
		try {
			OAuth2Util.checkOrgClientSanity(client);
		} catch(ResourceException e) {
			LOGGER.log(Level.INFO, "Exception while checking client sanity", e);
			// The ResourceException's message is carried into a Z101 IAMException, so callers see
			// one exception type.
			throw new IAMException(IAMException.IAMErrorCode.Z101, e.getErrorMessage());
		}
	}

	@Override
	public OAuthTokenForService constructOAuthTokenForService() throws IAMException, OAuthException {
		Map<String, Integer> serviceScopeMap = oAuthMetaDataClient.getScopeMap(getService().getServiceName());
		Map<String, Object> scopeMap = new HashMap<>();
		List<OAuthScopeProto.OAuthScopePro> scopeProtoList = new ArrayList<>();
		// The helper fills scopeMap and scopeProtoList from the service's scope map, but only the
		// proto list is stored on the token.
		OAuthTokenValidatorHelper.getScopesFromList(scopeMap, scopeProtoList, serviceScopeMap);

		OAuthTokenForService serviceToken = new OAuthTokenForService();
		serviceToken.setScopeProto(scopeProtoList);
		return serviceToken;
	}

}

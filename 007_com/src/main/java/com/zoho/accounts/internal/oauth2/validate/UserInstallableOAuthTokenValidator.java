/*
 * Validates user tokens for installable apps whose parent client supplies an app implementation
 * and scope settings. The parent client metadata is resolved once, when the instance is created,
 * and both the service check and the scope loading use it. validateTokenForService takes the app
 * id from the token's org info and lets the app implementation check the request, but only when
 * the requested service is the one named by the parent's org type. constructOAuthTokenForService
 * loads the token's scopes under criteria chosen from the scope versioning type and the client
 * type. It returns a new service token that holds only those scopes, with no role string.
 */
package com.zoho.accounts.internal.oauth2.validate;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.OAuthTokenForService;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.OAuthScopeProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuthAppInterface;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserInstallableOAuthTokenValidator extends  UserBasedTokenValidator {

	static final Logger LOGGER = Logger.getLogger(UserInstallableOAuthTokenValidator.class.getName());
	/**
	 * Resolved during construction, right after the superclass constructor, so any exception it
	 * throws makes creating the validator fail.
	 */
	OAuthMetaDataClient oAuthMetaDataClient=getClientValidator().validateAndGetParentClientMetaData();
	/**
	 * Filled by loadAccessTokenResource and left null when no criteria applies.
	 */
	OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[] accessTokenScopes;
	

	public UserInstallableOAuthTokenValidator(AbstractOAuthClientValidator clientValidator)throws IAMException, OAuthException {
		super(clientValidator);
	}

	@Override
	public void validateTokenForService() throws IAMException, OAuthException {
		
		OAuthAppInterface sanityChecker = oAuthMetaDataClient.getClassImpl();
		
			if(sanityChecker != null && oAuthMetaDataClient.getOrgType().getServiceName().equalsIgnoreCase(getService().getServiceName())){
							
				String zuid = accessToken.getUserZid(); 
				String appId = null;
				// When several org info entries match, the last one wins, because the loop keeps
				// overwriting appId.
				if(accessToken.getOAuthAccessTokenOrgInfoCount() != 0) {
					for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo oInfo : accessToken.getOAuthAccessTokenOrgInfoList()) {
						// With the flag on, an entry matches by org type against the service's
						// parent org type or parent app account org type, each ignored when it is
						// -1; otherwise it matches by service name, ignoring case.
						if (AccountsConfiguration.getConfigurationTyped("use.orginfo.orgtype", false)) {
							if ((getService().getParentServiceOrgType() != -1 && oInfo.getOrgType() == getService().getParentServiceOrgType()) || (getService().getParentAppAccountOrgType() != -1 && oInfo.getOrgType() == getService().getParentAppAccountOrgType())) {
								appId = oInfo.getZid();
							}
						} else {
							if(oInfo.getServiceName().equalsIgnoreCase(serviceName)) {
								appId = oInfo.getZid();
							}
						}
						
					}
				}
				
				// APP_VERIFY_ORG_USER clients use the user zid as the app id, replacing any org
				// info match.
				if (clientType == AccountsInternalConst.OAuthConstants.OAuthClientType.APP_VERIFY_ORG_USER) {
					appId = zuid;
				}
				// The parent client zid must parse as an int, or Integer.parseInt throws
				// NumberFormatException.
				sanityChecker.validateRequest(Integer.parseInt(oAuthMetaDataClient.getZid()), null, zuid, appId);
				
			}
		
	}

	@Override
	public OAuthTokenForService constructOAuthTokenForService() throws IAMException, OAuthException {
				
		loadAccessTokenResource();
		List<OAuthScopeProto.OAuthScopePro> scopeProtoList = new ArrayList<OAuthScopeProto.OAuthScopePro>();
		OAuthTokenValidatorHelper.setScopesForAppVerify(getOAuthRefreshToken(), accessTokenScopes, oAuthMetaDataClient,
				serviceName,scopeProtoList);
		OAuthTokenForService serviceToken = new OAuthTokenForService();
		serviceToken.setScopeProto(scopeProtoList);
		return serviceToken;
	}
	
	public void loadAccessTokenResource() throws IAMException {
		Criteria scpCriteria = null;
		List<String> serviceScope = OAuthScope.getAllOAuthScope(getService().getServiceName());
		// SCOPE_VERSIONED_AT limits scopes to the parent's scope versions; NORMAL limits them to
		// the service's scopes only for master-token clients and otherwise sets no criteria; any
		// other type is rejected with Z101.
		switch (oAuthMetaDataClient.getScopeVersioningType()) {
		case SCOPE_VERSIONED_AT:
			scpCriteria = new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKENSCOPES.SCOPE_ID, Criteria.Comparator.IN,oAuthMetaDataClient.getScopeVersions());
			break;
		case NORMAL:
			//restrict to the service's scopes only for master token based clients
			if (oAuthMetaDataClient.isMasterTokBasedClient() ) {
				scpCriteria = new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKENSCOPES.SCOPE_ID, Criteria.Comparator.IN,serviceScope);
			}
			break;

		default:
			throw new IAMException(IAMException.IAMErrorCode.Z101, "Should not come here ");
		}
		
		// AGENT_USER_APP clients always limit scopes to the service's scopes, replacing whatever
		// criteria the switch chose.
		if(clientType ==  AccountsInternalConst.OAuthConstants.OAuthClientType.AGENT_USER_APP) {
			scpCriteria = new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKENSCOPES.SCOPE_ID, Criteria.Comparator.IN,serviceScope);
		}
		
		// Without criteria no query runs and accessTokenScopes keeps its earlier value, which is
		// null on first use, before it reaches setScopesForAppVerify.
		if (scpCriteria != null) {
			try {
				accessTokenScopes = OAuthResource
						.getOAuthAccessTokenScopesURI(accessToken.getParent().getOauthAppGroupId(),
								accessToken.getParent().getClientId(), accessToken.getAccessToken())
						.getQueryString().setCriteria(scpCriteria).build().GETS();
			} catch (ResourceException e) {
				LOGGER.log(Level.SEVERE, "Exception while fetching accessTokenScopes resource from DB ", e);
				throw new IAMException(IAMException.IAMErrorCode.Z101, e.getErrorMessage());
			}
		}
	}
	
	
}

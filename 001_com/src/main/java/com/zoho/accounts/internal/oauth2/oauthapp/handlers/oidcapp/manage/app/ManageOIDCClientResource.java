/*
 * Creates, re-enables or disables, and deletes OIDC clients that belong to an SAML
 * service-provider app in an organization. The handlers read their context from thread-local
 * objects set earlier on the same thread: "spApp" for create, and "oidcClient" for update and
 * delete. Create builds an OAuth client in the org's group and then writes an OIDCApp record
 * holding the new client zid. The first OIDC app for an SP app becomes primary, and later ones are
 * linked to that primary through a parent-client property. Update writes the enabled flag only
 * when it changes and then clears the cached entry. Delete removes the OIDCApp record.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.handlers.oidcapp.manage.app;

import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.OIDCConstants;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * {@link ManageOIDCClientResource} handles creating, updating and deleting oidc client apps
 * 
 *
 */
public class ManageOIDCClientResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(ManageOIDCClientResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resobj) throws ICRESTException{
		int oType=Integer.parseInt((String)uri.getRootResourceIdentifier());
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(oType);
		String zid=(String) uri.getResourceIdentifer("manage");
		String appId=(String) uri.getResourceIdentifer("manageoidcapp");
		// The SP app comes from the thread-local, not from the request body; if nothing was stored
		// there, the calls on spApp below throw NullPointerException.
		AccountsProto.Account.AppAccount.SAMLSpApp spApp= (AccountsProto.Account.AppAccount.SAMLSpApp)ThreadLocalObjects.getThreadLocal("spApp");
		String groupId=orgOrgType+"-"+zid;
		try
		{
			OAuthDBUtil.checkOrgOAuthSpaceInit(groupId, oType);
			String client_type=(String) resobj.get("client_type");
			// Unlike the org client creation, "client_type" has no default here, and the result of
			// getOAuthClientType(false) is used without a null check.
			OIDCConstants.OIDCClientType clientType=OIDCConstants.OIDCClientType.getClientType(client_type);

			// The client name and home page URL are taken from the SP app; the app id becomes the
			// client's zid, and the org zid is recorded as the creator.
			OAuthResourceProto.OAuthAppGroup.OAuthClient.Builder clientBuilder = OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder()
					.setClientName(spApp.getAppName()).setHomePageUrl(spApp.getIdentifier()).setClientType(clientType.getOAuthClientType(false).getType()).setZid(appId).setZidType(3);
			clientBuilder.setIsRestricted(AccountsInternalConst.OAuthRestrictedType.restricted_org_client.getType()).setCreatedBy(zid);
			JSONArray redirect_uris= (JSONArray)resobj.get("redirect_uris");
			// Device clients never get redirect URLs, even when the request supplies them.
			if(clientType!=OIDCConstants.OIDCClientType.device && redirect_uris!=null) {
				for(int i=0;i<redirect_uris.length();i++) {
					String url=redirect_uris.getString(i);
					OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL.Builder redirectURLBuilder=OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL.newBuilder().setRedirectUrl(url).setRedirectUrlApl(AccountsUtil.computeAutoPermaLink(url));
					redirectURLBuilder.setRedirectUrlType(AccountsInternalConst.OAuthConstants.OAuthRedirectType.SERVER.getValue());
					clientBuilder.addOAuthRedirectURL(redirectURLBuilder);
				}

			}
			if(clientType == OIDCConstants.OIDCClientType.token) {
				// Token clients are expected to send "js_domain_uris"; each domain is stored with
				// its computed auto permalink.
				JSONArray jd_uris=(JSONArray)resobj.get("js_domain_uris");
				for(int i=0;i<jd_uris.length();i++) {
					String url=jd_uris.getString(i);
					OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains.Builder doms=OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains.newBuilder().setDomain(url).setDomainApl(AccountsUtil.computeAutoPermaLink(url));
					clientBuilder.addOAuthJavaScriptDomains(doms);
				}
			}
			
			AccountsConstants.OrgType orgType = AccountsConstants.OrgType.valueOf(oType, true, true);
			OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties createdViaApi = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties.newBuilder()			
					.setPropName(AccountsInternalConst.OAuthClientPropertiesConstants.CREATED_VIA_API.getOAuthClientProperty())
					.setPropValue(orgType.getServiceName()).build();			
			clientBuilder.addOAuthClientProperties(createdViaApi);
			AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp.Builder thisApp=AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp.newBuilder();
			// Looks for the app's primary OIDC record (IS_PRIMARY = 1) to decide whether this
			// client is the first one.
			AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp oidcApp = Accounts.getOIDCAppURI(spApp.getParent().getZaid(), zid, appId).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.OIDCAPP.IS_PRIMARY,1)).build().GET();
			if(oidcApp != null){
				// When a primary exists, the new client points to the primary's client zid, and
				// this OIDCApp record is left non-primary.
				OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties.Builder oidcMapping=OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties.newBuilder().setPropName(AccountsInternalConst.OAuthClientPropertiesConstants.OAUTH_OPEN_ID_PARENT_CLIENT.getOAuthClientProperty()).setPropValue(oidcApp.getClientZid());
				clientBuilder.addOAuthClientProperties(oidcMapping);
			}
			else {
				// This app becomes primary; the "oidc_enabled" policy and the group's RSA keys are
				// created only when the policy is absent, so keys are not generated a second time
				// once the policy exists.
				thisApp.setIsPrimary(1);
				AccountsProto.Account.AppAccount.AppAccountPolicy accPolicy = Accounts.getAppAccountPolicyURI(spApp.getParent().getZaid(), zid, "oidc_enabled").GET();
				if(accPolicy == null) {
					accPolicy = AccountsProto.Account.AppAccount.AppAccountPolicy.newBuilder().setPolicyKey("oidc_enabled").setPolicyValue("true").build();
					Accounts.getAppAccountPolicyURI(spApp.getParent().getZaid(), zid).POST(accPolicy);
					Util.createRSAKeysForOAuth(groupId);
				}
			}


			OAuthResource.OAuthClientURI oAuthuri=OAuthResource.getOAuthClientURI(groupId);
			URI nuri=RestProtoUtil.POST(oAuthuri, clientBuilder.build());
			// The stored client is read back to get its zid, which the OIDCApp record and the
			// response both need.
			OAuthResourceProto.OAuthAppGroup.OAuthClient client=(OAuthResourceProto.OAuthAppGroup.OAuthClient)RestProtoUtil.GET(nuri);
			thisApp.setClientZid(client.getClientZid());
			// The OIDCApp record is written only after the client was created, and it carries the
			// primary flag set above.
			Accounts.getOIDCAppURI(spApp.getParent().getZaid(), zid, appId).POST(thisApp.build());
			JSONObject respJson = new JSONObject();
			respJson.put("client_zid", client.getClientZid());

			return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(respJson));
		}
		catch(ResourceException e)
		{
			LOGGER.log(Level.INFO, "Exception while creating oidc client app",e);
			throw Util.getICRESTException(e);
		}
	}

	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resobj)
			throws ICRESTException
	{
		// The OIDC app is taken from the thread-local "oidcClient", which must be set before this
		// handler runs.
		AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp oidcApp = (AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp) ThreadLocalObjects.getThreadLocal("oidcClient");
		try {
			// When "enabled" is absent, nothing is written and an empty write object is returned.
			Boolean status = resobj.has("enabled") ? resobj.getBoolean("enabled") : null;
			if(status!=null) {
				int updatedStatus = status ? 1 : 0;
				// Example: "enabled": false maps to 0; if the stored value is already 0, nothing
				// happens, and if it is 1, a PUT carrying only the flag is sent and the cache
				// entry for this client zid is cleared, so later reads do not return the old
				// status.
				if(updatedStatus != oidcApp.getIsEnabled()) {
					AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp updatedAppStatus = AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp.newBuilder().setIsEnabled(updatedStatus).build();
					Accounts.getOIDCAppURI(oidcApp.getParent().getZaid(), oidcApp.getParent().getZaaid(), oidcApp.getParent().getAppId(), oidcApp.getClientZid()).PUT(updatedAppStatus);
					MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, MemCacheConstants.getOIDCClient(oidcApp.getClientZid()));
				}
			}	
			return new WriteResourceObject(uri);
		}
		catch (ResourceException e) {
			// The client zid is logged so the failing app can be identified.
			LOGGER.log(Level.WARNING, "Exception while updating app status : {0}, exception: {1}", new Object[] {oidcApp.getClientZid(), e});
			throw Util.getICRESTException(e);
		}
	}

	@Override
	public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException
	{
		AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp oidcApp = (AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp) ThreadLocalObjects.getThreadLocal("oidcClient");
		try {
			// Only the OIDCApp record, addressed by its parent's ids and the client zid, is
			// deleted here; this method issues no delete for the OAuth client itself.
			Accounts.getOIDCAppURI(oidcApp.getParent().getZaid(), oidcApp.getParent().getZaaid(), oidcApp.getParent().getAppId(), oidcApp.getClientZid()).DELETE();
		}
		catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while deleting oidc app");
			throw Util.getICRESTException(e);
		}

		// True is returned whenever the DELETE does not throw.
		return true;
	}
}

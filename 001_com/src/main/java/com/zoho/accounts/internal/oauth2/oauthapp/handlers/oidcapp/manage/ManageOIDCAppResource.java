/*
 * Exposes REST create and update operations for OIDC-type apps, which are stored as SAML
 * service-provider app records. Create builds one app record from the request fields, attaches
 * optional claim and back-channel logout attributes, and POSTs it under the account taken from the
 * "manage" path segment. Update works on an app record already placed in a thread-local by earlier
 * request handling. It PUTs name and home page changes to the app and to every linked OAuth
 * client, reconciles each optional attribute against its stored value, and then applies the status
 * flag. Resource failures in either method are logged and rethrown as ICRESTException.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.handlers.oidcapp.manage;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants.IDPAppType;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthClientURI;
import com.zoho.accounts.OAuthResource.RESOURCE;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * REST handler whose create and update methods both persist through Accounts resource URIs; it
 * keeps no per-instance state, so anything shared between calls comes from the request or the
 * thread-local.
 */
public class ManageOIDCAppResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(ManageOIDCAppResource.class.getName());
		
	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {
		
		// The request fields are cast to String as they are and are not checked before they go
		// into the builder.
		String appName = (String) resourceObject.get("app_name");
		String homePageUrl = (String) resourceObject.get("identifier");
		String description = (String) resourceObject.get("description");

        // Default values: not null but compulsory fields in the database

        SAMLSpApp.Builder samlSpApp = SAMLSpApp.newBuilder()
                .setAppName(appName)
                .setIdentifier(homePageUrl)
                .setDescription(description)
                .setPublicKey("pubKey")
                .setPrivateKey("privKey")
                .setAppType(IDPAppType.OIDC.getAppType())
                .setLogoutUrl("https://iam") // Default and compulsory field in DB
                .setAcsUrl("https://iam");    // Default and compulsory field in DB

        // Each optional boolean flag becomes an attribute holding 1 or 0; when the key is absent,
        // no attribute is added and the app is created without it.
        if (resourceObject.has("at_custom_enabled")) {
			// 0 - disabled, 1 - enabled
			SAMLSpAppAttribute.Builder spAttribute = SAMLSpAppAttribute.newBuilder()
					.setAttributeName(AccountsInternalConst.OAuthClientPropertiesConstants.FETCH_ACCESS_TOKEN_CUSTOM_CLAIMS.getOAuthClientProperty());

			spAttribute.setAttributeValue(resourceObject.getBoolean("at_custom_enabled") ? 1 : 0);
			samlSpApp.addSAMLSpAppAttribute(spAttribute);
		}


		if (resourceObject.has("id_custom_enabled")) {
			SAMLSpAppAttribute.Builder spAttribute = SAMLSpAppAttribute.newBuilder()
					.setAttributeName(AccountsInternalConst.OAuthClientPropertiesConstants.FETCH_ID_TOKEN_CUSTOM_CLAIMS.getOAuthClientProperty());

			spAttribute.setAttributeValue(resourceObject.getBoolean("id_custom_enabled") ? 1 : 0);
			samlSpApp.addSAMLSpAppAttribute(spAttribute);
		}

		String bcLogoutUrl = null;
		String bcl_uri = com.zoho.accounts.internal.util.OIDCConstants.OIDCServiceBasedConfs.OAUTH_OIDC_BACKCHANNEL_LOGOUT.getPropValue();
		// The logout attribute is added only when a valid URI is sent, so a bcl_uri_enabled flag
		// sent without a URI is ignored on create; the assignment inside the condition keeps the
		// URI for the custom value.
		if (IAMUtil.isValid((bcLogoutUrl = (String)resourceObject.get("back_channel_logout_uri")))) {
			// 0 -disabled, 1-enabled
			SAMLSpAppAttribute.Builder bcLogoutAttr = SAMLSpAppAttribute.newBuilder()
					.setAttributeName(bcl_uri)
					.setAttributeValue(0) // default
					.setCustomAttributeValue(bcLogoutUrl);

			if(resourceObject.has("bcl_uri_enabled")){
				bcLogoutAttr.setAttributeValue(resourceObject.getBoolean("bcl_uri_enabled") ? 1 : 0);
			}
			samlSpApp.addSAMLSpAppAttribute(bcLogoutAttr);
		}

		// The account id comes from the "manage" path identifier, and its zaid is resolved from
		// it, because the app URI needs both.
		String zaaid = (String)uri.getResourceIdentifer("manage");
		try {
			String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
			// The POST returns the new resource's instance id, which is sent back to the caller as
			// appId.
			String appId = Accounts.getSAMLSpAppURI(zaid, zaaid)
					.POST(samlSpApp.build()).getResourceInstance();

			JSONObject respJson = new JSONObject();
			respJson.put("appId", appId);

			return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(respJson));
		}catch (ResourceException e) {
			LOGGER.log(Level.INFO, "Exception while creating OIDC app ", e);
			// Util converts the resource error into a REST error, so the caller sees an
			// ICRESTException rather than a ResourceException.
			throw Util.getICRESTException(e);
		}
		
	}
	
	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject) throws ICRESTException {
		// Precondition: a SAMLSpApp must already be stored under the thread-local key "spApp"; its
		// parent zaid, zaaid and app id address every call below.
		SAMLSpApp spApp = (SAMLSpApp) ThreadLocalObjects.getThreadLocal("spApp");
		try {

			String appName = (String) resourceObject.get("app_name");
			String homePageUrl = (String) resourceObject.get("identifier");

			// Both builders are created together, so clientBuilder is non-null exactly when
			// spAppUpdate is non-null; later steps rely on this pairing.
			SAMLSpApp.Builder spAppUpdate = null;
			OAuthClient.Builder clientBuilder = null;

			if (Util.isValid(appName)) {
				spAppUpdate = SAMLSpApp.newBuilder()
						.setAppName(appName);
				clientBuilder = OAuthClient.newBuilder()
						.setClientName(appName);
			}
			if (Util.isValid(homePageUrl)) {
				if (spAppUpdate == null) {
					spAppUpdate = SAMLSpApp.newBuilder();
					clientBuilder = OAuthClient.newBuilder();
				}
				spAppUpdate.setIdentifier(homePageUrl);
				clientBuilder.setHomePageUrl(homePageUrl);
			}
			// The update carries only the name and identifier fields that were set, and nothing is
			// sent when neither field was valid.
			if (spAppUpdate != null) {
				Accounts.getSAMLSpAppURI(spApp.getParent().getZaid(), spApp.getParent().getZaaid(), spApp.getAppId())
						.PUT(spAppUpdate.build());
			}
			// Every OIDC app linked to this record has an OAuth client, and each client receives
			// the same name and home page change made to the app.
			SAMLSpApp.OIDCApp[] oidcApps = Accounts.getOIDCAppURI(spApp.getParent().getZaid(), spApp.getParent().getZaaid(), spApp.getAppId()).GETS();
			if (oidcApps != null && clientBuilder != null) {
				// The group id joins the numeric root identifier and the zaaid; for example, root
				// "1" and zaaid "500" give "1-500". A non-numeric root makes parseInt throw a
				// NumberFormatException, which this catch does not handle.
				int orgType = Integer.parseInt((String)uri.getRootResourceIdentifier());
				String groupId = orgType + "-" + spApp.getParent().getZaaid();
				for (SAMLSpApp.OIDCApp ap : oidcApps) {
					String clientZid = ap.getClientZid();
					// The client URI is narrowed by a CLIENT_ZID criteria, so each PUT reaches
					// only the client of the current linked app.
					OAuthClientURI clientURI = OAuthResource.getOAuthClientURI(groupId)
							.getQueryString()
							.setCriteria(new Criteria(RESOURCE.OAUTHCLIENT.CLIENT_ZID, clientZid)).build();
					clientURI.PUT(clientBuilder.build());
				}
			}

			// handle properties
			//at_custom_enabled
			String at_custom_prop = AccountsInternalConst.OAuthClientPropertiesConstants.FETCH_ACCESS_TOKEN_CUSTOM_CLAIMS.getOAuthClientProperty();
			// Access-token claims: the stored attribute is fetched first, so a missing one is
			// created with POST and an existing one is changed with PUT.
			if(resourceObject.has("at_custom_enabled")){
				SAMLSpAppAttribute atCustom = Accounts.getSAMLSpAppAttributeURI(spApp.getParent().getZaid(), spApp.getParent().getZaaid(),
						spApp.getAppId(), at_custom_prop).GET();
				int newValue = resourceObject.getBoolean("at_custom_enabled") ? 1 : 0;
				SAMLSpAppAttribute.Builder attr = SAMLSpAppAttribute.newBuilder()
						.setAttributeValue(newValue)
						.setAttributeName(at_custom_prop);
				// Not Exist
				if(atCustom == null) {
					Accounts.getSAMLSpAppAttributeURI(spApp.getParent().getZaid(), spApp.getParent().getZaaid(),
							spApp.getAppId(), at_custom_prop).POST(attr.build());
				}else{
					// A PUT is sent only when the stored value differs; for example, stored 1 with
					// a request of false gives 0 and is written, while stored 1 with true is
					// skipped.
					if(resourceObject.getBoolean("at_custom_enabled") != (atCustom.getAttributeValue() == 1 ? true : false)) {
                        //Update Value
                        Accounts.getSAMLSpAppAttributeURI(spApp.getParent().getZaid(), spApp.getParent().getZaaid(),
                                spApp.getAppId(), at_custom_prop).PUT(attr.build());
                    }
				}
			}

			//id_custom_enabled
			String id_custom_prop = AccountsInternalConst.OAuthClientPropertiesConstants.FETCH_ID_TOKEN_CUSTOM_CLAIMS.getOAuthClientProperty();
			// Same reconcile logic as the access-token flag, applied to the ID-token claims
			// attribute.
			if(resourceObject.has("id_custom_enabled")){
				SAMLSpAppAttribute idCustom = Accounts.getSAMLSpAppAttributeURI(spApp.getParent().getZaid(), spApp.getParent().getZaaid(),
						spApp.getAppId(), id_custom_prop).GET();
				int newValue = resourceObject.getBoolean("id_custom_enabled") ? 1 : 0;
				SAMLSpAppAttribute.Builder attr = SAMLSpAppAttribute.newBuilder()
						.setAttributeName(id_custom_prop)
						.setAttributeValue(newValue);
				// Not Exist
				if(idCustom == null) {
					Accounts.getSAMLSpAppAttributeURI(spApp.getParent().getZaid(), spApp.getParent().getZaaid(),
							spApp.getAppId(), id_custom_prop).POST(attr.build());
				}else{
					if(resourceObject.getBoolean("id_custom_enabled") != (idCustom.getAttributeValue() == 1 ? true : false)) {
						//Update Value
						Accounts.getSAMLSpAppAttributeURI(spApp.getParent().getZaid(), spApp.getParent().getZaaid(),
								spApp.getAppId(), id_custom_prop).PUT(attr.build());
					}
				}
			}

			//bcl_logout_uri
			String bcl_logout_uri = (String) resourceObject.get("back_channel_logout_uri");
			// A null Boolean means the flag was not sent, which is kept apart from an explicit
			// false.
			Boolean bcl_logout_enabled = resourceObject.has("bcl_uri_enabled") ? resourceObject.getBoolean("bcl_uri_enabled") : null;
			if(Util.isValid(bcl_logout_uri) || IAMUtil.isValid(bcl_logout_enabled)){

				String bcl_logout_uriProp = com.zoho.accounts.internal.util.OIDCConstants.OIDCServiceBasedConfs.OAUTH_OIDC_BACKCHANNEL_LOGOUT.getPropValue();
				// The existing logout attribute decides the path: a missing one is created, and
				// one that exists is patched field by field.
				SAMLSpAppAttribute bclLogoutValue = Accounts.getSAMLSpAppAttributeURI(spApp.getParent().getZaid(), spApp.getParent().getZaaid(),
						spApp.getAppId(), bcl_logout_uriProp).GET();
				SAMLSpAppAttribute.Builder newValue = SAMLSpAppAttribute.newBuilder();
				//Not Exist
				if(bclLogoutValue == null){
					// if one of the fields are not sent or null throw error
					if(!Util.isValid(bcl_logout_uri) || !IAMUtil.isValid(bcl_logout_enabled)){
						LOGGER.log(Level.INFO, "Back channel Uri not sent ");
						throw new com.zoho.iam.rest.exception.ICRESTException(ICRESTErrorCode.INVALID_API_URI);
					}
					// This is reached only when both the URI and the flag were sent, so the flag
					// unboxes without null.
					newValue.setAttributeName(bcl_logout_uriProp)
							.setAttributeValue(bcl_logout_enabled ? 1 : 0)
							.setCustomAttributeValue(bcl_logout_uri);
					Accounts.getSAMLSpAppAttributeURI(spApp.getParent().getZaid(), spApp.getParent().getZaaid(),
							spApp.getAppId(), bcl_logout_uriProp).POST(newValue.build());

				} else {
					// If exist update both if given
					boolean valueSet = false;
					// Only the parts that changed are set on the builder; the stored value is
					// compared as an int, so resending the same flag adds nothing.
					if(bcl_logout_enabled != null){
						int enabled = bcl_logout_enabled ? 1 : 0 ;
						if(bclLogoutValue.getAttributeValue() != enabled){
							newValue.setAttributeValue(enabled);
							valueSet = true;
						}
					}

					if(Util.isValid(bcl_logout_uri) && !bclLogoutValue.getCustomAttributeValue().equalsIgnoreCase(bcl_logout_uri)){
						newValue.setCustomAttributeValue(bcl_logout_uri);
						valueSet = true;
					}
					// No PUT is made when neither the flag nor the URI differs from the stored
					// attribute.
					if(valueSet) {
						Accounts.getSAMLSpAppAttributeURI(spApp.getParent().getZaid(), spApp.getParent().getZaaid(),
								spApp.getAppId(), bcl_logout_uriProp).PUT(newValue.build());
					}
				}
			}


			// Handle Status
			Boolean status = resourceObject.has("status") ? resourceObject.getBoolean("status") : null;
			// The status is applied only when it was sent and differs from the enabled state of
			// the thread-local app.
			if(status != null && status != spApp.getIsEnabled()){
				SAMLSpApp updatedAppStatus = SAMLSpApp.newBuilder()
						.setIsEnabled(status)
						.build();
				Accounts.getSAMLSpAppURI(spApp.getParent().getZaid(), spApp.getParent().getZaaid(), spApp.getAppId())
						.PUT(updatedAppStatus);
			}

		} catch (ResourceException e) {
			LOGGER.log(Level.INFO, "Exception while updating oidc app", e);
			throw Util.getICRESTException(e);
		}
		
		// A successful update returns a response without a resource body, unlike create, which
		// returns the app id.
		return new WriteResourceObject(uri);
		
	}	

}

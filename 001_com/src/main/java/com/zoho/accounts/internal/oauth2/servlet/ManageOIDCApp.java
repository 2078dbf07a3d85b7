/*
 * Creates (POST) and updates (PUT) OIDC-type SAML service-provider app records for the app account
 * that OIDCFilter exposes, reading a JSON document from the "oidcAppMeta" request parameter. POST
 * builds a full SAMLSpApp, adds optional attributes for access-token custom claims, ID-token
 * custom claims and the back-channel logout URI, and returns the new app id with status 201. PUT
 * loads the existing app, checks that it is of OIDC type, copies any new name or home page onto
 * the app and onto every OAuth client linked to it, upserts the same three attributes, and toggles
 * the enabled flag. Both paths encode claim arrays through getSAMLAttributeCustomValue and always
 * answer with a JSON body carrying either the result or "error" and "error_description".
 */
package com.zoho.accounts.internal.oauth2.servlet;

import static com.adventnet.iam.IAMException.IAMErrorCode.A102;
import static com.adventnet.iam.IAMException.IAMErrorCode.OIDC101;
import static com.zoho.accounts.OAuthResource.RESOURCE.OAUTHCLIENT.CLIENT_ZID;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.internal.filter.OIDCFilter;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.IDPAppType;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthClientURI;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.internal.util.OIDCConstants;
import com.zoho.accounts.internal.util.OIDCConstants.OIDCServiceBasedConfs;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Create and update OIDC app
 *
 */
public class ManageOIDCApp extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(ManageOIDCApp.class.getName());

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		String clientDetails = request.getParameter("oidcAppMeta");
		JSONObject respJson = new JSONObject();
		try {
			
			// The org id is derived from the app account id here, whereas doPut reads it from
			// OIDCFilter.getZOID().
			String appAccountId = OIDCFilter.getAppAccountId();
			String zaid = RestProtoUtil.getZAIDFromZAAID(appAccountId);

			JSONObject jobj = new JSONObject(clientDetails);
			// getString throws a JSONException when a key is missing, so app_name, identifier and
			// description are required on create; that exception, like a malformed body, reaches
			// the generic catch and yields 500 rather than 400.
			String appName = jobj.getString("app_name");
			String homePageUrl = jobj.getString("identifier");

			SAMLSpApp.Builder samlSpApp = SAMLSpApp.newBuilder().setAppName(appName).setIdentifier(homePageUrl)
					.setDescription(jobj.getString("description")).setPublicKey("pubKey")
					.setPrivateKey("privKey").setAppType(IDPAppType.OIDC.getAppType()).setLogoutUrl("https://iam")
					.setAcsUrl("https://iam");

			// The attribute is stored under the property name itself with attribute value 0
			// (disabled) by default, so claims sent without "at_custom_enabled": true are saved
			// but stay off.
			String at_custom_prop = OIDCServiceBasedConfs.FETCH_ACCESS_TOKEN_CUSTOM_CLAIMS.getPropValue();
			if (jobj.has(at_custom_prop)) {
				JSONArray atCustomCliams = jobj.getJSONArray(at_custom_prop);
				String customValue = getSAMLAttributeCustomValue(atCustomCliams);

				SAMLSpAppAttribute.Builder spAttribute = SAMLSpAppAttribute.newBuilder()
						.setAttributeName(at_custom_prop).setAttributeValue(0).setCustomAttributeValue(customValue);
				if (jobj.has("at_custom_enabled")) {
					// org.json getBoolean accepts a JSON boolean or the strings "true"/"false";
					// any other value throws and ends in the 500 branch.
					spAttribute.setAttributeValue((jobj.getBoolean("at_custom_enabled")) ? 1 : 0);
				}
				samlSpApp.addSAMLSpAppAttribute(spAttribute);
			}
			String id_custom_prop = OIDCServiceBasedConfs.FETCH_ID_TOKEN_CUSTOM_CLAIMS.getPropValue();
			if (jobj.has(id_custom_prop)) {
				JSONArray idCustomCliams = jobj.getJSONArray(id_custom_prop);
				String customValue = getSAMLAttributeCustomValue(idCustomCliams);
				SAMLSpAppAttribute.Builder idTokenClaim = SAMLSpAppAttribute.newBuilder()
						.setAttributeName(id_custom_prop).setAttributeValue(0).setCustomAttributeValue(customValue);

				if (jobj.has("id_custom_enabled")) {
					idTokenClaim.setAttributeValue(jobj.getBoolean("id_custom_enabled") ? 1 : 0);
				}
				samlSpApp.addSAMLSpAppAttribute(idTokenClaim);
			}
			
			String bcLogoutUrl = null;
			String bcl_uri = OIDCServiceBasedConfs.OAUTH_OIDC_BACKCHANNEL_LOGOUT.getPropValue();
			// optString returns an empty string when the key is absent, so the logout attribute is
			// added only when IAMUtil.isValid accepts the supplied URI.
			if(IAMUtil.isValid((bcLogoutUrl = jobj.optString("back_channel_logout_uri")))){
				SAMLSpAppAttribute.Builder bcLogoutAttr = SAMLSpAppAttribute.newBuilder().setAttributeName(bcl_uri).setAttributeValue(0).setCustomAttributeValue(bcLogoutUrl);
				if (jobj.has("bcl_uri_enabled")) {
					bcLogoutAttr.setAttributeValue(jobj.getBoolean("bcl_uri_enabled") ? 1 : 0);
				}
				samlSpApp.addSAMLSpAppAttribute(bcLogoutAttr);
			}
			// The POST returns the created resource, and its instance id is the app id handed back
			// to the caller.
			String appId = Accounts.getSAMLSpAppURI(zaid, appAccountId).POST(samlSpApp.build()).getResourceInstance();

			respJson.put("appId", appId);
			response.setStatus(HttpServletResponse.SC_CREATED);

		} catch (IAMException e) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			respJson.put("error", e.getErrorCodeObj());
			respJson.put("error_description", e.getErrorDescription());
		} catch (ResourceException e) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			respJson.put("error", e.getErrorCodeObj());
			respJson.put("error_description", e.getMessage());
		} catch (Exception e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			LOGGER.log(Level.INFO, "Unhandled Exception ", e);
			respJson.put("error", IAMErrorCode.Z101);
			respJson.put("error_description", e.getMessage());

		}
		// This runs on success and on every caught error, so the client always receives a JSON
		// body; only the status code differs.
		response.setContentType("application/json");
		response.getWriter().write(respJson.toString());

	}

	/**
	 * Encodes entries as "serviceId:claim,claim" joined by ';'. For example,
	 * [{"serviceName":"A","claims":["x","y"]},{"serviceName":"B","claims":["z"]}] with ids 10 and
	 * 20 gives "10:x,y;20:z". With an empty array sb stays null, so the final toString throws a
	 * NullPointerException.
	 */
	public static String getSAMLAttributeCustomValue(JSONArray jarr) {
		StringBuilder sb = null;
		for (int i = 0; i < jarr.length(); i++) {
			JSONObject jobj = jarr.getJSONObject(i);
			// The builder is created lazily, so ';' is placed only between entries and never
			// before the first.
			if (sb == null) {
				sb = new StringBuilder();
			} else {
				sb.append(';');
			}
			String serviceName = jobj.getString("serviceName");
			// The service name is mapped to its numeric id through ProtoUtil; only that id, not
			// the name, is stored in the encoded value.
			int serviceAppId = ProtoUtil.getServiceId(serviceName);
			sb.append(serviceAppId).append(':');

			JSONArray customClaims = jobj.getJSONArray("claims");
			for (int j = 0; j < customClaims.length(); j++) {
				// Claims within one service are comma-joined; an empty claims array leaves just
				// "id:".
				if (j > 0) {
					sb.append(',');
				}
				sb.append(customClaims.getString(j));
			}
		}
		return sb.toString();
	}

	@Override
	protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Every field is optional on update; only the keys present in the JSON are changed.
		String updateOIDCDetails = req.getParameter("oidcAppMeta");

		JSONObject respJson = new JSONObject();
		try {
			String appAccountId = OIDCFilter.getAppAccountId();
			String zaid = OIDCFilter.getZOID();
			String appId = OIDCFilter.getAppId();

			JSONObject details = new JSONObject(updateOIDCDetails);

			// The existing app is loaded first so a missing app (A102) or a non-OIDC app (OIDC101)
			// is rejected with 400 before anything is written.
			SAMLSpApp spApp = Accounts.getSAMLSpAppURI(zaid, appAccountId, appId).GET();
			if(spApp == null) {
				LOGGER.log(Level.SEVERE, "Could not find any app with mentioned details");
				throw new IAMException(A102);
			}
			if(spApp.getAppType() != AccountsConstants.IDPAppType.OIDC.getAppType()) {
				LOGGER.log(Level.SEVERE, "App Id sent is not an OIDC app type");
				throw new IAMException(OIDC101);
			}
			
			String appName = details.optString("app_name");
			String homePageUrl = details.optString("identifier");
			
			// One pair of builders collects both name and home page so each record gets a single
			// PUT; when neither field is valid, both stay null and the app and its clients are
			// left unchanged.
			SAMLSpApp.Builder spAppUpdate = null;
			OAuthClient.Builder clientBuilder = null;
			if (Util.isValid(appName)) {
				spAppUpdate = SAMLSpApp.newBuilder().setAppName(appName);
				clientBuilder = OAuthClient.newBuilder().setClientName(appName);
			}

			if (Util.isValid(homePageUrl)) {
				if (spAppUpdate == null) {
					spAppUpdate = SAMLSpApp.newBuilder();
					clientBuilder = OAuthClient.newBuilder();
				}
				spAppUpdate.setIdentifier(homePageUrl);
				clientBuilder.setHomePageUrl(homePageUrl);
			}
			if (spAppUpdate != null) {
				Accounts.getSAMLSpAppURI(zaid, appAccountId, appId).PUT(spAppUpdate.build());
			}

			// Each OIDCApp record carries the zid of an OAuth client; the same name/home page
			// change is written to every client that matches that zid under this account.
			OIDCApp[] oidcApps = Accounts.getOIDCAppURI(zaid, appAccountId, appId).GETS();
			
			if(clientBuilder != null && oidcApps != null) {
				for(OIDCApp ap : oidcApps) {
						String clientZid = ap.getClientZid();
						OAuthClientURI clientURI = OAuthResource.getOAuthClientURI(appAccountId).getQueryString().setCriteria(new Criteria(CLIENT_ZID, clientZid)).build();
						clientURI.PUT(clientBuilder.build());
					}
			}
			

			String at_custom_prop = OIDCConstants.OIDCServiceBasedConfs.FETCH_ACCESS_TOKEN_CUSTOM_CLAIMS
					.getPropValue();
			// A Boolean rather than a boolean keeps three states: null means the request did not
			// mention the flag, so the stored value is left as it is.
			Boolean at_custom_enabled = details.has("at_custom_enabled") ? details.getBoolean("at_custom_enabled")
					: null;
			// optJSONArray yields null when the key is absent or not an array, which lets
			// getSAMLSpAttribute skip the claim value.
			SAMLSpAppAttribute attr = getSAMLSpAttribute(details.optJSONArray(at_custom_prop), at_custom_enabled, null);
			if (attr != null) {
				// POSTONPUT writes the attribute under its property name, used here whether or not
				// that attribute already exists.
				Accounts.getSAMLSpAppAttributeURI(zaid, appAccountId, appId, at_custom_prop).POSTONPUT(attr);
			}
			String id_custom_prop = OIDCConstants.OIDCServiceBasedConfs.FETCH_ID_TOKEN_CUSTOM_CLAIMS
					.getPropValue();
			Boolean id_custom_enabled = details.has("id_custom_enabled") ? details.getBoolean("id_custom_enabled")
					: null;
			SAMLSpAppAttribute idattr = getSAMLSpAttribute(details.optJSONArray(id_custom_prop), id_custom_enabled, null);
			if(idattr != null) {
				Accounts.getSAMLSpAppAttributeURI(zaid, appAccountId, appId, id_custom_prop).POSTONPUT(idattr);
			}
			String bcl_logout_uri = details.optString("back_channel_logout_uri");
			Boolean bcl_logout_enabled = details.has("bcl_uri_enabled") ? details.getBoolean("bcl_uri_enabled")
					: null;
			// For back-channel logout, the URI, not a claim list, becomes the custom value.
			SAMLSpAppAttribute bclLogoutattr = getSAMLSpAttribute(null, bcl_logout_enabled, bcl_logout_uri);
			if(bclLogoutattr != null) {
				Accounts.getSAMLSpAppAttributeURI(zaid, appAccountId, appId, OIDCServiceBasedConfs.OAUTH_OIDC_BACKCHANNEL_LOGOUT.getPropValue()).POSTONPUT(bclLogoutattr);
			}

			Boolean status = details.has("status") ? details.getBoolean("status") : null;
			// The status is written only when it differs from the loaded app's current value,
			// which avoids a redundant PUT.
			if (status != null && status != spApp.getIsEnabled()) {
				SAMLSpApp updatedAppStatus = SAMLSpApp.newBuilder().setIsEnabled(status).build();
				Accounts.getSAMLSpAppURI(zaid, appAccountId, appId).PUT(updatedAppStatus);
			}
			respJson.put("status", "success");
		} catch (Exception e) {
			if (e instanceof IAMException) {
				resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				respJson.put("error", ((IAMException) e).getErrorCodeObj());
				respJson.put("error_description", ((IAMException) e).getErrorDescription());
			} else {
				resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				LOGGER.log(Level.INFO, "Unhandled Exception ", e);
				respJson.put("error", IAMErrorCode.Z101);
				respJson.put("error_description", e.getMessage());
			}
		}
		resp.setContentType("application/json");
		resp.getWriter().write(respJson.toString());
	}

	/**
	 * Builds a partial attribute holding only the requested changes: the encoded claims take
	 * precedence over the URL as the custom value, and customEnabled sets the value to 1 or 0. For
	 * example, (null, true, null) yields an attribute carrying only value 1. When neither a value
	 * nor a flag is given it returns null, and the caller then skips the write.
	 */
	public static SAMLSpAppAttribute getSAMLSpAttribute(JSONArray customClaims, Boolean customEnabled, String url) {
		SAMLSpAppAttribute.Builder spAttribute = null;
		if (IAMUtil.isValid(customClaims)) {
			String customValue = getSAMLAttributeCustomValue(customClaims);

			spAttribute = SAMLSpAppAttribute.newBuilder()
					.setCustomAttributeValue(customValue);
		} else if (IAMUtil.isValid(url)) {
			spAttribute = SAMLSpAppAttribute.newBuilder()
					.setCustomAttributeValue(url);
		}
		if (customEnabled!= null) {
			if(spAttribute == null) {
				spAttribute = SAMLSpAppAttribute.newBuilder();
			}
			if (customEnabled) {
				spAttribute.setAttributeValue(1);
			} else {
				spAttribute.setAttributeValue(0);
			}
		}
		return spAttribute != null ? spAttribute.build() : null;
	}

}

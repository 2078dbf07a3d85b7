/*
 * Signs a user in with Azure. getResponseFromProvider posts the token request with the Graph
 * default scope and picks access_token, falling back to id_token. It decodes that token's payload
 * and attaches the raw token response as fs_credentials. getDataMap turns those claims into the
 * shared field map, keeping the tenant id. handleOpenIdMigration uses that tenant id to attach a
 * user to a tenant account when the base lookup finds nobody. Two specific error responses are
 * forwarded to an error page instead.
 */
package com.zoho.accounts.internal.fs;

import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.CodecUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class HandleAzureData extends FSConsumerInterface {
	public static final Logger LOGGER = Logger.getLogger(HandleAzureData.class.getName());

	@Override
	public Map<String,String> getDataMap(String responseDoc) {
		// Unparseable input gives null before any map is built.
		JSONObject dataJson = Util.convertToJson(responseDoc);
		try{
			if(dataJson == null) {
				return null;
			}
			Map<String,String> detailsMap = new HashMap<String,String>();
			detailsMap.put("provider", AccountsInternalConst.OAuth2ProviderConstants.AZURE.name());
			// verified is always set to true here, whatever the claims contain.
			detailsMap.put("verified", Boolean.TRUE.toString());
			// getString throws when oid is missing, and the catch turns that into a null result;
			// the else branch below runs only when oid is present but not valid.
			String uid=dataJson.getString("oid");
			String tid=dataJson.optString("tid");
			if(Util.isValid(uid))
				detailsMap.put("uid", uid);
			else
				LOGGER.log(Level.WARNING, "responseDoc format changed");

			if(Util.isValid(tid))
				detailsMap.put("tid", tid);
			String name = dataJson.optString("name");
			if(Util.isValid(name))
				detailsMap.put("name", name);

			String firstName = dataJson.optString("given_name");
			if(Util.isValid(firstName))
				detailsMap.put("first_name", firstName);

			String lastName = dataJson.optString("family_name");
			if(Util.isValid(lastName))
				detailsMap.put("last_name", lastName);

			// upn is preferred whenever the key exists; email is used only when upn is absent.
			String email = dataJson.has("upn") ? dataJson.getString("upn") : dataJson.optString("email");
			if(Util.isValid(email))
				detailsMap.put("email", email);
			// The raw response is kept as fs_data alongside the extracted fields.
			detailsMap.put("fs_data",responseDoc);
			return detailsMap;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Errors while fetching data for Azure. Response:"+responseDoc);
			return null;
		}
	}
	/**
	 * Gets the json response from the access token.
	 *
	 * @param tokenId access token
	 * @return the response from JWT
	 */
	private String getResponseFromJWT(String tokenId) {

		try{
			// Only the middle (payload) segment is decoded and returned. A token with fewer than
			// two segments throws an index exception, which is caught and gives null.
			String[] pieces = tokenId.split(Pattern.quote("."));
			byte[] decodedJsonPayLoad = CodecUtil.BASE64_DECODE(pieces[1]);
			return new String(decodedJsonPayLoad ,"UTF-8");
		} catch(Exception ex) {
			LOGGER.log(Level.SEVERE, "Federated Signin Exception while getting data from JWT",ex);
			return null;
		}

	}

	@Override
	public String getResponseFromProvider(String accessTokenUrl, String requestParams,HttpServletRequest request,HttpServletResponse response,JSONObject fsJson) {
		String responseFromAzure = null;
		try {
			// The scope is appended to whatever parameters the caller built, on every token
			// request.
			requestParams += "&scope=https://graph.microsoft.com/.default";
			responseFromAzure = CSUtil.connectAndPost(accessTokenUrl,requestParams);
			JSONObject jsonResponse = Util.convertToJson(responseFromAzure);
			if(jsonResponse==null)
				return null;
			String accessToken = null;
			// access_token is tried first and id_token second. With neither, the error handler
			// runs, and its null return makes the whole result null.
			if(jsonResponse.has("access_token"))
				accessToken = jsonResponse.getString("access_token");
			else if(jsonResponse.has("id_token"))
				accessToken = jsonResponse.getString("id_token");
			else {
				LOGGER.log(Level.WARNING, "Accesstoken Response from Azure::{0}", jsonResponse);
				accessToken = handleAzureErrorResponse(accessTokenUrl, jsonResponse,requestParams, response, request);
			}

			// The result is the chosen token's payload claims plus fs_credentials holding the raw
			// token response. A null payload makes the JSONObject constructor throw, which is
			// caught below and yields null.
			return accessToken!=null ? new JSONObject(getResponseFromJWT(accessToken)).put("fs_credentials", responseFromAzure.toString()).toString() : null;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occured while getting access token::",e);
		}
		return null;
	}
	/**
	 * Handle Azure error.
	 *
	 * @param accessTokenURL the access token URL
	 * @param jsonResponse the json response
	 * @param requestParams the request params
	 * @param response the response
	 * @param request the request
	 * @return always null
	 * @throws JSONException the JSON exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws ServletException the servlet exception
	 */
	private String handleAzureErrorResponse(String accessTokenURL, JSONObject jsonResponse, String requestParams, HttpServletResponse response, HttpServletRequest request) throws JSONException, IOException, ServletException {
		// Only error descriptions starting with the two listed codes forward to fsError.jsp with
		// ERROR_CODE 15 and the idp. Every other error just returns null, and so does a forwarded
		// one.
		if(jsonResponse.has("error_description")) {
			String errorDescription = jsonResponse.getString("error_description");
			if(errorDescription.startsWith("AADSTS53000") || errorDescription.startsWith("AADSTS50076")) {
				request.setAttribute("idp", AccountsConstants.IdentityProvider.AZURE.name());
				request.setAttribute("ERROR_CODE", 15);
				request.setAttribute("data", jsonResponse.get("error_description"));
				request.setAttribute("data_split_not_needed", "true");
				request.getRequestDispatcher("/accounts/jsp/fsError.jsp").forward(request,response);
			}
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.zoho.accounts.internal.fs.FSConsumerInterface#handleOpenIdMigration(java.util.Map)
	 */
	@Override
	public User handleOpenIdMigration(Map<String, String> userDataMap) throws Exception {
		// The tenant path runs only when the inherited lookup found no user.
		User user = super.handleOpenIdMigration(userDataMap);
		if(user == null) {
			String tenantId = userDataMap.get("tid");
			// tid comes from getDataMap and may be absent if the token had no tenant claim.
			AgentResourceProto.ZAID.ZUID.SystemOpenId tenantProto = OpenIDUtil.getOpenId(tenantId);
			if(tenantProto != null && tenantProto.getOpenId().equals(tenantProto.getEmailId())) {	// if tenant account id is equal to its email, then only allow the user for auto migration
				String inputEmail = userDataMap.get("email");
				String openId = userDataMap.get("uid");
				AccountsConstants.IdentityProvider identityProvider = getIdentityProvider();
				// The tenant's open id is rebound to this user's uid and email under the tenant's
				// parent account. Then the email is added as verified, and the name and identity
				// provider are updated. The user is reloaded by the parent ZUID last, so it
				// reflects both writes.
				CSPersistenceAPIImpl.updateOpenId(tenantId, openId, inputEmail, tenantProto.getParent().getZaid(), tenantProto.getParent().getZuid(), identityProvider.dbValue());
				AccountsProto.Account.User.UserEmail ue = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(inputEmail).setIsVerified(true).build();
				Accounts.getUserEmailURI(tenantProto.getParent().getZaid(), tenantProto.getParent().getZuid())
				.addAttribute("X_FWD_IAM2_API", "true").POST(ue);
				AccountsProto.Account.User userProto = AccountsProto.Account.User.newBuilder().setFirstName(userDataMap.get("first_name"))
							.setLastName(userDataMap.get("last_name"))
							.setIdp(identityProvider.dbValue())
							.build();
				Accounts.getUserURI(tenantProto.getParent().getZaid(), tenantProto.getParent().getZuid())
				.addAttribute("X_FWD_IAM2_API", "true").PUT(userProto);
				user = Util.USERAPI.getUserFromZUID(tenantProto.getParent().getZuid());
			}
		}
		return user;
	}
}

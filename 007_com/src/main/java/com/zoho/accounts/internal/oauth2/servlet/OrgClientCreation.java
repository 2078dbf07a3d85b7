/*
 * Creates an OAuth client for the organisation account that OIDCFilter resolves for the request,
 * from a JSON object passed in the "details" parameter. The servlet checks the org OAuth space,
 * builds an OAuthClient with name, creator, account, type, redirect URLs and a property holding
 * the org type's service name, and POSTs it to that account's client resource. It then reads the
 * stored client back, audits the creation and returns its client_zid with status 201. IAMException
 * and ResourceException become 400 responses; anything else becomes a 500 and is logged. Every
 * outcome ends with a JSON body holding either client_zid or error and error_description.
 */
package com.zoho.accounts.internal.oauth2.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.filter.OIDCFilter;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthClientURI;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthClientPropertiesConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAuditOpeation;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthRedirectType;
import com.zoho.accounts.internal.util.OIDCConstants.OIDCClientType;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrgClientCreation extends HttpServlet {

	private static final long serialVersionUID = 1L;
  
	 private static final Logger LOGGER = Logger.getLogger(OrgClientCreation.class.getName());

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		 JSONObject respJson = new JSONObject();  
		 
		 try {
			 String clientDetails = request.getParameter("details");
			 // Malformed JSON in "details" throws a JSONException, which falls to the generic
			 // catch and yields a 500 rather than a 400.
			 JSONObject jobj = new JSONObject(clientDetails);
			 String appAccountId = OIDCFilter.getAppAccountId();
			 // Runs before the client is built or posted, so anything it throws ends the request
			 // without writing a client.
			 OAuthDBUtil.checkOrgOAuthSpaceInit(appAccountId, OIDCFilter.getOrgType());
			 User user = IAMUtil.getCurrentUser();
			 
			 OAuthClient.Builder clientBuilder = OAuthClient.newBuilder();
			 // client_name is required: getString throws when the key is absent, which also ends
			 // in the generic 500 branch.
			 clientBuilder.setClientName(jobj.getString("client_name"));
			 clientBuilder.setCreatedBy(user.getZuid());
			 clientBuilder.setZid(appAccountId);
			 clientBuilder.setZidType(2);
			 
			 // Client type defaults to code when the caller does not provide one
			 OIDCClientType clientType = jobj.has("client_type") ?OIDCClientType.getClientType(jobj.getString("client_type")):OIDCClientType.code;
			 // optBoolean gives false when is_org_oauth is absent or not boolean-like.
			 boolean isOrgBased = jobj.optBoolean("is_org_oauth");
			 // The client type and the org flag are combined here; a null result means the pair is
			 // not supported and is reported as OA108 with a 400.
			 OAuthConstants.OAuthClientType cType = clientType.getOAuthClientType(isOrgBased);
			 if(cType == null ) { 
				 throw new IAMException(IAMException.IAMErrorCode.OA108);
			 }
			 
			 clientBuilder.setClientType(cType.getType());
			 // getJSONArray throws when redirect_uris is missing or not an array, so a client
			 // cannot be created without this key.
			 JSONArray redirect_uris = jobj.getJSONArray("redirect_uris");
			 if(redirect_uris != null) {
				 for(int i=0;i<redirect_uris.length(); i++) {
					 String url = redirect_uris.getString(i);
					 
					 // Each URL keeps its raw form plus the auto permalink that AccountsUtil
					 // computes for it, and every one is typed SERVER; for example, two URLs in
					 // the array give two redirect entries, both of type SERVER.
					 OAuthClient.OAuthRedirectURL.Builder redirectURLBuilder = OAuthRedirectURL.newBuilder().setRedirectUrl(url).setRedirectUrlApl(AccountsUtil.computeAutoPermaLink(url));
					 redirectURLBuilder.setRedirectUrlType(OAuthRedirectType.SERVER.getValue());
					 clientBuilder.addOAuthRedirectURL(redirectURLBuilder);
				 }
			 }
			 
			 AccountsConstants.OrgType orgType =  AccountsConstants.OrgType.valueOf(OIDCFilter.getOrgType(), true, true);
			 
			 // Tags the client with the CREATED_VIA_API property, whose value is the service name
			 // of the org type resolved just above.
			 OAuthClientProperties clientProperty = OAuthClientProperties.newBuilder().setPropName(OAuthClientPropertiesConstants.CREATED_VIA_API.getOAuthClientProperty()).setPropValue(orgType.getServiceName()).build();
			 clientBuilder.addOAuthClientProperties(clientProperty);

			 OAuthClientURI oAuthuri = OAuthResource.getOAuthClientURI(appAccountId);
			 // The POST returns the URI of the created resource, and the GET re-reads it so the
			 // response carries the client_zid that the store assigned.
			 URI nuri = RestProtoUtil.POST(oAuthuri, clientBuilder.build());
			 OAuthClient client = (OAuthClient) RestProtoUtil.GET(nuri);
			 
			 // The audit entry takes the creator, the caller's IP address and user agent from the
			 // current request, and the current time in milliseconds.
			 OAuth2Util.auditOAuth(client, user.getZuid(), user.getZaid(),IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()), null, null, null, IAMUtil.getUserAgent(IAMUtil.getCurrentRequest()), OAuthAuditOpeation.CREATE_OAUTH_CLIENT,System.currentTimeMillis(),null);
			 
			 
			 respJson.put("client_zid", client.getClientZid());
			 response.setStatus(HttpServletResponse.SC_CREATED);
			 
		}catch (IAMException e) {
			
			// IAMException exposes its own error description, while the ResourceException branch
			// below uses the exception message instead.
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			respJson.put("error", e.getErrorCodeObj()); 
			respJson.put("error_description", e.getErrorDescription());	
		}
		catch (ResourceException e) {
			
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			respJson.put("error", e.getErrorCodeObj()); 
			respJson.put("error_description", e.getMessage());
			
		}catch (Exception e) {
			
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			// Only this branch logs, because here the failure is not one the request itself
			// explains.
			LOGGER.log(Level.INFO,"Unhandled Exception ",e);
			respJson.put("error",IAMException.IAMErrorCode.Z101); 
			respJson.put("error_description", e.getMessage());
		}
		
		 // Reached on success and on every caught failure, so the client always receives a JSON
		 // body along with the status set above.
		 response.setContentType("application/json");
		 response.getWriter().write(respJson.toString());

	}

}

/*
 * Handles a POST that creates an OAuth client for the organisation account taken from OIDCFilter,
 * and answers in JSON. The client description arrives as a JSON string in the details parameter
 * and fills a protobuf client builder, together with the creator, owning account, client type,
 * redirect URLs and a created-via property. The built client is POSTed to the account's client
 * resource and read back to report its client_zid. Each outcome ends with a status code and a JSON
 * body.
 */
package com.zoho.accounts.internal.oauth2.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.filter.OIDCFilter;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.OIDCConstants;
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

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		JSONObject respJson = new JSONObject();
		
		try {
			String clientDetails = request.getParameter("details");		
			// A missing or malformed details value fails here, before any check or write, and ends
			// in the generic 500 branch.
			JSONObject jobj = new JSONObject(clientDetails);
			
			String appAccountId = OIDCFilter.getAppAccountId();
			OAuthDBUtil.checkOrgOAuthSpaceInit(appAccountId, OIDCFilter.getOrgType());
			User user = IAMUtil.getCurrentUser();
			
			OAuthResourceProto.OAuthAppGroup.OAuthClient.Builder clientBuilder = OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder(); 
			clientBuilder.setClientName(jobj.getString("client_name"));		
			clientBuilder.setCreatedBy(user.getZuid());
			clientBuilder.setZid(appAccountId);
			clientBuilder.setZidType(2);
			OIDCConstants.OIDCClientType clientType = null;
			// client_type is optional and defaults to code; is_org_oauth defaults to false via
			// optBoolean. For example, sending neither resolves the stored type through
			// code.getOAuthClientType(false).
			if(jobj.has("client_type")) {
				String oidcclienttype = jobj.getString("client_type");	
				 clientType = OIDCConstants.OIDCClientType.getClientType(oidcclienttype);
			}
			else {
				clientType = OIDCConstants.OIDCClientType.code;	
			}
			boolean isOrgBased = jobj.optBoolean("is_org_oauth");
			AccountsInternalConst.OAuthConstants.OAuthClientType cType = clientType.getOAuthClientType(isOrgBased);
			// A combination with no stored client type is rejected as OA108 and answered with
			// status 400.
			if (cType == null) {
				throw new IAMException(IAMException.IAMErrorCode.OA108);				
			}
			clientBuilder.setClientType(cType.getType());
			
			JSONArray redirect_uris =  jobj.getJSONArray("redirect_uris");
			if(redirect_uris != null) {
				for(int i=0; i< redirect_uris.length() ; i++) {
					String url = redirect_uris.getString(i);
					// Each URL is stored in the given order with its computed auto permalink and
					// the SERVER redirect type.
					OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL.Builder redirectURLBuilder = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL.newBuilder().setRedirectUrl(url).setRedirectUrlApl(AccountsUtil.computeAutoPermaLink(url));
					redirectURLBuilder.setRedirectUrlType(AccountsInternalConst.OAuthConstants.OAuthRedirectType.SERVER.getValue());       		
					clientBuilder.addOAuthRedirectURL(redirectURLBuilder);
				}
			}
			
			// The org type is resolved to its enum so its service name can be recorded as the
			// value of the CREATED_VIA_API client property.
			AccountsConstants.OrgType orgType = AccountsConstants.OrgType.valueOf(OIDCFilter.getOrgType(), true, true);
			OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties clientProperty = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties.newBuilder()
					.setPropName(AccountsInternalConst.OAuthClientPropertiesConstants.CREATED_VIA_API.getOAuthClientProperty())
					.setPropValue(orgType.getServiceName())
					.build();
			clientBuilder.addOAuthClientProperties(clientProperty);
			
			OAuthResource.OAuthClientURI oAuthuri = OAuthResource.getOAuthClientURI(appAccountId);
			// The POST yields the URI of the created client; reading it back supplies the
			// client_zid, which the builder does not hold.
			URI nuri = RestProtoUtil.POST(oAuthuri, clientBuilder.build());
			OAuthResourceProto.OAuthAppGroup.OAuthClient client = (OAuthResourceProto.OAuthAppGroup.OAuthClient) RestProtoUtil.GET(nuri); 
			respJson.put("client_zid", client.getClientZid());
			// 201 is set only after the read-back succeeds, so a failure after the POST still
			// returns an error status.
			response.setStatus(201);
		}
		catch (IAMException e) {
			response.setStatus(400);
			respJson.put("error", e.getErrorCodeObj());
			respJson.put("error_description", e.getErrorDescription());
		}
		catch (ResourceException e) {
			response.setStatus(400);
			respJson.put("error", e.getErrorCodeObj());
			respJson.put("error_description", e.getMessage());
		}
		catch (Exception e) {
			response.setStatus(500);
			LOGGER.log(Level.INFO, "Unhandled Exception ", e);
			respJson.put("error", IAMException.IAMErrorCode.Z101);
			respJson.put("error_description", e.getMessage());
		}
		
		// Reached on every path, so the body always matches the status set above.
		response.setContentType("application/json");
		response.getWriter().write(respJson.toString());
		
	}
	
}

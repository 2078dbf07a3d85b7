/*
 * Builds, for the current user and one OAuth client, a view of which organisations each service
 * covered by the requested scopes involves. fetchAll takes the client id from the parent URI
 * segment and the scopes from the repeated "scopes" request parameter, and resolves scope details
 * through OAuthParams. OAuthTokenOrgInfo then maps each service to its org info, and
 * modifyForDisplay turns that map into one JSON object. Failures are logged and rethrown as
 * ICRESTException, with a readable message taken from IAM or OAuth errors.
 */
package com.zoho.accounts.apiconsole.handlers.oauthclient;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.apiconsole.util.APIConsoleUtil;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.oauth2.OAuthScopeDetails;
import com.zoho.accounts.internal.oauth2.OAuthTokenOrgInfo;
import com.zoho.accounts.internal.oauth2.RequestOAuthOrgInfo;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiOrgPromptResource extends ICRESTResourceHandler {
	
	private static final Logger LOGGER	=	Logger.getLogger(MultiOrgPromptResource.class.getName());


	public List<ResourceObject> fetchAll(ICRESTUri restURI) throws ICRESTException
	{
			try {
				ArrayList<ResourceObject> multiOrgList = new ArrayList<ResourceObject>();
				String clientId 	= (String) restURI.getParentIdentifier();
				// The user's zuid is later parsed as a long, so a non-numeric value ends up in the
				// generic catch below.
				User user 			= 	IAMUtil.getCurrentUser();
				HttpServletRequest request   =  IAMUtil.getCurrentRequest();
				// getParameterValues returns every value of a repeated parameter:
				// ?scopes=a&scopes=b gives [a, b], and it returns null when the parameter is
				// absent.
				String[] scopes 	= request.getParameterValues("scopes");
				OAuthParams oauthParams = new OAuthParams(request);
				oauthParams.setClientId(clientId);
				oauthParams.setScopes(scopes);
								
				List<OAuthScopeDetails> scopeDetails = null;
				// Any failure while resolving scope details is logged and turned into an
				// ICRESTException carrying the message "Invalid scope".
				try {
					scopeDetails = oauthParams.getScopesDetail();
                } catch (Exception e) {
        			LOGGER.log(Level.SEVERE,"Exception while fetching scope details",e);
                	throw ICRESTException.getInstance(e).setCustomErrorMessage("Invalid scope");

                }
				/*
				 * Key is serviceName
				 * value is RequestOAuthOrgInfo
				 * 	 List<OAuthTokenOrgInfo> (the orgs associated with this user for the service)
				 *   boolean applicationBased (whether the service is application based (true) or user based (false))
				 */
				Map<String,RequestOAuthOrgInfo> multipleOrgDetails = OAuthTokenOrgInfo.orgToOrgInfoDetail(scopeDetails,Long.parseLong(user.getZuid()),oauthParams);
				JSONObject orgList = modifyForDisplay(multipleOrgDetails);
				// The returned list holds just this one resource, which wraps the whole
				// per-service JSON.
				multiOrgList.add(new DefaultResourceObject(orgList));
				return multiOrgList;
				
			}
			catch (IAMException e) {
				LOGGER.log(Level.SEVERE,"Error occured while fetching all multi orgs for the current user",e);
				throw ICRESTException.getInstance(e).setCustomErrorMessage(e.getErrorDescription());
			}
			catch (OAuthException e) {
				LOGGER.log(Level.SEVERE,"Exception while getting the multi org",e);
				throw ICRESTException.getInstance(e).setCustomErrorMessage(e.getErrorCode().getDescription());
			}
			catch (Exception e) {
				LOGGER.log(Level.SEVERE,"Exception while getting the multi org",e);
				throw ICRESTException.getInstance(e);
			}
	}
	
	
	/**
	 * Converts the service-to-org map into JSON keyed by service name. Each value holds
	 * serviceDisplayName, an orgInfo array and the applicationBased flag. A null map returns null,
	 * and services whose org list is null are left out.
	 */
	public static JSONObject modifyForDisplay(Map<String,RequestOAuthOrgInfo> mapToOrgInfo){
		
		if(mapToOrgInfo == null) {
			return null;
		}
		JSONObject json = new JSONObject();
		for(String serviceName : mapToOrgInfo.keySet())
		{
			RequestOAuthOrgInfo requestOAuthOrgInfo = mapToOrgInfo.get(serviceName);
			List<OAuthTokenOrgInfo> orgInfo = requestOAuthOrgInfo.getOrgInfo();
			boolean isApplicationBased = requestOAuthOrgInfo.isApplicationBased();
			
			if(orgInfo == null) {
				continue;
			}
			
			JSONObject serviceAssociated = new JSONObject();
			JSONArray orgsOfService = new JSONArray();
			
			// Each org becomes one array element: the marker "NOT_CONFIGURED" first, then
			// "ALL_CONFIGURED", otherwise an object built by APIConsoleUtil. For example, two real
			// orgs followed by a none-configured entry give [obj, obj, "NOT_CONFIGURED"], in list
			// order.
			for(OAuthTokenOrgInfo info : orgInfo )
			{
				if(info.isNoOrgConfigured())
				{
					orgsOfService.put("NOT_CONFIGURED");
				}
				else if(info.isAllOrgConfigured())
				{
					orgsOfService.put("ALL_CONFIGURED");
				}
				else
				{
					orgsOfService.put(APIConsoleUtil.devConsoleMultiOrgObject(info));
				}
			}
			
			
			Service app = 	Util.SERVICEAPI.getService(serviceName);
			// Falls back to the raw service name when the service's display name fails the
			// validity check.
			String serviceDisplayName = com.zoho.accounts.internal.util.Util.isValid(app.getDisplayName())?app.getDisplayName():serviceName;
			serviceAssociated.put("serviceDisplayName", serviceDisplayName);
			serviceAssociated.put("orgInfo", orgsOfService);
			serviceAssociated.put("applicationBased", isApplicationBased);
			json.put(serviceName ,  serviceAssociated);
		}
		return json;
	} 
	
}

/*
 * Links an external identity-provider sign-in to the user who is already signed in. doGet reads
 * the provider details saved under a "digest". When the "location" parameter names another data
 * centre, it posts to that centre's verify URL; otherwise it reads the temp token locally and
 * deletes its cache entry. It then checks the provider, the blocked state and who owns the
 * provider's email, saves the details again with setDataInDigest, and forwards to the federated
 * sign-up page. doPost answers the cross-centre call by returning the stored details as JSON.
 * Failures in doGet go to the linked-accounts status page.
 */
package com.zoho.accounts.webclient.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class AssociateFederatedAccount extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(AssociateFederatedAccount.class.getName());
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException 
	{
		// Declared outside the try so the catch block can pass them to setFederatedFailureData;
		// they stay null if the failure comes before they are set.
		AccountsInternalConst.OAuthProvider oauthProvider = null;
		Map<String, String> details = null;
		try
		{
			User user = IAMUtil.getCurrentUser();
			JSONObject jsonFSDetails = null;
			
			SystemResourceProto.DCLocation location = null;
			// The remote branch runs only when the parameter is present, resolves to a known
			// location and differs from the present location, ignoring case; an unknown location
			// falls through to the local branch.
			if( request.getParameter("location") != null && //No I18N
					( location = DCLUtil.getDCLocation(request.getParameter("location")) ) != null && //No I18N
					!location.getLocation().equalsIgnoreCase(DCLUtil.getPresentLocation().getLocation()))
			{
				String digest = request.getParameter("digest"); //No I18N
				String url = new StringBuilder(DCLUtil.getServerUrl(location))
						.append(Util.AccountsUIURLs.CROSSDC_FEDASSOCIATE_VERIFY.getURI())
						.append("?digest=").append(digest != null ? URLEncoder.encode(digest, "UTF-8") : null) //No I18N
						.toString();
				Map<String,String> headers = new HashMap<>();
				// Signs the server-to-server call with this data centre's signature under the
				// SystemAuth scheme.
				headers.put("Authorization", "SystemAuth " + SecurityUtil.getDCSignature()); //No I18N
				
				// The reply is read in the shape doPost writes: "status", then "code" on failure
				// or "fsjson" on success.
				String data = CSUtil.connectAndPost(url , FSConsumerUtil.getCROSSDCConnectionTimeout(), null, IAMUtil.getRemoteUserIPAddress(request),headers);

				JSONObject json = new JSONObject(data);
				// optBoolean gives false when "status" is missing, so a reply without it is also
				// treated as a failure and mapped through its "code".
				if (!json.optBoolean("status"))
				{
					throw new IAMException(IAMException.IAMErrorCode.getErrorCode(json.optString("code")));
				}
				// "fsjson" holds the details as a JSON string, so it is parsed a second time here.
				jsonFSDetails = new JSONObject(json.optString("fsjson"));
			}
			else
			{
				// Local path: the digest must be a valid temp token of type fs that carries
				// "details", or the request fails with Z113.
				JSONObject tempToken = CSPersistenceAPIImpl.validateRedisTempToken(request.getParameter("digest"),AccountsConstants.TokenType.fs.name());

				if (tempToken == null || !tempToken.has("details"))
				{
					throw new IAMException(IAMException.IAMErrorCode.Z113.getErrorCode());
				}
				
				// The cached token entry is removed right after validation, before the later
				// checks, so it is gone even if one of them fails.
				Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(), MemCacheConstants.getTempTokenKey(request.getParameter("digest"),AccountsConstants.TokenType.fs.name()));
				
				jsonFSDetails = new JSONObject(tempToken.getString("details"));
			}

			String provider = jsonFSDetails.optString("provider");
			// The provider name is lower-cased to match the enum constants; valueOf throws for an
			// empty or unknown name, which reaches the catch with oauthProvider still null.
			oauthProvider = AccountsInternalConst.OAuthProvider.valueOf(provider.toLowerCase());
			
			IAMException.IAMErrorCode errorCode;
			// A non-null error code means the user is blocked for this identity provider.
			if(((errorCode = FSConsumerUtil.isFederatedBlockedUser(user,oauthProvider.getIDP()))!=null))
			{
				throw new IAMException(errorCode);
			}

			String fsResponse = jsonFSDetails.optString("fsresponse");
			
			details = FSConsumerUtil.getUserDataMap(oauthProvider, fsResponse); 
			String email = details.get("email"); //No i18N

			// If the provider's email already belongs to an account, that account must be the
			// current user (else U106). If no account has it here but a geo location is found for
			// it, the request fails with Z104.
			AgentResourceProto.ZAID.ZUID.Email emailFromIdP = OpenIDUtil.getEmail(email); //No I18N
			if(emailFromIdP != null)
			{
				if(!user.getZuid().equals(emailFromIdP.getZuid()))
				{
					throw new IAMException(IAMException.IAMErrorCode.U106);
				}
			}
			else
			{
				if(DataHandler.getInstance().getGeoDCLocation(email) != null) //No I18N
				{	
					throw new IAMException(IAMException.IAMErrorCode.Z104);
				}
			}
			
			// Saves the full details again for the next step of the flow before the sign-up page
			// is shown.
			FSConsumerUtil.setDataInDigest(jsonFSDetails.toString(),request, response,false);	
			request.setAttribute("servicename",jsonFSDetails.optString("servicename")); //No I18N
			request.setAttribute("isAssociateAction", true);
			request.setAttribute("provider",provider);//No I18N
			// Shows the provider's email, or its "uid" when the provider returned no email.
			request.setAttribute("userFederatedID", email == null ? details.get("uid") : email);//NO I18N
			request.setAttribute("userEmailID", user.getPrimaryEmail());//NO I18N
			request.getRequestDispatcher("/v2/ui/unauth/federated_signup.jsp").forward(request, response);	
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Error Occured", e);
			// Failure data carries the identity provider only when the provider name was resolved.
			FSConsumerUtil.setFederatedFailureData(e, request, details, oauthProvider != null ? oauthProvider.getIDP() : null);
			request.getRequestDispatcher("/linkedaccounts/status").forward(request, response); //No I18N
		}
	}

	/**
	 * Serves the cross-centre read made by doGet. It returns the stored details with status true
	 * and removes the cache entry. An invalid token gives Z113 and any exception gives Z101; a
	 * JSON reply is written in every case.
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException
	{
		JSONObject resp = new JSONObject();
		try
		{
			JSONObject tempToken = CSPersistenceAPIImpl.validateRedisTempToken(request.getParameter("digest"),AccountsConstants.TokenType.fs.name());
			
			if (tempToken != null)
			{
				// getString throws when the token has no "details"; the catch then reports Z101.
				resp.put("fsjson", tempToken.getString("details"));
				resp.put("status", true);

				LOGGER.log(Level.INFO, "Source DC digest {0} removed successfully", request.getParameter("digest"));
				Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(), MemCacheConstants.getTempTokenKey(request.getParameter("digest"),AccountsConstants.TokenType.fs.name()));
			}
			else
			{
				resp.put("status", false);
				resp.put("code", IAMException.IAMErrorCode.Z113.getErrorCode());
			}
		}
		catch (Exception e)
		{
			resp.put("status", false);
			resp.put("code", IAMException.IAMErrorCode.Z101.getErrorCode());
		}
		response.getWriter().print(resp.toString());
	}
}

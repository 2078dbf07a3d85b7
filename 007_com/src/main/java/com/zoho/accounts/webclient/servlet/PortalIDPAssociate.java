/*
 * Serves the screen and actions that link a client-portal user's identity-provider login to an
 * account. Both handlers use the state parameter as a key into cached sign-in data read by
 * ClientOpenIDConsumer.getDataFromDigest. That data holds the provider type (zidtype), CFCDetails
 * with email, open ID, ZUID and provider response, and the original request arguments. GET renders
 * the choice screen, and POST carries out the chosen action. Missing cache data and IAMExceptions
 * end in a redirect to the client error URL.
 */
package com.zoho.accounts.webclient.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.actions.client.ClientOpenIDConsumer;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Representation;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class PortalIDPAssociate extends HttpServlet{
	
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(PortalIDPAssociate.class.getName());

	/**
	 * Constant names must match the action request parameter exactly, because doPost maps it with
	 * valueOf; each constant has its own case in the switch.
	 */
	public static enum AssociateAction {

		signin,associate,logout,cancel;

	}
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException{

		response.setContentType(Representation.ContentType.HTML.toString());
		Map<String, Object> rootMap = new HashMap<String, Object>();
		rootMap.put("uriPrefix", DataHandler.getInstance().getRequestUriPrefix());
		// The state value is both the cache key and the digest handed to the template.
		String state = request.getParameter("state"); 
		try{
			rootMap.put("digest", state);
			JSONObject jsonData = ClientOpenIDConsumer.getDataFromDigest(state);

			if(jsonData == null){
				LOGGER.log(Level.SEVERE, "Cache data is empty for the digest {0}", new Object[] { state  });
				throw new IAMException(IAMException.IAMErrorCode.Z101);
			}

			JSONObject CFCDetails = jsonData.getJSONObject("CFCDetails");

			rootMap.put("emailID", CFCDetails.getString("emailID"));

			rootMap.put("providerName", jsonData.getString("zidtype"));

			// doPost only links an identity when a session exists, so isAssociate tells the
			// template whether that choice applies.
			if(IAMUtil.getCurrentUser() != null)
				rootMap.put("isAssociate", true);
			else
				rootMap.put("isAssociate", false);

			// argsdata holds the original request arguments as JSON; its redirect_uri reaches the
			// template as serviceurl.
			String params=jsonData.optString("argsdata");
			if(params!=null) {
				JSONObject paramsJson = new JSONObject(params);
				rootMap.put("servicename", paramsJson.optString("servicename"));
				rootMap.put("serviceurl", paramsJson.optString("redirect_uri"));
			}

			rootMap.put("appDisplayName", ClientPortalUtil.getAppDisplayName());
			rootMap.put("csrfCookieName", SecurityUtil.getCSRFCookieName(request));
			rootMap.put("csrfParam", SecurityUtil.getCSRFParamName(request));
			
			TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.OPENID_ASSOCIATE, rootMap, response.getWriter());
		}catch(IAMException e){
			response.sendRedirect(ClientPortalUtil.getClientErrorUrl(e.getErrorCode(), e.getInfo(), true));
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException{
		// valueOf throws for a missing or unrecognised action outside the try block, so that case
		// never reaches the client error redirect.
		AssociateAction action = AssociateAction.valueOf(request.getParameter("action"));
		String state = request.getParameter("state"); 

		JSONObject jsonData = ClientOpenIDConsumer.getDataFromDigest(state);
		try{
			if(jsonData == null){
				LOGGER.log(Level.SEVERE, "Cache data is empty for the digest {0}", new Object[] { state  });
				throw new IAMException(IAMException.IAMErrorCode.Z101);
			}
			String serviceUrl = request.getParameter("serviceurl");
			String servicename=request.getParameter("servicename");
			// The posted serviceurl is resolved against servicename and used as the destination
			// for cancel and logout, and as associate's fallback.
			serviceUrl =	Util.getAppURL(servicename, serviceUrl); 
			switch (action) {
			case associate:
				// Without a session there is no one to link, so associate just redirects to the
				// service URL. After linking, the existing-session URL is used when SigninUtil
				// returns a valid one.
				if(IAMUtil.getCurrentUser() != null) {
					associateUserOpenID(jsonData, request);
					SignInParams params = new SignInParams(request);
					try {
						String redirectUrl = SigninUtil.getRedirectUrlForExistSession(IAMUtil.getCurrentUser(), params, request, response);
						if(IAMUtil.isValid(redirectUrl)) {
							response.sendRedirect(redirectUrl);
							return;
						}
					}
					catch(Exception e) {
						LOGGER.log(Level.WARNING,"Exception while getting redirect url for existing session",e);
						throw new IAMException(IAMException.IAMErrorCode.Z101);
					}
				}
				response.sendRedirect(serviceUrl);
				return;
			case signin:
				try {
					JSONObject CFCDetails = (JSONObject) jsonData.get("CFCDetails"); 
					// When a portal account ZAAID is current, the federated ZUID is added to it as
					// a member before the login redirect, which is prefilled with the federated
					// email.
					String zaaid = ClientPortalUtil.getCurrentZAAID();
					if(com.adventnet.iam.internal.Util.isValid(zaaid)){
						String userName=CFCDetails.getString("zuid");
						String servicename1=request.getParameter("servicename");
						ClientPortalUtil.addPortalAccountMember(userName, zaaid, servicename1);
					}

					ClientPortalUtil.redirectLogin(request, response, null, CFCDetails.optString("emailID"));
					return;
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception while redirecting to signin", e);
					throw new IAMException(IAMException.IAMErrorCode.Z101);
				}
			case cancel:
				ClientOpenIDConsumer.clearDataFromCache(request);
				response.sendRedirect(serviceUrl);
				return;

			case logout:
				ClientOpenIDConsumer.clearDataFromCache(request);
				String zaid = ClientPortalUtil.getCurrentZAID();
				String zaaid = ClientPortalUtil.getCurrentZAAID();
				// The logout path prefers ZAAID over ZAID and carries the encoded service URL to
				// return to.
				String logoutreq  = "/accounts/logout?client_portal="+true+"&zaid="+(com.adventnet.iam.internal.Util.isValid(zaaid)?zaaid:zaid)+"&serviceurl="+URLEncoder.encode(serviceUrl,"UTF-8")+"&servicename="+servicename;

				response.sendRedirect(logoutreq);
				return;
			}
		}
			catch(IAMException e){
				response.sendRedirect(ClientPortalUtil.getClientErrorUrl(e.getErrorCode(), e.getInfo(), true));
				return;
			}
		}


		/**
		 * Links the identity to the session's user in the current ZAID. It posts an OpenId record
		 * with the open ID, email and the IDP number of the provider named by zidtype, marks a
		 * matching email verified and caches the provider response. It then clears the digest
		 * data. An IAMException is logged and swallowed, so doPost still redirects; without
		 * CFCDetails nothing is done.
		 */
		private void associateUserOpenID(JSONObject jsonData, HttpServletRequest request){
			String zaid = ClientPortalUtil.getCurrentZAID();
			JSONObject CFCDetails = jsonData.optJSONObject("CFCDetails");
			if(CFCDetails!=null){
				try {
					String openID = CFCDetails.getString("openID");
					String emailID = CFCDetails.getString("emailID");
					ClientOpenIDConsumer.ClientFederatedDetails fedDetails = ClientOpenIDConsumer.ClientFederatedDetails.valueOf(jsonData.getString("zidtype"));
					int idp = fedDetails.getIDP();
					
					User user = IAMUtil.getCurrentUser();
					AccountsProto.Account.User.OpenId newOID = AccountsProto.Account.User.OpenId.newBuilder()
							.setOpenId(openID)
							.setEmailId(emailID)
							.setIdp(idp)
							.build();
					RestProtoUtil.POST(Accounts.getOpenIdURI(zaid, user.getZuid()), newOID);
					
					// Update email as verified.
					Iterator<UserEmail> userEmails=user.getEmails().iterator();
					while(userEmails.hasNext()){
						UserEmail userEmail = userEmails.next();
						// The match ignores case, only an unconfirmed address is updated, and the
						// loop stops at the first match.
						if(userEmail.getEmailId().equalsIgnoreCase(emailID) && !userEmail.isConfirmed()){
							RestProtoUtil.PUT(Accounts.getUserEmailURI(zaid, user.getZuid(), emailID), AccountsProto.Account.User.UserEmail.newBuilder().setIsVerified(true).build());
							break;
						}
					}
					putDatainMemCache(user.getZuid(), fedDetails, CFCDetails.getJSONObject("IDPResponse"));
					// Clearing comes last, so a failure above leaves the cached data in place.
					ClientOpenIDConsumer.clearDataFromCache(request);
				} catch (IAMException e) {
					LOGGER.log(Level.SEVERE, "Exception while associating openid", e);
				}
			}
		}

		/**
		 * Stores the provider response only when caching is on and the portal sets custom scopes
		 * under client.<provider prefix>.scopes; the key combines ZAID, ZUID and IDP number.
		 */
		private void putDatainMemCache(String zuid, ClientOpenIDConsumer.ClientFederatedDetails fedDetails, JSONObject idpResponse){
			if(BeanProxy.isCacheEnabled()){
				try {
					String zaid = ClientPortalUtil.getCurrentZAID();
					String customScopes = com.adventnet.iam.internal.Util.clientPortalAPI.getClientPortalConfiguration(zaid, "client."+fedDetails.getProviderPrefix()+".scopes");
					if(com.adventnet.iam.internal.Util.isValid(customScopes)){
						// Expiry is 1000*60*60*24 = 86,400,000, one day counted in milliseconds.
						MemCacheInternalUtil.putString(MemCacheConstants.CLIENT, MemCacheConstants.getPortalFederatedSigninTokenKey(zaid, zuid, fedDetails.getIDP()), idpResponse.toString(), 1000L*60*60*24);
					}
				} catch (IAMException e) {
					LOGGER.log(Level.WARNING, "Exception while updating data in cache", e);
				}
			}
		}
	}

/*
 * Runs federated sign-in through an external identity provider for a user who is not signed in.
 * FederatedSigninRequestHandler collects request parameters into a JSON of sign-in details, asks
 * the SIGNIN FederatedActions implementation for the provider URL and redirects there. When the
 * provider calls back, FSResponseHandler reads the JSON carried in the state, picks the action
 * implementation by handler id and lets it process the response. FSProcessDecider takes the
 * provider's user data and signs in a linked user, hands the sign-in to another data center, or
 * shows the federated sign-up page, turning IAMException codes into error-page codes. Failures end
 * on fsError.jsp.
 */
package com.zoho.accounts.actions.unauth;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.actions.ZohoActionSupport;
import com.zoho.accounts.actions.fs.FederatedActions;
import com.zoho.accounts.handler.GeoDCHandler;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.fs.FSConsumerInterface;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;
import org.json.JSONObject;

public class FederatedSigninConsumer extends ZohoActionSupport {

	private static final long serialVersionUID = -4768028966636147940L;
	private static final Logger LOGGER = Logger.getLogger(FederatedSigninConsumer.class.getName());

	/**
	 * Handles the provider callback. The action defaults to SIGNIN and is replaced only when the
	 * state holds an FS_HandlerID that getByClassID resolves to a non-null value, so an unknown id
	 * still runs SIGNIN. Without a provider in the state no handler is built.
	 */
	public void FSResponseHandler() throws Exception {
		
		FederatedActions.FederatedActionsImpls fsaction = FederatedActions.FederatedActionsImpls.SIGNIN;
	
		String provider = null;
		JSONObject json = FSConsumerUtil.getJsonFromState(request);
		if(json != null) {
			// Keeps the decoded state on the request as "fs.state" so code running later on this
			// request can read it without decoding it again.
			request.setAttribute("fs.state", json);
			if(json.has(FederatedActions.FSConstansts.FS_HandlerID.name())) {
				int classId = json.getInt(FederatedActions.FSConstansts.FS_HandlerID.name());
				FederatedActions.FederatedActionsImpls tmp =  FederatedActions.FederatedActionsImpls.getByClassID(classId);
				if(tmp != null) { fsaction = tmp;
				}
			}
			if(json.has("provider")) {
				provider = json.getString("provider");
			}
		}
		if (provider != null) {
		try {
			FederatedActions fedIns = FederatedActions.getInstance(fsaction, request, response, provider);
			fedIns.handleFSResponse();
			// Returning here skips the error forward below; it is reached only when
			// handleFSResponse finishes without throwing.
			return;
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Error Occured" , e);
		}
		}
		// Either no provider came in the state, or the handler threw and was already logged at
		// SEVERE; the two log lines tell these cases apart.
		if(provider == null) {
			LOGGER.log(Level.SEVERE,"FEDERATED SIGNIN Unable to get provider from State");
		}
		else {
			LOGGER.log(Level.WARNING,"Exception occured while handling FS response");
		}
		request.getRequestDispatcher("/accounts/jsp/fsError.jsp").forward(request, response);
		
		
	}

	/**
	 * Decides what follows a provider response: sign-in for a linked identity, cross-DC hand-off,
	 * or sign-up. Every IAMException is caught at the end and mapped to an ERROR_CODE before
	 * forwarding to fsError.jsp.
	 */
	public static void FSProcessDecider(HttpServletRequest request, HttpServletResponse response, Map <String, String> userDataMap, FSConsumerInterface oAuthConsumerImpl , JSONObject fsDetails ,boolean isNativeAPI) throws IAMException, ServletException, IOException {
		try {
			User openIdUser = FSConsumerUtil.getFederatedUserDetails(userDataMap, oAuthConsumerImpl);
			// A non-null user means the provider identity is already linked to an account, so it
			// signs in directly and nothing below runs.
			if (openIdUser != null) {
				FSConsumerUtil.handleFederatedSignin(request, response, openIdUser, userDataMap, oAuthConsumerImpl, fsDetails);
				return;
			} else {
				
				String inputEmail = userDataMap.get("email");
				String openId = userDataMap.get("uid");
				User emailUser = null;
				// The provider's email is looked up locally; emailUser is kept for the
				// blocked-user check further down.
				boolean isUserExist = (emailUser = Util.USERAPI.getUser(inputEmail)) != null;
				boolean isDCLUserExist = false;
				
				// User may be located in another DC; hand the sign-in over to that DC
				if (!isUserExist) {
					SystemResourceProto.DCLocation dcLoc = null;
					// The open id lookup runs first, so isDCLUserExist becomes true only when that
					// lookup returns null and the email lookup finds a location.
					if ( (dcLoc = GeoDCHandler.getUserLocationFromOpenID(openId)) != null || (isDCLUserExist = (dcLoc = DataHandler.getInstance().getGeoDCLocation(inputEmail)) != null )) {
						String url = dcLoc.getServerUrl().concat(Util.AccountsUIURLs.CROSSDC_FEDSIGNIN_INIT.getURI());
						LOGGER.log(Level.INFO, "@@@@ CROSS DC URL For Federated Signin : {0}", url);
						Map<String, String> headers = new HashMap<>();
						headers.put("fsjson", fsDetails.toString());
						// The remote DC receives the sign-in details in the fsjson header, signed
						// with this DC's signature, and the user agent and client IP of the
						// original request.
						headers.put("Authorization", "SystemAuth " + SecurityUtil.getDCSignature());
						headers.put("Z-UserAgent", IAMUtil.getUserAgent(request));
						
						String data = CSUtil.connectAndPost(url, FSConsumerUtil.getCROSSDCConnectionTimeout(), null, IAMUtil.getRemoteUserIPAddress(request), headers);
						if (data == null) {
							throw new IAMException(IAMException.IAMErrorCode.Z101, "Invalid CROSS DC response");
						}
						LOGGER.log(Level.FINE, "@@@@ CROSS DC response : {0}", data);
						JSONObject crossdcResp = new JSONObject(data);
						// Any status_code other than 201 is a failure; the first entry of "errors"
						// supplies code and message, each falling back to Z101.
						if (HttpServletResponse.SC_CREATED != crossdcResp.optInt("status_code")) {
							JSONObject crossdcError = crossdcResp.has("errors") ? crossdcResp.optJSONArray("errors").optJSONObject(0) : null;
							if (crossdcError != null) {
								throw new IAMException(crossdcError.optString("code", IAMException.IAMErrorCode.Z101.getErrorCode()), crossdcError.optString("message", IAMException.IAMErrorCode.Z101.getDescription()));
							} else {
								throw new IAMException(IAMException.IAMErrorCode.Z101);
							}
						}
						crossdcResp = crossdcResp.optJSONArray("federatedsignin").optJSONObject(0);
						// Only a success code redirects to the remote DC; any other code falls
						// through to the local sign-up checks with isUserExist still false.
						if (IAMStatusCode.StatusCode.SIGIN_SUCCESS.getCode().equals(crossdcResp.optString("code"))) {
							FSConsumerUtil.clearDataFromDigest(request, response);
							response.sendRedirect(crossdcResp.optString("redirect_url"));
							return;
						}
					}
				}
				
				
				boolean isSignupBlockedCID = false;
				if (fsDetails.has("IAM_CID")) {
					// The blocked CID list defaults to an empty list, so without that setting no
					// CID is blocked.
					List<String> signupBlockedCIDS = (List)AccountsConfiguration.getConfigurationTyped("signup.blocked.cid.list", new ArrayList<String>());
					isSignupBlockedCID = signupBlockedCIDS.contains(fsDetails.getString("IAM_CID"));
				}
				//Signup Block Enabled
            	if ((!isUserExist && !isDCLUserExist &&  (isSignupBlockedCID || fsDetails.optBoolean("blockSignup"))) || !SignupUtil.isRegistrationEnabled() || (Boolean)AccountsConfiguration.getConfigurationTyped("block.federated.user.registration", false)) {
                	request.setAttribute("ERROR_CODE", 20);
                    ServletActionContext.getServletContext().getRequestDispatcher("/accounts/jsp/fsError.jsp").forward(request,response);
                    return;
                }
            	
				String serviceurl = fsDetails.optString("serviceurl");
				// A serviceurl pointing at the associate page raises F401, which the catch below
				// turns into ERROR_CODE 16 with the email, or the uid when there is no email, as
				// data.
				if (serviceurl != null && serviceurl.contains(Util.AccountsUIURLs.FEDERATED_ASSOCIATE_PAGE.getURI())) {
					throw new IAMException(IAMException.IAMErrorCode.F401, (inputEmail != null ? inputEmail : userDataMap.get("uid")));
				}

				if (isUserExist) {
					// A blocked existing user raises U141, shown as ERROR_CODE 9.
					if (FSConsumerUtil.isFederatedBlockedUser(emailUser)) {
						throw new IAMException(IAMException.IAMErrorCode.U141, emailUser.getZaid());
					}
				}
				
				// for new apple
				if ((Boolean) AccountsConfiguration.getConfigurationTyped("apple.show.new.error.creation", true) && !Util.isValid(inputEmail) && AccountsInternalConst.OAuth2ProviderConstants.APPLE.name().equalsIgnoreCase(userDataMap.get("provider"))) {
					request.setAttribute("newAppleError", "true");
					ServletActionContext.getServletContext().getRequestDispatcher("/accounts/jsp/fsError.jsp").forward(request, response);
					return;
				}

				// The flag is added before the details are written to the digest and the temp
				// token, so both stored copies carry it.
				fsDetails.put("is_associate", true);
				if (isNativeAPI) {
					// Validity is in minutes, default 10, so the token lives 10 * 60 * 1000 =
					// 600000 ms; the long literal makes the last multiplication run in long.
					String tempToken = CSPersistenceAPIImpl.generateRedisTempToken(AccountsConstants.TokenType.fs.name(), fsDetails.toString(), (Integer) AccountsConfiguration.getConfigurationTyped("fs.token.validity", Integer.valueOf(10)) * 60 * 1000L);
					request.setAttribute("tempToken", tempToken);
				}
				
				// The last argument is the negation of isNativeAPI, so native API calls and
				// browser calls store the digest differently.
				FSConsumerUtil.setDataInDigest(fsDetails.toString(), request, response, !isNativeAPI);
				request.setAttribute("picture_url", userDataMap.get("picture_url"));
				request.setAttribute("name", userDataMap.get("name"));
				// first_name falls back to the provider's full name when the provider gave none.
				request.setAttribute("first_name", userDataMap.get("first_name") == null ? userDataMap.get("name") : userDataMap.get("first_name"));
				request.setAttribute("last_name", userDataMap.get("last_name"));
				request.setAttribute("provider", oAuthConsumerImpl.getIdentityProvider().name());
				request.setAttribute("email", inputEmail);
				request.setAttribute("uid", userDataMap.get("uid"));
				request.setAttribute("servicename", fsDetails.optString("servicename"));
				request.setAttribute("hideDC", fsDetails.optBoolean("hideDC"));
				// True when the email exists locally or a data center location was found for it.
				request.setAttribute("userExist", isUserExist || isDCLUserExist);
				ServletActionContext.getServletContext().getRequestDispatcher("/v2/ui/unauth/federated_signup.jsp").forward(request,response);
				return;
				
			}
		} catch (Exception e) {
			// Only these IAMException codes set an ERROR_CODE; any other exception reaches the
			// error page without one.
			if (e instanceof IAMException) {
				IAMException rex = (IAMException) e;

				if (rex.getErrorCodeObj() == IAMException.IAMErrorCode.U144) {
					if (e.getMessage() != null) {
						// The U144 message holds three parts split by __CONFLICT__: two emails and
						// a flag. For "A__CONFLICT__B__CONFLICT__true", data is "A,B" and
						// ERROR_CODE 13; any other flag gives 8. Any other part count sets
						// nothing.
						String[] emails = rex.getErrorMessage().split("__CONFLICT__");
						if (emails.length == 3) {
							request.setAttribute("data", emails[0] + "," + emails[1]);
							request.setAttribute("ERROR_CODE", "true".equals(emails[2]) ? 13 : 8);
						}
					}
				} else if (rex.getErrorCodeObj() == IAMException.IAMErrorCode.U141) {
					request.setAttribute("ERROR_CODE", 9);
				} else if (rex.getErrorCodeObj() == IAMException.IAMErrorCode.U142) {
					request.setAttribute("ERROR_CODE", 11);
					request.setAttribute("data", userDataMap.get("email"));
				} else if (rex.getErrorCodeObj() == IAMException.IAMErrorCode.OA100) {
					request.setAttribute("ERROR_CODE", 10);
				} else if (rex.getErrorCodeObj() == IAMException.IAMErrorCode.F401) {
					request.setAttribute("ERROR_CODE", 16);
					request.setAttribute("data", rex.getErrorMessage());
				} else if (rex.getErrorCodeObj() == IAMException.IAMErrorCode.Z113) {
					request.setAttribute("ERROR_CODE", 19);
				}
			}
			// The stored details are cleared on every failure so the next attempt starts without
			// them.
			FSConsumerUtil.clearDataFromDigest(request, response);
			request.setAttribute("idp", oAuthConsumerImpl.getIdentityProvider().name());
			LOGGER.log(Level.WARNING, "@@@@FEDERATED SIGNIN EXCEPTION: Exception in Authenticating user. Provider :: " + oAuthConsumerImpl.getIdentityProvider().name(), e);
			ServletActionContext.getServletContext().getRequestDispatcher("/accounts/jsp/fsError.jsp").forward(request, response);
			return;
		}
	}
	/**
	 * Starts a federated sign-in from request parameters and redirects to the provider; on any
	 * exception it forwards to fsError.jsp with ERROR_CODE 5.
	 */
	public void FederatedSigninRequestHandler() throws ServletException, IOException {

		String serviceName = request.getParameter("servicename");
		String serviceUrl = request.getParameter("serviceurl");
		String mdmToken = request.getParameter("token");
		String digest = request.getParameter("digest");
		String language = request.getParameter("service_language");

		// A user already signed in who sent no digest is sent back to the login URL with
		// servicename, serviceurl and token. The contains("?") checks put "?" before the first
		// added parameter and "&" before later ones; with only serviceurl valid the URL ends
		// "?serviceurl=...".
		if (IAMUtil.getCurrentUser() != null && !Util.isValid(digest)) {
			String accountsUrl = IAMUtil.getLoginURL();
			accountsUrl += (Util.isValid(serviceName)) ? "?servicename="+Util.encode(serviceName) : "";
			
			accountsUrl += Util.isValid(serviceUrl) ? (accountsUrl.contains("?") ? ("&serviceurl=" + Util.encode(serviceUrl)) : ("?serviceurl=" + Util.encode(serviceUrl)) ) : "";
			accountsUrl += Util.isValid(mdmToken) ? (accountsUrl.contains("?") ? ("&token=" + Util.encode(mdmToken)) : ("?token=" + Util.encode(mdmToken))) : "";
			response.sendRedirect(accountsUrl);
			return;
		}
		
		String providerName = request.getParameter("provider");
		JSONObject fsDetails = new JSONObject();

		try {
			JSONObject token = FSConsumerUtil.getTempAuthTokenDataFromThreadLocal();

			// A thread-local temp token marked is_associate only loses its _iamtt cookie;
			// otherwise the stored data is cleared from Redis.
			if(token != null && token.optBoolean("is_associate")) {
				IAMUtil.removeCookie(request, response, "_iamtt");
			}
			else {
				FSConsumerUtil.clearDataFromRedis(request, new IAMResponse(response));
			}
			String blockSignup = request.getParameter("blockSignup");
			String isNewUserParamNeeded = request.getParameter("nup");
			String hideRemoteDC = request.getParameter("hideDC");
			
			if (Util.isValid(digest)) {
				fsDetails.put("digest", digest);
			}
			if(Boolean.parseBoolean(blockSignup)) {
				fsDetails.put("blockSignup", true);
			}
			
			if (Util.isValid(serviceName)) {
				fsDetails.put("servicename", serviceName);
			}
			if (Util.isValid(serviceUrl)) {
				fsDetails.put("serviceurl", serviceUrl);
			}
			if(Util.isValid(mdmToken)) {
				fsDetails.put("mdmtoken", mdmToken);
			}
			if (Util.isValid(language)) {
				fsDetails.put("service_language", language);
			}
			fsDetails.put("provider", providerName);
			if(com.zoho.accounts.internal.util.Util.getBoolean(isNewUserParamNeeded, false)) {
				fsDetails.put("isNewUserParamNeeded", true);
			}
			if ("true".equalsIgnoreCase(hideRemoteDC)) {
				fsDetails.put("hideDC", hideRemoteDC);
			}
			if (Util.isValid(request.getParameter("IAM_CID"))) {
				fsDetails.put("IAM_CID", request.getParameter("IAM_CID"));
			}
			
			String zService = request.getParameter("ZService");
			if (Util.isValid(zService)) {
				fsDetails.put("ZService", zService);
			}
			
			// A missing provider fails on toLowerCase and an unknown one fails in valueOf; both
			// exceptions land in the catch below as ERROR_CODE 5.
			AccountsInternalConst.OAuthProvider oauthProvider = AccountsInternalConst.OAuthProvider.valueOf(providerName.toLowerCase());
			fsDetails.put("zoho.idp", oauthProvider.getIDP().getDomain());
			
			String domain = request.getParameter("domain");
			// Any domain parameter, even empty, replaces the provider and zoho.idp in the details,
			// though providerName itself is still what selects the action below.
			if(domain != null) {
				fsDetails.put("provider", "GAPPS");
				fsDetails.put("zoho.idp", "googleapps.idp.example");
			}
			Util.setCookieForMobileSigninAuthToken(request, response);
			
			FederatedActions fedIns = FederatedActions.getInstance(FederatedActions.FederatedActionsImpls.SIGNIN, request, response, providerName);
			// The SIGNIN implementation receives the collected details and returns the provider
			// URL the browser is sent to.
			String destUrl = fedIns.initiateFSRequest(fsDetails);
			response.sendRedirect(destUrl);
			
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "GENERAL FEDERATED SIGNIN EXCEPTION for the provider : " + providerName, e);
			// The error page receives whatever details were collected before the failure.
			request.setAttribute("token_details", fsDetails);
			request.setAttribute("idp", providerName);
			request.setAttribute("ERROR_CODE", 5);
			request.getRequestDispatcher("/accounts/jsp/fsError.jsp").forward(request, response);
		}
	}
	
	

}

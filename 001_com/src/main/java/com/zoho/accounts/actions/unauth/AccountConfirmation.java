/*
 * Confirms a user's email address from a digest link, with its own flow for client portal
 * accounts. showAccountConfirmationPage decodes the digest into a user id and account id, and
 * passes non-portal requests to the shared Confirmation page. For portal requests it works out
 * whether the digest is usable, whether the email is already verified and whether a password must
 * be entered. It confirms at once when nothing blocks it, then renders a template with those
 * flags. validatePasswordAndConfirmAccount is the JSON call that checks a password before
 * confirming, and both paths finish through confirmAccount, which marks the email verified and the
 * digest used.
 */
package com.zoho.accounts.actions.unauth;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.Screen;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.Digest;
import com.zoho.accounts.actions.ZohoActionSupport;
import com.zoho.accounts.agent.AuthUtil;
import com.zoho.accounts.ajax.AjaxResponse;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.accounts.webclient.handlers.ConfirmationResource;
import com.zoho.accounts.webclient.servlet.Confirmation;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.ResourceException;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class AccountConfirmation extends ZohoActionSupport {
	private static final long serialVersionUID = -7088500559367266814L;
	private static final Logger LOGGER = Logger.getLogger(AccountConfirmation.class.getName());

	public void showAccountConfirmationPage() throws Exception {
        
		boolean isClientPortal = false;
		String zuid = null;
		String zaid = null;
		// With no digest parameter, digestObj, zuid and zaid all stay null, and the page renders
		// with every flag false and the default redirect.
		String digest = request.getParameter("digest");
		String appName = "AaaServer";
		
		Digest digestObj = null;
		if(digest!=null){
			digestObj = Util.getDigest(digest, null);
		}
		if(digestObj!=null){
			zuid = digestObj.getZid();
			zaid = RestProtoUtil.getZAIDFromZUID(zuid);
		}
		
		// A request counts as a portal request when the whole server serves client portals, or on
		// a shared server when the digest's account is a client account. Without a decodable
		// digest zaid is null, so only the first condition can apply.
		if ( ClientPortalUtil.isClientServer()  || 
				(ClientPortalUtil.isSharedClientServer() && zaid != null && ClientPortalUtil.isClientAccount(zaid)) ) {
			isClientPortal = true;
			IAMUtil.setCurrentClientPortal(zaid);
		}
		if (!isClientPortal) {
			Confirmation.showAccountConfirmationPage(request, response);
			return;
		}
		
		response.setContentType("text/html");
		Map<String, Object> tagMap = new HashMap<>();
		String emailId = "";
		// Default target, replaced below when the digest carries its own service URL.
		String redirectUrl = com.adventnet.iam.internal.Util.getIAMURL();
		boolean isValidDigest = false;
		boolean isConfirmedEmail = false;
		boolean isPasswordRequired = false;
		String cuZaid = "";
		String reqUri = IAMUtil.getCurrentRequest().getRequestURI();

		String serviceName = request.getParameter("servicename");
		// A valid servicename parameter replaces the default app name, and a valid app name stored
		// in the digest later replaces both.
		appName = com.adventnet.iam.internal.Util.isValid(serviceName) ? serviceName : appName;
		if(digestObj!=null) {
			boolean hasPassword = Accounts.getPasswordURI(zaid, zuid).GET()!=null;
			User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zuid);
			// A password is asked for only if the user already has one and ConfirmationResource
			// requires it for this remote address and user.
			isPasswordRequired = hasPassword && ConfirmationResource.isPasswordRequired(request.getRemoteAddr(), user);
			emailId = digestObj.getEmailId();
			AccountsProto.Account.User.UserEmail ue = Accounts.getUserEmailURI(zaid, zuid, emailId).GET();
			if(ue!=null) {
				isConfirmedEmail = ue.getIsVerified();
				// A digest is usable only while its expiry time is still ahead and it has not been
				// validated before.
				if(digestObj.getExpiryTime()>System.currentTimeMillis() && !digestObj.getIsValidated()) {
					isValidDigest = true;
					if(reqUri.startsWith("/cu")){
						// For a path such as "/cu/123/confirm", splitting on "/" gives "", "cu",
						// "123", "confirm", so index 2 picks "123".
						cuZaid = reqUri.split("/")[2];
						// The path segment is mapped to an account id when possible, and otherwise
						// compared as it stands; the digest stays valid only if it belongs to that
						// same account.
						String portalZaid = RestProtoUtil.getZAIDFromZAAID(cuZaid);
						if(com.adventnet.iam.internal.Util.isValid(portalZaid)){
							cuZaid = portalZaid;
						}
						isValidDigest = cuZaid.equals(zaid);
					}	
				}
				// The setting defaults to "true", and any other value turns off the password step
				// for portal accounts.
				boolean passwordVerification =  "true".equals(AccountsConfiguration.getConfiguration("portal.password.verification","true"));
				if(!passwordVerification){
					isPasswordRequired = false;
				}
				// Confirms directly only for a usable digest, no password step and an unverified
				// email; in every other case the template shows the state, including the password
				// form.
				if(isValidDigest && !isPasswordRequired && !isConfirmedEmail) {
					confirmAccount(digestObj, zaid, zuid);
				}
			}
			// A service URL from the digest is passed through getTrustedURL with the user's
			// numeric id before it is used as the redirect.
			redirectUrl = digestObj.getServiceUrl() == null ? redirectUrl : com.adventnet.iam.internal.Util.getTrustedURL(IAMUtil.getLong(zuid),digestObj.getServiceUrl());
			if(com.adventnet.iam.internal.Util.isValid(digestObj.getAppName())) {
				appName = digestObj.getAppName();
			}
		}
		// Built only when a password is required; the redirect is URL-encoded for the query string
		// and then escaped for an HTML attribute.
		String resetPasswordLink = isPasswordRequired ? com.adventnet.iam.internal.Util.getServerUrl(request) + com.adventnet.iam.internal.Util.AccountsUIURLs.RECOVERY_PAGE.getURI() + "?serviceurl=" + IAMEncoder.encodeHTMLAttribute(com.adventnet.iam.internal.Util.encode(redirectUrl)) : "";
		tagMap.put("reset_password_link", resetPasswordLink);
		// Every string placed in the template is HTML-escaped, and the flags go in as booleans.
		tagMap.put("redirectUrl", IAMEncoder.encodeHTMLAttribute(redirectUrl));
		tagMap.put("emailId", IAMEncoder.encodeHTML(emailId));
		tagMap.put("isConfirmedEmail", isConfirmedEmail);
		tagMap.put("isValidDigest", isValidDigest);
		tagMap.put("resend_help_link", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.EMAIL.RESENDVERIFICATION.LINK"));
		tagMap.put("copyrightYear", com.adventnet.iam.internal.Util.getCopyRightYear());
		tagMap.put("isPasswordRequired", isPasswordRequired);
		// Repeats the portal test from the start, so that test alone chooses the client
		// confirmation screen.
		if (ClientPortalUtil.isClientServer()  || 
				(ClientPortalUtil.isSharedClientServer() && zaid != null && ClientPortalUtil.isClientAccount(zaid)) ) {
        	TemplateLoader.loadScreenContent(request, null, appName, Screen.CLIENT_ACCOUNT_CONFIRMATION.getScreenName(), tagMap, response.getWriter(), true);
		} else {
		TemplateLoader.loadScreenContent(request, appName, Screen.ACCOUNT_CONFIRMATION.getScreenName(), tagMap, response.getWriter()); 
		}
	}
	
	/**
	 * Returns JSON: "success" after confirming, or an error message for a bad digest, a wrong
	 * password or an A102 resource error.
	 */
	public void validatePasswordAndConfirmAccount() throws Exception {
		String digest = request.getParameter("digest");
		String password = request.getParameter("password");
		Digest digestObj = Util.getDigest(digest, null);
		AjaxResponse ar = new AjaxResponse(AjaxResponse.Type.JSON).setResponse(response);
		// Applies the same expiry and not-yet-validated checks as the page, so a digest that has
		// already been used is rejected here.
		if(digestObj!=null && digestObj.getExpiryTime()>System.currentTimeMillis() && !digestObj.getIsValidated()) {
			String zuid = digestObj.getZid();
			String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
			if(AuthUtil.verifyPassword(zaid, zuid, password,false)) {
				try {
					confirmAccount(digestObj, zaid, zuid);
					ar.addToData("result", "success").print();
				}
				catch(ResourceException e){
					// A102 from the confirm updates is reported as an invalid request, and any
					// other resource error is thrown on to the caller.
					if(e.getErrorCodeObj() == ResourceException.ResourceErrorCode.A102){
						ar.addError(com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.INVALID.REQUEST")).print();
					}
					else{
						throw e;
					}
				}
			}
			else {
				ar.addError(com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.ERROR.INVALID_PASSWORD")).print();
			}
		}
		else {
			ar.addError(com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.INVALID.REQUEST")).print();
		}
	}
	
	/**
	 * Does nothing for a null digest. The email is set verified first, then the digest is stored
	 * as validated, which makes the expiry-and-validated checks refuse any later use of the same
	 * digest.
	 */
	private void confirmAccount(Digest digestObj, String zaid, String zuid)throws Exception{
		if(digestObj!=null){
			String emailID = digestObj.getEmailId();
			Accounts.getUserEmailURI(zaid, zuid, emailID).PUT(Account.User.UserEmail.newBuilder()
					.setIsVerified(true)
					.build()
					);
			Accounts.getDigestURI("system", digestObj.getDigest()).PUT(Account.Digest.newBuilder()
					.setIsValidated(true)
					.build()
					);
		}
	}

	//currently not in use
	private boolean isSecureRequest(HttpServletRequest request, Digest digestObj) throws IAMException {
		try {
			if("true".equals(AccountsConfiguration.getConfiguration("accounts.verification.with.password", "false"))){
				return true;
			}
			JSONObject args = new JSONObject(digestObj.getArgsData());
			String reAuthRequired = "reAuthRequired";
			if(args!=null && args.has(reAuthRequired) && args.getBoolean(reAuthRequired)) {
				return true;
			}
			if(digestObj.getZidType().equals("user")){
				String zuid = digestObj.getZid();
				if(IAMUtil.getCurrentUser()!=null && !IAMUtil.getCurrentUser().getZuid().equals(zuid)) {
					return true;
				}
			} 
			boolean needReAuth = false;
			if(IAMUtil.getCurrentUser()!=null && IAMUtil.getCurrentUser().getEmail(digestObj.getEmailId()) == null){
				AccountsProto.Account account = Accounts.getAccountURI(args.getString(AccountsConstants.DigestParams.ZAID.dbValue())).GET();
				needReAuth = !account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name());
			}
			if(!needReAuth) {
				User uObj = null;
				if(digestObj.getZidType().equals(IAMUtil.ZIDType.USER.name())) {
					uObj = com.adventnet.iam.internal.Util.USERAPI.getUser(IAMUtil.getLong(digestObj.getZid()));
				}
				if(uObj!=null) {
					String ipAddress = uObj.getProperty("IP_ADDRESS", null);
					String currentIp = request.getRemoteAddr();
					if(ipAddress!=null && !ipAddress.equalsIgnoreCase(currentIp)) {
						IPInfo info = IPInfo.getIPInfo(ipAddress);
						if(info!=null) {
							IPInfo currentIPinfo = IPInfo.getIPInfo(currentIp);
							if(currentIPinfo!=null && !info.getRegion().equalsIgnoreCase(currentIPinfo.getRegion())) {
								needReAuth = true;
							}
						}
					}
					if(ipAddress!=null && !needReAuth) {
						needReAuth = true;
					}
				}
			}
			if(needReAuth) {
				args.put(reAuthRequired, true);
				Accounts.getDigestURI("system", digestObj.getDigest())
					.PUT(Account.Digest.newBuilder()
							.setArgsData(args.toString())
							.build()
						);
			}
			return needReAuth;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while validating digest", e);
			return false;
		}
	}
}

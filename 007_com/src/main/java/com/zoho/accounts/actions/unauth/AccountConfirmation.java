/*
 * Serves the email-confirmation step for a digest link. It confirms the address by writing the
 * verified flag on the user's email and the validated flag on the digest.
 * showAccountConfirmationPage decodes the digest and finds the owning account. It then either
 * hands non-portal requests to the shared Confirmation page or renders a client-portal template
 * itself, confirming at once when no password is needed. validatePasswordAndConfirmAccount covers
 * the other case: it checks the password, calls the same confirmAccount writer and replies in
 * JSON. isSecureRequest decides whether a digest needs re-authentication and records that decision
 * in the digest's args.
 */
package com.zoho.accounts.actions.unauth;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.actions.ZohoActionSupport;
import com.zoho.accounts.ajax.AjaxResponse;
import com.zoho.accounts.internal.AuthUtil;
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

	public void showAccountConfirmationPage() throws Exception{
		boolean isClientPortal = false;
		String zuid = null;
		String zaid = null;
		String digest = request.getParameter("digest");
		String appName = "AaaServer";
		// A missing digest parameter leaves digestObj null, so zuid and zaid stay null and the
		// portal test below can only pass on a dedicated client server.
		AccountsProto.Account.Digest digestObj = digest != null? Util.getDigest(digest, null) : null;
		if(digestObj != null) {
			zuid = digestObj.getZid();
			zaid = RestProtoUtil.getZAIDFromZUID(zuid);
		}

		// A request counts as client portal either on a dedicated client server, or on a shared
		// server when the digest's account is a client account; the current portal is then set to
		// that account for later calls.
		if (ClientPortalUtil.isClientServer() || (ClientPortalUtil.isSharedClientServer() && zaid != null && ClientPortalUtil.isClientAccount(zaid))) {
			isClientPortal = true;
			IAMUtil.setCurrentClientPortal(zaid);
		}

		if(!isClientPortal) {
			Confirmation.showAccountConfirmationPage(request, response, false, false);
		} else {

			response.setContentType("text/html");
			Map<String,Object> tagMap = new HashMap<>();

			String emailId = "";
			String redirectUrl = com.adventnet.iam.internal.Util.getIAMURL();
			boolean isValidDigest = false;
			boolean isConfirmedEmail = false;
			boolean isPasswordRequired = false;
			String cuZaid = "";
			String reqUri = IAMUtil.getCurrentRequest().getRequestURI();

			String serviceName = request.getParameter("servicename");
			// A valid servicename parameter replaces the default app name, and a valid app name
			// stored in the digest replaces it again further down.
			appName = com.adventnet.iam.internal.Util.isValid(serviceName) ? serviceName : appName;

			if(digestObj != null) {

				boolean hasPassword = Accounts.getPasswordURI(zaid, zuid).GET() != null;
				User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zuid);
				// The password prompt applies only to users who have a password and for whom
				// ConfirmationResource asks for one, given the remote address.
				isPasswordRequired = hasPassword && ConfirmationResource.isPasswordRequired(request.getRemoteAddr(), user);
				emailId = digestObj.getEmailId();
				AccountsProto.Account.User.UserEmail ue = Accounts.getUserEmailURI(zaid,zuid,emailId).GET();
				if(ue != null) {
					isConfirmedEmail = ue.getIsVerified();
					// The digest counts only while it is unexpired and not yet validated;
					// confirmAccount sets the validated flag, so a link that has been confirmed
					// fails this check afterwards.
					if((digestObj.getExpiryTime() > System.currentTimeMillis()) && !digestObj.getIsValidated()) {
						isValidDigest = true;
						// On a /cu/<id>/ path the digest must belong to that portal
						if(reqUri.startsWith("/cu")) {
							// For a URI such as /cu/123/confirm, split gives an empty string, cu,
							// 123 and confirm, so index 2 is the portal id. It is mapped to an
							// account id when possible, and the digest stays valid only if it
							// matches the digest owner's account.
							cuZaid = reqUri.split("/")[2];
							String portalZaid = RestProtoUtil.getZAIDFromZAAID(cuZaid);
							if(com.adventnet.iam.internal.Util.isValid(portalZaid)) {
								cuZaid = portalZaid;
							}
							isValidDigest = cuZaid.equals(zaid);
						}
					}
					// The setting defaults to true; any other value turns the password prompt off.
					boolean passwordVerification = "true".equals(AccountsConfiguration.getConfiguration("portal.password.verification", "true"));
					if (!passwordVerification) {
						isPasswordRequired = false;
					}
					// Otherwise the email is left unverified here, and
					// validatePasswordAndConfirmAccount confirms it once a password checks out.
					if (isValidDigest && !isPasswordRequired && !isConfirmedEmail) {
						//validate email Id if the password is not needed in the confirmation page.
						confirmAccount(digestObj, zaid, zuid);
					}
				}
				// A service URL in the digest is passed through getTrustedURL for this user;
				// without one the IAM URL stays as the redirect target.
				redirectUrl = digestObj.getServiceUrl() == null ? redirectUrl : com.adventnet.iam.internal.Util.getTrustedURL(IAMUtil.getLong(zuid), digestObj.getServiceUrl());
				if(com.adventnet.iam.internal.Util.isValid(digestObj.getAppName())){
					appName = digestObj.getAppName();
				}

			}
			// The recovery link carries the redirect URL, URL-encoded and then HTML-attribute
			// encoded, and it is empty when no password is asked for.
			String resetPasswordLink = isPasswordRequired ? com.adventnet.iam.internal.Util.getServerUrl(request) + com.adventnet.iam.internal.Util.AccountsUIURLs.RECOVERY_PAGE.getURI()+"?serviceurl=" + IAMEncoder.encodeHTMLAttribute(com.adventnet.iam.internal.Util.encode(redirectUrl)) : "";
			tagMap.put("reset_password_link",resetPasswordLink);

			tagMap.put("redirectUrl", IAMEncoder.encodeHTMLAttribute(redirectUrl));
			tagMap.put("emailId", IAMEncoder.encodeHTML(emailId));
			tagMap.put("isConfirmedEmail", isConfirmedEmail);
			tagMap.put("isValidDigest", isValidDigest);
			tagMap.put("resend_help_link", com.adventnet.iam.internal.Util.getI18NMsg(request,"IAM.EMAIL.RESENDVERIFICATION.LINK"));
			tagMap.put("copyrightYear", com.adventnet.iam.internal.Util.getCopyRightYear());
			tagMap.put("isPasswordRequired", isPasswordRequired);
			// This test is the negation of the portal check that led into this block, so with the
			// same answers from the utility calls the client-portal screen below is the one
			// rendered.
			if(!ClientPortalUtil.isClientServer() && (!ClientPortalUtil.isSharedClientServer() || zaid == null || !ClientPortalUtil.isClientAccount(zaid))) {
				TemplateLoader.loadScreenContent(request, appName, AccountsConstants.Screen.ACCOUNT_CONFIRMATION.getScreenName(), tagMap, response.getWriter());
			} else {
				TemplateLoader.loadScreenContent(request, null, appName, AccountsConstants.Screen.CLIENT_ACCOUNT_CONFIRMATION.getScreenName(), tagMap, response.getWriter(), true);
			}

		}
	}




	public void validatePasswordAndConfirmAccount() throws Exception {

		String digest = request.getParameter("digest");
		String password = request.getParameter("password");
		AccountsProto.Account.Digest digestObj = Util.getDigest(digest, null);
		// Every outcome is printed through this JSON response: success data, an error for a bad
		// digest, a wrong password (U110) or a ResourceException with code A102; any other
		// ResourceException propagates.
		AjaxResponse ar = new AjaxResponse(AjaxResponse.Type.JSON).setResponse(response);
		if(digestObj != null) {
			String zuid = digestObj.getZid();
			String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
			if(AuthUtil.verifyPassword(zaid, zuid, password, false)) {
				try {
					confirmAccount(digestObj,zaid,zuid);
					ar.addToData("result", "success").print();

				} catch (ResourceException e) {
					if(e.getErrorCodeObj() == ResourceException.ResourceErrorCode.A102) {
						ar.addError(com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.INVALID.REQUEST")).print();
					} else {
						throw e;
					}
				}
			} else {
				ar.addError(com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.ERROR.CODE.U110")).print();
			}

		} else {
			ar.addError(com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.INVALID.REQUEST")).print();
		}
	}

	/**
	 * The email is marked verified before the digest is flagged validated; the validated flag is
	 * what makes showAccountConfirmationPage treat the link as spent. A null digest does nothing.
	 */
	private void confirmAccount(AccountsProto.Account.Digest digestObj, String zaid, String zuid) throws Exception {
		if(digestObj != null) {
			String emailID = digestObj.getEmailId();
			Accounts.getUserEmailURI(zaid,zuid,emailID).PUT(AccountsProto.Account.User.UserEmail.newBuilder().setIsVerified(true).build());
			Accounts.getDigestURI("system", digestObj.getDigest()).PUT(AccountsProto.Account.Digest.newBuilder().setIsValidated(true).build());
		}
	}

	/**
	 * Returns true when re-authentication is needed: when the verification-with-password setting
	 * is true, when the digest args already carry reAuthRequired, or when a different user is
	 * signed in. Otherwise the answer is computed below and saved into the digest. Any exception
	 * is logged and yields false.
	 */
	private boolean isSecureRequest(HttpServletRequest request, AccountsProto.Account.Digest digestObj) throws IAMException {
		try {
			if("true".equals(AccountsConfiguration.getConfiguration("accounts.verification.with.password", "false"))) {
				return true;
			}
			JSONObject args = new JSONObject(digestObj.getArgsData());
			String reAuthRequired = "reAuthRequired";
			if(args != null && args.has(reAuthRequired) && args.getBoolean(reAuthRequired)) {
				return true;
			}
			// Check if current logged in user is the verifying user
			if(digestObj.getZidType().equals("user")) {
				String zuid = digestObj.getZid();
				if(IAMUtil.getCurrentUser() != null && !IAMUtil.getCurrentUser().getZuid().equals(zuid)) {
					return true;
				}
			}

			boolean needReAuth = false;

			// A signed-in user who does not own the digest's email must re-authenticate unless the
			// account named in the digest args is of type CLIENT.
			if(IAMUtil.getCurrentUser() != null && IAMUtil.getCurrentUser().getEmail(digestObj.getEmailId()) == null) {
				AccountsProto.Account account  = Accounts.getAccountURI(args.getString(AccountsConstants.DigestParams.ZAID.dbValue())).GET();
				needReAuth = !(account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name()));
			}

			if (!needReAuth) {

				User uObj = null;
				if(digestObj.getZidType().equals(IAMUtil.ZIDType.USER.name())) {
					uObj =  com.adventnet.iam.internal.Util.USERAPI.getUser(IAMUtil.getLong(digestObj.getZid()));
				}

				if(uObj != null) {
					String ipAddress = uObj.getProperty("IP_ADDRESS", null);
					String currentIp = request.getRemoteAddr();
					// When the user's stored IP differs from the current one and both addresses
					// resolve, a change of region requires re-authentication; failed lookups leave
					// the flag unchanged.
					if(ipAddress != null && !ipAddress.equalsIgnoreCase(currentIp)) {
						IPInfo info = IPInfo.getIPInfo(ipAddress);
						if(info != null) {
							IPInfo currentIPinfo = IPInfo.getIPInfo(currentIp);
							if(currentIPinfo != null) {
								if(!info.getRegion().equalsIgnoreCase(currentIPinfo.getRegion())) {
									needReAuth = true;
								}
							}
						}
					}

					// A stored IP address sets the flag here whatever the region result was, so on
					// this path only users with no stored IP skip re-authentication.
					if(ipAddress != null && !needReAuth) {
						needReAuth = true;
					}

				}
			}

			if(needReAuth) {
				// Set Re Auth Data
				args.put(reAuthRequired, true);
				Accounts.getDigestURI("system", digestObj.getDigest()).PUT(AccountsProto.Account.Digest.newBuilder().setArgsData(args.toString()).build());
			}
			return needReAuth;

		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while validating digest", e);
		}
		return false;
	}

}

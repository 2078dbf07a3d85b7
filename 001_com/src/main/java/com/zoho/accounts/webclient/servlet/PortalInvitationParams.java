/*
 * Drives the client-portal confirmation and invitation flow carried by a "digest" request
 * parameter. The constructor decodes the digest's JSON argument data into fields and checks its
 * service URL against trusted domains. It also decides once whether the request is valid, which
 * requires the digest to be unexpired and not yet validated. handleGetRequest turns that state
 * into a template tag map for the confirmation page, and handlePostRequest acts on the submitted
 * password. Both handlers rely on the fields the constructor set. confirmAccount, used by both,
 * verifies the email, adds app-account membership, marks the digest validated and updates the
 * invitation status.
 */
package com.zoho.accounts.webclient.servlet;

import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.DigestParams;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.Digest;
import com.zoho.accounts.AccountsProto.Account.Invitation;
import com.zoho.accounts.AccountsProto.Account.Invitation.InvitationDetails;
import com.zoho.accounts.AccountsProto.Account.User.Password;
import com.zoho.accounts.AccountsProto.Account.User.UserEmail;
import com.zoho.accounts.agent.AuthUtil;
import com.zoho.accounts.ajax.AjaxResponse;
import com.zoho.accounts.internal.AuthenticationParams;
import com.zoho.accounts.internal.Authenticator;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.webclient.handlers.ConfirmationResource;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.AuthHeader.Scheme;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.ResourceException.ResourceErrorCode;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class PortalInvitationParams
{
	
	HttpServletRequest request = null;
	
	private static final Logger LOGGER = Logger.getLogger(PortalInvitationParams.class.getName());
	
	/**
	 * Stays null when no digest parameter is sent or decoding fails; confirmAccount then does
	 * nothing.
	 */
	AccountsProto.Account.Digest digestObj = null;
	
	String zaid = null;
	String zuid = null;
	String emailid = null; 
	AuthenticationParams params = null;
	/**
	 * Kept only when the digest has no argument data; otherwise the app name from the arguments
	 * replaces it.
	 */
	String appName = "AaaServer";
	/**
	 * -1 means the digest carried no org type, and every membership step is skipped in that case.
	 */
	int orgType = -1;
	String zaaid =  null;
	String zarid = null;
	
	/**
	 * Set only in handleGetRequest when a password exists; elsewhere it stays false, so
	 * confirmAccount then always marks the email verified.
	 */
	boolean  isConfirmedEmail = false;
	
	String serviceUrl = "";

	/**
	 * True when the digest invites someone who has no user yet: no zuid is read, and
	 * handlePostRequest creates the user.
	 */
	boolean isInvitationCase = false;
	
	String firstName = null;
	String lastName = null;
	String displayName = null;
    String country = null;
    String language = null;
    String timezone = null;
    String ipAddress = null;
    String referrer = null;
    String userAgent = null;
    
    
    
    /**
     * True only when the digest is unexpired and not yet validated; handleGetRequest may also
     * clear it if the email no longer exists.
     */
    boolean isValidRequest = false;
    
    boolean isDigestValidated = false;

	public PortalInvitationParams(HttpServletRequest request, HttpServletResponse response) 
	{
		this.request = request;
		
		this.params = new AuthenticationParams(request);
		
		String digest = request.getParameter("digest");

		// Without a digest every field keeps its default, so isValidRequest stays false and
		// neither handler takes a valid branch.
		if(Util.isValid(digest)) {
			try {
				this.digestObj = Util.getDigest(digest, null);
				if(this.digestObj != null && this.digestObj.hasArgsData() && Util.isValid(this.digestObj.getArgsData())) {
					JSONObject jobj = new JSONObject(this.digestObj.getArgsData()) ;
					this.isInvitationCase = jobj.has("isInvitation")? jobj.getBoolean("isInvitation"): false;
					// getString throws when a key is missing; the catch below then leaves this and
					// every later field unset.
					this.emailid = jobj.getString(DigestParams.EMAIL_ID.dbValue());
					this.zaid = jobj.getString(DigestParams.ZAID.dbValue());
					this.appName = jobj.getString(DigestParams.APP_NAME.dbValue());
					this.orgType = jobj.optInt(DigestParams.ORG_TYPE.dbValue(), -1);
					this.zaaid = jobj.optString(DigestParams.ZAAID.dbValue());
					this.zarid = jobj.optString(DigestParams.ZA_USER_ROLE.dbValue());
					
					
					// An existing user is addressed by zuid, which the email, password and
					// membership lookups all need.
					if(!this.isInvitationCase) {
						this.zuid = jobj.getString(DigestParams.ZUID.dbValue());
					}
					
					if(this.isInvitationCase) {
						
						// optString yields an empty string for missing keys, so these profile
						// values are never null in the invitation case.
						this.firstName = jobj.optString(DigestParams.FIRST_NAME.dbValue());
						this.lastName = jobj.optString(DigestParams.LAST_NAME.dbValue());
						this.displayName = jobj.optString(DigestParams.DISPLAY_NAME.dbValue());
						this.country = jobj.optString(DigestParams.COUNTRY_CODE.dbValue());
						this.language = jobj.optString(DigestParams.LANGUAGE.dbValue());
						this.timezone = jobj.optString(DigestParams.TIMEZONE.dbValue());
						this.ipAddress = jobj.optString(DigestParams.IP_ADDRESS.dbValue());
						this.referrer = jobj.optString(DigestParams.REFERRER.dbValue());
						this.userAgent = jobj.optString(DigestParams.USER_AGENT.dbValue());
					}
					
					if(this.digestObj.hasServiceUrl() && Util.isValid(this.digestObj.getServiceUrl())) {
						// An untrusted service URL triggers a redirect to the client error page,
						// and the early return leaves isValidRequest false and the client portal
						// unset.
						if(!DataHandler.getInstance().isTrustedDomain(this.digestObj.getAppName(),this.digestObj.getServiceUrl())) {
							LOGGER.log(Level.WARNING, "Exception occured during trusted domain check for client portal");
							response.sendRedirect("/accounts/clienterror?error="+ OAuthException.OAuthErrorCode.invalid_redirect_uri.name());
							return;
						}
						serviceUrl = digestObj.getServiceUrl();
						params.setRedirectURL(digestObj.getServiceUrl());
					}
					// For example, a digest that is not yet validated but whose expiry time has
					// already passed still fails this check.
					if(digestObj.getExpiryTime()>System.currentTimeMillis() && !digestObj.getIsValidated()) {
						isValidRequest = true;
					}
					// Exposed to the page on its own, because both a used digest and an expired
					// one leave isValidRequest false.
					isDigestValidated = digestObj.getIsValidated();
					
					if(isValidRequest) {
						AccountsProto.Account account = Accounts.getAccountURI(this.zaid).GET();
						if(account!=null) {
							// The account type is compared case-insensitively; only CLIENT
							// accounts mark the authentication params as a client user.
							if(AccountsConstants.AccountType.CLIENT.toString().equalsIgnoreCase(account.getAccountType())) {
								this.params.setClientUser(true);
							}
						}
					}	
					// Runs for every decoded digest with argument data, including expired or
					// already validated ones.
					this.params.setClientZaid(zaid);
					IAMUtil.setCurrentClientPortal(zaid);
				}
			}
			catch(Exception e) {
				LOGGER.log(Level.WARNING, "Error while initialising portal request params", e);
			  }
		}
	}

	/**
	 * If an exception occurs, the map is returned with whatever entries were added before it.
	 */
	public Map<String, Object> handleGetRequest() {
		Map<String,Object> tagMap = new HashMap<>();
		try {
			// For an existing user the email must still exist under the account; an invitee has no
			// user yet, so that lookup is skipped.
			if(isValidRequest==false || (!isInvitationCase && Accounts.getUserEmailURI(this.zaid, this.zuid, this.emailid).GET()==null)) {
				isValidRequest = false;
			}
			else {
				isValidRequest = true;
			}
			String css_url = "";
			
			if(request.getParameter("css_url") != null) {
				String tmpcss_url = request.getParameter("css_url");
				String domain = IAMUtil.getDomain(tmpcss_url);
				// A URL with a parsable but untrusted domain becomes "/404"; a URL with no domain,
				// such as a relative path, passes through unchanged.
				if(Util.isValid(domain) && !DataHandler.getInstance().isTrustedDomain(request, null, null, tmpcss_url)) {
					css_url = "/404";
				}
				else {
					css_url = tmpcss_url;
				}
			}
			
			// An invitee never has a password yet, so the page always asks them to create one.
			boolean isPasswordExist = isInvitationCase?false:(Accounts.getPasswordURI(this.zaid, this.zuid).GET() != null);
			// Prefers zaaid over zaid; with an empty context path, zaid "123" and no zaaid, this
			// gives "/accounts/p/123/pconfirm".
			String postURL = request.getContextPath()+"/accounts/p/"+(Util.isValid(zaaid)?zaaid:zaid)+"/pconfirm";
			tagMap.put("isPasswordExist", isPasswordExist?1:0);
			// False for clients that the cookie helper reports as incompatible with SameSite.
			tagMap.put("setSameSite", !IAMCookie.SameSiteCookie.isSameSiteIncompatibleClient(request.getHeader("User-Agent")));
			tagMap.put("redirecturl", params.getRedirectUri());
			tagMap.put("actionurl", postURL);
			tagMap.put("css_url", css_url);
			tagMap.put("emailid", this.emailid);
			tagMap.put("isvalidrequest", isValidRequest);
			JSONArray passwordInfo = new JSONArray();
			if(isPasswordExist) {
				UserEmail ue = Accounts.getUserEmailURI(this.zaid, this.zuid, this.emailid).GET();
				this.isConfirmedEmail = ue!=null? ue.getIsVerified():false;
				
				User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(this.zuid);
				boolean isPasswordVerificationRequired = ConfirmationResource.isPasswordRequired(request.getRemoteAddr(), user);

				// The account is confirmed right away when the email is already verified or no
				// password check is needed; otherwise the page asks for the password and the third
				// POST branch confirms.
				if(isConfirmedEmail || !isPasswordVerificationRequired ) {
					confirmAccount();
				}
				tagMap.put("isConfirmedEmail", isConfirmedEmail);
				tagMap.put("isPasswordVerificationRequired", isPasswordVerificationRequired);
				// Sent under "redireturl", separate from "redirecturl" above; it is empty when the
				// digest had no service URL.
				tagMap.put("redireturl", this.serviceUrl);
				tagMap.put("showForgotPassword",0);
				
				tagMap.put("resetPasswordLink", "");
				
			}
			else {
				// The portal's own policy is used when one exists; otherwise only the default
				// length limits are sent.
				PasswordPolicy passwordPolicy =  com.adventnet.iam.internal.Util.clientPortalAPI.getPortalPasswordPolicy(this.zaid);
				if(passwordPolicy!=null) {
					tagMap.put("isppexist", 1);
					// Each rule is a separate one-key object in the array; a minimum length of 8
					// gives {"minlen":8}.
					passwordInfo.put(new JSONObject().put("minlen",passwordPolicy.getMinimumPasswordLength()));
					passwordInfo.put(new JSONObject().put("maxlen",passwordPolicy.getMaximumPasswordLength()));
					passwordInfo.put(new JSONObject().put("minsplchar",passwordPolicy.getMinimumSpecialChars()));
					passwordInfo.put(new JSONObject().put("minnumchar",passwordPolicy.getMinimumNumericChars()));
					passwordInfo.put(new JSONObject().put("passhistory",passwordPolicy.getNumberOfPasswordsToRember()));
					passwordInfo.put(new JSONObject().put("mixedcase",passwordPolicy.isMixedCaseEnforced()));
				}
				else {
					tagMap.put("isppexist", 0);
					passwordInfo.put(new JSONObject().put("minlen",com.adventnet.iam.internal.Util.getUserPasswordDefaultMinLength(this.zaid)));
					passwordInfo.put(new JSONObject().put("maxlen",com.adventnet.iam.internal.Util.getUserPasswordDefaultMaxLength(this.zaid)));
				}
			}
			tagMap.put("passwordPolicy", passwordInfo);
			tagMap.put("isDigestValidated", isDigestValidated);
	
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error while accepting portal confirmation",e);
		  }
		return tagMap;
	}

	/**
	 * The branch depends on the invitation flag and on whether a password already exists. If
	 * isValidRequest is false, no branch runs and nothing is written to the response.
	 */
	public void handlePostRequest(HttpServletResponse response) throws Exception {
		AjaxResponse ar = new AjaxResponse(AjaxResponse.Type.MESSAGE).setResponse(response);
		
		// Invitation: the user is created with the submitted password and the profile from the
		// digest, then confirmed and signed in.
		if(this.isValidRequest && this.isInvitationCase) {
			String password = request.getParameter("password");
			if(!Util.isValid(password)) {
				ar.addError(I18NUtil.getMessage("IAM.ERROR.ENTER.LOGINPASS")).print();
				return ;
			}
			// addUser supplies the zuid, and confirmAccount and the sign-in below both need it, so
			// this call must come first.
			this.zuid = com.adventnet.iam.internal.Util.clientPortalAPI.addUser(this.zaid, this.emailid, password, this.firstName, this.lastName, this.displayName, country, this.language, this.timezone, this.ipAddress, this.referrer, this.userAgent, false);
			confirmAccount();
			// Signs the new user in with the zuid scheme and the password just set; the agent
			// cookie is generated before the response is committed.
			AuthHeader ah = new AuthHeader();
			ah.setZuid(this.zuid);
			ah.setPassword(password);
			ah.setScheme(Scheme.zuid);
			AccountsProto.Account.User user = (AccountsProto.Account.User) com.zoho.accounts.Accounts.getUserURI(this.zaid, this.zuid).addSubResource(Accounts.RESOURCE.USEREMAIL.table()).addSubResource(Accounts.RESOURCE.USERMOBILE.table()).GET();
			Authenticator authr = Authenticator.getInstance(response, user, this.params, ah);
			authr.validateandGenerateAccountsAgentCookie(request, response, params);
			authr.commitResponse(request, response, this.params.isAjax());
			return ;
			
		}else if(this.isValidRequest && Accounts.getPasswordURI(this.zaid, this.zuid).GET() == null) {
			String password = request.getParameter("password");
			if(!Util.isValid(password)) {
				ar.addError(I18NUtil.getMessage("IAM.ERROR.ENTER.LOGINPASS")).print();
				return ;
			}
			UserEmail ue = Accounts.getUserEmailURI(this.zaid, this.zuid, this.emailid).GET();
			int userPasswordMinLen = com.adventnet.iam.internal.Util.getUserPasswordDefaultMinLength(this.zuid+"") ;
			int userPasswordMaxLen = com.adventnet.iam.internal.Util.getUserPasswordDefaultMaxLength(this.zuid+"") ;
			// For example, with a minimum of 8, a 5-character password gets IAM.ERROR.PASS.LEN
			// with 8 and nothing is stored.
			if(password.length()<userPasswordMinLen) {
				ar.addError(I18NUtil.getMessage("IAM.ERROR.PASS.LEN",userPasswordMinLen)).print();
				return ;
			}
			if(password.length()>userPasswordMaxLen) {
				ar.addError(I18NUtil.getMessage("IAM.ERROR.PASSWORD.MAXLEN",userPasswordMaxLen)).print();
				return ;
			}
			
			if(ue!=null && !ue.getIsVerified() ) {
				com.zoho.accounts.Accounts.getUserEmailURI(this.zaid, this.zuid, this.emailid).PUT(UserEmail.newBuilder().setIsVerified(true).build());
			}
			try {
				com.zoho.accounts.Accounts.getPasswordURI(this.zaid, this.zuid).POST(Password.newBuilder().setPassword(password).build());
			}
			catch (ResourceException sqe) {
				if(sqe instanceof IAMException) {
					ar.addError(com.adventnet.iam.internal.Util.getPasswordPolicyErrorMessage(((IAMException) sqe).getErrorCodeObj())).print();
					LOGGER.log(Level.WARNING, " Exception while adding password" , sqe);
					return ;
				}
			}
			
			// A user with status 6 is moved to status 1 once the password is set.
			if(RestProtoUtil.getUserStatus(this.zuid) == 6) {
				RestProtoUtil.PUT(Accounts.getUserURI(this.zaid, this.zuid), AccountsProto.Account.User.newBuilder().setUserStatus(1).build());
			}
			// Membership needs the org type, zaaid and role; zaaid and zuid are parsed as longs,
			// and a non-numeric value throws to the caller.
			if(this.orgType != -1 && Util.isValid(this.zaaid) && Util.isValid(this.zarid)) {
				boolean isMember = com.adventnet.iam.internal.Util.appAccountVOAPI.isMember(this.orgType, Long.parseLong(this.zaaid), Long.parseLong(this.zuid)); 
				if(!isMember) {
					com.adventnet.iam.internal.Util.appAccountVOAPI.addMember(this.orgType, Long.parseLong(this.zaaid), Long.parseLong(this.zuid), this.zarid);
				}
			}
			
			try {
				// Marking the digest validated makes later requests with it fail the constructor's
				// validity check.
				Accounts.getDigestURI("system",this.digestObj.getDigest()).PUT(Digest.newBuilder().setIsValidated(true).build());
				
				// An app-account invitation is found by zaaid and app name and given status 2;
				// otherwise the account-level invitation gets status 1.
				if(Util.isValid(zaaid)) {
					Criteria  crit = new Criteria(RESOURCE.INVITATIONDETAILS.ZAAID,zaaid).and(RESOURCE.INVITATIONDETAILS.APP_NAME,this.appName);
					InvitationDetails invDetails = (InvitationDetails) RestProtoUtil.GET(Accounts.getInvitationDetailsURI(zaid, emailid).getQueryString().setCriteria(new Criteria(RESOURCE.INVITATIONDETAILS.ZAAID,zaaid).and(RESOURCE.INVITATIONDETAILS.APP_NAME,this.appName)).build());
					if(invDetails!=null) {
						 RestProtoUtil.PUT(Accounts.getInvitationDetailsURI(zaid, emailid, invDetails.getAppaccountInvitationId()), InvitationDetails.newBuilder().setStatus(2).build());
					}
				}
				else {
					RestProtoUtil.PUT(Accounts.getInvitationURI(this.zaid, this.emailid), Invitation.newBuilder().setInviteStatus(1).build());
				}
			}
			catch(Exception e) {
				// These failures are logged at FINE and do not stop the sign-in below.
				LOGGER.log(Level.FINE, "Exception in deleting digest or changing invitation status", e);
			}
			AuthHeader ah = new AuthHeader();
			ah.setZuid(zuid);
			ah.setPassword(password);
			ah.setScheme(Scheme.zuid);
			AccountsProto.Account.User user = (AccountsProto.Account.User) com.zoho.accounts.Accounts.getUserURI(this.zaid, zuid).addSubResource(Accounts.RESOURCE.USEREMAIL.table()).addSubResource(Accounts.RESOURCE.USERMOBILE.table()).GET();
			Authenticator authr = Authenticator.getInstance(response, user, this.params, ah);
			authr.validateandGenerateAccountsAgentCookie(request, response, this.params);
			authr.commitResponse(request, response, params.isAjax());
			return ;
		}
		else if(this.isValidRequest && Accounts.getPasswordURI(this.zaid, this.zuid).GET() != null) {
			String password = request.getParameter("password");
			if(AuthUtil.verifyPassword(this.zaid, this.zuid, password,false)) {
				try {
					this.confirmAccount();
					ar.addToData("result","success").print();
				}
				catch(ResourceException sqEx) {
					// Error A102 becomes an invalid-request message; any other resource error is
					// rethrown to the caller.
					if(sqEx.getErrorCodeObj() == ResourceErrorCode.A102) {
						ar.addError(I18NUtil.getMessage("IAM.INVALID.REQUEST")).print();
						return ;
					}
					throw sqEx;
				}
			}
			else {
				ar.addError(I18NUtil.getMessage("IAM.ERROR.INVALID_PASSWORD")).print();
				return ;
			}
		}
		
	}

	/**
	 * Has no effect without a decoded digest. The order is: verify the email, add membership,
	 * validate the digest, then update the invitation. Only the last two steps catch their own
	 * errors.
	 */
	private void confirmAccount() throws Exception {
		if(digestObj!=null) {
			if(!this.isConfirmedEmail) {
				Accounts.getUserEmailURI(this.zaid, this.zuid, this.emailid).PUT(UserEmail.newBuilder().setIsVerified(true).build());
			}
			// Parse errors for zaaid or zuid are not caught here and reach the caller.
			if(this.orgType != -1 && Util.isValid(this.zaaid) && Util.isValid(this.zarid)) {
				boolean isMember = com.adventnet.iam.internal.Util.appAccountVOAPI.isMember(this.orgType, Long.parseLong(this.zaaid), Long.parseLong(this.zuid)); 
				if(!isMember) {
					com.adventnet.iam.internal.Util.appAccountVOAPI.addMember(this.orgType, Long.parseLong(this.zaaid), Long.parseLong(this.zuid), this.zarid);
				}
				
			}
			try {
				Accounts.getDigestURI("system",digestObj.getDigest()).PUT(Digest.newBuilder().setIsValidated(true).build());
				
				if(Util.isValid(this.zaaid)) {
					Criteria  crit = new Criteria(RESOURCE.INVITATIONDETAILS.ZAAID,this.zaaid).and(RESOURCE.INVITATIONDETAILS.APP_NAME,this.appName);
					InvitationDetails invDetails = (InvitationDetails) RestProtoUtil.GET(Accounts.getInvitationDetailsURI(zaid, emailid).getQueryString().setCriteria(new Criteria(RESOURCE.INVITATIONDETAILS.ZAAID,this.zaaid).and(RESOURCE.INVITATIONDETAILS.APP_NAME,this.appName)).build());
					if(invDetails!=null) {
						 RestProtoUtil.PUT(Accounts.getInvitationDetailsURI(zaid, emailid, invDetails.getAppaccountInvitationId()), InvitationDetails.newBuilder().setStatus(2).build());
					}
				}
				else {
					RestProtoUtil.PUT(Accounts.getInvitationURI(this.zaid, this.emailid), Invitation.newBuilder().setInviteStatus(1).build());
				}
			}
			catch(Exception e) {
				LOGGER.log(Level.FINE, "Exception in deleting digest or changing invitation status", e);
			}
		}
	}
}

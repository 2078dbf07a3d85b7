/*
 * Serves the links that reach users who are not signed in and carry a digest: setting a first
 * password, resetting a password, and accepting a user invitation by registering with a password.
 * validate() runs first and decodes the "digest" request parameter into the account, user, email,
 * app name and optional app-account and role fields. It sets isValidRequest only when the digest
 * is unexpired and not yet validated, and the show and execute methods then read these fields. The
 * show methods fill a tag map with CSRF, SameSite, policy and redirect data and render a named
 * template. The execute methods check the redirect against the portal's trusted domains, enforce
 * length limits, write through the Accounts REST resources, consume the digest, and then either
 * sign the user in through Authenticator or return a JSON result.
 */
package com.zoho.accounts.actions.unauth;

import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.actions.ZohoActionSupport;
import com.zoho.accounts.ajax.AjaxResponse;
import com.zoho.accounts.internal.AuthenticationParams;
import com.zoho.accounts.internal.Authenticator;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.accounts.webclient.servlet.Confirmation;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.RESTConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Holds per-request state filled by validate(), so an instance is used for a single request, with
 * validate() called before any show or execute method.
 */
public class Password extends ZohoActionSupport
{
	private static final Logger LOGGER=Logger.getLogger(Password.class.getName());

	/**
	 * Screen names handed to TemplateLoader; each one selects which page the shared rendering code
	 * produces.
	 */
	private static final String ZA_ADD_PASSWORD = "za_add_password";
	private static final String ZA_RESET_PASSWORD = "za_reset_password";
	private static final String ZA_ADD_USER_INVITATION = "za_add_user_invitation";

	/**
	 * Becomes true only after the digest's args decode and it is neither expired nor already
	 * validated; the page builders may lower it again after further lookups.
	 */
	private boolean isValidRequest=false;
	/**
	 * Tells a reused link from a bad one, so the page can show error CZ102 instead of CZ101.
	 */
	private boolean isDigestValidated = false;
	/**
	 * Kept so the execute methods can mark or delete the digest afterwards; it is non-null
	 * whenever isValidRequest is true.
	 */
	private AccountsProto.Account.Digest digestObj = null;
	private String zaid = null;
	private String zuid = null;
	/**
	 * Read with optString, so these hold an empty string rather than null when the digest lacks
	 * them; Util.isValid is used to tell the two cases apart.
	 */
	private String zaaid = null;
	String emailid = null;
	/**
	 * Starts at this default, is replaced by the request's app name, and is replaced again by the
	 * digest's app when that is valid.
	 */
	String appName = "AaaServer";
	AuthenticationParams params = null;
	boolean isMigratedToSSOAcc = false;
	private String zarid=null;

	/**
	 * ZAID, EMAIL_ID and APP_NAME are read with getString, which throws when a key is absent; the
	 * catch below then only logs, and isValidRequest stays false because it is assigned after all
	 * required keys are read.
	 */
	public void validate()
	{
		this.params = new AuthenticationParams(request);
		this.appName = params.getAppName();
		String digest=request.getParameter("digest");
		if(Util.isValid(digest))
		{
			try
			{
				this.digestObj=Util.getDigest(digest,null);//No I18N
				if(this.digestObj!=null && this.digestObj.hasArgsData() && Util.isValid(this.digestObj.getArgsData()))
				{
					JSONObject jobj = new JSONObject(this.digestObj.getArgsData());
					this.zaid = jobj.getString(AccountsConstants.DigestParams.ZAID.dbValue());
					this.zaaid = jobj.optString(AccountsConstants.DigestParams.ZAAID.dbValue());
					this.zarid = jobj.optString(AccountsConstants.DigestParams.ZA_USER_ROLE.dbValue());
					this.zuid=jobj.optString(AccountsConstants.DigestParams.ZUID.dbValue());
					this.emailid = jobj.getString(AccountsConstants.DigestParams.EMAIL_ID.dbValue());
					String app = jobj.getString(AccountsConstants.DigestParams.APP_NAME.dbValue());
					// A service URL stored in the digest overrides the redirect taken from the
					// request, and that URL is what the pages and the trusted-domain check later
					// use.
					if(this.digestObj.hasServiceUrl() && Util.isValid(digestObj.getServiceUrl())) {
						params.setRedirectURL(digestObj.getServiceUrl());
					}
					if(Util.isValid(app))
					{
						this.appName = app;
					}

					// Expiry is compared with the current time in milliseconds, so a link is
					// usable only before its expiry and only until it is marked validated.
					if(this.digestObj.getExpiryTime()>System.currentTimeMillis() && !this.digestObj.getIsValidated())
					{
						this.isValidRequest=true;
					}
					this.isDigestValidated = this.digestObj.getIsValidated();
				}

				// The account lookup runs only for usable links; a CLIENT-type account makes the
				// later template loading and sign-in treat the user as a client user.
				if(this.isValidRequest)
				{
					AccountsProto.Account account = Accounts.getAccountURI(this.zaid).GET();
 					if(account != null && AccountsConstants.AccountType.CLIENT.toString().equalsIgnoreCase(account.getAccountType()))
					{
						this.params.setClientUser(true);
					}
				}
				// Runs whenever the digest decoded without an exception, even for expired links,
				// so error pages still render under the right client portal.
				this.params.setClientZaid(this.zaid);
				
				IAMUtil.setCurrentClientPortal(this.zaid);
			}
			catch(Exception ex)
			{
				LOGGER.log( Level.WARNING,ex.getMessage(),ex);
			}
		}
	}

	/**
	 * Only CLIENT-type accounts get the add-password template; with no zaid or any other account
	 * type, the generic confirmation page is shown instead.
	 */
	public void showAddPasswordPage() throws Exception
	{
		AccountsProto.Account account = this.zaid != null ? Accounts.getAccountURI(this.zaid).GET() : null;
		if(account != null && AccountsConstants.AccountType.CLIENT.toString().equalsIgnoreCase(account.getAccountType()))
		{
			showPasswordPage(ZA_ADD_PASSWORD);
		}
		else
		{
			Confirmation.showAccountConfirmationPage(request,response, false, false);
		}
	}

	private void showPasswordPage(String passwordPage) throws Exception
	{
		response.setContentType("text/html");
		Map<String, Object> tagMap = new HashMap<String, Object>();

		// Checks again that the email still belongs to this user in this account, so a link whose
		// address was removed is rendered as invalid.
		if(isValidRequest && Accounts.getUserEmailURI(this.zaid, this.zuid, this.emailid).GET() != null)//No I18N
		{
			isValidRequest = true;
		}
		else
		{
			isValidRequest = false;
		}
		tagMap.put("emailid",emailid);//No I18N
		tagMap.put("isvalidrequest",isValidRequest);//No I18N
		if(isDigestValidated) {
			tagMap.put("errormsg","IAM.CUSTOMIZED.TPL.LINK.ERROR.CZ102");
		}
		else {
			tagMap.put("errormsg","IAM.CUSTOMIZED.TPL.LINK.ERROR.CZ101");
		}

		/*CSRF requirement*/
		String dcc = request.getParameter("dcc");
		if(!"true".equals(dcc))
		{
			String csrfCookieName = SecurityUtil.getCSRFCookieName(request);
			tagMap.put("csrfCookieName", csrfCookieName);//No I18N
			tagMap.put("dcc", false);
		}
		else
		{
			tagMap.put("dcc", true);//No I18N
		}
		// True unless the User-Agent is one the cookie helper marks as incompatible with SameSite
		// cookies.
		tagMap.put("setSameSite", !IAMCookie.SameSiteCookie.isSameSiteIncompatibleClient(request.getHeader("User-Agent")));		

		// Policy values are only passed to the page for display and client-side checks; the
		// server-side limits come from the length defaults and from the POST's policy errors.
		PasswordPolicy passwordPolicy = com.adventnet.iam.internal.Util.USERAPI.getPasswordPolicy(this.zuid);

		if(passwordPolicy != null)
		{
			tagMap.put("isppexist",true);//No I18N
			tagMap.put("minlen",passwordPolicy.getMinimumPasswordLength());//No I18N
			tagMap.put("maxlen",passwordPolicy.getMaximumPasswordLength());//No I18N
			tagMap.put("minsplchar",passwordPolicy.getMinimumSpecialChars());//No I18N
			tagMap.put("minnumchar",passwordPolicy.getMinimumNumericChars());//No I18N
			tagMap.put("passhistory",passwordPolicy.getNumberOfPasswordsToRember());//No I18N
			tagMap.put("mixedcase",passwordPolicy.isMixedCaseEnforced());//No I18N
		}
		else
		{
			tagMap.put("isppexist",false);//No I18N
		}

		tagMap.put("redirecturl",this.params.getRedirectUri());//No I18N
		tagMap.put("copyrightYear",com.adventnet.iam.internal.Util.getCopyRightYear());//No I18N

		// The tag map is nested under "zpass", so the template reads these values with that
		// prefix.
		Map<String,Object> zpassMap = new HashMap<String,Object>();
		zpassMap.put("zpass",tagMap);//No I18N
		TemplateLoader.loadScreenContent(request, this.zaid,this.appName,passwordPage,zpassMap,response.getWriter(), this.params.isClientUser());
	}

	/**
	 * Uses the same page builder as the add flow but skips the CLIENT account-type check that
	 * showAddPasswordPage does.
	 */
	public void showResetPassword() throws Exception
	{
		showPasswordPage(ZA_RESET_PASSWORD);
	}

	public void executeAddPasswordPage() throws Exception
	{
		AjaxResponse ar = new AjaxResponse( AjaxResponse.Type.JSON ).setResponse(this.response);
		// Adding is refused once the user already has a password; that case goes through the reset
		// flow, which overwrites with POSTONPUT.
		if(!this.isValidRequest || Accounts.getPasswordURI(this.zaid, this.zuid).GET() != null)
		{
			ar.addError("IAM.INVALID.REQUEST")//No I18N
			.print();
			return;
		}

		String password = request.getParameter("password");//No I18N

		if(!Util.isValid(password))
		{
			ar.addError("IAM.ERROR.ENTER.LOGINPASS")//No I18N
			.print();
			return;
		}
		
		try {
			// Only invalid_redirect_uri is turned into a JSON error; any other OAuthException
			// propagates to the caller.
			ClientPortalUtil.validatePortalTrustedDomainWithZAID(request,this.zaid, params.getRedirectUri());
		} catch (OAuthException e) {
			if (OAuthException.OAuthErrorCode.invalid_redirect_uri.equals(e.getErrorCode())) {
				ar.addError("IAM.OAUTH.INVALID.REDIRECT.URI")// No I18N
						.print();
				return;
			}
			throw e;
		}
			
		AccountsProto.Account.User.UserEmail ue = Accounts.getUserEmailURI(this.zaid, this.zuid, this.emailid).GET();

		// Limits are looked up by the user's id as a string; for example, with a minimum of 8, a
		// 7-character password is rejected here before anything is written.
		int userPasswordMinLen = com.adventnet.iam.internal.Util.getUserPasswordDefaultMinLength(this.zuid+"");
		int userPasswordMaxLen = com.adventnet.iam.internal.Util.getUserPasswordDefaultMaxLength(this.zuid+"");

		if(password.length()<userPasswordMinLen)
		{
			ar.addError("IAM.ERROR.PASS.LEN")//No I18N
			.print();
			return;
		}
		else if(password.length()>userPasswordMaxLen)
		{
			ar.addError("IAM.ERROR.PASSWORD.MAXLEN")//No I18N
			.print();
			return;
		}

		// An unverified email is marked verified before the password is stored, and that update is
		// not undone if the POST below fails.
		if(ue!=null && !ue.getIsVerified())
		{
			Accounts.getUserEmailURI(this.zaid, this.zuid, this.emailid).PUT(AccountsProto.Account.User.UserEmail.newBuilder().setIsVerified(true).build());
		}

		try
		{
			Accounts.getPasswordURI(this.zaid, this.zuid).POST(AccountsProto.Account.User.Password.newBuilder().setPassword(password).build());
		}
		catch(ResourceException sqe)
		{
			// An IAMException carries a policy error code, which is mapped to a user-facing
			// message and ends the request.
			if(sqe instanceof IAMException)
			{
				ar.addError(com.adventnet.iam.internal.Util.getPasswordPolicyErrorMessage(((IAMException)sqe).getErrorCodeObj()))
				.print();
				LOGGER.log( Level.WARNING, " Exception while adding password",sqe);
				return;
			}
		}

		// user status 6 is moved to status 1 once the password is set
		if(RestProtoUtil.getUserStatus(this.zuid) == 6)
		{
			RestProtoUtil.PUT(Accounts.getUserURI(this.zaid, this.zuid), AccountsProto.Account.User.newBuilder().setUserStatus(1).build());
		}

		try
		{
			// The digest is marked validated rather than deleted, so revisiting the link leaves
			// isDigestValidated true and the page shows CZ102; a failure here is only logged at
			// FINE.
			Accounts.getDigestURI("system", this.digestObj.getDigest()).PUT(AccountsProto.Account.Digest.newBuilder().setIsValidated(true).build());
		}
		catch(Exception e)
		{
			LOGGER.log(Level.FINE,"Exception in deleting digest",e);
		}

		// Builds zuid-scheme credentials from the new password so that Authenticator can sign the
		// user in straight away.
		AuthHeader ah = new AuthHeader();
		ah.setZuid(this.zuid);
		ah.setPassword(password);

		ah.setScheme(AuthHeader.Scheme.zuid);

		// The user is fetched with email and mobile sub-resources attached, and that fuller record
		// is handed to Authenticator.
		AccountsProto.Account.User user = (AccountsProto.Account.User)Accounts.getUserURI(this.zaid, this.zuid).addSubResource(Accounts.RESOURCE.USEREMAIL.table()).addSubResource(Accounts.RESOURCE.USERMOBILE.table()).GET();

		Authenticator authr = Authenticator.getInstance(response,user,params,ah);
		// The agent cookie is validated and generated first; commitResponse then writes the
		// response in Ajax or page form depending on params.
		authr.validateandGenerateAccountsAgentCookie(request,response,params);
		authr.commitResponse(request, response,params.isAjax());
	}

	/**
	 * Unlike the add flow, error texts here are resolved through I18NUtil, and the length errors
	 * include the limit that was exceeded.
	 */
	public void executeResetPassword() throws Exception
	{
		AjaxResponse ar = new AjaxResponse( AjaxResponse.Type.JSON ).setResponse(this.response);

		if(!this.isValidRequest)
		{
			ar.addError(I18NUtil.getMessage("IAM.INVALID.REQUEST"))//No I18N
			.print();
			return;
		}
		
		try {
			ClientPortalUtil.validatePortalTrustedDomainWithZAID(request,this.zaid, this.params.getRedirectUri());
		} catch (OAuthException e) {
			if (OAuthException.OAuthErrorCode.invalid_redirect_uri.equals(e.getErrorCode())) {
				ar.addError(I18NUtil.getMessage("IAM.OAUTH.INVALID.REDIRECT.URI"))// No I18N
				.print();
				return;
			}
			throw e;
		}

		String password = request.getParameter("password");//No I18N

		if(!Util.isValid(password))
		{
			ar.addError(I18NUtil.getMessage("IAM.ERROR.ENTER.LOGINPASS"))//No I18N
			.print();
			return;
		}

		AccountsProto.Account.User.UserEmail ue = Accounts.getUserEmailURI(this.zaid, this.zuid, this.emailid).GET();
		long ZOID = ue != null ? com.adventnet.iam.internal.Util.getLong(this.zaid) : -1L;

		int userPasswordMinLen = com.adventnet.iam.internal.Util.getUserPasswordDefaultMinLength(this.zuid+"");
		int userPasswordMaxLen = com.adventnet.iam.internal.Util.getUserPasswordDefaultMaxLength(this.zuid+"");

		if(password.length()<userPasswordMinLen)
		{
			ar.addError(I18NUtil.getMessage("IAM.ERROR.PASS.LEN",userPasswordMinLen))//No I18N
			.print();
			return;
		}
		else if(password.length()>userPasswordMaxLen)
		{
			ar.addError(I18NUtil.getMessage("IAM.ERROR.PASSWORD.MAXLEN",userPasswordMaxLen))//No I18N
			.print();
			return;
		}

		if(ue!=null && !ue.getIsVerified())
		{
			Accounts.getUserEmailURI(this.zaid, this.zuid, this.emailid).PUT(AccountsProto.Account.User.UserEmail.newBuilder().setIsVerified(true).build());
		}

		try
		{
			// POSTONPUT writes the password whether or not one already exists, which the add
			// flow's existence check would otherwise refuse.
			Accounts.getPasswordURI(this.zaid, this.zuid).POSTONPUT(AccountsProto.Account.User.Password.newBuilder().setPassword(password).build());
		}
		catch(ResourceException sqe)
		{
			if(sqe instanceof IAMException)
			{
				ar.addError(com.adventnet.iam.internal.Util.getPasswordPolicyErrorMessage(((IAMException)sqe).getErrorCodeObj()))
				.print();
				LOGGER.log( Level.WARNING, " Exception while password reset",sqe);
				return;
			}
		}

		try
		{
			// Unlike the add flow, the reset digest is deleted, so the same link cannot be used
			// again.
			Accounts.getDigestURI("system", digestObj.getDigest()).DELETE();
		}
		catch(Exception e)
		{
			LOGGER.log(Level.FINE,"Exception in deleting digest",e);
		}

		try
		{
			// After the password changes, the user's tokens across all domains are deleted and
			// other sessions are removed; an IAMException is only logged and the reply still
			// reports success.
			RestProtoUtil.DELETE(Accounts.getUserAllDomainsTokenURI(this.zaid, this.zuid));
			User user = ProtoToZliteUtil.toUser(Accounts.getUserURI(this.zaid, this.zuid).GET());
			OAuth2Util.removeOtherSessions(user, null, null, true, false, false,true);
		}
		catch(IAMException e)
		{
			LOGGER.log( Level.SEVERE,"Exception while deleting user's session",e);
		}

		// No sign-in happens here; the JSON carries the redirect URL and a success flag for the
		// page to act on.
		ar.addToData("url", this.params.getRedirectUri());//No I18N
		ar.addToData("password", "success")//No I18N
		.print();
	}

	public void showAddUserInvitationPage() throws Exception
	{
		response.setContentType("text/html");

		// A non-null email lookup in this account, with the literal passed in the user slot, turns
		// the invitation invalid, so an address that is already registered cannot reuse it.
		if(this.isValidRequest && Accounts.getUserEmailURI(this.zaid, "_@DOUBLE_SLASH@", this.emailid).GET() != null)
		{
			this.isValidRequest=false;
		}

		Map<String, Object> tagMap = new HashMap<String, Object>();

		/*CSRF requirement*/
		String dcc = request.getParameter("dcc");
		if(!"true".equals(dcc))
		{
			String csrfCookieName = SecurityUtil.getCSRFCookieName(request);
			tagMap.put("csrfCookieName", csrfCookieName);//No I18N
			tagMap.put("dcc", false);
		}
		else
		{
			tagMap.put("dcc", true);//No I18N
		}
		tagMap.put("setSameSite", !IAMCookie.SameSiteCookie.isSameSiteIncompatibleClient(request.getHeader("User-Agent")));

		tagMap.put("isvalidrequest",this.isValidRequest);//No I18N

		tagMap.put("redirecturl",this.params.getRedirectUri());//No I18N
		tagMap.put("emailid",this.emailid);//No I18N

		Map<String,Object> zpassMap = new HashMap<String,Object>();
		// The invitation page reads its values under the "zinv" key, not "zpass".
		zpassMap.put("zinv",tagMap);//No I18N
		TemplateLoader.loadScreenContent(request, this.zaid, this.appName,ZA_ADD_USER_INVITATION,zpassMap,response.getWriter(), this.params.isClientUser());
	}

	public void executeAddUserInvitation() throws Exception
	{
		AjaxResponse ar = new AjaxResponse( AjaxResponse.Type.JSON ).setResponse(this.response);

		if(!this.isValidRequest)
		{
			ar.addError("IAM.INVALID.INVITATION")//No I18N
			.print();
			return;
		}
		
		try {
			ClientPortalUtil.validatePortalTrustedDomainWithZAID(request,this.zaid, this.params.getRedirectUri());
		} catch (OAuthException e) {
			if (OAuthException.OAuthErrorCode.invalid_redirect_uri.equals(e.getErrorCode())) {
				ar.addError("IAM.OAUTH.INVALID.REDIRECT.URI")// No I18N
						.print();
				return;
			}
			throw e;
		}

		// The existence check from the page is repeated at submission time, because the address
		// may have been registered after the page was shown.
		if(Accounts.getUserEmailURI(this.zaid, "_@DOUBLE_SLASH@", this.emailid).GET() != null)
		{
			ar.addError(("IAM.ERROR.EMAIL.EXISTS"))//No I18N
			.print();
			return;
		}

		String password = request.getParameter("password");//No I18N

		if(!Util.isValid(password))
		{
			ar.addError(("IAM.ERROR.ENTER.LOGINPASS"))//No I18N
			.print();
			return;
		}

		// Limits are looked up by the account id as a long, since no user exists yet; a null zaid
		// gives -1.
		long ZOID = this.zaid != null ? com.adventnet.iam.internal.Util.getLong(this.zaid) : -1L;

		int userPasswordMinLen = com.adventnet.iam.internal.Util.getUserPasswordDefaultMinLength(ZOID);
		int userPasswordMaxLen = com.adventnet.iam.internal.Util.getUserPasswordDefaultMaxLength(ZOID);

		if(password.length()<userPasswordMinLen)
		{
			ar.addError(("IAM.ERROR.PASS.LEN"))//No I18N
			.print();
			return;
		}
		else if(password.length()>userPasswordMaxLen)
		{
			ar.addError(("IAM.ERROR.PASSWORD.MAXLEN"))//No I18N
			.print();
			return;
		}

		// The new user's email is created already verified, and the language, password and
		// caller's IP address are added when building the user.
		AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder().addUserEmail(AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailid).setIsVerified(true));

		String language = request.getParameter("language");
		if(Util.isValid(language)) {
			uB.setLanguageCode(language);
		}
		uB.setPassword(AccountsProto.Account.User.Password.newBuilder().setPassword(password));
		uB.setRegistrationIpAddress(request.getRemoteAddr());

		AccountsProto.Account.User user=null;

		try
		{
			// The DISABLE_MAIL header is set on the POST, and the chained GET returns the created
			// user, whose zuid is used below.
			user = (AccountsProto.Account.User)Accounts.getUserURI(this.zaid).addHeader(RESTConstants.HTTPHeader.DISABLE_MAIL.getName(),"true").POST(uB.build()).GET();
		}
		catch(ResourceException sqe)
		{
			if(sqe instanceof IAMException)
			{
				IAMException.IAMErrorCode errorCode = ((IAMException)sqe).getErrorCodeObj();
				String message=null;

				// Error U131 gets a special-character message about the email; every other code is
				// mapped through the password-policy messages.
				if(IAMException.IAMErrorCode.U131 == errorCode)
				{
					message=I18NUtil.getMessage("IAM.EMAIL.ERROR.SPECIAL.CHARACTER");
				}
				else
				{
					message=com.adventnet.iam.internal.Util.getPasswordPolicyErrorMessage(errorCode);
				}

				ar.addError(message)
				.print();
				LOGGER.log( Level.WARNING, " Exception while posting user ",sqe);
				return;
			}
		}

		//If user is being added from the invitation then add the user to the particular appaccount,
		//only when the appaccount belongs to the same account
		try
		{
			String accZaid = "";
			// An empty zaaid skips membership entirely, and failures inside, including
			// Long.parseLong on a non-numeric id, are only logged, without undoing the user that
			// was created.
			if(Util.isValid(this.zaaid))
			{
		        accZaid = RestProtoUtil.getZAIDFromZAAID(this.zaaid);
		        if(accZaid.equals(this.zaid)){
			        if(!Util.isValid(this.zarid))
			        {
			        	// When the digest named no role, the app's "User" role is fetched and its
			        	// zarid is used.
			        	String roleName = "User";
			        	AppResourceProto.App.Role userRole = (AppResourceProto.App.Role)RestProtoUtil.GET(AppResource.getRoleURI(this.appName, roleName));
			        	this.zarid = userRole.getZarid();
			        }
			        int orgType=IAMUtil.getServiceOrgType(this.appName);
			        com.adventnet.iam.internal.Util.appAccountVOAPI.addMember(orgType, Long.parseLong(this.zaaid), Long.parseLong(user.getZuid()),this.zarid);
		        }
			}
		}
		catch(Exception e)
		{
			LOGGER.log( Level.WARNING,"@@@@ Exception while adding the appaccount member {0} and exception {1}",new Object[]{user.getZuid(),e});//No I18N
		}

		try
		{
			// The invitation digest is deleted after the user exists; a failure here is logged at
			// WARNING and the flow continues.
			Accounts.getDigestURI("system", digestObj.getDigest()).DELETE();
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"@@@@ Exception in deleting digest",e);
		}
		// The sign-in uses the zuid of the newly created user together with the submitted
		// password.
		AuthHeader ah = new AuthHeader();
		ah.setZuid(user.getZuid());
		ah.setPassword(password);

		Authenticator authr = Authenticator.getInstance(response,user,params,ah);
		authr.validateandGenerateAccountsAgentCookie(request,response,params);
		authr.commitResponse(request, response,params.isAjax());
	}
}

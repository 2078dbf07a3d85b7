/*
 * Turns a one-time digest from the request into the state of a client-portal invitation or account
 * confirmation, then serves the confirmation page and handles its password form. The constructor
 * decodes the digest's JSON arguments into fields and sets validity flags after checks on trusted
 * domain, expiry and invitation status. handleGetRequest reads those fields and flags to fill a
 * map of page values, and handlePostRequest reads them to sign up an invitee, set a first password
 * or verify an existing one. Both call confirmAccount, which marks the email verified, adds app
 * membership, marks the digest validated and updates the invitation status. An instance holds one
 * request, so it serves that request only, and the constructor must run first.
 */
package com.zoho.accounts.webclient.servlet;

import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.servlet.PasswordValidator;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.ajax.AjaxResponse;
import com.zoho.accounts.internal.AuthUtil;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInModes;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.webclient.handlers.ConfirmationResource;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every flag starts false and is only ever raised by the constructor's checks, so any failure
 * while parsing leaves the request treated as invalid.
 */
public class PortalInvitationParams{

	private static final Logger LOGGER =  Logger.getLogger(PortalInvitationParams.class.getName());

	/**
	 * Stays null when the digest parameter is missing or cannot be decoded; confirmAccount then
	 * does nothing.
	 */
	AccountsProto.Account.Digest digestObj =null;
	String zaid =null;
	String zuid =null;
	String emailid =null;
	/**
	 * Replaced from the digest arguments; getString throws if the key is absent, which the
	 * constructor's generic catch swallows, leaving the flags false.
	 */
	String appName = "AaaServer";
	/**
	 * -1 means unknown; app membership is added only when this is not -1.
	 */
	int orgType=-1;
	String zaaid = null;
	String zarid = null;
	boolean isConfirmedEmail = false;
	String serviceUrl = "";
	boolean isEmailUpdate = false;
	/**
	 * True when the digest invites someone who has no account yet, so zuid is unknown until
	 * handlePostRequest creates the user.
	 */
	boolean isInvitationCase = false;

	String ipAddress = null;

	boolean isValidInvitation = false;
	boolean isValidRequest = false;
	boolean isDigestValidated = false;
	boolean isInvalidPortal = false;
	boolean isInactivePortal = false;

	HttpServletRequest request = null;

	/**
	 * Parses only when a digest parameter is present; the response is used only to redirect when
	 * the service URL is not trusted for the app.
	 */
	public PortalInvitationParams(HttpServletRequest req, HttpServletResponse res)
	{
		request = req;
		String digest = req.getParameter("digest");
		if(Util.isValid(digest)) {
			try {
				digestObj = Util.getDigest(digest, null);
				if(digestObj != null && digestObj.hasArgsData() && Util.isValid(digestObj.getArgsData()))
				{
					JSONObject jobj = new JSONObject(digestObj.getArgsData());
					zaaid = jobj.optString(AccountsConstants.DigestParams.ZAAID.dbValue());
					appName = jobj.getString(AccountsConstants.DigestParams.APP_NAME.dbValue());
					// optInt falls back to the org type already current for this request; only if
					// that is also -1 is the type derived from the app name.
					orgType = jobj.optInt(AccountsConstants.DigestParams.ORG_TYPE.dbValue(), ClientPortalUtil.getCurrentOrgType());
					if (orgType == -1) {
						/* Fall back to finding the org type from the service name */
						orgType = ServiceOrgUtil.getTypeFromServiceName(appName, true, true);
					}
				    // A zaaid that maps to a zaid marks the new model, where zaid comes from zaaid
				    // instead of from the digest arguments.
				    String clientZaid = IAMUtil.isValid(zaaid) ? RestProtoUtil.getZAIDFromZAAID(zaaid): null;
					boolean isNewModel = IAMUtil.isValid(clientZaid);
					// Only fills an unset current org type, so validatePortal below runs against
					// the digest's org type without overriding one already chosen.
					if (isNewModel && ClientPortalUtil.getCurrentOrgType() == -1 && orgType != -1) {
						ClientPortalUtil.setCurrentOrgType(orgType);
					}
					
					// Throws IAMSecurityException for a bad or inactive portal; the catch below
					// turns that into flags, and the fields assigned after this line stay null.
					ClientPortalUtil.validatePortal();

					isInvitationCase = jobj.has("isInvitation")? jobj.getBoolean("isInvitation") : false;
					emailid = jobj.getString(AccountsConstants.DigestParams.EMAIL_ID.dbValue());
					zaid = (isNewModel ? clientZaid : jobj.getString(AccountsConstants.DigestParams.ZAID.dbValue()));
					zarid = jobj.optString(AccountsConstants.DigestParams.ZA_USER_ROLE.dbValue());
					isEmailUpdate = jobj.optBoolean("IS_EMAIL_UPDATE");
					// Non-invitation digests must carry a zuid; getString throws otherwise and the
					// generic catch leaves every flag false.
					if(!isInvitationCase)
					{
						zuid = jobj.getString(AccountsConstants.DigestParams.ZUID.dbValue());
					}
					// These profile values are passed to addUser when the invitee submits a
					// password.
					if(isInvitationCase) {
						firstName =  jobj.optString(AccountsConstants.DigestParams.FIRST_NAME.dbValue());
						lastName =  jobj.optString(AccountsConstants.DigestParams.LAST_NAME.dbValue());
						displayName = jobj.optString(AccountsConstants.DigestParams.DISPLAY_NAME.dbValue());
						country = jobj.optString(AccountsConstants.DigestParams.COUNTRY_CODE.dbValue());
						language = jobj.optString(AccountsConstants.DigestParams.LANGUAGE.dbValue());
						timezone = jobj.optString(AccountsConstants.DigestParams.TIMEZONE.dbValue());
						ipAddress = jobj.optString(AccountsConstants.DigestParams.IP_ADDRESS.dbValue());
						referrer = jobj.optString(AccountsConstants.DigestParams.REFERRER.dbValue());
						userAgent = jobj.optString(AccountsConstants.DigestParams.USER_AGENT.dbValue());
					}

					// A serviceurl request parameter takes precedence over the URL stored in the
					// digest.
					serviceUrl = request.getParameter("serviceurl");
					if(!IAMUtil.isValid(serviceUrl) && digestObj.hasServiceUrl()) {
						serviceUrl = digestObj.getServiceUrl();
					}

					// The check uses the app name stored on the digest, not the one from its JSON
					// arguments; on failure the constructor redirects and returns with all flags
					// still false.
					if(DataHandler.getInstance().isTrustedDomain(digestObj.getAppName(),serviceUrl))
					{
						/**
		        		 * <PRE>
		        		 * The request is valid only if
		        		 *     1. the digest has not been validated yet
		        		 *     2. the expiry time has not passed
		        		 * </PRE>
		        		 */
						if((digestObj.getExpiryTime() > System.currentTimeMillis()) && !digestObj.getIsValidated())
						{
							isValidRequest=true;
						}
						// The setting defaults to "true"; email-update digests skip the lookup
						// and, like a disabled setting, count as a valid invitation.
						if("true".equals(AccountsConfiguration.getConfiguration("enable.validate.invalid.invitation","true")) && !isEmailUpdate)
						{
							if (isNewModel) {
								// Looks up the invitation details for this email filtered by zaaid
								// and app name; only a status of 1 counts as valid.
								URI invitationDetailsUri=Accounts.getInvitationDetailsURI(zaid, emailid).getQueryString()
								.setCriteria(new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID,zaaid) //No i18n
											.and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME,appName)).build();
								AccountsProto.Account.Invitation.InvitationDetails invitationDetails= (AccountsProto.Account.Invitation.InvitationDetails) RestProtoUtil.GET(invitationDetailsUri);
								if(invitationDetails!=null && invitationDetails.getStatus()==1)
								{
									isValidInvitation=true;
								}

							}
							else {
							// Old model: only an invitation whose invite status is 0 counts as
							// valid.
							URI invitationUri=Accounts.getInvitationURI(zaid, emailid);
								AccountsProto.Account.Invitation invitation = (AccountsProto.Account.Invitation) RestProtoUtil.GET(invitationUri);
								if(invitation!=null && invitation.getInviteStatus()==0)
								{
									isValidInvitation=true;
								}
							}
						}
						else
						{
							isValidInvitation=true;
						}
						// Recorded whether or not the request is valid, so the page can tell an
						// already used digest apart from other failures.
						isDigestValidated = digestObj.getIsValidated();
						IAMUtil.setCurrentClientPortal(zaid);
					}
					else
					{
						/* The service url is not a trusted domain for the app */
						LOGGER.log(Level.WARNING,"Exception occured during trusted domain check for client portal" );
						/* Redirect to the client error page */
						res.sendRedirect(ClientPortalUtil.getClientErrorUrl(OAuthException.OAuthErrorCode.invalid_redirect_uri.name(), null , false ));
						return;
					}
				}
			}
			catch (IAMSecurityException ise) {
				// Error codes O101 or AA103 set isInvalidPortal and O123 or AA111 set
				// isInactivePortal; any other code leaves both false.
				if (IAMException.IAMErrorCode.O101.getDescription().equals(ise.getErrorCode()) || IAMException.IAMErrorCode.AA103.getDescription().equals(ise.getErrorCode())) {
					isInvalidPortal = true;
				}

				if (IAMException.IAMErrorCode.O123.getDescription().equals(ise.getErrorCode()) || IAMException.IAMErrorCode.AA111.getDescription().equals(ise.getErrorCode())) {
					isInactivePortal = true;
				}
			}
			catch (Exception e)
			{
				/* On any other error, log it and proceed with the flow */
				LOGGER.log(Level.WARNING,"Error while initialising portal request params", e);
			}
		}
	}

	/**
	 * Fills the page values from the constructor's state; if any lookup throws, the exception is
	 * logged and the map is returned without the keys not yet added.
	 */
	@SuppressWarnings("unchecked")
	public Map<String,Object> handleGetRequest()
	{
		Map<String,Object> tagMap = new HashMap<>(); 
		try
		{ 
			if(isValidRequest)
			{
				// An invitation stays valid only if no user owns the email yet, while a
				// confirmation needs the user's email record to exist.
				if(isInvitationCase)
				{
					//check whether corresponding user exists for the email id
					AccountsProto.Account.User.UserEmail ue = Accounts.getUserEmailURI(zaid, "_@DOUBLE_SLASH@", emailid).GET(); //No i18n
					if(ue != null)
					{
						isValidRequest = false; //invalid invitation
					}
				}
				else
				{
					//check whether corresponding user exists for the email id
					AccountsProto.Account.User.UserEmail ue = Accounts.getUserEmailURI(zaid, zuid, emailid).GET();
					if(ue == null)
					{
						isValidRequest = false; //invalid user
					}
				}
			}
			tagMap.put("isValidRequest", isValidRequest);
			tagMap.put("isInvalidPortal", isInvalidPortal);
			tagMap.put("isInactivePortal", isInactivePortal);
			tagMap.put("isValidInvitation",isValidInvitation);
			// The support address is added only when the request or the invitation failed.
			if(!isValidRequest || !isValidInvitation)
			{
				String adminEmail = DataHandler.getInstance().getOrgContactSupportEmail(null);
				tagMap.put("adminEmailId",adminEmail);
			}
			// Empty when no css_url is given, the given URL when its domain is trusted, otherwise
			// "/404".
			String css_url="";
			if(request.getParameter("css_url")!=null)
			{
				String tmpcss_url=request.getParameter("css_url");
				String domain = ClientPortalUtil.getDomain(tmpcss_url, request);
				if(Util.isValid(domain) && DataHandler.getInstance().isTrustedDomain(request, null, null, domain))
				{
					css_url=tmpcss_url;
				}
				else
				{
					css_url="/404";
				}
			}

			// An invitee has no account yet, so no password can exist.
			boolean isPasswordExist = isInvitationCase ? false : Accounts.getPasswordURI(zaid, zuid).GET() != null;
			String postURLPrefix = request.getContextPath()+DataHandler.getInstance().getRequestUriPrefix();
			tagMap.put("isPasswordExist", isPasswordExist ? 1 : 0);

			boolean isPasswordAllowed = true;
			// For an existing user without a password, the enforced sign-in modes decide whether a
			// password may be set; if not, the account is confirmed right away because the page
			// cannot collect one.
			if (!isInvitationCase && !isPasswordExist) {
				AccountsProto.Account.User userProto = (AccountsProto.Account.User) RestProtoUtil.GET(Accounts.getUserURI(zaid, zuid).addSubResource(Accounts.RESOURCE.USEREMAIL.table()));
				User user = ProtoToZliteUtil.toUser(Long.parseLong(zaid), userProto);
				org.json.JSONArray enforcedModes = new SignInModes(user, request).initNewPrimaryModes(user.getContactEmail()).toEnforcedModeJSON();
				isPasswordAllowed = SigninUtil.isCurrentModeAllowed(enforcedModes, AccountsConstants.SignInPrimaryModes.PASSWORD.getPrimaryMode());
				if (!isPasswordAllowed) {
					confirmAccount();
				}
			}

			tagMap.put("isPasswordAllowed", isPasswordAllowed);
			tagMap.put("setSameSite", !IAMCookie.SameSiteCookie.isSameSiteIncompatibleClient(request.getHeader("User-Agent")));
			tagMap.put("redirecturl", serviceUrl);
			tagMap.put("actionurlprefix",postURLPrefix);
			tagMap.put("css_url",css_url);
			tagMap.put("emailid",emailid);  //No i18n
			tagMap.put("loadIframe", "true".equals(request.getParameter("load_iframe")));
			tagMap.put("isMobile", com.adventnet.iam.internal.Util.isMobileUserAgent(request) ? 1 : 0);
			org.json.JSONArray passwordInfo = new JSONArray();

			// For a user with a password, the account is confirmed at once when the email is
			// already verified or no password check is required for this address and user;
			// otherwise the page asks for the password.
			if(isPasswordExist)
			{
				//check whether the email is already verified
				AccountsProto.Account.User.UserEmail ue = Accounts.getUserEmailURI(zaid, zuid, emailid).GET();
				// Set before confirmAccount runs so that it skips re-marking an email that is
				// already verified.
				isConfirmedEmail = ue != null ? ue.getIsVerified() : false;
				User user = (User)com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zuid);
				boolean isPasswordVerificationRequired = ConfirmationResource.isPasswordRequired(request.getRemoteAddr(), user);
				if (isConfirmedEmail || !isPasswordVerificationRequired)
				{
					confirmAccount();
				}

				tagMap.put("isConfirmedEmail", isConfirmedEmail);
				tagMap.put("isPasswordVerificationRequired", isPasswordVerificationRequired);
				tagMap.put("showForgotPassword", 0);
				tagMap.put("resetPasswordLink", ""); //No i18n
				// The forgot-password link appears only for email updates with a ForgotPasswordURL
				// rebrand value, looked up by zaaid when present, otherwise by zaid; a failed
				// lookup keeps the defaults 0 and "".
				if (isEmailUpdate) {
					try {
						String resetPasswordLink = com.adventnet.iam.internal.Util.clientPortalAPI.getRebrandAttributeValue(orgType, IAMUtil.isValid(zaaid) ? zaaid : zaid, "ForgotPasswordURL"); //No i18n
						if (IAMUtil.isValid(resetPasswordLink)) {
							tagMap.put("showForgotPassword", 1);
							tagMap.put("resetPasswordLink", resetPasswordLink);
						}
					} catch (IAMException e) {
						LOGGER.log(Level.FINE, "Exception while getting ForgotPasswordURL rebrand attribute", e); //No i18n
					}
				}
			}
			else
			{
				// Without a password the page gets the org's password policy so it can check the
				// new password.
				tagMap.put("isppexist", 1);
				passwordInfo = ClientPortalUtil.getPasswordPolicyJSONArray(zaid);
			}
			tagMap.put("passwordPolicy", passwordInfo);
			tagMap.put("isDigestValidated",isDigestValidated);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Error while accepting portal confirmation", e);
		}
		return tagMap;
	}

	/**
	 * Filled from the digest only in the invitation case and passed to addUser.
	 */
	String firstName = null;
	String lastName = null;
	String displayName = null;
	String country = null;
	String language = null;
	String timezone = null;
	String referrer = null;
	String userAgent = null;

	/**
	 * Tries three branches in order (invitee sign-up, first password, existing password) and
	 * returns after the one that applies; when isValidRequest is false nothing is written to the
	 * response.
	 */
	@SuppressWarnings("deprecation")
	public void handlePostRequest(HttpServletResponse response) throws Exception
	{
		AjaxResponse ar = new AjaxResponse(AjaxResponse.Type.MESSAGE).setResponse(response);
		String password = com.adventnet.iam.internal.Util.getSensitiveParamValue(request, "password"); //No i18n

		if (isValidRequest && isInvitationCase) {
			/* Handle sign up */
			if(!Util.isValid(password))
			{
				ar.addError(I18NUtil.getMessage("IAM.ERROR.ENTER.LOGINPASS")).print();
				return;
			}
			// addUser returns the new user's zuid, which confirmAccount and handleAuthentication
			// need, so it must be assigned before they run.
			zuid = com.adventnet.iam.internal.Util.clientPortalAPI.addUser(zaid, emailid, password,
					firstName, lastName, displayName, country, language, timezone, ipAddress, referrer, userAgent, false);
			confirmAccount();
			handleAuthentication(ar, AccountsConstants.UserOperation.SIGNUP);
			return;
		}

		// The password resource is queried again here, so the branch reflects the account as it is
		// at submit time.
		if (isValidRequest && Accounts.getPasswordURI(zaid, zuid).GET() == null) {
			/* Password doesn't exist, set the new password. */
			if(!Util.isValid(password))
			{
				ar.addError(I18NUtil.getMessage("IAM.ERROR.ENTER.LOGINPASS")).print();
				return;
			}

			// Read before the password is stored, so its verified flag reflects the state before
			// this submit.
			AccountsProto.Account.User.UserEmail ue = Accounts.getUserEmailURI(zaid, zuid, emailid).GET();
			AccountsProto.Account.AuthDomain.PasswordPolicy pwdPolicy = null;
			try
			{
				pwdPolicy = com.adventnet.iam.internal.Util.authDomainAPI.getPasswordPolicy(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME);
			}
			catch(IAMException e)
			{
				LOGGER.log(Level.SEVERE,"Exception while retrieving password policy during signup ",e );
			}

			Map<String,Object> data = new HashMap<String,Object>();
			PasswordValidator validator = new PasswordValidator(password,pwdPolicy,data);

			// Only the first validation error is reported to the user.
			if(validator.getErrorCodes() != null && validator.getErrorCodes().size()>0)
			{
				IAMException.IAMErrorCode error = (IAMException.IAMErrorCode) validator.getErrorCodes().get(0);
				PasswordValidator.getStatusCode(error);
				ar.addError(PasswordValidator.getErrorMessage(request, error, pwdPolicy)).print();
				return;
			}
			// The email is written as verified only when it is not verified already.
			if(ue!=null)
			{
				//mark the email as verified
				if(!ue.getIsVerified())
				{
					ue=AccountsProto.Account.User.UserEmail.newBuilder().setIsVerified(true).build();
					Accounts.getUserEmailURI(zaid, zuid, emailid).PUT(ue);
				}
			}
			try
			{
				AccountsProto.Account.User.Password pwd = AccountsProto.Account.User.Password.newBuilder().setPassword(password).build();
				Accounts.getPasswordURI(zaid, zuid).POST(pwd);
			}
			catch(ResourceException sqe)
			{
				// A ResourceException that is not an IAMException is swallowed and the flow
				// continues as if the password had been stored.
				if (sqe instanceof IAMException)
				{
					ar.addError(com.adventnet.iam.internal.Util.getPasswordPolicyErrorMessage(((IAMException) sqe).getErrorCodeObj())).print();
					LOGGER.log(Level.WARNING," Exception while adding password",sqe);
					return;
				}
			}

			/* Activate the user if the user status is 6 */
			if (RestProtoUtil.getUserStatus(zuid) == 6) {
				RestProtoUtil.PUT(Accounts.getUserURI(zaid, zuid), AccountsProto.Account.User.newBuilder()
						.setUserStatus(1)
						.build());
			}

			// Same membership rule as confirmAccount: an org type plus valid zaaid and zarid are
			// required.
			if (orgType != -1 && Util.isValid(zaaid) && Util.isValid(zarid)) {
				boolean isMember = com.adventnet.iam.internal.Util.appAccountVOAPI.isMember(orgType, Long.parseLong(zaaid), Long.parseLong(zuid));

				if (!isMember) {
					com.adventnet.iam.internal.Util.appAccountVOAPI.addMember(orgType, Long.parseLong(zaaid), Long.parseLong(zuid), zarid);
				}
			}

			//mark the digest as validated and update the invitation status
			try
			{
				// Same steps as the end of confirmAccount; failures are logged at FINE only, so
				// sign-in still goes ahead.
				Accounts.getDigestURI("system", digestObj.getDigest()).PUT(AccountsProto.Account.Digest.newBuilder().setIsValidated(true).build());
				if (!isEmailUpdate) {
					if (Util.isValid(zaaid)) {
					    Criteria criteria = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID,zaaid)
							.and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME,appName);
						AccountsProto.Account.Invitation.InvitationDetails invDetails=(AccountsProto.Account.Invitation.InvitationDetails) RestProtoUtil.GET(Accounts.getInvitationDetailsURI(zaid, emailid).getQueryString().setCriteria(criteria).build());
						if(invDetails!=null)
						{
							RestProtoUtil.PUT(Accounts.getInvitationDetailsURI(zaid, emailid,invDetails.getAppaccountInvitationId()),AccountsProto.Account.Invitation.InvitationDetails.newBuilder().setStatus(2).build());
						}
					}else
					{	
						RestProtoUtil.PUT(Accounts.getInvitationURI(zaid, emailid),AccountsProto.Account.Invitation.newBuilder().setInviteStatus(1).build());
					}
				}
			}
			catch(Exception e)
			{
				LOGGER.log(Level.FINE,"Exception in deleting digest or changing invitation status",e);
			}

			handleAuthentication(ar, AccountsConstants.UserOperation.SIGNIN);
			return;
		}

		if (isValidRequest && Accounts.getPasswordURI(zaid, zuid).GET() != null) {
			/* Password exists, verify it and confirm the account. */
			if(!AuthUtil.verifyPassword(zaid, zuid, password, false) ) {
				ar.addError(I18NUtil.getMessage("IAM.ERROR.CODE.U110")).print();
				return;
			}else
			{
				try
				{
					confirmAccount();
					ar.addToData("result", "success").print();
				}
				catch(ResourceException e)
				{
					// A102 from confirmAccount becomes an invalid-request error; any other
					// resource error is rethrown to the caller.
					if (e.getErrorCodeObj() == ResourceException.ResourceErrorCode.A102)
					{
						ar.addError(I18NUtil.getMessage("IAM.INVALID.REQUEST")).print();
						return;
					}
					else
					{
						throw e;
					}
				}
			}
		}
	}

	/**
	 * Does nothing when no digest was decoded; otherwise marks the email verified, adds
	 * membership, marks the digest validated and updates the invitation status, in that order, so
	 * a failure in the first two steps propagates and leaves the digest reusable.
	 */
	private void confirmAccount() throws Exception
    {
		if(digestObj!=null)
		{
			//mark the email as verified
			if(!isConfirmedEmail)
			{
				AccountsProto.Account.User.UserEmail ue = AccountsProto.Account.User.UserEmail.newBuilder().setIsVerified(true).build();
				Accounts.getUserEmailURI(zaid, zuid, emailid).PUT(ue);
			}

			if (orgType != -1 && Util.isValid(zaaid) && Util.isValid(zarid)) {
				// Long.parseLong throws for a non-numeric zaaid or zuid, and that exception
				// propagates since it is outside the try below.
				boolean isMember = com.adventnet.iam.internal.Util.appAccountVOAPI.isMember(orgType, Long.parseLong(zaaid), Long.parseLong(zuid));

				if (!isMember) {
					com.adventnet.iam.internal.Util.appAccountVOAPI.addMember(orgType, Long.parseLong(zaaid), Long.parseLong(zuid), zarid);
				}
			}

			//mark the digest as validated and update the invitation status
			try
			{
				// If marking the digest fails, the invitation status update is skipped too, and
				// both failures are only logged.
				Accounts.getDigestURI("system", digestObj.getDigest()).PUT(AccountsProto.Account.Digest.newBuilder().setIsValidated(true).build());
				if (!isEmailUpdate) {
					// New model sets the matching invitation details to status 2; old model sets
					// the invitation's invite status to 1; email updates change neither.
					if (Util.isValid(zaaid)) {
						Criteria criteria = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID,zaaid)
								.and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME,appName);
						AccountsProto.Account.Invitation.InvitationDetails invDetails=(AccountsProto.Account.Invitation.InvitationDetails) RestProtoUtil.GET(Accounts.getInvitationDetailsURI(zaid, emailid).getQueryString().setCriteria(criteria).build());
						if(invDetails!=null)
						{
							RestProtoUtil.PUT(Accounts.getInvitationDetailsURI(zaid, emailid,invDetails.getAppaccountInvitationId()),AccountsProto.Account.Invitation.InvitationDetails.newBuilder().setStatus(2).build());
						}
					}else
					{	
						RestProtoUtil.PUT(Accounts.getInvitationURI(zaid, emailid),AccountsProto.Account.Invitation.newBuilder().setInviteStatus(1).build());
					}
				}
			}
			catch(Exception e)
			{
				LOGGER.log(Level.FINE,"Exception in deleting digest or changing invitation status",e);
			}
		}
    }

	/**
	 * Loads the user by zaaid when present, otherwise by zaid, then hands the sign-in to
	 * SigninUtil with the service name, URL and org type from the digest.
	 */
	private void handleAuthentication(AjaxResponse ar, AccountsConstants.UserOperation userOperation) throws Exception {
		User user = com.adventnet.iam.internal.Util.clientPortalAPI.getUserByZuid(orgType, Util.isValid(zaaid) ? zaaid : zaid, zuid);
		SignInParams signinParams = new SignInParams();
		signinParams.setServiceName(appName);
        signinParams.setServiceUrl(serviceUrl);
		signinParams.setOrgType(orgType);

		boolean isAjax = "true".equalsIgnoreCase(request.getParameter("is_ajax"));
		SigninUtil.validateAndRedirectToSession(user, signinParams, request, ar.getResponse(), userOperation, AccountsConstants.SignInPrimaryModes.PASSWORD,
            false, AccountsConstants.IdentityProvider.ZOHO.getDomain(), isAjax);

		// Ajax callers get JSON holding the redirect_uri request attribute instead of a redirect.
		if (isAjax) {
			ar.setData(new JSONObject().put("url", request.getAttribute("redirect_uri"))).print();
		}
	}
}

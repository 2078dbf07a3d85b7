/*
 * Drives an account invitation link from opening to answer. validate() resolves the invitation
 * digest in the request into instance fields: target account, invitee, any existing organisation
 * of the invitee, app-account data, callback URLs and a set of status flags. The show methods
 * render a screen from those fields, and the execute methods act on them. Accepting either moves
 * an existing user into the inviting account or registers a new user. Rejecting marks the
 * invitation rejected, and a merge moves the invitee's whole organisation into the inviting one.
 * The two OTP methods verify a mobile-number invitee through a temporary token before registration
 * is allowed, and validate() must run before any handler because every handler reads only the
 * fields it fills.
 */
package com.zoho.accounts.actions.unauth;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.servlet.PasswordValidator;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.CrossDomainUtil;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.actions.ZohoActionSupport;
import com.zoho.accounts.internal.AuthUtil;
import com.zoho.accounts.ajax.AjaxResponse;
import com.zoho.accounts.internal.AuthenticationParams;
import com.zoho.accounts.internal.Authenticator;
import com.zoho.accounts.internal.GoogleOAuthUtil;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.saml.SamlProviderUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.OrgMergeData;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.RESTRepresentation;
import com.zoho.resource.RepresentationProto;
import com.zoho.resource.ResourceException;
import com.zoho.resource.internal.StorageTransferer;
import com.zoho.resource.util.RESTConstants;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-request state: validate() fills the fields, and the single handler chosen for the
 * request then reads them, so one instance serves one request.
 */
public class AccountInvitation extends ZohoActionSupport
{
	private static final long serialVersionUID = -5712303214160548604L;

	private static final Logger LOGGER = Logger.getLogger(AccountInvitation.class.getName());

	/**
	 * Screen names handed to TemplateLoader: one for new invitees, one for invitees who already
	 * have a user, and one for the organisation merge page.
	 */
	private static final String ZA_ACCEPT_ACCOUNT_INVITATION = AccountsConstants.Screen.ACCEPT_ACCOUNT_INVITATION.getScreenName();
	private static final String ZA_ACCEPT_ACCOUNT_INVITATION_EXISTING = AccountsConstants.Screen.ACCEPT_ACCOUNT_INVITATION_EXISTING.getScreenName();
	private static final String ZA_ACCEPT_ACCOUNT_MERGE_INVITATION = AccountsConstants.Screen.ACCEPT_ACCOUNT_MERGE_INVITATION.getScreenName();
	public static final String FEDERATED_VALUE_DELIM = "__IAM_IN__";
	/**
	 * Becomes true only at the very end of a fully successful validate(); the accept and reject
	 * handlers refuse to act while it is false.
	 */
	private boolean isValidRequest = false;
	/**
	 * Taken from the request parameter r, where only the exact string "true" counts; it also lets
	 * validate() pass the logout and license gates.
	 */
	private boolean isReject = false;
	/**
	 * Set when the app account has no free license seat for the invitee; the accept handler
	 * answers with a max-users error and the page is shown as invalid.
	 */
	private boolean isAppAccountLicenseUserExceeds = false;
	private AccountsProto.Account account = null;
	/**
	 * The invitee identifier taken from the digest; it may be an email address or a mobile number,
	 * and IAMUtil.isValidIAMMobileFormat tells the two apart everywhere below.
	 */
	private String emailId = null;
	/**
	 * Filled only for mobile-number invitees, from the dialing code of the number, and used both
	 * for the OTP SMS and for the register call.
	 */
	private String countryCode = null;
	private String zaid = null;
	/**
	 * Service the invitation belongs to; it stays at this default when the digest names no app or
	 * names an unknown one.
	 */
	private String appName = "AaaServer";
	private int idpCode = 0;
	private boolean isAlreadyOrgUser  = false;
	private boolean islogoutNeeded = false;
	/**
	 * Existing user matching the invitee, or null for someone who must register. For an
	 * organisation merge it is the user named in the digest args instead.
	 */
	private User uSer = null;
	private String currentloggedInuser = null;
	private boolean isOrgAdmin = false;
	private boolean isSingleUserOrg = false;
	private AccountsProto.Account existingOrg = null;
	private String existingAdminEmail = null;
	private boolean isAlreadyJoined = false;
	private String acceptURL = null;
	private String rejectURL = null;
	/**
	 * App account id; when set, acceptance also adds the user as an app-account member and applies
	 * the invitation's profile extras.
	 */
	private String zaaid = null;
	private String appAccRole =null;
	/**
	 * Organisation role given to the joining user; it stays 0 unless the invitation details or
	 * digest args supply one.
	 */
	private int userRole=0;
	private String digest = "";
	private String app_display_name="";
	private String firstName = "";
	private String lastName = "";
	/**
	 * Args of the invitation details record; when non-empty they are passed to the SAML provider
	 * helper after acceptance.
	 */
	private String argsData = "";
	boolean inActiveInvitation = false;
	private AccountsProto.Account.Digest digestObj = null;
	/**
	 * True when the digest args carry the organisation-merge key; this switches validate() to the
	 * merge path and skips the license check.
	 */
	boolean isOrgInvitation = false;
	/**
	 * Loaded only for a merge invitation opened by the invitee's organisation admin without
	 * rejecting; the merge page and merge accept dereference it directly.
	 */
	private OrgMergeData orgMergeData = null;
	private String orgMergeEmailId = null;
	/**
	 * Client zids from the digest args; after a new user registers, each one that is owned by the
	 * inviting account is granted to that user.
	 */
	private JSONArray oauthClientZids = null;

	/**
	 * Never throws: every failure is logged, and the flags keep their defaults, so isValidRequest
	 * stays false and the handlers answer with errors. Early returns skip the URL normalisation at
	 * the end of the method.
	 */
	@Override
	public void validate()
	{
		// The digest may arrive as a plain parameter or, after a round trip through the federated
		// sign-in, inside the state parameter, which is read just below.
		digest = request.getParameter("digest");
		// Someone already signed in is asked to log out unless they turn out to be the invitee,
		// which is checked further down by comparing ZUIDs.
		if(IAMUtil.getCurrentUser() != null)
		{
			islogoutNeeded = true;
			currentloggedInuser = IAMUtil.getCurrentUser().getPrimaryEmail();
		}
		JSONObject statePramMap = GoogleOAuthUtil.getParamAsMap(request);
		if(!Util.isValid(digest) && statePramMap != null)
		{
			digest = statePramMap.optString("digest");
		}
		// Rejects pass the logout and license gates below, so a signed-in stranger can still
		// decline without logging out.
		isReject  = "true".equals(request.getParameter("r"));
		if(Util.isValid(digest))
		{
			try
			{
				// The lookup is restricted to the account-invitation digest type, so a digest of
				// another kind is treated as not found.
				digestObj = Util.getDigest(digest, new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.ACCOUNT_INVITATION.dbValue()));
				if (digestObj != null)
				{
					// A digest already marked validated means the invitation was accepted earlier;
					// the page then shows the already-joined state.
					if (digestObj.getIsValidated())
					{
						isAlreadyJoined = true;
						return;
					}
					JSONObject digJobj = null;
					if (digestObj.hasArgsData() && Util.isValid(digestObj.getArgsData()))
					{
						digJobj = new JSONObject(digestObj.getArgsData());
					}
					// Without args data the invitation can never be a merge, and digJobj stays
					// null for the branches below.
					isOrgInvitation = digJobj != null && digJobj.has(AccountsConstants.DigestParams.IS_ORG_MERGE.dbValue());
					zaid = digestObj.getZid();
					emailId = digestObj.getEmailId();
					// An app name that resolves to no service falls back to the default, so
					// app_display_name is always read from an existing service.
					if(Util.isValid(digestObj.getAppName()))
					{
						appName = digestObj.getAppName();
						Service app = IAMProxy._getIAMInstance().getServiceAPI().getService(appName);
						if(app == null)
						{
							appName = "AaaServer";
							app = IAMProxy._getIAMInstance().getServiceAPI().getService(appName);
						}
						app_display_name = app.getDisplayName();
					}
					uSer = com.adventnet.iam.internal.Util.USERAPI.getUser(emailId);
					// For a merge, the user is looked up by the email stored in the digest args,
					// replacing the lookup by the digest's own email.
					if(isOrgInvitation)
					{
						orgMergeEmailId = digJobj.getString(AccountsConstants.DigestParams.EMAIL_ID.dbValue());
						uSer = com.adventnet.iam.internal.Util.USERAPI.getUser(orgMergeEmailId);
					}
					if(islogoutNeeded && uSer != null)
					{
						// Both ZUIDs are turned into strings before comparing, so the check holds
						// whatever numeric type each getter returns.
						if(String.valueOf(uSer.getZUID()).equals(IAMUtil.getCurrentUser().getZUID()+""))
						{
							islogoutNeeded = false;
						}
					}
					account = Accounts.getAccountURI(zaid).GET();
					// An expired digest or a missing account leaves isValidRequest false, but the
					// callback URLs are still normalised after this block.
					if(account != null && digestObj.getExpiryTime() > System.currentTimeMillis())
					{
						AccountsConstants.AccountType accountType = AccountsConstants.AccountType.getAccountType(account.getAccountType());
						// Only organisation accounts can invite; for any other account type
						// nothing is set and the page reports an invalid request.
						if(accountType != null && accountType.isOrg())
						{
							if(uSer != null) //Existing User
							{
								// Loads the account the existing user belongs to, so their current
								// organisation can be compared with the inviting one.
								existingOrg = Accounts.getAccountURI(uSer.getZaid()).GET();
								AccountsConstants.AccountType existingAccountType = AccountsConstants.AccountType.getAccountType(existingOrg.getAccountType());
								if(existingOrg != null && existingAccountType.isOrg()) //Existing User belongs to an org
								{
									// Membership in the inviting organisation already means the
									// invitation is used up, so isAlreadyJoined is set instead of
									// continuing.
									if(account.getZaid().equals(existingOrg.getZaid())) //Already joined user
									{
										isAlreadyJoined  = true;
									}
									else
									{
										isAlreadyOrgUser  = true;
										// The creator of the existing organisation is treated as
										// its admin; only an admin gets merge data, and the page
										// shows who the admin is to everyone else.
										if(existingOrg.getCreatedBy().equalsIgnoreCase(String.valueOf(uSer.getZUID())))
										{
											isOrgAdmin = true;
										}
										if(isOrgInvitation && !emailId.equals(uSer.getZaid()))
										{
											isOrgAdmin = false;
										}
										// Merge data is loaded only when it will be needed, that
										// is for an admin accepting a merge; a rejection does not
										// need it.
										if(isOrgInvitation && isOrgAdmin && !isReject)
										{
											orgMergeData = OrgMergeData.getInstance(uSer.getZOID(), Long.parseLong(zaid));
											orgMergeData.init();
										}
										// A count of one or less marks the invitee as the only
										// member of their current organisation, which the page
										// shows.
										if(Accounts.getUserURI(existingOrg.getZaid()).COUNT() <= 1) //single user org
										{
											isSingleUserOrg = true;
										}
										long orgZuid = Long.parseLong(existingOrg.getCreatedBy());
										UserEmail orgadminId = com.adventnet.iam.internal.Util.USERAPI.getPrimaryEmail(orgZuid);
										existingAdminEmail = orgadminId.getEmailId();
										// A plain invitation to someone who already belongs to
										// another organisation stops here with isValidRequest
										// false; merge invitations go on.
										if(!isOrgInvitation)
										{
											return;
										}
									}
								}
							}
							// Starts true so that merge invitations, which skip the license check
							// below, still pass the seat test at the status check.
							boolean isMaxUSerReachedInappAccount = true;
							AccountsProto.Account.Invitation invitation = Accounts.getInvitationURI(zaid, emailId).GET();
							if(invitation !=null && invitation.hasArgsData())
							{
								JSONObject jobji = new JSONObject(invitation.getArgsData());
								// The listed keys are the app account, role, name and user role
								// values that the digest branch below reads from digJobj.
								com.adventnet.iam.internal.Util.copyJSONProperties(jobji, digJobj, new String[]{AccountsConstants.DigestParams.ZAAID.dbValue(), AccountsConstants.DigestParams.ROLE.dbValue(), AccountsConstants.DigestParams.FIRST_NAME.dbValue(), AccountsConstants.DigestParams.LAST_NAME.dbValue(), AccountsConstants.DigestParams.FULL_NAME.dbValue(), AccountsConstants.DigestParams.ZA_USER_ROLE.dbValue() });
							}
							// When the digest names an app-account invitation id, the stored
							// invitation details are used in place of the digest args; a missing
							// record makes the request invalid.
							if(digJobj != null && digJobj.has(AccountsConstants.DigestParams.APPACCONT_INV_ID.dbValue()) && invitation !=null)
							{
								AccountsProto.Account.Invitation.InvitationDetails inviDet = Accounts.getInvitationDetailsURI(zaid, emailId, digJobj.get(AccountsConstants.DigestParams.APPACCONT_INV_ID.dbValue())).GET();
								if (inviDet == null)
								{
									isValidRequest = false;
									return;
								}
								acceptURL = inviDet.getAcceptUrl();
								rejectURL = inviDet.getRejectUrl();
								// Keeps the default role 0 when the details record carries no
								// organisation role.
								userRole = inviDet.hasOrgRole() ?  inviDet.getOrgRole() : userRole;
								firstName = invitation.getFirstName();
								lastName = invitation.getLastName();
								zaaid = inviDet.getZaaid();
								appAccRole = inviDet.getRoleName();
								argsData = inviDet.getArgsData();
								// Any status other than 1 means the app-account invitation was
								// withdrawn or already answered, so the page shows it as inactive.
								if(inviDet.getStatus() != 1  ) //Not Invited Status Invalidated
								{
									inActiveInvitation  = true;
									return;
								}
							}
							else if(digJobj != null)
							{
								// Fallback with no details record: the app account, role,
								// callbacks and names come straight from the digest args.
								if(digJobj.has(AccountsConstants.DigestParams.ZAAID.dbValue()))
								{
									zaaid = digJobj.getString(AccountsConstants.DigestParams.ZAAID.dbValue());
									appAccRole = digJobj.optString(AccountsConstants.DigestParams.ROLE.dbValue());
								}
								// optString yields an empty string for an absent key, so a missing
								// callback ends up as the default URL after normalisation.
								acceptURL = digJobj.optString(AccountsConstants.DigestParams.ACCEPT_CALLBACK_URL.dbValue());
								rejectURL = digJobj.optString(AccountsConstants.DigestParams.REJECT_CALLBACK_URL.dbValue());
								// The role may be stored as a number or as a string;
								// AccountsUtil.getInt reads it either way.
								userRole = digJobj.has(AccountsConstants.DigestParams.ZA_USER_ROLE.dbValue()) ? AccountsUtil.getInt(digJobj.get(AccountsConstants.DigestParams.ZA_USER_ROLE.dbValue())) : userRole;
								firstName = digJobj.optString(AccountsConstants.DigestParams.FIRST_NAME.dbValue());
								lastName = digJobj.optString(AccountsConstants.DigestParams.LAST_NAME.dbValue());
								firstName = (firstName == null) ? digJobj.optString(AccountsConstants.DigestParams.FULL_NAME.dbValue()) : firstName;
							}
							if(digJobj != null && digJobj.has(AccountsConstants.DigestParams.OAUTH_CLIENT_ZID.dbValue()))
							{
								oauthClientZids = digJobj.getJSONArray(AccountsConstants.DigestParams.OAUTH_CLIENT_ZID.dbValue());
							}
							// Seat check for plain invitations only; a false result means the app
							// account has no room for the invitee and sets the exceeds flag.
							if(!isOrgInvitation)
							{
								isMaxUSerReachedInappAccount = CSUtil.isUserAvailableInAppAccountLicense(appName, zaid, zaaid, true);
								if (!isMaxUSerReachedInappAccount)
									isAppAccountLicenseUserExceeds = true;
							}
							// Because && binds tighter than ||, this reads as not inactive, not
							// joined, and either (no license excess and no logout needed) or a
							// rejection.
							if(!inActiveInvitation && !isAlreadyJoined && (!isAppAccountLicenseUserExceeds && !islogoutNeeded || isReject))
							{
								// Invite status 0 or 3 counts as pending; any other status leaves
								// the request invalid even when every flag above passed.
								if(invitation != null && (invitation.getInviteStatus() == 0 || invitation.getInviteStatus() == 3) && isMaxUSerReachedInappAccount)
								{

									idpCode = invitation.getIdp();
									// The invitation records which identity provider the invitee
									// is expected to sign in with; the page checks this code again
									// before rendering.
									AccountsConstants.IdentityProvider provider = AccountsConstants.IdentityProvider.valueOfInt(idpCode);
									acceptURL = Util.isValid(acceptURL) ? acceptURL : invitation.getFromUrl();
									// For these two providers, the service name and from-URL are
									// kept in the session so the provider sign-in can return to
									// the right service.
									if (provider == AccountsConstants.IdentityProvider.GOOGLE || provider == AccountsConstants.IdentityProvider.YAHOO)
									{
										if(appName != null)
										{
											request.getSession().setAttribute("openid.servicename", appName);
										}
										if(invitation.hasFromUrl()) {
											request.getSession().setAttribute("openid.serviceurl", invitation.getFromUrl());
										}
									}
									// A mobile invitee gets a country code derived from the
									// dialing code of the number, for the OTP SMS and for
									// registration.
									if(IAMUtil.isValidIAMMobileFormat(emailId)){
										UserPhone temp = new UserPhone(emailId);
										countryCode = SMSUtil.getCountryCode(temp.getDialingCode());
									}
									isValidRequest = true;
								}
							}
						}
					}
			  }
			  else
			  {
				// No matching digest means there is no invitee to compare with, so no logout
				// prompt is shown.
				islogoutNeeded = false;
			  }
			  // Client-portal accounts set the current portal so later calls in this request run
			  // in that portal's context.
			  if(IAMUtil.isClientPortalZaid(zaid))
			  {
				  IAMUtil.setCurrentClientPortal(zaid);
			  }
			  // A relative or app callback is resolved against the service URL; with no callback,
			  // acceptance sends the user to the default accounts URL.
			  acceptURL = Util.isValid(acceptURL) ? Util.getAppURL(appName, acceptURL) : com.adventnet.iam.internal.Util.getIAMURL();
			  // An untrusted reject URL is blanked, and a blank one makes the reject response turn
			  // off redirection.
			  rejectURL = (Util.isValid(rejectURL) && !IAMUtil.isTrustedDomain(rejectURL)) ? "" : rejectURL;
			}
			catch(ResourceException rex)
			{
				// Each exception type is only logged, and the fields keep whatever this method had
				// set before the failure.
				LOGGER.log(Level.WARNING, rex.getMessage(), rex);
			}
			catch (JSONException jex)
			{
				LOGGER.log(Level.WARNING, jex.getMessage(), jex);
			}
			catch (Exception ex)
			{
				LOGGER.log(Level.WARNING, ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Checks the SMS code for a mobile invitee. The temporary token and its JSON data come from
	 * the thread local; on a match, the number is marked verified in that data, the stored data is
	 * updated and the code record is deleted. A missing token, a missing vcid or any exception
	 * gives the INVAID_TEMP_TOKEN error, and a wrong code gives INVALID_CODE.
	 */
	public void verifyInivitaionOtp() throws IOException{
		String vcid = null;

		String userCode = request.getParameter("code");
		AccountsProto.Account.User.AuthToken at = com.adventnet.iam.internal.Util.getTempAuthTokenFromThreadLocal();
		JSONObject atdetails = com.adventnet.iam.internal.Util.getTempAuthTokenDataFromThreadLocal();
		try {
			if(at != null && atdetails.has("vcid")){
				vcid = atdetails.getString("vcid");
				Accounts.UserVerificationCodeURI uri = Accounts.getUserVerificationCodeURI("system", "system_zuid", vcid);
				AccountsProto.Account.User.UserVerificationCode uvc = uri.GET();
				if(uvc != null && uvc.getVerificationCode().equals(userCode)){
					// The verified mark is keyed by the mobile number itself; the send, show and
					// accept methods read it back with the invitee identifier as key.
					atdetails.put(atdetails.optString("mobile"), "verified");
					// Dropping the vcid means a later send call starts a fresh code instead of
					// treating it as a resend.
					atdetails.remove("vcid");
					CSPersistenceAPIImpl.updateTempTokenDetails(null, at.getToken(), atdetails.toString());
					// Deleting the code record means the same code cannot be checked a second
					// time.
					uri.DELETE();
					com.adventnet.iam.internal.Util.setSuccessResponse(response, null, null);
				}
				else{
					com.adventnet.iam.internal.Util.setErrorResponse(response, "INVALID_CODE");
				}
				// Returns after either answer, so the token error written below only covers the
				// no-token and exception cases.
				return;
			}
		}
		catch ( Exception e) {
			LOGGER.log(Level.WARNING, "@@@Exception while verifying the verification code ::", e );
		}
		com.adventnet.iam.internal.Util.setErrorResponse(response, "INVAID_TEMP_TOKEN");
	}

	/**
	 * Sends the invitation OTP to a new mobile invitee; invitees who already have a user get
	 * GEN_ERROR. The first call has no temporary token and builds its data from emailId and
	 * countryCode, so it needs a mobile invitee for which validate() set countryCode. A number
	 * already verified answers "redirect" without sending anything.
	 */
	public void sendInvitaionOtpSms() throws IOException{

			if(uSer == null){
				String country = null;
				String vcid = null;
				String language = null;
				AccountsProto.Account.User.AuthToken at = com.adventnet.iam.internal.Util.getTempAuthTokenFromThreadLocal();
				JSONObject atdetails = com.adventnet.iam.internal.Util.getTempAuthTokenDataFromThreadLocal();
				try {
					// With no token and a country code, the data is built fresh; with neither,
					// atdetails stays null and the request ends in the token error.
					if(at == null && countryCode != null){
						atdetails = new JSONObject();
						atdetails.put("mobile", emailId);
						atdetails.put("country", countryCode);
					}
					if(atdetails != null) {
						if("verified".equals(atdetails.optString(emailId,""))) {
							com.adventnet.iam.internal.Util.setSuccessResponse(response, null, "redirect");
							return;
						}
						String ovcid = atdetails.optString("vcid",null);
						country = atdetails.optString("country");
						// A locale such as en_US gives cLang "en"; the part after the underscore,
						// "US", is passed as the region argument further down.
						language = request.getLocale() != null ?  request.getLocale().toString() : null;
						String cLang = language != null ? language.split("_")[0] : null;
						DateFormat df = com.adventnet.iam.internal.Util.getDateFormat(true, true);
						// Validity is the current time plus TMP_TOKEN_VALIDTY minutes; a setting
						// of 15 adds 15 × 60 × 1000 = 900000 ms before formatting.
						String validitytime = df.format(new Date(System.currentTimeMillis() + (AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue()*60*1000)));
						// A configuration flag, false unless set, picks the newer general template
						// over the TFA template, which also carries a code placeholder.
						String i18NMsg = Boolean.TRUE.toString().equalsIgnoreCase(AccountsConfiguration.getConfiguration("use.new.sms.templates","false")) ? I18NUtil.getMessage(I18NUtil.getLocale(cLang), "IAM.ZOHO.GENERAL.VERIFY.MSG", "$REBRAND_PARTNER_NAME", validitytime) : I18NUtil.getMessage(I18NUtil.getLocale(cLang),"IAM.ZOHO.TFA.VERIFY.MSG","$$CODE$$", "$REBRAND_PARTNER_NAME", validitytime);
						// Passing the old vcid and the resend use case lets the SMS service treat
						// this as a resend of the same verification.
						vcid = SMS.sendVerificationCode("system", "system_zuid",
								"system", (new UserPhone(atdetails.getString("mobile"))).getPhoneNumber(), country, cLang,
								language != null && language.contains("_") ? language.split("_")[1] : null, i18NMsg, validitytime, SMS.SMSType.verification_sms, ovcid, Util.isValid(ovcid) ? AccountsInternalConst.MobileSMSUseCase.signup_resend : AccountsInternalConst.MobileSMSUseCase.signup, null);
						// A resend that produced a new vcid saves it in the existing temporary
						// token so the verify call looks up the right code.
						if(Util.isValid(ovcid) && !ovcid.equals(vcid)) {
							atdetails.put("vcid", vcid);
							CSPersistenceAPIImpl.updateTempTokenDetails(null, at.getToken(), atdetails.toString());
						}
						else if(at == null){
							atdetails.put("vcid", vcid);
							com.adventnet.iam.internal.Util.setTempTokenCookie(request, response, atdetails.toString(), AccountsConstants.TokenType.invite, null, -1L);
						}
						com.adventnet.iam.internal.Util.setSuccessResponse(response, null, "send");
						return;
					}
				}
				catch ( Exception e) {
					LOGGER.log(Level.WARNING, "@@@Exception while sending invitaiton verification sms", e );
				}
				// Reached when there was no token data to work with or when sending failed.
				com.adventnet.iam.internal.Util.setErrorResponse(response, "INVAID_TEMP_TOKEN");
			}
			else {
				com.adventnet.iam.internal.Util.setErrorResponse(response, "GEN_ERROR");
			}
		}

		/**
		 * Renders the invitation screen from the fields set by validate(). It may instead forward
		 * to an error page or to the mobile OTP page, and each path ends after writing one
		 * response.
		 */
		public void showAccountInvitationPage() throws Exception
		{
			this.response.setContentType("text/html");
			// License exhaustion overrides validity, so the template shows the license message
			// instead of the accept form.
			if (isAppAccountLicenseUserExceeds) {
				isValidRequest = false;
			}
			// For a valid acceptance, an identity provider with common FS enabled gets the fsError
			// page with ERROR_CODE 5 instead of the invitation screen.
			if(!isReject && isValidRequest && !isAppAccountLicenseUserExceeds && !islogoutNeeded) {
				AccountsConstants.IdentityProvider provider = AccountsConstants.IdentityProvider.valueOfInt(idpCode);
				if(com.adventnet.iam.internal.Util.isCommonFSEnabledFor(provider.name().toLowerCase())){
					request.setAttribute("ERROR_CODE",5);
					request.getRequestDispatcher("/accounts/jsp/fsError.jsp").forward(request, response);
					return;
				}
		   }

			Map<String, Object> tagMap = new HashMap<String, Object>();
			String orgName = "";
			if(account != null)
			{
				// The display name is preferred and the account name is the fallback; both are
				// HTML-encoded because they go into markup.
				orgName = (Util.isValid(account.getDisplayName())) ?	IAMEncoder.encodeHTML(account.getDisplayName()) : IAMEncoder.encodeHTML(account.getAccountName());
			}
			// These tags exist only when the invitee already belongs to an organisation, that is
			// when validate() loaded existingOrg.
			if(existingOrg != null)
			{
				tagMap.put("userexistingorg", IAMEncoder.encodeHTML(existingOrg.getDisplayName()));
				tagMap.put("currentorg", IAMEncoder.encodeHTML(account.getDisplayName()));
				tagMap.put("isSingleUserOrg", isSingleUserOrg);
				tagMap.put("isOrgAdmin", isOrgAdmin);
				tagMap.put("userexistingadminmail", IAMEncoder.encodeHTML(existingAdminEmail));
			}
			// Logging out returns to this same page with the same query string, so the digest is
			// kept.
			String currentURL = request.getRequestURL() + "?" + request.getQueryString();
			String logOutURL = IAMUtil.getLogoutURL(appName, currentURL);
			tagMap.put("orgname", orgName);
			tagMap.put("app_display_name", app_display_name);
			tagMap.put("isvalidrequest", isValidRequest);
			tagMap.put("acceptinvitation", !isReject);
			tagMap.put("emailid", IAMEncoder.encodeHTML(emailId));
			tagMap.put("islicenseexceeds", isAppAccountLicenseUserExceeds);
			tagMap.put("isalreadyorguser", isAlreadyOrgUser);
			tagMap.put("islogoutNeeded", islogoutNeeded);
			tagMap.put("currentloggedInuser", IAMEncoder.encodeHTML(currentloggedInuser));
			tagMap.put("logouturl", IAMEncoder.encodeHTMLAttribute(logOutURL));
			tagMap.put("loginurl", IAMUtil.getLoginURL());
			tagMap.put("isAlreadyJoined", isAlreadyJoined);
			tagMap.put("inActiveInvitation", inActiveInvitation);
			// Null names become empty strings so the template never receives a null value.
			tagMap.put("firstName", firstName != null ? firstName : "");
			tagMap.put("lastName", lastName != null ? lastName : "");
			tagMap.put("tos_link",
					IAMEncoder.encodeHTMLAttribute(com.adventnet.iam.internal.Util.getTermsOfServiceURL(request, digestObj.getAppName())));
			tagMap.put("privacy_link",
					IAMEncoder.encodeHTMLAttribute(com.adventnet.iam.internal.Util.getPrivacyURL(request, digestObj.getAppName())));
			// Looks the user up again by identifier when validate() returned early without setting
			// uSer.
			uSer = (uSer == null) ? com.adventnet.iam.internal.Util.USERAPI.getUser(emailId) : uSer;
			// A mobile invitee sees the OTP page when showoi=true, or when they have no user yet
			// and the temporary token has not marked their number verified.
			if(isValidRequest && !isReject && IAMUtil.isValidIAMMobileFormat(emailId)){
				JSONObject atdetails = com.adventnet.iam.internal.Util.getTempAuthTokenDataFromThreadLocal();
				if("true".equals(request.getParameter("showoi")) || (uSer == null && (atdetails == null || !"verified".equals(atdetails.optString(emailId,""))))) {
						request.setAttribute("jdigestobj",digestObj);
						request.setAttribute("user", uSer);
						request.setAttribute("rurl", rejectURL);
						request.getServletContext().getRequestDispatcher("/ui/unauth/mobileinvitation.jsp").forward(request, response);
						return;
				}
		   }
			// Chooses the existing-user or new-user screen by whether a user exists for the
			// invitee.
			TemplateLoader.loadScreenContent(request, appName, uSer == null ? ZA_ACCEPT_ACCOUNT_INVITATION :ZA_ACCEPT_ACCOUNT_INVITATION_EXISTING, tagMap, response.getWriter());
		}

	/**
	 * Accepts a plain invitation. An existing user must re-enter their password and is then moved
	 * into the inviting account; a new user is registered through the register API. Both paths
	 * mark the digest validated, set invite status 1, add app-account membership and apply
	 * invitation details. Anything that is not a valid request ends in IAM.ERROR.GENERAL.
	 */
	public void executeAcceptAccountInvitation() throws Exception
	{

		AjaxResponse ar = new AjaxResponse(AjaxResponse.Type.JSON).setResponse(this.response);
		if (isAppAccountLicenseUserExceeds) {
			ar.addError("error", I18NUtil.getMessage("IAM.ERROR.APP.MAXUSERS")).print();
			return;
		}
		if(isValidRequest)
		{
			if(uSer != null)
			{
				String password = request.getParameter("password");
				ar.addToData("reject", false);
				// The password is checked against the user's current account before anything is
				// moved, and the check is also reused to sign them in below.
				if(!AuthUtil.verifyPassword(uSer.getZaid(), String.valueOf(uSer.getZUID()), password))
				{
					LOGGER.log(Level.SEVERE, "Invalid Password");
					ar.addError("password", "IAM.ERROR.PASSWORD.INVALID").print();
					return;
				}

				// The full user with sub-resources is read before the delete below, because the
				// snapshot is what gets recreated in the new account.
				AccountsProto.Account.User user = ProtoToZliteUtil.toUserWithAllSubResources(Accounts.getUserURI(uSer.getZaid(), uSer.getZUID()));
				// The delete and the post both run in user-migration mode; the post carries the
				// snapshot with the invitation's role into the inviting account.
				Accounts.getUserURI(uSer.getZaid(), uSer.getZUID()).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").DELETE();
				Accounts.getUserURI(account.getZaid()).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").POST(AccountsProto.Account.User.newBuilder().mergeFrom(user).setUserRole(userRole).build());
				// Ticket caches are cleared so sessions built on the old membership are dropped.
				RedisMessageInterface.notifyUserTicketClear(uSer.getZuid());
				IAMUtil.clearTicketCache(request, IAMUtil.getCurrentTicket());
				// Marking the digest validated makes any later visit to the link show the
				// already-joined state.
				Accounts.getDigestURI("system", digestObj.getDigest()).PUT(AccountsProto.Account.Digest.newBuilder().setIsValidated(true).build());
				Accounts.getInvitationURI(account.getZaid(), emailId).PUT(AccountsProto.Account.Invitation.newBuilder().setInviteStatus(1).build());
				// The user is read again from the inviting account, with email and mobile
				// sub-resources, to get the migrated record.
				user = (AccountsProto.Account.User)Accounts.getUserURI(account.getZaid(), user.getZuid()).addSubResource(Accounts.RESOURCE.USEREMAIL.table()).addSubResource(Accounts.RESOURCE.USERMOBILE.table()).GET();
				addToAppAccount(user.getZuid());
				isValidRequest = false;
				// The accept URL is checked against trusted domains for this user before it is
				// used as a redirect.
				acceptURL = com.adventnet.iam.internal.Util.getRedirectURLWithTrustedDomainCheck(IAMUtil.getLong(user.getZuid()), request, null, acceptURL);
				updateAccountInvitationDetails(account.getZaid(), user.getZuid());
				// A visitor who was not signed in is signed in with the password they just
				// entered, and cookies are issued for the accept URL.
				if(currentloggedInuser == null)
				{
					 AuthHeader ah = new AuthHeader();
					   ah.setZuid(user.getZuid());
					   ah.setPassword(password);
					   AuthenticationParams params = new AuthenticationParams(request);
					   params.setRedirectURL(acceptURL);
					   Authenticator authr = Authenticator.getInstance(this.response, user, params, ah);
					   authr.validateandGenerateAccountsAgentCookie(request, this.response, params);
					   Map<String, Object> cookieProperties = authr.getCookieParamsAndAsProperties();

					   // An ajax caller gets the token fields inside a Register message; any other
					   // caller is redirected to the accept URL.
					   if(params.isAjax()){
						   AccountsProto.Register.Builder responseRegisterB = AccountsProto.Register.newBuilder().setRedirectUri(acceptURL);
						   responseRegisterB.setTokenType((String)cookieProperties.get("token_type"));
						   responseRegisterB.setAuthtoken((String)cookieProperties.get("access_token"));
						   responseRegisterB.setTokenParams((String)cookieProperties.get("token_params"));
						   if(cookieProperties.get("oauthorize_uri") != null) {
						   	responseRegisterB.setOauthorizeUri((String)cookieProperties.get("oauthorize_uri"));
						   }
						   responseRegisterB.setZaid(user.getParent().getZaid()).setZuid(user.getZuid());

						   RepresentationProto.PBRepresentation.Builder pbrB = RepresentationProto.PBRepresentation.newBuilder().setResourceType(Accounts.getRegisterURI().getResourceType());
						   pbrB.setHttpResponseCode(200);
						   RESTRepresentation output = new RESTRepresentation(pbrB);
					       output.addMessage(responseRegisterB.build());

					       ar = new AjaxResponse(AjaxResponse.Type.MESSAGE).addMessage(output.build());
					       this.response.getWriter().print(CrossDomainUtil.getResponse(request, this.response, ar.toString(), false));
					   }else{
						   this.response.sendRedirect(acceptURL);
					   }
					   return;
				}
				else
				{	
					// Reached only when the invitee was already signed in as themselves, as
					// checked in validate(); SAML app membership is added on this path only.
					if(argsData != null && !argsData.isEmpty()) 
					{
					SamlProviderUtil.addUserToSAMLAppViaInvitation(argsData, user.getZuid());
					}
					RepresentationProto.PBRepresentation.Builder pbrB = RepresentationProto.PBRepresentation.newBuilder()
							.setResourceType(Accounts.getRegisterURI().getResourceType());
					pbrB.setHttpResponseCode(200);
					RESTRepresentation output = new RESTRepresentation(pbrB);
					output.addMessage(AccountsProto.Register.newBuilder().setRedirectUri(acceptURL).build());
					ar = new AjaxResponse(AjaxResponse.Type.MESSAGE).addMessage(output.build());
					String crossResponse = CrossDomainUtil.getResponse(request, this.response, ar.toString(), false);
					this.response.getWriter().print(crossResponse);
					return;
				}
				
			}
			else
			{
				String password = request.getParameter("password");
				String fullName = request.getParameter("fullname");
				String firstName =  request.getParameter("firstname");
				String lastName =  request.getParameter("lastname");
				boolean isMobile = IAMUtil.isValidIAMMobileFormat(emailId);
				// A mobile invitee must have verified the number through the OTP flow; without the
				// verified mark in the temporary token, registration is refused.
				if(isMobile){
					JSONObject atdetails = com.adventnet.iam.internal.Util.getTempAuthTokenDataFromThreadLocal();
					if(atdetails == null || !"verified".equals(atdetails.optString(emailId,""))) {
						ar.addError("error", "IAM.ERROR.GENERAL").print();
						return;
					}
				}
				// The firstname parameter takes precedence; fullname is used only when firstname
				// is absent.
				if(firstName == null && fullName != null){
					firstName = fullName;
				}
				if((!Util.isValid(password))){
					ar.addError("password", "IAM.ERROR.ENTER.LOGINPASS").print();
					return;
				}
				// CORS headers are set first; a preflight request gets only those headers and no
				// registration.
				CrossDomainUtil.setAccessControlHeaders(request, this.response);
		        if (CrossDomainUtil.isPreflightedRequest(request))
		        {
		            return;
		        }
				// execute register api
				AccountsProto.Register.Builder registerB = AccountsProto.Register.newBuilder().setAcceptTos(true).setAccountType(request.getParameter("accountType"));
				Accounts.RegisterURI registerURI = Accounts.getRegisterURI();
				registerB.setZaid(account.getZaid());
				if (firstName != null) {
					registerB.setFirstName(firstName);
				}
				if (lastName != null) {
					registerB.setLastName(lastName);
				}
				// Attributes keyed by the identifier mark it verified; for a number such as
				// 5551234, the keys are 5551234_cc and 5551234_verified.
				if(!isMobile)
				{
					registerB.setEmail(emailId);
					registerURI.addAttribute(emailId+"_verified", "true");
				}
				else
				{
					String number = new UserPhone(emailId).getPhoneNumber();
					registerB.setMobile(number);
					registerURI.addAttribute(number+"_cc", countryCode);
					registerURI.addAttribute(number+"_verified", "true");
				}
				registerB.setPassword(password);
				if(Boolean.parseBoolean(request.getParameter("newsletter"))) {
					registerB.setNewsletter(true);
				}

				// Captcha is skipped, the invitation role is applied and registration mail is
				// disabled for this call.
				registerURI.addAttribute("isSkipCaptcha",true);
				registerURI.addAttribute("user_role",userRole);
				registerURI.addHeader(RESTConstants.HTTPHeader.DISABLE_MAIL.getName(), "true");
				QueryString qs = registerURI.getQueryString();
				// The service name and accept URL become the register call's redirect target;
				// is_ajax and portal are passed through unchanged.
				qs.addParameter("servicename", appName).addParameter("redirect_uri", acceptURL);
				qs.addParameter("is_ajax",request.getParameter("is_ajax"));
				qs.addParameter("portal",request.getParameter("portal"));
				AccountsProto.Register register = registerB.build();

				String captcha = request.getParameter("captcha");
				String cdigest = request.getParameter("cdigest");
				boolean isValidCaptcha = true;
				// A captcha is checked only when one is supplied; without one, isValidCaptcha
				// stays true and registration proceeds.
				if(Util.isValid(captcha)) {
					isValidCaptcha = JCaptcha.verifyCaptcha(cdigest, captcha);
					 AuthHeader authHeader = new AuthHeader().setCaptcha(captcha).setCaptchaDigest(cdigest);
					 registerURI.setAuthHeader(authHeader);
				}
				try {
					if(isValidCaptcha){
						// The live response is handed to the register call as an attribute before
						// POST.
						registerURI.addAttribute("ZA_CURRENT_RESPOSE", this.response);
						registerURI.POST(register);
					}
					else {
						  // A failed captcha builds an A110 error representation on the register
						  // URI, so the common response code below reports it.
						  RepresentationProto.PBRepresentation.Builder pbrB = RepresentationProto.PBRepresentation.newBuilder().setResourceType(registerURI.getResourceType());
						  StorageTransferer.handleException(false, registerURI, pbrB, new IAMException(IAMException.IAMErrorCode.A110));
						  registerURI.setRepresentation(new RESTRepresentation(pbrB));
					}
				} catch (ResourceException ex){
					LOGGER.log(Level.WARNING, "Exception in Invitation : ",ex);
					// Only an IAMException that maps to a non-empty password message ends here
					// with a password error; any other failure falls through to the register URI's
					// representation.
					if (ex instanceof IAMException) {
						String errorMessage = PasswordValidator.getErrorMessage(request, ((IAMException)ex).getErrorCodeObj());
						if(Util.isValid(errorMessage))
						{
							errorMessage = com.adventnet.iam.internal.Util.getPasswordPolicyErrorMessage(((IAMException)ex).getErrorCodeObj());
							ar.addError("password", errorMessage).print();
							return;
						}
					}
				}
				RESTRepresentation representation = registerURI.getRepresentation();
				RepresentationProto.PBRepresentationOrBuilder pbr = representation.getPBROrBuilder();
				// Follow-up steps run only on HTTP 200; any other code just passes the register
				// representation back to the caller.
				if(pbr.getHttpResponseCode() == 200)
				{
					Accounts.getDigestURI("system", digestObj.getDigest()).PUT(AccountsProto.Account.Digest.newBuilder().setIsValidated(true).build());
					Accounts.getInvitationURI(account.getZaid(), digestObj.getEmailId()).PUT(AccountsProto.Account.Invitation.newBuilder().setInviteStatus(1).build());
					// The first message of the register response is the Register record that
					// carries the new user's ZUID.
					AccountsProto.Register reg = (AccountsProto.Register) representation.getMessages().get(0);
					if(isMobile){
						// The temporary OTP token of a mobile invitee is deleted once the user
						// exists.
						CSPersistenceAPIImpl.deleteTempToken(com.adventnet.iam.internal.Util.getTempAuthTokenFromThreadLocal().getToken());
					}
					String zuid = reg.getZuid();
					addToAppAccount(zuid);
					if(oauthClientZids != null)
					{
						addRestrictedOAuthClientstoUser(zuid);
					}
					if(argsData != null && !argsData.isEmpty()) SamlProviderUtil.addUserToSAMLAppViaInvitation(argsData, zuid);
					updateAccountInvitationDetails(account.getZaid(), zuid);
				}
				// forceRedirect is added to every register response, whether it succeeded or not.
				ar = new AjaxResponse(AjaxResponse.Type.MESSAGE).addMessage(representation.build());
				ar.addToData("forceRedirect", true);
				String crossResponse = CrossDomainUtil.getResponse(request, this.response, ar.toString(), false);
			   this.response.getWriter().print(crossResponse);
			   return;
			}
		}
		ar.addError("error", "IAM.ERROR.GENERAL").print();
	}

	/**
	 * Applies optional profile data from the invitation details args to the newly joined user:
	 * dates, home address, extended info, location, department and groups. It runs only when both
	 * zaaid and appName are set. The first exception is logged and stops the remaining steps,
	 * while writes already made are kept.
	 */
	public void updateAccountInvitationDetails(String zaid, String zuid){
		try
		{
		  if(Util.isValid(zaaid) && Util.isValid(appName)){
				// The details record is found by app account id and app name under the inviting
				// account and the invitee identifier.
				Criteria crt = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, appName));
				AccountsProto.Account.Invitation.InvitationDetails invDet = (AccountsProto.Account.Invitation.InvitationDetails) RestProtoUtil.GET(Accounts.getInvitationDetailsURI(account.getZaid(), emailId).getQueryString().setCriteria(crt).build());
				if(invDet != null){
					JSONObject args = new JSONObject(invDet.getArgsData());
					if(args != null){
						JSONObject userInfo = args.optJSONObject("USER_INFO");
						if(userInfo != null){
							// optLong gives 0 for a missing date, so an absent date of birth or
							// joining is written as 0.
							Accounts.getUserURI(zaid, zuid).PUT(AccountsProto.Account.User.newBuilder().setDateOfBirth(userInfo.optLong("date_of_birth")).setDateOfJoining(userInfo.optLong("date_of_joining")).build());
						}
						JSONObject address = args.optJSONObject("ADDRESS");
						if(address != null) {
							// POSTONPUT is used for the home address, and every field falls back
							// to an empty string when missing.
							Accounts.getAddressURI(zaid, zuid, AccountsConstants.AddressType.HOME.getIntType()).POSTONPUT(AccountsProto.Account.User.Address.newBuilder().setMobile(address.optString("mobile")).setPhone(address.optString("phone")).setExtension(address.optString("extension")).setStreetAddress(address.optString("street_address")).setPostalCode(address.optString("postal_code")).setCity(address.optString("city")).setState(address.optString("state")).setCountry(address.optString("country")).setSeatingLocation(address.optString("seating_location")).setFacebookUrl(address.optString("facebook_url")).setLinkedinUrl(address.optString("linkedin_url")).setTwitterUrl(address.optString("twitter_url")).build());
						}

						JSONObject userextendedInfo = args.optJSONObject("USER_EXTENDED_INFO");
						if(userextendedInfo != null){
							AccountsProto.Account.User.UserExtendedInfo.Builder builder = AccountsProto.Account.User.UserExtendedInfo.newBuilder();
							// A designation is set only if it exists in the account; an unknown id
							// is logged and left out.
							if(userextendedInfo.has("designation_id"))
							{
								String designationId = userextendedInfo.getString("designation_id");
								if(Accounts.getDesignationsURI(zaid, designationId).GET() == null)
								{
									LOGGER.log(Level.WARNING, "Invalid designation in args data : {0}", designationId);
								}
								else
								{
									builder.setDesignationId(designationId);
								}
							}
							if(userextendedInfo.has("manager_zuid"))
							{
								String managerZuid = userextendedInfo.getString("manager_zuid");
								User manager = IAMProxy._getIAMInstance().getUserAPI().getUserFromZUID(managerZuid);
								// A manager must be an existing, open, non-group user in the same
								// account, and not the joining user.
								if(manager == null || managerZuid.equals(zuid) || manager.isClosed() || manager.isGroup() || !manager.getZaid().equals(zaid))
								{
									LOGGER.log(Level.WARNING, "Invalid manager Zuid in args data : {0}", managerZuid);
								}
								else
								{
									builder.setManagerZuid(managerZuid);
								}
							}
							// Employee id defaults to an empty string; the record is written even
							// when no designation or manager was accepted.
							Accounts.getUserExtendedInfoURI(zaid, zuid).POSTONPUT(builder.setEmployeeId(userextendedInfo.optString("employee_id")).build());
						}

						String userLocation = args.optString("USER_LOCATION");
						if(IAMUtil.isValid(userLocation)){
							Accounts.getUserLocationURI(zaid, zuid).POST(AccountsProto.Account.User.UserLocation.newBuilder().setZuid(zuid).setLocationNameApl(userLocation).build());
						}

						JSONObject department = args.optJSONObject("DEPARTMENT");
						// getInt throws when is_moderator is missing, and the catch below then
						// ends all the remaining steps.
						if(department != null && IAMUtil.isValid(department.getInt("is_moderator"))){
							Accounts.getGroupMemberURI(zaid, department.optString("zgid")).POST(AccountsProto.Account.Group.GroupMember.newBuilder().setZuid(zuid).setIsModerator(department.getInt("is_moderator")).build());
						}

						JSONArray groups = args.optJSONArray("GROUPS");
						if(groups != null){
							// A group is added only when it has a zgid and a valid moderator
							// value; a group with no is_moderator throws and stops the loop.
							for(int i=0; i<groups.length(); i++ ){
								JSONObject group = groups.getJSONObject(i);
								if(IAMUtil.isValid(group.optString("zgid")) && IAMUtil.isValid(group.getInt("is_moderator"))){
									Accounts.getGroupMemberURI(zaid, group.optString("zgid")).POST(AccountsProto.Account.Group.GroupMember.newBuilder().setZuid(zuid).setIsModerator(group.getInt("is_moderator")).build());
								}
							}
						}
					}
				}
		  }
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception in JSON Object with args data",e);
		}
	}

	/**
	 * Adds the user to the invitation's app account with the invited role, defaulting to "User".
	 * An existing member gets the role added, and a new member is created holding that role.
	 * Nothing happens when zaaid is unset, when the service maps to type -1, or when the app
	 * account service is missing.
	 */
	private void addToAppAccount(String zuid) throws ResourceException
	{
		if(Util.isValid(zaaid))
		{
			int type = IAMUtil.getAppAccountTypeByServiceName(appName);
			// -1 means the service has no app-account type, so there is nothing to add.
			if(type == -1 ) return;
			AccountsProto.Account.AppAccount.AppAccountService appaccount = Accounts.getAppAccountServiceURI(account.getZaid(), zaaid, type).GET();
			if(appaccount != null)
			{
				String role =  appAccRole;
				if(!Util.isValid(role))
				{
					role=	"User";
				}
				// The role is resolved by name within the app; an unknown name is only logged, and
				// no membership is written.
				AppResourceProto.App.Role userRole = AppResource.getRoleURI(appaccount.getAppName(), role).GET();
				if(userRole != null)
				{
					AccountsProto.Account.AppAccount.AppAccountService.AccountMember aamember = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) RestProtoUtil.GET(Accounts.getAccountMemberURI(account.getZaid(), zaaid, type, zuid));
					// POSTonPUT on the member role URI adds the role to an existing member; the
					// else branch creates the member with that one role.
					if(aamember != null)
					{
						RestProtoUtil.POSTonPUT(Accounts.getAccountMemberRoleURI(account.getZaid(), zaaid, type, zuid, userRole.getZarid()), AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(userRole.getZarid()).build());
					}
					else
					{
						aamember = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder().setZid(zuid).setZidType("user").addAccountMemberRole(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(userRole.getZarid())).build();
						Accounts.getAccountMemberURI(account.getZaid(), zaaid, type, zuid).POST(aamember);
					}
				}
				else
				{
					LOGGER.log(Level.WARNING,"User Role is null in Adding app account requested role " + appAccRole + " user role :: "+role);
				}
			}
		}
	}

	/**
	 * Declines the invitation. An app-account invitation sets reject status 2 on its details
	 * record, allowing a reinvite; any other invitation sets invite status 2. The digest is
	 * deleted, and a delete failure is only logged. The response carries the reject URL, or
	 * redirect=false when there is none.
	 */
	public void executeRejectAccountInvitation() throws Exception
	{
		AjaxResponse ar = new AjaxResponse(AjaxResponse.Type.JSON).setResponse(this.response);
		if(isValidRequest)
		{
			ar.addToData("redirect", true);
			if(zaaid != null)
			{
				Accounts.InvitationDetailsURI invdet = Accounts.getInvitationDetailsURI(account.getZaid(), emailId).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid)).build();
				if(invdet.GET() != null){
					invdet.addAttribute("reinvite.restrict", false).PUT(AccountsProto.Account.Invitation.InvitationDetails.newBuilder().setRejectStatus(2).build());
				}
			}
			else
			{
				Accounts.getInvitationURI(account.getZaid(), emailId).PUT(AccountsProto.Account.Invitation.newBuilder().setInviteStatus(2).build());
			}
			ar.addToData("reject", true);
			if (Util.isValid(rejectURL))
			{
				ar.addToData("url", rejectURL);
			}
			else
			{
				ar.addToData("redirect", false);
			}
			try
			{
				Accounts.getDigestURI("system", digestObj.getDigest()).DELETE();
			} catch (Exception e)
			{
				LOGGER.log(Level.FINE, "Exception in deleting digest", e);
			}
		}
		else
		{
			ar.addError("IAM.ERROR.GENERAL");
		}
		this.response.getWriter().print(CrossDomainUtil.getResponse(request, this.response, ar.toString(), false));
	}

	/**
	 * Renders the organisation merge screen. It needs orgMergeData, which validate() loads only
	 * for an admin accepting a merge, and it adds migration counts and conflict lists to the same
	 * kind of tags the invitation page uses.
	 */
	public void showAccountMergeInvitationPage() throws Exception
	{
		this.response.setContentType("text/html");
		Map<String, Object> tagMap = new HashMap<String, Object>();
		String orgName = "";
		if (account != null)
		{
			orgName = (Util.isValid(account.getDisplayName())) ? IAMEncoder.encodeHTML(account.getDisplayName()) : IAMEncoder.encodeHTML(account.getAccountName());
		}
		if (existingOrg != null)
		{
			tagMap.put("userexistingorg", IAMEncoder.encodeHTML(existingOrg.getDisplayName()));
			tagMap.put("currentorg", IAMEncoder.encodeHTML(account.getDisplayName()));
			tagMap.put("isSingleUserOrg", isSingleUserOrg);
			tagMap.put("isNotOrgAdmin", !isOrgAdmin);
			tagMap.put("userexistingadminmail", IAMEncoder.encodeHTML(existingAdminEmail));
			// Counts of users and groups in the invitee's current organisation show how much will
			// move in the merge.
			long migratingUserCount = com.adventnet.iam.internal.Util.ORGAPI.getOrgUsersCount(Long.parseLong(existingOrg.getZaid()));
			tagMap.put("migratingUserCount", migratingUserCount);
			AccountsProto.Account.Group[] groups = (AccountsProto.Account.Group[]) RestProtoUtil.GETS(Accounts.getGroupURI(Long.parseLong(existingOrg.getZaid())));
			if(groups != null)
			{
				tagMap.put("totalGroupsMigratingCount", groups.length);	
			}
		}
		tagMap.put("orgname", orgName);
		tagMap.put("app_display_name", app_display_name);
		tagMap.put("isvalidrequest", isValidRequest);
		tagMap.put("acceptinvitation", !isReject);
		tagMap.put("emailid", IAMEncoder.encodeHTML(orgMergeEmailId));
		tagMap.put("isalreadyorguser", isAlreadyOrgUser);
		tagMap.put("islogoutNeeded", islogoutNeeded);
		tagMap.put("currentloggedInuser", IAMEncoder.encodeHTML(currentloggedInuser));
		tagMap.put("isAlreadyJoined", isAlreadyJoined);
		tagMap.put("inActiveInvitation", inActiveInvitation);
		tagMap.put("firstName", firstName != null ? firstName : "");
		tagMap.put("lastName", lastName != null ? lastName : "");
		tagMap.put("isError", false);
		String currentURL = request.getRequestURL() + "?" + request.getQueryString();
		String logOutURL = IAMUtil.getLogoutURL(appName, currentURL);
		tagMap.put("logouturl", IAMEncoder.encodeHTMLAttribute(logOutURL));
		// A merge-data error still renders the page, with isError set for the template.
		if(orgMergeData.getIsError())
		{
			tagMap.put("isError", true);
		}
		tagMap.put("conflict", false);
		int appsMigratingCount = 0;
		// The assignment inside the condition records the number of apps being migrated; the list
		// and count are tagged only when it is above zero.
		if( (appsMigratingCount = orgMergeData.getTotalAppsMigrating().size()) > 0  ) 
		{
			tagMap.put("totalAppsMigrating", orgMergeData.getTotalAppsMigrating());
			tagMap.put("totalAppsMigratingCount", appsMigratingCount);
		}
		// Either kind of conflict sets conflict=true, and each kind then gets its own comma-joined
		// list; for example, services a and b give "a,b".
		if(orgMergeData.hasConflictServices() || orgMergeData.hasDirectoryConflict()) 
		{
			tagMap.put("conflict", true);
		    if(orgMergeData.hasConflictServices())
		    {
		    	tagMap.put("dataconflict", true);
		    	StringBuilder data = new StringBuilder();
		    	for(String d : orgMergeData.getConflictServices()){
		    		if(data.length() > 0)
		    		{
		    			data.append(",");
		    		}
		    		data = data.append(d);
		    	}
		    	tagMap.put("conflictservices", data.toString());
		    }
		    if(orgMergeData.hasDirectoryConflict())
		    {
		    	tagMap.put("directoryconflict", true);
		    	StringBuilder data = new StringBuilder();
		    	for(String d : orgMergeData.getDirectoryConflict()){
		    		if(data.length() > 0)
		    		{
		    			data.append(",");
		    		}
		    		data = data.append(d);
		    	}
		    	tagMap.put("directoryconflictservices", data.toString());
		    }
		}
		tagMap.put("tos_link",
				IAMEncoder.encodeHTMLAttribute(com.adventnet.iam.internal.Util.getTermsOfServiceURL(request, digestObj.getAppName())));
		tagMap.put("privacy_link",
				IAMEncoder.encodeHTMLAttribute(com.adventnet.iam.internal.Util.getPrivacyURL(request, digestObj.getAppName())));
		// Looks the user up again by identifier when validate() left uSer null.
		uSer = (uSer == null) ? com.adventnet.iam.internal.Util.USERAPI.getUser(emailId) : uSer;
		TemplateLoader.loadScreenContent(request, appName, ZA_ACCEPT_ACCOUNT_MERGE_INVITATION, tagMap, response.getWriter());
	}
	
	/**
	 * Accepts a merge invitation. It first raises the inviting organisation's user limit if
	 * needed, then merges only when the request is valid, a user exists and there are no service
	 * or directory conflicts. Otherwise it answers with IAM.ERROR.GENERAL.
	 */
	public void executeAcceptAccountMergeInvitation() throws Exception
	{
		AjaxResponse ar = new AjaxResponse(AjaxResponse.Type.JSON).setResponse(this.response);

		int toOrgLimit = com.adventnet.iam.internal.Util.ORGAPI.getOrgPolicy(Long.parseLong(zaid)).getMaxAllowedUsers(); 
		long toOrgCount = com.adventnet.iam.internal.Util.ORGAPI.getOrgUsersCount(Long.parseLong(zaid));
		long fromOrgCount = com.adventnet.iam.internal.Util.ORGAPI.getOrgUsersCount(Long.parseLong(uSer.getZaid()));
		// Combined members plus ten percent, using integer division: 40 + 15 = 55, plus 55/10 = 5,
		// gives 60, so a limit of 50 becomes 60.
		long totalAllowedUsersCount = toOrgCount + fromOrgCount;
		totalAllowedUsersCount += (totalAllowedUsersCount/10);
		if(totalAllowedUsersCount > toOrgLimit)
		{
			com.adventnet.iam.internal.Util.ORGAPI.updateOrgPolicy(Long.parseLong(zaid), OrgPolicy.Policy.MAX_USERS.getName(), String.valueOf(totalAllowedUsersCount));
		}
		if(isValidRequest && uSer != null)
		{
			ar.addToData("reject", false);
			if(!orgMergeData.hasConflictServices() && !orgMergeData.hasDirectoryConflict())
			{
				mergeAccounts();
				return;
			}
		}
		ar.addError("IAM.ERROR.GENERAL").print();
	}

	/**
	 * Moves the invitee's organisation into the inviting one, using the app accounts to migrate
	 * and the remote app accounts to delete from orgMergeData. It then clears tickets, marks the
	 * digest and invitation accepted, and returns the trusted redirect URI in a Register message.
	 */
	private void mergeAccounts() throws Exception
	{
		AjaxResponse ar = new AjaxResponse(AjaxResponse.Type.JSON).setResponse(response);
		CSUtil.mergeOrgs(existingOrg.getZaid(), zaid, orgMergeData.getZaaidsTobeMigrated(), orgMergeData.getDeleteRemoteZaaids(), true, true, false);
		IAMUtil.clearTicketCache(request, IAMUtil.getCurrentTicket());
		Accounts.getDigestURI("system", digestObj.getDigest()).PUT(AccountsProto.Account.Digest.newBuilder().setIsValidated(true).build());
		Accounts.getInvitationURI(account.getZaid(), emailId).PUT(AccountsProto.Account.Invitation.newBuilder().setInviteStatus(1).build());
		isValidRequest = false;
		acceptURL = com.adventnet.iam.internal.Util.getRedirectURLWithTrustedDomainCheck(IAMUtil.getLong(uSer.getZuid()), request, null, acceptURL);
		RepresentationProto.PBRepresentation.Builder pbrB = RepresentationProto.PBRepresentation.newBuilder()
				.setResourceType(Accounts.getRegisterURI().getResourceType());
		pbrB.setHttpResponseCode(200);
		RESTRepresentation output = new RESTRepresentation(pbrB);
		output.addMessage(AccountsProto.Register.newBuilder().setRedirectUri(acceptURL).build());
		ar = new AjaxResponse(AjaxResponse.Type.MESSAGE).addMessage(output.build());
		String crossResponse = CrossDomainUtil.getResponse(request, this.response, ar.toString(), false);
		this.response.getWriter().print(crossResponse);
	}

	/**
	 * Grants each listed OAuth client to the new user only when the client's creator belongs to
	 * the inviting account. The account ids are compared ignoring case, and a failure on one
	 * client is logged without stopping the others.
	 */
	private void addRestrictedOAuthClientstoUser(String zuid) {
			for(int i = 0; i < oauthClientZids.length(); i++ )
			{
				try
				{
					OAuthResourceProto.OAuthAppGroup.OAuthClient client = OAuth2Util.getClientfromClientZID(oauthClientZids.getString(i));
					if(zaid.equalsIgnoreCase(com.adventnet.iam.internal.Util.USERAPI.getZAIDFromZUID(client.getCreatedBy())) )
					{
						Accounts.getOAuthAllowedClientsURI(zaid, zuid).POST(AccountsProto.Account.User.OAuthAllowedClients.newBuilder().setAllowedClientZid(oauthClientZids.getString(i)).build());
					}
				}
				catch(Exception e)
				{
					LOGGER.log(Level.SEVERE, "Exception while adding client zid to user ",e);
				}
			}

	}
}

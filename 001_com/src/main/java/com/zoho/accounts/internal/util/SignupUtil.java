/*
 * Validates signup requests, registers the user and turns registration failures into
 * ICRESTException errors that carry a custom status code and a localized_message. It then builds
 * the JSON the signup page receives: redirect URL, tokens and unapproved or confirm-page flags,
 * plus follow-up CRM pushes and portal membership. addUserWithSession calls addUser and shapes its
 * Register result into that JSON, while doValidate runs the field checks on their own.
 * sendSignupOtp and the audit helpers read the per-request thread-local value
 * "audit_token_digest". The throttle rule is a static field that is built lazily from
 * configuration and can be rebuilt on demand.
 */
package com.zoho.accounts.internal.util;

import static com.adventnet.iam.xss.IAMEncoder.encodeHTMLAttribute;
import static com.adventnet.iam.xss.IAMEncoder.encodeJavaScript;

import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.IAMCookie.SameSiteCookie;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.security.RollingWindowThrottleRule;
import com.adventnet.iam.security.ThrottlesRule;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.adventnet.iam.servlet.PasswordValidator;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Register;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.Authenticator;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.SignupParams;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.phone.SMSQueue;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.QueryString;
import com.zoho.resource.RESTRepresentation;
import com.zoho.resource.RepresentationProto;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.RESTUtil;
import com.zoho.resource.util.ThreadLocalObjects;
import com.zoho.resource.util.logs.LogsRequestThreadlocal;

import java.sql.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignupUtil
{
	// signup
	public static final String SIGNUP_COOKIE_TEST="rct";
	/**
	 * Keys of the signup resource object that start with this prefix are copied into the
	 * registration's resource params with the prefix removed, so "r_address" becomes "address".
	 */
	public static final String RESOURCE_FIELD_PREFIX="r_";  
	public static final String[] SIGNUP_SCRIPT_PARAMS = {"servicename", "serviceurl", "portal", "scopes", "appname", "getticket", "partner_domain", "m_redirect", "stop_mredirect", "msignup", "send_app_link", "mobile_only", "IAM_CID", "service_language", "confirm_redirect_url","mode","load_country","stop_ufields"};	
	/**
	 * Cached throttle rule; null until getSignupThrottleRule or initSignupThrottleRule builds it,
	 * and it stays null if the configured threshold does not split into exactly two parts.
	 */
	public static ThrottlesRule signupThrottleRule = null;	

	private static final Logger LOGGER = Logger.getLogger(SignupUtil.class.getName());
	/**
	 * Writes a fresh random UUID under the test cookie name, scoped to the request's cookie
	 * domain. SameSite=None lets the cookie travel on cross-site requests, and browsers accept
	 * that setting only together with Secure, so both are set.
	 */
	public static void setSignupTestCookie(HttpServletRequest request,IAMResponse rep) {
		String regCookie = UUID.randomUUID().toString();
		IAMCookie adtCookie= new IAMCookie(SIGNUP_COOKIE_TEST,regCookie);
		adtCookie.setDomain(DataHandler.getInstance().getCookieDomain(request));
		adtCookie.setSecure(true);
		adtCookie.setSameSiteCookie(SameSiteCookie.NONE);
		rep.setCookie(adtCookie);	
	}

	/**
	 * Only checks that the test cookie is present and valid per Util.isValid; its value is not
	 * compared with the UUID that was issued.
	 */
	public static boolean hasSignupTestCookie(HttpServletRequest request) {
		return com.adventnet.iam.internal.Util.isValid(IAMUtil.getCookie(request, SIGNUP_COOKIE_TEST));
	}
	
	/**
	 * Runs the checks in a fixed order: email, mobile, password, username, then terms acceptance,
	 * each only when sp carries that field. The first failure throws an ICRESTException with a
	 * status code, a localized_message and usually an error column naming the field, so later
	 * checks are not reached. Returning normally means every applicable check passed.
	 */
	public static void doValidate(HttpServletRequest request, IAMResponse rep,SignupParams sp) throws ICRESTException{
		if(sp.hasEmail())
		{
			try
			{
				EmailValidator ev = new EmailValidator(sp.getEmail(),sp.getPortal(),sp.isClientAccount());
				ev.validateEmailRegistration();
			}
			catch(ResourceException ex)
			{	
				// Only an IAMException whose status maps to a StatusCode gets a field-specific
				// message; any other ResourceException, or a null status, falls through to the
				// general error thrown below.
				if(ex instanceof IAMException)
				{
					StatusCode statusCode = IAMStatusCode.getStatusCode(((IAMException) ex));
					if(statusCode != null)
					{
						String localizedMsg;
						// EMAIL_ADDRESS_ALREADY_EXISTS and USER_EXISTS_IN_ANOTHER_DC share one
						// message. Client accounts get a plain text, a federated signup (temp auth
						// token data in the thread local) gets a sign-in link plus the provider in
						// lower case, and others get the link from constructSignInURLFromReq. The
						// email is JavaScript-encoded and then HTML-attribute-encoded before it
						// goes into the message.
						if(StatusCode.EMAIL_ADDRESS_ALREADY_EXISTS == statusCode ||  StatusCode.USER_EXISTS_IN_ANOTHER_DC == statusCode)
						{
							JSONObject tempToken=null;
							if (sp.isClientAccount()) {
								localizedMsg = I18NUtil.getMessage("IAM.ERROR.EMAIL.EXISTS");
							}
							else if((tempToken = FSConsumerUtil.getTempAuthTokenDataFromThreadLocal())!=null){
								localizedMsg = I18NUtil.getMessage("IAM.FEDERATED.SIGNUP.EMAIL.EXISTS.ERROR",FSConsumerUtil.constructSignInURLFromReq(request, sp),encodeHTMLAttribute(encodeJavaScript(sp.getEmail())),tempToken.optString("provider").toLowerCase());
							}
							 else {
								localizedMsg = I18NUtil.getMessage("IAM.SIGNUP.ERROR.EMAIL.EXISTS",constructSignInURLFromReq(request, sp),encodeHTMLAttribute(encodeJavaScript(sp.getEmail())));
							}

						}
						else if(StatusCode.SIGNUP_BLOCKED_FOR_EMAIL_DOMAIN == statusCode)
						{
							// Both blocked-domain cases put the domain part of the email into the
							// message.
							localizedMsg = I18NUtil.getMessage("IAM.SIGNUP.ERROR.ORG.BLOCKED.EMAIL.DOMAIN",IAMUtil.getDomainFromEmail(sp.getEmail()));
						}
						else if(StatusCode.ZOHO_EMAIL_ID_CANT_ADD == statusCode)
						{
							localizedMsg = I18NUtil.getMessage("IAM.SIGNUP.ERROR.ZOHO.BLOCKED.EMAIL.DOMAIN",IAMUtil.getDomainFromEmail(sp.getEmail()));							
						}
						else
						{
							// Remaining codes take their key from getI18NKeyForSignupErrors, which
							// lists only five codes.
							localizedMsg=I18NUtil.getMessage(getI18NKeyForSignupErrors(statusCode));
						}
						throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
						.setCustomErrorCode(statusCode.getCode()).setCustomErrorMessage(statusCode.getMessage())
						.addCustomData("localized_message", localizedMsg)
						.setErrorColumn(sp.getMode().getModeFieldName());
					}
				}
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));				
			}
			// Runs only after the email passed validation, and only for non-client accounts. It
			// may throw a mandate error or rewrite sp's portal to the owning org's ZOID, and the
			// password-policy lookup below then uses that portal.
			if(!sp.isClientAccount()) {
				validateAddUserToOrg(sp.getEmail(), sp);
			}
		}
		if(sp.hasRecoveryMobile() || sp.hasMobileNumber())
		{
			// When both are given, the recovery mobile is validated and the primary mobile number
			// is not; sp's single country code applies to either.
			String mobile = sp.hasRecoveryMobile() ? sp.getRecoveryMobile() : sp.getMobileNumber();
			try
			{
				MobileNoValidator mnv= MobileNoValidator.getInstance(sp.getCountryCode(), mobile,AccountsInternalConst.MobileSMSUseCase.signup, request, null);
				if(!mnv.isValidMobileWithCountryCode())
				{
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
					.setCustomErrorCode(StatusCode.INVALID_MOBILE.getCode()).setCustomErrorMessage(StatusCode.INVALID_MOBILE.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.PHONE.ENTER.VALID.MOBILE"))
					.setErrorColumn(sp.getMode().getModeFieldName());					
				}
				// A recovery mobile is rejected outright for client accounts, and otherwise
				// refused once the number is linked to more accounts than MOBILE_MAP_COUNT_LIMIT
				// allows.
				if(sp.hasRecoveryMobile())
				{
					if(sp.isClientAccount())
					{
						throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
						.setCustomErrorCode(StatusCode.INVALID_MOBILE.getCode()).setCustomErrorMessage(StatusCode.INVALID_MOBILE.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.INVALID.REQUEST"));
					}

					if(mnv.isUserMobileCountExceeded())
					{
						throw new ICRESTException(ICRESTErrorCode.MORE_THAN_ALLOWED_LIMIT)
						.setCustomErrorCode(StatusCode.MOBILE_LINKED_WITH_MANY_ACCOUNTS.getCode()).setCustomErrorMessage(StatusCode.MOBILE_LINKED_WITH_MANY_ACCOUNTS.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.MOBILE.MAX.LINK.EXCEEDED.SIGNUP",AccountsConfiguration.MOBILE_MAP_COUNT_LIMIT.toStringValue()))
						.setErrorColumn("rmobile");
					}
				}
				else if (sp.hasMobileNumber() && DataHandler.getInstance().isMobileUserNameExists(sp.getPortal(), sp.getCountryCode(),sp.getMobileNumber()))
				{
					// A primary mobile that is already a login name in this portal fails with
					// ACCOUNT_ALREADY_EXISTS, using the same three-way message choice as the email
					// case: client, federated or plain sign-in link.
					JSONObject tempToken=null;
					String localizedMsg=null;
					if(sp.isClientAccount()) {
						localizedMsg=I18NUtil.getMessage("IAM.SIGNUP.ERROR.PHONENUMBER.EXISTS.PORTAL");
					}
					else if((tempToken=FSConsumerUtil.getTempAuthTokenDataFromThreadLocal())!=null) {
						localizedMsg=I18NUtil.getMessage("IAM.FEDERATED.SIGNUP.MOBILE.EXISTS.ERROR",FSConsumerUtil.constructSignInURLFromReq(request, sp),encodeHTMLAttribute(encodeJavaScript(sp.getMobileNumber())),tempToken.optString("provider").toLowerCase());
					}
					else {
						localizedMsg = I18NUtil.getMessage("IAM.SIGNUP.ERROR.PHONENUMBER.EXISTS",constructSignInURLFromReq(request, sp),encodeHTMLAttribute(encodeJavaScript(sp.getMobileNumber())));
					}
					throw new ICRESTException(ICRESTErrorCode.ACCOUNT_ALREADY_EXISTS)
					.setCustomErrorCode(StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getCode()).setCustomErrorMessage(StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getMessage())
					.addCustomData("localized_message",localizedMsg);
				}
			}
			catch (ResourceException e)
			{
				// IAMException statuses are mapped through getI18NKeyForSignupErrors, falling back
				// to the general message when the key is not valid, for example for any code
				// outside the five it lists.
				if(e instanceof IAMException)
				{
					StatusCode statusCode = IAMStatusCode.getStatusCode(((IAMException) e));
					String i18nKey = getI18NKeyForSignupErrors(statusCode);
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
					.setCustomErrorCode(statusCode.getCode()).setCustomErrorMessage(statusCode.getMessage())
					.addCustomData("localized_message", com.adventnet.iam.internal.Util.isValid(i18nKey) ? I18NUtil.getMessage(i18nKey) : I18NUtil.getMessage("IAM.ERROR.GENERAL"))
					.setErrorColumn(sp.getMode().getModeFieldName());
				}
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
		}

		if (sp.hasPassword()) 
		{
			String password = sp.getPassword();
			// The signup identity (email, or else the mobile number) and the chosen username are
			// handed to the validator together with the password under fixed keys.
			Map<String, Object> data = new HashMap<String, Object>();
			if(sp.hasEmail())
			{
				data.put("signup_email", sp.getEmail());
			}
			else if(sp.hasMobileNumber())
			{
				data.put("signup_email", sp.getMobileNumber());
			}
			data.put("user_name", sp.getUserName());
			AccountsProto.Account.AuthDomain.PasswordPolicy pwdPolicy = null;

			// The portal's default auth-domain policy is used when sp has a portal. A lookup
			// failure is only logged, and validation continues with a null policy, exactly as when
			// there is no portal.
			if(IAMUtil.isValid(sp.getPortal()))
			{
				try
				{
					pwdPolicy = com.adventnet.iam.internal.Util.authDomainAPI.getPasswordPolicy(sp.getPortal(), AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME);
				}
				catch(IAMException e)
				{
					LOGGER.log(Level.SEVERE, "Exception while retrieving password policy during signup ", e);
				}
			}
			PasswordValidator validator = new PasswordValidator(password, pwdPolicy, data);
			// Only the first reported error code becomes the response; its status and localized
			// message are derived from the same policy object.
			if(validator.getErrorCodes() != null && validator.getErrorCodes().size() > 0)
			{
				IAMErrorCode error = (IAMErrorCode) validator.getErrorCodes().get(0);
				StatusCode statusCode = PasswordValidator.getStatusCode(error);
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(statusCode.getCode()).setCustomErrorMessage(statusCode.getMessage())
				.addCustomData("localized_message", PasswordValidator.getErrorMessage(request, error, pwdPolicy)).setErrorColumn("password");
			}	
		}
		if(sp.hasUserName())
		{
			try
			{
				// A blocked name and a taken name both report USERNAME_ALREADY_EXISTS, so the
				// response does not tell them apart.
				if(com.adventnet.iam.internal.Util.isUserNameBlocked(sp.getUserName()) || DataHandler.getInstance().isUserNameExists(sp.getPortal(), sp.getUserName()))
				{
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(StatusCode.USERNAME_ALREADY_EXISTS.getCode()).setCustomErrorMessage(StatusCode.USERNAME_ALREADY_EXISTS.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.USERNAME.NOT.AVAILABLE"))
					.setErrorColumn("username");
				}
			}
			catch(ResourceException e)
			{
				LOGGER.log(Level.WARNING , "Signup- Exception while fetching username");
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));				
			}
		}
		// Terms are enforced only when the feature is on, the portal is not a client portal and sp
		// carries a tos field; a request without the field passes this check.
		if(AccountsConfiguration.IS_TOS_ENABLED.toBooleanValue() && !DataHandler.getInstance().isClientPortal() && sp.hasTos() && !sp.isTosAccepted())
		{
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.TERMS_AND_CONDITION_NOT_ACCEPTED.getCode()).setCustomErrorMessage(StatusCode.TERMS_AND_CONDITION_NOT_ACCEPTED.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.ACCOUNT.SIGNUP.POLICY.ERROR.TEXT"));
		}
	}

	/**
	 * Maps the five validation-type status codes to message keys and returns null for every other
	 * code; for example, INVALID_COUNTRY_CODE gives "IAM.SIGNUP.ERROR.DIALING.CODE". A null code
	 * makes the enum switch throw NullPointerException.
	 */
	public static String getI18NKeyForSignupErrors(StatusCode code)
	{
		switch (code)
		{
		case INVALID_EMAIL:
			return "IAM.ERROR.EMAIL.INVALID";
		case SIGNUP_NOT_ALLOWED:
			return "IAM.ERROR.SIGNUP.NOT.ALLOWED";
		case SIGNUP_NOT_ALLOWED_FOR_PLUS_CHAR:
			return "IAM.ERROR.EMAIL.SPECIAL.CHARACTER";
		case INVALID_MOBILE:
			return "IAM.PHONE.ENTER.VALID.MOBILE";
		case INVALID_COUNTRY_CODE:
			return "IAM.SIGNUP.ERROR.DIALING.CODE";
		default:
			return null;
		}
	}

	public static String constructSignInURLFromReq(HttpServletRequest request, SignupParams sp) 
	{
		String signInURL = com.adventnet.iam.internal.Util.getServerUrl(request) + "/signin?servicename=" + sp.getServiceName();		

		if(sp.hasServiceURL()) {
			signInURL = signInURL + "&serviceurl=" + com.adventnet.iam.internal.Util.encode(sp.getServiceURL());
		}		
		if(sp.hasMobileNumber()) {
			signInURL = signInURL + "&CC=" + com.adventnet.iam.internal.Util.encode(sp.getCountryCode());
		}
		if(sp.hasSignupURL())
		{
			signInURL = signInURL + "&signupurl=" + com.adventnet.iam.internal.Util.encode(sp.getSignupURL());
		}
		return signInURL;
	}

	/**
	 * Builds a Register message from sp and its resource object, POSTs it through registerURI and
	 * reads the outcome from the URI's representation. A non-200 response becomes an
	 * ICRESTException with a localized message; a 200 returns the first message of the
	 * representation as the created Register.
	 */
	public static Register addUser(HttpServletRequest request, IAMResponse rep,Accounts.RegisterURI registerURI,SignupParams sp) throws ICRESTException{
		ResourceObject resourceObject=sp.getResourceObject();
		JSONObject resourceParamsJSON = new JSONObject();

		// For example, resource keys r_industry and email give resourceParams {"industry": ...};
		// email is skipped because it lacks the prefix.
		for(String key:resourceObject.toJSONObject().keySet()){
			if(key.startsWith(SignupUtil.RESOURCE_FIELD_PREFIX)){
				resourceParamsJSON.put(key.substring(SignupUtil.RESOURCE_FIELD_PREFIX.length()), (Object) resourceObject.get(key));
			}
		}

		// Terms acceptance defaults to true and follows sp only when the feature is on and the
		// portal is not a client portal, the same condition doValidate uses.
		boolean tos = true;
		if(AccountsConfiguration.IS_TOS_ENABLED.toBooleanValue() && !DataHandler.getInstance().isClientPortal())
		{
			tos = sp.isTosAccepted();
		}
		Register.Builder rBuilder=Register.newBuilder().setAcceptTos(tos);

		if(resourceParamsJSON.length()>0){
			rBuilder.setResourceParams(resourceParamsJSON.toString());
		}

		rBuilder.setZaid(sp.getPortal()).setPortal(sp.getPortalName()).setAccountType(sp.getAccountType());
		rBuilder.setFirstName(sp.getFirstName()).setLastName(sp.getLastName());

		rBuilder.setUsername(sp.getUserName()).setPassword(sp.getPassword());

		// Language comes from "language" when present, otherwise from "service_language".
		rBuilder.setCountry((String) resourceObject.get("country")).setCountryState((String) resourceObject.get("country_state")).setLanguage(resourceObject.has("language")?(String) resourceObject.get("language"):(String) resourceObject.get("service_language"))
		.setTimezone((String) resourceObject.get("timezone"));
		rBuilder.setNewsletter(resourceObject.getBoolean("newsletter"));
		// Email takes precedence: when sp has both, only the email is sent as the login id. Email
		// signups set send.mail, while mobile signups attach the country code under an attribute
		// keyed by the number itself, "<mobile>_cc"; a recovery mobile gets the same treatment.
		if(sp.hasEmail()) {
			rBuilder.setEmail(sp.getEmail());
			registerURI.addAttribute("send.mail", "true");
		}
		else if(sp.hasMobileNumber()){
			rBuilder.setMobile(sp.getMobileNumber());	
			registerURI.addAttribute(sp.getMobileNumber()+"_cc", sp.getCountryCode());
		}
		if(sp.hasRecoveryMobile()) {
			rBuilder.setRecoveryMobile(sp.getRecoveryMobile());
			registerURI.addAttribute(sp.getRecoveryMobile()+"_cc",sp.getCountryCode());
		}

		// servicename and portal are always added to the query, and serviceurl only when present.
		QueryString qs = registerURI.getQueryString();
		qs.addParameter("servicename", sp.getServiceName()).addParameter("portal", sp.getPortal());
		if(sp.hasServiceURL())
		{
			qs.addParameter("serviceurl", sp.getServiceURL());
		}
		try
		{
			// The current REST URI and, when set, the signup mode travel as request attributes
			// alongside the POST.
			registerURI.addAttribute("ZA_CURRENT_ICREST_URI", rep.getRestUri());
			if(sp.getMode()!=null)
			registerURI.addAttribute("mode", sp.getMode().getMode());

			registerURI.POST(rBuilder.build());
		}
		catch(ResourceException ex)
		{
			// A POST failure is only logged; the response code in the representation below decides
			// whether the signup succeeded.
			LOGGER.log(Level.WARNING,ex.getMessage(),ex);
		}

		RESTRepresentation representation = registerURI.getRepresentation();
		RepresentationProto.PBRepresentationOrBuilder pbr = representation.getPBROrBuilder(); 
		if(pbr.getHttpResponseCode() != 200)
		{
			IAMException exception = new IAMException(pbr.getErrorCode());
			StatusCode statusCode = null;
			// Error code A103 maps to ACCOUNT_MARKED_AS_SPAM here; every other code goes through
			// the generic IAMStatusCode mapping.
			if(exception.getErrorCodeObj() == IAMErrorCode.A103) 
			{
				statusCode = StatusCode.ACCOUNT_MARKED_AS_SPAM;
			}
			else {
				statusCode = IAMStatusCode.getStatusCode(exception);
			}

			ICRESTException ex;
			if(statusCode != null)
			{
				String localizedMsg;
				// Unlike doValidate, this message carries the mobile number when the signup had no
				// email, and there is no federated variant.
				if(StatusCode.EMAIL_ADDRESS_ALREADY_EXISTS == statusCode ||  StatusCode.USER_EXISTS_IN_ANOTHER_DC == statusCode)
				{
					if(sp.isClientAccount()) {
						localizedMsg = I18NUtil.getMessage("IAM.ERROR.EMAIL.EXISTS");
					}
					else
					localizedMsg = I18NUtil.getMessage("IAM.SIGNUP.ERROR.EMAIL.EXISTS",constructSignInURLFromReq(request, sp),encodeHTMLAttribute(encodeJavaScript(sp.hasEmail()?sp.getEmail():sp.getMobileNumber())));
				}
				else if(StatusCode.SIGNUP_BLOCKED_FOR_EMAIL_DOMAIN == statusCode)
				{
					localizedMsg = I18NUtil.getMessage("IAM.SIGNUP.ERROR.ORG.BLOCKED.EMAIL.DOMAIN",IAMUtil.getDomainFromEmail(sp.getEmail()));
				}
				else if(StatusCode.SIGNUP_BLOCKED_FOR_ORG_DOMAIN_IN_OTHER_DCS == statusCode)
				{
					// For this status, the error cause from the remote response becomes the
					// user-facing message; the column and location are set further down.
					localizedMsg = pbr.getErrorCause();
				}
				else if(StatusCode.ZOHO_EMAIL_ID_CANT_ADD == statusCode)
				{
					localizedMsg = I18NUtil.getMessage("IAM.SIGNUP.ERROR.ZOHO.BLOCKED.EMAIL.DOMAIN",IAMUtil.getDomainFromEmail(sp.getEmail()));
				}
				else if(StatusCode.TERMS_AND_CONDITION_NOT_ACCEPTED == statusCode)
				{
					localizedMsg = I18NUtil.getMessage("IAM.ACCOUNT.SIGNUP.POLICY.ERROR.TEXT");
				}
				else if(StatusCode.UNAPPROVED_USERS_LIMIT_EXCEEDED == statusCode)
				{
					// The admin contact email is looked up through the portal's org. Any failure
					// leaves it as an empty string, which is then passed to
					// SigninUtil.getMorphedEmail.
					String adminEmail;
					try
					{
						adminEmail = DataHandler.getInstance().getOrgContactSupportEmail(com.adventnet.iam.internal.Util.ORGAPI.getOrg(IAMUtil.getLong(sp.getPortal())));
					}
					catch(Exception e)
					{
						adminEmail = "";
					}
					
					localizedMsg = I18NUtil.getMessage("IAM.SIGNIN.ERROR.UNAPPROVED.USERS.LIMIT.EXCEEDED", SigninUtil.getMorphedEmail(adminEmail));
				}
				else
				{
					// Fallback order for other codes: the key from getI18NKeyForSignupErrors, then
					// the representation's own localized message, then the general error text.
					String i18nKey = getI18NKeyForSignupErrors(statusCode);
					localizedMsg = com.adventnet.iam.internal.Util.isValid(i18nKey) ? I18NUtil.getMessage(i18nKey) : (pbr.hasLocalizedMessage() ? pbr.getLocalizedMessage() : I18NUtil.getMessage("IAM.ERROR.GENERAL"));
				}
				ex = new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(statusCode.getCode()).setCustomErrorMessage(statusCode.getMessage())
				.addCustomData("localized_message", localizedMsg);
			}
			else
			{
				// When the code has no StatusCode, the raw error code and cause from the
				// representation are passed through unchanged.
				ex = new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(pbr.getErrorCode()).setCustomErrorMessage(pbr.getErrorCause())
				.addCustomData("localized_message", pbr.hasLocalizedMessage() ? pbr.getLocalizedMessage() : I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			if(pbr.getErrorColumnCount() > 0)
			{
				// Only the first reported column is used. The generic name "emailormobile" is
				// replaced by the field name of sp's mode, and other column names pass through as
				// reported.
				ex.setErrorColumn(("emailormobile".equals(pbr.getErrorColumn(0)) ? sp.getMode().getModeFieldName() : pbr.getErrorColumn(0)));
			}
			// Overrides any column set above with "email" and adds the thread-local "location"
			// value to the error.
			if(StatusCode.SIGNUP_BLOCKED_FOR_ORG_DOMAIN_IN_OTHER_DCS == statusCode)
			{
				ex.setErrorColumn("email");
				ex.addCustomData("location",(String)ThreadLocalObjects.getThreadLocal("location"));
			}
			
			throw ex; 
		}
		// Relies on a successful representation holding at least one message, with the first being
		// a Register.
		return (Register) representation.getMessages().get(0);
	}

	/**
	 * Registers through addUser and turns the Register into the page's JSON: redirecturl, zaid and
	 * zuid, plus, depending on the case, ott, CustomDataToken, isOtherDomain, showconfirmpage or
	 * the unapproved-page data. Steps after registration (temp token removal, CRM push, portal
	 * membership) log their failures and do not undo the signup. A null Register yields an empty
	 * object.
	 */
	public static JSONObject addUserWithSession(HttpServletRequest request, IAMResponse iamResponse,Accounts.RegisterURI registerURI,SignupParams sp) throws ICRESTException{
		// skip.session is true when the Referer and this server name have no matching domain. It
		// is set before addUser so the POST carries it, and it also selects the ticket branch
		// below.
		boolean skipSession = com.adventnet.iam.internal.Util.getMatchedDomainForURLs(request.getHeader("Referer"),request.getServerName()) == null;
		registerURI.addAttribute("skip.session", String.valueOf(skipSession));
		Register reg=addUser(request, iamResponse, registerURI, sp);
		JSONObject response=new JSONObject();
		if(reg!=null){	

			// A temp auth token present in the thread local is deleted once the account exists; a
			// failure here is only logged.
			if(com.adventnet.iam.internal.Util.getTempAuthTokenFromThreadLocal()!=null)
				{
				 try
				 {
					CSPersistenceAPIImpl.deleteTempToken(com.adventnet.iam.internal.Util.getTempAuthTokenFromThreadLocal().getToken());
				 }
				catch(IAMException e)
				{
					LOGGER.log(Level.WARNING,"exception while deleting temptoken from thread local",e);  
				}
				}

			String redirectUrl = null;
			AccountsSetup.getInstance().storeAPIInvoker(request,iamResponse,reg.getZuid());
			User user = null; 
			try 
			{
				user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(reg.getZuid());
			}
			catch(Exception ex)
			{
				// user stays null and is treated as approved
			}
			// A failed user lookup leaves user null, which counts as approved here.
			boolean isUnapprovedUser = user != null && user.isUnapproved();
			// Exactly one branch applies. An unapproved user gets a one-time CORS temp token as
			// ott and no redirect URL. A skipSession signup gets a ticket and a redirect to the
			// register-session page. Otherwise the Register's own redirect URI is used.
			if(isUnapprovedUser)
			{
				try
				{				
					final String ott=CSPersistenceAPIImpl.generateTempTokenForCORS(request, reg.getZaid(),reg.getZuid());
					if(com.adventnet.iam.internal.Util.isValid(ott))
					{
						response.put("ott", ott);
					}
					else
					{
						LOGGER.log(Level.WARNING, "Temptoken was null and not sent in response");
					}
				}							
				catch(Exception ex)
				{
					LOGGER.log(Level.WARNING, "Exception while sending one time token for custom fields", ex);			
				}
			}
			else if(skipSession)
			{
				try
				{
					String appDomain = DataHandler.getInstance().getCookieDomain(request);
					String ticket = Authenticator.generateAdtWithTokenPairAuthToken(request, user, appDomain, -1);
					// With ticket T, service URL U and service name S, params become ticket=<enc
					// T>&serviceurl=<enc U>&servicename=<enc S>, appended to the register-session
					// page URL; the raw ticket is also returned as CustomDataToken.
					String params = "ticket=" + com.adventnet.iam.internal.Util.encode(ticket);
					if(sp.hasServiceURL())							
					{
						params += "&serviceurl=" + com.adventnet.iam.internal.Util.encode(sp.getServiceURL());
					}
					params += "&servicename=" + com.adventnet.iam.internal.Util.encode(sp.getServiceName());
					redirectUrl = RESTUtil.addParams(com.adventnet.iam.internal.Util.getCurrentIAMServerURL(request) + com.adventnet.iam.internal.Util.AccountsUIURLs.REGISTER_SESSION_PAGE.getURI(), params);
					response.put("CustomDataToken", ticket);
				}
				catch(ResourceException e)
				{
					LOGGER.log(Level.WARNING, "Exception while generating token pair temp session", e);
				}
			}
			else
			{
				redirectUrl=reg.getRedirectUri();
				// With an OAuthorize URI, the ticket is read from the redirect URL's query; for
				// example, ".../p?a=1&ticket=abc" gives CustomDataToken "abc". A URL that splits
				// into anything other than two parts on "?", or a ticket value containing "=",
				// yields no token.
				if(reg.hasOauthorizeUri()){
					String[] splitURI=redirectUrl.split("\\?");
					if(splitURI.length == 2)
					{
						String queryParams = splitURI[1];
						for(String queryParam : queryParams.split("&"))
						{
							String[] splitParam = null;
							if(queryParam.startsWith("ticket=") && (splitParam = queryParam.split("=")).length == 2)
							{
								response.put("CustomDataToken", splitParam[1]);
								break;
							}
						}
					}
					// Because it sits inside the hasOauthorizeUri check, isOtherDomain is only
					// ever written as true.
					response.put("isOtherDomain", reg.hasOauthorizeUri());
				}
			}
				// Runs after the branches above, so a ticket found in the token params replaces
				// any CustomDataToken set earlier. The pattern captures only lowercase letters,
				// digits, dots and hyphens, so the match ends at the first other character.
				if(reg.hasTokenParams()){
				Pattern EMAIL_DOMAIN_PATTERN = Pattern.compile("ticket=((?:[a-z0-9\\.\\-])+)");
				Matcher matcher = EMAIL_DOMAIN_PATTERN.matcher(reg.getTokenParams());
				if (matcher.find()) {
					response.put("CustomDataToken", matcher.group(1));
				}
			}
			// The unapproved page takes precedence over the confirm page. redirecturl is written
			// in every case and is null for unapproved users.
			if(isUnapprovedUser)
			{
				response.put("show_unapproved_page", true);
				response.put("unapproved_tpl_data", getUserInfoForTPL(user));
			}
			else if(reg.getShowconfirmpage()){
				response.put("showconfirmpage",true);
			}
			response.put("redirecturl",redirectUrl);
			response.put("zaid", reg.getZaid());
			response.put("zuid",reg.getZuid());
			try
			{
				// CRM pushes happen only when the service opts in through
				// push.signup.data.to.crm.services. The service-creation push further needs
				// crm.push.potential.for.user.signup true and push.crm.is.bundle false. Signup
				// data goes out when a reference value or a valid phone is present, and any
				// exception is logged without affecting the response.
				if(IAMUtil.isValid(sp.getServiceName()) && "true".equals(AppConfiguration.getConfiguration(sp.getServiceName(), "push.signup.data.to.crm.services", "false")))
				{
					String serviceName = sp.getServiceName();
					if("true".equals(AppConfiguration.getConfiguration(serviceName, "crm.push.potential.for.user.signup", "false")) && "false".equals(AppConfiguration.getConfiguration(serviceName, "push.crm.is.bundle", "false")))
					{
						AuditProxy.getAuditAPI().sendUserSignupNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM, serviceName, reg.getZuid(), request.getRemoteAddr(), AccountsConstants.SignInPrimaryModes.PASSWORD.getPrimaryMode());					
					}
					// The (Object) cast picks the Object overload of String.valueOf, which turns a
					// null value into the text "null".
					String markRef = String.valueOf((Object) sp.getResourceObject().get("ref_value"));
					String mobileNumber = String.valueOf((Object) sp.getResourceObject().get("r_address/1.phone"));
					if(IAMUtil.isValid(markRef) || Util.isValidPhoneNumber(mobileNumber))
					{
						int employeeCount = IAMUtil.getInt(String.valueOf((Object) sp.getResourceObject().get("x_employee_count")));
						AuditProxy.getAuditAPI().sendCRMSignupDataNotification(reg.getZuid(), sp.getCountryCode(), mobileNumber, markRef, employeeCount, IAMUtil.getRemoteUserIPAddress(request));
					}
				}
			}
			catch(Exception ex)
			{
				LOGGER.log(Level.WARNING, "Exception while pushing crm signup data", ex);
			}
			
			// When a valid current ZAAID exists, the new user is added as a member of that
			// account; a failure is logged only.
			String zaaid = ClientPortalUtil.getCurrentZAAID();
			if(com.adventnet.iam.internal.Util.isValid(zaaid))
			{
				try
				{
					ClientPortalUtil.addPortalAccountMember(reg.getZuid(), zaaid, sp.getServiceName());
				}
				catch(Exception ce)
				{
					LOGGER.log(Level.WARNING, "Exception while updating account member", ce);
				}
			}
		}
		return response;
	}

	/**
	 * Sends a signup verification code by SMS for a phone id, or by mail otherwise. When temp
	 * token data already sits in the thread local, its stored details and code are reused, so a
	 * resend carries the same code. Otherwise new details are built from sp, id and asResponse.
	 * Returns {"otptoken": digest} when no temp auth token was present, and null otherwise.
	 */
	public static JSONObject sendSignupOtp(HttpServletRequest request, SignupParams sp, String asResponse, String id) throws Exception 
	{
		AccountsProto.Account.User.AuthToken at = com.adventnet.iam.internal.Util.getTempAuthTokenFromThreadLocal();
		JSONObject atdetails=com.adventnet.iam.internal.Util.getTempAuthTokenDataFromThreadLocal();
		if(atdetails==null)
		{
			// at is cleared so that a request without stored details is handled as a first send:
			// signup use case and a new or updated temp token.
			at = null;
			atdetails = new JSONObject();
			atdetails.put("id", id);
			atdetails.put("mode", sp.getMode());
			atdetails.put("antispam", asResponse);
			atdetails.put("iscaptchaverified", sp.getResourceObject().has("cdigest"));
			atdetails.put("verification_code", MailUtil.Generator.VerificationCode.generate());
			// For phone ids, the number is validated for the signup use case before the country
			// and creation time "ct" are stored; "ct" later feeds the SMS expiry text.
			if(IAMUtil.isValidPhoneNumber(id)) 
			{
				MobileNoValidator.getInstance(sp.getCountryCode(), new UserPhone(id).getPhoneNumber(),AccountsInternalConst.MobileSMSUseCase.signup, IAMUtil.getCurrentRequest(), null).validateMobile();
				atdetails.put("country", sp.getCountryCode());
				atdetails.put("ct", System.currentTimeMillis());
			}
			atdetails.put("portal", sp.getPortal());
			atdetails.put("serviceName", sp.getServiceName());
		}
		JSONObject userdetails =new JSONObject();
		// The service name from stored details is overridden by sp's when sp is valid, and
		// FIRST_NAME is added only when it is valid.
		String serviceName = atdetails.optString("serviceName");
		if(com.adventnet.iam.internal.Util.isValid(sp))
		{
			String firstname = sp.getFirstName();
			if(com.adventnet.iam.internal.Util.isValid(firstname))
			{
				userdetails.put("FIRST_NAME", firstname);
			}
			serviceName = sp.getServiceName();
		}
		userdetails.put("APP_NAME",serviceName);
		
		Locale locale=request.getLocale();
		// Locale en_US gives language "en_US", cLang "en" and languageVariant "US"; locale "en"
		// gives a null variant; a null locale leaves all three null.
		String language=request.getLocale()!=null?request.getLocale().toString():null;
		String cLang=language !=null?language.split("_")[0]:null;
		
		if(IAMUtil.isValidPhoneNumber(atdetails.getString("id"))) {
			String validitytime=SMSUtil.getExpiryForMessage((User)null,language,atdetails.optLong("ct"));
			String country=atdetails.optString("country","");
			String languageVariant=language!=null && language.contains("_") && language.split("_").length>=2?language.split("_")[1]:null;
			
			DataHandler handler = DataHandler.getInstance();
			// The SMS audit uses the current client-portal ZAID, or "system" outside a client
			// portal, with "_zuid" appended for the user field.
			String auditZAID = handler.isClientPortal() ? ClientPortalUtil.getCurrentZAID() : "system";
			String message = handler.getSMSTemplate(AccountsInternalConst.MobileSMSUseCase.signup, locale,validitytime,serviceName);
		
			// A resend (at present) is queued with the signup_resend use case, and a first send
			// with signup.
			SMSQueue.enqueue(SMS.SMSType.verification_sms, auditZAID,auditZAID+ "_zuid","system",new UserPhone(atdetails.getString("id")).getPhoneNumber(),country, cLang, languageVariant,atdetails.optString("verification_code"),message,validitytime, at != null ? AccountsInternalConst.MobileSMSUseCase.signup_resend : AccountsInternalConst.MobileSMSUseCase.signup,null);
		}
		else {
			// The mail validity text is now plus TMP_TOKEN_VALIDTY minutes; for example, 15 gives
			// 15*60*1000 = 900000 ms ahead.
			userdetails.put("VALIDITY_TIME",com.adventnet.iam.internal.Util.getDateFormat(true,false).format(new Date(System.currentTimeMillis()+AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue()*60*1000)));
			MailUtil.sendSignupOTPMail(atdetails.optString("id"), atdetails.optString("verification_code"),cLang, userdetails, IAMUtil.isValid(sp) ? sp.getCountryCode(): null);
		}

		// loginIdChanged is false when the parameter is absent. It chooses between updating the
		// existing temp token's details and creating a new token.
		boolean loginIdChanged = Boolean.parseBoolean(request.getParameter("loginIdChanged"));

		if(at==null) {
			// The thread-local "audit_token_digest" is decrypted with the same label that
			// generateTokenDigestForAudit encrypts with, giving the token stored server side; the
			// encrypted form is what the client receives as otptoken.
			String temptoken = (String)ThreadLocalObjects.getThreadLocal("audit_token_digest");
			if(loginIdChanged)
			{
				CSPersistenceAPIImpl.updateTempTokenDetails(null,CryptoUtil.EARDecrypt("accounts.ear.secret.label", temptoken, true),atdetails.toString());
			}
			else
			{
				// New tokens belong to the "system" user, are typed as signup tokens and record
				// the user agent and remote IP.
				CSPersistenceAPIImpl.generateTempToken("system" , "system_zuid", atdetails.toString(),true, com.adventnet.iam.internal.Util.getTempTokenValidity(), AccountsConstants.TokenType.signup.name(), IAMUtil.getUserAgent(request), IAMProxy._getIAMInstance().getRemoteIPAddr(request), CryptoUtil.EARDecrypt("accounts.ear.secret.label", temptoken, true));
			}
			
			JSONObject jobj = new JSONObject();
			jobj.put("otptoken", temptoken);
			return jobj;
		}
		return null;
	}

	/**
	 * Picks the post-signup destination. A null serviceURL defaults to the "AaaServer" app URL,
	 * and client signups return it unchanged. A trusted URL is returned directly when it shares a
	 * cookie domain with this server, otherwise it is wrapped in an OAuthorize URL. Untrusted URLs
	 * go through the trusted-domain redirect helper. Any exception is logged and the possibly
	 * defaulted serviceURL is returned.
	 */
	public static String getRedirectURL(HttpServletRequest request,String serviceName,String serviceURL, boolean isClient)
	{
		try
		{
			serviceURL = serviceURL == null ? Util.getAppURL("AaaServer") :  serviceURL;

			if(isClient)
			{
				return serviceURL;
			}
			if(IAMUtil.isTrustedDomain(serviceURL))
			{
				String cookiedomain = com.adventnet.iam.internal.Util.getMatchedDomainForURLs(request.getServerName(),serviceURL);
				return cookiedomain == null ? Util.getOAuthorizeUrl(serviceName,serviceURL,request.getContextPath()) : serviceURL; 
			}
			return com.adventnet.iam.internal.Util.getRedirectURLWithTrustedDomainCheck( -1L, request, serviceName, serviceURL);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception while constructing IAM3 SignUp redirect url " + serviceURL,e);
			return serviceURL;
		}
	}

	/**
	 * Registration is open only when enable.user.registration is true (default true) and
	 * block.user.registration is false (default false).
	 */
	public static boolean isRegistrationEnabled()
	{
		return (Boolean) AccountsConfiguration.getConfigurationTyped("enable.user.registration", true)
				&& !(Boolean) AccountsConfiguration.getConfigurationTyped("block.user.registration", false);
	}
	
	
	/**
	 * Defaults to true when the key is not configured.
	 */
	public static boolean isPortalRegistrationEnabled()
	{
		return (Boolean) AccountsConfiguration.getConfigurationTyped("enable.portal.user.registration", true);
	}

	/**
	 * The unsynchronized null check skips locking once the rule exists, and the synchronized init
	 * checks again before building. Returns null if the configured threshold is malformed.
	 */
	public static ThrottlesRule getSignupThrottleRule()
	{
		if(signupThrottleRule == null)
		{
			initSignupThrottleRule(false);
		}
		return signupThrottleRule;
	}

	/**
	 * isReinit forces a rebuild from current configuration. The threshold reads "window,count"
	 * with default "30M,10", giving a rolling window "30M" and a limit of 10. A value that does
	 * not split into exactly two parts leaves the previous rule in place, or null on a first
	 * build.
	 */
	public static synchronized void initSignupThrottleRule(boolean isReinit)
	{
		if(signupThrottleRule ==null || isReinit)
		{
			ThrottlesRule throttlesRule = new ThrottlesRule(ThrottlesRule.Windows.ROLLING,ThrottlesRule.Scopes.SERVICE);

			String signupCaptchaThreshold = AccountsConfiguration.getConfiguration("new.signup.captcha.threshold", "30M,10");
			String[] thresholds = signupCaptchaThreshold.split(",");
			if(thresholds.length == 2)
			{
				RollingWindowThrottleRule rollingThrottleRule = new RollingWindowThrottleRule(thresholds[0],IAMUtil.getInt(thresholds[1]),true);
				throttlesRule.addThrottle(rollingThrottleRule);

				signupThrottleRule = throttlesRule;
			}
		}
	}

	/**
	 * With default mode m and request servicename=S, the result is <server><register
	 * page>?mode=m&servicename=S. serviceurl and service_language are encoded here before being
	 * appended, while servicename is not.
	 */
	public static String getSignupURL(HttpServletRequest request)
	{
		String signupUrl = new StringBuilder(com.adventnet.iam.internal.Util.getServerUrl(request)).append(com.adventnet.iam.internal.Util.AccountsUIURLs.REGISTER_PAGE.getURI()).append("?mode=").append(DataHandler.getInstance().getDefaultSignupMode().getMode()).toString();
		signupUrl = IAMUtil.isValid(request.getParameter("servicename")) ? IAMUtil.appendParam(signupUrl, "servicename", request.getParameter("servicename")) : signupUrl;
		signupUrl = IAMUtil.isValid(request.getParameter("serviceurl")) ? IAMUtil.appendParam(signupUrl ,"serviceurl", com.adventnet.iam.internal.Util.encode(request.getParameter("serviceurl"))) : signupUrl;
		signupUrl = IAMUtil.isValid(request.getParameter("service_language")) ? IAMUtil.appendParam(signupUrl, "service_language", com.adventnet.iam.internal.Util.encode(request.getParameter("service_language"))) : signupUrl;
		return signupUrl;
	}	

	/**
	 * Acts only when the email's domain is a verified org domain whose policy allows adding users
	 * on signup. If sp opted in, the signup moves into that org by setting sp's portal to the
	 * org's ZOID; otherwise it throws MANDATE_ADD_USER_TO_ORG_ON_SIGNUP with org_data for the
	 * client. An unknown or unverified domain, a missing policy or any other lookup failure lets
	 * the signup continue unchanged.
	 */
	@SuppressWarnings("deprecation")
	public static void validateAddUserToOrg(String email, SignupParams sp) throws ICRESTException
	{
		String domain = IAMUtil.getDomainFromEmail(email);
		try
		{
			OrgDomain orgDomain = com.adventnet.iam.internal.Util.ORGAPI.getOrgDomain(domain);
			if(orgDomain != null && orgDomain.isVerified())
			{
				OrgPolicy orgPolicy = com.adventnet.iam.internal.Util.ORGAPI.getOrgPolicy(orgDomain.getZOID());
				if(orgPolicy != null && orgPolicy.allowAddUserToOrgOnSignup())
				{
					if(sp.isAddUserToOrg())
					{
						sp.setPortal(String.valueOf(orgDomain.getZOID()));
						return;
					}
					String localizedMsg = I18NUtil.getMessage("IAM.EMAIL.MANDATE.ADD.USER.TO.ORG.ON.SIGNUP", domain);
					String errorMsg = I18NUtil.getMessage("IAM.EMAIL.ERROR.MANDATE.ADD.USER.TO.ORG.ON.SIGNUP", domain);
					JSONObject orgData = new JSONObject().put("error_msg", errorMsg);
					// pwd_policy is attached only when password.info.error.codes is on (default
					// true), and is built from the org's password policy by getPasswordPolicyInfo.
					if((Boolean) AccountsConfiguration.getConfigurationTyped("password.info.error.codes",true)) {
						PasswordPolicy pwdPolicy = com.adventnet.iam.internal.Util.ORGAPI.getPasswordPolicy(orgDomain.getZOID());
						orgData.put("pwd_policy",getPasswordPolicyInfo(WebClientUtil.getPasswordPolicy(pwdPolicy)));
					}
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(StatusCode.MANDATE_ADD_USER_TO_ORG_ON_SIGNUP.getCode()).setCustomErrorMessage(StatusCode.MANDATE_ADD_USER_TO_ORG_ON_SIGNUP.getMessage())
					.addCustomData("localized_message", localizedMsg)
					.addCustomData("org_data", orgData)
					.setErrorColumn(sp.getMode().getModeFieldName());
				}
			}
		}
		catch(ICRESTException e)
		{
			// Rethrown ahead of the general catch so the mandate error is not turned into a
			// logged-and-ignored failure.
			throw e;
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while retrieving orgdomain or orgpolicy during signup ", e);
		}
	}
	
	/**
	 * Handling {@link ICRESTException}'s with Audit pushes.
	 * @param signupType
	 * @param mode
	 * @param idp
	 * @param identifier
	 * @param serviceName
	 * @param ex
	 * @throws ICRESTException
	 */
	public static void handleExceptionWithAudit(AccountsAuditConstants.AuditSignupType signupType, AccountsInternalConst.SignupMode mode,AccountsConstants.IdentityProvider idp,String identifier, String serviceName,ICRESTException ex) throws ICRESTException
	{		
		// The audit records the exception's custom error code; the same exception is then
		// rethrown, so this method never returns normally.
		doAudit(AccountsAuditConstants.FeatureStatisticsAudit.SignupFailureAudit, signupType, mode, idp, identifier, serviceName, ex.getCustomErrorCode());
		throw ex;
	}
	
	/**
	 * Takes the audit token from the thread-local "audit_token_digest", which may be null, and
	 * delegates to the full overload.
	 */
	public static void doAudit(AccountsAuditConstants.FeatureStatisticsAudit feature, AccountsAuditConstants.AuditSignupType signupType, AccountsInternalConst.SignupMode signupMode, AccountsConstants.IdentityProvider idp, String identifier, String serviceName, String errorCode)
	{
		String signupAuditToken = (String)ThreadLocalObjects.getThreadLocal("audit_token_digest");
		doAudit(feature, signupType, signupMode, idp, identifier, serviceName, errorCode, signupAuditToken);
	}
	
	/**
	 * Sends a feature-statistics audit for the current request with service id, request id, IP,
	 * user agent, token, time, signup type, numeric mode and identity provider. Failures are
	 * logged and never reach the caller.
	 */
	public static void doAudit(AccountsAuditConstants.FeatureStatisticsAudit feature, AccountsAuditConstants.AuditSignupType signupType, AccountsInternalConst.SignupMode signupMode, AccountsConstants.IdentityProvider idp, String identifier, String serviceName, String errorCode, String signupAuditToken)
	{
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		int appId = com.adventnet.iam.internal.Util.getServiceId(serviceName);
		try
		{
			AuditProxy.getAuditAPI().doFeatureStatisticsAudit( null, null, feature.getAsInt(), appId, LogsRequestThreadlocal.getRequestID(), IAMProxy._getIAMInstance().getRemoteIPAddr(request), IAMUtil.getUserAgent(request), signupAuditToken, System.currentTimeMillis(), signupType.getValue(), IAMUtil.getInt(signupMode.getMode()), idp.dbValue(), errorCode, identifier, ClientPortalUtil.isClientServer());
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while pushing signup failure audit", e);
		}
	}
	
	/**
	 * Builds "system.system_zuid." followed by a SHA-512 hex over the current time and a random
	 * code, then EAR-encrypts the result under the label that sendSignupOtp decrypts with.
	 */
	public static String generateTokenDigestForAudit() throws Exception 
	{
		String token = "system.system_zuid.";
		token += CodecUtil.sha512Hex(String.valueOf(System.currentTimeMillis()),MailUtil.Generator.RandomCode.generate());

		return CryptoUtil.EAREncrypt("accounts.ear.secret.label", token  ,true);
	}

	/**
	 * Turns a password-policy JSON into rule entries, each with an IAMErrorCode, a localized
	 * message and the limits it uses. Seven entries are always present, and the common PP100 entry
	 * is added only when password.info.common.error.message is on. Missing keys read as 0 or false
	 * through optInt and optBoolean.
	 */
	public static JSONArray getPasswordPolicyInfo(JSONObject pp)
	{
		JSONArray passwordInfo = new JSONArray();
		passwordInfo.put(new JSONObject().put("ErrorCode", IAMErrorCode.PP101).put("message", I18NUtil.getMessage("IAM.ERROR.PASS.LEN", pp.optInt("min_length"))).put("minLength", pp.optInt("min_length")));
		passwordInfo.put(new JSONObject().put("ErrorCode", IAMErrorCode.PP104).put("message",I18NUtil.getMessage("IAM.ERROR.PASS.LOGIN.NAME")));
		passwordInfo.put(new JSONObject().put("ErrorCode", IAMErrorCode.PP106).put("message",I18NUtil.getMessage("IAM.ERROR.PASSWORD.MAXLEN",pp.optInt("max_length"))).put("maxLength",pp.optInt("max_length")));
		passwordInfo.put(new JSONObject().put("ErrorCode", IAMErrorCode.PP107).put("message",I18NUtil.getMessage("IAM.PASSWORD.POLICY.MINSPECIALCHAR",pp.optInt("min_spl_chars"))).put("minSplChar",pp.optInt("min_spl_chars")).put("ignoreLength",pp.optInt("min_length_to_ignore_char_checks")));
		passwordInfo.put(new JSONObject().put("ErrorCode", IAMErrorCode.PP108).put("message",I18NUtil.getMessage("IAM.PASSWORD.POLICY.MINNUMERICCHAR",pp.optInt("min_numeric_chars"))).put("minNUmChar",pp.optInt("min_numeric_chars")).put("ignoreLength",pp.optInt("min_length_to_ignore_char_checks")));
		passwordInfo.put(new JSONObject().put("ErrorCode", IAMErrorCode.PP109).put("message", I18NUtil.getMessage("IAM.ERROR.PASS.MIXED.CASE")).put("ignoreLength",pp.optInt("min_length_to_ignore_char_checks")).put("isEnabled", pp.optBoolean("mixed_case")));
		// The continuous-character rule takes its enabled flag from configuration, not from the
		// policy.
		passwordInfo.put(new JSONObject().put("ErrorCode", IAMErrorCode.PP113).put("message", I18NUtil.getMessage("IAM.ERROR.PASS.CONTINUOUS")).put("ignoreLength",pp.optInt("min_length_to_ignore_char_checks")).put("isEnabled", (Object) AccountsConfiguration.getConfigurationTyped("enable.password.continous.character.check",true)));
		
		if((Boolean) AccountsConfiguration.getConfigurationTyped("password.info.common.error.message", false)) {
			passwordInfo.put(new JSONObject().put("ErrorCode", IAMErrorCode.PP100).put("message", I18NUtil.getMessage("IAM.ERROR.PASSWORD.POLICY.MESSAGE",pp.optInt("min_length"))));
		}
		return passwordInfo;
	}
	
	/**
	 * The contact email is preferred; the contact mobile is used when the email is not valid.
	 */
	public static Map<String, Object> getUserInfoForTPL(User user)
	{
		String contactEmailOrPhone = com.adventnet.iam.internal.Util.isValid(user.getContactEmail()) ? user.getContactEmail() : user.getContactMobile();
		
		return getUserInfoForTPL(user.getZOID(), user.getDisplayName(), contactEmailOrPhone);
	}
	
	/**
	 * user_name and user_emailormobile are always set. org_name and owner_email need a successful
	 * org lookup, and owner_email is added only when the support email is a valid address, in the
	 * form returned by SigninUtil.getMorphedEmail.
	 */
	public static Map<String, Object> getUserInfoForTPL(long zoid, String displayName, String contactEmailOrPhone)
	{
		Map<String, Object> res = new HashMap<>();
		res.put("user_name", displayName);
		res.put("user_emailormobile", contactEmailOrPhone);
		
		try
		{
			Org org = com.adventnet.iam.internal.Util.ORGAPI.getOrg(zoid);
			res.put("org_name", org.getDisplayName());
			
			String ownerEmail = DataHandler.getInstance().getOrgContactSupportEmail(org);
			if(IAMUtil.isValidEmailId(ownerEmail))
			{
				res.put("owner_email", SigninUtil.getMorphedEmail(ownerEmail));
			}
		}
		catch(IAMException e)
		{
			// org details are optional for the template
		}
		return res;
	}
}

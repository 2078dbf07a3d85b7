/*
 * Validates and registers web sign-ups, then handles what follows them. doValidate checks the
 * email, mobile, password, username and terms fields of a SignupParams and turns the first failure
 * into an ICRESTException that carries a status code, a localized message and the field at fault.
 * addUser posts a Register built from the same params through a RegisterURI and maps an error
 * response the same way. addUserWithSession wraps addUser, picks the redirect, ticket or one-time
 * token for the page, and pushes sign-up data to CRM. sendSignupOtp mails or texts a verification
 * code kept in a temp token. The audit, captcha-throttle and antispam helpers share state through
 * request attributes and the "audit_token_digest" thread local.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMSuspiciousValidation;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.IAMSpamStatus;
import com.adventnet.iam.internal.IAMSpamUtil;
import com.adventnet.iam.internal.Util.AccountsUIURLs;
import com.adventnet.iam.internal.filter.AccountsSecurityProvider;
import com.adventnet.iam.security.AccessInfo;
import com.adventnet.iam.security.AccessInfoLock;
import com.adventnet.iam.security.RollingWindowThrottleRule;
import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.ThrottleRule;
import com.adventnet.iam.security.ThrottlesRule;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.adventnet.iam.servlet.PasswordValidator;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts.RegisterURI;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsAuditConstants.AuditSignupType;
import com.zoho.accounts.AccountsAuditConstants.FeatureStatisticsAudit;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.CRMDataPushType;
import com.zoho.accounts.AccountsConstants.TokenType;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken;
import com.zoho.accounts.AccountsProto.Register;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.Authenticator;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.SignupParams;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst.CRMPushSignupFields;
import com.zoho.accounts.internal.util.AccountsInternalConst.ClientPortalConfiguration;
import com.zoho.accounts.internal.util.AccountsInternalConst.SignupMode;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.phone.SMSQueue;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.webclient.handlers.register.SignUpResource;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.QueryString;
import com.zoho.resource.RESTRepresentation;
import com.zoho.resource.RepresentationProto.PBRepresentationOrBuilder;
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

	/**
	 * The cookie name that setSignupTestCookie sets and hasSignupTestCookie checks; its value is a
	 * random UUID, so only its presence is tested.
	 */
	public static final String SIGNUP_COOKIE_TEST = "rct";
	/**
	 * addUser forwards resource fields whose names start with this prefix as resource params, with
	 * the prefix removed, e.g. "r_plan" becomes "plan".
	 */
	public static final String RESOURCE_FIELD_PREFIX = "r_";
	public static final String[] SIGNUP_SCRIPT_PARAMS = { "servicename", "serviceurl", "portal", "scopes", "appname", "getticket", "partner_domain", "m_redirect", "stop_mredirect", "msignup", "send_app_link", "mobile_only", "IAM_CID", "service_language", "confirm_redirect_url", "mode", "load_country", "stop_ufields" };

	private static final Logger LOGGER = Logger.getLogger(SignupUtil.class.getName());
	
	/**
	 * Makes a new random value on each call, scoped to the cookie domain DataHandler picks for the
	 * request, marked Secure and given the SameSite value used for secure cookies. The cookie is
	 * only attached to rep here.
	 */
	public static void setSignupTestCookie(HttpServletRequest request, IAMResponse rep) {
		String regCookie = UUID.randomUUID().toString();
		IAMCookie adtCookie = new IAMCookie(SIGNUP_COOKIE_TEST, regCookie);
		adtCookie.setDomain(DataHandler.getInstance().getCookieDomain(request));
		adtCookie.setSecure(true);
		adtCookie.setSameSiteCookie(IAMCookie.getSameSiteForSecureCookies());
		rep.setCookie(adtCookie);
	}

	/**
	 * True when the request carries a value under the cookie name that Util.isValid accepts; the
	 * value is never compared with the one setSignupTestCookie issued.
	 */
	public static boolean hasSignupTestCookie(HttpServletRequest request) {
		return com.adventnet.iam.internal.Util.isValid(IAMUtil.getCookie(request, SIGNUP_COOKIE_TEST));
	}

	/**
	 * Checks fields in a fixed order: email, then mobile, password, username and terms. It stops
	 * at the first failure by throwing an ICRESTException whose custom data holds
	 * "localized_message" and whose error column names the field. Fields that SignupParams reports
	 * as absent are skipped, and a normal return means every present field passed.
	 */
	public static void doValidate(HttpServletRequest request, IAMResponse rep, SignupParams sp) throws ICRESTException
	{
		if (sp.hasEmail()) {
			try {
				EmailValidator ev = new EmailValidator(sp.getEmail(), sp.getPortal(), sp.isClientAccount());
				// For client accounts the portal-invited-user flag is put on the current request
				// before validateEmailRegistration runs, so it is already set during that
				// validation.
				if (sp.isClientAccount() && IAMUtil.getCurrentRequest() != null) {
					IAMUtil.getCurrentRequest().setAttribute(AccountsInternalConst.Attributes.PORTAL_INVITED_USER_SIGNUP.getValue(), "true");
				}
				ev.validateEmailRegistration();
				// Copies whatever the request holds in "domain.restriction.validated" after
				// validation onto the response's REST URI; a null is copied as is.
				rep.getRestUri().setAttribute("domain.restriction.validated", request.getAttribute("domain.restriction.validated"));
			} catch(ResourceException ex) {
				// IAM exceptions whose status code resolves become a field-level
				// INVALID_FIELD_VALUE, with a message picked per status. Any other
				// ResourceException, or an IAMException with no status code, falls through to the
				// general ERROR_IN_PROCESS error below.
				if(ex instanceof IAMException) {
					StatusCode statusCode = IAMStatusCode.getStatusCode((IAMException)ex);
					if(statusCode != null) {
						String localizedMsg;
						if (StatusCode.EMAIL_ADDRESS_ALREADY_EXISTS == statusCode || StatusCode.USER_EXISTS_IN_ANOTHER_DC == statusCode) {
							JSONObject tempToken = null;
							if (sp.isClientAccount()) {
								localizedMsg = I18NUtil.getMessage("IAM.ERROR.EMAIL.EXISTS");
							} else {
								// A temp auth token in the thread local marks a federated sign-up.
								// Its message adds the lowercased provider name to the sign-in URL
								// and the HTML-attribute-encoded email.
								if ((tempToken = FSConsumerUtil.getTempAuthTokenDataFromThreadLocal()) != null) {
									localizedMsg = I18NUtil.getMessage("IAM.FEDERATED.SIGNUP.EMAIL.EXISTS.ERROR", FSConsumerUtil.constructSignInURLFromReq(request, sp), IAMEncoder.encodeHTMLAttribute(sp.getEmail()), tempToken.optString("provider").toLowerCase());
								} else {
									localizedMsg = I18NUtil.getMessage("IAM.SIGNUP.ERROR.EMAIL.EXISTS", constructSignInURLFromReq(request, sp), IAMEncoder.encodeHTMLAttribute(sp.getEmail()));
								}
							}
						} else if (StatusCode.SIGNUP_BLOCKED_FOR_EMAIL_DOMAIN == statusCode) {
							localizedMsg = I18NUtil.getMessage("IAM.SIGNUP.ERROR.ORG.BLOCKED.EMAIL.DOMAIN", IAMUtil.getDomainFromEmail(sp.getEmail()));
						} else if (StatusCode.ZOHO_EMAIL_ID_CANT_ADD == statusCode) {
							localizedMsg = I18NUtil.getMessage("IAM.SIGNUP.ERROR.ZOHO.BLOCKED.EMAIL.DOMAIN", IAMUtil.getDomainFromEmail(sp.getEmail()));
						} else if (StatusCode.MOBILE_LINKED_WITH_MANY_ACCOUNTS == statusCode) {
							localizedMsg = I18NUtil.getMessage("IAM.MOBILE.MAX.LINK.EXCEEDED.SIGNUP", AccountsConfiguration.MOBILE_MAP_COUNT_LIMIT.toStringValue());
						} else if (StatusCode.EMAIL_ALREADY_INVITED_BY_ADMIN == statusCode) {
							// A failure to fetch the support email is only logged, and the message
							// then gets an empty string. A valid address passes through
							// getMorphedEmail first.
							String adminEmail = null;
							try {
								adminEmail = DataHandler.getInstance().getOrgContactSupportEmail(null);
							} catch (IAMException e) {
								LOGGER.log(Level.INFO,"Exception while fetching admin email", e);
							}
							adminEmail = com.adventnet.iam.internal.Util.isValid(adminEmail) ? SigninUtil.getMorphedEmail(adminEmail) : "";
							localizedMsg = I18NUtil.getMessage("IAM.ERROR.PORTAL.UNCONFIRMED.USER", adminEmail);
						} else {
							// Status codes not handled above take their key from
							// getI18NKeyForSignupErrors.
							localizedMsg = I18NUtil.getMessage(SignupUtil.getI18NKeyForSignupErrors(statusCode));
						}
						throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
						.setCustomErrorCode(statusCode.getCode())
						.setCustomErrorMessage(statusCode.getMessage())
						.addCustomData("localized_message", localizedMsg)
						.setErrorColumn(sp.getMode().getModeFieldName());
					}
				} 
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode())
				.setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"))
				.setErrorColumn(sp.getMode().getModeFieldName());
			}
			
			// Runs only after the email passed validation, and only for non-client accounts. It
			// may throw the mandate error or rewrite the portal of sp to the org id, and the
			// password-policy lookup further down then uses that portal.
			if (!sp.isClientAccount()) {
				validateAddUserToOrg(sp.getEmail(), sp);
			}
		}

		if (sp.hasRecoveryMobile()|| sp.hasMobileNumber()) {
			// When both are present, only the recovery mobile is validated here, and the mobile
			// number is ignored by this block.
			String mobile = sp.hasRecoveryMobile() ? sp.getRecoveryMobile() : sp.getMobileNumber();
			try
			{
				MobileNoValidator mnv = MobileNoValidator.getInstance(sp.getCountryCode(), mobile, AccountsInternalConst.MobileSMSUseCase.signup, request, null);
				// With the test-domain restriction on, a non-client sign-up that gives a mobile
				// number and no email is refused before the number itself is checked.
				if (sp.hasMobileNumber() && !sp.hasEmail() && !sp.isClientAccount() && (Boolean) AccountsConfiguration.getConfigurationTyped("enable.signup.test.domain.restriction", false)) {
					/* Mobile-only signup is not allowed while signup is restricted to test domains */
					throw new ICRESTException(ICRESTErrorCode.MEMBERS_NOT_ALLOWED)
							.setCustomErrorCode(StatusCode.SIGNUP_NOT_ALLOWED.getCode())
							.setCustomErrorMessage(StatusCode.SIGNUP_NOT_ALLOWED.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNUP.ERROR.SIGNUP.ALLOWED.ONLY.USING.EMAIL.ADDRESSES.WITH.TEST.DOMAINS"))
							.setErrorColumn(sp.getMode().getModeFieldName());
				}
				// The number is checked together with sp's country code, and a failing pair is
				// reported as INVALID_MOBILE on the mode's field.
				if (!mnv.isValidMobileWithCountryCode()) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
					.setCustomErrorCode(StatusCode.INVALID_MOBILE.getCode())
					.setCustomErrorMessage(StatusCode.INVALID_MOBILE.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.PHONE.ENTER.VALID.MOBILE_NUMBER"))
					.setErrorColumn(sp.getMode().getModeFieldName());
				}
				// A recovery mobile is refused outright for client accounts; otherwise it is only
				// checked against the per-number account limit. A mobile number used as the login
				// must instead not already be a username in the portal under that country code.
				if (sp.hasRecoveryMobile()) {
					if (sp.isClientAccount()) {
						throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
						.setCustomErrorCode(StatusCode.INVALID_MOBILE.getCode())
						.setCustomErrorMessage(StatusCode.INVALID_MOBILE.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.INVALID.REQUEST"))
						.setErrorColumn(sp.getMode().getModeFieldName());
					}
					if (mnv.isUserMobileCountExceeded()) {
						throw new ICRESTException(ICRESTErrorCode.MORE_THAN_ALLOWED_LIMIT)
						.setCustomErrorCode(StatusCode.MOBILE_LINKED_WITH_MANY_ACCOUNTS.getCode())
						.setCustomErrorMessage(StatusCode.MOBILE_LINKED_WITH_MANY_ACCOUNTS.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.MOBILE.MAX.LINK.EXCEEDED.SIGNUP", AccountsConfiguration.MOBILE_MAP_COUNT_LIMIT.toStringValue()))
						.setErrorColumn(sp.getMode().getModeFieldName());
					}
				} else if (sp.hasMobileNumber()) {
					if (DataHandler.getInstance().isMobileUserNameExists(sp.getPortal(), sp.getCountryCode(), sp.getMobileNumber())) {
						JSONObject tempToken = null;
						String localizedMsg = null;
						if (sp.isClientAccount()) {
							localizedMsg = I18NUtil.getMessage("IAM.ERROR.PHONENUMBER.MOBILE.ALREADY.EXISTS");
						} else {
							if ((tempToken = FSConsumerUtil.getTempAuthTokenDataFromThreadLocal()) != null) {
								// The number is JavaScript-encoded and then HTML-attribute-encoded
								// before it enters the message.
								localizedMsg = I18NUtil.getMessage("IAM.FEDERATED.SIGNUP.MOBILE.EXISTS.ERROR", FSConsumerUtil.constructSignInURLFromReq(request, sp), IAMEncoder.encodeHTMLAttribute(IAMEncoder.encodeJavaScript(sp.getMobileNumber())), tempToken.optString("provider").toLowerCase());
							} else {
								localizedMsg = I18NUtil.getMessage("IAM.SIGNUP.ERROR.PHONENUMBER.EXISTS", constructSignInURLFromReq(request, sp), IAMEncoder.encodeHTMLAttribute(IAMEncoder.encodeJavaScript(sp.getMobileNumber())));
							}
						}
						throw new ICRESTException(ICRESTErrorCode.ACCOUNT_ALREADY_EXISTS)
						.setCustomErrorCode(StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getCode())
						.setCustomErrorMessage(StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getMessage())
						.addCustomData("localized_message", localizedMsg)
						.setErrorColumn(sp.getMode().getModeFieldName());
					}
				}
				
			} catch(ResourceException e) {
				// Validator errors take their message from the generic key lookup, not from the
				// per-status messages used in the email branch.
				if(e instanceof IAMException) {
					StatusCode statusCode = IAMStatusCode.getStatusCode((IAMException)e);
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
					.setCustomErrorCode(statusCode.getCode())
					.setCustomErrorMessage(statusCode.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage(SignupUtil.getI18NKeyForSignupErrors(statusCode)))
					.setErrorColumn(sp.getMode().getModeFieldName());
				}			
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode())
				.setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"))
				.setErrorColumn(sp.getMode().getModeFieldName());
			}
		}

		if (sp.hasPassword()) {
			String password = sp.getPassword();
			// The validator gets the login identifier (email, else mobile number) under
			// "signup_email", plus the username. With neither email nor mobile, "signup_email" is
			// simply absent.
			Map<String, Object> data = new HashMap<String, Object>();
			if (sp.hasEmail()) {
				data.put("signup_email", sp.getEmail());
			} else if (sp.hasMobileNumber()) {
				data.put("signup_email", sp.getMobileNumber());
			}
			data.put("user_name", sp.getUserName());

			Account.AuthDomain.PasswordPolicy pwdPolicy = null;
			// Without a valid portal, or when the lookup fails (which is only logged), the
			// validator gets a null policy.
			if (IAMUtil.isValid(sp.getPortal())) {
				try {
					pwdPolicy = com.adventnet.iam.internal.Util.authDomainAPI.getPasswordPolicy(sp.getPortal(), AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME);
				} catch (IAMException e) {
					LOGGER.log(Level.SEVERE, "Exception while retrieving password policy during signup ", e);
				}
			}
			PasswordValidator validator = new PasswordValidator(password, pwdPolicy, data);
			// Only the first error code is reported. Its status code and a message built against
			// the same policy go out with the "password" column.
			if (validator.getErrorCodes() != null && validator.getErrorCodes().size() > 0) {
				IAMErrorCode error = validator.getErrorCodes().get(0);
				StatusCode statusCode = PasswordValidator.getStatusCode(error);
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(statusCode.getCode()).setCustomErrorMessage(statusCode.getMessage())
						.addCustomData("localized_message", PasswordValidator.getErrorMessage(request, error, pwdPolicy))
				.setErrorColumn("password");
			}
		}

		if (sp.hasUserName()) {
			try {
				// A reserved, blocked or already taken username all give the same
				// USERNAME_ALREADY_EXISTS error, so the caller cannot tell them apart. A failure
				// during the lookup gives ERROR_IN_PROCESS instead.
				if (Util.isReservedUsername(sp.getUserName()) || com.adventnet.iam.internal.Util.isUserNameBlocked(sp.getUserName()) || DataHandler.getInstance().isUserNameExists(sp.getPortal(), sp.getUserName())) {
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(StatusCode.USERNAME_ALREADY_EXISTS.getCode())
					.setCustomErrorMessage(StatusCode.USERNAME_ALREADY_EXISTS.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.USERNAME.NOT.AVAILABLE"))
					.setErrorColumn("username");
				}
			} catch(ResourceException e) {
				LOGGER.log(Level.WARNING, "Signup- Exception while fetching username");
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode())
				.setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"))
				.setErrorColumn(sp.getMode().getModeFieldName());
			}
		}

		// Terms acceptance is checked only outside client portals, when the tos flag is present
		if(!DataHandler.getInstance().isClientPortal() && sp.hasTos() && !sp.isTosAccepted()) {
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.TERMS_AND_CONDITION_NOT_ACCEPTED.getCode())
			.setCustomErrorMessage(StatusCode.TERMS_AND_CONDITION_NOT_ACCEPTED.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.TERMS.POLICY"))
			.setErrorColumn("tos");
		}
	
	}

	/**
	 * Maps a status code to a sign-up message key. It returns null for a null code and for every
	 * code not listed, which is why addUser checks the result before use. MARKED_AS_SPAM_PHONEID
	 * and PHONEID_RISK_SCORE_HIGH share one key.
	 */
	public static String getI18NKeyForSignupErrors(StatusCode code) {
		if(code != null) {
			switch(code) {
				case INVALID_EMAIL:
					return "IAM.ERROR.EMAIL.INVALID";
				case SIGNUP_NOT_ALLOWED:
					return "IAM.ERROR.SIGNUP.NOT.ALLOWED";
				case SIGNUP_NOT_ALLOWED_FOR_PLUS_CHAR:
					return "IAM.ERROR.CODE.U131";
				case INVALID_MOBILE:
					return "IAM.PHONE.ENTER.VALID.MOBILE_NUMBER";
				case INVALID_COUNTRY_CODE:
					return "IAM.SIGNUP.ERROR.DIALING.CODE";
				case MARKED_AS_SPAM_PHONEID:
					case PHONEID_RISK_SCORE_HIGH:
					return "IAM.ERROR.CODE.AS111";
				case IP_CHECK_FAILED_FOR_MOBILE_NUMBER:
					return "IAM.MOBILE.ERROR.SPAM.IP.RESTRICTED";
				case CALL_OPERATION_NOT_ALLOWED:
					return "IAM.MOBILE.ERROR.SPAM.CALL.OPERATION.BLOCKED";
				case INVALID_PHONEID_RESPONSE:
					return "IAM.ERROR.CODE.PH109";
				
				case SIGNUP_ONLY_ALLOWED_FOR_TEST_DOMAIN:
					return "IAM.SIGNUP.ERROR.SIGNUP.ALLOWED.ONLY.FOR.TEST.DOMAINS";
				default:
					return null;
			}
		}
		return null;
	}
	
	/**
	 * Builds the sign-in link shown when the email or mobile already exists. With a service URL, a
	 * mobile number and a signup URL all present, the result is server URL +
	 * "/signin?servicename=S&serviceurl=...&CC=...&signupurl=...". serviceurl, CC and signupurl go
	 * through Util.encode, while servicename is appended as given.
	 */
	public static String constructSignInURLFromReq(HttpServletRequest request, SignupParams sp) {
		String signInURL = com.adventnet.iam.internal.Util.getServerUrl(request)+"/signin?servicename="+ sp.getServiceName();
		if (sp.hasServiceURL()) {
			signInURL += ("&serviceurl="+com.adventnet.iam.internal.Util.encode(sp.getServiceURL()));
		}
		if (sp.hasMobileNumber()) {
			signInURL += "&CC="+com.adventnet.iam.internal.Util.encode(sp.getCountryCode());
		}
		if (sp.hasSignupURL()) {
			signInURL += "&signupurl="+com.adventnet.iam.internal.Util.encode(sp.getSignupURL());
		}
		return signInURL;
	}
	
	/**
	 * Posts a Register built from sp through registerURI and returns the Register the server sends
	 * back; a non-200 response becomes an ICRESTException instead. Errors thrown by the POST
	 * itself are only logged, so the outcome is always read from the representation afterwards.
	 */
	public static Register addUser(HttpServletRequest request, IAMResponse rep, RegisterURI registerURI, SignupParams sp) throws ICRESTException {
		ResourceObject resourceObject = sp.getResourceObject();

		// Collects the prefixed resource fields into a separate JSON object, which is sent only
		// when it holds at least one field.
		JSONObject resourceParamsJSON = new JSONObject();
		for (String key : resourceObject.toJSONObject().keySet()) {
			if (key.startsWith(RESOURCE_FIELD_PREFIX)) {
				resourceParamsJSON.put(key.substring(RESOURCE_FIELD_PREFIX.length()), (Object) resourceObject.get(key));
			}
		}

		// Client portals register with terms accepted whatever the request says, matching
		// doValidate, which skips the terms check there.
		boolean tos = !DataHandler.getInstance().isClientPortal() ? sp.isTosAccepted() : true;

		Register.Builder rBuilder = Register.newBuilder().setAcceptTos(tos);
		if (resourceParamsJSON.length() > 0) {
			rBuilder.setResourceParams(resourceParamsJSON.toString());
		}
		rBuilder.setZaid(sp.getPortal())
				.setPortal(sp.getPortalName())
				.setAccountType(sp.getAccountType());

		rBuilder.setFirstName(sp.getFirstName())
				.setLastName(sp.getLastName());

		rBuilder.setUsername(sp.getUserName())
				.setPassword(sp.getPassword());

		rBuilder.setCountry((String) resourceObject.get("country"))
				.setCountryState((String) resourceObject.get("country_state"));

		// The explicit language in sp wins; otherwise the raw "service_language" request parameter
		// is used.
		rBuilder.setLanguage(IAMUtil.isValid(sp.getLanguage()) ? sp.getLanguage() : request.getParameter("service_language"))
				.setTimezone((String) resourceObject.get("timezone"));
		rBuilder.setNewsletter(resourceObject.getBoolean("newsletter"));
		//mode
		SignupMode mode = sp.getMode();

		// Email takes precedence: a mobile number is registered only when there is no email and
		// the mode requires a mobile. Email sign-ups set "send.mail". The country code travels as
		// a URI attribute keyed by the number plus "_cc", e.g. number 9876 gives key "9876_cc".
		if (sp.hasEmail()) {
			rBuilder.setEmail(sp.getEmail());
			registerURI.addAttribute("send.mail", "true");
		} else if (sp.hasMobileNumber() && mode.isMobileRequired) {
			rBuilder.setMobile(sp.getMobileNumber());
			registerURI.addAttribute(sp.getMobileNumber() + "_cc", sp.getCountryCode());
		}
		// A recovery mobile is added alongside email or mobile when the mode requires recovery,
		// with the same country code.
		if (sp.hasRecoveryMobile() && mode.isRecoveryRequired) {
			rBuilder.setRecoveryMobile(sp.getRecoveryMobile());
			registerURI.addAttribute(sp.getRecoveryMobile() + "_cc", sp.getCountryCode());
		}

		QueryString qs = registerURI.getQueryString();
		qs.addParameter("servicename", sp.getServiceName()).addParameter("portal", sp.getPortal());
		if (sp.hasServiceURL()) {
			qs.addParameter("serviceurl", sp.getServiceURL());
		}

		try {
			// The current REST URI and the mode string are passed to the register call as
			// attributes.
			registerURI.addAttribute("ZA_CURRENT_ICREST_URI", rep.getRestUri());
			if (sp.getMode() != null) {
				registerURI.addAttribute("mode", sp.getMode().getMode());
			}
			registerURI.POST(rBuilder.build());
		} catch (ResourceException ex) {
			LOGGER.log(Level.WARNING, ex.getMessage(), ex);
		}

		RESTRepresentation representation = registerURI.getRepresentation();
		PBRepresentationOrBuilder pbr = representation.getPBROrBuilder();
		// Any response code other than 200 is an error. Error code A103 maps straight to
		// ACCOUNT_MARKED_AS_SPAM, and other codes go through IAMStatusCode. A code with no status
		// falls to the generic GENERAL_ERROR at the end.
		if (pbr.getHttpResponseCode() != 200) {
			IAMException exception = new IAMException(pbr.getErrorCode());
			StatusCode statusCode = null;
			if (exception.getErrorCodeObj() == IAMErrorCode.A103) {
				statusCode = StatusCode.ACCOUNT_MARKED_AS_SPAM;
			} else {
				statusCode = IAMStatusCode.getStatusCode(exception);
			}
			if (statusCode != null) {
				String localizedMsg;
				if (StatusCode.EMAIL_ADDRESS_ALREADY_EXISTS == statusCode || StatusCode.USER_EXISTS_IN_ANOTHER_DC == statusCode) {

					if (sp.isClientAccount()) {
						localizedMsg = I18NUtil.getMessage("IAM.ERROR.EMAIL.EXISTS");
					} else {
						localizedMsg = I18NUtil.getMessage("IAM.SIGNUP.ERROR.EMAIL.EXISTS", constructSignInURLFromReq(request, sp), IAMEncoder.encodeHTMLAttribute(IAMEncoder.encodeJavaScript(sp.hasEmail() ? sp.getEmail() : sp.getMobileNumber())));
					}

				} else if (StatusCode.SIGNUP_BLOCKED_FOR_EMAIL_DOMAIN == statusCode) {
					localizedMsg = I18NUtil.getMessage("IAM.SIGNUP.ERROR.ORG.BLOCKED.EMAIL.DOMAIN", IAMUtil.getDomainFromEmail(sp.getEmail()));
				} else if (StatusCode.SIGNUP_BLOCKED_FOR_ORG_DOMAIN_IN_OTHER_DCS == statusCode) {
					// For an org domain blocked in other data centers, the server's error cause is
					// used as the message as it stands.
					localizedMsg = pbr.getErrorCause();
				} else if (StatusCode.ZOHO_EMAIL_ID_CANT_ADD == statusCode) {
					localizedMsg = I18NUtil.getMessage("IAM.SIGNUP.ERROR.ZOHO.BLOCKED.EMAIL.DOMAIN", IAMUtil.getDomainFromEmail(sp.getEmail()));
				} else if (StatusCode.TERMS_AND_CONDITION_NOT_ACCEPTED == statusCode) {
					localizedMsg = I18NUtil.getMessage("IAM.ERROR.TERMS.POLICY");
				} else if (StatusCode.UNAPPROVED_USERS_LIMIT_EXCEEDED == statusCode) {
					String adminEmail;
					try {
						// Any failure while fetching the org or its support email leaves an empty
						// address for the message.
						adminEmail = DataHandler.getInstance().getOrgContactSupportEmail(com.adventnet.iam.internal.Util.ORGAPI.getOrg(IAMUtil.getLong(sp.getPortal())));
					} catch(Exception e) {
						adminEmail = "";
					}
					localizedMsg = I18NUtil.getMessage("IAM.SIGNIN.ERROR.UNAPPROVED.USERS.LIMIT.EXCEEDED", SigninUtil.getMorphedEmail(adminEmail));
				} else if (StatusCode.MOBILE_LINKED_WITH_MANY_ACCOUNTS == statusCode) {
					localizedMsg = I18NUtil.getMessage("IAM.MOBILE.MAX.LINK.EXCEEDED.SIGNUP", AccountsConfiguration.MOBILE_MAP_COUNT_LIMIT.toStringValue());
				} else if(StatusCode.ADD_EMAIL_ONLY_WITH_VERIFIED_DOMAIN == statusCode) {
					localizedMsg = I18NUtil.getMessage("IAM.ERROR.CODE.OP113");
				} else {
					// Falls back in order: a local key from getI18NKeyForSignupErrors, then the
					// server's localized message, then the general error text.
					String i18nKey = getI18NKeyForSignupErrors(statusCode);
					localizedMsg = com.adventnet.iam.internal.Util.isValid(i18nKey) ? I18NUtil.getMessage(i18nKey) : pbr.hasLocalizedMessage() ? pbr.getLocalizedMessage() : I18NUtil.getMessage("IAM.ERROR.GENERAL");
				}

				ICRESTException ex = new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(statusCode.getCode())
						.setCustomErrorMessage(statusCode.getMessage())
						.addCustomData("localized_message", localizedMsg);
				// Keeps the server's first error column, except "emailormobile", which becomes the
				// mode's field name. The other-DC block case then overrides the column with
				// "email" and adds the thread-local "location".
				if (pbr.getErrorColumnCount() > 0) {
					ex.setErrorColumn("emailormobile".equals(pbr.getErrorColumn(0)) ? sp.getMode().getModeFieldName() : pbr.getErrorColumn(0));
				}
				if (StatusCode.SIGNUP_BLOCKED_FOR_ORG_DOMAIN_IN_OTHER_DCS == statusCode) {
					ex.setErrorColumn("email");
					ex.addCustomData("location", (String) ThreadLocalObjects.getThreadLocal("location"));
				}
				throw ex;
			} else {
				ICRESTException ex = new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
						.setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
				throw ex;
			}

		}
		// On success, the first message of the representation is cast to Register.
		return (Register) representation.getMessages().get(0);
	}
	
	/**
	 * Registers through addUser and builds the JSON the sign-up page acts on: "redirecturl",
	 * "zaid" and "zuid", plus, depending on the user's state, "ott", "CustomDataToken",
	 * "isOtherDomain", "show_unapproved_page" or "showconfirmpage". Errors from addUser propagate.
	 * Most follow-up steps catch their own failures and leave the matching keys out.
	 */
	public static JSONObject addUserWithSession(HttpServletRequest request, IAMResponse iamResponse,
		RegisterURI registerURI, SignupParams sp) throws ICRESTException
	{
		// The session is skipped when the Referer header shares no matched domain with the server
		// name. The flag goes to the register call as "skip.session" and decides the redirect
		// branch below.
		boolean skipSession = com.adventnet.iam.internal.Util.getMatchedDomainForURLs(request.getHeader("Referer"), request.getServerName()) == null;
		registerURI.addAttribute("skip.session", skipSession + "");
		// String.valueOf turns an absent field into the text "null" before the isValid check. The
		// same edition string is reused for the CRM push.
		String signupEdition = String.valueOf((Object) sp.getResourceObject().get("signup_edition"));
		if (IAMUtil.isValid(signupEdition)) {
			registerURI.addAttribute("signup_edition", signupEdition);
		}

		Register reg = addUser(request, iamResponse, registerURI, sp);
		JSONObject response = new JSONObject();
		if(reg != null) {
			// A temp token left in the thread local is deleted once registration succeeds; a
			// failed delete is only logged.
			if (com.adventnet.iam.internal.Util.getTempAuthTokenFromThreadLocal() != null) {
				try {
					CSPersistenceAPIImpl.deleteTempToken(com.adventnet.iam.internal.Util.getTempAuthTokenFromThreadLocal().getToken());
				} catch (IAMException e) {
					LOGGER.log(Level.WARNING, "exception while deleting temptoken from thread local", e);
				}
			}
			String redirectUrl = null;							
			AccountsSetup.getInstance().storeAPIInvoker(request,iamResponse, reg.getZuid());
			User user = null;
			try {
				// A lookup failure is swallowed and leaves user null, which counts as not
				// unapproved.
				user =com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(reg.getZuid());
			} catch(Exception ex) {}
			boolean isUnapprovedUser = user != null && user.isUnapproved();
			// Branches in order: an unapproved user gets only a one-time CORS token and no
			// redirect URL. Otherwise a skipped session gets a ticket and a redirect to the
			// register-session page. Otherwise the server's redirect URI is used.
			if (isUnapprovedUser) {
				try {
					String ott = CSPersistenceAPIImpl.generateTempTokenForCORS(request, reg.getZaid(), reg.getZuid());
					if (com.adventnet.iam.internal.Util.isValid(ott)) {
						response.put("ott", ott);
					} else {
						LOGGER.log(Level.WARNING, "Temptoken was null and not sent in response");
					}
				} catch (Exception ex) {
					LOGGER.log(Level.WARNING, "Exception while sending one time token for custom fields", ex);
				}

			} else if (skipSession) {
				try {
					String appDomain = DataHandler.getInstance().getCookieDomain(request);
					// The ticket is URL-encoded into the register-session page's query, together
					// with serviceurl (when present) and servicename. It is also returned raw as
					// "CustomDataToken".
					String ticket = Authenticator.generateAdtWithTokenPairAuthToken(request, user, appDomain, -1);
					String params = "ticket=" + com.adventnet.iam.internal.Util.encode(ticket);
					if (sp.hasServiceURL()) {
						params += "&serviceurl=" + com.adventnet.iam.internal.Util.encode(sp.getServiceURL());
					}
					params += "&servicename="
													  + com.adventnet.iam.internal.Util.encode(sp.getServiceName());
					redirectUrl = RESTUtil.addParams(com.adventnet.iam.internal.Util.getCurrentIAMServerURL(request) + AccountsUIURLs.REGISTER_SESSION_PAGE.getURI(), params);
					response.put("CustomDataToken", ticket);

				} catch (ResourceException ex) {
					LOGGER.log(Level.WARNING, "Exception while generating token pair temp session", ex);
				}
			} else {
				redirectUrl = reg.getRedirectUri();
				// With an oauthorize URI, the ticket sits in the redirect's query. It is taken
				// only when the URI splits into exactly two parts at "?" and the parameter into
				// exactly two at "=". For ".../p?x=1&ticket=abc" the token is "abc"; a value
				// containing "=" yields three parts and is skipped.
				if (reg.hasOauthorizeUri()) {
					// we must be having ticket and we have to extract it
					String splitURI[] = redirectUrl.split("\\?");
					if(splitURI.length == 2) {
						String queryParams = splitURI[1];
						for (String queryParam : queryParams.split("&")) {
							String splitParam[] = null;
							if (queryParam.startsWith("ticket=") && (splitParam = queryParam.split("=")).length == 2) {
								response.put("CustomDataToken", splitParam[1]);
								break;
							}
						}
					}				
					// This is the only place "isOtherDomain" is written, so whenever it is present
					// its value is true.
					response.put("isOtherDomain", reg.hasOauthorizeUri());
				}
			}
			if (reg.hasTokenParams()) {
				// Token params from the server override any ticket found above. The pattern
				// accepts only lowercase letters, digits, dots and hyphens, so "ticket=ab.c-9&x=1"
				// gives "ab.c-9", and an uppercase letter ends the match.
				Pattern ticketPattern = Pattern.compile("ticket=((?:[a-z0-9\\.\\-])+)");
				Matcher matcher = ticketPattern.matcher(reg.getTokenParams());
				if (matcher.find()) {
					response.put("CustomDataToken", matcher.group(1));
				}
			}
			// The unapproved page takes priority over the confirm page; its template data comes
			// from getUserInfoForTPL.
			if(isUnapprovedUser) {
				response.put("show_unapproved_page",true);
				response.put("unapproved_tpl_data", getUserInfoForTPL(user));
				
			} else if(reg.getShowconfirmpage()) {
				response.put("showconfirmpage",true);
			}

			response.put("redirecturl", redirectUrl);
			response.put("zaid", reg.getZaid());
			response.put("zuid", reg.getZuid());
			// push spam status to crm
			IAMSpamStatus asResponse = (IAMSpamStatus) registerURI.getAttribute("asresponse");
			// The antispam result stored on the register URI as "asresponse" supplies its spam
			// status to the CRM push only when it is valid; otherwise null is passed.
			String spamStatus = IAMUtil.isValid(asResponse) ? asResponse.getSpamStatus() : null;
			handleCRMPush(reg.getZuid(), sp, request, signupEdition, spamStatus);
			// When there is a current client-portal account id, the new user is added as its
			// member. A failure is logged and does not undo the sign-up.
			String zaaid = ClientPortalUtil.getCurrentZAAID();
			if (com.adventnet.iam.internal.Util.isValid(zaaid)) {
				try {
					ClientPortalUtil.addPortalAccountMember(reg.getZuid(), zaaid, sp.getServiceName());
				} catch(Exception ce) {
					LOGGER.log(Level.WARNING, "Exception while updating account member", ce);
				}
			}
		}
		return response;
	}

	/**
	 * Sends sign-up data to CRM only for services whose app configuration enables it. Any
	 * exception is logged and swallowed, so the sign-up result is unaffected.
	 */
	private static void handleCRMPush(String zuid, SignupParams sp, HttpServletRequest request, String signupEdition,
			String spamStatus)
	{
		try {
			if (IAMUtil.isValid(sp.getServiceName())
		 			&& "true".equals(AppConfiguration.getConfiguration(sp.getServiceName(), "push.signup.data.to.crm.services", "false"))) {
				String serviceName = sp.getServiceName();
				// A separate service-creation push happens only when the service asks for it and
				// is not marked as a bundle; both settings default to "false".
				if ("true".equals(AppConfiguration.getConfiguration(serviceName, "crm.push.potential.for.user.signup", "false"))
				 			&& "false".equals(AppConfiguration.getConfiguration(serviceName, "push.crm.is.bundle", "false"))) {
					AuditProxy.getAuditAPI().sendUserSignupNotification(CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM,
					 				serviceName, zuid, request.getRemoteAddr(), AccountsConstants.SignInPrimaryModes.PASSWORD.getPrimaryMode());
				}
				Map<String, String> cdpSignupDetails = new HashMap<>();
				// Copies each CRMPushSignupFields value found in the resource object under its CDP
				// field name. An absent field reads as the text "null" before the validity check.
				for (CRMPushSignupFields field : CRMPushSignupFields.values()) {
					String value = String.valueOf((Object) sp.getResourceObject().get(field.getSignupFieldName()));
					if (IAMUtil.isValid(value)) {
						cdpSignupDetails.put(field.getCdpFieldName(), value);
					}
				}
				// Mobile and country code are sent only together, and only when the mobile passes
				// isValidPhoneNumber; an absent mobile removes both keys.
				if(!IAMUtil.isValidPhoneNumber(cdpSignupDetails.get(CRMPushSignupFields.MOBILE.getCdpFieldName()))) {
					cdpSignupDetails.remove(CRMPushSignupFields.MOBILE.getCdpFieldName());
					cdpSignupDetails.remove(CRMPushSignupFields.COUNTRY_CODE.getCdpFieldName());
				}
				if (IAMUtil.isValid(spamStatus)) {
					cdpSignupDetails.put("spam_status", spamStatus);
				}
				// service_name is added only when at least one other detail was collected, so a
				// sign-up with no fields and no spam status sends nothing.
				if (!cdpSignupDetails.isEmpty()) {
					cdpSignupDetails.put("service_name",serviceName);
					AuditProxy.getAuditAPI().sendCRMSignupDataNotification(zuid, IAMUtil.getRemoteUserIPAddress(request), cdpSignupDetails);
				}

			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING,"Exception while pushing crm signup data", ex);
		}
	}

	/**
	 * As sendSignupOtp; a resend sends the code of the sign-up's temp token again and fails when
	 * the request holds none.
	 */
	public static JSONObject sendSignupOtp(HttpServletRequest request, SignupParams sp, String asResponse, String id, boolean isResend) throws Exception {
		if (isResend && com.adventnet.iam.internal.Util.getTempAuthTokenDataFromThreadLocal() == null) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage());
		}
		return sendSignupOtp(request, sp, asResponse, id);
	}

	/**
	 * Two paths share this code. With no temp token in the thread local, it is a new request and
	 * builds fresh token data: id, mode, antispam result, a new OTP, portal, service, language and
	 * names. With one, it reuses the stored OTP, names and id, overriding the id argument. It
	 * returns {"otptoken": digest} for a new request and null otherwise.
	 */
	public static JSONObject sendSignupOtp(HttpServletRequest request, SignupParams sp, String asResponse, String id) throws Exception {
		AuthToken at = com.adventnet.iam.internal.Util.getTempAuthTokenFromThreadLocal();
		JSONObject atdetails = com.adventnet.iam.internal.Util.getTempAuthTokenDataFromThreadLocal();
		String firstName = null;
		String lastName = null;
		if (atdetails == null) {
			at = null;
			atdetails = new JSONObject();
			atdetails.put("id", id);
			atdetails.put("mode", sp.getMode());
			atdetails.put("antispam", asResponse);
			atdetails.put("iscaptchaverified", sp.getResourceObject().has("cdigest"));
			atdetails.put("otp", MailUtil.Generator.VerificationCode.generate());
			atdetails.put("portal", sp.getPortal());
			atdetails.put("serviceName", sp.getServiceName());
			atdetails.put("language", sp.getLanguage());
			firstName = sp.getCountryBasedFirstName();
			atdetails.put("FIRST_NAME", firstName);
			lastName = sp.getCountryBasedLastName();
			atdetails.put("LAST_NAME", lastName);
		}else {
			firstName = atdetails.optString("FIRST_NAME");
			lastName = atdetails.optString("LAST_NAME");
			id = atdetails.getString("id");
		}

		JSONObject userdetails = new JSONObject();
		String serviceName = atdetails.optString("serviceName");
		String language = atdetails.optString("language");
		userdetails.put("FIRST_NAME", firstName);
		userdetails.put("LAST_NAME", lastName);
		userdetails.put("APP_NAME", serviceName);
		request.setAttribute("service_language", language);//No I18N
		
		Locale locale = I18NUtil.getLocale();
		boolean isPhoneNumber = IAMUtil.isValidPhoneNumber(id);
		// The language is narrowed to one SMS supports (for phone ids) or one the accounts UI
		// supports (for emails), and the locale is switched when that differs. cLang keeps the
		// part before "_", e.g. "pt_BR" gives "pt", and "BR" becomes the SMS variant.
		language = isPhoneNumber ? SMSUtil.getSMSSupportedLanguage(locale.toString()) : I18NUtil.getAccountsI18NSupportedLanguage(locale.toString());
		if (!language.equalsIgnoreCase(locale.toString())) {
			locale = I18NUtil.getLocale(language);
		}
		String cLang = language.split("_")[0];

		if (isPhoneNumber) {
			try {
				String mobile = new UserPhone(id).getPhoneNumber();
				// validate the mobile only for a new signup token
				if (at == null) {
					MobileNoValidator mnv = MobileNoValidator.getInstance(sp.getCountryCode(), mobile, AccountsInternalConst.MobileSMSUseCase.signup, IAMUtil.getCurrentRequest(), null);
					if (sp.hasMobileNumber()) {
						/*
						 * A mobile number used as screen name is validated like a username,
						 * so "username exists" and "mobile number exists" share the same error.
						 */
						mnv.validateMobileScreenName();
					} else {
						mnv.validateUserMobile();
					}
					// Country and creation time are stored only on a new token, and a resend reads
					// them back. So the SMS expiry is computed from the first send's "ct", not
					// from the resend time.
					atdetails.put("country", sp.getCountryCode());
					atdetails.put("ct", System.currentTimeMillis());
				}
				String validitytime = SMSUtil.getExpiryForMessage((User) null, language, atdetails.optLong("ct"));
				String country = atdetails.optString("country", "");
				String languageVariant = language.contains("_") && language.split("_").length >= 2 ? language.split("_")[1] : null; //No I18N
				DataHandler handler = DataHandler.getInstance();
				// Inside a client portal the audit zaid is that portal's id, else "system". A
				// resend is queued under the signup_resend use case.
				String auditZAID = handler.isClientPortal() ? ClientPortalUtil.getCurrentZAID() : "system";
				String message = handler.getSMSTemplate(AccountsInternalConst.MobileSMSUseCase.signup, locale, validitytime, serviceName);
				SMSQueue.enqueue(SMS.SMSType.verification_sms, auditZAID, "system", mobile, country, cLang, languageVariant, atdetails.optString("otp"), message, validitytime, at != null ? AccountsInternalConst.MobileSMSUseCase.signup_resend : AccountsInternalConst.MobileSMSUseCase.signup, null);
			} catch (IAMException ex) {
				// Validation or queueing errors are rethrown with the column of the mobile field
				// in use, "rmobile" for a recovery mobile.
				throw ex.addErrorColumn(sp.hasRecoveryMobile() ? "rmobile" : "mobile");
			}
		} else {
			try {
				// The mailed validity time is now plus TMP_TOKEN_VALIDTY minutes in milliseconds,
				// formatted in the chosen language; e.g. a setting of 30 adds 1,800,000 ms.
				userdetails.put("VALIDITY_TIME", com.adventnet.iam.internal.Util.getDateFormat(true, false, language).format(new Date(System.currentTimeMillis() + AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue() * 60 * 1000)));
				MailUtil.sendSignupOTPMail(id, atdetails.optString("otp"), cLang, userdetails, IAMUtil.isValid(sp) ? sp.getCountryCode() : null);
			} catch (IAMException ex) {
				throw ex.addErrorColumn("email");
			}
		}
		boolean loginIdChanged = Boolean.parseBoolean(request.getParameter("loginIdChanged"));
		if (at == null) {//New audit token is not generated in same thread, generated the audit token in filter itself.
			String temptoken = (String) ThreadLocalObjects.getThreadLocal("audit_token_digest");
			// When the login id changed, the existing token named by the decrypted digest gets the
			// new details. Otherwise a new signup temp token is stored under that digest with the
			// request's user agent and IP. Either way, the client receives the digest still
			// encrypted.
			if (loginIdChanged) {
				CSPersistenceAPIImpl.updateTempTokenDetails(null, CryptoUtil.EARDecrypt("accounts.ear.secret.label", temptoken, true), atdetails.toString());
			} else {
				CSPersistenceAPIImpl.generateTempToken("system", "system_zuid", atdetails.toString(), true,
				 			com.adventnet.iam.internal.Util.getTempTokenValidity(), TokenType.signup.name(), IAMUtil.getUserAgent(request),
				 			IAMProxy._getIAMInstance().getRemoteIPAddr(request),
				 			CryptoUtil.EARDecrypt("accounts.ear.secret.label", temptoken, true));
			}
			JSONObject jobj = new JSONObject();
			jobj.put("otptoken", temptoken);
			return jobj;
		}
		return null;
	}

	/**
	 * Chooses where the user goes after sign-up. A null serviceURL becomes the app URL, and client
	 * sign-ups go straight there. A trusted URL that shares a cookie domain with the server is
	 * used directly; another trusted URL goes through the oauthorize URL. Anything else goes
	 * through the trusted-domain check. Any exception is logged and serviceURL is returned as it
	 * stood.
	 */
	public static String getRedirectURL(HttpServletRequest request, String serviceName, String serviceURL, boolean isClient)
	{
		try {
			serviceURL = serviceURL == null ? Util.getAppURL("AaaServer") : serviceURL;
			if (isClient) {
				return serviceURL;
			} else if (IAMUtil.isTrustedDomain(serviceURL)) {
				String cookiedomain = com.adventnet.iam.internal.Util.getMatchedDomainForURLs(request.getServerName(), serviceURL);
				return cookiedomain != null ? serviceURL : Util.getOAuthorizeUrl(serviceName, serviceURL, request.getContextPath(), null);
			}
			else {
				return com.adventnet.iam.internal.Util.getRedirectURLWithTrustedDomainCheck(-1L, request, serviceName, serviceURL);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while constructing IAM3 SignUp redirect url " + serviceURL, e);
		}
		return serviceURL;
	}
	
	/**
	 * For a request with servicename S and serviceurl U, this gives server URL + register page +
	 * "?mode=" + default mode + "&servicename=S&serviceurl=" + encoded U. servicename is appended
	 * without Util.encode, while serviceurl and service_language are encoded.
	 */
	public static String getSignupURL(HttpServletRequest request) {
		String signupUrl = new StringBuilder(com.adventnet.iam.internal.Util.getServerUrl(request)).append(AccountsUIURLs.REGISTER_PAGE.getURI()).append("?").append("mode=").append(DataHandler.getInstance().getDefaultSignupMode().getMode()).toString();
		signupUrl = IAMUtil.isValid(request.getParameter("servicename")) ? IAMUtil.appendParam(signupUrl, "servicename", request.getParameter("servicename")) : signupUrl;
		signupUrl = IAMUtil.isValid(request.getParameter("serviceurl")) ? IAMUtil.appendParam(signupUrl, "serviceurl", com.adventnet.iam.internal.Util.encode(request.getParameter("serviceurl"))) : signupUrl;
		signupUrl = IAMUtil.isValid(request.getParameter("service_language")) ? IAMUtil.appendParam(signupUrl, "service_language", com.adventnet.iam.internal.Util.encode(request.getParameter("service_language"))) : signupUrl;
		return signupUrl;
	}
	
	/*
	 * When the email's domain is a verified org domain whose policy mandates adding
	 * users to the org on signup, the signup must opt in; the org then becomes the portal.
	 */
	public static void validateAddUserToOrg(String email, SignupParams sp) throws ICRESTException {
		String domain = IAMUtil.getDomainFromEmail(email);

		try {
			OrgDomain orgDomain = com.adventnet.iam.internal.Util.ORGAPI.getOrgDomain(domain);
			// A missing or unverified org domain, or a policy that does not allow adding users on
			// signup, ends the check silently.
			if(orgDomain == null || !orgDomain.isVerified())
			{	return ;
			}
			OrgPolicy orgPolicy = com.adventnet.iam.internal.Util.ORGAPI.getOrgPolicy(orgDomain.getZOID());		
			if (orgPolicy == null || !orgPolicy.allowAddUserToOrgOnSignup()) {
				return;
			}
			if (!sp.isAddUserToOrg()) {
				// mandate
				String localizedMsg = I18NUtil.getMessage("IAM.EMAIL.MANDATE.ADD.USER.TO.ORG.ON.SIGNUP", domain);
				String errorMsg = I18NUtil.getMessage("IAM.EMAIL.ERROR.MANDATE.ADD.USER.TO.ORG.ON.SIGNUP", domain);
				JSONObject orgData = new JSONObject().put("error_msg", errorMsg);
				// The error carries the org's password policy rules only when
				// "password.info.error.codes" is on, which is its default.
				if ((Boolean) AccountsConfiguration.getConfigurationTyped("password.info.error.codes", true)) {
					PasswordPolicy pwdPolicy = com.adventnet.iam.internal.Util.ORGAPI.getPasswordPolicy(orgDomain.getZOID());
					orgData.put("pwd_policy", getPasswordPolicyInfo(WebClientUtil.getPasswordPolicy(pwdPolicy)));
				}
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(StatusCode.MANDATE_ADD_USER_TO_ORG_ON_SIGNUP.getCode())
				.setCustomErrorMessage(StatusCode.MANDATE_ADD_USER_TO_ORG_ON_SIGNUP.getMessage())
						.addCustomData("localized_message", localizedMsg)
						.addCustomData("org_data", orgData)
						.setErrorColumn(sp.getMode().getModeFieldName());
			} else {
				sp.setPortal(String.valueOf(orgDomain.getZOID()));
			}
		} catch(ICRESTException e) {
			// The mandate error passes through. Any other failure is logged and the sign-up
			// continues with its portal unchanged.
			throw e;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while retrieving orgdomain or orgpolicy during signup ", e);
		}
	}

	/**
	 * As handleExceptionWithAudit, for a sign-up from the OAuth client given (null for none),
	 * which goes into the log.
	 */
	public static void handleExceptionWithAudit(AuditSignupType signupType, SignupMode mode, AccountsConstants.IdentityProvider idp, String identifier, String serviceName, String clientId, ICRESTException ex) throws ICRESTException
	{
		LOGGER.log(Level.INFO, "Signup failed for the client {0}: {1}", new Object[]{clientId, ex.getCustomErrorCode()}); //No I18N
		handleExceptionWithAudit(signupType, mode, idp, identifier, serviceName, ex);
	}

	/**
	 * Records a SignupFailureAudit with the exception's custom error code, then rethrows the same
	 * exception, so callers always see ex.
	 */
	public static void handleExceptionWithAudit(AuditSignupType signupType, SignupMode mode, AccountsConstants.IdentityProvider idp, String identifier, String serviceName, ICRESTException ex) throws ICRESTException
	{
		doAudit(FeatureStatisticsAudit.SignupFailureAudit, signupType, mode, idp, identifier, serviceName, ex.getCustomErrorCode());
		throw ex;
	}

	/**
	 * Reads the audit token digest from the thread local, where it is null if none was set, and
	 * delegates.
	 */
	public static void doAudit(FeatureStatisticsAudit feature, AccountsAuditConstants.AuditSignupType signupType, SignupMode signupMode, AccountsConstants.IdentityProvider idp, String identifier, String serviceName, String errorCode)
	{
		String signupAuditToken = (String) ThreadLocalObjects.getThreadLocal("audit_token_digest");
		doAudit(feature, signupType, signupMode, idp, identifier, serviceName, errorCode, signupAuditToken);
	}
	/**
	 * Sends a feature-statistics audit for every feature. For SignupFailureAudit it also sends a
	 * sign-up-failed audit with the same request id, IP, user agent, token and time fields. Any
	 * exception is logged and not thrown.
	 */
	public static void doAudit(FeatureStatisticsAudit feature, AccountsAuditConstants.AuditSignupType signupType, SignupMode signupMode, AccountsConstants.IdentityProvider idp, String identifier, String serviceName, String errorCode, String signupAuditToken)
	{
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		int appId = com.adventnet.iam.internal.Util.getServiceId(serviceName);

		try {
			AuditProxy.getAuditAPI().doFeatureStatisticsAudit(null, null, feature.getAsInt(), appId, LogsRequestThreadlocal.getRequestID(), IAMProxy._getIAMInstance().getRemoteIPAddr(request), IAMUtil.getUserAgent(request), signupAuditToken, System.currentTimeMillis(), signupType.getValue(), IAMUtil.getInt(signupMode.getMode()), idp.dbValue(), errorCode, identifier, ClientPortalUtil.isClientServer());
			if (feature.getAsInt() == FeatureStatisticsAudit.SignupFailureAudit.getAsInt()) {
				AuditProxy.getAuditAPI().doSignUpFailedAudit(appId, LogsRequestThreadlocal.getRequestID(), IAMProxy._getIAMInstance().getRemoteIPAddr(request), IAMUtil.getUserAgent(request), signupAuditToken, System.currentTimeMillis(), signupType.getValue(), IAMUtil.getInt(signupMode.getMode()), idp.dbValue(), errorCode, identifier, ClientPortalUtil.isClientServer());
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while pushing signup failure audit", e);
		}
	}

	public static String generateTokenDigestForAudit() throws Exception
	{
		return generateTokenDigestForAudit(null, true);
	}

	/**
	 * The audit token of a sign-up of the user's account ("system.system_zuid." when no user is
	 * known), encrypted searchable or not.
	 */
	public static String generateTokenDigestForAudit(User user, boolean isSearchable) throws Exception
	{
		// For example, zaid 10 and zuid 20 give "10.20." followed by the 128 hex characters of the
		// SHA-512 of the current millis and a random code. The whole string is then encrypted
		// under the accounts EAR label.
		String token = user != null ? user.getZaid() + "." + user.getZuid() + "." : "system.system_zuid.";
		token += CodecUtil.sha512Hex(new String[]{System.currentTimeMillis() + "", MailUtil.Generator.RandomCode.generate()});
		return CryptoUtil.EAREncrypt("accounts.ear.secret.label", token, isSearchable);
	}
	
	/**
	 * Lists the policy's rules as error-code entries for the client: minimum length, login name,
	 * maximum length, special and numeric character minimums, mixed case and continuous
	 * characters. A common message is added when "password.info.common.error.message" is on.
	 * Missing policy keys read as 0 or false through optInt and optBoolean.
	 */
	public static JSONArray getPasswordPolicyInfo(JSONObject pp) {
		JSONArray passwordInfo = new JSONArray();
		passwordInfo.put(new JSONObject().put("ErrorCode", IAMErrorCode.PP101).put("message", I18NUtil.getMessage("IAM.ERROR.PASS.LEN", pp.optInt("min_length"))).put("minLength", pp.optInt("min_length")));
		passwordInfo.put(new JSONObject().put("ErrorCode", IAMErrorCode.PP104).put("message", I18NUtil.getMessage("IAM.ERROR.PASS.LOGIN.NAME")));
		passwordInfo.put(new JSONObject().put("ErrorCode", IAMErrorCode.PP106).put("message", I18NUtil.getMessage("IAM.ERROR.PASSWORD.MAXLEN", pp.optInt("max_length"))).put("maxLength", pp.optInt("max_length")));
		passwordInfo.put(new JSONObject().put("ErrorCode", IAMErrorCode.PP107).put("message", I18NUtil.getMessage("IAM.PASSWORD.POLICY.MINSPECIALCHAR", pp.optInt("min_spl_chars"))).put("minSplChar", pp.optInt("min_spl_chars")).put("ignoreLength", pp.optInt("min_length_to_ignore_char_checks")));
		passwordInfo.put(new JSONObject().put("ErrorCode", IAMErrorCode.PP108).put("message", I18NUtil.getMessage("IAM.PASSWORD.POLICY.MINNUMERICCHAR", pp.optInt("min_numeric_chars"))).put("minNUmChar", pp.optInt("min_numeric_chars")).put("ignoreLength", pp.optInt("min_length_to_ignore_char_checks")));
		passwordInfo.put(new JSONObject().put("ErrorCode", IAMErrorCode.PP109).put("message", I18NUtil.getMessage("IAM.ERROR.PASS.MIXED.CASE")).put("ignoreLength", pp.optInt("min_length_to_ignore_char_checks")).put("isEnabled", pp.optBoolean("mixed_case")));
		passwordInfo.put(new JSONObject().put("ErrorCode", IAMErrorCode.PP113).put("message", I18NUtil.getMessage("IAM.ERROR.PASS.CONTINUOUS")).put("ignoreLength", pp.optInt("min_length_to_ignore_char_checks")).put("isEnabled", AccountsConfiguration.PASSWORD_CONTINUOUS_CHAR_CHECK_ENABLED.toBooleanValue()));
		if ((Boolean) AccountsConfiguration.getConfigurationTyped("password.info.common.error.message", false)) {
			passwordInfo.put(new JSONObject().put("ErrorCode", IAMErrorCode.PP100).put("message", I18NUtil.getMessage("IAM.ERROR.PASSWORD.POLICY.MESSAGE", pp.optInt("min_length"))));
		}
		return passwordInfo;
	}

	/**
	 * Uses the contact email, or the contact mobile when Util.isValid rejects the email.
	 */
	public static Map<String, Object> getUserInfoForTPL(User user)	{
		String contactEmailOrPhone = com.adventnet.iam.internal.Util.isValid(user.getContactEmail()) ? user.getContactEmail() : user.getContactMobile();
		return getUserInfoForTPL(user.getZOID(), user.getDisplayName(), contactEmailOrPhone);
	}

	/**
	 * Always returns the name and contact. The org name and the morphed owner email are added only
	 * when the org lookups succeed, and the owner email only when it is a valid email id.
	 */
	public static Map<String, Object> getUserInfoForTPL(long zoid, String displayName, String contactEmailOrPhone)	{
		Map<String, Object> res = new HashMap<String,Object>();
		res.put("user_name", displayName);
		res.put("user_emailormobile",contactEmailOrPhone);
		try {
			Org org =com.adventnet.iam.internal.Util.ORGAPI.getOrg(zoid);
			res.put("org_name",org.getDisplayName());
			String ownerEmail = DataHandler.getInstance().getOrgContactSupportEmail(org);
			if (IAMUtil.isValidEmailId(ownerEmail)) {
				res.put("owner_email", SigninUtil.getMorphedEmail(ownerEmail));
			}
		} catch(IAMException e) {
		}	 
		return res;	 
	}
	
	/**
	 * Expects two comma-separated parts. The default "30M,10" splits into the text "30M" and the
	 * int 10, which build one rolling-window rule in service scope. A value that does not split
	 * into exactly two parts yields null.
	 */
	private static ThrottlesRule getThrottlesRule(CaptchaUsecase usecase) {
		String captchaThreshold = AccountsConfiguration.getConfiguration(usecase.getConfigName(), usecase.getDefaultValue());//No I18N
		ThrottlesRule throttlesRule = new ThrottlesRule(ThrottlesRule.Windows.ROLLING, ThrottlesRule.Scopes.SERVICE);
		String[] thresholds = captchaThreshold.split(",");//No I18N
		if(thresholds.length == 2) {
			RollingWindowThrottleRule rollingThrottleRule = new RollingWindowThrottleRule(thresholds[0], IAMUtil.getInt(thresholds[1]), true);
			throttlesRule.addThrottle(rollingThrottleRule);
			return throttlesRule;
		}
		return null;
	}
	
	/**
	 * Returns false when captcha is off or no HIP lock applies, and true when the given captcha
	 * cleared a HIP lock. When the lock stays, it throws INVALID_HIP if the client sent a digest
	 * and HIP_REQUIRED otherwise, each with a fresh "cdigest" in the data.
	 */
	public static boolean verifyAndGenerateSignupThrottleCaptcha(HttpServletRequest request, String cDigest, String captcha, CaptchaUsecase usecase) throws ICRESTException, IAMException {
		if(isSignupCaptchaRequired()) {
			// Counters are keyed by the use case's key followed by the client IP, so "/register+"
			// plus the IP is a separate counter from "/validate+" plus the same IP.
			AccessInfo info = AccessInfo.getServiceScopeInstance(CaptchaUsecase.VALIDATE.getKeyName()+IAMUtil.getRemoteUserIPAddress(request), CaptchaUsecase.VALIDATE.getThrottleRule(), AccountsSecurityProvider.getCaptchaRollingConfig());
			if(info.getLock() == null && usecase != CaptchaUsecase.VALIDATE) {//to check if any anonymous validate ips are threshold, if not checking normal threshold.
				info  = AccessInfo.getServiceScopeInstance(usecase.getKeyName()+IAMUtil.getRemoteUserIPAddress(request), usecase.getThrottleRule(), AccountsSecurityProvider.getCaptchaRollingConfig());
			} 
			AccessInfoLock lock = info.tryLock();
			if(lock != null && lock.getLockType() == ThrottleRule.LockType.HIP) {
				lock = info.verifyHip(captcha);
				if(lock != null) {
					JSONObject digestJson = new JSONObject();
					digestJson.put("cdigest", info.getHipDigest());
					if(com.adventnet.iam.internal.Util.isValid(cDigest)) {
						throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
						.setCustomErrorCode(StatusCode.INVALID_HIP.getCode())
									.setCustomErrorMessage(StatusCode.INVALID_HIP.getMessage())
								.addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.CAPTCHA.INVALID"))
								.addCustomData("data", digestJson).addCustomData("isSignupCaptcha", true).setErrorColumn("captcha");
					} else {
						throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
						.setCustomErrorCode(StatusCode.HIP_REQUIRED.getCode())
									.setCustomErrorMessage(StatusCode.HIP_REQUIRED.getMessage())
								.addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED"))
								.addCustomData("data", digestJson).addCustomData("isSignupCaptcha", true).setErrorColumn("captcha");
					}
				} else {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Captcha is on unless the security filter is in test mode or "signup.captcha.throttle.enable"
	 * is not "true" (its default is "true"). A failure reading the portal setting is logged and
	 * leaves captcha on.
	 */
	public static boolean isSignupCaptchaRequired() {
		boolean isCaptchaEnabled = !SecurityFilterProperties.getInstance(IAMUtil.getCurrentRequest()).isTestMode() && "true".equals( AccountsConfiguration.getConfiguration("signup.captcha.throttle.enable", "true"));
		if (isCaptchaEnabled && ClientPortalUtil.isClientServer()) {
			// Note: Disable captcha check for portal requests where disable check is
			// enabled.
			try {
				isCaptchaEnabled = !Boolean.parseBoolean(com.adventnet.iam.internal.Util.clientPortalAPI.getClientPortalConfiguration(ClientPortalUtil.getCurrentZAID(), ClientPortalConfiguration.DISABLE_SECURITY_CAPTCHA.getConfigName()));
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "Exception occured while fetching portal config", ex);
			}
		}
		return isCaptchaEnabled;
	}
		
	/**
	 * Each use case pairs a key prefix for throttle counters with a configuration name and a
	 * default threshold text that getThrottlesRule reads.
	 */
	public static enum CaptchaUsecase {		
		SIGNUP("/register+", "new.signup.captcha.threshold", "30M,10"), VALIDATE("/validate+", "new.signup.validate.captcha.threshold", "1H,500"), FEDERATED("/federated+", "new.federated.signup.captcha.threshold", "30M,10");
		
		String keyName = null;
		String configName = null;
		String defaultValue = null;
		ThrottlesRule throttlesRule = null;
		private CaptchaUsecase(String keyName, String configName, String defaultValue) {
			this.keyName = keyName;
			this.configName = configName;
			this.defaultValue = defaultValue;
		}
		public String getKeyName() {
			return this.keyName;
		}
		public String getConfigName() {
			return this.configName;
		}
		public String getDefaultValue() {
			return this.defaultValue;
		}
		/**
		 * The rule is built on first use and cached. A null result from bad configuration is
		 * rebuilt on the next call.
		 */
		public ThrottlesRule getThrottleRule() {
			if(throttlesRule == null) {
				throttlesRule = SignupUtil.getThrottlesRule(this);
			}
			return throttlesRule;
		}
		/**
		 * Rebuilds the throttle rules of all usecases from the current configuration.
		 */
		public static void reInitThrottleRule() {
			for(CaptchaUsecase usecase : CaptchaUsecase.values()) {
				usecase.throttlesRule = SignupUtil.getThrottlesRule(usecase);
			}
		}
		/**
		 * Matches the enum name ignoring case, e.g. "federated" gives FEDERATED. Text rejected by
		 * IAMUtil.isValid, or unknown text, gives null.
		 */
		public static CaptchaUsecase getUsecase(String captchaUsecase) {
			if(IAMUtil.isValid(captchaUsecase)) {
				for(CaptchaUsecase usecase : CaptchaUsecase.values()) {
					if(usecase.name().equalsIgnoreCase(captchaUsecase)) {
						return usecase;
					}
				}
			}
			return null;
		}
	}

	/**
	 * With the restriction flag off (its default), nothing is restricted. With it on, every email
	 * that IAMSuspiciousValidation does not recognize as a test user is restricted.
	 */
	public static boolean isSignupRestrictedToTestDomain(String emailId) {
		if((Boolean)AccountsConfiguration.getConfigurationTyped("enable.signup.test.domain.restriction", false)) {
			return !IAMSuspiciousValidation.isZohoTestUser(emailId);
		}
		return false;
	}
	
	/**
	 * Returns true for SPAM or POSSIBLESPAM, meaning the sign-up must go through OTP. SPAM for a
	 * blocked service throws ACCOUNT_MARKED_AS_SPAM first. In both spam cases an unverified
	 * captcha calls SignUpResource.verifyAndGenerateCaptcha.
	 */
	public static boolean checkSpamStatus(IAMSpamStatus asresponse, SignupParams signupParams, boolean isCaptchaVerified) throws ICRESTException {
		boolean proceedAsOtpMode = false;
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		if (IAMSpamStatus.SpamStatus.SPAM.getStatus().equals(asresponse.getSpamStatus()) ) {
			boolean isBlockedService = IAMSpamUtil.isBlockedService(signupParams.getServiceName(), asresponse.getBlockedServicesAsList());
			if(isBlockedService) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
								.setCustomErrorCode(StatusCode.ACCOUNT_MARKED_AS_SPAM.getCode())
								.setCustomErrorMessage(StatusCode.ACCOUNT_MARKED_AS_SPAM.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.REGISTER.ANTISPAM.ERROR", AccountsConfiguration.ANTI_SPAM_SUPPORT_EMAILID.toStringValue()))
						.setErrorColumn(signupParams.getMode().getModeFieldName());
			}
			LOGGER.log(Level.WARNING, "Spam Status! {0}", asresponse.getMessage());
			if(!isCaptchaVerified) {
				SignUpResource.verifyAndGenerateCaptcha(request, null, null);
			}
			proceedAsOtpMode = true;
		}else if(IAMSpamStatus.SpamStatus.POSSIBLESPAM.getStatus().equals(asresponse.getSpamStatus())){
			LOGGER.log(Level.WARNING, "Spam Status! {0}", asresponse.getMessage());
			if(!isCaptchaVerified) {
				SignUpResource.verifyAndGenerateCaptcha(request, null, null);
			}
			proceedAsOtpMode = true;
		}else if(signupParams.getMode() == null || !((((signupParams.hasMobileNumber() || signupParams.hasRecoveryMobile()) && signupParams.getMode().isMobileOtpRequired) || (signupParams.hasEmail() && signupParams.getMode().isEmailOtpRequired)))){
			// Remember the antispam result only when no OTP verification is needed
			if (signupParams.hasMobileNumber()){
				// The key uses the lowercased identifier, chosen mobile first, then email, then
				// username, so input differing only in case maps to one attribute.
				request.setAttribute("antispam.validated." + signupParams.getMobileNumber().toLowerCase(), asresponse);
			} else if (signupParams.hasEmail()){
				request.setAttribute("antispam.validated." + signupParams.getEmail().toLowerCase(), asresponse);
			} else if (signupParams.hasUserName()) {
				request.setAttribute("antispam.validated." + signupParams.getUserName().toLowerCase(), asresponse);
			}
		}
		return proceedAsOtpMode;
	}
}

/*
 * Registers a new user through a POST: transfer rejects any other method, and any instance URI,
 * with 405. It then calls addUser, which checks the Register message against the signup mode or
 * app configuration, builds either a new Account or a User under an existing account, and POSTs
 * it. transfer reads the created resource back, may set a temporary mobile-verification cookie,
 * starts a sign-in session unless told to skip, and answers with a Register message carrying ids
 * and a redirect URI. getResourceParams, helped by getBuilder and isAllowedResourceParam, copies
 * JSON "resource.attribute" pairs onto the account and user builders before addUser sets its own
 * fields; getReferrer supplies the referrer domain.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AccountType;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsConstants.UserOperation;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.Domain;
import com.zoho.accounts.AccountsProto.Account.User.UserEmail;
import com.zoho.accounts.AccountsProto.Account.User.UserMobile;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.actions.unauth.SignUp;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst.Attributes;
import com.zoho.accounts.internal.util.AccountsInternalConst.NewsLetterSubscriptionMode;
import com.zoho.accounts.internal.util.AccountsInternalConst.SignupMode;
import com.zoho.accounts.internal.util.AccountsInternalConst.UserMobileMode;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.AppConfiguration.Config;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.phone.SMS.SMSType;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.protobuf.Descriptors.FieldDescriptor;
import com.zoho.protobuf.Message;
import com.zoho.protobuf.Message.Builder;
import com.zoho.resource.Criteria;
import com.zoho.resource.RESTRepresentation;
import com.zoho.resource.RepresentationProto.PBRepresentation;
import com.zoho.resource.ResourceException;
import com.zoho.resource.ResourceHandler;
import com.zoho.resource.ResourceMetaDataUtil;
import com.zoho.resource.ResourceProto;
import com.zoho.resource.ResourceType;
import com.zoho.resource.Transferer.Method;
import com.zoho.resource.URI;
import com.zoho.resource.util.RESTConstants;
import com.zoho.resource.util.RESTUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-instance fields; all request data comes through the arguments, URI attributes and
 * the current servlet request.
 */
public class SignUpHandler implements ResourceHandler
{
	private static final Logger LOGGER = Logger.getLogger(SignUpHandler.class.getName());
	/**
	 * Builds the reply around pbrB; the HTTP code is set to 405 on rejection, otherwise defaults
	 * to 200 at the end unless something else set it first.
	 */
	@Override
	public RESTRepresentation transfer(URI uri, Method httpMethod, Message representation) throws ResourceException
	{
		PBRepresentation.Builder pbrB = PBRepresentation.newBuilder().setResourceType(uri.getResourceType());
		RESTRepresentation output = new RESTRepresentation(pbrB);
		
		// Only collection-level POSTs are served; a GET or PUT, or a URI naming one instance,
		// returns an empty body with 405.
		if(httpMethod != Method.POST || uri.isInstance())
		{
			pbrB.setHttpResponseCode(405);
			return output;
		}
		
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		// Cookies are written through resp, which wraps the servlet response when the caller
		// attached one and otherwise wraps the internal REST URI.
		HttpServletResponse response = (HttpServletResponse) uri.getAttribute("ZA_CURRENT_RESPOSE");
		IAMResponse resp = response != null ? new IAMResponse(response) : new IAMResponse((ICRESTUri) uri.getAttribute("ZA_CURRENT_ICREST_URI"));
				
		// The body is cast straight to Register, so any other message type fails here with a
		// ClassCastException.
		com.zoho.accounts.AccountsProto.Register register = (AccountsProto.Register) representation;
		// params supplies the app name and redirect URI that addUser, getReferrer and the session
		// code below read.
		AuthenticationParams params = new AuthenticationParams(uri, null);
		params.setRequest(request);

		// addUser throws on every validation failure, so reaching the check below means the POST
		// ran; a null URI leaves the reply empty with code 200.
		URI addUserURI = addUser(request, params, uri, register);
		if(addUserURI != null)
		{
			com.zoho.accounts.AccountsProto.Register.Builder responseRegisterB = com.zoho.accounts.AccountsProto.Register.newBuilder();

			// The message type decides how ids are found: an Account gives its zaid and its first
			// user, a User gives its parent's zaid; any other type leaves zuid null and zaid as
			// sent in the request.
			Message m = addUserURI.GET();
			LOGGER.log(Level.FINE, "User has been registered successfully. URI : {0}, Message : {1}", new Object[]{addUserURI, m});
			
			String zaid = register.getZaid();
			String zuid = null;
			com.zoho.accounts.AccountsProto.Account.User u = null;
			
			if(m instanceof com.zoho.accounts.AccountsProto.Account)
			{
				com.zoho.accounts.AccountsProto.Account account = (com.zoho.accounts.AccountsProto.Account) m;
				zaid = account.getZaid();
				u = account.getUser(0);
				zuid = u.getZuid();
			}
			else if(m instanceof com.zoho.accounts.AccountsProto.Account.User)
			{
				u = (com.zoho.accounts.AccountsProto.Account.User) m;
				zaid = u.getParent().getZaid();
				zuid = u.getZuid();
			}
			
			String phoneNumber = register.hasMobile() ? register.getMobile() : null;
			// This User object feeds both the temp-token cookie and the session generation below.
			User user = Util.USERAPI.getUserFromZUID(zuid);
			
			// The verification cookie is only for new accounts (Account message) with a valid
			// mobile number; users added to an existing account skip it.
			if(com.zoho.accounts.internal.util.Util.isValidPhoneNumber(phoneNumber) && m instanceof com.zoho.accounts.AccountsProto.Account)
			{
				// A URI attribute "<number>_verified" equal to "true" marks a number already
				// verified during signup, in which case no temp token is needed.
				if(!"true".equals(uri.getAttribute(phoneNumber + "_verified")))
				{
					try
					{
						JSONObject json = new JSONObject();
						// Keeps only digits and dots, e.g. "+1 (555) 010-0000" becomes
						// "15550100000", so the token carries the bare number.
						phoneNumber = phoneNumber.replaceAll("[^\\d.]", "");
						json.put("mobile", phoneNumber);
						
						String[] scopesArray = request.getParameterValues("scopes");
						String appName = request.getParameter("appname");
						String getTicket = request.getParameter("getticket");
						
						if(scopesArray != null && scopesArray.length > 0)
						{
							StringBuilder scopesBuilder = new StringBuilder();
							for(String scopes : scopesArray)
							{
								scopesBuilder.append(scopes).append(",");
							}
							// Drops the trailing comma; for scopes ["a","b"] the builder holds
							// "a,b," and ends as "a,b". The length check above guarantees at least
							// one character to remove.
							scopesBuilder.deleteCharAt(scopesBuilder.length()-1);
							json.put("scopes", scopesBuilder.toString());
						}
						if(com.zoho.accounts.internal.util.Util.isValid(appName))
						{
							json.put("appname", appName);
						}
						if(com.zoho.accounts.internal.util.Util.isValid(getTicket))
						{
							json.put("getticket", getTicket);
						}
						// SameSite NONE lets the browser send the cookie on cross-site requests as
						// well.
						Util.setTempTokenCookie(request, resp, json.toString(), AccountsConstants.TokenType.ms, user, -1L, com.adventnet.iam.IAMCookie.SameSiteCookie.NONE);
					}
					catch(Exception e)
					{
						// A failure here is only logged; registration still completes, just
						// without the cookie.
						LOGGER.log(Level.FINE, "Exception ocurred while generating temp token for the user. Mobile : " + phoneNumber, e);
					}
				}
				// Counted for every new account with a valid mobile, whether or not the number was
				// verified.
				Util.changeCountrySignupCount(request, true);
			}

			if(zaid!=null)
			{
				HttpServletRequest req = IAMUtil.getCurrentRequest();
				// OTP is recorded when the request carries "signup.otp.verfied", otherwise
				// PASSWORD; the value feeds the mode-of-signin string in both branches below.
				SignInPrimaryModes mode = req.getAttribute("signup.otp.verfied") != null ? SignInPrimaryModes.OTP : SignInPrimaryModes.PASSWORD;
				
				// When skip.session is "true" no session is created, and the else branch only
				// stores the mode-of-signin on the request for later code.
				if(!"true".equals(uri.getAttribute("skip.session")))
				{
					try
					{
						String serviceUrl = params.getRedirectUri();
						StatusCode code = null;
						
						// A session is created when there is no valid mobile, when the mobile is
						// verified, or when the user joined an existing account; a new account
						// with an unverified mobile gets none and is sent to the verify page
						// instead.
						if(!com.zoho.accounts.internal.util.Util.isValidPhoneNumber(phoneNumber)
								|| "true".equals(uri.getAttribute(phoneNumber + "_verified"))
								|| m instanceof com.zoho.accounts.AccountsProto.Account.User)
						{
							SignInParams signinParams = new SignInParams();
							signinParams.setServiceName(params.getAppName());
							signinParams.setServiceUrl(params.getRedirectUri());
							String mos = SigninUtil.toModeofSigninString(null, UserOperation.SIGNUP.getValue(), mode.getPrimaryMode());
							signinParams.setModeOfSignin(mos);
							signinParams.setModeOfSigninV1(mos);
							// The remember-me lifetime is the minimum ticket validity, converted
							// from days to seconds.
							signinParams.setRememberInSec(AccountsConfiguration.MINIMUM_TICKET_VALIDITY_DAYS.daysToSeconds());
							// The user's org id is passed only in the existing-account case; new
							// accounts pass -1.
							signinParams.setIsSecureOnly(IAMUtil.isSecure(m instanceof com.zoho.accounts.AccountsProto.Account.User ?  user.getZOID() : -1, request.getRequestURL().toString()));
							
							JSONObject json = SigninUtil.handleTokenPairSessionGeneration(user, signinParams, request, resp, true);
							// A redirect_uri from session generation replaces the default
							// serviceUrl, and its code is kept to detect the OAuth authorize case.
							if(json != null && json.has("redirect_uri"))
							{
								code = (StatusCode) json.opt("code");
								serviceUrl = json.getString("redirect_uri");
							}
						}
						// Unverified mobile: the client is sent to the verify page with serviceurl
						// and, when valid, servicename URL-encoded.
						if(com.zoho.accounts.internal.util.Util.isValidPhoneNumber(phoneNumber) && !"true".equals(uri.getAttribute(phoneNumber + "_verified")))
						{
							responseRegisterB.setRedirectUri(Util.getCurrentIAMServerURL(request) + "/ui/settings/verifyMobileSignup.jsp?serviceurl=" + com.zoho.accounts.internal.util.Util.encode(serviceUrl) +
									(com.zoho.accounts.internal.util.Util.isValid(params.getAppName()) ? ("&servicename=" + com.zoho.accounts.internal.util.Util.encode(params.getAppName())) : ""));
							//reuse email
							responseRegisterB.setEmail(phoneNumber); 
						}
						else
						{
							responseRegisterB.setRedirectUri(serviceUrl);
							// The OAuth authorize URI is filled only when session generation
							// returned SIGNIN_SUCCESS_OAUTHORIZE; otherwise only the redirect URI
							// is set.
							if(code == StatusCode.SIGNIN_SUCCESS_OAUTHORIZE)
							{
								responseRegisterB.setOauthorizeUri(serviceUrl);
							}
						}
					}
					catch(Exception ex)
					{
						// Any failure in session or redirect handling fails the request with Z101,
						// even though the user was already created by addUser.
						throw new IAMException(IAMErrorCode.Z101, ex);
					}
				}
				else
				{
					String mos = SigninUtil.toModeofSigninString(null, UserOperation.SIGNUP.getValue(), mode.getPrimaryMode());
					req.setAttribute("mode.of.signin", mos);
					req.setAttribute("mode.of.signin.v1", mos);
				}
				try
				{
					// DCL cookies are set whenever a zaid is known, with or without a session;
					// failures are only logged.
					DCLUtil.setDCLCookies(resp, DCLUtil.getPresentLocation());
				}
				catch(Exception e)
				{
					LOGGER.log(Level.WARNING, "Exception while adding DCL cookies." + e);
				}
			}
			// Set in every path that reached addUser's result, so the client always learns the new
			// ids.
			responseRegisterB.setZaid(zaid).setZuid(zuid);

			// Runs after the verify-page branch, so a valid email replaces the phone number placed
			// in the email field there.
			if(register.hasEmail() && com.zoho.accounts.internal.util.Util.isValidEmailId(register.getEmail()))
			{
				responseRegisterB.setEmail(register.getEmail());
			}

			// The confirm page is shown only when no valid mobile was given and neither the email
			// nor the recovery mobile is marked verified.
			responseRegisterB.setShowconfirmpage(!com.zoho.accounts.internal.util.Util.isValidPhoneNumber(register.getMobile())
					&& !"true".equals(uri.getAttribute(register.getEmail() + "_verified"))
					&& !"true".equals(uri.getAttribute(register.getRecoveryMobile() + "_verified")));

			output.addMessage(responseRegisterB.build());

			// The Location header points at the register collection under the request's base URI.
			String location = uri.getBaseURI() + "/" + Accounts.RESOURCE.REGISTER.table();
			output.getPbrBuilder().addResponseHeader(PBRepresentation.ResponseHeader.newBuilder().setHeaderName("Location").setHeaderValue(location));
		}
		// Keeps any code already set and defaults to 200 otherwise.
		if(!pbrB.hasHttpResponseCode())
		{
			pbrB.setHttpResponseCode(200);
		}
		return output;
	}
	
	/**
	 * Checks the registration and POSTs either a new Account holding the user, or a User under the
	 * account named by the request's zaid; returns the URI the POST gives back and throws
	 * IAMException or ResourceException for every rule broken.
	 */
	private static URI addUser(HttpServletRequest request, AuthenticationParams params, URI uri, com.zoho.accounts.AccountsProto.Register register) throws ResourceException
	{
		AppResourceProto.App app = com.zoho.accounts.internal.util.Util.getApp(params.getAppName());
		
		AppConfiguration ac = AppConfiguration.getInstance(app.getAppName());
		
		// When terms of service are enabled, every non-client-portal signup must carry acceptTos,
		// else SIGNUP102.
		if(AccountsConfiguration.IS_TOS_ENABLED.toBooleanValue() && !DataHandler.getInstance().isClientPortal() && !register.getAcceptTos())
		{
			throw new IAMException(IAMException.IAMErrorCode.SIGNUP102);
		}
		
		com.zoho.accounts.AccountsProto.Account requestAccount = null;

		if(register.hasZaid())
		{
			// Reads the target account with only its ALLOW_SIGNUP configuration attached; an
			// unknown zaid gives null and fails with A102.
			requestAccount = (com.zoho.accounts.AccountsProto.Account) Accounts.getAccountURI(register.getZaid()).addSubResource(Accounts.RESOURCE.ACCOUNTCONFIGURATION.table(), new Criteria(Accounts.RESOURCE.ACCOUNTCONFIGURATION.CONFIG_NAME, AccountsConstants.AccountConfiguration.ALLOW_SIGNUP.getConfigName())).GET();
			
			if(requestAccount == null)
			{
				throw new ResourceException(ResourceException.ResourceErrorCode.A102);
			}
		}
		// A CLIENT-type target account marks params as a client user and selects the client
		// configuration keys below.
		boolean isClientAccount = requestAccount != null && AccountType.CLIENT.name().equalsIgnoreCase(requestAccount.getAccountType());
		if(isClientAccount)
		{
			params.setClientUser(true);
		}

		boolean isEmailRequired = false;
		boolean isPhoneNumberRequired = false;
		boolean isEmailOrPhoneNumberRequired = false;
		boolean isPasswordRequired = false;

		// Signup mode comes from the "mode" request parameter first, then the "mode" URI
		// attribute; with neither, the requirements come from app configuration.
		SignupMode sMode = com.zoho.accounts.internal.util.Util.isValid(request.getParameter("mode")) ? SignupMode.getEnum(request.getParameter("mode")) : (uri.getAttribute("mode") != null ? SignupMode.getEnum(String.valueOf((Object) uri.getAttribute("mode"))) : null);
		if(sMode != null)
		{
			// A mode needing both email and mobile relaxes to "either one"; otherwise each is
			// required on its own, and a recovery requirement also counts as a phone requirement.
			if(sMode.isEmailRequired && sMode.isMobileRequired)
			{
				isEmailOrPhoneNumberRequired = true;
			}
			else
			{
				isEmailRequired = sMode.isEmailRequired;
				isPhoneNumberRequired = sMode.isMobileRequired || sMode.isRecoveryRequired;
			}
			isPasswordRequired = sMode.isPasswordRequired;
		}
		else if(isClientAccount)
		{
			// Client accounts use the CLIENT_SIGNUP_* keys of the app configuration instead of the
			// general ones.
			boolean emailRequiredSetting = Boolean.parseBoolean(ac.getValue(Config.CLIENT_SIGNUP_EMAIL_REQUIRED));
			isPasswordRequired = Boolean.parseBoolean(ac.getValue(Config.CLIENT_SIGNUP_PASSWORD_REQUIRED));
			
			// Email required by the app while phone is globally required becomes "email or phone",
			// so either contact satisfies the rule.
			if(emailRequiredSetting && AccountsConfiguration.SIGNUP_PHONENUMBER_REQUIRED.toBooleanValue())
			{
				isEmailOrPhoneNumberRequired = true;
			}
			else
			{
				isEmailRequired = emailRequiredSetting;
			}
		}
		else
		{
			boolean emailRequiredSetting = Boolean.parseBoolean(ac.getValue(Config.SIGNUP_EMAIL_REQUIRED));
			// A skip_password attribute overrides configuration: "true" makes the password
			// optional, any other value makes it required.
			isPasswordRequired = uri.hasAttribute("skip_password") ? !"true".equals(uri.getAttribute("skip_password")) : Boolean.parseBoolean(ac.getValue(Config.SIGNUP_PASSWORD_REQUIRED));
			
			if(emailRequiredSetting && AccountsConfiguration.SIGNUP_PHONENUMBER_REQUIRED.toBooleanValue())
			{
				isEmailOrPhoneNumberRequired = true;
			}
			else
			{
				isEmailRequired = emailRequiredSetting;
			}
		}
		
		// At least one contact rule must apply; e.g. no mode and SIGNUP_EMAIL_REQUIRED false gives
		// Z101 "Email or Mobile is required".
		if(!isEmailRequired && !isPhoneNumberRequired && !isEmailOrPhoneNumberRequired)
		{
			throw new ResourceException(ResourceException.ResourceErrorCode.Z101, "Email or Mobile is required").addErrorColumn("emailormobile");
		}
		
		String username = register.getUsername();
		// Invalid email or mobile values become null here rather than failing; the requirement
		// checks below decide whether that is an error.
		String email = com.zoho.accounts.internal.util.Util.isValidEmailId(register.getEmail()) ? register.getEmail() : null;
		String phoneNumber = com.zoho.accounts.internal.util.Util.isValidPhoneNumber(register.getMobile()) ? register.getMobile() : null;

		// The username is optional; only a non-empty one is checked for validity.
		if(!username.isEmpty() && !com.zoho.accounts.internal.util.Util.isValidUserName(username))
		{
			throw new IAMException(IAMException.IAMErrorCode.U103).setLocalizedMessage(I18NUtil.getMessage("IAM.ERROR.USERNAME.MANDATORY")).addErrorColumn("username");
		}
		// With no valid email or mobile, the value is taken from the request via
		// SignUp.getEmailOrMobile, and if still invalid, from the recovery mobile below.
		if(!com.zoho.accounts.internal.util.Util.isValid(email) && !com.zoho.accounts.internal.util.Util.isValid(phoneNumber))
		{
			phoneNumber = SignUp.getEmailOrMobile(request);
		}
		if(!com.zoho.accounts.internal.util.Util.isValid(phoneNumber) && register.hasRecoveryMobile())
		{
			phoneNumber = register.getRecoveryMobile();
		}
		
		// The sign-in identifier prefers a valid phone, then a valid email, then the username.
		request.setAttribute("signinIdentifier", IAMUtil.isValidPhoneNumber(phoneNumber) ? phoneNumber : IAMUtil.isValidEmailId(email) ? email : username);
		
		if((isEmailRequired && !com.zoho.accounts.internal.util.Util.isValidEmailId(email)) 
				|| (isPhoneNumberRequired && !com.zoho.accounts.internal.util.Util.isValidPhoneNumber(phoneNumber))
				|| (isEmailOrPhoneNumberRequired && !com.zoho.accounts.internal.util.Util.isValidEmailId(email) && !com.zoho.accounts.internal.util.Util.isValidPhoneNumber(phoneNumber)))
		{
			// Picks the message: the either-one rule uses the combined key, a missing required
			// phone uses the mobile key, and everything else uses the email key.
			String i18NKey = isEmailOrPhoneNumberRequired ? "IAM.ERROR.EMAIL.OR.MOBILE.INVALID" : 
					isPhoneNumberRequired && !com.zoho.accounts.internal.util.Util.isValidPhoneNumber(phoneNumber) ?
							"IAM.PHONE.ENTER.VALID.MOBILE" : "IAM.ERROR.EMAIL.INVALID";
			
			throw new IAMException(IAMException.IAMErrorCode.U104).setLocalizedMessage(I18NUtil.getMessage(i18NKey)).addErrorColumn("emailormobile");
		}
		
		if(isPasswordRequired)
		{
			if(!register.hasPassword())
			{
				throw new IAMException(IAMException.IAMErrorCode.U110).setLocalizedMessage(I18NUtil.getMessage("IAM.ERROR.ENTER.LOGINPASS")).addErrorColumn("password");
			}
			String password = register.getPassword();
			// Length limits come from the default user password policy and are compared in Java
			// chars.
			int userPasswordMinLen = Util.getUserPasswordDefaultMinLength();
			int userPasswordMaxLen = Util.getUserPasswordDefaultMaxLength();
				
			if(password.length() < userPasswordMinLen)
			{
				throw new IAMException(IAMException.IAMErrorCode.PP101).setLocalizedMessage(I18NUtil.getMessage("IAM.ERROR.PASS.LEN", userPasswordMinLen)).addErrorColumn("password");
			}
			if(password.length() > userPasswordMaxLen)
			{
				throw new IAMException(IAMException.IAMErrorCode.PP106).setLocalizedMessage(I18NUtil.getMessage("IAM.ERROR.PASSWORD.MAXLEN", userPasswordMaxLen)).addErrorColumn("password");
			}
		}

		// A target account must have ALLOW_SIGNUP set to "true"; any other value fails with
		// SIGNUP101, and an account with no such configuration is allowed.
		if(requestAccount != null && requestAccount.getAccountConfigurationCount() > 0)
		{
			com.zoho.accounts.AccountsProto.Account.AccountConfiguration accountConfiguration = requestAccount.getAccountConfiguration(0);

			if("true".equals(accountConfiguration.getConfigValue()) == false)
			{
				throw new IAMException(IAMException.IAMErrorCode.SIGNUP101);
			}
		}

		com.zoho.accounts.AccountsProto.Account.Builder accountBuilder = com.zoho.accounts.AccountsProto.Account.newBuilder();
		com.zoho.accounts.AccountsProto.Account.User.Builder userBuilder = com.zoho.accounts.AccountsProto.Account.User.newBuilder();

		// Resource params are applied first, so the explicit fields set afterwards override them;
		// the returned map is ignored because the two builders are changed in place.
		getResourceParams(register, accountBuilder, userBuilder);
		
		String partner = request.getParameter("partner_domain");
		// An explicit partner_domain parameter takes precedence over the referrer derived from the
		// redirect URI.
		String referrer = com.zoho.accounts.internal.util.Util.isValid(partner) ? partner : getReferrer(params);

		// Each value falls back to what resource params put on the user builder; only language
		// then gets a system default, so country and timezone may stay empty.
		String language = register.hasLanguage() ? register.getLanguage() : userBuilder.getLanguageCode();
		String country = register.hasCountry() ? register.getCountry() : userBuilder.getCountryCode();
		String timezone = register.hasTimezone() ? register.getTimezone() : userBuilder.getTimezone();
		String dateFormat = null;
		
		language = !language.isEmpty() ? language : com.zoho.accounts.internal.util.Util.getDefaultLanguage();
		
		if(!country.isEmpty())
		{
			// The country code is stored lowercased, while the user_country property keeps the
			// case sent.
			userBuilder.setCountryCode(country.toLowerCase());

			com.zoho.accounts.AccountsProto.Account.User.Properties countryProp = com.zoho.accounts.AccountsProto.Account.User.Properties.newBuilder()
			.setPropName("user_country").setPropValue(country).build();
			
			userBuilder.addProperties(countryProp);
			
            // The date format is the JDK short date pattern for the locale, e.g. language "en"
            // with country "US" gives "M/d/yy".
            dateFormat = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, new Locale(language, country))).toPattern();
		}
		else
		{
			// Without a country the pattern comes from the language alone; the log shows the email
			// only when email was required, otherwise the phone.
			LOGGER.log(Level.INFO, "Current country not found for email {0}", isEmailRequired ? email : phoneNumber);
			dateFormat = ((SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT, new Locale(language))).toPattern();
		}

		com.zoho.accounts.AccountsProto.Account.User.Preference.Builder preference = com.zoho.accounts.AccountsProto.Account.User.Preference.newBuilder().setDateFormat(dateFormat);

		userBuilder.setFirstName(register.getFirstName()).setLastName(register.getLastName()).setRegistrationIpAddress(request.getRemoteAddr()).setLanguageCode(language);

		if(uri.hasAttribute("display_name"))
		{
			userBuilder.setDisplayName((String) uri.getAttribute("display_name"));
		}
		
		if(!timezone.isEmpty())
		{
			userBuilder.setTimezone(timezone);
		}

		if(register.hasPassword())
		{
			userBuilder.setPassword(com.zoho.accounts.AccountsProto.Account.User.Password.newBuilder().setPassword(register.getPassword()));
		}

		// An identity provider value is kept only when IdentityProvider recognises it.
		if(register.hasIdp() && IdentityProvider.valueOfInt(register.getIdp()) != null)
		{
			userBuilder.setIdp(register.getIdp());
		}

		try
		{
			// IP lookup is best effort; any failure is logged and the user is created without IP
			// info.
			IPInfo ipInfo = IPInfo.getIPInfo(request.getRemoteAddr());
			if(ipInfo != null)
			{
				com.zoho.accounts.AccountsProto.Account.User.UserSystemProperties.Builder userPropBuilder = com.zoho.accounts.AccountsProto.Account.User.UserSystemProperties.newBuilder().setIpInfo(String.valueOf(ipInfo.getAsJson()));
				userBuilder.setUserSystemProperties(userPropBuilder);
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.INFO, "Exception while fetching ipinfo", e);
		}

		// A blocked email domain and a blocked username both give the same invalid-email error, so
		// the client cannot tell which rule failed.
		if(com.zoho.accounts.internal.util.Util.isBlockedEmailDomain(email))
		{
			throw new IAMException(IAMException.IAMErrorCode.U104).setLocalizedMessage(I18NUtil.getMessage("IAM.ERROR.EMAIL.INVALID")).addErrorColumn("emailormobile");
		}

		if(com.zoho.accounts.internal.util.Util.isValid(email) && Util.isUserNameBlocked(email))
		{
			throw new IAMException(IAMException.IAMErrorCode.U104).setLocalizedMessage(I18NUtil.getMessage("IAM.ERROR.EMAIL.INVALID")).addErrorColumn("emailormobile");
		}
		boolean isVerifiedEmail = false;
		if(com.zoho.accounts.internal.util.Util.isValidPhoneNumber(phoneNumber))
		{
			// The number is normalised to digits and dots before use, so the "<number>_cc" and
			// "<number>_verified" attributes are looked up with the stripped form.
			phoneNumber = phoneNumber.replaceAll("[^\\d.]", "");
			String countryCode = com.zoho.accounts.internal.util.Util.getValidCountryCode(request, (String) uri.getAttribute(phoneNumber + "_cc"));
				
			if(!com.zoho.accounts.internal.util.Util.isValidPhoneNumber(phoneNumber, countryCode))
			{
				throw new IAMException(IAMException.IAMErrorCode.U103, "Invalid Mobile Number").addErrorColumn("emailormobile");
			}

			boolean isMobileVerified = "true".equals(uri.getAttribute(phoneNumber + "_verified"));
			// The phone becomes the primary mobile in recovery mode, with its verified flag taken
			// from the "_verified" attribute.
			userBuilder.addUserMobile(UserMobile.newBuilder().setCountryCode(countryCode).setMobile(phoneNumber)
					.setMode(UserMobileMode.RECOVERY_NUMBER.getValue()).setIsVerified(isMobileVerified).setVerifyType(SMSType.verification_sms.getIntegerValue())
					.setIsPrimary(true));
		}
		
		if(!username.isEmpty())
		{
			// A given username becomes the login screen name.
			userBuilder.addScreenName(com.zoho.accounts.AccountsProto.Account.User.ScreenName.newBuilder().setScreenName(username).setIsLoginName(true).setIsZohoEmailId(true));
		}
		
		if(com.zoho.accounts.internal.util.Util.isValidEmailId(email))
		{
			// The email is marked verified only when the URI carries "<email>_verified" equal to
			// "true".
			if("true".equals(uri.getAttribute(email + "_verified")))
			{
				isVerifiedEmail  = true;
			}
			userBuilder.addUserEmail(UserEmail.newBuilder().setEmailId(email).setIsPrimary(true).setIsVerified(isVerifiedEmail));
		}
		
		if(register.getNewsletter())
		{
			// Subscription mode starts at 1 and becomes 2 when the country's ISD code record asks
			// for double opt-in.
			int mode = 1;
			SystemResourceProto.ISDCode isdCode = SMSUtil.getISDCodeProto(country);
			if(isdCode != null && isdCode.getNewsletterSubscriptionMode() == NewsLetterSubscriptionMode.DOUBLE_OPT_IN.getType())
			{
				mode = 2;
			}
			preference.setNewsLetterSubscription(mode);
		}

		userBuilder.setPreference(preference);

		// The tos property is always "true"; the acceptance check at the start already rejected
		// signups that must accept and did not.
		com.zoho.accounts.AccountsProto.Account.User.Properties property = com.zoho.accounts.AccountsProto.Account.User.Properties.newBuilder().setPropName("tos").setPropValue("true").build();
		userBuilder.addProperties(property);

		if(referrer != null && !referrer.isEmpty())
		{
			userBuilder.setReferrer(referrer);
		}
		
		if(com.zoho.accounts.internal.util.Util.isValid(register.getCountryState()))
		{
			// The state is stored twice, in UserInfo and as a user_state property.
			com.zoho.accounts.AccountsProto.Account.User.UserInfo.Builder userInfoBuilder = com.zoho.accounts.AccountsProto.Account.User.UserInfo.newBuilder();
			userInfoBuilder.setState(register.getCountryState());
			userBuilder.setUserInfo(userInfoBuilder);
			
			com.zoho.accounts.AccountsProto.Account.User.Properties stateProp = com.zoho.accounts.AccountsProto.Account.User.Properties.newBuilder()
					.setPropName("user_state").setPropValue(register.getCountryState()).build();
			userBuilder.addProperties(stateProp);
		}

		Builder requestBuilder;
		URI returnURI = null;

		// With no target account a new account is created, with the user as its first member.
		if(requestAccount == null)
		{
			// The requested account type is uppercased before lookup, so "personal" matches
			// PERSONAL; an unknown name makes valueOf throw IllegalArgumentException. The default
			// is PERSONAL.
			AccountType accountType = register.hasAccountType() ? AccountType.valueOf(register.getAccountType().toUpperCase()) : AccountType.PERSONAL;
			
			if(register.hasPortal())
			{
				// A portal name becomes the account name unless resource params already set one,
				// and is always added as a domain.
				if(!accountBuilder.hasAccountName())
				{
					accountBuilder.setAccountName(register.getPortal());
				}
				accountBuilder.addDomain(Domain.newBuilder().setDomain(register.getPortal()));
			}
			
			// A "client" header of "true" forces a CLIENT account whatever type was requested.
			if("true".equalsIgnoreCase(request.getHeader("client")))
			{
				accountType = AccountType.CLIENT;
			}
			accountBuilder.setAccountType(accountType.name());
			
			// Users creating an organisation-type account get role 2.
			if(accountType.isOrg())
			{
				userBuilder.setUserRole(2);
			}
			accountBuilder.addUser(userBuilder);

			// A domain parameter adds a domain and fills account and display name only where still
			// empty.
			String domain = request.getParameter("domain");
			if(com.zoho.accounts.internal.util.Util.isValid(domain))
			{
				accountBuilder.addDomain(Domain.newBuilder().setDomain(domain));
				if(!accountBuilder.hasAccountName())
				{
					accountBuilder.setAccountName(domain);
				}
				if(!accountBuilder.hasDisplayName())
				{
					accountBuilder.setDisplayName(domain);
				}
			}
			
			requestBuilder = accountBuilder;
			
			// New accounts are POSTed to the account collection, carrying the asresponse attribute
			// along.
			returnURI = Accounts.getAccountURI();
			returnURI.addAttribute("asresponse", uri.getAttribute("asresponse"));
			
			if("true".equals(uri.getAttribute("send.mail")))
			{
				returnURI.addAttribute("send.mail", "true");
			}
			
			// the logged copy leaves out the password
			LOGGER.log(Level.FINE, "Account Obj gonna POST : {0}", accountBuilder.clone().clearUser().addUser(userBuilder.clone().clearPassword()).build());
		}
		else
		{
			// Joining an existing account: an optional user_role attribute sets the role, and the
			// user is POSTed under that account's zaid.
			if(uri.hasAttribute("user_role"))
			{
				userBuilder.setUserRole((int) uri.getAttribute("user_role"));
			}
			requestBuilder = userBuilder;
			returnURI = Accounts.getUserURI(requestAccount.getZaid());
			
			// the logged copy leaves out the password
			LOGGER.log(Level.FINE, "User Obj gonna POST : {0}", userBuilder.clone().clearPassword().build());
		}

		// The disable-mail header and the serviceurl, confirm_redirect_url and servicename query
		// values are forwarded to the inner POST.
		if("true".equalsIgnoreCase(uri.getHeader(RESTConstants.HTTPHeader.DISABLE_MAIL.getName())))
		{
			returnURI.addHeader(RESTConstants.HTTPHeader.DISABLE_MAIL.getName(), "true");
		}

		if(uri.getQueryString().getParameter("serviceurl") != null)
		{
			returnURI.getQueryString().addParameter("serviceurl", uri.getQueryString().getParameter("serviceurl"));
		}
		if(uri.getQueryString().getParameter("confirm_redirect_url") != null)
		{
			returnURI.getQueryString().addParameter("confirm_redirect_url", uri.getQueryString().getParameter("confirm_redirect_url"));
		}
		if(uri.getQueryString().getParameter("servicename") != null)
		{
			returnURI.setAppName(uri.getQueryString().getParameter("servicename"));
		}
		
		// A valid phone is also added as a mobile screen name, unless the signup mode needs it as
		// a recovery number.
		if(com.zoho.accounts.internal.util.Util.isValidPhoneNumber(phoneNumber) && (sMode == null || !sMode.isRecoveryRequired))
		{
			returnURI.addAttribute(Attributes.ADD_AS_MOBILESCREENNAME.getValue(), Boolean.TRUE.toString());
		}
		try
		{
			// For a new account, user and useremail sub-resources are appended so transfer's GET
			// reaches the created user.
			returnURI = returnURI.POST(requestBuilder.build());

			if(requestBuilder instanceof com.zoho.accounts.AccountsProto.Account.Builder)
			{
				returnURI.addSubResource(Accounts.RESOURCE.USER.table()).addSubResource(Accounts.RESOURCE.USEREMAIL.table());
			}
		}
		catch(ResourceException e)
		{
			// An anti-spam rejection (AS101) is reported as A103 with a message that includes the
			// support address; other errors pass through unchanged.
			if(e.getErrorCodeObj() == IAMErrorCode.AS101)
			{
				String cause = I18NUtil.getMessage("IAM.REGISTER.ANTISPAM_ERROR",  AccountsConfiguration.ANTI_SPAM_SUPPORT_EMAILID.toStringValue());
				throw new IAMException(IAMErrorCode.A103).setLocalizedMessage(cause);
			}
			else
			{
				throw e;
			}
		}
		return returnURI;
	}

	/**
	 * Returns the domain of the redirect URI, or of the app's own URL when the redirect is
	 * missing, not http-based, or belongs to a skipped referrer domain.
	 */
	private static String getReferrer(AuthenticationParams params)
	{
		String referrer = params.getRedirectUri();
		String servicename = params.getAppName();

		// && binds tighter than ||, so the skip-domain test applies only when servicename is set
		// and differs from the IAM service; e.g. a null redirect always falls back to the app URL.
		if(referrer == null || !referrer.startsWith("http") || servicename != null && !com.zoho.accounts.internal.util.Util.getIAMServiceName().equalsIgnoreCase(servicename) && ((Pattern) AccountsConfiguration.SKIP_REFERRER_DOMAINS.getValue()).matcher(IAMUtil.getDomain(referrer)).matches())
		{
			referrer = com.zoho.accounts.internal.util.Util.getAppURL(servicename);
		}
		return IAMUtil.getDomain(referrer);
	}

	/**
	 * Parses register.resourceParams as JSON with keys "resource.attr" or "resource/id.attr".
	 * account and user keys write to the given builders, while other resources get new builders
	 * that are later set on their parent builder. Returns null when no params are present,
	 * otherwise the map of leftover builders by resource name.
	 */
	public static Map<String, List<Builder>> getResourceParams(com.zoho.accounts.AccountsProto.Register register, com.zoho.accounts.AccountsProto.Account.Builder accountBuilder, com.zoho.accounts.AccountsProto.Account.User.Builder userBuilder) throws ResourceException
	{
		if(!register.hasResourceParams())
		{
			return null;
		}
		List<String> mergeResources = new ArrayList<>();
		Map<String, List<Builder>> resourceParams = new HashMap<>();
		
		// Keys are lowercased table names, while names read from the JSON keys are used as
		// written, so only lowercase names reach the given builders.
		resourceParams.put(Accounts.RESOURCE.ACCOUNT.table().toLowerCase(), new ArrayList<>(Arrays.asList(accountBuilder)));
		resourceParams.put(Accounts.RESOURCE.USER.table().toLowerCase(), new ArrayList<>(Arrays.asList(userBuilder)));
		
		JSONObject jsonObject;
		try
		{
			jsonObject = new JSONObject(register.getResourceParams());
		}
		catch (JSONException e)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
		
		Iterator<String> keys = jsonObject.keys();
		while(keys.hasNext())
		{
			String key = keys.next();
			try
			{
				int dotIdx = key.indexOf('.');
				// Rejects keys without a dot or not fully matching the allowed pattern; the thrown
				// error is caught below and rethrown as INPUT_ERROR_102 for that key.
				if(dotIdx == -1 | !isAllowedResourceParam(key))
				{
					throw new ResourceException(ResourceException.ResourceErrorCode.INPUT_ERROR_102).addErrorColumn(key);
				}
				String resourceName = key.substring(0,  dotIdx);
				String identifier = null;
				// e.g. "usermobile/123.mobile": resourceName "usermobile/123" splits into resource
				// "usermobile" and identifier "123", and attrName is "mobile".
				int identifierIdx = key.indexOf('/');
				if(identifierIdx != -1)
				{
					identifier = resourceName.substring(identifierIdx+1);
					resourceName = resourceName.substring(0, identifierIdx);
				}
				String attrName = key.substring(dotIdx+1);
				Object paramValue = jsonObject.get(key);
				ResourceProto.ResourceMetaData rmd = ResourceMetaDataUtil.getInstance(resourceName);
				// Keys with the same resource and identifier fill one builder, e.g.
				// "usermobile/123.mobile" and "usermobile/123.country_code".
				com.zoho.protobuf.Message.Builder builder = getBuilder(resourceParams, resourceName, identifier);
				if(builder == null)
				{
					// A missing builder is created; the resource is queued for merging only when
					// its list is first made, and a given identifier is written to the resource's
					// identifier field so later keys can find it.
					builder = ResourceType.getInstance(resourceName).getNewBuilder();
					List<Builder> builders = resourceParams.get(resourceName);
					if(builders == null)
					{
						builders = new ArrayList<>();
						resourceParams.put(resourceName, builders);
						mergeResources.add(resourceName);
					}
					builders.add(builder);
					if(identifier != null)
					{
						FieldDescriptor fd = builder.getDescriptorForType().findFieldByName(rmd.getIdentifier());
						builder.setField(fd, RESTUtil.convert(fd.getJavaType(), identifier));
					}
				}
				// Fields are found by proto field name and values converted to the field's Java
				// type; an unknown name leaves fd null, and the resulting exception is reported as
				// INPUT_ERROR_102 for that key.
				FieldDescriptor fd = builder.getDescriptorForType().findFieldByName(attrName);
				builder.setField(fd, RESTUtil.convert(fd.getJavaType(), paramValue));
			}
			catch(Exception ex)
			{
				throw new ResourceException(ResourceException.ResourceErrorCode.INPUT_ERROR_102, ex).addErrorColumn(key);
			}
		}

		if(!mergeResources.isEmpty())
		{
			// Each new resource is built and set on the first builder of its parent resource, when
			// that parent is in the map, and is then removed; resources whose parent is absent
			// stay in the returned map.
			for(String resourceName : mergeResources)
			{
				ResourceProto.ResourceMetaData rmd = ResourceMetaDataUtil.getInstance(resourceName);
				String parentResourceName = rmd.getParentResourceName().toLowerCase();
				
				if(resourceParams.containsKey(parentResourceName))
				{
					Builder parentBuilder = resourceParams.get(parentResourceName).get(0);
					List<Builder> builders = resourceParams.get(resourceName);
					String variableName = RESTUtil.toVariableName(rmd.getResourceName());
					
					for(Builder b : builders)
					{
						RESTUtil.setField(parentBuilder, variableName, b.build());
					}
					
					resourceParams.remove(resourceName);
				}
			}
		}
		
		return resourceParams;
	}
	
	/**
	 * With no identifier the first builder of the resource is returned; otherwise the builder
	 * whose identifier field matches as a string, or null when none does or the resource is
	 * unknown.
	 */
	private static com.zoho.protobuf.Message.Builder getBuilder(Map<String, List<Builder>> resourceParams, String resourceName, String identifierValue)
	{
		List<com.zoho.protobuf.Message.Builder> builders = resourceParams.get(resourceName);
		if(builders != null)
		{
			if(identifierValue == null)
			{
				return builders.get(0);
			}
			ResourceProto.ResourceMetaData rmd = ResourceMetaDataUtil.getInstance(resourceName);
			for(com.zoho.protobuf.Message.Builder builder : builders)
			{
				Object fieldValue = RESTUtil.getField(builder, rmd.getIdentifier());
				if(fieldValue != null && identifierValue.equals(String.valueOf(fieldValue)))
				{
					return builder;
				}
			}
		}
		return null;
	}

	/**
	 * The whole parameter name must match the configured pattern, not just a part of it.
	 */
	private static boolean isAllowedResourceParam(String paramName)
	{
		Pattern pattern = (Pattern) AccountsConfiguration.ALLOWED_RESOURCE_PARAM.getValue();
		return pattern.matcher(paramName).matches();
	}
	
	
	/**
	 * Prefers an explicit service URL, then the URL of the named app, then the URL of the
	 * "AaaServer" app.
	 */
	public static String getServiceURL(String servicename, String serviceurl)
	{
		return com.zoho.accounts.internal.util.Util.isValid(serviceurl) ? serviceurl : com.zoho.accounts.internal.util.Util.isValid(servicename) ? com.zoho.accounts.internal.util.Util.getAppURL(servicename) : com.zoho.accounts.internal.util.Util.getAppURL("AaaServer");
	}
}

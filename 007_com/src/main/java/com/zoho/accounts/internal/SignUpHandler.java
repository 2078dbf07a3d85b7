/*
 * Handles a sign-up POST to the register collection. It checks the Register message, builds an
 * account or user protobuf and creates it through the resource layer, then either starts a session
 * or points the client at a mobile verification page. transfer is the entry point. It calls
 * addUser, which decides whether email, phone or password is required. addUser fills the builders,
 * using getResourceParams and getBuilder to apply JSON resource params, and either POSTs a new
 * account or user or, for an invited client-portal user, POSTs each part to its own sub-resource
 * and then PUTs the user. State passes between steps through URI attributes such as
 * "<phone>_verified", "<phone>_cc" and "skip.session", and through request attributes such as
 * "signinIdentifier". Any other method, or a POST to an instance URI, gets 405.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.NotificationUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.actions.unauth.SignUp;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.protobuf.Descriptors;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.RESTRepresentation;
import com.zoho.resource.RepresentationProto;
import com.zoho.resource.ResourceException;
import com.zoho.resource.ResourceHandler;
import com.zoho.resource.ResourceMetaDataUtil;
import com.zoho.resource.ResourceProto;
import com.zoho.resource.ResourceType;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;
import com.zoho.resource.util.RESTConstants;
import com.zoho.resource.util.RESTUtil;
import com.zoho.resource.util.ThreadLocalObjects;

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
 * Stateless resource handler: transfer only uses the URI, the current request and static helpers,
 * so one instance can serve concurrent requests.
 */
public class SignUpHandler implements ResourceHandler 
{
	private static final Logger LOGGER = Logger.getLogger(SignUpHandler.class.getName());
	
	/**
	 * Only a POST to the collection is processed. The response message is a Register carrying
	 * zaid, zuid, email, a redirect URI and the confirm-page flag, plus a Location header. The
	 * status is set to 200 only when nothing has already set a code.
	 */
	@Override
	public RESTRepresentation transfer(URI uri,Transferer.Method httpMethod, Message representation) throws ResourceException 
	{	
		RepresentationProto.PBRepresentation.Builder pbrB = RepresentationProto.PBRepresentation.newBuilder().setResourceType(uri.getResourceType());
		RESTRepresentation output = new RESTRepresentation(pbrB);
		
		if (httpMethod == Transferer.Method.POST && !uri.isInstance())
		{
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			// The servlet response comes from a URI attribute. When it is absent, the IAMResponse
			// wraps the ICREST URI attribute instead, so later cookie writes go through whichever
			// one was supplied.
			HttpServletResponse response = (HttpServletResponse) uri.getAttribute("ZA_CURRENT_RESPOSE");
			IAMResponse resp = response != null ? new IAMResponse(response) : new IAMResponse((ICRESTUri) uri.getAttribute("ZA_CURRENT_ICREST_URI"));
			
			// The body must be a Register message; the cast is unchecked.
			AccountsProto.Register register=(AccountsProto.Register)representation;
			AuthenticationParams params = new AuthenticationParams(uri, null);
			params.setRequest(request);
			// When addUser yields null, no message or Location header is added and the status
			// stays 200.
			URI addUserURI= SignUpHandler.addUser(request, params, uri,register);
			if(addUserURI!=null)
			{
				AccountsProto.Register.Builder responseRegisterB=AccountsProto.Register.newBuilder();
				// The created resource is read back. A new account comes back as an Account whose
				// first user is the new one. A user added to an existing account comes back as a
				// User whose parent supplies the zaid. For any other type zuid stays null.
				Message m=addUserURI.GET();
				LOGGER.log(Level.FINE, "User has been registered successfully. URI : {0}, Message : {1}", new Object[] {addUserURI, m});
				String zaid = register.getZaid();
				String zuid = null;
				AccountsProto.Account.User u=null;
				if(m instanceof AccountsProto.Account)
				{
					AccountsProto.Account account=(AccountsProto.Account)m;
					zaid=account.getZaid();
					u=account.getUser(0);
					zuid=u.getZuid();
				}
				else if(m instanceof AccountsProto.Account.User)
				{
					u=(AccountsProto.Account.User) m;
					zaid=u.getParent().getZaid();
					zuid=u.getZuid();
				}
				// Notification errors are only logged, so a user who has already been created is
				// not failed by them.
				try {
					AccountsSetup.getInstance().notifyLanguageChange(zuid, "");
					NotificationUtil.notifyUserTicketClear(zuid);
				}
				catch (Exception ex) {
					LOGGER.log(Level.FINE, null, ex);
				}
				String phoneNumber =register.hasMobile()? register.getMobile() : null;
				
				User user = Util.USERAPI.getUserFromZUID(zuid);
								
				// The temp-token cookie is only for new accounts (not users joining an existing
				// account) with a valid phone that was not marked verified on the URI. The country
				// signup count runs for every new account with a valid phone, whether verified or
				// not.
				if(com.zoho.accounts.internal.util.Util.isValidPhoneNumber(phoneNumber) && m instanceof AccountsProto.Account) 
				{	
					if(!"true".equals(uri.getAttribute(phoneNumber+"_verified")))
					{
						try
						{
							JSONObject json=new JSONObject();
							try 
							{
								// Keeps only digits and dots, e.g. "+1 (555) 010-0000" becomes
								// "15550100000".
								phoneNumber = phoneNumber.replaceAll("[^\\d.]", "");
								
								json.put("mobile",phoneNumber);
								String[] scopesArray = request.getParameterValues("scopes");
								String appName=request.getParameter("appname");
								String getTicket=request.getParameter("getticket");
								// Multiple scopes values are joined with commas and the trailing
								// comma is removed, e.g. ["a","b"] gives "a,b". The length check
								// keeps deleteCharAt from running on an empty builder.
								if(scopesArray != null && scopesArray.length>0) {
									StringBuilder scopesBuilder = new StringBuilder();
									for (String scopes : scopesArray) {
										scopesBuilder.append(scopes).append(",");
									}
									scopesBuilder.deleteCharAt(scopesBuilder.length() - 1);
									json.put("scopes", scopesBuilder.toString());
								}
								if(com.zoho.accounts.internal.util.Util.isValid(appName))
								{
									json.put("appname",appName);
								}
								if(com.zoho.accounts.internal.util.Util.isValid(getTicket)) {
									json.put("getticket", getTicket);
								}
								Util.setTempTokenCookie(request, resp, json.toString(), AccountsConstants.TokenType.ms, user, Long.valueOf(-1L), IAMCookie.getSameSiteForSecureCookies());
							}
							catch (Exception e) 
							{
								LOGGER.log(Level.FINE, "Exception ocurred while generating temp token for the user. Mobile : "+phoneNumber, e);
							}
						} 
						catch(Exception e) 
						{
							LOGGER.log(Level.WARNING, "Exception while updating usermobile during signup", e);
						}
					}
					Util.changeCountrySignupCount(request, true);
				}
				if(zaid != null)
				{	
					HttpServletRequest req = IAMUtil.getCurrentRequest();
					// MOBILE_OTP is chosen when the request attribute "signup.otp.verfied" is
					// present, otherwise PASSWORD. The mode only feeds the mode-of-signin string.
					AccountsConstants.SignInPrimaryModes mode = req.getAttribute("signup.otp.verfied") != null ? AccountsConstants.SignInPrimaryModes.MOBILE_OTP : AccountsConstants.SignInPrimaryModes.PASSWORD;
					// A session is skipped when the URI attribute skip.session is "true" or the
					// user status is 11. In that case only the mode-of-signin request attributes
					// are set, in the else branch.
					if(!"true".equals(uri.getAttribute("skip.session")) && user.getUserStatus() != 11)
					{
						try 
						{	
							String serviceUrl=params.getRedirectUri();
							IAMStatusCode.StatusCode code = null;
							// A session is created when there is no valid phone, when the phone
							// was already verified, or when the user joined an existing account. A
							// new account with an unverified phone gets no session and is sent to
							// the verification page below.
							if(!com.zoho.accounts.internal.util.Util.isValidPhoneNumber(phoneNumber) || "true".equals(uri.getAttribute(phoneNumber+"_verified")) || m instanceof AccountsProto.Account.User) {
								SignInParams signinParams = new SignInParams();
								signinParams.setServiceName(params.getAppName());
								signinParams.setServiceUrl(params.getRedirectUri());
								String mos = SigninUtil.toModeofSigninString(null, AccountsConstants.UserOperation.SIGNUP.getValue(), mode.getPrimaryMode());
								signinParams.setModeOfSignin(mos);
								signinParams.setModeOfSigninV1(mos);
								// Remember time is the minimum ticket validity converted from
								// hours to seconds.
								signinParams.setRememberInSec(AccountsConfiguration.MINIMUM_TICKET_VALIDITY_HOURS.hoursToSeconds());
								// Users added to an existing account pass their ZOID to the
								// secure-only check; new accounts pass -1.
								signinParams.setIsSecureOnly(IAMUtil.isSecure(m instanceof AccountsProto.Account.User ? user.getZOID() : -1L, request.getRequestURL().toString()));
								JSONObject json = SigninUtil.handleTokenPairSessionGeneration(user, signinParams, request, resp, true);
								// When the session helper returns a redirect_uri, it replaces the
								// params redirect. Its "code" decides whether the oauthorize URI
								// is also set.
								if (json != null && json.has("redirect_uri")) {
									code = (IAMStatusCode.StatusCode) json.opt("code");
									serviceUrl = json.getString("redirect_uri");
								}
							}
							if(com.zoho.accounts.internal.util.Util.isValidPhoneNumber(phoneNumber) && !"true".equals(uri.getAttribute(phoneNumber+"_verified")))
							{
								// The verification page gets the encoded service URL and, if an
								// app name exists, the encoded service name. The phone number is
								// returned in the email field so the client knows which number to
								// verify.
								responseRegisterB.setRedirectUri(Util.getCurrentIAMServerURL(request)+"/ui/settings/verifyMobileSignup.jsp?serviceurl=" + com.zoho.accounts.internal.util.Util.encode(serviceUrl) +(com.zoho.accounts.internal.util.Util.isValid(params.getAppName()) ? "&servicename=" + com.zoho.accounts.internal.util.Util.encode(params.getAppName()) : ""));
								responseRegisterB.setEmail(phoneNumber);
							}
							else
							{
								responseRegisterB.setRedirectUri(serviceUrl);
								if(code == IAMStatusCode.StatusCode.SIGNIN_SUCCESS_OAUTHORIZE) {
									responseRegisterB.setOauthorizeUri(serviceUrl);
								}
							}
							
						}
						catch (Exception ex)
						{
							// Any failure in session creation or redirect building surfaces as
							// Z101, even though the user was already created by addUser.
							throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
						}
					}
					else
					{
						String mos = SigninUtil.toModeofSigninString(null, AccountsConstants.UserOperation.SIGNUP.getValue(), mode.getPrimaryMode());
						req.setAttribute("mode.of.signin", mos);
						req.setAttribute("mode.of.signin.v1", mos);
					}
					try 
					{
						// Location cookies are written for the current data location; failures are
						// only logged.
						DCLUtil.setDCLCookies(resp,DCLUtil.getPresentLocation());
					}
					catch (Exception e) 
					{
						LOGGER.log(Level.WARNING, "Exception while adding DCL cookies." + e);
					} 
				}
				responseRegisterB.setZaid(zaid)
								 .setZuid(zuid);
				
				if(register.hasEmail() && com.zoho.accounts.internal.util.Util.isValidEmailId(register.getEmail()))
				{
					responseRegisterB.setEmail(register.getEmail());
				}
				
				// The confirm page is shown only when the mobile is not valid and neither the
				// email nor the recovery mobile was marked "_verified" on the URI.
				responseRegisterB.setShowconfirmpage(! com.zoho.accounts.internal.util.Util.isValidPhoneNumber(register.getMobile()) && !"true".equals(uri.getAttribute(register.getEmail()+"_verified")) && !"true".equals(uri.getAttribute(register.getRecoveryMobile()+"_verified")));
				output.addMessage(responseRegisterB.build());
				
				
				// Location points at the register collection, not at the created account or user.
				String location=uri.getBaseURI()+"/"+Accounts.RESOURCE.REGISTER.table();								
				output.getPbrBuilder().addResponseHeader(RepresentationProto.PBRepresentation.ResponseHeader.newBuilder().setHeaderName("Location").setHeaderValue(location));
			}
			if(!pbrB.hasHttpResponseCode())
			{
				pbrB.setHttpResponseCode(200);
			}
			return output;
		}
		pbrB.setHttpResponseCode(405);				
		return output;
	}
	
	/**
	 * Validates the registration, builds the account or user, and creates it. It returns the URI
	 * from the POST or PUT; for a new account, user and useremail sub-resources are appended.
	 * Validation failures are IAMExceptions carrying an error column ("emailormobile", "password",
	 * "username") for the form.
	 */
	private static URI addUser(HttpServletRequest request,AuthenticationParams params,URI uri,AccountsProto.Register register) throws ResourceException
	{
		// The app's configuration supplies the required-field defaults used when no signup mode is
		// given.
		AppResourceProto.App app=com.zoho.accounts.internal.util.Util.getApp(params.getAppName());
		AppConfiguration ac=AppConfiguration.getInstance(app.getAppName());
		
			// The signup-disabled check comes first. Terms acceptance is only enforced outside the
			// client portal.
			if (!DataHandler.getInstance().isSignupAllowed())
			{
				throw new IAMException(IAMException.IAMErrorCode.SIGNUP101);
			}
			
			if (!DataHandler.getInstance().isClientPortal() && !register.getAcceptTos())
			{
				throw new IAMException(IAMException.IAMErrorCode.SIGNUP102);
			}
			
			AccountsProto.Account requestAccount = null;
			// When a zaid is sent, the account is fetched with only its ALLOW_SIGNUP configuration
			// as a sub-resource. A missing account fails with A102. The configuration value itself
			// is checked further down, after input validation.
			if(register.hasZaid())
			{
				requestAccount = (AccountsProto.Account) Accounts.getAccountURI(register.getZaid()).addSubResource(Accounts.RESOURCE.ACCOUNTCONFIGURATION.table(), new Criteria(Accounts.RESOURCE.ACCOUNTCONFIGURATION.CONFIG_NAME, AccountsConstants.AccountConfiguration.ALLOW_SIGNUP.getConfigName())).GET();
				if(requestAccount == null)
				{
					throw new ResourceException(ResourceException.ResourceErrorCode.A102);
				}
			}
		
		boolean isClientAccount = requestAccount != null && AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(requestAccount.getAccountType());
		if(isClientAccount) {
			params.setClientUser(true);
		}
		
		boolean isEmailRequired = false;
		boolean isPhoneNumberRequired = false;
		boolean isEmailOrPhoneNumberRequired = false;
		
		// The signup mode comes from the "mode" request parameter, then the "mode" URI attribute,
		// otherwise null, which makes the app configuration decide.
		AccountsInternalConst.SignupMode sMode = com.zoho.accounts.internal.util.Util.isValid(request.getParameter("mode")) ? AccountsInternalConst.SignupMode.getEnum(request.getParameter("mode")) :
						
						uri.getAttribute("mode") != null ? AccountsInternalConst.SignupMode.getEnum( String.valueOf((Object) uri.getAttribute("mode"))) : null;
		
		boolean isPasswordRequired;
		
		if(sMode!=null)
		{
			// If a mode needs both email and mobile, either one is enough. Otherwise each flag
			// applies on its own, and a required recovery number counts as a required phone.
			if(sMode.isEmailRequired && sMode.isMobileRequired)
			{
				isEmailOrPhoneNumberRequired = true;
			}	
			else
			{
				isEmailRequired = sMode.isEmailRequired;
				isPhoneNumberRequired =sMode.isMobileRequired || sMode.isRecoveryRequired;
			
			}
			isPasswordRequired = sMode.isPasswordRequired;
		}
		else
		{
			// With no mode, client accounts use the client-specific settings. For other accounts a
			// skip_password attribute overrides the configuration: "true" means no password is
			// needed, and any other present value means one is.
			if(isClientAccount)
			{
				isEmailRequired = Boolean.parseBoolean(ac.getValue(AppConfiguration.Config.CLIENT_SIGNUP_EMAIL_REQUIRED));
				isPasswordRequired = Boolean.parseBoolean(ac.getValue(AppConfiguration.Config.CLIENT_SIGNUP_PASSWORD_REQUIRED)); 
			}
			else
			{
				isEmailRequired = Boolean.parseBoolean(ac.getValue(AppConfiguration.Config.SIGNUP_EMAIL_REQUIRED));
				isPasswordRequired = uri.hasAttribute("skip_password") ? !"true".equals(uri.getAttribute("skip_password")) : Boolean.parseBoolean(ac.getValue(AppConfiguration.Config.SIGNUP_PASSWORD_REQUIRED));
			}
			
			// The global phone-required setting relaxes "email required" to "email or phone".
			if(isEmailRequired && AccountsConfiguration.SIGNUP_PHONENUMBER_REQUIRED.toBooleanValue()) 
			{
				
				isEmailOrPhoneNumberRequired = true;  
				isEmailRequired = false;
			}
		}
		
		// At least one contact must be required, e.g. a mode with email, mobile and recovery all
		// false fails here with Z101.
		if(!isEmailRequired && !isPhoneNumberRequired && !isEmailOrPhoneNumberRequired)
		{
			throw new ResourceException(ResourceException.ResourceErrorCode.Z101,"Email or Mobile is required").addErrorColumn("emailormobile");
		}
	
		
		String username = register.getUsername();
		
		// An invalid email or phone is treated as absent (null) from here on.
		String email = com.zoho.accounts.internal.util.Util.isValidEmailId(register.getEmail()) ? register.getEmail() : null;
		
		
		String phoneNumber = com.zoho.accounts.internal.util.Util.isValidPhoneNumber(register.getMobile()) ? register.getMobile() : null;
		
		// Username is optional and is only validated when it is non-empty.
		if(!username.isEmpty() && !com.zoho.accounts.internal.util.Util.isValidUserName(username))
		{
			throw new IAMException(IAMException.IAMErrorCode.U103).setLocalizedMessage(I18NUtil.getMessage("IAM.ERROR.USERNAME.MANDATORY")).addErrorColumn("username");
		}
		
		
		// With neither a valid email nor a valid phone, the fallback value from the request is
		// stored in phoneNumber. It only counts as a phone if the later validators accept it.
		if(!com.zoho.accounts.internal.util.Util.isValid(email) && !com.zoho.accounts.internal.util.Util.isValid(phoneNumber))
		{
			phoneNumber = SignUp.getEmailOrMobile(request);
		}
		
		if(!com.zoho.accounts.internal.util.Util.isValid(phoneNumber) && register.hasRecoveryMobile()){
			phoneNumber = register.getRecoveryMobile();
		}
		
		// The sign-in identifier prefers a valid phone, then a valid email, then the username.
		request.setAttribute("signinIdentifier", IAMUtil.isValidPhoneNumber(phoneNumber)?phoneNumber:(IAMUtil.isValidEmailId(email)?email:username));
		// Enforces the required contacts. The message key is the email-or-mobile one for the
		// either/or case, the mobile one when a phone is required and missing, and otherwise the
		// invalid-email one.
		if((isEmailRequired && !com.zoho.accounts.internal.util.Util.isValidEmailId(email)) || (isPhoneNumberRequired && !com.zoho.accounts.internal.util.Util.isValidPhoneNumber(phoneNumber)) || (isEmailOrPhoneNumberRequired && !com.zoho.accounts.internal.util.Util.isValidEmailId(email) && !com.zoho.accounts.internal.util.Util.isValidPhoneNumber(phoneNumber)) )
		{
			String i18NKey = isEmailOrPhoneNumberRequired ? "IAM.ERROR.EMAIL.OR.MOBILE.INVALID" : (isPhoneNumberRequired && !com.zoho.accounts.internal.util.Util.isValidPhoneNumber(phoneNumber) ? "IAM.PHONE.ENTER.VALID.MOBILE_NUMBER" : "IAM.ERROR.EMAIL.INVALID");
			throw new IAMException(IAMException.IAMErrorCode.U104).setLocalizedMessage(I18NUtil.getMessage(i18NKey)).addErrorColumn("emailormobile");
		}
		
		if (isPasswordRequired) 
		{
			if(!register.hasPassword())
			{
				throw new IAMException(IAMException.IAMErrorCode.U110).setLocalizedMessage(I18NUtil.getMessage("IAM.ERROR.ENTER.LOGINPASS")).addErrorColumn("password");
			}
			String password=register.getPassword();
			// Both bounds are inclusive: a password whose length equals the minimum or maximum
			// passes.
			int userPasswordMinLen = Util.getUserPasswordDefaultMinLength();
			int userPasswordMaxLen = Util.getUserPasswordDefaultMaxLength();
			if(password.length() < userPasswordMinLen)
			{
				throw new IAMException(IAMException.IAMErrorCode.PP101).setLocalizedMessage(I18NUtil.getMessage("IAM.ERROR.PASS.LEN",Integer.valueOf(userPasswordMinLen))).addErrorColumn("password");
			}
			if(password.length() > userPasswordMaxLen)
			{
				throw new IAMException(IAMException.IAMErrorCode.PP106).setLocalizedMessage(I18NUtil.getMessage("IAM.ERROR.PASSWORD.MAXLEN",Integer.valueOf(userPasswordMaxLen))).addErrorColumn("password");
			}
		}
		
		// The account's ALLOW_SIGNUP value must be "true". If the account has no such entry, the
		// check is skipped.
		if(requestAccount != null && requestAccount.getAccountConfigurationCount() > 0) {
			AccountsProto.Account.AccountConfiguration accountConfiguration = requestAccount.getAccountConfiguration(0);
			if(!"true".equals(accountConfiguration.getConfigValue())) {
				throw new IAMException(IAMException.IAMErrorCode.SIGNUP101);
			}
		}
		
		String zaid = requestAccount != null ? requestAccount.getZaid() : null;
		String zuid = null;
		boolean isPortalInvUser = false;
		
		// For client-portal invited signups the email is looked up. optString never returns null,
		// so isPortalInvUser is true whenever the lookup returns data.
		if(DataHandler.getInstance().isClientPortal() && ClientPortalUtil.isInvitedUserSignupAllowed()) {
			JSONObject data = ClientPortalUtil.getInvitedUserInfo(email);
			zuid = data != null ? data.optString("zuid") : null;
			isPortalInvUser = zuid != null;
		}
		
		// For an invited portal user, most parts below are POSTed straight to sub-resources of the
		// existing zaid/zuid, and only what is left on userBuilder goes into the final PUT. For
		// everyone else, all parts go on the builders for a single POST.
		AccountsProto.Account.Builder accountBuilder = AccountsProto.Account.newBuilder();
		AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder();
		// The returned map is not used here; only the values getResourceParams writes into these
		// two builders matter.
		getResourceParams(register, accountBuilder, userBuilder);

		String serviceName = uri.getQueryString().getParameter("servicename");
		String serviceUrl = uri.getQueryString().getParameter("serviceurl");
	

		// The referrer is partner_domain when given. Otherwise it is the domain of the app URL
		// (when an audit signup type and servicename exist) or of the request referer.
		String partner = request.getParameter("partner_domain");
		String referrer = com.zoho.accounts.internal.util.Util.isValid(partner)?partner:null;

		if(!com.zoho.accounts.internal.util.Util.isValid(referrer))
		{
			AccountsAuditConstants.AuditSignupType signupType = (AccountsAuditConstants.AuditSignupType) uri.getAttribute("audit_signup_type");
			referrer = IAMUtil.getDomain((signupType != null && serviceName != null) ? com.zoho.accounts.internal.util.Util.getAppURL(serviceName) : Util.getReferer(request, com.zoho.accounts.internal.util.Util.getApp(serviceName), serviceUrl));
		}
		
			
		// Language, country and timezone come from the Register, else from values the resource
		// params put on userBuilder. Language finally falls back to the request locale.
		String language = register.hasLanguage() ? register.getLanguage() : userBuilder.getLanguageCode();
		String country = register.hasCountry() ? register.getCountry() : userBuilder.getCountryCode();
		String timezone = register.hasTimezone() ? register.getTimezone() : userBuilder.getTimezone();
		String dateFormat=null;
		language=!language.isEmpty()?language:request.getLocale().getLanguage();
		
		/*
		 * Map to keep user properties (of portal users) to be added out of user builder.
		 */
		Map<String,String> propertiesMap = new HashMap<>();
		
		if(!country.isEmpty())
		{
			userBuilder.setCountryCode(country.toLowerCase());
			
			if(isPortalInvUser) {
				propertiesMap.put("user_country", country);
			}
			else {
				userBuilder.addProperties(AccountsProto.Account.User.Properties.newBuilder().setPropName("user_country").setPropValue(country).build());
			}
			// The short date pattern of the locale is stored, e.g. language "en" with country "US"
			// gives "M/d/yy". The cast relies on the JDK returning a SimpleDateFormat.
			DateFormat df= DateFormat.getDateInstance(DateFormat.SHORT, new Locale(language,country));
			dateFormat=((SimpleDateFormat)df).toPattern();
		}
		else
		{
			LOGGER.log(Level.INFO, "Current country not found for email {0}", isEmailRequired?email:phoneNumber);
			DateFormat df= DateFormat.getDateInstance(DateFormat.SHORT, new Locale(language));
			dateFormat=((SimpleDateFormat)df).toPattern();
		}
		
			// The preference always carries the date format, so it is sent even when no newsletter
			// choice is made.
			AccountsProto.Account.User.Preference.Builder preference=AccountsProto.Account.User.Preference.newBuilder().setDateFormat(dateFormat);
			
				userBuilder.setFirstName(register.getFirstName())
						   .setLastName(register.getLastName())
						   .setRegistrationIpAddress(request.getRemoteAddr())
						   .setLanguageCode(language);
			
			if(uri.hasAttribute("display_name")) {
				userBuilder.setDisplayName((String) uri.getAttribute("display_name"));
			}
			if(!timezone.isEmpty())
			{
				userBuilder.setTimezone(timezone);
			}
			
			
			if(register.hasPassword())
			{
				// For an invited user the password is POSTed to its own URI instead of riding on
				// the user.
				AccountsProto.Account.User.Password.Builder passwordBuilder = AccountsProto.Account.User.Password.newBuilder().setPassword(register.getPassword());
				if(isPortalInvUser) {
					RestProtoUtil.POST(Accounts.getPasswordURI(zaid, zuid), passwordBuilder.build());
				}
				else {
					userBuilder.setPassword(passwordBuilder.build());
				}
			}
			
			// An idp is kept only when it maps to a known IdentityProvider.
			if (register.hasIdp() && AccountsConstants.IdentityProvider.valueOfInt(register.getIdp()) != null)
	        {
	            userBuilder.setIdp(register.getIdp());
	        }
			
			// IP lookup failures are only logged, and signup continues without IP info.
			try {
				IPInfo ipInfo = IPInfo.getIPInfo(request.getRemoteAddr());
				if(ipInfo != null) {
					AccountsProto.Account.User.UserSystemProperties.Builder userPropBuilder = AccountsProto.Account.User.UserSystemProperties.newBuilder().setIpInfo(String.valueOf(ipInfo.getAsJson()));
					if(isPortalInvUser) {
						RestProtoUtil.POST(Accounts.getUserSystemPropertiesURI(zaid, zuid), userPropBuilder.build());
					}
					else {
						userBuilder.setUserSystemProperties(userPropBuilder);
					}
				}
			}
			catch (Exception e) {
				LOGGER.log(Level.INFO, "Exception while fetching ipinfo", e);
			}
			
			// Blocked-domain checks are skipped for client accounts. The blocked-username check
			// runs only when an email is present.
			if(!isClientAccount && com.zoho.accounts.internal.util.Util.isBlockedEmailDomain(email))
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
				// The phone is normalized before the "_cc" and "_verified" attribute lookups, so
				// those attributes must be keyed by the digits-and-dots form. The number is then
				// revalidated against the resolved country code and stored as the primary recovery
				// number.
				phoneNumber = phoneNumber.replaceAll("[^\\d.]", "");				
				String countryCode = com.zoho.accounts.internal.util.Util.getValidCountryCode(request, (String) uri.getAttribute(phoneNumber+"_cc"));					
				if(!com.zoho.accounts.internal.util.Util.isValidPhoneNumber(phoneNumber, countryCode)) 
				{
					throw new IAMException(IAMException.IAMErrorCode.U103,"Invalid Mobile Number").addErrorColumn("emailormobile");
				}
				boolean isMobileVerified = "true".equals(uri.getAttribute(phoneNumber+"_verified"));
				AccountsProto.Account.User.UserMobile.Builder userMobileBuilder=AccountsProto.Account.User.UserMobile.newBuilder().setCountryCode(countryCode).setMobile(phoneNumber).setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).setIsVerified(isMobileVerified).setVerifyType(SMS.SMSType.verification_sms.getIntegerValue()).setIsPrimary(true);
				if(isPortalInvUser) {
					RestProtoUtil.POST(Accounts.getUserMobileURI(zaid, zuid), userMobileBuilder.build());
				}
				else {
					userBuilder.addUserMobile(userMobileBuilder.build());
				}
			}
			
			if(!username.isEmpty())
			{
				// A non-empty username becomes a login screen name.
				AccountsProto.Account.User.ScreenName.Builder screenNameBuilder = AccountsProto.Account.User.ScreenName.newBuilder().setScreenName(username).setIsLoginName(true).setIsZohoEmailId(true);
				if(isPortalInvUser) {
					RestProtoUtil.POST(Accounts.getScreenNameURI(zaid, zuid), screenNameBuilder.build());
				}
				else {
					userBuilder.addScreenName(screenNameBuilder);
				}
			}
			
			if(com.zoho.accounts.internal.util.Util.isValidEmailId(email))
			{
				if("true".equals(uri.getAttribute(email+"_verified")))
				{
					isVerifiedEmail = true;
				}
				AccountsProto.Account.User.UserEmail.Builder userEmailBuilder=AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(email).setIsPrimary(true).setIsVerified(isVerifiedEmail);
				// A verified email of an invited user is PUT onto the existing email record; an
				// unverified one goes on the builder like any other user's.
				if(isPortalInvUser && isVerifiedEmail) {
					RestProtoUtil.PUT(Accounts.getUserEmailURI(zaid, zuid, email), userEmailBuilder.build());
				}
				else {
					userBuilder.addUserEmail(userEmailBuilder);
				}
			}
			if(register.getNewsletter())
			{
				// Newsletter mode is 1 by default and 2 when the country's ISD entry asks for
				// double opt-in.
				int mode=1;
				SystemResourceProto.ISDCode isdCode=SMSUtil.getISDCodeProto(country);
				if(isdCode!=null)
				{
					if(isdCode.getNewsletterSubscriptionMode()==AccountsInternalConst.NewsLetterSubscriptionMode.DOUBLE_OPT_IN.getType())
					{
						mode=2;
					}
				}
			
				preference.setNewsLetterSubscription(mode);
			}
			
			// Reaching this point means terms were accepted (or the portal skipped that check), so
			// "tos" is always recorded.
			if(isPortalInvUser) {
				RestProtoUtil.POST(Accounts.getPreferenceURI(zaid, zuid), preference.build());
				propertiesMap.put("tos", "true");
			}
			else {
				userBuilder.setPreference(preference);
				userBuilder.addProperties(AccountsProto.Account.User.Properties.newBuilder().setPropName("tos").setPropValue("true").build());
			}
			
			// The thread-local flag only needs to be present, with any value, to add the extra
			// terms property.
			if(ThreadLocalObjects.getThreadLocal("vikkra_tos_accepted") != null) {
				if(isPortalInvUser) {
					propertiesMap.put("vikkraTos", "true");
				}
				else {
					userBuilder.addProperties(AccountsProto.Account.User.Properties.newBuilder().setPropName("vikkraTos").setPropValue("true").build());
				}
			}
			
			if( referrer != null && !referrer.isEmpty() && !isPortalInvUser)
			{
				userBuilder.setReferrer(referrer);
			}
			
			
			if(com.zoho.accounts.internal.util.Util.isValid(register.getCountryState())) {
				
				AccountsProto.Account.User.UserInfo.Builder userInfoBuilder = AccountsProto.Account.User.UserInfo.newBuilder();
				
				userInfoBuilder.setState(register.getCountryState());
				
				if(isPortalInvUser) {
					RestProtoUtil.POST(Accounts.getUserInfoURI(zaid, zuid), userInfoBuilder.build());
					propertiesMap.put("user_state", register.getCountryState());
				}
				else {
					userBuilder.setUserInfo(userInfoBuilder);
					userBuilder.addProperties(AccountsProto.Account.User.Properties.newBuilder().setPropName("user_state").setPropValue(register.getCountryState()).build());
				}
			}
				
			Object signupEdition = uri.hasAttribute("signup_edition") ? uri.getAttribute("signup_edition") : null;
			if(IAMUtil.isValid(signupEdition))
			{
				if(isPortalInvUser) {
					propertiesMap.put("signup_edition", String.valueOf(signupEdition));
				}
				else {
					userBuilder.addProperties(AccountsProto.Account.User.Properties.newBuilder().setPropName("signup_edition").setPropValue(String.valueOf(signupEdition)).build());
				}
			}
			
			
			Object o;
			URI returnURI = null;
		// With no target account a new account is created around the user. Otherwise the user is
		// added to requestAccount, or the invited user is updated with a PUT.
		if(requestAccount == null)
			{	
				// The account type comes from the Register (uppercased; an unknown name makes
				// valueOf throw) or defaults to PERSONAL. A "client: true" header overrides it.
				// Org types make the first user role 2.
				AccountsConstants.AccountType accountType = register.hasAccountType() ? AccountsConstants.AccountType.valueOf(register.getAccountType().toUpperCase()) : AccountsConstants.AccountType.PERSONAL;
				// The portal name becomes the account name unless resource params already set one,
				// and it is also added as a domain.
				if(register.hasPortal())
				{
					if(!accountBuilder.hasAccountName())
					{
						accountBuilder.setAccountName(register.getPortal());
					}
					accountBuilder.addDomain(AccountsProto.Account.Domain.newBuilder().setDomain(register.getPortal()));
				}
				
				if("true".equalsIgnoreCase(request.getHeader("client"))) 
				{
					accountType = AccountsConstants.AccountType.CLIENT;
				}
				accountBuilder.setAccountType(accountType.name());
				
				if(accountType.isOrg())
				{
					userBuilder.setUserRole(Integer.parseInt("2"));
				}
				accountBuilder.addUser(userBuilder);
	
				// The domain parameter adds a domain and fills the account and display names only
				// when they are still empty.
				String domain=request.getParameter("domain");
				if(com.zoho.accounts.internal.util.Util.isValid(domain))
				{
					accountBuilder.addDomain(AccountsProto.Account.Domain.newBuilder().setDomain(domain));
					if(!accountBuilder.hasAccountName())
					{
						accountBuilder.setAccountName(domain);
					}
					if(!accountBuilder.hasDisplayName())
					{
						accountBuilder.setDisplayName(domain);
					}
				}
	
				o = accountBuilder;
				returnURI = Accounts.getAccountURI();
				// asresponse is copied as is; send.mail is forwarded only when it is exactly
				// "true".
				returnURI.addAttribute("asresponse",uri.getAttribute("asresponse"));
				if("true".equals(uri.getAttribute("send.mail")))
				{
					returnURI.addAttribute("send.mail", "true");
				}
				// The built account carries the password, so only the target is logged
				LOGGER.log(Level.FINE, "Account Obj gonna POST to : {0}", returnURI);
			}
			else
			{
				if(uri.hasAttribute("user_role"))
				{
					// The user_role attribute must hold an Integer.
					Integer role = (Integer) uri.getAttribute("user_role");
					userBuilder.setUserRole(role);
				}
				o = userBuilder;
				// An invited user's URI includes the zuid, so the later PUT updates that existing
				// user.
				returnURI = isPortalInvUser ? Accounts.getUserURI(zaid,zuid) : Accounts.getUserURI(zaid);
				// The built user carries the password, so only the target is logged
				LOGGER.log(Level.FINE, "User Obj gonna POST to : {0}", returnURI);
			}
			
			if("true".equalsIgnoreCase(uri.getHeader(RESTConstants.HTTPHeader.DISABLE_MAIL.getName())))
			{
				returnURI.addHeader(RESTConstants.HTTPHeader.DISABLE_MAIL.getName(),"true");
			}
			
			if(IAMUtil.isValid(serviceUrl)) returnURI.getQueryString().addParameter("serviceurl",serviceUrl);
			
			if(uri.getQueryString().getParameter("confirm_redirect_url") != null)
			{
				returnURI.getQueryString().addParameter("confirm_redirect_url", uri.getQueryString().getParameter("confirm_redirect_url"));
			}
			
			if(IAMUtil.isValid(serviceName)) returnURI.setAppName(serviceName);
		
		// A valid phone is also added as a mobile screen name unless the mode requires a recovery
		// number.
		if(com.zoho.accounts.internal.util.Util.isValidPhoneNumber(phoneNumber) && (sMode == null || !sMode.isRecoveryRequired) )
		{
			returnURI.addAttribute(AccountsInternalConst.Attributes.ADD_AS_MOBILESCREENNAME.getValue(),Boolean.TRUE.toString());
		}
		
		returnURI.addAttribute("skip.cache.clearance", "true");
		
		if (DataHandler.getInstance().isClientPortal()) {
			returnURI.addAttribute(AccountsInternalConst.Attributes.ADMIN_APPROVAL_SIGNUP_CHECK_REQUIRED.getValue(), "true");
		}
		try {
			if(isPortalInvUser) {
				
				// Properties are POSTed one at a time before the user PUT, in HashMap iteration
				// order, which is unspecified.
				for (String prop : propertiesMap.keySet()) {
					RestProtoUtil.POST(Accounts.getPropertiesURI(zaid, zuid), AccountsProto.Account.User.Properties.newBuilder().setPropName(prop).setPropValue(propertiesMap.get(prop)).build());
				}
				returnURI = returnURI.PUT(((Message.Builder)o).build());
			}
			else {
				returnURI = returnURI.POST(((Message.Builder)o).build());
			}
			
			// For a new account the returned URI goes down to the user's emails; transfer reads
			// this URI back with GET.
			if(o instanceof AccountsProto.Account.Builder)
			{
				returnURI.addSubResource(Accounts.RESOURCE.USER.table())
				 .addSubResource(Accounts.RESOURCE.USEREMAIL.table());
			}
		}
		catch (ResourceException e) {
			// An anti-spam rejection is turned into A103 with a support-contact message; any other
			// resource error is rethrown unchanged.
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.AS101) 
			{
				String cause = I18NUtil.getMessage("IAM.REGISTER.ANTISPAM_ERROR", AccountsConfiguration.ANTI_SPAM_SUPPORT_EMAILID.toStringValue());
				throw new IAMException(IAMException.IAMErrorCode.A103).setLocalizedMessage(cause);
			}
			throw e;
		}
		
		return returnURI;
	}
	
	/**
	 * used to get resource params in the format of resource name and resource representation builder
	 * @param register
	 * @param accountBuilder
	 * @param userBuilder
	 * @return map which stores resource name & builder.
	 * @throws ResourceException
	 */
	public static Map<String, List<Message.Builder>> getResourceParams(AccountsProto.Register register,AccountsProto.Account.Builder accountBuilder,AccountsProto.Account.User.Builder userBuilder) throws ResourceException
	{
		// Returns null and leaves both builders untouched when no resource params are sent.
		if(!register.hasResourceParams())
		{
			return null;
		}
		
		List<String> mergeResources = new ArrayList<>();
		Map<String, List<Message.Builder>> resourceParams = new HashMap<>();
		
		// The given builders are keyed by lowercase table name, so only keys whose resource part
		// is lowercase reach them.
		resourceParams.put(Accounts.RESOURCE.ACCOUNT.table().toLowerCase(),new ArrayList<>(Arrays.asList(new AccountsProto.Account.Builder[]{accountBuilder})));
		resourceParams.put(Accounts.RESOURCE.USER.table().toLowerCase(),new ArrayList<>(Arrays.asList(new AccountsProto.Account.User.Builder[]{userBuilder})));
		JSONObject jsonObject;
		try 
		{
			jsonObject = new JSONObject(register.getResourceParams());
		}
		catch (JSONException e) 
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
		String key = null;
		String resourceName = null;
		String identifier = null;
		Message.Builder builder;
		
		// Each key has the form resource[/id].attribute, e.g. "x/7.y" gives resource "x",
		// identifier "7" and attribute "y". A '/' after the dot makes the substring throw, which
		// ends up as INPUT_ERROR_102 for that key.
		for(Iterator<String> keys = jsonObject.keys(); keys.hasNext();)
		{
			key = keys.next();
			try 
			{
				int dotIdx = key.indexOf('.');
				
				// The non-short-circuit | always runs the pattern check. A key needs a dot and
				// must fully match the configured pattern.
				if(dotIdx == -1 | !isAllowedResourceParam(key))
				{
					throw new ResourceException(ResourceException.ResourceErrorCode.INPUT_ERROR_102).addErrorColumn(key);
				}
				resourceName = key.substring(0, dotIdx);
				identifier = null;
				int identifierIdx = key.indexOf('/');
				if(identifierIdx != -1) {
					identifier = resourceName.substring(identifierIdx+1);
					resourceName = resourceName.substring(0, identifierIdx);
				}
				String attrName = key.substring(dotIdx+1);
				Object paramValue = jsonObject.get(key);
				ResourceProto.ResourceMetaData rmd = ResourceMetaDataUtil.getInstance(resourceName);
				// The builder for the same resource and identifier is reused. Otherwise a new one
				// is appended, and for an identified entry its identifier field is set from the
				// key.
				builder = getBuilder(resourceParams, resourceName, identifier);
				if(builder == null) 
				{
					builder = ResourceType.getInstance(resourceName).getNewBuilder();
					List<Message.Builder> builders = resourceParams.get(resourceName);
					if(builders == null) 
					{
						builders = new ArrayList<>();
						resourceParams.put(resourceName, builders);
						// Only resources not already in the map are queued for merging; account
						// and user are prefilled, so they are never merged.
						mergeResources.add(resourceName);
					}
					builders.add(builder);
					if(identifier != null) 
					{
						Descriptors.FieldDescriptor fd = builder.getDescriptorForType().findFieldByName(rmd.getIdentifier());
						builder.setField(fd, RESTUtil.convert(fd.getJavaType(), identifier));
					}
				}
				// An unknown attribute name or an unconvertible value throws. The catch turns it
				// into INPUT_ERROR_102 naming the key and stops processing the remaining keys.
				Descriptors.FieldDescriptor fd = builder.getDescriptorForType().findFieldByName(attrName);
				builder.setField(fd, RESTUtil.convert(fd.getJavaType(), paramValue));
			}
			catch (Exception ex) 
			{
				throw new ResourceException(ResourceException.ResourceErrorCode.INPUT_ERROR_102, ex).addErrorColumn(key);
			}
			
			
		}
		
		// Each queued resource is built into the first builder of its parent (parent names are
		// lowercased to match the map) and then removed. A resource whose parent is absent stays
		// in the returned map. Because build() takes a snapshot, changes made to a child builder
		// after it is merged do not reach the parent.
		if(!mergeResources.isEmpty()) 
		{
			for(String rn : mergeResources) 
			{
				ResourceProto.ResourceMetaData rmd = ResourceMetaDataUtil.getInstance(rn);
				String parentResourceName = rmd.getParentResourceName().toLowerCase();
				if(resourceParams.containsKey(parentResourceName)) 
				{
					builder = resourceParams.get(parentResourceName).get(0);
					List<Message.Builder> builders = resourceParams.get(rn);
					String variableName = RESTUtil.toVariableName(rmd.getResourceName());
					for(Message.Builder b : builders) 
					{
						RESTUtil.setField(builder, variableName, b.build());
					}
					resourceParams.remove(rn);
				}
			}
		}
		return resourceParams;
	}
	
	/**
	 * Without an identifier, returns the first builder for the resource. With one, returns the
	 * builder whose identifier field, as a string, equals it. Returns null when none matches,
	 * which makes the caller create a new builder.
	 */
	private static Message.Builder getBuilder(Map<String, List<Message.Builder>> resourceParams, String resourceName, String identifierValue) 
	{
		List<Message.Builder> builders = resourceParams.get(resourceName);
		if(builders != null) 
		{
			if(identifierValue == null) 
			{
				return builders.get(0);
			}
			
			ResourceProto.ResourceMetaData rmd = ResourceMetaDataUtil.getInstance(resourceName);
			for(Message.Builder builder : builders) 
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
	
	private static boolean isAllowedResourceParam(String paramName) {
		// The pattern comes from configuration, and matches() requires the whole key to match.
		Pattern pattern = ((Pattern) AccountsConfiguration.ALLOWED_RESOURCE_PARAM.getValue());
		return pattern.matcher(paramName).matches();
	}
	
	public static String getServiceURL(String servicename,String serviceurl)
	{
		// Chooses the service URL, then the named app's URL, then the "AaaServer" app URL, e.g. no
		// serviceurl and servicename "crm" gives the URL of "crm".
		return com.zoho.accounts.internal.util.Util.isValid(serviceurl)?serviceurl:(com.zoho.accounts.internal.util.Util.isValid(servicename)?com.zoho.accounts.internal.util.Util.getAppURL(servicename):com.zoho.accounts.internal.util.Util.getAppURL("AaaServer"));
	}
}

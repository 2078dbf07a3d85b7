/*
 * Provides static helpers for the sign-in flow. They check whether a user's service account is
 * enabled, whether the request IP falls in the allowed org or user ranges, whether a service URL
 * is a trusted domain, and whether two-factor authentication applies to a user or an org.
 * authenticate drives an Authenticator through optional TFA verification and user validation, then
 * answers with JSON for ajax requests or with a redirect, and sendErrorResponse maps OAuth error
 * codes to message keys. Temp-token details live per thread under TEMP_DETAILS, and
 * updateTempToken posts a temp ticket and stores it in the IAM_TEMP_COOKIE cookie.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.internal.DosControllerUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IPUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.AuditResource;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.CrossDomainUtil;
import com.zoho.accounts.ajax.AjaxResponse;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.phone.SMS;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthenticationUtil {
	private static final Logger LOGGER = Logger.getLogger(AuthenticationUtil.class.getName());

	/**
	 * Configured expiry days times 86400 seconds, so 7 days gives 604800. The int result stays in
	 * range only up to about 24855 days.
	 */
	public static final int TOKEN_VALIDITY_IN_SECONDS = AccountsConfiguration.TICKET_EXPIRY_DAYS.toIntValue()  * 24 * 60 * 60;
	/**
	 * Minutes read from "temptoken.validity.minutes" (default "10") are turned into milliseconds,
	 * so the default gives 600000. A non-numeric value throws NumberFormatException when the class
	 * loads.
	 */
	public static final int TEMP_TOKEN_VALIDITY_IN_MILLI_SECONDS = Integer.parseInt(AccountsConfiguration.getConfiguration("temptoken.validity.minutes", "10")) * 60 * 1000;; 
	
	public static final String TEMP_DETAILS ="TEMP_DETAILS";	
	

	/**
	 * The details are kept in a thread-local slot under TEMP_DETAILS, so getTempTokenDetails sees
	 * them only on the same thread that set them.
	 */
	public static void setTempTokenDetails(UserTempTokenDetails usd) {
		ThreadLocalObjects.addToThreadLocal(TEMP_DETAILS, usd);		
	}
	public static UserTempTokenDetails getTempTokenDetails() {
		return (UserTempTokenDetails) ThreadLocalObjects.getThreadLocal(TEMP_DETAILS);			
	}

	/**
	 * Each constant carries the lower-case string key that getValue returns, for example
	 * ACC_BLOCK_THRESHOLD gives "acc-block-threshold".
	 */
	public static enum FilterVariables {
		REQUIRED("required"),
		OPTIONAL("optional"),
		NONE("none"),
		ACC_BLOCK_THRESHOLD("acc-block-threshold"),
		ACC_CAPTCHA_THRESHOLD("acc-captcha-threshold"),
		INCEMENT_THRESHOLD("inc-threshold"),
		OPERATION("acc-operation");

		private String value = null;
		private FilterVariables(String oper) {
			value=oper;
		}
		public String getValue(){
			return this.value;
		}

	}

	/**
	 * Derived once at class load from the IAM cookie name with "_TEMP" appended.
	 * getTempCookieName, removeTempToken and updateTempToken all use this same name.
	 */
	static final String IAM_TEMP_COOKIE = IAMProxy.getIAMCookieName() + "_TEMP";
	
	/**
	 * Acts only for non-client users with a header. When the header carries no authtoken but the
	 * request still has the _z_identity cookie, it asks authResponse to remove that cookie.
	 */
	public static void validateNonClientUser(AuthHeader ah, AuthenticationParams params, HttpServletRequest request, HttpServletResponse response, AuthResponse authResponse) throws Exception {

		if(ah != null && !params.isClientUser()) {			
			String ticket = ah != null ? ah.getAuthtoken() : null;			

			String rldCook = "_z_identity";
			if(ticket == null && AccountsUtil.getCookie(request, rldCook) != null){
				authResponse.removeCookie(rldCook);
			}
		}
	}

	/**
	 * Sets SERVICE_INACTIVE when the user has no account for the app or the account is disabled. A
	 * non-numeric zuid or app id, or an IAMException, sets ERROR instead. Otherwise authResponse
	 * is left untouched.
	 */
	public static void handleUserStatus(AccountsProto.Account.User user, AppResourceProto.App app, AuthResponse authResponse) {
		try{			
			UserAccount userAcc = Util.USERAPI.getAccount(Long.parseLong(user.getZuid()), Integer.parseInt(app.getAppId()));
			if(userAcc == null || !userAcc.isEnabled()) {
				authResponse.setError(AuthResponse.AuthResponseErrorCode.SERVICE_INACTIVE);
				return;
			}
		} catch(NumberFormatException e) {
			LOGGER.log(Level.WARNING, "Exception while getting service status", e);
			authResponse.setError(AuthResponse.AuthResponseErrorCode.ERROR);
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, "Exception while getting service status", e);
			authResponse.setError(AuthResponse.AuthResponseErrorCode.ERROR);
		}
		

	}
	
	/**
	 * Builds a per-user name from the configured prefix (default "IAMTFATICKET"), an underscore
	 * and the zuid, so zuid 123 gives "IAMTFATICKET_123".
	 */
	public static String getTFACookieName(String zuid) {
		return AccountsConfiguration.getConfiguration("tfa.cookie.name", "IAMTFATICKET") + "_" + zuid;
	}

	/**
	 * The trusted-browser cookie set with the Secure flag: the name that getTFACookieName reads.
	 */
	public static String getSecureTFACookieName(String zuid) {
		return getTFACookieName(zuid);
	}
	
	/**
	 * Works in two stages that share the IP_NOT_ALLOWED_ORG error. For org accounts, the
	 * role-specific ranges are merged with the DEFAULT auth-domain ranges. If any exist and none
	 * contains the request IP, the error is set and the method returns. An empty merged list means
	 * no org restriction. The user-level ranges are then checked the same way.
	 */
	public static void checkAllowedIPS(AccountsProto.Account account,AccountsProto.Account.User user,AuthResponse authresponse,AuthenticationParams params)throws ResourceException{
		
		
		if(com.zoho.accounts.internal.util.Util.isOrgAccount(account.getAccountType())){
			List<AccountsProto.Account.AuthDomain.AuthorizedIp> authorisedIps = new ArrayList<AccountsProto.Account.AuthDomain.AuthorizedIp>();
			// The user's role is mapped through AccountsConstants.AuthDomain.get, so ranges are
			// fetched for that role's auth domain.
			AccountsProto.Account.AuthDomain.AuthorizedIp[] authorisedForRole = Accounts.getAuthorizedIpURI(account.getZaid(), AccountsConstants.AuthDomain.get(user.getUserRole()).name()).GETS();
			if(!(authorisedForRole == null || authorisedForRole.length == 0)) {
				authorisedIps.addAll(Arrays.asList(authorisedForRole));
			}
			AccountsProto.Account.AuthDomain.AuthorizedIp[] authoriseddefaults = Accounts.getAuthorizedIpURI(account.getZaid(), 
					AccountsConstants.AuthDomain.DEFAULT.name()).GETS();
			if(!(authoriseddefaults == null || authoriseddefaults.length == 0)) {
				authorisedIps.addAll(Arrays.asList(authoriseddefaults));
			}
			if(!authorisedIps.isEmpty()){
				boolean isIpAllowed = false;
				for(AccountsProto.Account.AuthDomain.AuthorizedIp aip  : authorisedIps) {
					if(isIpWithRange(aip.getFromIp(), aip.getToIp(), params.getRequestIP())) {
						isIpAllowed  = true;
						break;
					}
				}
				
				// Returning here keeps the user-level check from running once the org check has
				// already rejected the request.
				if(!isIpAllowed) {
					authresponse.setError(AuthResponse.AuthResponseErrorCode.IP_NOT_ALLOWED_ORG);
					return;
				}
			}
		}

		// User ranges come from the loaded user object first and are fetched from the store only
		// when that list is empty.
		List<AccountsProto.Account.User.UserAuthorizedIp> uaips = user.getUserAuthorizedIpList();
		if(uaips == null || uaips.isEmpty()) {
			// the list from the user may be absent or read-only, so collect the fetched ones in a fresh list
			uaips = new ArrayList<AccountsProto.Account.User.UserAuthorizedIp>();
			AccountsProto.Account.User.UserAuthorizedIp[] uIps = Accounts.getUserAuthorizedIpURI(account.getZaid(), user.getZuid()).GETS();
			if(uIps != null) {
			 uaips.addAll(Arrays.asList(uIps));
			}
		}
		
		// An empty list, even after the fetch, means the user has no IP restriction and no error
		// is set.
		if(!uaips.isEmpty()){
			boolean isIpAllowed = false;
			for(AccountsProto.Account.User.UserAuthorizedIp aip  : uaips) {
				if(isIpWithRange(aip.getFromIp(), aip.getToIp(), params.getRequestIP())) {
					isIpAllowed  = true;
					break;
				}
			}
			
			if(!isIpAllowed) {
				authresponse.setError(AuthResponse.AuthResponseErrorCode.IP_NOT_ALLOWED_ORG);
			}
		}		
	}
	
	
	/**
	 * Client users are always trusted. Otherwise the global trusted-domain check runs first, and
	 * only if it fails is the host's domain looked up as a per-user trusted-domain record. An
	 * invalid domain short-circuits to false without a lookup, and any exception is logged and
	 * gives false.
	 */
	public static boolean isTrustedDomain(String zaid, String zuid, String serviceurl, boolean isClientUser) {
		if(isClientUser){
			return true;
		}
		try{
			boolean isTrusted = com.adventnet.iam.IAMUtil.isTrustedDomain(serviceurl);
			if(!isTrusted){
				String domain = com.adventnet.iam.IAMUtil.getDomain(serviceurl);				
				isTrusted = com.zoho.accounts.internal.util.Util.isValid(domain) && Accounts.getTrustedDomainURI(zaid, zuid, domain).GET() != null;
			}
			return isTrusted;
		}catch(Exception e){
			LOGGER.log(Level.WARNING, null, e);
			return false;

		}
	}
	
	/**
	 * A globally trusted domain returns true at once. Without a zaid, or with two or fewer labels,
	 * the result is false. Otherwise the last two labels form a parent, so "app.mail.example.org"
	 * gives "example.org", and the account's trusted domains are searched for one ending with it.
	 */
	public static boolean isTrustedClientDomain(String zaid, String zuid, String serviceDomain) throws ResourceException{
		if(IAMUtil.isTrustedDomain(serviceDomain)){
			return true;
		}
		else if(zaid != null ) {
			String[] domainNames = serviceDomain.split("\\.");
			if(domainNames.length <= 2) {
				return false;	
			}
			else {
				StringBuilder parentDomain = new StringBuilder(domainNames[domainNames.length-2]);
				parentDomain.append(".").append(domainNames[domainNames.length-1]);
				return Accounts.getTrustedDomainURI(zaid, zuid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.TRUSTEDDOMAIN.TRUSTED_DOMAIN, Criteria.Comparator.ENDS_WITH,parentDomain.toString())).build().GET()!=null;
			}	
		}
		return false;
	}
	
	/**
	 * Each address string is turned into a long with IPUtil.IP_LONG. A value that fails
	 * Util.isValid becomes -1 before the numeric comparison.
	 */
	public static boolean isIpWithRange(String fromIP, String toIP, String givenIp){
		long fromIPlong = com.zoho.accounts.internal.util.Util.isValid(fromIP) ? IPUtil.IP_LONG(fromIP) :  -1; 
		long toIPLong = com.zoho.accounts.internal.util.Util.isValid(toIP) ?IPUtil.IP_LONG(toIP) : -1;
		long givenIpLong = com.zoho.accounts.internal.util.Util.isValid(givenIp) ? IPUtil.IP_LONG(givenIp) : -1;
		return isIpWithRange(fromIPlong, toIPLong, givenIpLong);
	}
	
	public static boolean isIpWithRange(long fromIP, long toIP, long givenIp){
		if(givenIp == fromIP) {
			return true;
		} else if(givenIp <= toIP && givenIp >= fromIP) {
			return true;	
		}	
		return false;
	}
	
	/**
	 * Looks the email up through AgentResource with fixed literal zaid and zuid path segments, so
	 * the email alone identifies the record.
	 */
	public static AgentResourceProto.ZAID.ZUID.Email getEmail(String emailId) throws ResourceException {
		return AgentResource.getEmailURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", emailId).GET();
	}
	/**
	 * Same lookup style as getEmail, keyed only by the user name.
	 */
	public static AgentResourceProto.ZAID.ZUID.UserName getUserName(String userName) throws ResourceException {
		return AgentResource.getUserNameURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", userName).GET();
	}
	
	/**
	 * Loads the user with the listed sub-resources attached. The path key depends on the input:
	 * USEREMAIL when isEmail, MOBILESCREENNAME when the value passes isValidPhoneNumber, and
	 * SCREENNAME otherwise.
	 */
	public static AccountsProto.Account.User getUserWithSubResourceForClient(String zaid, String emailID,boolean isEmail) throws ResourceException{
		List<String> list = new ArrayList<String>(10);
		Collections.addAll(list, new String[] { Accounts.RESOURCE.PASSWORD.table(), Accounts.RESOURCE.USERMOBILE.table(), Accounts.RESOURCE.PREFERENCE.table(), Accounts.RESOURCE.ADDRESS.table(), Accounts.RESOURCE.SECURITYQA.table(), Accounts.RESOURCE.USEREMAIL.table(), Accounts.RESOURCE.SCREENNAME.table(),Accounts.RESOURCE.PROPERTIES.table(), Accounts.RESOURCE.USERAUTHORIZEDIP.table(), Accounts.RESOURCE.USERSYSTEMPROPERTIES.table(), Accounts.RESOURCE.MOBILESCREENNAME.table()} );
		if(isEmail){
			return (AccountsProto.Account.User) Accounts.setPath(Accounts.RESOURCE.ACCOUNT.table(),zaid,Accounts.RESOURCE.USER.table()+"."+Accounts.RESOURCE.USEREMAIL.table(),emailID).setSubResources(list).GET();
		}else if(com.zoho.accounts.internal.util.Util.isValidPhoneNumber(emailID)) {
			return (AccountsProto.Account.User) Accounts.setPath(Accounts.RESOURCE.ACCOUNT.table(),zaid,Accounts.RESOURCE.USER.table()+"."+Accounts.RESOURCE.MOBILESCREENNAME.table(),emailID).setSubResources(list).GET();
		}
		return (AccountsProto.Account.User) Accounts.setPath(Accounts.RESOURCE.ACCOUNT.table(),zaid,Accounts.RESOURCE.USER.table()+"."+Accounts.RESOURCE.SCREENNAME.table(),emailID).setSubResources(list).GET();

	}
	/**
	 * Uses the same sub-resource list as getUserWithSubResourceForClient, minus MOBILESCREENNAME.
	 * It also adds the OPENID sub-resource filtered to the given openID, so only the matching open
	 * id row comes back.
	 */
	public static AccountsProto.Account.User getOpenIdUser(String zaid, String openID) throws ResourceException {
		List<String> list = new ArrayList<String>(10);
		Collections.addAll(list, new String[] { Accounts.RESOURCE.PASSWORD.table(), Accounts.RESOURCE.USERMOBILE.table(), Accounts.RESOURCE.PREFERENCE.table(), Accounts.RESOURCE.ADDRESS.table(), Accounts.RESOURCE.SECURITYQA.table(), Accounts.RESOURCE.USEREMAIL.table(), Accounts.RESOURCE.SCREENNAME.table(),Accounts.RESOURCE.PROPERTIES.table(), Accounts.RESOURCE.USERAUTHORIZEDIP.table(), Accounts.RESOURCE.USERSYSTEMPROPERTIES.table()} );
		return (AccountsProto.Account.User) Accounts.setPath(Accounts.RESOURCE.ACCOUNT.table(),zaid,Accounts.RESOURCE.USER.table()+"."+Accounts.RESOURCE.OPENID.table(),openID).setSubResources(list).addSubResource(Accounts.RESOURCE.OPENID.table(), new Criteria(Accounts.RESOURCE.OPENID.OPEN_ID, openID)).GET();

	}
	/**
	 * Returns true only when a secret key flagged as both primary and verified exists. Null ids
	 * and lookup failures give false, and failures are logged.
	 */
	public static boolean hasVerifiedSecretKey(String zaid,String zuid){
		try{
			if(zaid == null || zuid == null){
				return false;
			}
			AccountsProto.Account.User.UserSecretKey usk =  Accounts.getUserSecretKeyURI(zaid, zuid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_PRIMARY,Boolean.valueOf(true)).and(new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_VERIFIED,Boolean.valueOf(true)))).build().GET();
			if(usk == null) {
				return false;
			}
		}catch(ResourceException ex){
			LOGGER.log(Level.WARNING,"Exception in hasValidSecretKey:: ",ex);
			return false;
		}

		return true;	
	}
	
	/**
	 * Returns the first fetched mobile that is both primary and verified, in fetch order, or null
	 * when there is none or the fetch returns nothing.
	 */
	public static AccountsProto.Account.User.UserMobile getUserMobileNumer(String zaid,String zuid) throws ResourceException {
		AccountsProto.Account.User.UserMobile[] ums =  Accounts.getUserMobileURI(zaid, zuid).GETS();
		if(ums != null && ums.length > 0) {
				for(AccountsProto.Account.User.UserMobile um : ums) {
					if(um.getIsPrimary() && um.getIsVerified())
							return um;
				}
			}
		return null;
	}
	
	/**
	 * Sending is allowed when the user's TFA status is 1 or the org policy ENABLE_TFA_PREF_FOR_ORG
	 * is "true". Because && binds tighter than ||, a null pref still passes through the policy
	 * branch. The verification_sms option sends an SMS and any other option places a call, so
	 * userMobile must be non-null. Otherwise TFA100 is thrown, and a ResourceException is
	 * converted through throwIAMException.
	 */
	public static String sendTFACode(String zaid, String zuid, AccountsProto.Account.User.Preference pref, AccountsProto.Account.User.UserMobile userMobile, String oldVcid, int prefOption) throws IAMException {
		try {
			AccountsProto.Account.Policy tfaPolicy = Accounts.getPolicyURI(zaid, "ENABLE_TFA_PREF_FOR_ORG").GET();
			if(pref != null && pref.getUserTfaStatus() == 1 || ( tfaPolicy != null && "true".equalsIgnoreCase(tfaPolicy.getPolicyValue()))) {
				if(prefOption == SMS.SMSType.verification_sms.getIntegerValue()) {
					return SMS.sendVerificationCodeSMS(zuid, userMobile.getMobile(), oldVcid, AccountsInternalConst.MobileSMSUseCase.tfa_setup, Util.USERAPI.getUserFromZUID(zuid));
				}else {
					return SMS.sendVerificationCodeCALL(zuid, userMobile.getMobile(), oldVcid, AccountsInternalConst.MobileSMSUseCase.tfa_setup_call, Util.USERAPI.getUserFromZUID(zuid));
				}
			}else {
				throw new IAMException(IAMException.IAMErrorCode.TFA100);
			}
		}catch(ResourceException ex) {
			com.zoho.accounts.internal.util.Util.throwIAMException(ex);
		}
		
		return null;
	}
	/**
	 * Generates a new audit id and sets it in the "tfa_ac" cookie in encrypted form, so later
	 * steps can find the audit. The referer longer than 250 characters is cut to its first 249, so
	 * a 300-character referer keeps 249. Errors are recorded only when valid, and every exception
	 * is logged rather than thrown.
	 */
	public static void addTFAAuditInitiate(String zaid,String zuid,AuthResponse authresponse,int operation,String status,String error){
		try {

			String audit_id = String.valueOf(UniqueIDGenerator.getNextLongID());
			authresponse.addCookie("tfa_ac", CryptoUtil.encrypt("iamsecret", audit_id), null, true,true,-1);
			String referer = authresponse.getAuthenticationParams().getHeader("Referer");
			if(referer != null && referer.length() > 250) {
				referer = referer.substring(0, 249);
			}
			AuditResourceProto.TFAAuditTemplate.Builder tfaAudit = AuditResourceProto.TFAAuditTemplate.newBuilder().setTfaauditId(String.valueOf(audit_id))
					.setZaid(zaid).setZid(zuid)
					.setOperationId(operation).setStatus(status)
					.setUserAgent(authresponse.getAuthenticationParams().getHeader("User-Agent"))
					.setReferrer(referer)
					.setStartedTime(System.currentTimeMillis());
			String servicename = authresponse.getAuthenticationParams().getAppName();
			if(com.zoho.accounts.internal.util.Util.isValid(error)){
				tfaAudit.setErrors(error);
			}
			tfaAudit.setAppId(Util.getServiceId(servicename));			
		}catch(Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while adding initialize in tfa audit ::", ex);
		}
		
	}
	
	/**
	 * Given an id with an existing record, the new status is appended to the old one with "|", so
	 * "started" then "sent" gives "started|sent", cut to 149 characters when over 150. A null id
	 * or a missing record falls back to addTFAAuditInitiate, which issues a fresh audit id cookie.
	 */
	public static void updateTFAAuditStep(String auditId,String zaid,String zuid,AuthResponse authresponse,int operation,String status){
		try {
			if(auditId != null ) {
				AuditResourceProto.TFAAuditTemplate auditData = AuditResource.getTFAAuditTemplateURI(auditId).GET();	
				if(auditData != null) {
					String userStatus = com.zoho.accounts.internal.util.Util.isValid(auditData.getStatus()) ? auditData.getStatus() + "|" + status : status;
					if(userStatus != null && userStatus.length() > 150) {
						userStatus = userStatus.substring(0, 149);
					} 
					AuditResourceProto.TFAAuditTemplate.newBuilder().setTfaauditId(auditId).setZaid(zaid).setStatus(userStatus).setAlteredTime(System.currentTimeMillis()).build();
					return;
					
				}
			} 
			addTFAAuditInitiate(zaid,zuid,authresponse,operation,status,null);

		}catch(Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while updating step in tfa audit ::"+ex);
		}
		
	}
	
	public static String getTempCookieName() {
		return IAM_TEMP_COOKIE;
	} 

	/**
	 * Requires TFA configuration to be on and idp 0. The preference is taken from the user or
	 * fetched, and its TFA status must be 1 or 3. With the SMS option the user must have a primary
	 * mobile number. With any other option a primary, verified secret key must exist. All other
	 * cases return false.
	 */
	public static boolean isTFAEnabledAtUserLevel(AccountsProto.Account.User user) throws ResourceException {
		if(user != null && AccountsUtil.isTFAConfigurationEnabled() && user.getIdp() == 0){ 
			String zaid = user.getParent().getZaid();
			AccountsProto.Account.User.Preference up = null;
			if(user.hasPreference()) {
				up = user.getPreference();
			} else {	
				up = Accounts.getPreferenceURI(user.getParent().getZaid(), user.getZuid()).GET();
			}
			
			if(up != null && ((1 == up.getUserTfaStatus()) || (3 == up.getUserTfaStatus()))) {
				if(up != null && up.getTfaPrefOption() == AccountsConstants.TFAPrefOption.ENABLE_TFA_SMS) {
					return com.zoho.accounts.internal.util.Util.getUserPrimaryMobileNo(zaid, user.getZuid()) != null;
				}else {
					AccountsProto.Account.User.UserSecretKey usk =  Accounts.getUserSecretKeyURI(zaid, user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_PRIMARY,Boolean.valueOf(true)).and(new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_VERIFIED,Boolean.valueOf(true)))).build().GET();
					if(usk != null) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Applies only to org accounts whose ENABLE_TFA_PREF_FOR_ORG policy is "true". There TFA
	 * counts as on unless the user's preference status is 2, and a missing preference counts as
	 * on. Non-org accounts, an absent policy, a disabled configuration or a non-zero idp give
	 * false.
	 */
	public static boolean isTFAEnabledAtOrgLevel(AccountsProto.Account acc, AccountsProto.Account.User user) throws ResourceException {
		if(user != null && AccountsUtil.isTFAConfigurationEnabled() && user.getIdp() == 0){ 
			AccountsProto.Account.User.Preference up = null;
			if(user.hasPreference()) {
				up = user.getPreference();
			} else {	
				up = Accounts.getPreferenceURI(user.getParent().getZaid(), user.getZuid()).GET();
			}
			if(com.zoho.accounts.internal.util.Util.isOrgAccount(acc.getAccountType())) {
				AccountsProto.Account.Policy orgPolicy = Accounts.getPolicyURI(acc.getZaid(), "ENABLE_TFA_PREF_FOR_ORG").GET();
				if(orgPolicy != null && "true".equalsIgnoreCase(orgPolicy.getPolicyValue())) {
					return up == null || up.getUserTfaStatus() != 2;
				}
			}
		}
		
		return false;
	}
	
	
	

	/**
	 * Creating Authenticator and validating the user
	 */
	public static void authenticate(AccountsProto.Account account, AccountsProto.Account.User user, AuthenticationParams params, AuthResponse authResponse, AuthHeader authHeader, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The order matters: a submitted vcode is verified before validateUser, and cookie
		// properties are gathered before errors are checked. Errors accumulate in authResponse
		// rather than being thrown.
		try {
			Authenticator aut = Authenticator.getInstance(account, user, authResponse, authHeader);		
			String verificationCode = request.getParameter("vcode");
			if(verificationCode != null)
			{
				aut.verifyTFA(verificationCode);
			}
			
			aut.validateUser();
			boolean isTokenPairEnabled = params.isClientUser() ? true : (!AccountsUtil.isIAMTicketModelDisabled() ? "true".equalsIgnoreCase(AppConfiguration.getConfiguration(params.getAppName(), "enable.tokenpair","true")) : AccountsUtil.isIAMTicketModelDisabled());
			aut.getAccountsAgentCookieProperties(request, new IAMResponse(response));

			// On any recorded error, handleError produces the response and nothing else is
			// written.
			if(authResponse.hasError()) {
				LOGGER.log(Level.INFO, "AuthResponse error " +authResponse.getErrroCode());
				aut.handleError();
				return;
			}

			Map<String, Object> cookieProperties     = authResponse.getAsProperties();

			// Ajax sign-ins clear the DoS sign-in counter and receive the cookie properties as
			// JSON. Other requests are redirected to the "url" property.
			if(params.isAjax()) {
				DosControllerUtil.clearUserSignInCount(request);
				AjaxResponse ar = new AjaxResponse(AjaxResponse.Type.JSON).setResponse(response).setData(cookieProperties);
				response.getWriter().print(CrossDomainUtil.getResponse(request, response,  ar.toString(), false));
			} else {
				response.sendRedirect((String)cookieProperties.get("url"));
			}

		}catch(OAuthException re) {
			sendErrorResponse(request, response, re.getErrorCode());
		}
	}
	
	public static void sendErrorResponse(HttpServletRequest request, HttpServletResponse response, 
			OAuthException.OAuthErrorCode errorCode) throws IOException {
		sendErrorResponse(request, response, errorCode, false);
	}

	/**
	 * Known codes map to message keys, and any other code uses its enum name. A captcha is
	 * requested when the request is under HIP control, when the code is invalid_captcha, or when
	 * addCaptcha is set. Whether the request is ajax is read from the is_ajax parameter, not from
	 * AuthenticationParams.
	 */
	public static void sendErrorResponse(HttpServletRequest request, HttpServletResponse response, 
			OAuthException.OAuthErrorCode errorCode, boolean addCaptcha) throws IOException {
		AjaxResponse ar = new AjaxResponse(AjaxResponse.Type.JSON).setResponse(response);


		switch(errorCode) {
		case invalid_user:
			ar.addError("IAM.ERROR.INVALID.CREDENTIAL"); 
			break;
		case invalid_username:
			ar.addError("username","IAM.ERROR.EMAIL.INVALID"); 
			break;
		case invalid_password: 
			ar.addError("password","IAM.ERROR.ENTER.LOGINPASS");
			break;
		case invalid_captcha:
			ar.addError("captcha","IAM.ERROR.INVALID_IMAGE_TEXT");
			break;
		case inactive_user:
			ar.addError("IAM.ERROR.USER_NOT_ACTIVE");
			break;
		case unconfirmed_user:
			ar.addError("IAM.ERROR.UNCONFIRMED.USER");
			break;
		case invalid_tfa:
			ar.addError("IAM.PHONE.INVALID.VERIFY.CODE");
			break;	
		default:
			ar.addError(errorCode.name());
		}

		if(DosControllerUtil.isUnderHIPControl(request) || errorCode == OAuthException.OAuthErrorCode.invalid_captcha || addCaptcha){
			ar.addToData("show_captcha", true);
		}

		// Non-ajax callers get only the "msg" field of the errors. Ajax callers get the full JSON
		// through CrossDomainUtil.
		if(!isAjaxRequest(request)) {
			response.getWriter().print(ar.getErrors().opt("msg"));
		} else {
			response.getWriter().print(CrossDomainUtil.getResponse(request, response, ar.toString(), false));
		}

	}
	
	/**
	 * Only a case-insensitive "true" counts. A missing parameter gives false.
	 */
	public static boolean isAjaxRequest(HttpServletRequest request) {
		return "true".equalsIgnoreCase(request.getParameter("is_ajax"));
	}

	
	public static void removeTempToken(HttpServletResponse res) {		
		AccountsUtil.removeCookie(res, IAM_TEMP_COOKIE);
	}

	public static void auditPAuthError() {		
	}
	
	public static void auditPAuthAccess(Cookie cookie, String opeartion) {	
	}

	public static void auditPAuthError(UserTempTokenDetails.Operation tokenOperation,String urlOpeartion,Error errorCode) {	
	}
public enum Error{Opeartion_mismatch,Block_threshold,Invalid_Captcha,Captcha_Missing,Invalid_Token}
		
	/**
	 * Posts a reusable tmpticket AuthToken valid for TEMP_TOKEN_VALIDITY_IN_MILLI_SECONDS and
	 * bound to the request's user agent and IP, with tempDetails stored as JSON, so tempDetails
	 * must be non-null. The returned token is then set in IAM_TEMP_COOKIE on the IAM cookie
	 * domain.
	 */
	public static void updateTempToken(String zaid, String zuid, AuthHeader authHeader, UserTempTokenDetails tempDetails, AuthResponse authresponse) throws ResourceException, IAMException {		
		AccountsProto.Account.User.AuthToken uToken = Accounts.getAuthTokenURI(zaid, zuid).setAuthHeader(authHeader).POST(AccountsProto.Account.User.AuthToken.newBuilder().setUserAgent(authresponse.getAuthenticationParams().getHeader("User-Agent")).setValidityPeriod(TEMP_TOKEN_VALIDITY_IN_MILLI_SECONDS)
						.setIsOneTimeToken(false).setIpAddress(authresponse.getAuthenticationParams().getRequestIP()).setTokenType(AccountsConstants.TokenType.tmpticket.dbValue())
						.setAuthTokenDetails(AccountsProto.Account.User.AuthToken.AuthTokenDetails.newBuilder().setDetails(tempDetails.toJsonString()))
						.build()).GET();
		
		String token = uToken.getToken();
		
		authresponse.addCookie(IAM_TEMP_COOKIE, token, IAMProxy.getIAMCookieDomain());		
	}

}

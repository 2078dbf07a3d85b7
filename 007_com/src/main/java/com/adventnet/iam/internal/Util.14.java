package com.adventnet.iam.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.OrgPolicy.Policy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AccountType;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.Version;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.conf.Configuration;
import com.zoho.iam.security.IAMPayloadEncryptionProvider;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import freemarker.core.BuiltIn;
import java.io.FileInputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;
import org.yaml.snakeyaml.Yaml;

public class Util {

    public static final Logger logger = Logger.getLogger(Util.class.getName());

    public static OrgInternalAPI ORGAPI = null;
    public static UserInternalAPI USERAPI = null;

    private static Map<String, List<String>> countryDetails = new HashMap<>();

    /**
     * Loads only while the map is empty, and fills a local map that replaces the field in one
     * assignment, so readers never see a half-built map. Being synchronized, concurrent first
     * callers load the file once.
     */
    private static synchronized void initIAMCountryDetails() {
        if (countryDetails.size() == 0) {
            Map<String, List<String>> constructCountry = new HashMap<>();
            String ymlFilePath = Main.getIAMPath() + "/locale/country_details.yml";
            logger.info("@@@@@@ Gonna initialize Country details file @@@@@@");
            Map<String, String> countryDCMap = null;
            try (FileInputStream fis = new FileInputStream(ymlFilePath)) {
                Yaml yaml = new Yaml();
                countryDCMap = yaml.load(fis);
            }
            catch (Exception ex) {
                logger.log(Level.WARNING, "Exception while initializing Country details file \n"+Arrays.deepToString(ex.getStackTrace())+"\n", ex);
            }
            // A read failure is only logged above, so a missing or unreadable file leaves the map
            // null and ends up here as a RuntimeException.
            if (countryDCMap == null || countryDCMap.isEmpty()) {
                throw new RuntimeException("Country details file is empty");
            }
            // Each key maps to a comma-separated list, so "IN,US" becomes ["IN", "US"].
            for(String dc : countryDCMap.keySet()) {
                String countryCodes = countryDCMap.get(dc);
                String[] countryCodesArray = IAMUtil.isValid(countryCodes) ? countryCodes.split(",") : null;
                constructCountry.put(dc, Arrays.asList(countryCodesArray));
            }
            countryDetails = constructCountry;
        }
    }

	public static void pushUserSignupPotentialToCRM(String serviceName, String zuid, String remoteIp, int primarySigninMode) {
		try {
			// Runs only when the service has this flag set to "true". Any failure is logged, never
			// thrown, so the caller's flow goes on.
			if (IAMUtil.isValid(serviceName) && "true".equals(AppConfiguration.getConfiguration(serviceName, "crm.push.potential.for.user.signup", "false"))) {
				AuditProxy.getAuditAPI().sendUserSignupNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM, serviceName, zuid, remoteIp, primarySigninMode);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception while pushing crm signup data", ex);
		}
	}

	/**
	 * Never returns false: either true or OP114. The caller needs the profile photo policy, and
	 * then any permission passes when there is no org policy or the enforced value is -1.
	 * Otherwise the value must equal the enforced one.
	 */
	public static boolean isPhotoViewPermissionAllowed(long zoid, int photoViewPermission) throws IAMException {
        OrgPolicy orgPolicy = null;
        int enforcedPhotoViewPermission = -1;
        if(IAMUtil.isCurrentUserAllowed(Policy.CHANGE_PROFILE_PHOTO.getName()) && 
        		((orgPolicy = IAMProxy._getIAMInstance().getOrgAPI().getOrgPolicy(zoid)) == null ||
        			((enforcedPhotoViewPermission = orgPolicy.getEnforcedPhotoViewPermission()) == -1 ||
        				enforcedPhotoViewPermission == photoViewPermission)
    			)
        	) 
        {
        	return true;
        }
        throw new IAMException(IAMErrorCode.OP114);
    }
    
    public static boolean isCDNEnabled() {
    	return Configuration.getBoolean("iam.use.cdn", AccountsConfiguration.getConfiguration("iam.cdn", "false"));
    }

    public static User getValidatedUser(String zuid) throws IAMException {
        return getValidatedUser(zuid, false, false);
    }

    public static User getValidatedUser(User user) throws IAMException {
        return getValidatedUser(user, false, false);
    }

    public static User getValidatedUser(String zuid, boolean skipInactive, boolean skipClosed) throws IAMException {
        return getValidatedUser(zuid, skipInactive, skipClosed, false);
    }

    public static User getValidatedUser(String zuid, boolean skipInactive, boolean skipClosed, boolean skipDCMigrated) throws IAMException {
        if (IAMUtil.isValidZid(zuid)) {
            return getValidatedUser(USERAPI.getUserFromZUID(zuid), skipInactive, skipClosed, skipDCMigrated);
        } else {
            throw new IAMException(IAMErrorCode.U101);
        }
    }

    public static User getValidatedUser(User user, boolean skipInactive, boolean skipClosed) throws IAMException {
        return getValidatedUser(user, skipInactive, skipClosed, false);
    }

    /**
     * Order decides the error for a user matching several states: U145 first, then U172, then
     * U120. Real status 5 and status 10 are refused whatever the skip flags; real status 2 and
     * status 9 only unless skipClosed or skipDCMigrated.
     */
    public static User getValidatedUser(User user, boolean skipInactive, boolean skipClosed, boolean skipDCMigrated) throws IAMException {
        if (user != null) {
            if ((!skipClosed && user.getUserRealStatus() == 2) || user.getUserRealStatus() == 5 || (!skipDCMigrated && user.getUserStatus() == 9) || user.getUserStatus() == 10) {
                throw new IAMException(IAMErrorCode.U145);
            }
            else if (user.getUserStatus() == 11) {
                throw new IAMException(IAMErrorCode.U172);
            }
            else if (!skipInactive && (user.getUserStatus() == 0 || user.getUserRealStatus() == 8)) {
                throw new IAMException(IAMErrorCode.U120);
            } else {
                return user;
            }
        } else {
            throw new IAMException(IAMErrorCode.U101);
        }
    }

    public static Org getValidatedOrg(String ZOID) throws IAMException {
        if (!IAMUtil.isValidZid(ZOID)) {
            throw new IAMException(IAMErrorCode.O101);
        }
        Org org = ORGAPI.getOrg(IAMUtil.getLong(ZOID));
        // With this flag off, the org is returned unchecked and may be null.
        if ("true".equals(AppConfiguration.getConfiguration("AaaServer", "enable.org.validation", "true"))) {
            if(org == null) {
                throw new IAMException(IAMErrorCode.O101);
            }
            // Accepts CLIENT accounts or any account type that reports isOrg().
            if (!org.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name()) && !AccountType.getAccountType(org.getAccountType()).isOrg()) {
                throw new IAMException(IAMErrorCode.O101);
            }
            if (!org.isActive()) {
                throw new IAMException(IAMErrorCode.O123);
            }
        }
        return org;
    }

    /**
     * Returns -1 when there is no location for the caller's IP, no user agent, or on any error.
     * Otherwise it returns what addTrustedDevice returns.
     */
    public static long addTrustedLocation(User user) {
        try {
            HttpServletRequest request = IAMUtil.getCurrentRequest();
            JSONObject location = SigninUtil.getLocation(com.zoho.accounts.internal.util.Util.getRemoteUserIPAddress(request));

            if (location == null) {
                return -1;
            }

            String userAgent = IAMUtil.getUserAgent(request);
            if (!isValid(userAgent)) {
                return -1;
            }

            JSONObject userAgentJson = SigninUtil.getUserAgentDetails(request, userAgent);
            return SigninUtil.addTrustedDevice(user.getZaid(), user.getZuid(), location, userAgentJson, userAgent);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while adding user trusted location details", e);
            return -1;
        }
    }

    public static String getUserPropertyValue(String zuid, String propName) throws IAMException {
        if(!IAMUtil.isValidZid(zuid) || !IAMUtil.isValid(propName)) {
            return null;
        }
        List<AccountsProto.Account.User.Properties> userProps = USERAPI.getUserProperties(IAMUtil.getLong(zuid));
        if (userProps == null || userProps.size() < 1) {
            return null;
        }
        // Returns the value of the first property whose name matches exactly.
        for(AccountsProto.Account.User.Properties userProp : userProps) {
            if(userProp.getPropName().equals(propName)) {
                return userProp.getPropValue();
            }
        }
        return null;
    }

    public static int generateRandomSeed(){
        SecureRandom random = new SecureRandom();
        // Always four digits: nextInt(9000) gives 0..8999, so the result is 1000..9999.
        return random.nextInt(9000) + 1000;
    }

    public static boolean isPayloadEncryptionEnabled(){
        return (boolean) AccountsConfiguration.getConfigurationTyped("enable.payload.encryption", false);
    }

    public static String getSensitiveParamValue(HttpServletRequest request, String paramName) {
        if (isPayloadEncryptionEnabled()) {
            SecurityRequestWrapper secRequest = SecurityRequestWrapper.getInstance(request);
            return secRequest.getDecryptedParameter(paramName);
        }
        return request.getParameter(paramName);
    }
    
    public static void initFreemarkerErrorHandlingMode() {

        try {
            String mode = AccountsConfiguration.getConfiguration("blocked.freemarker.builtin.handling.mode",
                "throw_exception").toUpperCase();
            // The value is upper-cased to match the enum constant name. An unknown value throws,
            // gets logged, and leaves the current mode as it was.
            BuiltIn.setErrorHandlingMode(BuiltIn.ErrorHandlingMode.valueOf(mode));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occurred while initing freemarker error handling mode.");
        }
    }

    public static boolean isCaptchaSupportedForSDK(String userAgent, boolean isLoginAPI) {

        if (!IAMUtil.isValid(userAgent)) {
            return false;
        }

        String allowedVersion = null, version = null;
        // Group 1 holds the SDK version and group 2 the platform. When either appears more than
        // once, the last match wins.
        Matcher matcher =  Pattern.compile("Z_IAMSDK/([\\d.]+)|(iOS|Android)/[\\d.]+").matcher(userAgent);
        
        while (matcher.find()) {
            if (matcher.group(1) != null) {
                version = matcher.group(1);
            } else {
				// Builds keys such as "android.captcha.supported.sdk.version", or
				// "ios.apis.captcha.supported.sdk.version" for non-login APIs. With no key set,
				// the result is false.
				allowedVersion = (String) AccountsConfiguration.getConfigurationTyped(
						matcher.group(2).toLowerCase() + (isLoginAPI ? "" : ".apis") + ".captcha.supported.sdk.version",
						null);
            }
        }

        return version != null && allowedVersion != null && Version.parse(version).compareTo(Version.parse(allowedVersion)) >= 0;
    }
    
    public static void validateOrgAndMaximumCountPolicy(String zoid, int size) throws IAMException {
        if(!isValid(zoid)) {
          throw new IAMException(IAMErrorCode.O101);
        }
        long ZOID = IAMUtil.getLong(zoid);
        Org org = ORGAPI.getOrg(ZOID);
        
        if(org == null) {
          throw new IAMException(IAMErrorCode.O101);
        }
        if(org.getOrgStatus() != 1) {
          throw new IAMException(IAMErrorCode.O123);
        }
        OrgPolicy policy = ORGAPI.getOrgPolicy(ZOID);
        long count = ORGAPI.getOrgUsersCount(ZOID, 1);
        count += size;
        // Rejected once the active users plus the new ones reach the limit. With a limit of 10, 7
        // active users and size 3, the count is 10 and O116 is thrown.
        if(policy.getMaxAllowedUsers() <= count) {
          throw new IAMException(IAMErrorCode.O116);
        }
    }

    public static boolean isPanelMovedToAOC(String resource) {
        return (boolean) AccountsConfiguration.getConfigurationTyped("aoc." + resource + ".redirect", false);
    }

    /**
     * Returns null when signing fails, so callers must check before use.
     */
    public static HashMap<String, String> getSystemAuthHeader() {
        try {
            HashMap<String, String> header = new HashMap<>(1);
            header.put("ZS-SystemAuthorization", "SystemAuth "+ SecurityUtil.sign());
            return header;
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while generating ISC signature.", e);
        }        
        return null;
    }

    public static void validateServiceMilestone(String serviceName, String agentMilestone) throws IAMException {
        try {
            if(!(boolean) AccountsConfiguration.getConfigurationTyped(AccountsConfiguration.VALIDATE_AGENT_MILESTONES.getConfigName(), false)) {
              return;
            }

            Long requiredAccountsMilestone = getMilestoneInFormat((String) AccountsConfiguration.MINIMUM_REQUIRED_MILESTONE.getValue());
            Long agentCurrentMilestone = getAgentMilestone(serviceName, agentMilestone);

            // An agent with no readable milestone (-1) skips the check only while
            // "skip.least.required.milestone.validation" is true, which is the default. Otherwise
            // -1 is below any required milestone.
            if((agentCurrentMilestone != -1L) || !(boolean) AccountsConfiguration.getConfigurationTyped("skip.least.required.milestone.validation", true)) {
                if(requiredAccountsMilestone != -1L && agentCurrentMilestone < requiredAccountsMilestone) {
                    // A per-service epoch-millisecond time. Until then an outdated agent is let
                    // through.
                    long exclusionDateInMillis= IAMUtil.getLong(AppConfiguration.getConfiguration(serviceName, "milestone.validation.exclusion","-1"));
                    if(exclusionDateInMillis != -1L && System.currentTimeMillis() < exclusionDateInMillis){
                      return;
                    }
                    throw new IAMException(IAMErrorCode.SU102, IAMErrorCode.SU102.getDescription() + " : " + requiredAccountsMilestone);
                }
            }
        }
        catch (IAMException e) {
            throw e;
        }
        catch (ResourceException e) {
            logger.log(Level.WARNING, "Exception while validating milestone", e);
        }
    }

    private static Long getAgentMilestone(String serviceName, String agentMilestone) {
      if(IAMUtil.isValid(serviceName) && !(serviceName.equals("AaaServer")) && IAMUtil.isValid(agentMilestone)) {
          // Keeps the text after the last colon, so "agent:M12_3" becomes "M12_3". AaaServer
          // itself and a blank value give -1.
          agentMilestone = agentMilestone.substring(agentMilestone.lastIndexOf(":")+1);
          return getMilestoneInFormat(agentMilestone);
      }
      return -1L;
    }
    
    /**
     * Strips the leading "M", underscores and dots, then right-pads with zeros to six digits.
     * "M12_3.4" becomes "1234", then "123400". Values without a leading "M" give -1.
     */
    private static Long getMilestoneInFormat(String milestone) {
      if(IAMUtil.isValid(milestone) && (milestone.startsWith("M"))) {
          milestone = milestone.substring(1).replace("_", "").replace(".", "");
          while(milestone.length() < 6) {
             milestone = milestone + "0";
          }
          return IAMUtil.getLong(milestone);
      }
      return -1L;
    }

    public static String getAccountsRedirectUrlForSAC(HttpServletRequest request, boolean isSignin) {
        StringBuilder redirectUrl = new StringBuilder(getIAMURL()).append(request.getContextPath()).append(isSignin ? "/signin" : "/logout").append("?servicename=").append(getIAMServiceName());
        String serviceUrl = request.getParameter("serviceurl");
        if (IAMUtil.isValid(serviceUrl)) {
            try {
                // A relative serviceurl is prefixed with the current server URL. If it cannot be
                // parsed, it is kept as given.
                if (!new java.net.URI(serviceUrl).isAbsolute()) {
                    serviceUrl = getCurrentIAMServerURL(request) + serviceUrl;
                }
            } catch (Exception e) {
                logger.log(Level.FINE, "", e);
            }
            redirectUrl.append("&serviceurl=").append(encode(serviceUrl));
        }
        return redirectUrl.toString();
    }

    public static boolean deleteUserMobileScreenName(User user, String mobileNumber) throws IAMException {
        boolean isMobileDeleted = false;
        try {
            if(!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_CONFIGURE_RECOVERY_MOBILE_NUMBER.getName())) {
                throw new IAMException(IAMErrorCode.OP117);
            }	

            // Only the user's login mobile can be removed here. Any other number, or none, ends in
            // Z103.
            UserPhone up = ProtoToZliteUtil.toUserPhoneNumber(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobileNumber).GET());
            if(up != null) {
                boolean isLoginMobile = user.getMobileScreenName() != null ? up.getIAMFormatMobile().equals(user.getMobileScreenName().getEmailId()) : false;
                if (isLoginMobile) {
                    // With routing policy flows on, a recovery number cannot be removed if mobile
                    // OTP is an enforced primary mode and the user has no other primary mode.
                    if (up.getMode() == AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue() && AuthFactorUtil.isRoutingPolicyFlowEnabled()) {
                        boolean isUserAllowedToDeleteThisPFAMode = true;
                        List<SignInPrimaryModes> primaryModes = AuthFactorUtil.getEnforcedSigninPrimaryModes(user);
                        if(primaryModes != null && !primaryModes.isEmpty() && primaryModes.contains(SignInPrimaryModes.MOBILE_OTP)) {
                            isUserAllowedToDeleteThisPFAMode = AuthFactorUtil.isUserHasOtherPFAMode(user, SignInPrimaryModes.MOBILE_OTP, primaryModes);
                        }
                        if(!isUserAllowedToDeleteThisPFAMode) {
                            throw new IAMException(IAMErrorCode.U416);
                        }
                    }
                        
                    if (!WebClientUtil.hasOtherLoginOptions(user, up.getIAMFormatMobile())) {
                        throw new IAMException(IAMErrorCode.MOB503);
                    }
                    // Set before the follow-up deletes, so the finally block clears the user cache
                    // even if one of them fails.
                    isMobileDeleted = Accounts.getMobileScreenNameURI(user.getZaid(), user.getZuid(), up.getIAMFormatMobile()).DELETE();
                    // An unverified number is removed completely. A verified recovery number is
                    // removed too for org users whose org disallows password recovery.
                    if(!up.isVerified()) {
                        Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobileNumber).DELETE();
                    }
                    else if(up.getMode() == AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue() && user.isOrgUser() && !IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ENABLE_PASSWORD_RECOVERY.getName())) {
                        Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobileNumber).DELETE();
                    }
                    return true;
                }
            }
            throw new IAMException(IAMErrorCode.Z103, "Invalid Input");
        } 
        catch (IAMException e) {
            throw e;
        } 
        catch (ResourceException e) {
            logger.log(Level.SEVERE, "Exception while deleting user screen name & user mobile", e);
            throw new IAMException(IAMErrorCode.Z101, "Exception while deleting user login number");
        }
        finally {
            if(isMobileDeleted) {
                clearCurrentUserCache(user);
            }
        }
    }

    public static String getDecryptedValue(String identfierValue) throws Exception {
        if (Util.isPayloadEncryptionEnabled()) {
            try {
                // Cached once per thread: later calls return the first decrypted value, whatever
                // identifier they pass.
                if (ThreadLocalObjects.getThreadLocal("decryptedURI") != null) {
                    return (String) ThreadLocalObjects.getThreadLocal("decryptedURI");
                }

                String decryptedData = IAMPayloadEncryptionProvider.getDecryptedData(identfierValue);
                // Only the log field gets the full URI with the identifier replaced by its
                // decrypted form.
                String decryptedURI = IAMUtil.getCurrentRequest().getRequestURI().replace(identfierValue, decryptedData);
                ThreadLocalObjects.addToThreadLocal("decryptedURI", decryptedData);
                LogsThreadLocal.setCustomFields("_c_decrypted_uri", decryptedURI);
                return decryptedData;
            } catch (Exception e) {
                throw e;
            }
        }

        return identfierValue;
    }
}

package com.zoho.accounts.internal.util;
import com.adventnet.iam.ConditionalAccessLite;
import com.adventnet.iam.ConditionalAccessUtil;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.ConditionalPolicyLite;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.accounts.internal.signin.SignInModes;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.ServiceAPIRestProtoImpl;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class Util {
  private static final Logger LOGGER = Logger.getLogger(Util.class.getName());

	/**
	 * Looks up the digest in the "system" space.
	 */
	public static AccountsProto.Account.Digest getDigest(String digest, Criteria criteria) throws Exception {
		return getDigest("system", digest, criteria);
	}
	
	public static AccountsProto.Account.Digest getDigest(String space, String digest, Criteria criteria) throws Exception {
		Accounts.DigestURI digestURI = getDigestUri(space,digest, criteria);
		// If no digest URI is found, null is returned instead of issuing a GET.
		return digestURI != null ? digestURI.GET() : null;
	}
		
	public static void initialConfigurations() {
		ServiceAPIRestProtoImpl.reinitServiceCache();
		AccountsSetup.getInstance().initializeEAR();
		com.adventnet.iam.internal.Util.initializeCountryStates();
		// This sets a JVM-wide system property, so it affects every HTTPS connection in the
		// process. A configured value replaces the built-in list.
		System.setProperty("https.cipherSuites", AccountsConfiguration.getConfiguration("https.cipherSuites", "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,TLS_RSA_WITH_AES_256_CBC_SHA,TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA,TLS_ECDH_RSA_WITH_AES_256_CBC_SHA,TLS_DHE_RSA_WITH_AES_256_CBC_SHA,TLS_DHE_DSS_WITH_AES_256_CBC_SHA,TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,TLS_RSA_WITH_AES_128_CBC_SHA,TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA,TLS_ECDH_RSA_WITH_AES_128_CBC_SHA,TLS_DHE_RSA_WITH_AES_128_CBC_SHA,TLS_DHE_DSS_WITH_AES_128_CBC_SHA,TLS_EMPTY_RENEGOTIATION_INFO_SCSV,TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256,TLS_RSA_WITH_AES_128_CBC_SHA256,TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,TLS_DHE_RSA_WITH_AES_256_GCM_SHA384,TLS_DHE_RSA_WITH_AES_128_GCM_SHA256"));
	}

	/**
	 * Throws an {@link IAMException} with appropriate {@link IAMException.IAMErrorCode}
	 * @param e ResourceException to be thrown as IAMException
	 * @throws IAMException Exception with {@link IAMException.IAMErrorCode}
	 */
	public static void throwIAMException(ResourceException e) throws IAMException {
		// An IAMException is rethrown unchanged, keeping its error code. Other ResourceExceptions
		// are mapped by code, and anything unmapped becomes Z101 with the original as cause. This
		// method never returns normally.
		if(e instanceof IAMException) {
			throw ((IAMException) e);
		} else if (e.getErrorCodeObj() == ResourceException.ResourceErrorCode.Z102) {
			throw new IAMException(IAMException.IAMErrorCode.Z102,e.toString());
		} else if (e.getErrorCodeObj() == ResourceException.ResourceErrorCode.A102) {
			throw new IAMException(IAMException.IAMErrorCode.A102,e.toString());
		}else if (e.getErrorCodeObj() == ResourceException.ResourceErrorCode.INPUT_ERROR_101) {
			// The input error is given a localized message about special characters before being
			// wrapped.
			throw new IAMException(IAMException.IAMErrorCode.IN159,e.setLocalizedMessage(I18NUtil.getMessage("IAM.USER.ERROR.SPECIAL.CHARACTERS.NOT.ALLOWED")));
		} else {
			throw new IAMException(IAMException.IAMErrorCode.Z101,e);
		}
	}
	
	/**
	 * Gets an {@link ICRESTException} for the passed exception
	 * @param e Exception
	 * @return ICRESTException
	 */
	public static ICRESTException getICRESTException(Exception e) {
		if (e instanceof ICRESTException) {
			return (ICRESTException) e;
		}
		if (e instanceof ResourceException) {
			// IAMException is itself a ResourceException, so it is checked first here. If it has
			// no status code, it falls through to the generic ResourceException mapping below.
			if (e instanceof IAMException) {
				IAMStatusCode.StatusCode statusCode = IAMStatusCode.getStatusCode((IAMException) e);
				if (statusCode != null) {
					return new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
							.setCustomErrorCode(statusCode.getCode())
							.setCustomErrorMessage(statusCode.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
				}
			}
			ResourceException re = (ResourceException) e;
			return new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(re.getErrorCodeObj().getErrorCode())
					.setCustomErrorMessage(re.getErrorCodeObj().getDescription())
					.addCustomData("localized_message", IAMUtil.isValid(re.getLocalizedMessage()) ? re.getLocalizedMessage() : I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
		if (e instanceof OAuthException) {
			OAuthException oe = (OAuthException) e;
			return new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(oe.getErrorCode().getIAMErrorCode())
					.setCustomErrorMessage(oe.getErrorCode().getDescription())
					.addCustomData("localized_message", I18NUtil.getMessage(OAuth2Util.getI18nKeyForOAuthErrorCode(oe.getErrorCode())));
		}
		// Any other exception type is reported as a general error.
		return new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
	}
	/**
	* this method is used append servicename and serviceurl to given redirect url
	* @param redirecturl where to redirect
	* @param request http request
	* @return appended redirect url
	*/
    public static String appendServiceParams(String redirecturl, HttpServletRequest request) {
		if (redirecturl != null) {
			String servicename = request.getParameter("servicename");
			String serviceurl = request.getParameter("serviceurl");
			redirecturl = IAMUtil.isValid(servicename) ? IAMUtil.appendParam(redirecturl, "servicename", servicename) : redirecturl;
			// Only serviceurl is encoded. servicename is appended as given, and always before
			// serviceurl. A null redirect URL is returned unchanged without reading the request.
			redirecturl = IAMUtil.isValid(serviceurl) ? IAMUtil.appendParam(redirecturl, "serviceurl", encode(serviceurl)) : redirecturl;
		}
		return redirecturl;
	}

	/**
	* Returns the MFA modes allowed by the conditional access policy that applies to the current request,
	* and sets the trusted MFA validity of that policy as a request attribute.
	* @param user
	* @param request
	* @param sp
	* @return list of mode values, or null if no MFA policy applies
	* @throws com.adventnet.iam.IAMException
	*/
    public static List<String> getCurrentRequestMFAModeList(User user, HttpServletRequest request, SignInParams sp) throws IAMException {
        // A token starting with "mdm-" carries a digest that is resolved to the MDM token. A token
        // starting with "mdmtoken-" is used as it is. Any other value leaves mdmToken null.
        String token = sp != null ? sp.getMdmToken() : null;
        String mdmToken = null;
        if (IAMUtil.isValid(token)) {
            if (token.startsWith("mdm-")) {
                mdmToken = OAuth2Util.getMDMTokenFromDigest(token.substring("mdm-".length()));
            } else if (token.startsWith("mdmtoken-")) {
                mdmToken = token;
            }
        }
        ConditionalAccessLite cconal = ConditionalAccessUtil.getConditionalAccessLite(user, request, mdmToken);
        if (cconal != null && ConditionalPolicy.AccessControl.ALLOW_WITH_MFA == cconal.getAccessControl()) {
            ConditionalPolicy conditionalPolicy = com.adventnet.iam.internal.Util.conditionalPolicyAPI.getConditionalPolicy(user.getZaid(), cconal.getConditionalId());
            if (conditionalPolicy != null) {
                // The attribute is set whenever the policy is found, even if it lists no MFA
                // modes. In that case an empty list is returned rather than null.
                request.setAttribute("trust.mfa.validity", String.valueOf(conditionalPolicy.getMfaLifeTime()));
                List<String> list = new ArrayList<>();
                if (conditionalPolicy.getMFAModes() != null) {
                    List<AccountsConstants.MFAPreference> allowedModes = new ArrayList<>();
                    long removeSMSMillis = (long) AccountsConfiguration.getConfigurationTyped("remove.default.sms.mfa.mode.millis", -1L);
                    // Same default-mode rule as in getConditionalPolicyMFAMode. Here it applies to
                    // the single policy matched for this request rather than a union.
                    if (removeSMSMillis != -1L && !IAMUtil.isValid(conditionalPolicy.getAllowedModes())) {
                        for (AccountsConstants.MFAPreference modes : AccountsConstants.MFAPreference.values()) {
                            if (!modes.isEnabled()) {
                                continue;
                            }
                            if (modes == AccountsConstants.MFAPreference.RECOVERY_CODE || !modes.isFallBackOption()) {
                                if (modes == AccountsConstants.MFAPreference.SMS && conditionalPolicy.getCreatedTime() >= removeSMSMillis) {
                                    continue;
                                }
                                allowedModes.add(modes);
                            }
                        }
                    } else {
                        allowedModes = conditionalPolicy.getMFAModes();
                    }
                    for (AccountsConstants.MFAPreference tfa : allowedModes) {
                        list.add("" + tfa.dbValue());
                    }
                }
                return list;
            }
        }
        return null;
    }

    /**
     * Return the user allowed TFA modes from ICP  - Service Level Policy
     *
     * @param user
     * @return
     * @throws IAMException
     */
    public static List<String> getConditionalPolicyMFAModeList(final User user) throws IAMException {
        AccountsProto.Account.AuthDomain.MFAPolicy mfaPolicy = getConditionalPolicyMFAMode(user);
        if (mfaPolicy != null) {
            return new ArrayList<>(Arrays.asList(mfaPolicy.getAllowedModes().split(",")));
        }
        return null;
    }

    /**
     * Return the user allowed TFA modes from ICP  - Service Level Policy
     *
     * @param zaid
     * @param zuid
     * @param clientApp
     * @return
     * @throws IAMException
     */
    public static List<String> getConditionalPolicyMFAModeList(final String zaid, final String zuid, ConditionalPolicy.ClientApp clientApp) throws IAMException {
        AccountsProto.Account.AuthDomain.MFAPolicy mfaPolicy = getConditionalPolicyMFAMode(zaid, zuid, clientApp);
        if (mfaPolicy != null) {
            return new ArrayList<>(Arrays.asList(mfaPolicy.getAllowedModes().split(",")));
        }
        return null;
    }

    /**
     * Return the user allowed TFA modes from ICP  - Service Level Policy
     *
     * @param user
     * @return
     * @throws IAMException
     */
    public static AccountsProto.Account.AuthDomain.MFAPolicy getConditionalPolicyMFAMode(final User user) throws IAMException {
        return getConditionalPolicyMFAMode(user.getZaid(), user.getZuid(), ConditionalPolicy.ClientApp.WEBCLIENT);
    }

    /**
     * Return the user allowed TFA modes from ICP  - Service Level Policy
     *
     * @param zaid
     * @param zuid
     * @param clientApp
     * @return
     * @throws IAMException
     */
    public static AccountsProto.Account.AuthDomain.MFAPolicy getConditionalPolicyMFAMode(final String zaid, final String zuid, ConditionalPolicy.ClientApp clientApp) throws IAMException {
        Map<String, String> conditionMap = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyModifiedTime(zaid);
        String modifiedTimeStr;
        // The "con_pol" modified time must be present and valid. Without it no conditional policy
        // is consulted and null is returned.
        if (conditionMap != null && (modifiedTimeStr = conditionMap.get("con_pol")) != null && IAMUtil.isValid(modifiedTimeStr)) {
            long modifiedTime = IAMUtil.getLong(modifiedTimeStr);
            List<String> policyIds = com.adventnet.iam.internal.Util.conditionalPolicyAPI.getAllowedConditionalPolicy(zaid, zuid, modifiedTime);
            if (policyIds != null && !policyIds.isEmpty()) {
                List<String> cpolicyIds = new ArrayList<>();
                for (String cPolicyId : policyIds) {
                    ConditionalPolicyLite policyLite = ConditionalPolicyLite.parseLiteString(cPolicyId);
                    if (policyLite != null && ConditionalPolicy.AccessControl.ALLOW_WITH_MFA.getValue() == policyLite.getAccessControl().getValue()) {
                        cpolicyIds.add(policyLite.getConditionalId());
                    }
                }
                // No policy requires MFA, so the full policy list is not fetched.
                if (cpolicyIds.isEmpty()) {
                    return null;
                }
                List<ConditionalPolicy> policies = com.adventnet.iam.internal.Util.conditionalPolicyAPI.getConditionalPolicyList(zaid, cpolicyIds);
                if (policies != null && !policies.isEmpty()) {
                    Set<AccountsConstants.MFAPreference> allowedModes = new HashSet<>();
                    int mfaLifeTime = -1;
                    for (ConditionalPolicy policy : policies) {
                        // The full policy is checked again for being enabled, requiring MFA and
                        // covering the given client app. Modes are the union of all matching
                        // policies, and the trusted MFA validity is the largest of their
                        // lifetimes.
                        if (policy.isEnabled() && policy.getAccessControl() == ConditionalPolicy.AccessControl.ALLOW_WITH_MFA && policy.getClientApps().contains(clientApp)) {
                            long removeSMSMillis = (long) AccountsConfiguration.getConfigurationTyped("remove.default.sms.mfa.mode.millis", -1L);
                            // A cutoff of -1 turns this off. Otherwise a policy with no explicit
                            // modes gets the default set: enabled modes that are RECOVERY_CODE or
                            // not a fallback option. SMS is dropped if the policy was created at
                            // or after the cutoff, so a cutoff of 1000 keeps SMS for a policy
                            // created at 999 but not one created at 1000.
                            if (removeSMSMillis != -1L && !IAMUtil.isValid(policy.getAllowedModes())) {
                                for (AccountsConstants.MFAPreference modes : AccountsConstants.MFAPreference.values()) {
                                    if (!modes.isEnabled()) {
                                        continue;
                                    }
                                    if (modes == AccountsConstants.MFAPreference.RECOVERY_CODE || !modes.isFallBackOption()) {
                                        if (modes == AccountsConstants.MFAPreference.SMS && policy.getCreatedTime() >= removeSMSMillis) {
                                            continue;
                                        }
                                        allowedModes.add(modes);
                                    }
                                }
                            } else {
                                allowedModes.addAll(policy.getMFAModes());
                            }
                            if (policy.getMfaLifeTime() > mfaLifeTime) {
                                mfaLifeTime = policy.getMfaLifeTime();
                            }
                        }
                    }
                    if (!allowedModes.isEmpty()) {
                        // remove() returns true only when RECOVERY_CODE was in the union, so
                        // restrictBackup is true exactly when no matching policy allowed recovery
                        // codes. Recovery codes are never listed in allowedModes. For example, a
                        // union of {TOTP, RECOVERY_CODE} gives restrictBackup false and
                        // allowedModes holding only TOTP's dbValue.
                        boolean restrictCode = !allowedModes.remove(AccountsConstants.MFAPreference.RECOVERY_CODE);
                        StringBuilder builder = new StringBuilder();
                        // The modes come out in HashSet iteration order, not enum order, so
                        // callers must not rely on their order in the string.
                        for (AccountsConstants.MFAPreference tfa : allowedModes) {
                            builder.append(tfa.dbValue()).append(",");
                        }
                        // Drops the trailing comma left by the loop, turning "x,y," into "x,y".
                        builder.deleteCharAt(builder.length() - 1);
                        return AccountsProto.Account.AuthDomain.MFAPolicy.newBuilder()
                                .setEnable(1)
                                .setTrustMfaSessionValidity(mfaLifeTime)
                                .setRestrictBackup(restrictCode)
                                .setAllowedModes(builder.toString())
                                .build();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Return the user allowed TFA modes list .
     * 1) If the ICP is enabled , we will pick the mfa modes directly from ICP flow.
     * 2) Otherwise, for org users, the modes come from the user's auth domain MFA policy.
     *
     * @param user
     * @return list of string with mode values
     * @throws IAMException
     */
    public static List<String> getUserAuthDomainMFAPolicyModesList(final User user) throws IAMException {
        // When routing policy flow is exactly "true", the ICP result is returned and the org-user
        // check is skipped.
        if ("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) {
            return getConditionalPolicyMFAModeList(user);
        }
        // Returns null, not an empty list, when the user is not an org user or has no modes
        // configured.
        List<String> list = null;
        if (user != null && user.isOrgUser()) {
            String allowedModes = com.adventnet.iam.internal.Util.getUserAuthDomainMFAPolicyModes(user);
            if (IAMUtil.isValid(allowedModes)) {
                list = new ArrayList<>(Arrays.asList(allowedModes.split(",")));
            }
        }

        return list;
    }

    /**
     * Check whether the mfa mode is permitted to the user.
     *
     * @param user
     * @param mfaPref
     * @return
     * @throws IAMException
     */
    public static boolean isUserAllowedForMfa(final User user, final AccountsConstants.MFAPreference mfaPref) throws IAMException {
        // A null or disabled mode is rejected without looking up any policy.
        if (user != null && mfaPref != null && mfaPref.isEnabled()) {
            return getUserAllowedMfaModes(user).contains(String.valueOf(mfaPref.dbValue()));
        }
        return false;
    }

    /**
     * get all allowed mfa modes for the user
     *
     * @param user
     * @return
     * @throws IAMException
     */
    public static List<String> getUserAllowedMfaModes(final User user) throws IAMException {
        // Never returns null. A null user gives an empty list.
        List<String> allowedModesList = new ArrayList<>();
        if(user != null) {
            if(user.isOrgUser()) {
                AccountsProto.Account.AuthDomain.MFAPolicy mfaPolicy = "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()) ?
                        getConditionalPolicyMFAMode(user) : com.adventnet.iam.internal.Util.getUserAuthDomainMFAPolicy(user);
                if(mfaPolicy != null) {
                    String enforcedModes = mfaPolicy.getAllowedModes();
                    // Explicit policy modes are kept only if still enabled.
                    if(IAMUtil.isValid(enforcedModes)) {
                        for (String mfaMode : enforcedModes.split(",")) {
                            if(AccountsConstants.MFAPreference.valueOfInt(IAMUtil.getInt(mfaMode)).isEnabled()) {
                                allowedModesList.add(mfaMode);
                            }
                        }
                    } else {
                        boolean allowSMSMode = true;
                        long removeSMSMillis = (long) AccountsConfiguration.getConfigurationTyped("remove.default.sms.mfa.mode.millis", -1L);
                        // With no explicit modes, SMS is left out when the parent auth domain was
                        // created at or after the cutoff. If that lookup fails, it is logged and
                        // SMS stays allowed.
                        if (removeSMSMillis != -1L && mfaPolicy.hasParent()) {
                            String domainName = mfaPolicy.getParent().getDomainName();
                            if (IAMUtil.isValid(domainName)) {
                                try {
                                    AccountsProto.Account.AuthDomain ad = Accounts.getAuthDomainURI(user.getZaid(), domainName).GET();
                                    if (ad!= null && ad.getCreatedTime() >= removeSMSMillis) {
                                        allowSMSMode = false;
                                    }
                                } catch (ResourceException e) {
                                    LOGGER.log(Level.WARNING, "Exception while checking if SMS mode is allowed in default policy ",e);
                                }
                            }
                        }
                        for (AccountsConstants.MFAPreference mode : AccountsConstants.MFAPreference.getAllEnabledMFAModesList()) {
                            if (mode == AccountsConstants.MFAPreference.SMS && !allowSMSMode){
                                 continue;
                             }
                            allowedModesList.add(String.valueOf(mode.dbValue()));
                        }
                    }
                    // Policy-based results return here, so the registration-time filter below
                    // never applies to them.
                    return allowedModesList;
                }
            }
            // Non-org users, and org users without a policy, get the modes that were enabled at
            // their registration time.
            for (AccountsConstants.MFAPreference mode : AccountsConstants.MFAPreference.getAllEnabledMFAModesList()) {
                if(mode.isEnabledAtTime(user.getRegisteredTime())) {
                    allowedModesList.add(String.valueOf(mode.dbValue()));
                }
            }
        }
        return allowedModesList;
    }

    /**
     * Unlike getUserAllowedMfaModes, this ignores policies and returns null for a null user.
     */
    public static List<String> getAllMfaModesAllowedForUser(final User user) throws IAMException {
        if(user != null) {
            List<String> allowedModesList = new ArrayList<>();
            for (AccountsConstants.MFAPreference mode : AccountsConstants.MFAPreference.getAllEnabledMFAModesList()) {
                if(mode.isEnabledAtTime(user.getRegisteredTime())) {
                    allowedModesList.add(String.valueOf(mode.dbValue()));
                }
            }
            return allowedModesList;
        }
        return null;
    }

    /**
     * Removes from the given list the mfa modes that the user's policy does not allow,
     * when enforced data exists for the user.
     *
     * @param user
     * @param mfaModesList
     * @return the filtered list
     * @throws IAMException
     * @throws ResourceException
     */
    public static List<AccountsConstants.MFAPreference> getAllowedMFAModes(final User user, List<AccountsConstants.MFAPreference> mfaModesList) throws IAMException, ResourceException {
        // The passed list is modified in place and also returned, so it must be mutable. Nothing
        // is removed unless the user has policy modes and enforced data.
        List<String> userAllowedMFAModeList = getUserAuthDomainMFAPolicyModesList(user);
        List<AccountsConstants.MFAPreference> removeList = new ArrayList<>();
        if (userAllowedMFAModeList != null && !userAllowedMFAModeList.isEmpty()) {
            boolean enforcedDataLoaded = false, enforcedDataExists = false;
            for(AccountsConstants.MFAPreference mfaMode : mfaModesList) {
                if(!userAllowedMFAModeList.contains(""+mfaMode.dbValue())) {
                    // Enforced data is loaded at most once, and only when some mode falls outside
                    // the policy list.
                    if(!enforcedDataLoaded && !enforcedDataExists) {
                        SignInModes modes = new SignInModes(user, IAMUtil.getCurrentRequest());
                        AuthModesManager modesManager = new AuthModesManager(user, AccountsInternalConst.AuthType.mfa, modes.getPreference(AccountsInternalConst.AuthType.mfa), IAMUtil.getCurrentRequest());
                        enforcedDataExists = modes.loadEnforcedData(modesManager,userAllowedMFAModeList);
                        enforcedDataLoaded = true;
                    }
                    if(enforcedDataExists) {
                        removeList.add(mfaMode);
                    }
                }
            }
            if(!removeList.isEmpty()) {
                // Removal waits until after the loop so the list is not changed while it is being
                // iterated.
                mfaModesList.removeAll(removeList);
            }
        }
        return mfaModesList;
    }

    /**
     * Check whether the user is permisted to delete the mfa mode.
     * If the requested mode is not in the allowed modes then user is permitted to delete .
     * If the requested mode is in the allowed modes list and another configured mode is in the allowed modes then allow.
     * Otherwise, not allow.
     *
     * @param user
     * @param configuredModes
     * @param mfaMode
     * @return
     * @throws IAMException
     */
    public static boolean isUserAllowedToDeleteMFAMode(final User user, Map<Integer, Integer> configuredModes, int mfaMode) throws IAMException {
        final boolean allowedToDelete = true;
        // Only a mode whose entry equals 1 is checked. Modes that are absent or have any other
        // value may always be deleted.
        if(configuredModes != null && configuredModes.containsKey(mfaMode) && configuredModes.get(mfaMode) == 1) {
            // When mandated, a user cannot delete their only configured mode. The size counts
            // entries of every value.
            if((boolean)AccountsConfiguration.getConfigurationTyped("mfa.mode.mandated", false) && configuredModes.size() == 1) {
                return false;
            }
            List<String> allowedModeList = getUserAuthDomainMFAPolicyModesList(user);
            if(allowedModeList != null && !allowedModeList.isEmpty() && allowedModeList.contains(String.valueOf(mfaMode))) {
                for(String allowedMode : allowedModeList) {
                    int mode = IAMUtil.getInt(allowedMode);
                    // Another policy-allowed mode only needs to be a key in configuredModes,
                    // whatever its value. For example, with policy modes 1 and 2 and configured
                    // {1:1, 3:1}, deleting 1 is refused because 2 is not configured.
                    if(mfaMode != mode && configuredModes.containsKey(mode)){
                        return true;
                    }
                }
                return false;
            }
        }
        return allowedToDelete;
    }

}

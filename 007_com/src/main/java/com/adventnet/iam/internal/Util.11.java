package com.adventnet.iam.internal;
import com.adventnet.iam.AuthDomainAPI;
import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.api.AuthInternalAPI;
import com.adventnet.iam.api.CacheInternalAPI;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.security.IAMSecurityException;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AuthDomainPolicy;
import com.zoho.accounts.AccountsConstants.IdentityProvider.SignInType;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.AuthDomain;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.UserDomain;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.signin.jwt.JWTUtil;
import com.zoho.accounts.internal.util.StaticContentLoader;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;

public class Util {
	
	public static final Logger logger = Logger.getLogger(Util.class.getName());     

	public static OrgInternalAPI ORGAPI = null;

	public static UserInternalAPI USERAPI = null;

	public static CacheInternalAPI cacheInternalAPI = null;

	public static AuthInternalAPI AUTHAPI = null;
	
	public static AuthDomainAPI authDomainAPI = null;

	@Deprecated
	public static String getUserAuthDomainMFAPolicyModes(User user) throws IAMException {
		String modes = null;
		ArrayList<Account.AuthDomain> authDomains = IAMUtil.getUserAuthDomainsInOrder(user);
		if (authDomains != null && authDomains.size() > 0) {
			for (Account.AuthDomain authDomain : authDomains) {
				if (authDomain != null) {
					Account.AuthDomain.MFAPolicy policy = authDomainAPI.getMFAPolicy(user.getZaid(),
							authDomain.getDomainName());
					// Domains are tried in the user's order. One with no policy, or a disabled
					// policy, is skipped, and the first enabled policy decides the result (see the
					// break below).
					if (policy == null || policy.getEnable() == 0) {
						continue;
					}
					modes = policy.getAllowedModes();
					List<String> allowedModesList = new ArrayList<String>();
					if (!IAMUtil.isValid(modes)) {
						long removeSMSMillis = (long) AccountsConfiguration
								.getConfigurationTyped("remove.default.sms.mfa.mode.millis", -1L);
						// if no mode is enabled in authdomain policy we are adding all allowed modes.
						for (AccountsConstants.MFAPreference mode : AccountsConstants.MFAPreference
								.getAllEnabledMFAModesList()) {

							// SMS is dropped only when a cutoff is configured (not -1) and the
							// domain was created at or after it. Domains created earlier still get
							// SMS.
							if (mode == AccountsConstants.MFAPreference.SMS && removeSMSMillis != -1
									&& authDomain.getCreatedTime() >= removeSMSMillis) {
								continue;
							}
							allowedModesList.add(String.valueOf(mode.dbValue()));
						}
					} else {
						String[] allowedModes = modes.split(",");
						for (String mfaMode : allowedModes) {
							// Configured modes are kept only while that mode is still enabled
							// globally.
							if (AccountsConstants.MFAPreference.valueOfInt(IAMUtil.getInt(mfaMode)).isEnabled()) {
								allowedModesList.add(mfaMode);
							}
						}
					}
					modes = String.join(",", allowedModesList);
					break;
				}
			}
		}
		// An empty mode list, for example when every configured mode is disabled, becomes null.
		return isValid(modes) ? modes : null;
	}

	/**
	 * 
	 * @param reauthInterval - in seconds
	 */
	public static boolean isReauthRequired(long reauthInterval, boolean iam2API) throws IAMException {
		try {
			if (AccountsUtil.getCurrentOAuthToken() != null
					&& AccountsUtil.getCurrentOAuthToken().isCurrentScopeReAuthInsensitive()) { // this scopes are allowed to access irrespective of reauth time.
				return false;
			}
			if (IAMUtil.getCurrentUser() == null) {
				if (iam2API) {
					throw new IAMException(IAMException.IAMErrorCode.ACL01,
							"Current User should exist for invoking this operation");
				} else {
					return false;
				}
			} else if (IAMUtil.getCurrentUser().isClientPortalUser()) {
				return false;
			}
			long lastReauthTime = -1;
			if (IAMUtil.getCurrentUser() instanceof Ticket) {
				Ticket ticket = (Ticket) IAMUtil.getCurrentUser();
				lastReauthTime = ticket != null ? ticket.getCreatedTime() : -1L;
			}
			// An interval of -1 disables re-authentication. A ticket created within the interval
			// also skips it; for example, 300 seconds allows 300000 ms since the ticket was
			// created. A non-ticket user keeps -1 here, so the check always falls through to the
			// stored re-auth time.
			if (reauthInterval == -1 || System.currentTimeMillis() - lastReauthTime <= reauthInterval * 1000) {
				return false;
			}
			// This is the last re-authentication recorded by action. Re-auth is required only once
			// that time plus the interval has passed.
			lastReauthTime = AUTHAPI.getLastReauthTimeUsingActionID(null);
			if (System.currentTimeMillis() > lastReauthTime + reauthInterval * 1000) {
				return true;
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured while getting current user last reauth time :: ", e);
			// Callers see only IAMSecurityException; an IAMException is rethrown with its error
			// code kept.
			if (e instanceof IAMException) {
				throw new IAMSecurityException(((IAMException) e).getErrorCode());
			}
			throw (IAMSecurityException) e;
		}
		return false;
	}

	public static boolean isFaceIdEnabled(String zaid, long zuid) {
		boolean isFaceId = false;
		try {
			URI deviceURI = Accounts.getUserDeviceURI(zaid, zuid);
			deviceURI.getQueryString().setCriteria(
					new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true));
			UserDevice userPrimaryDevice = (UserDevice)deviceURI.GET();			
			if (userPrimaryDevice != null) {
				String parimaryDeviceDetails = userPrimaryDevice.getDeviceInfo();
				// Text from the last '[' onward is cut off, so "iPhone X [info]" becomes "iPhone X
				// ". The match is a substring test, so any name containing "iPhone X", such as
				// "iPhone XR", also counts.
				String primaryDeviceInfo = parimaryDeviceDetails != null && parimaryDeviceDetails.contains("[")
						? parimaryDeviceDetails.substring(0, parimaryDeviceDetails.lastIndexOf('['))
						: parimaryDeviceDetails;
				isFaceId = (primaryDeviceInfo != null && primaryDeviceInfo.contains("iPhone X"));
			}
		} catch (ResourceException e) {
			// A lookup failure is reported as Face ID disabled.
			logger.log(Level.WARNING, "Exception while getting faceID Status", e);
		}
		return isFaceId;
	}

	public static String getOrgLogoURL(HttpServletRequest request, long ZOID) throws IAMException {
		// A ZOID of -1 means no org, so the default logo is used.
		OrgPolicy policy = ZOID != -1 ? ORGAPI.getOrgPolicy(ZOID) : null;
		return getOrgLogoURL(request, policy);
	}

	public static String getOrgLogoURL(HttpServletRequest request, OrgPolicy policy) {
		if (policy != null && policy.isRebrandSupportNeeded()) {
			// The timestamp makes every URL different, so a cached older logo is not reused.
			return IAMProxy.getContactsServerURL(true) + "/static/file?t=org&ID="
					+ policy.getZOID() + "&nocache="
					+ System.currentTimeMillis();
		}
		String imgurl;
		imgurl = StaticContentLoader.getStaticFilePath("/v2/components/images/newZoho_logo.svg", true);
		return imgurl;
	}

	private static int[][] captchaSizes;

	/**
	 * The sizes are parsed once, on the first call whose configuration has exactly six values, and
	 * later configuration changes are not picked up. Until then the result is null. The first
	 * three values fill row 0 and the last three fill row 1; the default gives {120,320,200} and
	 * {45,125,75}.
	 */
	public static int[][] getCaptchaImageSizes() {
		String captchaImageSizes = AccountsConfiguration.getConfiguration("captcha.image.sizes",
				"120,320,200,45,125,75");
		String captchaSizesArray[] = captchaImageSizes.split(",");
		if (captchaSizes == null && captchaSizesArray.length == 6) {
			captchaSizes = new int[2][3];
			for (int i = 0; i < 6; i++) {
				if (i < 3) {
					captchaSizes[0][i % 3] = IAMUtil.getInt(captchaSizesArray[i]);
				} else {
					captchaSizes[1][i % 3] = IAMUtil.getInt(captchaSizesArray[i]);
				}
			}
		}
		return captchaSizes;
	}

	/**
	 * This method can use for revert your JSON Array to String Array
	 */
	public static String[] jsonArrayToStrArray(JSONArray js) {
		String[] res = new String[js.length()];
		for (int i = 0; i < res.length; i++) {
			res[i] = js.optString(i);
		}
		return res;
	}
	
	public static int successfulSigninThresholdPerDay() {
		return IAMUtil.getInt(AccountsConfiguration.getConfiguration("successful.signin.threshold","20"));
	}
	
	public static boolean isEnabledAccountLocking(String ZOID, String ZUID) {
		if (isUserAllowedForFeature("successful.account.block.release", "successful.account.lock.enable.org", ZOID, ZUID)) {
			return true;
		}
		return false;
	}
	
	public static int getUserSuccessSigninCount(User user) {
		String ulang = isValid(user.getLanguage()) ? user.getLanguage() : getDefaultLanguage();
		// The counter key is per user and per formatted day, so each day starts a new count. A
		// missing entry reads as 0.
		String count = cacheInternalAPI.getCache(MemCacheConstants.AUDIT,
				MemCacheConstants.getUserSuccessSigninAuditKey(user.getZuid(),
						getDateFormat(user, ulang, "dd_MM_YYYY").format(new Date())));
		if (isValid(count)) {
			return IAMUtil.getInt(count);
		}
		return 0;
	}

	public static void setUserSuccessSigninCount(String ZUID) {
		try {
			User user = USERAPI.getUserFromZUID(ZUID);
			String ulang = user.getLanguage() != null ? user.getLanguage() : getDefaultLanguage();
			cacheInternalAPI.incrementCache(MemCacheConstants.AUDIT, MemCacheConstants.getUserSuccessSigninAuditKey(ZUID,
							getDateFormat(user, ulang, "dd_MM_YYYY").format(new Date())));
		} catch (IAMException e) {
			logger.log(Level.WARNING, "Exception while fetching the user in set successful signin count", e);
		}

	}
	
	/**
	 * The first auth domain, in the user's order, that defines this policy supplies the value. Any
	 * exception returns null, the same as "not set".
	 */
	public static String getHighPriorityAuthPolicy(String zuid, AuthDomainPolicy policy) {
		try {
			if (policy != null) {
				User user = USERAPI.getUser(IAMUtil.getLong(zuid));
				if (user != null && user.isOrgUser()) {
					List<Account.AuthDomain> authDomainsInOrder = IAMUtil.getUserAuthDomainsInOrder(user);
					if (authDomainsInOrder != null) {
						for (Account.AuthDomain authDomain : authDomainsInOrder) {
							Map<String,String> policies = authDomainAPI.getAuthDomainPolicyValue(user.getZOID(), authDomain.getDomainName());
							if(policies != null && policies.containsKey(policy.getPolicyName())) {
								return policies.get(policy.getPolicyName());
							}
						}
					}
				}
			}
			return null;			
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while fetching user authdomains with policy", e);
			return null;
		}
	}
	
	public static Map<String, List<String>> geAuthtokenScopeDetails(String[] scopelist) {
		Map<String, List<String>> scopeMap = new HashMap<String, List<String>>();
		if (scopelist == null) {
			return scopeMap;
		} 
		for (String scope : scopelist) {
			if (scope != null) {
				String serviceName = null;
				String scopename = null;
				// Text without "/" goes to "ZohoCommonService", and anything after a second "/" is
				// ignored. Duplicates within a service are dropped. For example,
				// ["ReadOnly","Mail/read","Mail/read"] gives {ZohoCommonService=[ReadOnly],
				// Mail=[read]}.
				String[] strs = scope.split("/");
				if (strs.length == 1) {
					serviceName = "ZohoCommonService";
					scopename = strs[0];
				} else {
					serviceName = strs[0];
					scopename = strs[1];
				}			
				List<String> serviceScopeLists  = scopeMap.get(serviceName);
				if(serviceScopeLists != null && !serviceScopeLists.contains(scopename)) {
					serviceScopeLists.add(scopename);
					scopeMap.put(serviceName, serviceScopeLists);					
				}
				else if (serviceScopeLists == null) {				
					List<String> scopeLists = new ArrayList<String>();
					scopeLists.add(scopename);
					scopeMap.put(serviceName, scopeLists);								
				}
			}
		}
		return scopeMap;
	}
	
	public static Saml getSamlAuthDomainForUser(User user) throws IAMException {
		if(user != null && user.isOrgUser()) {
			if(!user.isClientPortalUser()) {
				OrgPolicy orgPolicy = ORGAPI.getOrgPolicy(user.getZOID());
				// With inherited partner SAML, an enabled parent config overrides the user's own
				// domains. An excluded user then gets null and never falls back to their own
				// domains. If there is no parent (-1) or the parent SAML is off, the user's own
				// highest-priority SAML domain is used.
				if(orgPolicy != null && orgPolicy.isPartnerSamlConfigInherited()) {
					long parentZAID = getParentZAID(user.getZOID());
					if(parentZAID != -1) {
						Saml parentSAML = ORGAPI.getSaml(parentZAID+"");
						if( parentSAML != null && parentSAML.getIsSamlEnabled()) {
							if(!isSAMLExcludedUser(user, "saml")) {
								//Check for Allowed Auth Type and set attribute accordingly.
								HttpServletRequest req = IAMUtil.getCurrentRequest();
								if(req != null) {
									AuthDomain ad = (AuthDomain) RestProtoUtil.GET(Accounts.getAuthDomainURI(parentZAID, "saml"));
									if(ad != null) {
										// isZohoAuthAllowed reads this attribute to decide whether
										// password sign-in remains allowed.
										req.setAttribute("samluser.allowed.authtypes", ad.getAllowedAuthTypes());
									}
								}
								return parentSAML;
							}
							return null;
						}
					}
				}
				Saml samlAuthDomain = CSPersistenceAPIImpl.getHighPrioritySAMLAuthDomain(user);
				return samlAuthDomain;
			} else {
				// Client portal users use only the SAML config of their own zaid.
				Saml saml = ORGAPI.getSaml(user.getZaid());
				if(saml != null && saml.getIsSamlEnabled()) {
					return saml;
				}
				return null;
			}
		}
		return null;
	}
	
	public static boolean isIDPEnabledInDefault(String zoid) throws IAMException {
		OrgPolicy orgPolicy = ORGAPI.getOrgPolicy(IAMUtil.getLong(zoid));
		if(orgPolicy != null && orgPolicy.isPartnerSamlConfigInherited()) {
			long parentZAID = getParentZAID(IAMUtil.getLong(zoid));
			if(parentZAID != -1) {
				Saml parentSAML = ORGAPI.getSaml(parentZAID+"");
				if( parentSAML != null && parentSAML.getIsSamlEnabled()) {
					return true;
				}
			}
		}
		// Without an enabled parent config, the org's own "saml" domain counts as enabled if it
		// allows either SAML or JWT.
		AuthDomain ad = (AuthDomain) RestProtoUtil.GET(Accounts.getAuthDomainURI(zoid, "saml"));
		if(ad != null) {
			if (isAllowed(ad.getAllowedAuthTypes(), SignInType.SAML) || isAllowed(ad.getAllowedAuthTypes(), SignInType.JWT))
				return true;
		}
		return false;	
	}
	
	public static List<Saml> getAllSAMLAuth(User user) throws IAMException {
		if(user != null && user.isOrgUser()) {
			OrgPolicy orgPolicy = null;
			List<Saml> samlList = null;
			// With multi-auth, every enabled SAML config from domains that allow SAML is
			// collected. Their allowed types are OR-ed together, so the request attribute holds
			// the union.
			if((orgPolicy = ORGAPI.getOrgPolicy(user.getZOID())) != null && orgPolicy.isMultiAuthEnabled()) {
				List<Account.AuthDomain> authDomains = IAMProxy._getIAMInstance().getAuthDomainAPI().getUserAuthDomains(user.getZuid());
				if(authDomains != null) {
					BitSet allowedType = new BitSet();
					for(AuthDomain authDomain:authDomains) {
						if(isAllowed(authDomain.getAllowedAuthTypes(), SignInType.SAML)) {
							Saml saml = ORGAPI.getSaml(user.getZaid(), authDomain.getDomainName());
							if(saml != null && saml.getIsSamlEnabled()) {
								if(samlList == null) {
									samlList = new ArrayList<Saml>();
								}
								samlList.add(saml);
								allowedType.or(AccountsUtil.toBitSet(authDomain.getAllowedAuthTypes()));
							}
						}
					}
					HttpServletRequest req = IAMUtil.getCurrentRequest();
					if(req != null) {
						req.setAttribute("samluser.allowed.authtypes", AccountsUtil.toInt(allowedType));
					}
				}
			} else {
				Saml saml;
				if((saml = getSamlAuthDomainForUser(user)) != null) {
					samlList = new ArrayList<Saml>(1);
					samlList.add(saml);
				}
			}
			// The result is null, never an empty list, when no SAML config applies.
			return samlList;
		}	
		return null;
	}

	// check for exclude users in saml
	public static boolean isSAMLExcludedUser(User user, String authdomain) throws IAMException {
		if(user != null) {
			// Exclusion is checked for the user first, then for each of the user's groups;
			// exclusion through any one group is enough.
			UserDomain userDomain = (UserDomain) RestProtoUtil.GET(Accounts.getUserDomainURI(user.getZOID(), authdomain, user.getZuid()));
			if(userDomain != null && userDomain.getIsExcluded()) {
				return true;
			}

			List<Group> groups = USERAPI.getUserGroups(user.getZUID());
			if(groups != null && groups.size() > 0) {
				for (Group g : groups) {
					userDomain = (UserDomain) RestProtoUtil.GET(Accounts.getUserDomainURI(user.getZOID(), authdomain, g.getZGID()));
					boolean isExcludedUser = userDomain != null ? userDomain.getIsExcluded() : false;
					if(isExcludedUser) {
						return isExcludedUser;
					}
				}
			}
		}

		return false;
	}


	public static boolean isAllowedAuthType(User user, SignInType signinType, boolean includeCustomSSOCheck) throws IAMException {
		if(user != null && user.isOrgUser()) {
			if(includeCustomSSOCheck) {
				OrgPolicy orgPolicy = ORGAPI.getOrgPolicy(user.getZOID());
				if(orgPolicy != null) {
					if(orgPolicy.isMultiAuthEnabled()) {
						// Super admins skip every domain check below and are always allowed. Under
						// multi-auth, any one domain allowing the type is enough; a null domain
						// list falls through to the ordered check.
						if(!user.isOrgSuperAdmin()) {
							List<Account.AuthDomain> authDomains = IAMProxy._getIAMInstance().getAuthDomainAPI().getUserAuthDomains(user.getZuid());
							if(authDomains != null) {
								for(AuthDomain authDomain:authDomains) {
									if(isAllowed(authDomain.getAllowedAuthTypes(), signinType)) {
										return true;
									}
								}
								return false;
							}
						}
					} else {
						if(orgPolicy.isPartnerSamlConfigInherited()) {
							long parentZAID = getParentZAID(user.getZOID());
							if(parentZAID != -1) {
								if(!isSAMLExcludedUser(user,"saml")) {
									AuthDomain ad = (AuthDomain) RestProtoUtil.GET(Accounts.getAuthDomainURI(parentZAID, "saml"));
									return ad != null && isAllowed(ad.getAllowedAuthTypes(), signinType);
								}
								// A user excluded from inherited partner SAML is not restricted.
								return true;
							}
						}
					}
				}
			}
			if(!user.isOrgSuperAdmin()) {
				List<Account.AuthDomain> authDomains = IAMUtil.getUserAuthDomainsInOrder(user);
				if(authDomains != null) {
					for(AuthDomain authDomain:authDomains) {
						// A domain with allowed types 0 places no restriction and is skipped. The
						// first domain with a nonzero value decides.
						if(authDomain.getAllowedAuthTypes() != 0) {
							return isAllowed(authDomain.getAllowedAuthTypes(), signinType);
						}
					}
				}
			}
		}
		return true;
	}
	
	public static boolean isZohoAuthAllowed(User user) throws IAMException {
		if(user != null && !user.isOrgSuperAdmin() && user.isOrgUser()) {
			// This call must come before the attribute is read, because it is what stores
			// "samluser.allowed.authtypes" on the request.
			List<Saml> samlList = getAllSAMLAuth(user);
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			if(samlList != null && !samlList.isEmpty()) {
				int samlAllowedType = IAMUtil.getInt(String.valueOf(request.getAttribute("samluser.allowed.authtypes")));
				if (!isAllowed(samlAllowedType, SignInType.ZOHO)) {
					return false;
				}
			}
			if(JWTUtil.getHighPriorityJWTAuthDomain(user) != null) {
				int jwtallowedType = IAMUtil.getInt(String.valueOf(request.getAttribute("jwtuser.allowed.authtypes")));
				if(!isAllowed(jwtallowedType, SignInType.ZOHO)) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Appends dailing code to a phone number
	 * 
	 * @param phoneNumber  - phone number to which dailing code has to be appended
	 * @param countryCode - ISO 2-alpha country code
	 * @return phone number with dailing code appended
	 */
	public static String getPhoneNumberWithDailingCode(String phoneNumber, String countryCode) {
		String phoneNo = phoneNumber;
		int dialingCode = SMSUtil.getISDCode(countryCode);
		// -1 means the country code is unknown, and the number is returned unchanged. The code is
		// prefixed with no "+" or separator; for example, 91 and "9876543210" give "919876543210".
		if (dialingCode != -1) {
			phoneNo = dialingCode + phoneNo;
		}
		return phoneNo;
	}

	public static String removeParamsFromQueryString(String queryString, List<String> params) {
		if (IAMUtil.isValid(queryString) && params != null && params.size() > 0) {
			String[] paramArr = queryString.split("&");
			StringBuilder qString = new StringBuilder();
			boolean firstParam=true;
			for (String param : paramArr) {
				String[] p = param.split("=");
				// Only exact "key=value" pairs are rebuilt. Pieces like "flag" or "a=b=c" are
				// dropped, so "a=1&b=2&c" with [b] removed gives "a=1".
				if (p.length == 2 && !params.contains(p[0])) {
					if (!firstParam) {
						qString.append("&");
					}
					qString.append(p[0]).append("=").append(p[1]);
					firstParam = false;
				}
			}
			// If no pair was kept, the original string is returned unchanged, even when every pair
			// was meant to be removed.
			return firstParam ? queryString : qString.toString();
		}
		return queryString;
	}

	/**
	 * For example, environment 2 gives "defaultorg_2".
	 */
	public static String getDefaultOrgKey(int environment) {
		StringBuilder db = new StringBuilder();
		db.append("defaultorg");
		db.append("_").append(environment);
		return db.toString();
	}
}

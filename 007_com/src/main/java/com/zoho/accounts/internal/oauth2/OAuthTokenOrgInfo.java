/*
 * Works out, for each service named in an OAuth request's scopes, which organizations the
 * signed-in user may bind the token to, and writes that choice into the scope JSON shown at
 * consent. orgToOrgInfoDetail and getAssociatedZaaidForBundledOrgs each build a map from service
 * name to RequestOAuthOrgInfo, which wraps a list of OAuthTokenOrgInfo entries. getOrgDetails
 * fills those lists from service orgs and app accounts. Every candidate must pass isValidOrg,
 * which checks the org's exposure and the user's membership. mergeScopeAndOrgInfo then turns one
 * such map into per-service OrgInfo objects grouped by environment, or into NOT_CONFIGURED /
 * ALL_CONFIGURED markers.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.actions.oauth2.OAuthUserAction;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.iam2.rest.OAuthAPIRestProtoImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance is either a concrete org, built with the six-argument constructor, or a marker built
 * with the no-argument constructor. A marker has exactly one of the two flags set, and its other
 * fields keep their -1/null defaults.
 */
public class OAuthTokenOrgInfo {
	static final Logger LOGGER = Logger.getLogger(OAuthTokenOrgInfo.class.getName());

	private String serviceName = null;
	private String zid = null;
	private int zidType = -1;
	private int orgType = -1;
	private String displayName = null;
	private int environment = -1;
	private boolean noOrgConfigured = false;
	private boolean allOrgConfigured = false;

	public OAuthTokenOrgInfo() {
	}

	/**
	 * This will be used in data-fetching and construction of AuthToken or
	 * JSONObject.
	 * 
	 * @param servName
	 * @param zId
	 * @param zIdType
	 * @param displayName
	 * @param env
	 * @param orgType
	 */
	public OAuthTokenOrgInfo(String servName, String zId, int zIdType, String displayName, int env, int orgType) {
		super();
		serviceName = servName;
		zid = zId;
		zidType = zIdType;
		this.displayName = displayName;
		environment = env;
		this.orgType = orgType;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getZid() {
		return zid;
	}

	public int getZidType() {
		return zidType;
	}

	public int getEnvironment() {
		return environment;
	}

	public int getOrgType() {
		return orgType;
	}

	public boolean isNoOrgConfigured() {
		return noOrgConfigured;
	}

	public void setNoOrgConfigured(boolean noOrgConfigured) {
		this.noOrgConfigured = noOrgConfigured;
	}

	public boolean isAllOrgConfigured() {
		return allOrgConfigured;
	}

	public void setAllOrgConfigured(boolean allOrgConfigured) {
		this.allOrgConfigured = allOrgConfigured;
	}

	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
			this.displayName = displayName;
	}

	/**
	 * Each entry is read as "service.id". The part before the first dot (split takes a regex,
	 * hence the escaped dot) is compared case-insensitively with the service name or its alias,
	 * and the first match returns the part after it. For example, ["crm.12", "desk.9"] with "desk"
	 * gives "9". Returns null when the array fails Util.isValid or no entry matches.
	 */
	private static String getIDFromParameter(String[] splitableString, String serviceName) {
		if (Util.isValid(splitableString)) {
			for (String so : splitableString) {
				String[] split = so.split("\\.");
				if (split[0].equalsIgnoreCase(serviceName)
						|| (split[0].equalsIgnoreCase(Util.SERVICEAPI.getService(serviceName).getAliasName()))) {
					return split[1];
				}
			}
		}
		return null;
	}

	/**
	 * get the selected organization for the service in the request.
	 * @param scopeDetails
	 * @param zuid
	 * @param oauthparams
	 * @return
	 * @throws IAMException
	 * @throws OAuthException
	 */
	public static Map<String, RequestOAuthOrgInfo> orgToOrgInfoDetail(List<OAuthScopeDetails> scopeDetails, long zuid,
			OAuthParams oauthparams) throws IAMException, OAuthException {

		// The skiporg request parameter only counts when the service's allow.skip.org setting
		// (default true) permits it, while the client property SKIP_ORG_PROMPT forces skipping on
		// its own.
		boolean skiporgParam = Boolean.parseBoolean(oauthparams.getParameter("skiporg"));
		boolean skiporgProp = Boolean
				.parseBoolean(OAuth2Util.getClientPropertyValue(oauthparams.getOAuthClientObject(),
						AccountsInternalConst.OAuthClientPropertiesConstants.SKIP_ORG_PROMPT.getOAuthClientProperty()));
		boolean skipApplicationCheck = Boolean
				.parseBoolean(oauthparams.getParameter("skipappl"));
		// Services listed in common.oauth.services are pre-seeded as done, so they never get org
		// info. The same lower-cased set also stops a service that appears in several scopes from
		// being processed twice.
		String commonServices = AccountsConfiguration.getConfigurationValue("common.oauth.services");
		Set<String> servicesDone = new HashSet<String>();
		if (commonServices != null) {
			commonServices = commonServices.toLowerCase();
			servicesDone.addAll(Arrays.asList(commonServices.split(",")));
		}
		Map<String, RequestOAuthOrgInfo> mapToOrgInfo = new HashMap<String, RequestOAuthOrgInfo>();

		for (OAuthScopeDetails details : scopeDetails) {
			String serviceName = details.getAppName();
			try {
				if (!servicesDone.contains(serviceName.toLowerCase())) {
					boolean isOrgPromptEnabled = Boolean.parseBoolean(AppConfiguration.getConfiguration(serviceName,
							oauthparams.isClientPortal() ? "enable.portal.multiorg.prompt"
									: "enable.multiorg.prompt",
							"false"));
					// skipappl switches off the application prompt, but a matching custom scope
					// interface below overrides this flag either way.
					boolean isApplicationBasedService = !skipApplicationCheck
							&& "true".equalsIgnoreCase(AppConfiguration.getConfiguration(serviceName,
									oauthparams.isClientPortal()
											? "enable.portal.application.prompt"
											: "enable.application.prompt",
									"false"));
					if (oauthparams.getCustomScopeIntf() != null
							&& oauthparams.getCustomScopeIntf().getServiceName().equalsIgnoreCase(serviceName)) {
						isApplicationBasedService = oauthparams.getCustomScopeIntf()
								.isApplicationBased(oauthparams.getScopeAsString());
					}
					// The service is marked done before the possible continue, so a skipped
					// service is not re-evaluated for its later scopes.
					servicesDone.add(serviceName.toLowerCase());

					// skip all OAuth2 Org Processing if multi-org is not
					// enabled and the OAuth token is not org-based
					if (!isOrgPromptEnabled && !isApplicationBasedService && !(oauthparams.isOrgOAuth())) {
						continue;
					}
					boolean skiporg = skiporgProp || (skiporgParam && "true".equalsIgnoreCase(
							AppConfiguration.getConfiguration(serviceName, oauthparams.isClientPortal()
									? "allow.portal.skip.org"
									: "allow.skip.org", "true")));
					List<OAuthTokenOrgInfo> orgDetails = null;
					// soid -1 and env 0 are the sentinels getOrgDetails reads as "list all orgs"
					// and "any environment".
					long soid = -1L;
					int env = 0;
					// With skiporg the soid and env parameters are ignored, so getOrgDetails scans
					// all orgs and collapses them into one ALL_CONFIGURED marker.
					if (!skiporg) {
						String sodetails = getIDFromParameter(
								oauthparams.getParameterArray("soid"), serviceName);
						if (sodetails != null) {
							try {
								// A soid that does not parse falls back to -1, which means listing
								// instead of a direct lookup.
								soid = Long.parseLong(sodetails);
							} catch (Exception e) {
								soid = -1L;
							}
						} else if (oauthparams.getGrantType() == AccountsInternalConst.OAuthConstants.OAuthAccessGrantType.client_credentials) {
							boolean skipclient = Boolean.parseBoolean(
									OAuth2Util.getClientPropertyValue(oauthparams.getOAuthClientObject(),
											AccountsInternalConst.OAuthClientPropertiesConstants.CC_GRANT_ORG_ID_OPTIONAL
													.getOAuthClientProperty()));
							if (!skipclient) {
								throw new OAuthException(OAuthException.OAuthErrorCode.missing_org_info);
							}
						}
						String envarr = getIDFromParameter(
								oauthparams.getParameterArray("env"), serviceName);
						// env is only used when no soid was given, and only if
						// getValidEnvironmentName recognises the number. A non-numeric value
						// leaves env at 0.
						if (envarr != null && (soid == -1)) {
							try {
								if (AccountsConstants.Environment.getValidEnvironmentName(Integer.parseInt(envarr)) != null) {
									env = Integer.parseInt(envarr);
								}
							} catch (Exception e) {
								env = 0;
							}
						}
					}
					orgDetails = getOrgDetails(serviceName, zuid, soid, env, skiporg, oauthparams.isOrgOAuth(),
							oauthparams.isClientPortal());
					// The placeholder is only added when org selection is required. A service that
					// is only application-based keeps an empty list, and mergeScopeAndOrgInfo
					// emits appInfo for it instead.
					if (orgDetails.isEmpty() && (isOrgPromptEnabled || oauthparams.isOrgOAuth())) {
						// no orgs found while org selection is required:
						// mark the service as having no orgs configured
						OAuthTokenOrgInfo noOrg = new OAuthTokenOrgInfo();
						noOrg.setNoOrgConfigured(true);
						orgDetails.add(noOrg);
					}
					RequestOAuthOrgInfo requestOrgInfo = new RequestOAuthOrgInfo(orgDetails, isApplicationBasedService);
					mapToOrgInfo.put(serviceName, requestOrgInfo);
				}
			} catch (JSONException e) {
				LOGGER.log(Level.WARNING , "Exception while adding multiple org jsonArray", e);
			}
		}
		return mapToOrgInfo;
	}

	/**
	 * Never returns null. For a client portal, only app accounts are consulted; the org type comes
	 * from the service-org type, falling back to the app-account type. Otherwise service orgs (if
	 * soid.service is set) and then app accounts (if appaccount.enabled) are both appended, so the
	 * list can mix ZID types. With a soid, each source adds at most one entry. Without one,
	 * entries are filtered by env, and skiporg replaces them with a single marker per source.
	 */
	public static List<OAuthTokenOrgInfo> getOrgDetails(String serviceName, long zuid, long soid, int env,
			boolean skiporg, boolean isorgoauth, boolean isClientPortal) throws IAMException, OAuthException {

		List<OAuthTokenOrgInfo> orgInfo = new ArrayList<OAuthTokenOrgInfo>();
		if (isClientPortal) {
			// identify orgtype from service name
			int orgType = IAMUtil.getServiceOrgType(serviceName);
			// -1 means the service has no service-org type.
			if (orgType == -1) {
				orgType = IAMUtil.getAppAccountTypeByServiceName(serviceName);
			}
			if (soid != -1L) {
				AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, soid);
				if (appAccount != null && isValidOrg(null, zuid, appAccount, isorgoauth, false)) {
					OAuthTokenOrgInfo thisOrg = new OAuthTokenOrgInfo(serviceName, appAccount.getZaaid(),
							OAuthToken.ZIDType.APPACCOUNT.getZidTypeAsInt(), appAccount.getOrgName(),
							appAccount.getEnvironment(), orgType);
					orgInfo.add(thisOrg);
				}
			} else {
				List<AppAccount> appAccount = Util.appAccountVOAPI.getAppAccounts(orgType, zuid);
				if (appAccount != null) {
					for (AppAccount appaccount : appAccount) {
						// env 0 keeps every account; env 2, for example, keeps only accounts whose
						// environment is 2.
						if (env != 0 && appaccount.getEnvironment() != env) {
							continue;
						}
						if (isValidOrg(null, zuid, appaccount, isorgoauth, false)) {
							// Under skiporg, the first valid org yields one ALL_CONFIGURED marker
							// and stops the scan. If no org is valid, this source adds nothing.
							if (skiporg) {
								OAuthTokenOrgInfo allOrg = new OAuthTokenOrgInfo();
								allOrg.setAllOrgConfigured(true);
								orgInfo.add(allOrg);
								break;
							} else {
								OAuthTokenOrgInfo thisOrg = new OAuthTokenOrgInfo(serviceName, appaccount.getZaaid(),
										OAuthToken.ZIDType.APPACCOUNT.getZidTypeAsInt(), appaccount.getOrgName(),
										appaccount.getEnvironment(), orgType);
								orgInfo.add(thisOrg);
							}
						}
					}
				}
			}
		} else {
			if (isServiceOrgBased(serviceName)) {
				int serviceOrgType = IAMUtil.getServiceOrgType(serviceName);
				if (soid != -1L) {
					ServiceOrg serviceorgDetail = Util.serviceOrgAPI.getServiceOrg(serviceOrgType, soid);
					// An explicitly named service org skips the exposure check (last argument
					// true), while the listing below requires the org to be exposed.
					if (serviceorgDetail != null && isValidOrg(serviceorgDetail, zuid, null, isorgoauth, true)) {
						OAuthTokenOrgInfo thisOrg = new OAuthTokenOrgInfo(serviceName,
								String.valueOf(serviceorgDetail.getZSOID()), OAuthToken.ZIDType.SERVICEORG.getZidTypeAsInt(),
								serviceorgDetail.getOrgName(), serviceorgDetail.getEnvironment(), serviceOrgType);
						orgInfo.add(thisOrg);
					}
				} else {
					List<ServiceOrg> serviceorgDetails = Util.serviceOrgAPI.getServiceOrgs(serviceOrgType, zuid);
					if (serviceorgDetails != null) {
						for (ServiceOrg serviceOrg : serviceorgDetails) {
							if (env != 0 && serviceOrg.getEnvironment() != env) {
								continue;
							}
							if (isValidOrg(serviceOrg, zuid, null, isorgoauth, false)) {
								if (skiporg) {
									OAuthTokenOrgInfo allOrg = new OAuthTokenOrgInfo();
									allOrg.setAllOrgConfigured(true);
									orgInfo.add(allOrg);
									break;
								} else {
									OAuthTokenOrgInfo thisOrg = new OAuthTokenOrgInfo(serviceName,
											String.valueOf(serviceOrg.getZSOID()),
											OAuthToken.ZIDType.SERVICEORG.getZidTypeAsInt(), serviceOrg.getOrgName(),
											serviceOrg.getEnvironment(), serviceOrgType);
									orgInfo.add(thisOrg);
								}
							}
						}
					}
				}
			}
			// This runs after the service-org block, so under skiporg both sources can each add an
			// ALL_CONFIGURED marker to the same list.
			if (("true").equals(AppConfiguration.getConfiguration(serviceName, "appaccount.enabled", "false"))) {
				int appAccType = IAMUtil.getAppAccountTypeByServiceName(serviceName);
				if (soid != -1L) {
					AppAccount appAccount = IAMProxy._getIAMInstance().getAppAccountVOAPI().getAppAccount(appAccType, soid);
					if (appAccount != null && isValidOrg(null, zuid, appAccount, isorgoauth, false)) {
						OAuthTokenOrgInfo thisOrg = new OAuthTokenOrgInfo(serviceName, appAccount.getZaaid(),
								OAuthToken.ZIDType.APPACCOUNT.getZidTypeAsInt(), appAccount.getOrgName(),
								appAccount.getEnvironment(), appAccType);
						orgInfo.add(thisOrg);
					}
				} else {
					List<AppAccount> appAccount = Util.appAccountVOAPI.getAppAccounts(appAccType, zuid);
					if (appAccount != null) {
						for (AppAccount appaccount : appAccount) {
							if (env != 0 && appaccount.getEnvironment() != env) {
								continue;
							}
							if (isValidOrg(null, zuid, appaccount, isorgoauth, false)) {
								if (skiporg) {
									OAuthTokenOrgInfo allOrg = new OAuthTokenOrgInfo();
									allOrg.setAllOrgConfigured(true);
									orgInfo.add(allOrg);
									break;
								} else {
									OAuthTokenOrgInfo thisOrg = new OAuthTokenOrgInfo(serviceName, appaccount.getZaaid(),
											OAuthToken.ZIDType.APPACCOUNT.getZidTypeAsInt(), appaccount.getOrgName(),
											appaccount.getEnvironment(), appAccType);
									orgInfo.add(thisOrg);
								}
							}
						}
					}
				}
			}
		}
		return orgInfo;
	}
	/**
	 * The exposure check comes first: unless it is skipped, the isExposed code must map to an
	 * OrgExposedTypes value whose getIsExposed is true. If both org arguments are given, the
	 * service org is the one checked. A service-org member must exist and be active, and org OAuth
	 * additionally needs an admin or moderator. An app-account member is judged by
	 * isUserAuthorizedInAppAccount.
	 */
	public static boolean isValidOrg(ServiceOrg serviceorgDetail, long zuid, AppAccount appaccountDetail,
			boolean isorgoauth, boolean skipExposedCheck) throws IAMException {
		int exposedtype = serviceorgDetail != null ? serviceorgDetail.isExposed() : appaccountDetail.isExposed();
		AccountsConstants.OrgExposedTypes is_exposed;
		if (!skipExposedCheck && !(((is_exposed = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(exposedtype)) != null && is_exposed.getIsExposed()))) {
			return false;
		} 
		if (serviceorgDetail != null) {
			ServiceOrgMember serviceorgmember = Util.serviceOrgAPI.getMember(serviceorgDetail.getOrgType(),
					serviceorgDetail.getZSOID(), zuid);
			// A missing or inactive member falls through to the final false.
			if (serviceorgmember != null && serviceorgmember.isActive()) {
				if (isorgoauth) {
					return (serviceorgmember.isAdmin() || serviceorgmember.isModerator());
				} else {
					return true;
				}
			}
		} else if (appaccountDetail != null) {
			AccountMember accMember = Util.appAccountVOAPI.getMember(appaccountDetail.getOrgType(),
					appaccountDetail.getZAAID(), zuid);
			// Unlike the service-org path, a missing app-account member throws AA123 instead of
			// returning false. The exception is not caught in this class, so it ends the whole
			// lookup.
			if (accMember == null) {
				LOGGER.log(Level.SEVERE , "Account member does not exist", new IAMException(IAMException.IAMErrorCode.AA123));
				throw new IAMException(IAMException.IAMErrorCode.AA123);
			}
			return OAuthAPIRestProtoImpl.isUserAuthorizedInAppAccount(appaccountDetail.getAppName(), accMember);
		}
		return false;
	}

	/**
	 * For each distinct service in the request's scopes, looks for the user's org whose parent
	 * zaaid or own id equals the request's parent zaid, giving that org or a NOT_CONFIGURED marker
	 * per service. Services that are neither service-org nor app-account based get an empty list
	 * and are left out of the map. Duplicate detection here compares service names
	 * case-sensitively.
	 */
	public static Map<String, RequestOAuthOrgInfo> getAssociatedZaaidForBundledOrgs(OAuthParams oauthparams, long zuid)
			throws OAuthException, IAMException {
		ArrayList<String> servicesDone = new ArrayList<String>();
		Map<String, RequestOAuthOrgInfo> mapToOrgInfo = new HashMap<String, RequestOAuthOrgInfo>();
		List<OAuthScopeDetails> scopeDetails = oauthparams.getScopesDetail();
		for (OAuthScopeDetails scd : scopeDetails) {
			String serviceName = scd.getAppName();
			if (!servicesDone.contains(serviceName)) {
				List<OAuthTokenOrgInfo> orgInfo = new ArrayList<OAuthTokenOrgInfo>();
				if (isServiceOrgBased(serviceName)) {
					int serviceOrgType = IAMUtil.getServiceOrgType(serviceName);
					List<ServiceOrg> serviceorgDetails = Util.serviceOrgAPI.getServiceOrgs(serviceOrgType, zuid);
					OAuthTokenOrgInfo thisOrg = null;
					if (serviceorgDetails != null) {
						for (ServiceOrg serviceOrg : serviceorgDetails) {
							// The first org whose id matches ends the search even if it then fails
							// isValidOrg. thisOrg then stays null and becomes a NOT_CONFIGURED
							// marker. For example, parent zaid "500" matches an org whose
							// parentZaaid is 500.
							if (oauthparams.getParentZaid().equals(String.valueOf(serviceOrg.getParentZaaid()))
									|| oauthparams.getParentZaid().equals(String.valueOf(serviceOrg.getZSOID()))) {
								if (isValidOrg(serviceOrg, zuid, null, false, false)) {
									thisOrg = new OAuthTokenOrgInfo(serviceName, String.valueOf(serviceOrg.getZSOID()),
											OAuthToken.ZIDType.SERVICEORG.getZidTypeAsInt(), serviceOrg.getOrgName(),
											serviceOrg.getEnvironment(), serviceOrgType);
								}
								break;
							}
						}
					}
					if (thisOrg == null) {
						thisOrg = new OAuthTokenOrgInfo();
						thisOrg.setNoOrgConfigured(true);
					}
					orgInfo.add(thisOrg);
				} else if (isAppAccountBased(serviceName)) {
					int appAccType = IAMUtil.getAppAccountTypeByServiceName(serviceName);
					List<AppAccount> appAccount = Util.appAccountVOAPI.getAppAccounts(appAccType, zuid);
					OAuthTokenOrgInfo thisOrg = null;
					if (appAccount != null) {
						for (AppAccount app : appAccount) {
							if (oauthparams.getParentZaid().equals(String.valueOf(app.getParentZaaid()))
									|| oauthparams.getParentZaid().equals(String.valueOf(app.getZaaid()))) {
								if (isValidOrg(null, zuid, app, false, false)) {
									thisOrg = new OAuthTokenOrgInfo(serviceName, app.getZaaid(),
											OAuthToken.ZIDType.APPACCOUNT.getZidTypeAsInt(), app.getOrgName(),
											app.getEnvironment(), appAccType);
								}
								break;
							}
						}
					}
					if (thisOrg == null) {
						thisOrg = new OAuthTokenOrgInfo();
						thisOrg.setNoOrgConfigured(true); //null SOID
					}
					orgInfo.add(thisOrg);
				}
				// Only the non-portal application prompt key is read on this path.
				boolean isApplicationBasedService = "true".equalsIgnoreCase(AppConfiguration
						.getConfiguration(serviceName, "enable.application.prompt", "false"));
				if (!orgInfo.isEmpty()) {
					RequestOAuthOrgInfo requestOrgInfo = new RequestOAuthOrgInfo(orgInfo, isApplicationBasedService);
					mapToOrgInfo.put(serviceName, requestOrgInfo);
				}
				servicesDone.add(serviceName);
			}
		}
		return mapToOrgInfo;
	}

	private static boolean isServiceOrgBased(String serviceName) {
		// Only "single" or "multiple" count. The default "false", or any other value, means the
		// service is not service-org based.
		return ("single").equals(AppConfiguration.getConfiguration(serviceName,
				"soid.service", "false"))
				|| ("multiple").equals(AppConfiguration.getConfiguration(serviceName,
						"soid.service", "false"));
	}

	private static boolean isAppAccountBased(String serviceName) {
		return "true".equals(
				AppConfiguration.getConfiguration(serviceName, "appaccount.enabled", "false"));
	}

	/**
	 * Changes scopejson in place and returns the same object. Every key in the map must already
	 * name an object in scopejson, since org.json's getJSONObject throws otherwise. For each
	 * service, OrgInfo maps an environment string to an array of {zid, zidType, display_name,
	 * enc_display_name}, alongside optional NOT_CONFIGURED and ALL_CONFIGURED flags.
	 */
	public static JSONObject mergeScopeAndOrgInfo(Map<String, RequestOAuthOrgInfo> mapToOrgInfo, JSONObject scopejson) {

		if (mapToOrgInfo != null && !mapToOrgInfo.isEmpty()) {
			for (String serviceName : mapToOrgInfo.keySet()) {
				JSONObject servicejson = scopejson.getJSONObject(serviceName);
				RequestOAuthOrgInfo requestOAuthOrgInfo = mapToOrgInfo.get(serviceName);
				List<OAuthTokenOrgInfo> orgInfo = requestOAuthOrgInfo.getOrgInfo();
				if (requestOAuthOrgInfo.isApplicationBased()) {
					servicejson.put("applicationBased", true);
				}
				if (orgInfo != null && (orgInfo.size() != 0)) {
					JSONObject orgsOfService = new JSONObject();
					for (OAuthTokenOrgInfo info : orgInfo) {
						if (info.isNoOrgConfigured()) {
							orgsOfService.put("NOT_CONFIGURED", true);
							LOGGER.log(Level.WARNING, "User does not have orgs in service {0}", new Object[] {serviceName});
							continue;
						} else if (info.isAllOrgConfigured()) {
							orgsOfService.put("ALL_CONFIGURED", true);

						} else {
							// Orgs are grouped by environment. accumulate appends to the existing
							// array, so three orgs in environments 1, 1 and 2 give
							// {"1":[a,b],"2":[c]}.
							String envkey = Integer.toString(info.environment);
							if (orgsOfService.has(envkey)) {
								orgsOfService.accumulate(envkey, changeToJSONObject(info));
							} else {
								orgsOfService.put(envkey, new JSONArray().put(changeToJSONObject(info)));
							}
						}

					}
					servicejson.put("OrgInfo", orgsOfService);

				}else {
					if (requestOAuthOrgInfo.isApplicationBased()) {
						servicejson.put("appInfo", OAuthUserAction.getApplicationJSON(serviceName, null));
					}
				}
			}
		}
		return scopejson;
	}

	/**
	 * The display name is stored both raw and HTML-encoded through IAMEncoder. On a JSONException
	 * the error is logged and null is returned.
	 */
	private static JSONObject changeToJSONObject(OAuthTokenOrgInfo orgInfo) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("zid", orgInfo.getZid());
			jsonObj.put("zidType", orgInfo.getZidType());
			jsonObj.put("display_name", orgInfo.getDisplayName());
			jsonObj.put("enc_display_name", IAMEncoder.encodeHTML(orgInfo.getDisplayName()));
			return jsonObj;
		} catch (JSONException e) {
			LOGGER.log(Level.WARNING, "Exception while creating jsonObject ", e);
			return null;
		}

	}

}

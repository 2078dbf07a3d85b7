/*
 * Builds, for an OAuth request, the orgs a user can pick per service and writes them into the
 * scope JSON. orgToOrgInfoDetail walks the requested scopes once per service name, reads the
 * per-service "soid" and "env" request parameters, and calls getOrgDetails to collect the user's
 * service orgs and app accounts. getAssociatedZaaidForBundledOrgs instead picks the one org tied
 * to the request's parent zaid. Both paths filter candidates through isValidOrg and produce a map
 * from service name to RequestOAuthOrgInfo, which mergeScopeAndOrgInfo turns into per-service
 * "OrgInfo" JSON grouped by environment.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.actions.oauth2.OAuthUserAction;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance is either a concrete org entry or a marker that carries only noOrgConfigured or
 * allOrgConfigured, with every other field left at its default.
 */
public class OAuthTokenOrgInfo {
	
	static final Logger LOGGER = Logger.getLogger(OAuthTokenOrgInfo.class.getName());

	private String serviceName = null;
	private String zid = null;
	/**
	 * The int fields use -1 for unset, which is what marker entries built with the no-arg
	 * constructor keep.
	 */
	private int zidType = -1;
	private int orgType = -1;
	private String displayName = null;
	/**
	 * Used as the grouping key in mergeScopeAndOrgInfo, but only for non-marker entries, so the -1
	 * default never reaches the JSON.
	 */
	private int environment = -1;
	private boolean noOrgConfigured = false;
	private boolean allOrgConfigured = false;

	/**
	 * Used only to build marker entries, which then get one of the two flags set.
	 */
	public OAuthTokenOrgInfo() {

	}
	
	/**
	 * Note the argument order: environment comes before orgType, unlike the field order.
	 */
	public OAuthTokenOrgInfo(String servName, String zId,int zIdType, String displayName, int env, int orgType) {
		this.serviceName = servName;
		this.zid = zId;
		this.zidType= zIdType;
		this.displayName= displayName;
		this.environment=env;
		this.orgType=orgType;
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
	// Values are "service.id"; returns the id part of the entry matching the service name or its alias
	private static String getIDFromParameter(String[] splitableString,String serviceName) {
		// Only the first entry whose prefix matches wins, compared case-insensitively against both
		// the service name and its alias; for example {"svc.42"} with service "svc" returns "42".
		if (Util.isValid(splitableString)) {
			for (String so : splitableString) {
				String[] split = so.split("\\.");
				if (split[0].equalsIgnoreCase(serviceName) || (split[0].equalsIgnoreCase(Util.SERVICEAPI.getService(serviceName).getAliasName()))) {
					return split[1];
				}
			}
		}
		return null;
	}

	
	
	/**
	 * Returns one entry per distinct service that has the multi-org prompt enabled, is application
	 * based, or is requested through org OAuth; other services get no entry. A JSONException only
	 * skips the current service, while OAuthException and IAMException abort the whole call.
	 */
	public static Map<String, RequestOAuthOrgInfo> orgToOrgInfoDetail(List<OAuthScopeDetails> scopeDetails, long zuid, OAuthParams oauthparams) throws IAMException, OAuthException {
		
		boolean skiporgParam = Boolean.parseBoolean(oauthparams.getParameter("skiporg"));
		boolean skiporgProp  = Boolean.parseBoolean(OAuth2Util.getClientPropertyValue(oauthparams.getOAuthClientObject(),AccountsInternalConst.OAuthClientPropertiesConstants.SKIP_ORG_PROMPT.getOAuthClientProperty()));
		boolean skipApplicationCheck = Boolean.parseBoolean(oauthparams.getParameter("skipappl"));
		// A service can appear in several scopes, so it is processed only on its first occurrence.
		ArrayList<String> servicesDone = new ArrayList<String>();
		Map<String, RequestOAuthOrgInfo> mapToOrgInfo = new HashMap<String, RequestOAuthOrgInfo>();
		for (OAuthScopeDetails details : scopeDetails) {
			String serviceName = details.getAppName();
			try {
				if (!servicesDone.contains(serviceName)) {
					boolean isOrgPromptEnabled = Boolean.parseBoolean(AppConfiguration.getConfiguration(serviceName, "enable.multiorg.prompt", "false"));
					boolean isApplicationBasedService = ((!skipApplicationCheck) && ("true".equalsIgnoreCase(AppConfiguration.getConfiguration(serviceName, "enable.application.prompt", "false"))));
					// The custom scope interface overrides the application-based decision for its
					// own service, even when "skipappl" was sent.
					if(oauthparams.getCustomScopeIntf() != null && oauthparams.getCustomScopeIntf().getServiceName().equalsIgnoreCase(serviceName)) {
						isApplicationBasedService = oauthparams.getCustomScopeIntf().isApplicationBased(oauthparams.getScopeAsString());
					}
					// Marked as done before the filter below, so later scopes of a filtered-out
					// service are also skipped.
					servicesDone.add(serviceName);
					if(!isOrgPromptEnabled && !isApplicationBasedService && !(oauthparams.isOrgOAuth())) {
						continue;
					}
					// The client property alone enables skipping, while the "skiporg" request
					// parameter needs the service's allow.skip.org setting, which defaults to
					// true.
					boolean skiporg = skiporgProp || (skiporgParam && ("true".equalsIgnoreCase(AppConfiguration.getConfiguration(serviceName, "allow.skip.org", "true"))));
					List<OAuthTokenOrgInfo> orgDetails = null;
					long soid = -1;
					int env = 0;
					// When skipping, soid stays -1 and env stays 0, so getOrgDetails scans every
					// org and returns markers instead of concrete orgs.
					if (!skiporg) {
						String sodetails = getIDFromParameter(oauthparams.getParameterArray("soid"), serviceName);
						if (sodetails != null) {
							try {
								// An unparsable id falls back to -1, which makes getOrgDetails
								// list all orgs instead of looking one up.
								soid = Long.parseLong(sodetails);
							}catch (Exception e) {
								soid = -1;
							}
						} else if (oauthparams.getGrantType() == AccountsInternalConst.OAuthConstants.OAuthAccessGrantType.client_credentials) {
	
							// A client_credentials grant must name an org for this service unless
							// the client property makes the org id optional.
							boolean skipclient = Boolean.parseBoolean(OAuth2Util.getClientPropertyValue(oauthparams.getOAuthClientObject(),AccountsInternalConst.OAuthClientPropertiesConstants.CC_GRANT_ORG_ID_OPTIONAL.getOAuthClientProperty()));
	
							if (!skipclient) {
								throw new OAuthException(OAuthException.OAuthErrorCode.missing_org_info);
							}
	
						}
						String envarr = getIDFromParameter(oauthparams.getParameterArray("env"),serviceName);
						// The environment filter applies only when no soid was chosen, and only if
						// the number maps to a valid environment name; otherwise it stays 0,
						// meaning no filter. For example, "svc.2" with no soid gives env 2 if 2 is
						// a valid environment.
						if (envarr != null && soid == -1) {
							try {
								if (AccountsConstants.Environment.getValidEnvironmentName(Integer.parseInt(envarr)) != null) {
									env = Integer.parseInt(envarr);
								}
							} catch (Exception e) {
								env = 0;
							}
	
						}
					}
					orgDetails = getOrgDetails(serviceName, zuid, soid, env,skiporg,oauthparams.isOrgOAuth());
					// Only prompt-enabled services get a NOT_CONFIGURED marker; for
					// application-based or org-OAuth services an empty list is stored as is.
					if (orgDetails.isEmpty() && isOrgPromptEnabled) {
						OAuthTokenOrgInfo noOrg = new OAuthTokenOrgInfo();
						noOrg.setNoOrgConfigured(true);
						orgDetails.add(noOrg);
					}
					
					RequestOAuthOrgInfo requestOrgInfo = new RequestOAuthOrgInfo(orgDetails, isApplicationBasedService);
					mapToOrgInfo.put(serviceName, requestOrgInfo);
				}
			} catch (JSONException e) {
				LOGGER.log(Level.WARNING, "Exception while adding multiple org jsonArray",e);
			}
		}
		return mapToOrgInfo;
	}

	/**
	 * Service orgs and app accounts are both looked up and appended to the same list. A given soid
	 * limits only the service-org lookup, and app accounts are still listed and filtered by env.
	 * With skiporg, the first valid org of each kind adds one ALL_CONFIGURED marker and ends that
	 * loop, so up to two markers can result.
	 */
	private static List<OAuthTokenOrgInfo> getOrgDetails(String serviceName, long zuid, long soid, int env, boolean skiporg, boolean isorgoauth) throws IAMException, OAuthException {
		
		List<OAuthTokenOrgInfo> orgInfo = new ArrayList<OAuthTokenOrgInfo>();
		if (isServiceOrgBased(serviceName)) {
			int serviceOrgType = CSUtil.getServiceOrgType(serviceName);
			if (soid != -1) {
				ServiceOrg serviceorgDetail = Util.serviceOrgAPI.getServiceOrg(serviceOrgType, soid);
				// Passes skipExposedCheck as true, so an org named by id is accepted even if it is
				// not exposed, as long as the user is a valid member.
				if (serviceorgDetail != null && isValidOrg(serviceorgDetail, zuid, null, isorgoauth,true)) {
					OAuthTokenOrgInfo thisOrg = new OAuthTokenOrgInfo(serviceName, String.valueOf(serviceorgDetail.getZSOID()), OAuthToken.ZIDType.SERVICEORG.getZidTypeAsInt(), serviceorgDetail.getOrgName(), serviceorgDetail.getEnvironment(),serviceOrgType);
					orgInfo.add(thisOrg);
				}
			} else {
				List<ServiceOrg> serviceorgDetails = Util.serviceOrgAPI.getServiceOrgs(serviceOrgType, zuid);
				if (serviceorgDetails != null) {
					for (ServiceOrg serviceOrg : serviceorgDetails) {
						// An env of 0 means no environment filter.
						if (env != 0 && serviceOrg.getEnvironment() != env) {
							continue;
						}
						if (isValidOrg(serviceOrg, zuid, null, isorgoauth,false)) {
							if (skiporg) {
								OAuthTokenOrgInfo allOrg = new OAuthTokenOrgInfo();
								allOrg.setAllOrgConfigured(true);
								orgInfo.add(allOrg);
								break;
							} else {
								OAuthTokenOrgInfo thisOrg = new OAuthTokenOrgInfo(serviceName, String.valueOf(serviceOrg.getZSOID()),OAuthToken.ZIDType.SERVICEORG.getZidTypeAsInt(), serviceOrg.getOrgName(), serviceOrg.getEnvironment(),serviceOrgType);
								orgInfo.add(thisOrg);
							}
	
						}
					}
				}
			}
		}
		// Reads the same setting as isAppAccountBased.
		if ("true".equals(AppConfiguration.getConfiguration(serviceName, "appaccount.enabled", "false"))) {
			int appAccType = CSUtil.getAppAccountTypeByServiceName(serviceName);
			List<AppAccount> appAccount = Util.appAccountVOAPI.getAppAccounts(appAccType, zuid);
			if (appAccount != null) {
				for (AppAccount appaccount : appAccount) {
					if (env != 0 && appaccount.getEnvironment() != env) {
						continue;
					}
					if (isValidOrg(null, zuid, appaccount, isorgoauth,false)) {
						if (skiporg) {
							OAuthTokenOrgInfo allOrg = new OAuthTokenOrgInfo();
							allOrg.setAllOrgConfigured(true);
							orgInfo.add(allOrg);
							break;
						} else {
							OAuthTokenOrgInfo thisOrg = new OAuthTokenOrgInfo(serviceName, appaccount.getZaaid(),OAuthToken.ZIDType.APPACCOUNT.getZidTypeAsInt(), appaccount.getOrgName(), appaccount.getEnvironment(), appAccType);
							orgInfo.add(thisOrg);
						}
					}
				}
			}
		}
		return orgInfo;
	}
	
	/**
	 * Callers pass at least one of serviceorgDetail or appaccountDetail, and the service org takes
	 * precedence when both are given. Unless the exposure check is skipped, the exposed code must
	 * map to a known OrgExposedTypes whose getIsExposed is true. A service org then needs an
	 * active membership, plus the admin or moderator role under org OAuth. An app account is
	 * decided by validateRunAsAppAccount.
	 */
	public static boolean isValidOrg(ServiceOrg serviceorgDetail, long zuid, AppAccount appaccountDetail, boolean isorgoauth, boolean skipExposedCheck) throws IAMException {
		
		int exposedtype = (serviceorgDetail != null) ? serviceorgDetail.isExposed() : appaccountDetail.isExposed();
		AccountsConstants.OrgExposedTypes is_exposed;
		// The lookup is assigned inside the condition, so it runs only when the check is not
		// skipped.
		if (skipExposedCheck || (((is_exposed = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(exposedtype)) != null) && is_exposed.getIsExposed())) {
			if (serviceorgDetail != null) {
				ServiceOrgMember serviceorgmember = Util.serviceOrgAPI.getMember(serviceorgDetail.getOrgType(), serviceorgDetail.getZSOID(), zuid);
				if (serviceorgmember != null && serviceorgmember.isActive()) {
					if (isorgoauth) {
						return (serviceorgmember.isAdmin() || serviceorgmember.isModerator());
					} else {
						return true;
					}
				}
			} else if (appaccountDetail != null) {
				// The zaaid is kept as a string and parsed to long here.
				return Util.appAccountVOAPI.validateRunAsAppAccount(appaccountDetail.getOrgType(), Long.parseLong(appaccountDetail.getZaaid()), zuid);
			}	
		}
		return false;
	
	}

	/**
	 * Picks, for each distinct scoped service, the single org whose parent zaaid or own id equals
	 * the request's parent zaid. Service-org-based services take precedence over app-account-based
	 * ones, and services that are neither get no entry. The application-based flag comes only from
	 * config and ignores "skipappl".
	 */
	public static Map<String, RequestOAuthOrgInfo> getAssociatedZaaidForBundledOrgs(OAuthParams oauthparams, long zuid) throws OAuthException, IAMException {

		ArrayList<String> servicesDone = new ArrayList<String>();
		Map<String, RequestOAuthOrgInfo> mapToOrgInfo = new HashMap<String, RequestOAuthOrgInfo>();
		List<OAuthScopeDetails> scopeDetails = oauthparams.getScopesDetail();

		for (OAuthScopeDetails scd : scopeDetails) {
			String serviceName = scd.getAppName();
			if (!servicesDone.contains(serviceName)) {
				List<OAuthTokenOrgInfo> orgInfo = new ArrayList<OAuthTokenOrgInfo>();
				if (isServiceOrgBased(serviceName)) {
					int serviceOrgType = CSUtil.getServiceOrgType(serviceName);
					List<ServiceOrg> serviceorgDetails = Util.serviceOrgAPI.getServiceOrgs(serviceOrgType, zuid);
					OAuthTokenOrgInfo thisOrg = null;
					if (serviceorgDetails != null) {
						for (ServiceOrg serviceOrg : serviceorgDetails) {
							// Ids are compared as strings, so the parent zaid must match the
							// decimal form exactly.
							if (oauthparams.getParentZaid().equals(String.valueOf(serviceOrg.getParentZaaid())) || oauthparams.getParentZaid().equals(String.valueOf(serviceOrg.getZSOID()))) {
								if (isValidOrg(serviceOrg, zuid, null, false, false)) {
									thisOrg = new OAuthTokenOrgInfo(serviceName, String.valueOf(serviceOrg.getZSOID()), OAuthToken.ZIDType.SERVICEORG.getZidTypeAsInt(), serviceOrg.getOrgName(), serviceOrg.getEnvironment(), serviceOrgType);
								}
								// The search stops at the first id match even when isValidOrg
								// rejects it, which then leaves thisOrg null and yields a
								// NOT_CONFIGURED marker.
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
					int appAccType = CSUtil.getAppAccountTypeByServiceName(serviceName);
					List<AppAccount> appAccount = Util.appAccountVOAPI.getAppAccounts(appAccType, zuid);
					OAuthTokenOrgInfo thisOrg = null;

					if (appAccount != null) {
						for (AppAccount app : appAccount) {
							if (oauthparams.getParentZaid().equals(String.valueOf(app.getParentZaaid())) || oauthparams.getParentZaid().equals(String.valueOf(app.getZaaid()))) {
								if (isValidOrg(null, zuid, app, false ,false)) {
									thisOrg = new OAuthTokenOrgInfo(serviceName, app.getZaaid(), OAuthToken.ZIDType.APPACCOUNT.getZidTypeAsInt(), app.getOrgName(), app.getEnvironment(), appAccType);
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
				}
				boolean isApplicationBasedService = ("true".equalsIgnoreCase(AppConfiguration.getConfiguration(serviceName, "enable.application.prompt", "false")));
				// Empty only when the service is neither service-org nor app-account based.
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
		// soid.service must be "single" or "multiple"; its default "false" counts as neither.
		return "single".equals(AppConfiguration.getConfiguration(serviceName, "soid.service", "false")) || ("multiple".equals(AppConfiguration.getConfiguration(serviceName, "soid.service", "false")));
	}
	
	private static boolean isAppAccountBased(String serviceName) {
		return "true".equals(AppConfiguration.getConfiguration(serviceName, "appaccount.enabled", "false"));
	}

	/**
	 * Mutates and returns the given scopejson, which needs an object for every service key in the
	 * map. Each service's "OrgInfo" becomes, for example, {"NOT_CONFIGURED":true},
	 * {"ALL_CONFIGURED":true} or {"1":[orgA,orgB]}, keyed by environment number.
	 */
	public static JSONObject mergeScopeAndOrgInfo(Map<String, RequestOAuthOrgInfo> mapToOrgInfo, JSONObject scopejson) {
		if(!mapToOrgInfo.isEmpty()) {
			for (String serviceName : mapToOrgInfo.keySet()) {
				JSONObject servicejson = scopejson.getJSONObject(serviceName);
				RequestOAuthOrgInfo requestOAuthOrgInfo = mapToOrgInfo.get(serviceName);
				List<OAuthTokenOrgInfo> orgInfo = requestOAuthOrgInfo.getOrgInfo();
				if(requestOAuthOrgInfo.isApplicationBased()) {
					servicejson.put("applicationBased", true);
				}
				if (orgInfo != null && orgInfo.size() != 0 ) {
					JSONObject orgsOfService = new JSONObject();
					for (OAuthTokenOrgInfo info : orgInfo) {
						if(info.isNoOrgConfigured()) {
							orgsOfService.put("NOT_CONFIGURED",true);
						}else if(info.isAllOrgConfigured()) {
							orgsOfService.put("ALL_CONFIGURED",true);
						}else {
							String envkey = Integer.toString(info.environment);
							if (orgsOfService.has(envkey)) {
								// accumulate appends to the JSONArray created on the first hit, so
								// two orgs in environment 1 end up as "1":[a,b].
								orgsOfService.accumulate(envkey, changeToJSONObject(info));
							}else {
								orgsOfService.put(envkey,new JSONArray().put(changeToJSONObject(info)));
							}
						}
					} 
					servicejson.put("OrgInfo", orgsOfService);
				}else if(requestOAuthOrgInfo.isApplicationBased()) {
					servicejson.put("appInfo", OAuthUserAction.getApplicationJSON(serviceName,null));
				}
			}
		}
		return scopejson;
	}
	
	/**
	 * Sends the display name both raw and HTML-encoded, and returns null if building the object
	 * throws JSONException.
	 */
	private static JSONObject changeToJSONObject(OAuthTokenOrgInfo orgInfo) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("zid",orgInfo.getZid());
			jsonObj.put("zidType",orgInfo.getZidType());
			jsonObj.put("display_name",orgInfo.getDisplayName());
			jsonObj.put("enc_display_name",IAMEncoder.encodeHTML(orgInfo.getDisplayName()));
			return jsonObj;
		}catch (JSONException e) {
			LOGGER.log(Level.WARNING,"Exception while creating jsonObject ",e);
		}
		return null;
	}

}

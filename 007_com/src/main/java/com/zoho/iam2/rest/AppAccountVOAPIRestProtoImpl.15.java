package com.zoho.iam2.rest;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthClientVO;
import com.adventnet.iam.OIDCAppVO;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.SubscriptionInfo;
import com.adventnet.iam.User;
import com.adventnet.iam.api.AppAccountVOInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.RESTConstants;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * REST/proto-backed implementation of the app-account API: service-org ZAID lookups, CRM
 * custom-field pushes, org user limits, OIDC apps and per-account configuration.
 */
public class AppAccountVOAPIRestProtoImpl extends Cacheable implements AppAccountVOInternalAPI {

	public static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());

	@Override
	public List<String> getAppAccountZAIDs(final int orgType, String zaaid) throws IAMException {
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, Long.parseLong(zaaid));
		validateAppAccountStatus(appAcc);

		// Service-org records are stored under the converted parent org type, not the caller's org
		// type.
		int parentOrg = ServiceOrgUtil.getconvertedOrgType(orgType);

		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID[] zaids = RestProtoUtil.GETS(AccountsInternal.getServiceOrgZAIDURI(parentOrg, zaaid));

		// No service-org entries gives null, not an empty list.
		if(zaids == null) {
			return null;
		}

		List<String> zaidList = new ArrayList<String>(zaids.length);

		for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID zaid : zaids) {
			zaidList.add(zaid.getZaid());
		}

		return zaidList;
	}

	@Override
	public AppAccount getAppAccountByZAID(int orgType, String zaid) throws IAMException {

		int parentOrg = ServiceOrgUtil.getconvertedOrgType(orgType);

		Criteria subSercriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE, orgType);

		// Default criteria are switched off by the header, so only the ZAID and sub-org-type
		// filters decide the match.
		AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg = RestProtoUtil.GET(AccountsInternal.getServiceOrgURI(parentOrg).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGZAID.ZAID, zaid).and(subSercriteria)).build().addHeader(RESTConstants.HTTPHeader.IGNORE_DEFAULT_CRITERIA, "true"));
		return Util.appAccountVOAPI.getAppAccount(orgType, Long.parseLong(serviceOrg.getZsoid()));
	}
	
	@Override
	public boolean updateFieldsToCRMsalesAccount(int orgType, long zaaid, int CRMASalesAccountModuleCode, JSONObject fields) throws IAMException {
		boolean isSuccess = false;
		// -1 means no app account. Nothing is pushed and false is returned without a lookup.
		if(zaaid == -1) {
			return isSuccess;
		}
		String appName = "";
		String serviceName = "";
		try {
			AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
			
			appName = appAccount.getAppName();

			if(!com.zoho.accounts.internal.util.Util.isServiceAllowedForCRMUseCase(AccountsConstants.CRMDataPushType.UPDATE_CUSTOM_INFO, appName)) {
				return isSuccess;
			}
			
			boolean isOrgCreatedByPartner = false; 

			// Partner-created orgs return here before the push check runs, so the flag passed to
			// isCRMPushEnabledForAppAccount is always false when that call is reached.
			if ((isOrgCreatedByPartner = appAccount.getIsPartnersOrg()) || !Util.isCRMPushEnabledForAppAccount(appAccount.getZaaid(), appAccount, appName, isOrgCreatedByPartner)) { 
				return isSuccess;
			}
			
			serviceName = appAccount.getAppName();
	        // An invalid name from this lookup marks a bundle-type account, which is skipped and
	        // returns false, not an error.
	        serviceName = com.zoho.accounts.internal.util.Util.getAppNameFromAppAccountForCRMPush(appAccount.getZaid(), appAccount.getZaaid(), appAccount.getAppAccountService().getOrgType(), appAccount.getAppName());
	        if (!IAMUtil.isValid(serviceName)) {
	            LOGGER.log(Level.FINE, com.zoho.accounts.internal.util.Util.getLogMessage("@@@@CRM PUSH : Skipped due to bundle type", "zaaid", appAccount.getZaaid(), "orgName", appAccount.getOrgName(), "serviceName", serviceName));
	            return isSuccess;
	        }
			
			if(AccountsConstants.CRMASalesAccountModule.POTENTIALS.dbValue() == CRMASalesAccountModuleCode) {
				AuditProxy.getAuditAPI().sendCustomInfoUpdateNotification("" + zaaid, serviceName, CRMASalesAccountModuleCode, fields, "" + appAccount.getCreatedBy(), com.zoho.accounts.internal.util.Util.getRemoteIpAddress("" + zaaid));
				isSuccess = true;
				LOGGER.log(Level.FINE, com.zoho.accounts.internal.util.Util.getLogMessage("@@@@CRM PUSH : data pushed in Potential module", "zaaid", appAccount.getZaaid(), "orgName", appAccount.getOrgName(), "serviceName", serviceName));
			}else if(AccountsConstants.CRMASalesAccountModule.ACCOUNTS.dbValue() == CRMASalesAccountModuleCode) {
				// The Accounts module is keyed by the creator's email, preferring the contact
				// email over the primary one. Potentials and notes are keyed by zaaid. Any other
				// module code sends nothing and returns false.
				User user = Util.USERAPI.getUserFromZUID("" + appAccount.getCreatedBy());
				String email = IAMUtil.isValid(user.getContactEmail()) ? user.getContactEmail() : user.getPrimaryEmail();
				AuditProxy.getAuditAPI().sendCustomInfoUpdateNotification(email, serviceName, CRMASalesAccountModuleCode, fields, "" + appAccount.getCreatedBy(), com.zoho.accounts.internal.util.Util.getRemoteIpAddress("" + zaaid));
				isSuccess = true;
				LOGGER.log(Level.FINE, com.zoho.accounts.internal.util.Util.getLogMessage("@@@@CRM PUSH : data pushed in Accounts module", "zaaid", appAccount.getZaaid(), "orgName", appAccount.getOrgName(), "serviceName", serviceName));
			}else if(AccountsConstants.CRMASalesAccountModule.POTENTIAL_NOTES.dbValue() == CRMASalesAccountModuleCode) {
				AuditProxy.getAuditAPI().sendCustomInfoUpdateNotification("" + zaaid, serviceName, CRMASalesAccountModuleCode, fields, "" + appAccount.getCreatedBy(), com.zoho.accounts.internal.util.Util.getRemoteIpAddress("" + zaaid));
				isSuccess = true;
				LOGGER.log(Level.FINE,  com.zoho.accounts.internal.util.Util.getLogMessage("@@@@CRM PUSH : data pushed in Notes module", "zaaid", appAccount.getZaaid(), "orgName", appAccount.getOrgName(), "serviceName", serviceName));
			}
			
		} catch(ResourceException ex) {
			// Resource errors keep their own code. Every other exception, including an
			// IAMException from the lookups above, is logged and rethrown as G101.
			throw new IAMException(ex.getErrorCodeObj().getErrorCode(), ex.getErrorMessage());
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "@@@@CRM PUSH : Exception while updating custom fields given by service appAccount orgType : " + orgType + " zaaid : " + zaaid + " moduleCode : " + CRMASalesAccountModuleCode + " appName" + appName + "serviceName : " + serviceName + " fields : " + fields, e);
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}
		
		return isSuccess;
	}
	
	public boolean updateMaxOrgUsers(int orgtype, long zaaid, long count) throws IAMException {
		// -1 is the "not given" value for orgtype and zaaid, and a count below 1 is never
		// accepted.
		if(orgtype == -1 || zaaid == -1 || count < 1) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		
		AppAccount appaccount = Util.appAccountVOAPI.getAppAccount(orgtype, zaaid);
		AppModelUtil.validateAppService(appaccount);
		
		String zaid = appaccount.getZaid();
		
		if(!IAMUtil.isValidZid(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		} 

		long configuredMaxCount = IAMUtil.getLong(AccountsConfiguration.getConfiguration("max.org.users.update", "2000"));

		// The configured cap (default 2000) can only be exceeded by a paid subscription with a
		// known paid-user count (not -1), and then only within 10% above that count.
		if(count > configuredMaxCount) {
			boolean skipMaxUsersConfigValidation = false;
			SubscriptionInfo subscriptionInfo = Util.getAppServiceSubscriptionInfo(orgtype, String.valueOf(zaaid));
			if(subscriptionInfo != null && subscriptionInfo.isPaid()) {
				long paidUsersCount = subscriptionInfo.getPaidUsersCount();
				if(paidUsersCount != -1) {
					// The compound assignment narrows the long-plus-double sum back to long,
					// truncating the fraction: 1005 paid users allows up to 1005 + 100.5 = 1105.
					paidUsersCount += (paidUsersCount * 0.10); // Allowing 10% over the paid users count
					if(count <= paidUsersCount) {
						skipMaxUsersConfigValidation = true;
					}
				}
			}

			if(!skipMaxUsersConfigValidation) {
				throw new IAMException(IAMException.IAMErrorCode.O129);
			}
		}

		long zoid = IAMUtil.getLong(zaid);

		// status 1: active members only
		long activeAccountMembersCount = Util.appAccountVOAPI.getMemberCount(orgtype, zaaid, 1);
		long activeOrgUsersCount = Util.ORGAPI.getOrgUsersCount(zoid, 1);

		// The entered count is raised by 10% and truncated to a hard limit: 100 becomes 110. The
		// org's active users outside this app account are then added, so an org with 50 active
		// users, 30 of them in this account, gives 110 + (50 - 30) = 130.
		count = (long) (count + (count * 0.10)); // Making a hard max user limit by adding 10% of entered value to it
		long incCount = count + (activeOrgUsersCount - activeAccountMembersCount);

		OrgPolicy policy = Util.ORGAPI.getOrgPolicy(zoid);
		// The policy is only ever raised here. If the current maximum already covers incCount,
		// nothing is written and the call still returns true.
		if (incCount <= policy.getMaxAllowedUsers()){
			return true;
		}

		RestProtoUtil.POSTonPUT(Accounts.getPolicyURI(zoid, OrgPolicy.Policy.MAX_USERS.getName()), AccountsProto.Account.Policy.newBuilder().setPolicyKey(
				OrgPolicy.Policy.MAX_USERS.getName()).setPolicyValue(String.valueOf(incCount)).build()
				);
		
		return true;
	}
	
	public long getMaxOrgUsers(int orgType, final long zaaid) throws IAMException {
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(zaid == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		OrgPolicy policy = Util.ORGAPI.getOrgPolicy(Long.valueOf(zaid));
		if (policy != null){
			return policy.getMaxAllowedUsers();
		}
		LOGGER.log(Level.WARNING, "Invalid OrgPolicy data founded for zaid {0}, serviceName - {1}", new Object[]{zaid, IAMProxy.getServiceName()});
		// Used only when no policy is stored for the org. The fallback comes from configuration,
		// default 1000.
		return Integer.parseInt(AccountsConfiguration.getConfiguration("default.org_max_users.count", "1000"));
	}

	@Override
	public List<String> getAllOIDCAppIDs(final int orgType,final String zaaid) throws IAMException {
		String zoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		try {
			List<String> allApps = null;
			// Only apps of OIDC type are fetched. The list is created on the first match, so both
			// no response and an empty array give null.
			AccountsProto.Account.AppAccount.SAMLSpApp[] allOIDCApps = Accounts.getSAMLSpAppURI(zoid, zaaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.SAMLSPAPP.APP_TYPE, AccountsConstants.IDPAppType.OIDC.getAppType())).build().GETS();
			if(allOIDCApps == null) {
				return null;
			}
			for(AccountsProto.Account.AppAccount.SAMLSpApp app : allOIDCApps) {
				if(allApps == null) {
					allApps = new ArrayList<String>();
				}
				allApps.add(app.getAppId());
			}
			return allApps;
		} catch (ResourceException e) {
			LOGGER.log(Level.SEVERE, "Exception while getting oidcApps", e);
		}
		return null;
	}
	
	@Override
	public OIDCAppVO getOIDCApp(final int orgType,final String zaaid, final String appId) throws IAMException {
		try {
			String zoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
			AccountsProto.Account.AppAccount.SAMLSpApp oidcApp = (AccountsProto.Account.AppAccount.SAMLSpApp) Accounts.getSAMLSpAppURI(zoid, zaaid, appId).addSubResource(Accounts.RESOURCE.OIDCAPP.table()).addSubResource(Accounts.RESOURCE.SAMLSPAPPATTRIBUTE.table()).GET();
			if(oidcApp == null) {
				throw new IAMException(IAMException.IAMErrorCode.A102);
			}
			if(oidcApp.getAppType() != AccountsConstants.IDPAppType.OIDC.getAppType()) {
				throw new IAMException(IAMException.IAMErrorCode.OIDC101);
			}
			List<AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp> oidcApps = oidcApp.getOIDCAppList();
			// Client ZIDs are joined with commas, e.g. "c1,c2". The value stays null when the app
			// has no OIDC client entries.
			StringBuilder clientZid = null;
			if(oidcApps != null) {
				for(AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp app : oidcApps) {
					if(clientZid == null) {
						clientZid = new StringBuilder();
					} else {
						clientZid.append(',');
					}
					clientZid.append(app.getClientZid());
				}				
			}

			OIDCAppVO appVO = new OIDCAppVO(orgType, zaaid, oidcApp.getAppName(), oidcApp.getIdentifier(), oidcApp.getAppId(), oidcApp.getIsEnabled(), clientZid == null ? null : clientZid.toString());

			List<AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute> spAttrs = oidcApp.getSAMLSpAppAttributeList();
			if(spAttrs == null) {
				return null;
			}

			for(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute at : spAttrs) {
				// Attribute names that are not known OAuth client properties are ignored. For
				// known ones, a value of 1 means enabled.
				AccountsInternalConst.OAuthClientPropertiesConstants conf = AccountsInternalConst.OAuthClientPropertiesConstants.getOAuthClientPropertybyName(at.getAttributeName());
				if(conf == null) {
					continue;
				}

				switch(conf) {
				case FETCH_ACCESS_TOKEN_CUSTOM_CLAIMS:
					appVO.setCustomATClaimsEnabled(at.getAttributeValue() == 1);
					break;
				case FETCH_ID_TOKEN_CUSTOM_CLAIMS:
					appVO.setCustomIDClaimsEnabled(at.getAttributeValue() == 1);
					break;
				case OAUTH_OIDC_BACKCHANNEL_LOGOUT:
					appVO.setBCLInfo(at.getAttributeValue() == 1, at.getCustomAttributeValue());
					break;
				default:
					break;
				}
			}
			
			return appVO;
		} catch (ResourceException e) {
			LOGGER.log(Level.SEVERE, "Exception while getting oidcApps", e);
		}
		return null;
	}
	
	@Override
	public OAuthClientVO getOIDCClientApp(final int orgType,String zaaid,String appid,String clientZid) throws IAMException {
		if(IAMUtil.isValid(orgType,zaaid,appid,clientZid)) {
			String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
			try {
				AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp oidcApp = Accounts.getOIDCAppURI(zaid, zaaid, appid, clientZid).GET();
				if(oidcApp == null) {
					LOGGER.log(Level.INFO, "client zid {0}, appId {1} are not mapped with each other", new Object[]{clientZid, appid});
					throw new IAMException(IAMException.IAMErrorCode.A102);
				}
				OAuthResourceProto.OAuthAppGroup.OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getAppGroupIDFromClientZID(clientZid), clientZid, true);
				// The client must point back at the same app, as well as the app mapping to the
				// client. A mismatch in either direction is reported as A102.
				if(!client.getZid().equals(appid)) {
					LOGGER.log(Level.INFO, "client zid: {0} is registered to app {1}", new Object[]{clientZid, appid});
					throw new IAMException(IAMException.IAMErrorCode.A102);
				}
				OAuthClientVO clientVO = OAuth2Util.toVO(client);
				clientVO.setPrimary(oidcApp.getIsPrimary() == 1);
				clientVO.setEnabled(oidcApp.getIsEnabled() == 1);
				return clientVO;
			} catch (ResourceException e) {
				LOGGER.log(Level.SEVERE, "Exception while getting oidcApps", e);
			}
		}
		return null;
	}
   
	@Override
	public List<String> getAllOIDCAppsOfUser(int orgType,final String zaaid,final String zuid) throws IAMException {
		if(IAMUtil.isValid(orgType,zaaid,zuid)) {
			List<String> allOIDCApps = Util.appAccountVOAPI.getAllOIDCAppIDs(orgType, zaaid);
			if(allOIDCApps != null) {
				String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
				List<String> oidcApps = new ArrayList<String>();
				for(String appId : allOIDCApps) {
					Criteria c1 = new Criteria(Accounts.RESOURCE.SAMLSPUSER.IS_ENABLED, true);
					// Matches enabled entries that name this user directly or are any group. Group
					// entries still need a membership check below.
					Criteria c2 = new Criteria(Accounts.RESOURCE.SAMLSPUSER.ZID, zuid).or(Accounts.RESOURCE.SAMLSPUSER.ZID_TYPE, IAMUtil.ZIDType.GROUP.getOperationType());
					AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser[] samlUsers = RestProtoUtil.GETS(Accounts.getSAMLSpUserURI(zaid, zaaid, appId).getQueryString().setCriteria(c1.and(c2)).build());
					if(samlUsers != null) {
						for(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser samlUser : samlUsers) {
							// A direct user entry counts at once. A group entry counts only if the
							// user belongs to it. The break adds each app at most once.
							if(samlUser.getZidType() != IAMUtil.ZIDType.GROUP.getOperationType()) {
								oidcApps.add(appId);
								break;
							} else {
								if(Util.GROUPAPI.isGroupMember(IAMUtil.getLong(samlUser.getZid()), IAMUtil.getLong(zuid))) {
									oidcApps.add(appId);
									break;
								}
							}
						}
					}
				}
				// No accessible apps gives null, not an empty list.
				if(oidcApps.size() > 0) {
					return oidcApps;
				}
			}
		}
		return null;
	}
	
	public boolean setAppAccountConfiguration(final int orgType, final String zaaid, final String configName, final String configValue) throws IAMException {
		
		if(orgType == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		
		if (!IAMUtil.isValid(zaaid, configName, configValue)) {
			LOGGER.log(Level.WARNING, "Invalid input passed zaaid:{0}, conf_name:{1}, conf_val:{2}", new Object[] { zaaid, configName, configValue });
			return false;
		}
		
		// Internal service configuration names cannot be set or deleted through this API.
		if(AppModelUtil.isInternalAppServiceConfiguration(configName)) {
			throw new IAMException(IAMException.IAMErrorCode.AA127);
		}
		
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
		validateAppAccountStatus(appAccount);
		
		AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration appConfig = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder().setConfigName(configName).setConfigValue(configValue).build();
		
		try {
			// Write failures are logged and reported as false instead of being thrown.
			RestProtoUtil.POSTonPUT(Accounts.getAppAccountConfigurationURI(appAccount.getZOID(), zaaid, orgType, configName), appConfig);
			return true;
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, "@@@Exception while updating AppAccount configuration",e);
		}
		
		return false;
	}
	
	@Override
	public String getAppAccountConfiguration(final int orgType, final String zaaid, final String configName) throws IAMException {
		
		if(orgType == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		
		// The second argument makes an unconvertible org type come back as -1, which is rejected
		// like a missing org type.
		int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
		if(porgType == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		
		if(!IAMUtil.isValid(zaaid, configName)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		
		AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration configuration = RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(zaid, zaaid, orgType, configName));
		// A missing configuration entry yields null.
		return configuration != null ? configuration.getConfigValue() : null ;
	}
	
	public boolean deleteAppAccountConfiguration(int orgType, final String zaaid, final String configName) throws IAMException {
		
		if(orgType == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		
		if (!IAMUtil.isValid(zaaid, configName)) {
			LOGGER.log(Level.WARNING, "Invalid input passed zaaid:{0}, conf_name:{1}", new Object[] { zaaid, configName });
			return false;
		}
		
		if(AppModelUtil.isInternalAppServiceConfiguration(configName)) {
			throw new IAMException(IAMException.IAMErrorCode.AA127);
		}
		
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
		validateAppAccountStatus(appAccount);

		try {
			// Failures from the delete are logged and reported as false.
			return RestProtoUtil.DELETE(Accounts.getAppAccountConfigurationURI(appAccount.getZOID(), zaaid, orgType, configName));
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, "@@@Exception while deleting AppAccount configuration",e);
		}
		
		return false;
	}
}

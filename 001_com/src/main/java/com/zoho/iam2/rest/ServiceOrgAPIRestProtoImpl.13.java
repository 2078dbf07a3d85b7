package com.zoho.iam2.rest;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.AppServiceTempAccess;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * {@link ServiceOrgAPIRestProtoImpl} is an implementation of {@link ServiceOrgInternalAPI} which using
 * Rest calls.
 *
 */
public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI {

	private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());

	/**
	 * Check order is: org status, target user exists, a current user exists, caller authorized,
	 * temp access enabled, target's org allowed. Only then is the membership posted with the
	 * temp_user attribute.
	 */
	@Override
	public boolean addTempMember(int orgType, long zsoid, String zuid) throws IAMException {
		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);

		validateServiceOrgStatus(sorg);

		User user = Util.USERAPI.getUserFromZUID(zuid);
		if (user == null) {
			throw new IAMException(IAMErrorCode.U101);
		}

		User currentUser = IAMUtil.getCurrentUser();
		if (currentUser == null) {
			throw new IAMException(IAMErrorCode.ACL01);
		}
		/*
		 * Allowed, if
		 * --> Performed user is a member of the service org or,
		 * --> Adding himself and holds the TempSupportUser system role.
		 */
		boolean isUserAllowed = false;
		ServiceOrgMember member = Util.serviceOrgAPI.getMember(orgType, zsoid, currentUser.getZUID());
		if (member != null) {
			isUserAllowed = true;
		}

		com.zoho.accounts.AccountsConstants.OrgType ot = com.zoho.accounts.AccountsConstants.OrgType.valueOf(orgType, false, true, true);

		// A caller who is not a member may add only himself, and only while holding
		// TempSupportUser for this org type's service. Members skip the role lookup entirely.
		if (!isUserAllowed && currentUser.getZuid().equals(zuid)) {
			try {
				AppResourceProto.App.AppSystemRole.UserSystemRoles roleinfo = AppResource.getUserSystemRolesURI(ot.getServiceName(), "TempSupportUser", zuid).GET();
				isUserAllowed = roleinfo != null;
			}
			catch (ResourceException re) {
				LOGGER.log (Level.SEVERE, "Exception when validating system role", re);
				// A failed role lookup is raised with the resource's own error code instead of
				// being treated as a denial.
				throw new IAMException(re.getErrorCodeObj().getErrorCode(), re.getErrorMessage());
			}
		}

		if (!isUserAllowed) {
			throw new IAMException(IAMErrorCode.ACL01);
		}

		// Checked only after authorization, so an unauthorized caller gets ACL01 whatever the temp
		// access state is.
		AppServiceTempAccess access = Util.serviceOrgAPI.getTempAccess(orgType, zsoid);
		if (access == null || !access.isEnabled()) {
			throw new IAMException(IAMErrorCode.SORG138);
		}

		// The target must be an org user whose zoid equals the configured value. The literal is
		// used only when the configuration key is absent.
		String zaid = com.zoho.accounts.AccountsConfiguration.getConfiguration("temp.user.allowed.org", "456089");
		if (!user.isOrgUser() || !user.getZoid().equals(zaid)) {
			throw new IAMException(IAMErrorCode.SORG139);
		}

		// Temporary members always get user type 6 and the ADMIN role. transferTempMember filters
		// on the same type 6.
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember memb = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder()
					.setZuid(zuid)
					.setUserType(6)
					.setUserRole(AppServiceMember.UserRole.ADMIN.getRoleInt())
					.build();

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		try {
			AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType)
							.addAttribute("temp_user", true).POST(memb);
			return true;
		}
		catch(ResourceException e) {
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorMessage());
		}
	}

	@Override
	public boolean deleteTempMember(int orgType, long zsoid, String zuid) throws IAMException {
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		// Only the org's existence is checked before the DELETE; caller rights and temp access are
		// not examined here.
		if (serviceOrg == null) {
			throw new IAMException(IAMErrorCode.SORG108);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, 
							zuid).addAttribute("temp_user", true));
	}

	/**
	 * Same checks as addTempMember, but a non-member may also act on another user when both of
	 * them hold TempSupportUser.
	 */
	@Override
	public boolean transferTempMember(int orgType, long zsoid, String zuid) throws IAMException {
		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);

		validateServiceOrgStatus(sorg);

		User user = Util.USERAPI.getUserFromZUID(zuid);
		if (user == null) {
			throw new IAMException(IAMErrorCode.U101);
		}

		User currentUser = IAMUtil.getCurrentUser();
		if (currentUser == null) {
			throw new IAMException(IAMErrorCode.ACL01);
		}

		boolean isUserAllowed = false;
		ServiceOrgMember member = Util.serviceOrgAPI.getMember(orgType, zsoid, currentUser.getZUID());
		if (member != null) {
			isUserAllowed = true;
		}

		com.zoho.accounts.AccountsConstants.OrgType ot = com.zoho.accounts.AccountsConstants.OrgType.valueOf(orgType, false, true, true);

		if (!isUserAllowed) {
			try {
				// Acting on oneself needs a single lookup. The IN query below could return at most
				// one row for the same zuid, so it could never reach the required count of two.
				if (currentUser.getZuid().equals(zuid)) {
					AppResourceProto.App.AppSystemRole.UserSystemRoles roleinfo = AppResource.getUserSystemRolesURI(ot.getServiceName(), "TempSupportUser", zuid).GET();
					isUserAllowed = roleinfo != null;
				}
				else {
					Criteria crit = new Criteria(AppResource.RESOURCE.USERSYSTEMROLES.ZUID, Criteria.Comparator.IN, new Object[] {currentUser.getZuid(), zuid});
					AppResourceProto.App.AppSystemRole.UserSystemRoles [] roleinfo = AppResource.getUserSystemRolesURI(ot.getServiceName(), "TempSupportUser")
																													.getQueryString()
																													.setCriteria(crit)
																													.build()
																													.GETS();
					// Allowed only when exactly two rows come back, meaning both the caller and
					// the target hold TempSupportUser. If only the caller holds it, one row comes
					// back and the caller is refused.
					isUserAllowed = roleinfo != null && roleinfo.length == 2;
				}
			}
			catch (ResourceException re) {
				LOGGER.log (Level.SEVERE, "Exception when validating system role", re);
				throw new IAMException(re.getErrorCodeObj().getErrorCode(), re.getErrorMessage());
			}
		}

		if (!isUserAllowed) {
			throw new IAMException(IAMErrorCode.ACL01);
		}

		AppServiceTempAccess access = Util.serviceOrgAPI.getTempAccess(orgType, zsoid);
		if (access == null || !access.isEnabled()) {
			throw new IAMException(IAMErrorCode.SORG138);
		}

		String zaid = com.zoho.accounts.AccountsConfiguration.getConfiguration("temp.user.allowed.org", "456089");
		if (!user.isOrgUser() || !user.getZoid().equals(zaid)) {
			throw new IAMException(IAMErrorCode.SORG139);
		}

		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember memb = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setZuid(zuid).build();

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		try {
			// The update is scoped by USER_TYPE 6, the type addTempMember assigns, and the body
			// carries only the zuid. If the type set when adding changes, this filter must change
			// with it.
			AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType)
							.getQueryString()
							.setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.USER_TYPE, Integer.valueOf(6)))
							.build()
							.POSTONPUT(memb);
			return true;
		}
		catch(ResourceException e) {
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorMessage());
		}
	}
	
	@Override
	public boolean updateFieldsToCRMsalesAccount(int orgType, long zsoid, int moduleCode, JSONObject customFields) throws IAMException {
		// A zsoid of -1 returns false without loading or validating any org.
		if (zsoid != -1) {
			String serviceName = null;
			ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
			validateServiceOrgStatus(serviceOrg);

			com.zoho.accounts.AccountsConstants.OrgType sot = com.zoho.accounts.AccountsConstants.OrgType.valueOf(orgType, false, false);
			serviceName = sot.getServiceName ();

			if (!com.zoho.accounts.internal.util.Util.isServiceAllowedForCRMUseCase(com.zoho.accounts.AccountsConstants.CRMDataPushType.UPDATE_CUSTOM_INFO, serviceName)) {
				return false;
			}

			try {
				int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
				String zid = null;
				boolean isOrgCreatedByPartner = false;
				isOrgCreatedByPartner = serviceOrg.getIsPartnersOrg();

				// Orgs created by partners are never pushed, whatever the per-org push setting
				// says.
				if (isOrgCreatedByPartner || !Util.isCRMPushEnabledForServiceOrg (serviceOrg.getZsoid(), serviceOrg, serviceName, isOrgCreatedByPartner)) {
					return false;
				}
				serviceName = com.zoho.accounts.internal.util.Util.getServiceNameFromSorgForCRMPush(orgOrgType, serviceOrg.getZsoid(), orgType, serviceName);
				// An invalid re-resolved service name skips the push and is logged as a bundle
				// org.
				if (!IAMUtil.isValid(serviceName)) {
					String msg = "@@@@CRM PUSH : Data push skipped due to bundle org zsoid : "  + serviceOrg.getZsoid() + 
							" orgName : " + serviceOrg.getOrgName() + " serviceName : " +serviceName;
					LOGGER.log(Level.FINE, msg);
					return false;
				}

				// The module code decides the key sent. Potentials and notes use the zsoid as a
				// string; Accounts uses the creator's contact email, falling back to the primary
				// email. Any other code returns false.
				if(AccountsConstants.CRMASalesAccountModule.POTENTIALS.dbValue() == moduleCode) {

					com.zoho.accounts.internal.audit.AuditProxy.getAuditAPI().sendCustomInfoUpdateNotification(zsoid + "", serviceName, moduleCode, customFields, serviceOrg.getCreatedBy()+"", com.zoho.accounts.internal.util.Util.getRemoteIpAddress(zsoid+""));
					LOGGER.log(Level.FINE, com.zoho.accounts.internal.util.Util.getLogMessage("@@@@CRM PUSH : Data pushed in Potential module", "zsoid",serviceOrg.getZsoid(),"orgName",serviceOrg.getOrgName(),"serviceName",serviceName));
				
				} else if(AccountsConstants.CRMASalesAccountModule.ACCOUNTS.dbValue() == moduleCode) {

					User user = Util.USERAPI.getUserFromZUID(serviceOrg.getCreatedBy()+"");
					zid = IAMUtil.isValid(user.getContactEmail()) ? user.getContactEmail() : user.getPrimaryEmail();
					com.zoho.accounts.internal.audit.AuditProxy.getAuditAPI().sendCustomInfoUpdateNotification(zid, serviceName, moduleCode, customFields, serviceOrg.getCreatedBy()+"", com.zoho.accounts.internal.util.Util.getRemoteIpAddress(zsoid+""));
					LOGGER.log(Level.FINE, com.zoho.accounts.internal.util.Util.getLogMessage("@@@@CRM PUSH : Data pushed in Accounts module", "zsoid",serviceOrg.getZsoid(),"orgName",serviceOrg.getOrgName(),"serviceName",serviceName));
				
				} else if(AccountsConstants.CRMASalesAccountModule.POTENTIAL_NOTES.dbValue() == moduleCode) {

					com.zoho.accounts.internal.audit.AuditProxy.getAuditAPI().sendCustomInfoUpdateNotification(zsoid + "", serviceName, moduleCode, customFields, serviceOrg.getCreatedBy()+"", com.zoho.accounts.internal.util.Util.getRemoteIpAddress(zsoid+""));
					LOGGER.log(Level.FINE, com.zoho.accounts.internal.util.Util.getLogMessage("@@@@CRM PUSH : Data pushed in Notes module", "zsoid",serviceOrg.getZsoid(),"orgName",serviceOrg.getOrgName(),"serviceName",serviceName));
				
				} else {
					return false;
				}
				return true;
			}
			catch(ResourceException e) {
				throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorMessage());
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "@@@@CRM PUSH : Exception while updating custom fields given by service for service org zsoid : " + serviceOrg.getZsoid() + 
						" orgName : " + serviceOrg.getOrgName() + " serviceName : " + serviceName, e);
				throw new IAMException(IAMErrorCode.G101);
			}
		}
		return false;
	}

	@Override
	public boolean updateFieldsToCRMSignupPotential(String serviceName, long zuid, int moduleCode, JSONObject customFields) throws IAMException {
		AccountsConstants.CRMASalesAccountModule module = AccountsConstants.CRMASalesAccountModule.valueOfInt(moduleCode);
		// A bad zuid, empty custom fields or an unknown module code returns false before any user
		// lookup.
		if (!IAMUtil.isValid(zuid) || !IAMUtil.isValid(customFields) || !IAMUtil.isValid(module)) {
			return false;
		}

		User user = Util.USERAPI.getUser(zuid);
		// A missing user or one with status 2 raises U127 instead of returning false.
		if (IAMUtil.isValid(user) && user.getUserStatus() != 2) {
			String zid = null;
			switch (module) {
				case POTENTIALS : {
					// Signup potentials are keyed by "sp_" plus the zuid, so zuid 42 becomes
					// "sp_42".
					zid = "sp_" + zuid;
					break;
				}
				case ACCOUNTS : {
					zid = IAMUtil.isValid(user.getContactEmail()) ? user.getContactEmail() : user.getPrimaryEmail();
					break;
				}
				case POTENTIAL_NOTES : {
					zid = "sp_" + zuid;
					break;
				}
				default : {
					return false;
				}
			}
			try {
				// The service must be allowed for UPDATE_CUSTOM_INFO and have at least one of the
				// two settings equal to "true". Both default to "false".
				if (IAMUtil.isValid(zid) && IAMUtil.isValid(serviceName) && com.zoho.accounts.internal.util.Util.isServiceAllowedForCRMUseCase(com.zoho.accounts.AccountsConstants.CRMDataPushType.UPDATE_CUSTOM_INFO, serviceName) && 
					("true".equals(AppConfiguration.getConfiguration(serviceName, "crm.push.potential.for.user.signup", "false")) || ("true".equals(AppConfiguration.getConfiguration(serviceName, "crm.push.for.user.service.access", "false"))))) {

					HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
					// Outside a request the remote IP is sent as null.
					String remoteIp = IAMUtil.isValid(currentRequest) ? currentRequest.getRemoteAddr() : null;
					com.zoho.accounts.internal.audit.AuditProxy.getAuditAPI().sendCustomInfoUpdateNotification(zid, serviceName, moduleCode, customFields, String.valueOf(zuid), remoteIp);
					return true;
				}
				return false;
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "Exception while updating customFields to CRM Signup potential in " + module + " module for zuid :" + zuid, ex);
			}
		}
		else {
			throw new IAMException(IAMErrorCode.U127);
		}
		return false;
	}

	private boolean pushUserCloseToCRM(int orgType, long zuid) throws IAMException {
		boolean isPushed = false;
		try {
			User user = Util.USERAPI.getUser(zuid);
			if (user == null) {
				throw new IAMException(IAMErrorCode.U101);
			}
			if (!user.isActive()) {
				throw new IAMException(IAMErrorCode.U120);
			}
			String serviceName = null;
			// App-account org types resolve the service name with the three-argument valueOf,
			// other types with the two-argument form.
			if (com.zoho.accounts.AccountsConstants.OrgType.isAppAccountType(orgType)) {
				com.zoho.accounts.AccountsConstants.OrgType sot = com.zoho.accounts.AccountsConstants.OrgType.valueOf(orgType, false, true);
				serviceName = sot.getServiceName ();
			}
			else {
				com.zoho.accounts.AccountsConstants.OrgType sot = com.zoho.accounts.AccountsConstants.OrgType.valueOf(orgType, false, false);
				serviceName = sot.getServiceName ();
			}
			if (IAMUtil.isValid(serviceName) && "true".equals(AppConfiguration.getConfiguration(serviceName, "push.close.user.potential.to.crm.services", "false"))) {
				// Both settings are compared as exact, case-sensitive strings. A value of "FALSE"
				// here, or "TRUE" for the key above, means nothing is pushed.
				if ("false".equals(AppConfiguration.getConfiguration(serviceName, "push.crm.is.bundle", "false"))) {
					com.zoho.accounts.internal.audit.AuditProxy.getAuditAPI().sendCRMUserServiceCloseNotification(com.zoho.accounts.AccountsConstants.CRMDataPushType.PUSH_SERVICE_CLOSE_DATA_TO_CRM, serviceName, user.getZuid());
					isPushed = true;
				}
			}
		}
		catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Exception while pushing crm close potential data", ex);
		}
		return isPushed;
	}

	@Override
	public boolean closePotential (int orgType, long zsoid, String zidType) throws IAMException {
		boolean isClosed = false;
		// Only "user", in any case, is handled, and the zsoid argument is used as the user's zuid.
		// Every other type returns false.
		if (zidType.equalsIgnoreCase("user")) {
			isClosed = pushUserCloseToCRM(orgType, zsoid);
		}
		return isClosed;
	}

	@Override
	public boolean associateProductionZid(int orgType, long zsoid, long productionZsoid) throws IAMException {
		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		validateServiceOrgStatus(sorg);
		
		// Only a non-production org can be linked.
		if (com.zoho.accounts.AccountsConstants.Environment.PRODUCTION.getasInt() == sorg.getEnvironment()) {
			throw new IAMException(IAMErrorCode.SORG147);
		}
		
		// -1 means no production link. Linking the same production org again returns false;
		// linking a different one raises SORG145.
		if (sorg.getProductionZid() != -1) {
			if (sorg.getProductionZid() == productionZsoid) {
				return false;
			}
			else {
				throw new IAMException(IAMErrorCode.SORG145);
			}
		}

		ServiceOrg prod= Util.serviceOrgAPI.getServiceOrg(orgType, productionZsoid);
		validateServiceOrgStatus(prod);
		
		// The linked org must itself be production.
		if (com.zoho.accounts.AccountsConstants.Environment.PRODUCTION.getasInt() != prod.getEnvironment()) {
			throw new IAMException(IAMErrorCode.SORG146);
		}
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		try {
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration serviceOrgConfiguration = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder()
																					.setConfigName(com.zoho.accounts.internal.util.AccountsInternalConst.AppServiceConfiguration.PRODUCTION_ZID.getConfigName())
																					.setConfigValue(String.valueOf(productionZsoid))
																					.build();
			AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zsoid, orgType).POST(serviceOrgConfiguration);
			return true;
		}
		catch (ResourceException e) {
			com.zoho.accounts.internal.util.Util.throwIAMException(e);
		}
		return false;
	}
	
	@Override
	public boolean removeProductionZid(int orgType, long zsoid) throws IAMException {
		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		validateServiceOrgStatus(sorg);
		
		// Returns false when there is no link to remove.
		if (sorg.getProductionZid() == -1) {
			return false;
		}
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zsoid, orgType, com.zoho.accounts.internal.util.AccountsInternalConst.AppServiceConfiguration.PRODUCTION_ZID.getConfigName()));
	}

	@Override
	public Long[] getAssociatedZSOIDS(int orgType, long productionZsoid) throws IAMException {
		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, productionZsoid);
		validateServiceOrgStatus(sorg);
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		Criteria crit = new Criteria(AccountsInternal.RESOURCE.SERVICEORGPRODUCTIONZSOID.PRODUCTION_ZSOID, productionZsoid);
		try {
			AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID [] prodZSOIDs = AccountsInternal.getServiceOrgProductionZSOIDURI(orgOrgType).getQueryString()
																													.setCriteria(crit)
																													.build()
																													.GETS();
			// No associated orgs gives null, not an empty array. getAssociatedServiceOrgs passes
			// this on as null.
			if (prodZSOIDs != null && prodZSOIDs.length > 0) {
				Long [] zsoids = new Long[prodZSOIDs.length];
				int i = 0;
				for (AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID prodZSOID : prodZSOIDs) {
					// Output order follows the order of the response rows.
					zsoids[i++] = IAMUtil.getLong(prodZSOID.getSubZsoid());
				}
				return zsoids;
			}
		}
		catch (ResourceException e) {
			com.zoho.accounts.internal.util.Util.throwIAMException(e);
		}
		return null;
	}

	@Override
	public List<ServiceOrg> getAssociatedServiceOrgs(int orgType, long productionZsoid) throws IAMException {
		Long [] zsoids = getAssociatedZSOIDS(orgType, productionZsoid);
		if (zsoids != null && zsoids.length > 0) {
			return Util.serviceOrgAPI.getServiceOrgs(orgType, zsoids);
		}
		return null;
	}

}

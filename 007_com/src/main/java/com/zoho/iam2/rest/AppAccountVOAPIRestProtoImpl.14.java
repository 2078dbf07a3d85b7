package com.zoho.iam2.rest;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.InvitedUser;
import com.adventnet.iam.ManagedDeviceDetails;
import com.adventnet.iam.ManagedDeviceDetailsUsers;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.User;
import com.adventnet.iam.api.AppAccountVOInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.util.ThreadLocalObjects;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements the app-account internal API over the Accounts REST proto resources: directory
 * invitations, managed devices and service-org ZAID links.
 */
public class AppAccountVOAPIRestProtoImpl extends Cacheable implements AppAccountVOInternalAPI {
	
	public static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());

	/**
	 * Resolves the org type, checks that the current user has a role on the service org ("sorg")
	 * or app account ("appaccount") named by zid, and only then sets the thread-local flags. An
	 * unknown org type fails with AA115 before any role check.
	 */
	private void validateUserToAddorInviteToDirectory(int orgType, String zid) throws IAMException{
		AccountsConstants.OrgType orgTypeObj = AccountsConstants.OrgType.valueOf(orgType, false, true,true);
		if(orgTypeObj == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		
		String zidType= null;
		if(orgTypeObj.isServiceOrg()) {
			zidType = "sorg";
		}
		else {
			zidType = "appaccount";
		}
		
		
		AppModelUtil.validateCurrentUserRoleForAPIAccess(orgType, zid, zidType, true);
		// These flags let later calls on this thread skip the API ACL and invitation role checks.
		// They are set only after the role check above has passed.
		ThreadLocalObjects.addToThreadLocal("ignore_api_acl", Boolean.TRUE.toString());
		ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck", Boolean.TRUE.toString());
		
	}

	public int addUserToDirectory(int type, String zaaid, int serviceType, String serviceZID, InvitedUser invitedUser) throws IAMException {
		
		// The caller's role is checked before the invitee is looked at, so an unauthorized caller
		// fails on the role even when invitedUser is null.
		validateUserToAddorInviteToDirectory(serviceType, serviceZID);
		if(invitedUser == null) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}

		// A valid ZUID means the invitee is an existing user. Otherwise the invitee is added as a
		// new user, identified by email.
		if (IAMUtil.isValid(invitedUser.getZuid())) {
			return addExistingUserToDirectory(type, zaaid, serviceZID, invitedUser);
		}
		return addNewUserToDirectory(type, zaaid, serviceZID, invitedUser);
	}

	/**
	 * Each invitee is processed on its own, and every item re-runs the role check. A failure is
	 * stored as that user's error code and does not stop the batch. An empty list gives an empty
	 * map.
	 */
	public Map<String, String> addUserToDirectory(int type, String zaaid, int serviceType, String serviceZID, List<InvitedUser> invitedUsers) throws IAMException {

		if(invitedUsers == null) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		String userKey;
		int result;
		IAMException exception;
		Map<String, String> resultMap = new HashMap<String, String>();
		
		for (InvitedUser invitedUser : invitedUsers) {

			// Results are keyed by ZUID when valid, else by email. If two invitees share a key,
			// the later result replaces the earlier one.
			userKey = IAMUtil.isValid(invitedUser.getZuid()) ? invitedUser.getZuid() : invitedUser.getEmailId();
			try {
				result = addUserToDirectory(type, zaaid, serviceType, serviceZID, invitedUser);
				resultMap.put(userKey, String.valueOf(result));
			} catch (IAMException e) {
				exception = e;
				resultMap.put(userKey, exception.getErrorCode());
			}
		}

		return resultMap;
		
	}
	/**
	 * Maps a sub-org type to its parent org type. If the parent does not support external users,
	 * this returns -1 when isSilent is true and throws AA121 otherwise.
	 */
	private int getParentOrgType(int orgType, boolean isSilent) throws IAMException {
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true); 
		AccountsConstants.OrgType oit = AccountsConstants.OrgType.valueOf(orgOrgType, false, true);
		AccountsInternalConst.OrgTypeDetail det = AccountsInternalConst.OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(oit);
		
		if(!det.isExternalUserSupportAdded()) {
			if(isSilent) {
				return -1;
			}
			throw new IAMException(IAMException.IAMErrorCode.AA121);
		}
		else {
			return orgOrgType;
		}
	}
	/**
	 * Returns null, not an empty list, for no input or when no accounts are found. IDs with no
	 * matching account are skipped. More than 1000 IDs fail with U122.
	 */
	private List<AppAccount> getExternalAppAccounts(int orgType, Long[] zaaids) throws IAMException{
		if(zaaids == null || zaaids.length < 1) {
			return null;
		}
		
		if(zaaids.length > 1000) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		List<AppAccount>  apps = new ArrayList<AppAccount>();
		AppAccount appAccount = null;
		for(Long zaaid : zaaids) {
			appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid.longValue());
			if(appAccount != null) {
				apps.add(appAccount);
			}
		}
		return apps.size() > 0 ? apps : null;
	}
	
	/**
	 * Builds a token of the form "apiToken:zaaid:tokenSalt", e.g. "t1:42:s9". Invalid input
	 * returns null. Errors other than IAMException are logged and also return null.
	 */
	public String generateManagedDeviceToken(int type, String zaaid, String mdmDeviceId, String displayName)
			throws IAMException {
		if(Util.isValid(zaaid) && Util.isValid(mdmDeviceId)) {
			try {
				validateAppAccountStatus(type, Long.parseLong(zaaid));
				String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
				AccountsProto.Account.ManagedDevice managedDevice = AccountsProto.Account.ManagedDevice.newBuilder().setMdmToken(mdmDeviceId).setDisplayId(displayName).build();
				Accounts.ManagedDeviceURI uri = Accounts.getManagedDeviceURI(zaid);
				Accounts.ManagedDeviceURI resp = uri.POST(managedDevice);
				managedDevice = resp.GET();
				// The API token is read as an attribute of the request URI after the POST, not
				// from the returned device.
				String apiToken = (String) uri.getAttribute("_tok");
				return apiToken+":"+zaaid+":"+managedDevice.getTokenSalt();
			} catch (Exception e) {
				if(e instanceof IAMException) {
					throw (IAMException)e;
				}
				LOGGER.log(Level.SEVERE, "Exception while generating managed Device Token", e);
			}
		}
		return null;
	}
	
	@Override
	public boolean updateManagedDeviceStatus(long zaaid, int type, String apiToken, ManagedDeviceDetails.DeviceTokenStatus status,
			ManagedDeviceDetails.ManagedDeviceRestrictedType restrictedType) throws IAMException {
		return updateManagedDeviceStatus(zaaid, type, apiToken, status, restrictedType, false);
	}

	/**
	 * Sends only the fields that differ from the stored device. Returns true when nothing differs
	 * or after the PUT. Returns false for an invalid token, when both status and restrictedType
	 * are null, or when no device matches.
	 */
	public boolean updateManagedDeviceStatus(long zaaid, int type, String token, ManagedDeviceDetails.DeviceTokenStatus status,
			ManagedDeviceDetails.ManagedDeviceRestrictedType restrictedType, boolean isMdmToken) throws IAMException {

		if(IAMUtil.isValid(token) && (status !=null || restrictedType != null)) {
			try {
				String zoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
				if(zoid == null) {
					throw new IAMException(IAMException.IAMErrorCode.AA103);
				}
				// The app-account authorization check runs only when the request has a current app
				// account. Without one, no check is made here.
				AppAccount acc = IAMUtil.getCurrentAppAccount();
				if(acc != null) {
					User currentUser = IAMUtil.getCurrentUser();
					if(!OAuthAPIRestProtoImpl.isUserAuthorized(OAuthToken.ZIDType.APPACCOUNT, acc.getOrgType(), acc.getZAAID(), currentUser.getZUID(), true)) {
						throw new IAMException(IAMException.IAMErrorCode.ACL01);
					}
				}
				Criteria criteria = null;
				if(isMdmToken) {
					criteria = new Criteria(Accounts.RESOURCE.MANAGEDDEVICE.MDM_TOKEN, token);
				}
				else {
					// A non-MDM token matches either its plain or its EAR-encrypted stored form,
					// so devices stored either way are found.
					criteria = new Criteria(Accounts.RESOURCE.MANAGEDDEVICE.API_TOKEN, token);
					criteria.or(new Criteria(Accounts.RESOURCE.MANAGEDDEVICE.API_TOKEN, CryptoUtil.EAREncrypt(com.zoho.accounts.internal.util.Util.getMdmEAREncLabel(), token, true)));
				}
				
				Accounts.ManagedDeviceURI uri = Accounts.getManagedDeviceURI(zoid).getQueryString().setCriteria(criteria).build();
				AccountsProto.Account.ManagedDevice dev = uri.GET();
				if(dev == null) {
					return false;
				}
				AccountsProto.Account.ManagedDevice.Builder md = AccountsProto.Account.ManagedDevice.newBuilder();
				// Stays true only if neither field needs a change. In that case the PUT is
				// skipped.
				boolean statusUpdated = true;
				if(status != null && status.getStatus() != dev.getStatus()) {
					md.setStatus(status.getStatus());
					statusUpdated = false;
				}
				if(restrictedType != null && restrictedType.getRestrictedType() != dev.getRestrictedType()) {
					md.setRestrictedType(restrictedType.getRestrictedType());
					statusUpdated = false;
				}
				if(statusUpdated) {
					return true;
				}
				uri.PUT(md.build());
				return true;
			} catch (Exception e) {
				// Every failure is logged. IAMException passes through and any other exception is
				// wrapped as Z101.
				LOGGER.log(Level.SEVERE, "Exception while updating managedDevice status ", e);
				if(e instanceof IAMException) {
					throw (IAMException)e;
				}
				throw new IAMException(IAMException.IAMErrorCode.Z101, e);
			}
		}
		return false;
	}

	/**
	 * The given apiToken is matched against the MDM token column. The device's own API token is
	 * then used to address its users resource. Returns false unless apiToken, zid and zidType are
	 * all valid.
	 */
	public boolean addUserToDevice(long zaaid, int type, String apiToken, String zid, ManagedDeviceDetailsUsers.ManagedDevicesZIDType zidType) throws IAMException {
		if(IAMUtil.isValid(new Object[]{apiToken, zid, zidType})) {
			try {
				String zoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
				if(zoid == null) {
					throw new IAMException(IAMException.IAMErrorCode.AA103);
				}
				AppAccount acc = IAMUtil.getCurrentAppAccount();
				if(acc != null) {
					User currentUser = IAMUtil.getCurrentUser();
					if(!OAuthAPIRestProtoImpl.isUserAuthorized(OAuthToken.ZIDType.APPACCOUNT, acc.getOrgType(), acc.getZAAID(), currentUser.getZUID(), true)) {
						throw new IAMException(IAMException.IAMErrorCode.ACL01);
					}
				}
				
				// If no device matches, the dereference below fails and surfaces as Z101.
				AccountsProto.Account.ManagedDevice device = Accounts.getManagedDeviceURI(zoid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.MANAGEDDEVICE.MDM_TOKEN, apiToken)).build().GET();
				AccountsProto.Account.ManagedDevice.ManagedDeviceUsers user = AccountsProto.Account.ManagedDevice.ManagedDeviceUsers.newBuilder().setZid(zid).setZidType(zidType.getType()).build();
				Accounts.getManagedDeviceUsersURI(zoid, device.getApiToken()).POST(user);
				return true;
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while adding user/group to device ", e);
				if(e instanceof IAMException) {
					throw (IAMException)e;
				}
				throw new IAMException(IAMException.IAMErrorCode.Z101, e);
			}
		}
		return false;
		
	}
	
	@Override
	public boolean removeUserFromDevice(long zaaid, int type, String apiToken, String zid) throws IAMException {
		return removeUserFromDevice(zaaid, type, apiToken, zid, false);
	}
	
	public boolean removeUserFromDevice(long zaaid, int type, String token, String zid, boolean isMdmToken) throws IAMException {
		if(IAMUtil.isValid(new Object[]{token, zid})) {
			try {
				String zoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
				if(!IAMUtil.isValid(zoid)) {
					throw new IAMException(IAMException.IAMErrorCode.AA103);
				}
				AppAccount acc = IAMUtil.getCurrentAppAccount();
				if(acc != null) {
					User currentUser = IAMUtil.getCurrentUser();
					if(!OAuthAPIRestProtoImpl.isUserAuthorized(OAuthToken.ZIDType.APPACCOUNT, acc.getOrgType(), acc.getZAAID(), currentUser.getZUID(), true)) {
						throw new IAMException(IAMException.IAMErrorCode.ACL01);
					}
				}
				// Only the user mapping for this zid on the device matching the token is selected.
				// With a non-MDM token, both the plain and the encrypted form match.
				Criteria criteria = new Criteria(Accounts.RESOURCE.MANAGEDDEVICEUSERS.ZID, zid);
				if(isMdmToken) {
					criteria.and(new Criteria(Accounts.RESOURCE.MANAGEDDEVICE.MDM_TOKEN, token));
				}
				else {
					Criteria apiTokenCriteria = new Criteria(Accounts.RESOURCE.MANAGEDDEVICE.API_TOKEN, token);
					apiTokenCriteria.or(new Criteria(Accounts.RESOURCE.MANAGEDDEVICE.API_TOKEN, CryptoUtil.EAREncrypt(com.zoho.accounts.internal.util.Util.getMdmEAREncLabel(), token, true)));
					criteria.and(apiTokenCriteria);
				}
				
				// The rows to delete are chosen by the criteria, not by the device segment of the
				// path.
				return Accounts.getManagedDeviceUsersURI(zoid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(criteria).build().DELETE();
			} catch(Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while removing user/group from device ", e);
				if(e instanceof IAMException) {
					throw (IAMException)e;
				}
				throw new IAMException(IAMException.IAMErrorCode.Z101, e);
			}
		}
		return false;
	}
	@Override
	public boolean removeDevice(long zaaid, int type, String apiToken) throws IAMException {
		return removeDevice(zaaid, type, apiToken, false);
	}

	public boolean removeDevice(long zaaid, int type, String token, boolean isMdmToken) throws IAMException {
		if(IAMUtil.isValid(token)) {
			try {
				String zoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
				if(zoid == null) {
					throw new IAMException(IAMException.IAMErrorCode.AA103);
				}
				AppAccount acc = IAMUtil.getCurrentAppAccount();
				if(acc != null) {
					User currentUser = IAMUtil.getCurrentUser();
					if(!OAuthAPIRestProtoImpl.isUserAuthorized(OAuthToken.ZIDType.APPACCOUNT, acc.getOrgType(), acc.getZAAID(), currentUser.getZUID(), true)) {
						throw new IAMException(IAMException.IAMErrorCode.ACL01);
					}
				}
				Criteria criteria = null;
				if(isMdmToken) {
					criteria = new Criteria(Accounts.RESOURCE.MANAGEDDEVICE.MDM_TOKEN, token);
				}
				else {
					criteria = new Criteria(Accounts.RESOURCE.MANAGEDDEVICE.API_TOKEN, token);
					criteria.or(new Criteria(Accounts.RESOURCE.MANAGEDDEVICE.API_TOKEN, CryptoUtil.EAREncrypt(com.zoho.accounts.internal.util.Util.getMdmEAREncLabel(), token, true)));
				}
				
				// The result is whatever the DELETE call reports for the matching device.
				return Accounts.getManagedDeviceURI(zoid).getQueryString().setCriteria(criteria).build().DELETE();
			} catch(Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while removing device ", e);
				if(e instanceof IAMException) {
					throw (IAMException)e;
				}
				throw new IAMException(IAMException.IAMErrorCode.Z101, e);
			}
		}
		return false;
	}

	/**
	 * Returns null, not an empty list, when the org has no devices. Details are fetched once per
	 * device by its API token.
	 */
	@Override
	public List<ManagedDeviceDetails> getAllManagedDevices(long zaaid, int type) throws IAMException {
		
		List<ManagedDeviceDetails> deviceDetails = null;
		try {
			String zoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
			if(!IAMUtil.isValid(zoid)) {
				throw new IAMException(IAMException.IAMErrorCode.AA103);
			}
			AccountsProto.Account.ManagedDevice[] devices = Accounts.getManagedDeviceURI(zoid).GETS();
			if(devices != null && devices.length > 0) {
				deviceDetails = new ArrayList<ManagedDeviceDetails>();
				for(AccountsProto.Account.ManagedDevice device : devices) {
					deviceDetails.add(Util.ORGAPI.getManagedDeviceDetails(Long.toString(zaaid), device.getApiToken(), false));
				}
			}
		} 
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting managed devices ", e);
			if(e instanceof IAMException) {
				throw (IAMException)e;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
		
		
		return deviceDetails;
	}
	
	/**
	 * A null score or NONE is treated as invalid input and returns false. An unchanged score
	 * returns true without a PUT.
	 */
	public boolean updateManagedDeviceSecurityScore(long zaaid, int type, String token, ManagedDeviceDetails.DeviceSecurityScore score, boolean isMdmToken) throws IAMException {

		if(IAMUtil.isValid(new Object[]{token, score}) && score != ManagedDeviceDetails.DeviceSecurityScore.NONE) {
			try {
				String zoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
				if(zoid == null) {
					throw new IAMException(IAMException.IAMErrorCode.AA103);
				}
				AppAccount acc = IAMUtil.getCurrentAppAccount();
				if(acc != null) {
					User currentUser = IAMUtil.getCurrentUser();
					if(!OAuthAPIRestProtoImpl.isUserAuthorized(OAuthToken.ZIDType.APPACCOUNT, acc.getOrgType(), acc.getZAAID(), currentUser.getZUID(), true)) {
						throw new IAMException(IAMException.IAMErrorCode.ACL01);
					}
				}
				Criteria criteria = null;
				if(isMdmToken) {
					criteria = new Criteria(Accounts.RESOURCE.MANAGEDDEVICE.MDM_TOKEN, token);
				}
				else {
					criteria = new Criteria(Accounts.RESOURCE.MANAGEDDEVICE.API_TOKEN, token);
					criteria.or(new Criteria(Accounts.RESOURCE.MANAGEDDEVICE.API_TOKEN, CryptoUtil.EAREncrypt(com.zoho.accounts.internal.util.Util.getMdmEAREncLabel(), token, true)));
				}
				
				Accounts.ManagedDeviceURI uri = Accounts.getManagedDeviceURI(zoid).getQueryString().setCriteria(criteria).build();
				AccountsProto.Account.ManagedDevice dev = uri.GET();
				if(dev == null) {
					return false;
				}
				if(dev.getSecurityScore() == score.getScore()) {
					return true;
				}
				uri.PUT(AccountsProto.Account.ManagedDevice.newBuilder().setSecurityScore(score.getScore()).build());
				return true;
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while updating device security score ", e);
				if(e instanceof IAMException) {
					throw (IAMException)e;
				}
				throw new IAMException(IAMException.IAMErrorCode.Z101, e);
			}
		}
		return false;
	}

	/**
	 * If no service org exists for this app account and sub-org type, one is created, with the
	 * sub-service and the ZAID attached. Otherwise only the ZAID is added to the existing service
	 * org.
	 */
	public boolean addAppAccountZAID(int orgType, String zaaid, String zaid) throws IAMException {
		int parentOrg = ServiceOrgUtil.getconvertedOrgType(orgType, true);
		AccountsInternalProto.ServiceOrgType.ServiceOrg sorg = RestProtoUtil.GET(AccountsInternal.getServiceOrgURI(parentOrg, zaaid).addSubResource(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.table(),
																												new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE, orgType))
											);
		if(sorg == null) {
			AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, Long.parseLong(zaaid));
			// The app account's status is validated only on the creation path. Adding a ZAID to an
			// existing service org skips this check.
			validateAppAccountStatus(appAcc);
			AccountsInternalProto.ServiceOrgType sorgType = RestProtoUtil.GET(AccountsInternal.getServiceOrgTypeURI(parentOrg));
			// The service org type must exist before a service org can be posted under it, so it
			// is created first when missing.
			if(sorgType == null) {
				AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(parentOrg, false, true, true);
				RestProtoUtil.POST(AccountsInternal.getServiceOrgTypeURI().addAttribute("__ORG_TYPE__", parentOrg), AccountsInternalProto.ServiceOrgType.newBuilder()
																																	.setOrgType(parentOrg)
																																	.setServiceName(sot.getServiceName())
																																	.build());
			}	
			AccountsInternalProto.ServiceOrgType.ServiceOrg.Builder serviceOrgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.newBuilder();
			AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appAcc.isExposed());
			// Falls back to NORMAL_ORG when the account's exposed flag maps to no known type.
			if(exposedType == null) {
				exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
			}
			int isExposed = exposedType.getType();
			int environment = AccountsConstants.Environment.getValidEnvironment(appAcc.getEnvironment());
			serviceOrgB.setOrgName(appAcc.getOrgName())
						.setDescription(appAcc.getDescription())
						.setCreatedBy(String.valueOf(appAcc.getCreatedBy()))
						.setIsExposed(isExposed)
						.setEnvironment(environment)
						.setZsoid(zaaid);

			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder suborg = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder()
														.setSubOrgType(orgType)
														.setDescription(appAcc.getDescription())
														.setZuid(String.valueOf(appAcc.getCreatedBy()))
														.setIsExposed(isExposed)
														.setEnvironment(environment);
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID.Builder sorgZaid = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID.newBuilder().setZaid(zaid);
			serviceOrgB.addServiceOrgSubService(suborg)
						.addServiceOrgZAID(sorgZaid);
			// Posted in service migration mode, with the app account ID reused as the zsoid.
			RestProtoUtil.POST(AccountsInternal.getServiceOrgURI(parentOrg).addAttribute(AccountsInternalConst.Attributes.SERVICE_MIGRATION_MODE.getValue(), "true"), serviceOrgB.build()).getResourceInstance();
			
		}
		else {
			RestProtoUtil.POST(AccountsInternal.getServiceOrgZAIDURI(parentOrg, zaaid), AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID.newBuilder().setZaid(zaid).build());
		}
		return true;
	}
	
	public boolean deleteAppAccountZAID(int orgType, String zaaid, String zaid) throws IAMException {
		// The parent org type is derived the same way it is used to address the ZAID link in
		// addAppAccountZAID.
		int parentOrg = ServiceOrgUtil.getconvertedOrgType(orgType);
		return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgZAIDURI(parentOrg, zaaid, zaid));
	}

}

package com.zoho.iam2.rest;
import com.adventnet.iam.Address;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.LRUCacheMap;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.BeanProxy;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.photo.servlet.SavePhoto;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Service org operations backed by REST proto resources. Across these methods a zsoid or zuid of
 * -1 means "none": it gives an early false or null return, or, in setDefaultSoid, it clears the
 * default.
 */
public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI {

	private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());

	/**
	 * Returns false for zsoid -1 without touching storage. A ResourceException from the photo
	 * store is rethrown as IAMException Z101.
	 */
	public boolean deleteServiceOrgLogo(int orgType, long zsoid) throws IAMException {
		if (zsoid == -1) {
			return false;
		}
		try {
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			return SavePhoto.deleteFile(new PhotoUtil.PhotoRequestInfo(orgOrgType, String.valueOf(zsoid), PhotoUtil.Type.SERVICEORG));
		}
		catch (ResourceException ex) {
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
	}

	/**
	 * Always returns true whether or not the preference changed. Only an IAMException signals
	 * failure.
	 */
	public boolean changePreference(int orgType, long zsoid,long zuid) throws IAMException {
		setDefaultSoid(orgType, zsoid, zuid);
		return true;
	}

	/**
	 * Goes through Util.serviceOrgAPI rather than this instance, pinned to the PRODUCTION
	 * environment.
	 */
	public boolean setDefaultSoid(int orgType, long zsoid, long zuid) throws IAMException {
		return Util.serviceOrgAPI.setDefaultSoid(orgType, zsoid, zuid,AccountsConstants.Environment.PRODUCTION.getasInt());
	}

	/**
	 * zsoid -1 clears the user's default org for the app. Otherwise the org must exist (SORG108),
	 * be enabled (SORG111) and have the user as a member (SORG103). The spam check runs before any
	 * lookup, so a flagged user fails even when nothing would change.
	 */
	@Override
	public boolean setDefaultSoid(int orgType, long zsoid, long zuid, int env) throws IAMException {

		if(zuid == -1)
		{
			return false;
		}
		// The environment is normalised first because both the migration branch and the preference
		// key depend on it.
		int environment = AccountsConstants.Environment.getValidEnvironment(env);
		Util.checkUserSpamStatus(zuid);

		String zaid = Util.USERAPI.getZAIDFromZUID(String.valueOf(zuid));

		if (zaid == null) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		String appID = ServiceOrgUtil.getServiceAppID(orgType);
		if(appID == null){
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}

		// Once service details are migrated, the default account is also kept in the user's service details
		if(environment == AccountsConstants.Environment.PRODUCTION.getasInt() && "true".equals(AccountsConfiguration.getConfiguration("default.servicedetails.migrated", "false"))){
			// Clearing writes an empty default account, and only when service details already
			// exist. Without details, no record is created just to hold a blank.
			if(zsoid == -1){
				AccountsProto.Account.User.UserServiceDetails pref = (AccountsProto.Account.User.UserServiceDetails) RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, Long.valueOf(zuid), appID));
				if(pref != null) {
					RestProtoUtil.POSTonPUT(Accounts.getUserServiceDetailsURI(zaid, Long.valueOf(zuid), appID), AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(appID).setDefaultAppAccount("").build());
				}
			}
			else
			{
				// The same org and membership checks run here so the service details are never
				// written for an invalid org. They run again below for the preference.
				ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
				if(serviceOrg == null)
				{
					throw new IAMException(IAMException.IAMErrorCode.SORG108);
				}
				if(!serviceOrg.isEnabled())
				{
					throw new IAMException(IAMException.IAMErrorCode.SORG111);
				}
				ServiceOrgMember member = Util.serviceOrgAPI.getMember(orgType,zsoid,zuid);
				if(member == null)
				{
					throw new IAMException(IAMException.IAMErrorCode.SORG103);
				}
				RestProtoUtil.POSTonPUT(Accounts.getUserServiceDetailsURI(zaid, String.valueOf(zuid), appID), AccountsProto.Account.User.UserServiceDetails.newBuilder().setDefaultAppAccount(String.valueOf(zsoid)).build());
			}
		}
		// The preference key varies by environment, so each environment keeps its own default org.
		String key = Util.getDefaultOrgKey(environment);
		AccountsProto.Account.User.UserServiceDetails.UserServicePreference pref = (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) RestProtoUtil.GET(Accounts.getUserServicePreferenceURI(zaid,Long.valueOf(zuid),appID,key));
		// Returns false when there was no preference to delete, which tells callers nothing
		// changed.
		if(zsoid == -1)
		{
			if(pref != null) {
				return RestProtoUtil.DELETE(Accounts.getUserServicePreferenceURI(zaid,Long.valueOf(zuid),appID,key));
			}
			else {
				return false;
			}
		}
		
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
        if(serviceOrg == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if(!serviceOrg.isEnabled())
        {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        ServiceOrgMember member = Util.serviceOrgAPI.getMember(orgType,zsoid,zuid);
        if(member == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.SORG103);
        }
        if(pref != null) {
            // The stored value is the zsoid as a decimal string. An equal value skips the write
            // and returns false.
            if(pref.getPreferenceValue().equalsIgnoreCase(String.valueOf(zsoid))) {
                return false;
            }
            else {
            	return RestProtoUtil.PUT(Accounts.getUserServicePreferenceURI(zaid,String.valueOf(zuid),appID,key), AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(zsoid)).build()) != null;
            }
        }
        else {
			// With no preference yet, the write depends on whether the app's service details
			// exist. If they don't, details and preference are created in one POST on the
			// user-level URI. If they do, only the preference is posted under them.
			AccountsProto.Account.User.UserServiceDetails usd = (AccountsProto.Account.User.UserServiceDetails) RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid,Long.valueOf(zuid),appID));
			if (usd == null) {
	            	AccountsProto.Account.User.UserServiceDetails.Builder usdb = AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(appID);
	            	usdb.addUserServicePreference(AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(zsoid)));
	            	return RestProtoUtil.POST(Accounts.getUserServiceDetailsURI(zaid,String.valueOf(zuid)),usdb.build()) != null;
	            }
			return RestProtoUtil.POST(Accounts.getUserServicePreferenceURI(zaid,String.valueOf(zuid),appID,key),AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(zsoid)).build()) != null;
        }
    }

	@Override
	public long getZAID(int orgType, long zsoid) throws IAMException {
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
        if(serviceOrg == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        // Only orgs migrated to an org have a ZAID; any other org gives SORG112.
        if(!serviceOrg.isMigratedToOrg())
        {
            throw new IAMException(IAMException.IAMErrorCode.SORG112);
        }
        AgentResourceProto.ZAID.ZAAID zaaid = (AgentResourceProto.ZAID.ZAAID)RestProtoUtil.GET(AgentResource.getZAAIDURI("_@DOUBLE_SLASH@", Long.valueOf(zsoid)));
        if(zaaid != null) {
        		return IAMUtil.getLong(zaaid.getZaid());
        }
        else {
        		// -1 means the org is migrated but has no ZAAID record.
        		return -1L;
        }
	}
	
	// Caches the org type of a zsoid when the bean cache is disabled
	private static LRUCacheMap<Long, Integer> zsoidVsOrgTypeMap = new LRUCacheMap<>(50000, 500, 30, TimeUnit.MINUTES);

	/**
	 * zsoid -1 maps to org type -1 without a lookup. The local map is used only when the bean
	 * cache is off; with it on, every call reads the DB.
	 */
	@Override
	public int getRunAsGroupServiceOrgType(long zsoid) throws IAMException {
		if (zsoid == -1) {
			return -1;
		}
		if (!BeanProxy.isCacheEnabled()) {
			Integer orgType = zsoidVsOrgTypeMap.get(zsoid);
			if (orgType == null) {
				orgType = ServiceOrgUtil.getOrgTypeFromDB(zsoid);
				// Nothing here evicts or updates an entry, so a cached org type is served until
				// the map drops it.
				zsoidVsOrgTypeMap.put(zsoid, orgType);
			}
			return orgType;
		}
		return ServiceOrgUtil.getOrgTypeFromDB(zsoid);
	}

	/**
	 * Rejects -1 ids, an accountType below 1 or an invalid name with Z103. The org must exist and
	 * be enabled. The mapping is stored under the converted org type.
	 */
	@Override
	public boolean addAccountName(int orgType, long zsoid, int accountType, String accountName) throws IAMException {
		if(orgType == -1 || zsoid == -1 || accountType < 1 || !IAMUtil.isValid(accountName))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
        if(serviceOrg == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if(!serviceOrg.isEnabled())
        {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

		RestProtoUtil.POST(AccountsInternal.getServiceOrgAccountMappingURI(Integer.valueOf(orgOrgType), Long.valueOf(zsoid)), AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping.newBuilder().setAccountType(accountType).setAccountName(accountName).build());
		// The POST result is not checked, so true means only that no exception was thrown.
		return true;
	}

	@Override
	public boolean deleteAccountName(int orgType, long zsoid, int accountType, String accountName) throws IAMException {

		if (zsoid == -1) {
			return false;
		}
		
		// Only mappings matching both the type and the name are deleted. Unlike addAccountName,
		// the arguments are not validated.
		Criteria criteria = (new Criteria(AccountsInternal.RESOURCE.SERVICEORGACCOUNTMAPPING.ACCOUNT_TYPE,accountType)).and(AccountsInternal.RESOURCE.SERVICEORGACCOUNTMAPPING.ACCOUNT_NAME, accountName);
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		URI uri = AccountsInternal.getServiceOrgAccountMappingURI(orgOrgType, zsoid).getQueryString().setCriteria(criteria).build();
		return RestProtoUtil.DELETE(uri);
	}
	
	public boolean deleteAllAccountNames(int orgType,long zsoid) throws IAMException {

		if (zsoid == -1) {
			return false;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		// A type with no converted form is rejected before any request is made.
		if (orgOrgType == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		try {
			URI uri = AccountsInternal.getServiceOrgAccountMappingURI(orgOrgType, zsoid);
			return RestProtoUtil.DELETE(uri);
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while deleting AccountNames for the serviceorg {0}, ex - {1}", new Object[] { zsoid, e });
		}
		return false;
	}

	public List<String> getAccountNames(int orgType, long zsoid, int accountType) throws IAMException {
		if (orgType == -1 || zsoid == -1 || accountType < 1) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		URI uri = AccountsInternal.getServiceOrgAccountMappingURI(orgOrgType, zsoid);
		// Filters by account type only, so every name of that type is returned.
		uri.getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGACCOUNTMAPPING.ACCOUNT_TYPE, accountType));
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping[] accountMappings = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping[]) RestProtoUtil.getAllMessages(uri);

		// null, not an empty list, when the lookup yields no messages.
		if (accountMappings == null)
		{
			return null;
		}
		List<String> accountNames = new ArrayList<String>(accountMappings.length);
		for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping soam : accountMappings)
		{
			accountNames.add(soam.getAccountName());
		}
		return accountNames;
	}

	@Override
	public List<ServiceOrg> getServiceOrgs(int orgType, int accountType, String accountName) throws IAMException {

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		
		Criteria criteria = (new Criteria(AccountsInternal.RESOURCE.SERVICEORGACCOUNTMAPPING.ACCOUNT_TYPE,accountType)).and(AccountsInternal.RESOURCE.SERVICEORGACCOUNTMAPPING.ACCOUNT_NAME, accountName);

		// -1 searches across all orgs of the type. Both the converted and the requested org type
		// are passed.
		AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(orgOrgType,-1L, orgType, criteria);
		AccountsInternalProto.ServiceOrgType.ServiceOrg[] serviceOrgs = (AccountsInternalProto.ServiceOrgType.ServiceOrg[]) RestProtoUtil.getAllMessages(uri);

		if (serviceOrgs == null)
		{
			return null;
		}
		List<ServiceOrg> serviceOrgList = new ArrayList<ServiceOrg>(serviceOrgs.length);
		for(AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg : serviceOrgs)
		{
			serviceOrgList.add(ProtoToZliteUtil.toServiceOrg(serviceOrg));
		}
		return serviceOrgList;

	}

	@Override
	public boolean updateServiceOrgAddress(int orgType, long zsoid, int addressType, Address address) throws IAMException {
		if (zsoid == -1) {
			return false;
		}
		if (!AccountsConstants.AddressType.isValidType(addressType)) {
			throw new IAMException(IAMException.IAMErrorCode.Z227);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		// A null address deletes the stored address of that type; otherwise it is created or
		// replaced.
		if (address != null) {
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress sorgAddress = ProtoToZliteUtil.toServiceOrgAddress(addressType, address);
			AccountsInternal.ServiceOrgAddressURI sorgAddressURI = AccountsInternal.getServiceOrgAddressURI(orgOrgType, zsoid, addressType);

			// The requested org type is sent as ORG_TYPE only when conversion changed it.
			if (orgOrgType != orgType) {
				sorgAddressURI.addAttribute("ORG_TYPE", String.valueOf(orgType));
			}
			RestProtoUtil.POSTonPUT(sorgAddressURI, sorgAddress);
		} else {
			RestProtoUtil.DELETE(AccountsInternal.getServiceOrgAddressURI(orgOrgType, zsoid, addressType));
		}
		return true;
	}

	@Override
	public Address getServiceOrgAddress(int orgType, long zsoid, int addressType) throws IAMException {
		if (zsoid == -1) {
			return null;
		}
		if (!AccountsConstants.AddressType.isValidType(addressType)) {
			throw new IAMException(IAMException.IAMErrorCode.Z227);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress sorgAddress = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress) RestProtoUtil.GET(AccountsInternal.getServiceOrgAddressURI(orgOrgType, zsoid, addressType));
		return ProtoToZliteUtil.toAddress(sorgAddress);
	}

	@Override
	public ServiceOrg getServiceOrg(int orgType, long zsoid, long zuid) throws IAMException {
		
		if (zsoid == -1) {
			return null;
		}
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		// The lookup is filtered to the member with this zuid.
		Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, zuid);
		AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(orgOrgType,zsoid, orgType, criteria);
		AccountsInternalProto.ServiceOrgType.ServiceOrg sOrg = (AccountsInternalProto.ServiceOrgType.ServiceOrg) RestProtoUtil.GET(uri);
		
		return ProtoToZliteUtil.toServiceOrg(sOrg);

	}

	public boolean associateDirectoryAccount(int orgType, long zsoid, long owner, long directoryZaaid, int newUserRole) throws IAMException {

		// Fixes the parent org type to DIRECTORY and passes true for the final flag.
		return associateAndSyncUsersToParentAccount(orgType, zsoid, owner, directoryZaaid, AccountsConstants.OrgType.DIRECTORY.getType(), newUserRole, true);
	}

	public boolean addServiceOrgForSoid(int orgType,long zsoid,long createdBy,List<ServiceOrgMember> members,int isExposedToUser,int environment) throws IAMException{
		if(zsoid == -1){
			return false;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

		// The parent org must already exist under the converted type, otherwise SORG108.
		AccountsInternalProto.ServiceOrgType.ServiceOrg sorg = (AccountsInternalProto.ServiceOrgType.ServiceOrg)RestProtoUtil.GET(AccountsInternal.getServiceOrgURI(Integer.valueOf(orgOrgType),Long.valueOf(zsoid)));
		if(sorg == null){
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(isExposedToUser);
		// An unknown exposure value falls back to NORMAL_ORG instead of failing.
		if(exposedType == null) {
			exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
		}
		int isExposed = exposedType.getType();

		environment = AccountsConstants.Environment.getValidEnvironment(environment);

		// The converted org type is registered only when it differs from the requested one.
		if(orgOrgType != orgType)
		{
			AppModelUtil.addOrgType(orgOrgType);
		}

		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder suborg = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder();
		suborg.setZuid(String.valueOf(createdBy)).setIsExposed(isExposed).setEnvironment(environment);
		// The sub service keeps the requested org type, while its URI uses the converted one.
		suborg.setSubOrgType(orgType);
		if(members != null){
			List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> newMembersList = convertToMemberProto(members);
			// An empty converted member list is only logged. The sub service is still created,
			// just without members.
			if(!newMembersList.isEmpty()){
				for ( AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member : newMembersList) {
					suborg.addServiceOrgMember(member);
				}
			}
			else{
				LOGGER.log(Level.INFO, "Empty serviceOrg Member list while adding serviceOrg for zsoid. ORG_TYPE {0}. ZSOID {1}", new Object [] { orgType, zsoid });		
			}
		}
		RestProtoUtil.POST(AccountsInternal.getServiceOrgSubServiceURI(Integer.valueOf(orgOrgType),Long.valueOf(zsoid)), suborg.build()).getResourceInstance();
		return true;
	}

}

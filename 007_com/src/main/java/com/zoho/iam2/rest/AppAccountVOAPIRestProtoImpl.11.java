package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrgDomain;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.AppAccountVOInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternal.RESOURCE;
import com.zoho.accounts.AccountsInternal.ServiceOrgMemberURI;
import com.zoho.accounts.AccountsInternal.ServiceOrgURI;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.OrgTypeDetail;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppAccountVOAPIRestProtoImpl extends Cacheable  implements AppAccountVOInternalAPI {

	public static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());

	//External User support
	private ServiceOrgMember.Builder getAsSorgMember(long zuid, String[] zarids) throws IAMException {
		String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
		AccountsProto.Account.User user = RestProtoUtil.GET(Accounts.getUserURI(zaid, zuid));
		// A missing, closed or spam user is only logged. The member is still built.
		if(user == null || user.getUserStatus() == 2 || user.getUserStatus() == 5) {
			LOGGER.log(Level.INFO, "User with zuid - {0} is marked closed/spam with status- {1}", new Object[] {zuid, user == null ? null : user.getUserStatus()});
		}
		ServiceOrgMember.Builder memberB = ServiceOrgMember.newBuilder();
		memberB.setZuid(String.valueOf(zuid));
		memberB.setUserRole(AppServiceMember.UserRole.EXTERNAL_USER.getRoleInt());
		memberB.setUserType(4);
		for (String zarid : zarids) {
			memberB.addServiceOrgMemberRole(ServiceOrgMember.ServiceOrgMemberRole.newBuilder().setZarid(zarid));
		}
		return memberB;
	}

	/**
	 * Same as the zuid form, plus the active flag taken from the member.
	 */
	private ServiceOrgMember.Builder getAsSorgMember(AccountMember member) throws IAMException {
		ServiceOrgMember.Builder asSorgMember = getAsSorgMember(member.getZUID(), (String[]) member.getZarids().toArray(new String[member.getZarids().size()]));
		asSorgMember.setIsActive(member.isActive() ? 1 : 0);
		return asSorgMember;
	}
	//external
	public List<AccountMember> getExternalMembers( int orgType, long zaaid, String zarid, int start, int limit ) throws IAMException {
		return getExternalMembers(orgType, zaaid, -1, zarid, start, limit);
	}

	private List<AccountMember> getExternalMembers( int orgType, long zaaid, int memberStatus, String zarid, int start, int limit ) throws IAMException {

		int orgOrgType = getParentOrgType(orgType, false);

		AppAccount currAppAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);

		// Members are listed only for an app account that exists.
		if ( null == currAppAcc ) {
			throw new IAMException(IAMErrorCode.AA122);
		}

		ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType);
		ServiceOrgMemberURI.ServiceOrgMemberURIQueryString qs = uri.getQueryString();
		qs.setLimit(start, limit);

		Criteria criteria = null;

		// An empty zarid or "-1" means no role filter. Any other zarid must be a valid role for
		// this org type.
		if(IAMUtil.isValid(zarid) && !"-1".equals(zarid)) {
			if(!ServiceOrgUtil.isValidRole(orgType, zarid)) {
				throw new IAMException(IAMException.IAMErrorCode.AA105);
			}

			criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.ZARID, zarid);
		}

		Criteria critMemStatus = null;

		// Status -1 adds no status filter. Statuses 0, 1 and 4 filter on that exact IS_ACTIVE
		// value. -2 matches active or inactive, and 2 uses the closed-member criteria.
		switch (memberStatus) {
			case 0:
			case 1:
			case 4:
				critMemStatus = new Criteria(RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, memberStatus);
				break;
			case -2:
				critMemStatus = new Criteria(RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, 1).or(new Criteria(RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, 0));
				break;
			case 2:
				critMemStatus = AppModelUtil.getCriteriaForClosedServiceOrgMember();
				break;

			default:
				break;
		}

		// With no role filter, the status filter alone becomes the query criteria. With a role
		// filter, the status filter is and-ed into it and set below.
		if(criteria == null && critMemStatus != null) {
			qs.setCriteria(critMemStatus);
		}
		else if(criteria != null && critMemStatus != null){
			criteria.and(critMemStatus);
		}

		if(criteria != null) qs.setCriteria(criteria);

		// Roles are loaded with each member so the converted AccountMember carries its zarids.
		qs.addSubResource(RESOURCE.SERVICEORGMEMBERROLE.table());

		ServiceOrgMember[] members = RestProtoUtil.GETS(uri);

		// A null response is passed on as null rather than an empty list.
		if ( members == null ) return null;

		List<AccountMember> serviceOrgList = new ArrayList<AccountMember>(members.length);

		for ( ServiceOrgMember member : members ) {
			serviceOrgList.add(ProtoToZliteUtil.toAccountMember(member));
		}

		return serviceOrgList;
	}
	//external
	private List<Long> getExternalAppAccountIds(int orgType, long zuid) throws IAMException {
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
		AccountsConstants.OrgType oit = AccountsConstants.OrgType.valueOf(orgOrgType, false, true);

		OrgTypeDetail det = AccountsInternalConst.OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(oit);
		// Org types without external user support give null without any remote call.
		if(!det.isExternalUserSupportAdded()) return null;

		ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType, "_@DOUBLE_SLASH@", orgType, zuid);
		ServiceOrgMember[] members = RestProtoUtil.GETS(uri);

		if(members == null) return null;
		List<Long> zaaids = new ArrayList<Long>();
		for(ServiceOrgMember mem : members) zaaids.add(IAMUtil.getLong(mem.getParent().getZsoid()));

		return zaaids;

	}
	//external
	private AccountMember getExternalMember(int orgType, long zaaid, long zuid) throws IAMException {
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
		AccountsConstants.OrgType oit = AccountsConstants.OrgType.valueOf(orgOrgType, false, true);

		OrgTypeDetail det = AccountsInternalConst.OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(oit);
		// Org types without external user support give null without any remote call.
		if(!det.isExternalUserSupportAdded()) return null;

		ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType, zuid).getQueryString().addSubResource(RESOURCE.SERVICEORGMEMBERROLE.table()).build();
		ServiceOrgMember member = RestProtoUtil.GET(uri);

		if(member == null) return null;

		return ProtoToZliteUtil.toAccountMember(member);
	}
	//external
	public boolean deleteExternalMember(int orgType, long zaaid, long zuid) throws IAMException {
		int orgOrgType = getParentOrgType(orgType, false);
		try {
			return AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType, zuid).DELETE();
		} catch (ResourceException e) {
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorMessage());
		}
	}
	//external
	public boolean deleteExternalData(int orgType, long zaaid) throws IAMException {
		int orgOrgType = getParentOrgType(orgType, false);
		try {
			AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zaaid, orgType).DELETE();
			return true;
		} catch (ResourceException e) {
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorMessage());
		}
	}

	public List<AccountMember> getMembers(int orgType, long zaaid, String zarid, int type, int start, int limit) throws IAMException {
		return getMembers(orgType, zaaid, -1, zarid, type, start, limit);
	}

	/**
	 * type param is to decide where the member is to be fetched from.
	 * 
	 * type: 0-ALL   1-APPMEMBER   2-EXTERNALMEMBER
	 * 
	 * */
	public List<AccountMember> getMembers(int orgType, long zaaid, int memberStatus, String zarid, int type, int start, int limit) throws IAMException {
		if(type == 1){
			return Util.appAccountVOAPI.getMembers(orgType, zaaid, memberStatus, zarid, start, limit);
		}
		if(type == 2){
			return getExternalMembers(orgType, zaaid, memberStatus, zarid, start, limit);
		}

		if(type == 0){
			int count = (int) Util.appAccountVOAPI.getMemberCount(orgType, zaaid, memberStatus, zarid);
			// For type 0, app members come first and external members follow, so one start/limit
			// window spans both lists. This branch is taken when the whole window lies within the
			// app members.
			if(count >= start+limit){
				return Util.appAccountVOAPI.getMembers(orgType, zaaid, memberStatus, zarid, start, limit);
			}
			else if(count < start){
				start = start - count;
				return getExternalMembers(orgType, zaaid, memberStatus, zarid, start, limit);
			}
			else{

				// The window straddles both lists. Example: count 10, start 8, limit 5 gives start
				// 7 and appacount 3, so app members 7..9 are read, then external members from 0
				// with limit 2.
				if( start != 0){
					start = start-1;
				}
				int appacount = count - start ;
				List<AccountMember> allmem = new ArrayList<AccountMember>();
				if(appacount > 0){
					List<AccountMember> ormem = Util.appAccountVOAPI.getMembers(orgType, zaaid, memberStatus, zarid, start, appacount);
					if(ormem != null){
						allmem.addAll(ormem);
					}
					
					start=0;
					limit = limit - appacount;
				}else{
					start = start - count;
				}
				if( limit > 0){
					List<AccountMember> extmem = getExternalMembers(orgType, zaaid, memberStatus, zarid, start, limit);
					if(extmem != null){
						allmem.addAll(extmem);
					}
				}
				return allmem;
			}
		}
		// Any type other than 0, 1 or 2 yields null, not an empty list.
		return null;
	}

	public Iterator<AccountMember> getMembersIterator(int orgType, long zaaid, String zarid, int userType) throws IAMException {
		// Iteration is not offered by this implementation. Callers must page with getMembers.
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	@Override
	public Iterator<AccountMember> getMembersIterator(int orgType, long zaaid, int memberStatus, String zarid, int userType) throws IAMException {
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}
	public Iterator<AccountMember> getExternalMembersIterator(int orgType, long zaaid, String zarid) throws IAMException {
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	@Override
	public List<AccountMember> getAccountMembers(int orgType, long zaaid, Long[] zuids) throws IAMException {
		return Util.appAccountVOAPI._getMembers(orgType, zaaid, zuids);
	}

	public List<AccountMember> getExternalMembers(int orgType, long zaaid, Long[] zuids) throws IAMException {
		return Util.appAccountVOAPI._getMembers(orgType, zaaid, 2, zuids);
	}

	@Override
	public List<Long> getExternalZAAIDsForUser(int orgType, long zuid) throws IAMException {
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);		
		OrgType oit = OrgType.valueOf(orgOrgType, false, true);
		OrgTypeDetail det = OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(oit);
		
		// Org types without external user support give null.
		if(!det.isExternalUserSupportAdded()) return null;

		Criteria subSercriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE, orgType);
		Criteria memberCriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, zuid);
		// The same sub-org-type criteria filters the service orgs and the sub-services loaded with
		// them.
		ServiceOrgURI sorgUri = AccountsInternal.getServiceOrgURI(orgOrgType, "_@DOUBLE_SLASH@").getQueryString().setCriteria(memberCriteria.and(subSercriteria))
				.addSubResource(RESOURCE.SERVICEORGSUBSERVICE.table(), subSercriteria).build();
		try {
			AccountsInternalProto.ServiceOrgType.ServiceOrg[] serviceOrgs = sorgUri.GETS();
			if(serviceOrgs == null || serviceOrgs.length == 0) return null;
			List<Long> zaaids = new ArrayList<Long>();
			for(AccountsInternalProto.ServiceOrgType.ServiceOrg sorg : serviceOrgs) zaaids.add(Long.valueOf(sorg.getZsoid()));

			// Further result pages are read until the URI reports no more, so ids from every page
			// are collected.
			if(sorgUri.hasNext()){
				while(sorgUri.hasNext()){
					serviceOrgs = sorgUri.next();

					for(AccountsInternalProto.ServiceOrgType.ServiceOrg sorg : serviceOrgs) zaaids.add(Long.valueOf(sorg.getZsoid()));
				}
			}
			return zaaids;
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception while fetching external appaccounts for {0} - {1}", new Object[] {zuid, e});
		}
		return null;
	}
	/*
	 * Sets the no_of_users license attribute of the app account.
	 * */
	public void setAppAccountUserLicense(int type, long zaaid, String licValue) throws IAMException, ResourceException {
		// The license value is checked before the zaid lookup or any status check.
		if(!IAMUtil.isValid(licValue)){
			throw new IAMException(IAMErrorCode.L105);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid)) {
			throw new IAMException(IAMErrorCode.AA103);
		}

		// The license is written only after the app account passes the status check.
		validateAppAccountStatus(type, zaaid);

		Accounts.getAppAccountLicenseURI(zaid, zaaid, type, AccountsConstants.LicenseAttributes.NO_OF_USERS.dbValue()).POSTONPUT(AppAccountLicense.newBuilder().setLicenseAttributeValue(licValue).build());
	}

	/*
	 * License attribute for No_of_users, which is set by setAppAccountUserLicense().
	 * */
	@Override
	public String getAppAccountUserLicense(int type, long zaaid) throws IAMException, ResourceException {
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid)) {
			throw new IAMException(IAMErrorCode.AA103);
		}

		validateAppAccountStatus(type, zaaid);

		AppAccountLicense lic = Accounts.getAppAccountLicenseURI(zaid, zaaid, type, AccountsConstants.LicenseAttributes.NO_OF_USERS.dbValue()).GET();
		// Returns null when no no_of_users license is set.
		if(IAMUtil.isValid(lic)){
			return lic.getLicenseAttributeValue();
		}

		return null;
	}
	//for ServiceOrgDomain
	@Override
	public ServiceOrgDomain getDomain(int orgType, String domain) throws IAMException {
		int orgOrgType = getParentOrgType(orgType, false);
		return ProtoToZliteUtil.toServiceOrgDomain(RestProtoUtil.GET(AccountsInternal.getServiceOrgDomainURI(orgOrgType, domain)));
	}

	@Override
	public List<ServiceOrgDomain> getDomains(int orgType, long zsoid) throws IAMException {
		int orgOrgType = getParentOrgType(orgType, false);
		AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[] domains = RestProtoUtil.GETS(AccountsInternal.getServiceOrgDomainURI(orgOrgType).getQueryString().setCriteria(new Criteria(RESOURCE.SERVICEORGDOMAIN.ZSOID, zsoid)).build());
		if(domains == null) return null;
		List<ServiceOrgDomain> domainList = new ArrayList<ServiceOrgDomain>(domains.length);
		for(AccountsInternalProto.ServiceOrgType.ServiceOrgDomain domain : domains) {
			domainList.add(ProtoToZliteUtil.toServiceOrgDomain(domain));
		}
		return domainList;
	}

	@Override
	public AppAccount getAppAccount(int orgType, String domain) throws IAMException {
		// An empty domain gives null without a lookup.
		if(!IAMUtil.isValid(domain)) return null;
		ServiceOrgDomain sod = Util.appAccountVOAPI.getDomain(orgType, domain);
		if(sod == null) return null;
		return Util.appAccountVOAPI.getAppAccount(orgType, sod.getZSOID());
	}

	public boolean isDomainExists(int orgType, String domain) throws IAMException {
		return ( Util.appAccountVOAPI.getDomain(orgType, domain) == null ) ? false : true;
	}

	public VOMap<AppAccount> getAppAccounts(int orgType, String[] domains) throws IAMException {
		int orgOrgType = getParentOrgType(orgType, false);
		// A null or empty domain array gives null. More than 1000 domains is rejected before any
		// lookup.
		if ( domains == null || domains.length < 1 ) return null;
		if ( domains.length > 1000 ) {
			throw new IAMException(IAMErrorCode.U122);
		}

		AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[] sods = RestProtoUtil.GETS(AccountsInternal.getServiceOrgDomainURI(orgOrgType).getQueryString().setCriteria(new Criteria(RESOURCE.SERVICEORGDOMAIN.DOMAIN, Criteria.Comparator.IN, (Object[]) domains)).build());
		if ( sods == null || sods.length < 1 ) return null;

		Map<String, String> domainVsZaaid = new HashMap( sods.length );
		List<Long> zaaids = new ArrayList<Long>( sods.length );
		for(AccountsInternalProto.ServiceOrgType.ServiceOrgDomain sod : sods) {
			Long zaaid = IAMUtil.getLong(sod.getZsoid());
			// Several domains may point to one zaaid, so each zaaid is fetched only once.
			if(!zaaids.contains(zaaid)) zaaids.add(zaaid);
			domainVsZaaid.put(sod.getDomain(), sod.getZsoid());
		}

		List<AppAccount> appAccounts = Util.appAccountVOAPI.getAppAccounts(orgType, zaaids.toArray(new Long[zaaids.size()]));

		// Returns null, not an empty map, when no app account is found for the domains.
		if ( appAccounts == null || appAccounts.size() < 1) {
			LOGGER.log(Level.WARNING, "AppAccounts not found for the list of ZAAIDs : {0}", domainVsZaaid);
			return null;
		}

		VOMap<AppAccount> voMap = new VOMap();
		Map<String, AppAccount> zaaidVsAppAccount = new HashMap( appAccounts.size() );
		for(AppAccount app : appAccounts) {
			zaaidVsAppAccount.put(app.getZaaid(), app);
		}

		for(String domain : domains) {
			// The lookup uses the caller's domain in lower case against the stored domain. The
			// result map keeps the caller's spelling as the key, and domains with no match or no
			// app account are left out.
			String zaaid = domainVsZaaid.get(domain.toLowerCase());
			if(zaaid != null) {
				AppAccount app = zaaidVsAppAccount.get(zaaid);
				if(app != null) voMap.put(domain, app);
			}
		}

		return voMap;
	}
}

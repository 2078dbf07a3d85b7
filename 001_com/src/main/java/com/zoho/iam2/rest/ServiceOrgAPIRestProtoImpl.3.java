package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.resource.Criteria;
import com.zoho.resource.util.RESTConstants;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ServiceOrgInternalAPI over REST proto calls. Each call converts orgType with
 * ServiceOrgUtil.getconvertedOrgType and passes both the converted and the original value when
 * building URIs.
 */
public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI {
	@Override
	public ServiceOrg getDefaultServiceOrg(int orgType, long zuid, int environment) throws IAMException {
		//returns null, instead of throwing invalid user, for invalid zuid
		if(zuid == -1) {
			return null;
		}
		// The ZAID is resolved from the ZUID first, because every user service URI needs both.
		String zaid = Util.USERAPI.getZAIDFromZUID(String.valueOf(zuid));
		String appID = ServiceOrgUtil.getServiceAppID(orgType);
		String zsoid = null;
		
		// Production reads the default org from UserServiceDetails only when
		// "default.servicedetails.migrated" is exactly "true" (the default is "false"). Every
		// other case reads a preference keyed by Util.getDefaultOrgKey(environment).
		if((environment == AccountsConstants.Environment.PRODUCTION.getasInt()) && "true".equals(AccountsConfiguration.getConfiguration("default.servicedetails.migrated", "false"))){
			
			AccountsProto.Account.User.UserServiceDetails usd = (AccountsProto.Account.User.UserServiceDetails) RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid,String.valueOf(zuid),appID));
			if((usd != null) && (usd.hasDefaultAppAccount() && Util.isValid(usd.getDefaultAppAccount()))) {
				zsoid = usd.getDefaultAppAccount();
			}
		}
		else {
			String key = Util.getDefaultOrgKey(environment);
			AccountsProto.Account.User.UserServiceDetails.UserServicePreference pref = (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) RestProtoUtil.GET(Accounts.getUserServicePreferenceURI(zaid,String.valueOf(zuid),appID,key));
			if(pref!= null && Util.isValid(pref.getPreferenceValue())){
				zsoid = pref.getPreferenceValue();
			}
		}
		
		// Returns null when neither source holds a valid zsoid. The org itself is loaded through
		// Util.serviceOrgAPI, not through this instance.
		return zsoid != null ? Util.serviceOrgAPI.getServiceOrg(orgType, IAMUtil.getLong(zsoid)) : null;
	}
	
	@Override
	public ServiceOrg getDefaultServiceOrg(int orgType, long zuid) throws IAMException {
		return  Util.serviceOrgAPI.getDefaultServiceOrg(orgType, zuid, AccountsConstants.Environment.PRODUCTION.getasInt());
	}

	public ServiceOrg getServiceOrgByZAID(int orgType, long zaid) throws IAMException {
		if(zaid == -1) {
			return null; //returns null, instead of throwing invalid user, for invalid zaid
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGZAID.ZAID, Long.valueOf(zaid));
		// No zsoid is given (-1L). The org is found by the ZAID criteria alone.
		AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(orgOrgType, -1L, orgType, criteria);
		AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg = (AccountsInternalProto.ServiceOrgType.ServiceOrg) RestProtoUtil.GET(uri);
		return ProtoToZliteUtil.toServiceOrg(serviceOrg);
	}
	
	public VOMap<List<Long>> getZSOIDs(int orgType, Long[] zuids) throws IAMException {
		if(zuids==null || zuids.length < 1) {
			return null;
		}
		// Bulk reads allow up to 1000 zuids. Bulk updates allow at most 500.
		if(zuids.length>1000) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, (Object[]) zuids);
		// Members are selected by the ZUID IN criteria on a URI that carries no real zsoid.
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] members = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[].class.cast(RestProtoUtil.GETS(AccountsInternal.getServiceOrgMemberURI(orgOrgType,"_@DOUBLE_SLASH@",orgType).getQueryString().setCriteria(criteria).build()));
		if(members==null) {return null;}
		// The map is keyed by zuid as a string. A user in several orgs collects each zsoid in
		// response order. zuids with no membership are absent rather than mapped to an empty list.
		VOMap<List<Long>> voMap = new VOMap<>();
		for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member : members) {
			String zuid = member.getZuid();
			List<Long> zsoids = voMap.get(zuid);
			if(zsoids==null) {
				zsoids = new ArrayList<Long>();
				voMap.put(zuid, zsoids);
			}
			zsoids.add(IAMUtil.getLong(member.getParent().getZsoid()));
		}
		return voMap;
	}
	
	public boolean addMember(int orgType, long zsoid, long zuid, int userRole) throws IAMException {
		return addMember(orgType,zsoid,zuid,userRole,true);
	}

	public boolean addMember(int orgType, long zsoid, long zuid, int userRole,boolean addToUser) throws IAMException {
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
		if(serviceOrg==null){
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		if(!serviceOrg.isEnabled()){
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		}
		// The spam status check runs after the org checks and before anything is written.
		Util.checkUserSpamStatus(zuid);
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
		memberB.setZuid(String.valueOf(zuid)).setUserRole(userRole);
// canAddMember decides between a direct POST and checkAndAddMember. Both branches report success
// through the boolean they return.
if(canAddMember(serviceOrg)) {
		// addToUser is sent as the add_member_to_user attribute.
		RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType,zsoid,orgType).addAttribute("add_member_to_user", addToUser), memberB.build());
		return true;
} else {
	return checkAndAddMember(orgType, serviceOrg, new ServiceOrgMember(zuid, userRole), addToUser);
}
	}
	@Override
	public boolean addMember(int orgType, long zsoid,ServiceOrgMember member) throws IAMException{

		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
		if(serviceOrg==null){
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		if(!serviceOrg.isEnabled()){
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		}
		if(member==null){
			throw new IAMException(IAMException.IAMErrorCode.SORG103);
		}
		Util.checkUserSpamStatus(member.getZUID());
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
			memberB.setZuid(String.valueOf(member.getZUID())).setIsActive(member.getUserStatus());
             // -1 means unset, so that field is left out of the proto instead of being sent as -1.
             if(member.getUserRole()!=-1){
			    memberB.setUserRole(member.getUserRole());
			}
            if(member.getUserType()!=-1){
				memberB.setUserType(member.getUserType());
			}
            // When the thread-local IGNORE_CONVERT_CHECK equals "true", canAddMember is skipped
            // and the member is always posted directly.
            boolean ignoreCheck = Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("IGNORE_CONVERT_CHECK"));
            if(ignoreCheck || canAddMember(serviceOrg)) {
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType,zsoid,orgType), memberB.build());
		return true;
            } else {
            return checkAndAddMember(orgType, serviceOrg, member, true); }
	}
	@Override
	public boolean addMembers(int orgType, long zsoid, List<ServiceOrgMember> members) throws IAMException {
		return addMembers(orgType,zsoid,members,true);
	}
	public boolean addMembers(int orgType, long zsoid, List<ServiceOrgMember> members,boolean addToUser) throws IAMException {
		// A null or empty list returns false before the org is looked up, so a missing org raises
		// no error here.
		if(members==null || members.isEmpty()){
			return false;
		}
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
		if(serviceOrg==null){
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		if(!serviceOrg.isEnabled()){
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		}
	if(!members.isEmpty()){
		if(canAddMember(serviceOrg) ) {
			List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> newMembersList=convertToMemberProto(members);
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType,zsoid,orgType).addAttribute("add_member_to_user", addToUser),newMembersList.toArray(new AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[newMembersList.size()]));
			return true;
		} else {
			return checkAndAddMembers(orgType, serviceOrg, members, addToUser);
		}
	}
	return false;
	}
	
	
	public boolean updateMemberRole(int orgType, long zsoid, long zuid, int userRole) throws IAMException {
		// A single zuid goes through the bulk path, so it gets the same enabled check and spam
		// filter.
		return updateMembersRole(orgType, zsoid, new Long[] {zuid}, userRole);
	}
	
	@Override
	public boolean updateMembersRole(int orgType, long zsoid, Long[] zuids, int userRole) throws IAMException {
		if(zuids.length > 500) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
		if(serviceOrg==null){
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		if(!serviceOrg.isEnabled()){
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		}
		// Only zuids that pass the spam filter are put in the IN criteria. The role is written to
		// those alone.
		ArrayList<Long> filteredZuids = Util.getSpamFilteredZuids(zuids);
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternal.ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType,zsoid,orgType);
		uri.getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, (Object[])filteredZuids.toArray()));
		RestProtoUtil.PUT(uri, AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setUserRole(userRole).build());
		return true;
	}
	
	@Override
	public boolean updateMemberStatus(int orgType, long zsoid, long zuid, boolean active) throws IAMException {
		// true maps to status 1 and false to status 0.
		return updateMemberStatus(orgType, zsoid, zuid, active ? 1 : 0);
	}
	public boolean updateMemberStatus(int orgType, long zsoid, long zuid, int status) throws IAMException {
		if(status == 3  && !Util.isMemberRetentionAllowed(orgType)) { // status 3 only where member retention is allowed
			return false;
		}
		if(status == 2) { // status 2 can't be set through this method
			return false;
		}
		// Unlike role and type updates, status updates do not check isEnabled. Members of a
		// disabled org can still change status.
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
		if(serviceOrg==null){
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		if(status == 1){   // check for spam status only during reactivation
			Util.getSpamFilteredZuids(new Long[]{zuid});
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternal.ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType,zsoid,orgType,zuid);
		RestProtoUtil.PUT(uri, AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setIsActive(status).build());
		return true;
	}
	
	@Override
	public boolean updateMembersStatus(int orgType, long zsoid, Long[] zuids, boolean active) throws IAMException {
		return updateMembersStatus(orgType, zsoid, zuids, active ? 1 : 0);
	}
	public boolean updateMembersStatus(int orgType, long zsoid, Long[] zuids, int status) throws IAMException {
        if(zuids.length > 500) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        // Rejected statuses return false before the org is looked up, so they never raise SORG108.
        if(status == 3  && !Util.isMemberRetentionAllowed(orgType)){  // status 3 only where member retention is allowed
            return false;
        }
        if(status == 2) {  // status 2 can't be set through this method
            return false;
        }
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
        if(serviceOrg==null){
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternal.ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType,zsoid,orgType);
		if(status == 1){  // only members that pass the spam filter are reactivated
			ArrayList<Long> filteredZuids = Util.getSpamFilteredZuids(zuids);
			uri.getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, (Object[])filteredZuids.toArray()));
		}
		else {
			// Statuses other than 1 apply to every given zuid without spam filtering.
			uri.getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, (Object[])zuids));
		}
		RestProtoUtil.PUT(uri, AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setIsActive(status).build());
		return true;
	}
	@Override
	public boolean updateMemberType(int orgType, long zsoid, long zuid, int type) throws IAMException {
		return updateMembersType(orgType, zsoid, new Long[] {zuid}, type);
	}
	
	public boolean updateMembersType(int orgType, long zsoid, Long[] zuids, int type) throws IAMException {
		if(zuids.length > 500) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
		if(serviceOrg==null){
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		if(!serviceOrg.isEnabled()){
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		}
		ArrayList<Long> filteredZuids = Util.getSpamFilteredZuids(zuids);
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternal.ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType,zsoid,orgType);
		uri.getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, (Object[])filteredZuids.toArray()));
		RestProtoUtil.PUT(uri, AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setUserType(type).build());
		return true;
	}
	
	/**
	 * Only the existence of the org is checked. The result of the DELETE is returned as is.
	 */
	public boolean deleteMember(int orgType, long zsoid, long zuid) throws IAMException {
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
		if(serviceOrg==null){
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgMemberURI(orgOrgType,zsoid,orgType,zuid));
	}
	
	@Override
	public boolean deleteMembers(int orgType, long zsoid, Long[] zuids) throws IAMException {
		// A null or empty array returns false without looking up the org. No size cap applies
		// here.
		if(zuids == null || zuids.length < 1) {
			return false;
		}
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
		if(serviceOrg==null){
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgMemberURI(orgOrgType,zsoid,orgType).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, (Object[])zuids)).build());
	}
	
	@Override
	public boolean isMember(int orgType, long zsoid, long zuid) throws IAMException {
		// Goes through Util.serviceOrgAPI. A zsoid or zuid of -1 yields null there, so the result
		// is false.
		return Util.serviceOrgAPI.getMember(orgType, zsoid, zuid) != null;
	}
	
	@Override
	public ServiceOrgMember getMember(int orgType, long zsoid, long zuid) throws IAMException {
		// -1 for either id returns null before any validation or request.
		if(zsoid ==-1 || zuid == -1) {
			return null;
		}
		OrgModelPortalUtil.isValidServiceOrgAPIUsageForZUID(orgType, zuid);
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		return ProtoToZliteUtil.toServiceOrgMember((AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember) RestProtoUtil.GET(AccountsInternal.getServiceOrgMemberURI(orgOrgType,zsoid,orgType,zuid)));
	}
	
	@Override
	public List<ServiceOrgMember> getMembers(int orgType, long zsoid, Long[] zuids) throws IAMException {
		return getMembers(orgType, String.valueOf(zsoid), zuids);
	}
   
	public List<ServiceOrgMember> getMembers(int orgType, String zsoid, Long[] zuids) throws IAMException {
		// An empty array returns null, not an empty list.
		if(zuids.length < 1) {
			return null;
		}
		if(zuids.length>1000) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternal.ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType,zsoid,orgType);
		Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, (Object[])zuids);
		// The IGNORE_DEFAULT_CRITERIA header set to "true" asks the server to skip its default
		// criteria, so only the ZUID criteria filters the result.
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] members = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[].class.cast(RestProtoUtil.GETS(uri.getQueryString().setCriteria(criteria).build().addHeader(RESTConstants.HTTPHeader.IGNORE_DEFAULT_CRITERIA,"true")));
		if(members==null) {return null;}
		// The list keeps the order of the response. It holds one entry per returned member, which
		// may be fewer than the zuids asked for.
		List<ServiceOrgMember> memberList = new ArrayList<ServiceOrgMember>(members.length);
		for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member : members) {
			memberList.add(ProtoToZliteUtil.toServiceOrgMember(member));
		}
		return memberList;
	}
	
	@Override
	public List<ServiceOrgMember> getMembers(int orgType, long zsoid, int start, int limit) throws IAMException {
		return getMembers(orgType, String.valueOf(zsoid), -1, -1, start, limit);
	}
	
	public List<ServiceOrgMember> getMembers(int orgType, long zsoid, int userRole, int start, int limit)throws IAMException {
		return getMembers(orgType, String.valueOf(zsoid), -1, userRole, start, limit);
	}
	
	
	
}

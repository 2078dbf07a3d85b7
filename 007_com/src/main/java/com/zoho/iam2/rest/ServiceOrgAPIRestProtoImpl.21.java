package com.zoho.iam2.rest;

import com.adventnet.iam.AppService;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.PartnerZAAID;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI {
	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(com.zoho.iam2.rest.ServiceOrgAPIRestProtoImpl.class
			.getName());
	
	/**
	 * Lets the invited user reject an invitation. Returns true only when both the invitation
	 * digest is deleted and the invitation is marked rejected. Failures after the caller check
	 * return false rather than throw.
	 */
	public boolean rejectInvitation(int orgType, String zsoid, String invitedEmail) throws IAMException {

		// orgType -1 is rejected outright. The invitee may be an email address or a mobile number
		// in IAM format.
		if ((orgType == -1) || !IAMUtil.isValidZid(zsoid) || !(IAMUtil.isValidEmailId(invitedEmail)||IAMUtil.isValidIAMMobileFormat(invitedEmail))) {
			throw new IAMException(IAMErrorCode.Z103);
		}
		
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, IAMUtil.getLong((zsoid)));
		//Service Org Verification
		validateServiceOrgStatus(serviceOrg);
		
		User currentUser=IAMUtil.getCurrentUser();
		boolean isUserAllowed=false;
		// Only a signed-in user holding the invited email or phone as one of their own identifiers
		// may reject. Otherwise ACL01 is thrown, or U101 when no user is signed in.
		if(currentUser!=null){
		List<UserEmail> emailsList=currentUser.getEmails();
		if(IAMUtil.isValidCollection(emailsList)){
		for(UserEmail userEmail:emailsList){
			if((userEmail.isEmailId() || userEmail.isPhoneNumber()) && userEmail.getEmailId().equals(invitedEmail)){
				isUserAllowed=true;
				break;
			}
		}
		}
		if(isUserAllowed){
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			AccountsInternal.ServiceOrgInvitationURI invitationURI=AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType, invitedEmail);
		
		try{
			ServiceOrgInvitation inv=invitationURI.GET();
			// This INV001 is caught by the catch below, so the caller gets false rather than the
			// exception.
			if(inv==null){
				throw new IAMException(IAMErrorCode.INV001);
			}
			// The count is carried into the update below; for example, a stored count of 2 is
			// written back as 3.
			int rejectedCount=inv.getRejectedCount()+1;
			
			String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, false);
			if (!IAMUtil.isValid(serviceName)) {
				LOGGER.log(Level.INFO, "Invalid Service Name while deleting invitation digest.");
				return false;
			}
			boolean isDigestDeleted = false;
			
			// Matches the digest for this invitee, this service org ("sorg" zid type) and this
			// service's app name, ordered by CREATED_TIME.
			Criteria criteria= new Criteria(Accounts.RESOURCE.DIGEST.EMAIL_ID, invitedEmail)
		            .and(Accounts.RESOURCE.DIGEST.ZID, zsoid)
		            .and(Accounts.RESOURCE.DIGEST.ZID_TYPE, "sorg")
		            .and(Accounts.RESOURCE.DIGEST.APP_NAME, serviceName);
			
			Accounts.DigestURI digestURI= (Accounts.DigestURI)Accounts.getDigestURI("system").getQueryString().setCriteria(criteria)
		            .setOrderBy(Accounts.RESOURCE.DIGEST.CREATED_TIME.column(), false).build();
			
			AccountsProto.Account.Digest digestObj = digestURI.GET();
			if(digestObj != null) {
				isDigestDeleted = RestProtoUtil.DELETE(Accounts.getDigestURI("system", digestObj.getDigest()));
			}
			// The digest is deleted before the invitation is updated. If no digest is found or the
			// delete fails, the invitation is left untouched.
			if (!isDigestDeleted) {
				return false;
			}
			
			// Status 2 marks the invitation rejected.
			RestProtoUtil.PUT(invitationURI,ServiceOrgInvitation.newBuilder().setStatus(2).setRejectedCount(rejectedCount).build());
			return true;
		}
		catch(Exception ex){
			LOGGER.log(Level.WARNING, "Exception while rejecting serviceorg invitation. Ex : ",ex);
			return false;
		}
		
		}else{
			throw new IAMException(IAMErrorCode.ACL01);
		}
		
		}else{
			throw new IAMException(IAMErrorCode.U101);
		}
		
		
	}
	
	@Override
	public Map<Integer, List<String>> getChildAppServices(int orgType, String bundleZid) throws IAMException {
		AppService app = AppModelUtil.validateAndGetAppServiceFromZID(orgType, bundleZid, false);
		
		ServiceOrgChildZID[] zids = (ServiceOrgChildZID[]) RestProtoUtil.GETS(AccountsInternal.getServiceOrgChildZIDURI(app.getZaid(),bundleZid));
		// Returns null, not an empty map, when the bundle has no children.
		if(zids==null || zids.length==0){
			return null;
		}
		Map<Integer,List<String>> zidData = new HashMap<Integer, List<String>>();
		// Groups child zids by child org type. For example, children (5,a), (5,b), (7,c) give
		// {5:[a,b], 7:[c]}.
		for(ServiceOrgChildZID zid:zids){
			if(!zidData.containsKey(zid.getChildOrgType())){
				zidData.put(zid.getChildOrgType(), new ArrayList<String>());
			}
			zidData.get(zid.getChildOrgType()).add(zid.getChildZid());
		}
		return zidData;
	}
	
	public boolean pauseServiceOrg(int orgType,String zsoid, boolean toPause) throws IAMException{
		return AppModelUtil.pauseAppService(orgType, zsoid, toPause);
	}
	
	public Map<String,List<String>> pauseAppService(int parentOrgType, String parentZid, Map<String,List<String>> childAppServices, boolean toPause) throws IAMException{
		return AppModelUtil.pauseAppService(parentOrgType, parentZid, childAppServices, toPause);
	}
	
	public boolean addTempMemberForParent(int orgType, String zsoid,int childOrgType, String childZid, String zuid, String[] zarids)
			throws IAMException {
		return AppModelUtil.addTempMemberForParent(orgType, zsoid, childOrgType, childZid, zuid, null);
	}
	
	public boolean transferTempMemberForParent(int orgType,String zsoid,int childOrgType,String childZid,String zuid, String[] zarids) throws IAMException {
		return AppModelUtil.transferTempMemberForParent(orgType, zsoid, childOrgType, childZid, zuid, null);
		
	}

	/**
	 * Replaces the member's custom roles with exactly the given zarids. Every new zarid must be
	 * valid for the org type, and the member must already hold zarids.
	 */
	public boolean updateMemberRole(int orgType, String zsoid, String zuid, String[] zarids) throws IAMException {
		if (!ServiceOrgUtil.isSorgCustomRoleEnabled(orgType)) {
			throw new IAMException(IAMErrorCode.SORG162);
		}
		
		if (!IAMUtil.isValid(zsoid, zuid) || !IAMUtil.isValidArray(zarids)) { // No i18n
			throw new IAMException(IAMErrorCode.Z233);
		}

		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, IAMUtil.getLong(zsoid));
		validateServiceOrgStatus(sorg);
		
		ServiceOrgMember member = Util.serviceOrgAPI.getMember(orgType, IAMUtil.getLong(zsoid), IAMUtil.getLong(zuid));
		if(member == null) {
			throw new IAMException(IAMErrorCode.SORG103);
		}
		if (!member.hasZarids()) {
			throw new IAMException(IAMErrorCode.SORG163);
		}

		List<ServiceOrgMemberRole> newMemberRoles = new ArrayList<>();

		for (String zarid : zarids) {
            if (!member.getZarids().contains(zarid)) {
                if (!ServiceOrgUtil.isValidRoleForSorg(orgType, zarid)) {
                    throw new IAMException(IAMErrorCode.AA105);
                }
                newMemberRoles.add(ServiceOrgMemberRole.newBuilder().setZarid(zarid).build());
            }
        }
        
        int orgOrgType=ServiceOrgUtil.getconvertedOrgType(orgType);

        // New roles are added before the others are removed, so the requested roles already exist
        // when the remaining ones are deleted.
        if (!newMemberRoles.isEmpty()) {
			RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberRoleURI(orgOrgType, zsoid, orgType, zuid), newMemberRoles.toArray(new ServiceOrgMemberRole[newMemberRoles.size()]));
		}

        //skip deletion when the member holds no roles outside the given ones
        boolean toSkipDelete = newMemberRoles.size()+member.getZarids().size() == zarids.length;
        // For example, a member holding {a,b,d} with zarids {a,c} gets c added (1+3=4, not 2),
        // then b and d deleted. A member holding {a,b} with zarids {a,b,c} gives 1+2=3, so nothing
        // is deleted.
        if(!toSkipDelete) {
			RestProtoUtil.DELETE(AccountsInternal.getServiceOrgMemberRoleURI(orgOrgType, zsoid, orgType, zuid).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.ZARID, Criteria.Comparator.NOT_IN, (Object[])zarids)).build());
        }
        return true;
	}

	/**
	 * Zarid values "0", "1" and "2" are stored as the member's userRole. Any other value is added
	 * as a custom member role.
	 */
	private AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder constructMember(String zuid, String zarid) {
	    
	    AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder builder =  AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setZuid(zuid);
	    switch (zarid) {
        case "0":
            builder.setUserRole(0);
            break;
        case "1":
            builder.setUserRole(1);
            break;
        case "2":
            builder.setUserRole(2);
            break;
        default:
            builder.addServiceOrgMemberRole(ServiceOrgMemberRole.newBuilder().setZarid(zarid));
            break;
        }
		
	    return builder;
	    
	}
	
	@Override
	public String addServiceOrgToPartner(int orgType, String partnerZid, String orgName, String orgDisplayName, String emailID, String password, String firstName,
			String lastName, boolean isOnetimePassword, String zarid) throws IAMException {
		//Creating new zaid
		int serviceType = ServiceOrgUtil.getconvertedOrgType(orgType);
		if (serviceType == -1) {
			throw new IAMException(IAMErrorCode.AA115);
		}
		
		// Only values other than "0", "1" and "2" are checked as custom roles for the org type.
		if(!zarid.equals("0") && !zarid.equals("1") && !zarid.equals("2")) {
			boolean isRoleValid = ServiceOrgUtil.isValidRole(orgType, zarid);
			
			if(!isRoleValid) {
				throw new IAMException(IAMErrorCode.AA105);
			}
		}
		AppService distApp = AppModelUtil.validateAndGetAppServiceFromZID(orgType, partnerZid, true);
		distApp = AppModelUtil.getCurrentAppService(orgType, -1, distApp);
		
		// The partner's current app service must exist and have account type 1.
		if (distApp == null || distApp.getAccountType() != 1) {
			throw new IAMException(IAMErrorCode.ZP102);
		}
		
		//Validate the email of the new user
		if (emailID != null && (IAMUtil.isValidEmailId(emailID))) {
			// Lowercased before the blocked-domain and existence checks, so a case variant of an
			// existing address is rejected with U106.
			emailID = emailID.toLowerCase();
			if(IAMUtil.isEmailHavingBlockedEmailDomain(emailID) || DCLUtil.isBlockedEmailDomain(emailID)) {
				throw new IAMException(IAMErrorCode.U112,IAMUtil.getBlockedEmailDomainsPattern() + " mail id cannot be added");
			}
			boolean isEmailExist = Util.USERAPI.isEmailExist(emailID.toLowerCase());
			if (isEmailExist) {
				throw new IAMException(IAMErrorCode.U106);
			}
		} else {
			throw new IAMException(IAMErrorCode.U104);
		}
		AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder().setUserStatus(1).setUserRole(2);
		AccountsProto.Account.User.UserEmail userEmail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailID).setIsPrimary(true).setIsVerified(false).build();
		userBuilder.addUserEmail(userEmail);
		
		if (IAMUtil.isValid(firstName)) {
			userBuilder.setFirstName(firstName);
		}
		if (IAMUtil.isValid(lastName)) {
			userBuilder.setLastName(lastName);
		}
		
		// The password is optional. When given, it must meet the policy of the partner app's org,
		// or of its owner's org when the app has no zoid. The check is skipped if neither zoid is
		// known.
		if (Util.isValid(password)) {
			
			long zoid = distApp.getZOID();
			if(zoid == -1) {
				User owner = Util.USERAPI.getUserFromZUID(distApp.getOwner()+"");
				if(owner == null) {
					throw new IAMException(IAMErrorCode.O101);
				} else {
					zoid = owner.getZOID();
				}
			}
			if (zoid != -1) {
				boolean isPassworPolicyMatches = CSPersistenceAPIImpl.isPasswordPolicyMatches(zoid, password);
				if (!isPassworPolicyMatches) {
					throw new IAMException(IAMErrorCode.PP100);
				}
			}
			AccountsProto.Account.User.Password userPass = AccountsProto.Account.User.Password.newBuilder().setPassword(password).setIsOneTimePassword(isOnetimePassword).build();
			userBuilder.setPassword(userPass);		
		}
		AccountsProto.Account.Builder ab = AccountsProto.Account.newBuilder().setAccountName(orgName).setDisplayName(orgDisplayName).setAccountType(AccountsConstants.AccountType.PERSONAL.name()).setIsEnabled(true);
		
		ab.addUser(userBuilder);
		// Creates the new account with its first user and asks for a mail to be sent. The returned
		// URI's resource instance is the new zoid.
		URI ouri = RestProtoUtil.POST(Accounts.getAccountURI().addAttribute("send.mail", "true"), ab.build());
		String zoid = ouri.getResourceInstance();
		String zuid = null;
		if (zoid != null) {
			//fetch the zuid for the given emailId
			User user = Util.USERAPI.getUser(emailID);
			if(user != null) {
				zuid = user.getZuid();
			} else {
				//fetch the zuid for the new zaid
				AgentResourceProto.ZAID.ZUID zUID = (AgentResourceProto.ZAID.ZUID) RestProtoUtil.GET(AgentResource.getZUIDURI(zoid));
				if(zUID != null) {
					zuid = zUID.getZuid();
				}
			}
			LOGGER.log(Level.INFO, "New Partner added : User object {0}, ZUID : {1}", new Object[] {user, zuid});
			// Without a zuid the account stays created but no service org is made, and null is
			// returned.
			if(zuid!= null) {
				ServiceOrgSubService.Builder accBuilder=ServiceOrgSubService.newBuilder().setSubOrgType(orgType).setZuid(zuid).setIsExposed(AccountsConstants.OrgExposedTypes.NORMAL_ORG.getType()).setEnvironment(AccountsConstants.Environment.PRODUCTION.getasInt());
				accBuilder.setServiceOrgSubServiceInfo(ServiceOrgSubServiceInfo.newBuilder().setPartnerZid(partnerZid).build());
				
				if (zarid != null) {
					AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memBuilder = constructMember(zuid, zarid);
					accBuilder.addServiceOrgMember(memBuilder);
				}
				
				AccountsInternal.ServiceOrgURI appUri = AccountsInternal.getServiceOrgURI(serviceType);
				URI uri = RestProtoUtil.POST(appUri, AccountsInternalProto.ServiceOrgType.ServiceOrg.newBuilder().setOrgName(orgName).setCreatedBy(zuid).setIsExposed(AccountsConstants.OrgExposedTypes.NORMAL_ORG.getType()).setEnvironment(AccountsConstants.Environment.PRODUCTION.getasInt()).addServiceOrgSubService(accBuilder).build());
				String zsoid = uri.getResourceInstance();
				
				// Links the partner as parent (P2C) of the new service org. partnerZid fills both
				// parent zid and partner zoid, and zsoid fills both child zid and child zaaid.
				PartnerZAAID paz = PartnerZAAID.newBuilder().setParentZid(partnerZid).setPartnerZoid(partnerZid).setChildZid(zsoid).setChildZaaid(zsoid).setDisplayName(orgName).setZidType(orgType).setZidRelation(AccountsConstants.ZIDRelationType.P2C.getType()).build();
				
				RestProtoUtil.POST(AccountsInternal.getPartnerZAAIDURI(serviceType, zsoid), paz);
				return zsoid;
			}
		}
		return null;
	}
}

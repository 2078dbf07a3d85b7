package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.ParentAccountUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.handler.ServiceOrgHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI {

	@Override
	public List<Long> checkOrgMigrationConflictUsers(int orgType, long zsoid, long groupOwner) throws IAMException {
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);

		if (serviceOrg == null) {
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		} else if (!serviceOrg.isEnabled()) {
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		}

		long ownerZUID = groupOwner != -1 ? groupOwner : serviceOrg.getCreatedBy();
		User user = Util.USERAPI.getUser(ownerZUID);
		// A missing owner, or an org user who is not an admin, is rejected. The exception is a
		// closed central org that supports this service.
		if (user == null || user.isOrgUser() && !user.isOrgAdmin()) {
			boolean allowToMigrate = false;
			if (user != null) {
				OrgPolicy op = Util.ORGAPI.getOrgPolicy(user.getZOID());
				if (op.isClosedCentralOrg() && CSPersistenceAPIImpl.isServiceSupportedInCentralOrg(user.getZOID(), user.getZUID(), AccountsConstants.OrgType.valueOf(orgType, false, false).getServiceName())) {
					allowToMigrate = true;
				}
			}
			if (!allowToMigrate) {
				throw new IAMException(IAMException.IAMErrorCode.SORG110);
			}
		}
		
		List<Long> conflictUsers = new ArrayList<>();

		Iterator<ServiceOrgMember> membersIterator = serviceOrg.getMembersIterator();
		if (membersIterator != null) {
			List<Long> memberZuids = new ArrayList<>();
			// user is non-null here, since a null owner always throws above.
			long ownerZoid = user.getZOID();
			while (membersIterator.hasNext()) {
				ServiceOrgMember member = membersIterator.next();
				// The owner, user type 5 and external users never count as conflicts.
				if ((member.getZUID() != ownerZUID && member.getUserType() != 5) && (member.getUserRole() != AppServiceMember.UserRole.EXTERNAL_USER.getRoleInt())) {
					memberZuids.add(member.getZUID());
				}
			}
			if (!memberZuids.isEmpty()) {
				// Ids are fetched in batches of at most threshold minus one per getUsers call.
				List<List<Long>> splitedZuids = Util.splitValues(memberZuids, Util.getUsersThreshold() - 1);
				for (List<Long> zuids : splitedZuids) {
					List<User> users = Util.USERAPI.getUsers(zuids.toArray(new Long[zuids.size()]));
					if (users != null) {
						for (User mUser : users) {
							// A conflict is a member already in an org other than the owner's.
							// ZOID -1 means the user has no org.
							if (mUser.getZOID() != -1 && mUser.getZOID() != ownerZoid) {
								conflictUsers.add(mUser.getZUID());
							}
						}
					}
				}
			}
		}

		// Returns null, not an empty list, when there are no conflicts.
		return !conflictUsers.isEmpty() ? conflictUsers : null;
	}

	public boolean createOrgFromZSOIDUsers(int orgType, long zsoid, long groupOwner, boolean excludeConflictUsers, Long[] excludeZuids) throws IAMException {
		// Nothing is mapped unless no conflict remains. excludeConflictUsers is passed as
		// skipConflictUsers.
		return migrateToOrgInternal(orgType, zsoid, groupOwner, -1, -1, null, excludeConflictUsers, null, false, excludeZuids, false);
	}

	@Override
	public boolean migrateToOrg(int orgType, long zsoid, long groupOwner) throws IAMException {
		return migrateToOrg(orgType, zsoid, groupOwner, -1, null);
	}


	@Override
	public boolean migrateToOrg(int orgType, long zsoid, long groupOwner, long parentZaaid, String newUserRole) throws IAMException {
		// The parent type is the app account's service type, or -1 when there is no parent.
		AccountsProto.Account.AppAccount app =parentZaaid != -1? Util.appAccountAPI.getAppAccountInternal(parentZaaid) : null;
		 int type = app != null ? app.getServiceType() : -1;
		 return migrateToOrg(orgType, zsoid, groupOwner,parentZaaid,type,newUserRole);
		
	}
	
	public boolean migrateToOrg(int orgType, long zsoid, long groupOwner, long parentZaaid, int parentOrgType, String newUserRole) throws IAMException {
        return migrateToOrg(orgType, zsoid, groupOwner, parentZaaid, parentOrgType, newUserRole, false);
    }
	
	private boolean migrateToOrg(int orgType, long zsoid, long groupOwner, long parentZaaid, int parentOrgType, String newUserRole, boolean isDirectoryAccount) throws IAMException {
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);

		if (serviceOrg == null) {
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		} else if (!serviceOrg.isEnabled()) {
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		}
		AppAccount parentAA = null;
		
		if (parentZaaid != -1) {
			parentAA = Util.appAccountVOAPI.getAppAccount(parentOrgType, parentZaaid);
			// For DEFAULT, the account is looked up without a type. The type actually found
			// replaces parentOrgType for every later call.
			if(parentAA==null && parentOrgType==AccountsConstants.OrgType.DEFAULT.getType()) {
				parentAA=CSUtil.getAppAccountSkippedType(parentZaaid);
				if(parentAA!=null) {
					parentOrgType=parentAA.getOrgType();
				}
			}
			// Only a parent account with status 1 is accepted.
			if (parentAA == null || (parentAA.getAccountStatus() != 1)) {
				throw new IAMException(IAMException.IAMErrorCode.SORG117);
			}
		}

		// parentAA is non-null here whenever parentZaaid != -1, since the lookup throws otherwise.
		boolean skipConflictUsers = parentZaaid != -1 ? ParentAccountUtil.canSkipConflictUsers(parentAA.getZaid(), parentAA.getZaaid()) : false;
		return migrateToOrgInternal(orgType, zsoid, groupOwner, parentZaaid, parentOrgType, newUserRole, skipConflictUsers, parentAA, true, null, isDirectoryAccount);
	}

	/**
	 * Migrates ZSOID users into converted org or parent appaccount
	 * @param orgType - Type of the service org
	 * @param zsoid - Id of the service org
	 * @param groupOwner - Owner of the migrated users; the creator of the service org is used if -1
	 * @param parentZaaid - Parent account to migrate into; -1 migrates to org
	 * @param parentZaaidType - Type of parent org(SOID)/appaccount(ZAAID)
	 * @param newUserRole - Role of users newly added to the parent account
	 * @param skipConflictUsers - Skip conflict users while migrate to parent account
	 * @param parentAA - Parent account, or null
	 * @param mapOrgDetails - Store parent AppAccount(ZAAID)/Converted org(SOID) details
	 * @param excludeUserList - List of users which should not migrate to new SO
	 * @param isDirectoryAccount - Store the parent account as directory account
	 * @return true if migrated, false not.
	 * @throws IAMException
	 */
	private boolean migrateToOrgInternal(int orgType, long zsoid, long groupOwner, long parentZaaid, int parentZaaidType, String newUserRole, boolean skipConflictUsers, AppAccount parentAA, boolean mapOrgDetails, Long[] excludeUserList, boolean isDirectoryAccount) throws IAMException {
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);

		if (serviceOrg == null) {
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		} else if (!serviceOrg.isEnabled()) {
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		}

		boolean isMigrateToOrg = parentZaaid == -1; // If parent zaaid is -1, use only for create new org assuming migrateToOrg is called
		if (isMigrateToOrg && !Util.isMigrateToOrgSupported(orgType)) {
			throw new IAMException(IAMException.IAMErrorCode.SORG124);
		}
		
		// Directory-account migrations check the directory association instead of the parent
		// association.
		long associatedParentID = serviceOrg.getParentZaaid();
		if(isDirectoryAccount)
			associatedParentID = serviceOrg.getDirectoryZaaid();

		// SORG116 means the org is already migrated and is being migrated again. SORG120 means a
		// parent (or directory) account is already associated and another parent is given.
		if ((serviceOrg.isMigratedToOrg() && (parentZaaid == -1)) || (associatedParentID != -1 && parentZaaid != -1)) {
			throw new IAMException(parentZaaid != -1 ? IAMException.IAMErrorCode.SORG120 : IAMException.IAMErrorCode.SORG116);
		}

		boolean conflictUserPresent = false;
		List<Long> skippedUserList = new ArrayList<>();
		List<Long> conflictUsers = Util.serviceOrgAPI.checkOrgMigrationConflictUsers(orgType, zsoid, groupOwner);
		if (conflictUsers != null && conflictUsers.size() > 0) {
			skippedUserList.addAll(conflictUsers);
			List<Long> excludeUsersInConflictList = new ArrayList<>();
			if (excludeUserList != null && excludeUserList.length > 0) {
				for (Long euZuid : excludeUserList) {
					if (conflictUsers.contains(euZuid) && !excludeUsersInConflictList.contains(euZuid)) {
						excludeUsersInConflictList.add(euZuid);
					} else {
						skippedUserList.add(euZuid);
					}
				}
			}
			// A conflict remains unless every conflict user was explicitly excluded. For example,
			// conflicts [A, B] with excludes [A] gives 1 != 2, so a conflict is present. The
			// contains check stops duplicate excludes from inflating the count.
			if (excludeUsersInConflictList.size() != conflictUsers.size()) {
				conflictUserPresent = true;
			}
		} else if (excludeUserList != null && excludeUserList.length > 0) {
			skippedUserList.addAll(Arrays.asList(excludeUserList));
		}
		
		if (conflictUserPresent && !skipConflictUsers) {// true means organization cannot be created 
			String message = new StringBuilder("Conflicting user data - ").append(conflictUsers.toString()).toString();
			throw new IAMException(IAMException.IAMErrorCode.SORG109, message);
		}
		// With no remaining conflict the mapping is always written, even when the caller passed
		// false.
		if (!conflictUserPresent) {
			mapOrgDetails = true;
		}
		// A service org with no members returns false. This happens after all checks but before
		// any org, app account or mapping is created.
		if(Util.serviceOrgAPI.getMemberCount(orgType, zsoid)>0) {
		
		
		long ownerZUID = groupOwner != -1 ? groupOwner : serviceOrg.getCreatedBy();
		User ownerUser = Util.USERAPI.getUser(ownerZUID);

		long zoid = ownerUser.getZOID();
		if (serviceOrg.isMigratedToOrg() && (parentZaaid != -1)) {
			long zaid = Util.serviceOrgAPI.getZAID(orgType, zsoid);
			if (zaid != zoid) {// Owner's org must be the org the service org is mapped to
				throw new IAMException(IAMException.IAMErrorCode.SORG118);
			}
		}

		// The parent account must belong to the owner's org, and an owner with no org is rejected.
		if (parentAA != null && ((IAMUtil.getLong(parentAA.getZaid()) != zoid) || zoid == -1)) {
			throw new IAMException(IAMException.IAMErrorCode.SORG118);
		}

		boolean cloneAsAppAccount = isMigrateToOrg;
		// An owner without an org gets a new org named after the service org. zoid switches to it
		// for all later adds and policy updates.
		if (!ownerUser.isOrgUser()) {
			zoid = Util.ORGAPI.addOrg(serviceOrg.getOrgName(), serviceOrg.getOrgName(), ownerZUID);
		}

		// The new app account reuses the ZSOID as its ZAAID.
		String zaaid = String.valueOf(serviceOrg.getZSOID());

		if (cloneAsAppAccount) {
			try {
				int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
				String appName = AccountsConstants.OrgType.valueOf(orgType, false, false).getServiceName();
				String screenName = "mig" + System.currentTimeMillis();

				AccountsProto.Account.AppAccount.AppAccountService appservice = AccountsProto.Account.AppAccount.AppAccountService.newBuilder()
						.setSubServiceType(orgType)
						.setAppName(appName)
						.setDescription(serviceOrg.getDescription())
						.setAccountStatus(serviceOrg.isEnabled() ? 1 : 0)
						.setZuid(String.valueOf(ownerZUID))
						.setIsExposed(serviceOrg.isExposed())
						.setEnvironment(serviceOrg.getEnvironment())
						.build();
				
				// A missing app account is created together with its service. An existing one only
				// gets this service posted on it.
				if(com.zoho.accounts.Accounts.getAppAccountURI(zoid, zsoid).GET() == null)
	            {
	            	  AccountsProto.Account.AppAccount.Builder builder = AccountsProto.Account.AppAccount.newBuilder()
	                          .setZaaid(zaaid)
	                          .setServiceType(orgOrgType)
	                          .setAppName(appName)
	                          .setScreenName(screenName)
	                          .setDisplayName(serviceOrg.getOrgName())
	                          .setDescription(serviceOrg.getDescription())
	                          .setAccountStatus(serviceOrg.isEnabled() ? 1: 0)
	                          .setZuid(String.valueOf(ownerZUID));

	            	  builder.addAppAccountService(appservice);
	                  
	                  	RestProtoUtil.POST(com.zoho.accounts.Accounts.getAppAccountURI(zoid, zsoid)
		                  		.addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"), 
		                  		 builder.build());		                  

	            } else {
					Accounts.getAppAccountServiceURI(zoid, zsoid, orgType).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").POSTONPUT(appservice);
	            }

			} catch (ResourceException re) {
				// IAMExceptions propagate unchanged; other resource failures are wrapped as Z101.
				if (re instanceof IAMException) {
					throw (IAMException) re;
				}
				throw new IAMException(IAMException.IAMErrorCode.Z101, re);
			}
		}

		List<Long> parentAppAccountMembers = null;
		if (parentAA != null) {
			// Existing parent members are collected so they are counted as added without being
			// re-added.
			Iterator<AccountMember> aamIt = Util.appAccountVOAPI.getMembersIterator(parentZaaidType, parentZaaid);
			if (aamIt != null) {
				parentAppAccountMembers = new ArrayList<>();
				while (aamIt.hasNext()) {
					AccountMember member = aamIt.next();
					if (member != null) {
						parentAppAccountMembers.add(member.getZUID());
					}
				}
			}
		}

		boolean returnVal = true;
		String parentZaaidStr = String.valueOf(parentZaaid);
		String zoidStr = String.valueOf(zoid);

		boolean ignoreGroupUsers = ServiceOrgHandler.skipGroupUsersForParentAccount(orgType);

		Iterator<ServiceOrgMember> membersIterator = serviceOrg.getMembersIterator();
		Map<String, ServiceOrgMember> newUsersMap = new HashMap<>();
		while (membersIterator.hasNext()) {
			ServiceOrgMember member = membersIterator.next();
			// This skips more than the conflict check does, which excludes only type 5 and
			// external users.
			if (member.getUserType() != 5 && (member.getUserRole() != AppServiceMember.UserRole.EXTERNAL_USER.getRoleInt() && member.getUserType() != 6)) {// skip external users and user types 5 and 6
				newUsersMap.put(String.valueOf(member.getZUID()), member);
			}
		}

		int newUsersCount = 0;
		List<User> users = Util.USERAPI.getUsersInternal(new ArrayList<String>(newUsersMap.keySet()));
		if (users != null) {
			for (User user : users) {
				// Dropped group users are neither counted against the user limit nor added.
				if (ignoreGroupUsers && user.isGroup()) {
					newUsersMap.remove(String.valueOf(user.getZUID()));
					continue;
				}
				// Only users outside the target org raise its user count.
				if (user.getZOID() != zoid) {
					newUsersCount += 1;
				}
			}
		}

		OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(zoid);
		long orgUsersCount = Util.ORGAPI.getOrgUsersCount(zoid);

		// The compound assignment also overwrites orgUsersCount. The total is current org users
		// plus the members who are outside the target org. For example, 90 users plus 15 new gives
		// 105.
		long totalAllowedUsersCount = orgUsersCount += newUsersCount;
		int maxAllowedUsers = orgPolicy.getMaxAllowedUsers();
		if (totalAllowedUsersCount >= maxAllowedUsers) {
			// The raised limit keeps 10% headroom using integer division. For example, 105 gives a
			// new MAX_USERS of 115, and totals under 10 get no headroom.
			totalAllowedUsersCount += totalAllowedUsersCount / 10;// 10% allowed
			Util.ORGAPI.updateOrgPolicy(zoid, OrgPolicy.Policy.MAX_USERS.getName(), String.valueOf(totalAllowedUsersCount));
		}

		Collection<ServiceOrgMember> membersList = newUsersMap.values();
		for (ServiceOrgMember member : membersList) {
			long memberZuid = member.getZUID();

			// The skipped list only applies when skipConflictUsers is true. Otherwise every
			// collected member is added, including conflict users and excluded ids.
			if (!skipConflictUsers || (skippedUserList == null || !skippedUserList.contains(memberZuid))) {
				// Admins and moderators get role 1, the explicit groupOwner gets 2, and everyone
				// else gets 0. With groupOwner -1, no member gets role 2.
				int role = (member.isAdmin() || member.isModerator()) ? 1 : 0;
				if (member.getZUID() == groupOwner) {
					role = 2;
				}

				boolean isAdded = false;

				if (cloneAsAppAccount) {
					isAdded = CSPersistenceAPIImpl.addMemberInAppAccount(zoidStr, zaaid, memberZuid, role, true, null, true, orgType);
				} else if (parentAppAccountMembers != null && parentAppAccountMembers.contains(memberZuid)) {
					isAdded = true;
				} else {
					isAdded = CSPersistenceAPIImpl.addMemberInAppAccount(zoidStr, parentZaaidStr, memberZuid, role, false, newUserRole, true, orgType);
				}
				// One failed add makes the result false, but the loop continues and earlier adds
				// stay.
				if (!isAdded) {
					returnVal = false;
				}
			}
		}

		// Flags are written only after members are added, so a thrown add leaves the service org
		// unmapped.
		if (mapOrgDetails) {
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder sorgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder();
			if (isMigrateToOrg) {
				sorgB.setMigratedToOrg(true);
			}
			if (parentZaaid != -1) {
				// A directory account is stored as the directory ZAAID, without a parent org type.
				if(isDirectoryAccount) sorgB.setDirectoryZaaid(String.valueOf(parentZaaid));
				else sorgB.setParentZaaid(parentZaaidStr).setParentOrgType(parentZaaidType);
			}

			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			RestProtoUtil.PUT(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zsoid, orgType), sorgB.build());
		}

		return returnVal;
		} else {
			return false;
		}
	}

	public boolean disassociateFromOrg(int orgType, long zsoid) throws IAMException {
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);

		if (serviceOrg == null) {
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		} else if (!serviceOrg.isEnabled()) {
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		} else if (!serviceOrg.isMigratedToOrg()) {
			throw new IAMException(IAMException.IAMErrorCode.SORG112);
		}
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		
		AccountsInternal.ServiceOrgSubServiceURI sorgURI = AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zsoid, orgType);
		sorgURI.addAttribute("sorg.disassociate.org.delete.aa", "true");
		
		// The invite-mandate configuration is deleted before the migrated flag is cleared.
		if (serviceOrg.isInviteMandate()) {
			RestProtoUtil.DELETE(com.zoho.accounts.AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zsoid, orgType, AccountsInternalConst.AppServiceConfiguration.IS_INVITE_MANDATE.getConfigName()));
		}

		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder serviceOrgBuilder = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder()
				
				.setMigratedToOrg(false);

		RestProtoUtil.PUT(sorgURI, serviceOrgBuilder.build());
		return true;
	}

	public boolean disassociateFromParentAccount(int orgType, long zsoid, long parentZaaid, boolean disassociateFromOrg) throws IAMException {
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);

		if (serviceOrg == null) {
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}

		// SORG122 means no parent is associated. SORG117 means the given parent is not the
		// associated one.
		if (serviceOrg.getParentZaaid() == -1) {
			throw new IAMException(IAMException.IAMErrorCode.SORG122);
		} else if (serviceOrg.getParentZaaid() != parentZaaid) {
			throw new IAMException(IAMException.IAMErrorCode.SORG117);
		}

		// The migrated flag may be cleared here only when the parent is an app-account type.
		if (disassociateFromOrg && !AccountsConstants.OrgType.isAppAccountType(serviceOrg.getParentOrgType())) {
			throw new IAMException(IAMException.IAMErrorCode.SORG123);
		}
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		
		AccountsInternal.ServiceOrgSubServiceURI sorgURI = AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zsoid, orgType);
		sorgURI.addAttribute("sorg.disassociate.parentappaccount", "true");

		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder sorgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder()
				.setParentZaaid("-1")
				.setParentOrgType(-1);
		if (disassociateFromOrg) {
			sorgB.setMigratedToOrg(false);
		}

		RestProtoUtil.PUT(sorgURI, sorgB.build());
		return true;
	}
}

/*
 * Static handler hooks for unified groups and their realms, members, policies and properties. Each
 * hook reads the request's AccountsDataObject, row, URI and operation type from a HandlerInfo. The
 * validators either return the incoming row unchanged or throw an IAMException with a specific
 * error code. The creator hooks issue follow-up requests through RestProtoUtil or resource URIs:
 * ZGID links, the default and manual-members realms, the initial super admin and external-user
 * mappings. Flags read through HandlerUtil skip checks, and the creators set matching attributes
 * on their own nested requests. When realm or super admin creation fails, the group is deleted and
 * the exception is rethrown.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.UnifiedGroupMemberURI;
import com.zoho.accounts.Accounts.UnifiedGroupRealmURI;
import com.zoho.accounts.Accounts.UnifiedGroupURI;
import com.zoho.accounts.AccountsConstants.UnifiedGroupMemberRole;
import com.zoho.accounts.AccountsConstants.UnifiedGroupMemberStatus;
import com.zoho.accounts.AccountsConstants.UnifiedGroupMemberType;
import com.zoho.accounts.AccountsConstants.UnifiedGroupRealmPolicies;
import com.zoho.accounts.AccountsConstants.UnifiedGroupRealmStatus;
import com.zoho.accounts.AccountsConstants.UnifiedGroupStatus;
import com.zoho.accounts.AccountsConstants.UnifiedGroupSyncStatus;
import com.zoho.accounts.AccountsConstants.UnifiedSmartGroup;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto.ZAID;
import com.zoho.accounts.AgentResourceProto.ZAID.ZGID;
import com.zoho.accounts.AgentResourceProto.ZAID.ZUID.ExternalZGID;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.AccountsDataObject.IAMAccount;
import com.zoho.data.AccountsDataObject.IAMUnifiedGroup;
import com.zoho.data.AccountsDataObject.IAMUnifiedGroupMember;
import com.zoho.data.AccountsDataObject.IAMUnifiedGroupPolicy;
import com.zoho.data.AccountsDataObject.IAMUnifiedGroupProps;
import com.zoho.data.AccountsDataObject.IAMUnifiedGroupRealm;
import com.zoho.data.AccountsDataObject.IAMUnifiedGroupRealmPolicy;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Transferer.Method;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;

import java.util.logging.Level;

import static com.adventnet.iam.UnifiedGroupPolicyVO.UnifiedGroupPolicies.DEFAULT_POLICY;
import static com.zoho.accounts.Accounts.getUnifiedGroupURI;
import static com.zoho.accounts.AgentResource.getZGIDURI;

public class UnifiedGroupHandler
{

	/**
	 * Written to only in the catch blocks of the three creator hooks, which log the failure before
	 * deleting the group.
	 */
	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(UnifiedGroupHandler.class.getName());

	/**
	 * Registers the group under its account by POSTing a ZGID message that pairs the account's
	 * zaid with the group's zgid. The group is read from handlerInfo.getRow() rather than from the
	 * data object, and that row is returned unchanged.
	 */
	public static Row linkZGIDToAccount(HandlerInfo handlerInfo) throws Exception
	{
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		
		IAMAccount account = ado.getIAMAccount();
		String zaid = account.getZaid();
		
		IAMUnifiedGroup group = new IAMUnifiedGroup(handlerInfo.getRow());
		String zgid = group.getZgid();

		ZGID g = ZAID.ZGID.newBuilder()
			.setZaid(zaid)
			.setZgid(zgid)
			.build();

		getZGIDURI(zaid).POST(g);

		return handlerInfo.getRow();

	}

	/**
	 * Counterpart of linkZGIDToAccount. It takes the zaid from the message's parent and the zgid
	 * from the group itself, and DELETEs that ZGID entry.
	 */
	public static void unlinkZGIDFromAccount(HandlerInfo handlerInfo) throws Exception
	{
		UnifiedGroup gr = (UnifiedGroup) handlerInfo.getMessage();
		getZGIDURI(gr.getParent().getZaid(), gr.getZgid()).DELETE();
	}

	/**
	 * The policy name selects an enum entry whose declared Java class the policy value, which is
	 * stored as a string, must satisfy. A value that does not fit that class is rejected with
	 * UGRLM102.
	 */
	public static Row validateGroupRealmPolicyValue(HandlerInfo handlerInfo) throws Exception
	{

		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		IAMUnifiedGroupRealmPolicy groupRealmPolicyRow = ado.getIAMUnifiedGroupRealmPolicy();
		String policyName = groupRealmPolicyRow.getRealmPolicyName();
		String policyValue = groupRealmPolicyRow.getRealmPolicyValue();
		if (!IAMUtil.validateJavaClassOfTheStringValue(UnifiedGroupRealmPolicies.getGroupRealmPolicyEnum(policyName).getJavaClassOfPolicyValue(), policyValue))
		{
			throw new IAMException(IAMErrorCode.UGRLM102);
		}
		return handlerInfo.getRow();
	}
	/**
	 * MARKED_FOR_REMOVAL is rejected for every operation, including DELETE. INACTIVE is rejected
	 * for every operation except DELETE, so an inactive group can still be removed. Both checks
	 * are skipped when a cleaner or scheduler is running or when the URI carries the group-status
	 * exclusion. The rollback deletes in this class set exclude.group.status.check on their group
	 * URI.
	 */
	public static Row checkIfGroupIsActive(HandlerInfo handlerInfo) throws Exception
	{
		// validate certain conditions not applicable for group cleaner, ignore group membership status
		if(!HandlerUtil.isCleanerOrSchedulerRunning(handlerInfo.getURI()) && !HandlerUtil.isGroupStatusCheckExcluded(handlerInfo.getURI()))
		{
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			IAMUnifiedGroup groupRow = ado.getIAMUnifiedGroup();
			// group should be present when requested to add a group member
			if(groupRow == null)
			{
				throw new IAMException(IAMErrorCode.UG101);
			}
			// when the status of the group is marked for removal
			if (groupRow.getGroupStatus().intValue() == UnifiedGroupStatus.MARKED_FOR_REMOVAL.getValue()) 
			{
				throw new IAMException(IAMErrorCode.UG103);
			}
			// if group is inactive and status is not marked for removal and the operation is not delete(i.e) group is yet to be deleted completely then throw error dont allow operation
			if (handlerInfo.getOperationType() != Method.DELETE && groupRow.getGroupStatus().intValue() == UnifiedGroupStatus.INACTIVE.getValue()) 
			{
				throw new IAMException(IAMErrorCode.UG104);
			}
		}
		return handlerInfo.getRow();
	}
	/**
	 * Checks the member's stored status, fetched by GET, instead of the status carried on the
	 * incoming row. The same two-tier rule as checkIfGroupIsActive applies: MARKED_FOR_REMOVAL
	 * (UGM106) blocks every operation, and INACTIVE (UGM101) blocks every operation except DELETE.
	 */
	public static Row checkIfGroupMemberIsActive(HandlerInfo handlerInfo) throws Exception
	{	
		if(!HandlerUtil.isCleanerOrSchedulerRunning(handlerInfo.getURI()) && !HandlerUtil.isGroupMemberStatusValidationSkipped(handlerInfo.getURI()))
		{
			// fetch the stored member record to check its status
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			IAMAccount accountRow = ado.getIAMAccount();
			IAMUnifiedGroup groupRow = ado.getIAMUnifiedGroup();
			IAMUnifiedGroupMember groupMemberRow = ado.getIAMUnifiedGroupMember();
			// Addresses the member by zaid, zgid and zuid, with the literal "_@DOUBLE_SLASH@" in
			// the realm position. validateCurrentUserRole builds its lookup the same way.
			UnifiedGroupMemberURI groupMemberFromDBURI = Accounts.getUnifiedGroupMemberURI(accountRow.getZaid(), groupRow.getZgid() , "_@DOUBLE_SLASH@" , groupMemberRow.getZuid());
			UnifiedGroupMember groupMemberFromDB = (UnifiedGroupMember) RestProtoUtil.GET(groupMemberFromDBURI);
			if(groupMemberFromDB.getMemberStatus() == UnifiedGroupMemberStatus.MARKED_FOR_REMOVAL.getValue())
			{
				throw new IAMException(IAMErrorCode.UGM106);
			}
			if(handlerInfo.getOperationType() != Method.DELETE &&
				groupMemberFromDB.getMemberStatus() == UnifiedGroupMemberStatus.INACTIVE.getValue()) 
			{
				throw new IAMException(IAMErrorCode.UGM101);
			}
		}
		return handlerInfo.getRow();
	}
	public static void createDefaultRealm(HandlerInfo handlerInfo) throws Exception
	{
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		IAMAccount accountsRow = ado.getIAMAccount();
		IAMUnifiedGroup groupRow = ado.getIAMUnifiedGroup();
		try
		{
			UnifiedGroupRealmURI realmURI = Accounts.getUnifiedGroupRealmURI(accountsRow.getZaid(), groupRow.getZgid());
			// The realm is always named DEFAULTREALM and is created active. createGroupSuperAdmin
			// matches that name, case-insensitively, for groups that are not smart groups.
			UnifiedGroupRealm realmBuilder = UnifiedGroupRealm.newBuilder().setGroupRealmName("DEFAULTREALM").setIsEnabled(UnifiedGroupRealmStatus.ACTIVE.getValue()).build();
			// Forwards the caller's opt-out onto the realm request. createGroupSuperAdmin runs
			// against a realm row and checks isSuperAdminAdditionDisabled before adding any
			// member.
			if(HandlerUtil.isSuperAdminAdditionDisabled(handlerInfo.getURI()))
			{
				realmURI.addAttribute("super.admin.addition.disabled", true);
			}
			if(HandlerUtil.isSmartGroupOperationRestrictionCheckDisabled((handlerInfo.getURI())))
			{
				realmURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
			}
			// Any failure here, including one thrown by handlers triggered by this POST, reaches
			// the catch block and undoes the group.
			RestProtoUtil.POST(realmURI, realmBuilder);
		}
		catch (Exception exp) 
		{
			// Rollback: the group is deleted with the status check excluded, and the original
			// exception is rethrown. If the DELETE itself throws, that exception propagates
			// instead of exp.
			LOGGER.log(Level.WARNING, "Exception while adding default Realm", exp);
			// delete the group created and exit
			UnifiedGroupURI groupURI = getUnifiedGroupURI(accountsRow.getZaid(), groupRow.getZgid());
			groupURI.addAttribute("exclude.group.status.check", true);
			RestProtoUtil.DELETE(groupURI);
			throw exp;
		}

	}

	/**
	 * Adds the group's configured super admin as the first member of exactly one realm. For a
	 * non-smart group that realm is DEFAULTREALM; for a smart group it is MANUAL_MEMBERS_REALM.
	 * For example, a smart group posting DEFAULTREALM gets no super admin here, and only its later
	 * MANUAL_MEMBERS_REALM post adds one.
	 */
	public static void createGroupSuperAdmin(HandlerInfo handlerInfo) throws Exception
	{
		if (!HandlerUtil.isSuperAdminAdditionDisabled(handlerInfo.getURI()))
		{
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			IAMAccount accountsRow = ado.getIAMAccount();
			IAMUnifiedGroup groupRow = ado.getIAMUnifiedGroup();
			IAMUnifiedGroupRealm realmRow = ado.getIAMUnifiedGroupRealm();
				try
				{
					// this should be created only when DEFAULT or MANUAL_MEMBERS realm is being added
					if((accountsRow != null && groupRow != null && realmRow != null )
							&&
							((groupRow.getSmartGroupType().intValue() == UnifiedSmartGroup.DISABLED.getSmartGroupStatus() && realmRow.getGroupRealmName().equalsIgnoreCase("DEFAULTREALM")) ||
							groupRow.getSmartGroupType().intValue() != UnifiedSmartGroup.DISABLED.getSmartGroupStatus() && realmRow.getGroupRealmName().equalsIgnoreCase("MANUAL_MEMBERS_REALM")))
					{
						// The super admin zuid comes from the group row. A missing user throws
						// UG103 inside the try, so the group is rolled back as well.
						User user = Util.USERAPI.getUserFromZUID(groupRow.getSuperAdminZuid());
						if(user == null)
						{
							throw new IAMException(IAMErrorCode.UG103);
						}
						// The member is posted into the realm being created, addressed by its
						// zgrid, rather than through the "_@DOUBLE_SLASH@" lookup form.
						UnifiedGroupMemberURI groupMemberURI = Accounts.getUnifiedGroupMemberURI(accountsRow.getZaid(), groupRow.getZgid() , realmRow.getZgrid());
						// skip the super admin role validation so that the initial super admin can be added
						groupMemberURI.addAttribute("exclude.group.super.admin.validation", true);
						// Without this, the smart-group restriction check could reject the member
						// post on a smart group's manual realm. The attribute name is passed as it
						// stands, matching the other smart-group bypasses in this class.
						if(HandlerUtil.isSmartGroupOperationRestrictionCheckDisabled(handlerInfo.getURI()))
						{
							groupMemberURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
						}
						// The member is created as an ACTIVE MEMBER with the SUPERADMIN role. Full
						// and display names are copied from the user record at creation time.
						UnifiedGroupMember groupMemberBuilder = UnifiedGroupMember.newBuilder()
										.setZuid(groupRow.getSuperAdminZuid())
										.setMemberStatus(UnifiedGroupMemberStatus.ACTIVE.getValue())
										.setMemberRole(UnifiedGroupMemberRole.SUPERADMIN.getValue())
										.setMemberType(UnifiedGroupMemberType.MEMBER.getValue())
										.setFullName(user.getFullName())
										.setDisplayName(user.getDisplayName())
										.build();
						RestProtoUtil.POST(groupMemberURI, groupMemberBuilder);
					}
				}
				catch (Exception exp) 
				{
					// Same rollback as createDefaultRealm: log the failure, delete the group with
					// the status check excluded, and rethrow.
					LOGGER.log(Level.WARNING, "Exception while adding group super admin", exp);
					// delete the group created and exit
					UnifiedGroupURI groupURI = getUnifiedGroupURI(accountsRow.getZaid(), groupRow.getZgid());
					groupURI.addAttribute("exclude.group.status.check", true);
					RestProtoUtil.DELETE(groupURI);
					throw exp;
				}
		}
	}
	public static Row validateGroupProperty(HandlerInfo handlerInfo) throws Exception
	{
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		IAMUnifiedGroupProps groupPropsRow = ado.getIAMUnifiedGroupProps();
		// null check
		String propertyName = groupPropsRow.getPropertyName();
		if(!IAMUtil.isValid(propertyName) || !IAMUtil.isValid(groupPropsRow.getPropertyValue()))
		{
			throw new IAMException(IAMErrorCode.UGPR101);
		}
		URI uri = handlerInfo.getURI();
		// DEPTID is reserved, matched case-insensitively, so "deptId" also fails with UGPR102.
		// Only the HandlerUtil skip flag lets it through.
		if(!HandlerUtil.isGroupPropertyNameValidationSkipped(uri) && "DEPTID".equalsIgnoreCase(propertyName))
		{
			throw new IAMException(IAMErrorCode.UGPR102);
		}
		return handlerInfo.getRow();
	}

	public static Row validateGroupSyncStatus(HandlerInfo handlerInfo) throws Exception
	{
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		// Reads the group row straight from the data object by its table name. Any write routed
		// through this hook fails with UGSSYNC101 while service sync is DISABLED.
		IAMUnifiedGroup group = new IAMUnifiedGroup(ado.getRow(Accounts.RESOURCE.UNIFIEDGROUP.sqlname()));
		if(group.getIsServiceSyncEnabled() == UnifiedGroupSyncStatus.DISABLED.getValue())
		{
			throw new IAMException(IAMErrorCode.UGSSYNC101);
		}
		return handlerInfo.getRow();
	}

	public static Row validateUserStatus(HandlerInfo handlerInfo) throws Exception
	{
		// validate certain conditions not applicable for group cleaner, ignore user membership status
		if(!HandlerUtil.isCleanerOrSchedulerRunning(handlerInfo.getURI()) && !HandlerUtil.isGroupMemberStatusValidationSkipped(handlerInfo.getURI()))
		{
			// fetch the member's user details to check the status
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			IAMUnifiedGroupMember groupMember = new IAMUnifiedGroupMember(ado.getRow(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.sqlname()));
			// Only MEMBER-type entries are checked against the user directory; entries of other
			// member types pass untouched. The checks run in order: missing user (U101), inactive
			// (AT104), unconfirmed (U121). The first failure wins.
			if(groupMember.getMemberType().intValue() == UnifiedGroupMemberType.MEMBER.getValue())
			{
				User user = Util.USERAPI.getUserFromZUID(groupMember.getZuid());
				if(user == null)
				{
					throw new IAMException(IAMErrorCode.U101);
				}
				if(!user.isActive())
				{
					throw new IAMException(IAMErrorCode.AT104);
				}
				if(!user.isConfirmed())
				{
					throw new IAMException(IAMErrorCode.U121);
				}
			}
		}
		return handlerInfo.getRow();
	}
	public static Row validateGroupRealmStatus(HandlerInfo handlerInfo) throws Exception
	{
		// validate certain conditions not applicable for group cleaner and realm cleaner
		if(!HandlerUtil.isCleanerOrSchedulerRunning(handlerInfo.getURI()) && !HandlerUtil.isGroupRealmInactiveStatusCheckSkipped(handlerInfo.getURI()))
		{
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			IAMUnifiedGroupRealm groupRealm = new IAMUnifiedGroupRealm(ado.getRow(Accounts.RESOURCE.UNIFIEDGROUPREALM.sqlname()));
			// A realm whose enabled flag equals INACTIVE rejects the operation with UGRLM101. This
			// is skipped for cleaners, schedulers, and URIs carrying the inactive-status skip.
			if(groupRealm.getIsEnabled() == UnifiedGroupRealmStatus.INACTIVE.getValue())
			{
				throw new IAMException(IAMErrorCode.UGRLM101);
			}
		}
		return handlerInfo.getRow();
	}
	/**
	 * A member whose user belongs to a different account than the group's may only hold the VIEWER
	 * role. For example, a member from another zaid posted as anything other than VIEWER gets
	 * UGM111. If the user lookup fails isValid, the check passes.
	 */
	public static Row validateExternalMemberRole(HandlerInfo handlerInfo) throws DataAccessException, IAMException
	{
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		IAMAccount accountRow = ado.getIAMAccount();
		IAMUnifiedGroupMember memberRow = ado.getIAMUnifiedGroupMember();
		if(IAMUtil.isValid(memberRow))
		{
			User user = Util.USERAPI.getUserFromZUID(memberRow.getZuid());
			
			if(IAMUtil.isValid(user) && !user.getZaid().equals(accountRow.getZaid()) && memberRow.getMemberRole() != UnifiedGroupMemberRole.VIEWER.getValue())
			{
				throw new IAMException(IAMErrorCode.UGM111);
			}
		}
		return handlerInfo.getRow();
	}
	/**
	 * Applies only when the member row carries an external zaid. The group's own zaid is derived
	 * from its zgid, and an ExternalZGID record is POSTed under the member user's own account and
	 * zuid. That record names the group's zaid and zgid, so the user's side records the foreign
	 * group.
	 */
	public static Row createMappingForExternalUsers(HandlerInfo handlerInfo) throws IAMException, DataAccessException
	{
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		IAMUnifiedGroup groupRow = ado.getIAMUnifiedGroup();
		String groupsZAID = RestProtoUtil.getZAIDFromZGID(groupRow.getZgid());
		IAMUnifiedGroupMember groupMember = new IAMUnifiedGroupMember(ado.getRow(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.sqlname()));
		if(IAMUtil.isValid(groupMember) && groupMember.getExternalZaid() != null)
		{
			User user = Util.USERAPI.getUserFromZUID(groupMember.getZuid());
			ExternalZGID externalZGIDBuilder = ZAID.ZUID.ExternalZGID.newBuilder()
			.setExternalZaid(groupsZAID)
			.setZuid(user.getZuid())
			.setExternalZgid(groupRow.getZgid())
			.build();
			RestProtoUtil.POST(AgentResource.getExternalZGIDURI(user.getZaid(), user.getZuid()), externalZGIDBuilder);
		}
		return handlerInfo.getRow();
	}
	public static Row validateGroupPolicyENUM(HandlerInfo handlerInfo) throws IAMException, DataAccessException
	{
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		IAMUnifiedGroupPolicy groupPolicyRow = ado.getIAMUnifiedGroupPolicy();
		// The name of DEFAULT_POLICY cannot be written through this path; any row using that name
		// fails with UGPLCY1.
		if(DEFAULT_POLICY.getPolicyName().equals(groupPolicyRow.getPolicyName()))
		{
			throw new IAMException(IAMErrorCode.UGPLCY1);
		}
		return handlerInfo.getRow();
	}
	/**
	 * For smart groups, any type other than DISABLED, a POST is always rejected with UGSG102. For
	 * other operations the stored group is fetched, and the request is rejected when name,
	 * description and service-sync flag all equal the stored values. So a rename passes, while a
	 * change to none of those three fails. Both realm creators set the bypass attribute on their
	 * internal realm POSTs.
	 */
	public static Row checkIfOperationOnSmartGroup(HandlerInfo handlerInfo) throws DataAccessException, IAMException
	{
		if(!HandlerUtil.isSmartGroupOperationRestrictionCheckDisabled(handlerInfo.getURI()) && !HandlerUtil.isCleanerOrSchedulerRunning(handlerInfo.getURI()))
		{
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			IAMAccount accountRow = ado.getIAMAccount();
			IAMUnifiedGroup groupRow = ado.getIAMUnifiedGroup();
			if(groupRow.getSmartGroupType().intValue() != UnifiedSmartGroup.DISABLED.getSmartGroupStatus())
			{
				if(handlerInfo.getOperationType() == Method.POST)
				{
					throw new IAMException(IAMErrorCode.UGSG102);
				}
				else
				{
					UnifiedGroupURI groupRowFromDBURI = Accounts.getUnifiedGroupURI(accountRow.getZaid(), groupRow.getZgid());
					UnifiedGroup groupRowFromDB = (UnifiedGroup) RestProtoUtil.GET(groupRowFromDBURI);
					// The stored sync flag is compared to the row's Integer through intValue(), so
					// the comparison is numeric rather than by reference.
					if(IAMUtil.isValid(groupRowFromDB) && groupRowFromDB.getGroupName().equals(groupRow.getGroupName()) && groupRowFromDB.getGroupDescription().equals(groupRow.getGroupDescription()) && groupRowFromDB.getIsServiceSyncEnabled() == groupRow.getIsServiceSyncEnabled().intValue())
					{
						throw new IAMException(IAMErrorCode.UGSG102);
					}
				}
			}
		}
		return handlerInfo.getRow();
	}

	public static void createManualMembersRealm(HandlerInfo handlerInfo) throws Exception
	{
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		IAMAccount accountsRow = ado.getIAMAccount();
		// A null group row makes this hook a no-op, as does a group whose smart-group type is
		// DISABLED.
		IAMUnifiedGroup groupRow = ado.getIAMUnifiedGroup();
		// the manual members realm is added only for smart groups
		if (groupRow != null && groupRow.getSmartGroupType().intValue() != UnifiedSmartGroup.DISABLED.getSmartGroupStatus())
		{
			try
			{
				UnifiedGroupRealmURI realmURI = Accounts.getUnifiedGroupRealmURI(accountsRow.getZaid(), groupRow.getZgid());
				UnifiedGroupRealm realmBuilder = UnifiedGroupRealm.newBuilder().setGroupRealmName("MANUAL_MEMBERS_REALM").setIsEnabled(UnifiedGroupRealmStatus.ACTIVE.getValue()).build();
				// bypass the smart group operation restriction so that this realm can be added
				realmURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
				RestProtoUtil.POST(realmURI, realmBuilder);
			}
			catch (Exception exp) 
			{
				// Same rollback as the other creators: the group is deleted with the status check
				// excluded, and the failure is rethrown.
				LOGGER.log(Level.WARNING, "Exception while adding manual members Realm", exp);
				// delete the group created and exit
				UnifiedGroupURI groupURI = getUnifiedGroupURI(accountsRow.getZaid(), groupRow.getZgid());
				groupURI.addAttribute("exclude.group.status.check", true);
				RestProtoUtil.DELETE(groupURI);
				throw exp;
			}
		}
	}
	public static Row validateCurrentUserRole(HandlerInfo handlerInfo) throws DataAccessException, IAMException
	{
		// validate certain conditions not applicable for group cleaner, ignore validation on the user roles
		if(!HandlerUtil.isCleanerOrSchedulerRunning(handlerInfo.getURI()))
		{
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			// Account, group and member are rebuilt from the raw table rows, and the current
			// user's own membership is then fetched by GET.
			IAMAccount account = new IAMAccount(ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname()));
			IAMUnifiedGroup group = new IAMUnifiedGroup(ado.getRow(Accounts.RESOURCE.UNIFIEDGROUP.sqlname()));
			IAMUnifiedGroupMember updatedUser = new IAMUnifiedGroupMember(ado.getRow(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.sqlname()));
			User currentUser = IAMUtil.getCurrentUser();
			UnifiedGroupMemberURI currentUserURI = Accounts.getUnifiedGroupMemberURI(account.getZaid(), group.getZgid(), "_@DOUBLE_SLASH@" , currentUser.getZuid());
			UnifiedGroupMember currentUserGroupMemberRecord = (UnifiedGroupMember) RestProtoUtil.GET(currentUserURI);
			// if member role is super admin and exclude flag not passed
			if(updatedUser.getMemberRole() == UnifiedGroupMemberRole.SUPERADMIN.getValue() && !HandlerUtil.isGroupSuperAdminValidationSkipped(handlerInfo.getURI()))
			{
				throw new IAMException(IAMErrorCode.UGM102);
			}
			// the current user's role value must not be lower than the role being set
			if(IAMUtil.isValid(currentUserGroupMemberRecord) && currentUserGroupMemberRecord.getMemberRole() < updatedUser.getMemberRole())
			{
				throw new IAMException(IAMErrorCode.UGROLE102);
			}
		}
		return handlerInfo.getRow();
	}
}

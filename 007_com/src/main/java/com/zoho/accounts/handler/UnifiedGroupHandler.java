/*
 * Hook methods run during unified-group operations, each taking a HandlerInfo that carries the
 * request's data object, current row, URI, operation type and message. Validators either return
 * the incoming row unchanged so the operation continues, or throw an IAMException with a specific
 * error code. Post-actions issue further REST calls: they create the default and manual-members
 * realms, add the group super admin, link or unlink the group id on the agent resource, and keep a
 * user's department id in extended info in step with department membership. Many checks are
 * bypassed when HandlerUtil reports a cleaner or scheduler run, or when the request URI carries a
 * skip flag. Several methods set such flags as URI attributes on the follow-up requests they make.
 * No state is shared between calls other than the static logger.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UnifiedGroupPolicyVO.UnifiedGroupPolicies;
import com.adventnet.iam.UnifiedGroupRealmVO;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.Accounts.UnifiedGroupMemberURI;
import com.zoho.accounts.Accounts.UnifiedGroupRealmURI;
import com.zoho.accounts.Accounts.UnifiedGroupURI;
import com.zoho.accounts.Accounts.UserExtendedInfoURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.UnifiedIAMSmartGroupSupportedFields;
import com.zoho.accounts.AccountsConstants.UnifiedSmartGroup;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember;
import com.zoho.accounts.AccountsProto.Account.User.UserExtendedInfo;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.internal.UnifiedGroupUtil;
import com.zoho.accounts.internal.UnifiedGroupUtil.ServiceNameVsRARNClientName;
import com.zoho.accounts.internal.tasks.SyncSmartFieldUpdationsToSmartGroups;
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
import com.zoho.resource.internal.AccountsTransactionManager;
import com.zoho.resource.internal.HandlerInfo;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.task.TaskExecutor.ExecutorConstants;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stateless container of static hooks; every method reads what it needs from the HandlerInfo
 * passed in.
 */
public class UnifiedGroupHandler {
	
	private static final Logger LOGGER = Logger.getLogger(UnifiedGroupHandler.class.getName());

	/**
	 * Takes the account id from the account row in the data object and the group id from the row
	 * being handled. It posts a ZAID.ZGID record under that account on the agent resource, then
	 * returns the row untouched.
	 */
	public static Row linkZGIDToAccount( HandlerInfo handlerInfo ) throws Exception {

		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		String zaid = ado.getIAMAccount().getZaid();
		IAMUnifiedGroup groupRow = new IAMUnifiedGroup( handlerInfo.getRow() );
		String zgid = groupRow.getZgid();
		
		AgentResourceProto.ZAID.ZGID g = AgentResourceProto.ZAID.ZGID.newBuilder().setZaid(zaid).setZgid(zgid).build();
		AgentResource.getZGIDURI(zaid).POST(g);
		
		return handlerInfo.getRow();
	}
	
	/**
	 * Counterpart of linkZGIDToAccount for deletion. Here the group comes from the request
	 * message, not the data object, and its parent supplies the account id used to delete the
	 * agent-resource entry.
	 */
	public static void unlinkZGIDFromAccount( HandlerInfo handlerInfo ) throws Exception {

		UnifiedGroup gmsg=(UnifiedGroup)handlerInfo.getMessage();
		AgentResource.getZGIDURI(gmsg.getParent().getZaid(),gmsg.getZgid()).DELETE();
	}
	
    /**
     * Looks up the realm policy enum by the row's policy name and takes the Java class expected
     * for its value. It then asks IAMUtil whether the string value fits that class, failing with
     * UGRLM102 if it does not.
     */
    public static Row validateGroupRealmPolicyValue( HandlerInfo handlerInfo ) throws Exception {

        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		IAMUnifiedGroupRealmPolicy groupRealmPolicyRow = ado.getIAMUnifiedGroupRealmPolicy( );
        String policyName = groupRealmPolicyRow.getRealmPolicyName();
        String policyValue = groupRealmPolicyRow.getRealmPolicyValue();
		if(!IAMUtil.validateJavaClassOfTheStringValue(AccountsConstants.UnifiedGroupRealmPolicies.getGroupRealmPolicyEnum(policyName).getJavaClassOfPolicyValue(),policyValue)) {
			throw new IAMException(IAMErrorCode.UGRLM102);
		}
		else {
			return handlerInfo.getRow();
		}
    }
	
	/**
	 * Runs only when no cleaner or scheduler is active and the URI does not exclude the status
	 * check. A missing group row fails with UG101, INACTIVE with UG104 and LOCKED with UG102. Any
	 * other status passes.
	 */
	public static Row checkIfGroupIsActive( HandlerInfo handlerInfo ) throws Exception {

		boolean isCleanerOrSchedulerRunning = HandlerUtil.isCleanerOrSchedulerRunning(handlerInfo.getURI());
		boolean isGroupStatusCheckExcluded  = HandlerUtil.isGroupStatusCheckExcluded(handlerInfo.getURI());
        if (!isCleanerOrSchedulerRunning && !isGroupStatusCheckExcluded) {
            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
            IAMUnifiedGroup groupRow = ado.getIAMUnifiedGroup();
			if ( groupRow == null ) {
				throw new IAMException(IAMErrorCode.UG101);
			}
            int groupStatus = groupRow.getGroupStatus();
			if ( groupStatus == AccountsConstants.UnifiedGroupStatus.INACTIVE.getValue() )
				{	throw new IAMException(IAMErrorCode.UG104);	}
			else if ( groupStatus == AccountsConstants.UnifiedGroupStatus.LOCKED.getValue() )
				{	throw new IAMException(IAMErrorCode.UG102);	}
		}
		return handlerInfo.getRow();
	}
	
	/**
	 * Re-reads the member from storage with a GET instead of trusting the incoming row, so the
	 * stored status is what decides. Any status other than ACTIVE, for example UNVERIFIED, fails
	 * with UGM101.
	 */
	public static Row checkIfGroupMemberIsActive( HandlerInfo handlerInfo ) throws Exception {

		boolean isCleanerOrSchedulerRunning = HandlerUtil.isCleanerOrSchedulerRunning(handlerInfo.getURI());
		boolean isGroupMemberStatusValidationSkipped = HandlerUtil.isGroupMemberStatusValidationSkipped(handlerInfo.getURI());
		if(!isCleanerOrSchedulerRunning && !isGroupMemberStatusValidationSkipped) {
            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
            IAMAccount accountRow = ado.getIAMAccount();
            IAMUnifiedGroup groupRow = ado.getIAMUnifiedGroup();
            IAMUnifiedGroupMember groupMemberRow = ado.getIAMUnifiedGroupMember();
            // The fixed "_@DOUBLE_SLASH@" segment is passed, as it stands, in the position where
            // createGroupSuperAdmin passes a realm id, followed by the member's ZUID.
            UnifiedGroupMemberURI groupMemberFromDBURI = Accounts.getUnifiedGroupMemberURI(accountRow.getZaid(), groupRow.getZgid(), "_@DOUBLE_SLASH@", groupMemberRow.getZuid());
            UnifiedGroupMember groupMemberFromDB = (UnifiedGroupMember) RestProtoUtil.GET(groupMemberFromDBURI);
            if( groupMemberFromDB.getMemberStatus() != AccountsConstants.UnifiedGroupMemberStatus.ACTIVE.getValue() ) {
                throw new IAMException(IAMErrorCode.UGM101);
            }
        }
        
        return handlerInfo.getRow();
	}
	
	/**
	 * Creates an enabled realm named DEFAULTREALM for the group in the data object. For a smart
	 * group it also registers the new realm id with RARN monitoring. Monitoring errors are logged
	 * and swallowed, so the realm stays created, while a failure creating the realm is logged and
	 * rethrown.
	 */
	public static void createDefaultRealm( HandlerInfo handlerInfo ) throws Exception {

        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        IAMAccount accountsRow = ado.getIAMAccount();
        IAMUnifiedGroup groupRow = ado.getIAMUnifiedGroup();
        
        try {
            UnifiedGroupRealmURI realmURI = Accounts.getUnifiedGroupRealmURI(accountsRow.getZaid(), groupRow.getZgid());
			UnifiedGroupRealm realmBuilder = UnifiedGroupRealm.newBuilder()
				.setGroupRealmName("DEFAULTREALM")
				.setIsEnabled(AccountsConstants.UnifiedGroupRealmStatus.ACTIVE.getValue())
				.build();
			
			// Copies two of the caller's URI flags onto the realm request as attributes, so the
			// realm creation carries the same super-admin-addition and smart-group-restriction
			// settings.
			if(HandlerUtil.isSuperAdminAdditionDisabled(handlerInfo.getURI())) {
				realmURI.addAttribute("super.admin.addition.disabled", true);
			}
			if ( HandlerUtil.isSmartGroupOperationRestrictionCheckDisabled( handlerInfo.getURI() ) ) {
				realmURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
			}
			// The resource instance of the POST response is the new realm's id. It becomes the ZID
			// that RARN monitors below.
			String zgrid = RestProtoUtil.POST(realmURI, realmBuilder).getResourceInstance();
            // A group counts as smart whenever its smart-group type differs from the DISABLED
            // status value.
            if (groupRow.getSmartGroupType() != UnifiedSmartGroup.DISABLED.getSmartGroupStatus()) {
    			try {
    				String serviceName = Util.getCurrentService().getServiceName();
					LOGGER.log(Level.FINE, "ServiceName fetch for SG Rarn: {0}", new Object[] { serviceName });
    				// Client names are looked up by the current service's name. An empty or
    				// invalid result only logs at INFO, and no monitoring is set up.
    				List<String> rarnClientNames = ServiceNameVsRARNClientName.getRarnClientName(serviceName);
    				if (IAMUtil.isValidCollection(rarnClientNames)) {
        				// Registers the same realm once per client name, each with the full
        				// TABLES_TO_MONITOR_VIA_RARN list as monitored resources.
        				for( String rarnClientName : rarnClientNames ) {
        					com.zoho.rarn.rmd.Accounts.UnifiedGroupRealmBuilder rarnGroupBuilder = com.zoho.rarn.rmd.Accounts.getUnifiedGroupRealmBuilder()
        							.setZID(zgrid)
        							.setMonitoredResources(UnifiedGroupUtil.TABLES_TO_MONITOR_VIA_RARN.toArray(new String[0]));
        					IAMProxy._getIAMInstance().getRarnAPI().monitorZID(rarnClientName, rarnGroupBuilder.construct());
        				}
            		} else {
						LOGGER.log(Level.INFO, "RarnClientNames returned null. ServiceName {0}",
								new Object[] { serviceName });
            		}
	            } catch( Exception e) {
					LOGGER.log(Level.SEVERE, "Exception while Monitoring RARN for SmartGroup ZGID {0}. Exception {1}",
	                		new Object[] { groupRow.getZgid(), e });
	            }
            }
        } catch ( Exception e ) {
			LOGGER.log( Level.WARNING, "Exception while adding default Realm", e );
            throw e;
        }
	}
	
	/**
	 * Does nothing when the URI disables super-admin addition. Otherwise it adds the group's
	 * superAdminZuid as an ACTIVE SUPERADMIN member of type MEMBER, but only in the realm that
	 * matches the group kind, compared case-insensitively. That is DEFAULTREALM for a non-smart
	 * group and MANUAL_MEMBERS_REALM for a smart group. For example, a smart group whose realm row
	 * is DEFAULTREALM gets no member. A null account, group or realm row also adds nothing.
	 */
	public static void createGroupSuperAdmin( HandlerInfo handlerInfo ) throws Exception {

		if (!HandlerUtil.isSuperAdminAdditionDisabled(handlerInfo.getURI())) {
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			IAMAccount accountsRow = ado.getIAMAccount();
			IAMUnifiedGroup groupRow = ado.getIAMUnifiedGroup();
			IAMUnifiedGroupRealm realmRow = ado.getIAMUnifiedGroupRealm();
			try {
				if (accountsRow != null && groupRow != null && realmRow != null
						&& ((groupRow.getSmartGroupType() == UnifiedSmartGroup.DISABLED.getSmartGroupStatus()
								&& realmRow.getGroupRealmName().equalsIgnoreCase("DEFAULTREALM"))
								|| (groupRow.getSmartGroupType() != UnifiedSmartGroup.DISABLED.getSmartGroupStatus()
										&& realmRow.getGroupRealmName().equalsIgnoreCase(
												"MANUAL_MEMBERS_REALM")))) {
					// The super admin must resolve to a user, otherwise the call fails with
					// UGM104. The user's full and display names are copied onto the new member.
					User user = Util.USERAPI.getUserFromZUID(groupRow.getSuperAdminZuid());
					if (user == null) {
						throw new IAMException(IAMErrorCode.UGM104);
					}
					UnifiedGroupMemberURI groupMemberURI = Accounts.getUnifiedGroupMemberURI(accountsRow.getZaid(),
							groupRow.getZgid(), realmRow.getZgrid());
					// Marks the member POST to skip group super-admin validation, because the
					// member being added carries the SUPERADMIN role.
					groupMemberURI.addAttribute("exclude.group.super.admin.validation", true);
					if ( HandlerUtil.isSmartGroupOperationRestrictionCheckDisabled( handlerInfo.getURI() ) ) {
						groupMemberURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
					}
					UnifiedGroupMember groupMemberBuilder = UnifiedGroupMember.newBuilder()
							.setZuid(groupRow.getSuperAdminZuid())
							.setMemberStatus(AccountsConstants.UnifiedGroupMemberStatus.ACTIVE.getValue())
							.setMemberRole(AccountsConstants.UnifiedGroupMemberRole.SUPERADMIN.getValue())
							.setMemberType(AccountsConstants.UnifiedGroupMemberType.MEMBER.getValue())
							.setFullName(user.getFullName()).setDisplayName(user.getDisplayName()).build();

					RestProtoUtil.POST(groupMemberURI, groupMemberBuilder);
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while adding group super admin", e);
				throw e;
			}
		}
	}
	
	/**
	 * On DELETE the property row is taken from the request message; for other operations it comes
	 * from the data object. A blank name or value fails with UGPR101. A valid pair whose name
	 * equals the reserved name checked below, ignoring case, fails with UGPR102 unless the URI
	 * skips name validation.
	 */
	public static Row validateGroupProperty( HandlerInfo handlerInfo ) throws Exception {

        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		IAMUnifiedGroupProps groupPropsRow = null;
		if( handlerInfo.getOperationType() == Method.DELETE ) {
			groupPropsRow = (IAMUnifiedGroupProps)handlerInfo.getMessage();
		}
		else {
			groupPropsRow = ado.getIAMUnifiedGroupProps();
		}
        String propertyName = groupPropsRow.getPropertyName();
		if( IAMUtil.isValid(propertyName) && IAMUtil.isValid(groupPropsRow.getPropertyValue()) ){
			URI uri = handlerInfo.getURI() ;
			boolean isGroupPropertyNameValidationSkipped = HandlerUtil.isGroupPropertyNameValidationSkipped( uri );
			if( !isGroupPropertyNameValidationSkipped && "ZOHO_IAM_DEPTID".equalsIgnoreCase(propertyName) ) {
				throw new IAMException(IAMErrorCode.UGPR102);
			}
		}
		else {
			throw new IAMException(IAMErrorCode.UGPR101);
		}
		return handlerInfo.getRow();
	}

	/**
	 * Reads the group row by its table name. A group with service sync DISABLED fails with
	 * UGSSYNC101; every other sync value passes.
	 */
	public static Row validateGroupSyncStatus ( HandlerInfo handlerInfo ) throws Exception {

        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		IAMUnifiedGroup group = new IAMUnifiedGroup(ado.getRow(Accounts.RESOURCE.UNIFIEDGROUP.sqlname()));
		if( group.getIsServiceSyncEnabled() == AccountsConstants.UnifiedGroupSyncStatus.DISABLED.getValue() ) {
			throw new IAMException(IAMErrorCode.UGSSYNC101);
		}
		return handlerInfo.getRow();
	}
	
	/**
	 * Applies only to members of type MEMBER; other member types return unchanged. The ZUID must
	 * resolve to a user (U101). An inactive user fails with AT104 unless a cleaner or scheduler is
	 * running or the URI skips member status validation.
	 */
	public static Row validateUserStatus ( HandlerInfo handlerInfo ) throws Exception {

        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		IAMUnifiedGroupMember groupMember = new IAMUnifiedGroupMember(ado.getRow(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.sqlname()));
		
		if(groupMember.getMemberType()==AccountsConstants.UnifiedGroupMemberType.MEMBER.getValue()) {
			User user = Util.USERAPI.getUserFromZUID(groupMember.getZuid());
			if(user == null) 
			{	throw new IAMException(IAMErrorCode.U101);	}
			
			if(!HandlerUtil.isCleanerOrSchedulerRunning(handlerInfo.getURI()) && !HandlerUtil.isGroupMemberStatusValidationSkipped(handlerInfo.getURI())) {
				if(!user.isActive()) 
				{	throw new IAMException(IAMErrorCode.AT104);	}
			}
			// The confirmation check runs even when the active check is skipped. An unconfirmed
			// user is not rejected; instead the member row's MEMBER_STATUS is set to UNVERIFIED,
			// which checkIfGroupMemberIsActive later treats as not active.
			if(!user.isConfirmed()) 
			{	groupMember.set( Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_STATUS.column(), AccountsConstants.UnifiedGroupMemberStatus.UNVERIFIED.getValue());	}
		}
		return handlerInfo.getRow();
	}
	
	/**
	 * Skipped while a cleaner or scheduler runs. Otherwise an INACTIVE realm fails with UGRLM101.
	 */
	public static Row validateGroupRealmStatus ( HandlerInfo handlerInfo ) throws Exception {
		
		boolean isCleanerOrSchedulerRunning = HandlerUtil.isCleanerOrSchedulerRunning(handlerInfo.getURI());
		if( !isCleanerOrSchedulerRunning ) {
            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
            IAMUnifiedGroupRealm groupRealm = new IAMUnifiedGroupRealm(ado.getRow(Accounts.RESOURCE.UNIFIEDGROUPREALM.sqlname()));		
            if( groupRealm.getIsEnabled() == AccountsConstants.UnifiedGroupRealmStatus.INACTIVE.getValue() ) {
            	throw new IAMException(IAMErrorCode.UGRLM101);
            }
		}
		
		return handlerInfo.getRow();
	}
	
	/**
	 * A member is external when the resolved user's account id differs from the group's account
	 * id. A missing member row or an unresolved user passes without checks. An external member
	 * must be a VIEWER (UGM111), and even as a VIEWER is refused in a department group (UG115).
	 * For example, an external VIEWER passes in an ordinary group but fails in a department.
	 */
	public static Row validateExternalMemberRole( HandlerInfo handlerInfo ) throws DataAccessException, IAMException {

        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        IAMAccount accountRow = ado.getIAMAccount();
        IAMUnifiedGroup group = new IAMUnifiedGroup(ado.getRow(Accounts.RESOURCE.UNIFIEDGROUP.sqlname()));
		IAMUnifiedGroupMember memberRow = ado.getIAMUnifiedGroupMember();

		if(IAMUtil.isValid(memberRow)) {
			User user = Util.USERAPI.getUserFromZUID(memberRow.getZuid());
			
			if(IAMUtil.isValid(user)) {
				if(!user.getZaid().equals(accountRow.getZaid())) {
					if(memberRow.getMemberRole() != AccountsConstants.UnifiedGroupMemberRole.VIEWER.getValue()) { //External member cannot have role other than Viewer
						throw new IAMException(IAMErrorCode.UGM111);
					}
					//Users from another org cannot be added to a department
					if(group.getGroupType() == AccountsConstants.UnifiedGroupType.DEPARTMENT.getValue() && !accountRow.getZaid().equals(user.getZaid())) {
						throw new IAMException(IAMErrorCode.UG115);
					}
				}
			}
		}
		
		return handlerInfo.getRow();
	}
	
	/**
	 * Derives the group's account id from its ZGID. When the member row has a non-null external
	 * account id, it posts an ExternalZGID record under the user's own account and ZUID. That
	 * record's external account id is set to the group's account, not to the member's stored
	 * external account id.
	 */
	public static Row createMappingForExternalUsers( HandlerInfo handlerInfo ) throws IAMException, DataAccessException {
		
        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        IAMUnifiedGroup groupRow = ado.getIAMUnifiedGroup();
		String groupsZAID = RestProtoUtil.getZAIDFromZGID(groupRow.getZgid());
		IAMUnifiedGroupMember groupMember = new IAMUnifiedGroupMember(ado.getRow(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.sqlname()));
		
		if(IAMUtil.isValid(groupMember)) {
			String externalZaid = groupMember.getExternalZaid();
			if(externalZaid != null) {
				User user = Util.USERAPI.getUserFromZUID(groupMember.getZuid());
				AgentResourceProto.ZAID.ZUID.ExternalZGID externalZGIDBuilder = AgentResourceProto.ZAID.ZUID.ExternalZGID.newBuilder()
					.setExternalZaid(groupsZAID)
					.setZuid(user.getZuid())
					.setExternalZgid(groupRow.getZgid())
					.build();

				RestProtoUtil.POST(AgentResource.getExternalZGIDURI(user.getZaid(),user.getZuid()), externalZGIDBuilder);
			}
		}
		
		return handlerInfo.getRow();
	}
	
	/**
	 * Only the DEFAULT_POLICY name is refused, with UGPLCY1. Because equals is called on the
	 * constant's name, a null policy name passes.
	 */
	public static Row validateGroupPolicyENUM ( HandlerInfo handlerInfo ) throws IAMException, DataAccessException {
		
        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        IAMUnifiedGroupPolicy groupPolicyRow = ado.getIAMUnifiedGroupPolicy();
		if(UnifiedGroupPolicies.DEFAULT_POLICY.getPolicyName().equals(groupPolicyRow.getPolicyName())) {
			throw new IAMException(IAMErrorCode.UGPLCY1);
		}
		return handlerInfo.getRow();
	}
	
	/**
	 * Skipped when the URI disables the smart-group restriction check or a cleaner or scheduler is
	 * running. For a smart group, a POST is always refused with UGSG102. Any other operation is
	 * compared against the stored group, and it is refused when name, description and sync flag
	 * all still match. So an update passes only if it changes at least one of those three, for
	 * example a PUT that renames the group.
	 */
	public static Row checkIfOperationOnSmartGroup ( HandlerInfo handlerInfo ) throws DataAccessException, IAMException {
		
		if(!HandlerUtil.isSmartGroupOperationRestrictionCheckDisabled( handlerInfo.getURI() ) && !HandlerUtil.isCleanerOrSchedulerRunning( handlerInfo.getURI() ) ) {
            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
            IAMAccount accountRow = ado.getIAMAccount();
            IAMUnifiedGroup groupRow = ado.getIAMUnifiedGroup();
            if(groupRow.getSmartGroupType() != UnifiedSmartGroup.DISABLED.getSmartGroupStatus()) {
    			if(handlerInfo.getOperationType() == Method.POST) {
    				throw new IAMException(IAMErrorCode.UGSG102);
    			}
    			UnifiedGroupURI groupRowFromDBURI = Accounts.getUnifiedGroupURI(accountRow.getZaid(), groupRow.getZgid());
                UnifiedGroup groupRowFromDB = (UnifiedGroup) RestProtoUtil.GET(groupRowFromDBURI);
                if (IAMUtil.isValid(groupRowFromDB) && groupRowFromDB.getGroupName().equals(groupRow.getGroupName())
                		&& groupRowFromDB.getGroupDescription().equals(groupRow.getGroupDescription())
                		&& groupRowFromDB.getIsServiceSyncEnabled() == groupRow.getIsServiceSyncEnabled()) {
                	throw new IAMException(IAMErrorCode.UGSG102);	
                }
            }
		}
		
		return handlerInfo.getRow();
	}
	
	/**
	 * Runs only for smart groups and creates an enabled realm named MANUAL_MEMBERS_REALM. Unlike
	 * createDefaultRealm, it always sets the smart-group restriction exclusion attribute.
	 */
	public static void createManualMembersRealm( HandlerInfo handlerInfo ) throws Exception {
		
        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        IAMAccount accountsRow = ado.getIAMAccount();
        IAMUnifiedGroup groupRow = ado.getIAMUnifiedGroup();
        if( groupRow != null && groupRow.getSmartGroupType() != UnifiedSmartGroup.DISABLED.getSmartGroupStatus() ) {
	        try {
	            UnifiedGroupRealmURI realmURI = Accounts.getUnifiedGroupRealmURI(accountsRow.getZaid(), groupRow.getZgid());
				UnifiedGroupRealm realmBuilder = UnifiedGroupRealm.newBuilder()
					.setGroupRealmName("MANUAL_MEMBERS_REALM")
					.setIsEnabled(AccountsConstants.UnifiedGroupRealmStatus.ACTIVE.getValue())
					.build();
				realmURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
				RestProtoUtil.POST(realmURI, realmBuilder);
	        } catch ( Exception e ) {
				LOGGER.log(Level.WARNING, "Exception while adding manual members Realm", e);
	            UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(accountsRow.getZaid(), groupRow.getZgid());
	            groupURI.addAttribute("exclude.group.status.check", true);
	            RestProtoUtil.DELETE(groupURI);
	            throw e;
	        }
        }
	}
	
	/**
	 * Skipped while a cleaner or scheduler runs. Assigning the SUPERADMIN role fails with UGM102
	 * whatever the current user's role, unless the URI skips super-admin validation.
	 */
	public static Row validateCurrentUserRole( HandlerInfo handlerInfo ) throws DataAccessException, IAMException {

		boolean isCleanerOrSchedulerRunning = HandlerUtil.isCleanerOrSchedulerRunning(handlerInfo.getURI());
		if( !isCleanerOrSchedulerRunning ) {
            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
            IAMAccount account = new IAMAccount(ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname()));
            IAMUnifiedGroup group = new IAMUnifiedGroup(ado.getRow(Accounts.RESOURCE.UNIFIEDGROUP.sqlname()));
            IAMUnifiedGroupMember updatedUser = new IAMUnifiedGroupMember(ado.getRow(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.sqlname()));
            User currentUser	= IAMUtil.getCurrentUser();
            UnifiedGroupMemberURI currentUserURI = Accounts.getUnifiedGroupMemberURI(account.getZaid(), group.getZgid(), "_@DOUBLE_SLASH@", currentUser.getZuid());
            UnifiedGroupMember currentUserGroupMemberRecord	= (UnifiedGroupMember) RestProtoUtil.GET(currentUserURI);

            if ( updatedUser.getMemberRole() == AccountsConstants.UnifiedGroupMemberRole.SUPERADMIN.getValue() 
            	&& !HandlerUtil.isGroupSuperAdminValidationSkipped(handlerInfo.getURI())) 
            {
                throw new IAMException(IAMErrorCode.UGM102);
            }
            
            // The role comparison applies only when the current user has a member record in this
            // group; otherwise the change passes. The department head of a department group passes
            // outright.
            if ( IAMUtil.isValid(currentUserGroupMemberRecord) ) {
            	if( group.getGroupType() == AccountsConstants.UnifiedGroupType.DEPARTMENT.getValue() && group.getDepartmentHead().equals(currentUser.getZuid()) ) {
            		return handlerInfo.getRow();
            	}
        		// A smaller role value in the current user's record than in the requested role is
        		// refused. For example, a current value of 1 against a requested 2 gives 1 < 2, so
        		// the call fails with UGROLE102; equal values pass.
        		if( currentUserGroupMemberRecord.getMemberRole() < updatedUser.getMemberRole() )
                    throw new IAMException(IAMErrorCode.UGROLE102);
            }
		}

		return handlerInfo.getRow();
	}

	/**
	 * Builds a task that syncs the DESIGNATION_NAME smart field across the account's smart groups,
	 * tagged with the remote app name. When the testing configuration is exactly "false", the
	 * default, the task is submitted to its executor and runs asynchronously. Any other value,
	 * such as "true", runs it inline on the calling thread.
	 */
	public static void SyncDesignationNameUpdationsToSmartGroups ( HandlerInfo handlerInfo ) throws Exception {

		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		IAMAccount account = new IAMAccount( ado.getRow( RESOURCE.ACCOUNT.sqlname() ) );
		SyncSmartFieldUpdationsToSmartGroups bgTask = new SyncSmartFieldUpdationsToSmartGroups(account.getZaid(), UnifiedIAMSmartGroupSupportedFields.DESIGNATION_NAME, handlerInfo.getURI().getRemoteAppName());
		if ( "false".equals( AccountsConfiguration.getConfiguration("unified.smart.groups.art.testing", "false") ) ) {
			TaskExecutor.getInstance(ExecutorConstants.SyncSmartFieldUpdationsToSmartGroups).submitTask(bgTask);
		}
		else {
			bgTask.runTask();
		}
	}

	/**
	 * Same flow as SyncDesignationNameUpdationsToSmartGroups, but for the DEPT_NAME field.
	 */
	public static void SyncDeptNameUpdationsToSmartGroups ( HandlerInfo handlerInfo ) throws Exception {

		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		IAMAccount account = new IAMAccount( ado.getRow( RESOURCE.ACCOUNT.sqlname() ) );
		SyncSmartFieldUpdationsToSmartGroups bgTask = new SyncSmartFieldUpdationsToSmartGroups(account.getZaid(), UnifiedIAMSmartGroupSupportedFields.DEPT_NAME, handlerInfo.getURI().getRemoteAppName());
		if ( "false".equals( AccountsConfiguration.getConfiguration("unified.smart.groups.art.testing", "false") ) ) {
			TaskExecutor.getInstance(ExecutorConstants.SyncSmartFieldUpdationsToSmartGroups).submitTask(bgTask);
		}
		else {
			bgTask.runTask();
		}
	}

	/**
	 * For a non-viewer member of a department group, stores the group's ZGID as the user's
	 * department id. It PUTs when extended info already exists and POSTs when it does not. If a
	 * department id is already set, it only logs a SEVERE message and leaves the value alone, so
	 * the first department recorded wins. Missing data, an unresolved user or other group types
	 * are only logged or ignored.
	 */
	public static void syncDeptIdToUserExtendedInfo(HandlerInfo handlerInfo) throws DataAccessException, IAMException {
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		if (IAMUtil.isValid(ado)) {
			IAMUnifiedGroup group = new IAMUnifiedGroup(ado.getRow(Accounts.RESOURCE.UNIFIEDGROUP.sqlname()));
			IAMUnifiedGroupMember groupMember = new IAMUnifiedGroupMember(
					ado.getRow(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.sqlname()));
			if (IAMUtil.isValid(group) && IAMUtil.isValid(groupMember)) {
				if (group.getGroupType() == AccountsConstants.UnifiedGroupType.DEPARTMENT.getValue()) {
					if (groupMember.getMemberRole() != AccountsConstants.UnifiedGroupMemberRole.VIEWER
							.getValue()) {
						// Viewers do not get the department id in their extended info
						String deptId = group.getZgid();
						String zuid = groupMember.getZuid();
						User user = Util.USERAPI.getUserFromZUID(zuid);
						if (IAMUtil.isValid(user)) {
							UserExtendedInfo uextInfo = Util.USERAPI.getUserExtendedInfo(zuid);
							if(IAMUtil.isValid(uextInfo)&&IAMUtil.isValid(uextInfo.getDeptId())) {
								LOGGER.log(Level.SEVERE,"User present in Multiple departments. ZUID = {0}",new Object[]{zuid});
							}else {
							// The extended-info URI is built from the user's own account id, not
							// the group's.
							UserExtendedInfoURI extendedInfoURI = Accounts.getUserExtendedInfoURI(user.getZaid(),
									zuid);
							if (IAMUtil.isValid(uextInfo)) {
								RestProtoUtil.PUT(extendedInfoURI,
										UserExtendedInfo.newBuilder().setDeptId(deptId).build());
							} else {
								RestProtoUtil.POST(extendedInfoURI,
										UserExtendedInfo.newBuilder().setDeptId(deptId).build());
							}
							}
						} else {
							LOGGER.log(Level.WARNING, "Invalid User posted in Group. ZUID = {0}, ZGID = {1}",
									new Object[] { zuid, deptId });
						}
					}
				}
			} else {
				LOGGER.log(Level.WARNING, "Group/GroupMember returned null");
			}
		} else {
			LOGGER.log(Level.WARNING, "ADO returned null");
		}
	}

	/**
	 * Uses the request message as the member being removed. For a department group, it overwrites
	 * any non-empty department id with an empty string. Neither the member's role nor whether the
	 * stored id equals this group's ZGID is checked. Here the account id comes from the account
	 * row in the data object.
	 */
	public static void unSyncDeptIdFromUserExtendedInfo(HandlerInfo handlerInfo)
			throws DataAccessException, IAMException {
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		if (IAMUtil.isValid(ado)) {
			IAMAccount account = new IAMAccount(ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname()));
			IAMUnifiedGroup group = new IAMUnifiedGroup(ado.getRow(Accounts.RESOURCE.UNIFIEDGROUP.sqlname()));
			UnifiedGroupMember groupMember = (UnifiedGroupMember) handlerInfo.getMessage();
			if (IAMUtil.isValid(group) && IAMUtil.isValid(groupMember)) {
				if (group.getGroupType() == AccountsConstants.UnifiedGroupType.DEPARTMENT.getValue()) {
					String zuid = groupMember.getZuid();
					UserExtendedInfo uextInfo = Util.USERAPI.getUserExtendedInfo(zuid);
					if (IAMUtil.isValid(uextInfo) && IAMUtil.isValid(uextInfo.getDeptId())) {
						UserExtendedInfoURI extendedInfoURI = Accounts.getUserExtendedInfoURI(account.getZaid(),
								zuid);
						RestProtoUtil.PUT(extendedInfoURI, UserExtendedInfo.newBuilder().setDeptId("").build());
					}
				}
			} else {
				LOGGER.log(Level.WARNING, "Group/GroupMember returned null");
			}
		} else {
			LOGGER.log(Level.WARNING, "ADO returned null");
		}
	}

    /**
     * Runs in a transaction of its own: a failure to begin, commit or roll back is only logged. It
     * acts only on a department group that has no valid super admin yet, and only for an ACTIVE
     * member with no valid external account id. That member is promoted to the group's super
     * admin. If any step fails, the work is rolled back and the member keeps the role given.
     */
    public static void setSuperAdminForDepartment(HandlerInfo handlerInfo)
            throws DataAccessException, IAMException {
    	try {
			AccountsTransactionManager.beginNewTransaction();
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while begning a transaction");
		}
    	AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        if (IAMUtil.isValid(ado)) {
            IAMUnifiedGroup group = new IAMUnifiedGroup(ado.getRow(Accounts.RESOURCE.UNIFIEDGROUP.sqlname()));
            IAMUnifiedGroupMember groupMember = new IAMUnifiedGroupMember(handlerInfo.getRow());
            if (IAMUtil.isValid(group) && IAMUtil.isValid(groupMember) && !IAMUtil.isValidZid(groupMember.getExternalZaid())
                    && group.getGroupType() == AccountsConstants.UnifiedGroupType.DEPARTMENT.getValue() && !IAMUtil.isValidZid(group.getSuperAdminZuid())) {
                    String groupsZAID = RestProtoUtil.getZAIDFromZGID(group.getZgid());
                    if (groupMember.getMemberStatus() == AccountsConstants.UnifiedGroupMemberStatus.ACTIVE.getValue()) {
						try {
							// A viewer that already has a valid department id ends the method
							// here. A viewer without one first gets this group's ZGID stored as
							// its department id, then continues to be promoted.
							if (groupMember.getMemberRole() == AccountsConstants.UnifiedGroupMemberRole.VIEWER
									.getValue()) {
								UserExtendedInfo uextInfo = Util.USERAPI
										.getUserExtendedInfo(groupMember.getZuid());

								if (IAMUtil.isValid(uextInfo) && IAMUtil.isValidZid(uextInfo.getDeptId())) {
									return;
								} else {
									UserExtendedInfoURI extendedInfoURI = Accounts
											.getUserExtendedInfoURI(groupsZAID, groupMember.getZuid());

									if (IAMUtil.isValid(uextInfo))
										RestProtoUtil.PUT(extendedInfoURI, UserExtendedInfo.newBuilder()
												.setDeptId(group.getZgid()).build());
									else
										RestProtoUtil.POST(extendedInfoURI, UserExtendedInfo.newBuilder()
												.setDeptId(group.getZgid()).build());
								}
							}

							// Records the member as super admin on the group itself before
							// changing the member's own role.
							UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(groupsZAID, group.getZgid());
							RestProtoUtil.PUT(groupURI,
									UnifiedGroup.newBuilder().setSuperAdminZuid(groupMember.getZuid()).build());

							IAMUnifiedGroupRealm existingRealm = new IAMUnifiedGroupRealm(
									ado.getRow(Accounts.RESOURCE.UNIFIEDGROUPREALM.sqlname()));
							// Unlike createGroupSuperAdmin, this name comparison is
							// case-sensitive. A member already in DEFAULTREALM has its role raised
							// in place, with super-admin validation skipped.
							if ( existingRealm.getGroupRealmName().equals("DEFAULTREALM") ) {
								UnifiedGroupMemberURI groupMemberURI = Accounts.getUnifiedGroupMemberURI(groupsZAID,
										group.getZgid(), "_@DOUBLE_SLASH@", groupMember.getZuid());
								groupMemberURI.addAttribute("exclude.group.super.admin.validation", true);
								RestProtoUtil.PUT(groupMemberURI, UnifiedGroupMember.newBuilder()
										.setMemberRole(AccountsConstants.UnifiedGroupMemberRole.SUPERADMIN.getValue())
										.build());
							} else {
								// A member in a custom realm is deleted from the group and posted
								// again into DEFAULTREALM as SUPERADMIN. Its status and names are
								// kept from the original row.
								Util.unifiedGroupAPI.deleteGroupMember(group.getZgid(), groupMember.getZuid()); // Delete member from custom realm of dept
								UnifiedGroupRealmVO defaultRealm = Util.unifiedGroupAPI.getGroupRealm(group.getZgid(), "DEFAULTREALM");
								UnifiedGroupMemberURI groupMemberURI = Accounts.getUnifiedGroupMemberURI(groupsZAID, group.getZgid(), defaultRealm.getZGRID());
	            				groupMemberURI.addAttribute("exclude.group.super.admin.validation", true);
								UnifiedGroupMember.Builder groupMemberBuilder = UnifiedGroupMember.newBuilder()
										.setZuid(groupMember.getZuid())
										.setMemberStatus(groupMember.getMemberStatus())
										.setMemberRole(AccountsConstants.UnifiedGroupMemberRole.SUPERADMIN.getValue())
										.setMemberType(AccountsConstants.UnifiedGroupMemberType.MEMBER.getValue())
										.setFullName(groupMember.getFullName()).setDisplayName(groupMember.getDisplayName());

								RestProtoUtil.POST(groupMemberURI, groupMemberBuilder.build());
								LOGGER.log(Level.INFO,
										"The Group member (ZUID = {0}) with the provided role {1} is converted as the super admin of the department (ZGID = {2})",
										new Object[] { groupMember.getZuid(), groupMember.getMemberRole(),
												group.getZgid() });
							}
						} catch (Exception e) {
							LOGGER.log(Level.WARNING,
									"The Group member(ZUID = {0}) with the provided role {1} is failed to be added as a super admin of the department (ZGID = {2}), so continue with the provided role. Exception - {3}",
									new Object[] { groupMember.getZuid(), groupMember.getMemberRole(), group.getZgid(),
											e });
							// Rolling back undoes the writes made in this transaction, so the
							// group is not left half-updated with a super admin the member record
							// does not match.
							try {
								AccountsTransactionManager.rollbackTransaction();
							} catch (Exception ex) {
								LOGGER.log(Level.WARNING,"Exception while rolling back a transaction");
							}
						}
					} else {
                        LOGGER.log(Level.WARNING,
                                "GroupMember(ZUID = {0}) with the provided role {1} is either inactive/unconfirmed, So the superAdmin is not updated for the department (ZGID = {2})",
                                new Object[] { groupMember.getZuid(), groupMember.getMemberRole(), group.getZgid() });
                    }
            } else {
                LOGGER.log(Level.WARNING, "Group/GroupMember returned null");
            }
        } else {
            LOGGER.log(Level.WARNING, "ADO returned null");
        }
		try {
			AccountsTransactionManager.commitTransaction();
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while commiting a transaction");
		}
    }

}

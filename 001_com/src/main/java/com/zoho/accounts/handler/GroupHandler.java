/*
 * Server-side handler hooks for group resources that check group, member, invitation and property
 * rows and keep related records in step. Each public static method takes a HandlerInfo carrying
 * the row being written, the request message and, in most methods, an AccountsDataObject with the
 * enclosing account and group rows. Validators either throw an IAMException or return the row,
 * sometimes after filling extra columns into it. Link and unlink hooks POST or DELETE the matching
 * mapping resources. The private threshold helper is shared by the member and invitation enrichers
 * and counts only rows already in the data object.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.internal.GroupUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.internal.HandlerInfo;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GroupHandler {
    private static final Logger LOGGER = Logger.getLogger(GroupHandler.class.getName());

    public static final int IAM_GROUP = 0;

	
	/**
	 * Deletes the agent ZGID mapping keyed by the parent account's zaid and the group's zgid,
	 * taken from the request message; it undoes the POST made in linkZGIDToAccount.
	 */
	public static void unlinkZGIDFromAccount(HandlerInfo handlerInfo) throws Exception {
		AccountsProto.Account.Group group = (AccountsProto.Account.Group) handlerInfo.getMessage();
		
		AgentResource.getZGIDURI(group.getParent().getZaid(), group.getZgid()).DELETE();
	}

	/**
	 * Rejects DEPARTMENT (D102) and EXTERNAL (D109) groups when the account is the personal group
	 * space; any other type or account passes and the row is returned unchanged.
	 */
	public static Row groupTypeCheck(HandlerInfo handlerInfo) throws Exception {
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        String zaid = ado.getIAMAccount().getZaid();

        AccountsDataObject.IAMGroup groupRow = new AccountsDataObject.IAMGroup(handlerInfo.getRow());

		if (groupRow.getGroupType() == AccountsConstants.GroupType.DEPARTMENT.getType() && zaid.equals(AccountsConstants.PERSONAL_GROUP_SPACE.toString())) {
			throw new IAMException(IAMException.IAMErrorCode.D102);
		}
		if (groupRow.getGroupType() == AccountsConstants.GroupType.EXTERNAL.getType() && zaid.equals(AccountsConstants.PERSONAL_GROUP_SPACE.toString())) {
			throw new IAMException(IAMException.IAMErrorCode.D109);
		}

		return groupRow.getRow();
	}
	
	/**
	 * Registers the new group's zgid under its account zaid through the agent resource, so the
	 * zgid can later be resolved back to its account.
	 */
	public static void linkZGIDToAccount(HandlerInfo handlerInfo) throws Exception {
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        String zaid = ado.getIAMAccount().getZaid();

		AccountsDataObject.IAMGroup groupRow = new AccountsDataObject.IAMGroup(handlerInfo.getRow());
		String zgid = groupRow.getZgid();

		AgentResourceProto.ZAID.ZGID g = AgentResourceProto.ZAID.ZGID.newBuilder().setZaid(zaid).setZgid(zgid).build();
        AgentResource.getZGIDURI(zaid).POST(g);

	}
	
	/**
	 * Records a sub-group link when a member row of type 2 is written; rows of any other type are
	 * returned unchanged. ResourceException failures propagate, while any other exception is
	 * logged and the method returns null instead of the row.
	 */
	public static Row linkZGIDToParentGroup(HandlerInfo handlerInfo) throws Exception {
	    AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();

	    AccountsDataObject.IAMGroup group  = new AccountsDataObject.IAMGroup(ado.getRow(Accounts.RESOURCE.GROUP.sqlname()));
        String zaid = ado.getIAMAccount().getZaid();
        String zgid = group.getZgid();

		AccountsDataObject.IAMGroupMember memberRow = new AccountsDataObject.IAMGroupMember(handlerInfo.getRow());

		try {
			// type 2: the member is a sub group
			if(memberRow.getType() == 2){
				// A sub-group cannot be nested inside a group of the personal group space.
				if (zaid.equals(AccountsConstants.PERSONAL_GROUP_SPACE)) {
					throw new IAMException(IAMException.IAMErrorCode.G120);
				} else {
					String sub_zgid = memberRow.getZuid();
					// The sub-group's account is derived from its zgid, not taken from the
					// request, so a sub-group from another account is caught below.
					String sub_zaid = RestProtoUtil.getZAIDFromZGID(sub_zgid);
					// A department may only take a sub-group that has no parent yet; any non-null
					// lookup result for the sub-group's parents rejects it with D108.
					if (group.getGroupType() == AccountsConstants.GroupType.DEPARTMENT.getType()) {
						AccountsProto.Account.Group.ParentGroup[] pGrp = Accounts.getParentGroupURI(sub_zaid, sub_zgid).GETS();
						if (pGrp != null) {
							throw new IAMException(IAMException.IAMErrorCode.D108);
						}
					}
					// Rejects with G125 when this parent is already recorded for the sub-group.
					// This duplicate check runs before the same-account check, so a cross-account
					// duplicate reports G125 rather than G128.
					AccountsProto.Account.Group.ParentGroup pg = Accounts.getParentGroupURI(zaid, zgid, sub_zgid).GET();
					if (pg != null) {
						throw new IAMException(IAMException.IAMErrorCode.G125);
					} else {
						Accounts.ParentGroupURI ancuri = Accounts.getParentGroupURI(sub_zaid, sub_zgid);
						// The parent record is only POSTed when parent and sub-group share an
						// account; otherwise G128 is thrown and nothing is written.
						if (sub_zaid.equals(zaid)) {
							AccountsProto.Account.Group.ParentGroup anc = AccountsProto.Account.Group.ParentGroup.newBuilder().setParentZgid(zgid).build();
							ancuri.POST(anc);
						} else {
							throw new IAMException(IAMException.IAMErrorCode.G128);
						}
					}
				}
			}
			return memberRow.getRow();
		} catch (Exception ex) {
			if (ex instanceof ResourceException) {
				throw (ResourceException) ex;
			}
			LOGGER.log(Level.WARNING, "@@@@AddingSubGroup: Exception in linking subGroup", ex);
		}
		return null;
	}
	
	/**
	 * Reverse of linkZGIDToParentGroup: for a type 2 member it deletes the parent record stored on
	 * the sub-group, addressed by the sub-group's own zaid and zgid plus the parent zgid. Every
	 * exception is logged and swallowed, so removing a member never fails here.
	 */
	public static void unlinkZGIDFromParentGroup(HandlerInfo handlerInfo) throws Exception {
	    try {
	        AccountsProto.Account.Group.GroupMember gmem = (AccountsProto.Account.Group.GroupMember) handlerInfo.getMessage();
	        if(gmem != null && gmem.getType() == 2){
	            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
	            if(ado.getIAMGroup() != null) {
	                Accounts.getParentGroupURI(RestProtoUtil.getZAIDFromZGID(gmem.getZuid()), gmem.getZuid(), ado.getIAMGroup().getZgid() ).DELETE();
	            }
			}
		} catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "@@@@RemovingParent: Exception in deleting parent of the group", ex);
		}

	}

	/**
	 * Enforces that a user is a member of at most one department in an account, counting only
	 * memberships whose IS_MODERATOR value is not 3. Rows with that value skip the check and are
	 * also ignored in the query.
	 */
	public static void checkForDepartmentGroupType(HandlerInfo handlerInfo) throws Exception {
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		AccountsDataObject.IAMGroup grow = new AccountsDataObject.IAMGroup(ado.getRow(Accounts.RESOURCE.GROUP.sqlname()));
		AccountsDataObject.IAMAccount accountRow = new AccountsDataObject.IAMAccount(ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname()));

        AccountsDataObject.IAMGroupMember groupMem = new AccountsDataObject.IAMGroupMember(handlerInfo.getRow());

		try {
			if (grow.getGroupType() == AccountsConstants.GroupType.DEPARTMENT.getType() && groupMem.getIsModerator() != 3) {

			    // Looks for another department group (ZGID not equal to this one) in the same
			    // account that already has this ZUID as a member with IS_MODERATOR other than 3.
			    // Any hit throws D101.
			    AccountsProto.Account.Group grp = Accounts.getGroupURI(accountRow.getZaid()).getQueryString()
			            .setCriteria
				        (
				            new Criteria(Accounts.RESOURCE.GROUP.ZGID, Criteria.Comparator.NOT_EQUALS, grow.getZgid())
				                .and(Accounts.RESOURCE.GROUP.GROUP_TYPE, AccountsConstants.GroupType.DEPARTMENT.getType())
				                .and(Accounts.RESOURCE.GROUPMEMBER.ZUID, groupMem.getZuid())
                                .and(Accounts.RESOURCE.GROUPMEMBER.IS_MODERATOR, Criteria.Comparator.NOT_EQUALS, 3)
			        ).build().GET();  

				if ( grp != null) {
					throw new IAMException(IAMException.IAMErrorCode.D101);
				}
			}
		} catch (Exception ex) {
			// Only ResourceException is rethrown; any other failure, including errors from the
			// query itself, is logged and the member is accepted.
			if (ex instanceof ResourceException) {
				throw (ResourceException) ex;
			}
			LOGGER.log(Level.WARNING, "@@@@AddingMember: Exception in adding member to Department ", ex);
		}

	}

	/**
	 * Validates property rows only for DEPARTMENT groups; properties of other group types and
	 * other property names pass through.
	 */
	public static void checkForGroupProperty(HandlerInfo handlerInfo) throws Exception {
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
    	AccountsDataObject.IAMGroupProps grpProp = new AccountsDataObject.IAMGroupProps(handlerInfo.getRow());
		AccountsDataObject.IAMGroup grow = new AccountsDataObject.IAMGroup(ado.getRow(Accounts.RESOURCE.GROUP.sqlname()));
		AccountsDataObject.IAMAccount accountRow = new AccountsDataObject.IAMAccount(ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname()));
		

		if (grow.getGroupType() == AccountsConstants.GroupType.DEPARTMENT.getType()) {
			String propName = grpProp.getPropName();

			if (propName.equals(AccountsConstants.GroupPropertiesName.NO_OF_DEPT_LEVELS.getPropName())) {
				// Integer.valueOf throws NumberFormatException for a non-numeric value. Numbers up
				// to 20 are accepted, so 20 passes and 21 throws D105.
				int propValue = Integer.valueOf(grpProp.getPropValue());
				if (propValue > 20) {
					throw new IAMException(IAMException.IAMErrorCode.D105);
				}
			} else if (propName.equals(AccountsConstants.GroupPropertiesName.DEPT_ID.getPropName())) {
				// The referenced department id must resolve to a valid group (D106) that belongs
				// to the same account as this group (D107).
				long deptID = Long.valueOf(grpProp.getPropValue());
				Group dept = Util.GROUPAPI.getGroup(deptID);
				if (!IAMUtil.isValid(dept)) {
					throw new IAMException(IAMException.IAMErrorCode.D106);
				}
				if (!dept.getZaid().equals(accountRow.getZaid())) {
					throw new IAMException(IAMException.IAMErrorCode.D107);
				}
			}
		}

	}

	/**
	 * Prepares a member row before it is stored. It applies the group-size check, then the
	 * per-user membership cap for the personal group space, then copies name fields from the user
	 * (or sub-group) into the row and returns it.
	 */
	public static Row addUserDetailsToGroupMember(HandlerInfo handlerInfo) throws Exception {
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		AccountsDataObject.IAMGroup grow = new AccountsDataObject.IAMGroup(ado.getRow(Accounts.RESOURCE.GROUP.sqlname()));
		AccountsDataObject.IAMAccount accountRow = new AccountsDataObject.IAMAccount(ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname()));

        AccountsProto.Account.Group groupRes = Accounts
                .getGroupURI(accountRow.getZaid(), grow.getZgid()).GET();
        // A null GET means the group does not exist yet, as when it is created in the same
        // request. Members are then counted from the data object, and an excess only throws G116
        // for type 0 groups in the personal group space. For an existing group the count check is
        // delegated to GroupUtil.
        if(groupRes == null) {
			if (isMaximumAllowedGroupMembersLimitExceeded(ado)) {
				if (grow.getGroupType() == 0 && AccountsConstants.PERSONAL_GROUP_SPACE.equalsIgnoreCase(accountRow.getZaid())) {
					throw new IAMException(IAMException.IAMErrorCode.G116);
				}
			}
        }else {
            GroupUtil.validateGroupMemberCount(accountRow.getZaid(), grow.getZgid(), 1);
        }

        AccountsDataObject.IAMGroupMember groupMem = new AccountsDataObject.IAMGroupMember(handlerInfo.getRow());
		String zuid = groupMem.getZuid();
		
		// Per-user cap in the personal group space: existing memberships plus pending invitations
		// (status 0) for this ZUID must stay below max.group.allowed. With the default 30, a user
		// at 29 memberships and 0 pending may join, while one at 29 and 1 pending is rejected with
		// G127.
		if (AccountsConstants.PERSONAL_GROUP_SPACE.equals(accountRow.getZaid())) {
		    long maxLimit = IAMUtil.getLong(AccountsConfiguration.getConfiguration("max.group.allowed", "30"));
		    long userGrpCount = Accounts.getGroupMemberURI(AccountsConstants.PERSONAL_GROUP_SPACE, "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, zuid)).build().COUNT();
	        long userInvCount = Accounts.getGroupInvitationURI(AccountsConstants.PERSONAL_GROUP_SPACE, "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_ZUID, zuid).and(Accounts.RESOURCE.GROUPINVITATION.INVITE_STATUS, 0)).build().COUNT();
		    
		    if( (userGrpCount + userInvCount) >= maxLimit )
		    {
                throw new IAMException(IAMException.IAMErrorCode.G127);
		    }
		}


		// The agent ZUID lookup gives the user's home account zaid, which is needed to fetch the
		// user record and login name.
		AgentResourceProto.ZAID.ZUID userzuid = AgentResource.getZUIDURI("_@DOUBLE_SLASH@", zuid).GET();
		if(userzuid != null ){
			AccountsProto.Account.User user = Accounts.getUserURI(userzuid.getZaid(), userzuid.getZuid()).GET();
			if (user != null) {
				// user status 3 or 4 cannot be added as a member of type 1
				if ((user.getUserStatus() == 3 || user.getUserStatus() == 4) && groupMem.getType() == 1) {
					throw new IAMException(IAMException.IAMErrorCode.G129);
				} else {
					// A user may join a group only in the personal group space or in the user's
					// own account; any other account throws G130.
					if (accountRow.getZaid().equals(AccountsConstants.PERSONAL_GROUP_SPACE) || accountRow.getZaid().equals(user.getParent().getZaid())) {
						String loginName= HandlerUtil.getLoginName(userzuid.getZaid(), zuid);
						String fullName = HandlerUtil.getUserFullName(user.getFirstName(), user.getLastName());
						// When no full name can be built from the first and last names, it falls
						// back to the login name, cut at the first '@' when one is present.
						if(fullName == null) {
							if(loginName.indexOf('@') != -1) {
								fullName = loginName.substring(0, loginName.indexOf('@'));
							}else {
								fullName = loginName;
							}
						}
						groupMem.setFullName(fullName);
						groupMem.setDisplayName(user.getDisplayName());
						groupMem.setLoginName(loginName);
					}else{
						throw new IAMException(IAMException.IAMErrorCode.G130);
					}
				}
			}
		}else if(groupMem.getType() == 2){
			AccountsProto.Account.Group grp = Accounts.getGroupURI(accountRow.getZaid(), groupMem.getZuid()).GET();
			if(grp != null)
			{
				groupMem.setFullName(grp.getGroupName());
				groupMem.setDisplayName(grp.getGroupName());
				groupMem.setLoginName(grp.getGroupDescription());
			}
		}

		return groupMem.getRow();
	}
	
	/**
	 * Propagates a user's screen name to the login-name column of every personal-group-space
	 * member row for that ZUID. It runs only for accounts other than the personal space and only
	 * when the screen name is flagged as login name or by the other boolean flag; null flags count
	 * as false.
	 */
	public static void updateLoginName(HandlerInfo handlerInfo) throws Exception {
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();

		AccountsDataObject.IAMUserScreenName row = new AccountsDataObject.IAMUserScreenName(handlerInfo.getRow());
        AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(ado.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow()));
        String zaid = ado.getIAMAccount().getZaid();
        
        if( ! zaid.equalsIgnoreCase( AccountsConstants.PERSONAL_GROUP_SPACE ) )
        {
            if((row.getIsLoginName() != null && row.getIsLoginName()) || (row.getIsZohoEmailId() != null && row.getIsZohoEmailId()))
            {
                try
                {
                    Accounts.getGroupMemberURI(AccountsConstants.PERSONAL_GROUP_SPACE, "_@DOUBLE_SLASH@").getQueryString()
                            .setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, userRow.getZuid())).build()
                            .PUT(AccountsProto.Account.Group.GroupMember.newBuilder().setLoginName(row.getScreenName()).build());
                }
                catch (Exception e)
                {
                    // Failures are logged at FINE and swallowed, so the screen-name write itself
                    // is never blocked by this sync.
                    LOGGER.log(Level.FINE, null, e);
                }
            }
        }
		
	}
	
	/**
	 * Same propagation as updateLoginName for a new primary email, skipped entirely when
	 * HandlerUtil reports migration mode for the request URI.
	 */
	public static void updatePrimaryEmail(HandlerInfo handlerInfo) throws Exception {
	    if(  ! HandlerUtil.isDCMigrationMode( handlerInfo.getURI() ) )
        {
    		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();

    		AccountsDataObject.IAMUserEmail row = new AccountsDataObject.IAMUserEmail(handlerInfo.getRow());
    		
            AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(ado.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow()));
            String zaid = ado.getIAMAccount().getZaid();
            
            if( ! zaid.equalsIgnoreCase( AccountsConstants.PERSONAL_GROUP_SPACE ) && row != null )
            {
        		if(row.getEmailId() != null && row.getIsPrimary() != null && row.getIsPrimary() ) {
        		    try
        	        {
                		// Only member rows whose login name already contains '@' are rewritten, so
                		// members whose login name is not an email keep it.
                		Accounts.getGroupMemberURI(AccountsConstants.PERSONAL_GROUP_SPACE, "_@DOUBLE_SLASH@").getQueryString()
                		        .setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, userRow.getZuid()).and(new Criteria(Accounts.RESOURCE.GROUPMEMBER.LOGIN_NAME, Criteria.Comparator.CONTAINS, "@"))).build()
                		        .PUT(AccountsProto.Account.Group.GroupMember.newBuilder().setLoginName(row.getEmailId()).build());	
        	        }
        		    catch (Exception e)
                    {
        		        LOGGER.log(Level.FINE, null, e);
                    }
        		}
            }
        }
	}
	
	/**
	 * Invitation counterpart of addUserDetailsToGroupMember with the same group-size and per-user
	 * checks. Here the pending-invitation count matches on invite email id rather than ZUID, and
	 * names are filled only when the invitee has a known ZUID.
	 */
	public static Row addUserDetailsToGroupInvitation(HandlerInfo handlerInfo) throws Exception {
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		AccountsDataObject.IAMGroup grow = new AccountsDataObject.IAMGroup(ado.getRow(Accounts.RESOURCE.GROUP.sqlname()));
        AccountsDataObject.IAMAccount accountRow = new AccountsDataObject.IAMAccount(ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname()));

        AccountsProto.Account.Group groupRes = Accounts
                .getGroupURI(accountRow.getZaid(), grow.getZgid()).GET();
        if(groupRes == null) {
			if (isMaximumAllowedGroupMembersLimitExceeded(ado)) {
				if (grow.getGroupType() == 0 && AccountsConstants.PERSONAL_GROUP_SPACE.equalsIgnoreCase(accountRow.getZaid())) {
					throw new IAMException(IAMException.IAMErrorCode.G116);
				}
			}
        }else {
            GroupUtil.validateGroupMemberCount(accountRow.getZaid(), grow.getZgid(), 1);
        }
        
        
        
		AccountsDataObject.IAMGroupInvitation groupInvi = new AccountsDataObject.IAMGroupInvitation(handlerInfo.getRow());
		String zuid = groupInvi.getInviteZuid();
		
		
        if (AccountsConstants.PERSONAL_GROUP_SPACE.equals(accountRow.getZaid())) {
            long maxLimit = IAMUtil.getLong(AccountsConfiguration.getConfiguration(
                "max.group.allowed", "30"));
            long userGrpCount = Accounts.getGroupMemberURI(AccountsConstants.PERSONAL_GROUP_SPACE, "_@DOUBLE_SLASH@")
                .getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID,
                    zuid)).build().COUNT();
            long userInvCount = Accounts.getGroupInvitationURI(AccountsConstants.PERSONAL_GROUP_SPACE, "_@DOUBLE_SLASH@")
                .getQueryString()
                .setCriteria(new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_EMAIL_ID,
                    groupInvi.getInviteEmailId()).and(
                    Accounts.RESOURCE.GROUPINVITATION.INVITE_STATUS, 0)).build().COUNT();

            if ((userGrpCount + userInvCount) >= maxLimit)
            {
                throw new IAMException(IAMException.IAMErrorCode.G127);
            }
        }
		
		
		// A null or "-1" invite ZUID skips the user lookup, and the invitation row is returned
		// without name fields.
		if(zuid != null && ! "-1".equals( zuid ) )
		{
		    AgentResourceProto.ZAID.ZUID userzuid = AgentResource.getZUIDURI("_@DOUBLE_SLASH@", zuid).GET();
			if(userzuid != null ){
				AccountsProto.Account.User user = Accounts.getUserURI(userzuid.getZaid(), userzuid.getZuid()).GET();
				if (user != null) {
					// Unlike the member path, no fallback from login name is applied here, so the
					// full name is whatever HandlerUtil.getUserFullName returns.
					groupInvi.setFullName(HandlerUtil.getUserFullName(user.getFirstName(), user.getLastName()));
					groupInvi.setDisplayName(user.getDisplayName());
					groupInvi.setLoginName(HandlerUtil.getLoginName(userzuid.getZaid(), zuid));
				}
			}
		}
		
		return groupInvi.getRow();
	}

	/**
	 *
	 * @param ado
	 * @return true if groupmembers exceed the allowed maximum number
	 * @throws Exception
	 */
	private static boolean isMaximumAllowedGroupMembersLimitExceeded(AccountsDataObject ado) throws Exception {
		// The check is on unless the setting is exactly "true"-equal; any other value, including
		// different casing, disables it and returns false.
		String isThresholdCheckEnabled = AccountsConfiguration.getConfiguration("enabled.groupmembers.thresholdcheck", "true");
		if (!"true".equals(isThresholdCheckEnabled)) {
			return false;
		}
		int allowedCount = 1;
		int membersCount = 0;
		// The allowed count is the configured limit plus one. With the default 30 it is 31, so
		// true is returned when the 32nd row is counted. Members and invitations share one running
		// count.
		allowedCount += Integer.parseInt(AccountsConfiguration.getConfiguration("groupmembers.threshold.limit", "30"));
		Iterator<AccountsDataObject.IAMGroupMember> memberItems = ado.getIAMGroupMembers();
		if (memberItems != null) {
			while (memberItems.hasNext()) {
				memberItems.next();
				membersCount++;
				if (allowedCount < membersCount) {
					return true;
				}
			}
		}
		Iterator<AccountsDataObject.IAMGroupInvitation> invitationItems = ado.getIAMGroupInvitations();
		if (invitationItems != null) {
			while (invitationItems.hasNext()) {
				invitationItems.next();
				membersCount++;
				if (allowedCount < membersCount) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * For group types that HandlerUtil.isSOIDGroupEnabled accepts, looks up the app account linked
	 * to the group's zgid and deletes it. A missing mapping is a no-op, and every exception is
	 * logged, never thrown.
	 */
	public static void deleteSOIDGroupAppAccount(HandlerInfo handlerInfo) {
	    try {
            AccountsProto.Account.Group g = (AccountsProto.Account.Group) handlerInfo.getMessage();

            if (g != null && HandlerUtil.isSOIDGroupEnabled(g.getGroupType())) {
                AgentResourceProto.ZAID.ZAAID zaaidProto = AgentResource.getZAAIDURI("_@DOUBLE_SLASH@", g.getZgid()).GET();
                if (zaaidProto != null) {
                    Accounts.getAppAccountURI(zaaidProto.getZaid(), zaaidProto.getZaaid()).DELETE();
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "@@@@SOIDTOORGMIGRATION: Exception in deleting SOID group from app account", ex);
        }
	}

	/**
	 * Cleans up after a group is removed: it deletes the group's user-domain entry and then the
	 * SAML SP user entries whose ZID type is GROUP. A failure in the first call skips the second,
	 * and both are only logged.
	 */
	public static void removeGroupMapping(HandlerInfo handlerInfo) {
        try {
            AccountsProto.Account.Group group = (AccountsProto.Account.Group) handlerInfo.getMessage();
            if (group != null) {
                Accounts.getUserDomainURI(group.getParent().getZaid(), "_@DOUBLE_SLASH@", group.getZgid()).DELETE();

                Criteria cr = new Criteria(Accounts.RESOURCE.SAMLSPUSER.ZID_TYPE, IAMUtil.ZIDType.GROUP.getOperationType());
                RestProtoUtil.DELETE(Accounts.getSAMLSpUserURI(group.getParent().getZaid(), "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", group.getZgid())
                        .getQueryString().setCriteria(cr).build());
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "@@@@Exception in deleting the group from auth user domain", e);
        } 
	    
	}
	
	public static void deleteSOIDGroupMemberFromAppAccount(HandlerInfo handlerInfo) {
        try {
            // Runs only when the request URI targets the group member table, since the message is
            // cast to GroupMember below.
            if (handlerInfo.getURI() != null
                    && Accounts.RESOURCE.GROUPMEMBER.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType())) {
                AccountsProto.Account.Group.GroupMember gm = (AccountsProto.Account.Group.GroupMember) handlerInfo.getMessage();

                // Long.parseLong throws on a non-numeric parent zgid; like any other failure here
                // it is caught and logged.
                Group group = Util.GROUPAPI.getGroup(Long.parseLong(gm.getParent().getZgid()));
				if (group != null && HandlerUtil.isSOIDGroupEnabled(group.getType())) {
					AgentResourceProto.ZAID.ZAAID zaaidProto = AgentResource.getZAAIDURI("_@DOUBLE_SLASH@",
							gm.getParent().getZgid()).GET();
					if (zaaidProto != null) {
						// Removes the member's ZUID from the app account linked to the group,
						// mirroring deleteSOIDGroupAppAccount at member level.
						Accounts.getAccountMemberURI(zaaidProto.getZaid(),
								zaaidProto.getZaaid(), "_@DOUBLE_SLASH@", gm.getZuid()).DELETE();
					}
				}
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING,
                    "@@@@SOIDTOORGMIGRATION: Exception in deleting SOID group member from app account", ex);
        }
	}
	
	/**
	 * Returns the row's group type boxed as an Integer after two checks. An update whose old
	 * message was an EXTERNAL group is rejected (EG102), so an external group's type cannot be
	 * changed. A type other than -1 is rejected (G118) when GroupType.valueOf maps it to a
	 * constant whose type differs from the number given.
	 */
	public static Object validateGroupType(HandlerInfo handlerInfo) throws Exception {
			
			AccountsDataObject.IAMGroup group = new AccountsDataObject.IAMGroup(handlerInfo.getRow());

			int groupType = group.getGroupType();
			AccountsConstants.GroupType gt = AccountsConstants.GroupType.valueOf(groupType);
			if(handlerInfo.getOldMessage() != null){
				AccountsProto.Account.Group g = (AccountsProto.Account.Group)handlerInfo.getOldMessage();
				if(g.getGroupType() == AccountsConstants.GroupType.EXTERNAL.getType() ){
					LOGGER.log(Level.WARNING, "GroupType update not allowed for external Group : {0}", new Object[] {group});
					throw new IAMException(IAMException.IAMErrorCode.EG102);
				}
			}
			if(groupType != -1 && gt.getType() != groupType){
				LOGGER.log(Level.WARNING, "Unsupported Group Type : {0}, Row : {1}", new Object[] {groupType, group});
				throw new IAMException(IAMException.IAMErrorCode.G118);
			}
	        return groupType;
	    }
	    
	 /**
	  * Rejects member changes on EXTERNAL groups with EG101; groups of every other type return the
	  * row unchanged.
	  */
	 public static Row  validateGroupTypeForMember(HandlerInfo handlerInfo) throws Exception {
		    AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
	        AccountsDataObject.IAMGroup group  = new AccountsDataObject.IAMGroup(ado.getRow(Accounts.RESOURCE.GROUP.sqlname()));
		
		 	if(group.getGroupType() == AccountsConstants.GroupType.EXTERNAL.getType() ){
		        throw new IAMException(IAMException.IAMErrorCode.EG101);
			}
			return handlerInfo.getRow();
	    }
	 
	 /**
	  * The enclosing group must have IS_ACTIVE equal to 1 (else G131) and service sync enabled
	  * (else G134). The active check runs first, so an inactive group reports G131 even when sync
	  * is off.
	  */
	 public static Row  validateGroupSyncStatus(HandlerInfo handlerInfo) throws Exception {
		    AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
	        AccountsDataObject.IAMGroup group  = new AccountsDataObject.IAMGroup(ado.getRow(Accounts.RESOURCE.GROUP.sqlname()));
		
		
		 	if(group.getIsActive() != 1 ){
		        throw new IAMException(IAMException.IAMErrorCode.G131);
			}
		 	if(!group.getIsServiceSyncEnabled()){
				throw new IAMException(IAMException.IAMErrorCode.G134); 
			}
			return handlerInfo.getRow();
	    }
	 
	 /**
	  * For type 1 members, the ZUID taken from the data object's member row must resolve to a
	  * user, else U101. Inactive or unconfirmed users are rejected (AT104, U121) only when the
	  * matching setting is "true"; with the default "false" they are accepted and logged at INFO.
	  * Other member types are not checked.
	  */
	 public static Row validateGroupMember(HandlerInfo handlerInfo) throws Exception {
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			AccountsDataObject.IAMGroup group = new AccountsDataObject.IAMGroup(ado.getRow(Accounts.RESOURCE.GROUP.sqlname()));
			AccountsDataObject.IAMGroupMember groupMember = new AccountsDataObject.IAMGroupMember(ado.getRow(Accounts.RESOURCE.GROUPMEMBER.sqlname()));

			if (groupMember.getType() == 1) {
				User user = Util.USERAPI.getUserFromZUID(groupMember.getZuid());
				if (user == null) {
					throw new IAMException(IAMException.IAMErrorCode.U101);
				}
				else if(!user.isActive()) {
					if("true".equals(AccountsConfiguration.getConfiguration("validating.inactive.group.member.enabled", "false"))) {
						throw new IAMException(IAMException.IAMErrorCode.AT104);
					}	
					else {
						LOGGER.log( Level.INFO, "Inactive user {0} added into group id {1} in service {2}", new Object[] {user.getZuid(), group.getZgid(), IAMProxy.getServiceName() } );
					}
				}
				if(!user.isConfirmed()) {
					if("true".equals(AccountsConfiguration.getConfiguration("validating.unconfirmed.group.member.enabled", "false"))) {
						throw new IAMException(IAMException.IAMErrorCode.U121);
					}
					else {
						LOGGER.log( Level.INFO, "Unconfirmed user {0} added into group id {1} in service {2}", new Object[] {user.getZuid(), group.getZgid(), IAMProxy.getServiceName() } );
					}
				}
			}
			
			return handlerInfo.getRow();
		}


}

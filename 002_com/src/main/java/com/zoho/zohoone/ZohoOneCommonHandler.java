package com.zoho.zohoone;

import com.zoho.zohoone.ZohoOneException.ErrorCode;
import com.zoho.zohoone.vo.ZODAppMember;
import com.zoho.zohoone.vo.ZODErrorObject;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.vo.ZohoOneAccount;
import com.zoho.zohoone.vo.ZohoOneAccountMember;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Contract an app handler implements for account, member and invitation operations. The abstract
 * methods must be implemented. The default methods further down throw UNSUPPORTED_OPERATION until
 * overridden, so callers of those must expect that error from handlers that do not support them.
 */
public interface ZohoOneCommonHandler {
	/**
	 * Account related functions
	 */
	public long createAccount(ZohoOneURI zohoOneURI,ZohoOneAccount account, List<ZohoOneAccountMember> adminMembers, List<ZohoOneAccountMember> notifyMembers, JSONObject params) throws ZohoOneException;

	public boolean updateAccount(ZohoOneURI zohoOneURI,long zid, ZohoOneAccount account, JSONObject params) throws ZohoOneException;
	
	public boolean updateAccountInfo(ZohoOneURI zohoOneURI,long zid, String customData, JSONObject params) throws ZohoOneException;
	
	public JSONObject getAccountInfo(ZohoOneURI zohoOneURI,long zid, String key, JSONObject params) throws ZohoOneException;
	
	public Map<Long, List<JSONObject>> getUsedAccounts(ZohoOneURI zohoOneURI,Long[] zuids, JSONObject params) throws ZohoOneException;

	/**
	 * Activated and Pending members related functions
	 */
	public boolean updateMembers(ZohoOneURI zohoOneURI,long zid, List<ZohoOneAccountMember> members, JSONObject params) throws ZohoOneException;

	/**
	 * One method covers both directions, and active chooses between activating and deactivating
	 * the given zuids.
	 */
	public boolean changeMemberStatus(ZohoOneURI zohoOneURI,long zid, Long[] zuids, boolean active, JSONObject params) throws ZohoOneException;

	public boolean deleteMember(ZohoOneURI zohoOneURI,long zid, long zuid, JSONObject params) throws ZohoOneException;

	public boolean updatePendingMember(ZohoOneURI zohoOneURI,long zid, String emailID, String firstName, String lastName, ZohoOneAccountMember member, JSONObject params) throws ZohoOneException;

	/**
	 * These two overloads differ only in the last parameter, Long[] versus String[]. A call
	 * passing a bare null there does not compile, because it matches both; cast the null to the
	 * intended array type.
	 */
	public List<JSONObject> getMembersInfo(ZohoOneURI zohoOneURI,long zid, String key, JSONObject params, Long[] zuids) throws ZohoOneException;
	
	public List<JSONObject> getMembersInfo(ZohoOneURI zohoOneURI,long zid, String key, JSONObject params, String[] emailIDs) throws ZohoOneException;

	public List<JSONObject> updateMembersInfo(ZohoOneURI zohoOneURI,long zid, String customData, List<JSONObject> membersInfo) throws ZohoOneException;
	
	/**
	 * Invitations related functions -- Common
	 */
	public boolean confirmInvitation(ZohoOneURI zohoOneURI,long zid, long invitationId, String hash, JSONObject params) throws ZohoOneException;

	public boolean deleteInvitation(ZohoOneURI zohoOneURI,long zid, String hash, JSONObject params) throws ZohoOneException;

	/**
	 * Like changeMemberStatus, active chooses the direction for all the given emails in one call.
	 */
	public boolean changeInvitationStatus(ZohoOneURI zohoOneURI,long zid, String[] emails, boolean active, JSONObject params) throws ZohoOneException;
	
	public boolean changeDomainName(ZohoOneURI zohoOneURI,long zid, String newDomainName, JSONObject params) throws ZohoOneException;
	
	public boolean isDomainExists(ZohoOneURI zohoOneURI,String domainName, JSONObject params) throws ZohoOneException;
	
	public boolean isServiceAdmin(long zid,long zuid) throws ZohoOneException;
	
	public boolean isInvitedMember(ZohoOneURI zohoOneURI,long zid, String emailID) throws ZohoOneException;
	
	public boolean changeOwner(ZohoOneURI zohoOneURI,long zid, ZohoOneAccountMember member, JSONObject params) throws ZohoOneException;
	
	public JSONObject handleNotification(ZohoOneURI zohoOneURI,long zid, String key, JSONObject params) throws ZohoOneException;
	
	public long getBundleID(long zid) throws ZohoOneException;
	
	/*
	 * Any new method that uses the params from zohoOneURI should be added below as default methods
	 */
	
	/**
	 * Retrieves the account info of the given organization for the given action.
	 * @param zohoOneURI [Required] ZohoOneURI object which holds Handler's information needed for processing your resuest and last performed operation details.
	 * @param zid [Required]Organization Id
	 * @param needCurrentUserValidation [Required] If true, validate the action for the current user.
	 * @param action [Required] The action to fetch the info for
	 * @throws ZohoOneException
	 */
	public default <T extends ZODResourceObject> List<T> getAccountInfo(ZohoOneURI zohoOneURI, long zid, boolean needCurrentUserValidation, String action) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * Validates the Account members for the given organization.
	 * @param zohoOneURI [Required] ZohoOneURI object which holds Handler's information needed for processing your resuest and last performed operation details.
	 * @param zid [Required]Organization Id
	 * @param needCurrentUserValidation [Required] If true, validate the action for the current user.
	 * @param members [Optional] Invited list of users 
	 * @return Returns the List of ZODErrorObject, that contains error details for each invitee
	 * @throws ZohoOneException
	 */
	public default List<ZODErrorObject> validateAppMembers(ZohoOneURI zohoOneURI, long zid, boolean needCurrentUserValidation, List<ZODAppMember> members) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * 
	 * Add the list of the account members to the given organization
	 * @param zohoOneURI [Required] ZohoOneURI object which holds Handler's information needed for processing your resuest and last performed operation details.
	 * @param zid [Required]Organization Id
	 * @param needCurrentUserValidation [Required] If true, validate the action for the current user.
	 * @param members [Required] Invited list of users 
	 * @throws ZohoOneException
	 */
	public default void updateMembers(ZohoOneURI zohoOneURI, long zid, boolean needCurrentUserValidation, List<ZODAppMember> members) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * Changes the organization Owner for the given organization.
	 * @param zohoOneURI [Required] ZohoOneURI object which holds Handler's information needed for processing your resuest and last performed operation details.
	 * @param zid [Required] Organization Id
	 * @param needCurrentUserValidation [Required] If true, validate the action for the current user.
	 * @param newOwner [Required] New owner
	 * @throws ZohoOneException
	 */
	public default void changeOwner(ZohoOneURI zohoOneURI, long zid, boolean needCurrentUserValidation, ZODAppMember newOwner) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * Updates the given pending users of the given organization
	 * @param zohoOneURI [Required] ZohoOneURI object which holds Handler's information needed for processing your resuest and last performed operation details.
	 * @param zid [Required]Organization Id
	 * @param needCurrentUserValidation [Required] If true, validate the action for the current user.
	 * @param members [Required] Invited list of users 
	 * @throws ZohoOneException
	 */
	public default void updatePendingMembers(ZohoOneURI zohoOneURI, long zid, boolean needCurrentUserValidation, List<ZODAppMember> members) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * Changes the account member status for the given organization
	 * @param zohoOneURI [Required] ZohoOneURI object which holds Handler's information needed for processing your resuest and last performed operation details.
	 * @param zid [Required]Organization Id
	 * @param needCurrentUserValidation [Required] If true, validate the action for the current user.
	 * @param members [Required] List of account members
	 * @throws ZohoOneException
	 */
	public default void changeMemberStatus(ZohoOneURI zohoOneURI, long zid, boolean needCurrentUserValidation, List<ZODAppMember> members) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	/**
	 * Changes the invitation status of the given pending users for the given organization
	 * @param zohoOneURI [Required] ZohoOneURI object which holds Handler's information needed for processing your resuest and last performed operation details.
	 * @param zid [Required]Organization Id
	 * @param needCurrentUserValidation [Required] If true, validate the action for the current user.
	 * @param members [Required] Invited list of users 
	 * @throws ZohoOneException
	 */
	public default void changeInvitationStatus(ZohoOneURI zohoOneURI, long zid, boolean needCurrentUserValidation, List<ZODAppMember> members) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	/**
	 * Deletes the invitation of the given invited user.
	 * @param zohoOneURI [Required] ZohoOneURI object which holds Handler's information needed for processing your resuest and last performed operation details.
	 * @param zid [Required]Organization Id
	 * @param needCurrentUserValidation [Required] If true, validate the action for the current user.
	 * @param member [Required] The invitation needs to delete for that invited user.
	 * @throws ZohoOneException
	 */
	public default void deleteInvitation(ZohoOneURI zohoOneURI, long zid, boolean needCurrentUserValidation, ZODAppMember member) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	/**
	 * Deletes the invitations of the given invited users.
	 * @param zohoOneURI [Required] ZohoOneURI object which holds Handler's information needed for processing your resuest and last performed operation details.
	 * @param zid [Required]Organization Id
	 * @param needCurrentUserValidation [Required] If true, validate the action for the current user.
	 * @param members [Required] Invited list of users 
	 * @throws ZohoOneException
	 */
	public default void deleteInvitations(ZohoOneURI zohoOneURI, long zid, boolean needCurrentUserValidation, List<ZODAppMember> members) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * Removes the given member from the organization.
	 * @param zohoOneURI [Required] ZohoOneURI object which holds Handler's information needed for processing your resuest and last performed operation details.
	 * @param zid [Required] Organization Id
	 * @param needCurrentUserValidation [Required] If true, validate the action for the current user.
	 * @param member [Required] The member to remove.
	 * @throws ZohoOneException
	 */
	public default void deleteMember(ZohoOneURI zohoOneURI, long zid, boolean needCurrentUserValidation, ZODAppMember member) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * Removes the given members from the organization.
	 * @param zohoOneURI [Required] ZohoOneURI object which holds Handler's information needed for processing your resuest and last performed operation details.
	 * @param zid [Required] Organization Id
	 * @param needCurrentUserValidation [Required] If true, validate the action for the current user.
	 * @param members [Required] List of users to remove for that organization.
	 * @throws ZohoOneException
	 */
	public default void deleteMembers(ZohoOneURI zohoOneURI, long zid, boolean needCurrentUserValidation, List<ZODAppMember> members) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * Retrieves the Active Account Member list info.
	 * @param zohoOneURI [Required] ZohoOneURI object which holds Handler's information needed for processing your resuest and last performed operation details.
	 * @param zid [Required] Organization Id
	 * @param action [Required] The action to fetch the info for
	 * @param needCurrentUserValidation [Required] If true, validate the action for the current user.
	 * @param zuids [Optional] The Active accountMembers to return.
	 * @throws ZohoOneException
	 */
	public default List<ZODAppMember> getMembersInfo(ZohoOneURI zohoOneURI, long zid, String action, boolean needCurrentUserValidation, String[] zuids) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * Retrieves the Pending Account Member list info.
	 * @param zohoOneURI [Required] ZohoOneURI object which holds Handler's information needed for processing your resuest and last performed operation details.
	 * @param zid [Required] Organization Id
	 * @param action [Required] The action to fetch the info for
	 * @param needCurrentUserValidation [Required] If true, validate the action for the current user.
	 * @param emails [Optional] The email ids of the pending accountMembers to return.
	 * @throws ZohoOneException
	 */
	public default List<ZODAppMember> getPendingMembersInfo(ZohoOneURI zohoOneURI, long zid, String action, boolean needCurrentUserValidation, String[] emails) throws ZohoOneException {
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}
}

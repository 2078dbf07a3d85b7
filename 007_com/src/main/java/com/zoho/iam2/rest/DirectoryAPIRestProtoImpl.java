package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.DirectoryAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.LDAPClient;
import com.adventnet.iam.PolicyUser;
import com.adventnet.iam.RadiusUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.Criteria;
import com.zoho.resource.Criteria.Comparator;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of DirectoryAPI(ldap clients) based on Rest-Proto
 */
public class DirectoryAPIRestProtoImpl extends Cacheable implements DirectoryAPI
{
	private static final Logger LOGGER = Logger.getLogger(DirectoryAPIRestProtoImpl.class.getName());
	/**
	 * Adds the LDAPClient to the AppAccount. While adding LDAPClient users can specified.
	 *
	 * @param orgType the organization type
	 * @param zaaid the zaaid
	 * @param ldapClient the ldap client
	 * @param ldapClientUsers array of policy user objects
	 * @return the ID of the created client on success
	 * @throws IAMException on failure
	 */
	public String addLDAPClient(int orgType, String zaaid, LDAPClient ldapClient, Set<PolicyUser> ldapClientUsers) throws IAMException
	{			
		// orgType -1 is treated as invalid by every entry point.
		if(orgType == -1 || !IAMUtil.isValidZid(zaaid) || ldapClient == null)
		{
			throw new IAMException(IAMErrorCode.Z103);
		}
		validateLDAPClientName(ldapClient);
		AppAccount app = Util.appAccountVOAPI.getAppAccount(orgType, Long.valueOf(zaaid));
		if(app == null)
		{
			throw new IAMException(IAMErrorCode.AA103);
		}
		
		// validateLDAPBindUser either returns true or throws, so an invalid bind user fails with
		// its own error first. The only remaining case here is a valid bind user with no allowed
		// permissions.
		if(IAMUtil.isValidZid(ldapClient.getBindUserZID()) && validateLDAPBindUser(orgType, app.getZaid(), zaaid, ldapClient.getBindUserZID()) && !IAMUtil.isValidCollection(ldapClient.getAllowedPermissions()))
		{
			throw new IAMException(IAMErrorCode.LDAP005);
		}
		
		Account.AppAccount.AppAccountService.LDAPClient ldapClientProto = ProtoToZliteUtil.toLDAPClientProto(ldapClient);
		List<Account.AppAccount.AppAccountService.LDAPClient.LDAPClientUser> usersList = validateAndGetLDAPClientUsers(app.getZaid(), zaaid, orgType, ldapClientUsers);
		if(IAMUtil.isValidCollection(usersList))
		{
			// Protos are immutable, so users are attached through a rebuilt copy, and only when
			// any were given.
			ldapClientProto = ldapClientProto.toBuilder().addAllLDAPClientUser(usersList).build();
		}		
		
		try
		{
			return RestProtoUtil.POST(Accounts.getLDAPClientURI(app.getZaid(), app.getZaaid(), app.getOrgType()), ldapClientProto).getResourceInstance();
		}
		catch(ResourceException e)
		{
			// A Z102 from the store is reported as LDAP003. Any other failure is logged and
			// rethrown unchanged.
			if(e.getErrorCodeObj() == IAMErrorCode.Z102)
			{
				throw new IAMException(IAMErrorCode.LDAP003);
			}
			LOGGER.log(Level.WARNING, "Exception when adding new LDAP Client", e);
			throw e;	
		}
	}
	
	/**
	 * Updates the existing LDAP client. In order to update the allowed groups/users, list of these group/user zids to be removed can be specified. 
	 * The new set of group/users can be added.
	 * 
	 * @param orgType the organization type
	 * @param zaaid the zaaid
	 * @param ldapClientID the ID of the LDAP client
	 * @param ldapClient the LDAP client
	 * @param ldapClientUsers array of policy user objects
	 * @param removeList array of group/user zids to be removed
	 * @return true on success
	 * @throws IAMException on failure
	 */
	public boolean updateLDAPClient(int orgType, String zaaid, String ldapClientID, LDAPClient ldapClient, Set<PolicyUser> ldapClientUsers, String[] removeList) throws IAMException
	{
		if(orgType == -1 || !IAMUtil.isValidZid(zaaid) || !IAMUtil.isValidZid(ldapClientID))
		{
			throw new IAMException(IAMErrorCode.Z103);
		}
		LDAPClient oldLDAPClient = Util.directoryAPI.getLDAPClient(orgType, zaaid, ldapClientID);
		if(oldLDAPClient == null)
		{
			throw new IAMException(IAMErrorCode.LDAP002);
		}
		// The zaid comes from the stored client, so the URIs below address the org that owns it.
		String zaid = oldLDAPClient.getZaid();
		// A null ldapClient leaves the client itself untouched, and only the user additions and
		// removals below run.
		if(ldapClient != null)
		{
			validateLDAPClientName(ldapClient);
			String newBindZid = ldapClient.getBindUserZID();
			
			Accounts.LDAPClientURI uri = Accounts.getLDAPClientURI(zaid, zaaid, orgType, ldapClientID);
			
			Account.AppAccount.AppAccountService.LDAPClient clientProto = ProtoToZliteUtil.toLDAPClientProto(ldapClient);
			
			if(!IAMUtil.isValidZid(newBindZid))
			{
				if(IAMUtil.isValid(oldLDAPClient.getBindUserZID()))
				{
					// Protos are immutable, so the builder is rebuilt. The literal "null" is sent
					// for bind zid and permission only when the stored client had a bind user,
					// which clears them on the PUT.
					clientProto = clientProto.toBuilder().setBindZid("null").setBindPermission("null").build();
				}
			}
			else
			{
				// The bind user is validated only when it changes. Keeping the same bind user
				// skips both validation and the permissions check.
				if(!newBindZid.equals(oldLDAPClient.getBindUserZID()) && validateLDAPBindUser(orgType, zaid, zaaid, ldapClient.getBindUserZID()) && !IAMUtil.isValidCollection(ldapClient.getAllowedPermissions()))
				{
					throw new IAMException(IAMErrorCode.LDAP005);
				}
			}
			
			try
			{
				RestProtoUtil.PUT(uri, clientProto);
			}
			catch(ResourceException e)
			{
				// Same mapping as in addLDAPClient: Z102 becomes LDAP003, and anything else is
				// logged and rethrown.
				if(e.getErrorCodeObj() == IAMErrorCode.Z102)
				{
					throw new IAMException(IAMErrorCode.LDAP003);
				}
				LOGGER.log(Level.WARNING, "Exception when updating LDAP Client", e);
				throw e;	
			}
		}
		
		// Users are validated after the client PUT has already been sent. A failure here leaves
		// the client update applied.
		List<Account.AppAccount.AppAccountService.LDAPClient.LDAPClientUser> usersList = validateAndGetLDAPClientUsers(zaid, zaaid, orgType, ldapClientUsers);
		if(IAMUtil.isValidCollection(usersList))
		{
			for(Account.AppAccount.AppAccountService.LDAPClient.LDAPClientUser user : usersList)
			{
				// One request per user, keyed by that user's zid.
				RestProtoUtil.POSTonPUT(Accounts.getLDAPClientUserURI(zaid, zaaid, orgType, ldapClientID, user.getZid()), user);
			}
		}
		// Removal runs after additions, so a zid in both ldapClientUsers and removeList ends up
		// removed.
		if(removeList != null && removeList.length > 0)
		{
			// All removals go in a single DELETE with a ZID IN criteria.
			RestProtoUtil.DELETE(Accounts.getLDAPClientUserURI(zaid, zaaid, orgType, ldapClientID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.LDAPCLIENTUSER.ZID, Comparator.IN, removeList)).build());
		}
		
		return true;
	}
	
	/**
	 * delete the LDAP client based on the specified ID
	 * 
	 * @param orgType the organization type
	 * @param zaaid the zaaid
	 * @param clientID the ID of the LDAP client
	 * @return true on success
	 * @throws IAMException on failure
	 */
	public boolean deleteLDAPClient(int orgType, String zaaid, String clientID) throws IAMException
	{
		if(orgType == -1 || !IAMUtil.isValidZid(zaaid))
		{
			throw new IAMException(IAMErrorCode.Z103);
		}
		if(!IAMUtil.isValid(clientID))
		{
			throw new IAMException(IAMErrorCode.LDAP002);
		}
		LDAPClient oldLDAPClient = Util.directoryAPI.getLDAPClient(orgType, zaaid, clientID);
		if(oldLDAPClient == null)
		{
			throw new IAMException(IAMErrorCode.LDAP002);
		}
		
		try
		{
			return RestProtoUtil.DELETE(Accounts.getLDAPClientURI(oldLDAPClient.getZaid(), zaaid, orgType, clientID));
		}
		catch(IAMException e)
		{
			LOGGER.log(Level.WARNING, "Exception when deleting ldap client", e);
			return false;
		}
	}

	/**
	 * validates the ldap client users and returns list of proto
	 *
	 * @param zaid the zaid
     * @param zaaid the zaaid
	 * @param orgType the org type
	 * @param ldapClientUsers the ldap client users
	 * @return the list of ldap client user protos, or null if no users are given
	 * @throws IAMException the IAM exception
	 */
	private static List<Account.AppAccount.AppAccountService.LDAPClient.LDAPClientUser> validateAndGetLDAPClientUsers(String zaid, String zaaid, int orgType, Set<PolicyUser> ldapClientUsers) throws IAMException
    {
        // Stays null for a null or empty set, and callers then add no users.
        List<Account.AppAccount.AppAccountService.LDAPClient.LDAPClientUser> userList = null;
		if(IAMUtil.isValidCollection(ldapClientUsers))
		{
			userList = new ArrayList<>(ldapClientUsers.size());
			List<String> userZidsList = new ArrayList<>();
			List<String> groupZidsList = new ArrayList<>();
			for(PolicyUser ldapUser : ldapClientUsers)
			{
				Account.AppAccount.AppAccountService.LDAPClient.LDAPClientUser userProto = ProtoToZliteUtil.toLDAPClientUserProto(ldapUser);	
				userList.add(userProto);
				// zid type 1 is a user, 2 is a group
				if(ldapUser.getZidType() == 1)
				{
					userZidsList.add(userProto.getZid());	
				}
				else if(ldapUser.getZidType() == 2)
				{
					groupZidsList.add(userProto.getZid());
				}
			}
			Criteria accountMemberCriteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Comparator.IN, userZidsList).and(AppModelUtil.getCriteriaForNotClosedAppAccountMember());
			Criteria validGroupCriteria = new Criteria(Accounts.RESOURCE.GROUP.ZGID, Comparator.IN, groupZidsList);
			// The count must equal the list size. Any zid that is not a matching account member,
			// including a closed one, makes the count smaller and rejects the whole set. This
			// assumes each zid occurs once in the list. COUNT is only called for a non-empty list.
			if(userZidsList.size() > 0 && userZidsList.size() != RestProtoUtil.COUNT(Accounts.getAccountMemberURI(zaid, zaaid, orgType).getQueryString().setCriteria(accountMemberCriteria).build()))
			{
				throw new IAMException(IAMErrorCode.AA101);
			}
			if(groupZidsList.size() > 0 && groupZidsList.size() != RestProtoUtil.COUNT(Accounts.getGroupURI(zaid).getQueryString().setCriteria(validGroupCriteria).build()))
			{
				throw new IAMException(IAMErrorCode.G101, "Group not exists in org");
			}
		}
        return userList;
    }

	@Override
	/**
	 * Gets the LDAP client based on client id.
	 *
	 * @param orgType the org type
	 * @param zaaid the zaaid
	 * @param ldapClientId the ldap client id
	 * @return the ldap client
	 * @throws IAMException the IAM exception
	 */
	public LDAPClient getLDAPClient(int orgType, String zaaid, String ldapClientId) throws IAMException
	{
		if(orgType == -1 || !IAMUtil.isValidZid(zaaid))
		{
			throw new IAMException(IAMErrorCode.Z103);
		}
		if(!IAMUtil.isValidZid(ldapClientId))
		{
			throw new IAMException(IAMErrorCode.LDAP002);
		}
		// The zaid is derived from the zaaid. An unresolved one means the app account is unknown
		// (AA103).
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid))
		{
			throw new IAMException(IAMErrorCode.AA103);
		}
		LDAPClient ldapClient = null;
		Account.AppAccount.AppAccountService.LDAPClient ldapClientProto = RestProtoUtil.GET(Accounts.getLDAPClientURI(zaid, zaaid, orgType, ldapClientId));
		ldapClient = ProtoToZliteUtil.toLDAPClient(zaid, zaaid, orgType, ldapClientProto);
		return ldapClient;
	}
	
	@Override
	/**
	 * Gets the LDAPClient based on name.
	 *
	 * @param orgType the org type
	 * @param zaaid the zaaid
	 * @param clientName the client name
	 * @return the LDAP client by name
	 * @throws IAMException the IAM exception
	 */
	public LDAPClient getLDAPClientByName(int orgType, String zaaid, String clientName) throws IAMException
	{
		if(orgType == -1 || !IAMUtil.isValidZid(zaaid))
		{
			throw new IAMException(IAMErrorCode.Z103);
		}
		if(!IAMUtil.isValid(clientName))
		{
			throw new IAMException(IAMErrorCode.LDAP001);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid))
		{
			throw new IAMException(IAMErrorCode.AA103);
		}
		LDAPClient ldapClient = null;
		Account.AppAccount.AppAccountService.LDAPClient ldapClientProto = RestProtoUtil.GET(Accounts.getLDAPClientURI(zaid, zaaid, orgType).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.LDAPCLIENT.CLIENT_NAME, clientName)).build());
		ldapClient = ProtoToZliteUtil.toLDAPClient(zaid, zaaid, orgType, ldapClientProto);
		return ldapClient;
	}	
	
	@Override
	/**
	 * Gets the all LDAP clients.
	 *
	 * @param orgType the org type
	 * @param zaaid the zaaid
	 * @return the all LDAP clients
	 * @throws IAMException the IAM exception
	 */
	public List<LDAPClient> getAllLDAPClients(int orgType, String zaaid) throws IAMException
	{
		return _getLDAPClients(orgType, zaaid, null);
	}	
	
	@Override
	/**
	 * Gets the LDAPClients for specific client ids
	 * 
	 * @param orgType
	 * @param zaaid
	 * @param specificClientIds
	 * @return
	 * @throws IAMException
	 */
	public List<LDAPClient> _getLDAPClients(int orgType, String zaaid, List<String> specificClientIds) throws IAMException
	{
		if(orgType == -1 || !IAMUtil.isValidZid(zaaid))
		{
			throw new IAMException(IAMErrorCode.Z103);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid))
		{
			throw new IAMException(IAMErrorCode.AA103);
		}
		URI uri = Accounts.getLDAPClientURI(zaid, zaaid, orgType);
		// Without valid ids no criteria is set, and every client of the app account is fetched.
		if(IAMUtil.isValid(specificClientIds))
		{
			uri = uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.LDAPCLIENT.LDAP_CLIENT_ID, Criteria.Comparator.IN, specificClientIds)).build();
		}
		Account.AppAccount.AppAccountService.LDAPClient[] allClients = RestProtoUtil.GETS(uri);
		if(allClients != null && allClients.length > 0)
		{
			List<LDAPClient> clientsList = new ArrayList<>(allClients.length);
			for(Account.AppAccount.AppAccountService.LDAPClient clientProto : allClients)
			{
				clientsList.add(ProtoToZliteUtil.toLDAPClient(zaid, zaaid, orgType, clientProto));
			}
			return clientsList;
		}
		// Returns null rather than an empty list when there are no clients.
		return null;
	}
	
	/**
	 * Gets the LDAP client users based on client id which are specified while adding ldap client.
	 *
	 * @param orgType the org type
	 * @param zaaid the zaaid
	 * @param ldapClientId the ldap client id
	 * @param start the start
	 * @param limit the limit
	 * @return the LDAP client users
	 * @throws IAMException the IAM exception
	 * @see PolicyUser
	 */
	public List<PolicyUser> getLDAPClientUsers(int orgType, String zaaid, String ldapClientId, int start, int limit) throws IAMException
	{
		// Paging bounds are checked before any lookup: start >= 0 and 1 <= limit <= iterator
		// threshold.
		if(start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold())
		{
			throw new IAMException(IAMErrorCode.U122);
		}
		if(orgType == -1 || !IAMUtil.isValidZid(zaaid))
		{
			throw new IAMException(IAMErrorCode.Z103);
		}
		if(!IAMUtil.isValidZid(ldapClientId))
		{
			throw new IAMException(IAMErrorCode.LDAP002);			
		}
		LDAPClient client = Util.directoryAPI.getLDAPClient(orgType, zaaid, ldapClientId);
		if(client == null)
		{
			throw new IAMException(IAMErrorCode.LDAP002);
		}
		Account.AppAccount.AppAccountService.LDAPClient.LDAPClientUser[] users = RestProtoUtil.getAllMessages(Accounts.getLDAPClientUserURI(client.getZaid(), zaaid, orgType, ldapClientId), start, limit);
		if(users != null && users.length > 0)
		{
			List<PolicyUser> clientUsersList = new ArrayList<>(users.length);
			for(Account.AppAccount.AppAccountService.LDAPClient.LDAPClientUser user : users)
			{
				clientUsersList.add(ProtoToZliteUtil.toLDAPClientUser(user));
			}
			return clientUsersList;
		}
		// Null, not an empty list, when the client has no users in this page.
		return null;
	}
	
	public Iterator<PolicyUser> getLDAPClientUsersIterator(int orgType, String zaaid, String ldapClientId) throws IAMException
	{
		// Iteration is not supported by this implementation and always throws.
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	@Override
	/**
	 * Gets the allowed LDAP clients for user based on his/her zuid(users directly added in client or added in any groups of org).
	 *
	 * @param orgType the org type
	 * @param zaaid the zaaid
	 * @param zuid the zuid
	 * @param isBindUser the is bind user
	 * @return the allowed LDAP clients for user
	 * @throws IAMException the IAM exception
	 */
	public List<LDAPClient> getAllowedLDAPClientsForUser(int orgType, String zaaid, String zuid, boolean isBindUser) throws IAMException
	{
		if(orgType == -1 || !IAMUtil.isValidZid(zaaid))
		{
			throw new IAMException(IAMErrorCode.Z103);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid))
		{
			throw new IAMException(IAMErrorCode.AA103);
		}
		// A non-member gets null, the same result as an app account with no clients.
		if(Util.appAccountVOAPI.isMember(orgType, IAMUtil.getLong(zaaid), IAMUtil.getLong(zuid)))
		{
			List<LDAPClient> ldapClients = Util.directoryAPI.getAllLDAPClients(orgType, zaaid);
			if(IAMUtil.isValidCollection(ldapClients))
			{
				List<LDAPClient> allowedClients = new ArrayList<>();
				for(LDAPClient client : ldapClients)
				{
					if(isLDAPClientAllowed(orgType, zaaid, zaid, IAMUtil.getLong(zuid), isBindUser, client))
					{
						allowedClients.add(client);
					}
				}
				// May be empty when the account has clients but none are allowed for this user.
				return allowedClients;
			}
		}
		return null;
	}

	/**
	 * checks is LDAP client allowed for specified user.
	 *
	 * @param orgType the org type
	 * @param zaaid the zaaid
	 * @param zaid the zaid
	 * @param zuid the zuid
	 * @param isBind the is bind
	 * @param client the LDAP client
	 * @return true or false
	 * @throws IAMException the IAM exception
	 */
	private static boolean isLDAPClientAllowed(int orgType, String zaaid, String zaid, long zuid, boolean isBind, LDAPClient client) throws IAMException
	{
		// A disabled client is never allowed, in either mode.
		if(client == null || !client.isEnabled())
		{
			return false;
		}
		if(!isBind)
		{
			// Fetches this user's direct entry plus every group entry of the client. Group entries
			// are narrowed to the user's groups below, one membership call each.
			Account.AppAccount.AppAccountService.LDAPClient.LDAPClientUser[] policyUsers = RestProtoUtil.getAllMessages(Accounts.getLDAPClientUserURI(zaid, zaaid, orgType, client.getClientID()).getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.LDAPCLIENTUSER.ZID, zuid).or(new Criteria(Accounts.RESOURCE.LDAPCLIENTUSER.ZID_TYPE, AccountsConstants.ZidTypes.GROUP.getType()))).build());
			if(policyUsers != null)
			{
				for(Account.AppAccount.AppAccountService.LDAPClient.LDAPClientUser policyUser : policyUsers)
				{
					try
					{
						// zid type 1 is a user, 2 is a group
						if((policyUser.getZidType() == 1 || (policyUser.getZidType() == 2 && Util.GROUPAPI.isGroupMember(IAMUtil.getLong(policyUser.getZid()), zuid))))
						{
							// The first matching entry decides, in the order the store returns
							// them. Status 0 returns false at once, even if a later group entry or
							// ALL_APP_ACCOUNT_MEMBERS would have allowed the user.
							if(policyUser.getStatus() != 0)
							{
								return true;
							}
							else
							{
								return false;
							}
						}
					}
					catch(Exception e)
					{
						LOGGER.log(Level.WARNING,"Exception occured while doing group validation for radius client member",e);
					}
				}
			}
			// Reached only when no entry matched this user, directly or through a group.
			if(client.getAppliesTo() == RadiusUtil.AppliesTo.ALL_APP_ACCOUNT_MEMBERS)
			{
				return true;
			}
		}
		else if(String.valueOf(zuid).equals(client.getBindUserZID()))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Validates the ldap bind user.
	 *
	 * @param orgType the org type
	 * @param zaid the zaid
     * @param zaaid the zaaid
	 * @param bindZid the bind user zid
	 * @return true, if validation is correct
	 * @throws IAMException the IAM exception
	 */
	private boolean validateLDAPBindUser(int orgType, String zaid, String zaaid, String bindZid) throws IAMException
	{
		if(orgType == -1 || !IAMUtil.isValid(zaid) || !IAMUtil.isValid(zaaid) || !IAMUtil.isValid(bindZid))
		{
			throw new IAMException(IAMErrorCode.LDAP004);
		}
		User user = Util.USERAPI.getUserFromZUID(bindZid);
		// The bind user must belong to the same org (zaid) as the app account.
		if(user == null || !user.getZaid().equals(zaid))
		{
			throw new IAMException(IAMErrorCode.LDAP004);
		}
		AccountMember member = Util.appAccountVOAPI.getMember(orgType, IAMUtil.getLong(zaaid), IAMUtil.getLong(bindZid));
		RadiusUtil.validateAccountMember(member);
		// Never returns false. Every failure is thrown.
		return true;
	}
	
	/**
	 * Validates the LDAP client name.
	 *
	 * @param ldapClient the LDAP client
	 * @return true, if validation is correct
	 * @throws IAMException the IAM exception
	 */
	private boolean validateLDAPClientName(LDAPClient ldapClient) throws IAMException
	{
		String clientName = ldapClient.getClientName();
		if(IAMUtil.isValid(clientName))
		{
			boolean isBindUserModel = IAMUtil.isValid(ldapClient.getBindUserZID());
			// The XOR ties the name to the model. A client with a bind user must not be named
			// "default", and a client without one must be. Bind user and "x" passes (true^false).
			// No bind user and "default" passes (false^true). Bind user and "default" fails
			// (true^true), as does no bind user and "x".
			if((isBindUserModel ^ clientName.equals("default")))
			{
				return true;
			}
		}
		throw new IAMException(IAMErrorCode.LDAP001);
	}
	
	@Override
	/**
	 * Gets the last modified time of the LDAP client(s)
	 *
	 * @param orgType the org type
	 * @param zaaid the zaaid
	 * @return the ldap client modified time
	 * @throws IAMException the IAM exception
	 */
	public long getLDAPClientModifiedTime(int orgType, String zaaid) throws IAMException
	{
		List<LDAPClient> allClients = Util.directoryAPI.getAllLDAPClients(orgType, zaaid);
		if(IAMUtil.isValidCollection(allClients))
		{
			// All clients share the zaaid, so the first one's zaid serves for the configuration
			// lookup.
			String zaid = allClients.get(0).getZaid();
			// Stays -1 if there is no client-order configuration, before the clients' times are
			// folded in.
			Long modifiedTime = -1l;
			Account.AppAccount.AppAccountService.AppAccountConfiguration configuration = RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(zaid, zaaid, orgType, AccountsInternalConst.AppServiceConfiguration.LDAP_CLIENT_ORDER.getConfigName()));
			if(configuration != null)
			{
				// A configuration never modified falls back to its created time.
				modifiedTime = configuration.hasModifiedTime() ? configuration.getModifiedTime() : configuration.getCreatedTime();
			}
			for(LDAPClient client : allClients)
			{
				// Folds both the created and modified time of each client into the running value.
				modifiedTime = ProtoToZliteUtil.getLastModifiedTime(client.getCreatedTime(), modifiedTime);
				modifiedTime = ProtoToZliteUtil.getLastModifiedTime(client.getModifiedTime(), modifiedTime);
			}
			return modifiedTime;
		}
		// -1 means the app account has no LDAP clients.
		return -1l;
	}
}

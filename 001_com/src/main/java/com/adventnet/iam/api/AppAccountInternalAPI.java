package com.adventnet.iam.api;

import com.adventnet.iam.AppAccountAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.SamlIssuerDetails;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserLite;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.iterators.MessageIterator;
import com.zoho.accounts.AccountsProto;
import com.zoho.resource.ResourceException;

import java.util.Iterator;
import java.util.List;

public interface AppAccountInternalAPI extends AppAccountAPI {

	
	/**
	 * Validates the run as app account
	 * @param zuid Zuid of the user
	 * @param oauthID asymmetric OAuth ID of the service
	 * @return boolean
	 * @throws IAMException
	 */
	boolean validateRunAsAppAccount(long zuid, long oauthID) throws IAMException;


	/**
	 * Returns a list of all AppAccounts for a specified service the user is associated with
	 * @param zuid Zuid of the user
	 * @param oauthID asymmetric OAuth ID of the service
	 * @return Returns a list of AppAccounts as com.zoho.accounts.AccountsProto.Account.AppAccount
	 */
	List<AccountsProto.Account.AppAccount> getAllAppAccountForService(long zuid, String service, long oauthID)throws IAMException;
	
	/**
	 * Returns AppAccount for a given AppAccount ID
	 * @param zaid appaccounts ID
	 * @param oauthID oauth id of the service
	 * @return AppAccount in com.zoho.accounts.AccountsProto.Account.AppAccount
	 * @throws IAMException
	 */
	@IAMProxy.ProxyThreadLocalStore
	AccountsProto.Account.AppAccount getAppAccount(long zaid,long oauthID) throws IAMException;
	
	/**
	 * validates is service admin
	 * @param zuid Zuid of the user
	 * @param oauthID asymmetric OAuth ID of the service
	 * @return boolean
	 * @throws IAMException
	 */
	boolean isServiceAdmin(long zuid, long oauthID) throws IAMException;


	/**
	 * validates run as app account
	 * @param zuid Zuid of the user
	 * @param oauthID asymmetric OAuth ID of the service
	 * @param zaid zaid of the user
	 * @return boolean
	 * @throws IAMException
	 */
	boolean validateRunAsAppAccount(long zuid, long oauthID,long zaid) throws IAMException;

	
	/**
	 * Fetches default ZAAID of the user for the given service 
	 * @param zuid Zuid of the user
	 * @param oauthId oAuth Id of the service
	 * @param service Key from which the default ZAAID is needed
	 * @return Default ZAAID of the user
	 * @throws IAMException
	 */
	long getDefaultZaaid(long zuid,long oauthId, String service) throws IAMException;
	

	
	/**
	 * Returns list of AppAccounts as com.zoho.accounts.AccountsProto.Account.AppAccount
	 * based on provided zaids
	 * @param zaids List of app Accounts
	 * @return
	 * @throws IAMException
	 */
	List<AccountsProto.Account.AppAccount> _getAppAccounts(long zuid, Long[] zaids) throws IAMException;
	
	/**
	 * Appends the new emailID to the user account
	 * @param zuid Zuid of the user
	 * @param oauthId oAuth Id of the service
	 * @param emailId Email ID to be added
	 * @return true if the email ID is added successfully, false otherwise
	 * @throws IAMException
	 */
	boolean addAppAccountEmail(long zuid, long oauthId, String emailId) throws IAMException;
	
	/**
	 * Appends the new emailID to the user account with detail field op
	 * @param zuid Zuid of the user
	 * @param oauthId oAuth Id of the service
	 * @param emailId Email ID to be added
	 * @param detail details of the email.
	 * @return true if the email ID is added successfully, false otherwise
	 * @throws IAMException
	 */
	boolean addAppAccountEmail(long zuid, long oauthId, String emailId, String detail) throws IAMException; 

	
	/**
	 * Deletes the given emailID from user account
	 * @param zuid Zuid of the user
	 * @param oauthId oAuth Id of the service
	 * @param emailId Email ID to be deleted
	 * @return true if the email ID is deleted successfully, false otherwise
	 * @throws IAMException
	 */
	boolean deleteAppAccountEmail(long zuid, long oauthId, String emailId) throws IAMException; 

	
	
	/**
	 * Resets password for the app account user associated with the user 
	 * @param zuid Zuid of the user
	 * @param oauthId oAuth Id of the service
	 * @param password New password of the user
	 * @return true if the password is changed successfully, false otherwise
	 * @throws IAMException
	 */
	boolean resetAppAccountPassword(long zuid, long oauthId, String password) throws IAMException;
	
	
	/**
	 * Add user to OAuth App Account using email id
	 * @param oauthId oAuth Id of the service
	 * @param emailId EmailID of the user
	 * @param invokingService Invoking service name
	 * @param invokingEntity Invoking entity name
	 * @param entityId Entity ID of the user
	 * @param firstName First name of the user
	 * @param lastName Last name of the user
	 * @param role Role of the user
	 * @param status User status
	 * @return true if the user is added successfully, false otherwise
	 * @throws IAMException
	 */
	boolean inviteUserToAppAccount(long oauthId, String emailId, String invokingService, String invokingEntity, String entityId, String firstName, String lastName, String role, int status) throws IAMException;
	
	
	/**
	 * Re-Invite user from OAuth App Account using email id
	 * @param oauthId oAuth Id of the service
	 * @param emailId EmailID of the user
	 * @param invokingService Invoking service name
	 * @param invokingEntity Invoking entity name
	 * @param entityId Entity ID of the user
	 * @param firstName First name of the user
	 * @param lastName Last name of the user
	 * @param role Role of the user
	 * @param status User status
	 * @return true if the user is re-invited successfully, false otherwise
	 * @throws IAMException
	 */
	boolean reInviteUserToAppAccount(long oauthId, String emailId, String invokingService, String invokingEntity, String entityId, String firstName, String lastName, String role, int status) throws IAMException;

	/**
	 * Returns a list of all AppAccounts the user is associated with
	 * @param zuid Zuid of the user
	 * @return List containing AppAccount as com.zoho.accounts.AccountsProto.Account.AppAccount
	 */
	List<AccountsProto.Account.AppAccount> getAppAccounts(long zuid) throws IAMException;
	
	/**
	 * Returns AppAccount for a given AppAccount ID regardless of application ownership
	 * @param zaid appaccounts ID
	 * @return AppAccount in com.zoho.accounts.AccountsProto.Account.AppAccount
	 * @throws IAMException
	 */
	@IAMProxy.ProxyThreadLocalStore
	AccountsProto.Account.AppAccount getAppAccountInternal(long zaid) throws IAMException;
	
	/**
	 * Returns list of AppAccounts as com.zoho.accounts.AccountsProto.Account.AppAccount
	 * based on provided zaids. It do not check AppOwnership of set of Appaccounts.
	 * @param zaids - Array of app Accounts zaids
	 * @return
	 * @throws IAMException
	 */
	List<AccountsProto.Account.AppAccount> _getAppAccounts(Long[] zaids) throws IAMException;
	
	/**
	 * Returns list of AppAccounts as com.zoho.accounts.AccountsProto.Account.AppAccount
	 * based on provided zaids. It do add the credentails to the AppAccounts.
	 * 
	 * It will throw {@link IAMException} if arguments are null or invalid or any system
	 * error occurs
	 * @param zaids - Array of app Accounts zaids
	 * @return
	 * @throws IAMException
	 */
	List<AccountsProto.Account.AppAccount> _getAppAccountsCredentails(Long[] zaids) throws IAMException;
	
	/**
	 * Returns list of AppAccountServices based on provided zaid. As a filter to the
	 * fetch user can provide serviceNames to filter AppAccountServices based on type.
	 * 
	 * For service names please refer the constants from {@link CommonAPI}.
	 *  
	 * @param zaid - 
	 * @param serviceNames - List of service names
	 * @return
	 * @throws IAMException
	 */
	List<AccountsProto.Account.AppAccount.AppAccountService> _getAppAccountServices(long zaid, String[] serviceNames) throws IAMException;
	
	/**
	 * Returns list of AccountMember based on provided zaid and list of serviceNames. As a filter 
	 * to the fetch user can provide serviceNames to filter AccountMembers based on requested 
	 * service type.
	 * 
	 * For service names please refer the constants from {@link CommonAPI}. User can provide
	 * null serviceNames parameter to fetch all the members.
	 *  
	 * @param zaid - 
	 * @param zuid - member id
	 * @param serviceNames - List of service names
	 * @return
	 * @throws IAMException
	 */
	List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> _getAccountMember(long zaid, long zuid, String[] serviceNames) throws IAMException;
	
	/**
	 * Returns list of AppAccountServices based on provided zaid and list of users. As a filter 
	 * to the fetch user can provide serviceNames to filter AppAccountServices. 
	 * 
	 * For service names please refer the constants from {@link CommonAPI}. User can provide
	 * null serviceNames parameter to fetch all the AppAccountService.
	 *  
	 * @param zaid - 
	 * @param zuid - member id
	 * @param serviceNames - List of service names
	 * @return
	 * @throws IAMException
	 */
	List<AccountsProto.Account.AppAccount.AppAccountService> _getAppAccountServices(long zaid, long zuid, String[] serviceNames) throws IAMException;
	
	/**
	 * Appends the new emailID to the user account
	 * @param zaid AppAccount ID of the user
	 * @param emailId Email ID to be added
	 * @return true if the email ID is added successfully, false otherwise
	 * @throws IAMException
	 */
	boolean addAppAccountEmail(long zaid,String emailId) throws IAMException;
	
	/**
	 * Appends the new emailID to the user account with detail field op
	 * @param zaid AppAccount ID of the user
	 * @param emailId Email ID to be added
	 * @param detail details of the emails
	 * @return true if the email ID is added successfully, false otherwise
	 * @throws IAMException
	 */
	boolean addAppAccountEmail(long zaid, String emailId, String detail) throws IAMException; 

	
	/**
	 * Deletes the given emailID from user account
	 * @param zaid AppAccount ID of the user
	 * @param emailId Email ID to be deleted
	 * @return true if the email ID is deleted successfully, false otherwise
	 * @throws IAMException
	 */
	boolean deleteAppAccountEmail(long zaid,String emailId) throws IAMException; 

	
	
	/**
	 * Resets password for the app account user associated with the user 
	 * @param zaid AppAccount ID of the user
	 * @param password New password of the user
	 * @return true if the password is changed successfully, false otherwise
	 * @throws IAMException
	 */
	boolean resetAppAccountPassword(long zaid, String password) throws IAMException;
	
	/**
	 * Creates a corresponding chat user for exsting accounts which are not associated with chat
	 */
	long createAppAccount(String service, long oauthId, String name, String screenName,
			String annzID, boolean adIntegrated, String locale, int status) throws IAMException;
	

	/**
	 * Creates a corresponding chat user for exsting accounts which are not associated with chat
	 */
	long createAppAccount(String service, long oauthId, String name, String screenName,
			String annzID, boolean adIntegrated, String locale) throws IAMException;
	
	/**
	 * Changes status of the app account
	 */
	boolean changeAppAccountStatus(long zaid, String service, int status) throws IAMException;
	
	/**
	 * Changes status of the app account service
	 */
	boolean changeAppAccountServiceStatus(long zaid, String service, int status) throws IAMException;
	
	
	/**
	 * Associates the given user to the chat of the current app.
	 */
	boolean associateAppAccountToApp(long zaid, long oauthID, String service, boolean selfSignUp, String subService) throws IAMException;
	
	/**
	 * adds account member to the corresponding app account 
	 */
	boolean addAccountMember(long zaid, long zuid, String role, String service) throws IAMException;
	
	/**
	 * changes status of the account member
	 */
	boolean changeAccountMemberStatus(long zaid, long zuid, String service, int status) throws IAMException;
	
	
	/**
	 * Changes role of the account member
	 */
	boolean changeAccountMemberRole(long zaid, long expectedZuid, String service, String role) throws IAMException;

	
	/**
	 * Changes role of the org user
	 */
	boolean changeOrgUserRole(long zaid, long expectedZuid, String role) throws IAMException;
	
	/**
	 * changes the type of the account member
	 */
	boolean changeAccountMemberType(long zaid, String service, long zuid, int type) throws IAMException;

	
	/**
	 * changes the type of the member in a batch 
	 * this API allows changing the type of the account members based on
	 * the provided list of zuids for a specific zaid.
	 * 
	 * This API will throw {@link IAMException} if there are any non-existent zuids provided
	 * in the list
	 * 
	 * @param zaid - Id for which the account member has to be updated
	 * @param service - service of the account member
	 * @param zuids - array of accountmembers to be changed
	 * @param type - account member type
	 * @return true if type is changed of the account members successfully
	 * @throws IAMException
	 */
	boolean changeAccountMembersType(long zaid, String service, Long[] zuids, int type) throws IAMException;

	/**
	 * adds account member to the corresponding app account 
	 */
	boolean addAccountMember(long zaid, String serviceFeatures, AccountsProto.Account.AppAccount.AppAccountService.AccountMember accountMember) throws IAMException;
	
	/**
	 * adds account member to the corresponding app account in batch
	 */
	boolean addAccountMember(long zaid, String serviceFeatures, AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] accountMember) throws IAMException;

	/**
	 * Associates the given user to the chat of the current app.
	 */
	boolean inviteUserToAppAccount(long zaid, String email, String firstName, String lastName, String entityId, String invokingService, String invokingEntity, String role, String signupType, int hasEmail) throws IAMException;

	/**
	 * Associates the given user to the chat of the current app.
	 */
	boolean inviteUserToAppAccount(long zaid, String email, String firstName, String lastName, String entityId, String invokingService, String invokingEntity, String role, String signupType, int hasEmail, int forceRegistration) throws IAMException;

	/**
	 * invites a multiple users to the user account
	 * @param zaid Zaid of the user AppAccount
	 * @param emails email addresses invited to a AppAccount
	 * @param locale Language preference for the user
	 * @param invokingService - Name of the Invoking service
	 * @param invokingEntity - Name of the Invoking Entity
	 * @param entityId - Unique ID of Entity
	 * @param signupType - Signup type of the users
	 * @throws IAMException throws exception when there are no email addresses provided, or with basic service validation
	 */
	void inviteUserToAppAccount(long zaid, String[] emails, String locale, String invokingService,
			String invokingEntity, String entityId, String signupType, int hasEmail) throws IAMException;

	/**
	 * invites a multiple users to the user account
	 * @param zaid Zaid of the user AppAccount
	 * @param users list of users invited to a AppAccount
	 * @param locale Language preference for the user
	 * @param invokingService - Name of the Invoking service
	 * @param invokingEntity - Name of the Invoking Entity
	 * @param entityId - Unique ID of Entity
	 * @param signupType - Signup type of the users
	 * @throws IAMException throws exception when there are no email addresses provided, or with basic service validation
	 */
	void inviteUserToAppAccount(long zaid, List<UserLite> users, String locale, String invokingService,
			String invokingEntity, String entityId, String signupType, int hasEmail) throws IAMException;
	
	
	/**
	 * Re-Invites the given user to the chat of the current app.
	 */
	boolean reInviteUserToAppAccount(long zaid, String email, String firstName, String lastName, String entityId, String invokingService, String invokingEntity, String role, String signupType, int hasEmail) throws IAMException;

	
	/**
	 * removes account member from the corresponding app account 
	 */
	boolean removeAccountMember(long zaid, long zuid, String service) throws IAMException;

	
	/**
     * Gets all account members pertaining to an app account based on specified category
     *
     * @param zaid - Id of the account id for which the members are listed.
     * @param category - (int) Category of users to be listed.
     * @param serviceType serivice type for which the members are listed.
     *
     * @return list of app account member pertaining to a service.
     */
	@MessageIterator.UseMessageIterator(type="method", name="com.adventnet.iam.AppAccountAPIAgentCache.getAccountMembers")
    Iterator<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> getAccountMemberIterator(long zaid, String serviceType, int category) throws IAMException;
	
	
	/**
	 * Gets a list of account members for the given zuids.
	 *
	 * @param zaid - Id of the account id for which the members are listed.
	 * @param serviceType - service type of the members.
	 * @param zuids - List of zuids.
	 * @return list of app account members pertaining to a service.
	 */
	List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> _getAccountMembers(long zaid, String serviceType, Long[] zuids) throws IAMException;



	/**
	 * It changes the default app account for a particular app/service.
	 * @param zuid
	 * @param service
	 * @param zaid
	 * @return true if the default app account is changed for a particular app/service, false otherwise
	 */
	boolean changeDefaultAppAccount(long zuid, String service, long zaid) throws IAMException;

	/**
	 * changes the app account name
	 */
	boolean changeAppAccountDisplayName(long zaid, String accountName) throws IAMException;
	
	/**
	 * changes the app account screen name
	 */
	boolean changeAppAccountScreenName(long zaid, String screenName) throws IAMException;
	
	/**
	 * updates the account description
	 */
	boolean updateAppAccountDescription(long zaid, String desc) throws IAMException;
	
	
	/**
	 * gets list of account invite details
	 */
	List<AccountsProto.Account.Invitation> _getAppAccountInvitations(long zaid, String[] emails,
			String serviceTag) throws IAMException;

	
	/**
	 * associates parent account
	 */
	boolean associateParentAppAccount(long zaid, long parentId) throws IAMException;

	/**
	 * disassociates parent account
	 */
	boolean disassociateParentAppAccount(long zaid) throws IAMException;

	/**
	 * adds domain to the app account 
	 */
	public boolean addDomain(long zaid, String domain,boolean savedFromBackend, boolean isVerified) throws IAMException;
	
	/**
	 * deletes an invitation
	 */
	boolean deleteInvitation(long zaid, String email, String service) throws IAMException;
	
	/**
	 * closes the app accont service
	 */
	boolean closeAppAccountService(long zaid, String serviceName) throws IAMException;
	 
	/**
	 * Disables app account service
	 */
	boolean disableAppAccountService(long zaid, String serviceName, int state)throws IAMException;
	
	/**
	 * Adds policy for an account 
	 */
	boolean addAppAccountPolicy(long zaid, String serviceFeatures, String policy) throws IAMException;
	
	/**
	 * update Policy for AppAccount 
	 */
	boolean updateAppAccountPolicy(long zaid, String serviceFeatures, String policy) throws IAMException;
	
	/**
	 * delete policy for AppAccount 
	 */
	boolean deleteAppAccountPolicy(long zaid, String serviceFeatures) throws IAMException;
	
	/**
	 * changes owner of the appaccount 
	 */
	boolean changeAppAccountOwner(long zaid, long ownerZuid) throws IAMException;
	
	/**
	 * update app account preference 
	 */ 
	boolean updateAppAccountPreference(long zaid, AccountsProto.Account.AppAccount.AppAccountPreference appAccountPreference) throws IAMException;
	
	/**
	 * update app account financial setting 
	 */
	boolean updateAppAccountFinancialSettings(long zaid, AccountsProto.Account.AppAccount.AppAccountFinancialSettings finSetting) throws IAMException;
	
	/**
	 * updates the role details of the precreated account 
	 */
	boolean updateInvitedRoleDetails(long zaid, String emailId, String service, String role, int preCreated) throws IAMException;
	   
	/**
	 * add/remove user to/from syncedusers
	 */
	boolean syncUserToAccountMember(long zaid, long zuid, int type, String domain, String directoryDetails, boolean add) throws IAMException;

	/**
	 * removes user from synceduser
	 */
	boolean removeAccountMemberSync(long zaid, long zuid, int type, String domain, String directoryDetails) throws IAMException;
	
	/**
	 * remove all users from synceduser
	 */
	void removeAllAccountMemberSync(long zaid, String domain) throws IAMException;
	
	/**
	 * adds app account configuration
	 */
	boolean addAppAccountConfiguration(long zaid,String service,String key,String value) throws IAMException;
	
	/**
	 * update app account configuration
	 */
	boolean updateAppAccountConfiguration(long zaid,String service,String key,String value) throws IAMException;

	/**
	 * delete app account configuration
	 */
	boolean deleteAppAccountConfiguration(long zaid,String service,String key) throws IAMException;
	
	
	/**
	 * updates the invitation details
	 */
	
	boolean updateInvitaion(long zaid,String service,String emailId,int signupType,String firstName,int hasEmail,String lastName) throws IAMException;
	
	/**
	 * updates is exposed column of the app account
	 */
	
	boolean updateIsExposed(long zaid,int isExposed) throws IAMException;
	
	/**
	 * Returns list of invitations based on provided zaid and list of emailIds.
	 *  
	 * @param zaid - 
	 * @param emailIds - List of emailIds
	 * @param service - Service tag of the invitation.
	 *
	 * @return
	 * @throws IAMException
	 */
	
	List<AccountsProto.Account.Invitation.InvitationDetails> _getInvitaions(long zaid,String service,String [] emailIds) throws IAMException;
	
	/**
	 * Associates the given user to the chat of the current app.
	 */
	boolean inviteUserToAppAccount(long zaid, String email, String firstName, String lastName, String entityId, String invokingService, String invokingEntity, String role, String signupType, int hasEmail, int accountMemberSignupType, boolean canEnableForcePasswordPolicy, VOMap<Object> accountDetails, String invitationHeader) throws IAMException;

	/**
	 * Adds domain to an App Account if not Directory Integrated
	 * @param zaid - App Account id
	 * @param directoryId - Directory id
	 * @return - status
	 * @throws IAMException
	 */
	
	boolean associateDirectoryAppAccount(long zaid,long directoryId) throws IAMException;
	
	/**
	 * Disassociates domain from an App Account if Domain Associated
	 * @param zaid - App Account id
	 * @return - domain disassociation status
	 * @throws IAMException
	 */
	boolean disassociateDirectoryAppAccount(long zaid) throws IAMException;

	/**
	 * deletes logo of app account
	 * @param zaid
	 */
	boolean deleteAppAccountLogo(long zaid) throws IAMException;

	/**
	 * deletes favicon of app account
	 * @param zaid
	 */
	boolean deleteAppAccountFavicon(long zaid) throws IAMException;


	/**
	 * Returns AppAccount for a given AppAccount ID
	 * @param zaid appaccounts ID
	 * @return AppAccount in com.zoho.accounts.AccountsProto.Account.AppAccount
	 * @throws IAMException
	 */
	AccountsProto.Account.AppAccount getAppAccount(long zaid) throws IAMException;


	/**
	 * @param zaaId AppAccount ID
	 * @param zuid Zuid of the user
	 * @param serviceName Name of the service
	 * @return
	 * @throws IAMException
	 */
	AccountsProto.Account.AppAccount.AppAccountService.AccountMember getAccountMember (long zaaId, long zuid, String serviceName) throws IAMException;

	/**
	 * Returns AppAccounts for a given service name and user
	 * @param serviceName Key from which the app Accounts is needed
	 * @param zuid Zuid of the user
	 * @return List of AppAccounts for the given service
	 * @throws IAMException
	 */
	List<AccountsProto.Account.AppAccount> getAllAppAccountsForService(String serviceName, long zuid) throws IAMException;


/* 	This method is responsible for validating app account for the mentioned user
 * 	It returns true if the application account is successfully verified, else false
 * 	If the application account is successfully validated, it updates the browser ZAAID of the user for that session's service.
 */
public boolean validateRunAsAppAccount (long zuid, long zaid, String service) throws IAMException;
/*
 * @return default app account for the given zuid and service name
 *  throws IAMException
 */
long getDefaultZaaid(long zuid, String serviceName) throws IAMException;

/**
 * Returns ZAID for the given user id.
 * @param userId  Zuid of the user.
 * @return ZAID for the user.
 * @throws IAMException
 */
long getZaid(long userId) throws IAMException;
	/**
	 * Returns list of App Account email details.
	 * @param userId Zaid of the App Account.
	 * @return List of {@link UserEmail} for the given Zaid
	 * @throws IAMException
	 */
List<UserEmail> getAppAccountEmails(long userId) throws IAMException;
	/**
	 * Returns all the app Account service for the given zaid.
	 * @param zaid  Zaid of the App Account.
	 * @return List of app account services for the given Zaid
	 * @throws IAMException
	 */
List<AccountsProto.Account.AppAccount.AppAccountService> getAppAccountServices(long zaid) throws IAMException;
	/**
	 * Returns the app Account service for a given service name and zaid.
	 * @param zaid Zaid of the App Account.
	 * @param service_key The tag of the service.
	 * @return app account service for the given Zaid
	 * @throws IAMException
	 */
AccountsProto.Account.AppAccount.AppAccountService getAppAccountService(long zaid,String service_key) throws IAMException;
	/**
	 * Get list of app account services which are associated with user with zuid and zaid.
	 * @param zaid AppAccount ID.
	 * @param zuid Zuid of the user.
	 * @return app account services for the given Zaid and Zuid
	 * @throws IAMException
	 */
List<AccountsProto.Account.AppAccount.AppAccountService> getAppAccountService(long zaid,long zuid) throws IAMException;
/**
 * Get the AppAccountService Member of zuid and zaid
 * @param zaid AppAccount ID of the user
 * @param zuid Zuid of the user
 * @return AccountMembers based on provided zaid and zuid.
 * @throws IAMException
 */
List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> getAccountMember(long zaid,long zuid) throws IAMException;
	/**
	 * Get the AppAccountService Members Based on the provided parameters.
	 * @param zaid AppAccount ID of the user
	 * @param service_key  Key of the service
	 * @param type Category of users to be listed.
	 * @param status The status of the member. {@link AccountMemberStatus}
	 * @param offset The offset value of the fetch
	 * @return List of AccountMember provided parameters.
	 * @throws IAMException
	 */
List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> getAccountMembers(long zaid,String service_key,int type,int status,int offset) throws IAMException;

/**
 * @param zaid The unique value issued to the app Account during the creation.
 * @param screenName The screen name that is taken the as input to get app account.
 * @param service The service name to which the app Account is connected.
 * @return Return App Account for the given parameter.
 * @throws IAMException
 */
AccountsProto.Account.AppAccount getAppAccountByScreenName(long zaid, String screenName, String service) throws IAMException;

/**
 *@return Returns the invitation details for a give zaid, email id and Service key.
 */
AccountsProto.Account.Invitation getAppAccountInvitation(long zaid,String emailId,String service) throws IAMException;
/**
 *@return Returns the invitation details for a give zaid and Service key.
 */
List<AccountsProto.Account.Invitation> getAppAccountInvitations(long zaid,String service) throws IAMException;
/**
 *@return Returns the total number of members in the app account for the given zaid, service key and type.
 */
long getAccountMemeberCount(long zaid,String service_key,int type) throws IAMException;
/**getAllAppAccountForAccount
 * @return Return lists of app account for the given email and service for which the app account needs to be fetched.
 * @throws IAMException
 */
List<AccountsProto.Account.AppAccount> getAllAppAccountForAccount(String email,String service)throws IAMException;
/**
 * @return App Account with the requested zaid details.
 * @throws IAMException
 */
AccountsProto.Account.AppAccount getAppAccountWithAppAccService(long zaid, String requested_info)throws IAMException;

/**
 * @return True if there is a logo exists for the requested zaid.
 * @throws IAMException
 */
boolean isAppAccountLogoExist(long zaid)throws  IAMException;

/**
 * @return List App Account policy for the requested zaid. Or throws exception for invalid zaid.
 * @throws IAMException
 */
List<AccountsProto.Account.AppAccount.AppAccountPolicy> getAllAppAccountPolicy(long zaid) throws IAMException;
/**
 * @return List App Account for the requested service name and zuid.
 * @throws IAMException
 */
List<AccountsProto.Account.AppAccount> getAllAppAccountsCredentialsForService(String service_key,long requested_zuid) throws IAMException;
/**
 * @return AppAccont Preference requested zaid.
 * @throws IAMException
 */
AccountsProto.Account.AppAccount.AppAccountPreference getAppAccountPreference(long zaid) throws IAMException;
/**
 * @return AppAccont Financial Details requested zaid.
 * @throws IAMException
 */
AccountsProto.Account.AppAccount.AppAccountFinancialSettings getAppAccountFinancialSettings(long zaid) throws IAMException;

/**
 * @return Get App Account configuration for the given zaid and service requested.
 */
AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration getAppAccountConfiguration(long zaid, String service_key, String requested_config)throws IAMException;

/**
 *@return Returns invitation details for a given zaid and Service key.
 */
List<AccountsProto.Account.Invitation.InvitationDetails> getInvitaions(long zaid,String service_key)throws IAMException;
/**
 *@return Returns invitation details for a given zaid and Service key and Invitation Email Details.
 */
AccountsProto.Account.Invitation.InvitationDetails getInvitaion(long zaid,String emailId,String service_key)throws IAMException;
/**
 * @param service_key The service name to which the unique id of the app Account for the particular service is created
 * @param zuid Zuid of the user for which the app Account needs to be fetched.
 * @param screen_name Screen Name corresponding to the app Account needs to be feteched.
 * @return Return App Account for the given parameter based on service name and zuid.
 * @throws IAMException
 */
AccountsProto.Account.AppAccount getAppAccountDetails(String service_key,long zuid,String screen_name)throws IAMException;
/**
 *@param zaid AppAccount ID for which the details needs to be fetched.
 *@return Return True if there is a favicon exists for the requested zaid and false for the negative response.
 */
boolean isAppAccountFaviconExist(long zaid)throws IAMException;

/**
 * @param type The type of request for which the default needs to be validated
 * @param zuid Zuid of the user to which the fetched app Account needs to be belongs to
 * @param serviceName Key from which the default ZAAID is needed
 * @return Default ZAAID of the user
 * @throws IAMException
 */
long getDefaultZaaid(int type, long zuid, String serviceName) throws IAMException;

/**
 * @return Return the App Account Logo for the given service key.
 * @throws IAMException
 */
AccountsProto.Account.AppAccount.AppAccountLogo getAppAccountLogo(String service_key)throws IAMException;

/**
 * Deprecated, so every caller compiles with a deprecation warning. It is still abstract on this
 * interface, so every implementation must keep providing it until it is removed here. The SAML
 * methods below are keyed by the service name string, except getSamlIssuerDetails, which takes a
 * serviceTag. A mismatched name passes through as an ordinary String with no compile-time check.
 */
@Deprecated
/**
 *@param serviceName Descriptive name of the service
 *@return return the SamlApp details.
 *@throws IAMException
 */
AccountsProto.Account.AppAccount.SAMLSpApp getSamlApp(String serviceName) throws IAMException;

/**
 * Eleven positional parameters, five of them adjacent Strings from entityId to nameIdPolicy, plus
 * two booleans (active and configuredUsingMeta). Any reordering, at the call site or in an
 * implementation, still compiles and quietly stores values in the wrong fields. Each call passes
 * every field, including ones the caller does not mean to change. Deprecated like the other SAML
 * methods, but implementations must still provide it.
 */
@Deprecated
/**
 *@param serviceName The Descriptive name of the service.
 *@param entityId Service ENTITY ID for which the SAML needs to be fetched.
 *@param loginUrl Login URL for the given service key SAML.
 *@param domain Domain for the SAML.
 *@param publicKey The public Key of the SAML
 *@param nameIdPolicy The Policy youd like to assign for the SAML.
 *@param active SAML Status
 *@param attributePolicy Attribute policy of the SAML.
 *@param signatureValidationPolicy Signature validation policy of the SAML.
 *@param configuredUsingMeta Whether the SAML is configured using metadata.
 *@param authWindowURL The URL of the authentication window.
 *@return Return SAML update status.
 *@throws IAMException
 */
boolean updateSamlApp(String serviceName, String entityId, String loginUrl, String domain, String publicKey, String nameIdPolicy, boolean active, String attributePolicy, String signatureValidationPolicy, boolean configuredUsingMeta, String authWindowURL) throws IAMException;

/**
 * Takes only the service name and one flag. The active argument of updateSamlApp carries a flag of
 * the same name, so callers holding the full field set may set it there instead. Deprecated; kept
 * abstract, so implementations must still supply it.
 */
@Deprecated
/**
 *@param serviceName service Name of the service for which saml status needs to updated.
 *@param status True to Enable False to Disable
 *@return Returns the status of the saml update.
 *@throws IAMException
 */
boolean updateSamlAppStatus(String serviceName, boolean status)throws IAMException;

/**
 * Adds users in one call from an array of email strings. The matching removal,
 * deleteSamlUserFromApp, takes a single email, so undoing a batch means one call per address. The
 * per-user flag is changed separately through updateUsertoSamlApp. Deprecated.
 */
@Deprecated
/**
 *@param serviceName Key of the service to which the user is associated.
 *@param emailIds The list of email as an array of String need to be added to the saml.
 *@return return the saml user add status.
 *@throws IAMException
 */
boolean addUserstoSamlApp(String serviceName, String[] emailids)throws IAMException;


/**
 * Removes the SAML app for a service name. The user and attribute methods of this group take the
 * same service name, so callers that keep those entries must not depend on them after this call.
 * Deprecated, but still required of every implementation.
 */
@Deprecated
/**
 *@param serviceName Key to which the Saml service is associated .
 *@return return true for successful deletion.
 *@throws IAMException
 */
boolean deleteSamlApp(String serviceName) throws IAMException;

/**
 * Per-user active flag, unlike updateSamlAppStatus, which takes one flag for the whole app.
 * serviceName and emailId are adjacent Strings, so swapping them still compiles. Deprecated.
 */
@Deprecated
/**
 * Update the AccountStatus(Pending, Accepted)
 */
boolean updateUsertoSamlApp(String serviceName, String emailId,boolean active) throws IAMException;

/**
 * serviceName, oldKey, key and value are four positional Strings, so the compiler cannot catch any
 * swap among them. Keep oldKey before key, matching the parameter order declared here. Deprecated.
 */
@Deprecated
/**
 * Updates Saml App Attributes
 */
boolean updateSAMLAppAttribute(String serviceName, String oldKey, String key, String value)throws IAMException;

/**
 * Takes the same key string that updateSAMLAppAttribute takes as key. Deprecated.
 */
@Deprecated
/**
 * Deletes Saml App Attribute
 */
boolean deleteSAMLAppAttribute(String serviceName, String key)throws IAMException;

/**
 * Takes the metadata itself as a String, whereas getSamlIssuerDetails takes a metaDataUrl. Do not
 * pass a URL here. Deprecated.
 */
@Deprecated
/**
 * Update SAML App Using MetaData
 */
boolean updateSAMLAppUsingMetaData(String serviceName,String metaData)throws IAMException;

/**
 * Removes one user by email, the single-address counterpart of addUserstoSamlApp. Deprecated.
 */
@Deprecated
/**
 * Deletes Saml user from app
 */
boolean deleteSamlUserFromApp(String serviceName,String emailId)throws IAMException;

/**
 * The only method on this interface that declares ResourceException in addition to IAMException,
 * so callers and implementations must account for both. It is keyed by serviceTag rather than the
 * serviceName used by the rest of this group. Deprecated.
 */
@Deprecated
/**
 * get saml Certificate details from given metadata url
 	* @return SamlIssuerDetails
	* @throws IAMException
 * @throws ResourceException 
 */
SamlIssuerDetails getSamlIssuerDetails(String serviceTag, String metaDataUrl) throws IAMException, ResourceException;
}

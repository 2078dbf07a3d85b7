/*
 * Declares the lookup side for app accounts: the accounts themselves, members and counts,
 * invitations, domains, join requests, app passwords, partner links, OIDC apps, attributes,
 * invitation templates and service-provider data, plus two converters from AppService types.
 * AppAccountVOAPI extends this interface, and its iterator annotations refer to getMembers and
 * getExternalMembers here by name, so those names must stay stable. Some lookups carry
 * ProxyThreadLocalStore with the APPACCOUNT or ACCOUNTMEMBER instance, and others carry
 * IAMAgentAPI. Account IDs appear as long in the older methods and as String in the newer ones.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.IAMAPIAccessHandler;
import com.zoho.resource.ResourceException;

import java.util.List;
import java.util.Map;

public interface AppAccountVOAPIAgentCache 
{
	/**
	 * Provides the AppAccount of the provided account ID
	 */
	@IAMProxy.ProxyThreadLocalStore(threadLocalInstance = IAMProxy.ThreadLocalInstances.APPACCOUNT)
	@IAMAPIAccessHandler.IAMAgentAPI
	AppAccount getAppAccount(int serviceId, long zaaid) throws IAMException;

	/**
	 * Gives the user specific organizations
	 * @param serviceId
	 * @param zuid
	 * @return 
	 * @throws IAMException
		 */
	@IAMAPIAccessHandler.IAMAgentAPI
	public List<AppAccount> getAllAppAccounts(int serviceId,long zuid) throws IAMException;

	/**
	 * Gives the user specific organizations
	 * @param serviceId 
	 * @param zuid
	 * @return 
	 * @throws IAMException
		 */
	@IAMAPIAccessHandler.IAMAgentAPI
	public List<AppAccount> getAppAccounts(int serviceId,long zuid) throws IAMException ;

	/**
	 * The extra inParams String distinguishes it from the two-argument form, which alone carries
	 * IAMAgentAPI.
	 */
	public List<AppAccount> getAppAccounts(int serviceId,long zuid,String inParams) throws IAMException ;

	/**
	 * Gives the list of Accounts params by passing zaaids
	 * @param serviceId 
	 * @param zaaids
	 * @return 
	 * @throws IAMException
		 */
	public List<AppAccount> getAppAccounts(int serviceId,Long[] zaaids) throws IAMException ;

	/**
	 * Gives zaaid by passing user Id, Account Id 
	 */
	public VOMap<List<Long>> getZAAIDS(int serviceId,Long[] zaaids) throws IAMException ;

	/**
	 * Provides the AppAccount of the provided account ID and user id, that requires organization is part of the user's organizations.
	 */
	@IAMAPIAccessHandler.IAMAgentAPI
	public AppAccount getAppAccount(int serviceId,long zaaid,long zuid) throws IAMException;

	/**
	 * Same signature shape as getAppAccounts(serviceId, zuid) but a different method name.
	 */
	public List<AppAccount> getAppAccountsForZAID(int serviceId,long zuid) throws IAMException;

	/**
	 * Shares the APPACCOUNT thread-local store setting with getAppAccount(serviceId, zaaid), and
	 * looks the account up by a screen-name value.
	 */
	@IAMProxy.ProxyThreadLocalStore(threadLocalInstance = IAMProxy.ThreadLocalInstances.APPACCOUNT)
	public AppAccount getAppAccountByScreenName(int serviceId,long zuid, String value) throws IAMException;

	public List<UserEmail> getAppAccountEmails(int serviceId,long zaaid)throws IAMException;

	/**
	 * Carries the ACCOUNTMEMBER store setting and is one of the agent APIs.
	 */
	@IAMAPIAccessHandler.IAMAgentAPI
	@IAMProxy.ProxyThreadLocalStore(threadLocalInstance = IAMProxy.ThreadLocalInstances.ACCOUNTMEMBER)
	public AccountMember getMember(int serviceId,long zaaid, long zuid) throws IAMException;

	/**
	 * Each getMemberCount overload narrows the previous one, by status, then role, then mode, and
	 * returns a long count.
	 */
	public long getMemberCount(int serviceId,long zaaid) throws IAMException;

	public long getMemberCount(int serviceId,long zaaid,int status) throws IAMException;

	public long getMemberCount(int serviceId,long zaaid,int status,String role) throws IAMException;

	public long getMemberCount(int serviceId,long zaaid,int status,String role,int mode) throws IAMException;

	public boolean isMember(int serviceId,long zaaid,long zuid) throws IAMException;

	/**
	 * These logo and favicon checks name the account ID accountId, not zaaid.
	 */
	public boolean isAppAccountLogoExist(int serviceId,long accountId) throws IAMException;

	public boolean isAppAccountFaviconExist(int serviceId,long accountId) throws IAMException;

	public VOMap<Object> getAppAccountLogoInfo(int serviceId,long accountId) throws IAMException;

	public VO getAppAccountPolicies(int serviceId,long zaaid) throws IAMException ;

	public Address getAppAccountAddress(int serviceId,long zaaid,int addressType) throws IAMException ;

	public Invitation getAppAccountInvitation(int serviceId, long zaaid,String invitationId) throws IAMException ;

	public List<Invitation> getAppAccountInvitations(int serviceId, long zaaid) throws IAMException ;

	/**
	 * The type int filters the invitations returned by the two-argument form.
	 */
	public List<Invitation> getAppAccountInvitations(int serviceId, long zaaid,int type) throws IAMException ;
	
	/**
	 * External invitations are keyed by email plus String zaaid, and the plural form by email
	 * alone.
	 */
	public Invitation getExternalInvitation(int serviceId, String email, String zaaid) throws IAMException;

	public List<Invitation> getExternalInvitations(int serviceId, String email) throws IAMException;

	@IAMAPIAccessHandler.IAMAgentAPI
	public boolean validateRunAsAppAccount(int serviceId, long zuid, long zaaid) throws IAMException;

	/**
	 * Also throws ResourceException, unlike the other getAppAccounts overloads.
	 */
	public List<AppAccount> getAppAccounts(int serviceId, long zuid,long zaaid,String param) throws IAMException ,ResourceException;


	public AppAccount getDefaultAppAccount(int serviceId,long zuid)throws IAMException;

	/**
	 * Device-type overload; the default can differ per device, matching setDefaultZaaid with
	 * deviceid.
	 */
	public AppAccount getDefaultAppAccount(int serviceId,long zuid,int deviceType)throws IAMException;

	/**
	 * Returns only the default account's ID, not the AppAccount.
	 */
	@IAMAPIAccessHandler.IAMAgentAPI
	public long getDefaultZaaid(int serviceId, long zuid, int params) throws IAMException;

	/**
	 * getMembers overloads page with startIndex and count; this one applies no filter.
	 */
	public List<AccountMember> getMembers(int serviceId,long zaaid,int startIndex, int count) throws IAMException ;

	public List<AccountMember> getMembers(int serviceId,long zaaid,String that,int startIndex, int count) throws IAMException ;

	/**
	 * The deprecated mode overload below points here.
	 */
	public List<AccountMember> getMembers(int serviceId,long zaaid,int status,String that,int startIndex, int count)throws IAMException;

	/**
	 * @deprecated Please use {@link AppAccountVOAPIAgentCache#getMembers(int serviceId,long zaaid,int status,String that,int startIndex, int count)}
	 */
	@Deprecated
	public List<AccountMember> getMembers(int serviceId,long zaaid,String that, int mode,int startIndex, int count)throws IAMException;

	/**
	 * Accepts both status and mode, combining the filters of the two overloads above.
	 */
	public List<AccountMember> getMembers(int serviceId,long zaaid,int status,String that, int mode,int startIndex, int count)throws IAMException;

	/**
	 * Paged by startIndex and count, while the next overload selects by zuid array.
	 */
	public List<AccountMember> getExternalMembers(int serviceId,long zaaid,String that,int startIndex, int count) throws IAMException;

	public List<AccountMember> getExternalMembers(int serviceId,long zaaid, Long[] zuids) throws IAMException;

	public List<AccountMember> getAccountMembers(int serviceId,long zaaid, Long[] zuids) throws IAMException;

	public List<Long> getExternalZAAIDsForUser(int serviceId,long zuid) throws IAMException;

	public String getAppAccountUserLicense(int serviceId,long zaaid) throws IAMException,ResourceException ;

	public ServiceOrgDomain getDomain(int serviceId,String domain) throws IAMException;

	public List<ServiceOrgDomain> getDomains(int serviceId,long zaaid) throws IAMException;

	public AppAccount getAppAccount(int serviceId,String zualtid) throws IAMException;

	public boolean isDomainExists(int serviceId,String domain) throws IAMException;

	/**
	 * Batch form returns a VOMap instead of a list.
	 */
	public VOMap<AppAccount> getAppAccounts(int serviceId,String [] zualtids) throws IAMException;
	
	public AccountsProto.Account.AccountJoinRequests getAccountJoinRequests(int serviceId,String zaaId, String requesterEIN) throws IAMException;

	/**
	 * Lists requests across all accounts, paged by startIndex and range and ordered by sortKey.
	 */
	public List<AccountsProto.Account.AccountJoinRequests> getAllAccountJoinRequests(int serviceId,String sortKey, int startIndex, int range) throws IAMException;
	
	public boolean verifyAppPassword(int serviceId,long zuid,String password) throws IAMException;

	public Map<String, String> getAllAppAccountsForPartner(int serviceId,String partnerAlternateId) throws IAMException; 
	
	public List<String> getAppAccountZAIDs(int serviceId,String zaaid) throws IAMException;
	
	public AppAccount getAppAccountByZAID(int serviceId,String zaaid) throws IAMException;
	
	public long getMaxOrgUsers(int serviceId,long zaaid) throws IAMException;

	public List<String> getAllOIDCAppIDs(int serviceId,String zaaid)throws IAMException;

	public OIDCAppVO getOIDCApp(int serviceId,String zaaid, String clientId)throws IAMException;

	public OAuthClientVO getOIDCClientApp(int serviceId,String zaaid, String zuid, String clientId)throws IAMException;

	public List<String> getAllOIDCAppsOfUser(int serviceId,String zuid, String zaaid)throws IAMException;

	/**
	 * ProxyThreadLocalStore here names no threadLocalInstance, unlike the other annotated lookups.
	 */
	@IAMProxy.ProxyThreadLocalStore
	public String getAppAccountConfiguration(int serviceId,String zaaid,String type)throws IAMException;

	public String getAppAccountAttribute(int serviceId,String zaaid,String type)throws IAMException;

	public Map<String, String> getAppAccountAttributes(int orgType, String zaaid) throws IAMException;

	/**
	 * Same restrict, USER_INVITATION and org-role 1,2 setting as the template write methods.
	 */
	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION, value = "restrict", allowedOrgRoles = "1,2")
	public List<InvitationTemplate> getAllInvitationTemplates(int serviceId, @IAMAPIAccessHandler.zaaidAdminValidation String zaaid) throws IAMException;


	@IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION, value = "restrict", allowedOrgRoles = "1,2")
	public InvitationTemplate getInvitationTemplate(int serviceId, @IAMAPIAccessHandler.zaaidAdminValidation String zaaid, long templateId) throws IAMException;

	/**
	 * Declares no checked exception and takes no service ID; the member converter below is the
	 * same.
	 */
	public AppAccount convertToAppService(AppService app);

	public AccountMember convertToAppServiceMember(AppServiceMember member);

	/**
	 * Takes an orgType first, like the later methods in AppAccountVOAPI.
	 */
	public List<ServiceProviderAttribute> getServiceProviderAttributes(int orgType, String zaaid, String appid) throws IAMException;

	public ServiceProviderLogo getServiceProviderLogo(int orgType, String zaaid, String appid) throws IAMException;
}

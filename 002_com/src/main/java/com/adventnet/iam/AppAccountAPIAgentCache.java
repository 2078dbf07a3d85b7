/*
 * Declares the app account reads, each of which may throw IAMException. They cover lookups of app
 * accounts by id, screen name, service or user; of their members, invitations, logos, policies,
 * settings and configurations; and of SAML service provider apps with their users, attributes and
 * logos. Most calls take the org type first and the zaaid next, while the SAML calls take no org
 * type and mostly take string ids. Because of the single-type imports, AppAccount and
 * AccountMember in this file mean the AccountsProto messages, not the com.adventnet.iam classes of
 * the same names.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AppAccount;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountLogo;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountPolicy;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountPreference;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser;
import com.zoho.accounts.AccountsProto.Account.Invitation;
import com.zoho.accounts.AccountsProto.Account.Invitation.InvitationDetails;
import java.util.List;

/**
 * The app account calls that the agent cache (AppAccountAPIAgentCacheImpl) answers from the
 * cache; AppAccountAPI holds the rest.
 */
public interface AppAccountAPIAgentCache {


    /**
     * Returns the proto message. The com.adventnet.iam.AppAccount class would need its full name
     * in this file.
     */
    AppAccount getAppAccount(int type,long zaaid) throws IAMException;

    /**
     * Returns one member for a user and service name; the overload taking only the zuid returns a
     * list of members instead.
     */
    AccountMember getAccountMember(int type,long zaaid,long zuid, String serviceName) throws IAMException;

    boolean isServiceAdmin(long zuid) throws IAMException;

    boolean validateRunAsAppAccount(int type, long targetZAAID, long currentZUID, String serviceName) throws IAMException;

    long getZaid(int type,long zaaid) throws IAMException;

    /**
     * UserEmail has no import, so it names the type in this same package.
     */
    List<UserEmail> getAppAccountEmails(int type,long zaaid) throws IAMException;

    List<AppAccount> getAllAppAccountsForService(int type, String serviceName, long userId) throws IAMException;

    List<AppAccount> getAllAppAccountsCredentialsForService(int type,String serviceName,long zuid) throws IAMException;

	/**
	 * Takes the zaaids as an array of strings but the zuid as a long. The spelled-out return type
	 * is the same message as the imported AppAccount.
	 */
	public List<AccountsProto.Account.AppAccount> getAllAppAccount(int type,String[] zaaids, long zuid) throws IAMException;

	public long getDefaultZaaid(int type, long zuid, String serviceName) throws IAMException;

    /**
     * Same as the overload above, plus an environment given as an int.
     */
    long getDefaultZaaid(int orgType, long zuid, String serviceName, int environment) throws IAMException;

    List<AppAccountService> getAppAccountServices(int OrgType,long zaaid) throws IAMException;

    AppAccountService getAppAccountService(int orgType,long zaaid, String serviceName) throws IAMException;

    /**
     * The two getAppAccountService overloads differ only in their third argument. A String service
     * name returns one service and a long zuid returns a list, so a null literal there resolves to
     * the String form.
     */
    List<AppAccountService> getAppAccountService(int orgType,long zaaid, long zuid) throws IAMException;

    List<AccountMember> getAccountMember(int ServiceType,long zaaid, long zuid) throws IAMException;

    List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> getAccountMembers(int type,long zaaid, String appName,int appMemberStaus,int start,int limit) throws IAMException;

	/**
	 * Adds a zarid argument between the member status and the start and limit pair of the overload
	 * above.
	 */
	public List<AccountMember> getAccountMembers(int type, long zaaid, String appName, int appMemberStatus, String zarid, int start, int limit) throws IAMException;

    AccountsProto.Account.AppAccount getAppAccountByScreenName(int type,long zaid,String serviceName,String screenName) throws IAMException;

    AccountsProto.Account.Invitation getAppAccountInvitation(int type, long zaaid, String emailId, String serviceName) throws IAMException;

    List<AccountsProto.Account.Invitation> getAppAccountInvitations(int type, long zaaid, String serviceName) throws IAMException;

    /**
     * Counts the members in one status for a service, as a long.
     */
    long getAccountMemeberCount(int type, long zaaid, String serviceName, int status) throws IAMException;

    boolean isAppAccountLogoExist(int type, long zaaid) throws IAMException;

    /**
     * Unlike isAppAccountLogoExist, this takes the zaaid as a String, so callers holding a long
     * must convert it.
     */
    AccountsProto.Account.AppAccount.AppAccountLogo getAppAccountLogo(int type, String zaaid) throws IAMException;

    List<AccountsProto.Account.AppAccount> getAllAppAccountForAccount(int type, String zaid, String serviceName) throws IAMException;

    AccountsProto.Account.AppAccount getAppAccountWithAppAccService(int type, long zaaid, String serviceName) throws IAMException;

    List<AccountsProto.Account.AppAccount.AppAccountPolicy> getAllAppAccountPolicy(int type, long zaaid) throws IAMException;

    AccountsProto.Account.AppAccount.AppAccountFinancialSettings getAppAccountFinancialSettings(int type, long zaaid) throws IAMException;

    AccountsProto.Account.AppAccount.AppAccountPreference getAppAccountPreference(int type, long zaaid) throws IAMException;

    /**
     * The configName argument picks one configuration within the named service of the app account.
     */
    AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration getAppAccountConfiguration(int type, long zaaid, String serviceName, String configName) throws IAMException;

    List<InvitationDetails> getInvitaions(int type,long zaaid, String appName) throws IAMException;

    InvitationDetails getInvitaion(int type,long zaaid, String appName, String emailID) throws IAMException;

    AccountsProto.Account.AppAccount getAppAccountDetails(int type, String zaaid, long zuid, String serviceName) throws IAMException;

    boolean isAppAccountFaviconExist(int type, long zaaid) throws IAMException;

	public long getAppAccountCount(int type, long zaaid, String serviceName) throws IAMException;

	public List<SAMLSpUser> getSamlUsers(String appid) throws IAMException;

    SAMLSpApp getSamlApp(String zaaid, String appid) throws IAMException;

	/**
	 * Looks up by app id alone; the overload above also takes the zaaid.
	 */
	public SAMLSpApp getSamlApp(String appid) throws IAMException;

    List<SAMLSpApp> getAllSamlApp(String zaaid) throws IAMException;

	public List<SAMLSpAppAttribute> getSAMLAttributes(String appid) throws IAMException;

    boolean isSamlAppLogoExist(String zaaid, String appid) throws IAMException;

	/**
	 * Keyed by a single long zsaid instead of the zaaid and app id strings.
	 */
	public boolean isSamlAppLogoExist(long zsaid) throws IAMException;

    /**
     * Takes the user id first and the zaaid second, both as strings.
     */
    List<SAMLSpApp> getSamlAppsofUser(String zuid, String zaaid) throws IAMException;

	public String getAccountAttribute(int orgType, long zaaid, String attributeKey) throws IAMException;

	public SAMLSpAppLogo getSamlAppLogo(String zsaid) throws IAMException;
}

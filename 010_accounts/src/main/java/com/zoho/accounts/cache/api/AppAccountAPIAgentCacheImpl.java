/*
 * Answers app account, membership, invitation, configuration and SAML lookups from the APPACCOUNT
 * memcache namespace through MemCacheUtil, casting each cached protobuf Message to the interface's
 * return type. Single-entry reads build one MemCacheKey from MemCacheConstants and return null,
 * -1, false or 0 when nothing is cached, without loading from elsewhere. List reads first fetch a
 * comma-separated index string, build one key per listed id, read all of them in one
 * MemCacheUtil.get call, and pass the ids that came back empty to the underscore-prefixed loaders
 * on getAppAccountAPI(). Several methods call back through getAppAccountAPI() instead of this
 * instance. The SAML methods that take no account id resolve it from
 * IAMUtil.getCurrentAppAccount().
 */
package com.zoho.accounts.cache.api;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppAccountAPIAgentCache;
import com.adventnet.iam.Arg;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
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
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.protobuf.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each public lookup overrides a method of AppAccountAPIAgentCache. Calls to getAppAccountAPI(),
 * getUserAPI() and the no-argument getZaid() resolve to inherited members.
 */
public class AppAccountAPIAgentCacheImpl extends AgentCache implements AppAccountAPIAgentCache {

	public AppAccountAPIAgentCacheImpl() 
	{
		// Hands null to the AgentCache constructor as the zaid.
		super(null);
	}
	
	public AppAccountAPIAgentCacheImpl(String zaid) 
	{
		// Hands the given zaid to AgentCache unchanged; nothing is checked here.
		super(zaid);
	}

	/**
	 * Reads the app account stored under its zaaid key. A miss returns null and no loader is
	 * called, so callers get null rather than a fallback read.
	 */
	@Override
	public AccountsProto.Account.AppAccount getAppAccount(int type, long zaaid) throws IAMException {
		MemCacheKey mkey = MemCacheConstants.getAppAccountKey(zaaid);
		Message message = MemCacheUtil.getMessageForAgentCache(MemCacheConstants.APPACCOUNT, mkey);
		if(message == null)
		{
			return null;
		}
		return (AccountsProto.Account.AppAccount) message;
	}

	/**
	 * Looks up one membership by the (zaaid, zuid, serviceName) triple; a miss returns null.
	 */
	@Override
	public AppAccountService.AccountMember getAccountMember(int type, long zaaid, long zuid, String serviceName) throws IAMException {
		MemCacheKey mkey = MemCacheConstants.getAccountMemberKey(zaaid, zuid, serviceName);
		Message message = MemCacheUtil.getMessageForAgentCache(MemCacheConstants.APPACCOUNT, mkey);
		if(message == null)
		{
			return null;
		}
		return (AccountMember) message;
	}

	@Override
	public boolean isServiceAdmin(long zuid) throws IAMException {
		MemCacheKey mkey = MemCacheConstants.getIsServiceAdminKey(zuid);
		String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, mkey);
		// Only the exact lower-case string "true" counts as admin; a missing key, "TRUE" or any
		// other text yields false.
		return "true".equals(value);
	}

	@Override
	public boolean validateRunAsAppAccount(int type, long zaaid, long zuid, String serviceName) throws IAMException {
		// Both lookups go through getAppAccountAPI(), not this instance directly.
		AccountMember member = getAppAccountAPI().getAccountMember(type, zaaid, zuid, serviceName);
		// The && chain short-circuits, so the app account is fetched only when a member exists.
		// The result is true only when the account status is 1 and the member's active flag is 1.
		return ((member != null) && (getAppAccountAPI().getAppAccount(type, zaaid).getAccountStatus() == 1) && (member.getIsActive() == 1));
	}

	@Override
	public long getZaid(int type, long zaaid) throws IAMException {
		MemCacheKey mkey = MemCacheConstants.getZAIDZAAIDKey(zaaid);
		String zaid = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, mkey);
		// -1 is the not-found value when no zaid is cached for the zaaid; otherwise the cached
		// text is converted with IAMUtil.getLong.
		if(zaid == null)
		{
			return -1;
		}
		return IAMUtil.getLong(zaid);
	}

	@Override
	public List<UserEmail> getAppAccountEmails(int type, long zaaid) throws IAMException {
		// Email lookup is delegated to the user API, keyed by the zaaid itself.
		return getUserAPI().getUserEmail(zaaid);
	}

	@Override
	public List<AccountsProto.Account.AppAccount> getAllAppAccountsForService(int type, String serviceName, long zuid) throws IAMException {
		// The index for (serviceName, zuid) holds comma-separated zaaids. For example "11,12"
		// becomes {"11","12"}, and each is resolved by getAllAppAccount; a missing index returns
		// null.
		MemCacheKey mkey = MemCacheConstants.getAllAppAccountsForAppKey(serviceName, zuid);
		String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, mkey);
		if(value == null)
		{
			return null;
		}
		String[] zaaids = value.split(",");
		return getAllAppAccount(type, zaaids, zuid);
	}
	
	@Override
	public List<AccountsProto.Account.AppAccount> getAllAppAccountsCredentialsForService(int type, String serviceName, long zuid) throws IAMException {
			// Reads the same index key as getAllAppAccountsForService, but each zaaid is then
			// resolved through the credentials variant of the app account key.
			MemCacheKey mkey = MemCacheConstants.getAllAppAccountsForAppKey(serviceName, zuid);
		String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, mkey);
		if(value == null)
		{
			return null;
		}
		String[] zaaids = value.split(",");
		return getAllAppAccountCredentails(type, zaaids, zuid);
	}
	
	/**
	 * Builds full app account protos for a list of zaaid strings in three passes: a bulk cache
	 * read of the credentials entries, a batched reload of the misses, and a final pass that
	 * appends this user's AppAccountService entries. Each string must parse as a long, since
	 * Long.parseLong throws NumberFormatException otherwise.
	 */
	private List<AccountsProto.Account.AppAccount> getAllAppAccountCredentails(int type,String[] zaaids,long zuid) throws IAMException
	{
		// Keys are laid out in the same order as zaaids, so the single MemCacheUtil.get below
		// covers every requested id in one round trip.
		MemCacheKey[] aaKeys = new MemCacheKey[zaaids.length];
		int ki = 0;
		for(String zaaidStr: zaaids)
		{
			long zaaid = Long.parseLong(zaaidStr);
			aaKeys[ki] = MemCacheConstants.getAppAccountKeyCredentails(zaaid);
			ki++;
		}
		
		// Stays null until the first miss, which is how the reload step below knows whether any
		// loader call is needed.
		List<Long> missingZaaids = null;
		// Builders, not built messages, are kept so that service entries can be appended before
		// build() is called.
		Map<Long,AccountsProto.Account.AppAccount.Builder> aaBuilderMap = new HashMap<Long,AccountsProto.Account.AppAccount.Builder>();
		Map<String,Object> aaMap = MemCacheUtil.get(MemCacheConstants.APPACCOUNT, aaKeys);
		for(String zaaidStr: zaaids)
		{
			long zaaid = Long.parseLong(zaaidStr);
			// The result map is keyed by the raw key string, so the key is rebuilt here to find
			// each zaaid's cached text.
			Arg arg = MemCacheUtil.convertToArg((String)aaMap.get(MemCacheConstants.getAppAccountKeyCredentails(zaaid).getKey()));
			AccountsProto.Account.AppAccount aa =  null;
			// An arg for which isNullValue is true is dropped entirely: it is neither added nor
			// queued for reload. Only an arg that is plain null counts as a miss.
			if(!MemCacheUtil.isNullValue(arg))
			{
				if(arg == null)
				{
					if(missingZaaids == null)
					{
						missingZaaids = new ArrayList<Long>();
					}
					missingZaaids.add(zaaid);
				}
				else
				{
					aa = (AccountsProto.Account.AppAccount)MemCacheUtil.convertToMessage(arg);
					aaBuilderMap.put(zaaid, aa.toBuilder());
				}
			}
		}
		
		if(missingZaaids != null)
		{
			// load cache misses in batches of 1000
			int n = missingZaaids.size()/1000;
			
			// With 2500 misses, n is 2 and the loop runs for i = 0, 1, 2 over [0,1000),
			// [1000,2000) and [2000,2500), the last end being clamped to the list size.
			for(int i=0;i<=n;i++)
			{
				int start = i*1000;
				int end = start + 1000;
				end = end > missingZaaids.size() ? missingZaaids.size() : end;
				List<AccountsProto.Account.AppAccount> appAccounts = getAppAccountAPI()._getAppAccountsCredentails(type, missingZaaids.subList(start, end).toArray(new Long[end-start]));
				if(appAccounts != null)
				{
					for(AccountsProto.Account.AppAccount aa : appAccounts) {
						// Reloaded accounts are keyed by their own zaaid field, converted with
						// IAMUtil.getLong, so the map key matches the parsed request id.
						aaBuilderMap.put(IAMUtil.getLong(aa.getZaaid()), aa.toBuilder());
					}
				}
			}
		}
		
		// Output follows the order of zaaids, not map order. An account is included only when
		// getAppAccountAPI().getAppAccountService returns a non-null service list for this zuid;
		// those services are appended to the cached or reloaded builder before it is built.
		List<AccountsProto.Account.AppAccount> aas = new ArrayList<AccountsProto.Account.AppAccount>(aaBuilderMap.size());
		for(String zaaidStr: zaaids) 
		{
			long zaaid = Long.parseLong(zaaidStr);
			List<AppAccountService> appServiceList = getAppAccountAPI().getAppAccountService(type, zaaid,zuid);
			if(appServiceList!=null)
			{
				AccountsProto.Account.AppAccount.Builder appBuilder = aaBuilderMap.get(zaaid);
				for(AppAccountService aps : appServiceList)
				{
					appBuilder.addAppAccountService(aps.toBuilder());
				}
				aas.add(appBuilder.build());
			}	
		}
		return aas;
	}

	/**
	 * Same three-pass shape as getAllAppAccountCredentails, but reads the plain app account key
	 * and reloads every miss with one _getAppAccounts call instead of 1000-id batches.
	 */
	@Override
	public List<AccountsProto.Account.AppAccount> getAllAppAccount(int type,String[] zaaids, long zuid) throws IAMException 
	{
		MemCacheKey[] aaKeys = new MemCacheKey[zaaids.length];
		int ki = 0;
		for(String zaaidStr: zaaids)
		{
			long zaaid = Long.parseLong(zaaidStr);
			aaKeys[ki] = MemCacheConstants.getAppAccountKey(zaaid);
			ki++;
		}
		
		List<Long> missingZaaids = null;
		Map<Long,AccountsProto.Account.AppAccount.Builder> aaBuilderMap = new HashMap<Long,AccountsProto.Account.AppAccount.Builder>();
		Map<String,Object> aaMap = MemCacheUtil.get(MemCacheConstants.APPACCOUNT, aaKeys);
		for(String zaaidStr: zaaids)
		{
			long zaaid = Long.parseLong(zaaidStr);
			Arg arg = MemCacheUtil.convertToArg((String)aaMap.get(MemCacheConstants.getAppAccountKey(zaaid).getKey()));
			AccountsProto.Account.AppAccount aa =  null;
			// Entries flagged by isNullValue are skipped without reload; a plain null arg is
			// queued as missing.
			if(!MemCacheUtil.isNullValue(arg))
			{
				if(arg == null)
				{
					if(missingZaaids == null)
					{
						missingZaaids = new ArrayList<Long>();
					}
					missingZaaids.add(zaaid);
				}
				else
				{
					aa = (AccountsProto.Account.AppAccount)MemCacheUtil.convertToMessage(arg);
					aaBuilderMap.put(zaaid, aa.toBuilder());
				}
			}
		}
		
		if(missingZaaids != null)
		{
			// All misses go to the loader in a single array, whatever their count.
			List<AccountsProto.Account.AppAccount> appAccounts = getAppAccountAPI()._getAppAccounts(type, missingZaaids.toArray(new Long[missingZaaids.size()]));
			if(appAccounts != null)
			{
				for(AccountsProto.Account.AppAccount aa : appAccounts) {
					aaBuilderMap.put(IAMUtil.getLong(aa.getZaaid()), aa.toBuilder());
				}
			}
		}
		
		List<AccountsProto.Account.AppAccount> aas = new ArrayList<AccountsProto.Account.AppAccount>(aaBuilderMap.size());
		// Result order follows the requested zaaids; accounts without a service list for this zuid
		// are left out, so the list can be shorter than the input.
		for(String zaaidStr: zaaids) 
		{
			long zaaid = Long.parseLong(zaaidStr);
			List<AppAccountService> appServiceList = getAppAccountAPI().getAppAccountService(type, zaaid,zuid);
			if(appServiceList!=null)
			{
				AccountsProto.Account.AppAccount.Builder appBuilder = aaBuilderMap.get(zaaid);
				for(AppAccountService aps : appServiceList)
				{
					appBuilder.addAppAccountService(aps.toBuilder());
				}
				aas.add(appBuilder.build());
			}	
		}
		return aas;
	}
	@Override
	public long getDefaultZaaid(int type, long zuid, String serviceName) throws IAMException {
		// Goes through getAppAccountAPI() with the production environment's integer code, so
		// whichever four-argument implementation it returns decides the result.
		return getAppAccountAPI().getDefaultZaaid(type, zuid, serviceName, AccountsConstants.Environment.PRODUCTION.getasInt());
	}

	@Override
	public long getDefaultZaaid(int type, long zuid, String serviceName, int environment) throws IAMException {
		// Each (zuid, serviceName, environment) triple has its own cached default; -1 is returned
		// when none is stored.
		MemCacheKey mkey = MemCacheConstants.getDefaultAppAccountKey(zuid, serviceName, environment);
		String zaaid = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, mkey);
		if(zaaid == null)
		{
			return -1;
		}
		return IAMUtil.getLong(zaaid);
	}

	@Override
	public List<AppAccountService> getAppAccountServices(int type, long zaaid) throws IAMException {
		// Reads the comma-separated service-name index of the app account and returns null when it
		// is absent.
		MemCacheKey mkey = MemCacheConstants.getAllAppAccountsServiceKey(zaaid);
		String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, mkey);
		if(value == null)
		{
			return null;
		}
		String[] serviceNames = value.split(",");
		MemCacheKey[] aasKeys = new MemCacheKey[serviceNames.length];
		int ki = 0;
		for(String sName: serviceNames)
		{
			// One AppAccountService key per listed name, in index order, for the bulk read below.
			aasKeys[ki] = MemCacheConstants.getAppAccountsServiceKey (zaaid, sName);
			ki++;
		}
		
		List<String> missingServices = null;
		List<AppAccountService> aasList = new ArrayList<AppAccountService>();
		Map<String,Object> aaMap = MemCacheUtil.get(MemCacheConstants.APPACCOUNT, aasKeys);
		for(String sName: serviceNames)
		{
			Arg arg = MemCacheUtil.convertToArg((String)aaMap.get(MemCacheConstants.getAppAccountsServiceKey(zaaid, sName).getKey()));
			AppAccountService aa =  null;
			// Entries flagged by isNullValue are skipped; only a plain null arg marks the service
			// name for reload.
			if(!MemCacheUtil.isNullValue(arg))
			{
				if(arg == null)
				{
					if(missingServices == null)
					{
						missingServices = new ArrayList<String>();
					}
					missingServices.add(sName);
				}
				else
				{
					aa = (AppAccountService)MemCacheUtil.convertToMessage(arg);
					aasList.add(aa);
				}
			}
		}
		
		if(missingServices != null)
		{
			// Misses are reloaded in one _getAppAccountServices call; reloaded services follow the
			// cached hits, so cached entries keep index order and reloaded ones come after in the
			// loader's order.
			List<AppAccountService> appAccountsService = getAppAccountAPI()._getAppAccountServices(type, zaaid, missingServices.toArray(new String[missingServices.size()]));
			if(appAccountsService != null)
			{
				for(AppAccountService aas : appAccountsService) {
					aasList.add(aas);
				}
			}
		}
		return aasList;
	}

	@Override
	public AppAccountService getAppAccountService(int type, long zaaid, String serviceName) throws IAMException {
		// Reads one service of the app account by name; null on a miss.
		MemCacheKey mkey = MemCacheConstants.getAppAccountsServiceKey(zaaid, serviceName);
		Message message = MemCacheUtil.getMessageForAgentCache(MemCacheConstants.APPACCOUNT, mkey);
		if(message == null)
		{
			return null;
		}
		return (AppAccountService) message;
	}

	@Override
	public List<AccountsProto.Account.AppAccount.AppAccountService> getAppAccountService(int type, long zaaid, long zuid) throws IAMException {
		// Per-user variant: the index key is the same one getAccountMember(type, zaaid, zuid)
		// reads, so both methods see the same service-name list, but here each name maps to a
		// user-scoped service key.
		MemCacheKey mkey = MemCacheConstants.getAllAccountsMemberForUser(zaaid, zuid);
		String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, mkey);
		if(value == null)
		{
			return null;
		}
		String[] serviceNames = value.split(",");
		MemCacheKey[] aasKeys = new MemCacheKey[serviceNames.length];
		int ki = 0;
		for(String sName: serviceNames)
		{
			aasKeys[ki] = MemCacheConstants.getAppAccountsServiceKeyForUser (zaaid, zuid, sName);
			ki++;
		}
		
		List<String> missingServices = null;
		List<AccountsProto.Account.AppAccount.AppAccountService> aasList = new ArrayList<AccountsProto.Account.AppAccount.AppAccountService>();
		Map<String,Object> aaMap = MemCacheUtil.get(MemCacheConstants.APPACCOUNT, aasKeys);
		for(String sName: serviceNames)
		{
			Arg arg = MemCacheUtil.convertToArg((String)aaMap.get(MemCacheConstants.getAppAccountsServiceKeyForUser(zaaid, zuid, sName).getKey()));
			AccountsProto.Account.AppAccount.AppAccountService aa =  null;
			if(!MemCacheUtil.isNullValue(arg))
			{
				if(arg == null)
				{
					if(missingServices == null)
					{
						missingServices = new ArrayList<String>();
					}
					missingServices.add(sName);
				}
				else
				{
					aa = (AccountsProto.Account.AppAccount.AppAccountService)MemCacheUtil.convertToMessage(arg);
					aasList.add(aa);
				}
			}
		}
		
		if(missingServices != null)
		{
			// Misses go to the four-argument _getAppAccountServices overload, which also takes the
			// zuid.
			List<AccountsProto.Account.AppAccount.AppAccountService> appAccountsService = getAppAccountAPI()._getAppAccountServices(type, zaaid, zuid, missingServices.toArray(new String[missingServices.size()]));
			if(appAccountsService != null)
			{
				for(AccountsProto.Account.AppAccount.AppAccountService aas : appAccountsService) {
					aasList.add(aas);
				}
			}
		}
		return aasList;
	}
	
	@Override
	public List<AccountMember> getAccountMember(int type, long zaaid, long zuid) throws IAMException {
		// Uses the per-user service-name index shared with getAppAccountService(type, zaaid,
		// zuid), resolving each name to an AccountMember key instead; a missing index returns
		// null.
		MemCacheKey mkey = MemCacheConstants.getAllAccountsMemberForUser(zaaid, zuid);
		String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, mkey);
		if(value == null)
		{
			return null;
		}
		String[] serviceNames = value.split(",");
		MemCacheKey[] amKeys = new MemCacheKey[serviceNames.length];
		int ki = 0;
		for(String sName: serviceNames)
		{
			amKeys[ki] = MemCacheConstants.getAccountMemberKey(zaaid, zuid, sName);
			ki++;
		}
		
		List<String> missingServices = null;
		List<AccountMember> aasList = new ArrayList<AccountMember>();
		Map<String,Object> aaMap = MemCacheUtil.get(MemCacheConstants.APPACCOUNT, amKeys);
		for(String sName: serviceNames)
		{
			Arg arg = MemCacheUtil.convertToArg((String)aaMap.get(MemCacheConstants.getAccountMemberKey(zaaid,zuid, sName).getKey()));
			AppAccountService.AccountMember aa =  null;
			if(!MemCacheUtil.isNullValue(arg))
			{
				if(arg == null)
				{
					if(missingServices == null)
					{
						missingServices = new ArrayList<String>();
					}
					missingServices.add(sName);
				}
				else
				{
					aa = (AppAccountService.AccountMember)MemCacheUtil.convertToMessage(arg);
					aasList.add(aa);
				}
			}
		}
		
		if(missingServices != null)
		{
			// Reloaded members from _getAccountMember are appended after the cached hits, which
			// keep index order.
			List<AppAccountService.AccountMember> appAccountsService = getAppAccountAPI()._getAccountMember(type, zaaid, zuid, missingServices.toArray(new String[missingServices.size()]));
			if(appAccountsService != null)
			{
				aasList.addAll(appAccountsService);
			}
		}
		return aasList;
	}

	@Override
	public List<AccountMember> getAccountMembers(int type, long zaaid, String appName, int appMemberStaus, int start, int limit) throws IAMException {
		MemCacheKey appMemberKeys = MemCacheConstants.getAccountMemberListKey(zaaid, appName, appMemberStaus);
		
		// The cached zid list for this status is passed, with getZaid() and the start/limit
		// window, to MemCacheInternalUtil.loadAccountMember, which does the loading and paging; a
		// missing list returns null.
		String zidlist = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, appMemberKeys);
		if(zidlist != null) {
			return MemCacheInternalUtil.loadAccountMember(getZaid(),type, zaaid, appName, zidlist, start, limit);
		}
		return null;
	}

	@Override
	public List<AccountMember> getAccountMembers(int type, long zaaid, String appName, int appMemberStatus, String zarid, int start, int limit) throws IAMException {
		// Same as the overload above, with the zarid folded into the list key so each zarid has
		// its own member list.
		MemCacheKey appMemberKeys = MemCacheConstants.getAccountMemberListKey(zaaid, appName, appMemberStatus, zarid);
		
		String zidlist = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, appMemberKeys);
		if(zidlist != null) {
			return MemCacheInternalUtil.loadAccountMember(getZaid(),type, zaaid, appName, zidlist, start, limit);
		}
		return null;
	}

	@Override
	public AccountsProto.Account.AppAccount getAppAccountByScreenName(int type, long zoid, String serviceName, String screenName) throws IAMException {
		// Two cache reads: the screen-name key yields a zaaid string, which is then used for the
		// ordinary app account key. A miss at either step returns null.
		MemCacheKey mkey = MemCacheConstants.getAppAccountByScreenNameKey(zoid, serviceName, screenName);
		String zaaid = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, mkey);
		if(zaaid == null)
		{
			return null;
		}
		
		mkey = MemCacheConstants.getAppAccountKey(IAMUtil.getLong(zaaid));
		Message message = MemCacheUtil.getMessageForAgentCache(MemCacheConstants.APPACCOUNT, mkey);
		if(message == null)
		{
			return null;
		}
		return (AccountsProto.Account.AppAccount) message;
	}

	@Override
	public Invitation getAppAccountInvitation(int type, long zaaid, String emailId, String serviceName) throws IAMException {
		// Reads one invitation keyed by zaaid, email id and service; null on a miss.
		MemCacheKey mkey = MemCacheConstants.getAppAccountInvitationForServiceKey(zaaid, emailId, serviceName);
		Message message = MemCacheUtil.getMessageForAgentCache(MemCacheConstants.APPACCOUNT, mkey);
		if(message == null)
		{
			return null;
		}
		return (Invitation) message;
	}

	@Override
	public List<Invitation> getAppAccountInvitations(int type, long zaaid, String serviceName) throws IAMException {
		// The index lists comma-separated email ids for the service; a list of two entries yields
		// two invitation keys read in one bulk call.
		MemCacheKey mkey = MemCacheConstants.getAppAccountInvitationForServiceListKey(zaaid, serviceName);
		String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, mkey);
		if(value == null)
		{
			return null;
		}
		String[] emailIDS = value.split(",");
		MemCacheKey[] invKeys = new MemCacheKey[emailIDS.length];
		int ki = 0;
		for(String email: emailIDS)
		{
			invKeys[ki] = MemCacheConstants.getAppAccountInvitationForServiceKey(zaaid, email, serviceName);
			ki++;
		}
		
		List<String> missingEmailIDS = null;
		List<Invitation> invList = new ArrayList<Invitation>();
		Map<String,Object> aaMap = MemCacheUtil.get(MemCacheConstants.APPACCOUNT, invKeys);
		for(String email: emailIDS)
		{
			Arg arg = MemCacheUtil.convertToArg((String)aaMap.get(MemCacheConstants.getAppAccountInvitationForServiceKey(zaaid, email, serviceName).getKey()));
			Invitation inv =  null;
			if(!MemCacheUtil.isNullValue(arg))
			{
				if(arg == null)
				{
					if(missingEmailIDS == null)
					{
						missingEmailIDS = new ArrayList<String>();
					}
					missingEmailIDS.add(email);
				}
				else
				{
					inv = (Invitation)MemCacheUtil.convertToMessage(arg);
					invList.add(inv);
				}
			}
		}
		
		if(missingEmailIDS != null)
		{
			// Emails that came back empty are reloaded in one _getAppAccountInvitations call and
			// appended after the cached invitations.
			List<Invitation> missInv = getAppAccountAPI()._getAppAccountInvitations(type, zaaid, missingEmailIDS.toArray(new String[missingEmailIDS.size()]), serviceName);
			if(missInv != null)
			{
				invList.addAll(missInv);
			}
		}
		return invList;
	}

	@Override
	public long getAccountMemeberCount(int type, long zaaid, String serviceName, int status) throws IAMException {
		// Uses the same list key as the three-argument getAccountMembers overload.
		MemCacheKey appMemberKeys = MemCacheConstants.getAccountMemberListKey(zaaid, serviceName, status);
		
		String zids = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, appMemberKeys);
		if(zids != null)
		{
			// Counts comma-separated entries, so "5,9,13" gives 3; the ids themselves are not read
			// or checked, and a missing list gives 0.
			String[] zid = zids.split(",");
			return zid.length;
		}
		return 0;
	}
	
	@Override
	public boolean isAppAccountLogoExist(int type, long zaaid) throws IAMException {
		MemCacheKey mkey = MemCacheConstants.getAppAccountLogoExistKey(zaaid);
		String logoExists = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, mkey);
		if(logoExists != null) {
			// Boolean.parseBoolean treats any text other than a case-insensitive "true" as false;
			// a missing key also gives false.
			return Boolean.parseBoolean(logoExists);
		}
		return false;
	}

	@Override
	public AppAccountLogo getAppAccountLogo(int type, String zaaid) throws IAMException {
		MemCacheKey mkey = MemCacheConstants.getAppAccountLogoKey(zaaid);
		// Takes the zaaid as a string; the cast lets a null cache result pass through as null.
		return (AppAccountLogo) MemCacheUtil.getMessageForAgentCache(MemCacheConstants.APPACCOUNT, mkey);
	}
	
	@Override
	public List<AccountsProto.Account.AppAccount> getAllAppAccountForAccount(int type, String zaid, String serviceName) throws IAMException {
		// The index for (zaid, serviceName) lists zaaids, each read under the
		// app-account-with-service key in one bulk call.
		MemCacheKey mkey = MemCacheConstants.getAllAppAccountWithServiceForAccount(zaid, serviceName);
		String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, mkey);
		if(value == null)
		{
			return null;
		}
		String[] zaaids = value.split(",");
		MemCacheKey[] appaccKeys = new MemCacheKey[zaaids.length];
		int ki = 0;
		for(String zaaid: zaaids)
		{
			// Each zaaid string is converted with IAMUtil.getLong here and again below to rebuild
			// the same key for the map lookup.
			appaccKeys[ki] = MemCacheConstants.getAppAccountWithServiceKey(IAMUtil.getLong(zaaid), serviceName);
			ki++;
		}
		
		List<String> missingZAAIDS = null;
		List<AccountsProto.Account.AppAccount> appList = new ArrayList<AccountsProto.Account.AppAccount>();
		Map<String,Object> aaMap = MemCacheUtil.get(MemCacheConstants.APPACCOUNT, appaccKeys);
		for(String zaaid: zaaids)
		{
			Arg arg = MemCacheUtil.convertToArg((String)aaMap.get(MemCacheConstants.getAppAccountWithServiceKey(IAMUtil.getLong(zaaid), serviceName).getKey()));
			AccountsProto.Account.AppAccount app = null;
			if(!MemCacheUtil.isNullValue(arg))
			{
				if(arg == null)
				{
					if(missingZAAIDS == null)
					{
						missingZAAIDS = new ArrayList<String>();
					}
					missingZAAIDS.add(zaaid);
				}
				else
				{
					app = (AccountsProto.Account.AppAccount)MemCacheUtil.convertToMessage(arg);
					appList.add(app);
				}
			}
		}
		
		if(missingZAAIDS != null)
		{
			// Misses are fetched one zaaid at a time through
			// getAppAccountAPI().getAppAccountWithAppAccService, and null results are skipped, so
			// the list may be shorter than the index.
			for(String zaaid: missingZAAIDS)
			{
				AccountsProto.Account.AppAccount missapp = getAppAccountAPI().getAppAccountWithAppAccService(type, Long.valueOf(zaaid), serviceName);
				if(missapp != null)
				{
					appList.add(missapp);
				}
			}
		}
		
		return appList;
	}

	@Override
	public AccountsProto.Account.AppAccount getAppAccountWithAppAccService(int type, long zaaid, String serviceName) throws IAMException {
		// Reads the app account stored together with the given service's data; null on a miss.
		MemCacheKey mkey = MemCacheConstants.getAppAccountWithServiceKey(zaaid, serviceName);
		Message message = MemCacheUtil.getMessageForAgentCache(MemCacheConstants.APPACCOUNT, mkey);
		if(message == null)
		{
			return null;
		}
		return (AccountsProto.Account.AppAccount) message;
	}

	@Override
	public List<AppAccountPolicy> getAllAppAccountPolicy(int type, long zaaid) throws IAMException {
		MemCacheKey mkey = MemCacheConstants.getAppAccountPolicyKey(zaaid);
		// The policy list is stored as one Arg converted with convertToMessageList, not as one key
		// per policy; null when absent.
		Arg arg = MemCacheUtil.getArgForAgentCache(MemCacheConstants.APPACCOUNT, mkey);
		if(arg != null)
		{
			return MemCacheUtil.convertToMessageList(arg);
		}
		return null;
	}

	@Override
	public AppAccountFinancialSettings getAppAccountFinancialSettings(int type, long zaaid) throws IAMException {
		// Single cached entry per zaaid; null on a miss.
		MemCacheKey mkey = MemCacheConstants.getAppAccountFinancialSettingsKey(zaaid);
		Message message = MemCacheUtil.getMessageForAgentCache(MemCacheConstants.APPACCOUNT, mkey);
		if(message == null)
		{
			return null;
		}
		return (AppAccountFinancialSettings) message;
	}
	
	@Override
	public AppAccountPreference getAppAccountPreference(int type, long zaaid) throws IAMException {
		// Single cached entry per zaaid; null on a miss.
		MemCacheKey mkey = MemCacheConstants.getAppAccountPreferenceKey(zaaid);
		Message message = MemCacheUtil.getMessageForAgentCache(MemCacheConstants.APPACCOUNT, mkey);
		if(message == null)
		{
			return null;
		}
		return (AppAccountPreference) message;
	}
	
	@Override
	public AppAccountConfiguration getAppAccountConfiguration(int type, long zaaid, String serviceName, String configName) throws IAMException
	{
		// Configurations are keyed per (zaaid, serviceName, configName); null on a miss.
		MemCacheKey mkey = MemCacheConstants.getAppAccountConfigKey(zaaid, serviceName, configName);
		Message message = MemCacheUtil.getMessageForAgentCache(MemCacheConstants.APPACCOUNT, mkey);
		if(message == null)
		{
			return null;
		}
		return (AppAccountConfiguration) message;
	}

	@Override
	public List<InvitationDetails> getInvitaions(int type, long zaaid, String appName) throws IAMException {
		// Invitation details are indexed per (zaaid, appName) by email and follow the same
		// bulk-read and reload pattern as the other list lookups.
		MemCacheKey mkey = MemCacheConstants.getInvitationDetailsListKey(zaaid, appName);
		String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, mkey);
		if(value == null)
		{
			return null;
		}
		String[] emails = value.split(",");
		MemCacheKey[] invEmailsKeys = new MemCacheKey[emails.length];
		int ki = 0;
		for(String email : emails)
		{
			invEmailsKeys[ki] = MemCacheConstants.getInvitationDetailsKey(zaaid, appName, email);
			ki++;
		}
		List<String> missingEmails = null;
		List<InvitationDetails> appList = new ArrayList<InvitationDetails>();
		Map<String,Object> aaMap = MemCacheUtil.get(MemCacheConstants.APPACCOUNT, invEmailsKeys);
		for(String email: emails)
		{
			Arg arg = MemCacheUtil.convertToArg((String)aaMap.get(MemCacheConstants.getInvitationDetailsKey(zaaid, appName, email).getKey()));
			InvitationDetails appInv = null;
			if(!MemCacheUtil.isNullValue(arg))
			{
				if(arg == null)
				{
					if(missingEmails == null)
					{
						missingEmails = new ArrayList<String>();
					}
					missingEmails.add(email);
				}
				else
				{
					appInv = (InvitationDetails)MemCacheUtil.convertToMessage(arg);
					appList.add(appInv);
				}
			}
		}
		
		if(missingEmails != null)
		{
			List<InvitationDetails> missapp = getAppAccountAPI()._getInvitaions(type, zaaid, appName, missingEmails.toArray(new String[missingEmails.size()]));
			// A null reload result and an empty one are both ignored, leaving only the cached
			// hits.
			if(missapp != null && !missapp.isEmpty())
			{
				for(InvitationDetails inv : missapp)
				{
					appList.add(inv);
				}
			}
		}
		return appList;
	}

	@Override
	public InvitationDetails getInvitaion(int type, long zaaid, String appName, String emailID) throws IAMException {
		// Reads one invitation detail by zaaid, app name and email; null on a miss.
		MemCacheKey mkey = MemCacheConstants.getInvitationDetailsKey(zaaid, appName, emailID);
		Message message = MemCacheUtil.getMessageForAgentCache(MemCacheConstants.APPACCOUNT, mkey);
		if(message == null)
		{
			return null;
		}
		return (InvitationDetails) message;
	}

	@Override
	public AccountsProto.Account.AppAccount getAppAccountDetails(int type, String zaaid, long zuid, String serviceName) throws IAMException {
			// Details are returned only when getAppAccountAPI() finds a membership for this user
			// and service; otherwise null.
			AppAccountService.AccountMember accMem = getAppAccountAPI().getAccountMember(type, IAMUtil.getLong(zaaid), zuid ,serviceName);
		if(accMem!=null) {
			// The account is built through getAllAppAccountCredentails with a one-element array,
			// so it carries this user's service entries, and the first element is returned.
			List<AccountsProto.Account.AppAccount> appAccount = getAllAppAccountCredentails(type, new String[] {zaaid}, zuid);
			if(appAccount!=null) {
				return appAccount.get(0);
			}
		}
			return null;
	}
	
	@Override
	public boolean isAppAccountFaviconExist(int type, long zaaid) throws IAMException {
		// The favicon flag is read only after getAppAccountAPI().getAppAccount finds the account;
		// a missing account gives false.
		AccountsProto.Account.AppAccount apacc = getAppAccountAPI().getAppAccount(type, zaaid);
		if(apacc != null)
		{
			MemCacheKey mkey = MemCacheConstants.getAppAccountFavIconKey(zaaid);
			String isExistTr = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, mkey);
			// The comparison ignores case, unlike isServiceAdmin, so "TRUE" also counts.
			if(isExistTr != null && "true".equalsIgnoreCase(isExistTr))
			{
				return true;
			}
		}
		return false;
	}
	
	@Override
	public long getAppAccountCount(int type, long zaaid, String serviceName) throws IAMException {
		// -1 signals an invalid service name, a zaaid of -1, or no zaid for the zaaid.
		if(IAMUtil.isValid(serviceName) && zaaid != -1)
		{
			long zaid =getAppAccountAPI().getZaid(type, zaaid);
			if(zaid == -1)
			{
				return -1;
			}
			// The count is keyed by the zaid string and service name, not by the zaaid.
			String countString = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountCountKey(String.valueOf(zaid), serviceName));
			// The cached value must be numeric text, as Long.parseLong throws
			// NumberFormatException on null or any other text.
			return Long.parseLong(countString);
		}
		return -1;
	}

	@Override
	public List<SAMLSpUser> getSamlUsers(String appid) throws IAMException {
		// Uses the zaid of the current app account; with no current account, or no cached list,
		// null is returned.
		AppAccount appAcc = IAMUtil.getCurrentAppAccount();
		if(appAcc != null)
		{
			MemCacheKey mCacheKey = MemCacheConstants.getSamlUserKey(appAcc.getZaid(), appid);
			// The whole user list is stored as one Arg and converted with convertToMessageList.
			Arg userListStr = MemCacheUtil.getArgForAgentCache(MemCacheConstants.APPACCOUNT, mCacheKey);
			if(userListStr != null)
			{
				return MemCacheUtil.convertToMessageList(userListStr);
			}
		}
		return null;
	}

	@Override
	public SAMLSpApp getSamlApp(String zaaid, String appid) throws IAMException {
		// A cast of null yields null, so a miss needs no separate check.
		Message message = MemCacheUtil.getMessageForAgentCache(MemCacheConstants.APPACCOUNT, MemCacheConstants.getSamlSpApp(zaaid, appid));
		return (SAMLSpApp) message;
	}

	@Override
	public SAMLSpApp getSamlApp(String appid) throws IAMException {
		// Same SAML app key as the two-argument overload, but the account id comes from the
		// current app account's zaid.
		AppAccount appAcc = IAMUtil.getCurrentAppAccount();
		if(appAcc != null)
		{
			Message message = MemCacheUtil.getMessageForAgentCache(MemCacheConstants.APPACCOUNT, MemCacheConstants.getSamlSpApp(appAcc.getZaid(), appid));
			if(message != null)
			{
				return (SAMLSpApp) message;
			}
		}
		return null;
	}

	@Override
	public List<SAMLSpApp> getAllSamlApp(String zaaid) throws IAMException {
		MemCacheKey mCacheKey = MemCacheConstants.getSamlSpAppKey(zaaid);
		// The index lists app ids; each is fetched through getAppAccountAPI().getSamlApp, one
		// cache read per id, and ids with no cached app are skipped. A missing index returns null.
		String appListStr = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, mCacheKey);
		if(appListStr != null)
		{
			String[] appids = appListStr.split(",");
			List<SAMLSpApp> appList = new ArrayList<SAMLSpApp>(appids.length);
			for(String appid : appids)
			{
				SAMLSpApp app = getAppAccountAPI().getSamlApp(zaaid, appid);
				if(app != null)
				{
					appList.add(app);
				}
			}
			return appList;
		}
		return null;
	}

	@Override
	public List<SAMLSpAppAttribute> getSAMLAttributes(String appid) throws IAMException {
		AppAccount appAcc = IAMUtil.getCurrentAppAccount();
		if(appAcc != null)
		{
			// The attribute list is one Arg per (zaid, appid), converted as a message list; null
			// without a current account or a cached list.
			MemCacheKey mCacheKey = MemCacheConstants.getSamlSpAppAttributekey(appAcc.getZaid(), appid);
			Arg attListStr = MemCacheUtil.getArgForAgentCache(MemCacheConstants.APPACCOUNT, mCacheKey);
			if(attListStr != null)
			{
				return MemCacheUtil.convertToMessageList(attListStr);
			}
		}
		return null;
	}

	@Override
	public boolean isSamlAppLogoExist(String zaaid, String appid) throws IAMException {
		MemCacheKey cacheKey = MemCacheConstants.getSamlSpAppLogoExistKey(zaaid, appid);
		String logoExists = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, cacheKey);
		// Boolean.parseBoolean returns false for null, so a missing key needs no separate check.
		return Boolean.parseBoolean(logoExists);
	}
	
	@Override
	public boolean isSamlAppLogoExist(long zsaid) throws IAMException {
		// Resolves the account id from the current app account and turns zsaid into the string
		// form the key expects.
		AppAccount appAcc = IAMUtil.getCurrentAppAccount();
		if(appAcc != null)
		{
			MemCacheKey mkey = MemCacheConstants.getSamlSpAppLogoExistKey(appAcc.getZaid(),String.valueOf(zsaid));
			String logoExists = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, mkey);
			if(logoExists != null)
			{
				return Boolean.parseBoolean(logoExists);
			}
		}
		return false;
	}

	@Override
	public List<SAMLSpApp> getSamlAppsofUser(String zuid, String zaaid) throws IAMException {
		// The key takes zaaid before zuid. Returns null when the user has no cached app index,
		// otherwise a list that may be empty if none of the listed apps is cached.
		MemCacheKey mCacheKey = MemCacheConstants.getSamlUserAppsKey(zaaid, zuid);
		String apps = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, mCacheKey);
		List<SAMLSpApp> appList = null;
		if(apps != null)
		{
			String[] appids = apps.split(",");
			appList = new ArrayList<SAMLSpApp>(appids.length);
			for(String appid: appids)
			{
				SAMLSpApp app = getAppAccountAPI().getSamlApp(zaaid, appid);
				if(app != null)
				{
					appList.add(app);
				}
			}
		}
		return appList;
	}
	
	@Override
	public String getAccountAttribute(int orgType, long zaaid, String attributeKey) throws IAMException{
		
		// An attribute key that IAMUtil.isValid rejects returns null without a cache read;
		// otherwise the raw cached string, or null, is returned.
		if(!IAMUtil.isValid(attributeKey))
		{
			return null;
		}
		
		MemCacheKey mKey = MemCacheConstants.getAccountAttributeKey(zaaid, attributeKey);
		String attrValue = MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, mKey);
		return attrValue;
	}

	@Override
	public SAMLSpAppLogo getSamlAppLogo(String zsaid) throws IAMException
	{	
		AppAccount appAcc = IAMUtil.getCurrentAppAccount();
		if(appAcc == null)
		{
			return null;
		}
		// Unlike the other SAML lookups, the logo key uses the current app account's ZOID rather
		// than its zaid.
		String zoid = String.valueOf(appAcc.getZOID());
		MemCacheKey mkey = MemCacheConstants.getSamlSpAppLogoKey(zoid, zsaid);
		return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo) MemCacheUtil.getMessageForAgentCache(MemCacheConstants.APPACCOUNT, mkey);
	}
}

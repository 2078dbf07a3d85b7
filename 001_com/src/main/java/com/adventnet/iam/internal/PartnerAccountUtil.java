/*
 * Resolves a partner account from a request's host name, a domain name or a numeric partner ID,
 * and caches the result in a lazily created LRU map shared by all callers. getPartnerAccount
 * reduces a request host to its parent domain and drops domains matching a configurable skip
 * pattern. On a cache miss it calls the synchronized initPartnerAccount, which looks up the org
 * domain, fetches the account and caches a PartnerAccount, or null when the domain is not found or
 * the account is not a partner. Client-portal servers bypass this and take their account from
 * ClientPortalUtil. clearPartnerAccountCache discards the cache and the pattern, so both are
 * rebuilt on next use.
 */
package com.adventnet.iam.internal;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.PartnerAccount;
import com.adventnet.iam.VO;
import com.adventnet.iam.security.LRUCacheMap;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.AccountType;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.AccountConfiguration;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.resource.ResourceException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class PartnerAccountUtil {

	private static final Logger LOGGER = Logger.getLogger(PartnerAccountUtil.class.getName());
	/**
	 * Keys are domain names and partner IDs as strings; a null value records a lookup that found
	 * no partner, which is why containsKey, not get, decides whether to reload.
	 */
	private static LRUCacheMap<String, PartnerAccount> partnerAccountsCache = null;
	private static Pattern skippedPartnerDomainPattern = null;
	
	public static Collection<PartnerAccount> getAllPartnerAccounts()
	{
		// Listing all partner accounts is not supported
		return null;
	}
	
	public static PartnerAccount getCurrentPartnerAccount() {
		if(ClientPortalUtil.isClientServer()) {
			return ClientPortalUtil.getAsPartnerAccount();
		}
		return PartnerAccountUtil.getPartnerAccount(IAMUtil.getCurrentRequest());
	}

	public static PartnerAccount getPartnerAccount(HttpServletRequest request) 
	{
		try 
		{
			if(ClientPortalUtil.isClientServer()) {
				return ClientPortalUtil.getAsPartnerAccount();
			}
			String partnerDomain = (request != null) ? request.getServerName() : null;
			if(IAMUtil.isValid(partnerDomain)) 
			{
				partnerDomain = IAMUtil.getDomain(partnerDomain);
				// Drops the label before the first dot of the value getDomain returns, e.g.
				// "accounts.example.com" becomes "example.com"; a value without a dot is kept
				// whole.
				int idx = partnerDomain.indexOf('.');
				partnerDomain = (idx != -1) ? partnerDomain.substring(idx + 1, partnerDomain.length()) : partnerDomain;
			}
			return getPartnerAccount(partnerDomain);
		}
		catch(Exception e){
			LOGGER.log(Level.WARNING, null, e);
		}
		return null;
	}
	
	public static PartnerAccount getPartnerAccount(String domainNameOrPartnerID)
	{
		if(!Util.isValid(domainNameOrPartnerID)) {
			return null;
		}
		// Only keys that Util.getLong does not read as a number (it returns -1) are checked
		// against the skip pattern, so numeric IDs always reach the lookup.
		if(Util.getLong(domainNameOrPartnerID) == -1 && isSkippedPartnerDomain(domainNameOrPartnerID)) {
			return null;
		}
		// This check runs without the lock; initPartnerAccount checks the key again under the
		// lock, so concurrent misses load it only once.
		if(partnerAccountsCache == null || !partnerAccountsCache.containsKey(domainNameOrPartnerID)) 
		{
			initPartnerAccount(domainNameOrPartnerID);
		}
		// The cache can still be null here when the feature is disabled, because
		// initPartnerAccount returns before creating it.
		return (partnerAccountsCache != null) ? partnerAccountsCache.get(domainNameOrPartnerID) : null;
	}

	public static synchronized void initPartnerAccount(String domainNameOrPartnerID)
	{
		try 
		{
			if(!"true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("iam.partneraccount.enabled", "false"))) {
				return;
			}
			if(partnerAccountsCache == null) 
			{
				int maxSize = IAMUtil.getInt(AccountsConfiguration.getConfiguration("iam.partneraccount.cache.maxsize", "100"));
				// A setting of -1 falls back to 100. The eviction batch is a tenth of the size,
				// and the integer division happens before Math.round, so 100 gives 10 and 5 gives
				// 0.
				maxSize = (maxSize == -1) ? 100 : maxSize;
				int evictionBatchSize = Math.round(maxSize / 10);
				int idleTime = 3;
				partnerAccountsCache = new LRUCacheMap<>(maxSize, evictionBatchSize, idleTime, TimeUnit.HOURS);
			}
			if(partnerAccountsCache.containsKey(domainNameOrPartnerID)) {
				return;
			}
			OrgDomain domain = null;
			// A numeric key resolves through the primary org domain of that ID; any other key must
			// be a valid domain name.
			long ZOID = Util.getLong(domainNameOrPartnerID);
			if(ZOID != -1) {
				domain = Util.ORGAPI.getPrimaryOrgDomain(ZOID);
			}
			else if(IAMUtil.isValidDomainName(domainNameOrPartnerID)) {
				domain = Util.ORGAPI.getOrgDomain(domainNameOrPartnerID);
			}
			if(domain == null) 
			{
				// Unresolved keys are cached as null so repeated lookups skip the org API. When
				// the account resource is missing, nothing is cached and the key is retried on the
				// next call.
				if(Util.isValid(domainNameOrPartnerID)) {
					partnerAccountsCache.put(domainNameOrPartnerID, null);
				}
				return;
			}
			Account partnerAccountOrg = Accounts.getAccountURI(domain.getZOID()).GET();
			if(partnerAccountOrg == null) 
			{
				LOGGER.log(Level.WARNING, "Account resource not found for the valid domain of :: {0}", domainNameOrPartnerID);
				return;
			}
			try
			{
				if(AccountType.PARTNER.name().equalsIgnoreCase(partnerAccountOrg.getAccountType())) 
				{
					Map<String, Object> partnerAccountMap = new HashMap<String, Object>();
					partnerAccountMap.put("ZAID", partnerAccountOrg.getZaid());
					partnerAccountMap.put("ACCOUNT_NAME", partnerAccountOrg.getAccountName());
					partnerAccountMap.put("DISPLAY_NAME", partnerAccountOrg.getDisplayName());
					partnerAccountMap.put("CREATED_BY", partnerAccountOrg.getCreatedBy());
					partnerAccountMap.put("PARTNER_DOMAIN", domain.getDomainName());
					VO configurations = getPartnerAccountConfigurations(partnerAccountOrg.getZaid());
					if(configurations != null) {
						partnerAccountMap.put("CONFIGURATIONS", configurations);
					}
					PartnerAccount partnerAccount = new PartnerAccount(partnerAccountMap);
					// Stored under both the domain and the ID so either lookup returns the same
					// object; removePartnerFromCache depends on this pairing.
					partnerAccountsCache.put(partnerAccount.getPartnerDomain(), partnerAccount);
					partnerAccountsCache.put(String.valueOf(partnerAccount.getPartnerID()), partnerAccount);
				}
				else {
					// Non-partner accounts are cached as null under the resolved domain name
					// rather than under the lookup key.
					partnerAccountsCache.put(domain.getDomainName(), null);
				}
			}
			catch(Exception e){
				LOGGER.log(Level.WARNING, "Exception while initializing partner accounts", e);
			}
		}
		catch(Exception e){
			LOGGER.log(Level.WARNING, null, e);
		}
	}
	
	private static VO getPartnerAccountConfigurations(String partnerID) 
	{
		try 
		{
			AccountConfiguration[] configurations = Accounts.getAccountConfigurationURI(partnerID).GETS();
			// Returns an empty VO when there are no configurations; it returns null only on
			// ResourceException, and then CONFIGURATIONS is left out of the account map.
			HashMap<String, Object> map = new HashMap<>((configurations == null) ? 0 : configurations.length);
			if(configurations != null && configurations.length > 0) 
			{
				for(AccountConfiguration c : configurations) {
					map.put(c.getConfigName(), c.getConfigValue());
				}
			}
			return new VO(map);
		}
		catch(ResourceException e) {
			LOGGER.log(Level.WARNING, null, e);
			return null;
		}
	}
	
	public static boolean isPartnerLogoExists(long partnerID) 
	{
		try 
		{
			// A -1 ID skips the lookup. The logo is checked only when the ID resolves to a partner
			// account.
			PartnerAccount partnerAccount = (partnerID != -1) ? getPartnerAccount(String.valueOf(partnerID)) : null;
			return (partnerAccount != null && Util.ORGAPI.isOrgLogoExist(partnerID));
		}
		catch(Exception e) 
		{
			LOGGER.log(Level.FINE, "Exception while checking partner logo for the id "+partnerID, e);
		}
		return false;
	}

	public static boolean isPartnerLogoExists(PartnerAccount partner) {
		try {
			return (partner != null && Util.ORGAPI.isOrgLogoExist(partner.getPartnerID()));
		}
		catch(Exception e) {
			LOGGER.log(Level.FINE, "Exception while checking partner logo ", e);
		}
		return false;
	}
	
	private static boolean isSkippedPartnerDomain(String domain) 
	{
		// Compiled once from configuration; the default matches the base domain and any of its
		// subdomains.
		if(skippedPartnerDomainPattern == null) 
		{
			String str = ".*\\.vendor\\.example|vendor\\.example";
			str = AccountsConfiguration.getConfiguration("skipped.partnerdomain.pattern", str);
			skippedPartnerDomainPattern = Pattern.compile(str);
		}
		return skippedPartnerDomainPattern.matcher(domain).matches();
	}
	
	public static void clearPartnerAccountCache() {
		partnerAccountsCache = null;
		skippedPartnerDomainPattern = null;
	}
	
	public static void removePartnerFromCache(String domainNameOrPartnerID) {
		if(partnerAccountsCache != null) 
		{
			// Removal goes through the cached entry, so both the domain key and the ID key go
			// whichever one is passed; null entries stay cached.
			PartnerAccount partnerAccount = partnerAccountsCache.get(domainNameOrPartnerID);
			if(partnerAccount != null) 
			{
				partnerAccountsCache.remove(partnerAccount.getPartnerDomain());
				partnerAccountsCache.remove(String.valueOf(partnerAccount.getPartnerID()));
			}
		}
	}

	public static boolean canAddPartnerUserThroughAPI() {
		return "true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("enable.partneruser.api_registration", "false"));
	}
}

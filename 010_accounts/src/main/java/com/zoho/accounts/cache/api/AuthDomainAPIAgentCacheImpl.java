/*
 * Reads auth-domain settings for an org, user or device from the agent cache, mostly from the
 * AUTHDOMAIN region. Each method builds its key through MemCacheConstants and then decodes what is
 * stored there. Arg entries become message lists, comma-separated strings are split into names or
 * ids, numeric strings are parsed, and single entries are cast to one message type. Invalid input
 * or a missing entry gives null, or -1 for the methods that return an int.
 * getAllAuthorizedIPsOfOrg feeds the org's cached domain list into IP loading. getUserAuthDomains
 * first resolves the user, then filters the org's domains through the IAM proxy.
 */
package com.zoho.accounts.cache.api;

import com.adventnet.iam.Arg;
import com.adventnet.iam.AuthDomainAPIAgentCache;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsProto.Account.AuthDomain;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.AuthorizedIp;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.PasswordPolicy;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AuthDomainAPIAgentCacheImpl implements AuthDomainAPIAgentCache
{
	@Override
	public List<AuthorizedIp> getAuthorizedIPs(String zoid, String[] domainNames, String serviceName) throws IAMException
	{
		// A null or empty domain array returns null without touching the cache. Otherwise IP
		// loading is delegated with the last flag set to false, unlike the org-wide variant, which
		// passes true.
		if(domainNames != null && domainNames.length >= 1)
		{

			return MemCacheUtil.loadAuthDomainIPs(zoid, domainNames, serviceName, false);
		}
		return null;
	}
	
	@Override
	public List<AuthorizedIp> getAuthorizedIPs(String zoid, String domainName,String serviceName) throws IAMException
	{
		// The single-domain form reads the cached IP list directly instead of going through
		// loadAuthDomainIPs. A missing entry returns null rather than an empty list.
		Arg arg = MemCacheUtil.getArgForAgentCache(MemCacheConstants.AUTHDOMAIN,MemCacheConstants.getAuthDomainIPListKey(zoid,domainName));
		if(arg != null)
		{
			return MemCacheUtil.convertToMessageList(arg);
		}
		return null;
	}

	@Override
	public List<AuthorizedIp> getAllAuthorizedIPsOfUser(String zoid, String serviceName, String zuid) throws IAMException
	{
		return IAMUtil.getAuthorizedIPsOfUser(zoid, serviceName, zuid);
	}
	
	@Override
    public List<AuthorizedIp> getAllAuthorizedIPsOfOrg(String zoid, String serviceName) throws IAMException
    {
		// This uses the same key as getAllAuthDomains. The domain names are then collected in
		// cached order, so domains A and B become {"A","B"}, which is passed to loadAuthDomainIPs
		// with true.
		Arg arg = MemCacheUtil.getArgForAgentCache(MemCacheConstants.AUTHDOMAIN,
				MemCacheConstants.getOrgAuthDomainsKey(zoid));
		
    	  if(arg!= null)
  	     {
  		   List<AuthDomain> authdomains = MemCacheUtil.convertToMessageList(arg);
 		   String[] authDomains = new String[authdomains.size()];
 		   for(int i=0;i< authdomains.size();i++)
 		   {
 			  authDomains[i]= authdomains.get(i).getDomainName();
 		   }
 		  return MemCacheUtil.loadAuthDomainIPs(zoid,authDomains,serviceName,true);
  	    }
	      return null;
    }

	@Override
	public List<Long> getUsers(long zoid,String domainName,String serviceName) throws IAMException
	{
		String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.AUTHDOMAIN,MemCacheConstants.getAuthDomainUsersKey(zoid, domainName));
		if(value != null)
		{
			// The cached value is a comma-separated zuid list. For example, "11,,22," splits into
			// ["11","","22"], because String.split drops trailing empties. The empty piece is
			// skipped, so getLong only sees non-empty text.
			String[] arr= value.split(",");
			List<Long> zuids = new ArrayList<>(arr.length);
			for(String zuidStr:arr)
			{
			  if(!zuidStr.isEmpty())
			  {
				  zuids.add(IAMUtil.getLong(zuidStr));
			  }
			}
			return zuids;
		}
		return null;
	}
	
	@Override
	public Map<String, String> getAuthDomainPolicyValue(long zoid, String domainName) throws IAMException {
		return MemCacheUtil.getMapForAgentCache(MemCacheConstants.AUTHDOMAIN,
				MemCacheConstants.getAuthDomainPolicyKey(zoid, domainName));
	}
	
	@Override
	public List<AuthDomain> getAllAuthDomains(String zoid) throws IAMException
	{
		Arg arg = MemCacheUtil.getArgForAgentCache(MemCacheConstants.AUTHDOMAIN,MemCacheConstants.getOrgAuthDomainsKey(zoid));
		if(arg != null)
		{
			return MemCacheUtil.convertToMessageList(arg);
		}
		return null;
	}
	
	@Override
	public List<AuthDomain> getUserAuthDomains(String zuid, boolean exclusionFlag) throws IAMException
	{
		// The user is looked up first, so an unknown zuid returns null before the cache is read.
		User user = IAMProxy._getIAMInstance().getUserAPI().getUserFromZUID(zuid);
		if(user == null)
		{
			return null;
		}
		// exclusionFlag is part of the key, so the two flag values are cached as separate entries.
		String authDomainNames = MemCacheUtil.getStringForAgentCache(MemCacheConstants.AUTHDOMAIN,MemCacheConstants.getUserAuthDomainsKey(zuid, exclusionFlag));
		if(authDomainNames != null)
		{
			List<String> authDomains = Arrays.asList(authDomainNames.split(","));
			// Full AuthDomain messages come from the org's list, not from the cached string. A
			// name cached for the user but absent from the org list is dropped. The result follows
			// the org list's order, and a null org list returns null.
			List<AuthDomain> orgauthDomains = IAMProxy._getIAMInstance().getAuthDomainAPI().getAllAuthDomains(user.getZoid());
			if(orgauthDomains != null)
			{
				List<AuthDomain> authDs = new ArrayList<>();
				for(AuthDomain orgauthDomain : orgauthDomains)
				{
					if(authDomains.contains(orgauthDomain.getDomainName()))
					{
						authDs.add(orgauthDomain);
					}					
				}
				return authDs;
			}	
		}
		return null;
	}
	
	@Override
	public List<String> getAuthDomainNamesInOrder(String zoid) throws IAMException
	{
		String authDomainNames = MemCacheUtil.getStringForAgentCache(MemCacheConstants.AUTHDOMAIN,MemCacheConstants.getOrgAuthDomainNamesInOrderKey(zoid));
		if(authDomainNames != null)
		{
			// The stored order of names is kept, because the string is only split, never sorted.
			return URI.split(authDomainNames,",");
		}
		return null;
	}
	
	@Override
	public List<AuthDomain> getUserAuthDomains(String zuid) throws IAMException 
	{
		// The single-argument form always passes exclusionFlag as true.
		return getUserAuthDomains(zuid,true);
	}
	
	@Override
	public int getUserDeviceStatus(String zaid,String deviceToken) throws IAMException
	{
		// -1 covers both an invalid id and a cache miss. A cached value that is not numeric makes
		// Integer.parseInt throw NumberFormatException.
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(deviceToken))
		{
			MemCacheKey key = MemCacheConstants.getAuthDomainDeviceStatusSuffix(zaid,deviceToken);
			String status = MemCacheUtil.getStringForAgentCache(MemCacheConstants.AUTHDOMAIN,key);
			if(status != null)
			{
				return Integer.parseInt(status);
			}
		}
		return -1;
	}
	
	@Override
	public List<String> getAuthorizedDevicesForAuthDomain(long zoid,String authdomain) throws IAMException
	{
		if(IAMUtil.isValid(authdomain))
		{
			MemCacheKey key = MemCacheConstants.getAuthorizedDevicesForAuthDomainKey(zoid,authdomain);
			String authorizedDevices = MemCacheUtil.getStringForAgentCache(MemCacheConstants.AUTHDOMAIN,key);
			if(authorizedDevices != null)
			{
				return URI.split(authorizedDevices, ",");
			}
		}
		return null;
	}
	
	@Override
	public MFAPolicy getMFAPolicy(String zaid, String domainName) throws IAMException {
		// An invalid zaid or domain name returns null without reading the cache.
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(domainName)) {
			MemCacheKey key = MemCacheConstants.getAuthDomainMFAPolicyKey(zaid, domainName);
			return (MFAPolicy) MemCacheUtil.getMessageForAgentCache(MemCacheConstants.AUTHDOMAIN,key);
		}
		return null;
	}
	
	@Override
	public int getClientWhiteListedType(String zaid,String domainName,String clientZid) throws IAMException
	{
		// All three ids must be valid. This method uses the same -1 and parseInt behaviour as
		// getUserDeviceStatus.
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(domainName) && IAMUtil.isValid(clientZid))
		{
			MemCacheKey key = MemCacheConstants.getAuthDomainClientWhiteListedKey(zaid, domainName, clientZid);
			String type = MemCacheUtil.getStringForAgentCache(MemCacheConstants.AUTHDOMAIN,key);
			if(type != null)
			{
				return Integer.parseInt(type);
			}
		}
		return -1;
	}
	
	@Override 
	public JWTConfiguration getJWTConfiguration(String zoid, String authdomain) throws IAMException
	{
		if(IAMUtil.isValid(zoid) && IAMUtil.isValid(authdomain))
		{
			 JWTConfiguration jwtconfiguration= (JWTConfiguration) MemCacheUtil.getMessageForAgentCache(MemCacheConstants.AUTHDOMAIN,MemCacheConstants.getJWTKey(zoid, authdomain));
			 return jwtconfiguration;
		}
		return null;
	}
	
	@Override
	public List<JWTConfiguration.JWTParams> getJWTParams(String zoid, String authdomain) throws IAMException
	{
		if(IAMUtil.isValid(zoid) && IAMUtil.isValid(authdomain))
		{
			Arg args = MemCacheUtil.getArgForAgentCache(MemCacheConstants.AUTHDOMAIN,MemCacheConstants.getJWTParamsKey(zoid,authdomain));
		    // A missing Arg returns null instead of being converted.
		    return args!= null? MemCacheUtil.convertToMessageList(args):null;
		}
		return null;
	}
	
	@Override
	public PasswordPolicy getPasswordPolicy(String zaid, String authdomain) throws IAMException 
	{
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(authdomain))
		{
			// Unlike the rest of this class, this reads from the PASSWORD_POLICY region rather
			// than AUTHDOMAIN.
			return (PasswordPolicy) MemCacheUtil.getMessageForAgentCache(MemCacheConstants.PASSWORD_POLICY, MemCacheConstants.getAuthDomainPwdPolicyKey(zaid, authdomain));
		}
		return null;
	}

}

/*
 * Fetches organization data (org, password policy, user lites, SAML config, user counts) through a
 * separate REST proto delegate and writes each result into memcache before returning it. Only
 * getSaml reads the cache first; the other methods always go to the delegate and overwrite the
 * cached entry. The long-id overloads convert the id to a String and delegate to the String
 * versions, so validation and caching happen in one place.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.UserLite;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.iam2.rest.OrgModelPortalUtil;
import com.zoho.iam2.rest.OrgPortalAPIRestProtoImpl;
import com.zoho.protobuf.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OrgPortalAPICacheImpl extends OrgPortalAPIRestProtoImpl {
	
	/**
	 * Every fetch goes through this delegate instance rather than through the inherited methods.
	 */
	OrgPortalAPIRestProtoImpl orgPorAPIResImpl = new OrgPortalAPIRestProtoImpl();
	private OrgModelPortalUtil util = new OrgModelPortalUtil();
	
	public Org getOrg(long ZOID) throws IAMException {
		// The cache key comes from the zaid supplied by util, not from the ZOID argument; whatever
		// the delegate returns, including null, is stored.
		long zaid = IAMUtil.getLong(util.getZaid());
		Org org = orgPorAPIResImpl.getOrg(ZOID);
		MemCacheInternalUtil.put(MemCacheConstants.ORG,MemCacheConstants.getOrgZOIDKey(zaid), org);
		return org;
	}

	public PasswordPolicy getPasswordPolicy(String ZOID) throws IAMException {
		// An invalid id returns null before any fetch or cache write.
		if(!IAMUtil.isValidZid(ZOID))
		{
			return null;
		}
		long zaid = IAMUtil.getLong(util.getZaid());
		PasswordPolicy pp = orgPorAPIResImpl.getPasswordPolicy(ZOID);
		MemCacheInternalUtil.put(MemCacheConstants.PASSWORD_POLICY,MemCacheConstants.getPasswordPolicyKey(zaid), pp);
		return pp;
	}
	public PasswordPolicy getPasswordPolicy(long ZOID) throws IAMException {
		return getPasswordPolicy(String.valueOf(ZOID));
	}

	public Collection<UserLite> _getOrgUserLites(long zoid, Long[] zuids) throws IAMException {
		// A zoid of -1 returns null before any fetch or cache write.
		if(zoid==-1)
		{
			 return null;
		}
	
		Collection<UserLite> users = orgPorAPIResImpl._getOrgUserLites(zoid, zuids);
		
		// Collects the zuids that came back, so the loop below can tell which requested ones were
		// missing.
		List<Long> fetchedZuids = new ArrayList<>();
		if(users != null && users.size()>0)
		{
			for(UserLite u : users)
			{
				if(u != null)
				{
					MemCacheKey ukey = MemCacheConstants.getUserLiteKey(String.valueOf(u.getZuid()));
					MemCacheInternalUtil.put(MemCacheConstants.USERLITE,ukey, u);
					fetchedZuids.add(u.getZuid());
				}
			}
		}
		
		// Each requested zuid with no returned user gets a null cache entry: for zuids {1,2,3}
		// with users back for 1 and 3, only 2 is stored as null.
		for(Long zuid : zuids) {
			if(!fetchedZuids.contains(zuid)) {
				MemCacheKey ukey = MemCacheConstants.getUserLiteKey(String.valueOf(zuid));
				MemCacheInternalUtil.put(MemCacheConstants.USERLITE,ukey, null);
			}
		}
		return users;
	}

	public Saml getSaml(String zoid, String authDomain) throws IAMException {

		if(!Util.isValid(zoid) ||!Util.isValid(authDomain)) {
			return null;
		}

		Saml saml = null;
		Message value = MemCacheUtil.getMessage(MemCacheConstants.ORG, MemCacheConstants.getSamlKey(zoid, authDomain));
  		  		
  		// Valid Value from cache
  		if(value!=null && !MemCacheUtil.isNullValue(value)) {
  			saml =(Saml)value;
  		}
  	
  		// Else - fetch it from the REST proto implementation and cache it
  		else {
  			saml = orgPorAPIResImpl.getSaml(zoid, authDomain);
			if(saml != null) {
				// The key uses the fetched record's parent domain name rather than the authDomain
				// argument; a null result is not cached.
				MemCacheInternalUtil.putMessage(MemCacheConstants.ORG, MemCacheConstants.getSamlKey(zoid, saml.getParent().getDomainName()),saml);
			}
  		}
  	
  		return saml;
	
	}
	public long getOrgUsersCountByStatus(String ZOID, int userStatus) throws IAMException {

		long count = orgPorAPIResImpl.getOrgUsersCount( IAMUtil.getLong(ZOID), userStatus );
		// The count is cached as decimal text, so 42 is stored as "42".
		MemCacheInternalUtil.putString(MemCacheConstants.ORG, MemCacheConstants.getOrgUsersCountKey(ZOID, userStatus), count+"");
		return count;	
			
	}

	public long getOrgUsersCount(long ZOID, int userStatus) throws IAMException {
		return getOrgUsersCountByStatus( String.valueOf(ZOID), userStatus );
	}
}

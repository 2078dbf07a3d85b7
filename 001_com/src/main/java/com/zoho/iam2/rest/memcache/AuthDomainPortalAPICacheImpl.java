/*
 * Read-through cache over the database-backed portal auth-domain implementation. Each
 * single-lookup method fetches through a private parent-class instance, writes the result to
 * memcache under a key derived from the same arguments, and hands that result back. A database
 * exception stops the method before the cache write, so failures leave the cache untouched. The
 * multi-domain IP lookup reads the cache first through MemCacheUtil and, only when the error code
 * is AGENT_CACHE_MISS_404, falls back to per-domain calls on Util.authDomainAPI. The dbImpl field
 * is the only state shared across methods.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.VO;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsProto.Account.AuthDomain;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.AuthorizedIp;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.PasswordPolicy;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.iam2.rest.AuthDomainPortalAPIRestProtoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import static com.zoho.accounts.cache.MemCacheConstants.AUTHDOMAIN;
import static com.zoho.accounts.cache.MemCacheConstants.PASSWORD_POLICY;
import static com.zoho.accounts.cache.MemCacheConstants.getAuthDomainClientWhiteListedKey;
import static com.zoho.accounts.cache.MemCacheConstants.getAuthDomainIPListKey;
import static com.zoho.accounts.cache.MemCacheConstants.getAuthDomainMFAPolicyKey;
import static com.zoho.accounts.cache.MemCacheConstants.getAuthDomainPolicyKey;
import static com.zoho.accounts.cache.MemCacheConstants.getAuthDomainPwdPolicyKey;
import static com.zoho.accounts.cache.MemCacheConstants.getAuthDomainUsersKey;
import static com.zoho.accounts.cache.MemCacheConstants.getJWTKey;
import static com.zoho.accounts.cache.MemCacheConstants.getJWTParamsKey;
import static com.zoho.accounts.cache.MemCacheConstants.getOrgAuthDomainNamesInOrderKey;
import static com.zoho.accounts.cache.MemCacheConstants.getOrgAuthDomainsKey;
import static com.zoho.accounts.cache.MemCacheConstants.getUserAuthDomainsKey;

public class AuthDomainPortalAPICacheImpl extends AuthDomainPortalAPIRestProtoImpl {

    /**
     * This separate parent instance keeps lookups on the parent's code: getters it invokes
     * internally resolve to the parent methods, not these caching overrides.
     */
    private AuthDomainPortalAPIRestProtoImpl dbImpl = new AuthDomainPortalAPIRestProtoImpl();

    /**
     * A null or zero-length domainNames array gives null and skips the cache entirely; any
     * IAMException whose code is not a cache miss is rethrown as is.
     */
    @Override
    public List<AuthorizedIp> getAuthorizedIPs(String zoid, String [] domainNames, String serviceName) throws IAMException {
        if(domainNames != null && domainNames.length >= 1){
            try{
                return MemCacheUtil.loadAuthDomainIPs(zoid, domainNames, serviceName, false);
            }catch (IAMException ex){
                // On a cache miss, load each domain's IPs individually (which also repopulates the cache)
                if(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404 == ex.getErrorCodeObj()){
                    List<AuthorizedIp> authIPs = new ArrayList<>();
                    // Results are concatenated in the order of domainNames, with null lists
                    // ignored; for example, domains x and y returning three IPs and null produce
                    // three entries.
                    for (String domainName : domainNames) {
                        List<AuthorizedIp> ips = Util.authDomainAPI.getAuthorizedIPs(zoid, domainName, serviceName);
                        if (ips != null) {
                            authIPs.addAll(ips);
                        }
                    }
                    // An empty merged list becomes null, consistent with the empty-array case.
                    return !authIPs.isEmpty() ? authIPs : null;
                }
                else{
                    throw ex;
                }
            }
        }
        return null;
    }

    @Override
    public List<AuthorizedIp> getAuthorizedIPs(String zoid, String domainName, String serviceName) throws IAMException {
        List<AuthorizedIp> ips = dbImpl.getAuthorizedIPs(zoid, domainName, serviceName);
        // Only zoid and domainName form the key, so calls differing just in serviceName share one
        // entry.
        MemCacheInternalUtil.putMessage(AUTHDOMAIN, getAuthDomainIPListKey(zoid, domainName), ips);
        return ips;
    }

    @Override
    public List<Long> getUsers(long zoid, String domainName, String serviceName) throws IAMException {
        List<Long> zuids = dbImpl.getUsers(zoid, domainName, serviceName);
        // A non-null list is cached as a comma-joined string built by VO.concatList, and a null
        // list stores null under the same key.
        if(zuids!=null){
            MemCacheInternalUtil.putString(AUTHDOMAIN,getAuthDomainUsersKey(zoid,domainName),VO.concatList(",",zuids));
        }else{
            MemCacheInternalUtil.putString(AUTHDOMAIN,getAuthDomainUsersKey(zoid,domainName),null);
        }
        return zuids;
    }

    @Override
    public Map<String, String> getAuthDomainPolicyValue(long zoid, String domainName) throws IAMException {
        Map<String, String> policyValue = dbImpl.getAuthDomainPolicyValue(zoid, domainName);
        // The raw HashMap cast needs dbImpl to return a HashMap or null; a different Map class
        // throws ClassCastException and nothing is cached.
        MemCacheInternalUtil.putHashMap(AUTHDOMAIN,getAuthDomainPolicyKey(zoid,domainName),(HashMap) policyValue);
        return policyValue;
    }

    @Override
    public List<AuthDomain> getUserAuthDomains(String zuid, boolean exclusionFlag) throws IAMException {
        List<AuthDomain> userAuthDomains= dbImpl.getUserAuthDomains(zuid, exclusionFlag);
        // The cache holds only the domain names, comma-separated in list order. The comma is
        // skipped for the first name because the builder is empty then, so finance and ops give
        // finance,ops. Null or empty input caches null, and since exclusionFlag is in the key,
        // each flag value has its own entry.
        if(userAuthDomains!=null && userAuthDomains.size()!=0){
            StringBuilder value = new StringBuilder();
            for (AuthDomain userAuthDomain : userAuthDomains) {
                if(value.length()!=0){
                    value.append(",");
                }
                value.append(userAuthDomain.getDomainName());
            }
            MemCacheInternalUtil.putString(AUTHDOMAIN,getUserAuthDomainsKey(zuid, exclusionFlag),value.toString());
        }else{
            MemCacheInternalUtil.putString(AUTHDOMAIN,getUserAuthDomainsKey(zuid, exclusionFlag),null);
        }
        return userAuthDomains;
    }

    @Override
    public List<AuthDomain> getAllAuthDomains(String zoid) throws IAMException {
        List<AuthDomain> allAuthDomains= dbImpl.getAllAuthDomains(zoid);
        MemCacheInternalUtil.putMessage(AUTHDOMAIN,getOrgAuthDomainsKey(zoid),allAuthDomains);
        return allAuthDomains;
    }

    @Override
    public List<String> getAuthDomainNamesInOrder(String zoid) throws IAMException {
        List<String> authDomainNames = dbImpl.getAuthDomainNamesInOrder(zoid);
        // StringUtils.join preserves order and maps a null list to null but an empty list to an
        // empty string, so the two are stored differently.
        MemCacheInternalUtil.putString(AUTHDOMAIN,getOrgAuthDomainNamesInOrderKey(zoid),StringUtils.join(authDomainNames,","));
        return authDomainNames;
    }

    @Override
    public MFAPolicy getMFAPolicy(String zaid, String domainName) throws IAMException {
        MFAPolicy policy = dbImpl.getMFAPolicy(zaid, domainName);
        MemCacheInternalUtil.putMessage(AUTHDOMAIN,getAuthDomainMFAPolicyKey(zaid, domainName),policy);
        return policy;
    }

    @Override
    public int getClientWhiteListedType(String zaid, String domainName, String clientZid) throws IAMException {
        // When any id fails Util.isValid, -1 comes back with neither a database read nor a cache
        // write; a valid result is cached via String.valueOf, so 3 is stored as 3.
        if(Util.isValid(zaid) && Util.isValid(domainName) && Util.isValid(clientZid)) {
            int type = dbImpl.getClientWhiteListedType(zaid,domainName, clientZid);
            MemCacheInternalUtil.putString(AUTHDOMAIN,
                    getAuthDomainClientWhiteListedKey(zaid,domainName,clientZid),String.valueOf(type));
            return type;
        }
        else return -1;
    }

    /**
     * The JWT configuration and its params are cached under distinct keys by this method and
     * getJWTParams, both derived from zoid and authdomain.
     */
    @Override
    public JWTConfiguration getJWTConfiguration(String zoid, String authdomain) throws IAMException {
        JWTConfiguration jwt = dbImpl.getJWTConfiguration(zoid, authdomain);
        MemCacheInternalUtil.putMessage(AUTHDOMAIN,getJWTKey(zoid, authdomain),jwt);
        return jwt;
    }

    @Override
    public List<JWTConfiguration.JWTParams> getJWTParams(String zoid, String authdomain) throws IAMException {
        List<JWTConfiguration.JWTParams> params = dbImpl.getJWTParams(zoid, authdomain);
        MemCacheInternalUtil.putMessage(AUTHDOMAIN,getJWTParamsKey(zoid, authdomain),params);
        return params;
    }

    @Override
    public PasswordPolicy getPasswordPolicy(String zaid, String domainName) throws IAMException {
        PasswordPolicy policy = dbImpl.getPasswordPolicy(zaid, domainName);
        // Goes to the PASSWORD_POLICY region, whereas all other writes in this class use
        // AUTHDOMAIN.
        MemCacheInternalUtil.putMessage(PASSWORD_POLICY,getAuthDomainPwdPolicyKey(zaid, domainName),policy);
        return policy;
    }
}

/*
 * Answers client-portal lookups from memcache: users, invitations, auth-domain policies, SAML, JWT
 * and OIDC settings, org domains and portal configuration strings. Most methods first map the
 * given portal or app-account id to a portal zaid through getZAIDfromZAAID on the IAMProxy
 * client-portal API, and use the original id when no valid zaid comes back. Migrated and
 * unmigrated portals therefore share one path. Batch reads build one MemCacheKey per identifier,
 * fetch them all with a single MemCacheUtil.get, and rebuild each key to read the result map. Only
 * the misses go to the client-portal API, and cached null markers are dropped rather than fetched
 * again.
 */
package com.zoho.accounts.cache.api;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.Arg;
import com.adventnet.iam.AuthDomain;
import com.adventnet.iam.ClientPortalAPIAgentCache;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ISCScope;
import com.adventnet.iam.ISCTicket;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.OIDCAuthentication;
import com.adventnet.iam.OIDCCustomAttribute;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Agent-cache form of ClientPortalAPIAgentCache. The zaid given to a constructor goes to
 * AgentCache and is read back through getZaid(), which getUsers and getAllPortalAdminUsers use to
 * pick the API or cache scope.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class ClientPortalAPIAgentCacheImpl extends AgentCache implements  ClientPortalAPIAgentCache {
	
	// Builds the cache with a null zaid handed to AgentCache.
	public ClientPortalAPIAgentCacheImpl()
	{
		super(null);
	}
	
	public ClientPortalAPIAgentCacheImpl(String zaid)
	{
		super(zaid);
	}
	
	@Override
	public User getUser(String zaid, String email) throws IAMException
	{	
		// Reads memcache only, under the client-user key for zaid and email; unlike getUsers, this
		// method makes no API call when the entry is missing.
		return (User) MemCacheUtil.getVOForAgentCache(MemCacheConstants.USER, MemCacheConstants.getClientUserKey(zaid, email));
	}
	
	@Override
	public List<User> getUsers(String zaid, String[] emailids) throws IAMException
	{
		List<String> missingIds = new ArrayList<>();
		// A null array yields null, not an empty list.
		if(emailids==null){
			return null;
		}
		MemCacheKey[] keys= new MemCacheKey[emailids.length];
		int i =0;
		for(String mail : emailids)
		{
			keys[i] = MemCacheConstants.getClientUserKey(zaid, mail);
			i++;
		}
		// One multi-get covers every email; the returned map is keyed by each MemCacheKey's string
		// form, so the key is rebuilt below to read it.
		Map userMap = MemCacheUtil.get(MemCacheConstants.USER, keys);
	    List<User> usersToReturn = new ArrayList<>(emailids.length);
	    for(String userName : emailids)
	    {
	    	String xmlString = (String) userMap.get(MemCacheConstants.getClientUserKey(zaid, userName).getKey());
	    	// A hit is converted to a VO and kept unless it is the cached null marker; only an
	    	// absent entry counts as a miss. Example: for {a,b,c} with a cached, b cached as a
	    	// null marker and c absent, the result is [a] plus whatever the API returns for [c],
	    	// and b is left out.
	    	if(xmlString != null) {
				VO vo = MemCacheUtil.convertToVO(xmlString);
				if(!MemCacheUtil.isNullValue(vo)){
					usersToReturn.add((User)vo);
				}
			} else {
				missingIds.add(userName);
			}
	    }
		
		if(missingIds!=null && !missingIds.isEmpty()){	
			// The API instance is scoped by getZaid(), while the zaid argument is passed as the
			// lookup account. Fetched users are appended after the cached ones, so the result need
			// not follow the input order.
			List<User> missingUsers = IAMProxy._getIAMInstance().getClientPortalAPI(getZaid())._getUsers(zaid,missingIds.toArray(new String[missingIds.size()]));
			if(missingUsers != null) {
				usersToReturn.addAll(missingUsers);
			}
		}
		
		return usersToReturn;
	}
	
	@Override
	public List<User> getUsersFromZuid(int orgType, String zaaid, String [] zuids) throws IAMException {
		return getUsersUtil(orgType, zaaid, zuids, true);
	}
	
	@Override
	public List<User> getUsersFromEmail(int orgType, String zaaid, String[] emailOrMobileOrScreenName) throws IAMException {
		return getUsersUtil(orgType, zaaid, emailOrMobileOrScreenName, false);
	}
	// Shared by the zuid and email lookups; isZuid only tells the API fallback how to read the
	// identifiers. Throws U122 for a null or empty array or one longer than
	// IAMUtil.getIteratorThreshold().
	private List<User> getUsersUtil(int orgType, String zaaid, String[] userIdentifiers, boolean isZuid) throws IAMException {
		
        if ((userIdentifiers == null || userIdentifiers.length <= 0) || (userIdentifiers.length > IAMUtil.getIteratorThreshold())) {
        	throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        String portalZaid = IAMProxy._getIAMInstance().getClientPortalAPI(zaaid).getZAIDfromZAAID(zaaid);
        // A valid portal zaid marks a migrated account. Cache keys then use that zaid, while the
        // API fallback and the membership check still use zaaid.
        boolean isMigratedAcc = IAMUtil.isValid(portalZaid);
        String zaid = isMigratedAcc ? portalZaid : zaaid;
        List<User> usersToReturn = new ArrayList<>();
        String[] missingIds = addUsersFromCache(zaid, userIdentifiers, usersToReturn);
        
    	if (missingIds != null && missingIds.length > 0) {
    		List<User> missingUsers = IAMProxy._getIAMInstance().getClientPortalAPI(zaaid)._getUsers(orgType, zaaid, missingIds, isZuid);
            if (missingUsers != null) {
                usersToReturn.addAll(missingUsers);
            }
    	}
    	
	    // For migrated accounts, users who are not members of the app account zaaid are removed;
	    // this can also turn an empty result into null.
	    if (isMigratedAcc) {
	    	return removeUsersNotUnderAppService(orgType, zaid, zaaid, usersToReturn);
	    }
    	
		return usersToReturn;
	}
	// Appends cache hits to usersToReturn as a side effect and returns the identifiers that had no
	// cache entry. When every identifier hits, it returns an empty array; it returns null only for
	// a null input, which getUsersUtil already rejects.
	private static String[] addUsersFromCache(String zaid, String[] userIdentifiers, List<User> usersToReturn) throws IAMException {
		
		if(userIdentifiers == null){
			return null;
		}
		MemCacheKey[] keys = new MemCacheKey[userIdentifiers.length];
		int i= 0;
		for(String zuidOrEmailOrMobileOrUserName : userIdentifiers) {
			keys[i++] = MemCacheConstants.getClientUserKey(zaid, zuidOrEmailOrMobileOrUserName);
		}
        Map userMap = MemCacheUtil.get(MemCacheConstants.USER, keys);
        List<String> missingIds = new ArrayList<>();
        for(String zuidOrEmailOrMobileOrUserName : userIdentifiers) {
            String xmlString = (String) userMap.get(MemCacheConstants.getClientUserKey(zaid, zuidOrEmailOrMobileOrUserName).getKey());
            if(xmlString != null) {
        		VO vo = MemCacheUtil.convertToVO(xmlString);
        		if(!MemCacheUtil.isNullValue(vo)){
        			usersToReturn.add((User)vo);
    			}	
        	} else {
        		missingIds.add(zuidOrEmailOrMobileOrUserName);
        	}
        }	
        return missingIds.toArray(new String[missingIds.size()]);
	}
	
	// Returns null, not an empty list, when there are no users or the membership API returns null.
	private List<User> removeUsersNotUnderAppService(int orgType, String zaid, String zaaid, List<User> users) throws IAMException {
		if (users.size() <= 0) {
			return null;
		}
		
		Long[] zuids = new Long[users.size()];
		int i = 0;
		// Users are indexed by zuid string so that each member returned below can be mapped back
		// to its User; duplicate zuids collapse to the last user.
		Map<String, User> zuidVsUserMap = new HashMap<>(users.size());
		for (User user : users) {
			String zuid = user.getZuid();
			zuidVsUserMap.put(zuid, user);
			zuids[i++] = IAMUtil.getLong(zuid);
		}
		
		// The app-account API is asked which of these zuids are members under zaaid for the given
		// orgType; zaaid and every zuid are converted to Long for that call.
		List<AccountMember> accMembers = IAMProxy._getIAMInstance().getAppAccountVOAPI(zaid).getAccountMembers(orgType, IAMUtil.getLong(zaaid), zuids);
		if (accMembers == null) {
			return null;
		}
		
		List<User> usersToReturn = new ArrayList<>();
		// The result follows the order of the returned members, not the order of the input list.
		for (AccountMember mem : accMembers) {
			usersToReturn.add(zuidVsUserMap.get(mem.getZuid()));
		}
		
		return usersToReturn;
	}
	
	@Override
	public VOMap<String> getInvalidLoginRestrictionDetails(int orgType, String portalId) throws IAMException{
		String zaid = IAMProxy._getIAMInstance().getClientPortalAPI(portalId).getZAIDfromZAAID(portalId);
		zaid = IAMUtil.isValid(zaid) ? zaid : portalId;
		AuthDomain authDomain = (AuthDomain) MemCacheUtil.getVOForAgentCache(MemCacheConstants.AUTHDOMAIN_VO, MemCacheConstants.getAuthDomainVOKey(zaid,AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME));
		if(authDomain != null) {
			VOMap<String> details = new VOMap<>();
			details.put("maxInvalidLoginAttempt", String.valueOf(authDomain.getLoginFailedAttempts()));
			details.put("duration",String.valueOf(authDomain.getDuration()));
			details.put("lockPeriod", String.valueOf(authDomain.getLockPeriod()));
			return details;
		}else {
			return null;
		}
	}
	@Override
	public PasswordPolicy getPortalPasswordPolicy(String portalId) throws IAMException{
		String zaid = IAMProxy._getIAMInstance().getClientPortalAPI(portalId).getZAIDfromZAAID(portalId);
		zaid = IAMUtil.isValid(zaid) ? zaid : portalId;
		return (PasswordPolicy) MemCacheUtil.getVOForAgentCache(MemCacheConstants.PASSWORD_POLICY, MemCacheConstants.getPasswordPolicyKey(zaid));
	}

	@Override
	public int getPortalAdminUserRole(String zaid, String adminZuid) throws IAMException{
		String role = (String)MemCacheUtil.getStringForAgentCache(MemCacheConstants.CLIENT, MemCacheConstants.getClientPortalAdminUserRoleKey(zaid,adminZuid));
		return role == null ? null : Integer.parseInt(role);
	}

	@Override
	public List<User> getAllPortalAdminUsers(String zaid) throws IAMException {
		String adminUserIds = (String) MemCacheUtil.getStringForAgentCache(MemCacheConstants.CLIENT,
				MemCacheConstants.getPortalAllAdminUserKey(zaid));
		return adminUserIds != null
				? MemCacheUtil.loadUsers(getZaid(), adminUserIds, 0, adminUserIds.split(",").length)
				: null;
	}

	@Override
	public User validateClientAuthToken(String zaid, String authtoken,String serviceName, String scope) throws IAMException{
		ISCTicket iscticket = (ISCTicket) MemCacheUtil.getVOForAgentCache(MemCacheConstants.CLIENT,MemCacheConstants.getClientAuthTokenKey(zaid, authtoken));
		if(iscticket==null){
			throw new IAMException(IAMException.IAMErrorCode.Z101,"INVALID_TICKET");
		}
		Service ser = IAMProxy._getIAMInstance().getServiceAPI().getService(serviceName);
		List<ISCScope> scopes = iscticket.getScopes();
		if (ser != null && scopes != null) {
			Iterator<ISCScope> itr = scopes.iterator();
			ISCScope scp = null;
			while (itr.hasNext()) {
				scp = itr.next();
				if (scp.serviceID == ser.getServiceId() && scp.scope.equalsIgnoreCase(scope)) {
					return IAMProxy._getIAMInstance().getUserAPI(zaid).getUser(iscticket.getZUID());
				}
			}
		}
		throw new IAMException(IAMException.IAMErrorCode.Z101,"INVALID_SCOPE");
	}
	
	@Override
	public boolean isClientPortal(String zid) throws IAMException
	{
		User user = IAMUtil.getCurrentActualUser();

		if(user == null) {
			String zaid = (String)MemCacheUtil.getStringForAgentCache(MemCacheConstants.CLIENT,MemCacheConstants.getClientPortalZaidkey(zid));
			return zaid != null;
		}
		else {
			throw new IAMException(IAMException.IAMErrorCode.CP105);
		}
	}
	
	@Override
	public JSONObject getFederatedSigninTokenResponse(String zaid,String zuid,int type) throws IAMException{
		MemCacheKey key = MemCacheConstants.getPortalFederatedSigninTokenKey(zaid,zuid,type);
		String response = (String) MemCacheUtil.getStringForAgentCache(MemCacheConstants.CLIENT,key);
		if(response!=null){
			return new JSONObject(response);
		}
		return null;
	}
	
	@Override
	public String getZAIDfromZAAID(String zaaid) throws IAMException{
		
		String zaid = (String)MemCacheUtil.getStringForAgentCache(MemCacheConstants.CLIENT,MemCacheConstants.getPortalZaaidtoZaidKey(zaaid));
		return zaid == null ? null : zaid;
	}
	@Override
	public User getUserByZuid(int orgType, String zaaid, String zuid) throws IAMException {
		String portalZaid = IAMProxy._getIAMInstance().getClientPortalAPI(zaaid).getZAIDfromZAAID(zaaid);
		return getUserUtil(portalZaid,orgType,zaaid,zuid);
	}

	@Override
	public User getUserByEmail(int orgType, String zaaid, String emailIdOrPhone) throws IAMException {
		
		String portalZaid = IAMProxy._getIAMInstance().getClientPortalAPI(zaaid).getZAIDfromZAAID(zaaid);
		User user = IAMUtil.isValid(portalZaid)? IAMProxy._getIAMInstance().getClientPortalAPI(zaaid).getUser(portalZaid, emailIdOrPhone):IAMProxy._getIAMInstance().getClientPortalAPI(zaaid).getUser(zaaid, emailIdOrPhone);
		if(user!=null) {
			return getUserUtil(portalZaid,orgType,zaaid,user.getZuid());
		}
		return null;
	}
	// For a migrated portal, the zuid must be an AccountMember of zaaid, or null is returned.
	// Long.parseLong throws NumberFormatException on non-numeric ids. The user is read from the
	// client-app-user key for the zuid. A migrated user is returned as is, while an unmigrated one
	// is returned only if its zaid equals zaaid.
	public User getUserUtil(String portalZaid, int orgType, String zaaid, String zuid) throws IAMException {
		boolean isMigrated =false;
		if(IAMUtil.isValid(portalZaid)) {
			isMigrated = true;
			AccountMember member = this.getAppAccountVOAPI().getMember(orgType,Long.parseLong(zaaid), Long.parseLong(zuid));
			if(member==null) {
				return null;
			}
		}
		User user = (User) MemCacheUtil.getVOForAgentCache(MemCacheConstants.USER,
				MemCacheConstants.getClientAppUserKey(zuid));
		if (user == null || isMigrated) {
			return user;
		}
		return (user.getZaid().equals(zaaid)) ? user : null;
	}
	
	@Override
	public Saml getClientSAMLAuthConfig(String zaid) throws IAMException{
	  	// Routes through the client-portal API instance for zaid, which resolves the portal before
	  	// reading the SAML config.
	  	return IAMProxy._getIAMInstance().getClientPortalAPI(zaid).getClientSAMLAuthConfigForZAAID(zaid);
	}
	
	public Saml getClientSAMLAuthConfigForZAAID(String zaaid) throws IAMException
	{
		// Uses -1 as the orgType when none is given.
		return getClientSAMLAuthConfigForZAAID(-1, zaaid);
	}
	@Override
	public Saml getClientSAMLAuthConfigForZAAID(int orgType, String zaaid) throws IAMException {
		// SAML config is cached under the fixed auth-domain name "saml". Here only a null zaid,
		// not an invalid one, triggers the fallback to zaaid.
		String authDomain = "saml";
		String zaid = IAMProxy._getIAMInstance().getClientPortalAPI(zaaid).getZAIDfromZAAID(zaaid);
		zaid = zaid==null  ? zaaid : zaid;
		return (Saml) MemCacheUtil.getMessageForAgentCache(MemCacheConstants.ORG, MemCacheConstants.getSamlKey(zaid, authDomain));
	}
	
	@Override
	public String getClientPortalConfiguration(String zaid, String configName) throws IAMException {
		// For configuration names that IAMUtil marks as zaid-level, the value is read under the
		// resolved client zaid when one exists, and a miss there returns null without trying the
		// given zaid. All other cases read under the given zaid.
		if(IAMUtil.isZAIDPortalConfiguration(zaid,configName))
		{
			String clientZaid = IAMProxy._getIAMInstance().getClientPortalAPI(zaid).getZAIDfromZAAID(zaid);
			if(IAMUtil.isValid(clientZaid))
				return (String)MemCacheUtil.getStringForAgentCache(MemCacheConstants.CLIENT,
						MemCacheConstants.getPortalConfigurationKey(clientZaid, configName));
		}
		return (String)MemCacheUtil.getStringForAgentCache(MemCacheConstants.CLIENT,
				MemCacheConstants.getPortalConfigurationKey(zaid, configName));
	}
	
	@Override
	public List<Integer> getEnabledFederatedIDPs(int orgType, String portalId) throws IAMException {
		String zaid = IAMProxy._getIAMInstance().getClientPortalAPI(portalId).getZAIDfromZAAID(portalId);
		if(!IAMUtil.isValid(zaid)) {
			zaid = portalId;
		}
		String enabledIDPsString =(String)MemCacheUtil.getStringForAgentCache(MemCacheConstants.CLIENT,MemCacheConstants.getEnabledFederatedIDPsKey(zaid));
		return IAMUtil.isValid(enabledIDPsString) ? Arrays.stream(enabledIDPsString.split(",")).map(Integer::parseInt).collect(Collectors.toList()) : null;
	}
	
	@Override
	public String getRebrandAttributeValue(int orgType, String zaaid, String key) throws IAMException
	{
		String zaid = IAMProxy._getIAMInstance().getClientPortalAPI(zaaid).getZAIDfromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid)) {
			AppAccount appAcc = IAMProxy._getIAMInstance().getAppAccountVOAPI(zaaid).getAppAccountByScreenName(orgType, Long.parseLong(zaaid), "rebrand");
			if (appAcc!=null) {
				zaaid = appAcc.getZaaid();
			}
		}
		
		return (String) MemCacheUtil.getStringForAgentCache(MemCacheConstants.CLIENT, MemCacheConstants.getAppAccountRebrandKey(zaaid, key));
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public Map<String, String> getAuthDomainPolicies(int orgType, String portalID) throws IAMException {
		String zaid = IAMProxy._getIAMInstance().getClientPortalAPI(portalID).getZAIDfromZAAID(portalID);
		zaid = IAMUtil.isValid(zaid) ? zaid : portalID;
		return (Map<String, String>) MemCacheUtil.getMapForAgentCache(MemCacheConstants.AUTHDOMAIN, MemCacheConstants.getAuthDomainPolicyKey(Long.parseLong(zaid),AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME));
	}
	
	@Override
	public List<Invitation> getPendingUserInvitations(String appName, String zaaid) throws IAMException
	{
		String emailIds =(String) MemCacheUtil.getStringForAgentCache(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountInvitationListKey(Long.parseLong(zaaid), appName, 0));
		if(emailIds ==null)
		{
			return null;
		}
		String[] email =  emailIds.split(",");
		MemCacheKey[] invKey = new MemCacheKey[email.length];
		for(int i=0;i<email.length;i++)
		{
			invKey[i] = MemCacheConstants.getAppAccountInvitationForServiceKey(Long.parseLong(zaaid), email[i], appName);
		}
		Map<String, Object> invitationMap = MemCacheUtil.get(MemCacheConstants.APPACCOUNT, invKey);
		List<Invitation> invitationList = new ArrayList<>();
		List<String> missingEmail = null;
		
		for(String emailId:email) {
			// A null VO from convertToVO counts as a miss. The missing list is only created once a
			// miss occurs, so it stays null when everything is cached.
			VO vo = MemCacheUtil.convertToVO((String) invitationMap.get(MemCacheConstants.getAppAccountInvitationForServiceKey(Long.parseLong(zaaid), emailId, appName).getKey()));
			if(vo == null) {
				if(missingEmail == null) {
					missingEmail = new ArrayList<>();				
				}
				missingEmail.add(emailId);
			} else if (!MemCacheUtil.isNullValue(vo)) {
				invitationList.add((Invitation)vo);
			}
		}
		if(missingEmail != null) {
			// Invitations fetched from the API are appended after the cached ones.
			List<Invitation> missingInv  = IAMProxy._getIAMInstance().getClientPortalAPI(zaaid)._getUserInvitations(appName, zaaid, missingEmail.toArray(new String[missingEmail.size()]));
			if(missingInv != null) {
				invitationList.addAll(missingInv);
			}
		}
		return invitationList;
	}
	
	@Override
	public JSONObject getScheduledJobResult(String zaaid, String jobId) throws IAMException{
		String jsonStr = (String)MemCacheUtil.getStringForAgentCache(MemCacheConstants.CLIENT,
				MemCacheConstants.getPortalScheduledJobsDataKey(jobId));
		if(jsonStr != null) {
			JSONObject json = new JSONObject(jsonStr);
			return json;
		}
		else {
			return null;
		}
	}
	
	@Override
	public JWTConfiguration getJWTConfiguration(String portalId) throws IAMException {
		return getJWTConfiguration(-1, portalId);
	}

	@Override
	public JWTConfiguration getJWTConfiguration(int orgType, String portalId) throws IAMException {
		String zaid = IAMProxy._getIAMInstance().getClientPortalAPI(portalId).getZAIDfromZAAID(portalId);
		zaid = IAMUtil.isValid(zaid) ? zaid : portalId;
		return (JWTConfiguration) MemCacheUtil.getMessageForAgentCache(MemCacheConstants.AUTHDOMAIN,
				MemCacheConstants.getJWTKey(zaid, "saml"));
	}
	
	@Override
	public List<JWTParams> getJWTParams(String portalId) throws IAMException {
		return getJWTParams(-1, portalId);
	}

	@Override
	public List<JWTParams> getJWTParams(int orgType, String portalId) throws IAMException {
		String zaid = IAMProxy._getIAMInstance().getClientPortalAPI(portalId).getZAIDfromZAAID(portalId);
		zaid = IAMUtil.isValid(zaid) ? zaid : portalId;
		Arg args = MemCacheUtil.getArgForAgentCache(MemCacheConstants.AUTHDOMAIN,
				MemCacheConstants.getJWTParamsKey(zaid, "saml"));
		return args != null ? MemCacheUtil.convertToMessageList(args) : null;
	}
	
	
	@Override
	public List<OrgDomain> getAllPortalOrgDomains(String zaaid) throws IAMException{
		return getAllPortalOrgDomains(-1, zaaid);
	}
	
	@Override
	public List<OrgDomain> getAllPortalOrgDomains(int orgType, String zaaid) throws IAMException {		
		String zaid = IAMProxy._getIAMInstance().getClientPortalAPI(zaaid).getZAIDfromZAAID(zaaid);
		String ZOID = IAMUtil.isValid(zaid) ? zaid : zaaid;
		if(IAMUtil.isValidZid(ZOID)) {
			String domainNames = (String) MemCacheUtil.getStringForAgentCache(MemCacheConstants.ORG_DOMAIN, MemCacheConstants.getClientOrgDomainListKey(Long.parseLong(ZOID)));
			if (domainNames == null) {
				return null;
			}
			String[] domainNamesArray = domainNames.split(",");
			List<OrgDomain> allOrgDomain = new ArrayList<>(domainNamesArray.length);
			List<MemCacheKey> mcs = new ArrayList<>(domainNamesArray.length);
			for (String domainName : domainNamesArray) {
				mcs.add(MemCacheConstants.getClientOrgDomainKey(ZOID, domainName));
			}
			
			Map map = MemCacheUtil.get(MemCacheConstants.ORG_DOMAIN,  mcs.toArray(new MemCacheKey[mcs.size()]));
			List<String> missedDomains = null;
			for (String domainName : domainNamesArray) {
				if (domainName != null && !"".equals(domainName)) {
					VO vo = MemCacheUtil.convertToVO((String)map.get(MemCacheConstants.getClientOrgDomainKey(ZOID,domainName).getKey()));
					if(vo == null) {
						if(missedDomains == null) {
							missedDomains = new ArrayList<>();
						}
						missedDomains.add(domainName);
					}else if(!MemCacheUtil.isNullValue(vo)){
						allOrgDomain.add((OrgDomain)vo);
					}
				}
			}
			if (missedDomains != null && !missedDomains.isEmpty()) {
				List<OrgDomain> serverInfo = IAMProxy._getIAMInstance().getClientPortalAPI(zaaid)._getPortalOrgDomains(IAMUtil.getLong(zaaid),missedDomains);
				if (serverInfo != null && !serverInfo.isEmpty()) {
					allOrgDomain.addAll(serverInfo);
				}
			}
			return allOrgDomain;
		}
		return null;
	}
	
	@Override
	public MFAPolicy getPortalMFAPolicy(int orgType, String portalId) throws IAMException{
		if(IAMUtil.isValid(portalId)) {
			String zaid = IAMProxy._getIAMInstance().getClientPortalAPI(portalId).getZAIDfromZAAID(portalId);
			zaid = IAMUtil.isValid(zaid) ? zaid : portalId;
			MemCacheKey key = MemCacheConstants.getAuthDomainMFAPolicyKey(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME);
			return (MFAPolicy) MemCacheUtil.getMessageForAgentCache(MemCacheConstants.AUTHDOMAIN,key);
		}
		return null;
	}
	
	// Counts as enabled whenever the refresh-token portal configuration is cached for the resolved
	// zaid; the token's value is not checked.
	public boolean isEmailViaMail360Enabled(int orgType, String portalId) throws IAMException {
		if(IAMUtil.isValid(portalId)) {
			String zaid = IAMProxy._getIAMInstance().getClientPortalAPI(portalId).getZAIDfromZAAID(portalId);
			zaid = IAMUtil.isValid(zaid) ? zaid : portalId;
			String mail360RefreshToken =(String)MemCacheUtil.getStringForAgentCache(MemCacheConstants.CLIENT,MemCacheConstants.getPortalConfigurationKey(zaid,"client.mail360.refreshtoken"));
			return mail360RefreshToken!=null;
		}
		return false;
	}
	
	@Override
	public User getMailClientUser(int orgType, String portalId, String emailId) throws IAMException {
		String zaid = IAMProxy._getIAMInstance().getClientPortalAPI(portalId).getZAIDfromZAAID(portalId);
		zaid = IAMUtil.isValid(zaid) ? zaid : portalId;
		return (User) MemCacheUtil.getVOForAgentCache(MemCacheConstants.USER, MemCacheConstants.getClientUserKey(zaid, emailId));
	}
	
	@Override
	public boolean isPortalIntegrationEnabled(int orgType, String portalId, String integrationName) throws IAMException {
		if(IAMUtil.isValid(portalId)) {
			String zaid = IAMProxy._getIAMInstance().getClientPortalAPI(portalId).getZAIDfromZAAID(portalId);
			zaid = IAMUtil.isValid(zaid) ? zaid : portalId;
			MemCacheKey key = MemCacheConstants.getIsPortalIntegrationEnabledKey(zaid, integrationName);
			boolean isEnabled = "true".equalsIgnoreCase((String) MemCacheUtil.getStringForAgentCache(MemCacheConstants.CLIENT,key));
			return isEnabled;
		}
		return false;
	}
	
	@Override
	public OIDCAuthentication getOIDCAuthentication(int orgType, String portalId, String oidcId) throws IAMException {
		if(IAMUtil.isValid(portalId)) {
			String zaid = IAMProxy._getIAMInstance().getClientPortalAPI(portalId).getZAIDfromZAAID(portalId);
			zaid = IAMUtil.isValid(zaid) ? zaid : portalId;
			MemCacheKey key = MemCacheConstants.getOIDCAuthenticationKey(zaid, oidcId);
			return (OIDCAuthentication) MemCacheUtil.getVOForAgentCache(MemCacheConstants.ROUTING_POLICY, key);
		}
		return null;
		
	}
	
	@Override
	public List<OIDCCustomAttribute> getAllOIDCJITAttributes(int orgType, String portalId, String oidcId) throws IAMException {
		if(IAMUtil.isValid(portalId)) {
			String zaid = IAMProxy._getIAMInstance().getClientPortalAPI(portalId).getZAIDfromZAAID(portalId);
			zaid = IAMUtil.isValid(zaid) ? zaid : portalId;
			List<String> oidcAttrList = MemCacheUtil.getSetForAgentCache(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getOIDCAttributesKey(zaid, oidcId));
			if(oidcAttrList != null && !oidcAttrList.isEmpty()){
				List<OIDCCustomAttribute> attributeList = new ArrayList<>(oidcAttrList.size());
				String[] oidcAttrArr = null;
				Map<String, Object> attributeMap = null;
				for(String oidcAttr : oidcAttrList)
				{
					// Cached entries are SERVICE_ID~$FIELD_NAME~$ATTRIBUTE_NAME
					oidcAttrArr = oidcAttr.split("\\~\\$");
					// Entries with fewer than three parts are skipped, and any parts beyond the
					// third are ignored. Example: "7~$email~$mail" gives SERVICE_ID "7",
					// FIELD_NAME "email" and ATTRIBUTE_NAME "mail".
					if(oidcAttrArr.length>2){
						attributeMap = new HashMap<>(oidcAttrArr.length);
						attributeMap.put("SERVICE_ID", oidcAttrArr[0]);
						attributeMap.put("FIELD_NAME", oidcAttrArr[1]);
						attributeMap.put("ATTRIBUTE_NAME", oidcAttrArr[2]);
						attributeList.add(new OIDCCustomAttribute(attributeMap));
					}
				}
				return  !attributeList.isEmpty() ?attributeList:  null;
			}	
		}
		return null;
	}
	
	@Override
	public List<OIDCAuthentication> getAllOIDCAuthentications(int orgType, String portalId) throws IAMException {
		if(IAMUtil.isValid(portalId)) {
			String zaid = IAMProxy._getIAMInstance().getClientPortalAPI(portalId).getZAIDfromZAAID(portalId);
			zaid = IAMUtil.isValid(zaid) ? zaid : portalId;
			String oidcIdsList = (String) MemCacheUtil.getStringForAgentCache(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getOIDCAuthenticationListKey(zaid));
			String[] oidcIdsArr = oidcIdsList != null ? oidcIdsList.split(",") : null;
			if(oidcIdsArr!=null && oidcIdsArr.length>0){
				List<OIDCAuthentication> oidcAuthList = new ArrayList<>(oidcIdsArr.length);
				for(String oidcId : oidcIdsArr){
					OIDCAuthentication oidcAuth = IAMProxy._getIAMInstance().getClientPortalAPI(portalId).getOIDCAuthentication(orgType, portalId, oidcId);
					if(oidcAuth!=null){
						oidcAuthList.add(oidcAuth);
					}
				}
				return oidcAuthList;
			}	
		}
		return null;
	}
	
	@Override
	public VOMap<String> getPortalFederatedDetails(int orgType, String portalId, int type) throws IAMException {
		if(IAMUtil.isValid(portalId)) {
			String zaid = IAMProxy._getIAMInstance().getClientPortalAPI(portalId).getZAIDfromZAAID(portalId);
			zaid = IAMUtil.isValid(zaid) ? zaid : portalId;
			return (VOMap<String>) MemCacheUtil.getVOForAgentCache(MemCacheConstants.CLIENT, MemCacheConstants.getPortalFederatedDetailsKey(zaid, type));
		}
		return null;
	}

	@Override
	public List<String> getCustomCountryCodes(int orgType, String portalId) throws IAMException {
		// The cached value is bracketed, so its first and last characters are removed before
		// splitting on commas and trimming each code. For example, "[+1, +44]" becomes ["+1",
		// "+44"]; an absent or invalid value gives null.
		if(IAMUtil.isValid(portalId)) {
			String zaid = IAMProxy._getIAMInstance().getClientPortalAPI(portalId).getZAIDfromZAAID(portalId);
			zaid = IAMUtil.isValid(zaid) ? zaid : portalId;
			String countryCodes = (String) MemCacheUtil.getStringForAgentCache(MemCacheConstants.CLIENT, MemCacheConstants.getPortalConfigurationKey(zaid, "portal.custom.country.codes"));
			// Stored as a bracketed, comma-separated list; strip the brackets before splitting
			return IAMUtil.isValid(countryCodes) ? Arrays.stream(countryCodes.substring(1, countryCodes.length()-1).split(",")).map(String::trim).collect(Collectors.toList()):null;
		}
		return null;
	}
}

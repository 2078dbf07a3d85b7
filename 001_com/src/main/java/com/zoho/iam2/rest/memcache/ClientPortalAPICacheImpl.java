/*
 * Each override fetches its data through a separate ClientPortalAPIRestProtoImpl instance, writes
 * the result into memcache under a key built by MemCacheConstants, and returns the fetched value
 * unchanged. Some methods pass null results to the cache as well, so a miss is also recorded.
 * Others cache only found values. Lists are flattened before caching, either into comma-joined id
 * strings or into one entry per item. getClientSAMLAuthConfig is the only method that reads the
 * cache first and falls back to the remote fetch on a miss.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ISCScope;
import com.adventnet.iam.ISCTicket;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.VO;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.iam2.rest.ClientPortalAPIRestProtoImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.protobuf.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ClientPortalAPICacheImpl extends ClientPortalAPIRestProtoImpl {
	
	
	/**
	 * All fetches go through this delegate instead of super. Its runtime type is the plain REST
	 * class, so its methods are not these caching overrides and calls never loop back into this
	 * class.
	 */
	private ClientPortalAPIRestProtoImpl clientPortalAPIRestImpl = new ClientPortalAPIRestProtoImpl();
	
	@Override
	public User getUser(String zaid, String email) throws IAMException {
		// The remote lookup uses the lowercased email, but the cache key below is built from the
		// email as given. The user is passed to the cache even when null.
		User user = clientPortalAPIRestImpl.getUser(zaid, email.toLowerCase());
		MemCacheInternalUtil.put(MemCacheConstants.USER, MemCacheConstants.getClientUserKey(zaid, email), user);
		return user;
	}

	@Override
	public User getUserByZuid(int orgType, String zaaid, String zuid) throws IAMException {
		User user = clientPortalAPIRestImpl.getUserByZuid(orgType, zaaid, zuid);
		// Only found users are cached, keyed by zuid alone.
		if(user != null) {
			MemCacheInternalUtil.put(MemCacheConstants.USER, MemCacheConstants.getClientAppUserKey(zuid), user);
		}
		return user;
	}

	@Override
	public User getUserByEmail(int orgType, String zaaid, String emailOrPhone) throws IAMException {
		User user = clientPortalAPIRestImpl.getUserByEmail(orgType, zaaid,emailOrPhone);
		if(user != null) {
			// The key takes the zuid from the fetched user, because the input may be an email or a
			// phone number.
			MemCacheInternalUtil.put(MemCacheConstants.USER, MemCacheConstants.getClientAppUserKey(user.getZuid()), user);
		}
		return user;
	}

	@Override
	public List<User> _getUsers(String zaid, String[] emailids) throws IAMException {
		// A null array returns null with no remote call and no cache write.
		if (emailids != null) {
			List<User> users = null;
			HashMap<String, User> map = new HashMap<>();
			// The remote call happens only for a valid zaid. Otherwise users stays null and every
			// requested email gets a null cache entry below.
			if(Util.isValid(zaid)) {
				users = clientPortalAPIRestImpl._getUsers(zaid, emailids);
			}
			if(users != null) {				
				// Each user is indexed under every email it owns, so any requested address maps
				// back to its user. For example, a user with a@x and b@x yields two map entries.
				for(User user: users) {
					List<UserEmail> mailids = user.getEmails();
					for (UserEmail email : mailids) {
						map.put(email.getEmailId(), user);
					}
				}
			}
			for (String mail:emailids) {
				// The map is probed with the lowercased mail, while the cache key keeps the
				// caller's casing. Addresses with no matching user are cached as null.
				if(map.containsKey(mail.toLowerCase())) {
					MemCacheInternalUtil.put(MemCacheConstants.USER, MemCacheConstants.getClientUserKey(zaid, mail), map.get(mail.toLowerCase()));
				}
				else {
					MemCacheInternalUtil.put(MemCacheConstants.USER, MemCacheConstants.getClientUserKey(zaid, mail), null);
				}
			}
			return users;
		}
		return null;
	}
	@Override
	public List<User> _getUsers(int orgType, String zaaid, String[] userIdentifiers, boolean isZuid) throws IAMException {
		List<User> users = clientPortalAPIRestImpl._getUsers(orgType, zaaid, userIdentifiers, isZuid);
		// Keys use the portal zaid derived from zaaid when that is valid, otherwise the zaaid
		// itself.
		String portalZaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		String zaid = IAMUtil.isValid(portalZaid)? portalZaid : zaaid;
		HashMap<String, User> map = new HashMap<>();
		if(users != null) {				
			// Indexing by both zuid and every email lets the same map resolve identifiers whether
			// isZuid is true or false.
			for(User user: users) {
				map.put(user.getZuid(), user);
				for(UserEmail email : user.getEmails()) {
					map.put(email.getEmailId(), user);
				}
			}
		}
		HashMap<MemCacheKey, VO> data = new HashMap<>();
		// Every identifier gets an entry, null where nothing matched, and all entries go out in
		// one putMultiVO batch. "A@x" is looked up as "a@x".
		for (String userIdentifier : userIdentifiers) {
			data.put(MemCacheConstants.getClientUserKey(zaid, userIdentifier), map.get(userIdentifier.toLowerCase()));
		}
		MemCacheInternalUtil.putMultiVO(MemCacheConstants.USER, data);
		return users;
	}

	@Override
	public PasswordPolicy getPortalPasswordPolicy(String zaid) throws IAMException {
		PasswordPolicy pp = clientPortalAPIRestImpl.getPortalPasswordPolicy(zaid);
		MemCacheInternalUtil.put(MemCacheConstants.PASSWORD_POLICY, MemCacheConstants.getPasswordPolicyKey(zaid), pp);
		return pp;
	}

	@Override
	public int getPortalAdminUserRole(String zaid, String adminZuid) throws IAMException {
		int role = clientPortalAPIRestImpl.getPortalAdminUserRole(zaid, adminZuid);
		// The int role is stored as its decimal text, e.g. 3 becomes "3".
		MemCacheInternalUtil.putString(MemCacheConstants.CLIENT, MemCacheConstants.getClientPortalAdminUserRoleKey(zaid, adminZuid), role+"");
		return role;
	}

	@Override
	public List<User> getAllPortalAdminUsers(String zaid) throws IAMException {
		List<User> users = clientPortalAPIRestImpl.getAllPortalAdminUsers(zaid);
		if(users != null) {
			StringBuilder sb = new StringBuilder();
			// Zuids are joined with commas and the trailing comma is removed, so admins 11 and 22
			// give "11,22". An empty list gives "".
			for(User user: users) {
				sb.append(user.getZUID()+",");
			}
			if(sb.length() > 0) {
				sb.deleteCharAt(sb.length()-1);
			}
			MemCacheInternalUtil.putString(MemCacheConstants.CLIENT, MemCacheConstants.getPortalAllAdminUserKey(zaid), sb.toString());
		}
		else {
			// A null list stores null, which is distinct from the "" stored for an empty list.
			MemCacheInternalUtil.putString(MemCacheConstants.CLIENT, MemCacheConstants.getPortalAllAdminUserKey(zaid), null);
		}
		return users;
	}

	@Override
	public User validateClientAuthToken(String zaid, String authtoken, String serviceName, String scope) throws IAMException {
		  // The ticket is cached before the null check, so an invalid token is recorded too.
		  ISCTicket iscticket = clientPortalAPIRestImpl.validateAndGetAsISCTicket(zaid,authtoken);
		  MemCacheInternalUtil.put(MemCacheConstants.CLIENT, MemCacheConstants.getClientAuthTokenKey(zaid, authtoken), iscticket);
		  if(iscticket==null){
			    throw new IAMException(IAMException.IAMErrorCode.Z101,"INVALID_TICKET");
			  }
			  // Access is granted only when a ticket scope has this service's id and a
			  // case-insensitively equal scope name. An unknown service or a null scope list falls
			  // through to the same INVALID_TICKET error. The returned user is loaded through
			  // USERAPI by the ticket's zuid.
			  Service ser=Util.SERVICEAPI.getService(serviceName);
			  List <ISCScope> scopes=iscticket.getScopes();
			  if(ser!=null && scopes!=null)
			  {
			   for (ISCScope scp : scopes)
			   {
			     if(scp.serviceID==ser.getServiceId() && scp.scope.equalsIgnoreCase(scope))
			     {
			     return Util.USERAPI.getUser(iscticket.getZUID());
			      }
			    }
			 }
			  throw new IAMException(IAMException.IAMErrorCode.Z101,"INVALID_TICKET");
			}

	@Override
	public JSONObject getFederatedSigninTokenResponse(String zaid, String zuid, int type) throws IAMException {
		return null;
	}

	@Override
	public String getZAIDfromZAAID(String zaaid) throws IAMException {
		String zaid = clientPortalAPIRestImpl.getZAIDfromZAAID(zaaid);
		// Only a found mapping is cached.
		if(zaid != null) {
			MemCacheInternalUtil.putString(MemCacheConstants.CLIENT, MemCacheConstants.getPortalZaaidtoZaidKey(zaaid), zaid);
		}
		return zaid;
	}

	@Override
	public AccountsProto.Account.AuthDomain.Saml getClientSAMLAuthConfig(String zaid) throws IAMException {
		// A cached null marker counts as a miss and triggers the remote fetch below.
		Message value = MemCacheUtil.getMessage(MemCacheConstants.ORG, MemCacheConstants.getSamlKey(zaid,"saml"));
		AccountsProto.Account.AuthDomain.Saml saml = null;
		if(value != null && !MemCacheUtil.isNullValue(value)) {
			saml = (AccountsProto.Account.AuthDomain.Saml)value;
		}
		if(saml == null) {			
			saml = clientPortalAPIRestImpl.getClientSAMLAuthConfig(zaid);
			// Only a found config is written back, under the same "saml" key read above.
			if(saml != null) {
				MemCacheInternalUtil.putMessage(MemCacheConstants.ORG, MemCacheConstants.getSamlKey(zaid, "saml"), saml);
			}
		}
		return saml;
	}

	@Override
	public AccountsProto.Account.AuthDomain.Saml getClientSAMLAuthConfigForZAAID(String zaaid) throws IAMException {
		AccountsProto.Account.AuthDomain.Saml saml = clientPortalAPIRestImpl.getClientSAMLAuthConfigForZAAID(zaaid);
		if(saml != null) {
			// The key comes from the config's own parent zaid and domain name, not from the zaaid
			// argument.
			MemCacheInternalUtil.putMessage(MemCacheConstants.ORG, MemCacheConstants.getSamlKey(saml.getParent().getZaid(), saml.getParent().getDomainName()), saml);
		}
		return saml;
	}

	@Override
	public String getClientPortalConfiguration(String zaid, String configName) throws IAMException {
		String value = clientPortalAPIRestImpl.getClientPortalConfiguration(zaid, configName);
		// Values failing Util.isValid are returned but not cached.
		if(Util.isValid(value)) {			
			MemCacheInternalUtil.putString(MemCacheConstants.CLIENT, MemCacheConstants.getPortalConfigurationKey(zaid, configName), value);			
		}
		return value;
	}

	@Override
	public String getRebrandAttributeValue(int orgType, String zaaid, String key) throws IAMException {
		String value = clientPortalAPIRestImpl.getRebrandAttributeValue(orgType, zaaid, key); 
		// When zaaid yields no portal zaid, it is replaced by the zaaid of the "rebrand" app
		// account for this org type. That lookup needs zaaid to parse as a long. The cache key
		// then uses the resolved zaaid.
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!Util.isValid(zaid)) {			
			AppAccount appAcc = Util.appAccountVOAPI.getAppAccountByScreenName(orgType, Long.parseLong(zaaid),"rebrand"); 
			zaaid = appAcc.getZaaid();
		}
		if(Util.isValid(value)) {			
			MemCacheInternalUtil.putString(MemCacheConstants.CLIENT, MemCacheConstants.getAppAccountRebrandKey(zaaid, key), value);			
		}
		return value;
	}

	@Override
	public Map<String, String> getAuthDomainPolicies(int orgType, String zaaid) throws IAMException {
		Map<String, String> policyMap = clientPortalAPIRestImpl.getAuthDomainPolicies(orgType, zaaid);
		// Policies are cached under the default auth domain name, keyed by the numeric zaaid.
		MemCacheInternalUtil.putHashMap(MemCacheConstants.AUTHDOMAIN, MemCacheConstants.getAuthDomainPolicyKey(Long.parseLong(zaaid),AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME), (HashMap)policyMap);
		return policyMap;
	}

	@Override
	public List<Invitation> getPendingUserInvitations(String appName, String zaaid) throws IAMException {
		List<Invitation> invitationList =  clientPortalAPIRestImpl.getPendingUserInvitations(appName,zaaid);
		if(invitationList != null) {
			StringBuilder emailIds = new StringBuilder();
			// Each invitation is cached on its own key by email and app name, and its email is
			// added to a comma list. The separator goes before every email but the first, e.g.
			// "a@x,b@x".
			for(Invitation invitation: invitationList) {
				MemCacheInternalUtil.put(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountInvitationForServiceKey(Long.parseLong(zaaid), invitation.getEmailId(), appName), invitation);
				if(emailIds.length() > 0) {
					emailIds.append(','); 
				}
				emailIds.append(invitation.getEmailId());
			}
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountInvitationListKey(Long.parseLong(zaaid), appName, 0), emailIds.toString());
		} else {
			// A null list records null rather than "".
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountInvitationListKey(Long.parseLong(zaaid), appName, 0), null);
		}
		return invitationList;
	}

	@Override
	public JSONObject getScheduledJobResult(String zaaid, String jobId) throws IAMException {
		JSONObject jsonObj =  clientPortalAPIRestImpl.getScheduledJobResult(zaaid, jobId);
		if(jsonObj != null) {
			// The result is cached as JSON text, keyed by job id only.
			MemCacheInternalUtil.putString(MemCacheConstants.CLIENT, MemCacheConstants.getPortalScheduledJobsDataKey(jobId), jsonObj.toString());
		} else {
			MemCacheInternalUtil.putString(MemCacheConstants.CLIENT, MemCacheConstants.getPortalScheduledJobsDataKey(jobId), null);
		}
		return jsonObj;
	}
	
}

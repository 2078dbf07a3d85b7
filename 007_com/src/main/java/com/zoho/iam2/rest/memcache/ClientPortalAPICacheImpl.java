/*
 * Wraps a separate ClientPortalAPIRestProtoImpl delegate as a read-through cache filler. Each
 * overridden lookup fetches its data from the delegate, writes the result into a memcache region
 * under a key built from portal, account, user or job ids, and returns the delegate's result
 * unchanged. Most portal methods first resolve the given portal id (zaaid) to a zaid and fall back
 * to the id as passed, so entries land under the zaid when one exists. Lists are stored as
 * comma-joined strings, string sets or batched multi-VO puts, and several methods also store null
 * results.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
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
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.iam2.rest.ClientPortalAPIRestProtoImpl;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Subclasses the REST proto implementation so it can stand in wherever that type is used, but
 * routes the actual lookups to its own delegate instance instead of calling super.
 */
public class ClientPortalAPICacheImpl extends ClientPortalAPIRestProtoImpl {

	public static final Logger LOGGER = Logger.getLogger(ClientPortalAPICacheImpl.class.getName());

	/**
	 * Calls on this instance run the parent class's versions, not the caching overrides below, so
	 * a delegate call never re-enters this class.
	 */
	private ClientPortalAPIRestProtoImpl clientPortalAPIRestImpl = new ClientPortalAPIRestProtoImpl();

    @Override
    public User getUser(String zaid, String email) throws IAMException {
		// The delegate is queried with the lower-cased email, but the cache key is built from the
		// email argument as given. A null email fails here before any lookup. A null user is
		// stored too.
		User user = clientPortalAPIRestImpl.getUser(zaid, email.toLowerCase());
		MemCacheInternalUtil.put(MemCacheConstants.USER, MemCacheConstants.getClientUserKey(zaid, email), user);
		return user;
    }
    @Override
    public User getUserByZuid(int orgType, String zaaid, String zuid) throws IAMException {
		User user = clientPortalAPIRestImpl.getUserByZuid(orgType, zaaid, zuid);
		if(user!=null){
			// Only found users are cached, keyed by zuid alone; orgType and zaaid play no part in
			// the key.
			MemCacheInternalUtil.put(MemCacheConstants.USER, MemCacheConstants.getClientAppUserKey(zuid), user);
		}

		return user ;
    }
    @Override
    public User getUserByEmail(int orgType, String zaaid, String emailOrPhone) throws IAMException {
		User user = clientPortalAPIRestImpl.getUserByEmail(orgType, zaaid, emailOrPhone);
		if(user!=null){
			// Keyed by the returned user's own zuid, so an email lookup fills the same entry that
			// getUserByZuid fills.
			MemCacheInternalUtil.put(MemCacheConstants.USER, MemCacheConstants.getClientAppUserKey(user.getZuid()), user);
		}
		return user;
    }
    @Override
	public List<User> _getUsers(String zaid, String[] emailids) throws IAMException {
		// A null email array returns null and writes nothing to the cache.
		if (emailids != null) {

			List<User> users = null;
			HashMap<String, User> map = new HashMap<String, User>();
			// With an invalid zaid the delegate is skipped, users stays null, and every requested
			// address below is cached as null.
			if (Util.isValid(zaid)) {
				users = clientPortalAPIRestImpl._getUsers(zaid, emailids);
			}
			if (users != null) {
				// Indexes every email of every returned user. Requested addresses are looked up
				// lower-cased, so a match relies on the stored email ids being in lower case.
				for (User user : users) {
					List<UserEmail> mailids = user.getEmails();
					for (UserEmail email : mailids) {
						map.put(email.getEmailId(), user);
					}
				}
			}
			for (String mail : emailids) {
				if (map.containsKey(mail.toLowerCase())) {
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
	public List<User> _getUsers(int orgType, String zaaid, String[]userIdentifiers, boolean isZuid) throws IAMException {
		// The identifiers may be zuids or emails, depending on isZuid. The map below is filled
		// with both forms so either kind of identifier resolves to its user.
		List<User> users = clientPortalAPIRestImpl._getUsers(orgType,zaaid, userIdentifiers, isZuid);
		String portalZaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		// Uses the portal's zaid for the keys when the zaaid resolves to a valid one, otherwise
		// the zaaid itself.
		String zaid = IAMUtil.isValid(portalZaid) ? portalZaid : zaaid;
		HashMap<String, User> map = new HashMap<String, User>();
		if (users != null) {
			for (User user : users) {
				map.put(user.getZuid(), user);
				for (UserEmail email : user.getEmails()) {
					map.put(email.getEmailId(), user);
				}
			}
		}
		HashMap<MemCacheKey, VO> data = new HashMap<MemCacheKey, VO>();
		for(String userIdentifier : userIdentifiers) {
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
		// The role is stored as its decimal string, e.g. 2 becomes "2".
		MemCacheInternalUtil.putString(MemCacheConstants.CLIENT, MemCacheConstants.getClientPortalAdminUserRoleKey(zaid,adminZuid), role + "" );
		return role;
	}

	@Override
	public List<User> getAllPortalAdminUsers(String zaid) throws IAMException {
		List<User> users = clientPortalAPIRestImpl.getAllPortalAdminUsers(zaid);
		if(users != null) {
			// Builds a comma-joined ZUID list and trims the trailing comma, e.g. users 11 and 12
			// give "11,12". An empty list stores "", while a null list stores null below.
			StringBuilder sb = new StringBuilder();
			for(User user : users) {
				sb.append(user.getZUID()+",");
			}
			if(sb.length() > 0) {
				sb.deleteCharAt(sb.length()-1);
			}
			MemCacheInternalUtil.putString(MemCacheConstants.CLIENT, MemCacheConstants.getPortalAllAdminUserKey(zaid), sb.toString());
		}
		else {
			MemCacheInternalUtil.putString(MemCacheConstants.CLIENT, MemCacheConstants.getPortalAllAdminUserKey(zaid), null);
		}
		return users;
	}

    @Override
    public User validateClientAuthToken(String zaid, String authtoken, String serviceName, String scope) throws IAMException {
    	// The ticket is cached under zaid and token before the null check, so an invalid token is
    	// also cached as a null entry.
    	ISCTicket iscticket = clientPortalAPIRestImpl.validateAndGetAsISCTicket(zaid, authtoken);
    	MemCacheInternalUtil.put(MemCacheConstants.CLIENT, MemCacheConstants.getClientAuthTokenKey(zaid,authtoken), iscticket);
    	if(iscticket == null) {
			throw new IAMException(IAMException.IAMErrorCode.Z101,"INVALID_TICKET") ;
		}
		Service ser = Util.SERVICEAPI.getService(serviceName);
		List<ISCScope> scopes = iscticket.getScopes();
		// The call succeeds only when the named service exists and one of the ticket's scopes has
		// that service's id and the requested scope name, compared case-insensitively. The user is
		// then loaded by the ticket's ZUID. Every other path throws Z101.
		if (ser != null && scopes != null) {
			for (ISCScope scp : scopes) {
				if (scp.serviceID == ser.getServiceId() && scp.scope.equalsIgnoreCase(scope)) {
					return Util.USERAPI.getUser(iscticket.getZUID());
				}
			}
		}
		throw new IAMException(IAMException.IAMErrorCode.Z101,"INVALID_TICKET") ;
    }

	@Override
	public JSONObject getFederatedSigninTokenResponse(String zaid, String zuid, int type) throws IAMException {
		return null;
	}

	@Override
	public String getZAIDfromZAAID(String zaaid) throws IAMException {
		String zaid = clientPortalAPIRestImpl.getZAIDfromZAAID(zaaid);
		// Caches the zaaid-to-zaid mapping, including a null result.
		MemCacheInternalUtil.putString(MemCacheConstants.CLIENT, MemCacheConstants.getPortalZaaidtoZaidKey(zaaid), zaid);
		return zaid;
	}

	@Override
	public com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml getClientSAMLAuthConfigForZAAID(String zaaid) throws IAMException {
		com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml saml = clientPortalAPIRestImpl.getClientSAMLAuthConfigForZAAID(zaaid);
		if(saml != null) {
			// Keyed by the SAML config's parent zaid, not the zaaid argument, and written only
			// when a config is found.
			MemCacheInternalUtil.putMessage(MemCacheConstants.ORG, MemCacheConstants.getSamlKey(saml.getParent().getZaid(),"saml"), saml);
		}
		return saml;
	}

	@Override
	public AccountsProto.Account.AuthDomain.JWTConfiguration getJWTConfiguration(String portalId) throws IAMException {
		AccountsProto.Account.AuthDomain.JWTConfiguration jwtConfig = clientPortalAPIRestImpl.getJWTConfiguration(portalId);
		// The zaid comes from the thread-local portal context after the delegate call. The config
		// is cached even when null.
		String zaid = ClientPortalUtil.validateAndGetZaidFromThreadLocal(portalId);
		MemCacheInternalUtil.putMessage(MemCacheConstants.AUTHDOMAIN, MemCacheConstants.getJWTKey(zaid,"saml"), jwtConfig);
		return jwtConfig;
	}

	@Override
	public List<AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams> getJWTParams(String portalId) throws IAMException {
		List<AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams> params = clientPortalAPIRestImpl.getJWTParams(portalId);
		String zaid = ClientPortalUtil.validateAndGetZaidFromThreadLocal(portalId);
		MemCacheInternalUtil.putMessage(MemCacheConstants.AUTHDOMAIN, MemCacheConstants.getJWTParamsKey(zaid, "saml"), (List) params);
		return params;
	}

	@Override
	public String getClientPortalConfiguration(String zaid, String configName) throws IAMException {
		String value = clientPortalAPIRestImpl.getClientPortalConfiguration(zaid, configName);
		// Configurations that are not app-account attributes, and any name starting with
		// "domain_selector", are keyed under the portal's resolved zaid. Unknown names and
		// app-account attributes fall through to the key for the id as passed.
		AccountsInternalConst.ClientPortalConfiguration config = AccountsInternalConst.ClientPortalConfiguration.getConfiguration(configName);
		if((config != null && !config.getIsAppAccountAttribute()) || configName.startsWith("domain_selector")) {
			String clientZaid = RestProtoUtil.getZAIDFromZAAID(zaid);
			// If the zaid cannot be resolved, this branch is skipped and the value is cached under
			// the original id.
			if(Util.isValid(clientZaid)) {
				MemCacheInternalUtil.putString(MemCacheConstants.CLIENT, MemCacheConstants.getPortalConfigurationKey(clientZaid, configName), value);
				return value;
			}
		}
		MemCacheInternalUtil.putString(MemCacheConstants.CLIENT, MemCacheConstants.getPortalConfigurationKey(zaid, configName), value);
		return value;
	}

	@Override
	public List<Integer> getEnabledFederatedIDPs(int orgType, String portalId) throws IAMException {
		List<Integer> enabledIDPs = clientPortalAPIRestImpl.getEnabledFederatedIDPs(orgType, portalId);
		// Resolves the zaid through the delegate directly, so the zaaid-to-zaid mapping is not
		// cached here, unlike this class's own getZAIDfromZAAID.
		String zaid = clientPortalAPIRestImpl.getZAIDfromZAAID(portalId);
		if (!IAMUtil.isValid(zaid)) {
			zaid = portalId;
		}
		// Joins the IDP ids with commas, e.g. [1, 3] gives "1,3". A null list is stored as null.
		String enabledIDPsString = enabledIDPs != null ? enabledIDPs.stream().map(String::valueOf).collect(Collectors.joining(",")) : null;
		MemCacheInternalUtil.putString(MemCacheConstants.CLIENT, MemCacheConstants.getEnabledFederatedIDPsKey(zaid), enabledIDPsString);
		return enabledIDPs;
	}

	@Override
	public String getRebrandAttributeValue(int orgType, String zaaid, String key) throws IAMException {
		String value = clientPortalAPIRestImpl.getRebrandAttributeValue(orgType, zaaid, key);
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!Util.isValid(zaid)) {
			// When no zaid is found, the zaaid must be numeric, since Long.parseLong throws
			// otherwise. It is replaced by the zaaid of the app account with screen name
			// "rebrand", and that id is used in the key.
			AppAccount appAcc = Util.appAccountVOAPI.getAppAccountByScreenName(orgType, Long.parseLong(zaaid), "rebrand");
			zaaid = appAcc.getZaaid();
		}
		// Values that fail Util.isValid are returned but not cached.
		if(Util.isValid(value)) {
			MemCacheInternalUtil.putString(MemCacheConstants.CLIENT, MemCacheConstants.getAppAccountRebrandKey(zaaid, key), value);
		}
		return value;
	}

	@Override
	public Map<String, String> getAuthDomainPolicies(int orgType, String portalID) throws IAMException {
		Map<String,String> policyMap = clientPortalAPIRestImpl.getAuthDomainPolicies(orgType, portalID);
		String portalZaid = ClientPortalUtil.validateAndGetZaidFromThreadLocal(portalID);
		// The portal zaid must parse as a long. The map is cast to HashMap, so the delegate must
		// return a HashMap or null for this put to succeed.
		MemCacheInternalUtil.putHashMap(MemCacheConstants.AUTHDOMAIN, MemCacheConstants.getAuthDomainPolicyKey(Long.parseLong(portalZaid), AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME), (HashMap)policyMap);
		return policyMap;
	}

	@Override
	public List<Invitation> getPendingUserInvitations(String appName, String zaaid) throws IAMException {
		List<Invitation> invitationList = clientPortalAPIRestImpl.getPendingUserInvitations(appName, zaaid);
		if(invitationList != null) {
			StringBuilder emailIds = new StringBuilder();
			for(Invitation invitation : invitationList) {
				// Each invitation is also cached on its own, keyed by zaaid, invitee email and app
				// name. The zaaid must be numeric for Long.parseLong.
				MemCacheInternalUtil.put(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountInvitationForServiceKey(Long.parseLong(zaaid), invitation.getEmailId() ,appName), invitation);
				// The comma is added before every email except the first, so there is no trailing
				// comma to trim.
				if(emailIds.length() > 0) {
					emailIds.append(',');
				}
				emailIds.append(invitation.getEmailId());
			}
			// An empty list stores "", while a null list stores null in the else branch.
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountInvitationListKey(Long.parseLong(zaaid), appName, 0), emailIds.toString());
		}
		else {
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAppAccountInvitationListKey(Long.parseLong(zaaid), appName, 0), null);
		}
		return invitationList;
	}

	@Override
	public JSONObject getScheduledJobResult(String zaaid, String jobId) throws IAMException {
		JSONObject jsonObj = clientPortalAPIRestImpl.getScheduledJobResult(zaaid, jobId);
		if (jsonObj != null) {
			// The result is cached as JSON text, keyed only by jobId; the zaaid plays no part in
			// the key.
			MemCacheInternalUtil.putString(MemCacheConstants.CLIENT, MemCacheConstants.getPortalScheduledJobsDataKey(jobId), jsonObj.toString());
		} else {
			MemCacheInternalUtil.putString(MemCacheConstants.CLIENT, MemCacheConstants.getPortalScheduledJobsDataKey(jobId), null);
		}
		return jsonObj;
	}

	
	@Override
	public List<OrgDomain> getAllPortalOrgDomains(String zaaid) throws IAMException {
		String zaid = RestProtoUtil.getZAIDFromZAAID((IAMUtil.getLong(zaaid)));
		String zoid = Util.isValid(zaid) ? zaid : zaaid;
		// The resolved id is checked before any fetch. An invalid id throws CP102 and nothing is
		// cached.
		if(!IAMUtil.isValidZid(zoid)) {
			throw new IAMException(IAMException.IAMErrorCode.CP102,"Invalid client portal ID - "+zoid);
		}
		StringBuilder builder =  new StringBuilder();
		List<OrgDomain> allOrgDomain= clientPortalAPIRestImpl.getAllPortalOrgDomains(zoid);	
		// Each domain gets its own entry, and a comma-joined list of domain names goes under a
		// list key built from the numeric id. A null result stores null under the list key and
		// writes no per-domain entries.
		HashMap<MemCacheKey, VO> domainsMap = new HashMap<MemCacheKey, VO>() ;
		if(allOrgDomain!=null) {
			for ( OrgDomain domain : allOrgDomain ) {
				domainsMap.put(MemCacheConstants.getClientOrgDomainKey(zoid,domain.getDomainName()), domain);
				builder.append(domain.getDomainName());
				builder.append(',');
			}
			if(builder.length() > 0) {
				builder.deleteCharAt(builder.length()-1);
			}
			MemCacheInternalUtil.putMultiVO(MemCacheConstants.ORG_DOMAIN, domainsMap);
			MemCacheInternalUtil.putString(MemCacheConstants.ORG_DOMAIN, MemCacheConstants.getClientOrgDomainListKey(IAMUtil.getLong(zoid)), builder.toString());
		}
		else {
			MemCacheInternalUtil.putString(MemCacheConstants.ORG_DOMAIN, MemCacheConstants.getClientOrgDomainListKey(IAMUtil.getLong(zoid)), null);
		}

		return allOrgDomain;
	}

	@Override
	public List<OrgDomain> _getPortalOrgDomains(long portalId, List<String> domains) throws IAMException {
		// Only per-domain entries are written here. No list key is stored, since the result covers
		// just the requested domains. Keys use portalId as given, with no zaid resolution.
		List<OrgDomain> allOrgDomain= clientPortalAPIRestImpl._getPortalOrgDomains(portalId,domains);	
		HashMap<MemCacheKey, VO> domainsMap = new HashMap<MemCacheKey, VO>() ;
		if(allOrgDomain!=null) {
			for ( OrgDomain domain : allOrgDomain ) {
				domainsMap.put(MemCacheConstants.getClientOrgDomainKey(Long.toString(portalId),domain.getDomainName()), domain);
			}
			MemCacheInternalUtil.putMultiVO(MemCacheConstants.ORG_DOMAIN, domainsMap);
		}
		return allOrgDomain;
	}

	@Override
	public AccountsProto.Account.AuthDomain.MFAPolicy getPortalMFAPolicy(int orgType, String portalId) throws IAMException {
		AccountsProto.Account.AuthDomain.MFAPolicy policy = clientPortalAPIRestImpl.getPortalMFAPolicy(orgType, portalId);
		String zaid = RestProtoUtil.getZAIDFromZAAID((IAMUtil.getLong(portalId)));
		zaid = IAMUtil.isValid(zaid) ? zaid : portalId;
		// The policy is cached even when the delegate returns null.
		MemCacheInternalUtil.putMessage(MemCacheConstants.AUTHDOMAIN, MemCacheConstants.getAuthDomainMFAPolicyKey(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME), policy);
		return policy;
	}
	@Override
	public boolean isEmailViaMail360Enabled(int orgType, String portalId) throws IAMException {
		String zaid = RestProtoUtil.getZAIDFromZAAID((IAMUtil.getLong(portalId)));
		zaid = IAMUtil.isValid(zaid) ? zaid : portalId;
		// Goes through this class's own getClientPortalConfiguration, so the refresh-token lookup
		// is also cached. Any non-null token, even an empty one, counts as enabled.
		String refreshToken = getClientPortalConfiguration(zaid, AccountsInternalConst.ClientPortalConfiguration.MAIL360_REFRESH_TOKEN.getConfigName());
		return refreshToken != null;
	}

	@Override
	public User getMailClientUser(int orgType, String portalId, String emailId) throws IAMException {
		User user = clientPortalAPIRestImpl.getMailClientUser(orgType, portalId, emailId);
		String zaid = RestProtoUtil.getZAIDFromZAAID((IAMUtil.getLong(portalId)));
		zaid = IAMUtil.isValid(zaid) ? zaid : portalId;
		// Keyed by the email as passed, and a null user is cached as well.
		MemCacheInternalUtil.put(MemCacheConstants.USER, MemCacheConstants.getClientUserKey(zaid, emailId), user);
		return user;
	}

	@Override
	public boolean isPortalIntegrationEnabled(int orgType, String portalId, String integrationName) {
		boolean isEnabled = false;
		String zaid = null;
		// If either call throws an IAMException, the result stays false and is still cached. If
		// the zaid lookup itself fails, zaid stays null and portalId is used in the key.
		try {
			zaid = RestProtoUtil.getZAIDFromZAAID((IAMUtil.getLong(portalId)));
			isEnabled = clientPortalAPIRestImpl.isPortalIntegrationEnabled(orgType, portalId, integrationName);
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, "The {0} is not enabled ", new Object[] {integrationName});
		}
		zaid = IAMUtil.isValid(zaid) ? zaid : portalId;
		// Stored as the string "true" or "false".
		MemCacheInternalUtil.putString(MemCacheConstants.CLIENT, MemCacheConstants.getIsPortalIntegrationEnabledKey(zaid, integrationName), String.valueOf(isEnabled));
		return isEnabled;
	}
	@Override
	public OIDCAuthentication getOIDCAuthentication(int orgType, String portalId, String oidcId) throws IAMException{
		OIDCAuthentication oidcAuth = clientPortalAPIRestImpl.getOIDCAuthentication(orgType, portalId, oidcId);
		String zaid = RestProtoUtil.getZAIDFromZAAID((IAMUtil.getLong(portalId)));
		zaid = IAMUtil.isValid(zaid) ? zaid : portalId;
		// Uses the same region and key shape as the per-item entries in getAllOIDCAuthentications,
		// so both methods fill the same entry for a given oidcId.
		MemCacheInternalUtil.put(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getOIDCAuthenticationKey(zaid, oidcId), oidcAuth);
		return oidcAuth;
	}
	
	@Override
	public List<OIDCCustomAttribute> getAllOIDCJITAttributes(int orgType, String portalId, String oidcId) throws IAMException{
		List<OIDCCustomAttribute> attributesList =  clientPortalAPIRestImpl.getAllOIDCJITAttributes(orgType, portalId, oidcId);
		String zaid = RestProtoUtil.getZAIDFromZAAID((IAMUtil.getLong(portalId)));
		zaid = IAMUtil.isValid(zaid) ? zaid : portalId;
		// When the list is null or empty, the set receives the single literal string "null"
		// instead of being left unset.
		String oidcAttrArray[] = {"null"};
		if(attributesList!=null && !attributesList.isEmpty()) {
			List<String> oidcAttrList = new ArrayList<>();
			String attrStr = null;
			String appendChar = "~$";
			for( OIDCCustomAttribute attribute : attributesList ) {
				// Each attribute is encoded as serviceId~$fieldName~$attributeName, e.g. service
				// 5, field "email", attribute "mail" gives "5~$email~$mail".
				attrStr = attribute.getServiceId() + appendChar + attribute.getFieldName() + appendChar + attribute.getAttributeName();
				oidcAttrList.add(attrStr);
			}	
			oidcAttrArray = oidcAttrList.toArray(new String[0]);
		}
		MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getOIDCAttributesKey(zaid, oidcId), oidcAttrArray);
		return attributesList;
	}
	
	@Override
	public List<OIDCAuthentication> getAllOIDCAuthentications(int orgType, String portalId) throws IAMException{
		List<OIDCAuthentication> oidcAuthList =  clientPortalAPIRestImpl.getAllOIDCAuthentications(orgType, portalId);
		String zaid = RestProtoUtil.getZAIDFromZAAID((IAMUtil.getLong(portalId)));
		zaid = IAMUtil.isValid(zaid) ? zaid : portalId;
		// A null or empty list leaves this null, so the list key stores null and no per-item
		// entries are written.
		String oidcIds = null;
		if(oidcAuthList!=null && !oidcAuthList.isEmpty()) {
			HashMap<MemCacheKey, VO> map = new HashMap<MemCacheKey, VO>(oidcAuthList.size()) ;
			StringBuilder oidcIdsBuilder = new StringBuilder();
			for(OIDCAuthentication oidcAuth : oidcAuthList) {
				// Collects the identifiers comma-joined and caches each authentication under its
				// own key. The trailing comma is trimmed below, e.g. ids a and b give "a,b".
				oidcIdsBuilder.append(oidcAuth.getIdentifier()).append(",");
				map.put(MemCacheConstants.getOIDCAuthenticationKey(zaid, oidcAuth.getIdentifier()), oidcAuth);
			}
			if(oidcIdsBuilder.length() > 0) {
				oidcIdsBuilder.deleteCharAt(oidcIdsBuilder.length()-1);
			}
			oidcIds = oidcIdsBuilder.toString();
			MemCacheInternalUtil.putMultiVO(MemCacheConstants.ROUTING_POLICY, map );
		}
		MemCacheInternalUtil.putString(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getOIDCAuthenticationListKey(zaid), oidcIds);
		return oidcAuthList;
	}

	@Override
	public VOMap<String> getPortalFederatedDetails(int orgType, String portalId, int type) throws IAMException {
		VOMap<String> federatedDetails = clientPortalAPIRestImpl.getPortalFederatedDetails(orgType, portalId, type);
		String zaid = RestProtoUtil.getZAIDFromZAAID((IAMUtil.getLong(portalId)));
		zaid = IAMUtil.isValid(zaid) ? zaid : portalId;
		// The type is part of the key, so each federated type is cached separately for the same
		// portal.
		MemCacheInternalUtil.put(MemCacheConstants.CLIENT, MemCacheConstants.getPortalFederatedDetailsKey(zaid, type), federatedDetails);
		return federatedDetails;
	}
}

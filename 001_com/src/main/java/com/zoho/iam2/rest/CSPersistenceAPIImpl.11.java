package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.AccountsService;
import com.zoho.accounts.internal.AuthenticationParams;
import com.zoho.accounts.internal.Authenticator;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers that deal with temporary tokens, ISC ticket usage, digest
 * details, password changes, and session termination lists.
 */
public class CSPersistenceAPIImpl 
{

	private static final Logger LOGGER = Logger.getLogger(CSPersistenceAPIImpl.class.getName());

	public static AccountsProto.Account.User.AuthToken getTokenForTempToken(String tempToken, User user)
			throws IAMException {
		if(tempToken != null) {

			AccountsProto.Account.User.AuthToken at = RestProtoUtil.GET(Accounts.getAuthTokenURI(user.getZaid(), Long.valueOf(user.getZUID()), tempToken));
			if(at != null){
				// Created time is in milliseconds and the validity period in seconds, so the
				// period is scaled by 1000L in long arithmetic. With a 300-second period, a token
				// 299999 ms old passes, since the bound is inclusive, and one 300001 ms old fails.
				// Without a stored period, Util.getTempTokenValidity() applies.
				boolean isValid = (System.currentTimeMillis() - at.getCreatedTime()) <= (at.hasValidityPeriod() ? at.getValidityPeriod() : Util.getTempTokenValidity()) * 1000L;
				if(isValid){
					return at;
				}else{
					LOGGER.log(Level.FINE, "@@@@@Temp token gets invalidated or doesn''t have tokenID details. tempToken :: {0}, IsDetailsExists :: {1}, isValidTicket :: {2}", new Object[]{at.getAuthTokenDetails().getDetails(), at.hasAuthTokenDetails(), isValid});
					// An expired token is deleted as soon as it is read, using the account and
					// user from the token itself, and the method then returns null.
					RestProtoUtil.DELETE(Accounts.getAuthTokenURI(at.getParent().getZaid(), at.getParent().getZuid(), at.getToken()));
				}
			}
		}
		return null;
	}
	
	public static AccountsProto.Account.User.AuthToken getTokenForTempToken(String tempToken, AccountsProto.Account.User.UserDevice device, AccountsConstants.TokenType type)
			throws IAMException {
		if(tempToken != null) {

			// Only one-time tokens of the requested type match, so a token of another type yields
			// null. The details sub-resource is fetched along with the token.
			AccountsProto.Account.User.AuthToken at = RestProtoUtil.GET(Accounts.getAuthTokenURI(device.getParent().getZaid(), device.getParent().getZuid(), tempToken).getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE, type.dbValue()).and(new Criteria(Accounts.RESOURCE.AUTHTOKEN.IS_ONE_TIME_TOKEN, true)))
					.build()
					.addSubResource(Accounts.RESOURCE.AUTHTOKENDETAILS.table()));
			if(at != null){
				// Same validity rule as the user-based lookup: seconds scaled to milliseconds,
				// inclusive bound.
				boolean isValid = (System.currentTimeMillis() - at.getCreatedTime()) <= (at.hasValidityPeriod() ? at.getValidityPeriod() : Util.getTempTokenValidity()) * 1000L;
				if(isValid){
					return at;
				}else{
					LOGGER.log(Level.FINE, "@@@@@Temp token gets invalidated or doesn''t have tokenID details. tempToken :: {0}, IsDetailsExists :: {1}, isValidTicket :: {2}", new Object[]{at.getAuthTokenDetails().getDetails(), at.hasAuthTokenDetails(), isValid});
					RestProtoUtil.DELETE(Accounts.getAuthTokenURI(at.getParent().getZaid(), at.getParent().getZuid(), at.getToken()));
				}
			}
		}
		return null;
	}

	public static Map<String, Object> getISCTicketUsageDetails(String iscTicket) {
		try {
			Map<String, Object> usageMap = new HashMap<>();
			String usageInfo = null;
			String DELIM = "_ISC_USAGE_";
			// Only the tail of the ticket is logged
			String maskedTicket = iscTicket != null && iscTicket.length() > 5 ? "***" + iscTicket.substring(iscTicket.length() - 5) : "***";
			if (BeanProxy.isCacheEnabled()) {
				usageInfo = MemCacheUtil.get(MemCacheConstants.TICKET, MemCacheConstants.getISCTicketUsageInfokey(iscTicket));
				LOGGER.log(Level.FINE, "ISCTicket usage fetched from cache. ISCTicket is {0}, usageInfo is {1}", new Object[]{maskedTicket, usageInfo});
				if (usageInfo != null) {
					// A cached null marker means the store was already checked and held no usage,
					// so the store is not queried again.
					if (MemCacheUtil.isNullValue(usageInfo)) {
						return null;
					}
					// The cache value has the form time_ISC_USAGE_ip_ISC_USAGE_useragent. Missing
					// trailing parts become null in the map.
					String[] usageDetails = usageInfo.split(DELIM);
					usageMap.put("LAST_ACCESSED_TIME", Util.getLong(usageDetails[0]));
					usageMap.put("LAST_ACCESSED_IP", usageDetails.length > 1 ? usageDetails[1] : null);
					usageMap.put("LAST_ACCESSED_USERAGENT", usageDetails.length > 2 ? usageDetails[2] : null);
					return usageMap;
				}
			}
			AccountsInternalProto.ISCUserTicketUsage iscUsage = Util.isValid(iscTicket) ? AccountsInternal.getISCUserTicketUsageURI(iscTicket).GET() : null;
			if (BeanProxy.isCacheEnabled()) {
				// A miss is cached as the string "null" instead of being skipped, so the absence
				// is remembered too.
				usageInfo = iscUsage != null ? iscUsage.getTokenAccessedTime() + DELIM + iscUsage.getTokenAccessedIp() + DELIM + iscUsage.getUserAgent() : "null";
				LOGGER.log(Level.FINE, "ISCTicket usage fetched from DB. ISCTicket is {0}, usageInfo is {1}", new Object[]{maskedTicket, usageInfo});
				MemCacheInternalUtil.putString(MemCacheConstants.TICKET, MemCacheConstants.getISCTicketUsageInfokey(iscTicket), usageInfo);
			}
			if (iscUsage == null) {
				return null;
			}
			usageMap.put("LAST_ACCESSED_USERAGENT", iscUsage.getUserAgent());
			usageMap.put("LAST_ACCESSED_TIME", iscUsage.getTokenAccessedTime());
			usageMap.put("LAST_ACCESSED_IP", iscUsage.getTokenAccessedIp());
			return usageMap;
		} catch(Exception ex) {
			String ticketReferer = iscTicket != null ? "***"+iscTicket.substring(iscTicket.length() - 5) : "***";
			LOGGER.log(Level.WARNING, "Exception while getting usage details of the token "+ticketReferer, ex);
		}
		return null;
	}


	public static boolean updateTempTokenDetails(User user, String token, String details) throws IAMException {
		if(token != null) {
			AccountsProto.Account.User.AuthToken.AuthTokenDetails atDetails = AccountsProto.Account.User.AuthToken.AuthTokenDetails.newBuilder().setDetails(details).build();
			// Without a user, the literal "system" and "system_zuid" are used as account and user
			// in the URI.
			RestProtoUtil.POSTonPUT(Accounts.getAuthTokenDetailsURI(user == null ? "system" :RestProtoUtil.getZAID(user), user == null ? "system_zuid" : Long.valueOf(IAMUtil.getLong(user.getZuid())), token), atDetails);
			return true;
		}
		return false;
	}
	
	public static void deleteTempToken(String token) throws IAMException {
		if(token != null) {
			RestProtoUtil.DELETE(RestProtoUtil.getAuthTokenURI(token));
		}
	}


    /**
     * The old password must verify, otherwise U163, which also applies to a null user or an
     * invalid old password. The new password must be valid, otherwise U110. A write rejected with
     * API109 returns false, and any other IAMException is rethrown. The stored password is marked
     * as neither one-time nor expired.
     */
    public static boolean changePassword(User user, String oldPassword, String newPassword, boolean removeWebSessions) throws IAMException 
    {
        boolean isPasswordVerified = false;

        if (Util.isValid(oldPassword) && user != null) {
            isPasswordVerified = ProtoUtil.verifyPassword(user.getZaid(), user.getZUID(), oldPassword);
        }
        if(isPasswordVerified) {
            if (Util.isValid(newPassword)) {
                // The password is trimmed after the validity check, so " abc " is stored as "abc".
                newPassword = newPassword.trim();

                try {
                    Accounts.PasswordURI passuri = Accounts.getPasswordURI(user.getZaid(), user.getZuid());

                    AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder()
                                    .setPassword(newPassword)
                                    .setIsOneTimePassword(false)
                                    .setIsPasswordExpired(false)
                                    .build();
                    RestProtoUtil.PUT(passuri, p);
                    // These follow-up steps run after the password is already stored. Their
                    // failures are only logged and still return true.
                    try {
                        if (user.getIDP() != 0) {
                            Util.USERAPI.changeIdentityProvider(user.getZUID(), AccountsConstants.IdentityProvider.ZOHO.dbValue());
                        }
                        if(removeWebSessions) {
                            // All of the user's sessions except the current ticket are closed.
                            Util.USERAPI.closeOtherSessions(user.getZUID(), IAMUtil.getCurrentTicket());
                        }
                    }catch(Exception e) {
                        LOGGER.log(java.util.logging.Level.WARNING, "Exception occurred while close old sessions for the ZUID "+user.getZUID(), e);
                    }
                    return true;
                }
                catch (IAMException ex) {
                    if (IAMException.IAMErrorCode.API109 == ex.getErrorCodeObj()) {
                        return false;
                    }
                    throw ex;
                }
            } else {
                throw new IAMException(IAMException.IAMErrorCode.U110);
            }
        }
        else {
            throw new IAMException(IAMException.IAMErrorCode.U163);
        }
    }

   public static ArrayList<String> getverifiedMobileNumbers(long zuid, String zaid) throws IAMException 
   {
         	
        	AccountsProto.Account.User.UserMobile[] userMobiles = RestProtoUtil.GETS(Accounts.getUserMobileURI(zaid, Long.valueOf(zuid)));
            ArrayList<String> verifiedMobiles = new ArrayList<String>();

            if(userMobiles != null) {
	            for(AccountsProto.Account.User.UserMobile mobile : userMobiles) {
	                if(mobile.getIsVerified()) {
	                    verifiedMobiles.add(mobile.getMobile());
	                }
	            }
	        }
	        return verifiedMobiles;

    }

    public static void getTicket(HttpServletRequest request, HttpServletResponse response, String zaid, String zuid, AuthHeader ah, String serviceName, String domain, boolean client) throws Exception
    {
    	String ticket = null;
    	AuthenticationParams params = new AuthenticationParams(request);
		if(client) {
            params.setPortal(zaid);
            params.setClientUser(true);
        } 

        // If no token pair is produced, the ticket stays null, yet the result still reports
        // success with a null ticket.
        TokenPairManager.TokenPairAuthHeader tokenPairAuthHeader = Authenticator.generateAccountsTokenPair(request, zaid, zuid, params, -1);
        if(tokenPairAuthHeader != null){
            String digestAdt = com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(tokenPairAuthHeader);
            ticket = Authenticator.checkAndGenerateTokenPairAuthToken(zaid, zuid, digestAdt, AccountsInternalConst.TokenPairAuthoTokenType.TEMPORARY, domain);
        }
		Service service = Util.SERVICEAPI.getService(serviceName);
		Map m = new HashMap();
		String redirectURL = request.getParameter("redirecturl");
        if(service != null && redirectURL != null) {
        	String redirectDomain = IAMUtil.getDomain(redirectURL);
			// A redirect is added only when its domain equals the given domain or is empty. Any
			// other domain leaves redirect_url out of the result.
			if(domain.equalsIgnoreCase(redirectDomain) || "".equals(redirectDomain)) {
        		redirectURL = com.zoho.accounts.internal.util.Util.getOAuthorizeUrl(serviceName, redirectURL, null);
        		// Client users get the ticket as "zacode" plus a "portal" parameter. All others
        		// get it as "ticket".
        		String tktParamName = client ? "zacode" : "ticket";
        		redirectURL = IAMUtil.appendParam(redirectURL, tktParamName, ticket);
        		if(client) {
        			redirectURL = IAMUtil.appendParam(redirectURL, "portal", params.getZAID());
        		}
        		m.put("redirect_url", redirectURL);
			}
        }
		m.put("result", "success");
		m.put("ticket", ticket);
		m.put("zuid", zuid);
		sendResult(m, response);

    }

    /**
     * The domain names are joined with OR. An empty list gives a null criteria.
     */
    public static Criteria getUserAuthDomainCriteria(List<AccountsProto.Account.AuthDomain> domains) throws IAMException
{
	Criteria criteria = null;
	for(AccountsProto.Account.AuthDomain ad: domains){
		
		Criteria c = new Criteria(Accounts.RESOURCE.AUTHDOMAIN.DOMAIN_NAME, ad.getDomainName());
		criteria = (criteria == null ? c : criteria.or(c));
	}
	
	return criteria;
}
	
    /**
     * Returns null when the user has no auth domains or no policy matches. Policies are keyed by
     * domain name, so a later policy for the same domain replaces an earlier one.
     */
    public static ArrayList<AccountsProto.Account.AuthDomain.PasswordPolicy> getAllPasswordPoliciesInOrder(String zoid, String zuid) throws IAMException
	{
		List<AccountsProto.Account.AuthDomain> domains = Util.authDomainAPI.getUserAuthDomains(zuid);
		if(domains == null || domains.size() == 0) {
			return null;
		}
		Criteria criteria = getUserAuthDomainCriteria(domains);
	
		Accounts.PasswordPolicyURI uri = Accounts.getPasswordPolicyURI(zoid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(criteria).build();
		AccountsProto.Account.AuthDomain.PasswordPolicy[] pps = RestProtoUtil.getAllMessages(uri);
		if(pps == null || pps.length == 0) return null;
		
		HashMap<String, AccountsProto.Account.AuthDomain.PasswordPolicy> map = new HashMap<String, AccountsProto.Account.AuthDomain.PasswordPolicy>(pps.length);
		for(AccountsProto.Account.AuthDomain.PasswordPolicy pp : pps) {
			map.put(pp.getParent().getDomainName(), pp);
		}
		
		return IAMUtil.getDataInAuthDomainNamesOrder(zoid, map);
		
	}

    public static AccountsProto.Account.AuthDomain.Saml getHighPrioritySAMLAuthDomain(User user) throws IAMException 
    {

        // Domains come in priority order. A domain with no allowed auth types is skipped. The
        // first domain that allows types but not SAML ends the search, so lower-priority SAML
        // domains are never reached.
        List<AccountsProto.Account.AuthDomain> domains = IAMUtil.getUserAuthDomainsInOrder(user);

        if(domains != null && domains.size() > 0) {
            
            for (AccountsProto.Account.AuthDomain authDomain : domains) {
                
                if(authDomain.getAllowedAuthTypes() == 0) continue;
                
                if(Util.isAllowed(authDomain.getAllowedAuthTypes(), AccountsConstants.IdentityProvider.SignInType.SAML)){
        			AccountsProto.Account.AuthDomain.Saml saml = Util.ORGAPI.getSaml(user.getZaid(), authDomain.getDomainName());
                    if(saml != null && saml.getIsSamlEnabled()) {
                        HttpServletRequest req = IAMUtil.getCurrentRequest();
                        // The winning domain's allowed auth types are stored on the current
                        // request, when there is one.
                        if(req != null) req.setAttribute("samluser.allowed.authtypes", authDomain.getAllowedAuthTypes());
                        return saml;
                    }
                }else{
                    break;
                }

            }

        }

        return null;
    }

    public static boolean updateDigestTokenDetails(String digest, JSONObject details) {
		try {
			if (!IAMUtil.isValid(digest)) {
				return false;
			}
			// Only account-invitation digests are looked up.
			AccountsProto.Account.Digest digestObj = com.zoho.accounts.internal.util.Util.getDigest(digest, new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.ACCOUNT_INVITATION.dbValue()));
			JSONObject digestJson = new JSONObject(digestObj.getArgsData());
			if (digestJson == null) {
				return false;
			}
			// The caller's details object gets the digest's email added, and is stored under
			// "fsDetails" in the digest's args data. Any failure returns false.
			Accounts.getDigestURI("system", digestObj.getDigest()).PUT(AccountsProto.Account.Digest.newBuilder().setArgsData(digestJson.put("fsDetails", details.put("email", digestObj.getEmailId())).toString()).build());
			return true;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while setting data in digest :: ", e);
		}
		return false;
	}

	public static JSONObject getDigestTokenDetails(String digest) {
		try {
			if (!IAMUtil.isValid(digest)) {
				return null;
			}
			AccountsProto.Account.Digest digestObj = com.zoho.accounts.internal.util.Util.getDigest(digest, new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.ACCOUNT_INVITATION.dbValue()));
			JSONObject digestJson = new JSONObject(digestObj.getArgsData());
			// Returns null when the digest has no "fsDetails", is invalid, or fails to load.
			if (digestJson == null || !digestJson.has("fsDetails")) {
				return null;
			}
			return digestJson.getJSONObject("fsDetails");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while getting data in digest :: ", e);
		}
		return null;
	}
	
	public static JSONArray searchUsersByDomain(String domain, long start, long count) throws Exception {
		// Pages larger than 1000 are rejected with U122 before any search runs.
		if (count > 1000) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		final String QUERY_ID = "search.all.user.by.domain";
		try {
			String defaultPattern = "@DOMAIN|@.*\\.DOMAIN";
			String pattern = AccountsConfiguration.getConfiguration("viewemails.domain.pattern", defaultPattern);
			String encodedDomain = IAMEncoder.encodeSQL(domain);
			// Every "DOMAIN" placeholder is replaced by the SQL-encoded domain. With the default
			// pattern this gives one alternative for the domain itself and one for any subdomain.
			String regex = pattern.replaceAll("DOMAIN", encodedDomain);
			return CSUtil.executeSearch(AccountsService.Space.IAMDB.getValue(), QUERY_ID, new Object[] { regex, start, count });
		} catch (Exception ex) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}
	
	/**
	 * Builds the set of session kinds the user could terminate: "rmwebses", "rmappses",
	 * "inconeauth" and "rmapitok". Returns null for a null user. A failed count is logged and
	 * leaves that kind out.
	 */
	public static HashSet<String> getSessionTerminationTokenList(User user) 
	{
		if(user != null) 
		{
			HashSet<String> existingTokens = new HashSet<String>(4);
			
			try 
			{
				// Token Type for UserWebSession and AuthTokens
				long userSessionCount = getUserTicketCount(user.getZaid(), user.getZuid());
				// Web sessions are listed unless the only one is the ticket the current request
				// uses. For example, a count of 1 with a valid current TICKET adds nothing.
				if(userSessionCount > 0 && (!IAMUtil.isValid(IAMUtil.getCurrentTicket()) || (IAMUtil.TokenType.TICKET != IAMUtil.getCurrentTokenType() || (userSessionCount != 1)))) {
					existingTokens.add("rmwebses");
				}
			}
			catch(Exception e) {
				LOGGER.log(Level.WARNING, "Exception while Fetching UserWebSession/AuthTokens Count for existing sessions list : ", e);
			}
			
			List<OAuthResourceProto.OAuthAppGroup.OAuthClient> approvedClients = OAuth2Util.getAllUserApprovedClients(user, null);
			if(approvedClients != null && !approvedClients.isEmpty()) {
				for(OAuthResourceProto.OAuthAppGroup.OAuthClient client : approvedClients) {
					
	                if(AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(client.getClientType()).isInternalMobileClient()) {
	                	
	                	if(!existingTokens.contains("rmappses")) {
	                		existingTokens.add("rmappses");
	                	}
	                	if(!existingTokens.contains("inconeauth") && AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType() == client.getClientType()) {
	                		existingTokens.add("inconeauth");
	                	}
	                }
	                else {
	                	if(!existingTokens.contains("rmapitok")) {
	                		existingTokens.add("rmapitok");
	                	}
	                }
					
	                // Once both of these are set, "rmappses" is set as well, so the remaining
	                // clients cannot add anything.
	                if(existingTokens.contains("inconeauth") && existingTokens.contains("rmapitok")) {
		                break;
	                }
				}
			}
			
			// ISCTicket Type for External Integrations
			try {
				// Non-internal ISC tickets are counted only when API tokens are not already
				// listed, and a count above zero adds "rmapitok".
				if(!existingTokens.contains("rmapitok")) {
					long iscTicketCount = RestProtoUtil.COUNT(
							AgentResource.getISCTicketURI("_@DOUBLE_SLASH@", user.getZuid())
							.getQueryString()
							.setCriteria(new Criteria(AgentResource.RESOURCE.ISCTICKET.INTERNAL, Integer.valueOf(0)))
							.build()
					);
					if(iscTicketCount > 0) {
						existingTokens.add("rmapitok");
					}
				}
			}
			catch(Exception e) {
				LOGGER.log(Level.WARNING, "Exception while fetching External ISCTickets for existing sessions list : ", e);
			}
			return existingTokens;
		}
		return null;
	}

}

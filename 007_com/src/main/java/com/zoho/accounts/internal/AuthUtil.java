/*
 * Works out which data space (ZAID) or app space (ZAAID) a resource URI points at, and checks
 * users' passwords and their expiry. getZAID matches the first path node against joined table
 * names and resolves the second node through a resource lookup, an auth token or a raw id. The
 * user lookups follow a user record to its primary ZUID when the auth type and primary id call for
 * it. The password checks fetch the stored Password, verify the hash, then apply the first
 * password policy's expiry.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.PasswordPolicy;
import com.zoho.accounts.AccountsProto.Account.User.Password;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResource.EmailURI;
import com.zoho.accounts.AgentResource.ZUIDURI;
import com.zoho.accounts.AgentResourceProto.ZAID;
import com.zoho.accounts.AgentResourceProto.ZAID.AccountName;
import com.zoho.accounts.AgentResourceProto.ZAID.ZUID;
import com.zoho.accounts.internal.password.IAMPasswordHasher;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.logging.Logger;

public class AuthUtil
{
	private static final Logger LOGGER = Logger.getLogger(AuthUtil.class.getName());

	/**
	 * Returns null for account creation, for an unmatched first node and for any lookup that finds
	 * nothing. Each matched branch reads nodes[1] as the key, and all but the auth token branch
	 * pass it through throwIfNull first.
	 */
	public static String getZAID(URI uri, Transferer.Method m) throws ResourceException  {
		String[] nodes = uri.getNodes();
		if(nodes.length == 0)  {
			throw new IllegalArgumentException("Empty URI path to find the data space");
		}
		if (uri.getResourceType().equalsIgnoreCase(RESOURCE.ACCOUNT.table())  && ( m.equals(Transferer.Method.POST))) {
			//creating account
			return null;
		}
		else if((RESOURCE.ACCOUNT.table()+"."+RESOURCE.SCREENNAME.table()).equalsIgnoreCase(nodes[0])) {
			ZUID un = getActualZUIDFromEmail(throwIfNull(nodes[1]));
			if(un != null){
				return un.getZaid();
			}
		}
		else if((RESOURCE.ACCOUNT.table()+"."+RESOURCE.DOMAIN.table()).equalsIgnoreCase(nodes[0]))  {
			AccountName an = AgentResource.getAccountNameURI("__DOUBLE_SLASH_", throwIfNull(nodes[1])).GET();
			if(an != null)  {
				return an.getZaid();
			}
		}
		else if((RESOURCE.ACCOUNT.table()+"."+RESOURCE.USEREMAIL.table()).equalsIgnoreCase(nodes[0]))  {
			ZUID zuid = getActualZUIDFromEmail(throwIfNull(nodes[1]));
			if(zuid != null)  {
				return zuid.getZaid();
			}
		}
		else if((RESOURCE.ACCOUNT.table()+"."+RESOURCE.APPACCOUNT.table()).equalsIgnoreCase(nodes[0])) {
			ZAID zaid = Accounts.setPath(AgentResource.RESOURCE.ZAID.table()+"."+AgentResource.RESOURCE.ZAAID.table(), throwIfNull(nodes[1])).GET();
			if(zaid != null)  {
				return zaid.getZaid();
			}
		}
		else if((RESOURCE.ACCOUNT.table()+"."+RESOURCE.USER.table()).equalsIgnoreCase(nodes[0]))  {
			ZAID zaid = Accounts.setPath(AgentResource.RESOURCE.ZAID.table()+"."+AgentResource.RESOURCE.ZUID.table(), throwIfNull(nodes[1])).GET();
			if(zaid != null)  {
				return zaid.getZaid();
			}
		}
		else if((RESOURCE.ACCOUNT.table()+"."+RESOURCE.GROUP.table()).equalsIgnoreCase(nodes[0]))  {
			ZAID zaid = Accounts.setPath(AgentResource.RESOURCE.ZAID.table()+"."+AgentResource.RESOURCE.ZGID.table(), throwIfNull(nodes[1])).GET();
			if(zaid != null)  {
				return zaid.getZaid();
			}
		}
		else if((RESOURCE.ACCOUNT.table()+"."+RESOURCE.USER.table()+"."+RESOURCE.AUTHTOKEN.table()).equalsIgnoreCase(nodes[0]))  {

			String authToken = getValidAuthToken(nodes[1]);
			if(AccountsUtil.isValid(authToken))
			{
				AuthHeader ah = AuthHeader.getInstance(authToken, null);
				return ah.getZaid();
			}
			return null;
		}

		//Resource ID or space name is given?
		else if ((RESOURCE.ACCOUNT.table()).equals(nodes[0]) && (nodes.length > 1)){
			return nodes[1];
		}
		return null;
	}

	/**
	 * Rejects null and whitespace-only values with R102, so callers can pass the result straight
	 * into lookups.
	 */
	public static String throwIfNull(String value) throws ResourceException{
		if(value == null || value.trim().isEmpty()) {
			throw new ResourceException(ResourceException.ResourceErrorCode.R102, "Invalid value given to identify resource space");
		}
		return value;
	}

	/**
	 * Needs at least four nodes with the app account table at index 2; the id is then taken from
	 * index 3. Shorter paths, or POST on the app account type, yield null.
	 */
	public static String getZAAID(URI uri, Transferer.Method m) {
		String[] nodes = uri.getNodes();
		if(nodes.length == 0)  {
			throw new RuntimeException("Empty URI path to find the data space");
		}
		if (uri.getResourceType().equalsIgnoreCase(RESOURCE.APPACCOUNT.table())  && ( m.equals(Transferer.Method.POST))) {
			return null; //When creating the application
		}
		//Resource ID or space name is given?
		else if (nodes.length > 3 && (RESOURCE.APPACCOUNT.table()).equals(nodes[2])){
			return nodes[3];
		}
		return null;
	}

	public static boolean isResourcePublic(URI uri, Transferer.Method operation) {
		// HEAD requests are always public. Migration mode needs both the global configuration flag
		// and the URI's own flag.
		if ((AuthUtil.isMigrationModeEnabled() && uri.isMigrationMode()) || operation.equals(Transferer.Method.HEAD) ) {
			//Migration hack, disabling authentication when in migration mode
			return true;
		}
		return false;
	}

	public static boolean isIAMIp(String remoteAddr) {
		return IAMUtil.isPrivateIP(remoteAddr);
	}

	/**
	 * A value containing '@' is looked up as an email, anything else as a username. Null input
	 * returns null without a lookup.
	 */
	public static ZUID getActualZUIDFromEmail(String userName)throws ResourceException  {
		ZUID zUID = null;
		if(userName != null)  {
			Criteria c = null;
			if(userName.contains("@"))
				c = new Criteria(AgentResource.RESOURCE.EMAIL.EMAIL_ID, userName);
			else
				c = new Criteria(AgentResource.RESOURCE.USERNAME.USER_NAME, userName);

			zUID = AgentResource.getZUIDURI("__DOUBLE_SLASH_").getQueryString().setCriteria(c).build().GET();

			if(zUID != null)  {
				// The record is redirected only when its auth type matches this literal and it has
				// a valid primary ZUID different from its own. The second lookup also requires the
				// account's auth type not to be PORTAL. If it finds nothing, the first record is
				// returned instead.
				if("ZOHO".equalsIgnoreCase(zUID.getAuthType()) && AccountsUtil.isValid(zUID.getPrimaryZuid()) && !zUID.getZuid().equals(zUID.getPrimaryZuid())) {
					Criteria cri = new Criteria(AgentResource.RESOURCE.ZUID.AUTH_TYPE, "ZOHO");
					cri = cri.and(new Criteria(AgentResource.RESOURCE.ZAID.AUTH_TYPE, Criteria.Comparator.NOT_EQUALS, "PORTAL"));
					ZUID newzUID = AgentResource.getZUIDURI("__DOUBLE_SLASH_",zUID.getPrimaryZuid()).getQueryString().setCriteria(cri).build().GET();
					if(newzUID != null) {
						return newzUID;
					}
				}
			}
		}
		return zUID;
	}

	/**
	 * Same redirect rule as getActualZUIDFromEmail, but the first record is fetched directly by
	 * ZUID, with no criteria.
	 */
	public static ZUID getActualZUIDFromZuid(String zuid)throws ResourceException  {
		ZUID zUID = null;
		if(zuid != null)  {
			zUID = AgentResource.getZUIDURI("__DOUBLE_SLASH_", zuid).GET();
			if(zUID != null)  {
				if( "ZOHO".equalsIgnoreCase(zUID.getAuthType()) && AccountsUtil.isValid(zUID.getPrimaryZuid()) && !zUID.getZuid().equals(zUID.getPrimaryZuid())) {
					Criteria cri = new Criteria(AgentResource.RESOURCE.ZUID.AUTH_TYPE, "ZOHO");
					cri = cri.and(new Criteria(AgentResource.RESOURCE.ZAID.AUTH_TYPE,Criteria.Comparator.NOT_EQUALS, "PORTAL"));
					ZUID newzUID = AgentResource.getZUIDURI("__DOUBLE_SLASH_",zUID.getPrimaryZuid()).getQueryString().setCriteria(cri).build().GET();
					if(newzUID != null) {
						return newzUID;
					}
				}
			}
		}
		return zUID;
	}


	public static boolean verifyPasswordTypes(AccountsProto.Account.User.Password pwd, String password) throws Exception {
		return verifyPasswordTypes(pwd, password, true);
	}
	/**
	 * Null stored password or null input gives false. A one-time password is refused before any
	 * hash check when allowOtp is false.
	 */
	public static boolean verifyPasswordTypes(AccountsProto.Account.User.Password pwd, String password, boolean allowOtp) throws Exception {
		if(pwd != null && password != null) {
			if(!allowOtp && pwd.getIsOneTimePassword()) { //One Time Passwords
				return false;
			}
			return IAMPasswordHasher.verifyPasswordHash(pwd, password);
		}
		return false;
	}

	public static String getValidAuthToken(String authToken){
		// Example: "a-b" gives ["a","b"], and "-" gives an empty array because split drops
		// trailing empty strings. A null token cannot be passed.
		String[] authTokens = authToken.split("-");
		if(authTokens.length == 0) {
			return null;
		}

		// With a single part, that part is returned without checking its validity.
		String aToken = authTokens[0]; //first authtoken will be chosen when all tokens are invalid

		// Example: for "bad-good", where only "good" is valid, "good" is returned. If both parts
		// were valid, the second valid one would throw. If none are valid, "bad" is kept.
		if(authTokens.length > 1) {
			boolean isFirstToken = true;
			for(String at : authTokens) {
				if(AccountsUtil.isValid(at.trim())) {
					if(!isFirstToken) {
						throw new UnsupportedOperationException("Multiple authtokens are present. Coflicting!!! :: ");
					}
					isFirstToken = false;
					aToken = at;
				}
			}
		}
		return aToken;
	}

	public static ZUID getPrimaryZuidFromZuid(String zuid)throws Exception {
		ZUIDURI zuidUri =  AgentResource.getZUIDURI("__DOUBLE_SLASH_", zuid);
		ZUID zuidObj =  zuidUri.GET();

		if(zuidObj == null){
			return null;
		}
		// For other auth types the record's own id is used, so the check below is false and the
		// record is returned as is.
		String primaryZuid = (zuidObj.getAuthType().equalsIgnoreCase("ZOHO"))?zuidObj.getPrimaryZuid():zuid;

		// Unlike getActualZUIDFromZuid, a missing primary record, or one of another auth type,
		// gives null rather than the original record.
		if( AccountsUtil.isValid(primaryZuid) && !zuidObj.getZuid().equals(primaryZuid)) {
			zuidObj =   AgentResource.getZUIDURI("__DOUBLE_SLASH_",primaryZuid).GET();
			if(zuidObj != null && zuidObj.getAuthType().equalsIgnoreCase("ZOHO")) {
				return zuidObj;
			}
			return null;
		}

		return zuidObj;

	}

	public static ZUID getPrimaryZuidFromEmail(String emailAddress) throws Exception {
		EmailURI emailURI =  AgentResource.getEmailURI("__DOUBLE_SLASH_", "__DOUBLE_SLASH_", emailAddress);
		Criteria criteria = new Criteria(AgentResource.RESOURCE.ZUID.AUTH_TYPE,"ZOHO");

		// The auth type criterion narrows which email record is returned. The final primary
		// resolution is left to getPrimaryZuidFromZuid.
		emailURI.getQueryString().setCriteria(criteria).build();
		ZUID.Email email= emailURI.GET();
		if(email != null){
			ZUID zuidObj = getPrimaryZuidFromZuid(email.getZuid());
			return zuidObj;
		}
		return null;
	}

	public static boolean verifyPassword(String zaid, String zuid, String passwordFromRequest) throws Exception {
		if(IAMUtil.isValid(zaid, zuid, passwordFromRequest)) {
			// This overload accepts one-time passwords, since the two-argument verifyPasswordTypes
			// passes allowOtp as true.
			Password pwd = Accounts.getPasswordURI(zaid, zuid).GET();
			if(pwd != null) {
				return verifyPasswordTypes(pwd, passwordFromRequest);
			}
		}
		return false;
	}
	public static boolean verifyPassword(String zaid, String zuid, String passwordFromRequest, boolean allowOtp) throws Exception {
		if(IAMUtil.isValid(zaid, zuid, passwordFromRequest)) {
			Password pwd = Accounts.getPasswordURI(zaid, zuid).GET();
			if(pwd != null) {
				return verifyPasswordTypes(pwd, passwordFromRequest, allowOtp);
			}
		}
		return false;
	}


	public static boolean verifyPasswordWithExpiry(AccountsProto.Account.User user, String passwordFromRequest) throws Exception {
		// Reads the ZAID from the user's parent account and passes the creation time as the
		// fallback set time.
		return verifyPasswordWithExpiry(user.getParent().getZaid(), user.getZuid(), passwordFromRequest, user.getCreatedTime()) ;
	}

	public static boolean verifyPasswordWithExpiry(String zaid, String zuid, String passwordFromRequest, long userCreatedTime) throws Exception  {
		if(zaid != null && zuid != null) {
			Password pwd = Accounts.getPasswordURI(zaid, zuid).GET();
			if(pwd != null && verifyPasswordTypes(pwd, passwordFromRequest)) {
				// Reached only after the hash matched, so a wrong one-time password returns false
				// while a correct one throws PP115.
				if(pwd.getIsOneTimePassword()) { //One Time Passwords
					throw new IAMException(IAMException.IAMErrorCode.PP115);
				}

				ArrayList<PasswordPolicy> pps = CSPersistenceAPIImpl.getAllPasswordPoliciesInOrder(zaid, zuid);

				if(pps != null && pps.size() != 0) {
					// Only the first policy in the returned order decides expiry. With no policies
					// the password never expires here.
					PasswordPolicy pp = pps.get(0);

					// When the password has never been modified, its age counts from user
					// creation.
					long passwordSetTime = pwd.hasModifiedTime()?pwd.getModifiedTime():userCreatedTime;

					int expiry = getRemainingDaysOfPasswordExpiry(passwordSetTime, pp.getPassExpiry());

					if(expiry == 0) {
						throw new IAMException(IAMException.IAMErrorCode.PP105);
					}
					else
					{
						return true;
					}
				}
				else
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Example: a 90-day policy and a password set 100.5 days ago gives 100 whole days (integer
	 * division truncates), so 90 - 100 = -10 and PP105 is thrown. Set 10 days ago, it returns 80.
	 * A policy of -1 returns -1 before the time is checked.
	 */
	public static int getRemainingDaysOfPasswordExpiry(long passwordSetTime, int totalExpDays) throws IAMException {
		if(totalExpDays == -1 ) { //Unlimited, default
			return -1;
		}

		if(passwordSetTime == -1L) {
			throw new IAMException(IAMException.IAMErrorCode.PP105);
		}

		long currentPassValidTimeInMills = System.currentTimeMillis() - passwordSetTime;
		// 1000*24*60*60 is 86,400,000 milliseconds per day, which fits in an int.
		long currentPassValidTimeInDays = ((currentPassValidTimeInMills)/(1000*24*60*60));
		int numberOfDaysToExpire = totalExpDays - (int) currentPassValidTimeInDays;

		if(numberOfDaysToExpire <= 0) {
			throw new IAMException(IAMException.IAMErrorCode.PP105);
		}

		return numberOfDaysToExpire;
	}

	public static boolean isACCheckDisabled(String remoteAddress){
		boolean disableAcCheck = AccountsConfiguration.DISABLE_ACCHECK.toBooleanValue();
		// Disabling needs the configuration flag and either no remote address or one that IAMUtil
		// treats as private.
		return disableAcCheck && (remoteAddress == null || isIAMIp(remoteAddress));
	}

	public static boolean isMigrationModeEnabled(){
		return AccountsConfiguration.MIGRATION_MODE_ENABLED.toBooleanValue();
	}

	public static boolean isIAM2Ticket(String ticket) {
		// True when the ticket is exactly 32 characters long, or when it contains no '.' at all. A
		// null ticket cannot be passed.
		return ticket.length() == 32 || ticket.indexOf('.') == -1 ;
	}

}

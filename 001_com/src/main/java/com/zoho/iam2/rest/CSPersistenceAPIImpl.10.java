package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsConstants.TokenType;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers that create, validate, refresh and remove temporary tokens, both in the cache
 * and as stored auth tokens, along with helpers that read and write details attached to token pairs.
 */
public class CSPersistenceAPIImpl {

	private static final Logger LOGGER = java.util.logging.Logger.getLogger(CSPersistenceAPIImpl.class.getName());

	/**
	 * Stores a one-time auth token for the user and returns its resource instance.
	 */
	public static String generateTempToken(String zaid, String zuid, String details, boolean isTmpTicket, long validity, String tokenType, String userAgent, String ipAddress, String tempToken) throws IAMException 
	{
		AuthToken.Builder authTokenB = AuthToken.newBuilder().setIpAddress(ipAddress).setUserAgent(userAgent).setTokenType(tokenType).setValidityPeriod(validity).setIsOneTimeToken(isTmpTicket);
		if(details != null){
			authTokenB.setAuthTokenDetails(AuthToken.AuthTokenDetails.newBuilder().setDetails(details).build());
		}
		// A supplied token is used only when it passes IAMUtil.isValid; otherwise none is set on
		// the builder.
		if(IAMUtil.isValid(tempToken))
		{
			authTokenB.setToken(tempToken);
		}
				
		return RestProtoUtil.POST(Accounts.getAuthTokenURI(zaid, zuid),authTokenB.build()).getResourceInstance();
	}

	public static String generateTempTokenForCORS(HttpServletRequest request, String zaid, String zuid) throws IAMException {

		// With the cache enabled, the token lives only in the cache and the request is not read.
		// Any failure returns null instead of falling back to a stored token.
		if(BeanProxy.isCacheEnabled()) {
			// The token has the form zaid.zuid.<ticket>. The cache key pairs it with the cors_ott
			// type and maps it to the zuid.
			String token = zaid + "." + zuid + ".";
			try {
				token = token + com.zoho.accounts.internal.util.Util.generateSHA512Ticket(zaid, zuid);
				MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getTempTokenKey(token, TokenType.cors_ott.dbValue()), zuid, 30000);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception during generating CORS ott", e);
				return null;
			}
			return token;
		}

		String userAgent = request.getHeader("User-Agent");
		String ipAddress = request.getRemoteAddr();
		return CSPersistenceAPIImpl.generateTempToken(zaid, zuid, "CORS-ONE_TIME_TOKEN", true, 30000, TokenType.cors_ott.dbValue(), userAgent, ipAddress, null);
	}



	public static String generateDomainSpecificTempToken(String zaid, String zuid, String details, boolean isTmpTicket, long validity, String tokenType, String userAgent, String ipAddress, String serviceurl) throws IAMException {		
		AuthToken.Builder authTokenB = AuthToken.newBuilder().setIpAddress(ipAddress).setUserAgent(userAgent).setTokenType(tokenType).setValidityPeriod(validity).setIsOneTimeToken(isTmpTicket).setServiceDomain(IAMUtil.getDomain(serviceurl));
		if(details != null){
			authTokenB.setAuthTokenDetails(AuthToken.AuthTokenDetails.newBuilder().setDetails(details).build());
		}			
		return RestProtoUtil.POST(Accounts.getAuthTokenURI(zaid, zuid),authTokenB.build()).getResourceInstance();
	}

	/**
	 * Finds a one-time token, optionally narrowed to a type, and returns it only while it is
	 * within its validity period. It returns null for a null token, a token that is not found, or
	 * an expired one.
	 */
	public static AuthToken validateTempToken(String tempToken, String tokenType) throws IAMException 
	{
		if(tempToken != null){
			Criteria criteria = new Criteria(RESOURCE.AUTHTOKEN.IS_ONE_TIME_TOKEN, true);
			if(tokenType != null){
				criteria.and(new Criteria(RESOURCE.AUTHTOKEN.TOKEN_TYPE, TokenType.valueOf(tokenType)));
			}
			AuthToken at = (AuthToken) RestProtoUtil.GET(RestProtoUtil.getAuthTokenURI(tempToken).getQueryString().setCriteria(criteria).addSubResource(RESOURCE.AUTHTOKENDETAILS.table()).build());			
			if( at != null){
				// The stored validity period is in seconds and is scaled to milliseconds before
				// being compared with the token's age. For example, a period of 300 allows 300000
				// ms after creation. A token with no period falls back to
				// Util.getTempTokenValidity().
				boolean isValid = System.currentTimeMillis() - at.getCreatedTime() <= (at.hasValidityPeriod()?at.getValidityPeriod():Util.getTempTokenValidity()) * 1000;
				if(isValid)
				{
					return at;
				}
				else
				{
					LOGGER.log(Level.FINE,"@@@@@Temp token gets invalidated or doesn''t have authtoken details. tokenid :: {0}, IsDetailsExists :: {1}, isValidTicket :: {2}",new Object[]{at.getTokenId(),at.hasAuthTokenDetails(),isValid});
					// An expired token is deleted as soon as it is looked up, so a later lookup of
					// the same token finds nothing and returns null.
					RestProtoUtil.DELETE(Accounts.getAuthTokenURI(at.getParent().getZaid(), at.getParent().getZuid(), at.getToken()));
					String previousToken = null;					
					// The cache entry for this token is dropped only when the stored details carry
					// a "prevToken" value. Details that are not JSON make the JSONObject
					// constructor throw.
					if(at.hasAuthTokenDetails() && (previousToken = new JSONObject(at.getAuthTokenDetails().getDetails()).optString("prevToken",null)) != null ) {
						Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(),MemCacheConstants.getTempTokenKey(tempToken,tokenType));
					}
				}
			}
		}		
		return null;
	}

	public static JSONObject validateRedisTempToken(String tempToken, String tokenType) {
		// Both values are required because the cache key is built from the token and its type
		// together.
		if(tokenType == null || tempToken == null) {
			return null;
		}

		String data = Util.cacheInternalAPI.getCache(MemCacheConstants.getOptionalPool(), MemCacheConstants.getTempTokenKey(tempToken,tokenType));

		if(data != null) {
			JSONObject json = new JSONObject(data);
			// optLong yields 0 when "expiry_time" is absent, so an entry without it counts as
			// expired and is deleted.
			if(System.currentTimeMillis() <= json.optLong("expiry_time")) {
				return json;
			}else {
				Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(), MemCacheConstants.getTempTokenKey(tempToken,tokenType));
			}
		}

		return null;
	}

	public static String generateRedisTempToken(String tokenType, String details, long validityInMillis) throws Exception {
		// The token is built from the current time and a random code and hashed to a SHA-512 hex
		// string.
		String tmptoken = CodecUtil.sha512Hex(CodecUtil.md5(String.valueOf(System.currentTimeMillis()), MailUtil.Generator.RandomCode.generate()));
		generateRedisTempToken(tokenType, tmptoken, details, validityInMillis);
		return tmptoken;
	}

	public static void generateRedisTempToken(String tokenType, String tmptoken, String details, long validityInMillis) throws Exception {
		JSONObject json = new JSONObject();
		// The expiry is written into the entry as well as given to the cache.
		// validateRedisTempToken checks only this stored time; for example, a validity of 600000
		// ms gives an expiry of now + 600000.
		json.put("expiry_time", System.currentTimeMillis()+validityInMillis);
		json.put("token_type", tokenType);
		json.put("details", details);

		Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.getOptionalPool(), MemCacheConstants.getTempTokenKey(tmptoken,tokenType), json.toString(), validityInMillis);
	}

	public static boolean updateRedisTempToken(String token, String details) {
		// This works on the token JSON already held for this thread, not on a fresh read from the
		// cache. The key's type comes from that JSON's "token_type". The thread-local object is
		// changed in place, so later reads in the same thread see the new details. It returns
		// false when the thread holds no token.
		JSONObject tempToken = (JSONObject) ThreadLocalObjects.getThreadLocal("temp_authtoken");
		if(tempToken != null) {
			tempToken.put("details", details);
			return Util.cacheInternalAPI.upsert(MemCacheConstants.getOptionalPool(), MemCacheConstants.getTempTokenKey(token,tempToken.optString("token_type")), tempToken.toString());
		}
		return false;
	}
	
	public static UserTokenPairDetails getUserTokenPairDetails(User user) throws ResourceException{
		String ticket = IAMUtil.getCurrentTicket();
		String rawADT = null;
		// Resolves the current ticket to its token pair. The parent token is the key under which
		// the pair's details are stored.
		TokenPairAuthToken userADT = Accounts.getTokenPairAuthTokenURI(user.getZaid(), user.getZUID(), "_@DOUBLE_SLASH@",ticket).GET();
		rawADT = userADT.getParent().getToken();
		return Accounts.getUserTokenPairDetailsURI(user.getZaid(), user.getZuid(),rawADT).GET();
	}

	public static void generateUserTokenPairDetails(User user,String details) throws ResourceException,JSONException{
		String ticket = IAMUtil.getCurrentTicket();
		if(Util.isValid(ticket)){
			TokenPairAuthToken userADT = Accounts.getTokenPairAuthTokenURI(user.getZaid(), user.getZUID(), "_@DOUBLE_SLASH@",ticket).GET();
			String rawADT = userADT.getParent().getToken();				
			com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails.Builder tokenPairDetails =  UserTokenPairDetails.newBuilder().setDetails(details);
			// This replaces the whole details string; upsertTokenPairDetails merges a single key
			// instead.
			Accounts.getUserTokenPairDetailsURI(user.getZaid(),user.getZUID(),rawADT).POSTONPUT(tokenPairDetails.build());
		}
	}

	/**
	 * Without a valid current ticket this does nothing. Otherwise it sets one key in the pair's
	 * details JSON and keeps the other keys.
	 */
	public static void upsertTokenPairDetails(String key,User user,String details) throws ResourceException,JSONException{
		String ticket = IAMUtil.getCurrentTicket();
		if(Util.isValid(ticket)){
			TokenPairAuthToken userADT = Accounts.getTokenPairAuthTokenURI(user.getZaid(), user.getZUID(), "_@DOUBLE_SLASH@",ticket).GET();
			String rawADT = userADT.getParent().getToken();
			UserTokenPairDetails tokenPDetails = Accounts.getUserTokenPairDetailsURI(user.getZaid(),user.getZUID(),rawADT).GET();
			// When no details record exists yet, a new JSON object is started.
			JSONObject obj = tokenPDetails!=null?new JSONObject(tokenPDetails.getDetails()):new JSONObject();
			obj.put(key, details);
			com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails.Builder tokenPairDetails =  UserTokenPairDetails.newBuilder().setDetails(obj.toString());
			Accounts.getUserTokenPairDetailsURI(user.getZaid(),user.getZUID(),rawADT).POSTONPUT(tokenPairDetails.build());
		}
	}

	public static String getTokenPairDetails(String key,User user) throws ResourceException,JSONException{
		String ticket = IAMUtil.getCurrentTicket();
		if(Util.isValid(ticket)){
			TokenPairAuthToken userADT = Accounts.getTokenPairAuthTokenURI(user.getZaid(), user.getZUID(), "_@DOUBLE_SLASH@",ticket).GET();
			String rawADT = userADT.getParent().getToken();
			UserTokenPairDetails tokenPDetails = Accounts.getUserTokenPairDetailsURI(user.getZaid(),user.getZUID(),rawADT).GET();
			if(tokenPDetails!=null){
				JSONObject obj = new JSONObject(tokenPDetails.getDetails());
				if(obj.has(key)){
					// Returns null when there is no valid ticket, no record, or no such key.
					return obj.getString(key);			
				}
			}		
		}
		return null;
	}
	
	public static void deleteTokenPairDetails(String key,User user) throws ResourceException,JSONException{
		String ticket = IAMUtil.getCurrentTicket();
		if(Util.isValid(ticket)){
			TokenPairAuthToken userADT = Accounts.getTokenPairAuthTokenURI(user.getZaid(), user.getZUID(), "_@DOUBLE_SLASH@",ticket).GET();
			String rawADT = userADT.getParent().getToken();
			UserTokenPairDetails tokenPDetails = Accounts.getUserTokenPairDetailsURI(user.getZaid(),user.getZUID(),rawADT).GET();
			if(tokenPDetails!=null){
				JSONObject obj = new JSONObject(tokenPDetails.getDetails());
				if(obj.has(key)){
					obj.remove(key);
					// When removing the key leaves the object empty, the record is deleted instead
					// of storing an empty object.
					if(obj.length() != 0 ){					
						com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails.Builder tokenPairDetails =  UserTokenPairDetails.newBuilder().setDetails(obj.toString());
						Accounts.getUserTokenPairDetailsURI(user.getZaid(),user.getZUID(),rawADT).PUT(tokenPairDetails.build());
					}else{
						Accounts.getUserTokenPairDetailsURI(user.getZaid(),user.getZUID(),rawADT).DELETE();
					}
				}
			}		
		}
	}

	public static void updateUserTokenPairDetails(User user,String details) throws ResourceException,JSONException{
		String ticket = IAMUtil.getCurrentTicket();
		if(Util.isValid(ticket)){
			TokenPairAuthToken userADT = Accounts.getTokenPairAuthTokenURI(user.getZaid(), user.getZUID(), "_@DOUBLE_SLASH@",ticket).GET();
			String rawADT = userADT.getParent().getToken();
			com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails.Builder tokenPairDetails =  UserTokenPairDetails.newBuilder().setDetails(details);
			Accounts.getUserTokenPairDetailsURI(user.getZaid(),user.getZUID(),rawADT).PUT(tokenPairDetails.build());	
		}
	}
	
	public static AuthToken getAuthTokenForTokenId(String tokenId, String tokenType, User user) throws IAMException
	{
		if(tokenId != null){
			// The lookup is limited to the given user's one-time tokens with this token id.
			Criteria criteria = new Criteria(RESOURCE.AUTHTOKEN.TOKEN_ID, tokenId).and(new Criteria(RESOURCE.AUTHTOKEN.IS_ONE_TIME_TOKEN, true));
			if(tokenType != null){
				criteria.and(new Criteria(RESOURCE.AUTHTOKEN.TOKEN_TYPE, TokenType.valueOf(tokenType)));
			}
			AuthToken at = (AuthToken) RestProtoUtil.GET(Accounts.getAuthTokenURI(user.getZaid(), user.getZUID()).getQueryString().setCriteria(criteria).addSubResource(RESOURCE.AUTHTOKENDETAILS.table()).build());
				if(at != null) {
					boolean isValid = System.currentTimeMillis() - at.getCreatedTime() <= (at.hasValidityPeriod() ? at.getValidityPeriod() : Util.getTempTokenValidity() ) *1000;
					if(isValid)
					{
						return at;
					}
					else
					{
						LOGGER.log(Level.FINE,"@@@@@Temp token gets invalidated or doesn''t have authtoken details. tokenid :: {0}, IsDetailsExists :: {1}, isValidTicket :: {2}",new Object[]{at.getTokenId(),at.hasAuthTokenDetails(),isValid});
						RestProtoUtil.DELETE(Accounts.getAuthTokenURI(at.getParent().getZaid(), at.getParent().getZuid(), at.getToken()));
					}
				}
		}
		return null;
	}
	

	public static JSONObject getTempTokenDetail() {

		Object tempToken = ThreadLocalObjects.getThreadLocal("temp_authtoken");

		if(tempToken != null && tempToken instanceof JSONObject) {
			JSONObject tokenDetails = (JSONObject) tempToken;
			// Details from a cached temp token are used when they are non-empty. Otherwise the
			// data of the stored temp token held for this thread is returned.
			if(IAMUtil.isValid(tokenDetails.optString("details"))){
				return new JSONObject(tokenDetails.getString("details"));
			}
		}

		return Util.getTempAuthTokenDataFromThreadLocal();
	}

	public static JSONObject getTempTokenDetail(User user) throws Exception{
		JSONObject tempTokenDetail = null;
		// Without a current ticket, details come from the temp token. With one, they come from the
		// token-pair details, and a missing record yields an empty object rather than null.
		if(!IAMUtil.isValid(IAMUtil.getCurrentTicket())){
			tempTokenDetail = getTempTokenDetail();
		}else{
			UserTokenPairDetails utpd = CSPersistenceAPIImpl.getUserTokenPairDetails(user);
			tempTokenDetail =  ((utpd!=null && utpd.hasDetails())?new JSONObject(utpd.getDetails()):new JSONObject());
		}
		return tempTokenDetail;
	}

	public static void updateTokenDetails(User user,JSONObject tempTokenDetail) throws JSONException, ResourceException, IAMException{
		// Writes back to the same store that getTempTokenDetail(User) reads from. For a cached
		// temp token, the key comes from the "_iamtt" cookie.
		if(!IAMUtil.isValid(IAMUtil.getCurrentTicket())){
			Object tempToken = ThreadLocalObjects.getThreadLocal("temp_authtoken");
			if(tempToken != null && tempToken instanceof JSONObject) {
				String token = IAMUtil.getCookie(IAMUtil.getCurrentRequest(), "_iamtt");
				CSPersistenceAPIImpl.updateRedisTempToken(token, tempTokenDetail.toString());
			}else{
				CSPersistenceAPIImpl.updateTempTokenDetails(user, Util.getTempAuthTokenFromThreadLocal().getToken(), tempTokenDetail.toString());
			}
		}else{
			CSPersistenceAPIImpl.generateUserTokenPairDetails(user,tempTokenDetail.toString());
		}
	}

	public static AuthToken getAuthTokenHavingTokenType(String tokenType, User user) throws IAMException{
		if(tokenType != null) {
			// Among the user's one-time tokens of this type, the query is ordered by creation time
			// before one is taken.
			AuthToken at = (AuthToken) RestProtoUtil.GET(Accounts.getAuthTokenURI(user.getZaid(), user.getZUID()).getQueryString().setCriteria(new Criteria(RESOURCE.AUTHTOKEN.TOKEN_TYPE, TokenType.valueOf(tokenType)).and(new Criteria(RESOURCE.AUTHTOKEN.IS_ONE_TIME_TOKEN, true))).setOrderBy(RESOURCE.AUTHTOKEN.CREATED_TIME.column(), false).addSubResource(RESOURCE.AUTHTOKENDETAILS.table()).build());
			if(at != null ) {

				boolean isValid = System.currentTimeMillis() - at.getCreatedTime() <= (at.hasValidityPeriod() ? at.getValidityPeriod() : Util.getTempTokenValidity()) * 1000;

				if(isValid)
				{
					return at;
				}
				else
				{
					LOGGER.log(Level.FINE,"@@@@@Temp token gets invalidated or doesn''t have authtoken details. tokentype :: {0}, IsDetailsExists :: {1}, isValidTicket :: {2}",new Object[]{at.getTokenType(),at.hasAuthTokenDetails(),isValid});
					RestProtoUtil.DELETE(Accounts.getAuthTokenURI(at.getParent().getZaid(), at.getParent().getZuid(), at.getToken()));
				}

			}
		}
		return null;
	}

	public static String getTempTokenForTokenId(String tokenId,String tokenType,User user) throws IAMException{
		if(tokenId != null){
			// Unlike the other lookups, this one returns only the token string and fetches no
			// details.
			AuthToken at = (AuthToken) RestProtoUtil.GET(Accounts.getAuthTokenURI(user.getZaid(), user.getZUID()).getQueryString().setCriteria(new Criteria(RESOURCE.AUTHTOKEN.TOKEN_ID, tokenId).and(new Criteria(RESOURCE.AUTHTOKEN.TOKEN_TYPE, TokenType.valueOf(tokenType))).and(new Criteria(RESOURCE.AUTHTOKEN.IS_ONE_TIME_TOKEN, true))).build());
			if( at != null) {
				boolean isValid = System.currentTimeMillis() - at.getCreatedTime() <= (at.hasValidityPeriod() ? at.getValidityPeriod() : Util.getTempTokenValidity() ) *1000;
				if(isValid)
				{
					return at.getToken();
				}
				else
				{
					LOGGER.log(Level.FINE,"@@@@@Temp token gets invalidated or doesn''t have authtoken details. tokenid :: {0}, IsDetailsExists :: {1}, isValidTicket :: {2}",new Object[]{at.getTokenId(),at.hasAuthTokenDetails(),isValid});
					RestProtoUtil.DELETE(Accounts.getAuthTokenURI(at.getParent().getZaid(), at.getParent().getZuid(), at.getToken()));
				}
			}
		}
		return null;
	}

	public static long getTokenIdForTempToken(String tempToken, User user) throws IAMException {
		AuthToken at = getTokenForTempToken(tempToken, user);
		// Returns -1 when no token is found.
		return at!=null ? at.getTokenId() : -1L;
	}

}

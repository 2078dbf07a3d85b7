/*
 * Static handlers that the resource layer calls through HandlerInfo while rows are written. Column
 * handlers read pparam.getColumnValue() and return the value to store. Row handlers fill in or
 * check pparam.getRow() and return it. A few hooks only cause side effects, such as syncing
 * OpenIDs to the agent resource, queuing password-history cleanup or clearing cached protos.
 * Rejections surface as ResourceException or IAMException. Several handlers first check migration
 * flags on the URI and pass the incoming value through unchanged, so migrated data keeps its
 * original IDs, IPs and time zones.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.ConditionalPolicy.DefaultPolicy;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto.Account.Group;
import com.zoho.accounts.AccountsProto.Account.User.OpenId;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto.ZAID.ZUID.SystemOpenId;
import com.zoho.accounts.actions.unauth.JCaptcha;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.accounts.internal.announcement.AnnouncementInterface;
import com.zoho.accounts.internal.tasks.PasswordHistoryCleanUpTask;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.internal.util.Util;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;
import com.zoho.resource.util.RESTConstants.HTTPHeader;

import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class CommonHandler {
	
	private static final Logger LOGGER = Logger.getLogger(CommonHandler.class.getName());
	
	/**
	 * Lower-cases strings using the default locale; null and non-string values are returned
	 * unchanged.
	 */
	public static Object toLowerCase(HandlerInfo pparam) throws Exception 
	{
		Object value = pparam.getColumnValue() ;
		
		if( value != null && value instanceof String )
		{
			return ((String) value).toLowerCase();
		}
		
		return value ;
	}
	public static Object trim(HandlerInfo pparam) throws Exception 
	{
		Object value = pparam.getColumnValue() ;
		
		if( value != null && value instanceof String )
		{
			return ((String) value).trim();
		}
		
		return value ;
	}
	
	/**
	 * The trimmed string is both matched and stored, so surrounding whitespace never reaches the
	 * column; a mismatch raises R104, and null or non-string values pass through untouched.
	 */
	public static Object checkSimpleString(HandlerInfo pparam) throws Exception 
	{
		Object value = pparam.getColumnValue() ;
		if(value != null && value instanceof String) {
			String valueStr = ((String) value).trim();
			if(!Util.SIMPLE_STRING_PATTERN.matcher(valueStr).matches())
				throw new ResourceException(ResourceException.ResourceErrorCode.R104);
			return valueStr;
		}
		return value ;
	}
	
	
	/**
	 * Only values of three or more characters are rewritten, with every underscore turned into a
	 * hyphen, e.g. "en_US" becomes "en-US"; shorter codes such as "en" and null are returned as
	 * is.
	 */
	public static String languageCodeFormat(HandlerInfo pparam) throws Exception {
		String languageCode = (String) pparam.getColumnValue();
		if(languageCode != null && languageCode.length() >=3) {
			int languageIndex = languageCode.indexOf('_');
			if (languageIndex != -1)
			{
				languageCode = languageCode.replace('_', '-');
			}
		}
		return languageCode;
	}
	
	/**
	 * A supplied role ID is kept only in migration mode, so references carried over from the
	 * source stay valid; in every other case, including a null value during migration, a fresh ID
	 * from UniqueIDGenerator replaces whatever was sent.
	 */
	public static synchronized Object handleRoleId(HandlerInfo pparam) throws Exception 
	{
		//Migration
		Object value = pparam.getColumnValue();
		
		if (value != null && URI.getCurrentURI() != null && URI.getCurrentURI().isMigrationMode()) 
		{
			return value;
		}
		
		return UniqueIDGenerator.getNextLongID();
	}

	/**
	 * Generates new captcha text and stores it beside a digest made of the row's difficulty level,
	 * "_C_" and the captcha's digest, so the stored digest also carries the difficulty level.
	 */
	public static Row generateCaptcha(HandlerInfo pparam) throws Exception 
	{
		Row row = pparam.getRow();
		
		AccountsDataObject.IAMAccountCaptchaDigest captchaDigest = new AccountsDataObject.IAMAccountCaptchaDigest(row);
		
		String captcha = JCaptcha.getCaptchaString();
		String digest = captchaDigest.getDifficultyLevel() + "_C_" + JCaptcha.getCaptchaDigest(captcha);
		
		row.set(Accounts.RESOURCE.CAPTCHA.CAPTCHA_TEXT.column(), captcha);
		row.set(Accounts.RESOURCE.CAPTCHA.CAPTCHA_DIGEST.column(), digest);
		
		return row;
	}
	
	/**
	 * Mirrors a user's OpenID into the agent-side SystemOpenId resource unless the account type is
	 * CLIENT. On PUT the target URI is built from the old message's zuid and OpenIdApl, so the
	 * existing entry is overwritten; on other operations it uses the current user's zuid and the
	 * new OpenIdApl.
	 */
	public static void handleOpenId(HandlerInfo pparam) throws Exception {
		
		AccountsDataObject.IAMAccountAuthUserOpenID openId = new AccountsDataObject.IAMAccountAuthUserOpenID(pparam.getRow());
		AccountsDataObject ado = (AccountsDataObject)pparam.getDataObject();
		Row userRow = ado.getRow(RESOURCE.USER.sqlname(),pparam.getRow());
		Row accountRow = ado.getRow(RESOURCE.ACCOUNT.sqlname(),userRow);
		AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
		AccountsDataObject.IAMUser user = new AccountsDataObject.IAMUser(userRow);
		if(!AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType())) {
			OpenId oldopenid = (OpenId)pparam.getOldMessage();
			SystemOpenId systemOpenId = SystemOpenId.newBuilder().setEmailId(openId.getEmailId()).setOpenId(openId.getOpenId())
					.setOpenIdApl(openId.getOpenIdApl()).setZuid(user.getZuid()).setIdp(openId.getIdp()).build();
			if(pparam.getOperationType().toString().equalsIgnoreCase("PUT"))
				AgentResource.getSystemOpenIdURI(account.getZaid(), oldopenid.getParent().getZuid(), oldopenid.getOpenIdApl()).POSTONPUT(systemOpenId);
			else AgentResource.getSystemOpenIdURI(account.getZaid(), user.getZuid(), openId.getOpenIdApl()).POSTONPUT(systemOpenId);
		}
	}
	/**
	 * Counterpart of handleOpenId: removes the agent-side SystemOpenId addressed by the deleted
	 * message's parent zaid, zuid and OpenIdApl.
	 */
	public static void deleteOpenId( HandlerInfo pparam) throws Exception {
		OpenId openId = (OpenId) pparam.getMessage();
		AgentResource.getSystemOpenIdURI(openId.getParent().getZaid(),
				openId.getParent().getZuid(), openId.getOpenIdApl()).DELETE();
	}
	
	/**
	 * Accepts a class name only if the class loads and implements AnnouncementInterface; an
	 * unknown class and a non-implementing class both raise Z101, and null passes through.
	 */
	public static String checkClassName( HandlerInfo pparam ) throws ClassNotFoundException, ResourceException, DataAccessException {
		String className = (String) pparam.getColumnValue();
		if(className != null){
			try{
				if(!AnnouncementInterface.class.isAssignableFrom(Class.forName(className)))
					throw new ResourceException(ResourceException.ResourceErrorCode.Z101, className + " is not implementing an interface 'AnnouncementInterface\'");
				else return className;
			}
			catch(ClassNotFoundException e){
				throw new ResourceException(ResourceException.ResourceErrorCode.Z101, className + " class is not found");
			}
		}
		return className;
	}
	/**
	 * Walks the data object from the password row up to its user and account rows, then queues
	 * PasswordHistoryCleanUpTask for that zaid and zuid instead of trimming history inline.
	 */
	public static void deleteOldPasswordHistory(HandlerInfo pparam) throws DataAccessException {
		AccountsDataObject ado = (AccountsDataObject) pparam.getDataObject();
		Row userRow = ado.getRow(RESOURCE.USER.sqlname(),pparam.getRow());
		AccountsDataObject.IAMUser iamUser = new AccountsDataObject.IAMUser(userRow);
		Row accountRow = ado.getRow(RESOURCE.ACCOUNT.sqlname(),userRow);
		AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
		PasswordHistoryCleanUpTask.enqueue(account.getZaid(), iamUser.getZuid());
	}
	
	//clears the cached proto data
	public static void clearAppRoleCache(HandlerInfo pparam){
		// Clears the whole ProtoUtil cache rather than a single entry, so later reads of app-role
		// protos do not see stale cached data.
		ProtoUtil.clearCache();
	}
	/**
	 * The zid must name either a user whose zaid matches this auth domain's account (U101 when
	 * missing or in another account) or a group found under that account (G101); any other zid
	 * type raises Z101.
	 */
	public static Row checkUserDomainZIDExists(HandlerInfo pparam) throws ResourceException, DataAccessException{
		Row row = pparam.getRow();
		AccountsDataObject.IAMAuthUserDomain userDomain = new AccountsDataObject.IAMAuthUserDomain(row);
		String zid = userDomain.getZuid();
		AccountsDataObject ado = (AccountsDataObject) pparam.getDataObject();
		Row adRow = ado.getRow(RESOURCE.AUTHDOMAIN.sqlname(),pparam.getRow());
		Row accountRow = ado.getRow(RESOURCE.ACCOUNT.sqlname(),adRow);
		AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
		String zaid = account.getZaid();
		if(userDomain.getZidType() == IAMUtil.ZIDType.USER.getOperationType()) {
			User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zid);
			if(user == null || !user.getZaid().equals(zaid))
				throw new IAMException(IAMErrorCode.U101, "User not exists in org");
		}
		else if(userDomain.getZidType() == IAMUtil.ZIDType.GROUP.getOperationType()) {
			Group group = Accounts.getGroupURI(zaid, zid).GET();
			if(group==null)
				throw new IAMException(IAMErrorCode.G101, "Group not exists in org");
		}
		else {
			throw new IAMException(IAMErrorCode.Z101, "Invalid zid");
		}
		return row;
	}
	
	/**
	 * The shorten ID is the first 8 characters of the Base64 SHA-512 of the URL after removing
	 * '/', '=' and '+', so the same URL always yields the same ID.
	 */
	public static Object generateShortenURL(HandlerInfo pparam) throws Exception{
		Row row = pparam.getRow();
		String surl = CodecUtil.sha512UsingBase64((String) row.get("URL")).replace("/", "").replace("=", "").replace("+", "");
		// With no expiry given, it defaults to now plus the configured number of days, 30 by
		// default: 30 × 86400000 = 2,592,000,000 ms; the L suffix keeps the product in long
		// arithmetic.
		if(row.get("EXPIRY_TIME") == null){
			row.set("EXPIRY_TIME",System.currentTimeMillis() + IAMUtil.getInt(AccountsConfiguration.getConfiguration("defualt.shortenurl.epiry.days","30")) * 86400000L);
		}
		row.set("SHORTEN_ID",surl.substring(0, 8));
		return row;
	}
	
	/**
	 * During cache, general, user or DC migration a supplied value is kept. Otherwise a JSON
	 * string is built from IPInfo for the client IP given by Util.getRemoteUserIPAddress, falling
	 * back to a bare IP_ADDRESS entry when no info is found, plus INITIATED_IP holding the
	 * request's remote address; with no current request both IPs are null.
	 */
	public static Object getCurrentIpInfo(HandlerInfo pparam) throws Exception{
		Object value = pparam.getColumnValue();
		if(value != null && ("true".equalsIgnoreCase(pparam.getURI().getHeader(HTTPHeader.CACHE_MIGRATION)) 
				|| HandlerUtil.isMigrationMode(pparam.getURI()) 
				|| HandlerUtil.isUserMigration(pparam.getURI())
				|| HandlerUtil.isDCMigration(pparam.getURI()))){
			return value;
		}
		else 
		{
			String user_ip = null, internal_ip = null;
			HttpServletRequest req = IAMUtil.getCurrentRequest();
			if(req != null)
			{
				internal_ip = req.getRemoteAddr();
				user_ip = Util.getRemoteUserIPAddress(req);
			}
			IPInfo ipinfo = IPInfo.getIPInfo(user_ip);
			JSONObject jobj = ipinfo != null ? ipinfo.getAsJson() : new JSONObject().put("IP_ADDRESS", user_ip);
			jobj.put("INITIATED_IP", internal_ip);
			return jobj.toString();
		}
	}
	
	/**
	 * TimeZone.getTimeZone returns GMT for IDs it does not recognise, so a value whose resolved ID
	 * differs from the input is treated as invalid, e.g. "Europe/Paris" passes while an unknown ID
	 * resolves to "GMT" and fails.
	 */
	public static String checkValidTimeZone(HandlerInfo pparam) throws Exception
	{
		String timeZone = (String) pparam.getColumnValue();
		if(timeZone != null && !HandlerUtil.isMigrationMode(pparam.getURI()) && !HandlerUtil.isUserMigration(pparam.getURI()) && !HandlerUtil.isDCMigration(pparam.getURI())) 
		{
			if(! TimeZone.getTimeZone(timeZone).getID().equals(timeZone)) 
			{
				IAMException ie = new IAMException(IAMException.IAMErrorCode.U165);
				LOGGER.log(Level.WARNING, "Invalid Location Timezone value provided : " + timeZone, ie );
				
				// Invalid values are always logged but rejected only when
				// invalid.location.timezone.throw.exception is "true"; by default the value is
				// stored as given.
				if("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("invalid.location.timezone.throw.exception", "false"))) 
				{
					throw ie;
				} 
			}
		}
		
		return timeZone;
	}
	
	/**
	 * Finds the owning account through the routing-policy or conditional-policy parent, depending
	 * on the row's table, then requires zidType 1 to name an existing user and zidType 2 an
	 * existing group of that account; any other type raises Z101.
	 */
	public static Row checkZIDExists(HandlerInfo pparam) throws Exception {
		Row row = pparam.getRow();
		Row policyRow = null;
		String zid=null;
		int zidType=-1;
		AccountsDataObject ado = (AccountsDataObject) pparam.getDataObject();
		if(Accounts.RESOURCE.ROUTINGPOLICYUSER.sqlname().equals(row.getTableName())){
			AccountsDataObject.IAMRoutingPolicyUser user = new AccountsDataObject.IAMRoutingPolicyUser(row);
			zid = user.getZid();
			zidType = user.getZidType();
			policyRow = ado.getRow(RESOURCE.ROUTINGPOLICY.sqlname(),pparam.getRow());
		}
		else {
			AccountsDataObject.IAMConditionalUser user = new AccountsDataObject.IAMConditionalUser(row);
			zid = user.getZid();
			zidType = user.getZidType();
			policyRow = ado.getRow(RESOURCE.CONDITIONALPOLICY.sqlname(),pparam.getRow());
		}
		Row accountRow = ado.getRow(RESOURCE.ACCOUNT.sqlname(),policyRow);
		AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
		if(zidType == 1) {
			com.zoho.accounts.AccountsProto.Account.User user  = (com.zoho.accounts.AccountsProto.Account.User) RestProtoUtil.GET(Accounts.getUserURI(account.getZaid(), zid));
			if(user==null)
				throw new IAMException(IAMErrorCode.U101, "User not exists in org");
		} else if(zidType == 2) {
			com.zoho.accounts.AccountsProto.Account.Group group  = (com.zoho.accounts.AccountsProto.Account.Group) RestProtoUtil.GET(Accounts.getGroupURI(account.getZaid(), zid));
			if(group==null)
				throw new IAMException(IAMErrorCode.G101, "Group not exists in org");
		} else {
			throw new IAMException(IAMErrorCode.Z101, "Invalid zid");
		}
		return row;
	}
	
	/**
	 * Policies whose display name matches a DefaultPolicy get that policy's fixed ID, so defaults
	 * share the same ID. Other routing, conditional and SAML rows get a generated ID, regenerated
	 * while it collides with any reserved default policy ID; rows from any other table take the
	 * first generated ID without that check.
	 */
	public static String handlePolicyAutoId(HandlerInfo pparam) throws Exception
	{
		String uniqueId = String.valueOf(UniqueIDGenerator.getNextLongID());
		Row row = pparam.getRow();
		String displayName = null;
		
		if(Accounts.RESOURCE.ROUTINGPOLICY.sqlname().equals(row.getTableName())){
			AccountsDataObject.IAMRoutingPolicy policy = new AccountsDataObject.IAMRoutingPolicy(row);
			displayName = policy.getDisplayName();
		}
		else if(Accounts.RESOURCE.CONDITIONALPOLICY.sqlname().equals(row.getTableName())){
			AccountsDataObject.IAMConditionalPolicy policy = new AccountsDataObject.IAMConditionalPolicy(row);
			displayName = policy.getDisplayName();
		}
		else if(Accounts.RESOURCE.SAMLAUTHENTICATION.sqlname().equals(row.getTableName())){
			AccountsDataObject.IAMSAMLAuthentication authentication = new AccountsDataObject.IAMSAMLAuthentication(row);
			displayName = authentication.getDisplayName();
		}
		else {
			return uniqueId;
		}
		DefaultPolicy defPolicy = DefaultPolicy.getPolicy(displayName);
		if(defPolicy != null) {
			return defPolicy.getPolicyId();
		}
		while(DefaultPolicy.getPolicyIds().contains(uniqueId)){
			uniqueId = String.valueOf(UniqueIDGenerator.getNextLongID());
		}
		return uniqueId;
	}
	
}

/*
 * Static hooks, each taking a HandlerInfo, that check, reshape or act on a resource write.
 * Column-value hooks return the value to store. Row hooks return the row, sometimes after setting
 * columns. Void hooks act or reject: they clear caches, mirror OpenIds to agent resources, queue
 * cleanup tasks or record space history. Rejection is by throwing ResourceException or
 * IAMException. Several hooks skip their checks or keep the incoming value when the URI marks
 * migration, user migration, DC migration or cache migration.
 */
package com.zoho.accounts.handler;

import com.adventnet.collaboration.Collaboration;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.actions.unauth.JCaptcha;
import com.zoho.accounts.datacenter.DataCenterCustomImpl;
import com.zoho.accounts.internal.AccountsService;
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
import com.zoho.resource.util.RESTConstants;

import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class CommonHandler {

    /**
     * Used only by validateEmoji to record values that contain surrogate characters.
     */
    private static final Logger LOGGER = Logger.getLogger(CommonHandler.class.getName());

    /**
     * Only String values are changed, using the default-locale toLowerCase; null and other types
     * come back as they are.
     */
    public static Object toLowerCase(HandlerInfo handlerInfo) throws Exception {
	Object value = handlerInfo.getColumnValue();
	if(value != null && value instanceof String) {
	    return ((String)value).toLowerCase();
	}
	return value;
    }
    
    /**
     * Strips leading and trailing whitespace from String values; anything else passes through
     * unchanged.
     */
    public static Object trim(HandlerInfo handlerInfo) throws Exception {
	Object value = handlerInfo.getColumnValue();
	if(value !=null && value instanceof String) {
	    return ((String)value).trim();
	}
	return value;
    }
    
    /**
     * Any supplementary code point, such as most emoji, is stored as a surrogate pair, so the
     * first surrogate found marks the whole value. R104 is thrown only when the restriction
     * setting parses as true; it defaults to "true", and any text other than "true" in any case
     * means false.
     */
    public static void validateEmoji(HandlerInfo handlerInfo) throws Exception {
	
	Object value = handlerInfo.getColumnValue();
	if(value !=null && value instanceof String) {
	    String name = (String)value;
	    for(int i=0;i<name.length();i++)
	    {
	       boolean result=Character.isSurrogate(name.charAt(i));
	       if(result)
	       {
		   LOGGER.log(Level.WARNING, "Invalid String found : {0}", new Object[] { value });
		   if(Boolean.valueOf(AccountsConfiguration.getConfiguration("iam.four.byte.character.restriction","true"))){
		      throw new ResourceException(ResourceException.ResourceErrorCode.R104);
		   }
		   
		   // Stopping at the first hit logs the value once rather than once per surrogate; with
		   // the restriction off, the value is accepted as is.
		   return;
	       }
	    }
	}
    }
    
    /**
     * Rejects a String that IAMUtil.containsURL flags with TPL010; null and non-String values
     * pass.
     */
    public static void validateFieldContainsURL(HandlerInfo handlerInfo) throws Exception {
	
	Object value = handlerInfo.getColumnValue();
	if(value != null && value instanceof String && IAMUtil.containsURL((String)value)) {
	    throw new IAMException(IAMException.IAMErrorCode.TPL010);
	}
    }
    
    /**
     * The pattern is tested on the trimmed text, so surrounding spaces never cause a rejection,
     * and the trimmed text is what gets stored.
     */
    public static Object checkSimpleString(HandlerInfo handlerInfo) throws Exception {
	Object value = handlerInfo.getColumnValue();
	if(value !=null && value instanceof String) {
	    String valueStr = ((String)value).trim();
	    if(!Util.SIMPLE_STRING_PATTERN.matcher(valueStr).matches()) {
		throw new ResourceException(ResourceException.ResourceErrorCode.R104);
	    }
	    return valueStr;
	}
	return value;
    }
    
    /**
     * Acts only when the URI's resource type matches the USERSYSTEMROLES table, ignoring case. It
     * finds the related row in the data object, reads its zuid and clears that user's cache with
     * the same URI. Other resource types do nothing.
     */
    public static void clearUserCache(HandlerInfo handlerInfo) throws DataAccessException {
	
	URI uri = handlerInfo.getURI();
	String zuid = null;
	if (uri != null && uri.getResourceType().equalsIgnoreCase(AppResource.RESOURCE.USERSYSTEMROLES.table())) {

	    AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
	    Row userRow = ado.getRow(AppResource.RESOURCE.USERSYSTEMROLES.sqlname(), handlerInfo.getRow());
	    AccountsDataObject.IAMUserSystemRoles user = new AccountsDataObject.IAMUserSystemRoles(userRow);
	    zuid = user != null ? user.getZuid() : null;
	}
	if (zuid != null) {
	    com.adventnet.iam.internal.Util.enhancedClearUserCache(zuid, uri); 
	}
    }
    
    /**
     * Only codes of three or more characters are touched, and every underscore becomes a hyphen:
     * "en_US" gives "en-US", while "en" or null is returned unchanged.
     */
    public static String languageCodeFormat(HandlerInfo handlerInfo) throws Exception {
	
    	String languageCode = (String) handlerInfo.getColumnValue();
    	
    	if (languageCode != null && languageCode.length() >= 3) {
    	    int languageIndex = languageCode.indexOf('_');
    	    if (languageIndex != -1) {
    		languageCode = languageCode.replace('_', '-');
    	    }
    	}
    	return languageCode;
    }
    
    /**
     * A supplied value survives only when the current URI is in migration mode. Otherwise a fresh
     * ID always replaces it, so clients cannot choose role IDs. The method is synchronized on the
     * class.
     */
    public static synchronized Object handleRoleId(HandlerInfo handlerInfo) throws Exception {
	
	Object value = handlerInfo.getColumnValue();
    	if(value != null && URI.getCurrentURI() != null && URI.getCurrentURI().isMigrationMode()) {
    	    return value;
    	}
    	return UniqueIDGenerator.getNextLongID();
    }
    /**
     * Fills the row with new captcha text and a digest prefixed by the difficulty level and "_C_",
     * so level 2 gives "2_C_" followed by the digest. The same row object is returned.
     */
    public static Row generateCaptcha(HandlerInfo handlerInfo) throws Exception {
	
	Row row = handlerInfo.getRow();
	AccountsDataObject.IAMAccountCaptchaDigest account = new AccountsDataObject.IAMAccountCaptchaDigest(row);
	String captcha = JCaptcha.getCaptchaString();
	String digest = account.getDifficultyLevel() + "_C_" + JCaptcha.getCaptchaDigest(captcha);
	row.set(Accounts.RESOURCE.CAPTCHA.CAPTCHA_TEXT.column(), captcha);
	row.set(Accounts.RESOURCE.CAPTCHA.CAPTCHA_DIGEST.column(), digest);
	return row;
    }	
    
	/**
	 * Copies a user's OpenId to the agent-side SystemOpenId resource; accounts of type CLIENT are
	 * skipped. The user and account rows come from the data object, found through the OpenId row.
	 */
	public static void handleOpenId(HandlerInfo handlerInfo) throws Exception { 
		
	 AccountsDataObject.IAMAccountAuthUserOpenID openId = new AccountsDataObject.IAMAccountAuthUserOpenID(handlerInfo.getRow());
	 AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
	 Row userRow = ado.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
	 Row accountRow = ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow);
	 AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
	 AccountsDataObject.IAMUser user = new AccountsDataObject.IAMUser(userRow);
	 
	 
	if(!AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType())) {
	AccountsProto.Account.User.OpenId oldopenid = (AccountsProto.Account.User.OpenId) handlerInfo.getOldMessage();
	       
	 AgentResourceProto.ZAID.ZUID.SystemOpenId systemOpenId = AgentResourceProto.ZAID.ZUID.SystemOpenId.newBuilder()
										.setEmailId(openId.getEmailId())
										.setOpenId(openId.getOpenId())
										.setOpenIdApl(openId.getOpenIdApl())
										.setZuid(user.getZuid())
										.setIdp(openId.getIdp())
										.build();
	  // On PUT, the target URI uses the old message's parent zuid and old OpenIdApl, so the entry
	  // stored under the previous key is the one written. Other operations use the current user
	  // and new apl.
	  if(handlerInfo.getOperationType().toString().equalsIgnoreCase("PUT")) { 	
     
     AgentResource.getSystemOpenIdURI(account.getZaid(),oldopenid.getParent().getZuid(), oldopenid.getOpenIdApl()).POSTONPUT(systemOpenId);
	 } else {
     
     	AgentResource.getSystemOpenIdURI(account.getZaid(), user.getZuid(), openId.getOpenIdApl()).POSTONPUT(systemOpenId);
	 }
	}
   }
	
	/**
	 * String.valueOf turns a missing attribute into "null", so EXPIRY_TIME is cleared only when
	 * clear.expirytime is literally "true", ignoring case.
	 */
	public static Row changeExpiryValue(HandlerInfo handlerInfo) throws Exception{
		
		if ("true".equalsIgnoreCase(String.valueOf(handlerInfo.getURI().getAttribute("clear.expirytime")))) {
			handlerInfo.getRow().set(AccountsInternal.RESOURCE.CACHEDATASTORE.EXPIRY_TIME.column(), null);
		}
		return handlerInfo.getRow();
	}

	/**
	 * Counterpart of handleOpenId for deletes: removes the agent-side SystemOpenId found from the
	 * message's parent zaid, zuid and OpenIdApl.
	 */
	public static void deleteOpenId(HandlerInfo handlerInfo) throws Exception {

		AccountsProto.Account.User.OpenId openId = (AccountsProto.Account.User.OpenId) handlerInfo.getMessage();

		AgentResource.getSystemOpenIdURI(openId.getParent().getZaid(),openId.getParent().getZuid(), openId.getOpenIdApl()).DELETE();
	}
      
	/**
	 * Null passes through. Otherwise Class.forName must load the class, which also initialises it,
	 * and the class must implement AnnouncementInterface. Either failure becomes a Z101
	 * ResourceException with a message.
	 */
	public static String checkClassName(HandlerInfo handlerInfo) throws ClassNotFoundException, ResourceException, DataAccessException {
      String className=(String) handlerInfo.getColumnValue(); 
    if(className!=null) {
    try{
    	if (!AnnouncementInterface.class.isAssignableFrom(Class.forName(className))) {
	    throw new ResourceException(ResourceException.ResourceErrorCode.Z101,
            className + " is not implementing an interface 'AnnouncementInterface'");
      }
  } catch (ClassNotFoundException e) {
              throw new ResourceException(ResourceException.ResourceErrorCode.Z101,
                     className+" class is not found");
  }
  }
  return className;
   }


    /**
     * No rows are deleted here: the user's zuid and account's zaid are resolved through the data
     * object and handed to PasswordHistoryCleanUpTask.enqueue.
     */
    public static void deleteOldPasswordHistory(HandlerInfo handlerInfo) throws DataAccessException {
	AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
	Row userRow = ado.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
	AccountsDataObject.IAMUser user = new AccountsDataObject.IAMUser(userRow);
	Row accountRow = ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow);
	AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
	PasswordHistoryCleanUpTask.enqueue(account.getZaid(), user.getZuid());
    }
    
    /**
     * The HandlerInfo is ignored; the whole ProtoUtil cache is cleared on every call.
     */
    public static void clearAppRoleCache(HandlerInfo handlerInfo) {
	ProtoUtil.clearCache();
    }
    
    /**
     * The account is reached by walking from this row to its AUTHDOMAIN row and then to the
     * ACCOUNT row. A user member must exist in that same zaid, or U101 is thrown, and must not be
     * an agent user (U161). A group must be found by GET (G101). Any other zid type gives Z101.
     */
    public static Row checkUserDomainZIDExists(HandlerInfo handlerInfo) throws ResourceException, DataAccessException {
	Row row = handlerInfo.getRow();
	AccountsDataObject.IAMAuthUserDomain userDomain = new AccountsDataObject.IAMAuthUserDomain(row);
	String zid=userDomain.getZuid();
	AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
	Row adRow = ado.getRow(Accounts.RESOURCE.AUTHDOMAIN.sqlname(), handlerInfo.getRow());
	Row accountRow = ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), adRow);
	AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
	String zaid=account.getZaid();
	
	if (userDomain.getZidType().intValue() == IAMUtil.ZIDType.USER.getOperationType()) {
	    User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zid);
	    if (user != null && user.getZaid().equals(zaid)) {
		if (AccountsConstants.UserType.AGENTUSER == user.getUserType()) {
		    throw new IAMException(IAMException.IAMErrorCode.U161,"Agent User not allowed to add in to AuthDomain policy");
		}
		// Status checks are skipped in any of the three migration modes, so migrated closed or
		// unconfirmed users can still be added.
		if(!HandlerUtil.isMigrationMode(handlerInfo.getURI()) && !HandlerUtil.isUserMigration(handlerInfo.getURI()) && !HandlerUtil.isDCMigration(handlerInfo.getURI())) {
		// user status 5 is rejected as closed, 0 as unconfirmed
		if (user.isClosed() || 5 == user.getUserStatus()) {
		    throw new IAMException(IAMException.IAMErrorCode.U145);
		} else if (0 == user.getUserStatus()) {
		    throw new IAMException(IAMException.IAMErrorCode.U120);
		}
	    }
		
	    } else {
		throw new IAMException(IAMException.IAMErrorCode.U101, "User not exists in org");
	    }
	} else if (userDomain.getZidType().intValue() == IAMUtil.ZIDType.GROUP.getOperationType()) {
		// The group lookup is scoped to the account's zaid, so a group of another org returns
		// nothing here.
		AccountsProto.Account.Group group=Accounts.getGroupURI(zaid,zid).GET();
	    if (group == null) {
		throw new IAMException(IAMException.IAMErrorCode.G101, "Group not exists in org");
	    }
	} else {
	    throw new IAMException(IAMException.IAMErrorCode.Z101, "Invalid zid");
	}
	return row;
    }
    
    /**
     * The id comes from the SHA-512 Base64 of the URL with '/', '=' and '+' removed, so the same
     * URL always yields the same id. A missing expiry defaults to now plus the configured days in
     * milliseconds; 30 days adds 2,592,000,000 ms, and the 24L keeps this in long arithmetic.
     */
    public static Row generateShortenURL(HandlerInfo handlerInfo) throws Exception {
	
	Row row = handlerInfo.getRow();
	String surl=CodecUtil.sha512UsingBase64((String)(row.get("URL"))).replace("/","").replace("=","").replace("+","");
    	if(row.get("EXPIRY_TIME")==null) {
        row.set("EXPIRY_TIME",System.currentTimeMillis()+(IAMUtil.getInt(AccountsConfiguration.getConfiguration("defualt.shortenurl.epiry.days", "30"))*24L*60*60*1000L));
    	}
		// Only the first 8 characters of the filtered hash are kept as the short id.
		row.set("SHORTEN_ID", surl.substring(0,8));
    	return row;
    }
    
    /**
     * An existing value is kept when the cache-migration header is "true" or any migration mode is
     * set; a null value is always recomputed. Otherwise it builds a JSON string holding the user's
     * IP info plus INITIATED_IP, the request's remote address.
     */
    public static Object getCurrentIpInfo(HandlerInfo handlerInfo) throws Exception {
	Object value = handlerInfo.getColumnValue();
	if(value != null && ("true".equalsIgnoreCase(handlerInfo.getURI().getHeader(RESTConstants.HTTPHeader.CACHE_MIGRATION)) || HandlerUtil.isMigrationMode(handlerInfo.getURI()) || HandlerUtil.isUserMigration(handlerInfo.getURI())|| HandlerUtil.isDCMigration(handlerInfo.getURI()))) {  
	    return value;
	}
 
    String user_ip=null;
	String internal_ip=null;
    HttpServletRequest req = IAMUtil.getCurrentRequest();
    if (req != null) {
	internal_ip = req.getRemoteAddr();
    	// The GTRI URI attribute takes precedence; only when it is absent is the user IP derived
    	// from the request.
    	if((user_ip=(String)handlerInfo.getURI().getAttribute("GTRI"))==null) {
    	    user_ip=Util.getRemoteUserIPAddress(req);
    	}
    }
    IPInfo ipinfo=IPInfo.getIPInfo(user_ip);
    
    // When IPInfo has no entry, only IP_ADDRESS is recorded. With no current request both IPs are
    // null, and org.json drops a key that is put with null.
    JSONObject jobj=ipinfo!=null?ipinfo.getAsJson():(new JSONObject()).put("IP_ADDRESS", user_ip);
   return jobj.put("INITIATED_IP",internal_ip).toString();
    }

    /**
     * Outside migration, portal-org-merge, user-migration and DC-migration modes, only IDs that
     * TimeZone.getTimeZone returns unchanged are accepted. Unknown IDs fall back to "GMT", so
     * "Mars/Base" fails with U165 while "Asia/Kolkata" passes. Accepted IDs are then mapped
     * through updateToLatestTimeZone.
     */
    public static String checkValidTimeZone(HandlerInfo handlerInfo) throws Exception {
	String timeZone = (String) handlerInfo.getColumnValue();
	if (timeZone !=null && (!(HandlerUtil.isMigrationMode(handlerInfo.getURI()) || HandlerUtil.isPortalOrgMerge(handlerInfo.getURI()) || HandlerUtil.isUserMigration(handlerInfo.getURI()) || HandlerUtil.isDCMigration(handlerInfo.getURI())))) {
	    if (!TimeZone.getTimeZone(timeZone).getID().equals(timeZone)) {
	        throw new IAMException(IAMException.IAMErrorCode.U165);
	    } else {
	    	timeZone = com.adventnet.iam.internal.Util.updateToLatestTimeZone(timeZone);
	    }
	}
      return timeZone;
    }


    /**
     * DC migration skips all checks. The table name picks the routing-policy or conditional-policy
     * member wrapper and its parent policy row, and the account is reached through that policy
     * row. Type 1 must be an existing non-agent user and type 2 an existing group; anything else
     * gives Z101.
     */
    public static Row checkZIDExists(HandlerInfo handlerInfo) throws Exception {
	Row row = handlerInfo.getRow();
	if(HandlerUtil.isDCMigration(handlerInfo.getURI())) {
		return row;
	}
	Row policyRow = null;
	String zid = null;
	int zidType = -1;
	AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
	if (Accounts.RESOURCE.ROUTINGPOLICYUSER.sqlname().equals(row.getTableName())) {
	    AccountsDataObject.IAMRoutingPolicyUser user = new AccountsDataObject.IAMRoutingPolicyUser(row);
	    zid = user.getZid();
	    zidType = user.getZidType();
	    policyRow = ado.getRow(Accounts.RESOURCE.ROUTINGPOLICY.sqlname(), handlerInfo.getRow());
	}
	else {
	    AccountsDataObject.IAMConditionalUser user = new AccountsDataObject.IAMConditionalUser(row);
	    zid = user.getZid();
	    zidType = user.getZidType();
	    policyRow = ado.getRow(Accounts.RESOURCE.CONDITIONALPOLICY.sqlname(), handlerInfo.getRow());
	}
	Row accountRow = ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), policyRow);
	AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
	// zid type 1 is a user, 2 is a group
	if (zidType == 1) {
	    // Unlike checkUserDomainZIDExists, the user is fetched by a zaid-scoped REST GET and no
	    // status checks are made.
	    AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(Accounts.getUserURI(account.getZaid(), zid));
	    if (user == null) {
		throw new IAMException(IAMException.IAMErrorCode.U101, "User not exists in org");
	    }
	    if (AccountsConstants.UserType.AGENTUSER.getValue().equals(user.getUserType())) {
	    	throw new IAMException(IAMException.IAMErrorCode.U161, "Agent User not allowed to add in to policy");
	    }
	}
	else if (zidType == 2) {
	    AccountsProto.Account.Group group = (AccountsProto.Account.Group) RestProtoUtil.GET(Accounts.getGroupURI(account.getZaid(), zid));
	    if (group == null) {
		throw new IAMException(IAMException.IAMErrorCode.G101, "Group not exists in org");
	    }
	}
    else {
	    throw new IAMException(IAMException.IAMErrorCode.Z101, "Invalid zid");
    }
	return row;
    }
    
    /**
     * A valid supplied id, or any id during DC migration, is kept. Tables other than the two
     * policy tables get a generated id directly.
     */
    public static String handlePolicyAutoId(HandlerInfo handlerInfo) throws Exception {
	String policyId = (String) handlerInfo.getColumnValue();
	if(HandlerUtil.isDCMigration(handlerInfo.getURI()) || IAMUtil.isValid(policyId)) {
	    return policyId;
	}
	String uniqueId = String.valueOf(UniqueIDGenerator.getNextLongID());
	Row row = handlerInfo.getRow();
	String displayName = null;
	if (Accounts.RESOURCE.ROUTINGPOLICY.sqlname().equals(row.getTableName())) {
	    AccountsDataObject.IAMRoutingPolicy policy = new AccountsDataObject.IAMRoutingPolicy(row);
	    displayName = policy.getDisplayName();
	}
	else if(Accounts.RESOURCE.CONDITIONALPOLICY.sqlname().equals(row.getTableName()))
	{
	        AccountsDataObject.IAMConditionalPolicy policy = new AccountsDataObject.IAMConditionalPolicy(row);
		displayName = policy.getDisplayName();
	}
	else
	{
	    return uniqueId;
	}
	// A display name matching a default policy always gets that default's fixed id, so the same
	// default policy gets the same id each time.
	ConditionalPolicy.DefaultPolicy defPolicy = ConditionalPolicy.DefaultPolicy.getPolicy(displayName);
	if (defPolicy != null) {
	    return defPolicy.getPolicyId();
	}else
	{
	    // keep generating until the id does not collide with a default policy id
	    while(true){
		if(!ConditionalPolicy.DefaultPolicy.getPolicyIds().contains(uniqueId))
		{
	    	    break;
		}
	    	uniqueId = String.valueOf(UniqueIDGenerator.getNextLongID());
	    }
	    return uniqueId;
	}
    }
    
    /**
     * Only a configuration whose name matches a Space key, ignoring case, is checked: its value
     * must be an existing data space in the CollaborationBean, or Z101 is thrown. Other
     * configurations pass unchanged.
     */
    public static Row validateSpaceHistory(HandlerInfo handlerInfo) throws Exception {
	Row row = handlerInfo.getRow();
	AccountsDataObject.IAMAppConfiguration newConfig = new AccountsDataObject.IAMAppConfiguration(row);
    for (AccountsService.Space space : AccountsService.Space.values()) {
	if(!(space.getKey().equalsIgnoreCase(newConfig.getConfigName()))) {
	    continue;
	}
	Collaboration collab = (Collaboration) BeanUtil.lookup("CollaborationBean");
	if (!collab.dataSpaceExists(newConfig.getConfigValue()) ){
	    throw new IAMException(IAMException.IAMErrorCode.Z101, "Space does not exist");
	}
	// At most one space is handled; the loop stops at the first matching key.
	break;
	}
    	return row;
    }
    
    /**
     * For the matching space that has a history set, the new value is added to the set
     * getSpaceHistory returns. The set is then joined with commas and written to the AaaServer
     * configuration under the space's history key. A value already present leaves the set
     * unchanged.
     */
    public static void addSpaceHistory(HandlerInfo handlerInfo) throws Exception {
	Row row = handlerInfo.getRow();
	AccountsDataObject.IAMAppConfiguration newConfig = new AccountsDataObject.IAMAppConfiguration(row);
    for (AccountsService.Space space : AccountsService.Space.values()) {
	if(space.getSpaceHistory()==null || !(space.getKey().equalsIgnoreCase(newConfig.getConfigName()))) {
	    continue;
	}
	Set<String> tempSpaceHistory = space.getSpaceHistory();
	tempSpaceHistory.add(newConfig.getConfigValue());
	com.zoho.iam2.rest.RestProtoUtil.POSTonPUT(AppResource.getConfigurationURI("AaaServer",space.getSpaceHistoryKey()),AppResourceProto.App.Configuration.newBuilder().setConfigName(space.getSpaceHistoryKey()).setConfigValue(String.join(",", tempSpaceHistory)).build());
	break;
	}
    }
    
    /**
     * All handling is delegated to the DataCenterCustomImpl instance, keyed by the row's table
     * name.
     */
    public static void handleCustomMigration(HandlerInfo handlerInfo) throws Exception{
    	DataCenterCustomImpl.getInstance().handleResourceCustomization(handlerInfo, handlerInfo.getRow().getTableName());
    }
}

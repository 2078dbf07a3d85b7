/*
 * Keeps a central DL server's record of which data centre owns each email, screen name, domain and
 * open ID in step with local writes. The add and update handlers, called with a HandlerInfo for
 * the row or column being written, ask postLockToDLServer to claim the new value; it reads a Redis
 * cache or else posts to the server, and throws when the value belongs to another DC. Delete and
 * update handlers release old values by queueing CLEAR tasks through clearDLCache. Each claim and
 * each release pushes its opposite task onto a per-thread list under LOCK_STACK, which the two
 * rollback methods resubmit to the executor. The remaining public methods read locations, domains,
 * services, user details and configurations of other DCs from the same server.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.dispatcher.DCLUpdateTask;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.data.AccountsDataObject;
import com.zoho.protobuf.Message;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.cluster.Node;
import com.zoho.resource.cluster.RedisNode;
import com.zoho.resource.internal.HandlerInfo;
import com.zoho.resource.redis.JedisPoolUtil;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.util.ThreadLocalObjects;
import com.zoho.resource.util.logs.LogsRequestThreadlocal;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class GeoDCHandler {
	
	/**
	 * Body of every lock POST, shared by all threads and requests; it stays null until setPostBody
	 * is called.
	 */
	private static String postBody = null;
	/**
	 * Only stored by setPersistBody and handed out by getPersistPostBody; nothing in this class
	 * sends it.
	 */
	private static String persistPostBody = null;
	/**
	 * Module name under which _getUserLocation reads the fan-out switch from AppConfiguration.
	 */
	private static String DCL_MODULE_NAME = "DLServer";

	/**
	 * A request header whose value Boolean.valueOf reads as true turns off the DL server claim for
	 * every resource type; see isGeoDCOverriden.
	 */
	public static final String OVERRIDE_GEODC_HANDLER = "X-Override-GeoDC";
	/**
	 * Prefix of the per-resource override headers; the lower-cased resource name is appended, e.g.
	 * X-Override-GeoDC-screenname for SCREEN_NAME.
	 */
	public static final String OVERRIDE_GEODC_HANDLER_RTYPE_PFX =  "X-Override-GeoDC-";
	
	/**
	 * Thread-local key of the list of undo tasks that storeLockStack builds and the rollback
	 * methods replay.
	 */
	public static final String LOCK_STACK = "dcl_lockstk";
	/**
	 * URI attribute that, when set to the string true, makes the screen name add and delete
	 * handlers skip the DL server.
	 */
	public static final String SKIP_GEODC_SCREENNAME_CALL = "skip.GeoDC.screenname.call";

	/**
	 * Resource types known to the DL server: the resource name forms URL paths, cache keys and
	 * task types, while the readable name goes into error messages. OPENID and SYSTEM_OPENID carry
	 * the same two names, so they reach the same server path and the same cache entries.
	 */
	public enum DLRESOURCE {
		EMAIL("email"),
		SCREEN_NAME("screenname","username"),
		DOMAIN("domain"),
		OPENID("systemopenid", "openid"),
		SYSTEM_OPENID("systemopenid","openid");
		
		private String rName = null;
		private String userReadbable = null;
		private DLRESOURCE(String value) {
			rName = value;
			userReadbable = value;
		}
		private DLRESOURCE(String value, String userReadableRname) {
			rName = value;
			userReadbable = userReadableRname;
		}
		@Override
		public String toString() {
			return rName;
		}
		public String getResourceName() {
			return rName;
		}
		public String getUserReadbleResourceName() {
			return userReadbable;
		}
	}
	private static final Logger LOGGER = Logger.getLogger(GeoDCHandler.class.getName());
	
	/**
	 * Pre-add handler for a user email: strips the email when configured, refuses blocked partner
	 * domains with Z116, encodes it and claims it on the DL server. Only an IAMException with
	 * Z112, Z116, U130 or U162 reaches the caller; any other failure is logged and the row is
	 * returned unchanged, so an unreachable DL server does not stop the add.
	 */
	public static Row addUserEmail(HandlerInfo handlerInfo) throws Exception{
		Row emailRow = (Row) handlerInfo.getRow();
		try{
			if(_isGeoDCHandlerEnabled(handlerInfo)){
				String emailID = getStrippedEmail((String) emailRow.get(AgentResource.RESOURCE.EMAIL.EMAIL_ID.column()));
				
				if(isBlockedPartnerDomain(IAMUtil.getDomainFromEmail(emailID))) {
					throw new IAMException(IAMException.IAMErrorCode.Z116);
				}
				
				// Encoding comes after the domain check so the check sees the plain address;
				// deleteUserEmail and updateUserEmail build the same strip-then-encode form, so
				// claims and releases hit the same entry.
				emailID = Util.encodeUnsafeCharacters(emailID);
				postLockToDLServer(DLRESOURCE.EMAIL, emailID, handlerInfo);
			} 
		}catch(Exception re){
			if (re instanceof IAMException && (((IAMException) re).getErrorCodeObj() == IAMException.IAMErrorCode.Z112||
					((IAMException) re).getErrorCodeObj() == IAMException.IAMErrorCode.Z116||
					((IAMException) re).getErrorCodeObj() == IAMException.IAMErrorCode.U130 ||
					((IAMException) re).getErrorCodeObj() == IAMException.IAMErrorCode.U162
					)) {
				throw re;
			}
			LOGGER.log(Level.SEVERE, "exception during adding email", re);
		}
		return emailRow;
	}
	
	/**
	 * Claims the encoded domain name; only Z112 is rethrown, and every other failure is logged
	 * while the row is still returned.
	 */
	public static Row addDomain(HandlerInfo handlerInfo) throws Exception{
		Row domainRow = (Row) handlerInfo.getRow();
		try{
			if(_isGeoDCHandlerEnabled(handlerInfo)){
				String domain = (String) domainRow.get(Accounts.RESOURCE.DOMAIN.DOMAIN.column());
				domain = Util.encodeUnsafeCharacters(domain);
				postLockToDLServer(DLRESOURCE.DOMAIN, domain, handlerInfo);
			} 
		}catch(Exception re){
			if (re instanceof IAMException && ((IAMException) re).getErrorCodeObj() == IAMException.IAMErrorCode.Z112) {
				throw re;
			}
			LOGGER.log(Level.SEVERE, "exception during adding domain", re);
		}
		return domainRow;
	}
	/**
	 * The open ID is claimed in its auto perma-link form, the same form updateOpenID claims and
	 * releases.
	 */
	public static Row addOpenID(HandlerInfo handlerInfo) throws Exception{
		Row openIDRow = (Row) handlerInfo.getRow();
		try{
			if(_isGeoDCHandlerEnabled(handlerInfo)){
				String openID = (String) openIDRow.get(Accounts.RESOURCE.OPENID.OPEN_ID.column());
				openID = AccountsUtil.computeAutoPermaLink(openID);
				postLockToDLServer(DLRESOURCE.OPENID, openID, handlerInfo);
			} 
		}catch(Exception re){
			if (re instanceof IAMException && ((IAMException) re).getErrorCodeObj() == IAMException.IAMErrorCode.Z112) {
				throw re;
			}
			LOGGER.log(Level.SEVERE, "exception during adding openid", re);
		}
		return openIDRow;
	}
	
	/**
	 * Claims the raw screen name, without encoding, unless the skip attribute is set; the catch
	 * rethrows a ResourceException carrying Z112 and only logs anything else.
	 */
	public static Row addScreenName(HandlerInfo handlerInfo) throws Exception{
		Row screenNameRow = (Row) handlerInfo.getRow();
		try{
			String screenName = (String) screenNameRow.get(Accounts.RESOURCE.SCREENNAME.SCREEN_NAME.column());
			if (_isGeoDCHandlerEnabled(handlerInfo) && !isScreennameCallSkipped(handlerInfo)) {
				if(!postLockToDLServer(DLRESOURCE.SCREEN_NAME, screenName, handlerInfo)) {
					throw new ResourceException(DLRESOURCE.SCREEN_NAME.getUserReadbleResourceName(), IAMException.IAMErrorCode.Z112, I18NUtil.getMessage("IAM.ERROR.DIFFERENT.REGION",DLRESOURCE.SCREEN_NAME.getUserReadbleResourceName()));
				}
			}
		} catch (Exception re) {
			if (re instanceof ResourceException && ((ResourceException) re).getErrorCodeObj() == IAMException.IAMErrorCode.Z112) {
				throw re;
			}
			LOGGER.log(Level.SEVERE, "exception during adding screenname", re);
		}
		return screenNameRow;
	}
	
	/**
	 * Mobile screen names share the SCREEN_NAME resource, so a mobile number and a screen name
	 * with the same text contend for one entry. The claim is skipped when the
	 * SKIP_PREHANDLER_CHECK attribute is the string true.
	 */
	public static Row addMobileScreenName(HandlerInfo handlerInfo) throws Exception{
		Row screenNameRow = (Row) handlerInfo.getRow();
		try{
			String mobileScreenName =  (String) screenNameRow.get(Accounts.RESOURCE.MOBILESCREENNAME.MOBILE_SCREEN_NAME.column());
			if (_isGeoDCHandlerEnabled(handlerInfo) && !"true".equals(handlerInfo.getURI().getAttribute(AccountsInternalConst.Attributes.SKIP_PREHANDLER_CHECK.getValue()))) {
				if(!postLockToDLServer(DLRESOURCE.SCREEN_NAME, mobileScreenName, handlerInfo)) {
					throw new IAMException(DLRESOURCE.SCREEN_NAME.getUserReadbleResourceName(), IAMException.IAMErrorCode.Z112, I18NUtil.getMessage("IAM.ERROR.DIFFERENT.REGION",DLRESOURCE.SCREEN_NAME.getUserReadbleResourceName()));
				}
			}
		} catch (Exception re) {
			if (re instanceof IAMException && ((IAMException) re).getErrorCodeObj() == IAMException.IAMErrorCode.Z112) {
				throw re;
			}
			LOGGER.log(Level.SEVERE, "exception during adding mobile screenname", re);
		}
		return screenNameRow;
	}

	/**
	 * Queues a CLEAR of the email's DL entry and records a POPULATE undo task through
	 * clearDLCache. Failures are only logged, so a delete never fails because of this handler.
	 */
	public static void deleteUserEmail(HandlerInfo handlerInfo) throws Exception{
		AccountsProto.Account.User.UserEmail emailID = (AccountsProto.Account.User.UserEmail) handlerInfo.getMessage();
		try{
			if(_isGeoDCHandlerEnabled(handlerInfo)){
				// Extra logging only, switched on by the debug.delete.mobile configuration.
				if("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("debug.delete.mobile", "false"))){
					LOGGER.log(Level.INFO,"calling schedule task in geo handler for user email:"+emailID.getEmailId());
				}
				clearDLCache(DLRESOURCE.EMAIL, Util.encodeUnsafeCharacters(getStrippedEmail(emailID.getEmailId())));
			} 
		}catch(Exception e){
			LOGGER.log(Level.SEVERE, "exception during removing email cache", e);
		}
	}
	
	/**
	 * Releases the entry under the message's auto perma-link field.
	 */
	public static void deleteOpenID(HandlerInfo handlerInfo) throws Exception{
		AccountsProto.Account.User.OpenId openID = (AccountsProto.Account.User.OpenId) handlerInfo.getMessage();
		try{
			if(_isGeoDCHandlerEnabled(handlerInfo)){
				clearDLCache(DLRESOURCE.OPENID, openID.getOpenIdApl());
			} 
		}catch(Exception e){
			LOGGER.log(Level.SEVERE, "exception during removing openid cache", e);
		}
	}
	
	/**
	 * Releases the encoded domain name, the same form addDomain claims.
	 */
	public static void deleteDomain(HandlerInfo handlerInfo) throws Exception{
		AccountsProto.Account.Domain domain = (AccountsProto.Account.Domain) handlerInfo.getMessage();
		try{
			String domainName = domain.getDomain();
			if(_isGeoDCHandlerEnabled(handlerInfo)){
				if("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("debug.delete.mobile", "false"))){
					LOGGER.log(Level.INFO,"calling schedule task in geo handler for domain: {0}",domainName);
				}
				domainName = Util.encodeUnsafeCharacters(domainName);
				clearDLCache(DLRESOURCE.DOMAIN, domainName);
			} 
		}catch(Exception e){
			LOGGER.log(Level.SEVERE, "exception during removing domain cache", e);
		}
	}
	
	/**
	 * When the screen name also serves as an email id, its EMAIL entry is released too, under the
	 * unencoded screen name.
	 */
	public static void deleteScreenName(HandlerInfo handlerInfo) throws Exception{
		AccountsProto.Account.User.ScreenName screenName = (AccountsProto.Account.User.ScreenName) handlerInfo.getMessage();
		try{
			if(_isGeoDCHandlerEnabled(handlerInfo) && !isScreennameCallSkipped(handlerInfo)){
				clearDLCache(DLRESOURCE.SCREEN_NAME, screenName.getScreenName());
				if(screenName.getIsZohoEmailId()) {
					clearDLCache(DLRESOURCE.EMAIL, screenName.getScreenName());
				}
			} 
		}catch(Exception e){
			LOGGER.log(Level.SEVERE, "exception during removing screenname cache", e);
		}
	}
	
	/**
	 * Releases the mobile number from the shared SCREEN_NAME resource; failures are only logged.
	 */
	public static void deleteMobileScreenName(HandlerInfo handlerInfo) throws Exception{
		AccountsProto.Account.User.MobileScreenName screenName = (AccountsProto.Account.User.MobileScreenName) handlerInfo.getMessage();
		try{
			if(_isGeoDCHandlerEnabled(handlerInfo)){
				if("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("debug.delete.mobile", "false"))){
					LOGGER.log(Level.INFO,"calling schedule task in geo handler for mobile screen name:"+screenName.getMobileScreenName());
				}
				clearDLCache(DLRESOURCE.SCREEN_NAME, screenName.getMobileScreenName());
			} 
		}catch(Exception e){
			LOGGER.log(Level.SEVERE, "exception during removing mobile screenname cache", e);
		}
	}
	
	/**
	 * Runs only for a non-null new value. The old email comes from re-reading the current resource
	 * through the URI; when new and old differ, the new one is claimed first and the old one
	 * released only after that returns, so a Z112 or Z116 leaves the old entry in place. The
	 * equality test compares the values before stripping and encoding.
	 */
	public static void updateUserEmail(HandlerInfo handlerInfo) throws Exception{
		String newEmail = (String) handlerInfo.getColumnValue();
		if(newEmail != null && _isGeoDCHandlerEnabled(handlerInfo)){
			try{
				// getEmailFromMessage accepts user email, open ID and system open ID messages and
				// returns null for any other type.
				String oldEmail = getEmailFromMessage(handlerInfo.getURI().GET());
				if(!newEmail.equals(oldEmail)){
					String strippedNewEmail = getStrippedEmail(newEmail);
					if(isBlockedPartnerDomain(IAMUtil.getDomainFromEmail(strippedNewEmail))) {
						throw new IAMException(IAMException.IAMErrorCode.Z116);
					}
					oldEmail = Util.encodeUnsafeCharacters(getStrippedEmail(oldEmail));
					strippedNewEmail = Util.encodeUnsafeCharacters(strippedNewEmail);
					if(postLockToDLServer(DLRESOURCE.EMAIL, strippedNewEmail, handlerInfo)){
						clearDLCache(DLRESOURCE.EMAIL, oldEmail);
					}
				}
			}catch(Exception re){
				if (re instanceof IAMException && (((IAMException) re).getErrorCodeObj() == IAMException.IAMErrorCode.Z112||
						((IAMException) re).getErrorCodeObj() == IAMException.IAMErrorCode.Z116)) {
					throw re;
				}
				LOGGER.log(Level.SEVERE, "exception during updating email cache", re);
			}
		}
	}

	/**
	 * Compares the raw open IDs, then claims and releases their perma-link forms; only Z112 is
	 * rethrown.
	 */
	public static void updateOpenID(HandlerInfo handlerInfo) throws Exception{
		String newOpenId = (String) handlerInfo.getColumnValue();
		if(newOpenId != null && _isGeoDCHandlerEnabled(handlerInfo)){
			try{
				String oldOpenId = ((AccountsProto.Account.User.OpenId) handlerInfo.getURI().GET()).getOpenId();
				if(!newOpenId.equals(oldOpenId)){
					newOpenId = AccountsUtil.computeAutoPermaLink(newOpenId);
					oldOpenId = AccountsUtil.computeAutoPermaLink(oldOpenId);
					if(postLockToDLServer(DLRESOURCE.OPENID, newOpenId,handlerInfo)){
						clearDLCache(DLRESOURCE.OPENID, oldOpenId);
					}
				}
			}catch(Exception re){
				if (re instanceof IAMException && ((IAMException) re).getErrorCodeObj() == IAMException.IAMErrorCode.Z112) {
					throw re;
				}
				LOGGER.log(Level.SEVERE, "exception during removing email cache", re);
			}
		}
	}
	
	/**
	 * Unlike most handlers it tests isGeoDCHandlerEnabled and the client portal check directly, so
	 * the X-Dl-Migration attribute does not switch it off.
	 */
	public static void updateDomain(HandlerInfo handlerInfo) throws Exception{
		String newDomain = (String) handlerInfo.getColumnValue();
		if(newDomain != null && isGeoDCHandlerEnabled() && !isClientPortalUser(handlerInfo)){
			try{
				String oldDomain = ((AccountsProto.Account.Domain) handlerInfo.getURI().GET()).getDomain();
				if(!newDomain.equals(oldDomain)){
					newDomain = Util.encodeUnsafeCharacters(newDomain);
					oldDomain = Util.encodeUnsafeCharacters(oldDomain);
					if(postLockToDLServer(DLRESOURCE.DOMAIN, newDomain,handlerInfo)){
						clearDLCache(DLRESOURCE.DOMAIN, oldDomain);
					}
				}
			}catch(Exception re){
				if (re instanceof IAMException && ((IAMException) re).getErrorCodeObj() == IAMException.IAMErrorCode.Z112) {
					throw re;
				}
				LOGGER.log(Level.SEVERE, "exception during removing email cache", re);
			}
		}
	}

	/**
	 * After claiming the new name it releases the old SCREEN_NAME entry and, when the old record
	 * is flagged as an email id, the old EMAIL entry as well.
	 */
	public static void updateScreenName(HandlerInfo handlerInfo) throws Exception{
		String newScreenName = (String) handlerInfo.getColumnValue();
		if(newScreenName != null && _isGeoDCHandlerEnabled(handlerInfo)){
			try{
				AccountsProto.Account.User.ScreenName screenName = (AccountsProto.Account.User.ScreenName) handlerInfo.getURI().GET();
				String oldScreenName = screenName.getScreenName();
				if(!newScreenName.equals(oldScreenName)){
					if(postLockToDLServer(DLRESOURCE.SCREEN_NAME, newScreenName,handlerInfo)){
						clearDLCache(DLRESOURCE.SCREEN_NAME, oldScreenName);
						if(screenName.getIsZohoEmailId()) {
							clearDLCache(DLRESOURCE.EMAIL, oldScreenName);
						}
					}
				}
			}catch(Exception re){
				if (re instanceof IAMException && ((IAMException) re).getErrorCodeObj() == IAMException.IAMErrorCode.Z112) {
					throw re;
				}
				LOGGER.log(Level.SEVERE, "exception during removing email cache", re);
			}
		}
	}
	
	/**
	 * Also bypasses the migration-mode test, and honours SKIP_PREHANDLER_CHECK the same way
	 * addMobileScreenName does.
	 */
	public static void updateMobileScreenName(HandlerInfo handlerInfo) throws Exception{
		String newScreenName = (String) handlerInfo.getColumnValue();
		if(newScreenName != null && isGeoDCHandlerEnabled() && !isClientPortalUser(handlerInfo) && !"true".equals(handlerInfo.getURI().getAttribute(AccountsInternalConst.Attributes.SKIP_PREHANDLER_CHECK.getValue()))){
			try{
				AccountsProto.Account.User.MobileScreenName screenName = (AccountsProto.Account.User.MobileScreenName) handlerInfo.getURI().GET();
				String oldScreenName = screenName.getMobileScreenName();
				if(!newScreenName.equals(oldScreenName)){
					if(!postLockToDLServer(DLRESOURCE.SCREEN_NAME, newScreenName,handlerInfo)){
						throw new IAMException(DLRESOURCE.SCREEN_NAME.getUserReadbleResourceName(), IAMException.IAMErrorCode.Z112, I18NUtil.getMessage("IAM.ERROR.DIFFERENT.REGION",DLRESOURCE.SCREEN_NAME.getUserReadbleResourceName()));
					}
					clearDLCache(DLRESOURCE.SCREEN_NAME, oldScreenName);
				}
			}catch(Exception re){
				if (re instanceof IAMException && ((ResourceException) re).getErrorCodeObj() == IAMException.IAMErrorCode.Z112) {
					throw re;
				}
				LOGGER.log(Level.SEVERE, "exception during removing mobile screenname cache", re);
			}
		}
	}
	
	/**
	 * Runs when a DC location row is written: only a row for this server's own location, compared
	 * ignoring case, triggers key generation, but DCLUtil's configurations are reloaded for every
	 * row; failures are only logged.
	 */
	public static void generateDCPrivateKey(HandlerInfo handlerInfo) throws Exception { 
		Row locationRow = (Row) handlerInfo.getRow();
		try{
			if(DCLUtil.getLocation() != null && DCLUtil.getLocation().equalsIgnoreCase((String)locationRow.get(SystemResource.RESOURCE.DCLOCATION.LOCATION.column()))){
				generateDCSymmetricKey();
			}
			DCLUtil.reinitConfigurations();
		}catch(Exception re){
			LOGGER.log(Level.SEVERE, "exception during generating dc key", re);
		}    
	}

	/**
	 * Reads the base URL from configuration and adds a trailing slash when it is missing, e.g. a
	 * base ending in v1 becomes v1/, so callers can append resource paths directly.
	 */
	public static String getDLServerURL() {
		String iamDLServerURL = AccountsConfiguration.getConfiguration("iam.dlserver.url", "http://dlserver.example:8080/DLServer/v1/");
		return iamDLServerURL.endsWith("/")?iamDLServerURL:iamDLServerURL+"/";
	}
	
	/**
	 * Typed configuration flag that is false when unset.
	 */
	public static boolean isGeoDCUniqueIDGenerationOn() {
		return (boolean) AccountsConfiguration.getConfigurationTyped("iam.dlserver.uidgen.status", false);
	}
	
	/**
	 * Gate used by most handlers: the global switch must be on, the account must not be a client
	 * portal account and the request must not be in DL migration mode.
	 */
	public static boolean _isGeoDCHandlerEnabled(HandlerInfo handlerInfo) {
		return isGeoDCHandlerEnabled() && !isClientPortalUser(handlerInfo) && !isDLMigrationMode(handlerInfo);
	}
	
	/**
	 * True only when the URI attribute X-Dl-Migration is exactly the string true; a missing
	 * attribute gives false.
	 */
	public static boolean isDLMigrationMode(HandlerInfo handlerInfo){
		if(handlerInfo.getURI().hasAttribute("X-Dl-Migration")){
			return "true".equals(handlerInfo.getURI().getAttribute("X-Dl-Migration"));
		}
		return false;
	}
	
	public static boolean isGeoDCHandlerEnabled() {
		return (boolean) AccountsConfiguration.getConfigurationTyped("iam.dlserver.status", false);
	}

	/**
	 * True when a URI is present and any of three signals is set: the per-resource override
	 * header, the general override header, or the user migration mode attribute reading as true.
	 * Boolean.valueOf gives false for a missing header, so only the text true in any letter case
	 * counts.
	 */
	public static boolean isGeoDCOverriden(URI uri, DLRESOURCE resource) {
		return ( uri != null && (
							isResourceExcluded(uri, resource.getResourceName()) || 
							Boolean.valueOf(uri.getHeader(OVERRIDE_GEODC_HANDLER)) ||
							(
								uri.getAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue())!=null &&
								Boolean.valueOf(uri.getAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue()).toString())
							)
							
						)
					);
	}
	
	/**
	 * E.g. for SCREEN_NAME the header read is X-Override-GeoDC-screenname; the lower-casing keeps
	 * the header name fixed whatever case the resource name uses.
	 */
	private static boolean isResourceExcluded(URI uri, String resource){
		return Boolean.valueOf(uri.getHeader(OVERRIDE_GEODC_HANDLER_RTYPE_PFX+resource.toLowerCase()));
	}
	
	/**
	 * True only when the URI exists and carries SKIP_GEODC_SCREENNAME_CALL set to the exact string
	 * true.
	 */
	public static boolean isScreennameCallSkipped(HandlerInfo handlerInfo) {
		if(handlerInfo.getURI() != null && handlerInfo.getURI().hasAttribute(SKIP_GEODC_SCREENNAME_CALL)) {
			return "true".equals(handlerInfo.getURI().getAttribute(SKIP_GEODC_SCREENNAME_CALL));
		}
		return false;
	}
	
	/**
	 * Claims entity for this DC. Unless overridden, a non-empty cached location means another DC
	 * holds it; otherwise a signed POST of postBody returns JSON with status, location and two
	 * domain permissions. A failed call is only logged and leaves status true, so the claim goes
	 * through. A false status throws Z112; every path past that check records a CLEAR undo task,
	 * and an email whose domain is refused then throws U130 or U162. A normal return is therefore
	 * always true.
	 */
	public static boolean postLockToDLServer(DLRESOURCE resource, String entity, HandlerInfo hInfo) throws ResourceException{
		boolean status = true;
		boolean domainAllowed = true;
		boolean is_domain_allowed_in_other_dc = true;
		String relativeURL = resource + "/" + entity;
		String response = null;
		String uLocation = null;
		if(!isGeoDCOverriden(hInfo.getURI(), resource)){
			try{
				// Cache entries are keyed by resource and a hash of the entity; see
				// getFromDCLAgentCache.
				String cachedLocation = getFromDCLAgentCache(resource, entity);
				if(cachedLocation != null && !cachedLocation.isEmpty()){
					status = false;
					uLocation = cachedLocation;
				} else {
					// The query string starts with ? and each optional parameter ends in &, so
					// rsreq can always be appended last.
					String url = getDLServerURL() + relativeURL + "?";

					// The same signature goes into the authorization header and, when the flag is
					// on, into the iscsignature parameter.
					String iscSignature = SecurityUtil.sign();
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("ZS-SystemAuthorization", "SystemAuth "+iscSignature);
					if(com.adventnet.iam.internal.Util.isParamIscSignatureEnabled()) {
						url = url+"iscsignature="+iscSignature+"&";
					}
					url = url + "rsreq=" + LogsRequestThreadlocal.getRequestID();
					response = CSUtil.connectAndPost(url, getDLServerTimeout(), postBody, null, headers, "application/json;charset=UTF-8");

					JSONObject responseJ = new JSONObject(response);

					status = responseJ.optBoolean("status");
					// Missing keys keep the defaults of true, so a response without these keys
					// never blocks an email.
					domainAllowed = responseJ.has("is_domain_allowed")?responseJ.optBoolean("is_domain_allowed"):domainAllowed;
					uLocation = responseJ.has("location")?responseJ.optString("location"):null;
					is_domain_allowed_in_other_dc = responseJ.has("is_domain_allowed_other_dc") ? responseJ.optBoolean("is_domain_allowed_other_dc") : is_domain_allowed_in_other_dc;
				}
			}catch(Exception e){
				LOGGER.log(Level.SEVERE, "@@DCL E01 :: exception during getting lock for "+relativeURL+" response :: "+response, e);
			}
		}
		else
		{
			// With the claim overridden no server call is made; a POPULATE task is queued instead
			// and status stays true, so a CLEAR undo task is still recorded below. Type and id are
			// split at the first slash, e.g. domain/example.com gives domain and example.com,
			// which holds because no resource name contains a slash.
			DCLUpdateTask populateTask = new DCLUpdateTask(DCLUpdateTask.Mode.POPULATE, relativeURL.substring(0, relativeURL.indexOf('/')), relativeURL.substring(relativeURL.indexOf('/') + 1, relativeURL.length()));
			try{
				TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.DCLUpdateExecutor).submitTask(populateTask);
			}catch(Exception e){
				LOGGER.log(Level.SEVERE, "@@DCL EXE01 Exception while adding task for "+relativeURL+" response :: "+response, e);
			}
		}
		// The message names the entity as an email, a mobile number or a username by testing its
		// format, and includes the holding DC in upper case when one is known.
		if (!status) {
			if(isDebugModeOn(resource)){
				LOGGER.log(Level.WARNING,"@@DCL D01 :: could not get lock for "+relativeURL);
			}
			if(IAMUtil.isValid(uLocation))
			{
				throw new IAMException(resource.getUserReadbleResourceName(), IAMException.IAMErrorCode.Z112, 
										I18NUtil.getMessage("IAM.ERROR.DIFFERENT.SPECIFIC.REGION", 
												(Util.isValidEmailId(entity)) ? I18NUtil.getMessage("IAM.EMAIL.ADDR") :
													((Util.isValidPhoneNumber(entity)) ? I18NUtil.getMessage("IAM.MOBILE") : I18NUtil.getMessage("IAM.USERNAME")),//No I18N
														uLocation.toUpperCase()), 
										uLocation.toUpperCase());
			}
			else
			{
				throw new IAMException(resource.getUserReadbleResourceName(), IAMException.IAMErrorCode.Z112, 
										I18NUtil.getMessage("IAM.ERROR.DIFFERENT.REGION",
												(Util.isValidEmailId(entity)) ? I18NUtil.getMessage("IAM.EMAIL.ADDR") :
													((Util.isValidPhoneNumber(entity)) ? I18NUtil.getMessage("IAM.MOBILE") : I18NUtil.getMessage("IAM.USERNAME"))));
			}
		}
		else if(DLRESOURCE.EMAIL.equals(resource)
				&& (!domainAllowed || !is_domain_allowed_in_other_dc))
		{
			if(isDebugModeOn(resource)) {				
				LOGGER.log(Level.WARNING, "@@DCL D01 :: could not get lock for email domain "+relativeURL);//No I18N
			}
			
			// The claim was granted, so its CLEAR undo task is stored before either refusal is
			// thrown, letting a rollback release it.
			storeLockStack(new DCLUpdateTask(DCLUpdateTask.Mode.CLEAR,resource.getResourceName(), entity));
			
			if(!domainAllowed)
			{
				throw new IAMException(IAMException.IAMErrorCode.U130, I18NUtil.getMessage("IAM.ERROR.SIGNUP.DOMAIN.RESTRICTED.MESSAGE"));
			}
			
			if(!is_domain_allowed_in_other_dc)
			{
				// The holding location is left in a thread-local for later readers; the domain
				// shown in the message is the text after the first @.
				ThreadLocalObjects.addToThreadLocal("location", uLocation);
				throw new IAMException(resource.getUserReadbleResourceName(), IAMException.IAMErrorCode.U162, I18NUtil.getMessage("IAM.SIGNUP.ERROR.ORG.BLOCKED.DOMAIN.IN.OTHER.DCS", entity.split("@")[1], uLocation.toUpperCase()), uLocation.toUpperCase()); //No I18n
			}
		}
		else
		{
			storeLockStack(new DCLUpdateTask(DCLUpdateTask.Mode.CLEAR,resource.getResourceName(), entity));
		}
		return status;
	}
	
	/**
	 * Resubmits every undo task recorded on this thread except those whose type and id match the
	 * given resource and entity, ignoring case. The list is not emptied, so a second call submits
	 * the same tasks again.
	 */
	public static void rollbackLockStack(HandlerInfo handlerInfo, DLRESOURCE resource, String entity) {
		  if(_isGeoDCHandlerEnabled(handlerInfo)){
			URI uri = handlerInfo.getURI();
			if(uri != null){
				ArrayList<DCLUpdateTask> taskList = (ArrayList<DCLUpdateTask>) ThreadLocalObjects.getThreadLocal(LOCK_STACK);
				if(taskList != null) {
					for (DCLUpdateTask task : taskList) 
					{
						if (!(task.getResourceType().equalsIgnoreCase(resource.getResourceName()) && task.getIdentifier().equalsIgnoreCase(entity))) 
						{
							try {
								LOGGER.log(Level.INFO, "rolling back " + task);
								TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.DCLUpdateExecutor).submitTask(task);
							} catch (Exception ex) {
								LOGGER.log(Level.WARNING, "Exception occured during DCL transaction rollback", ex);
							}
						}
					}	
				}
			}
		}
	}
	
	/**
	 * Same as rollbackLockStack without the exclusion; each failed submission is logged and the
	 * loop goes on.
	 */
	public static void rollbackFullLockStack(HandlerInfo handlerInfo) {
		  if(_isGeoDCHandlerEnabled(handlerInfo)){
			URI uri = handlerInfo.getURI();
			if(uri != null){
				ArrayList<DCLUpdateTask> taskList = (ArrayList<DCLUpdateTask>) ThreadLocalObjects.getThreadLocal(LOCK_STACK);
				if(taskList != null) {
					for (DCLUpdateTask task : taskList) 
					{
						try {
							LOGGER.log(Level.INFO, "rolling back " + task);
							TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.DCLUpdateExecutor).submitTask(task);
						} catch (Exception ex) {
							LOGGER.log(Level.WARNING, "Exception occured during DCL transaction rollback", ex);
						}
						
					}	
				}
			}
		}
	}
		
	/**
	 * Creates the thread-local list on first use and appends tasks in call order; nothing in this
	 * class removes entries.
	 */
	private static void storeLockStack(DCLUpdateTask task) 
	{
		if(ThreadLocalObjects.getThreadLocal(LOCK_STACK) == null) 
		{
			ThreadLocalObjects.addToThreadLocal(LOCK_STACK, new ArrayList<DCLUpdateTask>());
		}
		((ArrayList<DCLUpdateTask>)ThreadLocalObjects.getThreadLocal(LOCK_STACK)).add(task);
	}
	  
	/**
	 * Debug logging is on for a resource when either the global flag or its own flag, e.g.
	 * iam.dlserver.debug.email, is set.
	 */
	private static boolean isDebugModeOn(DLRESOURCE resource) {
		return 	(boolean) AccountsConfiguration.getConfigurationTyped("iam.dlserver.debug.all", false) ||
				(boolean) AccountsConfiguration.getConfigurationTyped("iam.dlserver.debug."+resource.getResourceName(), false);
	}
	
	/**
	 * Timeout passed to every DL server call; 5000 when unset.
	 */
	public static int getDLServerTimeout(){
		return  (int) AccountsConfiguration.getConfigurationTyped("iam.dlserver.timeout", 5000);
	}
	
	/**
	 * Reads the location stored for entity from the DCL Redis pool. The key is the resource name,
	 * a slash, the SHA-512 hex of the entity and the suffix _d, and the node is chosen by that
	 * key. Returns null when no node is found, no value is stored or the read fails.
	 */
	private static String getFromDCLAgentCache(DLRESOURCE resource, String entity){
		String value = null;
		try{
			String key = resource.getResourceName() + "/" + IAMUtil.sha512Hex(new String[] {entity}) + "_d";
			Node rNode = JedisPoolUtil.getCorrectNode(JedisPoolUtil.Pools.DCL_POOL, key);
			if(rNode != null) {
				value = ((RedisNode)rNode).get(key);
			}
		} catch(Exception e){
			LOGGER.log(Level.SEVERE, "exception during getting from dcl agent cache", e);
		}
		return value;
	}

	/**
	 * Looks up the DC of a login id: after stripping, a value with an @ is treated as an email and
	 * any other as a screen name, so a stripped email is looked up by its local part as a screen
	 * name. Unlike getUserLocationFromOpenID it does not check the global switch.
	 */
	public static SystemResourceProto.DCLocation getUserLocation(String emailOrUserName){
		try{
			if(emailOrUserName == null) { return null; }

			DLRESOURCE dlResource = DLRESOURCE.SCREEN_NAME; 
			String strippedEmail = getStrippedEmail(emailOrUserName);
			
			if(strippedEmail.contains("@")){
				dlResource = DLRESOURCE.EMAIL;
			}
			
			return _getUserLocation(dlResource, strippedEmail);
		}catch(Exception re){
			LOGGER.log(Level.SEVERE, "exception during adding email", re);
		}
		return null;
	}
	
	public static SystemResourceProto.DCLocation getUserLocationFromOpenID(String openID){
		try{
			if(openID == null || !isGeoDCHandlerEnabled() ) { return null; }
			
			return _getUserLocation(DLRESOURCE.SYSTEM_OPENID,openID);
		}catch(Exception re){
			LOGGER.log(Level.SEVERE, "exception during adding email", re);
		}
		return null;
	}
	
	/**
	 * Tries the cache first and returns its location when DCLUtil knows it; otherwise it asks the
	 * DL server only when the fan-out flag is the string true. Only emails are encoded before
	 * going into the URL. Returns null for a null entity, a false status, an unknown location or
	 * any failure.
	 */
	public static SystemResourceProto.DCLocation _getUserLocation(DLRESOURCE resource, String entity){
		try{
			if(entity == null) { return null; }

			String location = getFromDCLAgentCache(resource, entity);

			if(location != null && DCLUtil.getDCLocation(location)!=null){
				return DCLUtil.getDCLocation(location);
			}
			
			if (!AppConfiguration.getConfiguration(DCL_MODULE_NAME, "iam.dlserver.fanout.get", "false").equals("true")){
				return null;
			}
			
			if(resource == DLRESOURCE.EMAIL) {
				entity = Util.encodeUnsafeCharacters(entity);
			}

			String url = getDLServerURL() + resource.getResourceName() + "/" + entity + "?";
			String iscSignature = SecurityUtil.sign();
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("ZS-SystemAuthorization", "SystemAuth "+iscSignature);
			if(com.adventnet.iam.internal.Util.isParamIscSignatureEnabled()) {
				url = url+"iscsignature="+iscSignature+"&";
			}
			url = url + "rsreq=" + LogsRequestThreadlocal.getRequestID();
			JSONObject json = new JSONObject(CSUtil.connectAndGet(url, getDLServerTimeout(), headers));

			if(json == null || !json.optBoolean("status")){
				return null;
			}
			return DCLUtil.getDCLocation(json.getString("location"));
		}catch(Exception re){
			LOGGER.log(Level.SEVERE, "exception during getting user location based on" + resource, re);
		}
		return null;
	}

	/**
	 * Adds direct=true to the query and returns the whole response when its status is true; null
	 * for a null domain, a false status or any failure.
	 */
	public static JSONObject getDomain(String domain){
		try{
			if(domain == null) { return null; }
			domain = Util.encodeUnsafeCharacters(domain);
			String url = getDLServerURL() + DLRESOURCE.DOMAIN.getResourceName() + "/" + domain + "?";
			String iscSignature = SecurityUtil.sign();
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("ZS-SystemAuthorization", "SystemAuth "+iscSignature);
			if(com.adventnet.iam.internal.Util.isParamIscSignatureEnabled()) {
				url = url+"iscsignature="+iscSignature+"&";
			}
			url = url + "direct=true&rsreq=" + LogsRequestThreadlocal.getRequestID();
			JSONObject json = new JSONObject(CSUtil.connectAndGet(url, getDLServerTimeout(), null));
			if(json == null || !json.optBoolean("status")){
				return null;
			}
			return json;
		}catch(Exception re){
			LOGGER.log(Level.SEVERE, "exception during adding email", re);
		}
		return null;
	}
	
	/**
	 * The services of every DC as the DL server lists them: "data" holds one entry a DC, with
	 * its "dc" and its "services". Null when the call fails.
	 */
	public static JSONObject getServicesAcrossDCs() {
		return getFromDLServer("services");//No I18N
	}

	/**
	 * What the DL server knows of the email's account in the other DCs ("userExists" and the
	 * "userDetails" of its DC and ZOID). Null when the call fails.
	 */
	public static JSONObject getUserDetailsFromOtherDCs(String emailId) {
		return emailId == null ? null : getFromDLServer("userdetails/" + Util.encodeUnsafeCharacters(getStrippedEmail(emailId)));//No I18N
	}

	/**
	 * The values of the app's configurations in each of the target DCs (comma separated), as the
	 * DL server holds them: "data" holds an object a DC, of the configurations' names and values.
	 * Null when the call fails.
	 */
	public static Map<String, Map<String, String>> getConfigurationsFromOtherDCs(String appName, String[] configNames, String targetDCs) {
		// Each path segment is encoded on its own; the configuration names are first joined with
		// commas, e.g. names a and b become the segment a,b before encoding.
		JSONObject json = getFromDLServer("configurations/" + Util.encodeUnsafeCharacters(appName) + "/" + Util.encodeUnsafeCharacters(String.join(",", configNames)) + "/" + Util.encodeUnsafeCharacters(targetDCs));//No I18N
		JSONObject data = json == null ? null : json.optJSONObject("data");//No I18N
		if (data == null) {
			return null;
		}
		Map<String, Map<String, String>> configurations = new HashMap<String, Map<String, String>>();
		// Every value is read with optString, so a non-string value arrives as its text form.
		for (String dc : data.keySet()) {
			Map<String, String> values = new HashMap<String, String>();
			JSONObject dcValues = data.getJSONObject(dc);
			for (String name : dcValues.keySet()) {
				values.put(name, dcValues.optString(name));
			}
			configurations.put(dc, values);
		}
		return configurations;
	}

	/**
	 * Shared signed GET for the lookup methods: returns the parsed response only when its status
	 * is true, and null for a false status, a body that is not JSON or any other failure.
	 */
	private static JSONObject getFromDLServer(String path) {
		try {
			String url = getDLServerURL() + path + "?";
			String iscSignature = SecurityUtil.sign();
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("ZS-SystemAuthorization", "SystemAuth "+iscSignature);//No I18N
			if(com.adventnet.iam.internal.Util.isParamIscSignatureEnabled()) {
				url = url+"iscsignature="+iscSignature+"&";//No I18N
			}
			url = url + "rsreq=" + LogsRequestThreadlocal.getRequestID();//No I18N
			JSONObject json = new JSONObject(CSUtil.connectAndGet(url, getDLServerTimeout(), headers));
			return json.optBoolean("status") ? json : null;
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "exception during getting " + path + " from the DL server", e);//No I18N
		}
		return null;
	}

	/**
	 * Queues a POPULATE without recording an undo task, unlike clearDLCache.
	 */
	public static void populateDLCache(DLRESOURCE resource, String entity) throws Exception {
		DCLUpdateTask populateTask = new DCLUpdateTask(DCLUpdateTask.Mode.POPULATE,resource.getResourceName(), entity);
		TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.DCLUpdateExecutor).submitTask(populateTask);
	}
	
	/**
	 * Queues the CLEAR at once and records the opposite POPULATE, so a rollback restores the entry
	 * that was released.
	 */
	public static void clearDLCache(DLRESOURCE resource, String entity) throws Exception {
		DCLUpdateTask clearTask =  new DCLUpdateTask(DCLUpdateTask.Mode.CLEAR,resource.getResourceName(), entity);
		TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.DCLUpdateExecutor).submitTask(clearTask);
		
		storeLockStack(new DCLUpdateTask(DCLUpdateTask.Mode.POPULATE,resource.getResourceName(), entity));
	}
	
	/**
	 * Makes a 2048-bit RSA pair and, only when this DC's present location has no symmetric key
	 * yet, stores the encoded private key in its salt field and the encoded public key as its
	 * symmetric key through a PUT. Returns that public key, or null when a key already exists or
	 * any step fails; the pair is generated either way.
	 */
	public static String generateDCSymmetricKey() {
		String publicKey = null;
		try{
			KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "SUN");
			keyGen.initialize(2048, random);
	
			KeyPair pair = keyGen.generateKeyPair();
			PrivateKey priv = pair.getPrivate();
			PublicKey pub = pair.getPublic();
			
			String privateKey = IAMUtil.BASE64_ENCODE(priv.getEncoded()); 
			
			SystemResource.DCLocationURI uri = SystemResource.getDCLocationURI(DCLUtil.getLocation());
			
			// Starts from an empty location when none is loaded yet.
			SystemResourceProto.DCLocation.Builder dcLoc = DCLUtil.getPresentLocation() == null ? SystemResourceProto.DCLocation.newBuilder() : DCLUtil.getPresentLocation().toBuilder();
			 
			if(!dcLoc.hasSymmetricKey())
			{
				publicKey = IAMUtil.BASE64_ENCODE(pub.getEncoded());
				dcLoc.setSalt(privateKey);
				dcLoc.setSymmetricKey(publicKey);

				uri.PUT(dcLoc.build());
			}
		}catch(Exception e){
			LOGGER.log(Level.SEVERE, "exception during generating dc symmetric key", e);
		}
		return publicKey;
	}

	public static String getPersistPostBody() {
		return persistPostBody;
	}
	
	/**
	 * True only when the request's data object holds an account whose type equals CLIENT ignoring
	 * case; any failure, including a data object of another class, counts as false.
	 */
	private static boolean isClientPortalUser(HandlerInfo handlerInfo) {
		try {
			DataObject dO = handlerInfo.getDataObject();
			AccountsDataObject ado = (AccountsDataObject)dO;
			AccountsDataObject.IAMAccount acc = ado.getIAMAccount();
			if (acc == null) {
				return false;
			}
			else if (AccountsConstants.AccountType.CLIENT.toString().equalsIgnoreCase(acc.getAccountType())) {
				return true;
			}
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "exception during is client portal check", e);
		}
		return false;
	}
	
	private static String getStrippedEmail(String email) {
		
		String processedEmail = email;
		
		if(((boolean)AccountsConfiguration.getConfigurationTyped("iam.multidc.strip.email", false)) && DCLUtil.isBlockedEmailDomain(email)) {
			processedEmail = email.substring(0, email.lastIndexOf('@'));
		}
		
		return processedEmail;
	}
	
	/**
	 * Typed configuration flag that is false when unset; isInSafeMode depends on it.
	 */
	public static boolean isGoogleIntersititialPageEnabled() {
		return ((boolean)AccountsConfiguration.getConfigurationTyped("iam.multidc.location.choice", false));
	}
	
	/**
	 * Returns the email of a user email, open ID or system open ID message; any other type is
	 * logged and gives null.
	 */
	private static String getEmailFromMessage(Message msg) {
		
		String oldEmail = null;
		
		if(msg instanceof AccountsProto.Account.User.UserEmail)
		{
			oldEmail = ((AccountsProto.Account.User.UserEmail) msg).getEmailId();			
		}
		else if(msg instanceof AccountsProto.Account.User.OpenId)
		{
			oldEmail = ((AccountsProto.Account.User.OpenId) msg).getEmailId();			
		}
		else if((Object) msg instanceof AgentResourceProto.ZAID.ZUID.SystemOpenId)
		{
			oldEmail = ((AgentResourceProto.ZAID.ZUID.SystemOpenId) (Object) msg).getEmailId();			
		}
		else
		{			
			LOGGER.log(Level.SEVERE, "update user email called without predefined resource");
		}
		
		return oldEmail;
	}
	
	/**
	 * Matches the whole domain against the configured regular expression; a null domain or an
	 * invalid pattern gives false.
	 */
	public static boolean isBlockedPartnerDomain(String domain) {
		try {
			if(domain == null) {
				return false;
			}
			return domain.matches(AccountsConfiguration.getConfiguration("iam.multidc.blockeddomain", "$d"));
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "exception in determining if a remote deployment exists", e);
		}
		return false;
	}
	
	/**
	 * True when the location choice page is enabled and either safe mode is off or the domain is a
	 * blocked partner domain.
	 */
	public static boolean isInSafeMode(String domain) {
		return isGoogleIntersititialPageEnabled() && (!((boolean)AccountsConfiguration.getConfigurationTyped("iam.multidc.safemode", false)) || isBlockedPartnerDomain(domain));
	}
	
	/**
	 * Replaces the body for every later lock POST, on all threads.
	 */
	public static void setPostBody(String postBody) {
		GeoDCHandler.postBody = postBody;
	}

	public static void setPersistBody(String persistBody) {
		GeoDCHandler.persistPostBody = persistBody;
	}
}

/*
 * Keeps agent-side username and normalized-screen-name records in step with screen-name,
 * mobile-screen-name and user-mobile rows as they are added, updated or deleted. Each handler
 * takes a HandlerInfo, reads the incoming row plus its parent user and account rows from the
 * DataObject, and usually does nothing during migrations or for accounts of type CLIENT. Add
 * handlers POST agent records and register each created URI on the HandlerInfo through
 * setURIAttribute, while update handlers PUT to the identifier already in the request URI.
 * Duplicate conflicts arrive as ResourceErrorCode.Z102 and are rethrown with user-facing messages,
 * and delete handlers remove agent records and then write an account-close audit entry.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants.CloseAuditOperation;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.User.MobileScreenName;
import com.zoho.accounts.AccountsProto.Account.User.ScreenName;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto.ZAID.ZUID.NormalizedScreenName;
import com.zoho.accounts.AgentResourceProto.ZAID.ZUID.UserName;
import com.zoho.accounts.AuditResourceProto.AccountCloseAudit;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.util.AccountsInternalConst.Attributes;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.data.AccountsDataObject.IAMAccount;
import com.zoho.data.AccountsDataObject.IAMUser;
import com.zoho.data.AccountsDataObject.IAMUserMobile;
import com.zoho.data.AccountsDataObject.IAMUserMobileScreenName;
import com.zoho.data.AccountsDataObject.IAMUserScreenName;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.ResourceException.ResourceErrorCode;
import com.zoho.resource.internal.HandlerInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginNameHandler {
	/**
	 * Used only by doMobileScreenNameCheckup and handleAddZohoEmail, to log failures that those
	 * methods swallow instead of rethrowing.
	 */
	private static final Logger LOGGER = Logger.getLogger(LoginNameHandler.class.getName());

	/**
	 * Rejects reserved names, lowercases the screen name and reserves it in the agent username
	 * store, then returns the row to persist. Account-user migration returns the row untouched,
	 * and rows that pass none of the flag checks below are also returned unchanged.
	 */
	public static Row handleAddScreenName(HandlerInfo handlerInfo) throws Exception {
		if(HandlerUtil.isUserAccountMigration(handlerInfo.getURI())) {
			return handlerInfo.getRow();
		}
		DataObject dataObject = handlerInfo.getDataObject();
		IAMUserScreenName usn = new IAMUserScreenName(handlerInfo.getRow());
		// A reserved name gets the same U105 "already exists" error as a real duplicate, and the
		// check runs only when a URI is present.
		if(handlerInfo.getURI()!=null && Util.isReservedUsername(usn.getScreenName())) {
			throw new IAMException(Accounts.RESOURCE.SCREENNAME.table(),IAMException.IAMErrorCode.U105, "User Screen Name already exists.");
		}
		// Agent records are written only for a login name, a row whose email-id flag is set, or a
		// URI with populate.username set to true. String.valueOf turns a missing attribute into
		// "null", which fails the comparison.
		if(((usn.getIsLoginName()!=null && usn.getIsLoginName()) || (usn.getIsZohoEmailId()!=null && usn.getIsZohoEmailId())) || "true".equalsIgnoreCase(String.valueOf(handlerInfo.getURI().getAttribute("populate.username")))) {
			Row userRecord = dataObject.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
			Row accountRow = dataObject.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRecord);
			IAMUser userRow = new IAMUser(userRecord);
			IAMAccount account = new IAMAccount(accountRow);
			// CLIENT accounts skip both the agent records and the lowercasing, yet still return
			// usn.getRow(), so their screen name is stored exactly as sent.
			if (usn.getScreenName() != null && !account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name())) {
				// Lowercasing before both the row update and the agent POST keeps the stored name
				// and the agent key identical. For example, "John.Doe" becomes "john.doe" in both.
				String username = usn.getScreenName().toLowerCase();
				usn.setScreenName(username);
				try {
					if(AccountsConfiguration.ENABLE_NORMALIZED_USERNAME_POPULATION.toBooleanValue()) {
						// A count query matches either the lowercase name or its normalized form,
						// and any nonzero count throws Z102 before anything is posted. The catch
						// below turns that into the duplicate-name IAMException.
						if(AgentResource.getNormalizedScreenNameURI("__DOUBLE_SLASH_", "__DOUBLE_SLASH_").getQueryString().setCriteria(new Criteria(AgentResource.RESOURCE.NORMALIZEDSCREENNAME.SCREEN_NAME,username).or(
								new Criteria(AgentResource.RESOURCE.NORMALIZEDSCREENNAME.NORMALIZED_SCREEN_NAME,Util.normalizeScreenName(username)))).build().COUNT() != 0) {
							throw new ResourceException(ResourceErrorCode.Z102, "Normalized screen name already exists: ");
						}
						NormalizedScreenName.Builder normalizedScreenNameBuilder = NormalizedScreenName.newBuilder().setScreenName(username);
						// The normalized value is filled in only when the email-id flag is exactly
						// TRUE, and Boolean.TRUE.equals treats null as false. Otherwise the record
						// carries only the raw screen name.
						if (Boolean.TRUE.equals(usn.getIsZohoEmailId())) {
							normalizedScreenNameBuilder.setNormalizedScreenName(Util.normalizeScreenName(username));
						}
						AgentResource.getNormalizedScreenNameURI(account.getZaid(), userRow.getZuid()).POST(normalizedScreenNameBuilder.build());
						// The normalized record is posted and registered on the HandlerInfo before
						// the username record, so both created URIs are recorded in that order.
						handlerInfo.setURIAttribute(AgentResource.getNormalizedScreenNameURI(account.getZaid(), userRow.getZuid(), username));
					}
					UserName un = UserName.newBuilder().setUserName(username).setZuid(userRow.getZuid()).build();
					AgentResource.getUserNameURI(account.getZaid(), userRow.getZuid()).POST(un);
					handlerInfo.setURIAttribute(AgentResource.getUserNameURI(account.getZaid(), userRow.getZuid(), username));
				} catch (ResourceException rex) {
					// Z102, whether from the count check or from either POST, becomes U118 on the
					// mobile-screen-name table when the name parses as a phone number, and U105
					// otherwise. Any other resource error propagates unchanged.
					if (rex.getErrorCodeObj() == ResourceErrorCode.Z102) {
						if(Util.isValidPhoneNumber(username)) {
							throw new IAMException(Accounts.RESOURCE.MOBILESCREENNAME.table(),IAMException.IAMErrorCode.U118, "Phone number already exists.");
						}
						throw new IAMException(Accounts.RESOURCE.SCREENNAME.table(),IAMException.IAMErrorCode.U105, "User Screen Name already exists.");
					} else {
						throw rex;
					}
				}
			}
			return usn.getRow();
		}
		return handlerInfo.getRow();
	}

	/**
	 * Reserves a lowercased mobile screen name in the agent username store, plus a normalized
	 * record when that feature is enabled. It returns msn.getRow() in every non-migration case,
	 * including CLIENT accounts, whose name is left unlowercased.
	 */
	public static Row handleAddMobileScreenName(HandlerInfo handlerInfo) throws Exception {
		if(HandlerUtil.isUserMigration(handlerInfo.getURI())) {
			return handlerInfo.getRow();
		}
		DataObject dataObject = handlerInfo.getDataObject();
		Row userRecord = dataObject.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
		Row accountRow = dataObject.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRecord);
		IAMAccount account = new IAMAccount(accountRow);
		IAMUserMobileScreenName msn = new IAMUserMobileScreenName(handlerInfo.getRow());
		if (msn.getMobileScreenName() != null && !account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name())) {
			String username = msn.getMobileScreenName().toLowerCase();
			msn.setMobileScreenName(username);
			IAMUser userRow = new IAMUser(userRecord);
			UserName un = UserName.newBuilder().setUserName(username).setZuid(userRow.getZuid()).build();
			try {
				// Unlike the screen-name path, the username record is posted first, no count query
				// runs, and the normalized record never gets a normalized value.
				AgentResource.getUserNameURI(account.getZaid(), userRow.getZuid()).POST(un);
				if(AccountsConfiguration.ENABLE_NORMALIZED_USERNAME_POPULATION.toBooleanValue()) {
					AgentResource.getNormalizedScreenNameURI(account.getZaid(), userRow.getZuid()).POST(NormalizedScreenName.newBuilder().setScreenName(username).build());
					handlerInfo.setURIAttribute(AgentResource.getNormalizedScreenNameURI(account.getZaid(), userRow.getZuid(), username));
				}
				handlerInfo.setURIAttribute(AgentResource.getUserNameURI(account.getZaid(), userRow.getZuid(), username));
			} catch (ResourceException rex) {
				if (rex.getErrorCodeObj() == ResourceErrorCode.Z102) {
					// A duplicate is reported as U118 with the error column set to "username", so
					// the failure is attached to that field.
					throw new IAMException(Accounts.RESOURCE.MOBILESCREENNAME.table(),IAMException.IAMErrorCode.U118, "Screen Name already exists.").addErrorColumn("username");
				} else {
					throw rex;
				}
			}
		}
		return msn.getRow();
	}

	/**
	 * Before a user mobile is also stored as a mobile screen name, checks that no other user owns
	 * that number and, when GeoDC is enabled, locks it on the DL server. This runs only when the
	 * URI asks to add it as a mobile screen name and the account is not CLIENT.
	 */
	public static Row doMobileScreenNameCheckup(HandlerInfo handlerInfo) throws Exception {
		DataObject dataObject = handlerInfo.getDataObject();
		Row userRecord = dataObject.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
		Row accountRow = dataObject.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRecord);
		IAMAccount account = new IAMAccount(accountRow);
		Row userMobileRow = handlerInfo.getRow();
		if (account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name()) || !"true".equals(handlerInfo.getURI().getAttribute(Attributes.ADD_AS_MOBILESCREENNAME.getValue()))){
			return userMobileRow;
		}
		try{
			// The candidate screen name is built by formatToIAMMobile from the ISD code for the
			// row's country code plus the number. Appending "" converts the ISD code to a String.
			String newScreenName = UserPhone.formatToIAMMobile(SMSUtil.getISDCode((String)userMobileRow.get(Accounts.RESOURCE.USERMOBILE.COUNTRY_CODE.column())) + "", (String) userMobileRow.get(Accounts.RESOURCE.USERMOBILE.MOBILE.column()));
			User user = com.adventnet.iam.internal.Util.USERAPI.getUser(newScreenName);
			// Outside user migration, a user found under that name who is not the current user is
			// a Z102 conflict. A match on the current user passes.
			if (!HandlerUtil.isUserMigration(handlerInfo.getURI()) && user != null && !user.getZuid().equals(IAMUtil.getCurrentUser().getZuid())) {
				throw new ResourceException(ResourceErrorCode.Z102,"Screen Name already exists.");
			}
			if(!GeoDCHandler.isGeoDCHandlerEnabled()){
				return userMobileRow;
			}
			String oldScreenName = null;
			// For requests on the USERMOBILE resource, the mobile already stored there is fetched.
			// An unchanged number returns before any lock is requested.
			if(handlerInfo.getURI().getResourceType().equalsIgnoreCase(Accounts.RESOURCE.USERMOBILE.table())){
				AccountsProto.Account.User.UserMobile userMobile = (AccountsProto.Account.User.UserMobile)handlerInfo.getURI().GET();
				oldScreenName = (userMobile != null) ? UserPhone.formatToIAMMobile(SMSUtil.getISDCode(userMobile.getCountryCode()) + "", userMobile.getMobile() ) : null;
				if(newScreenName.equals(oldScreenName)){
					return userMobileRow;
				}
			}
			// A refused lock is reported as Z112, with a localized message naming the resource and
			// the different-region error.
			if(!GeoDCHandler.postLockToDLServer(GeoDCHandler.DLRESOURCE.SCREEN_NAME, newScreenName, handlerInfo)){
				throw new IAMException(GeoDCHandler.DLRESOURCE.SCREEN_NAME.getUserReadbleResourceName(), IAMException.IAMErrorCode.Z112, I18NUtil.getMessage("IAM.ERROR.DIFFERENT.REGION", GeoDCHandler.DLRESOURCE.SCREEN_NAME.getUserReadbleResourceName()));
			}

			// Once the new number is locked, the cached DL entry for the previous number is
			// cleared. When there was no stored mobile, nothing is cleared.
			if(oldScreenName!=null){
				GeoDCHandler.clearDLCache(GeoDCHandler.DLRESOURCE.SCREEN_NAME, oldScreenName);
			}
		}catch (Exception  re){
			if(re instanceof IAMException && ((IAMException)re).getErrorCodeObj() == IAMException.IAMErrorCode.Z112){
				throw re;
			}
			if(re instanceof ResourceException && ((ResourceException)re).getErrorCodeObj() == ResourceErrorCode.Z102){
				throw re;
			}
			LOGGER.log(Level.SEVERE,"Exception during adding mobilescreenname from usermobile",re);
		}
		return userMobileRow;
	}

	/**
	 * When the URI asks for it and no user migration is running, mirrors a newly added mobile into
	 * a mobile screen name. Unlike the other handlers, it does not check the account type.
	 */
	public static Row handleAddMobile(HandlerInfo handlerInfo) throws Exception {
		if( !HandlerUtil.isUserMigration(handlerInfo.getURI()) && "true".equals(handlerInfo.getURI().getAttribute(Attributes.ADD_AS_MOBILESCREENNAME.getValue()))){
			DataObject dataObject = handlerInfo.getDataObject();
			Row userRecord = dataObject.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
			Row accountRow = dataObject.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRecord);
			IAMAccount account = new IAMAccount(accountRow);
			IAMUserMobile um = new IAMUserMobile(handlerInfo.getRow());
			if (um.getMobile() != null) {
				// The number is formatted as in doMobileScreenNameCheckup and then lowercased, so
				// it matches the key that handleAddMobileScreenName would store.
				String msn = UserPhone.formatToIAMMobile(SMSUtil.getISDCode(um.getCountryCode()) + "",um.getMobile()).toLowerCase();
				IAMUser userRow = new IAMUser(userRecord);
				try {
					// POSTonPUT writes the mobile screen name under a URI keyed by the formatted
					// number and flagged with SKIP_PREHANDLER_CHECK. Its status is 1 for a
					// verified mobile and 0 otherwise.
					RestProtoUtil.POSTonPUT(Accounts.getMobileScreenNameURI(account.getZaid(), userRow.getZuid(), msn).addAttribute(Attributes.SKIP_PREHANDLER_CHECK.getValue(), Boolean.TRUE.toString()), MobileScreenName.newBuilder().setMobileScreenName(msn).setUserMobileStatus(um.getIsVerified()?1:0).build());
				} catch (ResourceException rex) {
					if (rex.getErrorCodeObj() == ResourceErrorCode.Z102) {
						// Keeps code Z102 but replaces the message, so callers see a
						// phone-specific duplicate error.
						throw new ResourceException(rex.getErrorCodeObj(),"Phone number already exists.");
					} else {
						throw rex;
					}
				}
			}
			return um.getRow();
		}
		return handlerInfo.getRow();
	}
	
	/**
	 * Changes nothing. For a row whose email-id flag is set, it looks up the user by ZUID and
	 * returns if found, or logs a warning with the ZUID if not. Any exception is logged and
	 * swallowed.
	 */
	public static void handleAddZohoEmail(HandlerInfo handlerInfo) throws Exception {
		if(HandlerUtil.isUserMigration(handlerInfo.getURI()) || HandlerUtil.isCloseAccountMigration(handlerInfo.getURI())) {
			return;
		}
		try {
			DataObject dataObject = handlerInfo.getDataObject();
			Row userRecord = dataObject.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
			IAMUser userObj = new IAMUser(userRecord);
			IAMUserScreenName usn = new IAMUserScreenName(handlerInfo.getRow());
			if(usn != null && usn.getIsZohoEmailId()) {
				User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(userObj.getZuid());
				if(user != null) {
					return;
				}
				LOGGER.log(Level.WARNING, "User object is null {0}", userObj.getZuid());
			}
		}catch (Exception e) {
			LOGGER.log(Level.WARNING, "exception while updating zoho email to user for phone number signup", e);
		}
	}

	/**
	 * Mirrors handleAddScreenName for updates, but skips only during user migration, does not
	 * exempt CLIENT accounts, registers no URIs, and rethrows Z102 as a ResourceException with no
	 * phone-number distinction.
	 */
	public static Row handleUpdateScreenName(HandlerInfo handlerInfo) throws Exception {
		if(HandlerUtil.isUserMigration(handlerInfo.getURI())) {
			return handlerInfo.getRow();
		}
		DataObject dataObject = handlerInfo.getDataObject();
		IAMUserScreenName usn = new IAMUserScreenName(handlerInfo.getRow());
		if(handlerInfo.getURI()!=null && Util.isReservedUsername(usn.getScreenName())) {
			throw new IAMException(Accounts.RESOURCE.SCREENNAME.table(),IAMException.IAMErrorCode.U105, "User Screen Name already exists.");
		}
		if((usn.getIsLoginName()!=null && usn.getIsLoginName()) || (usn.getIsZohoEmailId()!=null && usn.getIsZohoEmailId()) || "true".equalsIgnoreCase(String.valueOf(handlerInfo.getURI().getAttribute("populate.username")))){
			Row userRecord = dataObject.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
			Row accountRow = dataObject.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRecord);
			IAMUser userRow = new IAMUser(userRecord);
			IAMAccount account = new IAMAccount(accountRow);
			if (usn.getScreenName() != null) {
				String username = usn.getScreenName().toLowerCase();
				usn.setScreenName(username);
				try {
					if(AccountsConfiguration.ENABLE_NORMALIZED_USERNAME_POPULATION.toBooleanValue()) {
						// Runs the same either-form count check as the add path, so renaming to a
						// name whose raw or normalized form already exists fails before any PUT.
						if(AgentResource.getNormalizedScreenNameURI("__DOUBLE_SLASH_", "__DOUBLE_SLASH_").getQueryString().setCriteria(new Criteria(AgentResource.RESOURCE.NORMALIZEDSCREENNAME.SCREEN_NAME,username).or(
								new Criteria(AgentResource.RESOURCE.NORMALIZEDSCREENNAME.NORMALIZED_SCREEN_NAME,Util.normalizeScreenName(username)))).build().COUNT() != 0) {
							throw new ResourceException(ResourceErrorCode.Z102, "Normalized screen name already exists: ");
						}
						com.zoho.accounts.AgentResourceProto.ZAID.ZUID.NormalizedScreenName.Builder normalizedScreenNameBuilder = NormalizedScreenName.newBuilder().setScreenName(username);
						if (Boolean.TRUE.equals(usn.getIsZohoEmailId())) {
							normalizedScreenNameBuilder.setNormalizedScreenName(Util.normalizeScreenName(username));
						}
						// Both PUTs are keyed by the screen-name identifier from the request URI,
						// so the agent records at that identifier are written over with the new
						// lowercase name rather than POSTed as new records.
						AgentResource.getNormalizedScreenNameURI(account.getZaid(), userRow.getZuid(), handlerInfo.getURI().getIdentifier(Accounts.RESOURCE.SCREENNAME.table())).PUT(normalizedScreenNameBuilder.build());
					}
					UserName un = UserName.newBuilder().setUserName(username).setZuid(userRow.getZuid()).build();
					AgentResource.getUserNameURI(account.getZaid(), userRow.getZuid(), handlerInfo.getURI().getIdentifier(Accounts.RESOURCE.SCREENNAME.table())).PUT(un);
				} catch (ResourceException rex) {
					if (rex.getErrorCodeObj() == ResourceErrorCode.Z102) {
						throw new ResourceException(rex.getErrorCodeObj(), "User Screen Name already exists.");
					} else {
						throw rex;
					}
				}
			}
			return usn.getRow();
		}
		return handlerInfo.getRow();
	}

	/**
	 * Mirrors handleAddMobileScreenName with PUTs keyed by the mobile-screen-name identifier from
	 * the request URI. CLIENT accounts are exempt and the name is lowercased first.
	 */
	public static Row handleUpdateMobileScreenName(HandlerInfo handlerInfo) throws Exception {
		if(HandlerUtil.isUserMigration(handlerInfo.getURI())) {
			return handlerInfo.getRow();
		}
		DataObject dataObject = handlerInfo.getDataObject();
		Row userRecord = dataObject.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
		Row accountRow = dataObject.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRecord);
		IAMAccount account = new IAMAccount(accountRow);
		IAMUserMobileScreenName msn = new IAMUserMobileScreenName(handlerInfo.getRow());
		if (msn.getMobileScreenName() != null && !account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name())) {
			String username = msn.getMobileScreenName().toLowerCase();
			msn.setMobileScreenName(username);
			IAMUser userRow = new IAMUser(userRecord);
			UserName un = UserName.newBuilder().setUserName(username).setZuid(userRow.getZuid()).build();
			try {
				AgentResource.getUserNameURI(account.getZaid(), userRow.getZuid(), handlerInfo.getURI().getIdentifier(Accounts.RESOURCE.MOBILESCREENNAME.table())).PUT(un);
				if(AccountsConfiguration.ENABLE_NORMALIZED_USERNAME_POPULATION.toBooleanValue()) {
					AgentResource.getNormalizedScreenNameURI(account.getZaid(), userRow.getZuid(), handlerInfo.getURI().getIdentifier(Accounts.RESOURCE.MOBILESCREENNAME.table())).PUT(NormalizedScreenName.newBuilder().setScreenName(username).build());
				}
			} catch (ResourceException rex) {
				if (rex.getErrorCodeObj() == ResourceErrorCode.Z102) {
					throw new ResourceException(rex.getErrorCodeObj(), "Screen Name already exists.");
				} else {
					throw rex;
				}
			}
		}
		return msn.getRow();
	}

	/**
	 * Deletes the agent username record and, when enabled, the normalized record keyed by the
	 * deleted screen name, then writes a close audit entry. It returns early during user or
	 * close-account migration.
	 */
	public static void handleDeleteScreenNameInSystemSpace(HandlerInfo handlerInfo) throws Exception {
		if (HandlerUtil.isUserMigration(handlerInfo.getURI()) || HandlerUtil.isCloseAccountMigration(handlerInfo.getURI())) {
			return;
		}
		ScreenName sn = (ScreenName)handlerInfo.getMessage();
		AgentResource.getUserNameURI(sn.getParent().getZaid(), sn.getParent().getZuid(), sn.getScreenName()).DELETE();
		
		if(AccountsConfiguration.ENABLE_NORMALIZED_USERNAME_POPULATION.toBooleanValue()) {
			AgentResource.getNormalizedScreenNameURI(sn.getParent().getZaid(), sn.getParent().getZuid(), sn.getScreenName()).DELETE();
		}
		
		// The audit entry stamps the current time as created time and the screen name's own
		// creation time as registered time.
		if(!HandlerUtil.isCloseAccountMigration(handlerInfo.getURI())) {
			boolean isClientPortal = HandlerUtil.isClientPortal(handlerInfo);
			AccountCloseAudit.Builder accountCloseAuditBuilder = AccountCloseAudit.newBuilder().setZaid(sn.getParent().getZaid()).setZuid(sn.getParent().getZuid());
			accountCloseAuditBuilder.setCreatedTime(System.currentTimeMillis());
			accountCloseAuditBuilder.setRegisteredTime(sn.getCreatedTime());
			JSONArray screenNameArray = new JSONArray();
			JSONObject screenNameObj = new JSONObject();
			// The screen name is converted to a UserEmail so that its id, status and type fill the
			// single entry in the audited array.
			UserEmail mail = ProtoToZliteUtil.toUserEmail(sn, sn.getParent().getZuid());
			screenNameObj.put("IDENTIFIER", mail.getEmailId());
			screenNameObj.put("STATUS", mail.getStatus());
			screenNameObj.put("TYPE", mail.getType());
			screenNameArray.put(screenNameObj);
			AuditProxy.getAuditAPI().doAccountCloseAudit(accountCloseAuditBuilder, isClientPortal, screenNameArray, null, CloseAuditOperation.SCREEN_NAME_DELETE.getValue(), null, null, null, null, null);
		}
	}
	
	/**
	 * Same as the screen-name delete, but it skips only user migration. During close-account
	 * migration the agent records are still deleted and only the audit is skipped.
	 */
	public static void handleDeleteMobileScreenNameInSystemSpace(HandlerInfo handlerInfo) throws Exception {
		if (HandlerUtil.isUserMigration(handlerInfo.getURI())) {
			return;
		}
		MobileScreenName msn = (MobileScreenName)handlerInfo.getMessage();
		// The account id for the agent URIs is resolved from the ZUID via RestProtoUtil, while the
		// audit below takes it from the message's parent.
		String zaid = RestProtoUtil.getZAIDFromZUID(msn.getParent().getZuid());
		AgentResource.getUserNameURI(zaid, msn.getParent().getZuid(), msn.getMobileScreenName()).DELETE();
		
		if(AccountsConfiguration.ENABLE_NORMALIZED_USERNAME_POPULATION.toBooleanValue()) {
			AgentResource.getNormalizedScreenNameURI(zaid, msn.getParent().getZuid(), msn.getMobileScreenName()).DELETE();
		}
		
		if(!HandlerUtil.isCloseAccountMigration(handlerInfo.getURI())) {
			boolean isClientPortal = HandlerUtil.isClientPortal(handlerInfo);
			AccountCloseAudit.Builder accountCloseAuditBuilder = AccountCloseAudit.newBuilder().setZaid(msn.getParent().getZaid()).setZuid(msn.getParent().getZuid());
			accountCloseAuditBuilder.setCreatedTime(System.currentTimeMillis());
			accountCloseAuditBuilder.setRegisteredTime(msn.getCreatedTime());
			JSONArray screenNameArray = new JSONArray();
			JSONObject mobScreenNameObj = new JSONObject();
			UserEmail mail = ProtoToZliteUtil.toUserEmail(msn, msn.getParent().getZuid());
			mobScreenNameObj.put("IDENTIFIER", mail.getEmailId());
			mobScreenNameObj.put("STATUS", mail.getStatus());
			mobScreenNameObj.put("TYPE", mail.getType());
			screenNameArray.put(mobScreenNameObj);
			AuditProxy.getAuditAPI().doAccountCloseAudit(accountCloseAuditBuilder, isClientPortal, screenNameArray, null, CloseAuditOperation.MOBILE_SCREEN_NAME_DELETE.getValue(), null, null, null, null, null);
		}
	}

	/**
	 * Deletes every mobile screen name of the user except the one in this row, via a NOT_EQUALS
	 * criteria on MOBILE_SCREEN_NAME and with SKIP_PREHANDLER_CHECK set. There is no migration or
	 * account-type guard.
	 */
	public static void handleDeleteOtherMobileScreenNames(HandlerInfo handlerInfo) throws Exception {
		DataObject dataObject = handlerInfo.getDataObject();
		Row userRecord = dataObject.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
		IAMAccount account = new IAMAccount(dataObject.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRecord));
		IAMUser userRow = new IAMUser(userRecord);
		IAMUserMobileScreenName msn = new IAMUserMobileScreenName(handlerInfo.getRow());
		RestProtoUtil.DELETE(Accounts.getMobileScreenNameURI(account.getZaid(), userRow.getZuid()).addAttribute(Attributes.SKIP_PREHANDLER_CHECK.getValue(), Boolean.TRUE.toString()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.MOBILESCREENNAME.MOBILE_SCREEN_NAME, Criteria.Comparator.NOT_EQUALS, msn.getMobileScreenName())).build());
	}
}

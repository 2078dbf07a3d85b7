/*
 * Static hooks that the resource layer calls with a HandlerInfo while user, preference,
 * extended-info, OpenID and related rows are added, updated or deleted. Hooks that return a Row or
 * a column value normalise or validate that data and reject the write by throwing IAMException.
 * Void hooks act by side effect: they push the change out to group and unified-group members, app
 * accounts, OAuth clients, sessions, audit records and CRM sync. Inputs come from the HandlerInfo
 * (row, data object, URI, new and old messages), together with the current servlet request,
 * thread-local values and configuration. Many hooks first test URI attributes through HandlerUtil
 * for migration, merge or import modes and return early, so copied data passes through unchanged.
 * Several hooks catch and log every exception, so a failing side sync does not fail the main
 * write.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMAgentUserUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.UnifiedGroupMemberVO;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.CacheInternalUtil;
import com.adventnet.iam.internal.NotificationUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.GroupUtil;
import com.zoho.accounts.internal.UnifiedGroupUtil;
import com.zoho.accounts.internal.announcement.AnnouncementAuditQue;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.ca.UserDeleteProcessor;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.tasks.AddNewOrgUserToEligibleSmartGroups;
import com.zoho.accounts.internal.tasks.SyncUserUpdationsToSmartGroups;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.BiValue;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static and the only field is the logger, so hooks share nothing between calls.
 * Per-request context comes from HandlerInfo, the current servlet request and thread-local
 * objects.
 */
public class UserHandler {
	private static final Logger LOGGER = Logger.getLogger(UserHandler.class.getName());

	/**
	 * Fills defaults into a new user row before it is stored: display and first name, country,
	 * timezone, language and variant, and the auth type from the account's ZAID record. The same
	 * row object is modified in place and returned. When the data object also adds the account
	 * row, this user is recorded as the account's creator.
	 */
	public static Row handleAddUser(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		// Rows arriving through DC migration, portal-org merge or multi-DC import are returned
		// untouched. No IP lookup runs for them, and none of the values they carry are replaced by
		// defaults.
		if(HandlerUtil.isDCMigrationMode(handlerInfo.getURI()) || HandlerUtil.isPortalOrgMerge(handlerInfo.getURI()) || HandlerUtil.isMultiDCImport(handlerInfo.getURI())) {
			return row;
		}
		DataObject dO = handlerInfo.getDataObject();
		AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(row);
		// The account, email and screen-name rows are looked up as rows related to this user row
		// in the same data object. The email and screen-name rows may be null and are checked
		// before use.
		Row accountRow = dO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), row);
		AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
		Row ueRow = dO.getRow(Accounts.RESOURCE.USEREMAIL.sqlname(), row);
		Row snRow = dO.getRow(Accounts.RESOURCE.SCREENNAME.sqlname(), row);
		
		String displayName = userRow.getDisplayName();
		String firstName  = userRow.getFirstName();
		String lastName = userRow.getLastName();
		String ipAddress  = userRow.getRegistrationIpAddress();
		String countryCode = userRow.getCountryCode();
		String timeZone = userRow.getTimezone();
		String language = userRow.getLanguageCode(),languageVariant = userRow.getLanguageVariant();
		// Stays null when the lookup is skipped or fails. Every IP-based step below is then
		// bypassed, the country falls to the default, and the timezone falls to the default when a
		// request exists.
		IPInfo ipInfo = null;
		String ipInfoTimeZone = null;
		HttpServletRequest req = IAMUtil.getCurrentRequest();
		
		// User migration skips the IP lookup. A lookup failure is only logged, so signup continues
		// with ipInfo null instead of failing; the connection timeout comes from configuration.
		if(!HandlerUtil.isUserMigration(handlerInfo.getURI())) {
			try
			{
				ipInfo = IPInfo.getIPInfo(ipAddress, AccountsConfiguration.COUNTRYTIMEZONE_INFO_IP_CONNECTIONTIMEOUT.toIntValue());
			}catch(Exception ex)
			{
				LOGGER.log(Level.WARNING, "Exception occured while getting the IPInfo", ex);
			}
		}
		// Publishes the lookup result as the "ipinfo" request attribute, so later code in the same
		// request can read it without another lookup.
		if (ipInfo != null && IAMUtil.getCurrentRequest() != null) {
				IAMUtil.getCurrentRequest().setAttribute("ipinfo", ipInfo.getAsJson());
		}
		
		// Name fallback: an empty first name takes the display name. An empty display name then
		// takes the last name for last-name-first countries when the last name is valid, or else
		// the first name. Example: first "", display "Mei" gives first "Mei"; display "", last
		// "Sato" in a last-name-first country gives display "Sato".
		if(!Util.isValid(firstName)) {
			firstName = displayName;
		}
		if(!Util.isValid(displayName)) {
			if (IAMAgentUserUtil.isCountryUsingLastNameFirst(countryCode) && IAMUtil.isValid(lastName)) {
				displayName = lastName;
            } else {
				displayName = firstName;
			}
		}
		if(!Util.isValid(displayName) && !Util.isValid(firstName)) {
			if(ueRow != null) {
				String email = (String) ueRow.get(Accounts.RESOURCE.USEREMAIL.EMAIL_ID.column());
				if(email != null) {
					displayName = email.substring(0, email.indexOf('@'));
					firstName = displayName;
				}
			} else if(snRow != null) {
				displayName = (String) snRow.get(Accounts.RESOURCE.SCREENNAME.SCREEN_NAME.column());
				firstName = displayName;
			}
		}
	
		// Writes empty strings instead of null, so this handler never leaves the two name columns
		// unset.
		if(!Util.isValid(firstName)) {
			firstName = "";
		}
		if(!Util.isValid(displayName)) {
			displayName = "";
		}
		
		// A missing or invalid country code is replaced by the IP country in lower case. If that
		// country has no timezone list in the lookup table, the default country is used instead,
		// so the timezone match below runs against a known list.
		if (ipInfo != null) {
			if (!Util.isValid(countryCode) || !com.adventnet.iam.internal.Util.isValidCountryCode(countryCode)) {
				countryCode = ipInfo.getCountryCode().toLowerCase();
				if(!Util.isValid(com.adventnet.iam.internal.Util.countryToTimeZone(countryCode))) {
					LOGGER.log(Level.INFO, "{0}::Country code is not present in our database for {1} country", new Object[]{countryCode, ipInfo.getCountryName()});
					countryCode = com.adventnet.iam.internal.Util.getDefaultCountry();
				}
			}
			// An IP timezone is accepted only if it appears in the country's comma-separated
			// timezone list, compared case-insensitively after trimming. Example: list
			// "Asia/Kolkata, Asia/Calcutta" and IP zone "asia/calcutta" gives "Asia/Calcutta", in
			// the list's spelling. A zone outside the list leaves timeZone empty for the default
			// step.
			if (!Util.isValid(timeZone)) {
				ipInfoTimeZone = ipInfo.getTimeZoneID();
				String countrytimezones = com.adventnet.iam.internal.Util.countryToTimeZone(countryCode);
				if(countrytimezones != null) {
					String[] countrytzs = countrytimezones.split(",");
					for(String countrytz : countrytzs) {
						countrytz = countrytz.trim();
						if (countrytz.equalsIgnoreCase(ipInfoTimeZone)) {
							timeZone = countrytz;
							break;
						}									
					}
				}
			}
		}
		// Timezone and language defaults apply only when a servlet request exists. Without one,
		// the timezone stays as given and the language is neither normalised nor validated here.
		if(req != null) {
			Locale locale = req.getLocale();			
			if (!Util.isValid(timeZone)) {
					timeZone = com.adventnet.iam.internal.Util.getDefaultTimeZoneID();
					LOGGER.log(Level.INFO, "{0}::Timezone from ipinfo is not present in our database for {1} country", new Object[]{ipInfoTimeZone, countryCode});
			}
			// A missing language comes from the request locale; e.g. locale en-US gives language
			// "en" and variant "us". A locale without a country leaves the row's variant as it
			// was.
			if (!Util.isValid(language)) {
					language = locale.getLanguage();
				if (Util.isValid(locale.getCountry())) {
						languageVariant =locale.getCountry().toLowerCase();
				}
			}
			// The combined code is validated after ISO mapping. If it fails and a variant was set,
			// the variant is dropped, and the language is kept when it is the default or valid on
			// its own. If it fails with no variant, the default language is used. Example: "fr"
			// with variant "zz" fails, "fr" is valid alone, so "fr" is stored with an empty
			// variant.
			language = HandlerUtil.getISOLanguageCode(language);
			if (!HandlerUtil.validLanguageCode(I18NUtil.getLanguageCode(language, languageVariant))) {
				LOGGER.log(Level.INFO, "Invalid language code : {0}  Variant {1}", new Object[]{language, languageVariant});
				if(IAMUtil.isValid(languageVariant)) {
					languageVariant = "";
					if (!Util.getDefaultLanguage().equalsIgnoreCase(language) && !HandlerUtil.validLanguageCode(language)) {
						language = Util.getDefaultLanguage();
					}
						
				} else {
					language = Util.getDefaultLanguage();
				}
			}
		}		
		// Final guard that does not depend on IP data or a request: any country code that is still
		// invalid becomes the default country.
		if (!Util.isValid(countryCode) || !com.adventnet.iam.internal.Util.isValidCountryCode(countryCode)) {
			countryCode = com.adventnet.iam.internal.Util.getDefaultCountry();
		}		

		row.set(Accounts.RESOURCE.USER.DISPLAY_NAME.column(), displayName);
		row.set(Accounts.RESOURCE.USER.FIRST_NAME.column(), firstName);
		row.set(Accounts.RESOURCE.USER.COUNTRY_CODE.column(), countryCode);
		row.set(Accounts.RESOURCE.USER.LANGUAGE_CODE.column(), language);
		row.set(Accounts.RESOURCE.USER.LANGUAGE_VARIANT.column(), languageVariant);
		row.set(Accounts.RESOURCE.USER.TIMEZONE.column(), timeZone);
		// Reads the agent ZAID record for the account; when it carries an auth type, that value
		// overrides the row's. A failure in this GET propagates and aborts the add.
		AgentResourceProto.ZAID zaid = AgentResource.getZAIDURI(account.getZaid()).GET();
		if (zaid != null && zaid.getAuthType() != null) {
			row.set(Accounts.RESOURCE.USER.AUTH_TYPE.column(), zaid.getAuthType());
		}
		// A non-empty iterator of added account rows means the account is created in the same
		// operation. The new user's ZUID is then set as the account's creator through the account
		// wrapper.
		Iterator<Row> accountRows = dO.getAddedRows(Accounts.RESOURCE.ACCOUNT.sqlname());
		if(accountRows.hasNext()) {
			account.setCreatedBy(userRow.getZuid());
		}
		return row;
	}
	/**
	 * Normalises the language columns of a user row. Codes shorter than three characters are only
	 * validated and logged. Longer codes are split on '_' or '-' into language and variant,
	 * lower-cased, mapped to ISO form and written back. Migration and merge modes return the row
	 * untouched.
	 */
	public static Row handleLanguageCode(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		if(HandlerUtil.isDCMigrationMode(handlerInfo.getURI()) || HandlerUtil.isPortalOrgMerge(handlerInfo.getURI()))
		{
			return row;
		}
		AccountsDataObject.IAMUser iamUser  = new AccountsDataObject.IAMUser(row);
		String languageCode = iamUser.getLanguageCode();
		String langVariant = iamUser.getLanguageVariant();
		// Short codes are checked as "code-VARIANT", e.g. "en" with variant "gb" is checked as
		// "en-GB". Valid, empty and invalid results all return the row unchanged; an invalid one
		// is only logged, with the original code and the variant when one was given.
		if (languageCode == null || languageCode.length() < 3) {
			if (langVariant!=null && langVariant.length() > 0) {
				languageCode = languageCode  + "-" + langVariant.toUpperCase();	
			}
			if (!IAMUtil.isValid(languageCode) || HandlerUtil.validLanguageCode(languageCode)) {
				return row;
			}
			if (langVariant != null && langVariant.length() > 0) {
				LOGGER.log(Level.INFO, "Invalid language code : {0} , Variant {1}", new Object[]{iamUser.getLanguageCode(), langVariant});			
			} else {
				LOGGER.log(Level.INFO, "Invalid language code : {0}", new Object[]{languageCode});
			}			
			return row;
		} else {
			// Underscore is looked for first, then hyphen. Example: "pt_BR" gives language "pt"
			// and variant "br"; "zh-tw" gives "zh" and "tw". A trailing separator such as "de-"
			// leaves the variant column untouched. An invalid pair is logged, not rejected.
			int hyphenIdx = languageCode.indexOf('_');
			if (hyphenIdx == -1) {
				LOGGER.log(Level.INFO, "While adding Language Code with Variant {0}", languageCode);
				hyphenIdx = languageCode.indexOf('-');
			}
			if(hyphenIdx != -1) {
				String varient = languageCode.substring(hyphenIdx + 1, languageCode.length());
				languageCode = languageCode.substring(0, hyphenIdx);
				if (!varient.isEmpty()) {
					if (!HandlerUtil.validLanguageCode(languageCode + "-" + varient.toUpperCase())) {
						LOGGER.log(Level.INFO, "Invalid language code : {0}  Variant {1}", new Object[]{languageCode, varient});
					}
					row.set(Accounts.RESOURCE.USER.LANGUAGE_VARIANT.column(), varient.toLowerCase());
				}
			}
			// Every path through this branch writes the language column, lower-cased and passed
			// through ISO mapping. For example, "ENG" with no separator becomes the mapping of
			// "eng".
			row.set(Accounts.RESOURCE.USER.LANGUAGE_CODE.column(), HandlerUtil.getISOLanguageCode(languageCode.toLowerCase()));
		}
		return row;
	}

	/**
	 * Marks a new client-portal user as pending approval. This happens only when the URI enables
	 * the admin-approval check, a current portal ZAAID exists and the portal's admin-approval
	 * config is "true". The owning service may auto-approve first; otherwise the portal's
	 * pending-user cap is enforced and the row's status is set to 11 before insert.
	 */
	public static Row handleUnapprovedUser(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		boolean adminApprovalSignupCheckRequired = AccountsInternalConst.Attributes.ADMIN_APPROVAL_SIGNUP_CHECK_REQUIRED.isEnabled(handlerInfo.getURI());
		if(!adminApprovalSignupCheckRequired) {
			return row;
		}
		if(DataHandler.getInstance().isClientPortal() ) {
			String zaaid = ClientPortalUtil.getCurrentZAAID();
			if (IAMUtil.isValid(zaaid)) {
				boolean isAdminApprovalNeeded = "true".equals(com.adventnet.iam.internal.Util.clientPortalAPI.getClientPortalConfiguration(zaaid, AccountsInternalConst.ClientPortalConfiguration.ADMIN_APPROVAL_REQUIRED_FOR_SIGNUP.getConfigName()));
				if(isAdminApprovalNeeded) {
					// An auto-approved user keeps the row's existing status and bypasses the
					// pending-user cap.
					if(autoApproveUser(zaaid, handlerInfo)) {
						return row;
					}
					String confValue = com.adventnet.iam.internal.Util.clientPortalAPI.getClientPortalConfiguration(zaaid, AccountsInternalConst.ClientPortalConfiguration.UNAPPROVED_USERS_LIMIT.getConfigName());
					// Cap: the portal's configured limit, or else the global default (50 unless
					// configured), clamped to the global maximum (100 unless configured). Example:
					// portal value "250" is clamped to 100. With 100 users already pending, 100 >=
					// 100 throws O140 and the signup fails.
					int unapprovedUserLimit = Util.isValid(confValue) ? IAMUtil.getInt(confValue) : (Integer) AccountsConfiguration.getConfigurationTyped("unapproved.users.default.threshold", 50);
					int maxAllowedLimit = (Integer) AccountsConfiguration.getConfigurationTyped("unapproved.users.max.allowed.threshold", 100);
					if(unapprovedUserLimit > maxAllowedLimit) {
						unapprovedUserLimit = maxAllowedLimit;
					}
					// The pending count is taken for the portal's org ZAID, while the config
					// values above are read by portal ZAAID.
					String zaid = ClientPortalUtil.getCurrentZAID();
					// 11 is the unapproved user status
					long unapprovedOrgUsersCount = com.adventnet.iam.internal.Util.ORGAPI.getOrgUsersCountByStatus(zaid, 11);
					if(unapprovedOrgUsersCount >= unapprovedUserLimit) {
						throw new IAMException(IAMException.IAMErrorCode.O140);
					}
					row.set(Accounts.RESOURCE.USER.USER_STATUS.column(), 11);
				}
			}
		}
		return row;
	}
	
	/**
	 * Asks the service behind the portal whether this signup may skip manual approval, by posting
	 * to that service's internal client-handler endpoint. Returns true only when the response JSON
	 * has "auto_approve" true. Any of the following gives false: a missing identifier, disabled
	 * config, an unresolved app, a disallowed service, an empty or unparsable response, or any
	 * exception. The caller then continues with the manual-approval path.
	 */
	private static boolean autoApproveUser(String zaaid, HandlerInfo handlerInfo) {
		try {
			String userIdentifier = null;
			// The identifier sent to the service is the email id from the email row, or the mobile
			// screen name when there is no email row. Without either, nothing is asked.
			Row userEmailRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USEREMAIL.sqlname());
			if(userEmailRow != null) {
				userIdentifier = userEmailRow.getString(Accounts.RESOURCE.USEREMAIL.EMAIL_ID.name());
			} else {
				Row userMobileRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.MOBILESCREENNAME.sqlname());
				if(userMobileRow != null) {
					userIdentifier = userMobileRow.getString(Accounts.RESOURCE.MOBILESCREENNAME.MOBILE_SCREEN_NAME.name());
				}
			}
			if(!Util.isValid(userIdentifier)) {
				return false;
			}
			boolean autoApprovedSignupEnable = "true".equals(com.adventnet.iam.internal.Util.clientPortalAPI.getClientPortalConfiguration(zaaid, AccountsInternalConst.ClientPortalConfiguration.ENABLE_AUTO_APPROVED_SIGNUP.getConfigName()));
			if(!autoApprovedSignupEnable) {
				return false;
			}
			// The allow-list is compared with the app name in lower case, so entries must be
			// configured in lower case. The empty default list rejects every service.
			List<String> autoApproveAllowedServices = (List<String>) AccountsConfiguration.getConfigurationTyped("cp.auto.approve.signup.allowed.services", new ArrayList<String>());
			String appName = MailUtil.getAppName(handlerInfo.getURI());
			// -1 marks an app name that is absent or that does not resolve to an org type. The
			// app-account lookup below needs a resolved type.
			int ot = -1;
			if(Util.isValid(appName)) {
				ot = ServiceOrgUtil.getTypeFromServiceName(appName, true, true);
			}
			if(ot == -1) {
				LOGGER.log(Level.INFO, "Skipping auto-approval check as appName is invalid");
				return false;
			}
			AppAccount appAccSer = com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccount(ot, IAMUtil.getLong(zaaid));
			if(autoApproveAllowedServices == null || appAccSer == null || !autoApproveAllowedServices.contains(appAccSer.getAppName().toLowerCase())) {
				return false;
			}
			Service service = com.adventnet.iam.internal.Util.SERVICEAPI.getService(appAccSer.getAppName());
			// Only the user identifier goes through Util.encode before joining the query string.
			// The request carries a system-auth signature header and uses the configurable
			// timeout, 2000 ms by default.
			String url = service.getWebUrl()+"/internal/cphandler/handleaction?action="+AccountsConstants.ClientHandlerOperation.AUTO_APPROVE.getOperation()+"&org_type="+ot+"&portal_id="+zaaid+"&user_identifier="+Util.encode(userIdentifier);
			String iscSignature = SecurityUtil.sign();
			Map<String, String> headers = new HashMap<>();
			headers.put("ZS-SystemAuthorization", "SystemAuth"+" "+iscSignature);
			int timeout =(Integer) AccountsConfiguration.getConfigurationTyped("iam.internal.client.handler.timeout", 2000);
			String data = CSUtil.connectAndPost(url, timeout, null, null, headers, "application/json");
			
			if(!Util.isValid(data)) {
				return false;
			}
			// A body that is not JSON, or that lacks the boolean "auto_approve", throws inside
			// this block. The exception is swallowed and the method returns false.
			try {
				JSONObject dataObj = new JSONObject(data);
				boolean isAutoApproved = dataObj.getBoolean("auto_approve");
				if(isAutoApproved) {
					LOGGER.log(Level.FINE, "User auto-approved by {0}", service.getServiceName());
				}
				return isAutoApproved;
			} catch (Exception e) {
			}
			return false;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception occurred while checking if the new user can be auto-approved", e);
		}
		return false;
	}

	/**
	 * Pushes user field changes to the user's group-member records in the user's account space and
	 * in the personal group space. The member status is derived from the status transition: old 1
	 * to new 0 gives 2, old 0 to new 1 gives 1, and anything else, including an add with no old
	 * message, gives -1. Skipped when the URI attribute profile_data_sync_disable is "true".
	 */
	public static Row syncUserDetailsToGroupMember(HandlerInfo handlerInfo) throws Exception {
		AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
		Row row = handlerInfo.getRow();
		if ("true".equals(handlerInfo.getURI().getAttribute("profile_data_sync_disable"))) {
			return row;
		}
		String zaid = ado.getIAMAccount().getZaid();
		AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(row);
		AccountsProto.Account.User oldUser = (AccountsProto.Account.User)handlerInfo.getOldMessage();
		int groupMemberStatus = -1;
		if(oldUser != null){
			if(oldUser.getUserStatus() == 1 && userRow.getUserStatus() == 0){
				groupMemberStatus = 2;
			}
			else if(oldUser.getUserStatus()  == 0 && userRow.getUserStatus() == 1){
				groupMemberStatus = 1;
			}
		}
		HandlerUtil.syncUserDetailsToGroupMember(zaid, userRow, groupMemberStatus);
		HandlerUtil.syncUserDetailsToGroupMember(AccountsConstants.PERSONAL_GROUP_SPACE, userRow, groupMemberStatus);
		return row;
	}


	/**
	 * Copies the user's full name, display name and login name onto pending invitations (status 0)
	 * addressed to this ZUID in the personal group space. A user whose account ZAID is the
	 * personal group space itself is skipped. Not-found errors are logged at FINE and ignored;
	 * other resource errors propagate.
	 */
	public static Row syncUserDetailsToGroupInvitation(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		if ("true".equals(handlerInfo.getURI().getAttribute("profile_data_sync_disable"))) {
			return row;
		}
		AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(row);
		AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
		String zaid = ado.getIAMAccount().getZaid();
		String loginName, fullName;
		try {
			loginName = HandlerUtil.getLoginName(zaid, userRow.getZuid());
			fullName = HandlerUtil.getUserFullName(userRow.getFirstName(), userRow.getLastName());
			if(!zaid.equalsIgnoreCase(AccountsConstants.PERSONAL_GROUP_SPACE)){
					Accounts.GroupInvitationURI invitationURI = Accounts.getGroupInvitationURI(AccountsConstants.PERSONAL_GROUP_SPACE, "_@DOUBLE_SLASH@").getQueryString()
						.setCriteria(new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_ZUID, userRow.getZuid()).and(Accounts.RESOURCE.GROUPINVITATION.INVITE_STATUS, 0)).build();
	
					AccountsProto.Account.Group.GroupInvitation member = AccountsProto.Account.Group.GroupInvitation.newBuilder()
									.setFullName(fullName)
									.setDisplayName(userRow.getDisplayName())
									.setLoginName(loginName)
									.build();
					invitationURI.PUT(member);
			}
		} catch (ResourceException e) {
			if(e.getErrorCodeObj() == ResourceException.ResourceErrorCode.A102){
				LOGGER.log(Level.FINE, "Not found while updating groupmmeber Zaid : {0}User : {1}", new Object[]{zaid, userRow.getZuid()});
			} else {
				throw e;
			}
		}
		return row;
	}
	
	/**
	 * Guards the account creator. For a non-personal account whose created-by equals this user's
	 * ZUID and which has more than one user, the operation is rejected with U178 when
	 * enable.org.contact.person.validation is on; otherwise it is only logged. Migrations skip the
	 * check.
	 */
	public static Row checkIsContactPerson(HandlerInfo handlerInfo) throws Exception{
		if(HandlerUtil.isUserMigration(handlerInfo.getURI()) || HandlerUtil.isDCMigration(handlerInfo.getURI())){
			return handlerInfo.getRow();
		}
		AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
		AccountsDataObject.IAMAccount account = ado.getIAMAccount();
		AccountsProto.Account.User user = (AccountsProto.Account.User)handlerInfo.getMessage();
		if(account != null && !AccountsConstants.AccountType.PERSONAL.toString().equalsIgnoreCase(account.getAccountType()) && account.getCreatedBy() != null && account.getCreatedBy().equalsIgnoreCase(user.getZuid())){
			// COUNT includes the creator, so a count above one means other users remain. Example:
			// a creator in a three-user org gives 3 > 1.
			long count = Accounts.getUserURI(account.getZaid()).COUNT();
			if(count > 1){
				if ((Boolean)AccountsConfiguration.getConfigurationTyped("enable.org.contact.person.validation", false)) {
					throw new IAMException(IAMException.IAMErrorCode.U178);
				}
				// The IAMException only gives the warning a stack trace; it is never thrown.
				LOGGER.log(Level.WARNING, "Contact person validation failed", new IAMException("Org Contact person Handler"));
			}
		}
		return handlerInfo.getRow();
	}

	/**
	 * Returns the newsletter subscription value to store; a null column counts as 0. For
	 * non-client accounts, the value may become 2 when HandlerUtil reports a change from the
	 * stored preference (-1 if none), the new value is non-zero and not 3, and the user's country
	 * ISD code requires double opt-in. Example: stored 0, new 1, double opt-in country gives 2.
	 */
	public static Integer normaliseNewsletterSubscriptionMode(HandlerInfo handlerInfo)throws Exception{
		int value = (handlerInfo.getColumnValue() != null) ? (int) handlerInfo.getColumnValue() : 0;
		int oldvalue = -1;
		Row userRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(),handlerInfo.getRow());
		AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(),userRow));
		if(!AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType())){
			AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
			AccountsDataObject.IAMUser user = ado.getIAMUser();
			// The old value is fetched from the stored preference resource rather than from
			// HandlerInfo's old message.
			AccountsProto.Account.User.Preference pref = Accounts.getPreferenceURI(account.getZaid(), user.getZuid()).GET();
			if(pref != null){
				oldvalue = pref.getNewsLetterSubscription();
			}
			// Only a non-zero value other than 3 can be turned into 2; zero and 3 are returned as
			// given.
			if (HandlerUtil.hasSubscriptionChanges(oldvalue, value) && 3!=Integer.valueOf(value)) {
				boolean isSubscription = Integer.valueOf(value) != 0;
				if (isSubscription) {
					SystemResourceProto.ISDCode isdCode = SMSUtil.getISDCodeProto(user.getCountryCode());
					if (isdCode != null && isdCode.getNewsletterSubscriptionMode() == AccountsInternalConst.NewsLetterSubscriptionMode.DOUBLE_OPT_IN.getType()) {
						value = 2;
					}
				}
			}
		}
		return value;
	}

	/**
	 * On a preference-resource write for a non-client account outside DC migration, syncs a
	 * subscription change to CRM and campaign, provided the contact email is confirmed. A non-zero
	 * value subscribes the contact email; zero unsubscribes all the user's email ids. Value 3
	 * never syncs, and the column value is returned unchanged.
	 */
	public static Integer handleUserPreferenceNewsletter(HandlerInfo handlerInfo) throws Exception{
		int value = (int) handlerInfo.getColumnValue();
		int oldvalue = -1;
		Row userRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(),handlerInfo.getRow());
		AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(),userRow));
		if(!HandlerUtil.isDCMigration(handlerInfo.getURI()) && !AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType()) && Accounts.RESOURCE.PREFERENCE.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType())){
			// The old value comes from the pre-update message. With none, e.g. on add, it is -1,
			// which HandlerUtil compares against the new value.
			AccountsProto.Account.User.Preference preference = (AccountsProto.Account.User.Preference) handlerInfo.getOldMessage();
			if(preference != null){
				oldvalue = preference.getNewsLetterSubscription();
			}
			if (HandlerUtil.hasSubscriptionChanges(oldvalue, value) && 3!=Integer.valueOf(value)) {
				AccountsDataObject.IAMUser user = new AccountsDataObject.IAMUser(userRow);
				User u = com.adventnet.iam.internal.Util.USERAPI.getUser(IAMUtil.getLong(user.getZuid()));
				if(u != null){
					// The user's contact email must be confirmed; an unconfirmed or missing one
					// sends nothing.
					UserEmail ue =  u.getEmail(u.getContactEmail());
					String billingcountry = u.getUserProperty("user_country");
					if(ue != null && ue.isConfirmed()){
						boolean isSubscription = value != 0;
						if(isSubscription){
							HandlerUtil.updateUserEmailConfirmStatusToCrmAndCampaign(AccountsInternalConst.UserDetailsSyncUseCases.NEWS_LETTER_SUBSCRIBE,u.getContactEmail(), null, user.getCountryCode(), billingcountry);
						}
						else{
							HandlerUtil.updateUserEmailConfirmStatusToCrmAndCampaign(AccountsInternalConst.UserDetailsSyncUseCases.NEWS_LETTER_UNSUBSCRIBE,null, u.getEmailIds(), user.getCountryCode(), billingcountry);
						}
					}
				}
			}

		}

		return value;
	}

	/**
	 * Subscribe-only variant without the preference-resource check. A changed non-zero value other
	 * than 3, with a confirmed contact email, sends a subscribe sync; zero sends nothing. The
	 * value is returned unchanged.
	 */
	public static Integer handleUserPreferenceNewsletterEnable(HandlerInfo handlerInfo) throws Exception{
		int value = (int) handlerInfo.getColumnValue();
		int oldvalue = -1;
		Row userRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(),handlerInfo.getRow());
		AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(),userRow));
		if(!HandlerUtil.isDCMigration(handlerInfo.getURI()) && !AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType())){
			AccountsProto.Account.User.Preference preference = (AccountsProto.Account.User.Preference) handlerInfo.getOldMessage();
			if(preference != null){
				oldvalue = preference.getNewsLetterSubscription();
			}
			if (HandlerUtil.hasSubscriptionChanges(oldvalue, value) && 3!=Integer.valueOf(value)) {
				AccountsDataObject.IAMUser user = new AccountsDataObject.IAMUser(userRow);
				User u = com.adventnet.iam.internal.Util.USERAPI.getUser(IAMUtil.getLong(user.getZuid()));
				UserEmail ue =  u.getEmail(u.getContactEmail());
				if(ue != null && ue.isConfirmed()){
					boolean isSubscription = value != 0;
					if(isSubscription){
						HandlerUtil.updateUserEmailConfirmStatusToCrmAndCampaign(AccountsInternalConst.UserDetailsSyncUseCases.NEWS_LETTER_SUBSCRIBE,u.getContactEmail(), null, user.getCountryCode(), u.getUserProperty("user_country"));
					}
				}
			}

		}

		return value;
	}

	/**
	 * After a preference write, clears two-factor recovery data when the user's TFA status is 0 or
	 * 2. It deletes the recovery codes, then the five TFA recovery and backup-code properties by
	 * their prefixed names. A failed property delete is only logged, while a failed recovery-code
	 * delete propagates.
	 */
	public static void handleMFAStatusChange(HandlerInfo handlerInfo) throws Exception {

		Row preferenceRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.PREFERENCE.sqlname(),handlerInfo.getRow());
		// Expects the related preference row to be present with a non-null USER_TFA_STATUS, since
		// the value is unboxed to int.
		int userTFAStatus = (int)preferenceRow.get("USER_TFA_STATUS");
		if(userTFAStatus == 0 || userTFAStatus == 2)
		{
			Row userRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(),handlerInfo.getRow());
			String zuid = String.valueOf(userRow.get("ZUID"));
			// The ZAID comes from the account row related to the user row; a null ZAID skips all
			// cleanup.
			String zaid = (String)handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(),userRow).get("ZAID");
			{
				if(zaid != null)
				{
					RestProtoUtil.DELETE(Accounts.getRecoveryCodeURI(zaid, zuid));
					try {
						List<String> propertyPrefix = new ArrayList<>();
						propertyPrefix.add(com.adventnet.iam.internal.Util.appendIAMPropertyPrefix("TFA_RECOVERY_PREFERENCE"));
						propertyPrefix.add(com.adventnet.iam.internal.Util.appendIAMPropertyPrefix("TFA_BKPCODES_INFO"));
						propertyPrefix.add(com.adventnet.iam.internal.Util.appendIAMPropertyPrefix("TFA_RECOVERY_LAST_UPDATED_TIME"));
						propertyPrefix.add(com.adventnet.iam.internal.Util.appendIAMPropertyPrefix("TFA_BKPCODE_LAST_USED_TIME"));
						propertyPrefix.add(com.adventnet.iam.internal.Util.appendIAMPropertyPrefix("TFA_REC_REMIND_ME_LATER_COUNTER"));
						URI propertyURI = Accounts.getPropertiesURI(zaid, zuid);
						// One DELETE with an IN criteria removes every listed property for this
						// user.
						propertyURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.PROPERTIES.PROP_NAME, Criteria.Comparator.IN, propertyPrefix));
						propertyURI.DELETE();
					} catch (Exception ex) {
						LOGGER.log(Level.WARNING, "Error while deleting TFA properties for ZUID ::"+zuid, ex);
					}
				}
				
			}
		}
	}
	/**
	 * Writes the signup audit entry for a new user, except during user migration. The template
	 * takes ZAID, ZUID, registration IP, referrer and a token digest. The current request, when
	 * present, adds the service id, the user agent and, if the row had no IP, the remote address.
	 */
	public static void auditSignUpAccount(HandlerInfo handlerInfo) throws Exception{
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		String zaid = ado.getIAMAccount().getZaid();
		if(!HandlerUtil.isUserMigration(handlerInfo.getURI())) {
			AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(handlerInfo.getRow());
			String zuid = userRow.getZuid();
			// The digest is read from the thread-local "audit_token_digest" and combined by
			// AuditHandler with the ZUID and the creation time.
			String tokenDigest = (String) ThreadLocalObjects.getThreadLocal("audit_token_digest");
			
			AuditResourceProto.AccountAuditTemplate.Builder accountAuditBuilder = AuditResourceProto.AccountAuditTemplate.newBuilder()
																						.setZaid(zaid)
																						.setZuid(zuid)
																						.setIpAddress(userRow.getRegistrationIpAddress())
																						.setReferrer(userRow.getReferrer())
																						.setTokenDigest(AuditHandler.digestTokenForWeb(zuid,tokenDigest,userRow.getCreatedTime()));
			HttpServletRequest currentReq = IAMUtil.getCurrentRequest();
			if(currentReq != null){
				Service service = com.adventnet.iam.internal.Util.getServiceObject(currentReq, handlerInfo.getURI());
				accountAuditBuilder.setAppId(service.getServiceId());
				if(!Util.isValid(accountAuditBuilder.getIpAddress())){
					accountAuditBuilder.setIpAddress(IAMUtil.getRemoteUserIPAddress(currentReq));
				}
				String userAgent = IAMUtil.getUserAgent(currentReq);
				if(userAgent != null){
					accountAuditBuilder.setUserAgent(userAgent);
				}
			}
			boolean isClientPortal = false;
			// Client-portal accounts are detected by account type CLIENT, compared
			// case-insensitively; they use the client variant of the signup audit call.
			if(ado.getIAMAccount().getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name())){
				isClientPortal = true;
			}
			
			// A URI attribute "audit.user.idp" (an Integer) overrides the row's IdP when the
			// signup audit operation is chosen.
			Object userIdP = handlerInfo.getURI() != null ? handlerInfo.getURI().getAttribute("audit.user.idp") : null;
			AccountsConstants.AuditOperation aO = HandlerUtil.getIdpSignupOperation( userIdP != null ? (Integer) userIdP : userRow.getIdp(),ado);
			BiValue<AuditResourceProto.AccountAuditTemplate, Long> biValue = HandlerUtil.auditUserAccessAccount(aO, accountAuditBuilder, handlerInfo.getURI(), isClientPortal);
			AuditResourceProto.AccountAuditTemplate aat = null;
			long autoId = -1L;
			// When HandlerUtil returns no valid template, only a warning is logged and no signup
			// audit is written.
			if(com.adventnet.iam.internal.Util.isValid(biValue) && com.adventnet.iam.internal.Util.isValid(biValue.v1)){
				aat = biValue.v1;
				autoId = biValue.v2;
				if(isClientPortal) {
					AuditProxy.getAuditAPI().doAccountSignUpAuditClient(aat,aO,autoId,-1L);
				} else {
					AuditProxy.getAuditAPI().doAccountSignUpAudit(aat, aO,autoId,-1L);
				}
			}
			else{
				LOGGER.log(Level.WARNING, "Invalid Account Audit Proto-{0} Operation-{1} Portal-{2}", new Object[]{aat, AccountsConstants.AuditOperation.CLOSE, isClientPortal});
			}
		}
	}
	
	/**
	 * Cleans up after a user delete. It removes group memberships, user-domain entries, SAML SP
	 * user records and the three kinds of RADIUS membership for this ZUID, passing
	 * "_@DOUBLE_SLASH@" where parent identifiers go. Routing-policy and conditional-user records
	 * are removed only when the routing-policy migration flag is "true". A failing DELETE
	 * propagates and stops the remaining steps.
	 */
	public static void handleDeleteUserPostAction(HandlerInfo handlerInfo) throws Exception {
		AccountsProto.Account.User u = (AccountsProto.Account.User) handlerInfo.getMessage();
		String zaid = u.getParent().getZaid();
		String zuid = u.getZuid();
		RestProtoUtil.DELETE(Accounts.getGroupMemberURI(zaid, "_@DOUBLE_SLASH@", zuid));
		RestProtoUtil.DELETE(Accounts.getUserDomainURI(zaid, "_@DOUBLE_SLASH@", zuid));
		RestProtoUtil.DELETE(Accounts.getSAMLSpUserURI(zaid, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", zuid));
		RestProtoUtil.DELETE(Accounts.getRadiusMemberURI(zaid, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", zuid));
		RestProtoUtil.DELETE(Accounts.getRadiusSSIDMemberURI(zaid, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", zuid));
		RestProtoUtil.DELETE(Accounts.getRadiusPolicyMemberURI(zaid, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", zuid));
		if("true".equalsIgnoreCase((String) AccountsConfiguration.ENABLE_ROUTINGPOLICY_AUTHDOMAIN_MIG.getValue())){
			RestProtoUtil.DELETE(Accounts.getRoutingPolicyUserURI(zaid,"_@DOUBLE_SLASH@", zuid));
			RestProtoUtil.DELETE(Accounts.getConditionalUserURI(zaid,"_@DOUBLE_SLASH@",zuid));
		}
		// The agent ZUID record is left in place during user migration; checkMigrateUser re-homes
		// it in that mode.
		if(!HandlerUtil.isUserMigration(handlerInfo.getURI())){
			AgentResource.getZUIDURI(zaid, zuid).DELETE();
		}
		// Close-account migration also deletes the personal-space groups the user created and the
		// user's personal-space memberships. It then posts a minimal user record back: status 2,
		// first name, ZUID, created time, the current time as modified time, and the screen names.
		// The attributes mark close-account migration, override the geo DC, skip the GeoDC
		// screen-name call and ask for post handlers to be skipped on this POST.
		if(HandlerUtil.isCloseAccountMigration(handlerInfo.getURI())){
			Accounts.getGroupURI(AccountsConstants.PERSONAL_GROUP_SPACE).getQueryString()
																		.setCriteria(new Criteria(Accounts.RESOURCE.GROUP.CREATED_BY, zuid))
																		.build().DELETE();
			Accounts.getGroupMemberURI(AccountsConstants.PERSONAL_GROUP_SPACE, "_@DOUBLE_SLASH@", zuid).DELETE();
			AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder()
												.setUserStatus(2)
												.setFirstName(u.getFirstName())
												.setZuid(u.getZuid())
												.setCreatedTime(u.getCreatedTime())
												.setModifiedTime(System.currentTimeMillis());
			List<AccountsProto.Account.User.ScreenName> list = u.getScreenNameList();
			if(list != null){
				for (int i = 0; i < list.size(); i++) {
					uB.addScreenName(list.get(i));
				}
			}
			Accounts.getUserURI(zaid).addAttribute(AccountsInternalConst.Attributes.CLOSE_ACCOUNT_MIGRATION_MODE.getValue(), "true")
									 .addHeader("X-Override-GeoDC", "true")
									 .addAttribute("skip.GeoDC.screenname.call", "true")
									 .addAttribute("skip.post.handlers", "true")
									 .POST(uB.build());
		}
	}
	
	/**
	 * Runs the UserDeleteProcessor stored on the URI as "user.delete.processor"; a null URI or an
	 * attribute of another type is ignored. Exceptions are logged at SEVERE and swallowed, so the
	 * delete is not failed by this hook.
	 */
	public static void invokeServiceIAMCloseHandlers(HandlerInfo handlerInfo) {
		try {
			URI uri = handlerInfo.getURI();
			if(uri == null) {
				return;
			}
			Object obj = uri.getAttribute("user.delete.processor");
			if(obj instanceof UserDeleteProcessor) {
				UserDeleteProcessor userDeleteProcessor = (UserDeleteProcessor) obj;
				userDeleteProcessor.handleUserDeletePostOperation();
			}
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in invoking service user close handlers : ", e);
		}
	}
	
	/**
	 * On a preference-resource delete for a non-client account, sends an unsubscribe sync for the
	 * contact email and all email ids. An IAMException while loading the user is logged and
	 * ignored.
	 */
	public static void handleDeleteUserPreferenceNewsletter(HandlerInfo handlerInfo) throws Exception {
		Row userRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(),handlerInfo.getRow());
		AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(),userRow));
		if(!AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType()) && Accounts.RESOURCE.PREFERENCE.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType())){
				AccountsDataObject.IAMUser u = new AccountsDataObject.IAMUser(userRow);
				try{
					User user = com.adventnet.iam.internal.Util.USERAPI.getUser(IAMUtil.getLong(u.getZuid()));
					HandlerUtil.updateUserEmailConfirmStatusToCrmAndCampaign(AccountsInternalConst.UserDetailsSyncUseCases.NEWS_LETTER_UNSUBSCRIBE,user.getContactEmail(), user.getEmailIds(), user.getCountry(),user.getUserProperty("user_country"));
				}
				catch(IAMException exp){
					LOGGER.log(Level.WARNING, "user not present ", handlerInfo);
				}
		}
	}

	
	/**
	 * Writes two close-account audits, except during user migration. The first is an access audit
	 * with operation CLOSE, built from ZAID, ZUID and the request's IP, user agent and referrer.
	 * The second is a detailed account-close audit listing the user's identifiers and accounts.
	 * Any exception is logged at SEVERE and skips the rest, so auditing does not block the close.
	 */
	public static void auditCloseAccount(HandlerInfo handlerInfo) throws Exception{
		try {
			if(!HandlerUtil.isUserMigration(handlerInfo.getURI())){
				AccountsProto.Account.User user = (AccountsProto.Account.User) handlerInfo.getMessage();
				boolean isClientPortal = HandlerUtil.isClientPortal(handlerInfo);
				AuditResourceProto.AccountAuditTemplate.Builder accountAuditBuilder = AuditResourceProto.AccountAuditTemplate.newBuilder()
																							.setZaid(user.getParent().getZaid())
																							.setZuid(user.getZuid());
				
				HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
				if(currentRequest != null){
					accountAuditBuilder.setIpAddress(IAMUtil.getRemoteUserIPAddress(currentRequest))
															.setUserAgent(currentRequest.getHeader("User-Agent"))
															.setReferrer(currentRequest.getHeader("Referer"));
				}
				BiValue<AuditResourceProto.AccountAuditTemplate, Long> biValue = HandlerUtil.auditUserAccessAccount(AccountsConstants.AuditOperation.CLOSE, accountAuditBuilder,handlerInfo.getURI(), isClientPortal);
				AuditResourceProto.AccountAuditTemplate aat = null;
				long autoId = -1L;
				if(com.adventnet.iam.internal.Util.isValid(biValue) && com.adventnet.iam.internal.Util.isValid(biValue.v1)){
					aat = biValue.v1;
					autoId = biValue.v2;
					if(isClientPortal) {
						AuditProxy.getAuditAPI().doUserAccountCloseAuditClient(aat, AccountsConstants.AuditOperation.CLOSE, autoId, -1L);
					}
					else{
						AuditProxy.getAuditAPI().doUserAccountCloseAudit(aat, AccountsConstants.AuditOperation.CLOSE,autoId,-1L);
					}
				}
				else{
					LOGGER.log(Level.WARNING, "Invalid Account Audit Proto-{0} Operation-{1} Portal-{2}", new Object[]{aat, AccountsConstants.AuditOperation.CLOSE, isClientPortal});
				}
				
				AuditResourceProto.AccountCloseAudit.Builder accountCloseAuditBuilder = AuditResourceProto.AccountCloseAudit.newBuilder()
																	.setZaid(user.getParent().getZaid())
																	.setZuid(user.getZuid())
																	.setRegisteredTime(user.getCreatedTime());
				
				// The identifier lists come from the deleted user message, while app accounts and
				// service orgs are loaded by ZUID.
				List<AccountsProto.Account.User.UserEmail> emailList = user.getUserEmailList();
				List<AccountsProto.Account.User.ScreenName> screenNameList = user.getScreenNameList();
				List<AccountsProto.Account.User.UserMobile> mobileList = user.getUserMobileList();
				List<AccountsProto.Account.User.MobileScreenName> mobileScreenNameList = user.getMobileScreenNameList();
				List<AccountsProto.Account.AppAccount> appAccounts = com.adventnet.iam.internal.Util.appAccountAPI.getAppAccounts(IAMUtil.getLong(user.getZuid()));
				List<ServiceOrg> serviceOrgs = ServiceOrgUtil.getUserServiceOrgs(Long.valueOf(user.getZuid()));
				
				String contactEmail = null;
				// Each email, mobile, screen name and mobile screen name is converted to the same
				// UserEmail shape and becomes an object with IDENTIFIER, STATUS and TYPE. Objects
				// are added in that order: emails, then mobiles, then screen names, then mobile
				// screen names.
				org.json.JSONArray identifierArray = new org.json.JSONArray(); 
				if(emailList != null){
					for (AccountsProto.Account.User.UserEmail email : emailList) {
						if(email.getIsPrimary()) {
							contactEmail = email.getEmailId();
						}
						com.adventnet.iam.UserEmail mail = ProtoToZliteUtil.toUserEmail(email, user.getZuid(), user.getUserStatus());
						org.json.JSONObject mailObj = new org.json.JSONObject();
						mailObj.put("IDENTIFIER", mail.getEmailId());
						mailObj.put("STATUS", mail.getStatus());
						mailObj.put("TYPE", mail.getType());
						identifierArray.put(mailObj);
						contactEmail = email.getEmailId();
					}
				}
				if(mobileList != null){
					for (AccountsProto.Account.User.UserMobile mobile : mobileList) {
						com.adventnet.iam.UserEmail mail = ProtoToZliteUtil.toUserEmail(mobile, user.getZuid());
						org.json.JSONObject mobObj = new org.json.JSONObject();
						mobObj.put("IDENTIFIER", mail.getEmailId());
						mobObj.put("STATUS", mail.getStatus());
						mobObj.put("TYPE", mail.getType());
						identifierArray.put(mobObj);
					}
				}
				
				if(screenNameList != null){
					for (AccountsProto.Account.User.ScreenName screenName : screenNameList) {
						com.adventnet.iam.UserEmail mail = ProtoToZliteUtil.toUserEmail(screenName, user.getZuid());
						org.json.JSONObject screenObj = new org.json.JSONObject();
						screenObj.put("IDENTIFIER", mail.getEmailId());
						screenObj.put("STATUS", mail.getStatus());
						screenObj.put("TYPE", mail.getType());
						identifierArray.put(screenObj);
					}
				}
				if(mobileScreenNameList != null){
					for (AccountsProto.Account.User.MobileScreenName screenName : mobileScreenNameList) {
						com.adventnet.iam.UserEmail mail = ProtoToZliteUtil.toUserEmail(screenName, user.getZuid());
						org.json.JSONObject mobScreenObj = new org.json.JSONObject();
						mobScreenObj.put("IDENTIFIER", mail.getEmailId());
						mobScreenObj.put("STATUS", mail.getStatus());
						mobScreenObj.put("TYPE", mail.getType());
						identifierArray.put(mobScreenObj);
					}
				}
				// App accounts and service orgs share one array. MODEL tells the two kinds apart,
				// and APP_ID, ACCOUNT_ID and ORG_ID are taken from the matching fields of each.
				org.json.JSONArray accountArray = new org.json.JSONArray();
				if(appAccounts != null){
					for (AccountsProto.Account.AppAccount account : appAccounts) {
						org.json.JSONObject appAccountObj = new org.json.JSONObject();
						appAccountObj.put("APP_ID",ProtoUtil.getServiceId(account.getAppName()));
						appAccountObj.put("ACCOUNT_ID", account.getZaaid());
						appAccountObj.put("ORG_ID", account.getServiceType());
						appAccountObj.put("MODEL", AccountsConstants.ServiceType.APPACCOUNT.getValue());
						accountArray.put(appAccountObj);
					}
				}
				if (serviceOrgs != null) {
					for (ServiceOrg sOrg : serviceOrgs) {
						org.json.JSONObject sOrgObj = new org.json.JSONObject();
						sOrgObj.put("APP_ID", ServiceOrgUtil.getServiceAppID(sOrg.getOrgType()));
						sOrgObj.put("ACCOUNT_ID", sOrg.getZSOID());
						sOrgObj.put("ORG_ID", sOrg.getOrgType());
						sOrgObj.put("MODEL", AccountsConstants.ServiceType.SERVICEORG.getValue());
						accountArray.put(sOrgObj);
					}
				}
				
				// Username fallback when no email supplied one: the first screen name whose
				// email-id flag is set, plus "@" and the mail domain, e.g. "ravi" gives "ravi@"
				// followed by that domain. After that comes the first mobile screen name; the
				// username stays null if none apply.
				if (!Util.isValid(contactEmail) && screenNameList != null) {
					for (AccountsProto.Account.User.ScreenName screenName : screenNameList) {
						if (screenName.getIsZohoEmailId()) {
							contactEmail = screenName.getScreenName() + "@" + IAMProxy.getMailDomain();
							break;
						}
					}
				}
				if (!Util.isValid(contactEmail) && mobileScreenNameList != null && !mobileScreenNameList.isEmpty()) {
					contactEmail = mobileScreenNameList.get(0).getMobileScreenName();
				}

				accountCloseAuditBuilder.setCreatedTime(System.currentTimeMillis());
				accountCloseAuditBuilder.setUsername(contactEmail);
				
				// Locale is "code_variant", e.g. "en_us"; an unset variant gives "en_".
				String localeInfo = user.getLanguageCode()+"_"+user.getLanguageVariant();
				AuditProxy.getAuditAPI().doAccountCloseAudit(accountCloseAuditBuilder,isClientPortal,identifierArray,accountArray,AccountsAuditConstants.CloseAuditOperation.ACCOUNT_CLOSE.getValue(),user.getReferrer(),user.getRegistrationIpAddress(),localeInfo,user.getFirstName(),user.getLastName());
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in auditing close account", e);
		}
	}

	/**
	 * Runs only in user migration. It moves the agent ZUID record to the account the user now
	 * belongs to, then applies the target org's policy to the migrated user. Each policy step
	 * catches its own exceptions so one failure does not skip the next, but a failure while moving
	 * the agent record propagates.
	 */
	public static void checkMigrateUser(HandlerInfo handlerInfo) throws Exception{
		if(HandlerUtil.isUserMigration(handlerInfo.getURI())){
			AccountsDataObject.IAMAccount account = ((AccountsDataObject)handlerInfo.getDataObject()).getIAMAccount();
			String zaid = account.getZaid();
			AccountsDataObject.IAMUser iamUser = new AccountsDataObject.IAMUser(handlerInfo.getRow());
			String zuid = iamUser.getZuid();
			// Fetches the agent record across all ZAIDs together with its email, username, ISC
			// ticket and system OpenID sub-resources, so the re-posted copy carries them. The old
			// auth token and record are deleted before the copy is posted under the new ZAID.
			AgentResourceProto.ZAID.ZUID zUID = (AgentResourceProto.ZAID.ZUID) AgentResource.getZUIDURI("_@DOUBLE_SLASH@", zuid).addSubResource(AgentResource.RESOURCE.EMAIL.table())
									.addSubResource(AgentResource.RESOURCE.USERNAME.table())
									.addSubResource(AgentResource.RESOURCE.ISCTICKET.table())
									.addSubResource(AgentResource.RESOURCE.SYSTEMOPENID.table())
									.GET();
			if(zUID != null){
				AgentResource.getOrgUPAuthTokenURI(zUID.getZaid(), zUID.getZuid()).DELETE();
				AgentResource.getZUIDURI(zUID.getZaid(), zUID.getZuid()).DELETE();
				AgentResource.getZUIDURI(zaid).POST(AgentResourceProto.ZAID.ZUID.newBuilder(zUID).setZaid(zaid).build());
				// Keeps the cached migrating user's ZAID in step with the move during account
				// migration.
				if(HandlerUtil.isUserAccountMigration(handlerInfo.getURI())){
					User user = CacheInternalUtil.getMigratingUser();
					if(user != null){
						user.setZaid(zaid);
					}
				}
			}

			OrgPolicy orgPolicy = null;
			int enforcedPhotoViewPermission = -1;
			try {
				// The policy is fetched only for org or client accounts. For other accounts
				// orgPolicy stays null, and the app-password and timezone steps below do nothing.
				// An enforced photo permission of -1 skips the photo update; otherwise only photos
				// with a different permission are changed.
				if (((AccountsConstants.AccountType.getAccountType(account.getAccountType())).isOrgOrClient())) {
					if ((orgPolicy = IAMProxy._getIAMInstance().getOrgAPI().getOrgPolicy(IAMUtil.getLong(zaid))) != null && (enforcedPhotoViewPermission = orgPolicy.getEnforcedPhotoViewPermission()) != -1) {
						Accounts.UserPhotoURI photoURI = Accounts.getUserPhotoURI(zaid, zuid).getQueryString().setCriteria((new Criteria(Accounts.RESOURCE.USERPHOTO.VIEW_PERMISSION, Criteria.Comparator.NOT_EQUALS, enforcedPhotoViewPermission))).build();
						RestProtoUtil.PUT(photoURI, AccountsProto.Account.User.UserPhoto.newBuilder().setViewPermission(enforcedPhotoViewPermission).build());
					}
				}
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "Exception occured while updating photo viewPermission", ex);
			}
			try {
				if (orgPolicy != null) {
					// App passwords are deleted when the policy's allowed role is -1 or the user's
					// role is below it. Example: allowed role 1 and user role 0 deletes them; user
					// role 1 keeps them.
					if (orgPolicy.getAppPasswordAllowedRole() == -1 || iamUser.getUserRole() < orgPolicy.getAppPasswordAllowedRole()) {
						RestProtoUtil.DELETE(Accounts.getAppPasswordURI(zaid, zuid));
					}
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception occured while app password deletion", e);
			}

			try {
				String enforcedTimeZone = "";
				// A criteria PUT updates the user only if the stored timezone differs from the
				// enforced one.
				if (orgPolicy != null && IAMUtil.isValid(enforcedTimeZone = orgPolicy.getEnforcedTimeZone())) {
					Accounts.UserURI userURI = Accounts.getUserURI(zaid, zuid).getQueryString().setCriteria((new Criteria(Accounts.RESOURCE.USER.TIMEZONE, Criteria.Comparator.NOT_EQUALS, enforcedTimeZone))).build();
					RestProtoUtil.PUT(userURI, AccountsProto.Account.User.newBuilder().setTimezone(enforcedTimeZone).build());
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception occured while updating enforced timezone value ", e);
			}
		}

	}
	
	
	/**
	 * Gives a user a login screen name when none exists, except for users with status 3 and in
	 * migration or merge modes. The name comes from Util.computeUserName on the email id and a
	 * candidate screen name. It is posted in lower case with the antispam and GeoDC screen-name
	 * checks skipped. Errors are logged, not thrown.
	 */
	public static void autoComputeUsername(HandlerInfo handlerInfo) throws Exception{
		Row row = handlerInfo.getRow();
		try {
			if(handlerInfo.getURI() == null || HandlerUtil.isUserMigration(handlerInfo.getURI()) || HandlerUtil.isPortalOrgMerge(handlerInfo.getURI())) {
				return;
			}
			AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(row);
			if(userRow.getUserStatus() != 3) {
				AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
				Row ueRow = ado.getRow(Accounts.RESOURCE.USEREMAIL.sqlname(), row);
				Iterator snRows = (ado).getRows(Accounts.RESOURCE.SCREENNAME.sqlname(), row);
				Iterator msnRows = (ado).getRows(Accounts.RESOURCE.MOBILESCREENNAME.sqlname(), row);
				String emailID = "";
				String userName = "";
				if(ueRow != null){
					emailID = (String) ueRow.get(Accounts.RESOURCE.USEREMAIL.EMAIL_ID.column());
				}
				boolean isLoginNameExist = false;
				AccountsDataObject.IAMUserScreenName useScreenrRow = null;
				AccountsDataObject.IAMUserMobileScreenName userMobileScreenrRow = null;
				String screenName = null;
				// A valid login-flagged screen name removes the need for a computed one. Mobile
				// screen names are consulted only when there are no screen-name rows at all, and
				// the last valid one wins. When screen-name rows exist but none is a login name,
				// the candidate stays null.
				if(snRows != null) {
					if(snRows.hasNext()){
						while (snRows.hasNext()) {
							Row r = (Row)snRows.next();
							useScreenrRow = new AccountsDataObject.IAMUserScreenName(r);
							if(useScreenrRow.getIsLoginName() && useScreenrRow.getIsLoginName() && Util.isValid(useScreenrRow.getScreenName())){
								isLoginNameExist = true;
								screenName = useScreenrRow.getScreenName();
							}
						}
					} else {
						if(msnRows.hasNext()){
							while (msnRows.hasNext()) {
								Row r = (Row)msnRows.next();
								userMobileScreenrRow = new AccountsDataObject.IAMUserMobileScreenName(r);
								if(Util.isValid(userMobileScreenrRow.getMobileScreenName())){
									screenName = userMobileScreenrRow.getMobileScreenName();
								}
							}
						}
					}
				}
				if(!isLoginNameExist){
					// userName is always passed empty, so only the email id and the candidate
					// screen name feed the computation.
					String newUserName = Util.computeUserName(userName,emailID,screenName);
					if(Util.isValid(newUserName)){
						Row accountRow = ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), row);
						AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
						// The new screen name is flagged as the login name, not as an email id,
						// and is stored in lower case.
						AccountsProto.Account.User.ScreenName sn = AccountsProto.Account.User.ScreenName.newBuilder().setIsLoginName(true).setScreenName(newUserName.toLowerCase()).setIsZohoEmailId(false).build();
						Accounts.getScreenNameURI(account.getZaid(), userRow.getZuid())
										.addAttribute(AccountsInternalConst.Attributes.SKIP_ANTISPAM.getValue(), Boolean.TRUE.toString())
										.addAttribute("skip.GeoDC.screenname.call", "true")
										.POST(sn);
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error Updating user system properties", e);				
		}
	}
	 
	/**
	 * Drops the deleted user's announcement status entries; skipped when there is no message or
	 * during user migration.
	 */
	public static void removeUserAnnouncementData(HandlerInfo hInfo) {
		if(hInfo.getMessage() != null && !HandlerUtil.isUserMigration(hInfo.getURI())){
			AccountsProto.Account.User u = (AccountsProto.Account.User)hInfo.getMessage();
			AnnouncementAuditQue.deleteUserAnnouncementStatus(String.valueOf(u.getZuid()));
		}

	}
	/**
	 * Runs the paid-subscription check before a user operation. It is skipped when the request was
	 * forwarded from the IAM2 API, during user or DC migration, or when the close-account payment
	 * skip is set. The boolean result is not read; any exception thrown by the check propagates to
	 * the caller.
	 */
	public static Row checkIsUserInPaidSubscription(HandlerInfo handlerInfo) throws Exception {
		URI uri = handlerInfo.getURI();
		if(uri != null && uri.getAttribute("X_FWD_IAM2_API") == null && !HandlerUtil.isUserMigration(uri) && !HandlerUtil.isDCMigration(uri) && !HandlerUtil.isCloseAccountPaymentSkip(uri)) {
			AccountsProto.Account.User user = (AccountsProto.Account.User) handlerInfo.getMessage();
			long ZUID  = com.adventnet.iam.internal.Util.getLong(user.getZuid());
			boolean isClientAccount = false;
			// The client-account test runs only on a client server; elsewhere every account counts
			// as non-client and is checked.
			if (ClientPortalUtil.isClientServer()) {
				isClientAccount = ClientPortalUtil.isClientAccount(user.getParent().getZaid());
			}
			if (!isClientAccount) {
				com.adventnet.iam.internal.Util.isUserInPaidSubscription(ZUID);
			}
		}
		return handlerInfo.getRow();
	}
	
	/**
	 * Adds the user to the account's auto-provisioned app account, using the user's role. Agent
	 * users and DC migration mode are skipped. Errors are logged, not thrown.
	 */
	public static void syncUserToAppAccount(HandlerInfo handlerInfo) {
		Row row = handlerInfo.getRow();
		
		try {
			if(HandlerUtil.isDCMigrationMode(handlerInfo.getURI())) {
				return;
			}
			AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
			Row accountRow = ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), row);
			AccountsDataObject.IAMUser user = new AccountsDataObject.IAMUser(row);
			if(user != null && AccountsConstants.UserType.AGENTUSER.getValue().equals(user.getUserType())) {
				return;
			}
			AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
			String zaid = account.getZaid();
			// The configuration value is the target app account id; when it is absent, nothing is
			// provisioned for the account.
			AccountsProto.Account.AccountConfiguration conf = Accounts.getAccountConfigurationURI(zaid, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).GET();
			if(conf != null) {
				int userrole = (int)user.getUserRole();
				// On PUT the role is sent only when it changed; an unchanged role becomes -1,
				// which suppresses the call. Example: old 1, new 1 gives -1; old 0, new 1 sends 1.
				if(handlerInfo.getOperationType() == Transferer.Method.PUT) {
					AccountsProto.Account.User oldUser = (AccountsProto.Account.User) handlerInfo.getOldMessage();
					if(oldUser.getUserRole() == userrole) {
						userrole = -1;
					}
					
				}
				if( userrole != -1) {
					CSUtil.addUserToAppAccount(conf.getConfigValue(), userrole, zaid, user.getZuid(), user);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error While Syncing user Account", e);				
		}
	}
	
	/**
	 * On close-account migration, each membership of the user not already at status 4 or 2 is set
	 * to 2 instead of being deleted. Otherwise every app-account membership of the user is
	 * deleted. Errors are logged, not thrown.
	 */
	public static void removeUserInAppAccount(HandlerInfo handlerInfo) {
		try {
			if(HandlerUtil.isCloseAccountMigration(handlerInfo.getURI())){
				AccountsProto.Account.User u = (AccountsProto.Account.User)handlerInfo.getMessage();
				AccountsProto.Account.AppAccount.AppAccountService.AccountMember newMem = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder().setIsActive(2).build();
				AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] mems = Accounts.getAccountMemberURI(u.getParent().getZaid(),"_@DOUBLE_SLASH@","_@DOUBLE_SLASH@",u.getZuid()).GETS();
				if(mems != null) {
					for (AccountsProto.Account.AppAccount.AppAccountService.AccountMember mem : mems) {
						// Memberships already at 4 or 2 get no PUT, so running this again sends
						// nothing for them.
						if(mem.getIsActive() != 4 && mem.getIsActive() != 2) {
							Accounts.getAccountMemberURI(mem.getParent().getZaid(),mem.getParent().getZaaid(),mem.getParent().getSubServiceType(),u.getZuid()).PUT(newMem);
						}
					}
				}
				return;
			}
			AccountsProto.Account.User u = (AccountsProto.Account.User)handlerInfo.getMessage();
			Accounts.getAccountMemberURI(u.getParent().getZaid(),"_@DOUBLE_SLASH@","_@DOUBLE_SLASH@",u.getZuid()).DELETE();
			
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error deleting user Account member", e);				
		}
	}
	
	/**
	 * For org accounts only, pushes the user's role and status to the auto-provisioned app account
	 * when they change. Rows with status 12 are not synced, and a missing role or status column
	 * leaves that part out. Skipped when profile_data_sync_disable is "true"; errors are logged,
	 * not thrown.
	 */
	public static void updateToAppAccount(HandlerInfo handlerInfo) throws Exception {
		try {
			AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
			AccountsDataObject.IAMAccount account = ado.getIAMAccount();
			if(!(AccountsConstants.AccountType.getAccountType(account.getAccountType())).isOrg()) {
				return ;
			}
			if ("true".equals(handlerInfo.getURI().getAttribute("profile_data_sync_disable"))) {
				return;
			}
			Row row = handlerInfo.getRow();
			Object stausValue = row.get(Accounts.RESOURCE.USER.USER_STATUS.column());
			// A missing status column becomes -1, which passes the 12 test and turns off the
			// status sync below.
			int orgStatus = stausValue != null ? (int)stausValue : -1;
			if(orgStatus != 12) {
				AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(row);
				Object roleValue = row.get(Accounts.RESOURCE.USER.USER_ROLE.column());
				String zaid = account.getZaid();
				AccountsProto.Account.AccountConfiguration conf = Accounts.getAccountConfigurationURI(zaid, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).GET();
				// Role sync runs on add and update. On PUT an unchanged role becomes -1 and is not
				// sent, as in syncUserToAppAccount.
				if(roleValue != null) {
					int orgRole = (int) roleValue;
					if(conf != null) {
						if(handlerInfo.getOperationType() == Transferer.Method.PUT) {
							AccountsProto.Account.User oldUser = (AccountsProto.Account.User) handlerInfo.getOldMessage();
							if(oldUser.getUserRole() == orgRole) {
								orgRole = -1;
							}
							
						}
						if(orgRole != -1) {
							CSUtil.updateUserRoleToAppAccount(conf.getConfigValue(), orgRole, zaid, userRow.getZuid(), userRow);
						}
					}
				}
				// Status sync needs all of the following: a PUT, a provisioning config, a status
				// column, and a status that differs from the old message. The trailing 34 is
				// handed to CSUtil as given.
				if(handlerInfo.getOperationType() == Transferer.Method.PUT && conf != null && orgStatus != -1) {
					AccountsProto.Account.User oldUser = (AccountsProto.Account.User) handlerInfo.getOldMessage();
					if(oldUser.getUserStatus() == orgStatus) {
						orgStatus = -1;
					}
					if(orgStatus != -1) {
						CSUtil.updateStatusToAppAccount(conf.getConfigValue(), orgStatus, zaid, userRow.getZuid(),34);
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error while Syncing closed status account member", e);
		}
	}
	
	/**
	 * Checks the status the row had before this change, not the new value. Any update of a user
	 * whose stored status is 5 or 2 requires the acting user to hold one of the three IAM roles
	 * listed; otherwise ACL01 is thrown.
	 */
	public static void isIAMAdminToActivateSpam(HandlerInfo handlerInfo) throws IAMException{
		int currentStatus = IAMUtil.getInt(handlerInfo.getRow().getOriginalValue(Accounts.RESOURCE.USER.USER_STATUS.column()).toString());
		if(currentStatus == 5 || currentStatus == 2){
			String[] roles = new String[] { "IAMAdmininistrator", "IAMOperator", "IAMSupportAdmin" };
			boolean isIAMAdmin = com.adventnet.iam.internal.Util.isUserinIAMRole(IAMUtil.getCurrentUser(), roles);
			if(!isIAMAdmin){
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
		}
	}
	
	/**
	 * When the new status is 0, 8 or 5, closes all the user's web sessions and removes all API
	 * sessions with the user_deactivated revoke reason. Other statuses do nothing.
	 */
	public static void checkAndInvalidateUserSessions(HandlerInfo handlerInfo) throws Exception{
		int userStatus = (Integer)handlerInfo.getColumnValue();
		if(userStatus == 0 || userStatus == 8 || userStatus == 5){
			String zuid = (new AccountsDataObject.IAMUser(handlerInfo.getRow())).getZuid();
			com.adventnet.iam.internal.Util.USERAPI.closeAllSessions(IAMUtil.getLong(zuid));
			OAuth2Util.removeAllApiSessions(com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zuid),AccountsInternalConst.OAuthTokenRevokeReason.user_deactivated);
		}
	}
	
	/**
	 * Syncs a status change to CRM and campaign for statuses 0, 5 and 1. Status 1 reports the
	 * account as confirmed or unconfirmed, according to whether the chosen email is confirmed.
	 * Statuses 0 and 5 first reset the newsletter subscription to 0, then report inactive (0) or
	 * spam (5). Errors are logged, not thrown.
	 */
	public static void updateToCrmAccountStatus(HandlerInfo handlerInfo){
		try {
			Integer mode = (Integer)handlerInfo.getColumnValue();
			if(mode == 0 || mode == 5 || mode == 1){
				AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(handlerInfo.getRow());
				User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(userRow.getZuid());
				// Without a contact email but with a user id, the address is built as the id plus
				// "@" plus the mail domain, e.g. "lee" gives "lee@" followed by that domain.
				String email = user.getContactEmail() == null && user.getZohoID() != null ? (user.getZohoID() + "@" + IAMProxy.getMailDomain()) : user.getContactEmail();
				String billingcountry = user.getUserProperty("user_country");
				AccountsInternalConst.UserDetailsSyncUseCases  useCase = null;
				if(mode == 1){
					UserEmail ue = user.getEmail(email);
					useCase = ue != null && ue.isConfirmed() ? AccountsInternalConst.UserDetailsSyncUseCases.ONLY_CRM_SYNC_AS_CONFIRMED_USER_ACCOUNT : AccountsInternalConst.UserDetailsSyncUseCases.ONLY_CRM_SYNC_AS_UNCONFIRMED_USER_ACCOUNT;
				}
				else{
					try{
						// A resource failure on the preference write is logged so that the CRM
						// sync below still runs.
						Accounts.getPreferenceURI(user.getZaid(), user.getZuid()).POSTONPUT(AccountsProto.Account.User.Preference.newBuilder().setNewsLetterSubscription(0).build());
					}
					catch(ResourceException e){
						LOGGER.log(Level.WARNING, "exception while updating news letter while making inactive/spam user",e);
					}
					useCase = mode == 0 ? AccountsInternalConst.UserDetailsSyncUseCases.ONLY_CRM_SYNC_AS_INACTIVE_USER_ACCOUNT : AccountsInternalConst.UserDetailsSyncUseCases.ONLY_CRM_SYNC_AS_SPAM_USER_ACCOUNT;
				}
				HandlerUtil.updateUserEmailConfirmStatusToCrmAndCampaign(useCase,email, user.getEmailIds(),user.getCountry(),billingcountry);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while updating email confirmation status to CRM and Campaign",e);
		}
	}
	
	/**
	 * Rejects a non-empty country code unknown to the country table with ZCC100. Null and empty
	 * values pass, and the value is returned as given.
	 */
	public static Object validateCountryCode(HandlerInfo handlerInfo) throws Exception {
		Object columnValue = handlerInfo.getColumnValue();
		String countryCode = columnValue != null ? (String) columnValue : null;
		if(Util.isValid(countryCode) && !com.adventnet.iam.internal.Util.isValidCountryCode(countryCode)) {
			throw new IAMException(IAMException.IAMErrorCode.ZCC100);
		}
		return columnValue;
	}
	
	/**
	 * Only IAM administrators or support admins may set a referrer; a null value needs no check.
	 * The acting user is the ZUID in the request's auth header when present, otherwise the current
	 * user. Anyone else gets U143.
	 */
	public static void checkReferrerUpdate(HandlerInfo handlerInfo) throws Exception
	{
		String refrrer = (String) handlerInfo.getColumnValue();
		if(refrrer == null)
		{
			return;
		}
		AuthHeader authHeader = HandlerUtil.getCurrentAuthHeader(handlerInfo.getURI());
		// -1 marks the absence of an auth-header ZUID, and the current thread's user is used
		// instead.
		long currentUserZUID = authHeader != null ? IAMUtil.getLong(authHeader.getZuid()) : -1;
		User currentUser = currentUserZUID != -1 ? com.adventnet.iam.internal.Util.USERAPI.getUser(currentUserZUID) : IAMUtil.getCurrentUser();
		String[] roles = new String[] { "IAMAdmininistrator", "IAMSupportAdmin" };
		if(com.adventnet.iam.internal.Util.isUserinIAMRole(currentUser, roles))
		{
			return;
		}
		throw new IAMException(IAMException.IAMErrorCode.U143);
	}
	/**
	 * When the column is set to any value other than 1, every user of this account whose TFA
	 * status is 2 is reset to 0, with one PUT per preference. A null value or 1 leaves them alone.
	 * Example: value 0 with three users at status 2 gives three PUTs.
	 */
	public static void resetDisableTFAByAdminPreferences(HandlerInfo handlerInfo) throws Exception {
		Integer enable = (Integer) handlerInfo.getColumnValue();
		if(enable != null && enable != 1) {
			DataObject dO = handlerInfo.getDataObject();
			Row accountRow = dO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname());
			AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
			// The "_@DOUBLE_SLASH@" ZUID segment plus the TFA-status criteria selects matching
			// preferences across the account's users.
			AccountsProto.Account.User.Preference[] preferences = Accounts.getPreferenceURI(account.getZaid(), "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.PREFERENCE.USER_TFA_STATUS, 2)).build().GETS();
			if(preferences != null) {
				for (AccountsProto.Account.User.Preference preference : preferences) {
					Accounts.getPreferenceURI(preference.getParent().getZaid(), preference.getParent().getZuid()).PUT(AccountsProto.Account.User.Preference.newBuilder().setUserTfaStatus(0).build());
				}
			}
		}
	}
	/**
	 * Disables (status 2) the user's OAuth clients and removes their tokens, except when
	 * USER_MIGRATION_MODE is "true". Client-portal users only have clients disabled in the portal
	 * ZAID's app group and in the current portal ZAAID's group. Other users have clients disabled
	 * in the space and device groups, then refresh tokens removed from every app group and API
	 * tokens from API-key groups. Errors are logged at SEVERE.
	 */
	public static void removerUserOAuthClients(HandlerInfo handlerInfo) throws Exception{
		try {
			AccountsProto.Account.User user = (AccountsProto.Account.User)handlerInfo.getMessage();
			// A missing attribute is treated as "false".
			if("true".equalsIgnoreCase(handlerInfo.getURI().getAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue()) != null ? handlerInfo.getURI().getAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue()).toString() : "false")){
				return;
			}
			String zuid = user.getZuid();
			AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
			boolean isClientPortalUser = false;
			if(ado.getIAMAccount().getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name())){
				isClientPortalUser = true;
			}
			if(isClientPortalUser) {
				String portalId = ado.getIAMAccount().getZaid();
				OAuthResourceProto.OAuthAppGroup.OAuthClient[] clients = OAuthResource.getOAuthClientURI(portalId).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.ZID, zuid)).build().GETS();
				if(clients != null) {
					for (OAuthResourceProto.OAuthAppGroup.OAuthClient client : clients) {
						OAuthResource.getOAuthClientURI(client.getParent().getOauthAppGroupId(), client.getClientId()).PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder().setStatus(2).build());
					}
				}
				// The current portal ZAAID's group is searched separately from the portal ZAID's
				// group.
				if(ClientPortalUtil.getCurrentZAAID() != null) {
					clients = OAuthResource.getOAuthClientURI(ClientPortalUtil.getCurrentZAAID()).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.ZID, zuid)).build().GETS();
					if(clients != null) {
						for (OAuthResourceProto.OAuthAppGroup.OAuthClient client : clients) {
							OAuthResource.getOAuthClientURI(client.getParent().getOauthAppGroupId(), client.getClientId()).PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder().setStatus(2).build());
						}
					}
				}
			}
			else {
				OAuthResourceProto.OAuthAppGroup.OAuthClient[] clients = OAuthResource.getOAuthClientURI(OAuth2Util.OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID()).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.ZID, zuid)).build().GETS();
				if(clients != null) {
					for (OAuthResourceProto.OAuthAppGroup.OAuthClient client : clients) {
						OAuthResource.getOAuthClientURI(client.getParent().getOauthAppGroupId(), client.getClientId()).PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder().setStatus(2).build());
					}
				}
				clients = OAuthResource.getOAuthClientURI(OAuth2Util.OAuthAppGroup.OAUTH_DEVICE.getOAuthAppGroupID()).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.ZID, zuid)).build().GETS();
				if(clients != null) {
					for (OAuthResourceProto.OAuthAppGroup.OAuthClient client : clients) {
						OAuthResource.getOAuthClientURI(client.getParent().getOauthAppGroupId(), client.getClientId()).PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder().setStatus(2).build());
					}
				}
				// Token removal loops over every app group, not only the two whose clients were
				// disabled above.
				for(OAuth2Util.OAuthAppGroup oauthSpace : OAuth2Util.OAuthAppGroup.values()) {
					OAuthResource.getOAuthRefreshTokenURI(oauthSpace.getOAuthAppGroupID(), "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, zuid)).build().DELETE();
					if(oauthSpace.getIsApiKeySpace()){
						OAuthResource.getOAuthApiTokenURI(oauthSpace.getOAuthAppGroupID(), "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHAPITOKEN.ZID, zuid)).build().DELETE();
					}
				}
			}
		}catch(Exception e){
			LOGGER.log(Level.SEVERE, "Exception while deleting user tokens", e);
		}
	}
	
	/**
	 * After a user write, sends a language-change notification and asks for the user's tickets to
	 * be cleared. Skipped in user migration, in DC migration mode, or when skip.cache.clearance is
	 * "true".
	 */
	public static void notifyUserTicketClearance(HandlerInfo handlerInfo) throws Exception {
		if( HandlerUtil.isUserMigration(handlerInfo.getURI()) ||  HandlerUtil.isDCMigrationMode(handlerInfo.getURI())) {
			return;
		}
		if(handlerInfo.getURI() != null &&  "true".equals(handlerInfo.getURI().getAttribute("skip.cache.clearance"))) {
			return ;
		}
		AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
		AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(ado.getRow(Accounts.RESOURCE.USER.sqlname(),handlerInfo.getRow()));
		String zuid = userRow.getZuid();
		//handle language code update
		AccountsSetup.getInstance().notifyLanguageChange(zuid, "");
		NotificationUtil.notifyUserTicketClear(zuid);
	}
	
	/**
	 * Delete-time variant of notifyUserTicketClearance: only user migration skips it, and the ZUID
	 * comes from the deleted message instead of the row.
	 */
	public static void notifyUserTicketClearanceForDelete(HandlerInfo handlerInfo) throws Exception {
		if(HandlerUtil.isUserMigration(handlerInfo.getURI())){
			return ;
		}
		AccountsProto.Account.User u = (AccountsProto.Account.User) handlerInfo.getMessage();
		String zuid = u.getZuid();
		//handle language update
		AccountsSetup.getInstance().notifyLanguageChange(zuid, "");
		NotificationUtil.notifyUserTicketClear(zuid);
	}
		
	/**
	 * Records the signup device and location as trusted for the new user. It needs a URI and a
	 * live request, and skips migrations, merges, imports and private IPs. It also does nothing
	 * when the user agent or the location cannot be resolved. Errors are logged, so signup is
	 * unaffected.
	 */
	public static void trustSignupLocation(HandlerInfo handlerInfo) {
		try {
			if(handlerInfo.getURI() == null || IAMUtil.getCurrentRequest() == null){
				return;
			}
			if (!HandlerUtil.isDCMigration(handlerInfo.getURI()) && !HandlerUtil.isPortalOrgMerge(handlerInfo.getURI()) && !HandlerUtil.isUserMigration(handlerInfo.getURI()) && !HandlerUtil.isMultiDCImport(handlerInfo.getURI())) {
				HttpServletRequest request = IAMUtil.getCurrentRequest();
				String userAgent = IAMUtil.getUserAgent(request);
				org.json.JSONObject userAgentJson = SigninUtil.getUserAgentDetails(request, userAgent);
				if (userAgentJson != null) {
					String ipAddress = Util.getRemoteUserIPAddress(request);
					if(!IAMUtil.isPrivateIP(ipAddress)){
						org.json.JSONObject location = SigninUtil.getLocation(ipAddress);
						if (location != null) {
							AccountsDataObject.IAMUser iamUser = new AccountsDataObject.IAMUser(handlerInfo.getRow());
							DataObject dO = handlerInfo.getDataObject();
							AccountsDataObject.IAMAccount iamAccount = new AccountsDataObject.IAMAccount(dO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(),handlerInfo.getRow()));
							SigninUtil.addTrustedDevice(iamAccount.getZaid(), iamUser.getZuid(), location, userAgentJson, userAgent);
						}
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while adding Signup location as trusted location", e);
		}
	}
	
	/**
	 * Validates extended info before it is stored. A manager must exist, be open, not be a group
	 * and belong to the same ZAID, else U149. A designation must exist in this account, else U150.
	 * A department value requires GroupUtil to find a department group for this user in the
	 * account, else D113. Empty values skip their check.
	 */
	public static Row handleUserExtendedInfo(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		AccountsDataObject.IAMUserExtendedInfo info = new AccountsDataObject.IAMUserExtendedInfo(row);
		AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
		String zaid = ado.getIAMAccount().getZaid();
		if(info.getManagerZuid() != null && !info.getManagerZuid().isEmpty()) {
			User manager = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(info.getManagerZuid());
			if(manager == null || manager.isClosed() || manager.isGroup() || !manager.getZaid().equals(zaid)) {
				throw new IAMException(IAMException.IAMErrorCode.U149);
			}
		}
		if(info.getDesignationId() != null && !info.getDesignationId().isEmpty() && Accounts.getDesignationsURI(zaid, info.getDesignationId()).GET() == null) {
			throw new IAMException(IAMException.IAMErrorCode.U150);
		}
		if(info.getDeptId() != null && !info.getDeptId().isEmpty() && GroupUtil.getDepartmentZGID(zaid, ado.getIAMUser().getZuid()) == null) {
			throw new IAMException(IAMException.IAMErrorCode.D113);
		}
		return row;
	}
	
	/**
	 * Clears the manager field on every extended-info row in the deleted user's account that
	 * points to this ZUID. A102 is ignored silently; other resource errors are logged, not thrown.
	 */
	public static void removeReportingUsers(HandlerInfo handlerInfo) throws Exception {
		AccountsProto.Account.User user = (AccountsProto.Account.User)handlerInfo.getMessage();
		try {
		Accounts.getUserExtendedInfoURI(user.getParent().getZaid(),"_@DOUBLE_SLASH@").getQueryString()
		.setCriteria(new Criteria(Accounts.RESOURCE.USEREXTENDEDINFO.MANAGER_ZUID, user.getZuid())).build().PUT(AccountsProto.Account.User.UserExtendedInfo.newBuilder().setManagerZuid("").build());
		} catch(ResourceException re) {
			if(re.getErrorCodeObj() != ResourceException.ResourceErrorCode.A102) {
				LOGGER.log(Level.WARNING, "Exception while clearing reporting to users", re);
			}
		}
	}
	
	/**
	 * Same pattern as removeReportingUsers for a deleted designation: clears the designation id on
	 * every extended-info row in its account that refers to it.
	 */
	public static void removeDesigantedUsers(HandlerInfo handlerInfo) throws Exception {
		AccountsProto.Account.Designations designation = (AccountsProto.Account.Designations)handlerInfo.getMessage();
		try {
		Accounts.getUserExtendedInfoURI(designation.getParent().getZaid(),"_@DOUBLE_SLASH@").getQueryString()
		.setCriteria(new Criteria(Accounts.RESOURCE.USEREXTENDEDINFO.DESIGNATION_ID, designation.getDesignationId())).build().PUT(AccountsProto.Account.User.UserExtendedInfo.newBuilder().setDesignationId("").build());
		} catch(ResourceException re) {
			if(re.getErrorCodeObj() != ResourceException.ResourceErrorCode.A102) {
				LOGGER.log(Level.WARNING, "Exception while clearing Desinated users info", re);
			}
		}
	}
	
	/**
	 * When user.service.status.sync is on and the user's service details are inactive, marks the
	 * user inactive in that service's app accounts or service orgs. Services come from
	 * user.services.to.sync, either "all" or a comma list compared with the lower-cased service
	 * name. Entries are compared untrimmed, so the list must contain no spaces. Errors are logged
	 * without the exception.
	 */
	public static void syncUserServiceStatus(HandlerInfo handlerInfo) throws Exception
	{
		try {
    		AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
			AccountsDataObject.IAMUser userObj = ado.getIAMUser();
			AccountsDataObject.IAMUserServiceDetails userServiceDetails = ado.getIAMUserServiceDetails();

			boolean isActive = userServiceDetails.getIsActive() == 1 ? true : false;
			boolean isSyncEnabled = (boolean) AccountsConfiguration.getConfigurationTyped("user.service.status.sync", false);
			String servicesToSync = ((String) AccountsConfiguration.getConfiguration("user.services.to.sync", "VirtualOffice")).toLowerCase();
			
			// Because the method returns when active, isActive is false for every update made
			// below.
			if (!isSyncEnabled || isActive) {
				return;
			}
			
			boolean syncService = false;
			
			if (servicesToSync.equals("all")) {
				syncService = true;
			}
			else {
				String[] servicesArr = servicesToSync.split(",");
				List<String> services = Arrays.asList(servicesArr);
				// The service is looked up by numeric app id; a non-numeric id throws and ends in
				// the logged catch.
				Service service = com.adventnet.iam.internal.Util.SERVICEAPI.getService(Integer.parseInt(userServiceDetails.getAppId()));
				syncService = services.contains(service.getServiceName().toLowerCase());
			}
			
			if (syncService) {
				int orgType = ServiceOrgUtil.getOrgType(userServiceDetails.getAppId());
				long zuid = IAMUtil.getLong(userObj.getZuid());
				
				// An app id without an org type is handled as a service-org app: the member is
				// updated in each of the user's service orgs of the matching type. Otherwise the
				// member is updated in each app account of that org type.
				if (orgType == -1) {
	        		orgType = ServiceOrgUtil.getServiceOrgType(userServiceDetails.getAppId());
	        		List<ServiceOrg> serviceOrgs = com.adventnet.iam.internal.Util.serviceOrgAPI.getServiceOrgs(orgType, zuid);
	    			
	        		if (serviceOrgs != null) {
	            		for (ServiceOrg serviceOrg : serviceOrgs) {
	            			com.adventnet.iam.internal.Util.serviceOrgAPI.updateMemberStatus(orgType, serviceOrg.getZSOID(), zuid, isActive);
	            		}
	        		}
				}
				else {
					List<AppAccount> appAccounts = com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccounts(orgType, zuid);
	    			
	    			if (appAccounts != null) {
	            		for (AppAccount appAccount : appAccounts) {
	            			com.adventnet.iam.internal.Util.appAccountVOAPI.updateMemberStatus(orgType, appAccount.getZAAID(), zuid, isActive);
	            		}
	    			}
				}
			}
		}
		catch(Exception e)
    	{
    		LOGGER.log(Level.WARNING, "Failed to sync user service status with app account member status");
    	}
	}
	
	/**
	 * Account-wide variant: when sync is enabled and the user's status is not 1, marks the user
	 * inactive in every configured service's app accounts (when the service has an org type) or
	 * service orgs. "all" loads every service; otherwise names that do not resolve to a service
	 * are skipped.
	 */
	public static void syncUserStatusWithService(HandlerInfo handlerInfo) throws Exception
	{
		try {
    		AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
			AccountsDataObject.IAMUser userObj = ado.getIAMUser();
			
			long zuid = IAMUtil.getLong(userObj.getZuid());
			boolean isActive = userObj.getUserStatus() == 1 ? true : false;
			boolean isSyncEnabled = (boolean) AccountsConfiguration.getConfigurationTyped("user.service.status.sync", false);
			String servicesToSyncStr = ((String) AccountsConfiguration.getConfiguration("user.services.to.sync", "VirtualOffice")).toLowerCase();
			
			if (!isSyncEnabled || isActive) {
				return;
			}
			
			List<Service> servicesToSync = null;
			
			if (servicesToSyncStr.equalsIgnoreCase("all")) {
				servicesToSync = new ArrayList<>(com.adventnet.iam.internal.Util.SERVICEAPI.getAllServices());
			}
			else {
				servicesToSync = new ArrayList<>();
				
				for (String serviceStr: servicesToSyncStr.split(",")) {
					Service service = com.adventnet.iam.internal.Util.SERVICEAPI.getService(serviceStr);
					
					if (service != null) {
						servicesToSync.add(service);
					}
				}
			}
			
			for (Service service: servicesToSync) {
				String appId = String.valueOf(service.getServiceId());
				int orgType = ServiceOrgUtil.getOrgType(appId);
				
				if (orgType != -1) {
					List<AppAccount> appAccounts = com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccounts(orgType, zuid);
	    			
	    			if (appAccounts != null) {
	            		for (AppAccount appAccount : appAccounts) {
	            			com.adventnet.iam.internal.Util.appAccountVOAPI.updateMemberStatus(orgType, appAccount.getZAAID(), zuid, isActive);
	            		}
	    			}
				}
				else {
					orgType = ServiceOrgUtil.getServiceOrgType(appId);
					List<ServiceOrg> serviceOrgs = com.adventnet.iam.internal.Util.serviceOrgAPI.getServiceOrgs(orgType, zuid);
					
					if (serviceOrgs != null) {
	            		for (ServiceOrg serviceOrg : serviceOrgs) {
	            			com.adventnet.iam.internal.Util.serviceOrgAPI.updateMemberStatus(orgType, serviceOrg.getZSOID(), zuid, isActive);
	            		}
					}
				}
			}
		}
		catch(Exception e)
    	{
    		LOGGER.log(Level.WARNING, "Failed to sync user status with app account member status");
    	}
	}
	
	/**
	 * Validates the user's default app account id for a service before storage and clears it when
	 * it does not belong here. With an org type, the id must map to this account's ZAID. For
	 * non-client accounts without one, the service-org sub-service must exist; a non-client app
	 * with neither type gives AA115. Clearing writes "" and throws AA103 or SORG108 only when
	 * default.appaccount.throw.error is "true".
	 */
	public static Row checkDefaultAppAccount(HandlerInfo handlerInfo) throws Exception {
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		Row row  = handlerInfo.getRow();
		AccountsDataObject.IAMUserServiceDetails usd = ado.getIAMUserServiceDetails();
		String zid = (String) usd.getDefaultAppAccount();
		if(!Util.isValid(zid)) {
			return row;
		}
		
		AccountsDataObject.IAMAccount account = ado.getIAMAccount();
		boolean isClient = account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name());
		boolean throwError = "true".equals(AccountsConfiguration.getConfiguration("default.appaccount.throw.error", "false"));
		int type = ServiceOrgUtil.getOrgType(usd.getAppId());
		// Client accounts fall back to the service-org type here. A client app with no type at all
		// leaves the row as it is.
		if(isClient && type == -1) {
			type = ServiceOrgUtil.getServiceOrgType(usd.getAppId());
		}
		try {
			if(type != -1) {
				String zaid = RestProtoUtil.getZAIDFromZAAID(zid);
				// The closed-app-account check only logs; it does not clear or reject.
				if(IAMUtil.isValid(zaid) && "true".equals(AccountsConfiguration.getConfiguration("validate.default.appaccount.status", "false"))) {
					AppAccount appAccount = com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccount(type, zid);
					if(appAccount != null && appAccount.isClosed()) {
						LOGGER.log(Level.WARNING, "Closed appaccount updated as default AppAccount for the user {0}", ado.getIAMUser().getZuid());
					}
				}
				// Example: a default id that resolves to another account's ZAID, or to none, is
				// cleared to "" and, with throwing off, only logged.
				if(!Util.isValid(zaid) || !account.getZaid().equals(zaid)) {
					row.set(Accounts.RESOURCE.USERSERVICEDETAILS.DEFAULT_APP_ACCOUNT.column(), "");
					if(throwError) {
						throw new IAMException(IAMException.IAMErrorCode.AA103);
					}
					LOGGER.log(Level.WARNING, "Setting default appaccount as {0} for the service type {1} ,which is not present", new Object[] { zid, type });
				}
				return row;
			}
			if(!isClient) {
				type = ServiceOrgUtil.getServiceOrgType(usd.getAppId()) ;
				if (type != -1) {
					int orgOrgTyppe = ServiceOrgUtil.getconvertedOrgType(type);
					if (type != -1) {
						if (!(AccountsInternal.getServiceOrgSubServiceURI(orgOrgTyppe, zid, type).GET() != null)) {
							row.set(Accounts.RESOURCE.USERSERVICEDETAILS.DEFAULT_APP_ACCOUNT.column(), "");
			                if (throwError) {
							    throw new IAMException(IAMException.IAMErrorCode.SORG108); 
							}
			    	        LOGGER.log(Level.WARNING, "Setting default appaccount as {0} for the service type {1} ,which is not present", new Object[] { zid, type });
						}
					}
		    	}
		    	else
		    	{	            	
                    throw new IAMException(IAMException.IAMErrorCode.AA115);
		        }	    							
			}
		}catch(IAMException e) {
			if(e.getErrorCode().equalsIgnoreCase(IAMException.IAMErrorCode.AA115.getErrorCode()) && HandlerUtil.isUserMigration(handlerInfo.getURI())) {
				LOGGER.log(Level.WARNING, "App Details missing, App ID : {0}", usd.getAppId());
			} else {
				throw e;
			}
		}
		return row;
	}
	
	/**
	 * Sets the OAuth clients behind the user's OAuth apps to status 1 when the new column value is
	 * 1, and to status 2 otherwise. Clients already at the target status, or not found, are
	 * skipped. A user with no OAuth apps returns at once.
	 */
	public static void markClientsInactive(HandlerInfo handlerInfo) throws Exception {
		Integer mode = (Integer) handlerInfo.getColumnValue();
		AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(handlerInfo.getRow());
		String zaid = ((AccountsDataObject)handlerInfo.getDataObject()).getIAMAccount().getZaid();
		AccountsProto.Account.User.UserOAuthApps[] oauthapps = Accounts.getUserOAuthAppsURI(zaid, userRow.getZuid()).GETS();
		if(oauthapps == null) {
			return;
		}
		if(mode != 1) {
			for (AccountsProto.Account.User.UserOAuthApps app : oauthapps) {
				OAuthResourceProto.OAuthAppGroup.OAuthClient client  = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getAppGroupIDFromClientZID(String.valueOf(app.getAppClientZid())), String.valueOf(app.getAppClientZid()), true);
				if(client != null && client.getStatus() != 2) {
					OAuthResource.getOAuthClientURI(client.getParent().getOauthAppGroupId(), client.getClientId()).PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder().setStatus(2).build());
				}
			}
		}
		else {
			for (AccountsProto.Account.User.UserOAuthApps app : oauthapps) {
				OAuthResourceProto.OAuthAppGroup.OAuthClient client  = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getAppGroupIDFromClientZID(String.valueOf(app.getAppClientZid())), String.valueOf(app.getAppClientZid()), true);
				if(client != null && client.getStatus() != 1) {
					OAuthResource.getOAuthClientURI(client.getParent().getOauthAppGroupId(), client.getClientId()).PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder().setStatus(1).build());
				}
			}
		}
	}
	
	/**
	 * Validates and applies a user role change, returning the role unchanged. The acting user must
	 * be permitted, except for client-portal accounts on a client server and for migrations or
	 * personal-to-org conversions. App passwords are then pruned by org policy. A change to role 2
	 * demotes the org's role-2 users and makes this user the account creator.
	 */
	public static Object updateSuperAdmin(HandlerInfo handlerInfo) throws Exception {
		Integer role =  (Integer) handlerInfo.getColumnValue();
		OrgPolicy orgPolicy = null;
		AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
		AccountsDataObject.IAMAccount account = ado.getIAMAccount();
		AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(handlerInfo.getRow());
		URI currentURI = handlerInfo.getURI();
		boolean skipRoleChangeValidation = (currentURI != null &&
				(HandlerUtil.isUserMigration(currentURI) ||
						"true".equalsIgnoreCase(String.valueOf(currentURI.getAttribute("is.personal.to.org.account.conversion")))));
		// Client accounts on a client or shared client server skip the acting-user check.
		boolean isClientPortalCase = (ClientPortalUtil.isClientServer() || ClientPortalUtil.isSharedClientServer())
				&& AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType());
		if (!isClientPortalCase && !skipRoleChangeValidation) {
			User currentUser = IAMUtil.getCurrentUser();
			String[] roles = new String[] {"IAMAdmininistrator",  "IAMSupportAdmin"};
			boolean isAppRoleOperationMatched = AccountsConstants.AppRoleOperation.USER_MANAGEMENT.isValidatedForCurrentRequest() ||
					AccountsConstants.AppRoleOperation.ORG_MANAGEMENT.isValidatedForCurrentRequest();
			// Allowed when any of these holds: a user- or org-management app-role operation was
			// validated; the actor is a partner admin of the parent account; the actor is in the
			// same account with a role at least the new one; or the actor holds an IAM admin role.
			// Example: a role-1 actor in the same account can set 1 but not 2. With
			// validate.user.role.change "true" (the default) a failure throws ACL01; otherwise it
			// is only logged.
			if(currentUser == null || !(isAppRoleOperationMatched || (currentUser.isPartnerAdmin() && currentUser.getZoid().equals(account.getParentZaid())) || (account.getZaid().equals(currentUser.getZaid()) && currentUser.getUserRole() >= role) || com.adventnet.iam.internal.Util.isUserinIAMRole(currentUser, roles)) )
			{
				if("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("validate.user.role.change", "true"))) {
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
				} else {
					LOGGER.log(Level.WARNING, "User Role change validation failed" , new IAMException("User Role change ACL"));
				}
			}
		}
		//delete the app passwords if the role is below the one the org policy allows them for
		try {
			if((orgPolicy = IAMProxy._getIAMInstance().getOrgAPI().getOrgPolicy(IAMUtil.getLong(account.getZaid()))) != null) {
				// Uses the new role: e.g. allowed role 2 and new role 1 deletes the user's app
				// passwords. Failures are only logged.
				if(orgPolicy.getAppPasswordAllowedRole() == -1 || role < orgPolicy.getAppPasswordAllowedRole()) {
					RestProtoUtil.DELETE(Accounts.getAppPasswordURI(account.getZaid(), userRow.getZuid()));
				}
			} 
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Exception occured while app pwds deletion ", ex);
		}
		// 2 is the super admin role, 1 the admin role
		if(2 == role) {
			try {
				AccountsConstants.AccountType at = AccountsConstants.AccountType.getAccountType(account.getAccountType());
				// Central orgs and non-org accounts keep their role-2 users, and only the
				// created-by update applies there. A102 from either PUT is logged as no super
				// admin present; other resource errors propagate.
				if(at.isOrgOrClient() && at != AccountsConstants.AccountType.CENTRALORG) {
					Criteria crit = new Criteria(Accounts.RESOURCE.USER.USER_ROLE, 2);
					Accounts.getUserURI(account.getZaid()).getQueryString().setCriteria(crit).build()
					.PUT(AccountsProto.Account.User.newBuilder().setUserRole(1).build());
				}
				// The account update carries skip.validate.superadmin so the account's super-admin
				// validation is skipped for it.
				Accounts.getAccountURI(account.getZaid()).addAttribute("skip.validate.superadmin", "true")
				.PUT(AccountsProto.Account.newBuilder().setCreatedBy(userRow.getZuid()).build());
			} catch(ResourceException re) {
				if(re.getErrorCodeObj() != ResourceException.ResourceErrorCode.A102) {
					throw re;
				}
				LOGGER.log(Level.INFO, "No Super Admin present in the org {0}",account.getZaid());
			}
		}
		return role;
	}

	/**
	 * Sends a service-signup notification to CRM when the service's app configuration enables
	 * crm.push.for.user.service.access. The sign-in mode comes from the URI attribute
	 * user.primary.signin.mode, default -1. Parsing the app id and reading the URI happen before
	 * the try, so their failures propagate; failures in the push are only logged.
	 */
	public static void checkAndPushSignupPotentialToCRM(HandlerInfo handlerInfo) throws Exception
	{
		AccountsDataObject.IAMUserApp userApp = new AccountsDataObject.IAMUserApp(handlerInfo.getRow());
		int serviceId = Integer.parseInt(userApp.getAppId());
		String serviceName = ProtoUtil.getServiceName(serviceId);
		String ipAddress = userApp.getIpAddress();
		Object primarySigninMode = handlerInfo.getURI().getAttribute("user.primary.signin.mode");
		Integer signinMode = IAMUtil.isValid(primarySigninMode) ? (Integer) primarySigninMode : -1;
		try
		{
			if(IAMUtil.isValid(serviceName) && "true".equals(AppConfiguration.getConfiguration(serviceName, "crm.push.for.user.service.access", "false")))
			{
				AuditProxy.getAuditAPI().sendUserSignupNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM, serviceName, userApp.getZuid(), ipAddress, IAMUtil.isValid(signinMode) ? signinMode : -1);
			}
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.WARNING, "Exception while pushing crm signup data", ex);
		}
	}

	/**
	 * When update.contacts.to.crm.sales.account is "true", sends the user's language as a custom
	 * Language field on the CRM contact, keyed by contact or primary email. The language is
	 * written "code_variant", such as "pt_br", or just "pt". Users without a language or an email
	 * are skipped, and push failures are logged.
	 */
	public static void syncLanguageToCRMSalesAccount(HandlerInfo handlerInfo) throws Exception
	{
		AccountsDataObject.IAMUser iamUser = new AccountsDataObject.IAMUser(handlerInfo.getRow());
		String languageCode = iamUser.getLanguageCode();
		String languageVariant = iamUser.getLanguageVariant();
		String language = IAMUtil.isValid(languageCode) ? languageCode + (IAMUtil.isValid(languageVariant) ? "_" + languageVariant : "") : null;
		User user = com.adventnet.iam.internal.Util.USERAPI.getUser(IAMUtil.getLong(iamUser.getZuid()));
		if("true".equals(AccountsConfiguration.getConfiguration("update.contacts.to.crm.sales.account", "false")) && IAMUtil.isValid(language) && IAMUtil.isValid(user))
		{
			org.json.JSONObject customJson = new org.json.JSONObject().put("Language", language);
			String emailID = user.getContactEmail();
			// Falls back to the primary email when there is no contact email.
			emailID=IAMUtil.isValid(emailID) ? emailID : user.getPrimaryEmail();
		    if (IAMUtil.isValid(emailID)) {
				try {
					HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
					String ipAddress=IAMUtil.isValid(currentRequest) ? currentRequest.getRemoteAddr() : null;
					AuditProxy.getAuditAPI().sendCustomInfoUpdateNotification(emailID, null,AccountsConstants.CRMASalesAccountModule.CONTACTS.dbValue(), customJson,user.getZuid(), ipAddress);
				} catch (Exception e) {
					LOGGER.log(Level.WARNING,"Exception while updating language to CRM sales account for zuid : {0}", new Object[] { user.getZuid() });
				}
			} else {
				LOGGER.log(Level.INFO, "Language update skipped due to invalid email for ZUID: {0}", new Object[] { user.getZuid() });
			}
		}
	}

	//Handlers for UnifiedGroupMember
	
	public static void syncUserDetailsToUnifiedGroupMember(HandlerInfo handlerInfo) throws Exception {
		// Runs only on updates, when an old message exists. Copies the user's display and full
		// name onto the user's unified-group membership in the account, if one exists. It also
		// copies them onto memberships in external groups listed in the user's external ZGID
		// records. Each URI carries is.scheduler.or.cleaner.running=true.
		AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
		Row row = handlerInfo.getRow();
		String zaid = ado.getIAMAccount().getZaid();
		AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(row);
		AccountsProto.Account.User oldUserRow = (AccountsProto.Account.User)handlerInfo.getOldMessage();
		
		if(oldUserRow != null){
			String fullName = HandlerUtil.getUserFullName(userRow.getFirstName(), userRow.getLastName());
			
			Accounts.UnifiedGroupMemberURI groupMembersURI = Accounts.getUnifiedGroupMemberURI(zaid, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", userRow.getZuid());
			groupMembersURI.addAttribute("is.scheduler.or.cleaner.running", true);
			// The account membership is updated only after a GET finds it, whereas external
			// memberships are written without that check.
			if(RestProtoUtil.GET(groupMembersURI) != null) {
				RestProtoUtil.PUT(groupMembersURI, AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.newBuilder()
						.setDisplayName(userRow.getDisplayName())
						.setFullName(fullName)
						.build());
			}
			AgentResourceProto.ZAID.ZUID.ExternalZGID[] externalZGIDs = (AgentResourceProto.ZAID.ZUID.ExternalZGID[]) RestProtoUtil.getAllMessages(AgentResource.getExternalZGIDURI(zaid, userRow.getZuid(), "_@DOUBLE_SLASH@"));
			if(IAMUtil.isValidArray(externalZGIDs)) {
				for(AgentResourceProto.ZAID.ZUID.ExternalZGID externalZGID : externalZGIDs) {
					Accounts.UnifiedGroupMemberURI externalGroupMemberURI = Accounts.getUnifiedGroupMemberURI(externalZGID.getExternalZaid(), externalZGID.getExternalZgid(), "_@DOUBLE_SLASH@", userRow.getZuid());
					externalGroupMemberURI.addAttribute("is.scheduler.or.cleaner.running", true);
					RestProtoUtil.PUT(externalGroupMemberURI, AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.newBuilder()
							.setDisplayName(userRow.getDisplayName())
							.setFullName(fullName)
							.build());
				}
			}
		}
	}

	/**
	 * Removes a user from all unified groups. For each smart group that is not disabled and where
	 * the user is super admin, another member is promoted first. Then the user's own and external
	 * memberships and the external ZGID records are deleted. Promotion comes first because the
	 * super-admin memberships are found through rows that the delete removes.
	 */
	public static Row deleteUserFromUnifiedGroups(HandlerInfo handlerInfo) throws DataAccessException, IAMException {
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		if(IAMUtil.isValid(ado)) {
			if(IAMUtil.isValid(ado.getIAMAccount()) && IAMUtil.isValid(ado.getIAMUser())) {
				String zaid = ado.getIAMAccount().getZaid();
				String zuid = ado.getIAMUser().getZuid();
				// Selects the user's super-admin memberships in every group of the account whose
				// smart-group type is not DISABLED.
				Accounts.UnifiedGroupMemberURI smartGroupSuperAdminMembersURI = Accounts.getUnifiedGroupMemberURI(zaid, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", zuid)
					.getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUP.SMART_GROUP_TYPE, Criteria.Comparator.NOT_EQUALS, AccountsConstants.UnifiedSmartGroup.DISABLED.getSmartGroupStatus())
								 		 .and(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_ROLE, AccountsConstants.UnifiedGroupMemberRole.SUPERADMIN.getValue())))
				.build();

				AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember[] sgSuperAdmins = (AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember[]) RestProtoUtil.getAllMessages(smartGroupSuperAdminMembersURI);
				
				if(IAMUtil.isValidArray(sgSuperAdmins)) {
					for(AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember sgSuperAdmin : sgSuperAdmins) {
						String zgid = String.valueOf(sgSuperAdmin.getParent().getZgid());
						Accounts.UnifiedGroupMemberURI memberURI = Accounts.getUnifiedGroupMemberURI(zaid, zgid, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@");
						//Fetch the oldest active non-superadmin member without an external ZAID.
						memberURI.getQueryString()
								 .setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_STATUS, AccountsConstants.UnifiedGroupMemberStatus.ACTIVE.getValue())
								 		 .and(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_ROLE, Criteria.Comparator.NOT_EQUALS, AccountsConstants.UnifiedGroupMemberRole.SUPERADMIN.getValue())
								 		 		 .and(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.EXTERNAL_ZAID, null))))
								 .setOrderBy(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.CREATED_TIME.column(), true)
								 .setOrderBy(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_ROLE.column(), false)
								 .setLimit(0, 1).build();
						
						UnifiedGroupMemberVO oldestMember = ProtoToZliteUtil.toUnifiedGroupMemberVO((AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember) RestProtoUtil.GET(memberURI));
						
						// When no eligible member exists, the group gets no new super admin and
						// this is only logged.
						if(IAMUtil.isValid(oldestMember)) {
							com.adventnet.iam.internal.Util.unifiedGroupAPI.updateSmartGroupSuperAdmin(zgid, oldestMember.getZuid(), null);
						}
						else {
							LOGGER.log(Level.WARNING, "SmartGroup {0} is existing without a SuperAdmin", new Object[] { zgid });
						}
					}
				}
				Accounts.UnifiedGroupMemberURI groupMembersURI = Accounts.getUnifiedGroupMemberURI(zaid, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", zuid);
				groupMembersURI.addAttribute("is.scheduler.or.cleaner.running", true);
				RestProtoUtil.DELETE(groupMembersURI);
				AgentResource.ExternalZGIDURI externalZGIDsURI = AgentResource.getExternalZGIDURI(zaid, zuid, "_@DOUBLE_SLASH@");
				AgentResourceProto.ZAID.ZUID.ExternalZGID[] externalZGIDs = (AgentResourceProto.ZAID.ZUID.ExternalZGID[]) RestProtoUtil.getAllMessages(externalZGIDsURI);
				if(IAMUtil.isValidArray(externalZGIDs)) {
					for(AgentResourceProto.ZAID.ZUID.ExternalZGID externalZGID : externalZGIDs) {
						Accounts.UnifiedGroupMemberURI externalGroupMemberURI = Accounts.getUnifiedGroupMemberURI(externalZGID.getExternalZaid(), externalZGID.getExternalZgid(), "_@DOUBLE_SLASH@", zuid);
						externalGroupMemberURI.addAttribute("is.scheduler.or.cleaner.running", true);
						RestProtoUtil.DELETE(externalGroupMemberURI);
					}
				}
				// The external ZGID records are deleted after the memberships they point to,
				// because the loop above needs them to find those groups.
				externalZGIDsURI = AgentResource.getExternalZGIDURI(zaid, zuid, "_@DOUBLE_SLASH@");
				RestProtoUtil.DELETE(externalZGIDsURI);
			}
		}
		else {
			LOGGER.log(Level.WARNING, "ADO Object null while deleting User from UnifiedGroups");
		}
		return handlerInfo.getRow();
	}
	
	/**
	 * Blocks changes to users that are clones from another DC with Z231. Collection URIs for the
	 * user resource allow POST; for other operations every user in the data object is checked in
	 * one bulk lookup. Other URIs check the single user named in the URI. Skipped when the URI is
	 * null, in multi-DC import, or in close-account migration mode.
	 */
	public static Row validateMultiDcCloneUser(HandlerInfo handlerInfo) throws Exception
	{
		Row row = handlerInfo.getRow();
		URI uri = handlerInfo.getURI();
		
		if(uri==null || HandlerUtil.isMultiDCImport(uri) ||
				AccountsInternalConst.Attributes.CLOSE_ACCOUNT_MIGRATION_MODE.isEnabled(uri)) {
			return row;
		}
		
		if(!uri.isInstance() && "user".equals(uri.getResourceType())) {
			if(handlerInfo.getOperationType() == Transferer.Method.POST) {
				return row;
			}
			AccountsDataObject dO = (AccountsDataObject)handlerInfo.getDataObject();
			Iterator<AccountsDataObject.IAMUser> users = dO.getIAMUsers();
			HashSet<String> zuids = new HashSet<>();
			while(users.hasNext()) {
				AccountsDataObject.IAMUser u = users.next();
				zuids.add(u.getZuid());
			}
			// One bulk lookup covers all collected ZUIDs; a ZUID missing from the returned map is
			// not checked.
			Map<String, User> usersMap = com.adventnet.iam.internal.Util.bulkUserAPI.getUsers(zuids);
			if(IAMUtil.isValidMap(usersMap)) {
				for(User u : usersMap.values()) {
					if(u.isClonedUser()) {
						throw new IAMException(IAMException.IAMErrorCode.Z231);
					}
				}
			}
		} else {
			String zuid = uri.getIdentifier("user");
			User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zuid);
			if(user != null && user.isClonedUser()) {
				throw new IAMException(IAMException.IAMErrorCode.Z231);
			}
		}
		return row;
	}
	
	/**
	 * Rejects with U173 when any affected user has clone DC locations recorded. The ZUIDs are the
	 * one named in an instance URI, or every user in the data object for collection URIs. The
	 * account id always comes from the URI.
	 */
	public static Row blockMultiDcOriginUser(HandlerInfo handlerInfo) throws Exception{
		Row row = handlerInfo.getRow();
		URI uri = handlerInfo.getURI();
		String zaid = uri.getIdentifier("account");
		String[] zuids;
		if(uri.isInstance()) {
			zuids = new String[] {uri.getIdentifier("user")};
		}else {
			AccountsDataObject dO = (AccountsDataObject)handlerInfo.getDataObject();
			Iterator<AccountsDataObject.IAMUser> users = dO.getIAMUsers();
			ArrayList<String> zuidsArr = new ArrayList<>();
			while(users.hasNext()) {
				AccountsDataObject.IAMUser u = users.next();
				zuidsArr.add(u.getZuid());
			}
			zuids = zuidsArr.toArray(new String[] {});
		}
		AccountsProto.Account.User.UserMultiDCInfo[] cloneAccounts = DCLUtil.getAllCloneDCLocForUser(zaid, zuids);
		if(cloneAccounts != null && cloneAccounts.length > 0) {
			throw new IAMException(IAMException.IAMErrorCode.U173);
		}
		return row;
	}
	
	/**
	 * Sets the user's group-member active flag, first in the account space and then in the
	 * personal group space. The flag is ACTIVE when the email row is verified, or when there is no
	 * email row and the mobile row is verified; otherwise UNVERIFIED. A not-found on the first PUT
	 * returns early and skips the personal-space update. Other errors are logged at SEVERE and
	 * rethrown.
	 */
	public static void syncUserConfirmationToGroupMembers(HandlerInfo handlerInfo) throws DataAccessException, IAMException {	
		try {
    		AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
    		
    		if(IAMUtil.isValid(ado)) {
    			String zaid = ado.getIAMAccount().getZaid();
    			String zuid = ado.getIAMUser().getZuid();
    			
    			Accounts.UserURI userURI = Accounts.getUserURI(zaid, zuid);
    			AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(userURI);
    			
    			com.adventnet.iam.User userVO = ProtoToZliteUtil.toUser(user);
    			
    			if(IAMUtil.isValid(userVO)) {
    				AccountsDataObject.IAMUserEmail userEmail = null;
    				AccountsDataObject.IAMUserMobile userMobile = null;
            		
    				// If wrapping a row fails, the empty catch leaves the variable null and the
    				// next source is tried.
    				try {
    					userEmail = new AccountsDataObject.IAMUserEmail(ado.getRow(Accounts.RESOURCE.USEREMAIL.sqlname()));
					} catch (Exception e) {}
            		try {
            			userMobile = new AccountsDataObject.IAMUserMobile(ado.getRow(Accounts.RESOURCE.USERMOBILE.sqlname()));
					} catch (Exception e) {}
            		
            		int isVerfied = AccountsConstants.GroupMemberStatus.UNVERIFIED.getValue();
            		
            		if(IAMUtil.isValid(userEmail)) {
            			if(userEmail.getIsVerified()) {
            				isVerfied = AccountsConstants.GroupMemberStatus.ACTIVE.getValue();
            			}
            		}
            		else if(IAMUtil.isValid(userMobile)) {
            			if(userMobile.getIsVerified()) {
            				isVerfied = AccountsConstants.GroupMemberStatus.ACTIVE.getValue();
            			}
            		}
            		
            		Accounts.GroupMemberURI groupMembersURI = Accounts.getGroupMemberURI(zaid, "_@DOUBLE_SLASH@", zuid);
					Accounts.GroupMemberURI personalGroupMembersURI = Accounts.getGroupMemberURI(AccountsConstants.PERSONAL_GROUP_SPACE, "_@DOUBLE_SLASH@", zuid);
            		AccountsProto.Account.Group.GroupMember groupMemberBuilder = AccountsProto.Account.Group.GroupMember.newBuilder()
									.setIsActive(isVerfied)
									.build();
            		
            		try {
						RestProtoUtil.PUT(groupMembersURI, groupMemberBuilder);
					} 
					catch (ResourceException e){
						if(ResourceException.ResourceErrorCode.A102.toString().equals((e.getErrorCodeObj()).toString())){
							LOGGER.log(Level.FINE, "Not found while updating GroupMember Zaid: {0}. Zuid: {1}", new Object[]{zaid, zuid});
						}
						else {
							throw e;
						}
						return;
					}

					groupMemberBuilder = AccountsProto.Account.Group.GroupMember.newBuilder()
									.setIsActive(isVerfied)
									.build();
					
            		try {
						RestProtoUtil.PUT(personalGroupMembersURI, groupMemberBuilder);
					}
					catch (ResourceException e){
						if(ResourceException.ResourceErrorCode.A102.toString().equals((e.getErrorCodeObj()).toString())){
							LOGGER.log(Level.FINE, "Not found while updating GroupMember Zaid: {0}. Zuid: {1}", new Object[]{AccountsConstants.PERSONAL_GROUP_SPACE, zuid});
						}
						else {
							throw e;
						}
						return;
					}
				}
    			else {
    				LOGGER.log(Level.WARNING, "User Object found to be null. User confirmation Group sync skipped.");
    			}
    		}
    		else {
				LOGGER.log(Level.WARNING, "ADO found to be null. User confirmation Group sync skipped.");
    		}
		}
    	
    	catch(Exception e) {
    		LOGGER.log(Level.SEVERE, "Exception while syncing UserVerification to Groups", e);
    		throw e;
    	}
	}
	
	/**
	 * Hands the updated user's ZUID, ZAID and calling app name to a SyncUserUpdationsToSmartGroups
	 * task. Writes whose resource type is the account table are skipped, as are client accounts.
	 * When unified.smart.groups.art.testing is not "false", the task runs inline on this thread
	 * instead of on the executor.
	 */
	public static void syncUserUpdationsToSmartGroups(HandlerInfo handlerInfo) throws Exception {
		if(Accounts.RESOURCE.ACCOUNT.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType())){
			return;
		}
		AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
		AccountsDataObject.IAMAccount accountRow = ado.getIAMAccount();
		AccountsDataObject.IAMUser userRow = ado.getIAMUser();
		
		if(accountRow.getAccountType().equals(AccountsConstants.AccountType.CLIENT.name())) {
			return;
		}
		
		SyncUserUpdationsToSmartGroups bgTask = new SyncUserUpdationsToSmartGroups(userRow.getZuid(), accountRow.getZaid(), handlerInfo.getURI().getRemoteAppName());
		
		if("false".equals(AccountsConfiguration.getConfiguration("unified.smart.groups.art.testing", "false")))
		{
			TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.SyncUserUpdationsToSmartGroupsExecutor).submitTask(bgTask);
		}
		else
		{
			bgTask.runTask();
		}
	}
	
	/**
	 * Adds a new org user to eligible smart groups through a background task when
	 * add.new.org.users.to.smart.groups is "true" (the default). Skipped when ORGAPI finds no org
	 * for the ZAID, for client accounts and for agent users. The testing flag switches to running
	 * the task inline.
	 */
	public static void addUserToSmartGroup(HandlerInfo handlerInfo) throws Exception {
		if("true".equals(AccountsConfiguration.getConfiguration("add.new.org.users.to.smart.groups", "true"))) {
			AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
			
			if(IAMUtil.isValid(ado)) {
				Row row = handlerInfo.getRow();
				AccountsDataObject.IAMAccount account = ado.getIAMAccount();
				
				if(IAMUtil.isValid(account) && IAMUtil.isValid(row)) {
					String zaid = account.getZaid();
					AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(row);
					
					if(IAMUtil.isValid(userRow)) {
						if(com.adventnet.iam.internal.Util.ORGAPI.getOrg(IAMUtil.getLong(zaid)) == null) {
							return;
						}
						
						if(account.getAccountType().equals(AccountsConstants.AccountType.CLIENT.name())) {
							return;
						}
						
						if(AccountsConstants.UserType.AGENTUSER.getValue().equals(userRow.getUserType())) {
							return;
						}
						
						AddNewOrgUserToEligibleSmartGroups bgTask = new AddNewOrgUserToEligibleSmartGroups(zaid, userRow, handlerInfo.getURI().getRemoteAppName());
						
						if("false".equals(AccountsConfiguration.getConfiguration("unified.smart.groups.art.testing", "false")))
						{
							TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.AddNewOrgUserToSmartGroupsExecutor).submitTask(bgTask);
						}
						else
						{
							bgTask.runTask();
						}
					}
					else {
						LOGGER.log(Level.INFO, "UserRow. ThreadId {0}", new Object[] { Thread.currentThread().getName() });
					}
				}
				else {
					LOGGER.log(Level.INFO, "Account/Row invalid. ThreadId {0}", new Object[] { Thread.currentThread().getName() });
				}
			}
		}
	}
	
	/**
	 * Maps the user's status to a unified-group member status and writes it to the user's account
	 * membership, if present, and to the user's external memberships. A negative mapped status
	 * means no update at all.
	 */
	public static void syncUserStatusChangesToUnifiedGroupMember(HandlerInfo handlerInfo) throws Exception {
		AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
		Row row = handlerInfo.getRow();
		String zaid = ado.getIAMAccount().getZaid();
		AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(row);
		int groupMemberStatus = UnifiedGroupUtil.getRespectiveUnifiedGroupMemberStatusForUser(userRow.getUserStatus());
		if(IAMUtil.isValidNonNegativeNumber(groupMemberStatus)){
			Accounts.UnifiedGroupMemberURI groupMembersURI = Accounts.getUnifiedGroupMemberURI(zaid, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", userRow.getZuid());
			groupMembersURI.addAttribute("is.scheduler.or.cleaner.running", true);
			if(RestProtoUtil.GET(groupMembersURI) != null) {
				RestProtoUtil.PUT(groupMembersURI, AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.newBuilder()
						.setMemberStatus(groupMemberStatus)
						.build());
			}
			AgentResourceProto.ZAID.ZUID.ExternalZGID[] externalZGIDs = (AgentResourceProto.ZAID.ZUID.ExternalZGID[]) RestProtoUtil.getAllMessages(AgentResource.getExternalZGIDURI(zaid, userRow.getZuid(), "_@DOUBLE_SLASH@"));
			if(IAMUtil.isValidArray(externalZGIDs)) {
				for(AgentResourceProto.ZAID.ZUID.ExternalZGID externalZGID : externalZGIDs) {
					Accounts.UnifiedGroupMemberURI externalGroupMemberURI = Accounts.getUnifiedGroupMemberURI(externalZGID.getExternalZaid(), externalZGID.getExternalZgid(), "_@DOUBLE_SLASH@", userRow.getZuid());
					externalGroupMemberURI.addAttribute("is.scheduler.or.cleaner.running", true);
					RestProtoUtil.PUT(externalGroupMemberURI, AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.newBuilder()
							.setMemberStatus(groupMemberStatus)
							.build());
				}
			}
		}
	}
	
	/**
	 * Rejects adding a federated sign-in (OpenID row) when FSConsumerUtil returns an error code
	 * for the user and IdP; that code becomes the IAMException. Migrations skip the check. Any
	 * other failure is logged and turned into Z101, so an error inside the check also rejects the
	 * add.
	 */
	public static Row validateFederatedSigninModeAllowed(HandlerInfo handlerInfo) throws Exception {
		String zuid = null;
		String idp = null;
		Row row = null;
		try {
			row = handlerInfo.getRow();
			if(HandlerUtil.isDCMigration(handlerInfo.getURI()) || HandlerUtil.isUserMigration(handlerInfo.getURI())) {
				LOGGER.log(Level.INFO, "Skipping Federated IDP Validation during User-Migration");
				return row;
			}
			
			AccountsDataObject.IAMAccountAuthUserOpenID	openId = new AccountsDataObject.IAMAccountAuthUserOpenID(row);
			// The IdP integer from the OpenID row selects the provider; its enum name is kept for
			// the log messages.
			AccountsConstants.IdentityProvider provider = AccountsConstants.IdentityProvider.valueOfInt(IAMUtil.getInt(openId.getIdp()));
			idp = provider.name();
			DataObject dO = handlerInfo.getDataObject();
			AccountsDataObject.IAMUser iamUser = new AccountsDataObject.IAMUser(dO.getRow(Accounts.RESOURCE.USER.sqlname(),handlerInfo.getRow()));
			zuid = iamUser.getZuid();
			
			IAMException.IAMErrorCode errorcode;
			if ((errorcode = FSConsumerUtil.isFederatedBlockedUser(com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zuid), provider)) != null) {
				throw new IAMException(errorcode, "User not allowed to add "+idp);
			}
			
			return row;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to validate user IDP :: ZUID :: {0}, IDP :: {1}", new Object[]{zuid,idp});
			LOGGER.log(Level.SEVERE, "Exception occurred while validating user signin modes", e);
			// IAMExceptions, including the blocked-user rejection, propagate unchanged after
			// logging.
			if(e instanceof IAMException) {
				throw e;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, "Unable to validate user IDP");
		}
	}
	
	/**
	 * Unified-group version of syncUserConfirmationToGroupMembers. Status is ACTIVE when the email
	 * row is verified; with no email row, when the mobile row is verified; with neither row, when
	 * the user is confirmed; otherwise UNVERIFIED. It is written to the account membership and to
	 * each external membership, and a failure on one target is logged while the rest continue.
	 * Errors outside those writes are logged at SEVERE and rethrown.
	 */
	public static void syncUserConfirmationToUnifiedGroupMembers(HandlerInfo handlerInfo) throws DataAccessException, IAMException {	
		try {
    		AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
    		
    		if(IAMUtil.isValid(ado)) {
    			String zaid = ado.getIAMAccount().getZaid();
    			String zuid = ado.getIAMUser().getZuid();
    			
    			Accounts.UserURI userURI = Accounts.getUserURI(zaid, zuid);
    			AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(userURI);
    			
    			com.adventnet.iam.User userVO = ProtoToZliteUtil.toUser(user);
    			
    			if(IAMUtil.isValid(userVO)) {
    				AccountsDataObject.IAMUserEmail userEmail = null;
    				AccountsDataObject.IAMUserMobile userMobile = null;
            		
    				try {
    					userEmail = new AccountsDataObject.IAMUserEmail(ado.getRow(Accounts.RESOURCE.USEREMAIL.sqlname()));
					} catch (Exception e) {}
            		try {
            			userMobile = new AccountsDataObject.IAMUserMobile(ado.getRow(Accounts.RESOURCE.USERMOBILE.sqlname()));
					} catch (Exception e) {}
            		
            		int isVerfied = AccountsConstants.UnifiedGroupMemberStatus.UNVERIFIED.getValue();
            		
            		if(IAMUtil.isValid(userEmail)) {
            			if(userEmail.getIsVerified()) {
            				isVerfied = AccountsConstants.UnifiedGroupMemberStatus.ACTIVE.getValue();
            			}
            		}
            		else if(IAMUtil.isValid(userMobile)) {
            			if(userMobile.getIsVerified()) {
            				isVerfied = AccountsConstants.UnifiedGroupMemberStatus.ACTIVE.getValue();
            			}
            		}
            		else if(userVO.isConfirmed()) {
            			isVerfied = AccountsConstants.UnifiedGroupMemberStatus.ACTIVE.getValue();
            		}
            		
            		Accounts.UnifiedGroupMemberURI groupMembersURI = Accounts.getUnifiedGroupMemberURI(zaid, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", zuid);
            		AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember groupMemberBuilder = AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.newBuilder()
									.setMemberStatus(isVerfied)
									.build();

            		try {
						groupMembersURI.addAttribute("is.scheduler.or.cleaner.running", true);
            			RestProtoUtil.PUT(groupMembersURI, groupMemberBuilder);
					}
            		catch (ResourceException e){
						if(!ResourceException.ResourceErrorCode.A102.toString().equals((e.getErrorCodeObj()).toString())){
							LOGGER.log(Level.WARNING, "User confirmation sync to UnifiedGroups failed. Zaid: {0}. Zuid: {1}.", new Object[]{zaid, zuid});
						}
					}
            		catch(Exception e) {
						LOGGER.log(Level.WARNING, "User confirmation sync to UnifiedGroups failed. Zaid: {0}. Zuid: {1}.", new Object[]{zaid, zuid});
            		}
					
					// External memberships are updated even when the account membership update
					// failed.
					AgentResourceProto.ZAID.ZUID.ExternalZGID[] externalZGIDs = (AgentResourceProto.ZAID.ZUID.ExternalZGID[]) RestProtoUtil.getAllMessages(AgentResource.getExternalZGIDURI(zaid, zuid, "_@DOUBLE_SLASH@"));
					if(IAMUtil.isValidArray(externalZGIDs)) {
						for(AgentResourceProto.ZAID.ZUID.ExternalZGID externalZGID : externalZGIDs) {
							try {
								Accounts.UnifiedGroupMemberURI externalGroupMemberURI = Accounts.getUnifiedGroupMemberURI(externalZGID.getExternalZaid(), externalZGID.getExternalZgid(), "_@DOUBLE_SLASH@", zuid);
								externalGroupMemberURI.addAttribute("is.scheduler.or.cleaner.running", true);
								RestProtoUtil.PUT(externalGroupMemberURI, AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.newBuilder()
									.setMemberStatus(isVerfied)
									.build());
							}
							catch(Exception e) {
								LOGGER.log(Level.WARNING, "User confirmation sync to Unified ExternalGroups failed. Zaid: {0}. Zuid: {1}. ExternalZGID: {2}", new Object[]{zaid, zuid, externalZGID});
							}
						}
					}
				}
    			else {
    				LOGGER.log(Level.WARNING, "User Object found to be null. User confirmation UnifiedGroup sync skipped.");
    			}
    		}
    		else {
				LOGGER.log(Level.WARNING, "ADO found to be null. User confirmation UnifiedGroup sync skipped.");
    		}
		}
    	
    	catch(Exception e) {
    		LOGGER.log(Level.SEVERE, "Exception while syncing UserVerification to Groups", e);
    		throw e;
    	}
	}
}

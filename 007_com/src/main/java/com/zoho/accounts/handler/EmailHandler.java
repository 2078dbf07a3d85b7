/*
 * Handlers that run while user email records are saved, changed or deleted. They check email ids
 * before insert or update, keep one primary email per user, and keep the agent-resource email
 * index in step. They also send notifications, write the close-account audit, and push changes to
 * CRM and campaign sync. Each method reads a HandlerInfo (URI, DataObject, row, column value,
 * messages), and most do nothing under user migration, DC migration or multi-DC import. State is
 * shared through attributes: deleteUserEmailInSystemSpace sets the request attribute
 * "delete.user.email.space" and logDeletedEmail reads and clears it.
 * setContactEmailInAttributeForNotification must run before notifyAddedEmailToContactEmail, which
 * reads its "X-User-Object" URI attribute.
 */
package com.zoho.accounts.handler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.NotificationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.AuthUtil;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.EmailValidator;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Row Handler Class for Email Operations related to {@link AccountsDataObject}
 *
 * */
public class EmailHandler {
	/**
	 * Shared by every handler. Several warnings below pass a newly built IAMException only so that
	 * the log shows the call stack, not because an error was thrown.
	 */
	private static final Logger LOGGER = Logger.getLogger(EmailHandler.class.getName());

	/**
	 * When delete From ACCOUNTS:USEREMAIL
	 * @param handlerInfo
	 * @return
	 * @throws Exception
	 */
	public static Row deleteUserEmail(HandlerInfo handlerInfo) throws Exception {
		// Under user or DC migration the hosted-mail check is skipped and the row is returned
		// unchanged.
		if(!HandlerUtil.isUserMigration(handlerInfo.getURI()) && !HandlerUtil.isDCMigration(handlerInfo.getURI())) {
			boolean isClientAccount =false;
			AccountsProto.Account.User.UserEmail email = (AccountsProto.Account.User.UserEmail) handlerInfo.getMessage();
			DataObject dO = handlerInfo.getDataObject();
			// Picks the ACCOUNT row from the handler's DataObject by the ZAID of the email's
			// parent, so the account type can be read without a separate fetch.
			Criteria c = new Criteria(Column.getColumn(Accounts.RESOURCE.ACCOUNT.sqlname(), Accounts.RESOURCE.ACCOUNT.ZAID.column()), email.getParent().getZaid(), 0);
			Row accountRow = dO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), c);
			AccountsDataObject.IAMAccount acc = new AccountsDataObject.IAMAccount(accountRow);
			isClientAccount = AccountsConstants.AccountType.CLIENT.toString().equalsIgnoreCase(acc.getAccountType());
			// For non-client accounts, a verified email that the mail service hosts cannot be
			// deleted, and DHE101 aborts the delete. Client accounts, unverified emails and emails
			// that are not hosted pass through.
			if(!isClientAccount && email.getIsVerified() && CSPersistenceAPIImpl.isEmailHostedInMail(email.getEmailId())) {
				throw new IAMException(IAMException.IAMErrorCode.DHE101);
			}
		}
		return (Row)handlerInfo.getRow();
	}

	/**
	 * To audit email deletion
	 * @param HandlerInfo handlerInfo
	 * @throws Exception
	 */
	public static void auditDeleteEmail(HandlerInfo handlerInfo) throws Exception {
		// Close-account migration writes no audit. Every other delete is audited as EMAIL_DELETE.
		if ( !HandlerUtil.isCloseAccountMigration(handlerInfo.getURI()) ) {
			AccountsProto.Account.User.UserEmail email = (AccountsProto.Account.User.UserEmail) handlerInfo.getMessage();			
			boolean isClientAccount = HandlerUtil.isClientPortal(handlerInfo);
			// The record is keyed by the parent ZAID and ZUID. Created time is the moment of
			// deletion, and registered time is the email's own creation time.
			AuditResourceProto.AccountCloseAudit.Builder accountCloseAuditBuilder = AuditResourceProto.AccountCloseAudit.newBuilder().setZaid(email.getParent().getZaid()).setZuid(email.getParent().getZuid());
			accountCloseAuditBuilder.setCreatedTime(System.currentTimeMillis());
			accountCloseAuditBuilder.setRegisteredTime(email.getCreatedTime());

			JSONArray emailArray = new JSONArray();
			JSONObject mailObj = new JSONObject();

			// The proto is converted to a UserEmail so that status and type are read in the form
			// the audit stores. The array always holds exactly this one email.
			UserEmail mail = ProtoToZliteUtil.toUserEmail(email, email.getParent().getZuid());
			mailObj.put("IDENTIFIER", mail.getEmailId());
			mailObj.put("STATUS", mail.getStatus());
			mailObj.put("TYPE", mail.getType());
			emailArray.put(mailObj); 			

			// The other optional audit arguments are passed as null. The client-portal flag
			// decides which audit space receives the record.
			AuditProxy.getAuditAPI().doAccountCloseAudit(accountCloseAuditBuilder, isClientAccount, emailArray, null, AccountsAuditConstants.CloseAuditOperation.EMAIL_DELETE.getValue(), null, null, null, null, null);
		}

	}


	/**
	 * To delete email in system space 
	 * @param HandlerInfo handlerInfo
	 * @throws Exception
	 */
	public static void deleteUserEmailInSystemSpace(HandlerInfo handlerInfo) throws Exception {
		// This logs only for non-client users, and only when the "enable.email.delete.log" setting
		// is on (it defaults to false).
		if((!IAMUtil.isClientUser()) && (Boolean) AccountsConfiguration.getConfigurationTyped("enable.email.delete.log", false)) {
			LOGGER.log(Level.WARNING, "Deleted email IAMDB log", new IAMException("IAMDB space email deleted"));
		}
		if(IAMUtil.getCurrentRequest() != null) {
			// Marks the current request so that logDeletedEmail knows this deletion went through
			// this handler. Without the mark, logDeletedEmail logs a warning.
			IAMUtil.getCurrentRequest().setAttribute("delete.user.email.space", true);
		}
		if(!HandlerUtil.isUserMigration(handlerInfo.getURI())) {
			AccountsProto.Account.User.UserEmail email = (AccountsProto.Account.User.UserEmail) handlerInfo.getMessage();
			DataObject dO = handlerInfo.getDataObject();
			Criteria c = new Criteria(Column.getColumn(Accounts.RESOURCE.ACCOUNT.sqlname(), Accounts.RESOURCE.ACCOUNT.ZAID.column()), email.getParent().getZaid(), 0);
			Row accountRow = dO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), c);
			AccountsDataObject.IAMAccount acc = new AccountsDataObject.IAMAccount(accountRow);
			String zuid = email.getParent().getZuid();
			// An invalid ZUID is replaced with the same placeholder token passed to getEmailURI
			// elsewhere in this class, so that the lookup and delete below still get a usable path
			// segment.
			if(!IAMUtil.isValid(zuid)) {
				zuid = "_@DOUBLE_SLASH@";
			}
			boolean isClientAccount = AccountsConstants.AccountType.CLIENT.toString().equalsIgnoreCase(acc.getAccountType());
			// The agent-resource index entry is deleted before any notification check, so the
			// early return further down never leaves a stale index entry.
			AgentResource.getEmailURI(RestProtoUtil.getZAIDFromZUID(zuid), zuid, email.getEmailId()).DELETE();	
			// Notification applies only to verified emails of non-client accounts deleted directly
			// through the USEREMAIL resource, not when the removal comes in through another
			// resource type.
			if(!isClientAccount && email.getIsVerified() && Accounts.RESOURCE.USEREMAIL.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType())) {
				AccountsConstants.AccountType accType = AccountsConstants.AccountType.getAccountType(acc.getAccountType());
				if(accType != null && accType.isOrg()) {
					Criteria uc = new Criteria( Column.getColumn(Accounts.RESOURCE.USER.sqlname(), Accounts.RESOURCE.USER.ZUID.column()), email.getParent().getZuid(), 0);
					Row userRow = dO.getRow(Accounts.RESOURCE.USER.sqlname(),  uc );
					AccountsDataObject.IAMUser iamUser = new AccountsDataObject.IAMUser(userRow);
					if(iamUser.getUserRole().intValue() != 2) {
						String[] em = email.getEmailId().split("@");
						String emailIdDomain = em.length == 2 ? em[1] : "";
						OrgDomain orgDomain = Util.isValid(emailIdDomain) ? com.adventnet.iam.internal.Util.ORGAPI.getOrgDomain(acc.getZaid(), emailIdDomain) : null;
						if(orgDomain != null && orgDomain.isVerified() && orgDomain.getDomainType().canAllowUserProvisioning()) {
							return;
						}
					}
				}
				if(!HandlerUtil.isDCMigration(handlerInfo.getURI())){
					// The attribute is read as a String. When it is absent, parseBoolean(null)
					// gives false.
					boolean isExpiredDomainEmailCleanup = Boolean.parseBoolean((String)handlerInfo.getURI().getAttribute("expired.domain.associated.email.deletion"));
					com.adventnet.iam.internal.Util.notifyEmailUpdate(email.getEmailId(), zuid, isExpiredDomainEmailCleanup);
				}
			}
		}
	}

	/**
	 * To log deleted email in system space and remove context for logging
	 * @param HandlerInfo handlerInfo
	 * @throws Exception
	 */
	public static void logDeletedEmail(HandlerInfo handlerInfo) throws Exception {
		// Outside a request nothing is done. If the mark is missing, the deletion did not pass
		// through deleteUserEmailInSystemSpace in this request, so a stack trace is logged. If it
		// is present, it is removed so that a later deletion in the same request is judged on its
		// own.
		if(IAMUtil.getCurrentRequest() != null) {
			if(IAMUtil.getCurrentRequest().getAttribute("delete.user.email.space") == null) {
				LOGGER.log(Level.WARNING, "Deleted email system log", new IAMException("System space email deleted"));
			} else {
				IAMUtil.getCurrentRequest().removeAttribute("delete.user.email.space");
			}
		}
	}

	/**
	 * Before saving email to RDB
	 * @param handlerInfo
	 * @throws Exception
	 */
	public static Row addUserEmail(HandlerInfo handlerInfo) throws Exception {

		// User migration saves the row as given, with no uniqueness or primary-email handling.
		if(HandlerUtil.isUserMigration(handlerInfo.getURI()) ) {			
			return handlerInfo.getRow();		
		}

		AccountsDataObject dO = (AccountsDataObject)handlerInfo.getDataObject();
		AccountsDataObject.IAMAccount acc = dO.getIAMAccount();
		Row row = handlerInfo.getRow();
		// ue is built from the same row that the method returns, and the setIsPrimary calls below
		// go through ue.
		AccountsDataObject.IAMUserEmail ue = new AccountsDataObject.IAMUserEmail(row);
		String emailId = ue.getEmailId();
		String resourceType = null;
		// The resource type comes from the thread's current URI, then the handler URI. Failing
		// both, it is inferred from the rows being added: ACCOUNT if account rows are added, else
		// USER if user rows are, else USEREMAIL. For example, a signup that adds account, user and
		// email rows resolves to ACCOUNT.
		if(URI.getCurrentURI()!= null) {
			resourceType = URI.getCurrentURI().getResourceType();
		}
		else if (handlerInfo.getURI() != null){
			resourceType = handlerInfo.getURI().getResourceType();	
		}
		else {
			resourceType = dO.getAddedRows(Accounts.RESOURCE.ACCOUNT.sqlname()) != null ? Accounts.RESOURCE.ACCOUNT.table() : (dO.getAddedRows(Accounts.RESOURCE.USER.sqlname()) != null ? Accounts.RESOURCE.USER.table() : Accounts.RESOURCE.USEREMAIL.table());
		}

		//Verify email id usage
		Row userRow = dO.getRow(Accounts.RESOURCE.USER.sqlname(), row);
		// Conflict checks are skipped when the current URI is in migration mode.
		if(URI.getCurrentURI() == null || !URI.getCurrentURI().isMigrationMode()) {
			// With multi-account enabled, only users of that auth type are checked. The primary
			// account of the user's ZUID and the primary account of the email must share a ZAID,
			// otherwise UnsupportedOperationException is thrown. If either lookup returns null,
			// there is no conflict.
			if (!Util.isMultiAccountDisabled()) {
				String authType = (String) userRow.get(Accounts.RESOURCE.USER.AUTH_TYPE.column());
				if("ZOHO".equals(authType)) {
					AgentResourceProto.ZAID.ZUID primaryZuid1 =  AuthUtil.getPrimaryZuidFromZuid((String) userRow.get(Accounts.RESOURCE.USER.ZUID.column()));
					AgentResourceProto.ZAID.ZUID primaryZuid2 = AuthUtil.getPrimaryZuidFromEmail(emailId);
					if (primaryZuid2 != null && primaryZuid1 != null && !primaryZuid2.getZaid().equals(primaryZuid1.getZaid())) {
						throw new UnsupportedOperationException("Conflicting account. User is added with different set of primary accounts ! "+ emailId+ "," + primaryZuid1 +"," + primaryZuid2);
					}
				}
			}
			else {
				// With multi-account disabled, any existing index entry for this email rejects it
				// with Z102 on the "email" column, unless the account is a client account.
				AgentResourceProto.ZAID.ZUID.Email eMail = AgentResource.getEmailURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", emailId).GET();

				if(eMail != null && !acc.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name())) {
					LOGGER.log(Level.INFO,"Multi account disabled. So Conflicting account. Already User is added with this emailid :: {0}, zuid :: {1}", new Object[] {emailId,eMail.getZuid()});
					throw new ResourceException(Accounts.RESOURCE.USEREMAIL.table(), ResourceException.ResourceErrorCode.Z102, "Email id already exists.").addErrorColumn("email");
				}
			}
		}
		String zuid = (String) userRow.get(Accounts.RESOURCE.USER.ZUID.column());

		// For non-client accounts the email is added to the agent-resource index only if this ZUID
		// has no entry for it yet. The new entry's URI is recorded on the handler so that later
		// steps can find it.
		if(!acc.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name())) {			
			AgentResourceProto.ZAID.ZUID.Email e = AgentResource.getEmailURI("_@DOUBLE_SLASH@", zuid, emailId).GET();
			if(e == null) {
				e = AgentResourceProto.ZAID.ZUID.Email.newBuilder().setEmailId(emailId).setZuid(zuid).build();		
				AgentResource.getEmailURI(acc.getZaid(), zuid).POST(e);
				handlerInfo.setURIAttribute(AgentResource.getEmailURI(acc.getZaid(), zuid, emailId)); 
			}
		}

		AccountsProto.Account.User.UserEmail pemail = null;
		// When the email is added alone, existing primaries are looked up through the resource
		// API. When it is added as part of a user, account or register request, only the rows in
		// this DataObject are consulted.
		if (! ((Accounts.RESOURCE.USER.table().equals(resourceType)) || (Accounts.RESOURCE.ACCOUNT.table().equals(resourceType)) || (Accounts.RESOURCE.REGISTER.table().equals(resourceType))) ){
			try {
				pemail = Accounts.getUserEmailURI(acc.getZaid(), zuid).getQueryString().setCriteria(new com.zoho.resource.Criteria( Accounts.RESOURCE.USEREMAIL.IS_PRIMARY, "true")).build().GET();
				// If no primary is stored, rows already staged in the DataObject are checked too.
				// The new email becomes primary only when neither source has one, so a user's
				// first email is always made primary.
				if(pemail == null) {
					Criteria cri = new Criteria( new Column(Accounts.RESOURCE.USEREMAIL.sqlname(), Accounts.RESOURCE.USEREMAIL.IS_PRIMARY.column()), Boolean.TRUE, 0, false);
					Row primaryEmailRow = dO.containsTable(Accounts.RESOURCE.USEREMAIL.sqlname()) ? dO.getRow(Accounts.RESOURCE.USEREMAIL.sqlname(), cri) : null;

					// Debug to check primary not found
					if ("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("primary.mail.issue.debug", "false")) && "virtualoffice".equalsIgnoreCase(InvokerUtil.getRequestServiceName())) {
						LOGGER.log(Level.INFO," @12@ No Primary Email address found");
					}
					if(primaryEmailRow == null) {
						ue.setIsPrimary(Boolean.TRUE);
					}
				}
				else {
					// If the new email asks to be primary while another is already stored as
					// primary, the old primary is kept as the "X-Email" URI attribute, and a PUT
					// on the user's email collection sets isPrimary to false before this row is
					// saved.
					if(ue.getIsPrimary()) {
						handlerInfo.getURI().addAttribute("X-Email", pemail);

						// Debug to log the primary email update
						if ("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("primary.mail.issue.debug", "false")) && "virtualoffice".equalsIgnoreCase(InvokerUtil.getRequestServiceName())) {
							LOGGER.log(Level.INFO,"@12@ Going to update as secondary email address");
						}


						Accounts.getUserEmailURI(acc.getZaid(), zuid).PUT(AccountsProto.Account.User.UserEmail.newBuilder().setIsPrimary(false).build());
					}
				}
			}
			catch (Exception ex) {
				LOGGER.log(Level.WARNING,"Exception while updating primary",ex);
				pemail = null;
			}
		}
		else {
			// getDataObject with just the USEREMAIL table limits the search to email rows linked
			// to userRow. No linked rows, or no primary among them, makes this email primary.
			List<String> rl = new ArrayList<String>(1);
			rl.add(Accounts.RESOURCE.USEREMAIL.sqlname());
			DataObject tdO  = dO.getDataObject(rl, userRow);
			if(tdO!=null) {
				Criteria cri = new Criteria( new Column(Accounts.RESOURCE.USEREMAIL.sqlname(), Accounts.RESOURCE.USEREMAIL.IS_PRIMARY.column()), Boolean.TRUE, 0, false);
				Row primaryEmailRow = tdO.getRow(Accounts.RESOURCE.USEREMAIL.sqlname(), cri);
				if(primaryEmailRow == null) {
					ue.setIsPrimary(Boolean.TRUE);
				}
			}
			else {
				ue.setIsPrimary(Boolean.TRUE);
			}
		}
		return (Row)row;
	}

	/**
	 * Making Other Emails as Not Primary while trying to make any email primary
	 * @param handlerInfo
	 * @return
	 * @throws Exception
	 */
	public static Object updatePrimaryEmail(HandlerInfo handlerInfo) throws Exception {
		// Column handler for the primary flag. When the new value is true, every current primary
		// of the user is demoted before the value is stored, which keeps at most one primary. A
		// false value passes through untouched.
		Boolean isPrimary = (Boolean)handlerInfo.getColumnValue();
		if (isPrimary) {
			DataObject dO = handlerInfo.getDataObject();
			AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(dO.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow()));
			AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(dO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow.getRow()));
			com.zoho.resource.Criteria crit = new com.zoho.resource.Criteria(Accounts.RESOURCE.USEREMAIL.IS_PRIMARY, Boolean.valueOf(true));
			// The GET ensures the PUT runs only when a primary exists. The PUT's criteria limit it
			// to current primaries, and its "skip.cache.clearance" attribute makes
			// notifyUserCacheClearance skip that nested update.
			if(Accounts.getUserEmailURI(account.getZaid(),userRow.getZuid()).getQueryString().setCriteria(crit).build().GET() != null) {
				Accounts.getUserEmailURI(account.getZaid(),userRow.getZuid()).addAttribute("skip.cache.clearance", "true").getQueryString().setCriteria(crit).build().PUT(AccountsProto.Account.User.UserEmail.newBuilder().setIsPrimary(false).build());
			}
		}
		return isPrimary;
	}

	/**
	 * Update User's Email Confirmation Status To CRM & Campaign
	 * @param handlerInfo
	 * @throws Exception
	 */	
	public static void updateEmailConfirmation(HandlerInfo handlerInfo) throws Exception    {
		// Acts only outside DC migration, for non-client accounts, when the column value is true
		// and the row is the user's primary email.
		Object columnValue = handlerInfo.getColumnValue();
		Row row = handlerInfo.getRow();
		Row userRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(), row);
		AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow));
		if(!HandlerUtil.isDCMigration(handlerInfo.getURI())) {
			if(columnValue != null && (Boolean)columnValue && !AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType())) {
				boolean isPrimary = (Boolean)row.get(Accounts.RESOURCE.USEREMAIL.IS_PRIMARY.column());
				if (isPrimary) {
					String email = (String)row.get(Accounts.RESOURCE.USEREMAIL.EMAIL_ID.column());
					String country= null;
					String billingcountry = null;
					boolean isCampaignSyncNeeded = false;
					AccountsDataObject.IAMUser user = new AccountsDataObject.IAMUser(userRow);
					if(user!=null && account!=null) {
						String zuid = user.getZuid();
						country= user.getCountryCode();
						String zaid = account.getZaid();

						try {
							// Billing country comes from the "user_country" property. A
							// ResourceException is logged and leaves the billing country null, and
							// the sync still runs.
							AccountsProto.Account.User.Properties prop = Accounts.getPropertiesURI(zaid, zuid, "user_country").GET();
							billingcountry = IAMUtil.isValid(prop) ? prop.getPropValue() : null;
						}
						catch (ResourceException ex) {
							LOGGER.log(Level.WARNING,"Exception while getting user_country property",ex);
						}
						AccountsProto.Account.User.Preference prefObject = Accounts.getPreferenceURI(zaid,zuid).GET();
						// A missing preference counts as 0. Any nonzero newsletter value selects
						// NEWS_LETTER_AND_CRM_SYNC, while 0 selects
						// ONLY_CRM_SYNC_AS_CONFIRMED_USER_ACCOUNT.
						int pref = prefObject !=null ? prefObject.getNewsLetterSubscription() : 0; 
						if (pref != 0) {
							isCampaignSyncNeeded = true;
						}
					}
					HandlerUtil.updateUserEmailConfirmStatusToCrmAndCampaign(isCampaignSyncNeeded ? AccountsInternalConst.UserDetailsSyncUseCases.NEWS_LETTER_AND_CRM_SYNC : AccountsInternalConst.UserDetailsSyncUseCases.ONLY_CRM_SYNC_AS_CONFIRMED_USER_ACCOUNT, email, null, country, billingcountry);
				}
			}
		}
	}

	/**
	 * Store the current user object in the URI attribute for the added email notification
	 * @param handlerInfo
	 * @throws Exception
	 */
	public static void setContactEmailInAttributeForNotification(HandlerInfo handlerInfo) throws Exception {
		// Loads the User at this point and stores it on the URI, so that
		// notifyAddedEmailToContactEmail later reads the contact email as it was when this ran.
		Object columnValue = handlerInfo.getColumnValue();
		Row row = handlerInfo.getRow();
		Row userRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(), row);
		AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow));
		URI uri = handlerInfo.getURI();
		if(uri != null && !HandlerUtil.isDCMigration(uri)) {
			// These are the same conditions notifyAddedEmailToContactEmail applies, so the
			// attribute exists whenever that handler needs it: a true column value, a non-client
			// account and a USEREMAIL resource type.
			if(columnValue != null && (Boolean)columnValue && !AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType()) && Accounts.RESOURCE.USEREMAIL.table().equalsIgnoreCase(uri.getResourceType())) {
				AccountsDataObject.IAMUser u = new AccountsDataObject.IAMUser(userRow);
				User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(u.getZuid());
				handlerInfo.getURI().addAttribute("X-User-Object", user);
			}
		}
	}

	/**
	 * To get old contact email address and send added email notification to existing contact email address.
	 * @param handlerInfo
	 */
	public static void notifyAddedEmailToContactEmail(HandlerInfo handlerInfo){
		// Every exception is caught and logged together with the target address, so a failed
		// notification never fails the email operation.
		String notifyToEmail  = null;
		try {
			Object columnValue = handlerInfo.getColumnValue();
			Row row = handlerInfo.getRow();
			Row userRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(), row);
			AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow));
			URI uri = handlerInfo.getURI();
			// Also skipped when the URI marks notification mail as excluded.
			if(uri != null && !HandlerUtil.isDCMigration(uri) && !HandlerUtil.isNotificationMailExcluded(uri)) {
				if(columnValue != null && (Boolean)columnValue && !AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType()) && Accounts.RESOURCE.USEREMAIL.table().equalsIgnoreCase(uri.getResourceType())) {					
					AccountsDataObject.IAMUserEmail ue = new AccountsDataObject.IAMUserEmail(row);
					User oldUser = (User) handlerInfo.getURI().getAttribute("X-User-Object");
					// If no "X-User-Object" was stored, or the stored user has no valid contact
					// email, nothing is sent.
					notifyToEmail = oldUser!=null ? oldUser.getContactEmail() : null;
					if(IAMUtil.isValid(notifyToEmail)) {
						com.adventnet.iam.internal.Util.notifyAddedEmailToContactEmail(notifyToEmail, ue.getEmailId(), oldUser.getFirstName(true), oldUser.getLanguage());
					}
				}
			}
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while sending added email notification to contact email: "+notifyToEmail, e);
		}
	}



	/**
	 * To validate the email id for invitation while adding the user
	 * @param handlerInfo
	 * @return
	 * @throws Exception
	 */
	public static String isValidEmailIdForInvitation(HandlerInfo handlerInfo) throws Exception {
		// The column value is turned into text with String.valueOf, so a null value becomes the
		// string "null".
		String emailid = String.valueOf(handlerInfo.getColumnValue());
		AccountsDataObject dO = (AccountsDataObject) handlerInfo.getDataObject();
		AccountsDataObject.IAMAccount acc = dO.getIAMAccount();
		User user = null;
		if (!AccountsConstants.AccountType.CLIENT.toString().equalsIgnoreCase(acc.getAccountType())) {
			// The existing user is looked up only for non-client accounts. A found user bypasses
			// the blocked-domain rejection here and the plus-sign rejection in validateEmail.
			user = com.adventnet.iam.internal.Util.USERAPI.getUser(emailid);
		}
		if (user == null && (IAMUtil.isEmailHavingBlockedEmailDomain(emailid) || DCLUtil.isBlockedEmailDomain(emailid))) {
			throw new IAMException(IAMException.IAMErrorCode.U112, IAMUtil.getBlockedEmailDomainsPattern() + " mail id cannot be added");
		}
		URI uri = handlerInfo.getURI();
		boolean isDomainValidated = false;
		if(uri != null) {
			isDomainValidated = "true".equals(uri.getAttribute("domain.restriction.validated"));
		}
		// Passes -1 as the user status because an invitee has none. With isInvitation true, the
		// status test in validateEmail is satisfied anyway.
		validateEmail(acc, -1, emailid, true/* is invitation */, isDomainValidated, user);
		return emailid;
	}

	/**
	 * Org-domain and plus-sign rules shared by the invitation and regular validators. It returns
	 * normally when the email is acceptable and throws IAMException with the "email" column
	 * otherwise.
	 */
	private static void validateEmail(AccountsDataObject.IAMAccount acc, int userStatus, String emailId, boolean isInvitation, boolean isDomainValidated, User user) throws Exception {
		String domain = IAMUtil.getDomainFromEmail(emailId);
		long zaid = IAMUtil.getLong(acc.getZaid());
		// An email with no valid domain skips every check below.
		if(IAMUtil.isValid(domain)) {
			boolean isOrg = AccountsConstants.AccountType.getAccountType(acc.getAccountType()).isOrg();
			boolean isClientAccount = AccountsConstants.AccountType.CLIENT.toString().equalsIgnoreCase(acc.getAccountType());
			OrgDomain orgDomain = null;
			// For non-client accounts, the domain is first looked up among this account's org
			// domains. A match whose type does not allow user provisioning is treated as null.
			// With no match, the domain is looked up across all orgs.
			if(!isClientAccount) {
				orgDomain = com.adventnet.iam.internal.Util.ORGAPI.getOrgDomain(acc.getZaid(), domain);
				if(orgDomain == null) {
					orgDomain = com.adventnet.iam.internal.Util.ORGAPI.getOrgDomain(domain);
				} else {
					orgDomain = orgDomain.getDomainType().canAllowUserProvisioning() ? orgDomain : null;
				}				
			}
			OrgPolicy policy = null;
			// A policy is loaded only for org or client accounts that have an org record.
			// Otherwise policy stays null and the policy-based checks below cannot apply.
			if((isOrg || isClientAccount) && com.adventnet.iam.internal.Util.ORGAPI.getOrg(zaid) != null) {
				policy = com.adventnet.iam.internal.Util.ORGAPI.getOrgPolicy(zaid);
			}
			// OP113 is thrown when the org policy requires verified org domains, either always or
			// only for invitations. It fires if the domain is unknown, unverified, or owned by
			// another org, unless that owner is the parent org and the policy allows child use.
			// Non-invites for users with status 3 are exempt. Example: zaid 10 with parent 5 and a
			// verified domain owned by 5 passes if child use is allowed. Owner 7 throws.
			if(isOrg && policy != null && 
					(policy.addEmailOnlyWithVerifiedOrgDomains() || (isInvitation && policy.isDomainRestrictionForInviteUsers())) && 
					(orgDomain == null 
					|| !orgDomain.isVerified()
					|| (orgDomain.getZOID() != zaid 
					&& (!policy.isOrgDomainAllowedToChild() 
							|| orgDomain.getZOID() != IAMUtil.getLong(acc.getParentZaid())))) && (isInvitation || userStatus != 3)) {
				throw new IAMException(IAMException.IAMErrorCode.OP113).addErrorColumn("email");

			}
			// A verified domain owned by another org blocks non-invite additions with U130 when
			// that org restricts signup, unless the owner is the parent and allows child use.
			// policy is replaced here with the owning org's policy, and that is the policy the
			// plus-sign check then uses.
			if(!isDomainValidated && !isClientAccount && orgDomain != null && orgDomain.isVerified() && orgDomain.getZOID() != zaid) {
				policy = com.adventnet.iam.internal.Util.ORGAPI.getOrgPolicy(orgDomain.getZOID());
				if(!isInvitation && policy != null && policy.isDomainRestrictionAllowedforsignup() && (!policy.isOrgDomainAllowedToChild() || orgDomain.getZOID() != IAMUtil.getLong(acc.getParentZaid()))) {
					throw new IAMException(IAMException.IAMErrorCode.U130).addErrorColumn("email");
				}
			} 
			// A plus sign is accepted when the domain allows it. Otherwise it is accepted when the
			// account is a client account or the domain is a verified org domain, and the policy
			// permits it. Otherwise U131 is thrown only when no existing user was passed.
			if(emailId.contains("+") && (!EmailValidator.isPlusCharacterAllowed(domain))) {
				if((isClientAccount || (orgDomain != null && orgDomain.isVerified())) && policy != null && policy.isPlusSymbolAllowedInUserEmail()) {
					return;
				}
				else {
					if(user == null) {
						throw new IAMException(IAMException.IAMErrorCode.U131).addErrorColumn("email");
					}
				}
			}
		}
	}

	/**
	 * Doing Basic Validations of email Id and blocked subdomain check 
	 * @param handlerInfo - email id
	 * @return email Id
	 * @throws Exception
	 */
	public static String isValidEmailId(HandlerInfo handlerInfo) throws Exception {
		String emailid = String.valueOf(handlerInfo.getColumnValue());

		// Migration and multi-DC import keep the stored value without any validation.
		if(HandlerUtil.isUserMigration(handlerInfo.getURI()) || HandlerUtil.isDCMigration(handlerInfo.getURI()) || HandlerUtil.isMultiDCImport(handlerInfo.getURI()))	{
			return emailid;
		}

		// The format check runs on the untrimmed value. The trimmed value is what gets validated
		// below and returned.
		if (!IAMUtil.isValidEmailId(emailid)) {
			throw new IAMException(IAMException.IAMErrorCode.U104).addErrorColumn("email");
		}
		// clean up emailId
		emailid = emailid.trim();
		AccountsDataObject dO = (AccountsDataObject) handlerInfo.getDataObject();
		AccountsDataObject.IAMAccount acc = dO.getIAMAccount();
		AccountsDataObject.IAMUser urow = dO.getIAMUser();
		URI uri = handlerInfo.getURI();
		boolean isDomainValidated = false;
		if(uri != null) {
			isDomainValidated = "true".equals(uri.getAttribute("domain.restriction.validated"));
		}
		// The user owning this row is passed to validateEmail with its status, so a null user
		// makes plus-sign emails fail with U131.
		User currentUser = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(urow.getZuid());
		validateEmail(acc, urow.getUserStatus(), emailid, false/* is invitation */, isDomainValidated, currentUser);
		// email should not contain blocked domains

		// to check blocked domains only in iamAccount but not for client accounts.
		if ((IAMUtil.isEmailHavingBlockedEmailDomain(emailid) || DCLUtil.isBlockedEmailDomain(emailid)) // blocked sub domain validation
				&& !(acc.getAccountType().equals(AccountsConstants.AccountType.CLIENT.name()))) {
			// if user not exist
			if(currentUser == null) {
				// Blocked-domain emails for an unknown user are rejected with U142. The exception
				// is when the URI carries a "post-zoho-mail" attribute whose text is "true".
				if(uri != null && uri.getAttribute("post-zoho-mail") != null && "true".equalsIgnoreCase(uri.getAttribute("post-zoho-mail").toString())) { 
					return emailid;
				}
				throw new IAMException(IAMException.IAMErrorCode.U142);
			} 
			// if contacting user not having zoho id but mailid has blocked domain
			if(currentUser.getZohoID() == null) {
				AccountsProto.Account.User.UserEmail ue = null;
				try {
					// Looks up whether any account already registered this email. A failed lookup
					// is logged and treated as not registered, which allows the add.
					ue = (AccountsProto.Account.User.UserEmail) RestProtoUtil.GET(Accounts.getUserEmailURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", emailid));
				}
				catch(Exception e) {
					LOGGER.log(Level.WARNING, "", e);
				}
				if(ue != null) { // email registered and user not having zoho id, then not allowed to add blocked domain email to user.
					throw new IAMException(IAMException.IAMErrorCode.U142).addErrorColumn("email");
				}
			}
			// blocked domain emails are allowed only when the local part matches the user's zoho id
			else if ( IAMUtil.isEmailHavingBlockedEmailDomain(emailid) && !(emailid.split("@")[0].equalsIgnoreCase(currentUser.getZohoID()))) {
				throw new IAMException(IAMException.IAMErrorCode.U142).addErrorColumn("email");
			}
		}

		return emailid;
	}
	/**
	 * Verify email String in URI. (Used in PUT)
	 * 
	 * @param handlerInfo
	 * @return
	 * @throws Exception
	 */
	public static String updateUserEmail(HandlerInfo handlerInfo) throws Exception {
		// The row's new EMAIL_ID is returned as the column value, after the checks below.
		String emailId = (String) handlerInfo.getRow().get("EMAIL_ID");
		boolean isClientAccount = false;
		URI uri = handlerInfo.getURI();
		DataObject dO = handlerInfo.getDataObject();
		AccountsDataObject ado = (AccountsDataObject) dO;
		AccountsDataObject.IAMAccount acc = ado.getIAMAccount();
		isClientAccount = AccountsConstants.AccountType.CLIENT.toString().equalsIgnoreCase(acc.getAccountType());
		// On an instance PUT to USEREMAIL in a non-client account, the URI instance is the email
		// before the change. Renaming a verified email that the mail service hosts throws DHE101.
		if(!isClientAccount && uri != null && uri.isInstance() && Accounts.RESOURCE.USEREMAIL.table().equalsIgnoreCase(uri.getResourceType())) {
			String oldemailid = (String) uri.getResourceInstance();
			AccountsDataObject.IAMUserEmail ue = new AccountsDataObject.IAMUserEmail(handlerInfo.getRow());
			if(ue.getIsVerified() && !(oldemailid.equals(emailId)) && CSPersistenceAPIImpl.isEmailHostedInMail(oldemailid)) {
				throw new IAMException(IAMException.IAMErrorCode.DHE101);
			}
			if (oldemailid == null) {
				throw new IAMException(IAMException.IAMErrorCode.DHE101);
			}
		}
		return emailId;
	}

	/**
	 * Rejects emails with blocked domains unless the local part belongs to the user's zoho id or zoho email screen name
	 * @param handlerInfo
	 * @return
	 * @throws Exception
	 */
	public static Row checkForBlockedDomain(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		// Migration and multi-DC import bypass both the plus-sign and the blocked-domain checks.
		if (HandlerUtil.isUserMigration(handlerInfo.getURI()) || HandlerUtil.isMultiDCImport(handlerInfo.getURI()) || HandlerUtil.isDCMigration(handlerInfo.getURI())) {
			return handlerInfo.getRow();
		}
		String emailid = (String) handlerInfo.getRow().get("EMAIL_ID");
		// When BLOCK_PLUS_CHARACTER_IN_EMAIL is on, any plus sign is rejected, whatever the
		// domain.
		if(AccountsConfiguration.BLOCK_PLUS_CHARACTER_IN_EMAIL.toBooleanValue() && emailid.contains("+")) {
			throw new IAMException(IAMException.IAMErrorCode.U131).addErrorColumn("email");
		}
		// Only domains blocked by DCLUtil continue. Other emails, and all client accounts just
		// below, are accepted as they are.
		if ((!DCLUtil.isBlockedEmailDomain(emailid))) {
			return row;
		}
		DataObject dO = handlerInfo.getDataObject();
		AccountsDataObject ado = (AccountsDataObject) dO;
		AccountsDataObject.IAMAccount account = ado.getIAMAccount();
		// to skip validation if account is client
		if (AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType())) {
			return row;
		}
		String zaid = account.getZaid();
		Row userRow = dO.getRow(Accounts.RESOURCE.USER.sqlname(), row);
		AccountsDataObject.IAMUser user = new AccountsDataObject.IAMUser(userRow);
		User currentUser = IAMUtil.getCurrentUser();
		String localPart = emailid.split("@")[0];
		boolean isNotAllowed = true;
		// When the acting user owns this row, the local part must equal that user's id, ignoring
		// case. For requests from the mail service, it may instead match one of the user's screen
		// names that is flagged as an email id.
		if ((currentUser != null) && (user.getZuid().equals(currentUser.getZuid()))) {
			if (localPart.equalsIgnoreCase(currentUser.getZohoID())) {
				isNotAllowed = false;
			} else if (AccountsConstants.OrgType.MAIL.getServiceName().equalsIgnoreCase(InvokerUtil.getRequestServiceName())) {
				// for mail requests, allow the local part if it is a zoho email screen name of the user
				AccountsProto.Account.User.ScreenName screenName = Accounts.getScreenNameURI(zaid, user.getZuid(), localPart).GET();
				if (screenName != null && screenName.getIsZohoEmailId() && localPart.equalsIgnoreCase(screenName.getScreenName())) {
					isNotAllowed = false;
				}
			}
		} else {
			// using screen name object instead of screen name bean method as screen name has only screen name and no way
			// to identify screen name is zoho email id
			AccountsProto.Account.User.ScreenName screenname = Accounts.getScreenNameURI(zaid, user.getZuid(), localPart).GET();
			if ((screenname != null) && (screenname.getIsZohoEmailId())) {
				isNotAllowed = false;
			}
		}
		// isNotAllowed starts true, so any path that found no matching id or screen name rejects
		// the email with U142.
		if(isNotAllowed) {
			throw new IAMException(IAMException.IAMErrorCode.U142, emailid + " mail id cannot be added").addErrorColumn("email");
		}
		return row;
	}

	/**
	 * Notify all the services that listed here so as to clear cache
	 * @param handlerInfo
	 */
	public static void notifyUserCacheClearance(HandlerInfo handlerInfo) {
		try {
			URI uri = handlerInfo.getURI();
			// Skipped under user migration, DC migration mode, or when the URI sets
			// "skip.cache.clearance" to "true". A missing attribute parses as false.
			if(!HandlerUtil.isUserMigration(uri) && !(HandlerUtil.isDCMigrationMode(uri)) && !(uri != null && Boolean.parseBoolean((String)uri.getAttribute("skip.cache.clearance")))) { 
				AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
				AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(ado.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow()));
				String zuid = userRow.getZuid();
				if(zuid != null) {
					NotificationUtil.notifyUserTicketClear(zuid);
				}
			}
		}
		catch(Exception e) {
			// Failures are only logged, so clearing the cache never fails the email operation.
			LOGGER.log(Level.WARNING, "Exception while sending notification to clear user cache ",e);
		}
	}

	/**
	 * Push To Campaigns and CRM data
	 * @param handlerInfo
	 * @throws Exception
	 */
	public static void pushToCampaignsAndCRMdata(HandlerInfo handlerInfo) throws Exception {		
		AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname()));
		// Runs only outside DC migration, for non-client accounts, on USEREMAIL resources. The
		// message is the removed email, which is sent as the old address next to the user's
		// current one.
		if(!HandlerUtil.isDCMigration(handlerInfo.getURI()) && !(AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType())) && Accounts.RESOURCE.USEREMAIL.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType())) { 
			Row userRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
			AccountsDataObject.IAMUser u = new AccountsDataObject.IAMUser(userRow);			
			AccountsProto.Account.User.UserEmail email = (AccountsProto.Account.User.UserEmail) handlerInfo.getMessage();			
			User user = com.adventnet.iam.internal.Util.USERAPI.getUser(IAMUtil.getLong(u.getZuid()));
			UserPreference pref= user.getUserPreference();
			// The address sent is the contact email. If it is null and the user has an id, the id
			// plus the mail domain is used, and failing both, an address built from the ZUID.
			String updateEmail = user.getContactEmail() == null && user.getZohoID()!=null ? user.getZohoID()+"@"+IAMProxy.getMailDomain() : user.getContactEmail();
			// for unified user without any mailid or zohoid
			updateEmail = updateEmail == null ? user.getZUID()+"@nonemailaccount.zohoaccounts" : updateEmail;
			String billingcountry = user.getUserProperty("user_country");
			// Newsletter subscribers (any nonzero value) get the newsletter-and-CRM use case.
			// Everyone else gets CRM only.
			if (pref!=null && pref.getNewsLetterSubscription()!=0) {
				HandlerUtil.updateUserEmailConfirmStatusToCrmAndCampaign(AccountsInternalConst.UserDetailsSyncUseCases.DELETE_EMAIL_UPDATE_NEWS_LETTER_AND_CRM_SYNC, updateEmail, email.getEmailId(), user.getCountry(), billingcountry);
			}
			else {
				HandlerUtil.updateUserEmailConfirmStatusToCrmAndCampaign(AccountsInternalConst.UserDetailsSyncUseCases.DELETE_EMAIL_UPDATE_CRM_SYNC, updateEmail, email.getEmailId(), user.getCountry(), billingcountry);
			}			
		}
	}

	/**
	 * Making the first remaining email primary when the primary email is removed
	 * @param handlerInfo
	 * @throws Exception
	 */
	public static void makePrimaryEmail(HandlerInfo handlerInfo) throws Exception {
		AccountsProto.Account.User.UserEmail email = (AccountsProto.Account.User.UserEmail) handlerInfo.getMessage();		
		// Only deleting a primary email outside migrations can leave a user with no primary.
		if(email.getIsPrimary() && !HandlerUtil.isUserMigration(handlerInfo.getURI()) && !HandlerUtil.isDCMigration(handlerInfo.getURI())) {
			Row userRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
			AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow));
			AccountsDataObject.IAMUser u = new AccountsDataObject.IAMUser(userRow);
			AccountsProto.Account.User.UserEmail[] emailIds = Accounts.getUserEmailURI(account.getZaid(), u.getZuid()).GETS();
			// With no remaining emails nothing is done. Otherwise, if none of them is primary, the
			// first one in the order GETS returns is made primary.
			if(emailIds != null && emailIds.length > 0) {
				boolean hasPrimary = false;
				for(AccountsProto.Account.User.UserEmail emailId : emailIds) {
					if(emailId.getIsPrimary()) {
						hasPrimary = true;
						break;
					}
				}
				if(!hasPrimary) {
					Accounts.getUserEmailURI(account.getZaid(), u.getZuid(), emailIds[0].getEmailId()).PUT(AccountsProto.Account.User.UserEmail.newBuilder().setIsPrimary(true).build());
				}
			}
		}
	}

	/**
	 * To notify services about primary email change
	 * @param handlerInfo
	 * @throws Exception
	 */
	public static void notifyEmailChange(HandlerInfo handlerInfo) throws Exception {
		try {
			// The old message holds the email before the change. On a PUT that previous address is
			// reported. On other operations on USEREMAIL, the row's email is reported instead.
			AccountsProto.Account.User.UserEmail email = (AccountsProto.Account.User.UserEmail) handlerInfo.getOldMessage();
			Boolean isPrimary = (Boolean)handlerInfo.getColumnValue();
			URI uri = handlerInfo.getURI();
			if(isPrimary && !HandlerUtil.isUserMigration(uri) && !HandlerUtil.isDCMigration(uri)) {
				// CRM push of the change is off unless "crm.push.primary.email.update" is true (it
				// defaults to false).
				if((Boolean)AccountsConfiguration.getConfigurationTyped("crm.push.primary.email.update", false)) {
					Util.notifyEmailChangeToCRMPush(handlerInfo);
				}
				if(!HandlerUtil.isNotificationPrimaryMailChangeExcluded(uri)) {
					if(handlerInfo.getOperationType() == Transferer.Method.PUT) {
						CSPersistenceAPIImpl.notifyEmailChange(email.getEmailId());
					} else if(handlerInfo.getURI().getResourceType().equals(Accounts.RESOURCE.USEREMAIL.table())) {
						Row row = handlerInfo.getRow();
						AccountsDataObject.IAMUserEmail ue = new AccountsDataObject.IAMUserEmail(row);
						CSPersistenceAPIImpl.notifyEmailChange(ue.getEmailId());
					}
				} else {
					LOGGER.log(Level.FINE,"@@@@Excluded Primary Mail Change notification");
				}
			}			
		}
		catch(IAMException e) {
			LOGGER.log(Level.WARNING,"@@@@Exception while sending notification mail to services : ", e);
		} 
	}

}

/*
 * Handler callbacks that run around reads and writes of a user's email records, each taking a
 * HandlerInfo that carries the request URI, the row or message and the DataObject holding the
 * related account and user rows. Validators check an address against syntax, blocked domains and
 * organization policy and return the value to store, while the write handlers keep the agent email
 * mapping and the primary flag in step and push notifications, CRM or campaign sync and cache
 * clearance. Most handlers do nothing during user or DC migration. Handlers share state through
 * URI attributes: "X-User-Object" is written by one handler and read by a later one, "X-Email"
 * holds a demoted primary email, and "skip.cache.clearance" stops the cache-clear notice for an
 * internal update.
 */
package com.zoho.accounts.handler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.AccountType;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.User.UserEmail;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto.ZAID.ZUID;
import com.zoho.accounts.agent.AuthUtil;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst.UserDetailsSyncUseCases;
import com.zoho.accounts.internal.util.EmailValidator;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.AccountsDataObject.IAMAccount;
import com.zoho.data.AccountsDataObject.IAMUser;
import com.zoho.data.AccountsDataObject.IAMUserEmail;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.ResourceException.ResourceErrorCode;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EmailHandler {
	
	private static final Logger LOGGER=Logger.getLogger(EmailHandler.class.getName());


	/**
	 * Pre-delete check that refuses, with DHE101, to delete a verified address of a non-client
	 * account when CSPersistenceAPIImpl reports it as hosted in mail. Unverified addresses, client
	 * accounts and both migration modes pass without any lookup.
	 */
	public static void deleteUserEmail(com.zoho.resource.internal.HandlerInfo handlerInfo) throws Exception
	{
		if(!HandlerUtil.isUserMigration(handlerInfo.getURI()) && !HandlerUtil.isDCMigration(handlerInfo.getURI()))
		{

			boolean isClientAccount = false;
			Account.User.UserEmail email = (Account.User.UserEmail) handlerInfo.getMessage();
			DataObject dO = handlerInfo.getDataObject();
			// The account row is found in the handler's DataObject by the ZAID of the email's
			// parent, so the DataObject must already hold that ACCOUNT row.
			Criteria c = new Criteria(Column.getColumn(RESOURCE.ACCOUNT.sqlname(),RESOURCE.ACCOUNT.ZAID.column()),email.getParent().getZaid(),QueryConstants.EQUAL);
			Row accountRow=dO.getRow(RESOURCE.ACCOUNT.sqlname(), c);
			IAMAccount acc = new IAMAccount(accountRow);
			isClientAccount = AccountType.CLIENT.toString().equalsIgnoreCase(acc.getAccountType());
			
			if (!isClientAccount && email.getIsVerified())
			{
				if(CSPersistenceAPIImpl.isEmailHostedInMail(email.getEmailId()))
				{
					throw new IAMException(IAMErrorCode.DHE101);
				}
			}
		}
	}

	/**
	 * Removes the agent-side email mapping and, for verified addresses of non-client accounts,
	 * sends an email-update notice. It is skipped only for user migration, so a DC migration still
	 * deletes the mapping but sends no notice.
	 */
	public static void deleteUserEmailInSystemSpace(com.zoho.resource.internal.HandlerInfo handlerInfo) throws Exception
	{

		if(!HandlerUtil.isUserMigration(handlerInfo.getURI()))
		{
			Account.User.UserEmail email = (Account.User.UserEmail) handlerInfo.getMessage();

			DataObject dO = handlerInfo.getDataObject();
			Criteria c = new Criteria(Column.getColumn(RESOURCE.ACCOUNT.sqlname(),RESOURCE.ACCOUNT.ZAID.column()),email.getParent().getZaid(),QueryConstants.EQUAL);
			Row accountRow=dO.getRow(RESOURCE.ACCOUNT.sqlname(), c);
			IAMAccount acc = new IAMAccount(accountRow);

			String zuid = email.getParent().getZuid();
			// An invalid ZUID is replaced by the same placeholder string passed elsewhere in this
			// class to agent email URIs, and the ZAID is then derived from that value.
			if (!IAMUtil.isValid(zuid)) 
			{
				zuid = "_@DOUBLE_SLASH@";
			}			
			boolean isClientAccount = AccountType.CLIENT.toString().equalsIgnoreCase(acc.getAccountType());

			// The mapping is deleted before the verified and client checks, so it is removed for
			// every address, including unverified ones and those of client accounts.
			AgentResource.getEmailURI(RestProtoUtil.getZAIDFromZUID(zuid),zuid,email.getEmailId()).DELETE();

			if (!isClientAccount && email.getIsVerified()) 
			{
				// The notice is sent only when the request targets the user-email resource itself,
				// not when the email goes as part of a user or account delete.
				if (RESOURCE.USEREMAIL.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType()))
				{
					AccountType accType=AccountType.getAccountType(acc.getAccountType());
					if(accType != null && accType.isOrg())
					{
						Criteria uc = new Criteria(Column.getColumn(RESOURCE.USER.sqlname(),RESOURCE.USER.ZUID.column()),email.getParent().getZuid(),QueryConstants.EQUAL);
						Row userRow=dO.getRow(RESOURCE.USER.sqlname(), uc);
						IAMUser iamUser = new IAMUser(userRow);
						// Users of role 2 skip the domain test and are always notified; for
						// others, an address on a verified org domain ends the method with no
						// notice.
						if(iamUser.getUserRole().intValue()!=2)
						{
							String[] em = email.getEmailId().split("@");
							String emailIdDomain = em.length == 2 ? em[1] : "";
							OrgDomain orgDomain = Util.isValid(emailIdDomain) ? com.adventnet.iam.internal.Util.ORGAPI.getOrgDomain(emailIdDomain) : null;
							if (orgDomain != null && orgDomain.isVerified()) 
							{
								return;
							}
						}
					}
					if(!HandlerUtil.isDCMigration(handlerInfo.getURI()))
					{
						com.adventnet.iam.internal.Util.notifyEmailUpdate(email.getEmailId(), zuid);
					}
				}
			}
		}
	}

	/**
	 * Row handler for a new user email that returns the row, possibly with IS_PRIMARY set. It
	 * rejects conflicting accounts, registers the address with the agent email index and chooses
	 * whether the new address becomes primary.
	 */
	public static Row addUserEmail(com.zoho.resource.internal.HandlerInfo handlerInfo) throws Exception
	{
		if(HandlerUtil.isUserMigration(handlerInfo.getURI()))
		{
			return handlerInfo.getRow();
		}
		AccountsDataObject dO = (AccountsDataObject) handlerInfo.getDataObject();

		IAMAccount acc = dO.getIAMAccount();
		Row row = handlerInfo.getRow();
		IAMUserEmail ue=new IAMUserEmail(row);

		String emailId=ue.getEmailId();

		// The resource type comes from the thread's current URI, then the handler URI, and
		// otherwise from the DataObject's added rows: ACCOUNT rows mean ACCOUNT, else USER rows
		// mean USER, else USEREMAIL. It tells whether the email is added while creating its user
		// or account.
		String resourceType = null;
		if(URI.getCurrentURI()!=null)
		{
			resourceType=URI.getCurrentURI().getResourceType();
		}
		else if(handlerInfo.getURI()!=null)
		{
			resourceType=handlerInfo.getURI().getResourceType();
		}
		else
		{
			resourceType=dO.getAddedRows(RESOURCE.ACCOUNT.sqlname())!=null?RESOURCE.ACCOUNT.table():dO.getAddedRows(RESOURCE.USER.sqlname())!=null?RESOURCE.USER.table():RESOURCE.USEREMAIL.table();
		}

		// The user row is the parent of the email row inside the same DataObject, and its ZUID and
		// auth type drive the checks below.
		Row userRow = dO.getRow(RESOURCE.USER.sqlname(), row);

		// Conflict checks run only when there is no current URI or it is not in migration mode.
		if(URI.getCurrentURI()==null || !URI.getCurrentURI().isMigrationMode())
		{
			// With multi-account enabled and auth type "ZOHO", the primary ZUIDs resolved from the
			// user and from the address must share a ZAID; if either lookup returns null the add
			// is allowed.
			if (!Util.isMultiAccountDisabled()) 
			{
				String authType = (String) userRow.get(RESOURCE.USER.AUTH_TYPE.column());
				if ("ZOHO".equals(authType)) 
				{
					ZUID primaryZuid1 = AuthUtil.getPrimaryZuidFromZuid((String) userRow.get(RESOURCE.USER.ZUID.column()));
					ZUID primaryZuid2 = AuthUtil.getPrimaryZuidFromEmail(emailId);

					if (primaryZuid2 != null && primaryZuid1 != null && !primaryZuid2.getZaid().equals(primaryZuid1.getZaid())) 
					{
						throw new UnsupportedOperationException("Conflicting account. User is added with different set of primary accounts ! " + emailId +","+primaryZuid1+","+primaryZuid2);
					}
				}
			}
			else
			{
				// With multi-account disabled, any existing agent mapping for this address rejects
				// the add with Z102 unless the account is a client account.
				ZUID.Email eMail = AgentResource.getEmailURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", emailId).GET();
				if(eMail != null && !acc.getAccountType().equalsIgnoreCase(AccountType.CLIENT.name()))
				{
					LOGGER.log(Level.INFO, "Multi account disabled. So Conflicting account. Already User is added with this emailid :: {0}, zuid :: {1}", new Object[] { emailId,eMail.getZuid()});
					throw new ResourceException(RESOURCE.USEREMAIL.table(),ResourceErrorCode.Z102,"Email id already exists.");
				}
			}
		}

		String zuid = (String) userRow.get(RESOURCE.USER.ZUID.column());
		// For non-client accounts the address is posted to the agent index only when no mapping
		// exists yet for this ZUID, and the new agent URI is saved on the handler so later steps
		// can use it.
		if(!acc.getAccountType().equalsIgnoreCase(AccountType.CLIENT.name()))
		{
			ZUID.Email e = AgentResource.getEmailURI("_@DOUBLE_SLASH@", zuid, emailId).GET();
			if (e == null) 
			{
				e = ZUID.Email.newBuilder().setEmailId(emailId).setZuid(zuid).build();
				AgentResource.getEmailURI(acc.getZaid(),zuid).POST(e);
				handlerInfo.setURIAttribute(AgentResource.getEmailURI(acc.getZaid(),zuid,emailId));
			}
		}

		// When the email arrives with a new user, account or registration, only rows already in
		// this DataObject are checked: if none of the user's emails is primary, or the user has no
		// email rows there, the new row becomes primary.
		if ((RESOURCE.USER.table().equals(resourceType)) || RESOURCE.ACCOUNT.table().equals(resourceType) || RESOURCE.REGISTER.table().equals(resourceType)) 
		{
			List<String> rl=new ArrayList<String>(1);
			rl.add(RESOURCE.USEREMAIL.sqlname());
			DataObject tdO=dO.getDataObject(rl, userRow);
			if (tdO != null) 
			{
				Criteria cri = new Criteria(new Column(RESOURCE.USEREMAIL.sqlname(),RESOURCE.USEREMAIL.IS_PRIMARY.column()), Boolean.TRUE,QueryConstants.EQUAL,false);
				Row primaryEmailRow=tdO.getRow(RESOURCE.USEREMAIL.sqlname(),cri);
				if(primaryEmailRow==null)
				{
					ue.setIsPrimary(Boolean.TRUE);
				}
			}
			else
			{
				ue.setIsPrimary(Boolean.TRUE);
			}
		}
		else 
		{
			// For a standalone add the stored primary is queried first. If none is stored and none
			// is pending in the DataObject, the new row becomes primary; if one exists and the new
			// row claims primary, the old one is saved as "X-Email" and demoted.
			UserEmail pemail = null;
			try 
			{
				pemail = Accounts.getUserEmailURI(acc.getZaid(), zuid).getQueryString().setCriteria(new com.zoho.resource.Criteria(RESOURCE.USEREMAIL.IS_PRIMARY, "true")).build().GET();
				if (pemail == null) 
				{
					Criteria cri = new Criteria(new Column(RESOURCE.USEREMAIL.sqlname(),RESOURCE.USEREMAIL.IS_PRIMARY.column()), Boolean.TRUE,QueryConstants.EQUAL,false);
					Row primaryEmailRow=dO.containsTable(RESOURCE.USEREMAIL.sqlname())?dO.getRow(RESOURCE.USEREMAIL.sqlname(),cri):null;
					// Debug logging, enabled only by the configuration flag and only for the named
					// requesting service.
					if("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("primary.mail.issue.debug", "false")) && "virtualoffice".equalsIgnoreCase(InvokerUtil.getRequestServiceName())){
						LOGGER.log(Level.INFO, " @12@ No Primary Email address found");
					}
					if(primaryEmailRow==null)
					{
						ue.setIsPrimary(Boolean.TRUE);
					}
				} 
				else if (ue.getIsPrimary()) 
				{
					handlerInfo.getURI().addAttribute("X-Email",pemail);			
					if("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("primary.mail.issue.debug", "false")) && "virtualoffice".equalsIgnoreCase(InvokerUtil.getRequestServiceName())){
						LOGGER.log(Level.INFO, "@12@ Going to update as secondary email address");
					}
					// Demotes with a PUT on the user's email collection that sets isPrimary false.
					Accounts.getUserEmailURI(acc.getZaid(), zuid).PUT(UserEmail.newBuilder().setIsPrimary(false).build());
				}
			} 
			catch (Exception ex) 
			{
				LOGGER.log(Level.WARNING,"Exception while updating primary",ex);
				pemail = null;
			}
		}
		return row;
	}

	/**
	 * Column handler for IS_PRIMARY. When the new value is true it demotes the stored primary
	 * before the new value is saved and returns the value unchanged. The demoting PUT carries
	 * "skip.cache.clearance", which notifyUserCacheClearance reads so that this inner update sends
	 * no cache-clear notice.
	 */
	public static Object updatePrimaryEmail(com.zoho.resource.internal.HandlerInfo handlerInfo) throws Exception
	{
		Boolean isPrimary = (Boolean)handlerInfo.getColumnValue();
		if(isPrimary)
		{
			DataObject dO = handlerInfo.getDataObject();
			IAMUser userRow=new IAMUser(dO.getRow(RESOURCE.USER.sqlname(), handlerInfo.getRow()));
			IAMAccount account=new IAMAccount(dO.getRow(RESOURCE.ACCOUNT.sqlname(), userRow.getRow()));
			com.zoho.resource.Criteria crit = new com.zoho.resource.Criteria(RESOURCE.USEREMAIL.IS_PRIMARY,true);
			if(Accounts.getUserEmailURI(account.getZaid(),userRow.getZuid()).getQueryString().setCriteria(crit).build().GET()!=null)
			{
				Accounts.getUserEmailURI(account.getZaid(),userRow.getZuid()).addAttribute("skip.cache.clearance", "true").getQueryString().setCriteria(crit).build().PUT(UserEmail.newBuilder().setIsPrimary(false).build());
			}
		}
		return isPrimary;
	}

	/**
	 * When the confirmation column is set true on the primary address of a non-client account
	 * outside DC migration, it syncs the confirmed address and the user's country code through
	 * HandlerUtil. Newsletter sync is added only when the stored preference has a non-zero
	 * subscription value; a missing preference counts as 0 and gives CRM-only sync.
	 */
	public static void updateEmailConfirmation(com.zoho.resource.internal.HandlerInfo handlerInfo) throws Exception
	{
		Object columnValue = handlerInfo.getColumnValue();		
		Row row = handlerInfo.getRow();
		Row userRow = handlerInfo.getDataObject().getRow(RESOURCE.USER.sqlname(), row);
		IAMAccount account = new IAMAccount(handlerInfo.getDataObject().getRow(RESOURCE.ACCOUNT.sqlname(), userRow));
		if (!HandlerUtil.isDCMigration(handlerInfo.getURI()) && columnValue != null && ((boolean) columnValue))
		{
			if (!AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType())) 
			{
				// IS_PRIMARY is unboxed directly from the row, so the row must carry a non-null
				// value for this column.
				boolean isPrimary = (boolean) row.get(RESOURCE.USEREMAIL.IS_PRIMARY.column());
				if (isPrimary)
				{
					String email = (String) row.get(RESOURCE.USEREMAIL.EMAIL_ID.column());

					String country = null;
					boolean isCampaignSyncNeeded = false;
					IAMUser user = new IAMUser(userRow);
					if (user != null && account != null)
					{
						String zuid = user.getZuid();
						country = user.getCountryCode();
						String zaid = account.getZaid();

						Account.User.Preference prefObject = Accounts.getPreferenceURI(zaid, zuid).GET();
						int pref = prefObject != null ? prefObject.getNewsLetterSubscription() : 0;
						if (pref != 0)
						{
							isCampaignSyncNeeded = true;
						}
					}
					HandlerUtil.updateUserEmailConfirmStatusToCrmAndCampaign(isCampaignSyncNeeded ? UserDetailsSyncUseCases.NEWS_LETTER_AND_CRM_SYNC : UserDetailsSyncUseCases.ONLY_CRM_SYNC_AS_CONFIRMED_USER_ACCOUNT, email, null, country);
				}
			}
		}		
	}

	/**
	 * When the column is set true on a user-email request of a non-client account, it loads the
	 * user as it stands now and stores it as "X-User-Object". notifyAddedEmailToContactEmail reads
	 * that attribute as the earlier user, so this handler has to run before it.
	 */
	public static void setContactEmailInAttributeForNotification(com.zoho.resource.internal.HandlerInfo handlerInfo) throws Exception
	{
		Object columnValue = handlerInfo.getColumnValue();		
		Row row = handlerInfo.getRow();
		Row userRow = handlerInfo.getDataObject().getRow(RESOURCE.USER.sqlname(), row);
		IAMAccount account = new IAMAccount(handlerInfo.getDataObject().getRow(RESOURCE.ACCOUNT.sqlname(), userRow));
		URI uri = handlerInfo.getURI();
		if (uri != null && !HandlerUtil.isDCMigration(uri) && columnValue != null && ((boolean) columnValue))
		{
			if (!AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType()) && RESOURCE.USEREMAIL.table().equalsIgnoreCase(uri.getResourceType())) 
			{
				IAMUser u = new IAMUser(userRow);
				User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(u.getZuid());
				handlerInfo.getURI().addAttribute("X-User-Object",user);		 	
			}
		}
	}

	/**
	 * Mails the contact email of the user saved in "X-User-Object" about the newly added address.
	 * It sends nothing when the attribute is missing, the contact email is invalid or notification
	 * mail is excluded for the URI. Every exception is logged, not thrown, so a failed mail never
	 * fails the write.
	 */
	public static void notifyAddedEmailToContactEmail(com.zoho.resource.internal.HandlerInfo handlerInfo)
	{
		String notifyToEmail=null;
		try
		{
			Object columnValue = handlerInfo.getColumnValue();		
			Row row = handlerInfo.getRow();
			Row userRow = handlerInfo.getDataObject().getRow(RESOURCE.USER.sqlname(), row);
			IAMAccount account = new IAMAccount(handlerInfo.getDataObject().getRow(RESOURCE.ACCOUNT.sqlname(), userRow));
			URI uri = handlerInfo.getURI();
			if (uri != null && !HandlerUtil.isDCMigration(uri) && !HandlerUtil.isNotificationMailExcluded(uri) && columnValue != null && ((boolean) columnValue))
			{
				if (!AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType()) && RESOURCE.USEREMAIL.table().equalsIgnoreCase(uri.getResourceType())) 
				{
					IAMUserEmail userEmail = new IAMUserEmail(row);				
					User oldUser = (User) handlerInfo.getURI().getAttribute("X-User-Object");
					notifyToEmail = oldUser != null ? oldUser.getContactEmail() : null;
					if (IAMUtil.isValid(notifyToEmail)) 
					{
						com.adventnet.iam.internal.Util.notifyAddedEmailToContactEmail(notifyToEmail, userEmail.getEmailId(), oldUser.getFirstName(),oldUser.getLanguage());
					}
				}
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while sending added email notification to contact email: " + notifyToEmail,e);
		}
	}

	/**
	 * Validator for an invited address that returns it as a string; a null value becomes "null". A
	 * blocked-domain address is refused with U112 only if no user already owns it, and client
	 * accounts skip that user lookup, so for them any blocked domain is refused. Policy checks
	 * then run in invitation mode.
	 */
	public static String isValidEmailIdForInvitation(com.zoho.resource.internal.HandlerInfo handlerInfo) throws Exception
	{
		String emailid = String.valueOf((Object) handlerInfo.getColumnValue());
		AccountsDataObject dO = (AccountsDataObject) handlerInfo.getDataObject();
		IAMAccount acc = dO.getIAMAccount();

		User u = null;

		if (!AccountType.CLIENT.toString().equalsIgnoreCase(acc.getAccountType())) 
		{
			u= com.adventnet.iam.internal.Util.USERAPI.getUser(emailid);
		}

		if (u == null && (IAMUtil.isEmailHavingBlockedEmailDomain(emailid) || DCLUtil.isBlockedEmailDomain(emailid))) 
		{
			throw new IAMException(IAMErrorCode.U112,IAMUtil.getBlockedEmailDomainsPattern() + " mail id cannot be added");
		}
		isValidEmail(acc, emailid, true);
		return emailid;
	}

	/**
	 * Applies organization-policy rules to an address and returns normally when it is acceptable;
	 * an address whose domain is invalid passes untouched. The rules are, in order: the org's own
	 * domain restriction, another org's signup restriction on its verified domain, and the
	 * plus-character rule.
	 */
	private static void isValidEmail(IAMAccount acc, String emailId, boolean isInvitation) throws Exception 
	{
		String domain = IAMUtil.getDomainFromEmail(emailId);
		long zaid = IAMUtil.getLong(acc.getZaid());

		if (IAMUtil.isValid(domain))
		{
			boolean isOrg = AccountType.getAccountType(acc.getAccountType()).isOrg();
			boolean isClientAccount = AccountType.CLIENT.toString().equalsIgnoreCase(acc.getAccountType());
			OrgDomain orgDomain = !isClientAccount ?com.adventnet.iam.internal.Util.ORGAPI.getOrgDomain(domain) : null;
			// Policy is fetched only for org and client accounts and stays null for other types;
			// the block at 393 may replace it with the domain owner's policy, which the plus check
			// then uses.
			OrgPolicy policy = (!isOrg && !isClientAccount) ? null : com.adventnet.iam.internal.Util.ORGAPI.getOrgPolicy(zaid);
			if (isOrg && policy != null && (policy.addEmailOnlyWithVerifiedOrgDomains() || (isInvitation && policy.isDomainRestrictionForInviteUsers())))
			{
				// Because && binds tighter than ||, this refuses an unverified or unknown domain,
				// or a verified domain owned elsewhere unless the policy allows child use and the
				// owner is the parent. Example: zaid 100, domain owned by 200, parent 200, child
				// use allowed: accepted; with parent 300: OP113.
				if ((orgDomain == null || !orgDomain.isVerified()) || (orgDomain.getZOID() != zaid) && !(policy.isOrgDomainAllowedToChild() && (orgDomain.getZOID() == IAMUtil.getLong(acc.getParentZaid()))))
				{
					throw new IAMException(IAMErrorCode.OP113);
				}
			}
			if (!isClientAccount && orgDomain != null && orgDomain.isVerified() && orgDomain.getZOID() != zaid)
			{
				policy = com.adventnet.iam.internal.Util.ORGAPI.getOrgPolicy(orgDomain.getZOID());
				// Another org's signup restriction on its verified domain blocks direct adds with
				// U130, but invitations pass.
				if (!isInvitation && policy != null && policy.isDomainRestrictionAllowedforsignup())
				{
					throw new IAMException(IAMErrorCode.U130);
				}
			}
			// A "+" is accepted when the domain allows it; otherwise the account must be a client
			// account or the domain verified, and the policy in hand must allow plus symbols, else
			// U131.
			if (emailId.contains("+") && (!EmailValidator.isPlusCharacterAllowed(domain)))
			{
				if (!(isClientAccount || (orgDomain != null && orgDomain.isVerified())) || policy == null || !policy.isPlusSymbolAllowedInUserEmail())
				{
					throw new IAMException(IAMErrorCode.U131);
				}
			}
		}
	}

	/**
	 * Validator for EMAIL_ID that returns the trimmed address outside migrations and the raw value
	 * inside them. It checks syntax (U104) and policy, then for blocked domains it refuses an
	 * address that does not belong to the user being edited.
	 */
	public static String isValidEmailId(com.zoho.resource.internal.HandlerInfo handlerInfo) throws Exception
	{
		String emailid = String.valueOf((Object) handlerInfo.getColumnValue());
		if(!HandlerUtil.isUserMigration(handlerInfo.getURI()) && !HandlerUtil.isDCMigration(handlerInfo.getURI()))
		{
			if (!IAMUtil.isValidEmailId(emailid)) 
			{
				throw new IAMException(IAMErrorCode.U104);
			}
			emailid=emailid.trim();
			AccountsDataObject dO = (AccountsDataObject) handlerInfo.getDataObject();
			IAMAccount acc = dO.getIAMAccount();

			User currentUser = null;
			isValidEmail(acc, emailid, false);

			if (IAMUtil.isEmailHavingBlockedEmailDomain(emailid)|| DCLUtil.isBlockedEmailDomain(emailid)) 
			{
				IAMUser urow = dO.getIAMUser();
				if (!acc.getAccountType().equals(AccountType.CLIENT.name()))
				{
					currentUser = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(urow.getZuid());
					// A user not yet known to USERAPI, for example during signup, may use a
					// blocked domain only when the URI carries the "post-zoho-mail" attribute set
					// to true.
					if (currentUser == null)
					{

						if(handlerInfo.getURI().getAttribute("post-zoho-mail") != null &&  "true".equalsIgnoreCase(handlerInfo.getURI().getAttribute("post-zoho-mail").toString())) 
						{
							return emailid;      
						}
						throw new IAMException(IAMErrorCode.U142);
					}
					else
					{
						// If the user's ID used for the local-part comparison is null, the address
						// is refused only when some user already has it. The lookup's own failures
						// are logged and treated as not found.
						if (currentUser.getZohoID() == null)
						{
							UserEmail ue = null;
							try 
							{
								ue = (UserEmail) RestProtoUtil.GET(Accounts.getUserEmailURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", emailid));
							}
							catch(Exception e)
							{
								LOGGER.log(Level.WARNING, "",e);
							}
							if (ue != null) 
							{
								throw new IAMException(IAMErrorCode.U142);
							}
						}
						else
						{
							// With an ID present, a blocked-domain address is refused unless its
							// local part equals that ID, ignoring case; for "Jo@x" and ID "jo" it
							// is accepted.
							if (IAMUtil.isEmailHavingBlockedEmailDomain(emailid) && !emailid.split("@")[0].equalsIgnoreCase(currentUser.getZohoID())) 
							{
								throw new IAMException(IAMErrorCode.U142);
							}
						}
					}
				}
			}
		}
		return emailid;
	}

	/**
	 * Column handler for EMAIL_ID on an instance PUT to the user-email resource of a non-client
	 * account. The old address is the URI instance; if the row is verified and the address changes
	 * while the old one is hosted in mail, the change is refused with DHE101. The new EMAIL_ID is
	 * returned.
	 */
	public static String updateUserEmail(com.zoho.resource.internal.HandlerInfo handlerInfo) throws Exception
	{
		String emailId = (String) handlerInfo.getRow().get("EMAIL_ID");
		boolean isClientAccount = false;
		URI uri = handlerInfo.getURI();
		DataObject dO = handlerInfo.getDataObject();
		AccountsDataObject ado = ((AccountsDataObject)dO);
		IAMAccount acc = ado.getIAMAccount();
		isClientAccount = AccountType.CLIENT.toString().equalsIgnoreCase(acc.getAccountType());

		if (!isClientAccount && uri != null && uri.isInstance() && RESOURCE.USEREMAIL.table().equalsIgnoreCase(uri.getResourceType()))
		{
			String oldemailid = uri.getResourceInstance();
			IAMUserEmail ue = new IAMUserEmail(handlerInfo.getRow());
			if (ue.getIsVerified() && !oldemailid.equals(emailId))
			{
				if(CSPersistenceAPIImpl.isEmailHostedInMail(oldemailid))
				{
					throw new IAMException(IAMErrorCode.DHE101);
				}
			}
			if (oldemailid == null) 
			{
				throw new IAMException(IAMErrorCode.DHE101);
			}
		}
		return emailId;
	}

	/**
	 * Row handler that returns the row when the address may be stored. Outside migrations it
	 * refuses "+" when the configuration blocks it, then checks addresses on DCL-blocked domains
	 * for non-client accounts.
	 */
	public static Row checkForBlockedDomain(com.zoho.resource.internal.HandlerInfo handlerInfo) throws Exception
	{
		Row row = handlerInfo.getRow();
		if(HandlerUtil.isUserMigration(handlerInfo.getURI()))
		{
			return handlerInfo.getRow();
		}
		String emailid =(String) handlerInfo.getRow().get("EMAIL_ID");
		if(HandlerUtil.isDCMigration(handlerInfo.getURI()))
		{
			return handlerInfo.getRow();
		}	
		if (AccountsConfiguration.BLOCK_PLUS_CHARACTER_IN_EMAIL.toBooleanValue() && emailid.contains("+")) 
		{
			throw new IAMException(IAMErrorCode.U131);
		}
		
		if (DCLUtil.isBlockedEmailDomain(emailid)) 
		{
	        DataObject dO = handlerInfo.getDataObject();
	        AccountsDataObject ado = ((AccountsDataObject)dO);
			//check for client account
			IAMAccount account = ado.getIAMAccount();
			if (AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType())) 
			{
				return row;
			}

			String zaid = account.getZaid();
			Row userRow=dO.getRow(RESOURCE.USER.sqlname(), row);
			IAMUser user = new IAMUser(userRow);

			User currentUser = IAMUtil.getCurrentUser();
			String localPart = emailid.split("@")[0];
			boolean isNotAllowed = true;
			// When the row belongs to the signed-in user, the local part must equal that user's
			// ID, ignoring case. Otherwise the user's screen-name record for that local part must
			// exist with its email-ID flag true, else U142.
			if (currentUser != null && user.getZuid().equals(currentUser.getZuid())) 
			{
				if (localPart.equalsIgnoreCase(currentUser.getZohoID())) 
				{
					isNotAllowed = false;
				}
			}
			else
			{
				Account.User.ScreenName screenname = Accounts.getScreenNameURI(zaid, user.getZuid(), localPart).GET();
				if (screenname != null && screenname.getIsZohoEmailId() == true) 
				{
					isNotAllowed = false;
				}
			}

			if (isNotAllowed) 
			{
				throw new IAMException(IAMErrorCode.U142, emailid + " mail id cannot be added");
			}
		}
		return row;
	}

	/**
	 * Sends a user-ticket clear message through RedisMessageInterface for the email's user. It is
	 * skipped in user or DC migration mode and when the URI attribute "skip.cache.clearance"
	 * parses as true. Errors are only logged.
	 */
	public static void notifyUserCacheClearance(com.zoho.resource.internal.HandlerInfo handlerInfo)
	{
		try
		{
			URI uri = handlerInfo.getURI();
			if(!HandlerUtil.isUserMigration(uri) && !HandlerUtil.isDCMigrationMode(uri) && !(uri != null && Boolean.parseBoolean((String) uri.getAttribute("skip.cache.clearance"))))
			{	
				AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
				IAMUser userRow=new IAMUser(ado.getRow(RESOURCE.USER.sqlname(), handlerInfo.getRow()));
				String zuid = userRow.getZuid();
				if(zuid!=null)
				{
					RedisMessageInterface.notifyUserTicketClear(zuid);
				}
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while sending notification to clear user cache ",e);
		}
	}

	/**
	 * After an address is removed from a non-client account through the user-email resource, it
	 * syncs the removal to CRM, and to the newsletter when the user's subscription value is
	 * non-zero. DC migration skips it.
	 */
	public static void pushToCampaignsAndCRMdata(com.zoho.resource.internal.HandlerInfo handlerInfo) throws Exception
	{
		Row userRow = handlerInfo.getDataObject().getRow(RESOURCE.USER.sqlname(), handlerInfo.getRow());
		IAMAccount account = new IAMAccount(handlerInfo.getDataObject().getRow(RESOURCE.ACCOUNT.sqlname(), userRow));
		if (!HandlerUtil.isDCMigration(handlerInfo.getURI()))
		{
			if (!AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType())
					&& RESOURCE.USEREMAIL.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType()))
			{
				IAMUser u = new IAMUser(userRow);
				Account.User.UserEmail email = (Account.User.UserEmail) handlerInfo.getMessage();

				User user = com.adventnet.iam.internal.Util.USERAPI.getUser(IAMUtil.getLong(u.getZuid()));
				UserPreference pref = user.getUserPreference();
				// The replacement address is the contact email, else the user's ID at the proxy
				// mail domain, else the ZUID at a fixed synthetic domain; with no contact email
				// and ID "jo" it becomes "jo@" plus the mail domain.
				String updateEmail = user.getContactEmail() == null && user.getZohoID() != null ? user.getZohoID()+ "@" + IAMProxy.getMailDomain() : user.getContactEmail();
				updateEmail = updateEmail == null ? user.getZUID() + "@nonemailaccount.zohoaccounts" : updateEmail;

				if (pref != null && pref.getNewsLetterSubscription() != 0)
				{
					HandlerUtil.updateUserEmailConfirmStatusToCrmAndCampaign(UserDetailsSyncUseCases.DELETE_EMAIL_UPDATE_NEWS_LETTER_AND_CRM_SYNC, updateEmail,email.getEmailId(), user.getCountry());
				}
				else
				{					
					HandlerUtil.updateUserEmailConfirmStatusToCrmAndCampaign(UserDetailsSyncUseCases.DELETE_EMAIL_UPDATE_CRM_SYNC, updateEmail, email.getEmailId(), user.getCountry());
				}
			}
		}
	}

	/**
	 * When the handled email was primary and no migration is running, it reads the user's stored
	 * emails and, if none of them is primary, promotes the first one returned. An empty or null
	 * result changes nothing.
	 */
	public static void makePrimaryEmail(com.zoho.resource.internal.HandlerInfo handlerInfo) throws Exception
	{
		Account.User.UserEmail email = (Account.User.UserEmail) handlerInfo.getMessage();
		if (email.getIsPrimary() && !HandlerUtil.isUserMigration(handlerInfo.getURI()) && !HandlerUtil.isDCMigration(handlerInfo.getURI()))
		{
			Row userRow = handlerInfo.getDataObject().getRow(RESOURCE.USER.sqlname(), handlerInfo.getRow());
			IAMAccount account = new IAMAccount(handlerInfo.getDataObject().getRow(RESOURCE.ACCOUNT.sqlname(), userRow));
			IAMUser u = new IAMUser(userRow);
			Account.User.UserEmail[] emailIds = Accounts.getUserEmailURI(account.getZaid(), u.getZuid()).GETS();
			if (emailIds != null && emailIds.length > 0) 
			{
				boolean hasPrimary = false;
				for (Account.User.UserEmail emailId : emailIds) 
				{
					if (emailId.getIsPrimary()) 
					{
						hasPrimary = true;
						break;
					}
				}
				if (!hasPrimary) 
				{
					Accounts.getUserEmailURI(account.getZaid(), u.getZuid(),emailIds[0].getEmailId()).PUT(Account.User.UserEmail.newBuilder().setIsPrimary(true).build());
				}
			}
		}
	}

	/**
	 * Column handler for IS_PRIMARY that, when it becomes true outside migrations and excluded
	 * notices, notifies services of the change. On PUT it sends the old message's address; for
	 * other operations on the user-email resource it sends the row's address. Only IAMException is
	 * caught; other exceptions propagate to the caller.
	 */
	public static void notifyEmailChange(com.zoho.resource.internal.HandlerInfo handlerInfo) throws Exception
	{
		try
		{
			Account.User.UserEmail email = (UserEmail) handlerInfo.getOldMessage();
			Boolean isPrimary = (Boolean) handlerInfo.getColumnValue();
			URI uri = handlerInfo.getURI();
			if (isPrimary && !HandlerUtil.isUserMigration(uri) && !HandlerUtil.isDCMigration(uri))
			{
				if(!HandlerUtil.isNotificationPrimaryMailChangeExcluded(uri))
				{
					if(handlerInfo.getOperationType()==Transferer.Method.PUT)
					{
						CSPersistenceAPIImpl.notifyEmailChange(email.getEmailId());
					}
					else if(handlerInfo.getURI().getResourceType().equals(RESOURCE.USEREMAIL.table()))
					{
						Row row = handlerInfo.getRow();
						IAMUserEmail ue = new IAMUserEmail(row);
						CSPersistenceAPIImpl.notifyEmailChange(ue.getEmailId());
					}	
				}
				else
				{
					LOGGER.log(Level.FINE,"@@@@Excluded Primary Mail Change notification");
				}
			}
		}
		catch(IAMException e)
		{
			LOGGER.log(Level.WARNING, "@@@@Exception while sending notification mail to services : ",e);
		}
	}

}

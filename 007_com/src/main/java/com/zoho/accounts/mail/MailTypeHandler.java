/*
 * Builds and sends notification mails, and SMS invitations when the addressee is in mobile-number
 * format, for user and organisation events that resource handlers pass in as a HandlerInfo. The
 * URI, current row and data object of that HandlerInfo supply the records, and guard checks on the
 * URI (mail enabled, migrations, imports) decide whether anything is sent. The invitation paths
 * fill two JSON objects: dataJson feeds the mail template, and argsJSON is serialized into a
 * Digest builder with an expiry time, so the link in the mail carries its own context.
 * sendWelcomeUserMail and the confirmation branch of sendConfirmMail both end in sendMail, which
 * picks the MailType and fills the shared template fields. sendAccountInvitation resolves the
 * invitation details row first and then delegates to sendAccountInvitationDetails.
 */
package com.zoho.accounts.mail;

import com.adventnet.iam.IAMAgentUserUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.InvitationTemplate;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AccountType;
import com.zoho.accounts.AccountsConstants.DigestParams;
import com.zoho.accounts.AccountsConstants.DigestType;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.handler.SmsHandler;
import com.zoho.accounts.internal.AuthUtil;
import com.zoho.accounts.internal.alert.AlertUtil;
import com.zoho.accounts.internal.audit.InternalAuditUtil;
import com.zoho.accounts.internal.notification.NotificationAlert;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.mail.MailUtil.Generator;
import com.zoho.accounts.mail.MailUtil.MailConstants;
import com.zoho.accounts.mail.SendMail.MailType;
import com.zoho.accounts.phone.SMS;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.DBUtil;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;
import com.zoho.resource.util.RESTConstants;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * All members are static, and the only field is the shared logger, so the handlers keep no state
 * between calls.
 */
public class MailTypeHandler 
{
		/**
		 * Receives the warnings from the notification methods that swallow their exceptions, and
		 * the info lines written when an invitation is suppressed.
		 */
		static final Logger LOGGER = Logger.getLogger(MailTypeHandler.class.getName());
	
		/**
		 * Runs for a user row and sends a welcome or confirmation mail through sendMail. It sends
		 * nothing during user migration, portal org merge, DC migration or multi-DC import, or
		 * when the user has no email row.
		 */
		public static void sendWelcomeUserMail(HandlerInfo handlerInfo) throws Exception
	    {
			// The conditions are checked left to right, so isSendMail reads the user row only
			// after the three migration checks have come out false.
			if( 
				(!HandlerUtil.isUserMigration(handlerInfo.getURI())) &&
				!HandlerUtil.isPortalOrgMerge(handlerInfo.getURI()) &&
				((!HandlerUtil.isDCMigration(handlerInfo.getURI()))) &&
				(isSendMail( handlerInfo ) || MailUtil.isMailEnabled(handlerInfo.getURI() )) && 
				handlerInfo.getURI() != null && 
				!HandlerUtil.isMultiDCImport(handlerInfo.getURI()) )
			{
				// Returns without sending whenever mail is disabled for the URI. This includes the
				// case where the guard above passed only because isSendMail returned true.
				if (!MailUtil.isMailEnabled(handlerInfo.getURI() )) {
					return;
				}
				URI uri = handlerInfo.getURI();
				
				// The data object holds the account record together with the related rows. getRow
				// finds the row of the named table that is linked to the given row.
				AccountsDataObject adO = (AccountsDataObject)handlerInfo.getDataObject();
				AccountsDataObject.IAMAccount iamAccount = adO.getIAMAccount(); 
				
				Row userRow = handlerInfo.getRow();
				AccountsDataObject.IAMUser iamUser = new AccountsDataObject.IAMUser(userRow);
				// The email is looked up through its relation to the user row. A user without an
				// email row in this data object gets no mail.
				Row emailRow = adO.getRow(Accounts.RESOURCE.USEREMAIL.sqlname(),userRow); 
				if( emailRow != null )
				{
					AccountsDataObject.IAMUserEmail iamUserEmail = new AccountsDataObject.IAMUserEmail(emailRow);
					String emailId = iamUserEmail.getEmailId();
					
					boolean isNewUser = true;
					
					// an email whose primary user lives in another account is not treated as a new user
					AgentResourceProto.ZAID currentZAID = AgentResource.getZAIDURI(iamAccount.getZaid()).GET();
					// The auth type is compared without regard to case. For any other auth type
					// the user always counts as new.
					if("ZOHO".equalsIgnoreCase(currentZAID.getAuthType()))
					{
						AgentResourceProto.ZAID.ZUID primaryZUID = AuthUtil.getPrimaryZuidFromEmail(emailId);
						// A null primaryZUID, meaning no primary owner was found for the address,
						// leaves isNewUser true.
						if(primaryZUID != null && !primaryZUID.getZaid().equals(iamAccount.getZaid())){
							isNewUser = false;
						}
					}
					
					Row passwordRow = adO.getRow(Accounts.RESOURCE.PASSWORD.sqlname(),userRow);// No I18N
					// A password is to be sent only when three things hold: this data object has
					// no password row, the user's identity provider is the default provider
					// compared here, and the email is unverified. For example, a user added
					// without a password and with an unconfirmed address gets true, and sendMail
					// then chooses an OTP or password-link mail type.
					boolean sendPassword = (passwordRow == null && iamUser.getIdp().intValue() == IdentityProvider.ZOHO.dbValue() && !iamUserEmail.getIsVerified());
					// The app name read from the URI later decides whether OTP mail types apply
					// and which service URL the digest points to.
					String appName = MailUtil.getAppName(uri);
					sendMail(iamUser, iamAccount, iamUserEmail, appName, sendPassword, isNewUser, handlerInfo);				
				}
			}
	    }

		// true for users from an external identity provider or with user status 6
		private static boolean isSendMail(HandlerInfo handlerinfo) throws DataAccessException, ResourceException {
			Row userRow = handlerinfo.getRow();
			AccountsDataObject.IAMUser iamUser = new AccountsDataObject.IAMUser(userRow);
			// Users of the default provider get false for every status except 6, so the caller
			// then depends on MailUtil.isMailEnabled alone.
			if(iamUser != null && (iamUser.getIdp().intValue() != IdentityProvider.ZOHO.dbValue() || iamUser.getUserStatus().intValue() == 6))
			{
				return true;
			}
			return false;
		}
		
		
		/**
		 * Handles a new or changed USEREMAIL resource whose address is unverified. When the URI
		 * carries SEND.VERIFICATION.CODE, it mails a one-time verification code. Otherwise it
		 * sends a confirmation mail through sendMail.
		 */
		public static void sendConfirmMail(HandlerInfo handlerInfo) throws Exception 		
		{
				if( MailUtil.isMailEnabled(handlerInfo.getURI()) && !HandlerUtil.isMultiDCImport(handlerInfo.getURI()) )
				{
					URI uri = handlerInfo.getURI();
					// Only URIs whose resource type equals the USEREMAIL table name, ignoring
					// case, are handled. Any other resource is silently ignored.
					if(uri != null && uri.getResourceType().equalsIgnoreCase(RESOURCE.USEREMAIL.table()))
					{
						String appName = MailUtil.getAppName(uri);
						AccountsDataObject.IAMUserEmail iamUserEmail = new AccountsDataObject.IAMUserEmail(handlerInfo.getRow());
						// A verified address gets neither the code mail nor the confirmation mail.
						if( !iamUserEmail.getIsVerified() )		
						{
							AccountsDataObject adO = (AccountsDataObject)handlerInfo.getDataObject();
							AccountsDataObject.IAMAccount iamAccount = adO.getIAMAccount();
							// The user row is found through its relation to the email row, which
							// is the handler's current row here.
							Row userRow = adO.getRow(RESOURCE.USER.sqlname(),handlerInfo.getRow());
							AccountsDataObject.IAMUser iamUser = new AccountsDataObject.IAMUser(userRow); 
							// Chooses between the first and last name according to the user's
							// country code, so the greeting matches local name order.
							String firstName = IAMAgentUserUtil.getCountryBasedFirstName(iamUser.getFirstName(),iamUser.getLastName(),iamUser.getCountryCode());
							
							// Only the presence of the attribute matters; its value is never read.
							if(handlerInfo.getURI().getAttribute("SEND.VERIFICATION.CODE")!=null)
							{		
								String supportHelpLink = AccountsConfiguration.getConfiguration("support.help.link","https://help.vendor.example/portal/support");
								String code = Generator.VerificationCode.generate();
								// Stores the generated code against the account, the user and the
								// address. The returned id is placed on the URI as GET.VCID only
								// after the mail has been sent.
								String vcid = SMS.addVerificationCode(iamAccount.getZaid(), String.valueOf(iamUser.getZuid()), iamUserEmail.getEmailId(), code); 
		
								JSONObject json = new JSONObject();
								json.put( MailConstants.FIRST_NAME.toString(), firstName );
								json.put( MailConstants.EMAIL_ID.toString(), iamUserEmail.getEmailId() );
								json.put( MailConstants.VERIFICATION_CODE.toString(), code );		
								json.put( "OTP_VALIDITY", AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue()); // No I18N
								DateFormat df = Util.getDateFormat(iamUser.getZuid(), true, false);
								// The validity setting is in minutes and is turned into
								// milliseconds before being added to now. For example, 15 gives 15
								// * 60 * 1000 = 900000 ms. The expiry is then formatted with the
								// user's own date format.
								json.put( "VALIDITY_TIME", df.format(new Date(System.currentTimeMillis() + (AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue() * 60 * 1000)))); // No I18n 
								// The image directory is built by going one level up from the
								// server home into an images folder.
								json.put( "IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome()+File.separator+".."+File.separator+"images");
								json.put( "SUPPORT_HELP_LINK", supportHelpLink);
								json.put( "SUPPORT_EMAIL_ID", Util.getSupportEmailId(iamUser.getCountryCode()));
								SendMail sendMail = SendMail.getNewInstance( MailType.OTP_VERIFICATION, iamUserEmail.getEmailId(),json); 
								// The mail language comes from the user's language code plus its
								// variant, not from the request.
								sendMail.setLanguage(I18NUtil.getLanguageCode(iamUser.getLanguageCode(),iamUser.getLanguageVariant()));
								sendMail.send();
								// If send throws, this line is never reached, so a caller that
								// reads GET.VCID finds nothing.
								handlerInfo.getURI().addAttribute("GET.VCID",vcid);
							}
							else
							{
								JSONObject dataJson = new JSONObject();
								dataJson.put( MailConstants.FIRST_NAME.toString(), firstName );
								dataJson.put( MailConstants.ACCOUNT_NAME.toString(), iamAccount.getAccountName() );
								dataJson.put( MailConstants.EMAIL_ID.toString(), iamUserEmail.getEmailId() );
								// EXPIRY_DAYS shows the account's confirmation period in the mail
								// body.
								int confirmationPeriodDays = MailUtil.getConfirmationPeriod(iamAccount.getZaid());
								dataJson.put( MailConstants.EXPIRY_DAYS.toString(), confirmationPeriodDays );
								
								AuthHeader header = handlerInfo.getURI().getAuthHeader();
								String loginUserEmail = "";
								
								// The acting user is looked up only when the auth header has both
								// an account id and a user id.
								if (header!=null && header.getZaid ()!=null && header.getZuid ()!=null) 
								{
									Account.User user = (Account.User) Accounts.getUserURI(header.getZaid(), header.getZuid()).addSubResource(Accounts.RESOURCE.USEREMAIL.table()).GET();
									if(user!=null && user.getUserEmailCount()>0) {
										// stops at the primary verified address, otherwise keeps the last one
										for(Account.User.UserEmail uEmail:user.getUserEmailList()) {
											loginUserEmail = uEmail.getEmailId();										
											if(uEmail.getIsPrimary() && uEmail.getIsVerified()) {
												break;
											}
										}
									}
								}								
								// current_user_mailId is added only when a non-empty address was
								// found, so templates can test for the key.
								if(com.zoho.accounts.internal.util.Util.isValid(loginUserEmail)) {
									dataJson.put( "current_user_mailId", loginUserEmail); // No i18N
								}					
								
								// Unlike the welcome path, this path checks for a password through
								// the password resource. A null result from GET counts as having
								// no password.
								boolean sendPassword =Accounts.getPasswordURI(iamAccount.getZaid(),iamUser.getZuid()).GET() == null; // NO I18N
								boolean isNewUser = true;
								String emailId = iamUserEmail.getEmailId();
								AgentResourceProto.ZAID currentZAID = AgentResource.getZAIDURI(iamAccount.getZaid()).GET();
								
								// Applies the same new-user rule as sendWelcomeUserMail: an
								// address whose primary user lives in another account is not a new
								// user.
								if("ZOHO".equalsIgnoreCase(currentZAID.getAuthType()))
								{
									AgentResourceProto.ZAID.ZUID primaryZUID = AuthUtil.getPrimaryZuidFromEmail(emailId);
									if(primaryZUID != null && !primaryZUID.getZaid().equals(iamAccount.getZaid())){
										isNewUser = false;
									}
								}
								// sendMail may still choose no mail type, for example when the
								// user is not new, and then nothing is sent.
								sendMail(iamUser, iamAccount, iamUserEmail, appName, sendPassword, isNewUser, handlerInfo);
							}
						}
					}						
				}
		}	
		
		/**
		 * Handles an account invitation row. It does nothing unless mail is enabled and the row's
		 * sendMail flag is set. Any invitation details it finds are passed on, so their app name,
		 * accept URL and args take part in the mail.
		 */
		public static void sendAccountInvitation(HandlerInfo handlerInfo) throws Exception 
		{
			if( MailUtil.isMailEnabled(handlerInfo.getURI()) && handlerInfo.getURI() != null )
			{
				Row row = handlerInfo.getRow();
				
				AccountsDataObject.IAMAccountInvitation accountInv = new AccountsDataObject.IAMAccountInvitation(row);
				if(accountInv.getSendMail())
				{
					URI uri = handlerInfo.getURI();
					AccountsDataObject adO = (AccountsDataObject)handlerInfo.getDataObject();
					AccountsDataObject.IAMAccount iamAccount = adO.getIAMAccount();
					
					Row invDetail = adO.getRow(RESOURCE.INVITATIONDETAILS.sqlname(),row);
					AccountsDataObject.IAMAccountInvitationDetails invDetails = null;
					if(invDetail != null)
					{
						invDetails = new AccountsDataObject.IAMAccountInvitationDetails(invDetail);
					}
								
					// The caller can attach invitation details as a proto on the URI when the data
					// object holds no details row.
					Account.Invitation.InvitationDetails inv = (Account.Invitation.InvitationDetails) uri.getAttribute("INVITATION_DETAILS"); // No I18N
					// The URI attribute is used only when the data object had no details row, and
					// only the first converted row is kept.
					if(invDetails == null && inv != null ) {
						List<Row> newRows = DBUtil.convertToRows(inv, null);
						if(newRows != null && newRows.size() > 0) {
							invDetails = new AccountsDataObject.IAMAccountInvitationDetails(newRows.get(0));
						}							
					}
							
					// invDetails can still be null here, and the delegate handles that case.
					sendAccountInvitationDetails(handlerInfo, iamAccount, accountInv, invDetails);
				}
			}
	    }
	
		/**
		 * Public so that callers holding resolved records can send directly. It checks the
		 * mail-enabled state and the sendMail flag again because it does not rely on
		 * sendAccountInvitation having run first.
		 */
		public static void sendAccountInvitationDetails(HandlerInfo handlerInfo, AccountsDataObject.IAMAccount iamAccount, AccountsDataObject.IAMAccountInvitation accountInv, AccountsDataObject.IAMAccountInvitationDetails invDetails) throws Exception 
		{
			if( MailUtil.isMailEnabled(handlerInfo.getURI()) && handlerInfo.getURI() != null )
			{
				if(accountInv.getSendMail())
				{
					
					URI uri1 = handlerInfo.getURI();
					String appName = MailUtil.getAppName(uri1);
					String appDisplayName = MailUtil.getAppDisplayName(uri1);
					if(invDetails != null)
					{
						// The app name from the details overrides the URI's app, but
						// appDisplayName still comes from the URI.
						appName = invDetails.getAppName();
					}					
					
					
					URI uri = handlerInfo.getURI();
					String usrEmail = accountInv.getEmailId();	
					
					String serviceArgsData = (String) handlerInfo.getURI().getAttribute("invitation_argsdata_original_value"); // No I18N
					// The original argsdata value placed on the URI takes precedence over the
					// argsData stored in the invitation row.
					if(serviceArgsData == null) {
						serviceArgsData = accountInv.getArgsData();
					}
					
					boolean isEmailExists = false;
					JSONObject serviceArgsDataJSON = null;
					// The first valid source is used: the invitation's args, then the details'
					// args. If neither is valid, serviceArgsDataJSON stays null. Text that is not
					// valid JSON makes the org.json constructor throw and stops the send.
					if(IAMUtil.isValid(serviceArgsData))
					{
						serviceArgsDataJSON = new JSONObject(serviceArgsData);
					}
					else if(invDetails != null && IAMUtil.isValid(invDetails.getArgsData())) 
					{
						serviceArgsDataJSON = new JSONObject(invDetails.getArgsData());
					}
					// Marks an org-merge invitation by the presence of the key alone; the key's
					// value is not consulted here.
					boolean isOrgMergeInvitation = serviceArgsDataJSON != null ? serviceArgsDataJSON.has(DigestParams.IS_ORG_MERGE.dbValue()) : false;
					
					JSONObject dataJson;		
					if(uri.hasAttribute("CUSTOM_PARAM") && uri.getAttribute("CUSTOM_PARAM") instanceof JSONObject) // No i18N
					{
						// Copies CUSTOM_PARAM by serializing and re-parsing it, so the puts below
						// never change the object stored on the URI.
						dataJson = new JSONObject(((JSONObject)uri.getAttribute("CUSTOM_PARAM")).toString()); // No i18N
					}
					else
					{
						dataJson = new JSONObject();		
					}
					AuthHeader header = uri.getAuthHeader();
					String adminEmailId = "";
					String adminUserFullName = null;
					// Finds the acting admin from the auth header. The admin's contact email is
					// preferred, and the mobile screen name is the fallback.
					if (header!=null && header.getZaid ()!=null && header.getZuid ()!=null) 
					{
						User user = Util.USERAPI.getUserFromZUID(header.getZuid());
						
						if(user != null) {
							adminUserFullName = user.getFullName();
							if(IAMUtil.isValid(user.getContactEmail())){
								adminEmailId = user.getContactEmail();
							}
							else if(user.getMobileScreenName() != null){
								String phoneNoWithCountry = user.getMobileScreenName().getEmailId();
								if(IAMUtil.isValid(phoneNoWithCountry)) {
									// The screen name is split on '-' into a country code and a
									// number. For example, "1-5550100" becomes country "1" and
									// number "5550100", which are then formatted for display.
									String countryCode = phoneNoWithCountry.split("-")[0];
									String phoneNo = phoneNoWithCountry.split("-")[1];
									adminEmailId = UserPhone.formatToDisplayMobile(countryCode,phoneNo);
								}
							}
						}	
					}
					
					dataJson.put("DISABLE_REJECT", false); // No I18N
			        if(serviceArgsDataJSON != null && serviceArgsDataJSON.has("isConvertToOrgInvite")) {
			        	// DISABLE_REJECT is false unless the args carry isConvertToOrgInvite,
			        	// whose boolean value then replaces it.
			        	dataJson.put("DISABLE_REJECT",serviceArgsDataJSON.getBoolean("isConvertToOrgInvite")); // No I18N
			        }
			        if(serviceArgsDataJSON != null && serviceArgsDataJSON.has("ORG_NAME"))
			        {
			        	dataJson.put(MailConstants.ACCOUNT_NAME.toString(), serviceArgsDataJSON.getString("ORG_NAME")); // No I18N
			        }
			        else
			        {
			        	// Account name order: ORG_NAME from the args, then the display name, then
			        	// the account name, and finally the admin's full name followed by "'s
			        	// Org".
			        	dataJson.put( MailConstants.ACCOUNT_NAME.toString(), com.zoho.accounts.internal.util.Util.isValid(iamAccount.getDisplayName())  ? iamAccount.getDisplayName() : (com.zoho.accounts.internal.util.Util.isValid(iamAccount.getAccountName()) ?  iamAccount.getAccountName() : adminUserFullName+"'s Org") );
			        }				        			        
					dataJson.put( MailConstants.ACCOUNT_TYPE.toString(), iamAccount.getAccountType() );
					dataJson.put( MailConstants.EMAIL_ID.toString(), usrEmail );
					dataJson.put( MailConstants.FIRST_NAME.toString(), accountInv.getFirstName() );
					dataJson.put( MailConstants.LAST_NAME.toString(), accountInv.getLastName() );
					dataJson.put( MailConstants.FULL_NAME.toString(), IAMAgentUserUtil.getUserFullName(accountInv.getFirstName(),accountInv.getLastName()) );
					String abuseEmailId = AccountsConfiguration.getConfiguration("abuse.emailid","abuse@vendor.example");
					dataJson.put( "ABUSE_EMAIL", abuseEmailId);					
					// The IP recorded on the invitation is preferred. Otherwise the IP of the
					// current request is read through the URI helper.
					String ipAddress = com.zoho.accounts.internal.util.Util.isValid(accountInv.getIpAddress()) ? accountInv.getIpAddress() : HandlerUtil.getIPAddressFromURI();
					dataJson.put( MailConstants.IP_ADDRESS.toString(), ipAddress );				
					dataJson.put( MailConstants.EXPIRY_DAYS.toString(), MailUtil.getConfirmationPeriod(iamAccount.getZaid()));
					dataJson.put( "APP_NAME", appName);
					dataJson.put( "APP_DISPLAY_NAME", appDisplayName);
					// Looks up the invitee by address. The result may be null for an address with
					// no account, and the null check further down covers that case.
					User uSer = Util.USERAPI.getUser(usrEmail); 
					// A support address specific to the app is added only when one is configured.
					// SUPPORT_EMAIL is always added.
					String serviceSupportEmail = AppConfiguration.getInstance(appName).getValue(AppConfiguration.Config.SERVICE_SUPPORT_EMAIL);
					if(IAMUtil.isValid(serviceSupportEmail)) {
						dataJson.put(MailConstants.SERVICE_SUPPORT_EMAIL.toString(), serviceSupportEmail);
					}			
					dataJson.put( "SUPPORT_EMAIL", Util.getSupportEmailId(uSer));
					
					String lang = null;
					String languageP = invDetails != null && IAMUtil.isValid(invDetails.getArgsData()) ? new JSONObject(invDetails.getArgsData()).optString("invitation_language") : null; // No I18N
					// An invitation_language in the details' args becomes a locale string. When
					// set, it takes precedence over the invitee's own language below.
					String localeLanguage = IAMUtil.isValid(languageP) ? I18NUtil.getLocale(languageP).toString() : null;
					String orgMergeInviteEmail = null;	
					if(isOrgMergeInvitation){
						// For org-merge invitations the recipient is the EMAIL_ID from the args,
						// not the invitation row's address. The invitee and that user's org are
						// looked up again for this address.
						orgMergeInviteEmail = serviceArgsDataJSON != null ? serviceArgsDataJSON.getString(DigestParams.EMAIL_ID.dbValue()) : null;
						dataJson.put(MailConstants.EMAIL_ID.toString(), orgMergeInviteEmail);
						uSer = Util.USERAPI.getUser(orgMergeInviteEmail);
						Org org = Util.ORGAPI.getOrg(Util.getLong(uSer.getZaid()));
						// The merged org's name is HTML-encoded before it goes into the template
						// under the key as spelled here.
						dataJson.put( "INVITED_ACCOOUNT_NAME", IAMEncoder.encodeHTML(org.getOrgName())); // No I18N
					}
					else{
						// Ordinary account invitations are marked as not coming from a service org
						// and get the standard org-invite subject key.
						dataJson.put( "IS_SERVICEORG", false); // No i18n
						dataJson.put( "INVITATION_SUBJECT_I18N_KEY", "IAM.MAIL.ORG.INVITE.SUBJECT"); // No i18n
					}
					if(uSer != null)
					{
						// For an existing user, FIRST_NAME is replaced by the registered user's
						// first name instead of the name typed on the invitation.
						dataJson.put( "FIRST_NAME", uSer.getFirstName(true)); // No i18n 
						if(!IAMUtil.isValid(localeLanguage)){
							lang = uSer.getLanguage(); 
							String country = uSer.getCountry();
							Locale localeInfo = I18NUtil.getLocale(lang, country);
							// With no explicit invitation language, the locale is built from the
							// user's language and country. If no locale results, the bare language
							// code is used.
							localeLanguage = localeInfo != null ? localeInfo.toString() : lang;
						}
						isEmailExists = true;
						
						if(uSer.isOrgUser())
						{
							Org org = Util.ORGAPI.getOrg(uSer.getZOID());
							if(org != null)
							{
								AccountType type = AccountType.getAccountType(org.getAccountType());
								if(type.isOrg())
								{
									dataJson.put( "EXISTS_ACCOUNT_NAME",com.zoho.accounts.internal.util.Util.isValid(org.getDisplayName())  ? org.getDisplayName() : (com.zoho.accounts.internal.util.Util.isValid(org.getOrgName()) ?  org.getOrgName() :  "")); // No i18n
									// The invitee counts as the org admin when their user id
									// equals the org contact. Otherwise the contact's email is
									// shared, but only when the contact belongs to the same org
									// and has a contact email.
									boolean isOrgAdmin = uSer.getZuid().equals(String.valueOf(org.getOrgContact()));
									if(!isOrgAdmin) {
										User admin = Util.USERAPI.getUserFromZUID(String.valueOf(org.getOrgContact()));
										if(admin!=null && admin.getZoid().equalsIgnoreCase(uSer.getZoid()) && IAMUtil.isValid(admin.getContactEmail())) {
											dataJson.put( "ACCOUNT_CONTACT_EMAIL_ID", admin.getContactEmail()); // No i18n
										}
									}
									dataJson.put( "INVITE_EMAIL_IS_ACCOUNT_ADMIN", isOrgAdmin); // No i18n
								}
							}
						}
					}
					// The template learns whether the invited address already belongs to a user,
					// and it falls back to the admin email when no admin name is known.
					dataJson.put( "INVITE_EMAIL_IS_ACCOUNT_USER", isEmailExists);
					dataJson.put("ADMIN_FULL_NAME",com.zoho.accounts.internal.util.Util.isValid(adminUserFullName) ? adminUserFullName : adminEmailId);
					dataJson.put("ADMIN_EMAIL_ID",adminEmailId);
					if(com.zoho.accounts.internal.util.Util.isValid(adminEmailId)) {
						dataJson.put( "current_user_mailId", adminEmailId); // No i18N
					}
					
					String fromUrl = accountInv.getFromUrl();
					JSONObject argsJSON = new JSONObject();
					if(invDetails != null) 
					{
						argsJSON.put( AccountsConstants.DigestParams.APPACCONT_INV_ID.dbValue(), invDetails.getAppaccountInvitationId());
						// With details present, the accept URL from the details replaces the
						// invitation's fromUrl as the digest service URL.
						fromUrl = invDetails.getAcceptUrl();
					}
					
					if(IAMUtil.isValid(serviceArgsDataJSON))
					{
						String[] keysToCopy = {
								DigestParams.ACCEPT_CALLBACK_URL.dbValue(),
								DigestParams.REJECT_CALLBACK_URL.dbValue(),
								DigestParams.ZAAID.dbValue(),
								DigestParams.ROLE.dbValue(),
								DigestParams.ZSOID.dbValue(),
								DigestParams.FULL_NAME.dbValue(),
								DigestParams.DISPLAY_NAME.dbValue(),
								DigestParams.IS_ACCOUNT_MEMBER.dbValue(),
								DigestParams.OAUTH_CLIENT_ZID.dbValue()
			        	};
						// The listed keys are handed to Util.copyJSONProperties to carry them from
						// the service args into argsJSON, which becomes the digest's args data.
						Util.copyJSONProperties(serviceArgsDataJSON,argsJSON,keysToCopy);
						
						// only an admin of this account may set a role; only a role 2 user may grant role 2
						if(serviceArgsDataJSON.has(AccountsConstants.DigestParams.ZA_USER_ROLE.dbValue())) {
							int userRole = AccountsUtil.getInt(serviceArgsDataJSON.get(AccountsConstants.DigestParams.ZA_USER_ROLE.dbValue()));
							User alternateUser = IAMUtil.getCurrentUser();
							int currentUserRole = -1;
							String zaid = null;
				            if(alternateUser != null) {
				            	currentUserRole = alternateUser.getUserRole();
				            	zaid = alternateUser.getZaid();
				            }
							boolean isAdmin = currentUserRole == 2 || currentUserRole == 1;
							// Worked cases: a current user with role 1 in the same account who
							// asks for role 2 is rejected, and the same user asking for role 1
							// passes. With no current user the role is -1, so the request is
							// always rejected.
							if(!isAdmin || !iamAccount.getZaid().equals(zaid) || (userRole == 2 && currentUserRole != 2)) {
								throw new IAMException(IAMException.IAMErrorCode.ACL01);
							}
							argsJSON.put(AccountsConstants.DigestParams.ZA_USER_ROLE.dbValue(), userRole	);
						}						
						
						if(isOrgMergeInvitation){
							// For org merges the digest keeps the merge flag and the recipient
							// address, and an optional Cc from the args goes into the mail data.
							argsJSON.put(DigestParams.IS_ORG_MERGE.dbValue(),serviceArgsDataJSON.getString(DigestParams.IS_ORG_MERGE.dbValue()));
							argsJSON.put(DigestParams.EMAIL_ID.dbValue(),orgMergeInviteEmail);
							if (serviceArgsDataJSON.has("Cc")) {
								dataJson.put("Cc", serviceArgsDataJSON.get("Cc"));
							}
						}
						if(serviceArgsDataJSON.has(DigestParams.APP_NAME.dbValue())){
							// An APP_NAME in the args overrides appName everywhere after this
							// point, including the digest and the SendMail instance.
							appName = serviceArgsDataJSON.getString(DigestParams.APP_NAME.dbValue());
							argsJSON.put(DigestParams.APP_NAME.dbValue(),appName);
							dataJson.put( "APP_NAME", appName);
						}
						if(serviceArgsDataJSON.has("TEMPLATE_PARAMS")) 
						{
					        JSONObject allowedTemplatejson = new JSONObject();
					        JSONObject templatePrams = serviceArgsDataJSON.getJSONObject("TEMPLATE_PARAMS");
							for (@SuppressWarnings("rawtypes")
							Iterator iterator = templatePrams.keys(); iterator.hasNext();) {
								String key = (String) iterator.next();
								// Every template parameter value is cast to String, so a
								// non-string value throws ClassCastException. Empty strings and
								// values that fail isSafeString are dropped from the template
								// parameters.
								String value = (String)templatePrams.get(key);
								if(com.zoho.accounts.internal.util.Util.isValid(value) && com.zoho.accounts.internal.util.Util.isSafeString(value)){
									allowedTemplatejson.put(key, value);
								}								
							}
							dataJson.put(DigestParams.TEMPLATE_PARAM.dbValue(),allowedTemplatejson);
						}					
						if(serviceArgsDataJSON.has("message")) 
						{
							JSONObject messageJSON = serviceArgsDataJSON.getJSONObject("message");
							if(messageJSON.has("sender")) {
								dataJson.put("sender", messageJSON.getString("sender")); // No i18N
							}
							if(messageJSON.has("subject")) {
								dataJson.put("subject", messageJSON.getString("subject")); // No i18N
							}
							// A custom message must include content, because getString throws when
							// the key is missing. It must also contain the ${ztpl.ACCEPT_URL}
							// placeholder, or the send is rejected with Z105.
							String content = messageJSON.getString("content");
							dataJson.put("message", content);
							if(!content.contains("${ztpl.ACCEPT_URL}")){
								LOGGER.log(Level.WARNING,"ACCEPT_URL missing in Mail Content : {0}",content);
								throw new ResourceException(ResourceException.ResourceErrorCode.Z105,"`ACCEPT_URL` not present in the Mail Content");
							}							
						}
					}					
					int confirmationPeriodDays = MailUtil.getConfirmationPeriod(iamAccount.getZaid());
					// The digest expiry is now plus the confirmation period in days. For example,
					// 7 days gives 7 * 86400000 = 604800000 ms. The long literal keeps the
					// multiplication in long arithmetic.
					long resetPeriodinMilliseconds = System.currentTimeMillis() + (confirmationPeriodDays * 86400000L);
					if(invDetails != null )
					{
						// The service logo flag is honoured only when invitation details exist.
						// Then the details' ZAAID replaces any ZAAID copied from the args.
						if(uri.hasAttribute("use.appservice.logo") && (boolean)uri.getAttribute("use.appservice.logo")) // No IaN
						{
							argsJSON.put( DigestParams.ZAAID.dbValue(), invDetails.getZaaid());
							argsJSON.put( DigestParams.USE_APPSERVICE_LOGO.dbValue(), true );
							dataJson.put( DigestParams.USE_APPSERVICE_LOGO.dbValue(), true );
						} else {
							dataJson.put( DigestParams.USE_APPSERVICE_LOGO.dbValue(), false );
						}
						// The digest's ORG_TYPE is derived from the details' app name.
						argsJSON.put(AccountsConstants.DigestParams.ORG_TYPE.dbValue(),ServiceOrgUtil.getTypeFromServiceName(invDetails.getAppName(),true));
					} else {
						dataJson.put( DigestParams.USE_APPSERVICE_LOGO.dbValue(), false);
					}
					// The digest is tied to the account id with zid type "account" and expires
					// after the confirmation period. It carries argsJSON as its args data.
					AccountsProto.Account.Digest.Builder digestBuilder = AccountsProto.Account.Digest.newBuilder().setZid(iamAccount.getZaid());				
					digestBuilder.setServiceUrl(fromUrl);
					digestBuilder.setExpiryTime(resetPeriodinMilliseconds);
					digestBuilder.setZidType("account");
					digestBuilder.setEmailId(accountInv.getEmailId());
					digestBuilder.setAppName(appName);
					digestBuilder.setArgsData(argsJSON.toString());
					digestBuilder.setDigestType(DigestType.ACCOUNT_INVITATION.dbValue());
					
					// An addressee in mobile format, other than in org-merge invitations, gets an
					// SMS invitation through SmsHandler, and the method returns without sending
					// mail.
					if(!isOrgMergeInvitation && IAMUtil.isValidIAMMobileFormat(usrEmail)){
						Invitation invitation = null;
						long zoid = IAMUtil.getLong(iamAccount.getZaid());
						// The inviter is the current user when one exists, otherwise the account's
						// creator.
						String invitedBy = IAMUtil.getCurrentUser() != null ? IAMUtil.getCurrentUser().getZuid() : iamAccount.getCreatedBy();

						invitation = new Invitation(zoid,accountInv.getEmailId(),accountInv.getInviteStatus().intValue(),-1L,null,0,accountInv.getFromUrl(),null,0,null);

						if(invDetails != null ) {
							long zaaid = IAMUtil.getLong(invDetails.getAppaccountInvitationId());
							invitation.setZAAID(zaaid);
							invitation.setAppName(invDetails.getAppName());
							invitation.setAcceptUrl(invDetails.getAcceptUrl());
						}
						invitation.setInvitedBy(invitedBy);
						// ACCOUNT_NAME is always put into dataJson above, so getString finds the
						// org name here.
						invitation.setOrgName(dataJson.getString(MailConstants.ACCOUNT_NAME.toString()));
						SmsHandler.sendInvitation(handlerInfo,digestBuilder, localeLanguage,invitation,accountInv.getSendMail());
						return;
					}
					SendMail sendMail = null;
					// AccountType.valueOf requires the stored account type to match an enum
					// constant name exactly, and throws IllegalArgumentException when it does not.
					AccountType accountType = AccountType.valueOf(iamAccount.getAccountType());
					if(isOrgMergeInvitation){
						// The org-merge mail goes to the address taken from the args, not to the
						// invitation row's address.
						sendMail = SendMail.getNewInstance( MailType.INVITE_ORG_MERGE,orgMergeInviteEmail,accountType,dataJson);
						LOGGER.log(Level.INFO,"Org Invitation is being sent from org id :{0} to user {1} of Org id : {2}",new Object[]{iamAccount.getZaid(),uSer.getZaid(),orgMergeInviteEmail});
					}
					else{
						if(serviceArgsDataJSON != null && serviceArgsDataJSON.has("TEMPLATE_ID"))
						{
							// A TEMPLATE_ID in the args selects a stored invitation template,
							// looked up by the org type derived from appName. If there is no org
							// type, no template or no template body, the default invite mail is
							// used.
							long templateID = serviceArgsDataJSON.getLong("TEMPLATE_ID");
							AccountsConstants.OrgType orgType = AccountsConstants.OrgType.getAppAccountOrgType(appName);
							if(orgType != null)
							{
								InvitationTemplate tpl=Util.appAccountVOAPI.getInvitationTemplate(orgType.getType(), invDetails.getZaaid(),templateID);
								if(tpl != null && tpl.getBody() != null)
								{	
									sendMail = SendMail.getNewInstance( MailType.INVITE_ACCOUNT,tpl, accountInv.getEmailId(), accountType, dataJson);
								}
							}						
						}
						if(sendMail == null)
						{
							sendMail = SendMail.getNewInstance( MailType.INVITE_ACCOUNT, accountInv.getEmailId(), accountType, dataJson);	
						}
					}			
					// Language, app and digest are attached before sending. A custom message is
					// sent through sendOperationMail, and every other mail through send.
					sendMail.setZaid(iamAccount.getZaid()).setAppName(appName).setDigestBuilder(digestBuilder).setLanguage(localeLanguage);
					if(dataJson.has("message")) {
						sendMail.sendOperationMail();
					}
					else {
						sendMail.send();
					}
				}
				else
				{
					// Reached when the invitation row's sendMail flag is false; nothing is sent.
					LOGGER.log(Level.INFO," Send mail is set as False ",handlerInfo.getURI());
				}
			}
		}
		
		/**
		 * Sends a group invitation whose digest is tied to the group id with zid type "group". The
		 * digest args name the invitee, the account, the group and the app.
		 */
		public static void sendGroupInvitation(HandlerInfo handlerInfo) throws Exception 
		{
			if( MailUtil.isMailEnabled(handlerInfo.getURI()) && handlerInfo.getURI() != null )
			{
				AccountsDataObject.IAMGroupInvitation groupInv = new AccountsDataObject.IAMGroupInvitation(handlerInfo.getRow());
				String appName = MailUtil.getAppName(handlerInfo.getURI() );
				
				AccountsDataObject adO = (AccountsDataObject)handlerInfo.getDataObject();
				AccountsDataObject.IAMAccount iamAccount = adO.getIAMAccount();
				// The group row is found through its relation to the invitation row.
				AccountsDataObject.IAMGroup iamGroup = new AccountsDataObject.IAMGroup(adO.getRow(RESOURCE.GROUP.sqlname(),handlerInfo.getRow()));
				
				JSONObject dataJson = new JSONObject();
				dataJson.put( MailConstants.ACCOUNT_NAME.toString(), iamAccount.getAccountName() );
				dataJson.put( MailConstants.GROUP_DESCRIPTION.toString(), iamGroup.getGroupDescription() );				
				dataJson.put( MailConstants.EMAIL_ID.toString(), groupInv.getInviteEmailId() );
				int confirmationPeriodDays = MailUtil.getConfirmationPeriod(iamAccount.getZaid());
				dataJson.put( MailConstants.EXPIRY_DAYS.toString(), confirmationPeriodDays );			
				String argsData = "";							
				JSONObject json = new JSONObject();				
				json.put( AccountsConstants.DigestParams.EMAIL_ID.dbValue(), groupInv.getInviteEmailId());
				json.put( AccountsConstants.DigestParams.ZAID.dbValue(), iamAccount.getZaid());
				json.put( AccountsConstants.DigestParams.ZGID.dbValue(), iamGroup.getZgid());
				json.put( AccountsConstants.DigestParams.APP_NAME.dbValue(), appName );
				// Generated_Time records when the args were built, so two invitations to the same
				// address produce different args data.
				json.put("Generated_Time",System.currentTimeMillis());
				argsData = json.toString();
				// The expiry uses the same day-to-millisecond arithmetic as the other invitation
				// paths: a 7-day period gives now plus 604800000 ms.
				long resetPeriodinMilliseconds = System.currentTimeMillis() + (confirmationPeriodDays * 86400000L);
				
				AuthHeader header = handlerInfo.getURI().getAuthHeader();
				String loginUserEmail = "";
				
				if (header!=null && header.getZaid ()!=null && header.getZuid ()!=null) 
				{
					// The acting user's contact email, when valid, becomes current_user_mailId in
					// the template.
					User user = Util.USERAPI.getUserFromZUID(header.getZuid());
					if(IAMUtil.isValid(user.getContactEmail())){
						loginUserEmail = user.getContactEmail();
					}
				}
				if(com.zoho.accounts.internal.util.Util.isValid(loginUserEmail)) {
					dataJson.put( "current_user_mailId", loginUserEmail); // No i18N
				}
				
				AccountsProto.Account.Digest.Builder digestBuilder = AccountsProto.Account.Digest.newBuilder().setZid(iamGroup.getZgid());
				digestBuilder.setExpiryTime(resetPeriodinMilliseconds);
				digestBuilder.setZidType("group");
				digestBuilder.setEmailId(groupInv.getInviteEmailId());
				digestBuilder.setAppName(appName);
				digestBuilder.setArgsData(argsData);
				digestBuilder.setDigestType(DigestType.ACCOUNT_INVITATION.dbValue());
				
				AccountType accountType = AccountType.valueOf(iamAccount.getAccountType());				
				// Uses the INVITE_GROUP type with the account's type, and attaches the digest
				// before sending.
				SendMail sendMail = SendMail.getNewInstance( MailType.INVITE_GROUP,groupInv.getInviteEmailId(),accountType,dataJson);
				sendMail.setZaid(iamAccount.getZaid()).setAppName(appName).setDigestBuilder(digestBuilder);				
				sendMail.send();				
			}
		}
		
		/**
		 * Sends a password-change alert after a password reset. Every exception is caught and
		 * logged, so a failure never reaches the calling handler.
		 */
		public static void sendPasswordResetNotificationMail(HandlerInfo handlerInfo){
			try {
				// The setting defaults to "true". Boolean.valueOf gives true only for "true" in
				// any letter case, so any other value turns the alert off.
				if(Boolean.valueOf(AccountsConfiguration.getConfiguration("send.passwordreset.notification","true"))) {
					AccountsDataObject adO = (AccountsDataObject)handlerInfo.getDataObject();
					Row userRow = adO.getRow(RESOURCE.USER.sqlname(), handlerInfo.getRow());
					AccountsDataObject.IAMUser user = new AccountsDataObject.IAMUser(userRow);
					AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(adO.getRow(RESOURCE.ACCOUNT.sqlname(), userRow));
					// Client accounts and SSOP requests get no alert.
					if(account.getAccountType().equalsIgnoreCase(AccountType.CLIENT.toString()) || HandlerUtil.isSSOPRequest()) {
						return;
					}
					String appName = MailUtil.getAppName(handlerInfo.getURI());
					User user1 = Util.USERAPI.getUserFromZUID(user.getZuid()); 
					long time = System.currentTimeMillis();
					// Reserves the next resource-audit id. It is stored on the URI with the alert
					// time, and the same id and time go into the alert, so both record the same
					// event.
					long autoId = InternalAuditUtil.getNextAutoId("IAMArmResourceAudit.RESOURCEAUDIT_AUTO_ID"); //next auto-incremented resource audit id

					handlerInfo.getURI().addAttribute(
							"resourceaudit.autoid", autoId).addAttribute("notification.auditedtime", time); //No I18N
					// The configuration flag chooses between the NotificationAlert flow and the
					// AlertUtil flow. Both receive the same arguments.
					if(AccountsConfiguration.ENABLE_NOTIFICATION_NEW_FLOW.toBooleanValue()) {
						NotificationAlert.sendPasswordChangeNotification(user1, time,appName ,account.getAccountType(), autoId);
					}
					else {
						AlertUtil.sendPasswordChangeAlert(user1, time,appName ,account.getAccountType(), autoId);
					}
				}
			} catch( Exception e )
			{
				// Only the exception's string form is logged, without a stack trace.
				LOGGER.log(Level.WARNING,"Exception while sending password reset notifcation email "+e);
			}			
		}

	/**
	 * Sends an org role change alert to admins or to a group address, according to the org policy.
	 * Every exception is caught and logged, so the declared throws never comes into play.
	 */
	public static void sendOrgUserRoleChangeNotificationMail(HandlerInfo handlerInfo) throws Exception {
			try {
				// Nothing is sent during portal org merge or user migration.
				if(HandlerUtil.isPortalOrgMerge(handlerInfo.getURI()) || HandlerUtil.isUserMigration(handlerInfo.getURI())) {
					return;
				}
				AccountsProto.Account.User oldUser = (AccountsProto.Account.User)handlerInfo.getOldMessage();
				AccountsDataObject.IAMUser iamUser =new AccountsDataObject.IAMUser(handlerInfo.getRow());
				AccountsDataObject adO = (AccountsDataObject)handlerInfo.getDataObject();
				AccountsDataObject.IAMAccount account =  adO.getIAMAccount();
				boolean isOrgOrClient = AccountsConstants.AccountType.getAccountType(account.getAccountType()).isOrgOrClient();
				// A missing old message, as when the user is created, counts as a role change. The
				// old role is then reported as -1.
				boolean isRoleChanged = oldUser == null || (oldUser != null && oldUser.getUserRole() != iamUser.getUserRole().intValue());
				// Accounts that are neither org nor client, and a new role of 0, never trigger an
				// alert.
				if(!isOrgOrClient || iamUser.getUserRole().intValue() == 0|| !isRoleChanged) {
					return;
				}
				int oldRole = oldUser != null ? oldUser.getUserRole() : -1;
				long zaid = IAMUtil.getLong(account.getZaid());
				User user = Util.USERAPI.getUserFromZUID(iamUser.getZuid());
				OrgPolicy policy = isOrgOrClient ?	Util.ORGAPI.getOrgPolicy(zaid) : null;
				// With no policy, or with a policy value of 0, the alert is off.
				if(policy == null || policy.getNotifyOrgRoleChange() == 0) {
					return;
				}
				boolean isNewFlow = AccountsConfiguration.ENABLE_NOTIFICATION_NEW_FLOW.toBooleanValue();
				// 1: notify role 1 and 2 users, 2: notify role 2 users, otherwise the configured group address
				if(policy.getNotifyOrgRoleChange() == 1 || policy.getNotifyOrgRoleChange() == 2) {
					// The recipients are every other user in the account whose role matches,
					// sorted by USER_ROLE. Each comes with their primary email subresource.
					Criteria criteria = new Criteria(RESOURCE.USER.ZUID,Criteria.Comparator.NOT_EQUALS,iamUser.getZuid());
					Criteria orCriteria = new Criteria(RESOURCE.USER.USER_ROLE, 2);
					if(policy.getNotifyOrgRoleChange() == 1) {
						Criteria adminCriteria = new Criteria(RESOURCE.USER.USER_ROLE,1);
						orCriteria.or(adminCriteria);
					}
					Accounts.UserURI userUri = Accounts.getUserURI(account.getZaid());
					userUri.getQueryString().setCriteria(criteria.and(orCriteria)).setOrderBy("USER_ROLE", false);
					userUri.addSubResource(RESOURCE.USEREMAIL.table(), new Criteria(RESOURCE.USEREMAIL.IS_PRIMARY, true));
					// When more than 25 recipients come back, only the first in that sort order is
					// alerted, so at most one alert goes out in that case.
					Account.User[] admins = (Account.User[]) RestProtoUtil.getAllMessages(userUri, 0, 27);
					if(admins.length > 25) {
						User adminObj = ProtoToZliteUtil.toUser(admins[0]);
						if(isNewFlow) {
							NotificationAlert.sendOrgUserRoleChangeNotification(adminObj.getContactEmail(), account.getDisplayName(), user.getContactEmail(), oldRole, iamUser.getUserRole(), adminObj.getFirstName());
						}
						else {
							AlertUtil.sendOrgUserRoleChangeAlert(adminObj.getContactEmail(), account.getDisplayName(), user.getContactEmail(), oldRole, iamUser.getUserRole(), adminObj.getFirstName(true));
						}
					}
					else {
						// Otherwise every returned admin with a contact email gets an alert.
						// Admins without one are skipped.
						for (Account.User admin : admins) {
							User adminObj = ProtoToZliteUtil.toUser(admin);
							String toEmail = adminObj.getContactEmail();
							if(toEmail != null) {
								if(isNewFlow) {
									NotificationAlert.sendOrgUserRoleChangeNotification(toEmail, account.getDisplayName(), user.getContactEmail(), oldRole, iamUser.getUserRole(), adminObj.getFirstName());
								}
								else {
									AlertUtil.sendOrgUserRoleChangeAlert(toEmail, account.getDisplayName(), user.getContactEmail(), oldRole, iamUser.getUserRole(), adminObj.getFirstName(true));
								}
							}
						}
					}

				}
				else {
					// For other policy values the alert goes to the account's contact.group.email
					// setting, and only if that value is a valid email address. No recipient first
					// name is passed.
					AccountsProto.Account.AccountConfiguration config =(AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(Long.valueOf(zaid),"contact.group.email"));
					if(config != null && IAMUtil.isValidEmailId(config.getConfigValue())) {
						if(isNewFlow) {
							NotificationAlert.sendOrgUserRoleChangeNotification(config.getConfigValue(), account.getDisplayName(), user.getContactEmail(), oldRole, iamUser.getUserRole(), null);
						}
						else {
							AlertUtil.sendOrgUserRoleChangeAlert(config.getConfigValue(), account.getDisplayName(), user.getContactEmail(), oldRole, iamUser.getUserRole(),null);
						}
					}
				}

			}
			catch (Exception e) {
				// Failures are logged with their stack trace and never reach the handler.
				LOGGER.log(Level.WARNING,"Exception while sending org user role change notification",e);
			}
		}
		
		/**
		 * Chooses the welcome or confirmation mail type and sends the mail. When the type has a
		 * URL, it also builds a confirmation digest. If no type applies, nothing is sent.
		 */
		public static void sendMail(AccountsDataObject.IAMUser iamUser, AccountsDataObject.IAMAccount iamAccount, AccountsDataObject.IAMUserEmail iamUserEmail, String appName, boolean sendPassword, boolean isNewUser, HandlerInfo handlerInfo) throws Exception
		{
				MailType mType = null;
				// Status 6 always selects W_PL_ACCOUNT, whoever created the account.
				if (iamUser.getUserStatus().intValue() == 6) {
					mType = MailType.W_PL_ACCOUNT;
				}
				else if( iamUser.getZuid().equals(iamAccount.getCreatedBy()) )
				{
					if(sendPassword) {
						mType = MailUtil.isOTPEnabled(appName) ? MailType.W_OTP_ACCOUNT : MailType.W_PL_ACCOUNT;
					}
					else{
						mType = iamUserEmail.getIsVerified() ? MailType.W_ACCOUNT : MailType.W_C_ACCOUNT;
					}
				}
				else
				{
					boolean isClientAccount = iamAccount.getAccountType().equalsIgnoreCase(AccountType.CLIENT.name());
					if(sendPassword && isNewUser)
					{
						// An invited user who is new and needs a password gets an OTP type when
						// the app allows OTP. Otherwise the user gets a password-link type, in its
						// partner form for client accounts.
						mType = MailUtil.isOTPEnabled(appName) ? MailType.W_OTP_USER : (isClientAccount ? MailType.PARTNER_W_PL_USER : MailType.W_PL_USER);
					}
					else{
						// A user who is not new, or whose address is verified, gets null, so no
						// mail is sent. For example, an address whose primary user lives in
						// another account sends nothing here.
						mType = isNewUser && !iamUserEmail.getIsVerified() ? (isClientAccount ? MailType.PARTNER_W_C_USER : MailType.W_C_USER) : null;
					}
				}
				if( mType != null )
				{
					JSONObject dataJson = new JSONObject();
					
					String fullName = IAMAgentUserUtil.getFullNameAsPerCountry(iamUser.getFirstName(),iamUser.getLastName(),iamUser.getCountryCode());
					dataJson.put( MailConstants.FULL_NAME.toString(), fullName );
					dataJson.put( MailConstants.FIRST_NAME.toString(), IAMAgentUserUtil.getCountryBasedFirstName(iamUser.getFirstName(),iamUser.getLastName(),iamUser.getCountryCode()) );
					dataJson.put( MailConstants.LAST_NAME.toString(), IAMAgentUserUtil.getCountryBasedLastName(iamUser.getFirstName(),iamUser.getLastName(),iamUser.getCountryCode()) );
					// The display name is preferred for the account name, with the stored account
					// name as the fallback.
					String accountName = com.zoho.accounts.internal.util.Util.isValid(iamAccount.getDisplayName())  ? iamAccount.getDisplayName() : iamAccount.getAccountName(); 
					dataJson.put( MailConstants.ACCOUNT_NAME.toString(), accountName);
					dataJson.put( "SUPPORT_HELP_LINK", AccountsConfiguration.getConfiguration("support.help.link","https://help.vendor.example/portal/support"));
					dataJson.put( "SHOW_QRCODE", AccountsConfiguration.ATTACH_QRCODE_MAIL.toBooleanValue());
					dataJson.put( "SUPPORT_EMAIL_ID", Util.getSupportEmailId(iamUser.getCountryCode()));
					dataJson.put( "IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome()+File.separator+".."+File.separator+"images");
					if( iamUserEmail.getIsVerified() )
					{
						// Verified addresses get no digest link and use the confirmation subject.
						dataJson.put( "SHOW_DIGEST_URL", false );
						dataJson.put( "subject",I18NUtil.getMessage("IAM.USER.MAIL.CONFIRMATION.SUBJECT"));
					}
					else
					{
						dataJson.put( "SHOW_DIGEST_URL", true );
						// With a user-mobile table in the data object, CONFIRMED_USER is set only
						// for a verified mobile. Without that table it is false.
						if(handlerInfo.getDataObject().containsTable(RESOURCE.USERMOBILE.sqlname())){
							AccountsDataObject.IAMUserMobile mobile = new AccountsDataObject.IAMUserMobile(handlerInfo.getDataObject().getRow(RESOURCE.USERMOBILE.sqlname(),handlerInfo.getRow()));
							if(mobile.getIsVerified()) {
								dataJson.put( "CONFIRMED_USER", true);
								//user whose mobile is confirmed
								//gets the confirm mail with digest to confirm the email as well
								//so changing mail subject.
								dataJson.put( "subject",I18NUtil.getMessage("IAM.FEDERATED.SIGNUP.VERIFY.OTP.HEADER.EMAIL"));
							}
						}
						else {
							dataJson.put( "CONFIRMED_USER", false);
						}
					}
					// For status 6 the mail names the account creator as admin, using the full
					// name or else the contact email, so the recipient knows who added them.
					if (iamUser.getUserStatus().intValue() == 6) {
						dataJson.put( "IMPORTED_USER", true );
						dataJson.put( "ACCOUNT_NAME", accountName );
						if(com.zoho.accounts.internal.util.Util.isValid(iamAccount.getCreatedBy())){
							User admin = Util.USERAPI.getUser(IAMUtil.getLong(iamAccount.getCreatedBy()));
							if(admin!=null){
								dataJson.put("ADMIN_FULL_NAME",com.zoho.accounts.internal.util.Util.isValid(admin.getFullName()) ? admin.getFullName() : admin.getContactEmail());
								dataJson.put("ADMIN_EMAIL_ID",admin.getContactEmail());
							}
						}
					} else {
						dataJson.put( "IMPORTED_USER", false );
					}
	
					AuthHeader header = handlerInfo.getURI().getAuthHeader();
					// The greeting defaults to "Administrator" when the request has no complete
					// auth header or the user cannot be found.
					String loginUserFullName = "Administrator";
					String loginUserEmail = "";
					
					if (header!=null && header.getZaid ()!=null && header.getZuid ()!=null) 
					{
						Account.User user = (Account.User) Accounts.getUserURI(header.getZaid(), header.getZuid()).addSubResource(Accounts.RESOURCE.USEREMAIL.table()).GET();
						if(user!=null) {
							loginUserFullName = IAMAgentUserUtil.getFullNameAsPerCountry(user.getFirstName(),user.getLastName(),user.getCountryCode());
							if(user.getUserEmailCount()>0) {
								// stops at the primary verified address, otherwise keeps the last one
								for(Account.User.UserEmail uEmail:user.getUserEmailList()) {
									loginUserEmail = uEmail.getEmailId();										
									if(uEmail.getIsPrimary() && uEmail.getIsVerified()) {
										break;
									}
								}
							}
						}
					}					
					
					dataJson.put( MailConstants.LOGIN_USER_FIRST_NAME.toString(), loginUserFullName );				
					dataJson.put( MailConstants.ACCOUNT_TYPE.toString(), iamAccount.getAccountType() );
					dataJson.put( MailConstants.EMAIL_ID.toString(), iamUserEmail.getEmailId() );
					// The registration IP is preferred. The country shown defaults to "US"
					// whenever the IP lookup returns null.
					String ipAddress = com.zoho.accounts.internal.util.Util.isValid(iamUser.getRegistrationIpAddress()) ? iamUser.getRegistrationIpAddress() : HandlerUtil.getIPAddressFromURI() ;
					IPInfo ipf = IPInfo.getIPInfo(ipAddress);
					String countryCode = "US";
					if(ipf != null)
					{
						countryCode = ipf.getCountryCode();
					}
					dataJson.put( MailConstants.IP_COUNTRY.toString(), countryCode);
					dataJson.put( MailConstants.IP_ADDRESS.toString(),ipAddress );
					String abuseEmailId = AccountsConfiguration.getConfiguration("abuse.emailid","abuse@vendor.example");
					dataJson.put( "ABUSE_EMAILID",abuseEmailId);
					if(com.zoho.accounts.internal.util.Util.isValid(loginUserEmail)) {
						dataJson.put( "current_user_mailId", loginUserEmail); // No i18N
					}
					// Service URL precedence: confirm_redirect_url, then serviceurl, then
					// service_url, and finally the app's default URL.
					String serviceURL = com.zoho.accounts.internal.util.Util.getAppURL(appName);		
		
					if( handlerInfo.getURI().hasQueryString() )
					{
						String confirm = handlerInfo.getURI().getQueryString().getParameter("confirm_redirect_url");
						if (confirm != null) {
							confirm = com.zoho.accounts.internal.util.Util.getAppURL(appName, confirm);
							// A confirm redirect outside the trusted domains becomes null, so the
							// query's serviceurl or service_url is used instead.
							confirm = IAMUtil.isTrustedDomain(confirm) ? confirm : null;
						}
						String squrl = handlerInfo.getURI().getQueryString().getParameter("serviceurl");
						String sqoldurl = handlerInfo.getURI().getQueryString().getParameter("service_url");
						if (confirm != null) {
							serviceURL = confirm;
						}
						else if( squrl != null )
						{
							serviceURL = com.zoho.accounts.internal.util.Util.getAppURL(appName,squrl );
						}
						else if(sqoldurl != null)
						{
							serviceURL = com.zoho.accounts.internal.util.Util.getAppURL(appName,sqoldurl );
						}
					}
	
					AccountsProto.Account.Digest.Builder digestBuilder = null;
					int confirmationPeriodDays = MailUtil.getConfirmationPeriod(iamAccount.getZaid());
					// Only types that carry a URL get a digest. Otherwise a null builder is passed
					// to SendMail.
					if( mType.hasURL() )
					{
						JSONObject json = new JSONObject();		
						json.put( AccountsConstants.DigestParams.EMAIL_ID.dbValue(), iamUserEmail.getEmailId());
						json.put( AccountsConstants.DigestParams.ZAID.dbValue(), iamAccount.getZaid());
						json.put( AccountsConstants.DigestParams.ZUID.dbValue(), iamUser.getZuid());
						json.put( AccountsConstants.DigestParams.APP_NAME.dbValue(), appName );
						json.put("Generated_Time",System.currentTimeMillis());
						String argsData = json.toString();							
		
						long resetPeriodinMilliseconds = System.currentTimeMillis() + (confirmationPeriodDays * 86400000L);
						// The confirmation digest is tied to the user id with zid type "user". It
						// carries email, account, user, app and generation time, and points at the
						// chosen service URL.
						digestBuilder = AccountsProto.Account.Digest.newBuilder().setZid(iamUser.getZuid());
						digestBuilder.setExpiryTime(resetPeriodinMilliseconds);
						digestBuilder.setArgsData(argsData);
						digestBuilder.setZidType("user");
						digestBuilder.setEmailId(iamUserEmail.getEmailId());
						digestBuilder.setAppName(appName);
						digestBuilder.setServiceUrl(serviceURL);
						
						digestBuilder.setDigestType(DigestType.ACCOUNT_CONFIRMATION.dbValue());
					}
					
					AccountType accountType = AccountType.valueOf(iamAccount.getAccountType());								
					SendMail sendMail = SendMail.getNewInstance( mType, iamUserEmail.getEmailId(), accountType, dataJson );
					sendMail.setZaid(iamAccount.getZaid()).setAppName(appName).setLanguage(I18NUtil.getLanguageCode(iamUser.getLanguageCode(),iamUser.getLanguageVariant())).setDigestBuilder(digestBuilder);
					// EXPIRY_DAYS is added again as optional data so that types without dataJson
					// use can still show it.
					sendMail.addOptData(MailConstants.EXPIRY_DAYS.toString(), confirmationPeriodDays);
					// In a client portal with a current portal account, the mail is marked as a
					// portal mail and carries the portal's id. When a request exists, the portal
					// server URL is added too.
					if(DataHandler.getInstance().isClientPortal() && com.zoho.accounts.internal.util.Util.isValid(ClientPortalUtil.getCurrentZAID())) {
						sendMail.setIsClientPortalMail(true);
						sendMail.setZaaid(ClientPortalUtil.getCurrentZAAID());
						if(IAMUtil.getCurrentRequest() != null) {
							String serverURL = com.zoho.accounts.internal.util.Util.getServerURL(IAMUtil.getCurrentRequest(),true);
							sendMail.setPortalServerURL(serverURL);
						}
					}
					try {
			        	if(IAMUtil.getCurrentRequest() != null) {
				        	// The GOOGLE_STATE_PARAM request attribute with source DRIVE tags the
				        	// mail with the user's identity provider name. Any failure here is
				        	// only logged, and the mail is still sent.
				        	Object stateJson = IAMUtil.getCurrentRequest().getAttribute("GOOGLE_STATE_PARAM");
				        	if(stateJson != null && stateJson instanceof JSONObject) {
				        		String state = ((JSONObject)stateJson).optString("source");	// No I18N
				        		if("DRIVE".equals(state)) {
				        			sendMail.setIdp(AccountsConstants.IdentityProvider.valueOfInt(new AccountsDataObject.IAMUser(handlerInfo.getRow()).getIdp()).name());
				        		}
				        	}
			        	}
					} catch (Exception e) {
						LOGGER.log(Level.WARNING, "Exception while fetching g_source param. Exception :: ", e);
					}
					
	                if (mType.isOTP()) {
	                    // For OTP types a one-time, unexpired password is generated and stored for
	                    // the user before the mail is sent. If send then fails, the password stays
	                    // stored.
	                    String otp = Generator.Password.generate();
	                    Account.User.Password p = Account.User.Password.newBuilder().setPassword(otp).setIsOneTimePassword(true).setIsPasswordExpired(false).build();
	                    Accounts.getPasswordURI(iamAccount.getZaid(),iamUser.getZuid()).POST(p);
	                    sendMail.addOptData("ONE_TIME_PASSWORD", otp); // No I18N
	                    // The generated password and the app's portal URL for this account travel
	                    // as optional data, not in dataJson.
	                    sendMail.addOptData("PORTAL_URL", MailUtil.getPortalUrl(appName, iamAccount.getZaid()));
	                }
					sendMail.send();
				}
		}
		
		
		/**
		 * Sends a service-org invitation, or an SMS invitation for a mobile-format addressee. It
		 * runs only when mail is enabled, the row's sendMail flag is set and its status is exactly
		 * 0. The digest is tied to the service org id with zid type "sorg", and the mail is sent
		 * with zaid "system".
		 */
		public static void sendSorgInvitation(HandlerInfo handlerInfo) throws Exception 
		{
			if( MailUtil.isMailEnabled(handlerInfo.getURI()) && handlerInfo.getURI() != null )
			{
				Row row = handlerInfo.getRow();
				
				AccountsDataObject.IAMServiceOrgInvitation accountInv = new AccountsDataObject.IAMServiceOrgInvitation(row);
				if(accountInv.getSendMail() && accountInv.getStatus()!=null && accountInv.getStatus()==0)
				{
					URI uri = handlerInfo.getURI();
					AccountsDataObject adO = (AccountsDataObject)handlerInfo.getDataObject();
					AccountsDataObject.IAMServiceOrg sorg = adO.getIAMServiceOrg();
					// The sub-service row linked to the invitation supplies the org type used for
					// the digest args, the app name and the template lookup.
					AccountsDataObject.IAMServiceOrgSubService serviceOrgsubS = new AccountsDataObject.IAMServiceOrgSubService(adO.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(),row));
					
					String appName = MailUtil.getAppName(uri);
					String appDisplayName = MailUtil.getAppDisplayName(uri);
	
					String usrEmail = accountInv.getEmailId();	
					String serviceArgsData = (String) handlerInfo.getURI().getAttribute("invitation_argsdata_original_value"); // No I18N
					JSONObject serviceArgsDataJSON = null;
					// Unlike the account path, the args JSON is never null here: with no valid
					// source it is an empty object.
					if(IAMUtil.isValid(serviceArgsData))
					{
						serviceArgsDataJSON = new JSONObject(serviceArgsData);
					}
					else if(IAMUtil.isValid(accountInv.getArgsData())) {
						serviceArgsDataJSON = new JSONObject(accountInv.getArgsData());
					} else {
						serviceArgsDataJSON = new JSONObject();
					}
					JSONObject dataJson;		
					if(uri.hasAttribute("CUSTOM_PARAM") && uri.getAttribute("CUSTOM_PARAM") instanceof JSONObject) // No i18N
					{
						dataJson = new JSONObject(((JSONObject)uri.getAttribute("CUSTOM_PARAM")).toString()); // No i18N
					}
					else
					{
						dataJson = new JSONObject();		
					}
					AuthHeader header = uri.getAuthHeader();
					String adminEmailId = "";
					String adminUserFullName = null;
					if (header!=null && header.getZaid ()!=null && header.getZuid ()!=null) 
					{
						User user = Util.USERAPI.getUserFromZUID(header.getZuid());
						
						if(user != null) {
							// The admin name falls back to the display name, and the mobile screen
							// name serves as the address when no contact email exists.
							adminUserFullName = IAMUtil.isValid(user.getFullName()) ? user.getFullName() : user.getDisplayName();
							if(IAMUtil.isValid(user.getContactEmail())){
								adminEmailId = user.getContactEmail();
							}
							else if(user.getMobileScreenName() != null){
								String phoneNoWithCountry = user.getMobileScreenName().getEmailId();
								if(IAMUtil.isValid(phoneNoWithCountry)) {
									String countryCode = phoneNoWithCountry.split("-")[0];
									String phoneNo = phoneNoWithCountry.split("-")[1];
									adminEmailId = UserPhone.formatToDisplayMobile(countryCode,phoneNo);
								}
							}
						}	
					}		
					dataJson.put("DISABLE_REJECT", false); // No I18N
			        if(serviceArgsDataJSON != null && serviceArgsDataJSON.has("isConvertToOrgInvite")) {
			        	dataJson.put("DISABLE_REJECT",serviceArgsDataJSON.getBoolean("isConvertToOrgInvite")); // No I18N
			        }
					if(!IAMUtil.isValid(adminUserFullName) && IAMUtil.isValid(adminEmailId)) {
						adminUserFullName = adminEmailId.split("@")[0];
					}
					dataJson.put("ADMIN_FULL_NAME",adminUserFullName);
					dataJson.put("ADMIN_EMAIL_ID",adminEmailId);
					if(serviceArgsDataJSON != null && serviceArgsDataJSON.has("ORG_NAME"))
			        {
			        	dataJson.put(MailConstants.ACCOUNT_NAME.toString(), serviceArgsDataJSON.getString("ORG_NAME")); // No I18N
			        }
			        else
			        {
			        	// The account name comes from ORG_NAME in the args, then the service org's
			        	// name, and finally the admin name followed by "'s Org".
			        	dataJson.put( MailConstants.ACCOUNT_NAME.toString(), com.zoho.accounts.internal.util.Util.isValid(sorg.getOrgName())  ? sorg.getOrgName() : adminUserFullName+"'s Org");
			        }
					// Service-org invitations always use the PERSONAL account type, both in the
					// template and for SendMail.
					dataJson.put( MailConstants.ACCOUNT_TYPE.toString(), AccountType.PERSONAL );
					dataJson.put( MailConstants.EMAIL_ID.toString(), usrEmail );
					dataJson.put( MailConstants.FIRST_NAME.toString(), accountInv.getFirstName() );
					dataJson.put( MailConstants.LAST_NAME.toString(), accountInv.getLastName() );
					String abuseEmailId = AccountsConfiguration.getConfiguration("abuse.emailid","abuse@vendor.example");
					dataJson.put( "ABUSE_EMAIL", abuseEmailId);
					String ipAddress = com.zoho.accounts.internal.util.Util.isValid(accountInv.getIpAddress()) ? accountInv.getIpAddress() : HandlerUtil.getIPAddressFromURI();
					dataJson.put( MailConstants.IP_ADDRESS.toString(), ipAddress );		
					// expiry outside 1..30 days falls back to the configured confirmation period
					int expiryDays = -1;
					if(serviceArgsDataJSON.has(MailConstants.EXPIRY_DAYS.toString())) {
						expiryDays = serviceArgsDataJSON.getInt(MailConstants.EXPIRY_DAYS.toString());
					}
					// For example, EXPIRY_DAYS of 10 is kept, while 0, 45 or a missing value all
					// give the configured confirmation period.
					if(expiryDays == -1 || expiryDays <= 0 || expiryDays > 30) {
						expiryDays = AccountsConfiguration.CONFIRMATION_PERIOD.toIntValue();
					}
					dataJson.put( MailConstants.EXPIRY_DAYS.toString(),expiryDays); // No I18n
					dataJson.put( "APP_NAME", appName);
					dataJson.put( "APP_DISPLAY_NAME", appDisplayName);
					dataJson.put( "IS_SERVICEORG", true); // No i18n
					dataJson.put( "INVITATION_SUBJECT_I18N_KEY", "IAM.MAIL.ORG.INVITE.SUBJECT"); // No i18n
					User uSer = Util.USERAPI.getUser(usrEmail); // No I18N
					
					String serviceSupportEmail = AppConfiguration.getInstance(appName).getValue(AppConfiguration.Config.SERVICE_SUPPORT_EMAIL);
					if(IAMUtil.isValid(serviceSupportEmail)) {
						dataJson.put(MailConstants.SERVICE_SUPPORT_EMAIL.toString(), serviceSupportEmail);
					}
					dataJson.put( "SUPPORT_EMAIL", Util.getSupportEmailId(uSer));
					// A missing invitation_language gives null rather than an empty string, so the
					// user's locale fallback applies.
					String languageP = serviceArgsDataJSON.optString("invitation_language", null); // No I18N
					String localeLanguage = IAMUtil.isValid(languageP) ? I18NUtil.getLocale(languageP).toString() : null;		
					if(uSer != null && !IAMUtil.isValid(localeLanguage)){
						String country = uSer.getCountry(); 
						Locale localeInfo = I18NUtil.getLocale(uSer.getLanguage(), country);
						localeLanguage = localeInfo != null ? localeInfo.toString() : uSer.getLanguage();
					}
					
					JSONObject argsJSON = new JSONObject();
					// For apps on the service-logo list, the logo name goes into the digest args.
					// For the service name of one OrgType constant, appName is replaced by a fixed
					// literal, and that value then also reaches the digest and SendMail.
					if(AccountsConfiguration.SERVICE_LOGO_ENABLED_SERVICES_IN_INVITE_PAGE.checkCommaSpearatedList(appName, false)) {
						if(AccountsConstants.OrgType.ZOHOONDC.getServiceName().equals(appName)) {
							appName = "VikraSeller"; // No I18N
						}
						argsJSON.put(AccountsConstants.DigestParams.SERVICE_LOGO_NAME.dbValue(), appName );
					}
					// The invitation's accept URL becomes the digest's service URL.
					String fromUrl = accountInv.getAcceptUrl();
					
					if(IAMUtil.isValid(serviceArgsDataJSON))
					{
						String[] keysToCopy = {
								DigestParams.ACCEPT_CALLBACK_URL.dbValue(),
								DigestParams.REJECT_CALLBACK_URL.dbValue(),
								DigestParams.ZAAID.dbValue(),
								DigestParams.ROLE.dbValue(),
								DigestParams.ZSOID.dbValue(),
								DigestParams.FULL_NAME.dbValue(),
								DigestParams.DISPLAY_NAME.dbValue(),
								DigestParams.IS_ACCOUNT_MEMBER.dbValue(),
								DigestParams.OAUTH_CLIENT_ZID.dbValue(),
								DigestParams.ADD_TO_ORG.dbValue()
				        	};
						Util.copyJSONProperties(serviceArgsDataJSON,argsJSON,keysToCopy);
						if(serviceArgsDataJSON.has(AccountsConstants.DigestParams.ZA_USER_ROLE.dbValue())) {
							int userRole = AccountsUtil.getInt(serviceArgsDataJSON.get(AccountsConstants.DigestParams.ZA_USER_ROLE.dbValue()));
							User alternateUser = IAMUtil.getCurrentUser();
							int currentUserRole = -1;
							if(alternateUser != null) {
				            	currentUserRole = alternateUser.getUserRole();
				            }
							boolean isAdmin = currentUserRole == 2 || currentUserRole == 1;
							// Same role rules as the account path, but the current user's account
							// is not compared. A current user with role 1 asking for role 2, or no
							// current user at all, is rejected with ACL01.
							if(!isAdmin || (userRole == 2 && currentUserRole != 2)) {
								throw new IAMException(IAMException.IAMErrorCode.ACL01);
							}
							argsJSON.put(AccountsConstants.DigestParams.ZA_USER_ROLE.dbValue(), userRole	);
						}	
						if(serviceArgsDataJSON.has(DigestParams.APP_NAME.dbValue())) {
							appName = serviceArgsDataJSON.getString(DigestParams.APP_NAME.dbValue());
							argsJSON.put(DigestParams.APP_NAME.dbValue(),appName);
							dataJson.put( "APP_NAME", appName);
						}						
						if(serviceArgsDataJSON.has("REPLY_TO")) {
							// A REPLY_TO in the args is passed to the mail data as reply-to.
							dataJson.put("reply-to", serviceArgsDataJSON.getString("REPLY_TO")); // No I18N	
						}
						if(serviceArgsDataJSON.has("TEMPLATE_PARAMS")) 
						{
					        JSONObject allowedTemplatejson = new JSONObject();
					        JSONObject templatePrams = serviceArgsDataJSON.getJSONObject("TEMPLATE_PARAMS"); // No I18N
					        @SuppressWarnings("rawtypes")
							Iterator keys = templatePrams.keys();
					        
							while(keys.hasNext()) {
								String key = (String) keys.next();
								// Values must be strings, because the cast throws
								// ClassCastException otherwise. Empty values and values that fail
								// isSafeString are dropped.
								String value = (String)templatePrams.get(key);
								if(com.zoho.accounts.internal.util.Util.isValid(value) && com.zoho.accounts.internal.util.Util.isSafeString(value)){
									allowedTemplatejson.put(key, value);
								}		
							}
							dataJson.put(DigestParams.TEMPLATE_PARAM.dbValue(),allowedTemplatejson);
						}					
						if(serviceArgsDataJSON.has("message")) 
						{
							JSONObject messageJSON = serviceArgsDataJSON.getJSONObject("message");
							if(messageJSON.has("sender")) {
								dataJson.put("sender", messageJSON.getString("sender")); // No i18N
							}
							if(messageJSON.has("subject")) {
								dataJson.put("subject", messageJSON.getString("subject")); // No i18N
							}
							// The content key is required, and the content must contain the
							// ${ztpl.ACCEPT_URL} placeholder, or the send fails with Z105.
							String content = messageJSON.getString("content");
							dataJson.put("message", content);
							if(!content.contains("${ztpl.ACCEPT_URL}")){
								LOGGER.log(Level.WARNING,"ACCEPT_URL missing in Mail Content : {0}",content);
								throw new ResourceException(ResourceException.ResourceErrorCode.Z105,"`ACCEPT_URL` not present in the Mail Content");
							}							
						}
						if(serviceArgsDataJSON.has(AccountsConstants.DigestParams.ZOID.dbValue())) {
							argsJSON.put(AccountsConstants.DigestParams.ZOID.dbValue(),serviceArgsDataJSON.getString(AccountsConstants.DigestParams.ZOID.dbValue()));
						}
					}	
					
					// Reads back the expiry validated above, because that put overwrote any
					// EXPIRY_DAYS from CUSTOM_PARAM.
					int confirmationPeriodDays = dataJson.getInt( MailConstants.EXPIRY_DAYS.toString());
					long resetPeriodinMilliseconds = System.currentTimeMillis() + (confirmationPeriodDays * 86400000L);
					// ORG_TYPE comes from the sub-service row and not from the app name.
					argsJSON.put(AccountsConstants.DigestParams.ORG_TYPE.dbValue(),serviceOrgsubS.getSubOrgType().intValue());
					// is_network can only come from dataJson, that is, from the CUSTOM_PARAM copy
					// on the URI.
					if(dataJson.has("is_network") && dataJson.getBoolean("is_network")) {
						argsJSON.put("is_network",true);
					}
					// Here the logo flag needs no invitation details, unlike in the account
					// invitation path.
					if(uri.hasAttribute("use.appservice.logo") && (boolean)uri.getAttribute("use.appservice.logo")) // No i18N
					{
						argsJSON.put( DigestParams.USE_APPSERVICE_LOGO.dbValue(), true );
						dataJson.put( DigestParams.USE_APPSERVICE_LOGO.dbValue(), true );
					} else {
						dataJson.put( DigestParams.USE_APPSERVICE_LOGO.dbValue(), false );
					}
					AccountsProto.Account.Digest.Builder digestBuilder = AccountsProto.Account.Digest.newBuilder().setZid(sorg.getZsoid());
					
					digestBuilder.setServiceUrl(fromUrl);
					digestBuilder.setExpiryTime(resetPeriodinMilliseconds);
					digestBuilder.setZidType("sorg");
					digestBuilder.setEmailId(accountInv.getEmailId());
					digestBuilder.setAppName(appName);				
					digestBuilder.setDigestType(DigestType.ACCOUNT_INVITATION.dbValue());
					digestBuilder.setArgsData(argsJSON.toString());
					AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(serviceOrgsubS.getSubOrgType().intValue(),true,true,true);
					if(ot != null) {
						// When the sub-org type maps to an OrgType, that type's service name
						// replaces appName as the digest's app name. The SendMail instance still
						// uses appName.
						digestBuilder.setAppName(ot.getServiceName());
					}
					// A mobile-format addressee gets an SMS invitation, and the method returns
					// without sending mail. The inner sendMail check repeats the condition already
					// tested on entry.
					if(IAMUtil.isValidIAMMobileFormat(usrEmail)){
						if(accountInv.getSendMail()){
							long zsoid = IAMUtil.getLong(sorg.getZsoid());
							String invitedBy = IAMUtil.getCurrentUser() != null ? IAMUtil.getCurrentUser().getZuid() : sorg.getCreatedBy();
							Invitation invitation = null;
							invitation = new Invitation(zsoid,accountInv.getEmailId(),0,null,accountInv.getAcceptUrl(),accountInv.getRejectUrl());
							invitation.setInvitedBy(invitedBy);
							invitation.setAppName(ot.getServiceName());
							invitation.setOrgName(sorg.getOrgName());
							SmsHandler.sendInvitation(handlerInfo,digestBuilder, localeLanguage,invitation,accountInv.getSendMail());
						}
						return;
					}
					SendMail sendMail = null;
					if(serviceArgsDataJSON != null && serviceArgsDataJSON.has("TEMPLATE_ID"))
					{
						long templateID = serviceArgsDataJSON.getLong("TEMPLATE_ID");
						if(ot != null)
						{
							InvitationTemplate tpl = null;
							// Templates for types that support app accounts and external use,
							// outside the client server, are read through the app-account API. All
							// others are read through the service-org API, keyed by the service
							// org id.
							if(ServiceOrgUtil.isAppAccountAndExternalSupported(ot.getType()) && !ClientPortalUtil.isClientServer())  {
								tpl=Util.appAccountVOAPI.getInvitationTemplate(ot.getType(), sorg.getZsoid(),templateID);
							} else {
								tpl=Util.serviceOrgAPI.getInvitationTemplate(ot.getType(), sorg.getZsoid(),templateID);
							}
							if(tpl != null && tpl.getBody() != null)
							{	
								sendMail = SendMail.getNewInstance( MailType.INVITE_ACCOUNT,tpl, accountInv.getEmailId(), AccountType.PERSONAL, dataJson );
							}
						}						
					}
					if(sendMail == null)
					{
						sendMail = SendMail.getNewInstance( MailType.INVITE_ACCOUNT, accountInv.getEmailId(), AccountType.PERSONAL, dataJson);	
					}
					// The mail is tied to the fixed zaid "system" rather than to an account. A
					// custom message is sent through sendOperationMail.
					sendMail.setZaid("system").setAppName(appName).setDigestBuilder(digestBuilder).setLanguage(localeLanguage);
					if(dataJson.has("message")) { // No I18N
						sendMail.sendOperationMail(); // No I18N
					}
					else {
						sendMail.send();
					}
				}
			}
			else
			{	if(handlerInfo.getURI() == null) {
				LOGGER.log(Level.INFO,"HandlerInfo URI not found");
			}
				else {
					LOGGER.log(Level.INFO,"Send mail is set as False, URI {0} , sendMail attribute - {1}, disableMail headers - {2}",new Object[]{handlerInfo.getURI(),handlerInfo.getURI().getAttribute("send.mail"),handlerInfo.getURI().getHeader(RESTConstants.HTTPHeader.DISABLE_MAIL.getName())});
				}
			}
		}
}

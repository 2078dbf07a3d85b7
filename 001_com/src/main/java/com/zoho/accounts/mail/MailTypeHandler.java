/*
 * Turns user, email, invitation, password and role-change events delivered as HandlerInfo into
 * outgoing mails, SMS invitations and alerts. Most handlers read the row and the
 * AccountsDataObject from the HandlerInfo, pass a gate such as MailUtil.isMailEnabled, a row flag
 * or a configuration value, and fill a JSON map of template parameters. Mails that carry a link
 * also get a Digest.Builder, whose args data and expiry are handed to the SendMail instance with
 * the template data. Welcome and confirmation flows both end in sendMail, which picks a MailType
 * from the user's status, creator role, password state and partner context. Invitation flows
 * switch to SmsHandler when the invited id is in mobile format, and otherwise choose a custom
 * template or the default one.
 */
package com.zoho.accounts.mail;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.InvitationTemplate;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.PartnerAccount;
import com.adventnet.iam.User;
import com.adventnet.iam.VO;
import com.adventnet.iam.internal.PartnerAccountUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.UserURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AccountType;
import com.zoho.accounts.AccountsConstants.DigestParams;
import com.zoho.accounts.AccountsConstants.DigestType;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.AccountConfiguration;
import com.zoho.accounts.AccountsProto.Account.Digest;
import com.zoho.accounts.AccountsProto.Account.Invitation.InvitationDetails;
import com.zoho.accounts.AccountsProto.Account.User.Password;
import com.zoho.accounts.AccountsProto.Account.User.UserEmail;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto.ZAID;
import com.zoho.accounts.AgentResourceProto.ZAID.ZUID;
import com.zoho.accounts.agent.AuthUtil;
import com.zoho.accounts.handler.SmsHandler;
import com.zoho.accounts.internal.alert.AlertUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.mail.MailUtil.MailConstants;
import com.zoho.accounts.mail.SendMail.MailType;
import com.zoho.accounts.phone.SMS;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.AccountsDataObject.IAMAccount;
import com.zoho.data.AccountsDataObject.IAMAccountInvitation;
import com.zoho.data.AccountsDataObject.IAMAccountInvitationDetails;
import com.zoho.data.AccountsDataObject.IAMGroup;
import com.zoho.data.AccountsDataObject.IAMGroupInvitation;
import com.zoho.data.AccountsDataObject.IAMServiceOrg;
import com.zoho.data.AccountsDataObject.IAMServiceOrgSubService;
import com.zoho.data.AccountsDataObject.IAMUser;
import com.zoho.data.AccountsDataObject.IAMUserEmail;
import com.zoho.data.AccountsDataObject.IAMUserMobile;
import com.zoho.data.DBUtil;
import com.zoho.iam2.rest.ProtoConverterUtil;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;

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
 * Handle mail content and trigger the mail operations
 */
public class MailTypeHandler {

	/**
	 * Shared by all handlers; the alert handlers log their caught failures here instead of
	 * rethrowing them.
	 */
	static final Logger LOGGER = Logger.getLogger(MailTypeHandler.class.getName());


	/**
	 * Sends the welcome or confirmation mail for a user row that has just been written. The outer
	 * gate passes when isSendMail accepts the user or mail is enabled for the URI, but the inner
	 * check returns unless mail is enabled, so isSendMail alone never leads to a send. A user
	 * written without an email row gets no mail.
	 */
	public static void sendWelcomeUserMail(HandlerInfo handlerInfo) throws Exception {

		// Rows written during a user or DC migration never trigger a welcome mail.
		if(HandlerUtil.isUserMigration(handlerInfo.getURI()) || HandlerUtil.isDCMigration(handlerInfo.getURI())) {
			return ;
		}

		if(isSendMail(handlerInfo) || MailUtil.isMailEnabled(handlerInfo.getURI())) {
			if(handlerInfo.getURI() != null) {
				if(!MailUtil.isMailEnabled(handlerInfo.getURI()))
					return ;
				URI uri = handlerInfo.getURI();

				AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();

				IAMAccount iamAccount = adO.getIAMAccount();

				Row userRow = handlerInfo.getRow();

				IAMUser iamUser = new IAMUser(userRow);

				// The email row is looked up as a child of the user row in the same data object;
				// it is null when the write carried no email, and then nothing is sent.
				Row emailRow = adO.getRow(Accounts.RESOURCE.USEREMAIL.sqlname(), userRow);

				if(emailRow != null) {
					IAMUserEmail iamUserEmail = new IAMUserEmail(emailRow);
					String emailId = iamUserEmail.getEmailId();
					// The user counts as new unless the ZAID's auth type matches the literal
					// checked here and the email's primary ZUID belongs to another ZAID. For
					// example, an address already primary in account A being added to account B
					// gives isNewUser false, and sendMail then sends nothing to a non-creator.
					ZAID currentZAID =  AgentResource.getZAIDURI(iamAccount.getZaid()).GET();
					boolean isNewUser = true;
					if("ZOHO".equalsIgnoreCase(currentZAID.getAuthType())) {
						ZUID primaryZUID = AuthUtil.getPrimaryZuidFromEmail(emailId);
						if(primaryZUID != null && !primaryZUID.getZaid().equals(iamAccount.getZaid()))	{	
							isNewUser = false;
						}
					}

					Row passwordRow = adO.getRow(Accounts.RESOURCE.PASSWORD.sqlname(), userRow);

					// A password mail is offered only when no password row was written, the
					// identity provider is the default one and the email is still unverified; any
					// one of these failing gives a plain confirmation or welcome mail instead.
					boolean sendPassword = (passwordRow == null) && (iamUser.getIdp() == IdentityProvider.ZOHO.dbValue()) && !iamUserEmail.getIsVerified();
					String appName = MailUtil.getAppName(uri);
					sendMail(iamUser, iamAccount, iamUserEmail, appName,sendPassword,isNewUser, handlerInfo);
				}

			}
		}
	}


	/**
	 * check the mail content is allowed to send
	 */
	private static boolean isSendMail(HandlerInfo handlerInfo) throws DataAccessException, ResourceException {
		// Returns true for a user whose identity provider is not the default one, or whose user
		// status is 6; sendMail handles status 6 separately as well.
		Row rowViaCache = handlerInfo.getRow();
		IAMUser iamUser = new IAMUser(rowViaCache);
		if(iamUser != null && (iamUser.getIdp() != IdentityProvider.ZOHO.dbValue() || iamUser.getUserStatus() == 6)) {
			return true;
		}
		return false;
	}



	/**
	 * Sends the verification code or the confirmation mail for an unverified user email
	 */
	public static void sendConfirmMail(HandlerInfo handlerInfo) throws Exception {
		// Nothing is sent unless mail is enabled, the URI targets the user-email resource and the
		// email row is unverified.
		if(MailUtil.isMailEnabled(handlerInfo.getURI())) {

			URI uri = handlerInfo.getURI();

			if(uri != null && uri.getResourceType().equalsIgnoreCase(Accounts.RESOURCE.USEREMAIL.table())) {
				String appName = MailUtil.getAppName(uri);
				IAMUserEmail iamUserEmail = new AccountsDataObject.IAMUserEmail(handlerInfo.getRow());
				boolean isVerified = iamUserEmail.getIsVerified();
				if(!isVerified) {
					AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
					IAMAccount iamAccount = adO.getIAMAccount();
					// The owning user row is found as the parent of the email row, so the data
					// object must hold both rows.
					Row userRow = adO.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
					IAMUser iamUser = new IAMUser(userRow);
					// Two modes: with the SEND.VERIFICATION.CODE attribute a one-time code mail is
					// sent; without it the regular confirmation or welcome mail goes through
					// sendMail.
					if(handlerInfo.getURI().getAttribute("SEND.VERIFICATION.CODE") != null) {
						String supportHelpLink = AccountsConfiguration.getConfiguration("support.help.link", "https://help.example/portal");
						String code = MailUtil.Generator.VerificationCode.generate();						
						// The code is stored against account, user and email before the mail goes
						// out, so a failing store means no mail; the returned id is kept for the
						// URI attribute below.
						String vcid = SMS.addVerificationCode(iamAccount.getZaid(), String.valueOf(iamUser.getZuid()), iamUserEmail.getEmailId(), code);
						String firstName = iamUser.getFirstName();
						JSONObject json = new JSONObject();
						json.put(MailConstants.FIRST_NAME.toString(), firstName);
						json.put(MailConstants.EMAIL_ID.toString(), iamUserEmail.getEmailId());
						json.put(MailConstants.VERIFICATION_CODE.toString(), code);
						json.put("OTP_VALIDITY", AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue());
						DateFormat df = Util.getDateFormat(iamUser.getZuid(), true, false);
						// The validity setting is in minutes; for example a value of 15 gives now
						// + 15 * 60 * 1000 = 900000 ms, shown in the user's own date format.
						json.put("VALIDITY_TIME", df.format(new Date(System.currentTimeMillis() + (AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue() * 60 * 1000))));
						json.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images");
						json.put("SUPPORT_HELP_LINK", supportHelpLink);
						json.put("SUPPORT_EMAIL_ID", Util.getSupportEmailId(iamUser.getCountryCode()));
						SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.OTP_VERIFICATION, iamUserEmail.getEmailId(), json);
						// The mail language comes from the user's language code and variant, not
						// from the request.
						sendMail.setLanguage(I18NUtil.getLanguageCode(iamUser.getLanguageCode(),iamUser.getLanguageVariant()));
						sendMail.send();
						// Puts the code id on the URI under GET.VCID, which is the only way it
						// leaves this method.
						handlerInfo.getURI().addAttribute("GET.VCID", vcid);
					} else {
						JSONObject dataJson = new JSONObject();
						dataJson.put(MailConstants.FIRST_NAME.toString(), iamUser.getFirstName());
						dataJson.put(MailConstants.ACCOUNT_NAME.toString(), iamAccount.getAccountName());
						dataJson.put(MailConstants.EMAIL_ID.toString(), iamUserEmail.getEmailId());
						int confirmationPeriodDays = MailUtil.getConfirmationPeriod(iamAccount.getZaid());
						dataJson.put(MailConstants.EXPIRY_DAYS.toString(), confirmationPeriodDays);

						// mail template parameter breakdown
						AuthHeader header = handlerInfo.getURI().getAuthHeader();
						// Each address overwrites the last and the loop stops at the first primary
						// verified one, so with no such address the last listed email is used;
						// with no full auth header it stays empty and current_user_mailId is left
						// out.
						String loginUserEmail = "";
						if(header != null && header.getZaid() != null && header.getZuid() != null) {
							AccountsProto.Account.User userProto = (AccountsProto.Account.User) Accounts.getUserURI(header.getZaid(), header.getZuid()).addSubResource(Accounts.RESOURCE.USEREMAIL.table()).GET();
							if(userProto != null && userProto.getUserEmailCount() > 0) {
								for(UserEmail uEmail : userProto.getUserEmailList()) {
									loginUserEmail = uEmail.getEmailId();
									if(uEmail.getIsPrimary() && uEmail.getIsVerified()) {
										break;
									}
								}
							}
						}

						if(com.zoho.accounts.internal.util.Util.isValid(loginUserEmail))
							dataJson.put("current_user_mailId", loginUserEmail);

						// Here a password is offered whenever the password resource GET returns
						// null, unlike sendWelcomeUserMail, which checks the data object and the
						// identity provider.
						boolean sendPassword = Accounts.getPasswordURI(iamAccount.getZaid(), iamUser.getZuid()).GET() == null;

						// Same new-user rule as in sendWelcomeUserMail: an email whose primary
						// ZUID lies in another ZAID makes isNewUser false.
						boolean isNewUser = true;
						String emailId = iamUserEmail.getEmailId();
						ZAID currentZAID =  AgentResource.getZAIDURI(iamAccount.getZaid()).GET();
						if("ZOHO".equalsIgnoreCase(currentZAID.getAuthType())) {
							ZUID primaryZUID = AuthUtil.getPrimaryZuidFromEmail(emailId);
							if(primaryZUID != null && !primaryZUID.getZaid().equals(iamAccount.getZaid()))	{	
								isNewUser = false;
							}
						}
						sendMail(iamUser, iamAccount, iamUserEmail, appName,sendPassword,isNewUser,handlerInfo);

					}
				}
			}
		}
	}


	/**
	 * This method is to send account invitation mail
	 */
	public static void sendAccountInvitation(HandlerInfo handlerInfo) throws Exception {
		if(MailUtil.isMailEnabled(handlerInfo.getURI())) {


			if(handlerInfo.getURI() != null) {

				Row row = handlerInfo.getRow();

				IAMAccountInvitation accountInv = new AccountsDataObject.IAMAccountInvitation(row);

				// Only invitation rows with the send-mail flag set are mailed; other rows pass
				// through silently.
				if(accountInv.getSendMail()) {
					URI uri = handlerInfo.getURI();

					AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();

					IAMAccount iamAccount = adO.getIAMAccount();

					// Invitation details come from the data object first; when absent there, the
					// INVITATION_DETAILS proto on the URI is converted to rows and the first row
					// is used, so an app invitation still carries its app name, accept URL and
					// args.
					Row invDetail = adO.getRow(Accounts.RESOURCE.INVITATIONDETAILS.sqlname(), row);
					IAMAccountInvitationDetails invDetails = null;
					if(invDetail != null) {	
						invDetails = new IAMAccountInvitationDetails(invDetail);
					}
					InvitationDetails inv = (InvitationDetails) uri.getAttribute("INVITATION_DETAILS");
					if(invDetails == null && inv != null ) {
						List<Row> newRows = DBUtil.convertToRows(inv,null);
						if(newRows != null && newRows.size() > 0) {
							invDetails = new IAMAccountInvitationDetails(newRows.get(0));
						}
						
					}
					sendAccountInvitationDetails(handlerInfo, iamAccount,accountInv,invDetails);
				}
			}
		}
	}


	/**
	 * Builds and sends the invitation mail, or an SMS for mobile-format ids, for one account
	 * invitation. Template data merges CUSTOM_PARAM, account and inviter details, any existing
	 * account of the invitee and selected keys of the invitation args; the same args feed the
	 * digest. Throws IAMException ACL01 when a role is requested that the current user may not
	 * grant, and ResourceException Z105 when custom content lacks the accept-URL placeholder.
	 */
	public static void sendAccountInvitationDetails(HandlerInfo handlerInfo, IAMAccount iamAccount, IAMAccountInvitation accountInv,
			IAMAccountInvitationDetails invDetails) throws Exception {

		if(MailUtil.isMailEnabled(handlerInfo.getURI())) {

			if(handlerInfo.getURI() != null) {
				if(accountInv.getSendMail() ) {
					URI uri = handlerInfo.getURI();
					String appName = MailUtil.getAppName(uri);
					String appDisplayName = MailUtil.getAppDisplayName(uri);


					// A details row overrides the URI's app name; APP_NAME in the args data may
					// override it again further down.
					if(invDetails != null) {
						appName= invDetails.getAppName();
					}


					uri = handlerInfo.getURI();
					String usrEmail = accountInv.getEmailId();

					// Args stored on the URI under invitation_argsdata_original_value win over the
					// row's args, and the details row's args are the last fallback; with none of
					// them, serviceArgsDataJSON stays null and every args-driven option below is
					// skipped.
					String serviceArgsData = (String) handlerInfo.getURI().getAttribute("invitation_argsdata_original_value");
					if(serviceArgsData == null) {
						serviceArgsData = accountInv.getArgsData();
					}
					boolean isEmailExists = false;
					JSONObject serviceArgsDataJSON = null;
					if (com.adventnet.iam.IAMUtil.isValid(serviceArgsData)) {
						serviceArgsDataJSON = new JSONObject(serviceArgsData);
					} else if (invDetails != null && com.adventnet.iam.IAMUtil.isValid(invDetails.getArgsData())) {
						serviceArgsDataJSON = new JSONObject(invDetails.getArgsData());
					}
					// An invitation counts as an org merge when the IS_ORG_MERGE key is present at
					// all, whatever its value.
					boolean isOrgMergeInvitation = (serviceArgsDataJSON != null) ? serviceArgsDataJSON.has(AccountsConstants.DigestParams.IS_ORG_MERGE.dbValue()):false;

					JSONObject dataJson;
					// CUSTOM_PARAM is copied through its string form, so the puts below never
					// change the JSONObject held on the URI.
					if(uri.hasAttribute("CUSTOM_PARAM") && uri.getAttribute("CUSTOM_PARAM") instanceof JSONObject){
						dataJson = new JSONObject(((JSONObject)uri.getAttribute("CUSTOM_PARAM")).toString());
					}else{
						dataJson = new JSONObject();
					}

					// mail template parameter breakdown
					AuthHeader header = uri.getAuthHeader();
					String adminEmailId = "";
					String adminUserFullName = null;
					// The inviter is the caller named by the auth header; their full name and
					// email feed ADMIN_FULL_NAME, ADMIN_EMAIL_ID and the fallback org name.
					if(header != null && header.getZaid() != null && header.getZuid() != null) {
						AccountsProto.Account.User userProto = (AccountsProto.Account.User) Accounts.getUserURI(header.getZaid(), header.getZuid()).addSubResource(Accounts.RESOURCE.USEREMAIL.table()).GET();
						if(userProto != null) {
							adminUserFullName = ProtoConverterUtil.getUserFullName(userProto.getFirstName(), userProto.getLastName());
							if(userProto.getUserEmailCount() > 0) {
								for(UserEmail uEmail : userProto.getUserEmailList()) {
									adminEmailId = uEmail.getEmailId();
									if(uEmail.getIsPrimary() && uEmail.getIsVerified()) {
										break;
									}
								}
							}
						}
					}
					// ORG_NAME from the args wins; otherwise the display name, then the account
					// name, then the inviter's full name followed by 's Org.
					if(serviceArgsDataJSON != null && serviceArgsDataJSON.has("ORG_NAME")){
						dataJson.put(MailConstants.ACCOUNT_NAME.toString(), serviceArgsDataJSON.getString("ORG_NAME"));
					}else{
						dataJson.put(MailConstants.ACCOUNT_NAME.toString(), com.zoho.accounts.internal.util.Util.isValid(iamAccount.getDisplayName()) ? iamAccount.getDisplayName() : (com.zoho.accounts.internal.util.Util.isValid(iamAccount.getAccountName()) ? iamAccount.getAccountName() : adminUserFullName+"'s Org"));
					}
					dataJson.put(MailConstants.ACCOUNT_TYPE.toString(), iamAccount.getAccountType());
					dataJson.put(MailConstants.EMAIL_ID.toString(), usrEmail);
					dataJson.put(MailConstants.FIRST_NAME.toString(), accountInv.getFirstName());
					dataJson.put(MailConstants.LAST_NAME.toString(), accountInv.getLastName());
					dataJson.put(MailConstants.FULL_NAME.toString(), User.getUserFullName(accountInv.getFirstName(), accountInv.getLastName()));
					String abuseEmailId = AccountsConfiguration.getConfiguration("abuse.emailid", "abuse@mail.example");
					dataJson.put("ABUSE_EMAIL", abuseEmailId);
					// The IP recorded on the invitation is used when valid; otherwise it is taken
					// from the current URI.
					String ipAddress = com.zoho.accounts.internal.util.Util.isValid(accountInv.getIpAddress()) ? accountInv.getIpAddress() : HandlerUtil.getIPAddressFromURI();
					dataJson.put(MailConstants.IP_ADDRESS.toString(), ipAddress);
					dataJson.put(MailConstants.EXPIRY_DAYS.toString(), MailUtil.getConfirmationPeriod(iamAccount.getZaid()));
					dataJson.put("APP_NAME", appName);
					dataJson.put("APP_DISPLAY_NAME", appDisplayName);
					// The invitee is looked up by the invited id; a null result means no existing
					// user, so the existing-account fields stay unset and
					// INVITE_EMAIL_IS_ACCOUNT_USER is false.
					User iamUser = Util.USERAPI.getUser(usrEmail);	
					dataJson.put("SUPPORT_EMAIL", Util.getSupportEmailId(iamUser));
					// The language comes only from invitation_language in the details row's args
					// and is turned into a locale string; when missing, the invitee's own language
					// and country are used below.
					String language = invDetails != null && com.adventnet.iam.IAMUtil.isValid( invDetails.getArgsData()) ? (new JSONObject(invDetails.getArgsData()).optString("invitation_language")) : null;
					String localeLanguage = com.adventnet.iam.IAMUtil.isValid(language) ? I18NUtil.getLocale(language).toString() : null;
					// For an org merge the mail goes to EMAIL_ID from the args rather than to the
					// invited id, and the invitee and their org are resolved from that address for
					// the HTML-encoded INVITED_ACCOOUNT_NAME.
					if(isOrgMergeInvitation){
						String orgMergeInvitationEmailID = serviceArgsDataJSON != null ? serviceArgsDataJSON.getString(AccountsConstants.DigestParams.EMAIL_ID.dbValue()) : null;
						dataJson.put(MailConstants.EMAIL_ID.toString(), orgMergeInvitationEmailID);
						iamUser = Util.USERAPI.getUser(orgMergeInvitationEmailID);
						Org org = Util.ORGAPI.getOrg(Util.getLong(iamUser.getZaid()));
						dataJson.put("INVITED_ACCOOUNT_NAME", IAMEncoder.encodeHTML(org.getOrgName()));

					}else{
						dataJson.put("IS_SERVICEORG", false);
						dataJson.put("INVITATION_SUBJECT_I18N_KEY", "IAM.MAIL.ORG.INVITE.SUBJECT");	
					}
					if(iamUser != null) {
						// Fetches the invitee's own account with only their user row under it; a
						// non-empty user list marks the address as belonging to an existing
						// account user.
						Account account = (Account) Accounts.getAccountURI(iamUser.getZaid()).addSubResource(Accounts.RESOURCE.USER.table(), new Criteria(Accounts.RESOURCE.USER.ZUID,iamUser.getZUID())).GET();
						dataJson.put("FIRST_NAME",iamUser.getFirstName());
						if(!com.adventnet.iam.IAMUtil.isValid(localeLanguage)){
							language = iamUser.getLanguage();
							String country = iamUser.getCountry();
							Locale lLanguage = I18NUtil.getLocale(language, country);
							localeLanguage = (lLanguage != null) ? lLanguage.toString() : language;
						}
						
						if(account != null && account.getUserCount() > 0) {
							isEmailExists = true;
							AccountType type = AccountType.getAccountType(account.getAccountType());
							boolean isOrgUser = false;
							// Only org accounts add the existing account name, the admin flag and,
							// for non-admins, a contact address.
							if(type.isOrg()) { 
								isOrgUser = true;
								dataJson.put("EXISTS_ACCOUNT_NAME", com.zoho.accounts.internal.util.Util.isValid(account.getDisplayName()) ? account.getDisplayName() : (com.zoho.accounts.internal.util.Util.isValid(account.getAccountName()) ? account.getAccountName() : ""));
								
								// mail template parameter breakdown
								AccountsProto.Account.User user = account.getUser(0);
								// The invitee counts as the org admin when their ZUID equals the
								// account creator; otherwise the creator's primary verified email,
								// or their last listed one, is offered as contact.
								boolean isOrgAdmin = user.getZuid().equals(account.getCreatedBy());
								if(!isOrgAdmin) {
									String contactEmailId = "";
									UserEmail[] contactEmailProto = Accounts.getUserEmailURI(account.getZaid(), account.getCreatedBy()).GETS();
									if(contactEmailProto != null && contactEmailProto.length > 0) {
										for(UserEmail uEmail : contactEmailProto) {
											contactEmailId = uEmail.getEmailId();
											if(uEmail.getIsPrimary() && uEmail.getIsVerified()) {
												break;
											}
										}
									}
									dataJson.put("ACCOUNT_CONTACT_EMAIL_ID", contactEmailId);
								}
								dataJson.put("INVITE_EMAIL_IS_ACCOUNT_ADMIN", isOrgAdmin);
							}
							dataJson.put("IS_EXISTING_ORG_ACCOUNT", isOrgUser);
						}
					}
					dataJson.put("INVITE_EMAIL_IS_ACCOUNT_USER", isEmailExists); 
					dataJson.put("ADMIN_FULL_NAME", com.zoho.accounts.internal.util.Util.isValid(adminUserFullName) ? adminUserFullName : adminEmailId);
					dataJson.put("ADMIN_EMAIL_ID",  adminEmailId);
					if(com.zoho.accounts.internal.util.Util.isValid(adminEmailId))
						dataJson.put("current_user_mailId", adminEmailId);

					// Digest logic starts here
					String fromUrl = accountInv.getFromUrl();
					JSONObject argsJSON = new JSONObject();
					if(invDetails != null) {
						argsJSON.put(AccountsConstants.DigestParams.APPACCONT_INV_ID.dbValue(), invDetails.getAppaccountInvitationId());
						fromUrl = invDetails.getAcceptUrl();
					}

					if (com.adventnet.iam.IAMUtil.isValid(serviceArgsDataJSON)) {
						// Only these keys pass from the caller-supplied args into the digest args;
						// any other args key never reaches the digest.
						String keysToCopy[] = { AccountsConstants.DigestParams.ACCEPT_CALLBACK_URL.dbValue(),
								AccountsConstants.DigestParams.REJECT_CALLBACK_URL.dbValue(),
								AccountsConstants.DigestParams.ZAAID.dbValue(),
								AccountsConstants.DigestParams.ROLE.dbValue(),
								AccountsConstants.DigestParams.ZSOID.dbValue(),
								AccountsConstants.DigestParams.FULL_NAME.dbValue(),
								AccountsConstants.DigestParams.DISPLAY_NAME.dbValue(),
								AccountsConstants.DigestParams.IS_ACCOUNT_MEMBER.dbValue(),
								AccountsConstants.DigestParams.OAUTH_CLIENT_ZID.dbValue(),
								};
						Util.copyJSONProperties(serviceArgsDataJSON, argsJSON, keysToCopy);
						
						
						// A requested role is kept only when the current user has role 1 or 2,
						// belongs to the inviting account and, for a requested role 2, has role 2
						// too. For example a role-1 user asking for role 2 gets ACL01; with no
						// current user the role stays -1 and the request is refused.
						if(serviceArgsDataJSON.has(AccountsConstants.DigestParams.ZA_USER_ROLE.dbValue()))
						{
							int userRole = AccountsUtil.getInt(serviceArgsDataJSON.get(AccountsConstants.DigestParams.ZA_USER_ROLE.dbValue()));
							User alternateUser = IAMUtil.getCurrentUser();
							int currentUserRole = -1;
							String zaid = null;
							if(alternateUser != null)
							{
								currentUserRole = alternateUser.getUserRole();
								zaid = alternateUser.getZaid();
							}
							boolean isAdmin = currentUserRole == 2 || currentUserRole == 1; 
							if(!isAdmin || !iamAccount.getZaid().equals(zaid) || (userRole == 2 && (currentUserRole != 2)))
							{
							   throw new IAMException(IAMException.IAMErrorCode.ACL01);
							}
							argsJSON.put(AccountsConstants.DigestParams.ZA_USER_ROLE.dbValue(), userRole);
						}
					
						// Merge invitations carry the merge flag and the target email into the
						// digest, and an optional Cc into the template data.
						if(isOrgMergeInvitation){
							argsJSON.put(AccountsConstants.DigestParams.IS_ORG_MERGE.dbValue() , serviceArgsDataJSON.getString(AccountsConstants.DigestParams.IS_ORG_MERGE.dbValue()));
							argsJSON.put(AccountsConstants.DigestParams.EMAIL_ID.dbValue(),serviceArgsDataJSON.has(AccountsConstants.DigestParams.EMAIL_ID.dbValue()) ? serviceArgsDataJSON.getString(AccountsConstants.DigestParams.EMAIL_ID.dbValue()): null);
							if(serviceArgsDataJSON.has("Cc"))
							{
								dataJson.put("Cc", serviceArgsDataJSON.get("Cc"));
							}
						}
						// APP_NAME in the args overrides the app name for the digest args, the
						// template data and the SendMail set below.
						if (serviceArgsDataJSON.has(AccountsConstants.DigestParams.APP_NAME.dbValue())) {
							appName = serviceArgsDataJSON.getString(AccountsConstants.DigestParams.APP_NAME.dbValue());
							argsJSON.put(AccountsConstants.DigestParams.APP_NAME.dbValue(), appName);
							dataJson.put("APP_NAME", appName);
						}
						// Only valid values that pass Util.isSafeString are copied into the
						// template params; others are dropped without error. Each value is cast to
						// String, so a non-string value throws ClassCastException.
						if(serviceArgsDataJSON.has("TEMPLATE_PARAMS")) {
							JSONObject allowedTemplatejson = new JSONObject();
							JSONObject templatePrams = serviceArgsDataJSON.getJSONObject("TEMPLATE_PARAMS");
							Iterator<?> keys = templatePrams.keys();
							while(keys.hasNext()) {
								String key = (String) keys.next();
								String value = (String)templatePrams.get(key);
								if(com.zoho.accounts.internal.util.Util.isValid(value) && com.zoho.accounts.internal.util.Util.isSafeString(value))
									allowedTemplatejson.put(key, value);
							}
							dataJson.put(DigestParams.TEMPLATE_PARAM.dbValue(), allowedTemplatejson);

						}

						// A caller-supplied message becomes the mail body and later selects
						// sendOperationMail. Its content must contain ${ztpl.ACCEPT_URL}, or the
						// whole invitation fails with Z105 before anything is sent.
						if(serviceArgsDataJSON.has("message")) {
							JSONObject messageJSON = serviceArgsDataJSON.getJSONObject("message");
							
							if(messageJSON.has("sender")) 
								dataJson.put("sender",messageJSON.getString("sender"));
							
							if(messageJSON.has("subject"))
								dataJson.put("subject", messageJSON.getString("subject"));
							
							String content = messageJSON.getString("content");
							dataJson.put("message", content);
							if(!content.contains("${ztpl.ACCEPT_URL}")) {
								LOGGER.log(Level.WARNING, "ACCEPT_URL missing in Mail Content : {0}",content);
								throw new ResourceException(ResourceException.ResourceErrorCode.Z105,"`ACCEPT_URL` not present in the Mail Content");
							}
						}
					}
					
					// Expiry is now plus the confirmation period in days; the 1000L literal keeps
					// the product in long, e.g. 7 days adds 7 * 24 * 60 * 60 * 1000 = 604800000
					// ms.
					int confirmationPeriodDays = MailUtil.getConfirmationPeriod(iamAccount.getZaid());
					long resetPeriodinMilliseconds = System.currentTimeMillis() + (confirmationPeriodDays * 24 * 60 * 60 * 1000L);

					if(invDetails != null) {

						// The app-service logo is used only when the URI attribute is present and
						// true, and only when a details row exists; its ZAAID then replaces any
						// copied one in the digest args.
						if(uri.hasAttribute("use.appservice.logo") && (boolean)uri.getAttribute("use.appservice.logo")){
							argsJSON.put(DigestParams.ZAAID.dbValue(), invDetails.getZaaid());
							argsJSON.put(DigestParams.USE_APPSERVICE_LOGO.dbValue(), true);
							dataJson.put(DigestParams.USE_APPSERVICE_LOGO.dbValue(), true);
						}else{
							dataJson.put(DigestParams.USE_APPSERVICE_LOGO.dbValue(), false);
						}
						// ORG_TYPE is derived from the details row's app name, not from an
						// APP_NAME override in the args.
						argsJSON.put(DigestParams.ORG_TYPE.dbValue(), ServiceOrgUtil.getTypeFromServiceName(invDetails.getAppName(),true));

					}
				
					// The digest is scoped to the account (zid type account) and addressed to the
					// invited id, never to a merge target address.
					Digest.Builder digestBuilder = Digest.newBuilder().setZid(iamAccount.getZaid()).setServiceUrl(fromUrl).setExpiryTime(resetPeriodinMilliseconds).setZidType("account")
							.setEmailId(accountInv.getEmailId()).setAppName(appName)      .setArgsData(argsJSON.toString()).setDigestType(DigestType.ACCOUNT_INVITATION.dbValue());
					// A non-merge invite whose id is in mobile format goes out as SMS through
					// SmsHandler with the same digest builder and locale, and the method returns
					// without mailing. The inviter is the current user, or the account creator
					// when there is none.
					if(!isOrgMergeInvitation && IAMUtil.isValidIAMMobileFormat(usrEmail)) {
						long zoid = IAMUtil.getLong(iamAccount.getZaid());
						String invitedBy = IAMUtil.getCurrentUser() != null ? IAMUtil.getCurrentUser().getZuid() : iamAccount.getCreatedBy();
						Invitation invitation = new Invitation(zoid, accountInv.getEmailId(), accountInv.getInviteStatus(), -1, null, 0, accountInv.getFromUrl(), null, 0, null);
						if(invDetails != null) {
							long zaaid = IAMUtil.getLong(invDetails.getAppaccountInvitationId());
							invitation.setZAAID(zaaid);
							invitation.setAppName(invDetails.getAppName());
							invitation.setAcceptUrl(invDetails.getAcceptUrl());
						}
						invitation.setInvitedBy(invitedBy);
						invitation.setOrgName(iamAccount.getDisplayName());
						SmsHandler.sendInvitation(handlerInfo, digestBuilder, localeLanguage, invitation, accountInv.getSendMail());
						return;
					}

					SendMail sendMail = null;
					// valueOf throws IllegalArgumentException when the stored account type names
					// no AccountType constant.
					AccountsConstants.AccountType accountType = AccountsConstants.AccountType.valueOf(iamAccount.getAccountType());
					if(isOrgMergeInvitation){
						String orgMergeInvitationEmailID = serviceArgsDataJSON != null ? serviceArgsDataJSON.getString(AccountsConstants.DigestParams.EMAIL_ID.dbValue()) : null;
						sendMail = SendMail.getNewInstance(MailType.INVITE_ACCOUNT_MERGE,orgMergeInvitationEmailID,accountType,dataJson);
						LOGGER.log(Level.INFO,"Org Invitation is being sent from org id :{0} to user {1} of Org id : {2}",new Object[]{iamAccount.getZaid(), iamUser.getZaid(), orgMergeInvitationEmailID});							

					} else {
						// A custom template is used only when the app name maps to an org type and
						// the lookup returns a template with a file; any other outcome falls back
						// to the default INVITE_ACCOUNT mail.
						if(serviceArgsDataJSON != null && serviceArgsDataJSON.has("TEMPLATE_ID")) {
							long templateID = serviceArgsDataJSON.getLong("TEMPLATE_ID");
							OrgType orgType =  OrgType.getAppAccountOrgType(appName);
							if(orgType != null) {
								InvitationTemplate tpl = Util.appAccountVOAPI.getInvitationTemplate(orgType.getType(), invDetails.getZaaid(),templateID);
								if(tpl != null && tpl.getFile() != null) {
									sendMail = SendMail.getNewInstance(MailType.INVITE_ACCOUNT,tpl,accountInv.getEmailId(), accountType, dataJson);
								}
							}
						} 

						if(sendMail == null) {
							sendMail = SendMail.getNewInstance(MailType.INVITE_ACCOUNT,accountInv.getEmailId(), accountType, dataJson);
						}
					}
					// The chained setters fix the sending account, app, digest and locale before
					// dispatch; localeLanguage may still be null here.
					sendMail.setZaid(iamAccount.getZaid()).setAppName(appName).setDigestBuilder(digestBuilder).setLanguage(localeLanguage);

					// A custom message is sent as an operation mail; every other invitation uses
					// the standard send.
					if(dataJson.has("message")) {
						sendMail.sendOperationMail();
					} else {
						sendMail.send();
					}

				}else{
					LOGGER.log(Level.INFO," Send mail is set as False ",handlerInfo.getURI());
				}
			}
		}
	}

	/**
	 * Mails a group invitation with a group-scoped digest. Unlike account invitations it has no
	 * SMS path, custom template or args-data options, and it does not check a send-mail flag on
	 * the row.
	 */
	public static void sendGroupInvitation(HandlerInfo handlerInfo) throws Exception {
		if(MailUtil.isMailEnabled(handlerInfo.getURI())) {


			if(handlerInfo.getURI() != null) {
				IAMGroupInvitation groupInv = new AccountsDataObject.IAMGroupInvitation(handlerInfo.getRow());
				String appName = MailUtil.getAppName(handlerInfo.getURI());	
				AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
				IAMAccount iamAccount = adO.getIAMAccount();

				// The group row is found as the parent of the invitation row in the same data
				// object.
				IAMGroup iamGroup = new AccountsDataObject.IAMGroup(adO.getRow(Accounts.RESOURCE.GROUP.sqlname(), handlerInfo.getRow()));

				JSONObject dataJson = new JSONObject();
				dataJson.put(MailConstants.ACCOUNT_NAME.toString(), iamAccount.getAccountName());
				dataJson.put(MailConstants.GROUP_DESCRIPTION.toString(), iamGroup.getGroupDescription());
				dataJson.put(MailConstants.EMAIL_ID.toString(), groupInv.getInviteEmailId());
				int confirmationPeriodDays = MailUtil.getConfirmationPeriod(iamAccount.getZaid());
				dataJson.put(MailConstants.EXPIRY_DAYS.toString(), confirmationPeriodDays);

				// Generated_Time stamps the args with the send time, so two invites to the same
				// address and group carry different args.
				String argsData = "";
				JSONObject json = new JSONObject();
				json.put(DigestParams.EMAIL_ID.dbValue(), groupInv.getInviteEmailId());
				json.put(DigestParams.ZAID.dbValue(), iamAccount.getZaid());
				json.put(DigestParams.ZGID.dbValue(), iamGroup.getZgid());
				json.put(DigestParams.APP_NAME.dbValue(), appName);
				json.put("Generated_Time",System.currentTimeMillis());
				argsData = json.toString();
				long resetPeriodinMilliseconds = System.currentTimeMillis() + (confirmationPeriodDays * 24 * 60 * 60 * 1000L);

				// mail template parameter breakdown
				AuthHeader header = handlerInfo.getURI().getAuthHeader();
				String loginUserEmail = "";

				if(header != null && header.getZaid() != null && header.getZuid() != null) {
					AccountsProto.Account.User user = (AccountsProto.Account.User) Accounts.getUserURI(header.getZaid(), header.getZuid()).addSubResource(Accounts.RESOURCE.USEREMAIL.table()).GET();
					if(user != null && user.getUserEmailCount() > 0) {
						for(UserEmail uEmail : user.getUserEmailList()) {
							loginUserEmail = uEmail.getEmailId();
							if(uEmail.getIsPrimary() && uEmail.getIsVerified()) {
								break;
							}
						}
					}
				}

				if(com.zoho.accounts.internal.util.Util.isValid(loginUserEmail))
					dataJson.put("current_user_mailId", loginUserEmail);

				// The digest is scoped to the group (zid type group) but uses the
				// ACCOUNT_INVITATION digest type.
				Digest.Builder digestBuilder = Digest.newBuilder().setZid(iamGroup.getZgid()).setExpiryTime(resetPeriodinMilliseconds)    .setZidType("group")
						.setEmailId(groupInv.getInviteEmailId()).setAppName(appName).setArgsData(argsData).setDigestType(DigestType.ACCOUNT_INVITATION.dbValue());
				AccountType accountType = AccountsConstants.AccountType.valueOf(iamAccount.getAccountType()); 

				SendMail sendMail = SendMail.getNewInstance(MailType.INVITE_GROUP,groupInv.getInviteEmailId(), accountType,dataJson);
				sendMail.setZaid(iamAccount.getZaid()).setAppName(appName).setDigestBuilder(digestBuilder);
				sendMail.send();

			}
		}
	}


	/**
	 * send mail notification when user reset password
	 * @param handlerInfo
	 */
	public static void sendPasswordResetNotificationMail(HandlerInfo handlerInfo)
	{
		// All failures are caught and logged, so a failing alert never fails the password write
		// that triggered it.
		try
		{
			// Defaults to true; any configured value other than true, in any case, turns the alert
			// off.
			boolean isEnabled = Boolean.valueOf(AccountsConfiguration.getConfiguration("send.passwordreset.notification", "true"));
			if(isEnabled)
			{
				AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
				Row userRow = adO.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
				IAMUser user = new IAMUser(userRow);
				AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow));
				// Client accounts and SSOP requests get no alert.
				if(!account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.toString()) && !HandlerUtil.isSSOPRequest()) //NO I18N
				{
					String appName = MailUtil.getAppName(handlerInfo.getURI());
					User alertUser = Util.USERAPI.getUserFromZUID(user.getZuid());
					long time = System.currentTimeMillis();
					AlertUtil.sendPasswordChangeAlert(alertUser, time, appName, account.getAccountType());
				}
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception while sending password reset notifcation email "+e);//NO I18N
		}
	}
	
	public static void sendOrgUserRoleChangeNotificationMail(HandlerInfo handlerInfo) throws Exception
	{
		// Every exception is caught and logged here, so a failing alert never fails the role
		// update.
		try
		{
			AccountsProto.Account.User oldUser = (AccountsProto.Account.User) handlerInfo.getOldMessage();
			AccountsDataObject.IAMUser iamUser = new AccountsDataObject.IAMUser(handlerInfo.getRow());
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			IAMAccount account = ado.getIAMAccount();
			boolean isOrg = account.getAccountType().equals(AccountType.ORG.name());
			// A missing old message counts as a role change, so a first write with a non-zero role
			// can still alert.
			boolean isRoleChanged = (oldUser == null) || (oldUser != null && oldUser.getUserRole() != iamUser.getUserRole());
			// Skips non-org accounts, users whose new role is 0 and updates that keep the role.
			if(!isOrg || (iamUser.getUserRole() == 0) || !isRoleChanged)
			{
				return ;
			}

			// -1 stands for no previous role when the old message is missing.
			int oldRole = oldUser != null ? oldUser.getUserRole() : -1;
			long zaid = IAMUtil.getLong(account.getZaid());
			User user = Util.USERAPI.getUserFromZUID(iamUser.getZuid());
			
			
			OrgPolicy policy = Util.ORGAPI.getOrgPolicy(zaid);
			// With no policy or a policy value of 0 nobody is notified.
			if(policy == null || policy.getNotifyOrgRoleChange() == 0) {
				return ;
			}
			
			// Policy values other than 1 and 2 send one alert to the account's contact.group.email
			// setting, and only when it holds a valid email address.
			if(policy.getNotifyOrgRoleChange() != 1 && policy.getNotifyOrgRoleChange() != 2) {
				AccountConfiguration config = (AccountConfiguration)RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid,"contact.group.email"));
				if(config != null && IAMUtil.isValidEmailId(config.getConfigValue()))
				{
					AlertUtil.sendOrgUserRoleChangeAlert(config.getConfigValue(), account.getDisplayName(), user.getContactEmail(), oldRole, iamUser.getUserRole(), null);
				}
			} else {
				// Recipients are the other users with role 2, plus role 1 when the policy is 1,
				// each with only their primary email attached.
				Criteria userCriteria = new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.NOT_EQUALS,iamUser.getZuid());
				Criteria superAdminCriteria = new Criteria(Accounts.RESOURCE.USER.USER_ROLE, 2);
				if(policy.getNotifyOrgRoleChange() == 1) {
					Criteria adminCriteria = new Criteria(Accounts.RESOURCE.USER.USER_ROLE, 1);
					superAdminCriteria.or(adminCriteria);
				}
				UserURI userUri = Accounts.getUserURI(account.getZaid());
				userUri.getQueryString().setCriteria(userCriteria.and(superAdminCriteria)).setOrderBy("USER_ROLE", false); // $NON-NLS-1$
				userUri.addSubResource(Accounts.RESOURCE.USEREMAIL.table(), new Criteria(Accounts.RESOURCE.USEREMAIL.IS_PRIMARY, true));
				
				// At most 27 users are fetched from offset 0.
				AccountsProto.Account.User[] admins = (AccountsProto.Account.User[]) RestProtoUtil.getAllMessages(userUri, 0, 27);
				// When exactly 27 users come back, only the first one in the role order is
				// alerted; otherwise each one with a contact email gets the alert.
				if(admins.length == 27) {
					User adminObj = ProtoToZliteUtil.toUser(admins[0]);
					AlertUtil.sendOrgUserRoleChangeAlert(adminObj.getContactEmail(), account.getDisplayName(), user.getContactEmail(), oldRole, iamUser.getUserRole(), adminObj.getFirstName());
				} else {
					for(AccountsProto.Account.User admin : admins) {
						User adminObj = ProtoToZliteUtil.toUser(admin);
						String toEmail = adminObj.getContactEmail(); 
						if(toEmail != null)  {
							AlertUtil.sendOrgUserRoleChangeAlert(toEmail, account.getDisplayName(), user.getContactEmail(), oldRole, iamUser.getUserRole(), adminObj.getFirstName());
						}
					}
				}
				
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception while sending org user role change notification",e);
		}
	}

	/**
	 * Picks the welcome or confirmation mail type for the user and sends it.
	 */
	public static void sendMail(IAMUser iamUser,IAMAccount iamAccount,IAMUserEmail iamUserEmail,String appName,boolean sendPassword,boolean isNewUser,HandlerInfo handlerInfo) throws Exception {

		// mType stays null, and nothing is sent, only for a non-creator who is not new, or who is
		// new with a verified email and no password to set.
		MailType mType = null;
		PartnerAccount partnerAccount = PartnerAccountUtil.getCurrentPartnerAccount();
		// Status 6 always yields W_PL_ACCOUNT, before creator, OTP or partner checks.
		if(iamUser.getUserStatus() == 6) {
			mType = MailType.W_PL_ACCOUNT;	
		} else if(iamUser.getZuid().equals(iamAccount.getCreatedBy())) { //account creator
			if(sendPassword) { //confirm mail with password link

				// OTP is decided per app; OTP types lead to a generated password being stored and
				// mailed below.
				if(MailUtil.isOTPEnabled(appName)) { // one time password
					mType = MailType.W_OTP_ACCOUNT;
				} else { //link to reset password
					mType = partnerAccount != null ? MailType.PARTNER_W_PL_ACCOUNT : MailType.W_PL_ACCOUNT;
				}	
			} else { //confirm mail
				// A verified creator gets the plain welcome; an unverified one gets the
				// confirmation type, in the partner variant when a partner account is current.
				mType = iamUserEmail.getIsVerified() ? MailType.W_ACCOUNT : (partnerAccount != null ? MailType.PARTNER_W_C_ACCOUNT : MailType.W_C_ACCOUNT);
			}
		} else { //Multisignin confirmation or Welcome

			// A non-creator gets a password mail only when both a password is needed and they
			// count as new.
			if(sendPassword && isNewUser) {
				if(MailUtil.isOTPEnabled(appName)) { // one time password
					mType = MailType.W_OTP_USER;
				} else {
					mType =  partnerAccount != null ? MailType.PARTNER_W_PL_USER : MailType.W_PL_USER;
				}
			} else {
				mType = (isNewUser && !iamUserEmail.getIsVerified()) ? (partnerAccount != null ? MailType.PARTNER_W_C_USER : MailType.W_C_USER) : null;
			}

		}
		if(mType != null) {
			JSONObject dataJson = new JSONObject();
			// For example first name Ann and last name Lee give Ann Lee; without a valid last name
			// the full name is just Ann.
			String fullName = iamUser.getFirstName()+((com.zoho.accounts.internal.util.Util.isValid(iamUser.getLastName())) ? " "+iamUser.getLastName() : "");
			dataJson.put(MailConstants.FULL_NAME.toString(),fullName);
			dataJson.put(MailConstants.FIRST_NAME.toString(), iamUser.getFirstName());
			dataJson.put(MailConstants.LAST_NAME.toString(), iamUser.getLastName());
			String accountName = com.zoho.accounts.internal.util.Util.isValid(iamAccount.getDisplayName()) ? iamAccount.getDisplayName() : iamAccount.getAccountName();
			dataJson.put(MailConstants.ACCOUNT_NAME.toString(), accountName);
			dataJson.put("SUPPORT_HELP_LINK", AccountsConfiguration.getConfiguration("support.help.link", "https://help.example/portal"));
			dataJson.put("SHOW_QRCODE", AccountsConfiguration.ATTACH_QRCODE_MAIL.toBooleanValue());
			dataJson.put("SUPPORT_EMAIL_ID", Util.getSupportEmailId(iamUser.getCountryCode()));
			dataJson.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images");
			// Verified emails hide the digest link and use the confirmation subject; unverified
			// ones show it.
			if(iamUserEmail.getIsVerified()) {
				dataJson.put("SHOW_DIGEST_URL",false);
				dataJson.put("subject", I18NUtil.getMessage("IAM.USER.MAIL.CONFIRMATION.SUBJECT"));
			} else {
				dataJson.put("SHOW_DIGEST_URL",true);
				// With a mobile table, CONFIRMED_USER is set to true only when the mobile is
				// verified and is left unset otherwise; without the table it is false.
				if(handlerInfo.getDataObject().containsTable(Accounts.RESOURCE.USERMOBILE.sqlname())) {
					IAMUserMobile mobile = new IAMUserMobile(handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USERMOBILE.sqlname(), handlerInfo.getRow()));
					if(mobile.getIsVerified()) {
						dataJson.put("CONFIRMED_USER", true);
						dataJson.put("subject", I18NUtil.getMessage("IAM.PROFILE.EMAIL.SEND.VERIFY.MAIL"));
					}
				} else {
					dataJson.put("CONFIRMED_USER", false);
				}
			}
			// Status 6 users also get the account creator's name, or primary email when the name
			// is invalid, as the admin shown in the mail.
			if(iamUser.getUserStatus() == 6) {
				dataJson.put("IMPORTED_USER", true);
				dataJson.put("ACCOUNT_NAME", accountName);
				if(com.zoho.accounts.internal.util.Util.isValid(iamAccount.getCreatedBy())) { 
					User admin = Util.USERAPI.getUser( IAMUtil.getLong(iamAccount.getCreatedBy()));
					if(admin != null) {
						dataJson.put("ADMIN_FULL_NAME",com.zoho.accounts.internal.util.Util.isValid(admin.getFullName()) ? admin.getFullName():admin.getPrimaryEmail());
						dataJson.put("ADMIN_EMAIL_ID", admin.getPrimaryEmail());
					}
				}
			} else {
				dataJson.put("IMPORTED_USER", false);
			}
			

			// mail template parameter breakdown
			AuthHeader header = handlerInfo.getURI().getAuthHeader();
			// Administrator is the shown name when no caller can be resolved from the auth header.
			String loginUserFullName ="Administrator";
			String loginUserEmail = "";
			if(header != null && header.getZaid() != null && header.getZuid() != null) {
				AccountsProto.Account.User user = (AccountsProto.Account.User) Accounts.getUserURI(header.getZaid(), header.getZuid()).addSubResource(Accounts.RESOURCE.USEREMAIL.table()).GET();
				if(user != null) {
					loginUserFullName = ProtoConverterUtil.getUserFullName(user.getFirstName(), user.getLastName());
					if(user.getUserEmailCount() > 0) {
						for(UserEmail uEmail : user.getUserEmailList()) {
							loginUserEmail = uEmail.getEmailId();
							if(uEmail.getIsPrimary() && uEmail.getIsVerified()) {
								break;
							}
						}
					}
				}
			}

			dataJson.put(MailConstants.LOGIN_USER_FIRST_NAME.toString(), loginUserFullName);
			dataJson.put(MailConstants.ACCOUNT_TYPE.toString(), iamAccount.getAccountType());
			dataJson.put(MailConstants.EMAIL_ID.toString(), iamUserEmail.getEmailId());

			// The user's registration IP wins over the request IP; the country falls back to US
			// when no IPInfo is found.
			String ipAddress = (com.zoho.accounts.internal.util.Util.isValid(iamUser.getRegistrationIpAddress())) ? iamUser.getRegistrationIpAddress() : HandlerUtil.getIPAddressFromURI();

			IPInfo ipf = IPInfo.getIPInfo(ipAddress);
			String countryCode = "US";
			if(ipf != null) {
				countryCode = ipf.getCountryCode();
			}
			dataJson.put(MailConstants.IP_COUNTRY.toString(), countryCode);
			dataJson.put(MailConstants.IP_ADDRESS.toString(), ipAddress);
			VO partnerConfig = partnerAccount != null ? partnerAccount.getConfigurations() : null;
			String abuseEmailId = AccountsConfiguration.getConfiguration("abuse.emailid", "abuse@mail.example");
			// A partner configuration can replace the abuse address, but only when it sets
			// iam.mail.abuse.emailid.
			if(partnerConfig != null) {
				String abuseConfig = partnerConfig.getProperty("iam.mail.abuse.emailid");
				abuseEmailId = abuseConfig != null ? abuseConfig : abuseEmailId;
			}
			dataJson.put("ABUSE_EMAILID", abuseEmailId);
			if(com.zoho.accounts.internal.util.Util.isValid(loginUserEmail))
				dataJson.put("current_user_mailId", loginUserEmail);

			// Digest logic starts here
			String serviceURL = com.zoho.accounts.internal.util.Util.getAppURL(appName);
			if(handlerInfo.getURI().hasQueryString()) {
				String confirm = handlerInfo.getURI().getQueryString().getParameter("confirm_redirect_url");
				if(confirm != null) {
					confirm = com.zoho.accounts.internal.util.Util.getAppURL(appName, confirm);
					confirm = com.adventnet.iam.IAMUtil.isTrustedDomain(confirm) ? confirm : null;
				}
				String squrl = handlerInfo.getURI().getQueryString().getParameter("serviceurl");
				String sqoldurl = handlerInfo.getURI().getQueryString().getParameter("service_url");
				if(confirm != null) {
					serviceURL = confirm;
				} else if(squrl != null) {
					serviceURL = com.zoho.accounts.internal.util.Util.getAppURL(appName, squrl);
				} else if(sqoldurl != null) {
					serviceURL = com.zoho.accounts.internal.util.Util.getAppURL(appName, sqoldurl);
				} 
			}
			Digest.Builder digestBuilder = null;
			int confirmationPeriodDays = MailUtil.getConfirmationPeriod(iamAccount.getZaid());

			// Only mail types with a URL get a digest; for the rest, digestBuilder stays null when
			// passed to SendMail.
			if(mType.hasURL()) {

				JSONObject json = new JSONObject();
				json.put(DigestParams.EMAIL_ID.dbValue(), iamUserEmail.getEmailId());
				json.put(DigestParams.ZAID.dbValue(), iamAccount.getZaid());
				json.put(DigestParams.ZUID.dbValue(), iamUser.getZuid());
				json.put(DigestParams.APP_NAME.dbValue(), appName);
				json.put("Generated_Time",System.currentTimeMillis());
				String argsData = json.toString();

				// Same day-to-millisecond arithmetic as the invitation digests, using the
				// account's confirmation period.
				long resetPeriodinMilliseconds = System.currentTimeMillis() + (confirmationPeriodDays * 24 * 60 * 60 * 1000L);

				digestBuilder = Digest.newBuilder().setZid(iamUser.getZuid()).setExpiryTime(resetPeriodinMilliseconds).setArgsData(argsData).setZidType("user")
						.setEmailId(iamUserEmail.getEmailId()).setAppName(appName).setServiceUrl(serviceURL).setDigestType(DigestType.ACCOUNT_CONFIRMATION.dbValue());
			}

			// valueOf throws IllegalArgumentException for an account type string that names no
			// AccountType constant.
			AccountType accountType = AccountsConstants.AccountType.valueOf(iamAccount.getAccountType());

			SendMail sendMail = SendMail.getNewInstance(mType,iamUserEmail.getEmailId(), accountType, dataJson);

			sendMail.setZaid(iamAccount.getZaid()).setAppName(appName).setLanguage(I18NUtil.getLanguageCode(iamUser.getLanguageCode(),iamUser.getLanguageVariant())).setDigestBuilder(digestBuilder);
			// EXPIRY_DAYS is passed as optional data, so the template sees the period even when no
			// digest is attached.
			sendMail.addOptData(MailConstants.EXPIRY_DAYS.toString(), confirmationPeriodDays);
			// Client-portal mails are flagged with the portal's ZAAID, and get the server URL only
			// when a current request exists.
			if(DataHandler.getInstance().isClientPortal() && com.zoho.accounts.internal.util.Util.isValid(ClientPortalUtil.getCurrentZAID())) {
				sendMail.setIsClientPortalMail(true);
				sendMail.setZaaid(ClientPortalUtil.getCurrentZAAID());
				if(IAMUtil.getCurrentRequest() != null){
					String serverURL = com.zoho.accounts.internal.util.Util.getServerURL(IAMUtil.getCurrentRequest(),true);
					sendMail.setPortalServerURL(serverURL);
				}
			}
			// Any failure while reading the request's state parameter is logged and ignored, so
			// the mail is still sent.
			try {
				if(IAMUtil.getCurrentRequest() != null) {
					Object stateJson = IAMUtil.getCurrentRequest().getAttribute("GOOGLE_STATE_PARAM");
					if(stateJson != null && stateJson instanceof JSONObject) {
						String state = ((JSONObject)stateJson).optString("source");
						// When the state's source is DRIVE, the mail records the user's identity
						// provider name.
						if("DRIVE".equals(state)) {
							sendMail.setIdp(AccountsConstants.IdentityProvider.valueOfInt(new IAMUser(handlerInfo.getRow()).getIdp()).name());
						}
					}
				}
			} catch(Exception e) {
				LOGGER.log(Level.WARNING, "Exception while fetching g_source param. Exception :: ", e);
			}
			// A fresh one-time password is POSTed as the user's password before the send, so the
			// mailed value is the stored one; if the POST throws, no mail goes out.
			if(mType.isOTP()) { // OTP Login
				String otp = MailUtil.Generator.Password.generate();
				Password pass =  Password.newBuilder().setPassword(otp).setIsOneTimePassword(true).setIsPasswordExpired(false).build();
				Accounts.getPasswordURI(iamAccount.getZaid(), iamUser.getZuid()).POST(pass);
				sendMail.addOptData("ONE_TIME_PASSWORD", otp);
				sendMail.addOptData("PORTAL_URL", MailUtil.getPortalUrl(appName, iamAccount.getZaid()));
			}
			sendMail.send();
		}
	}


	/*
	 * Sends the service org invitation by mail, or by SMS when the invited id is a mobile number
	 */
	public static void sendSorgInvitation(HandlerInfo handlerInfo) throws Exception {

		// The else branch logs only when mail is disabled or the URI is null; an invitation row
		// failing the flag or status test is skipped without logging.
		if(MailUtil.isMailEnabled(handlerInfo.getURI()) && handlerInfo.getURI() != null) {

				Row row = handlerInfo.getRow();

				AccountsDataObject.IAMServiceOrgInvitation accountInv = new AccountsDataObject.IAMServiceOrgInvitation(row);

				// Mails only rows with the send-mail flag and a status of exactly 0; a null status
				// is skipped.
				if((accountInv.getSendMail())  && (accountInv.getStatus() !=null) &&  (accountInv.getStatus() == 0) ) {
					URI uri = handlerInfo.getURI();

					AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();

					IAMServiceOrg sorg = adO.getIAMServiceOrg();

					// The sub-service row, found as the parent of the invitation row, supplies the
					// org type used for the digest args and the template.
					IAMServiceOrgSubService serviceOrgsubS = new AccountsDataObject.IAMServiceOrgSubService(adO.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(), row));

					String appName = MailUtil.getAppName(uri);
					String appDisplayName = MailUtil.getAppDisplayName(uri);

					uri = handlerInfo.getURI();
					String usrEmail = accountInv.getEmailId();

					// Args come from the URI attribute, then the row, else an empty object, so
					// serviceArgsDataJSON is never null below.
					String serviceArgsData = (String) handlerInfo.getURI().getAttribute("invitation_argsdata_original_value");
					JSONObject serviceArgsDataJSON = null;
					if (com.adventnet.iam.IAMUtil.isValid(serviceArgsData)) {
						serviceArgsDataJSON = new JSONObject(serviceArgsData);
					} else if (com.adventnet.iam.IAMUtil.isValid(accountInv.getArgsData())) {
						serviceArgsDataJSON = new JSONObject(accountInv.getArgsData());
					}else{
						serviceArgsDataJSON = new JSONObject();
					}

					JSONObject dataJson;
					if(uri.hasAttribute("CUSTOM_PARAM") && uri.getAttribute("CUSTOM_PARAM") instanceof JSONObject){
						dataJson = new JSONObject(((JSONObject)uri.getAttribute("CUSTOM_PARAM")).toString());
					}else{
						dataJson = new JSONObject();
					}

					// mail template parameter breakdown
					AuthHeader header = uri.getAuthHeader();
					String adminEmailId = "";
					String adminUserFullName = null;
					if(header != null && header.getZaid() != null && header.getZuid() != null) {
						AccountsProto.Account.User userProto = (AccountsProto.Account.User) Accounts.getUserURI(header.getZaid(), header.getZuid()).addSubResource(Accounts.RESOURCE.USEREMAIL.table()).GET();
						if(userProto != null) {
							adminUserFullName = ProtoConverterUtil.getUserFullName(userProto.getFirstName(), userProto.getLastName());
							if(userProto.getUserEmailCount() > 0) {
								for(UserEmail uEmail : userProto.getUserEmailList()) {
									adminEmailId = uEmail.getEmailId();
									if(uEmail.getIsPrimary() && uEmail.getIsVerified()) {
										break;
									}
								}
							}
						}
					}
					dataJson.put("ADMIN_FULL_NAME", com.zoho.accounts.internal.util.Util.isValid(adminUserFullName) ? adminUserFullName : adminEmailId);
					dataJson.put("ADMIN_EMAIL_ID",  adminEmailId);

					if(serviceArgsDataJSON != null && serviceArgsDataJSON.has("ORG_NAME")){
						dataJson.put(MailConstants.ACCOUNT_NAME.toString(), serviceArgsDataJSON.getString("ORG_NAME"));
					}else{
						dataJson.put(MailConstants.ACCOUNT_NAME.toString(), com.zoho.accounts.internal.util.Util.isValid(sorg.getOrgName()) ? sorg.getOrgName() : (adminUserFullName+"'s Org"));
					}
					// Service org invitations always use the PERSONAL account type for template
					// data and mail.
					dataJson.put(MailConstants.ACCOUNT_TYPE.toString(), AccountsConstants.AccountType.PERSONAL);
					dataJson.put(MailConstants.EMAIL_ID.toString(), usrEmail);
					dataJson.put(MailConstants.FIRST_NAME.toString(), accountInv.getFirstName());
					dataJson.put(MailConstants.LAST_NAME.toString(), accountInv.getLastName());
					String abuseEmailId = AccountsConfiguration.getConfiguration("abuse.emailid", "abuse@mail.example");
					dataJson.put("ABUSE_EMAIL", abuseEmailId);
					String ipAddress = com.zoho.accounts.internal.util.Util.isValid(accountInv.getIpAddress()) ? accountInv.getIpAddress() : HandlerUtil.getIPAddressFromURI();
					dataJson.put(MailConstants.IP_ADDRESS.toString(), ipAddress);
					// EXPIRY_DAYS from the args is kept only within 1 to 30; e.g. 45 or 0 falls
					// back to the configured confirmation period, and 10 stays 10.
					int expiryDays = -1;
					if(serviceArgsDataJSON.has(MailConstants.EXPIRY_DAYS.toString())){
						expiryDays = serviceArgsDataJSON.getInt(MailConstants.EXPIRY_DAYS.toString());
					}
					if(expiryDays == -1 || expiryDays <= 0 || expiryDays > 30){// 30 days is the maximum expiry limit for mobile or email invites
						expiryDays = AccountsConfiguration.CONFIRMATION_PERIOD.toIntValue();
					}
					dataJson.put(MailConstants.EXPIRY_DAYS.toString(), expiryDays);
					dataJson.put("APP_NAME", appName);
					dataJson.put("APP_DISPLAY_NAME", appDisplayName);
					
					dataJson.put("IS_SERVICEORG", true);

					dataJson.put("INVITATION_SUBJECT_I18N_KEY", "IAM.MAIL.SORG.INVITE.SUBJECT");
					
					User iamUser = Util.USERAPI.getUser(usrEmail);				
					dataJson.put("SUPPORT_EMAIL", Util.getSupportEmailId(iamUser));
					// invitation_language in the args wins; otherwise the invitee's language and
					// country are used when the invitee exists.
					String language = serviceArgsDataJSON.optString("invitation_language", null);
					String localeLanguage = com.adventnet.iam.IAMUtil.isValid(language) ? I18NUtil.getLocale(language).toString() : null;
					if(iamUser != null && !com.adventnet.iam.IAMUtil.isValid(localeLanguage)){
						String country = iamUser.getCountry();
						Locale lLanguage = I18NUtil.getLocale(iamUser.getLanguage(), country);
						localeLanguage = (lLanguage != null) ? lLanguage.toString() : iamUser.getLanguage();
					}	

					JSONObject argsJSON = new JSONObject();
					// The invitation's accept URL becomes the digest's service URL.
					String fromUrl = accountInv.getAcceptUrl();

					if (com.adventnet.iam.IAMUtil.isValid(serviceArgsDataJSON)) {
						// Same allowed keys as account invitations, plus ADD_TO_ORG.
						String keysToCopy[] = { AccountsConstants.DigestParams.ACCEPT_CALLBACK_URL.dbValue(),
								AccountsConstants.DigestParams.REJECT_CALLBACK_URL.dbValue(),
								AccountsConstants.DigestParams.ZAAID.dbValue(),
								AccountsConstants.DigestParams.ROLE.dbValue(),
								AccountsConstants.DigestParams.ZSOID.dbValue(),
								AccountsConstants.DigestParams.FULL_NAME.dbValue(),
								AccountsConstants.DigestParams.DISPLAY_NAME.dbValue(),
								AccountsConstants.DigestParams.IS_ACCOUNT_MEMBER.dbValue(),
								AccountsConstants.DigestParams.OAUTH_CLIENT_ZID.dbValue(),
								AccountsConstants.DigestParams.ADD_TO_ORG.dbValue()};
						
						Util.copyJSONProperties(serviceArgsDataJSON, argsJSON, keysToCopy);
						
						// Same role rule as account invitations but without requiring the current
						// user to belong to the inviting account: role 1 or 2 may grant roles, and
						// only role 2 may grant role 2.
						if(serviceArgsDataJSON.has(AccountsConstants.DigestParams.ZA_USER_ROLE.dbValue()))
						{
							int userRole = AccountsUtil.getInt(serviceArgsDataJSON.get(AccountsConstants.DigestParams.ZA_USER_ROLE.dbValue()));
							User alternateUser = IAMUtil.getCurrentUser();
							int currentUserRole = -1;
							if(alternateUser != null)
							{
								currentUserRole = alternateUser.getUserRole();
							}
							boolean isAdmin = currentUserRole == 2 || currentUserRole == 1; 
							if(!isAdmin || (userRole == 2 && (currentUserRole != 2)))
							{
							   throw new IAMException(IAMException.IAMErrorCode.ACL01);
							}
							argsJSON.put(AccountsConstants.DigestParams.ZA_USER_ROLE.dbValue(), userRole);
						}
					
						if (serviceArgsDataJSON.has(AccountsConstants.DigestParams.APP_NAME.dbValue())) {
							appName = serviceArgsDataJSON.getString(AccountsConstants.DigestParams.APP_NAME.dbValue());
							argsJSON.put(AccountsConstants.DigestParams.APP_NAME.dbValue(), appName);
							dataJson.put("APP_NAME", appName);
						}
						// REPLY_TO is passed to the mail as its reply-to value.
						if(serviceArgsDataJSON.has("REPLY_TO")){
							dataJson.put("reply-to", serviceArgsDataJSON.getString("REPLY_TO"));
						}
						
						if(serviceArgsDataJSON.has("TEMPLATE_PARAMS")) {
							JSONObject allowedTemplatejson = new JSONObject();
							JSONObject templatePrams = serviceArgsDataJSON.getJSONObject("TEMPLATE_PARAMS");
							Iterator<?> keys = templatePrams.keys();
							while(keys.hasNext()) {
								String key = (String) keys.next();
								String value = (String)templatePrams.get(key);
								if(com.zoho.accounts.internal.util.Util.isValid(value) && com.zoho.accounts.internal.util.Util.isSafeString(value))
									allowedTemplatejson.put(key, value);
							}
							dataJson.put(AccountsConstants.DigestParams.TEMPLATE_PARAM.dbValue(),allowedTemplatejson);
						}
						
						// As for account invitations, custom content without ${ztpl.ACCEPT_URL}
						// aborts the whole invitation with Z105.
						if(serviceArgsDataJSON.has("message")) {
							JSONObject messageJSON = serviceArgsDataJSON.getJSONObject("message");
							if(messageJSON.has("sender")) dataJson.put("sender",messageJSON.getString("sender"));
							if(messageJSON.has("subject")) dataJson.put("subject", messageJSON.getString("subject"));
							
							String content = messageJSON.getString("content");
							dataJson.put("message", content);
							if(!content.contains("${ztpl.ACCEPT_URL}")) {
								LOGGER.log(Level.WARNING, "ACCEPT_URL missing in Mail Content : {0}",content);
								throw new ResourceException(ResourceException.ResourceErrorCode.Z105,"`ACCEPT_URL` not present in the Mail Content");
							}
						}
							
						if(serviceArgsDataJSON.has(AccountsConstants.DigestParams.ZOID.dbValue())) {
							argsJSON.put(AccountsConstants.DigestParams.ZOID.dbValue(), serviceArgsDataJSON.getString(AccountsConstants.DigestParams.ZOID.dbValue()));
						}
					}

					// Expiry is read back from the template data, so the clamped value from above
					// drives the digest too.
					int confirmationPeriodDays = dataJson.getInt(MailConstants.EXPIRY_DAYS.toString());
					long resetPeriodinMilliseconds = System.currentTimeMillis() + (confirmationPeriodDays * 24 * 60 * 60 * 1000L);

					argsJSON.put(DigestParams.ORG_TYPE.dbValue(), serviceOrgsubS.getSubOrgType().intValue());

					// is_network can only come from CUSTOM_PARAM, since nothing else here writes
					// that key.
					if(dataJson.has("is_network") && dataJson.getBoolean("is_network")) {
						argsJSON.put("is_network", true);
					}

					if(uri.hasAttribute("use.appservice.logo") && (boolean)uri.getAttribute("use.appservice.logo")){
						argsJSON.put(DigestParams.USE_APPSERVICE_LOGO.dbValue(), true);
						dataJson.put(DigestParams.USE_APPSERVICE_LOGO.dbValue(), true);
					}else{
						dataJson.put(DigestParams.USE_APPSERVICE_LOGO.dbValue(), false);
					}
				
					// The digest is scoped to the service org (zid type sorg) with the args built
					// above.
					Digest.Builder digestBuilder = Digest.newBuilder().setZid(sorg.getZsoid()).setServiceUrl(fromUrl).setExpiryTime(resetPeriodinMilliseconds)    .setZidType("sorg")
							.setEmailId(accountInv.getEmailId()).setAppName(appName).setDigestType(DigestType.ACCOUNT_INVITATION.dbValue()).setArgsData(argsJSON.toString());

					// When the sub-org type maps to an OrgType, its service name replaces the app
					// name on the digest.
					OrgType ot = OrgType.valueOf(serviceOrgsubS.getSubOrgType(), true, false);
					if(ot != null) {
						digestBuilder.setAppName(ot.getServiceName());
					}

					// Mobile-format ids go out as SMS and the method returns, so no mail is ever
					// sent to them; the inner flag check always holds here because the outer
					// condition already required it.
					if(IAMUtil.isValidIAMMobileFormat(usrEmail)) {
						if(accountInv.getSendMail()) {
							long zsoid = IAMUtil.getLong(sorg.getZsoid());
							String invitedBy = IAMUtil.getCurrentUser() != null ? IAMUtil.getCurrentUser().getZuid() : sorg.getCreatedBy();
							Invitation invitation = new Invitation(zsoid, accountInv.getEmailId(), 0, null, accountInv.getAcceptUrl(), accountInv.getRejectUrl());
							invitation.setInvitedBy(invitedBy);
							invitation.setAppName(ot.getServiceName());
							invitation.setOrgName(sorg.getOrgName());
							SmsHandler.sendInvitation(handlerInfo, digestBuilder, localeLanguage, invitation, accountInv.getSendMail());
						}
						return;
					}

					SendMail sendMail = null;
					// A TEMPLATE_ID uses the service org's custom template when it has a file;
					// otherwise the default INVITE_ACCOUNT mail is built.
					if(serviceArgsDataJSON != null && serviceArgsDataJSON.has("TEMPLATE_ID")) {
						long templateID = serviceArgsDataJSON.getLong("TEMPLATE_ID");
						if(ot != null) {
							InvitationTemplate tpl = Util.serviceOrgAPI.getInvitationTemplate(ot.getType(), sorg.getZsoid(),templateID);
							if(tpl != null && tpl.getFile() != null) {
								sendMail = SendMail.getNewInstance(MailType.INVITE_ACCOUNT,tpl,accountInv.getEmailId(), AccountsConstants.AccountType.PERSONAL, dataJson);
							}
						}
					} 

					if(sendMail == null) {
						sendMail = SendMail.getNewInstance(MailType.INVITE_ACCOUNT,accountInv.getEmailId(), AccountsConstants.AccountType.PERSONAL, dataJson);
					}

					// The mail is sent under the system zaid rather than an account id.
					sendMail.setZaid("system");
					sendMail.setAppName(appName).setDigestBuilder(digestBuilder).setLanguage(localeLanguage);
					
					// A custom message is sent as an operation mail; every other invitation uses
					// the standard send.
					if(dataJson.has("message")) {
						sendMail.sendOperationMail();
					} else {
						sendMail.send();
					}
				}
		}else{
			LOGGER.log(Level.INFO," Send mail is set as False ",handlerInfo.getURI());
		}
	}

}

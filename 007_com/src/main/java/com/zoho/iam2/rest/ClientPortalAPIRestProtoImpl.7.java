package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ISCScope;
import com.adventnet.iam.ISCTicket;
import com.adventnet.iam.User;
import com.adventnet.iam.api.ClientPortalDeprecatedApi;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.TemplateMessageProto;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class ClientPortalAPIRestProtoImpl extends Cacheable implements ClientPortalDeprecatedApi {

	private static final Logger LOGGER = Logger.getLogger(ClientPortalAPIRestProtoImpl.class.getName());

	/**
	 * Rejects non-client accounts and batches over 500 before anything changes. A null array fails
	 * on length before the try, and an empty array returns true.
	 */
	public boolean deleteUsers(String zaid, String[] emailormobiles) throws IAMException {
		if(!ClientPortalUtil.isClientAccount(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if(emailormobiles.length > 500) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		User user = null;
		try {
		// Users are handled one by one with no rollback, so a failure part way leaves the earlier
		// users closed while the method returns false.
		for(String emailormobile : emailormobiles) {
			user = Util.clientPortalAPI.getUser(zaid,emailormobile);
			if(user == null) {
				// This IAMException is thrown inside the try, so the catch below logs it and the
				// caller gets false rather than U101.
				throw new IAMException(IAMException.IAMErrorCode.U101);
			}
			// The user status is set to 2 first, and only then is the user deleted with the
			// close-account migration attribute set.
			RestProtoUtil.PUT(Accounts.getUserURI(zaid, user.getZuid()), AccountsProto.Account.User.newBuilder().setUserStatus(2).build());
			Accounts.UserURI uuri = Accounts.getUserURI(zaid, user.getZuid());
			uuri.addAttribute(AccountsInternalConst.Attributes.CLOSE_ACCOUNT_MIGRATION_MODE.getValue(), "true");
			RestProtoUtil.DELETE(uuri);

		}
		return true;
		} catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception occured",e);
		}
		return false;
	}

	/**
	 * Returns false when clientId is not valid, the client is missing or the client type is not JS
	 * based. Only ResourceException becomes Z101.
	 */
	public boolean updateJSDomain(String clientId, String[] jsDomains) throws IAMException {
		try {
			if(Util.isValid(clientId)) {
				String zaid = OAuth2Util.getOAuthGroupForClientID(clientId);
				if(!ClientPortalUtil.isClientAccount(zaid)){
					throw new IAMException(IAMException.IAMErrorCode.O101);
				}
				OAuthResourceProto.OAuthAppGroup.OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
				if(client != null && AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(client.getClientType()).isJSBased()){
					// Every existing JS domain is deleted before the new list is written, so an
					// empty array leaves the client with none. A failure in the loop leaves only
					// some domains added.
					OAuthResource.getOAuthJavaScriptDomainsURI(client.getParent().getOauthAppGroupId(), client.getClientId()).DELETE();
					for(String domain: jsDomains) {
                        // Each domain is addressed by its computed permalink, so two inputs with
                        // the same permalink write the same sub-resource.
                        OAuthResource.getOAuthJavaScriptDomainsURI(client.getParent().getOauthAppGroupId(), client.getClientId(),AccountsUtil.computeAutoPermaLink(domain)).POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains.newBuilder().setDomain(domain).build());
					}
					return true;
				}
			}
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING,"Exception while updating js domains",e);
			throw new IAMException(IAMException.IAMErrorCode.Z101,e.getErrorMessage());
		}
		return false;
	}

	public ISCTicket validateAndGetAsISCTicket(String zaid, String authtoken) throws IAMException {
		// The id is converted through getPortalZaid before the client-account check, so both forms
		// of the id are accepted.
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid)){
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		AccountsProto.Account.User.AuthToken authToken = (AccountsProto.Account.User.AuthToken)RestProtoUtil.GET(Accounts.getAuthTokenURI(zaid,"_@DOUBLE_SLASH@",authtoken).addSubResource(Accounts.RESOURCE.AUTHTOKENSCOPE.table()));
		// Returns null both for an unknown token and for a token whose type is not authtoken,
		// compared case-insensitively.
		if(authToken == null) {
			return null;
		} else if(AccountsConstants.TokenType.authtoken.dbValue().equalsIgnoreCase(authToken.getTokenType())) {
			List<ISCScope> iscScopeIdList = new ArrayList<>();
			if(authToken.getAuthTokenScopeCount() > 0 && authToken.getAuthTokenScopeList() != null ) {
				List<AccountsProto.Account.User.AuthToken.AuthTokenScope> scopes = authToken.getAuthTokenScopeList();
				for(AccountsProto.Account.User.AuthToken.AuthTokenScope iscs : scopes) {
					// Scope ids go through a string to reach the int that getISCScope takes.
					int scopeID = IAMUtil.getInt(String.valueOf(iscs.getScopeId()));
					iscScopeIdList.add(CSPersistenceAPIImpl.getISCScope(scopeID));
				}
			}
			return new ISCTicket(IAMUtil.getLong(authToken.getParent().getZuid()), authtoken, null, -1L, "false", iscScopeIdList, null);
		}
		return null;
	}

	public boolean isClientPortal(String zid) throws IAMException {
		// This call is refused with CP105 whenever a current user is set.
		if (IAMUtil.getCurrentUser() != null) {
			throw new IAMException(IAMException.IAMErrorCode.CP105);
		}
		try{
			// A portal is reported only when the id maps to a portal zaid. Lookup failures become
			// Z101.
			return RestProtoUtil.getPortalZAIDFromZAAID(zid) != null;
		} catch(ResourceException re) {
			throw new IAMException(IAMException.IAMErrorCode.Z101,re);
		}
	}

	public String getZAIDfromZAAID(String zaaid) throws IAMException {
		String zaid = null;
		// Returns null without a lookup when zaaid is not valid.
		if(Util.isValid(zaaid)) {
			zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		}
		return zaid;
	}

	/**
	 * Creates the portal based on the corresponding org type.
	 * 
	 * @param orgType     - type of the org
	 * @param zaid - zaid or zaaid of the portal account; a new account is created when it is not valid
	 * @param screenName - the screenName of the organization
	 * @param displayName - display name of the organization
	 * @return the portal id of the organization which will be internally used.
	 * @throws IAMException if any exception occurs while creating portal
	 */
	@Override
	public String createPortal(int orgType, String zaid, String screenName, String displayName) throws IAMException {
		return createPortal(orgType,null,zaid,screenName,displayName);
	}

	@Override
	public String createPortal(int orgType, String zsoidOrZaaid, String zaid, String screenName, String displayName) throws IAMException {
		return createPortal(orgType, zsoidOrZaaid, zaid, screenName, displayName, null);
	}

	/**
	 * Creates the portal based on the corresponding org type.
	 * 
	 * @param orgType     - type of the org
	 * @param zsoidOrZaaid - zsoid or zaaid of the organization, stored in the portal mapping
	 * @param zaid - zaid or zaaid of the portal account; a new account is created when it is not valid
	 * @param screenName - the screenName of the organization
	 * @param displayName - display name of the organization
	 * @param adminEmailAddress - admin email id
	 * @return the portal id of the organization which will be internally used.
	 * @throws IAMException if any exception occurs while creating portal
	 */
	public String createPortal(int orgType, String zsoidOrZaaid, String zaid, String screenName, String displayName, String adminEmailAddress) throws IAMException {
		return createPortal(orgType, zsoidOrZaaid, zaid, screenName, displayName, adminEmailAddress, false);
	}

	public String createPortal(int orgType, String zsoidOrZaaid, String zaid, String screenName, String displayName, String adminEmailAddress, boolean isOldModelPortalCreation) throws IAMException {

		Pattern pattern = ClientPortalUtil.getPattern(ClientPortalUtil.ClientPortalPattern.SKIP_USER_CHECK_ORGTYPE.getConfigName());
		// The current user check runs only when the pattern is configured and the org type does
		// not match it. With no pattern configured the check is skipped.
		if (Util.isValid(pattern) && (!pattern.matcher(String.valueOf(orgType)).matches())){
			ClientPortalUtil.currentUserCheck();
		}

		/**
		 * zsoidOrZaaid is validated for the portal mapping unless the org type
		 * is configured to skip the mapping.
		 */
		Map<String, Object> validatedZsoidOrZaaidMap = null;

		Pattern skipPortalMappingPattern = ClientPortalUtil.getPattern(ClientPortalUtil.ClientPortalPattern.SKIP_PORTAL_MAPPING_CREATEPORTAL_API.getConfigName());
		// The zsoid or zaaid is validated only when the skip pattern is configured, the org type
		// does not match it and an id is given. Otherwise the map stays null and no mapping is
		// stored later.
		if (Util.isValid(skipPortalMappingPattern) && (!skipPortalMappingPattern.matcher(String.valueOf(orgType)).matches()) && Util.isValid(zsoidOrZaaid)) {
			validatedZsoidOrZaaidMap = ClientPortalUtil.validateZsoidOrZaaid(orgType, zsoidOrZaaid);
		}

		String portalId = null;
		// The validation result decides the app-account type when present. Otherwise it comes from
		// the org type alone.
		boolean isAppAccountType = validatedZsoidOrZaaidMap != null ? (Boolean)validatedZsoidOrZaaidMap.get("isAppAccountType") : AccountsConstants.OrgType.isAppAccountType(orgType);
		
		boolean isServiceOrgSpaceNeeded = ServiceOrgUtil.getconvertedOrgTypeDetails(orgType, isAppAccountType, true).isServiceOrgSpaceNeeded();
		if (isAppAccountType && !isServiceOrgSpaceNeeded) {
			String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, isAppAccountType , true);
			LOGGER.log(Level.WARNING, "Resource Space not configured for the ServiceOrg. Org Type:{0} and zsoidOrZaaid:{1}", new Object[]{orgType, zsoidOrZaaid});
			// A missing service org space is only logged unless the service is configured to throw
			// CP123.
			if (Boolean.parseBoolean(AppConfiguration.getConfiguration(serviceName, AppConfiguration.Config.THROW_ERROR_SORGSPACE_UNRESERVED_APPACCOUNT))) {
				throw new IAMException(IAMException.IAMErrorCode.CP123);
			}
		}

        // In the old model a new CLIENT account is always created, the zaid argument is ignored,
        // and that account id becomes the portal id.
        if (isOldModelPortalCreation) {
            portalId = RestProtoUtil.POST(Accounts.getAccountURI(),
                  AccountsProto.Account.newBuilder().setAccountName(screenName).setDisplayName(displayName)
                      .setAccountType(AccountsConstants.AccountType.CLIENT.name()).build()).getResourceInstance();
            ClientPortalUtil.setCurrentZAID(portalId);
        } else {

            // When zaid is not valid a new CLIENT account is created. Otherwise a zaaid is
            // converted to its zaid, and an unmapped id is used as given.
            if (!Util.isValid(zaid)) {
                zaid = RestProtoUtil
                    .POST(Accounts.getAccountURI(),
                        AccountsProto.Account.newBuilder().setAccountName(screenName).setDisplayName(displayName)
                            .setAccountType(AccountsConstants.AccountType.CLIENT.name()).build())
                    .getResourceInstance();
            } else {
                String newZaid = RestProtoUtil.getZAIDFromZAAID(zaid);
                zaid = Util.isValid(newZaid) ? newZaid : zaid;
            }

            if (!ClientPortalUtil.isClientAccount(zaid)) {
                throw new IAMException(IAMException.IAMErrorCode.O101);
            }
            ClientPortalUtil.setCurrentZAID(zaid);
            User user = IAMUtil.getCurrentUser();
            AppAccount appAccount = new AppAccount();
            // A non-numeric zaid makes parseLong throw NumberFormatException here.
            appAccount.setZOID(Long.parseLong(zaid));
            appAccount.setOrgType(orgType);
            appAccount.setOrgName(displayName);
            appAccount.setScreenName(screenName);
            // The creator is recorded only when a current user is set.
            if (Util.isValid(user)) {
                appAccount.setCreatedBy(Long.parseLong(user.getZuid()));
            }
            AppAccountPortalAPIRestProtoImpl appAccPor = new AppAccountPortalAPIRestProtoImpl();
            long zaaid = appAccPor.addAppAccount(orgType, appAccount);
            ClientPortalUtil.setCurrentZAAID(String.valueOf(zaaid));
            // In the new model the returned portal id is the new zaaid, not the zaid.
            portalId = String.valueOf(zaaid);
        }

		/**
		 * The portal mapping is stored only for non app-account types or for
		 * app accounts that need a service org space.
		 */
		try {
			if (validatedZsoidOrZaaidMap != null && (!isAppAccountType || (isAppAccountType && isServiceOrgSpaceNeeded))) {
				ClientPortalUtil.addPortalMapping(orgType, zsoidOrZaaid, portalId, validatedZsoidOrZaaidMap);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error while storing portal mapping for orgtype: " + orgType + " zsoidOrZaaid: " + zsoidOrZaaid, e);
		}

		if (Util.isValid(adminEmailAddress)) {
			try {
				boolean isAdminEmailUpdated = addClientPortalConfiguration(portalId, AccountsInternalConst.ClientPortalConfiguration.ADMIN_EMAILID.getConfigName(),
						adminEmailAddress);
				LOGGER.log(Level.INFO, "Admin email {0} result {1} for portalId {2}", new Object[] {adminEmailAddress, isAdminEmailUpdated, portalId});
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Error while storing portal admin.emailId " + adminEmailAddress, e);
			}
		}

		return portalId;
	}

	/**
	 * Adds user to a portal/application with the specified role.
	 *<br><br>
	 * @param orgType  type of the organisation.
	 * @param zaaid  identifier of the portal/application.
	 * @param roleName name of the role to assign; "User" when not valid.
	 * @param emailId email address of the user.
	 * @param password The user password to be set after user is added.
	 * @param firstName Firstname of the user.
	 * @param lastName Lastname of the user.
	 * @param displayName name shown in the portal.
	 * @param country country of the user.
	 * @param language language of the user.
	 * @param timezone timezone that's set for a user.
	 * @param ipAddress ip in which the user is created.
	 * @param referrer referrer of the user creation.
	 * @param userAgent user agent of the user creation.
	 * @param tm template message used for the invitation mail.
	 * @param sendMail whether an invitation mail is sent.
	 * @return userId of the user in Accounts.
	 * @throws IAMException AA115 if no app is found for the org type, AA105 if the role is not found, U104 for an invalid email, AA128 if the user is already a member.
	 */
	public String adduser(int orgType, String zaaid, String roleName, String emailId, String password, String firstName,
			String lastName, String displayName, String country, String language, String timezone, String ipAddress, String referrer,String userAgent, TemplateMessageProto.TemplateMessage tm, boolean sendMail) throws IAMException {

		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, zaaid);
		AccountsProto.Account account = (AccountsProto.Account)validatedMap.get("account");
		String zaid = account.getZaid();
		boolean isZaaidModel = (Boolean)validatedMap.get("isZaaidModel");

		String zuid = null;	

		String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
		if (!Util.isValid(appName)) {
			LOGGER.log(Level.WARNING, "App not found for the passed orgType {0}", new Object[] { orgType });
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}

		// Templates are checked before any user is created, so a bad template fails without side
		// effects.
		if (sendMail) {
			/**
			 * Validating Templates
			 */
			ClientPortalUtil.validateTemplateMessage(appName, tm, SendMail.MailType.INVITE_PORTAL_ACCOUNT);
		}

		// An invalid role name falls back to "User". An unknown role then fails with AA105 before
		// any user is added.
		if (!Util.isValid(roleName)) {
			roleName = "User";
		}

		String zarid = ProtoUtil.getZarid(appName, roleName, false);
		if (zarid == null) {
			LOGGER.log(Level.WARNING, "The roleName not found {0}", new Object[] { roleName });
			throw new IAMException(IAMException.IAMErrorCode.AA105);
		}

		// Without the zaaid model the user is added straight to the zaaid account. No membership
		// is created in this branch, and the invitation gets zaaid as the account with a null
		// portal id.
		if (!isZaaidModel) {
			zuid = addUser(zaaid, emailId, password, firstName, lastName, displayName,country, language, timezone, ipAddress, referrer, userAgent,false);

			if (sendMail) {
				ClientPortalUtil.sendInvitationMail(emailId, zaaid, zuid, appName, tm,orgType, null, zarid, null);
			}
			return zuid;
		} else {
			// Validate the email
			if (!IAMUtil.isValidEmailId(emailId)) {
				throw new IAMException(IAMException.IAMErrorCode.U104);
			}

			boolean isEmailDomainVerified = ClientPortalUtil.isEmailDomainVerified(zaid, zaaid, emailId);

			AccountsProto.Account.User.UserEmail emailObj = (AccountsProto.Account.User.UserEmail)RestProtoUtil.GET(Accounts.getUserEmailURI(zaid,"_@DOUBLE_SLASH@",emailId));
			AccountMember member = null;

			if(emailObj != null) {
				zuid = emailObj.getParent().getZuid();
			}

			// A user found by email in the zaid account is reused. A new user is created only when
			// none exists.
			if (zuid == null) {
				zuid = addUser(zaaid, emailId, password, firstName, lastName, displayName, country, language, timezone, ipAddress,referrer, userAgent,false);
				// A new user's email is marked verified when its domain is verified for the
				// account.
				if (isEmailDomainVerified) {
					AccountsProto.Account.User.UserEmail.Builder userEmail = AccountsProto.Account.User.UserEmail.newBuilder().setIsVerified(true);
					Accounts.UserEmailURI userEmailUri = Accounts.getUserEmailURI(zaid, zuid, emailId);
					RestProtoUtil.PUT(userEmailUri, userEmail.build());
				} 
			} else {
				member = Util.appAccountVOAPI.getMember(orgType,Long.parseLong(zaaid), Long.parseLong(zuid));
				// Re-adding an existing member fails with AA128 rather than being ignored.
				if (member != null) { // user already added.
					throw new IAMException(IAMException.IAMErrorCode.AA128);
				}
			}

			AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration)RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "add.users.appaccount"));
			// Membership is granted now only when add.users.appaccount is "true" or the email
			// domain is verified. Otherwise the user is returned without membership.
			if((conf != null && "true".equals(conf.getConfigValue())) || isEmailDomainVerified) {
				Util.appAccountVOAPI.addMember(orgType,Long.parseLong(zaaid),Long.parseLong(zuid),zarid);
			}

			// No invitation is sent for verified domains, because those users were already made
			// members above.
			if(sendMail && !isEmailDomainVerified) {
				ClientPortalUtil.sendInvitationMail(emailId, zaid, zuid, appName, tm,orgType, zaaid, zarid, null);
			}
		}
		return zuid;
	}
	
	/**
	 * Adds user to a portal/application with a specified role, identified by phone number.
	 *<br><br>
	 * @param orgType  type of the organisation.
	 * @param zaaid  identifier of the portal/application.
	 * @param roleName name of the role to assign; "User" when not valid.
	 * @param phoneNumber
	 * @param countryCode
	 * @param firstName
	 * @param lastName
	 * @param language
	 * @param message The message to send.
	 * @return userId of the added or existing user.
	 * @throws IAMException CP102 if the zaaid passed is not valid, AA115 if the org type is not found, O101 if the account is not a client account.
	 */
	
	public String adduser(int orgType, String zaaid, String roleName, String phoneNumber, String countryCode, String firstName, String lastName, String language, String message) throws IAMException {
		if(!IAMUtil.isValid(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.CP102);
		}
		int serviceType = -1;
		String appName = null;
		boolean isMigratedAcc = false;
		String zuid = null;
		User user = null;
		
		// A result of -1 means the org type has no converted service type.
		serviceType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
		if (serviceType == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		
		appName = ServiceOrgUtil.getServiceNameFromOrgType(serviceType, true, true);
		
		if (!Util.isValid(roleName)) {
			roleName = "User";
		}
		
		String zarid = ProtoUtil.getZarid(appName, roleName, false);
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		
		// The account counts as migrated only when zaaid maps to a valid zaid.
		isMigratedAcc = Util.isValid(zaid) ? true : isMigratedAcc;
		
		// For a non-migrated account the user is added to the zaaid account and looked up there.
		// This returns null when adding fails.
		if (!isMigratedAcc) {
			boolean isAdded = addUser(zaaid,firstName, lastName, phoneNumber, countryCode, language, message);
			if (isAdded) {
				user = getUser(zaaid, phoneNumber);
				zuid = (user != null) ? user.getZuid() : null;
			}
			return zuid;
		}
		if(zaid != null && !ClientPortalUtil.isClientAccount(zaid)){
		throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		// The user is looked up in the zaid account and added through the zaaid when missing.
		user = getUser(zaid, phoneNumber);
		if(user == null) {
			boolean isAdded = addUser(zaaid,firstName, lastName, phoneNumber, countryCode, language, message);
			if (isAdded) {
				user = getUser(zaid, phoneNumber);
			}
		}
		zuid = (user != null) ? user.getZuid() : null;
		// Membership is added with the role resolved above, including for a user that already
		// existed.
		Util.appAccountVOAPI.addMember(orgType,Long.parseLong(zaaid),Long.parseLong(zuid),zarid);
		
		return zuid;
		
	
	}
	
	/**
	 * Activates or deactivates the user in the given portal/application.
	 * <ul>
	 * <li>For a non migrated account the user itself is activated or deactivated.</li>
	 * <li>For a migrated account the member status is changed, and all sessions of the user are closed on deactivation.</li>
	 * </ul>
	 * @param orgType - The orgType of the application.
	 * @param zaaid The identifier for a particular portal.
	 * @param zuid The identifier of the user.
	 * @param activateOrDeactivate true to activate, false to deactivate.
	 * @throws IAMException
	 * <ul>
	 * <li>CP102 if the zaaid is not valid
	 * <li>O101 if the account is not a client account
	 * <li>U101 if the user is not found
	 * <li>AA123 if the user is not a member
	 * </ul>
	 */
	public boolean changeUserStatus(int orgType, String zaaid, String zuid,boolean activateOrDeactivate) throws IAMException, ResourceException {
		if(!IAMUtil.isValid(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.CP102);
		}
		boolean isChanged = false;
		AccountMember member = null;
		boolean isMigratedAcc = false;
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		// For a non-migrated account zaid falls back to zaaid, so the client check applies to the
		// account that holds the users.
		isMigratedAcc = IAMUtil.isValid(zaid) ? true : isMigratedAcc;
		zaid = isMigratedAcc ? zaid : zaaid;
		//check if it's client account after retrieving the actual zaid for the given zaid if the account is migrated
		if(!ClientPortalUtil.isClientAccount(zaid)){
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if(!isMigratedAcc) {
			// For a non-migrated account the user must exist under the zaaid account, and the
			// user's own active flag is changed.
			AccountsProto.Account.User user = (AccountsProto.Account.User)RestProtoUtil.GET(Accounts.getUserURI(zaaid, zuid));
			if(user == null) {
				throw new IAMException(IAMException.IAMErrorCode.U101);
			}
			isChanged = Util.USERAPI.activateUser(Long.parseLong(zuid), activateOrDeactivate);
		} else {
			member = Util.appAccountVOAPI.getMember(orgType,Long.parseLong(zaaid),Long.parseLong(zuid));
			if(member == null) {
				throw new IAMException(IAMException.IAMErrorCode.AA123);
			}
			isChanged = Util.appAccountVOAPI.updateMemberStatus(orgType,Long.parseLong(zaaid), Long.parseLong(zuid), activateOrDeactivate);
			// On deactivation, closeAllSessions is called with only the zuid after the member
			// status changes. Activation leaves sessions as they are.
			if(!activateOrDeactivate) {
				Util.USERAPI.closeAllSessions(Long.parseLong(zuid));
			}
		}
		return isChanged;
	}


	/**
	 * Activates or deactivates bulk users.
	 * This method doesn't execute synchronously. The response will be a job id that can be used to track job status.
	 *<br><br>
	 * @param orgType orgType of the organization
	 * @param zsoidOrZaaid org id of the organization
	 * @param portalId portal id of the app
	 * @param zuids user ids; limited by the configured batch limit, 500 by default.
	 * @param serviceName name of the organization service
	 * @param activateOrDeactivate true to activate, false to deactivate.
	 * @return jobId 
	 * @throws UnsupportedOperationException if the cp.schedulers.enabled prop is not true.
	 * @throws IAMException
	 * <ul>
	 * <li> CP135 - more user ids than the limit.
	 * <li> CP136 - Error while scheduling the job
	 * </ul>
	 */
	
	public String changeUserStatusForBulkUsers(int orgType, String zsoidOrZaaid, String portalId, List<String> zuids, String serviceName, boolean activateOrDeactivate) throws IAMException, ResourceException	{
    	
    	// The scheduler flag defaults to "false", so this fails unless it is enabled explicitly.
    	if(!"true".equals(AccountsConfiguration.getConfiguration("cp.schedulers.enabled", "false"))) {
    		throw new UnsupportedOperationException("Scheduler API is not Supported yet.");
    	}
    	// The limit defaults to 500. A null list passes this check, and a non-numeric configured
    	// limit throws NumberFormatException.
    	if(zuids != null && zuids.size() > Integer.parseInt(AccountsConfiguration.getConfiguration("portal.batch.changeUserStatusForBulkUsers.limit", "500"))) {
    		throw new IAMException(IAMException.IAMErrorCode.CP135);
    	}
    	
    	// Validation and the member check run outside the try, so their IAMExceptions reach the
    	// caller unchanged. Only failures after this point become CP136.
    	Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
    	
    	/**
		 * check whether current user is member of zsoidOrZaaid and portal
		 */
		ClientPortalUtil.currentUserMemberCheck(orgType, Util.getLong(zsoidOrZaaid), Util.getLong(portalId), true);
		
		AccountsProto.Account account = (AccountsProto.Account)validatedMap.get("account");
		String zaid = account.getZaid();
		boolean isZaaidModel = (Boolean)validatedMap.get("isZaaidModel");
		
		try {
    		Map<String, Object> dataMap = new HashMap<>();
    		dataMap.put("orgType", orgType);
    		dataMap.put("zaid", zaid);
    		// The zaaid is passed to the job only in the zaaid model. The job always receives the
    		// zaid.
    		if(isZaaidModel) {
    			dataMap.put("zaaid", portalId);
    		}
    		dataMap.put("zuids", zuids);
    		dataMap.put("isActive", activateOrDeactivate);
    		dataMap.put("appName",serviceName);
    		dataMap.put("isZaaidModel",isZaaidModel);
    		
    		String schedulerData = Util.serializeObject(dataMap);
    		// An empty serialization returns null instead of a job id.
    		if(!Util.isValid(schedulerData)) {
    			return null;
    		}
    		ByteString operationData = ByteString.copyFromUtf8(schedulerData);
			String schedulerName = AccountsInternalConst.PortalOneTimeJob.CHANGE_USER_STATUS_FOR_BULK_USERS.getPortalOneTimeJob();
			Class schedulerClass = AccountsInternalConst.PortalOneTimeJob.CHANGE_USER_STATUS_FOR_BULK_USERS.getPortalOneTimeJobClass();
			return ClientPortalUtil.initOneTimeClientJob(schedulerName,
		        schedulerClass,
		        zaid,
		        operationData);
			
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while initing change user status for bulk users job", e);
			throw new IAMException(IAMException.IAMErrorCode.CP136);
		}
    }
	
}

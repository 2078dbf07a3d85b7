package com.zoho.iam2.rest;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.User;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.ClientPortalDeprecatedApi;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.TemplateMessageProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each method works out which org model an account belongs to. If a ZAID resolves from the zaaid,
 * it takes the migrated path. Otherwise the zaaid itself is used as the org id.
 */
public class ClientPortalAPIRestProtoImpl extends Cacheable implements ClientPortalDeprecatedApi {
	
	private static final Logger LOGGER = Logger.getLogger(ClientPortalAPIRestProtoImpl.class.getName());
	
	private OrgModelPortalUtil util = new OrgModelPortalUtil();

	public boolean changeUserStatus(final int orgType, final String zaaid, final String zuid,
			final boolean activateOrDeactivate) throws IAMException, ResourceException {
		// A blank zaaid reports no change rather than throwing.
		if (!Util.isValid(zaaid)) {
			return false;
		}
		boolean isChanged = false;
		boolean isMigratedAcc = false;

		// An app account with a resolvable ZAID belongs to the migrated org model
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		isMigratedAcc = Util.isValid(zaid) ? true : isMigratedAcc;

		if (!isMigratedAcc) {
			if (!ClientPortalUtil.isClientAccount(zaaid)) {
				throw new IAMException(IAMException.IAMErrorCode.O101);
			}
			// On the non-migrated path, the user must exist under this client account before
			// activation is toggled.
			AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(Accounts.getUserURI(zaaid, zuid));
			if (user == null) {
				throw new IAMException(IAMException.IAMErrorCode.U101);
			}
			isChanged = Util.USERAPI.activateUser(Long.parseLong(zuid), activateOrDeactivate);
			return isChanged;
		}
		if (null != zaid && !ClientPortalUtil.isClientAccount(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		isChanged = Util.appAccountVOAPI.updateMemberStatus(orgType, Long.parseLong(zaaid), Long.parseLong(zuid),
				activateOrDeactivate);
		// Sessions are closed only on the migrated path when deactivating. The non-migrated path
		// leaves this to activateUser.
		if (!activateOrDeactivate) {
			Util.USERAPI.closeAllSessions(Long.parseLong(zuid));
		}
		return isChanged;
	}

	public boolean deleteUser(final int orgType, final String zaaid, final String zuid)
			throws IAMException, ResourceException {
		if (!Util.isValid(zaaid)) {
			return false;
		}
		boolean isDeleted = false;
		boolean isMigratedAcc = false;
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		isMigratedAcc = Util.isValid(zaid) ? true : isMigratedAcc;

		if (!isMigratedAcc) {
			isDeleted = deleteUser(zaaid, zuid);
			return isDeleted;
		}
		// The member is first removed from this app account only.
		isDeleted = Util.appAccountVOAPI.deleteMember(orgType, Long.parseLong(zaaid), Long.parseLong(zuid));
		Criteria memberCriteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, zuid);
		// This looks for other app accounts in the org, excluding the ACCOUNTS org type, that
		// still list this user as a member.
		Criteria serviceCrt = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.SUB_SERVICE_TYPE, Criteria.Comparator.NOT_EQUALS, Integer.valueOf(AccountsConstants.OrgType.ACCOUNTS.getType()));
		Accounts.AppAccountURI appAccountURI = Accounts.getAppAccountURI(zaid, "_@DOUBLE_SLASH@").getQueryString()
				.setCriteria(serviceCrt.and(memberCriteria)).build();
		AccountsProto.Account.AppAccount[] aas = (AccountsProto.Account.AppAccount[]) RestProtoUtil.getAllMessages(appAccountURI);
		// The user is removed from the org once no other app account still holds the membership
		if(aas == null) {			
			// The user is removed from the org only when that lookup returns null. If any
			// membership remains, the user stays and isDeleted reflects only the member removal.
			isDeleted = deleteUser(zaid, zuid);
		}
		return isDeleted;		
	}

	@Override
	public User getUser(final int orgType, final String zaaid, final String zuid) throws IAMException {
		return getUserByZuid(orgType, zaaid, zuid);
	}

	@Override
	public User getUserByEmail(final int orgType, final String zaaid, final String emailOrPhone)
			throws IAMException {

		boolean isMigratedAcc = false;
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		isMigratedAcc = Util.isValid(zaid) ? true : isMigratedAcc;
		User user = null;
		// On the migrated path, a user found at org level counts only if they are also a member of
		// this app account. Otherwise the result is null, not an error.
		if (isMigratedAcc) {
			user = getUser(zaid, emailOrPhone);
			if (user != null) {
				AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, Long.parseLong(zaaid));
				if (appAcc == null) {
					// AA103 is thrown when the zaaid maps to a ZAID but no app account of this
					// orgType exists.
					throw new IAMException(IAMException.IAMErrorCode.AA103);
				}
				AccountsProto.Account.AppAccount.AppAccountService.AccountMember memb = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) RestProtoUtil.GET(Accounts.getAccountMemberURI(Long.valueOf(appAcc.getZOID()), zaaid, Integer.valueOf(orgType), user.getZuid()));
				if (memb == null) {
					return null;
				}
			}
		} else {
			user = getUser(zaaid, emailOrPhone);
		}
		return user;
	}

	public User getUserByZuid(final int orgType, final String zaaid, final String zuid) throws IAMException {
		boolean isMigratedAcc = false;
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		isMigratedAcc = Util.isValid(zaid) ? true : isMigratedAcc;
		
		// From here on, zaid holds the org id for both models. The client-account check runs
		// against it.
		zaid = isMigratedAcc ? zaid : zaaid;		
		if (!ClientPortalUtil.isClientAccount(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if (isMigratedAcc) {
			AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, Long.parseLong(zaaid));
			if (appAcc == null) {
				throw new IAMException(IAMException.IAMErrorCode.AA103);
			}
			AccountsProto.Account.AppAccount.AppAccountService.AccountMember memb = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) RestProtoUtil.GET(Accounts.getAccountMemberURI(Long.valueOf(appAcc.getZOID()), zaaid, Integer.valueOf(orgType), zuid));			
			if (memb == null) {
				return null;
			}
		}	
		// The non-migrated path returns the user without any membership check.
		return Util.USERAPI.getUserFromZUID(String.valueOf(zuid));
	}

	public List<User> getUsersFromEmail(int orgType, String zaaid, String[] emailOrMobileOrScreenName)
			throws IAMException {
		// The final flag tells _getUsers whether the array holds zuids (true) or email, mobile or
		// screen names (false).
		return Util.clientPortalAPI._getUsers(orgType, zaaid, emailOrMobileOrScreenName, false);
	}

	public List<User> getUsersFromZuid(int orgType, String zaaid, String[] zuids) throws IAMException {
		return Util.clientPortalAPI._getUsers(orgType, zaaid, zuids, true);
	}

	public OrgDomain addPortalOrgDomain(final String zaaid, String orgDomain, final boolean isPrimary,
			final boolean isVerified) throws IAMException {

		if (!Util.isValid(orgDomain)) {
			throw new IAMException(IAMException.IAMErrorCode.O104);
		}
		if (!IAMUtil.isValidExternalDomainName(orgDomain)) {
			throw new IAMException(IAMException.IAMErrorCode.O104);
		}
		// The domain is added to the org returned by util.getZaid().
		long zaid = IAMUtil.getLong(util.getZaid());
		if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))) {
			throw new IAMException(IAMException.IAMErrorCode.O101);

		}
		try {
			// The domain is lowercased before both the write and the read-back, so both use the
			// same key.
			orgDomain = orgDomain.toLowerCase();			
			AccountsProto.Account.Domain d = AccountsProto.Account.Domain.newBuilder().setDomain(orgDomain).setIsVerified(isVerified).setIsPrimary(isPrimary?1:0).setIsRegisteredByZoho(0).build();
			// If the upsert returns null, the method returns null without reading the domain back.
			if(RestProtoUtil.POSTonPUT(Accounts.getDomainURI(Long.valueOf(zaid), orgDomain), d) == null)
				return null;
			
			return ProtoToZliteUtil.toOrgDomain(Accounts.getDomainURI(Long.valueOf(zaid), orgDomain).GET());
		}catch(IAMException e) {
			LOGGER.log(Level.WARNING, "Exception while adding OrgDomain {0} and exception {1}", new Object[] {orgDomain, e});
			throw e;
		}catch(ResourceException ex) {
			LOGGER.log(Level.WARNING, "Exception while adding OrgDomain {0} and exception {1}", new Object[] {orgDomain, ex});
		}
		return null;
	}

	@Override
	public List<OrgDomain> getAllPortalOrgDomains(final String zaaid) throws IAMException {
		return Util.ORGAPI.getAllOrgDomain(Long.parseLong(zaaid));
	}

	public boolean deletePortalOrgDomain(final String zaaid, final String domainName) throws IAMException {
		return Util.ORGAPI.deleteOrgDomain(Long.parseLong(zaaid), domainName);
	}
	
	public boolean updateAppAccountTemplate(final int orgType, String zaaid, final int templateValue,
			final AccountsProto.Account.AppAccount.Template template) throws IAMException {
		if (!ClientPortalUtil.isClientAccount(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		boolean isMigratedAcc = true;
		if (!Util.isValid(zaid)) {			
			zaid = zaaid;
			isMigratedAcc = false;
		}
		
		AccountsConstants.ClientPortalTemplate tpl = AccountsConstants.ClientPortalTemplate.valueOfInt(templateValue);
		if (tpl == null) {
			throw new IAMException(IAMException.IAMErrorCode.CP106);
		}
		String serviceName = Util.getCurrentService() != null ? Util.getCurrentService().getServiceName() : null;
		// SMS templates are allowed only for the PHONEBRIDGE service and need a PhoneBridge org-id
		// mapping. On non-migrated accounts, they are stored under the rebrand app account.
		if (template.getTemplateType() == AccountsInternalConst.Template.SMS.getTemplateType()) {
			if (!AccountsConstants.OrgType.PHONEBRIDGE.getServiceName().equalsIgnoreCase(serviceName)) {
				throw new IAMException(IAMException.IAMErrorCode.CP111);
			}
			String pbOrgId = Util.clientPortalAPI.getClientPortalConfiguration(zaaid, AccountsInternalConst.ClientPortalConfiguration.PHONEBRIDGE_ORGID_MAPPING.getConfigName());
			if (!Util.isValid(pbOrgId)) {
				throw new IAMException(IAMException.IAMErrorCode.CP110);
			}
			if (!isMigratedAcc) {
				zaaid = ClientPortalUtil.getRebrandAppAccountZAAID(orgType, zaid);
			}
		}
		// For non-migrated accounts, Creator templates with value 4 are also redirected to the
		// rebrand app account.
		boolean isBackwardCompatibilityTpls = 4 == tpl.getTemplateValue();
		if (isBackwardCompatibilityTpls && !isMigratedAcc && AccountsConstants.OrgType.CREATOR.getServiceName().equalsIgnoreCase(serviceName)){
			zaaid = ClientPortalUtil.getRebrandAppAccountZAAID(orgType, zaid);	
		}
		String tplName = tpl.getDbName();
		// The template name is always overwritten with the enum's DB name, whatever the caller put
		// in the template.
		AccountsProto.Account.AppAccount.Template.Builder tplbuilder = AccountsProto.Account.AppAccount.Template.newBuilder().mergeFrom(template).setTemplateName(tplName);        
		RestProtoUtil.POSTonPUT(Accounts.getTemplateURI(zaid, zaaid, tplName), tplbuilder.build());		
	    return true;
	}
	
	public boolean deleteAppAccountTemplate(int orgType, String zaaid, int templateValue) throws IAMException {
		if (!ClientPortalUtil.isClientAccount(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		AccountsConstants.ClientPortalTemplate tpl = AccountsConstants.ClientPortalTemplate
				.valueOfInt(templateValue);
		if (tpl == null) {
			throw new IAMException(IAMException.IAMErrorCode.CP106);
		}
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        boolean isMigratedAcc = true;
		if (!Util.isValid(zaid)) {
			zaid = zaaid;
			isMigratedAcc = false;
		}
		
		// Here the SMS check uses the enum's template type, not a caller-supplied template.
		if (tpl.getTemplateType() == AccountsInternalConst.Template.SMS.getTemplateType()) {
			String serviceName = Util.getCurrentService() != null ? Util.getCurrentService().getServiceName() : null;
			if (!AccountsConstants.OrgType.PHONEBRIDGE.getServiceName().equalsIgnoreCase(serviceName)) {
				throw new IAMException(IAMException.IAMErrorCode.CP111);
			}
			String pbOrgId = Util.clientPortalAPI.getClientPortalConfiguration(zaaid, AccountsInternalConst.ClientPortalConfiguration.PHONEBRIDGE_ORGID_MAPPING.getConfigName());
			if (!Util.isValid(pbOrgId)) {
				throw new IAMException(IAMException.IAMErrorCode.CP110);
			}
			if (!isMigratedAcc) {
				// Unlike the update path, delete does not create the rebrand app account. It
				// returns false when that account is absent.
				AppAccount rebrandApp = Util.appAccountVOAPI.getAppAccountByScreenName(orgType, Long.parseLong(zaid),
						"rebrand");
				if (rebrandApp == null) {
					LOGGER.log(Level.WARNING, "Rebrand Appaccount doesnot exist for the passed zaid");
					return false;
				}
				zaaid = rebrandApp.getZaaid();
			}
		}
		return RestProtoUtil.DELETE(Accounts.getTemplateURI(zaid, zaaid, tpl.getDbName()));		
	}
	
	public boolean resendInvitation(int orgType, String zaaid, String email, String roleName, TemplateMessageProto.TemplateMessage tm)
			throws IAMException {
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		boolean isMigratedAcc = true;
		if (!Util.isValid(zaid)) {
			zaid = zaaid;
			isMigratedAcc = false;
		}
		if (!ClientPortalUtil.isClientAccount(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
		AccountsProto.Account.User.UserEmail emailObj = (AccountsProto.Account.User.UserEmail) RestProtoUtil.GET(Accounts.getUserEmailURI(zaid, "_@DOUBLE_SLASH@", email));
		if (emailObj == null) {
			throw new IAMException(IAMException.IAMErrorCode.U102);
		}
		if (!Util.isValid(roleName)) {
			// A blank role name defaults to "User". It must still resolve to a zarid for this app,
			// or AA105 is thrown.
			roleName = "User";
		}
		String zarid = ProtoUtil.getZarid(appName, roleName, false);
		if (zarid == null) {
			LOGGER.log(Level.WARNING, "The roleName not found {0}", new Object[] { roleName });
			throw new IAMException(IAMException.IAMErrorCode.AA105);
		}
		// The invitee's zuid is taken from the parent of the matched email record.
		String zuid = emailObj.getParent().getZuid();
		if (!isMigratedAcc) {
			// Non-migrated invitations carry no org type, zaaid or role. -1 and nulls are passed
			// instead.
			ClientPortalUtil.sendInvitationMail(email, zaid, zuid, appName, tm, -1, null, null, null);
		}
		else {
			ClientPortalUtil.sendInvitationMail(email, zaid, zuid, appName, tm, orgType, zaaid, zarid, null);
		}
		return true;
	}

	public boolean updateRebrandAttributes(final int orgType, String zaaid, final VOMap<String> rebrand)
			throws IAMException {
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		boolean isMigratedAcc = true;
		if (!Util.isValid(zaid)) {
			zaid = zaaid;
			isMigratedAcc = false;
		}
		if (!ClientPortalUtil.isClientAccount(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if (!isMigratedAcc) {
			// Non-migrated accounts keep rebrand attributes under a dedicated "rebrand" app account
			AppAccount appAcc;
			// Non-migrated accounts look up the rebrand app account by this screen name. If none
			// exists, one is created.
			String screenName = "rebrand";
			appAcc = Util.appAccountVOAPI.getAppAccountByScreenName(orgType, Long.parseLong(zaid), screenName);
			if (appAcc != null) {
				zaaid = appAcc.getZaaid();
			} else {
				User user = IAMUtil.getCurrentUser();
				appAcc = new AppAccount();
				appAcc.setZOID(Long.parseLong(zaid));
				appAcc.setOrgType(orgType);
				appAcc.setScreenName(screenName);
				// createdBy is set only when a valid current user is present.
				if (Util.isValid(user)) {
					appAcc.setCreatedBy(Long.parseLong((user.getZuid())));
				}
				AppAccountPortalAPIRestProtoImpl appAccPor = new AppAccountPortalAPIRestProtoImpl();
				zaaid = String.valueOf(appAccPor.addAppAccount(orgType, appAcc));
			}
		}
		Set<String> keys = rebrand.keySet();
		// Each key is upserted with its own request. If an exception is thrown midway, the keys
		// written before it remain stored.
		for (String key : keys) {			
			RestProtoUtil.POSTonPUT(Accounts.getRebrandURI(zaid, zaaid, key), AccountsProto.Account.AppAccount.Rebrand.newBuilder().setRebrandAttributeKey(key).setRebrandAttributeValue((String) rebrand.get(key)).build());
		}
		return true;
	}


	public String enableJWTSignin(final String zaaid, final String displayName,
			final AccountsProto.Account.AuthDomain.JWTConfiguration config, final List<AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams> params)
			throws IAMException {
		AccountsProto.Account.AuthDomain authDomain;
		boolean isUpdated = false;
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if (!Util.isValid(zaid)) {
			zaid = zaaid;
		}
		if (!ClientPortalUtil.isClientAccount(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		final String domainName = "sso";
		// The fixed "sso" auth domain is fetched together with its JWT configuration. There are
		// three outcomes: no domain, a domain with JWT config, or a domain without it.
		authDomain = (AccountsProto.Account.AuthDomain) RestProtoUtil.GET(Accounts.getAuthDomainURI(zaid, domainName).addSubResource(Accounts.RESOURCE.JWTCONFIGURATION.table()));
		if (authDomain == null){
			// A new domain starts from no login types plus JWT. The same value is used for both
			// the allowed and configured types.
			final int allowedAuthTypes = Util.getAllowedLoginTypes(0, AccountsConstants.IdentityProvider.SignInType.JWT);
			AccountsProto.Account.AuthDomain.Builder adBuilder = AccountsProto.Account.AuthDomain.newBuilder().setDisplayName(displayName).setDomainName(domainName).setAllowedAuthTypes(allowedAuthTypes).setConfiguredAuthTypes(allowedAuthTypes);
			if(config != null) {
				AccountsProto.Account.AuthDomain.JWTConfiguration.Builder jwtConfig = config.toBuilder();
				if(params != null) {
					jwtConfig.addAllJWTParams(params);
				}				
				adBuilder.setJWTConfiguration(jwtConfig.build());
			}
			RestProtoUtil.POST(Accounts.getAuthDomainURI(zaid), adBuilder.build());
			isUpdated = true;
		} else {
		if (authDomain.hasJWTConfiguration()) {			
			int jwt = authDomain.getJWTConfiguration().getJwt();	
			if (config != null) {
				// The existing config is replaced in place under its current jwt id.
				RestProtoUtil.PUT(Accounts.getJWTConfigurationURI(zaid, domainName, Integer.valueOf(jwt)), config);
				isUpdated = true;
			}
			if(params != null) {
				for(AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams param : params) {
					// Params are upserted one by one by name. Params not in the list are left as
					// they are.
					RestProtoUtil.POSTonPUT(Accounts.getJWTParamsURI(zaid, domainName, Integer.valueOf(jwt), param.getParamName()), param);
				}
				isUpdated = true;
			}
		} else {
			 // A domain without JWT config gets one only when config is given. Params alone change
			 // nothing, and the method then returns null.
			 if(config != null) {
				AccountsProto.Account.AuthDomain.JWTConfiguration.Builder jwtConfig = config.toBuilder();
				if(params != null) {
					jwtConfig.addAllJWTParams(params);
				}				
				RestProtoUtil.POST(Accounts.getJWTConfigurationURI(zaid, domainName), jwtConfig.build());				
				isUpdated = true;
			} 			
		}
		}
		if(isUpdated) {
			// The URL uses the zaaid, not the zaid. For example, zaaid 123 gives
			// "/accounts/p/123/signin/jwt/auth/sso".
			return "/accounts/p/" + zaaid + "/signin/jwt/auth/" + domainName;
		}
		return null;
	}

	public boolean disableJWTSignin(final String zaaid) throws IAMException {	
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if (!Util.isValid(zaid)) {
			zaid = zaaid;
		}
		if (!ClientPortalUtil.isClientAccount(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}		
		// Only the JWT configuration under "sso" is deleted. The auth domain itself is kept.
		return RestProtoUtil.DELETE(Accounts.getJWTConfigurationURI(zaid, "sso"));

	}

}

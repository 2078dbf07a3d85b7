package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.JWTAuthentication;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.RequestParameter;
import com.adventnet.iam.User;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.ClientPortalDeprecatedApi;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.TemplateMessageProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.phone.SMSQueue;
import com.zoho.resource.Criteria;
import com.zoho.resource.util.RESTConstants;
import com.zoho.resource.util.ThreadLocalObjects;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import org.json.JSONObject;

/**
 * Handles client portal REST calls: invitations, rebrand attributes, JWT sign-in settings and mobile user addition.
 */
public class ClientPortalAPIRestProtoImpl extends Cacheable implements ClientPortalDeprecatedApi
{
	/**
	 * The class instance that is used for logging the information
	 */
	private static final Logger LOGGER = Logger.getLogger(ClientPortalAPIRestProtoImpl.class.getName());

	/**
	 * Resends a portal invitation to an email already known in the account. The role defaults to
	 * "User". In the ZAAID model, a user who is already a member is rejected unless the orgType is
	 * listed in "member.validation.skip".
	 */
	public boolean resendInvitation(int orgType, String zaaid, String email, String roleName, TemplateMessageProto.TemplateMessage tm) throws IAMException
	{
		if (!IAMUtil.isValidEmailId(email))
		{
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, zaaid);

		String zaid = ((AccountsProto.Account) validatedMap.get("account")).getZaid();
		boolean isZaaidModel = (boolean) validatedMap.get("isZaaidModel");

		// Pattern lookup for orgTypes that may resend without the current-user check.
		Pattern pattern = ClientPortalUtil.getPattern(ClientPortalUtil.ClientPortalPattern.SKIP_USER_CHECK_ORGTYPE_RESENDINVITATION_API.getConfigName());
		// The current-user check runs only when a skip pattern is configured and the orgType as
		// text, e.g. "122", does not match it.
		if (Util.isValid(pattern) && (!(pattern.matcher(String.valueOf(orgType))).matches()))
		{
			ClientPortalUtil.currentUserCheck();
		}

		String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
		ClientPortalUtil.validateTemplateMessage(appName, tm, SendMail.MailType.INVITE_PORTAL_ACCOUNT);
		AccountsProto.Account.User.UserEmail emailObj = RestProtoUtil.GET(Accounts.getUserEmailURI ( zaid, "_@DOUBLE_SLASH@", email ));
		if (emailObj == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U102); //NO I18N
		}
		if (!Util.isValid(roleName))
		{
			roleName = "User";
		}
		String zarid = ProtoUtil.getZarid(appName, roleName, false);
		if (zarid == null)
		{
			LOGGER.log(Level.WARNING, "The roleName not found {0}", new Object[]{roleName});
			throw new IAMException(IAMException.IAMErrorCode.AA105);
		}
		String zuid = emailObj.getParent().getZuid();
		if (isZaaidModel)
		{
			// Skip validating the user is already a member of the organization for the configured orgtypes
			String config = AccountsConfiguration.getConfiguration("member.validation.skip", "122,");
			boolean isMemberValidationSkipped = false;
			String orgTypes[] = config.split(",");
			for ( String orgConfig : orgTypes )
			{
				// Every entry must parse as an int. A blank middle entry ("122,,130") or a padded
				// one ("122, 130") throws NumberFormatException here.
				if (orgType == Integer.parseInt(orgConfig))
				{
					isMemberValidationSkipped = true;
					break;
				}
			}
			if(!isMemberValidationSkipped)
			{
				// A non-null member means the user already belongs to this app account.
				AccountMember member = Util.appAccountVOAPI.getMember(orgType, Long.parseLong(zaaid), Long.parseLong(zuid));
				if (member != null)
				{
					throw new IAMException(IAMException.IAMErrorCode.AA128);
				}
			}
			// The zaaid goes into the mail only in the ZAAID model. Otherwise null is passed.
			ClientPortalUtil.sendInvitationMail(email, zaid, zuid, appName, tm, orgType ,zaaid, zarid,null);
			return true;
		}
		ClientPortalUtil.sendInvitationMail(email, zaid, zuid, appName, tm, orgType ,null, zarid,null);
		return true;
	}

	/**
	 * A zaaid with no mapped zaid is treated as an unmigrated account whose id is the zaid itself.
	 * Its "rebrand" app account is looked up by screen name and created on first use. Keys are
	 * written one request each, so a failure partway leaves earlier keys stored. An empty map
	 * writes nothing and still returns true.
	 */
	public boolean updateRebrandAttributes(int orgType, String zaaid, VOMap<String> rebrand) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		boolean isMigratedAcc = true;
		if (!Util.isValid(zaid))
		{
			zaid = zaaid;
			isMigratedAcc = false;
		}
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101); //NO I18N
		}
		if(!isMigratedAcc)
		{
			String screenName = "rebrand";
			AppAccount appAcc = Util.appAccountVOAPI.getAppAccountByScreenName(orgType, Long.parseLong(zaid), screenName);
			if(appAcc == null)
			{
				User user = IAMUtil.getCurrentUser();
				AppAccount appAccount = new AppAccount();
				appAccount.setZOID(Long.parseLong(zaid));
				appAccount.setOrgType(orgType);
				appAccount.setScreenName(screenName);
				// The creator is recorded only when a current user exists.
				if(Util.isValid(user))
				{
					appAccount.setCreatedBy(Long.parseLong(user.getZuid()));
				}
				AppAccountPortalAPIRestProtoImpl appAccPor = new AppAccountPortalAPIRestProtoImpl();
				zaaid = String.valueOf(appAccPor.addAppAccount(orgType, appAccount));
			}
			else
			{
				zaaid = appAcc.getZaaid();
			}
		}
		Set<String> keys = rebrand.keySet();
		for(String key:keys)
		{
			RestProtoUtil.POSTonPUT(Accounts.getRebrandURI(zaid, zaaid, key), AccountsProto.Account.AppAccount.Rebrand.newBuilder().setRebrandAttributeKey(key).setRebrandAttributeValue(rebrand.get(key)).build());
		}
		return true;
	}

	/**
	 * Always writes the default-policy JWT record. It returns the portal's sign-in path, e.g.
	 * zaaid "123" gives "/accounts/p/123/signin/jwt/auth".
	 */
	public String enableJWTSignin(String zaaid, String displayName, AccountsProto.Account.AuthDomain.JWTConfiguration config, List<AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams> params) throws IAMException
	{
		// The flag is put on the thread before validation, which gets -1 in place of an org type.
		ThreadLocalObjects.addToThreadLocal("APIWithoutType", true);
		Map<String, Object> portalDetails = ClientPortalUtil.validateIAM2APIPortal(-1, zaaid);

		String zaid = ((AccountsProto.Account) portalDetails.get("account")).getZaid();

		String jwtID = ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId();
		AccountsProto.Account.JWTAuthentication.Builder jwtBuilder = AccountsProto.Account.JWTAuthentication.newBuilder().setJwtId(jwtID).setDisplayName(displayName);
		if (config.hasLoginUrl())
		{
			jwtBuilder.setLoginUrl(config.getLoginUrl());
		}
		if (config.hasLogoutUrl())
		{
			jwtBuilder.setLogoutUrl(config.getLogoutUrl());
		}
		if (config.hasAlgorithm())
		{
			jwtBuilder.setAlgorithm(config.getAlgorithm());
		}
		if (config.hasKey())
		{
			jwtBuilder.setKey(config.getKey());
		}
		if (config.hasIsEnabled())
		{
			jwtBuilder.setIsEnabled(config.getIsEnabled());
		}

		if (params != null)
		{
			List<AccountsProto.Account.JWTAuthentication.JWTReqParam> reqParams = new ArrayList<>();
			for (AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams param : params)
			{
				reqParams.add(AccountsProto.Account.JWTAuthentication.JWTReqParam.newBuilder().setRequestType(param.getRequestType()).setParamName(param.getParamName()).setParamValue(param.getParamValue()).build());
			}
			// With an existing configuration, params are written separately by name, so a param
			// with the same name is replaced. Otherwise they are bundled into the new JWT record.
			if (Util.clientPortalAPI.getJWTConfiguration(zaaid) != null)
			{
				for (AccountsProto.Account.JWTAuthentication.JWTReqParam reqParam : reqParams)
				{
					RestProtoUtil.POSTonPUT(Accounts.getJWTReqParamURI(zaid, jwtID, reqParam.getParamName()), reqParam);
				}
			}
			else
			{
				jwtBuilder.addAllJWTReqParam(reqParams);
			}
		}
		// The JWT record is written before the routing policy enables JWT mode.
		RestProtoUtil.POSTonPUT(Accounts.getJWTAuthenticationURI(zaid, jwtID), jwtBuilder.build());
		updateDefaultRoutingPolicy(zaid, AccountsConstants.SignInPrimaryModes.JWT, true);
		return "/accounts/p/" + zaaid + "/signin/jwt/auth";
	}

	public boolean disableJWTSignin(String zaaid) throws IAMException
	{
		ThreadLocalObjects.addToThreadLocal("APIWithoutType", true);
		Map<String, Object> portalDetails = ClientPortalUtil.validateIAM2APIPortal(-1, zaaid);

		String zaid = ((AccountsProto.Account) portalDetails.get("account")).getZaid();

		// The routing policy is turned off before the record is deleted. If the DELETE fails, JWT
		// mode stays off.
		updateDefaultRoutingPolicy(zaid, AccountsConstants.SignInPrimaryModes.JWT, false);
		return RestProtoUtil.DELETE(Accounts.getJWTAuthenticationURI(zaid, ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId()));
	}

	/**
	 * Returns only login URL, logout URL, enabled state and algorithm. The key and display name
	 * are not copied. Returns null when no record exists.
	 */
	@Override
	public AccountsProto.Account.AuthDomain.JWTConfiguration getJWTConfiguration(String portalId) throws IAMException
	{
		ThreadLocalObjects.addToThreadLocal("APIWithoutType", true);
		Map<String, Object> portalDetails = ClientPortalUtil.validateIAM2APIPortal(-1, portalId);

		String zaid = ((AccountsProto.Account) portalDetails.get("account")).getZaid();
		JWTAuthentication jwtAuth = Util.routingPolicyAPI.getJWTAuthentication(zaid, ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId());
		if (jwtAuth != null)
		{
			return AccountsProto.Account.AuthDomain.JWTConfiguration.newBuilder()
					.setLoginUrl(jwtAuth.getLoginURL())
					.setLogoutUrl(jwtAuth.getLogoutURL())
					.setIsEnabled(jwtAuth.isEnabled())
					.setAlgorithm(jwtAuth.getAlgorithm().getValue())
					.build();
		}
		return null;
	}

	public List<AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams> getJWTParams(String portalId) throws IAMException
	{
		ThreadLocalObjects.addToThreadLocal("APIWithoutType", true);
		Map<String, Object> portalDetails = ClientPortalUtil.validateIAM2APIPortal(-1, portalId);

		String zaid = ((AccountsProto.Account) portalDetails.get("account")).getZaid();
		List<RequestParameter> reqParams = Util.routingPolicyAPI.getAllRequestParameter(zaid, AccountsConstants.SignInPrimaryModes.JWT, ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId());
		// A null lookup gives null. An empty lookup gives an empty list.
		if (reqParams != null)
		{
			List<AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams> jwtParams = new ArrayList<AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams>();
			for (RequestParameter param : reqParams)
			{
				jwtParams.add(AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams.newBuilder()
						.setRequestType(param.getRequestType().getValue())
						.setParamName(param.getParamName())
						.setParamValue(param.getParamValue())
						.build());
			}
			return jwtParams;
		}
		return null;
	}

	/**
	 * For an unmigrated account with no "rebrand" app account this throws AA103 rather than
	 * returning null. An attribute that is not valid gives null.
	 */
	@Override
	public String getRebrandAttributeValue(int orgType, String zaaid, String key)throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		boolean isMigratedAcc = true;
		if (!Util.isValid(zaid))
		{
			zaid = zaaid;
			isMigratedAcc = false;
		}
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101); //NO I18N
		}
		if(!isMigratedAcc)
		{
			AppAccount appAcc = Util.appAccountVOAPI.getAppAccountByScreenName(orgType, Long.parseLong(zaid), "rebrand");
			if(appAcc == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.AA103);
			}
			zaaid = appAcc.getZaaid();
		}
		AccountsProto.Account.AppAccount.Rebrand rebrandAttr =  RestProtoUtil.GET(Accounts.getRebrandURI ( zaid, zaaid, key ));
		if(Util.isValid(rebrandAttr))
		{
			return rebrandAttr.getRebrandAttributeValue();
		}
		return null;
	}

	/**
	 * Resolves ids the same way as the update. An unmigrated account with no "rebrand" app account
	 * throws AA103.
	 */
	public boolean deleteRebrandAttribute(int orgType, String zaaid, String key ) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		boolean isMigratedAcc = true;
		if (!Util.isValid(zaid))
		{
			zaid = zaaid;
			isMigratedAcc = false;
		}
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101); //NO I18N
		}
		if(!isMigratedAcc)
		{
			AppAccount appAcc = Util.appAccountVOAPI.getAppAccountByScreenName(orgType, Long.parseLong(zaid), "rebrand");
			if(appAcc == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.AA103);
			}
			zaaid = appAcc.getZaaid();
		}
		return RestProtoUtil.DELETE(Accounts.getRebrandURI ( zaid, zaaid, key ));
	}

	/**
	 * The client-account check runs on zaaid itself, before it is resolved to a zaid. An email
	 * already present gives U106.
	 */
	public boolean inviteUser(int orgType, String zaaid, String roleName, String emailId, String firstName, String lastName, String displayName, String country, String language, String timezone, String ipAddress, String referrer, String userAgent, TemplateMessageProto.TemplateMessage tm) throws IAMException
	{
		if (!ClientPortalUtil.isClientAccount(zaaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}

		Pattern pattern = ClientPortalUtil.getPattern(ClientPortalUtil.ClientPortalPattern.SKIP_USER_CHECK_ORGTYPE_INVITEUSER_API.getConfigName());
		if (Util.isValid(pattern) && (!(pattern.matcher(String.valueOf(orgType))).matches()))
		{
			// -1 means no parent orgType exists for this sub-service orgType.
			int parentOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
			if(parentOrgType == -1)
			{
				throw new IAMException(IAMException.IAMErrorCode.AA115);
			}
			Criteria subServiceCriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE, orgType);
			// The header turns off default criteria so the lookup filters only on zaid and
			// sub-orgType.
			AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg = RestProtoUtil.GET( AccountsInternal.getServiceOrgURI(parentOrgType).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGZAID.ZAID, zaaid).and(subServiceCriteria)).build().addHeader(RESTConstants.HTTPHeader.IGNORE_DEFAULT_CRITERIA, "true"));
			if(serviceOrg == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.CP113);
			}
			ClientPortalUtil.currentUserMemberCheck(orgType, IAMUtil.getLong(serviceOrg.getZsoid()), IAMUtil.getLong(zaaid), true);
		}

		String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
		if(!Util.isValid(appName))
		{
			LOGGER.log(Level.WARNING,"App not found for the passed orgType {0}", new Object[]{orgType});
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}

		ClientPortalUtil.validateTemplateMessage(appName, tm, SendMail.MailType.INVITE_PORTAL_ACCOUNT);
		if(!Util.isValid(roleName))
		{
			roleName = "User";
		}
		String zarid = ProtoUtil.getZarid(appName, roleName, false);
		if(zarid == null)
		{
			LOGGER.log(Level.WARNING,"The roleName not found {0}", new Object[]{roleName});
			throw new IAMException(IAMException.IAMErrorCode.AA105);
		}
		// A zaaid without a mapped zaid is used as the zaid, and no zaaid is passed to the mail.
		boolean isMigratedAcc = false;
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(Util.isValid(zaid))
		{
			isMigratedAcc = true;
		}
		else
		{
			zaid = zaaid;
		}
		if(getUserByEmail(orgType, zaid, emailId)!=null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U106);
		}
		JSONObject dataJson = new JSONObject();
		// With org.json, a null value removes the key, so absent profile fields are simply left
		// out.
		dataJson.put("isInvitation", true);
		dataJson.put(AccountsConstants.DigestParams.FIRST_NAME.dbValue(), firstName);
		dataJson.put(AccountsConstants.DigestParams.LAST_NAME.dbValue(), lastName);
		dataJson.put(AccountsConstants.DigestParams.DISPLAY_NAME.dbValue(), displayName);
		dataJson.put(AccountsConstants.DigestParams.COUNTRY_CODE.dbValue(), country);
		dataJson.put(AccountsConstants.DigestParams.LANGUAGE.dbValue(), language);
		dataJson.put(AccountsConstants.DigestParams.TIMEZONE.dbValue(), timezone);
		dataJson.put(AccountsConstants.DigestParams.IP_ADDRESS.dbValue(), ipAddress);
		dataJson.put(AccountsConstants.DigestParams.REFERRER.dbValue(), referrer);
		dataJson.put(AccountsConstants.DigestParams.USER_AGENT.dbValue(), userAgent);
		if(isMigratedAcc)
		{
			ClientPortalUtil.sendInvitationMail(emailId, zaid, null, appName, tm, orgType , zaaid, zarid, dataJson);
		}
		else
		{
			ClientPortalUtil.sendInvitationMail(emailId, zaid, null, appName, tm, orgType , null, zarid, dataJson);
		}
		return true;
	}

	public String addUserWithMobileNumber(int orgType, String zaaid, String firstName, String lastName, String phoneNumber, String countryCode, String langCode, String roleName, String portalURL) throws IAMException
	{
		// SMS is sent unless the config value is exactly "false". A missing config means send.
		AccountsProto.Account.AccountConfiguration conf = RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaaid, "send.sms.invite"));
		boolean sendSMS = true;
		if(conf != null && "false".equals(conf.getConfigValue())) //No i18n
		{
			sendSMS = false;
		}
		return addUserWithMobileNumber(orgType, zaaid, firstName, lastName, phoneNumber, countryCode, langCode,roleName, portalURL, sendSMS);
	}

	/**
	 * Creates a mobile-only user and returns its zuid. The user is created before the member row
	 * and the SMS, so a later failure leaves the user in place.
	 */
	public String addUserWithMobileNumber(int orgType, String zaaid, String firstName, String lastName, String phoneNumber, String countryCode, String langCode, String roleName, String portalURL, boolean sendSMS) throws IAMException
	{
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, zaaid);
		AccountsProto.Account account = ((AccountsProto.Account) validatedMap.get("account"));

		String zaid = account.getZaid();
		boolean isZaaidModel = (boolean) validatedMap.get("isZaaidModel");

		String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
		if (!Util.isValid(roleName))
		{
			roleName = "User";
		}

		OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(zaid));
		if(orgPolicy != null)
		{
			// Any non-zero value in either policy blocks adding users by mobile number.
			if(orgPolicy.getSmsOperationsAllowedRole() != 0)
			{
				throw new IAMException(IAMException.IAMErrorCode.OP121);
			}
			if(orgPolicy.getAllowConfigurePrimaryMobileNumber() != 0)
			{
				throw new IAMException(IAMException.IAMErrorCode.OP116);
			}
		}
		String zarid = ProtoUtil.getZarid(appName, roleName, false);
		if(!Util.isValid(zarid))
		{
			LOGGER.log(Level.WARNING,"The roleName not found {0}", new Object[]{roleName});
			throw new IAMException(IAMException.IAMErrorCode.AA105);
		}
		String zuid = ClientPortalUtil.addMobileUser(zaid, firstName, lastName, phoneNumber, countryCode, false, 0);
		if (isZaaidModel)
		{
			Util.appAccountVOAPI.addMember(orgType, Long.parseLong(zaaid), Long.parseLong(zuid), zarid);
		}
		if (sendSMS)
		{
			// The locale is built from language and country, e.g. "en" and "IN".
			String message = ClientPortalUtil.getPortalSMStemplate(AccountsInternalConst.MobileSMSUseCase.invite_portal_user, new Locale(langCode, countryCode), null, orgType, account.getAccountName());
			// portalURL must be non-null when SMS is sent, since String.replace throws on a null
			// replacement.
			message = message.replace("$[PORTAL_URL]", portalURL);
			SMSQueue.enqueue(SMS.SMSType.notification_sms, zaaid, zuid, phoneNumber, countryCode, langCode, null, null, message, AccountsInternalConst.MobileSMSUseCase.invite_portal_user, null);
		}
		return zuid;
	}
}

/*
 * Authenticates users and validates their credentials for other services. It checks mail-client
 * and portal passwords, RADIUS requests with an optional TOTP suffix, session tickets, ISC
 * tickets, token-pair temporary and client tokens, captchas, reauth tokens and stateless
 * signatures. Most entry points resolve a User, run an ordered chain of checks that either records
 * an IAMErrorCode or throws IAMException, and on success copy the user's data map into a new
 * Ticket with validation fields added. Stored tokens are read, created and deleted through
 * RestProtoUtil and resource URIs. validateInternal sets the current AuthHeader for the thread and
 * clears it in its finally block.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.ConditionalAccessUtil;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMSuspiciousValidation;
import com.adventnet.iam.IAMSuspiciousValidation.SuspiciousAttributes;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ManagedDeviceDetails;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.RadiusClient;
import com.adventnet.iam.RadiusPolicy;
import com.adventnet.iam.RadiusUtil;
import com.adventnet.iam.RadiusUtil.AuthStatus;
import com.adventnet.iam.RadiusUtil.RadiusEntity;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.AuthInternalAPI;
import com.adventnet.iam.internal.AuthFactorUtil;
import com.adventnet.iam.internal.Invoker;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.PresenceDispatcher;
import com.adventnet.iam.internal.UserAuditTaskRunnableUpdater;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.Accounts.UserBaseDomainTokenURI;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AppRoleOperation;
import com.zoho.accounts.AccountsConstants.AuditOperation;
import com.zoho.accounts.AccountsConstants.DeviceVerificationMode;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails;
import com.zoho.accounts.AccountsProto.Account.User.UserSecretKey;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.TokenPairManager.TokenPairAuthHeader;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.AuthUtil;
import com.zoho.accounts.internal.Authenticator;
import com.zoho.accounts.internal.SignOutQueue;
import com.zoho.accounts.internal.UserServiceAuditUpdater;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.DeviceAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Implements AuthInternalAPI. Many public overloads only fill in defaults (null MDM token,
 * internal flag, scope) and delegate to one full implementation per operation.
 */
public class AuthAPIRestProtoImpl extends Cacheable implements AuthInternalAPI {
	
	private static final Logger LOGGER = Logger.getLogger(AuthAPIRestProtoImpl.class.getName());
    /**
     * Treats the call as external, so a successful mail-client login triggers the fetch alert mail
     * in authenticateUser.
     */
    @Override
    public User authenticateV1(String emailID, String password, String serviceName, String ipAddress, String userAgent, boolean isMailClient) throws IAMException 
	{
		return authenticateV1(emailID, password, serviceName, ipAddress, userAgent, isMailClient, false);
	}
	
	/**
	 * Passes a null MDM token, so the routing-policy IP check gets no device token to consider.
	 */
	public User authenticateV1(String emailID, String password, String serviceName, String ipAddress, String userAgent, boolean isMailClient, boolean isInternalReq) throws IAMException
	{
		return authenticateV1(emailID, password, serviceName, ipAddress, userAgent, isMailClient, isInternalReq, null);
    }

    /**
     * Looks the user up by email only. A null user is not rejected here; authenticateUser turns it
     * into U101.
     */
    public User authenticateV1(String emailID, String password, String serviceName, String ipAddress, String userAgent, boolean isMailClient, boolean isInternalReq, String mdmToken) throws IAMException 
	{
		User user = Util.USERAPI.getUser(emailID);
        return authenticateUser(user, null, emailID, password, serviceName, ipAddress, userAgent,  isMailClient, isInternalReq, mdmToken);
    }

	/**
	 * Resolves the user through the client-portal lookup for the given org type and portal. A
	 * non-null portalID later suppresses both the success and the failure password audits in
	 * authenticateUser.
	 */
	public User authenticateV1ForPortal(int orgType, String portalID, String emailId, String password, String serviceName, String ipAddress, String userAgent, boolean isMailClient, boolean isInternalReq, String mdmToken) throws IAMException
	{
		User user = Util.clientPortalAPI.getMailClientUser(orgType, portalID, emailId);
        return authenticateUser(user, portalID, emailId, password, serviceName, ipAddress, userAgent, isMailClient, isInternalReq, mdmToken);
    }
    /**
     * Runs only for DIRECTORY org types with a valid zaaid and an IPv4 NAS-IP-Address; any other
     * request falls through to Z103. The order is: station ids, account member, allowed radius
     * client, SSID restriction, routing policy, password, then MFA. It returns SUCCESS, or
     * SEND_PUSH when MFA is required but no submitted code matched. The finally block writes one
     * audit entry for every attempt that enters the directory branch, whether it succeeds or
     * fails.
     */
    public RadiusUtil.AuthStatus _verifyRadiusCredentials(int orgType, String zaid, String zaaid, String zuid, String certificate, Map<String, String> attributes) throws IAMException {

        // The NAS-IP-Address attribute selects which configured radius client the request must
        // match.
        String radiusClientIP = attributes.get(RadiusPolicy.RadiusAttribute.NAS_IP_ADDRESS.getName());
        if (orgType == AccountsConstants.OrgType.DIRECTORY.getType() && IAMUtil.isValidZid(zaaid) && IAMUtil.isIP4(radiusClientIP)) {
            String callingStationId = attributes.get(RadiusPolicy.RadiusAttribute.CALLING_STATION_ID.getName());
            if (!IAMUtil.isValid(callingStationId)) {
                throw new IAMException(IAMErrorCode.RADIUS019);
            }

            String calledStationId = attributes.get(RadiusPolicy.RadiusAttribute.CALLED_STATION_ID.getName());
            if (!IAMUtil.isValid(calledStationId)) {
                throw new IAMException(IAMErrorCode.RADIUS023);
            }
            String useremail = attributes.get(RadiusPolicy.RadiusAttribute.USER_NAME.getName());
            String passwordAndTotp = attributes.get(RadiusPolicy.RadiusAttribute.USER_PASSWORD.getName());

            IAMException exception =  null;
            AuthStatus status = null;
            // Called-Station-Id is split on colons into the router MAC and the SSID. Example:
            // "AA-BB-CC-DD-EE-FF:Office" gives routerMacAddress "AA-BB-CC-DD-EE-FF" and ssid
            // "Office". With no colon, ssid is null.
            String[] arr = calledStationId.split(":");
            String routerMacAddress = arr[0];
            String ssid = arr.length > 1 ? arr[1] : null;

            try {
                // The user must be a member of the app account. RadiusUtil.validateAccountMember
                // inspects that member before any credential is looked at.
                AccountMember accoutMember = Util.appAccountVOAPI.getMember(orgType, IAMUtil.getLong(zaaid), IAMUtil.getLong(zuid));

                RadiusUtil.validateAccountMember(accoutMember);

                List<RadiusUtil.RadiusEntity> entityNames = new ArrayList();
                entityNames.add(RadiusUtil.RadiusEntity.CLIENT);
                entityNames.add(RadiusUtil.RadiusEntity.SSID);

                // The modification times of the CLIENT and SSID entities are fetched first and
                // handed to the client lookup together with the request IP.
                Map<RadiusEntity,Long> lmtMap = Util.radiusVOAPI.getRadiusEntityModifiedTime(orgType, zaaid, entityNames);
                RadiusClient radiusClient = RadiusUtil.getAllowedRadiusClientForUser(orgType, zaaid, zuid, radiusClientIP, Util.radiusVOAPI,lmtMap);

                long radiusPolicyModifiedTime=Util.radiusVOAPI.getRadiusEntityModifiedTime(orgType, zaaid, RadiusEntity.SSID);
                List<String> radiusSSIDs = Util.radiusVOAPI.getAllowedRadiusEntityForUser(orgType, zaaid, zuid, RadiusUtil.RadiusEntity.SSID,radiusPolicyModifiedTime);
                // The SSID restriction applies only when the user has allowed SSIDs. A null or
                // empty list accepts any SSID, including none at all.
                if (radiusSSIDs != null && !radiusSSIDs.isEmpty()) {
                    if (!IAMUtil.isValid(ssid)) {
                        throw new IAMException(IAMErrorCode.RADIUS003);
                    }

                    // Besides an unlisted SSID, an id that splits into more than two parts is
                    // rejected. Example: "AA:BB:Office" gives three parts and fails with RADIUS003
                    // whenever SSIDs are restricted.
                    if (arr.length != 2 || RadiusUtil.getAllowedRadiusEntity(radiusSSIDs, ssid, RadiusUtil.RadiusEntity.SSID) == null) {
                        throw new IAMException(IAMErrorCode.RADIUS003);
                    }
                }

                // With no routing policy for RADIUS_AUTH both protocol checks are skipped. With
                // one, certificate sign-in combined with EAP_TTLS fails with Z101. Otherwise the
                // policy must allow password sign-in and the client must allow PAP, or the request
                // fails with RADIUS018.
                RoutingPolicy routingPolicy = ConditionalAccessUtil.getHighPriorityRoutingPolicy(zaid, zuid, IAMUtil.TokenType.RADIUS_AUTH);

                if (routingPolicy != null) {
                    List<AccountsConstants.SignInPrimaryModes> signinPrimaryModes = routingPolicy.getSigninPrimaryModes();
                    Set<RadiusClient.EAPProtocol> allowedProtocolsSet = radiusClient.getEAPProtocolSet();
                    if (signinPrimaryModes.contains(AccountsConstants.SignInPrimaryModes.CERTIFICATE) && allowedProtocolsSet.contains(RadiusClient.EAPProtocol.EAP_TTLS)) {
                        throw new IAMException(IAMErrorCode.Z101);
                    }

                    if (!signinPrimaryModes.contains(AccountsConstants.SignInPrimaryModes.PASSWORD) || !allowedProtocolsSet.contains(RadiusClient.EAPProtocol.PAP)) {
                        throw new IAMException(IAMErrorCode.RADIUS018);
                    }
                }

                // A code is split off at the last colon. Example: with a six-digit code size,
                // "pa:ss:123456" gives password "pa:ss" and code "123456". For "secret:abc" the
                // code is discarded as not numeric, but the password still becomes "secret",
                // because truncation happens whether or not the suffix is a valid code.
                String code = null;
                String password = passwordAndTotp;
                int lastColonIndex = passwordAndTotp.lastIndexOf(":");
                if (lastColonIndex != -1) {
                    code = passwordAndTotp.substring(lastColonIndex + 1);
                    if (!code.matches("\\d{" + AccountsConfiguration.TFA_TOTP_CODE_SIZE.toIntValue() + "}") || IAMUtil.getInt(code) == -1) {
                        code = null;
                    }
                    password = passwordAndTotp.substring(0, lastColonIndex);
                }

                // The password is verified before any MFA decision, so a wrong password fails with
                // RADIUS004 even when a valid code was sent.
                if (!AuthUtil.verifyPassword(zaid, zuid, password)) {
                    throw new IAMException(IAMErrorCode.RADIUS004);
                }

                // A client with MFA disabled accepts the password alone. The client's
                // last-accessed record is updated on this and every later successful or push
                // outcome.
                if (radiusClient.getMFAStatus() == RadiusClient.RadiusMFAStatus.DISABLED.getStatus()) {
                    updateLastAccessedTimeOfRadiusClient(orgType, zaid, zaaid, radiusClient.getRadiusId());
                    return status = AuthStatus.SUCCESS;
                }

                // Once the client demands MFA, a user without TFA enabled cannot pass and gets
                // RADIUS012.
                if (!Util.USERAPI.isTFAEnabled(IAMUtil.getLong(zuid))) {
                    throw new IAMException(IAMErrorCode.RADIUS012);
                }

                // Both MFA routes start allowed. A conditional-policy list narrows them: TOTP
                // needs its preference value in the list, and the app route needs either of the
                // two app-based preference values. The values are compared as decimal strings. If
                // the list allows neither route, the request fails with RADIUS020.
                boolean isTotpAllowed = true;
                boolean isOneAuthMFAAllowed = true;
                List<String> allowedList = com.zoho.accounts.internal.util.Util.getConditionalPolicyMFAModeList(zaid, zuid,ConditionalPolicy.ClientApp.RADIUS_AUTH);
                if(allowedList != null) {
                    isTotpAllowed = allowedList.contains(""+AccountsConstants.MFAPreference.TOTP.dbValue());
                    isOneAuthMFAAllowed = allowedList.contains(""+AccountsConstants.MFAPreference.MYZOHO_APP.dbValue())
                            || allowedList.contains(""+AccountsConstants.MFAPreference.MYZOHO_BIOMETRIC.dbValue());
                    if(!isTotpAllowed && !isOneAuthMFAAllowed) {
                        throw new IAMException(IAMErrorCode.RADIUS020);
                    }
                }

                // A well-formed code is first tried against the user's TOTP secret key when TOTP
                // is allowed.
                if (IAMUtil.isValid(code) && isTotpAllowed && validateTOTPForUser(zaid, zuid, code)) {
                    updateLastAccessedTimeOfRadiusClient(orgType, zaid, zaaid, radiusClient.getRadiusId());
                    return status = AuthStatus.SUCCESS;
                }

                if (IAMUtil.isValid(code) && isTotpAllowed && validateTOTPForUser(zaid, zuid, code)) {
                    updateLastAccessedTimeOfRadiusClient(orgType, zaid, zaaid, radiusClient.getRadiusId());
                    return status = AuthStatus.SUCCESS;
                }

                // When the app-based route is not allowed, a missing or failed TOTP code ends the
                // request with RADIUS024 instead of a push.
                if(!isOneAuthMFAAllowed) {
                    throw new IAMException(IAMErrorCode.RADIUS024);
                }
                // Next the code is tried against the device-based TOTP secrets of
                // IAMUtil.getCurrentUser(), not the zuid argument, using the configured HMAC
                // algorithm, period and code size.
                if (IAMUtil.isValid(code) && DeviceAuthFactor.verifyAllTOTP(IAMUtil.getCurrentUser(), (String) AccountsConfiguration.TFA_TOTP_HMACALGO.getValue(), AccountsConfiguration.TFA_TOTP_TIME_PERIOD.toIntValue(), code, AccountsConfiguration.TFA_TOTP_CODE_SIZE.toIntValue()) != null) {
                    updateLastAccessedTimeOfRadiusClient(orgType, zaid, zaaid, radiusClient.getRadiusId());
                    return status = AuthStatus.SUCCESS;
                }
                // No code was given or none matched, so the caller gets SEND_PUSH rather than a
                // failure.
                updateLastAccessedTimeOfRadiusClient(orgType, zaid, zaaid, radiusClient.getRadiusId());
                return status = AuthStatus.SEND_PUSH;

            } catch (IAMException e) {
                // The exception is kept so the finally block can derive the audit status from it,
                // then rethrown unchanged.
                exception = e;
                throw e;
            } catch (Exception e) {
                // Any other exception is logged with the user name attribute and reported as Z101.
                // The saved exception stays null here, so the audit status comes from a null
                // status and a null exception.
                String msg = MessageFormat.format("!!!Exception occurred while validating credential for zaaid {0} , zuid {1} , radiusIP : {2} ", zaaid, useremail, radiusClientIP);
                LOGGER.log(Level.WARNING, msg, e);
                throw new IAMException(IAMErrorCode.Z101);
            } finally {
                // The audit hash covers the combined password-and-code string, or the certificate
                // when that string is not valid. A hashing failure is only logged, and the audit
                // is still written with a null hash.
                IAMStatusCode.StatusCode statusCode = RadiusUtil.getStatusCode(status, exception);
                String hashedPassword = null;
                try {
                    hashedPassword = CodecUtil.sha512Hex(new String[] { IAMUtil.isValid(passwordAndTotp) ? passwordAndTotp : certificate });
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "!!!Exception occured while hashing password or certificate", ex);
                }
                IAMProxy._getIAMInstance().getAuditAPI().doRadiusAuthAudit(orgType, zaid, zaaid, zuid, useremail, System.currentTimeMillis(), radiusClientIP, routerMacAddress, ssid, callingStationId, statusCode.getAuditCode(), hashedPassword, AccountsAuditConstants.AuditRequestType.IS_SERVER.getType(), RadiusUtil.getAuditRadiusAttributes(attributes));
            }
        }
        // Reached by non-directory org types, an invalid zaaid or a non-IPv4 NAS address.
        throw new IAMException(IAMErrorCode.Z103);
    }
	
	/**
	 * Sends a RadiusClientInfo message with no fields set to the client's info URI through
	 * POSTonPUT. The radius flow calls it on every SUCCESS and SEND_PUSH outcome.
	 */
	private static void updateLastAccessedTimeOfRadiusClient(int orgType, String zaid, String zaaid, String radiusClientId) throws ResourceException {
        RestProtoUtil.POSTonPUT(Accounts.getRadiusClientInfoURI(zaid, zaaid, orgType, radiusClientId),AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusClientInfo.newBuilder().build());
	}

	/**
	 * Runs an ordered chain in which the first failing check sets errorcode: missing user, closed
	 * or inactive user or group, service account disabled, IP or device rules, unconfirmed user,
	 * then the password itself. Any error is audited for mail clients and thrown as IAMException.
	 * Success returns the same User, with a password-expiry flag added for non-group users who
	 * used the main password.
	 */
	private User authenticateUser(User user, String portalID, String emailID, String password, String serviceName, String ipAddress, String userAgent, boolean isMailClient, boolean isInternalReq, String mdmToken) throws IAMException
	{
        IAMErrorCode errorcode = null;
        // The routing-policy IP check replaces the legacy one only when both configuration flags
        // equal the string "true".
        boolean enableRoutingPolicy = "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()) && "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_MAILCLIENT_FLOW.getValue());
        if(user == null)
        {
			LOGGER.log(Level.FINE, "@@authenticateV1 User is null {0}, {1}", new Object[]{ipAddress, serviceName});
            errorcode = IAMErrorCode.U101;
        }
        else if(user.isClosed() || user.getUserStatus() == 4)
            errorcode = IAMErrorCode.U120;
        else if (!user.isGroup() && !user.isActive())
            errorcode = IAMErrorCode.U120;
        else if (user.isGroup() && !user.isActiveGroup())
            errorcode = IAMErrorCode.G131;
        else if(!Util.isAccountEnabled(IAMUtil.getLong(user.getZuid()) , serviceName))
            errorcode = IAMErrorCode.U152;
        else if(enableRoutingPolicy && (errorcode = IAMUtil.isIPAllowed(isMailClient ? IAMUtil.TokenType.MAILCLIENT : IAMUtil.TokenType.PASSWORD, user, ipAddress, mdmToken)) != null) {
            LOGGER.log(Level.WARNING, "@@authenticateV1 {0} IP Not Allowed for the user {1} IAMErrorCode {2}", new Object[]{ipAddress, user.getZuid(), errorcode});
        }
        else if(!enableRoutingPolicy && (errorcode = isMailClient ? IAMUtil.isIPAllowedForMailClient(user, ipAddress) : IAMUtil.isIPAllowed(IAMUtil.TokenType.PASSWORD, user, ipAddress)) != null)
		{
			LOGGER.log(Level.WARNING, "@@authenticateV1 {0} IP Not Allowed for the user {1} IAMErrorCode {2}", new Object[]{ipAddress, user.getZuid(), errorcode});
        }
        else if(!user.isGroup() && !Util.isUserConfirmed(user))	//No I18N
            errorcode = IAMErrorCode.U121;
        else 
        {
			boolean isAppPwd = false;
			long zuid = IAMUtil.getLong(user.getZuid());
			OrgPolicy orgPolicy;
			// The main password is tried only when the user has no TFA and is not an org user
			// whose org policy demands app passwords for mail clients. Otherwise, or when it does
			// not match, app passwords are tried. Example: a TFA-enabled user can only pass with
			// an app password, and then isAppPwd is true.
			if(!Util.USERAPI.isTFAEnabled(zuid)
				&& (!user.isOrgUser() || ((orgPolicy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZoid()))) == null || !orgPolicy.isMailClientPwdVerifyOnlyUsingAppPwd()))
				&& Util.AUTHAPI.verifyPasswordInternal(user.getZaid(), zuid, password))
            {
                // Only the main-password route is subject to the custom-SSO rule. App passwords
                // skip it, and a refusal yields U164.
                if (validateCustomSSOForUser(user, serviceName))
                {
					if(!user.isGroup())
					{
						// The returned day count is not used here. The VALIDATE_PWD_EXPIRY marker
						// in the user's data map tells later code to check expiry.
						Util.USERAPI.getRemainingDaysOfPasswordExpiry(zuid);
						user.getData().put("VALIDATE_PWD_EXPIRY", "true");		//No I18N
					}
				}
                else
                    errorcode = IAMErrorCode.U164;
            }
			else if(Util.AUTHAPI.verifyAppPasswordInternal(user.getZaid(), zuid, password))
			{
				isAppPwd = true;
			}
			else
				errorcode = IAMErrorCode.U110;
            // Success side effects apply only to mail clients: the fetch alert is sent unless the
            // call is internal, and the success audit is written unless a portal id was given.
            if (errorcode == null) //Password verified, no other checks as of now
            {
				if(isMailClient)
				{
					if(!isInternalReq)
					{
						SigninUtil.sendAlertMailForMailFetch(emailID, user, ipAddress, userAgent, serviceName, isAppPwd);
					}
					if(portalID == null)
					{
						CSPersistenceAPIImpl.addMailClientPasswordVerifyAudit(user.getZaid(), user.getZuid(), emailID, System.currentTimeMillis(), ipAddress, serviceName, userAgent, AccountsAuditConstants.AuditRequestType.IS_SERVER.getType());
					}
				}
				// Every successful authentication records the user, org, IP and user agent for
				// logging.
				Invoker.setCurrentUserToLogs(user.getZuid(),user.getZoid(), ipAddress, userAgent);
			}
        }
        
        if(errorcode != null)
		{
			// A failure is audited only for mail clients with a resolved user. The entry stays
			// valid for the configured number of minutes after now.
			if(isMailClient && user != null)
			{
				long auditedTime = System.currentTimeMillis();
				long auditValidity = auditedTime + AccountsConfiguration.MAIL_CLIENT_FAILURE_AUDIT_VALIDITY.minsToMillSeconds();

				String hashedPassword = null;
				try
				{
					// The password hash is recorded only for a wrong-password failure (U110),
					// never for IP, status or SSO rejections.
					if (IAMUtil.isValid(password) && IAMErrorCode.U110 == errorcode)
					{
						hashedPassword = CodecUtil.sha512Hex(new String[]{password});
					}
				}
				catch (Exception e)
				{
					LOGGER.log(Level.WARNING, "Exception occured while hashing password ", e);
				}
				if(portalID == null)
				{
					CSPersistenceAPIImpl.addMailClientPasswordFailedAudit(user.getZaid(), user.getZuid(), emailID, auditedTime, ipAddress, serviceName, userAgent, AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_VERIFY_APPPASSWORD.getValue(), errorcode != null ? IAMStatusCode.StatusCode.getStatus(errorcode) : IAMStatusCode.StatusCode.SIFA_INVALID_PASSWORD.getAuditCode(), auditValidity, AccountsAuditConstants.AuditRequestType.IS_SERVER.getType(), hashedPassword);
				}
			}
        	throw new IAMException(errorcode);
		}
		return user;
    }

	/**
	 * Active groups always pass. Next the user must be allowed password sign-in, either through
	 * the routing-policy primary-factor check or through the legacy sign-in-type check. If not,
	 * password use is still allowed unless the service's BLOCK_PASSWORD_FOR_AUTHAPIS_CUSTOMSSO
	 * setting parses as true. Example: that setting is "true" and SSO is enforced, so the method
	 * returns false and the caller reports U164.
	 */
	private static boolean validateCustomSSOForUser(User user, String serviceName) throws IAMException {
    	if(user.isActiveGroup())
			return true;
		if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())?AuthFactorUtil.isUserAllowedForPrimaryFactor(user, AccountsConstants.SignInPrimaryModes.PASSWORD, IAMUtil.TokenType.MAILCLIENT):Util.isAllowedAuthType(user, AccountsConstants.IdentityProvider.SignInType.ZOHO, true))
			return true;
		LOGGER.log(Level.WARNING, "Verifying through Password :: CustomSSO enabled for the Org {0} and the user is {1}",new Object[] {user.getZoid(), user.getZuid()});
		return !Boolean.parseBoolean((String) AccountsInternalConst.ServiceSpecificConfigurations.BLOCK_PASSWORD_FOR_AUTHAPIS_CUSTOMSSO.getValue(serviceName));
	}

	@Override
	public boolean verifyCurrentUserPassword(String password, String serviceName) throws IAMException {
		boolean isVerified;
		User currentUser = IAMUtil.getCurrentUser();
		if (currentUser != null) {
			isVerified = Util.AUTHAPI.verifyPasswordInternal(currentUser.getZaid(), currentUser.getZUID(), password);
			if (isVerified) {
				Util.USERAPI.getRemainingDaysOfPasswordExpiry(currentUser.getZUID());
				return isVerified;
			}
		}
		return false;
	}

	/**
	 * Validates without skipping MDM device errors.
	 */
	@Override
	public Ticket validate(String ticket, String serviceName, String domain, String ipaddress, String userAgent, boolean isClientUser, String zaid, String mdmToken) throws IAMException
	{
		return validateInternal(ticket, serviceName, domain, ipaddress, userAgent, isClientUser, zaid, mdmToken, false);
	}

	@Override
	public Ticket validate(String ticket, String serviceName, String domain, String ipaddress, String userAgent, boolean isClientUser, String zaid, String mdmToken, boolean mdmValidationSkip) throws IAMException {
		return validateInternal(ticket, serviceName, domain, ipaddress, userAgent, isClientUser, zaid, mdmToken, mdmValidationSkip);
	}
	/**
	 * Parses the ticket as an API token pair or a cookie token pair, validates it, and loads the
	 * session (ADT) details: idle timeout, session timeout, suspicion flags, sign-in user agent
	 * and IP location. It then checks the user, the service, device or routing rules, the account
	 * and suspicious-attribute mismatches. Every failure is collected into cause and iamErrCode
	 * and thrown once after the try block. Success returns a Ticket built from the user's data
	 * plus session fields, and audits the validation.
	 */
	private Ticket validateInternal(String ticket, String serviceName, String serviceDomain, String ipaddress, String userAgent, boolean isClientUser, String zaid, String mdmToken, boolean mdmValidationSkip) throws IAMException	{
		String cause = null;
		String rolestr = null;
		User user = null;
		Service service = null;
		String apiTicket = null;
		String rawADT = null;
		long createdTime = -1L;
		int sessionTimeoutPolicyValue = -1;
		int idleTimeout = -1;
		String modeOfSignIn = null;
		DeviceVerificationMode verificationMode = null;
		ManagedDeviceDetails deviceDetails = null;
		boolean isSuspiciousSignIn = false;
		String lastValidatedUserAgent = null;
		String lastValidatedIpAddress = null;
		long lastAccessedTime = -1L;
		// Detailed IP-Info
		JSONObject ipInfo = null;
		IAMErrorCode iamErrCode = null;
		long time = System.currentTimeMillis();
		try
		{
			// For services with this setting, a request whose IP is not a public IP, or whose user
			// agent is missing, is refused with IP104 before the ticket is parsed.
			if("true".equals(AccountsInternalConst.ServiceSpecificConfigurations.BLOCK_VALIDATE_API_INTERNAL_IPADDRESS.getValue(serviceName))) {
				// If IP is not allowed, then block the request
				if(!IAMUtil.isIP(ipaddress) || IAMUtil.isPrivateIP(ipaddress) || !IAMUtil.isValid(userAgent)) {
					LOGGER.log(Level.INFO, "@@@validate - Internal IP address {0}, OR UserAgent {1} not allowed", new Object[] {ipaddress, userAgent});
					LOGGER.log(Level.WARNING, "@@@validate - Internal IP address not allowed");
					throw new IAMException(IAMErrorCode.IP104);
				}
			}

			if(!Util.isValid(ticket)) {
				throw new IAMException(IAMErrorCode.T101,"INVALID_TICKET");
			}
			else {
				boolean isTokenPairAPI = false;
				AuthHeader ah = null;
				// API token pairs and cookie token pairs are parsed differently. isTokenPairAPI
				// also picks the validator and disables the suspicious user-agent and IP checks
				// further down.
				if(AccountsUtil.isTokenPairAPI(ticket))
				{
					ah = com.zoho.accounts.internal.util.Util.getInstanceForAPITokenWithZAID(ticket, serviceDomain, isClientUser);
					isTokenPairAPI = true;
				}
				else {
					ah = TokenPairAuthHeader.getInstance(ticket, serviceDomain, isClientUser);
				}
				// The header is published for the calls that follow and cleared again in the
				// finally block on every path.
				AuthHeader.setCurrentAuthHeader(ah);
				
				// As in password authentication, routing policy replaces the legacy device checks
				// only when both flags equal "true".
				boolean enableRoutingPolicy = "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()) && "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_TICKET_FLOW.getValue());
				if((service = Util.SERVICEAPI.getService(serviceName)) == null) {
					cause = "SERVICE_NOT_CONFIGURED";
					iamErrCode = IAMErrorCode.S101;
				}
				else
				{						
					// Both parsers return a TokenPairAuthHeader, so the cast holds. A null token
					// leaves user null, and the ticket is later rejected as INVALID_TICKET.
					TokenPairAuthToken token = isTokenPairAPI?Authenticator.validateTokenPairAuthToken((TokenPairAuthHeader)ah):Authenticator.validateTokenPairAndGetAuthToken((TokenPairAuthHeader)ah);
					if(token != null)
					{
						user = Util.USERAPI.getUserFromZUID(token.getParent().getZuid());
						rawADT = token.getParent().getToken();
						
						// The user's all-domains token is read together with its token-pair
						// details sub-resource. Those details carry the idle and session policies
						// used below.
						AccountsProto.Account.User.UserAllDomainsToken _adt = Accounts.getUserAllDomainsTokenURI(user.getZaid(), user.getZuid(), token.getParent().getToken()).addSubResource(RESOURCE.USERTOKENPAIRDETAILS.table()).GET();
						if(_adt != null) {
							modeOfSignIn = _adt.getSigninInfo();
							lastValidatedUserAgent = _adt.getUserAgent();
							lastValidatedIpAddress = _adt.getIpAddress();
							UserTokenPairDetails tpd = _adt.getUserTokenPairDetails();
							if(tpd != null) {
								idleTimeout = tpd.getIdleSessionTimeout();
								// lastAccessedTime is fetched only when an idle timeout is set;
								// otherwise it stays -1 and is still stored as "LAT". An idle
								// session is queued for sign-out and rejected as T101 before any
								// other user check.
								if(idleTimeout > 0 && SignOutQueue.isSessionIdle(rawADT, idleTimeout, time, (lastAccessedTime = IAMTransferer.getLastAccessTime(rawADT)))) {
									SignOutQueue.enq(user.getZaid(), user.getZuid(), rawADT, ipaddress, userAgent, AuditOperation.SIGN_OUT_IDLE_TIMEOUT);
									throw new IAMException(IAMErrorCode.T101,"INVALID_TICKET");
								}
								if(tpd.hasDetails()) {
									// session_timeout defaults to 0 when absent, and only values
									// above 0 reach the ticket. A user agent saved in auth_params
									// overrides the one stored on the token.
									JSONObject jsonObject = new JSONObject(tpd.getDetails());
									sessionTimeoutPolicyValue = jsonObject.optInt("session_timeout");
									isSuspiciousSignIn = jsonObject.has("is_suspicious") ? jsonObject.getBoolean("is_suspicious") : false;
									JSONObject validatedProps = jsonObject.optJSONObject("auth_params", null);
									if(validatedProps != null) {
										lastValidatedUserAgent = validatedProps.optString(SuspiciousAttributes.USER_AGENT.getName(), lastValidatedUserAgent);
									}
								}
							}
							// Sign-in location is captured only when IP-location logout is enabled
							// for the user. Only configured field names are copied, and unknown
							// names are ignored. Example: fields [country, city] give
							// {"country":..., "city":...}.
							if(_adt.hasIpAuditInfo() && SuspiciousAttributes.IP_LOCATION.isLogoutEnabled(user)) {
								IPInfo signinIpInfo = new IPInfo(new JSONObject(_adt.getIpAuditInfo()));
								List<String> locationFields = AccountsConfiguration.ALLOWED_IP_LOCATION_FIELDS.getPartitionedValueAsList();
								if(locationFields != null && !locationFields.isEmpty()) {
									ipInfo = new JSONObject();
									for(String field : locationFields) {
										switch (field) {
											case "country":
												ipInfo.put(field, signinIpInfo.getCountryCode());
												break;
											case "state":
												ipInfo.put(field, signinIpInfo.getRegion());
												break;
											case "city":
												ipInfo.put(field, signinIpInfo.getCity());
												break;
										}
									}
								}
							}
						}
						createdTime = token.getCreatedTime();
						apiTicket = token.getAuthToken();
					}
				
					// The user must exist and not be closed. For client users the token's zaid
					// must also equal the given zaid, compared case-insensitively.
					if(user != null && !user.isClosed() && (!isClientUser || user.getZaid().equalsIgnoreCase(zaid)))
					{
						if(user.isActive() && isAllowedService(user, service))
						{
							// Legacy flow only: the verification mode is computed from the IP and
							// the device details of the MDM token. An IP or geo-location mismatch
							// is recorded as IP_NOT_ALLOWED with that mode's own error code.
							if(!enableRoutingPolicy && ((verificationMode = IAMUtil.getUserVerificationMode(user, ipaddress, (deviceDetails = IAMUtil.validateAndGetDeviceDetails(mdmToken)))) == DeviceVerificationMode.USER_IP_ADDRESS_MISMATCH || verificationMode==DeviceVerificationMode.USER_GEO_LOCATION_MIS_MATCH))
							{
								cause = "IP_NOT_ALLOWED";
								iamErrCode = verificationMode.getIAMErrorCode();
							}
							else if(verificationMode == null || verificationMode.getIAMErrorCode() == null)
							{
								if(enableRoutingPolicy){
									ConditionalAccessUtil.validateRequest(IAMUtil.TokenType.TICKET, user, ipaddress, mdmToken, userAgent);
								}
								UserAccount ua = Util.USERAPI.getAccount(user.getZUID(), service.getServiceId());
								if(!ua.isEnabled())
								{
									cause = "ACCOUNT_NOT_ACTIVE";
									iamErrCode = IAMErrorCode.U120;
								}
								else
								{
									// Role names come from the account's role ids. Org admins get
									// ";OrgAdmin" appended, and a leading separator is stripped.
									// Example: no roles plus org admin gives ";OrgAdmin", which
									// becomes "OrgAdmin".
									rolestr = Util.SERVICEAPI.getRoleNames(ua.getRoleIds());
									rolestr = rolestr == null ? "" : rolestr;
									if (user.isOrgAdmin())
									{
										rolestr = rolestr+";OrgAdmin";
									}
									rolestr = rolestr.startsWith(";") ? rolestr.substring(1) : rolestr;
								}
								if(!isTokenPairAPI) {
									// On a user-agent mismatch the session is signed out (T101) if
									// logout is enabled. Otherwise the caller is asked to sign in
									// again (T104) when both the service and the user allow it. If
									// neither applies, the mismatch is only logged.
									if(IAMSuspiciousValidation.isUserAgentMismatch(userAgent, lastValidatedUserAgent)) {
										LOGGER.log(Level.FINE, "UserAgent Mismatch found from servicename: {0}. Signin: {1}, Request: {2} for zuid: {3}", new Object[]{serviceName,lastValidatedUserAgent,userAgent,user.getZuid()});
										if(SuspiciousAttributes.USER_AGENT.isLogoutEnabled(user)) {
											// logout is enabled for a user agent mismatch, so sign out
											SignOutQueue.enq(user.getZaid(), user.getZuid(), rawADT, ipaddress, userAgent, SuspiciousAttributes.USER_AGENT.getSignoutAuditOperation());
											throw new IAMException(IAMErrorCode.T101,"INVALID_TICKET");
										} else if("true".equals(AccountsInternalConst.ServiceSpecificConfigurations.ENABLE_RELOGIN_ON_USERAGENT_MISMATCH.getValue(serviceName)) && SuspiciousAttributes.USER_AGENT.isReloginEnabled(user)) {
											throw new IAMException(IAMErrorCode.T104, IAMErrorCode.T104.getErrorCode());
										}
									}
									// An IP-location mismatch always signs the session out; no
									// relogin is offered for it.
									if(com.zoho.accounts.internal.util.Util.isIPLocationMismatch(user, lastValidatedIpAddress, ipInfo, ipaddress)) {
										// ip address mismatched, then do logout ; no relogin support
										SignOutQueue.enq(user.getZaid(), user.getZuid(), rawADT, ipaddress, userAgent, SuspiciousAttributes.IP_LOCATION.getSignoutAuditOperation());
										throw new IAMException(IAMErrorCode.T101,"INVALID_TICKET");
									}
								}
							}
							else
							{
								// With mdmValidationSkip, device-based errors are only logged and
								// the ticket is still issued. Otherwise the mode's error code is
								// used, and cause is set to DEVICE_NOT_ALLOWED only for device
								// modes. Non-device modes fall back to the code's description.
								if(mdmValidationSkip && verificationMode.isDeviceBasedError())
								{
									LOGGER.log(Level.INFO, "Allowing internal call for device based error, verificationMode of user {0}", new Object[]{verificationMode.name()});
								}
								else
								{
									if(!verificationMode.isNonDeviceMode())
									{
										cause = "DEVICE_NOT_ALLOWED";
									}
									LOGGER.log(Level.SEVERE, "verification Mode returned {0}", verificationMode.name());
									iamErrCode = verificationMode.getIAMErrorCode();
								}
							}
						}
						else
						{
							cause = "ACCOUNT_NOT_ACTIVE";
							iamErrCode = IAMErrorCode.U120;
						}
					}
					else
					{
						cause = "INVALID_TICKET";
						iamErrCode = IAMErrorCode.T101;
					}
				}
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.FINE, "Exception: {0} ticket: {1} , user: {2}, servicename: {3}, ipaddress :{4}",new Object[] {e.getMessage(), TicketManager.maskTicket(ticket), user, serviceName, ipaddress});
			LOGGER.log(Level.WARNING, e.getMessage(), e);
			cause = Util.encode(e.getMessage());
			if(e instanceof IAMException)
			{
				IAMException iex = (IAMException) e;
				cause = iex.getErrorDescription();
				iamErrCode = iex.getErrorCodeObj();
			}
		}
		finally
		{
			AuthHeader.setCurrentAuthHeader(null);
		}

		// Single failure exit: if the cause is empty the code's description is used, and if the
		// code is null Z101 is used.
		if(IAMUtil.isValid(cause) || iamErrCode != null)
		{
			cause = IAMUtil.isValid(cause) ? cause : iamErrCode.getDescription();
			LOGGER.log(Level.INFO, "Ticket validation failed. ticket: {0} , user: {1}, servicename: {2}, ipaddress :{3}, cause : {4}, isClientUser : {5},  zaid : {6}, serviceDomain : {7}", new Object[]{TicketManager.maskTicket(ticket), (user != null ? user.getZuid() : -1),serviceName, ipaddress, cause, isClientUser,zaid,serviceDomain});
			throw new IAMException(iamErrCode != null ? iamErrCode : IAMErrorCode.Z101, cause);
		}

		// The success path writes validation fields into the user's data map, which then backs the
		// Ticket. API_SERVICE_TICKET and DOMAIN are added only for token pairs that carry an API
		// token.
		Map<String,Object> map = user.getData();
		map.put("ROLES", rolestr);
		map.put("TICKET", ticket);
		map.put("VALIDATED_WITH_TOKEN_PAIR", true);
		if(Util.isValid(apiTicket)) {
			map.put("API_SERVICE_TICKET", apiTicket);
			map.put("DOMAIN", IAMProxy.getAPITicketDomain());
		}
		map.put("VALIDATED_TIME", System.currentTimeMillis());
		map.put("CREATED_TIME", createdTime);
		if(sessionTimeoutPolicyValue > 0) {
			map.put("SESSION_TIMEOUT_POLICY", sessionTimeoutPolicyValue);
		}
		map.put("IDLE_SESSION_TIMEOUT", idleTimeout);
		if(Util.isValid(modeOfSignIn)) {
			map.put("MODE_OF_SIGNIN", modeOfSignIn);
		}
		if(isSuspiciousSignIn) {
			map.put("IS_SUSPICIOUS", isSuspiciousSignIn);
		}
		map.put("AUDIT_DIGEST", rawADT);
		if(user.isOrgUser()) {
			// Only org users get IDLE_DAYS_ALLOWED, read from their highest-priority auth policy.
			map.put("IDLE_DAYS_ALLOWED", IAMUtil.getInt(Util.getHighPriorityAuthPolicy(user.getZuid(), AccountsConstants.AuthDomainPolicy.IDLE_DAYS_ALLOWED)));
		}
		map.put("USER_AGENT", lastValidatedUserAgent);

		// SUSPICIOUS_ATTRS always holds the user agent. The IP location and sign-in IP are added
		// only when location fields were captured.
		JSONObject suspiciousAttributes = new JSONObject();
		suspiciousAttributes.put(SuspiciousAttributes.USER_AGENT.name(), lastValidatedUserAgent);
		if(ipInfo != null && ipInfo.length() > 0) {
			suspiciousAttributes.put(SuspiciousAttributes.IP_LOCATION.name(), ipInfo);
			suspiciousAttributes.put("SIGNIN_IP", lastValidatedIpAddress);
		}
		map.put("SUSPICIOUS_ATTRS", suspiciousAttributes.toString());
		Ticket t = new Ticket(map);
		// The session's user keeps the preference that was read with the user.
		t.setUserPreference(user.getUserPreference());
		t.getData().put("LAT", lastAccessedTime);
		IAMProxy._getIAMInstance().getAuditAPI().auditUserTicketValidate(t, user.getLoginName(), serviceName, time, ipaddress, userAgent, serviceDomain, isClientUser, AccountsAuditConstants.AuditRequestType.IS_SERVER);
		// An authorized device attaches its MDM token and non-device modes attach the request IP.
		// Under routing policy the mode is null, so neither is set.
		if(verificationMode == DeviceVerificationMode.AUTHORIZEDDEVICE)
		{
			t.setValidMDMToken(deviceDetails.getMdmToken());
		}
		else if(verificationMode != null && verificationMode.isNonDeviceMode())
		{ 
			t.setAccessedIp(ipaddress);
		}
		// The primary sign-in mode is -1 when the ticket has none, and is passed to the
		// per-service audit queue.
		SignInPrimaryModes signInMode = t.getPrimarySignInMode();
		int primarySigninMode = IAMUtil.isValid(signInMode) ? signInMode.getPrimaryMode() : -1;
		UserServiceAuditUpdater.enQueue(user.getZaid(), user.getZUID(), service.getServiceId(), time, ipaddress, isClientUser, userAgent, primarySigninMode);
		return t;

	}
	/**
	 * Only org users with a non-empty allowed-services list are restricted. A service passes if an
	 * entry matches its name, its parent app-account org type or its parent service-org type, all
	 * compared case-insensitively. Example: list ["mail"] with service "Mail" returns true.
	 * Everyone else is allowed.
	 */
	public static boolean isAllowedService(User user, Service service) throws IAMException	{
		OrgPolicy policy = null;
		List<String> allowedServices = null;
		if(user.isOrgUser()) {
			if((policy = Util.ORGAPI.getOrgPolicy(user.getZOID())) != null && (allowedServices= policy.getAllowedServices()) != null && !allowedServices.isEmpty()) {				
				for(String allowedService : allowedServices) {
					OrgType type = null;
					if(allowedService.equalsIgnoreCase(service.getServiceName())) {
						return true;
					}
					else if(service.isAppAccountEnabled() && (type = OrgType.valueOf(service.getParentAppAccountOrgType(), true, true)) != null && allowedService.equalsIgnoreCase(type.name())) {
						return true;
					}
					else if(service.isServiceOrgEnabled() && (type = OrgType.valueOf(service.getParentServiceOrgType(), true, false)) != null && allowedService.equalsIgnoreCase(type.name())) {
						return true;
					}
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Blank tickets are ignored. API token pairs delete their token-pair auth token. Cookie token
	 * pairs delete the whole all-domains token and notify presence. Other tickets are handled only
	 * when a current user exists, by decrypting them and deleting the matching all-domains token.
	 * The ticket cache is cleared on every path that does not throw.
	 */
	public void deleteTicket(String ticket) throws IAMException
	{
		if(ticket == null || ticket.trim().isEmpty())
			return;
		try {
			if(AccountsUtil.isTokenPair(ticket)) {
				Accounts.TokenPairAuthTokenURI tokenURI = null;
				TokenPairAuthHeader header = null;
				boolean isTokenPairAPI = false;
				String digestAdt = null;
				if(AccountsUtil.isTokenPairAPI(ticket)) {
					header = com.zoho.accounts.internal.util.Util.getInstanceForAPITokenWithZAID(ticket, null, false);
					isTokenPairAPI = true;
				}
				else 
				{
					header = TokenPairAuthHeader.getInstance(ticket, null, false);
					digestAdt = com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(header);
					
				}
				// The role check is skipped only for system calls made without a current user.
				if(IAMUtil.getCurrentUser() != null || !InvokerUtil.isCurrentRequestSystemCall())
				{
					if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(Util.USERAPI.getUserFromZUID(header.getZuid()), true, true, AppRoleOperation.USER_MANAGEMENT))
					{
						throw new IAMException(IAMErrorCode.ACL01);
					}
				}
				if(isTokenPairAPI) {
					tokenURI = Accounts.getTokenPairAuthTokenURI(header.getZaid(), header.getZuid(), "_@DOUBLE_SLASH@", header.getAuthtoken());
					tokenURI.DELETE();
				}
				else {
					if(digestAdt != null)
					{
						Accounts.getUserAllDomainsTokenURI(header.getZaid(), header.getZuid(), digestAdt).DELETE();
					}
					try
					{
						// A failed presence notification is only logged, so the deletion still
						// counts as done.
						PresenceDispatcher.enQ(IAMUtil.getLong(header.getZuid()), ticket, false, false);
					}
					catch(Exception e) 
					{
						LOGGER.log(Level.WARNING, "Exception while notififying WMS logout in deleteTicket API for the ZUID "+header.getZuid(), e);
					}
				}
			}
			else if(IAMUtil.getCurrentUser() != null)
			{
				// A decryption or lookup failure that is not an IAMException is logged and
				// swallowed. Execution then continues to the cache clear.
				try
				{
					String decryptedTicket = CryptoUtil.EARDecrypt("iamsecret",
					 ticket, true);
					UserAllDomainsToken userADToken =  RestProtoUtil.GET(Accounts.getUserAllDomainsTokenURI(IAMUtil.getCurrentUser().getZaid(),
					 "_@DOUBLE_SLASH@", decryptedTicket));
					if(userADToken == null)
					{
						throw new IAMException(IAMErrorCode.U108);
					}
					User user = Util.USERAPI.getUserFromZUID(userADToken.getParent().getZuid());
					if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true, AppRoleOperation.USER_MANAGEMENT))
			 		{
			 			throw new IAMException(IAMErrorCode.ACL01);
			 		}
					RestProtoUtil.DELETE(Accounts.getUserAllDomainsTokenURI(IAMUtil.getCurrentUser().getZaid(), user.getZuid(), decryptedTicket));	
				}
				catch(Exception e)
				{
					LOGGER.log(Level.INFO, "Exception while decrypting ticket in deleteTicket API" ,e);
					if(e instanceof IAMException)
					{
						throw e;
					}
				}
			}
			TicketManager.clearCache(ticket);
		}
		catch(Exception ex) {
			if(ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			LOGGER.log(Level.FINE, ex.getMessage(), ex);
			throw new IAMException(IAMErrorCode.Z101,ex);
		}
	}
	
	@Override
	public boolean isUserAllowed(long toZUID, String operationName) throws IAMException	
	{
		// Resolves the target by ZUID and applies the org policy check for the operation.
		User u = Util.USERAPI.getUser(toZUID);
		return IAMUtil.checkOrgPolicy(u, operationName);
	}

	public boolean isUserAllowed(String toEmailId, String operationName) throws IAMException {
		User u = Util.USERAPI.getUser(toEmailId);
		return IAMUtil.checkOrgPolicy(u, operationName);
	}


	@Override
	public boolean isValidTicket(String ticket, String serviceName) throws IAMException
	{
		// An invalid ticket string returns false without a lookup.
		if(!Util.isValid(ticket))
		{
			return false;
		}
		User user = Util.USERAPI.getTicketUser(ticket);
		// The default is "true", so only an explicit other setting adds the per-service account
		// check.
		if("true".equals(AccountsConfiguration.getConfiguration("disable.iam2ticket.service_validation","true"))) { //No I18N
			return user != null && user.isActive();
		}
		return ( user != null && user.isActive() && Util.isAccountEnabled(user.getZUID(), serviceName));
	}

	@Override
	public long getZUID(String ticket) throws IAMException
	{
		if(Util.isValid(ticket))
		{
			User user = Util.USERAPI.getTicketUser(ticket);
			// -1 covers both an invalid and an unknown ticket.
			return (user != null) ? user.getZUID() : -1;
		}
		return -1;
	}

	@Override
	@Deprecated
	public User isValidateTokenPairTempTicket(String token) throws IAMException
	{
		if(!Util.isValid(token)) return null;

		TokenPairAuthHeader header = com.zoho.accounts.internal.util.Util.getInstanceForAPITokenWithZAID(token,  null, false);
		Criteria c = new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, AccountsInternalConst.TokenPairAuthoTokenType.TEMPORARY.getIntValue());
		Accounts.TokenPairAuthTokenURI tokenURI = Accounts.getTokenPairAuthTokenURI(header.getZaid(), header.getZuid(), "_@DOUBLE_SLASH@", token).getQueryString().setCriteria(c).build();
		TokenPairAuthToken t = (TokenPairAuthToken) RestProtoUtil.GET(tokenURI);
		// A valid temp token is kept and its user returned; an expired one is deleted.
		if(t != null)
		{
			if(Util.isTokenPairTempTokenValid(t.getCreatedTime()))
			{
				return Util.USERAPI.getUserFromZUID(t.getParent().getZuid());
			}
			RestProtoUtil.DELETE(tokenURI);
		}
		return null;
	}

	@Override
	public String generateCAPTCHA() throws IAMException
	{
		AccountsProto.Account.Captcha c = AccountsProto.Account.Captcha.newBuilder().build();
		try {
			Accounts.CaptchaURI curi = Accounts.getCaptchaURI("system");
			return RestProtoUtil.POST(curi, c).getResourceInstance();
		}
		catch (Exception ex) {
			if(ex instanceof IAMException)
				throw (IAMException) ex;
			throw new IAMException(IAMErrorCode.Z101,ex);
		}
	}

	@Override
	public String getCaptcha(String digest) throws IAMException
	{
		if(!IAMUtil.isValid(digest)){
			throw new IAMException(IAMErrorCode.Z103);
		}
		AccountsProto.Account.Captcha captcha = null;
		captcha = RestProtoUtil.GET(Accounts.getCaptchaURI("system", digest));
		if(captcha != null && System.currentTimeMillis()-captcha.getCreatedTime() > IAMUtil.getInt(AccountsConfiguration.getConfiguration("captcha.digest.expiry.time", "300000"))){
			deleteCAPTCHA(digest);
			captcha = null;
		}
		return captcha!=null?captcha.getCaptchaText():null;
	}

	@Override
	public boolean verifyCAPTCHA(String digest, String captcha) throws IAMException
	{
		try
		{
			boolean result = false;
			if(IAMUtil.isValid(captcha) && IAMUtil.isValid(digest)){
				result = captcha.equals(getCaptcha(digest));
				deleteCAPTCHA(digest);
			}
			if((Boolean) AccountsConfiguration.getConfigurationTyped("enable.iam.captcha.api.logger", true)){
				LOGGER.log(Level.INFO,"CAPTCHA verification status ::: {0}", result);
			}
			return result;
		}
		catch (Exception ex) {
			if(ex instanceof IAMException)
				throw (IAMException) ex;
			throw new IAMException(IAMErrorCode.Z101,ex);
		}
	}

	@Override
	public boolean deleteCAPTCHA(String digest) throws IAMException
	{
		try {
			if(!IAMUtil.isValid(digest)){
				throw new IAMException(IAMErrorCode.Z103);
			}
			return RestProtoUtil.DELETE(Accounts.getCaptchaURI("system", digest));
		}
		catch (Exception ex) {
			if(ex instanceof IAMException)
				throw (IAMException) ex;
			throw new IAMException(IAMErrorCode.Z101,ex);
		}
	}

	@Override
	public Ticket validateISC(String iscTicket, long ZUID, String serviceName, String ipaddress) throws IAMException
	{
		// The scope defaults to the service name, and validation is internal.
		return validateISC(iscTicket, ZUID, serviceName, serviceName, true, ipaddress);
	}

	public Ticket validateISC(String iscTicket, long ZUID,String serviceName, String iscScope, String ipaddress) throws IAMException	
	{
		return validateISC(iscTicket, ZUID, serviceName, iscScope, true, ipaddress);
	}

	/**
	 * Passes a null user agent to the full check.
	 */
	public Ticket validateISC(String iscTicket, long ZUID,String serviceName, String iscScope, boolean internal, String ipaddress) throws IAMException	{
		return validateISC(iscTicket, ZUID, serviceName, iscScope, internal, ipaddress, null);
	}
	
	@Override
	public Ticket validateISC(String iscTicket, long ZUID,String serviceName, String iscScope, boolean internal, String ipaddress, String userAgent) throws IAMException	{
		String cause = null;
		String rolestr = null;
		User user = null;
		Service service = null;
		IAMErrorCode iamErrCode = null;
		try
		{
			if(!Util.isValid(iscTicket)) {
				cause = "INVALID_TICKET";
				iamErrCode = IAMErrorCode.T101;				
			}
			else if((service = Util.SERVICEAPI.getService(serviceName)) == null) {
				cause = "SERVICE_NOT_CONFIGURED";
				iamErrCode = IAMErrorCode.S101;
			}
			else if((user = Util.USERAPI.getISCTicketUser(iscTicket, ZUID, iscScope,service.getServiceId(),internal)) == null|| user.isClosed()) {
				cause = "INVALID_TICKET";
				iamErrCode = IAMErrorCode.T101;
			}
			else if(!user.isActive()||!isAllowedService(user,service))
			{
				cause = "ACCOUNT_NOT_ACTIVE";
				iamErrCode = IAMErrorCode.U120;
			}
			else
			{
				if(!Util.isISCAuthAllowedUser(user, internal))
				{
					cause = "ACCOUNT_REGISTRATION_NOT_CONFIRMED";
					iamErrCode = IAMErrorCode.U121;
				}
				else if(!internal && AccountsConfiguration.ENABLE_AUTHTOKEN_IPCHECK.toBooleanValue() && (iamErrCode = IAMUtil.isIPAllowed(IAMUtil.TokenType.ISCTICKET, user, ipaddress)) != null)
				{
					cause = "IP_NOT_ALLOWED";
				}
				else
				{
					UserAccount ua = Util.USERAPI.getAccount(user.getZUID(), service.getServiceId());
					if(!ua.isEnabled())
					{
						cause = "ACCOUNT_NOT_ACTIVE";
						iamErrCode = IAMErrorCode.U120;
					}
					else
					{
						rolestr=Util.SERVICEAPI.getRoleNames(ua.getRoleIds());
						rolestr = rolestr == null? "" : rolestr;
						if (user.isOrgAdmin())
						{
							rolestr = rolestr + ";OrgAdmin";
						}
						rolestr = rolestr.startsWith(";") ? rolestr.substring(1) : rolestr;
						// Only external validations write an API audit, and audit failures do not
						// fail the validation.
						if(!internal)
						{
						try {
							AuditProxy.getAuditAPI().doApiAudit(user.getZaid(), user.getZuid(), user.getLoginName(), System.currentTimeMillis(), AccountsConstants.AuditOperation.ISC_VALIDATE, ipaddress, null, service.getServiceId(), userAgent, iscTicket, null, false);
						} catch (Exception e) {
							LOGGER.log(Level.WARNING,"Error in auditing api audit ",e);
							
						}
						}
						try{
							long validatedTime = System.currentTimeMillis();
							Service s = Util.getCurrentService();
							// The usage-time update is skipped when the current service's name
							// matches the disable.audit.authtoken setting. Any failure there is
							// only logged.
							if(s !=null && !AccountsConfiguration.getConfiguration("disable.audit.authtoken", "wmsacs").equalsIgnoreCase(s.getServiceName())){
								UserAuditTaskRunnableUpdater.enQ(100, iscTicket,serviceName,iscScope,internal,ipaddress,validatedTime, userAgent);
							}
						}
						catch(Exception e)
						{
							LOGGER.log(Level.WARNING, "@@@@ISCTICKET_USAGE_TIME_UPDATE: Error at updating the usage time ", e);
						}
					}
				}
			}
		}
		catch(IAMException sqe)
		{
			LOGGER.log(Level.WARNING, "User is {0}, iscTicket is {1}, iscScope is {2}, serviceName is {3}, ZUID is {4}, IP_ADDRESS is {5}", new Object[]{user, TicketManager.maskTicket(iscTicket), iscScope, serviceName, ZUID, ipaddress});
			LOGGER.log(Level.WARNING, null, sqe);
			cause = sqe.getErrorDescription();
			iamErrCode = sqe.getErrorCodeObj();
		}
		if(IAMUtil.isValid(cause) || iamErrCode != null)
		{
			cause = IAMUtil.isValid(cause) ? cause : iamErrCode.getDescription();
			LOGGER.log(Level.WARNING, "CAUSE is {0}, iscTicket is {1}, iscScope is {2}, serviceName is {3}, ZUID is {4}, IP_ADDRESS is {5}", new Object[]{cause, TicketManager.maskTicket(iscTicket), iscScope, serviceName, ZUID, ipaddress});
			throw new IAMException(iamErrCode != null ? iamErrCode : IAMErrorCode.Z101, cause);
		}

		Map map = user.getData();
		map.put("ROLES", rolestr);
		map.put("TICKET", iscTicket);
		map.put("VALIDATED_TIME", System.currentTimeMillis());
		if(!user.isConfirmed()){
			// Unconfirmed users get an expiry one day past the configured ticket expiry. Example:
			// the default 7 gives 8 × 86,400,000 = 691,200,000 ms added to the registration time.
			int ticketExpiryDays = IAMUtil.getInt(AccountsConfiguration.getConfiguration("ticket.expiry.days", "7")) + 1;
			long expiryTime = ticketExpiryDays * 24 * 60 * 60 *1000L;
			map.put("UNCONFIRMED_USER_EXPIRY_TIME", user.getRegisteredTime() + expiryTime);
		}
		return new Ticket(map);
	}



	@Override
	public boolean isValidISCTicket(String iscTicket, long ZUID, String iscScope) throws IAMException
	{
		return isValidISCTicket(iscTicket, ZUID, iscScope, true);
	}

	@Override
	public boolean isValidISCTicket(String iscTicket, long ZUID, String iscScope, boolean internal) throws IAMException
	{
		return isValidISCTicket(iscTicket, ZUID, iscScope, -1, internal);
	}

	public boolean isValidISCTicket(String iscTicket, long ZUID, String iscScope, int serviceId, boolean internal) throws IAMException
	{
		// Internal tickets need a real ZUID, and -1 is accepted only for external ones. A null
		// scope always fails.
		if(Util.isValid(iscTicket) && ((ZUID != -1) || !(internal)) && iscScope != null)
		{
			User iscTicketUser = Util.USERAPI.getISCTicketUser(iscTicket, ZUID, iscScope, serviceId, internal);
			if(iscTicketUser != null)
			{
				return Util.isISCAuthAllowedUser(iscTicketUser, internal);
			}
		}
		return false;
	}

	/**
	 * Returns true only when the ticket user belongs to the group that owns the email. A non-group
	 * email returns false. Any other failure, including IAMExceptions from the checks, is thrown
	 * as Z101 carrying the cause text.
	 */
	public boolean validate(String groupEmail, String memberTicket, String serviceName, String ipAddress, String userAgent) throws IAMException	{
		String cause;
		try
		{
			if(!Util.isValid(memberTicket)) {
				cause = "INVALID_TICKET";
			}
			else if(!IAMUtil.isValidEmailId(groupEmail)) {
				cause = IAMErrorCode.U104.getErrorCode();
			}
			else if(Util.SERVICEAPI.getService(serviceName) == null) {
				cause = "SERVICE_NOT_CONFIGURED";
			}
			else
			{
				User user;
				if((user = Util.USERAPI.getTicketUser(memberTicket)) == null || user.isClosed()){
					cause = "INVALID_TICKET";
				}
				else if(!user.isActive()){
					cause = "ACCOUNT_NOT_ACTIVE";
				}
				else if(IAMUtil.isIPAllowed(IAMUtil.TokenType.PASSWORD, user, ipAddress) == null)
				{
					UserEmail ue;
					if((ue = Util.USERAPI.getEmail(groupEmail)) == null || !ue.isGroupEmail()){
						return false;
					}
					long ZGID = ue.getZUID();
					return Util.GROUPAPI.isGroupMember(ZGID, user.getZUID());
				}
				else{
					cause = "IP_NOT_ALLOWED";
				}
			}
		}
		catch(IAMException ex)
		{
			cause = Util.encode(ex.getMessage());
		}
		if(cause!=null){
			throw new IAMException(IAMErrorCode.Z101,cause);
		}
		return false;
	}

	public String generateISCTicket(String iamTicket,String serviceName, String iscScope, String description, String ipAddress) throws IAMException
	{
		// Builds the single scope as "service/scope".
		return generateISCTicket(iamTicket, new String[] {serviceName + "/" + iscScope}, description, ipAddress);
	}

	public String generateISCTicket(String iamTicket, String[] iscScopes, String description, String ipAddress) throws IAMException
	{
		LOGGER.log(Level.FINE, "The iamTicket {0} ipAddress {1}  ",new Object[] {TicketManager.maskTicket(iamTicket),ipAddress});
		String serviceName = Util.getCurrentService().getServiceName();
		// The calling service must appear in the comma-separated allow list, which defaults to
		// "all". "all" is honoured only as the first entry. Example: "all,crm" allows everyone,
		// but "crm,all" allows only crm.
		List<String> allowedServices = Arrays.asList(AccountsConfiguration.getConfiguration("services.allowed.to.generate.isc.ticket", "all").split(","));
		if(Util.isValid(serviceName) && (allowedServices.get(0).equals("all") || allowedServices.contains(serviceName)))
		{
			User user = null;
			String iscTicketStr;
			user = Util.USERAPI.getTicketUser(iamTicket);
			if(user == null)
			{
				throw new IAMException(IAMErrorCode.Z101,"INVALID_TICKET");
			}
			long zuid = user.getZUID();
			// A negative ZUID yields null instead of an exception.
			if(zuid < 0)
				return null;

			iscTicketStr = ProtoUtil.generateISCTicket(RestProtoUtil.getZAID(user), zuid, iscScopes, description, ipAddress, null, null);

			LOGGER.log(Level.FINE, "Generated iscticket :  {0}",TicketManager.maskTicket(iscTicketStr));
			return iscTicketStr;
		}
		else
		{
			throw new IAMException(IAMErrorCode.Z101,"Service "+serviceName+" is not allowed to generate ISCTicket");
		}
	}

	@Override
	public void deleteISCTicket(String iscTicket) throws IAMException
	{
		// Invalid tickets are ignored. Non-IAM failures are reported as Z101 with INVALID_TICKET.
		try {
			if(Util.isValid(iscTicket)){
				RestProtoUtil.DELETE(AgentResource.getISCTicketURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", iscTicket));
			}
		}
		catch(Exception ex) {
			if(ex instanceof IAMException)
				throw (IAMException) ex;
			throw new IAMException(IAMErrorCode.Z101, "INVALID_TICKET");
		}
	}

	@Override
	public boolean deleteAllISCTicket(long ZUID1, boolean internal) throws IAMException
	{
		AgentResource.ISCTicketURI iscTicketURI = AgentResource.getISCTicketURI("_@DOUBLE_SLASH@", ZUID1);
		iscTicketURI.getQueryString().setCriteria(new Criteria(AgentResource.RESOURCE.ISCTICKET.INTERNAL, internal?1:0));
		if(!internal && !AccountsConfiguration.ENABLE_VIEW_INTERNAL_IP_AUTHTOKEN.toBooleanValue())
		{
			AgentResourceProto.ZAID.ZUID.ISCTicket[] iscTickets = RestProtoUtil.GETS(iscTicketURI); 
			if(iscTickets != null && iscTickets.length < 1000)
			{
				for (AgentResourceProto.ZAID.ZUID.ISCTicket iscTicket : iscTickets) {
					boolean isPrivateIpEntryToken = iscTicket != null && Util.isValid(iscTicket.getIpAddress()) ? IAMUtil.isPrivateIP(iscTicket.getIpAddress()) : false;
					if(!isPrivateIpEntryToken) {
						RestProtoUtil.DELETE(AgentResource.getISCTicketURI("_@DOUBLE_SLASH@", ZUID1, iscTicket.getIscTicket()));
					}
				}
				return true;
			}
			else if(iscTickets != null) {
				LOGGER.log(Level.INFO, "IAM_API INFOOO - User is having more than 1000 authtoken going to delete. ZUID {0}, AuthToken count {1}", new Object[] {ZUID1, iscTickets.length});
			}
		}
		return RestProtoUtil.DELETE(iscTicketURI);
	}

	public void updateAuthISCTicketUsageTime(String iscTicket ,String serviceName, String iscScope, boolean internal, String ipAddress, long accessedTime, String userAgent) {
		// Enqueues the usage update unless the current service matches the disable.audit.authtoken
		// setting; failures are only logged.
		try{
			Service s = Util.getCurrentService();
			if(s != null && !AccountsConfiguration.getConfiguration("disable.audit.authtoken","wmsacs").equalsIgnoreCase(s.getServiceName())){
				UserAuditTaskRunnableUpdater.enQ(100, iscTicket,serviceName,iscScope,internal,ipAddress,accessedTime,userAgent);
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "@@@@AGENT_ISCTICKET_USAGE_TIME_UPDATE: Error at updating the usage time ", e);
		}

	}

	@Override
	public String validateTokenPairTempTicket(String token, String serverName) throws IAMException {
		// No cookie value is given and cookie validation is off.
		return validateTPTempTicket(token, serverName,null,false); 
	}

	@Override
	public String validateTokenPairTempTicket(String token, String serverName, String cookieTicket, String serviceName, String ipAddress) throws IAMException {
		// A valid cookie ticket of the same user is handed back instead of a new token pair.
		return validateTPTempTicket(token, serverName, cookieTicket, true);
	}

	@Override
	public String generateISCTicket(String iamTicket, String iscScope, String ipAddress) throws IAMException {
		return generateISCTicket(iamTicket, new String[] {iscScope}, null, ipAddress);
	}

	@Override
	public void deleteISCTicket(String iscTicket, long zuid, String iscScope) throws IAMException {
		// zuid and iscScope are ignored; deletion uses only the ticket.
		deleteISCTicket(iscTicket);
	}

	@Override
	public void deleteISCTicket(String iscTicket, long zuid, String iscScope, int serviceId) throws IAMException {
		deleteISCTicket(iscTicket);
	}

	@Override
	public void deleteISCTicket(String iscTicket, long zuid, String iscScope, int serviceId, boolean internal) throws IAMException {
		deleteISCTicket(iscTicket);
	}

	@Override
	public Ticket validate(String ticket, String serviceName, String domain, String ipaddress, String userAgent, boolean isClientUser, String zaid) throws IAMException {
		return validate(ticket, serviceName, domain, ipaddress, userAgent, isClientUser, zaid, null);
	}

	public RadiusUtil.AuthStatus _verifyRadiusCredentials(int orgType, String zaid, String zaaid, String zuid, String packetSourceIPAddress, String certificate, Map<String, String> attributes) throws IAMException {
		// The radius client is matched by the NAS-IP-Address attribute of the packet.
		return _verifyRadiusCredentials(orgType, zaid, zaaid, zuid, certificate, attributes);
	}

	/**
	 * This needs a current user. The temp token must be a one-time reauthtemp token for the
	 * service URL's domain. It is deleted whether or not it is valid, and null is returned when it
	 * is invalid.
	 */
	public String validateReAuthTempToken(String tempToken, String serviceurl) throws IAMException {
		String token = null;
		if (tempToken != null) {
			AccountsProto.Account.User.AuthToken at = (AccountsProto.Account.User.AuthToken) RestProtoUtil.GET(Accounts.getAuthTokenURI(IAMUtil.getCurrentUser().getZaid(), IAMUtil.getCurrentUser().getZUID(), tempToken).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE, AccountsConstants.TokenType.reauthtemp).and(new Criteria(Accounts.RESOURCE.AUTHTOKEN.IS_ONE_TIME_TOKEN, Boolean.TRUE)).and(new Criteria(Accounts.RESOURCE.AUTHTOKEN.SERVICE_DOMAIN, IAMUtil.getDomain(serviceurl)))).build());
			if (at != null) {
				// Validity is in seconds. Example: 300 allows 300,000 ms since creation.
				boolean isValid = System.currentTimeMillis() - at.getCreatedTime() <= (at.hasValidityPeriod() ? at.getValidityPeriod() : Util.getTempTokenValidity()) * 1000L;
				if (isValid) {
					AccountsProto.Account.User.AuthToken.Builder authToken = AccountsProto.Account.User.AuthToken.newBuilder()
							.setTokenType(AccountsConstants.TokenType.reauth.dbValue())
							.setValidityPeriod(AccountsConfiguration.PASSWORD_TOKEN_VALIDITY.toIntValue() * 1000)
							.setIsOneTimeToken(false)
							.setServiceDomain(IAMUtil.getDomain(serviceurl));
					token = RestProtoUtil.POST(Accounts.getAuthTokenURI(at.getParent().getZaid(), at.getParent().getZuid()), authToken.build()).getResourceInstance();
				}
				RestProtoUtil.DELETE(Accounts.getAuthTokenURI(at.getParent().getZaid(), at.getParent().getZuid(), at.getToken()));
			}
		}
		return token;
	}

	public AccountsProto.Account.User.AuthToken validateReAuthToken(String authToken) throws IAMException {
		if (authToken != null) {
			// Only reusable reauth tokens match, and they are not deleted on read.
			return (AccountsProto.Account.User.AuthToken) RestProtoUtil.GET(Accounts.getAuthTokenURI(IAMUtil.getCurrentUser().getZaid(), IAMUtil.getCurrentUser().getZUID(), authToken).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE, AccountsConstants.TokenType.reauth).and(new Criteria(Accounts.RESOURCE.AUTHTOKEN.IS_ONE_TIME_TOKEN, Boolean.FALSE))).addSubResource(Accounts.RESOURCE.AUTHTOKENDETAILS.table()).build());
		}
		return null;
	}

	@Override
	public String validateTokenPairTempTicket(String token, String serverName,String iam_ovtt) throws IAMException {
		// The domain cookie is checked only when a request service name exists and that service
		// enables the new authorization flow.
		boolean validateCookie = IAMUtil.isValid(InvokerUtil.getRequestServiceName()) && Boolean.parseBoolean((String)AccountsInternalConst.ServiceSpecificConfigurations.ENABLE_OAUTHORIZE_NEW_FLOW.getValue(InvokerUtil.getRequestServiceName()));
		return validateTPTempTicket(token, serverName,iam_ovtt,validateCookie); 
	}
	
	/**
	 * Exchanges a one-time temporary token-pair ticket for a session on serverName. It checks that
	 * the record exists and is still fresh, optionally checks the domain cookie, and creates a
	 * base-domain token for the service's wildcard cookie domain. It then deletes the temporary
	 * token and returns "zaid:zuid:encryptedADT#rawBDT#clientUser:rem". Any invalid or failed step
	 * returns null, except the client-portal mismatch, which throws U137.
	 */
	private String validateTPTempTicket(String token, String serverName, String iam_ovtt, boolean validateCookie) throws IAMException {
		if(!Util.isValid(token)) {
			return null;
		}
		TokenPairAuthHeader header = com.zoho.accounts.internal.util.Util.getInstanceForAPITokenWithZAID(token, serverName, ClientPortalUtil.isClientServer());
		User user = null;
		boolean clientUser = false;
		if(header != null) {
			user = Util.USERAPI.getUserFromZUID(header.getZuid());
			clientUser = user != null ? user.isClientPortalUser() : false;
			// Client-portal users may only redeem such tokens on a client-portal server.
			if(clientUser && !ClientPortalUtil.isClientServer()) {
				LOGGER.log(Level.WARNING, "@@@TOKENPAIR: The tokenpair tempticket validation for client portal user not in client portal server.");
				throw new IAMException(IAMErrorCode.U137);
			}
		} 
		boolean excludeDomainValidation = false;
		// Services may name domains exempt from validation; a match is a suffix test against the
		// comma list. Example: "a.com,b.com" exempts serverName "app.b.com", which drops the
		// created-domain criterion and the cookie check.
		if(Util.getCurrentService() != null && "true".equals(AppConfiguration.getConfiguration(Util.getCurrentService().getServiceName(), "exclude.tptmpticket.domain.validation", "false"))) {
			String excludedDomain = AppConfiguration.getConfiguration(Util.getCurrentService().getServiceName(), "exclude.tptmpticket.domain.validation.domain", null);
			if(Util.isValid(excludedDomain)) {
				for(String domain: excludedDomain.split(",")) {
					if(serverName.endsWith(domain)) {
						excludeDomainValidation = true;
						break;
					}
				}
			}
		}
		Criteria c = new Criteria(RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, AccountsInternalConst.TokenPairAuthoTokenType.TEMPORARY.getIntValue());
		if(!excludeDomainValidation) {
			c.and(RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN, serverName);
		}
		Accounts.TokenPairAuthTokenURI tokenURI = Accounts.getTokenPairAuthTokenURI(header.getZaid(), header.getZuid(), "_@DOUBLE_SLASH@", token).getQueryString().setCriteria(c).build();
		TokenPairAuthToken t = RestProtoUtil.GET(tokenURI);
		// A missing record, or one older than the temporary-token validity, returns null without
		// deleting anything.
		if(t == null || !Util.isTokenPairTempTokenValid(t.getCreatedTime())) {
			return null;
		}
		int sessionTimeoutPolicyValue = -1;        
		UserTokenPairDetails usrTpDetails = (UserTokenPairDetails) RestProtoUtil.GET(Accounts.getUserTokenPairDetailsURI(header.getZaid(), header.getZuid(), t.getParent().getToken()));
		if(usrTpDetails != null && usrTpDetails.hasDetails()){
			JSONObject detailsJSON = new JSONObject(usrTpDetails.getDetails());
			sessionTimeoutPolicyValue = detailsJSON.optInt("session_timeout");
		}
		
		// Servers under the IAM cookie domain skip the cookie check. Elsewhere a missing iam_ovtt
		// returns null. A value that differs from the one stored for this token under
		// oauthorize_details deletes the temporary token, so it cannot be retried.
		if(!excludeDomainValidation && !serverName.endsWith(IAMProxy.getIAMCookieDomain())) {

			if(validateCookie) {
				if(!IAMUtil.isValid(iam_ovtt)) {
					LOGGER.log(Level.WARNING, "@@@TOKENPAIR: Domain Cookie does not exist");
					return null;
				}
				JSONObject oauthorizeDetails = usrTpDetails != null && usrTpDetails.hasDetails() ? new JSONObject(usrTpDetails.getDetails()).optJSONObject("oauthorize_details") : null;
				String tp_iam_ovtt = oauthorizeDetails != null ? oauthorizeDetails.optString(token) : null;
				if(!IAMUtil.isValid(tp_iam_ovtt) || !tp_iam_ovtt.equals(iam_ovtt)) {
					tokenURI = Accounts.getTokenPairAuthTokenURI(header.getZaid(), header.getZuid(), "_@DOUBLE_SLASH@", token).getQueryString().setCriteria(c).build();
					RestProtoUtil.DELETE(tokenURI);
					LOGGER.log(Level.WARNING, "@@@TOKENPAIR: Domain Cookie Validation fails");
					return null;
				}
			}
		}
		
		String domain = serverName;
		if(Util.getCurrentService() != null) {
			domain = Util.SERVICEAPI.getWildCardCookieDomain(Util.getCurrentService().getServiceName(), domain);
		}
		
		// The base-domain token must be posted before the raw value is read from the URI's "_bdt"
		// attribute. The temporary token is deleted only after the new session token exists.
		UserBaseDomainToken domainToken = UserBaseDomainToken.newBuilder().setCreatedDomain(domain).build();
		UserBaseDomainTokenURI uri = Accounts.getUserBaseDomainTokenURI(header.getZaid(), header.getZuid(), t.getParent().getToken());
		RestProtoUtil.POST(uri, domainToken);
		tokenURI = Accounts.getTokenPairAuthTokenURI(header.getZaid(), header.getZuid(), "_@DOUBLE_SLASH@", token).getQueryString().setCriteria(c).build();
		RestProtoUtil.DELETE(tokenURI);	
		String rawBDTToken = (String) uri.getAttribute("_bdt");	
		String encryptedADToken = null;
		try
		{
			// Either cipher encrypts the same "zuid-token" plaintext; the configuration flag picks
			// the EAR variant.
			if((Boolean) AccountsConfiguration.getConfigurationTyped("enable.ear.encryption.for.adt",false)){
				encryptedADToken = CryptoUtil.EAREncrypt("iamsecret", (t.getParent().getZuid()+"-"+t.getParent().getToken()), true);
			}else{
				encryptedADToken = com.adventnet.iam.CryptoUtil.encrypt("iamsecret", (t.getParent().getZuid()+"-"+t.getParent().getToken()));
			}
			AccountsProto.Account.User.UserAllDomainsToken adt = Accounts.getUserAllDomainsTokenURI(t.getParent().getZaid(), t.getParent().getZuid(), t.getParent().getToken()).GET();
			// Remember-me starts from the session-cookie setting. Org users whose org policy
			// enables session cookies have it turned off.
			boolean rememberSignin = "false".equals(AccountsConfiguration.getConfigurationTyped("enable.session.cookie","false"));
			if(rememberSignin && user != null && user.isOrgUser())
			{
				OrgPolicy policy = Util.ORGAPI.getOrgPolicy(user.getZOID());
				if(policy != null && policy.isSessionCookiesEnabled())
				{
					rememberSignin = false;
				}
			}
			// rem is -1 without remember-me. Otherwise it is the seconds left on the all-domains
			// token, replaced by the minimum ticket validity when none remain, plus an idle
			// allowance. The allowance uses the minimum days when a session timeout is set and the
			// maximum days when not. Example: 3600 seconds left and a 30-day allowance give 3600 +
			// 2,592,000 = 2,595,600.
			long rem = -1;
			if(rememberSignin) {	
				rem = (adt.getValidityPeriod() - System.currentTimeMillis()) / 1000;
				rem = rem <= 0 ? AccountsConfiguration.MINIMUM_TICKET_VALIDITY_HOURS.hoursToSeconds() : rem;
				long allowedIdleDays = sessionTimeoutPolicyValue > 0 ? AccountsConfiguration.SMART_TICKET_DELETE_MIN_DAYS.toLongValue() : AccountsConfiguration.SMART_TICKET_DELETE_MAX_DAYS.toLongValue();
				rem = rem + allowedIdleDays * 24 * 60 * 60;	
			}
			return header.getZaid() + ":" + header.getZuid() + ":" + encryptedADToken + "#" + rawBDTToken + "#" + clientUser + ":" + rem;
		}
		catch(Exception e){
			LOGGER.log(Level.WARNING, "@@@TOKENPAIR: Exception at validating token pair temp ticket : ", e);
		}
		return null;
	}
	
	/**
	 * A fresh temporary token is converted into a Ticket carrying the session's API ticket for the
	 * API domain. It is deleted if it has expired, or if no API token or user is found. A
	 * successful conversion leaves it in place, and lookup errors become Z101.
	 */
	public Ticket validateTPTempAndGetTicket(String token) throws IAMException {
		if(!Util.isValid(token)) {
			return null;
		}
		TokenPairAuthHeader header = com.zoho.accounts.internal.util.Util.getInstanceForAPITokenWithZAID(token, null, false);
		Criteria c = new Criteria(RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, AccountsInternalConst.TokenPairAuthoTokenType.TEMPORARY.getIntValue());
		Accounts.TokenPairAuthTokenURI tokenURI = Accounts.getTokenPairAuthTokenURI(header.getZaid(), header.getZuid(), "_@DOUBLE_SLASH@", token).getQueryString().setCriteria(c).build();
		TokenPairAuthToken t = RestProtoUtil.GET(tokenURI);
		if(t != null) {
			if(Util.isTokenPairTempTokenValid(t.getCreatedTime())) {
				Criteria apiTicketCriteria = new Criteria(RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue()).and(RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN, IAMProxy.getAPITicketDomain());
				try {
					TokenPairAuthToken apiToken = Accounts.getTokenPairAuthTokenURI(t.getParent().getZaid(), t.getParent().getZuid(), t.getParent().getToken()).getQueryString().setCriteria(apiTicketCriteria).build().GET();
					if(apiToken != null) {
						User user = Util.USERAPI.getUserFromZUID(t.getParent().getZuid());
						if(user != null) {
							Ticket ticket = new Ticket(user.getData());
							ticket.setAPIServiceTicket(apiToken.getAuthToken());
							ticket.setValidatedTime(System.currentTimeMillis());
							return ticket;
						}
					}
				}
				catch(Exception e) {
					throw new IAMException(IAMErrorCode.Z101,e);
				}
			}
			RestProtoUtil.DELETE(tokenURI);	
		}
		return null;
	}

    /**
     * Turns a token-pair cookie into "digestADT#digestBDT" for storage lookups. Non-token-pair
     * values, a missing digest or any exception return the cookie value unchanged.
     */
    public  String getTokenPairDBValue(String cookieValue) {
		if(AccountsUtil.isTokenPairCookie(cookieValue)) {
			try {
				TokenPairAuthHeader header = TokenPairAuthHeader.getInstance(cookieValue, null, false);
				String digestAdt = com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(header);
				if(digestAdt == null) {
					return cookieValue;
				}
				String digestBDT = com.zoho.accounts.internal.util.Util.getDigestBDTFromTokenPair(digestAdt, header.getBdtToken());	
				if(digestBDT == null){
					return cookieValue;
				}		
				return digestAdt + "#" + digestBDT;
			}
			catch(Exception ex) {
				LOGGER.log(Level.WARNING, "@@@TOKENPAIR: Exception at getting token pair db value : " + TicketManager.maskTicket(cookieValue),ex);
			}
		}
		return cookieValue;
	}

	@Override
	public Ticket validateClientTokenAndGetTicket(String clientToken, String serviceName, String domain, String ipAddress, String zaid) throws IAMException
	{
		return validateClientTokenAndGetTicket(clientToken, serviceName, domain, ipAddress, null, zaid);
	}
	
	/**
	 * Only API-type token pairs are accepted; anything else returns null. The session must hold an
	 * API token for the API ticket domain, and the request domain must be trusted through one of
	 * four sources. After user status and device or routing checks, a Ticket is returned with both
	 * the client token and the API ticket. An untrusted domain returns null.
	 */
	public Ticket validateClientTokenAndGetTicket(String clientToken, String serviceName, String domain, String ipAddress, String mdmToken, String zaid) throws IAMException
	{
		if(Util.isValid(clientToken)) 
		{
			boolean enableRoutingPolicy;
			Service service = IAMProxy._getIAMInstance().getServiceAPI().getService(serviceName);
			if(service == null)
			{
				throw new IAMException(IAMErrorCode.S101);
			}
			boolean isTokenPair = AccountsUtil.isTokenPairAPI(clientToken);
			boolean isClientPortal = Util.isValid(zaid);
			String zuid = null;
			String apiTicket = null;
			AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken token = null;
			if(isTokenPair) {
				TokenPairAuthHeader ah = com.zoho.accounts.internal.util.Util.getInstanceForAPITokenWithZAID(clientToken, domain, isClientPortal);
				try {
					token = Authenticator.validateTokenPairAuthToken(ah);
					if(token != null)
					{
						zuid = token.getParent().getZuid();
						Criteria c = new Criteria(RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue())
								.and(RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN, IAMProxy.getAPITicketDomain());
						TokenPairAuthToken apiToken = Accounts.getTokenPairAuthTokenURI(token.getParent().getZaid(), zuid, token.getParent().getToken()).getQueryString().setCriteria(c).build().GET();
						if(apiToken != null) {
							apiTicket = apiToken.getAuthToken();
						}
						else
						{
							// Logs only the first half of the token.
							LOGGER.log(Level.INFO, "API Token of client token is not valid. ClientToken {0}, serviceName {1}, domain {2}, ipaddress {3}, zaid {4}", new Object[]{clientToken.substring(0, clientToken.length()/2), serviceName, domain, ipAddress, zaid});
						}
					}
					else
					{
						LOGGER.log(Level.INFO, "Client Token is not valid. ClientToken {0}, serviceName {1}, domain {2}, ipaddress {3}, zaid {4}", new Object[]{clientToken.substring(0, clientToken.length()/2), serviceName, domain, ipAddress, zaid});
					}
				}
				catch(Exception ex) {
					LOGGER.log(Level.WARNING, "@@@@GETTICKETUSINGCLIENTTICKET Exception {0}, ClientTicket : {1} Domain : {2} ServiceName : {3}, ipaddress {4}, zaid {5}", new Object[]{ex, TicketManager.maskTicket(clientToken), domain, serviceName, ipAddress, zaid});
					if(ex instanceof IAMException) {
						throw (IAMException) ex;
					}
					throw new IAMException(IAMErrorCode.Z101, ex);
				}
			}
			if(zuid != null && Util.isValid(apiTicket))
			{
				// The domain is trusted if it is whitelisted for the service, trusted by the user,
				// trusted by this session (has a base-domain token) or a client-portal domain.
				if(CSPersistenceAPIImpl.isWhitelistedTPClientDomain(serviceName, domain) || IAMUtil.isUserTrustedDomain(IAMUtil.getLong(zuid), domain) || Util.isSessionTrustedDomain(token.getParent().getZaid(), token.getParent().getZuid(), token.getParent().getToken(), domain)
						|| ClientPortalUtil.isClientDomain(isClientPortal, zaid, zuid, domain, false)) 
				{
					enableRoutingPolicy = "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()) && "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_TICKET_FLOW.getValue());
					DeviceVerificationMode authMode = null;
					User user = Util.USERAPI.getUserFromZUID(zuid);
					if(user == null || user.isClosed())
					{
						throw new IAMException(IAMErrorCode.T101);
					}
					else if(!user.isActive())
					{
						throw new IAMException(IAMErrorCode.U120);
					}
					else
					{	
						if(enableRoutingPolicy){
							ConditionalAccessUtil.validateRequest(IAMUtil.TokenType.WMSTOKEN, user, ipAddress, mdmToken);
						}else{
							authMode  = IAMUtil.getUserVerificationMode(user, ipAddress, mdmToken);
							if(authMode != null && authMode.getIAMErrorCode() != null)
							{
								throw new IAMException(authMode.getIAMErrorCode());
							}
						}
						Invoker.setCurrentUserToLogs(user.getZuid(),String.valueOf(user.getZOID()), ipAddress, domain);
						Map<String,Object> map = user.getData();
						map.put("TICKET", clientToken);
						map.put("API_SERVICE_TICKET", apiTicket);
						map.put("DOMAIN", IAMProxy.getAPITicketDomain());
						map.put("VALIDATED_WITH_TOKEN_PAIR", true);
						map.put("VALIDATED_TIME", System.currentTimeMillis());
						map.put("LAST_AUDITED_TIME", System.currentTimeMillis());
						return new Ticket(map);
					}
				}
				else {
					LOGGER.log(Level.INFO, "Client Token Domain is not in trusted list. ZUID {0}, ClientToken {1}, serviceName {2}, domain {3}, ipaddress {4}, zaid {5}", new Object[]{zuid, clientToken.substring(0, clientToken.length()/2), serviceName, domain, ipAddress, zaid});
				}
			}
		}
		else {
			LOGGER.log(Level.INFO, "ClientToken validation failed. ClientToken {0}, serviceName {1}, domain {2}, ipaddress {3}, zaid {4}", new Object[]{TicketManager.maskTicket(clientToken), serviceName, domain, ipAddress, zaid});
		}
		return null;
	}

	 @Override
		public boolean verifyPasswordInternal(String zaid, long zuid, String password)
		{
			try {
				String zuidStr = String.valueOf(zuid);
				if(AuthUtil.verifyPassword(zaid, zuidStr, password)) {
					return true;
				}
			}
			catch(Exception ex) {
				LOGGER.log(Level.WARNING, null, ex);
				return false;
			}
			return false;
		}

		@Override
		public boolean verifyAppPasswordInternal(String zaid, long zuid, String password) throws IAMException
		{
			AccountsProto.Account.User.AppPassword[] ps = RestProtoUtil.GETS(Accounts.getAppPasswordURI(zaid, zuid));
			if(ps != null && ps.length > 0)
			{
				password = password.replaceAll("\\s", "");
				for(AccountsProto.Account.User.AppPassword p : ps)
				{
					if(CodecUtil.bCrypt(password, p.getPassword()))
						return true;
				}
			}
			return false;
		}

	 public String validateOneTimeToken(String tempToken,String tokenType) throws IAMException {
		// Returns the owning ZUID of a valid temp token of the given type, otherwise null.
		AccountsProto.Account.User.AuthToken token = CSPersistenceAPIImpl.validateTempToken(tempToken,tokenType);
		if(token != null) {
			return token.getParent().getZuid();
		}
		return null;
	}
	
	@Override
	public String generateCAPTCHA(int level) throws IAMException {
		return RestProtoUtil.POST(Accounts.getCaptchaURI("system"), AccountsProto.Account.Captcha.newBuilder().setDifficultyLevel(level).build()).getResourceInstance();
	}

	public VOMap<Integer> getBreachedPasswords(List<String> sha1Passwords) throws IAMException {
		// The batch may hold at most the configured number of SHA-1 hashes, 1000 by default. A
		// null or larger list is U122. The result maps each breached hash to its count, and
		// unbreached hashes are absent.
		if(sha1Passwords != null && sha1Passwords.size() <= (IAMUtil.getInt(AccountsConfiguration.getConfiguration("getBreachedPasswords.api.array.value", "1000")))){
			SystemResourceProto.BreachedPassword[] bPasswords = RestProtoUtil.GETS(SystemResource.getBreachedPasswordURI().getQueryString().setCriteria(new Criteria(SystemResource.RESOURCE.BREACHEDPASSWORD.PASSWORD, Criteria.Comparator.IN, sha1Passwords)).build());
			VOMap<Integer> breachedPasswords = new VOMap<>();
			if(bPasswords != null) {
				for(SystemResourceProto.BreachedPassword breachedPassword: bPasswords) {
					breachedPasswords.put(breachedPassword.getPassword(), breachedPassword.getCount());
				}
			}
			return breachedPasswords;
		}
		else {
			throw new IAMException(IAMErrorCode.U122);
		}
	}

	public void clearAuthtoken(String zaid,String zuid,String authtoken) throws IAMException {
		RestProtoUtil.DELETE(Accounts.getAuthTokenURI(zaid,zuid,authtoken));
	}

	public List<String> getSessionTrustedDomains(String zaid, String zuid, String tpAPITicket) throws IAMException {
		// Collects the distinct domains of the session's base-domain tokens, excluding the IAM
		// cookie domain. Null is returned when there are none or the input is incomplete.
		if(Util.isValid(zaid) && Util.isValid(zuid) && Util.isValid(tpAPITicket)) {

			TokenPairAuthToken tpat = RestProtoUtil.GET(Accounts.getTokenPairAuthTokenURI(zaid, zuid, "_@DOUBLE_SLASH@", tpAPITicket));
			if(tpat != null) {
				UserBaseDomainToken[] bdts = RestProtoUtil.GETS(Accounts.getUserBaseDomainTokenURI(zaid, zuid, tpat.getParent().getToken()));
				if(bdts != null) {
					List<String> sessionTrustedDomains = new ArrayList<>();
					for(UserBaseDomainToken bdt : bdts) {
						if(bdt != null && !IAMProxy.getIAMCookieDomain().equals(bdt.getCreatedDomain()) && !sessionTrustedDomains.contains(bdt.getCreatedDomain())) {
							sessionTrustedDomains.add(bdt.getCreatedDomain());
						}
					}
					return sessionTrustedDomains.size() > 0 ? sessionTrustedDomains : null;
				}
			}
		}
		return null;
	}
	
	/**
	 * Needs a user, an API token and a domain. Looks up the API-type token, checks the domain
	 * against the same four trust sources used for validation, and issues a CLIENT-type token pair
	 * for that domain. An untrusted domain or a missing token falls through to T101. Lookup or
	 * generation errors become Z101.
	 */
	public String generateClientToken(User user, String tpAPIToken, String serviceName, String domain, String ipAddress) throws IAMException {
		if(user != null && Util.isValid(tpAPIToken) && Util.isValid(domain)) {
			Service service = IAMProxy._getIAMInstance().getServiceAPI().getService(serviceName);
			if(service == null) {
				throw new IAMException(IAMErrorCode.S101);
			}
			
			try {
				AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken tpat = Accounts.getTokenPairAuthTokenURI(user.getZaid(), user.getZuid(), "_@DOUBLE_SLASH@", tpAPIToken).getQueryString().setCriteria(new Criteria(RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue())).build().GET();
				String rawADT = tpat != null ? tpat.getParent().getToken() : null;
				if(rawADT != null) {
					if(CSPersistenceAPIImpl.isWhitelistedTPClientDomain(serviceName, domain) || IAMUtil.isUserTrustedDomain(IAMUtil.getLong(user.getZuid()), domain, true) || Util.isSessionTrustedDomain(user.getZaid(), user.getZuid(), rawADT, domain) || ClientPortalUtil.isClientDomain(user.isClientPortalUser(), user.getZaid(), user.getZuid(), domain, false)) {
						return Authenticator.checkAndGenerateTokenPairAuthToken(user.getZaid(), user.getZuid(), rawADT, AccountsInternalConst.TokenPairAuthoTokenType.CLIENT, domain);
					}
					LOGGER.log(Level.WARNING, "@@@AuthAPIRestProtoImpl - generateClientToken : Not a valid WMS trusted domain, Domain : {0}, ServiceName : {1}", new Object[] {domain, serviceName});
				}
			}
			catch(Exception ex) {
				LOGGER.log(Level.WARNING, "@@@@GETTICKETUSINGCLIENTTICKET Exception {0}, IP address : {1} Domain : {2} ServiceName : {3}, Zaid : {4}", new Object[]{ex, ipAddress, domain, serviceName, user.isClientPortalUser() ? user.getZaid() : null});
				throw new IAMException(IAMErrorCode.Z101,ex);
			}
		}
		LOGGER.log(Level.WARNING, "@@@AuthAPIRestProtoImpl - generateClientToken : Current Ticket/User is null, ZAID : {0}, ZUID : {1}, TPAPIToken : {2}, Domain : {3}, ServiceName : {4}", new Object[] {user != null ? user.getZaid() : null, user != null ? user.getZuid() : null, TicketManager.maskTicket(tpAPIToken), domain, serviceName});
		throw new IAMException(IAMErrorCode.T101);
	}

	@Override
	@Deprecated
	public long getCurrentUserLastReauthTime() throws IAMException {
		// Reads "lrt" from the cached reauth data; -1 means never.
		JSONObject obj = Util.convertToJson(getCurrentUserReauthData());
		if(obj != null) {
			long lastReauthTime = obj.getLong("lrt"); //No I18N
			if(lastReauthTime != -1) {
				return lastReauthTime;
			}
		}
		return -1;
	}

	public String getCurrentUserReauthData() throws IAMException {
		// The reauth data is a JSON string cached in the USER_AUX pool under the current user's
		// key.
		return Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX, MemCacheConstants.getCurrentUserReauthDataKey());
	}

	@Override
	public long getLastReauthTimeUsingActionID(String actionId) throws IAMException {
		// Falls back to the service name "AaaServer" when the request has none.
		String serviceName = InvokerUtil.getRequestServiceName() != null ? InvokerUtil.getRequestServiceName() : "AaaServer";
		return getLastReauthTimeUsingActionID(serviceName,actionId);
	}

	@Override
	public long getLastReauthTimeUsingActionID(String serviceName,String actionId) throws IAMException {
		String str = getCurrentUserReauthData();
		if(IAMUtil.isValid(str))
		{
			JSONObject reauthJson = new JSONObject(str);
			long lastReauthTime = -1;
			if(reauthJson != null)	{
				// With a valid action id and service name, the hashed per-action entry replaces
				// "lrt", so an action never reauthenticated returns -1 even when "lrt" is set.
				lastReauthTime = reauthJson.getLong("lrt"); //No I18N
				if(IAMUtil.isValid(actionId) && IAMUtil.isValid(serviceName))
				{
					lastReauthTime = reauthJson.optLong(IAMUtil.getReauthActionIdHash(actionId, serviceName),-1);
				}
			}
			return lastReauthTime;
		}
		return -1;
	}

	public Ticket validateTempToken(AccountsConstants.TokenType tType,String tempToken,String domainName) throws IAMException {
		// The temp token must exist and carry details whose service_domain matches domainName
		// case-insensitively. On a match its cache entry is deleted, making it single-use, and a
		// Ticket is built from the user, or null when the user is gone. Every other case is AT100.
		if(tType != null && IAMUtil.isValid(tempToken) && IAMUtil.isValid(domainName))
		{
			JSONObject json = CSPersistenceAPIImpl.validateRedisTempToken(tempToken,tType.dbValue());
			JSONObject details = (json != null && json.has("details")) ? new JSONObject((String)json.getString("details")) : null; // No I18N
			if ( details != null && domainName.equalsIgnoreCase(details.optString("service_domain")) ) 
			{
				Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(), MemCacheConstants.getTempTokenKey(tempToken, tType.dbValue()));
				User user = Util.USERAPI.getUserFromZUID(details.optString("zuid")); // No I18N
				return user != null ? new Ticket(user.getData()) : null ;
			}
		}
		throw new IAMException(IAMErrorCode.AT100);
	}
	
	/**
	 * Empty id and data become "". The expiry is now plus the validity, capped by configuration at
	 * 2,592,000 seconds by default, and ST104 is raised when exceeded. The SHA-512 of
	 * id+data+expiry+scope is MD5-hashed, then signed with a new RSA-2048 key pair made for each
	 * call. The result is "publicKey-signature-encrypted(id:data:expiry)-now", and the scope
	 * itself is not stored in it.
	 */
	public String generateStatelessSignature(String id, String data, String scope, long validityTimeInSeconds) throws IAMException
	{
		id = !IAMUtil.isValid(id) ? "" : id;
		data = !IAMUtil.isValid(data) ? "" : data;
		
		long expiryTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(validityTimeInSeconds);

	    if (validityTimeInSeconds > (Long) AccountsConfiguration.getConfigurationTyped("max.stateless.cookie.validity", 2592000L)) {
	        throw new IAMException(IAMErrorCode.ST104);
	    }
		
		String hashedData = IAMUtil.sha512Hex(new String[] { id + data + expiryTime + scope });
		hashedData = IAMUtil.MD5(hashedData);
		try {
			KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");	
			keyGen.initialize(2048); 
			KeyPair pair = keyGen.generateKeyPair(); 
			PrivateKey priv = pair.getPrivate(); 
			PublicKey pub = pair.getPublic(); 
			String publicKey = IAMUtil.BASE64_ENCODE(pub.getEncoded());
	
			Signature sig = Signature.getInstance("SHA512withRSA");
			sig.initSign(priv);
			sig.update(hashedData.getBytes());
			String signedData = IAMUtil.BASE64_ENCODE(sig.sign());
			String encryptedData = CryptoUtil.EAREncrypt(AccountsInternalConst.AccountsEARLabel.IAM_AGENT_SECRET_KEYLABEL.getLabel(), id + ":" + data + ":" + expiryTime, true);
			return publicKey + "-" + signedData + "-" + encryptedData + "-" +System.currentTimeMillis();
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "exception while generating Stateless Signature", e);
			if(e instanceof IAMException) throw (IAMException)e;
			throw new IAMException(IAMErrorCode.ST101);
		}
	}

	/**
	 * Reverses generateStatelessSignature. It URL-decodes, splits on "-", decrypts
	 * "id:data:expiry", rejects an expired value, recomputes the hash with the caller's scope and
	 * verifies it with the embedded public key. A different scope yields "false" in slot 0 rather
	 * than an exception. Malformed input is OA104.
	 */
	private String[] internalValidateStatelessSignatureV1(String signatureValue, String scope) throws IAMException {
		try {
			signatureValue = URLDecoder.decode(signatureValue, "UTF-8");
			String[] authCredentials = signatureValue.split("-");
			String pubKeyId = authCredentials[0];
			String signedData = authCredentials[1];
			String encryptedData = authCredentials[2];
			String decryptedString = null;
			String hashedData = null;
			decryptedString = CryptoUtil.EARDecrypt(AccountsInternalConst.AccountsEARLabel.IAM_AGENT_SECRET_KEYLABEL.getLabel(), encryptedData, true);
			String[] decryptedData = decryptedString.split(":"); // [0] -> id, [1] -> data, [2] -> expiry time
			String id = !IAMUtil.isValid(decryptedData[0]) ? "" : decryptedData[0];
			String data = !IAMUtil.isValid(decryptedData[1]) ? "" : decryptedData[1];
			String expiry_time = decryptedData[2];
			if(System.currentTimeMillis() > IAMUtil.getLong(expiry_time)) {
				LOGGER.log(Level.WARNING, "@@@@Exception in Authenticating user. stateless_auth cookie is expired");
				throw new IAMException(IAMErrorCode.SL101.getDescription());
			}
			hashedData = IAMUtil.sha512Hex(new String[] { id + data + expiry_time + scope });
			hashedData = IAMUtil.MD5(hashedData);
			byte[] byteKey = IAMUtil.BASE64_DECODE(pubKeyId);
			X509EncodedKeySpec X509publicKey = new X509EncodedKeySpec(byteKey);
			KeyFactory kf = KeyFactory.getInstance("RSA"); //No I18N
			PublicKey publicKey = kf.generatePublic(X509publicKey);
			Signature signObj = Signature.getInstance("SHA512withRSA"); //No I18N
			signObj.initVerify(publicKey);
			signObj.update(hashedData.getBytes());
			boolean isVerified = signObj.verify(IAMUtil.BASE64_DECODE(signedData));
			String[] resultArray = new String[4];
			resultArray[0] = String.valueOf(isVerified);
			resultArray[1] = id;
			resultArray[2] = data;
			resultArray[3] = String.valueOf(expiry_time);
			return resultArray;
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING,"@@@@Exception in Authenticating user. stateless_auth cookie is malformed",e);
			if(e instanceof IAMException) throw (IAMException)e;
			throw new IAMException(IAMErrorCode.OA104);
		}
	}

	public String  validateStatelessSignature(String signatureValue, String scope) throws IAMException
	{
		// Returns "verified-id-data-expiry" with id and data in plain text.
		String[] inputValue = internalValidateStatelessSignatureV1(signatureValue, scope);
		return inputValue[0]+"-"+inputValue[1]+"-"+inputValue[2]+"-"+inputValue[3];
	}
	public String validateStatelessSignatureV1(String signatureValue, String scope) throws IAMException {
		// Same result, but id and data are Base64-encoded before joining with dashes.
		String[] inputValue = internalValidateStatelessSignatureV1(signatureValue, scope);
		return inputValue[0]+"-"+IAMUtil.BASE64_ENCODE(inputValue[1].getBytes())+"-"+IAMUtil.BASE64_ENCODE(inputValue[2].getBytes())+"-"+inputValue[3];
	}

	public static boolean validateTOTPForUser(User user, String code) throws IAMException
	{
		// Uses the user's own zaid and zuid.
		return validateTOTPForUser(user.getZaid(), user.getZuid(), code);
	}
	
	public static boolean validateTOTPForUser(String zaid, String zuid, String code) throws IAMException
	{
		// Reads the user's secret key of the TOTP type and checks the code against it. A missing
		// key gives false.
		UserSecretKey usk = RestProtoUtil.GET(Accounts.getUserSecretKeyURI(zaid, zuid).getQueryString().setCriteria(new Criteria(RESOURCE.USERSECRETKEY.KEY_TYPE, AccountsInternalConst.TotpType.totp.getIntValue())).build());
		if(usk != null && ProtoUtil.validateTOTPCode(usk, code))
		{
			return true;
		}
		return false;
	}
}

/*
 * Static helpers shared by the resource handlers. They read per-request flags from URI attributes
 * and headers, and map account types and identity providers to audit operations. They also
 * complete audit records, check and hash passwords, mint sign-in tokens, raise suspicious sign-in
 * alerts and maintain session counters and cache keys. The only shared state is two language maps:
 * initLanguageMap builds them lazily under the class lock, and clearCache resets them so the next
 * lookup rebuilds them. Many methods read the request being served through static accessors such
 * as URI.getCurrentURI and IAMUtil.getCurrentRequest. Several pass results back by setting URI or
 * request attributes for later handler steps, such as _adt, _bdt and password.strength.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.ParentAccountUtil;
import com.adventnet.iam.internal.alert.SendAlert;
import com.adventnet.iam.servlet.PasswordValidator;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.LanguageDetails;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.dispatcher.UserEmailConfirmationNotificationQueue;
import com.zoho.accounts.handler.AuditHandler;
import com.zoho.accounts.internal.AuthUtil;
import com.zoho.accounts.internal.alert.AlertUtil;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.SuspiciousSignin;
import com.zoho.accounts.internal.signin.SuspiciousSigninAction;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.util.RESTConstants;
import com.zoho.resource.util.RESTUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.DatatypeConverter;

import org.json.JSONObject;

public class HandlerUtil {

	private static final Logger LOGGER = Logger.getLogger(com.zoho.accounts.internal.util.HandlerUtil.class.getName());
	
	/**
	 * Maps each three-letter ISO language code to its locale language code; null until
	 * initLanguageMap first runs, and null again after clearCache.
	 */
	private static HashMap<String, String> iso3LanguageCodeMap;
	/**
	 * Keys are every accepted language code or language tag; each value is always true, so
	 * validLanguageCode tests only whether a key is present.
	 */
	private static HashMap<String, Boolean> languageCodeWithCountryMap;
	
	/**
	 * Decides user-migration mode from the current URI and the given URI. The outcome depends on
	 * which URI carries the flag and, for remote calls, on the caller's IP.
	 */
	public static boolean isUserMigration(URI uri)
	{
		URI currentURI = URI.getCurrentURI();
		// When a current URI exists and either its migration attribute or the given URI's
		// X-User-Migration-Mode header is true, the result rests only on the current URI's remote
		// IP being an IAM address.
		if(currentURI != null && ("true".equalsIgnoreCase(String.valueOf((Object) currentURI.getAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue()))) 
				|| (uri != null && Boolean.valueOf(uri.getHeader("X-User-Migration-Mode"))))
				) {
			return AuthUtil.isIAMIp(currentURI.getRemoteIp());
		}
		else if(uri != null) 
		{
			// Reached when there is no current URI, or when neither flag above is set; the given
			// URI's own migration attribute then suffices on its own.
			if("true".equalsIgnoreCase(String.valueOf((Object) uri.getAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue())))) {
				return true;
			}
			if(Boolean.valueOf(uri.getHeader("X-User-Migration-Mode"))) {
				// A header alone is honoured for local requests, but a remote request must also
				// come from an IAM IP.
				return !uri.isRemoteRequest() || AuthUtil.isIAMIp(uri.getRemoteIp());
			}
			return false;
		}
		return false;
	}
	
	public static boolean isCloseAccountMigration(URI uri)
	{
		if(uri != null)
		{
			// The attribute is cast to String, so it must be stored as one; a missing attribute or
			// a null uri gives false.
			String closeAccMigMode = (String) uri.getAttribute(AccountsInternalConst.Attributes.CLOSE_ACCOUNT_MIGRATION_MODE.getValue());
			return closeAccMigMode != null  && "true".equalsIgnoreCase(closeAccMigMode) ;
		}
		return false;
	}
	
	public static boolean isServiceMigration(URI uri) {
		if(uri != null) {
			// Unlike most neighbouring checks, this comparison is case-sensitive, so an attribute
			// of "TRUE" yields false here.
			String serviceMigrationMode = (String) uri.getAttribute(AccountsInternalConst.Attributes.SERVICE_MIGRATION_MODE.getValue());
			return serviceMigrationMode != null && "true".equals(serviceMigrationMode);
		}
		return false;
	}
	
	public static boolean isMigrationMode(URI uri)
	{
		// True when the current URI runs in migration mode or the given URI sends the
		// cache-migration header as "true" in any case; the given URI's own migration mode is not
		// consulted.
		return (URI.getCurrentURI() != null && URI.getCurrentURI().isMigrationMode()) || (uri != null && "true".equalsIgnoreCase(uri.getHeader(RESTConstants.HTTPHeader.CACHE_MIGRATION)));
	}
	
	public static boolean isCloseAccountPaymentSkip(URI uri) {
		// Like the flag checks that follow, this compares the attribute's toString form
		// case-insensitively, so any attribute type whose string is "true" counts; a null uri or
		// absent attribute gives false.
		return uri != null && uri.getAttribute(AccountsInternalConst.Attributes.CLOSE_ACCOUNT_PAYMENT_SKIP.getValue()) != null
				&& "true".equalsIgnoreCase(uri.getAttribute(AccountsInternalConst.Attributes.CLOSE_ACCOUNT_PAYMENT_SKIP.getValue()).toString());
	}
	
	public static boolean isDCMigration(URI uri)
	{
		return uri != null && uri.getAttribute(AccountsInternalConst.Attributes.DATA_CENTER_MIGRATION_MODE.getValue()) != null && "true".equalsIgnoreCase(uri.getAttribute(AccountsInternalConst.Attributes.DATA_CENTER_MIGRATION_MODE.getValue()).toString());
	}
	
	public static boolean isPortalOrgMerge(URI uri) {
		return uri != null && uri.getAttribute(AccountsInternalConst.Attributes.PORTAL_ORG_MERGE.getValue()) != null && "true".equalsIgnoreCase(uri.getAttribute(AccountsInternalConst.Attributes.PORTAL_ORG_MERGE.getValue()).toString());
	}

	public static boolean isDCMigrationMode(URI uri)
	{
		// Reads the literal key dc-migration-mode, which is separate from the enum-backed key that
		// isDCMigration checks.
		return uri != null && uri.getAttribute("dc-migration-mode") != null && "true".equalsIgnoreCase(uri.getAttribute("dc-migration-mode").toString());
	}
	
	public static boolean isMultiDCImport(URI uri)
	{
		return uri != null && uri.getAttribute("multi-dc-import") != null && "true".equalsIgnoreCase(uri.getAttribute("multi-dc-import").toString());
	}
	
	public static boolean isNotificationMailExcluded(URI uri) {
		// Callers use this to decide whether notification mail is skipped for the request; the
		// attribute is set per URI, not globally.
		return uri != null && uri.getAttribute("notification.email.exclusion") != null && "true".equalsIgnoreCase(uri.getAttribute("notification.email.exclusion").toString());
	}
	
	public static boolean isNotificationPrimaryMailChangeExcluded(URI uri)
	{
		return uri != null && uri.getAttribute("notification.primaryEmailChange.exclusion") != null && "true".equalsIgnoreCase(uri.getAttribute("notification.primaryEmailChange.exclusion").toString());
	}
	
	public static boolean isExcludeModifiedTimeChange(URI uri)
	{
		return uri != null && uri.getAttribute("exclude.modifiedtime.change") != null && "true".equalsIgnoreCase(uri.getAttribute("exclude.modifiedtime.change").toString());		
	}
	
	/**
	 * Picks the sign-up audit operation in a fixed priority: a CLIENT account wins, then a
	 * mobile-only sign-up (mobile row present, no email row), then the identity provider number.
	 */
	public static AccountsConstants.AuditOperation getIdpSignupOperation(int idp, AccountsDataObject ado) throws DataAccessException {
		AccountsDataObject.IAMAccount iamAccount= ado.getIAMAccount();
		if (iamAccount != null && AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(iamAccount.getAccountType())) {
            return AccountsConstants.AuditOperation.CSIGN_UP;
        }else if (ado.containsIAMUserMobile() && !ado.containsIAMUserEmail()) {
            return AccountsConstants.AuditOperation.MOB_SIGNUP_SUC;
        }else {
        	// valueOfInt can return null for an unknown number; that case, and any provider
        	// without a case below, fall through to plain SIGN_UP.
        	AccountsConstants.IdentityProvider idpObj = AccountsConstants.IdentityProvider.valueOfInt(idp);
        	
        if (idpObj != null) {
            switch (idpObj) {
                case GOOGLE:
                    return AccountsConstants.AuditOperation.GSIGN_UP;
                case YAHOO:
                    return AccountsConstants.AuditOperation.YSIGN_UP;
                case FACEBOOK:
                    return AccountsConstants.AuditOperation.FB_SIGN_UP;
                case LINKEDIN:
                    return AccountsConstants.AuditOperation.LNK_SIGN_UP;
                case TWITTER:
                    return AccountsConstants.AuditOperation.TWT_SIGN_UP;
                case AZURE:
                    return AccountsConstants.AuditOperation.AZR_SIGN_UP;
                case QQ:
                    return AccountsConstants.AuditOperation.QQ_SIGN_UP;
                case BAIDU:
                    return AccountsConstants.AuditOperation.BAIDU_SIGN_UP;
                case WEIBO:
                    return AccountsConstants.AuditOperation.WEIBO_SIGN_UP;
                case DOUBAN:
                    return AccountsConstants.AuditOperation.DBN_SIGN_UP;
                case ICLOUD:
                    return AccountsConstants.AuditOperation.ICLD_SIGN_UP;
                case INTUIT:
                    return AccountsConstants.AuditOperation.INTUIT_SIGN_UP;
                case WECHAT:
                    return AccountsConstants.AuditOperation.WECHAT_SIGN_UP;
                case SLACK:
                    return AccountsConstants.AuditOperation.SLACK_SIGN_UP;
                case APPLE:
                    return AccountsConstants.AuditOperation.APPLE_SIGN_UP;
                case ADP:
                    return AccountsConstants.AuditOperation.ADP_SIGN_UP;
                case SAML:
                    return AccountsConstants.AuditOperation.SAML_SIGN_UP;
                case FEISHU:
                    return AccountsConstants.AuditOperation.FEISHU_SIGN_UP;
                case GITHUB:
                    return AccountsConstants.AuditOperation.GITHUB_SIGN_UP;
                default:
                    break;
            }
        }
        return AccountsConstants.AuditOperation.SIGN_UP;
	}
	}
	
	/**
	 * Returns the sign-in AuditOperation for the given identity provider
	 * @param idp
	 * @param iamAccount
	 * @param isSSOMobileApp
	 * @return AuditOperation
	 */
	public static AccountsConstants.AuditOperation getIdpSigninOperationForTokenPair(AccountsConstants.IdentityProvider idp, AccountsDataObject.IAMAccount iamAccount, boolean isSSOMobileApp ){
		// Derives the client flag from the account type; a null account counts as non-client.
		return getIdpSigninOperationForTokenPair(idp, (iamAccount != null && AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(iamAccount.getAccountType())), isSSOMobileApp);
	}
	
	/**
	 * Returns the sign-in AuditOperation for the given identity provider
	 * @param idp
	 * @param isClient
	 * @param isSSOMobileApp
	 * @return AuditOperation
	 */
	public static AccountsConstants.AuditOperation getIdpSigninOperationForTokenPair(AccountsConstants.IdentityProvider idp, boolean isClient, boolean isSSOMobileApp){
		// A client account gets the client sign-in operation whatever the provider, because this
		// test runs before the provider switch.
		if(isClient) {
            return isSSOMobileApp ? AccountsConstants.AuditOperation.CSIGN_IN_MOB : AccountsConstants.AuditOperation.CSIGN_IN;
        }
    	
        if(idp!=null) {
            switch(idp) {
                case GOOGLE :
                    return isSSOMobileApp ? AccountsConstants.AuditOperation.GSIGN_IN_MOB : AccountsConstants.AuditOperation.GSIGN_IN;
                case YAHOO :
                    return isSSOMobileApp ? AccountsConstants.AuditOperation.YSIGN_IN_MOB : AccountsConstants.AuditOperation.YSIGN_IN;
                case FACEBOOK :
                    return isSSOMobileApp ? AccountsConstants.AuditOperation.FB_SIGN_IN_MOB : AccountsConstants.AuditOperation.FB_SIGN_IN;
                case LINKEDIN :
                    return isSSOMobileApp ? AccountsConstants.AuditOperation.LNK_SIGN_IN_MOB : AccountsConstants.AuditOperation.LNK_SIGN_IN;
                case TWITTER :
                    return isSSOMobileApp ? AccountsConstants.AuditOperation.TWT_SIGN_IN_MOB : AccountsConstants.AuditOperation.TWT_SIGN_IN;
                case AZURE :
                    return isSSOMobileApp ? AccountsConstants.AuditOperation.AZR_SIGN_IN_MOB : AccountsConstants.AuditOperation.AZR_SIGN_IN;
                case QQ:
                    return isSSOMobileApp ? AccountsConstants.AuditOperation.QQ_SIGN_IN_MOB : AccountsConstants.AuditOperation.QQ_SIGN_IN;
                case BAIDU :
                    return isSSOMobileApp ? AccountsConstants.AuditOperation.BAIDU_SIGN_IN_MOB : AccountsConstants.AuditOperation.BAIDU_SIGN_IN;
                case WEIBO : 
                    return isSSOMobileApp ? AccountsConstants.AuditOperation.WEIBO_SIGN_IN_MOB : AccountsConstants.AuditOperation.WEIBO_SIGN_IN;
                case DOUBAN :
                    return isSSOMobileApp ? AccountsConstants.AuditOperation.DBN_SIGN_IN_MOB : AccountsConstants.AuditOperation.DBN_SIGN_IN;
                case ICLOUD :
                    return isSSOMobileApp ? AccountsConstants.AuditOperation.ICLD_SIGN_IN_MOB : AccountsConstants.AuditOperation.ICLD_SIGN_IN;
                case INTUIT :
                    return isSSOMobileApp ? AccountsConstants.AuditOperation.INTUIT_SIGN_IN_MOB : AccountsConstants.AuditOperation.INTUIT_SIGN_IN;
                case WECHAT :
                    return isSSOMobileApp ? AccountsConstants.AuditOperation.WECHAT_SIGN_IN_MOB : AccountsConstants.AuditOperation.WECHAT_SIGN_IN;
                case SLACK :
                    return isSSOMobileApp ? AccountsConstants.AuditOperation.SLACK_SIGN_IN_MOB : AccountsConstants.AuditOperation.SLACK_SIGN_IN;
                case APPLE :
                    return isSSOMobileApp ? AccountsConstants.AuditOperation.APPLE_SIGN_IN_MOB : AccountsConstants.AuditOperation.APPLE_SIGN_IN;
                case ADP :
                    return isSSOMobileApp ? AccountsConstants.AuditOperation.ADP_SIGN_IN_MOB : AccountsConstants.AuditOperation.ADP_SIGN_IN;
                case SAML :
                    return isSSOMobileApp ? AccountsConstants.AuditOperation.SAML_SIGN_IN_MOB : AccountsConstants.AuditOperation.SAML_SIGN_IN;
                case FEISHU :
                    return isSSOMobileApp ? AccountsConstants.AuditOperation.FEISHU_SIGN_IN_MOB : AccountsConstants.AuditOperation.FEISHU_SIGN_IN;
                case GITHUB :
                    return isSSOMobileApp ? AccountsConstants.AuditOperation.GITHUB_SIGN_IN_MOB : AccountsConstants.AuditOperation.GITHUB_SIGN_IN;
                case ZOHO :
                    return isSSOMobileApp ? AccountsConstants.AuditOperation.SIGN_IN_MOB : AccountsConstants.AuditOperation.SIGN_IN;
                case JWT :
                    return isSSOMobileApp ? AccountsConstants.AuditOperation.JWT_SIGN_IN_MOB : AccountsConstants.AuditOperation.JWT_SIGN_IN;
                case ZOHO_MULTIDC:
                    return isSSOMobileApp ? AccountsConstants.AuditOperation.MULTIDC_SIGN_IN_MOB : AccountsConstants.AuditOperation.MULTIDC_SIGN_IN;
                // LDAP has no mobile variant, so isSSOMobileApp is ignored for it.
                case LDAP:
                    return AccountsConstants.AuditOperation.LDAP_SIGN_IN;
                case OIDC :
                    return isSSOMobileApp ? AccountsConstants.AuditOperation.OIDC_SIGN_IN_MOB : AccountsConstants.AuditOperation.OIDC_SIGN_IN;
                default :
                	break;
            }
        }
        // A null provider, or one with no case, falls back to the generic operation; for example,
        // an unlisted provider with isSSOMobileApp true gives SIGN_IN_MOB.
        return isSSOMobileApp ? AccountsConstants.AuditOperation.SIGN_IN_MOB  : AccountsConstants.AuditOperation.SIGN_IN;
    }
	
	/**
	 * Generates the audit object, deriving the token digest from the current ticket when none is set
	 * @param aO
	 * @param accAuditBuilder
	 * @param uri
	 * @param isClientPortal
	 * @return AccountAuditTemplate with autoId for auditPendingEvents
	 * @throws Exception
	 */
	public static BiValue<AuditResourceProto.AccountAuditTemplate, Long> auditUserAccessAccount(AccountsConstants.AuditOperation aO, AuditResourceProto.AccountAuditTemplate.Builder accAuditBuilder, URI uri, boolean isClientPortal) throws Exception {
		// A digest already on the builder is kept; only a blank one is derived from the current
		// ticket.
		String digestedToken = accAuditBuilder.getTokenDigest();

		if (!(IAMUtil.isValid(digestedToken))){
			String ticket = IAMUtil.getCurrentTicket();
			if (ticket == null) {
				// A missing ticket becomes the empty string so that a digest can still be
				// computed; the log records which user and operation had none.
				ticket = "";
				if(LOGGER.isLoggable(Level.INFO)){
					LOGGER.log(Level.INFO, "Ticket value for UserAccessAccount is empty, zuid-{0} audit operation-{1}", new Object[]{accAuditBuilder.getZuid(), aO.name()});
				}
			}
			// Element 1 of the array returned by getAuditDigestADT is parsed as the epoch that
			// digestTokenForWeb combines with the zuid and ticket.
			long epoch = IAMUtil.getLong(Util.getAuditDigestADT(accAuditBuilder.getZaid(), accAuditBuilder.getZuid(),ticket)[1]);
			digestedToken = AuditHandler.digestTokenForWeb(accAuditBuilder.getZuid(), ticket, epoch);
		}
		return auditUserAccessAccount(aO, accAuditBuilder, uri, digestedToken);
		
	}
	
	/**
	 * Generates AccountAuditTemplate object
	 * @param aO
	 * @param accAuditBuilder
	 * @param uri
	 * @param authToken
	 * @return AccountAuditTemplate with autoId for auditPendingEvents
	 */
	public static BiValue<AuditResourceProto.AccountAuditTemplate, Long> auditUserAccessAccount(AccountsConstants.AuditOperation aO, AuditResourceProto.AccountAuditTemplate.Builder accAuditBuilder, URI uri, String authToken) {
		
		// The given token always overwrites any digest on the builder, so the other overload must
		// pass in the value it settled on.
		accAuditBuilder.setTokenDigest(authToken);

		accAuditBuilder.setOperationId(aO.operationId());
		// A null uri falls back to the current URI. If both are null, IP, user agent and referrer
		// stay as the caller set them, and appName stays null.
		if (uri == null) {
			uri = URI.getCurrentURI();
		}

		String appName = null;

		if (uri != null) {
			appName = uri.getRemoteAppName();
			// Request details fill only blank fields, so values the caller already placed on the
			// builder take precedence.
			if (!com.adventnet.iam.internal.Util.isValid(accAuditBuilder.getIpAddress())) {
				accAuditBuilder.setIpAddress(uri.getRemoteIp());
			}

			if (!com.adventnet.iam.internal.Util.isValid(accAuditBuilder.getUserAgent())) {
				accAuditBuilder.setUserAgent(uri.getHeader("User-Agent"));
			}

			if (!com.adventnet.iam.internal.Util.isValid(accAuditBuilder.getReferrer())) {
				accAuditBuilder.setReferrer(uri.getHeader("Referer"));
			}
		}

		if(!accAuditBuilder.hasAppId()) {
			// An unknown app name yields -1, and the audit is then charged to the AaaServer
			// service id; an app id set by the caller is left alone.
			int serviceId = ProtoUtil.getServiceId(appName);
			serviceId = serviceId == -1 ? ProtoUtil.getServiceId("AaaServer") : serviceId;

			accAuditBuilder.setAppId(serviceId);
		}

		// A referrer longer than 250 characters keeps only its first 249; for example, a
		// 300-character referrer keeps characters 0 to 248.
		if (accAuditBuilder.getReferrer().length() > 250) {
			accAuditBuilder.setReferrer(accAuditBuilder.getReferrer().substring(0, 249));
		}

		// Requests flagged arm.only.exclude.sql mark the user agent as scheduler traffic: a blank
		// agent becomes SCHEDULER, otherwise " / SCHEDULER" is appended.
		if(uri != null && uri.hasAttribute("arm.only.exclude.sql") && "true".equalsIgnoreCase(String.valueOf((Object) uri.getAttribute("arm.only.exclude.sql"))) ) {
				if(!com.adventnet.iam.internal.Util.isValid(accAuditBuilder.getUserAgent())){
					accAuditBuilder.setUserAgent("SCHEDULER");
				}
				else{
					accAuditBuilder.setUserAgent(accAuditBuilder.getUserAgent()+" / SCHEDULER");
				}
		}

		// Both values stay -1 when there is no current request or the attribute is absent; autoid
		// is returned to the caller, and audited_time overrides the created time only when
		// present.
		long autoid = -1L, audited_time = -1L;

		if(IAMUtil.isValid(URI.getCurrentRequest())) {
			// The attribute is parsed through its string form, so it must hold a decimal long or
			// Long.parseLong throws NumberFormatException.
			autoid = IAMUtil.isValid((Object) URI.getCurrentRequest().getAttribute("accountaudit.autoid")) ? Long.parseLong(String.valueOf((Object) URI.getCurrentRequest().getAttribute("accountaudit.autoid"))) : -1;
			audited_time = IAMUtil.isValid((Object) URI.getCurrentRequest().getAttribute("notification.auditedtime")) ? Long.parseLong(String.valueOf((Object) URI.getCurrentRequest().getAttribute("notification.auditedtime"))) : -1;
		}

		if(audited_time!=-1L) {
			accAuditBuilder.setCreatedTime(audited_time);
		}

		AuditResourceProto.AccountAuditTemplate aat = accAuditBuilder.build();
		
		return new BiValue<AuditResourceProto.AccountAuditTemplate, Long>(aat, autoid);
	}
		
	
	/**
	 * Joins the names with one space and appends lastName only when it is non-null and non-empty;
	 * for example, ("Ana", "") gives "Ana" and ("Ana", "Ruiz") gives "Ana Ruiz".
	 */
	public static String getUserFullName(String firstName, String lastName){
		StringBuilder retStr = new StringBuilder(firstName);
		if(lastName != null && !lastName.isEmpty()){
			retStr.append(" ").append(lastName);
		}
		return retStr.toString();
	}
	
	public static String getLoginName(String zaid, String zuid) throws ResourceException {
		// Fetches only screen names flagged either as the login name or as an email id, so the
		// loop below chooses among those.
		AccountsProto.Account.User.ScreenName[] sns = Accounts.getScreenNameURI(zaid, zuid).getQueryString().setCriteria(
				new Criteria(Accounts.RESOURCE.SCREENNAME.IS_LOGIN_NAME, true).or(
						new Criteria(Accounts.RESOURCE.SCREENNAME.IS_ZOHO_EMAIL_ID, true))).build().GETS();
		if(sns!=null) {
			String emailId = null;
			for (AccountsProto.Account.User.ScreenName screenName : sns) {
				// The first screen name flagged as an email id ends the search; otherwise each
				// pass overwrites emailId, so the last screen name returned wins.
				if(screenName.getIsZohoEmailId()) {
					emailId = screenName.getScreenName();
					break;
				}
				emailId = screenName.getScreenName();
			}
			return emailId;
		}else {
			// Reached only when the screen-name query returns null; an empty array instead returns
			// null from the branch above without consulting emails.
			com.zoho.accounts.AccountsProto.Account.User.UserEmail[] ues = Accounts.getUserEmailURI(zaid, zuid).GETS();
			if (ues != null && ues.length > 0) {
				String emailid = null;
				for (AccountsProto.Account.User.UserEmail ue : ues) {
					emailid = ue.getEmailId();
					// The address is assigned before the primary test, so emailid ends as the
					// primary address if one exists, or else the last one in the array.
					if(ue.getIsPrimary()) {
						break;
					}
				}
				return emailid;
			}
			return null;
		}
	}
	
	/**
	 * Copies the user's full, display and login names onto the group member record. For ACTIVE or
	 * CLOSED, the PUT targets only members in the opposite state and flips them; any other status
	 * updates names without a filter or an isActive change.
	 */
	public static void syncUserDetailsToGroupMember(String zaid, AccountsDataObject.IAMUser userRow, int groupMemberStatus) throws ResourceException {
		try {
			String loginName = getLoginName(zaid, userRow.getZuid());
			String fullName = getUserFullName(userRow.getFirstName(),userRow.getLastName());
			Accounts.GroupMemberURI memberURI =Accounts.getGroupMemberURI(zaid, "_@DOUBLE_SLASH@", userRow.getZuid());
			AccountsProto.Account.Group.GroupMember.Builder memberB = AccountsProto.Account.Group.GroupMember.newBuilder().setFullName(fullName).setDisplayName(userRow.getDisplayName()).setLoginName(loginName);
			if (groupMemberStatus == AccountsConstants.GroupMemberStatus.ACTIVE.getValue())
			{
				memberURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.IS_ACTIVE, AccountsConstants.GroupMemberStatus.CLOSED.getValue()));
				memberB.setIsActive(AccountsConstants.GroupMemberStatus.ACTIVE.getValue());
			}
			if (groupMemberStatus == AccountsConstants.GroupMemberStatus.CLOSED.getValue())
			{
				memberURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.IS_ACTIVE, AccountsConstants.GroupMemberStatus.ACTIVE.getValue()));
				memberB.setIsActive(AccountsConstants.GroupMemberStatus.CLOSED.getValue());
			}
			memberURI.PUT(memberB.build());
		}catch(ResourceException e) {
			// A not-found error (A102) means no member matched, so it is logged at FINE and
			// dropped; every other error propagates to the caller.
			if(ResourceException.ResourceErrorCode.A102.toString().equals(e.getErrorCodeObj().toString())) {
				LOGGER.log(Level.FINE, "Not found while updating groupmmeber Zaid : {0}User : {1}", new Object[] {zaid, userRow.getZuid()});
			}else {
				throw e;
			}
		}
	}
	
	/**
	 * Null, and codes of two characters or fewer, pass through unchanged; longer codes are looked
	 * up in lowercase in the ISO-3 map, and an unknown code yields the default language rather
	 * than null.
	 */
	public static String getISOLanguageCode(String language) {
		if(language == null || language.length() <= 2) {
			return language;
		}else {
			// Builds the map on first use, and again after clearCache has nulled it.
			if(iso3LanguageCodeMap == null) {
				initLanguageMap();
			}
			String langToLowerCase = language.toLowerCase();
			if(iso3LanguageCodeMap.containsKey(langToLowerCase)) {
				return iso3LanguageCodeMap.get(langToLowerCase);
			}else {
				return com.adventnet.iam.internal.Util.getDefaultLanguage();
			}
		}
	}
	
	/**
	 * Fills both maps into locals and publishes them only at the end, so readers never see a
	 * half-filled map. The synchronized re-check means concurrent first callers build once. A
	 * rebuild happens whenever either map is null or empty.
	 */
	private static synchronized void initLanguageMap() {
        if (languageCodeWithCountryMap == null || iso3LanguageCodeMap == null || languageCodeWithCountryMap.isEmpty() || iso3LanguageCodeMap.isEmpty()) {

            Locale[] locales = Locale.getAvailableLocales();
            String[] isoLangs = Locale.getISOLanguages();
            HashMap<String, Boolean> languageMapTemp = new HashMap<String,Boolean>();
            HashMap<String, String> tempISO3 = new HashMap<>();
            // Seeds the accepted set with every bare ISO language code, lowercased.
            for(String lan:isoLangs) {
                Locale loc;
                loc = new Locale(lan);
                languageMapTemp.put(loc.getLanguage().toLowerCase(), true);
            }
            for(Locale l:locales){
                
                // Records each locale's three-letter code against its language code; locales that
                // share a three-letter code overwrite each other with the same language.
                if(l.getISO3Language() != null && !l.getISO3Language().isEmpty()) {
                    tempISO3.put(l.getISO3Language(), l.getLanguage());
                }
                // Adds full tags such as en-US only for locales that have both a language and a
                // country, and whose tag passes isValidLanguageTag.
                if(com.adventnet.iam.internal.Util.isValid(l.getLanguage()) && com.adventnet.iam.internal.Util.isValid(l.getCountry()) && com.adventnet.iam.internal.Util.isValidLanguageTag(l.toLanguageTag())) {
                    languageMapTemp.put(l.toLanguageTag(), true);
                }
            }
            List<String> langExcludeMap = AccountsConfiguration.getConfigurationTyped("iam.excluded.langauges", new ArrayList<String>());
            if(!langExcludeMap.isEmpty()) {
                // Exclusions are removed before the configured language map is merged in, so a
                // configured language comes back even when it is listed as excluded.
                languageMapTemp.keySet().removeAll(langExcludeMap);
            }
            HashMap<String, LanguageDetails> langMap = com.adventnet.iam.internal.Util.getConfiguredLanguageMap();
            
            for (String key:langMap.keySet()) {
            	if(!languageMapTemp.containsKey(key)) {
            		languageMapTemp.put(key,true);
            	}
            }

            // For each code in the configured list (which has a built-in default) that is not
            // already a key, the code's three-letter form is added, mapped to its language code.
            String config = AccountsConfiguration.getConfiguration("iam.iso3conversion.excluded.langauges","mai,kok,mni");
            final String[] languages = config.split(",");

            for (String language : languages) {
                if (!tempISO3.containsKey(language.toLowerCase())) {
                    final Locale locale = new Locale(language);
                    tempISO3.put(locale.getISO3Language(), locale.getLanguage());
                }
            }

            languageCodeWithCountryMap = languageMapTemp;
            iso3LanguageCodeMap = tempISO3;
        }
    }

    public static boolean validLanguageCode(String language) {
    	// Blank or invalid input returns false before the maps are touched.
    	if(!IAMUtil.isValid(language)) {
    		return false;
    	}
        // Also triggers a rebuild after clearCache, which leaves this map empty rather than null.
        if (languageCodeWithCountryMap == null || languageCodeWithCountryMap.isEmpty()) {
            initLanguageMap();
        }


        // The lookup is exact and case-sensitive, so a tag matches only in the exact form it was
        // added, such as the mixed-case form from toLanguageTag.
        return languageCodeWithCountryMap.containsKey(language);
    }
	
	public static byte[] getAddressInBytes(String ipAddress) throws UnknownHostException {
		// Resolves the string through RESTUtil and returns the raw address bytes; a value that
		// cannot be resolved raises UnknownHostException.
		return RESTUtil.getInetAddressByIPAddress(ipAddress).getAddress();
	}
	
	public static String getIPAddressFromURI(){
		// Uses the remote request's IP; with no current URI, no remote request or an invalid IP,
		// it returns the empty string, never null.
		String ipAddress = (URI.getCurrentURI()!=null && URI.getCurrentURI().hasRemoteRequest() ? URI.getCurrentURI().getRemoteRequest().getIpAddress() : null);
		return com.adventnet.iam.internal.Util.isValid(ipAddress) ? ipAddress : "";
	}
	
	public static boolean isSOIDGroupEnabled(int orgType){
		// An org type with no mapping gives false; otherwise the flag is read from that type's
		// service configuration and defaults to false.
		AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgType,true,false);
		return sot != null && "true".equalsIgnoreCase(AppConfiguration.getConfiguration(sot.getServiceName(), "soid.org.migration", "false"));
	}
	
	public static boolean isSSOPRequest() {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		// Matches only on the path suffix of the current servlet request; with no request it
		// returns false.
		return request != null && request.getRequestURI().endsWith("/ssop.zp");
	}
	
	public static String getServiceName(int serviceId)
	{
		// Returns null when no service has this id.
		Service service = com.adventnet.iam.internal.Util.SERVICEAPI.getService(serviceId);
		if(service != null)
		{
			return service.getServiceName();
		}
		return null;
	}

	public static void checkAuthorization(HandlerInfo info, String zuid) throws IAMException {		
		
		boolean isAuthorized = false;
		// A remote request passes only when a user is signed in and that user's ZUID, compared as
		// a string, equals zuid. Local calls always pass; a failure throws A101.
		if(info.getURI().isRemoteRequest()) {			
			User user = IAMUtil.getCurrentUser();
			if(user != null && String.valueOf(user.getZUID()).equals(zuid)) {
				isAuthorized = true;
			}			
		} else {
			isAuthorized = true;
		}
		
		if (!isAuthorized) {
			throw new IAMException(IAMException.IAMErrorCode.A101);
		}
	}
	
	public static String getTicketCountKey(String zuid)
	{
		// Builds the cache key for a user's ticket count; for example, zuid "123" gives
		// "123_tcnt".
		return zuid + "_tcnt";
	}
	
	public static void updateUserEmailConfirmStatusToCrmAndCampaign(AccountsInternalConst.UserDetailsSyncUseCases useCase, String emailId, String unSubEmails, String country, String billingCountry) {	
		// Each shorter overload passes null for the parameters it lacks (contactEmail, then
		// userStatus), and all of them end in one queued notification.
		updateUserEmailConfirmStatusToCrmAndCampaign(useCase, emailId, unSubEmails, null, country, billingCountry);
	}

	public static void updateUserEmailConfirmStatusToCrmAndCampaign(AccountsInternalConst.UserDetailsSyncUseCases useCase, String emailId, String unSubEmails, String contactEmail, String country, String billingCountry) {	
		updateUserEmailConfirmStatusToCrmAndCampaign(useCase, emailId, unSubEmails, contactEmail, country, billingCountry, null);
	}

	public static void updateUserEmailConfirmStatusToCrmAndCampaign(AccountsInternalConst.UserDetailsSyncUseCases useCase, String emailId, String unSubEmails, String contactEmail, String country, String billingCountry, String userStatus) {	
		// The client IP comes from the current servlet request and stays null outside a request.
		HttpServletRequest request = IAMUtil.getCurrentRequest();		
		String ipAddress = null;		
		if(request!=null) {
			ipAddress = request.getRemoteAddr();
		}					
		// A delay of 0 seconds lets the notification run as soon as the executor takes it.
		pushToConfirmationQueue(new UserEmailConfirmationNotificationQueue(useCase,emailId, unSubEmails, contactEmail, country, ipAddress, billingCountry, userStatus), 0);
	}
	
	/**
	 * Schedules the task on the notification executor after time seconds; any exception is logged
	 * at SEVERE and swallowed, so the caller carries on.
	 */
	public static void pushToConfirmationQueue(UserEmailConfirmationNotificationQueue uEC, int time) {
		try {
			TaskExecutor executor = TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.NotificationExecutor);
			executor.scheduleTaskDelay(uEC, time, TimeUnit.SECONDS);
		}catch (Exception e){
			LOGGER.log(Level.SEVERE, "Error while notifying account confirmation to CRM ::", e);
		}		
	}
	
	//Returns the URI's AuthHeader, falling back to AccountsUtil's current AuthHeader when it lacks zaid or zuid
	public static AuthHeader getCurrentAuthHeader(URI uri) {
		// uri must be non-null. Its header is replaced by AccountsUtil's current header when it is
		// missing or lacks zaid or zuid; if that is also null, the incomplete or null header is
		// returned.
		AuthHeader authheader = uri.getAuthHeader();
		if((authheader == null || authheader.getZaid() == null || authheader.getZuid() == null) && AccountsUtil.getCurrentAuthHeader() != null) {
			authheader = AccountsUtil.getCurrentAuthHeader();
		}
		return authheader;
	}
	
	/**
	 * Returns true or throws, never false. ignoreACL passes before obj is null-checked. Acting
	 * users in the IAM admin or support roles always pass. Org users need the matching email org
	 * policy and, optionally, role-based API access; other users must, under role validation, be
	 * obj themselves.
	 */
	public static boolean checkEmailPolicy(long userid,com.adventnet.iam.User obj, String emailToAdd, boolean isPrimaryEmail, boolean ignoreACL) throws Exception {
	    if(ignoreACL) {
	        return true;
	    	}
	    if(obj == null) {
	      	throw new IAMException(IAMException.IAMErrorCode.U101);
	    	}
	        
	    	//No policy check is done for the ACCOUNTS org type
	    	AppAccount appaccount = null;
	    	appaccount = IAMUtil.getCurrentAppAccount();
		// A null current app account does not skip the checks; only an app account of the ACCOUNTS
		// type does.
		if(appaccount == null || appaccount.getOrgType() != AccountsConstants.OrgType.ACCOUNTS.getType()) {
		    	com.adventnet.iam.User currentUser = null;
		        // A userid of -1 means the signed-in user is the actor; any other value loads that
		        // user.
		        if(userid != -1L) {
		        	currentUser = com.adventnet.iam.internal.Util.USERAPI.getUser(userid);
		        }
		        else {
		        	currentUser = IAMUtil.getCurrentUser();
		        }
		    	String[] iamRole = new String[]{"IAMAdmininistrator","IAMSupportAdmin"};
		        if(com.adventnet.iam.internal.Util.isUserinIAMRole(currentUser, iamRole)) {
		            return true;
		        }
		        
		        if(obj.isOrgUser()) {
			    if(currentUser == null) {
			    	throw new IAMException(IAMException.IAMErrorCode.ACL01); 
			    }
			    // Primary and secondary email changes are governed by separate org policies and
			    // fail with separate codes, OP107 and OP108.
			    if(isPrimaryEmail && !IAMUtil.checkOrgPolicy(currentUser, OrgPolicy.Policy.CHANGE_PRIMARY_EMAIL.getName())) {
			        throw new IAMException(IAMException.IAMErrorCode.OP107);
			        }				
				if(!isPrimaryEmail && !IAMUtil.checkOrgPolicy(currentUser, OrgPolicy.Policy.ADD_SECONDARY_EMAIL.getName())) {
				    throw new IAMException(IAMException.IAMErrorCode.OP108);
				    }
				if(CSPersistenceAPIImpl.isNeededAPIAccessUserRoleValidation() && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(currentUser, obj, true, true)) {
				    throw new IAMException(IAMException.IAMErrorCode.ACL01);
			    }
		    }
		    else if(CSPersistenceAPIImpl.isNeededAPIAccessUserRoleValidation()) {
		    	// For a user outside an org, role validation allows only that same user; with
		    	// validation off, anyone passes.
		    	if(currentUser == null || currentUser.getZUID() != obj.getZUID()) {
			        throw new IAMException(IAMException.IAMErrorCode.ACL01);
		    	}
		        }
		    }
		return true;
	    }
	
	/**
	 * Notifies the directory app account about the member and conflicting member lists
	 * set on the URI, for either a service org or an app account.
	 * @param handlerInfo
	 * @param isServiceOrg
	 */
	public static void notifyDirectoryAccountUsers(HandlerInfo handlerInfo, boolean isServiceOrg) {
		// Any exception raised while resolving rows or notifying is logged at WARNING and not
		// rethrown, so the handler's own operation is unaffected.
		try {
			URI uri = handlerInfo.getURI();
			// Unchecked casts: both attributes are expected to hold List<String>; when both are
			// absent nothing is sent.
			List<String> usersList = (List<String>) uri.getAttribute("directoryaccount.notify.mem.list");
			List<String> conflictUsersList = (List<String>) uri.getAttribute("directoryaccount.notify.conflictmem.list");
			boolean isClientPortal = false;
			if(usersList == null && conflictUsersList == null) {
				return;
			}
			Row memberRow = handlerInfo.getRow();
			AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
			int orgType = -1;
			String childZaaidStr = null;
			String directoryIDStr = null;
			
			// A service org walks from the handler's row to the sub-service row, the service org
			// row and then the org type row, to get the directory id, the child id (zsoid) and the
			// org type.
			if(isServiceOrg) {
				AccountsDataObject.IAMServiceOrgSubService subServiceOrg = new AccountsDataObject.IAMServiceOrgSubService(adO.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(), memberRow));
				AccountsDataObject.IAMServiceOrg serviceOrg = new AccountsDataObject.IAMServiceOrg(adO.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), subServiceOrg.getRow()));
				AccountsDataObject.IAMServiceOrgType serviceOrgType = new AccountsDataObject.IAMServiceOrgType(adO.getRow(AccountsInternal.RESOURCE.SERVICEORGTYPE.sqlname(), serviceOrg.getRow()));
				directoryIDStr = subServiceOrg.getDirectoryZaaid();
				childZaaidStr = serviceOrg.getZsoid();
				orgType = serviceOrgType.getOrgType();
			} else {
				// An app account walks from the app account service row to the app account row and
				// then the account row; a null service type defaults to the BC org type.
				Row appAccountServiceRow = adO.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(),memberRow);
				Row appAccountRow = adO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(),appAccountServiceRow);
				AccountsDataObject.IAMAppAccount iamAppAccount = new AccountsDataObject.IAMAppAccount(appAccountRow);
				directoryIDStr = iamAppAccount.getDirectoryZaaid();
				childZaaidStr = iamAppAccount.getZaaid();
				orgType = iamAppAccount.getServiceType() != null ? iamAppAccount.getServiceType().intValue() : AccountsConstants.OrgType.BCOrgType.getType();
				Row accountRow = adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccountRow);
				AccountsDataObject.IAMAccount acc = new AccountsDataObject.IAMAccount(accountRow);
				// A CLIENT account marks the notification as coming from a client portal; the
				// service org branch always leaves this false.
				if (AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(acc.getAccountType())){
		        	isClientPortal = true;
		        }
			}
			
			// -1 stands for no signed-in user.
			long currentUserZuid = IAMUtil.getCurrentUser() != null ? IAMUtil.getCurrentUser().getZUID() : -1;
			
			long directoryID = IAMUtil.getLong(directoryIDStr);
			AppAccount directoryAppAccount = com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccount(AccountsConstants.OrgType.DIRECTORY.getType(), directoryID);
			
			ParentAccountUtil.notifyAppAccount(directoryAppAccount,orgType,IAMUtil.getLong(childZaaidStr),usersList,conflictUsersList, currentUserZuid, isClientPortal);
		}catch(Exception e) {
			LOGGER.log(Level.WARNING, null, e);
		}
	}
	
	public static String generateADToken(HandlerInfo handlerInfo, String zaid, String zuid) throws Exception {

		// The suffix is a truncated SHA-512 hash over zaid, zuid, a fixed domain string, the
		// current time and a random code, so each call hashes fresh inputs.
		String suffixToken = CodecUtil.getTruncatedSHA512HashUsingBase16(null, 32, zaid, zuid, "adt.zoho.com",
				"" + System.currentTimeMillis(), MailUtil.Generator.RandomCode.generate());
		// The full token puts the zuid first; for example, zuid 42 gives "42-" followed by the
		// suffix. Only its encrypted form leaves this method, under the _adt URI attribute, while
		// the caller receives the bare suffix.
		String rawADToken = zuid + '-' + suffixToken;
		String encryptedADToken = null;
		// Configuration chooses between EAR encryption and the encrypt method of
		// com.adventnet.iam.CryptoUtil, both keyed by the same key name.
		if ((Boolean) AccountsConfiguration.getConfigurationTyped(
					"enable.ear.encryption.for.adt", false)) {
				encryptedADToken = CryptoUtil.EAREncrypt("iamsecret", rawADToken, true);
			} else {
				encryptedADToken = com.adventnet.iam.CryptoUtil.encrypt("iamsecret", rawADToken);
			}
			handlerInfo.getURI().addAttribute("_adt", encryptedADToken);

		return suffixToken;
	}

	public static String generateBDToken(HandlerInfo handlerInfo, String zaid, String zuid, String iamUserADTToken,
			String iamUserBDTDomain) throws Exception {
		// The raw token is a SHA-512 hex over zaid, zuid, the domain, the time and a random code,
		// and is stored on the URI as _bdt.
		String rawBDToken = CodecUtil.sha512Hex(zaid, zuid, iamUserBDTDomain, "" + System.currentTimeMillis(),
					MailUtil.Generator.RandomCode.generate()); // No I18N
			handlerInfo.getURI().addAttribute("_bdt", rawBDToken);
			// The return value is the SHA-512 hex of the ADT token followed by the raw token, so
			// the caller's value depends on both.
			String digestBDToken = CodecUtil.sha512Hex(iamUserADTToken, rawBDToken); // No I18N
			return digestBDToken;
	}

	public static String generateTokenPairAuthToken(String zaid, String zuid, String iamUserADTToken,
			String iamUserTTDomain) throws Exception {
		// The token has the form zuid-adtPrefix-digest, where adtPrefix is the first 8 hex
		// characters of the ADT token's SHA-512; for example, zuid 42 gives "42-" + 8 hex
		// characters + "-" + digest.
		String adtPrefix = CodecUtil.sha512Hex(iamUserADTToken).substring(0, 8);// No I18N	
		String digest;
		// Configuration chooses a truncated SHA-512 digest or MD5 over the same inputs; both
		// include the current time and a random code.
		boolean SHA512HashEnabled = (Boolean) AccountsConfiguration.getConfigurationTyped("enable.tpauthtoken.sha512.hash", false);
		if (SHA512HashEnabled) {
			digest = CodecUtil.getTruncatedSHA512Hash(null, 32, zaid, zuid, iamUserTTDomain,
					"" + System.currentTimeMillis(), MailUtil.Generator.RandomCode.generate());
		} else {
			digest = CodecUtil.md5(zaid, zuid, iamUserTTDomain, "" + System.currentTimeMillis(), MailUtil.Generator.RandomCode.generate());
		}
			return zuid + '-' + adtPrefix + '-' + digest;
	}

	public static void monitorTicketDelete(String token) throws Exception {
		// Blank tokens, and tokens that do not match the configured monitor-ticket list, pass
		// silently; only a match is refused.
		if(com.adventnet.iam.internal.Util.isValid(token)) {
			if(AccountsConfiguration.MONITOR_TICKETS_PATTERN.checkCommaSpearatedList(token, false)) {			
				HttpServletRequest request = IAMUtil.getCurrentRequest();
				String ip = "";
				String userAgent="";
				String referrer ="";
				if(request != null) {
					ip = request.getRemoteAddr();
					userAgent = request.getHeader("User-Agent");
					referrer = request.getHeader("Referer");
				}
				// The doubled quote is MessageFormat escaping and prints as a single apostrophe;
				// IP, user agent and referrer are logged as empty strings when there is no
				// request.
				LOGGER.log(Level.WARNING, "Monitor ticket can''t be deleted  IP : {0}, UserAgent : {1}, Referrer : {2}", new Object[] {ip, userAgent, referrer});
				throw new IAMException(IAMException.IAMErrorCode.TPT100);
			}
		}
	}
	/**
	 * Checks the new password against the applicable policy and returns the value to store: the
	 * bcrypt digest, prefixed with the hash-function id when the password arrives already hashed.
	 * Under migrations the input is returned untouched, and the row's salt and modified time are
	 * not set.
	 */
	public static String checkPassword(String password, HandlerInfo handlerInfo) throws Exception {	
		URI pUri = handlerInfo.getURI();
		Row row = handlerInfo.getRow();
		AccountsDataObject.IAMUserPassword up = new AccountsDataObject.IAMUserPassword(row);
		if(pUri!=null) {
			// Turns off logging for this URI before the password is handled.
			pUri.disableLog(true);
		}
		// Current-URI migration, portal org merge, user migration and DC migration all skip both
		// the policy check and bcrypt.
		if((URI.getCurrentURI()!=null && URI.getCurrentURI().isMigrationMode()) || HandlerUtil.isPortalOrgMerge(pUri) || HandlerUtil.isUserMigration(pUri) || HandlerUtil.isDCMigration(handlerInfo.getURI())) {
			return password;
		}
		DataObject dO = handlerInfo.getDataObject();
		Row userRow = dO.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
		AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(dO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow));
		AccountsDataObject.IAMUser user = new AccountsDataObject.IAMUser(userRow);
		AccountsConstants.PasswordHashFunctions hash = null;
		String salt = null;
		if(pUri != null) {
			String passHashFunction = (String)pUri.getAttribute("password-hash-function");
			// An absent or unknown hash-function name leaves hash null, which means the password
			// is plain text.
			hash = AccountsConstants.PasswordHashFunctions.getInstanceByName(passHashFunction);
			// The first 6 characters are dropped before Base64 decoding.
			if(AccountsConstants.PasswordHashFunctions.LDAPSSHA1 == hash) {
				//The last 8 bytes of the decoded value are the salt
				byte[] passswordByte = CodecUtil.BASE64_DECODE(password.substring(6));
				int byteSize = 8;
				byte[] saltByte = new byte[byteSize];
				// For example, a 28-byte decoded value gives bytes 20 to 27 as a 16-character hex
				// salt, and all 28 bytes become the 56-character hex password.
				System.arraycopy(passswordByte, (passswordByte.length-byteSize), saltByte, 0, byteSize);
				salt = DatatypeConverter.printHexBinary(saltByte);
				password = DatatypeConverter.printHexBinary(passswordByte);
			}
		}
		// Policy checks run only for plain-text passwords outside migration mode, never for
		// one-time passwords, and not when the request sets passwordcheck.skip to "true".
		if(pUri!=null && hash == null && !pUri.isMigrationMode() && !up.getIsOneTimePassword() && (IAMUtil.getCurrentRequest() == null || !"true".equals(IAMUtil.getCurrentRequest().getAttribute("passwordcheck.skip")))) {
			String zoid = account.getZaid();
			String zuid = user.getZuid();
			AccountsProto.Account.AuthDomain.PasswordPolicy passwordPolicy = null;
			
			// Creating a non-group user takes the default auth domain's policy, and a change
			// through the password resource takes the first of the user's ordered policies; any
			// other case leaves the policy null.
			if(pUri.getResourceType().equalsIgnoreCase(com.zoho.accounts.Accounts.RESOURCE.USER.table()) && handlerInfo.getOperationType() == Transferer.Method.POST && !AccountsConstants.UserType.GROUP.name().equalsIgnoreCase(user.getUserType())){
				passwordPolicy = com.zoho.accounts.Accounts.getPasswordPolicyURI(zoid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).GET();
			}else if(pUri.getResourceType().equalsIgnoreCase(com.zoho.accounts.Accounts.RESOURCE.PASSWORD.table()) && !AccountsConstants.UserType.GROUP.name().equalsIgnoreCase(user.getUserType())) {
				ArrayList<AccountsProto.Account.AuthDomain.PasswordPolicy> pps = CSPersistenceAPIImpl.getAllPasswordPoliciesInOrder(zoid, zuid);
				if(pps != null && pps.size() > 0) {
					passwordPolicy = pps.get(0);
				}
			}
			
			PasswordValidator validator = null;
			com.adventnet.iam.User usr = (com.adventnet.iam.User) com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zuid);
			Map<String, Object> data = new HashMap<String, Object>();
			// A user not yet stored is described to the validator by its sign-up email, or else by
			// the number of its mobile screen name, plus its screen name when that table is
			// present.
			if(usr == null) {
				if(dO.containsTable(com.zoho.accounts.Accounts.RESOURCE.USEREMAIL.sqlname())) {
					AccountsDataObject.IAMEmail iamEmail = new AccountsDataObject.IAMEmail(dO.getRow(com.zoho.accounts.Accounts.RESOURCE.USEREMAIL.sqlname(), userRow));
					data.put("signup_email", iamEmail.getEmailId());
				}else if(dO.containsTable(com.zoho.accounts.Accounts.RESOURCE.MOBILESCREENNAME.sqlname())) {
					AccountsDataObject.IAMUserMobileScreenName iamMobileScreen = new AccountsDataObject.IAMUserMobileScreenName(dO.getRow(com.zoho.accounts.Accounts.RESOURCE.MOBILESCREENNAME.sqlname(), userRow));
					data.put("signup_email", new UserPhone(iamMobileScreen.getMobileScreenName()).getPhoneNumber());
				}				
				if(dO.containsTable(com.zoho.accounts.Accounts.RESOURCE.SCREENNAME.sqlname())) {
					AccountsDataObject.IAMUserScreenName iamUserScreenName = new AccountsDataObject.IAMUserScreenName(dO.getRow(com.zoho.accounts.Accounts.RESOURCE.SCREENNAME.sqlname(), userRow));
					data.put("user_name", iamUserScreenName.getScreenName());
				}
			} else {
				data.put("user", usr);
			}

			// A minimum age above 0, or -1, is removed for non-org users, org admins, IAM admin or
			// support roles, and when another user makes the change; only an org member changing
			// their own password keeps it.
			if(usr != null && passwordPolicy != null && (passwordPolicy.getPasswordMinimumAge() > 0 || passwordPolicy.getPasswordMinimumAge() == -1)) {
				AccountsProto.Account.AuthDomain.PasswordPolicy.Builder ppBuilder = AccountsProto.Account.AuthDomain.PasswordPolicy.newBuilder(passwordPolicy);
				com.adventnet.iam.User currentUser = IAMUtil.getCurrentUser();
				if(!usr.isOrgUser() || usr.isOrgAdmin() ||com.adventnet.iam.internal.Util.isUserinIAMRole(usr, new String[] {"IAMAdmininistrator","IAMSupportAdmin"}) || (currentUser != null && usr.getZUID() != currentUser.getZUID())) {
					ppBuilder.clearPasswordMinimumAge();
				}
				passwordPolicy = ppBuilder.build();
			}
			// The skip flag is passed through as found and may be null.
			data.put("skip_minimum_password_age", pUri.getAttribute("skip_minimum_password_age"));
			validator = new PasswordValidator(password, passwordPolicy, data);
			if(validator.isPasswordWeak()) {
				//Keep the applied password policy on the request for building the error message
				if(IAMUtil.getCurrentRequest()!=null && passwordPolicy != null) {
					IAMUtil.getCurrentRequest().setAttribute("PASSWORD_POLICY_ERROR_MESSSAGE", passwordPolicy);
				}
				LOGGER.log(Level.WARNING, "password identified weak for ZUID : {0}, ErrorCodes : {1} ", new Object[]{zuid, validator.getErrorCodes().toString()});
				// Only the first error code is thrown, with a localized message built from the
				// same policy.
				throw new IAMException((IAMException.IAMErrorCode)validator.getErrorCodes().get(0)).setLocalizedMessage(PasswordValidator.getErrorMessage(IAMUtil.getCurrentRequest(), (IAMException.IAMErrorCode)validator.getErrorCodes().get(0), passwordPolicy));
			}
			//Passing the password strength on as a URI attribute
			pUri.addAttribute("password.strength", validator.getPasswordStrength());
			try {
				AccountsConstants.AccountType accType = AccountsConstants.AccountType.getAccountType(account.getAccountType());
				
				// For org accounts, the hash of the applied policy is stored on the URI, or the
				// _iam_hpp property is deleted when there is no policy; failures here are logged
				// and do not block the change.
				if(accType != null && accType.isOrg()) {
					if(passwordPolicy != null) {
						pUri.addAttribute("hashedPasswordPolicy", PasswordValidator.generatePasswordPolicyHash(passwordPolicy));
					}else {
						com.zoho.accounts.Accounts.getPropertiesURI(zoid, zuid, "_iam_hpp").DELETE();
					}
				}
				
			}catch(Exception e) {
				LOGGER.log(Level.WARNING, "Exception while performing hashed password policy related operation", e);
			}
		}	
		
		// bcrypt runs on the value in hand, which on the LDAPSSHA1 path is the hex of the decoded
		// bytes; for example, a hash id of 5 gives prefix + "-5-" + the bcrypt digest.
		String digValue = CodecUtil.bCrypt(password);
		if(hash != null) {
			digValue = AccountsConstants.PasswordHashFunctions.getPrefix()+"-"+hash.getHashInt()+"-"+digValue;
		}
		// The salt is null unless the LDAPSSHA1 path set it, so this also overwrites any earlier
		// salt on the row.
		handlerInfo.getRow().set(Accounts.RESOURCE.PASSWORD.SALT.column(), salt);
		handlerInfo.getRow().set(Accounts.RESOURCE.PASSWORD.MODIFIED_TIME.column(), System.currentTimeMillis());
		return digValue;
	}
	
	public static boolean isUserAllowedToConfigureAuthMode(HandlerInfo handlerInfo, int mode) throws Exception
	{
		// Migrations always allow; otherwise the stored user is checked for the requested MFA
		// mode, and a refusal is logged and returns false.
		if(HandlerUtil.isUserMigration(handlerInfo.getURI()) || HandlerUtil.isDCMigration(handlerInfo.getURI())) {
			return true; 
		}
		DataObject dO = handlerInfo.getDataObject();
		Row userRow = dO.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
		AccountsDataObject.IAMUser userobj = new AccountsDataObject.IAMUser(userRow);
		User user = com.adventnet.iam.internal.Util.USERAPI.getUser(IAMUtil.getLong(userobj.getZuid()));

		if (Util.isUserAllowedForMfa(user, AccountsConstants.MFAPreference.valueOfInt(mode))) {
			return true;
		}

		else {
			LOGGER.log(Level.WARNING, " user not allowed to configure mobile auth mode, user : {0} mode : {1}", new Object[]{user.getZUID(), mode});
		}
		 return false;
	}
	
	public static void sendAlertMail(String zuid, Object iamUserADT) throws Exception {
		User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zuid);
		AccountsConstants.IdentityProvider idp = com.adventnet.iam.internal.Util.getIDP(IAMUtil.getCurrentRequest());
		// A null provider counts as non-federated, as does the native provider constant; any other
		// provider skips the whole alert.
		boolean isFederatedSignin = idp == null ? false : idp != AccountsConstants.IdentityProvider.ZOHO;
		// Runs only for an existing, confirmed user that is neither on a client server nor in a
		// client account, signs in without a federated provider, and has suspicious-activity
		// tracking enabled.
		if (user != null && !ClientPortalUtil.isClientServer() && !ClientPortalUtil.isClientAccount(user.getZaid()) && user.isConfirmed()
				&& !isFederatedSignin && SigninUtil.isSuspiciousActivityTrackEnabled(user.getZaid(), user.getZaid())) {
			String userAgent = null;
			String ipAddress = null;
			String rawAdt = null;
			// Accepts either the data-object wrapper or the proto builder; any other type leaves
			// user agent, IP and raw token null.
			if (iamUserADT instanceof AccountsDataObject.IAMUserAllDomainsToken) {
				AccountsDataObject.IAMUserAllDomainsToken userADT = ((AccountsDataObject.IAMUserAllDomainsToken) iamUserADT);
				userAgent = userADT.getUserAgent();
				ipAddress = userADT.getIpAddress();
				rawAdt = userADT.getToken();
			} else if (iamUserADT instanceof com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.Builder) {
				com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.Builder userADT = ((com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.Builder) iamUserADT);
				userAgent = userADT.getUserAgent();
				ipAddress = userADT.getIpAddress();
				rawAdt = userADT.getToken();
			}
			HttpServletRequest req = IAMUtil.getCurrentRequest();
			
			JSONObject ua = SigninUtil.getUserAgentDetails(req, userAgent);
			
			// A verdict already stored on the request triggers an alert only if it equals
			// SUSPICIOUS; -1 marks that it has not been stored yet.
			int isSuspicious = req.getAttribute("isSuspicious") != null ? ((Integer) req.getAttribute("isSuspicious")).intValue() : -1;
			boolean sendAlert = isSuspicious == SuspiciousSignin.Suspicious.SUSPICIOUS.getType();
			SuspiciousSigninAction ssa = null;
			// Not yet evaluated for this request, so evaluate and remember the result
			if (isSuspicious == -1) {
				ssa = SigninUtil.getSuspiciousActivityAction(req, user, ipAddress, ua);
				sendAlert = ssa.isSuspicious();
				req.setAttribute("isSuspicious", ssa.getSuspiciousType());
				req.setAttribute("suspiciousCause", ssa.getSuspiciousCause());
			}

			if (sendAlert) {
				// Location comes from the fresh evaluation when one ran, and otherwise from an IP
				// lookup.
				JSONObject location = ssa != null ? ssa.getLocationDetails() : null;
				if (location == null) {
					location = SigninUtil.getLocation(ipAddress);
				}

				// When enabled, a sign-in from the user's last logged-in country cancels the
				// alert, but the device is still registered below.
				if ("true".equals(AccountsConfiguration.getConfiguration("allow.last.login.country", "false"))) {
					if (SigninUtil.isLastLoggedInCountry(user, location)) {
                        sendAlert = false;
					}
				}

				long userAgentID = SigninUtil.addTrustedDevice(user.getZaid(), user.getZUID() + "", location, ua, userAgent);
				// Stop when no trusted device id was returned
				if (userAgentID < 0) {
					return;
				}
				// The device id is exposed on the request and is sent in the mail as LOCATION_ID.
				req.setAttribute("useragent_id", userAgentID);
				// The user's own sign-in alert setting must also be on before any mail is sent.
				if (sendAlert && com.adventnet.iam.internal.Util.isAlertMailEnabled(user, "signin_alert_enabled").getBoolean("alert_enabled")) {
					Map<String, String> data = AlertUtil.getMailData(ua, ipAddress, location);
					data.put("LOCATION_ID", String.valueOf(userAgentID));
					data.put("CATEGORY", SendMail.MailType.SUSPICIOUS_LOGIN_ALERT.name());
					data.put("PUSHMSG", I18NUtil.getMessage("IAM.PUSH.SUSPICIOUS.LOGIN.ALERT"));
					AccountsInternalConst.Services service = com.adventnet.iam.internal.Util.getServiceName(req.getParameter("servicename"));
					SendAlert.sendAlert(SendMail.MailType.SUSPICIOUS_LOGIN_ALERT, user, data, service);
					// Alert to org admin

					if (SigninUtil.isAlertMailFeatureEnabled(user.getZaid(),user.getZUID()+"") && user.isOrgUser() && "true".equals(com.adventnet.iam.internal.Util.getHighPriorityAuthPolicy(zuid, AccountsConstants.AuthDomainPolicy.SUSPICIOUS_ALERT_TO_ORG_ADMIN))) {
						// Reached only for org users with the alert feature on and the
						// SUSPICIOUS_ALERT_TO_ORG_ADMIN policy set to "true"; an org without a
						// contact (-1) gets no admin mail.
						Org org = com.adventnet.iam.internal.Util.ORGAPI.getOrg(AccountsUtil.getLong(user.getZoid()));
						if (org != null && org.getOrgContact() != -1) {
							// The same data map is reused, so the admin mail carries the user's
							// sign-in details plus the user's primary email and a new category.
							data.put("ORG_USER_EMAIL", user.getPrimaryEmail());
							data.put("CATEGORY", SendMail.MailType.NEW_LOGIN_ALERT_ORG_ADMIN.name());
							User orgAdmin = com.adventnet.iam.internal.Util.USERAPI.getUser(org.getOrgContact());
							String adminEmail = null;
							if (orgAdmin != null) {
								SendAlert.sendAlert(SendMail.MailType.NEW_LOGIN_ALERT_ORG_ADMIN, orgAdmin, data, service);
								adminEmail = orgAdmin.getContactEmail();
							}
							AccountsProto.Account.AccountConfiguration configuration = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(
									Accounts.getAccountConfigurationURI(user.getZaid(),
											"suspicious.alert.configured.mail.ids"));
							if (configuration != null) {
								String confValue = configuration.getConfigValue();
								if (IAMUtil.isValid(confValue)) {
									String[] emailIDs = confValue.split(",");
									for (String email : emailIDs) {
										// Extra recipients come from a comma-separated account
										// setting; each must be a valid address, differ from the
										// admin's contact email, and belong to a user in the same
										// account.
										if (IAMUtil.isValidEmailId(email) && !email.equals(adminEmail)) {
											User userFromEmailId = com.adventnet.iam.internal.Util.USERAPI.getUser(email);
											//Checking whether the mail id is valid and mail id is of current account.
											    if (userFromEmailId != null && userFromEmailId.getZaid().equals(user.getZaid())) {
												    SendAlert.sendAlert(SendMail.MailType.NEW_LOGIN_ALERT_ORG_ADMIN,
														    userFromEmailId, data, service);
						    				    }
										}
									}
								}
							}
						}
					}
					// The token-pair details for the raw ADT are merged, not replaced: existing
					// JSON is kept, is_suspicious is set (always true inside this branch), and the
					// result is written back with POSTONPUT.
					AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails tpd = Accounts.getUserTokenPairDetailsURI(user.getZaid(), user.getZuid(), rawAdt).GET();
					JSONObject jsonObject = tpd != null && tpd.hasDetails() ? new JSONObject(tpd.getDetails()) : new JSONObject();
					jsonObject.put("is_suspicious", sendAlert);
					AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails.Builder tokenPairDetails = AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails.newBuilder().setDetails(jsonObject.toString());
					Accounts.getUserTokenPairDetailsURI(user.getZaid(), user.getZuid(), rawAdt).POSTONPUT(tokenPairDetails.build());
				}
			}
		}
	}

	public static void incrementTicketCount(String zuid, boolean inc_success_sign, String adtToken) throws Exception {
		if (BeanProxy.isCacheEnabled()) {		
			MemCacheKey tcntKey = MemCacheConstants.getUserSessionsCountKey(zuid);
			long count = -1;
			// With incdec enabled the cache increments the key itself; otherwise the value is read
			// and, only if non-negative, written back as count + 1 (4 becomes "5"), while a
			// negative read leaves the key alone.
			if((Boolean) AccountsConfiguration.getConfigurationTyped("enable.tcnt.cache.incdec", false)) {				
				MemCacheInternalUtil.increment(MemCacheConstants.getOptionalPool(), tcntKey);
			}else {								
				count = IAMUtil.getLong(MemCacheUtil.get(MemCacheConstants.getOptionalPool(), tcntKey)); 
				if (count >= 0) {					
					MemCacheInternalUtil.putString(MemCacheConstants.getOptionalPool(), tcntKey, String.valueOf(count + 1));
				} 
			}
			if ((Boolean) AccountsConfiguration.getConfigurationTyped("debug.tcnt.cache", false)) {
				// For debug logging, increment mode (count still -1) reads the value back, while
				// the other mode logs count + 1 without a second read; the ADT token is masked
				// before logging.
				count = count == -1 ? IAMUtil.getLong(MemCacheUtil.get(MemCacheConstants.getOptionalPool(), tcntKey)) : count + 1;
				LOGGER.log(Level.INFO,"@@@Ticket Increment cache: ticket counter is increased for user zuid : {0} and current count {1} and masked adt : {2} ",new String[] { zuid, String.valueOf(count),TicketManager.maskTicket(adtToken) });
			}
		}
		// The success sign-in count is updated whether or not caching is enabled.
		if(inc_success_sign) {
			com.adventnet.iam.internal.Util.setUserSuccessSigninCount(zuid);
		}
	}
	
	/**
	 * An old value of -1 always counts as a change; a new value of -1, or an unchanged value, does
	 * not. Moving from 3 to 1 is not a change, while 1 to 3 is; for example, (2,3) gives true and
	 * (3,1) gives false.
	 */
	public static boolean hasSubscriptionChanges(int oldValue, int newValue) {		
		if (oldValue == -1){
			return true;
		} else if (newValue == -1 || newValue == oldValue){
			return false;
		} else if (newValue == 1 && oldValue == 3){
			return false;
		} else {
			return true;
		}		
	}
	
	/**
	 * Each list is flushed from its cache pool and emptied in place only once it holds more than
	 * 10,000 keys; for example, 10,001 keys are cleared, while 10,000 stay in the list.
	 */
	public static void clearMemcacheKeys(List<MemCacheKey> userKeys, List<MemCacheKey> authdomainKeys){
		if(userKeys != null && userKeys.size() > 10_000) {
			MemCacheInternalUtil.clear(MemCacheConstants.USER, userKeys);
			userKeys.clear();
		}
		if(authdomainKeys != null && authdomainKeys.size() > 10_000) {
			MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, authdomainKeys);
			authdomainKeys.clear();
		}
	}
	
	public static boolean isAntiSpamValidated(HttpServletRequest request,String remoteApp) {
		// remoteApp must be non-null whenever a request exists, since it is lowercased to build
		// the antispam.validated.<app> key; the skip attribute passes any app.
		if(request != null && (request.getAttribute("antispam.validated."+remoteApp.toLowerCase()) != null || request.getAttribute(AccountsInternalConst.Attributes.SKIP_ANTISPAM.getValue()) != null)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Clears the cached language code maps
	 */
	public static void clearCache() {
		// Nulling one map and emptying the other both trigger a rebuild on the next call to
		// getISOLanguageCode or validLanguageCode.
		iso3LanguageCodeMap = null;
		languageCodeWithCountryMap = new HashMap<String, Boolean>();
	}
	
	public static boolean isClientPortal(HandlerInfo info) throws Exception {
		boolean isClientPortal = false;
		// Throws Z229 when the data object is missing or has no account row; otherwise returns
		// true only for a CLIENT account type.
		AccountsDataObject accountDataObj = (AccountsDataObject) info.getDataObject();

		if(accountDataObj != null && accountDataObj.containsIAMAccount()) {
			if(accountDataObj.getIAMAccount().getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name())) {
				isClientPortal = true;
			}
		} else {
			throw new IAMException(IAMException.IAMErrorCode.Z229);
		}
		return isClientPortal;
	}
		
	public static boolean isGroupSuperAdminValidationSkipped(URI uri) {
        // Like the group flags below, this needs hasAttribute to be true and an attribute whose
        // string form is "true" in any case; a null uri gives false.
        return uri != null && uri.hasAttribute("exclude.group.super.admin.validation") && "true".equalsIgnoreCase(uri.getAttribute("exclude.group.super.admin.validation").toString());
    }
	/***
	 * Skip the groupproperty name validation for the deptid entry in the groupproperty table.
	 */
	public static boolean isGroupPropertyNameValidationSkipped(URI uri) {
        return uri != null && uri.hasAttribute("exlude.group.property.name.validation.for.deptid") && "true".equalsIgnoreCase(uri.getAttribute("exlude.group.property.name.validation.for.deptid").toString());
    }
	
	public static boolean isGroupStatusCheckExcluded(URI uri) {
        return uri != null && uri.hasAttribute("exclude.group.status.check") && "true".equalsIgnoreCase(uri.getAttribute("exclude.group.status.check").toString());
    }
	
	public static boolean isCleanerOrSchedulerRunning(URI uri) {
        return uri != null && uri.hasAttribute("is.scheduler.or.cleaner.running") && "true".equalsIgnoreCase(uri.getAttribute("is.scheduler.or.cleaner.running").toString());
    }
	
	public static boolean isGroupDeletionUnlinkingSkipped(URI uri) {
		return uri != null && uri.hasAttribute("exclude.group.unlinking.on.deletion") && "true".equalsIgnoreCase(uri.getAttribute("exclude.group.unlinking.on.deletion").toString());
	}
	
	public static boolean isSuperAdminAdditionDisabled(URI uri) {
		return uri != null && uri.hasAttribute("super.admin.addition.disabled") && "true".equalsIgnoreCase(uri.getAttribute("super.admin.addition.disabled").toString());
	}
	
	public static boolean isGroupMemberStatusValidationSkipped(URI uri) {
		return uri != null && uri.hasAttribute("exclude.group.member.status.validation") && "true".equalsIgnoreCase(uri.getAttribute("exclude.group.member.status.validation").toString());
	}
	
	public static boolean isSmartGroupOperationRestrictionCheckDisabled(URI uri) {
		return uri != null && uri.hasAttribute("exclue.smart.group.operation.restriction.validation") && "true".equalsIgnoreCase(uri.getAttribute("exclue.smart.group.operation.restriction.validation").toString());
	}
	
	public static boolean isZGSFIDGenerationSkipped(URI uri) {
		return uri != null && uri.hasAttribute("skip.zgsfid.generation") && "true".equalsIgnoreCase(uri.getAttribute("skip.zgsfid.generation").toString());
	}
	
	public static boolean isSameOrgCheckForUserAndGroupSkipped(URI uri) {
		return uri != null && uri.hasAttribute("skip.org.check") && "true".equalsIgnoreCase(uri.getAttribute("skip.org.check").toString());
	}
	
	public static boolean isUserAccountMigration(URI uri) {
		// True for user or close-account migration, but never on a client server.
		return (isUserMigration(uri) || isCloseAccountMigration(uri)) && !ClientPortalUtil.isClientServer();
	}
}

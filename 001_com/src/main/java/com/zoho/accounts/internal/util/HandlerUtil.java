/*
 * Static helpers shared by the account resource handlers: they read migration and exclusion flags
 * from request URIs, choose and write audit operations for sign-up and sign-in, policy-check and
 * hash passwords, build session token strings, sync group members and raise suspicious sign-in
 * alerts. Most methods take the handler's URI or HandlerInfo and fall back to the thread's current
 * URI, request, user or auth header when a value is missing. The class holds two lazily built
 * language maps, filled together by a synchronized initializer and emptied by clearCache, so the
 * next validity check rebuilds them. Failures while auditing, queueing notifications and notifying
 * directory users are logged and swallowed, so the calling handler carries on.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Service;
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
import com.zoho.accounts.agent.AuthUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.dispatcher.UserEmailConfirmationNotificationQueue;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.SuspiciousSignin;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoUtil;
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
import com.zoho.resource.util.logs.LogsRequestThreadlocal;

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

import org.json.JSONObject;

public class HandlerUtil {

	private static final Logger LOGGER = Logger.getLogger(HandlerUtil.class.getName());
	/**
	 * Maps a three-letter ISO language code to the two-letter code of the same locale, such as
	 * "eng" to "en"; null until initLanguageMap first runs.
	 */
	private static HashMap<String, String> iso3LanguageCodeMap = null;
	/**
	 * Used as a set: each key is an accepted language code or language tag and the value is always
	 * true. Only the key lookup in validLanguageCode matters.
	 */
	private static HashMap<String, Boolean> languageCodeWithCountryMap = null;
	
	/**
	 * When a current URI exists, migration mode comes from its attribute or from the given URI's
	 * header, but is granted only if the current request's remote IP is an IAM IP. Without a
	 * current URI, the given URI is checked on its own.
	 */
	public static boolean isUserMigration(URI pUri)	
	{
		URI currentUri = URI.getCurrentURI();
		if(currentUri != null && ("true".equalsIgnoreCase(currentUri.getAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue())!=null?currentUri.getAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue()).toString():"false") || Boolean.valueOf(pUri.getHeader("X-User-Migration-Mode"))))
			{
			return AuthUtil.isIAMIp(currentUri.getRemoteIp());
			}
		else if(pUri != null)
		{
			// The header alone grants migration only for a local request or one from an IAM IP,
			// while the attribute set to "true" grants it regardless of where the request came
			// from.
			return ((Boolean.valueOf(pUri.getHeader("X-User-Migration-Mode"))
					&& (!pUri.isRemoteRequest() || AuthUtil.isIAMIp(pUri.getRemoteIp())))
					|| "true".equalsIgnoreCase(
							pUri.getAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue()) != null
									? pUri
											.getAttribute(
													AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue())
											.toString()
									: "false"));
		}
		return false;
	}

	/**
	 * True only when the close-account migration header equals "true", ignoring case. A null URI
	 * or a missing header gives false.
	 */
	public static boolean isCloseAccountMigration(URI pUri) {
		if (pUri != null) {
			return "true".equalsIgnoreCase(pUri
					.getHeader(AccountsConstants.Header.CLOSE_ACCOUNT_MIGRATION_MODE.getValue()));
		}
		return false;
	}
	
	public static boolean isServiceMigration(URI pUri) {
		if (pUri != null) {
			return "true".equalsIgnoreCase(pUri
					.getHeader(AccountsConstants.Header.SERVICE_MIGRATION_MODE.getValue()));
		}
		return false;
	}

	/**
	 * The current thread's URI flag is checked first, so migration mode holds even when the given
	 * URI is null, as long as the thread's URI is in migration mode.
	 */
	public static boolean isMigrationMode(URI pUri) {
		return (URI.getCurrentURI() != null && URI.getCurrentURI().isMigrationMode())
				|| (pUri != null && "true".equalsIgnoreCase(pUri.getHeader(RESTConstants.HTTPHeader.CACHE_MIGRATION)));
	}
	
	/**
	 * The attribute is compared through toString(), so a Boolean TRUE and the string "TRUE" both
	 * count. Without the attribute the result is false. The three methods below follow the same
	 * pattern with their own attribute names.
	 */
	public static boolean isDCMigration(URI pUri){
		return pUri != null && pUri.getAttribute("user-migration-across-dc") != null  && "true".equalsIgnoreCase(pUri.getAttribute("user-migration-across-dc").toString());	
	}
	public static boolean isDCMigrationMode(URI pUri){
		return pUri != null && pUri.getAttribute("dc-migration-mode") != null  && "true".equalsIgnoreCase(pUri.getAttribute("dc-migration-mode").toString());	
	}
	public static boolean isNotificationMailExcluded(URI pUri){
		return pUri != null && pUri.getAttribute("notification.email.exclusion") != null  && "true".equalsIgnoreCase(pUri.getAttribute("notification.email.exclusion").toString());
	}
	public static boolean isNotificationPrimaryMailChangeExcluded(URI pUri){
		return pUri != null && pUri.getAttribute("notification.primaryEmailChange.exclusion") != null  && "true".equalsIgnoreCase(pUri.getAttribute("notification.primaryEmailChange.exclusion").toString());
	}

	/**
	 * Obtain {@code AuditOperation} for signup/account creation action based on
	 * IDP code and other attributes of the given {@see AccountsDataObject}.
	 * @param idpCode {@code int} IDP code to specify IDP
	 * @param ado {@see AccountsDataObject}  Which contains signup data of a user
	 * @return {@see AuditOperation} 
	 */
	public static AccountsConstants.AuditOperation getIdpSignupOperation(int idpCode, AccountsDataObject ado) throws DataAccessException {
	       // SIGN_UP is the fallback when no branch below matches, including an unknown IDP code
	       // and a provider without a case.
	       AccountsConstants.AuditOperation auditOperation = AccountsConstants.AuditOperation.SIGN_UP;

		AccountsDataObject.IAMAccount iamAccount = ado.getIAMAccount();

		// A client account takes precedence over everything else. A mobile screen name comes next,
		// so a mobile sign-up through a provider is still audited as a mobile sign-up, not a
		// provider one.
		if (iamAccount != null && AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(iamAccount.getAccountType())) {
			auditOperation = AccountsConstants.AuditOperation.CSIGN_UP;
		} else if (ado.containsIAMUserMobileScreenName()) {
			auditOperation = AccountsConstants.AuditOperation.MOB_SIGNUP_SUC;
		} else {
			// valueOfInt may return null for an unmapped code; the null check below then keeps
			// SIGN_UP.
			AccountsConstants.IdentityProvider idp = AccountsConstants.IdentityProvider.valueOfInt(idpCode);

			if (idp != null) {
				switch (idp) {
					case GOOGLE:
						auditOperation = AccountsConstants.AuditOperation.GSIGN_UP;
						break;
					case YAHOO:
						auditOperation = AccountsConstants.AuditOperation.YSIGN_UP;
						break;
					case FACEBOOK:
						auditOperation = AccountsConstants.AuditOperation.FB_SIGN_UP;
						break;
					case LINKEDIN:
						auditOperation = AccountsConstants.AuditOperation.LNK_SIGN_UP;
						break;
					case TWITTER:
						auditOperation = AccountsConstants.AuditOperation.TWT_SIGN_UP;
						break;
					case AZURE:
						auditOperation = AccountsConstants.AuditOperation.AZR_SIGN_UP;
						break;
					case QQ:
						auditOperation = AccountsConstants.AuditOperation.QQ_SIGN_UP;
						break;
					case BAIDU:
						auditOperation = AccountsConstants.AuditOperation.BAIDU_SIGN_UP;
						break;
					case WEIBO:
						auditOperation = AccountsConstants.AuditOperation.WEIBO_SIGN_UP;
						break;
					case DOUBAN:
						auditOperation = AccountsConstants.AuditOperation.DBN_SIGN_UP;
						break;
					case ICLOUD:
						auditOperation = AccountsConstants.AuditOperation.ICLD_SIGN_UP;
						break;
					case INTUIT:
						auditOperation = AccountsConstants.AuditOperation.INTUIT_SIGN_UP;
						break;
					case WECHAT:
						auditOperation = AccountsConstants.AuditOperation.WECHAT_SIGN_UP;
						break;
					case SLACK:
						auditOperation = AccountsConstants.AuditOperation.SLACK_SIGN_UP;
						break;
					case APPLE:
						auditOperation = AccountsConstants.AuditOperation.APPLE_SIGN_UP;
						break;
					case ADP:
						auditOperation = AccountsConstants.AuditOperation.ADP_SIGN_UP;
						break;
					case SAML:
						auditOperation = AccountsConstants.AuditOperation.SAML_SIGN_UP;
						break;
					case FEISHU:
						auditOperation = AccountsConstants.AuditOperation.FEISHU_SIGN_UP;
						break;
					case GITHUB:
						auditOperation = AccountsConstants.AuditOperation.GITHUB_SIGN_UP;
						break;
				}
			}
		}

		return auditOperation;
	}
	
	
	/**
	 * Obtain {@code AuditOperation} for signin action based on
	 * signed in user details and IDP specified
	 * @param idp IDP type to specify IDP
	 * @param iamAccount {@link AccountsDataObject.IAMAccount} instance of signed in user
	 * @param isSSOMobileApp boolean if request is from mobile app
	 * @return {@see AuditOperation}
	 */
	public static AccountsConstants.AuditOperation getIdpSigninOperationForTokenPair(AccountsConstants.IdentityProvider idp,
		AccountsDataObject.IAMAccount iamAccount, boolean isSSOMobileApp) {
			// A null account counts as a non-client user, so the result depends only on the
			// provider and the mobile flag.
			boolean isClient = false;
			if (iamAccount != null) {
				isClient = AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(iamAccount.getAccountType());
			}
			return getIdpSigninOperationForTokenPair(idp,isClient,isSSOMobileApp);
	}

	
	/**
	 * Obtain {@code AuditOperation} for signin action based on
	 * signed in user details and IDP specified
	 * @param idp IDP type to specify IDP
	 * @param isClientUser boolean if signin user is client user
	 * @param isSSOMobileApp {@code boolean} true if request is from mobile app
	 * @return {@see AuditOperation}
	 */
	public static AccountsConstants.AuditOperation getIdpSigninOperationForTokenPair(AccountsConstants.IdentityProvider idp,
		boolean isClientUser, boolean isSSOMobileApp) {

		// Starts from the plain sign-in operation, mobile or web, which stays the result for a
		// null provider and for any provider without a case below.
		AccountsConstants.AuditOperation auditOperation = isSSOMobileApp ? AccountsConstants.AuditOperation.SIGN_IN_MOB : AccountsConstants.AuditOperation.SIGN_IN;

		// A client user gets the client sign-in operation whatever the provider, and the switch is
		// skipped.
		if (isClientUser) {
			auditOperation = isSSOMobileApp? AccountsConstants.AuditOperation.CSIGN_IN_MOB : AccountsConstants.AuditOperation.CSIGN_IN;
			return auditOperation;
		}

		if (idp != null) {
			switch (idp) {
				case GOOGLE:
					auditOperation = isSSOMobileApp? AccountsConstants.AuditOperation.GSIGN_IN_MOB : AccountsConstants.AuditOperation.GSIGN_IN;
					break;
				case YAHOO:
					auditOperation = isSSOMobileApp? AccountsConstants.AuditOperation.YSIGN_IN_MOB : AccountsConstants.AuditOperation.YSIGN_IN_MOB;
					break;
				case FACEBOOK:
					auditOperation = isSSOMobileApp? AccountsConstants.AuditOperation.FB_SIGN_IN_MOB : AccountsConstants.AuditOperation.FB_SIGN_IN;
					break;
				case LINKEDIN:
					auditOperation = isSSOMobileApp? AccountsConstants.AuditOperation.LNK_SIGN_IN_MOB : AccountsConstants.AuditOperation.LNK_SIGN_IN;
					break;
				case TWITTER:
					auditOperation = isSSOMobileApp? AccountsConstants.AuditOperation.TWT_SIGN_IN_MOB : AccountsConstants.AuditOperation.TWT_SIGN_IN;
					break;
				case AZURE:
					auditOperation = isSSOMobileApp? AccountsConstants.AuditOperation.AZR_SIGN_IN_MOB : AccountsConstants.AuditOperation.AZR_SIGN_IN;
					break;
				case QQ:
					auditOperation = isSSOMobileApp? AccountsConstants.AuditOperation.QQ_SIGN_IN_MOB : AccountsConstants.AuditOperation.QQ_SIGN_IN;
					break;
				case BAIDU:
					auditOperation = isSSOMobileApp? AccountsConstants.AuditOperation.BAIDU_SIGN_IN_MOB : AccountsConstants.AuditOperation.BAIDU_SIGN_IN;
					break;
				case WEIBO:
					auditOperation = isSSOMobileApp? AccountsConstants.AuditOperation.WEIBO_SIGN_IN_MOB : AccountsConstants.AuditOperation.WEIBO_SIGN_IN;
					break;
				case DOUBAN:
					auditOperation = isSSOMobileApp? AccountsConstants.AuditOperation.DBN_SIGN_IN_MOB : AccountsConstants.AuditOperation.DBN_SIGN_IN;
					break;
				case ICLOUD:
					auditOperation = isSSOMobileApp? AccountsConstants.AuditOperation.ICLD_SIGN_IN_MOB : AccountsConstants.AuditOperation.ICLD_SIGN_IN;
					break;
				case INTUIT:
					auditOperation = isSSOMobileApp? AccountsConstants.AuditOperation.INTUIT_SIGN_IN_MOB : AccountsConstants.AuditOperation.INTUIT_SIGN_IN;
					break;
				case WECHAT:
					auditOperation = isSSOMobileApp? AccountsConstants.AuditOperation.WECHAT_SIGN_IN_MOB : AccountsConstants.AuditOperation.WECHAT_SIGN_IN;
					break;
				case SLACK:
					auditOperation = isSSOMobileApp? AccountsConstants.AuditOperation.SLACK_SIGN_IN_MOB : AccountsConstants.AuditOperation.SLACK_SIGN_IN;
					break;
				case APPLE:
					auditOperation = isSSOMobileApp? AccountsConstants.AuditOperation.APPLE_SIGN_IN_MOB : AccountsConstants.AuditOperation.APPLE_SIGN_IN;
					break;
				case ADP:
					auditOperation = isSSOMobileApp? AccountsConstants.AuditOperation.ADP_SIGN_IN_MOB : AccountsConstants.AuditOperation.ADP_SIGN_IN;
					break;
				case SAML:
					auditOperation = isSSOMobileApp? AccountsConstants.AuditOperation.SAML_SIGN_IN_MOB : AccountsConstants.AuditOperation.SAML_SIGN_IN;
					break;
				case FEISHU:
					auditOperation = isSSOMobileApp? AccountsConstants.AuditOperation.FEISHU_SIGN_IN_MOB : AccountsConstants.AuditOperation.FEISHU_SIGN_IN;
					break;
				case GITHUB:
					auditOperation = isSSOMobileApp? AccountsConstants.AuditOperation.GITHUB_SIGN_IN_MOB : AccountsConstants.AuditOperation.GITHUB_SIGN_IN;
					break;
				// The native provider maps to the same value as the default, so listing it only
				// makes that mapping explicit.
				case ZOHO:
					auditOperation = isSSOMobileApp? AccountsConstants.AuditOperation.SIGN_IN_MOB : AccountsConstants.AuditOperation.SIGN_IN;
					break;
				case JWT:
					auditOperation = isSSOMobileApp ? AccountsConstants.AuditOperation.JWT_SIGN_IN_MOB : AccountsConstants.AuditOperation.JWT_SIGN_IN;
					break;
			}
		}

		return auditOperation;
	}

	public static void auditUserAccessAccount(AccountsConstants.AuditOperation operationType,
			AuditResourceProto.AccountAuditTemplate.Builder acAudit, URI pUri, boolean isCA) throws Exception {

		// The current thread's ticket wins over the digest already in the builder. The digest is
		// reused only when no ticket is present.
		String ticket = IAMUtil.getCurrentTicket();
		String digest = ticket != null ? ticket : acAudit.getTokenDigest();

		// No sign-in parameters are available on this path, so null is passed through to the audit
		// API.
		auditUserAccessAccount(operationType,acAudit,pUri,digest,isCA,null);
	}
	
	public static void auditUserAccessAccount(AccountsConstants.AuditOperation auditOperation, AuditResourceProto.AccountAuditTemplate.Builder accAuditBuilder, URI pUri, String authToken, boolean isClientPortal, SignInParams signinParams) {

		// The token digest is overwritten unconditionally, unlike IP, user agent and referrer,
		// which are filled only when empty.
		accAuditBuilder.setTokenDigest(authToken);

		accAuditBuilder.setOperationId(AccountsConstants.AuditOperation.getOperationId(auditOperation));

		// Falls back to the thread's current URI so audits raised outside a handler still pick up
		// the remote IP and headers.
		if(pUri == null) {
			pUri = URI.getCurrentURI();
		}

		String appAccountName = null;

		if(pUri != null) {
			appAccountName = pUri.getRemoteAppName();
			// Values already set by the caller are kept, so a caller can audit on behalf of
			// another client by filling these fields first.
			if (!com.adventnet.iam.internal.Util.isValid(accAuditBuilder.getIpAddress())) {
				accAuditBuilder.setIpAddress(pUri.getRemoteIp());
			}

			if (!com.adventnet.iam.internal.Util.isValid(accAuditBuilder.getUserAgent())) {
				accAuditBuilder.setUserAgent(pUri.getHeader("User-Agent"));
			}

			if (!com.adventnet.iam.internal.Util.isValid(accAuditBuilder.getReferrer())) {
				accAuditBuilder.setReferrer(pUri.getHeader("Referer"));
			}
		}

		// An app ID the caller already set is kept. Otherwise the remote app's service ID is used,
		// and when that lookup returns -1 (unknown or null app name) the server's own service ID
		// is used instead.
		if (!accAuditBuilder.hasAppId()) {
			int appId = ProtoUtil.getServiceId(appAccountName);
			appId = (appId == -1) ? ProtoUtil.getServiceId("AaaServer") : appId;

			accAuditBuilder.setAppId(appId);
		}

		// Long referrers are shortened to a fixed prefix before the template is built, which keeps
		// the stored value within a bounded length.
		if(accAuditBuilder.getReferrer().length()>250) {
			accAuditBuilder.setReferrer(accAuditBuilder.getReferrer().substring(0,249));
		}

		// Requests flagged as scheduler runs are marked in the user agent: an empty agent becomes
		// "SCHEDULER" and an existing one gets " / SCHEDULER" appended, e.g. "curl/8" becomes
		// "curl/8 / SCHEDULER".
		if(pUri != null && pUri.hasAttribute("arm.only.exclude.sql") && 
				"true".equalsIgnoreCase(String.valueOf(pUri.getAttribute("arm.only.exclude.sql")))) {
			if(!com.adventnet.iam.internal.Util.isValid(accAuditBuilder.getUserAgent())) {
				accAuditBuilder.setUserAgent("SCHEDULER");
			}
			else {
				accAuditBuilder.setUserAgent(accAuditBuilder.getUserAgent()+" / SCHEDULER");
			}
		}
		
		AuditResourceProto.AccountAuditTemplate aat = accAuditBuilder.build();

		try {
			// Client-portal audits and regular ones go to different audit API methods, both tagged
			// with the current request ID from the log thread-local.
			if(isClientPortal) {
				AuditProxy.getAuditAPI().doAccountAuditClient(aat, auditOperation, signinParams,
				IAMUtil.getLong(LogsRequestThreadlocal.getRequestID()));
			}
			else {
				AuditProxy.getAuditAPI().doAccountAudit(aat, auditOperation, signinParams, IAMUtil.getLong(LogsRequestThreadlocal.getRequestID()));
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception On Account Auidt Proto-{0} Operation-{1} Portal-{2}",new Object[]{aat,auditOperation,isClientPortal});
		}		
	}

	/**
	 * firstname must be non-null, because StringBuilder throws on a null initial string. A null or
	 * empty last name adds nothing: ("Ann","Lee") gives "Ann Lee" and ("Ann","") gives "Ann".
	 */
	public static String getUserFullName(String firstname,String lasrname) {
	    StringBuilder retStr = new StringBuilder(firstname);

	    if (lasrname != null && !lasrname.isEmpty()) {
		    retStr.append(" ").append(lasrname);
	    }

	    return retStr.toString();
	}

	public static String getLoginName(String zaid, String zuid) throws ResourceException {
		// Fetches only the screen names flagged as login name or as email ID in a single query.
		AccountsProto.Account.User.ScreenName[] nameList=Accounts.getScreenNameURI(zaid,zuid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.SCREENNAME.IS_LOGIN_NAME, true).or(new Criteria(Accounts.RESOURCE.SCREENNAME.IS_ZOHO_EMAIL_ID, true))).build().GETS();
		if(nameList!=null){
			String emailId=null;
			// A screen name flagged as email ID wins and ends the loop. Otherwise the last name
			// returned is kept, so with no flagged email the result depends on the order the query
			// returns.
			for(AccountsProto.Account.User.ScreenName screenName:nameList){
				if(screenName.getIsZohoEmailId()){
					emailId=screenName.getScreenName();
					break;
				}
				else {
					emailId=screenName.getScreenName();
				}
			}
			// An empty array returns null here without falling back to the user's emails. Only a
			// null array reaches the email branch.
			return emailId;
		}
		else {
			AccountsProto.Account.User.UserEmail[] allEmails=Accounts.getUserEmailURI(zaid, zuid).GETS();
			String emailid=null;
			if(allEmails!=null && allEmails.length>0){
				// The primary email wins and stops the loop. If none is primary, the last email in
				// the array is returned.
				for(AccountsProto.Account.User.UserEmail userEmail:allEmails){
					emailid=userEmail.getEmailId();
					if(userEmail.getIsPrimary()) break;
				}
				return emailid;
			}
		}
		return null;
	}

	public static void syncUserDetailsToGroupMember(String zaid,AccountsDataObject.IAMUser userRow,int activeExtensionStatus) throws ResourceException {
		try {
		// The login name and full name are rebuilt from current user data so the group member row
		// mirrors the user.
		String loginName=HandlerUtil.getLoginName(zaid,userRow.getZuid());
		String fullName=HandlerUtil.getUserFullName(userRow.getFirstName(),userRow.getLastName());
		Accounts.GroupMemberURI memberURI=Accounts.getGroupMemberURI(zaid, "_@DOUBLE_SLASH@",userRow.getZuid());
		AccountsProto.Account.Group.GroupMember.Builder memberB=AccountsProto.Account.Group.GroupMember.newBuilder().setFullName(fullName).setDisplayName(userRow.getDisplayName()).setLoginName(loginName);
		// Status 1 updates only members currently marked 2 and sets them to 1, and status 2 does
		// the reverse. Any other value adds no criteria and leaves the active flag unchanged, so
		// only the names are updated.
		if(activeExtensionStatus==1){
            memberURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.IS_ACTIVE, 2));
            memberB.setIsActive(1);
        }
		if(activeExtensionStatus==2){
            memberURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.IS_ACTIVE, 1));
			memberB.setIsActive(2);
		}
		memberURI.PUT(memberB.build());
		}
		catch(ResourceException re){
			// A missing group member (A102) is not an error here: it is logged at FINE and the
			// method returns. Every other resource error is rethrown.
			if(re.getErrorCodeObj()== ResourceException.ResourceErrorCode.A102){
				LOGGER.log(Level.FINE,"Not found while updating groupmmeber Zaid : {0}User : {1}",new Object[]{zaid,userRow.getZuid()});
				return;
			}
			throw re;
		}
	}

	public static String getISOLanguageCode(String lang) {
		// Only codes longer than two characters are translated. Null and two-letter codes such as
		// "en" are returned unchanged.
		if ((lang != null) && (lang.length() > 2)){
			/* Provide iso2 Language code. 
			 * To make changes with country code please modify   
			 * map key initLanguageMap()
			 */
			if (iso3LanguageCodeMap == null) {
				initLanguageMap();
			}
			// The lookup is lower-cased, so "ENG" becomes "eng" and maps to "en". A tag like
			// "en-US" becomes "en-us", which is not a three-letter key, so the default language is
			// returned.
			String zpLang = lang.toLowerCase();
			if (iso3LanguageCodeMap.containsKey(zpLang)) {
				return iso3LanguageCodeMap.get(zpLang);
			}
			else {
				return com.adventnet.iam.internal.Util.getDefaultLanguage();
			}
		}
		return lang;
	}
	
	/**
	 * Synchronized so concurrent first callers don't build the maps twice at once. Either map
	 * being null or empty triggers a full rebuild of both.
	 */
	private synchronized static void initLanguageMap() {
		if ((languageCodeWithCountryMap == null) ||(iso3LanguageCodeMap == null) || languageCodeWithCountryMap.isEmpty() || iso3LanguageCodeMap.isEmpty()) {
			/* Collects iso2 language codes, language tags with country code
			 * and the configured languages, and maps iso3 codes to iso2 codes */
			Locale locales[] = Locale.getAvailableLocales();
			String languages[] = Locale.getISOLanguages();
			// Both maps are built in locals and assigned to the fields only at the end, so readers
			// see either the old maps or the finished new ones.
			HashMap<String,Boolean> languageMapTemp = new HashMap<String,Boolean>();
			HashMap<String, String> tempISO3=new HashMap<String, String>();
			for(String lan : languages) {
				// Each ISO 639 code is passed through Locale so its normalized language form is
				// stored, lower-cased.
				Locale loc = new Locale(lan);
				languageMapTemp.put(loc.getLanguage().toLowerCase(),true);
			}
			for(Locale l: locales) {
				// Records every locale's ISO3 code against its two-letter language code for
				// getISOLanguageCode.
				if(l.getISO3Language() != null && !l.getISO3Language().isEmpty()){
					tempISO3.put(l.getISO3Language(), l.getLanguage());
				}	
				// Only locales with both a language and a country add a tag such as "en-US", and
				// only if the tag passes the validity check.
				if(com.adventnet.iam.internal.Util.isValid(l.getLanguage())) {
					if(com.adventnet.iam.internal.Util.isValid(l.getCountry())) {
						if(com.adventnet.iam.internal.Util.isValidLanguageTag(l.toLanguageTag())){
							languageMapTemp.put(l.toLanguageTag(), true);
						}
					}
				}
			}
			// Configured exclusions remove codes and tags gathered from the platform locales.
			List<String> langExcludeMap = (List<String>) AccountsConfiguration.getConfigurationTyped("iam.excluded.langauges", new ArrayList<String>());
			if(!langExcludeMap.isEmpty()) {
				languageMapTemp.keySet().removeAll(langExcludeMap);
			}
			HashMap<String,LanguageDetails> langMap = com.adventnet.iam.internal.Util.getConfiguredLanguageMap();
			// Configured languages are added after the exclusions, so a configured language stays
			// valid even if it is also listed as excluded.
			for(String key : langMap.keySet()) {
				if(!languageMapTemp.containsKey(key)) {
					languageMapTemp.put(key, true);
				}
			}
			languageCodeWithCountryMap = languageMapTemp;
			iso3LanguageCodeMap=tempISO3;
		}
	}
	
	/**
	 * Null or invalid input is rejected before the maps are touched. The lookup is exact and
	 * case-sensitive, so "en-US" can match a locale tag while "en-us" matches only if configured
	 * that way.
	 */
	public static boolean validLanguageCode(String lang) {
		if(!IAMUtil.isValid(lang)) {
			return false;
		}
		// An empty map, as left by clearCache, triggers a rebuild here.
		if(languageCodeWithCountryMap == null || languageCodeWithCountryMap.isEmpty()){
			initLanguageMap();
		}
		return languageCodeWithCountryMap.containsKey(lang);
	}
	
	/**
	 * Returns the network byte order representation of this IP address.
	 * @param ipAdd
	 * @return {@code byte[]}
	 * @throws UnknownHostException
	 */
	public static byte[] getAddressInBytes(String ipAdd) throws UnknownHostException {
	    // Converts the textual address through the REST utility and returns its raw address bytes
	    // in network order. The lookup throws UnknownHostException for input it cannot parse.
	    return RESTUtil.getInetAddressByIPAddress(ipAdd).getAddress();
	}

	public static String getIPAddressFromURI() {
		// Returns an empty string rather than null when there is no current URI, no remote request
		// or no valid IP, so callers can use the result directly.
		String ipAddress = ((URI.getCurrentURI() != null && URI.getCurrentURI().hasRemoteRequest()) ? URI.getCurrentURI().getRemoteRequest().getIpAddress() : null);
		return com.adventnet.iam.internal.Util.isValid(ipAddress) ? ipAddress : "";
	}
	
	public static boolean isSOIDGroupEnabled(int orgType) {
		// An org type that does not resolve gives false. Otherwise the per-service
		// "soid.org.migration" setting decides, with "false" as its default.
		AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgType, true, false);
		return (sot != null && "true".equalsIgnoreCase(AppConfiguration.getConfiguration(sot.getServiceName(), "soid.org.migration", "false")));
	}

	public static boolean isSSOPRequest() {
		HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
		// Matches on the request path's suffix only, and gives false when no request is bound to
		// the thread.
		return currentRequest!=null && currentRequest.getRequestURI().endsWith("/ssop.zp"); 
	}

	public static String getServiceName(int serviceID) {
		// Returns null for an unknown service ID instead of throwing.
		Service service = com.adventnet.iam.internal.Util.SERVICEAPI.getService(serviceID);
		if(service!=null) {
			return service.getServiceName();
		}
		return null;
	}

	/**
	 * Local calls are always authorized. A remote call passes only when the signed-in user's ZUID,
	 * as a string, equals remoteZuid. Anything else throws A101.
	 */
	public static void checkAuthorization(HandlerInfo handlerInfo, String remoteZuid) throws IAMException{
		boolean isAuthorized = false;
		URI pUri = handlerInfo.getURI();
		if(pUri.isRemoteRequest()) {
			User currentuser = IAMUtil.getCurrentUser();
			if(currentuser != null && String.valueOf(currentuser.getZUID()).equals(remoteZuid)) {
				isAuthorized = true;
			}
		}
		else {
			isAuthorized = true;
		}
		if(!isAuthorized) {
			throw new IAMException(IAMException.IAMErrorCode.A101);
		}
	}

	/**
	 * Return unique memcache key for the session count.
	 * User session count related counters of online users in cache.
	 * 
	 * @param userZuid ZUID of user
	 * @return memcache key name for session count
	 */
	public static String getTicketCountKey(String userZuid) {
		// For example, ZUID "12345" gives the key "12345_tcnt".
		return userZuid+"_tcnt";
	}
	public static void updateUserEmailConfirmStatusToCrmAndCampaign(AccountsInternalConst.UserDetailsSyncUseCases usecase,String emailId,String fvalChanged,String countryName){
		// Delegates with a null contact-fields value.
		updateUserEmailConfirmStatusToCrmAndCampaign(usecase, emailId, fvalChanged, null, countryName);
	}
	public static void updateUserEmailConfirmStatusToCrmAndCampaign(AccountsInternalConst.UserDetailsSyncUseCases usecase,String emailId,String fvalChanged,String fvalsContact,String countryName){
		// The client IP is taken from the bound servlet request and stays null outside a request.
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		String userIp = null;
		if(request!=null) {
			 userIp  = request.getRemoteAddr();
		}
		// Queued with a zero-second delay, so it runs as soon as the notification executor picks
		// it up.
		HandlerUtil.pushToConfirmationQueue(new UserEmailConfirmationNotificationQueue(usecase,emailId,fvalChanged,fvalsContact,countryName,userIp),0);
	}

	
	/**
	 * time is a delay in seconds. Scheduling errors are logged as severe and swallowed, so the
	 * caller's update is not rolled back.
	 */
	public static void pushToConfirmationQueue(UserEmailConfirmationNotificationQueue uEC,int time){
        try {
            TaskExecutor executor = TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.NotificationExecutor);
            executor.scheduleTaskDelay(uEC, time, TimeUnit.SECONDS);
            
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Error while notifying account confirmation to CRM ::", e);
        }
	}

	public static AuthHeader getCurrentAuthHeader(URI pUri){
		AuthHeader header = pUri.getAuthHeader();
		// The thread's auth header replaces the URI's only when the URI header is missing or lacks
		// a ZAID or ZUID, and only when a thread header exists. Otherwise the incomplete URI
		// header is returned as it is.
		if((header == null || header.getZaid()==null || header.getZuid() == null ) && AccountsUtil.getCurrentAuthHeader() != null){
			header = AccountsUtil.getCurrentAuthHeader();
		}
		return header;
	}

	public static boolean checkEmailPolicy(long userZuid, User usr, String emailIdGoingToAdd, boolean primaryEmail, boolean isCreateUser) throws Exception{
		// User creation skips every check, including the null-user check below.
		if(isCreateUser) {
			return true;
		}
		if (usr == null) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		AppAccount appaccount = null;
		appaccount = IAMUtil.getCurrentAppAccount();
		// Policy checks run only when there is no current app account or it is not the accounts
		// org type. Within that org type, every call passes.
		if (appaccount == null || (appaccount.getOrgType() != AccountsConstants.OrgType.ACCOUNTS.getType())) {
			User currentuser = null;
			// The acting user is the one given by userZuid, or the signed-in user when userZuid is
			// -1.
			if(userZuid != -1){
				currentuser = com.adventnet.iam.internal.Util.USERAPI.getUser(userZuid);
			}else{
				currentuser = IAMUtil.getCurrentUser();
			}
			String[] supportRoles = {"IAMAdmininistrator", "IAMSupportAdmin"};
			if (com.adventnet.iam.internal.Util.isUserinIAMRole(currentuser, supportRoles)) {
				return true;
			}
			// For org users the actor must exist and hold the org policy for the email kind being
			// added: primary (OP107) or secondary (OP108). It must also pass the API role check
			// when that check is enabled.
			if (usr.isOrgUser()) {
				if (currentuser == null) {
					throw new IAMException(IAMException.IAMErrorCode.ACL01);
				}
				else {
					if (primaryEmail && !IAMUtil.checkOrgPolicy(currentuser, OrgPolicy.Policy.CHANGE_PRIMARY_EMAIL.getName())) {
						throw new IAMException(IAMException.IAMErrorCode.OP107);
					}
					if (!primaryEmail && !IAMUtil.checkOrgPolicy(currentuser, OrgPolicy.Policy.ADD_SECONDARY_EMAIL.getName())) {
						throw new IAMException(IAMException.IAMErrorCode.OP108);
					}
					if (CSPersistenceAPIImpl.isNeededAPIAccessUserRoleValidation() && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(currentuser, usr, true, true)) {
						throw new IAMException(IAMException.IAMErrorCode.ACL01);
					}
				}
			}
			else {
				// For a non-org user with role validation on, only the user themself may add an
				// email. Otherwise the method returns true. It never returns false; failures are
				// thrown.
				if (CSPersistenceAPIImpl.isNeededAPIAccessUserRoleValidation() && (currentuser == null || currentuser.getZUID() != usr.getZUID())) {
					throw new IAMException(IAMException.IAMErrorCode.ACL01);
				}
			}
		}
		return true;
	}

	public static void notifyDirectoryAccountUsers(HandlerInfo handlerInfo, boolean isServiceOrg) {
		try {
			URI pUri = handlerInfo.getURI();
			// Both lists are prepared by earlier handler steps as URI attributes. When neither is
			// set there is nothing to notify.
			List<String> usersList = (List<String>) pUri.getAttribute("directoryaccount.notify.mem.list");
			List<String> conflictUserslist = (List<String>) pUri.getAttribute("directoryaccount.notify.conflictmem.list");
			
			if (usersList == null && conflictUserslist == null)	{
				return;
			}
			
			boolean isClientPortal=false;
			
			Row memberRow = handlerInfo.getRow();
			AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
			
			int orgType = -1;
			String childZaaidStr = null, directoryIDStr = null;
			
			// Service orgs resolve through sub-service, service org and org type rows. App
			// accounts resolve through app account service and app account rows, with BC as the
			// default org type when none is stored.
			if (isServiceOrg) {
				AccountsDataObject.IAMServiceOrgSubService subServiceOrg = new AccountsDataObject.IAMServiceOrgSubService(adO.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(), memberRow));
				AccountsDataObject.IAMServiceOrg serviceOrg = new AccountsDataObject.IAMServiceOrg(adO.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), subServiceOrg.getRow()));
				AccountsDataObject.IAMServiceOrgType serviceOrgType = new AccountsDataObject.IAMServiceOrgType(adO.getRow(AccountsInternal.RESOURCE.SERVICEORGTYPE.sqlname(), serviceOrg.getRow()));
				
				directoryIDStr = subServiceOrg.getDirectoryZaaid();
				childZaaidStr = serviceOrg.getZsoid();
				orgType = serviceOrgType.getOrgType();
			}
			else {
				Row appAccountServiceRow = adO.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(), memberRow);
				
				Row appAccountRow = adO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), appAccountServiceRow);
				
				AccountsDataObject.IAMAppAccount iamAppAccount = new AccountsDataObject.IAMAppAccount(appAccountRow);
				
				directoryIDStr = iamAppAccount.getDirectoryZaaid();
				
				childZaaidStr = iamAppAccount.getZaaid();
				
				orgType = (iamAppAccount.getServiceType()!=null) ? iamAppAccount.getServiceType() : AccountsConstants.OrgType.BCOrgType.getType();
				
				Row accountRow = adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccountRow);
				
				AccountsDataObject.IAMAccount acc = new AccountsDataObject.IAMAccount(accountRow);
				
				// Only the app account path can mark the notification as client portal; service
				// orgs always use false.
				if(AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(acc.getAccountType())){
					isClientPortal=true;
				}
			}
			
			// -1 marks that no user is signed in.
			long currentUserZuid = IAMUtil.getCurrentUser() != null ? IAMUtil.getCurrentUser().getZUID()
					: -1L;
			// Get directory account as we require to notify its user details
			long directoryID = IAMUtil.getLong(directoryIDStr);
			AppAccount directoryAppAccount = com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccount(AccountsConstants.OrgType.DIRECTORY.getType(), directoryID);
			ParentAccountUtil.notifyAppAccount(directoryAppAccount, orgType, IAMUtil.getLong(childZaaidStr), usersList,
				conflictUserslist, currentUserZuid,isClientPortal);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, null, e);
		}
	}

	public static String generateADToken(HandlerInfo handlerInfo, String zaid, String zuid) throws Exception{
		// The suffix is an MD5 over ZAID, ZUID, a fixed label, the current time and a random code,
		// so two calls for the same user differ.
		String suffixToken = CodecUtil.md5(new String[]{zaid,zuid, "adt.accounts.example",System.currentTimeMillis()+"", MailUtil.Generator.RandomCode.generate()});
		String rawADToken = zuid+"-"+suffixToken;
		// The full "zuid-suffix" token is encrypted and handed on through the "_adt" URI
		// attribute, while only the bare suffix is returned to the caller.
		String encryptedADToken = com.adventnet.iam.CryptoUtil.encrypt("iamsecret", rawADToken);
        URI pUri = handlerInfo.getURI();
		pUri.addAttribute("_adt", encryptedADToken);
		
		return suffixToken;
	}

	public static String generateBDToken(HandlerInfo handlerInfo, String zaid, String zuid, String iamUserADTToken, String iamUserBDTDomain) throws Exception{
		// The raw token goes out through the "_bdt" attribute, while the caller gets a SHA-512
		// digest of the ADT token joined with that raw value, so the raw value and the digest
		// travel separately.
		String rawBDToken = CodecUtil.sha512Hex(new String[]{zaid,zuid,iamUserBDTDomain,System.currentTimeMillis()+"", MailUtil.Generator.RandomCode.generate()});
        URI pUri = handlerInfo.getURI();
        pUri.addAttribute("_bdt", rawBDToken);
        String digestBDToken = CodecUtil.sha512Hex(new String[]{iamUserADTToken,rawBDToken});
        return digestBDToken;
	}
	
	public static String generateTokenPairAuthToken(String zaid, String zuid, String iamUserADTToken, String iamUserTTDomain) throws Exception{
		// The token takes the form "zuid-prefix-digest", where the prefix is the first 8
		// characters of the ADT token's SHA-512 hex, e.g. "123-1a2b3c4d-" followed by the MD5
		// digest.
		String adtPrefix = CodecUtil.sha512Hex(new String[]{iamUserADTToken}).substring(0, 8);
        String digest = CodecUtil.md5(new String[]{zaid, zuid, iamUserTTDomain, System.currentTimeMillis() + "", MailUtil.Generator.RandomCode.generate()});
        String token = zuid + "-" + adtPrefix + "-" + digest;

        return token;
	}

	public static void monitorTicketDelete(String ticket) throws Exception {
		//if tickets is configured in monitor, then entry wont be deleted. else entry will be deleted
		//entry will be deleted if monitoring mode is not enabled
		if (com.adventnet.iam.internal.Util.isValid(ticket) && AccountsConfiguration.MONITOR_TICKETS_PATTERN.checkCommaSpearatedList(ticket, false)) {
			// Request details are logged when available and left as empty strings otherwise,
			// before the deletion is refused with TPT100.
			HttpServletRequest req = IAMUtil.getCurrentRequest();
			String remoteIp = "";
			String userAgent = "";
			String referer = "";
			
			if(req != null) {
				remoteIp = req.getRemoteAddr();
				userAgent = req.getHeader("User-Agent");
				referer = req.getHeader("Referer");
			}
			
			LOGGER.log(Level.WARNING, "Monitor ticket can''t be deleted  IP : {0}, UserAgent : {1}, Referrer : {2}",
				new Object[] {remoteIp,userAgent,referer});
			
			throw new IAMException(IAMException.IAMErrorCode.TPT100);
		}
	}

	public static String checkPassword(String password, HandlerInfo handlerInfo) throws Exception {
		URI pUri = handlerInfo.getURI();
		Row row = handlerInfo.getRow();
		AccountsDataObject.IAMUserPassword up = new AccountsDataObject.IAMUserPassword(row);
		// Logging is turned off for this URI before the plain password is handled.
		if (pUri != null) {
		    pUri.disableLog(true);
		}
		// In any migration mode the incoming value is returned unchanged, already in stored form,
		// so no policy check or hashing is done and salt and modified time are not touched.
		if ((URI.getCurrentURI() != null && URI.getCurrentURI().isMigrationMode())
				|| isUserMigration(pUri) || HandlerUtil.isDCMigration(handlerInfo.getURI())) {
			return password;
		}
		DataObject dO = handlerInfo.getDataObject();
		Row userRow = dO.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
		AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(dO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow));
		AccountsDataObject.IAMUser user = new AccountsDataObject.IAMUser(userRow);
		AuthUtil.AllowedHashFunctions hash = null;
		// A named hash function marks a password whose stored form carries that function's prefix.
		// When one is named, the policy check below is skipped.
		if (pUri != null) {
			String passHashFunction = (String) pUri.getAttribute("password-hash-function");
			hash = AuthUtil.AllowedHashFunctions.getInstanceByName(passHashFunction);
		}
		// Validation is skipped for a named hash function, URI migration mode, one-time passwords
		// and requests carrying "passwordcheck.skip" set to "true".
		if (pUri != null && hash == null && !pUri.isMigrationMode() && !up.getIsOneTimePassword()) {
			if (IAMUtil.getCurrentRequest() == null || !"true".equals(IAMUtil.getCurrentRequest().getAttribute("passwordcheck.skip"))) {
				String zoid = account.getZaid();
				String zuid = user.getZuid();
				AccountsProto.Account.AuthDomain.PasswordPolicy passwordPolicy = null;
				// Creating a non-group user uses the default auth domain's policy. Setting a
				// password uses the first of the user's ordered policies. Any other case validates
				// with a null policy.
				if (pUri.getResourceType().equalsIgnoreCase(Accounts.RESOURCE.USER.table()) && handlerInfo.getOperationType() == Transferer.Method.POST && !AccountsConstants.UserType.GROUP.name().equalsIgnoreCase(user.getUserType())) {
					passwordPolicy = Accounts.getPasswordPolicyURI(zoid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).GET();
				}
				else if (pUri.getResourceType().equalsIgnoreCase(Accounts.RESOURCE.PASSWORD.table()) && !AccountsConstants.UserType.GROUP.name().equalsIgnoreCase(user.getUserType())) {
					ArrayList<AccountsProto.Account.AuthDomain.PasswordPolicy> pps = CSPersistenceAPIImpl.getAllPasswordPoliciesInOrder(zoid, zuid);
					if(pps != null && pps.size() > 0) {
						passwordPolicy = pps.get(0);
					}
				}
				PasswordValidator validator = null;
				User usr = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zuid);
				Map<String, Object> data = new HashMap<String, Object>();
				// Before the user exists, the signup email or phone number and the screen name are
				// passed so the validator can compare the password with them. An existing user is
				// passed whole.
				if (usr == null) {
					if (dO.containsTable(Accounts.RESOURCE.USEREMAIL.sqlname())) {
						AccountsDataObject.IAMEmail iamEmail = new AccountsDataObject.IAMEmail(dO.getRow(Accounts.RESOURCE.USEREMAIL.sqlname(), userRow));
						data.put("signup_email", iamEmail.getEmailId());
					}
					else if (dO.containsTable(Accounts.RESOURCE.MOBILESCREENNAME.sqlname())) {
						AccountsDataObject.IAMUserMobileScreenName iamMobileScreen = new AccountsDataObject.IAMUserMobileScreenName(dO.getRow(Accounts.RESOURCE.MOBILESCREENNAME.sqlname(), userRow));
						data.put("signup_email", new UserPhone(iamMobileScreen.getMobileScreenName()).getPhoneNumber());
					}	
					if (dO.containsTable(Accounts.RESOURCE.SCREENNAME.sqlname())) {
						AccountsDataObject.IAMUserScreenName iamUserScreenName = new AccountsDataObject.IAMUserScreenName(dO.getRow(Accounts.RESOURCE.SCREENNAME.sqlname(), userRow));
						data.put("user_name", iamUserScreenName.getScreenName());
					}		
				}
				else {
					data.put("user", usr);
				}	
				// A minimum age (positive, or -1) is cleared for non-org users, org admins,
				// support roles, and when someone other than the user is setting it, so only a
				// user changing their own org password is held to it.
				if (usr != null && passwordPolicy!=null && ((passwordPolicy.getPasswordMinimumAge() > 0) || (passwordPolicy.getPasswordMinimumAge() == -1))) {
					AccountsProto.Account.AuthDomain.PasswordPolicy.Builder ppBuilder = AccountsProto.Account.AuthDomain.PasswordPolicy.newBuilder(passwordPolicy);
					User currentUser = IAMUtil.getCurrentUser();
					if (!usr.isOrgUser() || usr.isOrgAdmin() || com.adventnet.iam.internal.Util.isUserinIAMRole(usr, new String[]{"IAMAdmininistrator", "IAMSupportAdmin"}) || (currentUser!= null && (usr.getZUID()!=currentUser.getZUID()))) {
						ppBuilder.clearPasswordMinimumAge();
					}
					passwordPolicy = ppBuilder.build();
				}
				validator = new PasswordValidator(password, passwordPolicy, data);
				// On a weak password the policy is stored on the request for error rendering, and
				// the first error code is thrown with its localized message.
				if (validator.isPasswordWeak()) {
				    if (IAMUtil.getCurrentRequest() != null && passwordPolicy != null) {
				        IAMUtil.getCurrentRequest().setAttribute("PASSWORD_POLICY_ERROR_MESSSAGE", passwordPolicy);
				    }
					LOGGER.log(Level.WARNING, "password identified weak for ZUID : {0}, ErrorCodes : {1} ", new Object[]{zuid, validator.getErrorCodes().toString()});
					throw new IAMException((IAMException.IAMErrorCode) validator.getErrorCodes().get(0))
							.setLocalizedMessage(PasswordValidator.getErrorMessage(IAMUtil.getCurrentRequest(), (IAMException.IAMErrorCode) validator.getErrorCodes().get(0), passwordPolicy));
				}
				// Only validated passwords record a strength value.
				pUri.addAttribute("password.strength", validator.getPasswordStrength());
			}
		}
		// The password is bcrypt-hashed. A named hash function prefixes the result as
		// "prefix-hashInt-bcrypt" so the stored value records it.
		String digValue = CodecUtil.bCrypt(password);
		if (hash != null) {
			digValue = AuthUtil.AllowedHashFunctions.getPrefix() + "-" + hash.getHashInt() + "-" + digValue;
		}
		// Salt is cleared and the modified time stamped on the handler's row, which the caller
		// then persists.
		handlerInfo.getRow().set(Accounts.RESOURCE.PASSWORD.SALT.column(), (Object) null);
		handlerInfo.getRow().set(Accounts.RESOURCE.PASSWORD.MODIFIED_TIME.column(), System.currentTimeMillis());
		return digValue;
	}

	public static boolean isUserAllowedToConfigureAuthMode(HandlerInfo handlerInfo, int authMode) throws Exception{
		// Migrations bypass the MFA check.
		if(HandlerUtil.isUserMigration(handlerInfo.getURI()) || HandlerUtil.isDCMigration(handlerInfo.getURI())){
			return true;
		}
		DataObject dO = handlerInfo.getDataObject();
		Row userRow = dO.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
		AccountsDataObject.IAMUser userobj = new AccountsDataObject.IAMUser(userRow);

		User user = com.adventnet.iam.internal.Util.USERAPI.getUser(IAMUtil.getLong(userobj.getZuid()));
		if (Util.isUserAllowedForMfa(user, String.valueOf(authMode))) {
			return true;
		}
		else {
			// A refusal is logged and returned as false, not thrown.
			LOGGER.log(Level.WARNING," user not allowed to configure mobile auth mode, user : {0} mode : {1}", new Object[]{user.getZUID(), authMode});
			return false;
		}
	}

	public static void sendAlertMail(String zuid, Object userADT) throws Exception{
		User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zuid);
		AccountsConstants.IdentityProvider idp = com.adventnet.iam.internal.Util.getIDP(IAMUtil.getCurrentRequest());
		// Only a provider other than the native one counts as federated. No provider at all counts
		// as native.
		boolean isFederatedSignin = (idp == null) ? false : (idp != AccountsConstants.IdentityProvider.ZOHO);
		
		if (user != null) {
			// suspicious activity check are not applicable for client.
			if(ClientPortalUtil.isClientServer() || ClientPortalUtil.isClientAccount(user.getZaid())){
				return;
			}
			

			// suspicious activity check are not applicable for the ordinay signup happen through federation
			if (user.isConfirmed() && !isFederatedSignin) {
				if(SigninUtil.isSuspiciousActivityTrackEnabled(user.getZaid(), user.getZaid())) {
					String userAgent = null, ipAddress = null, rawAdt = null;
					long time = -1;
					// The token may arrive as a data-object row or a proto builder. Any other type
					// leaves the details null and the time at -1.
					if(userADT instanceof AccountsDataObject.IAMUserAllDomainsToken) {
						AccountsDataObject.IAMUserAllDomainsToken userADT1 = (AccountsDataObject.IAMUserAllDomainsToken) userADT;
						userAgent = userADT1.getUserAgent();
						ipAddress = userADT1.getIpAddress();
						time = userADT1.getCreatedTime();
						rawAdt = userADT1.getToken();
					}
					else if(userADT instanceof AccountsProto.Account.User.UserAllDomainsToken.Builder) {
						AccountsProto.Account.User.UserAllDomainsToken.Builder userADT1 = (AccountsProto.Account.User.UserAllDomainsToken.Builder) userADT;
						userAgent = userADT1.getUserAgent();
						ipAddress = userADT1.getIpAddress();
						time = userADT1.getCreatedTime();
						rawAdt = userADT1.getToken();
					}

					HttpServletRequest req = IAMUtil.getCurrentRequest();
					JSONObject ua = SigninUtil.getUserAgentDetails(req, userAgent);
					// A verdict an earlier step stored on the request is reused. -1 means no
					// verdict was stored, so the action is worked out now, and both ALERT and
					// VERIFY count as alerts.
					int isSuspicious = (req.getAttribute("isSuspiciousSignin") != null) ? (Integer) req.getAttribute("isSuspiciousSignin") : -1;
					boolean sendAlert = (isSuspicious == SuspiciousSignin.Suspicious.SUSPICIOUS.getType());
					if(isSuspicious == -1) {
						SigninUtil.Action alertType = SigninUtil.getSuspiciousActivityAction(req, user, ipAddress, ua);
						sendAlert = (alertType == SigninUtil.Action.ALERT || alertType == SigninUtil.Action.VERIFY);
					}

					if(sendAlert) {
						JSONObject location = SigninUtil.getLocation(ipAddress);
						// When enabled, a sign-in from the user's last logged-in country is not
						// alerted.
						if("true".equals(AccountsConfiguration.getConfiguration("allow.last.login.country", "false"))) {
							if(SigninUtil.isLastLoggedInCountry(user, location)) {
								sendAlert = false;
							}
						}

						// The device is recorded as trusted whether or not an alert is sent. Mail
						// goes out only when that returns an ID, the alert still stands and the
						// user has sign-in alerts on.
						long userAgentID = SigninUtil.addTrustedDevice(user.getZaid(), String.valueOf(user.getZUID()), location, ua, userAgent);
						if(userAgentID != -1 && sendAlert && com.adventnet.iam.internal.Util.isAlertMailEnabled(user, "signin_alert_enabled").getBoolean("alert_enabled")) {
							Map<String,String> data = new HashMap<String,String>();
							data.put("IP_ADDRESS", ipAddress);
							data.put("DEVICE", (ua.optString("deviceType").equals("desktop")) ? ua.optString("os") : ua.optString("deviceName"));
							data.put("BROWSER", ua.optString("browser"));
							data.put("LOCATION", location.optString("region_for_mail"));
							data.put("TIME", String.valueOf(time));
							data.put("LOCATION_ID", String.valueOf(userAgentID));
							data.put("CATEGORY", SendMail.MailType.SUSPICIOUS_LOGIN_ALERT.name());
							data.put("PUSHMSG", I18NUtil.getMessage("IAM.PUSH.SUSPICIOUS.LOGIN.ALERT"));
							data.put("CONSUMER_PRIVACY", location.optString("proxyDesc"));

							AccountsInternalConst.Services service = com.adventnet.iam.internal.Util.getServiceName(req.getParameter("servicename"));
							SendAlert.sendAlert(SendMail.MailType.SUSPICIOUS_LOGIN_ALERT, user, data, service);

							// Also alert the org admin of an org user when that is enabled
							if (SigninUtil.isAlertMailFeatureEnabled(user.getZaid(), user.getZUID() + "") && user.isOrgUser() && "true".equals(com.adventnet.iam.internal.Util.getHighPriorityAuthPolicy(zuid, "SUSPICIOUS_ALERT_TO_ORG_ADMIN"))) {
								Org org = com.adventnet.iam.internal.Util.ORGAPI.getOrg(AccountsUtil.getLong(user.getZoid()));
								if (org != null && org.getOrgContact() != -1) {
									User orgAdmin = com.adventnet.iam.internal.Util.USERAPI.getUser(org.getOrgContact());
									if (orgAdmin != null) {
										data.put("ORG_USER_EMAIL", user.getPrimaryEmail());
										data.put("CATEGORY", SendMail.MailType.NEW_LOGIN_ALERT_ORG_ADMIN.name());
										SendAlert.sendAlert(SendMail.MailType.NEW_LOGIN_ALERT_ORG_ADMIN, orgAdmin, data, service);
									}
								}
							}

							// The token pair details are read, merged with the suspicious flag and
							// written back with POSTONPUT, so existing keys in the JSON are kept.
							AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails tpd = Accounts.getUserTokenPairDetailsURI(user.getZaid(), user.getZuid(), rawAdt).GET();

							JSONObject jsonObject = (tpd != null && tpd.hasDetails()) ? new JSONObject(tpd.getDetails()) : new JSONObject();
							jsonObject.put("is_suspicious", sendAlert);
		
							AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails.Builder tokenPairDetails = AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails.newBuilder().setDetails(jsonObject.toString());
							Accounts.getUserTokenPairDetailsURI(user.getZaid(), user.getZuid(), rawAdt).POSTONPUT(tokenPairDetails.build());
						}
					}
				}
			}
		}
	}

	/**
	 * The cache counter is bumped whenever the cache is on. The increment flag only controls
	 * whether the success sign-in count is also updated.
	 */
	public static void incrementTicketCount(String zuid, boolean increment) throws Exception{
		if(BeanProxy.isCacheEnabled()) {
			MemCacheKey tcntKey = MemCacheConstants.getUserSessionsCountKey(zuid);
			// With the config flag on, the cache's own increment is used. Otherwise the value is
			// read, and only a non-negative parsed count is written back as count + 1.
			if((Boolean) AccountsConfiguration.getConfigurationTyped("enable.tcnt.cache.incdec", false)) {
				MemCacheInternalUtil.increment(MemCacheConstants.OPTIONAL_POOL, tcntKey);
			}
			else {
				long count = IAMUtil.getLong(MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL, tcntKey));
				if(count >= 0) {
					MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, tcntKey, String.valueOf(count+1));
				}
			}
		}
		if(increment){
			com.adventnet.iam.internal.Util.setUserSuccessSigninCount(zuid);
		}
	}

	/**
	 * An old value of -1 always counts as a change. A new value of -1, or one equal to the old,
	 * never does. Moving from 3 to 1 is also ignored, so (2,3) gives true, (3,1) false and (-1,-1)
	 * true.
	 */
	public static boolean hasSubscriptionChanges(int oldValue, int newValue){
		if(oldValue == -1)
			return true;
		
		if(newValue == -1 || newValue == oldValue)
			return false;
		
		if (newValue == 1 && oldValue == 3)
			return false;
		return true;
	}
	
	// Clears the collected cache keys once more than 10000 of a kind have gathered
	public static void clearMemcacheKeys(List<MemCacheKey> userKeys, List<MemCacheKey> adKeys)
	{
		// At exactly 10000 keys nothing is cleared. Lists are emptied in place, so the caller
		// keeps collecting into the same lists.
		if (userKeys != null && userKeys.size() > 10000) {
			MemCacheInternalUtil.clear(MemCacheConstants.USER, userKeys);
			userKeys.clear();
		}
		if (adKeys != null && adKeys.size() > 10000) {
			MemCacheInternalUtil.clear(MemCacheConstants.AUTHDOMAIN, adKeys);
			adKeys.clear();
		}
	}
	
	public static boolean isAntiSpamValidated(HttpServletRequest req,String zuid){
		// The per-user key is lower-cased, so ZUID "ABC" is checked as "antispam.validated.abc". A
		// request-wide "skip.antispam" attribute also passes.
		if(req != null && req.getAttribute("antispam.validated."+zuid.toLowerCase()) != null){
			return true;
		}else if(req != null && req.getAttribute("skip.antispam") != null) {
			return true;
		}
		return false;
	}
	
	public static void clearCache() {
		// Only this map is reset to empty, which makes the next validLanguageCode call rebuild
		// both maps through initLanguageMap.
		languageCodeWithCountryMap = new HashMap<String, Boolean>();
	}
}

/*
 * Row-level handlers that validate or react to writes on account data, each taking a HandlerInfo
 * and reading its row, URI and DataObject. Quota checks get a limit from a per-account policy, an
 * app or service setting, or a global configuration default, compare it with a live count, and
 * throw an IAMException once the count has reached the limit. Permission checks reject full-name,
 * email and mobile-screen-name changes that org policy denies, and the certificate handlers
 * validate an uploaded X.509 key or issue a SAML SP certificate. Several checks do nothing when
 * the URI marks a data-center or user migration.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.TaskQueue;
import com.zoho.accounts.internal.saml.SamlSignatureUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This Class is used to intercept the request from OrgPolicy table row related requests
 *
 */
public class OrgPolicyHandler
{
	private static final Logger LOGGER = Logger.getLogger(OrgPolicyHandler.class.getName());

	/**
	 * Counts existing domains before the new row is stored, so the test is >=: with a limit of 30,
	 * 29 existing domains let the insert through and 30 reject it with OP101. The limit comes from
	 * the ALLOWED_NO_DOMAINS policy, or else from default.domain.count, which defaults to "30". A
	 * non-numeric value throws NumberFormatException.
	 */
	public static Row checkAllowedNoOfDomains(HandlerInfo info) throws Exception
	{
		Row row = info.getRow();
		if (HandlerUtil.isDCMigration(info.getURI())) {
			return row;
		}
		DataObject dO = info.getDataObject();
		// The cast requires the handler's DataObject to be an AccountsDataObject, so any other
		// type fails with ClassCastException.
		AccountsDataObject ado = (AccountsDataObject) dO;		
		AccountsDataObject.IAMAccount account = ado.getIAMAccount();
		String zaid = account.getZaid();
		int noOfDomains = 30;
		AccountsProto.Account.Policy policy = Accounts.getPolicyURI(zaid, "ALLOWED_NO_DOMAINS").GET();
		if (policy != null)
			noOfDomains = Integer.parseInt(policy.getPolicyValue());
		else
			noOfDomains = Integer.parseInt(AccountsConfiguration.getConfiguration("default.domain.count", "30"));

		long domainsPresentForOrg = Accounts.getDomainURI(zaid).COUNT();
		if (domainsPresentForOrg >= noOfDomains)
			throw new IAMException(IAMException.IAMErrorCode.OP101);

		return row;
	}
	
	/**
	 * Acts only on ENFORCED_PHOTO_VIEW_PERMISSION rows and passes rows for other keys through
	 * unchanged. Only the PhotoUtil.Permission lookup sits inside the try, so any failure to map
	 * the number becomes P106. A failure while reading the value as an int is not converted.
	 */
	public static Row checkIsValidPhotoPermission(HandlerInfo info) throws Exception
	{
		Row row = info.getRow();
		if (OrgPolicy.Policy.ENFORCED_PHOTO_VIEW_PERMISSION.getName().equals(row.get(Accounts.RESOURCE.POLICY.POLICY_KEY.name()))) {
			int policyPermission = IAMUtil.getInt((String) row.get(Accounts.RESOURCE.POLICY.POLICY_VALUE.name()));
			try {
				PhotoUtil.Permission.valueOf(policyPermission);
			}catch(Exception e) {
				throw new IAMException(IAMException.IAMErrorCode.P106);
			}
		}
		return row;
	}
	
	/**
	 * Runs after a policy row is written and queues background work instead of applying it inline.
	 * A photo-permission policy queues ENFORCE_ORGPOLICY with the permission number.
	 * ALLOW_APP_PASSWORD_USAGE queues REMOVE_APP_PWD only for a nonzero value, so 0 queues
	 * nothing. Other keys are ignored, and the account id comes from the ACCOUNT row in the
	 * DataObject.
	 */
	public static void handleOrgPolicyUpdation(HandlerInfo info) throws Exception
	{
		Row row = info.getRow();
		if (OrgPolicy.Policy.ENFORCED_PHOTO_VIEW_PERMISSION.getName().equals(row.get(Accounts.RESOURCE.POLICY.POLICY_KEY.name()))) {
			int policyPermission = IAMUtil.getInt((String) row.get(Accounts.RESOURCE.POLICY.POLICY_VALUE.name()));
			TaskQueue.enqueue(TaskQueue.OPERATION.ENFORCE_ORGPOLICY, new AccountsDataObject.IAMAccount(info.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname())).getZaid(), policyPermission);
 		}else if(OrgPolicy.Policy.ALLOW_APP_PASSWORD_USAGE.getName().equals(row.get(Accounts.RESOURCE.POLICY.POLICY_KEY.name()))) {
 			int role = IAMUtil.getInt((String) row.get(Accounts.RESOURCE.POLICY.POLICY_VALUE.name()));
 			if(role !=0) {
 				TaskQueue.enqueue(TaskQueue.OPERATION.REMOVE_APP_PWD, new AccountsDataObject.IAMAccount(info.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname())).getZaid(),role);
 			}
 		}
	}

	/**
	 * Resolves the alias limit in this order: the service's default.emailAlias.count when a
	 * SERVICE_NAME attribute is present, then the MAX_EMAIL_ALIAS policy, then the global default
	 * "30". Only a ResourceException carrying OP109 escapes; every other exception is logged at
	 * WARNING and the row is returned, so a failed lookup does not block the insert.
	 */
	public static Row checkAllowedNoOfAliasEmail(HandlerInfo info) throws Exception
    {
		URI uri = info.getURI();
		Row row = info.getRow();
		// The whole check is switched off by emailAlias.policy.enabled=false, a null URI or a
		// migration request.
		if(!(boolean)AccountsConfiguration.getConfigurationTyped("emailAlias.policy.enabled",true)||uri==null ||  HandlerUtil.isDCMigration(uri))
		{
			return  row;
		}
		try{
			DataObject dO = info.getDataObject();
			com.zoho.data.AccountsDataObject ado = (com.zoho.data.AccountsDataObject) dO;		
			AccountsDataObject.IAMAccount account = ado.getIAMAccount();
			String zaid = account.getZaid();
			Row userRow = dO.getRow(Accounts.RESOURCE.USER.sqlname(), row);
			AccountsDataObject.IAMUser user = new AccountsDataObject.IAMUser(userRow);
			String serviceName = (String) uri.getAttribute("SERVICE_NAME");
			// -1 means no service limit was found. It stays -1 without a service name, or when the
			// service value converts to -1, and the policy or global lookup then applies.
			int noOfEmailAlias = -1;
			if(serviceName != null)
			{
				String value = AppConfiguration.getInstance(serviceName).getValue("default.emailAlias.count");
				noOfEmailAlias =  IAMUtil.getInt(value);
			}
			if(noOfEmailAlias==-1){
				AccountsProto.Account.Policy policy = Accounts.getPolicyURI(zaid, "MAX_EMAIL_ALIAS").GET();
				if (policy != null)
						noOfEmailAlias = Integer.parseInt(policy.getPolicyValue());
				else
						noOfEmailAlias = Integer.parseInt(AccountsConfiguration.getConfiguration("default.emailAlias.count", "30"));
			}
			long emailsPresentForUser = Accounts.getUserEmailURI(zaid, user.getZuid()).COUNT();
			if (emailsPresentForUser >= noOfEmailAlias){
				// Once the general limit is reached, accounts with a service org type may still
				// pass through a per-user MAX_EMAIL_ALIAS property. For example, with a limit of
				// 30, 30 existing emails and a property of 40, the row is accepted; without the
				// property it fails with OP109.
				com.zoho.accounts.AccountsConstants.OrgType sorgType = AccountsInternalConst.OrgTypeDetail.getServiceOrgTypeByZAID(account.getZaid());
				if (sorgType != null) {
					AccountsProto.Account.User.Properties prop = Accounts.getPropertiesURI(account.getZaid(), user.getZuid(), "MAX_EMAIL_ALIAS").GET();
					if(prop!=null){
						noOfEmailAlias = Integer.parseInt(prop.getPropValue());
						if (emailsPresentForUser < noOfEmailAlias)
							return row;
					}
				}
				throw new IAMException(IAMException.IAMErrorCode.OP109);
			}
		}
		catch(ResourceException ex){
			if(ex.getErrorCodeObj() == IAMException.IAMErrorCode.OP109)
				throw ex;
			else
				LOGGER.log(Level.WARNING, "ResException while  checking email count :", ex);
		}
		catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Exception while  checking email count :", ex);
		}
        return row;
    }

	/**
	 * Skipped for migration, or when the URI sets Ignore.maxusers.orgpolicy or X-Org-Merge to
	 * "true". A null URI does not skip the check. Only org account types are limited, and the
	 * limit is the OrgPolicy max-users value, or else default.org_max_users.count, which defaults
	 * to "1000".
	 */
	public static Row checkOrgMaxUsers(HandlerInfo info) throws Exception
    {
		URI uri = info.getURI();
		Row row = info.getRow();
        if (uri !=null && (HandlerUtil.isDCMigration(uri) || "true".equals(uri.getAttribute("Ignore.maxusers.orgpolicy")) || "true".equals(uri.getAttribute("X-Org-Merge"))))
		{
			return row;
		}
		DataObject dO = info.getDataObject();
		com.zoho.data.AccountsDataObject ado = (com.zoho.data.AccountsDataObject) dO;
		AccountsDataObject.IAMAccount account = ado.getIAMAccount();
		if (AccountsConstants.AccountType.getAccountType(account.getAccountType()).isOrg())
		{
			String zaid = account.getZaid();
			long zoid = IAMUtil.getLong(zaid);
			OrgPolicy policy = Util.ORGAPI.getOrgPolicy(zoid);


			// Invitation requests report OP103 and other user additions report O116, so callers
			// can tell the two cases apart.
			boolean isInvInstance = uri != null && Accounts.RESOURCE.INVITATION.table().equalsIgnoreCase(uri.getResourceType());
			int allowedUsers = policy != null ? policy.getMaxAllowedUsers() : Integer.parseInt(AccountsConfiguration.getConfiguration("default.org_max_users.count", "1000"));
			long usersCountPresentInOrg = Util.ORGAPI.getOrgUsersCount(zoid, 1);
			if (allowedUsers <= usersCountPresentInOrg)
			{
				throw new IAMException(isInvInstance ? IAMException.IAMErrorCode.OP103 : IAMException.IAMErrorCode.O116);
			} else if (isInvInstance) {
				// invited users pending status;
				long currentPendingInvitationCount = Accounts.getInvitationURI(zaid).getQueryString().setCriteria(new com.zoho.resource.Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, Integer.valueOf(0))).build().COUNT();
				// Pending invitations (INVITE_STATUS 0) count against the limit too. With a limit
				// of 100 and 90 users, 10 pending invitations give 100 and fail with OP103, while
				// 9 pass unless 9 reaches the pending-invitation cap (default 1000), which fails
				// with OP104.
				if (allowedUsers <= (usersCountPresentInOrg + currentPendingInvitationCount )){
					throw new IAMException(IAMException.IAMErrorCode.OP103);
				}else if(currentPendingInvitationCount >= Integer.parseInt(AccountsConfiguration.getConfiguration("default.org_max_inivitations.count", "1000"))) {
					throw new IAMException(IAMException.IAMErrorCode.OP104);
				}
			}
			
		}
		
        return row;
    }

	/**
	 * Column-value handler whose value is the parent account id. A null or empty value means there
	 * is no parent and is returned unchanged. The limit is the MAX_CHILD_ACCOUNT policy or
	 * default.org_max_child_account.count (default "100"), and OP105 is thrown once existing child
	 * orgs reach it.
	 */
	public static Object checkOrgAllowedChildOrgs(HandlerInfo info) throws Exception
    {
		final String parentZaid = (String) info.getColumnValue();
		if (parentZaid == null || parentZaid.isEmpty()){
			return parentZaid;
		}
		
		AccountsProto.Account.Policy policy = Accounts.getPolicyURI(parentZaid, "MAX_CHILD_ACCOUNT").GET();
		int allowedUsers = policy != null ? Integer.parseInt(policy.getPolicyValue())
				: Integer.parseInt(AccountsConfiguration.getConfiguration("default.org_max_child_account.count", "100"));
		long totalChildOrgs = Util.ORGAPI.getChildOrgCount(IAMUtil.getLong(parentZaid));
		if (allowedUsers <= totalChildOrgs) {
            throw new IAMException(IAMException.IAMErrorCode.OP105);
		}
        return parentZaid;
    }

	/**
	 * Limits non-deleted app-account service rows per app name, with a global switch
	 * disable.appaccount.count.check and a bypass for user or DC migration. The service row's
	 * parent app-account row, and that row's account row, are resolved through the DataObject. A
	 * missing app name fails with AA100.
	 */
	public static Row checkAllowedAppAccountCount(HandlerInfo info) throws Exception
	{

		Row row = info.getRow();
		if("true".equals(AccountsConfiguration.getConfiguration("disable.appaccount.count.check","false")) == true) {
			return row;
		}
		if (info.getURI()!=null && (HandlerUtil.isUserMigration(info.getURI()) || HandlerUtil.isDCMigration(info.getURI()))) {
			return row;
		}
		AccountsDataObject.IAMAppAccountService appAccount = new AccountsDataObject.IAMAppAccountService(row);
		AccountsDataObject adO = (AccountsDataObject)info.getDataObject();
		Row appAaccountRow = adO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(),row);
        Row accountRow = adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(),appAaccountRow);
		AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
		if(appAccount  == null || account == null){
			return row;
		}
		String zaid = account.getZaid();
		String appName = appAccount.getAppName();
		if(!Util.isValid(appName)){
			throw new IAMException(IAMException.IAMErrorCode.AA100);
		}
		// The policy key is the app name followed by a fixed suffix, so each app has its own
		// policy entry.
		AccountsProto.Account.Policy policy = Accounts.getPolicyURI(zaid,appName+"_APP_ACCOUNT_COUNT_SUFIX").GET();
		int allowedappAcc = 10;
		if (policy != null){
			allowedappAcc = Integer.parseInt(policy.getPolicyValue());
		}else{
			// With no policy, the per-app default.appaccount.count setting is tried first. Next
			// comes a global key chosen by account type: CLIENT accounts use
			// default.client.appaccount.service.count (default "100") and all others use
			// default.appaccount.service.count (default "10").
			String confName = "default.appaccount.service.count";
			String DefaultCount = "10";
			if(account.getAccountType()!=null && AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType()))
			{
				confName = "default.client.appaccount.service.count";
				DefaultCount = "100";
			}
			String appConfig = AppConfiguration.getConfiguration(appName,"default.appaccount.count",null);
			appConfig = appConfig !=null ? appConfig : AccountsConfiguration.getConfiguration(confName, DefaultCount);
			// A blank configured value keeps the initial limit of 10.
			if(Util.isValid(appConfig)){
				allowedappAcc =Integer.parseInt(appConfig);
			}
		}
		Criteria crt = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.APP_NAME,appName);
		// app accounts that are not deleted
		Criteria strcrt = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.ACCOUNT_STATUS, Criteria.Comparator.NOT_EQUALS,Integer.valueOf(2));
		// Counts only rows for this app whose ACCOUNT_STATUS is not 2. Reaching the limit throws
		// AA102, so with a limit of 10 and 10 active rows the eleventh is rejected.
		long totalappAccount = Accounts.getAppAccountServiceURI(zaid,"_@DOUBLE_SLASH@").getQueryString().setCriteria(crt.and(strcrt)).build().COUNT();
		if (allowedappAcc <= totalappAccount) {
			throw new IAMException(IAMException.IAMErrorCode.AA102);
		}
		return row;

	}

	/**
	 * The acting user is taken from the request's auth header when one exists, or else from
	 * IAMUtil's current user. The check runs only outside user migration, for a non-null new
	 * value, a known actor, a non-null URI and no X_FWD_IAM2_API attribute. In org accounts the
	 * actor needs the CHANGE_FULL_NAME policy or the IAMAdmininistrator role, or the change fails
	 * with OP106.
	 */
	public static void isUserAllowedToChangeFullName(HandlerInfo info) throws Exception
	{
		URI uri = info.getURI();
		AuthHeader authHeader = HandlerUtil.getCurrentAuthHeader(uri);
		// -1 marks that no auth header is present.
		long currentUserZUID = authHeader != null ? IAMUtil.getLong(authHeader.getZuid()) : -1;
		User currentUser = currentUserZUID != -1 ? Util.USERAPI.getUser(currentUserZUID) : IAMUtil.getCurrentUser();

		if (!HandlerUtil.isUserMigration(uri) && info.getColumnValue() != null && currentUser != null && uri != null && uri.getAttribute("X_FWD_IAM2_API") == null)
		{
			AccountsDataObject ado = (AccountsDataObject)info.getDataObject();
			AccountsDataObject.IAMAccount account = ado.getIAMAccount();
			AccountsConstants.AccountType accountType = AccountsConstants.AccountType.getAccountType(account.getAccountType());
			//user not allowed to change name

			if (accountType != null && accountType.isOrg() && (!IAMUtil.checkOrgPolicy(currentUser, OrgPolicy.Policy.CHANGE_FULL_NAME.getName())) && (!Util.isUserinIAMRole(currentUser, new String[]{"IAMAdmininistrator"})))
			{
				LOGGER.log(Level.FINE, "IAM DEBUGGGGG : API access denied for current user role currentUserZUID : {0}", currentUser.getZUID());
				throw new IAMException(IAMException.IAMErrorCode.OP106);
			}

		}
	}

    /**
     * Applies only to USEREMAIL writes outside migrations and not forwarded with X_FWD_IAM2_API.
     * Group users and null emails are skipped. Org email policy is consulted only when something
     * actually changes: a primary flag on an address that is not already primary, or a secondary
     * the user does not already have. Re-saving an existing address is never checked.
     */
    public static void isUserAllowedToChangePrimaryOrAddSecondary(HandlerInfo info) throws Exception
    {
        URI uri = info.getURI();

        if (!HandlerUtil.isUserMigration(uri) && !HandlerUtil.isDCMigration(uri) && uri != null && Accounts.RESOURCE.USEREMAIL.table().equalsIgnoreCase(uri.getResourceType()))
        {
            Row row = info.getRow();
            AccountsDataObject ado = (AccountsDataObject)info.getDataObject();
            Row userRow = ado.getRow(Accounts.RESOURCE.USER.sqlname(), row);
            String zuid = (String) userRow.get(Accounts.RESOURCE.USER.ZUID.column());
            String emailId = (String) row.get("EMAIL_ID");
            boolean isPrimary = (boolean)row.get("IS_PRIMARY");

            if (uri != null && uri.getAttribute("X_FWD_IAM2_API") == null)
            {
                User user = Util.USERAPI.getUser(IAMUtil.getLong(zuid));
                if (user != null && !user.isGroup() && emailId != null)
                {
					AuthHeader authHeader=HandlerUtil.getCurrentAuthHeader(uri);
					long currentUserZUID = authHeader !=  null ? IAMUtil.getLong(authHeader.getZuid()) : -1;
                    boolean ignoreOrgPolicy = "true".equals(uri.getAttribute("Ignore_org_policy"));
					// Ignore_org_policy=true bypasses the policy. Otherwise
					// HandlerUtil.checkEmailPolicy receives the actor (-1 without an auth header),
					// the primary flag and the X--Ignore-ACL setting, and a denial throws A103.
					if ( (!ignoreOrgPolicy) && (( isPrimary && !emailId.equalsIgnoreCase(user.getPrimaryEmail()) && (!HandlerUtil.checkEmailPolicy(currentUserZUID, user, emailId, true, "true".equals(uri.getAttribute("X--Ignore-ACL"))))) || (!isPrimary && !user.containsEmail(emailId) && (!HandlerUtil.checkEmailPolicy(currentUserZUID, user, emailId, false, "true".equals(uri.getAttribute("X--Ignore-ACL")))))))
                    {
                        LOGGER.log(Level.FINE, "IAM DEBUGGGGG : API access denied for current user role");
                        throw new IAMException(IAMException.IAMErrorCode.A103);
                    }
                }
            }
        }
		
    }

    /**
     * Applies to MOBILESCREENNAME writes outside migrations, for users that are not groups. Unless
     * Ignore_org_policy is "true", the current user must pass the CHANGE_PRIMARY_EMAIL org policy,
     * or U114 is thrown.
     */
    public static void isUserAllowedToChangeMobileScreenName(HandlerInfo info) throws Exception
    {
        URI uri = info.getURI();

        if (!HandlerUtil.isUserMigration(uri) && !HandlerUtil.isDCMigration(uri) && uri != null && Accounts.RESOURCE.MOBILESCREENNAME.table().equalsIgnoreCase(uri.getResourceType()))
        {
            AccountsDataObject ado = (AccountsDataObject)info.getDataObject();
            Row userRow = ado.getRow(Accounts.RESOURCE.USER.sqlname());
            String zuid = (String) userRow.get(Accounts.RESOURCE.USER.ZUID.column());

            User user = Util.USERAPI.getUser(IAMUtil.getLong(zuid));
            if (uri != null && user != null && !user.isGroup())
            {
                boolean ignoreOrgPolicy = "true".equals(uri.getAttribute("Ignore_org_policy"));
                if ((!ignoreOrgPolicy) && (!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.CHANGE_PRIMARY_EMAIL.getName())))
                {
                    LOGGER.log(Level.FINE, "IAM DEBUGGGGG : API access denied for current user role");
                    throw new IAMException(IAMException.IAMErrorCode.U114);
                }
            }
        }
        
    }
	/**
	 * Literal backslash-n pairs in PUBLIC_KEY are turned into real newlines before validation. The
	 * regex "\\\\n" matches a backslash followed by n. The text must then pass the base64 check
	 * and parse as X.509. A parse failure is logged and, like an invalid string, ends in Z105. The
	 * converted text is used only for checking, and the row is returned as received.
	 */
	public static Row checkVaildCertificate(HandlerInfo info) throws Exception{
		Row  row = info.getRow();
		String publicKey = (String)row.get("PUBLIC_KEY");
		publicKey = publicKey.replaceAll("\\\\n","\n");
		if(!IAMUtil.checkIfBase64Encoded(publicKey)){
			throw new IAMException(IAMException.IAMErrorCode.Z105);

		}

		if(IAMUtil.isValid(publicKey))
		{
			try
			{
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				cf.generateCertificate(new ByteArrayInputStream(publicKey.getBytes()));
				return info.getRow();
			
			}
			catch(Exception e)
			{
				LOGGER.log(Level.WARNING, "Exception while updating certificate :", e);
			}
		}
		throw new IAMException(IAMException.IAMErrorCode.Z105);
	}
	/**
	 * A new SP certificate is issued when the stored one fails the expiry check. When none is
	 * stored, one is issued if the URI's generate.sp.certificate attribute or the row's
	 * IS_SIGNATURE_ENABLED is true. For example, no stored certificate and signature enabled
	 * triggers generation.
	 */
	public static Row generateSAMLCertificate(HandlerInfo info) throws Exception{
		boolean generateSpCertificate = com.zoho.accounts.internal.util.Util.getBoolean(info.getURI().getAttribute("generate.sp.certificate"), false);
		
		Row row =  info.getRow();
		boolean isSignatureEnabled = (boolean)row.get("IS_SIGNATURE_ENABLED");
		String spCertificate = (String) row.get("SP_CERTIFICATE");
		if(IAMUtil.isValid(spCertificate)? !(Util.checkCertificateExpiry(spCertificate)) :  (generateSpCertificate || isSignatureEnabled)){
			// The generated list holds the certificate at index 0 and the private key at index 1.
			// The expiry is stored as the certificate's NotAfter time in epoch milliseconds. A
			// null or empty list leaves the row untouched.
			List<String> keylist  = Util.generateCertificate();
			if(keylist != null && !keylist.isEmpty()){
				String cert = keylist.get(0);
				String key  = keylist.get(1);
				row.set("SP_CERTIFICATE",cert);
				row.set("SP_PRIVATE_KEY",key);
				X509Certificate cer = SamlSignatureUtil.getCertificate(cert);
				row.set("SP_CERTIFICATE_EXPIRY_TIME", cer.getNotAfter().getTime());
			}
		}
		return info.getRow();

	}
}

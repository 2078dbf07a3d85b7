/*
 * Validation and follow-up hooks that run against a HandlerInfo (its row, data object and request
 * URI) when org-related records are written. Most checks resolve a limit, usually from a stored
 * org policy and otherwise from an AccountsConfiguration default. They compare it with a count
 * fetched from the resource API, then return the row unchanged or throw an IAMException carrying a
 * specific error code. Other hooks gate user edits on org policies or the current caller, validate
 * or generate SAML certificates, or enqueue TaskQueue work after a policy changes. Several checks
 * return early for DC migration, user migration, portal org merge or multi-DC import URIs.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.AccountType;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.Policy;
import com.zoho.accounts.internal.TaskQueue;
import com.zoho.accounts.internal.saml.SamlSignatureUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.AccountsDataObject.IAMAccount;
import com.zoho.data.AccountsDataObject.IAMAppAccountService;
import com.zoho.data.AccountsDataObject.IAMUser;
import com.zoho.iam2.rest.AppModelUtil;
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
 * Stateless holder of static handler methods; the logger is the only shared field.
 */
public class OrgPolicyHandler
{
    private static final Logger LOGGER = java.util.logging.Logger.getLogger(OrgPolicyHandler.class.getName());
    
    /**
     * Skipped for DC migration and portal org merge. Otherwise the limit is the ALLOWED_NO_DOMAINS
     * policy value, or the default.domain.count configuration ("30" when unset). The check throws
     * OP101 when the domains already stored reach that limit: with a limit of 30, the 30th domain
     * passes and the 31st fails.
     */
    public static Row checkAllowedNoOfDomains(HandlerInfo handlerInfo) throws Exception 
    {
        Row row = handlerInfo.getRow();
        if(!(HandlerUtil.isDCMigration(handlerInfo.getURI())) && !(HandlerUtil.isPortalOrgMerge(handlerInfo.getURI())))
        {
            DataObject dO = handlerInfo.getDataObject();
            IAMAccount account = ((AccountsDataObject)dO).getIAMAccount();
            String zaid = account.getZaid();
            // This initial 30 is always overwritten by one of the two branches below.
            int noOfDomains = 30;
            
            Policy policy = Accounts.getPolicyURI( zaid, OrgPolicy.Policy.ALLOWED_NO_DOMAINS.getName()).GET();
			if(policy != null)
				noOfDomains = Integer.parseInt(policy.getPolicyValue());
            else
                noOfDomains = Integer.parseInt(AccountsConfiguration.getConfiguration("default.domain.count","30"));
            // The count excludes the domain being added, which is why the comparison is >= rather
            // than >.
            long domainsPresentForOrg = Accounts.getDomainURI( zaid ).COUNT();
            if(domainsPresentForOrg >= noOfDomains)
            {
                throw new IAMException(IAMErrorCode.OP101);
            }
        }
        return row;
    }

	/**
	 * Dispatches on the row's POLICY_KEY and enqueues background work keyed by the zaid from the
	 * ACCOUNT row in the data object. Keys other than the three handled here do nothing.
	 */
	public static void handleOrgPolicyUpdation(HandlerInfo handlerInfo) throws Exception
	{
		Row row = handlerInfo.getRow();
		if(OrgPolicy.Policy.ENFORCED_PHOTO_VIEW_PERMISSION.getName().equals(row.get(Accounts.RESOURCE.POLICY.POLICY_KEY.name())))
		{
			int policyPermission = IAMUtil.getInt((String) row.get(Accounts.RESOURCE.POLICY.POLICY_VALUE.name()));
			TaskQueue.enqueue(TaskQueue.OPERATION.ENFORCE_PHOTO_VIEW_PERMISSION, new IAMAccount(handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname())).getZaid(), policyPermission);
		}
		else if(OrgPolicy.Policy.ALLOW_APP_PASSWORD_USAGE.getName().equals(row.get(Accounts.RESOURCE.POLICY.POLICY_KEY.name())))
		{
			// A role value of 0 enqueues nothing; any other value is passed to the app-password
			// removal task.
			int role = IAMUtil.getInt((String) row.get(Accounts.RESOURCE.POLICY.POLICY_VALUE.name()));
			if(role != 0)
			{
				TaskQueue.enqueue(TaskQueue.OPERATION.REMOVE_APP_PWD, new IAMAccount(handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname())).getZaid(), role);
			}
		}
		else if(OrgPolicy.Policy.ENFORCED_TIMEZONE.getName().equals(row.get(Accounts.RESOURCE.POLICY.POLICY_KEY.name())))
		{
			// The timezone policy value is handed to the task as the raw string from the row.
			TaskQueue.enqueue(TaskQueue.OPERATION.ENFORCE_TIMEZONE, new IAMAccount(handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname())).getZaid(), (String) row.get(Accounts.RESOURCE.POLICY.POLICY_VALUE.name()));
		}
	}

    /**
     * The whole check runs only while emailAlias.policy.enabled is true (the default). Inside the
     * try, only an OP109 error reaches the caller; any other failure is logged and the row is
     * returned, so the write proceeds.
     */
    public static Row checkAllowedNoOfAliasEmail(HandlerInfo handlerInfo) throws Exception 
    {
        URI uri = handlerInfo.getURI();
        Row row = handlerInfo.getRow();
        if((Boolean)AccountsConfiguration.getConfigurationTyped("emailAlias.policy.enabled",true))
        {
            // With a null URI the later service-name lookup could not run, so the check passes
            // here instead.
            if(uri == null || HandlerUtil.isDCMigration(uri) || HandlerUtil.isMultiDCImport(handlerInfo.getURI()))
            {
                return row;
            }
            try
            {
                DataObject dO = handlerInfo.getDataObject();
                
                IAMAccount account = ((AccountsDataObject) dO).getIAMAccount();
                String zaid = account.getZaid();
                
				// The user owning the new email row is looked up through the data object, so the
				// count below is per user.
				Row userRow = dO.getRow(Accounts.RESOURCE.USER.sqlname(), row);
				IAMUser user = new IAMUser(userRow);
                String serviceName = (String) uri.getAttribute("SERVICE_NAME");
				// -1 marks that no limit has been resolved yet.
				int noOfEmailAlias = -1;
                if(serviceName != null)
                {
                    String value = AppConfiguration.getInstance(serviceName).getValue("default.emailAlias.count");
					// When a service name is present, the per-app configuration value takes
					// precedence over the org policy and global default.
					noOfEmailAlias = IAMUtil.getInt(value);
                }
                
                // Reached when there is no SERVICE_NAME or its configured value resolved to -1.
                // The org's MAX_EMAIL_ALIAS policy is used, else default.emailAlias.count ("30").
                if(noOfEmailAlias == -1)
                {   
                    Policy policy = Accounts.getPolicyURI( zaid, OrgPolicy.Policy.MAX_EMAIL_ALIAS.getName()).GET();
                    if(policy != null)
                        noOfEmailAlias = Integer.parseInt(policy.getPolicyValue());
                    else
                        noOfEmailAlias = Integer.parseInt(AccountsConfiguration.getConfiguration("default.emailAlias.count","30"));
                }
                
                long emailsPresentForUser = Accounts.getUserEmailURI( zaid, user.getZuid() ).COUNT();
                // For example, with a limit of 3 and 3 emails already stored, the new alias is
                // over the limit.
                if(emailsPresentForUser >= noOfEmailAlias)
                {
                    OrgType sorgType;
                    sorgType = AccountsInternalConst.OrgTypeDetail.getServiceOrgTypeByZAID(account.getZaid());
                    // A non-null service org type allows a per-user MAX_EMAIL_ALIAS property to
                    // override the limit.
                    if(sorgType != null){
                        AccountsProto.Account.User.Properties prop = Accounts.getPropertiesURI(account.getZaid(),user.getZuid(),OrgPolicy.Policy.MAX_EMAIL_ALIAS.getName()).GET();
                        if(prop != null)
                        {
                            noOfEmailAlias = Integer.parseInt(prop.getPropValue());
                            // The property value replaces the limit, and the row passes when the
                            // current count does not exceed it. With 5 emails stored and a
                            // property value of 5 this returns the row.
                            if(emailsPresentForUser <= noOfEmailAlias)
                                return row;
                        }
                    }
                    throw new IAMException(IAMErrorCode.OP109);
                }
                return row;
            }
            catch(ResourceException e)
            {
                // OP109 is rethrown here so that the limit rejection is not swallowed by the
                // warning log below.
                if(e.getErrorCodeObj() == IAMErrorCode.OP109)
                {
                    throw e;
                }
                LOGGER.log(Level.WARNING,"ResException while  checking email count :",e);
            }
            catch(Exception e)
            {
                // Any other failure only logs, and control falls through to return the row.
                LOGGER.log(Level.WARNING,"Exception while  checking email count :",e);   
            }
        }
        return row;
    }
    
    /**
     * Check the no of users allowed in an organization
     */
    public static Row checkOrgMaxUsers(HandlerInfo handlerInfo) throws Exception
    {
        // Bypassed for DC migration, portal org merge, and URIs flagged Ignore.maxusers.orgpolicy
        // or X-Org-Merge. A null URI skips the bypass and runs the check.
        URI uri = handlerInfo.getURI();
        Row row = handlerInfo.getRow();
        if(uri != null && (HandlerUtil.isDCMigration(uri) || HandlerUtil.isPortalOrgMerge(handlerInfo.getURI()) || "true".equals(uri.getAttribute("Ignore.maxusers.orgpolicy")) || "true".equals(uri.getAttribute("X-Org-Merge"))))
        {
            return row;
        }
        DataObject dO = handlerInfo.getDataObject();
        IAMAccount account = ((AccountsDataObject) dO).getIAMAccount();
        // Only org account types are limited; other accounts return the row untouched.
        if(AccountType.getAccountType(account.getAccountType()).isOrg())
        {
            String zaid = account.getZaid();
            long zoid = IAMUtil.getLong(zaid);
            Org org = Util.ORGAPI.getOrg(zoid);
            // Default of 1000 users; it is replaced by the policy's max only when both the org and
            // its policy exist.
            int allowedUsers = Integer.parseInt(AccountsConfiguration.getConfiguration("default.org_max_users.count", "1000"));
            if (org != null) 
            {
                OrgPolicy policy = Util.ORGAPI.getOrgPolicy(zoid);
                if(policy != null) 
                {
                    // An org that restricts adding users rejects every add with OP120, before any
                    // counting, unless the request is a close-account migration.
                    if(policy.isAddUserToOrgRestrcited() && !HandlerUtil.isCloseAccountMigration(uri))
                    {//Closed account migrations are let through this restriction.
                        throw new IAMException(IAMErrorCode.OP120);
                    }
                    allowedUsers = policy.getMaxAllowedUsers();
                }
            }
            // Requests on the invitation resource get invitation-specific error codes and extra
            // checks.
            boolean isInvInstance = uri != null && Accounts.RESOURCE.INVITATION.table().equalsIgnoreCase(uri.getResourceType());
            long usersCountPresentInOrg = Util.ORGAPI.getOrgUsersCount(zoid,1);
            // For example, with 50 allowed and 50 present, an invitation fails with OP103 and a
            // direct add fails with O116.
            if(allowedUsers <= usersCountPresentInOrg)
            {
                throw new IAMException(isInvInstance ? IAMErrorCode.OP103 : IAMErrorCode.O116);
            }
            if(isInvInstance)
            {
                // Counts invitations whose INVITE_STATUS is 0, treated here as still pending.
                long currentPendingInvitationCount = Accounts.getInvitationURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, Integer.valueOf(0))).build().COUNT();
                // Pending invitations reserve seats: with 50 allowed, 45 users and 5 pending, a
                // sixth invitation fails with OP103.
                if(allowedUsers <= (usersCountPresentInOrg+currentPendingInvitationCount))
                {
                    throw new IAMException(IAMErrorCode.OP103);
                }
                // A separate cap on outstanding invitations, default.org_max_inivitations.count
                // (1000 when unset), raises OP104 regardless of the seat count.
                if(currentPendingInvitationCount >= Integer.parseInt(AccountsConfiguration.getConfiguration("default.org_max_inivitations.count", "1000")))
                {
                    throw new IAMException(IAMErrorCode.OP104);
                }
            }
        }
        return row;
    }
    
    /**
     * Check the child orgs are allowed in an organization
     */
    public static Object checkOrgAllowedChildOrgs(HandlerInfo handlerInfo) throws Exception
    {
        // The column value is the parent's zaid. A null or empty value passes with no check, and
        // the value is returned unchanged.
        String parentZaid = (String) handlerInfo.getColumnValue();
        if(parentZaid != null && !parentZaid.isEmpty())
        {
            Policy policy = Accounts.getPolicyURI( parentZaid, AccountsInternalConst.AccountsInternalPolicy.MAX_CHILD_ACCOUNT.getPolicyName()).GET();
            // The child-org cap comes from the parent's MAX_CHILD_ACCOUNT policy, else
            // default.org_max_child_account.count ("100"). OP105 is thrown once existing children
            // reach it.
            int allowedUsers = policy != null ? Integer.parseInt(policy.getPolicyValue()) :  Integer.parseInt(AccountsConfiguration.getConfiguration("default.org_max_child_account.count", "100"));
            long totalChildOrgs = Util.ORGAPI.getChildOrgCount(IAMUtil.getLong(parentZaid));
            if (allowedUsers <= totalChildOrgs) 
                throw new IAMException(IAMErrorCode.OP105);
        }
        return parentZaid;
    }
    /**
     * Limits how many open app account services one account may hold per app name. It can be
     * switched off globally with disable.appaccount.count.check, and it is skipped for user
     * migration, portal org merge and DC migration.
     */
    public static Row checkAllowedAppAccountCount(HandlerInfo handlerInfo) throws Exception
    {
        Row row = handlerInfo.getRow();
        if("true".equals(AccountsConfiguration.getConfiguration("disable.appaccount.count.check", "false")))
        {
            return row;
        }
        if(handlerInfo.getURI() != null && (HandlerUtil.isUserMigration(handlerInfo.getURI()) || HandlerUtil.isPortalOrgMerge(handlerInfo.getURI()) || HandlerUtil.isDCMigration(handlerInfo.getURI())))
        {
            return row;
        }
        IAMAppAccountService appAccount = new IAMAppAccountService(row);
        AccountsDataObject adO = (AccountsDataObject)handlerInfo.getDataObject();
        
        // The account is reached in two hops: from the service row to its APPACCOUNT parent, then
        // from that row to its ACCOUNT parent.
        Row appAaccountRow = adO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), row);
        Row accountRow = adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAaccountRow);
        IAMAccount account = new IAMAccount(accountRow);
        if(appAccount != null && account != null)
        {
            String zaid = account.getZaid();
            String appName = appAccount.getAppName();
            // The allowed count depends on zaid, app name and account type, as computed by
            // AppModelUtil.
            int allowedappAcc = AppModelUtil.getOrgAppAccountServicePolicyCount(zaid, appName, account.getAccountType()); 
            Criteria crt = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.APP_NAME,appName);
            Criteria strcrt = AppModelUtil.getCriteriaForNotClosedAppAccountService();
            // Only services with the same app name that match the not-closed criteria are counted.
            // Closed services do not consume the quota, and AA102 is thrown once the count reaches
            // the limit.
            long totalappAccount = Accounts.getAppAccountServiceURI(zaid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(crt.and(strcrt)).build().COUNT();
            if (allowedappAcc <= totalappAccount) 
                throw new IAMException(IAMErrorCode.AA102);
        }
        return row;
    }
    

    /**
     * Multi-DC imports return before any lookup of the current user.
     */
    public static void isUserAllowedToChangeFullName(HandlerInfo handlerInfo) throws Exception
    {	
		if(HandlerUtil.isMultiDCImport(handlerInfo.getURI())){
			return;
		}
		URI uri = handlerInfo.getURI();
		AuthHeader authHeader = HandlerUtil.getCurrentAuthHeader(uri);
		// -1 signals that no auth header was found, which selects IAMUtil.getCurrentUser() as the
		// fallback on the next line.
		long currentUserZUID = authHeader != null ? IAMUtil.getLong(authHeader.getZuid()) : -1;
		User currentUser = currentUserZUID != -1 ? Util.USERAPI.getUser(currentUserZUID) : IAMUtil.getCurrentUser();
        // The check runs only when every condition holds: not a user migration, a new column value
        // present, a resolvable current user, a URI, and no X_FWD_IAM2_API attribute. Otherwise
        // the change passes.
        if(!HandlerUtil.isUserMigration(uri) && handlerInfo.getColumnValue() != null && currentUser != null && uri != null && uri.getAttribute("X_FWD_IAM2_API")==null)
        {	
			DataObject ado = handlerInfo.getDataObject();
			IAMAccount account = ((AccountsDataObject)ado).getIAMAccount();
            AccountType accountType = AccountType.getAccountType(account.getAccountType());
            if(accountType != null && accountType.isOrg())
            {
                // In org accounts, the change is rejected with OP106 unless the CHANGE_FULL_NAME
                // org policy allows this user or the user holds the listed IAM administrator role.
                if( !IAMUtil.checkOrgPolicy(currentUser,OrgPolicy.Policy.CHANGE_FULL_NAME.getName()) && !Util.isUserinIAMRole(currentUser, new String[]{"IAMAdmininistrator"}) ){
                    LOGGER.log(Level.FINE, "IAM DEBUGGGGG : API access denied for current user role currentUserZUID : {0}", currentUser.getZUID());
                    throw new IAMException(IAMErrorCode.OP106);
                }
            }				
            
        }
    }
	
	public static void isUserAllowedToChangePrimaryOrAddSecondary(HandlerInfo handlerInfo) throws Exception
	{
		URI uri = handlerInfo.getURI();
		// Applies only to USEREMAIL resource requests outside user migration, DC migration and
		// multi-DC import. The uri null test comes before getResourceType, so short-circuiting
		// avoids a null dereference.
		if(!HandlerUtil.isUserMigration(uri) && !HandlerUtil.isDCMigration(uri) && uri !=null && Accounts.RESOURCE.USEREMAIL.table().equalsIgnoreCase(uri.getResourceType()) && !HandlerUtil.isMultiDCImport(handlerInfo.getURI())){
			Row row = handlerInfo.getRow();
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			Row userRow = ado.getRow(Accounts.RESOURCE.USER.sqlname(), row);
			String zuid = (String) userRow.get(Accounts.RESOURCE.USER.ZUID.column());
			String emailId = (String) row.get("EMAIL_ID");
			// IS_PRIMARY must be set on the row; unboxing a null value throws
			// NullPointerException.
			boolean isPrimary = (Boolean) row.get("IS_PRIMARY");
			if(uri != null && uri.getAttribute("X_FWD_IAM2_API")==null){		
				User user = Util.USERAPI.getUser(IAMUtil.getLong(zuid));
				// Group users and rows without an EMAIL_ID are not policy-checked.
				if(user != null && !user.isGroup() && (emailId != null)) {
					AuthHeader authHeader = HandlerUtil.getCurrentAuthHeader(uri);
					long currentUserZUID = authHeader != null ? IAMUtil.getLong(authHeader.getZuid()) : -1;
					boolean ignoreOrgPolicy = "true".equals(uri.getAttribute("Ignore_org_policy"));
					// Unless Ignore_org_policy is "true", two cases reach checkEmailPolicy. One is
					// making a different address primary; re-sending the current primary address
					// is allowed. The other is adding a secondary address the user does not
					// already have. A false result from that check throws A103.
					if(!ignoreOrgPolicy && ((isPrimary && !(emailId.equalsIgnoreCase(user.getPrimaryEmail())) && !HandlerUtil.checkEmailPolicy(currentUserZUID, user, emailId, true, "true".equals(uri.getAttribute("X--Ignore-ACL")))) || (!isPrimary && !user.containsEmail(emailId) && !HandlerUtil.checkEmailPolicy(currentUserZUID, user, emailId, false, "true".equals(uri.getAttribute("X--Ignore-ACL"))))))
					{
							LOGGER.log(Level.FINE, "IAM DEBUGGGGG : API access denied for current user role");
							throw new IAMException(IAMErrorCode.A103);
					}
				}
			}
		}
	}		
    
    public static void isUserAllowedToChangeMobileScreenName(HandlerInfo handlerInfo) throws Exception
    {
		URI uri = handlerInfo.getURI();
        // Limited to MOBILESCREENNAME requests outside migrations and imports. The
        // SKIP_ORGPOLICY_CHECK attribute set to "true" also bypasses it, and the uri null test
        // precedes that attribute read in the && chain.
        if(!HandlerUtil.isUserMigration(uri) && !HandlerUtil.isDCMigration(uri) && uri !=null && Accounts.RESOURCE.MOBILESCREENNAME.table().equalsIgnoreCase(uri.getResourceType()) && !HandlerUtil.isMultiDCImport(handlerInfo.getURI()) && !"true".equals(handlerInfo.getURI().getAttribute(AccountsInternalConst.Attributes.SKIP_ORGPOLICY_CHECK.getValue())))
        {
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			// Takes the data object's USER row without a reference row, so the user is whichever
			// row that lookup returns.
			Row userRow = ado.getRow(Accounts.RESOURCE.USER.sqlname());
			String zuid = (String) userRow.get(Accounts.RESOURCE.USER.ZUID.column());	        
            User user = Util.USERAPI.getUser(IAMUtil.getLong(zuid));
            if(uri != null && user != null && !user.isGroup())
			{
				boolean ignoreOrgPolicy =  "true".equals(uri.getAttribute("Ignore_org_policy"));
				if(ignoreOrgPolicy)
				{
					return;
				}
				else
				{
					// The gate is whether the current user is allowed the CHANGE_PRIMARY_EMAIL
					// policy; denial throws U114.
					if( !IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.CHANGE_PRIMARY_EMAIL.getName())){
                    	LOGGER.log(Level.FINE, "IAM DEBUGGGGG : API access denied for current user role");
                    	throw new IAMException(IAMErrorCode.U114);
	            	}
				}
            }				
            
        }
    }
    
    /**
     * PUBLIC_KEY must be present, since replaceAll on null throws. The regex turns each literal
     * backslash-n pair into a real newline before the base64 and validity checks.
     */
    public static Row checkVaildCertificate(HandlerInfo handlerInfo) throws Exception{
        Row row = handlerInfo.getRow();
        String publicKey = (String) row.get("PUBLIC_KEY");
        publicKey = publicKey.replaceAll("\\\\n","\n");
        if(!IAMUtil.checkIfBase64Encoded(publicKey)){
            throw new IAMException(IAMErrorCode.Z105);
        }			
        if(IAMUtil.isValid(publicKey)){
            try{
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    // The parsed certificate is discarded; only a successful parse matters. A
                    // parse failure is logged and falls through to Z105 below.
                    cf.generateCertificate(new ByteArrayInputStream(publicKey.getBytes()));
                    return handlerInfo.getRow();
            }
            catch(Exception e){
                LOGGER.log(Level.WARNING,"Exception while updating certificate :",e);
            }
        }
        throw new IAMException(IAMErrorCode.Z105);
    }
    
    public static Row generateSAMLCertificate(HandlerInfo handlerInfo) throws Exception{
        // getURI() must be non-null here; the generate.sp.certificate attribute defaults to false.
        boolean generateSpCertificate = com.zoho.accounts.internal.util.Util.getBoolean(handlerInfo.getURI().getAttribute("generate.sp.certificate"),false);
        Row row = handlerInfo.getRow();
        boolean isSignatureEnabled = (Boolean) row.get("IS_SIGNATURE_ENABLED");
        String spCertificate = (String) row.get("SP_CERTIFICATE");
        // With an SP_CERTIFICATE present, a new pair is generated when Util.checkCertificateExpiry
        // returns false. Without one, a pair is generated when the URI requests it or signing is
        // enabled.
        if((IAMUtil.isValid(spCertificate) ? !Util.checkCertificateExpiry(spCertificate) : (generateSpCertificate || isSignatureEnabled)) ){
            List<String> keylist = Util.generateCertificate();
            // Index 0 is taken as the certificate and index 1 as the private key, so a non-empty
            // list must hold at least two entries.
            if(keylist != null && !keylist.isEmpty()){
                String cert = keylist.get(0);
                String key = keylist.get(1);
                row.set("SP_CERTIFICATE",cert);
                row.set("SP_PRIVATE_KEY",key);
                X509Certificate cer = SamlSignatureUtil.getCertificate(cert);
                // The expiry is stored as epoch milliseconds from the certificate's notAfter date.
                row.set("SP_CERTIFICATE_EXPIRY_TIME",cer.getNotAfter().getTime());
            }
            
        }
        return handlerInfo.getRow();
    }

    public static void isUserAllowedToChangeDisplayName(HandlerInfo handlerInfo) throws Exception
    {
		URI uri = handlerInfo.getURI();
        // Outside migrations and imports, OP119 is thrown when the current user is not allowed the
        // CHANGE_DISPLAY_NAME policy.
        if(!HandlerUtil.isUserMigration(uri) && !HandlerUtil.isDCMigration(uri) && !HandlerUtil.isMultiDCImport(uri))
        {
			User user = IAMUtil.getCurrentUser();
			if( !IAMUtil.checkOrgPolicy(user,OrgPolicy.Policy.CHANGE_DISPLAY_NAME.getName())){
				LOGGER.log(Level.SEVERE,"Current user restricted to change displayName. Current user zuid : {0}",user.getZuid());
				throw new IAMException(IAMErrorCode.OP119);
			}
		}
	}

	public static Row isUserAllowedToUpdateProfileInfo(HandlerInfo handlerInfo) throws Exception
	{
		URI uri = handlerInfo.getURI();
		if(!HandlerUtil.isUserMigration(uri) && !HandlerUtil.isDCMigration(uri) && !HandlerUtil.isMultiDCImport(uri))
        {
			User user = IAMUtil.getCurrentUser();
			// Only users denied CHANGE_PROFILE_INFO are checked further. For them, edits are
			// blocked only on columns listed in the org's comma-separated RESTRICTED_USER_INFO
			// policy.
			if( !IAMUtil.checkOrgPolicy(user,OrgPolicy.Policy.CHANGE_PROFILE_INFO.getName())){
				Row row = handlerInfo.getRow();
				AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
				String policy = Util.ORGAPI.getOrgPolicyByName(ado.getIAMAccount().getZaid(), OrgPolicy.Policy.RESTRICTED_USER_INFO.getName());
				List<String> restrictedList = URI.split(policy, ",");
				List<Integer> changedColumnIndices = handlerInfo.getRow().getChangedColumnIndices();
				if( changedColumnIndices != null &&  changedColumnIndices.size() > 0){
					// Column indices are 1-based
					for(Integer colIndx: changedColumnIndices){
						String columnName = (String) row.getColumns().get(colIndx-1);
						// Column names are lowercased before lookup, so list entries must be
						// lowercase to match. With a policy of "gender,country", a changed COUNTRY
						// column throws OP124, while changes to unlisted columns pass.
						if(restrictedList.contains(columnName.toLowerCase())){
							LOGGER.log(Level.SEVERE,"Current user restricted to change Profile info. Current user zuid : {0}",user.getZuid());
							throw new IAMException(IAMErrorCode.OP124);
						}
					}		
					
				}
			}
		}
		return handlerInfo.getRow();
	}

}

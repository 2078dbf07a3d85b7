package com.zoho.accounts.internal.util;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.CloseAccountHandlerDispatcher;
import com.adventnet.iam.internal.UserAuditTaskRunnableUpdater;
import com.adventnet.iam.internal.UserUpdateDispatcher;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.dispatcher.UserEmailConfirmationNotificationQueue;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.audit.InternalAuditUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.internal.HandlerInfo;
import com.zoho.resource.internal.audit.AuditQueue;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.util.RESTUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import org.json.JSONObject;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

public class Util {

	private static final Logger LOGGER=Logger.getLogger(Util.class.getName());

	/**
	 * Returns null for a null user, a non-org user, or a user with no auth domains.
	 */
	public static PasswordPolicy getPasswordPolicy(User user) throws IAMException{
		PasswordPolicy policy = null;
		if(user!=null && user.isOrgUser()) {
			ArrayList<AccountsProto.Account.AuthDomain> ads = IAMUtil.getUserAuthDomainsInOrder(user);
			if(ads!=null && ads.size()!=0) {
				AccountsProto.Account.AuthDomain ad = null;
				int i=0;
				// Auth domains are walked in the user's order until one carries a password policy.
				// If none does, the last domain in the order is still passed to toPasswordPolicy.
				do {
					ad = ProtoToZliteUtil.toAuthDomain(Accounts.getAuthDomainURI(user.getZaid(), ads.get(i).getDomainName()));
					i++;
				}
				while(!ad.hasPasswordPolicy() && i<ads.size());
				
				policy = ad!=null?ProtoToZliteUtil.toPasswordPolicy(user.getZaid(),ad):null;
				}
			}
		return policy;
		}

	public static boolean isDomainMatchingWithExcludePattern(String domainName) {
		String patternString = AccountsConfiguration.getConfiguration("domain.exclude.pattern", ".*\\.zoho\\.com");
		Pattern pattern = Pattern.compile(patternString);
		// matches() needs the whole domain name to match the configured pattern, not just a part
		// of it. The pattern is compiled again on every call.
		return pattern.matcher(domainName).matches();
	}
	
	/**
	 * This util method checks if given domainName's parent domain is verified.
	 * @param domainName
	 * @param verifiedDomains
	 * @return boolean
	 */
	public static boolean isParentDomainVerified(String domainName,List<String> verifiedDomains) {
		if(IAMUtil.isValid(domainName) && verifiedDomains != null && !verifiedDomains.isEmpty() ) {
			for(String verifiedDomainName:verifiedDomains) {
				// The leading dot makes the match fall on a label boundary. "a.example.com"
				// matches "example.com" but "badexample.com" does not. A domain equal to a
				// verified domain is not its own parent and returns false. The comparison is
				// case-sensitive.
				if(domainName.endsWith("."+verifiedDomainName)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns {token, createdTime}. A token-pair cookie is replaced by its ADT digest, and
	 * createdTime stays "-1". A token-pair API ticket is replaced by its parent token, and its
	 * created time is returned. Any other input, or any exception while looking it up, returns the
	 * input unchanged with "-1".
	 */
	public static String[] getAuditDigestADT(String zaid, String zuid,String tpCookieOrAPITicket) {
		String[] tokenTime=new String[2];
		long createdTime = -1;
		try {
			if(AccountsUtil.isTokenPairCookie(tpCookieOrAPITicket)) {
				TokenPairManager.TokenPairAuthHeader header = TokenPairManager.TokenPairAuthHeader.getInstance(tpCookieOrAPITicket,null, false);
				if(header!=null) {
					tpCookieOrAPITicket = getDigestADTFromTokenPair(header);
					}
				}
			else if(AccountsUtil.isTokenPairAPI(tpCookieOrAPITicket)) {
				AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken tokenPairAuthToken = Accounts.getTokenPairAuthTokenURI(zaid, zuid, "_@DOUBLE_SLASH@", tpCookieOrAPITicket).GET();
				if(tokenPairAuthToken!=null) {
					tpCookieOrAPITicket = tokenPairAuthToken.getParent().getToken();
					createdTime = tokenPairAuthToken.getCreatedTime();
					}
				}
			}
		catch(Exception e) {
			LOGGER.log( Level.WARNING, "Exception while fetching DB ADT token", e);
			}
		tokenTime[0] = tpCookieOrAPITicket;
		tokenTime[1] = String.valueOf(createdTime);
		return tokenTime;
		}
	
	public static int getTicketExpiryInSeconds() {
		return AccountsConfiguration.TICKET_EXPIRY_HOURS.hoursToSeconds();
	}
	
	/**
	 * This method returns the app url built from the app's subdomain and its home page. If https is set,
	 * AccountsUtil#toHTTPS is applied to the subdomain, else it is used as it is.
	 * @param app
	 * @param https
	 * @return app url, or null if the subdomain does not start with http
	 */
	public static String getAppURL(AppResourceProto.App app, boolean https) {
		return getAppURL(app, https, app.getHomePage());
	}
	
	/**
	 * This method returns the app url built from the app's subdomain and the given path. If https is set,
	 * AccountsUtil#toHTTPS is applied to the subdomain, else it is used as it is. A path without a leading "/" gets one.
	 * @param app
	 * @param https
	 * @param defaultPath
	 * @return app url, or null if the subdomain does not start with http
	 */
	public static String getAppURL(AppResourceProto.App app, boolean https,String defaultPath) {
		String url=null;
		String homepage = null;
		defaultPath = defaultPath!=null && !defaultPath.startsWith("/") ? "/"+defaultPath : defaultPath;
		String subdomain =null;
		// For the AaaServer app the URL comes from the server handling the current request rather
		// than from the app's configured subdomain.
		if(app.getAppName().equalsIgnoreCase("AaaServer") && IAMUtil.getCurrentRequest()!=null) {
			subdomain = com.adventnet.iam.internal.Util.getServerUrl(IAMUtil.getCurrentRequest());
			}
		else {
			// In read-only mode the read-only subdomain is used, but only when the app defines
			// one.
			subdomain = app.hasDefaultRoSubDomain() && RESTUtil.isReadOnlyMode() ? app.getDefaultRoSubDomain() : app.getDefaultSubDomain();
			}
		// "http" also matches "https". Any other subdomain yields null.
		if(subdomain.startsWith("http")) {
			homepage = https?AccountsUtil.toHTTPS(subdomain):subdomain;
			url = homepage+defaultPath;
			}
		return url;
		}

	/**
	 * This method verify domain details with txt record details
	 * @param domainName
	 * @param textRecord
	 * @return true if a TXT record of the domain matches the given text
	 * @throws IAMException
	 * @throws TextParseException
	 */
	public static boolean verifyDomainUsingTXTRecord(String domainName, String textRecord) throws IAMException,TextParseException
	{
		Lookup lk = new Lookup( domainName, Type.TXT );
		// run() returns null when the lookup fails or finds no records, and that gives false.
		Record[] records = lk.run();
		if( records!=null )
		{
			for( Record record: records)
			{
				String txtRecordFromResponse = record.rdataToString();
				// rdataToString wraps TXT strings in double quotes, so they are stripped before
				// the case-insensitive comparison.
				txtRecordFromResponse = txtRecordFromResponse.replaceAll("\"", "");
				if(textRecord.equalsIgnoreCase(txtRecordFromResponse))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Verify domain details with CNAME details
	 * @param domainCname
	 * @param cnameDestination
	 * @return true if a CNAME record of the domain points to the given destination
	 * @throws TextParseException
	 */
	public static boolean verifyDomainUsingCNAMERecord(String domainCname, String cnameDestination) throws TextParseException
	{
		Lookup lk = new Lookup( domainCname, Type.CNAME );
		Record[] records = lk.run();
		if( records!=null )
		{
			for( Record record: records)
			{
				// rdataToString gives the CNAME target as an absolute name with a trailing dot, so
				// the dot is added before comparing. The match is exact and case-sensitive, and a
				// destination passed in with its own trailing dot never matches.
				String destination = cnameDestination+".";
				if(destination.equals(record.rdataToString()))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * This util method returns verified domains of given org.
	 * @param zoid
	 * @return List<OrgDomain>
	 * @throws IAMException
	 */
	public static List<OrgDomain> getVerfiedOrgDomains(long zoid) throws IAMException {
		List<OrgDomain> orgDomains = com.adventnet.iam.internal.Util.ORGAPI.getAllOrgDomain(zoid);
		return getVerifiedDomains(orgDomains);
	}

	public static List<OrgDomain> getVerifiedDomains(List<OrgDomain> allDomains) throws IAMException {
		// Null or empty input returns null, while input with no verified domains returns an empty
		// list. Callers must handle both.
		if (allDomains!=null && !allDomains.isEmpty()) {
			List<OrgDomain> verifiedDomains = new ArrayList<>(allDomains.size());
			for(OrgDomain d : allDomains) {
				if(d.isVerified() && !isDomainMatchingWithExcludePattern(d.getDomainName())) {
					verifiedDomains.add(d);
				}
			}
			return verifiedDomains;
		}
		else {
			return null;
		}
	}
	
	/**
	 * This util method returns unverified domains of given org.
	 * @param zoid
	 * @return List<OrgDomain>
	 * @throws IAMException
	 */
	public static List<OrgDomain> getUnVerfiedDomains(long zoid) throws IAMException {
		List<OrgDomain> orgDomains = com.adventnet.iam.internal.Util.ORGAPI.getAllOrgDomain(zoid);
		return getUnVerifiedDomains(orgDomains);
	}	
	/**
	 * This util method returns Expired and Expiring( expiry date less than REPURCHASE_DOMAIN_GRACE_PERIOD) domains from the given org domains
	 * @param orgDomains
	 * @return List<OrgDomain>
	 * @throws IAMException
	 */
	public static List<OrgDomain> getExpiredAndExpiringDomains(List<OrgDomain> orgDomains) throws IAMException {
		if (orgDomains!=null && !orgDomains.isEmpty()) {
			// The (long) cast keeps the product from overflowing int. A 30-day grace period gives
			// 30 * 86,400,000 = 2,592,000,000 ms, which is past Integer.MAX_VALUE. Any verified
			// domain expiring before now plus the grace period qualifies, including ones already
			// expired; a date of 0 or less counts as unset.
			long expiryDate = System.currentTimeMillis() + (AccountsConfiguration.REPURCHASE_DOMAIN_GRACE_PERIOD.toIntValue() *  (long)24 * 60 * 60 * 1000L);
			List<OrgDomain> filteredDomains = new ArrayList<>(orgDomains.size());
			for(OrgDomain orgDomain : orgDomains) {
				// Once portal domain data is populated, the exclude pattern is no longer applied.
				if(orgDomain.isVerified() && orgDomain.getExpiryDate()>0 && orgDomain.getExpiryDate()<expiryDate && (AccountsConfiguration.PORTAL_DOMAINS_DATA_POPULATED.toBooleanValue() || !isDomainMatchingWithExcludePattern(orgDomain.getDomainName()))) {
					filteredDomains.add(orgDomain);
				}
			}
			return filteredDomains;
		}
		else {
			return null;
		}
	}
	
	public static boolean hasExpiredOrExpiringDomains(String zoid) throws ResourceException {
			long expiryDate = System.currentTimeMillis() + (AccountsConfiguration.REPURCHASE_DOMAIN_GRACE_PERIOD.toIntValue() *  (long)24 * 60 * 60 * 1000L);
			// These criteria mirror the in-memory filter in getExpiredAndExpiringDomains, with the
			// same cutoff.
			Criteria criteria = new Criteria(Accounts.RESOURCE.DOMAIN.IS_VERIFIED,Criteria.Comparator.EQUALS, true)
					.and(new Criteria(Accounts.RESOURCE.DOMAIN.EXPIRY_DATE,Criteria.Comparator.NOT_EQUALS, (Long)null)
							.and(new Criteria(Accounts.RESOURCE.DOMAIN.EXPIRY_DATE,Criteria.Comparator.GREATER_THAN, 0)
									.and(new Criteria(Accounts.RESOURCE.DOMAIN.EXPIRY_DATE,Criteria.Comparator.LESS_THAN, expiryDate))
									));
			if(AccountsConfiguration.PORTAL_DOMAINS_DATA_POPULATED.toBooleanValue()) {
				// A count is enough here because no exclude pattern has to be checked.
				return Accounts.getDomainURI(zoid).getQueryString().setCriteria(criteria).build().COUNT()>0;
				}
			else {
				// Matching rows are fetched so the exclude pattern can be applied to each domain
				// name in memory.
				AccountsProto.Account.Domain[] ds= Accounts.getDomainURI(zoid).getQueryString().setCriteria(criteria).build().GETS();
				if(ds!=null) {
					for(AccountsProto.Account.Domain d:ds) {
						if(!isDomainMatchingWithExcludePattern(d.getDomain())) {
							return true;
						}
					}
				}
					return false;
				}
	}

	/**
	 * This util method returns unverified domains from the given list
	 * @param allDomains
	 * @return List<OrgDomain>
	 * @throws IAMException
	 */
	public static List<OrgDomain> getUnVerifiedDomains(List<OrgDomain> allDomains) throws IAMException {
		// Same null-versus-empty contract as getVerifiedDomains.
		if (allDomains!=null && !allDomains.isEmpty()) {
			List<OrgDomain> unverifiedDomains = new ArrayList<>(allDomains.size());
			for(OrgDomain d : allDomains) {
				if(!d.isVerified() && !isDomainMatchingWithExcludePattern(d.getDomainName())) {
					unverifiedDomains.add(d);
				}
			}
			return unverifiedDomains;
		}
		else {
			return null;
		}
	}
	
	/**
	 * In this method we obtain the queue size of each executor used and store them in a map. 
	 * @return map of queue name to queue size
	 */
	public static Map<String, Long>getAuditQueueSize() {
		Map<String,Long>auditQueues= new HashMap<String,Long>();
		auditQueues.put(UserAuditTaskRunnableUpdater.class.getSimpleName(), UserAuditTaskRunnableUpdater.getQueueSize());
		auditQueues.put(AuditQueue.class.getSimpleName(), AuditQueue.getQueueSize());
		auditQueues.put(UserEmailConfirmationNotificationQueue.class.getSimpleName(), UserEmailConfirmationNotificationQueue.getQueueSize());
		auditQueues.put(UserUpdateDispatcher.class.getSimpleName(), UserUpdateDispatcher.getQueueSize());
		auditQueues.put(TaskExecutor.ExecutorConstants.UserAccountsExecutor.name(), TaskExecutor.getQueueSize(TaskExecutor.ExecutorConstants.UserAccountsExecutor));
		// This goes last, so an audit storage executor with the same name as an entry above
		// replaces it.
		auditQueues.putAll(InternalAuditUtil.AuditStorage.getAllExecutorQueueSize());
		return auditQueues;
		
	}
	/**
	 * In this method we store the queue info of each executor used in a JSON object.
	 * @return JSON object of queue name to queue info
	 */
	public static JSONObject getAllQueueInfo() {
		JSONObject obj = new JSONObject();
		obj.put(UserAuditTaskRunnableUpdater.class.getSimpleName(), UserAuditTaskRunnableUpdater.getQueueInfo());
		obj.put(AuditQueue.class.getSimpleName(), AuditQueue.getQueueInfo());
		obj.put(UserEmailConfirmationNotificationQueue.class.getSimpleName(), UserEmailConfirmationNotificationQueue.getQueueInfo());
		obj.put(UserUpdateDispatcher.class.getSimpleName(), UserUpdateDispatcher.getQueueInfo());
		obj.put(CloseAccountHandlerDispatcher.class.getSimpleName(), CloseAccountHandlerDispatcher.getQueueInfo());
		obj.put(TaskExecutor.ExecutorConstants.UserAccountsExecutor.name(), TaskExecutor.getQueueInfo(TaskExecutor.ExecutorConstants.UserAccountsExecutor));
		Map<String, JSONObject> auditStorageExeInfo = InternalAuditUtil.AuditStorage.getAllExecutorQueueInfo();
		for(String k : auditStorageExeInfo.keySet()) {
			obj.put(k, auditStorageExeInfo.get(k));
		}
		return obj;
	}
	
	public static boolean isCRMPushEnabled(int orgOrgType, String zsoid, int orgType) throws Exception {
		ServiceOrg serviceOrg = com.adventnet.iam.internal.Util.serviceOrgAPI.getServiceOrg(orgType,IAMUtil.getLong(zsoid));
		if(serviceOrg == null ) {
			return false;
		}
		// Push counts as enabled only when the service org exists, its push flag is set and its
		// account type is -1.
		if(serviceOrg.isCRMPushEnabled() && serviceOrg.getAccountType() == -1) {
			return true;
		}
		return false;
	}
	
	public static boolean isCRMPushEnabled(String zaid, String zaaid, int orgType) throws Exception {
		AppAccount appAccount = com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccount(orgType,IAMUtil.getLong(zaaid));
		if(appAccount == null) {
			return false;
		}
		// Same rule as for service orgs: the app account must exist, have its push flag set, and
		// have account type -1.
		if(appAccount.isCRMPushEnabled() && appAccount.getAccountType() == -1 ) {
			return true;
		}
		return false;
	}
	public static void pushAppAccountDataToCRM(HandlerInfo handlerInfo) {
		AccountsDataObject.IAMAppAccount appAccount = null;
		try {
			Row row = handlerInfo.getRow();
			AccountsDataObject.IAMAppAccountService appAccountService = new AccountsDataObject.IAMAppAccountService(row);
			AccountsDataObject adO = (AccountsDataObject)handlerInfo.getDataObject();
			// Rows are resolved upward: service row, then its app account row, then that app
			// account's account row.
			Row appAccRow = adO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), row);
			appAccount = new AccountsDataObject.IAMAppAccount(appAccRow);
			Row accRow = adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccRow);
			AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accRow);
			AccountsProto.Account.AppAccount.AppAccountService oldObj = (AccountsProto.Account.AppAccount.AppAccountService)handlerInfo.getOldMessage();
			AccountsConstants.OrgExposedTypes oldExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(oldObj.getIsExposed());
			AccountsConstants.OrgExposedTypes newExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appAccountService.getIsExposed());
			// Data is pushed only when the exposed type moves from one without CRM push to one
			// with it. A change between two push-enabled types sends nothing.
			if(!com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(oldExposedType.getType()) && com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType())) {
				// A push also needs a top-level app account (parent zaaid -1), a production or
				// developer-account environment, and the app's "push.signup.data.to.crm.services"
				// setting equal to "true". The setting defaults to "false".
				if(isCRMPushEnabled(account.getZaid(), appAccount.getZaaid(), appAccountService.getSubServiceType().intValue()) && IAMUtil.getInt(appAccount.getParentZaaid()) == -1 && (appAccount.getEnvironment().intValue() == AccountsConstants.Environment.PRODUCTION.getasInt() || appAccount.getEnvironment().intValue() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt()) && "true".equals(AppConfiguration.getConfiguration(appAccount.getAppName(), "push.signup.data.to.crm.services", "false"))) {
					String serviceName = appAccount.getAppName();
					serviceName = getAppNameFromAppAccountForCRMPush(account.getZaid(), appAccount.getZaaid(), (appAccountService.getSubServiceType()), appAccount.getAppName());
					// An invalid name from getAppNameFromAppAccountForCRMPush means the push is
					// skipped, which the log below records as a bundle type.
					if(IAMUtil.isValid(serviceName)) {
						AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM,null,serviceName, appAccount.getDisplayName(),appAccount.getZaaid(),appAccount.getZuid(),new JSONObject(),getRemoteIpAddress(appAccount.getZaaid()));
						LOGGER.log(Level.FINE, Util.getLogMessage("@@@@CRM PUSH : Exposed type change, data sent to ARM account","zaaid",appAccount.getZaaid(),"orgName",appAccount.getDisplayName(),"serviceName",serviceName));
					}
					else {
						LOGGER.log(Level.FINE, Util.getLogMessage("@@@@CRM PUSH : Skipped due to bundle type","zaaid",appAccount.getZaaid(),"orgName",appAccount.getDisplayName(),"serviceName",serviceName));
    				}
				}
                    
			}	
		}
		catch(Exception e) {
			// Failures are logged and not rethrown, so the handler's caller never sees them.
			LOGGER.log(Level.WARNING,"@@@@CRM PUSH : Exception while updating exposed type to crm sales account zaaid : "+appAccount.getZaaid()+" orgName : "+appAccount.getDisplayName()+" serviceName : "+appAccount.getAppName(),e);
		}
	}
	
	public static void pushOrgNameToCRM(HandlerInfo handlerInfo) {
		AccountsDataObject.IAMAppAccount appAccount = null;
		try {
			Row row = handlerInfo.getRow();
			appAccount = new AccountsDataObject.IAMAppAccount(row);
			AccountsDataObject adO = (AccountsDataObject)handlerInfo.getDataObject();
			Row accRow = adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), row);
			AccountsDataObject.IAMAccount iamAccount = new AccountsDataObject.IAMAccount(accRow);
			AccountsProto.Account.AppAccount oldAppAccount = (AccountsProto.Account.AppAccount)handlerInfo.getOldMessage();
			int orgType = appAccount.getServiceType();
			// An ORG_TYPE attribute on the URI overrides the app account's service type. If it
			// cannot be parsed, the service type is kept.
			if(handlerInfo.getURI().hasAttribute("ORG_TYPE")) {
				try {
					orgType = Integer.parseInt((String) handlerInfo.getURI().getAttribute("ORG_TYPE"));
				}
				catch(Exception e) {
					LOGGER.log(Level.WARNING,"Exception while fetching sub serviceType for CRM update Push {0} : {1} ", new Object[]{appAccount.getZaaid() , e});
				}
			}
			if(!Util.isServiceAllowedForCRMUseCase(AccountsConstants.CRMDataPushType.UPDATE_ORG_INFO, appAccount.getAppName())) {
				return;
			}
			// The CRM is contacted only when the display name has changed. If the app account
			// service for the org type is missing, nothing is sent.
			if(!oldAppAccount.getDisplayName().equals(appAccount.getDisplayName())) {
				AccountsProto.Account.AppAccount.AppAccountService appAccountService = Accounts.getAppAccountServiceURI(iamAccount.getZaid(),appAccount.getZaaid(),orgType).GET();
				if(appAccountService != null) {
					AccountsConstants.OrgExposedTypes newExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appAccountService.getIsExposed());
					if(com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType())) {
						// These are the same conditions as in pushAppAccountDataToCRM, except they
						// are checked against the app account service record.
						if(isCRMPushEnabled(iamAccount.getZaid(), appAccount.getZaaid(), appAccountService.getSubServiceType()) && IAMUtil.getInt(appAccountService.getParentZaaid()) == -1 && (appAccountService.getEnvironment() == AccountsConstants.Environment.PRODUCTION.getasInt() || appAccountService.getEnvironment() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt()) && "true".equals(AppConfiguration.getConfiguration(appAccount.getAppName(), "push.signup.data.to.crm.services", "false"))) {
							String serviceName = appAccount.getAppName();
							serviceName = getAppNameFromAppAccountForCRMPush(iamAccount.getZaid(), appAccount.getZaaid(), appAccountService.getSubServiceType(), appAccount.getAppName());
							if(IAMUtil.isValid(serviceName)) {
								AuditProxy.getAuditAPI().sendOrgInfoUpdateNotification(appAccount.getZaaid(),serviceName, appAccount.getDisplayName(),null, appAccountService.getZuid(), getRemoteIpAddress(appAccount.getZaaid()));
								String msg = "@@@@CRM PUSH : Org name update data sent to ARM zaaid : "+appAccount.getZaaid()+" orgName : "+appAccount.getDisplayName()+" serviceName : "+serviceName;
								LOGGER.log(Level.FINE, msg);
							}
							else {
                            	LOGGER.log(Level.FINE, Util.getLogMessage("@@@@CRM PUSH : Skipped due to bundle type","zaaid",appAccount.getZaaid(),"orgName",appAccount.getDisplayName(),"serviceName",serviceName));
								return;
							}
						}
					}
					return;
				}
			}
			else {
				String msg = "@@@@CRM PUSH : Org name not changed data push skipped zaaid : "+appAccount.getZaaid()+" orgName : "+appAccount.getDisplayName()+" serviceName : "+appAccount.getAppName();
				LOGGER.log(Level.WARNING, msg);
			}
		}
		catch(Exception e) {
			// As with the other push method, exceptions are only logged.
			LOGGER.log(Level.WARNING,"@@@@CRM PUSH : Exception while updating app Account name to crm sales account zaaid : "+appAccount.getZaaid()+" orgName : "+appAccount.getDisplayName()+" serviceName : "+appAccount.getAppName(),e);
		}
	}
}

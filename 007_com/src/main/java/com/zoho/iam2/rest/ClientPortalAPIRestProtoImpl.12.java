package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.User;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.ClientPortalDeprecatedApi;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.DigestURI;
import com.zoho.accounts.Accounts.UserURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AccountType;
import com.zoho.accounts.AccountsConstants.ClientPortalIntegrations;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.TemplateMessageProto.TemplateMessage;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.ClientPortalIntegrationManager.PortalIntegrationManager;
import com.zoho.accounts.internal.OneTimeJob;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.tasks.PortalBulkUsersSendSigninLinkJob;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.ClientPortalConfiguration;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.Criteria;
import com.zoho.resource.Criteria.Comparator;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.RESTConstants;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Client portal API backed by REST proto resources. Most methods first resolve the portal account
 * through validateIAM2APIPortal and then work on its zaid.
 */
public class ClientPortalAPIRestProtoImpl extends Cacheable implements ClientPortalDeprecatedApi {
	
	private static final Logger LOGGER = Logger.getLogger(ClientPortalAPIRestProtoImpl.class.getName());
	
	public org.json.JSONObject getScheduledJobResult(String zaaid, String jobId) throws IAMException {
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaaid);
		if (account == null) {
			throw new IAMException(IAMErrorCode.O101);
		}
		String zaid = account.getZaid();
		AccountsProto.Account.AccountScheduleDetails schDet = (AccountsProto.Account.AccountScheduleDetails) RestProtoUtil.GET(Accounts.getAccountScheduleDetailsURI(zaid, jobId));
		if (schDet != null) {
			// Stored result JSON is returned only for PROCESSED or ERROR jobs. A missing record,
			// another status or empty result data gives null.
			if (schDet.getStatus() == AccountsInternalConst.SheduledJobStatus.PROCESSED.getValue() ||
					schDet.getStatus() == AccountsInternalConst.SheduledJobStatus.ERROR.getValue() ) {
				ByteString resultData = schDet.getResultData();
				String resultDataStr = resultData.toStringUtf8();
				if (resultDataStr != null && !resultDataStr.isEmpty()) {
					return new org.json.JSONObject(resultDataStr);
				}
			} else if (schDet.getStatus() == AccountsInternalConst.SheduledJobStatus.INITED.getValue()){
				throw new IAMException(IAMErrorCode.CP112);
			}
		}
		return null;
	}

	public Collection<User> getUnapprovedUsers(int orgType, String zaaidOrZsoid, String zaaid,int start, int limit) throws IAMException {
		// start must be zero or more, and limit must be from 1 up to the iterator threshold.
		if (start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold()) {
			throw new IAMException(IAMErrorCode.U122);
		}
		
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, zaaid);
		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		
		String zaid = account.getZaid();
		
		ClientPortalUtil.currentUserMemberCheck(orgType, Util.getLong(zaaidOrZsoid), Util.getLong(zaaid));
		
		UserURI userUri = Accounts.getUserURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(11))).build();
		return ProtoToZliteUtil.toUsers(Util.getLong(zaid), userUri, start, limit);
	}
	
	public List<String> approveClientPortalUsers(int orgType, String zaaidOrZsoid, String zaaid,String[] zuids,boolean approve) throws IAMException {
		//number of inputs can't be null or zero or more than iterator threshold
		if(zuids==null || zuids.length==0 || zuids.length>IAMUtil.getIteratorThreshold()) { 
			throw new IAMException(IAMErrorCode.U122); 
		}
		
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, zaaid);
		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		
		String zaid = account.getZaid();
		
		ClientPortalUtil.currentUserMemberCheck(orgType, Util.getLong(zaaidOrZsoid), Util.getLong(zaaid));
		
		// Blank entries and duplicates are dropped while keeping input order, so each zuid is
		// fetched once.
		ArrayList<String> uniqueZuids = new ArrayList<>();
		for (String zuid : zuids) {
			if (Util.isValid(zuid) && !uniqueZuids.contains(zuid)) {
				uniqueZuids.add(zuid);
			}
		}
		
		List<User> users = Util.USERAPI.getUsersInternal(uniqueZuids);

		if (users == null || users.isEmpty()) {
			// When no user is found, the whole input array comes back as invalid. That includes
			// blanks and duplicates that the loop above dropped.
			return Arrays.asList(zuids);
		}
		
		List<Long> zuidsToUpdates = new ArrayList<>();
		List<String> invalidZuids = new ArrayList<>();
		
		for (User user : users) {
			// Only users of this portal's zaid that are still unapproved get updated. Every other
			// user that was found is reported back to the caller as invalid.
			if (zaid.equals(user.getZaid()) && user.isUnapproved()) {
				zuidsToUpdates.add(user.getZUID());
			}
			else {
				invalidZuids.add(user.getZuid());
			}
		}

		UserURI userURI = Accounts.getUserURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, Comparator.IN, zuidsToUpdates.toArray())).build();
		
		if(approve) {
			RestProtoUtil.PUT(userURI, AccountsProto.Account.User.newBuilder().setUserStatus(1).build());
		}else {
			// Rejecting deletes the matched users rather than changing their status.
			RestProtoUtil.DELETE(userURI);
		}

		// Null means every user that was found was updated.
		return invalidZuids.isEmpty() ? null : invalidZuids;
	}

	public List<String> _getZAIDConfigNames() {
		return AccountsInternalConst.ClientPortalConfiguration.getZAIDConfigNames();
	}

	public boolean sendSigninLink( int orgType, String portalId, String email, String serviceName, TemplateMessage tm) throws IAMException {
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		ClientPortalUtil.validateTemplateMessage(serviceName, tm, SendMail.MailType.MAGIC_LINK_SIGNIN);
		try {
			DataHandler dataHandler = DataHandler.getInstance();
			if(!dataHandler.isSigninViaMagicLinkAllowed(serviceName)){
				throw new IAMException(IAMErrorCode.U171);
			}
			User user = getUserByEmail(orgType, portalId, email);
			if (user == null) {
				throw new IAMException(IAMErrorCode.U101);
			}
			Criteria criteria = new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, Comparator.EQUALS, AccountsConstants.DigestType.MAGIC_LINK).and(Accounts.RESOURCE.DIGEST.ZID,user.getZuid());
			// Existing magic-link digests for this user are deleted first, so only the link issued
			// below stays usable.
			Accounts.getDigestURI("system").getQueryString().setCriteria(criteria).build().DELETE();
			JSONObject params = new JSONObject();
			ClientPortalUtil.initMailDataJson(params,tm);
			String serviceurl=params.getString("service_url");
			int validityHours = dataHandler.getMagicLinkValidityInHours();
			// The offset uses int arithmetic. For example, 24 hours is 24 * 60 * 60 * 1000 =
			// 86,400,000 ms, added to the current time.
			long validityPeriodinMilliseconds = System.currentTimeMillis() + validityHours * 60 * 60 * 1000;
			AccountsProto.Account.Digest digest = AccountsProto.Account.Digest.newBuilder().setZid(user.getZuid()).setExpiryTime(validityPeriodinMilliseconds).setZidType("user").setEmailId(email).setAppName(serviceName).setServiceUrl(serviceurl).setDigestType(AccountsConstants.DigestType.MAGIC_LINK.dbValue()).build();
			DigestURI digestUri = Accounts.getDigestURI("system").POST(digest);
			// The link carries the decrypted resource instance of the new digest, not the
			// encrypted one.
			String digestUriInstance = CryptoUtil.EARDecrypt("iamsecret", digestUri.getResourceInstance(),true);
			params.put("DIGEST", digestUriInstance);
			OrgDomain domain=Util.ORGAPI.getPrimaryOrgDomain(Long.valueOf(account.getZaid()));
			// The link uses the portal's primary org domain when one exists, and otherwise falls
			// back to the client server URL.
			String url = domain != null ? "https://" + domain.getDomainName() : IAMProxy.getClientServerURL();
			url = url + "/accounts/p/" + portalId + "/signin?digest=" + digestUriInstance + "&orgtype=" + orgType;
			params.put("URL", url);
			SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.MAGIC_LINK_SIGNIN, email, AccountType.CLIENT, params);
			sendMail.setZaid(account.getZaid()).setZaaid(portalId).setIsClientPortalMail(true).setAppName(serviceName);
			sendMail.sendOperationMail();
			return true;
		} catch (IAMException e) {
			throw e;
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception occured while generating magic link", e);
		}
		return false;


	}
	
	public String sendSigninLinkForBulkUsers(int orgType, String portalId, List<String> userEmails, String serviceName,
			TemplateMessage tm, VOMap<VOMap<Object>> customParams) throws IAMException {
		// The feature is off unless the config is exactly "true". When off, this throws an
		// unchecked exception rather than an IAMException.
		if(!"true".equals(AccountsConfiguration.getConfiguration("cp.schedulers.enabled", "false"))) {
			throw new UnsupportedOperationException("Scheduler API is not Supported yet.");
		}
		// A null email list passes this check. The limit defaults to 200 when not configured.
		if(userEmails != null && userEmails.size() > Integer.parseInt(AccountsConfiguration.getConfiguration("portal.batch.sendSigninLinkForBulkUsers.limit", "200"))){
			throw new IAMException(IAMErrorCode.CP135);
		}
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		ClientPortalUtil.validateTemplateMessage(serviceName, tm, SendMail.MailType.MAGIC_LINK_SIGNIN);
		DataHandler dataHandler = DataHandler.getInstance();
		if(!dataHandler.isSigninViaMagicLinkAllowed(serviceName)){
			throw new IAMException(IAMErrorCode.U171);
		}
		long jobId = UniqueIDGenerator.getNextLongID();
		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		String zaid = account.getZaid();
		boolean isZaaidModel = (boolean) validatedMap.get("isZaaidModel");
		// The zaid is cached under the job id before the data file and the schedule record are
		// written.
		Util.cacheInternalAPI.upsert(MemCacheConstants.CLIENT, MemCacheConstants.getZaidJobIdKey(jobId), zaid);		
		Map<String, Object> dataMap = new HashMap<>();
		dataMap.put("orgType", orgType);
		dataMap.put("zaid", zaid);
		if(isZaaidModel) {
			dataMap.put("zaaid", portalId);
		}
		dataMap.put("appName", serviceName);
		dataMap.put("userEmails", userEmails);
		dataMap.put("magicLinkValidityInHours", dataHandler.getMagicLinkValidityInHours());
		
		Map<String, Object> zfsDataMap = new HashMap<>();
		zfsDataMap.put("template", tm);
		if(customParams != null) {
			zfsDataMap.put("customParams", customParams.getData());
		}
		
		try {
			String schedulerData = Util.serializeObject(dataMap);
			String zfsData       = Util.serializeObject(zfsDataMap);
			if(Util.isValid(zfsData)) {
				// A failed ZFS write throws CP138, but the catch below turns every exception, this
				// one included, into CP136. Callers therefore see CP136 for a ZFS failure too. The
				// file key is the portal id in the zaaid model and the zaid otherwise.
				boolean flag = ClientPortalUtil.writePortalSchedulerDataToZFS(((isZaaidModel ? portalId : zaid)), String.valueOf(jobId), zfsData, "SigninUsingMLTPL.txt");
				if (!flag) {
					LOGGER.log(Level.SEVERE, "Data File is not added to ZFS");
					throw new IAMException(IAMErrorCode.CP138);
				}
			}
			// If the scheduler data is not valid, no record is posted and no job is queued, and
			// the caller gets null instead of a job id. The template file may already have been
			// written by then.
			if(!Util.isValid(schedulerData)) {
				return null;
			}
			
			ByteString operationData = ByteString.copyFromUtf8(schedulerData);
			// The schedule record is created as INITED before the job is queued.
			// getScheduledJobResult reports CP112 for this state until the job moves it to
			// PROCESSED or ERROR.
			RestProtoUtil.POST(Accounts.getAccountScheduleDetailsURI(zaid), AccountsProto.Account.AccountScheduleDetails.newBuilder().setJobid(String.valueOf(jobId))
					.setStatus(AccountsInternalConst.SheduledJobStatus.INITED.getValue())
					.setOperationData(operationData)
					.build());
			OneTimeJob.addClientJob("PortalBulkUsersSendSigninLinkJob", PortalBulkUsersSendSigninLinkJob.class, jobId, "client");
			return String.valueOf(jobId);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while initing send signin link for bulk users job",e);
			throw new IAMException(IAMErrorCode.CP136);
		}
	}
	
	public boolean changeZohoAuthClientOwner(int orgType, long zaaidOrZsoid, long portalID) throws IAMException {
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, String.valueOf(portalID));
		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		String zaid = account.getZaid();

		ClientPortalUtil.currentUserMemberCheck(orgType, zaaidOrZsoid, portalID, true);
		
		AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "client.zoho.clientid"));
		String clientID = conf != null ? conf.getConfigValue() : null;
		OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientID), clientID, false);
		if (client == null) {
			throw new IAMException(IAMErrorCode.OA105);
		}
		
		String newOwnerZuid = IAMUtil.getCurrentUser().getZuid();
		// The current user becomes the owner. If they already created the client, this fails with
		// OA102 instead of writing again.
		if (client.getCreatedBy().equals(newOwnerZuid)) {
			//already owner of the client
			throw new IAMException(IAMErrorCode.OA102);
		}
		
		// The creator and the zid are both moved to the new owner.
		OAuthClient.Builder builder = OAuthClient.newBuilder().setCreatedBy(newOwnerZuid).setZid(newOwnerZuid);
		try {
			OAuthResource.getOAuthClientURI(OAuth2Util.getOAuthGroupForClientID(clientID), clientID).PUT(builder.build());
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while updating zoho auth client owner", e);
			// ResourceException is rewrapped with its message only.
			throw new IAMException(e.getErrorMessage());
		}
		return true;
	}

	
	/**
	 * Returns an empty list, never null, when no domain of the portal matches.
	 */
	public List<OrgDomain> _getPortalOrgDomains(long portalId, List<String> domains) throws IAMException {
		List<OrgDomain> orgDomains = new ArrayList<>();
		Criteria crit = new Criteria(Accounts.RESOURCE.DOMAIN.DOMAIN, Comparator.IN, domains.toArray(new String[domains.size()]));
		try {
			AccountsProto.Account.Domain[] ods = (AccountsProto.Account.Domain[]) RestProtoUtil.getAllMessages(Accounts.getDomainURI(Long.valueOf(portalId)).getQueryString().setCriteria(crit).build());
			if(ods != null && ods.length > 0) {
				for(AccountsProto.Account.Domain o: ods) {
					orgDomains.add(ProtoToZliteUtil.toOrgDomain(o));
				}
			}
			return orgDomains;
		}
		catch (ResourceException e) {
			throw new IAMException(e.getErrorCodeObj().getErrorCode(),e.getErrorMessage());
		}
	}
	
	public MFAPolicy getPortalMFAPolicy(int orgType, String portalId) throws IAMException {
		MFAPolicy mfaPolicy = null;
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		String zaid = account.getZaid();
		
		mfaPolicy = (MFAPolicy) RestProtoUtil.GET(Accounts.getMFAPolicyURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME));
		if (mfaPolicy == null) {
			throw new IAMException(IAMErrorCode.MFA103);
		}
		return mfaPolicy;
	}
	
	/**
	 * Any IAMException, including a failed member check, is logged and turned into false. Here the
	 * member check runs before the portal is validated.
	 */
	public boolean deletePortalMFAPolicy(int orgType, String zaaidOrZsoid, String portalId) {
		try {
			ClientPortalUtil.currentUserMemberCheck(orgType, Util.getLong(zaaidOrZsoid), Util.getLong(portalId), true);
			Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
			AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
			String zaid = account.getZaid();
			return RestProtoUtil.DELETE(Accounts.getMFAPolicyURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME));
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, "Exception while deleting MFA Policy for the portal {0}", new Object[] { portalId });
		}
		return false;
	}
	
	/**
	 * Config and input checks throw. After that, any failure from enabling the integration is
	 * logged and reported as false.
	 */
	@Override
	public boolean enableEmailViaMail360(int orgType, String zaaidOrZsoid, String portalId, String mail360AccountId, String fromAddress) throws IAMException {
		String clientId = AccountsConfiguration.getConfiguration("portal.mail360.integration.clientId", "");
		if (!com.zoho.accounts.internal.util.Util.isValid(clientId)) {
			throw new IAMException(IAMErrorCode.CP127);
		}
		if (!IAMUtil.isValid(mail360AccountId)) {
			throw new IAMException(IAMErrorCode.CP125);
		}
		if (!IAMUtil.isValidEmailId(fromAddress)) {
			throw new IAMException(IAMErrorCode.CP126);
		}
		try {
			User user = IAMUtil.getCurrentUser();
			org.json.JSONObject integrationCredentials = new org.json.JSONObject();
			integrationCredentials.put("mail360AccountId", mail360AccountId);
			integrationCredentials.put("fromAddress", fromAddress);
			// These values go to the integration manager as its credentials.
			integrationCredentials.put("zaaidOrZsoid", zaaidOrZsoid);
			integrationCredentials.put("zuid", user.getZuid());
			return enablePortalIntegration(orgType, zaaidOrZsoid, portalId, ClientPortalIntegrations.CUSTOM_SMTP_VIA_MAIL360.getIntegrationName(), integrationCredentials);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while integrating Mail360", e);
		}
		return false;
	}

	@Override
	public boolean isEmailViaMail360Enabled(int orgType, String portalId) throws IAMException {
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		String zaid = account.getZaid();
		// The integration counts as enabled exactly when a refresh token config exists for the
		// account.
		String refreshToken = getClientPortalConfiguration(zaid,ClientPortalConfiguration.MAIL360_REFRESH_TOKEN.getConfigName());
		return refreshToken != null;
	}
	
	@Override
	public boolean disableEmailViaMail360(int orgType, String zaaidOrZsoid, String portalId) throws IAMException {
		try {
			// Failures are logged and reported as false instead of thrown.
			return deletePortalIntegration(orgType, zaaidOrZsoid, portalId, ClientPortalIntegrations.CUSTOM_SMTP_VIA_MAIL360.getIntegrationName());
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while deleting Mail360 Integration", e);
		}
		return false;
	}
	
	@Override
	public User getMailClientUser(int orgType, String portalId, String emailId) throws IAMException {
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		if (!IAMUtil.isValidEmailId(emailId)) {
			throw new IAMException(IAMErrorCode.U104);
		}
		Criteria criteria = new Criteria(Accounts.RESOURCE.USEREMAIL.EMAIL_ID, emailId);
		UserURI uri = Accounts.getUserURI(account.getZaid(), "_@DOUBLE_SLASH@").getQueryString().setCriteria(criteria).build();
		// The lookup by email ignores the resource's default criteria.
		uri.addHeader(RESTConstants.HTTPHeader.IGNORE_DEFAULT_CRITERIA, "true");
		// The URI is extended with user sub-resources before the fetch.
		AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(ProtoToZliteUtil.toUserURIWithSubResources(uri));
		return ProtoToZliteUtil.toUser(user);
	}

	/**
	 * Checked exceptions of any kind propagate. An unknown integration name throws CP142, while a
	 * known name with no manager returns false.
	 */
	public boolean enablePortalIntegration(int orgType, String zsoidOrZaaid, String portalId , String integrationName, org.json.JSONObject integrationCredentials) throws Exception {
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		ClientPortalUtil.currentUserMemberCheck(orgType, Util.getLong(zsoidOrZaaid), Util.getLong(portalId), true);
		PortalIntegrationManager portalIntegrationManager;
		ClientPortalIntegrations portalIntegration = ClientPortalIntegrations.getClientPortalIntegration(integrationName);
		if (!IAMUtil.isValid(portalIntegration)) {
			throw new IAMException(IAMErrorCode.CP142);
		}
		portalIntegrationManager = PortalIntegrationManager.getPortalIntegrationManager(portalIntegration);
		if (!IAMUtil.isValid(portalIntegrationManager)) {
			return false;
		}
		return portalIntegrationManager.enableIntegration(orgType, portalId, integrationCredentials, validatedMap);
	}
	

}

package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.User;
import com.adventnet.iam.api.ClientPortalDeprecatedApi;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.saml.SAMLEngine;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.TemplateMessageProto;
import com.zoho.accounts.internal.saml.SAMLConstants;
import com.zoho.accounts.internal.tasks.PortalBulkUserImportTask;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;
import com.zoho.resource.task.TaskExecutor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class ClientPortalAPIRestProtoImpl extends Cacheable implements ClientPortalDeprecatedApi {
	private static final Logger LOGGER = Logger.getLogger(ClientPortalAPIRestProtoImpl.class.getName());

	/**
	 * Adds the SAML configuration of the client portal identified by the ZAAID, or updates it when
	 * the portal's SAML auth domain already exists.
	 * @param orgType - The org type
	 * @param zaaid - The ZAAID
	 * @param samlLoginURL - The client SAML login URL
	 * @param samlLogoutURL - The client SAML logout URL
	 * @param publicKey - The client SAML public key
	 * @param algorithm - The client SAML algorithm
	 * @param issuer - The client SAML issuer
	 * @param jitAttributes - The JIT attributes, stored when valid
	 * @param samlAttributes - Logout, signature and SP certificate flags
	 * @return boolean - true when saved, false on an unexpected error
	 * @throws IAMException when the account is not a client account or the save fails with an IAMException
	 */
	public boolean addClientSAMLAuthForZAAID(int orgType, String zaaid, String samlLoginURL, String samlLogoutURL, String publicKey, String algorithm, String issuer, JSONObject jitAttributes, JSONObject samlAttributes) throws IAMException{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!ClientPortalUtil.isClientAccount(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		try {
			boolean isSAMLLogoutEnabled = samlAttributes.optBoolean(AccountsConstants.SAMLAttributes.IS_SAML_LOGOUT_ENABLED.getAttributeName());
			boolean enableSignature = samlAttributes.optBoolean(AccountsConstants.SAMLAttributes.ENABLE_SIGNATURE.getAttributeName());
			boolean generateSpCertficate = samlAttributes.optBoolean(AccountsConstants.SAMLAttributes.GENERATE_SP_CERTIFICATE.getAttributeName());
			
			AccountsProto.Account.AuthDomain.Saml.Builder samlBuilder = AccountsProto.Account.AuthDomain.Saml.newBuilder()
								.setAlgorithm(algorithm)
								.setSamlLoginUrl(samlLoginURL)
								.setSamlLogoutUrl(samlLogoutURL)
								.setPublicKey(publicKey)
								.setIsSamlLogoutEnabled(isSAMLLogoutEnabled)
								.setIssuer(issuer)
								.setIsSignatureEnabled(enableSignature);
			
			// Every save marks the configuration as using the new ACS URL, including updates to
			// older configurations.
			samlBuilder.setIsNewSamlConfig(SAMLConstants.SAMLConfigType.WITH_NEW_ACS_URL.getValue());
			if(Util.isValid(jitAttributes)) {
				samlBuilder.setJitAttributes(jitAttributes.toString());
			}
			// Must stay in step with the "zaaid_saml" name read in getSamlMetaData, or metadata
			// lookups will miss the configuration saved here.
			String domainName = zaaid + "_saml";
			AccountsProto.Account.AuthDomain authDomain = RestProtoUtil.GET(Accounts.getAuthDomainURI(zaid, domainName));
			// An existing auth domain only has its SAML entry (index 0) replaced. Otherwise a new
			// auth domain is created with the SAML entry nested in it. Both paths pass the SP
			// certificate flag.
			if(authDomain != null) {
				RestProtoUtil.POSTonPUT(Accounts.getSamlURI(zaid, domainName, 0).addAttribute("generate.sp.certificate", generateSpCertficate), samlBuilder.build());
				return true;
			}
			
			AccountsProto.Account.AuthDomain.Builder authDomainBuilder = AccountsProto.Account.AuthDomain.newBuilder()
											.setDomainName(domainName);
			
			RestProtoUtil.POST(Accounts.getAuthDomainURI(zaid).addAttribute("generate.sp.certificate", generateSpCertficate), 
					authDomainBuilder.setSaml(samlBuilder).build());
			
			return true;
		}
		catch(IAMException e){
			LOGGER.log(Level.WARNING, "Exception occured", e);
			throw e;
		}
		catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Exception occured", ex);
		}
		return false;
	}
	
	/**
	 * Updates the SAML configuration of the client portal identified by the ZAAID.
	 * Same as {@link #addClientSAMLAuthForZAAID}.
	 * @return boolean - true when saved, false on an unexpected error
	 * @throws IAMException when the account is not a client account or the save fails with an IAMException
	 */
	public boolean updateClientSAMLAuthForZAAID(int orgType, String zaaid, String samlLoginURL, String samlLogoutURL, String publicKey, String algorithm, String issuer, JSONObject jitAttributes, JSONObject samlAttributes) throws IAMException{
		return addClientSAMLAuthForZAAID(orgType, zaaid, samlLoginURL, samlLogoutURL, publicKey, algorithm, issuer, jitAttributes, samlAttributes);
	}

	/**
	 * Returns a list of pending invitations sent to join the portal organization and the corresponding app.
	 * @param appName - The app name, used for migrated accounts
	 * @param zaaid - zaaid of the client organization
	 * @return List - list of invitations, or null when none could be fetched
	 * @throws IAMException when the client account is not found
	 */
	public List<Invitation> getPendingUserInvitations(String appName, String zaaid) throws IAMException{
		
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaaid);
		
		if(account == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		String zaid = account.getZaid();
		boolean isMigratedAcc = false;
		// A migrated account has a zaaid different from its zaid. Its invitations must also be
		// filtered by the invitation details of this zaaid and app.
		if(!zaid.equals(zaaid)) {
			isMigratedAcc = true;
		}

		Criteria criteria = new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, 0);
		AccountsProto.Account.Invitation[] invitations = null;
		
		if(!isMigratedAcc) {
			invitations = RestProtoUtil.getAllMessages(Accounts.getInvitationURI(zaid).getQueryString().setCriteria(criteria).build());
		}
		else {
			// The same criteria object filters both the invitation table and the details
			// sub-resource, so these conditions apply to both.
			criteria.and(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid)
			.and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, appName)
			.and(Accounts.RESOURCE.INVITATIONDETAILS.STATUS, 1)
			;
			
			invitations = RestProtoUtil.getAllMessages(Accounts.getInvitationURI(zaid).getQueryString().setCriteria(criteria)
					.addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(), criteria)
					.build());
		}
		
		if(invitations == null) {
			return null;
		}
		
		List<Invitation> invitationList = new ArrayList<Invitation>(invitations.length);
		for(AccountsProto.Account.Invitation invitation : invitations) {
			int invDetCount = invitation.getInvitationDetailsCount();
			// Only the first invitation details entry is used. It is null when the invitation has
			// none.
			invitationList.add(ProtoToZliteUtil.toInvitation(zaid, invitation, invDetCount == 0 ? null : invitation.getInvitationDetails(0)));
		}
		
		return invitationList;
		
	}

	
	/**
	 * Returns the invitations sent to the given email addresses.
	 * @param appName - The app name, used for migrated accounts
	 * @param zaaid - zaaid of the client organization
	 * @param email - Emails of the users
	 * @return List - list of invitations, or null when none could be fetched
	 * @throws IAMException when the client account is not found
	 */
	public List<Invitation> _getUserInvitations(String appName, String zaaid, String[] email) throws IAMException {
		
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaaid);
		
		if(account == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		String zaid = account.getZaid();
		boolean isMigratedAcc = false;
		if(!zaid.equals(zaaid)) {
			isMigratedAcc = true;
		}
		
		Criteria criteria = new Criteria(Accounts.RESOURCE.INVITATION.EMAIL_ID,Criteria.Comparator.IN,(Object[])email);
		AccountsProto.Account.Invitation[] invitations = null;
		
		if(!isMigratedAcc) {
			invitations = RestProtoUtil.getAllMessages(Accounts.getInvitationURI(zaid).getQueryString().setCriteria(criteria).build());
		}
		else {
			
			// Unlike the pending list, no details status is required here, so invitations in any
			// details status for this portal and app match.
			criteria.and(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid)
			.and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, appName);
			
			invitations = RestProtoUtil.getAllMessages(Accounts.getInvitationURI(zaid).getQueryString().setCriteria(criteria)
					.addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(), criteria)
					.build());
			
		}
		
		if(invitations == null) {
			return null;
		}
		
		List<Invitation> invitationList = new ArrayList<Invitation>(invitations.length);
		for(AccountsProto.Account.Invitation invitation : invitations) {
			int invDetCount = invitation.getInvitationDetailsCount();
			invitationList.add(ProtoToZliteUtil.toInvitation(zaid, invitation, invDetCount == 0 ? null : invitation.getInvitationDetails(0)));
		}
		
		return invitationList;
		
	}
	
	public String getSamlMetaData(int orgType, String zaaid) throws IAMException{
		
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaaid);
		
		if(account == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		String zaid = account.getZaid();
		// SAML metadata is served only for migrated portals, where the zaaid differs from its
		// zaid. Otherwise AA121 is thrown.
		if(zaaid.equals(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.AA121);
		}
		
		String portalUrl = null;
		List<OrgDomain> orgDomains = Util.clientPortalAPI.getAllPortalOrgDomains(zaid);
		if(orgDomains != null) {
			// The first primary domain wins. If no domain is primary, portalUrl stays null and
			// ODM04 is thrown below.
			for(OrgDomain orgDomain : orgDomains) {
				if(orgDomain.isPrimary()) {
					portalUrl = "https://"+orgDomain.getDomainName()+"/accounts/p/" + zaaid;
					break;
				}
			}	
		}
		if(!IAMUtil.isValid(portalUrl)) {
			throw new IAMException(IAMException.IAMErrorCode.ODM04);
		}
		
		AccountsProto.Account.AuthDomain.Saml saml = Util.ORGAPI.getSaml(zaid, zaaid+"_"+"saml");
		try {
			return SAMLEngine.getSamlSpMetadataAuthdomain(zaaid, portalUrl, saml);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Issue while fetching SAML metadata",e);
			// A metadata build failure is logged and returned as null, not thrown.
			return null;
		}
	}

	
	/**
	 * Schedules the addition of users into the portal organization and the corresponding application.
	 * @param orgType - the org type of the application
	 * @param zaaid - zaaid of the client organization
	 * @param roleName - role to assign, "User" when not valid
	 * @param users - Users to add
	 * @param message - template message
	 * @return String - ID of the scheduled job, or null when it could not be scheduled
	 * @throws IAMException when the input is invalid or the account, app or role is not found
	 */
	public String addUsers(int orgType, String zaaid, String roleName, List<AccountsProto.Account.User> users, TemplateMessageProto.TemplateMessage message) throws IAMException{
		//Check for limits
		if(users != null && users.size() > Integer.parseInt(AccountsConfiguration.getConfiguration("portal.batch.addusers.limit", "500"))) {
			throw (new IAMException(IAMException.IAMErrorCode.Z101, "Users list exceeded max size"));
		}
		
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaaid);
		
		if(account == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
		if(!Util.isValid(appName)) {
			LOGGER.log(Level.WARNING, "App not found for the passed orgType {0}", new Object[]{orgType});
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		
		if(!Util.isValid(roleName)){   // User as default role.
			roleName = "User";
		}
		// The last argument is false; an unknown role for the app gives null and AA105.
		String zarid = ProtoUtil.getZarid(appName, roleName,false);
		if(zarid == null) {
			LOGGER.log(Level.WARNING, "The roleName not found {0}", new Object[]{roleName});
			throw new IAMException(IAMException.IAMErrorCode.AA105);
		}
		
		String zaid = account.getZaid();
		
		// The ID is the zaaid plus the current millis, e.g. zaaid "123" at 5000 ms gives
		// "123_5000". Two calls for one portal in the same millisecond get the same ID.
		String jobID = zaaid + "_" + System.currentTimeMillis();
		
		try
		{
			
			AccountsProto.Account.AccountScheduleDetails itemAccount = AccountsProto.Account.AccountScheduleDetails.newBuilder()
					.setJobid(jobID)
					.setStatus(AccountsInternalConst.SheduledJobStatus.INITED.getValue())
					.build();
			
			// The INITED record is written before the task is queued, so that
			// getScheduledJobResult can find the job while it runs. If queueing fails, null is
			// returned but this record stays.
			RestProtoUtil.POST(Accounts.getAccountScheduleDetailsURI(zaid), itemAccount);
			
			TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.PortalBulkUserAddExecutor)
			.submitTask(new PortalBulkUserImportTask(jobID, orgType, appName, zaid, (!zaid.equals(zaaid) ? zaaid : null), zarid, users, message));
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while adding task to the queue", e);
			jobID = null;
		}
		return jobID;
	}
	
	public JSONObject getScheduledJobResult(String zaaid, String jobId) throws IAMException {
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaaid);
		
		if(account == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		String zaid = account.getZaid();
		
		AccountsProto.Account.AccountScheduleDetails schDet = RestProtoUtil.GET(Accounts.getAccountScheduleDetailsURI(zaid, jobId));
		if(schDet != null) {
			if(schDet.getStatus() == AccountsInternalConst.SheduledJobStatus.PROCESSED.getValue()) {
				ByteString resultData = schDet.getResultData();
				// A processed job with no result data reports {"result":"success"}.
				return resultData != null && !resultData.isEmpty() ? (new JSONObject(resultData.toStringUtf8())) : (new JSONObject().put("result", "success"));
			}
			// A job that is still INITED raises CP112. Any other status, or an unknown job, gives
			// null.
			if(schDet.getStatus() == AccountsInternalConst.SheduledJobStatus.INITED.getValue()) {
				throw new IAMException(IAMException.IAMErrorCode.CP112);
			}
		}
		return null;
	}
	
	public Collection<User> getUnapprovedUsers(int orgType, String zaaidOrZsoid, String zaaid, int start, int limit) throws IAMException{
		// start must be at least 0, and limit must be from 1 up to the iterator threshold.
		if(start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold()) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaaid);
		if(account == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		String zaid = account.getZaid();
		// The caller must be a member of the org given by zaaidOrZsoid, and that org must own this
		// portal.
		currentUserMemberCheck(orgType, Util.getLong(zaaidOrZsoid), Util.getLong(zaaid));
		Accounts.UserURI userUri = Accounts.getUserURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 11)).build();
		return ProtoToZliteUtil.toUsers(Util.getLong(zaid), userUri, start, limit);
	}
	
	public List<String> approveClientPortalUsers(int orgType, String zaaidOrZsoid, String zaaid, String[] zuids, boolean approve) throws IAMException{
		// Between 1 and the iterator threshold IDs are accepted, counted before duplicates are
		// removed.
		if(zuids == null || zuids.length == 0 || zuids.length > IAMUtil.getIteratorThreshold()) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaaid);
		if(account == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		String zaid = account.getZaid();
		
		currentUserMemberCheck(orgType, Util.getLong(zaaidOrZsoid), Util.getLong(zaaid));
		
		// Invalid IDs are dropped and duplicates removed, keeping first-seen order.
		ArrayList<String> uniqueZuids = new ArrayList<String>();
		
		for(String zuid : zuids) {
			if(Util.isValid(zuid) && !uniqueZuids.contains(zuid)) {
				uniqueZuids.add(zuid);
			}
		}
		
		List<User> users = Util.USERAPI.getUsersInternal(uniqueZuids);
		
		if(users == null || users.isEmpty()) {
			// When no user is found at all, every passed ID is returned as invalid, duplicates and
			// blanks included.
			return Arrays.asList(zuids);
		}
		
		List<Long> zuidsToUpdates = new ArrayList<Long>(); 
		List<String> invalidZuids = new ArrayList<String>();
		for(User user : users) {
			// Only unapproved users of this portal's zaid are approved or removed. All other found
			// users are reported back as invalid.
			if(zaid.equals(user.getZaid()) && user.isUnapproved()) {
				zuidsToUpdates.add(user.getZUID());
			}
			else {
				invalidZuids.add(user.getZuid());
			}
		}
		
		Accounts.UserURI userURI = Accounts.getUserURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, zuidsToUpdates.toArray())).build();
		
		// Approving sets user status 1 on the matched users. Rejecting deletes them.
		if(approve) {
			RestProtoUtil.PUT(userURI, AccountsProto.Account.User.newBuilder().setUserStatus(1).build());
		}
		else {
			RestProtoUtil.DELETE(userURI);
		}
		
		// null means every found user was processed.
		return (!invalidZuids.isEmpty() ? invalidZuids : null);
	}
	
	/**
	 * Checks that the current user is a member of the org given by zaaidOrZsoid and that this org
	 * lists zaaid among its portals. Each failed check throws its own error code.
	 */
	private void currentUserMemberCheck(int orgType, long zaaidOrZsoid, long zaaid) throws IAMException {
		// -1 is rejected here as the marker for an unusable org ID.
		if(zaaidOrZsoid == -1) {
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}

		User currUser = IAMUtil.getCurrentUser();
		
		if(currUser == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA126);
		}
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		List<Long> zaids = ServiceOrgUtil.getServiceOrgZAIDs(orgType, orgOrgType, zaaidOrZsoid);
		
		// zaaid is boxed to Long, so contains compares by value.
		if(zaids == null || !zaids.contains(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.CP113);
		}
		
		URI memberUri;
		// App account types look up membership under the zaid derived from zaaidOrZsoid. Other
		// types use the service org member URI with the converted org type.
		if(AccountsConstants.OrgType.isAppAccountType(orgType)) {
			String zaid = RestProtoUtil.getZAIDFromZAAID(zaaidOrZsoid);
			memberUri = Accounts.getAccountMemberURI(IAMUtil.getLong(zaid), zaaidOrZsoid, orgType, currUser.getZUID());
		}
		else {
			memberUri = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaidOrZsoid, orgType, currUser.getZUID());
		}
		
		if(RestProtoUtil.GET(memberUri) == null) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
	}
}

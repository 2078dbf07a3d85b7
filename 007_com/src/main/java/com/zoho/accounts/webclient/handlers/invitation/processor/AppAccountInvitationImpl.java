/*
 * Handles an invitation that adds a user to an app account inside an organization, driven by a
 * digest whose JSON args carry the org type, an optional app-account invitation id and a service
 * logo name. The constructor parses those args and resolves orgType. The other methods read the
 * shared invitation field, so it must already hold the invitation before they run.
 * validateAppService sets targetOrg, which validateExistingUser later reads. Failures from the
 * account, org and REST APIs are logged and turned into ICRESTException with a status code and
 * message key, while ICRESTExceptions raised inside are rethrown unchanged.
 */
package com.zoho.accounts.webclient.handlers.invitation.processor;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.Org;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.SignupParams;
import com.zoho.accounts.internal.saml.SamlProviderUtil;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.webclient.handlers.OrgUserInvitationResource;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AppAccountInvitationImpl extends InvitationProcessor{
	private static final Logger LOGGER = Logger.getLogger(AppAccountInvitationImpl.class.getName());
	@Override
	public void handleValidatedDigest() throws ICRESTException {
		try {
			User currentUser=IAMUtil.getCurrentUser();
			long zaid=IAMUtil.getLong(OrgUserInvitationResource.getZaid(digestObj));
			Org org=Util.ORGAPI.getOrg(zaid);
			JSONObject digestJson=new JSONObject(digestObj.getArgsData());
				// Each error below carries the service logo name (empty via optString when the key
				// is absent) and the redirect URL back to the client.
				String[][] customMap=new String[][]{{"service_logo_name",digestJson.optString(AccountsConstants.DigestParams.SERVICE_LOGO_NAME.dbValue())},{"redirect_link",getRedirectURL(digestObj)}};
				if(currentUser != null) {
					// Every branch here ends in throwICRESTException. If the signed-in user owns
					// the invited email, the invitation was already accepted by them; otherwise a
					// different account is signed in, and the message names that account's contact
					// email.
					if(currentUser.containsEmail(digestObj.getEmailId())){
						throwICRESTException(ICRESTErrorCode.MEMBER_ALREADY_EXIST, StatusCode.ORG_USER_INVITATION_USER_ALREADY_MEMBER_IN_ORG, customMap, "IAM.ORGINVITATION.ALREADY_INCLUDED_REDIRECTNOW", IAMEncoder.encodeHTML(org.getOrgName()));
					}
					else{
						throwICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.ORG_USER_INVITATION_USER_ALREADY_MEMBER_IN_ORG, customMap,"IAM.ORGINVITATION.VALIDATED.INCORRECT.USER",currentUser.getContactEmail());
					}
				}
				else{
					// With nobody signed in, the digest is reported as already validated, naming
					// the HTML-encoded org name.
					throwICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.DIGEST_ALREADY_VALIDATED, customMap,"IAM.ORGINVITATION.ALREADY_INCLUDED",IAMEncoder.encodeHTML(org.getOrgName()));
				} 
		}
		catch(ICRESTException e) {
			throw e;
		}
		catch (IAMException e) {
			LOGGER.log(Level.WARNING,"@@@Exception while handling validated digest ",e);
			throwICRESTException(ICRESTErrorCode.GENERAL_ERROR, StatusCode.GENERAL_ERROR,null, "IAM.ERROR.GENERAL");
		}
		
	}
	
	@Override
	public void handlePendingUser() throws ICRESTException {
		
	}
	@Override
	public Invitation getInvitation() throws ICRESTException {
		try {
			String zaid = OrgUserInvitationResource.getZaid(digestObj);
			String emailId = digestObj.getEmailId();
			// The URI selects the invitation by org id and invited email.
			Accounts.InvitationURI invUri = Accounts.getInvitationURI(zaid,emailId);
			AccountsProto.Account.Invitation.InvitationDetails inviDet = null;
			AccountsProto.Account.Invitation inv = null;
			// When the digest names an app-account invitation id, a criteria sub-resource is added
			// so the GET returns only the matching InvitationDetails row.
			if(digestJSON.has(AccountsConstants.DigestParams.APPACCONT_INV_ID.dbValue())){
				invUri.addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(), new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.APPACCOUNT_INVITATION_ID, digestJSON.getString(AccountsConstants.DigestParams.APPACCONT_INV_ID.dbValue())));
			}
			inv = (AccountsProto.Account.Invitation) RestProtoUtil.GET(invUri);
			if(inv == null) {
				return null;
			}
			// Only the first details row is used; with none, null is passed and the Invitation is
			// built without details.
			inviDet = inv.getInvitationDetailsCount() > 0 ? inv.getInvitationDetails(0) : null;
			return ProtoToZliteUtil.toInvitation(zaid, inv, inviDet);

		} catch (IAMException e) {
			LOGGER.log(Level.WARNING,"@@@Exception while fetching invitation ",e);
			throwICRESTException(ICRESTErrorCode.GENERAL_ERROR, StatusCode.GENERAL_ERROR, null,"IAM.ERROR.GENERAL");
		}
		// Reached only if throwICRESTException returns instead of throwing.
		return null;
	}
	
	public AppAccountInvitationImpl(AccountsProto.Account.Digest digestObj){
		this.digestObj=digestObj;
		// Invalid or absent args give an empty JSONObject, so later has/opt lookups fall back to
		// defaults instead of failing; optInt then yields 0 for a missing org type.
		digestJSON = IAMUtil.isValid(digestObj.getArgsData()) ? new JSONObject(digestObj.getArgsData()) : new JSONObject();
		orgType = AccountsConstants.OrgType.valueOf(digestJSON.optInt(AccountsConstants.DigestParams.ORG_TYPE.dbValue()), true, true);
	}
	
	@Override
	public void validateAppService() throws ICRESTException {
		try {
			long zaid = IAMUtil.getLong(OrgUserInvitationResource.getZaid(digestObj));
			// The app-account checks apply only to invitations with an app-account invitation id.
			// The account must exist, be enabled and belong to the digest's org.
			if(IAMUtil.isValid(invitation.getAppaccountInvitationId())) {
				long zaaid = invitation.getZAAID();
				AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType.getType(), zaaid);
				if(appAcc == null || !appAcc.isEnabled()) {
					throwICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.ORG_USER_INVITATION_INACTIVE_APP_SERVICE, null, "IAM.SORGINVITATION.SORG.NOT.ACTIVE", getContactEmail());
				}
				if(appAcc.getZOID() != zaid) {
					throwICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.ORG_USER_INVITATION_INVALID_INVITATION, null, "IAM.ERROR.GENERAL");
				}
			}
			// Loaded for every invitation type; validateExistingUser uses targetOrg for its
			// display name.
			targetOrg = Util.ORGAPI.getOrg(zaid);
		}
		catch(ICRESTException e) {
			throw e;
		}
		catch (IAMException e) {
			LOGGER.log(Level.WARNING,"@@@Exception while validating app account",e); 
			// Error codes AA103 and AA115 map to the inactive-service error; any other code maps
			// to the general error.
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.AA103 || e.getErrorCodeObj() == IAMException.IAMErrorCode.AA115) {
				throwICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.ORG_USER_INVITATION_INACTIVE_APP_SERVICE, null, "IAM.SORGINVITATION.SORG.NOT.ACTIVE", getContactEmail());
			}
			throwICRESTException(ICRESTErrorCode.GENERAL_ERROR, StatusCode.GENERAL_ERROR, null,"IAM.ERROR.GENERAL");
		}
		
	}
	
	@Override
	public boolean updateInvitationStatus(int status) throws ICRESTException {
		try {
			long zaid = IAMUtil.getLong(OrgUserInvitationResource.getZaid(digestObj));
			String emailId = digestObj.getEmailId();
			String invitationId = invitation.getAppaccountInvitationId();
			// The details row is updated first, then the invitation-level status. If the details
			// PUT throws, the invitation-level PUT is skipped.
			if(IAMUtil.isValid(invitationId)) {
				URI uri = Accounts.getInvitationDetailsURI(zaid, emailId, invitationId);
				// Status 1 adds skip.resend.limit.check=true; any other status adds
				// reinvite.restrict=false instead.
				uri = (1 == status) ? uri.addAttribute("skip.resend.limit.check","true") : uri.addAttribute("reinvite.restrict", false);
				RestProtoUtil.PUT(uri, AccountsProto.Account.Invitation.InvitationDetails.newBuilder().setRejectStatus(status).build());
			}
			RestProtoUtil.PUT(Accounts.getInvitationURI(zaid, emailId), AccountsProto.Account.Invitation.newBuilder().setInviteStatus(status).build());
			return true;
		} 
		catch (IAMException e) {
			LOGGER.log(Level.WARNING,"@@@Exception while updating invitation status ",e); 
			throwICRESTException(ICRESTErrorCode.GENERAL_ERROR, StatusCode.GENERAL_ERROR, null,"IAM.ERROR.GENERAL");
		}
		return false;
	}
	
	@Override
	public boolean deleteInvitation() throws ICRESTException {
		try {
			long zaid = IAMUtil.getLong(OrgUserInvitationResource.getZaid(digestObj));
			String emailId = digestObj.getEmailId();
			String invitationId = invitation.getAppaccountInvitationId();
			AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType.getType(), invitation.getZAAID());
			// The bundle type of the app account decides deletion when it exists and is not -1.
			// For example, bundle type -1 or a null account falls back to orgType.getType().
			int serviceType = (appAcc != null && appAcc.getBundleType() != -1) ? appAcc.getBundleType() : orgType.getType();
			// Returns false without deleting when there is no app-account invitation id or the
			// service type is not configured for deletion.
			if(IAMUtil.isValid(invitationId) && Util.toDeleteAcceptInvitation(serviceType)) {
				return RestProtoUtil.DELETE(Accounts.getInvitationDetailsURI(zaid, emailId, invitationId));
			}

		}catch (Exception e) {
			LOGGER.log(Level.WARNING,"@@@Exception while deleting AppAccount invitation : ",e); 
		}		
		return false;
	}
	@Override
	public String getContactEmail() throws ICRESTException{
		// The result is cached in contactEmail, including the empty string, so the lookup runs at
		// most once per instance.
		if(contactEmail != null) {
			return contactEmail;
		}
		try {
			String zuid = invitation.getInvitedBy();
			// When the inviter id is not a valid ZUID, the org contact of the invitation's org is
			// used. If that org is null, the original value is still passed to getUserFromZUID.
			if(!IAMUtil.isValidZid(zuid)) {
				long zoid = invitation.getZOID();
				Org org = Util.ORGAPI.getOrg(zoid);
				if(org != null) {
					zuid = String.valueOf(org.getOrgContact());
				}
			}
			User user = Util.USERAPI.getUserFromZUID(zuid);
			if(user != null && IAMUtil.isValid(user.getContactEmail())) {
				return contactEmail = user.getContactEmail(); 
			} 
			 return contactEmail = "" ; 
		} 
		catch (Exception e) {
			LOGGER.log(Level.WARNING,"@@@Exception while getting contact email",e); 
			throwICRESTException(ICRESTErrorCode.GENERAL_ERROR, StatusCode.GENERAL_ERROR, null,"IAM.ERROR.GENERAL");
		}
		
		return null;
	}
	@Override
	public void addUserToAppService(String zuid) throws ICRESTException {
		try {
			String zaid = OrgUserInvitationResource.getZaid(digestObj);
			String invitationId = invitation.getAppaccountInvitationId();
			if(IAMUtil.isValid(invitationId)) {
				long zaaid = invitation.getZAAID();
				// Defaults to the role named "User" when the invitation has none. The role is
				// fetched by service name, and its zarid is what addMember receives.
				String role = IAMUtil.isValid(invitation.getRoleName()) ? invitation.getRoleName() : "User";
				AppResourceProto.App.Role userRole = (AppResourceProto.App.Role) RestProtoUtil.GET(AppResource.getRoleURI(orgType.getServiceName(), role));
				// Membership is added before the SAML and invitation-details updates, so a failure
				// here skips both.
				Util.appAccountVOAPI.addMember(orgType.getType(), zaaid, IAMUtil.getLong(zuid), userRole.getZarid());
				SamlProviderUtil.addUserToSAMLAppViaInvitation(invitation.getArgsJSON(), zaid,zuid);
				OrgUserInvitationResource.updateAccountInvitationDetails(invitation.getArgsJSON(), zaid,zuid);
			}
		} 
		catch (IAMException e) {
			LOGGER.log(Level.WARNING,"@@@Exception while adding member to app account",e); 
			// AA103, AA115 and AA111 map to the inactive-service error, and AA105 to the
			// invalid-role error. Any other IAMException is only logged, and the method returns
			// normally.
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.AA103 || e.getErrorCodeObj() == IAMException.IAMErrorCode.AA115 || e.getErrorCodeObj() == IAMException.IAMErrorCode.AA111) {
				throwICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.ORG_USER_INVITATION_INACTIVE_APP_SERVICE, null, "IAM.SORGINVITATION.SORG.NOT.ACTIVE", getContactEmail());
			}
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.AA105) {
				throwICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.ORG_USER_INVITATION_INVALID_APP_ACCOUNT_ROLE, null, "IAM.ORG.USER.INVITATION.ERROR.INVALID.ROLE", getContactEmail());
			}
		}
	}
	@Override
	public void validateIP() throws ICRESTException {
		try {
			long zaid = IAMUtil.getLong(OrgUserInvitationResource.getZaid(digestObj));
			String ipaddress=IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
			// The allowed ranges come from the invitation's org role. A null or empty list means
			// no IP restriction applies.
			List<IPRange> allowedIPs = Util.ORGAPI.getAllowedIPsForOrgRole(zaid, invitation.getOrgRole());
			if(allowedIPs != null && !allowedIPs.isEmpty()) {
				// The first range containing the client IP ends the check. For example, with
				// ranges A and B and the IP inside B, the loop returns at B. If no range matches,
				// the call fails with the IP and the encoded contact email.
				for(IPRange aip : allowedIPs) {
					if(aip.isWithinRange(ipaddress)) {
						return;
					}
				}
				throwICRESTException(ICRESTErrorCode.UNAUTHORIZED, StatusCode.ORG_USER_INVITATION_RESTRICTED_IP_RANGE, null,"IAM.ORGINVITATION.RESTRICTED.IPRANGE",ipaddress,IAMEncoder.encodeHTML(getContactEmail()));
			}
		}
		catch(ICRESTException e) {
			throw e;
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING,"@@@Exception while validating ip",e); 
			throwICRESTException(ICRESTErrorCode.GENERAL_ERROR, StatusCode.GENERAL_ERROR, null,"IAM.ERROR.GENERAL");
		}
		
	}
	
	@Override
	public void checkTermsAndCondtions(SignupParams resourceObject) throws ICRESTException {
		
	}
	
	@Override
	public void updateTermsAndConditions(User targetUser, SignupParams resourceObject) throws ICRESTException {
		
	}
	
	@Override
	public void validateInvitation(Invitation invitation, int status) throws ICRESTException {
		try {
			String zaid = OrgUserInvitationResource.getZaid(digestObj);
			// The superclass checks run first. The license check runs only for status 1 and only
			// on invitations with an app-account invitation id.
			super.validateInvitation(invitation, status);
			if(status == 1) { //reject user invitation in case no user license available
				if(IAMUtil.isValid(invitation.getAppaccountInvitationId())) {
					String zaaid = String.valueOf(invitation.getZAAID());
					if(!CSUtil.isUserAvailableInAppAccountLicense(orgType.getServiceName(), zaid, zaaid, true)) {
						// This overload passes no custom map, unlike the other calls in this
						// method.
						throwICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.ORG_USER_INVITATION_APP_ACCOUNT_USER_LIMIT_EXCEEDED, "IAM.ORG.USER.INVITATION.ERROR.MAX.APPACCOUNT.USER.LIMIT.EXCEEDED");
					}
				}
			}
		} catch(ICRESTException e) {
			throw e;
		}
		catch (Exception ex) {
			LOGGER.log(Level.WARNING,"@@@Exception while validating invitation ",ex); 
			if(ex instanceof IAMException) {
				IAMException e = (IAMException) ex;
				// Org error codes O101 and O123 map to the inactive-service error. Every other
				// exception, including other IAMException codes, ends in the general error.
				if(e.getErrorCodeObj() == IAMException.IAMErrorCode.O101 || e.getErrorCodeObj() == IAMException.IAMErrorCode.O123) {
					throwICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.ORG_USER_INVITATION_INACTIVE_APP_SERVICE, null, "IAM.SORGINVITATION.SORG.NOT.ACTIVE", getContactEmail());
				}
			}
			throwICRESTException(ICRESTErrorCode.GENERAL_ERROR, StatusCode.GENERAL_ERROR, null,"IAM.ERROR.GENERAL");
		}
		
	}
	
	@Override
	public void validateExistingUser(User targetUser) throws ICRESTException {
		try {
			super.validateExistingUser(targetUser);
			// Users outside any org pass after the superclass checks. For org users, belonging to
			// a different org than the digest's is refused. The message names the invitee email,
			// both org display names and the current org's contact email, and relies on targetOrg
			// set by validateAppService.
			if(targetUser.isOrgUser()) { //joining another org as user is disallowed
				long currentUserOrgId = IAMUtil.getLong(targetUser.getZoid());
				long currentUserZuid = IAMUtil.getLong(targetUser.getZuid());
				long zaid = IAMUtil.getLong(OrgUserInvitationResource.getZaid(digestObj));
				long zaaid = invitation.getZAAID();
				if(currentUserOrgId != zaid){
					Org currentOrg = Util.ORGAPI.getOrg(currentUserOrgId);
					String currentOrgContactEmail = getOrgContactEmail(currentOrg); 
					throwICRESTException(ICRESTErrorCode.NO_PERMISSION, StatusCode.ORG_USER_INVITATION_USER_BELONGS_TO_ANOTHER_ORG, null, "IAM.ORG.USER.INVITATION.ERROR.CANNOT.JOIN.ANOTHER.ORG", digestObj.getEmailId(), currentOrg.getDisplayName(), targetOrg.getDisplayName(), currentOrgContactEmail);
				}
				else if(IAMUtil.isValid(invitation.getAppaccountInvitationId()) && Util.appAccountVOAPI.isMember(orgType.getType(), zaaid, currentUserZuid)) {
					throwICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS, StatusCode.ORG_USER_INVITATION_USER_ALREADY_MEMBER_IN_ORG, "IAM.ORG.USER.INVITATION.ERROR.USER.ALREADY.JOINED.IN.ORG");
				}
			}
		}
		catch(ICRESTException e) {
			throw e;
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING,"@@@Exception while validating existing user ",e); 
			// Only AA103 maps to the inactive-service error; other codes give the general error.
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.AA103) {
				throwICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.ORG_USER_INVITATION_INACTIVE_APP_SERVICE, null, "IAM.SORGINVITATION.SORG.NOT.ACTIVE", getContactEmail());
			}
			throwICRESTException(ICRESTErrorCode.GENERAL_ERROR, StatusCode.GENERAL_ERROR, null,"IAM.ERROR.GENERAL");
		}
	}
	
	@Override
	public AccountsAuditConstants.AuditSignupType getAuditType() {
		// App-account invitations are audited under the same signup type as org-user invitations.
		return AccountsAuditConstants.AuditSignupType.ORGUSER_INVITATION;
	}

	@Override
	public String getZID() {
		// The identifier reported is the app-account id as a decimal string; for example, ZAAID 42
		// gives "42".
		return ""+invitation.getZAAID();
	}
	
}

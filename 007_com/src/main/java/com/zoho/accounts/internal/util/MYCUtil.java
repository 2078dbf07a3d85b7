/*
 * Handles data-contact invitations for an account or a service org, here called MYC. It converts
 * role flags to and from a bit-set int, checks a signed invitation digest and fills a tag map for
 * rendering, turns MYC error codes into localized REST errors, computes the invitation nonce, and
 * enforces the limits on re-inviting and rejection. The static block sets up ProtoWebToken with
 * PWTHandlerImpl, which getVerifier depends on; a failure there is only logged. Digest checking
 * ties the signed payload to the stored invitation through generateNonceForMYC, so the issuing
 * side and the checking side must hash the same fields.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.VO;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.KYCContact;
import com.zoho.accounts.MYCProto;
import com.zoho.accounts.internal.pwt.PWTHandlerImpl;
import com.zoho.accounts.internal.pwt.ProtoWebToken;
import com.zoho.accounts.webclient.handlers.account.DPAUtil;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.protobuf.InvalidProtocolBufferException;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;

import java.util.BitSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class MYCUtil {
	private static final Logger LOGGER = Logger.getLogger(MYCUtil.class.getName());
	
	/**
	 * The seed feeds generateNonceForMYC; changing it makes every outstanding digest's nonce
	 * mismatch, and such digests are then reported as expired.
	 */
	private static final int MYC_MURMUR_HASH_SEED = 898067077;
	
	static {
		try {
			ProtoWebToken.init(new PWTHandlerImpl());
		}
		catch(IAMException e) {
			LOGGER.log(Level.SEVERE, "@@@Exception occured while initing ProtoWebToken", e);
		}
	}
	
	/**
	 * The ints are compared with the status stored on invitation records.
	 */
	public enum MYCInvitationStatus {
		PENDING(0),
		REJECTED(1);
		
		private int status;
		
		MYCInvitationStatus(int status){
			this.status = status;
		}
		
		public int getStatus() {
			return status;
		}
	}
	
	public enum MYCInvitationInternalHeaderId {
		MYCInvitationWithECDSA(1);
		
		private int headerId;
		
		MYCInvitationInternalHeaderId(int headerId){
			this.headerId = headerId;
		}
		
		public int  getHeaderId() {
			return headerId;
		}
	}
	
	/**
	 * Each true flag sets the bit at that role's type index, and AccountsUtil.toInt packs the
	 * bits; getMYCRolesJSON reverses this.
	 */
	public static int getMYCRolesAsBitSetInt(boolean adr, boolean dpo, boolean pr, boolean bn, boolean sn) {
		BitSet bs = new BitSet();
		if(adr) {
			bs.set(KYCContact.MYCDataRole.ACCOUNT_DISPUTE_RESOLUTION.getType());
		}
		if(dpo) {
			bs.set(KYCContact.MYCDataRole.DATA_PROTECTION_OFFICER.getType());
		}
		if(pr) {
			bs.set(KYCContact.MYCDataRole.PRIVACY_REPRESENTATIVE.getType());
		}
		if(bn) {
			bs.set(KYCContact.MYCDataRole.BREACH_NOTIFICATION.getType());
		}
		if(sn) {
			bs.set(KYCContact.MYCDataRole.SUBPROCESSOR_NOTIFICATION.getType());
		}
		
		return AccountsUtil.toInt(bs);
	}
	
	/**
	 * An input of -1 yields null. Otherwise the result is keyed by each set role's value, with
	 * {"type":2} for notification roles and {"type":1} for the rest. ALL is skipped even when its
	 * bit is set.
	 */
	public static JSONObject getMYCRolesJSON(int roles) {
		if(roles == -1 ) { 
			return null;
		}
		JSONObject json = new JSONObject();
		BitSet bs = AccountsUtil.toBitSet(roles);
		for(KYCContact.MYCDataRole role : KYCContact.MYCDataRole.values()) {
			if(role != KYCContact.MYCDataRole.ALL && bs.get(role.getType())) {
				json.put(role.getValue(), new JSONObject(Map.of("type", role.isNotification() ? 2 : 1)));
			}
		}
		return json;
	}

	/**
	 * Reports everything through tagMap and never throws IAMException, ResourceException or
	 * InvalidProtocolBufferException. On success it adds zid, email_id, org_details, the inviter
	 * fields, the names, zuid and roles, plus org_type on the service-org path. On failure it adds
	 * error_code and error_head, and any tags put earlier stay in the map.
	 */
	public static void validateMYCDigestAndGetData(String digest, Map<String,Object> tagMap) {
		try {
			if(!IAMUtil.isValid(digest)) {
				throw new IAMException(IAMStatusCode.StatusCode.INVALID_DIGEST.getCode(), IAMStatusCode.StatusCode.INVALID_DIGEST.getMessage());
			}
			// The payload comes back only after verification; a null payload is treated the same
			// as an invalid digest.
			byte[] data = ProtoWebToken.getInstance().getVerifier(digest).getValidatedPayload();
			if(data == null) {
				throw new IAMException(IAMStatusCode.StatusCode.INVALID_DIGEST.getCode(), IAMStatusCode.StatusCode.INVALID_DIGEST.getMessage());
			}
			MYCProto.MYCInvitation invitationDetails = MYCProto.MYCInvitation.parseFrom(data);
			// The expiry is in epoch milliseconds, so it is compared directly with the current
			// time.
			if(invitationDetails.getExpiryTime() < System.currentTimeMillis()) {
				throw new IAMException(IAMStatusCode.StatusCode.DIGEST_EXPIRED.getCode(), IAMStatusCode.StatusCode.DIGEST_EXPIRED.getMessage());
			}
			String zid = invitationDetails.getZid();
			String zuid = invitationDetails.getZuid();
			User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zuid);
			JSONObject orgDetails = DPAUtil.getUserOrgDetails(user, zid);
			if(orgDetails == null) {
				throw new IAMException(IAMStatusCode.StatusCode.MYC_INVITATION_DELETED.getCode(), IAMStatusCode.StatusCode.MYC_INVITATION_DELETED.getMessage());
			}
			tagMap.put("zid", zid);
			tagMap.put("email_id", invitationDetails.getEmailId());
			tagMap.put("org_details", orgDetails);
			tagMap.put("inviter_email", user.getContactEmail());
			tagMap.put("inviter_name", user.getFirstName());
			
			// An org type that is present and not -1 selects the service-org invitation; otherwise
			// the account-contact branch runs.
			if(invitationDetails.hasOrgtype() && invitationDetails.getOrgtype() != -1) {
				// SO Contact Invitation
				int orgType = invitationDetails.getOrgtype();
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation invitation = AccountsInternal.getServiceOrgMYCInvitationURI(orgType, zid, zuid, invitationDetails.getEmailId()).GET();
				// With no invitation record, an existing KYC contact means the invitation was
				// already accepted (already validated); otherwise the invitation was deleted.
				if(invitation == null) {
					if(AccountsInternal.getServiceOrgKYCContactURI(invitationDetails.getOrgtype(), zid, zuid, invitationDetails.getEmailId()).GET() != null ) {
						throw new IAMException(IAMStatusCode.StatusCode.DIGEST_ALREADY_VALIDATED.getCode(), IAMStatusCode.StatusCode.DIGEST_ALREADY_VALIDATED.getMessage());
					}
					throw new IAMException(IAMStatusCode.StatusCode.MYC_INVITATION_DELETED.getCode(), IAMStatusCode.StatusCode.MYC_INVITATION_DELETED.getMessage());
				}
				// A rejected invitation cannot be opened again through the same link.
				if(invitation.getStatus() == MYCInvitationStatus.REJECTED.getStatus()) {
					throw new IAMException(IAMStatusCode.StatusCode.DIGEST_ALREADY_VALIDATED.getCode(), IAMStatusCode.StatusCode.DIGEST_ALREADY_VALIDATED.getMessage());
				}
				// Stores the invitation on the current request so later handling in the same
				// request can read it.
				IAMUtil.getCurrentRequest().setAttribute("current_invitation", invitation);
				long nonceIndigest = invitationDetails.getNonce();
				// The nonce is recomputed from the stored record's email, zuid, zid and
				// createdTime. A digest from an earlier record for the same email, whose
				// createdTime differs, fails here and is reported as expired.
				long actualNonce = generateNonceForMYC(invitation.getEmailId(), zuid, zid, invitation.getCreatedTime());
				if(nonceIndigest == actualNonce) {
					tagMap.put("first_name", invitation.getFirstName());
					tagMap.put("last_name", invitation.getLastName());
					tagMap.put("zuid", zuid);
					tagMap.put("org_type", orgType);
					tagMap.put("roles", MYCUtil.getMYCRolesJSON(invitation.getRoles()));
				}
				else {
					throw new IAMException(IAMStatusCode.StatusCode.DIGEST_EXPIRED.getCode(), IAMStatusCode.StatusCode.DIGEST_EXPIRED.getMessage());
				}
			}
			else {
				// Account Contact Invitation
				AccountsProto.Account.AccountKYC.AccountMYCInvitation invitation = Accounts.getAccountMYCInvitationURI(zid, zuid, invitationDetails.getEmailId()).GET();
				if(invitation == null) {
					// Check in Data contacts
					if(Accounts.getAccountKYCContactURI(zid, zuid, invitationDetails.getEmailId()).GET() != null ) {
						throw new IAMException(IAMStatusCode.StatusCode.DIGEST_ALREADY_VALIDATED.getCode(), IAMStatusCode.StatusCode.DIGEST_ALREADY_VALIDATED.getMessage());
					}
					throw new IAMException(IAMStatusCode.StatusCode.MYC_INVITATION_DELETED.getCode(), IAMStatusCode.StatusCode.MYC_INVITATION_DELETED.getMessage());
				}
				if(invitation.getStatus() == MYCInvitationStatus.REJECTED.getStatus()) {
					throw new IAMException(IAMStatusCode.StatusCode.DIGEST_ALREADY_VALIDATED.getCode(), IAMStatusCode.StatusCode.DIGEST_ALREADY_VALIDATED.getMessage());
				}
				IAMUtil.getCurrentRequest().setAttribute("current_invitation", invitation);
				long nonceIndigest = invitationDetails.getNonce();
				long actualNonce = generateNonceForMYC(invitation.getEmailId(), zuid, zid, invitation.getCreatedTime());
				if(nonceIndigest == actualNonce) {
					tagMap.put("first_name", invitation.getFirstName());
					tagMap.put("last_name", invitation.getLastName());
					tagMap.put("zuid", zuid);
					tagMap.put("roles", MYCUtil.getMYCRolesJSON(invitation.getRoles()));
				}
				else {
					throw new IAMException(IAMStatusCode.StatusCode.DIGEST_EXPIRED.getCode(), IAMStatusCode.StatusCode.DIGEST_EXPIRED.getMessage());
				}
			}
		}
		catch(IAMException e) {
			LOGGER.log(Level.SEVERE,"@@Exception occured while fetching the record from the DB",e);
            tagMap.put("error_code", e.getErrorCode());
			tagMap.put("error_head", e.getErrorDescription());
		}
		catch(ResourceException | InvalidProtocolBufferException e ) {
			LOGGER.log(Level.SEVERE,"@@Exception occured while fetching the record from the DB",e);
            tagMap.put("error_code", IAMStatusCode.StatusCode.INVALID_DIGEST.getCode());
			tagMap.put("error_head", IAMStatusCode.StatusCode.INVALID_DIGEST.getMessage());
		}
	}
	
	/**
	 * Always throws a GENERAL_ERROR REST exception. Only the localized_message differs: it is
	 * chosen from the MYC code, and MYC102 and MYC103 share one message. For input that is not an
	 * IAMException it is left null.
	 */
	public static void handleExceptionAndThrowError(ResourceException e) throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		String i18nMsg = null;
		if( e instanceof IAMException ) {
			IAMException ex = (IAMException) e;
			IAMException.IAMErrorCode errorCode = IAMException.IAMErrorCode.getErrorCode(ex.getErrorCode());
			switch( errorCode ) {
				case MYC101: {
					i18nMsg = I18NUtil.getMessage(request, "IAM.PRIVACY.KYC.ALREADY.EMAIL.EXIST");	
					break ;
				}
				case MYC102: {
					i18nMsg = I18NUtil.getMessage(request, "IAM.MYC.INVITATION.COUNT.EXCEEDS.MESSAGE");	
					break ;
				}
				case MYC103: {
					i18nMsg = I18NUtil.getMessage(request, "IAM.MYC.INVITATION.COUNT.EXCEEDS.MESSAGE");	
					break ;
				}
				case MYC104: {
					i18nMsg = I18NUtil.getMessage(request, "IAM.MYC.INVITATION.ACTION.BLOCK.PERIOD.MESSAGE");
					break ;
				}
				default:{
					i18nMsg = I18NUtil.getMessage(request, "IAM.ERROR.GENERAL.UNABLE.TO.PROCESS.REQUEST");
					break;
				}
			}
		}
		throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
		.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
		.addCustomData("localized_message", i18nMsg);
	}
	
	/**
	 * Joins the fields with "#", hashes them with the fixed seed and converts the result to a
	 * long. The same inputs always give the same nonce.
	 */
	public static long generateNonceForMYC(String emailId, String zuid, String zid, long createdTime) {
		return IAMUtil.getLong(CodecUtil.murmurhash_64A(VO.concat("#", emailId, zuid, zid, createdTime), MYC_MURMUR_HASH_SEED));
	}

	/**
	 * For a pending invitation, an invitedCount above myc.reinvite.max.count (default 5) throws
	 * MYC102, so 5 passes and 6 fails. For a rejected one, a rejectedCount at or above
	 * myc.reject.max.count (default 3) throws MYC103. Otherwise action is blocked for
	 * rejectedCount days after lastModifiedTime; for example, a count of 2 blocks until
	 * lastModifiedTime + 172800000 ms.
	 */
	public static void validateMYCInvitationStatus(int status, int invitedCount, int rejectedCount, long lastModifiedTime) throws ResourceException {
		if(status == MYCInvitationStatus.PENDING.getStatus() && invitedCount > (int)AccountsConfiguration.getConfigurationTyped("myc.reinvite.max.count", 5)) { 
			throw new IAMException(IAMException.IAMErrorCode.MYC102);
		}
		else if(status == MYCInvitationStatus.REJECTED.getStatus()) {
			if(rejectedCount >= (int)AccountsConfiguration.getConfigurationTyped("myc.reject.max.count", 3)) {
				throw new IAMException(IAMException.IAMErrorCode.MYC103);
			}
			else if(System.currentTimeMillis() <= (lastModifiedTime + (rejectedCount * 24L * 60 * 60 * 1000))) {
				throw new IAMException(IAMException.IAMErrorCode.MYC104);
			}
		}
	}
	
}

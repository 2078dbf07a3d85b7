package com.zoho.iam2.rest;

import com.adventnet.iam.AppService;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.User;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternal.ServiceOrgInvitationURI;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.util.EmailValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Serves service-org invitations by checking the org and each invitee, packing the extra options
 * into the invitation's args JSON, and posting it over REST as a ServiceOrgInvitation.
 */
public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI {

	private static final Logger LOGGER = Logger
			.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());

	@Override
	public boolean inviteUser(int type,Invitation inv, String clientIP, VOMap<Object> customParam,boolean sendMail, boolean useCallback,boolean skipAddingToServiceOrg,boolean useServiceOrgLogo, String replyToEmail, boolean addUserToOrg, String sOrgName) throws IAMException {
		
		AppService sorg = getAppService(type, inv.getZID());
		
		if ((sorg == null) || (!sorg.isEnabled())) {
			throw new IAMException(IAMErrorCode.SORG111);
		}
		else if (sorg.getParentZaaid() != -1 && sendMail && !Util.ignoreParentForInvite(type)) {
			throw new IAMException(IAMErrorCode.SORG130);
		}
		
		String emailID = inv.getEmailId();
		
		// The user is looked up with the address as given, before any lowercasing.
		User u = Util.USERAPI.getUser(emailID);
		
		boolean isMobileNo = IAMUtil.isValidIAMMobileFormat(emailID);

		if (com.zoho.accounts.internal.util.Util.isValidEmailId(emailID)) {
			// Only the local copy is lowercased for the checks below; the invitation keeps its
			// original case.
			emailID = emailID.toLowerCase();
			// Blocked domains only reject addresses with no existing user, so a known user on a
			// blocked domain can still be invited.
			if ((u == null) && (IAMUtil.isEmailHavingBlockedEmailDomain(emailID) || DCLUtil.isBlockedEmailDomain(emailID))) {
				throw new IAMException(IAMErrorCode.U112, IAMUtil.getBlockedEmailDomainsPattern() +" mail id cannot be added");
			} else if ((emailID.contains("+") && emailID.split("@").length == 2)) {
				if (!EmailValidator
						.isPlusCharacterAllowed(emailID.split("@")[1])) {
					throw new IAMException(IAMErrorCode.U131);
				}
			}
		} else if (!isMobileNo) {
			throw new IAMException(IAMErrorCode.U128, "Invalid mail-id/iamFormatMobileNo "+ emailID);
		}
		

		boolean isValidReplyTo = false;
		// Reply-to is checked only when it is set and differs, ignoring case, from the invitee's
		// own address.
		if ((IAMUtil.isValid(replyToEmail)
				&& !replyToEmail.equalsIgnoreCase(inv.getEmailId()))) {
			isValidReplyTo = checkReplyto(type,sorg.getZid(), replyToEmail);
		}
		JSONObject argsDataObj=null;
		String argsData = inv.getArgsData();
		// Existing args JSON is kept and merged; keys put below overwrite same-named keys from it.
		// Malformed JSON throws JSONException and aborts the invite.
		if (IAMUtil.isValid(argsData)) {
			argsDataObj = new JSONObject(argsData);
		}else{
			argsDataObj = new JSONObject();
		}

		if (skipAddingToServiceOrg) {
			argsDataObj.put("skipAddingToServiceOrg",skipAddingToServiceOrg);
		}
		if (useCallback) {
			argsDataObj.put("callback",useCallback);
		}
		if(inv.getDisplayName() != null){
			argsDataObj.put("DISPLAY_NAME",inv.getDisplayName());
		}
		// -1 means no expiry was given, so the key is left out.
		if (inv.getExpiryDays() != -1) {
			argsDataObj.put("EXPIRY_DAYS",inv.getExpiryDays());
		}
		if (isValidReplyTo) {
			argsDataObj.put("REPLY_TO", replyToEmail);
		}
		if(IAMUtil.isValid(sOrgName)) {
			argsDataObj.put("ORG_NAME", sOrgName);
		}
		if (IAMUtil.isValid(inv.getInvitationLanguage())) {
			argsDataObj.put("invitation_language", inv.getInvitationLanguage());
		}

		// Org addition is best effort: an owner who is missing, not an org user, or not a member
		// only logs a warning and the invite still goes out.
		if (addUserToOrg) {
			User sorgOwner = Util.USERAPI.getUser(sorg.getOwner());
			if (sorgOwner != null) {
				if (sorgOwner.isOrgUser()) {
					if (Util.serviceOrgAPI.isMember(type, inv.getZID(), sorgOwner.getZUID())) {
						argsDataObj.put(AccountsConstants.DigestParams.ADD_TO_ORG.dbValue(), true);
						argsDataObj.put(AccountsConstants.DigestParams.ZOID.dbValue(), sorgOwner.getZoid());
					}else {
						LOGGER.log(Level.WARNING, "Owner not member hence not adding to org");
					}
				}else {
					LOGGER.log(Level.WARNING, "Owner not org user");
				}
			}else {
				LOGGER.log(Level.WARNING, "ServiceOrg owner not present so ignore org addition");
			}
		}
		// Types with app-account support need a role id for the invitation's role; an unknown role
		// fails the whole call.
		if(ServiceOrgUtil.isAppAccountAndExternalSupported(type)) {
			String roleName = inv.getRoleName();
			String zarid=ProtoUtil.getZarid(ServiceOrgUtil.getServiceNameFromOrgType(type, true), roleName);
			if(zarid==null) {
				throw new IAMException(IAMErrorCode.AA105);
			}
			argsDataObj.put("zarid", zarid);
		}
		if(inv.getInvitationTemplateID() > 0) {
			argsDataObj.put("TEMPLATE_ID", inv.getInvitationTemplateID());
		}
		// The merged JSON is written back into the caller's Invitation, and only when it holds at
		// least one key.
		if (argsDataObj.length() > 0) {
			inv.setArgsData(argsDataObj.toString());
		}
		
		int sorgType = ServiceOrgUtil.getconvertedOrgType(type);
		
		ServiceOrgInvitation sorgInv = toServiceOrgInvitation(inv, clientIP);
		ServiceOrgInvitationURI invURI = AccountsInternal.getServiceOrgInvitationURI(Integer.valueOf(sorgType), Long.valueOf(inv.getZID()), Integer.valueOf(type));
		
		
		invURI.addAttribute("send.mail", sendMail ? "true" : "false");
		if(inv.getUserType() == 7){
			invURI.addAttribute("send.default.template", "true");
		}
		if(useServiceOrgLogo){
			// The attribute carries whether a logo exists, not just true.
			invURI.addAttribute("use.appservice.logo",Util.serviceOrgAPI.isServiceOrgLogoExist(type, inv.getZID()));
		}
		JSONObject job = null;
		// Copy failures are logged, not thrown; the invite is still sent.
		if (customParam != null) {
			try {
				Set<String> keys = customParam.keySet();
				job = new JSONObject();
				for (String key : keys) {
					job.put(key, customParam.get(key));
				}
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "Invalid param map", ex);
			}
		}
		if (job != null && job.length() > 0) {
			invURI.addAttribute("CUSTOM_PARAM", job);
		}
		// True only when the POST returns a non-null response.
		return RestProtoUtil.POST(invURI, sorgInv) != null;
	}
	
	/**
	 * Same as the full list form with callback and skip-adding both off.
	 */
	public void inviteUser(int type, List<Invitation> inv, String clientIP,	VOMap<VOMap<Object>> customParams, boolean sendMail) throws IAMException {
		inviteUser(type, inv, clientIP, customParams, sendMail, false, false);
	}

	public void inviteUser(int type, List<Invitation> inv, String clientIP,
			VOMap<VOMap<Object>> customParams, boolean sendMail, boolean useCallback) throws IAMException {
		inviteUser(type, inv, clientIP, customParams, sendMail, useCallback, false);
	}
	
	/**
	 * The org is looked up and checked only from the first invitation's ZID, so an empty list
	 * fails on get(0). The first invalid invitee throws; invitations already posted in the loop
	 * stay sent. Display name, expiry, reply-to and org addition are not applied here.
	 */
	public void inviteUser(int type, List<Invitation> inv, String clientIP,
			VOMap<VOMap<Object>> customParams, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg) throws IAMException {
		
		AppService sorg = getAppService(type, inv.get(0).getZID());
		
		if ((sorg == null) || (!sorg.isEnabled())) {
			throw new IAMException(IAMErrorCode.SORG111);
		}
		else if (sorg.getParentZaaid() != -1 && sendMail && !Util.ignoreParentForInvite(type)) {
			throw new IAMException(IAMErrorCode.SORG130);
		}
		
		int sorgType = ServiceOrgUtil.getconvertedOrgType(type);
		
		for(Invitation invitation: inv) {

			String emailID = invitation.getEmailId();
			
			User u = Util.USERAPI.getUser(emailID);
			
			boolean isMobileNo = IAMUtil.isValidIAMMobileFormat(emailID);

			if (com.zoho.accounts.internal.util.Util.isValidEmailId(emailID)) {
				emailID = emailID.toLowerCase();
				if ((u == null) && (IAMUtil.isEmailHavingBlockedEmailDomain(emailID) || DCLUtil.isBlockedEmailDomain(emailID))) {
					throw new IAMException(IAMErrorCode.U112, IAMUtil.getBlockedEmailDomainsPattern() +" mail id cannot be added");
				}else if ((emailID.contains("+") && emailID.split("@").length == 2)) {
					if (!EmailValidator
							.isPlusCharacterAllowed(emailID.split("@")[1])) {
						throw new IAMException(IAMErrorCode.U131);
					}
				}
			} else if (!isMobileNo) {
				throw new IAMException(IAMErrorCode.U128, "Invalid mail-id/iamFormatMobileNo "+ emailID);
			}

			ServiceOrgInvitationURI invURI = AccountsInternal.getServiceOrgInvitationURI(Integer.valueOf(sorgType), Long.valueOf(invitation.getZID()), Integer.valueOf(type));
			invURI.addAttribute("send.mail", sendMail ? "true" : "false");
			// Custom params are keyed by the invitee address exactly as given, not lowercased.
			VOMap<Object> customParam =  (customParams != null) ? customParams.get(invitation.getEmailId()) : null;
			
			JSONObject argsDataObj=null;
			String argsData = invitation.getArgsData();
			if (IAMUtil.isValid(argsData)) {
				argsDataObj = new JSONObject(argsData);
			}else{
				argsDataObj = new JSONObject();
			}

			if (skipAddingToServiceOrg) {
				argsDataObj.put("skipAddingToServiceOrg",skipAddingToServiceOrg);
			}
			if (useCallback) {
				argsDataObj.put("callback",useCallback);
			}

			if(ServiceOrgUtil.isAppAccountAndExternalSupported(type)) {
				String roleName = invitation.getRoleName();
				String zarid=ProtoUtil.getZarid(ServiceOrgUtil.getServiceNameFromOrgType(type, true), roleName);
				if(zarid==null) {
					throw new IAMException(IAMErrorCode.AA105);
				}
				argsDataObj.put("zarid", zarid);
			}
						
			if(invitation.getInvitationTemplateID() > 0) {
				argsDataObj.put("TEMPLATE_ID", invitation.getInvitationTemplateID());
			}
			if (argsDataObj.length() > 0) {
				invitation.setArgsData(argsDataObj.toString());
			}
			
			JSONObject job = null;
			if (customParam != null) {
				try {
					Set<String> keys = customParam.keySet();
					job = new JSONObject();
					for (String key : keys) {
						job.put(key, customParam.get(key));
					}
				} catch (Exception ex) {
					LOGGER.log(Level.WARNING, "Invalid param map", ex);
				}
			}
			if (job != null && job.length() > 0) {
				invURI.addAttribute("CUSTOM_PARAM", job);
			}
			ServiceOrgInvitation sorgInv = toServiceOrgInvitation(invitation, clientIP);
			// The POST response is ignored.
			RestProtoUtil.POST(invURI, sorgInv);
		}
	}
	
	@Override
	public Map<String,List<String>> inviteUsers(int type, List<Invitation> inv,
			String clientIP, VOMap<VOMap<Object>> customParams, boolean sendMail) throws IAMException {
		return inviteUsers(type, inv, clientIP, customParams, sendMail, false, false);
	}

	public Map<String,List<String>> inviteUsers(int type, List<Invitation> inv,
			String clientIP, VOMap<VOMap<Object>> customParams, boolean sendMail, boolean useCallback) throws IAMException {
		return inviteUsers(type, inv, clientIP, customParams, sendMail, useCallback, false);
	}

	public Map<String,List<String>> inviteUsers(int type, List<Invitation> inv,
			String clientIP, VOMap<VOMap<Object>> customParams, boolean sendMail, boolean useCallback,
			boolean skipAddingToServiceOrg) throws IAMException {
		return inviteUsers(type, inv, clientIP, customParams, sendMail, useCallback, skipAddingToServiceOrg, false);
	}

	public Map<String,List<String>> inviteUsers(int type, List<Invitation> inv,
			String clientIP, VOMap<VOMap<Object>> customParams, boolean sendMail, boolean useCallback,
			boolean skipAddingToServiceOrg, boolean useServiceOrgLogo) throws IAMException {
		return inviteUsers(type, inv, clientIP, customParams, sendMail, useCallback, skipAddingToServiceOrg, useServiceOrgLogo, null, false);
	}

	public Map<String,List<String>> inviteUsers(int type, List<Invitation> inv,
			String clientIP, VOMap<VOMap<Object>> customParams, boolean sendMail, boolean useCallback,
			boolean skipAddingToServiceOrg, boolean useServiceOrgLogo, String replyToEmail) throws IAMException {
		return inviteUsers(type, inv, clientIP, customParams, sendMail, useCallback, skipAddingToServiceOrg, useServiceOrgLogo, replyToEmail, false);
	}
	
	/**
	 * Returns null for a null or empty list. Invitees are not email-checked here; each one lands
	 * in the result under "SUCCESS" or under an error code, so one failure does not stop the
	 * batch.
	 */
	public Map<String,List<String>> inviteUsers(int type, List<Invitation> inv,
			String clientIP, VOMap<VOMap<Object>> customParams, boolean sendMail, boolean useCallback,
			boolean skipAddingToServiceOrg, boolean useServiceOrgLogo, String replyToEmail, boolean addUserToOrg) throws IAMException {
		
		if(inv==null || inv.isEmpty()) {
			return null;
		}
		
		AppService sorg = getAppService(type, inv.get(0).getZID());
		
		if ((sorg == null) || (!sorg.isEnabled())) {
			throw new IAMException(IAMErrorCode.SORG111);
		}
		else if (sorg.getParentZaaid() != -1 && sendMail && !Util.ignoreParentForInvite(type)) {
			throw new IAMException(IAMErrorCode.SORG130);
		}
		
		int sorgType = ServiceOrgUtil.getconvertedOrgType(type);
		
		Map<String,List<String>> result = new HashMap<String,List<String>>();
		
		String zoid = null; 
		// The owner's org is resolved once for the whole batch; a null zoid disables org addition
		// for every invitee.
		if(addUserToOrg) {
			User sorgOwner = Util.USERAPI.getUser(sorg.getOwner());
			if (sorgOwner != null) {
				if (sorgOwner.isOrgUser()) {
					if (Util.serviceOrgAPI.isMember(type, inv.get(0).getZID(), sorgOwner.getZUID())) {
						zoid = sorgOwner.getZoid();
					}else {
						LOGGER.log(Level.WARNING, "Owner not member hence not adding to org");
					}
				}else {
					LOGGER.log(Level.WARNING, "Owner not org user");
				}
			}else {
				LOGGER.log(Level.WARNING, "ServiceOrg owner not present so ignore org addition");
			}
		}
		boolean isLogoExist = false;
		if(useServiceOrgLogo){
			// The logo check runs once, against the org found from the first invitation.
			isLogoExist = Util.serviceOrgAPI.isServiceOrgLogoExist(type, sorg.getZID());
		}
		
		boolean isValidReplyTo = checkReplyto(type,sorg.getZid(), replyToEmail);
		
		for(Invitation invitation: inv) {

			ServiceOrgInvitationURI invURI = AccountsInternal.getServiceOrgInvitationURI(Integer.valueOf(sorgType), Long.valueOf(invitation.getZID()), Integer.valueOf(type));
			invURI.addAttribute("send.mail", sendMail ? "true" : "false");

			if(isLogoExist){
				invURI.addAttribute("use.appservice.logo",true);
			}
			
			VOMap<Object> customParam =  (customParams != null) ? customParams.get(invitation.getEmailId()) : null;
			
			JSONObject argsDataObj=null;
			String argsData = invitation.getArgsData();
			if (IAMUtil.isValid(argsData)) {
				argsDataObj = new JSONObject(argsData);
			}else{
				argsDataObj = new JSONObject();
			}

			if (skipAddingToServiceOrg) {
				argsDataObj.put("skipAddingToServiceOrg",skipAddingToServiceOrg);
			}
			if (useCallback) {
				argsDataObj.put("callback",useCallback);
			}
			if(invitation.getDisplayName() != null){
				argsDataObj.put("DISPLAY_NAME",invitation.getDisplayName());
			}
			if (invitation.getExpiryDays() != -1) {
				argsDataObj.put("EXPIRY_DAYS",invitation.getExpiryDays());
			}
			// Reply-to is checked once for the batch but skipped for the invitee whose own address
			// it is.
			if (isValidReplyTo && !replyToEmail.equalsIgnoreCase(invitation.getEmailId())) {
				argsDataObj.put("REPLY_TO", replyToEmail);
			}
			
			if(addUserToOrg && IAMUtil.isValid(zoid)) {
				argsDataObj.put(AccountsConstants.DigestParams.ADD_TO_ORG.dbValue(), true);
				argsDataObj.put(AccountsConstants.DigestParams.ZOID.dbValue(), zoid);
			}

			if(ServiceOrgUtil.isAppAccountAndExternalSupported(type)) {
				String roleName = invitation.getRoleName();
				String zarid=ProtoUtil.getZarid(ServiceOrgUtil.getServiceNameFromOrgType(type, true), roleName);
				// A role with no id is recorded under AA105 and the invitation is skipped rather
				// than thrown.
				if(zarid==null) {
					if(!result.containsKey(IAMErrorCode.AA105.getErrorCode())){
						result.put(IAMErrorCode.AA105.getErrorCode(), new ArrayList<String>());
					}
					result.get(IAMErrorCode.AA105.getErrorCode()).add(invitation.getEmailId());
					// no valid role for this invitation, so it is not sent
					continue;
				}
				argsDataObj.put("zarid", zarid);
			}
			if(invitation.getInvitationTemplateID() > 0) {
				argsDataObj.put("TEMPLATE_ID", invitation.getInvitationTemplateID());
			}
			if (argsDataObj.length() > 0) {
				invitation.setArgsData(argsDataObj.toString());
			}
			
			JSONObject job = null;
			if (customParam != null) {
				try {
					Set<String> keys = customParam.keySet();
					job = new JSONObject();
					for (String key : keys) {
						job.put(key, customParam.get(key));
					}
				} catch (Exception ex) {
					LOGGER.log(Level.WARNING, "Invalid param map", ex);
				}
			}
			if (job != null && job.length() > 0) {
				invURI.addAttribute("CUSTOM_PARAM", job);
			}
			
			// Only building the proto and the POST are caught; an exception before this point,
			// such as bad args JSON, aborts the remaining batch.
			try {
				ServiceOrgInvitation sorgInv = toServiceOrgInvitation(invitation, clientIP);
				RestProtoUtil.POST(invURI, sorgInv);
				if(!result.containsKey("SUCCESS")){
					result.put("SUCCESS", new ArrayList<String>());
				}
				result.get("SUCCESS").add(invitation.getEmailId());
			} catch (Exception ex) {
				LOGGER.log(Level.INFO,"Exception while invite user in sorg {0}, email {1} -- {2}", new Object[]{invitation.getZSOID(),invitation.getEmailId(),ex});
				// Non-IAM errors are grouped by message; a null message becomes a null key, which
				// HashMap accepts.
				String exCode = ex instanceof IAMException ? ((IAMException)ex).getErrorCode() : ex.getMessage();
				if(!result.containsKey(exCode)){
					result.put(exCode, new ArrayList<String>());
				}
				result.get(exCode).add(invitation.getEmailId());
			}
		}
		return result;
	}
	
	@Override
	public Invitation getInvitation(int orgType, long zsoid, String emailId) throws IAMException {
		
		AppService sorg = getAppService(orgType, zsoid);
		
		if ((sorg == null) || (!sorg.isEnabled())) {
			throw new IAMException(IAMErrorCode.SORG111);
		}
		
		int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		
		ServiceOrgInvitationURI invURI = AccountsInternal.getServiceOrgInvitationURI(Integer.valueOf(sorgType), Long.valueOf(zsoid), Integer.valueOf(orgType), emailId);
		// The email is part of the URI, so this fetches that single invitation.
		ServiceOrgInvitation proto = (ServiceOrgInvitation)RestProtoUtil.GET(invURI);
		return ProtoToZliteUtil.toInvitation(proto);
	}

	public List<Invitation> getInvitations(int orgType, long zsoid) throws IAMException {
		
		AppService sorg = getAppService(orgType, zsoid);
		
		if ((sorg == null) || (!sorg.isEnabled())) {
			throw new IAMException(IAMErrorCode.SORG111);
		}
		
		int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		
		ServiceOrgInvitationURI invURI = AccountsInternal.getServiceOrgInvitationURI(Integer.valueOf(sorgType), Long.valueOf(zsoid), Integer.valueOf(orgType));
		ServiceOrgInvitation[] protos = (ServiceOrgInvitation[]) RestProtoUtil.GETS(invURI);
		// A null fetch returns null, not an empty list; otherwise one Invitation per proto, in the
		// same order.
		if(protos == null) {
			return null;
		}else {
			ArrayList<Invitation> inv = new ArrayList<Invitation>(protos.length);
			for(ServiceOrgInvitation sorgInv : protos) {
				inv.add(ProtoToZliteUtil.toInvitation(sorgInv));
			}
			return inv;
		}
	}
}

package com.zoho.iam2.rest;
import com.adventnet.iam.AppService;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.InvitationDetails;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.EmailValidator;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI
{
	
	 private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());
	 
	
	/**
	 * Every per-invitation failure goes into the returned map under its error code and does not
	 * throw. Successful emails go under "SUCCESS". Only batch-wide checks throw. The first
	 * invitation's ZID and ZSOID stand for the whole batch, so all invitations must target the
	 * same service org.
	 */
	public Map<String, List<String>> inviteUsers(int type, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParams, boolean sendMail,boolean useCallback, boolean skipAddingToServiceOrg,boolean useServiceOrgLogo,String replyToEmail, boolean addUserToOrg, boolean preCallback) throws IAMException 
	{
		if(!IAMUtil.isValidCollection(invitations))
		{
        	LOGGER.log(Level.WARNING, "Invalid invitation param passed", invitations);
        	 
            throw new IAMException(IAMException.IAMErrorCode.Z101,"Invalid invitations");
		}
		
		// More than 100 invitations is only logged, unless "invites.limit.validate" is "true" for
		// the service. If the service name lookup fails, the config is still read with a null
		// name.
		if(invitations.size() > 100)
		{
			String serviceName = null;
			
			try
			{
				serviceName = ProtoUtil.getServiceNameByType(type);
			}
			catch (IAMException e) 
			{
				LOGGER.log(Level.WARNING, "Exception while getting service name while invite users : Ex :: ",e);
			}
			
			if("true".equals(AppConfiguration.getInstance(serviceName).getAccountsValueIfNull("invites.limit.validate","false")))
			{
				throw new IAMException(IAMErrorCode.U122);
			}
			
			LOGGER.log(Level.INFO,"Maximum invitation size reached : ORG_TYPE : {0}, ZSOID : {1}, INVITATIONS_SIZE : {2}",new Object[]{type,invitations.get(0).getZID(),invitations.size()});
		}
		
		validateCurrentUserForInvite(type, invitations.get(0).getZSOID());
		
		if(addUserToOrg && !Util.isOrgConversionSupportedService(type))
		{
			throw new IAMException(IAMErrorCode.SORG161);
		}
		
		if(sendMail)
		{
			LOGGER.log(Level.FINE, "Invitation Mail send as true");
		}
		
		AppService sorg = AppModelUtil.checkAndGetAppService(type, invitations.get(0).getZID());
		
		if(sorg == null || !sorg.isEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		}
		
		// A child org (parent zaaid other than -1) may not send invitation mails unless the
		// service is set to ignore the parent.
		if(sorg.getParentZaaid() != -1 && sendMail && !Util.ignoreParentForInvite(type))
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG130);
		}

		int sorgType = ServiceOrgUtil.getconvertedOrgType(type);
		Map<String,List<String>> result = new HashMap<String,List<String>>();
		
		String zoid = null;
		
		if(addUserToOrg)
		{
			zoid = getSorgOwnerZOID(type,String.valueOf(invitations.get(0).getZID()),String.valueOf(sorg.getOwner()));
		}
		
		// The logo existence lookup runs only when the caller asks for the service org logo.
		boolean isLogoExist = useServiceOrgLogo ? Util.serviceOrgAPI.isServiceOrgLogoExist(type,sorg.getZID()) : false;
		
		boolean isValidReplyTo = checkReplyto(type, sorg.getZid(), replyToEmail);
		
		// Whether signup is allowed is read once for the whole batch.
		boolean isSignupAllowed = DataHandler.getInstance().isSignupAllowed();
		
		for(Invitation invitation : invitations)
		{
			String emailID = invitation.getEmailId();
			User user = Util.USERAPI.getUser(emailID);
			
			// Checks for an unregistered invitee. A later check overwrites SIGNUP101, so each
			// email lands in exactly one error bucket. A valid address is still invited when
			// signup is allowed.
			if(user == null)
			{
				String errorCode = null;

				if(!isSignupAllowed)
				{
					errorCode = IAMErrorCode.SIGNUP101.getErrorCode();
				}

				if(com.zoho.accounts.internal.util.Util.isValidEmailId(emailID))
				{
					// From here on, the lowercased form is what the result map records and what
					// the custom params are looked up by.
					emailID = emailID.toLowerCase();
					
					if(IAMUtil.isEmailHavingBlockedEmailDomain(emailID) || DCLUtil.isBlockedEmailDomain(emailID))
					{
						errorCode = IAMErrorCode.U112.getErrorCode();
					}
					else if(emailID.contains("+") && emailID.split("@").length == 2 && !EmailValidator.isPlusCharacterAllowed(emailID.split("@")[1]))
					{
						errorCode = IAMErrorCode.U131.getErrorCode();
					}
				}
				else if(!IAMUtil.isValidIAMMobileFormat(emailID))
				{
					errorCode = IAMErrorCode.U128.getErrorCode();
				}

				if(errorCode != null)
				{
					if(!result.containsKey(errorCode))
					{
						result.put(errorCode, new ArrayList<String>());
					}

					result.get(errorCode).add(emailID);

					continue;
				}
			}
			
			AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(sorgType, invitation.getZID(),type);
			
			// Adding in a member-addition mode needs an existing account whose org membership has
			// user status 3. Otherwise the email gets U107 or SORG103.
			if(invitation.getMemberAdditionMode() != 0) 
			{
				String errorCode = null;

				if(user == null)
				{
					errorCode = IAMErrorCode.U107.getErrorCode();
				}
				else
				{
					ServiceOrgMember member = Util.serviceOrgAPI.getMember(type, invitation.getZID(), user.getZUID());

					if(member == null || member.getUserStatus() != 3)
					{
						errorCode = IAMErrorCode.SORG103.getErrorCode();
					}
				}

				if(errorCode != null)
				{
					if(!result.containsKey(errorCode))
					{
						result.put(errorCode, new ArrayList<String>());
					}

					result.get(errorCode).add(emailID);

					continue;
				}
			}

			invUri.addAttribute("send.mail", sendMail ? "true" : "false");
			
			if(isLogoExist)
			{
				invUri.addAttribute("use.appservice.logo", true);
			}

			VOMap<Object> customParam = customParams != null ? customParams.get(emailID) : null;

			JSONObject argsDataObj = null;

			String argsData = invitation.getArgsData();
			
			if(IAMUtil.isValid(argsData))
			{
				argsDataObj = new JSONObject(argsData);
			}
			else
			{
				argsDataObj = new JSONObject();
			}
			
			if(skipAddingToServiceOrg)
			{
				argsDataObj.put("skipAddingToServiceOrg", skipAddingToServiceOrg);
			}

			if(useCallback)
			{
				argsDataObj.put("callback", useCallback);
			}
			
			if(preCallback)
			{
				argsDataObj.put("precallback", preCallback);
			}
			
			if(invitation.getDisplayName() != null)
			{
				argsDataObj.put("DISPLAY_NAME", invitation.getDisplayName());
			}

			if(invitation.getExpiryDays() != -1)
			{
				argsDataObj.put("EXPIRY_DAYS", invitation.getExpiryDays());
			}
			
			// An invitee who is the reply-to address gets no REPLY_TO of their own.
			if(isValidReplyTo && !replyToEmail.equalsIgnoreCase(emailID))
			{
				argsDataObj.put("REPLY_TO", replyToEmail);
			}
			
			if(IAMUtil.isValid(invitation.getInvitationLanguage()))
			{
				argsDataObj.put("invitation_language", invitation.getInvitationLanguage());
			}
			if(invitation.getMemberAdditionMode() != 0)
			{
				argsDataObj.put("member_addition_mode", invitation.getMemberAdditionMode());
			}
			// Adding to the owner's org applies only in the default addition mode, and only when
			// the owner's ZOID was resolved.
			if(invitation.getMemberAdditionMode() ==0 && addUserToOrg && IAMUtil.isValid(zoid))
			{
				argsDataObj.put(AccountsConstants.DigestParams.ADD_TO_ORG.dbValue(), true);
				argsDataObj.put(AccountsConstants.DigestParams.ZOID.dbValue(), zoid);
			}

			
			// The role name is resolved to a zarid for services with app accounts. A null zarid
			// records the email under AA105.
			if(ServiceOrgUtil.isAppAccountAndExternalSupported(type))
			{
				String roleName = invitation.getRoleName();
				String zarid = ProtoUtil.getZarid(ServiceOrgUtil.getServiceNameFromOrgType(type,true), roleName);
				
				if(zarid == null)
				{
					if(!result.containsKey(IAMErrorCode.AA105.getErrorCode()))
					{
						result.put(IAMErrorCode.AA105.getErrorCode(), new ArrayList<String>());						
					}

					result.get(IAMErrorCode.AA105.getErrorCode()).add(emailID);
				}
				
				argsDataObj.put("zarid", zarid);
			}
			
			if(invitation.getInvitationTemplateID() > 0)
			{
				argsDataObj.put("TEMPLATE_ID", invitation.getInvitationTemplateID());
			}
			
			// Stored args data is replaced only when there is something to write, so an invitation
			// with no extras keeps its original value.
			if(argsDataObj.length() > 0)
			{
				invitation.setArgsData(argsDataObj.toString());
			}
			
			JSONObject job = null;
			
			try
			{
				// Invalid custom params skip the POST for this email only.
				job = AppModelUtil.validateCustomParams(type, sorg.getZid(), customParam);
			}
			catch(Exception e)
			{
				// A HashMap accepts a null key, so an exception with no message is grouped under
				// null.
				String errorKey = e instanceof IAMException ? ((IAMException)e).getErrorCode() : e.getMessage();

				if(!result.containsKey(errorKey))
				{
					result.put(errorKey, new ArrayList<String>());
				}
				
				result.get(errorKey).add(emailID);
				
				continue;
			}
			
			if(job != null && job.length() > 0)
			{
				invUri.addAttribute("CUSTOM_PARAM", job);
			}
			
			try
			{
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation inv = toServiceOrgInvitation(invitation,ipAddress,sendMail);
				
				RestProtoUtil.POST(invUri, inv);
				
				if(!result.containsKey("SUCCESS"))
				{
					result.put("SUCCESS", new ArrayList<String>());
				}
				
				result.get("SUCCESS").add(emailID);
			}
			catch(Exception ex)
			{
				LOGGER.log(Level.INFO, "Exception while invite user in sorg {0}, email {1} -- {2}",new Object[]{invitation.getZSOID(),emailID,ex});
				
				String errorKey = ex instanceof IAMException ? ((IAMException)ex).getErrorCode() : ex.getMessage();

				if(!result.containsKey(errorKey))
				{
					result.put(errorKey, new ArrayList<String>());
				}
				
				result.get(errorKey).add(emailID);
			}
			
		}
		
		return result;
	}
	
	@Override
	public Invitation getInvitation(int orgType, long zsoid, String emailId) throws IAMException
	{
		
		AppService sorg = AppModelUtil.checkAndGetAppService(orgType, zsoid);
		
		validateServiceOrgStatus(sorg);
		
		int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation inv = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation)RestProtoUtil.GET(AccountsInternal.getServiceOrgInvitationURI(sorgType,zsoid,orgType,emailId));

		return ProtoToZliteUtil.toInvitation(inv);
	}
	
	@Override
	public List<Invitation> getInvitations(int orgType, long zsoid) throws IAMException 
	{
		return getInvitations(orgType, String.valueOf(zsoid), -1);
	}
	
	/**
	 * Status -1 lists all invitations and 0 or 1 filters on IS_ACTIVE. Any other value returns
	 * null. An empty result is also returned as null, never as an empty list.
	 */
	public List<Invitation> getInvitations(int orgType, String zsoid,int status) throws IAMException
	{
		AppService sorg = AppModelUtil.checkAndGetAppService(orgType, IAMUtil.getLong(zsoid));
		
		validateServiceOrgStatus(sorg);

		Criteria invCrt = null;
		
		if(status == 1 || status == 0)
		{
			invCrt = new Criteria(AccountsInternal.RESOURCE.SERVICEORGINVITATION.IS_ACTIVE, status);
		}
		else if(status != -1)
		{
			LOGGER.log(Level.INFO,"InValid serviceorg invitation status passed while getinvitations. ORG_TYPE {0} :: ZSOID {1} :: STATUS {2}",new Object[]{orgType,zsoid,status});
			return null;
		}
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		
		URI invUri = AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid,orgType);
		
		if(invCrt != null)
		{
			invUri.getQueryString().setCriteria(invCrt);
		}

		ArrayList<Invitation> invList = new ArrayList<Invitation>();

		// The invitation URI is paged, and each call to next fetches one batch until no pages
		// remain.
		while(invUri.hasNext())
		{
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation[] invs = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation[]) RestProtoUtil.next(invUri);

			if(invs != null)
			{
				for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation inv : invs)
				{
					invList.add(ProtoToZliteUtil.toInvitation(inv));
				}
			}
		}

		return invList.isEmpty() ? null : invList;
		
	}
	

	/**
	 * Returns false when there is no invitation, when its status is not 0, or when the PUT fails.
	 * Returns true without a PUT when the active flag already matches.
	 */
	public boolean updateInvitationStatus(int orgType, String zsoid, String emailId, boolean invitationStatus) throws IAMException{
		AppService sorg = AppModelUtil.checkAndGetAppService(orgType, IAMUtil.getLong(zsoid));
		
		validateServiceOrgStatus(sorg);

		
		Invitation inv = Util.serviceOrgAPI.getInvitation(orgType, IAMUtil.getLong(zsoid), emailId);
		
		if(inv == null || inv.getStatus() != 0)
		{
			return false;
		}
		else if(inv.isActive() == invitationStatus)
		{
			return true;
		}
		
		int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(sorgType, zsoid, orgType,emailId);
		// Only the active flag is set, so the PUT carries just that field.
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation invObj = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.newBuilder().setIsActive(invitationStatus ? 1 : 0).build();
		
		try
		{
			RestProtoUtil.PUT(invUri,invObj);
		}
		catch (Exception e) 
		{
			// The email is morphed before logging.
			LOGGER.log(Level.WARNING,"Exception during invitation status update zsoid {0}, email_id {1}, Ex {2}",new Object[]{zsoid,SigninUtil.getMorphedEmail(emailId),e});
			return false;
		}
		
		return true;
	}
	
	/**
	 * Accepts either an email address or an IAM-format mobile number; anything else gets U128.
	 */
	public List<InvitationDetails> getUserInvitedOrgDetails( int orgType,String emailId, int inviteStatus )throws IAMException {
		
		if(!(IAMUtil.isValidEmailId(emailId)) && !(IAMUtil.isValidIAMMobileFormat(emailId))){
			throw new IAMException (IAMErrorCode.U128,"Invalid mail-id/iamFormatMobileNo :: "+emailId );
		}
		return _getServiceOrgInvitedDetails(orgType, new String[]{emailId}, inviteStatus);
	}
	
	/**
	 * Looks up invitations sent to any of the current user's confirmed emails. ACL01 is thrown
	 * when there is no current user.
	 */
	public List<InvitationDetails> getCurrentUserInvitedOrgDetails( int orgType,int inviteStatus )throws IAMException {
		User user = IAMUtil.getCurrentActualUser();
		
		if(user == null){
			throw new IAMException ( IAMErrorCode.ACL01);
		}
		
		ArrayList<UserEmail> userEmails = user.getConfirmedEmailIds();
		String emails[] = new String[userEmails.size()];
		int i = 0;
		for(UserEmail userEmail : userEmails){
			emails[i] = userEmail.getEmailId();
			i++;
		}
		return _getServiceOrgInvitedDetails(orgType, emails, inviteStatus);
	}
	
	public List<InvitationDetails> _getServiceOrgInvitedDetails( int orgType,String[] emails, int inviteStatus )throws IAMException {
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		// A converted type of -1 marks an org type without invited-org details.
		if(orgOrgType == -1){ 
			throw new IAMException (IAMErrorCode.AA115);
		}
		 
		// The filter uses the caller's org type, while the URI uses the converted type.
		Criteria criteria = new Criteria(AccountsInternal.RESOURCE.INVITEDORGDETAILS.ORG_TYPE, orgType)
							.and ( new Criteria (AccountsInternal.RESOURCE.INVITEDORGDETAILS.EMAIL_ID, Criteria.Comparator.IN, emails) );

		// An invite status of -1 means no status filter.
		if(inviteStatus != -1){
			criteria = criteria.and ( new Criteria (AccountsInternal.RESOURCE.INVITEDORGDETAILS.STATUS, inviteStatus) );
		}
		
    	AccountsInternal.InvitedOrgDetailsURI uri =  AccountsInternal.getInvitedOrgDetailsURI(orgOrgType).getQueryString().setCriteria(criteria).build() ;
    	
    	AccountsInternalProto.ServiceOrgType.InvitedOrgDetails[] invitedOrgDetails = ( AccountsInternalProto.ServiceOrgType.InvitedOrgDetails[] ) RestProtoUtil.GETS(uri);

		if(invitedOrgDetails == null){
			return null;
		}
		
		List<InvitationDetails> invitationDetails = new ArrayList<InvitationDetails>(invitedOrgDetails.length);
		
		for(AccountsInternalProto.ServiceOrgType.InvitedOrgDetails orgDetails : invitedOrgDetails)
		{
			invitationDetails.add(ProtoToZliteUtil.toInvitationDetails(orgDetails));
		}
		
		return invitationDetails;
	}
	
	/**
	 * Each map value is a comma-separated list of ZSOIDs for that email, for example "11,12"
	 * matches orgs 11 and 12. One GETS request is made per email. Returns null when nothing
	 * matches.
	 */
	public List<InvitationDetails> _getServiceOrgInvitedDetails( int orgType,HashMap<String,String> emailZsoids, int inviteStatus )throws IAMException {
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		if(orgOrgType == -1){ 
			throw new IAMException (IAMErrorCode.AA115);
		}
		
		if( emailZsoids == null || emailZsoids.size() < 0){
			return null;
		}
		List<InvitationDetails> invitationDetails = new ArrayList<InvitationDetails>();
		Criteria criteria= null;
		for(String emailId:emailZsoids.keySet()){
			String zsoidsStr = emailZsoids.get(emailId);
			String zsoids[] = zsoidsStr.split(",") ;
			
			criteria = new Criteria (AccountsInternal.RESOURCE.INVITEDORGDETAILS.EMAIL_ID, emailId)
					.and ( new Criteria (AccountsInternal.RESOURCE.INVITEDORGDETAILS.ORG_ID, Criteria.Comparator.IN, zsoids) );
			
			if(inviteStatus != -1){
				criteria = criteria.and ( new Criteria (AccountsInternal.RESOURCE.INVITEDORGDETAILS.STATUS, inviteStatus) );
			}
			
	    	AccountsInternal.InvitedOrgDetailsURI uri =  AccountsInternal.getInvitedOrgDetailsURI(orgOrgType).getQueryString().setCriteria(criteria).build() ;
	    	
	    	AccountsInternalProto.ServiceOrgType.InvitedOrgDetails[] invitedOrgDetails = ( AccountsInternalProto.ServiceOrgType.InvitedOrgDetails[] ) RestProtoUtil.GETS(uri);
	    	
			if(invitedOrgDetails != null){
				for(AccountsInternalProto.ServiceOrgType.InvitedOrgDetails orgDetails : invitedOrgDetails)
				{
					invitationDetails.add(ProtoToZliteUtil.toInvitationDetails(orgDetails));
				}
			}
		}
		
		return invitationDetails.isEmpty() ? null : invitationDetails;
	}
	
	/**
	 * A blank new value never counts as a change. A non-blank one counts when the old value is
	 * null or differs ignoring case.
	 */
	private boolean isChangeinValue(String newValue,String oldValue)
	{
		if(!IAMUtil.isValid(newValue))
		{
			return false;
		}
		if(oldValue == null)
		{
			return true;
		}
		return !oldValue.equalsIgnoreCase(newValue);
	}

}

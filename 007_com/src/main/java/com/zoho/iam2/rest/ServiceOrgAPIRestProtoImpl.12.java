package com.zoho.iam2.rest;
import com.adventnet.iam.AppService;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.resource.Criteria;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI //No I18N
{
	

	private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName()); //No I18N

	
	/**
	 * Builds the proto invitation with status 0; optional text fields are copied only when
	 * non-null.
	 */
	private AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation toServiceOrgInvitation(Invitation invitation, String ipAddress, boolean sendMail) throws IAMException
	{
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.Builder inv = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.newBuilder()
		.setEmailId(invitation.getEmailId())
		.setUserType(invitation.getUserType())
		.setStatus(0);


		int userRole = invitation.getOrgRole();
		// Only roles from NORMAL to ADMIN are copied; -1 means no role was given and leaves the
		// role unset.
		if((userRole >= AppServiceMember.UserRole.NORMAL.getRoleInt() && userRole <= AppServiceMember.UserRole.ADMIN.getRoleInt()))
		{
			inv.setUserRole(userRole);
		}
		else if (userRole != -1 ) {
			// An out-of-range role throws U156 only when this flag is "true"; otherwise it is
			// logged and the invitation goes out with no role.
			if("true".equals(AccountsConfiguration.getConfiguration("throw.invalid.role.error", "false"))) {
				throw new IAMException(IAMException.IAMErrorCode.U156);
			}
			LOGGER.log(Level.WARNING, "invalid role passed while invite user to ServiceOrg. ZSOID : {0} EMAIL_ID : {1} ORG_ROLE : {2}", new Object[]{invitation.getZSOID(), SigninUtil.getMorphedEmail(invitation.getEmailId()), userRole});
		}

		// An IDP of -1 or one not known to IdentityProvider falls back to ZOHO, so the built
		// invitation always has an IDP.
		if(invitation.getIDP() != -1 && AccountsConstants.IdentityProvider.valueOfInt(invitation.getIDP()) != null) {
			inv.setIdp(invitation.getIDP());
		}
		else {
			inv.setIdp(AccountsConstants.IdentityProvider.ZOHO.dbValue());
		}

		if(invitation.getFirstName() != null)
		{
			inv.setFirstName(invitation.getFirstName());
		}
		if(invitation.getLastName() != null)
		{
			inv.setLastName(invitation.getLastName());
		}

		if(invitation.getAcceptUrl() != null)
		{
			inv.setAcceptUrl(invitation.getAcceptUrl());
		}

		if(invitation.getRejectUrl() != null)
		{
			inv.setRejectUrl(invitation.getRejectUrl());
		}

		if(invitation.getArgsData() != null)
		{
			inv.setArgsData(invitation.getArgsData());
		}
		
		// Expiry is set only when a mail is sent, so invitations created without mail carry no
		// expiry time.
		if(sendMail)
		{
			int expiryDays = AccountsConfiguration.CONFIRMATION_PERIOD.toIntValue();
			// The caller's expiry is used only when it is set and not above CONFIRMATION_PERIOD;
			// with a period of 7, a request of 10 becomes 7 and a request of 3 stays 3.
			if((invitation.getExpiryDays() != -1 ) && ( invitation.getExpiryDays() <= AccountsConfiguration.CONFIRMATION_PERIOD.toIntValue() ))
			{
				expiryDays = invitation.getExpiryDays();
			}
			long expiryDayinMilliseconds = ServiceOrgUtil.getExpiryDayinMilliseconds(expiryDays);
			inv.setExpiryTime(expiryDayinMilliseconds);
		}
		return inv.build();
	}






	public boolean setUserServicePreference(int orgType, String zuid, String key, String value) throws IAMException{
		// Blank input gives false, not an exception; an unknown org type still throws SORG101.
		if(!IAMUtil.isValid(key)|| !IAMUtil.isValid(value) || !IAMUtil.isValid(zuid)){
			return false;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		if(orgOrgType == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG101);
		}
		Util.getValidatedUser(zuid, false, false);
		

		AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference.Builder usopBuilder = AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference.newBuilder();
		// The body keeps the caller's org type while the URI uses the converted one.
		usopBuilder.setZuid(zuid)
		.setOrgType(orgType);
		usopBuilder.setPreferenceKey(key)
		.setPreferenceValue(value);
		
		// Failures while saving are logged and reported as false, not thrown.
		try {
			AccountsInternal.getUserServiceOrgPreferenceURI(orgOrgType, zuid).POST(usopBuilder.build());
			return true;
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception during set Preference for {0} - {1} {2}" ,new Object[] {orgType,zuid ,e});
			return false;
		}
	}



	public boolean deleteUserServicePreference(int orgType, String zuid, String key) throws IAMException {
		if(!IAMUtil.isValid(key)|| !IAMUtil.isValid(zuid)){
			return false;
		}
		Util.getValidatedUser(zuid, false, false);
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		if(orgOrgType == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG101);
		}
		
		Criteria cri = new Criteria(AccountsInternal.RESOURCE.USERSERVICEORGPREFERENCE.PREFERENCE_KEY, key);
		AccountsInternal.UserServiceOrgPreferenceURI usopURI = AccountsInternal.getUserServiceOrgPreferenceURI(orgOrgType, zuid);
		usopURI = (AccountsInternal.UserServiceOrgPreferenceURI) usopURI.getQueryString().setCriteria(cri).build();
		return RestProtoUtil.DELETE(usopURI);
	}



	public boolean deleteAllUserServicePreference(int orgType, String zuid) throws IAMException {
		if(!IAMUtil.isValid(zuid)){
			return false;
		}
        Util.getValidatedUser(zuid, false, false);
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		if(orgOrgType == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG101);
		}

		return RestProtoUtil.DELETE(AccountsInternal.getUserServiceOrgPreferenceURI(orgOrgType, zuid)); 
	}


	public String getUserServicePreference(int orgType, String zuid, String key) throws IAMException {
	
		// Gives null both for blank input and when no preference matches the key.
		if(!IAMUtil.isValid(key)|| !IAMUtil.isValid(zuid)){
			return null;
		}
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		if(orgOrgType == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG101);
		}
		
		Criteria cri = new Criteria(AccountsInternal.RESOURCE.USERSERVICEORGPREFERENCE.PREFERENCE_KEY, key);
		AccountsInternal.UserServiceOrgPreferenceURI usopURI = AccountsInternal.getUserServiceOrgPreferenceURI(orgOrgType, zuid);
		usopURI = (AccountsInternal.UserServiceOrgPreferenceURI) usopURI.getQueryString().setCriteria(cri).build();
		AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference usop = RestProtoUtil.GET(usopURI);
		if(usop != null)
		{
			return usop.getPreferenceValue();
		}
		
		return null;
	}



	public boolean associatePartnerOrg(int orgType, String partnerZaid, long zsoid) throws IAMException {
		// The service org is the child and the partner the parent in a P2C relation.
		return associateRelation(orgType, String.valueOf(zsoid), partnerZaid, AccountsConstants.ZIDRelationType.P2C.getType());

	}



	public boolean disassociatePartnerOrg(int orgType, long zsoid) throws IAMException {
		return disassociateRelation(orgType, String.valueOf(zsoid));
	}



	public Map<String, String> getAllServiceOrgForPartner(int orgType, String partnerZaid) throws IAMException {
		return getRelatedZids(orgType, partnerZaid, AccountsConstants.ZIDRelationType.P2C.getType());
	}

	public boolean associateRelation(int orgType, String zsoid, String parentZid, int relType) throws IAMException {
		try {
			
			// The relation is recorded before the partner zid is written to the sub-service info.
			AppModelUtil.associateRelation(orgType, zsoid, orgType, parentZid, relType, "sorg");
			
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			RestProtoUtil.POSTonPUT (AccountsInternal.getServiceOrgSubServiceInfoURI(orgOrgType, zsoid, orgType),AccountsInternalProto.ServiceOrgType
					.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo
					.newBuilder().setPartnerZid(parentZid).build());
			return true;
			
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception during Associate ServiceOrg for {0} {1} - {2} {3}" ,new Object[] {orgType,parentZid,zsoid ,e});
			// IAMException passes through unchanged; any other failure is wrapped as Z101.
			if(e instanceof IAMException)
			{
				throw (IAMException)e;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
	
		}
	}


	public boolean disassociateRelation(int orgType, String zsoid) throws IAMException {
		
		// A null app means there is no relation to remove, and the method returns false.
		AppService app = AppModelUtil.validateDissociateRelation(orgType, zsoid, "sorg");
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		if(app != null)
		{
			try {
				// "-1" is written in place of the partner zid.
				RestProtoUtil.POSTonPUT(AccountsInternal.getServiceOrgSubServiceInfoURI(orgOrgType, zsoid, orgType),AccountsInternalProto.ServiceOrgType
						.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo
						.newBuilder().setPartnerZid("-1").build());
				return true;
			}catch(Exception e) {
				LOGGER.log(Level.WARNING,"Exception during disAssociate ServiceOrg for {0} - {1} {2}" ,new Object[] {orgType,zsoid ,e});
				throw e;
			}
		}
		return false;
	}


	@Override
	public Map<String, String> getDirectCustomersForDistributor(int orgType, String partnerZid) throws IAMException {
		return getRelatedZids(orgType, partnerZid, AccountsConstants.ZIDRelationType.D2C.getType());
	}


	@Override
	public Map<String, String> getSubDistributors(int orgType, String partnerZid) throws IAMException {
		return getRelatedZids(orgType, partnerZid, AccountsConstants.ZIDRelationType.D2D.getType());
	}
	
	public Map<String, String> getAllCustomersForDistributor(int orgType, String partnerZid) throws IAMException {
		final ServiceOrg app  = Util.serviceOrgAPI.getServiceOrg( orgType, IAMUtil.getLong(partnerZid));

		// Only account types 2 and 3 have customers here; any other type, or a missing org, gives
		// null.
		if((app != null) && ((app.getAccountType() == 2) || ( app.getAccountType() == 3 )))
		{
			Map<String, String> result = Util.serviceOrgAPI.getDirectCustomersForDistributor(orgType, partnerZid);
			//account type 3 stops at the direct customers; otherwise sub-distributors and their direct customers are added.
			if(app.getAccountType() != 3) {
				// Sub-distributor results are merged in, so a null direct-customer map is replaced
				// by an empty one first.
				if(result == null) {
					result = new HashMap<String,String>();
				}
				Map<String, String> subResult = Util.serviceOrgAPI.getSubDistributors(orgType, partnerZid);
				if(subResult != null) {
					// putAll lets later maps overwrite earlier entries with the same zid, so a zid
					// found twice keeps its last value.
					result.putAll(subResult);
					for(String zid :subResult.keySet()) {
						Map<String, String> child = Util.serviceOrgAPI.getDirectCustomersForDistributor(orgType, zid);
						if(child != null) {
							result.putAll(child);
						}
					}
				}
			}
			
			return result;
		
		}
		return null;
	}

	public Map<String, String> getRelatedZids(int orgType, String partnerZaid, int relType) throws IAMException {
		
		// Unknown relation types are refused with SORG148 before any lookup.
		if(AccountsConstants.ZIDRelationType.getRelationType(relType) == null )
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG148);
		}

		return AppModelUtil.getRelatedZids(orgType, partnerZaid, relType, "sorg");
	}

	public boolean assignAsSuperAccount(int orgType, String zsoid, int accountType) throws IAMException
	{
		// The requested type is checked before the service org is loaded.
		if(!AccountsConstants.AppServiceAccountType.isValidAccountType(accountType))
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG150);
		}
		AppModelUtil.validateDistributor(orgType, accountType);

		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, IAMUtil.getLong(zsoid));
		validateServiceOrgStatus(sorg);
		// A service org that already has a valid account type cannot be given another, SORG151.
		if(AccountsConstants.AppServiceAccountType.isValidAccountType(sorg.getAccountType()))
		{
			//ServiceOrg already has an accountType
			throw new IAMException(IAMException.IAMErrorCode.SORG151);
		}
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

		try {
			RestProtoUtil.POSTonPUT(AccountsInternal.getServiceOrgSubServiceInfoURI(orgOrgType, zsoid, orgType),AccountsInternalProto.ServiceOrgType
					.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo
					.newBuilder().setAccountType(accountType).build());
			return true;

		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception during update account type for ServiceOrg {0} - {1} {2}",new Object[] { orgType,zsoid,e});
			throw e;
		}
	}

	public boolean removeSuperAccount(int orgType, String zsoid) throws IAMException
	{
		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, IAMUtil.getLong(zsoid));
		validateServiceOrgStatus(sorg);
		// Nothing to remove when no valid account type is set, so false is returned without a
		// write.
		if(!AccountsConstants.AppServiceAccountType.isValidAccountType(sorg.getAccountType()))
		{
			//ServiceOrg does not have an accountType assgined to it.
			return false;
		}
		AppModelUtil.validateDistributor(orgType, sorg.getAccountType());
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

		try {
			// An account that still has child accounts keeps its type; SORG152 is thrown before
			// anything is written.
			if(AppModelUtil.hasChildAccounts(orgType,IAMUtil.getLong(zsoid),"sorg"))
			{
				throw new IAMException(IAMException.IAMErrorCode.SORG152);
			}
			RestProtoUtil.POSTonPUT(AccountsInternal.getServiceOrgSubServiceInfoURI(orgOrgType, zsoid, orgType),AccountsInternalProto.ServiceOrgType
					.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo
					.newBuilder().setAccountType(-1).build());
			return true;
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception during update AccountType as -1 for the  ServiceOrg {0} - {1} {2}",new Object[] {orgType,zsoid,e});
			throw e;
		}
	}	


}

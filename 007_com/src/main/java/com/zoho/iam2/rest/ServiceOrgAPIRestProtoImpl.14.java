package com.zoho.iam2.rest;

import com.adventnet.iam.AppService;
import com.adventnet.iam.AppServiceTempAccess;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.CRMASalesAccountModule;
import com.zoho.accounts.AccountsConstants.CRMDataPushType;
import com.zoho.accounts.AccountsConstants.Environment;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.CloseAccountUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.CloseAccountInfo;
import com.zoho.accounts.internal.util.CloseAccountInternalUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI
{	
	private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());
	
	/**
	 * A missing org raises SORG108 and a disabled org raises SORG111. Callers rely on this to
	 * dereference the org afterwards.
	 */
	public static void validateServiceOrgStatus(AppService sorg) throws IAMException {
	
		if(sorg == null) {
			throw new IAMException(IAMErrorCode.SORG108);
		}
		if(!sorg.isEnabled()) {
			throw new IAMException(IAMErrorCode.SORG111);
		}
	}
	
	/**
	 * The users array is cast according to zidType. App-account types need AccountMember[] and all
	 * others need ServiceOrgMember[]. A mismatched array fails with ClassCastException.
	 */
	private static boolean syncMembers(Message[] users, int orgType, long zsoid, int zidType, long zid) throws IAMException
	{
		try
		{
			if(AccountsConstants.OrgType.isAppAccountType(zidType)) {
				CSUtil.addAccountMemberToSorg(orgType, zsoid, (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) users);
			}
			else {
				CSUtil.addSorgMemberToSorg(orgType, zsoid, (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[]) users);
			}
		}
		catch(ResourceException e)
		{		
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
		}
		return true;
	}

	public boolean disableTempAccess(int orgType, long zsoid) throws IAMException {

		return AppModelUtil.disableAppServiceTempAccess(orgType, String.valueOf(zsoid));
	}

	public boolean updateTempAccess(int orgType, long zsoid, int numberOfDays)  throws IAMException
	{

		// Zero or negative day counts are rejected before the expiry is computed.
		if(numberOfDays < 1) {
			throw new IAMException(IAMErrorCode.Z103);
		}
		
		// 24L makes the whole product long arithmetic. For example, 30 days is 2,592,000,000 ms,
		// which is above the int maximum of 2,147,483,647 and would wrap if computed in int.
		long expiryTime = System.currentTimeMillis() + (numberOfDays*24L*60*60*1000);
		
		return updateTempAccess(orgType, String.valueOf(zsoid), expiryTime);
	}

	public boolean updateTempAccess(int orgType, String zsoid, long expiryTimeInMills) throws IAMException {

		// -1 is rejected as an org type. Only zero or negative expiry values are rejected here.
		if(orgType == -1 || IAMUtil.isValid(zsoid) == false || expiryTimeInMills < 1) {
			throw new IAMException(IAMErrorCode.Z103);
		}
		
		return AppModelUtil.updateAppServiceTempAccess(orgType, zsoid, expiryTimeInMills);
	}
	
	@Override
	public AppServiceTempAccess getTempAccess(int orgType, long zsoid) throws IAMException
	{
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

		// The criteria filter uses the raw orgType as the sub org type, while the URI is built
		// from the converted org type.
		Criteria crit = new Criteria(AccountsInternal.RESOURCE.SERVICEORGTEMPACCESS.SUB_ORG_TYPE, orgType);
		AccountsInternal.ServiceOrgTempAccessURI tempAccessURI = AccountsInternal.getServiceOrgTempAccessURI(orgOrgType, zsoid)
				.getQueryString()
				.setCriteria(crit)
				.build();

		ServiceOrgTempAccess tempAccess = (ServiceOrgTempAccess) RestProtoUtil.GET(tempAccessURI);
		
		if(tempAccess != null) {

			// Expired records are deleted on read. Both a missing record and an expired one give
			// null.
			if(tempAccess.getExpiryTime() > System.currentTimeMillis()) {
				return ProtoToZliteUtil.toAppSerivceTempAccess(tempAccess);
			}else {
				RestProtoUtil.DELETE(tempAccessURI);
			}
		}
		
		return null;
	}

	public boolean addTempMember(int orgType, long zsoid, String zuid) throws IAMException
	{
		return AppModelUtil.addTempMember(orgType, String.valueOf(zsoid), zuid, null);
	}

	public boolean addTempMember(int orgType, String zsoid, String zuid, String[] zarids) throws IAMException {

		return AppModelUtil.addTempMember(orgType, String.valueOf(zsoid), zuid, null);
	}
	
	public boolean deleteTempMember(int orgType, String zsoid) throws IAMException {

		return AppModelUtil.deleteTempMember(orgType, zsoid);
	}

	public boolean deleteTempMember(int orgType, long zsoid, String zuid) throws IAMException
	{
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);

		if(serviceOrg == null) {
			throw new IAMException(IAMErrorCode.SORG108);
		}

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

		// The delete is sent with temp_user=true so that it applies to the temporary membership.
		return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, zuid).addAttribute("temp_user", true));
	}

	public boolean transferTempMember(int orgType, long zsoid, String zuid)  throws IAMException
	{
		return AppModelUtil.transferTempMember(orgType, String.valueOf(zsoid), zuid, null);
	}

	public boolean transferTempMember(int orgType, String zsoid, String zuid, String[] zarids) throws IAMException {

		return AppModelUtil.transferTempMember(orgType, zsoid, zuid, null);
	}

	@Override
	public boolean updateFieldsToCRMsalesAccount(int orgType, long zsoid, int moduleCode, JSONObject customFields) throws IAMException {
		// -1 marks no org. Nothing is looked up or pushed.
		if (zsoid == -1) {
			return false;
		}
		String serviceName = null;
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgType, false, false);
		serviceName = sot.getServiceName(true);
		if(!com.zoho.accounts.internal.util.Util.isServiceAllowedForCRMUseCase(CRMDataPushType.UPDATE_CUSTOM_INFO, serviceName)) {
			return false;
		}
		try {
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			boolean isOrgCreatedByPartner = false;
			// The assignment inside the condition records the partner flag before the other checks
			// run. Partner orgs are always skipped. Otherwise the app service must allow CRM push,
			// and the service must have either push or push-creation enabled.
			if ((isOrgCreatedByPartner = serviceOrg.getIsPartnersOrg())||!Util.isCRMPushEnabledForAppService(serviceOrg)|| (!Util.isCRMPushEnabledForService(serviceName) && !Util.isCRMPushCreationEnabledForService(serviceName))) {
				return false;
			}
			// The service name may be replaced by one derived from the org. When it comes back
			// invalid the org is treated as a bundle org and the push is skipped.
			serviceName = com.zoho.accounts.internal.util.Util.getServiceNameFromSorgForCRMPush(orgOrgType, serviceOrg.getZsoid(), orgType, serviceName);
			if (!IAMUtil.isValid(serviceName)) {
				String msg = "@@@@CRM PUSH : Data push skipped due to bundle org zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName()+" serviceName : "+serviceName;
				LOGGER.log(Level.FINE, msg);
				return false;
			}
			// Potentials and notes are keyed by the zsoid. Accounts is keyed by the creator's
			// contact email, falling back to the primary email. Any other module code reaches the
			// final return false.
			if (CRMASalesAccountModule.POTENTIALS.dbValue() == moduleCode) {
				AuditProxy.getAuditAPI().sendCustomInfoUpdateNotification(zsoid+"", serviceName, moduleCode, customFields, serviceOrg.getCreatedBy()+"", com.zoho.accounts.internal.util.Util.getRemoteIpAddress(zsoid+""));
				LOGGER.log(Level.FINE,com.zoho.accounts.internal.util.Util.getLogMessage("@@@@CRM PUSH : Data pushed in Potential module", "zsoid",serviceOrg.getZsoid(),"orgName",serviceOrg.getOrgName(),"serviceName",serviceName));
				return true;
			}else if (CRMASalesAccountModule.ACCOUNTS.dbValue() == moduleCode) {
				User user = Util.USERAPI.getUserFromZUID(serviceOrg.getCreatedBy()+"");
				String email = IAMUtil.isValid(user.getContactEmail()) ? user.getContactEmail() : user.getPrimaryEmail();
				AuditProxy.getAuditAPI().sendCustomInfoUpdateNotification(email, serviceName, moduleCode, customFields, serviceOrg.getCreatedBy()+"", com.zoho.accounts.internal.util.Util.getRemoteIpAddress(zsoid+""));
				LOGGER.log(Level.FINE,com.zoho.accounts.internal.util.Util.getLogMessage("@@@@CRM PUSH : Data pushed in Accounts module", "zsoid",serviceOrg.getZsoid(),"orgName",serviceOrg.getOrgName(),"serviceName",serviceName));
				return true;
			}else if (CRMASalesAccountModule.POTENTIAL_NOTES.dbValue() == moduleCode) {
				AuditProxy.getAuditAPI().sendCustomInfoUpdateNotification(zsoid+"", serviceName, moduleCode, customFields, serviceOrg.getCreatedBy()+"", com.zoho.accounts.internal.util.Util.getRemoteIpAddress(zsoid+""));
				LOGGER.log(Level.FINE,com.zoho.accounts.internal.util.Util.getLogMessage("@@@@CRM PUSH : Data pushed in Notes module", "zsoid",serviceOrg.getZsoid(),"orgName",serviceOrg.getOrgName(),"serviceName",serviceName));
				return true;
			}
		} catch (ResourceException e) {
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorMessage());
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "@@@@CRM PUSH : Exception while updating custom fields given by service for service org zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName()+" serviceName : "+serviceName ,e);
			throw new IAMException(IAMErrorCode.G101);
		}
		return false;
	}

	public boolean updateFieldsToCRMSignupPotential(String serviceName, long zuid, int moduleCode, JSONObject customFields) throws IAMException {
		CRMASalesAccountModule module = CRMASalesAccountModule.valueOfInt(moduleCode);
		// Invalid zuid, fields or module code return false instead of throwing.
		if (!IAMUtil.isValid(zuid) || !IAMUtil.isValid(customFields) || !IAMUtil.isValid(module)) {
			return false;
		}
		User user = Util.USERAPI.getUser(zuid);

		// A missing user, or a user whose status is 2, raises U127.
		if (IAMUtil.isValid(user) && user.getUserStatus() != 2) {
			String zid = null;
			switch (module) {
				case POTENTIALS:
					// Both potential modules use the "sp_" prefixed zuid as the CRM key.
					zid = "sp_" + zuid;
					break;
				case ACCOUNTS:
					zid = IAMUtil.isValid(user.getContactEmail()) ? user.getContactEmail() : user.getPrimaryEmail();
					break;
				case POTENTIAL_NOTES:
					zid = "sp_" + zuid;
					break;
				default:
					return false;
			}
			try{
				// At least one of the two config flags must be exactly "true". Both default to
				// "false".
				if(!IAMUtil.isValid(zid) || !IAMUtil.isValid(serviceName) || !com.zoho.accounts.internal.util.Util.isServiceAllowedForCRMUseCase(CRMDataPushType.UPDATE_CUSTOM_INFO, serviceName) || (!"true".equals(AppConfiguration.getConfiguration(serviceName, "crm.push.potential.for.user.signup", "false")) && !"true".equals(AppConfiguration.getConfiguration(serviceName, "crm.push.for.user.service.access", "false")))){
					return false;
				}
				HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
				// Without a current request the remote IP is sent as null.
				String remoteIp = IAMUtil.isValid(currentRequest) ? currentRequest.getRemoteAddr() : null;
				AuditProxy.getAuditAPI().sendCustomInfoUpdateNotification(zid, serviceName, moduleCode, customFields, String.valueOf(zuid), remoteIp);
				return true;
			}
			catch(Exception ex) {
				LOGGER.log(Level.WARNING, "Exception while updating customFields to CRM Signup potential in "+module+" module for zuid :"+zuid, ex);
			}
		}else {
			throw new IAMException(IAMErrorCode.U127);
		}
		return false;
	}

	private boolean pushUserCloseToCRM(int orgType, long zuid) throws IAMException {
		boolean isPushed = false;
		try{
			User user = Util.USERAPI.getUser(zuid);
			if (user == null) {
				throw new IAMException(IAMErrorCode.U101);
			}
			if (!user.isActive()) {
				throw new IAMException(IAMErrorCode.U120);
			}
			String serviceName = null;
			// App-account types resolve OrgType with the third flag set. Other types resolve it
			// with the third flag cleared.
			if (OrgType.isAppAccountType(orgType)) {
				OrgType sot = OrgType.valueOf(orgType, false, true);
				serviceName = sot.getServiceName(true);
			} else {
				OrgType sot = OrgType.valueOf(orgType, false, false);
				serviceName = sot.getServiceName(true);
			}
			// The push happens only when close-push is "true" and the bundle flag is "false".
			if(IAMUtil.isValid(serviceName) && "true".equals(AppConfiguration.getConfiguration(serviceName, "push.close.user.potential.to.crm.services", "false")) && "false".equals(AppConfiguration.getConfiguration(serviceName, "push.crm.is.bundle", "false"))){
				AuditProxy.getAuditAPI().sendCRMUserServiceCloseNotification(CRMDataPushType.PUSH_SERVICE_CLOSE_DATA_TO_CRM,serviceName,user.getZuid());
				isPushed = true;
			}
		}catch(Exception ex){
			LOGGER.log(Level.WARNING, "Exception while pushing crm close potential data", ex);
		}
		return isPushed;
	}

	public boolean closePotential(int orgType, long zsoid, String zidType) throws IAMException {
		boolean isClosed = false;
		// Only the "user" type, matched case-insensitively, is pushed. The zsoid argument is used
		// as the user's zuid. Any other type returns false.
		if (zidType.equalsIgnoreCase("user")) {
			isClosed = pushUserCloseToCRM(orgType, zsoid);
		}
		return isClosed;
	}
	
	public boolean associateProductionZid(int orgType, long zsoid, long productionZsoid)
			throws IAMException
	{

		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		
		validateServiceOrgStatus(sorg);
		
		// Only non-production orgs can point at a production org.
		if(Environment.PRODUCTION.getasInt() == sorg.getEnvironment()) {
			throw new IAMException(IAMErrorCode.SORG147);
		}

		// -1 means no production org is linked. Linking the same production org again returns
		// false. Linking a different one while a link exists is rejected.
		if(sorg.getProductionZid() != -1) {
			
			if(sorg.getProductionZid() == productionZsoid) {
				return false;
			}
			throw new IAMException(IAMErrorCode.SORG145);
		}

		// Validate production ptzsoid org status
		ServiceOrg prod = Util.serviceOrgAPI.getServiceOrg(orgType, productionZsoid);
		validateServiceOrgStatus(prod);

		// The target must itself be a production org.
		if(Environment.PRODUCTION.getasInt() != prod.getEnvironment()) {
			throw new IAMException(IAMErrorCode.SORG146);
		}

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

		try
		{			
			RestProtoUtil.POSTonPUT(AccountsInternal.getServiceOrgSubServiceInfoURI(orgOrgType, zsoid, orgType), ServiceOrgSubServiceInfo.newBuilder().setProductionZid(String.valueOf(productionZsoid)).build());
		}
		catch(Exception e)
		{			
			LOGGER.log(Level.WARNING, "Exception while inserting ProductionZid :: ex - {0}", e);
			// Unlike removeProductionZid, a write failure here propagates to the caller.
			throw e;
		}

		return true;
	}

	public boolean removeProductionZid(int orgType, long zsoid)
			throws IAMException
	{		
		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		
		validateServiceOrgStatus(sorg);
		
		if(sorg.getProductionZid() == -1) {
			return false;
		}

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

		try
		{			
			// "-1" is the same sentinel that the productionZid checks treat as unlinked.
			RestProtoUtil.POSTonPUT(AccountsInternal.getServiceOrgSubServiceInfoURI(orgOrgType, zsoid, orgType), ServiceOrgSubServiceInfo.newBuilder().setProductionZid("-1").build());
		}
		catch(Exception e)
		{			
			LOGGER.log(Level.WARNING, "Exception while removing ProductionZid :: ex - {0}", e);
			// A write failure is reported as false, not thrown.
			return false;
		}
		return true;
	}

	public Long[] getAssociatedZSOIDS(int orgType, long productionZsoid)
			throws IAMException
	{
		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, productionZsoid);
		validateServiceOrgStatus(sorg);

		Long zsoids[] = null;

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

		Criteria crit = new Criteria(AccountsInternal.RESOURCE.SERVICEORGPRODUCTIONZSOID.PRODUCTION_ZSOID, productionZsoid);

		try
		{
			ServiceOrgProductionZSOID[] prodZSOIDs = AccountsInternal.getServiceOrgProductionZSOIDURI(orgOrgType).getQueryString().setCriteria(crit).build().GETS();
			// When nothing is associated the result stays null, not an empty array.
			if(prodZSOIDs != null && prodZSOIDs.length > 0)
			{
				zsoids = new Long[prodZSOIDs.length];
				int i=0;
				for(ServiceOrgProductionZSOID prodZSOID : prodZSOIDs)
				{
					zsoids[i++] = IAMUtil.getLong(prodZSOID.getSubZsoid());
				}
			}
		}
		catch(ResourceException e)
		{
			com.zoho.accounts.internal.util.Util.throwIAMException(e);
		}
		return zsoids;
	}

	public List<ServiceOrg> getAssociatedServiceOrgs(int orgType,
			long productionZsoid) throws IAMException
	{
		Long zsoids[] = getAssociatedZSOIDS(orgType, productionZsoid);
		if(zsoids != null && zsoids.length>0)
		{
			return Util.serviceOrgAPI.getServiceOrgs(orgType, zsoids);
		}
		// Returns null, not an empty list, when no orgs are associated.
		return null;
	}

	public boolean updateCloseAccountHandlerResponse(CloseAccountUtil.HandlerType handlerType, String requestId, int orgType, String zsoidOrZaaid, JSONObject response) throws IAMException
	{
		// A response without status_code is rejected with CA103.
		if(response != null && response.has("status_code"))
		{
			CloseAccountInfo.loadCAReqInfo(requestId);

			String orgTypeKey = null;
			OrgType ot = null;
			try
			{
				// When OrgType cannot resolve the value, ot stays null and the service name
				// becomes the key prefix.
				ot = OrgType.valueOf(orgType, false, true, true);
				orgTypeKey = String.valueOf(ot.getType());
			}
			catch(Exception e)
			{
				LOGGER.log(Level.WARNING, "Exception while fetching the OrgType {0} :: {1}", new Object[] {orgType, e.getMessage()});
			}

			if(ot == null)
			{
				Service service = Util.SERVICEAPI.getService(orgType);

				if(service == null) {
					throw new IAMException(IAMErrorCode.AA115);
				}
				orgTypeKey = service.getServiceName();
			}

			try {
				MemCacheKey cachekey = CloseAccountInternalUtil.getMemCacheKeyForHandlerResponse(handlerType, requestId);
				// Entries are keyed by org type and id inside the request's cache map. For
				// example, key "12" and id "9001" give "12_9001".
				String key = orgTypeKey+"_"+zsoidOrZaaid;
				MemCacheInternalUtil.putStringInMap(MemCacheConstants.OPTIONAL_POOL, cachekey, key, response.toString());
				return true;
			}
			catch(Exception e) {
				LOGGER.log(Level.WARNING, "Exception occured while updating close account handler response for handlertype {0} requestId {1} zsoid/zaaid {2}. exception {3}", new Object[] {handlerType, requestId, zsoidOrZaaid, e});
			}
			return false;
		}
		else
		{
			throw new IAMException(IAMErrorCode.CA103);
		}		
	}
}

package com.zoho.iam2.rest;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.User;
import com.adventnet.iam.api.ClientPortalDeprecatedApi;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.OneTimeJob;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.accounts.internal.tasks.PortalMergePreviewJob;
import com.zoho.accounts.internal.tasks.PortalMigrationJob;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import freemarker.core.ParseException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import org.json.JSONObject;

/**
 * Implements the deprecated client portal API over the REST proto layer. A portal is either
 * migrated, where its zaaid maps to a separate zaid, or not migrated, where the zaaid itself
 * stands in as the zaid. Most methods branch on this.
 */
public class ClientPortalAPIRestProtoImpl extends Cacheable implements ClientPortalDeprecatedApi{
	
	private static final Logger LOGGER = Logger.getLogger(ClientPortalAPIRestProtoImpl.class.getName());
	
	private OrgModelPortalUtil util = new OrgModelPortalUtil();
	
	/**
	 * Removes the user from the portal. In the zaaid model, the user's whole account is deleted
	 * only once no membership in a non-accounts app account is left.
	 */
	public boolean deleteUser(int orgType, String zaaid, String zuid) throws IAMException, ResourceException {
		
		// The zuid is checked before any portal lookup, so a malformed zuid fails with U161
		// whatever the portal.
		if(!IAMUtil.isValidZid(zuid))  {
			throw new IAMException(IAMException.IAMErrorCode.U161);
		}
		Map<String, Object> map = ClientPortalUtil.validateIAM2APIPortal(orgType, zaaid, false);
		
		boolean isZaaidModel = (Boolean) map.get("isZaaidModel");

		String zaid = ((AccountsProto.Account) map.get("account")).getZaid();
		boolean isDeleted = false;
		// Portals outside the zaaid model delegate to the two-argument overload with the zaaid,
		// and its result is returned as is.
		if(!isZaaidModel) {
			isDeleted = deleteUser(zaaid, zuid);
			return isDeleted;
		}
		else {
			// Only the membership in this app account is dropped here. The account-level delete
			// below depends on it already being gone.
			isDeleted = Util.appAccountVOAPI.deleteMember(orgType, Long.parseLong(zaaid), Long.parseLong(zuid));
		}
		Criteria memberCriteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID,zuid);

		// Accounts-type app accounts are excluded, so membership in those alone does not keep the
		// user.
		Criteria serviceCrt = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.SUB_SERVICE_TYPE, Criteria.Comparator.NOT_EQUALS, AccountsConstants.OrgType.ACCOUNTS.getType());
		Accounts.AppAccountURI appAccountURI = Accounts.getAppAccountURI(zaid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(serviceCrt.and(memberCriteria)).build();
		AccountsProto.Account.AppAccount[] aas = (AccountsProto.Account.AppAccount[]) RestProtoUtil.getAllMessages(appAccountURI);
		// When nothing is found, the account-level delete result replaces the membership delete
		// result.
		if(aas == null) {
			isDeleted = deleteUser(zaid, zuid); //the user is no longer a member of any non-accounts app account
		}	


		return isDeleted;
	}
	
	@Override
	public User getUser(int orgType, String zaaid, String zuid) throws IAMException {
		return getUserByZuid(orgType, zaaid, zuid);
	}
	
	@Override
	public User getUserByEmail(int orgType, String zaaid, String emailOrPhone) throws IAMException {
		if (!ClientPortalUtil.isClientAccount(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid); // without a zaid the portal is not migrated and the zaaid is used instead
		boolean isMigratedAcc = true;
		if (!Util.isValid(zaid)) {
			zaid = zaaid;
			isMigratedAcc = false;
		}
		
		// The lookup is scoped to the zaid. The membership filter below narrows it to this portal.
		User user = getUser(zaid, emailOrPhone);
		
		if (isMigratedAcc && user != null) { //filter the accountmember by zaaid
			AccountsProto.Account.AppAccount.AppAccountService.AccountMember memb = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) RestProtoUtil.GET(Accounts.getAccountMemberURI(user.getZaid(), zaaid, orgType, user.getZuid())); //trying to directly get the ACCOUNTMEMBER
			if(memb == null) {
				return null;
			}
		}
		return user;
	}
	
	@Override
	public User getUserByZuid(int orgType, String zaaid, String zuid) throws IAMException {
		if(!ClientPortalUtil.isClientAccount(zaaid)){
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		boolean isMigratedAcc = true;
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid); // without a zaid the portal is not migrated and the zaaid is used instead
		if (!Util.isValid(zaid)) {
			isMigratedAcc = false;
			zaid = zaaid;
		}
		User user = Util.USERAPI.getUserFromZUID(String.valueOf(zuid));

		// A user from another zaid is treated as not found rather than as an error. For unmigrated
		// portals the comparison is against the zaaid itself.
		if (user == null || !zaid.equals(user.getZaid())) {
			return null;
		}
		// One zaid can hold several portals after migration, so a matching zaid is not enough and
		// the membership row must also exist.
		if (isMigratedAcc) {
			AccountsProto.Account.AppAccount.AppAccountService.AccountMember memb = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) RestProtoUtil.GET(Accounts.getAccountMemberURI(user.getZaid(), zaaid, orgType, zuid)); //Verifying whether the user belonging to given zaaid in case of after migration
			if(memb == null) {
				return null;
			}
		}
		return user;
	}
	
	public List<User> getUsersFromEmail(int orgType, String zaaid, String[] emailOrMobileOrScreenName) throws IAMException
	{		
		// The last flag selects the lookup key: false means emails, mobiles or screen names, and
		// true means zuids.
		return Util.clientPortalAPI._getUsers(orgType, zaaid, emailOrMobileOrScreenName, false);
	}
	
	public List<User> getUsersFromZuid(int orgType, String zaaid, String[] zuids) throws IAMException
	{
		return Util.clientPortalAPI._getUsers(orgType, zaaid, zuids, true);
	}
	
	public OrgDomain addPortalOrgDomain(String zaaid, String orgDomain, boolean isPrimary, boolean isVerified) throws IAMException
	{
		if(!Util.isValid(orgDomain) || !IAMUtil.isValidExternalDomainName(orgDomain)) {
			throw new IAMException(IAMException.IAMErrorCode.O104);
		}		
		
		long zaid = IAMUtil.getLong(util.getZaid());
		if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}

		try
		{
			// Lowercased before both the write and the read-back, so both URIs name the same
			// domain.
			orgDomain = orgDomain.toLowerCase();
			AccountsProto.Account.Domain d = AccountsProto.Account.Domain
					.newBuilder()
					.setDomain(orgDomain)
					.setIsVerified(isVerified)
					.setIsPrimary(isPrimary?1:0)
					.setIsRegisteredByZoho(0)
					.build();
	
			// A null from the write means it did not take effect. Null is returned instead of
			// reading back.
			if (RestProtoUtil.POSTonPUT(Accounts.getDomainURI(Long.valueOf(zaid), orgDomain), d) == null) {
				return null;
			}
			// The domain is read back after the write, so the returned OrgDomain reflects what was
			// stored.
			return ProtoToZliteUtil.toOrgDomain(Accounts.getDomainURI(Long.valueOf(zaid), orgDomain).GET()); 
		}
		catch(IAMException e)
		{
			LOGGER.log(Level.WARNING, "Exception while adding OrgDomain {0} and exception {1}", new Object[] { orgDomain, e });
			throw e;
		}
		catch(ResourceException ex)
		{
			LOGGER.log(Level.WARNING, "Exception while adding OrgDomain {0} and exception {1}", new Object[] { orgDomain, ex });
			return null;
		}
	}
	
	@Override
	public List<OrgDomain> getAllPortalOrgDomains(String zaaid) throws IAMException
	{
		return Util.ORGAPI.getAllOrgDomain(Long.parseLong(zaaid));
	}
	
	public boolean deletePortalOrgDomain(String zaaid, String domainName) throws IAMException
	{
		if (!IAMUtil.isValidExternalDomainName(domainName))
        {
            throw new IAMException(IAMException.IAMErrorCode.O104);
        }
		
		return Util.ORGAPI.deleteOrgDomain(Long.parseLong(zaaid), domainName);
	}
	
	public long initPortalMergeConflictData(int srcOrgType,String srcPortalId, int destOrgType, String destPortalId, String serviceName) throws IAMException
	{
		try
		{
			ClientPortalUtil.checkServiceAuthorisedForPortalMerge(destOrgType);
			
			// Both portals must be in the zaaid model; otherwise the call fails with CP119.
			Map<String, Object> srcMap = ClientPortalUtil.validateIAM2APIPortal(srcOrgType, srcPortalId);
			AccountsProto.Account srcAccount = (AccountsProto.Account) srcMap.get("account");
			if(!(Boolean) srcMap.get("isZaaidModel"))
					throw new IAMException(IAMException.IAMErrorCode.CP119);
			
			Map<String, Object> destMap = ClientPortalUtil.validateIAM2APIPortal(destOrgType, destPortalId);
			AccountsProto.Account destAccount = (AccountsProto.Account) destMap.get("account");
			if(!(Boolean) destMap.get("isZaaidModel"))
				throw new IAMException(IAMException.IAMErrorCode.CP119);
			
			String destZaid=destAccount.getZaid();
			// Only an INITED preview on the destination blocks a new one (CP122). Finished or
			// failed previews do not block.
			Criteria criteria = new Criteria(Accounts.RESOURCE.ACCOUNTSCHEDULEDETAILS.SCHEDULER_TYPE, AccountsInternalConst.PortalSchedulerType.PORTAL_MERGE_PREVIEW.getType())
					.and(Accounts.RESOURCE.ACCOUNTSCHEDULEDETAILS.STATUS, AccountsInternalConst.SheduledJobStatus.INITED.getValue());
			AccountsProto.Account.AccountScheduleDetails scheduleDetails = (AccountsProto.Account.AccountScheduleDetails) RestProtoUtil.GET(Accounts.getAccountScheduleDetailsURI(destZaid).getQueryString().setCriteria(criteria).build());
			
			if (scheduleDetails != null)
				throw new IAMException(IAMException.IAMErrorCode.CP122);
			
			String sourceZaid=srcAccount.getZaid();
			
			int srcUserCount = (int) RestProtoUtil.COUNT(Accounts.getUserURI(sourceZaid));
			// The threshold is configurable and defaults to 10000. A non-numeric value throws
			// inside the try and surfaces as Z101.
			int userLimit = Integer.parseInt(AccountsConfiguration.getConfiguration("preview.user.threshold","10000"));
			
			if (srcUserCount > userLimit)
				throw new IAMException(IAMException.IAMErrorCode.CP120);
			
			long jobId = UniqueIDGenerator.getNextLongID();
			JSONObject operationData = new JSONObject();
			operationData.put("srcZaid", sourceZaid);
			operationData.put("srcZaaid", srcPortalId);
			operationData.put("srcOrgType", srcOrgType);
			operationData.put("srcUserCount", srcUserCount);
			operationData.put("destZaid", destZaid);
			operationData.put("destZaaid", destPortalId);
			operationData.put("destOrgType", destOrgType);
			operationData.put("serviceName", serviceName);
			ByteString opData = ByteString.copyFromUtf8(operationData.toString());

			// The job id is mapped to the destination zaid, and the schedule row is written,
			// before the job is queued. The job is added last.
			Util.cacheInternalAPI.upsert(MemCacheConstants.CLIENT, MemCacheConstants.getZaidJobIdKey(jobId), destZaid);
			RestProtoUtil.POST(Accounts.getAccountScheduleDetailsURI(destZaid), 
					AccountsProto.Account.AccountScheduleDetails.newBuilder().setJobid(String.valueOf(jobId)).setOperationData(opData).setStatus(AccountsInternalConst.SheduledJobStatus.INITED.getValue()).setSchedulerType(AccountsInternalConst.PortalSchedulerType.PORTAL_MERGE_PREVIEW.getType()).build());

			OneTimeJob.add("PortalMergePreview", PortalMergePreviewJob.class, jobId, "client");
			return jobId;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception occured while valiating portal merge",e);
			if (e instanceof IAMException)
		    {
				throw (IAMException) e;
		    }
			// Every non-IAM failure becomes Z101 carrying the exception's cause, which may be
			// null.
			throw new IAMException(IAMException.IAMErrorCode.Z101, e.getCause());
		}
	}
	
	public long mergePortals(int srcOrgType, String srcPortalId, int destOrgType,
			String destPortalId, String serviceName) throws IAMException
	{
		try
		{
			// portal merge stays disabled unless switched on in the configuration
			if(!"true".equals(AccountsConfiguration.getConfiguration("cp.enable.portal.merge", "false"))) {
				throw new UnsupportedOperationException("Scheduler API is not Supported yet.");
			}
			
			ClientPortalUtil.checkServiceAuthorisedForPortalMerge(destOrgType); 

			Map<String, Object> srcMap = ClientPortalUtil.validateIAM2APIPortal(srcOrgType, srcPortalId);
			AccountsProto.Account srcAccount=(AccountsProto.Account)srcMap.get("account");
			if(!(Boolean) srcMap.get("isZaaidModel"))
					throw new IAMException(IAMException.IAMErrorCode.CP119);
			
			Map<String, Object> destMap = ClientPortalUtil.validateIAM2APIPortal(destOrgType, destPortalId);
			AccountsProto.Account destAccount = (AccountsProto.Account) destMap.get("account");
			if(!(Boolean) destMap.get("isZaaidModel"))
					throw new IAMException(IAMException.IAMErrorCode.CP119);
			
			String sourceZaid = srcAccount.getZaid();
			String destZaid = destAccount.getZaid();
			
			// This checks pending merge jobs only. A pending preview on the same destination does
			// not block a merge.
			Criteria criteria = new Criteria(Accounts.RESOURCE.ACCOUNTSCHEDULEDETAILS.SCHEDULER_TYPE, AccountsInternalConst.PortalSchedulerType.PORTAL_MERGE.getType()).and(Accounts.RESOURCE.ACCOUNTSCHEDULEDETAILS.STATUS, AccountsInternalConst.SheduledJobStatus.INITED.getValue());
			AccountsProto.Account.AccountScheduleDetails scheduleDetails = (AccountsProto.Account.AccountScheduleDetails) RestProtoUtil.GET(Accounts.getAccountScheduleDetailsURI(destZaid).getQueryString().setCriteria(criteria).build());			
			if (scheduleDetails != null) {
				throw new IAMException(IAMException.IAMErrorCode.CP122);
			}
			
			// rebrand or accounts app accounts can't be merged, nor can one whose name already exists in the destination
			AccountsProto.Account.AppAccount appAccount = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(sourceZaid, srcPortalId));
			// If no source app account is found under this zaaid, the rebrand, accounts-type and
			// name-clash checks are skipped.
			if(appAccount != null) {
				if("rebrand".equalsIgnoreCase(appAccount.getScreenName()) || 
					appAccount.getServiceType() == AccountsConstants.OrgType.ACCOUNTS.getType()){
					throw new IAMException(IAMException.IAMErrorCode.CP128);
				}
				
				// A clash is an app account in the destination with the same app name and screen
				// name (CP129).
				AccountsProto.Account.AppAccount destAppAccount = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(destZaid).getQueryString().setCriteria(
						new Criteria(Accounts.RESOURCE.APPACCOUNT.APP_NAME, appAccount.getAppName()).and(new Criteria(Accounts.RESOURCE.APPACCOUNT.SCREEN_NAME, appAccount.getScreenName()))).build());
				if(destAppAccount!=null) {
					throw new IAMException(IAMException.IAMErrorCode.CP129);
				}
			}
			
			// total source user size check
			int srcUserCount = (int) RestProtoUtil.COUNT(Accounts.getUserURI(sourceZaid));
			// This uses a separate threshold key from the preview, also defaulting to 10000, so
			// the two limits can differ.
			int userLimit = Integer.parseInt(AccountsConfiguration.getConfiguration("portal.merge.user.threshold","10000"));
			if(srcUserCount > userLimit) {
				LOGGER.log(Level.SEVERE, "Maximum user limit exceed portal migration : {0}", new Object[]{srcPortalId});
				throw new IAMException(IAMException.IAMErrorCode.CP131);
			}
		
			long jobId = UniqueIDGenerator.getNextLongID();
			JSONObject operationData = new JSONObject();
			operationData.put("srcZaid", sourceZaid);
			operationData.put("srcZaaid", srcPortalId);
			operationData.put("srcOrgType", srcOrgType);
			operationData.put("srcUserCount", srcUserCount);
			operationData.put("destZaid", destZaid);
			operationData.put("destZaaid", destPortalId);
			operationData.put("destOrgType", destOrgType);
			operationData.put("serviceName", serviceName);
			ByteString opData = ByteString.copyFromUtf8(operationData.toString());

			Util.cacheInternalAPI.upsert(MemCacheConstants.CLIENT, MemCacheConstants.getZaidJobIdKey(jobId), destZaid);
			RestProtoUtil.POST(Accounts.getAccountScheduleDetailsURI(destZaid),
					AccountsProto.Account.AccountScheduleDetails.newBuilder().setJobid(String.valueOf(jobId)).setOperationData(opData).setStatus(AccountsInternalConst.SheduledJobStatus.INITED.getValue()).setSchedulerType(AccountsInternalConst.PortalSchedulerType.PORTAL_MERGE.getType()).build());

			// The merge is queued with addClientJob, while the preview uses add.
			OneTimeJob.addClientJob("PortalMerge", PortalMigrationJob.class, jobId, "client");
			return jobId;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while adding task to the queue", e);
			if (e instanceof IAMException)
		    {
				throw (IAMException) e;
		    }
			throw new IAMException(IAMException.IAMErrorCode.Z101, e.getCause());
		}
	}
	
	public boolean updateAppAccountTemplate(int orgType,String zaaid,int templateValue,AccountsProto.Account.AppAccount.Template template) throws IAMException {
		if(!ClientPortalUtil.isClientAccount(zaaid)){
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid); // without a zaid the portal is not migrated and the zaaid is used instead
		boolean isMigratedAcc = true;
		if (!Util.isValid(zaid)) {
			zaid = zaaid;
			isMigratedAcc = false;
		}
		// Template values with no ClientPortalTemplate constant are rejected with CP106 before
		// anything else is checked.
		AccountsConstants.ClientPortalTemplate tpl = AccountsConstants.ClientPortalTemplate.valueOfInt(templateValue);
		if(tpl == null) {
			throw new IAMException(IAMException.IAMErrorCode.CP106);
		}
		// With no current service, serviceName is null. The SMS branch then fails with CP111, and
		// the backward-compatibility branch is skipped.
		String serviceName = Util.getCurrentService() != null ? Util.getCurrentService().getServiceName() : null;
		// The SMS rule keys off the submitted template's type. Only the phonebridge service may
		// store SMS templates, and only for a portal with a phonebridge org id mapping.
		if(template.getTemplateType()==AccountsInternalConst.Template.SMS.getTemplateType())	{
			if((!AccountsConstants.OrgType.PHONEBRIDGE.getServiceName().equalsIgnoreCase(serviceName))){
				throw new IAMException(IAMException.IAMErrorCode.CP111);
			}
			
			// check for phonebridge orgid mapping with portal
			String pbOrgId = Util.clientPortalAPI.getClientPortalConfiguration(zaaid, AccountsInternalConst.ClientPortalConfiguration.PHONEBRIDGE_ORGID_MAPPING.getConfigName());
			if(!Util.isValid(pbOrgId)) {
				throw new IAMException(IAMException.IAMErrorCode.CP110);
			}
			
			// For unmigrated portals, SMS templates are stored under the rebrand app account's
			// zaaid rather than the passed zaaid.
			if(!isMigratedAcc) {
				zaaid = ClientPortalUtil.getRebrandAppAccountZAAID(orgType, zaid);
			}
		}
		
		// For template value 4 on an unmigrated portal, services matching the regex also write to
		// the rebrand app account. Pattern.matches needs the whole lowercased name to match, so
		// "zohocreator" matches and "zohocreatorx" does not.
		boolean isBackwardCompatibilityTpls = 4 == tpl.getTemplateValue(); //for supporting backward compatibility
		if(isBackwardCompatibilityTpls && !isMigratedAcc && Util.isValid(serviceName)) {
			String regex = AccountsConfiguration.getConfiguration("zaid.model.tpl.update.services", "zohocreator|zohorecruit|zohoworkerly");
			if(Pattern.matches(regex, serviceName.toLowerCase())) {
				zaaid = ClientPortalUtil.getRebrandAppAccountZAAID(orgType, zaid);
			}
		}
		
		// The template is parsed before storing, so broken markup never reaches storage. A
		// freemarker ParseException maps to TPL012, and any other failure maps to TPL001.
		try {
			TemplateLoader.parseTemplate(template.getTemplateHtml());
		}catch(Exception e) {
			if(e instanceof ParseException) {
				throw new IAMException(IAMException.IAMErrorCode.TPL012, e);
			}
			LOGGER.log(Level.WARNING,"Exception occurred while parsing the freemarker template.",e);
			throw new IAMException(IAMException.IAMErrorCode.TPL001);
		}
		
		String tplName = tpl.getDbName();
		com.zoho.accounts.internal.util.Util.validateArithmeticExpressions(template.getTemplateHtml());
		// The stored name always comes from tpl, overriding any name set on the submitted
		// template.
		AccountsProto.Account.AppAccount.Template.Builder tplbuilder = AccountsProto.Account.AppAccount.Template.newBuilder().mergeFrom(template).setTemplateName(tplName);
		RestProtoUtil.POSTonPUT(Accounts.getTemplateURI(zaid, zaaid,tplName), tplbuilder.build());
		return true;
	}
	
	public boolean deleteAppAccountTemplate(int orgType,String zaaid,int templateValue) throws IAMException {
		if(!ClientPortalUtil.isClientAccount(zaaid)){
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		AccountsConstants.ClientPortalTemplate tpl = AccountsConstants.ClientPortalTemplate.valueOfInt(templateValue);
		if(tpl == null) {
			throw new IAMException(IAMException.IAMErrorCode.CP106);
		}
		
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid); // without a zaid the portal is not migrated and the zaaid is used instead
		boolean isMigratedAcc = true;
		if (!Util.isValid(zaid)) {
			zaid = zaaid;
			isMigratedAcc = false;
		}
		
		// Here the SMS rule keys off tpl's type, not a submitted template.
		if(tpl.getTemplateType()==AccountsInternalConst.Template.SMS.getTemplateType()) {
			if((!AccountsConstants.OrgType.PHONEBRIDGE.getServiceName().equalsIgnoreCase(Util.getCurrentService() != null ? Util.getCurrentService().getServiceName() : null))){
				throw new IAMException(IAMException.IAMErrorCode.CP111);
			}
			
			// check for phonebridge orgid mapping with portal
			String pbOrgId = Util.clientPortalAPI.getClientPortalConfiguration(zaaid, AccountsInternalConst.ClientPortalConfiguration.PHONEBRIDGE_ORGID_MAPPING.getConfigName());
			if(!Util.isValid(pbOrgId)) {
				throw new IAMException(IAMException.IAMErrorCode.CP110);
			}
			// A missing rebrand app account returns false instead of throwing.
			if(!isMigratedAcc) {
				AppAccount rebrandApp = Util.appAccountVOAPI.getAppAccountByScreenName(orgType, Long.parseLong(zaid), "rebrand");
				if(rebrandApp == null) {
					LOGGER.log(Level.WARNING, "Rebrand Appaccount doesnot exist for the passed zaid");
					return false;
				}
				zaaid = rebrandApp.getZaaid();
			}
		}
		// Returns the DELETE result for the resolved zaid, zaaid and template name.
		return RestProtoUtil.DELETE(Accounts.getTemplateURI(zaid, zaaid, tpl.getDbName()));	
	}
}

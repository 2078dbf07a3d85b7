package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.UnifiedGroupPolicyVO;
import com.adventnet.iam.UnifiedGroupPolicyVO.UnifiedGroupPolicies;
import com.adventnet.iam.UnifiedGroupSmartFormulaVO;
import com.adventnet.iam.UnifiedGroupVO;
import com.adventnet.iam.User;
import com.adventnet.iam.api.UnifiedGroupInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.SmartGroupFormulaChangeType;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupSmartFormula;
import com.zoho.accounts.SmartGroupFormulaProto.SmartGroupFormulaRoleMapper;
import com.zoho.accounts.internal.UnifiedGroupUtil;
import com.zoho.accounts.internal.tasks.SyncExistingOrgUsersToSmartGroup;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.RemoteRequest;
import com.zoho.resource.internal.AccountsTransactionManager;
import com.zoho.resource.task.TaskExecutor;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UnifiedGroupAPIRestProtoImpl extends Cacheable implements UnifiedGroupInternalAPI
{
	private static final Logger LOGGER = Logger.getLogger(UnifiedGroupAPIRestProtoImpl.class.getName());

	/**
	 * Creates a private smart IAM group with its formulae in one transaction, then starts the sync
	 * of existing org users. All input checks run before the transaction begins.
	 */
	@Override
	public String createSmartIAMGroup(String zoid, String superAdmin, String name, String description, boolean serviceSyncStatus, List<SmartGroupFormulaRoleMapper> roleAndSmartFormulaProtoMappers) throws IAMException
	{
		User currentUser = IAMUtil.getCurrentUser();

		if(!IAMUtil.isValid(currentUser))
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		if(!IAMUtil.isValid(name))
		{
			throw new IAMException(IAMErrorCode.UG105);
		}

		// A name of 100 characters is accepted and 101 is rejected.
		if(name.length() > 100) {
			throw new IAMException(IAMErrorCode.UG112);
		}
		
		// The description is optional; its 200-character limit applies only when one is given.
		if(IAMUtil.isValid(description) && description.length() > 200) {
			throw new IAMException(IAMErrorCode.UG109);
		}

		Service currentService = Util.getCurrentService();
		// -1 is always overwritten. When no current service is found, the IAM service ID is
		// recorded as the source instead.
		int sourceServiceId = -1;
		if(!IAMUtil.isValid(currentService)) 
		{
			LOGGER.log(Level.WARNING, "Current service could not be fetched properly. IAM service name set for the SmartGroup");
			Service iamServiceObject = Util.SERVICEAPI.getService(Util.getIAMServiceName());
			sourceServiceId = iamServiceObject.getServiceId();	
		}
		else 
		{
			sourceServiceId = currentService.getServiceId();
		}

		// If the ZUID does not resolve to a user, the caller becomes the super admin. Either way,
		// that user must be active and confirmed.
		User superAdminUser = Util.USERAPI.getUserFromZUID(superAdmin);

		if(!IAMUtil.isValid(superAdminUser))
		{
			superAdminUser = currentUser;
		}

		if (!superAdminUser.isActive() || !superAdminUser.isConfirmed())
		{
			throw new IAMException(IAMException.IAMErrorCode.UGM107);
		}
		
		if(!IAMUtil.isValidCollection(roleAndSmartFormulaProtoMappers))
		{
			throw new IAMException(IAMException.IAMErrorCode.UGSG103);
		}

		// The count may equal the org limit but not exceed it.
		if (roleAndSmartFormulaProtoMappers.size() > Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(zoid)).getMaxAllowedSmartFormulaeInASmartGroup())
		{
			throw new IAMException(IAMException.IAMErrorCode.UGSG122);
		}

		int maxComponentsCount = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(zoid)).getMaxAllowedAttributesForASmartFormula();

		for (SmartGroupFormulaRoleMapper sfAndRoleMapper : roleAndSmartFormulaProtoMappers)
		{
			// Every mapper is validated before the transaction opens, so one bad formula rejects
			// the whole request with no writes.
			UnifiedGroupUtil.validateSmartGroupFormulaRoleMapperProto(zoid, sfAndRoleMapper, maxComponentsCount, AccountsConstants.SmartGroupFormulaChangeType.POST);
		}

		try
		{
			try
			{
				AccountsTransactionManager.beginNewTransaction();
			}
			catch (Exception e)
			{
				LOGGER.log(Level.SEVERE,"TRANSACTION EXCEPTION",e);
				throw new IAMException(IAMErrorCode.ATXN04, e.getMessage());
			}
	
			Accounts.UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(zoid);
	
			groupURI.addAttribute("exclude.group.super.admin.validation", true);

			UnifiedGroup.Builder groupBuilder = UnifiedGroup.newBuilder()
					.setGroupType(AccountsConstants.UnifiedGroupType.IAMGROUP.getValue())
					.setSuperAdminZuid(superAdminUser.getZuid())
					.setGroupName(name).setGroupDescription(description)
					.setGroupExposure(AccountsConstants.UnifiedGroupExposure.PRIVATE.getValue())
					.setSourceService(sourceServiceId)
					.setIsServiceSyncEnabled(serviceSyncStatus ? 1 : 0)
					.setSmartGroupType(AccountsConstants.UnifiedSmartGroup.SMART_IAM_GROUP.getSmartGroupStatus());
			groupURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);

			// The ZGSFID URI needs the new ZGID, so the group must be posted before its formulae,
			// within the same transaction.
			String zgid = RestProtoUtil.POST(groupURI, groupBuilder.build()).getResourceInstance();
	
			Accounts.UnifiedGroupSmartFormulaURI smartFormulaURI = Accounts.getUnifiedGroupSmartFormulaURI(zoid, zgid);
	
			for(SmartGroupFormulaRoleMapper sfAndRoleMapper : roleAndSmartFormulaProtoMappers)
			{
				byte[] serializedSmartFormulaProto = UnifiedGroupUtil.serializeSmartFormulaProtoObject(sfAndRoleMapper.getSmartFormula());
		
				UnifiedGroupSmartFormula smartFormulaBuilder = UnifiedGroupSmartFormula.newBuilder()
						.setMemberRole(AccountsConstants.UnifiedGroupMemberRole.getGroupMemberRoleEnum(sfAndRoleMapper.getMemberRole().name()).getValue())
						.setSmartFormula(ByteString.copyFrom(serializedSmartFormulaProto))
						.setSourceService(sourceServiceId)
						.setFormulaName(sfAndRoleMapper.getSmartFormulaName())
						.build();

				smartFormulaURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
				RestProtoUtil.POST(smartFormulaURI, smartFormulaBuilder);
			}
	
			try
			{
				AccountsTransactionManager.commitTransaction();
			}
			catch (Exception e)
			{
				LOGGER.log(Level.SEVERE,"TRANSACTION EXCEPTION",e);
				throw new IAMException(IAMErrorCode.ATXN05, e.getMessage());
			}


			try {

				// Fetching the app name from the current Remote Request.
				RemoteRequest remoteRequest = AuthHeader.getRemoteRequest();

				SyncExistingOrgUsersToSmartGroup bgTask = new SyncExistingOrgUsersToSmartGroup(zoid, zgid, IAMUtil.isValid(remoteRequest) ? remoteRequest.getAppName() : null);

				// The sync is queued on the executor unless the testing flag is set to anything
				// other than "false". In that case it runs inline on the calling thread and delays
				// the return.
				if ("false".equals(AccountsConfiguration.getConfiguration("unified.smart.groups.art.testing", "false"))) {

					TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.SyncExistingOrgUsersToSmartGroupExecutor).submitTask(bgTask);
				}
				else {
					bgTask.runTask();
				}

				return zgid;

			} catch(Exception e){
				throw new IAMException(IAMErrorCode.UGSG115, e.getMessage());
			}
		}
		catch (IAMException e)
		{
			LOGGER.log(Level.SEVERE, "Exception while Creating smart group.");
			// UGSG115 is raised only after the commit, so rolling back would have nothing to undo;
			// the group and its formulae stay created even though the caller gets an exception.
			if (e.getErrorCodeObj() != IAMErrorCode.UGSG115) {
				AccountsTransactionManager.rollbackTransaction();
			}
			throw e;
		}
	}

	/**
	 * Applies a batch of POST, PUT and DELETE formula changes to an unlocked smart IAM group in
	 * one transaction. The final formula count is checked against the org limit before any write.
	 */
	@Override
	public List<UnifiedGroupSmartFormulaVO> updateSmartIAMGroupFormualae(String zgid, List<SmartGroupFormulaRoleMapper> roleAndSmartFormulaProtoMappers) throws IAMException
	{
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);

		if (!group.isSmartIAMGroup()) {
			throw new IAMException(IAMErrorCode.UGSG130);
		}

		if(!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
			throw new IAMException(IAMErrorCode.UGSG101);
		}

		if(!IAMUtil.isValidCollection(roleAndSmartFormulaProtoMappers)) {
			throw new IAMException(IAMErrorCode.UGSG103);
		}

		Service currentService = Util.getCurrentService();
		int sourceServiceId = -1;
		if(!IAMUtil.isValid(currentService)) 
		{
			LOGGER.log(Level.WARNING, "Current service could not be fetched properly. IAM service name set for the Formula updation. ZGID: {0}", zgid);
			Service iamServiceObject = Util.SERVICEAPI.getService(Util.getIAMServiceName());
			sourceServiceId = iamServiceObject.getServiceId();	
		}
		else 
		{
			sourceServiceId = currentService.getServiceId();
		}

		List<UnifiedGroupSmartFormulaVO> existingSmartFormulaeInTheGroup = Util.unifiedGroupAPI.getAllSmartFormulaeInTheGroup(group);

		// A smart group with no stored formulae cannot be updated through this method.
		if(!IAMUtil.isValidCollection(existingSmartFormulaeInTheGroup)) {
			throw new IAMException(IAMErrorCode.UGSG129);
		}
		
		int noOfPost = 0;
		int noOfDelete = 0;

		int maxComponentsCount = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(group.getZAID())).getMaxAllowedAttributesForASmartFormula();

		for(SmartGroupFormulaRoleMapper sfAndRoleMapper : roleAndSmartFormulaProtoMappers)
		{
			// No change type is passed here because each mapper carries its own POST, PUT or
			// DELETE.
			UnifiedGroupUtil.validateSmartGroupFormulaRoleMapperProto(group.getZAID(), sfAndRoleMapper, maxComponentsCount, null);

			String formulaChangeType = sfAndRoleMapper.getSmartFormulaChangeType().name();

			if(formulaChangeType.equals(SmartGroupFormulaChangeType.PUT.name()) || formulaChangeType.equals(SmartGroupFormulaChangeType.DELETE.name()))
			{
				// Only PUT and DELETE must name an existing ZGSFID; POST entries create new
				// formulae and are not matched.
				boolean isPresent = existingSmartFormulaeInTheGroup.stream().anyMatch(smartFormulae -> smartFormulae.getZGSFID().equals(sfAndRoleMapper.getSmartFormulaId()));
				if(!isPresent) {
					throw new IAMException(IAMException.IAMErrorCode.UGSG117);
				}
			}
			
			if(formulaChangeType.equals(SmartGroupFormulaChangeType.POST.name()))
			{
				noOfPost++;
			}
			else if(formulaChangeType.equals(SmartGroupFormulaChangeType.DELETE.name()))
			{
				noOfDelete++;
			}
		}

		int maxSmartFormulaeForAGroup = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(group.getZAID())).getMaxAllowedSmartFormulaeInASmartGroup();

		// The first clause rejects a group already over the limit, even if this request would
		// shrink it. Example with a limit of 5 and 3 existing: 3 POST and 1 DELETE gives 5 and
		// passes; 4 POST and 1 DELETE gives 6 and fails.
		if (existingSmartFormulaeInTheGroup.size() > maxSmartFormulaeForAGroup ||
				existingSmartFormulaeInTheGroup.size() + noOfPost - noOfDelete > maxSmartFormulaeForAGroup)
		{
			throw new IAMException(IAMErrorCode.UGSG122);
		}

		// A group must keep at least one formula. Example: 2 existing with 2 DELETE and no POST
		// gives 0, which is rejected.
		if ((existingSmartFormulaeInTheGroup.size() + noOfPost - noOfDelete) <= 0) 
		{
			throw new IAMException(IAMErrorCode.UGSG107);
		}

		try
		{
			try
			{
				AccountsTransactionManager.beginNewTransaction();
			}
			catch (Exception e)
			{
				LOGGER.log(Level.SEVERE,"TRANSACTION EXCEPTION",e);
				throw new IAMException(IAMErrorCode.ATXN04, e.getMessage());
			}

			for(SmartGroupFormulaRoleMapper sfAndRoleMapper : roleAndSmartFormulaProtoMappers)
			{

				// The switch has no default, so change types other than POST, PUT and DELETE are
				// passed over without any write.
				switch(SmartGroupFormulaChangeType.getChangeTypeEnum(sfAndRoleMapper.getSmartFormulaChangeType().name()))
				{
					case POST:
						Accounts.UnifiedGroupSmartFormulaURI smartFormulaURI = Accounts.getUnifiedGroupSmartFormulaURI(group.getZAID(), zgid);
		
						byte[] serializedSmartFormulaProto = UnifiedGroupUtil.serializeSmartFormulaProtoObject(sfAndRoleMapper.getSmartFormula());
		
						UnifiedGroupSmartFormula smartFormulaBuilder = UnifiedGroupSmartFormula.newBuilder()
								.setMemberRole(AccountsConstants.UnifiedGroupMemberRole.getGroupMemberRoleEnum(sfAndRoleMapper.getMemberRole().name()).getValue())
								.setSmartFormula(ByteString.copyFrom(serializedSmartFormulaProto))
								.setSourceService(sourceServiceId)
								.setFormulaName(sfAndRoleMapper.getSmartFormulaName())
								.build();
		
						smartFormulaURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
						RestProtoUtil.POST(smartFormulaURI, smartFormulaBuilder);
						break;
					case DELETE:
						smartFormulaURI = Accounts.getUnifiedGroupSmartFormulaURI(group.getZAID(), zgid, sfAndRoleMapper.getSmartFormulaId());
						RestProtoUtil.DELETE(smartFormulaURI);
						break;
					case PUT:
						UnifiedGroupSmartFormulaVO smartFormulaFromDB = Util.unifiedGroupAPI.getSmartFormula(zgid, sfAndRoleMapper.getSmartFormulaId());
						smartFormulaURI = Accounts.getUnifiedGroupSmartFormulaURI(group.getZAID(), zgid, sfAndRoleMapper.getSmartFormulaId());
						serializedSmartFormulaProto = UnifiedGroupUtil.serializeSmartFormulaProtoObject(sfAndRoleMapper.getSmartFormula());

						smartFormulaURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
						// PUT is a delete followed by a re-POST inside the same transaction.
						// Created time and added-by are read from the stored formula before the
						// delete, so they carry over to the new row.
						RestProtoUtil.DELETE(smartFormulaURI);

						smartFormulaURI = Accounts.getUnifiedGroupSmartFormulaURI(group.getZAID(), zgid);
						smartFormulaURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);

						smartFormulaURI.addHeader("X-User-Migration-Mode", "true");
						smartFormulaURI.addAttribute("exclude.modifiedtime.change", "true");
						// These flags go with a builder that sets ZGSFID, created time and
						// modified time itself, so the formula keeps the ID the caller already
						// holds.
						smartFormulaURI.addAttribute("skip.zgsfid.generation", true);

						// Here a new object is being created for PUT. Since the ZGSFID of updated formula has to be maintained, we need
						// to create a new object with the same ZGSFID as attributes.
						smartFormulaBuilder = UnifiedGroupSmartFormula.newBuilder()
								.setFormulaName(sfAndRoleMapper.getSmartFormulaName())
								.setMemberRole(AccountsConstants.UnifiedGroupMemberRole.getGroupMemberRoleEnum(sfAndRoleMapper.getMemberRole().name()).getValue())
								.setSmartFormula(ByteString.copyFrom(serializedSmartFormulaProto))
								.setSourceService(sourceServiceId)
								.setCreatedTime(smartFormulaFromDB.getCreatedTime())
								.setModifiedTime(System.currentTimeMillis())
								.setAddedBy(smartFormulaFromDB.getAddedBy())
								.setModifiedBy(IAMUtil.getCurrentUser().getZuid())
								.setZgsfid(Long.valueOf(sfAndRoleMapper.getSmartFormulaId()))
								.build();

						RestProtoUtil.POST(smartFormulaURI, smartFormulaBuilder);
						break;
				}
			}

			try
			{
				AccountsTransactionManager.commitTransaction();
			}
			catch (Exception e)
			{
				LOGGER.log(Level.SEVERE,"TRANSACTION EXCEPTION",e);
				throw new IAMException(IAMErrorCode.ATXN05, e.getMessage());
			}


			try {

				// Fetching the app name from the current Remote Request.
				RemoteRequest remoteRequest = AuthHeader.getRemoteRequest();

				SyncExistingOrgUsersToSmartGroup bgTask = new SyncExistingOrgUsersToSmartGroup(group.getZAID(), zgid, IAMUtil.isValid(remoteRequest) ? remoteRequest.getAppName() : null);

				if ("false".equals(AccountsConfiguration.getConfiguration("unified.smart.groups.art.testing", "false"))) {

					TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.SyncExistingOrgUsersToSmartGroupExecutor).submitTask(bgTask);
				}
				else {
					bgTask.runTask();
				}

			} catch(Exception e){
				throw new IAMException(IAMErrorCode.UGSG115, e.getMessage());
			}

			// Formulae are read again after the commit, so the result shows the ZGSFIDs of new
			// POSTs and the PUT replacements.
			existingSmartFormulaeInTheGroup = Util.unifiedGroupAPI.getAllSmartFormulaeInTheGroup(group);
			
			return existingSmartFormulaeInTheGroup;
		}

		catch (IAMException e)
		{
			LOGGER.log(Level.SEVERE, "Exception while Smart Group Formula updation.");
			// As in create, a failure after the commit leaves the formula changes in place.
			if (e.getErrorCodeObj() != IAMErrorCode.UGSG115) {
				AccountsTransactionManager.rollbackTransaction();
			}
			throw e;
		}
	}

	/**
	 * Adds a single user manually to an unlocked smart IAM group, subject to the group's
	 * manual-membership policy and an org check on the role.
	 */
	@Override
	public boolean addUserToSmartGroup(String zgid, String zuid, AccountsConstants.UnifiedGroupMemberRole memberRole) throws IAMException {
		
		// SUPERADMIN cannot be granted through manual addition.
		if(!IAMUtil.isValid(memberRole) || memberRole == AccountsConstants.UnifiedGroupMemberRole.SUPERADMIN) {
			throw new IAMException(IAMErrorCode.UGM109);
		}

		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		if(!group.isSmartIAMGroup()) {
			throw new IAMException(IAMErrorCode.UGSG105);
		}

		if(!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
			throw new IAMException(IAMErrorCode.UGSG101);
		}

		UnifiedGroupPolicyVO manualMembersAdditionPolicy = Util.unifiedGroupAPI.getGroupPolicy(zgid, UnifiedGroupPolicies.MANUAL_MEMBERS_ALLOWED_IN_SMART_GROUP);
		// A group with no such policy allows manual members. Only an existing policy whose value
		// is not exactly "true" blocks them.
		if(IAMUtil.isValid(manualMembersAdditionPolicy) && !"true".equals(manualMembersAdditionPolicy.getPolicyValue())) {
			throw new IAMException(IAMErrorCode.UGSG123);
		}

		User user = Util.USERAPI.getUserFromZUID(zuid);
		if(!IAMUtil.isValid(user)) {
			throw new IAMException(IAMErrorCode.U101);
		}
		
		if(user.isGroup()) {
			throw new IAMException(IAMErrorCode.UGM110);
		}

		// Users from another org may join only as VIEWER. Users from the group's own org may take
		// any role except SUPERADMIN.
		if(!(user.getZaid().equals(group.getZAID()))) {
			if(!(memberRole == AccountsConstants.UnifiedGroupMemberRole.VIEWER)) {
				//only viewer access is allowed.
				throw new IAMException(IAMErrorCode.UGM111);
			}
		}
		return UnifiedGroupUtil.addUserManuallyToSmartGroup(group, user, memberRole);
	}
}

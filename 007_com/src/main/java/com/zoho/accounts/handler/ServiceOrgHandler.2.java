package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.NotificationUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrgDomain;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.ClientPortalOrgType.PortalMapping;
import com.zoho.accounts.AccountsProto.Account.User.UserServiceDetails;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto.ZAID;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.TaskQueue;
import com.zoho.accounts.internal.util.AccountsInternalConst.AppServiceConfiguration;
import com.zoho.accounts.internal.util.AccountsInternalConst.OrgTypeDetail;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.AccountsDataObject.IAMClientPortalOrgType;
import com.zoho.data.AccountsDataObject.IAMPortalMapping;
import com.zoho.data.AccountsDataObject.IAMServiceOrg;
import com.zoho.data.AccountsDataObject.IAMServiceOrgConfiguration;
import com.zoho.data.AccountsDataObject.IAMServiceOrgDomain;
import com.zoho.data.AccountsDataObject.IAMServiceOrgMember;
import com.zoho.data.AccountsDataObject.IAMServiceOrgSubService;
import com.zoho.data.AccountsDataObject.IAMServiceOrgZAID;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer.Method;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceOrgHandler {

	private static final Logger LOGGER = Logger.getLogger(ServiceOrgHandler.class.getName());

	/**
	 * Checks a service org member row before it is written. The returned row may carry a changed
	 * user type.
	 */
	public static Row verifyMember(HandlerInfo handlerInfo) throws ResourceException, IAMException {
		IAMServiceOrgMember som = new IAMServiceOrgMember(handlerInfo.getRow());
		User user = Util.USERAPI.getUserFromZUID(som.getZuid());
		if (user == null) {
			throw new IAMException(IAMErrorCode.U101).addErrorColumn(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID)
				.setErrorResource(AccountsInternal.RESOURCE.SERVICEORGMEMBER.table());
		}
		// Agent users are always stored with user type 9, whatever the request supplied.
		if (user.getUserType() == AccountsConstants.UserType.AGENTUSER) {
			som.setUserType(9);
		}
		// An isActive of 2 or 4 is accepted only for a user who is already closed.
		if ((som.getIsActive() == 2 || som.getIsActive() == 4) && !user.isClosed()) {
			throw new IAMException(IAMErrorCode.U107);
		}
		AccountsProto.Account acc = Accounts.getAccountURI(user.getZaid()).GET();
		// A missing account, or one whose type equals CLIENT ignoring case, cannot be a member.
		if (acc == null || acc.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name())) {
			throw new IAMException(IAMErrorCode.U107).addErrorColumn(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID)
				.setErrorResource(AccountsInternal.RESOURCE.SERVICEORGMEMBER.table());
		}
		return som.getRow();
	}

	public static Row verifyZAID(HandlerInfo handlerInfo) throws ResourceException {
		IAMServiceOrgZAID som = new IAMServiceOrgZAID(handlerInfo.getRow());
		String colZaid = som.getZaid();
		String clientZaid = RestProtoUtil.getZAIDFromZAAID(colZaid);
		// The column may hold a value that resolves to a client ZAID. When it does, that ZAID is
		// checked; otherwise the column value itself is.
		String portalAccountId = Util.isValid(clientZaid) ? clientZaid : colZaid;
		ZAID zaid = AgentResource.getZAIDURI(portalAccountId).GET();
		if (zaid == null) {
			throw new ResourceException(ResourceException.ResourceErrorCode.Z105).addErrorColumn(AccountsInternal.RESOURCE.SERVICEORGZAID.ZAID)
				.setErrorResource(AccountsInternal.RESOURCE.SERVICEORGZAID.table());
		}
		AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil
			.GET(Accounts.getAccountURI(portalAccountId));
		// A missing account passes this check. Only an existing account that is disabled is
		// rejected.
		if (acc != null && !acc.getIsEnabled()) {
			throw new IAMException(IAMErrorCode.O101).addErrorColumn(AccountsInternal.RESOURCE.SERVICEORGZAID.ZAID)
				.setErrorResource(AccountsInternal.RESOURCE.SERVICEORGZAID.table());
		}
		return som.getRow();
	}

	/**
	 * DELETE reads the removed message; other operations read the row and its data object. The
	 * member zsoids cache is cleared on DELETE and POST, never on PUT.
	 */
	public static void clearServiceCacheForServiceOrgMember(HandlerInfo handlerInfo) throws Exception {
		int orgType = -1;
		String zsoid = null;
		String zuid = null;
		boolean toClearMemberZsoidsCache = false;
		if (handlerInfo.getOperationType() == Method.DELETE) {
			// Deletes that isCloseServiceOrgFlow reports for the URI send no member notification
			// here.
			if (isCloseServiceOrgFlow(handlerInfo.getURI())) {
				return;
			}
			ServiceOrgMember member = (ServiceOrgMember) handlerInfo.getMessage();
			orgType = member.getParent().getSubOrgType();
			zsoid = member.getParent().getZsoid();
			zuid = member.getZuid();
			toClearMemberZsoidsCache = true;
		}
		else {
			Row row = handlerInfo.getRow();
			IAMServiceOrgMember member = new IAMServiceOrgMember(row);
			AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
			IAMServiceOrgSubService subService = ado.getIAMServiceOrgSubService();
			orgType = subService.getSubOrgType();
			zsoid = ado.getIAMServiceOrg().getZsoid();
			zuid = member.getZuid();
			if (handlerInfo.getOperationType() == Method.POST) {
				toClearMemberZsoidsCache = true;
			}
		}
		NotificationUtil.notifyServiceOrgMemberCacheClear(orgType, zsoid, zuid, toClearMemberZsoidsCache);
	}

	public static void updateDeafaultServiceOrg(HandlerInfo handlerInfo) throws Exception {
		if (isTempUser(handlerInfo.getURI())) {
			return;
		}
		// On PUT, only a column value of 3 proceeds. The value must be a non-null Integer, or the
		// cast and unboxing throw.
		if (handlerInfo.getOperationType() == Method.PUT && (Integer) handlerInfo.getColumnValue() != 3) {
			return;
		}
		ServiceOrgMember som = null;
		if (handlerInfo.getOperationType() == Method.DELETE) {
			som = (ServiceOrgMember) handlerInfo.getMessage();
		}
		else {
			// A PUT reads the member as it was before the update, so zuid and zsoid come from the
			// stored state.
			som = (ServiceOrgMember) handlerInfo.getOldMessage();
		}
		if (som.getUserType() == 2) {
			return;
		}
		String zaid = RestProtoUtil.getZAIDFromZUID(som.getZuid());
		String appID = ServiceOrgUtil.getServiceAppID(som.getParent().getSubOrgType());
		ServiceOrgSubService iso = AccountsInternal
			.getServiceOrgSubServiceURI(som.getParent().getOrgType(), som.getParent().getZsoid(),
					som.getParent().getSubOrgType())
			.GET();
		
		// The environment falls back to production when the sub-service cannot be fetched. The
		// preference key is derived from whichever environment is chosen.
		int environtment = AccountsConstants.Environment.PRODUCTION.getasInt();
		if(iso != null) {
			environtment = iso.getEnvironment();
		}
		String key = Util.getDefaultOrgKey(environtment);
		// The default app account is touched only in production, and only when the configuration
		// flag reads exactly "true". It defaults to "false".
		if (environtment == AccountsConstants.Environment.PRODUCTION.getasInt() && "true".equals(AccountsConfiguration
				.getConfiguration("default.servicedetails.migrated", "false"))) {
			URI uri = Accounts.getUserServiceDetailsURI(zaid, som.getZuid(), appID).getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.USERSERVICEDETAILS.DEFAULT_APP_ACCOUNT, som.getParent().getZsoid())).build();
			// The lookup runs first so the PUT is sent only when a service detail with this zsoid
			// as default app account exists.
			if (RestProtoUtil.GET(uri) != null) {
				uri = Accounts.getUserServiceDetailsURI(zaid, som.getZuid(), appID)
						.getQueryString().setCriteria(
								new Criteria(Accounts.RESOURCE.USERSERVICEDETAILS.DEFAULT_APP_ACCOUNT, som.getParent().getZsoid())).build();
				RestProtoUtil.PUT(uri, UserServiceDetails.newBuilder().setAppId(appID).setDefaultAppAccount("").build());
			}
		}
		// Both key and value must match, so a default preference that points at a different
		// service org is left intact.
		Accounts.getUserServicePreferenceURI(zaid, som.getZuid(), appID)
				.getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.USERSERVICEPREFERENCE.PREFERENCE_KEY, key)
					.and(new Criteria(Accounts.RESOURCE.USERSERVICEPREFERENCE.PREFERENCE_VALUE, som.getParent().getZsoid())))
				.build()
				.DELETE();
	}

	/**
	 * DELETE notifies each sub-service with its member list. PUT refetches the sub-services and
	 * notifies without members. Any other operation sends nothing.
	 */
	public static void clearServiceCacheForServiceOrg(HandlerInfo handlerInfo) throws Exception {
		if (handlerInfo.getOperationType() == Method.DELETE) {
			ServiceOrg sorg = (ServiceOrg) handlerInfo.getMessage();
			if (sorg.getServiceOrgSubServiceCount() > 0) {
				for (ServiceOrgSubService subService : sorg.getServiceOrgSubServiceList()) {
					NotificationUtil.notifyServiceOrgCacheClear(subService.getSubOrgType(), sorg.getZsoid(), subService.getServiceOrgMemberList(), false);
				}
			}
		}
		else {
			Row row = handlerInfo.getRow();
			AccountsDataObject.IAMServiceOrg serviceOrg = new AccountsDataObject.IAMServiceOrg(row);
			if (handlerInfo.getOperationType() == Method.PUT) {
				AccountsDataObject adO = (AccountsDataObject)handlerInfo.getDataObject();
				AccountsDataObject.IAMServiceOrgType sorgTypeRow = new AccountsDataObject.IAMServiceOrgType(adO.getRow(AccountsInternal.RESOURCE.SERVICEORGTYPE.sqlname(), row));
				ServiceOrgSubService[] subServices = AccountsInternal.getServiceOrgSubServiceURI(sorgTypeRow.getOrgType(), serviceOrg.getZsoid()).GETS();
				for (ServiceOrgSubService subService: subServices) {
					NotificationUtil.notifyServiceOrgCacheClear(subService.getSubOrgType(), serviceOrg.getZsoid(), null, false);
				}
			}
		}
	}

	/**
	 * DELETE always clears member caches and removes the sub-service folder. PUT clears member
	 * caches only when the account status is 2. Any other operation sends nothing.
	 */
	public static void clearServiceCacheForServiceOrgSubService(HandlerInfo handlerInfo) throws Exception {
		boolean toClearMemberCache = false;
		if (handlerInfo.getOperationType() == Method.DELETE) {
			ServiceOrgSubService sorg = (ServiceOrgSubService) handlerInfo.getMessage();
			toClearMemberCache = true;
			NotificationUtil.notifyServiceOrgCacheClear(sorg.getSubOrgType(), sorg.getParent().getZsoid(), sorg.getServiceOrgMemberList(), toClearMemberCache);
			// The folder path is zsoid, "_", subOrgType and a trailing slash. For zsoid "123" and
			// subOrgType 5 it is "123_5/". The same format is used on the PUT path.
			AccountsSetup.getInstance().deleteDFolderPermanently(sorg.getParent().getZsoid()+"_"+sorg.getSubOrgType()+"/");
		}
		else {
			Row row = handlerInfo.getRow();
			IAMServiceOrgSubService subService = new IAMServiceOrgSubService(row);
			if (handlerInfo.getOperationType() == Method.PUT) {
				AccountsDataObject adO = (AccountsDataObject)handlerInfo.getDataObject();
				IAMServiceOrg serviceOrg = adO.getIAMServiceOrg();
				if (subService != null && subService.getAccountStatus() == 2) {
					toClearMemberCache = true;
					URI templateURI = AccountsInternal.getServiceOrgInvitationTemplateURI(adO.getIAMServiceOrgType().getOrgType(), serviceOrg.getZsoid(), subService.getSubOrgType());
					// The folder is deleted only if the invitation template exists. The template
					// is deleted only after the folder deletion reports true, so a failed folder
					// delete leaves the template in place.
					if (templateURI.GET() != null && AccountsSetup.getInstance().deleteDFolderPermanently(serviceOrg.getZsoid()+"_"+subService.getSubOrgType()+"/")) {
						RestProtoUtil.DELETE(templateURI);
					}
				}
				NotificationUtil.notifyServiceOrgCacheClear(subService.getSubOrgType(), serviceOrg.getZsoid(), null, toClearMemberCache);
			}
		}
	}

	public static void clearServiceCacheForServiceOrgConfig(HandlerInfo handlerInfo) throws Exception {
		int orgType = -1;
		String zsoid = null;
		// DELETE and PUT both read the stored message: the removed one or the pre-update one.
		if (handlerInfo.getOperationType() == Method.DELETE || handlerInfo.getOperationType() == Method.PUT) {
			ServiceOrgConfiguration sorgConf = (ServiceOrgConfiguration) (handlerInfo.getOperationType() == Method.DELETE ? handlerInfo.getMessage() : handlerInfo.getOldMessage());
			// The loop stops at the first AppServiceConfiguration whose name matches.
			for (AppServiceConfiguration appConf : AppServiceConfiguration.values()) {
				if (appConf.isRequiredInVO() && appConf.getConfigName().equals(sorgConf.getConfigName())) {
					orgType = sorgConf.getParent().getSubOrgType();
					zsoid = sorgConf.getParent().getZsoid();
					break;
				}
			}
		}
		else {
			Row row = handlerInfo.getRow();
			if (row != null) {
				IAMServiceOrgConfiguration sorgConf = new IAMServiceOrgConfiguration(row);
				for (AppServiceConfiguration appConf : AppServiceConfiguration.values()) {
					if (appConf.isRequiredInVO() && appConf.getConfigName().equals(sorgConf.getConfigName())) {
						AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
						IAMServiceOrgSubService serviceOrgSubService = new IAMServiceOrgSubService(ado.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(), row));
						IAMServiceOrg serviceOrg = new IAMServiceOrg(ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), serviceOrgSubService.getRow()));
						orgType = serviceOrgSubService.getSubOrgType();
						zsoid = serviceOrg.getZsoid();
						break;
					}
				}
			}
		}
		// orgType stays -1 when the changed configuration's name matches no
		// AppServiceConfiguration with isRequiredInVO set. No notification is sent in that case,
		// nor when no row was available.
		if (orgType != -1 && IAMUtil.isValid(zsoid)) {
			NotificationUtil.notifyServiceOrgCacheClear(orgType, zsoid, null, false);
		}
	}

	public static void clearServiceCacheForServiceOrgInfo(HandlerInfo handlerInfo) throws Exception {
		int orgType = -1;
		String zsoid = null;
		if (handlerInfo.getOperationType() == Method.DELETE || handlerInfo.getOperationType() == Method.PUT) {
			// Any DELETE or PUT of sub-service info triggers a clear. Other operations trigger one
			// only when a row is present.
			ServiceOrgSubServiceInfo sorgInfo = (ServiceOrgSubServiceInfo) (handlerInfo.getOperationType() == Method.DELETE ? handlerInfo.getMessage() : handlerInfo.getOldMessage());
			orgType = sorgInfo.getParent().getSubOrgType();
			zsoid = sorgInfo.getParent().getZsoid();
		}
		else {
			Row row = handlerInfo.getRow();
			if (row != null) {
				AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
				IAMServiceOrgSubService serviceOrgSubService = new IAMServiceOrgSubService(ado.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(), row));
				IAMServiceOrg serviceOrg = new IAMServiceOrg(ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), serviceOrgSubService.getRow()));
				orgType = serviceOrgSubService.getSubOrgType();
				zsoid = serviceOrg.getZsoid();
			}
		}
		if (orgType != -1 && IAMUtil.isValid(zsoid)) {
			NotificationUtil.notifyServiceOrgCacheClear(orgType, zsoid, null, false);
		}
	}

	public static void clearServiceCacheForServiceOrgDomain(HandlerInfo handlerInfo) throws Exception {
		int orgType = -1;
		String zsoid = null;
		if (handlerInfo.getOperationType() == Method.DELETE) {
			// The URI's resource type decides whether the message is a PortalMapping or a
			// ServiceOrgDomain. Other types leave orgType at -1.
			if (Accounts.RESOURCE.PORTALMAPPING.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType())) {
				PortalMapping portalMapping = (PortalMapping)(handlerInfo.getMessage());
				orgType = portalMapping.getParent().getOrgType();
			}
			else if (AccountsInternal.RESOURCE.SERVICEORGDOMAIN.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType())) {
				ServiceOrgDomain sod = (ServiceOrgDomain) handlerInfo.getMessage();
				orgType = sod.getParent().getOrgType();
				zsoid = sod.getZsoid();
			}
		}
		else {
			if (Accounts.RESOURCE.PORTALMAPPING.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType())) {
				AccountsDataObject.IAMPortalMapping portalMapping = new IAMPortalMapping(handlerInfo.getRow());
				AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
				AccountsDataObject.IAMClientPortalOrgType clientPortalOrgType = new IAMClientPortalOrgType(ado.getRow(Accounts.RESOURCE.CLIENTPORTALORGTYPE.sqlname(), portalMapping.getRow()));
				orgType = clientPortalOrgType.getOrgType();
			}
			else if (AccountsInternal.RESOURCE.SERVICEORGDOMAIN.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType())) {
				AccountsDataObject.IAMServiceOrgDomain sod = new IAMServiceOrgDomain(handlerInfo.getRow());
				AccountsDataObject adO = (AccountsDataObject)handlerInfo.getDataObject();
				AccountsDataObject.IAMServiceOrgType sorgTypeRow = new AccountsDataObject.IAMServiceOrgType(adO.getRow(AccountsInternal.RESOURCE.SERVICEORGTYPE.sqlname(), sod.getRow()));
				orgType = sorgTypeRow.getOrgType();
				zsoid = sod.getZsoid();
			}
		}
		// Only the ServiceOrgDomain branches set zsoid, so a PortalMapping change never reaches
		// this block even though it sets orgType.
		if (orgType != -1 && zsoid != null) {
			// A failure part way through is only logged. Tasks already enqueued for earlier child
			// types stay queued, and the later child types are skipped.
			try {
				AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(orgType, true, true, true);
				// One SERVICEORG_UPDATE task is enqueued per child org type of the changed type,
				// all keyed by the same zsoid.
				List<AccountsConstants.OrgType> types = OrgTypeDetail.getChildOrgTypes(ot);
				for (AccountsConstants.OrgType type: types) {
					TaskQueue.enqueue(TaskQueue.OPERATION.SERVICEORG_UPDATE, type.getType(), zsoid);
				}
			}
			catch (Exception e) {
				LOGGER.log(Level.SEVERE, "@@@@ Exception occured while fetching ServiceOrgMember count for ZSOID {0}, ServiceOrgType {1}, ex :: {2}", new Object[]{zsoid, orgType, e.getMessage()});
			}
		}
	}

	/**
	 * This and handleDirectoryAppAccount differ only in the flag passed to
	 * handleAssociateParentAppAccount.
	 */
	public static Object handleParentAppAccount(HandlerInfo handlerInfo) throws Exception {
		return handleAssociateParentAppAccount(handlerInfo, false);
	}

	public static Object handleDirectoryAppAccount(HandlerInfo handlerInfo) throws Exception {
		return handleAssociateParentAppAccount(handlerInfo, true);

	}
}

package com.zoho.accounts.handler;
import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.persistence.Row;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.resource.Criteria;
import com.zoho.resource.Transferer;
import com.zoho.resource.internal.HandlerInfo;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handler methods that check member status, notify directory users, create sub-services and
 * write audit records for service organisation members and sub-services.
 */
public class ServiceOrgHandler {
	private static final Logger LOGGER = Logger.getLogger(ServiceOrgHandler.class.getName());

	/**
	 * Returns the column value unchanged, except that activating (status 1) a non-temp member is
	 * rejected with SORG126 when the same member is inactive in the parent account. A null value
	 * passes through as null.
	 */
	public static Object verifyMemberStatus(HandlerInfo handlerInfo) throws Exception
	{
		if(handlerInfo.getColumnValue()==null) {
			return null;
		}
		int userStatus = (int)handlerInfo.getColumnValue();
		
		if(userStatus==1 && !ServiceOrgHandler.isTempUser(handlerInfo.getURI()))
		{
			Row memberRow = handlerInfo.getRow();
			AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
			AccountsDataObject.IAMServiceOrgSubService subServiceOrg = new AccountsDataObject.IAMServiceOrgSubService(adO.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(), memberRow));
			String parentZaaidStr = subServiceOrg.getParentZaaid();
			long parentZaaid = IAMUtil.getLong(parentZaaidStr); 
			// A parent id of -1 means there is no parent to check, so the status is accepted as it
			// is.
			if(parentZaaid == -1) {
				return userStatus;
			}

			Integer parentOrgType = subServiceOrg.getParentOrgType();
			AccountsDataObject.IAMServiceOrgMember som = new AccountsDataObject.IAMServiceOrgMember(memberRow);
			long memberZuid = Long.parseLong(som.getZuid());
			Boolean isActiveInParent = null;
			if(AccountsConstants.OrgType.isAppAccountType(parentOrgType)) {
				AppAccountVOAPI aaAPI = IAMProxy._getIAMInstance().getAppAccountVOAPI();				
				// A null parent org type is looked up as the BC org type.
				int parentType = (parentOrgType != null) ? parentOrgType : AccountsConstants.OrgType.BCOrgType.getType();
				AppAccount parentAppAccount = aaAPI.getAppAccount(parentType,parentZaaid);
				// When the typed lookup finds nothing, the account is fetched without its type,
				// and parentType is replaced by the account's own type so the member lookup below
				// queries the same account. A log line is written only when the type that missed
				// was not DEFAULT.
				if(parentAppAccount == null) {
					// Fall back to a lookup that ignores the org type
					parentAppAccount = CSUtil.getAppAccountSkippedType(parentZaaid);
					if(parentAppAccount != null) {
						if(parentType != AccountsConstants.OrgType.DEFAULT.getType()) {
							LOGGER.log(Level.INFO, "Non default type {0}, {1}", new Object[] {parentType, parentAppAccount.getOrgType()});
						}
						parentType = parentAppAccount.getOrgType();
					}
				}
				AccountMember members =  aaAPI.getMember(parentType, parentZaaid, memberZuid);
				
				if(members != null) {
					// Any parent user status other than 0 counts as active.
					isActiveInParent = (members.getUserStatus() != 0);
				}
			}
			else {
				ServiceOrgMember soMem = IAMProxy._getIAMInstance().getServiceOrgAPI().getMember(parentOrgType, parentZaaid, memberZuid);
				if(soMem != null) {
					isActiveInParent = soMem.isActive();
				}
			}
			// A member that is not found in the parent gives no answer, so the status is accepted
			// unchanged. Only an explicit inactive parent membership rejects it.
			if(isActiveInParent == null) {
				return userStatus;
			}					
			if(!isActiveInParent.booleanValue()) {
				throw new IAMException(IAMException.IAMErrorCode.SORG126);
			}
		}
		return userStatus;
	}

	public static void notifyDirectoryAccountUsers(HandlerInfo handlerInfo) 
	{
		if(!ServiceOrgHandler.isTempUser(handlerInfo.getURI())) {
			if(handlerInfo.getOperationType() == Transferer.Method.PUT) {
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember) handlerInfo.getOldMessage();
				// On PUT, directory users are notified only when the previous status was 3. Every
				// other update returns here, while other operation types always notify.
				if(member.getIsActive() != 3) {
					return;
				}
			}
			HandlerUtil.notifyDirectoryAccountUsers(handlerInfo,true); 
		}
	}
	
	/**
	 * True only for the SUPPORT org type.
	 */
	public static boolean skipGroupUsersForParentAccount(int orgType) {
		return orgType ==AccountsConstants.OrgType.SUPPORT.getType();
	}
	
	public static void createServiceOrgService(HandlerInfo handlerInfo) {
		try{
			
			Row row = handlerInfo.getRow();
			AccountsDataObject.IAMServiceOrg sorg = new AccountsDataObject.IAMServiceOrg(row);
			AccountsDataObject.IAMServiceOrgType sorgType = new AccountsDataObject.IAMServiceOrgType(handlerInfo.getDataObject().getRow(AccountsInternal.RESOURCE.SERVICEORGTYPE.sqlname()));
			Row subRow = handlerInfo.getDataObject().getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname());
			// A sub-service row already in this data object means nothing needs creating.
			if(subRow != null) {
				return;
			}
			LOGGER.log(Level.INFO,"sub service is not created for sorgtype: "+sorgType.getOrgType()+" ,sorg: "+sorg.getZsoid());
			int orgType = sorgType.getOrgType();
			if(orgType != -1) {
				// The GET checks for an existing sub-service before the POST, so running this
				// handler again does not add a second one.
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService aps = AccountsInternal.getServiceOrgSubServiceURI(sorgType.getOrgType(), sorg.getZsoid(), orgType).GET();				
				if(aps == null && handlerInfo.getURI()!=null){
					AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder sorgbuilder = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder()
							.setSubOrgType(orgType);
					if(sorg.getCreatedBy() != null) {
						sorgbuilder.setZuid(sorg.getCreatedBy());
					}
					if(sorg.getDescription() != null) {
						sorgbuilder.setDescription(sorg.getDescription());
					}
					if(sorg.getMigratedToOrg() != null) {
						sorgbuilder.setMigratedToOrg(sorg.getMigratedToOrg());
					}
					if(sorg.getParentZaaid() != null) {
						sorgbuilder.setParentZaaid(sorg.getParentZaaid());
					}
					// A directory id of "-1" is not copied onto the new sub-service.
					if(IAMUtil.isValid(sorg.getDirectoryZaaid()) && !"-1".equalsIgnoreCase(sorg.getDirectoryZaaid())) {
						sorgbuilder.setDirectoryZaaid(sorg.getDirectoryZaaid());
					}
					if(sorg.getIsExposed()!=null) {
						sorgbuilder.setIsExposed(sorg.getIsExposed());
					}
					if(sorg.getParentOrgType() != null) {
						sorgbuilder.setParentOrgType(sorg.getParentOrgType());
					}	
					if(sorg.getEnvironment() !=null) {
						sorgbuilder.setEnvironment(sorg.getEnvironment());
					}
					if(sorg.getIsEnabled() !=null) {
						// The boolean enabled flag is stored as account status 1 or 0.
						int status = sorg.getIsEnabled() ? 1 : 0;
						sorgbuilder.setAccountStatus(status);
					}
					AccountsInternal.getServiceOrgSubServiceURI(sorgType.getOrgType(), sorg.getZsoid()).POST(sorgbuilder.build());
				}
			}else {
				LOGGER.log(Level.INFO,"Invalid AppID for Sor:::"+sorg.getZsoid()+" Type : "+sorgType.getOrgType());
			}
		}catch(Exception e) {
			LOGGER.log(Level.INFO,"excepttion while syncing account member", e);
		}
	}
	
	public static void auditSOrgMemberAdditionOrDeletion(HandlerInfo handlerInfo) {
		try {
			boolean isCreation = true;
			boolean isClose = false;
			// A null column value makes this unboxing throw, and the catch below only logs it.
			int columnValue = ((Integer)handlerInfo.getColumnValue()).intValue();
			boolean isActive = columnValue == 1;
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			Row row = handlerInfo.getRow();
			Row sosubRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(), row);
			Row soRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), sosubRow);
			Row sotRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORGTYPE.sqlname(), soRow);
			AccountsDataObject.IAMServiceOrgMember isom = new AccountsDataObject.IAMServiceOrgMember(row);
			int oldMemberStatus = ((AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember)handlerInfo.getOldMessage()).getIsActive();
			// Status 3 records a deletion and 4 records a close. Both take the active flag from
			// the old status, because the new status no longer says whether the member was active.
			// Any other new status is audited as a reactivation, and only when the old status was
			// 3.
			if(isom.getIsActive() == 3) {
				isCreation = false;
				isActive = oldMemberStatus == 1;
			} else if (isom.getIsActive() == 4) {
				isClose = true;
				isActive =  oldMemberStatus == 1;
			} else if (oldMemberStatus != 3) {
				return;
			}
			AccountsDataObject.IAMServiceOrg iso = new AccountsDataObject.IAMServiceOrg(soRow);
			AccountsDataObject.IAMServiceOrgSubService sub = new AccountsDataObject.IAMServiceOrgSubService(sosubRow);
			AccountsDataObject.IAMServiceOrgType isot = new AccountsDataObject.IAMServiceOrgType(sotRow);
			// The total count is taken on its own URI before somURI gets the active-only criteria,
			// so the two counts are independent. For example, 10 members with 7 at IS_ACTIVE=1
			// give orgSize 10 and activeOrgSize 7.
			Long orgSize =  AccountsInternal.getServiceOrgMemberURI(String.valueOf(isot.getOrgType()), iso.getZsoid(), sub.getSubOrgType()).COUNT();
			AccountsInternal.ServiceOrgMemberURI somURI = AccountsInternal.getServiceOrgMemberURI(String.valueOf(isot.getOrgType()), iso.getZsoid(), sub.getSubOrgType());
			Criteria activeUserCriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, 1);
			Long activeOrgSize = somURI.setQueryString(somURI.getQueryString().setCriteria(activeUserCriteria)).COUNT();
			User u = IAMUtil.getCurrentUser();
			// The acting zuid is -1 when there is no valid current user.
			long zuid = IAMUtil.isValid(u) ? u.getZUID() : -1;
			if(isClose) {
				AuditProxy.getAuditAPI().doServiceOrgMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation.SORG_MEMBER_CLOSE, iso.getZsoid(), isot.getOrgType(), isom.getZuid(), 
						isom.getUserType(), isom.getUserRole(), isActive, isom.getCreatedTime(), orgSize, activeOrgSize, String.valueOf(zuid));
			} else if(isCreation) { 
				AuditProxy.getAuditAPI().doServiceOrgMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation.SORG_MEMBER_REACTIVATE, iso.getZsoid(), isot.getOrgType(), isom.getZuid(), isom.getUserType(), isom.getUserRole(),
						isActive, isom.getCreatedTime(), orgSize, activeOrgSize, String.valueOf(zuid));
			} else
			{
				AuditProxy.getAuditAPI().doServiceOrgMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation.SORG_MEMBER_DELETION, iso.getZsoid(), isot.getOrgType(), isom.getZuid(), isom.getUserType(), isom.getUserRole(),
						isActive, isom.getCreatedTime(), orgSize, activeOrgSize, String.valueOf(zuid));
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.INFO,"Excepttion while auditing service org member addition into kafka", e);
		}
	}
	
	public static void auditServiceOrgMemberAddition(HandlerInfo handlerInfo) {
		try {
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			Row row = handlerInfo.getRow();
			Row sosubRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(), row);
			Row soRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), sosubRow);
			Row sotRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORGTYPE.sqlname(), soRow);
			AccountsDataObject.IAMServiceOrgMember isom = new AccountsDataObject.IAMServiceOrgMember(row);
			AccountsDataObject.IAMServiceOrg iso = new AccountsDataObject.IAMServiceOrg(soRow);
			AccountsDataObject.IAMServiceOrgSubService sub = new AccountsDataObject.IAMServiceOrgSubService(sosubRow);
			AccountsDataObject.IAMServiceOrgType isot = new AccountsDataObject.IAMServiceOrgType(sotRow);
			Long orgSize =  AccountsInternal.getServiceOrgMemberURI(String.valueOf(isot.getOrgType()), iso.getZsoid(), sub.getSubOrgType()).COUNT();
			AccountsInternal.ServiceOrgMemberURI somURI = AccountsInternal.getServiceOrgMemberURI(String.valueOf(isot.getOrgType()), iso.getZsoid(), sub.getSubOrgType());
			Criteria activeUserCriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, 1);
			Long activeOrgSize = somURI.setQueryString(somURI.getQueryString().setCriteria(activeUserCriteria)).COUNT();
			User u = IAMUtil.getCurrentUser();
			long zuid = IAMUtil.isValid(u) ? u.getZUID() : -1;
			boolean isActive = isom.getIsActive() == 1;
			AuditProxy.getAuditAPI().doServiceOrgMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation.SORG_MEMBER_CREATION, iso.getZsoid(), isot.getOrgType(), isom.getZuid(), isom.getUserType(), isom.getUserRole(),
					isActive, isom.getCreatedTime(), orgSize, activeOrgSize, String.valueOf(zuid));
		}
		catch (Exception e) {
			LOGGER.log(Level.INFO,"Excepttion while auditing service org member addition into kafka", e);
		}
	}
	
	public static void auditServiceOrgMemberDeletion(HandlerInfo handlerInfo) {
		try {
			// No audit when the delete targets a resource other than the member table, or when the
			// URI carries skip.member.audit=true.
			if(!handlerInfo.getURI().getResourceType().equals(AccountsInternal.RESOURCE.SERVICEORGMEMBER.table()) || "true".equals(handlerInfo.getURI().getAttribute("skip.member.audit"))) {
				return;
			}
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember isom = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember) handlerInfo.getMessage();
			// Closed members (status 4) get no deletion audit here.
			if(isom.getIsActive() == 4) {
				return;
			}
			boolean isActive = isom.getIsActive() == 1;
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Parent iso = isom.getParent();
			Long orgSize =  AccountsInternal.getServiceOrgMemberURI(String.valueOf(iso.getOrgType()), iso.getZsoid(), iso.getSubOrgType()).COUNT();
			AccountsInternal.ServiceOrgMemberURI somURI = AccountsInternal.getServiceOrgMemberURI(String.valueOf(iso.getOrgType()), iso.getZsoid(), iso.getSubOrgType());
			Criteria activeUserCriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, 1);
			Long activeOrgSize = somURI.setQueryString(somURI.getQueryString().setCriteria(activeUserCriteria)).COUNT();
			User u = IAMUtil.getCurrentUser();
			long zuid = IAMUtil.isValid(u) ? u.getZUID() : -1;
			AuditProxy.getAuditAPI().doServiceOrgMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation.SORG_MEMBER_DELETION, iso.getZsoid(), iso.getOrgType(), isom.getZuid(), 
					isom.getUserType(), isom.getUserRole(), isActive, isom.getCreatedTime(), orgSize, activeOrgSize, String.valueOf(zuid));
		} catch (Exception e) {
			LOGGER.log(Level.INFO,"Excepttion while auditing service org member deletion into kafka", e);
		}
	}
	
	public static void auditServiceOrgSubServiceAddition(HandlerInfo handlerInfo) {
		try {
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			Row row = handlerInfo.getRow();
			AccountsDataObject.IAMServiceOrgSubService isos = new AccountsDataObject.IAMServiceOrgSubService(row);
			Row soRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), row);
			AccountsDataObject.IAMServiceOrg iso = new AccountsDataObject.IAMServiceOrg(soRow);
			User u = IAMUtil.getCurrentUser();
			long zuid = IAMUtil.isValid(u) ? u.getZUID() : -1;
			// Sub-service creation is audited with both member counts as 0.
			AuditProxy.getAuditAPI().doServiceOrgAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation.SORG_CREATION, iso.getZsoid(), isos.getSubOrgType(), 
					isos.getAccountStatus(), isos.getCreatedTime(),0L,0L, String.valueOf(zuid));
		} catch(Exception e) {
			LOGGER.log(Level.INFO,"Excepttion while auditing service org addition into kafka", e);
		}
	}
	
	public static void auditServiceOrgSubServiceDeletion(HandlerInfo handlerInfo) 
	{
		try {
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService isos = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService) handlerInfo.getMessage();
			long count = -1;
			if(handlerInfo.getOperationType() == Transferer.Method.PUT) {
				// Only an update to account status 2 is audited as a deletion.
				if(isos.getAccountStatus() != 2) {
					return;
				}
				// On PUT the member count comes from the URI attribute, or -1 when it is absent.
				// The attribute must hold a Long, or the cast fails into the catch below. The
				// audit then uses the old message, so it records the status and created time
				// before the update.
				count = handlerInfo.getURI().getAttribute("delete.account.member.count") != null ? ((Long) handlerInfo.getURI().getAttribute("delete.account.member.count")).longValue() : -1;
				isos = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService) handlerInfo.getOldMessage();
			} else {
				// On a delete, the count is the number of members carried in the deleted message.
				count = isos.getServiceOrgMemberCount();
			}
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Parent isop = isos.getParent();
			User u = IAMUtil.getCurrentUser();
			long zuid = IAMUtil.isValid(u) ? u.getZUID() : -1;
			AuditProxy.getAuditAPI().doServiceOrgAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation.SORG_DELETION, isop.getZsoid(), isos.getSubOrgType(), 
					isos.getAccountStatus(), isos.getCreatedTime(),count, 0L, String.valueOf(zuid));
		} catch(Exception e) {
			LOGGER.log(Level.INFO,"Excepttion while auditing service org deletion into kafka", e);
		}
	}
	
	/**
	 * Rejects any sub org type that OrgType.valueOf cannot resolve, with SORG101. Otherwise the
	 * type is returned as the column value.
	 */
	public static Object validateOrgOrgSubServiceType(HandlerInfo handlerInfo) throws Exception
	{
		AccountsDataObject.IAMServiceOrgSubService isos = new AccountsDataObject.IAMServiceOrgSubService(handlerInfo.getRow());
		int orgType = isos.getSubOrgType();
		AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgType,true,false);
		if(sot == null) {
			throw new IAMException(IAMException.IAMErrorCode.SORG101);
		}
		return orgType;
	}
	
	public static Row handleCloseServiceOrg(HandlerInfo handlerInfo) throws Exception
	{
		 AccountsDataObject.IAMServiceOrgSubService isos = new AccountsDataObject.IAMServiceOrgSubService(handlerInfo.getRow());
		 // When the status is 2, a non-null migrated flag is reset to false. The account status
		 // must not be null here, or the unboxing throws.
		 if(isos.getAccountStatus().intValue()==2 && isos.getMigratedToOrg()!=null){
			 isos.setMigratedToOrg(false);
		 }
		 return isos.getRow();
	}
}

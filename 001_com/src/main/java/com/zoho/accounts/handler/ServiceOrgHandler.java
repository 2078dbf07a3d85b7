/*
 * Runs as hook callbacks on the service org resources: org types, orgs, domains, sub services,
 * members, configurations, temp access and invitations. Each method receives a HandlerInfo with
 * the operation type, the written row or the deleted message, the old message on updates, the
 * request URI, and a data object holding the related rows. Validators return the column value,
 * possibly normalized, or the row, and throw IAMException or ResourceException to reject the
 * write. Side-effect hooks mirror changes into app accounts, parent and directory accounts, the
 * task queue, audit records and invited-org details, and most of them log failures instead of
 * rethrowing. Several hooks pass state through URI attributes: "temp_user" gates many of them, and
 * attributes set in handleAssociateParentAppAccount and handleDisassociateFromOrg are read by
 * later hooks.
 */
package com.zoho.accounts.handler;

import com.adventnet.ds.query.Column;
import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.ParentAccountUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.Environment;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternal.ServiceOrgMemberURI;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.PartnerZAAID;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrgDomain;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.internal.TaskQueue;
import com.zoho.accounts.internal.TaskQueue.OPERATION;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.AccountsDataObject.IAMServiceOrg;
import com.zoho.data.AccountsDataObject.IAMServiceOrgDomain;
import com.zoho.data.AccountsDataObject.IAMServiceOrgInvitation;
import com.zoho.data.AccountsDataObject.IAMServiceOrgMember;
import com.zoho.data.AccountsDataObject.IAMServiceOrgSubService;
import com.zoho.data.AccountsDataObject.IAMServiceOrgType;
import com.zoho.data.AccountsDataObject.IAMServiceOrgZAID;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer.Method;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds only static hooks and constants and keeps no per-instance state, so each call depends only
 * on its HandlerInfo and on what it reads or writes through the resource APIs.
 */
public class ServiceOrgHandler {

	private static final Logger LOGGER = Logger.getLogger(ServiceOrgHandler.class.getName());
	
	/**
	 * URI attribute key. handleAssociateParentAppAccount reads it, and only the exact string
	 * "true" allows an existing non-directory parent to be cleared to -1.
	 */
	public static final String ATTR_DISASSOCIATE_PARENTAPPACCOUNT = "sorg.disassociate.parentappaccount";
	/**
	 * URI attribute key that handleAssociateParentAppAccount sets to "true" and
	 * handleDisassociateFromOrg reads to decide whether to remove the synced app account.
	 */
	public static final String ATTR_DISASSOCIATE_ORG_DELETE_SYNC_APPACCOUNT = "sorg.disassociate.org.delete.aa";
	
	/**
	 * Reads the org type from the data object's service org type row. The write is accepted only
	 * when OrgType.valueOf resolves that type and isSoidAllowed returns true for it; an unknown
	 * type and a disallowed type both end in SORG101.
	 */
	public static void validateOrgType(HandlerInfo handlerInfo) throws Exception
	{
		AccountsDataObject dO = (AccountsDataObject) handlerInfo.getDataObject();
		int orgType = dO.getIAMServiceOrgType().getOrgType();
		AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgType, true, true, true);
		if(sot != null && AccountsInternalConst.OrgTypeDetail.isSoidAllowed(sot))
		{
			return;
		}
		throw new IAMException(IAMException.IAMErrorCode.SORG101);
	}
	
	public static void verifyZSOID(HandlerInfo handlerInfo) throws Exception
	{
		// On a PUT, any non-null value for this column is rejected with R106. Only PUTs without a
		// value and other operations reach the existence check below.
		if(handlerInfo.getOperationType() == Method.PUT)
		{
			if( handlerInfo.getColumnValue() != null)
			{
				throw new ResourceException(ResourceException.ResourceErrorCode.R106);
			}
		}
		AccountsDataObject dO = (AccountsDataObject) handlerInfo.getDataObject();
		Integer orgType =  dO.getIAMServiceOrgType().getOrgType();
		String zsoid = dO.getIAMServiceOrgDomain().getZsoid();
		
		// The domain's zsoid must name an existing service org under the same org type. A GET that
		// returns null fails with SORG102.
		AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg = AccountsInternal.getServiceOrgURI(orgType, zsoid).GET();
		if(serviceOrg == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG102);
		}
	}
	
	public static Object validateDomain(HandlerInfo handlerInfo) throws Exception
	{
		// A null value is passed through untouched, so this column stays unchanged.
		if(handlerInfo.getColumnValue() == null)
		{
			return null;
		}
		// Normalizes the value before validating it, for example " MyPortal " becomes "myportal".
		// The normalized string is what gets returned.
		String domain = ((String)handlerInfo.getColumnValue()).trim().toLowerCase();
		if(!IAMUtil.isValidPortalName(domain))
		{
			throw new ResourceException(ResourceException.ResourceErrorCode.Z106);
		}
		return domain;
	}
	
	/**
	 * Keeps at most one primary domain per zsoid. When the domain being written is flagged
	 * primary, every other domain of the same zsoid that is still primary is set to non-primary.
	 */
	public static void updatePrimaryDomain(HandlerInfo handlerInfo) throws Exception
	{
		AccountsDataObject dO = (AccountsDataObject) handlerInfo.getDataObject();
	
		AccountsDataObject.IAMServiceOrgDomain domain = dO.getIAMServiceOrgDomain();
		Boolean primary = domain.getIsPrimary();
		// A null or false primary flag leaves the other domains alone.
		if(primary != null && primary)
		{
			String zsoid = domain.getZsoid();
			Integer orgType = dO.getIAMServiceOrgType().getOrgType();
			// The criteria exclude the domain being written, so it never demotes itself. It
			// matches the same zsoid and only rows that are already primary.
			Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGDOMAIN.DOMAIN, Criteria.Comparator.NOT_EQUALS, domain.getDomain())
			.and( AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ZSOID, zsoid)
			.and( AccountsInternal.RESOURCE.SERVICEORGDOMAIN.IS_PRIMARY, true);
			AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[] domains = AccountsInternal.getServiceOrgDomainURI(orgType).getQueryString().setCriteria(criteria).build().GETS();
			if(domains != null)
			{
				for(AccountsInternalProto.ServiceOrgType.ServiceOrgDomain d : domains )
				{
					// The query already filters on IS_PRIMARY. This per-row check means only rows
					// that report primary get a PUT.
					if(d.getIsPrimary())
					{
						// The PUT is scoped by the zsoid criteria as well as the domain name, so a
						// domain with the same name under another zsoid is not touched.
						AccountsInternal.getServiceOrgDomainURI(orgType , d.getDomain()).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ZSOID, zsoid)).build().PUT(AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.newBuilder().setIsPrimary(false).build());
					}
				}
			}
		}
	}
	
	/**
	 * Removes every domain row of the org's zsoid in one criteria-based DELETE. A failure is
	 * logged as a warning and does not stop the caller.
	 */
	public static void deleteDomains(HandlerInfo handlerInfo) throws Exception
	{
		AccountsDataObject dO = (AccountsDataObject) handlerInfo.getDataObject();
		String zsoid = dO.getIAMServiceOrg().getZsoid();
		try 
		{
			AccountsInternal.getServiceOrgDomainURI(dO.getIAMServiceOrgType().getOrgType()).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ZSOID, zsoid)).build().DELETE();
	    } 
		catch (Exception e)
		{
	        LOGGER.log(Level.WARNING, null, e);
	    }
	}
	
	/**
	 * Runs when a sub service is deleted. If that sub service had been migrated and migration is
	 * enabled for its parent's org type, the matching app account service is removed, and the
	 * whole app account is removed too once no services are left under it.
	 */
	public static void deleteServiceOrgAppAccount(HandlerInfo handlerInfo)
	{
		try
		{
			ServiceOrgSubService sorg = (ServiceOrgSubService)handlerInfo.getMessage();
			
			if(sorg != null && sorg.getMigratedToOrg() && ServiceOrgUtil.isMigrateToOrgEnabled(sorg.getParent().getOrgType()))
			{
				// Looks up the ZAAID record for the org's zsoid. The first path argument is a
				// fixed marker string. With no record nothing is deleted.
				AgentResourceProto.ZAID.ZAAID zaaidProto = AgentResource.getZAAIDURI("_@DOUBLE_SLASH@",sorg.getParent().getZsoid()).GET();
				if(zaaidProto != null)
				{
					CSUtil.deleteAppAccountService(zaaidProto.getZaid(), zaaidProto.getZaaid(), sorg.getSubOrgType());
					// A null result from GETS means no services remain under the app account, so
					// the account itself is deleted. If other services are still present, only
					// this sub org type's service goes.
					if(Accounts.getAppAccountServiceURI(zaaidProto.getZaid(), zaaidProto.getZaaid()).GETS() == null)
					{
						Accounts.getAppAccountURI(zaaidProto.getZaid(),zaaidProto.getZaaid()).DELETE();
					}
				}
			}
		}
		catch(Exception ex)
		{
			// All failures in this hook, including a missing parent in the message, end up here
			// and do not block the sub service deletion.
			LOGGER.log(Level.WARNING, "@@@@SOIDTOORGMIGRATION: Exception in deleting SOID group from app account", ex);
		}

	}
	
	public static void deleteServiceOrgMemberFromAppAccount(HandlerInfo handlerInfo)
	{
		try
		{
			// Acts only when the request URI exists and its resource type is the member table, and
			// only for non-temp users. Other cases return at once.
			if(handlerInfo.getURI() == null || !AccountsInternal.RESOURCE.SERVICEORGMEMBER.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType()) ||
					isTempUser(handlerInfo.getURI()))
			{
				return;
			}
			
			ServiceOrgSubService.ServiceOrgMember som = (ServiceOrgSubService.ServiceOrgMember)handlerInfo.getMessage();
			
			// Migration must be enabled for the parent's org type. Otherwise the app account is
			// not touched.
			if(ServiceOrgUtil.isMigrateToOrgEnabled(som.getParent().getOrgType()))
			{
				AccountsDataObject adO = (AccountsDataObject)handlerInfo.getDataObject();
				// Finds the parent service org row in the data object by the zsoid carried in the
				// deleted member's parent. Its auto id is then used to locate the sub service row.
				com.adventnet.ds.query.Criteria criteria0 = new com.adventnet.ds.query.Criteria(Column.getColumn(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), AccountsInternal.RESOURCE.SERVICEORG.ZSOID.column()),som.getParent().getZsoid() , 0, false);
				Row sorgrow = adO.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(),criteria0);
				IAMServiceOrg org =  new IAMServiceOrg(sorgrow);
				
				com.adventnet.ds.query.Criteria criteria = new com.adventnet.ds.query.Criteria(Column.getColumn(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(), "SERVICE_ORG_AUTO_ID"),org.getServiceOrgAutoId() , 0, false);
				com.adventnet.ds.query.Criteria criteria1 = new com.adventnet.ds.query.Criteria(Column.getColumn(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(), AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE.column()),som.getParent().getSubOrgType() , 0, false);
				
				// The sub service row is matched on both the service org auto id and the sub org
				// type, so another sub service of the same org is never picked.
				Row row = adO.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(),criteria.and(criteria1));
					// If the sub service row is found but is not marked migrated, the hook stops.
					// If no row is found, it goes on and removes the member from the app account
					// anyway.
					if(row != null)
					{
						IAMServiceOrgSubService sorg = new IAMServiceOrgSubService(row);
						if(!(sorg.getMigratedToOrg()!= null && sorg.getMigratedToOrg()))
						{
							return;
						}
					}
					
					AgentResourceProto.ZAID.ZAAID zaaidProto = AgentResource.getZAAIDURI("_@DOUBLE_SLASH@",som.getParent().getZsoid()).GET();
					if(zaaidProto != null)
					{
						// Removes the member from the app account that belongs to the zsoid.
						// Errors are logged by the catch below.
						Accounts.getAccountMemberURI(zaaidProto.getZaid(),zaaidProto.getZaaid(),"_@DOUBLE_SLASH@",som.getZuid()).DELETE();
					}
				
			}

		}
		catch(Exception ex)
		{
			LOGGER.log(Level.WARNING, "@@@@SOIDTOORGMIGRATION: Exception in deleting SOID group member from app account", ex);
		}

	}
	
	
	/**
	 * After a member row is added, mirrors the member into the app account of a migrated sub
	 * service. Returns the member row unchanged in every path.
	 */
	public static Row addServiceOrgMemberToAppAccount(HandlerInfo handlerInfo) throws ResourceException, DataAccessException {

		Row memberRow = handlerInfo.getRow();
		URI uri = handlerInfo.getURI();

		// Skips temp users, and skips when the URI attribute "add_member_to_user" is a Boolean
		// false. A missing attribute or a non-Boolean value does not skip.
		if (uri != null && (isTempUser(uri) || (uri.getAttribute("add_member_to_user") instanceof Boolean
				&& !(Boolean) uri.getAttribute("add_member_to_user")))) {
			return memberRow;
		}
		
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		// The sub service and service org rows are looked up from the data object relative to the
		// member row and then to the sub service row. These lookups need the data object to hold
		// the parent chain.
		AccountsDataObject.IAMServiceOrgSubService serviceOrgsubS = new AccountsDataObject.IAMServiceOrgSubService(
				ado.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(), memberRow));

		AccountsDataObject.IAMServiceOrg serviceOrg = new AccountsDataObject.IAMServiceOrg(
				ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), serviceOrgsubS.getRow()));

		boolean isMigratedToOrg = serviceOrgsubS.getMigratedToOrg() != null && serviceOrgsubS.getMigratedToOrg();

		// Both conditions are needed: migration enabled for the sub org type, and this sub service
		// flagged as migrated. A null migrated flag counts as false.
		if (ServiceOrgUtil.isMigrateToOrgEnabled(serviceOrgsubS.getSubOrgType()) && isMigratedToOrg) {
			AgentResourceProto.ZAID.ZAAID zaaidProto = AgentResource.getZAAIDURI("_@DOUBLE_SLASH@", serviceOrg.getZsoid())
					.GET();
			if (zaaidProto != null) {
				AccountsDataObject.IAMServiceOrgMember som = new AccountsDataObject.IAMServiceOrgMember(memberRow);
				try {

					// Only the SUPPORT sub org type skips group users (see
					// skipGroupUsersForParentAccount). A group user there is returned without
					// being added.
					boolean skipGroup = skipGroupUsersForParentAccount(serviceOrgsubS.getSubOrgType());

					if (skipGroup) {
						User user = Util.USERAPI.getUser(Long.parseLong(som.getZuid()));
						if (user.isGroup()) {
							return memberRow;
						}
					}

				} catch (Exception e) {
					// A failure in the group check, such as an unknown user, is logged and the
					// member is still added below.
					LOGGER.log(Level.WARNING, "@@@@SOIDTOORGMIGRATION: Exception while checking for Desk group skip", e);
				}

				try {
					long memberZuid = Long.parseLong(som.getZuid());
					// Members of user type 5 are not added. A null user type is added.
					if (som.getUserType() == null || som.getUserType() != 5) {
						// Maps the service role onto an app account role number: ADMIN gives 2,
						// MODERATOR gives 1, anything else gives 0. For example, a member whose
						// role equals MODERATOR's role int is added with role 1.
						int memberRole = som.getUserRole() == AppServiceMember.UserRole.ADMIN.getRoleInt() ? 2
								: som.getUserRole() == AppServiceMember.UserRole.MODERATOR.getRoleInt() ? 1 : 0;

						CSPersistenceAPIImpl.addMemberInAppAccount(zaaidProto.getZaid(), zaaidProto.getZaaid(),
								memberZuid, memberRole, false, null, true, serviceOrgsubS.getSubOrgType());

					}
				} catch (IAMException e) {
					LOGGER.log(Level.WARNING, "@@@@SOIDTOORGMIGRATION: Exception in adding SOID group member to app account", e);
					// The IAMException is rethrown after logging, so the member write fails when
					// the app account addition fails. A NumberFormatException from parsing the
					// zuid is not caught here and propagates too.
					throw e;
				}
			}
		}
		return memberRow;
	}


		/**
		 * After a member is updated, pushes the member's active flag and role into the app account
		 * of a migrated sub service. Temp users and user type 5 are skipped.
		 */
		public static Row syncServiceOrgMemberToAppAccount(HandlerInfo handlerInfo)
				throws ResourceException, DataAccessException {
			Row memberRow = handlerInfo.getRow();
			if (isTempUser(handlerInfo.getURI())) {
				return memberRow;
			}
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			AccountsDataObject.IAMServiceOrgSubService subServiceOrg = new AccountsDataObject.IAMServiceOrgSubService(
					ado.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(), memberRow));
			
			AccountsDataObject.IAMServiceOrg serviceOrg = new AccountsDataObject.IAMServiceOrg(
					ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), subServiceOrg.getRow()));
			
			// Needs the whole row chain from member to sub service, org and org type. The org
			// type, not the sub org type, decides whether migration is enabled and which OrgType
			// is used.
			AccountsDataObject.IAMServiceOrgType serviceOrgType = new AccountsDataObject.IAMServiceOrgType(
					ado.getRow(AccountsInternal.RESOURCE.SERVICEORGTYPE.sqlname(), serviceOrg.getRow()));
			
			boolean isMigratedToOrg = subServiceOrg.getMigratedToOrg() != null && subServiceOrg.getMigratedToOrg();
			
			if (isMigratedToOrg && ServiceOrgUtil.isMigrateToOrgEnabled(serviceOrgType.getOrgType())) {
				AgentResourceProto.ZAID.ZAAID zaaidProto = AgentResource.getZAAIDURI("_@DOUBLE_SLASH@", serviceOrg.getZsoid()).GET();
				if (zaaidProto != null) {
					AccountsDataObject.IAMServiceOrgMember som = new AccountsDataObject.IAMServiceOrgMember(memberRow);
					if (som.getUserType() == null || som.getUserType() != 5) {
						try {
							// The OrgType resolved here supplies both the service name used for
							// role lookup and the type used in the account member URIs. If it does
							// not resolve, the failure is wrapped as G126 by the catch.
							AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(serviceOrgType.getOrgType(), false,
									false);
	
							Integer userRole = som.getUserRole();
							String zarid = null;
	
							// Role mapping: ADMIN becomes the "SuperAdmin" role id, MODERATOR
							// becomes "Admin", and a null or any other role becomes "User", each
							// resolved for this service's name.
							if (userRole != null && userRole == AppServiceMember.UserRole.ADMIN.getRoleInt()) {
								zarid = ProtoUtil.getZarid(sot.getServiceName(), "SuperAdmin");
							} else if (userRole != null && userRole == AppServiceMember.UserRole.MODERATOR.getRoleInt()) {
								zarid = ProtoUtil.getZarid(sot.getServiceName(), "Admin");
							} else {
								zarid = ProtoUtil.getZarid(sot.getServiceName(), "User");
							}
							AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Builder aamB = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder()
									.setIsActive(som.getIsActive());
							Accounts.getAccountMemberURI(zaaidProto.getZaid(), zaaidProto.getZaaid(), sot.getType(), som.getZuid()).PUT(aamB.build());
							// Existing role entries are deleted before the new one is posted, so
							// the member's role is replaced rather than added to. If the POST
							// fails after the DELETE, G126 is thrown.
							Accounts.getAccountMemberRoleURI(zaaidProto.getZaid(), zaaidProto.getZaaid(), sot.getType(), som.getZuid()).DELETE();
							RestProtoUtil.POST(Accounts.getAccountMemberRoleURI(zaaidProto.getZaid(), zaaidProto.getZaaid(), sot.getType(), som.getZuid()), AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid).build());
						} catch (Exception e) {
							LOGGER.log(Level.WARNING, "@@@@SOIDTOORGMIGRATION: Exception in updating SOID group member to app account", e);
							// Every failure becomes G126, so the member update itself is rejected.
							throw new IAMException(IAMErrorCode.G126, e);
						}
					}
				}
			}
			return memberRow;
		}
	    /**
	     * Ensures the sub service's owner (its zuid) holds the ADMIN role among the sub service's
	     * member rows in the data object. The rows are edited in place, and the sub service row is
	     * returned.
	     */
	    public static Row updateAdminRoleforSubSubService(HandlerInfo handlerInfo) throws ResourceException, DataAccessException
	    {
	        IAMServiceOrgSubService serviceOrg = new IAMServiceOrgSubService(handlerInfo.getRow());
	        String ownerZuid = serviceOrg.getZuid();
	        // A null or empty owner zuid leaves all members unchanged.
	        if(ownerZuid != null && !ownerZuid.isEmpty())
			{
	        	AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
	        	
	        	Iterator<Row> memberRows = ado.getRows(AccountsInternal.RESOURCE.SERVICEORGMEMBER.sqlname(), serviceOrg.getRow());
	        	if(memberRows != null)
	        	{
	        		while(memberRows.hasNext())
	        		{
	        			IAMServiceOrgMember som = new IAMServiceOrgMember(memberRows.next());
	        			// Only member rows whose zuid equals the owner are touched. Duplicates, if
	        			// present, are each raised to ADMIN.
	        			if(ownerZuid.equals(som.getZuid()))
						{
	        				if(som.getUserRole() != AppServiceMember.UserRole.ADMIN.getRoleInt())
	        				{
	        					som.setUserRole(AppServiceMember.UserRole.ADMIN.getRoleInt());
	        				}
						}
	        		}
	        	}        	       
			}
	        return serviceOrg.getRow();
	    }
		
	    /**
	     * Validates the created-by column of a service org row. "-1" clears it to null. Any other
	     * non-empty value must resolve to a ZAID, otherwise U101 is thrown and tagged with that
	     * column.
	     */
	    public static Row verifyOwner(HandlerInfo handlerInfo) throws ResourceException, IAMException
	    {
	        AccountsDataObject.IAMServiceOrg serviceOrg = new AccountsDataObject.IAMServiceOrg(handlerInfo.getRow());
	        String createdBy = serviceOrg.getCreatedBy();
	        if(createdBy != null && !createdBy.isEmpty())
			{
	        	// "-1" is the way to unset the owner: the column is written as null, not as "-1".
	        	if(createdBy.equals("-1"))
	        	{
	        		serviceOrg.setCreatedBy(null);
	        	}
	        	else
		        {
					String zaid =  RestProtoUtil.getZAIDFromZUID(createdBy);
					if(zaid == null)
					{
		                throw new IAMException(IAMException.IAMErrorCode.U101).addErrorColumn(AccountsInternal.RESOURCE.SERVICEORG.CREATED_BY).setErrorResource(AccountsInternal.RESOURCE.SERVICEORG.table());
					}
		        }        
			}
	        return serviceOrg.getRow();
	    }
		
	    
	    /**
	     * Same rule as verifyOwner, applied to the sub service's zuid column: "-1" clears it, and
	     * an unresolvable zuid fails with U101 on that column.
	     */
	    public static Row verifyOwnerforSubSubService(HandlerInfo handlerInfo) throws ResourceException, IAMException
	    {
	        IAMServiceOrgSubService serviceOrg = new IAMServiceOrgSubService(handlerInfo.getRow());
	        String createdBy = serviceOrg.getZuid();
	        if(createdBy != null && !createdBy.isEmpty())
			{
	        	if(createdBy.equals("-1"))
	        	{
	        		serviceOrg.setZuid(null);
	        	}
	        	else
		        {
					String zaid =  RestProtoUtil.getZAIDFromZUID(createdBy);
					if(zaid == null)
					{
		                throw new IAMException(IAMException.IAMErrorCode.U101).addErrorColumn(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.ZUID).setErrorResource(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.table());
					}
		        }        
			}
	        return serviceOrg.getRow();
	    }
		
	  /**
	   * A member zuid must resolve to a ZAID whose account exists and is not of CLIENT type.
	   * Either failure is reported as U101 on the member zuid column.
	   */
	  public static Row verifyMember(HandlerInfo handlerInfo) throws ResourceException, IAMException
	    {
	        IAMServiceOrgMember som = new IAMServiceOrgMember(handlerInfo.getRow());
	        String zaid =  RestProtoUtil.getZAIDFromZUID(som.getZuid());
			if(zaid == null)
			{
                throw new IAMException(IAMException.IAMErrorCode.U101).addErrorColumn(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID).setErrorResource(AccountsInternal.RESOURCE.SERVICEORGMEMBER.table());
			}
			AccountsProto.Account acc = Accounts.getAccountURI(zaid).GET();
			// The account type is compared case-insensitively with the CLIENT enum name.
			if(acc == null || acc.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name()))
			{
                throw new IAMException(IAMException.IAMErrorCode.U101).addErrorColumn(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID).setErrorResource(AccountsInternal.RESOURCE.SERVICEORGMEMBER.table());
			}
	        return som.getRow();
	    }

	  /**
	   * Accepts either a ZAAID or a ZAID in the column. The value is first converted as a ZAAID,
	   * and when that yields a valid ZAID it is used; otherwise the raw value is treated as the
	   * ZAID.
	   */
	  public static Row verifyZAID(HandlerInfo handlerInfo) throws ResourceException
	    {
	        IAMServiceOrgZAID som = new IAMServiceOrgZAID(handlerInfo.getRow());
	        String colZaid = som.getZaid();
	        String clientZaid = RestProtoUtil.getZAIDFromZAAID(colZaid);
	        String portalAccountId = Util.isValid(clientZaid) ? clientZaid : colZaid;
	        AgentResourceProto.ZAID zaid = AgentResource.getZAIDURI(portalAccountId).GET();
	        // An unknown ZAID fails with Z105.
	        if(zaid == null)
	        {
	            throw new ResourceException(ResourceException.ResourceErrorCode.Z105).addErrorColumn(AccountsInternal.RESOURCE.SERVICEORGZAID.ZAID).setErrorResource(AccountsInternal.RESOURCE.SERVICEORGZAID.table());
	        }
	        AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(portalAccountId));
			// Only an account that exists and is explicitly disabled is rejected, with O101. A
			// missing account passes.
			if(acc != null && !acc.getIsEnabled())
			{
                throw new IAMException(IAMException.IAMErrorCode.O101).addErrorColumn(AccountsInternal.RESOURCE.SERVICEORGZAID.ZAID).setErrorResource(AccountsInternal.RESOURCE.SERVICEORGZAID.table());
			}
	        return som.getRow();
	    }
	  
	    /**
	     * Triggers a user ticket clear for the affected member. On DELETE the zuid comes from the
	     * deleted message, because no current row exists. Other operations read it from the
	     * written row.
	     */
	    public static void clearServiceCacheForServiceOrgMember(HandlerInfo handlerInfo) throws Exception
	    {
	    	if(handlerInfo.getOperationType() == Method.DELETE)
	    	{
		    	ServiceOrgSubService.ServiceOrgMember som = (ServiceOrgSubService.ServiceOrgMember)handlerInfo.getMessage();
		    	RedisMessageInterface.notifyUserTicketClear(som.getZuid());
	    	
	    	}
	    	else
	    	{
	            Row row = handlerInfo.getRow();
	            IAMServiceOrgMember som = new IAMServiceOrgMember(row);
	            RedisMessageInterface.notifyUserTicketClear(som.getZuid());
	    	}
	    }
	    
	    /**
	     * Removes this service org as a member's default org when the member is deleted or set to
	     * status 3. This covers the default preference and, in production, the default app account
	     * in user service details.
	     */
	    public static void updateDeafaultServiceOrg(HandlerInfo handlerInfo) throws Exception
	    {
	    	if(isTempUser(handlerInfo.getURI())) 
			{
	    		return;
			}
	    	// On PUT the new column value must be 3 to continue. Any other PUT value returns at
	    	// once.
	    	if(handlerInfo.getOperationType() == Method.PUT && (Integer)handlerInfo.getColumnValue() != 3)
		    {
		    	return;
		    }
			ServiceOrgSubService.ServiceOrgMember som = null;
			if(handlerInfo.getOperationType() == Method.DELETE)
			{
		    	som = (ServiceOrgSubService.ServiceOrgMember)handlerInfo.getMessage();
			}
			else
			{
				// On PUT the old message is read, since it carries the member's parent fields and
				// user type from before the change.
				som = (ServiceOrgSubService.ServiceOrgMember)handlerInfo.getOldMessage();
			}
			
			// Members of user type 2 keep their default settings.
			if(som.getUserType() == 2)
	    	{
				return;
	    	}
		
			String zaid = RestProtoUtil.getZAIDFromZUID(som.getZuid());
			String appID = ServiceOrgUtil.getServiceAppID(som.getParent().getSubOrgType());
			ServiceOrgSubService iso = AccountsInternal.getServiceOrgSubServiceURI(som.getParent().getOrgType(), som.getParent().getZsoid(), som.getParent().getSubOrgType()).GET();
			// The environment defaults to PRODUCTION when the sub service is not found, and that
			// environment picks which default-org preference key is cleared.
			int environtment = Environment.PRODUCTION.getasInt();
			if(iso != null)
			{
				environtment = iso.getEnvironment();
			}
			
			String key = Util.getDefaultOrgKey(environtment);
			
			// Only for production, and only when the configuration
			// "default.servicedetails.migrated" is the string "true", is the user service details
			// record checked. It is blanked only if its default app account equals this zsoid.
			if(environtment == Environment.PRODUCTION.getasInt() && "true".equals(AccountsConfiguration.getConfiguration("default.servicedetails.migrated",String.valueOf(false))))
			{
				URI uri = Accounts.getUserServiceDetailsURI(zaid, som.getZuid(), appID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSERVICEDETAILS.DEFAULT_APP_ACCOUNT, som.getParent().getZsoid())).build();
				if(RestProtoUtil.GET(uri) != null)
				{
					RestProtoUtil.PUT(uri, AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(appID).setDefaultAppAccount("").build());
				}
			}
			// Deletes the preference only when both the key and the value match, so a default that
			// points at another org survives.
			Accounts.getUserServicePreferenceURI(zaid, som.getZuid(), appID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSERVICEPREFERENCE.PREFERENCE_KEY, key).and(new Criteria(Accounts.RESOURCE.USERSERVICEPREFERENCE.PREFERENCE_VALUE, som.getParent().getZsoid()))).build().DELETE();
	    	
	    }
		
	    /**
	     * On DELETE, clears user tickets for every member of every sub service in the deleted org
	     * message. On PUT, enqueues SERVICEORG_UPDATE for the org type and zsoid. Other operations
	     * only read the row.
	     */
	    public static void clearServiceCacheForServiceOrg(HandlerInfo handlerInfo) throws Exception
	    {
	    	if(handlerInfo.getOperationType() == Method.DELETE)
	    	{
		    	AccountsInternalProto.ServiceOrgType.ServiceOrg sorg = (AccountsInternalProto.ServiceOrgType.ServiceOrg)handlerInfo.getMessage();
		    	// The count checks mean an org with no sub services or no members does nothing.
		    	if(sorg.getServiceOrgSubServiceCount() > 0)
		    	{
		    		for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService subsm :  sorg.getServiceOrgSubServiceList())
			    	{
			    		if(subsm.getServiceOrgMemberCount() > 0)
			    		{
			    			for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember som : subsm.getServiceOrgMemberList())
			    			{
						    	RedisMessageInterface.notifyUserTicketClear(som.getZuid());
			    			}
			    		}
			    	}
		    	}
	    	}
	    	else
	    	{
	            Row row = handlerInfo.getRow();
	            IAMServiceOrg sorg = new IAMServiceOrg(row);
	            if(handlerInfo.getOperationType() == Method.PUT)
	            {
	            	AccountsDataObject adO = (AccountsDataObject)handlerInfo.getDataObject();
	            	// The org type comes from the SERVICEORGTYPE row related to the updated org
	            	// row in the data object.
	            	IAMServiceOrgType sorgTypeRow = new IAMServiceOrgType(adO.getRow(AccountsInternal.RESOURCE.SERVICEORGTYPE.sqlname(), row));
	            	TaskQueue.enqueue(OPERATION.SERVICEORG_UPDATE, sorgTypeRow.getOrgType(), sorg.getZsoid());
	            }
	    	}
	    }
	    
	    /**
	     * Same split as clearServiceCacheForServiceOrg, for a sub service. On DELETE each member's
	     * ticket is cleared. On PUT the update task is enqueued with the sub org type and the
	     * parent's zsoid.
	     */
	    public static void clearServiceCacheForServiceOrgSubService(HandlerInfo handlerInfo) throws Exception
	    {
	    	if(handlerInfo.getOperationType() == Method.DELETE)
	    	{
	    		ServiceOrgSubService sorg = (ServiceOrgSubService)handlerInfo.getMessage();
		    	if(sorg.getServiceOrgMemberCount() > 0)
		    	{
		    		for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember som : sorg.getServiceOrgMemberList())
		    		{
				    	RedisMessageInterface.notifyUserTicketClear(som.getZuid());
		    		}
		    	}
	    	}
	    	else
	    	{
	            Row row = handlerInfo.getRow();
	            IAMServiceOrgSubService sorgsub = new IAMServiceOrgSubService(row);
	            if(handlerInfo.getOperationType() == Method.PUT)
	            {
	            	AccountsDataObject adO = (AccountsDataObject)handlerInfo.getDataObject();
	            	IAMServiceOrg sorg = new IAMServiceOrg(adO.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), row));
	            	TaskQueue.enqueue(OPERATION.SERVICEORG_UPDATE, sorgsub.getSubOrgType(), sorg.getZsoid());
	            }
	    	}
	    }
	  
	    /**
	     * Enqueues SERVICEORG_UPDATE for the domain's org. -1 and null are sentinels meaning not
	     * resolved, and with either of them nothing is enqueued.
	     */
	    public static void clearServiceCacheForServiceOrgDomain(HandlerInfo handlerInfo) throws Exception
	    {
	    	int orgType = -1;
	    	String zsoid = null;
	    	if(handlerInfo.getOperationType() == Method.DELETE)
	    	{
	    		// On DELETE the org type comes from the deleted message's parent. Otherwise it
	    		// comes from the org type row related to the domain row in the data object.
	    		ServiceOrgDomain sod = (ServiceOrgDomain)handlerInfo.getMessage();
	    		orgType = sod.getParent().getOrgType();
	    		zsoid = sod.getZsoid();
	    	}
	    	else
	    	{
	    		IAMServiceOrgDomain sod = new  IAMServiceOrgDomain(handlerInfo.getRow());
            	AccountsDataObject adO = (AccountsDataObject)handlerInfo.getDataObject();
            	IAMServiceOrgType sorgTypeRow = new IAMServiceOrgType(adO.getRow(AccountsInternal.RESOURCE.SERVICEORGTYPE.sqlname(), sod.getRow()));
	    		orgType = sorgTypeRow.getOrgType();
	    		zsoid = sod.getZsoid();
	    	}
	    	
	    	if(orgType != -1 && zsoid != null)
	    	{
    			TaskQueue.enqueue(OPERATION.SERVICEORG_UPDATE, orgType, zsoid);
	    	}
	    }
	    
	    /**
	     * Column hook for the parent ZAAID; the directory flag is false.
	     */
	    public static Object handleParentAppAccount(HandlerInfo handlerInfo) throws Exception {
	    	
	    	return handleAssociateParentAppAccount(handlerInfo,false);
	    }
	    
	    /**
	     * Column hook for the directory ZAAID. The parent org type is forced to DIRECTORY, and a
	     * directory link, once set, cannot be replaced.
	     */
	    public static Object handleDirectoryAppAccount(HandlerInfo handlerInfo) throws Exception {
	    	
	    	return handleAssociateParentAppAccount(handlerInfo,true);

	    }
	    
	    /**
	     * Validates a parent or directory ZAAID being set on a sub service. The value is returned
	     * unchanged when accepted. The existing link on the stored service org is checked against
	     * it, the new parent must exist, and for migrated sub services the link is also copied
	     * onto the app account service.
	     */
	    private static Object handleAssociateParentAppAccount(HandlerInfo handlerInfo,boolean isDirectory) throws Exception
	    {
	    	String parentZaaidStr = (String) handlerInfo.getColumnValue();
	    	// Null means the column is not being changed, so nothing is validated.
	    	if(parentZaaidStr == null)
	    	{
	    		return parentZaaidStr;
	    	}
	    	URI uri = handlerInfo.getURI();
	    	boolean isMigrationMode = uri != null && uri.isMigrationMode();
	    	// Migration requests pass the value through without any check or sync.
	    	if(isMigrationMode || HandlerUtil.isUserMigration(uri))
	    	{
	    		return parentZaaidStr;
	    	}
	    	
	    	AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
	    	AccountsDataObject.IAMServiceOrgSubService serviceOrgSubService = new AccountsDataObject.IAMServiceOrgSubService(handlerInfo.getRow());
	    	AccountsDataObject.IAMServiceOrg serviceOrg = new AccountsDataObject.IAMServiceOrg(ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), serviceOrgSubService.getRow()));
			int orgType = serviceOrgSubService.getSubOrgType();
	    	long zsoid = IAMUtil.getLong(serviceOrg.getZsoid());
	    	long parentZaaid = IAMUtil.getLong(parentZaaidStr);
	    	
	    	// -1 stands for "no parent" for both ZAAIDs and org types throughout this method.
	    	int parentOrgType = serviceOrgSubService.getParentOrgType() != null ? serviceOrgSubService.getParentOrgType() : -1;
	    	
	    	if(isDirectory) {
	    		parentOrgType = OrgType.DIRECTORY.getType();
	    	}
	    	
	    	long existingParentZaaid = -1;
	    	int existingOrgType = -1;
	    	// Only a PUT has an existing link to compare with. On other operations the existing
	    	// values stay -1 and the rules below only check the new parent.
	    	if(handlerInfo.getOperationType() == Method.PUT) {
	    		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
	    		if(isDirectory) {
	    			existingParentZaaid = sorg.getDirectoryZaaid();
	    			existingOrgType = OrgType.DIRECTORY.getType();
	    		}
	    		else {
	    			existingParentZaaid = sorg.getParentZaaid();
	    			existingOrgType = sorg.getParentOrgType();
	    		}
	    	}
	    	
	    	// Directory rule: with an existing directory link, any new value other than -1 fails
	    	// with SORG120, even the same value. For example, existing 500 and new 500 on the
	    	// directory path throws.
	    	if(isDirectory && existingParentZaaid != -1 && parentZaaid != -1) {
	    		throw new IAMException(IAMErrorCode.SORG120);
	    	}
	    	
	    	boolean isDisAssociateAppAccount = uri != null ? "true".equals(uri.getAttribute(ATTR_DISASSOCIATE_PARENTAPPACCOUNT)) : false;
	    	// Non-directory rules, when a parent already exists: the same value is accepted as is,
	    	// a different value fails with SORG120, and -1 fails with SORG121 unless the
	    	// disassociate attribute is "true".
	    	if(existingParentZaaid != -1) {
	    		if(existingParentZaaid == parentZaaid) {
	    			return parentZaaidStr;
	    		}
	    		else if(parentZaaid == -1 && !isDisAssociateAppAccount) {
		    		//Removing the existing parent is allowed only on disassociation.
		    		throw new IAMException(IAMErrorCode.SORG121);
		    	}
	    		else if(parentZaaid != -1) {
	    			throw new IAMException(IAMErrorCode.SORG120);
	    		}
	    	}
	    	
	    	// A non -1 parent must exist. App-account types are looked up as app accounts, and
	    	// other types as service orgs through OrgType.valueOf. A lookup that finds nothing, or
	    	// an org type that does not resolve, gives SORG117.
	    	if(parentZaaid != -1)
	    	{
	    		if(OrgType.isAppAccountType(parentOrgType))
	    		{
	    			AppAccount parentAA =  Util.appAccountVOAPI.getAppAccount(parentOrgType, parentZaaid);
	    			if(parentAA == null) {
	    				throw new IAMException(IAMErrorCode.SORG117);
	    			}
	    		}
	    		else
	    		{
	    			
	    			AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(parentOrgType,true,false);
	    			ServiceOrg parentSOrg = sot != null ? Util.serviceOrgAPI.getServiceOrg(sot.getType(), parentZaaid) : null;
	    			if(parentSOrg == null) {
	    				throw new IAMException(IAMErrorCode.SORG117);
	    			}
	    		}
	    	}

	    	// For a migrated sub service, the new link and parent org type are PUT onto the app
	    	// account service of the same sub org type. The "aa.sync.parentappaccount" attribute
	    	// is added to that request.
	    	boolean isMigrateToOrg = serviceOrgSubService.getMigratedToOrg() != null && serviceOrgSubService.getMigratedToOrg();
	        if(isMigrateToOrg)
	        {
	        	String zaid = RestProtoUtil.getZAIDFromZAAID(zsoid);
        		if(zaid != null) {
        			AppAccountService.Builder appServiceBuilder = AppAccountService.newBuilder().setParentOrgType(parentOrgType);
        			if(isDirectory) {
        				appServiceBuilder.setDirectoryZaaid(parentZaaidStr);
        			}
        			else {
        				appServiceBuilder.setParentZaaid(parentZaaidStr);
        			}
        			RestProtoUtil.PUT(Accounts.getAppAccountServiceURI(zaid, zsoid, serviceOrgSubService.getSubOrgType()).addAttribute("aa.sync.parentappaccount", "true"), 
    		    			appServiceBuilder.build());
        		} else {
        			// With no ZAID for the zsoid nothing is synced, and the write still goes on.
        			LOGGER.log(Level.WARNING, "@@@@AssociateParentAppAccount: No Such ZAAID {0}, ServiceName {1}", new Object[] {Long.valueOf(zsoid), ServiceOrgUtil.getServiceNameFromOrgType(orgType, true)});
        		}
	        }
	    	// Flags the request so handleDisassociateFromOrg removes the synced app account. This
	    	// applies only when a non-directory parent of an app-account type is being
	    	// disassociated on a non-migrated sub service. uri is non-null here, because the
	    	// disassociate flag can only be true when it is.
	    	if(isDisAssociateAppAccount && !isDirectory && OrgType.isAppAccountType(existingOrgType) && !isMigrateToOrg)
	    	{
	    		uri.addAttribute(ATTR_DISASSOCIATE_ORG_DELETE_SYNC_APPACCOUNT, "true");
	    	}
	    	return parentZaaidStr;
	    }
	    
	    /**
	     * Removes the app account service for a sub service when the disassociate attribute is
	     * "true" or the account status is 2, which the code treats as closing. Closing also
	     * deletes the members and temp access rows of that sub service.
	     */
	    public static void handleDisassociateFromOrg(HandlerInfo handlerInfo) throws Exception
	    {
	    	URI uri = handlerInfo.getURI();
	    	boolean isDeleteSyncAppAccount = uri != null ? "true".equals(uri.getAttribute(ATTR_DISASSOCIATE_ORG_DELETE_SYNC_APPACCOUNT)) : false;
	    	AccountsDataObject.IAMServiceOrgSubService sorgsubs = new AccountsDataObject.IAMServiceOrgSubService(handlerInfo.getRow());
	    	boolean isClose = sorgsubs.getAccountStatus().intValue() == 2;
	    	if(isDeleteSyncAppAccount || isClose) {
	    		AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
		    	AccountsDataObject.IAMServiceOrg sorg = new AccountsDataObject.IAMServiceOrg(adO.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), handlerInfo.getRow()));
		    	String zsoid = sorg.getZsoid();
	        	String zaid = RestProtoUtil.getZAIDFromZAAID(zsoid);
	        	LOGGER.log(Level.FINE, "Gonna remove AppAccount of dissassociated ServiceOrg. ZAID : {0}, ZSOID : {1}", new Object[] { zaid, zsoid });
	    		// Without a ZAID for the zsoid the app account cleanup is skipped, and the close
	    		// steps below still run.
	    		if(zaid != null && !zaid.isEmpty())
	        	{
	        		CSUtil.deleteAppAccountService(zaid, zsoid, sorgsubs.getSubOrgType());
	        		// As in deleteServiceOrgAppAccount, the app account itself is deleted only
	        		// when no service remains under it.
	        		if(Accounts.getAppAccountServiceURI(zaid, zsoid).GETS() == null) {
	        			Accounts.getAppAccountURI(zaid,zsoid).DELETE();
	        		}
	        	}
	    		if(isClose) {
	    			// "skip.member.audit" makes auditServiceOrgMemberDeletion skip a record for
	    			// each member during this bulk delete.
	    			URI memberURI = AccountsInternal.getServiceOrgMemberURI(adO.getIAMServiceOrgType().getOrgType(), zsoid, sorgsubs.getSubOrgType()).addAttribute("skip.member.audit", "true");
	    			// Counts only member messages among the deleted messages and stores the total
	    			// as a long in "delete.account.member.count".
	    			// auditServiceOrgSubServiceDeletion reads it back. For example, 3 members
	    			// deleted gives 3.
	    			if(RestProtoUtil.DELETE(memberURI) && memberURI.getDeletedMessages() != null) {
	    				long count = 0;
	    				for(Message message : memberURI.getDeletedMessages()) {
	    					if(message instanceof ServiceOrgSubService.ServiceOrgMember)
	    						count++;
	    				}			
	    				uri.addAttribute("delete.account.member.count", count);
	    			}
	    			Criteria crit = new Criteria(AccountsInternal.RESOURCE.SERVICEORGTEMPACCESS.SUB_ORG_TYPE, sorgsubs.getSubOrgType());
	    			// Temp access rows are removed only for this sub org type, not for the whole
	    			// org.
	    			AccountsInternal.getServiceOrgTempAccessURI(adO.getIAMServiceOrgType().getOrgType(), zsoid).getQueryString().setCriteria(crit).build().DELETE();
	    		}
	    	}
	    }
	    
	    /**
	     * True only when the "temp_user" attribute is a Boolean true. A null URI, a missing
	     * attribute or a string "true" all give false.
	     */
	    public static boolean isTempUser(URI uri) {
	    	return uri != null && uri.getAttribute("temp_user") instanceof Boolean && (Boolean) uri.getAttribute("temp_user");
	    }
	    
	    /**
	     * Before a member is added under a sub service that has a parent account, makes sure the
	     * member belongs to that parent, adding them to an app-account parent when allowed. The
	     * directory check then runs as well. Returns the member row.
	     */
	    public static Row checkParentAppAccount(HandlerInfo handlerInfo) throws Exception
	    {
	    	Row memberRow = handlerInfo.getRow();
	    	URI uri = handlerInfo.getURI();
	    	// Nothing is checked for a null row or URI, for user migration requests, or for temp
	    	// users.
	    	if(memberRow == null || uri == null || HandlerUtil.isUserMigration(uri) || isTempUser(uri))
	    	{
	    		return memberRow;
	    	}
	    	
	    	AccountsDataObject adO = (AccountsDataObject)handlerInfo.getDataObject();
			AccountsDataObject.IAMServiceOrgSubService subServiceOrg = new AccountsDataObject.IAMServiceOrgSubService(adO.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(),memberRow));
			String parentZaaidStr = subServiceOrg.getParentZaaid();
			long parentZaaid = IAMUtil.getLong(parentZaaidStr);
			String directoryIDStr = subServiceOrg.getDirectoryZaaid();
			long directoryID = IAMUtil.getLong(directoryIDStr);
			Integer parentOrgType = subServiceOrg.getParentOrgType();
			AccountsDataObject.IAMServiceOrgMember som = new AccountsDataObject.IAMServiceOrgMember(memberRow);
			String memberZuidStr = som.getZuid();
			long memberZuid = Long.parseLong(memberZuidStr);
			// Without a parent only the directory link is checked.
			if(parentZaaid == -1) {
				checkDirectoryAppAccount(handlerInfo,directoryID,memberZuid);
				return memberRow;
			}
			boolean isMemberInParent = false;
			boolean isActiveMember = false;
			if(OrgType.isAppAccountType(parentOrgType))
	    	{
				// DEFAULT and DIRECTORY are placeholders here: the parent's real org type is read
				// from the app account itself when it can be found, and that type is used for the
				// member lookup and any addition.
				if(parentOrgType == OrgType.DEFAULT.getType() || parentOrgType == OrgType.DIRECTORY.getType()) {
					AppAccount parentAppAccount = CSUtil.getAppAccountSkippedType(parentZaaid);
					if(parentAppAccount != null) {
						if(parentOrgType != OrgType.DEFAULT.getType()) {
							LOGGER.log(Level.INFO, "Non default type {0}, {1}", new Object[] { parentOrgType, parentAppAccount.getOrgType() });
						}
						parentOrgType = parentAppAccount.getOrgType();
					}
				}
	    		AccountMember member = Util.appAccountVOAPI.getMember(parentOrgType, parentZaaid, memberZuid);
	    		if(member != null) {
	    			isMemberInParent = true;
	    			isActiveMember = member.isActive();
	    		}
	    	}
			else
			{
				ServiceOrgMember member = IAMProxy._getIAMInstance().getServiceOrgAPI().getMember(parentOrgType, parentZaaid, memberZuid);
				if(member != null) {
	    			isMemberInParent = true;
	    			isActiveMember = member.isActive();
	    		}
			}
			// Inactive parent membership is only logged. The member is still accepted.
			if(!isActiveMember) {
    			LOGGER.log(Level.INFO,"###Inactive User {0} in ZAAID {1} being returned", new Object[] {memberZuid,parentZaaid});
    		}
			
			if(!isMemberInParent) {
				// For the SUPPORT sub org type, group users missing from the parent are let
				// through. For other types, or for non-group users, the addition rules below
				// apply.
				boolean ignoreGroupUser = skipGroupUsersForParentAccount(subServiceOrg.getSubOrgType());
				if(ignoreGroupUser) {
					User user = IAMProxy._getIAMInstance().getUserAPI().getUser(memberZuid);
					ignoreGroupUser = user != null && user.isGroup();
				}
				if(!ignoreGroupUser) {
					// Only app-account parents can receive missing members. A missing member of a
					// service org parent fails with SORG119.
					if(!OrgType.isAppAccountType(parentOrgType)) {
			    		throw new IAMException(IAMErrorCode.SORG119);  
			    	}
			    	AppAccount parentAppAccount = Util.appAccountVOAPI.getAppAccount(parentOrgType, parentZaaid);
			    	
			    	// The parent account can block automatic addition, which also gives SORG119.
			    	boolean restrictMemberAddition = ParentAccountUtil.canRestrictNewMemberAddition(parentAppAccount.getZaid(),parentZaaidStr);
			    	if(restrictMemberAddition) {
			    		throw new IAMException(IAMErrorCode.SORG119);
			    	}
			    	try {
					// Adds the member to the parent with role 0, the same role number
					// addServiceOrgMemberToAppAccount uses for non-admin, non-moderator members.
					CSPersistenceAPIImpl.addMemberInAppAccount(parentAppAccount.getZaid(), parentAppAccount.getZaaid(), memberZuid, 0, false, null, false,parentOrgType);
			    	}
			    	catch(IAMException e) {
			    		// SORG113 and SORG114 from the addition are only logged, and only when the
			    		// parent allows conflict users. Every other error, or these two without
			    		// that permission, is rethrown and rejects the member.
			    		if(e.getErrorCodeObj() == IAMErrorCode.SORG113 || e.getErrorCodeObj() == IAMErrorCode.SORG114) {
			    			//Ignoring the error code SORG113 and SORG114 only when it is allowed in the child organization

			    			boolean allowConflictUsersInChildAccount = ParentAccountUtil.canSkipConflictUsers(parentAppAccount.getZaid(),parentZaaidStr);

			    			if(allowConflictUsersInChildAccount) {
			    				LOGGER.log(Level.WARNING, null , e);
			    			} else {
			    				throw e;
			    			}
			    		}
			    		else {
			    			throw e;
			    		}
			    	}
				}
			}
	    	
	    	checkDirectoryAppAccount(handlerInfo,directoryID,memberZuid);
	    	
	    	return memberRow;
	    }
	    
	    /**
	     * Checks that a member belongs to the directory app account. A member who is not yet there
	     * is recorded on the request URI through ParentAccountUtil.addUserToURI, with a flag
	     * saying whether the user conflicts with the directory.
	     */
	    private static void checkDirectoryAppAccount(HandlerInfo handlerInfo,long directoryID,long memberZuid) throws IAMException {
	    	if(directoryID == -1) {
	    		return;
	    	}
	    	// The directory account is always looked up as DIRECTORY type. Its ZAID is then parsed
	    	// as the org id that the user must belong to.
	    	AppAccount directoryAppAccount =  Util.appAccountVOAPI.getAppAccount(OrgType.DIRECTORY.getType(), directoryID);
	    	
	    	boolean isConflictUser = false;
	    	
	    	User user  = Util.USERAPI.getUser(memberZuid);
	    	if(user == null) {
	    		throw new IAMException(IAMErrorCode.U101);
	    	}
	    	long zoid = Long.parseLong(directoryAppAccount.getZaid());
	    	// A conflict user is one who is not an org user, or whose ZOID differs from the
	    	// directory account's ZAID. For example, ZOID 42 against ZAID "43" is a conflict.
	    	if(!user.isOrgUser() || user.getZOID() != zoid){
	    		isConflictUser = true;
	    	}
	    	
	    	AccountMember member = Util.appAccountVOAPI.getMember(directoryAppAccount.getOrgType(), directoryID, memberZuid);
	    	// An existing directory member, active or not, needs nothing more.
	    	if(member != null) 
	    	{
	    		if(!member.isActive()) {
	    			LOGGER.log(Level.INFO,"###Inactive User {0} in ZAAID {1} being returned", new Object[] {memberZuid,directoryID});
	    		}
	    		return;
	    	}
	    	ParentAccountUtil.addUserToURI(handlerInfo.getURI(),String.valueOf(memberZuid),isConflictUser);
	    	
	    }
	    
	    /**
	     * Column hook on a member's user type. It rejects with SORG125 a type other than 2 when
	     * the member holds type 2 in the parent account and the parent restricts it.
	     */
	    public static Object verifyMemberUserType(HandlerInfo handlerInfo) throws Exception
	    {
	    	Integer userTypeInt = (Integer) handlerInfo.getColumnValue();
			if (userTypeInt == null) {
				// If there is no changes for member usertype, return value and no processing needed
				return userTypeInt;
			}
			Row memberRow = handlerInfo.getRow();
			AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
			AccountsDataObject.IAMServiceOrgSubService subServiceOrg = new AccountsDataObject.IAMServiceOrgSubService(
					adO.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(), memberRow));
			String parentZaaidStr = subServiceOrg.getParentZaaid();
			long parentZaaid = IAMUtil.getLong(parentZaaidStr);
			// Without a parent ZAAID any user type is accepted.
			if (parentZaaid == -1) {
				return userTypeInt;
			}
			Integer parentOrgType = subServiceOrg.getParentOrgType();
			AccountsDataObject.IAMServiceOrgMember som = new AccountsDataObject.IAMServiceOrgMember(memberRow);
			long memberZuid = Long.parseLong(som.getZuid());

			String parentAccountZaid = null;
			int userTypeInParent = -1;
			if (OrgType.isAppAccountType(parentOrgType)) {
				AppAccountVOAPI aaAPI = IAMProxy._getIAMInstance().getAppAccountVOAPI();

				// A null parent org type is looked up as BCOrgType. If that misses, the app
				// account is found regardless of type, and its own type is logged when the type
				// differs from DEFAULT.
				int parentType = parentOrgType != null ? parentOrgType : OrgType.BCOrgType.getType();
				AppAccount parentAppAccount = aaAPI.getAppAccount(parentType, parentZaaid);
				if (parentAppAccount == null) {
					parentAppAccount = CSUtil.getAppAccountSkippedType(parentZaaid);
					if (parentAppAccount != null) {
						if (parentType != OrgType.DEFAULT.getType()) {
							LOGGER.log(Level.INFO, "Non default type {0}, {1}",
									new Object[] { parentType, parentAppAccount.getOrgType() });
						}
						parentType = parentAppAccount.getOrgType();
					}
				}

				AccountMember members = aaAPI.getMember(parentAppAccount.getOrgType(), parentZaaid, memberZuid);
				// A parent member with user type -1 is treated like no member, and the value is
				// accepted.
				if (members != null && members.getUserType() != -1) {
					userTypeInParent = members.getUserType();
					parentAccountZaid = members.getZaid();
				}
			} else {
				ServiceOrgMember soMem = IAMProxy._getIAMInstance().getServiceOrgAPI().getMember(parentOrgType,
						parentZaaid, memberZuid);
				if (soMem != null) {
					userTypeInParent = soMem.getUserType();
				}
			}
			if (userTypeInParent == -1) {
				return userTypeInt;
			}
			// Example: the member is type 2 in the parent and a type of 1 is being set. If the
			// parent is a service org (parentAccountZaid stays null), SORG125 is thrown. If it is
			// an app account, SORG125 is thrown only when new member addition is restricted there.
			if (userTypeInt != 2 && userTypeInParent == 2 && (parentAccountZaid == null
					|| ParentAccountUtil.canRestrictNewMemberAddition(parentAccountZaid, parentZaaidStr))) {
				throw new IAMException(IAMErrorCode.SORG125);
			}
			return userTypeInt;
	    }
	    
	    /**
	     * Column hook on member status. Setting status 1 for a non-temp member is rejected with
	     * SORG126 when the member exists but is inactive in the parent account. Any other status,
	     * or a member missing from the parent, is accepted.
	     */
	    public static Object verifyMemberStatus(HandlerInfo handlerInfo) throws Exception
	    {
	    	if(handlerInfo.getColumnValue() == null)
	    	{
	    		return null;
	    	}
	    	int userStatus = (Integer)handlerInfo.getColumnValue();
	    	// Only status 1 is checked. Other values and temp users are returned as is.
	    	if(userStatus == 1  && !isTempUser(handlerInfo.getURI()))
	    	{
		    	Row memberRow = handlerInfo.getRow();
		    	AccountsDataObject adO = (AccountsDataObject)handlerInfo.getDataObject();
				AccountsDataObject.IAMServiceOrgSubService subServiceOrg = new AccountsDataObject.IAMServiceOrgSubService(adO.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(),memberRow));
				String parentZaaidStr = subServiceOrg.getParentZaaid();
				long parentZaaid = IAMUtil.getLong(parentZaaidStr);
				if(parentZaaid == -1)
				{
					return userStatus;
				}
				Integer parentOrgType = subServiceOrg.getParentOrgType();
				AccountsDataObject.IAMServiceOrgMember som = new AccountsDataObject.IAMServiceOrgMember(memberRow);
				long memberZuid = Long.parseLong(som.getZuid());
				
				Boolean isActiveInParent = null;
				
				if(OrgType.isAppAccountType(parentOrgType))
		    	{
					AppAccountVOAPI aaAPI = IAMProxy._getIAMInstance().getAppAccountVOAPI();
					
					int parentType = parentOrgType != null ? parentOrgType : OrgType.BCOrgType.getType();
					AppAccount parentAppAccount = aaAPI.getAppAccount(parentType, parentZaaid);
					if(parentAppAccount == null) {
						parentAppAccount = CSUtil.getAppAccountSkippedType(parentZaaid);
						if(parentAppAccount != null) {
							if(parentType != OrgType.DEFAULT.getType()) {
								LOGGER.log(Level.INFO, "Non default type {0}, {1}", new Object[] { parentType, parentAppAccount.getOrgType() });
							}
							parentType = parentAppAccount.getOrgType();
						}
					}
					
					AccountMember members = aaAPI.getMember(parentAppAccount.getOrgType(), parentZaaid, memberZuid);
		    		if(members != null) {
		    			// For an app-account parent, any user status other than 0 counts as
		    			// active. For a service org parent, its isActive flag is used.
		    			isActiveInParent = members.getUserStatus() != 0;
		    		}
		    	}
				else
				{
					ServiceOrgMember soMem = IAMProxy._getIAMInstance().getServiceOrgAPI().getMember(parentOrgType, parentZaaid, memberZuid);
					if(soMem != null) {
						isActiveInParent = soMem.isActive();
		    		}
				}
				
				// null means the member was not found in the parent, and the status is accepted.
				if(isActiveInParent == null )
				{
					return userStatus;
				}
				else if(isActiveInParent == false)
				{
					throw new IAMException(IAMErrorCode.SORG126);
				}
				
	    	}
	    	return userStatus;
	    }
	    
	    /**
	     * Passes the member change to HandlerUtil.notifyDirectoryAccountUsers for non-temp users.
	     * On PUT this happens only when the old status was 3; other operations always notify.
	     */
	    public static void notifyDirectoryAccountUsers(HandlerInfo handlerInfo) {
	    	if(isTempUser(handlerInfo.getURI())) 
			{
	    		return;
			}
	    	if(handlerInfo.getOperationType() == Method.PUT)
	    	{
		    	ServiceOrgSubService.ServiceOrgMember member = (ServiceOrgSubService.ServiceOrgMember)handlerInfo.getOldMessage();
		    	if(member.getIsActive() != 3) {
		    		return;
		    	}
	    	}
	    	
	    	HandlerUtil.notifyDirectoryAccountUsers(handlerInfo,true);
	    }
		    
		/**
		 * Only the SUPPORT org type returns true, so only that type lets group users skip the
		 * parent-account membership rules.
		 */
		public static  boolean skipGroupUsersForParentAccount(int orgType) {
			if(orgType == OrgType.SUPPORT.getType()) {
				return true;
			}
			return false;
		}
		
		/**
		 * Creates the missing sub service for a service org when the data object holds no sub
		 * service row. The sub service uses the org type as its own sub org type and copies the
		 * org's optional fields. All failures are logged.
		 */
		public static void createServiceOrgService(HandlerInfo handlerInfo){
			try {
				Row row = handlerInfo.getRow();
				IAMServiceOrg sorg = new IAMServiceOrg(row);
				IAMServiceOrgType sorgType = new IAMServiceOrgType(handlerInfo.getDataObject().getRow(AccountsInternal.RESOURCE.SERVICEORGTYPE.sqlname()));
	            Row subRow = handlerInfo.getDataObject().getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname());
	            // An existing sub service row in the data object means one is being written
	            // together with the org, so nothing is created.
	            if(subRow != null) {
	            	return;
	            }
				LOGGER.log(Level.INFO, "sub service is not created for sorgtype: " + sorgType.getOrgType()+" ,sorg: "+sorg.getZsoid());
				int orgType = sorgType.getOrgType();
	            if(orgType != -1) {
	                // Checks the stored sub service keyed by the org type as sub org type. A POST
	                // is made only when none exists and a request URI is present.
	                ServiceOrgSubService aps =  AccountsInternal.getServiceOrgSubServiceURI(sorgType.getOrgType(), sorg.getZsoid(), orgType).GET();
	                if(aps == null && handlerInfo.getURI() != null) {
	                	ServiceOrgSubService.Builder sorgbuilder = ServiceOrgSubService.newBuilder().setSubOrgType(orgType);
	                	if(sorg.getCreatedBy()!=null) {
	                		sorgbuilder.setZuid(sorg.getCreatedBy());
	                	}
	                	if(sorg.getDescription()!=null) {
	                		sorgbuilder.setDescription(sorg.getDescription());
	                	}
	                	if(sorg.getMigratedToOrg()!=null) {
	                		sorgbuilder.setMigratedToOrg(sorg.getMigratedToOrg());
	                	}
	                	if(sorg.getParentZaaid()!=null) {
	                		sorgbuilder.setParentZaaid(sorg.getParentZaaid());
	                	}
	                	// The directory ZAAID is copied only when valid and not "-1", since -1
	                	// means no directory link.
	                	if(IAMUtil.isValid(sorg.getDirectoryZaaid()) && !"-1".equalsIgnoreCase(sorg.getDirectoryZaaid())) {
	                		sorgbuilder.setDirectoryZaaid(sorg.getDirectoryZaaid());
	                	}
	                	if(sorg.getIsExposed()!=null) {
	                		sorgbuilder.setIsExposed(sorg.getIsExposed());
	                	}
	                	if(sorg.getParentOrgType()!=null) {
	                		sorgbuilder.setParentOrgType(sorg.getParentOrgType());
	                	}
	                	if(sorg.getEnvironment()!=null) {
	                		sorgbuilder.setEnvironment(sorg.getEnvironment());
	                	}
	                	if(sorg.getIsEnabled()!=null) {
	                		// The org's enabled flag maps to account status 1 when true and 0 when
	                		// false.
	                		int status = (sorg.getIsEnabled()) ? 1 : 0;
	                		sorgbuilder.setAccountStatus(status);
	                	}
	                	AccountsInternal.getServiceOrgSubServiceURI(sorgType.getOrgType(), sorg.getZsoid()).POST(sorgbuilder.build());
	                }
	            }
	            else{
	            	LOGGER.log(Level.INFO, "Invalid AppID for Sor:::"+ sorg.getZsoid() +" Type : "+sorgType.getOrgType());
	            }
			} catch (Exception e) {
				LOGGER.log(Level.INFO, "excepttion while syncing account member",e);
			}
		}

		
		
		/**
		 * Column hook on member status that writes a deletion or reactivation audit when a member
		 * moves to or from status 3.
		 */
		public static void auditSOrgMemberAdditionOrDeletion(HandlerInfo handlerInfo) {
			
			try {

				boolean isCreation = true;
				
				// The column value is the new status. A null value fails the unboxing and is
				// logged by the catch.
				int columnValue = (Integer) handlerInfo.getColumnValue();
				
				boolean isActive = columnValue == 1;
				
				AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
				Row row = handlerInfo.getRow();
				Row sosubRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(),row);						
				Row soRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(),sosubRow);
				Row sotRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORGTYPE.sqlname(),soRow);
				IAMServiceOrgMember isom =  new  IAMServiceOrgMember(row);
				int oldMemberStatus = ((AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember)handlerInfo.getOldMessage()).getIsActive();
				
				// New status 3: deletion audit, with isActive taken from the old status. Old
				// status 3 and any new status: reactivate audit, with isActive true only for new
				// status 1. For example, 1 to 3 gives a deletion audit with isActive true, and 3
				// to 0 gives a reactivate audit with isActive false.
				if( isom.getIsActive() == 3 ) {
					isCreation = false;
					isActive = oldMemberStatus == 1;
				}
				else if( oldMemberStatus != 3 ) {
					return;
				}
				
				IAMServiceOrg iso =  new IAMServiceOrg(soRow);
				IAMServiceOrgSubService sub = new IAMServiceOrgSubService(sosubRow);
				IAMServiceOrgType isot = new IAMServiceOrgType(sotRow);
				
				// The audit carries the total member count of the sub service and the count of
				// members with IS_ACTIVE 1, each from its own COUNT query.
				Long orgSize = AccountsInternal.getServiceOrgMemberURI(String.valueOf(isot.getOrgType()), iso.getZsoid(), sub.getSubOrgType()).COUNT();
				ServiceOrgMemberURI somURI = AccountsInternal.getServiceOrgMemberURI(String.valueOf(isot.getOrgType()), iso.getZsoid(), sub.getSubOrgType());
				Criteria activeUserCriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, 1);
		        Long activeOrgSize = somURI.setQueryString(somURI.getQueryString().setCriteria(activeUserCriteria)).COUNT();
		        
		        User u = IAMUtil.getCurrentUser();
		        // The acting user's ZUID is recorded as a string, or "-1" when no valid current
		        // user is set.
		        long zuid = IAMUtil.isValid(u) ? u.getZUID() : -1;
		        
		        if(isCreation) {
		        	
		        	AuditProxy.getAuditAPI().doServiceOrgMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation.SORG_MEMBER_REACTIVATE, 
		            		iso.getZsoid(), isot.getOrgType(), isom.getZuid(), isom.getUserType(), isom.getUserRole(), isActive, 
		            		isom.getCreatedTime(), orgSize, activeOrgSize, String.valueOf(zuid));
		        	
		        } else {
		        	
			        AuditProxy.getAuditAPI().doServiceOrgMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation.SORG_MEMBER_DELETION, 
			        		iso.getZsoid(), isot.getOrgType(), isom.getZuid(), isom.getUserType(), isom.getUserRole(), isActive, 
							isom.getCreatedTime(), orgSize, activeOrgSize, String.valueOf(zuid));
			        
		        }
			}
			catch (Exception e) {
				LOGGER.log(Level.INFO,"Excepttion while auditing service org member addition into kafka",e);
			}
			
		}
		
		/**
		 * Writes a creation audit for a newly added member with the same counts and actor as the
		 * other member audits. Failures are logged and never block the member write.
		 */
		public static void auditServiceOrgMemberAddition(HandlerInfo handlerInfo) {
			
			try {
				
				AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
				Row row = handlerInfo.getRow();
				Row sosubRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(),row);						
				Row soRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(),sosubRow);
				Row sotRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORGTYPE.sqlname(),soRow);
				
				IAMServiceOrgMember isom =  new  IAMServiceOrgMember(row);
				IAMServiceOrg iso =  new IAMServiceOrg(soRow);
				IAMServiceOrgSubService sub = new IAMServiceOrgSubService(sosubRow);
				IAMServiceOrgType isot = new IAMServiceOrgType(sotRow);
				
				Long orgSize = AccountsInternal.getServiceOrgMemberURI(String.valueOf(isot.getOrgType()), iso.getZsoid(), sub.getSubOrgType()).COUNT();
				ServiceOrgMemberURI somURI = AccountsInternal.getServiceOrgMemberURI(String.valueOf(isot.getOrgType()), iso.getZsoid(), sub.getSubOrgType());
				Criteria activeUserCriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, 1);
		        Long activeOrgSize = somURI.setQueryString(somURI.getQueryString().setCriteria(activeUserCriteria)).COUNT();
		        
		        User u = IAMUtil.getCurrentUser();
		        long zuid = IAMUtil.isValid(u) ? u.getZUID() : -1;
		        boolean isActive = isom.getIsActive() ==  1;
		        
		        AuditProxy.getAuditAPI().doServiceOrgMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation.SORG_MEMBER_CREATION, 
		        		iso.getZsoid(), isot.getOrgType(), isom.getZuid(), isom.getUserType(), isom.getUserRole(), isActive, 
						isom.getCreatedTime(), orgSize, activeOrgSize, String.valueOf(zuid));
			}
			catch (Exception e) {
				LOGGER.log(Level.INFO,"Excepttion while auditing service org member addition into kafka",e);
			}
			
		}
		

		public static void auditServiceOrgMemberDeletion(HandlerInfo handlerInfo) {
			
			try {
				
				// Skips deletions whose request URI is not the member resource, and bulk deletions
				// flagged with "skip.member.audit", such as the close path in
				// handleDisassociateFromOrg. A null URI throws inside the try and is logged.
				if( !handlerInfo.getURI().getResourceType().equals( AccountsInternal.RESOURCE.SERVICEORGMEMBER.table() ) ||
						"true".equals(handlerInfo.getURI().getAttribute("skip.member.audit")))
				{
					return;
				}
				
				
				// Org type, zsoid and sub org type come from the deleted message's parent, because
				// no rows remain to look them up.
				ServiceOrgSubService.ServiceOrgMember isom = (ServiceOrgSubService.ServiceOrgMember) handlerInfo.getMessage();
				boolean isActive = isom.getIsActive() ==  1;
				
				ServiceOrgSubService.ServiceOrgMember.Parent iso =  isom.getParent();
				
				Long orgSize = AccountsInternal.getServiceOrgMemberURI(String.valueOf(iso.getOrgType()), iso.getZsoid(), iso.getSubOrgType()).COUNT();
				ServiceOrgMemberURI somURI = AccountsInternal.getServiceOrgMemberURI(String.valueOf(iso.getOrgType()), iso.getZsoid(), iso.getSubOrgType());
				Criteria activeUserCriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, 1);
		        Long activeOrgSize = somURI.setQueryString(somURI.getQueryString().setCriteria(activeUserCriteria)).COUNT();
		        
		        User u = IAMUtil.getCurrentUser();
		        long zuid = IAMUtil.isValid(u) ? u.getZUID() : -1;
		        
		        AuditProxy.getAuditAPI().doServiceOrgMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation.SORG_MEMBER_DELETION, 
		        		iso.getZsoid(), iso.getOrgType(), isom.getZuid(), isom.getUserType(), isom.getUserRole(), isActive, 
						isom.getCreatedTime(), orgSize, activeOrgSize, String.valueOf(zuid));
			}
			catch (Exception e) {
				LOGGER.log(Level.INFO,"Excepttion while auditing service org member deletion into kafka",e);
			}
			
		}
		
		
		/**
		 * Writes the org creation audit for a new sub service. The two count arguments are 0
		 * because no members exist yet.
		 */
		public static void auditServiceOrgSubServiceAddition(HandlerInfo handlerInfo) {
			
			try {
				
				AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
				Row row = handlerInfo.getRow();
				IAMServiceOrgSubService isos =  new  IAMServiceOrgSubService(row);
				Row soRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(),row);
				IAMServiceOrg iso =  new IAMServiceOrg(soRow);
				
		        User u = IAMUtil.getCurrentUser();
		        long zuid = IAMUtil.isValid(u) ? u.getZUID() : -1;
		       
		        AuditProxy.getAuditAPI().doServiceOrgAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation.SORG_CREATION, 
						iso.getZsoid(), isos.getSubOrgType(), isos.getAccountStatus(), isos.getCreatedTime(), 0l, 0l, String.valueOf(zuid));
				
			}
			catch (Exception e) {
				LOGGER.log(Level.INFO,"Excepttion while auditing service org addition into kafka",e);
			}
		}
		
		/**
		 * Writes the org deletion audit for a deleted sub service, or for a PUT that sets account
		 * status 2.
		 */
		public static void auditServiceOrgSubServiceDeletion(HandlerInfo handlerInfo) {
			
			try {
				
				ServiceOrgSubService isos =  (ServiceOrgSubService) handlerInfo.getMessage();

				long count = -1;
				// On PUT only the new status 2 is audited. The member count comes from the URI
				// attribute set in handleDisassociateFromOrg, or -1 when absent. The old message
				// then supplies the fields, so the audit records the status before the close.
				if(handlerInfo.getOperationType() == Method.PUT) {
					if(isos.getAccountStatus() != 2) {
						return;
					}
					count = handlerInfo.getURI().getAttribute("delete.account.member.count") != null ? (Long) handlerInfo.getURI().getAttribute("delete.account.member.count") : -1;
					isos = (ServiceOrgSubService) handlerInfo.getOldMessage();
				}
				else {
					// On DELETE the count is the number of members carried in the deleted message.
					count =  isos.getServiceOrgMemberCount();
				}
				
				ServiceOrgSubService.Parent isop =  isos.getParent();
				
				User u = IAMUtil.getCurrentUser();
		        long zuid = IAMUtil.isValid(u) ? u.getZUID() : -1;
		       
		        AuditProxy.getAuditAPI().doServiceOrgAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation.SORG_DELETION, 
						isop.getZsoid(), isos.getSubOrgType(), isos.getAccountStatus(), isos.getCreatedTime(), count,
						0l, String.valueOf(zuid));
				
			}
			catch (Exception e) {
				LOGGER.log(Level.INFO,"Excepttion while auditing service org deletion into kafka",e);
			}
		}
		
		

		/**
		 * The sub org type of a sub service row must resolve to an OrgType. The value is returned
		 * when it does, and SORG101 is thrown otherwise.
		 */
		public static Object validateOrgOrgSubServiceType(HandlerInfo handlerInfo) throws Exception {
			AccountsDataObject.IAMServiceOrgSubService isos = new AccountsDataObject.IAMServiceOrgSubService(handlerInfo.getRow());
			int orgType = isos.getSubOrgType();
			AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgType, true, false);
			if (sot == null) {
				throw new IAMException(IAMException.IAMErrorCode.SORG101);
			}
			return orgType;
		}
		
		/**
		 * When a sub service is set to account status 2, a migrated flag that is present is set to
		 * false. A null flag stays null.
		 */
		public static Row handleCloseServiceOrg(HandlerInfo handlerInfo) throws Exception {
			AccountsDataObject.IAMServiceOrgSubService isos = new AccountsDataObject.IAMServiceOrgSubService(handlerInfo.getRow());
			if(isos.getAccountStatus() == 2 && isos.getMigratedToOrg() != null){
				isos.setMigratedToOrg(false);
			}
			return isos.getRow();
		}
		
		/**
		 * Adds or updates the member in the service org named by the sub service's
		 * AUTO_PROVISION_SERVICEORG_ID configuration, passing the config value, status and role to
		 * CSUtil.addSorgMemberToSorg. Failures are logged.
		 */
		public static void syncMemberToServiceOrg(HandlerInfo handlerInfo) {
			try {
				if(isTempUser(handlerInfo.getURI())) 
				{
					return;
				}
				// Temp users, and PUTs whose old status was 3, are not synced. When the
				// configuration is missing nothing happens.
				if(handlerInfo.getOperationType() == Method.PUT) 
				{
					ServiceOrgSubService.ServiceOrgMember member = (ServiceOrgSubService.ServiceOrgMember) handlerInfo.getOldMessage();
					if(member.getIsActive() == 3) 
					{
						return;
					}
				}
				AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
				Row row = handlerInfo.getRow();
				Row sosubRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(),row);						
				Row soRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(),sosubRow);
				Row sotRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORGTYPE.sqlname(),soRow);
				IAMServiceOrgMember isom =  new  IAMServiceOrgMember(row);
				IAMServiceOrg iso =  new IAMServiceOrg(soRow);
				IAMServiceOrgSubService sub = new IAMServiceOrgSubService(sosubRow);
				IAMServiceOrgType isot = new IAMServiceOrgType(sotRow);
				
				ServiceOrgConfiguration conf = (ServiceOrgConfiguration) RestProtoUtil.GET(AccountsInternal.getServiceOrgConfigurationURI(isot.getOrgType(), iso.getZsoid(), sub.getSubOrgType(),  AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()));
				if(conf != null) {
					CSUtil.addSorgMemberToSorg( sub.getSubOrgType(), conf.getConfigValue() , isom.getZuid(), isom.getIsActive(), isom.getUserRole());
				}
			} catch (Exception e) {
				LOGGER.log(Level.INFO, "Exception while Syncing sorgMember", e);
			}
		}
		
		/**
		 * Mirrors a member's deletion or move to status 3 into each service org listed in the
		 * AUTO_PROVISION_SERVICEORG_ID configuration. A delete becomes a DELETE there, and a PUT
		 * sets status 3 there.
		 */
		public static void deleteInSyncSorgMember(HandlerInfo handlerInfo) {
			// Returns before the try for temp users and for PUTs whose new column value is not 3.
			if( isTempUser(handlerInfo.getURI()) || (handlerInfo.getOperationType() == Method.PUT && ((Integer)handlerInfo.getColumnValue()) != 3)) {
			    return;
			}
			try {
				ServiceOrgSubService.ServiceOrgMember som = null;
				boolean isPutMethod = false;
		    	if(handlerInfo.getOperationType() == Method.DELETE)
		    	{
			    	som = (ServiceOrgSubService.ServiceOrgMember)handlerInfo.getMessage();	    	
		    	}
		    	else {
		    		// On PUT the old message supplies the zuid and parent fields, which are the
		    		// values before the status change.
		    		som = (ServiceOrgSubService.ServiceOrgMember)handlerInfo.getOldMessage();
		    		isPutMethod = true;
		    	}
		    	String zuid = som.getZuid();
				ServiceOrgConfiguration conf = (ServiceOrgConfiguration) RestProtoUtil.GET(AccountsInternal.getServiceOrgConfigurationURI(som.getParent().getOrgType(), som.getParent().getZsoid(), som.getParent().getSubOrgType(),  AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()));
				if(conf != null) {
				String polVal = conf.getConfigValue();
				// The configuration value is a comma-separated list of entries in the form
				// type--zsoid. For example, "12--9001" gives org type 12 and zsoid "9001". An
				// entry without "--" throws inside the outer try and ends the loop.
				String[] apps= polVal.split(",");
				for (String app : apps)
				{
					String[] appDetails = app.split("--");
					String zsoid = appDetails[1];
					int orgType = Integer.parseInt(appDetails[0]);
					OrgType ot = null;
					ot = OrgType.valueOf(orgType,true,false);			
					// Entries whose type does not resolve are logged and skipped. Only services
					// for which isSorgRoleUpdateNeeded returns true are changed.
					if(ot != null)
					{
						if(com.zoho.accounts.internal.util.Util.isSorgRoleUpdateNeeded(ot.getServiceName()))
						{
							try 
							{
								// The target org type is derived from the entry's type through
								// getconvertedOrgType, and the entry's own type is used as the sub
								// org type.
								int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
								if (isPutMethod) {
									ServiceOrgSubService.ServiceOrgMember serviceOrgMember = ServiceOrgSubService.ServiceOrgMember.newBuilder()
											.setIsActive(3).build();
									RestProtoUtil.PUT(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, zuid), serviceOrgMember);
								} else {
									AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, zuid).DELETE();
								}
							}
							catch(Exception e) 
							{
								// A failure for one entry is logged, and the loop goes on to the
								// next entry.
								LOGGER.log(Level.WARNING, "Exception while syncing user role", e);
							}
						}
					}
					else
					{
						LOGGER.log(Level.INFO, "Unable to remove member {0} from {1}. Invalid Config.", new Object[] { zuid, app });
					}
				}	
			}	
			}
			catch(Exception e) 
			{
				LOGGER.log(Level.INFO, "Exception while Deleting sorgMember sync", e);
			}
			
		}
		
		/**
		 * On sub service deletion, removes its temp access rows, matched by sub org type. A
		 * ResourceException is only logged.
		 */
		public static void deleteTempAccess(HandlerInfo handlerInfo) {
			ServiceOrgSubService sub = (ServiceOrgSubService) handlerInfo.getMessage();
			Criteria crit = new Criteria(AccountsInternal.RESOURCE.SERVICEORGTEMPACCESS.SUB_ORG_TYPE, sub.getSubOrgType());
			try {
				AccountsInternal.getServiceOrgTempAccessURI(sub.getParent().getOrgType(), sub.getParent().getZsoid()).getQueryString().setCriteria(crit).build().DELETE();
			}catch(ResourceException e) {
				LOGGER.log(Level.INFO,"Exception when deleting temp access row",e);
			}
		}

		/**
		 * Keeps user type 6 bound to temp-user requests. A non-temp request can neither set type 6
		 * nor change a member whose old type is 6 (SORG140). A temp POST fails with SORG154 when
		 * the sub service already has a type-6 member.
		 */
		public static Row validateTempUser(HandlerInfo handlerInfo) throws Exception {
			Row memberRow = handlerInfo.getRow();
			if(!isTempUser(handlerInfo.getURI())) {
				AccountsDataObject.IAMServiceOrgMember som = new AccountsDataObject.IAMServiceOrgMember(memberRow);
				Integer type = som.getUserType();
				if (type != null && type == 6) {
					throw new IAMException(IAMException.IAMErrorCode.SORG140);
				}
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember oldMember = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember) handlerInfo.getOldMessage();
				// getOldMessage is null on a create, so this check applies only to changes of
				// existing members.
				if (oldMember != null && oldMember.getUserType() == 6) {
					throw new IAMException(IAMException.IAMErrorCode.SORG140);
				}
			}
			
			else if(handlerInfo.getOperationType() == Method.POST){
				
				AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
				AccountsDataObject.IAMServiceOrgSubService subServiceOrg = new AccountsDataObject.IAMServiceOrgSubService(
						ado.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(), memberRow));

				AccountsDataObject.IAMServiceOrg serviceOrg = new AccountsDataObject.IAMServiceOrg(
						ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), subServiceOrg.getRow()));
				
				AccountsDataObject.IAMServiceOrgType serviceOrgType = new AccountsDataObject.IAMServiceOrgType(
						ado.getRow(AccountsInternal.RESOURCE.SERVICEORGTYPE.sqlname(), serviceOrg.getRow()));
				
				long count = 0;
				try {
					// The type-6 members are counted under the member's own org type, zsoid and
					// sub org type. A ResourceException is turned into an IAMException with the
					// same code and message.
					count = AccountsInternal.getServiceOrgMemberURI(serviceOrgType.getOrgType(),serviceOrg.getZsoid(),subServiceOrg.getSubOrgType()).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.USER_TYPE,6)).build().COUNT();
				}
				catch(ResourceException re) {
					throw new IAMException(re.getErrorCodeObj().getErrorCode(),re.getErrorMessage());
				}

				if(count > 0) {
					throw new IAMException(IAMException.IAMErrorCode.SORG154);
				}
				
			}
			return memberRow;	
		}
		
		/**
		 * When a temp access row is deleted, every type-6 member of that sub service is deleted
		 * too. A ResourceException is only logged.
		 */
		public static void handleDeleteTempAccess(HandlerInfo handlerInfo) {
			ServiceOrgTempAccess tempAccess = (ServiceOrgTempAccess) handlerInfo.getMessage();
			Criteria crit = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.USER_TYPE,6);
			try {
				AccountsInternal.getServiceOrgMemberURI(tempAccess.getParent().getOrgType(), tempAccess.getZsoid(), tempAccess.getSubOrgType()).getQueryString().setCriteria(crit).build().DELETE();
			}catch(ResourceException re) {
				LOGGER.log(Level.WARNING,"Exception when removing temp users",re);
			}
		}
		public static void syncPhoneNoToCRMSalesAccount(HandlerInfo handlerInfo){
				com.zoho.accounts.internal.util.Util.pushPhoneNumberToCRMServiceOrg(handlerInfo);
		}
		
		public static void syncOrgNameToCRMSalesAccount(HandlerInfo handlerInfo){
				com.zoho.accounts.internal.util.Util.pushOrgNameToCRMServiceOrg(handlerInfo);
		}
		
		public static void pushDatatoCRM(HandlerInfo handlerInfo){
			// Skipped for service migration requests, where HandlerUtil.isServiceMigration is
			// true.
			if(!HandlerUtil.isServiceMigration(handlerInfo.getURI())) {
				com.zoho.accounts.internal.util.Util.pushServiceOrgDataToCRM(handlerInfo);
			}
		}
		/**
		 * When a configuration row is added, two configuration names also create a mapping record
		 * under the org type, using the config value and this org's zsoid. The row is returned
		 * unchanged.
		 */
		public static Row handleAddSorgConfig(HandlerInfo handlerInfo) throws Exception {
			AccountsDataObject dO = (AccountsDataObject) handlerInfo.getDataObject();
			Integer orgType = dO.getIAMServiceOrgType().getOrgType();
			AccountsDataObject.IAMServiceOrg sorg = dO.getIAMServiceOrg();
			Row row = handlerInfo.getRow();
			AccountsDataObject.IAMServiceOrgConfiguration conf = new AccountsDataObject.IAMServiceOrgConfiguration(row);
			String configValue = conf.getConfigValue();
			if(AccountsInternalConst.AppServiceConfiguration.PARTNER_ZOID.getConfigName().equals(conf.getConfigName())){
				// For the partner configuration the config value fills both the parent zid and the
				// partner zoid. This org's zsoid fills both the child zid and the child zaaid, and
				// the org name becomes the display name.
				PartnerZAAID paz = PartnerZAAID.newBuilder().setParentZid(configValue).setPartnerZoid(configValue).setChildZid(sorg.getZsoid()).setChildZaaid(sorg.getZsoid()).setDisplayName(sorg.getOrgName()).build();
				AccountsInternal.getPartnerZAAIDURI(orgType).POST(paz);
			}
			if(AccountsInternalConst.AppServiceConfiguration.PRODUCTION_ZID.getConfigName().equals(conf.getConfigName())){
				ServiceOrgProductionZSOID prodZID =ServiceOrgProductionZSOID.newBuilder().setProductionZsoid(configValue).setSubZsoid(sorg.getZsoid()).build();
				AccountsInternal.getServiceOrgProductionZSOIDURI(orgType).POST(prodZID);
			}

			return row;
		}
		
		/**
		 * Mirror of handleAddSorgConfig on delete. The mapping record keyed by the parent org type
		 * and zsoid is removed for the partner and production configuration names.
		 */
		public static void handleDeleteSorgConfig(HandlerInfo handlerInfo) throws Exception {
			ServiceOrgConfiguration conf = (ServiceOrgConfiguration) handlerInfo.getMessage();
			if(AccountsInternalConst.AppServiceConfiguration.PARTNER_ZOID.getConfigName().equals(conf.getConfigName())){
				AccountsInternal.getPartnerZAAIDURI(conf.getParent().getOrgType(), conf.getParent().getZsoid()).DELETE();
			}
			if(AccountsInternalConst.AppServiceConfiguration.PRODUCTION_ZID.getConfigName().equals(conf.getConfigName())){
				AccountsInternal.getServiceOrgProductionZSOIDURI(conf.getParent().getOrgType(), conf.getParent().getZsoid()).DELETE();
			}
		}
		
		/**
		 * When a service org is deleted, removes the production mapping rows whose production
		 * zsoid is this org's zsoid, matched by a criteria on that column.
		 */
		public static void deleteProductionZSOID(HandlerInfo handlerInfo) throws Exception {
			AccountsInternalProto.ServiceOrgType.ServiceOrg sorg = (AccountsInternalProto.ServiceOrgType.ServiceOrg) handlerInfo.getMessage();
			Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGPRODUCTIONZSOID.PRODUCTION_ZSOID, sorg.getZsoid());	
			AccountsInternal.getServiceOrgProductionZSOIDURI(sorg.getParent().getOrgType()).getQueryString().setCriteria(criteria).build().DELETE();		
		}

		/**
		 * When an invitation is added and the SORG_INVITED_RESOURCE_ENABLED setting for the
		 * service is "true", posts an invited-org record with the email, org id, sub org type and
		 * status. The record is stored under the converted org type and the zsoid.
		 */
		public static void syncServiceOrgInviteToInvitedDetails(HandlerInfo handlerInfo) throws Exception{
			IAMServiceOrgInvitation serviceOrgInvitation = new IAMServiceOrgInvitation(handlerInfo.getRow());
			if(serviceOrgInvitation != null){
				String zsoid = null;
				try{
					AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
					// Takes the first service org and sub service rows in the data object, with no
					// reference row.
					Row soRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname());
					IAMServiceOrg serviceOrg = new IAMServiceOrg(soRow);
					zsoid = serviceOrg.getZsoid();
	
					Row sosubRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname());
					IAMServiceOrgSubService subService = new IAMServiceOrgSubService(sosubRow);
					int sorgType = subService.getSubOrgType();
					String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(sorgType, false);
					if("true".equals(AccountsInternalConst.ServiceSpecificConfigurations.SORG_INVITED_RESOURCE_ENABLED.getValue(serviceName))) {
						InvitedOrgDetails.Builder iodBuilder = InvitedOrgDetails.newBuilder().setEmailId(serviceOrgInvitation.getEmailId()).setOrgId(String.valueOf(serviceOrg.getZsoid()));
						iodBuilder.setOrgType(sorgType).setStatus(serviceOrgInvitation.getStatus());
						RestProtoUtil.POST(AccountsInternal.getInvitedOrgDetailsURI(ServiceOrgUtil.getconvertedOrgType(sorgType), zsoid), iodBuilder.build());
						
					}
				}
				catch(Exception e){
					// zsoid is still null in this log entry when the failure happens before the
					// service org row is read.
					LOGGER.log(Level.WARNING, "Exception during set InvitedOrgDetails for {0} - EmailId {1}, ex - {2}", new Object[] {zsoid, serviceOrgInvitation.getEmailId(), e});
				}
			}
		}
		
		/**
		 * Keeps the invited-org record in line with the invitation. A PUT copies the new status,
		 * from the column value, onto records matching the old email. Any other operation deletes
		 * the matching records.
		 */
		public static void synServiceOrgInvitationStatus(HandlerInfo handlerInfo) throws Exception{
			ServiceOrgSubService.ServiceOrgInvitation sorgInv = null;
			
			Message message = null;

			// On PUT the old message supplies the email and parent used to find the record.
			if(handlerInfo.getOperationType() == Method.PUT){
				message = handlerInfo.getOldMessage();
			}
			else{
				message = handlerInfo.getMessage();
			}
			
			if(message != null){
				sorgInv = (ServiceOrgSubService.ServiceOrgInvitation) message;
				try{
					String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(sorgInv.getParent().getSubOrgType(), false);
					if("true".equals(AccountsInternalConst.ServiceSpecificConfigurations.SORG_INVITED_RESOURCE_ENABLED.getValue(serviceName))) {
						// The record is found by email under the invitation parent's org type and
						// zsoid. Unlike the POST in syncServiceOrgInviteToInvitedDetails, this org
						// type is not passed through getconvertedOrgType.
						URI uri = AccountsInternal.getInvitedOrgDetailsURI(sorgInv.getParent().getOrgType(), sorgInv.getParent().getZsoid()).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.INVITEDORGDETAILS.EMAIL_ID, sorgInv.getEmailId())).build();
						if(handlerInfo.getOperationType() == Method.PUT){
							int status = (Integer) handlerInfo.getColumnValue();
							InvitedOrgDetails.Builder iodBuilder = InvitedOrgDetails.newBuilder().setStatus(status);
							RestProtoUtil.PUT(uri, iodBuilder.build());
						}
						else{
							RestProtoUtil.DELETE(uri);
						}
					}
				}
				catch(Exception e){
					LOGGER.log(Level.WARNING, "Exception while {0} InvitedOrgDetails for {1} - EmailId {2}, ex - {3}", new Object[] {handlerInfo.getOperationType() , sorgInv.getParent().getZsoid(), sorgInv.getEmailId(), e});
				}
			}
			else{
				// Without a message nothing is synced, and only this line is logged.
				LOGGER.log(Level.INFO, "Message Object not found");
			}
		}
}

package com.zoho.accounts.handler;

import com.adventnet.ds.query.Column;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handler methods that validate service organisations, their domains and members,
 * and keep the app accounts of migrated organisations in sync.
 */
public class ServiceOrgHandler
{
    private static final Logger LOGGER = Logger.getLogger(ServiceOrgHandler.class.getName());

    public static final String ATTR_DISASSOCIATE_PARENTAPPACCOUNT = "sorg.disassociate.parentappaccount";
    public static final String ATTR_DISASSOCIATE_ORG_DELETE_SYNC_APPACCOUNT = "sorg.disassociate.org.delete.aa";

    /**
     * Rejects with SORG101 an org type that valueOf cannot resolve or that is not allowed a SOID.
     */
    public static void validateOrgType(HandlerInfo handlerInfo) throws Exception
    {
        AccountsDataObject dO = (AccountsDataObject) handlerInfo.getDataObject();
        int orgType = dO.getIAMServiceOrgType().getOrgType();
        AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgType, true, true, true);

        if(sot==null ||!AccountsInternalConst.OrgTypeDetail.isSoidAllowed(sot))
        {
            throw new IAMException(IAMException.IAMErrorCode.SORG101);
        }
    }

    /**
     * Fails with SORG102 unless a service org of this org type and zsoid exists.
     */
    public static void verifyZSOID(HandlerInfo handlerInfo) throws Exception
    {
        // On PUT, any value supplied for this column is rejected with R106.
        if(handlerInfo.getOperationType()==Transferer.Method.PUT && handlerInfo.getColumnValue()!=null)
        {
            throw new ResourceException(ResourceException.ResourceErrorCode.R106);
        }
        AccountsDataObject dO = (AccountsDataObject) handlerInfo.getDataObject();
        Integer orgType = dO.getIAMServiceOrgType().getOrgType();
        String zsoid = dO.getIAMServiceOrgDomain().getZsoid();
        AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg = AccountsInternal.getServiceOrgURI(orgType, zsoid).GET();
        if(serviceOrg == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.SORG102);
        }
    }

    /**
     * Normalises a domain column value and checks it as a portal name. For example, " MyOrg "
     * becomes "myorg" before validation, and the normalised form is returned. A null value skips
     * validation and returns null.
     */
    public static Object validateDomain(HandlerInfo handlerInfo) throws Exception
    {
        if(handlerInfo.getColumnValue()==null)
        {
            return null;
        }

        String domain = ((String)handlerInfo.getColumnValue()).trim().toLowerCase();
        if(!IAMUtil.isValidPortalName(domain))
        {
            throw new ResourceException(ResourceException.ResourceErrorCode.Z106);
        }
        return domain;
    }

    /**
     * When this domain is marked primary, clears the primary flag on every other primary domain of
     * the same zsoid.
     */
    public static void updatePrimaryDomain(HandlerInfo handlerInfo) throws Exception
    {
        AccountsDataObject dO = (AccountsDataObject) handlerInfo.getDataObject();
        AccountsDataObject.IAMServiceOrgDomain domain = dO.getIAMServiceOrgDomain();
        Boolean primary = domain.getIsPrimary();
        if(primary != null && primary)
        {
            String zsoid = domain.getZsoid();
            Integer orgType = dO.getIAMServiceOrgType().getOrgType();

            // This finds other primary domains of the same zsoid. The new primary domain is
            // excluded so that it is not demoted by its own update.
            Criteria criteria = new Criteria( AccountsInternal.RESOURCE.SERVICEORGDOMAIN.DOMAIN , Criteria.Comparator.NOT_EQUALS , domain.getDomain() ).and( AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ZSOID , zsoid ).and( AccountsInternal.RESOURCE.SERVICEORGDOMAIN.IS_PRIMARY , true );
            AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[] domains = AccountsInternal.getServiceOrgDomainURI(orgType).getQueryString().setCriteria(criteria).build().GETS();
            if(domains!=null)
            {
                for(AccountsInternalProto.ServiceOrgType.ServiceOrgDomain d : domains)
                {
                    if(d.getIsPrimary())
                    {
                        // The zsoid criterion limits the demotion to this org's row for that
                        // domain name. Afterwards the org has at most one primary domain.
                        AccountsInternal.getServiceOrgDomainURI(orgType, d.getDomain()).getQueryString().setCriteria(new Criteria( AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ZSOID , zsoid ) ).build().PUT(AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.newBuilder().setIsPrimary(false).build());
                    }
                }
            }
        }
    }

    public static void deleteDomains(HandlerInfo handlerInfo) throws Exception
    {
        AccountsDataObject dO = (AccountsDataObject) handlerInfo.getDataObject();
        AccountsInternalProto.ServiceOrgType.ServiceOrg sorgProto = (AccountsInternalProto.ServiceOrgType.ServiceOrg) handlerInfo.getMessage();
        String zsoid = sorgProto.getZsoid();
        try
        {
            AccountsInternal.getServiceOrgDomainURI(dO.getIAMServiceOrgType().getOrgType()).getQueryString().setCriteria(new Criteria( AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ZSOID , zsoid ) ).build().DELETE();
        }
        catch(Exception e)
        {
            // Failure to delete the domains is only logged
            LOGGER.log(Level.WARNING, null, e);
        }
    }

    /**
     * Removes a migrated sub service from the org's app account. Any failure is only logged, so
     * the sub service delete itself is never blocked.
     */
    public static void deleteServiceOrgAppAccount(HandlerInfo handlerInfo)
    {
        try {
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService sorg = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService) handlerInfo.getMessage();
            if(sorg != null && sorg.getMigratedToOrg() && ServiceOrgUtil.isMigrateToOrgEnabled(sorg.getParent().getOrgType()))
            {
                AgentResourceProto.ZAID.ZAAID zaaidProto = AgentResource.getZAAIDURI("_@DOUBLE_SLASH@", sorg.getParent().getZsoid()).GET();

                if(zaaidProto!=null)
                {
                    CSUtil.deleteAppAccountService(zaaidProto.getZaid(), zaaidProto.getZaaid(), sorg.getSubOrgType());

                    // The app account itself is deleted only once removing this sub service has
                    // left it with no services.
                    if(Accounts.getAppAccountServiceURI(zaaidProto.getZaid(), zaaidProto.getZaaid()).GETS() == null)
                    {
                        Accounts.getAppAccountURI(zaaidProto.getZaid(), zaaidProto.getZaaid()) .addAttribute("skip.migratedtoorg.update.handle","true") .DELETE();
                    }
                }
            }
        }
        catch(Exception ex)
        {
            LOGGER.log(Level.WARNING, "@@@@SOIDTOORGMIGRATION: Exception in deleting SOID group from app account", ex);
        }
    }

    /**
     * Removes a member from the org's app account when the member delete targets SERVICEORGMEMBER
     * and the member is not a temp user. Failures are only logged.
     */
    public static void deleteServiceOrgMemberFromAppAccount(HandlerInfo handlerInfo)
    {
        try {
            if(handlerInfo.getURI() != null && AccountsInternal.RESOURCE.SERVICEORGMEMBER.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType()) && !isTempUser(handlerInfo.getURI()))
            {
                AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember som = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember) handlerInfo.getMessage();

                // Nothing happens unless migration is enabled for the parent's org type.
                if(ServiceOrgUtil.isMigrateToOrgEnabled(som.getParent().getOrgType()))
                {
                    // Check whether Org migrated or not
                    // If not migrated , no need to delete from app account
                    AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();

                    com.adventnet.ds.query.Criteria criteria0 = new com.adventnet.ds.query.Criteria(Column.getColumn(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), AccountsInternal.RESOURCE.SERVICEORG.ZSOID.column()), som.getParent().getZsoid(), 0 , false);
                    Row sorgrow = adO.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), criteria0);
                    AccountsDataObject.IAMServiceOrg org = new AccountsDataObject.IAMServiceOrg(sorgrow);

                    com.adventnet.ds.query.Criteria criteria = new com.adventnet.ds.query.Criteria(Column.getColumn(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(), "SERVICE_ORG_AUTO_ID"), org.getServiceOrgAutoId(), 0 , false);
                    com.adventnet.ds.query.Criteria criteria1 = new com.adventnet.ds.query.Criteria(Column.getColumn(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(), AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE.column()), Integer.valueOf(som.getParent().getSubOrgType()), 0 , false);
                    Row row = adO.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(), criteria.and(criteria1));

                    // A missing sub service row does not stop the delete. Only an existing row
                    // whose migratedToOrg is null or false means the org was never migrated.
                    if(row != null)
                    {
                        AccountsDataObject.IAMServiceOrgSubService sorg = new AccountsDataObject.IAMServiceOrgSubService(row);
                        if(sorg.getMigratedToOrg() == null || !sorg.getMigratedToOrg())
                        {
                            return;
                        }
                    }

                    AgentResourceProto.ZAID.ZAAID zaaidProto = AgentResource.getZAAIDURI("_@DOUBLE_SLASH@", som.getParent().getZsoid()).GET();

                    if(zaaidProto != null)
                    {
                        Accounts.getAccountMemberURI(zaaidProto.getZaid(), zaaidProto.getZaaid(), "_@DOUBLE_SLASH@", som.getZuid()).DELETE();
                    }
                }
            }
            return;
        }
        catch(Exception ex)
        {
            LOGGER.log(Level.WARNING, "@@@@SOIDTOORGMIGRATION: Exception in deleting SOID group member from app account", ex);
            return;
        }
    }

    /**
     * Adds a new service org member to the app account of its migrated org and returns the member
     * row unchanged.
     */
    public static Row addServiceOrgMemberToAppAccount(HandlerInfo handlerInfo) throws ResourceException, DataAccessException
    {
        Row memberRow = handlerInfo.getRow();
        URI uri = handlerInfo.getURI();
        // The add is skipped for temp users, or when add_member_to_user is a Boolean false. If the
        // attribute is absent or not a Boolean, the add goes ahead.
        if(uri != null && (isTempUser(uri) || (uri.getAttribute("add_member_to_user") instanceof Boolean && !((Boolean)(uri.getAttribute("add_member_to_user"))))))
        {
            return memberRow;
        }
        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        AccountsDataObject.IAMServiceOrgSubService serviceOrgsubS = new AccountsDataObject.IAMServiceOrgSubService(ado.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(), memberRow));
        AccountsDataObject.IAMServiceOrg serviceOrg = new AccountsDataObject.IAMServiceOrg(ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), serviceOrgsubS.getRow()));

        // A null migratedToOrg counts as not migrated.
        boolean isMigratedToOrg = serviceOrgsubS.getMigratedToOrg() != null && serviceOrgsubS.getMigratedToOrg();
        // Checks whether Org migrated or not
        if(ServiceOrgUtil.isMigrateToOrgEnabled(serviceOrgsubS.getSubOrgType()) && isMigratedToOrg)
        {
            AgentResourceProto.ZAID.ZAAID zaaidProto = AgentResource.getZAAIDURI("_@DOUBLE_SLASH@", serviceOrg.getZsoid()).GET();

            // If the zsoid has no app account, the member row is returned without adding anything.
            if(zaaidProto != null)
            {
                AccountsDataObject.IAMServiceOrgMember som = new AccountsDataObject.IAMServiceOrgMember(memberRow);
                // A failure during the group check is only logged. The member then falls through
                // to the normal add below.
                try {
                    boolean skipGroup = skipGroupUsersForParentAccount(serviceOrgsubS.getSubOrgType());
                    if(skipGroup)
                    {
                        User user = Util.USERAPI.getUser(Integer.parseInt(som.getZuid()));
                        if(user.isGroup())
                        {
                            //Not adding the desk groups in org migrated desk app account.
                            return memberRow;
                        }
                    }
                }catch (Exception e){
                    LOGGER.log(Level.WARNING, "@@@@SOIDTOORGMIGRATION: Exception while checking for Desk group skip", e);
                }
                try
                {
                    long memberZuid = Long.parseLong(som.getZuid());

                    // Members of user type 5 are not added to the app account
                    if(som.getUserType() == null || som.getUserType() != 5)
                    {
                        // Role mapping: ADMIN maps to 2, MODERATOR maps to 1, and every other role
                        // maps to 0.
                        int memberRole = som.getUserRole() == AppServiceMember.UserRole.ADMIN.getRoleInt() ? 2 : (som.getUserRole() == AppServiceMember.UserRole.MODERATOR.getRoleInt() ? 1 : 0);

                        // Only an IAMException is logged here. It is rethrown so that the member
                        // row write fails with it.
                        CSPersistenceAPIImpl.addMemberInAppAccount(zaaidProto.getZaid(), zaaidProto.getZaaid(), memberZuid, memberRole, false, null, true , serviceOrgsubS.getSubOrgType());
                    }
                }
                catch(IAMException e)
                {
                    LOGGER.log(Level.WARNING, "@@@@SOIDTOORGMIGRATION: Exception in adding SOID group member to app account", e);
                    throw e;
                }
            }
        }

        return memberRow;
    }

    /**
     * Pushes the member's active flag and role to the app account of a migrated org. Temp users
     * and members of user type 5 are skipped.
     */
    public static Row syncServiceOrgMemberToAppAccount(HandlerInfo handlerInfo) throws ResourceException, DataAccessException
    {
        Row memberRow = handlerInfo.getRow();

        if(isTempUser(handlerInfo.getURI()))
        {
            return memberRow;
        }

        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        AccountsDataObject.IAMServiceOrgSubService subServiceOrg = new AccountsDataObject.IAMServiceOrgSubService(ado.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(), memberRow));
        AccountsDataObject.IAMServiceOrg serviceOrg = new AccountsDataObject.IAMServiceOrg(ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), subServiceOrg.getRow()));
        AccountsDataObject.IAMServiceOrgType serviceOrgType = new AccountsDataObject.IAMServiceOrgType(ado.getRow(AccountsInternal.RESOURCE.SERVICEORGTYPE.sqlname(), serviceOrg.getRow()));

        boolean isMigratedToOrg = subServiceOrg.getMigratedToOrg() != null && subServiceOrg.getMigratedToOrg();
        
        // Checks whether Org migrated or not
        if(isMigratedToOrg && ServiceOrgUtil.isMigrateToOrgEnabled(serviceOrgType.getOrgType()))
        {
            AgentResourceProto.ZAID.ZAAID zaaidProto = AgentResource.getZAAIDURI("_@DOUBLE_SLASH@", serviceOrg.getZsoid()).GET();

            if(zaaidProto != null)
            {
                AccountsDataObject.IAMServiceOrgMember som = new AccountsDataObject.IAMServiceOrgMember(memberRow);

                if(som.getUserType() == null || som.getUserType() != 5)
                {
                    try
                    {
                        AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(serviceOrgType.getOrgType(), false, false);

                        Integer userRole = som.getUserRole();
                        String zarid = null;
                        // Role mapping: ADMIN becomes "SuperAdmin", MODERATOR becomes "Admin", and
                        // anything else, including a null role, becomes "User".
                        if(userRole != null && userRole == AppServiceMember.UserRole.ADMIN.getRoleInt())
                        {
                            zarid = ProtoUtil.getZarid(sot.getServiceName(), "SuperAdmin");
                        }
                        else if(userRole != null && userRole == AppServiceMember.UserRole.MODERATOR.getRoleInt())
                        {
                            zarid = ProtoUtil.getZarid(sot.getServiceName(), "Admin");
                        }
                        else
                        {
                            zarid = ProtoUtil.getZarid(sot.getServiceName(), "User");
                        }

                        AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Builder aamB = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder().setIsActive(som.getIsActive());
                        Accounts.getAccountMemberURI(zaaidProto.getZaid(), zaaidProto.getZaaid(), sot.getType(), som.getZuid()).PUT(aamB.build());

                        // The old roles are deleted before the new one is posted, so the member
                        // keeps only the role derived from the current user role. Any failure in
                        // this block, including one between the delete and the post, surfaces as
                        // G126.
                        Accounts.getAccountMemberRoleURI(zaaidProto.getZaid(), zaaidProto.getZaaid(), sot.getType(), som.getZuid()).DELETE();
                        RestProtoUtil.POST(Accounts.getAccountMemberRoleURI(zaaidProto.getZaid(), zaaidProto.getZaaid(), sot.getType(), som.getZuid()),
                                AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid).build());
                    }
                    catch(Exception e)
                    {
                        LOGGER.log(Level.WARNING, "@@@@SOIDTOORGMIGRATION: Exception in updating SOID group member to app account", e);
                        throw new IAMException(IAMException.IAMErrorCode.G126, e);
                    }
                }
            }
        }

        return memberRow;
    }
    
    /**
     * Makes the sub service owner an ADMIN in its member rows. The rows are changed in place, and
     * the sub service row is returned. A null or empty owner zuid leaves every row as it is.
     */
    public static Row updateAdminRoleforSubSubService(HandlerInfo handlerInfo) throws ResourceException, DataAccessException
    {
		AccountsDataObject.IAMServiceOrgSubService serviceOrg = new AccountsDataObject.IAMServiceOrgSubService(handlerInfo.getRow());
		String ownerZuid = serviceOrg.getZuid();
        if(ownerZuid != null && !ownerZuid.isEmpty())
        {
            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
            Iterator<Row> memberRows = ado.getRows(AccountsInternal.RESOURCE.SERVICEORGMEMBER.sqlname(), serviceOrg.getRow());
            if(memberRows!=null)
            {
            	while(memberRows.hasNext())
         	    {
                	AccountsDataObject.IAMServiceOrgMember som = new AccountsDataObject.IAMServiceOrgMember(memberRows.next());
                    // Only member rows whose zuid equals the owner's zuid are promoted. Members
                    // who are already ADMIN are left untouched.
                    if(ownerZuid.equals(som.getZuid()) && som.getUserRole() != AppServiceMember.UserRole.ADMIN.getRoleInt())
                    {
                        som.setUserRole(AppServiceMember.UserRole.ADMIN.getRoleInt());
                	}
                }
    	    }
        }
       
        return serviceOrg.getRow();
    }
    
    /**
     * Checks CREATED_BY on a service org row. "-1" clears the owner to null, an empty or null
     * value is left as is, and any other value must resolve to a ZAID or U101 is thrown on
     * CREATED_BY.
     */
    public static Row verifyOwner(HandlerInfo handlerInfo) throws ResourceException, IAMException {
        AccountsDataObject.IAMServiceOrg serviceOrg = new AccountsDataObject.IAMServiceOrg(handlerInfo.getRow());
        String createdBy = serviceOrg.getCreatedBy();
        if(createdBy != null && !createdBy.isEmpty())
        {
            if(createdBy.equals("-1"))
            {
                serviceOrg.setCreatedBy(null);
            }
            else
            {
                String zaid = RestProtoUtil.getZAIDFromZUID(createdBy);
                if(zaid == null)
                {
                    throw new IAMException(IAMException.IAMErrorCode.U101).addErrorColumn(AccountsInternal.RESOURCE.SERVICEORG.CREATED_BY).setErrorResource(AccountsInternal.RESOURCE.SERVICEORG.table());
                }
            }
        }
        return serviceOrg.getRow();
    }
    
    /**
     * Applies the same owner rule as verifyOwner to the sub service ZUID column. Failures report
     * U101 on SERVICEORGSUBSERVICE.ZUID.
     */
    public static Row verifyOwnerforSubSubService(HandlerInfo handlerInfo) throws ResourceException, IAMException {
        AccountsDataObject.IAMServiceOrgSubService serviceOrg = new AccountsDataObject.IAMServiceOrgSubService(handlerInfo.getRow());
        String createdBy = serviceOrg.getZuid();
        if(createdBy != null && !createdBy.isEmpty())
        {
            if(createdBy.equals("-1"))
            {
            	serviceOrg.setZuid(null);
            }
            else
            {
                String zaid = RestProtoUtil.getZAIDFromZUID(createdBy);
                if(zaid == null)
                {
                    throw new IAMException(IAMException.IAMErrorCode.U101).addErrorColumn(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.ZUID).setErrorResource(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.table());
                }
            }
        }
        return serviceOrg.getRow();
    }

}

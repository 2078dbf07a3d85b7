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
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.internal.NotificationUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrgDomain;
import com.zoho.accounts.AccountsProto.Account.ClientPortalOrgType.PortalMapping;
import com.zoho.accounts.AccountsProto.Account.User.UserServiceDetails;
import com.zoho.accounts.AgentResourceProto.ZAID;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.TaskQueue;
import com.zoho.accounts.internal.util.AccountsInternalConst.AppServiceConfiguration;
import com.zoho.accounts.internal.util.AccountsInternalConst.OrgTypeDetail;
import com.zoho.data.AccountsDataObject.IAMClientPortalOrgType;
import com.zoho.data.AccountsDataObject.IAMPortalMapping;
import com.zoho.data.AccountsDataObject.IAMServiceOrg;
import com.zoho.data.AccountsDataObject.IAMServiceOrgConfiguration;
import com.zoho.data.AccountsDataObject.IAMServiceOrgDomain;
import com.zoho.data.AccountsDataObject.IAMServiceOrgMember;
import com.zoho.data.AccountsDataObject.IAMServiceOrgSubService;
import com.zoho.data.AccountsDataObject.IAMServiceOrgZAID;
import com.zoho.resource.Transferer.Method;
import java.util.List;
import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.internal.ParentAccountUtil;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsInternal.RESOURCE;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.protobuf.Message;
import com.adventnet.iam.AppAccountVOAPI;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole;
import com.zoho.data.AccountsDataObject.IAMServiceOrgType;
import com.zoho.iam2.rest.AppModelUtil;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.adventnet.iam.internal.UserUpdateDispatcher;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.AccountsConstants.CRMASalesAccountModule;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID;
import com.zoho.accounts.internal.cdp.CRMPushEventNotifier;
import com.zoho.accounts.internal.cdp.CRMPushUtil.CRMPushConfiguration;
import com.zoho.accounts.mail.MailUtil.Generator;
import com.zoho.data.AccountsDataObject.IAMServiceOrgMemberRole;
import com.zoho.data.AccountsDataObject.IAMServiceOrgSubServiceInfo;
import com.zoho.resource.CodecUtil;
import org.json.JSONObject;

/**
 * Handler methods that validate service organisations, their domains and members,
 * and keep the app accounts of migrated organisations in sync.
 */
public class ServiceOrgHandler
{
    private static final Logger LOGGER = Logger.getLogger(ServiceOrgHandler.class.getName());

    /**
     * URI attribute name that lets handleAssociateParentAppAccount accept clearing an existing
     * parent link instead of throwing SORG121 when its value is "true". The method reads the same
     * text as a literal rather than through this constant, so the two must be kept equal when
     * either changes.
     */
    public static final String ATTR_DISASSOCIATE_PARENTAPPACCOUNT = "sorg.disassociate.parentappaccount";
    /**
     * URI attribute name that handleAssociateParentAppAccount sets to "true" when a non-directory
     * parent link to an app-account-type parent is cleared on an unmigrated org.
     * handleDisassociateFromOrg reads the same literal to decide whether to delete the org's
     * synced app account service.
     */
    public static final String ATTR_DISASSOCIATE_ORG_DELETE_SYNC_APPACCOUNT = "sorg.disassociate.org.delete.aa";

    /**
     * Rejects the request with SORG101 when the data object's org type does not resolve through
     * the four-argument OrgType.valueOf, or resolves to a type for which OrgTypeDetail does not
     * allow service org ids. It returns nothing and only guards the write.
     */
    public static void validateOrgType(HandlerInfo handlerInfo) throws Exception
    {
        AccountsDataObject dO = (AccountsDataObject) handlerInfo.getDataObject();
        int orgType = dO.getIAMServiceOrgType().getOrgType();
        // A null result means the number is not a known org type under the three lookup flags
        // passed here; the null test below must come first because isSoidAllowed is not reached on
        // null thanks to the short-circuit.
        AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgType, true, true, true);

        if(sot==null ||!AccountsInternalConst.OrgTypeDetail.isSoidAllowed(sot))
        {
            throw new IAMException(IAMException.IAMErrorCode.SORG101);
        }
    }

    /**
     * Guard for writes that reference an org by ZSOID. A PUT that supplies a value for the handled
     * column is refused with R106, so that value can only be set on creation. Otherwise the
     * service org is looked up by the data object's org type and ZSOID, and SORG102 is thrown when
     * no org exists, so the row can only point at an existing org.
     */
    public static void verifyZSOID(HandlerInfo handlerInfo) throws Exception
    {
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
     * Normalizes the domain column value. A null value passes through as null, so an unset
     * optional column stays unset. Otherwise the value is trimmed and lower-cased before
     * validation, and the normalized string is returned to replace what the caller sent. Example:
     * "  MyPortal " becomes "myportal", is then checked with isValidPortalName, and fails with
     * Z106 if that check rejects it.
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
     * Keeps a single primary domain per ZSOID when a domain is written as primary: it queries the
     * other domains of the same ZSOID that are still primary and sets isPrimary to false on each.
     * Writes that do not mark the domain primary change nothing.
     */
    public static void updatePrimaryDomain(HandlerInfo handlerInfo) throws Exception
    {
        AccountsDataObject dO = (AccountsDataObject) handlerInfo.getDataObject();
        AccountsDataObject.IAMServiceOrgDomain domain = dO.getIAMServiceOrgDomain();
        // getIsPrimary can be null when the column was not set in this write, so null is treated
        // the same as false.
        Boolean primary = domain.getIsPrimary();
        if(primary != null && primary)
        {
            String zsoid = domain.getZsoid();
            Integer orgType = dO.getIAMServiceOrgType().getOrgType();

            // The criteria exclude the domain being written by name (NOT_EQUALS), and restrict to
            // the same ZSOID and to rows with IS_PRIMARY true. Without the exclusion the domain
            // just made primary would be found and unset by the loop below.
            Criteria criteria = new Criteria( AccountsInternal.RESOURCE.SERVICEORGDOMAIN.DOMAIN , Criteria.Comparator.NOT_EQUALS , domain.getDomain() ).and( AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ZSOID , zsoid ).and( AccountsInternal.RESOURCE.SERVICEORGDOMAIN.IS_PRIMARY , true );
            AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[] domains = AccountsInternal.getServiceOrgDomainURI(orgType).getQueryString().setCriteria(criteria).build().GETS();
            if(domains!=null)
            {
                for(AccountsInternalProto.ServiceOrgType.ServiceOrgDomain d : domains)
                {
                    // The flag is checked again per result even though the query already filters
                    // on it.
                    if(d.getIsPrimary())
                    {
                        // The update is addressed by domain name together with a ZSOID criteria,
                        // so only this org's row with that name is touched, and the body carries
                        // only isPrimary=false so no other column is overwritten.
                        AccountsInternal.getServiceOrgDomainURI(orgType, d.getDomain()).getQueryString().setCriteria(new Criteria( AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ZSOID , zsoid ) ).build().PUT(AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.newBuilder().setIsPrimary(false).build());
                    }
                }
            }
        }
    }

    /**
     * Deletes all domain rows of the org named by the deleted message's ZSOID, using the org type
     * from the data object so the delete targets the right type.
     */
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
     * When a sub service of an org that was migrated to an org is removed, and migration is
     * enabled for the parent org type, this deletes that sub org type's service from the app
     * account mapped to the ZSOID. It then deletes the whole app account once no services remain.
     * Every exception is logged and swallowed, so this cleanup never blocks the sub service
     * delete.
     */
    public static void deleteServiceOrgAppAccount(HandlerInfo handlerInfo)
    {
        try {
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService sorg = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService) handlerInfo.getMessage();
            if(sorg != null && sorg.getMigratedToOrg() && ServiceOrgUtil.isMigrateToOrgEnabled(sorg.getParent().getOrgType()))
            {
                // Resolves the ZAAID record mapped to the org's ZSOID; a null result means no app
                // account exists for this org and nothing is removed.
                AgentResourceProto.ZAID.ZAAID zaaidProto = AgentResource.getZAAIDURI("_@DOUBLE_SLASH@", sorg.getParent().getZsoid()).GET();

                if(zaaidProto!=null)
                {
                    CSUtil.deleteAppAccountService(zaaidProto.getZaid(), zaaidProto.getZaaid(), sorg.getSubOrgType());

                    // A null GETS of the remaining services means the service just removed was the
                    // last one. The app account is then deleted with
                    // skip.migratedtoorg.update.handle set to "true" on the URI, for the handlers
                    // that run on that delete.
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
     * Mirrors the removal of a service org member into the app account of a migrated org. It acts
     * only when the URI is a service-org-member resource, the request is not for a temp user, and
     * migration is enabled for the org type. It then deletes the account member with the same
     * ZUID. Errors are logged and swallowed.
     */
    public static void deleteServiceOrgMemberFromAppAccount(HandlerInfo handlerInfo)
    {
        try {
            if(handlerInfo.getURI() != null && AccountsInternal.RESOURCE.SERVICEORGMEMBER.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType()) && !isTempUser(handlerInfo.getURI()))
            {
                AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember som = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember) handlerInfo.getMessage();

                if(ServiceOrgUtil.isMigrateToOrgEnabled(som.getParent().getOrgType()))
                {
                    // Check whether Org migrated or not
                    // If not migrated , no need to delete from app account
                    AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();

                    // The service org row is found by ZSOID in the data object loaded for this
                    // request, rather than by a new query, to get its auto id for the sub service
                    // lookup.
                    com.adventnet.ds.query.Criteria criteria0 = new com.adventnet.ds.query.Criteria(Column.getColumn(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), AccountsInternal.RESOURCE.SERVICEORG.ZSOID.column()), som.getParent().getZsoid(), 0 , false);
                    Row sorgrow = adO.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), criteria0);
                    AccountsDataObject.IAMServiceOrg org = new AccountsDataObject.IAMServiceOrg(sorgrow);

                    // The sub service row is matched on both the org's auto id and the member's
                    // sub org type, since one org can have several sub services.
                    com.adventnet.ds.query.Criteria criteria = new com.adventnet.ds.query.Criteria(Column.getColumn(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(), "SERVICE_ORG_AUTO_ID"), org.getServiceOrgAutoId(), 0 , false);
                    com.adventnet.ds.query.Criteria criteria1 = new com.adventnet.ds.query.Criteria(Column.getColumn(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(), AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE.column()), Integer.valueOf(som.getParent().getSubOrgType()), 0 , false);
                    Row row = adO.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(), criteria.and(criteria1));

                    // The migration check is skipped when no sub service row is found, and the
                    // deletion then proceeds. Only a found row whose migratedToOrg is null or
                    // false stops it.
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
                        // Removes only this ZUID's membership; the app account itself is kept even
                        // if it becomes empty.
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
     * Row handler run when a service org member row is written. Temp-user requests and requests
     * with add_member_to_user set to Boolean false are passed through. For a migrated sub service
     * whose sub org type has migration enabled, it adds the member to the org's app account with a
     * numeric role derived from the member role. The member row is returned unchanged on every
     * path that does not throw.
     */
    public static Row addServiceOrgMemberToAppAccount(HandlerInfo handlerInfo) throws ResourceException, DataAccessException
    {
        Row memberRow = handlerInfo.getRow();
        URI uri = handlerInfo.getURI();
        // The instanceof test means only an explicit Boolean false skips the sync; a missing
        // attribute, or the string "false", does not.
        if(uri != null && (isTempUser(uri) || (uri.getAttribute("add_member_to_user") instanceof Boolean && !((Boolean)(uri.getAttribute("add_member_to_user"))))))
        {
            return memberRow;
        }
        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        // Walks the data object's parent rows, member row to sub service row and sub service row
        // to service org row, to obtain the migration flag, the sub org type and the ZSOID.
        AccountsDataObject.IAMServiceOrgSubService serviceOrgsubS = new AccountsDataObject.IAMServiceOrgSubService(ado.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(), memberRow));
        AccountsDataObject.IAMServiceOrg serviceOrg = new AccountsDataObject.IAMServiceOrg(ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), serviceOrgsubS.getRow()));

        // A null migration flag counts as not migrated.
        boolean isMigratedToOrg = serviceOrgsubS.getMigratedToOrg() != null && serviceOrgsubS.getMigratedToOrg();
        // Checks whether Org migrated or not
        if(ServiceOrgUtil.isMigrateToOrgEnabled(serviceOrgsubS.getSubOrgType()) && isMigratedToOrg)
        {
            AgentResourceProto.ZAID.ZAAID zaaidProto = AgentResource.getZAAIDURI("_@DOUBLE_SLASH@", serviceOrg.getZsoid()).GET();

            if(zaaidProto != null)
            {
                AccountsDataObject.IAMServiceOrgMember som = new AccountsDataObject.IAMServiceOrgMember(memberRow);
                try {
                    // Group users are skipped only for the sub org type accepted by
                    // skipGroupUsersForParentAccount. A failure while loading the user is logged,
                    // and the member is then still added below.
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
                    // This try only catches IAMException, so a ZUID that is not a valid long makes
                    // NumberFormatException leave the handler.
                    long memberZuid = Long.parseLong(som.getZuid());

                    // Members of user type 5 are not added to the app account
                    if(som.getUserType() == null || som.getUserType() != 5)
                    {
                        // Maps the member role to the number addMemberInAppAccount expects. ADMIN
                        // gives 2, MODERATOR gives 1, and any other role gives 0. Example: a
                        // MODERATOR member is added to the app account with role 1.
                        int memberRole = som.getUserRole() == AppServiceMember.UserRole.ADMIN.getRoleInt() ? 2 : (som.getUserRole() == AppServiceMember.UserRole.MODERATOR.getRoleInt() ? 1 : 0);

                        // An IAMException from the add is logged and rethrown, which fails the
                        // member write as well.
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
     * Update counterpart of addServiceOrgMemberToAppAccount. For a migrated org whose org type has
     * migration enabled, it copies the member's active flag to the app account member and replaces
     * its roles with a single role derived from the member role. Members of user type 5 are left
     * out. Any failure is wrapped as IAMException G126 with its cause, which fails the update.
     */
    public static Row syncServiceOrgMemberToAppAccount(HandlerInfo handlerInfo) throws ResourceException, DataAccessException
    {
        Row memberRow = handlerInfo.getRow();

        // Temp-user writes pass through untouched, as in the add handler.
        if(isTempUser(handlerInfo.getURI()))
        {
            return memberRow;
        }

        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        AccountsDataObject.IAMServiceOrgSubService subServiceOrg = new AccountsDataObject.IAMServiceOrgSubService(ado.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(), memberRow));
        AccountsDataObject.IAMServiceOrg serviceOrg = new AccountsDataObject.IAMServiceOrg(ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), subServiceOrg.getRow()));
        // Unlike the add handler, the migration switch here is tested with the top-level org type,
        // so the service org type row is resolved as well.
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
                        // The resolved OrgType supplies both the service name used for role lookup
                        // and the type used in the account member URIs below.
                        AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(serviceOrgType.getOrgType(), false, false);

                        Integer userRole = som.getUserRole();
                        String zarid = null;
                        // Role-to-role-name mapping: ADMIN maps to "SuperAdmin", MODERATOR to
                        // "Admin", and any other or null role to "User"; getZarid resolves that
                        // name within the service.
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
                        // The active flag is written first, then all existing roles of the account
                        // member are deleted and the single new role is posted. The DELETE before
                        // the POST is what leaves exactly one role. A failure after the DELETE
                        // leaves the member without a role and surfaces as G126.
                        Accounts.getAccountMemberURI(zaaidProto.getZaid(), zaaidProto.getZaaid(), sot.getType(), som.getZuid()).PUT(aamB.build());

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
     * Sub service row handler that gives the owner an ADMIN membership. It scans the member rows
     * linked to the sub service row in the data object and sets the ADMIN role on each row whose
     * ZUID equals the sub service ZUID. Changes are made on the in-memory rows of the data object.
     * With no owner ZUID, or no member rows, the sub service row is returned as is.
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
     * Validates CREATED_BY of a service org row. A null or empty value passes, "-1" is turned into
     * null, and any other value must resolve to an account ZAID. Otherwise U101 is raised against
     * the CREATED_BY column of the service org resource. The possibly changed row is returned to
     * be stored.
     */
    public static Row verifyOwner(HandlerInfo handlerInfo) throws ResourceException, IAMException {
        AccountsDataObject.IAMServiceOrg serviceOrg = new AccountsDataObject.IAMServiceOrg(handlerInfo.getRow());
        String createdBy = serviceOrg.getCreatedBy();
        if(createdBy != null && !createdBy.isEmpty())
        {
            // "-1" is the value for clearing the owner: it is stored as null instead of being
            // looked up.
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
     * Same owner rule as verifyOwner, applied to the ZUID column of a sub service row, with the
     * U101 error attributed to that column and resource.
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

	/**
	 * Validates a member row against the user record. The ZUID must resolve to a user (U101).
	 * Agent users get user type 9 whatever type was requested. Statuses 2 and 4 are accepted only
	 * for users that are closed (U107). The user's account must exist and must not be of CLIENT
	 * type, or U107 is raised against the ZUID column.
	 */
	public static Row verifyMember(HandlerInfo handlerInfo) throws ResourceException, IAMException {
		IAMServiceOrgMember som = new IAMServiceOrgMember(handlerInfo.getRow());
		User user = Util.USERAPI.getUserFromZUID(som.getZuid());
		if (user == null) {
			throw new IAMException(IAMErrorCode.U101).addErrorColumn(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID)
				.setErrorResource(AccountsInternal.RESOURCE.SERVICEORGMEMBER.table());
		}
		if (user.getUserType() == AccountsConstants.UserType.AGENTUSER) {
			som.setUserType(9);
		}
		if ((som.getIsActive() == 2 || som.getIsActive() == 4) && !user.isClosed()) {
			throw new IAMException(IAMErrorCode.U107);
		}
		AccountsProto.Account acc = Accounts.getAccountURI(user.getZaid()).GET();
		// equalsIgnoreCase makes the CLIENT comparison case-insensitive; a missing account is
		// refused with the same U107 error as a client account.
		if (acc == null || acc.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name())) {
			throw new IAMException(IAMErrorCode.U107).addErrorColumn(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID)
				.setErrorResource(AccountsInternal.RESOURCE.SERVICEORGMEMBER.table());
		}
		return som.getRow();
	}

	/**
	 * Validates the ZAID column of a service org ZAID row. The value may be an account id or an
	 * app account id: when getZAIDFromZAAID resolves it, the resolved account id is used,
	 * otherwise the value itself. The chosen id must exist as a ZAID (Z105), and its account, if
	 * found, must be enabled (O101).
	 */
	public static Row verifyZAID(HandlerInfo handlerInfo) throws ResourceException {
		IAMServiceOrgZAID som = new IAMServiceOrgZAID(handlerInfo.getRow());
		String colZaid = som.getZaid();
		String clientZaid = RestProtoUtil.getZAIDFromZAAID(colZaid);
		// Example: a value that resolves as an app account id of account 100 is checked as account
		// 100; a value that resolves to nothing is checked exactly as given.
		String portalAccountId = Util.isValid(clientZaid) ? clientZaid : colZaid;
		ZAID zaid = AgentResource.getZAIDURI(portalAccountId).GET();
		if (zaid == null) {
			throw new ResourceException(ResourceException.ResourceErrorCode.Z105).addErrorColumn(AccountsInternal.RESOURCE.SERVICEORGZAID.ZAID)
				.setErrorResource(AccountsInternal.RESOURCE.SERVICEORGZAID.table());
		}
		AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil
			.GET(Accounts.getAccountURI(portalAccountId));
		// A missing account passes this check; only an account that exists and is disabled is
		// refused.
		if (acc != null && !acc.getIsEnabled()) {
			throw new IAMException(IAMErrorCode.O101).addErrorColumn(AccountsInternal.RESOURCE.SERVICEORGZAID.ZAID)
				.setErrorResource(AccountsInternal.RESOURCE.SERVICEORGZAID.table());
		}
		return som.getRow();
	}

	/**
	 * Sends one member cache clear for the sub org type, ZSOID and ZUID of the touched member. On
	 * DELETE the values come from the deleted message, and the member-to-ZSOIDs cache is cleared
	 * as well, except inside the close-org flow where handleDisassociateFromOrg deletes members in
	 * bulk. On other operations the values come from the row and the data object, and the member
	 * ZSOIDs cache is cleared only for POST.
	 */
	public static void clearServiceCacheForServiceOrgMember(HandlerInfo handlerInfo) throws Exception {
		int orgType = -1;
		String zsoid = null;
		String zuid = null;
		boolean toClearMemberZsoidsCache = false;
		if (handlerInfo.getOperationType() == Method.DELETE) {
			if (isCloseServiceOrgFlow(handlerInfo.getURI())) {
				return;
			}
			// The deleted message carries its parent's sub org type and ZSOID, so no data object
			// lookup is needed on DELETE.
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

	/**
	 * Removes the org from a member's default-org settings when the member is deleted or set to
	 * status 3. Temp users and members of user type 2 are skipped. The member is taken from the
	 * deleted message on DELETE and from the old message on PUT, so the ZUID and parent ids are
	 * those before the change.
	 */
	public static void updateDeafaultServiceOrg(HandlerInfo handlerInfo) throws Exception {
		if (isTempUser(handlerInfo.getURI())) {
			return;
		}
		// On PUT, any new column value other than 3 leaves the settings alone.
		if (handlerInfo.getOperationType() == Method.PUT && (Integer) handlerInfo.getColumnValue() != 3) {
			return;
		}
		ServiceOrgMember som = null;
		if (handlerInfo.getOperationType() == Method.DELETE) {
			som = (ServiceOrgMember) handlerInfo.getMessage();
		}
		else {
			som = (ServiceOrgMember) handlerInfo.getOldMessage();
		}
		if (som.getUserType() == 2) {
			return;
		}
		String zaid = RestProtoUtil.getZAIDFromZUID(som.getZuid());
		String appID = ServiceOrgUtil.getServiceAppID(som.getParent().getSubOrgType());
		// Reads the sub service only to learn its environment; the default-org key depends on it.
		ServiceOrgSubService iso = AccountsInternal
			.getServiceOrgSubServiceURI(som.getParent().getOrgType(), som.getParent().getZsoid(),
					som.getParent().getSubOrgType())
			.GET();
		
		// Falls back to the production environment when the sub service cannot be read, so the
		// production key is used in that case.
		int environtment = AccountsConstants.Environment.PRODUCTION.getasInt();
		if(iso != null) {
			environtment = iso.getEnvironment();
		}
		String key = Util.getDefaultOrgKey(environtment);
		// Only in production and only when default.servicedetails.migrated is "true": if the
		// user's service details name this ZSOID as default app account, that default is cleared
		// by writing an empty string.
		if (environtment == AccountsConstants.Environment.PRODUCTION.getasInt() && "true".equals(AccountsConfiguration
				.getConfiguration("default.servicedetails.migrated", "false"))) {
			URI uri = Accounts.getUserServiceDetailsURI(zaid, som.getZuid(), appID).getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.USERSERVICEDETAILS.DEFAULT_APP_ACCOUNT, som.getParent().getZsoid())).build();
			// The existence GET and the PUT use separately built but identical URIs filtered on
			// DEFAULT_APP_ACCOUNT equal to the ZSOID, so only details that point at this org are
			// cleared.
			if (RestProtoUtil.GET(uri) != null) {
				uri = Accounts.getUserServiceDetailsURI(zaid, som.getZuid(), appID)
						.getQueryString().setCriteria(
								new Criteria(Accounts.RESOURCE.USERSERVICEDETAILS.DEFAULT_APP_ACCOUNT, som.getParent().getZsoid())).build();
				RestProtoUtil.PUT(uri, UserServiceDetails.newBuilder().setAppId(appID).setDefaultAppAccount("").build());
			}
		}
		// Deletes every preference of the user for the app whose key is the environment key and
		// whose value is this ZSOID. This step runs whether or not the service-details branch
		// above ran.
		Accounts.getUserServicePreferenceURI(zaid, som.getZuid(), appID)
				.getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.USERSERVICEPREFERENCE.PREFERENCE_KEY, key)
					.and(new Criteria(Accounts.RESOURCE.USERSERVICEPREFERENCE.PREFERENCE_VALUE, som.getParent().getZsoid())))
				.build()
				.DELETE();
	}

	/**
	 * Clears per-sub-service org caches when a service org changes. On DELETE it sends one
	 * notification per sub service in the deleted message, each with that sub service's member
	 * list. On PUT it fetches the org's current sub services and notifies each without a member
	 * list. Other operations send nothing.
	 */
	public static void clearServiceCacheForServiceOrg(HandlerInfo handlerInfo) throws Exception {
		if (handlerInfo.getOperationType() == Method.DELETE) {
			ServiceOrg sorg = (ServiceOrg) handlerInfo.getMessage();
			// The member-cache flag is false for these notifications; only the member lists are
			// passed along.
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
	 * On DELETE of a sub service it clears the org cache together with member caches and
	 * permanently deletes the storage folder named "<ZSOID>_<subOrgType>/". On PUT it always
	 * clears the org cache. When the account status is 2 it also clears member caches and deletes
	 * the invitation template, but only if a template exists and the folder deletion succeeds.
	 * Example: ZSOID 123 with sub org type 4 uses folder "123_4/".
	 */
	public static void clearServiceCacheForServiceOrgSubService(HandlerInfo handlerInfo) throws Exception {
		boolean toClearMemberCache = false;
		if (handlerInfo.getOperationType() == Method.DELETE) {
			ServiceOrgSubService sorg = (ServiceOrgSubService) handlerInfo.getMessage();
			toClearMemberCache = true;
			NotificationUtil.notifyServiceOrgCacheClear(sorg.getSubOrgType(), sorg.getParent().getZsoid(), sorg.getServiceOrgMemberList(), toClearMemberCache);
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
					// The template record is deleted only after deleteDFolderPermanently returns
					// true, so a failed folder delete leaves the template in place.
					if (templateURI.GET() != null && AccountsSetup.getInstance().deleteDFolderPermanently(serviceOrg.getZsoid()+"_"+subService.getSubOrgType()+"/")) {
						RestProtoUtil.DELETE(templateURI);
					}
				}
				// Sent on every PUT; the member-cache flag is true only for the status-2 case
				// above.
				NotificationUtil.notifyServiceOrgCacheClear(subService.getSubOrgType(), serviceOrg.getZsoid(), null, toClearMemberCache);
			}
		}
	}

	/**
	 * Clears the org cache only for configurations that AppServiceConfiguration marks as required
	 * in the VO; any other config name leaves orgType at -1 and nothing is sent. DELETE reads the
	 * removed message and PUT the old message, so the config name before the change decides. Other
	 * operations read the row and climb to its sub service and org rows for the type and ZSOID.
	 */
	public static void clearServiceCacheForServiceOrgConfig(HandlerInfo handlerInfo) throws Exception {
		int orgType = -1;
		String zsoid = null;
		if (handlerInfo.getOperationType() == Method.DELETE || handlerInfo.getOperationType() == Method.PUT) {
			ServiceOrgConfiguration sorgConf = (ServiceOrgConfiguration) (handlerInfo.getOperationType() == Method.DELETE ? handlerInfo.getMessage() : handlerInfo.getOldMessage());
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
		// orgType stays -1 and zsoid null when no matching config was found, which makes this
		// guard a no-op.
		if (orgType != -1 && IAMUtil.isValid(zsoid)) {
			NotificationUtil.notifyServiceOrgCacheClear(orgType, zsoid, null, false);
		}
	}

	/**
	 * Same flow as the config handler without the config-name filter: any change to sub service
	 * info clears the cache of its sub org type and ZSOID. DELETE uses the removed message, PUT
	 * the old message, and other operations the row and its parent rows.
	 */
	public static void clearServiceCacheForServiceOrgInfo(HandlerInfo handlerInfo) throws Exception {
		int orgType = -1;
		String zsoid = null;
		if (handlerInfo.getOperationType() == Method.DELETE || handlerInfo.getOperationType() == Method.PUT) {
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

	/**
	 * Queues a SERVICEORG_UPDATE task for each child org type of the org type behind a changed
	 * domain. It serves both portal mapping and service org domain resources, picking the message
	 * or row type from the URI's resource type. The type comes from the deleted message on DELETE,
	 * or from the row's parent row otherwise. A task is queued only when both an org type and a
	 * ZSOID were found.
	 */
	public static void clearServiceCacheForServiceOrgDomain(HandlerInfo handlerInfo) throws Exception {
		int orgType = -1;
		String zsoid = null;
		if (handlerInfo.getOperationType() == Method.DELETE) {
			// Resource types other than the two handled here leave orgType at -1, and nothing is
			// queued.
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
		if (orgType != -1 && zsoid != null) {
			try {
				// Resolves the org type with the four-argument lookup and expands it to its child
				// org types. Each child gets one task carrying that child's type and the ZSOID.
				// Errors are logged at SEVERE and not rethrown.
				AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(orgType, true, true, true);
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
	 * Column handler for the parent ZAAID; it shares handleAssociateParentAppAccount with the
	 * directory handler and differs only in the isDirectory flag.
	 */
	public static Object handleParentAppAccount(HandlerInfo handlerInfo) throws Exception {
		return handleAssociateParentAppAccount(handlerInfo, false);
	}

	/**
	 * Column handler for the directory ZAAID; same logic, with the parent org type forced to
	 * DIRECTORY.
	 */
	public static Object handleDirectoryAppAccount(HandlerInfo handlerInfo) throws Exception {
		return handleAssociateParentAppAccount(handlerInfo, true);

	}
    /**
     * Validates a change to a sub service's parent or directory link and returns the column value
     * unchanged. Null values and migration requests are accepted without checks. For PUT the
     * requested id is compared with the link stored on the service org. Re-linking an already
     * linked org fails with SORG120, and unlinking without the disassociate attribute fails with
     * SORG121. A new parent must exist (SORG117). The link is then mirrored into a migrated org's
     * app account service.
     */
    private static Object handleAssociateParentAppAccount(HandlerInfo handlerInfo, boolean isDirectory)  throws Exception
    {
        String parentZaaidStr = (String) handlerInfo.getColumnValue();
        if(parentZaaidStr == null)
        {
            return parentZaaidStr;
        }
        URI uri = handlerInfo.getURI();
        // isMigrationMode marks a bulk sync; together with user migration, such writes are
        // accepted without any of the checks below.
        boolean isBCMSync = (uri != null && uri.isMigrationMode());
        if (isBCMSync || HandlerUtil.isUserMigration(uri))
        {
            return parentZaaidStr;
        }
        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        AccountsDataObject.IAMServiceOrgSubService serviceOrgSubService = new AccountsDataObject.IAMServiceOrgSubService(handlerInfo.getRow());
        AccountsDataObject.IAMServiceOrg serviceOrg = new AccountsDataObject.IAMServiceOrg(ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), serviceOrgSubService.getRow()));
        int orgType = serviceOrgSubService.getSubOrgType();
        // The comparisons below treat -1 as no link, so a requested "-1" means unlinking.
        long zsoid = IAMUtil.getLong(serviceOrg.getZsoid());
        long parentZaaid = IAMUtil.getLong(parentZaaidStr);
        int parentOrgType = serviceOrgSubService.getParentOrgType() != null ? serviceOrgSubService.getParentOrgType() : -1;
        // For the directory link the parent type is fixed to DIRECTORY whatever the row holds.
        if (isDirectory)
        {
            parentOrgType = OrgType.DIRECTORY.getType();
        }
        long existingParentZaaid = -1;
        int existingOrgType = -1;
        // Only PUT reads the current link from the service org API; on POST the existing values
        // stay -1, so a new sub service skips the re-link checks.
        if(handlerInfo.getOperationType() == Method.PUT)
        {
            com.adventnet.iam.ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
            if (isDirectory)
            {
                existingParentZaaid = sorg.getDirectoryZaaid();
                existingOrgType = OrgType.DIRECTORY.getType();
            }
            else
            {
                existingParentZaaid = sorg.getParentZaaid();
                existingOrgType = sorg.getParentOrgType();
            }
        }
        // A directory link cannot be replaced in one step. This check runs before the equality
        // check below, so for directories even the same id is refused with SORG120 once a link
        // exists.
        if (isDirectory && existingParentZaaid != -1 && parentZaaid != -1)
        {
            throw new IAMException(IAMErrorCode.SORG120);
        }
        // Only the exact string "true" on the URI counts as a disassociation request.
        boolean isDisAssociateAppAccount = uri != null ? "true".equals(uri.getAttribute("sorg.disassociate.parentappaccount"))  : false;
        // Rules for an existing link: the same id is a no-op, -1 needs the disassociate attribute,
        // and a different id needs an unlink first. Example: stored 500 and requested 600 throws
        // SORG120; requested -1 with the attribute set passes on.
        if (existingParentZaaid != -1)
        {
            if (existingParentZaaid == parentZaaid)
            {
                return parentZaaidStr;
            }
            if (parentZaaid == -1 && !isDisAssociateAppAccount)
            {
                throw new IAMException(IAMErrorCode.SORG121);
            }
            if (parentZaaid != -1)
            {
                throw new IAMException(IAMErrorCode.SORG120);
            }
        }
        // A new parent must exist. App account types are looked up through the app account API,
        // other types as a service org of the resolved OrgType, and a type that does not resolve
        // counts as missing.
        if (parentZaaid != -1)
        {
            if(OrgType.isAppAccountType(parentOrgType))
            {
                AppAccount parentAA = Util.appAccountVOAPI.getAppAccount(parentOrgType, parentZaaid);
                if(parentAA == null)
                {
                    throw new IAMException(IAMErrorCode.SORG117);
                }
            }
            else
            {
                OrgType sot = OrgType.valueOf(parentOrgType, true, false);
                com.adventnet.iam.ServiceOrg parentSOrg = sot != null ? Util.serviceOrgAPI.getServiceOrg(sot.getType(), parentZaaid) : null;
                if (parentSOrg == null)
                {
                    throw new IAMException(IAMErrorCode.SORG117);
                }
            }
        }
        // For migrated orgs the link is mirrored onto the app account service whose id equals the
        // ZSOID, with aa.sync.parentappaccount set on the URI. When no account owns that id, only
        // a warning is logged.
        boolean isMigrateToOrg = serviceOrgSubService.getMigratedToOrg() != null && serviceOrgSubService.getMigratedToOrg();
        if (isMigrateToOrg)
        {
            String zaid = RestProtoUtil.getZAIDFromZAAID(zsoid);
            if (zaid != null)
            {
                AppAccountService.Builder appServiceBuilder = AppAccountService.newBuilder();
                if (isDirectory)
                {
                    appServiceBuilder.setDirectoryZaaid(parentZaaidStr);
                }
                else
                {
                    appServiceBuilder.setParentZaaid(parentZaaidStr).setParentOrgType(parentOrgType);
                }
                RestProtoUtil.PUT(Accounts.getAppAccountServiceURI(zaid, zsoid, serviceOrgSubService.getSubOrgType()).addAttribute("aa.sync.parentappaccount", "true"), appServiceBuilder.build());
            }
            else
            {
                LOGGER.log(Level.WARNING, "@@@@AssociateParentAppAccount: No Such ZAAID {0}, ServiceName {1}", new Object[]
                {
                    zsoid, ServiceOrgUtil.getServiceNameFromOrgType(orgType, true)
                });
            }
        }
        // Flags the request so that handleDisassociateFromOrg, which reads the same URI, deletes
        // the org's synced app account service. The flag is not set for directories or for
        // migrated orgs.
        if (isDisAssociateAppAccount && !isDirectory && AccountsConstants.OrgType.isAppAccountType(existingOrgType) && !isMigrateToOrg)
        {
            uri.addAttribute("sorg.disassociate.org.delete.aa", "true");
        }
        return parentZaaidStr;
    }
    /**
     * Runs for a sub service row when handleAssociateParentAppAccount flagged it for app account
     * removal, or when its account status is 2. It deletes the sub org type's service from the app
     * account whose id is the ZSOID, and the app account itself once no services remain. For
     * status 2 it also bulk-deletes the sub service members, records how many member messages were
     * deleted, and removes the temp access rows of that sub org type.
     */
    public static void handleDisassociateFromOrg(HandlerInfo handlerInfo) throws Exception
    {
        URI uri = handlerInfo.getURI();
        boolean isDeleteSyncAppAccount = uri != null ? "true".equals(uri.getAttribute("sorg.disassociate.org.delete.aa")) : false;
        AccountsDataObject.IAMServiceOrgSubService sorgsubs = new AccountsDataObject.IAMServiceOrgSubService(handlerInfo.getRow());
        boolean isClose = sorgsubs.getAccountStatus().intValue() == 2;
        if (isDeleteSyncAppAccount || isClose)
        {
            AccountsDataObject adO = (AccountsDataObject)handlerInfo.getDataObject();
            AccountsDataObject.IAMServiceOrg sorg = new AccountsDataObject.IAMServiceOrg(adO.getRow(RESOURCE.SERVICEORG.sqlname() , handlerInfo.getRow()));
            String zsoid = sorg.getZsoid();
            String zaid = RestProtoUtil.getZAIDFromZAAID(zsoid);
            LOGGER.log(Level.FINE, "Gonna remove AppAccount of dissassociated ServiceOrg. ZAID : {0}, ZSOID : {1}", new Object[]{zaid, zsoid});
            if(zaid != null && !zaid.isEmpty())
            {
                CSUtil.deleteAppAccountService(zaid, zsoid, sorgsubs.getSubOrgType());
                // A null GETS means no services are left, so the app account is removed as well.
                if(Accounts.getAppAccountServiceURI(zaid, zsoid).GETS()  == null)
                {
                    Accounts.getAppAccountURI(zaid, zsoid).DELETE();
                }
            }
            if (isClose)
            {
                // The member delete carries skip.member.audit, which makes
                // auditServiceOrgMemberDeletion skip per-member audits. It also carries
                // sorg.close.flow as a Boolean, which makes clearServiceCacheForServiceOrgMember
                // skip per-member cache clears.
                URI memberURI = AccountsInternal.getServiceOrgMemberURI(adO.getIAMServiceOrgType().getOrgType(), zsoid, sorgsubs.getSubOrgType()).addAttribute("skip.member.audit", "true").addAttribute("sorg.close.flow", true);
                if (RestProtoUtil.DELETE(memberURI))
                {
                    if (memberURI.getDeletedMessages() != null)
                    {
                        long count = 0;
                        // Only messages of the member type are counted among the deleted messages.
                        for (Message message : memberURI.getDeletedMessages())
                        {
                            if (message instanceof AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember)
                            {
                                count++;
                            }
                        }
                        // Stored as a Long on the request URI; auditServiceOrgSubServiceDeletion
                        // casts it back to Long for the closing audit.
                        uri.addAttribute("delete.account.member.count", count);
                    }
                }
                Criteria crit = new Criteria(RESOURCE.SERVICEORGTEMPACCESS.SUB_ORG_TYPE, sorgsubs.getSubOrgType());
                // Temp access rows are filtered by sub org type, so those of other sub services of
                // the same org remain.
                AccountsInternal.getServiceOrgTempAccessURI(adO.getIAMServiceOrgType().getOrgType(), zsoid).getQueryString().setCriteria(crit).build().DELETE();
            }
        }
    }
    /**
     * True only when temp_user is present as a Boolean true; a null URI, a missing attribute or
     * the string "true" all give false.
     */
    public static boolean isTempUser(URI uri)
    {
        return uri != null && (uri.getAttribute("temp_user") instanceof Boolean) && (boolean) uri.getAttribute("temp_user");
    }

    /**
     * Same Boolean-only test for sorg.close.flow, which handleDisassociateFromOrg sets as a
     * Boolean on the member delete URI.
     */
    public static boolean isCloseServiceOrgFlow(URI uri)
    {
        return (uri != null && (uri.getAttribute("sorg.close.flow") instanceof Boolean) && (boolean) uri.getAttribute("sorg.close.flow"));
    }

    /**
     * Row handler that makes a new member of a sub service with a parent link also a member of
     * that parent. A null row or URI, user migration and temp users pass through. Without a
     * parent, only the directory check runs. Otherwise the member is looked up in the parent app
     * account or parent service org. A missing member is added to a parent app account with role
     * 0, unless addition is restricted or the parent is a service org, which gives SORG119. The
     * directory check runs last.
     */
    public static Row checkParentAppAccount(HandlerInfo handlerInfo) throws Exception
    {
        Row memberRow = handlerInfo.getRow();
        URI uri = handlerInfo.getURI();
        if (memberRow == null || uri == null || HandlerUtil.isUserMigration(uri) || isTempUser(uri))
        {
            return memberRow;
        }
        AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
        IAMServiceOrgSubService subServiceOrg = new IAMServiceOrgSubService(adO.getRow(RESOURCE.SERVICEORGSUBSERVICE.sqlname(), memberRow));
        String parentZaaidStr = subServiceOrg.getParentZaaid();
        long parentZaaid = IAMUtil.getLong(parentZaaidStr);
        String directoryIDStr = subServiceOrg.getDirectoryZaaid();
        long directoryID = IAMUtil.getLong(directoryIDStr);
        Integer parentOrgType = subServiceOrg.getParentOrgType();
        IAMServiceOrgMember som = new IAMServiceOrgMember(memberRow);
        String memberZuidStr = som.getZuid();
        long memberZuid = Long.parseLong(memberZuidStr);
        if (parentZaaid == -1)
        {
            checkDirectoryAppAccount(handlerInfo, directoryID, memberZuid);
            return memberRow;
        }
        boolean isMemberInParent = false;
        boolean isActiveMember = false;
        if (OrgType.isAppAccountType(parentOrgType))
        {
            // For DEFAULT or DIRECTORY parent types, the actual type is read from the app account
            // found by id alone, and the member lookup below uses that type.
            if (parentOrgType == OrgType.DEFAULT.getType() || parentOrgType == OrgType.DIRECTORY.getType())
            {
                AppAccount parentAppAccount = CSUtil.getAppAccountSkippedType(parentZaaid);
                if (parentAppAccount != null)
                {
                    if (parentOrgType != OrgType.DEFAULT.getType())
                    {
                        LOGGER.log(Level.INFO, "Non default type {0}, {1}", new Object[]{parentOrgType, parentAppAccount.getOrgType()});
                    }
                    parentOrgType = parentAppAccount.getOrgType();
                }
            }
            AccountMember member = Util.appAccountVOAPI.getMember(parentOrgType, parentZaaid, memberZuid);
            if (member != null)
            {
                isMemberInParent = true;
                isActiveMember = member.isActive();
            }
        }
        else
        {
            com.adventnet.iam.ServiceOrgMember member = IAMProxy._getIAMInstance().getServiceOrgAPI().getMember(parentOrgType, parentZaaid, memberZuid);
            if (member != null)
            {
                isMemberInParent = true;
                isActiveMember = member.isActive();
            }
        }
        // An inactive membership is only logged; it still counts as present, and the member is not
        // added again.
        if (!isActiveMember)
        {
            LOGGER.log(Level.INFO, "###Inactive User {0} in ZAAID {1} being returned", new Object[] {memberZuid, parentZaaid});
        }
        if (!isMemberInParent)
        {
            // Group users of the sub org type accepted by skipGroupUsersForParentAccount are
            // exempt from being added to the parent, as in addServiceOrgMemberToAppAccount.
            boolean ignoreGroupUser = skipGroupUsersForParentAccount(subServiceOrg.getSubOrgType());
            if (ignoreGroupUser)
            {
                User user = IAMProxy._getIAMInstance().getUserAPI().getUser(memberZuid);
                ignoreGroupUser = user != null && user.isGroup();
            }
            if (!ignoreGroupUser)
            {
                if (!OrgType.isAppAccountType(parentOrgType))
                {
                    // Only app account parents can receive a missing member; a service org parent
                    // refuses it with SORG119.
                    throw new IAMException(IAMErrorCode.SORG119);
                }
                AppAccount parentAppAccount = Util.appAccountVOAPI.getAppAccount(parentOrgType, parentZaaid);
                boolean restrictMemberAddition = ParentAccountUtil.canRestrictNewMemberAddition(parentAppAccount.getZaid(), parentZaaidStr);
                if (restrictMemberAddition)
                {
                    throw new IAMException(IAMErrorCode.SORG119);
                }
                try
                {
                    // Added with role 0 under the parent org type resolved above.
                    CSPersistenceAPIImpl.addMemberInAppAccount(parentAppAccount.getZaid(), parentAppAccount.getZaaid(), memberZuid, 0, false, null, false, parentOrgType);
                }
                catch(IAMException e)
                {
                    // Conflict errors SORG113 and SORG114 are tolerated only when the parent
                    // account allows skipping conflicting users; they are then logged and the
                    // member write continues. Any other IAM error is rethrown.
                    if(e.getErrorCodeObj() == IAMErrorCode.SORG113 || e.getErrorCodeObj() == IAMErrorCode.SORG114)
                    {
                        boolean allowConflictUsersInChildAccount = ParentAccountUtil.canSkipConflictUsers(parentAppAccount.getZaid(), parentZaaidStr);
                        if (!allowConflictUsersInChildAccount)
                        {
                            throw e;
                        }
                        LOGGER.log(Level.WARNING, null, e);
                    }
                    else
                    {
                        throw e;
                    }
                }
            }
        }
        // Reached after the parent membership is satisfied, skipped for a group user, or a
        // conflict was tolerated.
        checkDirectoryAppAccount(handlerInfo, directoryID, memberZuid);
        return memberRow;
    }

    /**
     * With a directory id of -1 this returns at once. Otherwise the member is checked against the
     * directory app account. A user that is not an org user, or belongs to another org, is flagged
     * as conflicting. An existing member, active or not, ends the check. A missing member's ZUID
     * and conflict flag are recorded on the URI through ParentAccountUtil.addUserToURI rather than
     * added here.
     */
    private static void checkDirectoryAppAccount(HandlerInfo handlerInfo, long directoryID, long memberZuid) throws IAMException
    {
        if (directoryID == -1)
        {
            return;
        }
        AppAccount directoryAppAccount = Util.appAccountVOAPI.getAppAccount(OrgType.DIRECTORY.getType(), directoryID);
        boolean isConflictUser = false;
        User user = Util.USERAPI.getUser(memberZuid);
        if (user == null)
        {
            // A ZUID that resolves to no user fails the member write with U101.
            throw new IAMException(IAMErrorCode.U101);
        }
        // The directory account's ZAID is parsed as the org id to compare with the user's ZOID.
        long zoid = Long.parseLong(directoryAppAccount.getZaid());
        if(!user.isOrgUser() || user.getZOID() != zoid)
        {
            isConflictUser = true;
        }
        AccountMember member = com.adventnet.iam.internal.Util.appAccountVOAPI.getMember(directoryAppAccount.getOrgType(), directoryID, memberZuid);
        if (member != null)
        {
            if (!member.isActive())
            {
                LOGGER.log(Level.INFO, "###Inactive User {0} in ZAAID {1} being returned", new Object[] {memberZuid, directoryID});
            }
            return;
        }
        ParentAccountUtil.addUserToURI(handlerInfo.getURI(), String.valueOf(memberZuid), isConflictUser);
    }
    /**
     * Column handler for a member's user type. When the sub service has a parent, it reads the
     * member's user type in the parent app account or parent service org. If the parent records
     * type 2 and the requested type differs, it throws SORG125. The exception is a parent app
     * account whose ZAID is known and for which canRestrictNewMemberAddition returns false. In
     * every other case the requested value is returned unchanged.
     */
    public static Object verifyMemberUserType(HandlerInfo handlerInfo) throws Exception
    {
        Integer userTypeInt = (Integer) handlerInfo.getColumnValue();
        if (userTypeInt == null)
        {
            return userTypeInt;
        }
        Row memberRow = handlerInfo.getRow();
        AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
        IAMServiceOrgSubService subServiceOrg = new IAMServiceOrgSubService(adO.getRow(RESOURCE.SERVICEORGSUBSERVICE.sqlname(), memberRow));
        String parentZaaidStr = subServiceOrg.getParentZaaid();
        long parentZaaid = IAMUtil.getLong(parentZaaidStr);
        // No parent link means no constraint from a parent, so the value is accepted.
        if (parentZaaid == -1)
        {
            return userTypeInt;
        }
        Integer parentOrgType = subServiceOrg.getParentOrgType();
        IAMServiceOrgMember som = new IAMServiceOrgMember(memberRow);
        long memberZuid = Long.parseLong(som.getZuid());
        int userTypeInParent = -1;
        String parentAccountZaid = null;
        if (OrgType.isAppAccountType(parentOrgType))
        {
            com.adventnet.iam.AppAccountVOAPI aaAPI = IAMProxy._getIAMInstance().getAppAccountVOAPI();
            // A null parent org type falls back to BCOrgType for the typed lookup.
            int parentType = parentOrgType != null ? parentOrgType.intValue() : OrgType.BCOrgType.getType();
            com.adventnet.iam.AppAccount parentAppAccount = aaAPI.getAppAccount(parentType, parentZaaid);
            if(parentAppAccount == null)
            {
                // When the typed lookup finds nothing, the account is fetched ignoring type and
                // its own org type is taken.
                parentAppAccount = CSUtil.getAppAccountSkippedType(parentZaaid);
                if (parentAppAccount != null)
                {
                    if (parentType != OrgType.DEFAULT.getType())
                    {
                        LOGGER.log(Level.INFO, "Non default type {0}, {1}", new Object[]{ parentType, parentAppAccount.getOrgType() });
                    }
                    parentType = parentAppAccount.getOrgType();
                }
            }
            AccountMember members = aaAPI.getMember(parentAppAccount.getOrgType(), parentZaaid, memberZuid);
            // A parent member whose user type is -1 is treated like a missing member:
            // userTypeInParent stays -1 and the value is accepted.
            if (members != null && members.getUserType() != -1)
            {
                userTypeInParent = members.getUserType();
                parentAccountZaid = members.getZaid();
            }
        }
        else
        {
            com.adventnet.iam.ServiceOrgMember soMem = IAMProxy._getIAMInstance().getServiceOrgAPI().getMember(parentOrgType, parentZaaid, memberZuid);
            if (soMem != null)
            {
                userTypeInParent = soMem.getUserType();
            }
        }
        if (userTypeInParent == -1)
        {
            return userTypeInt;
        }
        // Example: requested 1 while the parent records 2 throws SORG125 for a service org parent
        // or a restricting parent account; requesting 2 never fails here.
        if (userTypeInt != 2 && userTypeInParent == 2)
        {
            if (parentAccountZaid == null || ParentAccountUtil.canRestrictNewMemberAddition(parentAccountZaid, parentZaaidStr))
            {
                throw new IAMException(IAMErrorCode.SORG125);
            }
        }
        return userTypeInt;
    }

	/**
	 * Column handler for the member status. Only a change to 1 from a non-temp request is checked.
	 * When the sub service has a parent and the member exists there, an inactive parent membership
	 * rejects the activation with SORG126. A missing parent link or a missing parent member
	 * accepts the value.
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
			if(parentZaaid == -1) {
				return userStatus;
			}

			Integer parentOrgType = subServiceOrg.getParentOrgType();
			AccountsDataObject.IAMServiceOrgMember som = new AccountsDataObject.IAMServiceOrgMember(memberRow);
			long memberZuid = Long.parseLong(som.getZuid());
			Boolean isActiveInParent = null;
			if(AccountsConstants.OrgType.isAppAccountType(parentOrgType)) {
				AppAccountVOAPI aaAPI = IAMProxy._getIAMInstance().getAppAccountVOAPI();				
				// Same type fallback as verifyMemberUserType: BCOrgType for a null type, then a
				// type-less lookup when the typed one finds nothing.
				int parentType = (parentOrgType != null) ? parentOrgType : AccountsConstants.OrgType.BCOrgType.getType();
				AppAccount parentAppAccount = aaAPI.getAppAccount(parentType,parentZaaid);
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
					// For app account members any user status other than 0 counts as active here,
					// while service org members use isActive.
					isActiveInParent = (members.getUserStatus() != 0);
				}
			}
			else {
				com.adventnet.iam.ServiceOrgMember soMem = IAMProxy._getIAMInstance().getServiceOrgAPI().getMember(parentOrgType, parentZaaid, memberZuid);
				if(soMem != null) {
					isActiveInParent = soMem.isActive();
				}
			}
			if(isActiveInParent == null) {
				return userStatus;
			}					
			if(!isActiveInParent.booleanValue()) {
				throw new IAMException(IAMException.IAMErrorCode.SORG126);
			}
		}
		return userStatus;
	}

	/**
	 * Forwards member changes to the directory account notification for non-temp requests. A PUT
	 * is forwarded only when the old status was 3; other operations are always forwarded.
	 */
	public static void notifyDirectoryAccountUsers(HandlerInfo handlerInfo) 
	{
		if(!ServiceOrgHandler.isTempUser(handlerInfo.getURI())) {
			if(handlerInfo.getOperationType() == Transferer.Method.PUT) {
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember) handlerInfo.getOldMessage();
				if(member.getIsActive() != 3) {
					return;
				}
			}
			HandlerUtil.notifyDirectoryAccountUsers(handlerInfo,true); 
		}
	}
	
	/**
	 * Only the SUPPORT org type skips group users when members are added to a parent or migrated
	 * app account.
	 */
	public static boolean skipGroupUsersForParentAccount(int orgType) {
		return orgType ==AccountsConstants.OrgType.SUPPORT.getType();
	}
	
	/**
	 * After a service org row is written without a sub service row in the data object, it creates
	 * a sub service whose sub org type equals the org type. Owner, description, migration flag,
	 * parent and directory links, exposure, parent type and environment are copied from the org
	 * row, and isEnabled becomes account status 1 or 0. Nothing is created when the sub service
	 * already exists or the URI is null. Errors are logged at INFO.
	 */
	public static void createServiceOrgService(HandlerInfo handlerInfo) {
		try{
			
			Row row = handlerInfo.getRow();
			AccountsDataObject.IAMServiceOrg sorg = new AccountsDataObject.IAMServiceOrg(row);
			AccountsDataObject.IAMServiceOrgType sorgType = new AccountsDataObject.IAMServiceOrgType(handlerInfo.getDataObject().getRow(AccountsInternal.RESOURCE.SERVICEORGTYPE.sqlname()));
			// A sub service row already present in the same data object means it is written
			// together with the org, so nothing needs to be created.
			Row subRow = handlerInfo.getDataObject().getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname());
			if(subRow != null) {
				return;
			}
			LOGGER.log(Level.INFO,"sub service is not created for sorgtype: "+sorgType.getOrgType()+" ,sorg: "+sorg.getZsoid());
			int orgType = sorgType.getOrgType();
			if(orgType != -1) {
				// Storage is checked as well, since the sub service may already exist outside this
				// data object.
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
					// An invalid directory id or "-1" is not copied, so the new sub service gets
					// no directory link.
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
						// Example: isEnabled true gives account status 1, false gives 0; a null
						// flag leaves the status unset.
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
	
	/**
	 * Audits a member status change. New status 3 is audited as deletion and 4 as close, both with
	 * the active flag set when the old status was 1. Any other new status is audited as
	 * reactivation, but only when the old status was 3; otherwise nothing is sent. Each audit
	 * carries the sub service's total and active member counts and the acting user's ZUID, or -1
	 * when no current user is set.
	 */
	public static void auditSOrgMemberAdditionOrDeletion(HandlerInfo handlerInfo) {
		try {
			boolean isCreation = true;
			boolean isClose = false;
			int columnValue = ((Integer)handlerInfo.getColumnValue()).intValue();
			boolean isActive = columnValue == 1;
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			Row row = handlerInfo.getRow();
			Row sosubRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(), row);
			Row soRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), sosubRow);
			Row sotRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORGTYPE.sqlname(), soRow);
			AccountsDataObject.IAMServiceOrgMember isom = new AccountsDataObject.IAMServiceOrgMember(row);
			int oldMemberStatus = ((AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember)handlerInfo.getOldMessage()).getIsActive();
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
			// Two COUNT queries give the counts: all members of the sub service, and those with
			// IS_ACTIVE 1.
			Long orgSize =  AccountsInternal.getServiceOrgMemberURI(String.valueOf(isot.getOrgType()), iso.getZsoid(), sub.getSubOrgType()).COUNT();
			AccountsInternal.ServiceOrgMemberURI somURI = AccountsInternal.getServiceOrgMemberURI(String.valueOf(isot.getOrgType()), iso.getZsoid(), sub.getSubOrgType());
			Criteria activeUserCriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, 1);
			Long activeOrgSize = somURI.setQueryString(somURI.getQueryString().setCriteria(activeUserCriteria)).COUNT();
			User u = IAMUtil.getCurrentUser();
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
	
	/**
	 * Audits a newly created member with the same counts and actor as the status audit; active is
	 * true only for status 1. Errors are logged and never thrown.
	 */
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
	
	/**
	 * Audits a deleted member. The resource type must be the service org member table, and the URI
	 * must not carry skip.member.audit as the close flow sets it. The counts come from the parent
	 * ids in the deleted message.
	 */
	public static void auditServiceOrgMemberDeletion(HandlerInfo handlerInfo) {
		try {
			if(!handlerInfo.getURI().getResourceType().equals(AccountsInternal.RESOURCE.SERVICEORGMEMBER.table()) || "true".equals(handlerInfo.getURI().getAttribute("skip.member.audit"))) {
				return;
			}
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember isom = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember) handlerInfo.getMessage();
			// Members in status 4 produce no deletion audit; auditSOrgMemberAdditionOrDeletion
			// audits status 4 as a close.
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
	
	/**
	 * Audits creation of a sub service with its status and created time; the two count fields are
	 * sent as 0.
	 */
	public static void auditServiceOrgSubServiceAddition(HandlerInfo handlerInfo) {
		try {
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			Row row = handlerInfo.getRow();
			AccountsDataObject.IAMServiceOrgSubService isos = new AccountsDataObject.IAMServiceOrgSubService(row);
			Row soRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), row);
			AccountsDataObject.IAMServiceOrg iso = new AccountsDataObject.IAMServiceOrg(soRow);
			User u = IAMUtil.getCurrentUser();
			long zuid = IAMUtil.isValid(u) ? u.getZUID() : -1;
			AuditProxy.getAuditAPI().doServiceOrgAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation.SORG_CREATION, iso.getZsoid(), isos.getSubOrgType(), 
					isos.getAccountStatus(), isos.getCreatedTime(),0L,0L, String.valueOf(zuid));
		} catch(Exception e) {
			LOGGER.log(Level.INFO,"Excepttion while auditing service org addition into kafka", e);
		}
	}
	
	/**
	 * Audits sub service removal. On PUT it acts only when the message's account status is 2. The
	 * member count then comes from delete.account.member.count set by handleDisassociateFromOrg,
	 * or -1 if absent, and the other fields from the old message. On DELETE the count is the
	 * number of members in the deleted message.
	 */
	public static void auditServiceOrgSubServiceDeletion(HandlerInfo handlerInfo) 
	{
		try {
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService isos = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService) handlerInfo.getMessage();
			long count = -1;
			if(handlerInfo.getOperationType() == Transferer.Method.PUT) {
				if(isos.getAccountStatus() != 2) {
					return;
				}
				count = handlerInfo.getURI().getAttribute("delete.account.member.count") != null ? ((Long) handlerInfo.getURI().getAttribute("delete.account.member.count")).longValue() : -1;
				isos = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService) handlerInfo.getOldMessage();
			} else {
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
	 * Rejects a sub org type that OrgType.valueOf with flags true and false cannot resolve
	 * (SORG101), and returns the type unchanged otherwise.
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
	
	/**
	 * When a sub service is set to status 2 and has a migration flag, the flag is reset to false.
	 * Because the app account sync handlers in this class test that flag, the closed sub service
	 * is no longer treated as migrated.
	 */
	public static Row handleCloseServiceOrg(HandlerInfo handlerInfo) throws Exception
	{
		 AccountsDataObject.IAMServiceOrgSubService isos = new AccountsDataObject.IAMServiceOrgSubService(handlerInfo.getRow());
		 if(isos.getAccountStatus().intValue()==2 && isos.getMigratedToOrg()!=null){
			 isos.setMigratedToOrg(false);
		 }
		 return isos.getRow();
	}
	
	/**
	 * Copies a member change into the service org configured by AUTO_PROVISION_SERVICEORG_ID for
	 * this sub service, passing ZUID, status and role to CSUtil.addSorgMemberToSorg. Temp users
	 * are skipped, and so are PUTs on members whose old status was 3. Without a config nothing is
	 * synced, and errors are only logged.
	 */
	public static void syncMemberToServiceOrg(HandlerInfo handlerInfo)
	{		
		try
		{
			if(isTempUser(handlerInfo.getURI()))
			{
				return;
			}
			
			if(handlerInfo.getOperationType() == Transferer.Method.PUT)
			{
				ServiceOrgMember member = (ServiceOrgMember) handlerInfo.getOldMessage();	
				// status 3: member is in deleted state
				if (member.getIsActive() == 3)
				{
					return;
				}
			}
			
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			Row row = handlerInfo.getRow();
			Row sosubRow = ado.getRow(RESOURCE.SERVICEORGSUBSERVICE.sqlname(), row);
	    	Row soRow = ado.getRow(RESOURCE.SERVICEORG.sqlname(), sosubRow);
	    	Row sotRow = ado.getRow(RESOURCE.SERVICEORGTYPE.sqlname(), soRow);
	    	
			IAMServiceOrgMember isom = new IAMServiceOrgMember(row);
			IAMServiceOrg iso = new IAMServiceOrg(soRow);
			IAMServiceOrgSubService sub = new IAMServiceOrgSubService(sosubRow);
			IAMServiceOrgType isot = new IAMServiceOrgType(sotRow);
			
        	 // A null configuration means the sub service has no auto-provisioned service org.
        	 ServiceOrgConfiguration conf = (ServiceOrgConfiguration) RestProtoUtil.GET(AccountsInternal.getServiceOrgConfigurationURI(isot.getOrgType(), iso.getZsoid(), sub.getSubOrgType(), AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()));		
	      	   
      	   if (conf != null)
      	   {
      		   // A null status or role on the member row throws on unboxing and is caught by the
      		   // outer catch.
      		   CSUtil.addSorgMemberToSorg(sub.getSubOrgType().intValue(), conf.getConfigValue(), isom.getZuid(), isom.getIsActive().intValue(), isom.getUserRole().intValue());
      	   }
      		   
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.INFO,"Exception while Syncing sorgMember",e); //NO I18N
		}
		
	}
	
	/**
	 * Provisions a new member into each app account listed in the AUTO_PROVISION_APPACCOUNT_ID
	 * config. Each entry is checked on its own: an unknown type, unsupported external users,
	 * unresolved ZAIDs, a missing app account or a missing role skips only that entry. Users from
	 * the app account's own account become direct account members. Others become external service
	 * org members after the external app account is ensured. Existing members are left as they
	 * are.
	 */
	public static void addSorgMemberToAppAccount(HandlerInfo handlerInfo)
	{
		try
		{
			if(isTempUser(handlerInfo.getURI()))
			{
				return;
			}
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();	
			int sorgOrgType = ado.getIAMServiceOrgType().getOrgType();
			String zsoid = ado.getIAMServiceOrg().getZsoid();
			int subOrgType = ado.getIAMServiceOrgSubService().getSubOrgType();
			String zuid = ado.getIAMServiceOrgMember().getZuid();
			int userRole = ado.getIAMServiceOrgMember().getUserRole();
			int userStatus = ado.getIAMServiceOrgMember().getIsActive();
			// All member fields come from the data object's singular accessors; a null role,
			// status or user type throws on unboxing and ends the handler through the outer catch.
			int userType = ado.getIAMServiceOrgMember().getUserType();
			
			
        	 ServiceOrgConfiguration conf = (ServiceOrgConfiguration) RestProtoUtil.GET(AccountsInternal.getServiceOrgConfigurationURI(sorgOrgType, zsoid, subOrgType, AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));		
	      	   
      	   if (conf != null)
      	   {
      		   String polVal = conf.getConfigValue();
      		   
      		   // config value holds entries of the form "orgType--zaaid", separated by commas
             	String[] apps = polVal.split(","); //NO I18N
             	for(String app : apps)
             	{
             		String[] appDetails = app.split("--"); //NO I18N
             		// An entry without "--" or with a non-numeric type throws here or on the next
             		// line, and the outer catch then ends the whole loop, not just this entry.
             		int orgType = Integer.parseInt(appDetails[0]);
             		String zaaid = appDetails[1];
             		OrgTypeDetail otd = ServiceOrgUtil.getconvertedOrgTypeDetails(orgType);
             		
             		if (otd == null)
             		{
             			LOGGER.log(Level.INFO,"Invalid OrgType while Add sorgMember to synced AppAccount, OrgType:: {0}",new Object[]{orgType}); //NO I18N
             			continue;
             		}
					String appName = otd.getServiceOrgType().getServiceName();
             		
             		if (otd.isExternalUserSupportAdded() == false)
             		{
             			LOGGER.log(Level.INFO,"ServiceOrg Sync Not supported for the OrgType :: {0} , ServiceName :: {1} , ZAAID :: {2}",new Object[]{orgType, appName, zaaid}); //NO I18N 
             			continue;
             		}
             		// The detail's parent org type is the type under which external members are
             		// stored as service org members.
             		int orgOrgType = otd.getParentOrgType();
             		
             		boolean isExternalUser = false;
             		
             		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
             		if (zaid == null)
             		{
             			LOGGER.log(Level.INFO,"AppAccount ZAID is null while add sorgMember to synced AppAccount, ZAAID :: {0} , ServiceType :: {1}",new Object[]{zaaid, orgType}); //NO I18N
             			continue;
             		}
             		String userZAID = RestProtoUtil.getZAIDFromZUID(zuid);
             		if (userZAID == null)
             		{
             			LOGGER.log(Level.INFO,"User ZAID is null while add sorgMember to synced AppAccount, ZUID :: {0} , ServiceType :: {1} , ServiceName :: {2}",new Object[]{zuid, orgType, appName}); //NO I18N
             			continue;
             		}
             		
             		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
             		if (appAcc == null)
             		{
             			 LOGGER.log(Level.WARNING,"AppAccount Does not Exist while add sorg Member to Synced AppAccount, ZAID :: {0} , ZAAID :: {1}",new Object[]{zaid, zaaid}); //NO I18N
             			 continue;
             		}
             		
             		// The member kind is decided by comparing the app account's ZAID with the
             		// user's ZAID, ignoring case.
             		if(zaid.equalsIgnoreCase(userZAID) == false)
             		{
             			isExternalUser = true;
             		}
             		
             		// Starts from the service's "User" role; getZarid can yield an invalid value
             		// when the service lacks the role, which the check below catches.
             		String zarid = ProtoUtil.getZarid(appName, "User"); //NO I18N
             		
             		// roles 1 and 2 get the admin role in the app account
             		if (userRole == 1 || userRole == 2)
             		{
             			zarid = ProtoUtil.getZarid(appName, "Admin"); //NO I18N
             		}
             		
             		if(IAMUtil.isValid(zarid) == false)
             		{
             			LOGGER.log(Level.INFO,"User/Admin Role not Added to the Service, So skiping member addition ZUID :: {0} , ServiceType :: {1}, ServiceName :: {2}",new Object[]{zuid, orgType, appName}); //NO I18N
             			continue;
             		}
             		
             		URI memberURI = null;
             		Message memberObj = null;
             		
             		if(isExternalUser)
             		{
             			// The external app account must exist or be created first; a false result
             			// skips this entry.
             			boolean isAdded = CSUtil.checkAndAddExternalAppAccount(orgOrgType, IAMUtil.getLong(zaaid), orgType, appAcc);
             			if(isAdded == false)
             			{
             				LOGGER.log(Level.INFO,"External Member addition failed, External AppAccount Creation Failed, ZUID :: {0} , ZAAID :: {1}",new Object[]{zuid, zaaid}); //NO I18N
             				continue;
             			}
             			// An existing external member is only logged, not updated.
             			ServiceOrgMember oldSorgMem = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType, zuid).GET();
             			if (oldSorgMem == null)
             			{
             				// user type 7 is kept, any other becomes 4
             				if(userType != 7)
                 			{
                 				userType = 4;
                 			}
             				
             				memberObj = ServiceOrgMember.newBuilder()
        							.setZuid(zuid).setIsActive(userStatus).setUserType(userType)
        							.addServiceOrgMemberRole(ServiceOrgMemberRole.newBuilder().setZarid(zarid)).build();
             				
             				memberURI = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType);
             			}
             			else
             			{
             				LOGGER.log(Level.INFO,"Member already present in the AppAccount as an External Member, ZUID :: {0} , ZAAID :: {1}",new Object[]{zuid, zaaid}); //NO I18N
             			}
             		}
             		else
             		{
             			// An existing direct member is likewise only logged.
             			AccountsProto.Account.AppAccount.AppAccountService.AccountMember oldAppAccMem = Accounts.getAccountMemberURI(zaid, zaaid, orgType, zuid).GET();
             			if (oldAppAccMem == null)
             			{
             				memberObj = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder()
            							.setZid(zuid).setIsActive(userStatus)
            							.addAccountMemberRole(AccountMemberRole.newBuilder().setZarid(zarid)).build();
             				
             				memberURI = Accounts.getAccountMemberURI(zaid, zaaid, orgType);
             			}
             			else
             			{
             				LOGGER.log(Level.INFO,"Member already present in the AppAccount as a Direct Member, ZUID :: {0} , ZAAID :: {1}",new Object[]{zuid, zaaid}); //NO I18N
             			}
             		}
             		
             		// Both values are set only in a branch that found no existing member, so
             		// existing members are never posted again.
             		if(memberURI != null && memberObj != null)
             		{
             			RestProtoUtil.POST(memberURI, memberObj);
             		}
             	}
             }
   		   
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.INFO,"Exception while Syncing sorgMember to AppAccount",e); //NO I18N
		}
		
	}

	/**
	 * Propagates a member's status to each configured app account entry. It uses the same entry
	 * checks as addSorgMemberToAppAccount, plus isServiceOrgStatusUpdateNeeded for the service.
	 * The linked member is read first, and a PUT with the new status is sent only when it exists,
	 * its status differs, and the new status is not a closed status per AppModelUtil. PUTs whose
	 * old status was 3 are skipped.
	 */
	public static void updateSorgMemStatusToAccountMember(HandlerInfo handlerInfo)
	{
		try
		{
			if(isTempUser(handlerInfo.getURI()))
			{
				return;
			}
			
			if(handlerInfo.getOperationType() == Transferer.Method.PUT)
			{
				ServiceOrgMember member = (ServiceOrgMember) handlerInfo.getOldMessage();	
				// status 3: member is in deleted state
				if (member.getIsActive() == 3)
				{
					LOGGER.log(Level.INFO,"ServiceOrg member status in Delete state, ZUID :: {0} , STATUS :: {1}",new Object[]{member.getZuid(), member.getIsActive()}); //NO I18N
					return;
				}
			}
			

			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();	
			int sorgOrgType = ado.getIAMServiceOrgType().getOrgType();
			String zsoid = ado.getIAMServiceOrg().getZsoid();
			int subOrgType = ado.getIAMServiceOrgSubService().getSubOrgType();
			String zuid = ado.getIAMServiceOrgMember().getZuid();
			int userStatus = ado.getIAMServiceOrgMember().getIsActive();
			
			
        	 ServiceOrgConfiguration conf = (ServiceOrgConfiguration) RestProtoUtil.GET(AccountsInternal.getServiceOrgConfigurationURI(sorgOrgType, zsoid, subOrgType, AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));		
	      	   
      	   if (conf != null)
      	   {
      		   String polVal = conf.getConfigValue();
      		   
      		   // config value holds entries of the form "orgType--zaaid", separated by commas
             	String[] apps = polVal.split(","); //NO I18N
             	for(String app : apps)
             	{
             		String[] appDetails = app.split("--"); //NO I18N
             		int orgType = Integer.parseInt(appDetails[0]);
             		String zaaid = appDetails[1];
             		OrgTypeDetail otd = ServiceOrgUtil.getconvertedOrgTypeDetails(orgType);
             		
             		if (otd == null)
             		{
             			LOGGER.log(Level.INFO,"Invalid OrgType while update sorgMember status to synced AccountMember/External Member, OrgType:: {0}",new Object[]{orgType}); //NO I18N
             			continue;
             		}
					String appName = otd.getServiceOrgType().getServiceName();
             		
             		if (otd.isExternalUserSupportAdded() == false)
             		{
             			LOGGER.log(Level.INFO,"ServiceOrg Sync Not supported for the OrgType :: {0} , ServiceName :: {1} , ZAAID :: {2}",new Object[]{orgType, appName, zaaid}); //NO I18N 
             			continue;
             		}
             		int orgOrgType = otd.getParentOrgType();
             		
             		boolean isExternalUser = false;
             		
             		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
             		if (zaid == null)
             		{
             			LOGGER.log(Level.INFO,"AppAccount ZAID is null while Sync sorgMember status to synced AccountMember/External Member, ZAAID :: {0} , ServiceType :: {1}",new Object[]{zaaid, orgType}); //NO I18N
             			continue;
             		}
             		String userZAID = RestProtoUtil.getZAIDFromZUID(zuid);
             		if (userZAID == null)
             		{
             			LOGGER.log(Level.INFO,"User ZAID is null while Sync sorgMember status to synced AccountMember/External Member, ZUID :: {0} , ServiceType :: {1} , ServiceName :: {2}",new Object[]{zuid, orgType, appName}); //NO I18N
             			continue;
             		}
             		
             		// Services that do not need status updates are skipped before any member
             		// lookup.
             		if(com.zoho.accounts.internal.util.Util.isServiceOrgStatusUpdateNeeded(appName) == false)
         			{
         				continue;
         			}
             		
             		if(zaid.equalsIgnoreCase(userZAID) == false)
             		{
             			isExternalUser = true;
             		}
             		
             		URI memberURI = null;
             		Message memberObj = null;
             		
             		if(isExternalUser)
             		{
             			// Both branches build the URI of the specific member; memberObj stays null
             			// when no update is needed, which leads to the skip log below.
             			memberURI = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType, zuid);
             			ServiceOrgMember oldSorgMem = (ServiceOrgMember) memberURI.GET();
             			if (oldSorgMem != null && oldSorgMem.getIsActive() != userStatus && AppModelUtil.isClosedAppAccountMemberStatus(userStatus) == false)
	      	   			{
	      	   				memberObj = ServiceOrgMember.newBuilder().setIsActive(userStatus).build();
	      	   			}
             		}
             		else
             		{
             			memberURI = Accounts.getAccountMemberURI(zaid, zaaid, orgType, zuid);
             			AccountsProto.Account.AppAccount.AppAccountService.AccountMember oldAppAccMem = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) memberURI.GET();
             			if (oldAppAccMem != null && oldAppAccMem.getIsActive() != userStatus && AppModelUtil.isClosedAppAccountMemberStatus(userStatus) == false)
	      	   			{
	      	   				memberObj = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder().setIsActive(userStatus).build();
	      	   			}
             		}
             		
             		if(memberURI != null)
             		{
             			if(memberObj != null)
             			{
	      	   				RestProtoUtil.PUT(memberURI, memberObj);
             			}
             			else
             			{
             				LOGGER.log(Level.INFO,"member status update skip, Member status same/closed, ZUID :: {0}",new Object[]{zuid}); //NO I18N
             			}
             		}
             	}
             }
   		   
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING,"Error While sync sorg member status to Account Member",e); //NO I18N
		}
		
	}
    /**
     * Propagates a member's role to each configured app account entry, for services where
     * isServiceOrgRoleUpdateNeeded holds. Roles 1 and 2 map to the "Admin" role and others to
     * "User". The new role is posted, then every other role of the linked member is deleted
     * through a ZARID NOT_EQUALS criteria, so the member ends up holding only the new role. Entry
     * skips and logging match the add handler.
     */
    public static void updateSorgMemRoleToAccountMember(HandlerInfo handlerInfo) {
        try
        {
            if( isTempUser(handlerInfo.getURI()))
            {
                return;
            }
            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
            int sorgOrgType = ado.getIAMServiceOrgType().getOrgType();
            String zsoid = ado.getIAMServiceOrg().getZsoid();
            int subOrgType = ado.getIAMServiceOrgSubService().getSubOrgType();
            String zuid = ado.getIAMServiceOrgMember().getZuid();
            int userRole = ado.getIAMServiceOrgMember().getUserRole();
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration) RestProtoUtil.GET(AccountsInternal.getServiceOrgConfigurationURI(sorgOrgType, zsoid, subOrgType,AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
            if (conf != null) {
                String polVal = conf.getConfigValue();
                String[] apps = polVal.split(",");
                for (String app : apps) {
                    String[] appDetails= app.split("--");
                    int orgType = Integer.parseInt(appDetails[0]);
                    String zaaid = appDetails[1];
                    AccountsInternalConst.OrgTypeDetail otd =  ServiceOrgUtil.getconvertedOrgTypeDetails(orgType);
                    if(otd == null)
                    {
                        //OrgType not supported
                        LOGGER.log(Level.INFO, "Invalid OrgType while update sorgMember role to synced AccountMember/External Member, OrgType:: {0}", new Object[]{orgType});
                        continue;
                    }
                    String appName = otd.getServiceOrgType().getServiceName();
                    if(!otd.isExternalUserSupportAdded())
                    {
                        //Sync Dont support for the Service Type
                        LOGGER.log(Level.INFO, "ServiceOrg Sync Not supported for the OrgType :: {0} , ServiceName :: {1} , ZAAID :: {2}", new Object[]{orgType, appName, zaaid});
                        continue;
                    }
                    int orgOrgType = otd.getParentOrgType();
                    boolean isExternalUser = false; 
                    String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
                    if(zaid == null)
                    {
                        LOGGER.log(Level.INFO, "AppAccount ZAID is null while Sync sorgMember role to synced AccountMember/External Member, ZAAID :: {0} , ServiceType :: {1}", new Object[]{zaaid, orgType});
                        continue;
                    }
                    String userZAID = RestProtoUtil.getZAIDFromZUID(zuid);
                    if(userZAID == null)
                    {
                        LOGGER.log(Level.INFO, "User ZAID is null while Sync sorgMember role to synced AccountMember/External Member, ZUID :: {0} , ServiceType :: {1} , ServiceName :: {2}", new Object[]{zuid, orgType, appName});
                        continue;
                    }

                    //check ServiceType is support for the Role Update
                    String zarid = ProtoUtil.getZarid(appName,"User");
                    // Services for which role update is not needed are skipped without touching
                    // the member.
                    if(com.zoho.accounts.internal.util.Util.isServiceOrgRoleUpdateNeeded(appName))
                    {
                        //a user from another account than the AppAccount's is an external user
                        if (!zaid.equalsIgnoreCase(userZAID)) {
                            isExternalUser = true;
                        }
                        //if user role is 1 or 2, assign the Admin role
                        if(userRole == 1 || userRole == 2){
                            zarid = ProtoUtil.getZarid(appName,"Admin");
                        }
                        //Skip update Member Role,User/admin Role Not Exist in the Service
                        if(!IAMUtil.isValid(zarid))
                        {
                            LOGGER.log(Level.INFO, "User/Admin role not Added to the Service, So skiping member role update ZUID :: {0} , ServiceType :: {1}, ServiceName :: {2}", new Object[]{zuid, orgType, appName});
                            continue;
                        }
                        URI memRoleURI = null;
                        Message newMemObj = null; 
                        URI deleteURI = null;
                        if(isExternalUser)
                        {
                            memRoleURI = AccountsInternal.getServiceOrgMemberRoleURI(orgOrgType, zaaid, orgType, zuid);
                            // The delete URI matches all roles of this member except the new
                            // ZARID.
                            deleteURI = AccountsInternal.getServiceOrgMemberRoleURI(orgOrgType, zaaid, orgType, zuid).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.ZARID, Criteria.Comparator.NOT_EQUALS, zarid)).build();
                            newMemObj = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole.newBuilder().setZarid(zarid).build();
                        }else{
                            memRoleURI = Accounts.getAccountMemberRoleURI(zaid, zaaid, orgType, zuid);
                            deleteURI = Accounts.getAccountMemberRoleURI(zaid, zaaid, orgType, zuid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID, Criteria.Comparator.NOT_EQUALS, zarid)).build();
                            newMemObj = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid).build();
                        }
                        if (memRoleURI != null) {
                            if(newMemObj != null)
                            {
                                // POST before DELETE keeps the member holding a role throughout,
                                // and the delete criteria spares the role just posted.
                                RestProtoUtil.POST(memRoleURI, newMemObj);
                                RestProtoUtil.DELETE(deleteURI);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error While sync sorg member role to Account Member", e);
        }
    }

    /**
     * Syncs a user type change away from 7 into configured app accounts where
     * isUserTypeUpdateNeeded holds. Only members whose old type was 7, and whose linked external
     * member also has type 7, are touched. New type 1 turns the external member into a direct
     * account member with its status and roles. New type 4 changes the external member's type to
     * 4. Other new types do nothing.
     */
    public static void updateMemberUserType(HandlerInfo handlerInfo) {
        try
        {
            if(isTempUser(handlerInfo.getURI()) )
            {
                return;
            }
            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
            int newUserType = ado.getIAMServiceOrgMember().getUserType();
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember oldmem = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember)handlerInfo.getOldMessage();
            int oldUserType = oldmem.getUserType();
            // Trigger only if the old user type is 7
            if(oldUserType != 7){
                return;
            }
            int sorgOrgType = ado.getIAMServiceOrgType().getOrgType();
            String zsoid = ado.getIAMServiceOrg().getZsoid();
            int subOrgType = ado.getIAMServiceOrgSubService().getSubOrgType();
            String zuid = ado.getIAMServiceOrgMember().getZuid();
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration) RestProtoUtil.GET(AccountsInternal.getServiceOrgConfigurationURI(sorgOrgType, zsoid, subOrgType,AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
            if (conf != null) {
                String polVal = conf.getConfigValue();
                String[] apps = polVal.split(",");
                for (String app : apps) {
                    String[] appDetails= app.split("--");
                    int orgType = Integer.parseInt(appDetails[0]);
                    String zaaid = appDetails[1];
                    AccountsInternalConst.OrgTypeDetail otd =  ServiceOrgUtil.getconvertedOrgTypeDetails(orgType);
                    if(otd == null)
                    {
                        //OrgType not supported
                        LOGGER.log(Level.INFO, "Invalid OrgType While sync ServiceOrg Member UserType to Synced to External Member, OrgType:: {0}", new Object[]{orgType});
                        continue;
                    }
                    String appName = otd.getServiceOrgType().getServiceName();
                    if(!otd.isExternalUserSupportAdded())
                    {
                        //Sync Dont support for the Service Type
                        LOGGER.log(Level.INFO, "ServiceOrg Sync Not supported for the OrgType :: {0} , ServiceName :: {1} , ZAAID :: {2}", new Object[]{orgType, appName, zaaid});
                        continue;
                    }

                    if(!com.zoho.accounts.internal.util.Util.isUserTypeUpdateNeeded(appName))
                    {
                        continue;
                    }

                    int orgOrgType = otd.getParentOrgType();
                    URI memberURI = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType, zuid); 
                    // The role sub resource is added so the fetched member carries its roles,
                    // which are copied into the new account member.
                    AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember oldSorgMem = ((AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember)memberURI.addSubResource(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.table()).GET());
                    if(oldSorgMem == null)
                    {
                        //Member not found
                        LOGGER.log(Level.INFO, "No such External Member, While sync ServiceOrg Member UserType to Synced to External Member, ZUID :: {0} , ServiceType :: {1} , ZAAID :: {2}", new Object[]{zuid, orgType, zaaid});
                        continue;
                    }
                    int memberUserType = oldSorgMem.getUserType();
                    // only sync members whose existing user type is 7
                    if(memberUserType != 7){
                        continue;
                    }
                    if(newUserType == 1)
                    {
                        // Converted before the delete so the member's ZUID, status and role ids
                        // are kept after it.
                        AccountMember oldSorgMemVO = ProtoToZliteUtil.toAccountMember(oldSorgMem);
                        boolean isDeleted = false;
                        try {
                            //deleting ServiceOrgMember
                            isDeleted = RestProtoUtil.DELETE(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType, zuid));  
                        } catch (Exception e) {
                            LOGGER.log(Level.WARNING,"Exception occured while Deleting the ServiceOrg Member in UserType Sync",e);   
                        }
                        // The account member is created only after a successful delete; if the
                        // delete fails the external member stays and nothing is added.
                        if (isDeleted) {
                            AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Builder accMemBuilder = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder();
                            accMemBuilder.setZid(oldSorgMemVO.getZuid()).setIsActive(oldSorgMemVO.getUserStatus());
                            try
                            {
                                for(String zarid : oldSorgMemVO.getZarids())
                                {
                                    if(!ServiceOrgUtil.isValidRole(orgType, zarid))
                                    {
                                        // An invalid role raises AA105, which the catch below
                                        // logs; the account member is then not posted.
                                        throw new IAMException(IAMException.IAMErrorCode.AA105);
                                    }
                                    accMemBuilder.addAccountMemberRole(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid));
                                }
                                String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
                                if(zaid == null)
                                {
                                    LOGGER.log(Level.INFO, "AppAccount ZAID is Not Valid while add user to appaccount, ServiceType :: {0} , ZAAID :: {1}",new Object[]{orgType, zaaid});
                                    continue;
                                }
                                URI newuri = Accounts.getAccountMemberURI(zaid, zaaid, orgType);
                                RestProtoUtil.POST(newuri, accMemBuilder.build());
                            } catch (Exception ex){
                                LOGGER.log(Level.WARNING,"Exception occured while add user to AppAccount ",ex);   
                            }
                        }
                    }
                    else if(newUserType == 4) {
                        try {
                            // Only the user type is sent, so the external member's status and
                            // roles stay as they were.
                            RestProtoUtil.PUT(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType, zuid), AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setUserType(4).build());
                        } catch (Exception ex){
                            LOGGER.log(Level.WARNING,"Exception occured while put serviceOrgMember UserType as External",ex);   
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error While sync ServiceOrg Member UserType to Synced to External Member", e);
        }
    }

    /**
     * On member deletion, deletes the linked member from each configured app account entry. This
     * is the account member when the user's ZAID matches the app account's, otherwise the external
     * service org member. Entry checks and skips match the add handler, and errors are logged.
     */
    public static void deleteSyncAccountMember(HandlerInfo handlerInfo) {
        try
        {
            if( isTempUser(handlerInfo.getURI()) )
            {
                return;
            }
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember sorgMem = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember) handlerInfo.getMessage();
            if(sorgMem == null)
            {
                LOGGER.log(Level.WARNING, "ServiceOrgMember not valid while Deleting AccountMember/ExternalMember");
                return;
            }
            int sorgOrgType = sorgMem.getParent().getOrgType();
            String zsoid = sorgMem.getParent().getZsoid();
            int subOrgType = sorgMem.getParent().getSubOrgType();

            String zuid = sorgMem.getZuid();
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration) RestProtoUtil.GET(AccountsInternal.getServiceOrgConfigurationURI(sorgOrgType, zsoid, subOrgType,AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
            if (conf != null) {
                String polVal = conf.getConfigValue();
                String[] apps = polVal.split(",");
                for (String app : apps) {
                    String[] appDetails= app.split("--");
                    int orgType = Integer.parseInt(appDetails[0]);
                    String zaaid = appDetails[1];
                    AccountsInternalConst.OrgTypeDetail otd =  ServiceOrgUtil.getconvertedOrgTypeDetails(orgType);
                    if(otd == null)
                    {
                        //OrgType not supported
                        LOGGER.log(Level.INFO, "Invalid OrgType while Delete synced AccountMember/External Member, OrgType:: {0}", new Object[]{orgType});
                        continue;
                    }
                    String appName = otd.getServiceOrgType().getServiceName();
                    if(!otd.isExternalUserSupportAdded())
                    {
                        //Sync Dont support for the Service Type
                        LOGGER.log(Level.INFO, "ServiceOrg Sync Not supported for the OrgType :: {0} , ServiceName :: {1} , ZAAID :: {2}", new Object[]{orgType, appName, zaaid});
                        continue;
                    }
                    int orgOrgType = otd.getParentOrgType();
                    boolean isExternalUser = false; 
                    String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
                    if(zaid == null)
                    {
                        LOGGER.log(Level.INFO, "AppAccount ZAID is null while Delete synced AccountMember/External Member, ZAAID :: {0} , ServiceType :: {1}", new Object[]{zaaid, orgType});
                        continue;
                    }
                    String userZAID = RestProtoUtil.getZAIDFromZUID(zuid);
                    if(userZAID == null)
                    {
                        LOGGER.log(Level.INFO, "User ZAID is null while Delete synced AccountMember/External Member, ZUID :: {0} , ServiceType :: {1} , ServiceName :: {2}", new Object[]{zuid, orgType, appName});
                        continue;
                    }
                    //a user from another account than the AppAccount's is an external user
                    if (!zaid.equalsIgnoreCase(userZAID)) {
                        isExternalUser = true;
                    }

                    URI memberURI = null;
                    if(isExternalUser)
                    {
                        memberURI = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType, zuid);
                    }else{
                        memberURI = Accounts.getAccountMemberURI(zaid, zaaid, orgType, zuid);
                    }

                    if (memberURI != null) {
                        RestProtoUtil.DELETE(memberURI);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error While Deleting synced AccountMember/External Member", e);
        }
    }
    /**
     * Mirrors a member's removal into each service org listed in AUTO_PROVISION_SERVICEORG_ID. It
     * runs on DELETE, and on PUT only when the new status column value is 3, never for temp users.
     * An entry whose type does not resolve is logged. Only services where isSorgRoleUpdateNeeded
     * holds are changed, and a failure on one entry is logged while the loop continues.
     */
    public static void deleteInSyncSorgMember(HandlerInfo handlerInfo) {
        if(isTempUser(handlerInfo.getURI()) || ((handlerInfo.getOperationType() == Transferer.Method.PUT) && (((Integer) handlerInfo.getColumnValue()).intValue() != 3)  ))
        {
            return;
        }
        try
        {
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember som = null;
            boolean isPutMethod = false;
            if(handlerInfo.getOperationType() == Transferer.Method.DELETE){
                som = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember) handlerInfo.getMessage();
            }else{
                // On PUT the old message supplies the ZUID and parent ids of the member before the
                // change.
                som = ((AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember)handlerInfo.getOldMessage());
                isPutMethod = true;
            }
            String zuid = som.getZuid();
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration) RestProtoUtil.GET(AccountsInternal.getServiceOrgConfigurationURI(som.getParent().getOrgType(), som.getParent().getZsoid(), som.getParent().getSubOrgType(),AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()));
            if (conf != null) {
                String polVal = conf.getConfigValue();
                String[] apps = polVal.split(",");
                for (String app : apps) {
                    String[] appDetails= app.split("--");
                    String zsoid = appDetails[1];
                    int orgType = Integer.parseInt(appDetails[0]);
                    AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(orgType, true, false);
                    if(ot != null)
                    {
                        String serviceName = ot.getServiceName();
                        //On PUT the synced member's status is set to 3, otherwise it is deleted
                        if(com.zoho.accounts.internal.util.Util.isSorgRoleUpdateNeeded(serviceName))
                        {
                            try{
                                // getconvertedOrgType gives the org type under which the target
                                // service org is stored.
                                int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
                                if(isPutMethod)
                                {
                                    AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember serviceOrgMember = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setIsActive(3).build();
                                    RestProtoUtil.PUT(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, zuid), serviceOrgMember);   
                                }else{
                                    AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, zuid).DELETE();
                                }
                            } catch (Exception e) {
                                LOGGER.log(Level.WARNING, "Exception while syncing user role", e);
                            }
                        }
                    }
                    else
                    {
                        LOGGER.log(Level.INFO, "Unable to remove member {0} from {1}. Invalid Config.", new Object[]{zuid, app});				
                    }
                }
            }
        }
        catch(Exception e) {
            LOGGER.log(Level.INFO, "Exception while Deleting sorgMember sync" , e);
        }
    }

    /**
     * On sub service deletion, removes its temp access rows of the same sub org type under the
     * parent org; a ResourceException is logged at INFO.
     */
    public static void deleteTempAccess(HandlerInfo handlerInfo) {
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService sub = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService) handlerInfo.getMessage();
        Criteria crit = new Criteria(AccountsInternal.RESOURCE.SERVICEORGTEMPACCESS.SUB_ORG_TYPE, sub.getSubOrgType());
        try {
            AccountsInternal.getServiceOrgTempAccessURI(sub.getParent().getOrgType(), sub.getParent().getZsoid())
                    .getQueryString().setCriteria(crit).build().DELETE();
        }
        catch(ResourceException e) {
            LOGGER.log(Level.INFO,"Exception when deleting temp access row", e);
        }
    }

    /**
     * Keeps temporary members apart from normal requests. Without temp_user, neither the row nor
     * the previous row may have user type 6 (TEMP102). With temp_user on POST, a sub service that
     * already has a type-6 member rejects another (TEMP104), so only one is added at a time
     * through this path.
     */
    public static Row validateTempUser(HandlerInfo handlerInfo) throws Exception
    {
        Row memberRow = handlerInfo.getRow();
        if(!isTempUser(handlerInfo.getURI())){
            AccountsDataObject.IAMServiceOrgMember som = new AccountsDataObject.IAMServiceOrgMember(memberRow);
            Integer type=som.getUserType();
            // user type 6 marks a temporary user
            if (type != null && type==6)
            {
                throw new IAMException(IAMException.IAMErrorCode.TEMP102);
            }
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember oldMember=(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember) handlerInfo.getOldMessage();
            if(oldMember!=null && oldMember.getUserType()==6){
                throw new IAMException(IAMException.IAMErrorCode.TEMP102);
            }
        }else{
            if (handlerInfo.getOperationType () == Transferer.Method.POST ){
                AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
                AccountsDataObject.IAMServiceOrgSubService subServiceOrg = new AccountsDataObject.IAMServiceOrgSubService(ado.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(), memberRow));
                AccountsDataObject.IAMServiceOrg serviceOrg=new AccountsDataObject.IAMServiceOrg(ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), subServiceOrg.getRow()));
                AccountsDataObject.IAMServiceOrgType serviceOrgType=new AccountsDataObject.IAMServiceOrgType(ado.getRow(AccountsInternal.RESOURCE.SERVICEORGTYPE.sqlname(),serviceOrg.getRow()));
                long count=0;
                try
                {
                    // Counts members of user type 6 in the same sub service.
                    count=AccountsInternal.getServiceOrgMemberURI(serviceOrgType.getOrgType(),serviceOrg.getZsoid(),subServiceOrg.getSubOrgType()).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.USER_TYPE,6)).build().COUNT();
                }
                catch(ResourceException re){
                    // A failed count is rethrown as an IAMException that carries the resource
                    // error's code and message.
                    throw new IAMException(re.getErrorCodeObj().getErrorCode(), re.getErrorMessage());
                }
                if(count>0){
                    throw new IAMException(IAMException.IAMErrorCode.TEMP104);
                }
            }
        }
        return memberRow;

    }
     /**
      * When a temp access row is deleted, deletes every member of user type 6 in the same sub
      * service; failures are logged.
      */
     public static void handleDeleteTempAccess(HandlerInfo handlerInfo){
            AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess tempAccess = (AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess) handlerInfo.getMessage();
            Criteria crit = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.USER_TYPE, 6);
            try {
                AccountsInternal.getServiceOrgMemberURI(tempAccess.getParent().getOrgType(), tempAccess.getZsoid(), tempAccess.getSubOrgType())
                        .getQueryString().setCriteria(crit).build().DELETE();
            }
            catch(ResourceException re){
                LOGGER.log(Level.WARNING,"Exception when removing temp users", re);
            }
     }

    /**
     * Delegates the phone number push for the service org's CRM sales account.
     */
    public static void syncPhoneNoToCRMSalesAccount(HandlerInfo handlerInfo) {
        com.zoho.accounts.internal.util.Util.pushPhoneNumberToCRMServiceOrg(handlerInfo);
    }

    /**
     * Delegates the org name push for the service org's CRM sales account.
     */
    public static void syncOrgNameToCRMSalesAccount(HandlerInfo handlerInfo) {
        com.zoho.accounts.internal.util.Util.pushOrgNameToCRMServiceOrg(handlerInfo);
    }

    /**
     * Skipped when the URI marks a service migration.
     */
    public static void pushDatatoCRM(HandlerInfo handlerInfo) {
        if (!HandlerUtil.isServiceMigration(handlerInfo.getURI())) {
            com.zoho.accounts.internal.util.Util.pushServiceOrgDataToCRM(handlerInfo);
        }
    }

    /**
     * When a service org is deleted, deletes the production-ZSOID rows whose PRODUCTION_ZSOID is
     * this org, under the parent org type.
     */
    public static void deleteProductionZSOID(HandlerInfo handlerInfo) throws Exception {
        AccountsInternalProto.ServiceOrgType.ServiceOrg sorg = (AccountsInternalProto.ServiceOrgType.ServiceOrg)handlerInfo.getMessage();
        Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGPRODUCTIONZSOID.PRODUCTION_ZSOID,sorg.getZsoid());
        AccountsInternal.getServiceOrgProductionZSOIDURI(sorg.getParent().getOrgType()).getQueryString().setCriteria(criteria).build().DELETE();
    }

     /**
      * When an invitation row is written and SORG_INVITED_RESOURCE_ENABLED is "true" for the
      * service, posts an invited-org record. The record carries email, org id, sub org type,
      * status and active flag, under the converted org type. Failures are logged with the ZSOID
      * and email.
      */
     public static void syncServiceOrgInviteToInvitedDetails(HandlerInfo handlerInfo) throws Exception {
        AccountsDataObject.IAMServiceOrgInvitation serviceOrgInvitation = new AccountsDataObject.IAMServiceOrgInvitation(handlerInfo.getRow());
        if(serviceOrgInvitation != null){
            String zsoid = null;
            try{
                AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
                Row soRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname());
                AccountsDataObject.IAMServiceOrg serviceOrg = new AccountsDataObject.IAMServiceOrg(soRow);
                zsoid = serviceOrg.getZsoid();
                Row sosubRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname());
                AccountsDataObject.IAMServiceOrgSubService subService = new AccountsDataObject.IAMServiceOrgSubService(sosubRow);
                int sorgType = subService.getSubOrgType();

                String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(sorgType, true, true);
                if("true".equals(AccountsInternalConst.ServiceSpecificConfigurations.SORG_INVITED_RESOURCE_ENABLED.getValue(serviceName))) {
                    AccountsInternalProto.ServiceOrgType.InvitedOrgDetails.Builder iodBuilder = AccountsInternalProto.ServiceOrgType.InvitedOrgDetails.newBuilder().setEmailId(serviceOrgInvitation.getEmailId()).setOrgId(String.valueOf(serviceOrg.getZsoid()));
                    iodBuilder.setOrgType(sorgType).setStatus(serviceOrgInvitation.getStatus()).setIsActive(serviceOrgInvitation.getIsActive());

                    RestProtoUtil.POST(AccountsInternal.getInvitedOrgDetailsURI(ServiceOrgUtil.getconvertedOrgType(sorgType), zsoid), iodBuilder.build());
                }
            }
            catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception during set InvitedOrgDetails for {0} - EmailId {1}, ex - {2}", new Object[]{zsoid, serviceOrgInvitation.getEmailId(), e});
            }
        }
    }

    /**
     * Keeps the invited-org records in step with an invitation. On PUT the new status column value
     * is written to the records matching the invitation email; otherwise they are deleted. The
     * invitation comes from the old message on PUT and the current message on other operations.
     */
    public static void synServiceOrgInvitationStatus(HandlerInfo handlerInfo) throws Exception {
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation sorgInv = null;
        Message message = handlerInfo.getOperationType() == Transferer.Method.PUT ? handlerInfo.getOldMessage() : handlerInfo.getMessage();
        if(message != null){
            sorgInv = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation) message;
            try{
                String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(sorgInv.getParent().getSubOrgType(), true, true);

                if("true".equals(AccountsInternalConst.ServiceSpecificConfigurations.SORG_INVITED_RESOURCE_ENABLED.getValue(serviceName))) {
                    URI uri = AccountsInternal.getInvitedOrgDetailsURI(sorgInv.getParent().getOrgType(), sorgInv.getParent().getZsoid()).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.INVITEDORGDETAILS.EMAIL_ID, sorgInv.getEmailId())).build();

                    if(handlerInfo.getOperationType() == Transferer.Method.PUT) {
                        int status = (Integer) handlerInfo.getColumnValue();
                        AccountsInternalProto.ServiceOrgType.InvitedOrgDetails.Builder iodBuilder = AccountsInternalProto.ServiceOrgType.InvitedOrgDetails.newBuilder().setStatus(status);
                        RestProtoUtil.PUT(uri, iodBuilder.build());
                    } else {
                        RestProtoUtil.DELETE(uri);
                    }
                }
            }
            catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while {0} InvitedOrgDetails for {1} - EmailId {2}, ex - {3}", new Object[]{handlerInfo.getOperationType(), sorgInv.getParent().getZsoid(), sorgInv.getEmailId(), e});
            }
        }else{
            LOGGER.log(Level.INFO, "Message Object not found");
        }
    }

     /**
      * Writes the new active column value to the invited-org records matching the invitation email
      * when the invited resource feature is enabled for the service; failures are logged.
      */
     public static void updateServiceOrgInvitationState(HandlerInfo handlerInfo) throws Exception {
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation sorgInv = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation) handlerInfo.getOldMessage();
        try{
            String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(sorgInv.getParent().getSubOrgType(), true, true);

            if("true".equals(AccountsInternalConst.ServiceSpecificConfigurations.SORG_INVITED_RESOURCE_ENABLED.getValue(serviceName))) {
                URI uri = AccountsInternal.getInvitedOrgDetailsURI(sorgInv.getParent().getOrgType(), sorgInv.getParent().getZsoid()).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.INVITEDORGDETAILS.EMAIL_ID, sorgInv.getEmailId())).build();
                int value = (Integer) handlerInfo.getColumnValue();
                AccountsInternalProto.ServiceOrgType.InvitedOrgDetails.Builder iodBuilder = AccountsInternalProto.ServiceOrgType.InvitedOrgDetails.newBuilder().setIsActive(value);
                RestProtoUtil.PUT(uri, iodBuilder.build());
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while {0} InvitedOrgDetails for {1} - EmailId {2}, ex - {3}", new Object[]{handlerInfo.getOperationType(), sorgInv.getParent().getZsoid(), sorgInv.getEmailId(), e});
        }
    }

    /**
     * Copies a renamed org's name into its partner record's display name when partners are allowed
     * for the org type. A ResourceException with code A102 is ignored silently, and other
     * ResourceExceptions are logged.
     */
    public static void syncOrgNameToPartnerZID(HandlerInfo handlerInfo){
        AccountsInternalProto.ServiceOrgType.ServiceOrg sorg = (AccountsInternalProto.ServiceOrgType.ServiceOrg)handlerInfo.getOldMessage();
        String orgName = (String)handlerInfo.getColumnValue();
        try {
            if(ServiceOrgUtil.isPartnerAllowed(sorg.getParent().getOrgType(), "sorg")){
                AccountsInternal.getPartnerZAAIDURI(sorg.getParent().getOrgType(), sorg.getZsoid()).PUT(AccountsInternalProto.ServiceOrgType.PartnerZAAID.newBuilder().setDisplayName(orgName).build());
            }
        }
        catch(ResourceException re){
            if(re.getErrorCodeObj() != ResourceException.ResourceErrorCode.A102){
                LOGGER.log(Level.WARNING,"Exception while updating display name", re);
            }
        }
    }

    /**
     * Outside user migration, queues a deletion notice for the org. The notice goes to the ZAID of
     * the org type's converted detail with a fixed control query string. Unknown org types send
     * nothing.
     */
    public static void notifyServiceOrgDeletion(HandlerInfo handlerInfo) throws Exception {
        if (!HandlerUtil.isUserMigration(handlerInfo.getURI())) {
            String controlQueryString = "&userdb=DELETE&type=serviceorgdelete";

            AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg=(AccountsInternalProto.ServiceOrgType.ServiceOrg)handlerInfo.getMessage();
            int orgType=serviceOrg.getParent().getOrgType();
            String zsoid=serviceOrg.getZsoid();
            AccountsInternalConst.OrgTypeDetail typeDetail = ServiceOrgUtil.getconvertedOrgTypeDetails(orgType);

            if (typeDetail != null) {
                UserUpdateDispatcher.enQ(typeDetail.getZaid(), orgType, zsoid, controlQueryString, ServiceOrgUtil.getServiceNameFromOrgType(orgType, false));
            }
        }
    }

    /**
     * On service org deletion, deletes the OAuth app group whose id is "<orgType>-<ZSOID>" when
     * the parent type is a service org type. Example: type 12 and ZSOID 345 give the group id
     * "12-345". Errors are logged at SEVERE, and the row is returned either way.
     */
    public static Row handleDeleteAccount(HandlerInfo handlerInfo) throws Exception {
        AccountsInternalProto.ServiceOrgType.ServiceOrg sOrg = (AccountsInternalProto.ServiceOrgType.ServiceOrg) handlerInfo.getMessage();
        try {
        	AccountsConstants.OrgType oType = AccountsConstants.OrgType.valueOf(sOrg.getParent().getOrgType(),false,true, true);
			if( oType != null && oType.isServiceOrg() ){
                StringBuilder groupId = new StringBuilder();
                groupId.append(sOrg.getParent().getOrgType()).append('-').append(sOrg.getZsoid());
                OAuthResourceProto.OAuthAppGroup appGroup = OAuthResource.getOAuthAppGroupURI(groupId.toString()).GET();
                if(appGroup != null){
                	OAuthDBUtil.deleteOAuthAppGroup(appGroup);
                }
            }
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while deleting oauth group for deleted ",e);
		}
        return handlerInfo.getRow();
    }

    /**
     * Same as handleDeleteAccount for a sub service, but the group id is built from the sub org
     * type and the parent ZSOID.
     */
    public static Row handleOAuthDeletion(HandlerInfo handlerInfo) throws Exception {
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService sOrg = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService) handlerInfo.getMessage();
        try {
            AccountsConstants.OrgType oType = AccountsConstants.OrgType.valueOf(sOrg.getParent().getOrgType(),false,true, true);
            if( oType != null && oType.isServiceOrg() ){
                StringBuilder groupId = new StringBuilder();
                groupId.append(sOrg.getSubOrgType()).append('-').append(sOrg.getParent().getZsoid());
                OAuthResourceProto.OAuthAppGroup appGroup = OAuthResource.getOAuthAppGroupURI(groupId.toString()).GET();
                if(appGroup != null){
                    OAuthDBUtil.deleteOAuthAppGroup(appGroup);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while deleting oauth group for deleted ",e);
        }
        return handlerInfo.getRow();
    }

    /**
     * Uses the old message for the org identity and the column value for the new status. The group
     * id is "<orgType>-<ZSOID>" of the parent, not the sub org type used by handleOAuthDeletion.
     * Errors are logged at SEVERE.
     */
    public static void handleOrgOAuthClientStatus(HandlerInfo handlerInfo) throws Exception {
        int sOrgStatus = (Integer) handlerInfo.getColumnValue();
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService sOrg = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService) handlerInfo.getOldMessage();
        int clientStatus = -1;
        try {
            // map the sub service status to an OAuth client status; status 2 drops the app group instead
            switch(sOrgStatus) {
                case 0:
                    clientStatus = 3;
                    break;
                case 1:
                    clientStatus = 1;
                    break;
                case 2:
                    StringBuilder groupId = new StringBuilder();
                    groupId.append(sOrg.getParent().getOrgType()).append('-').append(sOrg.getParent().getZsoid());
                    OAuthResourceProto.OAuthAppGroup appGroup = OAuthResource.getOAuthAppGroupURI(groupId.toString()).GET();
                    if(appGroup != null) {
                        OAuthDBUtil.deleteOAuthAppGroup(appGroup);
                    }
                    break;
                default:
            }
            if(clientStatus != -1) {
                StringBuilder groupId = new StringBuilder();
                groupId.append(sOrg.getParent().getOrgType()).append('-').append(sOrg.getParent().getZsoid());
                OAuthResourceProto.OAuthAppGroup appGroup = OAuthResource.getOAuthAppGroupURI(groupId.toString()).GET();
                if(appGroup != null) {
                    // CREATED_TIME greater than or equal to 0 acts as a match-all criteria, so
                    // every client of the group is fetched and then updated one by one.
                    OAuthResourceProto.OAuthAppGroup.OAuthClient[] clients = OAuthResource.getOAuthClientURI(groupId.toString()).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.CREATED_TIME, Criteria.Comparator.GREATER_EQUALS, 0)).build().GETS();
                    if(clients != null) {
                        for (OAuthResourceProto.OAuthAppGroup.OAuthClient client : clients) {
                            OAuthResource.getOAuthClientURI(client.getParent().getOauthAppGroupId(), client.getClientId()).PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder().setStatus(clientStatus).build());
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while updating org oauth client status on serviceorg status change ", e);
        }
    }

	/**
	 * Row handler for sub service info writes that acts only when IS_PAYLOAD_ENCRYPTED was
	 * modified. Value 1 generates a new hash unless skip.payload.hash.generation is "true", value
	 * 0 clears the hash, and other values leave it. Errors are logged at SEVERE, and the row is
	 * returned in every case.
	 */
	public static Row generatePayLoadHash(HandlerInfo handlerInfo) {
	IAMServiceOrgSubServiceInfo subServiceInfo = new IAMServiceOrgSubServiceInfo(handlerInfo.getRow());
	try {
		if (!handlerInfo.isColumnModifiedInRowObject(RESOURCE.SERVICEORGSUBSERVICEINFO.IS_PAYLOAD_ENCRYPTED.name())) {
			return subServiceInfo.getRow();
		}
		if(subServiceInfo.getIsPayloadEncrypted() == 1) {
	        if ("true".equals(handlerInfo.getURI().getAttribute("skip.payload.hash.generation"))) {
	            return subServiceInfo.getRow();
	        }
			AccountsDataObject dataObject = (AccountsDataObject) handlerInfo.getDataObject();
			Row serviceOrgRow = dataObject.getRow(RESOURCE.SERVICEORG.sqlname());
			IAMServiceOrg serviceOrg = new IAMServiceOrg(serviceOrgRow);
			String timeStamp = String.valueOf(System.currentTimeMillis());
			// The hash input is the ZSOID, the current time in milliseconds and a random code, so
			// each generation gives a different value.
			String[] inputs = new String[] {
					serviceOrg.getZsoid(),
					timeStamp,
					Generator.RandomCode.generate()
			};
			String shaHash = CodecUtil.sha512UsingBase64(inputs);
			// Characters outside A-Z, a-z and 0-9, such as the Base64 "+", "/" and "=", are
			// stripped, and the result is cut to at most 100 characters.
			shaHash = shaHash.replaceAll("[^a-zA-Z0-9]", "");
			int maxLength = 100;
			if(maxLength < shaHash.length()) {
				shaHash = shaHash.substring(0, maxLength);
			}
			subServiceInfo.setPayloadEncryptionHash(shaHash);
		} else if (subServiceInfo.getIsPayloadEncrypted() == 0) {
			subServiceInfo.setPayloadEncryptionHash(null);
		}
	}
	catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while updating payLoad encryption ", e);
	}
	return subServiceInfo.getRow();
	}

	/**
	 * Post handler for the parent link; shares syncBunldeApp with the directory handler.
	 */
	public static void handleParentAccountPostHandler(HandlerInfo handlerInfo) {
		syncBunldeApp(handlerInfo, false);
	}

	/**
	 * Post handler for the directory link.
	 */
	public static void handleDirectoryAccountPostHandler(HandlerInfo handlerInfo) {
		syncBunldeApp(handlerInfo, true);
	}

	/**
	 * After a parent or directory link changes, updates the bundle's child list. Unchanged links
	 * return early. When the new id is not a valid ZID, the old message's id names the bundle and
	 * the child is removed from it; otherwise the child is added to the new bundle. Parent types
	 * go through getconvertedOrgType, while directories use the DIRECTORY type.
	 */
	public static void syncBunldeApp(HandlerInfo handlerInfo, boolean isDirectory) {
		if (!HandlerUtil.isUserMigration(handlerInfo.getURI())) {
			Row row = handlerInfo.getRow();
			try {
				ServiceOrgSubService oldSorgSub = (ServiceOrgSubService) handlerInfo.getOldMessage();
				IAMServiceOrgSubService sOrgSub = new IAMServiceOrgSubService(row);
				if (isDirectory && sOrgSub.getDirectoryZaaid().equals(oldSorgSub.getDirectoryZaaid())) {
					return;
				}
				// For parent links, a change of parent org type alone also triggers the sync.
				if (!isDirectory && sOrgSub.getParentZaaid().equals(oldSorgSub.getParentZaaid()) && sOrgSub.getParentOrgType() == oldSorgSub.getParentOrgType()) {
					return;
				}
				AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
				IAMServiceOrg serviceOrg = new IAMServiceOrg(adO.getRow(RESOURCE.SERVICEORG.sqlname(), row));
				boolean isAssociating = true;
				int orgType;
				String bundleZid = null;
				String childZid = serviceOrg.getZsoid();
				int childOrgType = sOrgSub.getSubOrgType();
				orgType = -1;
				if (isDirectory) {
					orgType = OrgType.DIRECTORY.getType();
					bundleZid = sOrgSub.getDirectoryZaaid();
					// An invalid new directory id means the link was removed, so the old id names
					// the bundle to leave.
					if (!IAMUtil.isValidZid(bundleZid)) {
						bundleZid = ((ServiceOrgSubService) handlerInfo.getOldMessage()).getDirectoryZaaid();
						isAssociating = false;
					}
				} else {
					bundleZid = sOrgSub.getParentZaaid();
					if (!IAMUtil.isValidZid(bundleZid)) {
						ServiceOrgSubService msg = (ServiceOrgSubService) handlerInfo.getOldMessage();
						bundleZid = msg.getParentZaaid();
						orgType = msg.getParentOrgType();
						isAssociating = false;
					} else {
						orgType = sOrgSub.getParentOrgType();
					}
					orgType = ServiceOrgUtil.getconvertedOrgType(orgType);
				}
				AppModelUtil.addChildZIDToBundle(orgType, bundleZid, childOrgType, childZid, isAssociating);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception when syncing bundle child list", e);
			}
		}
	}

	/**
	 * Keeps the member-role rows in line with the member's user_role column. It is skipped for
	 * user migration, when skip.sync.memberrole.to.zarid is "true", and for user type 4. The role
	 * maps to a ZARID through getEquivalentZARID, and that role row is created or updated with
	 * POSTonPUT. On PUT the role row of the old user_role is then deleted. A role without a ZARID
	 * is logged and nothing changes.
	 */
	public static void syncMemberRoleToZarid(HandlerInfo handlerInfo) throws Exception {
		try {
			if (HandlerUtil.isUserMigration(handlerInfo.getURI()) || "true".equals(handlerInfo.getURI().getAttribute("skip.sync.memberrole.to.zarid"))) {
				return;
			}
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			Row somRow = handlerInfo.getRow();
			IAMServiceOrgMember member = new IAMServiceOrgMember(somRow);
			if(member.getUserType() == 4) {
				return;
			}
			IAMServiceOrgSubService subService = new IAMServiceOrgSubService(ado.getRow(RESOURCE.SERVICEORGSUBSERVICE.sqlname(), somRow));
			IAMServiceOrg serviceOrg = new IAMServiceOrg(ado.getRow(RESOURCE.SERVICEORG.sqlname(), subService.getRow()));
			IAMServiceOrgType serviceorgType = new IAMServiceOrgType(ado.getRow(RESOURCE.SERVICEORGTYPE.sqlname(), serviceOrg.getRow()));
			int orgOrgType = serviceorgType.getOrgType();
			int subOrgType = subService.getSubOrgType();
			String zsoid = serviceOrg.getZsoid();
			String zuid = member.getZuid();
			int role = member.getUserRole();
			String zarid = ServiceOrgUtil.getEquivalentZARID(subOrgType, role);
			if (!IAMUtil.isValid(zarid)) {
				LOGGER.log(Level.WARNING, "@@@SO-CROLES Invalid ZARID for user_role::{0}, orgtype::{1}, zsoid::{2}, zuid::{3}", new Object[] { role, subOrgType, zsoid, zuid });
				return;
			}
			Method method = handlerInfo.getOperationType();
			ServiceOrgMemberRole somRole = ServiceOrgMemberRole.newBuilder()
					.setZarid(zarid)
					.build();
			RestProtoUtil.POSTonPUT(AccountsInternal.getServiceOrgMemberRoleURI(orgOrgType, zsoid, subOrgType, zuid, zarid), somRole);
			// Only PUT has an old role to remove; POST ends after adding.
			if (method != Method.PUT) {
				return;
			}
			ServiceOrgMember oldMember = (ServiceOrgMember) handlerInfo.getOldMessage();
			int oldRole = oldMember.getUserRole();
			String oldZarid = ServiceOrgUtil.getEquivalentZARID(subOrgType, oldRole);
			if (IAMUtil.isValid(oldZarid)) {
				RestProtoUtil.DELETE(AccountsInternal.getServiceOrgMemberRoleURI(orgOrgType, zsoid, subOrgType, zuid, oldZarid));
				return;
			}
			LOGGER.log(Level.WARNING, "@@@SO-CROLES Invalid ZARID for user_role::{0}, orgtype::{1}, zsoid::{2}, zuid::{3}", new Object[] { role, subOrgType, zsoid, zuid });
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "@@@SO-CROLES Exception while sync member role to ZARID. ", e);
		}
	}

	/**
	 * Validates a member role's ZARID column against the roles valid for the sub org type; user
	 * migration and type-4 members skip it. An invalid role raises AA105, which is rethrown only
	 * when throw.ex.on.invalid.sorg.zarid is true; otherwise it is logged and the value is
	 * accepted. Any other exception is logged and rethrown.
	 */
	public static void checkZARID(HandlerInfo handlerInfo) throws Exception {
		if (HandlerUtil.isUserMigration(handlerInfo.getURI())) {
			return;
		}
		String zarid = null;
		int subOrgType = -1;
		try {
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			IAMServiceOrgMemberRole memberRoleRow = new IAMServiceOrgMemberRole(handlerInfo.getRow());
			IAMServiceOrgMember memberRow = new IAMServiceOrgMember(ado.getRow(RESOURCE.SERVICEORGMEMBER.sqlname(), memberRoleRow.getRow()));
			if(memberRow.getUserType() == 4) {
				return;
			}
			IAMServiceOrgSubService subservice = new IAMServiceOrgSubService(ado.getRow(RESOURCE.SERVICEORGSUBSERVICE.sqlname(), memberRow.getRow()));
			subOrgType = subservice.getSubOrgType();
			zarid = (String) handlerInfo.getColumnValue();
			if (!ServiceOrgUtil.isValidRoleForSorg(subOrgType, zarid)) {
				throw new IAMException(IAMException.IAMErrorCode.AA105);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "@@@SO-CROLES Exception while validating ZARID::{0}, org_type::{1}, ex::{2}", new Object[] { zarid, subOrgType, e });
			if (e instanceof IAMException && ((IAMException) e).getErrorCodeObj() == IAMException.IAMErrorCode.AA105) {
				if (!(Boolean) AccountsConfiguration.getConfigurationTyped("throw.ex.on.invalid.sorg.zarid", false)) {
					return;
				}
			}
			throw e;
		}
	}

	/**
	 * When a sub service's account status changes to a different value, reports the new status to
	 * the CRM sales account; errors are logged at SEVERE.
	 */
	public static void handleAccountStatus(HandlerInfo handlerInfo) throws Exception {
	try {
	int newStatus = (int)handlerInfo.getColumnValue();
		ServiceOrgSubService serviceOrgSubService = (ServiceOrgSubService)handlerInfo.getOldMessage();
		String zsoid = serviceOrgSubService.getParent().getZsoid();
		// Nothing is sent when the status is unchanged or the old message lacks a valid ZSOID.
		if(IAMUtil.isValid(zsoid) && IAMUtil.isValid(serviceOrgSubService) && serviceOrgSubService.getAccountStatus() != newStatus)
			{
				syncStatusToCRM(serviceOrgSubService.getSubOrgType(), Long.valueOf(zsoid),newStatus);
			}
		}
		catch(Exception e){
		LOGGER.log(Level.SEVERE, "Exception in handleAccountStatus", e);
		}
	}
	
	/**
	 * Translates the status to text: 0 gives "In Active", 1 "Active", 2 and 4 "Closed", 5
	 * "Paused", and other values send nothing. The text is written as Account_Status into the
	 * POTENTIALS module record of the org.
	 */
	private static void syncStatusToCRM(int orgType, long zsoid , int newStatus) throws Exception{
	
	try
	{
		String status=null;
		switch (newStatus) 
		{
			case 0:
				 status = "In Active";
			break;
			case 1:
				 status = "Active";
			break;
			case 2:
			case 4:
				status = "Closed";
			break;
			case 5:
				status = "Paused";
			break;
			default:
		}
		
		if(IAMUtil.isValid(status)){
		
			JSONObject dealData = new JSONObject(); 
			dealData.put("Account_Status", status);
			Util.serviceOrgAPI.updateFieldsToCRMsalesAccount(orgType,zsoid,CRMASalesAccountModule.POTENTIALS.dbValue(),dealData);
		
		}
	}catch(Exception e)
	{
		LOGGER.log(Level.SEVERE, "Exception when updating ServiceOrg status to CRM", e);
	}
	}

	/**
	 * The old partner id comes from the old message, and the delete is limited by criteria to that
	 * PARENT_ZID under the org's type and ZSOID. User migration skips this, and failures are
	 * logged at SEVERE.
	 */
	public static void handlePartnerZid(HandlerInfo handlerInfo) {
		if (!HandlerUtil.isUserMigration(handlerInfo.getURI())) {
			String parentZid = (String) handlerInfo.getColumnValue();
			// Only a value of "-1" unlinks the partner; then the old partner's entries are deleted
			if(!IAMUtil.isValid(parentZid) || !"-1".equals(parentZid)) {
				return;
			}
			int orgType = -1;
			String zsoid = null;
			try {
				ServiceOrgSubServiceInfo subServiceInfo = (ServiceOrgSubServiceInfo) handlerInfo.getOldMessage();
				zsoid = subServiceInfo.getParent().getZsoid();
				orgType = subServiceInfo.getParent().getOrgType();
				Criteria criteria = new Criteria(RESOURCE.PARTNERZAAID.PARENT_ZID, subServiceInfo.getPartnerZid());
				AccountsInternal.getPartnerZAAIDURI(orgType, zsoid).getQueryString().setCriteria(criteria).build().DELETE();
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception when syncing partner zid :: type - {0}, zsoid - {1}, partnerZid - {2}, ex - {3}",
						new Object[] { orgType, zsoid, parentZid, e.getMessage() });
			}
		}
	}
	
	/**
	 * Outside user migration, mirrors the production ZID column. "-1" deletes this org's
	 * production-ZSOID link, while any other valid value posts a link from that production id to
	 * this ZSOID under the converted sub org type. Invalid values do nothing, and failures are
	 * logged.
	 */
	public static void handleProductionZid(HandlerInfo handlerInfo) {
		if (!HandlerUtil.isUserMigration(handlerInfo.getURI())) {
			String productionZid = (String) handlerInfo.getColumnValue();
			if(!IAMUtil.isValid(productionZid)) {
				return;
			}
			
			int orgType = -1;
			String zsoid = null;
			
			try {
				AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
				IAMServiceOrgSubService serviceOrgSubService = new IAMServiceOrgSubService(ado.getRow(RESOURCE.SERVICEORGSUBSERVICE.sqlname()));
				IAMServiceOrg serviceOrg = new IAMServiceOrg(ado.getRow(RESOURCE.SERVICEORG.sqlname()));
				
				orgType = ServiceOrgUtil.getconvertedOrgType(serviceOrgSubService.getSubOrgType());
				zsoid = serviceOrg.getZsoid();
				
				if("-1".equals(productionZid)) {
					AccountsInternal.getServiceOrgProductionZSOIDURI(orgType, zsoid).DELETE();
				} else {
					ServiceOrgProductionZSOID prodZID = ServiceOrgProductionZSOID.newBuilder()
							.setProductionZsoid(productionZid)
							.setSubZsoid(zsoid)
							.build();
					AccountsInternal.getServiceOrgProductionZSOIDURI(orgType).POST(prodZID);
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception when syncing ProductionZid :: type - {0}, zsoid - {1}, partnerZid - {2}, ex - {3}",
						new Object[] { orgType, zsoid, productionZid, e.getMessage() });
			}
		}
	}

	/**
	 * When the sub service owner column changes to a different valid ZUID, reports the old and new
	 * owner for CRM sync. An invalid new value or old message does nothing, and errors are logged
	 * at SEVERE.
	 */
	public static void handleOwnerChange(HandlerInfo handlerInfo) throws Exception {
		try {
			String newOwnerZuid = (String) handlerInfo.getColumnValue();
			if(!IAMUtil.isValid(newOwnerZuid)) {
					return;
			}
			ServiceOrgSubService serviceOrgSubService = (ServiceOrgSubService) handlerInfo.getOldMessage();
			if(!IAMUtil.isValid(serviceOrgSubService)) {
				LOGGER.log(Level.WARNING, "Invalid ServiceOrgSubService");
					return;
			}
			String zsoid= serviceOrgSubService.getParent().getZsoid();
			if(IAMUtil.isValid(zsoid) && !newOwnerZuid.equals(serviceOrgSubService.getZuid()) ) {
                syncOwnerChangeToCRM(serviceOrgSubService.getSubOrgType(),Long.valueOf(zsoid),serviceOrgSubService.getZuid(),newOwnerZuid);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in handleOwnerChange", e);
		}
	}
	
	/**
	 * Returns early unless SYNC_OWNER_CHANGE is enabled; otherwise it loads the service org and
	 * sends the owner change notification with both ZUIDs.
	 */
	private static void syncOwnerChangeToCRM(int orgType, long zsoid,String oldOwnerZuid, String newOwnerZuid) throws IAMException {
		if (!CRMPushConfiguration.SYNC_OWNER_CHANGE.isEnabled(true)) {
			return;
		}
		com.adventnet.iam.ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
		CRMPushEventNotifier.getInstance().notifyOwnerChange(serviceOrg,oldOwnerZuid,newOwnerZuid) ;
	}

}

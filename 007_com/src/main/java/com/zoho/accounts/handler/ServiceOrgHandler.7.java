package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.UserUpdateDispatcher;
import com.adventnet.persistence.Row;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handler methods that manage temporary users, CRM sync, invitation state and OAuth groups for service orgs.
 */
public class ServiceOrgHandler {

    private static final Logger LOGGER = Logger.getLogger(ServiceOrgHandler.class.getName());

    /**
     * This deletes every temp access row of the parent org whose sub org type matches this sub
     * service. A failure is only logged at INFO, so the operation still proceeds.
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
     * Outside the temp user path, a row that is or was user type 6 is rejected with TEMP102. On
     * the temp user path, a POST is rejected with TEMP104 when the sub service already holds a
     * type 6 member, so a POST there cannot add a second one. Other operations pass through, and
     * the row is returned unchanged.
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
            // The old message is checked as well, so an update cannot move a row away from type 6.
            // It may be null, hence the guard.
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember oldMember=(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember) handlerInfo.getOldMessage();
            if(oldMember!=null && oldMember.getUserType()==6){
                throw new IAMException(IAMException.IAMErrorCode.TEMP102);
            }
        }else{
            if (handlerInfo.getOperationType () == Transferer.Method.POST ){
                AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
                // These steps walk up from the member row through sub service, service org and org
                // type to build the parent sub service's member URI.
                AccountsDataObject.IAMServiceOrgSubService subServiceOrg = new AccountsDataObject.IAMServiceOrgSubService(ado.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(), memberRow));
                AccountsDataObject.IAMServiceOrg serviceOrg=new AccountsDataObject.IAMServiceOrg(ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), subServiceOrg.getRow()));
                AccountsDataObject.IAMServiceOrgType serviceOrgType=new AccountsDataObject.IAMServiceOrgType(ado.getRow(AccountsInternal.RESOURCE.SERVICEORGTYPE.sqlname(),serviceOrg.getRow()));
                long count=0;
                try
                {
                    count=AccountsInternal.getServiceOrgMemberURI(serviceOrgType.getOrgType(),serviceOrg.getZsoid(),subServiceOrg.getSubOrgType()).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.USER_TYPE,6)).build().COUNT();
                }
                catch(ResourceException re){
                    // The resource error is rethrown as an IAMException that keeps its code and
                    // message.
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
      * This removes every type 6 member of the sub service named by the temp access record.
      * Failures are logged, not rethrown.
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

    public static void syncPhoneNoToCRMSalesAccount(HandlerInfo handlerInfo) {
        com.zoho.accounts.internal.util.Util.pushPhoneNumberToCRMServiceOrg(handlerInfo);
    }

    public static void syncOrgNameToCRMSalesAccount(HandlerInfo handlerInfo) {
        com.zoho.accounts.internal.util.Util.pushOrgNameToCRMServiceOrg(handlerInfo);
    }

    /**
     * Service migration URIs are skipped, so a migration never pushes service org data to CRM.
     */
    public static void pushDatatoCRM(HandlerInfo handlerInfo) {
        if (!HandlerUtil.isServiceMigration(handlerInfo.getURI())) {
            com.zoho.accounts.internal.util.Util.pushServiceOrgDataToCRM(handlerInfo);
        }
    }

    /**
     * This deletes the production ZSOID rows whose PRODUCTION_ZSOID equals this org's zsoid.
     * Unlike most handlers here, a ResourceException propagates to the caller.
     */
    public static void deleteProductionZSOID(HandlerInfo handlerInfo) throws Exception {
        AccountsInternalProto.ServiceOrgType.ServiceOrg sorg = (AccountsInternalProto.ServiceOrgType.ServiceOrg)handlerInfo.getMessage();
        Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGPRODUCTIONZSOID.PRODUCTION_ZSOID,sorg.getZsoid());
        AccountsInternal.getServiceOrgProductionZSOIDURI(sorg.getParent().getOrgType()).getQueryString().setCriteria(criteria).build().DELETE();
    }

     /**
      * The invitation is copied into InvitedOrgDetails only when SORG_INVITED_RESOURCE_ENABLED is
      * "true" for the service. Any exception, including a missing row in the data object, is
      * logged and swallowed. zsoid is logged as null if the failure happens before it is read.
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
                // "true".equals treats a null or any other configured value as disabled.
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

    public static void synServiceOrgInvitationStatus(HandlerInfo handlerInfo) throws Exception {
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation sorgInv = null;
        // On PUT the old message supplies the email and parent ids, and the new status comes from
        // the column value. On any other operation, the record matching the invitation's email is
        // deleted.
        Message message = handlerInfo.getOperationType() == Transferer.Method.PUT ? handlerInfo.getOldMessage() : handlerInfo.getMessage();
        if(message != null){
            sorgInv = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation) message;
            try{
                String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(sorgInv.getParent().getSubOrgType(), true, true);

                if("true".equals(AccountsInternalConst.ServiceSpecificConfigurations.SORG_INVITED_RESOURCE_ENABLED.getValue(serviceName))) {
                    URI uri = AccountsInternal.getInvitedOrgDetailsURI(sorgInv.getParent().getOrgType(), sorgInv.getParent().getZsoid()).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.INVITEDORGDETAILS.EMAIL_ID, sorgInv.getEmailId())).build();

                    if(handlerInfo.getOperationType() == Transferer.Method.PUT) {
                        // A null column value fails the unboxing, and the catch below logs that
                        // failure.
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
      * This copies the changed active flag onto the InvitedOrgDetails record matching the
      * invitation's email. It only runs when the service's invited resource setting is "true".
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
     * The new org name is pushed as the partner record's display name, but only for org types that
     * allow partners for "sorg". ResourceExceptions with code A102 are dropped silently, and
     * others are logged.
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
     * This queues a service org delete event through UserUpdateDispatcher. Nothing is queued for
     * user migration URIs or when the org type has no converted type detail.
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
     * This deletes the OAuth app group keyed "<orgType>-<zsoid>"; for example, org type 5 and
     * zsoid "12345" give "5-12345". It acts only for service org types. Failures are logged at
     * SEVERE, so the row is still returned and the deletion continues.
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
     * This works like handleDeleteAccount, but the group id is built from the sub org type and the
     * parent zsoid; for example, sub org type 7 and zsoid "12345" give "7-12345".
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
     * The sub service status maps onto all clients of the group "<orgType>-<zsoid>". Status 0 sets
     * client status 3 and status 1 sets client status 1. Any other value leaves clientStatus at
     * -1, and no client is touched.
     */
    public static void handleOrgOAuthClientStatus(HandlerInfo handlerInfo) throws Exception {
        int sOrgStatus = (Integer) handlerInfo.getColumnValue();
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService sOrg = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService) handlerInfo.getOldMessage();
        // -1 is the sentinel for "no client update", and the check after the switch relies on it.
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
                    // The CREATED_TIME >= 0 criterion selects every client in the group whose
                    // created time is not negative.
                    OAuthResourceProto.OAuthAppGroup.OAuthClient[] clients = OAuthResource.getOAuthClientURI(groupId.toString()).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.CREATED_TIME, Criteria.Comparator.GREATER_EQUALS, 0)).build().GETS();
                    if(clients != null) {
                        for (OAuthResourceProto.OAuthAppGroup.OAuthClient client : clients) {
                            // Each client is updated through its own group id and client id. The
                            // catch sits outside the loop, so a failure on one client leaves the
                            // remaining clients unchanged.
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

}

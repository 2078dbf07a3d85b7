package com.zoho.accounts.handler;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.NotificationUtil;
import com.adventnet.iam.internal.ParentAccountUtil;
import com.adventnet.iam.internal.UserUpdateDispatcher;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.AccountMemberURI;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsConstants.UserType;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternal.RESOURCE.PARTNERZAAID;
import com.zoho.accounts.AccountsInternal.ServiceOrgSubServiceURI;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.PartnerZAAID;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountDevices;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountLogo;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountPolicy;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo;
import com.zoho.accounts.AccountsProto.Account.ClientPortalOrgType;
import com.zoho.accounts.AccountsProto.Account.ClientPortalOrgType.PortalMapping;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.PhotoUtil.PhotoRequestInfo;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.TaskQueue;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.cdp.CRMPushEventNotifier;
import com.zoho.accounts.internal.cdp.CRMPushUtil.CRMPushConfiguration;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.oauth2.oauthapp.OAuthVerifyInstallUtil.OAuthInstallableDeviceStatus;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.AppServiceConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.AccountsDataObject.IAMAccount;
import com.zoho.data.AccountsDataObject.IAMAccountMember;
import com.zoho.data.AccountsDataObject.IAMAccountMemberRole;
import com.zoho.data.AccountsDataObject.IAMAppAccount;
import com.zoho.data.AccountsDataObject.IAMAppAccountConfiguration;
import com.zoho.data.AccountsDataObject.IAMAppAccountDevices;
import com.zoho.data.AccountsDataObject.IAMAppAccountService;
import com.zoho.data.AccountsDataObject.IAMAppAccountServiceInfo;
import com.zoho.data.AccountsDataObject.IAMClientPortalOrgType;
import com.zoho.data.AccountsDataObject.IAMPortalMapping;
import com.zoho.data.AccountsDataObject.IAMUser;
import com.zoho.iam2.rest.AppModelUtil;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.photo.servlet.SavePhoto;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;
import com.zoho.resource.util.RESTConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Has no instance state; every handler is static and depends only on its HandlerInfo and on the
 * resources it calls, so handlers can run in any order without sharing data through this class.
 */
public class AppAccountHandler {

    private static final Logger LOGGER = Logger.getLogger(AppAccountHandler.class.getName());

    /**
     * URI attribute key read by both parent-association validators: when set to "true", an update
     * that sets an existing parent zaaid to -1 is let through as a removal instead of failing with
     * AA109.
     */
    public static final String ATTR_DISASSOCIATE_PARENTAPPACCOUNT = "aa.disassociate.parentappaccount";

    /**
     * Row validator for a new app account: skipped for a portal org merge; otherwise it allows one
     * "AaaServer" app account per account and fills a missing screen name from the app name.
     * Example: an account that already has one AaaServer app account gets a count of 1, so a
     * second one is refused with Z102 on the APP_NAME column.
     */
    public static Row setAppAccountScreenName(HandlerInfo handlerInfo) throws Exception {
        Row row = handlerInfo.getRow();
        IAMAppAccount aa = new IAMAppAccount(row);
        // skip for portal org merge
        if(HandlerUtil.isPortalOrgMerge(handlerInfo.getURI())){
            return aa.getRow();
        }
        //AaaServer app should have single instance for an account
        if("AaaServer".equalsIgnoreCase(aa.getAppName())){
            IAMAccount account = new IAMAccount(handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname()));
            // Counts the account's existing app accounts whose APP_NAME matches "AaaServer",
            // building the query from the zaid of the ACCOUNT row in the same data object.
            long appAccountCount = Accounts.getAppAccountURI(account.getZaid()).getQueryString()
                    .setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.APP_NAME, "AaaServer")).build().COUNT();
            if (appAccountCount > 0) {
                throw new ResourceException(ResourceException.ResourceErrorCode.Z102, "Duplicate AppAccount for 'AaaServer'").setErrorColumn(Accounts.RESOURCE.APPACCOUNT.APP_NAME.name());
            }
        }

        // A null screen name becomes the app name, so an app account with no screen name created
        // for app "Desk" gets the screen name "Desk".
        if (aa.getScreenName() == null) {
            aa.setScreenName(aa.getAppName());
        }
        return aa.getRow();
    }

    /**
     * Runs after an app account is removed and clears what was keyed by its zaaid: the agent ZAAID
     * resource and the user record whose zuid equals the zaaid, deleted with USER_MIGRATION_MODE
     * set to "true". Outside user migration it also queues a user-DB delete through
     * UserUpdateDispatcher with the control query string and the app name.
     */
    public static void deleteAppAccount(HandlerInfo handlerInfo) throws Exception {
        AccountsProto.Account.AppAccount aa = (AccountsProto.Account.AppAccount) handlerInfo.getMessage();
        AgentResource.getZAAIDURI(aa.getParent().getZaid(), aa.getZaaid()).DELETE();
        Accounts.getUserURI(aa.getParent().getZaid(), aa.getZaaid()).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").DELETE();
        //Deleting from userDB
        if(!HandlerUtil.isUserMigration(handlerInfo.getURI())) {
            String controlQueryString = "&userdb=DELETE&type=appaccountdelete";
            UserUpdateDispatcher.enQ(aa.getParent().getZaid(), aa.getZaaid(), controlQueryString, aa.getAppName());
        }

    }

    /**
     * Keeps the user record that shares the app account's zaaid in step with the app account: when
     * that user exists, its display and first name become the screen name and aboutMe becomes "APP
     * : " plus the app name. Example: app "Desk" with screen name "Support" gives displayName
     * "Support" and aboutMe "APP : Desk". Nothing is written when no such user exists.
     */
    public static void updateUserObject(HandlerInfo handlerInfo) throws Exception {
        AccountsProto.Account.AppAccount aa = (AccountsProto.Account.AppAccount) handlerInfo.getMessage();
        if (Accounts.getUserURI(aa.getParent().getZaid(), aa.getZaaid()).GET() != null) {
            AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder().setDisplayName(aa.getScreenName()).setFirstName(aa.getScreenName()).setAboutMe("APP : " + aa.getAppName());
            Accounts.getUserURI(aa.getParent().getZaid(), aa.getZaaid()).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").PUT(uB.build());
        }
    }

    /**
     * Guards user rows: the zuid may not also be the zaaid of an app account in the same zaid,
     * since such users are owned by deleteAppAccount and updateUserObject. On DELETE the ids come
     * from the removed User proto; otherwise from the user row and the data object's account. A
     * match throws AA104 unless the URI is a DC or user migration.
     */
    public static Row checkisAppAccount(HandlerInfo handlerInfo) throws Exception {
        Row row = handlerInfo.getRow();
        String zaid, zuid;
        if (handlerInfo.getOperationType() == Transferer.Method.DELETE){
            AccountsProto.Account.User user = (AccountsProto.Account.User) handlerInfo.getMessage();
            zaid = user.getParent().getZaid();
            zuid = user.getZuid();
        }else{
            DataObject dO = handlerInfo.getDataObject();
            AccountsDataObject ado = (AccountsDataObject) dO;
            IAMUser userRow = new IAMUser(row);
            IAMAccount account = ado.getIAMAccount();
            zaid = account.getZaid();
            zuid = userRow.getZuid();
        }
        if(!HandlerUtil.isDCMigration(handlerInfo.getURI()) && !HandlerUtil.isUserMigration(handlerInfo.getURI()) && Accounts.getAppAccountURI(zaid, zuid).GET() != null) {
            throw new IAMException(IAMException.IAMErrorCode.AA104);
        }
        return row;
    }

    /**
     * Deletes the stored APPACCOUNT photo for the logo's parent zaaid. A ResourceException is
     * logged with the zaaid and swallowed, so a missing file does not fail the logo delete; other
     * exceptions still propagate. zaaid is declared before the try so the log line can show it,
     * and it stays null if reading the parent fails.
     */
    public static void deleteAppAccountLogo(HandlerInfo handlerInfo) throws Exception {
        AppAccountLogo logo = (AppAccountLogo) handlerInfo.getMessage();
        String zaaid = null;
        try
        {
            zaaid = logo.getParent().getZaaid();
            SavePhoto.deleteFile(new PhotoRequestInfo(zaaid, PhotoUtil.Type.APPACCOUNT));
        }
        catch(ResourceException ex)
        {
            LOGGER.log(Level.WARNING,"@@@@Delete AppAccountLogo from ZFS Error. ZAAID :: "+ zaaid + ", Exception :: ",ex);
        }
    }

    /**
     * Refuses an app account service row whose app name Util.getApp does not know, with AA100. The
     * check needs a URI and is skipped in user migration, so rows applied without a URI or during
     * migration are not checked.
     */
    public static Row checkAppAccountPermission(HandlerInfo handlerInfo) throws Exception {
        Row row = handlerInfo.getRow();
        IAMAppAccountService aa = new IAMAppAccountService(row);
        if(handlerInfo.getURI() != null && !HandlerUtil.isUserMigration(handlerInfo.getURI())) {
            if (aa == null || Util.getApp(aa.getAppName()) == null) {
                throw new IAMException(IAMException.IAMErrorCode.AA100);
            }
        }
        return row;
    }

    /**
     * Makes sure the member being added is a user of the owning account: walks member row to
     * APPACCOUNT and ACCOUNT rows, then reads the user by zaid and member zid. An empty result
     * throws AA101. Skipped when the row or URI is null or during user migration.
     */
    public static Row checkParentAccount(HandlerInfo handlerInfo) throws Exception {
        Row appAccountMemberRow = handlerInfo.getRow();
        if (appAccountMemberRow != null && handlerInfo.getURI() != null && !HandlerUtil.isUserMigration(handlerInfo.getURI())) {
            IAMAccountMember appAccountMember = new IAMAccountMember(appAccountMemberRow);
            AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
            Row appAccountRow = adO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), appAccountMemberRow);
            Row accountRow = adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccountRow);
            IAMAccount account = new IAMAccount(accountRow);

            // The IGNORE_REDISCACHE header makes this lookup skip the Redis cache, so a user
            // created moments earlier in the same flow is still found.
            AccountsProto.Account.User user = (AccountsProto.Account.User) Accounts.getUserURI(account.getZaid(), appAccountMember.getZid()).addHeader(RESTConstants.HTTPHeader.IGNORE_REDISCACHE,"true").GET();
            if (user == null) {
                // Two config flags, both off by default, add diagnostic logging just before AA101
                // is thrown; they do not change the outcome.
                if ((Boolean) AccountsConfiguration.getConfigurationTyped("debug.aa101.status", false)) {
                    LOGGER.log(Level.WARNING, "@@DEBUGAA101 :: " + " zaid :: " + account.getZaid() + " :: " + "zuid" + appAccountMember.getZid());
                }
                if ((Boolean) AccountsConfiguration.getConfigurationTyped("debug.aa101.status.account", false)) {
                    LOGGER.log(Level.WARNING, "@@DEBUGAA101 :: account DO :: {0} account :: {1} user {2}", new Object[]{adO, account, user});
                }
                throw new IAMException(IAMException.IAMErrorCode.AA101);
            }
        }
        return appAccountMemberRow;
    }

    /**
     * Column validator for the zarid of a member or member-role row; the returned value becomes
     * the column value. On PUT a null is passed through unchanged. Otherwise a null is filled from
     * the member's role row, and AA105 is thrown if it is still null. The zarid must then resolve
     * to a role name for the service, else AA105. Skipped with no URI, in user migration or in a
     * portal org merge.
     */
    public static Object checkZARID(HandlerInfo handlerInfo) throws Exception {
        String ZARID = (String) handlerInfo.getColumnValue();
        if (handlerInfo.getURI() != null && !HandlerUtil.isUserMigration(handlerInfo.getURI()) && !HandlerUtil.isPortalOrgMerge(handlerInfo.getURI()) ) {
            AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
            Row accountMemberRow = handlerInfo.getRow();
            if (ZARID == null) {
                if (handlerInfo.getOperationType() == Transferer.Method.PUT){
                    return ZARID;
                }
                Row memberRoleRow = adO.getRow(Accounts.RESOURCE.ACCOUNTMEMBERROLE.sqlname(), accountMemberRow);
                if (memberRoleRow != null) {
                    IAMAccountMemberRole memberRole = new IAMAccountMemberRole(memberRoleRow);
                    ZARID = memberRole.getZarid();
                }
                if (ZARID == null){
                    throw new IAMException(IAMException.IAMErrorCode.AA105);
                }
            }
            // Role rows are moved up to their ACCOUNTMEMBER row first, because the
            // APPACCOUNTSERVICE row is reached from the member row.
            if (accountMemberRow.getTableName().equals(Accounts.RESOURCE.ACCOUNTMEMBERROLE.sqlname())){
                accountMemberRow = adO.getRow(Accounts.RESOURCE.ACCOUNTMEMBER.sqlname(),accountMemberRow);
            }
            Row accServiceRow = adO.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(), accountMemberRow);
            IAMAppAccountService accountService = new IAMAppAccountService(accServiceRow);
            String appName = null;
            // For BCOrgType, DEFAULT and INTERNAL sub-service types the role is looked up under
            // the service's own app name; any other type is mapped to a service name through
            // ProtoUtil.getServiceNameByType.
            if (accountService.getSubServiceType() == AccountsConstants.OrgType.BCOrgType.getType() || accountService.getSubServiceType() == AccountsConstants.OrgType.DEFAULT.getType() || accountService.getSubServiceType() == AccountsConstants.OrgType.INTERNAL.getType()){
                appName = accountService.getAppName();
            }else {
                appName = ProtoUtil.getServiceNameByType(accountService.getSubServiceType());
            }
            String getRoleName = ProtoUtil.getRoleName(appName, ZARID);
            // When the role is not found under the type-derived name, the app name is tried before
            // refusing, so a zarid valid for either name is accepted.
            if (getRoleName == null) {
                appName = accountService.getAppName();
                getRoleName = ProtoUtil.getRoleName(appName, ZARID);
                if (getRoleName == null) {
                    throw new IAMException(IAMException.IAMErrorCode.AA105);
                }
            }
        }
        return ZARID;
    }

    /**
     * Keeps the zarid column of ACCOUNTMEMBER and the ACCOUNTMEMBERROLE rows in step in both
     * directions. A member's new zarid is written to its role through POSTonPUT at a URI keyed by
     * the old zarid. A role change or delete is written back to the member's zarid. Each write
     * carries "skip.populate.zarid" so that the handler fired by that write returns at once
     * instead of writing back again.
     */
    public static void populateZARID(HandlerInfo handlerInfo) throws Exception {

        // DELETE is handled only for role resources; deleting a member needs no sync because its
        // roles go with it.
        if (handlerInfo.getOperationType() == Transferer.Method.DELETE && !Accounts.RESOURCE.ACCOUNTMEMBERROLE.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType())) {
            return;
        }
        String zarid = (String) handlerInfo.getColumnValue();
        Row accountMemberRow = handlerInfo.getRow();
        // Proceeds when a zarid is set, or on a role DELETE where the column value may be null.
        if (accountMemberRow != null && (zarid!=null || handlerInfo.getOperationType() == Transferer.Method.DELETE)) {
            if (handlerInfo.getURI().getAttribute("skip.populate.zarid") != null) {
                return;
            }
            if(HandlerUtil.isPortalOrgMerge(handlerInfo.getURI())) {
                return;
            }
            AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
            boolean isAccountMemberRes = handlerInfo.getURI().getResourceType().equalsIgnoreCase(Accounts.RESOURCE.ACCOUNTMEMBER.table());
            // For a member update, a role row already in the same data object means the role is
            // being written in this operation, so no extra write is made.
            if (isAccountMemberRes){
                if (adO.getRow(Accounts.RESOURCE.ACCOUNTMEMBERROLE.sqlname(),accountMemberRow) != null){
                    return;
                }
            }else{
                accountMemberRow = adO.getRow(Accounts.RESOURCE.ACCOUNTMEMBER.sqlname(), accountMemberRow);
            }
            Row accServiceRow = adO.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(), accountMemberRow);
            Row app_accountRow = adO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), accServiceRow);
            Row accountRow = adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), app_accountRow);
            IAMAppAccountService accountService = new IAMAppAccountService(accServiceRow);
            IAMAppAccount appAccount = new IAMAppAccount(app_accountRow);
            IAMAccount account = new IAMAccount(accountRow);
            IAMAccountMember accountMember = new IAMAccountMember(accountMemberRow);

            if (isAccountMemberRes) {
                // The role URI is keyed by the zarid held before this update, taken from the old
                // message when present and from the row otherwise, so the existing role is
                // replaced in place.
                String oldZarid =  handlerInfo.getOldMessage()!=null ? ((AppAccountService.AccountMember) handlerInfo.getOldMessage()).getZarid() : accountMember.getZarid();
                RestProtoUtil.POSTonPUT(Accounts.getAccountMemberRoleURI(account.getZaid(),appAccount.getZaaid(),accountService.getSubServiceType(),accountMember.getZid(), oldZarid).addAttribute("skip.populate.zarid", true), AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(accountMember.getZarid()).build());
            } else {
                // On role DELETE the member is updated only if the removed role is the one its
                // zarid points to; it then takes whatever role the role URI returns without a
                // zarid, and is left unchanged when that returns null.
                if (handlerInfo.getOperationType() == Transferer.Method.DELETE) {
                    IAMAccountMemberRole accountMemberRole = new IAMAccountMemberRole(adO.getRow(Accounts.RESOURCE.ACCOUNTMEMBERROLE.sqlname()));
                    if (!accountMemberRole.getZarid().equals(accountMember.getZarid())){
                        return;
                    }
                    AppAccountService.AccountMember.AccountMemberRole accMemberRole = (AppAccountService.AccountMember.AccountMemberRole) RestProtoUtil.GET(Accounts.getAccountMemberRoleURI(account.getZaid(),appAccount.getZaaid(),accountService.getSubServiceType(),accountMember.getZid()));
                    if (accMemberRole == null){
                        return;
                    }
                    zarid = accMemberRole.getZarid();
                    accountMember.setZarid(zarid);
                }
                RestProtoUtil.PUT(Accounts.getAccountMemberURI(account.getZaid(),appAccount.getZaaid(), accountService.getSubServiceType(), accountMember.getZid()).addAttribute("skip.populate.zarid",true), AppAccountService.AccountMember.newBuilder().setZarid(zarid).build());
            }
        }
    }

    /**
     * Clears the member's user ticket for the sub-service type. On DELETE the type comes from the
     * removed member's parent; otherwise from the data object's app account service. Non-delete
     * calls are suppressed when the URI attribute "ignore.redis.notification" is "true".
     */
    public static void clearServiceCacheForAccountMember(HandlerInfo handlerInfo) throws Exception {

        int orgType = -1;
        if (handlerInfo.getOperationType() == Transferer.Method.DELETE) {
            AppAccountService.AccountMember appAccountMember = (AppAccountService.AccountMember) handlerInfo.getMessage();
            orgType=appAccountMember.getParent().getSubServiceType();
            NotificationUtil.notifyUserTicketClear(appAccountMember.getZid(),orgType);
        } else {
            if (handlerInfo.getURI() != null && "true".equals(handlerInfo.getURI().getAttribute("ignore.redis.notification"))) {
                return;
            }
            Row row = handlerInfo.getRow();
            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
            IAMAccountMember accountMember = new IAMAccountMember(row);
            orgType=ado.getIAMAppAccountService().getSubServiceType();
            NotificationUtil.notifyUserTicketClear(accountMember.getZid(),orgType);
        }
    }

    /**
     * On DELETE, clears the user ticket of every member of every service in the removed app
     * account; example: two services with 3 and 0 members give 3 notifications. On PUT, enqueues
     * an APPACCOUNT_UPDATE task per service now stored for the app account. A POST only wraps the
     * row and does nothing further.
     */
    public static void clearServiceCacheForAppAccount(HandlerInfo handlerInfo) throws Exception {

        if(handlerInfo.getOperationType() == Transferer.Method.DELETE){
            AccountsProto.Account.AppAccount appAccount = (AccountsProto.Account.AppAccount) handlerInfo.getMessage();
            if(appAccount.getAppAccountServiceList()!=null && appAccount.getAppAccountServiceCount() > 0){
                for(AppAccountService appService : appAccount.getAppAccountServiceList() ){
                    if(appService.getAccountMemberList()!=null && appService.getAccountMemberCount() >0 ){
                        for(AppAccountService.AccountMember accountMember : appService.getAccountMemberList()){
                            NotificationUtil.notifyUserTicketClear(accountMember.getZid(),appService.getSubServiceType());
                        }
                    }
                }
            }
        }else{
            Row row = handlerInfo.getRow();
            IAMAppAccount appAccount = new IAMAppAccount(row);
            // only needed on update
            if(handlerInfo.getOperationType() == Transferer.Method.PUT){
                AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
                Row accountRow = adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), row);
                IAMAccount account = new IAMAccount(accountRow);
                AppAccountService[] appAccountServices = Accounts.getAppAccountServiceURI(account.getZaid(), appAccount.getZaaid()).GETS();
                if(appAccountServices != null){
                    for(AppAccountService appAccountservice : appAccountServices){
                        TaskQueue.enqueue(TaskQueue.OPERATION.APPACCOUNT_UPDATE, account.getZaid(), appAccount.getZaaid(), appAccountservice.getSubServiceType());
                    }

                }
            }
        }
    }

    /**
     * On DELETE, clears tickets for the service's members and then removes the folder named zaaid,
     * underscore, sub-service type and slash, for example "123_5/" for zaaid 123 and type 5. On
     * PUT, enqueues an APPACCOUNT_UPDATE task, and when the status is 2, which syncStatusToCRM
     * reports as Closed, it also removes that folder and the invitation template.
     */
    public static void clearServiceCacheForAppAccountService(HandlerInfo handlerInfo) throws Exception {

        if (handlerInfo.getOperationType() == Transferer.Method.DELETE) {
            AppAccountService appAccountService = (AppAccountService) handlerInfo.getMessage();

            if (appAccountService.getAccountMemberList() != null && appAccountService.getAccountMemberCount() > 0) {
                for (AppAccountService.AccountMember accountMember : appAccountService.getAccountMemberList()) {
                    NotificationUtil.notifyUserTicketClear(accountMember.getZid(), appAccountService.getSubServiceType());
                }
            }
            AccountsSetup.getInstance().deleteDFolderPermanently(appAccountService.getParent().getZaaid()+"_"+appAccountService.getSubServiceType()+"/");
        } else {
            Row row = handlerInfo.getRow();
            IAMAppAccountService appAccountService = new IAMAppAccountService(row);
            // only needed on update
            if (handlerInfo.getOperationType() == Transferer.Method.PUT) {
                AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
                Row appAccRow = adO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), row);
                IAMAppAccount appAccount = new IAMAppAccount(appAccRow);
                Row accountRow = adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccRow);
                IAMAccount account = new IAMAccount(accountRow);
                TaskQueue.enqueue(TaskQueue.OPERATION.APPACCOUNT_UPDATE, account.getZaid(), appAccount.getZaaid(), appAccountService.getSubServiceType());
                if(appAccountService != null && appAccountService.getAccountStatus() == 2){
                    URI templateURI = Accounts.getAppAccountInvitationTemplateURI(account.getZaid(), appAccount.getZaaid(), appAccountService.getSubServiceType());
                    // The && order means the folder is removed only when a template exists, and
                    // the template is deleted only when the folder removal returns true, so a
                    // failed folder removal leaves the template in place.
                    if(templateURI.GET()!=null && AccountsSetup.getInstance().deleteDFolderPermanently(appAccount.getZaaid()+"_"+appAccountService.getSubServiceType()+"/")){
                        RestProtoUtil.DELETE(templateURI);
                    }
                }

            }
        }
    }

    /**
     * Any policy change refreshes every service of the app account: the ids come from the removed
     * policy's parent on DELETE and from the APPACCOUNT and ACCOUNT rows otherwise, then one
     * APPACCOUNT_UPDATE task is enqueued per service returned.
     */
    public static void clearServiceCacheForAppAccountPolicy(HandlerInfo handlerInfo) throws Exception {

        String zaid, zaaid;
        if (handlerInfo.getOperationType() == Transferer.Method.DELETE) {
            AppAccountPolicy appPol = (AppAccountPolicy) handlerInfo.getMessage();
             zaaid = appPol.getParent().getZaaid();
            zaid = appPol.getParent().getZaid();
        } else {
            Row row = handlerInfo.getRow();
            AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
            Row appAccRow = adO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), row);
            IAMAppAccount appAccount = new IAMAppAccount(appAccRow);
            Row accountRow = adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccRow);
            IAMAccount account = new IAMAccount(accountRow);
            zaaid = appAccount.getZaaid();
            zaid = account.getZaid();
        }
        AppAccountService[] appAccountServices = Accounts.getAppAccountServiceURI(zaid, zaaid).GETS();
        if (appAccountServices != null) {
            for (AppAccountService appAccountService : appAccountServices) {
                TaskQueue.enqueue(TaskQueue.OPERATION.APPACCOUNT_UPDATE, zaid, zaaid, appAccountService.getSubServiceType());
            }

        }
    }

    /**
     * Enqueues an APPACCOUNT_UPDATE task only for configurations whose name matches an
     * AppServiceConfiguration marked isRequiredInVO; others change nothing here. DELETE takes the
     * ids from the removed message and PUT from the old message, since the parent does not change;
     * POST climbs from the row. The -1 sub-service type and null ids left by a non-matching name
     * stop the enqueue.
     */
    public static void clearServiceCacheForAppAccountConfig(HandlerInfo handlerInfo) throws Exception {

        String zaid = null, zaaid = null;
        int subServiceType = -1;

        if (handlerInfo.getOperationType() == Transferer.Method.DELETE || handlerInfo.getOperationType() == Transferer.Method.PUT) {
            AppAccountConfiguration appAccConfig = (AppAccountConfiguration) (handlerInfo.getOperationType() == Transferer.Method.DELETE ? handlerInfo.getMessage() : handlerInfo.getOldMessage());
            for (AccountsInternalConst.AppServiceConfiguration appConf : AccountsInternalConst.AppServiceConfiguration.values()) {
                if (appConf.isRequiredInVO() && appConf.getConfigName().equals(appAccConfig.getConfigName())) {
                    zaid = appAccConfig.getParent().getZaid();
                    zaaid = appAccConfig.getParent().getZaaid();
                    subServiceType = appAccConfig.getParent().getSubServiceType();
                    break;
                }
            }
        } else {
            Row row = handlerInfo.getRow();
            if (row != null) {
                IAMAppAccountConfiguration appAccConfig = new IAMAppAccountConfiguration(row);
                for (AccountsInternalConst.AppServiceConfiguration appConf : AccountsInternalConst.AppServiceConfiguration.values()) {
                    if (appConf.isRequiredInVO() && appConf.getConfigName().equals(appAccConfig.getConfigName())) {
                        AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
                        IAMAppAccountService appAccountService = new IAMAppAccountService(adO.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(), row));
                        IAMAppAccount appAccount = new IAMAppAccount(adO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), appAccountService.getRow()));
                        IAMAccount account = new IAMAccount(adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccount.getRow()));
                        zaid = account.getZaid();
                        zaaid = appAccount.getZaaid();
                        subServiceType = appAccountService.getSubServiceType();
                        break;
                    }
                }
            }
        }

        if (subServiceType != -1 && IAMUtil.isValid(new Object[]{zaid, zaaid})) {
            TaskQueue.enqueue(TaskQueue.OPERATION.APPACCOUNT_UPDATE, zaid, zaaid, subServiceType);
        }
    }

    /**
     * Same as the configuration handler but without the name filter: any service info change
     * enqueues an APPACCOUNT_UPDATE task for its app account service, provided the ids were found.
     */
    public static void clearServiceCacheForAppAccountInfo(HandlerInfo handlerInfo) throws Exception {

        String zaid = null, zaaid = null;
        int subServiceType = -1;
        if (handlerInfo.getOperationType() == Transferer.Method.DELETE || handlerInfo.getOperationType() == Transferer.Method.PUT) {
            AppAccountServiceInfo appAccInfo = (AppAccountServiceInfo) (handlerInfo.getOperationType() == Transferer.Method.DELETE ? handlerInfo.getMessage() : handlerInfo.getOldMessage());
            zaid = appAccInfo.getParent().getZaid();
            zaaid = appAccInfo.getParent().getZaaid();
            subServiceType = appAccInfo.getParent().getSubServiceType();
        } else {
            Row row = handlerInfo.getRow();
            if (row != null) {
                AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
                IAMAppAccountService appAccountService = new IAMAppAccountService(adO.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(), row));
                IAMAppAccount appAccount = new IAMAppAccount(adO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), appAccountService.getRow()));
                IAMAccount account = new IAMAccount(adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccount.getRow()));
                zaid = account.getZaid();
                zaaid = appAccount.getZaaid();
                subServiceType = appAccountService.getSubServiceType();
            }
        }

        if (subServiceType != -1 && IAMUtil.isValid(new Object[]{zaid, zaaid})) {
            TaskQueue.enqueue(TaskQueue.OPERATION.APPACCOUNT_UPDATE, zaid, zaaid, subServiceType);
        }
    }

    /**
     * Before a member is added to a service that has a parent zaaid, makes sure the member also
     * exists in the parent app account, adding them there with the parent app's "User" role unless
     * ParentAccountUtil restricts new members, which throws AA106. It then applies the directory
     * rule. Skipped when row or URI is null, in portal org merge or in user migration.
     */
    public static Row checkParentAppAccount(HandlerInfo handlerInfo) throws Exception {
        Row memberRow = handlerInfo.getRow();
        if(memberRow != null && handlerInfo.getURI() != null && !HandlerUtil.isPortalOrgMerge(handlerInfo.getURI()) && !HandlerUtil.isUserMigration(handlerInfo.getURI())) {
            AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
            IAMAppAccountService accountService = new IAMAppAccountService(adO.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(), memberRow));
            IAMAppAccount appAccount = new IAMAppAccount(adO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), accountService.getRow()));
            IAMAccount account = new IAMAccount(adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccount.getRow()));
            String parentZaaidStr = accountService.getParentZaaid();
            // IAMUtil.getLong yields -1 for a missing parent or directory zaaid, and -1 is what
            // every later branch tests to mean no parent.
            long parentZaaid = IAMUtil.getLong(parentZaaidStr);
            String directoryIDStr = accountService.getDirectoryZaaid();
            long directoryID = IAMUtil.getLong(directoryIDStr);
            IAMAccountMember appAccountMember = new IAMAccountMember(memberRow);
            if(parentZaaid!=-1)
            {
                AppAccountVOAPI aaAPI = IAMProxy._getIAMInstance().getAppAccountVOAPI();
                // The parent is looked up by the service's parent org type, BCOrgType when none is
                // stored; if nothing is found there, CSUtil.getAppAccountSkippedType searches
                // other types and the found account's own org type is used.
                int parentType = accountService.getParentOrgType() != null ? accountService.getParentOrgType() : AccountsConstants.OrgType.BCOrgType.getType();
                AppAccount parentAppAccount = aaAPI.getAppAccount(parentType, parentZaaid);
                if (parentAppAccount == null) {
                    //falling back to other org types if app account doesnt exist for given org type
                    parentAppAccount = CSUtil.getAppAccountSkippedType(parentZaaid);
                    if (parentAppAccount != null) {
                        if (parentType != AccountsConstants.OrgType.DEFAULT.getType()) {
                            LOGGER.log(Level.INFO, "Non default type {0}, {1}", new Object[]{parentType, parentAppAccount.getOrgType()});
                        }
                        parentType = parentAppAccount.getOrgType();
                    }
                }
                AccountMember members = aaAPI.getMember(parentAppAccount.getOrgType(), parentZaaid, IAMUtil.getLong(appAccountMember.getZid()));
                if (members == null) {
                    boolean restrictMemberAddition = ParentAccountUtil.canRestrictNewMemberAddition(account.getZaid(), parentZaaidStr);
                    if (restrictMemberAddition) {
                        throw new IAMException(IAMException.IAMErrorCode.AA106);
                    }
                    List<String> zarids = new ArrayList<String>();
                    zarids.add(ProtoUtil.getZarid(parentAppAccount.getAppName(), "User"));
                    AccountMember accountMemberB = new AccountMember(appAccountMember.getZid(), zarids);
                    aaAPI.addMember(parentAppAccount.getOrgType(), parentZaaid, accountMemberB);
                }
            }
            // Runs whether or not a parent was set, since the directory association is independent
            // of the parent.
            checkAndNotifyNewUsersToDirectory(handlerInfo, appAccountMember, directoryID);
        }
        return memberRow;
    }

    /**
     * Adds the member to the directory org's member list through ParentAccountUtil.addUserToURI
     * when they are not already a DIRECTORY member of that zaaid; does nothing when no directory
     * zaaid is set.
     */
    private static void checkAndNotifyNewUsersToDirectory(HandlerInfo handlerInfo, IAMAccountMember appAccountMember, long directoryZaaid) throws IAMException {
        if (directoryZaaid == -1) {
            return;
        }
        AccountMember members = com.adventnet.iam.internal.Util.appAccountVOAPI.getMember(AccountsConstants.OrgType.DIRECTORY.getType(), directoryZaaid, IAMUtil.getLong(appAccountMember.getZid()));
        if (members == null) {
            ParentAccountUtil.addUserToURI(handlerInfo.getURI(), appAccountMember.getZid(), false);
        }
    }

    /**
     * Column validator for an app account's parent zaaid; shares all logic with the directory
     * variant.
     */
    public static Object handleParentAppAccount(HandlerInfo handlerInfo) throws Exception {
        return handleAssociatedParentAppAccount(handlerInfo, false);
    }

    /**
     * Column validator for an app account's directory zaaid; selects the directory rules in the
     * shared method.
     */
    public static Object handleDirectoryAppAccount(HandlerInfo handlerInfo) throws Exception {
        return handleAssociatedParentAppAccount(handlerInfo, true);
    }

    /**
     * Validates a new parent or directory zaaid for an app account and copies its members into the
     * new parent. A null value, migration mode, user migration and portal org merge skip all
     * checks. On PUT the stored value is read first so the change can be judged; on POST the
     * existing value stays -1.
     */
    private static Object handleAssociatedParentAppAccount(HandlerInfo handlerInfo, boolean isDirectory) throws Exception {

        String parentZaaidStr = (String) handlerInfo.getColumnValue();
        if (parentZaaidStr == null) {
            return parentZaaidStr;
        }
        // ignore validations in migration flow
        URI uri = handlerInfo.getURI();
        boolean isMigrationMode = uri != null && uri.isMigrationMode();
        if (!isMigrationMode && !HandlerUtil.isUserMigration(uri) && !HandlerUtil.isPortalOrgMerge(uri)) {
            long parentZaaid = IAMUtil.getLong(parentZaaidStr);
            AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
            IAMAppAccount appAccount = new IAMAppAccount(handlerInfo.getRow());
            IAMAccount account = new IAMAccount(adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccount.getRow()));
            long existingParentZaaid = -1;
            String zaid = account.getZaid();
            if (handlerInfo.getOperationType() == Transferer.Method.PUT) {
                AccountsProto.Account.AppAccount aa = Accounts.getAppAccountURI(zaid, appAccount.getZaaid()).GET();
                if(isDirectory) {
                    existingParentZaaid = aa.hasDirectoryZaaid() ? IAMUtil.getLong(aa.getDirectoryZaaid()) : -1;
                } else {
                    existingParentZaaid = aa.hasParentZaaid() ? IAMUtil.getLong(aa.getParentZaaid()) : -1;
                }
            }
            // A directory cannot be replaced: with an existing directory, any value other than -1
            // is refused with SORG120, and this runs before the equality check, so resending the
            // same directory also fails.
            if(isDirectory && existingParentZaaid != -1 && parentZaaid != -1) {
                throw new IAMException(IAMException.IAMErrorCode.SORG120);
            }
            boolean isDisAssociateAppAccount = uri != null ? "true".equals(uri.getAttribute(ATTR_DISASSOCIATE_PARENTAPPACCOUNT)) : false;
            // already parent exist during create/update
            if (existingParentZaaid != -1) {
                if (existingParentZaaid == parentZaaid) {
                    return parentZaaidStr;
                } else if (parentZaaid == -1 && !isDisAssociateAppAccount) {
                    throw new IAMException(IAMException.IAMErrorCode.AA109);
                } else if (parentZaaid != -1) {
                    throw new IAMException(IAMException.IAMErrorCode.AA107);
                }
            }

            if (parentZaaid != -1) {
                AccountsProto.Account.AppAccount parentAA = Accounts.getAppAccountURI(zaid, Long.valueOf(parentZaaid)).GET();
                // The parent must exist and belong to the same zaid as this app account, else
                // AA108.
                if (parentAA == null || !zaid.equals(parentAA.getParent().getZaid())) {
                    throw new IAMException(IAMException.IAMErrorCode.AA108);
                }
                // The org type check applies only to parents and only when
                // "update.parent.appaccountype" is set to something other than "true"; then a
                // parent whose service type differs from the stored parent org type throws AA112.
                if (!isDirectory && !"true".equals(AccountsConfiguration.getConfiguration("update.parent.appaccountype", "true")) && parentAA.getServiceType() != appAccount.getParentOrgType()) {
                    throw new IAMException(IAMException.IAMErrorCode.AA112);
                }
                // A missing service type defaults to BCOrgType before members are copied, so the
                // copy reads members under that type.
                int serviceType = appAccount.getServiceType() != null ? appAccount.getServiceType() : AccountsConstants.OrgType.BCOrgType.getType();
                copyMembersToParentAppAccount(zaid, IAMUtil.getLong(appAccount.getZaaid()), serviceType, appAccount.getAppName(), parentAA);
            }
            return parentZaaidStr;
        }
        return parentZaaidStr;
    }

    /**
     * Column validator for an app account service's parent zaaid; shares logic with the directory
     * variant.
     */
    public static Object handleAppServiceParentAppAccount(HandlerInfo handlerInfo) throws Exception {
        return handleAppServiceAssociatedParentAppAccount(handlerInfo, false);
    }

    /**
     * Column validator for an app account service's directory zaaid.
     */
    public static Object handleAppServiceDirectoryAppAccount(HandlerInfo handlerInfo) throws Exception {
        return handleAppServiceAssociatedParentAppAccount(handlerInfo, true);
    }

    /**
     * Service-level variant of the parent/directory validator. Association checks and member
     * copying run only for CLIENT accounts, using the stored service row on PUT. For other account
     * types the change is instead pushed to CRM as an app account migration with the new parent
     * zaaid, which may be -1. The same migration, user migration and portal merge skips apply.
     */
    private static Object handleAppServiceAssociatedParentAppAccount(HandlerInfo handlerInfo, boolean isDirectory) throws Exception {

        String parentZaaidStr = (String) handlerInfo.getColumnValue();
        if (parentZaaidStr == null) {
            return parentZaaidStr;
        }
        // ignore validations in migration flow
        URI uri = handlerInfo.getURI();
        boolean isMigrationMode = uri != null && uri.isMigrationMode();
        if (!isMigrationMode && !HandlerUtil.isPortalOrgMerge(uri) && !HandlerUtil.isUserMigration(uri)) {
            IAMAppAccountService appAccountService = new IAMAppAccountService(handlerInfo.getRow());
            IAMAppAccount appAccount = new IAMAppAccount(handlerInfo.getDataObject().getRow(Accounts.RESOURCE.APPACCOUNT.sqlname()));
            IAMAccount account = new IAMAccount(handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname()));
            String zaid = account.getZaid();
            int subOrgType = appAccountService.getSubServiceType();
            long zaaid = IAMUtil.getLong(appAccount.getZaaid());
            long parentZaaid = IAMUtil.getLong(parentZaaidStr);
            if (AccountsConstants.AccountType.CLIENT.equals(AccountsConstants.AccountType.getAccountType(account.getAccountType()))) {
                long existingParentZaaid = -1;
                if (handlerInfo.getOperationType() == Transferer.Method.PUT) {
                    AppAccountService aas = Accounts.getAppAccountServiceURI(zaid, appAccount.getZaaid(), Integer.valueOf(subOrgType)).GET();
                    if(isDirectory) {
                        existingParentZaaid = aas.hasDirectoryZaaid() ? IAMUtil.getLong(aas.getDirectoryZaaid()) : -1;
                    } else {
                        existingParentZaaid = aas.hasParentZaaid() ? IAMUtil.getLong(aas.getParentZaaid()) : -1;
                    }
                }
                if(isDirectory && existingParentZaaid != -1 && parentZaaid != -1) {
                    throw new IAMException(IAMException.IAMErrorCode.SORG120);
                }
                boolean isDisAssociateAppAccountService = uri != null ? "true".equals(uri.getAttribute(ATTR_DISASSOCIATE_PARENTAPPACCOUNT)) : false;
                // already parent exist during create/update
                if (existingParentZaaid != -1) {
                    if (existingParentZaaid == parentZaaid) {
                        return parentZaaidStr;
                    } else if (parentZaaid == -1 && !isDisAssociateAppAccountService) {
                        throw new IAMException(IAMException.IAMErrorCode.AA109);
                    } else if (parentZaaid != -1) {
                        throw new IAMException(IAMException.IAMErrorCode.AA107);
                    }
                }

                if (parentZaaid != -1) {
                    AccountsProto.Account.AppAccount parentAppAccount = Accounts.getAppAccountURI(zaid, Long.valueOf(parentZaaid)).GET();
                    if (parentAppAccount == null) {
                        throw new IAMException(IAMException.IAMErrorCode.AA108);
                    }
                    // Here the type check needs no config switch: when the service has a parent
                    // org type stored, a parent with a different service type throws AA112.
                    if (!isDirectory && appAccountService.getParentOrgType() != null && parentAppAccount.getServiceType() != appAccountService.getParentOrgType()) {
                        throw new IAMException(IAMException.IAMErrorCode.AA112);
                    }
                    copyMembersToParentAppAccount(zaid, zaaid, subOrgType, appAccountService.getAppName(), parentAppAccount);
                }
            }
            // handle non client migration
            if (!AccountsConstants.AccountType.CLIENT.equals(AccountsConstants.AccountType.getAccountType(account.getAccountType()))) {
                Util.pushAppAccountMigrationToCRM(zaid, subOrgType, "" + zaaid, appAccountService.getAppName(), appAccountService.getIsExposed(), appAccountService.getEnvironment(), parentZaaid);
            }
            return parentZaaidStr;
        }
        return parentZaaidStr;
    }

    /**
     * Copies into the parent app account every member of the child that is not already a parent
     * member. Parent ZUIDs are gathered first; child members come from the app account API for app
     * account types and from the service org API otherwise. Each new member gets zidType "user",
     * the child's user type and the parent app's "User" role. Example: parent {1,2} and child
     * {2,3,4} give one batch POST of 3 and 4; an empty list posts nothing.
     */
    public static void copyMembersToParentAppAccount(String zaid, long zaaid, int type, String appName, AccountsProto.Account.AppAccount parentAA) throws Exception {
        if (parentAA == null) {
            throw new IllegalArgumentException("Invalid zaaid or Parent AppAccount. ZAAID : " + zaaid + ", Parent AppAccount : " + parentAA);
        }
        long parentZaaid = IAMUtil.getLong(parentAA.getZaaid());
        List<Long> parentAppAccountMembers = new ArrayList<>();
        Iterator<AccountMember> parentMemIt = IAMProxy._getIAMInstance().getAppAccountVOAPI().getMembersIterator(parentAA.getServiceType(), parentZaaid);
        if (parentMemIt != null) {
            while (parentMemIt.hasNext()) {
                AccountMember member = parentMemIt.next();
                if (member != null) {
                    Long zid = member.getZUID();
                    parentAppAccountMembers.add(zid);
                }
            }
        }
        // The "User" role is resolved once under the parent's app name, since the copied members
        // join the parent app account, not the child.
        String userZarid = ProtoUtil.getZarid(parentAA.getAppName(), "User", true);
        List<AppAccountService.AccountMember> newMembers = new ArrayList<>();
        if (AccountsConstants.OrgType.isAppAccountType(type)) {
            Iterator<AccountMember> memIt = IAMProxy._getIAMInstance().getAppAccountVOAPI().getMembersIterator(type, zaaid);
            if (memIt != null) {
                while (memIt.hasNext()) {
                    AccountMember member = memIt.next();
                    if (member != null) {
                        Long zid = member.getZUID();
                        if (!parentAppAccountMembers.contains(zid)) {
                            newMembers.add(AppAccountService.AccountMember.newBuilder().
                                    setZid(String.valueOf(zid)).
                                    setUserType(member.getUserType()).
                                    setZidType("user"). //No I18N
                                    addAccountMemberRole(AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(userZarid)).build());
                        }
                    }
                }
            }
        } else {
            Iterator<ServiceOrgMember> sorgmembers = IAMProxy._getIAMInstance().getServiceOrgAPI().getMembersIterator(type, zaaid);
            if (sorgmembers != null) {
                while (sorgmembers.hasNext()) {
                    ServiceOrgMember member = sorgmembers.next();
                    if (member != null) {
                        Long zid = member.getZUID();
                        if (!parentAppAccountMembers.contains(zid)) {
                            newMembers.add(AppAccountService.AccountMember.newBuilder().
                                    setZid(String.valueOf(zid)).
                                    setUserType(member.getUserType()).
                                    setZidType("user"). //No I18N
                                    addAccountMemberRole(AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(userZarid)).
                                    build());
                        }
                    }
                }
            }
        }
        LOGGER.log(Level.FINE, "Gonna copy {0} users from AppAccount ({1}) to Parent AppAccount ({2})", new Object[]{newMembers.size(), zaaid, parentZaaid});
        LOGGER.log(Level.FINER, "Gonna copy {0} users from AppAccount ({1}) to Parent AppAccount ({2}). New Member : {3}", new Object[]{newMembers.size(), zaaid, parentZaaid, newMembers});
        if (!newMembers.isEmpty()) {
            Accounts.getAccountMemberURI(zaid, Long.valueOf(parentZaaid), Integer.valueOf(parentAA.getServiceType())).POST(newMembers.toArray(new AppAccountService.AccountMember[newMembers.size()]));
        }
    }

    /**
     * Mirrors a member, or a member reached from a role row, into the app accounts listed in the
     * service's AUTO_PROVISION_APPACCOUNT_ID configuration; without that configuration it does
     * nothing. Roles sent are the ZARIDs of the role rows found under the handled row, or the
     * member's own zarid when there are none. All failures are logged and never thrown, so the
     * member write itself is unaffected.
     */
    public static void syncMembersToAppAccount(HandlerInfo handlerInfo) {
        Row row = handlerInfo.getRow();
        try {
            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
            Row appMember =row;
            if (row.getTableName().equals(RESOURCE.ACCOUNTMEMBERROLE.sqlname())){
                appMember = ado.getRow(Accounts.RESOURCE.ACCOUNTMEMBER.sqlname(),row);
            }
            IAMAccountMember accMember = new IAMAccountMember(appMember);

            Row appSerRow = ado.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(), appMember);
            IAMAppAccountService appSer = new IAMAppAccountService(appSerRow);
            Row appAccRow = ado.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), appSerRow);
            IAMAppAccount appAccount = new IAMAppAccount(appAccRow);
            Row accountRow = ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccRow);
            IAMAccount account = new IAMAccount(accountRow);
            String zaid = account.getZaid();
            AppAccountConfiguration conf = Accounts.getAppAccountConfigurationURI(zaid, appAccount.getZaaid(), appSer.getSubServiceType(), AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).GET();
            if (conf != null) {
                String [] zarids = null;
                Iterator<Row> rows = ado.getRows(RESOURCE.ACCOUNTMEMBERROLE.sqlname(),row);
                if (rows!=null && rows.hasNext()) {
                    List<String> roles = new ArrayList<>();
                    while (rows.hasNext()){
                        Row roleRow = rows.next();
                        roles.add((String) roleRow.get(RESOURCE.ACCOUNTMEMBERROLE.ZARID.column()));
                    }
                    zarids = roles.toArray(new String[roles.size()]);
                }else {
                    zarids = new String[]{accMember.getZarid()};
                }
                CSUtil.addAccountMemberToAppAccount(conf.getConfigValue(), zarids, appSer.getAppName(), zaid, accMember.getZid(), accMember.getIsActive());
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error While Syncing user Account", e);
        }
    }

    /**
     * Same flow as syncMembersToAppAccount but driven by the AUTO_PROVISION_SERVICEORG_ID
     * configuration and sending the member to service orgs; an isActive of 1 is passed as true,
     * any other value as false.
     */
    public static void syncMemberToServiceOrg(HandlerInfo handlerInfo) {
        Row row = handlerInfo.getRow();
        try{
            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
            Row appMember =row;
            if (row.getTableName().equals(RESOURCE.ACCOUNTMEMBERROLE.sqlname())){
                appMember = ado.getRow(Accounts.RESOURCE.ACCOUNTMEMBER.sqlname(),row);
            }
            IAMAccountMember accMember = new IAMAccountMember(appMember);
            Row appSerRow = ado.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(), appMember);
            IAMAppAccountService appSer = new IAMAppAccountService(appSerRow);
            Row appAccRow = ado.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), appSerRow);
            IAMAppAccount appAccount = new IAMAppAccount(appAccRow);
            Row accountRow = ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccRow);
            IAMAccount account = new IAMAccount(accountRow);
            String zaid = account.getZaid();
            AppAccountConfiguration conf = Accounts.getAppAccountConfigurationURI(zaid, appAccount.getZaaid(), appSer.getSubServiceType(), AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()).GET();
            if(conf != null) {
                String [] zarids = null;
                Iterator<Row> rows = ado.getRows(RESOURCE.ACCOUNTMEMBERROLE.sqlname(),row);
                if (rows!=null && rows.hasNext()) {
                    List<String> roles = new ArrayList<>();
                    while (rows.hasNext()){
                        Row roleRow = rows.next();
                        roles.add((String) roleRow.get(RESOURCE.ACCOUNTMEMBERROLE.ZARID.column()));
                    }
                    zarids = roles.toArray(new String[roles.size()]);
                }else {
                    zarids = new String[]{accMember.getZarid()};
                }
                CSUtil.addAccountMemberToSorg(appSer.getSubServiceType(), conf.getConfigValue(), accMember.getZid(), accMember.getIsActive() == 1 ? true : false, zarids);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error While Syncing user Account", e);
        }

    }

    /**
     * Mirrors a member-role add or delete into every app account listed in the service's
     * AUTO_PROVISION_APPACCOUNT_ID value. On DELETE the ids come from the removed role's parent
     * and the app name from the sub-service type, returning early when that type is unknown.
     * Otherwise the ids are read by climbing from the role row. All errors end in a logged
     * warning.
     */
    public static void updateRoleToAccountMember(HandlerInfo handlerInfo) {
        Row row = handlerInfo.getRow();
        String zaid=null, zaaid=null, appName=null, zuid=null,zarid = null;
        int subServiceType = -1;
        boolean isDelete = false;
        try{
            if(handlerInfo.getOperationType() == Transferer.Method.DELETE){
                isDelete = true;
                AppAccountService.AccountMember.AccountMemberRole memberRole = (AppAccountService.AccountMember.AccountMemberRole) handlerInfo.getMessage();
                if(memberRole == null){
                    LOGGER.log(Level.WARNING, "AccountMemberRole not valid in update AccountMember Role");
                    return;
                }
                zaid = memberRole.getParent().getZaid();
                zaaid = memberRole.getParent().getZaaid();
                zuid = memberRole.getParent().getZid();
                zarid = memberRole.getZarid();

                subServiceType = memberRole.getParent().getSubServiceType();
                AccountsConstants.OrgType ort = AccountsConstants.OrgType.valueOf(subServiceType, true, true);
                if(ort == null){
                    LOGGER.log(Level.WARNING, "Unable to sync AccountMember Role, zaaid - {0} zuid - {1}. Invalid OrgType {2}", new Object[]{zaaid, zuid, subServiceType});
                    return;
                }
                appName = ort.getServiceName();
            }else{
                if(row == null){
                    LOGGER.log(Level.WARNING, "row not found while sync accountmember role");
                    return;
                }
                AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
                IAMAccountMemberRole accMemberRole = new IAMAccountMemberRole(row);
                Row appMemberRow =ado.getRow(Accounts.RESOURCE.ACCOUNTMEMBER.sqlname(),row);
                IAMAccountMember accMember = new IAMAccountMember(appMemberRow);
                Row appSerRow = ado.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(), appMemberRow);
                IAMAppAccountService appSer = new IAMAppAccountService(appSerRow);
                Row appAccRow = ado.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), appSerRow);
                IAMAppAccount appAccount = new IAMAppAccount(appAccRow);
                Row accountRow = ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccRow);
                IAMAccount account = new IAMAccount(accountRow);

                zaid = account.getZaid();
                zaaid = appAccount.getZaaid();

                subServiceType = appSer.getSubServiceType();
                appName = appSer.getAppName();
                zuid = accMember.getZid();
                if(accMemberRole != null){
                    zarid = accMemberRole.getZarid();
                }
            }

            AppAccountConfiguration conf = Accounts.getAppAccountConfigurationURI(zaid, zaaid, subServiceType, AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).GET();
            if (conf != null) {
                boolean isClient = ClientPortalUtil.isClientServer();
                // The configuration value is a comma-separated list of "first--second" entries
                // whose first part is the target zaaid. On a client server the second part is an
                // org type number; elsewhere it is an app name, with the type taken from
                // getAppAccountOrgType or INTERNAL. Example on a non-client server:
                // "111--AppA,222--AppB" gives targets 111 with AppA and 222 with AppB.
                String[] apps = conf.getConfigValue().split(",");
                for (String app : apps) {
                    String[] appDetails = app.split("--");
                    String syncZaaid = appDetails[0];
                    String syncAppName = null;
                    int syncOrgType = -1;
                    if (isClient) {
                        // An entry without "--" or with a non-numeric type throws here, outside
                        // the per-entry try, so it stops the whole loop and lands in the outer
                        // log.
                        syncOrgType = Integer.parseInt(appDetails[1]);
                        syncAppName = ServiceOrgUtil.getServiceNameFromOrgType(syncOrgType, true, true);
                    } else {
                        syncAppName = appDetails[1];
                        syncOrgType = AccountsConstants.OrgType.getAppAccountOrgType(syncAppName) != null ? AccountsConstants.OrgType.getAppAccountOrgType(syncAppName).getType() : AccountsConstants.OrgType.INTERNAL.getType();
                    }
                    if (Util.isAppAccountRoleUpdateNeeded(syncAppName)) {
                        try {
                            // The role is translated into the target app's matching role; when no
                            // valid counterpart exists the entry is skipped with a warning.
                            String syncZarid = Util.getAppAccountRoleForAnotherAppRole(zarid, appName, syncAppName);
                            if (!IAMUtil.isValid(syncZarid)) {
                                LOGGER.log(Level.WARNING, "Sync failure from zaaid - {0} to zaaid - {1} AppName - {2} Invalid role and zarid - {3}", new Object[]{zaaid, syncZaaid, appName, zarid});
                            } else {
                                Accounts.AccountMemberRoleURI memRoleURI = Accounts.getAccountMemberRoleURI(zaid, syncZaaid, Integer.valueOf(syncOrgType), zuid, syncZarid);
                                if (isDelete) {
                                    RestProtoUtil.DELETE(memRoleURI);
                                } else {
                                    // On add, the role is posted only if the member already exists
                                    // in the target and does not hold the role, so members are
                                    // never created here and repeated calls add nothing twice.
                                    AppAccountService.AccountMember accountMember = (AppAccountService.AccountMember) RestProtoUtil.GET(Accounts.getAccountMemberURI(zaid, syncZaaid, Integer.valueOf(syncOrgType), zuid));
                                    if (accountMember != null) {
                                        AppAccountService.AccountMember.AccountMemberRole memberRole = (AppAccountService.AccountMember.AccountMemberRole) RestProtoUtil.GET(memRoleURI);
                                        if (memberRole == null) {
                                            memberRole = AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(syncZarid).build();
                                            RestProtoUtil.POST(Accounts.getAccountMemberRoleURI(zaid, syncZaaid, Integer.valueOf(syncOrgType), zuid), memberRole);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LOGGER.log(Level.WARNING, "Exception while syncing user role", e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error While Syncing user Account", e);
        }
    }

    /**
     * Pushes the member's isActive value to the app accounts listed in the
     * AUTO_PROVISION_APPACCOUNT_ID configuration through CSUtil.updateStatusToAppAccount. The
     * handled row is used to find the member row; any failure, including a missing row, is only
     * logged.
     */
    public static void updateStatusToAccountMember(HandlerInfo handlerInfo) {
        Row row = handlerInfo.getRow();
        try{
            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
            Row appMemberRow =ado.getRow(Accounts.RESOURCE.ACCOUNTMEMBER.sqlname(),row);
            IAMAccountMember accMember = new IAMAccountMember(appMemberRow);
            Row appSerRow = ado.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(), appMemberRow);
            IAMAppAccountService appSer = new IAMAppAccountService(appSerRow);
            Row appAccRow = ado.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), appSerRow);
            IAMAppAccount appAccount = new IAMAppAccount(appAccRow);
            Row accountRow = ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccRow);
            IAMAccount account = new IAMAccount(accountRow);

            String zaid = account.getZaid();
            String zaaid = appAccount.getZaaid();
            int subServiceType = appSer.getSubServiceType();
            String zuid = accMember.getZid();
            int memStatus = accMember.getIsActive();

            AppAccountConfiguration conf = Accounts.getAppAccountConfigurationURI(zaid, zaaid, subServiceType, AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).GET();
            if (conf !=null){
                CSUtil.updateStatusToAppAccount(conf.getConfigValue(), memStatus, zaid, zuid, subServiceType);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error While Syncing user Account", e);
        }

    }

    /**
     * Service org counterpart of the status sync: with a non-null row and an
     * AUTO_PROVISION_SERVICEORG_ID configuration, the member's isActive is sent to
     * CSUtil.updateSorgMemStatus; failures are logged.
     */
    public static void updateStatusToSorgMember(HandlerInfo handlerInfo) {
        Row row = handlerInfo.getRow();
        try{
            if(row != null){
                AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
                Row appMemberRow =ado.getRow(Accounts.RESOURCE.ACCOUNTMEMBER.sqlname(),row);
                IAMAccountMember accMember = new IAMAccountMember(appMemberRow);
                Row appSerRow = ado.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(), appMemberRow);
                IAMAppAccountService appSer = new IAMAppAccountService(appSerRow);
                Row appAccRow = ado.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), appSerRow);
                IAMAppAccount appAccount = new IAMAppAccount(appAccRow);
                Row accountRow = ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccRow);
                IAMAccount account = new IAMAccount(accountRow);

                String zaid = account.getZaid();
                String zaaid = appAccount.getZaaid();
                int subServiceType = appSer.getSubServiceType();
                String zuid = accMember.getZid();
                int memStatus = accMember.getIsActive();

                AppAccountConfiguration conf = Accounts.getAppAccountConfigurationURI(zaid, zaaid, subServiceType, AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()).GET();
                if(conf != null){
                    CSUtil.updateSorgMemStatus(conf.getConfigValue(), zuid, memStatus);
                }
            }
        } catch (Exception e ){
            LOGGER.log(Level.WARNING, "Error While Syncing Member status", e);
        }
    }

    /**
     * Sends the role row's zarid for its member to the service orgs named in the
     * AUTO_PROVISION_SERVICEORG_ID configuration through CSUtil.updateAppAccountRoleToSorg; null
     * rows are ignored and failures logged.
     */
    public static void updateRoleToSorgMember(HandlerInfo handlerInfo) {
        Row row = handlerInfo.getRow();
        try{
            if(row != null){
                AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
                IAMAccountMemberRole accMemberRole = new IAMAccountMemberRole(row);
                Row appMemberRow =ado.getRow(Accounts.RESOURCE.ACCOUNTMEMBER.sqlname(),row);
                IAMAccountMember accMember = new IAMAccountMember(appMemberRow);
                Row appSerRow = ado.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(), appMemberRow);
                IAMAppAccountService appSer = new IAMAppAccountService(appSerRow);
                Row appAccRow = ado.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), appSerRow);
                IAMAppAccount appAccount = new IAMAppAccount(appAccRow);
                Row accountRow = ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccRow);
                IAMAccount account = new IAMAccount(accountRow);

                String zaid = account.getZaid();

                AppAccountConfiguration conf = Accounts.getAppAccountConfigurationURI(zaid, appAccount.getZaaid(), appSer.getSubServiceType(), AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()).GET();
                if(conf != null){
                    CSUtil.updateAppAccountRoleToSorg(appSer.getSubServiceType(), conf.getConfigValue(), accMemberRole.getZarid(), accMember.getZid());
                }
            }
        } catch (Exception e ){
            LOGGER.log(Level.WARNING, "Error While Syncing user Account", e);
        }
    }

    /**
     * When a member is removed, removes the same zid from each app account in the
     * AUTO_PROVISION_APPACCOUNT_ID list whose app needs role updates. Entries use the same
     * "zaaid--type-or-name" format as updateRoleToAccountMember, but on non-client servers the
     * type comes from ServiceOrgUtil.getTypeFromServiceName, and an entry whose type resolves to
     * -1 is logged and skipped. One failing delete aborts the remaining entries.
     */
    public static void deleteInSyncAccountMember(HandlerInfo handlerInfo) {
        try{
            AppAccountService.AccountMember am = (AppAccountService.AccountMember) handlerInfo.getMessage();
            String zaid = am.getParent().getZaid();
            AppAccountConfiguration conf = Accounts.getAppAccountConfigurationURI(zaid, am.getParent().getZaaid(), am.getParent().getSubServiceType(), AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).GET();
            if(conf != null) {
                boolean isClient = ClientPortalUtil.isClientServer();
                String polVal = conf.getConfigValue();
                String apps[] = polVal.split(",");
                for (String app : apps) {
                    String[] appDetails = app.split("--");
                    String zaaid = appDetails[0];
                    String appName = null;
                    int subType = -1;
                    if (isClient) {
                        subType = Integer.parseInt(appDetails[1]);
                        appName = ServiceOrgUtil.getServiceNameFromOrgType(subType, true, true);
                    } else {
                        appName = appDetails[1];
                        subType = ServiceOrgUtil.getTypeFromServiceName(appName, true);
                    }
                    if (Util.isAppAccountRoleUpdateNeeded(appName)) {
                        if(subType != -1) {
                            Accounts.getAccountMemberURI(zaid, zaaid, Integer.valueOf(subType), am.getZid()).DELETE();
                        } else {
                            LOGGER.log(Level.INFO, "Unable to remove member {0} from {1}", new Object[]{am.getZid(), app});
                        }
                    }
                }
            }
        } catch(Exception e) {
            LOGGER.log(Level.WARNING, "Error While Syncing user Account", e);
        }
    }

    /**
     * Removes the member from each service org listed in the AUTO_PROVISION_SERVICEORG_ID value.
     * Here each entry is "orgtype--zsoid", the reverse order of the app account list, for example
     * "7--900" means org type 7 and zsoid 900. Entries with an unknown org type are logged;
     * per-entry delete errors are logged without stopping the rest.
     */
    public static void deleteInSyncSorgMember(HandlerInfo handlerInfo) {
        try{
            AppAccountService.AccountMember am = (AppAccountService.AccountMember) handlerInfo.getMessage();
            String zaid = am.getParent().getZaid();
            AppAccountConfiguration conf = Accounts.getAppAccountConfigurationURI(zaid, am.getParent().getZaaid(), am.getParent().getSubServiceType(), AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()).GET();
            if(conf != null) {
                String polVal = conf.getConfigValue();
                String apps[] = polVal.split(",");
                for (String app : apps) {
                    String[] appDetails = app.split("--");
                    String zsoid = appDetails[1];
                    int orgType = Integer.parseInt(appDetails[0]);
                    AccountsConstants.OrgType ot = null;
                    ot = AccountsConstants.OrgType.valueOf(orgType, true, false);
                    if (ot != null) {
                        if (Util.isSorgRoleUpdateNeeded(ot.getServiceName())) {
                            try {
                                // The member URI is addressed by the converted org type as the
                                // service org's own type and the original type as the sub-type.
                                int orgOrgType=ServiceOrgUtil.getconvertedOrgType(orgType);
                                AccountsInternal.getServiceOrgMemberURI(Integer.valueOf(orgOrgType), zsoid, Integer.valueOf(orgType), am.getZid()).DELETE();
                            } catch (Exception e) {
                                LOGGER.log(Level.WARNING, "Exception while syncing user role", e);
                            }
                        }
                    }else {
                        LOGGER.log(Level.INFO, "Unable to remove member {0} from {1}. Invalid Config.", new Object[]{am.getZid(), app});
                    }
                }
            }
        } catch(Exception e) {
            LOGGER.log(Level.WARNING, "Error While Syncing user Account", e);
        }
    }

    /**
     * Delegates to HandlerUtil with false as the second argument.
     */
    public static void notifyDirectoryAccountUsers(HandlerInfo handlerInfo) {
        HandlerUtil.notifyDirectoryAccountUsers(handlerInfo,false);
    }

    /**
     * Column validator for a member's user type in an app account that has a parent. If the member
     * exists in the parent with user type 2, any other value is refused with SORG125. Example:
     * parent 2 and new 1 throws; parent 1 accepts anything; a member absent from the parent
     * passes. A null value, portal org merge or no parent return the value unchanged.
     */
    public static Object verifyMemberUserType(HandlerInfo handlerInfo) throws Exception {
        Integer userTypeInt = (Integer) handlerInfo.getColumnValue();
        if (userTypeInt == null) {
            return userTypeInt;
        }
        if(HandlerUtil.isPortalOrgMerge(handlerInfo.getURI())) {
            return userTypeInt;
        }

        Row memberRow = handlerInfo.getRow();
        AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();

        IAMAppAccountService accountService = new IAMAppAccountService(adO.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(), memberRow));
        IAMAppAccount appAccount = new IAMAppAccount(adO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), accountService.getRow()));
        String parentZaaidStr = appAccount.getParentZaaid();

        long parentZaaid = IAMUtil.getLong(parentZaaidStr);
        if (parentZaaid == -1) {
            return userTypeInt;
        }
        IAMAccountMember accountMember = new IAMAccountMember(memberRow);
        long memberZuid = Long.parseLong(accountMember.getZid());

        Integer userTypeInParent = null;
        AppAccountVOAPI aaAPI = IAMProxy._getIAMInstance().getAppAccountVOAPI();
        // Parent lookup repeats checkParentAppAccount: the stored parent org type or BCOrgType,
        // then a fallback search across other types when nothing is found.
        int parentType = appAccount.getParentOrgType() != null ? appAccount.getParentOrgType() : AccountsConstants.OrgType.BCOrgType.getType();
        AppAccount parentAppAccount = aaAPI.getAppAccount(parentType, parentZaaid);
        if(parentAppAccount == null) {
            //falling back to other org types if app account doesnt exist for given org type
            parentAppAccount = CSUtil.getAppAccountSkippedType(parentZaaid);
            if(parentAppAccount != null) {
                if(parentType != AccountsConstants.OrgType.DEFAULT.getType()) {
                    LOGGER.log(Level.INFO, "Non default type {0}, {1}", new Object[]{parentType, parentAppAccount.getOrgType()});
                }
                parentType = parentAppAccount.getOrgType();
            }
        }
        AccountMember members = aaAPI.getMember(parentAppAccount.getOrgType(), parentZaaid, memberZuid);
        if (members != null) {
            // member available in parent
            userTypeInParent = members.getUserType();
        }
        if(userTypeInParent == null) {
            return userTypeInt;
        }
        boolean canRestrict = userTypeInt != 2 && userTypeInParent == 2;
        if(canRestrict) {
            throw new IAMException(IAMException.IAMErrorCode.SORG125);
        }
        return userTypeInt;
    }

    /**
     * Column validator for activating a member in an app account with a parent. Only a true value
     * is checked; null, false and portal org merge pass untouched. When the member exists in the
     * parent with a user status of 0 and ParentAccountUtil restricts new member addition for the
     * account and parent, activation is refused with SORG126. Absent members and active parent
     * members pass.
     */
    public static Object verifyMemberStatus(HandlerInfo handlerInfo) throws Exception {
        Boolean userStatusBool = (Boolean) handlerInfo.getColumnValue();
        if (userStatusBool == null || !userStatusBool) {
            return userStatusBool;
        }
        if(HandlerUtil.isPortalOrgMerge(handlerInfo.getURI())) {
            return userStatusBool;
        }

        Row memberRow = handlerInfo.getRow();
        AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();

        IAMAppAccountService accountService = new IAMAppAccountService(adO.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(), memberRow));
        IAMAppAccount appAccount = new IAMAppAccount(adO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), accountService.getRow()));
        IAMAccount account = new IAMAccount(adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccount.getRow()));
        String parentZaaidStr = appAccount.getParentZaaid();

        long parentZaaid = IAMUtil.getLong(parentZaaidStr);
        if (parentZaaid == -1) {
            return userStatusBool;
        }
        IAMAccountMember accountMember = new IAMAccountMember(memberRow);
        long memberZuid = Long.parseLong(accountMember.getZid());
        Boolean isActiveInParent = null;
        AppAccountVOAPI aaAPI = IAMProxy._getIAMInstance().getAppAccountVOAPI();
        int parentType = appAccount.getParentOrgType() != null ? appAccount.getParentOrgType() : AccountsConstants.OrgType.BCOrgType.getType();
        AppAccount parentAppAccount = aaAPI.getAppAccount(parentType, parentZaaid);
        if(parentAppAccount == null) {
            //falling back to other org types if app account doesnt exist for given org type
            parentAppAccount = CSUtil.getAppAccountSkippedType(parentZaaid);
            if(parentAppAccount != null) {
                if(parentType != AccountsConstants.OrgType.DEFAULT.getType()) {
                    LOGGER.log(Level.INFO, "Non default type {0}, {1}", new Object[]{parentType, parentAppAccount.getOrgType()});
                }
                parentType = parentAppAccount.getOrgType();
            }
        }
        AccountMember members = aaAPI.getMember(parentAppAccount.getOrgType(), parentZaaid, memberZuid);
        if (members != null) {
            // member available in parent
            isActiveInParent = members.getUserStatus() != 0;
        }
        if(isActiveInParent == null) {
            return userStatusBool;
        }
        boolean canRestrict = userStatusBool && !isActiveInParent;
        if(canRestrict) {
            boolean canRestrict2 = ParentAccountUtil.canRestrictNewMemberAddition(account.getZaid(), parentZaaidStr);
            if(canRestrict2) {
                throw new IAMException(IAMException.IAMErrorCode.SORG126);
            }
        }
        return userStatusBool;
    }

    /**
     * Sends an APPACC_MEMBER_CREATION audit with the member's fields, total and active member
     * counts of the service, the acting user's zuid or -1 when there is none, the service name and
     * the role name. The service name prefers SERVICEAPI's name over the app name, and the client
     * flag comes from the account type. Any failure is logged at INFO and never blocks the write.
     */
    public static void auditAccountMemberAddition(HandlerInfo handlerInfo){
        try {
            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
            Row row = handlerInfo.getRow();
            Row aasRow = ado.getRow(RESOURCE.APPACCOUNTSERVICE.sqlname(),row);
            Row aaRow = ado.getRow(RESOURCE.APPACCOUNT.sqlname(),aasRow);
            Row aRow = ado.getRow(RESOURCE.ACCOUNT.sqlname(),aaRow);
            IAMAccountMember iam = new IAMAccountMember(row);
            IAMAppAccountService iaas = new IAMAppAccountService(aasRow);
            IAMAppAccount iaa = new IAMAppAccount(aaRow);
            IAMAccount ia = new IAMAccount(aRow);
            Long orgSize = Accounts.getAccountMemberURI(ia.getZaid(),iaa.getZaaid(),iaas.getSubServiceType()).COUNT();
            AccountMemberURI amURI = Accounts.getAccountMemberURI(ia.getZaid(),iaa.getZaaid(),iaas.getSubServiceType());
            // Active members are those with IS_ACTIVE equal to 1; the same member URI is reused
            // with this criteria for the second count.
            Criteria activeUserCriteria = new Criteria(RESOURCE.ACCOUNTMEMBER.IS_ACTIVE,Integer.valueOf(1));
            Long activeOrgSize = amURI.setQueryString(amURI.getQueryString().setCriteria(activeUserCriteria)).COUNT();
            User u = IAMUtil.getCurrentUser();
            long zuid = IAMUtil.isValid(u)?u.getZUID():-1;
            Service service = com.adventnet.iam.internal.Util.SERVICEAPI.getService(iaas.getAppName());
            String serviceName = iaas.getAppName();
            if(service!=null && service.getServiceName()!=null){serviceName = service.getServiceName();}
            String roleName = null;
            Row memberRoleRow = ado.getRow(Accounts.RESOURCE.ACCOUNTMEMBERROLE.sqlname(),row);
            if (memberRoleRow != null) {
                IAMAccountMemberRole memberRole = new IAMAccountMemberRole(memberRoleRow);
                if (memberRole != null) {
                    roleName = ProtoUtil.getRoleName(serviceName,memberRole.getZarid());
                }
            }
            AuditProxy.getAuditAPI().doAppAccountMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation.APPACC_MEMBER_CREATION,iaa.getZaaid(),ia.getZaid(),serviceName,iam.getZid(),iam.getUserType(),roleName,iam.getIsActive(),iam.getCreatedTime(),orgSize,activeOrgSize,String.valueOf(zuid), ia.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name()));
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Excepttion while auditing account member addition into kafka",e);
        }
    }

    /**
     * Deletion audit for members only: role deletions and URIs with "skip.member.audit" set to
     * "true" return early. Data comes from the removed member proto, the role name from its first
     * role only, the service name from the sub-service type, and the client flag from
     * Util.isClientPortalUser. Errors are logged.
     */
    public static void auditAccountMemberDeletion(HandlerInfo handlerInfo){
        try {
            if (!handlerInfo.getURI().getResourceType().equals(RESOURCE.ACCOUNTMEMBER.table())) {
                return;
            }
            if("true".equals(handlerInfo.getURI().getAttribute("skip.member.audit"))) {
                return;
            }
            AppAccountService.AccountMember iam = (AppAccountService.AccountMember) handlerInfo.getMessage();
            AppAccountService.AccountMember.Parent iaas = iam.getParent();
            Long orgSize = Accounts.getAccountMemberURI(iaas.getZaid(),iaas.getZaaid(),Integer.valueOf(iaas.getSubServiceType())).COUNT();
            AccountMemberURI amURI = Accounts.getAccountMemberURI(iaas.getZaid(),iaas.getZaaid(),Integer.valueOf(iaas.getSubServiceType()));
            Criteria activeUserCriteria = new Criteria(RESOURCE.ACCOUNTMEMBER.IS_ACTIVE,Integer.valueOf(1));
            Long activeOrgSize = amURI.setQueryString(amURI.getQueryString().setCriteria(activeUserCriteria)).COUNT();
            User u = IAMUtil.getCurrentUser();
            long zuid = IAMUtil.isValid(u)?u.getZUID():-1;
            String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(iaas.getSubServiceType(), true);
            String roleName = null;
            if(iam.getAccountMemberRoleCount()>0){
                AppAccountService.AccountMember.AccountMemberRole memberRole = iam.getAccountMemberRole(0);
                roleName = ProtoUtil.getRoleName(serviceName,memberRole.getZarid());
            }
            AuditProxy.getAuditAPI().doAppAccountMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation.APPACC_MEMBER_DELETION,iaas.getZaaid(),iaas.getZaid(),serviceName,iam.getZid(),iam.getUserType(),roleName,iam.getIsActive(),iam.getCreatedTime(),orgSize,activeOrgSize,String.valueOf(zuid), Util.isClientPortalUser(iaas.getZaid()));
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Excepttion while auditing account member deletion into kafka",e);
        }
    }

    /**
     * Sends an APPACC_CREATION audit for the new app account row with member counts of 0, the
     * acting zuid or -1, and the service name resolved as in the member audit; failures are only
     * logged.
     */
    public static void auditAppAccountAddition(HandlerInfo handlerInfo){
        try {
            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
            Row row = handlerInfo.getRow();
            Row aRow = ado.getRow(RESOURCE.ACCOUNT.sqlname(),row);
            IAMAppAccount iaa = new IAMAppAccount(row);
            IAMAccount ia = new IAMAccount(aRow);
            User u = IAMUtil.getCurrentUser();
            long zuid = IAMUtil.isValid(u)?u.getZUID():-1;
            Service service = com.adventnet.iam.internal.Util.SERVICEAPI.getService(iaa.getAppName());
            String serviceName = iaa.getAppName();
            if(service!=null && service.getServiceName()!=null){serviceName = service.getServiceName();}
            AuditProxy.getAuditAPI().doAppAccountAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation.APPACC_CREATION,iaa.getZaaid(),ia.getZaid(),serviceName,iaa.getAccountStatus(),iaa.getCreatedTime(),0L,0L,String.valueOf(zuid),ia.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name()));
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Excepttion while auditing app account addition into kafka",e);
        }
    }

    /**
     * Sends an APPACC_DELETION audit. A PUT counts only when it sets status 2, the Closed status
     * in syncStatusToCRM; then the member count comes from the "delete.account.member.count" URI
     * attribute, -1 when absent, and the fields from the old message so they describe the account
     * before closing. A DELETE uses the removed message and its member count.
     */
    public static void auditAppAccountDeletion(HandlerInfo handlerInfo){
        try {
            AccountsProto.Account.AppAccount iaa = (AccountsProto.Account.AppAccount) handlerInfo.getMessage();
            long count = -1;
            if (handlerInfo.getOperationType() == Transferer.Method.PUT) {
                if (iaa.getAccountStatus() != 2) {
                    return;
                }
                count = handlerInfo.getURI().getAttribute("delete.account.member.count") != null ? ((Long) handlerInfo.getURI().getAttribute("delete.account.member.count")).longValue() : -1;
                iaa = (AccountsProto.Account.AppAccount) handlerInfo.getOldMessage();
            } else {
                count = iaa.getAppAccountMemberCount();
            }
            AccountsProto.Account.AppAccount.Parent ia = iaa.getParent();
            User u = IAMUtil.getCurrentUser();
            long zuid = IAMUtil.isValid(u)?u.getZUID():-1;
            Service service = com.adventnet.iam.internal.Util.SERVICEAPI.getService(iaa.getAppName());
            String serviceName = iaa.getAppName();
            if(service!=null && service.getServiceName()!=null){serviceName = service.getServiceName();}
            AuditProxy.getAuditAPI().doAppAccountAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation.APPACC_DELETION,iaa.getZaaid(),ia.getZaid(),serviceName,iaa.getAccountStatus(),iaa.getCreatedTime(),count,0L,String.valueOf(zuid), Util.isClientPortalUser(ia.getZaid()));
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Excepttion while auditing app account deletion into kafka",e);
        }
    }

    /**
     * Row validator that fills a missing or invalid service type on a new app account. Client
     * accounts use the client-portal rules and other accounts the general ones; in both, AA112 is
     * thrown when "update.appaccountype" is not "true". Otherwise the type is derived from the app
     * name, and for client accounts a result of -1 is also refused when
     * "block.invalidupdate.appaccountype" is "true". Portal org merge returns the row unchanged.
     */
    public static Row checkForServiceType(HandlerInfo handlerInfo) throws Exception {
        Row row = handlerInfo.getRow();
        IAMAppAccount aa = new IAMAppAccount(row);
        if(HandlerUtil.isPortalOrgMerge(handlerInfo.getURI())) {
            return aa.getRow();
        }
        Integer intType = aa.getServiceType();
        int type = intType == null ? -1 : intType;
        DataObject dO = handlerInfo.getDataObject();
        AccountsDataObject ado = (AccountsDataObject) dO;
        IAMAccount account = ado.getIAMAccount();
        if (account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name())) {
            if (!CSUtil.isValidAppAccountTypeForClientPortal(type)) {
                if(!"true".equals(AccountsConfiguration.getConfiguration("update.appaccountype", "true"))) {
                    //exception to avoid creation if config wants type to be mandatory
                    throw new IAMException(IAMException.IAMErrorCode.AA112);
                }
                type = CSUtil.getAppAccountTypeForClientPortalByServiceName(aa.getAppName());
                if(type == -1 && "true".equals(AccountsConfiguration.getConfiguration("block.invalidupdate.appaccountype", "false"))) {
                    LOGGER.log(Level.WARNING, "Blocked appaccount craete for " + aa.getAppName());
                    throw new IAMException(IAMException.IAMErrorCode.AA112);
                }
                LOGGER.log(Level.INFO, "Updated Client portal Type for " + aa.getAppName());
                aa.setServiceType(type);
            }
        } else {
            if (!CSUtil.isValidAppAccountType(type)) {
                if(!"true".equals(AccountsConfiguration.getConfiguration("update.appaccountype", "true"))) {
                    //exception to avoid creation if config wants type to be mandatory
                    throw new IAMException(IAMException.IAMErrorCode.AA112);
                }
                type = IAMUtil.getAppAccountTypeByServiceName(aa.getAppName());
                LOGGER.log(Level.INFO, "Updated Type for " + aa.getAppName());
                aa.setServiceType(type);
            }
        }

        // Any failure in the parent-type step is logged at WARNING and never refuses the row.
        try{
            Integer parentType = aa.getParentOrgType();
            int ptype = parentType == null ? -1 : parentType;
            if(aa.getParentZaaid() != null && "-1".equals(aa.getParentZaaid())
                    && !CSUtil.isValidAppAccountType(ptype) && "true".equals(AccountsConfiguration.getConfiguration("update.parent.appaccountype", "true"))) {
                LOGGER.log(Level.INFO, "Updated Parent Type for "+ aa.getAppName());
                AccountsProto.Account.AppAccount parAp = com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountInternal(IAMUtil.getLong(aa.getParentZaaid()));
                ptype = parAp != null ? parAp.getServiceType(): -1;
                aa.setParentOrgType(parentType);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
        }
        return aa.getRow();
    }

    /**
     * Row validator for a new member: the zid must be an existing user that is not a group, else
     * AA118 after logging the zuid. User migration and portal org merge skip the check. Agent
     * users have their user type forced to 9 whatever was sent, as the inline comment notes.
     */
    public static Row checkUserType(HandlerInfo handlerInfo) throws Exception {
        Row row = handlerInfo.getRow();
        IAMAccountMember am = new IAMAccountMember(row);
        String zuid = am.getZid();
        User user = com.adventnet.iam.internal.Util.USERAPI.getUser(IAMUtil.getLong(zuid));
        if ((user != null && !user.isGroup()) || HandlerUtil.isUserMigration(handlerInfo.getURI()) || HandlerUtil.isPortalOrgMerge(handlerInfo.getURI())) {
            //Internal Services which has agent users need to send their own user type on account member address
            if (user != null && (user.getUserType() == UserType.AGENTUSER)) {
                am.setUserType(9);
            }
        }else{
            LOGGER.log(Level.INFO,"Invalid ZUID :: {0}" , zuid);
            throw new IAMException(IAMException.IAMErrorCode.AA118);
        }
        return am.getRow();
    }

    /**
     * For CLIENT accounts, makes sure a ClientPortalOrgType exists for the app account's service
     * type, posting one when the lookup returns null; relies on the row's service type already
     * being set, as checkForServiceType does.
     */
    public static Row checkAndPostClientPortalOrgType(HandlerInfo handlerInfo) throws Exception {
        DataObject dO = handlerInfo.getDataObject();
        AccountsDataObject ado = (AccountsDataObject) dO;
        IAMAccount account  = ado.getIAMAccount();
        Row row = handlerInfo.getRow();
        IAMAppAccount app = new IAMAppAccount(row);
        if(account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name()) && Accounts.getClientPortalOrgTypeURI(account.getZaid(),app.getServiceType()).GET() == null){
            ClientPortalOrgType type = ClientPortalOrgType.newBuilder().setOrgType(app.getServiceType()).build();
            Accounts.getClientPortalOrgTypeURI(account.getZaid()).POST(type);
        }
        return app.getRow();
    }
    /**
     * A DOMAIN mapping's key must pass IAMUtil.isValidPortalName, else Z106; other mapping types
     * pass unchecked.
     */
    public static Row validateDomain(HandlerInfo handlerInfo) throws Exception {
        Row row = handlerInfo.getRow();
        IAMPortalMapping mapping = new IAMPortalMapping(row);
        if("DOMAIN".equalsIgnoreCase(mapping.getMappingType()) && !IAMUtil.isValidPortalName(mapping.getMappingKey())){
            throw new ResourceException(ResourceException.ResourceErrorCode.Z106);
        }
        return mapping.getRow();
    }

    /**
     * For a ZAID mapping, the key must exist as an agent ZAID, else Z105, and if an account exists
     * for it that account must be enabled, else O101. Both errors point at the service-org ZAID
     * column. A missing account record does not fail the check.
     */
    public static Row verifyZAID(HandlerInfo handlerInfo) throws Exception {
        IAMPortalMapping map = new IAMPortalMapping(handlerInfo.getRow());
        if("ZAID".equalsIgnoreCase(map.getMappingType())) {
            AgentResourceProto.ZAID zaid = AgentResource.getZAIDURI(map.getMappingKey()).GET();
            if (zaid == null) {
                throw new ResourceException(ResourceException.ResourceErrorCode.Z105).addErrorColumn(AccountsInternal.RESOURCE.SERVICEORGZAID.ZAID).setErrorResource(AccountsInternal.RESOURCE.SERVICEORGZAID.table());
            }
            AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(map.getMappingKey()));
            if(acc != null && !acc.getIsEnabled()){
                throw new IAMException(IAMException.IAMErrorCode.O101).addErrorColumn(AccountsInternal.RESOURCE.SERVICEORGZAID.ZAID).setErrorResource(AccountsInternal.RESOURCE.SERVICEORGZAID.table());
            }
        }
        return map.getRow();
    }

    /**
     * The mapping type is required (CP103). A DOMAIN value must be exactly "true" or "false" in
     * any case, so "TRUE" is refused and "FALSE" accepted (CP104). A ZAID mapping must carry no
     * value (CP104).
     */
    public static Row verifyType(HandlerInfo handlerInfo) throws Exception{
        IAMPortalMapping map = new IAMPortalMapping(handlerInfo.getRow());
        if(map.getMappingType() == null){
            throw new IAMException(IAMException.IAMErrorCode.CP103);
        }
        if(map.getMappingType().equalsIgnoreCase("DOMAIN") && (map.getMappingValue() == null || !("true".equals(map.getMappingValue())) && !("false".equalsIgnoreCase(map.getMappingValue())) )){
            throw new IAMException(IAMException.IAMErrorCode.CP104);
        }
        if(map.getMappingType().equalsIgnoreCase("ZAID") && map.getMappingValue() != null){
            throw new IAMException(IAMException.IAMErrorCode.CP104);
        }
        return map.getRow();
    }

    /**
     * A PUT that sends a zaaid is refused with R106, so the mapping's app account cannot be
     * changed. On any call, the zaaid held by the data object's portal mapping must name an app
     * account under the account, else SORG102.
     */
    public static void verifyZAAID(HandlerInfo handlerInfo) throws Exception {
        if(handlerInfo.getOperationType() == Transferer.Method.PUT && handlerInfo.getColumnValue() != null){
            throw new ResourceException(ResourceException.ResourceErrorCode.R106);
        }
        AccountsDataObject dO = (AccountsDataObject) handlerInfo.getDataObject();
        String zaid = dO.getIAMAccount().getZaid();
        String zaaid = dO.getIAMPortalMapping().getZaaid();
        AccountsProto.Account.AppAccount app = Accounts.getAppAccountURI(zaid,zaaid).GET();
        if(app == null){
            throw new IAMException(IAMException.IAMErrorCode.SORG102);
        }
    }

    /**
     * Keeps one primary domain per zaaid: when a DOMAIN mapping is marked "true", every other
     * DOMAIN mapping of the same zaaid with value true and a different key is set to "false".
     * Example: marking b.example primary while a.example is primary turns a.example to "false".
     */
    public static void updatePrimaryDomain(HandlerInfo handlerInfo) throws Exception {
        Row row = handlerInfo.getRow();
        IAMPortalMapping mapping = new IAMPortalMapping(row);
        AccountsDataObject dO = (AccountsDataObject) handlerInfo.getDataObject();
        IAMAccount account = dO.getIAMAccount();
        IAMClientPortalOrgType type = dO.getIAMClientPortalOrgType();
        if("DOMAIN".equalsIgnoreCase(mapping.getMappingType())) {
            if("true".equals(mapping.getMappingValue())) {
                ClientPortalOrgType.PortalMapping[] mapp = Accounts.getPortalMappingURI(account.getZaid(), type.getOrgType()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.PORTALMAPPING.MAPPING_TYPE, "DOMAIN").and(new Criteria(Accounts.RESOURCE.PORTALMAPPING.MAPPING_VALUE, Boolean.valueOf(true))).and(new Criteria(Accounts.RESOURCE.PORTALMAPPING.ZAAID, mapping.getZaaid())).and(new Criteria(Accounts.RESOURCE.PORTALMAPPING.MAPPING_KEY, Criteria.Comparator.NOT_EQUALS,mapping.getMappingKey()))).build().GETS();
                if(mapp != null){
                    for(ClientPortalOrgType.PortalMapping map : mapp){
                        if("true".equals(map.getMappingValue())) {
                            Accounts.getPortalMappingURI(account.getZaid(), type.getOrgType(), map.getMappingKey()).PUT(ClientPortalOrgType.PortalMapping.newBuilder().setMappingValue("false").build());
                        }
                    }
                }
            }
        }
    }

    /**
     * When a member leaves an app account service, removes that zaaid as their default. If the
     * service is still readable its environment is used, otherwise PRODUCTION. Only in production
     * and when "default.servicedetails.migrated" is "true", a user service details record pointing
     * at this zaaid gets an empty default. The preference whose key is the environment's default
     * org key and whose value is this zaaid is deleted in every case.
     */
    public static void updateDeafaultAppAccount(HandlerInfo handlerInfo) throws Exception {
        if(handlerInfo.getOperationType() == Transferer.Method.DELETE){
            AppAccountService.AccountMember am = (AppAccountService.AccountMember) handlerInfo.getMessage();
            String zaid = am.getParent().getZaid();
            AppAccountService aas = Accounts.getAppAccountServiceURI(zaid, am.getParent().getZaaid(), Integer.valueOf(am.getParent().getSubServiceType())).GET();
            int environment = AccountsConstants.Environment.PRODUCTION.getasInt();
            if(aas!=null){
                environment = aas.getEnvironment();
            }
            String appID = ServiceOrgUtil.getServiceAppIDforAppAccount(am.getParent().getSubServiceType());
            String key = com.adventnet.iam.internal.Util.getDefaultOrgKey(environment);
            if(environment == AccountsConstants.Environment.PRODUCTION.getasInt() && ("true".equals(AccountsConfiguration.getConfiguration("default.servicedetails.migrated", "false"))) && RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, am.getZid(), appID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSERVICEDETAILS.DEFAULT_APP_ACCOUNT, am.getParent().getZaaid())).build()) != null){
                RestProtoUtil.PUT(Accounts.getUserServiceDetailsURI(zaid, am.getZid(), appID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSERVICEDETAILS.DEFAULT_APP_ACCOUNT, am.getParent().getZaaid())).build(), AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(appID).setDefaultAppAccount("").build());
            }
            Accounts.getUserServicePreferenceURI(zaid, am.getZid(),appID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSERVICEPREFERENCE.PREFERENCE_KEY, key).and(new Criteria(Accounts.RESOURCE.USERSERVICEPREFERENCE.PREFERENCE_VALUE, am.getParent().getZaaid()))).build().DELETE();

        }
    }

    /**
     * Enqueues an APPACCOUNT_UPDATE task for the app account behind a portal mapping, using the
     * removed mapping's parent on DELETE and the data object otherwise; a missing org type or id
     * skips it.
     */
    public static void clearServiceCacheForServiceOrgDomain(HandlerInfo handlerInfo) throws Exception {

        int orgType = -1;
        String zaid = null;
        String zaaid = null;
        if (handlerInfo.getOperationType() == Transferer.Method.DELETE) {
            PortalMapping portalMappingProto = (PortalMapping) handlerInfo.getMessage();
            orgType = portalMappingProto.getParent().getOrgType();
            zaid = portalMappingProto.getParent().getZaid();
            zaaid = portalMappingProto.getZaaid();
        } else {
            AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
            orgType = adO.getIAMClientPortalOrgType().getOrgType();
            zaaid = adO.getIAMPortalMapping().getZaaid();
            zaid = adO.getIAMAccount().getZaid();
        }
        if (orgType != -1 && zaaid != null && zaid != null) {
            TaskQueue.enqueue(TaskQueue.OPERATION.APPACCOUNT_UPDATE, zaid, zaaid, orgType);
        }
    }

    /**
     * Removes all member sync links of the service when it is deleted or its status becomes 2,
     * outside user migration and unless "skip.accountmember.sync.clearance" is "true". On PUT the
     * ids are taken from the old message. An AA114 IAMException is ignored silently; other
     * IAMExceptions are logged and not rethrown.
     */
    public static void clearSyncForAppAccountService(HandlerInfo handlerInfo) throws Exception {
        if (!HandlerUtil.isUserMigration(handlerInfo.getURI())) {
            if("true".equalsIgnoreCase((String) handlerInfo.getURI().getAttribute("skip.accountmember.sync.clearance")) ){
                //skip account member sync clearance
                return;
            }
            AppAccountService app = (AppAccountService) handlerInfo.getMessage();
            int status = app.getAccountStatus();
            if (handlerInfo.getOperationType() == Transferer.Method.DELETE || status == 2) {
                if (handlerInfo.getOperationType() == Transferer.Method.PUT) {
                    app = (AppAccountService) handlerInfo.getOldMessage();
                }
                try {
                    AppModelUtil.removeAllAccountMemberSync(app.getParent().getZaid(), app.getSubServiceType(), app.getParent().getZaaid());
                } catch (IAMException e) {
                    if (e.getErrorCodeObj() != IAMException.IAMErrorCode.AA114) {
                        LOGGER.log(Level.WARNING, e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * For services whose org type supports org conversion, resets the service org sub-service's
     * migratedToOrg flag to false when it is set. Skipped in DC migration or when
     * "skip.migratedtoorg.update.handle" is "true"; errors are logged at INFO.
     */
    public static void updateMigratedToOrgProperty(HandlerInfo handlerInfo) throws Exception
    {
        URI uri = handlerInfo.getURI();
        if(HandlerUtil.isDCMigration(uri) || (uri.getAttribute("skip.migratedtoorg.update.handle") != null && "true".equalsIgnoreCase((String) uri.getAttribute("skip.migratedtoorg.update.handle")))) {
            return;
        }
        try
        {
            AppAccountService appAccSer = (AppAccountService) handlerInfo.getMessage();
            String zaaid = appAccSer.getParent().getZaaid();
            int orgType = appAccSer.getSubServiceType();
            if(com.adventnet.iam.internal.Util.isOrgConversionSupportedService(orgType))
            {
                ServiceOrgSubServiceURI sorgSubServURI = AccountsInternal.getServiceOrgSubServiceURI(Integer.valueOf(ServiceOrgUtil.getconvertedOrgType(orgType)), zaaid, Integer.valueOf(orgType));
                ServiceOrgSubService serviceOrg = (ServiceOrgSubService) RestProtoUtil.GET(sorgSubServURI);
                if(serviceOrg != null && serviceOrg.getMigratedToOrg())
                {
                    RestProtoUtil.PUT(sorgSubServURI, ServiceOrgSubService.newBuilder().setMigratedToOrg(false).build());
                }
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.INFO, "Excepttion while updating OrgMigrated ServiceOrg status : ",e);
        }
    }

    /**
     * On app account DELETE, outside user migration, also deletes the service org with the same
     * type and zaaid when that org type's detail reports external user support.
     */
    public static void deleteExternalData(HandlerInfo handlerInfo) throws Exception {
        if (handlerInfo.getOperationType() == Transferer.Method.DELETE && !HandlerUtil.isUserMigration(handlerInfo.getURI())) {
            AccountsProto.Account.AppAccount app = (AccountsProto.Account.AppAccount) handlerInfo.getMessage();
            String zaaid = app.getZaaid();
            int type = app.getServiceType();
            OrgType oit = OrgType.valueOf(type, false, true) ;
            AccountsInternalConst.OrgTypeDetail det = AccountsInternalConst.OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(oit);
            if (det.isExternalUserSupportAdded()) {
                AccountsInternal.getServiceOrgURI(Integer.valueOf(type), zaaid).DELETE();
            }
        }
    }

    /**
     * Delegates the phone number push to Util.pushPhoneNumberToCRM.
     */
    public static void syncPhoneNoToCRMSalesAccount(HandlerInfo handlerInfo) {
        Util.pushPhoneNumberToCRM(handlerInfo);
    }

    /**
     * Delegates the org name push to Util.pushOrgNameToCRM.
     */
    public static void syncOrgNameToCRMSalesAccount(HandlerInfo handlerInfo) {
        Util.pushOrgNameToCRM(handlerInfo);
    }

    /**
     * Delegates the app account data push to Util.pushAppAccountDataToCRM.
     */
    public static void pushDatatoCRM(HandlerInfo handlerInfo) {
        Util.pushAppAccountDataToCRM(handlerInfo);
    }

    /**
     * Copies the new display name to the partner zaaid record for the app account's service type
     * when partners are allowed for "appaccount". A ResourceException with A102 is ignored
     * silently and others are logged; unchecked exceptions still propagate.
     */
    public static void syncOrgNameToPartnerZID(HandlerInfo handlerInfo){
        AccountsProto.Account.AppAccount app = (AccountsProto.Account.AppAccount) handlerInfo.getOldMessage();
        String displayName = (String) handlerInfo.getColumnValue();
        try {
            if (ServiceOrgUtil.isPartnerAllowed(app.getServiceType(), "appaccount")) {
                AccountsInternal.getPartnerZAAIDURI(Integer.valueOf(app.getServiceType()), app.getZaaid()).PUT(PartnerZAAID.newBuilder().setDisplayName(displayName).build());
            }
        } catch (ResourceException re) {
            if (re.getErrorCodeObj() != ResourceException.ResourceErrorCode.A102) {
                LOGGER.log(Level.WARNING, "Exception while updating display name", re);
            }
        }
    }

    /**
     * When a device's status becomes DISABLED, revokes its refresh tokens; only devices with type
     * -1 are handled. Without a token identifier, every token in group "serviceType-zaaid", for
     * example "5-123", whose org info ZID equals the device id is deleted. With one, the
     * identifier "clientZid-autoId" names a single token, deleted if still present.
     */
    public static void handelDeviceToken(HandlerInfo handlerInfo) throws Exception {
        int status = (Integer) handlerInfo.getColumnValue();
        OAuthInstallableDeviceStatus roomstatus = OAuthInstallableDeviceStatus.getDeviceStatus(status, false);
        if (roomstatus == OAuthInstallableDeviceStatus.DISABLED) {
            DataObject dO = handlerInfo.getDataObject();
            IAMAppAccountDevices room = new IAMAppAccountDevices(handlerInfo.getRow());
            IAMAppAccount appAccount = new IAMAppAccount(dO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(),room.getRow()));
            if (room.getDeviceType() != -1) {
                return;
            }
            if (room.getTokenIdentifier() == null) {
                try {
                    String groupId = new StringBuilder().append(appAccount.getServiceType()).append("-").append(appAccount.getZaaid()).toString();
                    OAuthClient.OAuthRefreshToken[] refTokens = OAuthResource.getOAuthRefreshTokenURI(groupId, "_@DOUBLE_SLASH@").getQueryString()
                            .setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKENORGINFO.ZID, room.getDeviceId())).build().GETS();
                    if (refTokens != null) {
                        OAuthClient client = null;
                        for (OAuthRefreshToken token : refTokens) {
                            // The client is resolved once from the first token and reused, so all
                            // tokens found are revoked against that one client.
                            if (client == null) {
                                client = OAuth2Util.getClientFromClientID(token.getParent().getClientId());
                            }
                            OAuth2Util.deleteRefreshToken(client, token, AccountsInternalConst.OAuthTokenRevokeReason.meeting_room_disabled);
                        }
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.INFO, "Exception while deleting meeting room refresh token ", e);
                }
                return;
            }
            // This identifier is split on "-", with the client zid first and the refresh token
            // auto id second; fewer than two parts throws an exception out of this method.
            String[] tokenIdentifierSplit = room.getTokenIdentifier().split("-");
            String clientZid = tokenIdentifierSplit[0];
            String rtAID = tokenIdentifierSplit[1];
            OAuthClient client = OAuth2Util.getClientfromClientZID(clientZid);

            Criteria crt1 = new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.OAUTH_REFRESH_TOKEN_AUTO_ID, rtAID);
            OAuthRefreshToken previousRefreshToken = OAuthResource.getOAuthRefreshTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId()).getQueryString().setCriteria(crt1).build().GET();
            if (previousRefreshToken != null) {
                OAuth2Util.deleteRefreshToken(client, previousRefreshToken, AccountsInternalConst.OAuthTokenRevokeReason.meeting_room_disabled);
            }
        }
    }

    /**
     * On device delete, revokes every refresh token in the app account's "serviceType-zaaid" group
     * whose org info ZID equals the device id; a missing app account or any other error is logged
     * at INFO.
     */
    public static void handelDeleteDevice(HandlerInfo handlerInfo) throws Exception {
        AppAccountDevices room = (AppAccountDevices) (Object) handlerInfo.getMessage();
        try {
            AccountsProto.Account.AppAccount appAccount = Accounts.getAppAccountURI(room.getParent().getZaid(), room.getParent().getZaaid()).GET();
            String groupId = new StringBuilder().append(appAccount.getServiceType()).append("-").append(appAccount.getZaaid()).toString();
            OAuthClient.OAuthRefreshToken[] refTokens = OAuthResource.getOAuthRefreshTokenURI(groupId, "_@DOUBLE_SLASH@").getQueryString()
                    .setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKENORGINFO.ZID, room.getDeviceId())).build().GETS();
            if (refTokens == null) {
                return;
            }
            OAuthClient client = null;
            for (OAuthRefreshToken token : refTokens) {
                if (client == null) {
                    client = OAuth2Util.getClientFromClientID(token.getParent().getClientId());
                }
                OAuth2Util.deleteRefreshToken(client, token, AccountsInternalConst.OAuthTokenRevokeReason.meeting_room_disabled);
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception while deleting meeting room refresh token ", e);
        }
    }

    /**
     * On app account delete, outside user migration, deletes its OAuth app groups. A client-portal
     * account first has the group keyed by its zaaid deleted; a non-client service org type
     * returns without deleting. Both remaining cases then delete the "serviceType-zaaid" group.
     * Errors are logged at SEVERE and the row is returned.
     */
    public static Row handleDeleteAccount(HandlerInfo handlerInfo) throws Exception {
        if(!HandlerUtil.isUserMigration(handlerInfo.getURI())){
            AccountsProto.Account.AppAccount appaccount = (AccountsProto.Account.AppAccount) handlerInfo.getMessage();
            try {
                boolean isClientPortal = (OAuth2Util.getAccountIdForGroupId(appaccount.getZaaid(), AccountsConstants.AccountType.CLIENT) != null);
                if(isClientPortal) {
                    OAuthAppGroup appGroup = OAuthResource.getOAuthAppGroupURI(appaccount.getZaaid()).GET();
                    if(appGroup!=null){
                        OAuthDBUtil.deleteOAuthAppGroup(appGroup);
                    }
                }else{
                    OrgType oType = OrgType.valueOf(appaccount.getServiceType(), false, true,true);
                    if(oType!=null && oType.isServiceOrg()){
                        return handlerInfo.getRow();
                    }
                }
                String groupId = new StringBuilder().append(appaccount.getServiceType()).append('-').append(appaccount.getZaaid()).toString();
                OAuthAppGroup appGroup = OAuthResource.getOAuthAppGroupURI(groupId).GET();
                if(appGroup!=null){
                    OAuthDBUtil.deleteOAuthAppGroup(appGroup);
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while deleting oauth group for deleted ", e);
            }
        }
        return handlerInfo.getRow();
    }

    /**
     * Service-level OAuth cleanup: outside user migration, a non-client service org type returns
     * at once; otherwise the group named "subServiceType-zaaid" is deleted when it exists. Errors
     * are logged at SEVERE.
     */
    public static Row handleOAuthDeletion(HandlerInfo handlerInfo) throws Exception {
        if(!HandlerUtil.isUserMigration(handlerInfo.getURI())){
            AppAccountService appAccountService = (AppAccountService) handlerInfo.getMessage();
            try {
                boolean isClientPortal = (OAuth2Util.getAccountIdForGroupId(appAccountService.getParent().getZaaid(), AccountsConstants.AccountType.CLIENT) != null);
                if(!isClientPortal){
                    OrgType oType = OrgType.valueOf(appAccountService.getSubServiceType(), false, true,true);
                    if(oType!=null && oType.isServiceOrg()){
                        return handlerInfo.getRow();
                    }
                }
                String groupId = new StringBuilder().append(appAccountService.getSubServiceType()).append('-').append(appAccountService.getParent().getZaaid()).toString();
                OAuthAppGroup appGroup = OAuthResource.getOAuthAppGroupURI(groupId).GET();
                if(appGroup!=null){
                    OAuthDBUtil.deleteOAuthAppGroup(appGroup);
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while deleting oauth group for deleted ", e);
            }
        }
        return handlerInfo.getRow();
    }

    /**
     * On a device update, revokes the refresh token recorded in the old token identifier with
     * reason new_device_sign_in. No old message means nothing to revoke. Here the identifier is
     * "groupId.autoId", split on a literal dot because split takes a regex, unlike the "-" used by
     * handelDeviceToken.
     */
    public static void removePreviousInstance(HandlerInfo handlerInfo) throws Exception {
        AppAccountDevices oldMessage = (AppAccountDevices) (Object) handlerInfo.getOldMessage();
        if (oldMessage == null) {
            return;
        }
        String[] tokenIdentifierSplit = oldMessage.getTokenIdentifier().split("\\.");
        String groupId = tokenIdentifierSplit[0];
        String rtAID = tokenIdentifierSplit[1];
        Criteria crt1 = new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.OAUTH_REFRESH_TOKEN_AUTO_ID, rtAID);
        OAuthRefreshToken previousRefreshToken = OAuthResource.getOAuthRefreshTokenURI(groupId, "_@DOUBLE_SLASH@").getQueryString().setCriteria(crt1).build().GET();
        if (previousRefreshToken != null) {
            OAuth2Util.deleteRefreshToken(OAuth2Util.getClientFromClientID(previousRefreshToken.getParent().getClientId()), previousRefreshToken, AccountsInternalConst.OAuthTokenRevokeReason.new_device_sign_in);
        }
    }

    /**
     * Row validator that issues a payload encryption hash when IS_PAYLOAD_ENCRYPTED is changed to
     * 1 and no hash exists yet; unchanged flags and existing hashes leave the row as is. Errors
     * are logged and the row is still returned.
     */
    public static Row generatePayLoadHash(HandlerInfo handlerInfo) {
        IAMAppAccountServiceInfo appAccountServiceInfo = new IAMAppAccountServiceInfo(handlerInfo.getRow());
        try {
            if (!handlerInfo.isColumnModifiedInRowObject(Accounts.RESOURCE.APPACCOUNTSERVICEINFO.IS_PAYLOAD_ENCRYPTED.name())) {
                return appAccountServiceInfo.getRow();
            }
            if (appAccountServiceInfo.getIsPayloadEncrypted() == 1) {
                if (IAMUtil.isValid(appAccountServiceInfo.getPayloadEncryptionHash())) {
                    return appAccountServiceInfo.getRow();
                }
                AccountsDataObject dataObject = (AccountsDataObject) handlerInfo.getDataObject();
                Row appAccountRow = dataObject.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname());
                IAMAppAccount appaccount = new IAMAppAccount(appAccountRow);
                // The hash input mixes the zaaid, the current time and a random code, so each call
                // yields a different value.
                String[] inputs = {appaccount.getZaaid(), String.valueOf(System.currentTimeMillis()), MailUtil.Generator.RandomCode.generate()};
                String shaHash = CodecUtil.sha512UsingBase64(inputs);
                // Non-alphanumeric characters are stripped and the result cut to at most 100
                // characters, so a 110-character value is stored as its first 100.
                shaHash = shaHash.replaceAll("[^a-zA-Z0-9]", "");
                int maxLength = 100;
                if (maxLength < shaHash.length()) {
                    shaHash = shaHash.substring(0, maxLength);
                }
                appAccountServiceInfo.setPayloadEncryptionHash(shaHash);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while updating payLoad encryption ", e);
        }
        return appAccountServiceInfo.getRow();
    }

    /**
     * Adds or removes the app account as a child of its parent or directory bundle when that
     * association changes on a service update. An unchanged parent zaaid and parent org type, or
     * unchanged directory zaaid, returns early. Only app account sub-types or CLIENT accounts are
     * synced. Errors are logged at SEVERE.
     */
    public static void syncBunldeApp(HandlerInfo handlerInfo, boolean isDirectory) {
        if (!HandlerUtil.isUserMigration(handlerInfo.getURI())) {
            Row row = handlerInfo.getRow();
            try {
                AppAccountService oldAppAccSer = (AppAccountService) handlerInfo.getOldMessage();
                IAMAppAccountService aas = new IAMAppAccountService(row);
                if ((isDirectory && aas.getDirectoryZaaid().equals(oldAppAccSer.getDirectoryZaaid())) || (!isDirectory && aas.getParentZaaid().equals(oldAppAccSer.getParentZaaid()) && aas.getParentOrgType()==oldAppAccSer.getParentOrgType())) {
                    return;
                }
                AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
                IAMAppAccount appAccount = new IAMAppAccount(adO.getRow(RESOURCE.APPACCOUNT.sqlname(), row));
                IAMAccount account = new IAMAccount(adO.getRow(RESOURCE.ACCOUNT.sqlname(), appAccount.getRow()));
                if (AccountsConstants.OrgType.isAppAccountType(aas.getSubServiceType()) || AccountsConstants.AccountType.CLIENT.equals(AccountsConstants.AccountType.getAccountType(account.getAccountType()))) {
                    boolean isAssociating = true;
                    String bundleZid = null;
                    String childZid = appAccount.getZaaid();
                    int childOrgType = aas.getSubServiceType();
                    int orgType = -1;
                    if (isDirectory) {
                        orgType = AccountsConstants.OrgType.DIRECTORY.getType();
                        bundleZid = aas.getDirectoryZaaid();
                        // A cleared value is not a valid zid, so the old message supplies the
                        // bundle to detach from and isAssociating becomes false; a valid value
                        // attaches to the new bundle.
                        if (!IAMUtil.isValidZid(bundleZid)) {
                            bundleZid = ((AppAccountService) handlerInfo.getOldMessage()).getDirectoryZaaid();
                            isAssociating = false;
                        }
                    } else {
                        bundleZid = aas.getParentZaaid();
                        if (!IAMUtil.isValidZid(bundleZid)) {
                            AppAccountService msg = (AppAccountService) handlerInfo.getOldMessage();
                            bundleZid = msg.getParentZaaid();
                            orgType = msg.getParentOrgType();
                            isAssociating = false;
                        } else {
                            orgType = aas.getParentOrgType();
                        }
                        // The parent's org type is converted before the call, while the directory
                        // path uses the DIRECTORY type as is.
                        orgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
                    }
                    AppModelUtil.addChildZIDToBundle(orgType, bundleZid, childOrgType, childZid, isAssociating);
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception when syncing bundle child list", e);
            }
        }
    }

    /**
     * Sends the new status to CRM only when it differs from the old message's status and a zaaid
     * is present; any error, including a null column value, is logged rather than thrown.
     */
    public static void handleAccountStatus(HandlerInfo handlerInfo) throws Exception {
        try {
            int newStatus = (Integer) handlerInfo.getColumnValue();
            AppAccountService appAccountService = (AppAccountService) handlerInfo.getOldMessage();
            String zaaid = appAccountService.getParent().getZaaid();

            if (IAMUtil.isValid(zaaid) && IAMUtil.isValid(appAccountService) && appAccountService.getAccountStatus() != newStatus) {
                syncStatusToCRM(appAccountService.getSubServiceType(), Long.valueOf(zaaid), newStatus);
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in handleAccountStatus", e);
        }
    }

    /**
     * Maps the status to a CRM label and updates Account_Status on the sales account's POTENTIALS
     * module. Example: 4 becomes "Closed"; 3 or any unmapped value gives null, so nothing is sent.
     * Errors are logged at SEVERE.
     */
    private static void syncStatusToCRM(int orgType, long zaaid, int newStatus) throws Exception {
        try {
            String status = null;
            switch (newStatus) {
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
            }
            if (IAMUtil.isValid(status)) {
                JSONObject dealData = new JSONObject();
                dealData.put("Account_Status", status);
                com.adventnet.iam.internal.Util.appAccountVOAPI.updateFieldsToCRMsalesAccount(orgType, zaaid, AccountsConstants.CRMASalesAccountModule.POTENTIALS.dbValue(), dealData);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception when updating AppAccount status to CRM", e);
        }
    }

    /**
     * Acts only when the new partner zid is exactly "-1"; then it deletes the partner zaaid
     * records under the converted org type whose PARENT_ZID equals the old partner zid. Skipped in
     * user migration; errors are logged with type, zaaid and value.
     */
    public static void handlePartnerZid(HandlerInfo handlerInfo) {
        if (!HandlerUtil.isUserMigration(handlerInfo.getURI())) {
            String parentZid = (String) handlerInfo.getColumnValue();
            if (!IAMUtil.isValid(parentZid) || !"-1".equals(parentZid)) {
                return;
            }
            String zaaid = null;
            int serviceType = -1;
            try {
                AppAccountServiceInfo accountServiceInfo = (AppAccountServiceInfo) handlerInfo.getOldMessage();
                zaaid = accountServiceInfo.getParent().getZaaid();
                serviceType = accountServiceInfo.getParent().getSubServiceType();
                int orgOrgType=ServiceOrgUtil.getconvertedOrgType(serviceType, true);
                Criteria criteria = new Criteria(PARTNERZAAID.PARENT_ZID, accountServiceInfo.getPartnerZid());
                AccountsInternal.getPartnerZAAIDURI(Integer.valueOf(orgOrgType), zaaid).getQueryString().setCriteria(criteria).build().DELETE();
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception when syncing partner zid :: type - {0}, zsoid - {1}, partnerZid - {2}, ex - {3}", new Object[] {serviceType, zaaid, parentZid, e.getMessage()});
            }
        }
    }

    /**
     * Mirrors a service's production zid: "-1" deletes the production mapping for this zaaid, and
     * any other valid value posts a new mapping from that production zid to this zaaid under the
     * converted org type. Empty values and user migration do nothing; errors are logged.
     */
    public static void handleProductionZid(HandlerInfo handlerInfo) {
        if (!HandlerUtil.isUserMigration(handlerInfo.getURI())) {
            String productionZid = (String) handlerInfo.getColumnValue();
            if (!IAMUtil.isValid(productionZid)) {
                return;
            }
            String zaaid = null;
            int orgOrgType=-1;
            try {
                AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
                IAMAppAccountService appAccountService = new IAMAppAccountService(ado.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname()));
                IAMAppAccount appAccount = new IAMAppAccount(ado.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname()));
                zaaid = appAccount.getZaaid();
                int serviceType = appAccountService.getSubServiceType();
                orgOrgType = ServiceOrgUtil.getconvertedOrgType(serviceType,true);
                if("-1".equals(productionZid)) {
                    AccountsInternal.getServiceOrgProductionZSOIDURI(Integer.valueOf(orgOrgType), zaaid).DELETE();
                } else {
                    ServiceOrgType.ServiceOrgProductionZSOID prodZID = ServiceOrgType.ServiceOrgProductionZSOID.newBuilder().setProductionZsoid(productionZid).setSubZsoid(zaaid).build();
                    AccountsInternal.getServiceOrgProductionZSOIDURI(Integer.valueOf(orgOrgType)).POST(prodZID);
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception when syncing ProductionZid :: type - {0}, zsoid - {1}, partnerZid - {2}, ex - {3}", new Object[] {orgOrgType, zaaid, productionZid, e.getMessage()});
            }
        }
    }
    /**
     * Reports an owner change to CRM when a valid new owner zuid differs from the old message's
     * zuid and the zaaid is valid; errors are logged at SEVERE.
     */
    public static void handleOwnerChange(HandlerInfo handlerInfo) throws Exception {
        try {
            String newOwnerZuid = (String) handlerInfo.getColumnValue();
            if(!IAMUtil.isValid(newOwnerZuid)) {
                return;
            }
            AppAccountService appAccountService = (AppAccountService) handlerInfo.getOldMessage();
            if(!IAMUtil.isValid(appAccountService)) {
                LOGGER.log(Level.WARNING, "Invalid AppAccountService");
                return;
            }
            String zaaid = appAccountService.getParent().getZaaid();
            if(IAMUtil.isValid(zaaid) && !newOwnerZuid.equals(appAccountService.getZuid())) {
                syncOwnerChangeToCRM(appAccountService.getSubServiceType(), Long.valueOf(zaaid), appAccountService.getZuid(), newOwnerZuid);
            }
        } catch (Exception e){
            LOGGER.log(Level.SEVERE, "Exception in handleOwnerChange", e);
        }
    }

    /**
     * Does nothing unless the SYNC_OWNER_CHANGE push setting is enabled, with true as its default;
     * otherwise loads the app account and passes it with old and new owner to the CRM notifier.
     */
    private static void syncOwnerChangeToCRM(int orgType, long zaaid, String oldOwnerZuid, String newOwnerZuid) throws IAMException {
        if(!CRMPushConfiguration.SYNC_OWNER_CHANGE.isEnabled(true)) {
            return;
        }
        AppAccount appAccount = com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        CRMPushEventNotifier.getInstance().notifyOwnerChange(appAccount, oldOwnerZuid, newOwnerZuid);
    }
}

package com.zoho.accounts.handler;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.ParentAccountUtil;
import com.adventnet.iam.internal.UserUpdateDispatcher;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.TaskQueue;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.verifyinstall.OAuthVerifyInstallUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.photo.servlet.SavePhoto;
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

/**
 * Handle the resource operations in Appaccount REST API
 */
public class AppAccountHandler {

    private static final Logger LOGGER = Logger.getLogger(AppAccountHandler.class.getName());

    /**
     * URI attribute read by handleAssociatedParentAppAccount. Only the exact string "true" lets a
     * request clear an existing parent or directory link by sending -1. Without it, clearing the
     * link fails with AA109.
     */
    public static final String ATTR_DISASSOCIATE_PARENTAPPACCOUNT = "aa.disassociate.parentappaccount";

    /**
     * reject a duplicate AaaServer appaccount and default screenName to appName
     * @param handlerInfo
     * @return
     * @throws Exception
     */
    public static Row setAppAccountScreenName(HandlerInfo handlerInfo) throws Exception {
        // The hook row is the app account being written. It is wrapped so that its columns can be
        // read and the screen name can be set in place.
        Row row = handlerInfo.getRow();
        AccountsDataObject.IAMAppAccount aa = new AccountsDataObject.IAMAppAccount(row);
        if ("AaaServer".equalsIgnoreCase(aa.getAppName())) {
            AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname()));
            // Counts this account's app accounts whose APP_NAME is "AaaServer" through a COUNT
            // query. Any result above zero rejects the new row, so through this hook an account
            // can hold at most one such app account.
            long appAccountCount = Accounts.getAppAccountURI(account.getZaid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.APP_NAME, "AaaServer")).build().COUNT();
            if(appAccountCount > 0) {
                // Z102 names APP_NAME as the error column, so the caller can see which field
                // caused the duplicate.
                throw new ResourceException(ResourceException.ResourceErrorCode.Z102,"Duplicate AppAccount for 'AaaServer'")
                .setErrorColumn(Arrays.asList(new String[]{
                    Accounts.RESOURCE.APPACCOUNT.APP_NAME.name()
                }));
            }
        }
        // Only a null screen name falls back to the app name. An explicit value is kept, including
        // an empty string.
        if (aa.getScreenName() == null) {
            aa.setScreenName(aa.getAppName());
        }
        // Returns the wrapped row, which now carries any default screen name, so the framework
        // stores the adjusted value.
        return aa.getRow();
    }

    /**
     * delete appaccount related users and related data
     * @param handlerInfo
     * @throws Exception
     */
    public static void deleteAppAccount(HandlerInfo handlerInfo) throws Exception {

        // On delete the row is gone, so every id comes from the deleted app account message and
        // its parent account.
        AccountsProto.Account.AppAccount aa = (AccountsProto.Account.AppAccount) handlerInfo.getMessage();
        // Removes the ZAAID agent resource first. It then deletes the user stored under the
        // account with the app account's own zaaid as the user id; updateUserObject reads and
        // writes that same user URI.
        AgentResource.getZAAIDURI(aa.getParent().getZaid(), aa.getZaaid()).DELETE();
        // The USER_MIGRATION_MODE attribute set to "true" goes with this user delete. The user
        // delete cannot be aimed at any other id, because it is built from the same zaid and
        // zaaid.
        Accounts.getUserURI(aa.getParent().getZaid(), aa.getZaaid()).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").DELETE();
        // During user migration only the two deletes above run. The user-update dispatch and the
        // ZID audit are skipped.
        if (!HandlerUtil.isUserMigration(handlerInfo.getURI())) {
            // Control query string passed with the dispatch. It marks the user db entry for DELETE
            // with the appaccountdelete type, keyed by zaid, zaaid and app name.
            String controlQueryString = "&userdb=DELETE&type=appaccountdelete";
            UserUpdateDispatcher.enQ(aa.getParent().getZaid(), aa.getZaaid(), controlQueryString, aa.getAppName());

            //Do ZID Audit
            String zid = aa.getZaaid();
            // App accounts named "AaaServer", in any letter case, are not ZID-audited. A null
            // zaaid also skips the audit.
            if(!"AaaServer".equalsIgnoreCase(aa.getAppName()) && zid != null){
                // An audit failure is only logged at WARNING. The app account delete has already
                // happened and is not undone or failed.
                try {
                    AuditProxy.getAuditAPI().doZidAudit(zid, AccountsInternalConst.ZIDEntities.APPACCOUNT.getValue(), System.currentTimeMillis(), Util.isClientPortalUser(aa.getParent().getZaid()));
                }
                catch(Exception e) {
                    LOGGER.log(Level.WARNING,"@@@@ZIDAUDITTASK: Exception at enqueuing {0}, {1}, {2}", new Object[]{zid, AccountsInternalConst.ZIDEntities.APPACCOUNT, e});
                }
            }
        }
    }

    /**
     * update user object of the appaccount
     *
     * @param handlerInfo
     * @throws Exception
     */
    public static void updateUserObject(HandlerInfo handlerInfo) throws Exception {
        // Keeps the user stored under the app account's zaaid in step with the app account's
        // screen name and app name.
        AccountsProto.Account.AppAccount aa = (AccountsProto.Account.AppAccount) handlerInfo.getMessage();

        // The PUT is made only when that user already exists. When the GET returns null, nothing
        // is created.
        if (Accounts.getUserURI(aa.getParent().getZaid(), aa.getZaaid()).GET() != null) {
            // Example: screen name "Support" for app "MyApp" gives display name and first name
            // "Support" and aboutMe "APP : MyApp".
            AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder()
                .setDisplayName(aa.getScreenName()).setFirstName(aa.getScreenName()).setAboutMe("APP : " + aa.getAppName());
            // The update is sent in user migration mode, the same attribute that deleteAppAccount
            // uses for this user URI.
            Accounts.getUserURI(aa.getParent().getZaid(), aa.getZaaid()).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").PUT(uB.build());
        }
    }

    /**
     * check is appaccount
     * @param handlerInfo
     * @return
     * @throws Exception
     */
    public static Row checkisAppAccount(HandlerInfo handlerInfo) throws Exception {
        // Guards user writes: a user's zuid may not equal the zaaid of an app account in the same
        // account.
        DataObject dO = null;
        String zaid = null;
        String zuid = null;
        Row row = handlerInfo.getRow();
        // On DELETE the user row may not be in the data object, so zaid and zuid come from the
        // deleted user message. For other operations they come from the user row and the data
        // object's account.
        if (handlerInfo.getOperationType() == Transferer.Method.DELETE) {
            AccountsProto.Account.User user = (AccountsProto.Account.User) handlerInfo.getMessage();
            zaid = user.getParent().getZaid();
            zuid = user.getZuid();
        }
        else {
            dO = (DataObject) handlerInfo.getDataObject();
            AccountsDataObject ado = (AccountsDataObject) dO;
            AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(row);
            AccountsDataObject.IAMAccount account = ado.getIAMAccount();
            zaid = account.getZaid();
            zuid = userRow.getZuid();
        }

        // Data-center migration and user migration skip this check. Otherwise any app account
        // found under (zaid, zuid) rejects the user operation with AA104.
        if(!HandlerUtil.isDCMigration(handlerInfo.getURI()) && !HandlerUtil.isUserMigration(handlerInfo.getURI()) && Accounts.getAppAccountURI(zaid, zuid).GET() != null) {

            //Appaccount Exists with same zuid.
            throw new IAMException(IAMException.IAMErrorCode.AA104);
        }
        // Returns the hook row unchanged when the check passes.
        return row;
    }

    /**
     * delete appaccount logo from ZFS
     * @param handlerInfo
     * @throws Exception
     */
    public static void deleteAppAccountLogo(HandlerInfo handlerInfo) throws Exception {
        // The zaaid comes from the logo's parent app account and selects the stored file of type
        // APPACCOUNT.
        AccountsProto.Account.AppAccount.AppAccountLogo logo = (AccountsProto.Account.AppAccount.AppAccountLogo) handlerInfo.getMessage();
        String zaaid = null;
        // Only ResourceException is caught and logged. Any other exception from the delete reaches
        // the caller.
        try {
            zaaid = logo.getParent().getZaaid();
            SavePhoto.deleteFile(new PhotoUtil.PhotoRequestInfo(zaaid, PhotoUtil.Type.APPACCOUNT));
        }
        catch(ResourceException ex) {
            LOGGER.log(Level.WARNING, "@@@@Delete AppAccountLogo from ZFS Error. ZAAID :: " + zaaid + ", Exception :: ", ex);
        }
    }

    /**
     * check appAccountService permission
     * @param handlerInfo
     * @return
     * @throws Exception
     */
    public static Row checkAppAccountPermission(HandlerInfo handlerInfo) throws Exception {
        // Gate for app account service rows: the app named on the row must resolve through
        // Util.getApp.
        Row row = handlerInfo.getRow();
        AccountsDataObject.IAMAppAccountService aa = new AccountsDataObject.IAMAppAccountService(row);
        // The check is skipped when there is no URI or during user migration. Otherwise an app
        // name that Util.getApp returns null for fails with AA100.
        if(handlerInfo.getURI() != null && !HandlerUtil.isUserMigration(handlerInfo.getURI()) && (aa == null || Util.getApp(aa.getAppName()) == null)) {

            //Service does not have permissions
            throw new IAMException(IAMException.IAMErrorCode.AA100);
        }
        return row;
    }

    /**
     * check parent account
     * @param handlerInfo
     * @return
     * @throws Exception
     */
    public static Row checkParentAccount(HandlerInfo handlerInfo) throws Exception {

        // Ensures that a new app account member is a user of the owning account.
        Row row = handlerInfo.getRow();
        // Returns at once when the row is null, when there is no URI, or during user migration, so
        // those writes are never checked.
        if(row == null || handlerInfo.getURI() == null || HandlerUtil.isUserMigration(handlerInfo.getURI())) {
            return row;
        }

        AccountsDataObject.IAMAccountMember appAccountMember = new AccountsDataObject.IAMAccountMember(row);
        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        // Climbs from the member row to its app account row and then to the account row, which
        // supplies the zaid.
        Row appAccountRow = ado.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), row);
        Row accountRow = ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccountRow);
        AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);

        // Reads the user by the member's zid, sending the IGNORE_REDISCACHE header as "true". A
        // null result means the zid is not a user of this account.
        AccountsProto.Account.User user = (AccountsProto.Account.User) Accounts.getUserURI(account.getZaid(), appAccountMember.getZid()).addHeader(RESTConstants.HTTPHeader.IGNORE_REDISCACHE, "true").GET();
        if(user == null) {

            // Two debug flags, both false by default, only add log lines before the error. They do
            // not change the outcome.
            if((Boolean) AccountsConfiguration.getConfigurationTyped("debug.aa101.status", false)) {
                LOGGER.log(Level.WARNING, "@@DEBUGAA101 ::  zaid :: "+account.getZaid() +" :: zuid"+appAccountMember.getZid());
            }

            if((Boolean) AccountsConfiguration.getConfigurationTyped("debug.aa101.status.account", false)) {
                LOGGER.log(Level.WARNING, "@@DEBUGAA101 :: account DO :: {0} account :: {1} user {2}",new Object[] {ado ,account, user});
            }

            // AA101 rejects the member write when the user is missing.
            throw new IAMException(IAMException.IAMErrorCode.AA101);
        }
        return row;
    }

    /**
     * check the given ZARID is valid
     * @param handlerInfo
     * @return
     * @throws Exception
     */
    public static Object checkZARID(HandlerInfo handlerInfo) throws Exception {

        // Validates a role id (zarid) on a member or member role write. The column value is the
        // zarid being set and is null when it is not part of the request.
        String changedColumn = (String) handlerInfo.getColumnValue();

        // With no URI, or during user migration, the value passes through unchecked.
        if(handlerInfo.getURI() == null || HandlerUtil.isUserMigration(handlerInfo.getURI())) {
            return changedColumn;
        }

        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        Row accountMemberRow = handlerInfo.getRow();

        // A null zarid on PUT means the role is not changing, so it is accepted. On other
        // operations the zarid is taken from the member role row in the data object, and if that
        // is missing too the write fails with AA105.
        if(changedColumn == null) {
            if(handlerInfo.getOperationType() == Transferer.Method.PUT) {
                return changedColumn;
            }
            Row memberRoleRow = ado.getRow(Accounts.RESOURCE.ACCOUNTMEMBERROLE.sqlname(), accountMemberRow);
            if(memberRoleRow != null) {
                AccountsDataObject.IAMAccountMemberRole memberRole = new AccountsDataObject.IAMAccountMemberRole(memberRoleRow);
                changedColumn = memberRole.getZarid();
            }
            if(changedColumn == null) {

                //Role Id not given in update
                throw new IAMException(IAMException.IAMErrorCode.AA105);
            }
        }

        // When the hook runs on a member role row, it moves up to the member row first, because
        // the service row is reached from the member.
        if(accountMemberRow.getTableName().equals(Accounts.RESOURCE.ACCOUNTMEMBERROLE.sqlname())) {
            accountMemberRow = ado.getRow(Accounts.RESOURCE.ACCOUNTMEMBER.sqlname(), accountMemberRow);
        }

        Row accServiceRow = ado.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(), accountMemberRow);
        AccountsDataObject.IAMAppAccountService accountService = new AccountsDataObject.IAMAppAccountService(accServiceRow);
        String appName = null;
        // Picks the app name used to resolve the role. A sub service type other than BCOrgType,
        // DEFAULT and INTERNAL maps to a service name by type. Those three use the service row's
        // app name.
        if(accountService.getSubServiceType() != AccountsConstants.OrgType.BCOrgType.getType() && accountService.getSubServiceType() != AccountsConstants.OrgType.DEFAULT.getType() && accountService.getSubServiceType() != AccountsConstants.OrgType.INTERNAL.getType()) {
            appName = ProtoUtil.getServiceNameByType(accountService.getSubServiceType());
        }
        else {
            appName = accountService.getAppName();
        }
        // If the first lookup fails, it retries with the service row's app name. Example: the type
        // maps to name X that does not know the zarid, but the row's app name Y does, so the zarid
        // is accepted. If both fail, AA105.
        String roleName = ProtoUtil.getRoleName(appName, changedColumn);
        if(roleName == null) {
            appName = accountService.getAppName();
            roleName = ProtoUtil.getRoleName(appName, changedColumn);
            if(roleName == null) {

                //Invalid role id
                throw new IAMException(IAMException.IAMErrorCode.AA105);
            }
        }
        // Returns the zarid, which may have been filled from the role row when the column was
        // null, so the framework stores that value.
        return changedColumn;
    }

    /**
     * populate ZARID to AccountMember Table
     * @param handlerInfo
     * @throws Exception
     */
    public static void populateZARID(HandlerInfo handlerInfo) throws Exception {
        // Keeps the member's ZARID column and the member role table in step, in either direction,
        // depending on which resource was written.
        String changedColumn = (String) handlerInfo.getColumnValue();
        Row accountMemberRow = handlerInfo.getRow();

        //A delete proceeds even without a changed zarid.
        if(accountMemberRow == null || changedColumn == null && handlerInfo.getOperationType() != Transferer.Method.DELETE ) {
            return;
        }
        // Both nested requests below set this attribute. The hook they trigger in turn therefore
        // returns here instead of writing back again.
        if (handlerInfo.getURI().getAttribute("skip.populate.zarid") != null) {
            return;
        }

        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        // True when the request targets the member resource itself. Then the row is a member row,
        // and an existing role row in the data object means there is nothing to populate.
        // Otherwise the row is a role row, and the member row is looked up from it.
        boolean isAccountMemberRes = handlerInfo.getURI().getResourceType().equalsIgnoreCase(Accounts.RESOURCE.ACCOUNTMEMBER.table());
        if(isAccountMemberRes) {
            if(ado.getRow(Accounts.RESOURCE.ACCOUNTMEMBERROLE.sqlname(), accountMemberRow) != null) {
                return;
            }
        }
        else {
            accountMemberRow = ado.getRow(Accounts.RESOURCE.ACCOUNTMEMBER.sqlname(), accountMemberRow);
        }

        // Walks from the member row up through the service, app account and account rows to build
        // the member and role URIs below.
        Row accServiceRow = ado.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(), accountMemberRow);
        Row app_accountRow = ado.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), accServiceRow);
        Row accountRow = ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), app_accountRow);

        AccountsDataObject.IAMAppAccountService accountService = new AccountsDataObject.IAMAppAccountService(accServiceRow);
        AccountsDataObject.IAMAppAccount appAccount = new AccountsDataObject.IAMAppAccount(app_accountRow);
        AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
        AccountsDataObject.IAMAccountMember accountMember = new AccountsDataObject.IAMAccountMember(accountMemberRow);

        if(isAccountMemberRes) {

            /*
             * Take the zarid from the old message when present, else from the member row.
             */
            String zarid = (handlerInfo.getOldMessage() != null) ? 
                    ((AccountsProto.Account.AppAccount.AppAccountService.AccountMember) handlerInfo.getOldMessage()).getZarid() : accountMember.getZarid();
                    // The URI names the previous zarid and the body carries the member's new
                    // ZARID. Example: a member moved from role A to role B addresses role A and
                    // writes B.
                    RestProtoUtil.POSTonPUT(Accounts.getAccountMemberRoleURI(account.getZaid(), appAccount.getZaaid(), accountService.getSubServiceType(), accountMember.getZid(), zarid).addAttribute("skip.populate.zarid", true),
                            AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(accountMember.getZarid()).build());
        }
        else {
            // Deleting a role row only matters when it is the role the member's ZARID column
            // points to. Otherwise the method returns and the column is left as is.
            if(handlerInfo.getOperationType() == Transferer.Method.DELETE) {
                // Reads the member role row from the data object without a reference row. This is
                // the role being deleted.
                AccountsDataObject.IAMAccountMemberRole accountMemberRole = new AccountsDataObject.IAMAccountMemberRole(ado.getRow(Accounts.RESOURCE.ACCOUNTMEMBERROLE.sqlname()));
                if (!accountMemberRole.getZarid().equals(accountMember.getZarid())) {
                    return;
                }
                // Fetches a role the member still holds, using the member role URI without a
                // zarid. With none left, it returns and keeps the old ZARID on the member.
                AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole accMemberRole = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole) RestProtoUtil.GET(Accounts.getAccountMemberRoleURI(account.getZaid(), appAccount.getZaaid(), accountService.getSubServiceType(), accountMember.getZid()));
                if(accMemberRole == null) {
                    return;
                }
                changedColumn = accMemberRole.getZarid();
                // The remaining role's zarid becomes the value written to the member below.
                accountMember.setZarid(changedColumn);
            }
            // PUTs only the ZARID onto the member. On delete this is the remaining role's zarid;
            // otherwise it is the new column value from the role write.
            RestProtoUtil.PUT(Accounts.getAccountMemberURI(account.getZaid(), appAccount.getZaaid(), accountService.getSubServiceType(), accountMember.getZid()).addAttribute("skip.populate.zarid", true),
                    AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder().setZarid(changedColumn).build());
        }
    }

    /**
     * Requests a user ticket clear for the affected member's zid. On DELETE the zid comes from the
     * message, because the row is gone; other operations read it from the member row.
     */
    public static void clearServiceCacheForAccountMember(HandlerInfo handlerInfo) throws Exception {
        if(handlerInfo.getOperationType() == Transferer.Method.DELETE) {
            AccountsProto.Account.AppAccount.AppAccountService.AccountMember appMem = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) handlerInfo.getMessage();
            RedisMessageInterface.notifyUserTicketClear(appMem.getZid());
        }
        else {
            Row row = handlerInfo.getRow();
            AccountsDataObject.IAMAccountMember appAccountMember = new AccountsDataObject.IAMAccountMember(row);
            RedisMessageInterface.notifyUserTicketClear(appAccountMember.getZid());
        }
    }

    /**
     * On DELETE, asks for a ticket clear for every member zid of every service in the deleted app
     * account message. On PUT, enqueues one APPACCOUNT_UPDATE task per service of the app account.
     * Other operations do nothing.
     */
    public static void clearServiceCacheForAppAccount(HandlerInfo handlerInfo) throws Exception {
        if(handlerInfo.getOperationType() == Transferer.Method.DELETE) {
            AccountsProto.Account.AppAccount appAcc = (AccountsProto.Account.AppAccount) handlerInfo.getMessage();
            // Services and members are visited only when their lists are non-null and their counts
            // are above zero.
            if(appAcc.getAppAccountServiceList() != null && appAcc.getAppAccountServiceCount() > 0) {
                for(AccountsProto.Account.AppAccount.AppAccountService appSer : appAcc.getAppAccountServiceList()) {
                    if(appSer.getAccountMemberList() != null && appSer.getAccountMemberCount() > 0) {
                        for(AccountsProto.Account.AppAccount.AppAccountService.AccountMember appMem : appSer.getAccountMemberList()) {
                            RedisMessageInterface.notifyUserTicketClear(appMem.getZid());
                        }
                    }
                }
            }
        }
        else {
            Row row = handlerInfo.getRow();
            AccountsDataObject.IAMAppAccount appAccount = new AccountsDataObject.IAMAppAccount(row);
            // Only PUT reaches here. The services are fetched fresh through a GETS on the
            // account's app account service URI, and a null result enqueues nothing.
            if(handlerInfo.getOperationType() == Transferer.Method.PUT) {
                AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
                Row accountRow = adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), row);
                AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
                AccountsProto.Account.AppAccount.AppAccountService[] appServices = Accounts.getAppAccountServiceURI(account.getZaid(), appAccount.getZaaid()).GETS();
                if(appServices != null) {
                    for(AccountsProto.Account.AppAccount.AppAccountService appserv : appServices) {
                        TaskQueue.enqueue(TaskQueue.OPERATION.APPACCOUNT_UPDATE, account.getZaid(), appAccount.getZaaid(), appserv.getSubServiceType());
                    }
                }
            }
        }
    }

    /**
     * On DELETE, asks for a ticket clear for each member listed in the deleted service message. On
     * PUT, enqueues a single APPACCOUNT_UPDATE task for this service's sub service type. Other
     * operations do nothing.
     */
    public static void clearServiceCacheForAppAccountService(HandlerInfo handlerInfo) throws Exception {
        if(handlerInfo.getOperationType() == Transferer.Method.DELETE) {
            AccountsProto.Account.AppAccount.AppAccountService appSer = (AccountsProto.Account.AppAccount.AppAccountService) handlerInfo.getMessage();
            if(appSer.getAccountMemberList() != null && appSer.getAccountMemberCount() > 0) {
                for(AccountsProto.Account.AppAccount.AppAccountService.AccountMember appMem : appSer.getAccountMemberList()) {
                    RedisMessageInterface.notifyUserTicketClear(appMem.getZid());
                }
            }
        }
        else {
            Row row = handlerInfo.getRow();
            AccountsDataObject.IAMAppAccountService appAccountService = new AccountsDataObject.IAMAppAccountService(row);
            if(handlerInfo.getOperationType() == Transferer.Method.PUT) {
                AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
                // Climbs from the service row to the app account and account rows for the zaid and
                // zaaid used by the task.
                Row appAccRow = adO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), row);
                AccountsDataObject.IAMAppAccount appAccount  = new AccountsDataObject.IAMAppAccount(appAccRow);
                Row accountRow = adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccRow);
                AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
                TaskQueue.enqueue(TaskQueue.OPERATION.APPACCOUNT_UPDATE, account.getZaid(), appAccount.getZaaid(), appAccountService.getSubServiceType());
            }
        }
    }

    /**
     * Takes zaid and zaaid from the policy message on DELETE, or from the rows otherwise. Then,
     * for every operation, it enqueues one APPACCOUNT_UPDATE task per service of that app account.
     */
    public static void clearServiceCacheForAppAccountPolicy(HandlerInfo handlerInfo) throws Exception {
        String zaaid = null;
        String zaid = null;
        if(handlerInfo.getOperationType() == Transferer.Method.DELETE) {
            AccountsProto.Account.AppAccount.AppAccountPolicy appPol = (AccountsProto.Account.AppAccount.AppAccountPolicy) handlerInfo.getMessage();
            zaaid = appPol.getParent().getZaaid();
            zaid = appPol.getParent().getZaid();
        }
        else {
            Row row = handlerInfo.getRow();
            AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
            Row appAccRow = adO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), row);
            AccountsDataObject.IAMAppAccount appAccount = new AccountsDataObject.IAMAppAccount(appAccRow);
            Row accountRow = adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccRow);
            AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
            zaaid = appAccount.getZaaid();
            zaid = account.getZaid();
        }
        // A null GETS result enqueues nothing. Each returned service adds one task keyed by its
        // sub service type.
        AccountsProto.Account.AppAccount.AppAccountService[] aps = Accounts.getAppAccountServiceURI(zaid, zaaid).GETS();
        if(aps != null) {
            for(AccountsProto.Account.AppAccount.AppAccountService ap : aps) {
                TaskQueue.enqueue(TaskQueue.OPERATION.APPACCOUNT_UPDATE, zaid, zaaid, ap.getSubServiceType());
            }
        }
    }

    /**
     * check parent AppAccount
     * @param handlerInfo
     * @return
     * @throws Exception
     */
    public static Row checkParentAppAccount(HandlerInfo handlerInfo) throws Exception {

        // Runs when a member is added to an app account. If the app account has a parent, the
        // member must exist in the parent too and is added there if missing. Then the directory
        // check runs.
        Row memberRow = handlerInfo.getRow();

        // Skipped when the row or the URI is null, or during user migration. The row is then
        // returned without any parent or directory work.
        if(memberRow != null && handlerInfo.getURI() != null && !HandlerUtil.isUserMigration(handlerInfo.getURI())) {
            AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
            AccountsDataObject.IAMAppAccountService accountService = new AccountsDataObject.IAMAppAccountService(adO.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(), memberRow));
            AccountsDataObject.IAMAppAccount appAccount = new AccountsDataObject.IAMAppAccount(adO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), accountService.getRow()));
            AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccount.getRow()));

            // Parent and directory ids are read as strings and converted. The value -1 is the
            // marker that no parent or directory is linked.
            String parentZaaidStr = appAccount.getParentZaaid();
            long parentZaaid = IAMUtil.getLong(parentZaaidStr);
            String directoryIDStr = appAccount.getDirectoryZaaid();
            long directoryID = IAMUtil.getLong(directoryIDStr);
            AccountsDataObject.IAMAccountMember appAccountMember = new AccountsDataObject.IAMAccountMember(memberRow);
            if(parentZaaid != -1) {

                AppAccountVOAPI aaAPI = IAMProxy._getIAMInstance().getAppAccountVOAPI();
                // The parent's org type comes from the service row's ParentOrgType and defaults to
                // BCOrgType when it is unset.
                int parentType = accountService.getParentOrgType() != null ? accountService.getParentOrgType() : AccountsConstants.OrgType.BCOrgType.getType();
                AppAccount parentAppAccount = aaAPI.getAppAccount(parentType, parentZaaid);
                // When no parent is found under that type, a lookup that ignores the type is
                // tried. A non-default expected type is logged for comparison with the type
                // actually found.
                if(parentAppAccount == null) {
                    parentAppAccount = CSUtil.getAppAccountSkippedType(parentZaaid);
                    if(parentAppAccount != null) {
                        if(parentType != AccountsConstants.OrgType.DEFAULT.getType()) {
                            LOGGER.log(Level.INFO, "Non default type {0}, {1}", new Object[] {parentType, parentAppAccount.getOrgType()});
                        }
                        parentType = parentAppAccount.getOrgType();
                    }
                }
                // The member lookup uses the org type of the parent app account actually found,
                // not the type that was first expected.
                AccountMember members = aaAPI.getMember(parentAppAccount.getOrgType(), parentZaaid, IAMUtil.getLong(appAccountMember.getZid()));
                if(members == null) {
                    // A member missing from the parent is added only when ParentAccountUtil does
                    // not restrict new members for this account and parent. Otherwise AA106
                    // rejects the write.
                    boolean restrictMemberAddition = ParentAccountUtil.canRestrictNewMemberAddition(account.getZaid(), parentZaaidStr);
                    if(restrictMemberAddition) {

                        //Cannot add new member
                        throw new IAMException(IAMException.IAMErrorCode.AA106);
                    }
                    else {
                        // The new parent member gets a single role: the zarid for role "User" of
                        // the parent's app.
                        List<String> zarids = new ArrayList<>();
                        zarids.add(ProtoUtil.getZarid(parentAppAccount.getAppName(), "User"));
                        AccountMember accountMemberB = new AccountMember(appAccountMember.getZid(), zarids);
                        aaAPI.addMember(parentAppAccount.getOrgType(), parentZaaid, accountMemberB);
                    }
                }
            }
            // Runs whether or not a parent exists. The helper returns at once when no directory is
            // linked.
            checkAndNotifyNewUsersToDirectory(handlerInfo, appAccountMember, directoryID);
        }
        return memberRow;
    }

    /**
     * Looks up the member under the DIRECTORY org type in the linked directory app account. A
     * member not found there is passed to ParentAccountUtil.addUserToURI with the flag false; -1
     * means no directory, so the method returns.
     */
    private static void checkAndNotifyNewUsersToDirectory(HandlerInfo handlerInfo, AccountsDataObject.IAMAccountMember appAccountMember, long directoryZaaid) throws IAMException {
        if (directoryZaaid == -1) return;

        AccountMember members = com.adventnet.iam.internal.Util.appAccountVOAPI.getMember(AccountsConstants.OrgType.DIRECTORY.getType(), directoryZaaid, IAMUtil.getLong(appAccountMember.getZid()));
        if (members == null) {
            ParentAccountUtil.addUserToURI(handlerInfo.getURI(), appAccountMember.getZid(), false);
        }
    }

    /**
     * Validates a change to the parent app account link. The shared logic runs in parent mode.
     */
    public static Object handleParentAppAccount(HandlerInfo handlerInfo) throws Exception {
        return handleAssociatedParentAppAccount(handlerInfo, false);
    }

    /**
     * Validates a change to the directory link. The shared logic runs in directory mode, which
     * adds the SORG120 rule.
     */
    public static Object handleDirectoryAppAccount(HandlerInfo handlerInfo) throws Exception {
        return handleAssociatedParentAppAccount(handlerInfo, true);
    }

    /**
     * The column value is the new parent or directory zaaid as a string. Null means the column is
     * not being set and passes through.
     */
    private static Object handleAssociatedParentAppAccount(HandlerInfo handlerInfo, boolean isDirectory) throws Exception {
        String parentZaaidStr = (String)handlerInfo.getColumnValue();
        if(parentZaaidStr == null) {
            return parentZaaidStr;
        }
        URI uri = handlerInfo.getURI();
        // Requests in URI migration mode or user migration mode skip every check below and keep
        // the value.
        boolean isMigrationMode = uri != null && uri.isMigrationMode();

        if(!isMigrationMode && !HandlerUtil.isUserMigration(uri)) {
            long parentZaaid = IAMUtil.getLong(parentZaaidStr);
            AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
            AccountsDataObject.IAMAppAccount appAccount = new AccountsDataObject.IAMAppAccount(handlerInfo.getRow());
            AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccount.getRow()));
            long existingParentZaaid = -1;
            String zaid = account.getZaid();

            if (handlerInfo.getOperationType() == Transferer.Method.PUT) { //During Create, existing parent Aaid will be null.

                // Reads the stored app account to find the current link. A link field that is
                // missing counts as -1.
                AccountsProto.Account.AppAccount aa = Accounts.getAppAccountURI(zaid, appAccount.getZaaid()).GET();
                if (isDirectory) {
                    existingParentZaaid = aa.hasDirectoryZaaid() ? IAMUtil.getLong(aa.getDirectoryZaaid()) : -1;
                } else {
                    existingParentZaaid = aa.hasParentZaaid() ? IAMUtil.getLong(aa.getParentZaaid()) : -1;
                }
            }

            // In directory mode, when both the stored and the new value are set, the write fails
            // with SORG120. This check runs before the no-change test, so equal values fail as
            // well.
            if (isDirectory && (existingParentZaaid != -1 && parentZaaid != -1)) {
                throw new IAMException(IAMException.IAMErrorCode.SORG120);
            }
            boolean isDisAssociateAppAccount = uri != null ? "true".equals(uri.getAttribute(ATTR_DISASSOCIATE_PARENTAPPACCOUNT)) : false;
            // Rules for an existing link. Example: stored 5, new 5 returns unchanged. Stored 5,
            // new -1 needs the disassociate attribute, or AA109. Stored 5, new 7 fails with AA107.
            // With no stored link, the checks below apply.
            if(existingParentZaaid != -1) {
                if(existingParentZaaid == parentZaaid) {
                    //No Change
                    return parentZaaidStr;
                }
                if(parentZaaid == -1 && !isDisAssociateAppAccount) {
                    //Cannot dissociate parents
                    throw new IAMException(IAMException.IAMErrorCode.AA109);
                }
                if (parentZaaid != -1) {
                    //Cannot change parent
                    throw new IAMException(IAMException.IAMErrorCode.AA107);
                }
            }
            // A new link (not -1) must name an app account that exists under the same zaid, else
            // AA108.
            if(parentZaaid != -1) {
                //Verifying Parents Properties
                AccountsProto.Account.AppAccount parentAA = Accounts.getAppAccountURI(zaid, parentZaaid).GET();
                if(parentAA == null || !zaid.equals(parentAA.getParent().getZaid())) {
                    //Invalid ParentAppaccount Id
                    throw new IAMException(IAMException.IAMErrorCode.AA108);
                }
                // The type-match check is off by default. It applies only in parent mode and only
                // when the "update.parent.appaccountype" setting is not "true". Then the parent's
                // service type must equal the row's ParentOrgType, else AA112.
                if(!isDirectory && !"true".equals(AccountsConfiguration.getConfiguration("update.parent.appaccountype", "true")) && parentAA.getServiceType() != appAccount.getParentOrgType()) {
                    throw new IAMException(IAMException.IAMErrorCode.AA112);
                }
                // The child's service type defaults to BCOrgType. It is used to load the child's
                // current members for copying.
                int serviceType = (appAccount.getServiceType() != null) ? appAccount.getServiceType() : AccountsConstants.OrgType.BCOrgType.getType();
                // Copies every child member that the parent lacks into the parent before the link
                // is stored. Any failure here propagates and rejects the write.
                copyMembersToParentAppAccount(zaid, IAMUtil.getLong(appAccount.getZaaid()), serviceType, appAccount.getAppName(), parentAA);
                try {
                    // The data push to CRM happens only for accounts whose type is not CLIENT and
                    // when the app's "push.signup.data.to.crm.services" setting is "true". Any
                    // failure in it is only logged.
                    if(!AccountsConstants.AccountType.CLIENT.equals(AccountsConstants.AccountType.getAccountType(account.getAccountType())) && "true".equals(AppConfiguration.getConfiguration(appAccount.getAppName(), "push.signup.data.to.crm.services", "false"))) {
                        String parentServiceName = Util.getAppNameFromAppAccountForCRMPush(zaid,parentZaaid + "",parentAA.getServiceType(),parentAA.getAppName());
                        AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.UPDATE_SERVICE_MIGRATION_DATA_TO_CRM, parentServiceName, appAccount.getAppName(), null, appAccount.getZaaid(), null, null, Util.getRemoteIpAddress(appAccount.getZaaid()));
                    }
                }
                catch(Exception ex) {
                    LOGGER.log(Level.WARNING, "@@@CRMDataPush Error while updating service migration into CRM", ex);
                }
            }
        }
        // Returns the new link value unchanged for storage.
        return parentZaaidStr;
    }

    /**
     * Adds to the parent app account every member of the child that the parent does not already
     * have, giving each the parent app's "User" role.
     */
    public static void copyMembersToParentAppAccount(String zaid, long zaaid, int type, String appName, AccountsProto.Account.AppAccount parentAA) throws Exception {
        // A null parent is rejected with IllegalArgumentException before any lookup.
        if(parentAA == null) {
            throw new IllegalArgumentException("Invalid zaaid or Parent AppAccount. ZAAID : " + zaaid + ", Parent AppAccount : " + parentAA);
        }

        long parentZaaid = IAMUtil.getLong(parentAA.getZaaid());
        List<Long> parentAppAccountMembers = new ArrayList<>();
        // Collects the parent's member ZUIDs into a list, skipping null entries. A null iterator
        // leaves the list empty, so every child member counts as new.
        Iterator<AccountMember> parentMemIt = IAMProxy._getIAMInstance().getAppAccountVOAPI().getMembersIterator(parentAA.getServiceType(), parentZaaid);
        if(parentMemIt != null) {
            while(parentMemIt.hasNext()) {
                AccountMember member = parentMemIt.next();
                if(member != null) {
                    parentAppAccountMembers.add(member.getZUID());
                }
            }
        }

        // The zarid for role "User" of the parent's app, requested with the flag true, is shared
        // by every member added below.
        String userZarid = ProtoUtil.getZarid(parentAA.getAppName(), "User", true);
        List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> newMembers = new ArrayList<>();
        // Loads the child by the given type to learn its actual org type, which is then used to
        // walk the child's members.
        AppAccount ap = com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccount(type, zaaid);
        Iterator<AccountMember> memIt = IAMProxy._getIAMInstance().getAppAccountVOAPI().getMembersIterator(ap.getOrgType(), zaaid);
        if(memIt != null) {
            while(memIt.hasNext()) {
                AccountMember member = memIt.next();
                if(member != null) {
                    Long zid = member.getZUID();
                    // List.contains is linear, so this loop costs child size times parent size.
                    // Each child zid not found becomes a "user" member with the single userZarid
                    // role.
                    if(!parentAppAccountMembers.contains(zid)) {
                        newMembers.add(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder().setZid(String.valueOf(zid)).setZidType("user")
                            .addAccountMemberRole(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(userZarid)).build());
                    }
                }
            }
        }
        LOGGER.log(Level.FINE, "Gonna copy {0} users from AppAccount ({1}) to Parent AppAccount ({2})", new Object[] {newMembers.size(), zaaid, parentZaaid});
        LOGGER.log(Level.FINER, "Gonna copy {0} users from AppAccount ({1}) to Parent AppAccount ({2}). New Member : {3}", new Object[] {newMembers.size(), zaaid, parentZaaid, newMembers});
        // All new members go in one batch POST to the parent's member URI under the parent's
        // service type. Nothing is sent when the list is empty.
        if(!newMembers.isEmpty()) {
            Accounts.getAccountMemberURI(zaid, parentZaaid, parentAA.getServiceType()).POST(newMembers.toArray(new AccountsProto.Account.AppAccount.AppAccountService.AccountMember[newMembers.size()]));
        }
    }

    /**
     * sync accountMember changes to AppAccount.
     * @param handlerInfo
     */
    public static void syncMembersToAppAccount(HandlerInfo handlerInfo) {
        // Mirrors a member or member role write into the app accounts named by the service's
        // AUTO_PROVISION_APPACCOUNT_ID configuration. Every exception is logged and none reaches
        // the caller.
        Row row = handlerInfo.getRow();
        try {
            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
            Row appMember = row;
            // A role row is first lifted to its member row, so that the parent rows and the
            // member's zid and status can be read.
            if(row.getTableName().equals(Accounts.RESOURCE.ACCOUNTMEMBERROLE.sqlname())) {
                appMember = ado.getRow(Accounts.RESOURCE.ACCOUNTMEMBER.sqlname(), row);
            }
            AccountsDataObject.IAMAccountMember accMember = new AccountsDataObject.IAMAccountMember(appMember);
            Row appSerRow = ado.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(), appMember);
            AccountsDataObject.IAMAppAccountService appSer = new AccountsDataObject.IAMAppAccountService(appSerRow);
            Row appAccRow = ado.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), appSerRow);
            AccountsDataObject.IAMAppAccount appAccount = new AccountsDataObject.IAMAppAccount(appAccRow);
            Row accountRow = ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccRow);
            AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);

            String zaid = account.getZaid();

            // No configuration for this app account service means no sync target, and the method
            // does nothing.
            AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = Accounts.getAppAccountConfigurationURI(zaid, appAccount.getZaaid(), appSer.getSubServiceType(), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).GET();
            if(conf != null) {
                String[] zarids = null;
                // Roles come from the member role rows related to the hook row. When there are
                // none, the member's own ZARID column is the single role sent.
                Iterator<Row> rows = ado.getRows(Accounts.RESOURCE.ACCOUNTMEMBERROLE.sqlname(), row);
                if(rows != null && rows.hasNext()){
                    List<String> roles = new ArrayList<>();
                    while(rows.hasNext()){
                        Row roleRow = rows.next();
                        roles.add((String) roleRow.get(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID.column()));
                    }
                    zarids = roles.toArray(new String[roles.size()]);
                }
                else{
                    zarids = new String[]{accMember.getZarid()};
                }
                // The configuration value, roles, app name, zaid, zid and active flag go to
                // CSUtil, which performs the add in the target app accounts.
                CSUtil.addAccountMemberToAppAccount(conf.getConfigValue(), zarids, appSer.getAppName(), zaid, accMember.getZid(), accMember.getIsActive());
            }
        }
        catch(Exception e) {
            LOGGER.log(Level.WARNING, "Error While Syncing user Account", e);
        }
    }

    /**
     * Sync member to servi orgs
     * @param handlerInfo
     */
    public static void syncMemberToServiceOrg(HandlerInfo handlerInfo) {
        // Same row walk and role gathering as syncMembersToAppAccount, but it reads
        // AUTO_PROVISION_SERVICEORG_ID and adds the member to service orgs. Exceptions are only
        // logged.
        Row row = handlerInfo.getRow();
        try {
            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
            Row appMember = row;
            if(row.getTableName().equals(Accounts.RESOURCE.ACCOUNTMEMBERROLE.sqlname())) {
                appMember = ado.getRow(Accounts.RESOURCE.ACCOUNTMEMBER.sqlname(), row);
            }
            AccountsDataObject.IAMAccountMember accMember = new AccountsDataObject.IAMAccountMember(appMember);
            Row appSerRow = ado.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(), appMember);
            AccountsDataObject.IAMAppAccountService appSer = new AccountsDataObject.IAMAppAccountService(appSerRow);
            Row appAccRow = ado.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), appSerRow);
            AccountsDataObject.IAMAppAccount appAccount = new AccountsDataObject.IAMAppAccount(appAccRow);
            Row accountRow = ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccRow);
            AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);

            String zaid = account.getZaid();

            AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = Accounts.getAppAccountConfigurationURI(zaid, appAccount.getZaaid(), appSer.getSubServiceType(), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()).GET();
            if(conf != null) {
                String zarids[] = null;
                Iterator<Row> rows = ado.getRows(Accounts.RESOURCE.ACCOUNTMEMBERROLE.sqlname(), row);
                if(rows != null && rows.hasNext()){
                    List<String> roles = new ArrayList<>();
                    while(rows.hasNext()){
                        Row roleRow = rows.next();
                        roles.add((String) roleRow.get(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID.column()));
                    }
                    zarids = roles.toArray(new String[roles.size()]);
                }
                else{
                    zarids = new String[]{accMember.getZarid()};
                }
                // IsActive of 1 becomes true, and any other value becomes false, for the service
                // org member.
                CSUtil.addAccountMemberToSorg(appSer.getSubServiceType(), conf.getConfigValue(), accMember.getZid(),(accMember.getIsActive() == 1) ? true : false, zarids);
            }
        }
        catch(Exception e) {
            LOGGER.log(Level.WARNING, "Error While Syncing user Account", e);
        }
    }

    /**
     * Sync ZARID changes
     * @param handlerInfo
     */
    public static void updateRoleToAccountMember(HandlerInfo handlerInfo) {
        // Applies a member role add or delete to every app account listed in the
        // AUTO_PROVISION_APPACCOUNT_ID configuration, after mapping the role to each target app.
        Row row = handlerInfo.getRow();
        String zaid = null;
        String zaaid = null;
        int subServiceType = -1;
        String appName = null;
        String zuid = null;
        String zarid = null;
        boolean isDelete = false;
        try {
            // On DELETE every id comes from the deleted role message. The app name comes from the
            // org type, and an unknown type is logged and ends the sync.
            if(handlerInfo.getOperationType() == Transferer.Method.DELETE) {
                isDelete = true;
                AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole memberRole = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole) handlerInfo.getMessage();
                if(memberRole == null) {
                    LOGGER.log(Level.WARNING, "AccountMemberRole not valid in update AccountMember Role");
                    return;
                }
                zaid = memberRole.getParent().getZaid();
                zaaid = memberRole.getParent().getZaaid();
                zuid = memberRole.getParent().getZid();
                zarid = memberRole.getZarid();
                subServiceType = memberRole.getParent().getSubServiceType();
                AccountsConstants.OrgType ort = AccountsConstants.OrgType.valueOf(subServiceType, false, true);
                if(ort == null) {
                    LOGGER.log(Level.WARNING, "Unable to sync AccountMember Role, zaaid - {0} zuid - {1}. Invalid OrgType {2}", new Object[]{zaaid, zuid, subServiceType});
                    return;
                }
                appName = ort.getServiceName();
            }
            else {
                // Other operations need the role row. A null row is logged and ends the sync
                // before any lookup.
                if(row == null) {
                    LOGGER.log(Level.WARNING, "row not found while sync accountmember role");
                    return;
                }
                AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
                AccountsDataObject.IAMAccountMemberRole accMemberRole = new AccountsDataObject.IAMAccountMemberRole(row);
                Row appMemberRow = ado.getRow(Accounts.RESOURCE.ACCOUNTMEMBER.sqlname(), row);
                AccountsDataObject.IAMAccountMember accMember = new AccountsDataObject.IAMAccountMember(appMemberRow);
                Row appSerRow = ado.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(), appMemberRow);
                AccountsDataObject.IAMAppAccountService appSer = new AccountsDataObject.IAMAppAccountService(appSerRow);
                Row appAccRow = ado.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), appSerRow);
                AccountsDataObject.IAMAppAccount appAccount = new AccountsDataObject.IAMAppAccount(appAccRow);
                Row accountRow = ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccRow);
                AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);

                zaid = account.getZaid();
                zaaid = appAccount.getZaaid();
                subServiceType = appSer.getSubServiceType();
                appName = appSer.getAppName();
                zuid = accMember.getZid();
                if(accMemberRole != null) {
                    zarid = accMemberRole.getZarid();
                }
            }
            // The configuration value is a comma-separated list of "zaaid--appName" entries.
            // Example: "111--A,222--B" targets zaaid 111 of app A and zaaid 222 of app B. An entry
            // without "--" throws, and the outer catch then stops the remaining entries.
            AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = Accounts.getAppAccountConfigurationURI(zaid, zaaid, subServiceType, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).GET();
            if(conf != null) {
                String polVal = conf.getConfigValue();
                String[] apps = polVal.split(",");
                for(String app : apps) {
                    String[] appDetails = app.split("--");
                    String syncZaaid = appDetails[0];
                    String syncAppName = appDetails[1];
                    // Only target apps for which Util.isAppAccountRoleUpdateNeeded is true are
                    // touched.
                    if(Util.isAppAccountRoleUpdateNeeded(syncAppName)) {
                        // This inner try keeps one target's failure from stopping the other
                        // entries. It is logged as a warning.
                        try {
                            // Maps the source zarid from appName to the equivalent role in the
                            // target app. An invalid result is logged and that target is skipped.
                            String syncZarid = Util.getAppAccountRoleForAnotherAppRole(zarid, appName, syncAppName);
                            if(!IAMUtil.isValid(syncZarid)) {
                                LOGGER.log(Level.WARNING, "Sync failure from zaaid - {0} to zaaid - {1} AppName - {2} Invalid role and zarid - {3}", new Object[] {zaaid, syncZaaid, appName, zarid});
                            }
                            else {
                                // The target org type comes from the target app name and falls
                                // back to INTERNAL when no type is found.
                                int syncOrgType = AccountsConstants.OrgType.getAppAccountOrgType(syncAppName) != null ? AccountsConstants.OrgType.getAppAccountOrgType(syncAppName).getType() : AccountsConstants.OrgType.INTERNAL.getType();
                                Accounts.AccountMemberRoleURI memRoleURI = Accounts.getAccountMemberRoleURI(zaid, syncZaaid, syncOrgType ,zuid, syncZarid);
                                // A delete removes the mapped role from the target member. An add
                                // posts the mapped role only when the target member exists and
                                // does not yet hold it, and it never removes other roles.
                                if(isDelete) {
                                    RestProtoUtil.DELETE(memRoleURI);
                                }
                                else {
                                    AccountsProto.Account.AppAccount.AppAccountService.AccountMember accountMember = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) RestProtoUtil.GET(Accounts.getAccountMemberURI(zaid, syncZaaid, syncOrgType, zuid));
                                    if(accountMember != null) {
                                        AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole memberRole = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole) RestProtoUtil.GET(memRoleURI);
                                        if(memberRole == null) {
                                            memberRole = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(syncZarid).build();
                                            RestProtoUtil.POST(memRoleURI, memberRole);
                                        }
                                    }
                                }
                            }
                        }
                        catch(Exception e) {
                            LOGGER.log(Level.WARNING, "Exception while syncing user role", e);
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            LOGGER.log(Level.WARNING, "Error While Syncing user Account", e);
        }
    }

    /**
     * Sync member status changes to AppAccount.
     * @param handlerInfo
     */
    public static void updateStatusToAccountMember(HandlerInfo handlerInfo) {
        // Sends the member's IsActive value to the app accounts named in the
        // AUTO_PROVISION_APPACCOUNT_ID configuration. The member row is reached from the hook row,
        // and exceptions are only logged.
        Row row = handlerInfo.getRow();
        try {
            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
            Row appMemberRow = ado.getRow(Accounts.RESOURCE.ACCOUNTMEMBER.sqlname(), row);
            AccountsDataObject.IAMAccountMember accMember = new AccountsDataObject.IAMAccountMember(appMemberRow);
            Row appSerRow = ado.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(), appMemberRow);
            AccountsDataObject.IAMAppAccountService appSer = new AccountsDataObject.IAMAppAccountService(appSerRow);
            Row appAccRow = ado.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), appSerRow);
            AccountsDataObject.IAMAppAccount appAccount = new AccountsDataObject.IAMAppAccount(appAccRow);
            Row accountRow = ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccRow);
            AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);

            String zaid = account.getZaid();
            String zaaid = appAccount.getZaaid();
            int subServiceType = appSer.getSubServiceType();
            String zuid = accMember.getZid();
            int memStatus = accMember.getIsActive();

            AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = Accounts.getAppAccountConfigurationURI(zaid, zaaid, subServiceType, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).GET();
            if(conf != null) {
                // CSUtil receives the configuration value, status, zaid, zuid and sub service
                // type, and applies the status in the targets.
                CSUtil.updateStatusToAppAccount(conf.getConfigValue(), memStatus, zaid, zuid, subServiceType);
            }
        }
        catch(Exception e) {
            LOGGER.log(Level.WARNING, "Error While Syncing user Account", e);
        }
    }

    /**
     * Sync zarid changes to servi org
     * @param handlerInfo
     */
    public static void updateRoleToSorgMember(HandlerInfo handlerInfo) {
        // For a non-null role row, reads AUTO_PROVISION_SERVICEORG_ID and passes the member's
        // ZARID column to CSUtil for the listed service orgs. A null row does nothing, and
        // exceptions are only logged.
        Row row = handlerInfo.getRow();
        try {
            if(row != null) {
                AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
                new AccountsDataObject.IAMAccountMemberRole(row);
                Row appMemberRow = ado.getRow(Accounts.RESOURCE.ACCOUNTMEMBER.sqlname(), row);
                AccountsDataObject.IAMAccountMember accMember = new AccountsDataObject.IAMAccountMember(appMemberRow);
                Row appSerRow = ado.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(), appMemberRow);
                AccountsDataObject.IAMAppAccountService appSer = new AccountsDataObject.IAMAppAccountService(appSerRow);
                Row appAccRow = ado.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), appSerRow);
                AccountsDataObject.IAMAppAccount appAccount = new AccountsDataObject.IAMAppAccount(appAccRow);
                Row accountRow = ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccRow);
                AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);

                String zaid = account.getZaid();

                AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = Accounts.getAppAccountConfigurationURI(zaid, appAccount.getZaaid(), appSer.getSubServiceType(), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()).GET();
                if(conf != null) {
                    CSUtil.updateAppAccountRoleToSorg(appSer.getSubServiceType(), conf.getConfigValue(), accMember.getZarid(), accMember.getZid());
                }
            }
        } catch(Exception e) {
            LOGGER.log(Level.WARNING, "Error While Syncing user Account", e);
        }
    }
    /**
     * Remove appaccount member in other appaccounts (if sync is enabled)
     * @param handlerInfo
     */
    public static void deleteInSyncAccountMember(HandlerInfo handlerInfo) {
        // After a member delete, removes the same zid from every app account listed in the
        // AUTO_PROVISION_APPACCOUNT_ID configuration whose app needs role updates.
        try {
            AccountsProto.Account.AppAccount.AppAccountService.AccountMember am = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) handlerInfo.getMessage();
            String zaid = am.getParent().getZaid();
            AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = Accounts.getAppAccountConfigurationURI(zaid, am.getParent().getZaaid(), am.getParent().getSubServiceType(), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).GET();
            if(conf != null) {
                String polVal = conf.getConfigValue();
                String[] apps = polVal.split(",");
                for(String app : apps) {
                    // Entries are "zaaid--appName". A malformed entry throws into the outer catch,
                    // which stops the remaining entries.
                    String[] appDetails = app.split("--");
                    String zaaid = appDetails[0];
                    String appName = appDetails[1];
                    if(Util.isAppAccountRoleUpdateNeeded(appName)) {
                        // The target sub type is resolved from the app name. A result of -1 means
                        // no member URI can be built, so it is only logged.
                        int subType = ServiceOrgUtil.getTypeFromServiceName(appName, true);
                        if (subType != -1) {
                            Accounts.getAccountMemberURI(zaid, zaaid, subType, am.getZid()).DELETE();
                        } else {
                            LOGGER.log(Level.INFO, "Unable to remove member {0} from {1}", new Object[] {am.getZid(), app});
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            LOGGER.log(Level.WARNING, "Error While Syncing user Account", e);
        }
    }
    /**
     * Remove servi org member in other sorgs (if sync is enabled)
     * @param handlerInfo
     */
    public static void deleteInSyncSorgMember(HandlerInfo handlerInfo) {
        // After a member delete, removes the zid from each service org in the
        // AUTO_PROVISION_SERVICEORG_ID configuration.
        try {
            AccountsProto.Account.AppAccount.AppAccountService.AccountMember am = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) handlerInfo.getMessage();
            String zaid = am.getParent().getZaid();
            AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = Accounts.getAppAccountConfigurationURI(zaid, am.getParent().getZaaid(), am.getParent().getSubServiceType(), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()).GET();
            if(conf != null) {
                String polVal = conf.getConfigValue();
                String[] apps = polVal.split(",");
                for(String app : apps) {
                    // Here the entry order is "orgType--zsoid", the reverse of the app account
                    // configuration. Example: "5--900" gives org type 5 and zsoid 900. A
                    // non-numeric type throws into the outer catch and ends the loop.
                    String[] appDetails = app.split("--");
                    String zsoid = appDetails[1];
                    int orgType = Integer.parseInt(appDetails[0]);
                    AccountsConstants.OrgType ot = null;
                    // An org type that is unknown to valueOf is logged as an invalid configuration
                    // and skipped.
                    ot = AccountsConstants.OrgType.valueOf(orgType, true, false);
                    if(ot != null) {
                        if(Util.isSorgRoleUpdateNeeded(ot.getServiceName())) {
                            try {
                                // The converted org type addresses the service org, and the
                                // original org type addresses the member within it.
                                int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
                                AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, am.getZid()).DELETE();
                            }
                            catch(Exception e) {
                                LOGGER.log(Level.WARNING, "Exception while syncing user role", e);
                            }
                        }
                    }
                    else {
                        LOGGER.log(Level.INFO, "Unable to remove member {0} from {1}. Invalid Config.", new Object[]{am.getZid(), app});
                    }
                }
            }
        }
        catch(Exception e) {
            LOGGER.log(Level.WARNING, "Error While Syncing user Account", e);
        }
    }

    /**
     * Delegates to HandlerUtil.notifyDirectoryAccountUsers with the flag false.
     */
    public static void notifyDirectoryAccountUsers(HandlerInfo handlerInfo) {
        HandlerUtil.notifyDirectoryAccountUsers(handlerInfo, false);
    }

    /**
     * The column value is the member's new user type. Null passes unchecked.
     */
    public static Object verifyMemberUserType(HandlerInfo handlerInfo) throws Exception {
        Integer userTypeInt = (Integer)handlerInfo.getColumnValue();
        if(userTypeInt == null) {
            return userTypeInt;
        }
        Row memberRow = handlerInfo.getRow();
        AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
        AccountsDataObject.IAMAppAccountService accountService = new AccountsDataObject.IAMAppAccountService(adO.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(), memberRow));
        AccountsDataObject.IAMAppAccount appAccount = new AccountsDataObject.IAMAppAccount(adO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), accountService.getRow()));
        String parentZaaidStr = appAccount.getParentZaaid();
        long parentZaaid = IAMUtil.getLong(parentZaaidStr);
        // Members of app accounts without a parent (-1) are not compared with any parent.
        if(parentZaaid == -1) {
            return userTypeInt; // Only validate member if there is a associated parent.
        }

        AccountsDataObject.IAMAccountMember accountMember = new AccountsDataObject.IAMAccountMember(memberRow);
        long memberZuid = Long.parseLong(accountMember.getZid());
        Integer userTypeInParent = null;

        AppAccountVOAPI aaAPI = IAMProxy._getIAMInstance().getAppAccountVOAPI();
        // Resolves the parent exactly as checkParentAppAccount does: ParentOrgType defaulting to
        // BCOrgType, then a lookup that ignores the type when the typed lookup finds nothing.
        int parentType = appAccount.getParentOrgType() != null ? appAccount.getParentOrgType() :AccountsConstants.OrgType.BCOrgType.getType();
        AppAccount parentAppAccount = aaAPI.getAppAccount(parentType, parentZaaid);
        if(parentAppAccount == null) {
            parentAppAccount = CSUtil.getAppAccountSkippedType(parentZaaid);
            if(parentAppAccount != null) {
                if(parentType != AccountsConstants.OrgType.DEFAULT.getType()) {
                    LOGGER.log(Level.INFO, "Non default type {0}, {1}", new Object[] {parentType, parentAppAccount.getOrgType()});
                }
                parentType = parentAppAccount.getOrgType();
            }
        }

        AccountMember members = aaAPI.getMember(parentAppAccount.getOrgType(), parentZaaid, memberZuid);
        if(members != null) {
            userTypeInParent = members.getUserType();
        }
        // A member absent from the parent, or with no user type there, keeps the requested type.
        if(userTypeInParent == null) {
            return userTypeInt;
        }
        // A member of type 2 in the parent must also be type 2 here. Example: parent 2 with
        // request 1 fails with SORG125. Parent 1 with request 2 is allowed.
        if(userTypeInt != 2 && userTypeInParent == 2) {
            throw new IAMException(IAMException.IAMErrorCode.SORG125);
        }

        return userTypeInt;
    }

    /**
     * Only activation is checked. A null or false value passes at once, so deactivating is never
     * blocked here.
     */
    public static Object verifyMemberStatus(HandlerInfo handlerInfo) throws Exception {
        Boolean userStatusBool = (Boolean)handlerInfo.getColumnValue();
        if(userStatusBool == null || !userStatusBool) {
            return userStatusBool;
        }
        Row memberRow = handlerInfo.getRow();
        AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
        AccountsDataObject.IAMAppAccountService accountService = new AccountsDataObject.IAMAppAccountService(adO.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(), memberRow));
        AccountsDataObject.IAMAppAccount appAccount = new AccountsDataObject.IAMAppAccount(adO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), accountService.getRow()));
        AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccount.getRow()));

        String parentZaaidStr = appAccount.getParentZaaid();
        long parentZaaid = IAMUtil.getLong(parentZaaidStr);
        if(parentZaaid == -1) {
            return userStatusBool; // Only validate member if there is a associated parent.
        }

        AccountsDataObject.IAMAccountMember accountMember = new AccountsDataObject.IAMAccountMember(memberRow);
        long memberZuid = Long.parseLong(accountMember.getZid());
        Boolean isActiveInParent = null;

        AppAccountVOAPI aaAPI = IAMProxy._getIAMInstance().getAppAccountVOAPI();
        int parentType = appAccount.getParentOrgType() != null ? appAccount.getParentOrgType() :AccountsConstants.OrgType.BCOrgType.getType();
        AppAccount parentAppAccount = aaAPI.getAppAccount(parentType, parentZaaid);
        if(parentAppAccount == null) {
            parentAppAccount = CSUtil.getAppAccountSkippedType(parentZaaid);
            if(parentAppAccount != null) {
                if(parentType != AccountsConstants.OrgType.DEFAULT.getType()) {
                    LOGGER.log(Level.INFO, "Non default type {0}, {1}", new Object[] {parentType, parentAppAccount.getOrgType()});
                }
                parentType = parentAppAccount.getOrgType();
            }
        }

        AccountMember members = aaAPI.getMember(parentAppAccount.getOrgType(), parentZaaid, memberZuid);
        if(members != null) {
            // The member counts as active in the parent when its user status is non-zero. A member
            // missing from the parent passes.
            isActiveInParent = members.getUserStatus() != 0;
        }
        if(isActiveInParent == null) {
            return userStatusBool;
        }
        // Activating a member that is inactive in the parent fails with SORG126, but only when
        // ParentAccountUtil restricts new members for this account and parent.
        if(userStatusBool && !isActiveInParent && ParentAccountUtil.canRestrictNewMemberAddition(account.getZaid(), parentZaaidStr)) {
            throw new IAMException(IAMException.IAMErrorCode.SORG126);
        }

        return userStatusBool;
    }

    /**
     * Sends a member-creation audit event with the service's member counts, role name and acting
     * user. Any exception is logged at INFO and does not fail the write.
     */
    public static void auditAccountMemberAddition(HandlerInfo handlerInfo) {
        try {
            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
            Row row = handlerInfo.getRow();
            Row aasRow = ado.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(), row);
            Row aaRow = ado.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), aasRow);
            Row aRow = ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), aaRow);

            AccountsDataObject.IAMAccountMember iam = new AccountsDataObject.IAMAccountMember(row);
            AccountsDataObject.IAMAppAccountService iaas = new AccountsDataObject.IAMAppAccountService(aasRow);
            AccountsDataObject.IAMAppAccount iaa = new AccountsDataObject.IAMAppAccount(aaRow);
            AccountsDataObject.IAMAccount ia = new AccountsDataObject.IAMAccount(aRow);

            // Two COUNT queries on the service's members: all members, and those with IS_ACTIVE
            // equal to 1.
            Long orgSize = Accounts.getAccountMemberURI(ia.getZaid(), iaa.getZaaid(), iaas.getSubServiceType()).COUNT();
            Accounts.AccountMemberURI amURI = Accounts.getAccountMemberURI(ia.getZaid(), iaa.getZaaid(), iaas.getSubServiceType());
            Criteria activeUserCriteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, 1);
            Long activeOrgSize = amURI.setQueryString(amURI.getQueryString().setCriteria(activeUserCriteria)).COUNT();
            User u = IAMUtil.getCurrentUser();
            // The acting user's ZUID, or -1 when there is no valid current user.
            long zuid = IAMUtil.isValid(u) ? u.getZUID() : -1;

            // The audited service name is the service's name when it can be resolved, and the raw
            // app name otherwise.
            Service service = com.adventnet.iam.internal.Util.SERVICEAPI.getService(iaas.getAppName());
            String serviceName = iaas.getAppName();
            if(service != null && service.getServiceName() != null) {
                serviceName = service.getServiceName();
            }

            String roleName = null;
            // The role name is filled only when a member role row is in the data object. Otherwise
            // it stays null.
            Row memberRoleRow = ado.getRow(Accounts.RESOURCE.ACCOUNTMEMBERROLE.sqlname(), row);
            if(memberRoleRow != null) {
                AccountsDataObject.IAMAccountMemberRole memberRole = new AccountsDataObject.IAMAccountMemberRole(memberRoleRow);
                if(memberRole != null) {
                    roleName = ProtoUtil.getRoleName(serviceName, memberRole.getZarid());
                }
            }

            // The final flag is true when the account type equals CLIENT, compared ignoring case.
            AuditProxy.getAuditAPI().doAppAccountMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation.APPACC_MEMBER_CREATION, iaa.getZaaid(), ia.getZaid(), serviceName, iam.getZid(), iam.getUserType(), roleName, iam.getIsActive(), iam.getCreatedTime(),
                    orgSize, activeOrgSize, String.valueOf(zuid), ia.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name()));
        } catch(Exception e){
            LOGGER.log(Level.INFO, "Excepttion while auditing account member addition into kafka", e);
        }
    }

    public static void auditAccountMemberDeletion(HandlerInfo handlerInfo) {
        try {
            // Audits only requests aimed directly at the member resource and not flagged
            // "skip.member.audit" as "true". Deletes reached through other resource types return
            // here.
            if(!handlerInfo.getURI().getResourceType().equals(Accounts.RESOURCE.ACCOUNTMEMBER.table()) || "true".equals(handlerInfo.getURI().getAttribute("skip.member.audit"))) {
                return;
            }

            AccountsProto.Account.AppAccount.AppAccountService.AccountMember iam = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) handlerInfo.getMessage();
            AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Parent iaas = iam.getParent();

            Long orgSize = Accounts.getAccountMemberURI(iaas.getZaid(), iaas.getZaaid(), iaas.getSubServiceType()).COUNT();
            Accounts.AccountMemberURI amURI = Accounts.getAccountMemberURI(iaas.getZaid(), iaas.getZaaid(), iaas.getSubServiceType());
            Criteria activeUserCriteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, 1);
            Long activeOrgSize = amURI.setQueryString(amURI.getQueryString().setCriteria(activeUserCriteria)).COUNT();
            User u = IAMUtil.getCurrentUser();
            long zuid = IAMUtil.isValid(u) ? u.getZUID() : -1;

            // The service name comes from the sub service type, and the role name from the first
            // role in the deleted message only.
            String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(iaas.getSubServiceType(), true);
            String roleName = null;
            if(iam.getAccountMemberRoleCount() > 0) {
                AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole memberRole = iam.getAccountMemberRole(0);
                roleName = ProtoUtil.getRoleName(serviceName, memberRole.getZarid());
            }
            AuditProxy.getAuditAPI().doAppAccountMemberAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation.APPACC_MEMBER_DELETION, iaas.getZaaid(), iaas.getZaid(), serviceName, iam.getZid(), iam.getUserType(), roleName, iam.getIsActive(), iam.getCreatedTime(),
                    orgSize, activeOrgSize, String.valueOf(zuid), Util.isClientPortalUser(iaas.getZaid()));
        } catch(Exception e) {
            LOGGER.log(Level.INFO, "Excepttion while auditing account member deletion into kafka", e);
        }
    }

    /**
     * Sends an app account creation audit event with both counts set to 0. Exceptions are logged
     * at INFO.
     */
    public static void auditAppAccountAddition(HandlerInfo handlerInfo) {
        try {
            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
            Row row = handlerInfo.getRow();
            Row aRow = ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), row);

            AccountsDataObject.IAMAppAccount iaa = new AccountsDataObject.IAMAppAccount(row);
            AccountsDataObject.IAMAccount ia = new AccountsDataObject.IAMAccount(aRow);
            User u = IAMUtil.getCurrentUser();
            long zuid = IAMUtil.isValid(u) ? u.getZUID() : -1;

            Service service = com.adventnet.iam.internal.Util.SERVICEAPI.getService(iaa.getAppName());
            String serviceName = iaa.getAppName();
            if(service != null && service.getServiceName() != null) {
                serviceName = service.getServiceName();
            }

            AuditProxy.getAuditAPI().doAppAccountAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation.APPACC_CREATION, iaa.getZaaid(), ia.getZaid(), serviceName, iaa.getAccountStatus(), iaa.getCreatedTime(),
                    0L, 0L, String.valueOf(zuid), ia.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name()));
        } catch(Exception e) {
            LOGGER.log(Level.INFO, "Excepttion while auditing app account addition into kafka", e);
        }
    }

    public static void auditAppAccountDeletion(HandlerInfo handlerInfo) {
        try {
            com.zoho.accounts.AccountsProto.Account.AppAccount iaa = (com.zoho.accounts.AccountsProto.Account.AppAccount) handlerInfo.getMessage();
            long count = -1;
            // A PUT counts as a deletion only when the new account status is 2. Its member count
            // comes from the "delete.account.member.count" URI attribute, or -1, and the audited
            // fields come from the old message.
            if(handlerInfo.getOperationType() == Transferer.Method.PUT){
                if(iaa.getAccountStatus() != 2){
                    return;
                }
                count = (handlerInfo.getURI().getAttribute("delete.account.member.count") != null) ? (long)handlerInfo.getURI().getAttribute("delete.account.member.count") : -1;
                iaa = (com.zoho.accounts.AccountsProto.Account.AppAccount) handlerInfo.getOldMessage();
            }
            else {
                // On DELETE the count is the number of members carried in the deleted message.
                count = iaa.getAppAccountMemberCount();
            }
            AccountsProto.Account.AppAccount.Parent ia =iaa.getParent();
            User u = IAMUtil.getCurrentUser();
            long zuid = IAMUtil.isValid(u) ? u.getZUID() : -1;

            Service service = com.adventnet.iam.internal.Util.SERVICEAPI.getService(iaa.getAppName());
            String serviceName = iaa.getAppName();
            if(service != null && service.getServiceName() != null) {
                serviceName = service.getServiceName();
            }

            //Audit Data
            AuditProxy.getAuditAPI().doAppAccountAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation.APPACC_DELETION, iaa.getZaaid(), ia.getZaid(), serviceName, iaa.getAccountStatus(), iaa.getCreatedTime(),
                    count, 0L, String.valueOf(zuid), Util.isClientPortalUser(ia.getZaid()));

        } catch(Exception e) {
            LOGGER.log(Level.INFO, "Excepttion while auditing app account deletion into kafka", e);
        }
    }

    /*
     * handle ServiceType for AppAccount
     */
    public static Row checkForServiceType(HandlerInfo handlerInfo) throws Exception {
        // A missing service type is treated as -1, which then fails the validity check below.
        Row row = handlerInfo.getRow();
        AccountsDataObject.IAMAppAccount aa = new AccountsDataObject.IAMAppAccount(row);
        Integer intType = aa.getServiceType();
        int type = intType != null ? intType : -1;
        DataObject dO = (DataObject) handlerInfo.getDataObject();
        AccountsDataObject ado = (AccountsDataObject) dO;
        AccountsDataObject.IAMAccount account = ado.getIAMAccount();
        // Client accounts must use a client portal type, and other accounts a general app account
        // type. An invalid type fails with AA112 unless "update.appaccountype" is "true", the
        // default, in which case a type derived from the app name replaces it.
        if(account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name())) {
            if(!CSUtil.isValidAppAccountTypeForClientPortal(type)) {
                if(!"true".equals(AccountsConfiguration.getConfiguration("update.appaccountype", "true"))) {
                    throw new IAMException(IAMException.IAMErrorCode.AA112);
                }
                type = CSUtil.getAppAccountTypeForClientPortalByServiceName(aa.getAppName());
                // For client accounts, a derived type of -1 is still stored unless
                // "block.invalidupdate.appaccountype" is "true", in which case AA112 rejects it.
                if(type == -1 && "true".equals(AccountsConfiguration.getConfiguration("block.invalidupdate.appaccountype", "false"))) {
                    LOGGER.log(Level.WARNING, "Blocked appaccount craete for " + aa.getAppName());
                    throw new IAMException(IAMException.IAMErrorCode.AA112);
                }
                LOGGER.log(Level.INFO, "Updated Client portal Type for " + aa.getAppName());
                aa.setServiceType(type);
            }
        }
        else {
            if(!CSUtil.isValidAppAccountType(type)) {
                if(!"true".equals(AccountsConfiguration.getConfiguration("update.appaccountype", "true"))) {
                    throw new IAMException(IAMException.IAMErrorCode.AA112);
                }
                type = CSUtil.getAppAccountTypeByServiceName(aa.getAppName());
                LOGGER.log(Level.INFO, "Updated Type for " + aa.getAppName());
                aa.setServiceType(type);
            }
        }

        //updating parent orgType
        try {
            // Any failure in this parent-type step is caught below and only logged, so it never
            // rejects the row.
            Integer parentType = aa.getParentOrgType();
            int ptype = parentType != null ? parentType : -1;
            if(aa.getParentZaaid() != null && "-1".equals(aa.getParentZaaid()) && !CSUtil.isValidAppAccountType(ptype) && "true".equals(AccountsConfiguration.getConfiguration("update.parent.appaccountype", "true"))) {
                LOGGER.log(Level.INFO, "Updated Parent Type for " + aa.getAppName());
                AccountsProto.Account.AppAccount parAp = com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountInternal(IAMUtil.getLong(aa.getParentZaaid()));
                ptype = parAp != null ? parAp.getServiceType() : -1;
                aa.setParentOrgType(parentType);
            }
        }
        catch(Exception e) {
            LOGGER.log(Level.WARNING, null, e);
        }
        // Returns the wrapped row, which may carry a corrected service type.
        return aa.getRow();
    }

    /**
     * check user object
     * @param handlerInfo
     * @return
     * @throws Exception
     */
    public static Row checkUserType(HandlerInfo handlerInfo) throws Exception {
        // Members must be existing, non-group users. During user migration any zuid passes.
        Row row = handlerInfo.getRow();
        AccountsDataObject.IAMAccountMember am = new AccountsDataObject.IAMAccountMember(row);
        String zuid = am.getZid();
        User user = com.adventnet.iam.internal.Util.USERAPI.getUser(IAMUtil.getLong(zuid));
        // Because && binds tighter than ||, this reads: user found and not a group, or user
        // migration.
        if(user != null && !user.isGroup() || HandlerUtil.isUserMigration(handlerInfo.getURI())) {
            return am.getRow();
        }
        throw new IAMException(IAMException.IAMErrorCode.AA118);
    }

    /**
     * For client accounts, registers the app account's service type as a client portal org type
     * when the account does not have it yet. Other accounts pass unchanged.
     */
    public static Row checkAndPostClientPortalOrgType(HandlerInfo handlerInfo) throws Exception {
        DataObject dO = (DataObject) handlerInfo.getDataObject();
        AccountsDataObject ado = (AccountsDataObject) dO;
        AccountsDataObject.IAMAccount account = ado.getIAMAccount();
        Row row = handlerInfo.getRow();
        AccountsDataObject.IAMAppAccount app = new AccountsDataObject.IAMAppAccount(row);
        if(account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name()) && Accounts.getClientPortalOrgTypeURI(account.getZaid(), app.getServiceType()).GET() == null) {
            AccountsProto.Account.ClientPortalOrgType type = AccountsProto.Account.ClientPortalOrgType.newBuilder().setOrgType(app.getServiceType()).build();
            Accounts.getClientPortalOrgTypeURI(account.getZaid()).POST(type);
        }
        return app.getRow();
    }

    /**
     * DOMAIN mappings must carry a valid portal name as the key, else Z106. Other mapping types
     * pass.
     */
    public static Row validateDomain(HandlerInfo handlerInfo) throws Exception {
        Row row = handlerInfo.getRow();
        AccountsDataObject.IAMPortalMapping mapping = new AccountsDataObject.IAMPortalMapping(row);
        if("DOMAIN".equalsIgnoreCase(mapping.getMappingType()) && !IAMUtil.isValidPortalName(mapping.getMappingKey())) {
            throw new ResourceException(ResourceException.ResourceErrorCode.Z106);
        }
        return mapping.getRow();
    }

    /**
     * For ZAID mappings the key must exist as a ZAID agent resource, else Z105. If an account with
     * that id exists, it must be enabled, else O101. A missing account does not fail the second
     * check.
     */
    public static Row verifyZAID(HandlerInfo handlerInfo) throws Exception {
        AccountsDataObject.IAMPortalMapping map = new AccountsDataObject.IAMPortalMapping(handlerInfo.getRow());
        if("ZAID".equalsIgnoreCase(map.getMappingType())){
            AgentResourceProto.ZAID zaid = AgentResource.getZAIDURI(map.getMappingKey()).GET();
            if(zaid == null) {
                throw new ResourceException(ResourceException.ResourceErrorCode.Z105)
                    .addErrorColumn(AccountsInternal.RESOURCE.SERVICEORGZAID.ZAID)
                    .setErrorResource(AccountsInternal.RESOURCE.SERVICEORGZAID.table());

            }
            AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(map.getMappingKey()));
            if(acc != null && !acc.getIsEnabled()) {
                throw new IAMException(IAMException.IAMErrorCode.O101)
                    .addErrorColumn(AccountsInternal.RESOURCE.SERVICEORGZAID.ZAID)
                    .setErrorResource(AccountsInternal.RESOURCE.SERVICEORGZAID.table());
            }
        }
        return map.getRow();
    }

    /**
     * The mapping type is required (CP103). A DOMAIN value must be "true", matched exactly, or
     * "false", matched ignoring case, so "FALSE" passes and "True" fails with CP104. A ZAID
     * mapping must have no value.
     */
    public static Row verifyType(HandlerInfo handlerInfo) throws Exception {
        AccountsDataObject.IAMPortalMapping map = new AccountsDataObject.IAMPortalMapping(handlerInfo.getRow());
        if(map.getMappingType() == null) {
            throw new IAMException(IAMException.IAMErrorCode.CP103);
        }
        if(map.getMappingType().equalsIgnoreCase("DOMAIN") && (map.getMappingValue() == null || (!"true".equals(map.getMappingValue()) && !"false".equalsIgnoreCase(map.getMappingValue())))) {
            throw new IAMException(IAMException.IAMErrorCode.CP104);
        }
        if(map.getMappingType().equalsIgnoreCase("ZAID") && map.getMappingValue() != null) {
            throw new IAMException(IAMException.IAMErrorCode.CP104);
        }
        return map.getRow();
    }

    /**
     * On PUT a supplied zaaid column is rejected with R106, so an update cannot change it. The
     * mapping's zaaid must name an app account of the account, else SORG102.
     */
    public static void verifyZAAID(HandlerInfo handlerInfo) throws Exception {
        if(handlerInfo.getOperationType() == Transferer.Method.PUT && handlerInfo.getColumnValue() != null) {
            throw new ResourceException(ResourceException.ResourceErrorCode.R106);
        }
        AccountsDataObject dO = (AccountsDataObject)handlerInfo.getDataObject();
        String zaid = dO.getIAMAccount().getZaid();
        String zaaid = dO.getIAMPortalMapping().getZaaid();
        AccountsProto.Account.AppAccount app = Accounts.getAppAccountURI(zaid, zaaid).GET();
        if(app == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG102);
        }
    }

    /**
     * Writing a DOMAIN mapping with value "true" sets "false" on this zaaid's other DOMAIN
     * mappings that are marked true. Afterwards the written key is the only true one among them.
     */
    public static void updatePrimaryDomain(HandlerInfo handlerInfo) throws Exception {
        Row row = handlerInfo.getRow();
        AccountsDataObject.IAMPortalMapping mapping = new AccountsDataObject.IAMPortalMapping(row);
        AccountsDataObject dO = (AccountsDataObject)handlerInfo.getDataObject();
        AccountsDataObject.IAMAccount account = dO.getIAMAccount();
        AccountsDataObject.IAMClientPortalOrgType type = dO.getIAMClientPortalOrgType();
        if("DOMAIN".equalsIgnoreCase(mapping.getMappingType()) && "true".equals(mapping.getMappingValue())) {
            AccountsProto.Account.ClientPortalOrgType.PortalMapping mapp[] = Accounts.getPortalMappingURI(account.getZaid(), type.getOrgType()).getQueryString()
            .setCriteria(
                new Criteria(Accounts.RESOURCE.PORTALMAPPING.MAPPING_TYPE,"DOMAIN")
                .and(new Criteria(Accounts.RESOURCE.PORTALMAPPING.MAPPING_VALUE, true))
                .and(new Criteria(Accounts.RESOURCE.PORTALMAPPING.ZAAID, mapping.getZaaid()))
                .and(new Criteria(Accounts.RESOURCE.PORTALMAPPING.MAPPING_KEY, Criteria.Comparator.NOT_EQUALS,mapping.getMappingKey()))
            ).build().GETS();

            if(mapp != null) {
                for(AccountsProto.Account.ClientPortalOrgType.PortalMapping map : mapp) {
                    // Re-checks the string value before each PUT, so only mappings that actually
                    // read "true" are rewritten.
                    if("true".equals(map.getMappingValue())) {
                        Accounts.getPortalMappingURI(account.getZaid(), type.getOrgType(), map.getMappingKey()).PUT(AccountsProto.Account.ClientPortalOrgType.PortalMapping.newBuilder().setMappingValue("false").build());
                    }
                }
            }
        }
    }
    /**
     * Runs only on member DELETE. It clears the references that still make the removed app account
     * the member's default.
     */
    public static void updateDeafaultAppAccount(HandlerInfo handlerInfo) throws Exception {
        if(handlerInfo.getOperationType() == Transferer.Method.DELETE) {
            AccountsProto.Account.AppAccount.AppAccountService.AccountMember am = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) handlerInfo.getMessage();
            String zaid = am.getParent().getZaid();
            AccountsProto.Account.AppAccount.AppAccountService aas = Accounts.getAppAccountServiceURI(zaid, am.getParent().getZaaid(), am.getParent().getSubServiceType()).GET();
            // The environment defaults to PRODUCTION when the service cannot be read. It also
            // selects the default-org preference key.
            int environment = AccountsConstants.Environment.PRODUCTION.getasInt();
            if(aas != null) {
                environment = aas.getEnvironment(); 
            }
            String appID = ServiceOrgUtil.getServiceAppIDforAppAccount(am.getParent().getSubServiceType());
            String key = com.adventnet.iam.internal.Util.getDefaultOrgKey(environment);
            // The default app account on the user's service details is blanked only in production,
            // only when "default.servicedetails.migrated" is "true", and only when a detail row
            // points at this zaaid.
            if(environment == AccountsConstants.Environment.PRODUCTION.getasInt() && "true".equals(AccountsConfiguration.getConfiguration("default.servicedetails.migrated", "false")) && RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, am.getZid(), appID).getQueryString().setCriteria(
                        new Criteria(Accounts.RESOURCE.USERSERVICEDETAILS.DEFAULT_APP_ACCOUNT, am.getParent().getZaaid())
                        ).
                    build()) != null) {
                RestProtoUtil.PUT(
                        Accounts.getUserServiceDetailsURI(zaid, am.getZid(), appID).getQueryString().setCriteria(
                        new Criteria(Accounts.RESOURCE.USERSERVICEDETAILS.DEFAULT_APP_ACCOUNT, am.getParent().getZaaid())
                        ).
                    build(),
                    AccountsProto.Account.User.UserServiceDetails
                        .newBuilder()
                        .setAppId(appID)
                        .setDefaultAppAccount("")    
                        .build()
                    );

            }
            // On every member delete, removes the user's service preferences whose key is the
            // environment's default-org key and whose value is this zaaid.
            Accounts.getUserServicePreferenceURI(zaid, am.getZid(), appID).getQueryString()
                    .setCriteria(
                            new Criteria(Accounts.RESOURCE.USERSERVICEPREFERENCE.PREFERENCE_KEY,key)
                            .and(new Criteria(Accounts.RESOURCE.USERSERVICEPREFERENCE.PREFERENCE_VALUE,am.getParent().getZaaid()))
                            ).build()
                    .DELETE();
        }

    }
    /**
     * Enqueues an APPACCOUNT_UPDATE task for the portal mapping's app account. This happens only
     * when the org type is not -1 and both ids are non-null.
     */
    public static void clearServiceCacheForServiceOrgDomain(HandlerInfo handlerInfo) throws Exception {
       AccountsDataObject adO = (AccountsDataObject)handlerInfo.getDataObject(); 
       int orgType = adO.getIAMClientPortalOrgType().getOrgType();
       String zaaid = adO.getIAMPortalMapping().getZaaid();
       String zaid = adO.getIAMAccount().getZaid();
       if(orgType != -1 && zaaid != null && zaid != null) {
          TaskQueue.enqueue(TaskQueue.OPERATION.APPACCOUNT_UPDATE, zaid, zaaid, orgType);
       }
    }

    /**
     * On service DELETE, or when the service's account status is 2, removes all account member
     * sync for the app account. User migration skips this.
     */
    public static void clearSyncForAppAccountService(HandlerInfo handlerInfo) throws Exception {
        if (!HandlerUtil.isUserMigration(handlerInfo.getURI())) {
            AccountsProto.Account.AppAccount.AppAccountService app = (AccountsProto.Account.AppAccount.AppAccountService)handlerInfo.getMessage();
            if(handlerInfo.getOperationType() == Transferer.Method.DELETE || app.getAccountStatus() == 2) {
                long zaaid = com.adventnet.iam.internal.Util.getLong(app.getParent().getZaaid());
                try { 
                    com.adventnet.iam.internal.Util.appAccountVOAPI.removeAllAccountMemberSync(app.getSubServiceType(), zaaid);
                }
                catch(IAMException e) {
                    if(e.getErrorCodeObj() != IAMException.IAMErrorCode.AA114) {
                        LOGGER.log(Level.WARNING, e.getMessage()); 
                    }
                }
            }
        }
    }
    /**
     * On app account DELETE outside user migration, deletes the service org with the same type and
     * zaaid. This happens only when that org type's detail has external user support added.
     */
    public static void deleteExternalData(HandlerInfo handlerInfo) throws Exception {
        if(handlerInfo.getOperationType() == Transferer.Method.DELETE && !HandlerUtil.isUserMigration(handlerInfo.getURI()) ) {
            AccountsProto.Account.AppAccount app = (AccountsProto.Account.AppAccount)handlerInfo.getMessage();
            String zaaid = app.getZaaid();
            int type = app.getServiceType();
            AccountsConstants.OrgType oit = AccountsConstants.OrgType.valueOf(type, false, true);
            AccountsInternalConst.OrgTypeDetail det = AccountsInternalConst.OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(oit);
            if(det.isExternalUserSupportAdded()) {
                AccountsInternal.getServiceOrgURI(type, zaaid).DELETE();
            }
        }
    }

    /**
     * sync phone no changes to crm sales organization
     * @param handlerInfo
     */
    public static void syncPhoneNoToCRMSalesAccount(HandlerInfo handlerInfo) {
        // Delegates to Util.pushPhoneNumberToCRM.
        Util.pushPhoneNumberToCRM(handlerInfo);
    }
    
    /**
     * Delegates to Util.pushOrgNameToCRM.
     */
    public static void syncOrgNameToCRMSalesAccount(HandlerInfo handlerInfo) {
        Util.pushOrgNameToCRM(handlerInfo);
    }

    /**
     * Delegates to Util.pushAppAccountDataToCRM.
     */
    public static void pushDatatoCRM(HandlerInfo handlerInfo) {
        Util.pushAppAccountDataToCRM(handlerInfo);
    }

    /**
     * A PRODUCTION_ZID configuration registers a production zsoid record under the app account's
     * service type. The record links the configuration value to this app account's zaaid as the
     * sub zsoid. Other configurations pass unchanged.
     */
    public static Row handleAddAppConfig(HandlerInfo handlerInfo) throws Exception {
        AccountsDataObject dO = (AccountsDataObject)handlerInfo.getDataObject();
        Integer orgType = dO.getIAMAppAccount().getServiceType();
        AccountsDataObject.IAMAppAccount app = dO.getIAMAppAccount();
        Row row = handlerInfo.getRow();
        AccountsDataObject.IAMAppAccountConfiguration conf = new AccountsDataObject.IAMAppAccountConfiguration(row);
        String configValue = conf.getConfigValue();
        if(AccountsInternalConst.AppServiceConfiguration.PRODUCTION_ZID.getConfigName().equals(conf.getConfigName())) {
            AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID prodZID = AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID.newBuilder().setProductionZsoid(configValue).setSubZsoid(app.getZaaid()).build();
            AccountsInternal.getServiceOrgProductionZSOIDURI(orgType).POST(prodZID);
        }
        return row;
    }

    /**
     * Deleting a PRODUCTION_ZID configuration removes the matching record. The org type is
     * converted with the flag true and the parent zaaid is used.
     */
    public static void handleDeleteAppConfig(HandlerInfo handlerInfo) throws Exception {
        AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration)handlerInfo.getMessage();
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(conf.getParent().getSubServiceType(), true);
        if(AccountsInternalConst.AppServiceConfiguration.PRODUCTION_ZID.getConfigName().equals(conf.getConfigName())) {
            AccountsInternal.getServiceOrgProductionZSOIDURI(orgOrgType, conf.getParent().getZaaid()).DELETE();
        }
    }

    /**
     * When a device's status column becomes DISABLED, revokes the refresh tokens recorded for that
     * device id under the app account, with the meeting_room_disabled reason.
     */
    public static void handelDeviceToken(HandlerInfo handlerInfo) throws Exception {
        int status = (Integer)handlerInfo.getColumnValue();
        OAuthVerifyInstallUtil.OAuthInstallableDeviceStatus roomStatus = OAuthVerifyInstallUtil.OAuthInstallableDeviceStatus.getDeviceStatus(status, false);
        if(roomStatus == OAuthVerifyInstallUtil.OAuthInstallableDeviceStatus.DISABLED) {
            DataObject dO = (DataObject)handlerInfo.getDataObject();
            AccountsDataObject.IAMAppAccountDevices room = new AccountsDataObject.IAMAppAccountDevices(handlerInfo.getRow());
            AccountsDataObject.IAMAppAccount appAccount = new AccountsDataObject.IAMAppAccount(dO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(),room.getRow()));
            try {
                // Fetches refresh tokens whose ZID equals the device id. Any failure in fetching
                // or revoking is logged at INFO and does not fail the write.
                OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[] refTokens = OAuthResource.getOAuthRefreshTokenURI(appAccount.getZaaid(), "_@DOUBLE_SLASH@").getQueryString().
                    setCriteria(
                            new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKENORGINFO.ZID,room.getDeviceId())
                            ).build().GETS();
                if(refTokens != null) {
                    OAuthResourceProto.OAuthAppGroup.OAuthClient client = null;
                    for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken token : refTokens) {
                        // The client is resolved once, from the first token's client id, and
                        // reused for every token in the batch.
                        if(client == null) {
                            client = OAuth2Util.getClientFromClientID(token.getParent().getClientId());
                        }
                        OAuth2Util.deleteRefreshToken(client, token, AccountsInternalConst.OAuthTokenRevokeReason.meeting_room_disabled);
                    }
                }
            }
            catch(Exception e) {
                LOGGER.log(Level.INFO, "Exception while deleting meeting room refresh token ", e);
            }
        }
    }
    /**
     * Same revocation as handelDeviceToken, run when the device is deleted. A null token list ends
     * the method, and failures are logged at INFO.
     */
    public static void handelDeleteDevice(HandlerInfo handlerInfo) throws Exception {
        AccountsProto.Account.AppAccount.AppAccountDevices room = (AccountsProto.Account.AppAccount.AppAccountDevices)handlerInfo.getMessage();
        try {
            OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[] refTokens = OAuthResource.getOAuthRefreshTokenURI(room.getParent().getZaaid(), "_@DOUBLE_SLASH@").getQueryString().
                setCriteria(
                        new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKENORGINFO.ZID,room.getDeviceId())
                        ).build().GETS();
            if(refTokens == null) {
                return;
            }
            OAuthResourceProto.OAuthAppGroup.OAuthClient client = null;
            for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken token : refTokens) {
                if(client == null) {
                    client = OAuth2Util.getClientFromClientID(token.getParent().getClientId());
                }
                OAuth2Util.deleteRefreshToken(client, token, AccountsInternalConst.OAuthTokenRevokeReason.meeting_room_disabled);
            }
        }
        catch(Exception e) {
            LOGGER.log(Level.INFO, "Exception while deleting meeting room refresh token ", e);
        }
    }
}

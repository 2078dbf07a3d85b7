/*
 * Handlers that run around writes of a user's screen names, mobile screen names and mobile
 * numbers. Each one starts from the HandlerInfo row and walks the data object from that row to its
 * user row, then from the user row to its account row. The add and update handlers lower-case the
 * name, store it back into the row and register it through the AgentResource user-name URI for the
 * account's zaid and the user's zuid. A Z102 conflict from that call becomes an "already exists"
 * error. The delete handlers remove the matching user-name entry. Most handlers skip their main
 * work on a user-migration request.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.internal.HandlerInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LoginNameHandler {

    private static final Logger LOGGER = Logger.getLogger(LoginNameHandler.class.getName());

    public static Row handleAddScreenName(HandlerInfo handlerInfo) throws Exception {
        if (HandlerUtil.isUserMigration(handlerInfo.getURI())) {
            return handlerInfo.getRow();
        }
        DataObject dataObj = handlerInfo.getDataObject();
        AccountsDataObject.IAMUserScreenName usn = new AccountsDataObject.IAMUserScreenName(handlerInfo.getRow());
        // Acts only when the row is flagged as a login name, the email-id flag is set, or the URI
        // has populate.username equal to "true" in any case. The (Object) cast selects
        // String.valueOf(Object), so a missing attribute becomes "null" and the test is false;
        // otherwise the row passes through untouched.
        if ((usn.getIsLoginName() != null && usn.getIsLoginName()) || (usn.getIsZohoEmailId() != null  && usn.getIsZohoEmailId())
            || "true".equalsIgnoreCase(String.valueOf((Object) handlerInfo.getURI().getAttribute("populate.username")))) {
            // The user row is found from the screen-name row and the account row from the user
            // row, so the data object must hold both parents.
            Row userRowData = dataObj.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
            Row accountRow = dataObj.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRowData);
            AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(userRowData);
            AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
            // Client accounts and a null screen name skip registration, but the row is still
            // returned through usn.
            if ((usn.getScreenName() != null) && !(account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name()))) {
                // Lower-casing means "Alice" and "alice" both register as "alice". The lowered
                // name is also written back into the row.
                String username = usn.getScreenName().toLowerCase();
				usn.setScreenName(username);
                
                AgentResourceProto.ZAID.ZUID.UserName userNameMessage = AgentResourceProto.ZAID.ZUID.UserName.newBuilder()
                                .setUserName(username)
                                .setZuid(userRow.getZuid())
                                .build();
                try {
                    // The POST creates the user-name entry. Only after it succeeds is the URI of
                    // that entry (zaid, zuid, name) recorded on handlerInfo.
                    AgentResource.getUserNameURI(account.getZaid(),userRow.getZuid()).POST(userNameMessage);
                    handlerInfo.setURIAttribute(AgentResource.getUserNameURI(account.getZaid(),userRow.getZuid(),username));
                } catch (ResourceException rex) {
                    // Z102 is the conflict case. If the name passes the phone-number check, it is
                    // reported as U118 against the mobile-screen-name table; otherwise it is
                    // reported as U105 against the screen-name table. Every other
                    // ResourceException is rethrown unchanged.
                    if(rex.getErrorCodeObj() == ResourceException.ResourceErrorCode.Z102) {
                        if (Util.isValidPhoneNumber(username)) {
                            throw new IAMException(Accounts.RESOURCE.MOBILESCREENNAME.table(), IAMException.IAMErrorCode.U118, "Phone number already exists.");
                        }
                        throw new IAMException(Accounts.RESOURCE.SCREENNAME.table(), IAMException.IAMErrorCode.U105, "User Screen Name already exists.");
                    }
                    throw rex;
                }
            }
            // Returned through usn, which had setScreenName applied, so the caller gets the
            // lower-cased name.
            return usn.getRow();
        }
        return handlerInfo.getRow();
    }

    /**
     * Follows the flow of handleAddScreenName for mobile screen names, but without the flag
     * checks. Any non-null name on a non-client account is lower-cased, POSTed as a user name, and
     * its entry URI is recorded on handlerInfo.
     */
    public static Row handleAddMobileScreenName(HandlerInfo handlerInfo) throws Exception {
        if (HandlerUtil.isUserMigration(handlerInfo.getURI())) {
            return handlerInfo.getRow();
        }
        DataObject dataObj = handlerInfo.getDataObject();
        Row userRowData = dataObj.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
        Row accountRow = dataObj.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRowData);
        AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
        
        AccountsDataObject.IAMUserMobileScreenName msn = new AccountsDataObject.IAMUserMobileScreenName(handlerInfo.getRow());
        if ((msn.getMobileScreenName() != null) && !(account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name()))) {
            String username = msn.getMobileScreenName().toLowerCase();
            msn.setMobileScreenName(username);
            
            AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(userRowData);
            
            AgentResourceProto.ZAID.ZUID.UserName userNameMessage = AgentResourceProto.ZAID.ZUID.UserName.newBuilder()
                                        .setUserName(username)
                                        .setZuid(userRow.getZuid())
                                        .build();
            try {
                AgentResource.getUserNameURI(account.getZaid(),userRow.getZuid()).POST(userNameMessage);
                handlerInfo.setURIAttribute(AgentResource.getUserNameURI(account.getZaid(),userRow.getZuid(),username));
            } catch (ResourceException rex) {
                if(rex.getErrorCodeObj() == ResourceException.ResourceErrorCode.Z102) {
                    // Here every Z102 becomes U118 against the mobile-screen-name table, with no
                    // phone-number test.
                    throw new IAMException(Accounts.RESOURCE.MOBILESCREENNAME.table(), IAMException.IAMErrorCode.U118, "Screen Name already exists.");
                }
                throw rex;
            }
        }
        // Returned through msn even when registration was skipped for a client account or a null
        // name.
        return msn.getRow();
    }

    /**
     * Checks whether the number in a user-mobile row can serve as the user's mobile screen name.
     * It runs only for non-client accounts when ADD_AS_MOBILESCREENNAME is "true" on the URI. It
     * writes no screen name itself and, unless it throws, returns the incoming row.
     */
    public static Row doMobileScreenNameCheckup(HandlerInfo handlerInfo) throws Exception {
        DataObject dataObj = handlerInfo.getDataObject();
        Row userRowData = dataObj.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
        Row accountRow = dataObj.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRowData);
        AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
        Row userMobileRow = handlerInfo.getRow();
        if (!account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name())
            && "true".equals(handlerInfo.getURI().getAttribute(AccountsInternalConst.Attributes.ADD_AS_MOBILESCREENNAME.getValue()))) {
            try {
                // The candidate name comes from the ISD code looked up for the row's country code,
                // turned into a string by + "", and formatted together with the mobile number.
                String newScreenName = UserPhone.formatToIAMMobile(SMSUtil.getISDCode((String) userMobileRow.get(Accounts.RESOURCE.USERMOBILE.COUNTRY_CODE.column())) + "",
                                                                   (String) userMobileRow.get(Accounts.RESOURCE.USERMOBILE.MOBILE.column()));
                User user = com.adventnet.iam.internal.Util.USERAPI.getUser(newScreenName);
                // An existing holder of the name counts as a conflict only when it is a different
                // user from the current one and the request is not a user migration. A user
                // re-saving their own number passes.
                if (!(HandlerUtil.isUserMigration(handlerInfo.getURI())) && ((user != null) && !(user.getZuid().equals(IAMUtil.getCurrentUser().getZuid())))) {
                    throw new ResourceException(ResourceException.ResourceErrorCode.Z102, "Screen Name already exists.");
                }
                // When the geo DC handler is enabled, the name must also be locked on the DL
                // server.
                if (GeoDCHandler.isGeoDCHandlerEnabled()) {
                    String oldScreenName = null;
                    // On a USERMOBILE URI the stored mobile is fetched first. If it formats to the
                    // same name, nothing has changed, and the method returns before taking a lock
                    // or touching the cache.
                    if (handlerInfo.getURI().getResourceType().equalsIgnoreCase(Accounts.RESOURCE.USERMOBILE.table())) {
                        AccountsProto.Account.User.UserMobile userMobile = (AccountsProto.Account.User.UserMobile) handlerInfo.getURI().GET();
                        oldScreenName = userMobile != null ? UserPhone.formatToIAMMobile(SMSUtil.getISDCode(userMobile.getCountryCode()) + "",
                                                                                         userMobile.getMobile()) : null;
                        if (newScreenName.equals(oldScreenName)) {
                            return userMobileRow;
                        }
                    }
                    // A lock that is refused fails with Z112 and the different-region message.
                    // After a successful lock, the previous name's DL cache entry is cleared when
                    // one was found.
                    if (!GeoDCHandler.postLockToDLServer(GeoDCHandler.DLRESOURCE.SCREEN_NAME, newScreenName, handlerInfo)){
                        throw new IAMException(GeoDCHandler.DLRESOURCE.SCREEN_NAME.getUserReadbleResourceName(), IAMException.IAMErrorCode.Z112, I18NUtil.getMessage("IAM.ERROR.DIFFERENT.REGION", GeoDCHandler.DLRESOURCE.SCREEN_NAME.getUserReadbleResourceName()));
                    }
                    if (oldScreenName != null) {
                        GeoDCHandler.clearDLCache(GeoDCHandler.DLRESOURCE.SCREEN_NAME, oldScreenName);
                    }
                }
            } catch (Exception re) {
                // Only a Z112 IAMException and a Z102 ResourceException leave this method. Any
                // other failure, such as from the GET, the user lookup or the number formatting,
                // is logged as SEVERE and the row is still returned.
                if (re instanceof IAMException && ((ResourceException) re).getErrorCodeObj() == IAMException.IAMErrorCode.Z112) {
                    throw re;
                }
                if (re instanceof ResourceException && ((ResourceException) re).getErrorCodeObj() == ResourceException.ResourceErrorCode.Z102) {
                    throw re;
                }
                LOGGER.log(Level.SEVERE, "Exception during adding mobilescreenname from usermobile", re);
            }
        }
        return userMobileRow;
    }

    /**
     * Makes the saved mobile number the user's mobile screen name. It runs only when
     * ADD_AS_MOBILESCREENNAME is "true" and the request is not a user migration; otherwise the row
     * is returned untouched.
     */
    public static Row handleAddMobile(HandlerInfo handlerInfo) throws Exception {
        if (!(HandlerUtil.isUserMigration(handlerInfo.getURI())) && "true".equals(handlerInfo.getURI().getAttribute(AccountsInternalConst.Attributes.ADD_AS_MOBILESCREENNAME.getValue()))) {
            DataObject dataObj = handlerInfo.getDataObject();
            Row userRowData = dataObj.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
            Row accountRow = dataObj.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRowData);
            AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
            AccountsDataObject.IAMUserMobile um = new AccountsDataObject.IAMUserMobile(handlerInfo.getRow());
            if (um.getMobile() != null) {
                // The same ISD-plus-number format as in doMobileScreenNameCheckup, then
                // lower-cased.
                String msn = UserPhone.formatToIAMMobile(SMSUtil.getISDCode(um.getCountryCode()) + "", um.getMobile()).toLowerCase();

                AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(userRowData);
                try {
                    // The write carries SKIP_PREHANDLER_CHECK set to "true". The user-mobile
                    // status is 1 when the mobile is verified and 0 otherwise.
                    RestProtoUtil.POSTonPUT(Accounts.getMobileScreenNameURI(account.getZaid(), userRow.getZuid(), msn).addAttribute(AccountsInternalConst.Attributes.SKIP_PREHANDLER_CHECK.getValue(), Boolean.TRUE.toString()),
                                AccountsProto.Account.User.MobileScreenName.newBuilder().setMobileScreenName(msn).setUserMobileStatus(um.getIsVerified()? 1 :0).build());

                    // The order matters. The new name is written first, and only then are all the
                    // user's other mobile screen names (NOT_EQUALS msn) deleted, so a failed write
                    // leaves the old names in place.
                    RestProtoUtil.DELETE(Accounts.getMobileScreenNameURI(account.getZaid(), userRow.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.MOBILESCREENNAME.MOBILE_SCREEN_NAME, Criteria.Comparator.NOT_EQUALS, msn)).build());
                } catch (ResourceException rex) {
                    // A conflict keeps its Z102 code but is reported with a phone-number message.
                    if(rex.getErrorCodeObj() == ResourceException.ResourceErrorCode.Z102) {
                        throw new ResourceException(rex.getErrorCodeObj(),"Phone number already exists." );
                    }
                    throw rex;
                }
            }
            return um.getRow();
        }
        return handlerInfo.getRow();
    }

    /**
     * Skipped for user and close-account migrations. For a row with the email-id flag set, it
     * looks up the user by zuid and logs a warning when no user is found. Any exception inside the
     * try is logged at WARNING and does not fail the request.
     */
    public static void handleAddZohoEmail(HandlerInfo handlerInfo) throws Exception {
        if (!HandlerUtil.isUserMigration(handlerInfo.getURI()) && !HandlerUtil.isCloseAccountMigration(handlerInfo.getURI())) {
            try {
                DataObject dataObj = handlerInfo.getDataObject();
                Row userRowData = dataObj.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
                Row accountRow = dataObj.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRowData);
                new AccountsDataObject.IAMAccount(accountRow);
                AccountsDataObject.IAMUser userObj = new AccountsDataObject.IAMUser(userRowData);
                AccountsDataObject.IAMUserScreenName usn = new AccountsDataObject.IAMUserScreenName(handlerInfo.getRow());
        		if (usn != null && usn.getIsZohoEmailId()) {
        				 usn.getScreenName().toLowerCase();
                         User user = com.adventnet.iam.internal.Util.USERAPI.getUser(IAMUtil.getLong(userObj.getZuid()));
                         if (user == null) {
                             LOGGER.log(Level.WARNING, "User object is null" + userObj.getZuid());
                         }
                	}
            }catch(Exception e) {
                LOGGER.log(Level.WARNING, "exception while updating zoho email to user for phone number signup", e);
            }
        }
    }

    /**
     * Unlike the add handler, there is no client-account or flag check: any non-null name is
     * lower-cased and sent with a PUT. The PUT goes to the user-name entry addressed by the
     * screen-name identifier taken from the request URI.
     */
    public static Row handleUpdateScreenName(HandlerInfo handlerInfo) throws Exception {
        if (HandlerUtil.isUserMigration(handlerInfo.getURI())) {
            return handlerInfo.getRow();
        }
        DataObject dataObj = handlerInfo.getDataObject();
        AccountsDataObject.IAMUserScreenName usn = new AccountsDataObject.IAMUserScreenName(handlerInfo.getRow());
        Row userRowData = dataObj.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
        Row accountRow = dataObj.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRowData);
        AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(userRowData);
        AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
        if (usn.getScreenName() != null) {
            String username = usn.getScreenName().toLowerCase();
			usn.setScreenName(username);
            AgentResourceProto.ZAID.ZUID.UserName userNameMessage = AgentResourceProto.ZAID.ZUID.UserName.newBuilder()
                                            .setUserName(username)
                                            .setZuid(userRow.getZuid())
                                            .build();
            try {
                AgentResource.getUserNameURI(account.getZaid(),userRow.getZuid(),handlerInfo.getURI().getIdentifier(Accounts.RESOURCE.SCREENNAME.table())).PUT(userNameMessage);
            } catch (ResourceException rex) {
                // Z102 keeps its code but gets a readable "already exists" message. Other errors
                // are rethrown as they are.
                if (rex.getErrorCodeObj() == ResourceException.ResourceErrorCode.Z102) {
                    throw new ResourceException(rex.getErrorCodeObj(),"User Screen Name already exists.");
                }
                throw rex;
            }
        }
        return usn.getRow();
    }

    /**
     * The update counterpart for mobile screen names. It skips client accounts and null names, and
     * PUTs the lower-cased name to the entry addressed by the mobile-screen-name identifier from
     * the URI.
     */
    public static Row handleUpdateMobileScreenName(HandlerInfo handlerInfo) throws Exception {
        if (HandlerUtil.isUserMigration(handlerInfo.getURI())) {
            return handlerInfo.getRow();
        }
        DataObject dataObj = handlerInfo.getDataObject();
        Row userRowData = dataObj.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
        Row accountRow = dataObj.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRowData);
        AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
        AccountsDataObject.IAMUserMobileScreenName msn = new AccountsDataObject.IAMUserMobileScreenName(handlerInfo.getRow());
        if ((msn.getMobileScreenName() != null)	&& !(account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name()))) {
            String username = msn.getMobileScreenName().toLowerCase();
            msn.setMobileScreenName(username);

            AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(userRowData);
            
            AgentResourceProto.ZAID.ZUID.UserName userNameMessage = AgentResourceProto.ZAID.ZUID.UserName.newBuilder()
                                            .setUserName(username)
                                            .setZuid(userRow.getZuid())
                                            .build();
            try {
                AgentResource
                        .getUserNameURI(account.getZaid(), userRow.getZuid(), handlerInfo.getURI().getIdentifier(Accounts.RESOURCE.MOBILESCREENNAME.table()))
                        .PUT(userNameMessage);
            } catch (ResourceException rex) {
                if (rex.getErrorCodeObj() == ResourceException.ResourceErrorCode.Z102) {
                    throw new ResourceException(rex.getErrorCodeObj(), "Screen Name already exists.");
                }
                throw rex;
            }
        }
        return msn.getRow();
    }

    /**
     * Reads the screen name from the request message rather than from a row, and deletes the
     * user-name entry for the parent's zaid and zuid. It is skipped for user and close-account
     * migrations.
     */
    public static void handleDeleteScreenNameInSystemSpace(HandlerInfo handlerInfo) throws Exception {
        AccountsProto.Account.User.ScreenName sn = (AccountsProto.Account.User.ScreenName) handlerInfo.getMessage();
        if (!(HandlerUtil.isUserMigration(handlerInfo.getURI())) && !(HandlerUtil.isCloseAccountMigration(handlerInfo.getURI()))) {
            AgentResource.getUserNameURI(sn.getParent().getZaid(), sn.getParent().getZuid(), sn.getScreenName()).DELETE();
        }
    }

    /**
     * The zaid is resolved from the parent zuid through RestProtoUtil instead of being read from
     * the message. Only user migrations skip this delete.
     */
    public static void handleDeleteMobileScreenNameInSystemSpace(HandlerInfo handlerInfo) throws Exception {
        AccountsProto.Account.User.MobileScreenName msn = (AccountsProto.Account.User.MobileScreenName) handlerInfo.getMessage();
        if (!(HandlerUtil.isUserMigration(handlerInfo.getURI()))) {
            AgentResource.getUserNameURI(RestProtoUtil.getZAIDFromZUID(msn.getParent().getZuid()), msn.getParent().getZuid(), msn.getMobileScreenName()).DELETE();
        }
    }
}

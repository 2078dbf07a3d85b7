/*
 * Static callbacks, each handed a HandlerInfo that carries the row, URI, data object or message of
 * a password-related resource operation. Some turn a column value into the value to store: a user
 * password goes through HandlerUtil.checkPassword, and an app password or passphrase goes through
 * CodecUtil.bCrypt. The rest have side effects: alert mail, delete SMS, password history, strength
 * queueing, cache notification and the "_iam_hpp" user property. Several skip their work during a
 * user migration, and many read flags that the caller set as URI attributes. Four of the
 * side-effect methods catch Exception and only log it at SEVERE, so their failures never reach the
 * caller.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.NotificationUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.PasswordStrengthUpdater;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.mail.MailTypeHandler;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.phone.SMSQueue;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PasswordHandler
{
    private static final Logger LOGGER = Logger.getLogger(PasswordHandler.class.getName());

    /**
     * Writes the result of checkPassword over the PASSWORD column of the same row that handlerInfo
     * holds, so the returned row is the mutated original. A null password leaves the row as it
     * was.
     */
    public static Row digestUserPassword(HandlerInfo handlerInfo) throws Exception 
    {
        Row row = handlerInfo.getRow();
        AccountsDataObject.IAMUserPassword iamUserPassword = new AccountsDataObject.IAMUserPassword(row);
        String password = iamUserPassword.getPassword();
        if (password != null) 
        {
            String digValue = HandlerUtil.checkPassword(password, handlerInfo);
            handlerInfo.getRow().set(Accounts.RESOURCE.PASSWORD.PASSWORD.column(), digValue);
        }
        return handlerInfo.getRow();
    }
    /**
     * Column-level variant that returns the value to store rather than a row. With no URI the raw
     * column value comes back unchanged, and during a user migration it is kept as given.
     */
    public static String digestChangeUserPassword(HandlerInfo handlerInfo) throws Exception 
    {
        String password = (String) handlerInfo.getColumnValue();
        if (handlerInfo.getURI() != null) 
        {
            if (!HandlerUtil.isUserMigration(handlerInfo.getURI()) && password != null) 
            {
                password = HandlerUtil.checkPassword(password, handlerInfo);
            }
            // String.valueOf turns a missing attribute into "null", so only an explicit "true"
            // (any case) clears SALT. This runs even during a user migration.
            if ("true".equalsIgnoreCase(String.valueOf(handlerInfo.getURI().getAttribute("clear.password.salt")))) 
            {
                handlerInfo.getRow().set(Accounts.RESOURCE.PASSWORD.SALT.column(), null);
            }
        }
        return password;
    }
    public static void sendUserPasswordChangeAlertMail(HandlerInfo handlerInfo)
    {
        try
        {
            Row row = handlerInfo.getRow();
            AccountsDataObject.IAMUserPassword userPassword = new AccountsDataObject.IAMUserPassword(row);
            String password = userPassword.getPassword();
            URI passURI = handlerInfo.getURI();
            // All three conditions must hold: a password, a URI and no user migration. Otherwise
            // nothing is sent.
            if (password != null && passURI != null && !HandlerUtil.isUserMigration(passURI)) 
            {
                if(!"true".equalsIgnoreCase(String.valueOf(passURI.getAttribute(AccountsInternalConst.Attributes.SKIP_SEND_ALERT_MAIL.getValue()))))
                {
                    // Note the trailing "-": addPasswordHistory tests the prefix alone. A value
                    // that starts with the prefix but has no hyphen is therefore skipped from
                    // history yet still sends mail here.
                    if(!password.startsWith(AccountsConstants.PasswordHashFunctions.getPrefix()+"-"))
                    {
                        MailTypeHandler.sendPasswordResetNotificationMail(handlerInfo);
                    }
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Error occured while sending change password alert mail", e);
        }
    }
    /**
     * Reads the Password proto from the message, so this runs without a row. The user is looked up
     * before the flag test, even when no SMS goes out. Unlike the other flags in this class, the
     * attribute is compared case-sensitively, and getURI() is used without a null check, so a URI
     * must be present.
     */
    public static void sendUserPasswordDeleteAlert(HandlerInfo handlerInfo) throws DataAccessException, IAMException
    {
        AccountsProto.Account.User.Password passwordProto = (AccountsProto.Account.User.Password) handlerInfo.getMessage();
        User userObj = Util.USERAPI.getUserFromZUID(passwordProto.getParent().getZuid());
        if ("true".equals(handlerInfo.getURI().getAttribute(AccountsInternalConst.Attributes.SEND_PASSWORD_DELETE_SMS.getValue())))
        {
            List<UserPhone> recoveryMobileNums = Util.USERAPI.getUserRecoveryMobileNumbers(passwordProto.getParent().getZuid());
            AccountsProto.Account.User.UserMobile userMobile = null;
            // Only the first recovery number is used. With a null or empty list, userMobile stays
            // null and is passed as null to customSMSQueue.
            if(recoveryMobileNums != null && !recoveryMobileNums.isEmpty())
            {
                UserPhone recoveryMobile = recoveryMobileNums.get(0);
                userMobile = AccountsProto.Account.User.UserMobile.newBuilder().setMobile(recoveryMobile.getPhoneNumber()).setCountryCode(recoveryMobile.getCountryCode()).build();
            }
            // The user's first name is passed as the dynamic content of the SMS.
            SMSQueue.customSMSQueue(SMS.SMSType.notification_sms, userObj, AccountsInternalConst.MobileSMSUseCase.notify_password_delete, userMobile, SMSUtil.getSMSDynamicContentFormat(userObj.getFirstName(true)));
        }
    }
    /**
     * POSTs the row's password, stamped with the current time, to the history URI of the account
     * and user. Values that start with the hash prefix are not recorded. getPassword() is
     * dereferenced directly, so the row must carry a password.
     */
    public static void addPasswordHistory(HandlerInfo handlerInfo) throws ResourceException, DataAccessException
    {
        Row row = handlerInfo.getRow();
        AccountsDataObject.IAMUserPassword password = new AccountsDataObject.IAMUserPassword(row);
        if(!password.getPassword().startsWith(AccountsConstants.PasswordHashFunctions.getPrefix()))
        {
            AccountsDataObject dataObject = (AccountsDataObject) handlerInfo.getDataObject();
            String zaid = dataObject.getIAMAccount().getZaid();
            // The USER row is the one related to the password row inside the same data object, and
            // it supplies the zuid for the history URI.
            AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(dataObject.getRow(Accounts.RESOURCE.USER.sqlname(), row));
            AccountsProto.Account.User.PasswordHistory passwordHistory = AccountsProto.Account.User.PasswordHistory.newBuilder().setModifiedTime(System.currentTimeMillis()).setPassword(password.getPassword()).build();
            Accounts.getPasswordHistoryURI(zaid, userRow.getZuid()).POST(passwordHistory);
        }
    }
    /**
     * Hashes with bCrypt unless the URI marks a user migration. A null value is returned as null.
     */
    public static String digestUserAppPassword(HandlerInfo handlerInfo) throws Exception 
    {
        String password = (String) handlerInfo.getColumnValue();
        if (!HandlerUtil.isUserMigration(handlerInfo.getURI()) && password != null) 
        {
            return CodecUtil.bCrypt(password);
        }
        return password;
    }
    /**
     * Passes the zaid, the zuid and the "password.strength" URI attribute to
     * PasswordStrengthUpdater.enqueue. Nothing is queued when there is no URI or password, during
     * a user or DC migration, or when the attribute is absent.
     */
    public static void updatePasswordStrength(HandlerInfo handlerInfo) throws Exception
    {
        String password = (String) handlerInfo.getColumnValue();
        if (  handlerInfo.getURI() != null && !HandlerUtil.isUserMigration(handlerInfo.getURI()) && password !=null) 
        {
            if(!HandlerUtil.isDCMigration(handlerInfo.getURI()))
            {
                DataObject dataObj = handlerInfo.getDataObject();
                // The path is password row to USER row to ACCOUNT row, giving the zuid and the
                // zaid.
                Row userRow = dataObj.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
                AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(dataObj.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow));
                AccountsDataObject.IAMUser user = new AccountsDataObject.IAMUser(userRow);
                // The attribute must be stored as an Integer; any other type fails this cast.
                Integer pStrength = (Integer) handlerInfo.getURI().getAttribute("password.strength");
                if (pStrength != null)
                {
                    PasswordStrengthUpdater.enqueue(account.getZaid(), user.getZuid(), pStrength);
                }
            }
        }
    }
    /**
     * When IAMUtil.isValid accepts the passphrase and no migration is flagged, stamps the current
     * time and hashes the value unless ENC_PROVIDER is "GCM". It returns the value to store.
     * Otherwise the row is not touched and the passphrase is returned as read.
     */
    public static String digestUserPassphrase(HandlerInfo handlerInfo) throws Exception
    {
        Row row = handlerInfo.getRow();
        String passPhrase = (String) row.get(Accounts.RESOURCE.ONEAUTHPREFERENCE.PASS_PHRASE.column());
        if (IAMUtil.isValid(passPhrase) && !HandlerUtil.isUserMigration(handlerInfo.getURI()) && !HandlerUtil.isDCMigration(handlerInfo.getURI())) 
        {
            Long passphraseTime = (Long) TimestampHandler.getCurrentTimeMillis(handlerInfo);
            // The same timestamp goes to the URI attribute and to the row, so the two always
            // match.
            handlerInfo.getURI().addAttribute("passphrase_time", passphraseTime);
            row.set(Accounts.RESOURCE.ONEAUTHPREFERENCE.PASS_PHRASE_TIME.column(), passphraseTime);
            String encProvider = (String) row.get(Accounts.RESOURCE.ONEAUTHPREFERENCE.ENC_PROVIDER.column());
            // For GCM (any case) the passphrase is returned as given, with only the time stamped.
            if(!"GCM".equalsIgnoreCase(encProvider))
            {
                // Skip values that already look like a bcrypt hash
                if(!(passPhrase.startsWith("$2a$04$") && passPhrase.length() == 60))
                {
                    // Example: a 60-character value with that prefix is returned unchanged, while
                    // a value with the same prefix and 59 characters is hashed again.
                    passPhrase = CodecUtil.bCrypt(passPhrase);
                }
            }
        }
        return passPhrase;
    }
    /**
     * Finds the zuid and calls notifyPasswordEmailCacheClear for it. Any exception is logged and
     * swallowed despite the throws clause.
     */
    public static void clearPasswordCache(HandlerInfo handlerInfo) throws Exception
    {
        try
        {
            String zuid = null;
            // On DELETE the zuid comes from the parent of the AppPassword proto message. Every
            // other operation resolves it through the USER row related to the handler's row.
            if (handlerInfo.getOperationType() == Transferer.Method.DELETE)
            {
                AccountsProto.Account.User.AppPassword appPwdProto = (AccountsProto.Account.User.AppPassword) handlerInfo.getMessage();
                zuid = appPwdProto.getParent().getZuid();
            }
            else
            {
                DataObject dataObj = handlerInfo.getDataObject();
                Row userRow = dataObj.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
                AccountsDataObject.IAMUser user = new AccountsDataObject.IAMUser(userRow);
                zuid = user.getZuid();
            }
            NotificationUtil.notifyPasswordEmailCacheClear(zuid);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Error occured while clearing Password cache", e);
        }
    }
    
    /**
     * Saves the "hashedPasswordPolicy" URI attribute as the "_iam_hpp" property of the row's user,
     * only when IAMUtil.isValid accepts it. A missing URI or any other error is only logged.
     */
    public static void updatePasswordPolicyHash(HandlerInfo handlerInfo)
    {
        try
        {
            AccountsDataObject dataObject = (AccountsDataObject) handlerInfo.getDataObject();
            String hashedPasswordPolicy = (String) handlerInfo.getURI().getAttribute("hashedPasswordPolicy");
            if(IAMUtil.isValid(hashedPasswordPolicy))
            {
                AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(dataObject.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow()));
                Util.USERAPI.addUserProperty(IAMUtil.getLong(userRow.getZuid()), "_iam_hpp", hashedPasswordPolicy);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Error occured while updating user password policy verification status in UserProps", e);
        }
    }
    
    /**
     * Counterpart of updatePasswordPolicyHash: it DELETEs the user's "_iam_hpp" property through
     * the properties URI. The zuid comes from the Password proto message, not from a row.
     */
    public static void clearPasswordPolicyHash(HandlerInfo handlerInfo)
    {
        try
        {
            AccountsDataObject dataObject = (AccountsDataObject) handlerInfo.getDataObject();
            AccountsDataObject.IAMAccount acc = dataObject.getIAMAccount();
            // Only ORG accounts, matched case-insensitively against the enum name, lose the
            // property. A null account or any other type does nothing.
            if(acc!=null && acc.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.ORG.name()))
            {
                AccountsProto.Account.User.Password passwordProto = (AccountsProto.Account.User.Password) handlerInfo.getMessage();
                Accounts.getPropertiesURI(acc.getZaid(), passwordProto.getParent().getZuid(), "_iam_hpp").DELETE();
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Error occured while clearing user password policy verification status in UserProps", e);
        }
    }
}

/*
 * Hooks run around a user's mobile-number rows: they prepare verification codes, send verification
 * and alert SMS when a number is added, and keep two records in step with each user's numbers. One
 * record is a cache set of users per number, the other a system-wide count of users per number,
 * and on delete they also write a close audit. Each static method gets a HandlerInfo holding the
 * affected row or message, its DataObject and the request URI, whose attributes (migration flags,
 * SEND.VERIFICATION.CODE) decide which side effects run. setVerificationCode and handleAddMobile
 * share a rule: a stored code of "0" means no verification SMS is sent. The other methods are
 * guards that return the row unchanged or throw IAMException to reject the operation;
 * checkAddMobileCount raises the per-number count and handleDeleteMobile lowers it.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.datacenter.DataCenterCustomImpl;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.phone.SMSQueue;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.resource.internal.HandlerInfo;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserMobileHandler {

    /** User Mobile Handler will be handling the following operations :- 
        1. SET/SAVE VERIFICATION CODES
        
     **/
    public static Row setVerificationCode(HandlerInfo handlerInfo) throws Exception
    {
        // Wraps the incoming row so the code column can be read and set in place; the same row is
        // returned on every path.
        AccountsDataObject.IAMUserMobile um = new AccountsDataObject.IAMUserMobile(handlerInfo.getRow());
        // With SEND.VERIFICATION.CODE set, the code is stored apart from the row by
        // SMS.addVerificationCode and the row's code column is left as it came. The returned vcid
        // goes back to the caller through the GET.VCID URI attribute.
        if(handlerInfo.getURI().getAttribute("SEND.VERIFICATION.CODE") != null)
        {
            String verCode = MailUtil.Generator.VerificationCode.generate();
            AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
            AccountsDataObject.IAMAccount iamAccount = adO.getIAMAccount();
            Row userRow1 = adO.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
            AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(userRow1);
            String vcid = SMS.addVerificationCode(iamAccount.getZaid(), userRow.getZuid(), um.getMobile(),
                    verCode);
            handlerInfo.getURI().addAttribute("GET.VCID", vcid);

        }
        else if(!HandlerUtil.isUserMigration(handlerInfo.getURI()))
        {
            // Unverified with no code: a fresh code is generated and stored on the row, which
            // handleAddMobile later sends. Unverified with a code already supplied: neither branch
            // runs and that code is kept.
            if (!um.getIsVerified() && um.getVerificationCode() == null) {
                String verCode = MailUtil.Generator.VerificationCode.generate();
                um.setVerificationCode(verCode);
                return um.getRow();
            }
            // Only a verified row with no code reaches here.
            if(um.getVerificationCode() == null)
            {
                um.setVerificationCode("0"); //"0" marks a number that needs no verification
                return um.getRow();
            }
        }
        return um.getRow();
    }
    
    
    /**   1. ADD MOBILE HANDLER       
    
            The following are done here :
            
                 1. Sending VerificationCode
        
     **/
    public static void handleAddMobile(HandlerInfo handlerInfo) throws Exception
    {
        // Reads the mobile row, then its user row and that user's account row through the
        // DataObject, because the SMS calls need the zaid, zuid and language settings.
        DataObject dO = handlerInfo.getDataObject();
        AccountsDataObject.IAMUserMobile um = new AccountsDataObject.IAMUserMobile(handlerInfo.getRow());
        Row userRow1 = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(),handlerInfo.getRow());
        AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(userRow1);
        Row accountRow = dO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow1);
        AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
        String mobile = um.getMobile();
        
        // Stays empty unless the request asks for an app link and the service has download content
        // configured, so the SMS carries no app link by default.
        String appDownloadContent = "";
        HttpServletRequest request = IAMUtil.getCurrentRequest();

        // With no current request, the app-link parameters cannot be read and the empty content is
        // kept.
        if(request!= null){
            String servicename = request.getParameter("servicename");
            Boolean isDownloadApp = "true".equals(request.getParameter("send_app_link"));
            // send_app_link must be exactly "true", the service name must be valid, and the
            // configuration and User-Agent header must both be present before the download text is
            // taken.
            if (isDownloadApp && Util.isValid(servicename)) {
                AppConfiguration appConfiguration = AppConfiguration.getInstance(servicename);
                String userAgent = request.getHeader("User-Agent");
                if (appConfiguration != null && Util.isValid(userAgent)) {
                    appDownloadContent = appConfiguration.getValue(AppConfiguration.Config.APP_DOWNLOAD_CONTENT);
                }
            }
        }

        String accountType = account.getAccountType();
        // Client accounts return here, so they get neither the verification SMS nor the add alert
        // below.
        if(AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(accountType))
        {
            return;
        }
        // The SMS goes only to unverified numbers that still hold a real code; the "0" marker set
        // in setVerificationCode suppresses it, as does SEND.VERIFICATION.CODE, whose caller sends
        // the code it keeps. User and DC migrations send nothing.
        if(!um.getIsVerified() && !"0".equals(um.getVerificationCode()) && handlerInfo.getURI().getAttribute("SEND.VERIFICATION.CODE") == null)
        { 
            // Migrations bring in existing numbers, so no verification SMS is sent for them.
            if (!HandlerUtil.isUserMigration(handlerInfo.getURI()) && !HandlerUtil.isDCMigration(handlerInfo.getURI()))
            {
                SMS.sendUserPhoneVerification(account.getZaid(), userRow.getZuid(), mobile,
                        um.getVerificationCode(), um.getVerifyType(), um.getCountryCode(),
                        userRow.getLanguageCode(), userRow.getLanguageVariant(), appDownloadContent,
                        AccountsInternalConst.MobileSMSUseCase.signup, System.currentTimeMillis(), null);
            }
        }
        // This alert does not look at verification state or migration flags, so with the
        // customization on it goes out for every non-client add.
        if(DataCenterCustomImpl.getInstance().isCustomizationEnabled(DataCenterCustomImpl.DCCustomization.MOBILE_NUMBER_OPERATION_SMS_ALERT))
        {
            User user = Util.USERAPI.getUserFromZUID(userRow.getZuid());
            AccountsProto.Account.User.UserMobile userMobile = AccountsProto.Account.User.UserMobile.newBuilder()
                    .setMobile(um.getMobile()).setCountryCode(um.getCountryCode()).build();
            SMSQueue.customSMSQueue(SMS.SMSType.notification_sms, user, AccountsInternalConst.MobileSMSUseCase.notify_mobile_add, userMobile,
                    SMSUtil.getSMSDynamicContentFormat(user.getFirstName(true)));
        }

        
    }
    
    /**
     * Adds the user to the cache set for a number once that number is verified; handleDeleteMobile
     * removes the user again.
     */
    public static void handleUpdateMobile(HandlerInfo handlerInfo) throws Exception
    {
        AccountsDataObject.IAMUserMobile um = new AccountsDataObject.IAMUserMobile(handlerInfo.getRow());
        Row userRow1 = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(),handlerInfo.getRow());
        AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(userRow1);
        if(BeanProxy.isCacheEnabled())
        {
            // The pool is written only when the row is verified and optional.pool.enabled is the
            // string "true" (default "false").
            if(um.getIsVerified() && "true".equals(AccountsConfiguration.getConfiguration("optional.pool.enabled", "false")))
            {
                // The key joins the ISD dialing code and the number as text: dialing code 91 and
                // mobile 9876543210 give "919876543210" to getUserMobilekey.
                int dialingCode = SMSUtil.getISDCode(um.getCountryCode());
                MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getUserMobilekey(dialingCode+um.getMobile()), new String[]{userRow.getZuid()});
            }
        }
    }
    
    
    /******DeleteMobileHandler
     * 
     * 1.Deleting the mobile entries in optional pool
     * 
     * 2.Updating SystemResource
     * 
     * **/
    public static void handleDeleteMobile(HandlerInfo handlerInfo) throws Exception
    {
        // Works from the proto message, not a row; the owning user's zuid and zaid come from the
        // message's parent.
        AccountsProto.Account.User.UserMobile um = (AccountsProto.Account.User.UserMobile) handlerInfo.getMessage();
        String mobile = um.getMobile();
        String zuidString = um.getParent().getZuid();
        
        if(BeanProxy.isCacheEnabled())
        {
            // Unlike the add side, removal does not check verification state, so removing a zuid
            // that was never added is also attempted.
            if("true".equals(AccountsConfiguration.getConfiguration("optional.pool.enabled", "false")))
            {
                int dialingCode = SMSUtil.getISDCode(um.getCountryCode());
                MemCacheInternalUtil.removeStringFromSet(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getUserMobilekey(dialingCode+mobile), zuidString);
            }
        }
        if(!ClientPortalUtil.isClientServer())
        {
            // Builds the same number key that checkAddMobileCount uses, so both methods update one
            // count record.
            String iamMobile = UserPhone.formatToIAMMobile("" + SMSUtil.getISDCode(um.getCountryCode()), um.getMobile());
            SystemResource.MobileCountURI mcuri = SystemResource.getMobileCountURI(iamMobile);
            SystemResourceProto.MobileCount mc = mcuri.GET();
            if(mc != null)
            {
                mcuri = SystemResource.getMobileCountURI(iamMobile);
                // When this user is the only holder, the whole count record is deleted.
                if(mc.getCount() == 1 && mc.getZuids().equals(zuidString)) {
                    mcuri.DELETE();
                }
                else {
                    // Rebuilds the comma list without this zuid and lowers the count once per
                    // match. Example: count 3 with "11,22,33", deleting 22, gives "11,33" and
                    // count 2.
                    String zuids = "";
                    int count = mc.getCount();
                    String temp1[] = mc.getZuids().split(",");
                    for(String t : temp1) {
                        
                        if(!t.equals(zuidString)) {
                            zuids += t +",";
                        }
                        else
                            count--;
                    }
                    // Drops the trailing comma left by the loop.
                    zuids = zuids.substring(0, zuids.length()-1);
                    
                    // The record is written only if at least one zuid was removed.
                    if(count != mc.getCount()) {
                        mcuri.PUT(SystemResourceProto.MobileCount.newBuilder().setCount(count).setZuids(zuids).build());
                    }
                }
            }
        }
        // Close-account migration skips both the audit and the delete alert.
        if(!HandlerUtil.isCloseAccountMigration(handlerInfo.getURI()))
        {
            boolean isClientPortal = HandlerUtil.isClientPortal(handlerInfo);
            AuditResourceProto.AccountCloseAudit.Builder accountCloseAuditBuilder = AuditResourceProto.AccountCloseAudit.newBuilder()
                                 .setZaid(um.getParent().getZaid())
                                 .setZuid(um.getParent().getZuid());

            accountCloseAuditBuilder.setCreatedTime(System.currentTimeMillis());
            accountCloseAuditBuilder.setRegisteredTime(um.getCreatedTime());
            JSONArray mobArray = new JSONArray();
            // The mobile is turned into a UserEmail shape, and its identifier, status and type
            // form the single entry of the audit array.
            UserEmail mail = ProtoToZliteUtil.toUserEmail(um, zuidString);
            JSONObject mobObj = new JSONObject();
            mobObj.put("IDENTIFIER", mail.getEmailId());
            mobObj.put("STATUS", mail.getStatus());
            mobObj.put("TYPE", mail.getType());

            mobArray.put(mobObj);

            AuditProxy.getAuditAPI().doAccountCloseAudit(accountCloseAuditBuilder, isClientPortal, mobArray, null,
                    AccountsAuditConstants.CloseAuditOperation.MOBILE_DELETE.getValue(), null, null, null, null, null);
            if(DataCenterCustomImpl.getInstance().isCustomizationEnabled(DataCenterCustomImpl.DCCustomization.MOBILE_NUMBER_OPERATION_SMS_ALERT))
            {
                User user = Util.USERAPI.getUserFromZUID(zuidString);
                // The alert is skipped when no user is found for the zuid.
                if(user!=null){
                    AccountsProto.Account.User.UserMobile userMobile = AccountsProto.Account.User.UserMobile.newBuilder().setMobile(um.getMobile())
                            .setCountryCode(um.getCountryCode()).build();
                    SMSQueue.customSMSQueue(SMS.SMSType.notification_sms, user, AccountsInternalConst.MobileSMSUseCase.notify_mobile_delete,
                            userMobile, SMSUtil.getSMSDynamicContentFormat(user.getFirstName(true)));
                }
            }
        }
    }
    
    //Only the user themselves may generate app passwords, unless the user is a group
    public static Row handleGenerateTFAAppPasswords(HandlerInfo handlerInfo) throws Exception
    {
        // Migrations skip the ownership check and return the row as is.
        if(!HandlerUtil.isUserMigration(handlerInfo.getURI()) && !HandlerUtil.isDCMigration(handlerInfo.getURI()))
        {
            DataObject dO = handlerInfo.getDataObject();
            Row userRow1 = dO.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
            AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(userRow1);
            User user = Util.USERAPI.getUser(Long.parseLong(userRow.getZuid()));
            User currentUser = IAMUtil.getCurrentUser();
            // Z101 is thrown when either the acting user or the target user cannot be found.
            if(currentUser == null || user == null)
            {
                throw new IAMException(IAMException.IAMErrorCode.Z101);
            }
            if(!user.isGroup())
            {
                if(currentUser.getZUID() != user.getZUID())
                {
                    throw new IAMException(IAMException.IAMErrorCode.Z101);
                }
            }
        }
        return handlerInfo.getRow();
    }
    
    
    /**
     * Allows recovery codes only for users with TFA on; otherwise TFA104 is thrown. The check is
     * skipped for user or DC migration, when Util.isArattai() is true, or when the URI attribute
     * exclude.tfa.enabled.check is "true".
     */
    public static Row handleGenerateTFARecoveryCodes(HandlerInfo handlerInfo) throws Exception
    {
        if(!HandlerUtil.isUserMigration(handlerInfo.getURI()) && !HandlerUtil.isDCMigration(handlerInfo.getURI()) && !Util.isArattai() && !"true".equals(handlerInfo.getURI().getAttribute("exclude.tfa.enabled.check")))
        {
            DataObject dO = handlerInfo.getDataObject();
            Row userRow1 = dO.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
            AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(userRow1);
            User user = Util.USERAPI.getUserFromZUID(userRow.getZuid());
            
            if(!Util.isTFAEnabled(user))
            {
                throw new IAMException(IAMException.IAMErrorCode.TFA104);
            }
        }
        return handlerInfo.getRow();
    }
    
    
    /**
     * Keys of the pfa type always pass. Any other key type needs the user to be allowed either the
     * smart-phone or the TOTP auth mode, or A103 is thrown.
     */
    public static Row isUserAllowedToConfigureGAAuthMode(HandlerInfo handlerInfo) throws Exception
    {
        DataObject dO = handlerInfo.getDataObject();
        Row userSecretKeyRow = dO.getRow(Accounts.RESOURCE.USERSECRETKEY.sqlname(), handlerInfo.getRow());
        AccountsDataObject.IAMUserSecretKey secretKey = new AccountsDataObject.IAMUserSecretKey(userSecretKeyRow);
        if(secretKey.getKeyType() != AccountsInternalConst.TotpType.pfa.getIntValue() && !HandlerUtil.isUserAllowedToConfigureAuthMode(handlerInfo,
                AccountsConstants.TFAPrefOption.ENABLE_TFA_SMART_PHONE) && !HandlerUtil.isUserAllowedToConfigureAuthMode(handlerInfo, AccountsConstants.TFAPrefOption.ENABLE_TFA_TOTP))
        {
            throw new IAMException(IAMException.IAMErrorCode.A103);
        }
        return handlerInfo.getRow();
    }
    
    
    
    public static Row isUserAllowedToConfigureSMSAuthMode(HandlerInfo handlerInfo) throws Exception
    {
        // The column value is read first, so a mode being set now takes precedence over the mode
        // already on the row.
        Integer mode = (Integer) handlerInfo.getColumnValue();
        
        if(mode == null)
        {
            Row row = handlerInfo.getRow();
            AccountsDataObject.IAMUserMobile um = new AccountsDataObject.IAMUserMobile(row);
            mode = um.getMode();
        }
        
        // Only the TFA_NUMBER mode needs the ENABLE_TFA_SMS permission; numbers in other modes
        // always pass.
        if(mode == AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue() && !HandlerUtil.isUserAllowedToConfigureAuthMode(handlerInfo, AccountsConstants.TFAPrefOption.ENABLE_TFA_SMS))
        {
            throw new IAMException(IAMException.IAMErrorCode.A103);
        }
        return handlerInfo.getRow();
    }
    /**
     * Updates run the same mode check as configuration, and the returned row is dropped.
     */
    public static void isUserAllowedToUpdateAuthMode(HandlerInfo handlerInfo) throws Exception
    {
        isUserAllowedToConfigureSMSAuthMode(handlerInfo);
    }
    /**
     * Before a verified number is saved, checks and raises the system-wide count of users holding
     * that number.
     */
    public static void checkAddMobileCount(HandlerInfo handlerInfo) throws Exception
    {
        if("true".equals(handlerInfo.getURI().getAttribute(AccountsInternalConst.Attributes.ADD_AS_MOBILESCREENNAME.getValue())))
        {
            return;
        }
        // Migrations bring in existing numbers without touching the count.
        if(HandlerUtil.isUserMigration(handlerInfo.getURI()) || HandlerUtil.isDCMigration(handlerInfo.getURI())) {
            return;
        }
        AccountsDataObject.IAMUserMobile um = new AccountsDataObject.IAMUserMobile(handlerInfo.getRow());
        Row userRow1 = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
        AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(userRow1);
        // Only verified numbers are counted, and not on the client server, matching the condition
        // handleDeleteMobile uses before it lowers the count.
        if(um.getIsVerified() && !ClientPortalUtil.isClientServer()) {
            

            SystemResource.MobileCountURI mcuri = SystemResource.getMobileCountURI(UserPhone.formatToIAMMobile(""+SMSUtil.getISDCode(um.getCountryCode()), um.getMobile()));
            SystemResourceProto.MobileCount mc = mcuri.GET();
            // The limit comes from MOBILE_MAP_COUNT_LIMIT. With a limit of 5, a count of 5 rejects
            // the add with U132 on the "mobile" column, while a count of 4 becomes 5.
            int limit = IAMUtil.getInt((String)AccountsConfiguration.MOBILE_MAP_COUNT_LIMIT.getValue());
            if(mc != null && mc.getCount() >= limit) {
                throw new IAMException(IAMException.IAMErrorCode.U132).addErrorColumn("mobile");
            }            
            // This zuid is added to the end of the existing comma list, or starts the list when no
            // record exists yet.
            String zuids = (mc!= null ? mc.getZuids() + "," : "") + userRow.getZuid();
            
            mcuri = SystemResource.getMobileCountURI(UserPhone.formatToIAMMobile(""+SMSUtil.getISDCode(um.getCountryCode()), um.getMobile()));
            mcuri.POSTONPUT(SystemResourceProto.MobileCount.newBuilder().setCount(mc!= null ? mc.getCount() + 1 : 1)
                                        .setZuids(zuids)
                                        .build());
        }
    }
    
    
	/* Mobile number and CountryCode Validation methods Starts Here*/
    
    public static void validateMobileNumber(HandlerInfo handlerInfo) throws IAMException {
        // Rejects a mobile column value that IAMUtil.isValidPhoneNumber does not accept, throwing
        // PH105.
        String mobileNumber = (String) handlerInfo.getColumnValue();
        if (!IAMUtil.isValidPhoneNumber(mobileNumber)) {
            throw new IAMException(IAMException.IAMErrorCode.PH105);
        }
    }
    public static void validateCountryCode(HandlerInfo handlerInfo) throws IAMException {
        // Rejects a country code column value that Util.isValidCountryCode does not accept,
        // throwing ZCC100.
        String countryCode = (String) handlerInfo.getColumnValue();
        if (!Util.isValidCountryCode(countryCode)) {
            throw new IAMException(IAMException.IAMErrorCode.ZCC100);
        }
    }
    
	/*Mobile number and CountryCode Validation methods Ends Here*/

}

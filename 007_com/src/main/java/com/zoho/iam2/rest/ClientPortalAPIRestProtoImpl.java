package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.api.ClientPortalDeprecatedApi;
import com.adventnet.iam.internal.PhoneUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.TemplateMessageProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.templateengine.TemplateLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import org.json.JSONObject;

/**
 * Client portal operations over the Accounts REST resources. Each entry point checks that the
 * target is a client account before any read or write.
 */
public class ClientPortalAPIRestProtoImpl extends Cacheable implements ClientPortalDeprecatedApi
{
    private static final Logger LOGGER = Logger.getLogger(ClientPortalAPIRestProtoImpl.class.getName());
    private static final int CLIENTPORTALCLIENTLIMIT = 20;

    private OrgModelPortalUtil util=new OrgModelPortalUtil();

    public boolean updateUserEmailAddress(int orgType, String zaaid, String zuid, String newEmailAddress, String oldEmailAddress, boolean sendMail, TemplateMessageProto.TemplateMessage tm) throws IAMException
    {
        boolean isMigratedAcc = false;
        // A zaaid that resolves to a zaid marks a migrated account. Otherwise the given value is
        // used as the zaid itself.
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(Util.isValid(zaid)){
            isMigratedAcc = true;
        }
        zaid = isMigratedAcc ? zaid : zaaid;

        if(!ClientPortalUtil.isClientAccount(zaid))
        {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }

        Pattern pattern = ClientPortalUtil.getPattern(ClientPortalUtil.ClientPortalPattern.SKIP_USER_CHECK_ORGTYPE_UPDATEEMAIL_API.getConfigName());    //No I18N

        // The current-user check is skipped for org types matching the configured pattern. If no
        // valid pattern is configured, the check is skipped for every org type.
        if(Util.isValid(pattern) && !pattern.matcher(String.valueOf(orgType)).matches()) {
           ClientPortalUtil.currentUserCheck();
        }

        if(!IAMUtil.isValidEmailId(newEmailAddress) || !IAMUtil.isValidEmailId(oldEmailAddress))
        {
            throw new IAMException(IAMException.IAMErrorCode.U104);
        }
        String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
        if(sendMail){
            // The template is validated before any write, so a rejected template aborts the update
            // without changes.
            ClientPortalUtil.validateTemplateMessage(appName, tm, SendMail.MailType.INVITE_PORTAL_ACCOUNT);
        }
        
        AccountsProto.Account.User.UserEmail oldEmailResource = (AccountsProto.Account.User.UserEmail) RestProtoUtil.GET(Accounts.getUserEmailURI(zaid, zuid, oldEmailAddress));
        if(oldEmailResource==null)
        {
            throw new IAMException(IAMException.IAMErrorCode.U102);
        }
        boolean isAdded=false;
        Accounts.UserEmailURI emailURi=Accounts.getUserEmailURI(zaid, zuid);
        emailURi.addAttribute("X_FWD_IAM2_API", "true");
        // The new address is added before the old one is removed, and it takes over the old
        // address's primary flag. A failed add therefore leaves the old address in place.
        isAdded = RestProtoUtil.POST(emailURi, AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(newEmailAddress).setIsVerified(false)
                .setIsPrimary(oldEmailResource.getIsPrimary()).build())!= null;

        if(isAdded)
        {
            // The old address is deleted only after the add succeeded. Mail goes out only when a
            // template is present, so the five-argument overload, which passes null, never sends
            // one.
            RestProtoUtil.DELETE(Accounts.getUserEmailURI(zaid, zuid, oldEmailAddress));
            if(sendMail && tm!=null)
            { 
               JSONObject argsData = new JSONObject();
               argsData.put("IS_EMAIL_UPDATE", true);
               // The zaaid is passed on only for migrated accounts; otherwise null is passed.
               ClientPortalUtil.sendInvitationMail(newEmailAddress, zaid, zuid, appName, tm, orgType, isMigratedAcc ? zaaid: null, null, argsData);
            }
        }
        return isAdded;
    }

    public boolean updateUserEmailAddress(String zaid, String zuid, String newEmailAddress, String oldEmailAddress, boolean sendMail) throws IAMException
    {
        return updateUserEmailAddress(-1, zaid, zuid, newEmailAddress, oldEmailAddress, sendMail, null);
    }

    public boolean updateUserMobile(String zaid, String zuid, String oldMobile, String newMobile, String countryCode, String language, String msg) throws IAMException
    {
        zaid = ClientPortalUtil.getPortalZaid(zaid);
        boolean isAdded=false;
        JSONObject dataJson=new JSONObject();
        Map<String, Object> rootMap = new HashMap<>();
        if(!ClientPortalUtil.isClientAccount(zaid))
        {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        // countryCode must be non-null, since it is upper-cased before validation.
        if(!PhoneUtil.isValidNumber(newMobile, countryCode.toUpperCase()))
        {
            throw new IAMException(IAMException.IAMErrorCode.U103, "Invalid Mobile Number"); //No I18N
        }

        if(!IAMUtil.isValidEmailId(oldMobile) || !IAMUtil.isValidEmailId(newMobile))
        {
            throw new IAMException(IAMException.IAMErrorCode.PH105);
        }

        AccountsProto.Account.User.UserMobile um = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(zaid, zuid, oldMobile));
        if(um==null)
        {
            throw new IAMException(IAMException.IAMErrorCode.PH105);
        }
        // The screen name is added first, then the new mobile, then the old mobile and its screen
        // name are removed. Any exception returns false, but writes already made are kept.
        try
        {
            RestProtoUtil.POST(Accounts.getMobileScreenNameURI(zaid, zuid), AccountsProto.Account.User.MobileScreenName.newBuilder()
                    .setMobileScreenName(UserPhone.formatToIAMMobile(""+SMSUtil.getISDCode(countryCode),newMobile))
                    .setUserMobileStatus(0).build());

            isAdded = (RestProtoUtil.POST(Accounts.getUserMobileURI(zaid, zuid, newMobile), AccountsProto.Account.User.UserMobile.newBuilder().setMobile(newMobile)
                    .setIsVerified(false).setCountryCode(countryCode).setVerifyType(SMS.SMSType.verification_sms.getIntegerValue()).setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).build()) != null);

            RestProtoUtil.DELETE(Accounts.getUserMobileURI(zaid, zuid, oldMobile));
            RestProtoUtil.DELETE(Accounts.getScreenNameURI(zaid, zuid, oldMobile));

            // The generated one-time password becomes the user's password, and the same value
            // reaches the message template under ztpl.ONE_TIME_PASSWORD.
            String password = MailUtil.Generator.VerificationCode.generate();	
            dataJson.put("ONE_TIME_PASSWORD",password); //No I18N
            rootMap.put("ztpl",dataJson);
            RestProtoUtil.PUT(Accounts.getUserURI(zaid, zuid), AccountsProto.Account.User.newBuilder()
                    .setPassword(AccountsProto.Account.User.Password.newBuilder().setPassword(password)
                    .setIsOneTimePassword(true)).build()).getResourceInstance();
            
            msg = TemplateLoader.loadString("plaintext",msg,language,rootMap);

            sendSMS(zaid, newMobile, countryCode, language, msg);
        }

        catch(Exception e)
        {
            LOGGER.log(Level.WARNING,null,e);
            return false;
        }
        return isAdded;
    }

    @Override
    public boolean addClientPortalConfiguration(String zaid, String configName, String configValue) throws IAMException
    {
        boolean isMigratedAcc = false;
        String clientZaid = RestProtoUtil.getZAIDFromZAAID(zaid);
        if(Util.isValid(clientZaid)){
            isMigratedAcc = true;
        }
        AccountsProto.Account account = isMigratedAcc ? ClientPortalUtil.getClientAccount(clientZaid) : ClientPortalUtil.getClientAccount(zaid);

        if(account == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        
        if(!account.getIsEnabled())
        {
            throw new IAMException(IAMException.IAMErrorCode.O123);
        }
        
        AccountsInternalConst.ClientPortalConfiguration cpConf = AccountsInternalConst.ClientPortalConfiguration.getConfiguration(configName);
        // Config names with no known configuration pass this check; only known names flagged as
        // not API-configurable are refused.
        if(cpConf != null && !cpConf.getIsConfigurableByAPI()){
            throw new IAMException(IAMException.IAMErrorCode.CP147);
        }

        if(isMigratedAcc){
            // For migrated accounts, known non-attribute configs and any domain_selector name are
            // stored on the account. Everything else becomes an attribute of the app account named
            // by the given zaid.
            if((cpConf!= null && !cpConf.getIsAppAccountAttribute()) || configName.startsWith("domain_selector")) //No I18N
            {
                return RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(clientZaid, configName), AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName(configName).setConfigValue(configValue).build())!=null;
            }
            // A max limit of -1 means unlimited. Otherwise the value must be strictly below the
            // limit: with a limit of 5, a value of 5 is refused and 4 is accepted. A non-numeric
            // value throws NumberFormatException.
            if(cpConf != null && cpConf.getMaxLimit() != -1 ) {

                if(cpConf.getMaxLimit() <= Integer.valueOf(configValue)){
                    throw new IAMException(IAMException.IAMErrorCode.CP109);
                }
            }
            return RestProtoUtil.POSTonPUT(Accounts.getAccountAttributeURI(clientZaid, zaid, configName), AccountsProto.Account.AppAccount.AccountAttribute.newBuilder().setAttributeKey(configName).setAttributeValue(configValue).build())!=null;
        }

        return RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(zaid, configName), AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName(configName).setConfigValue(configValue).build())!=null;
    }

    public boolean deleteClientPortalConfiguration(int orgType,String zaaid, String configName) throws IAMException
    {
        if(!IAMUtil.isValid(configName))
        {
            throw new IAMException(IAMException.IAMErrorCode.CP134);
        }
        
        Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, zaaid);
        boolean isZaaidModel = (Boolean) validatedMap.get("isZaaidModel");  //No I18N
        String zaid = ((AccountsProto.Account) validatedMap.get("account")).getZaid();     //No I18N
        // Only known app-account-attribute configs are deleted from the attribute store; all
        // others are deleted from the account configuration.
        if(isZaaidModel){
            AccountsInternalConst.ClientPortalConfiguration config = AccountsInternalConst.ClientPortalConfiguration.getConfiguration(configName);
            if(config!= null && config.getIsAppAccountAttribute()){
                return RestProtoUtil.DELETE(Accounts.getAccountAttributeURI(zaid, zaaid, configName));
            }
        }
       
        return RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid, configName));
    }
 
    @Override
    public String getClientPortalConfiguration(String zaid, String configName) throws IAMException
    {
        boolean isMigratedAcc = false;
        String clientZaid = RestProtoUtil.getZAIDFromZAAID(zaid);
        if(Util.isValid(clientZaid)){
            isMigratedAcc = true;
        }
        boolean isClientAcc = isMigratedAcc ? ClientPortalUtil.isClientAccount(clientZaid) : ClientPortalUtil.isClientAccount(zaid);
        if(!isClientAcc)
        {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        
        if(isMigratedAcc){
            
            AccountsInternalConst.ClientPortalConfiguration cpConf = AccountsInternalConst.ClientPortalConfiguration.getConfiguration(configName);
            // The read follows the same routing as addClientPortalConfiguration. A missing entry
            // yields null.
            if((cpConf!= null && !cpConf.getIsAppAccountAttribute()) || configName.startsWith("domain_selector")) //No I18N
            {
                AccountsProto.Account.AccountConfiguration conf = ((AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(clientZaid, configName)));
                return conf !=null ? conf.getConfigValue() : null;
            }
            AccountsProto.Account.AppAccount.AccountAttribute attr = ((AccountsProto.Account.AppAccount.AccountAttribute) RestProtoUtil.GET(Accounts.getAccountAttributeURI(clientZaid, zaid, configName)));
            return attr !=null ? attr.getAttributeValue() : null;
        }
        
        AccountsProto.Account.AccountConfiguration conf = ((AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, configName)));       
        return conf !=null ? conf.getConfigValue() : null;
    }

    @Override
    public User validateClientAuthToken(String zaid, String authtoken, String serviceName, String scope, boolean isInternal) throws IAMException {
        if (!ClientPortalUtil.isClientAccount(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        // Only the client-account check still runs; every call that passes it ends in a
        // RuntimeException.
        throw new RuntimeException("Method removed");
    }
    
    public User validateClientAuthToken(String zaid, String authtoken, String serviceName, String scope) throws IAMException
    {
        zaid = ClientPortalUtil.getPortalZaid(zaid);
        if (!ClientPortalUtil.isClientAccount(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        AccountsProto.Account.User.AuthToken authToken = ((AccountsProto.Account.User.AuthToken) RestProtoUtil.GET(Accounts.getAuthTokenURI(zaid, "_@DOUBLE_SLASH@", authtoken).addSubResource(Accounts.RESOURCE.AUTHTOKENSCOPE.table())));

        if(authToken==null)
        {
            throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_TICKET"); //No i18N
        }

        // Any token type other than authtoken is rejected with the same INVALID_TICKET as a
        // missing token.
        if(AccountsConstants.TokenType.authtoken.dbValue().equalsIgnoreCase(authToken.getTokenType()))
        {
            List<Integer> iscScopeIdList = new ArrayList<>();
            if(authToken.getAuthTokenScopeCount()>0 && authToken.getAuthTokenScopeList()!=null)
            {
                List<AccountsProto.Account.User.AuthToken.AuthTokenScope> scopes = authToken.getAuthTokenScopeList();
                for(AccountsProto.Account.User.AuthToken.AuthTokenScope iscs: scopes) {
                    // A scope id outside the int range makes parseInt throw NumberFormatException.
                    // A token with no scopes is validated with an empty list.
                    iscScopeIdList.add(Integer.parseInt(String.valueOf(iscs.getScopeId())));
                }
            }
            boolean isValid = ClientPortalUtil.validateAuthTokenScope(serviceName, iscScopeIdList, scope);

            if(isValid){
                // The user is taken from the token's parent, not from any argument.
                User user = Util.USERAPI.getUserFromZUID(authToken.getParent().getZuid());
                return user;
            }else{
                LOGGER.log(Level.FINE, "Invalid Scope for Token,  Scope :: {0}", scope);
                throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_SCOPE"); //No i18N
            }
        }
        else
        {
            throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_TICKET"); //No i18N
        }
    }

    public boolean addSecondaryEmail(String zaid, String zuid, String emailId, String ipAddress, boolean sendMail) throws IAMException
    {
        zaid = ClientPortalUtil.getPortalZaid(zaid);
        if(!ClientPortalUtil.isClientAccount(zaid))
        {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        
        AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(Accounts.getUserURI(zaid, zuid));
        if(user==null)
        {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        // A value containing @ is treated as an email address. A valid screen name without @ is
        // stored as a lower-cased non-login name. Null or anything else fails with U103.
        if(emailId!= null && emailId.contains("@"))
        {
            if(!IAMUtil.isValidEmailId(emailId))
            {
                throw new IAMException(IAMException.IAMErrorCode.U104);
            }
            AccountsProto.Account.User.UserEmail extemail = (AccountsProto.Account.User.UserEmail) RestProtoUtil.GET(Accounts.getUserEmailURI(zaid, "_@DOUBLE_SLASH@", emailId));
            // Any existing entry found by this lookup rejects the address with U106.
            if(extemail != null)
            {
                throw new IAMException(IAMException.IAMErrorCode.U106);
            }

            Accounts.UserEmailURI iuri = Accounts.getUserEmailURI(zaid, zuid);
            if(sendMail){
                iuri.addAttribute("send.mail", "true");
            }
            AccountsProto.Account.User.UserEmail email = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailId).setIsPrimary(false).setIsVerified(false).build();
            iuri.addAttribute("X_FWD_IAM2_API", "true");
            RestProtoUtil.POST(iuri, email);
            return true;
        }
        else if(emailId != null && IAMUtil.isValidScreenName(emailId))
        {
            String screenName = emailId;
            AccountsProto.Account.User.ScreenName.Builder snameBuilder = AccountsProto.Account.User.ScreenName.newBuilder();
            snameBuilder.setScreenName(screenName.toLowerCase()).setIsLoginName(false);
            Accounts.ScreenNameURI snameuri = Accounts.getScreenNameURI(zaid, zuid);
            RestProtoUtil.POST(snameuri, snameBuilder.build());
        }
        else
        {
            throw new IAMException(IAMException.IAMErrorCode.U103);
        }
        return true;
    }

    public String addSecondaryEmail(int orgType, String portalId, String zuid, String secondaryEmailAddress, 
            TemplateMessageProto.TemplateMessage templateMessage) throws IAMException
    {

        Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);

        AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");        //No I18N
        String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
        ClientPortalUtil.validateTemplateMessage(appName, templateMessage, SendMail.MailType.OTP_VERIFICATION);
        String zaid = account.getZaid();

        User user = Util.clientPortalAPI.getUserByZuid(orgType, portalId, zuid);

        if(user==null){
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }

        User currentUser = IAMUtil.getCurrentUser();
        if(!IAMUtil.isValid(currentUser)){
            throw new IAMException(IAMException.IAMErrorCode.AA126);
        }

        // Only the signed-in user may add a secondary email to their own account, and that user
        // must be active and confirmed.
        if(!currentUser.getZuid().equals(zuid)){
            throw new IAMException(IAMException.IAMErrorCode.JR105);
        }

        if(!currentUser.isActive()){
            throw new IAMException(IAMException.IAMErrorCode.U120);
        }

        if(!currentUser.isConfirmed()){
            throw new IAMException(IAMException.IAMErrorCode.CP117);
        }

        if(!IAMUtil.isValidEmailId(secondaryEmailAddress)){
            throw new IAMException(IAMException.IAMErrorCode.U104);
        }

        AccountsProto.Account.User.UserEmail extemail = (AccountsProto.Account.User.UserEmail) RestProtoUtil.GET(Accounts.getUserEmailURI(zaid, "_@DOUBLE_SLASH@", secondaryEmailAddress));
        if(IAMUtil.isValid(extemail))
        {
            throw new IAMException(IAMException.IAMErrorCode.U106);
        }

        try{
            String encryptedEmail = CryptoUtil.EAREncrypt("accounts.ear.secret.label", secondaryEmailAddress, false);                        //No I18N
            JSONObject tempTokenDetail = CSPersistenceAPIImpl.getTempTokenDetail(currentUser);
            if(IAMUtil.isValid(tempTokenDetail) && tempTokenDetail.has("email_setup_api")){                                    //No I18N

                // Pending codes are keyed by the encrypted address, so one is found only when
                // encrypting the same address yields the same string again.
                JSONObject emailJson = tempTokenDetail.optJSONObject("email_setup_api").optJSONObject(encryptedEmail);         //No I18N
                // A code is reused only while younger than getTempTokenValidity() seconds,
                // converted here to milliseconds; for example, a validity of 900 allows 900000 ms.
                // The method returns early only if the resend succeeds; otherwise a fresh code
                // replaces it.
                if(emailJson!=null && (System.currentTimeMillis()-emailJson.optLong("created_time"))<Util.getTempTokenValidity()*1000){ //No I18N
                    if(ClientPortalUtil.sendOTPVerification(appName, currentUser, secondaryEmailAddress, emailJson.optString("code"), SendMail.MailType.OTP_VERIFICATION, templateMessage)){
                        return encryptedEmail;
                    }
                }

            }

            String verCode = MailUtil.Generator.VerificationCode.generate();
            JSONObject emailJson = new JSONObject();
            emailJson.putOpt("code", verCode);                      //No I18N
            emailJson.putOpt("created_time", System.currentTimeMillis());               //No I18N

            tempTokenDetail = new JSONObject();
            // The detail built here holds only this address's entry under email_setup_api, with
            // its code and creation time.
            tempTokenDetail.put("email_setup_api", new JSONObject().putOpt(encryptedEmail, emailJson));         //No I18N
            CSPersistenceAPIImpl.updateTokenDetails(currentUser, tempTokenDetail);
            ClientPortalUtil.sendOTPVerification(appName, currentUser, secondaryEmailAddress, verCode, SendMail.MailType.OTP_VERIFICATION, templateMessage);
            // The encrypted address is returned even if sendOTPVerification reports failure,
            // because its result is not checked on this path.
            return encryptedEmail;
        }
        catch(IAMException e){
            LOGGER.log(Level.WARNING,"Exception occured while adding secondaryemail", e);
            throw e;
        }
        catch(Exception e){
            LOGGER.log(Level.WARNING,"Exception occured while adding secondaryemail", e);
        }
        return null;
    }
}

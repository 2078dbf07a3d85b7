/*
 * Implements the client-portal API over the accounts REST resources. Most methods first resolve
 * the portal with RestProtoUtil.getZAIDFromZAAID or ClientPortalUtil.validateIAM2APIPortal. When a
 * parent zaid comes back, the given id is an app account; the code calls this a migrated portal or
 * the zaaid model, and keys per-portal data by both ids. Otherwise the given id is itself the
 * account. Each method then reads or writes users, emails, mobiles, configurations, OAuth clients,
 * sign-in policies, templates or schedule records through RestProtoUtil and the Util API
 * singletons. Bulk operations only serialise their input into a one-time job and return its id.
 */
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
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.VOMap;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.phone.MTSPortalImplementation;
import com.zoho.accounts.phone.SMSData;
import com.zoho.resource.ResourceException;
import java.net.URLEncoder;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.OAuthToken;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.actions.client.ClientOpenIDConsumer;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.oauth2.OAuthScopeDetails;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;
import java.net.URL;
import org.json.JSONException;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.internal.NotificationUtil;
import com.zoho.accounts.internal.AccessTokenGenerator;
import com.zoho.resource.util.ThreadLocalObjects;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.SAMLAuthentication;
import com.adventnet.iam.SAMLJITAttribute;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.CPortalAdmin;
import com.zoho.accounts.AccountsProto.Account.Policy;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes;
import com.zoho.accounts.internal.util.AccountsInternalConst.AllowedPolicies;
import com.zoho.accounts.internal.util.AccountsInternalConst.PortalOneTimeJob;
import com.zoho.accounts.phone.TelesignRestAPI;
import com.zoho.accounts.phone.TelesignRestAPI.RestRequestType;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.CodecUtil;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Iterator;
import static com.adventnet.iam.internal.Util.isValid;
import com.adventnet.iam.AccountMember;
import com.adventnet.iam.ISCScope;
import com.adventnet.iam.ISCTicket;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.adventnet.iam.OrgDomain;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.OneTimeJob;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.accounts.internal.tasks.PortalMergePreviewJob;
import com.zoho.accounts.internal.tasks.PortalMigrationJob;
import freemarker.core.ParseException;
import com.adventnet.iam.JWTAuthentication;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.RequestParameter;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.phone.SMSQueue;
import com.zoho.resource.util.RESTConstants;
import java.util.Locale;
import com.adventnet.iam.RoutingPolicy;
import com.zoho.accounts.internal.saml.SAMLConstants;
import java.util.TimeZone;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.saml.SAMLEngine;
import com.zoho.accounts.internal.tasks.PortalBulkUserImportJob;
import com.zoho.accounts.Accounts.DigestURI;
import com.zoho.accounts.Accounts.UserURI;
import com.zoho.accounts.AccountsConstants.AccountType;
import com.zoho.accounts.AccountsConstants.ClientPortalIntegrations;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.TemplateMessageProto.TemplateMessage;
import com.zoho.accounts.internal.ClientPortalIntegrationManager.PortalIntegrationManager;
import com.zoho.accounts.internal.tasks.PortalBulkUsersSendSigninLinkJob;
import com.zoho.accounts.internal.util.AccountsInternalConst.ClientPortalConfiguration;
import com.zoho.resource.Criteria.Comparator;
import java.util.Arrays;
import java.util.Collection;
import com.adventnet.iam.OIDCAuthentication;
import com.adventnet.iam.OIDCCustomAttribute;
import com.zoho.accounts.internal.ClientPortalIntegrationManager;
import java.util.LinkedList;

/**
 * The only instance state is the OrgModelPortalUtil helper. Every other value lives in locals or
 * in the resources behind RestProtoUtil. A method's effects depend on its arguments, the current
 * request and user, and the stored data.
 */
public class ClientPortalAPIRestProtoImpl extends Cacheable implements ClientPortalDeprecatedApi
{
    private static final Logger LOGGER = Logger.getLogger(ClientPortalAPIRestProtoImpl.class.getName());
    private static final int CLIENTPORTALCLIENTLIMIT = 20;

    /**
     * Used by addPortalOrgDomain alone, to get the zaid of the org whose domain is added.
     */
    private OrgModelPortalUtil util=new OrgModelPortalUtil();

    /**
     * Replaces oldEmailAddress with newEmailAddress for a portal user. The new address is added
     * first, and the old one is deleted only after that add returns a URI, so a failed add leaves
     * the user with the old address. The new address is stored unverified but keeps the primary
     * flag of the old one. Returns whether the add succeeded. The invitation mail goes out only
     * when the add succeeded, sendMail is set and a template message is given.
     */
    public boolean updateUserEmailAddress(int orgType, String zaaid, String zuid, String newEmailAddress, String oldEmailAddress, boolean sendMail, TemplateMessageProto.TemplateMessage tm) throws IAMException
    {
        boolean isMigratedAcc = false;
        // A non-empty result means zaaid is an app account under that parent zaid. An empty result
        // means zaaid is itself the account id, and it is used as the zaid below.
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(Util.isValid(zaid)){
            isMigratedAcc = true;
        }
        zaid = isMigratedAcc ? zaid : zaaid;

        if(!ClientPortalUtil.isClientAccount(zaid))
        {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }

        // The current-user check runs only for org types that do not match the configured skip
        // pattern. When no pattern is configured, the check is skipped for every org type.
        Pattern pattern = ClientPortalUtil.getPattern(ClientPortalUtil.ClientPortalPattern.SKIP_USER_CHECK_ORGTYPE_UPDATEEMAIL_API.getConfigName());    //No I18N

        if(Util.isValid(pattern) && !pattern.matcher(String.valueOf(orgType)).matches()) {
           ClientPortalUtil.currentUserCheck();
        }

        if(!IAMUtil.isValidEmailId(newEmailAddress) || !IAMUtil.isValidEmailId(oldEmailAddress))
        {
            throw new IAMException(IAMException.IAMErrorCode.U104);
        }
        // The app name is needed both for template validation and for the invitation mail sent
        // after the change.
        String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
        if(sendMail){
            ClientPortalUtil.validateTemplateMessage(appName, tm, SendMail.MailType.INVITE_PORTAL_ACCOUNT);
        }
        
        // The old address is looked up under this zuid. An address held by another user of the
        // account, or by no one, gives U102 before anything is written.
        AccountsProto.Account.User.UserEmail oldEmailResource = (AccountsProto.Account.User.UserEmail) RestProtoUtil.GET(Accounts.getUserEmailURI(zaid, zuid, oldEmailAddress));
        if(oldEmailResource==null)
        {
            throw new IAMException(IAMException.IAMErrorCode.U102);
        }
        boolean isAdded=false;
        Accounts.UserEmailURI emailURi=Accounts.getUserEmailURI(zaid, zuid);
        emailURi.addAttribute("X_FWD_IAM2_API", "true");
        isAdded = RestProtoUtil.POST(emailURi, AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(newEmailAddress).setIsVerified(false)
                .setIsPrimary(oldEmailResource.getIsPrimary()).build())!= null;

        if(isAdded)
        {
            // The old address is removed only after the new one is stored. The boolean result of
            // this DELETE is not checked, so the method can return true while the old address is
            // still present.
            RestProtoUtil.DELETE(Accounts.getUserEmailURI(zaid, zuid, oldEmailAddress));
            if(sendMail && tm!=null)
            { 
               JSONObject argsData = new JSONObject();
               argsData.put("IS_EMAIL_UPDATE", true);
               // For an app-account portal the zaaid is passed so the mail is tied to that portal.
               // For other portals null is passed and the zaid alone identifies it.
               ClientPortalUtil.sendInvitationMail(newEmailAddress, zaid, zuid, appName, tm, orgType, isMigratedAcc ? zaaid: null, null, argsData);
            }
        }
        return isAdded;
    }

    /**
     * Passes org type -1 and no template message. With a null template the mail step at the end is
     * skipped even when the add succeeded.
     */
    public boolean updateUserEmailAddress(String zaid, String zuid, String newEmailAddress, String oldEmailAddress, boolean sendMail) throws IAMException
    {
        return updateUserEmailAddress(-1, zaid, zuid, newEmailAddress, oldEmailAddress, sendMail, null);
    }

    /**
     * Moves a user from oldMobile to newMobile and replaces the password with a generated one-time
     * password, sent in the rendered message template. The steps run in this order: new mobile
     * screen name, new mobile, delete the old mobile and its screen name, set the password, then
     * send the SMS. Any exception after validation is logged and reported as false, and the steps
     * that already ran stay in place.
     */
    public boolean updateUserMobile(String zaid, String zuid, String oldMobile, String newMobile, String countryCode, String language, String msg) throws IAMException
    {
        // getPortalZaid maps the given id to the account id used in every URI below.
        zaid = ClientPortalUtil.getPortalZaid(zaid);
        boolean isAdded=false;
        JSONObject dataJson=new JSONObject();
        Map<String, Object> rootMap = new HashMap<>();
        if(!ClientPortalUtil.isClientAccount(zaid))
        {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        // countryCode must not be null. It is upper-cased for validation and is also used for the
        // ISD code and stored on the new mobile.
        if(!PhoneUtil.isValidNumber(newMobile, countryCode.toUpperCase()))
        {
            throw new IAMException(IAMException.IAMErrorCode.U103, "Invalid Mobile Number"); //No I18N
        }

        if(!IAMUtil.isValidEmailId(oldMobile) || !IAMUtil.isValidEmailId(newMobile))
        {
            throw new IAMException(IAMException.IAMErrorCode.PH105);
        }

        // The old mobile must belong to this user, else PH105.
        AccountsProto.Account.User.UserMobile um = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(zaid, zuid, oldMobile));
        if(um==null)
        {
            throw new IAMException(IAMException.IAMErrorCode.PH105);
        }
        try
        {
            // The screen name is stored in IAM mobile format, built from the ISD code of
            // countryCode and the number, with mobile status 0.
            RestProtoUtil.POST(Accounts.getMobileScreenNameURI(zaid, zuid), AccountsProto.Account.User.MobileScreenName.newBuilder()
                    .setMobileScreenName(UserPhone.formatToIAMMobile(""+SMSUtil.getISDCode(countryCode),newMobile))
                    .setUserMobileStatus(0).build());

            // The new number is stored as an unverified recovery number, verified by SMS.
            isAdded = (RestProtoUtil.POST(Accounts.getUserMobileURI(zaid, zuid, newMobile), AccountsProto.Account.User.UserMobile.newBuilder().setMobile(newMobile)
                    .setIsVerified(false).setCountryCode(countryCode).setVerifyType(SMS.SMSType.verification_sms.getIntegerValue()).setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).build()) != null);

            RestProtoUtil.DELETE(Accounts.getUserMobileURI(zaid, zuid, oldMobile));
            RestProtoUtil.DELETE(Accounts.getScreenNameURI(zaid, zuid, oldMobile));

            // One generated code serves both as the stored one-time password and as the
            // ONE_TIME_PASSWORD value in the template data.
            String password = MailUtil.Generator.VerificationCode.generate();	
            dataJson.put("ONE_TIME_PASSWORD",password); //No I18N
            // The template data is handed to the loader under the ztpl key of the root map.
            rootMap.put("ztpl",dataJson);
            RestProtoUtil.PUT(Accounts.getUserURI(zaid, zuid), AccountsProto.Account.User.newBuilder()
                    .setPassword(AccountsProto.Account.User.Password.newBuilder().setPassword(password)
                    .setIsOneTimePassword(true)).build()).getResourceInstance();
            
            // msg is a plain-text template rendered in the given language, and the rendered text
            // replaces it.
            msg = TemplateLoader.loadString("plaintext",msg,language,rootMap);

            // If neither SMS route is configured, sendSMS sends nothing and returns null. True is
            // still returned when the mobile was added.
            sendSMS(zaid, newMobile, countryCode, language, msg);
        }

        catch(Exception e)
        {
            LOGGER.log(Level.WARNING,null,e);
            return false;
        }
        return isAdded;
    }

    /**
     * Stores one configuration value for a portal. A missing account gives O101, a disabled
     * account O123, and a known configuration that is not configurable by API gives CP147. For an
     * app-account portal the value goes either to the parent account's configuration or to an
     * attribute of the app account. getClientPortalConfiguration reads with the same split, so the
     * two conditions must stay in step. Writes use POSTonPUT, so an existing value is replaced.
     * Returns whether the write returned a URI.
     */
    @Override
    public boolean addClientPortalConfiguration(String zaid, String configName, String configValue) throws IAMException
    {
        boolean isMigratedAcc = false;
        String clientZaid = RestProtoUtil.getZAIDFromZAAID(zaid);
        if(Util.isValid(clientZaid)){
            isMigratedAcc = true;
        }
        // For an app-account id, the client account is fetched with the parent zaid.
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
        // Unknown names, for which getConfiguration returns null, pass this check and are stored
        // without any limit check.
        if(cpConf != null && !cpConf.getIsConfigurableByAPI()){
            throw new IAMException(IAMException.IAMErrorCode.CP147);
        }

        if(isMigratedAcc){
            // For migrated accounts, known non-attribute configs, any domain_selector name and the
            // IdP providers' client.* settings (read from the account by ClientOpenIDConsumer) are
            // stored on the account. Everything else becomes an attribute of the app account named
            // by the given zaid.
            if((cpConf!= null && !cpConf.getIsAppAccountAttribute()) || configName.startsWith("domain_selector") || configName.startsWith("client.")) //No I18N
            {
                return RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(clientZaid, configName), AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName(configName).setConfigValue(configValue).build())!=null;
            }
            // A max limit of -1 means no limit. Otherwise configValue must parse as an integer
            // below the limit: with limit 5, 4 is accepted and 5 is refused with CP109. A
            // non-numeric value throws NumberFormatException.
            if(cpConf != null && cpConf.getMaxLimit() != -1 ) {

                if(cpConf.getMaxLimit() <= Integer.valueOf(configValue)){
                    throw new IAMException(IAMException.IAMErrorCode.CP109);
                }
            }
            return RestProtoUtil.POSTonPUT(Accounts.getAccountAttributeURI(clientZaid, zaid, configName), AccountsProto.Account.AppAccount.AccountAttribute.newBuilder().setAttributeKey(configName).setAttributeValue(configValue).build())!=null;
        }

        // For portals that are not app accounts, every name, known or not, is stored as an account
        // configuration without the limit check.
        return RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(zaid, configName), AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName(configName).setConfigValue(configValue).build())!=null;
    }

    /**
     * Deletes one portal configuration. In the zaaid model only known names flagged as app-account
     * attributes are deleted from the app account. Every other name, including unknown ones, is
     * deleted from the account configuration of the portal's zaid. Returns the DELETE result.
     */
    public boolean deleteClientPortalConfiguration(int orgType,String zaaid, String configName) throws IAMException
    {
        // CP134 for an empty name, checked before the portal is validated.
        if(!IAMUtil.isValid(configName))
        {
            throw new IAMException(IAMException.IAMErrorCode.CP134);
        }
        
        // The map gives the portal's account under account and the model flag under isZaaidModel.
        // Both keys are read without null checks.
        Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, zaaid);
        boolean isZaaidModel = (Boolean) validatedMap.get("isZaaidModel");  //No I18N
        String zaid = ((AccountsProto.Account) validatedMap.get("account")).getZaid();     //No I18N
        if(isZaaidModel){
            AccountsInternalConst.ClientPortalConfiguration config = AccountsInternalConst.ClientPortalConfiguration.getConfiguration(configName);
            if(config!= null && config.getIsAppAccountAttribute()){
                return RestProtoUtil.DELETE(Accounts.getAccountAttributeURI(zaid, zaaid, configName));
            }
        }
       
        return RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid, configName));
    }
 
    /**
     * orgType is not used; the portal id alone selects the account whose default auth domain is
     * read.
     */
    @Override
    public VOMap<String> getInvalidLoginRestrictionDetails(int orgType, String portalId) throws IAMException
    {
        // The lockout settings of the portal's default auth domain, as strings; null without one.
        com.adventnet.iam.AuthDomain authDomain = Util.authDomainVOAPI.getAuthDomain(ClientPortalUtil.getPortalZaid(portalId), AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME);
        if(authDomain == null)
        {
            return null;
        }
        VOMap<String> details = new VOMap<String>();
        details.put("maxInvalidLoginAttempt", String.valueOf(authDomain.getLoginFailedAttempts())); //No I18N
        details.put("duration", String.valueOf(authDomain.getDuration())); //No I18N
        details.put("lockPeriod", String.valueOf(authDomain.getLockPeriod())); //No I18N
        return details;
    }

    /**
     * orgType is ignored. The single-argument form validates the portal with org type -1.
     */
    @Override
    public AccountsProto.Account.AuthDomain.Saml getClientSAMLAuthConfigForZAAID(int orgType, String zaaid) throws IAMException
    {
        return getClientSAMLAuthConfigForZAAID(zaaid);
    }

    /**
     * orgType is ignored. The single-argument form validates with org type -1.
     */
    @Override
    public AccountsProto.Account.AuthDomain.JWTConfiguration getJWTConfiguration(int orgType, String portalId) throws IAMException
    {
        return getJWTConfiguration(portalId);
    }

    /**
     * orgType is ignored. The single-argument form validates with org type -1.
     */
    @Override
    public List<AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams> getJWTParams(int orgType, String portalId) throws IAMException
    {
        return getJWTParams(portalId);
    }

    /**
     * orgType is ignored and the id is not validated. The delegate parses zaaid as a long, so a
     * non-numeric id throws NumberFormatException.
     */
    @Override
    public List<OrgDomain> getAllPortalOrgDomains(int orgType, String zaaid) throws IAMException
    {
        return getAllPortalOrgDomains(zaaid);
    }

    /**
     * orgType is unused. The value is read through getClientPortalConfiguration, which picks the
     * app-account or account store by the portal's model.
     */
    @Override
    public List<String> getCustomCountryCodes(int orgType, String portalId) throws IAMException
    {
        // Stored as a bracketed, comma-separated list: "[91, 44]" gives ["91", "44"].
        String countryCodes = getClientPortalConfiguration(portalId, "portal.custom.country.codes"); //No I18N
        // Null when the configuration is absent or empty. The first and last characters are
        // dropped as brackets before splitting on commas.
        return IAMUtil.isValid(countryCodes) ? Arrays.stream(countryCodes.substring(1, countryCodes.length() - 1).split(",")).map(String::trim).collect(Collectors.toList()) : null;
    }

    /**
     * Reads one configuration value with the same split that addClientPortalConfiguration writes
     * with. For an app-account portal, known non-attribute names and names starting with
     * domain_selector or client. come from the parent account's configuration, and all other names
     * from the app account's attribute. For other portals the value comes from the account
     * configuration. Null when nothing is stored.
     */
    @Override
    public String getClientPortalConfiguration(String zaid, String configName) throws IAMException
    {
        boolean isMigratedAcc = false;
        String clientZaid = RestProtoUtil.getZAIDFromZAAID(zaid);
        if(Util.isValid(clientZaid)){
            isMigratedAcc = true;
        }
        // The client-account check uses the parent zaid when one was found, else the id as given.
        boolean isClientAcc = isMigratedAcc ? ClientPortalUtil.isClientAccount(clientZaid) : ClientPortalUtil.isClientAccount(zaid);
        if(!isClientAcc)
        {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        
        if(isMigratedAcc){
            
            AccountsInternalConst.ClientPortalConfiguration cpConf = AccountsInternalConst.ClientPortalConfiguration.getConfiguration(configName);
            if((cpConf!= null && !cpConf.getIsAppAccountAttribute()) || configName.startsWith("domain_selector") || configName.startsWith("client.")) //No I18N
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
        throw new RuntimeException("Method removed");
    }
    
    /**
     * Resolves the user behind a portal auth token. The token is fetched with its scopes under any
     * user of the account. Only a token of the authtoken type whose scope ids pass
     * ClientPortalUtil.validateAuthTokenScope for serviceName and scope yields a user. A missing
     * token or another token type gives Z101 INVALID_TICKET, and a failed scope check gives Z101
     * INVALID_SCOPE.
     */
    public User validateClientAuthToken(String zaid, String authtoken, String serviceName, String scope) throws IAMException
    {
        zaid = ClientPortalUtil.getPortalZaid(zaid);
        if (!ClientPortalUtil.isClientAccount(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        // Requesting the AUTHTOKENSCOPE sub-resource fills the scope list in the same read. The
        // marker in the zuid position lets the token be found without knowing its owner.
        AccountsProto.Account.User.AuthToken authToken = ((AccountsProto.Account.User.AuthToken) RestProtoUtil.GET(Accounts.getAuthTokenURI(zaid, "_@DOUBLE_SLASH@", authtoken).addSubResource(Accounts.RESOURCE.AUTHTOKENSCOPE.table())));

        if(authToken==null)
        {
            throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_TICKET"); //No i18N
        }

        if(AccountsConstants.TokenType.authtoken.dbValue().equalsIgnoreCase(authToken.getTokenType()))
        {
            List<Integer> iscScopeIdList = new ArrayList<>();
            // A token with no scopes yields an empty list, and validateAuthTokenScope decides
            // whether an empty list passes.
            if(authToken.getAuthTokenScopeCount()>0 && authToken.getAuthTokenScopeList()!=null)
            {
                List<AccountsProto.Account.User.AuthToken.AuthTokenScope> scopes = authToken.getAuthTokenScopeList();
                for(AccountsProto.Account.User.AuthToken.AuthTokenScope iscs: scopes) {
                    // Each scope id is turned into an Integer through its string form.
                    iscScopeIdList.add(Integer.parseInt(String.valueOf(iscs.getScopeId())));
                }
            }
            boolean isValid = ClientPortalUtil.validateAuthTokenScope(serviceName, iscScopeIdList, scope);

            if(isValid){
                // The user is loaded by the zuid of the token's parent record.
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

    /**
     * Adds either a secondary email or, when the value has no @, a non-login screen name. An email
     * already held by any user of the account gives U106. The email is stored unverified and not
     * primary, and a mail is requested only when sendMail sets the send.mail attribute. A value
     * that is neither gives U103. ipAddress is not used. Returns true after the write without
     * checking the POST result.
     */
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
        // The presence of @ picks the email branch. An invalid address containing @ therefore
        // gives U104 and is never tried as a screen name.
        if(emailId!= null && emailId.contains("@"))
        {
            if(!IAMUtil.isValidEmailId(emailId))
            {
                throw new IAMException(IAMException.IAMErrorCode.U104);
            }
            // The search runs across every user of the account, so addresses of other users are
            // caught too.
            AccountsProto.Account.User.UserEmail extemail = (AccountsProto.Account.User.UserEmail) RestProtoUtil.GET(Accounts.getUserEmailURI(zaid, "_@DOUBLE_SLASH@", emailId));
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
            // Screen names are stored in lower case and never as login names. No duplicate check
            // is made before the POST.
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

    /**
     * First step of the OTP flow for a secondary email; verifySecondaryEmail is the second. Only
     * the signed-in user can add an address to their own zuid, and they must be active and
     * confirmed. The encrypted address is both the key of the pending entry in the user's
     * temporary token details and the value returned to the caller, who passes it back with the
     * OTP. A pending code still inside the validity window is re-sent instead of a new one being
     * made.
     */
    public String addSecondaryEmail(int orgType, String portalId, String zuid, String secondaryEmailAddress, 
            TemplateMessageProto.TemplateMessage templateMessage) throws IAMException
    {

        Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);

        AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");        //No I18N
        String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
        ClientPortalUtil.validateTemplateMessage(appName, templateMessage, SendMail.MailType.OTP_VERIFICATION);
        String zaid = account.getZaid();

        // The portal-scoped lookup returns null when zuid is not a user of this portal.
        User user = Util.clientPortalAPI.getUserByZuid(orgType, portalId, zuid);

        if(user==null){
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }

        // AA126 when there is no signed-in user, checked after the target user was found.
        User currentUser = IAMUtil.getCurrentUser();
        if(!IAMUtil.isValid(currentUser)){
            throw new IAMException(IAMException.IAMErrorCode.AA126);
        }

        // JR105 when the caller targets another user's zuid.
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

        // An address held by any user of the account gives U106, before any code is made.
        AccountsProto.Account.User.UserEmail extemail = (AccountsProto.Account.User.UserEmail) RestProtoUtil.GET(Accounts.getUserEmailURI(zaid, "_@DOUBLE_SLASH@", secondaryEmailAddress));
        if(IAMUtil.isValid(extemail))
        {
            throw new IAMException(IAMException.IAMErrorCode.U106);
        }

        try{
            // The encrypted address is used as a JSON key here and in verifySecondaryEmail. The
            // lookups rely on the same address always encrypting to the same string with these
            // arguments.
            String encryptedEmail = CryptoUtil.EAREncrypt("accounts.ear.secret.label", secondaryEmailAddress, false);                        //No I18N
            JSONObject tempTokenDetail = CSPersistenceAPIImpl.getTempTokenDetail(currentUser);
            if(IAMUtil.isValid(tempTokenDetail) && tempTokenDetail.has("email_setup_api")){                                    //No I18N

                JSONObject emailJson = tempTokenDetail.optJSONObject("email_setup_api").optJSONObject(encryptedEmail);         //No I18N
                // The validity is in seconds, hence the factor 1000. With a validity of 600, an
                // entry created 500000 ms ago is re-sent and one created 700000 ms ago is
                // replaced.
                if(emailJson!=null && (System.currentTimeMillis()-emailJson.optLong("created_time"))<Util.getTempTokenValidity()*1000){ //No I18N
                    // If the re-send reports failure, the code falls through and creates a fresh
                    // code.
                    if(ClientPortalUtil.sendOTPVerification(appName, currentUser, secondaryEmailAddress, emailJson.optString("code"), SendMail.MailType.OTP_VERIFICATION, templateMessage)){
                        return encryptedEmail;
                    }
                }

            }

            String verCode = MailUtil.Generator.VerificationCode.generate();
            JSONObject emailJson = new JSONObject();
            emailJson.putOpt("code", verCode);                      //No I18N
            emailJson.putOpt("created_time", System.currentTimeMillis());               //No I18N

            // A new email_setup_api object holding only this address is handed to
            // updateTokenDetails.
            tempTokenDetail = new JSONObject();
            tempTokenDetail.put("email_setup_api", new JSONObject().putOpt(encryptedEmail, emailJson));         //No I18N
            CSPersistenceAPIImpl.updateTokenDetails(currentUser, tempTokenDetail);
            // The send result is ignored here; the encrypted address is returned either way.
            ClientPortalUtil.sendOTPVerification(appName, currentUser, secondaryEmailAddress, verCode, SendMail.MailType.OTP_VERIFICATION, templateMessage);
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

	/**
	 * Second step of the OTP flow. It checks that the signed-in user belongs to the validated
	 * portal's account, then finds the pending entry by the encrypted address. An expired entry
	 * gives U135, a wrong code false, and a missing email_setup_api object false. On success the
	 * decrypted address is stored as a verified, non-primary email of the current user. The
	 * pending entry is not removed here.
	 */
	public boolean verifySecondaryEmail(int orgType, String orgId,String encEmail, String otp)
			throws IAMException {

		try
		{
			Map<String,Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, orgId);
			AccountsProto.Account account = (AccountsProto.Account)validatedMap.get("account");
			User currentUser = IAMUtil.getCurrentUser();
			if(!IAMUtil.isValid(currentUser))
			{
				throw new IAMException(IAMException.IAMErrorCode.AA126);
			}
			if(!account.getZaid().equals(currentUser.getZaid()))
			{
				throw new IAMException(IAMException.IAMErrorCode.JR105);
			}
			JSONObject tempTokenDetail = CSPersistenceAPIImpl.getTempTokenDetail(currentUser);
			if(!tempTokenDetail.has("email_setup_api"))
			{
				return false;
			}
			// An encrypted address with no pending entry throws an IAMException carrying the
			// invalid-email message.
			JSONObject emailJson = tempTokenDetail.optJSONObject("email_setup_api").optJSONObject(encEmail);
			if(!IAMUtil.isValid(emailJson))
			{
				throw new IAMException(IAMStatusCode.StatusCode.INVALID_EMAIL.getMessage());
			}
			// Same window as addSecondaryEmail: the validity in seconds times 1000, compared with
			// the entry's millisecond creation time.
			if((System.currentTimeMillis() - emailJson.optLong("created_time")) > (Util.getTempTokenValidity()*1000))
			{
				throw new IAMException(IAMException.IAMErrorCode.U135);
			}
			// The code comparison is exact and case-sensitive. A null otp would throw and end as
			// false through the general catch.
			if(!otp.equals(emailJson.optString("code")))
			{
				return false;
			}
			String decryptedEmail = CryptoUtil.EARDecrypt("accounts.ear.secret.label", encEmail, false);
			// The email is written under the current user's own zaid and zuid, not under the
			// portal id passed in.
			RestProtoUtil.POST(Accounts.getUserEmailURI(currentUser.getZaid(), currentUser.getZuid()), AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(decryptedEmail).setIsPrimary(false).setIsVerified(true).build());

		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, "Exception occured while adding secondaryemail",e);
			throw e;
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception occured while adding secondaryemail",e);
			return false;
		}
		return true;
	}
	
	/**
	 * Makes an existing address the primary one. This happens only when the address is verified
	 * and not already primary; in either other case false is returned. U101 for an unknown user
	 * and U102 when the address is not one of this user's.
	 */
	public boolean upatePrimaryEmail(String zaid,String zuid, String emailId) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		AccountsProto.Account.User user = (AccountsProto.Account.User)RestProtoUtil.GET(Accounts.getUserURI(zaid, zuid));
		if(user == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		AccountsProto.Account.User.UserEmail extemail = (AccountsProto.Account.User.UserEmail)RestProtoUtil.GET(Accounts.getUserEmailURI(zaid, zuid, emailId));
		if(extemail==null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U102);
		}
		if((true!=extemail.getIsPrimary()) && extemail.getIsVerified())
		{
			Accounts.UserEmailURI iuri = Accounts.getUserEmailURI(zaid, zuid, emailId);
			// The update carries only the primary flag.
			AccountsProto.Account.User.UserEmail email = AccountsProto.Account.User.UserEmail.newBuilder().setIsPrimary(true).build();
			iuri.addAttribute("X_FWD_IAM2_API", "true");
			RestProtoUtil.PUT(iuri, email);
			return true;
		}
		return false;
	}
	
	
	@Override
	public String addUser(String zaid, String emailId, String password, String firstName, String lastName, String displayName, String country, String language, String timezone, String ipAddress, String referrer, String userAgent, boolean sendEmail) throws IAMException
	{
		// Delegates with no screen name.
		return addUser(zaid, emailId, null, password, firstName, lastName, displayName, country, language, timezone, ipAddress, referrer, userAgent, sendEmail);
	}
	
	
	public String addUser(String zaid, String emailId, String screenName, String password, String firstName, String lastName, String displayName, String country, String language, String timezone, String ipAddress, String referrer, String userAgent, boolean sendEmail) throws IAMException
	{
		
		// All the work is in ClientPortalUtil.addUser; the trailing 0 and false are passed
		// unchanged.
		return ClientPortalUtil.addUser(zaid, emailId, screenName, password, firstName, lastName, displayName, country, language, timezone, ipAddress, referrer, userAgent, sendEmail, 0, false);
		
	}	
	
	/**
	 * Creates a user known only by a mobile number, with a generated one-time password sent in the
	 * rendered message template. Returns false when the user limit is enforced and reached, when
	 * the number fails the format check, or when message is empty; in that last case the user has
	 * already been created. Throws U118 when the mobile is taken and U103 for a number invalid for
	 * countryCode. Resource errors become IAMExceptions; other exceptions are logged and give
	 * false.
	 */
	public boolean addUser(String zaid, String firstName, String lastName, String phoneNumber, String countryCode, String language,String message) throws IAMException
	{
		String portalId = RestProtoUtil.getZAIDFromZAAID(zaid);
		String zaaid = null;
		// When zaid maps to a parent account, the given id is kept as the zaaid for the user-limit
		// check and the parent id is used everywhere else.
		if(Util.isValid(portalId))
		{
			zaaid = zaid;
			zaid = portalId;
		}
		
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		try
		{
			// When the limit is reached, enable.max.user.check (default true) decides. If it is
			// true the OAuthException thrown here is caught below and false is returned. Otherwise
			// the overflow is only logged and the user is still added.
			boolean isUserAddAllowed = ClientPortalUtil.isUserAllowedForMaxUsers(zaid, zaaid);
			if(!isUserAddAllowed)
			{
				if("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("enable.max.user.check","true")))
				{
					throw new OAuthException(OAuthException.OAuthErrorCode.user_limit_reached);
				}
				else
				{
					LOGGER.log(Level.WARNING, "Maximum user limit reached for the portal {0}",zaid);
				}
			}
		}
		catch (OAuthException e) {
			LOGGER.log(Level.WARNING, "Maximum user limit reached for the portal {0}",zaid);
			return false;
		}
		
		
		// The duplicate check uses the IAM mobile format that is also stored as the mobile screen
		// name. It is built from phoneNumber as given, before the character stripping below, and
		// searched across every user of the account.
		String iamMobileFormat = UserPhone.formatToIAMMobile(""+SMSUtil.getISDCode(countryCode), phoneNumber);
		AccountsProto.Account.User.MobileScreenName scr = (AccountsProto.Account.User.MobileScreenName)RestProtoUtil.GET(Accounts.getMobileScreenNameURI(zaid, "_@DOUBLE_SLASH@", iamMobileFormat));
		Map<String, Object> rootMap = new HashMap<String, Object>();
		JSONObject dataJson = new JSONObject();
		if(scr!=null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U118);
		}
		
		
		
		String password = null;
		try{
			AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder();
			if(!com.zoho.accounts.internal.util.Util.isValidPhoneNumber(phoneNumber))
			{
				return false;
			}
			// Keeps only digits and dots: "+1 (555) 010-9999" becomes "15550109999".
			phoneNumber = phoneNumber.replaceAll("[^\\d.]", "");
			if(!PhoneUtil.isValidNumber(phoneNumber, countryCode.toUpperCase()))
			{
				throw new IAMException(IAMException.IAMErrorCode.U103,"Invalid Mobile Number");
			}
			if(Util.isValid(firstName)){
				userBuilder.setFirstName(firstName);
			}
			if(Util.isValid(lastName)){
				userBuilder.setLastName(lastName);
			}
			// The mobile and its screen name are created together with the user in one POST. The
			// mobile is the unverified primary recovery number.
			userBuilder.addUserMobile(AccountsProto.Account.User.UserMobile.newBuilder().setCountryCode(countryCode).setMobile(phoneNumber).setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).setIsVerified(false).setVerifyType(SMS.SMSType.verification_sms.getIntegerValue()).setIsPrimary(true));
			userBuilder.addMobileScreenName(AccountsProto.Account.User.MobileScreenName.newBuilder().setMobileScreenName(iamMobileFormat).setUserMobileStatus(0));
			password = MailUtil.Generator.VerificationCode.generate();
			// The generated code is set as the user's one-time password in the same POST that
			// creates the user.
			RestProtoUtil.POST(Accounts.getUserURI(zaid), userBuilder.setPassword(AccountsProto.Account.User.Password.newBuilder().setPassword(password).setIsOneTimePassword(true)).build()).getResourceInstance();
			if(!Util.isValid(message)){
				return false;
			}
			dataJson.put("ONE_TIME_PASSWORD",password);
			rootMap.put("ztpl",dataJson);
			message = TemplateLoader.loadString("plaintext",message,language,rootMap);
			// The SMS goes through the account's configured route; sendSMS returning null still
			// counts as success here.
			sendSMS(zaid, phoneNumber, countryCode, language, message);
			return true;
		}
		catch(ResourceException ex){
			com.zoho.accounts.internal.util.Util.throwIAMException(ex);
		}
		catch(Exception e){
			LOGGER.log(Level.WARNING, null, e);
		}
		return false;
	}
	
	/**
	 * Resets an existing user's password to a new one-time password and sends it by SMS. The
	 * number must exist as that user's mobile screen name, in IAM format built from countryCode.
	 * Unlike the mobile addUser, zaid is not mapped from a zaaid here. Every failure, including
	 * the U101 and PH105 thrown inside the try, is logged and returned as false.
	 */
	public boolean reinviteUser(String zaid, String zuid, String phoneNumber, String countryCode, String language,String message) throws IAMException
	{
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		String password = null;
		Map<String, Object> rootMap = new HashMap<String, Object>();
		JSONObject dataJson = new JSONObject();
		try{
			Accounts.UserURI useruri = Accounts.getUserURI(zaid, zuid);
			AccountsProto.Account.User user = (AccountsProto.Account.User)RestProtoUtil.GET(useruri);
			if(user==null)
			{
				throw new IAMException(IAMException.IAMErrorCode.U101);
			}
			AccountsProto.Account.User.MobileScreenName scr = (AccountsProto.Account.User.MobileScreenName)RestProtoUtil.GET(Accounts.getMobileScreenNameURI(zaid, zuid, UserPhone.formatToIAMMobile(""+SMSUtil.getISDCode(countryCode), phoneNumber)));
			if(scr == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.PH105);
			}
			password = MailUtil.Generator.VerificationCode.generate();
			dataJson.put("ONE_TIME_PASSWORD",password);
			rootMap.put("ztpl",dataJson);
			// The message is rendered before the password is stored, so a template error leaves
			// the old password in place.
			message = TemplateLoader.loadString("plaintext",message,language,rootMap);
			RestProtoUtil.PUT(Accounts.getPasswordURI(zaid, zuid), AccountsProto.Account.User.Password.newBuilder().setPassword(password).setIsOneTimePassword(true).build());
			sendSMS(zaid, phoneNumber, countryCode, language, message);
			return true;
		}	
		catch(Exception e){
			LOGGER.log(Level.WARNING, null, e);
		}
		return false;
	}
	
	/**
	 * Static helper. It gives the owner of mobileScreenName a fresh one-time password and texts it
	 * in a fixed English message to that screen name. The country code is derived back from the
	 * dialing code in the screen name. The language is the user's language code and variant joined
	 * by an underscore, so en and US give en_US. Exceptions propagate.
	 */
	public static void setOTPAndsendSMS(AccountsProto.Account.User.MobileScreenName mobileScreenName) throws Exception
	{
		String password = MailUtil.Generator.VerificationCode.generate();
		String message = "Hi the one time password to login is "+password;
		Accounts.UserURI useruri = Accounts.getUserURI(mobileScreenName.getParent().getZaid(), mobileScreenName.getParent().getZuid());
		// The user is read before the password write and is used only for its language fields when
		// sending.
		AccountsProto.Account.User user = (AccountsProto.Account.User)RestProtoUtil.GET(useruri);
		RestProtoUtil.PUT(Accounts.getPasswordURI(mobileScreenName.getParent().getZaid(), mobileScreenName.getParent().getZuid()), AccountsProto.Account.User.Password.newBuilder().setPassword(password).setIsOneTimePassword(true).build()).getResourceInstance();
		String countryCode = SMSUtil.getCountryCode(new UserPhone(mobileScreenName.getMobileScreenName()).getDialingCode());
		sendSMS(mobileScreenName.getParent().getZaid(),mobileScreenName.getMobileScreenName(),countryCode,user.getLanguageCode()+"_"+user.getLanguageVariant(),message);
	}
	
	
	/**
	 * Routes an SMS by the account's configuration. If mts.appID is set, MTSPortalImplementation
	 * sends it and null is returned whatever it answered. Otherwise, if telesign.id is set,
	 * SendSMS sends it and its JSON response is returned re-serialised. With neither set, nothing
	 * is sent and null is returned.
	 */
	public static String sendSMS(String zaid, String phoneNo, String countryCode, String language, String message) throws Exception
	{
		String response = null;
		if(Util.isValid(Accounts.getAccountConfigurationURI(zaid, "mts.appID").GET()))
		{
			 sendSMSViaMTS(zaid, phoneNo, countryCode, language, message);
		}
		else if(Util.isValid(Accounts.getAccountConfigurationURI(zaid, "telesign.id").GET()))
		{
			SendSMS sms = new SendSMS(zaid);
			PhoneNumberUtil putil = PhoneNumberUtil.getInstance();
			// The number is parsed with PhoneNumberUtil using countryCode as the default region.
			// It is sent as country code followed by national number: region IN with 9876543210
			// gives 919876543210.
			Phonenumber.PhoneNumber pn = putil.parse(phoneNo,countryCode);
			StringBuilder param = new StringBuilder("phone_number=").append(String.valueOf(pn.getCountryCode())+String.valueOf(pn.getNationalNumber()));
			param.append("&language=").append(language);
			if(Util.isValid(message)){
				// The single-argument URLEncoder.encode uses the platform default charset.
				param.append("&template=").append(URLEncoder.encode(message));
			}
			response = sms.connectAndGet(param.toString());
			// Parsing into a JSONObject makes a non-JSON response fail with JSONException, which
			// propagates to the caller.
			JSONObject jsonResponse = new JSONObject(response);
			return jsonResponse.toString();
		}
		return null;
	}
	
	/**
	 * Splits language on _, - or |, so en_US gives code en and variant US. A value with more than
	 * two parts keeps only the code and no variant. Every exception is logged and gives null, so
	 * callers cannot tell a failure from an empty response.
	 */
	public static String sendSMSViaMTS(String zaid, String phoneNo, String countryCode, String language, String message) throws IAMException
	{
		try
		{
			MTSPortalImplementation mts = new MTSPortalImplementation(zaid);
			String langCode = null;
			String langVariant = null;
			if(IAMUtil.isValid(language)) {
				String[] languageDetails = language.split("[_|-]");
				langCode = languageDetails[0];
				langVariant = languageDetails.length == 2 ? languageDetails[1] : null;
			}
			AuditResourceProto.ZAIDSMSAuditTemplate.newBuilder().setZaid(zaid).setMobileNo(phoneNo).setLanguageCode(langCode);
			// The SMS is sent with the signup use case and its integer value; the other null and
			// -1 arguments are passed unchanged.
			SMSData smsData = new SMSData(null, langVariant, null, message,null,AccountsInternalConst.MobileSMSUseCase.signup, countryCode, null, -1, AccountsInternalConst.MobileSMSUseCase.signup.getIntValue(), SMSUtil.getTermsVersion(null),phoneNo,langCode);
			return mts.sendSMS(smsData);
		}
		catch(Exception e)
		{
		  LOGGER.log(Level.WARNING, null, e);
		}
		return null;
	}
	
	/**
	 * Single-URL form: the URL is wrapped in a one-element array (or null is passed) and the
	 * EXTERNA_USER client type is used. Handshake and auto-confirm are off.
	 */
	public VOMap<String> addNewOAuthClient(String zaid, String adminZuid, String clientName, String domain, String redirectURL, String[] scopes) throws IAMException
	{
		return addNewOAuthClient(zaid, adminZuid, clientName, domain, null, redirectURL != null ? new String[]{redirectURL} : null, scopes, null, AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNA_USER.getType(), false, false);
	}
	
	/**
	 * No home page and no JavaScript domains; handshake and auto-confirm off.
	 */
	public VOMap<String> addNewOAuthClient(String zaid, String adminZuid, String clientName, String domain, String[] redirectURLs, String[] scopes, int type) throws IAMException
	{
		return addNewOAuthClient(zaid, adminZuid, clientName, domain, null, redirectURLs, scopes, null, type, false, false);
	}
	
	/**
	 * No home page; handshake and auto-confirm off.
	 */
	public VOMap<String> addNewOAuthClient(String zaid, String adminZuid, String clientName, String domain, String[] redirectURLs, String[] scopes, String[] jsDomains, int type) throws IAMException
	{
		return addNewOAuthClient(zaid, adminZuid, clientName, domain, null, redirectURLs, scopes, jsDomains, type, false, false);
	}
	
	/**
	 * Handshake and auto-confirm off.
	 */
	public VOMap<String> addNewOAuthClient(String zaid, String adminZuid, String clientName, String domain, String homePageUrl, String[] redirectURLs, String[] scopes, String[] jsDomains, int type) throws IAMException
	{
		return addNewOAuthClient(zaid, adminZuid, clientName, domain, homePageUrl, redirectURLs, scopes, jsDomains, type, false, false);
	}
	
	/**
	 * Auto-confirm off.
	 */
	public VOMap<String> addNewOAuthClient(String zaid, String adminZuid, String clientName, String domain, String homePageUrl, String[] redirectURLs, String[] scopes, String[] jsDomains, int type, boolean enbaleJWTInitialHandShake) throws IAMException
	{
		return addNewOAuthClient(zaid, adminZuid, clientName, domain, homePageUrl, redirectURLs, scopes, jsDomains, type, enbaleJWTInitialHandShake, false);
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public VOMap<String> addNewOAuthClient(String zaid, String adminZuid, String clientName, String domain,
			String homePageUrl, String[] redirectURLs, String[] scopes, String[] jsDomains, int type,
			boolean enbaleJWTInitialHandShake, boolean autoConfirmUser) throws IAMException {
		// Creates an OAuth client in the portal's app group and returns client_id, client_secret
		// and client_zid, plus jwt_secret for the JWT-login and remote client-OAuth types. The
		// type must support client portals, else OA108. Active clients are counted against
		// allowed.client.limit (default 20), and the app group is created on first use. Redirect
		// URLs become server redirects, JavaScript domains are kept only for the two client-OAuth
		// types, and scopes are resolved as API-key scopes for API-key types.
		AccountsInternalConst.OAuthConstants.OAuthClientType typ = AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(type);
		if (!typ.isClientPortalSupported()) {
			throw new IAMException(IAMException.IAMErrorCode.OA108);
        }
		long count = 0;
		int limit = 20;
		try {
			// Only clients with status 1 are counted. A failed count is logged and leaves 0, so
			// creation goes ahead.
			count = OAuthResource
					.getOAuthClientURI(zaid).getQueryString()
					.setCriteria(new Criteria(
							OAuthResource.RESOURCE.OAUTHCLIENT.STATUS,
							Integer.valueOf(1)))
					.build().COUNT();
			if ( typ.getOAuthClientCategory() == AccountsConstants.OAuthClientCategory.EXTERNAL )
			{
				// Only external clients have their name pattern checked. A bad name is rethrown as
				// Z101 with the OAuthException message.
				OAuth2Util.checkClientNamePattern(clientName);
			}
			String confValue = ClientPortalUtil.getPortalOAuthConfValue(zaid, "allowed.client.limit");
			if(Util.isValid(confValue))
			{
				// A non-numeric configured limit throws NumberFormatException, which is not caught
				// here.
				limit = Integer.parseInt(confValue);
			}
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while getting number of client count", e);
		} catch(OAuthException e)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101,e.getMessage());	
		}
		// The test is count > limit. With limit 20 and 20 active clients, one more is still
		// created; with 21 active, the next is refused with OA110.
		if (count > limit) 
		{
			throw new IAMException(IAMException.IAMErrorCode.OA110);
		}
		OAuthResourceProto.OAuthAppGroup appGrp = (OAuthResourceProto.OAuthAppGroup) RestProtoUtil.GET(OAuthResource.getOAuthAppGroupURI(zaid));
		// The group id, name and description are all set to the zaid.
		if(appGrp == null)
		{
			RestProtoUtil.POSTonPUT(OAuthResource.getOAuthAppGroupURI(zaid), OAuthResourceProto.OAuthAppGroup.newBuilder().setOauthAppGroupId(zaid).setOauthAppGroupName(zaid).setDescription(zaid).build());
		}
		OAuthResourceProto.OAuthAppGroup.OAuthClient.Builder oauth = OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder()
        										.setCreatedBy(adminZuid)
        										.setZid(zaid)
        										.setClientName(clientName)
        										.setClientType(type);
		if(Util.isValid(domain))
		{
			oauth.setClientDomain(domain);
		}
		if(Util.isValid(homePageUrl))
		{
			oauth.setHomePageUrl(homePageUrl);
		}
		if(redirectURLs != null)
		{
			for(String redirectURL : redirectURLs)
			{
				// Empty entries in redirectURLs are skipped.
				if(IAMUtil.isValid(redirectURL))
				{
					OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL.Builder redirectURLBuilder = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL.newBuilder()
																								.setRedirectUrl(redirectURL)
																								.setRedirectUrlApl(AccountsUtil.computeAutoPermaLink(redirectURL));
            		redirectURLBuilder.setRedirectUrlType(AccountsInternalConst.OAuthConstants.OAuthRedirectType.SERVER.getValue());
					oauth.addOAuthRedirectURL(redirectURLBuilder);
				}
			}
		}
		if( typ == AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNAL_CLIENTOAUTH || typ == AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNAL_CLIENTPORTAL_REMOTE_CLIENTOAUTH)
		{
			if(jsDomains != null)
			{
				for( String dom : jsDomains )
				{
					// JavaScript domains are added without an emptiness check, each with its own
					// auto permalink.
					OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains.Builder jsDom = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains.newBuilder()
											.setDomain(dom)
											.setDomainApl(AccountsUtil.computeAutoPermaLink(dom));
					oauth.addOAuthJavaScriptDomains(jsDom);
				}
			}
		}
		boolean isapikey = typ.isApiKeyBased();
		List<OAuthScopeDetails> scopeDetails = null;
		try {
			// Scope resolution errors are rethrown as Z101 with the OAuth message.
			scopeDetails = OAuthScope.getScopesDetail(scopes,isapikey);
		} catch(OAuthException e) {
			throw new IAMException(IAMException.IAMErrorCode.Z101,e.getMessage());	
		}
        if(scopeDetails != null)
        {
        	for( OAuthScopeDetails indScope : scopeDetails)
    		{
    			OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes.Builder scope = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes.newBuilder()
    															.setScopeId(indScope.getGroupID())
    															.setScopeType(indScope.getScopeType())
    															.setAllowedOperations(indScope.getOperationsAsInt());
    			oauth.addOAuthClientScopes(scope);
    		}
        }
        OAuthResource.OAuthClientURI oAuthuri =  OAuthResource.getOAuthClientURI(zaid);
        // The POST returns the new client's URI, which is read back to get the generated id,
        // secret and client zid.
        URI nuri = RestProtoUtil.POST(oAuthuri,oauth.build());
        OAuthResourceProto.OAuthAppGroup.OAuthClient client = (OAuthResourceProto.OAuthAppGroup.OAuthClient)RestProtoUtil.GET(nuri);
        // Defaults to false, so the audit names adminZuid and zaid unless the configuration turns
        // this on.
        boolean auditCurrentUser = (Boolean)AccountsConfiguration.getConfigurationTyped("cp.client.audit.currentuser",false);
        OAuth2Util.auditOAuth(client, auditCurrentUser ? IAMUtil.getCurrentUser().getZuid() : adminZuid, auditCurrentUser ? IAMUtil.getCurrentUser().getZaid() : zaid , IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()), null, null, null, IAMUtil.getUserAgent(IAMUtil.getCurrentRequest()),AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.CREATE_OAUTH_CLIENT,System.currentTimeMillis(),null);
        VOMap<String> map = new VOMap<String>();
        map.put("client_id",client.getClientId());
        map.put("client_secret",client.getClientSecret());
        map.put("client_zid",client.getClientZid());
        if(typ == AccountsInternalConst.OAuthConstants.OAuthClientType.CLIENTPORTAL_APP_JWT_LOGIN || typ == AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNAL_CLIENTPORTAL_REMOTE_CLIENTOAUTH)
        {
        	// A generated shared key is stored as a client property. The optional handshake and
        	// user-confirmation properties, both with value true, go in the same POST.
        	String jkey = MailUtil.Generator.AppPassword.generate(40);
        	ArrayList<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties> properties = new ArrayList<>();
        	properties.add(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties.newBuilder().setPropName(AccountsInternalConst.OAuthClientPropertiesConstants.CLIENT_SHARED_KEY.getOAuthClientProperty()).setPropValue(jkey).build());
        	if(enbaleJWTInitialHandShake)
        	{
        		properties.add(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties.newBuilder().setPropName(AccountsInternalConst.OAuthClientPropertiesConstants.INITIAL_HANDSHAKE_JWT_VALIDATION.getOAuthClientProperty()).setPropValue("true").build());
        	}
        	if(autoConfirmUser)
        	{
        		properties.add(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties.newBuilder().setPropName(AccountsInternalConst.OAuthClientPropertiesConstants.JWT_USER_CONFIRMATION.getOAuthClientProperty()).setPropValue("true").build());
        	}
        	RestProtoUtil.POST(OAuthResource.getOAuthClientPropertiesURI(zaid, client.getClientId()),properties.toArray(new OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[properties.size()]));
        	// The shared key is handed out only here. regenerateJWTSecret later replaces it only
        	// when given the current value.
        	map.put("jwt_secret",jkey);
        }
        return map;
	}
	/**
	 * Defaults: org type -1, no auto-approval for the admin and no portal domain, so the client
	 * server URL is used.
	 */
	@Override
	public boolean enableZohoAuth(String zaid, String adminZuid,
			String clientName) throws IAMException {
		return enableZohoAuth(-1, zaid, adminZuid, clientName, false,null);
	}
	/**
	 * Org type -1 and no portal domain.
	 */
	@Override
	public boolean enableZohoAuth(String zaid, String adminZuid,
			String clientName, boolean autoApproveForAdmin) throws IAMException {
		return enableZohoAuth(-1, zaid, adminZuid, clientName, autoApproveForAdmin,null);
	}
	/**
	 * No auto-approval for the admin.
	 */
	@Override
	public boolean enableZohoAuth(int orgType, String portalID,
			String adminZuid, String clientName, String portalDomain) throws IAMException {
		return enableZohoAuth(orgType, portalID, adminZuid, clientName, false,portalDomain);
	}
	/**
	 * Registers a built-in federation OAuth client for the portal. Its id and secret are stored as
	 * client.<prefix>.clientid and client.<prefix>.clientsecret account configurations, and the
	 * prefix is added to client.allowed.idps if that pattern does not match it yet. The callbacks
	 * are built on the given portal domain, which must be trusted for the org type's service, or
	 * on the client server URL when none is given. Resource, OAuth and JSON errors are rethrown as
	 * IAMException.
	 */
	private boolean enableZohoAuth(int orgType, String portalID,
			String adminZuid, String clientName, boolean autoApproveForAdmin,String portalDomain) throws IAMException {
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(portalID);
		if (account == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		String zaid=account.getZaid();
		if (portalDomain != null) {
			if (!portalDomain.startsWith("http://")
					&& !portalDomain.startsWith("https://")) {
				portalDomain = "https://" + portalDomain;
			}
			if (portalDomain.endsWith("/")) {
				portalDomain = portalDomain.substring(0,portalDomain.length() - 1);
			}
			String servicename = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
			if (!DataHandler.getInstance().isTrustedDomain(servicename,portalDomain)) {
				throw new IAMException(IAMException.IAMErrorCode.CP114);
			}
		}
		else
		{
			portalDomain=IAMProxy.getClientServerURL();
		}
		try {
			String[] url = new String[3];
			url[0]=portalDomain+"/accounts/extoauth/clientcallback";
			url[1]=portalDomain+"/accounts/extoauth/" + zaid + "/clientcallback";
			// The third URL is the federation callback. The redirect update later keeps this one
			// while pruning the other callback endpoints.
			url[2]=ClientPortalUtil.getFederationCallbackURL(zaid, portalID, portalDomain);
			String[] scopes = new String[2];
			scopes[0] = "email";
			scopes[1] = "AAAServer.profile.READ";
			// The client always gets the email scope and the profile read scope.
			List<OAuthScopeDetails> oauthScopeDetails = new OAuthParams().setScopes(scopes).getScopesDetail();
			
			String ipAddress=IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getRemoteAddr():null;
			String userAgent=IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getHeader("User-Agent"):null;
			User adminuser = Util.USERAPI.getUserFromZUID(adminZuid);
			// The client goes into the OAUTH_SPACE group with its home page on the client server
			// URL and server-type redirects; 1 and 0 are passed unchanged.
			JSONObject jsobj = OAuth2Util.createOAuthClient(OAuth2Util.OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID(),
																					adminuser,
																					clientName,
																					IAMProxy.getClientServerURL(),
																					null,
																					url,
																					AccountsInternalConst.OAuthConstants.OAuthRedirectType.SERVER,
																					oauthScopeDetails,
																					null,
																					1,
																					0,
																					ipAddress,
																					userAgent);
			String clientID = (String) jsobj.get("client_id");
			String clientSecret = (String) jsobj.get("client_secret");
			// With auto-approval, the admin's approval of these scopes for the new client is
			// recorded now.
			if(autoApproveForAdmin)
			{
				List<ScopeDetails> scopeDetails = OAuthScope.getasScopeDetails(oauthScopeDetails);
				String clientZid = (String) jsobj.get("client_zid");
				OAuth2Util.addApprovedScopeToUser(
					adminuser, clientZid, scopeDetails, ipAddress, userAgent);
			}
			// The names follow the client.<prefix>.* form, which getClientPortalConfiguration
			// keeps on the account even for app-account portals.
			RestProtoUtil.POST(Accounts.getAccountConfigurationURI(zaid),AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName("client."+ClientOpenIDConsumer.ClientFederatedDetails.ZOHO.getProviderPrefix()+".clientid").setConfigValue(clientID).build());
			RestProtoUtil.POST(Accounts.getAccountConfigurationURI(zaid),AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName("client."+ClientOpenIDConsumer.ClientFederatedDetails.ZOHO.getProviderPrefix()+".clientsecret").setConfigValue(clientSecret).build());
			AccountsProto.Account.AccountConfiguration ac = (AccountsProto.Account.AccountConfiguration)RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "client.allowed.idps"));
			// client.allowed.idps holds a regex of provider prefixes joined by |. A prefix is
			// appended only when the stored pattern does not fully match it: stored p1 with new
			// prefix p2 becomes p1|p2.
			if (ac == null
					|| !Pattern.compile(ac.getConfigValue()).matcher(ClientOpenIDConsumer.ClientFederatedDetails.ZOHO.getProviderPrefix()).matches()) {
				String allowedIDPs = ac != null ? ac.getConfigValue() + "|" : "";
				RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(zaid, "client.allowed.idps"),AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName("client.allowed.idps").setConfigValue(allowedIDPs.concat(ClientOpenIDConsumer.ClientFederatedDetails.ZOHO.getProviderPrefix())).build());
			}
			return true;
		} catch(ResourceException e)
		{
			throw new IAMException(e.getErrorCodeObj().getErrorCode(),	e.getErrorCodeObj().getDescription()); 
		} 
		catch(OAuthException e)
		{
			throw new IAMException(e.getErrorCode().name(),	e.getErrorCode().getDescription()); 
		}
		catch (JSONException e) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, e.getMessage());
		}
		
	}
	/**
	 * Moves the portal's federation client to a new portal domain. The domain is normalised and
	 * must be trusted. The client id is read from the provider's clientid configuration. Redirect
	 * URLs that are old callback endpoints or sit on oldDomain are deleted, and the federation
	 * callback on the new domain is added unless already present. Returns true once the client is
	 * found, and false when no domain is given or no client id or client exists.
	 */
	@Override
	public boolean updateZohoAuthRedirectURL(int orgType, String portalID,
			String portalDomain, String oldDomain) throws IAMException {
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalID);
		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		String zaid = account.getZaid();
		if (portalDomain != null) {
			if (!portalDomain.startsWith("http://")
					&& !portalDomain.startsWith("https://")) {
				portalDomain = "https://" + portalDomain;
			}
			if (portalDomain.endsWith("/")) {
				portalDomain = portalDomain.substring(0,
						portalDomain.length() - 1);
			}
			String servicename = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
			if (!DataHandler.getInstance().isTrustedDomain(servicename,portalDomain)) {
				throw new IAMException(IAMException.IAMErrorCode.CP114);
			}
			String callbackURL = ClientPortalUtil.getFederationCallbackURL(zaid, portalID, portalDomain);

			AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid,"client.zoho.clientid"));
			String clientID = conf != null ? conf.getConfigValue() : null;
			if(Util.isValid(clientID)) {
				OAuthResourceProto.OAuthAppGroup.OAuthClient oauthClient = OAuth2Util.getClientFromClientID(clientID);
				if (oauthClient != null) {
					List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL> redirectURLs = oauthClient.getOAuthRedirectURLList();
					boolean isCallbackURLTrusted = false;
					if (redirectURLs != null && !redirectURLs.isEmpty()) {
								/*
								 * Delete the old callback endpoints
								 * (/accounts/extoauth/clientcallback or
								 * /accounts/extoauth/zaaid/clientcallback) and
								 * redirect urls on the old domain.
								 */
								Pattern oldCallBackURI = Pattern.compile("/accounts/extoauth/([0-9]+/)?clientcallback");
							// Callback endpoints are matched by path alone, on any host:
							// /accounts/extoauth/123/clientcallback matches,
							// /accounts/extoauth/abc/clientcallback does not.
							for (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL redirectURL : redirectURLs) {
								String urlStr=redirectURL.getRedirectUrl();
								// The new callback is compared case-insensitively and is never
								// deleted.
								if (urlStr.equalsIgnoreCase(callbackURL)) {
									isCallbackURLTrusted = true;
								} else {
									try {
										URL urlObj = new URL(urlStr);
										// oldDomain is compared with the URL host only, so it must
										// be given without scheme or port.
										if (oldCallBackURI.matcher(urlObj.getPath()).matches() || urlObj.getHost().equalsIgnoreCase(oldDomain)) {
											RestProtoUtil.DELETE(OAuthResource.getOAuthRedirectURLURI(oauthClient.getParent().getOauthAppGroupId(), oauthClient.getClientId(),AccountsUtil.computeAutoPermaLink(urlStr)));
										}
									} catch (Exception e) {
										LOGGER.log(Level.SEVERE, "Exception while deleting the old callback endpoint/redirect url of given old domain");
									}
								}
							}
					}
				// Added only if no existing redirect URL equals the callback.
				if (!isCallbackURLTrusted) {
					RestProtoUtil.POST(OAuthResource.getOAuthRedirectURLURI(oauthClient.getParent().getOauthAppGroupId(), oauthClient.getClientId()),OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL.newBuilder().setRedirectUrl(callbackURL).setRedirectUrlApl(AccountsUtil.computeAutoPermaLink(callbackURL)).setRedirectUrlType(AccountsInternalConst.OAuthConstants.OAuthRedirectType.SERVER.getValue()).build());
				}
				return true;
			}
		}
	}
	return false;
}

	/**
	 * Issues an internal org refresh token for the integration client in
	 * portal.pb.integration.clientId, with SMS read and create scopes, for the given service org
	 * id. The token is encrypted, and the org id and token are stored through
	 * addClientPortalConfiguration, which also requires an enabled portal. Returns false only when
	 * encryption fails. orgType is not used.
	 */
	public boolean enableSMSViaPhoneBridge(int orgType, String zaaid, String pbOrgID) throws IAMException
	{
		if(!ClientPortalUtil.isClientAccount(zaaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		// An unset client id defaults to an empty string and is passed on as is.
		String clientId = AccountsConfiguration.getConfiguration("portal.pb.integration.clientId", "");
		String[] scopes = { "PhoneBridge.smsapi.READ", "PhoneBridge.smsapi.CREATE"};
		String ipAddress=IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getRemoteAddr():null;
		String userAgent=IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getHeader("User-Agent"):null;
		String refreshToken = ClientPortalUtil.generateInternalOrgRefreshToken(clientId, pbOrgID, OAuthToken.ZIDType.SERVICEORG, AccountsConstants.OrgType.PHONEBRIDGE.getType(), scopes, ipAddress, userAgent);
		String encryptedRefreshToken = null;
		try 
		{
			// deletePhoneBridgeInteg decrypts with the same iamsecret label and true flag, so the
			// two calls must change together.
			encryptedRefreshToken = CryptoUtil.EAREncrypt("iamsecret", refreshToken,true);
		} 
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while encrypting the refresh token", e);
			return false;
		}
		// The org id is written before the token, so a failure on the second write leaves the
		// mapping without a token.
		addClientPortalConfiguration(zaaid, AccountsInternalConst.ClientPortalConfiguration.PHONEBRIDGE_ORGID_MAPPING.getConfigName(), pbOrgID);
		addClientPortalConfiguration(zaaid, AccountsInternalConst.ClientPortalConfiguration.PHONEBRIDGE_REFRESH_TOKEN.getConfigName(), encryptedRefreshToken);
		return true;
	}

	/**
	 * Reverses the enable step. It decrypts the stored refresh token and revokes it for the
	 * integration client, then deletes both configurations from the resolved account. Finally it
	 * clears the cached access token under phonebridge_<zaaid> both locally and through a
	 * notification.
	 */
	public boolean deletePhoneBridgeInteg(int orgType, String zaaid) throws IAMException {
		if(!ClientPortalUtil.isClientAccount(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
        String clientID = AccountsConfiguration.getConfiguration("portal.pb.integration.clientId", "");
        OAuthResourceProto.OAuthAppGroup.OAuthClient oauthClient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientID), clientID, false);
        // Read with the same store rule that addClientPortalConfiguration used to write it.
        String refreshToken =getClientPortalConfiguration(zaaid, AccountsInternalConst.ClientPortalConfiguration.PHONEBRIDGE_REFRESH_TOKEN.getConfigName());
        try {
        	// A missing or corrupt token makes decryption fail, and false is returned before
        	// anything is revoked or deleted.
        	refreshToken = CryptoUtil.EARDecrypt("iamsecret", refreshToken, true);
		}catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while decrypting refresh token");
			return false;
		}
        OAuth2Util.deleteRefreshToken(oauthClient, refreshToken, false, AccountsInternalConst.OAuthTokenRevokeReason.user_revoked,true);
        String[] pbConfs = {AccountsInternalConst.ClientPortalConfiguration.PHONEBRIDGE_ORGID_MAPPING.getConfigName(), AccountsInternalConst.ClientPortalConfiguration.PHONEBRIDGE_REFRESH_TOKEN.getConfigName()};
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(!Util.isValid(zaid)) {
        	zaid = zaaid;
        }
        for(String configName: pbConfs) {
        	RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid, configName));
        }
        // The cache key is built from the id as passed, not from the resolved zaid.
        String cacheKey = "phonebridge_"+zaaid;
		NotificationUtil.notifyAccessTokenGeneratorClear(cacheKey);
		AccessTokenGenerator.clearAccessToken(cacheKey);
		return true;
	}

	public boolean updateSAMLstatus(String zaid, boolean status) throws IAMException{
		// Sets the APIWithoutType thread-local flag before delegating with org type -1, as the
		// other entry points here that take no org type do.
		ThreadLocalObjects.addToThreadLocal("APIWithoutType", true);
		return updateSAMLstatusForZaaid(-1, zaid, status);
	}
	/**
	 * Enables or disables the portal's default SAML configuration. SAML103 when none exists. The
	 * SAML primary mode is then added to or removed from the default routing policy before the
	 * enabled flag of the SAML authentication is updated.
	 */
	public boolean updateSAMLstatusForZaaid(int orgType, String zaaid, boolean status) throws IAMException{
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, zaaid);
        AccountsProto.Account account = (AccountsProto.Account)validatedMap.get("account");
		if (Util.clientPortalAPI.getClientSAMLAuthConfigForZAAID(zaaid) == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.SAML103);
        }
		
		updateDefaultRoutingPolicy(account.getZaid(), AccountsConstants.SignInPrimaryModes.SAML, status);
        AccountsProto.Account.SAMLAuthentication.Builder sbuilder = AccountsProto.Account.SAMLAuthentication.newBuilder().setIsEnabled(status);
		RestProtoUtil.PUT(Accounts.getSAMLAuthenticationURI(account.getZaid(), ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId()), sbuilder.build()); 
		return true;
		
	}
	/**
	 * Removes the built-in provider's client id and secret. Its prefix is dropped from
	 * client.allowed.idps, and that configuration is deleted when no prefix remains. Returns true
	 * even when nothing was configured.
	 */
	public boolean disableZohoAuth(String zaid) throws IAMException {
		zaid = ClientPortalUtil.getPortalZaid(zaid);
        AccountsProto.Account account = ClientPortalUtil.getClientAccount(zaid);
        if (account == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        if (!account.getIsEnabled())
        {
            throw new IAMException(IAMException.IAMErrorCode.O123);
        }
		String configKey  = ClientOpenIDConsumer.ClientFederatedDetails.ZOHO.getProviderPrefix();
		RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid, "client."+configKey+".clientid")); 
		RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid, "client."+configKey+".clientsecret")); 
		
		AccountsProto.Account.AccountConfiguration ac = (AccountsProto.Account.AccountConfiguration)RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid,  "client.allowed.idps")); 
		// When the pattern matches the prefix, the value is rebuilt by splitting on | and dropping
		// entries equal to the prefix ignoring case: p1|p2|p3 without p2 gives p1|p3.
		if(ac != null && Pattern.compile(ac.getConfigValue()).matcher(configKey).matches()){
		   StringBuilder newIDP = new StringBuilder();
		   for(String idp:ac.getConfigValue().split("\\|"))
			 {
				if(!idp.equalsIgnoreCase(configKey)){
				   newIDP.append(idp+"|");
			   } 
			}   
			if(newIDP.length() > 0){
			// The trailing | is cut by keeping all but the last character.
			RestProtoUtil.PUT(Accounts.getAccountConfigurationURI(zaid, "client.allowed.idps"), 
					AccountsProto.Account.AccountConfiguration.newBuilder().setConfigValue(newIDP.substring(0,newIDP.toString().length()-1)).build()); 
			}
			else{
				RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid, "client.allowed.idps")); 
			}
		}
		return true;
	}
	/**
	 * Compiles client.allowed.idps as a regex and returns the IDP number of every known provider
	 * whose prefix fully matches it, so the list can be empty. Null when nothing is configured.
	 */
	public List<Integer> getEnabledFederatedIDPs(int orgType, String portalId) throws IAMException{
		ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		String enabledIDPs = Util.clientPortalAPI.getClientPortalConfiguration(portalId, AccountsInternalConst.ClientPortalConfiguration.CLIENT_ALLOWED_IDPS.getConfigName());
		if(!IAMUtil.isValid(enabledIDPs)){
			return null;
		}
		List<Integer> enabledIDPsList = new ArrayList<>();
		Pattern enabledIDPsPattern = Pattern.compile(enabledIDPs);
		for(ClientOpenIDConsumer.ClientFederatedDetails cfd : ClientOpenIDConsumer.ClientFederatedDetails.values()){
			if(enabledIDPsPattern.matcher(cfd.getProviderPrefix()).matches()){
				enabledIDPsList.add(cfd.getIDP());
			}
		}
		return enabledIDPsList;
	}
	/**
	 * Changes a user's password after checking the old one, storing the new one trimmed. With a
	 * ticket-type current token, the user's other sessions are closed and the current one kept;
	 * otherwise all sessions are closed. A wrong old password or an empty new one gives U110.
	 */
	public boolean changePassword(String zaid, long zuid, String oldPassword, String newPassword) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if (!ClientPortalUtil.isClientAccount(zaid))
           {
        	throw new IAMException(IAMException.IAMErrorCode.O101);
           }
		
		Accounts.UserURI useruri = Accounts.getUserURI(zaid,zuid);
		AccountsProto.Account.User user =(AccountsProto.Account.User)RestProtoUtil.GET(useruri);
		if(user == null)
		  {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		  }
        if (ProtoUtil.verifyPassword(zaid, zuid, oldPassword) && Util.isValid(newPassword))
           {
			newPassword=newPassword.trim();
			RestProtoUtil.PUT(Accounts.getPasswordURI(zaid, zuid), 
			        AccountsProto.Account.User.Password.newBuilder().setPassword(newPassword).build());
			
			String currentTicket = IAMUtil.getCurrentTicket();
			if(IAMUtil.isValid(currentTicket) && (IAMUtil.TokenType.TICKET == IAMUtil.getCurrentTokenType()))
			{
			 Util.USERAPI.closeOtherSessions(zuid, currentTicket);
	        }
			else{
				Util.USERAPI.closeAllSessions(zuid);
			}
			return true;
	    }
     throw new IAMException(IAMException.IAMErrorCode.U110);
	}
	/**
	 * Same removal as the built-in provider's disable, for the provider chosen by type. Type 0 or
	 * an unknown type gives Z101. No client-account check is made.
	 */
	public boolean disableThirdPartyFederation(String zaid, int type) throws IAMException{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if (type == 0)
        {
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
		ClientOpenIDConsumer.ClientFederatedDetails fedMobil = ClientOpenIDConsumer.ClientFederatedDetails.valueOfInt(type);
        if (fedMobil == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
    	String prefix = fedMobil.getProviderPrefix();
		RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid, "client."+prefix+".clientid")); 
		RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid, "client."+prefix+".clientsecret")); 
		
		AccountsProto.Account.AccountConfiguration ac = (AccountsProto.Account.AccountConfiguration)RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid,  "client.allowed.idps")); 
		if(ac != null && Pattern.compile(ac.getConfigValue()).matcher(prefix).matches()){
		   StringBuilder newIDP = new StringBuilder();
		   for(String idp:ac.getConfigValue().split("\\|"))
			 {
				if(!idp.equalsIgnoreCase(prefix)){
				   newIDP.append(idp+"|");
			   } 
			}   
			if(newIDP.length() > 0){
			RestProtoUtil.PUT(Accounts.getAccountConfigurationURI(zaid, "client.allowed.idps"), 
					AccountsProto.Account.AccountConfiguration.newBuilder().setConfigValue(newIDP.substring(0,newIDP.toString().length()-1)).build()); 
			}
			else{
				RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid, "client.allowed.idps")); 
			}
		}
		return true;
	}
	
	/**
	 * Stores the given client id and secret for the provider of type. Its prefix is appended to
	 * client.allowed.idps unless the pattern already matches it. The id and secret use plain
	 * POSTs, while the allowed list uses POSTonPUT.
	 */
	public boolean enableThirdPartyFederation(String zaid, String clientID, String clientSecret, int type) throws IAMException{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if (type == 0)
        {
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
		ClientOpenIDConsumer.ClientFederatedDetails fedMobil = ClientOpenIDConsumer.ClientFederatedDetails.valueOfInt(type);
        if (fedMobil == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
		
		String prefix = fedMobil.getProviderPrefix();
		RestProtoUtil.POST(Accounts.getAccountConfigurationURI(zaid), AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName("client."+prefix+".clientid").setConfigValue(clientID).build()); 
		RestProtoUtil.POST(Accounts.getAccountConfigurationURI(zaid), AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName("client."+prefix+".clientsecret").setConfigValue(clientSecret).build()); 
		
		AccountsProto.Account.AccountConfiguration ac = (AccountsProto.Account.AccountConfiguration)RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid,  "client.allowed.idps")); 
		if(ac == null || !Pattern.compile(ac.getConfigValue()).matcher(prefix).matches()){
	        String allowedIDPs = ac != null ? ac.getConfigValue() + "|" : "";
	        RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(zaid, "client.allowed.idps"), 
	        		AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName("client.allowed.idps").setConfigValue(allowedIDPs.concat(prefix)).build()); 
		}
		return true;
	}
	
	/**
	 * Stores the provider's scopes as client.<prefix>.scopes, joined by its delimiter, after
	 * appending any default scope missing from the list. The caller's list is modified in place
	 * and must be modifiable. The order follows the list, with added defaults at the end: [a] with
	 * default b and a space delimiter gives "a b".
	 */
	public boolean addFederationLoginCustomScopes(String zaid, List<String> scopes, int type) throws IAMException{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		ClientOpenIDConsumer.ClientFederatedDetails fedMobil = ClientOpenIDConsumer.ClientFederatedDetails.valueOfInt(type);
        if (fedMobil == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
        
        String[] defaultScopes = fedMobil.getDefaultScopes();
        
        //Adding default scopes if not present
        for(String scp : defaultScopes) {
			if(!scopes.contains(scp)) {
				scopes.add(scp);
			}
		}
		
		String delimiter = fedMobil.getScopeDelimiter();
        
        //Constructing a argument scopeNames string from arguments scopes
        StringBuilder scpBuilder = new StringBuilder("");
        for(String scope : scopes) {
        	scpBuilder.append(scope);
			scpBuilder.append(delimiter);
		}
        
        // Removes the single character appended after the last scope. With an empty list and no
        // defaults the builder is empty and this throws StringIndexOutOfBoundsException.
        scpBuilder.deleteCharAt(scpBuilder.length() - 1);
        
		String prefix = fedMobil.getProviderPrefix();
		String scopeNames = scpBuilder.toString();
		RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(zaid, "client."+prefix+".scopes"), 
        AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName("client."+prefix+".scopes").setConfigValue(scopeNames).build());
		
		return true;
	}
	
	/**
	 * Returns the scope string as written by addFederationLoginCustomScopes, or null when unset.
	 * Z101 for an unknown type.
	 */
	public String getFederationLoginCustomScopes(String zaid, int type) throws IAMException{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		ClientOpenIDConsumer.ClientFederatedDetails fedMobil = ClientOpenIDConsumer.ClientFederatedDetails.valueOfInt(type);
        if (fedMobil == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
        AccountsProto.Account.AccountConfiguration conf =  (AccountsProto.Account.AccountConfiguration)RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "client."+fedMobil.getProviderPrefix()+".scopes"));
        if(conf != null)
        {        	 
        	return conf.getConfigValue();
        }
        return null;
	}

    @Override
    public JSONObject getFederatedSigninTokenResponse(String zaid, String zuid, int type) throws IAMException {
        // Always throws; this implementation keeps no federated sign-in token response.
        throw new UnsupportedOperationException("Database operation is not supported for this api");
    }
    public AccountsProto.Account.AuthDomain.Saml getClientSAMLAuthConfig(String zaid) throws IAMException{
		// Delegates to the zaaid form, which validates with org type -1.
		return getClientSAMLAuthConfigForZAAID(zaid);
	}
	
/**
 *
 * It internally uses _getUsers method
 *
 *
 * @param zaid the zaid
 * @param mails the list of mail address or phone number
 * @return list of User for the given list of mail address or phone number
 * @throws IAMException the IAM exception
 */
public List<User> getUsers(String zaid, String[] mails) throws IAMException{
	// Goes through Util.clientPortalAPI rather than this instance.
	return  Util.clientPortalAPI._getUsers(zaid, mails);
}
	
	
/**
 * Finds one user of the account by email, IAM-format mobile, plain phone number or screen name,
 * tested in that order, and returns it converted by ProtoToZliteUtil. A null zaid or empty value
 * gives null without any lookup. O101 when zaid is not a client account.
 */
@Override
public User getUser(String zaid, String emailorphone) throws IAMException{
		
		if(zaid == null || !Util.isValid(emailorphone))
			{
			return null;
			}
		
		if (!ClientPortalUtil.isClientAccount(zaid))
         {
       	  throw new IAMException(IAMException.IAMErrorCode.O101);
         }
		
		Criteria c = null;
		
		if(IAMUtil.isValidEmailId(emailorphone))
			{
			c = new Criteria(Accounts.RESOURCE.USEREMAIL.EMAIL_ID,emailorphone);
			}
		else if(IAMUtil.isValidIAMMobileFormat(emailorphone))
			{
			c = new Criteria(Accounts.RESOURCE.MOBILESCREENNAME.MOBILE_SCREEN_NAME,emailorphone);
			}
		else if(IAMUtil.isValidPhoneNumber(emailorphone))
			{
			// A phone number without a dash is first looked up as a stored mobile, so that
			// mobile's country code can turn it into IAM format. If none matches, the raw value is
			// searched as both mobile screen name and screen name.
			if(!emailorphone.contains("-"))
				{
				com.zoho.accounts.AccountsProto.Account.User.UserMobile um = (AccountsProto.Account.User.UserMobile)RestProtoUtil.GET(Accounts.getUserMobileURI(zaid, "_@DOUBLE_SLASH@", emailorphone));
				if(um != null)
					{
					emailorphone = UserPhone.formatToIAMMobile(""+SMSUtil.getISDCode(um.getCountryCode()),emailorphone);
					}
				}
			c = new Criteria(Accounts.RESOURCE.MOBILESCREENNAME.MOBILE_SCREEN_NAME,emailorphone).or(Accounts.RESOURCE.SCREENNAME.SCREEN_NAME, emailorphone);
			}
		else
			{
			c = new Criteria(Accounts.RESOURCE.SCREENNAME.SCREEN_NAME,emailorphone);
			}
		
		Accounts.UserURI uri = Accounts.getUserURI(zaid,"_@DOUBLE_SLASH@").getQueryString().setCriteria(c).build();
        AccountsProto.Account.User user = (AccountsProto.Account.User)RestProtoUtil.GET(ProtoToZliteUtil.toUserURIWithSubResources(uri));
      
		return ProtoToZliteUtil.toUser(user);
	}	


/**
*
* This method returns the list of User for the given mail list
*
*
* @param zaid the zaid
* @param mails the list of mail address or phone number
* @return list of User for the given list of mail address or phone number
* @throws IAMException the IAM exception
*/
@Override
public List<User> _getUsers(String zaid, String[] mails) throws IAMException
		{
        // Sorts the input into distinct emails and distinct phone numbers, ignoring anything else,
        // and runs one IN query per kind. The matched users are then loaded by zuid. A user
        // matched by both an email and a phone number is added twice to the zuid list. mails must
        // not be null.
        if(!ClientPortalUtil.isClientAccount(zaid))
           {
        	throw new IAMException(IAMException.IAMErrorCode.O101);
           }
        ArrayList<String> zuidList = new ArrayList<String>(mails.length);
        List<String> mobileList = new ArrayList<String>(mails.length);
        List<String> emailsList = new ArrayList<String>(mails.length);
        AccountsProto.Account.User[] user;
        com.zoho.iam2.rest.UserAPIRestProtoImpl userAPIRestImpl =  new com.zoho.iam2.rest.UserAPIRestProtoImpl();
        for (String mailorphone : mails)
        {
            if (IAMUtil.isValidEmailId(mailorphone) && !emailsList.contains(mailorphone))
            { 
                emailsList.add(mailorphone);
            }
            else if (IAMUtil.isValidPhoneNumber(mailorphone) && !mobileList.contains(mailorphone))
            {
                mobileList.add(mailorphone);
            }
        }
        if(emailsList.size() >0)
          {
        	user = (AccountsProto.Account.User[])RestProtoUtil.GETS(Accounts.getUserURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USEREMAIL.EMAIL_ID,Criteria.Comparator.IN,emailsList)).build());
 			if(user != null && user.length > 0)
			  {
 				for(AccountsProto.Account.User u : user) 
 				  {
					zuidList.add(String.valueOf(u.getZuid())); 
				  }
			  }
          }
        if(mobileList.size() >0)
        {
        	user = (AccountsProto.Account.User[])RestProtoUtil.GETS(Accounts.getUserURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.MOBILE,Criteria.Comparator.IN,mobileList)).build());
        	if(user != null && user.length > 0)
        	  {
        		for(AccountsProto.Account.User u : user)
        			{
        			   zuidList.add(String.valueOf(u.getZuid())); 
        			}
        	  }
        }
        return userAPIRestImpl.getUsersInternal(zaid, zuidList);
     }
	
	/**
	 * Portal-scoped bulk lookup by zuids or by login identifiers. Between 1 and
	 * getIteratorThreshold identifiers are accepted, else U122. For an app-account portal only
	 * users who are members of the app account for orgType are returned, and null when none is.
	 * Users with status 4 are never returned.
	 */
	@Override
	public List<User> _getUsers(int orgType, String zaaid, String[] userIdentifiers, boolean isZuid) throws IAMException {
		if(userIdentifiers==null || userIdentifiers.length<=0 || userIdentifiers.length>IAMUtil.getIteratorThreshold()) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		if(!ClientPortalUtil.isClientAccount(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		boolean isMigratedAcc = true;
		if(!Util.isValid(zaid)) {
			zaid=zaaid;
			isMigratedAcc = false;
		}
		// Incase if zuids were sent
		if(isZuid) {
			String[] validZuids;
			// Membership is checked first, so only member zuids are queried.
			if(isMigratedAcc) {
				validZuids = getZuidsPresentUnderAppService(orgType, zaaid, userIdentifiers);
				if(validZuids==null || validZuids.length<=0) {
					return null;
				}
			}
			else {
				validZuids = userIdentifiers;
			}
			return getUsersInternalLocal(zaid, new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, validZuids));
		}
		Set<String> mobiles = new HashSet<String>(userIdentifiers.length);
		Set<String> screenNames = new HashSet<String>(userIdentifiers.length);
		Set<String> emails = new HashSet<String>(userIdentifiers.length);
		// Each identifier goes to exactly one set: email first, then phone number, then any other
		// non-empty value as a screen name. The sets drop duplicates.
		for(String userIdentifier:userIdentifiers) {
			if(IAMUtil.isValidEmailId(userIdentifier)) {
				emails.add(userIdentifier);
			}
			else if(IAMUtil.isValidPhoneNumber(userIdentifier)) {
				mobiles.add(userIdentifier);
			}
			else if(IAMUtil.isValid(userIdentifier)) {
				screenNames.add(userIdentifier);
			}
		}
		// The IN criteria are joined with OR, so one query matches by any kind. When no identifier
		// was usable the criteria stay null and the lookup returns null.
		Criteria criteria = null;
		if(!emails.isEmpty()) {
			criteria = new Criteria(Accounts.RESOURCE.USEREMAIL.EMAIL_ID, Criteria.Comparator.IN, emails);
		}
		if(!mobiles.isEmpty()) {
			Criteria c = new Criteria(Accounts.RESOURCE.MOBILESCREENNAME.MOBILE_SCREEN_NAME, Criteria.Comparator.IN, mobiles);
			criteria = criteria==null ? c: criteria.or(c);
		}
		if(!screenNames.isEmpty()) {
			Criteria c = new Criteria(Accounts.RESOURCE.SCREENNAME.SCREEN_NAME, Criteria.Comparator.IN, screenNames);
			criteria = criteria==null ? c: criteria.or(c);
		}
		List<User> users = getUsersInternalLocal(zaid, criteria);
		if(isMigratedAcc && users!=null) {
			// Maps zuid to user so that only member zuids are kept. The result follows the order
			// of the membership query, not the input.
			Map<String, User> zuidVsUsers = users.stream().collect(Collectors.toMap(User::getZuid, u -> u));
			String[] validZuids = getZuidsPresentUnderAppService(orgType, zaaid, zuidVsUsers.keySet().toArray(new String[zuidVsUsers.size()]));
			if(validZuids==null || validZuids.length<=0) {
				return null;
			}
			users = new ArrayList<>(validZuids.length);
			for(String zuid : validZuids) {
				users.add(zuidVsUsers.get(zuid));
			}
		}
		return users;
	}
	/**
	 * Reads the users matching criteria whose status is not 4, through the account URI with user
	 * sub-resources, in one GET. Null criteria gives null, no match an empty list, and a
	 * ResourceException becomes Z101.
	 */
	private List<User> getUsersInternalLocal(String zaid, Criteria criteria) throws IAMException {
		if(criteria!=null) {
			List<User> userList = new ArrayList<User>();
			Criteria statusCri = new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.NOT_EQUALS, Integer.valueOf(4));
			Accounts.AccountURI accUri = ProtoToZliteUtil.addUserSubResourcesAndCriteriaWithAccountURI(Accounts.getAccountURI(zaid), null, criteria.and(statusCri));
			try {
				Map<String, User> protoToUsers = ProtoToZliteUtil.toUsers(accUri.GET());
				if(IAMUtil.isValidMap(protoToUsers)) {
					userList.addAll(protoToUsers.values());
				}
			} catch (ResourceException e) {
				LOGGER.log(Level.WARNING,"Exception while fetching Users from DB",e);
				throw new IAMException(IAMException.IAMErrorCode.Z101);
			}
			return userList;
		}
		return null;
	}
	/**
	 * Returns the zuids that are account members of the app account for orgType, in one IN query
	 * under the app account's parent org. AA103 for an unknown app account. Null when no member
	 * matches.
	 */
	private static String[] getZuidsPresentUnderAppService(int orgType, String zaaid, String[] zuids) throws IAMException {
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
		if(appAcc == null){
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		Accounts.AccountMemberURI accMemberUri = Accounts.getAccountMemberURI(Long.valueOf(appAcc.getZOID()), zaaid, Integer.valueOf(orgType))
				.getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, zuids))
				.build();
		AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] memb = RestProtoUtil.GETS(accMemberUri);
		if(memb==null) {
			return null;
		}
		return Stream.of(memb).map(AccountsProto.Account.AppAccount.AppAccountService.AccountMember::getZid).toArray(String[]::new);
	}
	/**
	 * Adds Single-Sign On with SAML to portal with the given zaid
	 * @param zaid
	 * @param samlLoginURL
	 * @param samlLogoutURL
	 * @param changePasswordURL
	 * @param publicKey
	 * @param algorithm
	 * @return true if saml was added successfully
	 * @throws IAMException 
	 */
	public boolean addClientSAMLAuth(String zaid,String samlLoginURL,String samlLogoutURL,String changePasswordURL,String publicKey,String algorithm) throws IAMException{
		// Delegates with SAML logout off.
		return addClientSAMLAuth(zaid, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, false);
	}
	/**
	 * Adds Single-Sign On with SAML to portal with the given zaid
	 * @param zaid
	 * @param samlLoginURL
	 * @param samlLogoutURL
	 * @param changePasswordURL
	 * @param publicKey
	 * @param algorithm
	 * @param isSAMLLogoutEnabled
	 * @return true if saml was added successfully
	 * @throws IAMException 
	 */
	public boolean addClientSAMLAuth(String zaid,String samlLoginURL,String samlLogoutURL,String changePasswordURL,String publicKey,String algorithm,boolean isSAMLLogoutEnabled) throws IAMException{
		// Delegates with no issuer.
		return addClientSAMLAuth(zaid, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSAMLLogoutEnabled, null);
	}
	/**
	 * Adds Single-Sign On with SAML to portal with the given zaid
	 * @param zaid
	 * @param samlLoginURL
	 * @param samlLogoutURL
	 * @param changePasswordURL
	 * @param publicKey
	 * @param algorithm
	 * @param isSAMLLogoutEnabled
	 * @param issuer
	 * @return true if saml was added successfully
	 * @throws IAMException 
	 */
	public boolean addClientSAMLAuth(String zaid,String samlLoginURL,String samlLogoutURL,String changePasswordURL,String publicKey,String algorithm,boolean isSAMLLogoutEnabled, String issuer) throws IAMException{
		// Delegates with no JIT attributes.
		return addClientSAMLAuth(zaid, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSAMLLogoutEnabled, issuer, null);
	}
	/**
	 * Adds Single-Sign On with SAML to portal with the given zaid
	 * @param zaid
	 * @param samlLoginURL
	 * @param samlLogoutURL
	 * @param changePasswordURL
	 * @param publicKey
	 * @param algorithm
	 * @param isSAMLLogoutEnabled
	 * @param issuer
	 * @param jitAttributes
	 * @return true if saml was added successfully
	 * @throws IAMException 
	 */
	public boolean addClientSAMLAuth(String zaid,String samlLoginURL,String samlLogoutURL,String changePasswordURL,String publicKey,String algorithm,boolean isSAMLLogoutEnabled, String issuer, JSONObject jitAttributes) throws IAMException{
		// Flags the call as having no org type and delegates with -1 and no extra SAML attributes.
		ThreadLocalObjects.addToThreadLocal("APIWithoutType", true);
		return addClientSAMLAuthForZAAID(-1, zaid,samlLoginURL,samlLogoutURL,publicKey,algorithm,issuer,jitAttributes,null);
	}
	/**
	 * Builds the portal's SAML config from the SAML authentication of the default routing policy.
	 * When JIT attributes exist, they are added as a JSON object mapping field name to attribute
	 * name, such as {"email":"mail"}. Null when the portal has no SAML authentication.
	 */
	@Override
	public AccountsProto.Account.AuthDomain.Saml getClientSAMLAuthConfigForZAAID(String zaaid) throws IAMException {
		ThreadLocalObjects.addToThreadLocal("APIWithoutType", true);
		// get the default org AppAccount zaid
		Map<String,Object> portalDetails = ClientPortalUtil.validateIAM2APIPortal(-1, zaaid);
		String zaid = ((AccountsProto.Account) portalDetails.get("account")).getZaid();
		SAMLAuthentication samlAuth = Util.routingPolicyAPI._getSAMLAuthentication(zaid,ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId());
		if(samlAuth != null) {
			AccountsProto.Account.AuthDomain.Saml saml = ProtoToZliteUtil.toSaml(zaid,samlAuth);
			List<SAMLJITAttribute> jitAttributes = Util.routingPolicyAPI.getAllSAMLJITAttribute(zaid,ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId());
			if(jitAttributes != null){
				JSONObject jitJson = new JSONObject();
				for(SAMLJITAttribute attribute : jitAttributes){
					jitJson.put(attribute.getFieldName(), attribute.getAttributeName());
				}
				saml = AccountsProto.Account.AuthDomain.Saml.newBuilder().mergeFrom(saml).setJitAttributes(jitJson.toString()).build();
			}
			return saml;
		}
		return null;
	}
	public boolean addClientSAMLAuthForZAAID(String zaaid,String samlLoginURL,String samlLogoutURL,String changePasswordURL,String publicKey,String algorithm,boolean isSAMLLogoutEnabled, String issuer, JSONObject jitAttributes) throws IAMException{
		// Flags the call as having no org type and delegates with -1.
		ThreadLocalObjects.addToThreadLocal("APIWithoutType", true);
		return addClientSAMLAuthForZAAID(-1, zaaid,samlLoginURL,samlLogoutURL,publicKey,algorithm,issuer,jitAttributes,null);
	}
	public boolean updateClientSAMLAuthForZAAID(String zaaid,String samlLoginURL,String samlLogoutURL,String changePasswordURL,String publicKey,String algorithm,boolean isSAMLLogoutEnabled) throws IAMException{
		// Updating is the same call as adding, since the target writes with POSTonPUT.
		return addClientSAMLAuthForZAAID(zaaid, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSAMLLogoutEnabled, null, null);
	}
	/**
	 * Removes SAML from the default routing policy first, then deletes the default SAML
	 * authentication. A failure in either step is logged and gives false. The routing change is
	 * not undone if the delete fails.
	 */
	public boolean deleteClientSAMLAuthForZAAID(String zaaid) throws IAMException{
		ThreadLocalObjects.addToThreadLocal("APIWithoutType", true);
		Map<String,Object> portalDetails = ClientPortalUtil.validateIAM2APIPortal(-1, zaaid);
		String zaid = ((AccountsProto.Account) portalDetails.get("account")).getZaid();
		// For Removing SAML Default Policy
		try {
			updateDefaultRoutingPolicy(zaid,AccountsConstants.SignInPrimaryModes.SAML,false);
			return RestProtoUtil.DELETE(Accounts.getSAMLAuthenticationURI(zaid,ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId()));
		} catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception occured",e);
			return false;
		}
	}
	public boolean deleteClientSAMLAuth(String zaid) throws IAMException{
		// Same as the zaaid form.
		return deleteClientSAMLAuthForZAAID(zaid);
	}
	/**
	 * Updates the SAML Authentication settings for the given zaid
	 * @param zaid
	 * @param samlLoginURL
	 * @param samlLogoutURL
	 * @param changePasswordURL
	 * @param publicKey
	 * @param algorithm
	 * @return true if saml was updated successfully
	 * @throws IAMException 
	 */
	public boolean updateClientSAMLAuth(String zaid,String samlLoginURL,String samlLogoutURL,String changePasswordURL,String publicKey,String algorithm) throws IAMException {
		// Same write path as adding.
		return addClientSAMLAuth(zaid, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm);
	}
	/**
	 * Updates the SAML Authentication settings for the given zaid
	 * @param zaid
	 * @param samlLoginURL
	 * @param samlLogoutURL
	 * @param changePasswordURL
	 * @param publicKey
	 * @param algorithm
	 * @param isSAMLLogoutEnabled
	 * @return true if saml was updated successfully
	 * @throws IAMException 
	 */
	public boolean updateClientSAMLAuth(String zaid,String samlLoginURL,String samlLogoutURL,String changePasswordURL,String publicKey,String algorithm,boolean isSAMLLogoutEnabled) throws IAMException {
		// Same write path as adding.
		return addClientSAMLAuth(zaid, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSAMLLogoutEnabled);
	}
	/**
	 * Replaces with new Redirect URL for Oauth Application for Given Redirect URL
	 * @param zaid
	 * @param clientID
	 * @param oldRedirectURL
	 * @param newRedirectURL
	 * @return true if success
	 * @throws IAMException 
	 */
	public boolean updateOAuthClientRedirectURL(String zaid, String clientID, String oldRedirectURL, String newRedirectURL) throws IAMException
	{
		// Replaces a redirect URL, finding the old one by its auto permalink, the key under which
		// addNewOAuthClient stores it. zaid is used as the OAuth app group id. Returns false when
		// either URL is empty, otherwise whether the PUT returned a URI.
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if(Util.isValid(oldRedirectURL) && Util.isValid(newRedirectURL))
		{
			URI uri = RestProtoUtil.PUT(OAuthResource.getOAuthRedirectURLURI(zaid, clientID, AccountsUtil.computeAutoPermaLink(oldRedirectURL)),
													OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL.newBuilder().setRedirectUrl(newRedirectURL).build());
			
			return uri != null;
		}
		return false;
	}
	/**
	 * Version of enabling portal password policy by taking in the input the policy to be applied
	 * @param zaid
	 * @param pp
	 * @return true if it was enabled successfully, false if policy settings are invalid or any error occurs
	 * @throws IAMException 
	 */
	public boolean enablePasswordpolicy(String zaid, PasswordPolicy pp) throws IAMException
	{
		// Writes the lockout settings to the default auth domain and the password rules to its
		// password policy, both with POSTonPUT so existing values are replaced. Sequence length
		// and continuous-character length must be -1, 0 or at least 2: -2 and 1 give PP120 or
		// PP119. Those IAMExceptions are thrown inside the try, so they are logged and end as
		// false like any other error.
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		AccountsProto.Account account = ClientPortalUtil.getClientAccount(zaid);
		if(account==null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if(!account.getIsEnabled()) {
			throw new IAMException(IAMException.IAMErrorCode.O123);
		}
		try
		{
			AccountsProto.Account.AuthDomain.PasswordPolicy.Builder pb = AccountsProto.Account.AuthDomain.PasswordPolicy.newBuilder();
			pb.setMaxLen(pp.getMaximumPasswordLength()).setMinLen(pp.getMinimumPasswordLength());
			pb.setMinNumericChars(pp.getMinimumNumericChars()).setMinSpecialChars(pp.getMinimumSpecialChars());
			// Mixed case is stored as an int through booleanToInt.
			pb.setPassExpiry((pp.getPasswordExpiryDays())).setMixedCase(ProtoConverterUtil.booleanToInt(pp.isMixedCaseEnforced()));
			pb.setPasswordHistory(pp.getNumberOfPasswordsToRember());
			pb.setDictionaryCheckEnabled(pp.getDictionaryCheckEnabled().getPolicyValue());
			if(pp.getMinSequenceLength()<-1 || pp.getMinSequenceLength() == 1){
				throw new IAMException(IAMException.IAMErrorCode.PP120);
			}
			if(pp.getMinContinuousChars()<-1 || pp.getMinContinuousChars() == 1){
				throw new IAMException(IAMException.IAMErrorCode.PP119);
			}
			pb.setMinSequenceLength(pp.getMinSequenceLength()).setMinContinuousChars(pp.getMinContinuousChars());
			pb.setPasswordMinimumAge(pp.getPasswordMinAge());
			AccountsProto.Account.AuthDomain.Builder adb = AccountsProto.Account.AuthDomain.newBuilder().setAllowedFailedLoginAttempts(pp.getMaxInvalidLoginAttempts())
									.setLockPeriod(pp.getAccountLockPeriod());
			
			// The auth domain is written first; the password policy URI is nested under that
			// domain.
			RestProtoUtil.POSTonPUT(Accounts.getAuthDomainURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME), adb.build());
			RestProtoUtil.POSTonPUT(Accounts.getPasswordPolicyURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME), pb.build());
			
			return true;
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception occured while enabling Password Policy",e); 
		}
		return false;
	}
	/**
	 * Disables Password policy for the given portal
	 * @param zaid
	 * @return true if portal password policy has been successfully disabled
	 * @throws IAMException 
	 */
	public boolean disablePasswordpolicy(String zaid) throws IAMException
	{
		// Deletes only the password policy of the default auth domain; the lockout settings stay
		// on the auth domain.
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		return RestProtoUtil.DELETE(Accounts.getPasswordPolicyURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME));
	}
	
	/**
	 * Updates the Password policy for the given portal
	 * @param zaid
	 * @param pp
	 * @return true if password policy has been successfully updated
	 * @throws IAMException 
	 */
	public boolean updatePasswordpolicy(String zaid, PasswordPolicy pp) throws IAMException
	{
		// Same POSTonPUT writes as enabling.
		return enablePasswordpolicy(zaid, pp);
	}
	
	/**
	 * Returns the Client Portal Password Policy object for a given client portal
	 * @param zaid
	 * @return PasswordPolicy
	 * @throws IAMException 
	 */
	@Override
	public PasswordPolicy getPortalPasswordPolicy(String zaid) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		// Reads the default auth domain and converts it, with the account id, into the policy
		// object.
		AccountsProto.Account.AuthDomain ad = ProtoToZliteUtil.toAuthDomain(Accounts.getAuthDomainURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME));
		
		PasswordPolicy pp = ProtoToZliteUtil.toPasswordPolicy(zaid, ad);
		return pp;
	}
	
	/**
	 * Validates the password of the portal user with the given email
	 * @param zaid
	 * @param email
	 * @param password
	 * @return true if password is valid, false otherwise
	 * @throws IAMException 
	 */
	public boolean verifyClientPassword(String zaid, String email, String password) throws IAMException
	{
		// The email format is checked before the account, so an invalid address gives U104 even
		// for a wrong zaid. An empty password, or an address no user of the account holds, gives
		// false.
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!IAMUtil.isValidEmailId(email))
		{
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		if(!IAMUtil.isValid(password))
		{
			return false;
		}
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		AccountsProto.Account.User.UserEmail mail = RestProtoUtil.GET(Accounts.getUserEmailURI(zaid, "_@DOUBLE_SLASH@", email));
		if(mail == null)
		{
			return false;
		}
		return Util.AUTHAPI.verifyPasswordInternal(zaid, IAMUtil.getLong(mail.getParent().getZuid()), password);
	}
		
	/**
	 * Deletes the oauth client ID for the given client id and zaid
	 * @param zaid
	 * @param clientId
	 * @return true if operation was successful
	 * @throws IAMException 
	 */
	public boolean deleteOAuthClientId(String zaid, String clientId) throws IAMException
	{
		if(!Util.isValid(clientId) && !Util.isValid(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.OA105);
		}
		// The client's group decides ownership. Deletion goes ahead only when the group is a
		// client account and equals, ignoring case, either the CLIENT account-type name or this
		// zaid; otherwise false.
		String groupId = OAuth2Util.getOAuthGroupForClientID(clientId);
		if(!ClientPortalUtil.isClientAccount(groupId) || 
			(!groupId.equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name()) && !groupId.equalsIgnoreCase(zaid)))
		{
			return false;
		}
		return OAuth2Util.deleteOAuthClient(clientId);
	}
	
	/**
	 * Returns the Telesign customer id for the given zaid
	 * @param zaid
	 * @return the customer id, or null if not configured
	 * @throws IAMException 
	 */
	public static String getTelesignCustomerId(String zaid) throws IAMException
	{
		// Reads the telesign.id configuration, the same key sendSMS uses to pick this route. Null
		// when unset.
		AccountsProto.Account.AccountConfiguration conf = RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "telesign.id"));
		return conf != null ? conf.getConfigValue() : null;
	}
	
	/**
	 * Returns the Telesign Rest API key
	 * @param zaid
	 * @return the API key, or null if not configured
	 * @throws IAMException 
	 */
	public static String getTelesignRestAPIKey(String zaid) throws IAMException
	{
		// The key is stored base64-encoded, since getAuthSignature decodes it before signing.
		AccountsProto.Account.AccountConfiguration conf = RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "telesign.apikey"));
		return conf != null ? conf.getConfigValue() : null;
	}

	
	/**
	 * Sends signed requests for one account to the SMS provider's REST URL from SMSUtil, always
	 * with the VerifySMS request type. The request type is fixed when the object is built, and the
	 * account's key and customer id are read on each signature.
	 */
	public static class SendSMS
	{
		//Hold which rest api to execute
         private RestRequestType requestType = RestRequestType.VerifySMS;
         /**
          * Starts the Authorization header value, followed by a space, the customer id, a colon
          * and the signature.
          */
         private static final String TELESIGN_AUTHHEADER_PREFIX = "TSA";
		 private String zaid;
         public SendSMS(String zaid)
        {
            this.zaid = zaid;
        }
        
		   /**
		    * Builds the string to sign from the method, content type and an empty line. Then come
		    * each X-TS header as lowercase name:value, the form body for POST types, and finally
		    * the resource path, each part but the path ending in a newline. It is signed with
		    * HMAC-SHA256 when enabled, else HMAC-SHA1, using the base64-decoded API key. Returns
		    * TSA <customer id>:<base64 signature>. A missing key or customer id gives TFA104.
		    */
		   private String getAuthSignature(String params) throws Exception
		    {
		        StringBuilder stringToSign = new StringBuilder(requestType.requestMethod.name()).append("\n");
		        String condentType = "application/x-www-form-urlencoded";
		        stringToSign.append(condentType).append("\n");
		        stringToSign.append("\n");
		        Map<String, String> tsHeaders = new HashMap<>();
		        String dateString = TelesignRestAPI.telesignDateFormat.format(new Date());
		        tsHeaders.put("X-TS-Date",dateString);
		        if(SMSUtil.isTSNonceEnabled())
		        {
		            // The nonce is the current time in milliseconds followed by a dash.
		            String nonce = System.currentTimeMillis() +"-";
		            tsHeaders.put("X-TS-Nonce", nonce);
		        }
		        if(SMSUtil.isTSSHA256Enabled())
		        {
		            tsHeaders.put("X-TS-Auth-Method", "hmac-sha256");
		        }
                for(Iterator<Map.Entry<String,String>> iterator = tsHeaders.entrySet().iterator(); iterator.hasNext() ;)
                {
                    Map.Entry<String, String> next = iterator.next();
                    stringToSign.append(next.getKey().toLowerCase()).append(":").append(next.getValue()).append("\n");
                }
                if(requestType.isPostMethod() && Util.isValid(params))
                {
                    stringToSign.append(params).append("\n");
                }
                String restResourceUri  = requestType.restAPIUri;
                stringToSign.append(restResourceUri);
                CodecUtil.HMAC hMac = SMSUtil.isTSSHA256Enabled()? CodecUtil.HMAC.SHA256 : CodecUtil.HMAC.SHA1;
                String stringToSignText = stringToSign.toString();
                String restApi = getTelesignRestAPIKey(zaid);
                if (restApi == null)
                	throw new IAMException(IAMErrorCode.TFA104);
                byte[] keyBytes = CodecUtil.BASE64_DECODE(getTelesignRestAPIKey(zaid));
                byte[] rawHmac = hMac.hash(keyBytes, stringToSignText.getBytes("UTF-8"));
                String signature = CodecUtil.BASE64_ENCODE(rawHmac, true);
                String custId = getTelesignCustomerId(zaid);
                if (custId == null)
                	throw new IAMException(IAMErrorCode.TFA104);
                return TELESIGN_AUTHHEADER_PREFIX + " " + custId + ":" + signature;
        }
        
        /**
         * Connects to telesign Server and return the response.
         */
        public String connectAndGet(String params) throws Exception
        {
             // Sends params to the provider: as a query string for non-POST types, or as the UTF-8
             // form body for POST types. The body of a 200 response is read from the input stream
             // and any other status from the error stream. It is returned as one string with line
             // breaks removed. Timings are logged at INFO.
             long ourProcessedTime = System.currentTimeMillis();
             HttpURLConnection urlConnection = null;
             InputStream is = null;
             BufferedReader br = null;
             OutputStream os = null;
             String restResourceUri  = requestType.restAPIUri;
             String requestUrl = SMSUtil.getTelesignRestAPIUrl() + restResourceUri;
             // HttpURLConnection defaults to GET, so the method is set only for POST types and GET
             // parameters ride on the URL.
             if(!requestType.isPostMethod())
             {
                  requestUrl = requestUrl+"?"+params;
             }
             try
             {
                urlConnection = (HttpURLConnection)new URL(requestUrl).openConnection();
                if(requestType.isPostMethod())
                {
                	urlConnection.setRequestMethod(requestType.requestMethod.name());
                }
                String cONTENT_TYPE = "application/x-www-form-urlencoded";
                urlConnection.setRequestProperty("Content-Type", cONTENT_TYPE);
                String authSignature = getAuthSignature(params);
                urlConnection.setRequestProperty("Authorization", authSignature);
                Map<String, String> tsHeaders = new HashMap<>();
                String dateString = TelesignRestAPI.telesignDateFormat.format(new Date());
                tsHeaders.put("X-TS-Date",dateString);
                if(SMSUtil.isTSNonceEnabled())
                {
                    String nonce = System.currentTimeMillis() +"-";
                    tsHeaders.put("X-TS-Nonce", nonce);
                }
                if(SMSUtil.isTSSHA256Enabled())
                {
                    tsHeaders.put("X-TS-Auth-Method", "hmac-sha256");
                }
                for(Iterator<Map.Entry<String,String>> iterator = tsHeaders.entrySet().iterator(); iterator.hasNext() ;)
                {
                      Map.Entry<String, String> next = iterator.next();
                      urlConnection.setRequestProperty(next.getKey(),next.getValue());
                }
                // setDoOutput is set before the output stream is opened, and the stream is flushed
                // and closed before the response is read.
                if(requestType.isPostMethod())
                {
                     urlConnection.setDoInput(true);
                     urlConnection.setDoOutput(true);
                     if(isValid(params))
                     {
                     	try { 
                          os = urlConnection.getOutputStream();
                          os.write(params.getBytes("UTF-8"));
                     	} finally {
                     		if (os != null) {
                    		 os.flush();
                    		 os.close();
                    	 	}
                     }
                    }
                }
                long tsConnectionStartedTime = System.currentTimeMillis();
                urlConnection.connect();
                LOGGER.log(Level.INFO,"@@@@ Telesign connection established time :: {0}",(System.currentTimeMillis()- tsConnectionStartedTime));
                StringBuilder sb = new StringBuilder();
                is =  (urlConnection.getResponseCode() == 200) ? urlConnection.getInputStream() : urlConnection.getErrorStream();
                br = new BufferedReader(new InputStreamReader(is,AccountsConstants.CharacterEncoding.UTF_8.getValue()));
                for( String eachLine = br.readLine(); eachLine != null; eachLine = br.readLine())
                {
                     sb.append(eachLine);
                }
                LOGGER.log(Level.INFO,"@@@@ Our TS processing time :: {0}",(System.currentTimeMillis()- ourProcessedTime));
                return sb.toString();
              }
              finally 
              {
                   // Closing the reader also closes the wrapped stream; the second close is
                   // harmless.
                   if (br != null) 
                   {
                       br.close();
                   }
                   if (is != null )
                   {
                       is.close();
                   }
              }
        	}
      }
	
	/**
	 * Sets only the enabled flag of the portal's account.
	 */
	public boolean updatePortalstatus(String zaid,boolean status) throws IAMException 
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMErrorCode.O101);
		}
		Account.Builder cp=Account.newBuilder();
		cp.setIsEnabled(status);
		RestProtoUtil.PUT(Accounts.getAccountURI(zaid), cp.build());
		return true;
	}
	
	/**
	 * For a portal that is not an app account, the account itself is enabled or disabled. For an
	 * app account only its status changes, to 1 or 0.
	 */
	public boolean updatePortalstatus(int orgType,String zaaid,boolean enable) throws IAMException {
		Map pMap=ClientPortalUtil.validateIAM2APIPortal(orgType,zaaid,false);
		boolean isZaaidModel=(Boolean)pMap.get("isZaaidModel");
		AccountsProto.Account acc=(AccountsProto.Account)pMap.get("account");
		String zaid=acc.getZaid();
		if(!isZaaidModel){
			return updatePortalstatus(zaid,enable);
		}
		return Util.appAccountVOAPI.changeAppAccountStatus(orgType, Long.parseLong(zaaid), enable==true?1:0);
	}
	
	/**
	 * Soft-deletes a portal account. It marks every user with status 2, disables the account,
	 * deletes all user mobiles and mobile screen names when any mobile exists, and deletes all
	 * user emails. Any failure other than the tolerated A102 is logged and returns false, leaving
	 * earlier steps applied. zaid is not mapped from a zaaid here.
	 */
	public boolean deleteClientPortal(String zaid) throws IAMException 
	{
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMErrorCode.O101);
		}
		try
		{
			AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder();			
			uB.setUserStatus(2);
			try {
				RestProtoUtil.PUT(Accounts.getUserURI(zaid), uB.build());
			} catch (IAMException e) {
				// A102 from this bulk write: the portal has no users to mark.
				if (e.getErrorCodeObj() != IAMErrorCode.A102) {
					throw e;
				}
			}
			RestProtoUtil.PUT(Accounts.getAccountURI(zaid), AccountsProto.Account.newBuilder().setIsEnabled(false).build());
			// Mobiles are read first only so that the two deletes can be skipped when none exist.
			AccountsProto.Account.User.UserMobile[] ums = Accounts.getUserMobileURI(zaid, "_@DOUBLE_SLASH@").GETS();
			if(ums != null){
				RestProtoUtil.DELETE(Accounts.getUserMobileURI(zaid, "_@DOUBLE_SLASH@"));
				RestProtoUtil.DELETE(Accounts.getMobileScreenNameURI(zaid, "_@DOUBLE_SLASH@"));
			}
			RestProtoUtil.DELETE(Accounts.getUserEmailURI(zaid, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@"));
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception occured",e);
			return false;
		}
		return true;
	}
	
	/**
	 * For an app-account portal, closes the app account and, if that worked, deletes its
	 * service-org mapping, logging failures. When the parent account has no active app account
	 * left, the whole account is deleted with the single-argument form and that result is
	 * returned. Otherwise returns whether the app account was closed.
	 */
	public boolean deleteClientPortal(int orgType,String zaaid) throws IAMException {
		Map pMap=ClientPortalUtil.validateIAM2APIPortal(orgType,zaaid,false);
		boolean isZaaidModel=(Boolean)pMap.get("isZaaidModel");
		AccountsProto.Account acc=(((AccountsProto.Account)pMap.get("account")));
		String zaid=acc.getZaid();
		
		if(!isZaaidModel){
			return deleteClientPortal(zaid);
		}
		boolean isAppClosed = Util.appAccountVOAPI.closeAppAccount(orgType, Long.parseLong(zaaid));
		if (isAppClosed) {
			try {
				// The mapping is addressed by the converted org type of orgType.
				int parentOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
				RestProtoUtil.DELETE(AccountsInternal.getServiceOrgZAIDURI(parentOrgType, "_@DOUBLE_SLASH@", zaaid));
			} catch (IAMException e) {
				LOGGER.log(Level.WARNING, "Exception while deleting serviceorgzaid", e);
			}
		}
		boolean isActiceAppAccountExist = ClientPortalUtil.isActiveAppAccountExists(zaid);
		if (!isActiceAppAccountExist){
			return deleteClientPortal(zaid);
		}
		return isAppClosed;
	}
	
	/**
	 * Queues portal deletion as a one-time job instead of deleting in the request. It needs
	 * cp.schedulers.enabled true, a valid portal, and a current user who is a member of both org
	 * and portal. The job data (app name, zaaid, org type, org id and model flag) is serialised
	 * and passed to initOneTimeClientJob with the parent zaid. Returns the job id, null when
	 * serialisation yields nothing, and CP136 on any failure in the block.
	 */
	public String deleteClientPortalByScheduler(int orgType,String zsoidOrZaaid,String zaaid,String serviceName) throws IAMException {
		if(!"true".equals(AccountsConfiguration.getConfiguration("cp.schedulers.enabled","false"))){
			throw new UnsupportedOperationException("Scheduler API is not Supported yet.");
		}
		Map pMap=ClientPortalUtil.validateIAM2APIPortal(orgType,zaaid,false);
		ClientPortalUtil.currentUserMemberCheck(orgType,Util.getLong(zsoidOrZaaid), Util.getLong(zaaid), true);
		AccountsProto.Account acc=((AccountsProto.Account)pMap.get("account"));
		String zaid=acc.getZaid();
		boolean isZaaidModel=(Boolean)pMap.get("isZaaidModel");
		try
		{
			Map<String,Object> dataMap=new HashMap<String,Object>();
			dataMap.put("appName",serviceName);
			dataMap.put("zaaid",zaaid);
			dataMap.put("orgType",orgType);
			dataMap.put("zsoidOrZaaid", zsoidOrZaaid);
			dataMap.put("isZaaidModel", isZaaidModel);
			String schedulerData = Util.serializeObject(dataMap);
			
			if(!isValid(schedulerData)) return null;
			
			ByteString operationData = ByteString.copyFromUtf8(schedulerData);
			String schedulerName=PortalOneTimeJob.DELETE_CLIENTPORTAL.getPortalOneTimeJob();
			Class schedulerClass=PortalOneTimeJob.DELETE_CLIENTPORTAL.getPortalOneTimeJobClass();
			return ClientPortalUtil.initOneTimeClientJob(schedulerName, schedulerClass, zaid, operationData);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception while initing portal bulk users delete job",e);
			throw new IAMException(IAMErrorCode.CP136);
		}
	}
	
	/**
	 * Returns the admin's role, or -1 when the user is not an admin of the portal or the read
	 * fails.
	 */
	public int getPortalAdminUserRole(String zaid,String adminZuid) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMErrorCode.O101);
		}
		try
		{
			CPortalAdmin uri = Accounts.getCPortalAdminURI(zaid, adminZuid).GET();
			if(uri == null)
			{
				return -1;
			}
			else
			{
				int role = uri.getRole();
				return role;
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception occured",e);
			return -1;
		}
	}
	
	/**
	 * Adds a portal admin with the given role; the account must exist and be enabled. A write
	 * failure returns false instead of throwing.
	 */
	public boolean addPortalAdminUser(String zaid, String adminZuid, int role) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		Account account=ClientPortalUtil.getClientAccount(zaid);
		if(account==null)
		{
			throw new IAMException(IAMErrorCode.O101);
		}
		if(!account.getIsEnabled())
		{
			throw new IAMException(IAMErrorCode.O123);
		}
		
		try 
		{
			CPortalAdmin.Builder ca = CPortalAdmin.newBuilder();
			ca.setZuid(adminZuid);
			ca.setRole(role);
			Accounts.getCPortalAdminURI(zaid).POST(ca.build());
			return true;
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING,"Exception occured while adding the admin user",e);
			return false;
		}
	}
	
	/**
	 * Changes only the role field; false on failure.
	 */
	public boolean updatePortalAdminUserRole(String zaid, String adminZuid, int role) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMErrorCode.O101);
		}
		try 
		{
			CPortalAdmin.Builder ca = CPortalAdmin.newBuilder();
			ca.setRole(role);
			Accounts.getCPortalAdminURI(zaid, adminZuid).PUT(ca.build());
			return true;
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING,"Exception occured while updating the portal admin",e);
			return false;
		}
	}
	
	/**
	 * Returns the DELETE result; false on failure.
	 */
	public boolean deletePortalAdminUser(String zaid, String adminZuid) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMErrorCode.O101);
		}
		try 
		{
			boolean isDeleted = Accounts.getCPortalAdminURI(zaid, adminZuid).DELETE();
			return isDeleted;
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING,"Exception occured while deleting the Portal admin",e);
			return false;
		}
	}
	
	/**
	 * Lists the users whose admin role is 1, loading them one by one by zuid. Null when there are
	 * none or when anything fails.
	 */
	public List<User> getAllPortalAdminUsers(String zaid) throws IAMException 
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMErrorCode.O101);
		}
		
		try 
		{
			CPortalAdmin[] cp = Accounts.getCPortalAdminURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.CPORTALADMIN.ROLE, 1)).build().GETS();
			if(cp == null)
			{
				return null;
			}
			List<User> adminUsers = new ArrayList<User>();
			for (CPortalAdmin admin : cp) 
			{
				adminUsers.add(Util.USERAPI.getUserFromZUID(admin.getZuid()));
			}
			return adminUsers;
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING,"Exception occured while getting all admin users",e);
			return null;
		}
	}
	
	/**
	 * For an app-account portal, updates the app account's display name. The parent account's
	 * display and account names are also updated when that parent has exactly one app account. For
	 * other portals the account is updated directly. Returns false on any failure.
	 */
	public boolean updateAccountName(String portalId, String displayName, String screenName) throws IAMException{
		if(!ClientPortalUtil.isClientAccount(portalId)){
			throw new IAMException(IAMErrorCode.O101);
		}
		boolean isMigratedAccount = true;
		String zaid = RestProtoUtil.getZAIDFromZAAID(portalId);
		if(!isValid(zaid)){
			isMigratedAccount = false;
			zaid = portalId;
		}
		try{
			if(isMigratedAccount){
				RestProtoUtil.PUT(Accounts.getAppAccountURI(zaid, portalId).addAttribute("x-appaccount-type-missmatch","true"), AccountsProto.Account.AppAccount.newBuilder().setDisplayName(displayName).build());
				// A limit of 2 is enough to tell one app account from several.
				AccountsProto.Account.AppAccount[] appAccount=(AccountsProto.Account.AppAccount[]) RestProtoUtil.GETS(Accounts.getAppAccountURI(zaid).getQueryString().setLimit(0, 2).build());
				if(appAccount!=null && appAccount.length==1)
					RestProtoUtil.PUT(Accounts.getAccountURI(zaid), AccountsProto.Account.newBuilder().setDisplayName(displayName).setAccountName(screenName).build());
			}else{
				RestProtoUtil.PUT(Accounts.getAccountURI(zaid), AccountsProto.Account.newBuilder().setDisplayName(displayName).setAccountName(screenName).build());
			}
			return true;
		}catch(Exception e){
			LOGGER.log(Level.WARNING,"Exception occured while updating the portalaccount name",e);
			return false;
		}
	}
	
	 /**
	  * Closes the user account after checking the user exists under this account; a failure to
	  * close is logged and gives false. zaid is not mapped from a zaaid here.
	  */
	 @Override
	 public boolean deleteUser(String zaid, String zuid) throws IAMException 
	 {
			if(!ClientPortalUtil.isClientAccount(zaid))
			{
				throw new IAMException(IAMErrorCode.O101);
			}
			AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(Accounts.getUserURI(zaid, zuid));
			if(user == null)
			{
				throw new IAMException(IAMErrorCode.U101);
			}
			try
			{	
				return Util.USERAPI.closeUserAccount(IAMUtil.getLong(zuid),"","");
			}
			catch(Exception e)
			{
				LOGGER.log(Level.WARNING,"Exception occured",e);
				return false;
			}
	 }
	 
	/**
	 * Sets an account policy whose name is one of AllowedPolicies. The value must be an integer no
	 * larger than that policy's maximum: with maximum 5, 5 is accepted and 6 is refused with
	 * CP101. Unknown names give A103. A non-integer value throws NumberFormatException.
	 */
	public boolean changePolicyConfiguration(String zaid, String policyName, Object policyValue) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		Account account=ClientPortalUtil.getClientAccount(zaid);
		if(account==null)
		{
			throw new IAMException(IAMErrorCode.O101);
		}
		if(!account.getIsEnabled()){
			throw new IAMException(IAMErrorCode.O123);
		}
		for(AllowedPolicies ap: AccountsInternalConst.AllowedPolicies.values())
		{
			if(policyName.equals(ap.name()))
			{
				if(Integer.valueOf(policyValue.toString()) <= ap.getValue())
				{
					try
					{
						Accounts.getPolicyURI(zaid, policyName).POSTONPUT(Policy.newBuilder().setPolicyKey(policyName).setPolicyValue(policyValue.toString()).build());
					}
					catch(ResourceException e)
					{
						LOGGER.log(Level.SEVERE,"Exception while adding policy ",e);
						throw new IAMException(IAMErrorCode.Z101, e);
					}
				}
				else
				{
					throw new IAMException(IAMErrorCode.CP101);
				}
				return true;
			}
		}
		throw new IAMException(IAMErrorCode.A103);
	}
	
	/**
	 * Replaces all scopes of a client. The scopes are resolved first, so an invalid one fails with
	 * OA102 before anything is deleted. Then the existing scopes are deleted and each new one is
	 * posted. A failure among the posts leaves the client with only the scopes posted so far.
	 * Returns false for an empty client id.
	 */
	public boolean updateDefaultScopesToClient(String clientId, String[] scopes) throws IAMException {
		if(isValid(clientId)) {
			String zaid = OAuth2Util.getOAuthGroupForClientID(clientId);
			if(!ClientPortalUtil.isClientAccount(zaid))
			{
				throw new IAMException(IAMErrorCode.O101);
			}
			try {
				List<OAuthScopeDetails> scopeDetails = OAuthScope.getScopesDetail(scopes, false);
				OAuthResource.getOAuthClientScopesURI(zaid, clientId).DELETE();
				for (OAuthScopeDetails sc : scopeDetails) {
					OAuthClientScopes scope = OAuthClientScopes.newBuilder()
												.setScopeId(sc.getGroupID())
												.setAllowedOperations(sc.getOperationsAsInt())
												.setScopeType(sc.getScopeType())
												.build();
					OAuthResource.getOAuthClientScopesURI(zaid, clientId, scope.getScopeId()).POST(scope);	
				}
				return true;
			}catch(Exception e) {
				if(e instanceof OAuthException) {
					throw new IAMException(IAMErrorCode.OA102, e);
				}
				throw new IAMException(IAMErrorCode.Z101, e);
			}
		}
		return false;
	}

	/**
	 * Deletes up to 500 users by email or mobile, one at a time. Each is marked with status 2 and
	 * then deleted with the close-account migration attribute. The first identifier that matches
	 * no user stops the loop. Its U101 is caught with every other failure and gives false, leaving
	 * earlier users deleted.
	 */
	public boolean deleteUsers(String zaid, String[] emailormobiles) throws IAMException {
		if(!ClientPortalUtil.isClientAccount(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if(emailormobiles.length > 500) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		User user = null;
		try {
		for(String emailormobile : emailormobiles) {
			user = Util.clientPortalAPI.getUser(zaid,emailormobile);
			if(user == null) {
				throw new IAMException(IAMException.IAMErrorCode.U101);
			}
			RestProtoUtil.PUT(Accounts.getUserURI(zaid, user.getZuid()), AccountsProto.Account.User.newBuilder().setUserStatus(2).build());
			Accounts.UserURI uuri = Accounts.getUserURI(zaid, user.getZuid());
			uuri.addAttribute(AccountsInternalConst.Attributes.CLOSE_ACCOUNT_MIGRATION_MODE.getValue(), "true");
			RestProtoUtil.DELETE(uuri);

		}
		return true;
		} catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception occured",e);
		}
		return false;
	}

	/**
	 * Replaces all JavaScript domains of a JS-based client: the existing set is deleted, then each
	 * given domain is added keyed by its auto permalink. Returns false for an empty client id, a
	 * missing client or a type that is not JS based. Resource errors become Z101.
	 */
	public boolean updateJSDomain(String clientId, String[] jsDomains) throws IAMException {
		try {
			if(Util.isValid(clientId)) {
				String zaid = OAuth2Util.getOAuthGroupForClientID(clientId);
				if(!ClientPortalUtil.isClientAccount(zaid)){
					throw new IAMException(IAMException.IAMErrorCode.O101);
				}
				OAuthResourceProto.OAuthAppGroup.OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
				if(client != null && AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(client.getClientType()).isJSBased()){
					OAuthResource.getOAuthJavaScriptDomainsURI(client.getParent().getOauthAppGroupId(), client.getClientId()).DELETE();
					for(String domain: jsDomains) {
                        OAuthResource.getOAuthJavaScriptDomainsURI(client.getParent().getOauthAppGroupId(), client.getClientId(),AccountsUtil.computeAutoPermaLink(domain)).POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains.newBuilder().setDomain(domain).build());
					}
					return true;
				}
			}
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING,"Exception while updating js domains",e);
			throw new IAMException(IAMException.IAMErrorCode.Z101,e.getErrorMessage());
		}
		return false;
	}

	/**
	 * Like validateClientAuthToken but without a scope check. Returns an ISCTicket holding the
	 * owner's zuid, the token and its ISC scopes looked up by id. Null for a missing token or a
	 * token of another type.
	 */
	public ISCTicket validateAndGetAsISCTicket(String zaid, String authtoken) throws IAMException {
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid)){
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		AccountsProto.Account.User.AuthToken authToken = (AccountsProto.Account.User.AuthToken)RestProtoUtil.GET(Accounts.getAuthTokenURI(zaid,"_@DOUBLE_SLASH@",authtoken).addSubResource(Accounts.RESOURCE.AUTHTOKENSCOPE.table()));
		if(authToken == null) {
			return null;
		} else if(AccountsConstants.TokenType.authtoken.dbValue().equalsIgnoreCase(authToken.getTokenType())) {
			List<ISCScope> iscScopeIdList = new ArrayList<>();
			if(authToken.getAuthTokenScopeCount() > 0 && authToken.getAuthTokenScopeList() != null ) {
				List<AccountsProto.Account.User.AuthToken.AuthTokenScope> scopes = authToken.getAuthTokenScopeList();
				for(AccountsProto.Account.User.AuthToken.AuthTokenScope iscs : scopes) {
					int scopeID = IAMUtil.getInt(String.valueOf(iscs.getScopeId()));
					iscScopeIdList.add(CSPersistenceAPIImpl.getISCScope(scopeID));
				}
			}
			return new ISCTicket(IAMUtil.getLong(authToken.getParent().getZuid()), authtoken, null, -1L, "false", iscScopeIdList, null);
		}
		return null;
	}

	/**
	 * Callable only without a signed-in user, else CP105. Answers whether zid maps to a portal
	 * zaid; resource errors become Z101.
	 */
	public boolean isClientPortal(String zid) throws IAMException {
		if (IAMUtil.getCurrentUser() != null) {
			throw new IAMException(IAMException.IAMErrorCode.CP105);
		}
		try{
			return RestProtoUtil.getPortalZAIDFromZAAID(zid) != null;
		} catch(ResourceException re) {
			throw new IAMException(IAMException.IAMErrorCode.Z101,re);
		}
	}

	/**
	 * Null for an empty id or an id with no mapping.
	 */
	public String getZAIDfromZAAID(String zaaid) throws IAMException {
		String zaid = null;
		if(Util.isValid(zaaid)) {
			zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		}
		return zaid;
	}

	/**
	 * Creates the portal based on the corresponding org type.
	 * 
	 * @param orgType     - type of the org
	 * @param zaid - zaid or zaaid of the portal account; a new account is created when it is not valid
	 * @param screenName - the screenName of the organization
	 * @param displayName - display name of the organization
	 * @return the portal id of the organization which will be internally used.
	 * @throws IAMException if any exception occurs while creating portal
	 */
	@Override
	public String createPortal(int orgType, String zaid, String screenName, String displayName) throws IAMException {
		// No org id, so no portal mapping is stored.
		return createPortal(orgType,null,zaid,screenName,displayName);
	}

	/**
	 * No admin email.
	 */
	@Override
	public String createPortal(int orgType, String zsoidOrZaaid, String zaid, String screenName, String displayName) throws IAMException {
		return createPortal(orgType, zsoidOrZaaid, zaid, screenName, displayName, null);
	}

	/**
	 * Creates the portal based on the corresponding org type.
	 * 
	 * @param orgType     - type of the org
	 * @param zsoidOrZaaid - zsoid or zaaid of the organization, stored in the portal mapping
	 * @param zaid - zaid or zaaid of the portal account; a new account is created when it is not valid
	 * @param screenName - the screenName of the organization
	 * @param displayName - display name of the organization
	 * @param adminEmailAddress - admin email id
	 * @return the portal id of the organization which will be internally used.
	 * @throws IAMException if any exception occurs while creating portal
	 */
	public String createPortal(int orgType, String zsoidOrZaaid, String zaid, String screenName, String displayName, String adminEmailAddress) throws IAMException {
		// New-model creation.
		return createPortal(orgType, zsoidOrZaaid, zaid, screenName, displayName, adminEmailAddress, false);
	}

	/**
	 * Creates a portal and returns its id. The old model creates a CLIENT account without the
	 * enabled flag and returns its zaid. Otherwise an enabled CLIENT account is created when zaid
	 * is empty, or the given id is used, mapped first if it is a zaaid. An app account for orgType
	 * is then added under it, and its zaaid is returned. A portal mapping and the admin email are
	 * stored afterwards, with failures only logged.
	 */
	public String createPortal(int orgType, String zsoidOrZaaid, String zaid, String screenName, String displayName, String adminEmailAddress, boolean isOldModelPortalCreation) throws IAMException {

		// Same rule as elsewhere: the current-user check runs only for org types outside a
		// configured skip pattern.
		Pattern pattern = ClientPortalUtil.getPattern(ClientPortalUtil.ClientPortalPattern.SKIP_USER_CHECK_ORGTYPE.getConfigName());
		if (Util.isValid(pattern) && (!pattern.matcher(String.valueOf(orgType)).matches())){
			ClientPortalUtil.currentUserCheck();
		}

		/**
		 * zsoidOrZaaid is validated for the portal mapping unless the org type
		 * is configured to skip the mapping.
		 */
		Map<String, Object> validatedZsoidOrZaaidMap = null;

		Pattern skipPortalMappingPattern = ClientPortalUtil.getPattern(ClientPortalUtil.ClientPortalPattern.SKIP_PORTAL_MAPPING_CREATEPORTAL_API.getConfigName());
		// The org id is validated only when a skip pattern is configured, the org type does not
		// match it, and an org id is given.
		if (Util.isValid(skipPortalMappingPattern) && (!skipPortalMappingPattern.matcher(String.valueOf(orgType)).matches()) && Util.isValid(zsoidOrZaaid)) {
			validatedZsoidOrZaaidMap = ClientPortalUtil.validateZsoidOrZaaid(orgType, zsoidOrZaaid);
		}

		String portalId = null;
		// Without a validated mapping, whether this is an app-account type is decided by the org
		// type alone.
		boolean isAppAccountType = validatedZsoidOrZaaidMap != null ? (Boolean)validatedZsoidOrZaaidMap.get("isAppAccountType") : AccountsConstants.OrgType.isAppAccountType(orgType);
		
		boolean isServiceOrgSpaceNeeded = ServiceOrgUtil.getconvertedOrgTypeDetails(orgType, isAppAccountType, true).isServiceOrgSpaceNeeded();
		// App-account types without a reserved service-org space are logged. They are refused with
		// CP123 only when the service's configuration asks for it.
		if (isAppAccountType && !isServiceOrgSpaceNeeded) {
			String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, isAppAccountType , true);
			LOGGER.log(Level.WARNING, "Resource Space not configured for the ServiceOrg. Org Type:{0} and zsoidOrZaaid:{1}", new Object[]{orgType, zsoidOrZaaid});
			if (Boolean.parseBoolean(AppConfiguration.getConfiguration(serviceName, AppConfiguration.Config.THROW_ERROR_SORGSPACE_UNRESERVED_APPACCOUNT))) {
				throw new IAMException(IAMException.IAMErrorCode.CP123);
			}
		}

        if (isOldModelPortalCreation) {
            portalId = RestProtoUtil.POST(Accounts.getAccountURI(),
                  AccountsProto.Account.newBuilder().setAccountName(screenName).setDisplayName(displayName)
                      .setAccountType(AccountsConstants.AccountType.CLIENT.name()).build()).getResourceInstance();
            ClientPortalUtil.setCurrentZAID(portalId);
        } else {

            // When zaid is not valid a new CLIENT account is created, enabled as OrgPortalAPI's
            // CLIENT accounts are: the portal's own state is its app account's. Otherwise a zaaid
            // is converted to its zaid, and an unmapped id is used as given.
            if (!Util.isValid(zaid)) {
                zaid = RestProtoUtil
                    .POST(Accounts.getAccountURI(),
                        AccountsProto.Account.newBuilder().setAccountName(screenName).setDisplayName(displayName)
                            .setAccountType(AccountsConstants.AccountType.CLIENT.name()).setIsEnabled(true).build())
                    .getResourceInstance();
            } else {
                String newZaid = RestProtoUtil.getZAIDFromZAAID(zaid);
                zaid = Util.isValid(newZaid) ? newZaid : zaid;
            }

            if (!ClientPortalUtil.isClientAccount(zaid)) {
                throw new IAMException(IAMException.IAMErrorCode.O101);
            }
            // The new zaid, and below the new zaaid, are recorded through ClientPortalUtil for the
            // rest of the request.
            ClientPortalUtil.setCurrentZAID(zaid);
            User user = IAMUtil.getCurrentUser();
            AppAccount appAccount = new AppAccount();
            // The app account hangs under the zaid, takes the display name as its org name and
            // records the current user as creator when there is one.
            appAccount.setZOID(Long.parseLong(zaid));
            appAccount.setOrgType(orgType);
            appAccount.setOrgName(displayName);
            appAccount.setScreenName(screenName);
            if (Util.isValid(user)) {
                appAccount.setCreatedBy(Long.parseLong(user.getZuid()));
            }
            AppAccountPortalAPIRestProtoImpl appAccPor = new AppAccountPortalAPIRestProtoImpl();
            long zaaid = appAccPor.addAppAccount(orgType, appAccount);
            ClientPortalUtil.setCurrentZAAID(String.valueOf(zaaid));
            portalId = String.valueOf(zaaid);
        }

		/**
		 * The portal mapping is stored only for non app-account types or for
		 * app accounts that need a service org space.
		 */
		try {
			// Stored only when the org id was validated above, and then for non app-account types
			// or types that need a service-org space.
			if (validatedZsoidOrZaaidMap != null && (!isAppAccountType || (isAppAccountType && isServiceOrgSpaceNeeded))) {
				ClientPortalUtil.addPortalMapping(orgType, zsoidOrZaaid, portalId, validatedZsoidOrZaaidMap);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error while storing portal mapping for orgtype: " + orgType + " zsoidOrZaaid: " + zsoidOrZaaid, e);
		}

		if (Util.isValid(adminEmailAddress)) {
			try {
				// An old-model portal starts disabled, which addClientPortalConfiguration refuses:
				// its admin email is written on its account directly.
				String adminEmailConfig = AccountsInternalConst.ClientPortalConfiguration.ADMIN_EMAILID.getConfigName();
				boolean isAdminEmailUpdated = isOldModelPortalCreation ? RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(portalId, adminEmailConfig),
						AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName(adminEmailConfig).setConfigValue(adminEmailAddress).build()) != null
						: addClientPortalConfiguration(portalId, adminEmailConfig, adminEmailAddress);
				LOGGER.log(Level.INFO, "Admin email {0} result {1} for portalId {2}", new Object[] {adminEmailAddress, isAdminEmailUpdated, portalId});
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Error while storing portal admin.emailId " + adminEmailAddress, e);
			}
		}

		return portalId;
	}

	/**
	 * Adds user to a portal/application with the specified role.
	 *<br><br>
	 * @param orgType  type of the organisation.
	 * @param zaaid  identifier of the portal/application.
	 * @param roleName name of the role to assign; "User" when not valid.
	 * @param emailId email address of the user.
	 * @param password The user password to be set after user is added.
	 * @param firstName Firstname of the user.
	 * @param lastName Lastname of the user.
	 * @param displayName name shown in the portal.
	 * @param country country of the user.
	 * @param language language of the user.
	 * @param timezone timezone that's set for a user.
	 * @param ipAddress ip in which the user is created.
	 * @param referrer referrer of the user creation.
	 * @param userAgent user agent of the user creation.
	 * @param tm template message used for the invitation mail.
	 * @param sendMail whether an invitation mail is sent.
	 * @return userId of the user in Accounts.
	 * @throws IAMException AA115 if no app is found for the org type, AA105 if the role is not found, U104 for an invalid email, AA128 if the user is already a member.
	 */
	public String adduser(int orgType, String zaaid, String roleName, String emailId, String password, String firstName,
			String lastName, String displayName, String country, String language, String timezone, String ipAddress, String referrer,String userAgent, TemplateMessageProto.TemplateMessage tm, boolean sendMail) throws IAMException {

		// Two paths. For a portal that is not an app account, the user is created in the account
		// and invited there. For an app-account portal, an existing user with the address is
		// reused, with AA128 if already a member. Otherwise a new user is created, with its
		// address marked verified when the email domain is verified for the portal. The user
		// becomes a member when add.users.appaccount is true or the domain is verified, and is
		// invited only when the domain is not verified.
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, zaaid);
		AccountsProto.Account account = (AccountsProto.Account)validatedMap.get("account");
		String zaid = account.getZaid();
		boolean isZaaidModel = (Boolean)validatedMap.get("isZaaidModel");

		String zuid = null;	

		String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
		if (!Util.isValid(appName)) {
			LOGGER.log(Level.WARNING, "App not found for the passed orgType {0}", new Object[] { orgType });
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}

		if (sendMail) {
			/**
			 * Validating Templates
			 */
			ClientPortalUtil.validateTemplateMessage(appName, tm, SendMail.MailType.INVITE_PORTAL_ACCOUNT);
		}

		if (!Util.isValid(roleName)) {
			roleName = "User";
		}

		// The role is resolved before any user is created, so an unknown role gives AA105 with
		// nothing written.
		String zarid = ProtoUtil.getZarid(appName, roleName, false);
		if (zarid == null) {
			LOGGER.log(Level.WARNING, "The roleName not found {0}", new Object[] { roleName });
			throw new IAMException(IAMException.IAMErrorCode.AA105);
		}

		if (!isZaaidModel) {
			// addUser's own mail is off; the invitation below is the only mail sent.
			zuid = addUser(zaaid, emailId, password, firstName, lastName, displayName,country, language, timezone, ipAddress, referrer, userAgent,false);

			if (sendMail) {
				ClientPortalUtil.sendInvitationMail(emailId, zaaid, zuid, appName, tm,orgType, null, zarid, null);
			}
			return zuid;
		} else {
			// Validate the email
			if (!IAMUtil.isValidEmailId(emailId)) {
				throw new IAMException(IAMException.IAMErrorCode.U104);
			}

			boolean isEmailDomainVerified = ClientPortalUtil.isEmailDomainVerified(zaid, zaaid, emailId);

			// Any user of the parent account holding the address counts, whether or not it is
			// already in this app account.
			AccountsProto.Account.User.UserEmail emailObj = (AccountsProto.Account.User.UserEmail)RestProtoUtil.GET(Accounts.getUserEmailURI(zaid,"_@DOUBLE_SLASH@",emailId));
			AccountMember member = null;

			if(emailObj != null) {
				zuid = emailObj.getParent().getZuid();
			}

			if (zuid == null) {
				zuid = addUser(zaaid, emailId, password, firstName, lastName, displayName, country, language, timezone, ipAddress,referrer, userAgent,false);
				if (isEmailDomainVerified) {
					AccountsProto.Account.User.UserEmail.Builder userEmail = AccountsProto.Account.User.UserEmail.newBuilder().setIsVerified(true);
					Accounts.UserEmailURI userEmailUri = Accounts.getUserEmailURI(zaid, zuid, emailId);
					RestProtoUtil.PUT(userEmailUri, userEmail.build());
				} 
			} else {
				member = Util.appAccountVOAPI.getMember(orgType,Long.parseLong(zaaid), Long.parseLong(zuid));
				if (member != null) { // user already added.
					throw new IAMException(IAMException.IAMErrorCode.AA128);
				}
			}

			AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration)RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "add.users.appaccount"));
			if((conf != null && "true".equals(conf.getConfigValue())) || isEmailDomainVerified) {
				Util.appAccountVOAPI.addMember(orgType,Long.parseLong(zaaid),Long.parseLong(zuid),zarid);
			}

			// A verified domain skips the invitation, because the user was already made a member
			// above.
			if(sendMail && !isEmailDomainVerified) {
				ClientPortalUtil.sendInvitationMail(emailId, zaid, zuid, appName, tm,orgType, zaaid, zarid, null);
			}
		}
		return zuid;
	}
	
	/**
	 * Adds user to a portal/application with a specified role, identified by phone number.
	 *<br><br>
	 * @param orgType  type of the organisation.
	 * @param zaaid  identifier of the portal/application.
	 * @param roleName name of the role to assign; "User" when not valid.
	 * @param phoneNumber
	 * @param countryCode
	 * @param firstName
	 * @param lastName
	 * @param language
	 * @param message The message to send.
	 * @return userId of the added or existing user.
	 * @throws IAMException CP102 if the zaaid passed is not valid, AA115 if the org type is not found, O101 if the account is not a client account.
	 */
	
	public String adduser(int orgType, String zaaid, String roleName, String phoneNumber, String countryCode, String firstName, String lastName, String language, String message) throws IAMException {
		// Adds a mobile-only user to a portal and returns the zuid, or null when the user cannot
		// be found afterwards. For a portal that is not an app account, the user is created and
		// then looked up. For an app-account portal, an existing user with the mobile is reused or
		// else created, and is then added as a member with the role. AA115 when the org type has
		// no converted service type.
		if(!IAMUtil.isValid(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.CP102);
		}
		int serviceType = -1;
		String appName = null;
		boolean isMigratedAcc = false;
		String zuid = null;
		User user = null;
		
		serviceType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
		if (serviceType == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		
		appName = ServiceOrgUtil.getServiceNameFromOrgType(serviceType, true, true);
		
		if (!Util.isValid(roleName)) {
			roleName = "User";
		}
		
		String zarid = ProtoUtil.getZarid(appName, roleName, false);
		// A non-empty parent zaid marks the portal as an app account.
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		
		isMigratedAcc = Util.isValid(zaid) ? true : isMigratedAcc;
		
		// The user is looked up by the mobile screen name that addUser stores (ISD code-number). addUser
		// answers false without a message though the user is created, so the lookup follows it either way.
		String mobile = UserPhone.formatToIAMMobile(""+SMSUtil.getISDCode(countryCode), phoneNumber);
		if (!isMigratedAcc) {
			addUser(zaaid,firstName, lastName, phoneNumber, countryCode, language, message);
			user = getUser(zaaid, mobile);
			zuid = (user != null) ? user.getZuid() : null;
			return zuid;
		}
		if(zaid != null && !ClientPortalUtil.isClientAccount(zaid)){
		throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		user = getUser(zaid, mobile);
		if(user == null) {
			addUser(zaaid,firstName, lastName, phoneNumber, countryCode, language, message);
			user = getUser(zaid, mobile);
		}
		zuid = (user != null) ? user.getZuid() : null;
		Util.appAccountVOAPI.addMember(orgType,Long.parseLong(zaaid),Long.parseLong(zuid),zarid);
		
		return zuid;
		
	
	}
	
	/**
	 * Activates or deactivates the user in the given portal/application.
	 * <ul>
	 * <li>For a non migrated account the user itself is activated or deactivated.</li>
	 * <li>For a migrated account the member status is changed, and all sessions of the user are closed on deactivation.</li>
	 * </ul>
	 * @param orgType - The orgType of the application.
	 * @param zaaid The identifier for a particular portal.
	 * @param zuid The identifier of the user.
	 * @param activateOrDeactivate true to activate, false to deactivate.
	 * @throws IAMException
	 * <ul>
	 * <li>CP102 if the zaaid is not valid
	 * <li>O101 if the account is not a client account
	 * <li>U101 if the user is not found
	 * <li>AA123 if the user is not a member
	 * </ul>
	 */
	public boolean changeUserStatus(int orgType, String zaaid, String zuid,boolean activateOrDeactivate) throws IAMException, ResourceException {
		// Only a non-empty zaaid is accepted; the zaid is resolved from it before the
		// client-account check.
		if(!IAMUtil.isValid(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.CP102);
		}
		boolean isChanged = false;
		AccountMember member = null;
		boolean isMigratedAcc = false;
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		isMigratedAcc = IAMUtil.isValid(zaid) ? true : isMigratedAcc;
		zaid = isMigratedAcc ? zaid : zaaid;
		//check if it's client account after retrieving the actual zaid for the given zaid if the account is migrated
		if(!ClientPortalUtil.isClientAccount(zaid)){
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if(!isMigratedAcc) {
			// In this branch zaaid is the account itself, so the user is looked up directly under
			// it.
			AccountsProto.Account.User user = (AccountsProto.Account.User)RestProtoUtil.GET(Accounts.getUserURI(zaaid, zuid));
			if(user == null) {
				throw new IAMException(IAMException.IAMErrorCode.U101);
			}
			isChanged = Util.USERAPI.activateUser(Long.parseLong(zuid), activateOrDeactivate);
		} else {
			member = Util.appAccountVOAPI.getMember(orgType,Long.parseLong(zaaid),Long.parseLong(zuid));
			if(member == null) {
				throw new IAMException(IAMException.IAMErrorCode.AA123);
			}
			isChanged = Util.appAccountVOAPI.updateMemberStatus(orgType,Long.parseLong(zaaid), Long.parseLong(zuid), activateOrDeactivate);
			// Only a deactivation closes the user's sessions; an activation leaves them as they
			// are.
			if(!activateOrDeactivate) {
				Util.USERAPI.closeAllSessions(Long.parseLong(zuid));
			}
		}
		return isChanged;
	}


	/**
	 * Activates or deactivates bulk users.
	 * This method doesn't execute synchronously. The response will be a job id that can be used to track job status.
	 *<br><br>
	 * @param orgType orgType of the organization
	 * @param zsoidOrZaaid org id of the organization
	 * @param portalId portal id of the app
	 * @param zuids user ids; limited by the configured batch limit, 500 by default.
	 * @param serviceName name of the organization service
	 * @param activateOrDeactivate true to activate, false to deactivate.
	 * @return jobId 
	 * @throws UnsupportedOperationException if the cp.schedulers.enabled prop is not true.
	 * @throws IAMException
	 * <ul>
	 * <li> CP135 - more user ids than the limit.
	 * <li> CP136 - Error while scheduling the job
	 * </ul>
	 */
	
	public String changeUserStatusForBulkUsers(int orgType, String zsoidOrZaaid, String portalId, List<String> zuids, String serviceName, boolean activateOrDeactivate) throws IAMException, ResourceException	{
    	
    	// cp.schedulers.enabled must be exactly true.
    	if(!"true".equals(AccountsConfiguration.getConfiguration("cp.schedulers.enabled", "false"))) {
    		throw new UnsupportedOperationException("Scheduler API is not Supported yet.");
    	}
    	// A null list passes the size check and is stored as null in the job data.
    	if(zuids != null && zuids.size() > Integer.parseInt(AccountsConfiguration.getConfiguration("portal.batch.changeUserStatusForBulkUsers.limit", "500"))) {
    		throw new IAMException(IAMException.IAMErrorCode.CP135);
    	}
    	
    	Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
    	
    	/**
		 * check whether current user is member of zsoidOrZaaid and portal
		 */
		ClientPortalUtil.currentUserMemberCheck(orgType, Util.getLong(zsoidOrZaaid), Util.getLong(portalId), true);
		
		AccountsProto.Account account = (AccountsProto.Account)validatedMap.get("account");
		String zaid = account.getZaid();
		boolean isZaaidModel = (Boolean)validatedMap.get("isZaaidModel");
		
		try {
    		Map<String, Object> dataMap = new HashMap<>();
    		dataMap.put("orgType", orgType);
    		dataMap.put("zaid", zaid);
    		// The zaaid goes into the job data only for app-account portals. The job is keyed by
    		// the parent zaid either way.
    		if(isZaaidModel) {
    			dataMap.put("zaaid", portalId);
    		}
    		dataMap.put("zuids", zuids);
    		dataMap.put("isActive", activateOrDeactivate);
    		dataMap.put("appName",serviceName);
    		dataMap.put("isZaaidModel",isZaaidModel);
    		
    		String schedulerData = Util.serializeObject(dataMap);
    		if(!Util.isValid(schedulerData)) {
    			return null;
    		}
    		ByteString operationData = ByteString.copyFromUtf8(schedulerData);
			String schedulerName = AccountsInternalConst.PortalOneTimeJob.CHANGE_USER_STATUS_FOR_BULK_USERS.getPortalOneTimeJob();
			Class schedulerClass = AccountsInternalConst.PortalOneTimeJob.CHANGE_USER_STATUS_FOR_BULK_USERS.getPortalOneTimeJobClass();
			return ClientPortalUtil.initOneTimeClientJob(schedulerName,
		        schedulerClass,
		        zaid,
		        operationData);
			
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while initing change user status for bulk users job", e);
			throw new IAMException(IAMException.IAMErrorCode.CP136);
		}
    }
	
	/**
	 * For a portal that is not an app account, the user account is closed through deleteUser(zaid,
	 * zuid). For an app-account portal, only the membership is deleted. The user account itself is
	 * closed too when no non-ACCOUNTS app account of the parent still lists the user, and that
	 * close result is then returned.
	 */
	public boolean deleteUser(int orgType, String zaaid, String zuid) throws IAMException, ResourceException {
		
		// U161 for a zuid that is not a valid id, checked before the portal.
		if(!IAMUtil.isValidZid(zuid))  {
			throw new IAMException(IAMException.IAMErrorCode.U161);
		}
		Map<String, Object> map = ClientPortalUtil.validateIAM2APIPortal(orgType, zaaid, false);
		
		boolean isZaaidModel = (Boolean) map.get("isZaaidModel");

		String zaid = ((AccountsProto.Account) map.get("account")).getZaid();
		boolean isDeleted = false;
		if(!isZaaidModel) {
			isDeleted = deleteUser(zaaid, zuid);
			return isDeleted;
		}
		else {
			isDeleted = Util.appAccountVOAPI.deleteMember(orgType, Long.parseLong(zaaid), Long.parseLong(zuid));
		}
		Criteria memberCriteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID,zuid);

		Criteria serviceCrt = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.SUB_SERVICE_TYPE, Criteria.Comparator.NOT_EQUALS, AccountsConstants.OrgType.ACCOUNTS.getType());
		// The query spans every app account of the parent zaid, excludes the ACCOUNTS sub-service
		// and keeps those that have this zuid as a member.
		Accounts.AppAccountURI appAccountURI = Accounts.getAppAccountURI(zaid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(serviceCrt.and(memberCriteria)).build();
		AccountsProto.Account.AppAccount[] aas = (AccountsProto.Account.AppAccount[]) RestProtoUtil.getAllMessages(appAccountURI);
		if(aas == null) {
			isDeleted = deleteUser(zaid, zuid); //the user is no longer a member of any non-accounts app account
		}	


		return isDeleted;
	}
	
	@Override
	public User getUser(int orgType, String zaaid, String zuid) throws IAMException {
		// Same as getUserByZuid.
		return getUserByZuid(orgType, zaaid, zuid);
	}
	
	/**
	 * Finds the user by email or phone in the resolved account. For an app-account portal the user
	 * is returned only if they are a member of the app account for orgType; otherwise null.
	 */
	@Override
	public User getUserByEmail(int orgType, String zaaid, String emailOrPhone) throws IAMException {
		if (!ClientPortalUtil.isClientAccount(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid); // without a zaid the portal is not migrated and the zaaid is used instead
		boolean isMigratedAcc = true;
		if (!Util.isValid(zaid)) {
			zaid = zaaid;
			isMigratedAcc = false;
		}
		
		User user = getUser(zaid, emailOrPhone);
		
		if (isMigratedAcc && user != null) { //filter the accountmember by zaaid
			AccountsProto.Account.AppAccount.AppAccountService.AccountMember memb = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) RestProtoUtil.GET(Accounts.getAccountMemberURI(user.getZaid(), zaaid, orgType, user.getZuid())); //trying to directly get the ACCOUNTMEMBER
			if(memb == null) {
				return null;
			}
		}
		return user;
	}
	
	/**
	 * Loads the user by zuid from anywhere, then returns it only if it belongs to the portal's
	 * account. For an app-account portal the user must also be a member of it; otherwise null.
	 */
	@Override
	public User getUserByZuid(int orgType, String zaaid, String zuid) throws IAMException {
		if(!ClientPortalUtil.isClientAccount(zaaid)){
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		boolean isMigratedAcc = true;
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid); // without a zaid the portal is not migrated and the zaaid is used instead
		if (!Util.isValid(zaid)) {
			isMigratedAcc = false;
			zaid = zaaid;
		}
		User user = Util.USERAPI.getUserFromZUID(String.valueOf(zuid));

		if (user == null || !zaid.equals(user.getZaid())) {
			return null;
		}
		if (isMigratedAcc) {
			AccountsProto.Account.AppAccount.AppAccountService.AccountMember memb = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) RestProtoUtil.GET(Accounts.getAccountMemberURI(user.getZaid(), zaaid, orgType, zuid)); //Verifying whether the user belonging to given zaaid in case of after migration
			if(memb == null) {
				return null;
			}
		}
		return user;
	}
	
	public List<User> getUsersFromEmail(int orgType, String zaaid, String[] emailOrMobileOrScreenName) throws IAMException
	{		
		// isZuid false: the identifiers are emails, mobiles or screen names.
		return Util.clientPortalAPI._getUsers(orgType, zaaid, emailOrMobileOrScreenName, false);
	}
	
	public List<User> getUsersFromZuid(int orgType, String zaaid, String[] zuids) throws IAMException
	{
		// isZuid true: the identifiers are zuids.
		return Util.clientPortalAPI._getUsers(orgType, zaaid, zuids, true);
	}
	
	/**
	 * Adds or replaces a domain of the org whose zaid comes from OrgModelPortalUtil. The domain is
	 * lowercased and stored with the given primary and verified flags. Returns the stored domain,
	 * or null when the write returns nothing or a resource error occurs. IAMExceptions are logged
	 * and rethrown. O104 for an empty or invalid domain, O101 for an unknown org.
	 */
	public OrgDomain addPortalOrgDomain(String zaaid, String orgDomain, boolean isPrimary, boolean isVerified) throws IAMException
	{
		if(!Util.isValid(orgDomain) || !IAMUtil.isValidExternalDomainName(orgDomain)) {
			throw new IAMException(IAMException.IAMErrorCode.O104);
		}		
		
		long zaid = IAMUtil.getLong(util.getZaid());
		if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}

		try
		{
			orgDomain = orgDomain.toLowerCase();
			// Primary is stored as 1 or 0, and the registered flag is always 0.
			AccountsProto.Account.Domain d = AccountsProto.Account.Domain
					.newBuilder()
					.setDomain(orgDomain)
					.setIsVerified(isVerified)
					.setIsPrimary(isPrimary?1:0)
					.setIsRegisteredByZoho(0)
					.build();
	
			if (RestProtoUtil.POSTonPUT(Accounts.getDomainURI(Long.valueOf(zaid), orgDomain), d) == null) {
				return null;
			}
			return ProtoToZliteUtil.toOrgDomain(Accounts.getDomainURI(Long.valueOf(zaid), orgDomain).GET()); 
		}
		catch(IAMException e)
		{
			LOGGER.log(Level.WARNING, "Exception while adding OrgDomain {0} and exception {1}", new Object[] { orgDomain, e });
			throw e;
		}
		catch(ResourceException ex)
		{
			LOGGER.log(Level.WARNING, "Exception while adding OrgDomain {0} and exception {1}", new Object[] { orgDomain, ex });
			return null;
		}
	}
	
	@Override
	public List<OrgDomain> getAllPortalOrgDomains(String zaaid) throws IAMException
	{
		// No validation; zaaid must parse as a long.
		return Util.ORGAPI.getAllOrgDomain(Long.parseLong(zaaid));
	}
	
	public boolean deletePortalOrgDomain(String zaaid, String domainName) throws IAMException
	{
		if (!IAMUtil.isValidExternalDomainName(domainName))
        {
            throw new IAMException(IAMException.IAMErrorCode.O104);
        }
		
		// Only the domain-name format is checked before the delete.
		return Util.ORGAPI.deleteOrgDomain(Long.parseLong(zaaid), domainName);
	}
	
	/**
	 * Starts a merge-preview job between two app-account portals and returns its id; CP119 for any
	 * other model. CP122 while a preview job for the destination is still INITED. CP120 when the
	 * source has more users than preview.user.threshold (default 10000). The job data is stored as
	 * an INITED schedule record on the destination account and the job id is cached against the
	 * destination zaid before the job is queued.
	 */
	public long initPortalMergeConflictData(int srcOrgType,String srcPortalId, int destOrgType, String destPortalId, String serviceName) throws IAMException
	{
		try
		{
			ClientPortalUtil.checkServiceAuthorisedForPortalMerge(destOrgType);
			
			Map<String, Object> srcMap = ClientPortalUtil.validateIAM2APIPortal(srcOrgType, srcPortalId);
			AccountsProto.Account srcAccount = (AccountsProto.Account) srcMap.get("account");
			if(!(Boolean) srcMap.get("isZaaidModel"))
					throw new IAMException(IAMException.IAMErrorCode.CP119);
			
			Map<String, Object> destMap = ClientPortalUtil.validateIAM2APIPortal(destOrgType, destPortalId);
			AccountsProto.Account destAccount = (AccountsProto.Account) destMap.get("account");
			if(!(Boolean) destMap.get("isZaaidModel"))
				throw new IAMException(IAMException.IAMErrorCode.CP119);
			
			String destZaid=destAccount.getZaid();
			Criteria criteria = new Criteria(Accounts.RESOURCE.ACCOUNTSCHEDULEDETAILS.SCHEDULER_TYPE, AccountsInternalConst.PortalSchedulerType.PORTAL_MERGE_PREVIEW.getType())
					.and(Accounts.RESOURCE.ACCOUNTSCHEDULEDETAILS.STATUS, AccountsInternalConst.SheduledJobStatus.INITED.getValue());
			AccountsProto.Account.AccountScheduleDetails scheduleDetails = (AccountsProto.Account.AccountScheduleDetails) RestProtoUtil.GET(Accounts.getAccountScheduleDetailsURI(destZaid).getQueryString().setCriteria(criteria).build());
			
			if (scheduleDetails != null)
				throw new IAMException(IAMException.IAMErrorCode.CP122);
			
			String sourceZaid=srcAccount.getZaid();
			
			int srcUserCount = (int) RestProtoUtil.COUNT(Accounts.getUserURI(sourceZaid));
			int userLimit = Integer.parseInt(AccountsConfiguration.getConfiguration("preview.user.threshold","10000"));
			
			if (srcUserCount > userLimit)
				throw new IAMException(IAMException.IAMErrorCode.CP120);
			
			long jobId = UniqueIDGenerator.getNextLongID();
			JSONObject operationData = new JSONObject();
			operationData.put("srcZaid", sourceZaid);
			operationData.put("srcZaaid", srcPortalId);
			operationData.put("srcOrgType", srcOrgType);
			operationData.put("srcUserCount", srcUserCount);
			operationData.put("destZaid", destZaid);
			operationData.put("destZaaid", destPortalId);
			operationData.put("destOrgType", destOrgType);
			operationData.put("serviceName", serviceName);
			ByteString opData = ByteString.copyFromUtf8(operationData.toString());

			// Maps the job id to the destination zaid in the CLIENT cache.
			Util.cacheInternalAPI.upsert(MemCacheConstants.CLIENT, MemCacheConstants.getZaidJobIdKey(jobId), destZaid);
			RestProtoUtil.POST(Accounts.getAccountScheduleDetailsURI(destZaid), 
					AccountsProto.Account.AccountScheduleDetails.newBuilder().setJobid(String.valueOf(jobId)).setOperationData(opData).setStatus(AccountsInternalConst.SheduledJobStatus.INITED.getValue()).setSchedulerType(AccountsInternalConst.PortalSchedulerType.PORTAL_MERGE_PREVIEW.getType()).build());

			OneTimeJob.add("PortalMergePreview", PortalMergePreviewJob.class, jobId, "client");
			return jobId;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception occured while valiating portal merge",e);
			if (e instanceof IAMException)
		    {
				throw (IAMException) e;
		    }
			// Non-IAM exceptions become Z101 carrying their cause, not the exception itself.
			throw new IAMException(IAMException.IAMErrorCode.Z101, e.getCause());
		}
	}
	
	/**
	 * Same checks as the preview, plus more. cp.enable.portal.merge must be true. The source app
	 * account must not be named rebrand or be an ACCOUNTS service, else CP128. The destination
	 * must not already have an app account with the same app and screen name, else CP129. The user
	 * limit is portal.merge.user.threshold (default 10000, CP131). The merge job is queued the
	 * same way as the preview.
	 */
	public long mergePortals(int srcOrgType, String srcPortalId, int destOrgType,
			String destPortalId, String serviceName) throws IAMException
	{
		try
		{
			// portal merge stays disabled unless switched on in the configuration
			if(!"true".equals(AccountsConfiguration.getConfiguration("cp.enable.portal.merge", "false"))) {
				// Thrown inside the try, so the catch below turns it into Z101.
				throw new UnsupportedOperationException("Scheduler API is not Supported yet.");
			}
			
			ClientPortalUtil.checkServiceAuthorisedForPortalMerge(destOrgType); 

			Map<String, Object> srcMap = ClientPortalUtil.validateIAM2APIPortal(srcOrgType, srcPortalId);
			AccountsProto.Account srcAccount=(AccountsProto.Account)srcMap.get("account");
			if(!(Boolean) srcMap.get("isZaaidModel"))
					throw new IAMException(IAMException.IAMErrorCode.CP119);
			
			Map<String, Object> destMap = ClientPortalUtil.validateIAM2APIPortal(destOrgType, destPortalId);
			AccountsProto.Account destAccount = (AccountsProto.Account) destMap.get("account");
			if(!(Boolean) destMap.get("isZaaidModel"))
					throw new IAMException(IAMException.IAMErrorCode.CP119);
			
			String sourceZaid = srcAccount.getZaid();
			String destZaid = destAccount.getZaid();
			
			Criteria criteria = new Criteria(Accounts.RESOURCE.ACCOUNTSCHEDULEDETAILS.SCHEDULER_TYPE, AccountsInternalConst.PortalSchedulerType.PORTAL_MERGE.getType()).and(Accounts.RESOURCE.ACCOUNTSCHEDULEDETAILS.STATUS, AccountsInternalConst.SheduledJobStatus.INITED.getValue());
			AccountsProto.Account.AccountScheduleDetails scheduleDetails = (AccountsProto.Account.AccountScheduleDetails) RestProtoUtil.GET(Accounts.getAccountScheduleDetailsURI(destZaid).getQueryString().setCriteria(criteria).build());			
			if (scheduleDetails != null) {
				throw new IAMException(IAMException.IAMErrorCode.CP122);
			}
			
			// rebrand or accounts app accounts can't be merged, nor can one whose name already exists in the destination
			AccountsProto.Account.AppAccount appAccount = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(sourceZaid, srcPortalId));
			if(appAccount != null) {
				if("rebrand".equalsIgnoreCase(appAccount.getScreenName()) || 
					appAccount.getServiceType() == AccountsConstants.OrgType.ACCOUNTS.getType()){
					throw new IAMException(IAMException.IAMErrorCode.CP128);
				}
				
				AccountsProto.Account.AppAccount destAppAccount = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(destZaid).getQueryString().setCriteria(
						new Criteria(Accounts.RESOURCE.APPACCOUNT.APP_NAME, appAccount.getAppName()).and(new Criteria(Accounts.RESOURCE.APPACCOUNT.SCREEN_NAME, appAccount.getScreenName()))).build());
				if(destAppAccount!=null) {
					throw new IAMException(IAMException.IAMErrorCode.CP129);
				}
			}
			
			// total source user size check
			int srcUserCount = (int) RestProtoUtil.COUNT(Accounts.getUserURI(sourceZaid));
			int userLimit = Integer.parseInt(AccountsConfiguration.getConfiguration("portal.merge.user.threshold","10000"));
			if(srcUserCount > userLimit) {
				LOGGER.log(Level.SEVERE, "Maximum user limit exceed portal migration : {0}", new Object[]{srcPortalId});
				throw new IAMException(IAMException.IAMErrorCode.CP131);
			}
		
			long jobId = UniqueIDGenerator.getNextLongID();
			JSONObject operationData = new JSONObject();
			operationData.put("srcZaid", sourceZaid);
			operationData.put("srcZaaid", srcPortalId);
			operationData.put("srcOrgType", srcOrgType);
			operationData.put("srcUserCount", srcUserCount);
			operationData.put("destZaid", destZaid);
			operationData.put("destZaaid", destPortalId);
			operationData.put("destOrgType", destOrgType);
			operationData.put("serviceName", serviceName);
			ByteString opData = ByteString.copyFromUtf8(operationData.toString());

			Util.cacheInternalAPI.upsert(MemCacheConstants.CLIENT, MemCacheConstants.getZaidJobIdKey(jobId), destZaid);
			RestProtoUtil.POST(Accounts.getAccountScheduleDetailsURI(destZaid),
					AccountsProto.Account.AccountScheduleDetails.newBuilder().setJobid(String.valueOf(jobId)).setOperationData(opData).setStatus(AccountsInternalConst.SheduledJobStatus.INITED.getValue()).setSchedulerType(AccountsInternalConst.PortalSchedulerType.PORTAL_MERGE.getType()).build());

			OneTimeJob.addClientJob("PortalMerge", PortalMigrationJob.class, jobId, "client");
			return jobId;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while adding task to the queue", e);
			if (e instanceof IAMException)
		    {
				throw (IAMException) e;
		    }
			throw new IAMException(IAMException.IAMErrorCode.Z101, e.getCause());
		}
	}
	
	/**
	 * Stores a portal template under the DB name of the ClientPortalTemplate for templateValue;
	 * CP106 if unknown. SMS templates are allowed only for the current service named by
	 * OrgType.PHONEBRIDGE (CP111) and a portal with a mapped integration org id (CP110). For a
	 * portal that is not an app account, they go to its rebrand app account. The HTML must parse
	 * as a FreeMarker template (TPL012 for syntax errors, TPL001 otherwise) and pass the
	 * arithmetic-expression check.
	 */
	public boolean updateAppAccountTemplate(int orgType,String zaaid,int templateValue,AccountsProto.Account.AppAccount.Template template) throws IAMException {
		if(!ClientPortalUtil.isClientAccount(zaaid)){
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid); // without a zaid the portal is not migrated and the zaaid is used instead
		boolean isMigratedAcc = true;
		if (!Util.isValid(zaid)) {
			zaid = zaaid;
			isMigratedAcc = false;
		}
		AccountsConstants.ClientPortalTemplate tpl = AccountsConstants.ClientPortalTemplate.valueOfInt(templateValue);
		if(tpl == null) {
			throw new IAMException(IAMException.IAMErrorCode.CP106);
		}
		String serviceName = Util.getCurrentService() != null ? Util.getCurrentService().getServiceName() : null;
		if(template.getTemplateType()==AccountsInternalConst.Template.SMS.getTemplateType())	{
			if((!AccountsConstants.OrgType.PHONEBRIDGE.getServiceName().equalsIgnoreCase(serviceName))){
				throw new IAMException(IAMException.IAMErrorCode.CP111);
			}
			
			// check for phonebridge orgid mapping with portal
			String pbOrgId = Util.clientPortalAPI.getClientPortalConfiguration(zaaid, AccountsInternalConst.ClientPortalConfiguration.PHONEBRIDGE_ORGID_MAPPING.getConfigName());
			if(!Util.isValid(pbOrgId)) {
				throw new IAMException(IAMException.IAMErrorCode.CP110);
			}
			
			if(!isMigratedAcc) {
				zaaid = ClientPortalUtil.getRebrandAppAccountZAAID(orgType, zaid);
			}
		}
		
		boolean isBackwardCompatibilityTpls = 4 == tpl.getTemplateValue(); //for supporting backward compatibility
		if(isBackwardCompatibilityTpls && !isMigratedAcc && Util.isValid(serviceName)) {
			String regex = AccountsConfiguration.getConfiguration("zaid.model.tpl.update.services", "zohocreator|zohorecruit|zohoworkerly");
			// The service name is lowercased and must fully match the configured regex for the
			// template to go to the rebrand app account.
			if(Pattern.matches(regex, serviceName.toLowerCase())) {
				zaaid = ClientPortalUtil.getRebrandAppAccountZAAID(orgType, zaid);
			}
		}
		
		try {
			TemplateLoader.parseTemplate(template.getTemplateHtml());
		}catch(Exception e) {
			if(e instanceof ParseException) {
				throw new IAMException(IAMException.IAMErrorCode.TPL012, e);
			}
			LOGGER.log(Level.WARNING,"Exception occurred while parsing the freemarker template.",e);
			throw new IAMException(IAMException.IAMErrorCode.TPL001);
		}
		
		String tplName = tpl.getDbName();
		com.zoho.accounts.internal.util.Util.validateArithmeticExpressions(template.getTemplateHtml());
		// The incoming template is copied and its name is overwritten with the DB name, so the
		// stored name never comes from the caller.
		AccountsProto.Account.AppAccount.Template.Builder tplbuilder = AccountsProto.Account.AppAccount.Template.newBuilder().mergeFrom(template).setTemplateName(tplName);
		RestProtoUtil.POSTonPUT(Accounts.getTemplateURI(zaid, zaaid,tplName), tplbuilder.build());
		return true;
	}
	
	/**
	 * Deletes a template by the same key rules, with the same SMS checks. For a portal that is not
	 * an app account, a missing rebrand app account is logged and gives false.
	 */
	public boolean deleteAppAccountTemplate(int orgType,String zaaid,int templateValue) throws IAMException {
		if(!ClientPortalUtil.isClientAccount(zaaid)){
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		AccountsConstants.ClientPortalTemplate tpl = AccountsConstants.ClientPortalTemplate.valueOfInt(templateValue);
		if(tpl == null) {
			throw new IAMException(IAMException.IAMErrorCode.CP106);
		}
		
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid); // without a zaid the portal is not migrated and the zaaid is used instead
		boolean isMigratedAcc = true;
		if (!Util.isValid(zaid)) {
			zaid = zaaid;
			isMigratedAcc = false;
		}
		
		if(tpl.getTemplateType()==AccountsInternalConst.Template.SMS.getTemplateType()) {
			if((!AccountsConstants.OrgType.PHONEBRIDGE.getServiceName().equalsIgnoreCase(Util.getCurrentService() != null ? Util.getCurrentService().getServiceName() : null))){
				throw new IAMException(IAMException.IAMErrorCode.CP111);
			}
			
			// check for phonebridge orgid mapping with portal
			String pbOrgId = Util.clientPortalAPI.getClientPortalConfiguration(zaaid, AccountsInternalConst.ClientPortalConfiguration.PHONEBRIDGE_ORGID_MAPPING.getConfigName());
			if(!Util.isValid(pbOrgId)) {
				throw new IAMException(IAMException.IAMErrorCode.CP110);
			}
			if(!isMigratedAcc) {
				AppAccount rebrandApp = Util.appAccountVOAPI.getAppAccountByScreenName(orgType, Long.parseLong(zaid), "rebrand");
				if(rebrandApp == null) {
					LOGGER.log(Level.WARNING, "Rebrand Appaccount doesnot exist for the passed zaid");
					return false;
				}
				zaaid = rebrandApp.getZaaid();
			}
		}
		return RestProtoUtil.DELETE(Accounts.getTemplateURI(zaid, zaaid, tpl.getDbName()));	
	}

	/**
	 * Re-sends an invitation for an address already held by a user of the account, else U102, with
	 * the role's zarid. For an app-account portal the user must not already be a member, else
	 * AA128, unless orgType is listed in member.validation.skip; that mail carries the zaaid.
	 */
	public boolean resendInvitation(int orgType, String zaaid, String email, String roleName, TemplateMessageProto.TemplateMessage tm) throws IAMException
	{
		if (!IAMUtil.isValidEmailId(email))
		{
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, zaaid);

		String zaid = ((AccountsProto.Account) validatedMap.get("account")).getZaid();
		boolean isZaaidModel = (boolean) validatedMap.get("isZaaidModel");

		Pattern pattern = ClientPortalUtil.getPattern(ClientPortalUtil.ClientPortalPattern.SKIP_USER_CHECK_ORGTYPE_RESENDINVITATION_API.getConfigName());
		if (Util.isValid(pattern) && (!(pattern.matcher(String.valueOf(orgType))).matches()))
		{
			ClientPortalUtil.currentUserCheck();
		}

		String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
		ClientPortalUtil.validateTemplateMessage(appName, tm, SendMail.MailType.INVITE_PORTAL_ACCOUNT);
		AccountsProto.Account.User.UserEmail emailObj = RestProtoUtil.GET(Accounts.getUserEmailURI ( zaid, "_@DOUBLE_SLASH@", email ));
		if (emailObj == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U102); //NO I18N
		}
		if (!Util.isValid(roleName))
		{
			roleName = "User";
		}
		String zarid = ProtoUtil.getZarid(appName, roleName, false);
		if (zarid == null)
		{
			LOGGER.log(Level.WARNING, "The roleName not found {0}", new Object[]{roleName});
			throw new IAMException(IAMException.IAMErrorCode.AA105);
		}
		String zuid = emailObj.getParent().getZuid();
		if (isZaaidModel)
		{
			// Skip validating the user is already a member of the organization for the configured orgtypes
			String config = AccountsConfiguration.getConfiguration("member.validation.skip", "122,");
			boolean isMemberValidationSkipped = false;
			// Splitting "122," on commas gives one entry, since trailing empty strings are
			// dropped. A non-numeric entry throws NumberFormatException.
			String orgTypes[] = config.split(",");
			for ( String orgConfig : orgTypes )
			{
				if (orgType == Integer.parseInt(orgConfig))
				{
					isMemberValidationSkipped = true;
					break;
				}
			}
			if(!isMemberValidationSkipped)
			{
				AccountMember member = Util.appAccountVOAPI.getMember(orgType, Long.parseLong(zaaid), Long.parseLong(zuid));
				if (member != null)
				{
					throw new IAMException(IAMException.IAMErrorCode.AA128);
				}
			}
			ClientPortalUtil.sendInvitationMail(email, zaid, zuid, appName, tm, orgType ,zaaid, zarid,null);
			return true;
		}
		ClientPortalUtil.sendInvitationMail(email, zaid, zuid, appName, tm, orgType ,null, zarid,null);
		return true;
	}

	/**
	 * Upserts each key of the map as a rebrand attribute of the portal's app account. For a portal
	 * that is not an app account, the rebrand app account is used and created first if missing.
	 * Keys are written one by one, so a failure part way leaves the earlier keys stored.
	 */
	public boolean updateRebrandAttributes(int orgType, String zaaid, VOMap<String> rebrand) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		boolean isMigratedAcc = true;
		if (!Util.isValid(zaid))
		{
			zaid = zaaid;
			isMigratedAcc = false;
		}
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101); //NO I18N
		}
		if(!isMigratedAcc)
		{
			String screenName = "rebrand";
			AppAccount appAcc = Util.appAccountVOAPI.getAppAccountByScreenName(orgType, Long.parseLong(zaid), screenName);
			if(appAcc == null)
			{
				User user = IAMUtil.getCurrentUser();
				AppAccount appAccount = new AppAccount();
				appAccount.setZOID(Long.parseLong(zaid));
				appAccount.setOrgType(orgType);
				appAccount.setScreenName(screenName);
				if(Util.isValid(user))
				{
					appAccount.setCreatedBy(Long.parseLong(user.getZuid()));
				}
				AppAccountPortalAPIRestProtoImpl appAccPor = new AppAccountPortalAPIRestProtoImpl();
				zaaid = String.valueOf(appAccPor.addAppAccount(orgType, appAccount));
			}
			else
			{
				zaaid = appAcc.getZaaid();
			}
		}
		Set<String> keys = rebrand.keySet();
		for(String key:keys)
		{
			RestProtoUtil.POSTonPUT(Accounts.getRebrandURI(zaid, zaaid, key), AccountsProto.Account.AppAccount.Rebrand.newBuilder().setRebrandAttributeKey(key).setRebrandAttributeValue(rebrand.get(key)).build());
		}
		return true;
	}

	/**
	 * Configures JWT sign-in on the default policy id, setting only the fields present in the
	 * config. Request parameters are upserted one by one when a JWT configuration already exists,
	 * or embedded in the new record otherwise. JWT is then added to the default routing policy.
	 * Returns the portal's JWT auth path, for example /accounts/p/123/signin/jwt/auth for zaaid
	 * 123.
	 */
	public String enableJWTSignin(String zaaid, String displayName, AccountsProto.Account.AuthDomain.JWTConfiguration config, List<AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams> params) throws IAMException
	{
		ThreadLocalObjects.addToThreadLocal("APIWithoutType", true);
		Map<String, Object> portalDetails = ClientPortalUtil.validateIAM2APIPortal(-1, zaaid);

		String zaid = ((AccountsProto.Account) portalDetails.get("account")).getZaid();

		String jwtID = ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId();
		AccountsProto.Account.JWTAuthentication.Builder jwtBuilder = AccountsProto.Account.JWTAuthentication.newBuilder().setJwtId(jwtID).setDisplayName(displayName);
		if (config.hasLoginUrl())
		{
			jwtBuilder.setLoginUrl(config.getLoginUrl());
		}
		if (config.hasLogoutUrl())
		{
			jwtBuilder.setLogoutUrl(config.getLogoutUrl());
		}
		if (config.hasAlgorithm())
		{
			jwtBuilder.setAlgorithm(config.getAlgorithm());
		}
		if (config.hasKey())
		{
			jwtBuilder.setKey(config.getKey());
		}
		if (config.hasIsEnabled())
		{
			jwtBuilder.setIsEnabled(config.getIsEnabled());
		}

		if (params != null)
		{
			List<AccountsProto.Account.JWTAuthentication.JWTReqParam> reqParams = new ArrayList<>();
			for (AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams param : params)
			{
				reqParams.add(AccountsProto.Account.JWTAuthentication.JWTReqParam.newBuilder().setRequestType(param.getRequestType()).setParamName(param.getParamName()).setParamValue(param.getParamValue()).build());
			}
			// getJWTConfiguration returns null when no JWT authentication exists yet.
			if (Util.clientPortalAPI.getJWTConfiguration(zaaid) != null)
			{
				for (AccountsProto.Account.JWTAuthentication.JWTReqParam reqParam : reqParams)
				{
					RestProtoUtil.POSTonPUT(Accounts.getJWTReqParamURI(zaid, jwtID, reqParam.getParamName()), reqParam);
				}
			}
			else
			{
				jwtBuilder.addAllJWTReqParam(reqParams);
			}
		}
		RestProtoUtil.POSTonPUT(Accounts.getJWTAuthenticationURI(zaid, jwtID), jwtBuilder.build());
		updateDefaultRoutingPolicy(zaid, AccountsConstants.SignInPrimaryModes.JWT, true);
		return "/accounts/p/" + zaaid + "/signin/jwt/auth";
	}

	/**
	 * Drops JWT from the default routing policy before deleting the JWT authentication.
	 */
	public boolean disableJWTSignin(String zaaid) throws IAMException
	{
		ThreadLocalObjects.addToThreadLocal("APIWithoutType", true);
		Map<String, Object> portalDetails = ClientPortalUtil.validateIAM2APIPortal(-1, zaaid);

		String zaid = ((AccountsProto.Account) portalDetails.get("account")).getZaid();

		updateDefaultRoutingPolicy(zaid, AccountsConstants.SignInPrimaryModes.JWT, false);
		return RestProtoUtil.DELETE(Accounts.getJWTAuthenticationURI(zaid, ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId()));
	}

	/**
	 * Converts the default JWT authentication to the config form, with the algorithm as its
	 * numeric value in a string. Null when none exists.
	 */
	@Override
	public AccountsProto.Account.AuthDomain.JWTConfiguration getJWTConfiguration(String portalId) throws IAMException
	{
		ThreadLocalObjects.addToThreadLocal("APIWithoutType", true);
		Map<String, Object> portalDetails = ClientPortalUtil.validateIAM2APIPortal(-1, portalId);

		String zaid = ((AccountsProto.Account) portalDetails.get("account")).getZaid();
		JWTAuthentication jwtAuth = Util.routingPolicyAPI.getJWTAuthentication(zaid, ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId());
		if (jwtAuth != null)
		{
			return AccountsProto.Account.AuthDomain.JWTConfiguration.newBuilder()
					.setLoginUrl(jwtAuth.getLoginURL())
					.setLogoutUrl(jwtAuth.getLogoutURL())
					.setIsEnabled(jwtAuth.isEnabled())
					.setAlgorithm(String.valueOf(jwtAuth.getAlgorithm().getValue()))
					.build();
		}
		return null;
	}

	/**
	 * Request parameters of the JWT mode on the default policy, or null when there are none.
	 */
	public List<AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams> getJWTParams(String portalId) throws IAMException
	{
		ThreadLocalObjects.addToThreadLocal("APIWithoutType", true);
		Map<String, Object> portalDetails = ClientPortalUtil.validateIAM2APIPortal(-1, portalId);

		String zaid = ((AccountsProto.Account) portalDetails.get("account")).getZaid();
		List<RequestParameter> reqParams = Util.routingPolicyAPI.getAllRequestParameter(zaid, AccountsConstants.SignInPrimaryModes.JWT, ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId());
		if (reqParams != null)
		{
			List<AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams> jwtParams = new ArrayList<AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams>();
			for (RequestParameter param : reqParams)
			{
				jwtParams.add(AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams.newBuilder()
						.setRequestType(param.getRequestType().getValue())
						.setParamName(param.getParamName())
						.setParamValue(param.getParamValue())
						.build());
			}
			return jwtParams;
		}
		return null;
	}

	/**
	 * Reads one rebrand attribute. For a portal that is not an app account it comes from the
	 * rebrand app account, with AA103 when that does not exist. Null when the key is unset.
	 */
	@Override
	public String getRebrandAttributeValue(int orgType, String zaaid, String key)throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		boolean isMigratedAcc = true;
		if (!Util.isValid(zaid))
		{
			zaid = zaaid;
			isMigratedAcc = false;
		}
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101); //NO I18N
		}
		if(!isMigratedAcc)
		{
			AppAccount appAcc = Util.appAccountVOAPI.getAppAccountByScreenName(orgType, Long.parseLong(zaid), "rebrand");
			if(appAcc == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.AA103);
			}
			zaaid = appAcc.getZaaid();
		}
		AccountsProto.Account.AppAccount.Rebrand rebrandAttr =  RestProtoUtil.GET(Accounts.getRebrandURI ( zaid, zaaid, key ));
		if(Util.isValid(rebrandAttr))
		{
			return rebrandAttr.getRebrandAttributeValue();
		}
		return null;
	}

	/**
	 * Same resolution as getRebrandAttributeValue, then deletes the key and returns the DELETE
	 * result.
	 */
	public boolean deleteRebrandAttribute(int orgType, String zaaid, String key ) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		boolean isMigratedAcc = true;
		if (!Util.isValid(zaid))
		{
			zaid = zaaid;
			isMigratedAcc = false;
		}
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101); //NO I18N
		}
		if(!isMigratedAcc)
		{
			AppAccount appAcc = Util.appAccountVOAPI.getAppAccountByScreenName(orgType, Long.parseLong(zaid), "rebrand");
			if(appAcc == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.AA103);
			}
			zaaid = appAcc.getZaaid();
		}
		return RestProtoUtil.DELETE(Accounts.getRebrandURI ( zaid, zaaid, key ));
	}

	/**
	 * Sends an invitation without creating a user; the sign-up details travel in the mail data
	 * with isInvitation true. Unless the org type matches the skip pattern, the portal must have a
	 * service org under the converted org type (CP113). The current user must then be a member of
	 * that org and of the portal. U106 when the address already belongs to a user.
	 */
	public boolean inviteUser(int orgType, String zaaid, String roleName, String emailId, String firstName, String lastName, String displayName, String country, String language, String timezone, String ipAddress, String referrer, String userAgent, TemplateMessageProto.TemplateMessage tm) throws IAMException
	{
		if (!ClientPortalUtil.isClientAccount(zaaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}

		Pattern pattern = ClientPortalUtil.getPattern(ClientPortalUtil.ClientPortalPattern.SKIP_USER_CHECK_ORGTYPE_INVITEUSER_API.getConfigName());
		if (Util.isValid(pattern) && (!(pattern.matcher(String.valueOf(orgType))).matches()))
		{
			int parentOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
			if(parentOrgType == -1)
			{
				throw new IAMException(IAMException.IAMErrorCode.AA115);
			}
			Criteria subServiceCriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE, orgType);
			AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg = RestProtoUtil.GET( AccountsInternal.getServiceOrgURI(parentOrgType).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGZAID.ZAID, zaaid).and(subServiceCriteria)).build().addHeader(RESTConstants.HTTPHeader.IGNORE_DEFAULT_CRITERIA, "true"));
			if(serviceOrg == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.CP113);
			}
			ClientPortalUtil.currentUserMemberCheck(orgType, IAMUtil.getLong(serviceOrg.getZsoid()), IAMUtil.getLong(zaaid), true);
		}

		String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
		if(!Util.isValid(appName))
		{
			LOGGER.log(Level.WARNING,"App not found for the passed orgType {0}", new Object[]{orgType});
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}

		ClientPortalUtil.validateTemplateMessage(appName, tm, SendMail.MailType.INVITE_PORTAL_ACCOUNT);
		if(!Util.isValid(roleName))
		{
			roleName = "User";
		}
		String zarid = ProtoUtil.getZarid(appName, roleName, false);
		if(zarid == null)
		{
			LOGGER.log(Level.WARNING,"The roleName not found {0}", new Object[]{roleName});
			throw new IAMException(IAMException.IAMErrorCode.AA105);
		}
		boolean isMigratedAcc = false;
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(Util.isValid(zaid))
		{
			isMigratedAcc = true;
		}
		else
		{
			zaid = zaaid;
		}
		// getUserByEmail is given the resolved zaid rather than the zaaid.
		if(getUserByEmail(orgType, zaid, emailId)!=null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U106);
		}
		JSONObject dataJson = new JSONObject();
		dataJson.put("isInvitation", true);
		dataJson.put(AccountsConstants.DigestParams.FIRST_NAME.dbValue(), firstName);
		dataJson.put(AccountsConstants.DigestParams.LAST_NAME.dbValue(), lastName);
		dataJson.put(AccountsConstants.DigestParams.DISPLAY_NAME.dbValue(), displayName);
		dataJson.put(AccountsConstants.DigestParams.COUNTRY_CODE.dbValue(), country);
		dataJson.put(AccountsConstants.DigestParams.LANGUAGE.dbValue(), language);
		dataJson.put(AccountsConstants.DigestParams.TIMEZONE.dbValue(), timezone);
		dataJson.put(AccountsConstants.DigestParams.IP_ADDRESS.dbValue(), ipAddress);
		dataJson.put(AccountsConstants.DigestParams.REFERRER.dbValue(), referrer);
		dataJson.put(AccountsConstants.DigestParams.USER_AGENT.dbValue(), userAgent);
		if(isMigratedAcc)
		{
			ClientPortalUtil.sendInvitationMail(emailId, zaid, null, appName, tm, orgType , zaaid, zarid, dataJson);
		}
		else
		{
			ClientPortalUtil.sendInvitationMail(emailId, zaid, null, appName, tm, orgType , null, zarid, dataJson);
		}
		return true;
	}

	public String addUserWithMobileNumber(int orgType, String zaaid, String firstName, String lastName, String phoneNumber, String countryCode, String langCode, String roleName, String portalURL) throws IAMException
	{
		// SMS is sent unless send.sms.invite is exactly false. The configuration is read with
		// zaaid as given.
		AccountsProto.Account.AccountConfiguration conf = RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaaid, "send.sms.invite"));
		boolean sendSMS = true;
		if(conf != null && "false".equals(conf.getConfigValue())) //No i18n
		{
			sendSMS = false;
		}
		return addUserWithMobileNumber(orgType, zaaid, firstName, lastName, phoneNumber, countryCode, langCode,roleName, portalURL, sendSMS);
	}

	/**
	 * Creates a mobile user in the parent account and adds it as a member for an app-account
	 * portal. An invitation SMS is then queued, with $[PORTAL_URL] in its template replaced by
	 * portalURL. An org policy with a non-zero value for SMS operations or for configuring the
	 * primary mobile refuses the call with OP121 or OP116.
	 */
	public String addUserWithMobileNumber(int orgType, String zaaid, String firstName, String lastName, String phoneNumber, String countryCode, String langCode, String roleName, String portalURL, boolean sendSMS) throws IAMException
	{
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, zaaid);
		AccountsProto.Account account = ((AccountsProto.Account) validatedMap.get("account"));

		String zaid = account.getZaid();
		boolean isZaaidModel = (boolean) validatedMap.get("isZaaidModel");

		String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
		if (!Util.isValid(roleName))
		{
			roleName = "User";
		}

		OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(zaid));
		if(orgPolicy != null)
		{
			if(orgPolicy.getSmsOperationsAllowedRole() != 0)
			{
				throw new IAMException(IAMException.IAMErrorCode.OP121);
			}
			if(orgPolicy.getAllowConfigurePrimaryMobileNumber() != 0)
			{
				throw new IAMException(IAMException.IAMErrorCode.OP116);
			}
		}
		String zarid = ProtoUtil.getZarid(appName, roleName, false);
		if(!Util.isValid(zarid))
		{
			LOGGER.log(Level.WARNING,"The roleName not found {0}", new Object[]{roleName});
			throw new IAMException(IAMException.IAMErrorCode.AA105);
		}
		String zuid = ClientPortalUtil.addMobileUser(zaid, firstName, lastName, phoneNumber, countryCode, false, 0);
		if (isZaaidModel)
		{
			Util.appAccountVOAPI.addMember(orgType, Long.parseLong(zaaid), Long.parseLong(zuid), zarid);
		}
		if (sendSMS)
		{
			// The locale is built from langCode and countryCode, so en and IN give en_IN.
			String message = ClientPortalUtil.getPortalSMStemplate(AccountsInternalConst.MobileSMSUseCase.invite_portal_user, new Locale(langCode, countryCode), null, orgType, account.getAccountName());
			message = message.replace("$[PORTAL_URL]", portalURL);
			SMSQueue.enqueue(SMS.SMSType.notification_sms, zaaid, zuid, phoneNumber, countryCode, langCode, null, null, message, AccountsInternalConst.MobileSMSUseCase.invite_portal_user, null);
		}
		return zuid;
	}

	/**
	 * Replaces a user's mobile with a new unverified primary recovery number and moves the mobile
	 * screen name. The old number is deleted, the user's all-domain tokens and other sessions are
	 * cleared, and an SMS to the new number is queued when asked. Returns false for an invalid
	 * new-number format or an empty old number. PH105 when the old number is not the user's or the
	 * new one is invalid for countryCode.
	 */
	public boolean updateUserMobile(int type, String zaaid, String zuid, String oldMobileNum, String newMobileNumber, String countryCode, String langCode,
										String portalURL, boolean sendSMS) throws IAMException
	{
		Map<String, Object> accountMap = com.zoho.accounts.internal.util.ClientPortalUtil.validateIAM2APIPortal(type, zaaid);
		AccountsProto.Account account = (AccountsProto.Account) accountMap.get("account");
		String zaid = account.getZaid();
		User user = Util.clientPortalAPI.getUserByZuid(type, zaaid, zuid);
		if (user == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		if (!com.zoho.accounts.internal.util.Util.isValidPhoneNumber(newMobileNumber) || !Util.isValid(oldMobileNum))
		{
			return false;
		}
		if (!Util.isUserAllowedByOrgPolicy(user, OrgPolicy.Policy.ALLOW_SMS_OPERATIONS.getName()))
		{
			throw new IAMException(IAMException.IAMErrorCode.OP121);
		}
		if (!Util.isUserAllowedByOrgPolicy(user, OrgPolicy.Policy.ALLOW_CONFIGURE_PRIMARY_MOBILE_NUMBER.getName()))
		{
			throw new IAMException(IAMException.IAMErrorCode.OP117);
		}
		AccountsProto.Account.User.UserMobile prevUserMobile = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(zaid, zuid, oldMobileNum));
		// Characters other than digits and dots are removed before validation and storage, as in
		// the mobile addUser.
		newMobileNumber = newMobileNumber.replaceAll("[^\\d.]", "");	//No I18N
		if(prevUserMobile == null || !PhoneUtil.isValidNumber(newMobileNumber, countryCode.toUpperCase())) {
			throw new IAMException(IAMException.IAMErrorCode.PH105);
		}
		AccountsProto.Account.User.UserMobile.Builder userMobile = AccountsProto.Account.User.UserMobile.newBuilder()
		 														.setMobile(newMobileNumber)
		 														.setCountryCode(countryCode.toUpperCase())
		 														.setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue())
		 														.setIsPrimary(true)
		 														.setIsVerified(false);
		RestProtoUtil.POSTonPUT(Accounts.getUserMobileURI(zaid, zuid, newMobileNumber), userMobile.build());
		String newMobileScreenName = UserPhone.formatToIAMMobile(String.valueOf(SMSUtil.getISDCode(countryCode)), newMobileNumber);
		RestProtoUtil.POSTonPUT(Accounts.getMobileScreenNameURI(zaid, zuid, newMobileScreenName), AccountsProto.Account.User.MobileScreenName.newBuilder().setMobileScreenName(newMobileScreenName).setUserMobileStatus(0).build());
		// The old screen name is built from the stored country code of the old mobile, not from
		// countryCode.
		String oldMobileScreenName = UserPhone.formatToIAMMobile(String.valueOf(SMSUtil.getISDCode(prevUserMobile.getCountryCode())), oldMobileNum);
		RestProtoUtil.DELETE(Accounts.getMobileScreenNameURI(zaid, zuid, oldMobileScreenName));
		RestProtoUtil.DELETE(Accounts.getUserMobileURI(zaid, zuid, oldMobileNum));
		RestProtoUtil.DELETE(Accounts.getUserAllDomainsTokenURI(zaid, zuid));
		OAuth2Util.removeOtherSessions(user, null, null, true, false, false, true);
		if (sendSMS)
		{
			String message = ClientPortalUtil.getPortalSMStemplate(AccountsInternalConst.MobileSMSUseCase.update_portal_user_mobile, new Locale(langCode, countryCode), null, type, account.getAccountName());
	        message = message.replace("$[PORTAL_URL]", portalURL);
			SMSQueue.enqueue(SMS.SMSType.notification_sms, zaaid, zuid, newMobileNumber, countryCode, langCode, null, null, message, AccountsInternalConst.MobileSMSUseCase.update_portal_user_mobile, user);
		}
		return true;
	}

	/**
	 * Queues the invitation SMS again to an existing mobile of the user, this time as a
	 * verification SMS. PH105 when the mobile is not the user's.
	 */
	public void resendSignupSMS(int type, String zaaid, String zuid, String mobileNum, String countryCode, String langCode,
									String portalURL) throws IAMException
	{
		Map<String, Object> accountMap = ClientPortalUtil.validateIAM2APIPortal(type, zaaid);
		AccountsProto.Account account = (AccountsProto.Account) accountMap.get("account");
		String zaid = account.getZaid();
		AccountsProto.Account.User.UserMobile userMobile = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(zaid, zuid, mobileNum));
		if (!Util.isValid(userMobile))
		{
			throw new IAMException(IAMException.IAMErrorCode.PH105);
		}
		String message = ClientPortalUtil.getPortalSMStemplate(AccountsInternalConst.MobileSMSUseCase.invite_portal_user, new Locale(langCode, countryCode), null, type, account.getAccountName());
		message = message.replace("$[PORTAL_URL]", portalURL);
		SMSQueue.enqueue(SMS.SMSType.verification_sms, zaaid, zuid, mobileNum, countryCode, langCode, null, null, message, AccountsInternalConst.MobileSMSUseCase.invite_portal_user, null);
	}

	/**
	 * Replaces the shared JWT key of a client portal OAuth client, after checking the current key.
	 * 
	 * @param clientId OAuth client ID
	 * @param oldJwtSecret Current shared key
	 * @return The newly generated shared key
	 * @throws IAMException On unknown client, unsupported client type or wrong current key
	 */
	public String regenerateJWTSecret(String clientId, String oldJwtSecret) throws IAMException
	{
		// The client's app group is the portal zaid. OA105 when the client is missing or the group
		// is not a client account. OA108 for other client types. JWT101 when the stored shared key
		// is absent or differs from the given one.
		String zaid = OAuth2Util.getOAuthGroupForClientID(clientId);
		OAuthResourceProto.OAuthAppGroup.OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(zaid, clientId, false);
		if (client != null && ClientPortalUtil.isClientAccount(zaid))
		{
			if (client.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.CLIENTPORTAL_APP_JWT_LOGIN.getType()
					|| client.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNAL_CLIENTPORTAL_REMOTE_CLIENTOAUTH.getType())
			{
				try
				{
					String oldKey = OAuth2Util.getClientPropertyValue(client, AccountsInternalConst.OAuthClientPropertiesConstants.CLIENT_SHARED_KEY.getOAuthClientProperty());
					if (oldKey == null || !oldKey.equals(oldJwtSecret))
					{
						throw new IAMException(IAMException.IAMErrorCode.JWT101);
					}
					String jkey = MailUtil.Generator.AppPassword.generate(40);
					RestProtoUtil.PUT(OAuthResource.getOAuthClientPropertiesURI(zaid, clientId, AccountsInternalConst.OAuthClientPropertiesConstants.CLIENT_SHARED_KEY.getOAuthClientProperty()),
							OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties.newBuilder().setPropValue(jkey).build());
					return jkey;
				}
				catch (IAMException e)
				{
					LOGGER.log(Level.WARNING, "Exception occured while regerating JWT Secret: {0}", new Object[] {e}); //No I18N
					throw e;
				}
			}
			throw new IAMException(IAMException.IAMErrorCode.OA108);
		}
		throw new IAMException(IAMException.IAMErrorCode.OA105);
	}

	/**
	 * Creates the default auth domain on the parent zaid when it is missing, then updates the
	 * policy through authDomainAPI using zaaid as given. A ResourceException gives false.
	 */
	public boolean updateAuthDomainPolicy(int type, String zaaid, String policyName, String policyValue) throws IAMException
	{
		Map<String, Object> accountMap = ClientPortalUtil.validateIAM2APIPortal(type, zaaid);
		AccountsProto.Account account = (AccountsProto.Account) accountMap.get("account");
		String zaid = account.getZaid();
		AccountsProto.Account.AuthDomain authDomain = (AccountsProto.Account.AuthDomain) RestProtoUtil.GET(Accounts.getAuthDomainURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME));
		if (authDomain == null)
		{
			// create the default auth domain before storing the policy
			String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(type);
			Util.authDomainAPI.addAuthDomain(Long.parseLong(zaid), AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME, appName, null, null);
		}
		try
		{
			return Util.authDomainAPI.updateAuthDomainPolicy(Long.parseLong(zaaid), AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME, policyName, policyValue);
		}
		catch (ResourceException e)
		{
			LOGGER.log(Level.SEVERE, "Exception while updating AuthDomain Policy", e); //No I18N
			return false;
		}
	}

	public boolean deleteAuthDomainPolicy(int type, String zaaid, String policyName) throws IAMException
	{
		// Validates the portal, then deletes by zaaid as given.
		ClientPortalUtil.validateIAM2APIPortal(type, zaaid);
		return Util.authDomainAPI.deleteAuthDomainPolicy(Long.parseLong(zaaid), AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME, policyName, null);
	}

	public Map<String, String> getAuthDomainPolicies(int type, String zaaid) throws IAMException
	{
		// Checks only that zaaid is a client account before reading by it.
		if (!ClientPortalUtil.isClientAccount(zaaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		return Util.authDomainAPI.getAuthDomainPolicyValue(Long.parseLong(zaaid), AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME);
	}

	public boolean updateUserProfile(int type, String zaaid, String zuid, String firstName, String lastName, String displayName, int gender,
										String countryCode, String language, long dateOfBirth) throws IAMException
	{
		// Leaves the time zone unchanged.
		return updateUserProfile(type, zaaid, zuid, firstName, lastName, displayName, gender, countryCode, language, dateOfBirth, null);
	}

	/**
	 * Updates the given profile fields of a portal user. Null values, -1 for gender and -1 for date of birth leave the field unchanged.
	 */
	public boolean updateUserProfile(int type, String zaaid, String zuid, String firstName, String lastName, String displayName, int gender,
										String countryCode, String language, long dateOfBirth, String timeZone) throws IAMException
	{
		if (!ClientPortalUtil.isClientAccount(zaaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if (!Util.isValid(zaid))
		{
			zaid = zaaid;
		}
		AccountsProto.Account.User.Builder user = AccountsProto.Account.User.newBuilder();
		// First name, country and language are skipped when empty, while an empty last or display
		// name is written.
		if (Util.isValid(firstName))
		{
			user.setFirstName(firstName);
		}
		if (lastName != null)
		{
			user.setLastName(lastName);
		}
		if (displayName != null)
		{
			user.setDisplayName(displayName);
		}
		if (gender != -1)
		{
			user.setGender(ProtoConverterUtil.getUserGender(gender));
		}
		if (Util.isValid(countryCode))
		{
			user.setCountryCode(countryCode);
		}
		if (Util.isValid(language))
		{
			user.setLanguageCode(language);
		}
		if (dateOfBirth != -1L)
		{
			user.setDateOfBirth(dateOfBirth);
		}
		// For example, Asia/Kolkata passes and Asia/Nowhere gives U165.
		if (IAMUtil.isValid(timeZone))
		{
			// unknown zone IDs fall back to GMT, so the ID differs from the input
			if (!TimeZone.getTimeZone(timeZone).getID().equals(timeZone))
			{
				throw new IAMException(IAMException.IAMErrorCode.U165);
			}
			user.setTimezone(timeZone);
		}
		RestProtoUtil.PUT(Accounts.getUserURI(zaid, zuid), user.build());
		return true;
	}
	
	/**
	 * This method is used to add the SAML config details in AAA and default routing policy.
	 * 
	 * @param type Portal type
	 * @param zaaid Portal ZAAID
	 * @param samlLoginURL SAML Login URL
	 * @param samlLogoutURL SAML Logout URL
	 * @param publicKey SAML Public Key
	 * @param issuer SAML Issuer
	 * @param jitAttributes JIT attributes
	 * @param SAMLAttributes SAML Attributes
	 * @return True if the SAML configuration is saved successfully
	 * @throws IAMException IAM Error
	 */
	public boolean addClientSAMLAuthForZAAID(int type, String zaaid, String samlLoginURL, String samlLogoutURL, String publicKey, String algorithm,  
											 String issuer, JSONObject jitAttributes, JSONObject SAMLAttributes) throws IAMException
	{
		// Upserts the portal's default SAML authentication with the advanced-config flag. Only the
		// given login URL, logout URL, public key and issuer are set, plus the signing flag when
		// SAMLAttributes has it. JIT field names must be known to SAMLJITAttribute.FIELD_NAME,
		// else CP140, and are tied to the AaaServer service id. SAML is then added to the default
		// routing policy. IAMExceptions propagate; other failures give false.
		Map<String, Object> portalDetails = ClientPortalUtil.validateIAM2APIPortal(type, zaaid);
		String zaid = ((AccountsProto.Account) portalDetails.get("account")).getZaid();
		String defaultID;
		try 
		{
			AccountsProto.Account.SAMLAuthentication.Builder samlBuilder = AccountsProto.Account.SAMLAuthentication.newBuilder().setSamlId(ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId()).setIsNewSamlConfig(SAMLConstants.SAMLConfigType.WITH_ADVANCE_CONFIG.getValue());
			if(Util.isValid(samlLoginURL))
			{
				samlBuilder.setLoginUrl(samlLoginURL);
			}
			if(Util.isValid(samlLogoutURL))
			{
				samlBuilder.setLogoutUrl(samlLogoutURL);
			}
			if(Util.isValid(publicKey))
			{
				samlBuilder.setPublicKey(publicKey);
			}
			if(Util.isValid(issuer))
		    {
				samlBuilder.setIssuer(issuer);
			}
			defaultID = ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId();
			List<AccountsProto.Account.SAMLAuthentication.SAMLAttribute> attributeList = null;
			if(Util.isValid(jitAttributes)) 
			{
				attributeList = new ArrayList<>();
				String appID = String.valueOf(IAMProxy._getIAMInstance().getServiceAPI().getService("AaaServer").getServiceId()); //No I18N
				for(String key : jitAttributes.keySet())
				{
					if(SAMLJITAttribute.FIELD_NAME.valueOfString(key) == null) {
						throw new IAMException(IAMException.IAMErrorCode.CP140);
					}
					AccountsProto.Account.SAMLAuthentication.SAMLAttribute attribute = AccountsProto.Account.SAMLAuthentication.SAMLAttribute.newBuilder().setAppId(appID).setFieldName(key).setAttributeName(jitAttributes.getString(key)).build();
	                attributeList.add(attribute);
				}
				// With SAML already present, attributes are upserted separately; otherwise they
				// are embedded in the new record.
				if(Util.clientPortalAPI.getClientSAMLAuthConfigForZAAID(zaaid) != null)
				{
					for(AccountsProto.Account.SAMLAuthentication.SAMLAttribute attribute : attributeList)
		            {
						RestProtoUtil.POSTonPUT(Accounts.getSAMLAttributeURI(zaid, defaultID, String.valueOf(appID)), attribute);
		            }
				}
				else
				{
					samlBuilder.addAllSAMLAttribute(attributeList);
				}
			}
			if(Util.isValid(SAMLAttributes) && SAMLAttributes.has(AccountsConstants.SAMLAttributes.ENABLE_SIGNATURE.getAttributeName()))
			{
				samlBuilder.setIsSignEnabled(SAMLAttributes.getBoolean(AccountsConstants.SAMLAttributes.ENABLE_SIGNATURE.getAttributeName()));
			}
			RestProtoUtil.POSTonPUT(Accounts.getSAMLAuthenticationURI(zaid, defaultID), samlBuilder.build());
			updateDefaultRoutingPolicy(zaid, AccountsConstants.SignInPrimaryModes.SAML, true);
		} 
		catch (IAMException e)
		{
			LOGGER.log(Level.WARNING, "Exception while updating saml configurations", e); //No I18N
			throw e;
		}
		catch (Exception e1)
		{
			LOGGER.log(Level.WARNING, "Exception while updating saml configurations", e1); //No I18N
			return false;
		}
		return true;
	}
	
	/**
	 * This method is used to add/remove a sign-in primary mode in the default routing policy of the account
	 * @param zaid
	 * @param signinMode
	 * @param isAllow
	 * @throws IAMException
	 */
	private void updateDefaultRoutingPolicy(String zaid, AccountsConstants.SignInPrimaryModes signinMode,
			boolean isAllow) throws IAMException
	{
		// Adds or removes signinMode in the DEFAULT routing policy, first folding in the modes of
		// any OLD_SAML policy. When adding, SAML and JWT modes point at the default policy id.
		// When removing, every folded mode is removed as well. The policy is updated if it exists,
		// else created with the DEFAULT display name.
		String oldSAMLID = ConditionalPolicy.DefaultPolicy.OLD_SAML.getPolicyId();
		RoutingPolicy oldSAML = Util.routingPolicyAPI.getRoutingPolicy(zaid, oldSAMLID);
		//migrating data from the OLD_SAML policy to the DEFAULT policy
        String defaultID = ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId();
        
        List<AccountsConstants.SignInPrimaryModes> modes = new ArrayList<>();
        if(oldSAML != null)
        {
        	modes.addAll(oldSAML.getEnforcedSigninPrimaryModes());
        }
		if(!modes.contains(signinMode))
		{
			modes.add(signinMode);
		}
        RoutingPolicy policy = new RoutingPolicy();
        if(isAllow)
        {
        	policy.setPrimaryModes(modes, modes.contains(AccountsConstants.SignInPrimaryModes.SAML) ? new String[] {defaultID} : null, modes.contains(AccountsConstants.SignInPrimaryModes.JWT) ? new String[] {defaultID} : null, null);            
        }
        else
        {
        	policy.removePrimaryModes(modes);
        }
        policy.setDisplayName(ConditionalPolicy.DefaultPolicy.DEFAULT.name());
        RoutingPolicy defaultPolicy = Util.routingPolicyAPI.getRoutingPolicy(zaid, defaultID);
        if(defaultPolicy != null)
        {
        	Util.routingPolicyAPI.updateRoutingPolicy(zaid, defaultID, policy, null, null);
        }
        else
        {
        	Util.routingPolicyAPI.addRoutingPolicy(zaid, policy, null);
        }
        if(oldSAML!=null)
        {
        	//deleting the OLD_SAML policy
        	Util.routingPolicyAPI.deleteRoutingPolicy(zaid, oldSAMLID);
        }
	}
	
	/**
	 * This method is used to add the SAML config details in AAA and default routing policy.
	 * 
	 * @param type Portal type
	 * @param zaaid Portal ZAAID
	 * @param samlLoginURL SAML Login URL
	 * @param samlLogoutURL SAML Logout URL
	 * @param publicKey SAML Public Key
	 * @param issuer SAML Issuer
	 * @param jitAttributes JIT attributes
	 * @param SAMLAttributes SAML Attributes
	 * @return True if the SAML configuration is saved successfully
	 * @throws IAMException IAM Error
	 */
	public boolean updateClientSAMLAuthForZAAID(int type, String zaaid, String samlLoginURL, String samlLogoutURL,
												String publicKey, String algorithm, String issuer, JSONObject jitAttributes,
												JSONObject SAMLAttributes) throws IAMException
	{
		// Same write as adding.
		return addClientSAMLAuthForZAAID(type, zaaid, samlLoginURL, samlLogoutURL, publicKey, algorithm, issuer, jitAttributes, SAMLAttributes);
	}
	
	/**
	 * Update Portal MFA Policies
	 * @param orgType Org Type
	 * @param zaaidOrZsoid ZAAID/ZSOID of org
	 * @param portalId Portal ID
	 * @param preferences MFA Preference
	 * @param status MFA status
	 * @return <code>true</code> if updated successfully
	 * @throws IAMException On invalid params
	 */
	public boolean updatePortalMFAPolicy(int orgType, String zaaidOrZsoid, String portalId, List<AccountsConstants.ClientPortalMFAPreference> preferences, boolean status) throws IAMException
	{
		// Trust MFA session validity -1.
		return updatePortalMFAPolicy(orgType, zaaidOrZsoid, portalId, preferences, status, -1);
	}
    /**
     * update the Orgs MFA Policy for client portals
     *
     * @param orgType
     * @param zaaidOrZsoid
     * @param portalId
     * @param preference
     * @param status
     * @param trustMFASessionValidity
     * @return
     * @throws IAMException
     */
    public boolean updatePortalMFAPolicy(int orgType, String zaaidOrZsoid, String portalId, List<AccountsConstants.ClientPortalMFAPreference> preference, boolean status, int trustMFASessionValidity) throws IAMException {
        // Enabling needs SMS integration when SMS is requested (CP115) and a trust validity from
        // -1 to 180 (CP139). It then creates the default auth domain with the policy, adds the
        // policy to an existing domain, or appends the requested modes missing from the stored
        // list. Disabling needs each mode to be present (MFA103), removes them, and deletes the
        // policy when none remain.
        try{
            Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
            AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
            String zaid = account.getZaid();
            if(preference == null){
                throw new IAMException(IAMException.IAMErrorCode.MFA101);
            }
            ClientPortalUtil.currentUserMemberCheck(orgType, Util.getLong(zaaidOrZsoid), Util.getLong(portalId), true);
            //enable mfa policy
            if (status) {
                if(preference.contains(AccountsConstants.ClientPortalMFAPreference.SMS) && !ClientPortalUtil.isSmsIntegrationEnabled(portalId)){
                    throw new IAMException(IAMException.IAMErrorCode.CP115);
                }
                // validating the trust mfa session validity range.
                //Providing Auth Domain name in Query param will return the actual data if it exist,
                if(trustMFASessionValidity > 180 || trustMFASessionValidity < -1){
                    throw new IAMException(IAMException.IAMErrorCode.CP139);
                }
                AccountsProto.Account.AuthDomain.MFAPolicy.Builder mfaPolicyBuilder = AccountsProto.Account.AuthDomain.MFAPolicy.newBuilder();
                mfaPolicyBuilder.setTrustMfaSessionValidity(trustMFASessionValidity);
                AccountsProto.Account.AuthDomain authDomain = (AccountsProto.Account.AuthDomain) RestProtoUtil.GET(Accounts.getAuthDomainURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).addSubResource(Accounts.RESOURCE.MFAPOLICY.table()));
                // Modes are stored as their numeric preference values joined by commas, so values
                // 2 and 5 give "2,5".
                String preferencesToInclude = preference.stream().map(AccountsConstants.ClientPortalMFAPreference::getMFAPreference)
                        .map(String::valueOf).collect(Collectors.joining(","));
                if(authDomain == null){
                    // Create the authentication domain and add the mfa policy to it
                    RestProtoUtil.POST(Accounts.getAuthDomainURI(zaid) ,AccountsProto.Account.AuthDomain.newBuilder().setDomainName(AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).setMFAPolicy(mfaPolicyBuilder.setAllowedModes(preferencesToInclude).setEnable(1)).build());
                    return true;
                }

                AccountsProto.Account.AuthDomain.MFAPolicy mfaPolicy = authDomain.hasMFAPolicy() ? authDomain.getMFAPolicy() : null;
                if(!IAMUtil.isValid(mfaPolicy)){
                    RestProtoUtil.POST(Accounts.getMFAPolicyURI(zaid,AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME), mfaPolicyBuilder.setAllowedModes(preferencesToInclude).setEnable(1).build());
                    return true;
                }
                String existingAllowedModes = mfaPolicy.getAllowedModes();
                StringBuilder allowedModes = new StringBuilder();
                if (existingAllowedModes != null) {
                    // Check for every mode in the passed preferences.
                    // if the mode is not present in the allowed mode then only adding it to the allowed modes.
                    for(AccountsConstants.ClientPortalMFAPreference mode : preference){
                        // If the Mode is already configured then Skipping the mode.
                        if(existingAllowedModes.contains(""+mode.getMFAPreference())){
                            continue;
                        }
                        allowedModes.append(mode.getMFAPreference()).append(",");
                    }
                    if (IAMUtil.isValid(allowedModes.toString())) {
                        // Missing modes are appended after a comma, each with a trailing comma:
                        // stored "2" plus 5 gives "2,5,".
                        mfaPolicyBuilder.setAllowedModes(existingAllowedModes + "," + allowedModes.toString());
                    }
                }
                mfaPolicyBuilder.setEnable(1);
                RestProtoUtil.PUT(Accounts.getMFAPolicyURI(zaid,AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME), mfaPolicyBuilder.build());
                return true;
            } else {
                //disable mfa policy
                AccountsProto.Account.AuthDomain.MFAPolicy mfaPolicy = Util.authDomainAPI.getMFAPolicy(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME);
                if (mfaPolicy == null) {
                    throw new IAMException(IAMException.IAMErrorCode.MFA103);
                }
                for(AccountsConstants.ClientPortalMFAPreference mode : preference){
                    // If the Mode is not configured then throwing error
                    if(!mfaPolicy.getAllowedModes().contains(""+mode.getMFAPreference())){
                        throw new IAMException(IAMException.IAMErrorCode.MFA103);
                    }
                }
                StringBuilder allowedModes = new StringBuilder();
                String[] existingAllowedModes = mfaPolicy.getAllowedModes().split(",");
                String preferencesToExclude =preference.stream().map(AccountsConstants.ClientPortalMFAPreference::getMFAPreference)
                        .map(String::valueOf).collect(Collectors.joining(","));
                // Each stored mode is kept unless it occurs in the joined exclusion string, and
                // kept modes end with a comma: "2,5" without 5 gives "2,".
                for(String allowedMode : existingAllowedModes){
                    if(!preferencesToExclude.contains(allowedMode)) {
                        allowedModes.append(allowedMode).append(",");
                    }
                }
                // An empty remainder deletes the policy rather than storing an empty list.
                if (!IAMUtil.isValid(allowedModes.toString())) {
                    RestProtoUtil.DELETE(Accounts.getMFAPolicyURI(zaid,AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME));
                    return true;
                }
                RestProtoUtil.PUT(Accounts.getMFAPolicyURI(zaid,AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME), AccountsProto.Account.AuthDomain.MFAPolicy.newBuilder().setAllowedModes(allowedModes.toString()).build());
                return true;
            }
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "Exception occured while updating portal mfa policy", e);
            throw e;
        }
    }
    /**
     * disable user mfa preference by orgAdmin by admin
     *
     * @param orgType
     * @param zaaidOrzsoid
     * @param portalId
     * @param userId
     * @param preference
     * @return
     * @throws IAMException
     */

    public boolean resetUserMFAPreferenceByAdmin(int orgType, String zaaidOrzsoid, String portalId, String userId, List<AccountsConstants.ClientPortalMFAPreference> preference) throws IAMException {
        // Handles each mode in turn. For TOTP, the user's TOTP secret keys are deleted. For SMS,
        // the user's TFA-mode mobiles are examined: the one equal to the user's mobile screen name
        // goes back to a recovery number and the others are deleted. Finally the user's TFA status
        // is set to 0 and the preferred option to -1. U101 for a user outside the portal, MFA101
        // for a null list.
        try{

            Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
            AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
            User user = Util.clientPortalAPI.getUserByZuid(orgType,portalId,userId);
            String zaid = account.getZaid();
            if(user == null ) {
                throw new IAMException(IAMException.IAMErrorCode.U101);
            }
            if(preference == null){
                throw new IAMException(IAMException.IAMErrorCode.MFA101);
            }
            ClientPortalUtil.currentUserMemberCheck(orgType, Util.getLong(zaaidOrzsoid), Util.getLong(portalId), true);
            for(AccountsConstants.ClientPortalMFAPreference mode : preference) {
                switch (mode) {
                    case TOTP:
                        RestProtoUtil.DELETE(Accounts.getUserSecretKeyURI(zaid, userId).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, AccountsInternalConst.TotpType.totp.getIntValue())).build());
                        break;
                    case SMS:
                        //Getting usermobile and delete it
                        UserEmail userEmail = user.getMobileScreenName();
                        // The screen name comes wrapped in a UserEmail. Without one, the empty
                        // string matches no mobile and every TFA mobile is deleted.
                        String mobileScreen = userEmail != null ? userEmail.getEmailId() : "";
                        Criteria criteria = new Criteria(Accounts.RESOURCE.USERMOBILE.MODE, AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue());
                        AccountsProto.Account.User.UserMobile[] userMobileList = (AccountsProto.Account.User.UserMobile[]) RestProtoUtil.GETS(Accounts.getUserMobileURI(zaid, userId).getQueryString().setCriteria(criteria).build());
                        if (userMobileList != null) {
                            for (AccountsProto.Account.User.UserMobile userMobile : userMobileList) {
                                if (mobileScreen.equals(UserPhone.formatToIAMMobile(""+SMSUtil.getISDCode(userMobile.getCountryCode()), userMobile.getMobile()))) {
                                    RestProtoUtil.PUT(Accounts.getUserMobileURI(zaid, userId, userMobile.getMobile()), userMobile.toBuilder().setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).build());
                                } else {
                                    RestProtoUtil.DELETE(Accounts.getUserMobileURI(zaid, userId, userMobile.getMobile()));
                                }
                            }
                        }
                        break;
                }
            }
            RestProtoUtil.POSTonPUT(Accounts.getPreferenceURI(zaid, userId), AccountsProto.Account.User.Preference.newBuilder().setUserTfaStatus(0).setTfaPrefOption(-1).build());
            return true;
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "Exception occured while disable user mfa policy by admin", e);
            throw e;
        }
    }
    /**
     * Delete user invitation
     *
     * @param orgType
     * @param portalId
     * @param emailId
     * @return true for Success and false for Failure
     * @throws IAMException
     */
    public boolean deleteUserInvitation(int orgType, String portalId, String emailId) throws IAMException {
        // For a portal that is not an app account, deletes the address's invitation. For an
        // app-account portal the invitation details decide. With several, only those for this
        // zaaid and app are deleted. With exactly one, the whole invitation is deleted only when
        // that detail is for this zaaid and app. With none, false.
        try {
            Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
            AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
            String zaid = account.getZaid();
            boolean isMigrated = (boolean) validatedMap.get("isZaaidModel");
            URI invitationUri = Accounts.getInvitationURI(zaid, emailId);
            if (!isMigrated) {
                return RestProtoUtil.DELETE(invitationUri);
            }
            // If flow reaches here means the org is a client org, then get the app name from orgtype
            String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
            if (!Util.isValid(appName)) {
                LOGGER.log(Level.WARNING, "App not found for the passed orgType {0}", new Object[]{orgType});
                throw new IAMException(IAMException.IAMErrorCode.AA115);
            }
            URI invitationDetailsUri = Accounts.getInvitationDetailsURI(zaid, emailId);
            AccountsProto.Account.Invitation.InvitationDetails[] invitationDetails = (AccountsProto.Account.Invitation.InvitationDetails[]) RestProtoUtil.GETS(invitationDetailsUri);
            if (invitationDetails == null) {
                return false;
            }
            if (invitationDetails.length > 1) {
                return RestProtoUtil.DELETE(invitationDetailsUri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, portalId).and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, appName)).build());
            }
            // If the length is one then perform an extra check using the zaaid and appName
            if (portalId.equalsIgnoreCase(invitationDetails[0].getZaaid()) && appName.equalsIgnoreCase(invitationDetails[0].getAppName())) {
                return RestProtoUtil.DELETE(invitationUri);
            } else {
                return false;
            }
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "Exception while Deleting User Invitation", e);
            throw e;
        }
    }
    /**
     * Get pending client portal user invitations
     *
     * @param appName
     * @param zaaid
     * @return List of User Invitations
     * @throws IAMException
     */
    public List<Invitation> getPendingUserInvitations(String appName, String zaaid) throws IAMException {
        // Lists invitations with invite status 0. For an app-account portal they are also filtered
        // to details for this zaaid and app with detail status 1, and the same criteria are
        // applied to the sub-resource. Each entry is converted with its first detail, or with
        // none.
        if (!ClientPortalUtil.isClientAccount(zaaid)) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        boolean isMigratedAcc = true;
        if (!Util.isValid(zaid)) {
            zaid = zaaid;
            isMigratedAcc = false;
        }
        Criteria criteria = new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, 0);
        AccountsProto.Account.Invitation[] invitations = null;
        if (!isMigratedAcc) {
            invitations = (AccountsProto.Account.Invitation[]) RestProtoUtil.getAllMessages(Accounts.getInvitationURI(zaid).getQueryString().setCriteria(criteria).build());
        } else {
            criteria.and(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, appName).and(Accounts.RESOURCE.INVITATIONDETAILS.STATUS, 1);
            invitations = (AccountsProto.Account.Invitation[]) RestProtoUtil.getAllMessages(Accounts.getInvitationURI(zaid).getQueryString().setCriteria(criteria).addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(), criteria).build());
        }
        if (invitations == null) {
            return null;
        }
        List<Invitation> invitationList = new ArrayList<>(invitations.length);
        for (AccountsProto.Account.Invitation invitation : invitations) {
            int invDetCount = invitation.getInvitationDetailsCount();
            invitationList.add(ProtoToZliteUtil.toInvitation(zaid, invitation, invDetCount == 0 ? null : invitation.getInvitationDetails(0)));
        }
        return invitationList;
    }
    /**
     * Get client portal user invitations for the given email ids
     *
     * @param appName
     * @param zaaid
     * @param email
     * @return List of User Invitations
     * @throws IAMException
     */
    @Override
    public List<Invitation> _getUserInvitations(String appName, String zaaid, String[] email) throws IAMException {
        // Lists the invitations of the given addresses. For an app-account portal they are
        // filtered to details for this zaaid and app, whatever the status. Each entry is converted
        // with its first detail, or with none.
        if (!ClientPortalUtil.isClientAccount(zaaid)) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        boolean isMigratedAcc = true;
        if (!Util.isValid(zaid)) {
            zaid = zaaid;
            isMigratedAcc = false;
        }
        Criteria criteria = new Criteria(Accounts.RESOURCE.INVITATION.EMAIL_ID, Criteria.Comparator.IN, (Object[]) email);
        AccountsProto.Account.Invitation[] invitations = null;
        if (!isMigratedAcc) {
            invitations = (AccountsProto.Account.Invitation[]) RestProtoUtil.getAllMessages(Accounts.getInvitationURI(zaid).getQueryString().setCriteria(criteria).build());
        } else {
            criteria.and(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, appName);
            invitations = (AccountsProto.Account.Invitation[]) RestProtoUtil.getAllMessages(Accounts.getInvitationURI(zaid).getQueryString().setCriteria(criteria).addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(), criteria).build());
        }
        if (invitations == null) {
            return null;
        }
        List<Invitation> invitationList = new ArrayList<>(invitations.length);
        for (AccountsProto.Account.Invitation invitation : invitations) {
            int invDetCount = invitation.getInvitationDetailsCount();
            invitationList.add(ProtoToZliteUtil.toInvitation(zaid, invitation, invDetCount == 0 ? null : invitation.getInvitationDetails(0)));
        }
        return invitationList;
    }
    /**
     * Get the SAML SP metadata of the portal, built on its primary domain
     *
     * @param orgType
     * @param zaaid
     * @return SAML metadata, or null if it could not be generated
     * @throws IAMException
     */
    public String getSamlMetaData(int orgType, String zaaid) throws IAMException {
        Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, zaaid);
        AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
        String zaid = account.getZaid();
        String portalUrl = null;
        List<OrgDomain> orgDomains = Util.clientPortalAPI.getAllPortalOrgDomains(zaid);
        if (orgDomains != null) {
            for (OrgDomain orgDomain : orgDomains) {
                if (orgDomain.isPrimary()) {
                    String contextPath = IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getContextPath() : "";
                    portalUrl = (new StringBuilder("https://").append(orgDomain.getDomainName()).append(contextPath).append("/accounts/p/").append(zaaid)).toString();
                    break;
                }
            }
        }
        if (!IAMUtil.isValid(portalUrl)) {
            throw new IAMException(IAMException.IAMErrorCode.ODM04);
        }
        AccountsProto.Account.AuthDomain.Saml saml;
        if ("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) {
            saml = ProtoToZliteUtil.toSaml(zaid, Util.routingPolicyAPI._getSAMLAuthentication(zaid,ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId()));
        } else {
            saml = Util.ORGAPI.getSaml(zaid, "saml");
        }
        try {
            return SAMLEngine.getSamlSpMetadataAuthdomain(zaaid, portalUrl, saml);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Issue while fetching SAML metadata", e);
            return null;
        }
    }
    /**
     * add users in bulk with template message support
     *
     * @param orgType
     * @param zaaid
     * @param roleName
     * @param users
     * @param message
     * @return the id of the scheduled job
     * @throws IAMException
     */
    public String addUsers(int orgType, String zaaid, String roleName, List<AccountsProto.Account.User> users, TemplateMessageProto.TemplateMessage message) throws IAMException {
        // Queues a bulk user import of up to portal.batch.addusers.limit users (default 500). The
        // users are serialised and encrypted into the job data, and the template goes to a
        // separate scheduler file written first. The job is recorded INITED under the parent zaid
        // and cached before it is queued. Returns the job id. The CP138 for a failed file write is
        // thrown inside the try, so it surfaces as CP136 like every failure there.
        if (!"true".equals(AccountsConfiguration.getConfiguration("cp.schedulers.enabled", "false"))) {
            throw new UnsupportedOperationException("Scheduler API is not Supported yet.");
        }
        if (users != null) {
            if (users.size() > Integer.parseInt(AccountsConfiguration.getConfiguration("portal.batch.addusers.limit", "500"))) {
                throw new IAMException(IAMException.IAMErrorCode.Z101, "Users list exceeded max size");
            }
        }
        Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, zaaid);
        AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
        String zaid = account.getZaid();
        boolean isZaaidModel = (boolean) validatedMap.get("isZaaidModel");
        String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
        if (!Util.isValid(appName)) {
            LOGGER.log(Level.WARNING, "App not found for the passed orgType {0}", new Object[]{orgType});
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        if (message != null) {
            ClientPortalUtil.validateTemplateMessage(appName, message, SendMail.MailType.INVITE_PORTAL_ACCOUNT);
        }
        if (!Util.isValid(roleName)) {
            roleName = "User";
        }
        String zarid = ProtoUtil.getZarid(appName, roleName, false);
        if (zarid == null) {
            LOGGER.log(Level.WARNING, "The roleName not found {0}", new Object[]{roleName});
            throw new IAMException(IAMException.IAMErrorCode.AA105);
        }
        try {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("orgType", orgType);
            if (isZaaidModel) {
                dataMap.put("zaaid", zaaid);
            }
            dataMap.put("appName", appName);
            dataMap.put("zarid", zarid);
            dataMap.put("users", CryptoUtil.EAREncrypt("iamsecret", Util.serializeObject(users), true));
            Map<String, Object> zfsDataMap = new HashMap<>();
            zfsDataMap.put("template", message);
            long jobId = UniqueIDGenerator.getNextLongID();
            String schedulerData = Util.serializeObject(dataMap);
            String zfsData = Util.serializeObject(zfsDataMap);
            if (Util.isValid(zfsData)) {
                // The file is keyed by the zaaid for app-account portals, else by the zaid.
                boolean isAdded = ClientPortalUtil.writePortalSchedulerDataToZFS(isZaaidModel ? zaaid : zaid, String.valueOf(jobId), zfsData, "AddUsersTPL.txt");
                if (!isAdded) {
                    LOGGER.log(Level.SEVERE, "Data File is not added to ZFS");
                    throw new IAMException(IAMException.IAMErrorCode.CP138);
                }
            }
            if (!Util.isValid(schedulerData)) {
                return null;
            }
            ByteString operationData = ByteString.copyFromUtf8(schedulerData);
            Util.cacheInternalAPI.upsert(MemCacheConstants.CLIENT, MemCacheConstants.getZaidJobIdKey(jobId), zaid);
            RestProtoUtil.POST(Accounts.getAccountScheduleDetailsURI(zaid), AccountsProto.Account.AccountScheduleDetails.newBuilder().setJobid(String.valueOf(jobId)).setStatus(AccountsInternalConst.SheduledJobStatus.INITED.getValue()).setOperationData(operationData).build());
            OneTimeJob.addClientJob("PortalBulkUserImportJob", PortalBulkUserImportJob.class, jobId, "client");
            return String.valueOf(jobId);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while initing PortalBulkUserImportJob job", e);
            throw new IAMException(IAMException.IAMErrorCode.CP136);
        }
    }
	
	/**
	 * Returns the stored result JSON of a PROCESSED or ERROR job, and CP112 while it is still
	 * INITED. Null when the job is unknown, has another status, or has no result data.
	 */
	public org.json.JSONObject getScheduledJobResult(String zaaid, String jobId) throws IAMException {
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaaid);
		if (account == null) {
			throw new IAMException(IAMErrorCode.O101);
		}
		String zaid = account.getZaid();
		AccountsProto.Account.AccountScheduleDetails schDet = (AccountsProto.Account.AccountScheduleDetails) RestProtoUtil.GET(Accounts.getAccountScheduleDetailsURI(zaid, jobId));
		if (schDet != null) {
			if (schDet.getStatus() == AccountsInternalConst.SheduledJobStatus.PROCESSED.getValue() ||
					schDet.getStatus() == AccountsInternalConst.SheduledJobStatus.ERROR.getValue() ) {
				ByteString resultData = schDet.getResultData();
				String resultDataStr = resultData.toStringUtf8();
				if (resultDataStr != null && !resultDataStr.isEmpty()) {
					return new org.json.JSONObject(resultDataStr);
				}
			} else if (schDet.getStatus() == AccountsInternalConst.SheduledJobStatus.INITED.getValue()){
				throw new IAMException(IAMErrorCode.CP112);
			}
		}
		return null;
	}

	/**
	 * Pages through users with status 11 of the portal's account, from start with at most limit
	 * users. start must be non-negative and limit from 1 to getIteratorThreshold, else U122. The
	 * current user must belong to the org and the portal.
	 */
	public Collection<User> getUnapprovedUsers(int orgType, String zaaidOrZsoid, String zaaid,int start, int limit) throws IAMException {
		if (start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold()) {
			throw new IAMException(IAMErrorCode.U122);
		}
		
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, zaaid);
		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		
		String zaid = account.getZaid();
		
		ClientPortalUtil.currentUserMemberCheck(orgType, Util.getLong(zaaidOrZsoid), Util.getLong(zaaid));
		
		UserURI userUri = Accounts.getUserURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(11))).build();
		return ProtoToZliteUtil.toUsers(Util.getLong(zaid), userUri, start, limit);
	}
	
	/**
	 * Approves (status 1) or deletes the distinct given users that belong to this account and are
	 * unapproved, in one bulk write. Returns the loaded zuids that were not eligible, or null when
	 * all were. When no user loads at all, the whole input array is returned.
	 */
	public List<String> approveClientPortalUsers(int orgType, String zaaidOrZsoid, String zaaid,String[] zuids,boolean approve) throws IAMException {
		//number of inputs can't be null or zero or more than iterator threshold
		if(zuids==null || zuids.length==0 || zuids.length>IAMUtil.getIteratorThreshold()) { 
			throw new IAMException(IAMErrorCode.U122); 
		}
		
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, zaaid);
		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		
		String zaid = account.getZaid();
		
		ClientPortalUtil.currentUserMemberCheck(orgType, Util.getLong(zaaidOrZsoid), Util.getLong(zaaid));
		
		ArrayList<String> uniqueZuids = new ArrayList<>();
		for (String zuid : zuids) {
			if (Util.isValid(zuid) && !uniqueZuids.contains(zuid)) {
				uniqueZuids.add(zuid);
			}
		}
		
		List<User> users = Util.USERAPI.getUsersInternal(uniqueZuids);

		if (users == null || users.isEmpty()) {
			return Arrays.asList(zuids);
		}
		
		List<Long> zuidsToUpdates = new ArrayList<>();
		List<String> invalidZuids = new ArrayList<>();
		
		for (User user : users) {
			if (zaid.equals(user.getZaid()) && user.isUnapproved()) {
				zuidsToUpdates.add(user.getZUID());
			}
			else {
				invalidZuids.add(user.getZuid());
			}
		}

		UserURI userURI = Accounts.getUserURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, Comparator.IN, zuidsToUpdates.toArray())).build();
		
		if(approve) {
			RestProtoUtil.PUT(userURI, AccountsProto.Account.User.newBuilder().setUserStatus(1).build());
		}else {
			RestProtoUtil.DELETE(userURI);
		}

		return invalidZuids.isEmpty() ? null : invalidZuids;
	}

	public List<String> _getZAIDConfigNames() {
		// Names of the configurations kept on the zaid, as listed by ClientPortalConfiguration.
		return AccountsInternalConst.ClientPortalConfiguration.getZAIDConfigNames();
	}

	/**
	 * Emails a magic sign-in link to a portal user. Magic links must be allowed for the service
	 * (U171) and the address must belong to the portal (U101). The user's earlier magic-link
	 * digests are deleted and a new digest expiring after the configured hours is created. Its
	 * decrypted id goes into a link on the portal's primary domain, or on the client server URL.
	 * IAMExceptions propagate; other failures give false.
	 */
	public boolean sendSigninLink( int orgType, String portalId, String email, String serviceName, TemplateMessage tm) throws IAMException {
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		ClientPortalUtil.validateTemplateMessage(serviceName, tm, SendMail.MailType.MAGIC_LINK_SIGNIN);
		try {
			DataHandler dataHandler = DataHandler.getInstance();
			if(!dataHandler.isSigninViaMagicLinkAllowed(serviceName)){
				throw new IAMException(IAMErrorCode.U171);
			}
			User user = getUserByEmail(orgType, portalId, email);
			if (user == null) {
				throw new IAMException(IAMErrorCode.U101);
			}
			Criteria criteria = new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, Comparator.EQUALS, AccountsConstants.DigestType.MAGIC_LINK).and(Accounts.RESOURCE.DIGEST.ZID,user.getZuid());
			Accounts.getDigestURI("system").getQueryString().setCriteria(criteria).build().DELETE();
			JSONObject params = new JSONObject();
			ClientPortalUtil.initMailDataJson(params,tm);
			String serviceurl=params.getString("service_url");
			int validityHours = dataHandler.getMagicLinkValidityInHours();
			// Hours to milliseconds: 24 hours add 86400000 ms to now. The product is computed in
			// int, so values above 596 hours wrap around.
			long validityPeriodinMilliseconds = System.currentTimeMillis() + validityHours * 60 * 60 * 1000;
			AccountsProto.Account.Digest digest = AccountsProto.Account.Digest.newBuilder().setZid(user.getZuid()).setExpiryTime(validityPeriodinMilliseconds).setZidType("user").setEmailId(email).setAppName(serviceName).setServiceUrl(serviceurl).setDigestType(AccountsConstants.DigestType.MAGIC_LINK.dbValue()).build();
			DigestURI digestUri = Accounts.getDigestURI("system").POST(digest);
			String digestUriInstance = CryptoUtil.EARDecrypt("iamsecret", digestUri.getResourceInstance(),true);
			params.put("DIGEST", digestUriInstance);
			OrgDomain domain=Util.ORGAPI.getPrimaryOrgDomain(Long.valueOf(account.getZaid()));
			String url = domain != null ? "https://" + domain.getDomainName() : IAMProxy.getClientServerURL();
			url = url + "/accounts/p/" + portalId + "/signin?digest=" + digestUriInstance + "&orgtype=" + orgType;
			params.put("URL", url);
			SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.MAGIC_LINK_SIGNIN, email, AccountType.CLIENT, params);
			sendMail.setZaid(account.getZaid()).setZaaid(portalId).setIsClientPortalMail(true).setAppName(serviceName);
			sendMail.sendOperationMail();
			return true;
		} catch (IAMException e) {
			throw e;
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception occured while generating magic link", e);
		}
		return false;


	}
	
	/**
	 * Queues magic-link mails for up to portal.batch.sendSigninLinkForBulkUsers.limit addresses
	 * (default 200), after the same template and service checks as sendSigninLink. The template
	 * and custom parameters go to a scheduler file first, then the INITED schedule record, then
	 * the job. A CP138 from the file write is caught with every other failure and surfaces as
	 * CP136.
	 */
	public String sendSigninLinkForBulkUsers(int orgType, String portalId, List<String> userEmails, String serviceName,
			TemplateMessage tm, VOMap<VOMap<Object>> customParams) throws IAMException {
		if(!"true".equals(AccountsConfiguration.getConfiguration("cp.schedulers.enabled", "false"))) {
			throw new UnsupportedOperationException("Scheduler API is not Supported yet.");
		}
		if(userEmails != null && userEmails.size() > Integer.parseInt(AccountsConfiguration.getConfiguration("portal.batch.sendSigninLinkForBulkUsers.limit", "200"))){
			throw new IAMException(IAMErrorCode.CP135);
		}
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		ClientPortalUtil.validateTemplateMessage(serviceName, tm, SendMail.MailType.MAGIC_LINK_SIGNIN);
		DataHandler dataHandler = DataHandler.getInstance();
		if(!dataHandler.isSigninViaMagicLinkAllowed(serviceName)){
			throw new IAMException(IAMErrorCode.U171);
		}
		long jobId = UniqueIDGenerator.getNextLongID();
		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		String zaid = account.getZaid();
		boolean isZaaidModel = (boolean) validatedMap.get("isZaaidModel");
		// The cache entry is written before the data, so it remains if a later step fails.
		Util.cacheInternalAPI.upsert(MemCacheConstants.CLIENT, MemCacheConstants.getZaidJobIdKey(jobId), zaid);		
		Map<String, Object> dataMap = new HashMap<>();
		dataMap.put("orgType", orgType);
		dataMap.put("zaid", zaid);
		if(isZaaidModel) {
			dataMap.put("zaaid", portalId);
		}
		dataMap.put("appName", serviceName);
		dataMap.put("userEmails", userEmails);
		dataMap.put("magicLinkValidityInHours", dataHandler.getMagicLinkValidityInHours());
		
		Map<String, Object> zfsDataMap = new HashMap<>();
		zfsDataMap.put("template", tm);
		if(customParams != null) {
			zfsDataMap.put("customParams", customParams.getAllData());
		}
		
		try {
			String schedulerData = Util.serializeObject(dataMap);
			String zfsData       = Util.serializeObject(zfsDataMap);
			if(Util.isValid(zfsData)) {
				boolean flag = ClientPortalUtil.writePortalSchedulerDataToZFS(((isZaaidModel ? portalId : zaid)), String.valueOf(jobId), zfsData, "SigninUsingMLTPL.txt");
				if (!flag) {
					LOGGER.log(Level.SEVERE, "Data File is not added to ZFS");
					throw new IAMException(IAMErrorCode.CP138);
				}
			}
			if(!Util.isValid(schedulerData)) {
				return null;
			}
			
			ByteString operationData = ByteString.copyFromUtf8(schedulerData);
			RestProtoUtil.POST(Accounts.getAccountScheduleDetailsURI(zaid), AccountsProto.Account.AccountScheduleDetails.newBuilder().setJobid(String.valueOf(jobId))
					.setStatus(AccountsInternalConst.SheduledJobStatus.INITED.getValue())
					.setOperationData(operationData)
					.build());
			OneTimeJob.addClientJob("PortalBulkUsersSendSigninLinkJob", PortalBulkUsersSendSigninLinkJob.class, jobId, "client");
			return String.valueOf(jobId);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while initing send signin link for bulk users job",e);
			throw new IAMException(IAMErrorCode.CP136);
		}
	}
	
	/**
	 * Hands the portal's federation client to the current user, whose zuid becomes the client's
	 * creator and zid. OA105 when no client is configured or found, OA102 when the caller already
	 * owns it. A ResourceException becomes an IAMException with its message.
	 */
	public boolean changeZohoAuthClientOwner(int orgType, long zaaidOrZsoid, long portalID) throws IAMException {
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, String.valueOf(portalID));
		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		String zaid = account.getZaid();

		ClientPortalUtil.currentUserMemberCheck(orgType, zaaidOrZsoid, portalID, true);
		
		AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "client.zoho.clientid"));
		String clientID = conf != null ? conf.getConfigValue() : null;
		OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientID), clientID, false);
		if (client == null) {
			throw new IAMException(IAMErrorCode.OA105);
		}
		
		String newOwnerZuid = IAMUtil.getCurrentUser().getZuid();
		if (client.getCreatedBy().equals(newOwnerZuid)) {
			//already owner of the client
			throw new IAMException(IAMErrorCode.OA102);
		}
		
		OAuthClient.Builder builder = OAuthClient.newBuilder().setCreatedBy(newOwnerZuid).setZid(newOwnerZuid);
		try {
			OAuthResource.getOAuthClientURI(OAuth2Util.getOAuthGroupForClientID(clientID), clientID).PUT(builder.build());
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while updating zoho auth client owner", e);
			throw new IAMException(e.getErrorMessage());
		}
		return true;
	}

	
	/**
	 * Returns the portal's domains among the given names, in one IN query; empty when none match.
	 */
	public List<OrgDomain> _getPortalOrgDomains(long portalId, List<String> domains) throws IAMException {
		List<OrgDomain> orgDomains = new ArrayList<>();
		Criteria crit = new Criteria(Accounts.RESOURCE.DOMAIN.DOMAIN, Comparator.IN, domains.toArray(new String[domains.size()]));
		try {
			AccountsProto.Account.Domain[] ods = (AccountsProto.Account.Domain[]) RestProtoUtil.getAllMessages(Accounts.getDomainURI(Long.valueOf(portalId)).getQueryString().setCriteria(crit).build());
			if(ods != null && ods.length > 0) {
				for(AccountsProto.Account.Domain o: ods) {
					orgDomains.add(ProtoToZliteUtil.toOrgDomain(o));
				}
			}
			return orgDomains;
		}
		catch (ResourceException e) {
			throw new IAMException(e.getErrorCodeObj().getErrorCode(),e.getErrorMessage());
		}
	}
	
	public MFAPolicy getPortalMFAPolicy(int orgType, String portalId) throws IAMException {
		MFAPolicy mfaPolicy = null;
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		String zaid = account.getZaid();
		
		// MFA103 when the default auth domain has no MFA policy.
		mfaPolicy = (MFAPolicy) RestProtoUtil.GET(Accounts.getMFAPolicyURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME));
		if (mfaPolicy == null) {
			throw new IAMException(IAMErrorCode.MFA103);
		}
		return mfaPolicy;
	}
	
	/**
	 * Membership is checked before the portal is validated. Any IAMException is logged and gives
	 * false, so this method does not throw one.
	 */
	public boolean deletePortalMFAPolicy(int orgType, String zaaidOrZsoid, String portalId) {
		try {
			ClientPortalUtil.currentUserMemberCheck(orgType, Util.getLong(zaaidOrZsoid), Util.getLong(portalId), true);
			Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
			AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
			String zaid = account.getZaid();
			return RestProtoUtil.DELETE(Accounts.getMFAPolicyURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME));
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, "Exception while deleting MFA Policy for the portal {0}", new Object[] { portalId });
		}
		return false;
	}
	
	/**
	 * Needs the integration client id configured (CP127), an account id (CP125) and a valid from
	 * address (CP126). The credentials, with the current user's zuid and the org id, go to
	 * enablePortalIntegration. Failures there are logged and give false.
	 */
	@Override
	public boolean enableEmailViaMail360(int orgType, String zaaidOrZsoid, String portalId, String mail360AccountId, String fromAddress) throws IAMException {
		String clientId = AccountsConfiguration.getConfiguration("portal.mail360.integration.clientId", "");
		if (!com.zoho.accounts.internal.util.Util.isValid(clientId)) {
			throw new IAMException(IAMErrorCode.CP127);
		}
		if (!IAMUtil.isValid(mail360AccountId)) {
			throw new IAMException(IAMErrorCode.CP125);
		}
		if (!IAMUtil.isValidEmailId(fromAddress)) {
			throw new IAMException(IAMErrorCode.CP126);
		}
		try {
			User user = IAMUtil.getCurrentUser();
			org.json.JSONObject integrationCredentials = new org.json.JSONObject();
			integrationCredentials.put("mail360AccountId", mail360AccountId);
			integrationCredentials.put("fromAddress", fromAddress);
			integrationCredentials.put("zaaidOrZsoid", zaaidOrZsoid);
			integrationCredentials.put("zuid", user.getZuid());
			return enablePortalIntegration(orgType, zaaidOrZsoid, portalId, ClientPortalIntegrations.CUSTOM_SMTP_VIA_MAIL360.getIntegrationName(), integrationCredentials);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while integrating Mail360", e);
		}
		return false;
	}

	/**
	 * Counts as enabled when a refresh token is stored under the integration's refresh-token
	 * configuration, read with the parent zaid.
	 */
	@Override
	public boolean isEmailViaMail360Enabled(int orgType, String portalId) throws IAMException {
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		String zaid = account.getZaid();
		String refreshToken = getClientPortalConfiguration(zaid,ClientPortalConfiguration.MAIL360_REFRESH_TOKEN.getConfigName());
		return refreshToken != null;
	}
	
	/**
	 * Delegates to deletePortalIntegration; failures give false.
	 */
	@Override
	public boolean disableEmailViaMail360(int orgType, String zaaidOrZsoid, String portalId) throws IAMException {
		try {
			return deletePortalIntegration(orgType, zaaidOrZsoid, portalId, ClientPortalIntegrations.CUSTOM_SMTP_VIA_MAIL360.getIntegrationName());
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while deleting Mail360 Integration", e);
		}
		return false;
	}
	
	/**
	 * Looks up a user of the account by email, sending the query with the IGNORE_DEFAULT_CRITERIA
	 * header, unlike getUser.
	 */
	@Override
	public User getMailClientUser(int orgType, String portalId, String emailId) throws IAMException {
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		if (!IAMUtil.isValidEmailId(emailId)) {
			throw new IAMException(IAMErrorCode.U104);
		}
		Criteria criteria = new Criteria(Accounts.RESOURCE.USEREMAIL.EMAIL_ID, emailId);
		UserURI uri = Accounts.getUserURI(account.getZaid(), "_@DOUBLE_SLASH@").getQueryString().setCriteria(criteria).build();
		uri.addHeader(RESTConstants.HTTPHeader.IGNORE_DEFAULT_CRITERIA, "true");
		AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(ProtoToZliteUtil.toUserURIWithSubResources(uri));
		return ProtoToZliteUtil.toUser(user);
	}

	/**
	 * Resolves the integration by name (CP142) and its manager, which does the actual enabling.
	 * False when no manager exists for the integration.
	 */
	public boolean enablePortalIntegration(int orgType, String zsoidOrZaaid, String portalId , String integrationName, org.json.JSONObject integrationCredentials) throws Exception {
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		ClientPortalUtil.currentUserMemberCheck(orgType, Util.getLong(zsoidOrZaaid), Util.getLong(portalId), true);
		PortalIntegrationManager portalIntegrationManager;
		ClientPortalIntegrations portalIntegration = ClientPortalIntegrations.getClientPortalIntegration(integrationName);
		if (!IAMUtil.isValid(portalIntegration)) {
			throw new IAMException(IAMErrorCode.CP142);
		}
		portalIntegrationManager = PortalIntegrationManager.getPortalIntegrationManager(portalIntegration);
		if (!IAMUtil.isValid(portalIntegrationManager)) {
			return false;
		}
		return portalIntegrationManager.enableIntegration(orgType, portalId, integrationCredentials, validatedMap);
	}

	/**
	 * Changes the stored enabled flag only when it differs, and returns true once the integration
	 * exists. CP144 when it was never set up.
	 */
	public boolean changePortlIntegrationStatus(int orgType, String zsoidOrZaaid, String portalId, String integrationName, boolean isEnable) throws Exception {

		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		ClientPortalUtil.currentUserMemberCheck(orgType, Util.getLong(zsoidOrZaaid), Util.getLong(portalId), true);

		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		String zaid = account.getZaid();
		
		AccountsConstants.ClientPortalIntegrations portalIntegration = AccountsConstants.ClientPortalIntegrations.getClientPortalIntegration(integrationName);
		if (!IAMUtil.isValid(portalIntegration)) {
			throw new IAMException(IAMException.IAMErrorCode.CP142);
		}
		AccountsProto.Account.AccountIntegrationDetails accountIntegrationDetails = (AccountsProto.Account.AccountIntegrationDetails) RestProtoUtil.GET(Accounts.getAccountIntegrationDetailsURI(zaid, portalIntegration.getIntegrationName()));
		if (IAMUtil.isValid(accountIntegrationDetails)) {
			if (accountIntegrationDetails.getIsEnabled() != isEnable) {
				AccountsProto.Account.AccountIntegrationDetails.Builder accountIntegrationDetailsBuilder = AccountsProto.Account.AccountIntegrationDetails.newBuilder();
				accountIntegrationDetailsBuilder.setIsEnabled(isEnable);
				RestProtoUtil.PUT(Accounts.getAccountIntegrationDetailsURI(zaid, portalIntegration.getIntegrationName()), accountIntegrationDetailsBuilder.build());
			}
			return true;
		} else {
			throw new IAMException(IAMException.IAMErrorCode.CP144);
		}
	}

	/**
	 * Returns the stored enabled flag; CP144 when absent.
	 */
	public boolean isPortalIntegrationEnabled(int orgType, String portalId, String integrationName) throws IAMException {

		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		
		AccountsConstants.ClientPortalIntegrations portalIntegrationName = AccountsConstants.ClientPortalIntegrations.getClientPortalIntegration(integrationName);
		if (!IAMUtil.isValid(portalIntegrationName)) {
			throw new IAMException(IAMException.IAMErrorCode.CP142);
		}

		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		String zaid = account.getZaid();

		AccountsProto.Account.AccountIntegrationDetails accountIntegrationDetails = (AccountsProto.Account.AccountIntegrationDetails) RestProtoUtil.GET(Accounts.getAccountIntegrationDetailsURI(zaid, portalIntegrationName.getIntegrationName()));
		if (!IAMUtil.isValid(accountIntegrationDetails)) {
			throw new IAMException(IAMException.IAMErrorCode.CP144);
		}
		return accountIntegrationDetails.getIsEnabled();
	}

	/**
	 * Deletes through the integration's manager; false when there is none.
	 */
	public boolean deletePortalIntegration(int orgType, String zsoidOrZaaid, String portalId, String integrationName) throws Exception {
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId, false);
		ClientPortalUtil.currentUserMemberCheck(orgType, Util.getLong(zsoidOrZaaid), Util.getLong(portalId), true);

		AccountsConstants.ClientPortalIntegrations portalIntegration = AccountsConstants.ClientPortalIntegrations.getClientPortalIntegration(integrationName);
		if (!IAMUtil.isValid(portalIntegration))
			throw new IAMException(IAMException.IAMErrorCode.CP142);
		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		String zaid = account.getZaid();
		ClientPortalIntegrationManager.PortalIntegrationManager portalIntegrationManager = ClientPortalIntegrationManager.PortalIntegrationManager.getPortalIntegrationManager(portalIntegration);

		return IAMUtil.isValid(portalIntegrationManager) && portalIntegrationManager.deleteIntegration(zaid);
	}

	/**
	 * Adds an OIDC configuration and registers it in the DEFAULT routing policy. OIDC is added to
	 * the policy's primary modes only when missing, and the policy is created if needed. The
	 * configuration is then stored, and its id is appended to the auth mode of the OIDC routing
	 * mode. Returns the new id.
	 */
	public String addOIDCAuthentication(int orgType, String zaaidOrZsoid, String portalId, OIDCAuthentication oidcAuth, List<OIDCCustomAttribute> oidcAttributes)throws IAMException {

		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		
		ClientPortalUtil.currentUserMemberCheck(orgType, Util.getLong(zaaidOrZsoid), Util.getLong(portalId), true);

		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		String zaid = account.getZaid();

		String policyId = ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId();
		RoutingPolicy policy = Util.routingPolicyAPI.getRoutingPolicy(zaid, policyId);
		boolean isOIDCAddedInRP = false;
		if (policy == null) {
			policy = new RoutingPolicy();
			List<AccountsConstants.SignInPrimaryModes> primaryModes = new ArrayList<>();
			primaryModes.add(AccountsConstants.SignInPrimaryModes.OIDC);
			policy.setPrimaryModes(primaryModes, null, null, null);
			policy.setDisplayName(ConditionalPolicy.DefaultPolicy.DEFAULT.name());
			isOIDCAddedInRP = true;
		} else {
			List<AccountsConstants.SignInPrimaryModes> signinPrimaryModes = policy.getEnforcedSigninPrimaryModes();
			if(signinPrimaryModes == null) {
				signinPrimaryModes = new ArrayList<AccountsConstants.SignInPrimaryModes>();
			}
			if (!signinPrimaryModes.contains(AccountsConstants.SignInPrimaryModes.OIDC)) {
				signinPrimaryModes.add(AccountsConstants.SignInPrimaryModes.OIDC);
				policy.setPrimaryModes(signinPrimaryModes, null, null, null);
				isOIDCAddedInRP = true;
			}
		}
		if (isOIDCAddedInRP) {
			AccountsProto.Account.RoutingPolicy.Builder routingPolicyBuilder = ProtoToZliteUtil.toRoutingPolicy(policy).toBuilder().setPolicyId(policyId);
			RestProtoUtil.POSTonPUT(Accounts.getRoutingPolicyURI(zaid,policyId),routingPolicyBuilder.build());
		}
		String oidcId = Util.routingPolicyAPI.addOIDCAuthentication(zaid, oidcAuth, oidcAttributes);

		AccountsProto.Account.RoutingPolicy.RoutingPolicyMode rpMode = (AccountsProto.Account.RoutingPolicy.RoutingPolicyMode) RestProtoUtil.GET(Accounts.getRoutingPolicyModeURI(zaid, policyId).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ROUTINGPOLICYMODE.AUTH_TYPE, Integer.valueOf(AccountsConstants.SignInPrimaryModes.OIDC.getPrimaryMode()))).build());
		String oldOIDCModes = rpMode != null ? rpMode.getAuthMode() : null;

		// The OIDC routing mode keeps all OIDC ids as a comma separated list
		AccountsProto.Account.RoutingPolicy.RoutingPolicyMode mode = AccountsProto.Account.RoutingPolicy.RoutingPolicyMode.newBuilder().setAuthType(AccountsConstants.SignInPrimaryModes.OIDC.getPrimaryMode()).setAuthMode(oldOIDCModes != null ? oldOIDCModes +"," + oidcId : oidcId).build();
		
		// Stored "a1" with new id "b2" gives "a1,b2"; with no mode yet, the new id alone is
		// stored.
		RestProtoUtil.POSTonPUT(Accounts.getRoutingPolicyModeURI(zaid, policyId, Integer.valueOf(mode.getAuthType())), mode);
		
		return oidcId;
	}

	@Override
	public OIDCAuthentication getOIDCAuthentication(int orgType, String portalId, String oidcId) throws IAMException {

		// CP145 for an empty id, checked before the portal.
		if(!IAMUtil.isValid(oidcId)) {
			throw new IAMException(IAMException.IAMErrorCode.CP145);
		}
		
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		
		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		return Util.routingPolicyAPI.getOIDCAuthentication(account.getZaid(), oidcId);
	}

	public boolean updateOIDCAuthentication(int orgType, String zaaidOrZsoid, String portalId, String oidcId, OIDCAuthentication oidcAuth, List<OIDCCustomAttribute> updateAttributes, List<OIDCCustomAttribute> deleteAttributes) throws IAMException {

		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		
		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		// Membership is checked after validation; the routing-policy API does the update.
		ClientPortalUtil.currentUserMemberCheck(orgType, Util.getLong(zaaidOrZsoid), Util.getLong(portalId), true);

		return Util.routingPolicyAPI.updateOIDCAuthentication(account.getZaid(), oidcId, oidcAuth, updateAttributes, deleteAttributes);
	}

	public List<OIDCCustomAttribute> getAllOIDCJITAttributes(int orgType, String portalId, String oidcId) throws IAMException {
		
		// Existence is checked through Util.clientPortalAPI first (OA003), then the portal is
		// validated again to get the account.
		OIDCAuthentication oidc = Util.clientPortalAPI.getOIDCAuthentication(orgType, portalId, oidcId);
		if(oidc == null) {
			throw new IAMException(IAMException.IAMErrorCode.OA003);
		}

		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		return Util.routingPolicyAPI.getAllOIDCJITAttribute(account.getZaid(), oidcId);
	}

	public List<OIDCAuthentication> getAllOIDCAuthentications(int orgType, String portalId) throws IAMException {
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		
		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		// Every OIDC configuration of the portal's account.
		return Util.routingPolicyAPI.getAllOIDCAuthentication(account.getZaid());
	}

	/**
	 * Removes one OIDC configuration. When it is the only id in the OIDC routing mode, OIDC is
	 * also removed from the default policy's primary modes. Otherwise its id is dropped from the
	 * list: "a1,b2" without b2 gives "a1". The configuration record is deleted in both cases and
	 * true returned.
	 */
	public boolean deleteOIDCAuthentication(int orgType, String zaaidOrZsoid, String portalId, String oidcId) throws IAMException {

		OIDCAuthentication oidc = Util.clientPortalAPI.getOIDCAuthentication(orgType, portalId, oidcId);
		if (oidc == null)
			throw new IAMException(IAMException.IAMErrorCode.OA003);
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId,false);
		
		ClientPortalUtil.currentUserMemberCheck(orgType, Util.getLong(zaaidOrZsoid), Util.getLong(portalId), true);
		AccountsProto.Account accout = (AccountsProto.Account) validatedMap.get("account");
		String  zaid = accout.getZaid();
		String policyId = ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId();

		boolean isUpdated = false;
		AccountsProto.Account.RoutingPolicy.RoutingPolicyMode rpMode = (AccountsProto.Account.RoutingPolicy.RoutingPolicyMode) RestProtoUtil.GET(Accounts.getRoutingPolicyModeURI(zaid, policyId).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ROUTINGPOLICYMODE.AUTH_TYPE, Integer.valueOf(AccountsConstants.SignInPrimaryModes.OIDC.getPrimaryMode()))).build());

		// The LinkedList wraps the fixed-size Arrays.asList view so that remove works.
		List<String> authModesList = new LinkedList<>(Arrays.asList(rpMode.getAuthMode().split(",")));

		// Removing the last OIDC configuration also drops OIDC from the default routing policy
		if (authModesList.size() == 1) {
			RoutingPolicy policy = new RoutingPolicy();
			List<AccountsConstants.SignInPrimaryModes> modes = new ArrayList<>();
			modes.add(AccountsConstants.SignInPrimaryModes.OIDC);
			policy.removePrimaryModes(modes);
			policy.setDisplayName(ConditionalPolicy.DefaultPolicy.DEFAULT.name());
			Util.routingPolicyAPI.updateRoutingPolicy(zaid, policyId, policy, null, null);
			RestProtoUtil.DELETE(Accounts.getOIDCAuthenticationURI(zaid,oidcId));
			isUpdated = true;
		} else {

			authModesList.remove(oidcId);
			
			AccountsProto.Account.RoutingPolicy.RoutingPolicyMode mode = AccountsProto.Account.RoutingPolicy.RoutingPolicyMode.newBuilder().setAuthType(AccountsConstants.SignInPrimaryModes.OIDC.getPrimaryMode()).setAuthMode(String.join(",", authModesList)).build();
			RestProtoUtil.PUT(Accounts.getRoutingPolicyModeURI(zaid, policyId, Integer.valueOf(mode.getAuthType())), mode);

			RestProtoUtil.DELETE(Accounts.getOIDCAuthenticationURI(zaid,oidcId));
			isUpdated = true;
		}
		return isUpdated;
	}

	/**
	 * Removes OIDC from the default policy's primary modes and deletes every OIDC configuration.
	 * Returns true unless an exception propagates.
	 */
	public boolean deleteAllOIDCAuthentication(int orgType, String zaaidOrZsoid, String portalId) throws IAMException {

		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId,false);
		ClientPortalUtil.currentUserMemberCheck(orgType, Util.getLong(zaaidOrZsoid), Util.getLong(portalId), true);
		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		String zaid = account.getZaid();
		String policyId = ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId();
		
		RoutingPolicy policy = new RoutingPolicy();
		List<AccountsConstants.SignInPrimaryModes> modes = new ArrayList<>();
		modes.add(AccountsConstants.SignInPrimaryModes.OIDC);
		policy.removePrimaryModes(modes);
		policy.setDisplayName(ConditionalPolicy.DefaultPolicy.DEFAULT.name());
		
		Util.routingPolicyAPI.updateRoutingPolicy(zaid, policyId, policy, null, null);
		RestProtoUtil.DELETE(Accounts.getOIDCAuthenticationURI(zaid));
		
		return true;
	}

	/**
	 * Returns only the stored client id of the provider, which may be null; CP146 for an unknown
	 * type.
	 */
	public VOMap<String> getPortalFederatedDetails(int orgType, String portalId, int type) throws IAMException {

		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		ClientPortalUtil.currentUserCheck();
		
		ClientOpenIDConsumer.ClientFederatedDetails cfd = ClientOpenIDConsumer.ClientFederatedDetails.valueOfInt(type);
		if (cfd == null) {
			throw new IAMException(IAMException.IAMErrorCode.CP146);
		}
		AccountsProto.Account account = (AccountsProto.Account)validatedMap.get("account");
		String zaid = account.getZaid();
		String prefix = cfd.getProviderPrefix();
		AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "client." + prefix + ".clientid"));
		String client_id = conf != null ? conf.getConfigValue() : null;

		VOMap<String> federatedDetails = new VOMap<String>();

		federatedDetails.put("client_id", client_id);
		return federatedDetails;
	}

	/**
	 * Queues bulk deletion of up to portal.batch.bulkusersdelete.limit zuids (default 500) as the
	 * DELETE_BULK_USERS job, with isZuid true. The zaaid is included for app-account portals.
	 * Returns the job id, null when serialisation yields nothing, or CP136 on failure.
	 */
	public String deleteUsersUsingZuidByScheduler(int orgType, String zaaidOrZsoid, String portalId, List<String> zuids) throws IAMException {
		if (!"true".equals(AccountsConfiguration.getConfiguration("cp.schedulers.enabled", "false")))
		{
			throw new UnsupportedOperationException("Scheduler API is not Supported yet.");
		}

		if (zuids != null && zuids.size() > Integer.parseInt(AccountsConfiguration.getConfiguration("portal.batch.bulkusersdelete.limit", "500"))) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, "Users list exceeded max size");
		}

		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		ClientPortalUtil.currentUserMemberCheck(orgType, Util.getLong(zaaidOrZsoid), Util.getLong(portalId), true);

		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		String zaid = account.getZaid();
		boolean isZaaidModel = (boolean) validatedMap.get("isZaaidModel");
		String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
		if (!Util.isValid(appName)) {
			LOGGER.log(Level.WARNING, "App not found for the passed orgType {0}", new Object[]{orgType});
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		try
		{
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("appName", appName);
			dataMap.put("orgType", orgType);
			dataMap.put("isZaaidModel", isZaaidModel);
			dataMap.put("loginIdentifiers", zuids);
			dataMap.put("isZuid", true);

			if (isZaaidModel) {
				dataMap.put("zaaid", portalId);
			}

			String schedulerData = Util.serializeObject(dataMap);

			if (!Util.isValid(schedulerData)) {
				return null;
			}

			ByteString operationData = ByteString.copyFromUtf8(schedulerData);
			String schedulerName = AccountsInternalConst.PortalOneTimeJob.DELETE_BULK_USERS.getPortalOneTimeJob();

			Class schedulerClass = AccountsInternalConst.PortalOneTimeJob.DELETE_BULK_USERS.getPortalOneTimeJobClass();

			return ClientPortalUtil.initOneTimeClientJob(schedulerName, schedulerClass, zaid, operationData);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while initing portal bulk users delete job", e);
			throw new IAMException(IAMException.IAMErrorCode.CP136);
		}
	}

	/**
	 * Same job as deleteUsersUsingZuidByScheduler, but the identifiers are emails or mobiles and
	 * isZuid is false.
	 */
	public String deleteUsersByScheduler(int orgType, String zaaidOrZsoid, String portalId, List<String> emailormobiles) throws IAMException {
		if (!"true".equals(AccountsConfiguration.getConfiguration("cp.schedulers.enabled", "false")))
		{
			throw new UnsupportedOperationException("Scheduler API is not Supported yet.");
		}

		if (emailormobiles != null && emailormobiles.size() > Integer.parseInt(AccountsConfiguration.getConfiguration("portal.batch.bulkusersdelete.limit", "500"))) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, "Users list exceeded max size");
		}
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		ClientPortalUtil.currentUserMemberCheck(orgType, Util.getLong(zaaidOrZsoid), Util.getLong(portalId), true);

		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		String zaid = account.getZaid();
		boolean isZaaidModel = (boolean) validatedMap.get("isZaaidModel");
		String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
		if (!Util.isValid(appName)) {
			LOGGER.log(Level.WARNING, "App not found for the passed orgType {0}", new Object[]{orgType});
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		try
		{
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("appName", appName);
			dataMap.put("orgType", orgType);
			dataMap.put("isZaaidModel", isZaaidModel);
			dataMap.put("loginIdentifiers", emailormobiles);
			dataMap.put("isZuid", false);

			if (isZaaidModel) {
				dataMap.put("zaaid", portalId);
			}

			String schedulerData = Util.serializeObject(dataMap);

			if (!Util.isValid(schedulerData)) {
				return null;
			}

			ByteString operationData = ByteString.copyFromUtf8(schedulerData);
			String schedulerName = AccountsInternalConst.PortalOneTimeJob.DELETE_BULK_USERS.getPortalOneTimeJob();

			Class schedulerClass = AccountsInternalConst.PortalOneTimeJob.DELETE_BULK_USERS.getPortalOneTimeJobClass();

			return ClientPortalUtil.initOneTimeClientJob(schedulerName, schedulerClass, zaid, operationData);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while initing portal bulk users delete job", e);
			throw new IAMException(IAMException.IAMErrorCode.CP136);
		}
	}
}

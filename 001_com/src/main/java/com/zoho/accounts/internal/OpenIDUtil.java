/*
 * Creates and maintains users who sign in through an external identity provider, storing each link
 * as an OpenId record under the user and keyed by a permalink computed from the OpenId string.
 * addNewOpenIDUser builds the user from the sign-in parameters, posts it as a new personal account
 * or into an existing account, then calls addOpenId. When the provider gave no email, that OpenId
 * record carries a placeholder address ending in "openidsuffix.com". updateOpenIdEmail and
 * updateOpenIDEmail later treat that suffix as the first-time case when they swap the stored email
 * for a real one. The remaining static methods look up OpenId and email records, mark emails
 * verified, copy a profile photo from a link, resolve a referrer domain and move a user into
 * another org.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.IAMSpamStatus;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.phone.SMS;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility methods for managing OpenID users.
 */
public class OpenIDUtil {
    
    private static final Logger LOGGER = Logger.getLogger(OpenIDUtil.class.getName());
    
    public static final String OPENID_CONFILCTEMAIL_SEPERATOR = "__CONFLICT__";
    
    /**
     * Builds the OAuth dialog URL from three configuration values. Only redirectUri is
     * URL-encoded; the app id and scope are appended exactly as configured. The state is fixed to
     * "init", so the result looks like
     * "<dialog>?client_id=ID&scope=S&state=init&redirect_uri=<encoded>".
     */
    public static String getOAuthDialogFBUrl(String redirectUri) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        String oautFbDialogUrl = (String) AccountsConfiguration.OAUTHFACEBOOK_DIALOG_URL.getValue();
        sb.append(oautFbDialogUrl).append("?");
        String facebookeAppID = (String) AccountsConfiguration.FACEBOOK_APP_ID.getValue();
        sb.append("client_id=").append(facebookeAppID);
        String scope = (String) AccountsConfiguration.OAUTHFACEBOOK_SCOPE.getValue();
        sb.append("&scope=").append(scope);
        sb.append("&state=init");
        sb.append("&redirect_uri=").append(URLEncoder.encode(redirectUri,"UTF-8"));
        return sb.toString();
    }
    
    /**
     * Adds the new OpenID user into Accounts.
     * @param zaid the ZAID of the account. (Optional: Only set this, in case of adding OpenID user to an account instead of creating a new one).
     * @param emailId the email id of the user.
     * @param firstName the first name of the user. (Optional)
     * @param lastName the last name of the user. (Optional)
     * @param displayName the name to be used to display across the application. (Optional)
     * @param openId the OpenID URL/URI
     * @param language the language of the user preference.
     * @param country the country the the user is visiting from.
     * @param timezone the timezone of the user.
     * @param requestLocale the locale extract from HTTP request, used to get the language if not given. (Optional)
     * @param ipAddress the IP address from where the request came.
     * @param referrer the refferer information of user (Default: empty).
     * @param idpCode the IDP code of different OpenIDs.
     * @return the created user.
     * @throws ResourceException
     */
    public static AccountsProto.Account.User addNewOpenIDUser(
                                String zaid,
                                String emailId, 
                                String firstName, 
                                String lastName, 
                                String displayName, 
                                String openId,
                                String language, 
                                String country, 
                                String timezone,
                                Locale requestLocale, 
                                String ipAddress,
                                String referrer,
                                int idpCode) throws ResourceException {
        // Delegates with isEmailVerified set to true and every extra argument null or false, so no
        // mobile, state, newsletter, user agent or spam status is recorded.
        return addNewOpenIDUser(zaid, emailId, true, firstName, lastName, displayName, openId, language, country, timezone, requestLocale, ipAddress, referrer, idpCode, null, null, false, null, null, null, null,null);
    }
    
    /**
     * Adds the new OpenID user into Accounts.
     * @param zaid the ZAID of the account. (Optional: Only set this, in case of adding OpenID user to an account instead of creating a new one).
     * @param emailId the email id of the user.
     * @param firstName the first name of the user. (Optional)
     * @param lastName the last name of the user. (Optional)
     * @param displayName the name to be used to display across the application. (Optional)
     * @param openId the OpenID URL/URI
     * @param language the language of the user preference.
     * @param country the country the the user is visiting from.
     * @param timezone the timezone of the user.
     * @param requestLocale the locale extract from HTTP request, used to get the language if not given. (Optional)
     * @param ipAddress the IP address from where the request came.
     * @param referrer the refferer information of user (Default: empty).
     * @param idpCode the IDP code of different OpenIDs.
     * @param userDetails additional details about the user.
     * @param state the user geographic state information.
     * @param enableNewsletter the preference whether to enable news letter for the user. TRUE means to enable the newsletter, False for not.
     * @return the created user.
     * @throws ResourceException
     */
    public static AccountsProto.Account.User addNewOpenIDUser(
                                String zaid,
                                String emailId,  
                                boolean isEmailVerified, 
                                String firstName, 
                                String lastName, 
                                String displayName, 
                                String openId, 
                                String language, 
                                String country, 
                                String timezone,
                                Locale requestLocale, 
                                String ipAddress,
                                String referrer,
                                int idpCode,
                                Map<String,String> userDetails,
                                String state,
                                boolean enableNewsletter,
                                String userAgent,
                                String mobileNumber,
                                String recoveryNumber,
                                String countryCode,
                                IAMSpamStatus asresponse) throws ResourceException {
        // The org user-limit check runs only when zaid parses to something other than -1, that is
        // when the user is being added to an existing org.
        long zoid = IAMUtil.getLong(zaid);
        if(zoid != -1){
            OrgPolicy policy = Util.ORGAPI.getOrgPolicy(zoid);
            long count = Util.ORGAPI.getOrgUsersCount(zoid, 1);
            // The user is rejected when the org is already at or over its limit. With a limit of 5
            // and a count of 5, 5 <= 5 is true and O116 is thrown before anything is written.
            if(policy.getMaxAllowedUsers() <= count){
                throw new IAMException(IAMException.IAMErrorCode.O116);
            }
        }
        
        // When language is not valid, requestLocale is dereferenced, so it must be non-null in
        // that case.
        if(!com.zoho.accounts.internal.util.Util.isValid(language)){
            language = requestLocale.getLanguage();
        }
        // Keeps only the primary subtag of a language tag, so " en-US " is trimmed to "en-US" and
        // then cut to "en".
        if(language != null){
            language = language.trim();
            int hyphenIdx = language.indexOf('-');
            if(hyphenIdx != -1){
                language = language.substring(0, hyphenIdx);
            }
        }
        // Builds the account name from whichever name parts exist. With "John" and null the result
        // is "John". With null and "Doe" it is " Doe", which trim turns into "Doe".
        String fullName = "";
        fullName = (firstName != null)? firstName : "";
        fullName = (lastName != null)? fullName+" "+lastName : fullName;
        fullName = fullName.trim();
        
        // An invalid display name falls back to the full name, which may be an empty string when
        // neither name part was given.
        if(!com.zoho.accounts.internal.util.Util.isValid(displayName)){
            displayName = fullName;
        }
        
        LOGGER.log(Level.FINE, "EXT/SREG Params  firstName : {0} ,lastName  : {1} ,language : {2} ,country : {3} ,timezone : {4} ", new Object[]{firstName, lastName, language, country, timezone});
        
        AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder()
                                                            .setDisplayName(displayName)
                                                            .setFirstName(firstName)
                                                            .setLastName(lastName)
                                                            .setIdp(idpCode);
                                                            
        // A valid country is stored twice: lower-cased as the country code, and unchanged as a
        // "user_country" property.
        if(com.zoho.accounts.internal.util.Util.isValid(country)){
            userBuilder.setCountryCode(country.toLowerCase());
            AccountsProto.Account.User.Properties countryProp = AccountsProto.Account.User.Properties.newBuilder()
                                                                    .setPropName("user_country")
                                                                    .setPropValue(country).build();
            userBuilder.addProperties(countryProp);
        }
        else{
            LOGGER.log(Level.INFO, "Current country not found for email {0}",emailId);
        }
                                                            
        if(com.zoho.accounts.internal.util.Util.isValid(language)){
            userBuilder.setLanguageCode(language.toLowerCase());
        }
                                                            
        if(com.zoho.accounts.internal.util.Util.isValid(timezone)){
            userBuilder.setTimezone(timezone);
        }
                                                            
        if(com.zoho.accounts.internal.util.Util.isValid(ipAddress)){
            userBuilder.setRegistrationIpAddress(ipAddress);
        }
        // The newsletter preference is set only when it is enabled; otherwise no preference object
        // is attached at all.
        if(enableNewsletter){
            userBuilder.setPreference(AccountsProto.Account.User.Preference.newBuilder().setNewsLetterSubscription(1).build());
        }
        // State goes both into UserInfo and into a "user_state" property, mirroring the way
        // country is handled.
        if(com.zoho.accounts.internal.util.Util.isValid(state)){
            AccountsProto.Account.User.UserInfo.Builder userInfoBuilder = AccountsProto.Account.User.UserInfo.newBuilder().setState(state);
            userBuilder.setUserInfo(userInfoBuilder);
            
            AccountsProto.Account.User.Properties stateProp = AccountsProto.Account.User.Properties.newBuilder()
                    .setPropName("user_state")
                    .setPropValue(state).build();
            userBuilder.addProperties(stateProp);
        }
        if(userDetails != null && com.zoho.accounts.internal.util.Util.isValid(userDetails.get("gender"))) {
            userBuilder.setGender(userDetails.get("gender").toLowerCase());
        }
        
        // A null referrer is stored as an empty string, because the builder is always given a
        // value here.
        referrer = (referrer == null)?"":referrer;
        userBuilder.setReferrer(referrer);
        // The current request carries verification flags as attributes named "<value>_verified". A
        // missing attribute parses as false, and the request is dereferenced whenever a flag has
        // to be read.
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        if(IAMUtil.isValid(emailId)){
            // An email not already marked verified can still be verified through its request
            // attribute. Each valid email is added exactly once, with the resulting flag.
            if(!isEmailVerified){
                isEmailVerified = Boolean.parseBoolean((String)request.getAttribute(emailId + "_verified"));
            }
            
            AccountsProto.Account.User.UserEmail userEmail = AccountsProto.Account.User.UserEmail.newBuilder()
                                                                .setEmailId(emailId)
                                                                .setIsVerified(isEmailVerified)
                                                                .build();
            userBuilder.addUserEmail(userEmail);
        }
        // Tracks whether the primary mobile was added, because only that case asks the account or
        // user POST to use the mobile as the screen name.
        boolean isMobileScreenName = false;
        // A mobile is attached only when its request attribute says it was verified. It is stored
        // as a verified, primary recovery-mode number with the shared countryCode.
        if(IAMUtil.isValid(mobileNumber) && Boolean.parseBoolean((String)request.getAttribute(mobileNumber + "_verified"))){
            userBuilder.addUserMobile(AccountsProto.Account.User.UserMobile.newBuilder()
                    .setCountryCode(countryCode).setMobile(mobileNumber)
                    .setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue())
                    .setIsVerified(true)
                    .setVerifyType(SMS.SMSType.verification_sms.getIntegerValue())
                    .setIsPrimary(true));
            isMobileScreenName = true;
        }
        
        // The recovery number follows the same rule and shape as the mobile but never sets
        // isMobileScreenName.
        if(IAMUtil.isValid(recoveryNumber) && Boolean.parseBoolean((String)request.getAttribute(recoveryNumber + "_verified"))){
            userBuilder.addUserMobile(AccountsProto.Account.User.UserMobile.newBuilder()
                    .setCountryCode(countryCode).setMobile(recoveryNumber)
                    .setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue())
                    .setIsVerified(true)
                    .setVerifyType(SMS.SMSType.verification_sms.getIntegerValue())
                    .setIsPrimary(true));
        }
     	// The terms of service are always marked as accepted
     	 AccountsProto.Account.User.Properties property = AccountsProto.Account.User.Properties.newBuilder() 
     				.setPropName("tos") 
     		        .setPropValue("true").build(); 
     	      
     	userBuilder.addProperties(property);
            
        // One address of type 2 is added when either company or headlines is valid, and it holds
        // whichever of the two are present.
        if(userDetails != null && (com.zoho.accounts.internal.util.Util.isValid(userDetails.get("company")) || com.zoho.accounts.internal.util.Util.isValid(userDetails.get("headlines")))) {
            AccountsProto.Account.User.Address.Builder aB = AccountsProto.Account.User.Address.newBuilder();
            if(com.zoho.accounts.internal.util.Util.isValid(userDetails.get("company"))) {
                aB.setAddressType(2)
                    .setCompanyName(userDetails.get("company"));
            }
            String JobTitle = userDetails.get("headlines");
            
            if(com.zoho.accounts.internal.util.Util.isValid(JobTitle)) {
                // Job titles are cut to 30 characters, so a 45-character headline keeps its first
                // 30 characters. One of exactly 30 is unchanged.
                if(JobTitle.length()>=30) {
                    JobTitle = JobTitle.substring(0,30);
                }
                aB.setAddressType(2).setJobTitle(JobTitle);
            }
            userBuilder.addAddress(aB);
            
        }
        // Skills are copied verbatim into a "skills" property when present.
        if(userDetails != null && com.zoho.accounts.internal.util.Util.isValid(userDetails.get("skills"))) {
            AccountsProto.Account.User.Properties.Builder propObj = AccountsProto.Account.User.Properties.newBuilder()
                                                                .setPropName("skills")
                                                                .setPropValue(userDetails.get("skills"));
            userBuilder.addProperties(propObj);
        }
        AccountsProto.Account.User user = userBuilder.build();
        String zuid=null;
        AccountsProto.Account.User createdUser=null;
        // A null zaid means a new personal account named after the full name is posted with this
        // user inside it. The returned resource instance becomes the zaid used for the follow-up
        // GET and for addOpenId.
        if(zaid == null){ // create new account
            AccountsProto.Account account = AccountsProto.Account.newBuilder()
                .setAccountName(fullName)
                .setAccountType(AccountsConstants.AccountType.PERSONAL.name())
                .addUser(user).build();
            // The spam status passed in is forwarded as the "asresponse" attribute of the account
            // creation call.
            URI accuri = Accounts.getAccountURI()
                    .addAttribute("send.default.template", "true")
                    .addAttribute("asresponse", asresponse);
            if(isMobileScreenName){
                accuri.addAttribute(AccountsInternalConst.Attributes.ADD_AS_MOBILESCREENNAME.getValue(),Boolean.TRUE.toString());
            }
            
            zaid = accuri.POST(account).getResourceInstance();
            
           createdUser = (AccountsProto.Account.User) RestProtoUtil.GET(Accounts.getUserURI(zaid));
        }
        else {
           // Adding to an existing account asks the server to skip the org max-users policy, since
           // the same limit was already checked at the top of this method.
           URI uuri = Accounts.getUserURI(zaid).addAttribute("send.default.template", "true") ;
             uuri.addAttribute("Ignore.maxusers.orgpolicy", "true");
            if(isMobileScreenName){
                uuri.addAttribute(AccountsInternalConst.Attributes.ADD_AS_MOBILESCREENNAME.getValue(),Boolean.TRUE.toString());
            }
           // The POST returns the new zuid, which is then used to read back the stored user so the
           // caller gets server-assigned fields.
           zuid = uuri.POST(user).getResourceInstance();
           createdUser = (AccountsProto.Account.User) RestProtoUtil.GET(Accounts.getUserURI(zaid, zuid));
        }      
        if(userDetails!= null && userDetails.get("email")==null) {
            emailId = userDetails.get("uid") + "@" + userDetails.get("provider") + "openidsuffix" + ".com";
        }
        // The OpenId link is created only after the user exists, because it is keyed by the
        // created user's zuid.
        addOpenId(zaid, createdUser.getZuid(), emailId, openId, idpCode, userAgent);          
        
        return createdUser;
    }
    
    /**
     * Writes the OpenId record with POSTONPUT at a URI keyed by the permalink of openId. The same
     * openId therefore maps to the same record path as in the update and verify methods.
     */
    public static void addOpenId(String zaid,String zuid,String emailId,String openId,int idpCode,String userAgent) throws ResourceException {
        AccountsProto.Account.User.OpenId openIdObj = AccountsProto.Account.User.OpenId.newBuilder()
                .setEmailId(emailId)
                .setIdp(idpCode)
                .setOpenId(openId)
                .setUserAgent(userAgent).build();
        
        String openIdPermaLink = AccountsUtil.computeAutoPermaLink(openId);
        
        Accounts.getOpenIdURI(zaid,zuid,openIdPermaLink).POSTONPUT(openIdObj);
    }
    
    /**
     * Same as the six-argument form with no user agent.
     */
    public static void addOpenId(String zaid,String zuid,String emailId,String openId,int idpCode) throws ResourceException {
        addOpenId(zaid, zuid, emailId, openId, idpCode, null);
    }
    
    /**
     * Replaces the email tied to an OpenId with newEmailId, using the IAM user API for lookups. It
     * returns without changes when the two addresses match after trimming, ignoring case, and
     * throws U104 when either is invalid.
     */
    public static void updateOpenIdEmail(String zaid,String zuid,String newEmailId,String oldEmailId,String openId,int idpCode) throws ResourceException {
       
        if(!com.zoho.accounts.internal.util.Util.isValid(oldEmailId) || !com.zoho.accounts.internal.util.Util.isValid(newEmailId)){
            throw new IAMException(IAMException.IAMErrorCode.U104);
        }
        if(oldEmailId.trim().equalsIgnoreCase(newEmailId.trim())){
            LOGGER.log(Level.FINE, "Returning As both email ids are same :::: oldemail :{0}: newemail :{1}:", new Object[]{oldEmailId, newEmailId});
            return;
        }
        boolean firstTimeEmailfromIDP = false;
        UserEmail oldEmail = null;
        // An old address with the placeholder suffix written by addNewOpenIDUser marks the first
        // real email from the provider. In that case there is no stored email record to look up.
        if(oldEmailId.endsWith("openidsuffix.com")){// First time login
            firstTimeEmailfromIDP = true;
        }
        else { // Update flow
            // In the update case the old email must exist as a stored email, otherwise the swap is
            // abandoned with U104.
            oldEmail = Util.USERAPI.getEmail(oldEmailId);
            if(oldEmail == null) {
                LOGGER.log(Level.SEVERE, "@@@@FEDERATED SIGNIN EXCEPTION: SystemOpenid Email is not available in UserEmail. OldEmail :: {0}, NewEmail :: {1}, Zuid :: {2}, OpenID ::{3}, IDPCode ::{4}", new Object[]{oldEmailId, newEmailId, zuid, openId, idpCode});
                throw new IAMException(IAMException.IAMErrorCode.U104);
            }
        }
        LOGGER.log(Level.INFO, "Update email ids :::: oldemail :{0}: newemail :{1}:", new Object[]{oldEmailId, newEmailId});
        
        UserEmail newEmail = null;
        // A lookup failure for the new address is logged and treated the same as "not found".
        try {
            newEmail = Util.USERAPI.getEmail(newEmailId);
        }
        catch(IAMException ie) {
            LOGGER.log(Level.INFO, "Exception while fetching new EmailID from db :::: oldemail :{0}: newemail :{1}:", new Object[]{oldEmailId, newEmailId});
        }
          // Because && binds tighter than ||, this reads as: the new email exists under another
          // zuid, or it does not exist here but a geo DC location is known for it. Either case
          // raises U144.
          if(newEmail != null && !zuid.equals(newEmail.getZUID()+"") || newEmail==null && DataHandler.getInstance().getGeoDCLocation(newEmailId)!=null) {
            //Email already belongs to a different zuid or is located in another DC.
            if(firstTimeEmailfromIDP){
                User user = Util.USERAPI.getUserFromZUID(zuid);
                oldEmailId = user!=null?user.getPrimaryEmail():oldEmailId;//fetching old email from db
            }
            throw new IAMException(IAMException.IAMErrorCode.U144,oldEmailId + OPENID_CONFILCTEMAIL_SEPERATOR + newEmailId + OPENID_CONFILCTEMAIL_SEPERATOR + firstTimeEmailfromIDP);
        }
        
        // A new address unknown here is posted as a verified email. It is primary when there is no
        // old record (first-time case) or when the old email was primary.
        if(newEmail == null) {
            AccountsProto.Account.User.UserEmail.Builder newUserEmail = AccountsProto.Account.User.UserEmail.newBuilder()
            .setEmailId(newEmailId).setIsPrimary( oldEmail == null ? true : oldEmail.isPrimary()).setIsVerified(true);
            RestProtoUtil.POST(Accounts.getUserEmailURI(zaid,zuid).addAttribute("X_FWD_IAM2_API", "true"), newUserEmail.build());
        }
        else if(!newEmail.isConfirmed()||((oldEmail!=null && oldEmail.isPrimary() && !newEmail.isPrimary()))) {
            AccountsProto.Account.User.UserEmail.Builder newUserEmail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(newEmailId);
            if(!newEmail.isConfirmed()){
                newUserEmail.setIsVerified(true);
            }
            if( oldEmail!=null && oldEmail.isPrimary()&&!newEmail.isPrimary()) {
                newUserEmail.setIsPrimary(true);// emmail is exists but not primary in which case primary is assigned to new ids
            }
            Accounts.getUserEmailURI(zaid,zuid,newEmailId).addHeader("X-Override-GeoDC-email","true").addAttribute("X_FWD_IAM2_API", "true").PUT(newUserEmail.build());
        }

        
        // The OpenId record is repointed to the new address before the old email is deleted, so
        // the link never refers to a removed address.
        String openIdPermaLink = AccountsUtil.computeAutoPermaLink(openId);
        
        RestProtoUtil.PUT(Accounts.getOpenIdURI(zaid,zuid,openIdPermaLink).addHeader("X-Override-GeoDC-email","true"), AccountsProto.Account.User.OpenId.newBuilder().setEmailId(newEmailId).build()); 
        RestProtoUtil.DELETE(Accounts.getUserEmailURI(zaid,zuid,oldEmailId));
        
    }
    
    /**
     * Performs the same email swap as updateOpenIdEmail, with three differences. The old email is
     * read through the account resource API, the conflict check does not consider the geo DC
     * location, and the OpenId is rewritten in full with POSTONPUT. It returns the user with its
     * sub-resources, also when the two addresses are equal.
     */
    public static AccountsProto.Account.User updateOpenIDEmail(String zaid,String zuid,String newEmailId,String oldEmailId,String openId,int idpCode) throws ResourceException {
       
        if(!com.zoho.accounts.internal.util.Util.isValid(oldEmailId) || !com.zoho.accounts.internal.util.Util.isValid(newEmailId)){
            throw new IAMException(IAMException.IAMErrorCode.U104);
        }
        if(oldEmailId.trim().equalsIgnoreCase(newEmailId.trim())){
            LOGGER.log(Level.FINE, "Returning As both email ids are same :::: oldemail :{0}: newemail :{1}:", new Object[]{oldEmailId, newEmailId});
            return getUserWithSubResource(zaid, zuid);
        }
        boolean firstTimeEmailfromIDP = false;
        AccountsProto.Account.User.UserEmail oldEmail = null;
        if(oldEmailId.endsWith("openidsuffix.com")){// First time login
            firstTimeEmailfromIDP = true;
        }
        else { // Update flow
            // The old email is read as a user-email resource under this zaid and zuid, so an
            // address stored under a different user is treated as missing.
            oldEmail = Accounts.getUserEmailURI(zaid, zuid, oldEmailId).GET();
            if(oldEmail == null) {
                String msg = "@@@@FEDERATED SIGNIN EXCEPTION: SystemOpenid Email is not available in UserEmail. OldEmail ::"+oldEmailId+", NewEmail :: "+newEmailId+", Zuid :: "+zuid+", OpenID ::"+openId+", IDPCode ::"+idpCode;
                LOGGER.log(Level.SEVERE, msg);
                throw new IAMException(IAMException.IAMErrorCode.U104);
            }
        }
        LOGGER.log(Level.INFO, "Update email ids :::: oldemail :{0}: newemail :{1}:", new Object[]{oldEmailId, newEmailId});
        
        UserEmail newEmail = null;
        try {
            newEmail = Util.USERAPI.getEmail(newEmailId);
        }
        catch(IAMException ie) {
            LOGGER.log(Level.INFO, "Exception while fetching new EmailID from db :::: oldemail :{0}: newemail :{1}:", new Object[]{oldEmailId, newEmailId});
        }
        // Only ownership by a different zuid counts as a conflict here; the geo DC location check
        // used by updateOpenIdEmail is not applied.
        if(newEmail != null && !zuid.equals(newEmail.getZUID()+"")) {
            //Email already belongs to a different zuid.
            if(firstTimeEmailfromIDP){
                User user = Util.USERAPI.getUserFromZUID(zuid);
                oldEmailId = user!=null?user.getPrimaryEmail():oldEmailId;//fetching old email from db
            }
            throw new IAMException(IAMException.IAMErrorCode.U144,oldEmailId + OPENID_CONFILCTEMAIL_SEPERATOR + newEmailId + OPENID_CONFILCTEMAIL_SEPERATOR + firstTimeEmailfromIDP);
        }
        
        if(newEmail == null) {
            AccountsProto.Account.User.UserEmail.Builder newUserEmail = AccountsProto.Account.User.UserEmail.newBuilder()
            .setEmailId(newEmailId).setIsPrimary( oldEmail == null ? true : oldEmail.getIsPrimary()).setIsVerified(true);
            Accounts.getUserEmailURI(zaid,zuid).addAttribute("X_FWD_IAM2_API", "true").POST(newUserEmail.build());
        }
        else if(!newEmail.isConfirmed()||((oldEmail!=null && oldEmail.getIsPrimary() && !newEmail.isPrimary()))){
            AccountsProto.Account.User.UserEmail.Builder newUserEmail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(newEmailId);
            if(!newEmail.isConfirmed()){
                newUserEmail.setIsVerified(true);
            }
            if(oldEmail!=null && oldEmail.getIsPrimary() && !newEmail.isPrimary()) {
                newUserEmail.setIsPrimary(true);// emmail is exists but not primary in which case primary is assigned to new ids
            }
            Accounts.getUserEmailURI(zaid,zuid,newEmailId).addHeader("X-Override-GeoDC-email","true").addAttribute("X_FWD_IAM2_API", "true").PUT(newUserEmail.build());
        }

        
        String openIdPermaLink = AccountsUtil.computeAutoPermaLink(openId);
        
        // The OpenId is rebuilt with openId, new email and idp, and written with POSTONPUT. The
        // record ends up in place whether or not it existed before.
        AccountsProto.Account.User.OpenId openIdObj = AccountsProto.Account.User.OpenId.newBuilder().setOpenId(openId).setEmailId(newEmailId).setIdp(idpCode).build();
        Accounts.getOpenIdURI(zaid,zuid,openIdPermaLink).addHeader("X-Override-GeoDC-email","true").POSTONPUT(openIdObj);
        Accounts.getUserEmailURI(zaid,zuid,oldEmailId).DELETE();
        return getUserWithSubResource(zaid, zuid);
    }
    
    /**
     * Verifies if an Emails address is tagged with the OpenID Address provided.
     * @param email the email address to verify.
     * @param openId the OpenID URL/URI
     * @return True if verification is success.
     * @throws ResourceException if any communication or data load error occurs.
     */
    public static boolean verifyOpenId(AgentResourceProto.ZAID.ZUID.Email email,String openId) throws ResourceException 
    {
        // The email resource's parent gives the zaid, and the permalink of openId gives the record
        // key, matching the key that addOpenId writes.
        String zaid = email.getParent().getZaid();
        String zuid = email.getZuid();
               
        String openIdApl = AccountsUtil.computeAutoPermaLink(openId);
        
        AccountsProto.Account.User.OpenId openIdObj = Accounts.getOpenIdURI(zaid, zuid, openIdApl).GET();
        
        // Verification needs an OpenId record to exist and its email to match the given email,
        // ignoring case.
        if(openIdObj == null || !openIdObj.getEmailId().equalsIgnoreCase(email.getEmailId())){
            return false;
        }
        else{
            return true;
        }        
    }
    
    public static AgentResourceProto.ZAID.ZUID.Email getEmail(String emailId) throws ResourceException
    {
        // Invalid input returns null without a lookup. Valid input is looked up by email alone,
        // with the same marker passed for both the zaid and zuid path segments.
        if(!IAMUtil.isValid(emailId))return null;
        return AgentResource.getEmailURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", emailId).GET();
    }
    
    public static AgentResourceProto.ZAID.ZUID.SystemOpenId getOpenId(String openId) throws ResourceException
    {
        // Looks up the system-wide OpenId record by the same permalink used when the link was
        // written, with the same marker passed in both path segments.
        String openIDLink = AccountsUtil.computeAutoPermaLink(openId);
        return AgentResource.getSystemOpenIdURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", openIDLink).GET();
    }
    
    /**
     * Fetches the user together with nine related tables in one GET, so callers see mobiles,
     * emails, properties and the other sub-resources without extra calls.
     */
    public static AccountsProto.Account.User getUserWithSubResource(String zaid,String zuid) throws ResourceException {
        List<String> list =  new ArrayList<String>(10);
        Collections.addAll(list, new String[] {Accounts.RESOURCE.PASSWORD.table() ,Accounts.RESOURCE.USERMOBILE.table(),
                Accounts.RESOURCE.PREFERENCE.table(),Accounts.RESOURCE.ADDRESS.table(),Accounts.RESOURCE.USEREMAIL.table(),Accounts.RESOURCE.SCREENNAME.table(),
                Accounts.RESOURCE.PROPERTIES.table(),Accounts.RESOURCE.USERAUTHORIZEDIP.table(),Accounts.RESOURCE.USERSYSTEMPROPERTIES.table()});
        AccountsProto.Account.User userToReturn;
        userToReturn = (AccountsProto.Account.User) Accounts.getUserURI(zaid, zuid).setSubResources(list).GET();
        return userToReturn;
    }
    
    /**
     * Returns null for a null user; otherwise it loads the IAM user by the proto's zuid.
     */
    public static User getIam2User(AccountsProto.Account.User user) throws ResourceException,IAMException {
        if(user!=null){
            return Util.USERAPI.getUserFromZUID(user.getZuid());
        }
        return null;
    }
    /**
     * Does nothing if any argument is null. Only an existing, unverified email record is updated,
     * by a PUT that sets the verified flag.
     */
    public static void checkAndConfirmEmail(String zaid,String zuid,String openIDEmail) throws ResourceException {
        if(zaid!=null&&zuid!=null&&openIDEmail!=null) {
            AccountsProto.Account.User.UserEmail ue = Accounts.getUserEmailURI(zaid, zuid,openIDEmail).GET();
            if(ue!=null&&!ue.getIsVerified()) {
                Accounts.getUserEmailURI(ue.getParent().getZaid(), ue.getParent().getZuid(), openIDEmail).PUT(AccountsProto.Account.User.UserEmail.newBuilder().setIsVerified(true).build());
            }
        }
        
    }
    
    /**
     * Copies a profile photo from a link into the user's photo. It returns early if zaid, zuid or
     * photoLink is invalid, and any Exception raised inside is logged rather than thrown.
     */
    public static void changeUserPhoto(String zaid, String zuid, String photoLink, int viewPermission) {
        if(!com.zoho.accounts.internal.util.Util.isValid(zaid) | !com.zoho.accounts.internal.util.Util.isValid(zuid) | !com.zoho.accounts.internal.util.Util.isValid(photoLink)) {
            return;
        }
        byte[] photo;
        try {
            photo = CSUtil.connectAndGetAsBytes(photoLink, true);
            // A null byte array means the link did not yield a usable image, so nothing is
            // uploaded.
            if(photo == null){
                // The doubled apostrophe is needed because parameterised log messages are
                // formatted with MessageFormat, which prints it as a single quote.
                LOGGER.log(Level.WARNING,"Photo couldn''t be uploaded for this user from OpenID. Invalid image format. ZUID = {0}; PHOTO LINK = {1}",new Object[]{zuid,photoLink});
                return;
            }
            PhotoUtil.Permission photoViewPermission = null;
            try{
                // A viewPermission of -1 keeps the permission of the existing photo, or NONE when
                // there is none. Any failure while resolving the permission also falls back to
                // NONE.
                if(viewPermission != -1){
                    photoViewPermission = PhotoUtil.Permission.valueOf(viewPermission);
                }
                else{
                    AccountsProto.Account.User.UserPhoto photoObj = Accounts.getUserPhotoURI(zaid, zuid).GET();
                    photoViewPermission = (photoObj != null)? PhotoUtil.Permission.valueOf(photoObj.getViewPermission()) : PhotoUtil.Permission.NONE;
                }
            }
            catch(Exception e){
                LOGGER.log(Level.WARNING,"Error while getting permission",e);
                photoViewPermission = PhotoUtil.Permission.NONE;
            }
            boolean currentPhoto = false;
            boolean isApi = true;
            PhotoUtil.PhotoRequestInfo photoRequestInfo = new PhotoUtil.PhotoRequestInfo(String.valueOf(zuid), PhotoUtil.Type.USER).setAPI(isApi);
            // Uploads as an API request for the user photo type, with currentPhoto false. A false
            // return is logged, not thrown.
            boolean isUploaded = CSPersistenceAPIImpl.uploadProfilePhoto(photoRequestInfo, photo, photoViewPermission, currentPhoto);
            if(!isUploaded) {
                LOGGER.log(Level.WARNING,"Photo couldn''t be uploaded for this user from OpenID. ZUID = {0}; PHOTO LINK = {1}",new Object[]{zuid,photoLink});
            }
        } catch(Exception e) {
            LOGGER.log(Level.WARNING,"Photo couldn''t be uploaded for this user from OpenID. ZUID = {0}; PHOTO LINK = {1}",new Object[]{zuid,photoLink});
            LOGGER.log(Level.WARNING,"Exception Message",e);
        }
    }
    
    /**
     * Uploads with the existing photo's permission, or NONE, by passing -1.
     */
    public static void changeUserPhoto(String zaid, String zuid, String photoLink) {
        changeUserPhoto(zaid, zuid, photoLink, -1);
    }
    
    /**
     * A valid referrer is used as given. Otherwise an http(s) serviceUrl is used, then the named
     * service's web URL, then the IAM URL. The chosen value is always reduced with
     * IAMUtil.getDomain.
     */
    public static String getReferrer(String referrer,String serviceName,String serviceUrl){
        if(!com.zoho.accounts.internal.util.Util.isValid(referrer) ) {
            if(serviceUrl!=null&&serviceUrl.startsWith("http")) {
                referrer = serviceUrl;
            }else {
                Service service = serviceName!=null?Util.SERVICEAPI.getService(serviceName):null;
                referrer = (service!=null)?service.getWebUrl():Util.getIAMURL();
            }
        }
        return IAMUtil.getDomain(referrer);
    }
    
    public static AccountsProto.Account.User migrateUserToOrg(String newZaid,String zuid,int userRole) throws IAMException,ResourceException {
        long zoid = IAMUtil.getLong(newZaid);
        long zuidl = IAMUtil.getLong(zuid);
        // Returns the refreshed user with sub-resources only when the org assignment succeeds;
        // otherwise it returns null.
        if(Util.USERAPI.assignUserToOrg(zuidl, zoid, userRole, false)){
            return getUserWithSubResource(newZaid, zuid);
        }
        return null;
    }
    
    public static long getOpenIdZUID(String openID) throws ResourceException
    {
        AgentResourceProto.ZAID.ZUID.SystemOpenId systemOpenId = getOpenId(openID);
        // Returns -1 when no system OpenId exists for openID; otherwise it returns the zuid of the
        // record's parent.
        return (systemOpenId != null)? IAMUtil.getLong(systemOpenId.getParent().getZuid()):-1;
    }
    
    public static boolean isMailLinkedWithIdp(String zaid, String zuid, String emailId, int idp) throws ResourceException
    {
        // Queries this user's OpenId records for one matching both the idp and the email. Any
        // non-null result counts as a link.
        if(RestProtoUtil.GET(Accounts.getOpenIdURI(zaid, zuid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.OPENID.IDP, idp).and(new Criteria(Accounts.RESOURCE.OPENID.EMAIL_ID, emailId))).build()) != null){
            return true;
        }
        return false;
    }
}

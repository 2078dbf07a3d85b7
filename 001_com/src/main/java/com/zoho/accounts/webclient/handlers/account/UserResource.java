/*
 * Builds the signed-in user's account-settings data as JSON for a REST handler (fetch) and writes
 * profile edits back (update). fetch reads the current user, org, timezone, language and date
 * format once. It then walks the requested include names, maps each onto the Resources enum, and
 * fills its own key in one shared userJson object, so sections mostly stand alone. Each section
 * except USER and PHOTOPERMISSION catches its own failure and stores an error marker under its
 * key. An unknown include name, a PHOTOPERMISSION failure or a failure in the shared setup aborts
 * the whole call with GENERAL_ERROR. The two private helpers feed only the PRIVACY section, and
 * update sends one combined user PUT after org-policy checks, with a separate write path for the
 * state field.
 */
package com.zoho.accounts.webclient.handlers.account;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ISCScope;
import com.adventnet.iam.ISCTicket;
import com.adventnet.iam.LoginRecord;
import com.adventnet.iam.LoginRecordData;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.ScrollVO;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceAPI;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.UserAuditTaskRunnableUpdater;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.audit.InternalAuditUtil;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthClientGrantDetails;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.UserSigninDevice;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CloseAccountInternalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoConverterUtil;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.Criteria;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both methods act on the user returned by IAMUtil.getCurrentUser; in update the zuid argument is
 * used in log messages.
 */
public class UserResource extends ICRESTResourceHandler
{
    private static final Logger LOGGER = Logger.getLogger(UserResource.class.getName());

    
    /**
     * Each constant names one section that fetch can include. Include strings are upper-cased
     * before valueOf, so "AllowedIP" and "allowedip" both select ALLOWEDIP. A string with no
     * matching constant throws IllegalArgumentException, which the outer catch in fetch turns into
     * GENERAL_ERROR for the whole request rather than a per-section marker.
     */
    public enum Resources{
        USER,
        POLICIES,
        EMAIL,
        PHONE,
        PASSWORD,
        ALLOWEDIP,
        APPPASSWORDS,
        DEVICELOGINS,
        PREFERENCES,
        AUTHORIZEDWEBSITES,
        LINKEDACCOUNTS,
        CLOSEACCOUNTS,
        ACTIVESESSIONS, 
        ACTIVEAUTHTOKENS,
        LOGINHISTORY,
        CONNECTEDAPPS,
        APPLOGINS,
        PRIVACY,
        KYC,
        CERTIFICATES,
        PHOTOPERMISSION
    };

    /**
     * Returns {"User": userJson} wrapped in a DefaultResourceObject. USER and PHOTOPERMISSION put
     * flat fields straight into userJson, and the other sections put one nested value under a
     * fixed key such as "Email", "Phone" or "activesessions". If an include name repeats, its
     * section runs again and overwrites the same keys with fresh values.
     */
    public ResourceObject fetch(ICRESTUri restURI,String zuid) throws ICRESTException
    {
        try 
        {
      		// Inputs shared by the sections are read once here. utz falls back to Util's default
      		// timezone when the user has none, ulang joins the language and its variant into one
      		// code, and the DateFormat built from the request and user formats every created,
      		// accessed and logout time below.
      		User user = IAMUtil.getCurrentUser();
            // The org is looked up by the user's ZOID within the current ZAID. PASSWORD reads its
            // display name for org_name when expiry applies, and CLOSEACCOUNTS reads its name and
            // org contact.
            Org org = IAMProxy._getIAMInstance().getOrgAPI(ClientPortalUtil.getCurrentZAID()).getOrg(user.getZOID());
            JSONObject userJson = new JSONObject();
            UserPreference upref = user.getUserPreference();
            String utz = user.getTimezone() !=null ?user.getTimezone() : Util.getDefaultTimeZone();
            String ulang = I18NUtil.getLanguageCode(user.getLanguage() , user.getLanguageVariant());
            HttpServletRequest request = IAMUtil.getCurrentRequest();
            DateFormat dateFormat = Util.getDateFormat(request,user);
            Locale locale = user.getUserLocale();
            JSONObject includePolicy = new JSONObject();
            List<String> query = new ArrayList<>();
            // With no include list only the USER section runs, so a bare request returns the
            // profile fields plus the two-entry Policies object added after the loop.
            if(restURI.getIncludes() == null)
            {
                query.add("User");
            }
            else
            {
                query = restURI.getIncludes();
            }
            // includeSepPolicy is true when "Policies" was not requested. In that case the USER
            // section records only the full-name and timezone policies into includePolicy, and
            // that object is stored as "Policies" after the loop. Otherwise the POLICIES section
            // writes its own four-policy object under the same key.
            boolean includeSepPolicy = !restURI.isIncluded("Policies");

            for(String include : query)
            {
                Resources act = Resources.valueOf(include.toUpperCase());
                switch(act)
                {

                    case USER:
                    {
                        try 
                        {
                            // Names go out HTML-encoded, and display and login names also go out
                            // in a JavaScript-encoded "_ejs" form, so the UI can drop each value
                            // into the matching context without encoding it again.
                            userJson.put("first_name",IAMEncoder.encodeHTML(user.getFirstName()));
                            userJson.put("last_name",IAMEncoder.encodeHTML(user.getLastName()));
                            // The contact email is preferred, and when it is null the login
                            // display id stands in as primary_email.
                            userJson.put("primary_email",user.getContactEmail() != null ? user.getContactEmail() : user.getDisplayId() );
                            // Third-party sign-in is offered only when the "hide.linked.accounts"
                            // setting is exactly "false" (its default), the user is confirmed, and
                            // FSConsumerUtil does not flag the user as federated-blocked.
                            // LINKEDACCOUNTS computes the same flag.
                            boolean isTPSigninEnabled = "false".equals(AccountsConfiguration.getConfiguration("hide.linked.accounts","false")) && user.isConfirmed() && !FSConsumerUtil.isFederatedBlockedUser(user);
							userJson.put("enable_thirdparty_signin", isTPSigninEnabled);
                            if(user.getMobileScreenName()!=null)
                            {
                                // login_mobile is present only for users who have a mobile screen
                                // name, and its value comes from that record's getEmailId.
                                userJson.put("login_mobile",user.getMobileScreenName().getEmailId());
                            }
                            userJson.put("display_name",IAMEncoder.encodeHTML(user.getDisplayName()));
                            userJson.put("login_name",IAMEncoder.encodeHTML(user.getDisplayId()));
                            userJson.put("display_name_ejs",IAMEncoder.encodeJavaScript(user.getDisplayName()));
                            userJson.put("login_name_ejs",IAMEncoder.encodeJavaScript(user.getDisplayId()));
                            userJson.put("gender",user.getGender());
                            userJson.put("language",ulang);
                            userJson.put("timezone",utz != null ? utz : "");
							// Country falls back to the user locale's country and then to an empty
							// string, so the key is present whenever this line is reached.
							userJson.put("country",user.getCountry() != null ? user.getCountry() : (locale.getCountry() != null ? locale.getCountry() : ""));
                            // The state lives in a separate UserInfo record fetched by ZAID and
                            // ZUID. state is "" when that record or its state value is not valid.
                            AccountsProto.Account.User.UserInfo extUser = Accounts.getUserInfoURI(user.getZaid(), user.getZuid()).GET();
							userJson.put("state", Util.isValid(extUser) && Util.isValid(extUser.getState())? extUser.getState() : "");

                            // The default photo URL points at the contacts server's thumbnail
                            // endpoint for this ZUID, using the https form when the current
                            // request came over https. On a client-portal server it is replaced by
                            // the portal photo URL, but only if that URL is valid.
                            userJson.put("photo_url",IAMProxy.getContactsServerURL(request.getScheme().equalsIgnoreCase("https"))+"/file?fs=thumb&ID="+user.getZuid()+"&nps=404");
                            if(ClientPortalUtil.isClientServer())
                            {
                                String contactPhotoURL = ClientPortalUtil.getPhotoLoadURL(request,user);
                                if(Util.isValid(contactPhotoURL))
                                {
                                    userJson.put("photo_url",contactPhotoURL);
                                }
                            }

                            if(includeSepPolicy)
                            {
                                includePolicy.put(OrgPolicy.Policy.CHANGE_FULL_NAME.getName(),IAMUtil.checkOrgPolicy(user,OrgPolicy.Policy.CHANGE_FULL_NAME.getName()));
                                includePolicy.put(OrgPolicy.Policy.CHANGE_TIMEZONE.getName(),IAMUtil.checkOrgPolicy(user,OrgPolicy.Policy.CHANGE_TIMEZONE.getName()));
                            }
                        }
                        catch(Exception e)
                        {
                            // A failure here is only logged. Fields put before the failing call
                            // stay in userJson, and no exception_occured marker is added, unlike
                            // the sections below.
                            LOGGER.log(Level.WARNING,"Error occured while fetching the user profile details",e);
                        }
                        break;
                    }

                    case POLICIES:
                    {
                        try 
                        {
                            // All four name, email and timezone policies are checked for the
                            // current user, each stored under its policy name with the boolean
                            // result of checkOrgPolicy.
                            JSONObject policyJson = new JSONObject();
                            policyJson.put(OrgPolicy.Policy.CHANGE_FULL_NAME.getName(),IAMUtil.checkOrgPolicy(user,OrgPolicy.Policy.CHANGE_FULL_NAME.getName()));
                            policyJson.put(OrgPolicy.Policy.CHANGE_PRIMARY_EMAIL.getName(),IAMUtil.checkOrgPolicy(user,OrgPolicy.Policy.CHANGE_PRIMARY_EMAIL.getName()));
                            policyJson.put(OrgPolicy.Policy.ADD_SECONDARY_EMAIL.getName(),IAMUtil.checkOrgPolicy(user,OrgPolicy.Policy.ADD_SECONDARY_EMAIL.getName()));
                            policyJson.put(OrgPolicy.Policy.CHANGE_TIMEZONE.getName(),IAMUtil.checkOrgPolicy(user,OrgPolicy.Policy.CHANGE_TIMEZONE.getName()));
                            userJson.put("Policies",policyJson);
                        } 
                        catch(Exception e) 
                        {
                            LOGGER.log(Level.WARNING,"Error occured while fetching the policy details",e);
                            // Each section below, except PHOTOPERMISSION, handles failure this
                            // way: its key holds {"exception_occured": true} instead of data. The
                            // client can then tell a failed section from an empty one, and the
                            // other sections and the response as a whole still succeed.
                            JSONObject errorJson = new JSONObject();
                            errorJson.put("exception_occured",true);
                            userJson.put("Policies",errorJson);
                        }
                        break;
                    }

                    case EMAIL:
                    {
                        try 
                        {
                            JSONArray jarry = new JSONArray();
                            List<UserEmail> ue = user.getEmails();
                            // When getEmails returns null no "Email" key is written at all,
                            // whereas an empty list yields an empty array.
                            if(ue != null) 
                            {
                                HashMap<String, JSONArray> emailVsIdpsList = null;
                                // Builds a map from email address to the identity providers linked
                                // to it. JSONArray.put returns the array itself, so the
                                // containsKey branch appends to the existing array and stores it
                                // again. For example, two open ids sharing one email with idps 3
                                // and 5 give [3,5]. Open ids with no email are skipped, and the
                                // map stays null when there are none.
                                AccountsProto.Account.User.OpenId[] sysOpenIds = Accounts.getOpenIdURI(user.getZaid(), user.getZuid()).GETS();
                                if (sysOpenIds != null && sysOpenIds.length > 0) {
                                    emailVsIdpsList = new HashMap<String, JSONArray>();
                                    for (AccountsProto.Account.User.OpenId openId : sysOpenIds) {
                                        if (openId.hasEmailId()) {
                                            emailVsIdpsList.put(openId.getEmailId(), emailVsIdpsList.containsKey(openId.getEmailId()) ? emailVsIdpsList.get(openId.getEmailId()).put(openId.getIdp()) : new JSONArray().put(openId.getIdp()));
                                        }
                                    }
                                }
                                for (UserEmail iter : ue) 
                                {
                                    // Only entries flagged as email ids are listed. Each one gets
                                    // its formatted created_time, and gets idp_info when a linked
                                    // provider used that address.
                                    if (iter.isEmailId())
                                    {
                                        JSONObject eJson = WebClientUtil.toUiEmailJson(iter);
                                        WebClientUtil.includeFormatedTimeInJson(dateFormat, eJson, "created_time");
                                        if (emailVsIdpsList != null && emailVsIdpsList.containsKey(iter.getEmailId())) {
                                            eJson.put("idp_info", emailVsIdpsList.get(iter.getEmailId()));
                                        }
                                        jarry.put(eJson);
                                    }
                                }
                                userJson.put("Email",jarry);
                            }
                        } 
                        catch(Exception e) 
                        {
                            LOGGER.log(Level.WARNING,"Error occured while fetching the email details",e);
                            JSONObject errorJson = new JSONObject();
                            errorJson.put("exception_occured",true);
                            userJson.put("Email",errorJson);
                        }
                        break;
                    }

                    case PHONE:
                    {
                        try 
                        {
                            // All mobile records are fetched from the UserMobile resource. If that
                            // returns null, only the org and preference fields below are filled,
                            // and no buckets or allow_login_and_tfa are written.
                            AccountsProto.Account.User.UserMobile[] ums = Accounts.getUserMobileURI(user.getZaid(), user.getZuid()).getQueryString().build().GETS();
                            JSONObject phoneJson = new JSONObject();
                            if(ums != null) 
                            {
                                JSONArray verifiedRecoveryArray = new JSONArray();
                                JSONArray unverifiedRecoveryArray = new JSONArray();
                                JSONArray tfaNumberArray = new JSONArray();
                                String loginNumber = null;
                                if(user.getMobileScreenName() != null)
                                {
                                    loginNumber = user.getMobileScreenName().getEmailId();
                                }
                                for(AccountsProto.Account.User.UserMobile um : ums) 
                                {
                                    // Each record is converted to a UserPhone and its UI JSON,
                                    // then sorted into one of three buckets. A verified mode-1
                                    // number goes to tfa. Any unverified number goes to unverfied
                                    // whatever its mode. Verified numbers of any other mode go to
                                    // recovery. For example, an unverified mode-1 number lands in
                                    // unverfied, not tfa.
                                    UserPhone up = ProtoToZliteUtil.toUserPhoneNumber(um);
                                    JSONObject jobj = WebClientUtil.toUiUserMobileJson(up);
                                    WebClientUtil.includeFormatedTimeInJson(dateFormat, jobj, "created_time");
                                    // mode 1 marks a number used for two-factor authentication
                                    if (um.getMode() == 1 && up.isVerified()) 
									{
										tfaNumberArray.put(jobj);
									}
									else if(!up.isVerified())
									{
										unverifiedRecoveryArray.put(jobj);
									}
									else
									{
										verifiedRecoveryArray.put(jobj);																				
									}
                                }
								// Empty buckets are left out rather than sent as empty arrays. The
								// "unverfied" key is spelled as the client reads it.
								if(verifiedRecoveryArray.length() > 0)
								{
									phoneJson.put("recovery",verifiedRecoveryArray);
								}
								if(unverifiedRecoveryArray.length() > 0)
								{
									phoneJson.put("unverfied",unverifiedRecoveryArray);
								}
								if(tfaNumberArray.length() > 0)
								{
									phoneJson.put("tfa",tfaNumberArray);
								}
                                // allow_login_and_tfa is true when the user has no login mobile,
                                // or when WebClientUtil finds another recovery option besides that
                                // number.
                                phoneJson.put("allow_login_and_tfa", loginNumber == null || WebClientUtil.hasOtherRecoveryOption(user,loginNumber));
                            }
							// motp_allowed_by_org reflects whether the org lets this user use the
							// SMS MFA preference, passed as the string form of that preference's
							// database value.
							if(com.zoho.accounts.internal.util.Util.isUserAllowedForMfa(user,String.valueOf(AccountsConstants.MFAPreference.SMS.dbValue())))
							{
								phoneJson.put("motp_allowed_by_org",true);
							}
							else
							{
								phoneJson.put("motp_allowed_by_org",false);
							}
                            phoneJson.put("show_swap_option", AccountsConstants.MFAPreference.SMS.isEnabled());
                            UserPreference userPrefer = user.getUserPreference();
    						if(userPrefer != null)
    						{
    							// Without a UserPreference only is_tfa_enabled=false is sent and
    							// pref_mfa_mode is absent. With one, a preferred option of -1 is
    							// reported as "NONE", and any other value is mapped back to its
    							// MFAPreference name.
    							if(userPrefer.isTFAEnabled())
    							{
    								phoneJson.put("is_tfa_enabled",true);		
    							}
    							else
    							{
    								phoneJson.put("is_tfa_enabled",false);			
    							}
                                int prefmode = userPrefer.getTFAPrefOption();
                                if (prefmode != -1) 
                                {
                                    phoneJson.put("pref_mfa_mode", AccountsConstants.MFAPreference.valueOfInt(prefmode).name());
                                } 
                                else 
                                {
                                    phoneJson.put("pref_mfa_mode", "NONE");
                                }
    							
    						}
    						else
    						{	
    							phoneJson.put("is_tfa_enabled",false);			
    						}
                            // block_add_recovery is set only for org users whose org policy
                            // disables password recovery. The key is absent otherwise, not false.
                            if(user.isOrgUser() && !IAMUtil.checkOrgPolicy(user,OrgPolicy.Policy.ENABLE_PASSWORD_RECOVERY.getName()))
                            {
                                phoneJson.put("block_add_recovery",true);
                            }
                            userJson.put("Phone",phoneJson);
                        } 
                        catch(Exception e) 
                        {
                            LOGGER.log(Level.WARNING,"Error occured while fetching the user phone details",e);
                            JSONObject errorJson = new JSONObject();
                            errorJson.put("exception_occured",true);
                            userJson.put("Phone",errorJson);
                        }
                        break;
                    }

                    case PASSWORD:
                    {
                        try 
                        {
                            JSONObject passwordJson = new JSONObject();
                            // If the native sign-in type is not allowed for this user, the output
                            // is just isZohoBlocked plus login_name. No policy or password
                            // information is gathered.
                            if (!Util.isAllowedAuthType(user, AccountsConstants.IdentityProvider.SignInType.ZOHO, true)) 
                            {
                                passwordJson.put("isZohoBlocked", true);
                            }
                            else
                            {
                                OrgPolicy orgPolicy = null;
                                boolean isPasswordChangeBlocked = false;
                                if (user.isOrgUser()) {
                                    orgPolicy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZoid()));
                                    // Password change is blocked when the org sets no allowed role
                                    // (-1) or the user's role number is below the allowed role.
                                    // For example, with an allowed role of 2, a user with role 1
                                    // is blocked. isPasswordChangeBlocked is written only when
                                    // true.
                                    isPasswordChangeBlocked = (orgPolicy != null && (orgPolicy.getChangePasswordAllowedRole() == -1 || user.getUserRole() < orgPolicy.getChangePasswordAllowedRole()));
                                    if (isPasswordChangeBlocked) {
                                        passwordJson.put("isPasswordChangeBlocked", isPasswordChangeBlocked);
                                    }
                                }
                                JSONObject passwordInfoJson = new JSONObject();
                                AccountsProto.Account.User.Password password;
                                // The password record is fetched only for users whose IDP is 0.
                                // The assignment inside the condition means password is only read
                                // in the true branch. A user with IDP 0 but no password record
                                // falls into the else branch and is reported as
                                // password_exists=false.
                                if (user.getIDP() == 0 && (password = (AccountsProto.Account.User.Password) RestProtoUtil.GET(Accounts.getPasswordURI(user.getZaid(), user.getZuid()))) != null) 
                                {
                                    JSONObject passwordPolicyJson;
                                    if (!isPasswordChangeBlocked) 
                                    {
                                        passwordPolicyJson = WebClientUtil.getPasswordPolicy(user,password);
                                        // optInt returns 0 for a missing or zero expiry_days, so
                                        // days_remaining and org_name are added only when the
                                        // policy sets an expiry. A blocked user gets no
                                        // PasswordPolicy at all, but still gets PasswordInfo.
                                        if(passwordPolicyJson.optInt("expiry_days") != 0)
                                        {   
                                            passwordInfoJson.put("days_remaining",passwordPolicyJson.get("days_remaining"));
                                            if(org != null)
                                            {
                                                passwordInfoJson.put("org_name",org.getDisplayName());
                                            }
                                        }
                                        passwordJson.put("PasswordPolicy", passwordPolicyJson);
                                    }
                                    // last_changed_time_millis is always sent. The human-readable
                                    // last_changed_time is added only when the modified time is
                                    // not -1.
                                    long last_modifiedtime = password.getModifiedTime();
                                    passwordInfoJson.put("last_changed_time_millis",last_modifiedtime);
                                    if(last_modifiedtime != -1)
                                    {
                                        passwordInfoJson.put("last_changed_time",WebClientUtil.returnDateString(dateFormat,last_modifiedtime, IAMUtil.getCurrentRequest()));
                                    }
                                    passwordJson.put("PasswordInfo",passwordInfoJson);
                                }
                                else
                                {
                                    // idpname names the sign-in provider(s). For a non-default
                                    // IDP, the names of all recognised providers on the user's
                                    // open ids are joined with "/", and the trailing slash is
                                    // dropped. For example, providers A and B give "A/B". A user
                                    // on the default provider gets its name, and unknown provider
                                    // ints are skipped.
                                    StringBuilder idpName = new StringBuilder();
                                    if(user.getIDP() != AccountsConstants.IdentityProvider.ZOHO.dbValue())
                                    {
                                        AccountsProto.Account.User.OpenId[] sysopenIDS = CSPersistenceAPIImpl.getOpenIdByZuid(user.getZUID());
                                        if(sysopenIDS != null && sysopenIDS.length > 0) 
                                        {
                                            for (AccountsProto.Account.User.OpenId sys : sysopenIDS)
                                            {
                                                AccountsConstants.IdentityProvider idp = AccountsConstants.IdentityProvider.valueOfInt(sys.getIdp());                            
                                                if(idp != null) 
                                                {
                                                    idpName.append(idp.name()).append("/");
                                                }
                                            }
                                            if(idpName.length() != 0)
                                            {
                                                idpName.deleteCharAt(idpName.length()-1);
                                            }
                                        }
                                    }
                                    else
                                    {
                                        idpName.append(AccountsConstants.IdentityProvider.ZOHO.name());
                                    }
                                    if(idpName != null)
                                    {
                                        passwordJson.put("idpname",idpName);
                                    }
                                    passwordJson.put("password_exists",false);                            
                                }
                            }
                            // login_name is added in every path that does not throw, including the
                            // isZohoBlocked path.
                            passwordJson.put("login_name",IAMEncoder.encodeHTML(user.getDisplayId()));
                            userJson.put("Password", passwordJson);
                        }
                        catch(Exception e) 
                        {
                            LOGGER.log(Level.WARNING,"Error occured while fetching the user password details",e);
                            JSONObject errorJson = new JSONObject();
                            errorJson.put("exception_occured",true);
                            userJson.put("Password",errorJson);
                        }
                        break;
                    }

                    case ALLOWEDIP:
                    {
                        try 
                        {
                            Accounts.UserAuthorizedIpURI uaiu = Accounts.getUserAuthorizedIpURI(user.getZaid(), user.getZuid());
                            AccountsProto.Account.User.UserAuthorizedIp[] ipRanges = uaiu.GETS();
                            JSONObject allowedIPsJson = new JSONObject();
                            // remote_ip is the caller's address from the request, which the UI can
                            // compare against the stored ranges.
                            allowedIPsJson.put("remote_ip",request.getRemoteAddr());
                            if (user.isOrgUser()) 
                            {
                                // For org users, isUserIPRestrictionDisabled is true only when an
                                // org policy exists and disables user IP restriction. Non-org
                                // users get no such key.
                                OrgPolicy policy = IAMProxy._getIAMInstance().getOrgAPI(ClientPortalUtil.getCurrentZAID()).getOrgPolicy(user.getZOID());
                                allowedIPsJson.put("isUserIPRestrictionDisabled", policy != null && policy.isUserIPRestrictionDisabled());
                            }
                            if(ipRanges != null) 
                            {
                                JSONObject tmpIPJson = new JSONObject();
                                for (AccountsProto.Account.User.UserAuthorizedIp ipRange : ipRanges) 
                                {
                                    JSONObject tmpJson = new JSONObject();
                                    // Each range starts from WebClientUtil's date and location
                                    // details for its creation time and from-IP, with no
                                    // user-agent string. An empty encoded name is replaced by the
                                    // localized "unnamed" label.
                                    tmpJson = WebClientUtil.returnDateStringUserAgentDetails(user, tmpJson, ipRange.getCreatedTime(), null,request,ipRange.getFromIp());
                                    String displayName = IAMEncoder.encodeHTML(ipRange.getIpName());
                                    if(!IAMUtil.isValid(displayName))
                                    {
                                        displayName = Util.getI18NMsg(request, "IAM.ALLOWEDIP.UNAMED");
                                    }
                                    tmpJson.put("display_name",displayName);
                                    // A failure while adding the audit info or IP bounds is logged
                                    // and the entry is still stored, just without the missing
                                    // fields.
                                    try 
                                    {
                                        String ipAuditInfo = ipRange.getIpAuditInfo();
                                        tmpJson.put("ip_audit_info",ipAuditInfo);
                                        tmpJson.put("from_ip",ipRange.getFromIp());
                                        tmpJson.put("to_ip",ipRange.getToIp());
                                    } 
                                    catch(Exception e) 
                                    {
                                        LOGGER.log(Level.WARNING,"Error while collecting location from the IP" + ipRange.getFromIp(),e);
                                    }
                                    // Ranges are keyed by their from-IP, so two ranges starting at
                                    // the same address collapse into the later one.
                                    tmpIPJson.put(ipRange.getFromIp(), tmpJson);
                                }
                                allowedIPsJson.put("IPs",tmpIPJson);
                            }
                            userJson.put("AllowedIPs",allowedIPsJson);
                        } 
                        catch(Exception e) 
                        {
                            LOGGER.log(Level.WARNING,"Error occured while fetching the IP restirction details",e);
                            JSONObject errorJson = new JSONObject();
                            errorJson.put("exception_occured",true);
                            userJson.put("AllowedIPs",errorJson);
                        }
                        break;
                    }

                    case APPPASSWORDS:
                    {
                        try 
                        {
                            JSONObject appPasswordJson = new JSONObject();
                            // Each app-password map must carry generated_time as a Long. A null
                            // there fails unboxing and marks the whole section as failed. The
                            // label, generated_ip and passwordid are read as Strings.
                            List <Map> labels = CSPersistenceAPIImpl.getAppPasswords(user.getZUID());
                            if(labels != null && labels.size() > 0) 
                            {
                                for(Map app : labels) 
                                {
                                    JSONObject tmpPassJson = new JSONObject();
                                    long createdTime = (Long) app.get("generated_time");
                                    tmpPassJson.put("app_name",(String)app.get("label"));
                                    tmpPassJson.put("created_time_elapsed",WebClientUtil.returnDateString(dateFormat, createdTime, request));
                                    tmpPassJson.put("created_time",createdTime);
                                    tmpPassJson.put("created_date",dateFormat.format(new Date(createdTime)));
                                    tmpPassJson.put("created_ip",(String)app.get("generated_ip"));
                                    try 
                                    {
                                        // A location lookup failure for the generated IP is logged
                                        // and skipped, so the entry keeps its other fields.
                                        IPInfo ipInfo = IPInfo.getIPInfo((String) app.get("generated_ip"));
                                        if(ipInfo != null) 
                                        {
                                            tmpPassJson.put("location",WebClientUtil.getLocationDetails(ipInfo));
                                        }
                                    } 
                                    catch(Exception e) 
                                    {
                                        LOGGER.log(Level.WARNING,"Error while collecting location from the IP" + (String) app.get("generated_ip"),e);
                                    }
                                    String passID = (String)app.get("passwordid");
                                    tmpPassJson.put("app_pass_id", passID);
                                    // Entries are keyed by passwordid, which is also repeated
                                    // inside the entry as app_pass_id.
                                    appPasswordJson.put(passID,tmpPassJson);
                                }
                            }
                            if(user.isOrgUser()) 
                            { 
                                OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZoid()));
                                // isAppPwdAllowed is written only as false, for org users whose
                                // policy sets no allowed role (-1) or an allowed role above the
                                // user's. It is absent when app passwords are allowed.
                                if(orgPolicy != null && (orgPolicy.getAppPasswordAllowedRole() ==  -1 || user.getUserRole() < orgPolicy.getAppPasswordAllowedRole())) 
                                {
                                    userJson.put("isAppPwdAllowed",false);
                                }
                            }
                            userJson.put("AppPasswords",appPasswordJson);
                        } 
                        catch(Exception e) 
                        {
                            LOGGER.log(Level.WARNING,"Error occured while fetching the App password details",e);
                            JSONObject errorJson = new JSONObject();
                            errorJson.put("exception_occured",true);
                            userJson.put("AppPasswords",errorJson);
                        }
                        break;
                    }

                    case DEVICELOGINS:
                    {
                        try 
                        {
                            LinkedHashMap<String,List<UserSigninDevice>> devices = SigninUtil.getUserSigninDevices(user);
                            JSONObject DeviceLogins = new JSONObject();
                            if(devices != null) 
                            {
                                // The current session is found by looking up the
                                // UserAllDomainsToken whose token-pair child is an API-type token
                                // from the API ticket domain matching the request's current
                                // ticket. Its user agent is then parsed once for comparison with
                                // every device below.
                                Criteria c = new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN,IAMProxy.getAPITicketDomain()).and(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE,AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue()).and(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.AUTH_TOKEN,IAMUtil.getCurrentTicket());
                                AccountsProto.Account.User.UserAllDomainsToken currentSession = (AccountsProto.Account.User.UserAllDomainsToken) Accounts.getUserAllDomainsTokenURI(user.getZaid(),user.getZuid()).getQueryString().setCriteria(c).addSubResource(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.table(),c).build().GET();
                                JSONObject currentSessionUserAgent = SigninUtil.getUserAgentDetails(currentSession.getUserAgent());
                                JSONObject login_devices = new JSONObject();
                                // Devices come grouped by platform name, and each platform becomes
                                // an array of entries with last access in three forms: elapsed
                                // text, millis and formatted date. platform_data.put(count, …)
                                // with a running count fills the array in iteration order.
                                for(String platform : devices.keySet()) 
                                {
                                    JSONArray platform_data = new JSONArray();
                                    int count = 0;
                                    boolean isCurrentSessionFound = false;
                                    for(UserSigninDevice ud : devices.get(platform)) 
                                    {
                                        JSONObject details_JSON = new JSONObject();
                                        details_JSON.put("device_id",ud.getDeviceId());
                                        long accessedTime = ud.getLastAccessedTime();
                                        String date_elasp = WebClientUtil.returnDateString(dateFormat, accessedTime, request);
                                        details_JSON.put("last_accessed_elapsed",date_elasp);
                                        details_JSON.put("last_accessed_millis",accessedTime);
                                        details_JSON.put("last_accessed_date",dateFormat.format(new Date(accessedTime)));
                                        JSONObject deviceDetails = new JSONObject();
                                        JSONObject browserDetails = new JSONObject();
                                        deviceDetails.put("device_name",platform);
                                        String browser = (ud.getBrowser() != null) ? ud.getBrowser() : Util.getI18NMsg(request, "IAM.BROWSER.NAME.UNKNOWN");
                                        browserDetails.put("browser_name",browser);
                                        // The checks run in order and the first match wins. A
                                        // browser name containing both "chrome" and "safari"
                                        // therefore gets googlechrome, and "edge" or "explorer"
                                        // share one image.
                                        if(browser.toLowerCase().contains("chrome")) 
                                        {
                                            browserDetails.put("browser_image","googlechrome");
                                        }
                                        else if(browser.toLowerCase().contains("firefox")) 
                                        {
                                            browserDetails.put("browser_image","firefox");
                                        }
                                        else if(browser.toLowerCase().contains("opera")) 
                                        {
                                            browserDetails.put("browser_image","opera");
                                        }
                                        else if(browser.toLowerCase().contains("edge") || browser.toLowerCase().contains("explorer")) 
                                        {
                                            browserDetails.put("browser_image","internetexplorer");
                                        }
                                        else if(browser.toLowerCase().contains("safari")) 
                                        {
                                            browserDetails.put("browser_image","safari");
                                        }
                                        else 
                                        {
                                            browserDetails.put("browser_image","browserunknown");
                                        }
                                        details_JSON.put("browser_info", browserDetails);
                                        details_JSON.put("device_info", deviceDetails);
                                        details_JSON.put("location", ud.getLocation());
                                        // Within a platform, the first device whose browser and
                                        // device name match the current session's user agent,
                                        // case-insensitively, is checked. If its location equals
                                        // the region parsed from the session's IP audit info, it
                                        // is marked as the current session. The found-flag resets
                                        // for each platform, so at most one device per platform is
                                        // marked.
                                        if(!isCurrentSessionFound && currentSessionUserAgent.getString("browser").equalsIgnoreCase(browser) && currentSessionUserAgent.optString("deviceName").equalsIgnoreCase(ud.getDevice())) 
                                        {
                                            IPInfo sessionLoc = new IPInfo(new JSONObject(currentSession.getIpAuditInfo()));
                                            JSONObject location = SigninUtil.parseLocation(sessionLoc);
                                            String sessionLocation = location != null ? location.optString("region") : null;
                                            if(ud.getLocation().equals(sessionLocation)) 
                                            {
                                                details_JSON.put("is_current_session", true);
                                                isCurrentSessionFound = true;
                                            }
                                        }
                                        platform_data.put(count,details_JSON);
                                        count++;
                                    }
                                    login_devices.put(platform,platform_data);
                                }
                                DeviceLogins.put("Platform_Logins",login_devices);
                            }
                            // Mail-fetch devices are listed separately under client_apps, keyed by
                            // device id. The key is absent when the list is null.
                            List<UserSigninDevice> mailFetchLoc = SigninUtil.getUserMailFetchDevices(user);
                            JSONObject login_apps = new JSONObject();
                            if(mailFetchLoc != null) 
                            {
                                for(UserSigninDevice dev : mailFetchLoc) 
                                {
                                    JSONObject details_JSON = new JSONObject();
                                    details_JSON.put("device_id",dev.getDeviceId());
                                    details_JSON.put("location", dev.getLocation());
                                    long accessedTime = dev.getLastAccessedTime();
                                    String date_elasp = WebClientUtil.returnDateString(dateFormat, accessedTime, request);
                                    details_JSON.put("last_accessed_elapsed",date_elasp);
                                    details_JSON.put("last_accessed_millis",accessedTime);
                                    details_JSON.put("last_accessed_date",dateFormat.format(new Date(accessedTime)));
                                    login_apps.put(dev.getDeviceId()+"", details_JSON);
                                }
                                DeviceLogins.put("client_apps",login_apps);
                            }
                            userJson.put("DeviceLogins",DeviceLogins);
                        } 
                        catch(Exception e) 
                        {
                            LOGGER.log(Level.WARNING,"Error occured while fetching Device logins details",e);
                            JSONObject errorJson = new JSONObject();
                            errorJson.put("exception_occured",true);
                            userJson.put("DeviceLogins",errorJson);
                        }
                        break;
                    }

                    case PREFERENCES:
                    {
                        try 
                        {
                            JSONObject userPrefJson = new JSONObject();
                            // is_custom_date_format is true when the user's stored pattern is not
                            // among the formats returned by WebClientUtil.getDateFormats. With no
                            // stored pattern, or no preference object, the default format is sent
                            // and newsletter_subscription falls back to 0 in the latter case.
                            TreeSet<SimpleDateFormat> uniqueDateFormats = WebClientUtil.getDateFormats();
                            int photoViewPermission = -1;
                            if(upref != null) 
                            {
                                if(upref.getDateFormat() != null) 
                                {
                                    userPrefJson.put("date_format",upref.getDateFormat());
                                    DateFormat format = new SimpleDateFormat(upref.getDateFormat());
                                    userPrefJson.put("is_custom_date_format",!uniqueDateFormats.contains(format));
                                }
                                else 
                                {
                                    userPrefJson.put("date_format", Util.getDefaultDateFormat());
                                }
                                userPrefJson.put("newsletter_subscription",upref.getNewsLetterSubscription());
                            }
                            else
                            {
                                userPrefJson.put("date_format", Util.getDefaultDateFormat());
                                userPrefJson.put("newsletter_subscription",0);
                            }
                            // The enforced photo permission comes from the org policy looked up by
                            // the user's ZAID. -1 means not enforced. Any other value disables the
                            // user's own choice and is reported after conversion, while otherwise
                            // the user's stored permission (or 0 without preferences) is sent.
                            OrgPolicy orgPolicy = IAMProxy._getIAMInstance().getOrgAPI().getOrgPolicy(IAMUtil.getLong(user.getZaid()));
                            if(orgPolicy !=null )
                            {
                                photoViewPermission = orgPolicy.getEnforcedPhotoViewPermission();
                            }
                            boolean isPhotoPermissionDisabled = photoViewPermission != -1;
                            userPrefJson.put("is_photo_permission_disabled",isPhotoPermissionDisabled);
                            userPrefJson.put("photo_permission", isPhotoPermissionDisabled ? ProtoConverterUtil.convertViewPermission(photoViewPermission, false): (upref != null ? upref.getPhotoViewPermission() : 0));
                            // password_notification is added only when the org policy turns on
                            // expiry reminders, and then carries Util's global reminder setting.
                            if(orgPolicy != null && orgPolicy.isPasswordExpiryReminderNotificationEnabled()) 
                            {
                                userPrefJson.put("password_notification",Util.isPasswordExpiryReminderNotificationEnabled());
                            }
                            // Both alert lookups return alert_enabled and admin_enforced. The
                            // enforced flags are shown to org users only.
                            JSONObject sap = Util.isAlertMailEnabled(user,"signin_alert_enabled");
                            userPrefJson.put("signin_alert_enabled",sap.get("alert_enabled"));
                            JSONObject mcap = Util.isAlertMailEnabled(user,"mc_alert_enabled");
                            userPrefJson.put("mc_alert_enabled",mcap.get("alert_enabled"));
                            if(user.isOrgUser()) 
                            {
                                userPrefJson.put("signin_alert_enforced",sap.get("admin_enforced"));
                                userPrefJson.put("mc_alert_enforced",mcap.get("admin_enforced"));
                            }
                            userJson.put("UserPreferences",userPrefJson);
                        } 
                        catch(Exception e) 
                        {
                            LOGGER.log(Level.WARNING,"Error occured while fetching the Preference details",e);
                            JSONObject errorJson = new JSONObject();
                            errorJson.put("exception_occured",true);
                            userJson.put("UserPreferences",errorJson);
                        }
                        break;
                    }

                    case AUTHORIZEDWEBSITES:
                    {
                        try 
                        {
                            JSONObject authWebsitesJson = new JSONObject();
                            // Each trusted domain gets date and location details for its creation
                            // time and IP, with no user agent, keyed by domain name. A repeated
                            // domain overwrites the earlier entry.
                            List<AccountsProto.Account.User.TrustedDomain> domains = Util.USERAPI.getAllTrustedDomains(user.getZUID());
                            if(domains != null && !domains.isEmpty()) 
                            {
                                for(AccountsProto.Account.User.TrustedDomain domain : domains) 
                                {
                                    JSONObject tmpauthWebsitesJson = new JSONObject();
                                    String userAgentString = null;
                                    tmpauthWebsitesJson = WebClientUtil.returnDateStringUserAgentDetails(user, tmpauthWebsitesJson, domain.getCreatedTime(),userAgentString,request,domain.getIpAddress());
                                    tmpauthWebsitesJson.put("domian_name",domain.getTrustedDomain());
                                    authWebsitesJson.put(domain.getTrustedDomain(),tmpauthWebsitesJson);
                                }
                            }
                            userJson.put("AuthorizedWebsites",authWebsitesJson);
                        } 
                        catch(Exception e) 
                        {
                            LOGGER.log(Level.WARNING,"Error occured while fetching the Authorized website details",e);
                            JSONObject errorJson = new JSONObject();
                            errorJson.put("exception_occured",true);
                            userJson.put("AuthorizedWebsites",errorJson);
                        }
                        break;
                    }

                    case LINKEDACCOUNTS:
                    {
                        try 
                        {
                            JSONObject linkedAccountsJson = new JSONObject();
                            // Linked accounts are fetched only when third-party sign-in is
                            // enabled. Otherwise only enable_thirdparty_signin=false is sent and
                            // Account_details is absent.
                            boolean isTPSigninEnabled = "false".equals(AccountsConfiguration.getConfiguration("hide.linked.accounts","false")) && IAMUtil.getCurrentUser().isConfirmed() && !FSConsumerUtil.isFederatedBlockedUser(IAMUtil.getCurrentUser());
							linkedAccountsJson.put("enable_thirdparty_signin", isTPSigninEnabled);
                            AccountsProto.Account.User.OpenId[] sysopenIDS = null;
                            if (isTPSigninEnabled)
							{
								sysopenIDS = Accounts.getOpenIdURI(user.getZaid(), user.getZuid()).GETS();
							}
                            if(sysopenIDS != null && sysopenIDS.length > 0) 
                            {
                                JSONObject AccountsDetalilsJson = new JSONObject();
                                for (AccountsProto.Account.User.OpenId sys : sysopenIDS) 
                                {
                                    JSONObject tmplinkedAccountsJson = new JSONObject();
                                    // Open ids for the built-in provider are skipped, and every
                                    // other one is described with its provider name, number,
                                    // email, region (when audit info is valid) and creation time.
                                    if(sys.getIdp() != AccountsConstants.IdentityProvider.ZOHO.dbValue()) 
                                    {
                                        String userAgentString = sys.getUserAgent();
                                        if(userAgentString != null) 
                                        {
                                            tmplinkedAccountsJson = WebClientUtil.returnDateStringUserAgentDetails(user, tmplinkedAccountsJson, -1, userAgentString, request, null);
                                        }
                                        tmplinkedAccountsJson.put("idp_name",AccountsConstants.IdentityProvider.valueOfInt(sys.getIdp()).name()); //No I18N
                                        tmplinkedAccountsJson.put("idp_info",sys.getIdp()); //No I18N
                                        tmplinkedAccountsJson.put("idp_email",sys.getEmailId()); //No I18N
                                        if(Util.isValid(sys.getIpAuditInfo()))
                                        {
                                            JSONObject location = SigninUtil.parseLocation(new IPInfo(new JSONObject(sys.getIpAuditInfo()))); 
                                            if(location != null)
                                            {
                                                tmplinkedAccountsJson.put("ip_info",location.optString("region")); //No I18N
                                            }
                                        }
                                        tmplinkedAccountsJson.put("created_time_elapsed",WebClientUtil.returnDateString(dateFormat,sys.getCreatedTime(),request)); //No I18N
                                        tmplinkedAccountsJson.put("created_date",dateFormat.format(new Date(sys.getCreatedTime())));
                                        // The entry is keyed by the EAR-encrypted open-id value
                                        // under "accounts.ear.secret.label". The client therefore
                                        // receives the encrypted form as the identifier for later
                                        // actions.
                                        String open_id = CryptoUtil.EAREncrypt("accounts.ear.secret.label", sys.getOpenIdApl(), false);
                                        AccountsDetalilsJson.put(open_id,tmplinkedAccountsJson);
                                    }
                                }
                                linkedAccountsJson.put("Account_details",AccountsDetalilsJson);
                            }
                            userJson.put("LinkedAccounts",linkedAccountsJson);
                        } 
                        catch(Exception e) 
                        {
                            LOGGER.log(Level.WARNING,"Error occured while fetching the Linked Accounts details",e);
                            JSONObject errorJson = new JSONObject();
                            errorJson.put("exception_occured",true);
                            userJson.put("LinkedAccounts",errorJson);
                        }
                        break;
                    }

                    case CLOSEACCOUNTS:
                    {
                        try 
                        {
                            JSONObject closdAccountJson = new JSONObject();
                            long cid = -1;
                            List<String> paymentsResp = null;
                            if(org != null)
                            {
                                closdAccountJson.put("org_name",org.getDisplayName());
                            }
                            // The partner account is looked up twice, once to test for null and
                            // once to read the partner name.
                            if(IAMUtil.getPartnerAccount(user.getZaid()) != null)
                            {
                                closdAccountJson.put("partner_name",IAMUtil.getPartnerAccount(user.getZaid()).getPartnerName());
                            }
                            // Three exclusive cases follow. An org user whose org has a contact
                            // (cid not -1) gets has_orgcontact. Otherwise a user with paid
                            // services gets has_paid_services. Anyone else gets password_exists.
                            if(user.isOrgUser() && (cid = org.getOrgContact()) != -1) 
                            {
                                closdAccountJson.put("has_orgcontact",true);
                                if(user.getZUID() == cid) 
                                {
                                    String businessUrl  = AccountsConfiguration.getConfiguration("business.url",null); //No I18N
							        if( businessUrl != null && ( businessUrl.startsWith("http://") || businessUrl.startsWith("https://") ) )  //No I18N
							        {
							        	int beginIdx = businessUrl.startsWith("http://") ? 4: 5; //No I18N
							        	businessUrl = request.getScheme() + businessUrl.substring(beginIdx);
							        }
							        else 
							        {
							        	businessUrl = "/"; //No I18N
                                    }
                                    closdAccountJson.put("business_url",businessUrl);
                                }
                                else 
                                {
                                    // A member who is not the org contact is told who is: the
                                    // contact's email when valid, else their display name.
                                    User owner = Util.USERAPI.getUser(cid);
                                    String contactEmail = owner.getContactEmail();
                                    if(Util.isValid(contactEmail))
                                    {
                                        closdAccountJson.put("owner_email",contactEmail);
                                    }
                                    else
                                    {
                                        closdAccountJson.put("owner_name",owner.getDisplayName()); //No I18N
                                    }
                                }
                            }
                            else if((paymentsResp = Util.getUserPaidServices(user.getZUID())) != null) 
                            {
                                closdAccountJson.put("has_paid_services",true);
                                // A single "UNABLE_TO_RETRIVE_DATA" entry means the payment lookup
                                // could not answer. has_paid_services stays true but no
                                // paid_services list is built.
                                if(!(paymentsResp.size() == 1 && "UNABLE_TO_RETRIVE_DATA".equals(paymentsResp.get(0))))
                                {
                                    ServiceAPI sapi = Util.SERVICEAPI;
                                    JSONObject tmpServicesJson = new JSONObject();
                                    for (String serviceName : paymentsResp) 
                                    {
                                        JSONObject serviceJSON = new JSONObject();
                                        Service tmpService = sapi.getService(serviceName);
                                        serviceJSON.put("downgrade_service_url",tmpService.getWebUrl());	
                                        serviceJSON.put("service_pic",tmpService.getServiceName());	
                                        serviceJSON.put("service_display_name",tmpService.getDisplayName());
                                        serviceJSON.put("service_title",tmpService.getDisplayName());
                                        // Services are keyed by display name, so two services
                                        // sharing a display name keep only the later one.
                                        tmpServicesJson.put(tmpService.getDisplayName(),serviceJSON);
                                    }
                                    closdAccountJson.put("paid_services",tmpServicesJson);
                                }
                            }
                            else
                            {
                                // password_exists is true for IDP 0 users even without a stored
                                // password record, and for other users only when that record
                                // exists.
                                AccountsProto.Account.User.Password passwordUri = Accounts.getPasswordURI(user.getZaid(), user.getZuid()).GET();
                                closdAccountJson.put("password_exists", user.getIDP() == 0 || passwordUri!=null);
                            }
                            // For users on the new close-account flow, an open request adds its id
                            // and its current step, and new_flow is sent even when there is no
                            // request.
                            if(CloseAccountInternalUtil.useNewFlow(user))
                            {
                                closdAccountJson.put("new_flow",true);
                                String requestId = CloseAccountInternalUtil.getRequestId(user.getZuid());
                                if(requestId != null)
                                {
                                    closdAccountJson.put("request_id",requestId);
                                    String step = CloseAccountInternalUtil.getCurrentStep(requestId);
                                    closdAccountJson.put("step",step);
                                }
                            }
                            closdAccountJson.put("fromSSOKit",false);
                            userJson.put("CloseAccounts",closdAccountJson);
                        } 
                        catch(Exception e) 
                        {
                            LOGGER.log(Level.WARNING,"Error occured while fetching the Close Accounts details",e);
                            JSONObject errorJson = new JSONObject();
                            errorJson.put("exception_occured",true);
                            userJson.put("CloseAccounts",errorJson);
                        }
                        break;
                    }

                    case ACTIVESESSIONS:
                    {
                        try 
                        {
                            // All sessions across domains are listed. The current one is
                            // identified through the API-type token pair for the request's current
                            // ticket, whose parent token is the session token. If no such pair
                            // exists, ticket is null and no session is marked current.
                            AccountsProto.Account.User.UserAllDomainsToken[] uADTs = (AccountsProto.Account.User.UserAllDomainsToken[]) Accounts.getUserAllDomainsTokenURI(user.getZaid(), user.getZuid()).GETS();
                            String currentTicket = IAMUtil.getCurrentTicket();
                            Criteria c = new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN,IAMProxy.getAPITicketDomain()).and(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE,AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue());
                            AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken tpat = Accounts.getTokenPairAuthTokenURI(user.getZaid(), user.getZuid(), "_@DOUBLE_SLASH@",currentTicket).getQueryString().setCriteria(c).build().GET();
                            String ticket = tpat != null ? tpat.getParent().getToken() : null;
                            JSONObject userSessionsJson = new JSONObject();
                            if(uADTs != null && uADTs.length > 0)
                            {
                                for (AccountsProto.Account.User.UserAllDomainsToken uADT : uADTs) 
                                {
                                    JSONObject tmpSessionsJson = new JSONObject();
                                    String userAgentString = uADT.getUserAgent();
                                    tmpSessionsJson = WebClientUtil.returnDateStringUserAgentDetails(user, tmpSessionsJson, uADT.getCreatedTime(), userAgentString,request,uADT.getIpAddress());
                                    boolean isCurrent = uADT.getToken().equals(ticket);
                                    tmpSessionsJson.put("is_current_session",isCurrent);
                                    // Session tokens are EAR-encrypted before leaving the server,
                                    // and the encrypted value is both the map key and
                                    // session_ticket.
                                    String sessionTicket = CryptoUtil.EAREncrypt("accounts.ear.secret.label", uADT.getToken(), false);
                                    tmpSessionsJson.put("session_ticket",sessionTicket);
                                    userSessionsJson.put(sessionTicket,tmpSessionsJson);
                                }
                            }
                            HashMap<String,Object> sessionMap = new HashMap<String,Object>();
                            sessionMap.put("sessions",userSessionsJson);
                            long sessionCount = userSessionsJson.length();
							// The session-limit warning is considered only with more than one
							// session. Usage is count/threshold×100, compared with the configured
							// percentage (default 70). For example, 7 sessions against a threshold
							// of 10 gives 70%, which meets 70 and adds max_session.
							if(sessionCount > 1)
							{
								long sessionThreshold = Util.getUserWebSessionThreshold(user.getZuid());
								float sessionPercent = ((float)sessionCount/(float)sessionThreshold)*100;
								float sessionAllowed = Float.parseFloat(AccountsConfiguration.getConfiguration("weblogin.allowed.threshold.percentage", "70")); //No I18N

								if(sessionPercent >= sessionAllowed)
								{
									JSONObject maxSessionMap = new JSONObject();
									maxSessionMap.put("threshold",sessionThreshold);
									maxSessionMap.put("utilised",sessionCount);
									maxSessionMap.put("percentage",sessionAllowed);
									maxSessionMap.put("link",AccountsConfiguration.IAM_SESSION_LIMIT_HELP_LINK.toStringValue());
									sessionMap.put("max_session",maxSessionMap);
								}
                            }
                            // The daily sign-in warning appears only when account locking is on
                            // and the user is not excluded from account-access audit. It appears
                            // once successful sign-ins today reach 70% of the daily threshold,
                            // truncated: a threshold of 20 gives a limit of 14.
                            if(Util.isEnabledAccountLocking(user.getZaid(), user.getZuid()) && !UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(user.getZuid()))
                            {
                                int threshold = Util.successfulSigninThresholdPerDay();
                                int limit = (int)(0.7*threshold);
                                int count = Util.getUserSuccessSigninCount(user);
                                if(count >= limit)
                                {
                                    JSONObject signInCountMap = new JSONObject();
                                    // The count resets at the next midnight in the server's zone,
                                    // and that instant is shown as "hh:mm a" in the user's zone
                                    // and locale. is_today tells whether it falls on the user's
                                    // current date. For example, at 20:00 on a UTC server, a
                                    // UTC+5:30 user is already at 01:30 the next day, the reset
                                    // shows as "05:30 AM", and is_today is true.
                                    ZonedDateTime expiryTime = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).plusDays(1);
                                    TimeZone usrTimezone = utz != null ? TimeZone.getTimeZone(utz) : TimeZone.getDefault();
                                    Locale usrLocale = ulang != null ? I18NUtil.getLocale(I18NUtil.getAccountsI18NSupportedLanguage(ulang)) : Locale.getDefault();
                                    LocalDate userCurrDate = LocalDate.now(usrTimezone.toZoneId());
                                    SimpleDateFormat userTimeFormat = new SimpleDateFormat("hh:mm a",usrLocale);//No I18N
                                    userTimeFormat.setTimeZone(usrTimezone);
                                    signInCountMap.put("utilised",count);
                                    signInCountMap.put("threshold",threshold);
                                    signInCountMap.put("link",AccountsConfiguration.IAM_SIGNIN_LIMIT_HELP_LINK.toStringValue());
                                    signInCountMap.put("expiry_time",userTimeFormat.format(Date.from(expiryTime.toInstant())));
                                    signInCountMap.put("is_today",expiryTime.withZoneSameInstant(usrTimezone.toZoneId()).toLocalDate().isEqual(userCurrDate));
                                    sessionMap.put("daily_session",signInCountMap);
                                }
                            }
                            userJson.put("activesessions",sessionMap);
                        } 
                        catch(Exception e) 
                        {
                            LOGGER.log(Level.WARNING,"Error occured while fetching the Active Session Details details",e);
                            JSONObject errorJson = new JSONObject();
                            errorJson.put("exception_occured",true);
                            userJson.put("activesessions",errorJson);
                        }
                        break;
                    }

                    case ACTIVEAUTHTOKENS:
                    {
                        try 
                        {
                            JSONObject apiTokensJson = new JSONObject();
                            // If the user has no ISC tickets, no "authtokens" key is written at
                            // all, while failures still write the error marker.
                            List <ISCTicket> iscTickets = Util.USERAPI.getAllISCTickets(user.getZUID(),false);
                            if(iscTickets != null && iscTickets.isEmpty() == false) 
                            {
                                boolean canViewInternalIPToken = AccountsConfiguration.ENABLE_VIEW_INTERNAL_IP_AUTHTOKEN.toBooleanValue();
                                ServiceAPI sapi = Util.SERVICEAPI;
                                for(ISCTicket iscTicket : iscTickets)
                                { 
                                    JSONObject tmpAuthtokensJson = new JSONObject();
                                    List <ISCScope> scopes = iscTicket.getScopes();
                                    // A ticket is shown only if it has scopes, and only if its IP
                                    // is not private or the configuration allows viewing
                                    // internal-IP tokens.
                                    if(scopes != null && scopes.isEmpty() == false && (canViewInternalIPToken || IAMUtil.isPrivateIP(iscTicket.getIPAddress()) == false)) 
                                    {
                                        String authTokenDescription = iscTicket.getDisplayName();
                                        IPInfo ipInfo = IPInfo.getIPInfo(iscTicket.getIPAddress());
                                        if(ipInfo != null)
                                        {
                                            tmpAuthtokensJson.put("location",WebClientUtil.getLocationDetails(ipInfo));
                                        }
                                        String name = Util.isValid(authTokenDescription)?authTokenDescription:iscTicket.getMaskedTicket();
                                        tmpAuthtokensJson.put("authtoken_name",name);
                                        Map <String,Object> usage = CSPersistenceAPIImpl.getISCTicketUsageDetails(iscTicket.getTicket());
                                        // Last access uses LAST_ACCESSED_TIME from the usage
                                        // record when one exists, else the ticket's generated
                                        // time. The last IP and device are added only with a usage
                                        // record.
                                        String lastaccesedTime = usage != null ? dateFormat.format(new Date(((long)usage.get("LAST_ACCESSED_TIME")))) : dateFormat.format(new Date(iscTicket.getGeneratedTime()));
                                        tmpAuthtokensJson.put("last_accesed_time",lastaccesedTime);
                                        if (usage != null)
                                        {
                                             tmpAuthtokensJson.put("last_accessed_ip",usage.get("LAST_ACCESSED_IP"));
                                             tmpAuthtokensJson.put("last_accessed_device",usage.get("LAST_ACCESSED_USERAGENT"));
                                        }
                                        // Scopes are rendered as "scope (Service)" items joined by
                                        // ", ", the trailing separator is cut, and a period is
                                        // added. For example, two scopes give "s1 (Svc A), s2 (Svc
                                        // B).". Null scopes and unknown services are skipped, so a
                                        // ticket with none resolved shows just ".".
                                        String scopeDetailStr = "";
                                        for(ISCScope scope : scopes) 
                                        {
                                            if(scope != null)
                                            {
                                                Service service = sapi.getService(scope.serviceID);
                                                if(service == null) continue;
                                                String serviceDispName = I18NUtil.getMessageOrDefault("ZOHO." + service.getServiceName() + ".DISP", service.getDisplayName());
                                                scopeDetailStr = scopeDetailStr + scope.scope + " (" + serviceDispName + ")" + ", ";
                                            }
                                        }  
                                        scopeDetailStr =  scopeDetailStr.length() >= 2 ? scopeDetailStr.substring(0,scopeDetailStr.length() - 2) : scopeDetailStr;
                                        scopeDetailStr = scopeDetailStr+'.';   
                                        tmpAuthtokensJson.put("authtoken_scope",scopeDetailStr);
                                        tmpAuthtokensJson.put("created_time",iscTicket.getGeneratedTime());
                                        WebClientUtil.includeFormatedTimeInJson(dateFormat, tmpAuthtokensJson, "created_time");
                                        tmpAuthtokensJson.put("authtoken_ticket",iscTicket.getMaskedTicket());
                                        // Tickets are keyed by their EAR-encrypted value, while
                                        // the visible authtoken_ticket is the masked form.
                                        apiTokensJson.put(CryptoUtil.EAREncrypt("accounts.ear.secret.label", iscTicket.getTicket(), false),tmpAuthtokensJson);
                                    }
                                }
                                userJson.put("authtokens",apiTokensJson);
                            }
                        }
                        catch(Exception e) 
                        {
                            LOGGER.log(Level.WARNING,"Error occured while fetching the Authtokens details",e);
                            JSONObject errorJson = new JSONObject();
                            errorJson.put("exception_occured",true);
                            userJson.put("authtokens",errorJson);
                        }
                        break;
                    }

                    case LOGINHISTORY:
                    {
                        try 
                        {
                            JSONArray loginHistoryJson = new JSONArray();
                            List<LoginRecordData> loginRecord = new ArrayList<>();
                            // Two record sources are used. When ARM is off and
                            // "login.history.records.from.iam" is true (its default), the last 10
                            // IAM login records are converted into LoginRecordData maps. Otherwise
                            // up to 10 audit records from the configured number of past days up to
                            // now are fetched.
                            if(!InternalAuditUtil.isARMEnabled() && Boolean.parseBoolean(AccountsConfiguration.getConfiguration("login.history.records.from.iam", "true")))
                            {
                                List<LoginRecord> loginRecordFromIAM = Util.auditAPI.getUserLoginHistory(user.getZUID(), 0, 0, 10);
                                for (LoginRecord record : loginRecordFromIAM) 
                                {
                                    Map<String, Object> data = new HashMap<String, Object>(); 
                                    data.put("SIGN_IN_USER_AGENT", record.getUserAgent());
                                    data.put("SIGN_IN_IP_ADDRESS", record.getIPAddress());
                                    data.put("SIGN_IN_REFERRER", record.getReferrer());
                                    data.put("SIGN_IN_SERVICE_NAME", record.getServiceName());
                                    data.put("SIGN_IN_TIME", record.getStartTime());
                                    data.put("DURATION", record.getDuration());
                                    LoginRecordData lRD = new LoginRecordData(data);
                                    loginRecord.add(lRD);
                                }
                            }
                            else
                            { 
                                long currentTime = System.currentTimeMillis();
                                long fromTime = currentTime - AccountsConfiguration.AUDIT_LOGIN_HISTORY_EARLIEST_TIME.daysToLongMillSeconds();
                                ScrollVO<LoginRecordData> loginRecordData = Util.auditAPI.getLoginHistory(null, user.getZuid(), fromTime, currentTime, LoginRecordData.AccessType.All, LoginRecordData.OperationType.All,10);
                                loginRecord = loginRecordData.getRecord();
                            }
                            if(loginRecord != null && loginRecord.isEmpty() == false) 
                            {
                                for (LoginRecordData record : loginRecord)
                                { 
                                    JSONObject deviceDetails = new JSONObject();
                                    JSONObject browser = new JSONObject();
                                    JSONObject tmpLoginHistoryJson = new JSONObject();
                                    String userAgentString = record.getSignInUserAgent();
                                    // Device and browser JSON are parsed from the sign-in user
                                    // agent.
                                    JSONObject details = WebClientUtil.useragentToDeviceDetails(userAgentString,request);
                                    browser = (JSONObject)details.opt("browser");
                                    deviceDetails = (JSONObject)details.opt("devicedetails");
                                    tmpLoginHistoryJson.put("browser_info",browser);
                                    tmpLoginHistoryJson.put("device_info",deviceDetails);
                                    String ipAddress = record.getSignInIpAddress();
                                    if(Util.isValid(ipAddress))
                                    {    
                                        // Private addresses are masked as "*******" and get no
                                        // location lookup. Public ones are sent as-is with
                                        // location details when the IP lookup succeeds.
                                        if(IAMUtil.isPrivateIP(ipAddress))
                                        {
                                            tmpLoginHistoryJson.put("ip_address","*******");
                                        }
                                        else
                                        {
                                            tmpLoginHistoryJson.put("ip_address",ipAddress);
                                            IPInfo ipInfo = IPInfo.getIPInfo(ipAddress);
                                            if(ipInfo != null) 
                                            {
                                                tmpLoginHistoryJson.put("location",WebClientUtil.getLocationDetails(ipInfo));
                                            }
                                        }
                                    }
                                    tmpLoginHistoryJson.put("referrer",record.getSignInReferrer());
                                    Service service = null;
                                    long duration = record.getDuration();
                                    long startTime = record.getSignInTime();
                                    // This repeats the source check above and must match it.
                                    // Records built from IAM carry a service name and a duration,
                                    // so logout is start+duration (start 1000, duration 500 gives
                                    // 1500). Audit records carry SIGN_IN_APP_ID and their own
                                    // sign-out time. A duration of -1 means no logout is shown.
                                    if(!InternalAuditUtil.isARMEnabled() && Boolean.parseBoolean(AccountsConfiguration.getConfiguration("login.history.records.from.iam", "true")))
                                    {
                                        service = Util.SERVICEAPI.getService(record.getSignInService());
                                        if(duration != -1)
                                        {
                                            tmpLoginHistoryJson.put("logout_millis",startTime + duration);
                                            tmpLoginHistoryJson.put("logout_date",dateFormat.format(new Date(startTime + duration)));
                                        }
                                    }
                                    else
                                    {
                                        int appId = Integer.parseInt((String)record.getData().get("SIGN_IN_APP_ID"));
                                        service = Util.SERVICEAPI.getService(appId);
                                        if(duration != -1)
                                        {
                                            tmpLoginHistoryJson.put("logout_millis",record.getSignOutTime());
                                            tmpLoginHistoryJson.put("logout_date",dateFormat.format(new Date(record.getSignOutTime())));
                                        }
                                    }
                                    if(service != null)
                                    {
                                        // The service name prefers the localized
                                        // "ZOHO.<name>.DISP" message and falls back to the
                                        // service's display name.
                                        String serviceName = I18NUtil.getMessageOrDefault("ZOHO." + service.getServiceName() + ".DISP", service.getDisplayName());
                                        tmpLoginHistoryJson.put("service_name",serviceName);
                                    }
                                    tmpLoginHistoryJson.put("created_time",startTime);
                                    WebClientUtil.includeFormatedTimeInJson(dateFormat, tmpLoginHistoryJson, "created_time");
                                    loginHistoryJson.put(tmpLoginHistoryJson);
                                }
                            }
                            userJson.put("LoginHistory",loginHistoryJson);
                        } 
                        catch(Exception e) 
                        {
                            LOGGER.log(Level.WARNING,"Error occured while fetching the Login History details",e);
                            JSONObject errorJson = new JSONObject();
                            errorJson.put("exception_occured",true);
                            userJson.put("LoginHistory",errorJson);
                        }
                        break;
                    }

                    case CONNECTEDAPPS:
                    {
                        try 
                        {
                            JSONObject connectedAppsJson = new JSONObject();
                            List<OAuthClientGrantDetails> retLis = new ArrayList<OAuthClientGrantDetails>();
                            // Connected apps and app logins come from the same OAuth2Util call:
                            // false here selects connected apps, and true in APPLOGINS selects app
                            // logins. Both are rendered by OAuthClientGrantDetails with the user's
                            // date format.
                            retLis = OAuth2Util.getAllUserApprovedClients(user,false);
                            if(retLis != null)
                            {
                                connectedAppsJson = OAuthClientGrantDetails.getAsJsonObject(retLis, false, dateFormat);
                            }
                            userJson.put("connectedapps",connectedAppsJson);
                        } 
                        catch(Exception e)
                        {
                            LOGGER.log(Level.WARNING,"Error occured while fetching the Connected Apps details",e);
                            JSONObject errorJson = new JSONObject();
                            errorJson.put("exception_occured",true);
                            userJson.put("connectedapps",errorJson);
                        }
                        break;
                    }

                    case APPLOGINS:
                    {
                        try 
                        {
                            JSONObject deviceLoginsJson = new JSONObject();
                            List<OAuthClientGrantDetails> details = new ArrayList<OAuthClientGrantDetails>();
                            details = OAuth2Util.getAllUserApprovedClients(user,true);
                            if(details != null) 
                            {
                                deviceLoginsJson = OAuthClientGrantDetails.getAsJsonObject(details, true, dateFormat);
                            }
                            userJson.put("applogins",deviceLoginsJson);
                        } 
                        catch(Exception e)
                        {
                            LOGGER.log(Level.WARNING,"Error occured while fetching the App Logins details",e);
                            JSONObject errorJson = new JSONObject();
                            errorJson.put("exception_occured",true);
                            userJson.put("applogins",errorJson);
                        }
                        break;
                    }

                    case PRIVACY:
                    {
                        try
                        {
                            JSONObject dpa_status = new JSONObject();
                            // "hide.dpa.options" defaults to true, so unless configured otherwise
                            // Privacy is an empty object.
                            if (!(boolean) AccountsConfiguration.getConfigurationTyped("hide.dpa.options", true)) {
                                User currentUser = IAMUtil.getCurrentUser();
                                DPAUtil.DPAType dpa = DPAUtil.getUserApplicableDPA(user);
                                boolean isOldDPACheckNeeded = true;
                                JSONObject dpaData = DPAUtil.getOrgStatus(currentUser, dpa, null);

                                // A DPA401 code is passed through under "error". If the response
                                // also has data it is still stored, and the old-DPA lookup still
                                // runs unless that data shows orgs initiated or completed.
                                if (dpaData != null && IAMException.IAMErrorCode.DPA401.getErrorCode().equals(dpaData.optString("code"))) 
                                {
                                    dpa_status.put("error", dpaData);
                                }

                                if (dpaData != null && dpaData.has("data")) 
                                {
                                    // Old DPA records are consulted only when the current
                                    // applicable DPA shows no initiated or completed orgs, and
                                    // then GDPR, CCPA and UKDPA completions are reported as
                                    // old_dpa_data.
                                    isOldDPACheckNeeded = !isDPAInitiatedOrCompleted(dpaData);
                                    dpa_status.put(dpa.name() + "_data", dpaData);
                                }

                                if (isOldDPACheckNeeded) {
                                    dpa_status.put("old_dpa_data", getOldDPACompletedData());
                                }
                            }
                            userJson.put("Privacy", dpa_status);
                        }
                        catch(Exception e)
                        {
                            LOGGER.log(Level.WARNING,"Error occured while fetching the Privacy details",e);
                            JSONObject errorJson = new JSONObject();
                            errorJson.put("exception_occured",true);
                            userJson.put("Privacy",errorJson);
                        }
                        break;
                    }

                    case KYC:
                    {
                        try
                        {
                            User currentUser = IAMUtil.getCurrentUser();
                            // kycObj is built from the org map before the loop, and has_contacts
                            // is set on the map's per-org JSONObjects.
                            Map<String, JSONObject> kyc_org = DPAUtil.getAllowedOrgsList(currentUser);
                            JSONObject kycObj = new JSONObject(kyc_org);
                            if(kyc_org != null && !kyc_org.isEmpty()){

                                for(String orgId : kyc_org.keySet()){
                                    // Orgs carrying an org_type are counted through the
                                    // service-org KYC contact resource after converting the type.
                                    // Others are counted through the account KYC contact resource,
                                    // and any positive count sets has_contacts.
                                    long count = kyc_org.get(orgId).has("org_type") ? AccountsInternal.getServiceOrgKYCContactURI(Integer.valueOf(ServiceOrgUtil.getconvertedOrgType(kyc_org.get(orgId).getInt("org_type"))), orgId, "_@DOUBLE_SLASH@").COUNT() : Accounts.getAccountKYCContactURI(orgId, "_@DOUBLE_SLASH@").COUNT();
                                    if(count > 0){
                                        kyc_org.get(orgId).put("has_contacts",true);
                                    }
                                }
                                // Industry sector and sub-sector lists go onto userJson itself,
                                // not inside KYC, and only when at least one org is allowed.
                                // user_country goes inside KYC.
                                userJson.put("industry_sector", DPAUtil.getIndustrySectorDetails());
                                userJson.put("industry_sub_sector", DPAUtil.getIndustrySubSectorDetails());
                                kycObj.put("user_country", DPAUtil.getUserBusinessCountry(user));
                            }
                            userJson.put("KYC", kycObj);
                        }
                        catch(Exception e)
                        {
                            LOGGER.log(Level.WARNING,"Error occured while fetching the kyc details",e);
                            JSONObject errorJson = new JSONObject();
                            errorJson.put("exception_occured",true);
                            userJson.put("KYC",errorJson);
                        }
                        break;
                    }

                    case CERTIFICATES:
                    {
                        try
                        {
                            JSONObject Certificate_names = new JSONObject();
                            JSONObject Certificate_types = new JSONObject();
                            JSONObject Certificate_info = new JSONObject();
                            ArrayList<String> Certificate_list = new ArrayList<String>();
                            ArrayList<String> PCI_Certificate_list = new ArrayList<String>();
                            String[] pciCertServices = null;

                            // When "show.pci.certificate" is on, PCI services come from a
                            // comma-separated configuration value with a built-in default list.
                            if((boolean) AccountsConfiguration.getConfigurationTyped("show.pci.certificate",false))
                            {
                               pciCertServices = AccountsConfiguration.getConfiguration(AccountsInternalConst.CertificateType.PCI.name().toLowerCase()+".certificate.services", "Books,Inventory,Invoice,Subscriptions,Expense,Checkout,Commerce").split(",");
                            }                

                            for(AccountsInternalConst.CertificateType cert : AccountsInternalConst.CertificateType.values())
                            {
                                // Non-PCI certificates are included when they exist without a
                                // service argument. PCI is checked per configured service, and its
                                // matching services are collected into Certificates_PCI_services.
                                if(cert != AccountsInternalConst.CertificateType.PCI && cert.isCertificateExist(null))
                                {
                                      Certificate_names.put(cert.name(),cert.getName());
                                      Certificate_types.put(cert.name(),cert.getcertType());
                                      Certificate_list.add(cert.name());
                                }
                                else if((boolean) AccountsConfiguration.getConfigurationTyped("show.pci.certificate",false) && cert == AccountsInternalConst.CertificateType.PCI){

                                  boolean temp = false;
                                  for(int i=0;i<pciCertServices.length;i++){
                                    if(cert.isCertificateExist(pciCertServices[i])){
                                        PCI_Certificate_list.add(pciCertServices[i]);
                                        temp = true;
                                    }
                                  }
                                  if(temp){
                                      Certificate_names.put(cert.name(),cert.getName());
                                      Certificate_types.put(cert.name(),cert.getcertType());
                                      Certificate_list.add(cert.name());                                      
                                  }
                                }
                            }
                            // Certificates stays an empty object when no certificate qualifies.
                            if(!Certificate_list.isEmpty())
                            {
                                Certificate_info.put("Certificate_list",Certificate_list);
                                Certificate_info.put("Certificate_types",Certificate_types);
                                Certificate_info.put("Certificate_names",Certificate_names);
                                Certificate_info.put("Certificates_PCI_services",PCI_Certificate_list);
                            }

                        userJson.put("Certificates",Certificate_info);

                        }
                     catch(Exception e)
                     {
                       LOGGER.log(Level.WARNING,"Error occured while fetching Ceretificate details",e);
                       JSONObject errorJson = new JSONObject();
                       errorJson.put("exception_occured",true);
                       userJson.put("Certificates",errorJson);
                    }
                    break;
                }  
                case PHOTOPERMISSION:
                {
                    // This section has no try of its own, so a failure here ends the whole fetch
                    // with GENERAL_ERROR. It uses the same enforced-permission rule as
                    // PREFERENCES, but writes photo_permission and is_photo_permission_disabled at
                    // the top level of userJson.
                    OrgPolicy policy = IAMProxy._getIAMInstance().getOrgAPI().getOrgPolicy(IAMUtil.getLong(user.getZaid()));
                    int photoViewPermission = -1;
                    if(policy !=null)
                    {
                        photoViewPermission = policy.getEnforcedPhotoViewPermission();
                    }
                    boolean isPhotoPermissionDisabled = photoViewPermission != -1;
                    userJson.put("photo_permission",isPhotoPermissionDisabled ? ProtoConverterUtil.convertViewPermission(photoViewPermission, false) : ( upref != null ? upref.getPhotoViewPermission() : 0));
                    userJson.put("is_photo_permission_disabled",isPhotoPermissionDisabled);
                    break;
                }        
            }
        }
        // The Policies object is written after all sections. It holds whatever USER put in, which
        // is empty if USER was not requested.
        if(includeSepPolicy)
        {
            userJson.put("Policies",includePolicy);
        }
            JSONObject profileJson = new JSONObject();
            profileJson.put("User",userJson);
            return (ResourceObject)new DefaultResourceObject(profileJson);
        } 
        catch(Exception e) 
        {
        	// Failures outside per-section handling, including an unknown include name, surface to
        	// the caller as a plain GENERAL_ERROR without details.
        	LOGGER.log(Level.WARNING,"Error occured while fetching the user details",e);
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR);
        }
    }

    /**
     * Checks GDPR, CCPA and UKDPA in that order, using each type's configured form URL, and keeps
     * the responses whose data lists at least one completed org, under "<TYPE>_data". Returns null
     * when none qualify.
     */
    private JSONObject getOldDPACompletedData() throws Exception {

        JSONObject oldDPAObj = new JSONObject();
        DPAUtil.DPAType[] dpaTypes = {DPAUtil.DPAType.GDPR, DPAUtil.DPAType.CCPA, DPAUtil.DPAType.UKDPA};

        for (DPAUtil.DPAType dpa : dpaTypes) 
        {
            JSONObject dpaData = DPAUtil.getOrgStatus(IAMUtil.getCurrentUser(), dpa, AccountsConfiguration.getConfiguration("forms." + dpa.name().toLowerCase() + ".get.action.url", "https://forms.example/formowner/form/DPAForm/records/dpastatus"));
            if (dpaData != null && IAMException.IAMErrorCode.DPA401.getErrorCode().equals(dpaData.optString("code"))) 
            {
                // A DPA401 response stops the loop, so types later in the list are not queried,
                // but earlier completions found so far are still returned.
                break;
            }
            if (dpaData != null && dpaData.has("data")) 
            {
                JSONObject obj = dpaData.getJSONObject("data");
                if (obj.has("completed_orgs") && obj.getJSONArray("completed_orgs").length() > 0) 
                {
                    oldDPAObj.put(dpa.name() + "_data", dpaData);
                }
            }
        }
        return oldDPAObj.length() > 0 ? oldDPAObj : null;
    }

    /**
     * True when the DPA response's data has a non-empty completed_orgs or initiated_orgs array. A
     * null response, or one without data, gives false.
     */
    private boolean isDPAInitiatedOrCompleted(JSONObject dpaData)
    {
        if (dpaData != null && dpaData.has("data")) 
        {
            JSONObject obj = dpaData.getJSONObject("data");
            return (obj.has("completed_orgs") && obj.getJSONArray("completed_orgs").length() > 0) || (obj.has("initiated_orgs") && obj.getJSONArray("initiated_orgs").length() > 0);
        }
        return false;
    }
    /**
     * Compares each submitted field with the current user and collects only the differences in one
     * User builder. It sends a single user PUT when anything changed. State is written separately
     * through the UserInfo resource as soon as it is compared, before the timezone permission
     * check runs, and does not count as a change.
     */
    @Override
    public WriteResourceObject update(ICRESTUri uri, String zuid, ResourceObject resourceObject)throws ICRESTException
    {	
	WriteResourceObject wro = new WriteResourceObject(uri);
        HttpServletRequest request=IAMUtil.getCurrentRequest();
        User user = IAMUtil.getCurrentUser();
        try
        {
            boolean hasChanges = false;
            // A missing current user is reported as INVALID_USER with the USER_NOT_EXISTS code.
            // This ICRESTException passes unchanged through the catch below.
            if(user==null)
            {
                throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
			   .setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_EXISTS.getCode())
			   .setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_EXISTS.getMessage())
			   .addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
            }
            String firstName = (String) resourceObject.get("first_name");
            String lastName = (String) resourceObject.get("last_name");
            String displayname = (String) resourceObject.get("display_name");
            // A missing gender keeps the current value, so it never triggers a change. A
            // non-Integer gender fails the cast and ends as GENERAL_ERROR.
            int gender = (resourceObject.get("gender") != null) ? (Integer) resourceObject.get("gender") : user.getGender();
            String country = (String) resourceObject.get("country");
            String language = (String) resourceObject.get("language");
            String timezone = (String) resourceObject.get("timezone");
            String user_State = (String) resourceObject.get("state");
            AccountsProto.Account.User.Builder userBuilder= AccountsProto.Account.User.newBuilder();
			
            // First and display names must pass IAMUtil.isValid and differ from the current
            // values. The last name only needs to be non-null and different, so a blank last name
            // is accepted as a change.
            boolean updateFirstName = IAMUtil.isValid(firstName)&& !firstName.equals(user.getFirstName());
            boolean updateLastName = ( lastName != null && !lastName.equals(user.getLastName()) );
            boolean updateDisplayName = IAMUtil.isValid(displayname)  && !displayname.equals(user.getDisplayName());
            String oldLangWithVariant = null;
            
            if(updateFirstName || updateLastName)
	    {
        	hasChanges = true;
		// Any name change requires the CHANGE_FULL_NAME policy. Without it the request fails with
		// NO_PERMISSION and ACCESS_DENIED before anything is written.
		if (!IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.CHANGE_FULL_NAME.getName()))
		{
            		LOGGER.log(Level.WARNING,"Error while updating the name for the user {0}",new Object[]{zuid});
			throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
				.setCustomErrorCode(IAMStatusCode.StatusCode.ACCESS_DENIED.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.ACCESS_DENIED.getMessage())
				.addCustomData("localized_message", Util.getI18NMsg(request,"IAM.USER.ERROR.NOT.ALLOWED"));
	    	}
                if(updateFirstName)
		{
                	userBuilder.setFirstName(firstName);
		}	
		if(updateLastName)
		{
			userBuilder.setLastName(lastName);
		}
            }
            if(updateDisplayName)
            {
		userBuilder.setDisplayName(displayname);
                hasChanges = true;
            }
	    if(user.getGender()!=gender)
            {
		userBuilder.setGender(ProtoConverterUtil.getUserGender(gender));
                hasChanges = true;
            }
            // Country is compared case-insensitively, so "in" against a stored "IN" is no change.
            if(country != null && !country.equalsIgnoreCase(user.getCountry()))
	    {
			userBuilder.setCountryCode(country);
			hasChanges = true;
		}
		// The state transitions run against the UserInfo resource. An existing state with a blank
		// submitted one is deleted, a different one is replaced with PUT, and when no state exists
		// a valid submitted one is created with POST.
		if(user.getState() != null)
		{
			if(!Util.isValid(user_State))
			{
				Accounts.getUserInfoURI(user.getZaid(), user.getZuid()).DELETE();
			}
			else if(!user.getState().equalsIgnoreCase(user_State))
			{
				Accounts.getUserInfoURI(user.getZaid(), user.getZuid()).PUT(AccountsProto.Account.User.UserInfo.newBuilder().setState(user_State).build());
			}
		}
		else if(Util.isValid(user_State))
		{
			Accounts.getUserInfoURI(user.getZaid(), user.getZuid()).POST(AccountsProto.Account.User.UserInfo.newBuilder().setState(user_State).build());
		}
            // Language is compared with the same joined language-and-variant code that fetch
            // sends. A code of three characters or fewer clears the stored variant, and the
            // previous value is kept for the aRP check after saving.
            if(language!=null && !language.equalsIgnoreCase(I18NUtil.getLanguageCode(user.getLanguage() , user.getLanguageVariant())))
            {
		userBuilder.setLanguageCode(language);
		if(language.length() <= 3)
		{
			userBuilder.setLanguageVariant("");
		}
                oldLangWithVariant = user.getLanguageWithVariant();
                hasChanges = true;
            }
            // TimeZone.getTimeZone returns GMT for IDs it does not know, so the getID check makes
            // unknown zone names count as no change rather than saving GMT. A known, different
            // zone still needs the CHANGE_TIMEZONE policy.
            if(timezone!=null && TimeZone.getTimeZone(timezone).getID().equals(timezone) && !timezone.equals(user.getTimezone()))
            {
		if (!IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.CHANGE_TIMEZONE.getName()))
		{
	   		LOGGER.log(Level.WARNING,"Error while updating the timezone for the user {0}",new Object[]{zuid});
			throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
				.setCustomErrorCode(IAMStatusCode.StatusCode.ACCESS_DENIED.getCode())
                		.setCustomErrorMessage(IAMStatusCode.StatusCode.ACCESS_DENIED.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.USER.ERROR.NOT.ALLOWED"));
		}
		userBuilder.setTimezone(timezone);
                hasChanges = true;
            }
	    if(hasChanges)
	    {
		// Only fields set on the builder are sent. The user cache is cleared after the PUT.
		Accounts.getUserURI(user.getZaid(), user.getZuid()).PUT(userBuilder.build());
            	Util.clearCurrentUserCache(user);
            	// aRP is true when the language changed and the supported language for the old
            	// value differs from that of the user reloaded after the PUT. A change between
            	// variants that map to the same supported language gives false.
            	wro.addCustomProperty("aRP", oldLangWithVariant != null && !I18NUtil.getAccountsI18NSupportedLanguage(oldLangWithVariant).equals(I18NUtil.getAccountsI18NSupportedLanguage(Util.USERAPI.getUserFromZUID(user.getZuid()).getLanguageWithVariant())) );
	    }
            // The success code and localized message are set even when nothing differed and no PUT
            // was made.
            uri.getRESTRepresentation().addCustomProperty("code",IAMStatusCode.StatusCode.USER_PROFILE_UPDATE_SUCCESS.getCode())
			    				.setMessage(IAMStatusCode.StatusCode.USER_PROFILE_UPDATE_SUCCESS.getMessage())
							.addCustomProperty("localized_message", Util.getI18NMsg(request, "IAM.USER.SUCCESS.DETAILS.UPDATE"));
            return wro;
        } 
        catch (ICRESTException ex)
        {
            // ICRESTExceptions thrown above, such as permission denials, keep their own codes
            // instead of being turned into a general error.
            throw ex;
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING,"Error while updating the profile of the user " + zuid,e);
            // An IAMException keeps its own error code and description inside a GENERAL_ERROR. Any
            // other failure gets the generic GENERAL_ERROR status code and message.
            if (e instanceof IAMException) 
            {
            	throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(((IAMException) e).getErrorCode())
				.setCustomErrorMessage(((IAMException) e).getErrorDescription())
				.addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
            }
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
				.addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL")); 
        }
    }
}

/*
 * Builds and updates the profile of the signed-in user through a REST handler. fetch reads the
 * include names from the URI and maps each to a Resources constant. It fills one shared JSON
 * object section by section, each in its own try block, so a failing section becomes
 * {"exception_occured": true} instead of failing the whole response. update reads profile fields
 * from the request body, checks org policies, writes only changed values through the accounts URIs
 * and clears the user cache. getUserLoginHistory is a static helper that fetch calls for the
 * LOGINHISTORY include; it reads login records from one of two audit sources.
 */
package com.zoho.accounts.webclient.handlers.account;

import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.GeoLocation;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.ISCScope;
import com.adventnet.iam.ISCTicket;
import com.adventnet.iam.LoginRecord;
import com.adventnet.iam.LoginRecordData;
import com.adventnet.iam.MailClientRecord;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.ScrollVO;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceAPI;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserMultiDCInfo;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.AuthFactorUtil;
import com.adventnet.iam.internal.UserAuditTaskRunnableUpdater;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.audit.InternalAuditUtil;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthClientGrantDetails;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.UserSigninDevice;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CloseAccountInfo;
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
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * REST handler whose fetch and update both act on the user returned by IAMUtil.getCurrentUser, not
 * on an identifier in the URI; the zuid argument of update appears only in log messages.
 */
public class UserResource extends ICRESTResourceHandler
{
	private static final Logger LOGGER = Logger.getLogger(UserResource.class.getName());
	/**
	 * Include values that fetch accepts. Each include string is upper-cased and passed to valueOf,
	 * so "Email" and "email" both select EMAIL. An unknown name throws IllegalArgumentException,
	 * which the outer catch of fetch turns into a GENERAL_ERROR for the whole request.
	 */
	public static enum Resources {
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
		THIRDPARTYACCESS,
		PRIVACY,
		KYC,
		CERTIFICATES,
		PHOTOPERMISSION,
		GEOFENCING,
		HDS,
		USERMULTIDCINFO;
	}
	
	/**
	 * Method to get the user profile details
	 */
	public ResourceObject fetch(ICRESTUri restURI, String self) throws ICRESTException {
		// Returns {"User": {...}}, and each requested include adds one key. Errors inside a
		// section are logged and marked in that section. Any error outside a section, such as a
		// failed org lookup, an unknown include or a failure in the unguarded PHOTOPERMISSION
		// case, is rethrown as GENERAL_ERROR.
		try
		{
			User user = IAMUtil.getCurrentUser();
			// The org is looked up once under the current client-portal account id and reused by
			// the PASSWORD and CLOSEACCOUNTS sections; PASSWORD checks it for null before reading
			// the display name.
			Org org = IAMProxy._getIAMInstance().getOrgAPI(ClientPortalUtil.getCurrentZAID()).getOrg(user.getZOID());
			JSONObject userJson = new JSONObject();
			UserPreference upref = user.getUserPreference();
			// Falls back to the server default timezone ID when the user has none. The value is
			// sent as "timezone" and is also used to format the daily sign-in expiry in
			// ACTIVESESSIONS.
			String utz = user.getTimezone() != null ? user.getTimezone() : Util.getDefaultTimeZoneID();
			String ulang = I18NUtil.getLanguageCode(user.getLanguage(), user.getLanguageVariant());
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			// One DateFormat, built from the request and the user, is shared by every section that
			// renders created, accessed or modified times, so all dates in the response follow the
			// same pattern.
			DateFormat dateFormat = Util.getDateFormat(request, user);
			Locale locale = user.getUserLocale(); 
			JSONObject includePolicy = new JSONObject();
			List<String> query = new ArrayList<String>();
			// With no includes in the URI only the basic User section is built; otherwise the
			// includes from the URI are processed in their given order.
			if(restURI.getIncludes()==null) {
				query.add("User");
			}
			else {
				query = restURI.getIncludes();
			}
			// True when "Policies" was not requested. In that case the USER section collects a
			// smaller set of policy flags into includePolicy, which is added under "Policies"
			// after the loop. When "Policies" is requested, the POLICIES section writes the full
			// set and includePolicy is not used.
			boolean includeSepPolicy = !restURI.isIncluded("Policies");
			for(String include : query) {
				Resources act = Resources.valueOf(include.toUpperCase());
				switch(act) {
				case USER:
					try
					{
						// Names are HTML-encoded for display. The display and login names are also
						// sent JavaScript-encoded under the "_ejs" keys, so the client can pick
						// the encoding that fits where it places the value.
						userJson.put("first_name",IAMEncoder.encodeHTML(user.getFirstName()));
						userJson.put("last_name",IAMEncoder.encodeHTML(user.getLastName()));
						// Falls back to the display id when no contact email is set.
						userJson.put("primary_email",user.getContactEmail() != null ? user.getContactEmail() : user.getDisplayId() );
						// Third-party sign-in is offered only when hide.linked.accounts is "false"
						// (its default), the user is confirmed and federated modes are available.
						// The same check is repeated in LINKEDACCOUNTS.
						boolean isTPSigninEnabled = "false".equals(AccountsConfiguration.getConfiguration("hide.linked.accounts", "false")) && user.isConfirmed() && FSConsumerUtil.getAllowedFederatedModes(user) != null;
						userJson.put("enable_thirdparty_signin", isTPSigninEnabled);
						if(user.getMobileScreenName() != null)
						{
							userJson.put("login_mobile", user.getMobileScreenName().getEmailId());
						}
						userJson.put("display_name",IAMEncoder.encodeHTML(user.getDisplayName()));
						userJson.put("login_name",IAMEncoder.encodeHTML(user.getDisplayId()));
						userJson.put("display_name_ejs",IAMEncoder.encodeJavaScript(user.getDisplayName()));
						userJson.put("login_name_ejs",IAMEncoder.encodeJavaScript(user.getDisplayId()));
						userJson.put("gender",user.getGender());
						userJson.put("language",ulang);
						userJson.put("timezone",utz);
						// Country falls back to the country of the user's locale, then to an empty
						// string when that is null.
						userJson.put("country",user.getCountry() != null ? user.getCountry() : (locale.getCountry() != null ? locale.getCountry() : ""));
						// State is stored in a separate UserInfo resource rather than on the user,
						// so it needs its own GET. A missing resource or a blank state yields "".
						AccountsProto.Account.User.UserInfo extUser = Accounts.getUserInfoURI(user.getZaid(), user.getZuid()).GET();
						userJson.put("state", Util.isValid(extUser) && Util.isValid(extUser.getState()) ? extUser.getState() : "" );
						// The photo URL uses the contacts server for the scheme of the current
						// request. On a client-portal server it is replaced below when
						// ClientPortalUtil returns a valid photo URL.
						userJson.put("photo_url", IAMProxy.getContactsServerURL(request.getScheme().equalsIgnoreCase("https"))+ "/file?fs=thumb&ID="+user.getZuid()+"&nps=404");
						/*If show photo permission is enforced by Admin in Admin Panel, Then it will be sent to Client*/
						int photoViewPermission = -1;
						if(user.isOrgUser())
						{
							OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZoid()));
							if(orgPolicy != null) {
								photoViewPermission = orgPolicy.getEnforcedPhotoViewPermission();
							}	
						}
						// The photo permission control is disabled when the org enforces a value
						// or when the CHANGE_PROFILE_PHOTO policy denies the user. PREFERENCES and
						// PHOTOPERMISSION use the same derivation.
						boolean isPhotoPermissionDisabled = photoViewPermission != -1 || !IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.CHANGE_PROFILE_PHOTO.getName());
						userJson.put("is_photo_permission_disabled", isPhotoPermissionDisabled);
						// Enforced values go through convertViewPermission. Otherwise the user's
						// preference is used, or 0 when the user has no preference record.
						userJson.put("photo_permission", photoViewPermission != -1 ? ProtoConverterUtil.convertViewPermission(photoViewPermission, false) : (upref != null ? upref.getPhotoViewPermission() : 0));
						if(ClientPortalUtil.isClientServer())
						{
							String contactPhotoURL = ClientPortalUtil.getPhotoLoadURL(request, user);
							if(Util.isValid(contactPhotoURL)){
								userJson.put("photo_url", contactPhotoURL);
							}
						}
						// Even without a separate Policies request, the USER section records the
						// policy flags for full name, timezone, display name and profile info, so
						// the client can lock those fields.
						if(includeSepPolicy) {
							boolean changeProfileInfo = IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.CHANGE_PROFILE_INFO.getName());
                            includePolicy.put(OrgPolicy.Policy.CHANGE_FULL_NAME.getName(), IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.CHANGE_FULL_NAME.getName()));
                            includePolicy.put(OrgPolicy.Policy.CHANGE_TIMEZONE.getName(), IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.CHANGE_TIMEZONE.getName()));
							includePolicy.put(OrgPolicy.Policy.CHANGE_DISPLAY_NAME.getName(), IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.CHANGE_DISPLAY_NAME.getName()));
                            includePolicy.put(OrgPolicy.Policy.CHANGE_PROFILE_INFO.getName(), changeProfileInfo);
                            // RESTRICTED_USER_INFO is read from the org only when profile info
                            // changes are denied, so the key is absent whenever
                            // CHANGE_PROFILE_INFO allows changes.
                            if (!changeProfileInfo) {
                                includePolicy.put(OrgPolicy.Policy.RESTRICTED_USER_INFO.getName(), Util.ORGAPI.getOrgPolicyByName(user.getZaid(), OrgPolicy.Policy.RESTRICTED_USER_INFO.getName()));
							}
						}
					}
					catch (Exception e) 
					{
						// A failure here is only logged. Unlike the other sections, USER writes no
						// error marker, so the fields already put before the failure stay in the
						// response.
						LOGGER.log(Level.WARNING, "Error occured while fetching the user profile details", e);
					}
					continue;
					
				case POLICIES:
					try {
						JSONObject policyJson = new JSONObject();
                        // The full policy set adds the primary-email and secondary-email flags to
                        // the ones USER collects.
                        boolean changeProfileInfo = IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.CHANGE_PROFILE_INFO.getName());
                        policyJson.put(OrgPolicy.Policy.CHANGE_FULL_NAME.getName(), IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.CHANGE_FULL_NAME.getName()));
                        policyJson.put(OrgPolicy.Policy.CHANGE_PRIMARY_EMAIL.getName(), IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.CHANGE_PRIMARY_EMAIL.getName()));
                        policyJson.put(OrgPolicy.Policy.ADD_SECONDARY_EMAIL.getName(), IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ADD_SECONDARY_EMAIL.getName()));
                        policyJson.put(OrgPolicy.Policy.CHANGE_TIMEZONE.getName(), IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.CHANGE_TIMEZONE.getName()));
                        policyJson.put(OrgPolicy.Policy.CHANGE_DISPLAY_NAME.getName(), IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.CHANGE_DISPLAY_NAME.getName()));
                        policyJson.put(OrgPolicy.Policy.CHANGE_PROFILE_INFO.getName(), changeProfileInfo);
                        if (!changeProfileInfo) {
                            policyJson.put(OrgPolicy.Policy.RESTRICTED_USER_INFO.getName(), Util.ORGAPI.getOrgPolicyByName(user.getZaid(), OrgPolicy.Policy.RESTRICTED_USER_INFO.getName()));
						}
						userJson.put("Policies", policyJson);
					}
					catch (Exception e) 
					{
						LOGGER.log(Level.WARNING, "Error occured while fetching the policy details", e);
						// Every following section uses this pattern: on failure its key holds
						// {"exception_occured": true}, so the client can show that section as
						// unavailable while the rest of the response still loads.
						JSONObject errorJson = new JSONObject();
						errorJson.put("exception_occured", true);
						userJson.put("Policies", errorJson);
					}
					continue;

				case EMAIL:
					try
					{
						JSONArray jarry = new JSONArray();
						List<UserEmail> ue = user.getEmails();
						if(ue != null)
						{
							HashMap<String,JSONArray> emailVsIdpsList = null;
							// Fetches only OpenId links whose identity provider is not OIDC, and
							// maps each link's email to the list of providers linked through it.
							Criteria criteria = new Criteria(Accounts.RESOURCE.OPENID.IDP,Criteria.Comparator.NOT_EQUALS,AccountsConstants.IdentityProvider.OIDC.dbValue());
							AccountsProto.Account.User.OpenId[] sysOpenIds = (AccountsProto.Account.User.OpenId[]) RestProtoUtil.GETS(Accounts.getOpenIdURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(criteria).build());
							if(sysOpenIds != null && sysOpenIds.length > 0)
							{
								emailVsIdpsList = new HashMap<String, JSONArray>();
								for(AccountsProto.Account.User.OpenId openId : sysOpenIds)
								{
									if(openId.hasEmailId())
									{
										// JSONArray.put returns the array it was called on. For a
										// repeated email the existing array gets the provider
										// appended and is stored again under the same key; for a
										// new email a one-element array is stored. Example: two
										// links for one email with providers 2 and 5 give [2, 5].
										emailVsIdpsList.put(openId.getEmailId(), emailVsIdpsList.containsKey(openId.getEmailId()) ? emailVsIdpsList.get(openId.getEmailId()).put(openId.getIdp()) : new JSONArray().put(openId.getIdp()) );
									}
								}
							}
							for(UserEmail iter : ue)
							{
								// Only entries for which isEmailId is true are sent. Emails that
								// have a matching OpenId link gain an "idp_info" array.
								if(iter.isEmailId())
								{
									JSONObject eJson = WebClientUtil.toUiEmailJson(iter);
		        					WebClientUtil.includeFormatedTimeInJson(dateFormat, eJson, "created_time");
		        					if(emailVsIdpsList != null && emailVsIdpsList.containsKey(iter.getEmailId()))
		        					{
		        						eJson.put("idp_info", emailVsIdpsList.get(iter.getEmailId()));
		        					}
		        					jarry.put(eJson);
								}
							}
							// When getEmails returns null, the "Email" key is not written at all.
							userJson.put("Email", jarry);
						}
					}
					catch (Exception e) 
					{
						LOGGER.log(Level.WARNING, "Error occured while fetching the email details", e);
						JSONObject errorJson = new JSONObject();
						errorJson.put("exception_occured", true);
						userJson.put("Email", errorJson);
					}
					continue;
				
				case PHONE:
					try
					{
						// The whole phone section is left out when hide.accounts.phone.tab is
						// true.
						if(!(Boolean) AccountsConfiguration.getConfigurationTyped("hide.accounts.phone.tab", false))
						{
							AccountsProto.Account.User.UserMobile[] ums = Accounts.getUserMobileURI(user.getZaid(), user.getZuid()).getQueryString().build().GETS();
							JSONObject phoneJson = new JSONObject();
							if(ums != null)
							{
								JSONArray verifiedRecoveryArray = new JSONArray();
								JSONArray unverifiedRecoveryArray = new JSONArray();
								JSONArray tfaNumberArray = new JSONArray();
								String loginNumber = null;
								if(user.getMobileScreenName()!=null)
								{
									loginNumber= user.getMobileScreenName().getEmailId();
								}
								for(AccountsProto.Account.User.UserMobile um :ums)
								{
									UserPhone up = ProtoToZliteUtil.toUserPhoneNumber(um);
									JSONObject jobj = WebClientUtil.toUiUserMobileJson(up);
									WebClientUtil.includeFormatedTimeInJson(dateFormat, jobj, "created_time");
									// Each number goes to exactly one bucket. Verified numbers
									// with mode 1 go to "tfa". Any unverified number goes to the
									// unverified bucket whatever its mode. Other verified numbers
									// go to "recovery". Empty buckets are left out.
									if(um.getMode() == 1 && up.isVerified())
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
								if(verifiedRecoveryArray.length() > 0)
								{
									phoneJson.put("recovery", verifiedRecoveryArray);
								}
								if(unverifiedRecoveryArray.length() > 0)
								{
									phoneJson.put("unverfied", unverifiedRecoveryArray);
								}
								if(tfaNumberArray.length() > 0)
								{
									phoneJson.put("tfa", tfaNumberArray);
								}
								// True when the user has no login mobile, or when
								// WebClientUtil.hasOtherRecoveryOption finds another recovery
								// option for the login number.
								phoneJson.put("allow_login_and_tfa", (loginNumber == null || WebClientUtil.hasOtherRecoveryOption(user, loginNumber)));
							}
							// Both flags follow one decision: SMS must be an allowed MFA mode for
							// the user, and the org policy must allow configuring a TFA mobile
							// number.
							if(com.zoho.accounts.internal.util.Util.isUserAllowedForMfa(user, AccountsConstants.MFAPreference.SMS) && IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ALLOW_CONFIGURE_TFA_MOBILE_NUMBER.getName()))
							{
								phoneJson.put("motp_allowed_by_org", true);
								phoneJson.put("show_swap_option", true);
							}
							else
							{
								phoneJson.put("motp_allowed_by_org", false);
								phoneJson.put("show_swap_option", false);
							}
							UserPreference userPrefer = user.getUserPreference();
							if(userPrefer != null)
							{
								if(userPrefer.isTFAEnabled()) {
									phoneJson.put("is_tfa_enabled", true);	
								}
								else {
									phoneJson.put("is_tfa_enabled", false);	
								}
								// -1 means no preferred MFA mode and is sent as "NONE". Other
								// values are mapped through MFAPreference.valueOfInt to the enum
								// name. Without a preference record, pref_mfa_mode is not sent.
								int prefmode = userPrefer.getTFAPrefOption();
								if(prefmode != -1) {
									phoneJson.put("pref_mfa_mode", AccountsConstants.MFAPreference.valueOfInt(prefmode).name());
								}
								else {
									phoneJson.put("pref_mfa_mode", "NONE");
								}
							}
							else {
								phoneJson.put("is_tfa_enabled",false);
							}
							// Set only for org users whose org disables password recovery; absent
							// otherwise.
							if(user.isOrgUser() && !IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ENABLE_PASSWORD_RECOVERY.getName())) {
								phoneJson.put("block_add_recovery", true);
							}
							userJson.put("Phone", phoneJson);
						}
					}
					catch (Exception e) 
					{
						LOGGER.log(Level.WARNING, "Error occured while fetching the user phone details", e);
						JSONObject errorJson = new JSONObject();
						errorJson.put("exception_occured", true);
						userJson.put("Phone", errorJson);
					}
					continue;
					
				case PASSWORD:
					try
					{
						JSONObject passwordJson = new JSONObject();
						// The routing-policy flag decides which check blocks password sign-in.
						// When it is "true", the primary-factor rules are used; otherwise the
						// allowed sign-in types are used. A blocked user gets only the blocked
						// flag and login_name.
						if ("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())
								? !AuthFactorUtil.isUserAllowedForPrimaryFactor(user, AccountsConstants.SignInPrimaryModes.PASSWORD)
								: !Util.isAllowedAuthType(user, AccountsConstants.IdentityProvider.SignInType.ZOHO, true)) {
							passwordJson.put("isZohoBlocked", true);
						}
						else
						{
							OrgPolicy orgPolicy;
							boolean isPasswordChangeBlocked = false;
							if (user.isOrgUser() && (orgPolicy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZoid()))) != null) {
								// A password change is allowed only when the org sets an allowed
								// role (not -1) and the user's role number is at least that value.
								// Example: allowed role 2 and user role 3 is not blocked, while
								// allowed role -1 always blocks. Only a blocked result is written.
								isPasswordChangeBlocked = orgPolicy.getChangePasswordAllowedRole() != -1 && user.getUserRole() >= orgPolicy.getChangePasswordAllowedRole() ? false : true;
								if (isPasswordChangeBlocked) {
									passwordJson.put("isPasswordChangeBlocked", isPasswordChangeBlocked);
								}
							}
							AccountsProto.Account.User.Password password;
							JSONObject passwordInfoJson = new JSONObject();
							// Password details are read only when the user's provider is the same
							// IdentityProvider constant the else branch names and a password
							// record exists. Otherwise the else branch reports which providers the
							// account signs in with.
							if(user.getIDP() == AccountsConstants.IdentityProvider.ZOHO.dbValue() && (password = (AccountsProto.Account.User.Password)RestProtoUtil.GET(Accounts.getPasswordURI(user.getZaid(),user.getZuid()))) != null)
							{
								if (!isPasswordChangeBlocked) {
									JSONObject passwordPolicyJson = WebClientUtil.getPasswordPolicy(user, password);
									// days_remaining and org_name are added only when the policy
									// has a non-zero expiry. optInt returns 0 when expiry_days is
									// absent, so a policy without it adds neither.
									if(passwordPolicyJson.optInt("expiry_days") != 0)
									{
										passwordInfoJson.put("days_remaining", passwordPolicyJson.get("days_remaining"));
										if(org != null) {
											passwordInfoJson.put("org_name", org.getDisplayName());	
										}
									}
									
									passwordJson.put("PasswordPolicy", passwordPolicyJson);
								}
								// A modified time of zero or less leaves out both last-changed
								// fields.
								long last_modifiedtime = password.getModifiedTime();
	        					if(last_modifiedtime > 0)
	        					{
	        						passwordInfoJson.put("last_changed_time_millis", last_modifiedtime);
	        						passwordInfoJson.put("last_changed_time", WebClientUtil.returnDateString(dateFormat,last_modifiedtime,IAMUtil.getCurrentRequest()));
	        					}
								passwordJson.put("PasswordInfo", passwordInfoJson);
							}
							else
							{
								// For a user of another provider, the names of all linked
								// providers are joined with "/", and the trailing separator is
								// removed. Example: links resolving to X and Y give "X/Y".
								// Provider values that valueOfInt cannot resolve are skipped.
								StringBuilder idpName = new StringBuilder();
								if(user.getIDP() != AccountsConstants.IdentityProvider.ZOHO.dbValue())
								{
									AccountsProto.Account.User.OpenId[] sysopenIDS = CSPersistenceAPIImpl.getOpenIdByZuid(user.getZUID());
									if(sysopenIDS != null && sysopenIDS.length > 0)
									{
										for(AccountsProto.Account.User.OpenId sys:sysopenIDS)
										{
											AccountsConstants.IdentityProvider idp = AccountsConstants.IdentityProvider.valueOfInt(sys.getIdp());
											if(idp != null)
											{
												idpName.append(idp.name()).append("/");
											}
										}
										if(idpName.length() != 0 ) 
										{
											idpName.deleteCharAt(idpName.length()-1);
										}
									}
								}
								else
								{
									idpName.append(AccountsConstants.IdentityProvider.ZOHO.name());
								}
								if(idpName !=  null)
								{
									passwordJson.put("idpname", idpName);
								}
								// password_exists false is sent both when the provider differs and
								// when no password record was found.
								passwordJson.put("password_exists", false);
							}	
						}
						passwordJson.put("login_name",IAMEncoder.encodeHTML(user.getDisplayId()));
						userJson.put("Password", passwordJson);
					}
					catch (Exception e) 
					{
						LOGGER.log(Level.WARNING, "Error occured while fetching the user password details", e);
						JSONObject errorJson = new JSONObject();
						errorJson.put("exception_occured", true);
						userJson.put("Password", errorJson);
					}
					continue;
					
				case ALLOWEDIP:
					try
					{
						JSONObject allowedIPsJson = new JSONObject();
						// The address the servlet container reports for this request.
						allowedIPsJson.put("remote_ip",request.getRemoteAddr());
						// The org policy can turn off either global switch for an org user but
						// never turns one on. Example: IP restriction enabled globally but
						// disabled by the org gives isUserIPRestrictionDisabled true.
						boolean isUserIPEnabled = AccountsConfiguration.USER_GEO_IP_VALIDATION_ENABLE.toBooleanValue();
						boolean isGeoResEnabled = AccountsConfiguration.USER_GEO_LOCATION_VALIDATION_ENABLE.toBooleanValue();
						if(user.isOrgUser() && (isUserIPEnabled || isGeoResEnabled)) {
							OrgPolicy policy = IAMProxy._getIAMInstance().getOrgAPI(ClientPortalUtil.getCurrentZAID()).getOrgPolicy(user.getZOID());
							if(policy != null) {
								if(isUserIPEnabled) {
									isUserIPEnabled=!policy.isGeoRestrictionDisabled(ConditionalPolicy.GeoRestrictionType.IP);
								}
								if(isGeoResEnabled) {
									isGeoResEnabled=!policy.isGeoRestrictionDisabled(ConditionalPolicy.GeoRestrictionType.GEO);
								}
							}
						}
						allowedIPsJson.put("isUserIPRestrictionDisabled",!isUserIPEnabled);
						allowedIPsJson.put("isGeoLocationDisabled",!isGeoResEnabled);
						if(isUserIPEnabled)
						{
							// Ranges are gathered into one JSON entry per key, so several ranges
							// stored under one IP id appear as one entry with several "ips" items.
							List<IPRange> ipRanges = Util.USERAPI.getAllIPRanges(user.getZuid());
							if(ipRanges != null && !ipRanges.isEmpty())
							{
								String ipId = null;
								JSONObject tmpIPJson = new JSONObject();
								Set<String>ipIdSet = new HashSet<String>();
								for(IPRange ipRange : ipRanges)
								{
									try {
										// Expired ranges are skipped entirely.
										if(ipRange.isExpired()) {
											continue;
										}
												// Each allowed client app sets the bit of its value.
												// BitSet.toString lists the set bits, for example
												// "{0, 2}" for values 0 and 2, and that text is sent
												// as allowed_clients.
												BitSet bs=new BitSet();
												for(ConditionalPolicy.ClientApp clientApp : ipRange.getAllowedClientsList()){
													bs.set(clientApp.getValue());
												}
												ipId = ipRange.getIPID() + "";
												String displayName = IAMUtil.isValid(ipRange.getName()) ? IAMEncoder.encodeHTML(ipRange.getName()) : "Unnamed";		
												// The grouping key is the IP id when the expiry-time
												// validation setting is on, and the encoded display
												// name otherwise.
												String jsonKey = AccountsConfiguration.EXPIRY_TIME_IPTYPE_IPRESTRICTION_VALIDATION_ENABLE.toBooleanValue() ? ipId : displayName;		
												// An id already seen reuses the JSON stored under
												// its key, so its display fields come from the first
												// range with that id. An unseen id starts a new
												// JSON.
												JSONObject tmpJson = ipIdSet.contains(ipId) ? tmpIPJson.getJSONObject(jsonKey) : new JSONObject().put("display_name", displayName)
														.put("created_date", dateFormat.format(new Date(ipRange.getCreatedTime())))
														.put("allowed_clients", bs.toString())
														.put("ip_id",ipId)
														.put("expiry_time",ipRange.getExpiryTime())
														.put("ip_type",ipRange.getIPType());
												JSONArray tmpArray = !tmpJson.isNull("ips") ? tmpJson.getJSONArray("ips") :new JSONArray();
												JSONArray ipsArray = ipRange.getFromIPAsString().equals(ipRange.getToIPAsString())? new JSONArray().put(ipRange.getFromIPAsString()) : new JSONArray().put(ipRange.getFromIPAsString()).put(ipRange.getToIPAsString());
												ipIdSet.add(ipId);
										        tmpJson.put("ips",tmpArray.put(ipsArray));
										        tmpIPJson.put(jsonKey, tmpJson);
									}
									catch(Exception e)
									{
										// A failure in one range drops only that range; the other
										// ranges are still reported.
										LOGGER.log(Level.WARNING,"Error while collecting location from the IP"+ipRange.getFromIPAsString(), e);
									}
								}
								allowedIPsJson.put("IPs",tmpIPJson);
							}
						}
						// The inverse of the feature check for third-party client IP restriction
						// on this user's account.
						allowedIPsJson.put("hide_tpclient_ips", !Util.isUserAllowedForFeature("enable.tpclient.user.ip.restriction", "tpclient.ip.restriction.enabled.orgs", user.getZaid(), user.getZuid()));
						userJson.put("AllowedIPs", allowedIPsJson);
					}
					catch (Exception e) 
					{
						LOGGER.log(Level.WARNING, "Error occured while fetching the IP restirction details", e);
						JSONObject errorJson = new JSONObject();
						errorJson.put("exception_occured", true);
						userJson.put("AllowedIPs", errorJson);
					}
					continue;
					
				case GEOFENCING:
					try {
						JSONArray jsonArray = new JSONArray();
						// Long.MIN_VALUE means "none yet", so the first created time always
						// replaces it, and the loop keeps the largest. When geo validation is off
						// or no locations exist, MIN_VALUE itself is passed to returnDateString.
						long recentModifiedTime = Long.MIN_VALUE;
						if(AccountsConfiguration.USER_GEO_LOCATION_VALIDATION_ENABLE.toBooleanValue()) {
							AccountsProto.Account.User.GeoLocation[] geoLocations = Accounts.getGeoLocationURI(user.getZaid(), user.getZuid()).GETS();
							if(geoLocations != null) {
								for(int i=0;i<geoLocations.length;i++) {
									GeoLocation geoLocation = ProtoToZliteUtil.toGeoLocation(geoLocations[i]);
									JSONObject json = new JSONObject(geoLocation.toJSONString());
									// Adds the auth modes, converted by AccountsUtil.toBitSet,
									// next to the fields from the location's own JSON form.
									json.put("AUTH_MODES_BS", AccountsUtil.toBitSet(geoLocation.getAuthModes()));
									if(geoLocation.getCreatedTime() > recentModifiedTime) {
										recentModifiedTime = geoLocation.getCreatedTime();
									}
									jsonArray.put(json);
								}
							}
						}
						JSONObject geo = new JSONObject();
						geo.put("LAST_MODIFIED_TIME", WebClientUtil.returnDateString(dateFormat, recentModifiedTime, IAMUtil.getCurrentRequest()));
						geo.put("GEO_LIST", jsonArray);
						userJson.put("GeoLocations", geo);
					}
					catch (Exception e) 
					{
						LOGGER.log(Level.WARNING, "Error occured while fetching the Residence details", e);
						JSONObject errorJson = new JSONObject();
						errorJson.put("exception_occured", true);
						userJson.put("GeoLocations", errorJson);
					}
					continue;
												
				case APPPASSWORDS:	
					try
					{
						JSONObject appPasswordJson = new JSONObject();
						// Each map is read by the keys generated_time, label, generated_ip and
						// passwordid. generated_time is cast to Long and unboxed into a long.
						List<Map> labels = CSPersistenceAPIImpl.getAppPasswords(user.getZUID());
						if(labels != null && labels.size()>0)
						{
							for(Map app : labels)
							{
								JSONObject tmpPassJson = new JSONObject();
								long createdTime = (Long) app.get("generated_time");
								tmpPassJson.put("app_name", (String) app.get("label"));
								tmpPassJson.put("created_time_elapsed", WebClientUtil.returnDateString(dateFormat, createdTime, request));
								tmpPassJson.put("created_time", createdTime);
								tmpPassJson.put("created_date", dateFormat.format(new Date(createdTime)));
								tmpPassJson.put("created_ip", (String) app.get("generated_ip"));
								// A failed location lookup is logged and leaves out only the
								// location of that app password.
								try {
									IPInfo ipInfo = IPInfo.getIPInfo((String) app.get("generated_ip"));
									if(ipInfo != null) {
										tmpPassJson.put("location", WebClientUtil.getLocationDetails(ipInfo));
									}
								} catch (Exception e) {
									LOGGER.log(Level.WARNING,"Error while collecting location from the IP"+(String) app.get("generated_ip"), e);
								}
								String passID = ((String) app.get("passwordid"));
								tmpPassJson.put("app_pass_id", passID);
								// Entries are keyed by password id, so a repeated id keeps only
								// the last map.
								appPasswordJson.put(passID, tmpPassJson);
							}
						}
						// Uses the same role rule as password change. The disallowed flag is
						// written at the top level of userJson, not inside AppPasswords, and only
						// for org users whose org has a policy.
						if(user.isOrgUser())
						{
							OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZoid()));
							if(orgPolicy != null) {
								if(orgPolicy.getAppPasswordAllowedRole() != -1 && user.getUserRole() >= orgPolicy.getAppPasswordAllowedRole()) {
									//No Action needed
								}
								else {
									userJson.put("isAppPwdAllowed", false);
								}
							}
						}	
						userJson.put("AppPasswords", appPasswordJson);
					}
					catch (Exception e) 
					{
						LOGGER.log(Level.WARNING, "Error occured while fetching the App password details", e);
						JSONObject errorJson = new JSONObject();
						errorJson.put("exception_occured", true);
						userJson.put("AppPasswords", errorJson);
					}
					continue;

				case DEVICELOGINS:
					try
					{
						// Devices come grouped by platform name in a LinkedHashMap, so platforms
						// appear in the order that map holds them.
						LinkedHashMap<String, List<UserSigninDevice>> devices = SigninUtil.getUserSigninDevices(user);
						JSONObject DeviceLogins = new JSONObject();
						if(devices != null)
						{
							// The criteria picks the token-pair auth token created on the API
							// ticket domain, of API type, whose auth token is the current ticket.
							// Fetching UserAllDomainsToken with it gives the web session behind
							// this request. Its user agent and IP audit info are used below to
							// mark the current device.
							Criteria c = new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN, IAMProxy.getAPITicketDomain()).and(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue()).and(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.AUTH_TOKEN,IAMUtil.getCurrentTicket());
							AccountsProto.Account.User.UserAllDomainsToken currentSession = (AccountsProto.Account.User.UserAllDomainsToken) (Object) Accounts.getUserAllDomainsTokenURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(c).addSubResource(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.table(), c).build().GET();
							JSONObject currentSessionUserAgent = SigninUtil.getUserAgentDetails(currentSession.getUserAgent());
							JSONObject login_devices = new JSONObject();
							for(String platform: devices.keySet())
							{
								JSONArray platform_data = new JSONArray();
								int count=0;
								boolean isCurrentSessionFound=false;
								for(UserSigninDevice ud : devices.get(platform))
								{
									JSONObject details_JSON = new JSONObject();
									details_JSON.put("device_id", ud.getDeviceId());
									long accessedTime = ud.getLastAccessedTime();
									String date_elasp = WebClientUtil.returnDateString(dateFormat,accessedTime,request);
									details_JSON.put("last_accessed_elapsed", date_elasp);
									details_JSON.put("last_accessed_millis", accessedTime);
									details_JSON.put("last_accessed_date", dateFormat.format(new Date(accessedTime)));
									JSONObject deviceDetails = new JSONObject();
									JSONObject browserDetails = new JSONObject();
									deviceDetails.put("device_name", platform);
									// A missing browser or OS name is replaced by a localized
									// "unknown" message.
									String browser=ud.getBrowser() != null ? ud.getBrowser() : I18NUtil.getMessage("IAM.BROWSER.NAME.UNKNOWN");
									browserDetails.put("browser_name",browser);
									// The image key comes from the first case-insensitive
									// substring match, in the order chrome, firefox, opera, edge,
									// explorer, safari. A name with none of them gets
									// browserunknown. Example: "Internet Explorer" matches
									// "explorer" and gets internetexplorer.
									if(browser.toLowerCase().contains("chrome")) {
										browserDetails.put("browser_image", "googlechrome");
									} else if(browser.toLowerCase().contains("firefox")) {
										browserDetails.put("browser_image", "firefox");
									} else if(browser.toLowerCase().contains("opera")) {
										browserDetails.put("browser_image", "opera");
									} else if(browser.toLowerCase().contains("edge")) {
										browserDetails.put("browser_image", "microsoftedge");
									} else if(browser.toLowerCase().contains("explorer")) {
										browserDetails.put("browser_image", "internetexplorer");
									} else if(browser.toLowerCase().contains("safari")) {
										browserDetails.put("browser_image", "safari");
									} else {
										browserDetails.put("browser_image", "browserunknown");
									}
									details_JSON.put("browser_info", browserDetails);
									String os=ud.getOs() != null ? ud.getOs() : I18NUtil.getMessage("IAM.OS.NAME.UNKNOWN");
									deviceDetails.put("os_name",os);
									details_JSON.put("device_info", deviceDetails);
									details_JSON.put("location", ud.getLocation());
									// At most one device per platform is marked as the current
									// session. It is the first whose browser and device name match
									// the current session's user agent and whose stored location
									// equals the region parsed from the session's IP audit info.
									if( !isCurrentSessionFound && currentSessionUserAgent.getString("browser").equalsIgnoreCase(browser) && currentSessionUserAgent.optString("deviceName").equalsIgnoreCase(ud.getDevice())) {
										IPInfo sessionLoc = new IPInfo(new JSONObject(currentSession.getIpAuditInfo()));
										JSONObject location = SigninUtil.parseLocation(sessionLoc);
										String sessionLocation = location != null ? location.optString("region") : null;
										if(ud.getLocation().equals(sessionLocation)) {
											details_JSON.put("is_current_session", true);
											isCurrentSessionFound = true;
										}
                                    }
                                    // Devices are written by explicit index, so the array keeps
                                    // the order of the platform's list.
                                    platform_data.put(count, details_JSON);
                                    count++;
                                }
                                login_devices.put(platform, platform_data);
                            }
                            DeviceLogins.put("Platform_Logins", login_devices);
						}
						// Mail-fetch devices are keyed by their device id as a string. client_apps
						// is left out when the lookup returns null.
						List<UserSigninDevice> mailFetchLoc = SigninUtil.getUserMailFetchDevices(user);
						JSONObject login_apps = new JSONObject();
						if(mailFetchLoc != null)
						{
							for(UserSigninDevice dev:mailFetchLoc)
							{
								JSONObject details_JSON = new JSONObject();
								details_JSON.put("device_id", dev.getDeviceId());
								details_JSON.put("location", dev.getLocation());
								long accessedTime = dev.getLastAccessedTime();
								String date_elasp = WebClientUtil.returnDateString(dateFormat,accessedTime,request);
								details_JSON.put("last_accessed_elapsed", date_elasp);
								details_JSON.put("last_accessed_millis", accessedTime);
								details_JSON.put("last_accessed_date", dateFormat.format(new Date(accessedTime)));
	                            login_apps.put(""+dev.getDeviceId(),details_JSON);
	                        }
							DeviceLogins.put("client_apps", login_apps);
						}
						userJson.put("DeviceLogins", DeviceLogins);
					}
					catch (Exception e) 
					{
						LOGGER.log(Level.WARNING, "Error occured while fetching Device logins details", e);
						JSONObject errorJson = new JSONObject();
						errorJson.put("exception_occured", true);
						userJson.put("DeviceLogins", errorJson);
					}
					continue;

				case PREFERENCES:
					try {
					JSONObject userPrefJson =  new JSONObject();
					// The set of supported formats decides is_custom_date_format: a stored pattern
					// that the set does not contain is reported as custom.
					TreeSet<SimpleDateFormat> uniqueDateFormats = WebClientUtil.getDateFormats();
					int photoViewPermission = -1;
					if(upref != null)
					{
						if(upref.getDateFormat() != null)
                        {
                            userPrefJson.put("date_format", upref.getDateFormat());
                            DateFormat format = new SimpleDateFormat(upref.getDateFormat());
                            userPrefJson.put("is_custom_date_format", !uniqueDateFormats.contains(format)); //Set flag for invalid custom date formats
                        }
                        else
                        {
                            userPrefJson.put("date_format", Util.getDefaultDateFormat());
                        }
						// Without a preference record, the default date format and a newsletter
						// value of 0 are sent.
						userPrefJson.put("newsletter_subscription", upref.getNewsLetterSubscription());
					}
					else
					{
						userPrefJson.put("date_format", Util.getDefaultDateFormat());
						userPrefJson.put("newsletter_subscription", 0);
					}
					if(user.isOrgUser())
					{
						OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZoid()));
						if(orgPolicy != null)
						{
							photoViewPermission = orgPolicy.getEnforcedPhotoViewPermission();
							// Sent only for org users whose org policy has expiry reminders
							// enabled; the value itself comes from a separate global check.
							if(orgPolicy.isPasswordExpiryReminderNotificationEnabled())
							{
								userPrefJson.put("password_notification", Util.isPasswordExpiryReminderNotificationEnabled());
							}
						}
					}
					boolean isPhotoPermissionDisabled = photoViewPermission != -1 || !IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.CHANGE_PROFILE_PHOTO.getName());
					userPrefJson.put("is_photo_permission_disabled", isPhotoPermissionDisabled);
					userPrefJson.put("photo_permission", photoViewPermission != -1 ? ProtoConverterUtil.convertViewPermission(photoViewPermission, false) : (upref != null ? upref.getPhotoViewPermission() : 0));
					// The sign-in alert and mail-client alert states each come back as a JSON with
					// alert_enabled and admin_enforced. The enforced flags are sent only for org
					// users.
					JSONObject sap = Util.isAlertMailEnabled(user, "signin_alert_enabled");
					userPrefJson.put("signin_alert_enabled", sap.get("alert_enabled"));
					JSONObject mcap = Util.isAlertMailEnabled(user, "mc_alert_enabled");
					userPrefJson.put("mc_alert_enabled", mcap.get("alert_enabled"));
					if(user.isOrgUser())
					{
						userPrefJson.put("signin_alert_enforced", sap.get("admin_enforced"));
						userPrefJson.put("mc_alert_enforced", mcap.get("admin_enforced"));
					}
					userJson.put("UserPreferences", userPrefJson);
					}
					catch (Exception e) 
					{
						LOGGER.log(Level.WARNING, "Error occured while fetching the Preference details", e);
						JSONObject errorJson = new JSONObject();
						errorJson.put("exception_occured", true);
						userJson.put("UserPreferences", errorJson);
					}
					continue;

				case AUTHORIZEDWEBSITES:
					try
					{
						JSONObject authWebsitesJson = new JSONObject();
						// Each trusted domain becomes one entry keyed by its domain name. The
						// entry holds the date and user agent details that
						// returnDateStringUserAgentDetails builds from the created time and IP
						// address; the user agent passed here is null.
						List<AccountsProto.Account.User.TrustedDomain> domains = Util.USERAPI.getAllTrustedDomains(user.getZUID());
						if(domains != null && !domains.isEmpty())
						{
							for(AccountsProto.Account.User.TrustedDomain domain : domains)
							{
								JSONObject tmpauthWebsitesJson = new JSONObject();
								String userAgentString = null;
								tmpauthWebsitesJson = WebClientUtil.returnDateStringUserAgentDetails(user, tmpauthWebsitesJson, domain.getCreatedTime(), userAgentString, request, domain.getIpAddress());
								tmpauthWebsitesJson.put("domian_name",domain.getTrustedDomain());
								authWebsitesJson.put(domain.getTrustedDomain(), tmpauthWebsitesJson);
							}
						}
						userJson.put("AuthorizedWebsites", authWebsitesJson);
					}
					catch (Exception e) 
					{
						LOGGER.log(Level.WARNING, "Error occured while fetching the Authorized website details", e);
						JSONObject errorJson = new JSONObject();
						errorJson.put("exception_occured", true);
						userJson.put("AuthorizedWebsites", errorJson);
					}	
					continue;
					
				case LINKEDACCOUNTS:
					try
					{
						JSONObject linkedAccountsJson = new JSONObject();
						// Same availability check as in USER. OpenId links are fetched only when
						// third-party sign-in is available; otherwise Account_details is left out.
						boolean isTPSigninEnabled = "false".equals(AccountsConfiguration.getConfiguration("hide.linked.accounts", "false")) && IAMUtil.getCurrentUser().isConfirmed() && FSConsumerUtil.getAllowedFederatedModes(IAMUtil.getCurrentUser()) != null;
						linkedAccountsJson.put("enable_thirdparty_signin", isTPSigninEnabled);
						AccountsProto.Account.User.OpenId[] sysopenIDS = null;
						if( isTPSigninEnabled ) {
							sysopenIDS = Accounts.getOpenIdURI(user.getZaid(), user.getZuid()).GETS();
						}
						if(sysopenIDS != null && sysopenIDS.length > 0)
						{
							JSONObject AccountsDetalilsJson = new JSONObject();
							for(AccountsProto.Account.User.OpenId sys:sysopenIDS)
							{
								JSONObject tmplinkedAccountsJson = new JSONObject();
								// Links whose provider is the IdentityProvider constant also used
								// in the PASSWORD branch are skipped, so only other providers are
								// listed.
								if(sys.getIdp() != AccountsConstants.IdentityProvider.ZOHO.dbValue())
								{
									String userAgentString = sys.getUserAgent();
									if(userAgentString!= null){
										tmplinkedAccountsJson = WebClientUtil.returnDateStringUserAgentDetails(user, tmplinkedAccountsJson, -1, userAgentString, request, null);
									}
									tmplinkedAccountsJson.put("idp_name",AccountsConstants.IdentityProvider.valueOfInt(sys.getIdp()).name());
									tmplinkedAccountsJson.put("idp_info",sys.getIdp());
									String idpEmail = sys.getEmailId();
									if(sys.getOpenId().equalsIgnoreCase(idpEmail.split("@")[0]))
									{
										idpEmail = sys.getOpenId();
									}
									tmplinkedAccountsJson.put("idp_email", idpEmail);
									if(Util.isValid(sys.getIpAuditInfo()))
									{
										JSONObject location = SigninUtil.parseLocation(new IPInfo(new JSONObject(sys.getIpAuditInfo())));
										if(location != null){
											tmplinkedAccountsJson.put("ip_info", location.optString("region"));
										}
									}
									tmplinkedAccountsJson.put("created_time_elapsed",WebClientUtil.returnDateString(dateFormat,sys.getCreatedTime(),request));
									tmplinkedAccountsJson.put("created_date", dateFormat.format(new Date(sys.getCreatedTime())));
									// The entry is keyed by the EAR-encrypted OpenId value, so the
									// client refers to each link by that encrypted form.
									String open_id = CryptoUtil.EAREncrypt("accounts.ear.secret.label", sys.getOpenIdApl(),false);
									AccountsDetalilsJson.put(open_id, tmplinkedAccountsJson);
								}
							}
							linkedAccountsJson.put("Account_details", AccountsDetalilsJson);
						}
						userJson.put("LinkedAccounts", linkedAccountsJson);
					}
					catch (Exception e) 
					{
						LOGGER.log(Level.WARNING, "Error occured while fetching the Linked Accounts details", e);
						JSONObject errorJson = new JSONObject();
						errorJson.put("exception_occured", true);
						userJson.put("LinkedAccounts", errorJson);
					}	
					continue;	
					
				case CLOSEACCOUNTS:
					try
					{
						// What is sent depends on the flow. The single-user flow reports only its
						// pending request id and step. The older flow reports what stands in the
						// way of closing: an org contact, paid services, or whether a password
						// exists.
						JSONObject closdAccountJson = new JSONObject();
						long cid=-1;
						List<String> paymentsResp=null;
						if(org != null)
						{
							closdAccountJson.put("org_name", org.getDisplayName());
						}
						boolean useNewFlow = CloseAccountInternalUtil.isSingleUserCloseAccountFlowEnabled(user);
						if(!useNewFlow)
						{
							// cid is assigned only for org users because of short-circuit
							// evaluation; -1 from getOrgContact means there is no org contact.
							if( user.isOrgUser() && (cid=org.getOrgContact())!=-1)
							{
								closdAccountJson.put("has_orgcontact", true);
								if( user.getZUID() == cid )
								{
									String businessUrl = AccountsConfiguration.getConfiguration("business.url",null);
									if(businessUrl != null && (businessUrl.startsWith("http://") || businessUrl.startsWith("https://"))){
										int beginIdx = businessUrl.startsWith("http://") ? 4 : 5;
										businessUrl = request.getScheme()+businessUrl.substring(beginIdx);
									}
									else{
										businessUrl = "/";
									}
									closdAccountJson.put("business_url", businessUrl);
								}
								else
								{
									// For another user as org contact, that owner's contact email
									// is sent when valid, and the owner's display name otherwise.
									User owner = Util.USERAPI.getUser(cid);
									String contactEmail = owner.getContactEmail();
									if(Util.isValid(contactEmail))
									{
										closdAccountJson.put("owner_email",contactEmail);
									}
									else
									{
										closdAccountJson.put("owner_name",owner.getDisplayName());
									}
								}
							}
							else if((paymentsResp = Util.getUserPaidServices(user.getZUID()))!=null)
							{
								closdAccountJson.put("has_paid_services", true);
								// A single entry equal to UNABLE_TO_RETRIVE_DATA means the
								// services could not be listed, so only has_paid_services is sent.
								// Otherwise each service name is resolved and keyed by its display
								// name.
								if(paymentsResp.size()==1 && "UNABLE_TO_RETRIVE_DATA".equals(paymentsResp.get(0)) )
								{
									//No action needed
								}
								else
								{
									ServiceAPI sapi = Util.SERVICEAPI;
									JSONObject tmpServicesJson = new JSONObject();
									for(String serviceName:paymentsResp)
									{
										JSONObject serviceJSON = new JSONObject();
										Service tmpService = sapi.getService(serviceName);
										serviceJSON.put("downgrade_service_url",tmpService.getWebUrl());
										serviceJSON.put("service_pic",tmpService.getServiceName());
										serviceJSON.put("service_display_name",tmpService.getDisplayName());
										serviceJSON.put("service_title",tmpService.getDisplayName());
										tmpServicesJson.put(tmpService.getDisplayName(), serviceJSON);
									}
									closdAccountJson.put("paid_services", tmpServicesJson);
								}
							}
							else
							{
								// True when the user's IDP value is 0 or a password record is
								// found.
								AccountsProto.Account.User.Password passwordUri = Accounts.getPasswordURI(user.getZaid(), user.getZuid()).GET();
								closdAccountJson.put("password_exists", (user.getIDP() == 0 || passwordUri != null));
							}
						}
						else
						{
							closdAccountJson.put("new_flow", true);
							CloseAccountInfo caInfo = CloseAccountInternalUtil.getRequest(user.getZuid());
							if(caInfo != null)
							{
								closdAccountJson.put("request_id", caInfo.getRequestID());
								closdAccountJson.put("step", caInfo.getCurrentStep());
							}
						}
						
						// Always false from this handler.
						closdAccountJson.put("fromSSOKit", false);
						
						userJson.put("CloseAccounts", closdAccountJson);
					}
					catch (Exception e)
					{
						LOGGER.log(Level.WARNING, "Error occured while fetching the Close Accounts details", e);
						JSONObject errorJson = new JSONObject();
						errorJson.put("exception_occured", true);
						userJson.put("CloseAccounts", errorJson);
					}
					continue;
	
				case ACTIVESESSIONS:
					try
					{
						// Lists all web sessions. The current one is found by looking up the
						// token-pair auth token for the current API ticket and taking its parent's
						// token, which is then compared with each session's token.
						AccountsProto.Account.User.UserAllDomainsToken[] uADTs = Accounts.getUserAllDomainsTokenURI(user.getZaid(), user.getZuid()).GETS();
						String currentTicket = IAMUtil.getCurrentTicket();
						Criteria c = new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN, IAMProxy.getAPITicketDomain()).and(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue());
						AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken tpat = Accounts.getTokenPairAuthTokenURI(user.getZaid(), user.getZuid(), "_@DOUBLE_SLASH@", currentTicket).getQueryString().setCriteria(c).build().GET();
						String ticket = tpat!=null ? tpat.getParent().getToken() : null;
						JSONObject userSessionsJson = new JSONObject();
						if(uADTs != null && uADTs.length >0)
						{
							for(AccountsProto.Account.User.UserAllDomainsToken uADT : uADTs)
							{
								JSONObject tmpSessionsJson = new JSONObject();
								String userAgentString = uADT.getUserAgent();
								tmpSessionsJson = WebClientUtil.returnDateStringUserAgentDetails(user, tmpSessionsJson, uADT.getCreatedTime(), userAgentString, request, uADT.getIpAddress());
								boolean isCurrent = uADT.getToken().equals(ticket);
								tmpSessionsJson.put("is_current_session",isCurrent);
								// Each session is keyed by its EAR-encrypted token, and the same
								// encrypted value is sent as session_ticket, so the response never
								// carries the raw token.
								String sessionTicket = CryptoUtil.EAREncrypt("accounts.ear.secret.label", uADT.getToken(),false);
								tmpSessionsJson.put("session_ticket",sessionTicket);
								userSessionsJson.put(sessionTicket,tmpSessionsJson);
							}
						}
						HashMap<String, Object> sessionMap = new HashMap<>();
						sessionMap.put("sessions", userSessionsJson);
						long sessionCount = userSessionsJson.length();
						// The limit warning is checked only with more than one session. Example: 7
						// sessions against a threshold of 10 is 70 percent, which meets the
						// default 70 from weblogin.allowed.threshold.percentage, so max_session is
						// added; 6 sessions (60 percent) would not add it.
						if ( sessionCount > 1)
						{
							long sessionThreshold = Util.getUserWebSessionThreshold(user.getZuid());
							float sessionPercent = (((float)sessionCount / (float)sessionThreshold) * 100);
							float sessionAllowed = Float.parseFloat(AccountsConfiguration.getConfiguration("weblogin.allowed.threshold.percentage", "70"));
							if ( sessionPercent >= sessionAllowed)
							{
								JSONObject maxSessionMap = new JSONObject();
								maxSessionMap.put("threshold", sessionThreshold);
								maxSessionMap.put("utilised", sessionCount);
								maxSessionMap.put("percentage", sessionAllowed);
								maxSessionMap.put("link", AccountsConfiguration.IAM_SESSION_LIMIT_HELP_LINK.toStringValue());
								sessionMap.put("max_session", maxSessionMap);
							}
						}
						// The daily sign-in warning applies only when account locking is enabled
						// for the user and the user is not excluded from the account access audit.
						// It appears once the day's count reaches 70 percent of the threshold,
						// truncated: a threshold of 20 gives a limit of 14.
						if (Util.isEnabledAccountLocking(user.getZaid(), user.getZuid()) 
								&& !UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(user.getZuid())){
							int threshold = Util.successfulSigninThresholdPerDay();
							int limit = (int)(threshold*0.7);
							int count = Util.getUserSuccessSigninCount(user);
							if( count >= limit)
							{
								JSONObject signInCountMap = new JSONObject();
								// The reset time is the next midnight in the server's default
								// zone. It is formatted as hh:mm a in the user's timezone and
								// locale, and is_today says whether that instant falls on the
								// user's current date.
								ZonedDateTime expiryTime = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).plusDays(1);
								TimeZone usrTimezone = TimeZone.getTimeZone(utz);
			                    // Uses the JVM default locale when the user's language code is
			                    // null.
			                    Locale usrLocale = (ulang != null) ? I18NUtil.getAccountsI18NSupportedLocale(ulang) : Locale.getDefault();
			                    LocalDate userCurrDate = LocalDate.now(usrTimezone.toZoneId());
			                    SimpleDateFormat userTimeFormat = new SimpleDateFormat("hh:mm a", usrLocale);
			                    userTimeFormat.setTimeZone(usrTimezone);
								signInCountMap.put("utilised", count);
								signInCountMap.put("threshold", threshold);
								signInCountMap.put("link", AccountsConfiguration.IAM_SIGNIN_LIMIT_HELP_LINK.toStringValue());
								signInCountMap.put("expiry_time", userTimeFormat.format(Date.from(expiryTime.toInstant())));
								signInCountMap.put("is_today", expiryTime.withZoneSameInstant(usrTimezone.toZoneId()).toLocalDate().isEqual(userCurrDate));
								sessionMap.put("daily_session", signInCountMap);
							}
						}
						userJson.put("activesessions", sessionMap);
					}
					catch (Exception e)
					{
						LOGGER.log(Level.WARNING, "Error occured while fetching the Active Session Details details", e);
						JSONObject errorJson = new JSONObject();
						errorJson.put("exception_occured", true);
						userJson.put("activesessions", errorJson);
					}
					continue;

				case ACTIVEAUTHTOKENS:
					try
					{
						JSONObject apiTokensJson = new JSONObject();
						// With a null or empty ticket list, the authtokens key is not written at
						// all.
						List<ISCTicket> iscTickets = Util.USERAPI.getAllISCTickets(user.getZUID(), false);
						if(iscTickets != null && !iscTickets.isEmpty())
						{
							boolean canViewInternalIPToken = AccountsConfiguration.ENABLE_VIEW_INTERNAL_IP_AUTHTOKEN.toBooleanValue();
							ServiceAPI sapi = Util.SERVICEAPI;
							for(ISCTicket iscTicket : iscTickets)
							{
								JSONObject tmpAuthtokensJson = new JSONObject();
								List<ISCScope> scopes = iscTicket.getScopes();
								// Tokens without scopes are skipped. Tokens issued from a private
								// IP are also skipped unless viewing internal-IP tokens is
								// enabled.
								if(scopes != null && !scopes.isEmpty() && (canViewInternalIPToken || !(IAMUtil.isPrivateIP(iscTicket.getIPAddress()))))
								{
									String authTokenDescription = iscTicket.getDisplayName();

									IPInfo ipInfo = IPInfo.getIPInfo(iscTicket.getIPAddress());
									if(ipInfo != null) {
										tmpAuthtokensJson.put("location", WebClientUtil.getLocationDetails(ipInfo));
									}

									// Uses the display name when valid, otherwise the masked
									// ticket.
									String name = Util.isValid(authTokenDescription) ? authTokenDescription : iscTicket.getMaskedTicket();
									tmpAuthtokensJson.put("authtoken_name", name);

									Map<String, Object> usage = CSPersistenceAPIImpl.getISCTicketUsageDetails(iscTicket.getTicket());
									// The last access time comes from the usage record when one
									// exists, and from the generation time otherwise. The last IP
									// and device are sent only when there is a usage record.
									String lastaccesedTime = usage != null ? dateFormat.format(new Date((Long)usage.get("LAST_ACCESSED_TIME"))) : dateFormat.format(new Date(iscTicket.getGeneratedTime()));
									tmpAuthtokensJson.put("last_accesed_time", lastaccesedTime);
									if(usage != null)
									{
										tmpAuthtokensJson.put("last_accessed_ip", usage.get("LAST_ACCESSED_IP"));
										tmpAuthtokensJson.put("last_accessed_device", usage.get("LAST_ACCESSED_USERAGENT"));
									}
									String scopeDetailStr = "";
									// Scopes whose service cannot be resolved are skipped. Each
									// kept scope adds "scope (Service), "; the trailing ", " is
									// then removed and a period added. Example: read on A and
									// write on B give "read (A), write (B).", and with no kept
									// scope the result is ".".
									for(ISCScope scope : scopes)
									{
										if(scope != null)
										{
											Service service = sapi.getService(scope.serviceID);
											if(service == null)
											{
												continue;
											}
											// The service name is localized through a message key
											// built from the service name, falling back to its
											// display name.
											String serviceDispName = I18NUtil.getMessageOrDefault("ZOHO." + service.getServiceName() + ".DISP", service.getDisplayName());
											scopeDetailStr = scopeDetailStr + (scope.scope + " " + "(" + serviceDispName + "), " );
										}
									}
									scopeDetailStr = scopeDetailStr.length() >= 2 ? scopeDetailStr.substring(0, scopeDetailStr.length()-2) : scopeDetailStr;
									scopeDetailStr = scopeDetailStr + ".";
									tmpAuthtokensJson.put("authtoken_scope", scopeDetailStr);

									tmpAuthtokensJson.put("created_time", iscTicket.getGeneratedTime());
									WebClientUtil.includeFormatedTimeInJson(dateFormat, tmpAuthtokensJson, "created_time");
									tmpAuthtokensJson.put("authtoken_ticket",iscTicket.getMaskedTicket());
									// Keyed by the EAR-encrypted ticket; only the masked ticket is
									// sent as a value.
									apiTokensJson.put(CryptoUtil.EAREncrypt("accounts.ear.secret.label", iscTicket.getTicket(),false), tmpAuthtokensJson);
								}
							}
							userJson.put("authtokens", apiTokensJson);
						}
					}
					catch (Exception e)
					{
						LOGGER.log(Level.WARNING, "Error occured while fetching the Authtokens details", e);
						JSONObject errorJson = new JSONObject();
						errorJson.put("exception_occured", true);
						userJson.put("authtokens", errorJson);
					}
					continue;

				case LOGINHISTORY:
					try
					{
						// Asks for the last 10 records of every access and operation type.
						userJson.put("LoginHistory", getUserLoginHistory(user, dateFormat, LoginRecordData.AccessType.All, LoginRecordData.OperationType.All, 10));
					}
					catch (Exception e)
					{
						LOGGER.log(Level.WARNING, "Error occured while fetching the Login History details", e);
						JSONObject errorJson = new JSONObject();
						errorJson.put("exception_occured", true);
						userJson.put("LoginHistory", errorJson);
					}
					continue;
				
				case CONNECTEDAPPS:
					try
					{
						JSONObject connectedAppsJson = new JSONObject();
						List<OAuthClientGrantDetails> retLis = new ArrayList<OAuthClientGrantDetails>();
						// false here lists connected apps, and true in APPLOGINS lists app logins;
						// both use the same grant-details conversion with the matching flag. An
						// empty object is sent when the lookup returns null.
						retLis = OAuth2Util.getAllUserApprovedClients(user,false);
						if(retLis!=null)
						{
							 connectedAppsJson = OAuthClientGrantDetails.getAsJsonObject(retLis,false,dateFormat);
						}
						userJson.put("connectedapps", connectedAppsJson);
					}
					catch (Exception e)
					{
						LOGGER.log(Level.WARNING, "Error occured while fetching the Connected Apps details", e);
						JSONObject errorJson = new JSONObject();
						errorJson.put("exception_occured", true);
						userJson.put("connectedapps", errorJson);
					}
					continue;
					
				case APPLOGINS:
					try
					{
						JSONObject deviceLoginsJson = new JSONObject();
						List<OAuthClientGrantDetails> details = new ArrayList<OAuthClientGrantDetails>();
						details = OAuth2Util.getAllUserApprovedClients(user,true);
						if(details!=null)
						{
							 deviceLoginsJson = OAuthClientGrantDetails.getAsJsonObject(details,true,dateFormat);
						}
						userJson.put("applogins", deviceLoginsJson);
					}
					catch (Exception e)
					{
						LOGGER.log(Level.WARNING, "Error occured while fetching the App Logins details", e);
						JSONObject errorJson = new JSONObject();
						errorJson.put("exception_occured", true);
						userJson.put("applogins", errorJson);
					}
					continue;
					
				case THIRDPARTYACCESS:
					try
					{
						JSONArray thirdPartyAccessJson = new JSONArray();
						// Covers the month before now and is capped at 100 records. The account id
						// is passed only for org users and is null otherwise.
						Date dateBeforeOneMonth = Date.from(ZonedDateTime.now().minusMonths(1).toInstant());
						String zaid = null;
						if(user.isOrgUser())
						{
							zaid = user.getZaid();
						}
						ScrollVO<MailClientRecord> mailClientRecordData = Util.auditAPI.getMailClientSuccessRecord(zaid, user.getZuid(), dateBeforeOneMonth.getTime(), System.currentTimeMillis(), 100);
						if(mailClientRecordData!=null)
						{
							List<MailClientRecord>mailClientRecords = mailClientRecordData.getRecord();
							if(mailClientRecords != null && !mailClientRecords.isEmpty())
							{
								for(MailClientRecord record : mailClientRecords)
								{
									JSONObject tmpThirdPartyAccess = new JSONObject();
									tmpThirdPartyAccess.put("service_name", record.getService());
									tmpThirdPartyAccess.put("used_email", record.getEmailId());
									tmpThirdPartyAccess.put("ip_address", record.getIpAddress());
									tmpThirdPartyAccess.put("user_agent", record.getUserAgent());
									tmpThirdPartyAccess.put("created_time_elapsed", WebClientUtil.returnDateString(dateFormat, record.getTime(), request));
									thirdPartyAccessJson.put(tmpThirdPartyAccess);
								}
							}
						}
						userJson.put("ThirdPartyAccess", thirdPartyAccessJson);
					}
					catch (Exception e)
					{
						LOGGER.log(Level.WARNING, "Error occured while fetching the Thirdparty Access details", e);
						JSONObject errorJson = new JSONObject();
						errorJson.put("exception_occured", true);
						userJson.put("ThirdPartyAccess", errorJson);
					}
					continue;

				case PRIVACY:
					try
					{
						JSONObject dpa_status = new JSONObject();
						// hide.dpa.options defaults to true, so Privacy is an empty object unless
						// that setting is turned off.
						if (!(Boolean) AccountsConfiguration.getConfigurationTyped("hide.dpa.options", true)) {
							User currentUser = IAMUtil.getCurrentUser();
							DPAUtil.DPAType dpa = DPAUtil.getUserApplicableDPA(user);
							boolean isOldDPACheckNeeded = true;
							JSONObject dpaData = DPAUtil.getOrgStatus(currentUser, dpa, null);
							// A DPA401 code from the current lookup is passed to the client under
							// "error"; the same response is still checked for data below.
							if (dpaData!=null && IAMException.IAMErrorCode.DPA401.getErrorCode().equals(dpaData.optString("code"))){
								dpa_status.put("error", dpaData);
							}
							if (dpaData!=null && dpaData.has("data")) {
								// The older per-regulation data is fetched when the current DPA
								// data shows no initiated or completed orgs, or when the lookup
								// returned no data.
								isOldDPACheckNeeded = !(isDPAInitiatedOrCompleted(dpaData));
								dpa_status.put(dpa.name()+"_data" ,dpaData);
							}

							if(isOldDPACheckNeeded) {
								dpa_status.put("old_dpa_data", getOldDPACompletedData());
							}
						}
						userJson.put("Privacy", dpa_status);
					}
					catch (Exception e)
					{
						LOGGER.log(Level.WARNING, "Error occured while fetching the Privacy details", e);
						JSONObject errorJson = new JSONObject();
						errorJson.put("exception_occured", true);
						userJson.put("Privacy", errorJson);
					}
					continue;

				case KYC:
					try
					{
						User currentUser = IAMUtil.getCurrentUser();
						// KYC data is keyed by org id. When the merge-contact option is on, each
						// org gets has_contacts true if its KYC contact count is positive. Orgs
						// with an org_type are counted through the service-org URI for the
						// converted type, and the others through the account URI.
						Map<String, JSONObject> kyc_org = DPAUtil.getAllowedOrgsList(currentUser);
						JSONObject kycObj = new JSONObject(kyc_org);
						if (kyc_org != null && !kyc_org.isEmpty()) {
                            if ((Boolean) AccountsConfiguration.getConfigurationTyped("enable.myc.merge.contact.option", false)) {
								for (String orgId : kyc_org.keySet()) {
									long count = kyc_org.get(orgId).has("org_type") ? AccountsInternal.getServiceOrgKYCContactURI(ServiceOrgUtil.getconvertedOrgType(kyc_org.get(orgId).getInt("org_type")), orgId, "_@DOUBLE_SLASH@").COUNT() : Accounts.getAccountKYCContactURI(orgId, "_@DOUBLE_SLASH@").COUNT();
									if (count > 0) {
										kyc_org.get(orgId).put("has_contacts", true);
									}
								}
							}
							// The industry lists go at the top level of userJson, and user_country
							// goes into KYC, only when at least one org is present.
							userJson.put("industry_sector", DPAUtil.getIndustrySectorDetails());
							userJson.put("industry_sub_sector", DPAUtil.getIndustrySubSectorDetails());
							kycObj.put("user_country", DPAUtil.getUserBusinessCountry(user));
						}
						userJson.put("KYC", kycObj);
					}
					catch (Exception e)
					{
						LOGGER.log(Level.WARNING, "Error occured while fetching the kyc details", e);
						JSONObject errorJson = new JSONObject();
						errorJson.put("exception_occured", true);
						userJson.put("KYC", errorJson);
					}
					continue;

				case CERTIFICATES:
					try
					{
						JSONObject Certificate_names=new JSONObject();
						JSONObject Certificate_types=new JSONObject();
						JSONObject Certificate_info=new JSONObject();
						ArrayList<String> Certificate_list=new ArrayList<String>();
						ArrayList<String> PCI_Certificate_list=new ArrayList<String>();
						String[] pciCertServices=null;
						/*if pci.certificate.services is not in configuration.properties default will considered*/
						if( (Boolean) AccountsConfiguration.getConfigurationTyped("show.pci.certificate", false)){
							// The PCI service list is read only when show.pci.certificate is on.
							// It defaults to a fixed comma-separated list of service names.
							pciCertServices =AccountsConfiguration.getConfiguration(AccountsInternalConst.CertificateType.PCI.name().toLowerCase()+ ".certificate.services", "Books,Inventory,Invoice,Subscriptions,Expense,Checkout,Commerce").split(",");
						}

						// Non-PCI types are listed when the certificate exists without a service.
						// PCI is listed only when the setting is on and at least one configured
						// service has the certificate; those services go into
						// Certificates_PCI_services. The same flag guards the read above and the
						// PCI branch, so the array is set wherever it is used.
						for(AccountsInternalConst.CertificateType cert : AccountsInternalConst.CertificateType.values()) {
							if(cert != AccountsInternalConst.CertificateType.PCI && cert.isCertificateExist(null)){
								Certificate_names.put(cert.name(), cert.getName());
								Certificate_types.put(cert.name(), cert.getcertType());
								Certificate_list.add(cert.name());
							}
							else if( (Boolean) AccountsConfiguration.getConfigurationTyped("show.pci.certificate", false) && cert == AccountsInternalConst.CertificateType.PCI)
							{
								boolean temp=false;
								for(int i=0;i<pciCertServices.length;i++) {
									if(cert.isCertificateExist(pciCertServices[i])){
										PCI_Certificate_list.add(pciCertServices[i]);
										temp=true;
									}
								}
								if(temp) {
									Certificate_names.put(cert.name(), cert.getName());
									Certificate_types.put(cert.name(), cert.getcertType());
									Certificate_list.add(cert.name());
								}
							}
						}
						// Certificates is an empty object when no certificate type qualifies.
						if(!Certificate_list.isEmpty()){
							Certificate_info.put("Certificate_list",Certificate_list);
							Certificate_info.put("Certificate_types",Certificate_types);
							Certificate_info.put("Certificate_names",Certificate_names);
							Certificate_info.put("Certificates_PCI_services",PCI_Certificate_list);
						}
						userJson.put("Certificates", Certificate_info);
					}
					catch (Exception e)
					{
						LOGGER.log(Level.WARNING, "Error occured while fetching Ceretificate details", e);
						JSONObject errorJson = new JSONObject();
						errorJson.put("exception_occured", true);
						userJson.put("Certificates", errorJson);
					}
					continue;

                case USERMULTIDCINFO:
                    try {
						// Only multi-DC users with at least one stored DC entry get this key. A
						// cloned user lists its origin account under origin_account_info, and any
						// other user lists its clones under cloned_accounts_info.
						if (user.isMultiDCUser()) {
                            List<UserMultiDCInfo> multiDCInfoList = Util.USERAPI._getUserMultiDCInfoList(user.getZuid());
							if (IAMUtil.isValidCollection(multiDCInfoList)) {
                                JSONObject userMultiDCInfoJson = new JSONObject();
                                boolean isClonedUser = user.isClonedUser();
                                userMultiDCInfoJson.put("curr_dc_type", isClonedUser ? UserMultiDCInfo.MultiDCType.CLONED_DC.getType() : UserMultiDCInfo.MultiDCType.ORIGIN_DC.getType());
                                SystemResourceProto.DCLocation currDcLocation = DCLUtil.getPresentLocation();
								if (currDcLocation != null) {
									userMultiDCInfoJson.put("curr_dc_name", currDcLocation.getDescription());
                                }
                                JSONArray multiDCInfoArray = new JSONArray();
								for (UserMultiDCInfo multiDCInfo : multiDCInfoList) {
                                    JSONObject multiDCInfoJson = new JSONObject();
									multiDCInfoJson.put("multi_dc_zuid", multiDCInfo.getMultiDCZuid());
                                    String dcLoc = multiDCInfo.getDC();
                                    SystemResourceProto.DCLocation dcLocation = DCLUtil.getDCLocation(dcLoc);
                                    // dc_name is null when the DC code does not resolve to a
                                    // location.
                                    multiDCInfoJson.put("dc_accounts_url", DCLUtil.getServerUrl(dcLocation));
                                    multiDCInfoJson.put("dc_loc", dcLoc);
                                    multiDCInfoJson.put("dc_name", dcLocation != null ? dcLocation.getDescription() : null);
                                    multiDCInfoJson.put("created_time", multiDCInfo.getCreatedTime());
                                    multiDCInfoJson.put("created_time_elapsed", WebClientUtil.returnDateString(dateFormat, multiDCInfo.getCreatedTime(), request));
                                    multiDCInfoArray.put(multiDCInfoJson);
                                }
                                userMultiDCInfoJson.put(isClonedUser ? "origin_account_info" : "cloned_accounts_info", multiDCInfoArray);
                                userJson.put("UserMultiDCInfo", userMultiDCInfoJson);
                            }
                        }
                    } catch (Exception e) {
                        LOGGER.log(Level.WARNING, "Error occured while fetching User Multi DC Info ", e);
                        JSONObject errorJson = new JSONObject();
                        errorJson.put("exception_occured", true);
                        userJson.put("UserMultiDCInfo", errorJson);
                    }
                    continue;
				// Writes the photo fields directly on userJson with the same derivation as USER.
				// It has no try block, so an error here reaches the outer catch and fails the
				// whole request.
				case PHOTOPERMISSION:
					int photoViewPermission = -1;
					if(user.isOrgUser())
					{
						OrgPolicy policy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZoid()));
						if(policy != null)
						{
							photoViewPermission = policy.getEnforcedPhotoViewPermission();	
						}
					}
					boolean isPhotoPermissionDisabled = photoViewPermission != -1 || !IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.CHANGE_PROFILE_PHOTO.getName());
					userJson.put("is_photo_permission_disabled", isPhotoPermissionDisabled);
					userJson.put("photo_permission", photoViewPermission != -1 ? ProtoConverterUtil.convertViewPermission(photoViewPermission, false) : (upref != null ? upref.getPhotoViewPermission() : 0));
					break;
				// Adds nothing inside the switch; the check below writes its data.
				case HDS:
					break;
				}
				// Only reached for the photo permission and HDS includes
				if((Boolean)AccountsConfiguration.getConfigurationTyped("enable.hds.option", false) && (HDSUtil.isHDSApplicableToUser(user))) {
					JSONObject status =HDSUtil.getHDSStatus(user);
					userJson.put("HDS",status);
				}
			}
			// Written only when Policies was not requested. If USER was not requested either, this
			// is an empty object.
			if(includeSepPolicy) {
				userJson.put("Policies", includePolicy);
			}
			JSONObject profileJson = new JSONObject();
			profileJson.put("User", userJson);
			return new DefaultResourceObject(profileJson);
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING, "Error occured while fetching the user details", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR);
		}
	}

	/**
	 * Checks GDPR, CCPA and UKDPA in turn, each with its configured form URL. A response whose
	 * data lists at least one completed org is kept under "<TYPE>_data". A DPA401 response stops
	 * the loop but keeps entries already found. Returns null rather than an empty object when
	 * nothing was kept.
	 */
	private JSONObject getOldDPACompletedData() throws Exception {
		JSONObject oldDPAObj = new JSONObject();
		DPAUtil.DPAType[] dpaTypes = new DPAUtil.DPAType[]{DPAUtil.DPAType.GDPR, DPAUtil.DPAType.CCPA, DPAUtil.DPAType.UKDPA};
		for (DPAUtil.DPAType dpa : dpaTypes)
		{
			JSONObject dpaData = DPAUtil.getOrgStatus(IAMUtil.getCurrentUser(),dpa, AccountsConfiguration.getConfiguration("forms." + dpa.name().toLowerCase() + ".get.action.url","https://forms.example/formowner/form/DPAForm/records/dpastatus"));
			if(dpaData!=null && IAMException.IAMErrorCode.DPA401.getErrorCode().equals(dpaData.optString("code"))){
				break;
			}
			if (dpaData!=null && dpaData.has("data")) {
				JSONObject obj = dpaData.getJSONObject("data");
				if (obj.has("completed_orgs") && obj.getJSONArray("completed_orgs").length()>0) {
					oldDPAObj.put(dpa.name()+"_data" ,dpaData);
				}
			}

		}
		return oldDPAObj.length() > 0 ? oldDPAObj : null;
	}

	/**
	 * True when the data section lists at least one completed or initiated org; false for null
	 * input or missing data.
	 */
	private boolean isDPAInitiatedOrCompleted(JSONObject dpaData)
	{
		if (dpaData!=null && dpaData.has("data")) {
			JSONObject obj = dpaData.getJSONObject("data");
			if ( (obj.has("completed_orgs") && (obj.getJSONArray("completed_orgs").length()>0)) || (obj.has("initiated_orgs") && (obj.getJSONArray("initiated_orgs").length()>0)) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Applies only the changed, acceptable fields from the body to the current user. User fields
	 * go out in one PUT at the end, while the state is written to the separate UserInfo resource
	 * as soon as it changes.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri uri, String zuid, ResourceObject resourceObject) throws ICRESTException 
	{
		WriteResourceObject wro = new WriteResourceObject(uri);
		User user = IAMUtil.getCurrentUser();
		try
		{
			boolean hasChanges = false;
			if(user == null)
			{
				// Without a current user the request fails with USER_NOT_EXISTS before any field
				// is read.
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_EXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			
             String firstName = (String) resourceObject.get("first_name");
             String lastName = (String) resourceObject.get("last_name");
             String displayName = (String) resourceObject.get("display_name");
             // A missing gender keeps the current one, so gender counts as changed only when a
             // different value is sent. A value that is not an Integer throws ClassCastException,
             // which is reported as a general error.
             int gender = resourceObject.get("gender") != null ? ((Integer)resourceObject.get("gender")) : user.getGender();
             String country = (String) resourceObject.get("country");
             String language = (String) resourceObject.get("language");
             String timezone = (String) resourceObject.get("timezone");
             String newState = (String) resourceObject.get("state");
             
             AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder();

			// First and display names must pass isValid and differ to be updated. The last name
			// only has to be non-null and different, so it is not held to the isValid check.
			boolean updateFirstName = IAMUtil.isValid(firstName) && !firstName.equals(user.getFirstName());
			boolean updateLastName = lastName != null && !lastName.equals(user.getLastName());
			boolean updateDisplayName = IAMUtil.isValid(displayName) && !displayName.equals(user.getDisplayName());
			String oldLangWithVariant = null;
			if( updateFirstName || updateLastName ) {	
				hasChanges = true;
				// A name change is refused as a whole with NO_PERMISSION when the org denies
				// CHANGE_FULL_NAME; nothing has been written at that point.
				if( !IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.CHANGE_FULL_NAME.getName()) ) {
					LOGGER.log(Level.WARNING, "Error while updating the name for the user {0}", new Object[]{zuid});
					throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(IAMStatusCode.StatusCode.ACCESS_DENIED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ACCESS_DENIED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.USER.ERROR.NOT.ALLOWED"));
				}
				if( updateFirstName ) {
					userBuilder.setFirstName(firstName);
				}
				if( updateLastName ) {
					userBuilder.setLastName(lastName);
				}
			}
			if( updateDisplayName ) {
                userBuilder.setDisplayName(displayName);
                hasChanges = true;
			}
			if(user.getGender() != gender ){
				userBuilder.setGender(ProtoConverterUtil.getUserGender(gender));
				hasChanges = true;
			}
			
			String userState = user.getState();
			boolean isNewStateValid = IAMUtil.isValid(newState);
            // A country change is compared without case. If the user had a state and no valid new
            // state was sent, the UserInfo resource is deleted at once, so the old state does not
            // stay on with the new country.
            if (country != null && !country.equalsIgnoreCase(user.getCountry())) {
				userBuilder.setCountryCode(country);
				hasChanges = true;
                if (IAMUtil.isValid(userState) && !isNewStateValid) {
					Accounts.getUserInfoURI(user.getZaid(), user.getZuid()).DELETE();
				}
            }
			boolean isStateUpdated = false;
            // The state is written at once with POSTONPUT and flagged, so the cache is cleared
            // even when no user field changed.
            if (isNewStateValid && !newState.equals(userState)) {
				Accounts.getUserInfoURI(user.getZaid(), user.getZuid()).POSTONPUT(AccountsProto.Account.User.UserInfo.newBuilder().setState(newState).build());
				isStateUpdated=true;
            }
            // The language is compared with the current code combined with its variant. A code of
            // three characters or fewer also clears the stored variant; for example, "fr" sets it
            // to "". The old language with variant is kept to decide aRP after saving.
            if (language != null && !language.equalsIgnoreCase(I18NUtil.getLanguageCode(user.getLanguage(), user.getLanguageVariant()))) {
				userBuilder.setLanguageCode(language);
                if (language.length() <= 3) { // if language code without language variant is passed, clear the db column value of language variant
                    userBuilder.setLanguageVariant("");
				}
				oldLangWithVariant= user.getLanguageWithVariant();
				hasChanges = true;
            }
			// Only IDs that TimeZone resolves to themselves are taken; unknown IDs resolve to GMT
			// and are silently ignored. Example: "Asia/Kolkata" passes, while "Mars/Base" becomes
			// "GMT" and is skipped. A known, changed zone still needs the CHANGE_TIMEZONE policy.
			if( timezone != null && TimeZone.getTimeZone(timezone).getID().equals(timezone) && !timezone.equals(user.getTimezone())) {
				if( !IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.CHANGE_TIMEZONE.getName()) ) {
					LOGGER.log(Level.WARNING, "Error while updating the timezone for the user {0}", new Object[]{zuid});
					throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(IAMStatusCode.StatusCode.ACCESS_DENIED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ACCESS_DENIED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.USER.ERROR.NOT.ALLOWED"));
				}
                userBuilder.setTimezone(timezone);
				hasChanges = true;
			}
			if(hasChanges)
			{
                // The cache is cleared after the PUT and before the user is loaded again for the
                // aRP check.
                Accounts.getUserURI(user.getZaid(), user.getZuid()).PUT(userBuilder.build());
				Util.clearCurrentUserCache(user);
				// True only when the language changed and the supported language of the old
				// setting differs from that of the reloaded user. Example: switching between two
				// variants that map to the same supported language gives false.
				wro.addCustomProperty("aRP",oldLangWithVariant != null && !I18NUtil.getAccountsI18NSupportedLanguage(oldLangWithVariant).equals(I18NUtil.getAccountsI18NSupportedLanguage(Util.USERAPI.getUserFromZUID(user.getZuid()).getLanguageWithVariant())));
			}
			else if(isStateUpdated)
			{
				Util.clearCurrentUserCache(user);
			}
			// The success code and localized message are set even when nothing changed.
			uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.USER_PROFILE_UPDATE_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.USER_PROFILE_UPDATE_SUCCESS.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.USER.SUCCESS.DETAILS.UPDATE"));
		}
		catch (ICRESTException ex) 
		{
			// Errors raised above for a missing user or a denied policy pass through unchanged
			// instead of being wrapped as general errors.
			throw ex;
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Error while updating the profile of the user " + zuid, e);
			if( e instanceof IAMException) {
				// OP119 maps to the restricted display name message, OP124 to the restricted
				// profile info message, and any other IAMException to the general message. All of
				// them keep the exception's own code and description.
				String i18NMsg = ((IAMException)e).getErrorCodeObj() == IAMException.IAMErrorCode.OP119 ? "IAM.ERROR.DISPLAYNAME.RESTRICTED" : ((IAMException) e).getErrorCodeObj() == IAMException.IAMErrorCode.OP124 ? "IAM.ERROR.PROFILE.INFO.RESTRICTED" : "IAM.ERROR.GENERAL";
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(((IAMException)e).getErrorCode()).setCustomErrorMessage(((IAMException) e).getErrorDescription()).addCustomData("localized_message", I18NUtil.getMessage(i18NMsg));
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
		return wro;
	}
	
	/**
	 * Returns up to limit sign-in records as JSON, each with browser, device, IP, location,
	 * referrer, service, sign-in and sign-out details.
	 */
	public static JSONArray getUserLoginHistory(User user, DateFormat dateFormat, LoginRecordData.AccessType accessType, LoginRecordData.OperationType operationType, int limit) throws Exception
	{
		JSONArray loginHistoryJson = new JSONArray();
		List<LoginRecordData> loginRecord = new ArrayList<>();
		// Records come from the audit API over a time window when ARM is enabled or
		// login.history.records.from.iam is false. Otherwise they come from the IAM login history,
		// and each record is copied into a LoginRecordData map under the keys the loop below
		// reads.
		if(InternalAuditUtil.isARMEnabled() || !(Boolean) AccountsConfiguration.getConfigurationTyped("login.history.records.from.iam", true))
		{
			long currentTime = System.currentTimeMillis();
			// The window reaches back AUDIT_LOGIN_HISTORY_EARLIEST_TIME days from now.
			long fromTime = currentTime - AccountsConfiguration.AUDIT_LOGIN_HISTORY_EARLIEST_TIME.daysToLongMillSeconds();
			ScrollVO<LoginRecordData> loginRecordData = Util.auditAPI.getLoginHistory(null, user.getZuid(), fromTime, currentTime, accessType, operationType, limit);
			if(loginRecordData != null)
			{
				loginRecord = loginRecordData.getRecord();
			}
		}
		else
		{
			List<LoginRecord> loginRecordFromIAM = Util.auditAPI.getUserLoginHistory(user.getZUID(), 0, 0, limit);
			for(LoginRecord record : loginRecordFromIAM)
			{
				Map<String, Object> data = new HashMap<String,Object>();
				data.put("SIGN_IN_USER_AGENT", record.getUserAgent());
				data.put("SIGN_IN_IP_ADDRESS", record.getIPAddress());
				data.put("SIGN_IN_REFERRER", record.getReferrer());
				data.put("SIGN_IN_SERVICE_NAME", record.getServiceName());
				data.put("SIGN_IN_TIME", record.getStartTime());
				data.put("TOKEN_DIGEST", record.getAuditDigest());
				data.put("DURATION", record.getDuration());
				LoginRecordData lRD = new LoginRecordData(data);
				loginRecord.add(lRD);
			}
		}
		if(loginRecord != null && !loginRecord.isEmpty())
		{
			for(LoginRecordData record : loginRecord)
			{
				JSONObject deviceDetails = new JSONObject(),browser = new JSONObject();
				JSONObject tmpLoginHistoryJson = new JSONObject();
				String userAgentString = record.getSignInUserAgent();
				// Browser and device details come from the user agent as parsed by
				// WebClientUtil.useragentToDeviceDetails.
				JSONObject details = WebClientUtil.useragentToDeviceDetails(userAgentString, IAMUtil.getCurrentRequest());
				browser = (JSONObject) details.opt("browser");
				deviceDetails = (JSONObject) details.opt("devicedetails");
				tmpLoginHistoryJson.put("token_digest", record.getAuditDigest());
				tmpLoginHistoryJson.put("browser_info", browser);
				tmpLoginHistoryJson.put("device_info", deviceDetails);
				String ipAddress = record.getSignInIpAddress();
				if(Util.isValid(ipAddress))
				{
					// Private IPs are masked and get no location. Public IPs are sent, with a
					// location when IPInfo resolves one.
					if(IAMUtil.isPrivateIP(ipAddress))
					{
						tmpLoginHistoryJson.put("ip_address", "*******");
					}
					else
					{
						tmpLoginHistoryJson.put("ip_address", ipAddress);
						IPInfo ipInfo = IPInfo.getIPInfo(ipAddress);
						if(ipInfo != null) {
							tmpLoginHistoryJson.put("location", WebClientUtil.getLocationDetails(ipInfo));
						}
					}
				}
				tmpLoginHistoryJson.put("referrer", record.getSignInReferrer());
				Service service = null;
				long duration = record.getDuration();
				long startTime = record.getSignInTime();
				// Repeats the source test above to decide how service and sign-out are read. IAM
				// records give the service by name and a logout time of start plus duration, so
				// 1,000,000 plus 60,000 gives 1,060,000. Audit records give the service by the
				// numeric SIGN_IN_APP_ID and use the stored sign-out time. A duration of -1 leaves
				// out both logout fields.
				if (!InternalAuditUtil.isARMEnabled() && (Boolean) AccountsConfiguration.getConfigurationTyped("login.history.records.from.iam", true))
				{
					service = Util.SERVICEAPI.getService(record.getSignInService());
					if ( duration != -1)
					{
						tmpLoginHistoryJson.put("logout_millis", startTime+duration);
						tmpLoginHistoryJson.put("logout_date", dateFormat.format(new Date(startTime+duration)));
					}
				}
				else
				{
					// SIGN_IN_APP_ID must be a numeric string. A missing or non-numeric value
					// throws, and in fetch that marks the whole LoginHistory section as failed.
					int appId = Integer.parseInt((String) record.getData().get("SIGN_IN_APP_ID"));
					service = Util.SERVICEAPI.getService(appId);
					if ( duration != -1)
					{
						tmpLoginHistoryJson.put("logout_millis", record.getSignOutTime());
						tmpLoginHistoryJson.put("logout_date", dateFormat.format(new Date(record.getSignOutTime())));
					}
				}
				if(service != null)
				{
					// Localized through a message key built from the service name, falling back to
					// the display name.
					String serviceName = I18NUtil.getMessageOrDefault("ZOHO."+service.getServiceName() +".DISP", service.getDisplayName());
					tmpLoginHistoryJson.put("service_display_name", serviceName);
					tmpLoginHistoryJson.put("service_name", service.getServiceName());
				}
				// created_time is the sign-in start time; includeFormatedTimeInJson adds its
				// formatted form.
				tmpLoginHistoryJson.put("created_time", startTime);
				WebClientUtil.includeFormatedTimeInJson(dateFormat, tmpLoginHistoryJson, "created_time");
				loginHistoryJson.put(tmpLoginHistoryJson);
			}
		}
		return loginHistoryJson;
	}

}

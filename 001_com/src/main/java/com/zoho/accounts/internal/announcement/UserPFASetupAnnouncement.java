/*
 * Decides whether an org user should see a setup announcement for the primary sign-in modes
 * enforced on them, and builds the data the announcement page shows. Both public methods first
 * apply the same three gates: the user is an org user, the routing policy flow is enabled, and the
 * pre-announcement configuration flag is on. isAnnouncementRequired returns true only when
 * enforced modes exist and the user has none of them configured. getDataMap then walks those
 * enforced modes, putting each one's existing setup into a JSON object and adding per-mode flags
 * and page settings to a map. Any exception makes the first method return false and the second
 * return null.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.AuthFactorUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.factors.FederatedAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.webauthn.WebauthnConst;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPFASetupAnnouncement extends AnnouncementInterface {
	
	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(UserPFASetupAnnouncement.class.getName());

	@Override
	public boolean isAnnouncementRequired(HttpServletRequest req, User user, AppResourceProto.App.AppAnnouncement appAnnouncement) {
		
		try {
			
			// getDataMap repeats these same gates, so both methods agree on which users get the
			// announcement; failing any one returns here without fetching modes.
			if(!user.isOrgUser() || !AuthFactorUtil.isRoutingPolicyFlowEnabled() || !AccountsConfiguration.ENABLE_ROUTING_POLICY_PRE_ANNOUNCEMENT.toBooleanValue()) {
				return false;
			}
			
			List<AccountsConstants.SignInPrimaryModes> primaryModes = AuthFactorUtil.getEnforcedSigninPrimaryModes(user);
			
			// A null or empty list means no primary mode is enforced, so there is nothing to set
			// up. Example: with enforced [PASSKEY, TOTP] and a user who has only a TOTP key, the
			// result is false because one allowed mode is already configured.
			if(primaryModes != null && !primaryModes.isEmpty()) {
				
				// return true if user doesn't have any configured mode from the allowed list
				return ! (AuthFactorUtil.isUserHasPFAMode(user, primaryModes));
			}
			else {
				return false;
			}
			
		}catch (Exception e) {
			// A failure hides the announcement rather than stopping the request.
			LOGGER.log(Level.WARNING, "Exception while getting primarymodes of user in routing policy preannouncement ", e);
			return false;
		}
		
	}
	
	@Override
	public HashMap<String,Object> getDataMap(HttpServletRequest req, User user, SignInParams params){
		try {
			
			if(!user.isOrgUser() || !AuthFactorUtil.isRoutingPolicyFlowEnabled() || !AccountsConfiguration.ENABLE_ROUTING_POLICY_PRE_ANNOUNCEMENT.toBooleanValue()) {
				return null;
			}
			
			List<AccountsConstants.SignInPrimaryModes> primaryModes = AuthFactorUtil.getEnforcedSigninPrimaryModes(user);
			
			// Returning null tells the caller there is no data to show, which matches the false
			// result of isAnnouncementRequired for the same user.
			if(primaryModes == null || primaryModes.isEmpty()) {
				return null;
			}
			
			// rootMap collects a true flag under each handled mode's name plus page settings;
			// dataJson collects what the user has already configured, keyed by auth mode.
			HashMap<String, Object> rootMap = new HashMap<>();
			
			JSONObject dataJson = new JSONObject(); 
			
			// Identity-provider database values of the enabled federated modes, gathered so their
			// linked accounts can be fetched with one IN query.
			List<Integer> fsMode = new ArrayList<>();
			
			for (AccountsConstants.SignInPrimaryModes mode : primaryModes) {
				
				switch (mode) {
				
					case PASSKEY:
						
						// Fetches a single registration whose key type is passkey.
						AccountsProto.Account.User.YubikeyRegistrationData passKey = RestProtoUtil.GET(Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).getQueryString()
								.setCriteria(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, WebauthnConst.AuthenticatorKeyType.passkey.getIntValue()))
								.build());
	
						if(passKey != null)
						{
							// The key name is sent twice: HTML-encoded for display, and in
							// encrypted form as e_keyName.
							String e_keyName = CryptoUtil.EAREncrypt("accounts.ear.secret.label", passKey.getYubikeyId(), true);
							
							JSONObject passKeyJSON = new JSONObject().put("key_name", IAMEncoder.encodeHTML(passKey.getYubikeyId()))
												.put("e_keyName", e_keyName)
												.put("created_time", passKey.getCreatedTime());
							
							WebClientUtil.includeFormatedTimeInJson(user, req, passKeyJSON,  "created_time");
							
							dataJson.put(AccountsConstants.AuthModes.passkey.toString(), passKeyJSON);
						}
						
						// The mode flag is set whether or not a passkey exists, so every enforced
						// mode is offered even when nothing is configured yet.
						rootMap.put(mode.name(), true);
						break;
						
					case EMAIL_OTP:
						
						List<UserEmail> userEmails = user.getEmails();
						
						if(userEmails != null && !userEmails.isEmpty()) {
							
							JSONArray emailsJson = new JSONArray();
							
							for(UserEmail iter : userEmails) {
								
								// Only entries for which isEmailId() is true are listed; if none
								// pass, the email key is left out of dataJson entirely.
								if (iter.isEmailId()) {
									
									JSONObject emailJSON = WebClientUtil.toUiEmailJson(iter);
									WebClientUtil.includeFormatedTimeInJson(user, req, emailJSON,  "created_time");
									
									emailsJson.put(emailJSON);
								}
							}
							
							if(!emailsJson.isEmpty()) {
								dataJson.put(AccountsConstants.AuthModes.email.toString(), emailsJson);
							}
						}
						
						rootMap.put(mode.name(), true);
						break;
						
					case TOTP:
						
						// Looks up only the secret key of the pfa TOTP type.
						AccountsProto.Account.User.UserSecretKey usk = RestProtoUtil.GET(Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, AccountsInternalConst.TotpType.pfa.getIntValue()))
								.build());
						
						if(usk != null) {
							
							JSONObject usJson = new JSONObject().put("created_time", usk.getCreatedTime());
							
							WebClientUtil.includeFormatedTimeInJson(user, req, usJson, "created_time");
							
							dataJson.put(AccountsConstants.AuthModes.totp.toString(), usJson);
						}
						
						// The configured code size is added even when no key exists.
						rootMap.put("totp_config_size", AccountsConfiguration.TFA_TOTP_CODE_SIZE.getValue());
						rootMap.put(mode.name(), true);
						break;
				
					case PASSWORD:
						
						AccountsProto.Account.User.Password password = RestProtoUtil.GET(Accounts.getPasswordURI(user.getZaid(), user.getZuid()));
						
						if(password != null) {
							// Only the fact that a password exists is recorded, with no password
							// data; the password policy is always added.
							dataJson.put(AccountsConstants.AuthModes.password.toString(), true);
						}
						
						rootMap.put("password_policy", WebClientUtil.getPasswordPolicy(user, null));
						rootMap.put(mode.name(), true);
						break;
						
					case MOBILE_OTP:
						
						UserEmail userMobileScreenName = user.getMobileScreenName();
						
						if(userMobileScreenName != null) {
							
							String mobile = new UserPhone(userMobileScreenName.getEmailId()).getPhoneNumber();
							
							AccountsProto.Account.User.UserMobile userMobile = RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobile));
							
							// A number counts as configured only when a record exists, its mode
							// equals the recovery-number mode and it is verified; otherwise no otp
							// entry is written.
							boolean isMobileConfigured = userMobile != null && AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue() == userMobile.getMode() && userMobile.getIsVerified();
							
							if(isMobileConfigured) {
								
								UserPhone userPhone = new UserPhone(userMobileScreenName.getEmailId());
								
								JSONObject mobileJSON = new JSONObject().put("code", SMSUtil.getCountryCode(userPhone.getDialingCode()))
															.put("dcode", userPhone.getDialingCode())
															.put("mobile", userPhone.getPhoneNumber());
								
								mobileJSON.put("created_time", userMobile.getCreatedTime());
								WebClientUtil.includeFormatedTimeInJson(user, req, mobileJSON,  "created_time");
								
								dataJson.put(AccountsConstants.AuthModes.otp.toString(), mobileJSON);
								
							}
						}
						
						// The country list and the country found from the request IP are added
						// whether or not a number is configured.
						rootMap.put("country_list", com.adventnet.iam.internal.Util.getCountryList());
						rootMap.put("req_country", com.adventnet.iam.internal.Util.getCountryCodeFromRequestUsingIP(req));
						rootMap.put(mode.name(), true);
						break;
						
					case DEVICE:
						
						// Matches only the primary device registered in mfa mode.
						Criteria criteria = new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true);
						
						criteria.and(new Criteria(Accounts.RESOURCE.USERDEVICE.MODE, AccountsInternalConst.DeviceAuthMode.mfa.getIntValue()));
						
						AccountsProto.Account.User.UserDevice device = RestProtoUtil.GET(Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(criteria)
								.build());
						
						if(device != null) {
							
							JSONObject deviceJSON = new JSONObject();
							
							deviceJSON.put("device_name", device.getDeviceName());
							deviceJSON.put("device_type", device.getDeviceType());
							deviceJSON.put("app_version", device.getAppVersion());
							
							dataJson.put(AccountsConstants.AuthModes.oadevice.toString(), deviceJSON);
						}
						
						// Shared helper that adds its own entries to rootMap, using the same
						// request, user and sign-in params.
						UserTFASetupAnnouncement.handleForcedOneAuth(req, user, params, rootMap);
						
						rootMap.put(mode.name(), true);
						break;
						
					default:
						
						// Any other mode is kept only if it is a federated sign-in type with
						// common federated sign-in enabled for its name; other modes add no flag
						// and so never reach the page.
						if(mode.getSigninType() == AccountsConstants.IdentityProvider.SignInType.FEDERATED_SIGNIN && Util.isCommonFSEnabledFor(mode.name())) {
							
							fsMode.add(mode.getIDP().dbValue());
							
							rootMap.put(mode.name(), true);
						}
						
						break;
				}
				
				// This block sits inside the loop, so once a federated mode is collected it runs
				// again after each later mode, querying with all providers gathered so far; each
				// run that returns accounts replaces the federated entry in dataJson.
				if(!fsMode.isEmpty()) {
					
					AccountsProto.Account.User.OpenId[] openIDS = RestProtoUtil.GETS(Accounts.getOpenIdURI(user.getZaid(), user.getZuid()).getQueryString()
							.setCriteria(new Criteria(Accounts.RESOURCE.OPENID.IDP, Criteria.Comparator.IN, fsMode.toArray())).build());
					
					if(openIDS != null) {
						
						JSONArray federatedIds = new JSONArray();
						
						for (AccountsProto.Account.User.OpenId openID : openIDS) {
							
							federatedIds.put(new FederatedAuthFactor(openID, user, req).toJson());
						}
						
						dataJson.put(AccountsConstants.AuthModes.federated.toString(), federatedIds);
					}
					
					// Federated modes are flagged under the sign-in type name as well as under
					// each mode's own name.
					rootMap.put(AccountsConstants.IdentityProvider.SignInType.FEDERATED_SIGNIN.name(), true);
				}
				
			}
			
			// Fixed display order for the six non-federated modes; only those flagged in rootMap
			// are emitted. Example: enforced [PASSWORD, EMAIL_OTP, PASSKEY] gives [PASSKEY,
			// EMAIL_OTP, PASSWORD]. Federated modes never appear in this array.
			List<AccountsConstants.SignInPrimaryModes> defaultOrderList = new ArrayList<>();
			
			defaultOrderList.add(AccountsConstants.SignInPrimaryModes.DEVICE);
			defaultOrderList.add(AccountsConstants.SignInPrimaryModes.PASSKEY);
			defaultOrderList.add(AccountsConstants.SignInPrimaryModes.TOTP);
			defaultOrderList.add(AccountsConstants.SignInPrimaryModes.EMAIL_OTP);
			defaultOrderList.add(AccountsConstants.SignInPrimaryModes.MOBILE_OTP);
			defaultOrderList.add(AccountsConstants.SignInPrimaryModes.PASSWORD);
			
			JSONArray primaryModesArray = new JSONArray();
			
			for(AccountsConstants.SignInPrimaryModes primaryMode : defaultOrderList) {
				
				if(rootMap.containsKey(primaryMode.name())) {
					primaryModesArray.put(primaryMode.name());
				}
			}
			
			rootMap.put("configured_data", dataJson);
			
			rootMap.put("primary_modes_order", primaryModesArray);
			
			// These page settings are added for every user who reaches this point, whatever modes
			// are enforced.
			rootMap.put("is_mobile", Util.isMobileUserAgent(req));
			// The getOrg result is used directly, so a null org ends in the catch below and a null
			// return.
			rootMap.put("org_name", Util.ORGAPI.getOrg(user.getZOID()).getOrgName());
			
			rootMap.put("otp_length", MailUtil.Generator.VerificationCode.getLength());
			
			return rootMap;
			
		} catch (Exception e) {
			// Any failure while fetching discards the partial map and returns null.
			LOGGER.log(Level.WARNING, "Exception while getting allowed pfa modes of user ", e);
			return null;
		}
	}
}

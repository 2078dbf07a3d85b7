/*
 * Renders the HTML fragment for one account-settings screen and returns it as a REST resource. The
 * fetch method turns the requested screen name into a ScreenFileTemplate constant and collects
 * template variables for the current user into a map, with a different set of keys for each
 * screen. TemplateLoader then renders that map into a string, which is returned under the
 * "content" key of a JSON object. Any failure along the way is logged, and an object without
 * "content" is returned. Listing all resources is not supported, so fetchAll returns null.
 */
package com.zoho.accounts.webclient.handlers;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.PrivacyCertificates;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.IAMGeoDetails;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.GroupUtil;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.accounts.webclient.handlers.account.DPAUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * REST handler that serves one pre-rendered screen template per request, keyed by the screen name
 * in the URI.
 */
public class TemplateResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(TemplateResource.class.getName());

	/**
	 * Returns null because these templates can only be fetched one by one by screen name.
	 */
	@Override
	public List<ResourceObject> fetchAll(ICRESTUri restURI) throws ICRESTException {
		return null;
	}

	/**
	 * Reads the request and user bound to the current call through IAMUtil, so it works only
	 * inside a request with a signed-in user.
	 */
	@Override
	public ResourceObject fetch(ICRESTUri restURI, String screenName) throws ICRESTException {

		HttpServletRequest request = IAMUtil.getCurrentRequest();
		User user = IAMUtil.getCurrentUser();
		JSONObject temp = new JSONObject();
		try{
			// Template variables for the chosen screen. ValidPrimaryMobile and
			// isClientPortalAccount are put in for every screen before the switch.
			Map<String, Object> rootMap = new HashMap<String, Object>();
			AccountsProto.Account.User.MobileScreenName msn = Accounts.getMobileScreenNameURI(user.getZaid(), Long.valueOf(user.getZUID())).GET();
			// When no mobile screen name record exists, null is passed to the validity check
			// instead of calling a getter on a missing record.
			rootMap.put("ValidPrimaryMobile", com.adventnet.iam.internal.Util.isValid(msn != null ? msn.getMobileScreenName() : msn));
			DataHandler datahandler = DataHandler.getInstance();

			// Matching is case-insensitive, so "profile" selects PROFILE. An unknown name makes
			// valueOf throw IllegalArgumentException, which the outer catch logs, so the caller
			// gets an empty object.
			AccountsInternalConst.ScreenFileTemplate sft = AccountsInternalConst.ScreenFileTemplate.valueOf(screenName.toUpperCase());

			boolean isClientPortalAccount = ClientPortalUtil.isClientAccount(user.getZaid());
			rootMap.put("isClientPortalAccount", isClientPortalAccount);

			switch (sft) {
				case PROFILE : {
					String lang = I18NUtil.getAccountsI18NSupportedLanguage(I18NUtil.getLocale().toString());
					HashMap<String, List<String>> countryStates = com.adventnet.iam.internal.Util.getCountryVsStateList();
					JSONObject States_Json = new JSONObject();
					// Builds one string of option elements per country. For example, a country
					// with states A and B maps to <option value="A">A</option><option
					// value="B">B</option>.
					if (null != countryStates && !countryStates.isEmpty() ) {
						Iterator<String> stateCountries = countryStates.keySet().iterator();
						while (stateCountries.hasNext()) {
							String stateCountry = stateCountries.next();
							StringBuffer stateOptions = new StringBuffer();
							for(String state :countryStates.get(stateCountry)) {
								stateOptions.append("<option value=\"").append(state).append("\">").append(state)
								.append("</option>");
							}
							States_Json.put(stateCountry, stateOptions.toString());
						}
					}
					rootMap.put("States", States_Json);
					rootMap.put("TimeZones", IAMGeoDetails.getInstance(lang).getTimeZoneDetails());
					rootMap.put("CurrentTimeZonesList", WebClientUtil.tzCn(request));
					rootMap.put("Languages", IAMGeoDetails.getLanguageDetails());
					// True only when the data-center location equals "CN", ignoring case. A null
					// location gives false.
					boolean userFromCN = DCLUtil.getLocation() != null ? DCLUtil.getLocation().equalsIgnoreCase("CN") : false;
					ArrayList<JSONObject> CounCodeJson = new ArrayList<JSONObject>();
					List<SystemResourceProto.ISDCode> countryList = SMSUtil.getAllowedISDCodes();

					// For CN users the full country list is left out; instead each dialing-code
					// entry below carries its own countryName.
					if (!userFromCN) {
						rootMap.put("Countries", IAMGeoDetails.getInstance(lang).getCountryDetails());
					}

					if(countryList !=null && countryList.size() > 0) {
						String countryName = null, countryCode = null, display = null;
						int dialingCode = -1;
						for(SystemResourceProto.ISDCode isdCode : countryList) {
							countryName = isdCode.getCountryName();
							countryCode = isdCode.getCountryCode();
							dialingCode =  isdCode.getDialingCode();
							// For a country named India with dialing code 91, this gives display
							// "India (+91)" and dialcode "+91".
							display = countryName + " (+" + dialingCode + ")";

							JSONObject countryDetails = new JSONObject().putOpt("display", display).putOpt("code", countryCode).putOpt("dialcode","+" + dialingCode);

							if(userFromCN) {
								countryDetails.putOpt("countryName", countryName);
							}

							CounCodeJson.add(countryDetails);
						}
					}

					UserEmail primMob = user.getMobileScreenName();
					// True only if a mobile screen name exists and its stored id passes the
					// phone-number check.
					rootMap.put("mobile_screenname_exists", primMob == null ? false : (com.adventnet.iam.internal.Util.isValidPhone(primMob.getEmailId())));
					String primaryemail = user.getDisplayId();
					UserEmail primEmail = user.getEmail(primaryemail);
					// The primary email is looked up by display id. It counts only if it is found
					// and confirmed.
					rootMap.put("primary_email_exists", (primEmail == null ? false : primEmail.isConfirmed()));
					rootMap.put("is_org_admin", user.isOrgAdmin());
					rootMap.put("country_code", CounCodeJson);
					rootMap.put("userFromCN", userFromCN);
					break;
				}
				case SETTINGS : {
					OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(user.getZOID());
					rootMap.put("is_password_expiry_notification", orgPolicy != null ? orgPolicy.isPasswordExpiryReminderNotificationEnabled() : false);
					// Linked accounts are hidden when the config flag is set, the user is
					// unconfirmed, or the user is federated-blocked. Only otherwise does
					// checkFSEnabled receive the map.
					if ( (Boolean) AccountsConfiguration.getConfigurationTyped("hide.linked.accounts", false) || !IAMUtil.getCurrentUser().isConfirmed() || FSConsumerUtil.isFederatedBlockedUser(IAMUtil.getCurrentUser())) {
						rootMap.put("hideLinkedAccounts", true);
					} else {
						rootMap.put("hideLinkedAccounts", false);
						WebClientUtil.checkFSEnabled(rootMap, request);
					}
					TreeSet<SimpleDateFormat> dateFormats = WebClientUtil.getDateFormats();
					if(dateFormats != null && !dateFormats.isEmpty()) {
						ArrayList<JSONObject> uniqueDateFormats = new ArrayList<JSONObject>();
						Date cD = new Date();
						// Every example is formatted from the same instant cD, so all examples in
						// the list show one moment in different patterns.
						for(SimpleDateFormat format : dateFormats) {
							uniqueDateFormats.add(new JSONObject().putOpt("format", format.toPattern()).putOpt("example", format.format(cD)));
						}
						rootMap.put("dateFormats", uniqueDateFormats);
					}
					rootMap.put("isPersonalUser", !user.isOrgUser());
					// The configured help links, or the built-in defaults, are HTML-encoded before
					// they go into the template.
					rootMap.put("closeaccount_help_doc_new_flow", IAMEncoder.encodeHTML(AccountsConfiguration.getConfiguration("close.account.new.flow.help.doc","https://help.example/portal/en/kb/accounts/manage-your-account/articles/close-your-account-and-organization")));
					rootMap.put("closeaccount_help_doc_old_flow", IAMEncoder.encodeHTML(AccountsConfiguration.getConfiguration("close.account.old.flow.help.doc","https://help.example/portal/en/kb/accounts/manage-your-account/articles/close-your-account")));
					rootMap.put("gdpr_privacy_link", IAMEncoder.encodeHTML(AccountsConfiguration.getConfiguration("gdpr.privacy.doc", "https://www.vendor.example/privacy.html")));
					break;
				}
				case MFA : {

					boolean canSetupGAuth = false;
					boolean canSetupSMS = false;
					boolean mfa_device = false;
					boolean canSetupExo = false;
					boolean canSetupyubikey = false;
					// Passkey starts from its global enable state, while the other modes start
					// false and are decided by the user's allowed modes below.
					boolean canSetUpPasskey = AccountsConstants.MFAPreference.PASSKEY.isEnabled();

					Org userOrg = user != null ? Util.ORGAPI.getOrg(user.getZOID()) : null;
					if(userOrg != null) {
						OrgPolicy orgpolicy = Util.ORGAPI.getOrgPolicy(user.getZOID());
						// Exo preference comes only from the org policy. Users without an org keep
						// false.
						canSetupExo =  orgpolicy.isTFAExoPref();
					}

					List<String> userAllowedMFAModes = datahandler.getAllowedModes(user);
					// A non-empty allowed-mode list limits each option to the modes whose database
					// value appears in it as a string. A null or empty list allows every mode,
					// leaves passkey at its global state and leaves Exo unchanged.
					if(userAllowedMFAModes != null && !userAllowedMFAModes.isEmpty()){
						for(String allowedMode : userAllowedMFAModes) {
							// Mode strings are parsed to ints. The loop stops at the first mode
							// that is an authenticator-app mode.
							if(AccountsConstants.MFAPreference.isMyzohoAppMode(IAMUtil.getInt(allowedMode)) || AccountsConstants.MFAPreference.isOneAuthAppMode(IAMUtil.getInt(allowedMode))){
								mfa_device = true;
								break;
							}
						}
						canSetupGAuth = userAllowedMFAModes.contains(String.valueOf(AccountsConstants.MFAPreference.TOTP.dbValue()));
						canSetupSMS = userAllowedMFAModes.contains(String.valueOf(AccountsConstants.MFAPreference.SMS.dbValue()));
						canSetupyubikey = userAllowedMFAModes.contains(String.valueOf(AccountsConstants.MFAPreference.HARDWARE_KEY.dbValue()));
						canSetUpPasskey =  canSetUpPasskey && userAllowedMFAModes.contains(String.valueOf(AccountsConstants.MFAPreference.PASSKEY.dbValue()));
					}else {
						canSetupGAuth = true;
						canSetupSMS = true;
						mfa_device = true;
						canSetupyubikey = true;
					}

					// Global enable switches always have the last word. For example, a list
					// holding only the TOTP value yields canSetupGAuth true when TOTP is enabled,
					// and SMS false whatever its switch.
					mfa_device = mfa_device && AccountsConstants.MFAPreference.MYZOHO_APP.isEnabled();
					canSetupGAuth = canSetupGAuth && AccountsConstants.MFAPreference.TOTP.isEnabled();
					canSetupSMS = canSetupSMS && AccountsConstants.MFAPreference.SMS.isEnabled();
					canSetupyubikey = canSetupyubikey && AccountsConstants.MFAPreference.HARDWARE_KEY.isEnabled();

					rootMap.put("canSetupyubikey", canSetupyubikey);
					rootMap.put("canSetupGAuth", canSetupGAuth);
					rootMap.put("canSetupSMS",canSetupSMS);
					rootMap.put("canSetupExo",canSetupExo);
					rootMap.put("canSetUpPasskey",canSetUpPasskey);
					rootMap.put("canSetup_mfa_device",mfa_device);
					rootMap.put("isBackupCodeDowloadMandatory", AccountsConfiguration.getConfigurationTyped("enable.mfa.backupcode.download.mandatory", false));
					rootMap.put("accountRecoveryHelpLink", AccountsConfiguration.getConfigurationTyped("mfa.account.recovery.help.link", "https://short.example/ac_bvc_howtorecover"));
					rootMap.put("newBackupCodeHelpLink",AccountsConfiguration.getConfigurationTyped("mfa.backupcode.generation.help.link","https://short.example/ac_bvc_howtogenerate"));

					// The authenticator help link is added only when TOTP setup is offered.
					if(canSetupGAuth) {
						rootMap.put("googleAuthenticator_link", AccountsConfiguration.getConfiguration("Gauth.help.link","https://support.google.com/accounts/answer/1066447?hl=en"));
					}
					rootMap.put("country_code", Util.getCountryList());

				break ;
				}

				case SECURITY : {
					rootMap.put("euserPassMaxLen", Util.getUserPasswordDefaultMaxLength(user.getZOID()));
					StringBuilder idpName = new StringBuilder();
					// For an external identity provider, the names of all the user's OpenId
					// providers are joined with "/". For example, providers A and B give "A/B"
					// once the trailing slash is removed. Provider values with no matching
					// constant are skipped.
					if (user.getIDP() != AccountsConstants.IdentityProvider.ZOHO.dbValue()) {
						AccountsProto.Account.User.OpenId[] sysopenIDS = CSPersistenceAPIImpl.getOpenIdByZuid(user.getZUID());
						if (sysopenIDS != null && sysopenIDS.length > 0) {
							for (AccountsProto.Account.User.OpenId sys : sysopenIDS) {
								AccountsConstants.IdentityProvider idp = AccountsConstants.IdentityProvider.valueOfInt(sys.getIdp());
								if (idp != null) {
									idpName.append(idp.name()).append("/");
								}
							}
							// Removes the trailing "/". If no provider matched, the name stays
							// empty and nothing is removed.
							if (idpName.length() != 0) {
								idpName.deleteCharAt((idpName.length()) - 1);
							}
						}
					} else {
						idpName.append(AccountsConstants.IdentityProvider.ZOHO.name());
					}
					// The StringBuilder itself is placed in the map, not its String value.
					rootMap.put("IDP_Name", idpName);
					// Client-portal accounts never see these security sections, whatever the
					// configuration says.
					rootMap.put("Show_app_passwords", (!isClientPortalAccount) && (Boolean) AccountsConfiguration.getConfigurationTyped("show.app.password", true));
					rootMap.put("TFA_configurable", (!isClientPortalAccount) && AccountsUtil.isTFAConfigurationEnabled());
					rootMap.put("Track_logins", (!isClientPortalAccount) && SigninUtil.isSuspiciousActivityTrackEnabled(user.getZaid(), String.valueOf(user.getZUID())));
					rootMap.put("Show_allowed_ips", (!isClientPortalAccount));
					break;
				}
				case GROUPS : {
					// Both flags come from org-policy checks against the current user, not from
					// the user object fetched above.
					rootMap.put("no_orgusers", IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.CREATE_PUBLIC_GROUPS_WITH_NONORGUSERS.getName()));
					rootMap.put("can_create_groups",IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.CREATE_PERSONAL_GROUP.getName()));
					rootMap.put("group_limit", GroupUtil.getMaxAllowedGroupsMembersCount());
					break;
				}
				case PRIVACY : {
					boolean showGDPRDPAPage = false;
					// The DPA page is shown only when the config flag is on and the user has at
					// least one allowed org.
					if((Boolean) AccountsConfiguration.getConfigurationTyped("show.privacy.dpa", true)){
						if(!DPAUtil.getAllowedOrgsList(user).isEmpty()) {
							showGDPRDPAPage = true;
						}
					}
					// Options can be hidden only when the page itself is shown. Both values go to
					// the template as 1 or 0 rather than booleans.
					boolean hideDPAOptions =  showGDPRDPAPage && (Boolean) AccountsConfiguration.getConfigurationTyped("hide.dpa.options", true);

					rootMap.put("showGDPRDPAPage", showGDPRDPAPage ? 1 : 0);
					rootMap.put("hideDPAOptions",  hideDPAOptions ? 1 : 0 );
					rootMap.put("Countries", IAMGeoDetails.getInstance(I18NUtil.getAccountsI18NSupportedLanguage(I18NUtil.getLocale().toString())).getCountryDetails());
					rootMap.put("DPA_contact", AccountsConfiguration.GDPR_CONTACT_EMAILID.getValue());
					rootMap.put("legal_steps_present", false);
					// Full name is the first name, followed by a space and the last name only when
					// a valid last name exists. The result is HTML-encoded.
					StringBuilder fullName = new StringBuilder(user.getFirstName());
					if(com.adventnet.iam.internal.Util.isValid(user.getLastName())){
						fullName.append(" ").append(user.getLastName());
					}
					rootMap.put("full_name", IAMEncoder.encodeHTML(fullName.toString()));
					rootMap.put("email", user.getContactEmail());
					rootMap.put("gdpr_privacy_link", IAMEncoder.encodeHTML(AccountsConfiguration.getConfiguration("gdpr.privacy.doc", "https://www.vendor.example/privacy.html")));
					break;
				}
				case COMPLIANCE : {
					// Passed to the template as 1 or 0.
					rootMap.put("isUserAllowedToDownloadCertificate", PrivacyCertificates.isUserAllowedToDownloadCertificate(user) ? 1 : 0);
					rootMap.put("certificates_policy_link", IAMEncoder.encodeHTML(AccountsConfiguration.getConfiguration("privacy.certificates.doc", "https://www.vendor.example/images/nda-for-compliance-documentation.pdf")));
					break;
				}
				case ORGANIZATION : {
					rootMap.put("is_org_user", user.isOrgUser());
					rootMap.put("is_org_admin", user.isOrgAdmin());
					rootMap.put("domainsAddHelpLink", AccountsConfiguration.getConfigurationTyped("iam.add.domain.help.link","https://short.example/ac_adddomain"));
					Collection<Service> allServices = Util.SERVICEAPI.getAllServices();
					// The "services" key is missing when there are no services at all. It holds an
					// empty list when services exist but none are public.
					if(allServices.size() > 0){
						ArrayList<JSONObject> SAML_services_JSON = new ArrayList<JSONObject>();
						for(Service service:allServices) {
							if(service.isPublic()) {
								SAML_services_JSON.add(new JSONObject().putOpt("servicename", service.getServiceName()).putOpt("displayname", service.getDisplayName()));
							}
						}
						rootMap.put("services", SAML_services_JSON);
					}
					break;
				}
				case SESSIONS : {
					// Each sessions section is shown exactly when the account is not a
					// client-portal account.
					rootMap.put("show_active_authtokens", !isClientPortalAccount);
					rootMap.put("show_active_history", !isClientPortalAccount);
					rootMap.put("show_connected_apps", !isClientPortalAccount);
					rootMap.put("show_app_signins", !isClientPortalAccount);
				}
			}
			// Rendering writes into a string buffer. "content" is set only if loadScreenContent
			// returns without throwing.
			StringWriter tplwriter = new StringWriter();
			try {
				TemplateLoader.loadScreenContent(request, sft, rootMap, tplwriter);
				temp.put("content", tplwriter.toString());
			} finally {
				try {
					// A failure on close is logged at FINE only, so it never replaces a rendered
					// result or an exception from rendering.
					tplwriter.close();
				} catch (Exception e) {
					LOGGER.log(Level.FINE, null, e);
				}
			}
		}catch (Exception e) {
			// Every failure ends here: an unknown screen, missing user data, or a rendering error.
			// The returned object then has no "content" key.
			LOGGER.log(Level.WARNING, "Error occured while locale details", e);
		}

		return new DefaultResourceObject(temp);
	}

}

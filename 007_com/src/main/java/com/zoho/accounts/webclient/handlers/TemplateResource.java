/*
 * Builds the data model for one account-settings screen and renders it to HTML in answer to a REST
 * fetch. fetch takes the current request and user and turns the screen name into a
 * ScreenFileTemplate. It fills a map with flags and lists that depend on configuration, on the
 * user's org and on that screen, then passes the map to TemplateLoader.loadScreenContent and
 * returns the rendered text under "content". ValidPrimaryMobile and isClientPortalAccount are set
 * before the per-screen branch, so they reach every screen. Exceptions inside fetch's try block
 * are logged and answered with an empty JSON object instead of being thrown to the caller.
 */
package com.zoho.accounts.webclient.handlers;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.AuthFactorUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.PrivacyCertificates;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.IAMGeoDetails;
import com.zoho.accounts.datacenter.DataCenterCustomImpl;
import com.zoho.accounts.internal.GroupUtil;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.accounts.webclient.handlers.account.DPAUtil;
import com.zoho.accounts.webclient.handlers.account.HDSUtil;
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

public class TemplateResource extends ICRESTResourceHandler {
	/**
	 * Receives the IP-lookup failures at INFO, writer-close failures at FINE and overall rendering
	 * failures at WARNING.
	 */
	private static final Logger LOGGER = Logger.getLogger(TemplateResource.class.getName());

	/**
	 * Gives no list; screens are served one at a time through fetch.
	 */
	@Override
	public List<ResourceObject> fetchAll(ICRESTUri restURI) throws ICRESTException {
		return null;
	}

	/**
	 * The screen name chooses the template and the branch below. An unknown or null name throws
	 * inside the try block, so the caller gets an object with no "content" key instead of an
	 * error.
	 */
	public ResourceObject fetch(ICRESTUri restURI, String screenName) throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		User user = IAMUtil.getCurrentUser();
		JSONObject temp = new JSONObject();
		try {

			Map<String, Object> rootMap = new HashMap<>();
			// The mobile screen-name record is read before the switch because the
			// ValidPrimaryMobile flag is added for every screen.
			AccountsProto.Account.User.MobileScreenName msn = Accounts.getMobileScreenNameURI(user.getZaid(), Long.valueOf(user.getZUID()))
					.GET();
			// When no record exists, null itself is handed to Util.isValid, so the flag is
			// whatever that check returns for null.
			rootMap.put("ValidPrimaryMobile", Util.isValid(msn != null ? msn.getMobileScreenName() : msn));
			DataHandler datahandler = DataHandler.getInstance();
			// Matching ignores case, because the name is upper-cased before the enum lookup; for
			// example "profile" selects PROFILE.
			AccountsInternalConst.ScreenFileTemplate sft = AccountsInternalConst.ScreenFileTemplate.valueOf(screenName.toUpperCase());
			boolean isClientPortalAccount = ClientPortalUtil.isClientAccount(user.getZaid());
			rootMap.put("isClientPortalAccount", isClientPortalAccount);
			switch (sft) {
				case PROFILE:
					String lang = I18NUtil.getAccountsI18NSupportedLanguage(I18NUtil.getLocale().toString());
					HashMap<String, List<String>> countryStates = Util.getCountryVsStateList();
					JSONObject States_Json = new JSONObject();
					// Each country gets one string of HTML option tags. A country with states A
					// and B maps to <option value="A">A</option><option value="B">B</option>. With
					// a null or empty source map, States is an empty object.
					if (countryStates != null && !countryStates.isEmpty()) {
						Iterator<String> stateCountries = countryStates.keySet().iterator();
						while (stateCountries.hasNext()) {
							String stateCountry = stateCountries.next();
							StringBuffer stateOptions = new StringBuffer();
							for (String state : countryStates.get(stateCountry)) {
								stateOptions.append("<option value=\"").append(state).append("\">").append(state)
										.append("</option>");
							}
							States_Json.put(stateCountry, stateOptions.toString());
						}
					}
					rootMap.put("enableArabCountriesGenderValues", AccountsConfiguration.getConfigurationTyped("enable.arab.gender.list", false));
					rootMap.put("States", States_Json);
					rootMap.put("TimeZones", IAMGeoDetails.getInstance(lang).getTimeZoneDetails());
					rootMap.put("CurrentTimeZonesList", WebClientUtil.tzCn(request));
					rootMap.put("Languages", IAMGeoDetails.getLanguageDetails());
					rootMap.put("is_org_user", user.isOrgUser());
					rootMap.put("Countries", IAMGeoDetails.getInstance(lang).getCountryDetails());
					rootMap.put("HidePhoneTab", AccountsConfiguration.getConfigurationTyped("hide.accounts.phone.tab", false));

					// The primary mobile counts only when it is present and its value passes the
					// phone-format check.
					UserEmail primMob = user.getMobileScreenName();
					rootMap.put("mobile_screenname_exists", primMob != null && Util.isValidPhone(primMob.getEmailId()));

					String primaryemail = user.getDisplayId();
					UserEmail primEmail = user.getEmail(primaryemail);
					// An email that exists but is unconfirmed still sets primary_email_exists to
					// false.
					rootMap.put("primary_email_exists", primEmail != null && primEmail.isConfirmed());
					rootMap.put("is_org_admin", user.isOrgAdmin());
					rootMap.put("country_code", Util.getCountryList());
					break;
				case SETTINGS:
					OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(user.getZOID());
					// With no org policy the reminder flag falls back to false.
					rootMap.put("is_password_expiry_notification",
							orgPolicy != null ? orgPolicy.isPasswordExpiryReminderNotificationEnabled() : false);
					List<AccountsConstants.SignInPrimaryModes> allowedModes = null;
					// The && chain short-circuits. The federated modes are fetched only when the
					// config does not hide linked accounts and the user is confirmed. allowedModes
					// is assigned inside the condition, so it is non-null whenever the first
					// branch runs.
					if(!(Boolean) AccountsConfiguration.getConfigurationTyped("hide.linked.accounts", false) && IAMUtil.getCurrentUser().isConfirmed() && ((allowedModes = FSConsumerUtil.getAllowedFederatedModes(user)) != null)) {
						rootMap.put("hideLinkedAccounts", false);
						WebClientUtil.checkFSEnabled(allowedModes, rootMap, request);
					}else {
						rootMap.put("hideLinkedAccounts", true);
					}
					
					// Each format contributes its pattern plus an example made from the same
					// current instant, so all examples show one moment. When the set is null or
					// empty, the dateFormats key is left out.
					TreeSet<SimpleDateFormat> dateFormats = WebClientUtil.getDateFormats();
					if (dateFormats != null && !dateFormats.isEmpty()) {
						ArrayList<JSONObject> uniqueDateFormats = new ArrayList<>();
						Date cD = new Date();
						for (SimpleDateFormat format : dateFormats) {
							uniqueDateFormats.add(new JSONObject().putOpt("format", format.toPattern()).putOpt("example", format.format(cD)));
						}
						rootMap.put("dateFormats", uniqueDateFormats);
					}
					rootMap.put("isPersonalUser", !user.isOrgUser());
					// The configured help and privacy links are HTML-encoded before they go into
					// the template model.
					rootMap.put("closeaccount_help_doc_new_flow", IAMEncoder.encodeHTML(AccountsConfiguration.getConfiguration("close.account.new.flow.help.doc", "https://help.vendor.example/kb/accounts/close-account-and-organization")));
					rootMap.put("closeaccount_help_doc_old_flow", IAMEncoder.encodeHTML(AccountsConfiguration.getConfiguration("close.account.old.flow.help.doc", "https://help.vendor.example/kb/accounts/close-account")));
					rootMap.put("gdpr_privacy_link",IAMEncoder.encodeHTML(AccountsConfiguration.getConfiguration("gdpr.privacy.doc", "https://www.vendor.example/privacy.html")));
					rootMap.put("showSubTabsNIC",AccountsConfiguration.getConfigurationTyped("show.notsupported.nic.subtabs",true));
					break;

				case MFA:
					// canSetupExo is added only when the user has an org.
					Org userOrg = user != null ? Util.ORGAPI.getOrg(user.getZOID()) : null;
					if (userOrg != null) {
						OrgPolicy orgpolicy = Util.ORGAPI.getOrgPolicy(user.getZOID());
						rootMap.put("canSetupExo", orgpolicy.isTFAExoPref());
					}
					// Each allowed mode string is parsed to an int and mapped to an MFA
					// preference. Only allowed modes set their flag to true, and the template sees
					// no key for modes that are not allowed. Several app-based modes share the
					// single canSetup_mfa_device key, so a repeated match just writes the same
					// value again.
					for (String modeStr : datahandler.getAllowedModes(user)) {
						switch (AccountsConstants.MFAPreference.valueOfInt(IAMUtil.getInt(modeStr))) {
							case TOTP:
								rootMap.put("canSetupGAuth", true);
								rootMap.put("googleAuthenticator_link", AccountsConfiguration.getConfiguration("Gauth.help.link","https://support.google.com/accounts/answer/1066447?hl=en"));
								break;
							case SMS:
								rootMap.put("canSetupSMS", true);
								break;
							case HARDWARE_KEY:
								rootMap.put("canSetupyubikey", true);
								break;
							case MYZOHO_APP:
							case MYZOHO_BIOMETRIC:
							case ONEAUTH_TOUCH_ID:
							case ONEAUTH_SCAN_QR:
							case ONEAUTH_PUSH_NOTIF:
							case ONEAUTH_TOTP:
							case ONEAUTH_FACE_ID:
								rootMap.put("canSetup_mfa_device", DataCenterCustomImpl.getInstance().isOneAuthAllowed(user));
								break;
							case PASSKEY:
								rootMap.put("canSetUpPasskey", Util.isAllowedAuthType(user, AccountsConstants.IdentityProvider.SignInType.ZOHO, true));
								break;
							default:
								break;
						}
					}
					rootMap.put("isBackupCodeDowloadMandatory", AccountsConfiguration.getConfigurationTyped("enable.mfa.backupcode.download.mandatory",true));
					rootMap.put("country_code", Util.getCountryList());
					rootMap.put("isZohoCN", Util.isZohoCN());
					rootMap.put("showPFAMode", AuthFactorUtil.showPFAMode(user));
					rootMap.put("totpLearMore", AccountsConfiguration.getConfiguration("iam.totp.learn.more", "https://links.example/setuptotp"));
					break;

				case SECURITY:
					rootMap.put("euserPassMaxLen", Util.getUserPasswordDefaultMaxLength(user.getZOID()));
					StringBuilder idpName = new StringBuilder();
					// Users whose IDP is not the default provider have the names of all linked
					// open-id providers joined with "/". Providers that do not map to a known
					// constant are skipped. The trailing slash is removed afterwards, so providers
					// A and B give "A/B". If nothing maps, the name stays empty.
					if (user.getIDP() != AccountsConstants.IdentityProvider.ZOHO.dbValue()) {
						AccountsProto.Account.User.OpenId[] sysopenIDS = CSPersistenceAPIImpl
								.getOpenIdByZuid(user.getZUID());
						if (sysopenIDS != null && sysopenIDS.length > 0) {
							for (AccountsProto.Account.User.OpenId sys : sysopenIDS) {
								AccountsConstants.IdentityProvider idp = AccountsConstants.IdentityProvider.valueOfInt(sys.getIdp());
								if (idp != null) {
									idpName.append(idp.name()).append("/");
								}
							}
							if (idpName.length() != 0) {
								idpName.deleteCharAt(idpName.length() - 1);
							}
						}
					} else {
						idpName.append(AccountsConstants.IdentityProvider.ZOHO.name());
					}
					boolean showGeofencing = AccountsConfiguration.USER_GEO_LOCATION_VALIDATION_ENABLE.toBooleanValue();
					if (showGeofencing) {
						// A failed IP lookup is only logged, so the rest of the security screen
						// still renders. geofenCurCountry is then simply missing.
						IPInfo ipInfo = null;
						try {
							ipInfo = IPInfo.getIPInfo(request.getRemoteAddr());
							if (ipInfo != null) {
								rootMap.put("geofenCurCountry", ipInfo.getCountryCode());
							}
						} catch (Exception e) {
							LOGGER.log(Level.INFO, "Exception while fetching ipinfo", e);
						}
						// Countries is added only when geofencing is enabled. show_geofencing is
						// still forced to false for client-portal accounts.
						rootMap.put("Countries", IAMGeoDetails.getInstance(I18NUtil.getAccountsI18NSupportedLanguage(I18NUtil.getLocale().toString())).getCountryDetails());
					}
					rootMap.put("show_geofencing", (!isClientPortalAccount && showGeofencing));
					rootMap.put("show_geo_location_auth_mode",AccountsConfiguration.SHOW_GEO_LOCATION_AUTH_MODE.toBooleanValue());
					rootMap.put("show_geo_location_access_ctrl", AccountsConfiguration.SHOW_GEO_LOCATION_ACCESS_CTRL.toBooleanValue());
					// The StringBuilder itself is stored, so the template receives a builder
					// object rather than a String.
					rootMap.put("IDP_Name", idpName);
					rootMap.put("Show_app_passwords", !isClientPortalAccount && (Boolean) AccountsConfiguration.getConfigurationTyped("show.app.password", true));
					rootMap.put("TFA_configurable", !isClientPortalAccount && AccountsUtil.isTFAConfigurationEnabled());
					rootMap.put("Track_logins", !isClientPortalAccount && SigninUtil.isSuspiciousActivityTrackEnabled(user.getZaid(), user.getZuid()));
					rootMap.put("Show_allowed_ips", (!isClientPortalAccount && AccountsConfiguration.USER_GEO_IP_VALIDATION_ENABLE.toBooleanValue()));
					rootMap.put("Show_old_allowed_ips_ui", !AccountsConfiguration.EXPIRY_TIME_IPTYPE_IPRESTRICTION_VALIDATION_ENABLE.toBooleanValue());
					break;

				case GROUPS:
					// The org name is looked up only when the user may not create public groups
					// with non-org users.
					boolean orgCheck = IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.CREATE_PUBLIC_GROUPS_WITH_NONORGUSERS.getName());
					rootMap.put("no_orgusers", orgCheck);
					if(!orgCheck) {
						rootMap.put("org_name", Util.ORGAPI.getOrg(user.getZOID()).getOrgName());
					} 
					rootMap.put("can_create_groups", IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.CREATE_PERSONAL_GROUP.getName()));
					rootMap.put("group_limit", GroupUtil.getMaxAllowedGroupsMembersCount());
					break;
				case PRIVACY:
					boolean showGDPRDPAPage = false;
					// The DPA page needs both the config switch and at least one allowed org.
					// hideDPAOptions can be 1 only when the page is shown. Both values reach the
					// template as 1 or 0, not as booleans.
					if((Boolean)AccountsConfiguration.getConfigurationTyped("show.privacy.dpa", true) && !DPAUtil.getAllowedOrgsList(user).isEmpty()){
						showGDPRDPAPage = true;
					}
					boolean hideDPAOptions = (showGDPRDPAPage && (Boolean) AccountsConfiguration.getConfigurationTyped("hide.dpa.options", true));
					rootMap.put("showGDPRDPAPage", showGDPRDPAPage ? 1 : 0);
					rootMap.put("hideDPAOptions", hideDPAOptions ? 1 : 0);
					rootMap.put("Countries",IAMGeoDetails.getInstance(I18NUtil.getAccountsI18NSupportedLanguage(I18NUtil.getLocale().toString())).getCountryDetails());
					rootMap.put("DPA_contact", AccountsConfiguration.GDPR_CONTACT_EMAILID.getValue());
					rootMap.put("legal_steps_present", false);
					rootMap.put("full_name", IAMEncoder.encodeHTML(user.getFullName()));
					rootMap.put("email", user.getContactEmail());
					rootMap.put("gdpr_privacy_link", IAMEncoder.encodeHTML(AccountsConfiguration.getConfiguration("gdpr.privacy.doc", "https://www.vendor.example/privacy.html")));
					break;
				case COMPLIANCE : 
					// The HDS check on the user runs only when the enable.hds.option config is on,
					// because of short-circuiting. The HDS country list replaces the general
					// Countries list for this screen.
					boolean isHDSApplicable = (Boolean)AccountsConfiguration.getConfigurationTyped("enable.hds.option", false) && HDSUtil.isHDSApplicableToUser(user);
					if(isHDSApplicable) {
						String language = I18NUtil.getAccountsI18NSupportedLanguage(I18NUtil.getLocale().toString());
						rootMap.put("Countries", HDSUtil.getHDSCountries(language));
					}
					rootMap.put("showHDSOptions", isHDSApplicable);
					rootMap.put("isUserAllowedToDownloadCertificate", PrivacyCertificates.isUserAllowedToDownloadCertificate(user) ? 1 : 0);
					rootMap.put("certificates_policy_link", IAMEncoder.encodeHTML(AccountsConfiguration.getConfiguration("privacy.certificates.doc", "https://www.vendor.example/images/nda-for-compliance-documentation.pdf")));
					break;
				case ORGANIZATION:
					rootMap.put("is_org_user", user.isOrgUser());
					rootMap.put("is_org_admin", user.isOrgAdmin());
					rootMap.put("domainsAddHelpLink", AccountsConfiguration.getConfigurationTyped("iam.add.domain.help.link", "https://links.example/ac_adddomain"));
					Collection<Service> allServices = Util.SERVICEAPI.getAllServices();
					// Only public services are listed. If no services exist at all, the services
					// key is omitted; if services exist but none is public, it is an empty list.
					if (allServices.size() > 0) {
						ArrayList<JSONObject> SAML_services_JSON = new ArrayList<>();
						for (Service service : allServices) {
							if (service.isPublic()) {
								SAML_services_JSON.add(new JSONObject().putOpt("servicename", service.getServiceName()).putOpt("displayname", service.getDisplayName()));
							}
						}
						rootMap.put("services", SAML_services_JSON);
					}
					break;
				case SESSIONS:
					// Client-portal accounts have the history, connected-app and app sign-in
					// sections turned off. The third-party access flag depends only on the NIC
					// check.
					rootMap.put("show_active_history", !isClientPortalAccount);
					rootMap.put("show_connected_apps", !isClientPortalAccount);
					rootMap.put("show_app_signins", !isClientPortalAccount);
					rootMap.put("show_thirdparty_access", Util.isNIC());
					break;
			default:
				break;
			}
			// The template renders into an in-memory writer, and content is added only if
			// rendering finishes. The writer is closed in finally, and a failure to close is
			// logged at FINE so it cannot replace the rendering result.
			StringWriter tplwriter = new StringWriter();
			try {
				TemplateLoader.loadScreenContent(request, sft, rootMap, tplwriter);
				temp.put("content", tplwriter.toString());
			} finally {
				try {
					tplwriter.close();
				} catch (Exception e) {
					LOGGER.log(Level.FINE, null, e);
				}
			}

		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error occured while locale details", e);
		}
		// On success temp holds only the rendered content; after a failure it is empty.
		return new DefaultResourceObject(temp);
	}
}

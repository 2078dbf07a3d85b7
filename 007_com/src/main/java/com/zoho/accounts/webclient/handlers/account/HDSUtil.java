/*
 * Decides whether a user may take part in the HDS addendum flow, then reports or acts on its state
 * through external form and signing services. Country eligibility comes from a YAML file that is
 * loaded once into a static list. Org eligibility comes from CREATOR service orgs where the user
 * holds the ADMIN or MODERATOR role, and this result is cached on the current request.
 * getHDSStatus runs both checks, posts the allowed zsoids to a status URL and sorts the returned
 * entries into five status buckets. sendSignedDocument re-checks one org's status and report id,
 * asks the signing service to email the document, then posts an audit record.
 */
package com.zoho.accounts.webclient.handlers.account;

import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
import com.adventnet.zoho.Main;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.CountryDetails;
import com.zoho.accounts.IAMGeoDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.ServiceOrgUtil;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.yaml.snakeyaml.Yaml;

public class HDSUtil {

	private static final Logger LOGGER = Logger.getLogger(HDSUtil.class.getName());
	/**
	 * Holds the codes from every key of the YAML file in file order, with duplicates kept. This
	 * list is also the lock object for the one-time load.
	 */
	private static List<String> countryCodes = new ArrayList<String>();
	/**
	 * Set to true only after countryCodes has been filled. It is read both before and inside the
	 * lock.
	 */
	private static boolean isCountryCodesinited = false;
	/**
	 * Queried in this order. An org returned for both roles ends up as a single map entry, because
	 * the map is keyed by zsoid.
	 */
	private static int[] roles = { AppServiceMember.UserRole.ADMIN.getRoleInt(), AppServiceMember.UserRole.MODERATOR.getRoleInt() };

	/**
	 * Returns {"exception_occured": true} when the country is not eligible, when the forms reply
	 * is blank or carries error keys, or on any exception inside the try. Returns an empty object
	 * when the user has no allowed org or the result is not "success". Otherwise it returns the
	 * five org lists. An IAMException from the org lookup is raised outside the try and propagates
	 * to the caller.
	 */
	public static JSONObject getHDSStatus(User user) throws IAMException {

		JSONObject response = new JSONObject();

		String country = Util.getSignupCountryOrCurrent(user);

		if (!isUserCountryAppliableToHDS(country)) {
			LOGGER.log(Level.INFO, "Current User Country Doesn't matched HDS applicable Countries user-country: {0}", country);
			response.put("exception_occured", true);
			return response;
		}

		Map<String, JSONObject> allowedServiceOrgList = getAllowedServiceOrgList(user, IAMUtil.getCurrentRequest());

		if (allowedServiceOrgList == null || allowedServiceOrgList.isEmpty()) {
			LOGGER.log(Level.INFO, "Current User either doesn't part of CREATOR ORG or doesn't have admin or superadmin role");
			return response;
		}

		try {
			// This returns null when no valid access token is available, and the validity check
			// just below handles that case.
			String hdsStatus = getHDSStatusfromForms(user, allowedServiceOrgList.keySet());

			if (!com.adventnet.iam.internal.Util.isValid(hdsStatus)) {
				LOGGER.log(Level.WARNING, "Got the null response from Zoho forms");
				response.put("exception_occured", true);
				return response;
			}

			JSONObject hdsStatusJson = new JSONObject(hdsStatus);

			if (hdsStatusJson.has("errors") || hdsStatusJson.has("error")) {
				LOGGER.log(Level.WARNING, "@@@Exception while connecting to zoho forms : {0}", hdsStatus);
				response.put("exception_occured", true);
				return response;
			}

			if ("success".equals(hdsStatusJson.optString("result"))) {

				JSONArray pending_org_list = new JSONArray();
				JSONArray initated_org_list = new JSONArray();
				JSONArray in_progress_org_list = new JSONArray();
				JSONArray completed_org_list = new JSONArray();
				JSONArray rejected_org_list = new JSONArray();

				// If "status" is not an array, the cast fails and the catch turns it into
				// exception_occured.
				JSONArray status = (JSONArray) hdsStatusJson.get("status");

				for (int i = 0; i < status.length(); i++) {
					JSONObject json = status.getJSONObject(i);
					// Entries whose zid is not one of the user's allowed orgs are dropped, so the
					// reply can only report on orgs the user administers.
					JSONObject org_details = allowedServiceOrgList.get(json.optString("zid"));
					if (org_details != null) {
						json.put("org_name", org_details.optString("org_name"));
						json.put("service_name", org_details.optString("service_name"));
						json.put("org_type", org_details.optString("org_type"));
						json.put("from_email", AccountsConfiguration.getConfiguration("hds.status.from.email", "legal-admin@company.example"));
						json.put("recall_email", AccountsConfiguration.getConfiguration("hds.recall.addendum.email", "legal-admin@company.example"));

						// Any status other than the four named ones, including a missing one,
						// falls through to rejected. For example, "REJECTED" or "" both land in
						// rejected_org_list.
						if (AccountsInternalConst.DPAStatus.NOT_YET_INITIATED.name().equals(json.optString("status"))) {
							pending_org_list.put(json);
						} else if (AccountsInternalConst.DPAStatus.COMPLETED.name().equals(json.optString("status"))) {
							completed_org_list.put(json);
						} else if (AccountsInternalConst.DPAStatus.IN_PROGRESS.name().equals(json.optString("status"))) {
							in_progress_org_list.put(json);
						} else if (AccountsInternalConst.DPAStatus.INITIATED.name().equals(json.optString("status"))) {
							initated_org_list.put(json);
						} else {
							rejected_org_list.put(json);
						}
					}
				}
				response.put("pending_org_list", pending_org_list);
				response.put("initated_org_list", initated_org_list);
				response.put("in_progress_org_list", in_progress_org_list);
				response.put("completed_org_list", completed_org_list);
				response.put("rejected_org_list", rejected_org_list);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "@@@Exception occured While fetching the status from Forms", e);
			response.put("exception_occured", true);
			return response;
		}
		return response;
	}

	/**
	 * Returns the details of one zsoid only when it is among the user's allowed orgs. It returns
	 * null for a null user, an invalid zid, no allowed orgs, or any exception.
	 */
	public static JSONObject getServiceOrgDetails(User user, String zid) {

		if (user == null || !IAMUtil.isValid(zid)) {
			return null;
		}
		try {
			Map<String, JSONObject> allowedServiceOrgDetails = getAllowedServiceOrgList(user, IAMUtil.getCurrentRequest());
			if (!com.adventnet.iam.internal.Util.isValid(allowedServiceOrgDetails)) {
				LOGGER.log(Level.WARNING, "Current User either doesn't part of CREATOR ORG or doesn't have admin or superadmin role");
				return null;
			}
			return allowedServiceOrgDetails.get(zid);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception Occurred while fetching Service Org Details ", e);
		}
		return null;
	}

	/**
	 * 
	 * @param user - whose applicable service org's you need
	 * @param request - Current request
	 * @return - Map of zsoid & Corresponding Service Org Details
	 * @throws IAMException
	 */
	private static Map<String, JSONObject> getAllowedServiceOrgList(User user, HttpServletRequest request) throws IAMException {
		// The cache is keyed only by the request, so every call within one request gets the map
		// built on the first call. A null result is also stored, and since getAttribute then
		// returns null, the lookups run again next time.
		if (request.getAttribute("hds_data_map") != null) {
			return (Map<String, JSONObject>) request.getAttribute("hds_data_map");
		}
		// This stays null when every role query returns null. An empty list yields an empty map
		// instead.
		Map<String, JSONObject> allowedServiceOrgs = null;
		for (int role : roles) {

			List<ServiceOrg> serviceOrgList = com.adventnet.iam.internal.Util.serviceOrgAPI.getServiceOrgs(AccountsConstants.OrgType.CREATOR.getType(),
					IAMUtil.getLong(user.getZuid()), role);

			if (serviceOrgList != null) {
				if (allowedServiceOrgs == null) {
					allowedServiceOrgs = new HashMap<>();
				}
				for (ServiceOrg serviceOrg : serviceOrgList) {
					JSONObject serviceOrgDetails = new JSONObject();
					serviceOrgDetails.put("org_name", serviceOrg.getOrgName());
					AccountsConstants.OrgType orgType = AccountsConstants.OrgType.valueOf(serviceOrg.getOrgType(), true, false);
					serviceOrgDetails.put("service_name", orgType.getServiceName().toLowerCase());
					serviceOrgDetails.put("org_type", ServiceOrgUtil.getconvertedOrgType(orgType.getType()));

					// When the same zsoid comes back for a later role, its entry replaces the
					// earlier one.
					allowedServiceOrgs.put(serviceOrg.getZsoid(), serviceOrgDetails);
				}
			}
		}
		request.setAttribute("hds_data_map", allowedServiceOrgs);
		return allowedServiceOrgs;
	}

	/**
	 * Maps the arguments onto the form's field ids and returns the raw reply, or null when no
	 * valid token is available. countryCode must be non-null because it is lower-cased to build
	 * the config key.
	 */
	public static String postHDSForm(User user, String fullName, String email, String countryCode, String companyName, String companyAddress, String primarayId,
			String originId, String orgName, String serviceName) {

		JSONObject json = new JSONObject();
		json.put("SingleLine4", fullName);

		String country = SMSUtil.getISDCountryName(countryCode);
		// Sends the country name when SMSUtil can resolve it, otherwise the code as given.
		json.put("SingleLine1", com.adventnet.iam.internal.Util.isValid(country) ? country : countryCode);
		json.put("Email", email);
		json.put("MultiLine2", companyAddress);
		json.put("SingleLine", companyName);
		json.put("SingleLine5", primarayId);
		json.put("SingleLine6", originId);
		json.put("SingleLine7", orgName);
		json.put("MultiLine3", serviceName);
		// Email1 is added only when the user has a contact email.
		if (user != null && user.getContactEmail() != null) {
			json.put("Email1", user.getContactEmail());
		}

		// A per-country URL takes precedence over the default. For example, "FR" looks up
		// forms.hds.fr.post.url first.
		String url = AccountsConfiguration.getConfiguration("forms.hds." + countryCode.toLowerCase() + ".post.url",
				AccountsConfiguration.getConfiguration("forms.hds.default.post.url",
						"https://forms.company.example/formsowner/form/DPAForEUregion/records"));

		String accessToken = DPAUtil.getDpaFormsAccessToken(true);
		if (com.adventnet.iam.internal.Util.isValid(accessToken)) {

			Map<String, String> headers = new HashMap<>();
			headers.put("Authorization", "Bearer " + accessToken);
			headers.put("accept", "application/json");
			return CSUtil.connectAndPost(url, 3000, json.toString(), null, headers, DPAUtil.contentType);
		}
		return null;
	}

	/**
	 * This method sends request to DPA Forms to get the status. Before calling this
	 * Method check that Whether this user applicable for this status or not
	 * 
	 * @param user               - User whose status u need
	 * @param allowedHDSServices - All the Allowed Service Org IDs for this User
	 * @return response from Zoho Forms, or null if no valid access token is available
	 * @throws IAMException
	 */
	private static String getHDSStatusfromForms(User user, Set<String> allowedHDSServices) throws IAMException {

		// getHDSStatus screens out the empty case before calling, and sendSignedDocument always
		// passes one zid.
		if (allowedHDSServices == null || allowedHDSServices.isEmpty()) {
			LOGGER.log(Level.WARNING, "Passed null for allowed HDS Services list : {0} ", allowedHDSServices);
			throw new IAMException(IAMException.IAMErrorCode.DPA500, "Allowed HDS Services are null/Empty ");
		}

		JSONArray zidArray = new JSONArray();
		for (String allowedHDSService : allowedHDSServices) {
			zidArray.put(allowedHDSService);
		}
		// Besides the zids, the body pairs names with form field ids. Several of these match what
		// postHDSForm writes: SingleLine5 holds primarayId, SingleLine6 originId, SingleLine7
		// orgName.
		JSONObject zids = new JSONObject();
		zids.put("zid", zidArray);
		zids.put("origin_id", "SingleLine5");
		zids.put("parent_id", "SingleLine6");
		zids.put("email", "Email");
		zids.put("parent_org_name", "SingleLine7");
		zids.put("action", "Dropdown");
		zids.put("description_message", "MultiLine1");

		// The country is used as returned, without lower-casing, unlike the key in postHDSForm.
		String url = AccountsConfiguration.getConfiguration("forms.hds." + Util.getSignupCountryOrCurrent(user) + ".status.url",
				AccountsConfiguration.getConfiguration("forms.hds.default.status.url",
						"https://forms.company.example/formsowner/form/DPAForEUregion/records/dpastatus"));

		String accessToken = DPAUtil.getDpaFormsAccessToken(true);
		if (com.adventnet.iam.internal.Util.isValid(accessToken)) {

			Map<String, String> headers = new HashMap<>();
			headers.put("Authorization", "Bearer " + accessToken);
			headers.put("accept", "application/json");
			return CSUtil.connectAndPost(url, 3000, zids.toString(), null, headers, DPAUtil.contentType);
		}
		return null;
	}

	/**
	 * Posts one audit record marked "self" for a sent document. Failures are only logged, never
	 * thrown, so sendSignedDocument still completes when the audit fails.
	 */
	private static void doHdsFormAudit(String zid, User user, String requestId) {

		String auditUrl = AccountsConfiguration.getConfiguration("hds.audit.form.url",
				"https://forms.company.example/formsowner/form/HGSAuditData/records");

		JSONObject data = new JSONObject();
		data.put("Email", user.getContactEmail());
		data.put("SingleLine", zid);
		data.put("SingleLine1", "self");
		data.put("SingleLine2", requestId);

		String countryCode = Util.getSignupCountryOrCurrent(user);
		String country = SMSUtil.getISDCountryName(countryCode);
		data.put("SingleLine3", com.adventnet.iam.internal.Util.isValid(country) ? country : countryCode);

		String accessToken = DPAUtil.getDpaFormsAccessToken(true);
		if (com.adventnet.iam.internal.Util.isValid(accessToken)) {
			Map<String, String> headers = new HashMap<>();
			headers.put("Authorization", "Bearer " + accessToken);
			headers.put("accept", "application/json");
			String response = CSUtil.connectAndPost(auditUrl, 3000, data.toString(), null, headers, DPAUtil.contentType);
			if (!com.adventnet.iam.internal.Util.isValid(response)) {
				LOGGER.log(Level.SEVERE, "Got null response from Zoho forms");
				return;
			}

			JSONObject result = new JSONObject(response);
			if (result.has("errors") || result.has("error")) {
				LOGGER.log(Level.SEVERE, "@@@Exception while connecting to zoho forms response from ZOHO Forms : {0}", result);
				return;
			}
			LOGGER.log(Level.INFO, "Updated Audit data in ZOHO forms and ZID : {0} and report_id : {1}", new Object[] { zid, requestId });
		} else {
			LOGGER.log(Level.SEVERE, "Invalid Access Token");
		}
	}

	/**
	 * 
	 * @param zid     - zid which is taken for signing policy
	 * @param user    - user who is signing the policy.
	 * @param reportId - Retrieving the reportId from Zoho forms
	 * @throws ICRESTException, IAMException
	 */
	public static void sendSignedDocument(String zid, User user, String reportId) throws ICRESTException, IAMException {

		// If the zid is not among the user's allowed orgs, control goes to the else branch, which
		// throws ACCESS_DENIED.
		Map<String, JSONObject> orgDetails = getAllowedServiceOrgList(user, IAMUtil.getCurrentRequest());

		if (orgDetails != null && orgDetails.get(zid) != null) {

			// The token is fetched here but only used for the signing call further down.
			String accessToken = DPAUtil.getDpaFormsAccessToken(true);

			Set<String> zids = new HashSet<>();
			zids.add(zid);
			// Queries the status of this single zid, so the check below reads only the first
			// entry.
			String response = getHDSStatusfromForms(user, zids);
			if (!com.adventnet.iam.internal.Util.isValid(response)) {
				LOGGER.log(Level.SEVERE, "@@@Exception While fetching status from Zoho Forms got null response");
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}

			JSONObject hdsStatus = new JSONObject(response);
			if (hdsStatus.has("errors") || hdsStatus.has("error")) {
				LOGGER.log(Level.SEVERE, "@@@Exception while connecting to zoho forms response from ZOHO Forms : {0}", response);
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}

			// The status check runs only when result is "success". Other results skip it and go on
			// to the email step.
			if ("success".equals(hdsStatus.optString("result"))) {
				JSONArray status = (JSONArray) hdsStatus.get("status");
				// Both conditions must hold. For example, status COMPLETED with req_id "A1" passes
				// only if reportId is "A1", and IN_PROGRESS fails whatever the id.
				if (!AccountsInternalConst.DPAStatus.COMPLETED.name().equals(status.getJSONObject(0).optString("status"))
						|| !reportId.equals(status.getJSONObject(0).optString("req_id"))) {
					LOGGER.log(Level.WARNING, "@@@Doesn't matched report_id with zoho forms report_id and resposnse from forms is {0} ", response);
					throw new ICRESTException(ICRESTErrorCode.UNAUTHORIZED).setCustomErrorCode(IAMStatusCode.StatusCode.ACCESS_DENIED.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.ACCESS_DENIED.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.SIGNIN.RESTRICT.SIGNIN.HEADER"));
				}
			}

			// The report id is placed in the path. With reportId "123", this gives the configured
			// base + "123/email".
			String signUrl = AccountsConfiguration.getConfiguration("hds.send.email.sign.url", "https://sign.company.example/api/v1/requests/") + reportId + "/email";

			JSONArray emailArray = new JSONArray();
			emailArray.put(com.adventnet.iam.internal.Util.encode(user.getContactEmail()));
			// Sends a form parameter whose value is a JSON array holding the encoded contact
			// email.
			String params = "email_id=" + emailArray;

			// With no valid token, neither the email nor the audit happens, and the method returns
			// normally.
			if (IAMUtil.isValid(accessToken)) {
				Map<String, String> headers = new HashMap<>();
				headers.put("Authorization", "Bearer " + accessToken);
				headers.put("accept", "application/json");
				String signResponse = CSUtil.connectAndPost(signUrl, params, headers);

				if (!com.adventnet.iam.internal.Util.isValid(signResponse)) {
					LOGGER.log(Level.WARNING, "Got null response from ZOHO Sign");
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
				}

				JSONObject json = new JSONObject(signResponse);
				// Only the "failure" status is treated as an error. Any other or missing status is
				// accepted.
				if (json.optString("status").equals("failure")) {
					LOGGER.log(Level.WARNING, "@@@Exception while sending email message from Zoho Sign :{0}", json.opt("status"));
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
				}
				// The audit is posted only after the signing service has accepted the email
				// request.
				doHdsFormAudit(zid, user, reportId);
			}
		} else {
			LOGGER.log(Level.SEVERE, "@@@Exception While fetching status from Zoho Forms got null response");
			throw new ICRESTException(ICRESTErrorCode.UNAUTHORIZED).setCustomErrorCode(IAMStatusCode.StatusCode.ACCESS_DENIED.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.ACCESS_DENIED.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.SIGNIN.RESTRICT.SIGNIN.HEADER"));

		}
	}

	/**
	 * Uses double-checked loading so the file is read at most once. If reading fails, a
	 * RuntimeException is thrown and the flag stays false, so a later call retries.
	 */
	public static void loadHDSCountryCodes() {
		if (!isCountryCodesinited) {
			synchronized (countryCodes) {

				if (!isCountryCodesinited) {
					// The file is expected under the IAM path's locale folder. Each top-level key
					// maps to a comma-separated string of codes.
					String ymlFilePath = Main.getIAMPath() + "/locale/hds_countries.yml";
					LOGGER.info("@@@@@@ Gonna initialize HDS Country details file @@@@@@");
					Map<String, String> countryDCMap = null;
					// FIS - Auto close
					try (FileInputStream fis = new FileInputStream(ymlFilePath)) {
						Yaml yaml = new Yaml();
						countryDCMap = yaml.load(fis);
					} catch (Exception ex) {
						LOGGER.log(Level.SEVERE, "Exception while initializing Country details file", ex);
						throw new RuntimeException("Exception while initializing Country details file");
					}
					List<String> tempCountryCodesList;
					for (String dc : countryDCMap.keySet()) {
						String countryCodesInFile = countryDCMap.get(dc);
						tempCountryCodesList = null;
						// A blank value is skipped. Parts are not trimmed, so "FR,DE" adds "FR"
						// and "DE", while "FR, DE" adds " DE".
						String[] countryCodesArray = (IAMUtil.isValid(countryCodesInFile)) ? countryCodesInFile.split(",") : null;
						if (countryCodesArray != null) {
							tempCountryCodesList = Arrays.asList(countryCodesArray);
						}
						if (tempCountryCodesList != null) {
							countryCodes.addAll(tempCountryCodesList);
						}
					}
					isCountryCodesinited = true;
				}
			}
		}
	}

	/**
	 * Keeps file order and lower-cases each code for the lookup. A code missing from the geo map
	 * adds a null element to the result.
	 */
	public static List<CountryDetails> getHDSCountries(String langCode) {
		if (!isCountryCodesinited) {
			loadHDSCountryCodes();
		}

		List<CountryDetails> constructCountry = new ArrayList<>();

		Map<String, CountryDetails> countryDetailsMap = IAMGeoDetails.getInstance(langCode).getCountryDetailsMap();
		for (String countryCode : countryCodes) {
			constructCountry.add(countryDetailsMap.get(countryCode.toLowerCase()));
		}
		return constructCountry;
	}

	public static boolean isUserCountryAppliableToHDS(String userCountry) {
		if (!isCountryCodesinited) {
			loadHDSCountryCodes();
		}

		// Only the user's country is upper-cased, so codes in the file must be upper-case to
		// match. For example, "fr" becomes "FR" and matches only an "FR" entry.
		return IAMUtil.isValid(userCountry) && countryCodes.contains(userCountry.toUpperCase());
	}

	/**
	 * Runs the same two checks as getHDSStatus without contacting the forms service. An
	 * IAMException yields false. As a side effect, this fills the request cache used by later
	 * calls.
	 */
	public static boolean isHDSApplicableToUser(User user) {
		try {
			if (!isUserCountryAppliableToHDS(Util.getSignupCountryOrCurrent(user))) {
				return false;
			}
			Map<String, JSONObject> map = getAllowedServiceOrgList(user, IAMUtil.getCurrentRequest());
			return map != null && !map.isEmpty();
		} catch (IAMException e) {
			LOGGER.log(Level.SEVERE, "Exception while fetching allowed Service Org List ", e);
		}
		return false;
	}
}

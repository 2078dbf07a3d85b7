/*
 * Decides whether a user qualifies for the HDS addendum flow, and drives that flow through a
 * remote forms service and a signing service. A user qualifies when the country from
 * DPAUtil.getUserCountry is in the code list loaded once from hds_countries.yml, and the user
 * holds the admin or moderator role in at least one creator service org. That org map is cached on
 * the current request, so the status, details and send paths reuse one lookup. Calls to the remote
 * services post JSON with a bearer token from DPAUtil.getDpaFormsAccessToken to configured URLs.
 * sendSignedDocument checks the status again before asking the signing service to mail the
 * document, then writes an audit record.
 */
package com.zoho.accounts.webclient.handlers.account;

import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Main;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.CountryDetails;
import com.zoho.accounts.IAMGeoDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.ServiceOrgUtil;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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
     * Country codes as read from hds_countries.yml, in file order with duplicates kept. Only
     * loadHDSCountryCodes fills the list, and every caller in the process shares it.
     */
    private static List<String> countryCodes = new ArrayList<String>();

    /**
     * Set only after the list is filled. It stays false when loading fails, so the next call tries
     * to read the file again.
     */
    private static boolean isCountryCodesinited = false;

    /**
     * Roles are queried in this order by getAllowedServiceOrgList. An org found under both roles
     * ends up with the entry built for the later role, which holds the same fields.
     */
    private static int[] roles = {AppServiceMember.UserRole.ADMIN.getRoleInt(), AppServiceMember.UserRole.MODERATOR.getRoleInt()};

    /**
     * This Method is used to fetch the status of HDS Addendum
     *
     * @param user         (User)
     * @return JSONObject
     * @throws IAMException
     */

    public static JSONObject getHDSStatus(User user) throws IAMException {
        JSONObject response = new JSONObject();
        // The country check comes first. A user outside the HDS list gets only the
        // exception_occured flag, with no org lookup and no remote call.
        if(!isUserCountryAppliableToHDS(DPAUtil.getUserCountry(user))){
            LOGGER.log(Level.INFO,"Current User Country Doesn't matched HDS applicable Countries user-country: {0}",DPAUtil.getUserCountry(user));
            response.put("exception_occured", true);
            return response;
        }
        // This lookup sits outside the try below, so an IAMException from it propagates to the
        // caller.
        Map<String, JSONObject> allowedServiceOrgList = getAllowedServiceOrgList(user,IAMUtil.getCurrentRequest());
        // When the map is null or empty, the response is returned as an empty object with no flag
        // and no lists, and only an info line is logged.
        if (allowedServiceOrgList != null && !allowedServiceOrgList.isEmpty()) {
            try {
                // Only zsoids from the allowed map are sent, so the forms service is asked about
                // orgs where this user holds a qualifying role.
                String hdsStatus = getHDSStatusfromForms(user,allowedServiceOrgList.keySet());
                if(!Util.isValid(hdsStatus)){
                    LOGGER.log(Level.WARNING, "Got the null response from Zoho forms");
                    response.put("exception_occured", true);
                    return response;
                }
                JSONObject hdsStatusJson = new JSONObject(hdsStatus);
                // Either error key in the parsed body is treated as a failed call and reported
                // through the flag.
                if (hdsStatusJson.has("errors") || hdsStatusJson.has("error")) {
                    LOGGER.log(Level.WARNING, "@@@Exception while connecting to zoho forms : {0}", hdsStatus);
                    response.put("exception_occured", true);
                    return response;
                }

                // A body without an error key whose result is anything other than success leaves
                // the response empty.
                if ("success".equals(hdsStatusJson.optString("result"))) {
                    JSONArray pending_org_list = new JSONArray();
                    JSONArray initated_org_list = new JSONArray();
                    JSONArray in_progress_org_list = new JSONArray();
                    JSONArray completed_org_list = new JSONArray();
                    JSONArray rejected_org_list = new JSONArray();
                    // If status is missing or is not an array, the exception thrown here is caught
                    // below and reported as exception_occured.
                    JSONArray status = (JSONArray) hdsStatusJson.get("status");
                    for (int i = 0; i < status.length(); i++) {
                        JSONObject org_details = null;
                        JSONObject json = status.getJSONObject(i);
                        // Rows whose zid is not in the allowed map are dropped. Kept rows are
                        // enriched in place with the org details and the two configured contact
                        // addresses.
                        if ((org_details = allowedServiceOrgList.get(json.optString("zid"))) != null) {
                            json.put("org_name", org_details.optString("org_name"));
                            json.put("service_name", org_details.optString("service_name"));
                            json.put("org_type", org_details.optString("org_type"));
                            json.put("from_email", AccountsConfiguration.getConfiguration("hds.status.from.email", "legal-admin@company.example"));
                            json.put("recall_email", AccountsConfiguration.getConfiguration("hds.recall.addendum.email", "legal-admin@company.example"));

                            // Rows are bucketed by status name. For example, a row with status
                            // IN_PROGRESS goes to in_progress_org_list. Any other value, including
                            // a missing status that optString returns as an empty string, falls
                            // into rejected_org_list.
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
                    // All five keys are present, possibly as empty arrays, whenever result was
                    // success.
                    response.put("pending_org_list", pending_org_list);
                    response.put("initated_org_list", initated_org_list);
                    response.put("in_progress_org_list", in_progress_org_list);
                    response.put("completed_org_list", completed_org_list);
                    response.put("rejected_org_list", rejected_org_list);
                }
            } catch (Exception e) {
                // Any failure in the remote call or in parsing is turned into the flag rather than
                // thrown.
                LOGGER.log(Level.WARNING,"@@@Exception occured While fetching the status from Forms",e);
                response.put("exception_occured",true);
            }
        }else{
        	 LOGGER.log(Level.INFO,"Current User either doesn't part of CREATOR ORG or doesn't have admin or superadmin role");
        }
        return response;
    }

    /**
     * This Method is used to fetch the service org details of the specified zid
     *
     * @param user (User)
     * @param zid  (String ZID)
     * @return (JSONObject)
     */
    public static JSONObject getServiceOrgDetails(User user, String zid) {
        // Returns null for a null user, an invalid zid, a zid outside the user's allowed orgs, or
        // any exception. Otherwise it returns the JSON with org_name, service_name and org_type
        // built by getAllowedServiceOrgList.
        if (user != null && IAMUtil.isValid(zid)) {
            try {
                Map<String, JSONObject> allowedServiceOrgDetails = getAllowedServiceOrgList(user, IAMUtil.getCurrentRequest());
                if (!Util.isValid(allowedServiceOrgDetails)) {
                    LOGGER.log(Level.WARNING,"Current User either doesn't part of CREATOR ORG or doesn't have admin or superadmin role");
                    return null;
                }
                return allowedServiceOrgDetails.get(zid);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE,"Exception Occurred while fetching Service Org Details ",e);
                return null;
            }
        }
        return null;
    }

    /**
     * This method is used for fetching the zsoid of creator organizations.
     * Fetches only ADMIN / MODERATOR role creator organizations
     *
     * @param user (User)
     * @return Map<String, JSONObject>
     * @throws IAMException
     */
    private static Map<String, JSONObject> getAllowedServiceOrgList(User user, HttpServletRequest request) throws IAMException {
        // Per-request cache: the first call stores the map under hds_data_map, and later calls in
        // the same request return it without querying again. The request must be non-null because
        // getAttribute is called on it.
        if(request.getAttribute("hds_data_map") != null){
            return (Map<String, JSONObject>) request.getAttribute("hds_data_map");
        }
        // Stays null unless some role lookup returns a list. Callers can therefore receive null
        // (no list returned), an empty map (only empty lists) or a filled map.
        Map<String, JSONObject> allowedServiceOrgs = null;
        for(int role : roles) {
            // Queries creator-type orgs in which the user holds the current role; the zuid is
            // converted with IAMUtil.getLong.
            List<ServiceOrg> serivceOrgList = Util.serviceOrgAPI.getServiceOrgs(AccountsConstants.OrgType.CREATOR.getType(), IAMUtil.getLong(user.getZuid()), role);
            if (serivceOrgList != null) {
                if(allowedServiceOrgs == null){
                    allowedServiceOrgs = new HashMap<>();
                }
                for (ServiceOrg serviceOrg : serivceOrgList) {
                    JSONObject serviceOrgDetails = new JSONObject();
                    serviceOrgDetails.put("org_name", serviceOrg.getOrgName());
                    // orgType drives both the lowercased service_name and the org_type value
                    // converted by ServiceOrgUtil.
                    AccountsConstants.OrgType orgType = AccountsConstants.OrgType.valueOf(serviceOrg.getOrgType(), true, false);
                    serviceOrgDetails.put("service_name", orgType.getServiceName().toLowerCase());
                    serviceOrgDetails.put("org_type", ServiceOrgUtil.getconvertedOrgType(orgType.getType()));
                    // Keyed by zsoid. getHDSStatus sends these keys as zids and matches each
                    // returned status row's zid against them.
                    allowedServiceOrgs.put(serviceOrg.getZsoid(), serviceOrgDetails);
                }
            }
        }
        // A null result is stored too, but the null check above treats it as absent, so the lookup
        // runs again on the next call in that request.
        request.setAttribute("hds_data_map", allowedServiceOrgs);
        return allowedServiceOrgs;
    }

    /**
     * This is util method is used for posting the details to zoho forms
     *
     * @param user           (User)
     * @param fullName       (String full name )
     * @param email          (String email)
     * @param countryCode    countryCode
     * @param companyName    company name
     * @param companyAddress company address
     * @param primarayId     primary id
     * @param originId       origin id
     * @param orgName        org name
     * @return String response
     */
    public static String postHDSForm(User user, String fullName, String email, String countryCode, String companyName, String companyAddress, String primarayId, String originId, String orgName, String serviceName) {
        // The keys are the remote form's field identifiers. getHDSStatusfromForms refers to
        // SingleLine5, SingleLine6, SingleLine7 and Email by the same names, so both methods must
        // change together.
        JSONObject json = new JSONObject();
        json.put("SingleLine4", fullName);
        // Sends the country name when SMSUtil resolves one for the code, and otherwise the raw
        // code.
        String country = SMSUtil.getISDCountryName(countryCode);
        json.put("SingleLine1", Util.isValid(country) ? country : countryCode);
        json.put("Email", email);
        json.put("MultiLine2", companyAddress);
        json.put("SingleLine", companyName);
        json.put("SingleLine5", primarayId);
        json.put("SingleLine6", originId);
        json.put("SingleLine7", orgName);
        json.put("MultiLine3", serviceName);
        // The contact email is added only when a user is given and that user has one.
        if (user != null && user.getContactEmail() != null) {
            json.put("Email1", user.getContactEmail());
        }
        // The URL is looked up per country, falling back to the default key. For example, code FR
        // reads forms.hds.fr.post.url first. countryCode must be non-null because toLowerCase is
        // called on it.
        String url = AccountsConfiguration.getConfiguration("forms.hds." + countryCode.toLowerCase() + ".post.url", AccountsConfiguration.getConfiguration("forms.hds.default.post.url", "https://forms.example/formowner/form/DPAForEUregion/records"));
        String accessToken = DPAUtil.getDpaFormsAccessToken(true);
        // Without a valid token, the method returns null and posts nothing. Otherwise it returns
        // the raw response text for the caller to parse.
        if (Util.isValid(accessToken)) {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer " + accessToken);
            headers.put("accept", "application/json");
            return CSUtil.connectAndPost(url, 3000, json.toString(), null, headers, DPAUtil.contentType);
        }
        return null;
    }

    /**
     * This Method is used to fetch the DPA status of the given zids from zoho forms
     *
     * @param user              (User)
     * @param allowedHDSServices the allowed Services for HDS
     * @return String response
     * @throws IAMException
     */
    private static String getHDSStatusfromForms(User user, Set<String> allowedHDSServices) throws IAMException {
        // A null or empty set is an error here, not an empty result. getHDSStatus avoids it by
        // checking the map first, and sendSignedDocument by always passing one zid.
        if (allowedHDSServices != null && !allowedHDSServices.isEmpty()) {
            JSONArray zidArray = new JSONArray();
            for (String allowedHDSService : allowedHDSServices) {
                zidArray.put(allowedHDSService);
            }
            // Besides the zid list, the body names which form field holds each value. origin_id,
            // parent_id and parent_org_name point to the fields that postHDSForm fills with
            // primarayId, originId and orgName.
            JSONObject zids = new JSONObject();
            zids.put("zid", zidArray);
            zids.put("origin_id", "SingleLine5");
            zids.put("parent_id", "SingleLine6");
            zids.put("email", "Email");
            zids.put("parent_org_name", "SingleLine7");
            zids.put("action", "Dropdown");
            zids.put("description_message", "MultiLine1");
            // The per-country key uses the string from DPAUtil.getUserCountry as returned, without
            // changing its case.
            String url = AccountsConfiguration.getConfiguration("forms.hds." + DPAUtil.getUserCountry(user) + ".status.url", AccountsConfiguration.getConfiguration("forms.hds.default.status.url", "https://forms.example/formowner/form/DPAForEUregion/records/dpastatus"));
            String accessToken = DPAUtil.getDpaFormsAccessToken(true);
            // Returns null when no valid token is obtained. Callers treat a null or invalid string
            // as a failed fetch.
            if (Util.isValid(accessToken)) {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("accept", "application/json");
                return CSUtil.connectAndPost(url, 3000, zids.toString(), null, headers, DPAUtil.contentType);
            }
        } else {
            LOGGER.log(Level.WARNING,"Passed null for allowed HDS Services list : {0} ",allowedHDSServices);
            throw new IAMException(IAMException.IAMErrorCode.DPA500, "Allowed HDS Services are null/Empty ");
        }
        return null;
    }

    /**
     * This method is used to push or update the audit history in zoho forms
     *
     * @param zid        (String ZID)
     * @param user       (User)
     * @param requestId  (String request id)
     */
    private static void doHdsFormAudit(String zid, User user, String requestId) {
        // Best effort: each failure path only logs and returns. A failed audit write is therefore
        // neither thrown to sendSignedDocument nor undoes its email send.
        String auditUrl = AccountsConfiguration.getConfiguration("hds.audit.form.url", "https://forms.example/formowner/form/HGSAuditData/records");
        JSONObject data = new JSONObject();
        data.put("Email", user.getContactEmail());
        data.put("SingleLine", zid);
        // SingleLine1 gets the literal self, and SingleLine2 gets the request id passed in by
        // sendSignedDocument.
        data.put("SingleLine1", "self");
        data.put("SingleLine2", requestId);
        String countryCode = DPAUtil.getUserCountry(user);
        String country = SMSUtil.getISDCountryName(countryCode);
        // Same name-or-code fallback as in postHDSForm, but based on the user's own country.
        data.put("SingleLine3", Util.isValid(country) ? country : countryCode);
        String accessToken = DPAUtil.getDpaFormsAccessToken(true);
        if (Util.isValid(accessToken)) {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer " + accessToken);
            headers.put("accept", "application/json");
            String response = CSUtil.connectAndPost(auditUrl, 3000, data.toString(), null, headers, DPAUtil.contentType);
            if(!Util.isValid(response)) {
                LOGGER.log(Level.SEVERE,"Got null response from Zoho forms");
                return;
            }
            JSONObject result = new JSONObject(response);
            if (result.has("errors") || result.has("error")) {
                LOGGER.log(Level.SEVERE,"@@@Exception while connecting to zoho forms response from ZOHO Forms : {0}",result);
                return;
            }
            LOGGER.log(Level.INFO,"Updated Audit data in ZOHO forms and ZID : {0} and report_id : {1}",new Object[] {zid,requestId});
        } else {
            LOGGER.log(Level.SEVERE,"Invalid Access Token");
        }
    }

    /**
     * This method is used for sending the email and updating the audit entry in zoho forms
     *
     * @param zid (String ZID)
     * @param user (User)
     * @param reportId (String Report ID)
     */
    public static void sendSignedDocument(String zid, User user, String reportId) throws ICRESTException, IAMException {
        // The zid must be one of the orgs where the user holds a qualifying role. Otherwise the
        // else branch at the end throws UNAUTHORIZED.
        Map<String, JSONObject> orgDetails = getAllowedServiceOrgList(user, IAMUtil.getCurrentRequest());
        if(orgDetails != null && orgDetails.get(zid) != null) {
            // This token is used only for the signing call further down; getHDSStatusfromForms
            // fetches its own.
            String accessToken = DPAUtil.getDpaFormsAccessToken(true);
            Set<String> zids = new HashSet<>();
            zids.add(zid);
            // Status is fetched for this one zid only, so the first status row is the one checked
            // below.
            String response = getHDSStatusfromForms(user, zids);
            if(!Util.isValid(response)) {
                LOGGER.log(Level.SEVERE,"@@@Exception While fetching status from Zoho Forms got null response");
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                         .setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
                         .setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
                         .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
            JSONObject hdsStatus = new JSONObject(response);
            if (hdsStatus.has("errors") || hdsStatus.has("error")) {
                LOGGER.log(Level.SEVERE,"@@@Exception while connecting to zoho forms response from ZOHO Forms : {0}",response);
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                         .setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
                         .setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
                         .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
            // The completion and report id check below runs only when result is success.
            if ("success".equals(hdsStatus.optString("result"))) {
                JSONArray status = (JSONArray) hdsStatus.get("status");
                // Continues only when that row is COMPLETED and its req_id equals reportId. For
                // example, a COMPLETED row with a different req_id is rejected as access denied.
                // reportId must be non-null because equals is called on it.
                if ((!AccountsInternalConst.DPAStatus.COMPLETED.name()
                        .equals(status.getJSONObject(0).optString("status")))
                        || (!reportId.equals(status.getJSONObject(0).optString("req_id")))) {
                    LOGGER.log(Level.WARNING,"@@@Doesn't matched report_id with zoho forms report_id and resposnse from forms is {0} ",response);
                    throw new ICRESTException(ICRESTErrorCode.UNAUTHORIZED)
                            .setCustomErrorCode(IAMStatusCode.StatusCode.ACCESS_DENIED.getCode())
                            .setCustomErrorMessage(IAMStatusCode.StatusCode.ACCESS_DENIED.getMessage())
                            .addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.SIGNIN.RESTRICT.SIGNIN.HEADER"));
                }
            }
            // The report id goes into the URL path, so the URL ends with the report id followed by
            // /email.
            String signUrl = AccountsConfiguration.getConfiguration("hds.send.email.sign.url", "https://sign.example/api/v1/requests/") + reportId + "/email";
            JSONArray emailArray = new JSONArray();
            // The contact email is encoded and wrapped in a one-element JSON array, which is what
            // the email_id parameter carries.
            emailArray.put(Util.encode(user.getContactEmail()));
            String params = "email_id=" + emailArray;
            // With an invalid token, nothing is sent, no audit is written, and the method returns
            // without error.
            if (IAMUtil.isValid(accessToken)) {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("accept", "application/json");
                String signResponse = CSUtil.connectAndPost(signUrl, params, headers);
                if(!Util.isValid(signResponse)) {
                    LOGGER.log(Level.WARNING,"Got null response from ZOHO Sign");
                    throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                            .setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
                            .setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
                            .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
                }
                JSONObject json = new JSONObject(signResponse);
                // Only an explicit failure status fails the send; a response with no status field
                // passes.
                if (json.optString("status").equals("failure")) {
                    LOGGER.log(Level.WARNING,"@@@Exception while sending email message from Zoho Sign :{0}" , json.opt("status"));
                    throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                            .setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
                            .setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
                            .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
                }
                // The audit runs only after the signing service accepted the request, and its own
                // failures are not thrown.
                doHdsFormAudit(zid, user, reportId);
            }

        }else{
                LOGGER.log(Level.SEVERE,"@@@Exception While fetching status from Zoho Forms got null response");
                throw new ICRESTException(ICRESTErrorCode.UNAUTHORIZED).setCustomErrorCode(IAMStatusCode.StatusCode.ACCESS_DENIED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ACCESS_DENIED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.SIGNIN.RESTRICT.SIGNIN.HEADER"));
        }
    }

    /**
     * Fills countryCodes once per process, locking on the list itself. The second flag check
     * inside the lock stops a thread that waited for the lock from loading the file again.
     */
    public static void loadHDSCountryCodes() {
        if (!isCountryCodesinited) {
            synchronized (countryCodes) {
                if (!isCountryCodesinited) {
                    String ymlFilePath = Main.getIAMPath() + "/locale/hds_countries.yml";
                    LOGGER.info("@@@@@@ Gonna initialize HDS Country details file @@@@@@");
                    Map<String, String> countryDCMap = null;
                    try (FileInputStream fis = new FileInputStream(ymlFilePath)) {
                        Yaml yaml = new Yaml();
                        // SnakeYAML returns the top-level mapping as a Map; this assignment
                        // expects every value to be a string of codes.
                        countryDCMap = yaml.load(fis);

                    } catch (Exception ex) {
                        LOGGER.log(Level.SEVERE, "Exception while initializing Country details file", ex);
                        // A read failure surfaces as a RuntimeException in whichever public method
                        // triggered the load, and the flag stays false.
                        throw new RuntimeException("Exception while initializing Country details file");
                    }

                    // each entry maps a DC to a comma separated list of country codes
                    Iterator<String> iterator = countryDCMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        String dc = iterator.next();
                        String countryCodesInFile = countryDCMap.get(dc);
                        List<String> tempCountryCodesList = null;
                        // Blank values are skipped. For example, the value FR,DE adds FR and DE.
                        // Codes are not trimmed, so a space after a comma stays part of the code.
                        String[] countryCodesArray = IAMUtil.isValid(countryCodesInFile) ? countryCodesInFile.split(",") : null;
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
     * This method is used to fetch the HDS applicable countries with display name
     * @param langCode (String languageCode)
     * @return List<CountryDetails>
     */
    public static List<CountryDetails> getHDSCountries(String langCode) {
        // Loads the code list on first use.
        if (!isCountryCodesinited) {
            loadHDSCountryCodes();
        }
        List<CountryDetails> constructCountry = new ArrayList<CountryDetails>();
        // Each code is lowercased to look it up in the locale's detail map, and the results keep
        // the file's order, including repeats.
        Map<String, CountryDetails> countryDetailsMap = IAMGeoDetails.getInstance(langCode).getCountryDetailsMap();
        for (String countryCode : countryCodes) {
            constructCountry.add(countryDetailsMap.get(countryCode.toLowerCase()));
        }
        return constructCountry;
    }

    /**
     * This Method is used to check whether passed country in the applicable HDS Region or not
     * @param userCountry (String countryCode)
     * @return boolean(true/false)
     */
    public static boolean isUserCountryAppliableToHDS(String userCountry) {
        if (!isCountryCodesinited) {
            loadHDSCountryCodes();
        }
        // The input is uppercased but the stored codes are not, so only uppercase codes in the
        // file can match. For example, fr matches a file entry FR but never an entry fr.
        return IAMUtil.isValid(userCountry) && countryCodes.contains(userCountry.toUpperCase());
    }

    /**
     * This method is used to check whether HDS applicable to the current user or not?
     * It depends on user country and user creator organizations roles
     *
     * @param user (Curent user)
     * @return boolean true or false
     */
    public static boolean isHDSApplicableToUser(User user){
        try {
            // Applies the same two checks as getHDSStatus, country first, so users outside the
            // list skip the org lookup. An IAMException from the lookup yields false instead of
            // propagating.
            if(!isUserCountryAppliableToHDS(DPAUtil.getUserCountry(user))){
                return false;
            }
            Map<String, JSONObject> map = getAllowedServiceOrgList(user, IAMUtil.getCurrentRequest());
            // A non-null lookup result is cached on the request, so getHDSStatus and
            // sendSignedDocument reuse it later in the same request.
            return map != null && !map.isEmpty();
        }catch (IAMException e){
            LOGGER.log(Level.SEVERE,"Exception while fetching allowed Service Org List ",e);
            return false;
        }
    }
}

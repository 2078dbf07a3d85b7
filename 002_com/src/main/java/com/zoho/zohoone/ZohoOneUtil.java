/*
 * Routes internal handler requests that arrive at two fixed URIs. ZD library requests go straight
 * to ZDLibraryRequestProcessor. Handler requests are parsed from a JSON `data` parameter, checked
 * (private source IP, enum action and operation, an encrypted time-limited user key, optional
 * encrypted request properties) and dispatched by module to the integration, client-portal or
 * default request processor. The org, user and response representation of the request sit in three
 * thread-locals that handleRequest fills and resets in its finally block, so getters such as
 * getCurrentZohoOneUser and isUserAllowed see them only while that thread handles the request.
 * Redis message handlers drop cache entries, and the lookup helpers try request and ticket data
 * before calling IAM.
 */
package com.zoho.zohoone;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.filter.IAMFilterConfigurations;
import com.adventnet.iam.security.ActionRule;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AuthHeaderManager;
import com.zoho.accounts.Credential;
import com.zoho.accounts.messaging.RedisMessageHandle;
import com.zoho.resource.RedisMessageProto;
import com.zoho.resource.ResourceException;
import com.zoho.zohoone.vo.ZODErrorObject;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.vo.ZohoOneOrg;
import com.zoho.zohoone.vo.ZohoOneUser;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZohoOneUtil {

	private static final Logger LOGGER = Logger.getLogger(ZohoOneUtil.class.getName());

	/**
	 * Both URIs are matched by exact, case-sensitive equality, so a trailing slash or a different
	 * case is not routed here; a null uri throws NullPointerException in the checks below.
	 */
	public static final String ZOHO_ONE_REQUEST_URI = "/_zohoone_/zohandler";
	public static final String ZD_LIBRARY_REQUEST_URI = "/zdlibrary/handler";

	/**
	 * These hold the org, user and response representation of the request running on this thread;
	 * clearThreadLocalCache resets all three so a pooled thread does not carry them into its next
	 * request.
	 */
	private static final ThreadLocal<ZohoOneOrg> CURRENT_ZOHO_ONE_ORG_CACHE = new ThreadLocal<>();
	private static final ThreadLocal<ZohoOneUser> CURRENT_ZOHO_ONE_USER_CACHE = new ThreadLocal<>();
	private static final ThreadLocal<ZohoOneRepresentation> CURRENT_ZOHO_ONE_REPRESENTATION_CACHE = new ThreadLocal<>();

	/**
	 * Created lazily on first use from the class the first ZohoOneHandler reports, then reused on
	 * every later call whatever handler is passed.
	 */
	private static ZOIntegrationHandler zoIntegHandler = null;
	private static ZOClientPortalHandler zoClientPortalHandler = null;

	/**
	 * Allowed gap, in milliseconds, between the timestamp inside the decrypted zskey and the
	 * server clock: 360000 ms is six minutes, in either direction, because the gap is taken as an
	 * absolute value.
	 */
	public static final long SEC_KEY_EXPIRY_TIME = 360000;
	/**
	 * Key label passed to CryptoUtil.decrypt for both the user zskey and the req_props value.
	 */
	public static final String SECRET_KEY_ZOHANDLER_LABEL = "zohandler_secret";

	public static boolean isZohoOneRequest(String uri) {
		return uri.equals(ZOHO_ONE_REQUEST_URI);
	}

	public static boolean isZDLibraryRequest(String uri) {
		return uri.equals(ZD_LIBRARY_REQUEST_URI);
	}

	/**
	 * Returns false only when the URI is neither handler URI, or when zoHandler is null, so the
	 * caller carries on with its own processing. Every other path returns true: the ZD library
	 * hand-off, the empty-data 400, success, and every failure, where the representation's status
	 * code is set to 500 and an error body is written.
	 */
	public static boolean handleRequest(HttpServletRequest request, HttpServletResponse response, int orgType, ZohoOneHandler zoHandler, String uri, ActionRule rule) {

		// The header is added before any routing, so it also applies to ZD library requests and to
		// URIs this method then declines.
		if (request != null && IAMUtil.isValid(request.getParameter("canAddOACHeader")) && request.getParameter("canAddOACHeader").equals("true")) {
			response.setHeader("origin-agent-cluster", "?1");
		}

		// ZD library requests are handed off before any of the checks below, and that processor
		// writes the response.
		if (isZDLibraryRequest(uri)) {
			LOGGER.log(Level.FINE, "Gonna handle ZDLibrary Request : {0}", uri);

			ZDLibraryRequestProcessor.processZDLibraryRequest(request, response);

			return true;
		}

		if (!isZohoOneRequest(uri)) {
			return false;
		}

		if (zoHandler == null) {
			LOGGER.fine("ZohoOneHandler is not configured");
			return false;
		}

		// The representation is created and stored in the thread-local before parsing, so it
		// exists for the catch block even when parsing fails, and getZohoOneRepresentation can
		// reach it while the request runs.
		ZohoOneRepresentation zohoOneRepresentation = new ZohoOneRepresentation();

		setZohoOneRepresentation(zohoOneRepresentation);

		ZohoOneURI zoURI = null;

		// isNew is set only after zoURI is built, so a failure before that point is reported in
		// the legacy error-code form even if is_new was sent, and zoURI is non-null whenever the
		// catch block uses the new form.
		boolean isNew = false;

		try {
			// A missing or unparsable data parameter throws here and is reported as UNKNOWN_ERROR.
			JSONObject jsonData = new JSONObject(request.getParameter("data"));

			// The source-address check runs after parsing, so a rejected payload appears in the
			// log; the IOException it throws is reported as UNKNOWN_ERROR.
			if (!IAMUtil.isPrivateIP(request.getRemoteAddr())) {
				LOGGER.log(Level.WARNING, "IP {0} not allowed for the invocation {1}", new Object[]{request.getRemoteAddr(), jsonData});
				throw new IOException("IP not allowed for this invocation.");
			}

			final String moduleStr = request.getParameter("module");
			// module is optional and defaults to ZOHANDLER; matching ignores case, so
			// "integhandler" selects INTEGHANDLER. An unknown name makes valueOf throw, which is
			// reported as UNKNOWN_ERROR, not UNSUPPORTED_OPERATION.
			Module module = moduleStr != null ? Module.valueOf(moduleStr.toUpperCase()) : Module.ZOHANDLER;

			JSONObject data = jsonData.optJSONObject("data");
			// An inner data object that is present but empty, such as {"data":{}}, ends the
			// request with HTTP 400 and no body, while an absent one is allowed; the finally block
			// still runs on this return.
			if (data != null && data.length() < 1) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return true;
			}

			Action action = null;
			Operation operation = null;

			try {
				// A missing action and an unknown action both fail valueOf and become
				// UNSUPPORTED_OPERATION; matching ignores case through toUpperCase.
				action = Action.valueOf(jsonData.optString("action").toUpperCase());
			}
			catch (Exception e) {
				LOGGER.log(Level.WARNING, "Unsupported `action` : {0}", jsonData.optString("action"));
				throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION, e);
			}

			try {
				operation = Operation.valueOf(jsonData.optString("operation").toUpperCase());
			}
			catch (Exception e) {
				LOGGER.log(Level.WARNING, "Unsupported `Operation` : {0}", jsonData.optString("operation"));
				throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION, e);
			}

			// This first value comes from the action and operation pair; an accepted unauth_call
			// in req_props can turn it off further down.
			boolean isAuthRequired = ZohoOneRequestProcessor.isAuthenticationRequired(action, operation);

			long zid = -1;
			// zid stays -1 when absent, and -1 is the marker that the module dispatch and
			// isUserAllowed test for; a non-numeric value makes parseLong throw, which is reported
			// as UNKNOWN_ERROR.
			if (jsonData.has("zid")) {
				zid = Long.parseLong(jsonData.optString("zid"));
			}

			// The handler may replace the caller's orgType depending on zid, and the processors
			// receive the replaced value.
			orgType = zoHandler.getServiceOrgType(orgType, zid);

			User currentUser = IAMUtil.getCurrentActualUser();

			ZohoOneOrg currentZOOrg = null;
			ZohoOneUser zoUser = null;
			// The org is put in the thread-local at once, so later steps and
			// getOneHandlerRequestBundleOrg can read it during the request.
			if (jsonData.has("org")) {
				currentZOOrg = new ZohoOneOrg(jsonData.optJSONObject("org"));

				setCurrentZohoOneOrg(currentZOOrg);
			}

			// A current_user is honoured only together with an org, because its zskey is compared
			// with the org id.
			if (currentZOOrg != null && jsonData.has("current_user")) {
				JSONObject userJson = jsonData.optJSONObject("current_user");

				zoUser = new ZohoOneUser(userJson);

				// The decrypted zskey holds colon-separated fields in the order time, orgId, zuid,
				// role; with fewer than four fields the array index throws and the request fails
				// as UNKNOWN_ERROR.
				String zsKey = CryptoUtil.decrypt(SECRET_KEY_ZOHANDLER_LABEL, (String) zoUser.getProperty("zskey"));
				String[] zsKeyArr = zsKey.split(":");
				long secTime = IAMUtil.getLong(zsKeyArr[0]);
				long orgId = IAMUtil.getLong(zsKeyArr[1]);
				long zuid = IAMUtil.getLong(zsKeyArr[2]);
				int userRole = IAMUtil.getInt(zsKeyArr[3]);

				// Each decrypted field must equal the same value in the plain user and org JSON.
				// Because && binds tighter than ||, the last clause reads (isAuthRequired &&
				// logged-in zuid differs), so the logged-in user must match only when
				// authentication is required.
				if (zuid != zoUser.getZuid() || userRole != zoUser.getUserRole()
						|| orgId != currentZOOrg.getOrgId()
						|| isAuthRequired && currentUser.getZUID() != zoUser.getZuid()) {
					LOGGER.log(Level.WARNING, "Invalid Request Data. User JSON : {0}, ZSKey : {1}", new Object[]{userJson, zsKey});
					throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_ZSKEY);
				}

				// For example, a key time 1,000 ms away from the server clock gives a gap of 1,000
				// and passes, while a gap of 400,000 ms, ahead or behind, exceeds 360000 and fails
				// with ZSKEY_EXPIRED.
				long diffTime = Math.abs(System.currentTimeMillis() - secTime);
				if (diffTime > SEC_KEY_EXPIRY_TIME) {
					LOGGER.log(Level.WARNING, "Invalid ZSKey expired. Diff Time : {0}, ZSKey : {1}", new Object[]{diffTime, zsKey});
					throw new ZohoOneException(ZohoOneException.ErrorCode.ZSKEY_EXPIRED);
				}

				// The user is stored only after both checks pass, so getCurrentZohoOneUser stays
				// null for requests without a verified key.
				setCurrentZohoOneUser(zoUser);
			}

			// zoURI collects params, resource objects and errors, and the catch block uses it to
			// build the new-format error response.
			zoURI = new ZohoOneURI(request);

			if (data != null && data.has("params")) {
				JSONObject paramsJson = data.optJSONObject("params");

				zoURI.setParams(paramsJson);
			}

			// is_new selects the error response format in the catch block; when absent it is
			// false.
			isNew = jsonData.optBoolean("is_new");

			// Resource objects are built only for actions that declare a resource or are custom,
			// and ACCOUNT_INFO is the only custom one. The resource type comes from resource_name
			// in the request, not from action.getResource(); a new-format custom action without a
			// name falls back to RESOURCE_OBJECT.
			if (action.getResource() != null || action.isCustom) {
				String resourceName = jsonData.has("resource_name") ? jsonData.getString("resource_name") : null;
				ZODUtil.ZODResource resource = resourceName == null ? null : ZODUtil.ZODResource._getInstanceOf(resourceName);

				if (isNew && action.isCustom && resource == null) {
					resource = ZODUtil.ZODResource.RESOURCE_OBJECT;
				}

				if (resource != null) {
					zoURI.setResourceType(resource);
				}

				// resources may be a single object or an array. Each element goes to the resource
				// class's public JSONObject constructor, found by reflection, and values of any
				// other type are ignored. A single object is skipped when no resource type was
				// resolved.
				if (jsonData.has("resources")) {
					Object resourceObject = jsonData.opt("resources");
					if (resourceObject != null && resourceObject instanceof JSONObject) {
						if (resource != null) {
							ZODResourceObject resourceObj = (ZODResourceObject) ZODUtil.getClass(resource.getResourceClass().getTypeName()).getConstructor(JSONObject.class).newInstance((JSONObject) resourceObject);

							zoURI.addRequestData(resourceObj);
						}
					}
					else if (resourceObject != null && resourceObject instanceof JSONArray) {
						JSONArray resourcesArr = (JSONArray) resourceObject;
						// The constructor is looked up once and reused for every array element.
						Constructor constructor = ZODUtil.getClass(resource.getResourceClass().getTypeName()).getConstructor(JSONObject.class);
						for (int i = 0; i < resourcesArr.length(); i++) {
							JSONObject resourceObjJSON = resourcesArr.optJSONObject(i);
							ZODResourceObject resourceObj = (ZODResourceObject) constructor.newInstance(resourceObjJSON);

							zoURI.addRequestData(resourceObj);
						}
					}
				}
			}

			JSONObject reqProps = null;
			// req_props is decrypted with the same label as the zskey; a null or empty result
			// leaves reqProps null, which skips the unauth_call handling.
			if (jsonData.has("req_props")) {
				String requestProperties = CryptoUtil.decrypt(SECRET_KEY_ZOHANDLER_LABEL, jsonData.optString("req_props"));

				if (requestProperties != null && !requestProperties.isEmpty()) {
					reqProps = new JSONObject(requestProperties);
				}
			}

			if (reqProps != null) {
				// An unauth_call is accepted only when the handler's map lists this exact action
				// and operation. For example, an entry MEMBER -> [READ] allows MEMBER/READ but
				// rejects MEMBER/UPDATE as UNAUTHORIZED. It also requires that no user is logged
				// in, and it clears the authentication requirement passed to the processors.
				boolean isUnauthCall = reqProps.has("unauth_call") ? reqProps.optBoolean("unauth_call") : false;
				if (isUnauthCall) {
					Map<Action, List<Operation>> actionMap = zoHandler.getUnauthCallActions();
					List<Operation> operationList = actionMap != null ? actionMap.get(action) : null;
					if (operationList == null || !operationList.contains(operation)) {
						throw new ZohoOneException(ZohoOneException.ErrorCode.UNAUTHORIZED);
					}

					isAuthRequired = false;

					if (currentUser != null) {
						throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
					}
				}
			}

			// This is the last authentication gate, and it runs after an accepted unauth_call may
			// have cleared isAuthRequired.
			if (currentUser == null && isAuthRequired) {
				throw new ZohoOneException(ZohoOneException.ErrorCode.UNAUTHORIZED);
			}

			Object responseData = null;
			switch (module) {
				case INTEGHANDLER:
					// Integration requests need a zid, except for INTEGRATION_SERVICE_DETAILS.
					if (zid == -1 && action != Action.INTEGRATION_SERVICE_DETAILS) {
						throw new ZohoOneException(ZohoOneException.ErrorCode.UNAUTHORIZED);
					}

					ZOIntegrationHandler zoIntegHandler = getIntegrationHandler(zoHandler);
					responseData = ZOIntegrationRequestProcessor.processZohoOneRequest(zoURI, zoIntegHandler, zoHandler, request, response, zid, orgType, rule, action, operation, jsonData, isAuthRequired);
					break;

				case CLIENT_PORTAL_HANDLER:
					ZOClientPortalHandler zoClientPortalHandler = getClientPortalHandler(zoHandler);
					if (zoClientPortalHandler == null) {
						LOGGER.log(Level.SEVERE, "Step 1: failed. Unable to get ZOClientPortalHandler from ZohoOneHandler. Implement the method getClientPortalHandlerClass() in ZohoOneHandler");
						throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
					}
					responseData = ZohoOneRequestProcessor.processZohoOneRequest(zoURI, zoHandler, zoClientPortalHandler, request, response, zid, orgType, rule, action, operation, jsonData, isAuthRequired);
					break;

				default:
					// The default module is processed without a client-portal handler.
					responseData = ZohoOneRequestProcessor.processZohoOneRequest(zoURI, zoHandler, null, request, response, zid, orgType, rule, action, operation, jsonData, isAuthRequired);
			}

			//Output response
			boolean result = false;
			// The processor's result is converted as follows: a Long replaces zid in the response
			// and sets result true; a Boolean becomes the result flag; JSON becomes the data; null
			// leaves result false with no data; any other type is an error.
			if (responseData != null) {
				if (responseData instanceof Long) {
					zid = (Long) responseData;
					result = true;
				}
				else if (responseData instanceof Boolean) {
					result = (Boolean) responseData;
				}
				else if (responseData instanceof JSONObject || responseData instanceof JSONArray) {
					zohoOneRepresentation.setData(responseData);
					result = true;
				}
				else {
					LOGGER.log(Level.WARNING, "Only Long, Boolean, JSONObject and JSONArray types can be returned. Unsupported Type : {0}", responseData.getClass().getName());
					throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
				}
			}

			// Return Success Response
			zohoOneRepresentation.setStatusCode(HttpServletResponse.SC_OK);
			zohoOneRepresentation.setResult(result);
			// zid is sent as a string, so "-1" is sent when the request had none and the processor
			// returned no Long.
			zohoOneRepresentation.setZID(String.valueOf(zid));

			// The HTTP status is not set here; success and failure are told apart by the
			// representation's fields.
			writeResponse(response, zohoOneRepresentation.toJSONObject());

		}
		catch (Exception ex) {
			// Every failure, including parse errors and the checks above, ends here and still
			// returns true, so the caller must not process the request further.
			LOGGER.log(Level.WARNING, null, ex);
			try {
				zohoOneRepresentation.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

				if (ex instanceof ZohoOneException) {
					ZohoOneException zex = (ZohoOneException) ex;

					// New-format errors are appended to the errors already in zoURI and sent as
					// its response; legacy errors go into the error code, message and custom code
					// fields.
					if (isNew) {
						zoURI.addErrorObject(zex.toErrorObject());
						zohoOneRepresentation.setData(zoURI.getResponse());
					}
					else {
						zohoOneRepresentation.setErrorCode(zex.getErrorCode().name());

						if (zex.getErrorMessage() != null) {
							zohoOneRepresentation.setErrorMessage(zex.getErrorMessage());
						}

						if (zex.getCustomErrorCode() != null) {
							zohoOneRepresentation.setCustomErrorCode(zex.getCustomErrorCode());
						}
					}
				}
				else {
					if (isNew) {
						ZODErrorObject errorObject = new ZODErrorObject(ZohoOneException.ErrorCode.UNKNOWN_ERROR);
						// For an unexpected exception in the new format, the collected errors are
						// replaced by a single UNKNOWN_ERROR, and any resource objects gathered so
						// far are dropped.
						zoURI.setErrorObjects(Arrays.asList(errorObject)).setResourceObjects(null);

						zohoOneRepresentation.setData(zoURI.getResponse());
					}
					else {
						zohoOneRepresentation.setErrorCode(ZohoOneException.ErrorCode.UNKNOWN_ERROR.name());
					}
				}

				writeResponse(response, zohoOneRepresentation.toJSONObject());
			}
			catch (Exception e) {
				LOGGER.log(Level.WARNING, null, e);
			}

			return true;
		}
		finally {
			// This runs on every exit from the try, including the early 400 return, so the three
			// thread-locals are reset before the thread serves another request.
			clearThreadLocalCache();
		}

		return true;
	}

	public static void writeResponse(HttpServletResponse response, JSONObject json) throws IOException {
		// The content type is set before getWriter so that the UTF-8 charset applies to the
		// writer; println adds a line terminator after the JSON.
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().println(json.toString());
	}

	/**
	 * Builds the integration handler on first use from the class that zoHandler reports, and keeps
	 * it in the static field. Any failure, including a missing class, comes out of the catch block
	 * as a ZohoOneException with UNKNOWN_ERROR.
	 */
	public static ZOIntegrationHandler getIntegrationHandler(ZohoOneHandler zoHandler) throws ZohoOneException {
		try {
			if (zoIntegHandler == null) {
				Class<ZOIntegrationHandler> integrationHandlerClass = (Class<ZOIntegrationHandler>) zoHandler.getIntegrationHandlerClass();
				if (integrationHandlerClass == null) {
					throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
				}

				zoIntegHandler = integrationHandlerClass.newInstance();
			}

			return zoIntegHandler;
		}
		catch (Exception ex) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
		}
	}

	/**
	 * Follows the same lazy single-instance pattern as getIntegrationHandler, for the
	 * client-portal handler class.
	 */
	public static ZOClientPortalHandler getClientPortalHandler(ZohoOneHandler zoHandler) throws ZohoOneException {
		try {
			if (zoClientPortalHandler == null) {
				Class<ZOClientPortalHandler> clientPortalHandlerClass = (Class<ZOClientPortalHandler>) zoHandler.getClientPortalHandlerClass();
				if (clientPortalHandlerClass == null) {
					throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
				}

				zoClientPortalHandler = clientPortalHandlerClass.newInstance();
			}

			return zoClientPortalHandler;
		}
		catch (Exception ex) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
		}
	}

	/**
	 * handleRequest calls this from finally; it sets each value to null.
	 */
	public static void clearThreadLocalCache() {
		CURRENT_ZOHO_ONE_ORG_CACHE.set(null);
		CURRENT_ZOHO_ONE_USER_CACHE.set(null);
		CURRENT_ZOHO_ONE_REPRESENTATION_CACHE.set(null);
	}

	public static void setCurrentZohoOneOrg(ZohoOneOrg org) {
		CURRENT_ZOHO_ONE_ORG_CACHE.set(org);
	}

	public static void setCurrentZohoOneUser(ZohoOneUser zoUser) {
		CURRENT_ZOHO_ONE_USER_CACHE.set(zoUser);
	}

	public static void setZohoOneRepresentation(ZohoOneRepresentation zohoOneRepresentation) {
		CURRENT_ZOHO_ONE_REPRESENTATION_CACHE.set(zohoOneRepresentation);
	}

	public static ZohoOneRepresentation getZohoOneRepresentation() {
		return CURRENT_ZOHO_ONE_REPRESENTATION_CACHE.get();
	}

	/**
	 * Decides in the steps named in the log messages. Step 1: an admin user, or isAllowNonAdmin,
	 * passes. Step 2: with isAllowServiceAdmin and a zid, zoHandler decides whether the user is a
	 * service admin. Step 3: when allowed and a zid is given, the zid must belong to zoOrg. Step
	 * 4: a user still denied may pass through the integration handler. The current user must be
	 * set, which needs a request with a verified zskey.
	 */
	public static boolean isUserAllowed(ZohoOneHandler zoHandler, ZOIntegrationHandler integHandler, ZOClientPortalHandler zoClientPortalHandler, ZohoOneOrg zoOrg, Module module, int orgType, long zid, boolean isAllowNonAdmin, boolean isAllowServiceAdmin, boolean isAllowIntegModule) throws IAMException, ZohoOneException, ResourceException {
		ZohoOneUser zoUser = getCurrentZohoOneUser();

		boolean isAllowed = (zoUser.isSuperAdminOrAdmin()) || isAllowNonAdmin;
		if (isAllowServiceAdmin && !isAllowed && zid != -1) {
			isAllowed = zoHandler.isServiceAdmin(zid, zoUser.getZuid());
			if (!isAllowed) {
				LOGGER.log(Level.WARNING, "Step 2: Failed. Non Admin users trying to perform action. ZID : {0}, ZUID : {1}", new Object[]{zid, zoUser.getZuid()});
			}
		}

		// With zid -1 the ownership check is skipped and the earlier result stands. For example, a
		// zid whose bundle id is 42 is allowed for an org whose id or bundle id is 42, and denied
		// when both lookups give -1.
		if (isAllowed && zid != -1) {
			long associatedZaaid = -1;
			long bundleID = zoHandler.getBundleID(zid);

			if (bundleID != -1) {
				associatedZaaid = bundleID;
			}
			else {
				associatedZaaid = getAssociatedZaaid(zoOrg, orgType, zid);
			}

			isAllowed = associatedZaaid != -1 && (zoOrg.getOrgId() == associatedZaaid || zoOrg.getBundleId() == associatedZaaid);
			if (!isAllowed) {
				LOGGER.log(Level.WARNING, "Step 3: Failed. ZID is not assoicated with the user''s Org. ZID : {0}, Migrated ZAID : {1}", new Object[]{zid, associatedZaaid});
			}
		}

		// Step 4 can grant access even when step 3 denied it because the zid was not in the org.
		if (!isAllowed && integHandler != null && zid != -1 && isAllowIntegModule) {
			isAllowed = integHandler.isAllowedIntegrationModule(zid, zoUser.getZuid());
			if (!isAllowed) {
				LOGGER.log(Level.WARNING, "Step 4: Failed. Unauthorized users trying to perform integration related actions. ZID : {0}, ZUID : {1}", new Object[]{zid, zoUser.getZuid()});
			}
		}

		return isAllowed;
	}

	/**
	 * Maps zid to the zaaid that owns it: the directory zaaid when zoOrg is a directory, otherwise
	 * the parent zaaid, read with ignoreCache true so that thread-local entries holding -1 are
	 * fetched again. For an app-account org type with no AppAccount, a zid that is an existing
	 * non-group user counts as belonging to zoOrg itself. -1 means not found.
	 */
	private static long getAssociatedZaaid(ZohoOneOrg zoOrg, int orgType, long zid) throws ZohoOneException, IAMException {
		// get Org Details
		long associatedZaaid = -1;

		//Get ServiceOrg or AppAccount Details

		if (!AccountsConstants.OrgType.isAppAccountType(orgType)) {
			ServiceOrg serviceOrg = getServiceOrg(orgType, zid, true);

			if (serviceOrg != null) {
				associatedZaaid = zoOrg.isDirectory() ? serviceOrg.getDirectoryZaaid() : serviceOrg.getParentZaaid();
			}
		}
		else {
			AppAccount aa = getAppAccount(orgType, zid, true);

			if (aa != null) {
				associatedZaaid = zoOrg.isDirectory() ? aa.getDirectoryZaaid() : aa.getParentZaaid();
			}
			else {
				LOGGER.log(Level.FINE, "ZID ({0}) is not an AppAccount or ServiceOrg. It could be Admin ZUID of ZReports service", zid);

				User zidUser = IAMProxy._getIAMInstance().getUserAPI().getUser(zid);

				if (zidUser != null && !zidUser.isGroup()) {
					associatedZaaid = zoOrg.getOrgId();
				}
			}
		}

		return associatedZaaid;
	}

	/**
	 * The message is a comma-separated list of zaaids with spaces trimmed; entries that
	 * IAMUtil.getLong maps to -1 are skipped, and any exception is logged, not rethrown.
	 */
	@RedisMessageHandle
	public static void handleZohoOneOrgCache(RedisMessageProto.IAMNotification notification) {
		try {
			String message = notification.getMessage();
			String[] arr = message.split(",");

			LOGGER.log(Level.FINE, "Gonna clear cache for ZAAIDs : {0}", message);

			for (String zaaidStr : arr) {
				long zaaid = IAMUtil.getLong(zaaidStr.trim());

				if (zaaid != -1) {
					ZohoOneAPIUtil.removeFromZohoOneOrgCache(zaaid);
				}
			}
		}
		catch (Exception ex) {
			LOGGER.log(Level.WARNING, null, ex);
		}
	}

	/**
	 * Each comma-separated key is orgId_zuid or just orgId, so "5_7" clears org 5 for user 7; with
	 * no zuid part, null is passed to IAMUtil.getLong.
	 */
	@RedisMessageHandle
	public static void handleUnifiedUICache(RedisMessageProto.IAMNotification notification) {
		try {
			String message = notification.getMessage();
			String[] arr = message.split(",");

			for (String cacheKey : arr) {
				String[] cacheArr = cacheKey.split("_");
				String orgId = cacheArr[0];
				String zuid = cacheArr.length > 1 ? cacheArr[1] : null;

				LOGGER.log(Level.FINE, "Gonna clear UnifiedUI cache for the org OrgID : {0} ZUID : {1}", new Object[]{orgId, zuid});

				ZohoOneAPIUtil.removeUnifiedUICache(IAMUtil.getLong(orgId), IAMUtil.getLong(zuid));
			}
		}
		catch (Exception ex) {
			LOGGER.log(Level.WARNING, null, ex);
		}
	}

	/**
	 * Instead of removing the entry, this sets expire_time to -1 on the JSONObject that
	 * getSystemProperties returns for the app name in the message; unlike the two handlers above,
	 * it lets exceptions propagate.
	 */
	@RedisMessageHandle
	public static void handleSystemPropertiesCache(RedisMessageProto.IAMNotification notification) throws ZohoOneException {
		String appName = notification.getMessage();

		JSONObject systemProperties = ZohoOneAPIUtil.getSystemProperties(appName);
		if (systemProperties != null) {
			systemProperties.put("expire_time", -1l);
		}
	}

	/**
	 * This public form accepts an entry found in request or ticket data even when its parent or
	 * directory zaaid is -1.
	 */
	public static AppAccount getAppAccount(int orgType, long zaaid) throws ZohoOneException {
		return getAppAccount(orgType, zaaid, false);
	}

	/**
	 * Tries the request's current AppAccount first (matched by zaaid only, not by type), then the
	 * AppAccounts in the ticket credential, then IAM. With ignoreCache, a hit whose parent or
	 * directory zaaid is -1 is discarded and IAM is asked. zaaid -1 returns null, and any failure
	 * becomes UNKNOWN_ERROR.
	 */
	private static AppAccount getAppAccount(int type, long zaaid, boolean ignoreCache) throws ZohoOneException {
		try {
			if (zaaid == -1) {
				return null;
			}

			AppAccount returnAA = null;

			AppAccount currentAppAccount = IAMUtil.getCurrentAppAccount();
			if (currentAppAccount != null && IAMUtil.getLong(currentAppAccount.getZaaid()) == zaaid) {
				LOGGER.log(Level.FINE, "Returning AppAccount from CurrentAppAccount  thread local. ZAAID : {0}", zaaid);
				returnAA = currentAppAccount;
			}
			else if (IAMUtil.getCurrentActualUser() != null && IAMUtil.getCurrentActualUser() instanceof Ticket) {
				Credential credential = AuthHeaderManager.getAppAccountDetails(type, IAMUtil.getCurrentTicket(), IAMUtil.getCurrentTokenType(), IAMUtil.getCurrentActualUser().getZUID());
				AppAccount[] aas = credential != null ? credential.getAppAccounts() : null;

				if (aas != null) {
					for (AppAccount aa : aas) {
						if (aa.getZAAID() == zaaid) {
							LOGGER.log(Level.FINE, "Returning AppAccount from all AppAccounts thread local. ZAAID : {0}", zaaid);
							returnAA = aa;
							break;
						}
					}
				}
			}

			if (ignoreCache && returnAA != null && (returnAA.getParentZaaid() == -1 || returnAA.getDirectoryZaaid() == -1)) {
				LOGGER.log(Level.FINE, "Ignoring TicketManager cache as `-1` present in AppAccount.ParentZaaid");
				returnAA = null;
			}
			if (returnAA != null) {
				return returnAA;
			}

			LOGGER.log(Level.FINE, "Returning AppAccount from IAM. ZSOID : {0}", zaaid);

			return IAMProxy._getIAMInstance().getAppAccountVOAPI().getAppAccount(type, zaaid);
		}
		catch (Exception ex) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
		}
	}

	/**
	 * A stored org is returned only when it is not a directory. Otherwise the org is built from
	 * the request's AppAccount, or its ServiceOrg when there is none, and null is returned when
	 * neither gives a zaaid.
	 */
	public static ZohoOneOrg getCurrentZohoOneOrg() throws Exception {
		if (CURRENT_ZOHO_ONE_ORG_CACHE.get() != null && !CURRENT_ZOHO_ONE_ORG_CACHE.get().isDirectory()) {
			return CURRENT_ZOHO_ONE_ORG_CACHE.get();
		}

		int orgType = -1;
		long zaaid = -1;

		AppAccount aa = IAMUtil.getCurrentAppAccount();
		ServiceOrg sorg = IAMUtil.getCurrentServiceOrg();

		if (aa != null) {
			orgType = aa.getOrgType();
			zaaid = aa.getZAAID();
		}
		else if (sorg != null) {
			orgType = sorg.getOrgType();
			zaaid = sorg.getZSOID();
		}

		if (zaaid == -1) {
			return null;
		}

		return ZohoOneAPIUtil.getZohoOneOrg(orgType, zaaid);
	}

	/**
	 * This is null unless handleRequest verified a current_user zskey on this thread.
	 */
	public static ZohoOneUser getCurrentZohoOneUser() {
		return CURRENT_ZOHO_ONE_USER_CACHE.get();
	}

	public static ServiceOrg getServiceOrg(int orgType, long zsoid) throws ZohoOneException {
		return getServiceOrg(orgType, zsoid, false);
	}

	/**
	 * Uses the same order as getAppAccount, but matches org type as well as id and skips the
	 * ticket lookup for client-portal users.
	 */
	private static ServiceOrg getServiceOrg(int orgType, long zsoid, boolean ignoreCache) throws ZohoOneException {
		try {
			if (zsoid == -1) {
				return null;
			}

			ServiceOrg returnSOrg = null;

			ServiceOrg currentServiceOrg = IAMUtil.getCurrentServiceOrg();
			if (currentServiceOrg != null && currentServiceOrg.getOrgType() == orgType && currentServiceOrg.getZSOID() == zsoid) {
				LOGGER.log(Level.FINE, "Returning ServiceOrg from CurrentServiceOrg thread local. ZSOID : {0}", zsoid);
				returnSOrg = currentServiceOrg;
			}
			else if (IAMUtil.getCurrentActualUser() != null && IAMUtil.getCurrentActualUser() instanceof Ticket && !IAMUtil.getCurrentActualUser().isClientPortalUser()) {
				ServiceOrg[] serviceOrgs = AuthHeaderManager.getServiceOrgs(IAMUtil.getCurrentTicket(), IAMUtil.getCurrentTokenType(), IAMUtil.getCurrentActualUser().getZUID(), orgType);

				if (serviceOrgs != null) {
					for (ServiceOrg sorg : serviceOrgs) {
						if (sorg.getOrgType() == orgType && sorg.getZSOID() == zsoid) {
							LOGGER.log(Level.FINE, "Returning ServiceOrg from all ServiceOrgs thread local. ZSOID : {0}", zsoid);
							returnSOrg = sorg;
							break;
						}
					}
				}
			}

			if (ignoreCache && returnSOrg != null && (returnSOrg.getParentZaaid() == -1 || returnSOrg.getDirectoryZaaid() == -1)) {
				LOGGER.log(Level.FINE, "Ignoring TicketManager cache as `-1` present in ServiceOrg.ParentZaaid");
				returnSOrg = null;
			}
			if (returnSOrg != null) {
				return returnSOrg;
			}

			LOGGER.log(Level.FINE, "Returning ServiceOrg from IAM. ZSOID : {0}", zsoid);

			return IAMProxy._getIAMInstance().getServiceOrgAPI().getServiceOrg(orgType, zsoid);
		}
		catch (Exception ex) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
		}
	}

	public static String getRedirectURL(long zaaid, String action, String serviceName, String serviceURL) {
		return getRedirectURL(zaaid, action, serviceName, serviceURL, null);
	}

	/**
	 * For example, zaaid 5, action homepage, service crm, no serviceURL and extraParam x=1 give
	 * serverURL/sredirect?zaaid=5&action=homepage&servicename=crm&x=1. An extraParam that already
	 * starts with & is appended as it is.
	 */
	public static String getRedirectURL(long zaaid, String action, String serviceName, String serviceURL, String extraParam) {
		if (action == null || serviceName == null) {
			throw new NullPointerException("ServiceName and "
					+ "action cannot be NULL");
		}

		String serverURL = (String) AccountsConfiguration.ZOHOONE_SERVER_URL.getValue();
		StringBuilder sb = new StringBuilder(serverURL).append("/sredirect");
		sb.append("?zaaid=").append(zaaid);
		sb.append("&action=").append(action);
		sb.append("&servicename=").append(serviceName);

		if (serviceURL != null && !serviceURL.isEmpty()) {
			sb.append("&serviceurl=").append(serviceURL);
		}

		if (extraParam != null && !extraParam.isEmpty()) {
			if (extraParam.charAt(0) != '&') {
				sb.append('&');
			}
			sb.append(extraParam);
		}

		return sb.toString();
	}

	protected static boolean isInMemoryCacheEnabled() {
		return AccountsConfiguration.ZOHOONE_ENABLE_INMEMORY_CACHE.toBooleanValue();
	}

	/**
	 * Returns the org parsed from the request's org JSON even when it is a directory, unlike
	 * getCurrentZohoOneOrg.
	 */
	public static ZohoOneOrg getOneHandlerRequestBundleOrg() {
		return CURRENT_ZOHO_ONE_ORG_CACHE.get();
	}

	public static int getOrgType(IAMFilterConfigurations filterConfig) {
		// Service-org mode wins when both flags are set, and -1 is returned when neither is.
		if (filterConfig.getIsSeviceOrgEnabled()) {
			return IAMFilterConfigurations.getSeviceOrgType();
		}
		else if (filterConfig.getIsAppAccountEnabled()) {
			return IAMFilterConfigurations.getOrgType();
		}

		return -1;
	}

	/**
	 * Chosen by the module request parameter, case-insensitively, with ZOHANDLER when that
	 * parameter is absent.
	 */
	public static enum Module {
		ZOHANDLER,
		INTEGHANDLER,
		CLIENT_PORTAL_HANDLER
	}

	/**
	 * Parsed case-insensitively from the operation field; the unauth_call map pairs these with
	 * actions.
	 */
	public enum Operation {
		CREATE,
		READ,
		UPDATE,
		DELETE
	}

	/**
	 * Parsed case-insensitively from the action field. Actions built with a resource or the custom
	 * flag make handleRequest parse resource objects, and isWidget picks out WIDGET.
	 */
	public enum Action {
		SERVICE_DETAILS,
		BUNDLE_INTEGRATION,
		APPACCOUNT,
		CHILD_SERVICE,
		APPACCOUNT_LOGO,
		APPLICATION_PROPERTIES,
		APPLICATION_SPECIFIC_FIELDS,

		VALIDATE_MEMBER(ZODUtil.ZODResource.APP_MEMBER),
		MEMBER(ZODUtil.ZODResource.APP_MEMBER),
		DOMAIN,
		MEMBER_STATUS,
		MEMBER_INVITATION(ZODUtil.ZODResource.APP_MEMBER),
		INVITATION_STATUS,
		CONFIRM_INVITATION,
		CHANGE_OWNER,

		ACCOUNT_INFO(true),
		MEMBERS_INFO(ZODUtil.ZODResource.APP_MEMBER),

		SUBSCRIPTION_CHANGE,
		USED_ACCOUNTS,

		SERVICE_MESSAGE,
		NOTIFICATION,
		SYNC,
		BUNDLE_ID,

		INTEGRATION,
		INTEGRATION_INFO,
		EXISTING_INTEGRATION_DETAILS,
		INTEGRATION_STATUS,
		INTEGRATION_SERVICE_DETAILS,
		INTEGRATION_SETTING,
		WIDGET;

		/**
		 * Both fields stay null and false unless one of the constructors sets them; ACCOUNT_INFO
		 * is the only custom action.
		 */
		private final ZODUtil.ZODResource resource;
		private final boolean isCustom;

		private Action(ZODUtil.ZODResource resource) {
			this(resource, false);
		}

		private Action(boolean isCustom) {
			this(null, isCustom);
		}

		private Action() {
			this(null, false);
		}

		private Action(ZODUtil.ZODResource resource, boolean isCustom) {
			this.resource = resource;
			this.isCustom = isCustom;
		}

		public ZODUtil.ZODResource getResource() {
			return resource;
		}

		public boolean isCustom() {
			return isCustom;
		}

		public boolean isWidget() {
			return this == Action.WIDGET;
		}
	}

	/**
	 * Lowercase values; NEW_USER and UNIFIED_UI drop the underscore in their value, while
	 * CREATE_APPLICATION keeps it.
	 */
	public static class RedirectURLAction {

		public static final String ADMINHOME = "adminhome";
		public static final String HOMEPAGE = "homepage";
		public static final String PRODUCT = "product";
		public static final String SUBSCRIPTION = "subscription";
		public static final String NEW_USER = "newuser";

		public static final String SUPPORT = "support";
		public static final String FORUMS = "forums";
		public static final String BLOGS = "blogs";
		public static final String GROUPS = "groups";

		public static final String SECURITY = "security";
		public static final String AD = "ad";
		public static final String USERS = "users";
		public static final String CREATE_APPLICATION = "create_application";

		public static final String ORG = "org";
		public static final String APPLICATION = "application";
		public static final String UNIFIED_UI = "unifiedui";
	}

	/**
	 * Lowercase identifiers; SDP is the only constant whose value differs from its lowercased
	 * name.
	 */
	public static class AppName {
		public static final String CRM = "crm";
		public static final String PROJECTS = "projects";
		public static final String CAMPAIGNS = "campaigns";
		public static final String SURVEY = "survey";
		public static final String SALESIQ = "salesiq";
		public static final String SOCIAL = "social";
		public static final String SUPPORT = "support";
		public static final String REPORTS = "reports";
		public static final String MAIL = "mail";
		public static final String DOCS = "docs";
		public static final String TEAMDRIVE = "teamdrive";
		public static final String NOTEBOOK = "notebook";
		public static final String ORCHESTLY = "orchestly";
		public static final String PAGESENSE = "pagesense";
		public static final String FORMS = "forms";
		public static final String CREATOR = "creator";
		public static final String SIGN = "sign";
		public static final String VAULT = "vault";
		public static final String CONTACTMANAGER = "contactmanager";
		public static final String CONNECT = "connect";
		public static final String FLOW = "flow";
		public static final String SPRINTS = "sprints";
		public static final String SHOWTIME = "showtime";
		public static final String MEETING = "meeting";
		public static final String MOTIVATOR = "motivator";
		public static final String SITES = "sites";
		public static final String BOOKS = "books";
		public static final String INVOICE = "invoice";
		public static final String EXPENSE = "expense";
		public static final String INVENTORY = "inventory";
		public static final String SUBSCRIPTIONS = "subscriptions";
		public static final String CHECKOUT = "checkout";
		public static final String PAYROLL = "payroll";
		public static final String ASSIST = "assist";
		public static final String PEOPLE = "people";
		public static final String RECRUIT = "recruit";
		public static final String CHAT = "chat";
		public static final String SDP = "sdpondemand";
		public static final String MDM = "mdm";
		public static final String SHEET = "sheet";
		public static final String SHOW = "show";
		public static final String WRITER = "writer";
		public static final String BACKSTAGE = "backstage";
		public static final String STORE = "store";
		public static final String WORKERLY = "workerly";
		public static final String MARKETINGHUB = "marketinghub";
		public static final String PHONEBRIDGE = "phonebridge";
		public static final String BIGIN = "bigin";
		public static final String LEARN = "learn";
		public static final String LENS = "lens";
		public static final String LANDINGPAGE = "landingpage";
		public static final String INK = "ink";
		public static final String OFFICE = "office";
		public static final String DATAPREP = "dataprep";
		public static final String BOOKINGS = "bookings";
		public static final String WORKDRIVE = "workdrive";
		public static final String CONTRACTS = "contracts";
		public static final String SALESINBOX = "salesinbox";
		public static final String BLUEPENCIL = "bluepencil";
		public static final String CALENDAR = "calendar";
		public static final String WRITERAUTOMATION = "writerautomation";
		public static final String SIGNALS = "signals";
		public static final String SITE24X7 = "site24x7";
		public static final String CLOUDSPEND = "cloudspend";
		public static final String STATUSIQ = "statusiq";
		public static final String COMMERCE = "commerce";
		public static final String TEAMINBOX = "teaminbox";
		public static final String TASKS = "tasks";
		public static final String TRAINERCENTRAL = "trainercentral";
		public static final String THRIVE = "thrive";
		public static final String FINANCEPLUS = "financeplus";
		public static final String PEOPLEPLUS = "peopleplus";
		public static final String CRMPLUS = "crmplus";
		public static final String CREATORPLUS = "creatorplus";
		public static final String ZOHOONE = "zohoone";
		public static final String DIRECTORY = "directory";
		public static final String KALVI = "kalvi";
		public static final String SOLOPRENEUR = "solopreneur";
		public static final String PROJECTPLUS = "projectplus";
		public static final String MSPPLUS = "mspplus";

	}

	public static class MemberAction {

		public static final String GENERAL = "general";
	}

	/**
	 * Lowercase values that keep the underscores of their constant names.
	 */
	public static class AccountAction {

		public static final String INFO = "info";
		public static final String PROFILES = "profiles";
		public static final String ROLES = "roles";
		public static final String DEPARTMENTS = "departments";
		public static final String TERRITORIES = "territories";
		public static final String MEMBERS = "members";
		public static final String FILTER_MEMBERS = "filter_members";
		public static final String ORG_DEPARTMENTS = "org_departments";
		public static final String ORG_DESIGNATIONS = "org_designations";
		public static final String ORG_LOCATIONS = "org_locations";
		public static final String PERMISSIONS = "permissions";
		public static final String POLICIES = "policies";
		public static final String PENDING_USERS = "pending_users";
		public static final String PORTAL = "portal";
		public static final String REPORTING_HIERARCHY = "reporting_hierarchy";
	}
}

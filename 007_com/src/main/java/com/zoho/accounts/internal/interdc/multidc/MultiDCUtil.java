/*
 * Helpers for moving users between DCs. They check whether an export or import is allowed, call
 * another DC for invitation data, and read multi-DC records. validateExport and validateImport
 * both rely on isOrgConfiguredForMultiDcInvite, which reads the org policy's map from DC name to a
 * list of allowed org ids. The allowed-clones map is used for export and the allowed-origins map
 * for import. Rejections are thrown as ICRESTException carrying a status code and localized
 * messages. The only shared state is the COLUMNS_TO_IGNORE map, built once when the class loads
 * and only read afterwards.
 */
package com.zoho.accounts.internal.interdc.multidc;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserMultiDCInfo;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.handler.GeoDCHandler;
import com.zoho.accounts.internal.signin.ZohoDataHandler;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.webclient.authorization.ICRESTHandlerImpl;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MultiDCUtil {

	private static final Logger LOGGER = Logger.getLogger(MultiDCUtil.class.getName());
	public  static final String RARN_CLIENT_NAME = "multidc_clone_sync";
	/**
	 * Marks a user with no org. Policy lists use it as an allowed entry, and
	 * getCrossDcInvitationInfo sends it as origin_zoid for users who are not org users.
	 */
	public static final String PERSONAL = "personal";
	public static final String ALL_DCS = "all_dcs"; 
	public static final String ADD_MULTIDC_USER_AS_EXTERNAL = "add_multidc_user_as_external"; 
	
	public static final List<String> TABLES_TO_MAP_WITH_CLONE = Arrays.asList(Accounts.RESOURCE.USEREMAIL.table(), Accounts.RESOURCE.MOBILESCREENNAME.table(), Accounts.RESOURCE.PREFERENCE.table());

	/**
	 * Maps each table name to lowercased column names, so a caller comparing columns against these
	 * lists must also lowercase. Four tables have entries: USER, USEREMAIL, MOBILESCREENNAME and
	 * PREFERENCE.
	 */
	private static final Map<String, List<String>> COLUMNS_TO_IGNORE;
	
	static {
		// The map is filled in a local variable and assigned at the end, so the final field is set
		// exactly once, after every entry is in place.
		Map<String, List<String>> tempMap = new HashMap<>();
		tempMap.put(Accounts.RESOURCE.USER.table(), Arrays.asList(Accounts.RESOURCE.USER.ZUID.column().toLowerCase(), Accounts.RESOURCE.USER.USER_ROLE.column().toLowerCase(),
				Accounts.RESOURCE.USER.IDP.column().toLowerCase(), Accounts.RESOURCE.USER.REGISTRATION_IP_ADDRESS.column().toLowerCase(), Accounts.RESOURCE.USER.AUTH_TYPE.column().toLowerCase(), 
				Accounts.RESOURCE.USER.USER_TYPE.column().toLowerCase(), Accounts.RESOURCE.USER.SKYPE_ID.column().toLowerCase(), Accounts.RESOURCE.USER.CREATED_TIME.column().toLowerCase(), 
				Accounts.RESOURCE.USER.MODIFIED_TIME.column().toLowerCase()));
		
		tempMap.put(Accounts.RESOURCE.USEREMAIL.table(), Arrays.asList(Accounts.RESOURCE.USEREMAIL.VERIFICATION_CODE.column().toLowerCase(),
				Accounts.RESOURCE.USEREMAIL.CREATED_TIME.column().toLowerCase(), Accounts.RESOURCE.USEREMAIL.MODIFIED_TIME.column().toLowerCase()));
		
		tempMap.put(Accounts.RESOURCE.MOBILESCREENNAME.table(), Arrays.asList(Accounts.RESOURCE.MOBILESCREENNAME.CREATED_TIME.column().toLowerCase(), 
				Accounts.RESOURCE.MOBILESCREENNAME.MODIFIED_TIME.column().toLowerCase()));
		
		tempMap.put(Accounts.RESOURCE.PREFERENCE.table(), Arrays.asList(Accounts.RESOURCE.PREFERENCE.USER_TFA_STATUS.column().toLowerCase(), 
				Accounts.RESOURCE.PREFERENCE.TFA_PREF_OPTION.column().toLowerCase(), Accounts.RESOURCE.PREFERENCE.CREATED_TIME.column().toLowerCase(), 
				Accounts.RESOURCE.PREFERENCE.MODIFIED_TIME.column().toLowerCase()));
		

		COLUMNS_TO_IGNORE = tempMap;
	}
	
	/**
	 * Returns null for any table without an entry, so callers must handle null. A returned list
	 * comes from Arrays.asList and is fixed-size.
	 */
	public static List<String> getColumnsToIgnore(String resourceName) {
		return COLUMNS_TO_IGNORE.get(resourceName);
	}
	
	/**
	 * Validate if the exporting User is actually allowed to export in the first place.
	 * @param user
	 * @param invitedEmail
	 * @param destDc
	 * @param destZoid
	 * @param isCloneAsPersonal
	 * @throws ICRESTException
	 */
	public static void validateExport(User user, String invitedEmail, String destDc, String destZoid, boolean isCloneAsPersonal) throws ICRESTException {
		// The first branch also rejects cloned users, even when the email matches. Because it runs
		// first, a clone never reaches the org or policy checks.
		if (!user.containsEmail(invitedEmail) || user.isClonedUser()) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
				.setCustomErrorCode(StatusCode.ORG_USER_INVITATION_INVALID_USER.getCode())
				.setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_INVALID_USER.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.USER.SESSION.NEEDED"));
		} else if(!user.isOrgUser()) { //case of allowing export to personal-users if cloned as personal
			if(isCloneAsPersonal) {
			 return;
			}
			//personal user, not allowed to export to any other DC or other organization
			throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS)
			.setCustomErrorCode(StatusCode.ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getCode())
			.setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ACCOUNT.EXISTS.IN.DIFFERENT.DC", Util.getSupportEmailId()));
		} else if(!isOrgConfiguredForMultiDcInvite(IAMUtil.getLong(user.getZoid()), destDc, destZoid, false, isCloneAsPersonal)) {
			//case 1- Not configured as allowed to export to the destDC:dest,Org
			//case 2- only the destDc:destZoid mapping is allowed, destDc:not_dest_ZOID is not allowed
			throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS)
					.setCustomErrorCode(StatusCode.ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getCode())
					.setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ACCOUNT.EXISTS.IN.DIFFERENT.DC", Util.getSupportEmailId()));
		}
	}

	/**
	 * Validate if the Organization is active and currently having permission to import users from origin_dc and origin_zoid
	 * @param org - current org for import
	 * @param originDc
	 * @param originZoid
	 * @throws ICRESTException
	 */
	public static void validateImport(Org org, String originDc, String originZoid) throws ICRESTException {
		// Only status 1 passes. The null test comes first, so getOrgStatus and the later getZOID
		// call are never made on a null org.
		if(org == null || org.getOrgStatus() != 1 ) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_ORG)
				.setCustomErrorCode(StatusCode.MULTIDC_INVITATION_NO_SUCH_INVITE_ORG.getCode())
				.setCustomErrorMessage(StatusCode.MULTIDC_INVITATION_NO_SUCH_INVITE_ORG.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.MULTIDC.INVITATION.NO.SUCH.INVITE.ORG"));
		}

		// Import checks the allowed-origins map (fetchOriginZoids true), so the personal-clone
		// rule never applies here.
		if(!isOrgConfiguredForMultiDcInvite(org.getZOID(), originDc, originZoid, true)) {
			String adminEmail = "";
			// A failed contact lookup is ignored. Any email that IAMUtil.isValid rejects is
			// replaced by the literal "admin" in the message.
			try {
				adminEmail = ZohoDataHandler.getInstance().getOrgContactSupportEmail(org);
			}
			catch(Exception ex) {}
			
			if(!IAMUtil.isValid(adminEmail)) {
				adminEmail = "admin";
			}
			
			throw new ICRESTException (ICRESTErrorCode.NO_PERMISSION)
				.setCustomErrorCode(StatusCode.MULTIDC_INVITATION_NOT_CONFIGURED_AT_CLONE.getCode())
				.setCustomErrorMessage(StatusCode.MULTIDC_INVITATION_NOT_CONFIGURED_AT_CLONE.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.MULTIDC.INVITATION.NOT.CONFIGURED.AT.CLONE", "Organisation", org.getDisplayName(), adminEmail))
				.addCustomData("localized_heading", I18NUtil.getMessage("IAM.MULTIDC.INVITATION.NOT.CONFIGURED.HEADING"));
		}
	}
	
	/**
	 * From the invitee details, originDC and originZOID is obtained and checked if the currOrg -> origin_dc -> origin_zoid 
	 * mapping is present or not.
	 * @param currZoid - current ZOID of org
	 * @param inviteeDetails - invitee details containing "userDetails" with "dc" and "ZOID"
	 * @return
	 */
	public static boolean isOrgConfiguredForMultiDcInvite(long currZoid, JSONObject inviteeDetails) {
		// A ZOID of -1 means no org, so there is no policy to consult and the answer is false.
		if(currZoid ==-1 || inviteeDetails == null ) {
			return false;
		}
		
		JSONObject orgInfo = inviteeDetails.optJSONObject("userDetails");
		
		if(orgInfo == null) {
			return false;
		}
		
		// optString gives an empty string for a missing key. The isValid check below turns either
		// missing value into a false result.
		String originDc = orgInfo.optString("dc");
		String originZoid = orgInfo.optString("ZOID");
		
		if(!IAMUtil.isValid(originDc) || !IAMUtil.isValid(originZoid)) {
			return false;
		}
		
		// Example: userDetails {"dc":"eu","ZOID":"-1"} looks for "personal" in the list stored
		// under "eu" in the current org's allowed origins.
		if("-1".equals(originZoid)) {
			originZoid = PERSONAL;
		}
		
		return isOrgConfiguredForMultiDcInvite(currZoid, originDc, originZoid, true);
	}
	
	/**
	 * Same check with isCloneAsPersonal fixed to false.
	 */
	public static boolean isOrgConfiguredForMultiDcInvite(long zoid, String crossDcName, String crossDcZoid, boolean fetchOriginZoids) {
		return isOrgConfiguredForMultiDcInvite(zoid, crossDcName, crossDcZoid, fetchOriginZoids, false);
	}
	/**
	 * Checks whether the org policy maps crossDcName to a list containing crossDcZoid.
	 * When cloning as personal (and not fetching origins), the list must also contain "personal".
	 * 
	 * @param zoid - currOrg zoid
	 * @param crossDcName - if fetchOriginZoids is True then this should be origindc otherwise currDC
	 * @param crossDcZoid - if fetchOriginZoids is True then this should be originzoid otherwise currZoid
	 * @param fetchOriginZoids - if true, the allowed origins are checked, otherwise the allowed clones
	 * @param isCloneAsPersonal - if true, "personal" must also be allowed for crossDcName
	 * @return
	 */
	public static boolean isOrgConfiguredForMultiDcInvite(long zoid, String crossDcName, String crossDcZoid, boolean fetchOriginZoids, boolean isCloneAsPersonal) {
		// fetching Org policy

		try {
			
			// Any exception here or below is caught at the end and yields false, so a policy
			// lookup failure denies the request.
			OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(zoid);			
			
			if(orgPolicy == null) {
				LOGGER.log(Level.WARNING, "@@@MultiDC-Import {0} - OrgPolicy is null", zoid);
				return false;
			}

			// fetchOriginZoids chooses the map: allowed origins when importing, allowed clones
			// when exporting.
			Map<String, List<String>> multiDcMappingPolicy = fetchOriginZoids ? orgPolicy.getMultiDcAllowedOrigins() : orgPolicy.getMultiDcAllowedClones();

			//dc to list of allowed zoids
			if(multiDcMappingPolicy == null) {
				return false;
			}

			List<String> allowedZoids = multiDcMappingPolicy.get(crossDcName);
			
			// List.contains compares strings exactly, so ZOIDs must match the stored text, and a
			// DC with no list is not allowed.
			boolean isAllowedZoid = allowedZoids != null &&  allowedZoids.contains(crossDcZoid);
			
			// The extra rule applies only to an allowed export cloned as personal. Example: list
			// ["123"] with crossDcZoid "123" gives isAllowedZoid true. It then returns false
			// because "personal" is missing. The list ["123","personal"] returns true.
			if(!isAllowedZoid || !isCloneAsPersonal || fetchOriginZoids) {
				return isAllowedZoid;
			}
			return allowedZoids.contains(PERSONAL);
		}
		catch(Exception ex) {
			//skipping exception
			return false;
		}
	}
	
	/**
	 * Fetch cross-dc invitation details
	 * @param destDc
	 * @param digest
	 * @param user
	 * @return
	 * @throws Exception
	 */
	public static JSONObject getCrossDcInvitationInfo(String destDc, String digest, User user) throws Exception {
		// The URL is built from the destination DC's server URL, the import endpoint and the
		// digest. The query gives this DC's location as origin_dc, the user's ZOID or "personal"
		// as origin_zoid, and the user's language. Values are appended as plain text.
		StringBuilder url = new StringBuilder(DCLUtil.getDCLocation(destDc).getServerUrl()).append(Util.AccountsUIURLs.MULTIDC_IMPORT_ICREST_ENDPOINT.getURI()).append(digest)
				.append("?origin_dc=").append(DCLUtil.getLocation())
				.append("&origin_zoid=").append((user.isOrgUser() ? user.getZoid() : PERSONAL))
				.append("&service_language=").append(user.getLanguage());
		
		Map<String, String> headers = new HashMap<>();
		// The destination DC receives a SystemAuth header carrying this DC's signature instead of
		// user credentials.
		headers.put("Authorization", "SystemAuth " + SecurityUtil.getDCSignature());
		// The configured "multidc.origin.validate" value, or 10000 if it is not set, is passed to
		// connectAndGet. The reply body is then parsed as an ICREST response.
		String data = CSUtil.connectAndGet(url.toString(), AccountsConfiguration.<Integer>getConfigurationTyped("multidc.origin.validate", 10000), headers);
		return ICRESTHandlerImpl.parseICRESTResponse(data);	
	}

	/**
	 * Check whether the given ZAID has any cloned-DC multi-DC info entry
	 * @param zaid
	 * @return
	 */
	public static boolean hasMultidcCloneAccount(String zaid) {
		try {
			// The query counts only this ZAID's records whose DC_TYPE is CLONED_DC.
			Accounts.UserMultiDCInfoURI uri = Accounts.getUserMultiDCInfoURI(zaid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERMULTIDCINFO.DC_TYPE,UserMultiDCInfo.MultiDCType.CLONED_DC.getType())).build();
			return uri.COUNT() > 0;
		}
		catch(Exception ex) {
			// A failed lookup returns true, so callers act as if a clone account exists when the
			// check cannot be done.
			LOGGER.log(Level.WARNING, "Error while fetching MultiDcInfo for zaid-"+zaid, ex);
			return true;
		}
	}
	
	/**
	 * When a URI is passed to the ResourceHandler, this method identifies for which organization it is done.
	 * @param handlerInfo
	 * @param uri
	 * @return
	 */
	public static String getZoidFromInvitation(HandlerInfo handlerInfo, URI uri) {
		// The result is the org id the request acts for, or null if none can be found.
		String zaid = null;
		try{
			AccountsDataObject adO = (AccountsDataObject)handlerInfo.getDataObject();
			
			// For service org invitations, the invitation's args JSON supplies the ZOID, but only
			// when its ADD_TO_ORG flag is true. If no valid value comes from there, the current
			// user's ZAID is used, provided that user is an org user. Every other resource type
			// takes the ZAID of the data object's account.
			if (uri.getResourceType().equalsIgnoreCase("serviceorginvitation")) {
				String soInviteArgsDataStr = adO.getIAMServiceOrgInvitation().getArgsData();
				
				if(Util.isValid(soInviteArgsDataStr)){
					JSONObject soInviteArgsData = new JSONObject(soInviteArgsDataStr);
					
					if (soInviteArgsData != null && soInviteArgsData.optBoolean(AccountsConstants.DigestParams.ADD_TO_ORG.dbValue())) {
						zaid = soInviteArgsData.optString(AccountsConstants.DigestParams.ZOID.dbValue());
					}
				}
				
				if(!Util.isValid(zaid)) {
					User currUser = IAMUtil.getCurrentUser();
					
					if(currUser != null && currUser.isOrgUser()) {
						zaid = currUser.getZaid();
					}
				}
			}
			else {
				zaid = adO.getIAMAccount().getZaid();
			}
		}
		catch(Exception ex) {
			// Errors are only logged. The method still returns whatever zaid was set before the
			// failure, which may be null.
			LOGGER.log(Level.WARNING, "Error while checking if a cross-dc invitation is allowed; zaid-"+zaid, ex);
		}
		return zaid;
	}
	
	/**
	 * Returns null when the inviter is missing, inactive or not an org user, and also when the
	 * lookup throws.
	 */
	public static String getInviterZoid(String invitedByZuid) {
		try {
			User invitedByUser = Util.USERAPI.getUserFromZUID(invitedByZuid);
			if(invitedByUser == null || !invitedByUser.isActive() || !invitedByUser.isOrgUser()) {
				return null;
			}
			return invitedByUser.getZoid();
		} catch (Exception e) {
			return null;
		}
		
	}
	
	/**
	 * Returns null when userInfo or its "userDetails" object is missing. Otherwise it returns the
	 * DCLocation found for the "dc" name.
	 */
	public static SystemResourceProto.DCLocation getUserLocationFromUserInfo(JSONObject userInfo) {
		
		SystemResourceProto.DCLocation userLoc = null;
		
		if(userInfo != null) {
			JSONObject orgInfo = userInfo.optJSONObject("userDetails");
			if(orgInfo != null) {
				userLoc = DCLUtil.getDCLocation(orgInfo.optString("dc"));
			}
		}
		return userLoc;
	}

	/**
	 * Only the allowed-origins map counts here: a non-empty map means enabled, and allowed clones
	 * are ignored. Unlike isOrgConfiguredForMultiDcInvite, an exception from getOrgPolicy is
	 * passed to the caller.
	 */
	public static boolean isMultidcEnabled(long zaid) throws IAMException {
		if(zaid == -1) {
			return false;
		}

		OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(zaid);
		
		return orgPolicy != null && orgPolicy.getMultiDcAllowedOrigins() != null && !orgPolicy.getMultiDcAllowedOrigins().isEmpty();
	}

	public static JSONObject getCrossDcUserInfo(URI uri, String emailId) {
		// The result is cached as a URI attribute, so repeated calls for the same URI query other
		// DCs once. On failure nothing is cached and null is returned, so a later call tries
		// again.
		JSONObject userInfo = (JSONObject) uri.getAttribute("cross_dc_userinfo");
		if(userInfo == null) {
			try {
				userInfo = GeoDCHandler.getUserDetailsFromOtherDCs(emailId);
				uri.addAttribute("cross_dc_userinfo", userInfo);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception when fetching cross-dc user info", e);
			}
		}
		return userInfo;
	}

	public static String getUserAllowedDCsToClone(User user) throws IAMException {
		if (user != null) {

			// The query selects the user's multi-DC record whose MULTIDC_ZUID is "-1". Its dc
			// field is returned, and null comes back when the user is null or nothing is found.
			Accounts.UserMultiDCInfoURI uri = Accounts.getUserMultiDCInfoURI(user.getZaid(), user.getZuid())
					.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERMULTIDCINFO.MULTIDC_ZUID,
							Criteria.Comparator.EQUALS, "-1"))
					.build();

			AccountsProto.Account.User.UserMultiDCInfo multiDCAffInfo = (AccountsProto.Account.User.UserMultiDCInfo) RestProtoUtil.GET(uri);
			if (multiDCAffInfo != null) {
				return multiDCAffInfo.getDc();
			}
		}
		return null;
	}
	
	public static void validateServiceForAffiliateAPIAccess() throws IAMException {
		// The service name read from the current request's ISC signature must be in the
		// comma-separated MULTIDC_AFFILIATE_APIS_ALLOWED_SERVICES list, or ACL03 is thrown. A null
		// name raises nothing.
		String serviceName = SecurityUtil.getServiceNameFromISCSignature(IAMUtil.getCurrentRequest());
		if(serviceName != null && !AccountsConfiguration.MULTIDC_AFFILIATE_APIS_ALLOWED_SERVICES.checkCommaSpearatedList(serviceName, false)) {
			throw new IAMException(IAMException.IAMErrorCode.ACL03);
		}
	}
}

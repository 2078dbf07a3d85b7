/*
 * Picks one handler call from the action and the operation, after an access check that runs only
 * for calls made for a user, and gives back what that call returns. New-form branches hand the
 * members taken from the URI to the handler and answer with the URI's own response, after storing
 * any resource or error objects on it. Old-form branches convert the arrays in "data" through the
 * private helpers, which turn a missing key into an empty result. Any action and operation pair
 * with no matching branch ends in UNSUPPORTED_OPERATION.
 */
package com.zoho.zohoone;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.iam.security.ActionRule;
import com.zoho.zohoone.ZohoOneException.ErrorCode;
import com.zoho.zohoone.ZohoOneUtil.Action;
import com.zoho.zohoone.ZohoOneUtil.Module;
import com.zoho.zohoone.ZohoOneUtil.Operation;
import com.zoho.zohoone.vo.ZODAppMember;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.vo.ZohoOneAccount;
import com.zoho.zohoone.vo.ZohoOneAccountMember;

/**
 * Routes one request of Zoho One for an account of the service (or of its client portal) to the
 * matching call of its handler, as ZOIntegrationRequestProcessor does for integrations. A request
 * of the new form (is_new) carries its resources in the ZohoOneURI and gets the URI's response;
 * one of the old form carries its values in its "data" object:
 * account, admins, notify_members, members, member, zuid, zuids, emails, email_id, first_name,
 * last_name, hash, invitation_id, active, domain, action, actions, services, service_id,
 * notify_store, logo_url, metadata, fields, props, custom_details, message and users.
 */
public class ZohoOneRequestProcessor {

	/**
	 * The calls that Zoho One makes for the service itself, with no user signed in; every other
	 * call acts for the user.
	 */
	public static boolean isAuthenticationRequired(Action action, Operation operation) {
		// The operation is not consulted; only these seven actions are exempt, so any action added
		// to the enum needs a check by the user unless it is listed here.
		switch (action) {
			case SERVICE_DETAILS:
			case SUBSCRIPTION_CHANGE:
			case USED_ACCOUNTS:
			case SERVICE_MESSAGE:
			case NOTIFICATION:
			case SYNC:
			case BUNDLE_ID:
				return false;
			default:
				return true;
		}
	}

	/**
	 * Checks that the user may act on the account (reads are open to the members that are not
	 * admins), then calls the handler; the client portal's handler when one is given.
	 */
	public static Object processZohoOneRequest(ZohoOneURI uri, ZohoOneHandler zoHandler, ZOClientPortalHandler zoClientPortalHandler, HttpServletRequest request, HttpServletResponse response, long zid, int orgType, ActionRule rule, Action action, Operation operation, JSONObject jsonData, boolean isAuthRequired) throws Exception {
		// A client portal handler, when present, takes the calls made through handler, and the
		// module given to the access check below follows the same choice; the branches that call
		// zoHandler directly go to it even when a client portal handler is given.
		ZohoOneCommonHandler handler = zoClientPortalHandler != null ? zoClientPortalHandler : zoHandler;
		Module module = zoClientPortalHandler != null ? Module.CLIENT_PORTAL_HANDLER : Module.ZOHANDLER;
		// The operation == READ argument marks the check as read-only, so reads are allowed for
		// more users than writes.
		if (isAuthRequired && !ZohoOneUtil.isUserAllowed(zoHandler, null, zoClientPortalHandler, ZohoOneUtil.getOneHandlerRequestBundleOrg(), module, orgType, zid, operation == Operation.READ, true, false)) {
			throw new ZohoOneException(ErrorCode.FORBIDDEN);
		}
		// A missing "data" becomes an empty object, so every opt lookup below gets its default
		// (null, -1, false or an empty array) and none fails on null.
		JSONObject data = jsonData.optJSONObject("data");
		if (data == null) {
			data = new JSONObject();
		}
		JSONObject params = uri.getParams();
		boolean isNew = jsonData.optBoolean("is_new");
		String subAction = data.optString("action", null);
		// Read from the URI for every request, but used only by the new-form branches and by
		// VALIDATE_MEMBER.
		List<ZODAppMember> members = uri.getRequestData();

		switch (action) {
			case SERVICE_DETAILS:
				return zoHandler.getServiceDetails(uri, subAction, data.optJSONObject("custom_details"));
			case BUNDLE_INTEGRATION:
				return zoHandler.enableBundleIntegration(uri, zid, data.optJSONObject("props"));
			case APPACCOUNT:
				if (operation == Operation.CREATE) {
					return handler.createAccount(uri, new ZohoOneAccount(data.optJSONObject("account")), getAccountMembers(data, "admins"), getAccountMembers(data, "notify_members"), params);
				}
				if (operation == Operation.UPDATE) {
					return handler.updateAccount(uri, zid, new ZohoOneAccount(data.optJSONObject("account")), params);
				}
				// Operations other than CREATE and UPDATE fall through to UNSUPPORTED_OPERATION.
				break;
			case CHILD_SERVICE:
				if (operation == Operation.CREATE) {
					return zoHandler.associateApplications(uri, zid, data.optJSONArray("services"), params);
				}
				if (operation == Operation.DELETE) {
					return zoHandler.disassociateApplication(uri, zid, data.optLong("service_id", -1L), data.optBoolean("notify_store"), params);
				}
				break;
			case APPACCOUNT_LOGO:
				if (operation == Operation.DELETE) {
					return zoHandler.deleteLogo(uri, zid, params);
				}
				// Any operation other than DELETE, READ included, updates the logo; a missing
				// logo_url is passed on as null.
				return zoHandler.updateLogo(uri, zid, data.optString("logo_url", null), params);
			case APPLICATION_PROPERTIES:
				if (operation == Operation.READ) {
					return toJSONArray(zoHandler.getApplicationProperties(uri, zid, getStrings(data, "actions"), params));
				}
				return zoHandler.updateApplicationProperties(uri, zid, subAction, data.optJSONObject("metadata"), params);
			case APPLICATION_SPECIFIC_FIELDS:
				return zoHandler.updateApplicationSpecificFields(uri, zid, subAction, data.optJSONObject("fields"), params);
			case VALIDATE_MEMBER:
				// Always answered in the new form, whether or not is_new is set.
				uri.setErrorObjects(handler.validateAppMembers(uri, zid, isAuthRequired, members));
				return uri.getResponse();
			case MEMBER:
				if (isNew) {
					if (operation == Operation.READ) {
						uri.setResourceObjects(handler.getMembersInfo(uri, zid, subAction, isAuthRequired, getStrings(data, "zuids")));
					} else if (operation == Operation.DELETE) {
						handler.deleteMembers(uri, zid, isAuthRequired, members);
					} else {
						handler.updateMembers(uri, zid, isAuthRequired, members);
					}
					return uri.getResponse();
				}
				// In the old form only DELETE is told apart, acting on one zuid that is -1 when
				// absent; every other operation updates the members listed under "members".
				if (operation == Operation.DELETE) {
					return handler.deleteMember(uri, zid, data.optLong("zuid", -1L), params);
				}
				return handler.updateMembers(uri, zid, getAccountMembers(data, "members"), params);
			case DOMAIN:
				if (operation == Operation.READ) {
					return handler.isDomainExists(uri, data.optString("domain", null), params);
				}
				return handler.changeDomainName(uri, zid, data.optString("domain", null), params);
			case MEMBER_STATUS:
				if (isNew) {
					handler.changeMemberStatus(uri, zid, isAuthRequired, members);
					return uri.getResponse();
				}
				return handler.changeMemberStatus(uri, zid, getLongs(data, "zuids"), data.optBoolean("active"), params);
			case MEMBER_INVITATION:
				if (isNew) {
					if (operation == Operation.READ) {
						uri.setResourceObjects(handler.getPendingMembersInfo(uri, zid, subAction, isAuthRequired, getStrings(data, "emails")));
					} else if (operation == Operation.DELETE) {
						handler.deleteInvitations(uri, zid, isAuthRequired, members);
					} else {
						handler.updatePendingMembers(uri, zid, isAuthRequired, members);
					}
					return uri.getResponse();
				}
				if (operation == Operation.READ) {
					return handler.isInvitedMember(uri, zid, data.optString("email_id", null));
				}
				if (operation == Operation.DELETE) {
					return handler.deleteInvitation(uri, zid, data.optString("hash", null), params);
				}
				return handler.updatePendingMember(uri, zid, data.optString("email_id", null), data.optString("first_name", null), data.optString("last_name", null), new ZohoOneAccountMember(data.optJSONObject("member")), params);
			case INVITATION_STATUS:
				if (isNew) {
					handler.changeInvitationStatus(uri, zid, isAuthRequired, members);
					return uri.getResponse();
				}
				return handler.changeInvitationStatus(uri, zid, getStrings(data, "emails"), data.optBoolean("active"), params);
			case CONFIRM_INVITATION:
				return handler.confirmInvitation(uri, zid, data.optLong("invitation_id", -1L), data.optString("hash", null), params);
			case CHANGE_OWNER:
				if (isNew) {
					// Only the first member of the URI is used as the new owner; an empty or
					// missing list is rejected before the handler is reached.
					if (members == null || members.isEmpty()) {
						throw new ZohoOneException(ErrorCode.INVALID_REQUST_DATA);
					}
					handler.changeOwner(uri, zid, isAuthRequired, members.get(0));
					return uri.getResponse();
				}
				return handler.changeOwner(uri, zid, new ZohoOneAccountMember(data.optJSONObject("member")), params);
			case ACCOUNT_INFO:
				if (isNew) {
					uri.setResourceObjects(handler.<ZODResourceObject>getAccountInfo(uri, zid, isAuthRequired, subAction));
					return uri.getResponse();
				}
				if (operation == Operation.UPDATE) {
					return handler.updateAccountInfo(uri, zid, subAction, params);
				}
				return handler.getAccountInfo(uri, zid, subAction, params);
			case MEMBERS_INFO:
				if (isNew) {
					uri.setResourceObjects(handler.getMembersInfo(uri, zid, subAction, isAuthRequired, getStrings(data, "zuids")));
					return uri.getResponse();
				}
				if (operation == Operation.UPDATE) {
					return toJSONArray(handler.updateMembersInfo(uri, zid, subAction, getJSONObjects(data, "members")));
				}
				// The emails key wins when both are sent: data holding both emails and zuids is
				// looked up by emails, and the zuids are ignored.
				if (data.has("emails")) {
					return toJSONArray(handler.getMembersInfo(uri, zid, subAction, params, getStrings(data, "emails")));
				}
				return toJSONArray(handler.getMembersInfo(uri, zid, subAction, params, getLongs(data, "zuids")));
			case SUBSCRIPTION_CHANGE:
				return zoHandler.handleSubscriptionChange(uri, zid, data.optJSONArray("services"), params);
			case USED_ACCOUNTS:
				Map<Long, List<JSONObject>> usedAccounts = handler.getUsedAccounts(uri, getLongs(data, "zuids"), params);
				JSONObject usedAccountsJSON = new JSONObject();
				if (usedAccounts != null) {
					for (Map.Entry<Long, List<JSONObject>> entry : usedAccounts.entrySet()) {
						// JSON keys must be strings, so each zuid key is written as text, for
						// example 123 mapped to [a] becomes "123": [a]; a null map yields an empty
						// object.
						usedAccountsJSON.put(String.valueOf(entry.getKey()), toJSONArray(entry.getValue()));
					}
				}
				return usedAccountsJSON;
			case SERVICE_MESSAGE:
				return zoHandler.processServiceMessage(uri, zid, subAction, data.optJSONObject("message"));
			case NOTIFICATION:
				return handler.handleNotification(uri, zid, subAction, data.optJSONObject("message"));
			case SYNC:
				return zoHandler.syncUsersInfo(uri, zid, data.optJSONArray("users"));
			case BUNDLE_ID:
				return handler.getBundleID(zid);
			default:
				break;
		}
		// Reached by every break above and by any action without a case.
		throw new ZohoOneException(ErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * Wraps each object under the key as an account member; entries that are not objects are
	 * already dropped by getJSONObjects.
	 */
	private static List<ZohoOneAccountMember> getAccountMembers(JSONObject data, String key) {
		List<ZohoOneAccountMember> members = new ArrayList<>();
		for (JSONObject member : getJSONObjects(data, key)) {
			members.add(new ZohoOneAccountMember(member));
		}
		return members;
	}

	private static List<JSONObject> getJSONObjects(JSONObject data, String key) {
		List<JSONObject> list = new ArrayList<>();
		JSONArray arr = data.optJSONArray(key);
		// A missing key or a value that is not an array gives an empty list; elements that are not
		// objects are skipped, so the list can be shorter than the array.
		for (int i = 0; arr != null && i < arr.length(); i++) {
			if (arr.optJSONObject(i) != null) {
				list.add(arr.optJSONObject(i));
			}
		}
		return list;
	}

	private static String[] getStrings(JSONObject data, String key) {
		JSONArray arr = data.optJSONArray(key);
		// The array is sized from the JSON array, or zero when the key is missing, so arr is only
		// read when it is not null.
		String[] values = new String[arr == null ? 0 : arr.length()];
		for (int i = 0; i < values.length; i++) {
			values[i] = arr.optString(i);
		}
		return values;
	}

	private static Long[] getLongs(JSONObject data, String key) {
		JSONArray arr = data.optJSONArray(key);
		Long[] values = new Long[arr == null ? 0 : arr.length()];
		for (int i = 0; i < values.length; i++) {
			// An element that cannot be read as a number becomes -1; for example [5, true] gives
			// {5, -1}.
			values[i] = arr.optLong(i, -1L);
		}
		return values;
	}

	private static JSONArray toJSONArray(List<JSONObject> list) {
		// A null list from the handler stays null instead of becoming an empty array.
		return list == null ? null : new JSONArray(list);
	}
}

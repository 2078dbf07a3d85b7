package com.adventnet.iam.internal;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParentAccountUtil {
	private static final Logger LOGGER = Logger.getLogger(ParentAccountUtil.class.getName());

	public static final String ATTR_DIRECTORYACCOUNT_NOTIFY_CONFLICTMEM_LIST = "directoryaccount.notify.conflictmem.list";
	public static final String ATTR_DIRECTORYACCOUNT_NOTIFY_MEM_LIST = "directoryaccount.notify.mem.list";


	/**
	 * Records the user in the URI attribute list of conflicting or newly added members
	 * 
	 */
	public static void addUserToURI(URI uri, String zuid, boolean isConflict) {
		String attrName = isConflict? ATTR_DIRECTORYACCOUNT_NOTIFY_CONFLICTMEM_LIST : ATTR_DIRECTORYACCOUNT_NOTIFY_MEM_LIST;

		// The list is created on first use and stored on the URI, so later calls append to the
		// same list. Duplicate ZUIDs are not filtered.
		List<String> zuidList = (List) uri.getAttribute(attrName);
		if(zuidList == null) {
			zuidList = new ArrayList<>();
			uri.addAttribute(attrName, zuidList);
		}
		zuidList.add(zuid);
	}

	/**
	 * Notify the conflicted and newly added users to parent account
	 */
	public static void notifyAppAccount(AppAccount parentAppAccount, int childOrgType, long childZaaid, List<String> usersList, List<String> conflictUsersList, long currentUserId, boolean isClientPortal) {
		try {
			// Nothing is sent when both lists are null, but empty lists are still sent. Nothing is
			// sent either unless the parent's "iam.paccount.notify.autoadd" attribute is "true".
			// Failures are logged, never thrown.
			if(usersList == null && conflictUsersList == null) {
				return;
			}
			long zaaid = IAMUtil.getLong(parentAppAccount.getZaaid());
			String serviceName = parentAppAccount.getAppName();

			if(!canNotifyAutoAdd(parentAppAccount.getZaid(), parentAppAccount.getZaaid())) {
				return;
			}
			JSONObject json = new JSONObject();
			json.put("action","auto_add_user");
			json.put("child_account",new JSONObject().put("zaaid",childZaaid).put("org_type",childOrgType));
			if(usersList != null) {
				json.put("new_users",new JSONArray(usersList));
			}
			if(conflictUsersList != null) {
				json.put("conflict_users",new JSONArray(conflictUsersList));
			}
			json.put("added_by",currentUserId);
			LOGGER.log(Level.INFO,"@@@ JSON Notify users: {0}",json);

			// The notice goes over Redis when messaging is initialised. Otherwise it is queued
			// through UserUpdateDispatcher, with the JSON encoded into the control query string.
			if(RedisMessageInterface.isInited()) {
				RedisMessageInterface.notifyHandleUserInParentAccount(zaaid, serviceName, json);
			} else {
				String controlQueryString = "&userdb=ADD&type="+"handleUserInParentAccount"+"&dataJson="+Util.encode(json.toString());
				UserUpdateDispatcher.enQ(parentAppAccount.getZaid(), String.valueOf(zaaid), controlQueryString, serviceName);
			}
		} catch(Exception e) {
			LOGGER.log(Level.WARNING,null,e);
		}
	}

	/**
	 * Return true if new member addition must be restricted
	 * 
	 */
	public static boolean canRestrictNewMemberAddition(String zaid, String parentZaaid) throws IAMException { // No I18N
		// A missing attribute means restrict, and only the value "false", in any case, lifts the
		// restriction.
		AccountsProto.Account.AppAccount.AccountAttribute attr = (AccountsProto.Account.AppAccount.AccountAttribute) RestProtoUtil.GET(Accounts.getAccountAttributeURI(zaid, parentZaaid, 	"iam.paccount.newmem.restrict"));// No I18N
		return attr == null? true : !attr.getAttributeValue().equalsIgnoreCase("false"); // No I18N
	}

	/**
	 * Return true if new member addition has to be skipped if user is a conflicted user
	 * 
	 */
	public static boolean canSkipConflictUsers(String zaid, String parentZaaid) throws IAMException { // No I18N
		// A missing attribute means conflicted users are not skipped, and only "true", in any
		// case, turns skipping on.
		AccountsProto.Account.AppAccount.AccountAttribute attr = (AccountsProto.Account.AppAccount.AccountAttribute) RestProtoUtil.GET(Accounts.getAccountAttributeURI(zaid, parentZaaid, "iam.paccount.newmem.skip.conflict"));// No I18N
		return attr == null? false : attr.getAttributeValue().equalsIgnoreCase("true"); // No I18N
	}

	/**
	 * Return true if the user should be notified once auto addition is done
	 * 
	 */
	public static boolean canNotifyAutoAdd(String zaid, String parentZaaid) throws IAMException { // No I18N
		// A missing attribute means no notification, and only "true", in any case, turns it on.
		AccountsProto.Account.AppAccount.AccountAttribute attr = (AccountsProto.Account.AppAccount.AccountAttribute) RestProtoUtil.GET(Accounts.getAccountAttributeURI(zaid, parentZaaid, "iam.paccount.notify.autoadd"));// No I18N
		return attr == null? false : attr.getAttributeValue().equalsIgnoreCase("true"); // No I18N
	}
}

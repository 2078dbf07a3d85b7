/*
 * Helps a parent app account track and announce users who are added under child accounts.
 * addUserToURI collects normal and conflicting member ids in list attributes on a URI. Three
 * account attributes act as on/off switches and are read through RestProtoUtil. notifyAppAccount
 * builds an "auto_add_user" JSON payload and, when the auto-add switch is on, sends it through
 * NotificationUtil if the message interface is initialised, or otherwise queues it through
 * UserUpdateDispatcher.
 */
package com.adventnet.iam.internal;

import static com.zoho.accounts.Accounts.getAccountAttributeURI;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AccountAttribute;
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

	public static void addUserToURI(URI uri, String zuid, boolean isConflict) 
	{
		// The conflict flag picks which list attribute receives the id; the list is created and
		// attached on first use, so later calls append to it, and duplicate ids are kept.
		String attrName = isConflict ? ATTR_DIRECTORYACCOUNT_NOTIFY_CONFLICTMEM_LIST : ATTR_DIRECTORYACCOUNT_NOTIFY_MEM_LIST;
		
		List<String> zuidList = (List<String>) uri.getAttribute(attrName);
		if(zuidList == null)
		{
			zuidList = new ArrayList<>();
			uri.addAttribute(attrName, zuidList);
		}
		zuidList.add(zuid);
	}

	public static void notifyAppAccount(AppAccount parentAppAccount,int childOrgType,long childZaaid,List<String> usersList,List<String> conflictUsersList,long currentUserId,boolean isClientPortal) 
	{
		try {
			// Returns only when both lists are null; empty lists still produce a notification, and
			// any exception, including from the attribute lookup, is logged rather than thrown.
			if (usersList == null && conflictUsersList == null) 
			{
				return;
			}
			long zaaid = IAMUtil.getLong(parentAppAccount.getZaaid());
			String serviceName = parentAppAccount.getAppName();

			if (canNotifyAutoAdd(parentAppAccount.getZaid(), parentAppAccount.getZaaid())) 
			{
				JSONObject json = new JSONObject();
				json.put("action", "auto_add_user");
				json.put("child_account", new JSONObject().put("zaaid", childZaaid).put("org_type", childOrgType));
				if (usersList != null) 
				{
					json.put("new_users", new JSONArray(usersList));
				}
				if (conflictUsersList != null) 
				{
					json.put("conflict_users", new JSONArray(conflictUsersList));
				}
				json.put("added_by", currentUserId);
				LOGGER.log(Level.INFO, "@@@ JSON Notify users: {0}",json);
				
				if(RedisMessageInterface.isInited()) 
				{
					NotificationUtil.notifyHandleUserInParentAccount(zaaid, serviceName, json);
				} 
				else 
				{
					// Without the message interface, the payload is passed through Util.encode
					// into a query string and queued for the parent account.
					String controlQueryString = "&userdb=ADD&type=handleUserInParentAccount&dataJson="+Util.encode(json.toString());
					UserUpdateDispatcher.enQ(parentAppAccount.getZaid(),String.valueOf(zaaid), controlQueryString,serviceName);
				}
			}
		}
		catch (Exception ex) 
		{
			LOGGER.log(Level.WARNING, null, ex);
		}
	}
	
	public static boolean canRestrictNewMemberAddition(String zaid, String parentZaaid) throws IAMException
	{		
		AccountAttribute attr = (AccountAttribute) RestProtoUtil.GET(getAccountAttributeURI(zaid, parentZaaid, "iam.paccount.newmem.restrict"));		
		// A missing attribute means restrict, and any value other than "false", ignoring case,
		// also restricts.
		return attr == null ? true : (! attr.getAttributeValue().equalsIgnoreCase("false"));
	}

	public static boolean canSkipConflictUsers(String zaid, String parentZaaid) throws IAMException
	{
		AccountAttribute attr = (AccountAttribute) RestProtoUtil.GET(getAccountAttributeURI(zaid, parentZaaid, "iam.paccount.newmem.skip.conflict"));
		// Skipping needs the attribute to be present and equal to "true", ignoring case; a missing
		// attribute gives false.
		return attr != null && attr.getAttributeValue().equalsIgnoreCase("true");
	}
	
	public static boolean canNotifyAutoAdd(String zaid, String parentZaaid) throws IAMException
	{
		AccountAttribute attr = (AccountAttribute) RestProtoUtil.GET(getAccountAttributeURI(zaid, parentZaaid, "iam.paccount.notify.autoadd"));
		return attr != null && attr.getAttributeValue().equalsIgnoreCase("true");
	}
}

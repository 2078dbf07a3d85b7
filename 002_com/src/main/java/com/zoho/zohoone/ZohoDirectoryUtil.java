/*
 * Resolves the directory organization linked to an app account or service org and passes user
 * operations through to ZohoOneAPIUtil. The current directory comes from the request bundle org
 * when that is a directory; otherwise it is derived from the current app account or, failing that,
 * the current service org, whose directory id is then looked up and turned into a ZohoOneOrg. A
 * value of -1 stands for "no account" or "no directory" at each step and makes the lookup return
 * null.
 */
package com.zoho.zohoone;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.zoho.accounts.AccountsConstants;
import com.zoho.zohoone.vo.ZohoOneOrg;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ZohoDirectoryUtil {

	private static final Logger LOGGER = Logger.getLogger(ZohoOneAPIUtil.class.getName());
	
	/**
	 * Org types that AccountsConstants.OrgType treats as app accounts are read as app accounts and
	 * the rest as service orgs; the result is the directory id that object holds.
	 */
	public static long getAssociatedDirectoryId( int orgType, long zaaid ) throws ZohoOneException {
		long parentZaaid = -1;

		if (AccountsConstants.OrgType.isAppAccountType(orgType)) {
			AppAccount aa = ZohoOneUtil.getAppAccount(orgType, zaaid);
			parentZaaid = aa.getDirectoryZaaid();
		} else {
			ServiceOrg sorg = ZohoOneUtil.getServiceOrg(orgType, zaaid);
			parentZaaid = sorg.getDirectoryZaaid();
		}
		return parentZaaid;
	}
	
	public static ZohoOneOrg getCurrentDirectoryAccount() throws Exception {
		ZohoOneOrg zoRequestBundleOrg = ZohoOneUtil.getOneHandlerRequestBundleOrg();

		if (zoRequestBundleOrg != null && zoRequestBundleOrg.isDirectory()) {
			return zoRequestBundleOrg;
		}
		
		int orgType = -1;
		long zaaid = -1;
		
		AppAccount aa = IAMUtil.getCurrentAppAccount();
		ServiceOrg sorg = IAMUtil.getCurrentServiceOrg();
		// An app account takes precedence over a service org; if neither exists zaaid keeps -1 and
		// the method returns null.
		if(aa!=null) {
			orgType = aa.getOrgType();
			zaaid = aa.getZAAID();
		} else if(sorg!=null) {
			orgType = sorg.getOrgType();
			zaaid = sorg.getZSOID();
		}
		
		if(zaaid == -1) {
			return null;
		}
		return getDirectoryAccount(orgType, zaaid);
	}
	
	/**
	 * Returns null both when no directory id is linked and when the id does not resolve to an org;
	 * only the second case is logged.
	 */
	public static ZohoOneOrg getDirectoryAccount(int orgType, long zaaid) throws Exception {
		long associatedOrgId = getAssociatedDirectoryId(orgType, zaaid);
		
		if(associatedOrgId==-1) {
			return null;
		}
		ZohoOneOrg zoOrg=getDirectoryAccountById(associatedOrgId);
		if(zoOrg==null) {
			LOGGER.log(Level.WARNING,"Unknown ZohoONE Org. ZSOID : {0}, ZohoOne ZAAID : {1}", new Object[]{zaaid,associatedOrgId}); 
			return null;
		}
		return zoOrg;
	}
	
	public static ZohoOneOrg getDirectoryAccountById(long zohoOneOrgId) throws Exception {
		return ZohoOneAPIUtil.getZohoOneOrgByOrgId(zohoOneOrgId);
	}
	
	public static boolean activateUsers(ZohoOneOrg zoOrg, List<Long> zuids, List<String> emails, long currentUserId, String appName, long zaaid, JSONObject params) throws Exception {
		return ZohoOneAPIUtil.activateUsers(zoOrg, zuids, emails, currentUserId, appName, zaaid, params);
	}
	
	/**
	 * Adds a user with the given email to the given directory org for the given app account.
	 */
	public static JSONObject addUser(ZohoOneOrg zoOrg, String appName, long zaaid, String emailId, String firstName, String lastName, JSONObject otherParams) throws Exception {
		return ZohoOneAPIUtil.addUser(zoOrg, appName, zaaid, emailId, firstName, lastName, otherParams);
	}
	
	/**
	 * Confirms the pending user with the given email as an active user.
	 */
	public static JSONObject confirmPendingUser(ZohoOneOrg zoOrg, String appName, long zsoid, String emailId, JSONObject params) throws ZohoOneException {
		return ZohoOneAPIUtil.confirmPendingUser(zoOrg, appName, zsoid, emailId, params);
	}
	
	public static String getSSOUrl(ZohoOneOrg zoOrg, String appName, long zaaid, String redirectURL, String params) throws ZohoOneException {
		return ZohoOneAPIUtil.getSSOUrl(zoOrg, appName, zaaid, redirectURL, params);
	}
}

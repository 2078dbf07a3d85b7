/*
 * Provides the IAMHandler callbacks, where every user, group, org and account hook is empty or
 * returns null or false. getReauthRule is the only hook with logic: for the mobile-app verify
 * endpoint it checks the device through the OAuth internal API and sets the reauth interval from
 * the result, while every other request gets the parent class's rule.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMHandler;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.ReauthRule;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
import com.adventnet.iam.filter.IAMAgentCallbackHandlerProvider;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.actions.oauth2.OAuthMobileAction;
import com.zoho.iam2.rest.OAuthSuperToken;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class IAMHandlerImpl extends IAMHandler
{
	static final Logger LOGGER = Logger.getLogger(IAMHandlerImpl.class.getName());

	public void handleUser(User user, HttpServletRequest request, HttpServletResponse response) throws IAMException
	{

	}

	public void handleGroup(Group group, HttpServletRequest request, HttpServletResponse response) throws IAMException
	{

	}

	public void handleOrg(Org org, HttpServletRequest request, HttpServletResponse response) throws IAMException
	{

	}

	public void deleteUser(long ZUID, HttpServletRequest request, HttpServletResponse response) throws IAMException
	{

	}

	public void deleteGroup(long ZGID, HttpServletRequest request, HttpServletResponse response) throws IAMException
	{

	}

	public void deleteOrg(long ZOID, HttpServletRequest request, HttpServletResponse response) throws IAMException
	{

	}

	public String getCurrentServiceOrg(HttpServletRequest request, ServiceOrg[] serviceOrgs, String defaultZsoid) throws IAMException
	{
		return null;
	}

	public void handlePreCloseAction(String ticket, String zuid, Properties props) throws IAMException 
	{

	}
	public boolean handleDataSpace(IAMAgentCallbackHandlerProvider.IAMActionHandler actionHandler, int orgType, String zid)
	{
		return false;
	}

	public void deleteAppAccount(String zaaid, HttpServletRequest request, HttpServletResponse response) throws IAMException {

	}

	public void deleteServiceOrg(String zsoid, HttpServletRequest request, HttpServletResponse response) throws IAMException
	{

	}

	public void handleUserInParentAccount(String zaaid, JSONObject dataJson)throws IAMException 
	{

	}

	public JSONObject getOrgInformation(JSONObject dataJson) throws IAMException
	{
		return null;
	}
	public boolean updateZOID(String fromZoid, String toZoid) throws IAMException {
		return false;
	}

	@Override
	public ReauthRule getReauthRule(HttpServletRequest request, User user) {
		ReauthRule rr = new ReauthRule();
		// Strips the context path so the match works wherever the app is deployed, ignoring case.
		if (request.getRequestURI().substring(request.getContextPath().length()).equalsIgnoreCase("/oauth/mobileapp/verify")) {
			OAuthSuperToken oauthToken = (OAuthSuperToken) AccountsUtil.getCurrentOAuthToken();
			try {
				// Verification uses the device_verify_token parameter, the appid parameter
				// prefixed with "com.zoho.allapps.", the current OAuth token's client ID and
				// refresh token, and the current user's ZUID.
				boolean status = Util.oAuthInternalAPI.verifyMobileApp(request.getParameter("device_verify_token"), "com.zoho.allapps." + request.getParameter("appid"), oauthToken.getClientID(), oauthToken.getRefreshToken(), IAMUtil.getCurrentUser().getZuid(), null);
				if (status) {
					// A verified device gets -1, and the request attribute tells later handling
					// that verification succeeded.
					rr.setReauthInterval(-1);
					request.setAttribute("device_verify_status", true);
				} else {
					// An unverified device falls back to the mobile reauth interval from
					// OAuthMobileAction.
					rr.setReauthInterval(OAuthMobileAction.MOBILE_REAUTH_INTERVAL.intValue());
				}
				return rr;
			} catch (Exception e) {
				// Any exception, including one from a null current OAuth token, is logged and the
				// parent class's rule is returned.
				LOGGER.log(Level.SEVERE,"Exception while getting custom reauth interval ", e);
			}
		}
		return super.getReauthRule(request, user);
	}
}

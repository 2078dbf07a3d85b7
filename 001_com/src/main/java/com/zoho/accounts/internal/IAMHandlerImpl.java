/*
 * Supplies handler hooks with empty bodies: the user, group and org handle and delete callbacks do
 * nothing, and the lookup methods return null or false. The one working method is getReauthRule.
 * It gives two mobile OAuth endpoints a reauth interval based on device verification and leaves
 * every other request to the superclass rule.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMHandler;
import com.adventnet.iam.Org;
import com.adventnet.iam.ReauthRule;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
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
	static final Logger LOGGER = Logger.getLogger( IAMHandlerImpl.class.getName() );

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

	public String getCurrentServiceOrg(HttpServletRequest request,ServiceOrg[] serviceOrgs) throws IAMException
	{
		return null;
	}
	
	public void handlePreCloseAction(String ticket,String zuid,Properties props) throws IAMException
	{

	}
	
	public void deleteAppAccount(String zaaid,HttpServletRequest request, HttpServletResponse response) throws IAMException
	{
		
	}	

	public void handleUserInParentAccount(String zaaid, JSONObject dataJson) throws IAMException 
	{

	}
	
	public JSONObject getOrgInformation(JSONObject dataJson) throws IAMException
	{
		return null;
	}

	/**
	 * Reports false for every pair of ids without acting on either.
	 */
	public boolean updateZOID(String fromZoid, String toZoid) throws IAMException 
	{
        return false;
	}

	@Override
	public ReauthRule getReauthRule(HttpServletRequest request, User user)
	{
	// Each path is matched against the full request URI ignoring case, so any other path,
	// including one with an extra suffix, goes straight to the superclass rule.
	if ( request.getRequestURI().equalsIgnoreCase("/oauth/v2/mobile/addextrascopes") || request.getRequestURI().equalsIgnoreCase("/oauth/v2/internal/token/activate") )
	  {
		ReauthRule rr = new ReauthRule();
		// A token of another type fails this cast outside the try and propagates. A null token
		// only fails at getRefreshToken inside the try, which falls back to the superclass rule.
		OAuthSuperToken oauthToken = (OAuthSuperToken) AccountsUtil.getCurrentOAuthToken();
		try
		{
		  // The appid parameter is appended to a fixed prefix; when the parameter is absent, Java
		  // string concatenation puts the text null into that identifier.
		  boolean status = Util.oAuthInternalAPI.isDeviceVerified( request.getParameter("device_verify_token"), request.getParameter("deviceType"), "com.zoho.allapps."+request.getParameter("appid"), request.getParameter("client_id"), oauthToken.getRefreshToken() );
		  if(status)
		  {
			rr.setReauthInterval(-1);
		  }
		  else
		  {
			rr.setReauthInterval( OAuthMobileAction.MOBILE_REAUTH_INTERVAL );
		  }
		  return rr;
		}
		catch(Exception e)
		{
		  // On any failure the prepared rule is dropped after logging, and control reaches the
		  // superclass rule below.
		  LOGGER.log(Level.SEVERE,"Exception while getting custom reauth interval ",e);
		}
	  }
		return super.getReauthRule(request,user);
	}
}

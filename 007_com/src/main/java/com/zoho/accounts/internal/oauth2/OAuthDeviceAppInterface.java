/*
 * Contract for per-platform device app helpers: register, list, rename and delete OAuth
 * applications on a device, and tie a refresh token to a client, each under an env selector.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.resource.ResourceException;

import org.json.JSONArray;

public interface OAuthDeviceAppInterface {

	public void registerApplication(int env,String deviceId, String deviceName, String zuid, String serviceName) throws IAMException;
	
	public JSONArray fetchAllApplications(int env,String deviceId, String serviceName) throws IAMException;
	
	public void modifyApplication(int env,String loginName, String oldAppName, String newAppName, int previleges, String devModel) throws IAMException;

	public void deleteApplication(int env,String clientDevices, String deviceId, String deviceName) throws IAMException;
	
	public void associateRefreshToken(int env,String loginName, String clientId, String refToken) throws IAMException;
	
	/**
	 * Only helpers whose devices hold sessions of their own override this; the others have none.
	 */
	public default void deleteAllDeviceSessions(String zId,int env,String zuid, String deviceName) throws OAuthException, ResourceException {
		// Helpers that do not override this method always fail with no_sessions_found, so callers
		// must expect that error.
		throw new OAuthException(OAuthException.OAuthErrorCode.no_sessions_found, "No sessions associated with this device");
	}
}

/*
 * Backs the app-account variant of the OAuth application interface, where each registered
 * application is a meeting room device stored under the app account. Every method derives the
 * parent id from zid with RestProtoUtil.getZAIDFromZAAID and reaches the device through
 * getAppAccountDevicesURI, with applicationId as the device id. Registration creates an enabled
 * device. Modification and deletion first read the device and fail with A102 if it is absent, and
 * the two validation methods accept only a device that exists and is enabled. Errors are logged
 * and raised as IAMException: one that already is an IAMException keeps its code, and most others
 * become Z101.
 */
package com.zoho.accounts.internal.oauth2.oauthapp;

import static com.zoho.accounts.Accounts.getAppAccountDevicesURI;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.OAuthToken.ZIDType;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountDevices;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuthAppInterface;
import com.zoho.accounts.internal.oauth2.oauthapp.OAuthVerifyInstallUtil.OAuthInstallableDeviceStatus;
import com.zoho.iam2.rest.OAuthAPIRestProtoImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Manages and validates meeting room devices of an app account.
 */
public class AppAccountMeetingRoomHelper implements OAuthAppInterface{

	private static final Logger LOGGER = Logger.getLogger(AppAccountMeetingRoomHelper.class.getName());

	@Override
	public void checkRequestSanity(int orgType, String zid, String zuid, String applicationId) throws IAMException {
		try {
			// Delegates the check that zuid may act on this app account. A zid or zuid that is not
			// a number, such as "abc", fails in Long.parseLong and ends as Z101.
			OAuthAPIRestProtoImpl.isUserAuthorized(ZIDType.APPACCOUNT, orgType, Long.parseLong(zid), Long.parseLong(zuid), true);
		} catch(NumberFormatException | OAuthException ex) {
			LOGGER.log(Level.INFO, "Exception while validating meeting room params", ex);
			// An exception that is already an IAMException is rethrown unchanged so its error code
			// reaches the caller; anything else is reported as Z101.
			if(ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101);
		}
	}
	
	@Override
	public void registerApplication(int orgType, String zid, String zuid, String applicationId, String displayName)
			throws IAMException {
		try {
			// New devices always start enabled, with applicationId as the device id and the given
			// display name.
			AppAccountDevices device = AppAccountDevices.newBuilder()
					.setDisplayName(displayName)
					.setIsEnabled(OAuthInstallableDeviceStatus.ENABLED.getStatus())
					.setDeviceId(applicationId)
					.build();
			getAppAccountDevicesURI(RestProtoUtil.getZAIDFromZAAID(zid),zid, applicationId).POST(device);
		} catch(ResourceException | NumberFormatException ex) {
			LOGGER.log(Level.INFO, "Exception while creating meeting room", ex);
			if(ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101);
		}
		
	}

	@Override
	public JSONArray fetchAllApplications(int orgType, String zid, String zuid) throws IAMException {
		JSONArray jarr = new JSONArray();
		try {
			// GETS lists every device of the app account; a null result leaves the returned array
			// empty.
			AppAccountDevices[] devices = getAppAccountDevicesURI(RestProtoUtil.getZAIDFromZAAID(zid),zid).GETS();
			if(devices != null) {
				for(AppAccountDevices device : devices) {
					JSONObject jobj = new JSONObject();
					jobj.put("display_name", device.getDisplayName());
					jobj.put("device_id", device.getDeviceId());
					// The stored enabled flag is turned into the status value for the response
					// through getDeviceStatus.
					jobj.put("status", OAuthInstallableDeviceStatus.getDeviceStatus(device.getIsEnabled(), true));
					jarr.put(jobj);
				}
			}
			
		} catch(ResourceException | NumberFormatException ex) {
			LOGGER.log(Level.INFO, "Exception while fetching all meeting rooms", ex);
			// Unlike the other methods, a failure that is not an IAMException is only logged, and
			// the array built so far, possibly empty, is returned.
			if(ex instanceof IAMException) {
				throw (IAMException) ex;
			}
		}
		
		return jarr;
	}

	@Override
	public void modifyApplication(int orgType, String zid, String zuid, String applicationId, int applicationStatus, String devicename) throws IAMException {
		try {
			AppAccountDevices device = getAppAccountDevicesURI(RestProtoUtil.getZAIDFromZAAID(zid),zid, applicationId).GET();
			if(device == null) {
				throw new IAMException(IAMException.IAMErrorCode.A102);
			}
			// The builder starts empty and collects only the fields that differ from the stored
			// device, so a request that changes nothing still sends a PUT with no fields set.
			AppAccountDevices.Builder deviceBuilder = AppAccountDevices.newBuilder();
			// Names compare case-insensitively, so stored "Room A" and requested "room a" leave
			// the name as it is; a name that Util.isValid rejects is ignored.
			if(Util.isValid(devicename) && !device.getDisplayName().equalsIgnoreCase(devicename)) {
				deviceBuilder.setDisplayName(devicename);
			}
			// A status of -1 means leave the status alone, and a value equal to the stored one is
			// skipped as well.
			if(applicationStatus != -1 && device.getIsEnabled() != applicationStatus) {
				OAuthInstallableDeviceStatus.getDeviceStatus(applicationStatus, false);
				deviceBuilder.setIsEnabled(applicationStatus);
			}
			getAppAccountDevicesURI(RestProtoUtil.getZAIDFromZAAID(zid),zid, applicationId).PUT(deviceBuilder.build());
		} catch(ResourceException | NumberFormatException ex) {
			LOGGER.log(Level.INFO, "Exception while managing meeting device", ex);
			if(ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101);
		}
		
	}

	@Override
	public void deleteApplication(int orgType, String zid, String zuid, String applicationId) throws IAMException {
		try {
			// The parent id is computed once and reused for both the existence check and the
			// DELETE.
			String zoid  = RestProtoUtil.getZAIDFromZAAID(zid);
			// Reading first makes a missing device fail with A102 before any DELETE is sent.
			AppAccountDevices device = getAppAccountDevicesURI(zoid,zid, applicationId).GET();
			if(device == null) {
				throw new IAMException(IAMException.IAMErrorCode.A102);
			}
			getAppAccountDevicesURI(zoid,zid, applicationId).DELETE();
		} catch(ResourceException | NumberFormatException ex) {
			LOGGER.log(Level.INFO, "Exception while managing meeting device", ex);
			if(ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101);
		}
		
	}

	@Override
	public void validateRequestParamsForTokenAssociation(int orgType, String zid, String zuid, String applicationId) throws IAMException {
		try {
		    AppAccountDevices device = getAppAccountDevicesURI(RestProtoUtil.getZAIDFromZAAID(zid),zid, applicationId).GET();
			// Returns quietly only for an existing, enabled device; every other outcome falls
			// through to the A102 below.
			if(device != null && device.getIsEnabled() == OAuthInstallableDeviceStatus.ENABLED.getStatus()) {
				return;
			}
		} catch(ResourceException | NumberFormatException ex) {
			LOGGER.log(Level.INFO, "Exception while getting the meeting device", ex);
			if(ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101);
		}
		
		LOGGER.log(Level.INFO, "meeting device is either not present or is not enabled, params {0}, {1}, {2}", new Object[]{zid, zuid, applicationId});
		throw new IAMException(IAMException.IAMErrorCode.A102);
	}

	@Override
	public void validateRequest(int orgType, String zid, String zuid, String applicationId) throws IAMException {
		try {
		    // Same check as the token association path, but a missing or disabled device ends in
		    // A101 rather than A102, and only ResourceException is wrapped here.
		    AppAccountDevices device = getAppAccountDevicesURI(RestProtoUtil.getZAIDFromZAAID(zid),zid, applicationId).GET();
			if(device != null && device.getIsEnabled() == OAuthInstallableDeviceStatus.ENABLED.getStatus()) {
				return;
			}
		} catch(ResourceException ex) {
			LOGGER.log(Level.INFO, "Exception while getting the meeting device", ex);
			if(ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101);
		}
		
		LOGGER.log(Level.INFO, "meeting device is either not present or is not enabled, params {0}, {1}, {2}", new Object[]{zid, zuid, applicationId});
		throw new IAMException(IAMException.IAMErrorCode.A101);
	}

}

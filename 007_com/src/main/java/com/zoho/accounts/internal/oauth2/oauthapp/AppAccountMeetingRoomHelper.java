/*
 * Manages meeting-room devices kept under an app account by reading and writing AppAccountDevices
 * records through REST resource URIs. Each URI path is built from getZAIDFromZAAID(zid) and zid.
 * Registering creates an enabled record and listing converts each record to JSON. Modify and
 * delete fetch the record first, so a missing device yields A102. The two validation methods pass
 * only when the record exists and its enabled flag equals the ENABLED status, and
 * associateRefreshToken stores a token identifier on the record. Every method except
 * fetchAllApplications logs a caught failure, rethrows it if it is already an IAMException, and
 * otherwise raises Z101.
 */
package com.zoho.accounts.internal.oauth2.oauthapp;

import static com.zoho.accounts.Accounts.getAppAccountDevicesURI;
import static com.zoho.iam2.rest.RestProtoUtil.getZAIDFromZAAID;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountDevices;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuthAppInterface;
import com.zoho.accounts.internal.oauth2.OAuthDeviceAppInterface;
import com.zoho.iam2.rest.OAuthAPIRestProtoImpl;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppAccountMeetingRoomHelper implements OAuthAppInterface,OAuthDeviceAppInterface {
	
	private static final Logger LOGGER = Logger.getLogger(AppAccountMeetingRoomHelper.class.getName());

	/**
	 * Asks isUserAuthorized whether zuid may act on app account zid; both must parse as longs, and
	 * a parse failure becomes Z101. deviceId is not used.
	 */
	@Override
	public void checkRequestSanity(int ztype, String zid, String zuid, String deviceId) throws IAMException, OAuthException {
		try {
			OAuthAPIRestProtoImpl.isUserAuthorized(OAuthToken.ZIDType.APPACCOUNT, ztype, Long.parseLong(zid),
					Long.parseLong(zuid),true);
		} catch (NumberFormatException | OAuthException e) {
			LOGGER.log(Level.INFO,"Exception while validating meeting room params",e);
			if(e instanceof IAMException) {
				throw (IAMException)e;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101);
		}		
	}

	@Override
	public void registerApplication(int ztype, String zid, String zuid, String applicationid,String displayname) throws IAMException {
		try {
			// A new device always starts enabled; applicationid becomes the device id and also the
			// last segment of the URI path.
			AppAccountDevices device = AppAccountDevices.newBuilder().setDisplayName(displayname).setIsEnabled(OAuthVerifyInstallUtil.OAuthInstallableDeviceStatus.ENABLED.getStatus()).setDeviceId(applicationid).build();
			getAppAccountDevicesURI(getZAIDFromZAAID(zid),zid,applicationid).POST(device);
		}catch(ResourceException | NumberFormatException e) {
			LOGGER.log(Level.INFO,"Exception while creating meeting room",e);
			if(e instanceof IAMException) {
				throw (IAMException)e;
			}
			throw new IAMException(IAMErrorCode.Z101);
		}		
	}

	@Override
	public JSONArray fetchAllApplications(int ztype, String zid, String zuid) throws IAMException {
		JSONArray jarr = new JSONArray();
		try {
			// GETS lists every device under the app account; a null result leaves the array empty.
			AppAccountDevices[] devices = getAppAccountDevicesURI(getZAIDFromZAAID(zid), zid).GETS();
			if(devices != null) {
				for(AppAccountDevices device:devices) {
					JSONObject jobj = new JSONObject();
					jobj.put("display_name",device.getDisplayName());
					jobj.put("device_id",device.getDeviceId());
					// The stored enabled flag is mapped back to a status value for the JSON, with
					// true as the second argument here and false in modifyApplication.
					jobj.put("status",OAuthVerifyInstallUtil.OAuthInstallableDeviceStatus.getDeviceStatus(device.getIsEnabled(), true));
					jarr.put(jobj);
				}
			}
		}catch(ResourceException | NumberFormatException e) {
			LOGGER.log(Level.INFO,"Exception while fetching all meeting rooms",e);
			if(e instanceof IAMException) {
				throw (IAMException)e;
			}
		}
		// A caught ResourceException that is not an IAMException is only logged, so the caller
		// gets whatever objects were added before the failure, possibly none.
		return jarr;
	}

	@Override
	public void modifyApplication(int ztype, String zid, String zuid, String applicationid, int status, String devicename) throws IAMException {
		try {
			AppAccountDevices dev = getAppAccountDevicesURI(getZAIDFromZAAID(zid), zid, applicationid).GET();
			if(dev == null) {
				throw new IAMException(IAMErrorCode.A102);
			}
			// The builder starts empty and receives only fields that differ from the stored
			// record, so the object sent by PUT holds just the changes.
			AppAccountDevices.Builder builder = AppAccountDevices.newBuilder();
			// The name comparison ignores case: a stored "Room A" with devicename "room a" leaves
			// the name out of the update, and a devicename that fails Util.isValid is ignored.
			if(Util.isValid(devicename) && !(dev.getDisplayName().equalsIgnoreCase(devicename))) {
				builder.setDisplayName(devicename);
			}
			// A status of -1 keeps the stored flag, as does a status equal to it.
			if(status != -1 && dev.getIsEnabled() != status) {
				OAuthVerifyInstallUtil.OAuthInstallableDeviceStatus.getDeviceStatus(status, false);
				builder.setIsEnabled(status);
			}
			// If neither field changed, an empty record is still sent.
			getAppAccountDevicesURI(getZAIDFromZAAID(zid), zid, applicationid).PUT(builder.build());
		}catch(ResourceException | NumberFormatException e) {
			LOGGER.log(Level.INFO,"Exception while managing meeting device",e);
			if(e instanceof IAMException) {
				throw (IAMException)e;
			}
			throw new IAMException(IAMErrorCode.Z101);
		}
	}

	@Override
	public void deleteApplication(int ztype, String zid, String zuid, String applicationid) throws IAMException {
		try {
			String zoid = getZAIDFromZAAID(zid);
			// Reading first turns a missing device into A102 before DELETE runs; zoid is computed
			// once and used for both URIs.
			AppAccountDevices dev = getAppAccountDevicesURI(zoid, zid, applicationid).GET();
			if(dev == null) {
				throw new IAMException(IAMErrorCode.A102);
			}
			getAppAccountDevicesURI(zoid, zid, applicationid).DELETE();
		}catch(ResourceException | NumberFormatException e) {
			LOGGER.log(Level.INFO,"Exception while managing meeting device",e);
			if(e instanceof IAMException) {
				throw (IAMException)e;
			}
			throw new IAMException(IAMErrorCode.Z101);
		}
	}

	@Override
	public void validateRequestParamsForTokenAssociation(int ztype, String zid, String zuid, String deviceid) throws IAMException {
		try {
			AppAccountDevices dev = getAppAccountDevicesURI(getZAIDFromZAAID(zid), zid, deviceid).GET();
			// Only an existing, enabled device passes; a missing or disabled one falls through to
			// the A102 below.
			if(dev != null && dev.getIsEnabled()==OAuthVerifyInstallUtil.OAuthInstallableDeviceStatus.ENABLED.getStatus()) {
				return;
			}
		}catch(ResourceException | NumberFormatException e) {
			LOGGER.log(Level.INFO,"Exception while getting the meeting device",e);
			if(e instanceof IAMException) {
				throw (IAMException)e;
			}
			throw new IAMException(IAMErrorCode.Z101);
		}
		LOGGER.log(Level.INFO,"meeting device is either not present or is not enabled, params {0}, {1}, {2}",new Object[] {zid,zuid,deviceid});
		throw new IAMException(IAMErrorCode.A102);
	}

	/**
	 * Same existence and enabled test as validateRequestParamsForTokenAssociation, but the failure
	 * code is A101 and only ResourceException is caught and mapped.
	 */
	@Override
	public void validateRequest(int zType, String zid, String zuid, String deviceid) throws IAMException {
		try {
			AppAccountDevices dev = getAppAccountDevicesURI(getZAIDFromZAAID(zid), zid, deviceid).GET();
			if(dev != null && dev.getIsEnabled()==OAuthVerifyInstallUtil.OAuthInstallableDeviceStatus.ENABLED.getStatus()) {
				return;
			}
		}catch(ResourceException e) {
			LOGGER.log(Level.INFO,"Exception while getting the meeting device",e);
			if(e instanceof IAMException) {
				throw (IAMException)e;
			}
			throw new IAMException(IAMErrorCode.Z101);
		}
		LOGGER.log(Level.INFO,"meeting device is either not present or is not enabled, params {0}, {1}, {2}",new Object[] {zid,zuid,deviceid});
		throw new IAMException(IAMErrorCode.A101);
	}

	@Override
	public void associateRefreshToken(int ztype, String zid, String deviceid,String tokenidentifier) throws IAMException {
		// The update record holds only the token identifier, which PUT writes to the device at
		// deviceid.
		com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountDevices updateDevice = AccountsProto.Account.AppAccount.AppAccountDevices.newBuilder().setTokenIdentifier(tokenidentifier).build();
		try {
			getAppAccountDevicesURI(getZAIDFromZAAID(zid), zid, deviceid).PUT(updateDevice);
		}catch(ResourceException e) {
			LOGGER.log(Level.INFO,"Exception while adding new instance",e);
			if(e instanceof IAMException) {
				throw (IAMException)e;
			}
			throw new IAMException(IAMErrorCode.Z101);
		}
	}
}

/*
 * Manages meeting-room devices kept under a service org as ServiceOrgDevices records. For
 * registering, listing, modifying and deleting, the records are reached through
 * getServiceOrgDevicesURI with a path built from ztype and zid. New records start enabled, and
 * listing maps each record to JSON. Modify and delete read the record first, so a missing device
 * gives A102. The two validation methods address the record with getZAIDFromZAAID(zid) and zid,
 * and pass only when it exists and is enabled. Every method that catches, except
 * fetchAllApplications, logs the failure, rethrows it if it is already an IAMException, and
 * otherwise turns it into Z101.
 */
package com.zoho.accounts.internal.oauth2.oauthapp;

import static com.zoho.accounts.AccountsInternal.getServiceOrgDevicesURI;
import static com.zoho.iam2.rest.RestProtoUtil.getZAIDFromZAAID;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgDevices;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuthAppInterface;
import com.zoho.accounts.internal.oauth2.OAuthDeviceAppInterface;
import com.zoho.iam2.rest.OAuthAPIRestProtoImpl;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceOrgMeetingRoomHelper implements OAuthAppInterface,OAuthDeviceAppInterface {


	private static final Logger LOGGER = Logger.getLogger(ServiceOrgMeetingRoomHelper.class.getName());

	/**
	 * Asks isUserAuthorized whether zuid may act on service org zid of type ztype; non-numeric ids
	 * become Z101, and applicationid is not used.
	 */
	@Override
	public void checkRequestSanity(int ztype, String zid, String zuid, String applicationid) throws IAMException {
		try {
			OAuthAPIRestProtoImpl.isUserAuthorized(OAuthToken.ZIDType.SERVICEORG, ztype, Long.parseLong(zid),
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
			ServiceOrgDevices device = ServiceOrgDevices.newBuilder().setDisplayName(displayname).setIsEnabled(OAuthVerifyInstallUtil.OAuthInstallableDeviceStatus.ENABLED.getStatus()).setDeviceId(applicationid).build();
			// ztype is boxed into the first path argument; applicationid is both the device id and
			// the last segment.
			getServiceOrgDevicesURI(Integer.valueOf(ztype), zid, applicationid).POST(device);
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
			// Devices are listed for the whole org, and a null from GETS yields an empty array.
			// Each entry carries display_name, device_id and a status derived from the enabled
			// flag.
			ServiceOrgDevices[] devices = getServiceOrgDevicesURI(Integer.valueOf(ztype), zid).GETS();
			if(devices != null) {
				for(ServiceOrgDevices device:devices) {
					JSONObject jobj = new JSONObject();
					jobj.put("display_name",device.getDisplayName());
					jobj.put("device_id",device.getDeviceId());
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
		// A ResourceException that is not an IAMException is only logged, so a partly filled or
		// empty array comes back.
		return jarr;
	}

	@Override
	public void modifyApplication(int ztype, String zid, String zuid, String applicationid, int status, String devicename) throws IAMException {
		try {
			ServiceOrgDevices dev = getServiceOrgDevicesURI(Integer.valueOf(ztype), zid, applicationid).GET();
			if(dev == null) {
				throw new IAMException(IAMErrorCode.A102);
			}
			// Only changed fields are set. devicename is set when it is valid and differs,
			// ignoring case, from the stored name. status is set when it is not -1 and differs
			// from the stored flag.
			ServiceOrgDevices.Builder builder = ServiceOrgDevices.newBuilder();
			if(Util.isValid(devicename) && !(dev.getDisplayName().equalsIgnoreCase(devicename))) {
				builder.setDisplayName(devicename);
			}
			if(status != -1 && dev.getIsEnabled() != status) {
				OAuthVerifyInstallUtil.OAuthInstallableDeviceStatus.getDeviceStatus(status, false);
				builder.setIsEnabled(status);
			}
			// The PUT is sent even when no field changed, carrying an empty record.
			getServiceOrgDevicesURI(Integer.valueOf(ztype), zid, applicationid).PUT(builder.build());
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
			// The read makes a missing device fail with A102 before DELETE is attempted.
			ServiceOrgDevices dev = getServiceOrgDevicesURI(Integer.valueOf(ztype), zid, applicationid).GET();
			if(dev == null) {
				throw new IAMException(IAMErrorCode.A102);
			}
			getServiceOrgDevicesURI(Integer.valueOf(ztype), zid, applicationid).DELETE();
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
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgDevices dev = getServiceOrgDevicesURI(getZAIDFromZAAID(zid), zid, deviceid).GET();
			// A missing or disabled device falls through to the log and the A102 below.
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
	 * Same test as validateRequestParamsForTokenAssociation, but the failure code is A101 and only
	 * ResourceException is caught.
	 */
	@Override
	public void validateRequest(int zType, String zid, String zuid, String deviceid) throws IAMException {
		try {
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgDevices dev = getServiceOrgDevicesURI(getZAIDFromZAAID(zid), zid, deviceid).GET();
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

	}
}

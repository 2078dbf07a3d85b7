package com.zoho.accounts.internal.oauth2.oauthapp;

import com.adventnet.iam.IAMException;

import java.util.logging.Logger;

import org.json.JSONArray;

/**
 * Cliq rooms reuse the app-account device checks and token association, but every management
 * operation is a no-op.
 */
public class CliqRoomsHelper extends AppAccountMeetingRoomHelper {
	
	/**
	 * This logger is public and separate from the parent's private one, and nothing in this class
	 * uses it.
	 */
	public static final Logger LOGGER = Logger.getLogger(CliqRoomsHelper.class.getName());

	@Override
	public void checkRequestSanity(int ztype, String zid, String zuid, String deviceid) throws IAMException {
		// this is not supported for cliq room.
	}

	@Override
	public void registerApplication(int ztype, String zid, String zuid, String applicationid,String displayname) throws IAMException {
		// this is not supported for cliq room.
	}

	/**
	 * This returns null rather than an empty array, so callers must handle null.
	 */
	@Override
	public JSONArray fetchAllApplications(int ztype, String zid, String zuid) throws IAMException {
		// this is not supported for cliq room.
		return null;
	}

	@Override
	public void modifyApplication(int ztype, String zid, String zuid, String applicationid, int status, String name) throws IAMException {
		// this is not supported for cliq room.
	}

	@Override
	public void deleteApplication(int ztype, String zid, String zuid, String applicationid) throws IAMException {
		// this is not supported for cliq room.
	}

	@Override
	public void validateRequestParamsForTokenAssociation(int ztype, String zid, String zuid, String deviceid) throws IAMException {
		// This behaves the same as the inherited method, so device lookup, the enabled check and
		// the error codes are the parent's.
		super.validateRequestParamsForTokenAssociation(ztype, zid, zuid, deviceid);
	}

	@Override
	public void validateRequest(int zType, String zid, String zuid, String deviceid) throws IAMException {
		super.validateRequest(zType, zid, zuid, deviceid);
	}

	@Override
	public void associateRefreshToken(int ztype, String zid, String deviceid, String tokenidentifier) throws IAMException {
		super.associateRefreshToken(ztype, zid, deviceid, tokenidentifier);
	}

}

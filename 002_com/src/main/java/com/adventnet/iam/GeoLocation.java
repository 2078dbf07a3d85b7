package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.zoho.accounts.AccountsConstants;

/**
 * A place that a user may sign in from (a country, a state or a city) and the sign-in modes it
 * applies to. It is built from the column map that ProtoToZliteUtil.toGeoLocation fills.
 */
public class GeoLocation extends VO {

	private static final long serialVersionUID = 1L;

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private String geoLocationId;
	private String name;
	private int authModes;
	private int locationType;
	private String country;
	private String state;
	private String city;
	private long createdTime;
	private long modifiedTime;

	public GeoLocation(Map<String, Object> map) {
		super(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.geoLocationId = getString(map.get("GEO_LOC_ID"));
		this.name = getString(map.get("NAME"));
		this.authModes = getInteger(map, "AUTH_MODES", -1);
		this.locationType = getInteger(map, "LOCATION_TYPE", -1);
		this.country = getString(map.get("COUNTRY"));
		this.state = getString(map.get("STATE"));
		this.city = getString(map.get("CITY"));
		this.createdTime = getLong(map, "CREATED_TIME", -1);
		this.modifiedTime = getLong(map, "MODIFIED_TIME", -1);
	}

	/**
	 * AUTH_MODES is a bit set: bit n allows the location for the AuthMode of value n.
	 */
	public boolean isAllowedFor(AccountsConstants.AuthMode authMode) {
		return authModes > 0 && (authModes & (1 << authMode.getValue())) != 0;
	}

	/**
	 * Allows the location for every other sign-in (AuthMode.ALL_OTHER) too.
	 */
	public void addAllOtherAuthMode() {
		this.authModes = Math.max(authModes, 0) | (1 << AccountsConstants.AuthMode.ALL_OTHER.getValue());
		if (getData() != null) {
			getData().put("AUTH_MODES", authModes);
		}
	}

	/**
	 * The columns as a JSON object, under their column names.
	 */
	public String toJSONString() {
		return new JSONObject(getData() == null ? new HashMap<String, Object>() : getData()).toString();
	}

	public String getGeoLocationId() {
		return geoLocationId;
	}

	public String getName() {
		return name;
	}

	public int getAuthModes() {
		return authModes;
	}

	public int getLocationType() {
		return locationType;
	}

	public String getCountry() {
		return country;
	}

	public String getState() {
		return state;
	}

	public String getCity() {
		return city;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}
}

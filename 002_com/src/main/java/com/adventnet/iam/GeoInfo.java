package com.adventnet.iam;

import java.util.ArrayList;
import java.util.List;

import com.adventnet.iam.security.IPUtil;
import com.zoho.accounts.AccountsConstants;

/**
 * Where a user may sign in from: the user's allowed IP ranges, the geo locations (fences) and
 * whether third-party clients must come from an allowed IP. The user API builds it and the
 * sign-in and OAuth checks read it.
 */
public class GeoInfo extends VO {

	private static final long serialVersionUID = 1L;

	/**
	 * The parts of a GeoInfo, each cached under its key in the user's geo info map.
	 */
	public enum GeoAttribute {
		IP_LIST,
		GEO_LIST,
		IS_IPENFORCED;

		public String getKeyName() {
			return name().toLowerCase();
		}
	}

	private List<IPRange> ipRanges = null;
	private List<GeoLocation> geoLocations = null;
	private boolean userAllowedIPEnforced = false;

	public GeoInfo(List<IPRange> ipRanges, List<GeoLocation> geoLocations, boolean userAllowedIPEnforced) {
		this.ipRanges = ipRanges;
		this.geoLocations = geoLocations;
		this.userAllowedIPEnforced = userAllowedIPEnforced;
	}

	/**
	 * With withGeoLocations false the locations are left out; with otherAuthModesEnabled each
	 * location holds for every other sign-in too.
	 */
	public GeoInfo(List<IPRange> ipRanges, List<GeoLocation> geoLocations, boolean withGeoLocations, boolean otherAuthModesEnabled, boolean userAllowedIPEnforced) {
		this(ipRanges, null, userAllowedIPEnforced);
		if (withGeoLocations) {
			setGeoLocationList(geoLocations, otherAuthModesEnabled);
		}
	}

	public void setGeoLocationList(List<GeoLocation> geoLocations, boolean otherAuthModesEnabled) {
		if (geoLocations != null && otherAuthModesEnabled) {
			for (GeoLocation geoLocation : geoLocations) {
				geoLocation.addAllOtherAuthMode();
			}
		}
		this.geoLocations = geoLocations;
	}

	public List<IPRange> getAllAllowedIPList() {
		return ipRanges;
	}

	public List<GeoLocation> getAllGeoLocationList() {
		return geoLocations;
	}

	public boolean isUserAllowedIPEnforced() {
		return userAllowedIPEnforced;
	}

	/**
	 * The ranges allowed for the client app: ALLOWED_CLIENTS is a bit set of ClientApp values,
	 * and a range without it (-1) holds for every client.
	 */
	public List<IPRange> getIPRanges(ConditionalPolicy.ClientApp clientApp) {
		if (ipRanges == null) {
			return null;
		}
		List<IPRange> matched = new ArrayList<IPRange>(ipRanges.size());
		for (IPRange range : ipRanges) {
			int allowedClients = getInteger(range.getData(), "ALLOWED_CLIENTS", -1);
			if ((allowedClients & (1 << clientApp.getValue())) != 0) {
				matched.add(range);
			}
		}
		return matched;
	}

	/**
	 * The locations that hold for the auth mode.
	 */
	public List<GeoLocation> getGeoLocations(AccountsConstants.AuthMode authMode) {
		if (geoLocations == null) {
			return null;
		}
		List<GeoLocation> matched = new ArrayList<GeoLocation>(geoLocations.size());
		for (GeoLocation geoLocation : geoLocations) {
			if (geoLocation.isAllowedFor(authMode)) {
				matched.add(geoLocation);
			}
		}
		return matched;
	}

	/**
	 * True when no range restricts the user or the address lies in one of the ranges. An IPv4
	 * address is compared by its number, any other by the range's address text.
	 */
	public static boolean isIPWithinRange(String ipAddress, List<IPRange> ranges) {
		if (ranges == null || ranges.isEmpty()) {
			return true;
		}
		if (ipAddress == null) {
			return false;
		}
		boolean ip4 = IAMUtil.isIP4(ipAddress);
		long ip = ip4 ? IPUtil.IP_LONG(ipAddress) : -1;
		for (IPRange range : ranges) {
			if (ip4 ? range.isWithinRange(ip) : ipAddress.equalsIgnoreCase(getString(range.getData() == null ? null : range.getData().get("FROM_IPSTR")))) {
				return true;
			}
		}
		return false;
	}
}

package com.adventnet.iam;

import java.util.Map;

/**
 * A work location of an org, as ProtoToZliteUtil.toOrgLocation fills it: ZOID, LOCATION_NAME,
 * LOCATION_INFO (the address's text), IS_PRIMARY, LOC_ID, LOC_NAME_APL and ADDRESS (the address itself).
 */
public class OrgLocation extends VO {

	private static final long serialVersionUID = 1L;

	private long zoid = -1;
	private String locationName = null;
	private String locationNameApl = null;

	public OrgLocation() {
	}

	public OrgLocation(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		this.zoid = getLong(map, "ZOID", -1);
		this.locationName = getString(map.get("LOCATION_NAME"));
		this.locationNameApl = getString(map.get("LOC_NAME_APL"));
		super.initialize(map);
	}

	public long getZOID() {
		return zoid;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getLocationNameApl() {
		return locationNameApl;
	}

	/**
	 * The address that the location was converted from (ADDRESS); null when the map holds none.
	 */
	public Address getAddress() {
		return data == null ? null : (Address) data.get("ADDRESS");
	}
}

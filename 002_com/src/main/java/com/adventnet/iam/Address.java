/*
 * Holds one address read from a column map: the map constructor passes the map to VO and then to
 * initialize, which copies each column into a field, and the getters return those fields as
 * stored. The class has no setters, so an Address changes only through another initialize call.
 * Only addressType is kept as a raw int, and each getAddressType call turns it into an
 * AccountsConstants.AddressType.
 */
package com.adventnet.iam;

import java.util.Map;

import com.zoho.accounts.AccountsConstants;

/**
 * An address of a user, an org location or a service org: street, city, state, country and the
 * phones, web links, time zone and language kept with it. It is built from the column maps that
 * ProtoToZliteUtil.toAddress fills.
 */
public class Address extends VO {

	private static final long serialVersionUID = 1L;

	private String streetAddr = null;
	private String city = null;
	private String state = null;
	private String postalCode = null;
	private String country = null;
	private String poBox = null;
	private String phone = null;
	private String mobile = null;
	private String fax = null;
	private String websiteUrl = null;
	private String blogUrl = null;
	private String linkedinUrl = null;
	private String flickrUrl = null;
	private String deliciousUrl = null;
	private String amazonUrl = null;
	private String timezone = null;
	private String language = null;
	private String companyName = null;
	private String jobTitle = null;
	private String seatingLocation = null;
	private String locationName = null;
	/**
	 * Raw int from the AT column; it starts at -1, and initialize passes -1 as the fallback when
	 * it reads AT.
	 */
	private int addressType = -1;
	private String zoid = null;

	/**
	 * Leaves every field at its initializer, so the strings are null and addressType is -1.
	 */
	public Address() {
	}

	public Address(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		this.streetAddr = getString(map.get("streetAddr"));
		this.city = getString(map.get("city"));
		this.state = getString(map.get("state"));
		this.postalCode = getString(map.get("postalCode"));
		this.country = getString(map.get("country"));
		this.poBox = getString(map.get("poBox"));
		this.phone = getString(map.get("phone"));
		this.mobile = getString(map.get("mobile"));
		this.fax = getString(map.get("fax"));
		this.websiteUrl = getString(map.get("websiteUrl"));
		this.blogUrl = getString(map.get("blogUrl"));
		this.linkedinUrl = getString(map.get("linkedinUrl"));
		this.flickrUrl = getString(map.get("flickrUrl"));
		this.deliciousUrl = getString(map.get("deliciousUrl"));
		// The org location's map names it amazonurl.
		this.amazonUrl = getString(map.get("amazonUrl") != null ? map.get("amazonUrl") : map.get("amazonurl"));
		this.timezone = getString(map.get("timezone"));
		this.language = getString(map.get("language"));
		// These two keys are all lower case, unlike the camelCase keys above. String map keys
		// match by equals, so companyName would not find this column.
		this.companyName = getString(map.get("companyname"));
		this.jobTitle = getString(map.get("jobtitle"));
		// Short codes: SL feeds seatingLocation, LN feeds locationName, and AT below feeds
		// addressType.
		this.seatingLocation = getString(map.get("SL"));
		this.locationName = getString(map.get("LN"));
		this.addressType = getInteger(map, "AT", -1);
		this.zoid = getString(map.get("ZOID"));
		// VO's own initialize runs only after this class has read its columns, the same order
		// AppService keeps.
		super.initialize(map);
	}

	public String getStreetAddr() {
		return streetAddr;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getCountry() {
		return country;
	}

	public String getPoBox() {
		return poBox;
	}

	public String getPhone() {
		return phone;
	}

	public String getMobile() {
		return mobile;
	}

	public String getFax() {
		return fax;
	}

	public String getWebsiteUrl() {
		return websiteUrl;
	}

	public String getBlogUrl() {
		return blogUrl;
	}

	public String getLinkedinUrl() {
		return linkedinUrl;
	}

	public String getFlickrUrl() {
		return flickrUrl;
	}

	public String getDeliciousUrl() {
		return deliciousUrl;
	}

	public String getAmazonUrl() {
		return amazonUrl;
	}

	public String getTimezone() {
		return timezone;
	}

	public String getLanguage() {
		return language;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public String getSeatingLocation() {
		return seatingLocation;
	}

	public String getLocationName() {
		return locationName;
	}

	/**
	 * The kind of address; null when the map named none or an unknown one.
	 */
	public AccountsConstants.AddressType getAddressType() {
		// Scans the constants in declaration order, so if two shared an int the first declared
		// would win. For example, AT 2 returns the constant whose getIntType() is 2.
		for (AccountsConstants.AddressType type : AccountsConstants.AddressType.values()) {
			if (type.getIntType() == addressType) {
				return type;
			}
		}
		return null;
	}

	/**
	 * The id of the account the address belongs to, as text.
	 */
	public String getZoid() {
		return zoid;
	}
}

/*
 * Parses dotted numeric version strings of one to four segments and orders them segment by segment
 * as numbers. parse checks VERSION_REGEX before the constructor splits out major, minor, security
 * and patch, leaving absent segments null.
 */
package com.zoho.accounts.internal;

import java.math.BigInteger;
import java.util.regex.Pattern;

public class Version implements Comparable<Version> {

	private String version;
	private String major;
	private String minor;
	private String security;
	private String patch;
	/**
	 * The first segment must start with 1-9, so "0.1" and "01" fail, and at most three further
	 * numeric segments may follow.
	 */
	public static final Pattern VERSION_REGEX = Pattern.compile("^[1-9]([0-9]*)((\\.)[0-9]+){0,3}");
	
	private Version(String version) {
		this.version	= version;
		String[] arr1	= this.version.split("\\.");
		major			= arr1[0];
		if(arr1.length>=4) {
			minor		= arr1[1];
			security 	= arr1[2];
			patch		= arr1[3];
		}
		else if(arr1.length>=3) {
			minor		= arr1[1];
			security 	= arr1[2];
		} 
		else if(arr1.length>=2) {
			minor		= arr1[1];
		}
	}
		
	public static Version parse(String version) {
		if (version == null) {
			throw new RuntimeException("Version is NULL");
		}
		if (!isValidVersion(version)) {
			throw new RuntimeException("Invalid Version Specified");
		}
		return new Version(version);
	}
	
	public static boolean isValidVersion(String version) {
		return VERSION_REGEX.matcher(version).matches();
	}

	public String getVersion() {
		return version;
	}

	public String getMajor() {
		return major;
	}

	public String getMinor() {
		return minor;
	}

	public String getPatch() {
		return patch;
	}

	public String getBaseVersion() {
		// e.g. "10.2.3" gives "10.2", and "10" gives "10".
		return minor != null ? new StringBuilder().append(major).append(".").append(minor).toString() : major;
	}
	
	@Override
	public int compareTo(Version version) {
		String[] arr1 = this.version.split("\\.");
		String[] arr2 = version.version.split("\\.");
		// Numeric comparison makes "1.10" greater than "1.9"; when shared segments match, the
		// longer version wins, so "1.2.0" is greater than "1.2".
		for(int index = 0; index < arr1.length || index < arr2.length; index++) {
			if(index < arr1.length && index < arr2.length) {
				// Segments are numeric, so compare them as numbers
				int result = new BigInteger(arr1[index]).compareTo(new BigInteger(arr2[index])); 
				if(result < 0) {
					return -1;
				} else if(result > 0) {
					return 1;
				}
			} else if(index < arr1.length) {
				return 1;
			} else if (index < arr2.length) {
				return -1;
			}
		}
		return 0;
	}

}

package com.zoho.resource.cluster;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The settings of the transferers that cache the rows of the resources in the Redis cluster:
 * whether they are on, and the resources and resource spaces that they leave to the store.
 */
public abstract class AbstractClusterTransferer {

	private static volatile boolean status;
	private static volatile Set<String> excludedResources = Collections.emptySet();
	private static volatile Pattern excludedResourceSpaces;

	public static void setStatus(boolean enabled) {
		status = enabled;
	}

	public static boolean isEnabled() {
		return status;
	}

	/**
	 * The resources (names compared ignoring case) that are not cached.
	 */
	public static void setExcludedResources(String[] resources) {
		Set<String> names = new HashSet<String>();
		for (String resource : resources == null ? new String[0] : resources) {
			names.add(resource.trim().toLowerCase());
		}
		excludedResources = names;
	}

	/**
	 * The resource spaces whose whole name the pattern (compared ignoring case) matches are not
	 * cached; an empty pattern excludes none.
	 */
	public static void setExcludedResourceSpacesPattern(String pattern) {
		excludedResourceSpaces = pattern == null || pattern.isEmpty() ? null : Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
	}
}

package com.zoho.cache.cg;

/**
 * No cache database is configured for the grid, so the coarse-grained cache keeps no versions.
 */
public class CacheDBNotConfiguredException extends Exception {

	public CacheDBNotConfiguredException(String message) {
		super(message);
	}
}

package com.zoho.cache.cg;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The coarse-grained cache's log lines, written to the caller's logger with {0}-style arguments.
 */
public class CacheLogger {

	public static void info(Logger logger, String message, Object... args) {
		logger.log(Level.INFO, message, args);
	}

	public static void debug(Logger logger, String message, Object... args) {
		logger.log(Level.FINE, message, args);
	}
}

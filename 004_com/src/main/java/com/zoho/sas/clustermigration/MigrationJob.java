package com.zoho.sas.clustermigration;

/**
 * A migration of a database cluster, whose steps fail in two ways besides an error that ends it.
 */
public class MigrationJob {

	/**
	 * A step could not be done yet; the migration waits and tries it again.
	 */
	public static class NonFatalException extends Exception {

		private static final long serialVersionUID = 1L;

		public NonFatalException(String message) {
			super(message);
		}
	}

	/**
	 * A step found nothing to do; the migration goes on.
	 */
	public static class SafeIgnoreException extends Exception {

		private static final long serialVersionUID = 1L;
	}
}

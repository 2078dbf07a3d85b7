/*
 * Shared constants for the patch handlers: a property key, folder names and the mandatory-backup
 * flag.
 */
package com.zoho.accounts.onprem.patch;

public class PPMProperties {

    public static final String PATCH_VERSION = "patchversion";
    public static final boolean IS_DBBACKUP_MANDATORY = true;
    public static final String PATCH_FOLDER = "patch";
	public static final String DB_BACKUP_FOLDER = "DatabaseBackup";
}

// Stand-in for the persistence framework's backup settings (outside code that no registry
// serves): what a backup holds.
package com.adventnet.db.adapter;

public class BackupRestoreConfigurations {

	public static enum BACKUP_CONTENT_TYPE {
		/** The rows of every table. */
		DUMP(1),
		/** The database's own files. */
		BINARY(2);

		private final int value;

		private BACKUP_CONTENT_TYPE(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}

// Stand-in for the persistence framework's data-dictionary change listener (outside code that no
// registry serves): called by a migration around each table change it applies.
package com.adventnet.persistence.migration;

import com.adventnet.ds.query.AlterTableQuery;

public interface DDChangeListener {

	public static enum MigrationType {
		INSTALL, REVERT
	}

	MigrationType getMigrationType();

	/**
	 * Returns false to have the migration skip the change.
	 */
	boolean preInvokeForAlterTable(AlterTableQuery atq) throws Exception;

	void postInvokeForAlterTable(AlterTableQuery atq) throws Exception;
}

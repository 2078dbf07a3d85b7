// Stand-in for the persistence framework's default data-dictionary change listener (outside code
// that no registry serves): lets every change through; the migration sets its type.
package com.adventnet.persistence.migration;

import com.adventnet.ds.query.AlterTableQuery;

public class DefaultDDChangeListener implements DDChangeListener {

	private MigrationType migrationType = MigrationType.INSTALL;

	public MigrationType getMigrationType() {
		return migrationType;
	}

	public void setMigrationType(MigrationType migrationType) {
		this.migrationType = migrationType;
	}

	public boolean preInvokeForAlterTable(AlterTableQuery atq) throws Exception {
		return true;
	}

	public void postInvokeForAlterTable(AlterTableQuery atq) throws Exception {
	}
}

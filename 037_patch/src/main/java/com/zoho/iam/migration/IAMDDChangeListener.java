package com.zoho.iam.migration;

import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.persistence.migration.DefaultDDChangeListener;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The base of the product's data-dictionary change listeners: a migration calls it around each
 * table change it applies.
 */
public class IAMDDChangeListener extends DefaultDDChangeListener {

	private static final Logger LOGGER = Logger.getLogger(IAMDDChangeListener.class.getName());

	@Override
	public void postInvokeForAlterTable(AlterTableQuery atq) throws Exception {
		LOGGER.log(Level.INFO, "{0} migration of table {1} done", new Object[] { getMigrationType(), atq.getTableName() }); //No I18N
		super.postInvokeForAlterTable(atq);
	}
}

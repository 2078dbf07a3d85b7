/*
 * Scheduled task that deletes audit template rows older than a configured retention period from
 * two instance-specific tables in the audit data source. executeTask computes a cutoff at UTC
 * midnight. handleDeleteAccountAudit then walks each table in the enum, probing with a one-row
 * select and deleting in batches of at most 1000 rows until a batch comes back short. Failures are
 * logged per table and for the whole run, and neither is rethrown.
 */
package com.zoho.accounts.task;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.DataSourceBean;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AuditResource;
import com.zoho.accounts.internal.AccountsService;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.data.DBUtil;
import com.zoho.resource.internal.ResultTableHandler;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IAMAuditTemplateCleaner implements Task {
	private static final Logger LOGGER = Logger.getLogger(IAMAuditTemplateCleaner.class.getName());

	/**
	 * Pairs each base table name with the time column that is compared against the cutoff.
	 */
	enum AuditTemplateCleanerTables {
		ACCOUNT_AUDIT_TEMPLATE(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(),
				AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.CREATED_TIME.column()),
		RESOURCE_AUDIT_TEMPLATE(AuditResource.RESOURCE.RESOURCEAUDITTEMPLATE.sqlname(),
				AuditResource.RESOURCE.RESOURCEAUDITTEMPLATE.AUDITED_TIME.column());

		String tableName;
		String conditionalColumnName;

		private AuditTemplateCleanerTables(String tableName, String conditionalColumnName) {
			this.tableName = tableName;
			this.conditionalColumnName = conditionalColumnName;
		}

		public String getTableName() {
			return tableName;
		}

		public String getConditionalColumnName() {
			return conditionalColumnName;
		}
	}

	@Override
	public void executeTask(TaskContext tc) throws TaskExecutionException {
		long auditCleanupEpoch = getAuditCleanupEpochValue();
		LOGGER.log(Level.INFO,
				"IAMAuditTemplateCleaner invoked at current millis: {0}. Going to cleanup data before: {1}",
				new String[] { String.valueOf(System.currentTimeMillis()), String.valueOf(auditCleanupEpoch) });
		// Any exception from the cleanup is logged and swallowed, so executeTask returns normally
		// even when cleanup fails.
		try {
			// Account and resource audit template cleanup
			handleDeleteAccountAudit(auditCleanupEpoch);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred during audit cleanup", e);
		}
	}
	
	private long getAuditCleanupEpochValue() {
		// Defaults to 24 months. The configured value must be an Integer, or the cast fails. This
		// call sits outside the try in executeTask, so that exception leaves executeTask.
		int monthsToRetain = (Integer) AccountsConfiguration.getConfigurationTyped("iam.audit.retain.months", 24);
		LocalDate currentDate = LocalDate.now();
		LocalDate calculatedDate = currentDate.minusMonths(monthsToRetain);
		// The cutoff is midnight UTC, in epoch milliseconds as the audit times are. With 24 months,
		// a run on the 15th cuts off at midnight UTC on the 15th two years earlier. minusMonths
		// clamps a 31st to the shorter month's last day.
		return calculatedDate.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
	}

	private void handleDeleteAccountAudit(long auditCleanupEpoch) throws Exception {
		String tableName = null;
		for (AuditTemplateCleanerTables auditTable : AuditTemplateCleanerTables.values()) {
			// Physical tables carry an instance suffix: the base table name, an underscore, then
			// the value of auditTemplateTableInstanceID.
			tableName = auditTable.getTableName() + "_" + AccountsSetup.getInstance().auditTemplateTableInstanceID();

			try {
				// LESS_EQUALS makes a row stamped exactly at the cutoff eligible for deletion.
				com.adventnet.ds.query.Criteria c = new com.adventnet.ds.query.Criteria(
						com.adventnet.ds.query.Column.getColumn(tableName,
								auditTable.getConditionalColumnName().toUpperCase()),
						auditCleanupEpoch, com.zoho.resource.Criteria.Comparator.LESS_EQUALS.getOperatorType());

				int limit = 1000;

				com.adventnet.ds.query.DeleteQuery deleteQuery = new com.adventnet.ds.query.DeleteQueryImpl(tableName);
				deleteQuery.setLimit(limit);
				deleteQuery.setCriteria(c);

				SelectQuery sq = new SelectQueryImpl(new Table(tableName));
				sq.addSelectColumn(com.adventnet.ds.query.Column.getColumn(tableName, "*"));
				sq.setCriteria(c);
				// Limits the select to one row as an existence probe, so no delete is issued when
				// nothing matches.
				sq.setRange(new Range(0, 1));

				DataSourceBean dsb = (DataSourceBean) DBUtil
						.getDataSourceBean(AccountsService.Space.AUDIT.getValue());
				RelationalAPI relApi = RelationalAPI.getInstance();

				int totalRecordsDeleted=0;
				while (true) {
					ResultTableHandler queryResult = (ResultTableHandler) dsb.executeQuery(ResultTableHandler.class,
							relApi.getSelectSQL(sq), new Object[] {});
					Object[] resultRows = queryResult.getRow();
					if (resultRows != null && resultRows.length != 0) {
						int deletedRecords = dsb.executeDeleteSQL(relApi.getDeleteSQL(deleteQuery), new Object[] {});
						totalRecordsDeleted+=deletedRecords;
						// A full batch means more rows may remain, so the loop runs again; a short
						// batch ends this table. With 2500 old rows the deletes return 1000, 1000
						// and 500, then 2500 is logged.
						if(deletedRecords>=limit) {
							continue;
						}
					}
					LOGGER.log(Level.INFO, "Deleted {0} records from table: {1} by IAMAuditTemplateCleaner",
							new Object[] { totalRecordsDeleted, tableName });
					break;
				}
			} catch (Exception e) {
				// Caught per table, so a failure on the first table still lets the second be
				// cleaned.
				String exStr = "Exception occured while cleaning template table: " + tableName;
				LOGGER.log(Level.WARNING, exStr, e);
			}
		}
	}

	/**
	 * Only logs; it does not interrupt a run in progress.
	 */
	public void stopTask() throws TaskExecutionException {
		LOGGER.log(Level.INFO, "IAMAuditTemplateCleaner stop task executed");
	}
}

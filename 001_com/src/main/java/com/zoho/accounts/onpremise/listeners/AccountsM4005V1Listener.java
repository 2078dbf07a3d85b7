/*
 * During an install migration, runs an extra SQL update after an ALTER TABLE that adds the
 * BASE_DOMAIN_TOKEN column to the user base domain token table or its "_RO" counterpart. Any other
 * alter, migration type or column passes straight through to the default listener behaviour.
 */
package com.zoho.accounts.onpremise.listeners;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.ds.query.AlterOperation;
import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.persistence.migration.DDChangeListener;
import com.adventnet.persistence.migration.DefaultDDChangeListener;
import com.zoho.accounts.Accounts;

import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountsM4005V1Listener extends DefaultDDChangeListener{
	private static final Logger LOGGER=Logger.getLogger(AccountsM4005V1Listener.class.getName());
	public boolean preInvokeForAlterTable(AlterTableQuery atq)throws Exception{
		return super.preInvokeForAlterTable(atq);
	}
	
	public void postInvokeForAlterTable(AlterTableQuery atq) throws Exception{
		LOGGER.info("Post Invoke for alter table has got called\n");
		// Only INSTALL migrations are handled, and only the first alter operation in the query is
		// examined, so later operations in the same query are ignored.
		if(getMigrationType() == DDChangeListener.MigrationType.INSTALL){
			AlterOperation ao = (AlterOperation)atq.getAlterOperations().get(0);
			// operation type 1: a column was added to the user base domain token table
			if(ao.getOperationType() == 1 && (ao.getTableName().equals(Accounts.RESOURCE.USERBASEDOMAINTOKEN.sqlname()) || ao.getTableName().equals(Accounts.RESOURCE.USERBASEDOMAINTOKEN.sqlname()+"_RO"))){
				ColumnDefinition cd = (ColumnDefinition)ao.getAlterObject();
				if(cd.getColumnName().equals(Accounts.RESOURCE.USERBASEDOMAINTOKEN.BASE_DOMAIN_TOKEN.name())){					
					// The table name comes from the query, not the operation, so one statement
					// serves both the base table and the "_RO" table matched above.
					String query = "update "+atq.getTableName()+" set "+cd.getColumnName()+"= "+Accounts.RESOURCE.USERBASEDOMAINTOKEN.BASE_DOMAIN_TOKEN.name();
					Connection conn = null;
					try{
						RelationalAPI relAPI = RelationalAPI.getInstance();
						conn = relAPI.getConnection();
						relAPI.execute(conn, query);
					}catch(Exception ex){
						// Failures are logged and not rethrown, so the alter still completes and
						// the parent post-invoke still runs.
						LOGGER.log(Level.SEVERE, "Unable to copy data to the base_domain_token column", ex);
					}finally{
						// Closing is attempted even after a failed update, and a close error is
						// logged on its own so it does not hide the earlier one.
						try{ if(conn != null) {conn.close();} }catch(Exception e){LOGGER.log(Level.SEVERE, "Unable to close connection", e);}
					}
				}
			}
		}
		// Reached on every path that does not throw earlier, whether or not the update ran.
		super.postInvokeForAlterTable(atq);
	}
}

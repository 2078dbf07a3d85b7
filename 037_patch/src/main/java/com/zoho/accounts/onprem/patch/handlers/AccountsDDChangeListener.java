/*
 * During an install-type migration, fills the newly added HASHED_PUBLIC_KEY column of
 * IAMAppKeyStore with the SHA-512 hex hash of each row's PUBLIC_KEY. The post-alter callback runs
 * this backfill first and then hands the query to the parent listener, so every alter still gets
 * the inherited handling.
 */
package com.zoho.accounts.onprem.patch.handlers;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.ds.query.AlterOperation;
import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.migration.DDChangeListener;
import com.zoho.iam.migration.IAMDDChangeListener;
import com.zoho.resource.CodecUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountsDDChangeListener extends IAMDDChangeListener {

    private static final Logger LOGGER = Logger.getLogger(AccountsDDChangeListener.class.getName());

    @Override
    public void postInvokeForAlterTable(AlterTableQuery atq) throws Exception {
        // If the backfill throws, the exception leaves this method before the parent's post-alter
        // handling runs.
        handleAppKeyStoreMig(atq);
        super.postInvokeForAlterTable(atq);
    }

    public void handleAppKeyStoreMig(AlterTableQuery atq) throws Exception{
        if(atq.getTableName().equals("IAMAppKeyStore") && getMigrationType() == DDChangeListener.MigrationType.INSTALL) {
            // Only the first alter operation is checked, so the backfill fires only when the
            // column add comes first in the query.
            AlterOperation ao = (AlterOperation) atq.getAlterOperations().get(0);
            // operation type 1 is an added column
            if (ao.getOperationType() == 1) {
                ColumnDefinition cd = (ColumnDefinition) ao.getAlterObject();
                if(cd.getColumnName().equals("HASHED_PUBLIC_KEY")) {
                    LOGGER.log(Level.INFO, "ISC hashed key migration started");
                    SelectQuery sqkeystore = (SelectQuery) new SelectQueryImpl(new Table("IAMAppKeyStore"));
                    sqkeystore.addSelectColumn(Column.getColumn("IAMAppKeyStore", "*"));
                    // The Range set here limits the rows that this single read returns.
                    sqkeystore.setRange(new Range(0, 1000));
                    DataObject doKeyStore = DataAccess.get(sqkeystore);
                    Iterator rows = doKeyStore.getRows("IAMAppKeyStore");
                    List<UpdateQuery> updateRows = new ArrayList<UpdateQuery>();
                    if(rows != null) {
                        while (rows.hasNext()) {
                            Row row = (Row) rows.next();
                            UpdateQuery updateQuery = new UpdateQueryImpl("IAMAppKeyStore");
                            // Each update matches rows by their PUBLIC_KEY value, so rows sharing
                            // a key all get the same hash. A null PUBLIC_KEY throws on toString
                            // and aborts the migration.
                            updateQuery.setUpdateColumn("HASHED_PUBLIC_KEY", CodecUtil.sha512Hex(row.get("PUBLIC_KEY").toString()));
                            updateQuery.setCriteria(new Criteria(Column.getColumn("IAMAppKeyStore", "PUBLIC_KEY"), row.get("PUBLIC_KEY").toString(), 0));
                            updateRows.add(updateQuery);
                        }
                        // All updates are sent in one call after the loop, so nothing is written
                        // until every row read has been hashed.
                        DataAccess.update(updateRows);
                    }
                    // The logged count is the number of update queries built, which is zero when
                    // the read returned no rows.
                    LOGGER.log(Level.INFO, "ISC hashed key migration completed. No of rows migrated: {0}", updateRows.size());
                }
            }
        }
    }
}

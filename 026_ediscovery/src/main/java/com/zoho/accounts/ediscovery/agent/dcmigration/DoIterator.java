/*
 * Pages through a SelectQuery in fixed-size row ranges, returning one DataObject per next() call.
 * Callers construct it, optionally call setStartIndex before the first next(), then loop on
 * hasNext() and treat a null from next() as the end. hasNext turns false when a batch comes back
 * empty or short in every table, or when the base table does not exist. Single-table queries with
 * no ordering get sort columns added so that successive ranges do not overlap or skip rows.
 */
package com.zoho.accounts.ediscovery.agent.dcmigration;

import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.zoho.accounts.ediscovery.common.EDiscoveryException;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DoIterator  {

    private static final Logger LOGGER = Logger.getLogger(DoIterator.class.getName());

    private Persistence persistence;
    private SelectQuery sq;
    private int queryLimit;
    /**
     * 1-based row offset for the next Range; it advances by queryLimit on each next() call.
     */
    private int startIndex = 1;
    private DataObject dataDO = null;
    private String baseTable;
    /**
     * Grows only on full batches, so the last short batch is never counted toward the row cap.
     */
    private int fetchedRowsCount = 0;
    private boolean hasNext = true;

    public DoIterator(Persistence per, SelectQuery sq, int queryLimit) throws Exception {
        this(per, sq, queryLimit, true);
    }

    public DoIterator(Persistence per, SelectQuery sq, int queryLimit, boolean addSortIfNotPresent) throws Exception {
        this.persistence = per;
        this.sq = sq;
        this.queryLimit = queryLimit;

        List<Table> tablesList = this.sq.getTableList();
        this.baseTable = tablesList.get(0).getTableName();

        // Multi-table queries and queries with their own sort are left unchanged.
        if (addSortIfNotPresent && tablesList.size() == 1 && sq.getSortColumns().isEmpty()) {
            List<String> columnsForSort = DCMigrationUtil.getColumnsForSort(baseTable);
            for(String column : columnsForSort) {
                sq.addSortColumn(new SortColumn(baseTable, column, true, false));
            }
            LOGGER.log(Level.INFO, "SortColumn for table: {0}, columns:{1}", new Object[]{baseTable, columnsForSort});
        }
    }
    
    public void setStartIndex(int startBatch) {
        if(startBatch > 0) {
            // Converts a batch number to a row offset: batch 3 with limit 10000 gives 2*10000+1 =
            // 20001; zero or negative values keep the current offset.
            this.startIndex = ((startBatch-1) * this.getQueryLimit()) + 1;
        }
    }

    public int getQueryLimit() {
        return queryLimit;
    }

    public DataObject next() throws Exception {
        sq.setRange(new Range(startIndex, getQueryLimit()));
        // The offset moves forward before the query runs, so even a failed query leaves it
        // advanced.
        startIndex += getQueryLimit();

        try {
            dataDO = persistence.get(sq);
        } catch (DataAccessException e) {
            LOGGER.log(Level.WARNING, "@@@DCM_Agent Exception in SELECT query: {0}", sq);
            LOGGER.log(Level.WARNING, null, e);
            this.hasNext = false;
            dataDO = null;
            // A missing table ends iteration quietly with a null result; any other
            // DataAccessException is rethrown after hasNext is cleared.
            if (e.getMessage() != null && (e.getMessage().contains("does not exist") || e.getMessage().contains("doesn't exist"))) {
                LOGGER.log(Level.WARNING, "@@@DCM_Agent Skipped {0} as table does not exists", baseTable);
            } else {
                throw e;
            }
        }
        this.checkAndUpdateHasNext();

        if (dataDO == null || dataDO.isEmpty()) {
            return null;
        }
        return dataDO;
    }

    private void checkAndUpdateHasNext() throws EDiscoveryException {
        if (dataDO == null || dataDO.isEmpty()) {
            this.hasNext = false;
            return;
        }
        for (Table table : this.sq.getTableList()) {
            // One table filling the whole limit is enough to expect more rows.
            if (this.dataDO.size(table.getTableName()) == this.getQueryLimit()) {
                this.fetchedRowsCount += this.getQueryLimit();
                validateMaxRowsIterated();
                this.hasNext = true;
                return;
            }
        }
        this.hasNext = false;
    }

    private void validateMaxRowsIterated() throws EDiscoveryException {
        // The check is strict: with limit 10000, a total of 50,000,000 passes and the next full
        // batch (50,010,000) throws.
        if (fetchedRowsCount > getMaxRowsLimit()) {
            this.hasNext = false;
            throw new EDiscoveryException("more than max rows iterated");
        }
    }
    /**
     * A static value shared by every instance; setMaxRowsLimit changes it for all iterators.
     */
    public static long maxRowsLimit = 50 * 1000000; //50 Millions;
    public static long getMaxRowsLimit() {
        return maxRowsLimit;
    }
    public static void setMaxRowsLimit(long maxLimit) {
        maxRowsLimit = maxLimit;
    }
    public boolean hasNext() {
        return this.hasNext;
    }
}

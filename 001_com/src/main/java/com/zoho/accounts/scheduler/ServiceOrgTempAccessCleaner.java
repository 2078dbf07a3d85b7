/*
 * Scheduled job that removes service-org temporary access entries whose expiry time is at or
 * before the moment the run starts. execute calls cleanTemporaryMembers, which reads expired
 * SERVICEORGTEMPACCESS rows in batches of up to 1000. For each row it issues a DELETE through the
 * temp access URI for that row's zsoid and sub-org type, counting each delete that succeeds. A
 * failure stops the sweep but is only logged, so execute still reports the count reached and the
 * scheduler sees no exception.
 */
package com.zoho.accounts.scheduler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.iam.IAMUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.internal.SchedulerSetUp;
import com.zoho.data.DBUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceOrgTempAccessCleaner extends SchedulerSetUp {

    private static final Logger LOGGER = Logger.getLogger(ServiceOrgTempAccessCleaner.class.getName());

    private long cleanTemporaryMembers() {
        // Read once, so entries that expire while the sweep is running wait for the next run.
        Long time = System.currentTimeMillis();
        long totalSorgs = 0;
        try {
            List<String> selectTableNames = new ArrayList<String>();
            selectTableNames.add(AccountsInternal.RESOURCE.SERVICEORGTEMPACCESS.sqlname());
            Criteria criteria = new Criteria(Column.getColumn(AccountsInternal.RESOURCE.SERVICEORGTEMPACCESS.sqlname(),
                    AccountsInternal.RESOURCE.SERVICEORGTEMPACCESS.EXPIRY_TIME.column().toUpperCase()), time,
                    com.zoho.resource.Criteria.Comparator.LESS_EQUALS.getOperatorType());
            SelectQuery sq = QueryConstructor.get(selectTableNames, criteria);
            // start is never advanced: each pass deletes the rows it read, so querying again from
            // 0 fetches the next expired rows. The loop ends when a query returns nothing, or on
            // an exception; run is never set to false.
            int start = 0;
            int offset = 1000;
            boolean run = true;
            while (run) {
                sq.setRange(new Range(start, offset));
                DataObject dataObject = DBUtil.getDataObjectForScheduler(ServiceOrgTempAccessCleaner.class.getSimpleName(), sq);
                if (dataObject == null || dataObject.isEmpty()) {
                    break;
                }
                Iterator<Row> rows = dataObject.getRows(AccountsInternal.RESOURCE.SERVICEORGTEMPACCESS.sqlname());
                if (rows != null && rows.hasNext()) {
                    while (rows.hasNext()) {
                        Row tempAccessRow = rows.next();
                        String zsoid = String.valueOf(tempAccessRow.get(AccountsInternal.RESOURCE.SERVICEORGTEMPACCESS.ZSOID.column().toUpperCase()));
                        // SUB_ORG_TYPE is read as a String and parsed. The raw type filters the
                        // delete, while the type converted by ServiceOrgUtil selects the URI.
                        int orgType = IAMUtil.getInt((String) tempAccessRow.get(AccountsInternal.RESOURCE.SERVICEORGTEMPACCESS.SUB_ORG_TYPE.column().toUpperCase()));
                        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
                        try {
                            com.zoho.resource.Criteria crit = new com.zoho.resource.Criteria(AccountsInternal.RESOURCE.SERVICEORGTEMPACCESS.SUB_ORG_TYPE, orgType);
                            AccountsInternal.getServiceOrgTempAccessURI(orgOrgType, zsoid).getQueryString()
                            .setCriteria(crit).build().DELETE();
                            totalSorgs++;
                        } catch (ResourceException e) {
                            String msg = "Exception when removing temp access for zsoid " + zsoid + " , orgType " + orgType;
                            LOGGER.log(Level.WARNING, msg, e);
                            throw e;
                        }
                    }
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception when cleaning Temporary access sorgs and members", e);
        }
        return totalSorgs;
    }

    @Override
    public void execute(long jobid) throws Exception {
        LOGGER.log(Level.INFO, "Job ID :: {0}", jobid);
        // The count is of deleted entries, not of members. cleanTemporaryMembers catches its own
        // exceptions, so this line logs even after a failed sweep.
        long numberCleaned = cleanTemporaryMembers();
        LOGGER.log(Level.INFO, "ServiceOrg temp access cleaner run successfully cleaning {0} serviceorgs", numberCleaned);
    }

}

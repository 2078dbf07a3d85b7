/*
 * Closes portals whose merge-cleanup jobs are due. execute pages through pending
 * PORTAL_MERGE_CLEANUP rows of the account schedule details table, reads each row's JSON operation
 * data for the org type, zaid and zaaid, and passes them to cleanupPortal. cleanupPortal
 * deactivates the app account's services and members, closes the app account, disables the account
 * and deactivates its users, writing any error code into a shared result JSONObject.
 * updateCleanUpStatus then reads that object to mark the job PROCESSED or ERROR, which removes it
 * from later queries.
 */
package com.zoho.accounts.scheduler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.SchedulerSetUp;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.data.DBUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.protobuf.ByteString;
import com.zoho.protobuf.Message;
import com.zoho.resource.URI;
import com.zoho.resource.util.RESTConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PortalMigrationCleaner extends SchedulerSetUp
{
    private static final Logger LOGGER = Logger.getLogger(PortalMigrationCleaner.class.getName());

    /**
     * Returns false only when an IAMException escapes the GET or one of the account-level PUTs. A
     * failed member delete still lets it return true, but it leaves an error code in result, so
     * the job is later marked ERROR. The steps run in this order: services and members, then the
     * app account, then the account, then users.
     */
    private boolean cleanupPortal(int orgType, String zaid, String zaaid, JSONObject result)
    {
        try
        {
            final AccountsProto.Account.AppAccount app = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(zaid, zaaid).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table()));

            // Counts the members reported deleted across all services; the total is sent along
            // when the app account is closed.
            long memberCount = 0;
            for (final AccountsProto.Account.AppAccount.AppAccountService appAccountService : app.getAppAccountServiceList())
            {
                // Sets the service status to 2 before its members are removed.
                RestProtoUtil.PUT(Accounts.getAppAccountServiceURI(zaid, zaaid, appAccountService.getSubServiceType()), AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setAccountStatus(2).build());
                final URI uri = Accounts.getAccountMemberURI(zaid, zaaid, appAccountService.getSubServiceType()).addAttribute("skip.member.audit", "true");
                try
                {
                    // Only AccountMember messages from the delete are counted; other deleted
                    // message types are ignored, and nothing is counted when the delete returns
                    // false.
                    if (RestProtoUtil.DELETE(uri) && uri.getDeletedMessages() != null)
                    {
                        for (final Message message : uri.getDeletedMessages())
                        {
                            if (message instanceof AccountsProto.Account.AppAccount.AppAccountService.AccountMember)
                            {
                                memberCount++;
                            }
                        }
                    }
                }
                catch (IAMException e)
                {
                    // A failed delete for one service records its error code and moves on to the
                    // next service; an error on a later service overwrites the earlier code.
                    LOGGER.log(Level.WARNING, "Exception while deleting portal members", e);
                    result.put(AccountsConstants.PortalMergeConstants.ERROR.getKey(), e.getErrorCode());
                }
            }

            final URI uri = Accounts.getAppAccountURI(zaid, zaaid).addAttribute("delete.account.member.count", memberCount);
            // Marks the update when the stored service type differs from the org type given in the
            // job data.
            if (app.getServiceType() != orgType)
            {
                uri.addAttribute("x-appaccount-type-missmatch", true);
            }
            // Appending "_closed_" and the current millis gives the closed app account a new
            // screen name, for example "acme" becomes "acme_closed_" followed by the timestamp.
            RestProtoUtil.PUT(uri, AccountsProto.Account.AppAccount.newBuilder().setAccountStatus(2).setScreenName(app.getScreenName() + "_closed_" + System.currentTimeMillis()).build());
            RestProtoUtil.PUT(Accounts.getAccountURI(zaid), AccountsProto.Account.newBuilder().setIsEnabled(false).build());
            try
            {
                // The header asks the user listing to skip its default criteria, so users of every
                // status are fetched, together with their emails and mobiles.
                final URI userUri = Accounts.getUserURI(zaid).addHeader(RESTConstants.HTTPHeader.IGNORE_DEFAULT_CRITERIA, "true").addSubResource(Accounts.RESOURCE.USEREMAIL.table()).addSubResource(Accounts.RESOURCE.USERMOBILE.table());
                while (userUri.hasNext())
                {
                    final AccountsProto.Account.User[] users = (AccountsProto.Account.User[]) RestProtoUtil.next(userUri);
                    if (users != null)
                    {
                        for (final AccountsProto.Account.User user : users)
                        {
                            // Each user gets status 2. Mobile entries are deleted only when the
                            // fetched user has any, while the email delete is always issued.
                            RestProtoUtil.PUT(Accounts.getUserURI(zaid, user.getZuid()), AccountsProto.Account.User.newBuilder().setUserStatus(2).build());
                            if (user.getUserMobileCount() > 0)
                            {
                                RestProtoUtil.DELETE(Accounts.getUserMobileURI(zaid, user.getZuid()));
                                RestProtoUtil.DELETE(Accounts.getMobileScreenNameURI(zaid, user.getZuid()));
                            }
                            RestProtoUtil.DELETE(Accounts.getUserEmailURI(zaid, user.getZuid()));
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Errors in the user loop are only logged. They neither set an error code nor
                // change the true result, and users after the failing one are left untouched.
                LOGGER.log(Level.WARNING, "Exception while deleting portal users", e);
            }
            return true;
        }
        catch (IAMException e)
        {
            LOGGER.log(Level.WARNING, "Exception while cleanup migrated portal", e);
            result.put(AccountsConstants.PortalMergeConstants.ERROR.getKey(), e.getErrorCode());
            return false;
        }
    }

    /**
     * Writes ERROR when cleanupPortal stored an error code in result and PROCESSED otherwise;
     * either status takes the job out of the status filter in execute. If the PUT fails it is only
     * logged, and the job keeps its pending status.
     */
    private void updateCleanUpStatus(String jobId, String zaid, JSONObject result)
    {
        try
        {
            AccountsProto.Account.AccountScheduleDetails.Builder schDetails = null;
            if (result.has(AccountsConstants.PortalMergeConstants.ERROR.getKey()))
            {
                schDetails = AccountsProto.Account.AccountScheduleDetails.newBuilder().setStatus(AccountsInternalConst.SheduledJobStatus.ERROR.getValue());
            }
            else
            {
                schDetails = AccountsProto.Account.AccountScheduleDetails.newBuilder().setStatus(AccountsInternalConst.SheduledJobStatus.PROCESSED.getValue());
            }
            RestProtoUtil.PUT(Accounts.getAccountScheduleDetailsURI(zaid, jobId), schDetails.build());
        }
        catch (IAMException e)
        {
            LOGGER.log(Level.WARNING, "Exception occured while adding cleanup result json to schedule details", e);
        }
    }

    @Override
    public void execute(long jobId)
    {
        LOGGER.log(Level.INFO, "Portal Cleanup Calendar Job Inited - {0}", jobId);
        Criteria ScheduleTypeCriteria = new Criteria(Column.getColumn(Accounts.RESOURCE.ACCOUNTSCHEDULEDETAILS.sqlname(), Accounts.RESOURCE.ACCOUNTSCHEDULEDETAILS.SCHEDULER_TYPE.column().toUpperCase()), AccountsInternalConst.PortalSchedulerType.PORTAL_MERGE_CLEANUP.getType(), com.zoho.resource.Criteria.Comparator.EQUALS.getOperatorType());
        // Jobs qualify once their expiry time is within the configured number of days from now.
        // With the default of 3, the cutoff is now plus 259,200,000 ms, so jobs that have already
        // expired are included too.
        long cleanupTime = System.currentTimeMillis() + (86400000L * Integer.parseInt(AccountsConfiguration.getConfiguration("portal.merge.cleanup.timeofexecution", "3")));
        Criteria expCriteria = new Criteria(Column.getColumn(Accounts.RESOURCE.ACCOUNTSCHEDULEDETAILS.sqlname(), Accounts.RESOURCE.ACCOUNTSCHEDULEDETAILS.EXPIRY_TIME.column().toUpperCase()), cleanupTime, com.zoho.resource.Criteria.Comparator.LESS_EQUALS.getOperatorType());
        // Excluding PROCESSED and ERROR jobs is what lets the query run again from the same range.
        Criteria statusCriteria = new Criteria(Column.getColumn(Accounts.RESOURCE.ACCOUNTSCHEDULEDETAILS.sqlname(), Accounts.RESOURCE.ACCOUNTSCHEDULEDETAILS.STATUS.column().toUpperCase()), new Integer[]
        {
                AccountsInternalConst.SheduledJobStatus.PROCESSED.getValue(), AccountsInternalConst.SheduledJobStatus.ERROR.getValue()
        }, com.zoho.resource.Criteria.Comparator.NOT_IN.getOperatorType());
        SelectQuery sq;
        List<String> tableNames = new ArrayList<String>(2);
        tableNames.add(Accounts.RESOURCE.ACCOUNTSCHEDULEDETAILS.sqlname());
        int limit = 1000;
        int start = 0;
        try
        {
            sq = QueryConstructor.get(tableNames, ScheduleTypeCriteria.and(expCriteria).and(statusCriteria));
            // The range is set once at offset 0. Because handled jobs change status and leave the
            // result set, each pass reads the next pending rows.
            sq.setRange(new Range(start, limit));
            do
            {
                DataObject dataObject = DBUtil.getPersistenceBean("client").get(sq);
                if (dataObject == null || dataObject.isEmpty())
                {
                    return;
                }
                // The page size is taken before iterating and decides at the end whether another
                // page is fetched.
                int size = dataObject.size(Accounts.RESOURCE.ACCOUNTSCHEDULEDETAILS.sqlname());
                Iterator<Row> scheduleDetailsRows = dataObject.getRows(Accounts.RESOURCE.ACCOUNTSCHEDULEDETAILS.sqlname());
                while (scheduleDetailsRows.hasNext())
                {
                    Row scheduleDetailsRow = scheduleDetailsRows.next();
                    String exJobId = scheduleDetailsRow.getString(Accounts.RESOURCE.ACCOUNTSCHEDULEDETAILS.JOBID.column());
                    JSONObject operationJson = null;
                    try
                    {
                        // The blob holds the job's operation data as UTF-8 JSON text.
                        ByteString operationData = ByteString.readFrom(scheduleDetailsRow.getBlob(Accounts.RESOURCE.ACCOUNTSCHEDULEDETAILS.OPERATION_DATA.column()));
                        if (operationData == null)
                        {
                            LOGGER.log(Level.INFO, "Cleanup Job exists with null operationData JobId - {0}", exJobId);
                            continue;
                        }
                        operationJson = new JSONObject(operationData.toStringUtf8());
                    }
                    catch (JSONException | IOException e)
                    {
                        LOGGER.log(Level.WARNING, "Exception while fetching operationData JobId - {0}", exJobId);
                        continue;
                    }
                    if (operationJson == null || operationJson.isEmpty())
                    {
                        LOGGER.log(Level.INFO, "Cleanup Job exists with Invalid operationJson - {0}", exJobId);
                        continue;
                    }
                    // optInt yields 0 when orgType is missing, so the -1 check only rejects an
                    // explicit -1; optString yields an empty string for missing ids.
                    int orgType = operationJson.optInt("orgType");
                    String zaid = operationJson.optString("zaid");
                    String zaaid = operationJson.optString("zaaid");
                    if (orgType == -1 || !IAMUtil.isValid(zaid) || !IAMUtil.isValid(zaaid))
                    {
                        LOGGER.log(Level.INFO, "Invalid Cleanup data - orgtype - {0}, zaid = {1}, zaaid = {2}, jobid = {3}", new Object[]{orgType, zaid, zaaid, exJobId});
                        continue;
                    }
                    LOGGER.log(Level.INFO, "PortalMigration Cleanup Job Inited - {0} Details - {1}", new Object[]{exJobId, operationJson});
                    JSONObject resultJson = new JSONObject();
                    try
                    {
                        boolean status = cleanupPortal(orgType, zaid, zaaid, resultJson);
                        resultJson.put(AccountsConstants.PortalMergeConstants.CLEANUP_STATUS.getKey(), status);
                    }
                    finally
                    {
                        // The status update runs in finally, so it is written even when
                        // cleanupPortal throws; that exception then reaches the outer catch and
                        // ends the run.
                        updateCleanUpStatus(exJobId, zaid, resultJson);
                        LOGGER.log(Level.INFO, "PortalMigration Cleanup Job Ended JobId -{0}, Result - {1}", new Object[]{exJobId, resultJson});
                    }
                }
                // A page shorter than the limit means no more pending rows remain.
                if (size < limit)
                {
                    break;
                }
            } while (true);
        }
        catch (Exception ex)
        {
            // Any exception outside the per-row handling ends the whole run. It is logged, not
            // rethrown, so execute returns normally.
            LOGGER.log(Level.SEVERE, "Exception in cleaning portal ScheduleDetails :: {0}", ex);
        }
        finally
        {
            LOGGER.log(Level.INFO, "Portal Cleanup Calendar Job Ended - {0}", jobId);
        }
    }
}

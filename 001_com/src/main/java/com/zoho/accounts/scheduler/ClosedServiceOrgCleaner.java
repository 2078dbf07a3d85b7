/*
 * Scheduled cleanup that removes stale service-org subservices and, when every subservice of an
 * org qualifies, the whole org. For each service-org type, it pages through orgs 1000 at a time
 * with slave reads. The filter keeps orgs whose subservices were modified before a cutoff and have
 * status 2 or 0. The orgs are fetched with their subservices and members. A subservice qualifies
 * if its status is 2, or 0 with no members. cleanPrivileges returns two counts to run, which logs
 * them.
 */
package com.zoho.accounts.scheduler;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.iam.IAMUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.internal.SchedulerSetUp;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.DBUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;
import com.zoho.resource.util.RESTConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * For each ServiceOrg type, using a cut off of XDays from ModifiedTime of ServiceOrgSubService, do the following
 * 
 * 1. IF <ACCOUNT_STATUS> is CLOSED(2), or ACTIVE(0) with no members, then delete those subservices from the serviceOrg
 * 2. IF <ALL SUBSERVICES QUALIFY> then delete the serviceOrg also
 */

public class ClosedServiceOrgCleaner extends SchedulerSetUp {
	
	public static final Logger LOGGER = Logger.getLogger(ClosedServiceOrgCleaner.class.getName());
		
	@Override
	public void run(long id) throws Exception {
		// A null result means no service-org type rows were found, not a failure.
		LOGGER.log(Level.INFO, "@@@@ClosedServiceOrgCleaner: Scheduler started. Id - {0}", id);	
		Long[] cleanUpList = cleanPrivileges();
		if (cleanUpList != null) {
			LOGGER.log(Level.INFO, "@@@@ClosedServiceOrgCleaner: Scheduler finished. ID - {0}, TotalClosedServiceOrgCleanUp - {1}, TotalSubServiceOrgCleanUp - {2}", new Object[] {id, cleanUpList[0], cleanUpList[1]});
		} else {
			LOGGER.log(Level.FINE, "No serviceOrgType found in Space");
		}
	}
	
	/**
	 * Returns null only when there are no type rows. A per-org failure is logged and skipped. An
	 * outer failure stops the remaining types, but the counts gathered so far are still returned.
	 */
	public static Long[] cleanPrivileges() {
		long noOfServiceOrgDeleted = 0;
		long noOfSubServiceDeleted = 0;
		try {
			/*
			 * Fetching all serviceOrg types and deleting the closed or memberless subservices, or the whole org if all its subservices qualify
			 */
			
			long time_period = IAMUtil.getInt(AccountsConfiguration.getConfiguration("default.closed.sorgs.duration.period", "182")) * (24 * 60 * 60 * 1000L);
			
			// With the default of 182 days, 182 × 86,400,000 = 15,724,800,000 ms is subtracted
			// from now. The long constant keeps the product out of int overflow.
			long time = System.currentTimeMillis() - time_period;
			
			SelectQuery typeQuery = QueryConstructor.get(AccountsInternal.RESOURCE.SERVICEORGTYPE.sqlname(), (List) null);
			DataObject dataObject = DBUtil.getDataObjectForScheduler(ClosedServiceOrgCleaner.class.getSimpleName(), typeQuery);
			if (dataObject == null || dataObject.isEmpty()) {
				return null;
			}
			Iterator<Row> typeRows = dataObject.getRows(AccountsInternal.RESOURCE.SERVICEORGTYPE.sqlname());
			while (typeRows.hasNext()) {
				Row typeRow = typeRows.next();
				AccountsDataObject.IAMServiceOrgType orgType = new AccountsDataObject.IAMServiceOrgType(typeRow);
				// Limits rows to this org type and to subservices modified before the cutoff.
				Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGTYPE.ORG_TYPE, orgType.getOrgType()).and(new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.MODIFIED_TIME, Criteria.Comparator.LESS_THAN, time));
				// Status 0 is fetched here, but the zero-member condition is only checked in the
				// loop below, so active subservices with members are skipped there.
				Criteria subCriteria = criteria.and(new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.ACCOUNT_STATUS, 2).or(new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.ACCOUNT_STATUS, 0)));

				// Subservices and members are requested as sub-resources so that account status
				// and member counts are available per org.
				URI serviceURI = AccountsInternal.getServiceOrgURI(orgType.getOrgType(), "_@DOUBLE_SLASH@")
						.getQueryString().setCriteria(subCriteria)
						.addSubResource(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.table())
						.addSubResource(AccountsInternal.RESOURCE.SERVICEORGMEMBER.table()).setLimit(0, 1000).build();
				serviceURI.addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true");
				AccountsInternalProto.ServiceOrgType.ServiceOrg[] serviceOrgs = (AccountsInternalProto.ServiceOrgType.ServiceOrg[]) RestProtoUtil.GETS(serviceURI);
				// Each pass handles one page, and next() fetches the following one until it
				// returns null or an empty array.
				while(serviceOrgs != null && serviceOrgs.length > 0) {
					for (AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg : serviceOrgs) {
						String zsoid = serviceOrg.getZsoid();
						List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService> orgSubServices = serviceOrg.getServiceOrgSubServiceList();
						if (orgSubServices != null) {
							List<Integer> subServiceList = new ArrayList<Integer>();
							for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService subService : orgSubServices) {
								// closed (2), or active (0) without members
								if (subService.getAccountStatus() == 2 || (subService.getAccountStatus() == 0 && subService.getServiceOrgMemberCount() == 0)) {
									subServiceList.add(subService.getSubOrgType());
								}
							}
							if (!subServiceList.isEmpty()) {
								try {
									// Example: an org with 3 subservices, all qualifying, is
									// deleted whole and counts as one org. If 2 of the 3 qualify,
									// only those 2 are deleted by SUB_ORG_TYPE and add 2. If the
									// count is below the list size, nothing is deleted.
									long subServiceCount = AccountsInternal.getServiceOrgSubServiceURI(orgType, zsoid).addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true").COUNT();
									if (subServiceCount == subServiceList.size()) {
										AccountsInternal.getServiceOrgURI(orgType, zsoid).DELETE();
										noOfServiceOrgDeleted = noOfServiceOrgDeleted + 1;
									} else if (subServiceCount > subServiceList.size()) {
										AccountsInternal.getServiceOrgSubServiceURI(orgType, zsoid).getQueryString()
												.setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE,
														Criteria.Comparator.IN, (Object[]) subServiceList.toArray()))
												.build().DELETE();
										noOfSubServiceDeleted = noOfSubServiceDeleted + subServiceList.size();
									}
								} catch (Exception ex) {
									LOGGER.log(Level.SEVERE, "Exception while Delete Closed ServiceOrg :: {0} ", ex);
								}
							}
						}
					}
					serviceOrgs = (AccountsInternalProto.ServiceOrgType.ServiceOrg[])serviceURI.next();
				}
			}
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while CleanUp Closed ServiceOrg :: {0} ", ex);
		}
		// Index 0 holds deleted orgs and index 1 holds deleted subservices, the order run logs
		// them in.
		Long[] deletedList = new Long[2]; 
		deletedList[0] = noOfServiceOrgDeleted;
		deletedList[1] = noOfSubServiceDeleted;
		return deletedList;
	}
}

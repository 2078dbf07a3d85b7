/*
 * Deletes service-org data for sub-services that have stayed with ACCOUNT_STATUS 2 longer than a
 * per-service retention period, run as a scheduled job through execute. removedClosedServiceOrg
 * reads every service-org type, expands each one to its child org types, and groups the child
 * types that have cleanup enabled by their configured day count. It then queries service orgs
 * joined with matching sub-service rows in sorted pages of 1000. For each org it deletes either
 * the whole org or only the matched sub-services through the accounts REST resources, and the two
 * counts it returns feed the summary log in execute.
 */
package com.zoho.accounts.scheduler;

import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.iam.IAMUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternal.RESOURCE;
import com.zoho.accounts.internal.SchedulerSetUp;
import com.zoho.accounts.internal.util.AccountsInternalConst.OrgTypeDetail;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.data.AccountsDataObject.IAMServiceOrg;
import com.zoho.data.AccountsDataObject.IAMServiceOrgSubService;
import com.zoho.data.AccountsDataObject.IAMServiceOrgType;
import com.zoho.data.DBUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.util.RESTConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClosedServiceOrgCleaner extends SchedulerSetUp {

	public static final Logger LOGGER = Logger.getLogger(ClosedServiceOrgCleaner.class.getName());

	@Override
	public void execute(long id) throws Exception {
		LOGGER.log(Level.INFO, "@@@@ClosedServiceOrgCleaner: Scheduler started. Id - {0}", Long.valueOf(id));
		
		// A null result means the service-org type table gave no rows, which is logged at FINE
		// instead of as a finished run.
		Long[] cleanUpList = removedClosedServiceOrg();
		if(cleanUpList != null) {
			LOGGER.log(Level.INFO, "@@@@ClosedServiceOrgCleaner: Scheduler finished. ID - {0}, TotalClosedServiceOrgCleanUp - {1}, TotalSubServiceOrgCleanUp - {2}", new Object[]{id, cleanUpList[0], cleanUpList[1]});
		} else {
			LOGGER.log(Level.FINE, "No serviceOrgType found in Space");
		}
		
	}
	
	/**
	 * Returns {orgs deleted, sub-services deleted}, or null only when SERVICEORGTYPE yields no
	 * rows. Any exception ends the run, but the counts gathered up to that point are still
	 * returned.
	 */
	public static Long[] removedClosedServiceOrg() {

		long noOfServiceOrgDeleted = 0;
		long noOfSubServiceDeleted = 0;
		
		
		try {
			SelectQuery typeQuery = QueryConstructor.get(RESOURCE.SERVICEORGTYPE.sqlname(), (List) null);
			DataObject dataObject = DBUtil.getDataObjectForScheduler(ClosedServiceOrgCleaner.class.getSimpleName(), typeQuery);
			if(dataObject != null && !dataObject.isEmpty()) {
				// Maps a retention period in days to the child org type codes that use it, so each
				// distinct period becomes one time-bound criterion.
				HashMap<Integer, List<Integer>> serviceMap = new HashMap<>();
				Iterator<Row> typeRows = dataObject.getRows(RESOURCE.SERVICEORGTYPE.sqlname());
				while(typeRows.hasNext()) {
					Row typeRow = typeRows.next();
					IAMServiceOrgType orgType = new IAMServiceOrgType(typeRow);
					OrgType ot = OrgType.valueOf(orgType.getOrgType(), true, true, true);
					// A stored type that does not resolve to an OrgType is logged and skipped.
					if(ot == null) {
						LOGGER.log(Level.INFO, "Invalid ServiceOrg Type - {0}", orgType.getOrgType());
						continue;
					}
					List<OrgType> types = OrgTypeDetail.getChildOrgTypes(ot);
					String serviceNames = "";
					if(types != null) {
						for(OrgType type : types) {
							// Cleanup is opt-in per child service: the flag defaults to "false"
							// when unset, and the period defaults to 180 days.
							String isEnabled = AppConfiguration.getInstance(type.getServiceName()).getAccountsValueIfNull("closed.serviceorg.cleanup.enabled", "false");
							if("true".equals(isEnabled)) {
								serviceNames += type.getServiceName()+",";
								int days = IAMUtil.getInt(AppConfiguration.getConfiguration(type.getServiceName(), "closed.serviceorgs.cleanup.duration.period", "180"));
								if (!serviceMap.containsKey(days)) {
									serviceMap.put(days, new ArrayList<>());
								}
								serviceMap.get(days).add(type.getType());
						
							}
						}
					}
					// serviceNames is comma-terminated, e.g. "a,b,", and is empty when no child
					// type is enabled.
					LOGGER.log(Level.INFO, "Closed ServiceOrg cleanup enabled services - {0}", serviceNames);
				}
				
				Criteria subCriteria = null;

				if (serviceMap.size() > 0) {
					for (Integer day : serviceMap.keySet()) {
						// Casting to long before multiplying keeps the product from overflowing
						// int: 180 days gives 15,552,000,000 ms. Rows modified before now minus
						// this span qualify.
						long time_period = (long) day * 24 * 60 * 60 * 1000;
						long time = System.currentTimeMillis() - time_period;
						List<Integer> serviceTypes = serviceMap.get(day);

						Criteria crit = new Criteria(
								com.adventnet.ds.query.Column.getColumn(RESOURCE.SERVICEORGSUBSERVICE.sqlname(),
										RESOURCE.SERVICEORGSUBSERVICE.MODIFIED_TIME.column().toUpperCase()),
								time,
								com.zoho.resource.Criteria.Comparator.LESS_THAN.getOperatorType()).and(new Criteria(
								com.adventnet.ds.query.Column.getColumn(RESOURCE.SERVICEORGSUBSERVICE.sqlname(),
										RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE.column().toUpperCase()),
								serviceTypes.toArray(new Integer[serviceTypes.size()]),
								com.zoho.resource.Criteria.Comparator.IN.getOperatorType()));

						// Criteria for each period are OR-ed, e.g. {180:[a,b], 30:[c]} yields
						// (older than 180 days AND type IN a,b) OR (older than 30 days AND type IN
						// c).
						if (subCriteria == null) {
							subCriteria = crit;
						} else {
							subCriteria = subCriteria.or(crit);
						}
					}
					
					List<String> selectTableNames=new ArrayList<>();
					selectTableNames.add(RESOURCE.SERVICEORG.sqlname());
					selectTableNames.add(RESOURCE.SERVICEORGSUBSERVICE.sqlname());
					
					// Every matched sub-service must also have ACCOUNT_STATUS equal to 2, AND-ed
					// with the period and type conditions.
					Criteria criteria = new Criteria(
							com.adventnet.ds.query.Column.getColumn(RESOURCE.SERVICEORGSUBSERVICE.sqlname(),
									RESOURCE.SERVICEORGSUBSERVICE.ACCOUNT_STATUS.column().toUpperCase()),
							2, com.zoho.resource.Criteria.Comparator.EQUALS.getOperatorType());
					if(subCriteria != null) {
						criteria = criteria.and(subCriteria);
					}
					
					SelectQuery sq = QueryConstructor.get(selectTableNames, criteria);
					// Sorting ascending on the first primary-key column of the sub-service table
					// gives the pages a fixed order.
					SortColumn orderBy = new SortColumn(
							RESOURCE.SERVICEORGSUBSERVICE.sqlname(), (String) MetaDataUtil
									.getTableDefinitionByName(RESOURCE.SERVICEORGSUBSERVICE.sqlname())
									.getPrimaryKey().getColumnList().get(0),
							true);
					sq.addSortColumn(orderBy);
					
					int start = 0, offset = 1000;
					boolean run = true;
					
					while (run) {
						sq.setRange(new Range(start, offset));
						DataObject dO = DBUtil.getDataObjectForScheduler(ClosedServiceOrgCleaner.class.getSimpleName(), sq);
						// The loop ends when a fetch returns nothing or contains no service-org
						// rows.
						if (dO == null || dO.isEmpty()) {
							break;
						}
				
						Iterator<Row> rows = dO.getRows(RESOURCE.SERVICEORG.sqlname());
						if ((rows != null) && (rows.hasNext())) {
							while (rows.hasNext()) {
									Row row = rows.next();
									IAMServiceOrg serviceOrg = new IAMServiceOrg(row);
									String zsoid = serviceOrg.getZsoid();
			
									// Only the sub-service rows joined to this org in the current
									// page are read, so subOrgTypeList holds this org's expired
									// sub-service types.
									Iterator<Row> childRows = dO.getRows(RESOURCE.SERVICEORGSUBSERVICE.sqlname(),
											row);
			
									if ((childRows != null) && (childRows.hasNext())) {
			
										int orgOrgType = -1;
										List<Integer> subOrgTypeList = new ArrayList<>();
										while (childRows.hasNext()) {
											IAMServiceOrgSubService serviceOrgSubService = new IAMServiceOrgSubService(childRows.next());
											int subOrgType = serviceOrgSubService.getSubOrgType();
											
											// The org type used to build the REST URIs comes from
											// the first sub-service type only.
											if(orgOrgType==-1) {
												orgOrgType = ServiceOrgUtil.getconvertedOrgType(subOrgType);
											}
											
											subOrgTypeList.add(subOrgType);
										}
										
										try {
											// Counts all sub-services the org currently has, read
											// with the slave-fetch header set, to compare against
											// the expired ones.
											long subServiceCount = AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zsoid)
												.addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true")
												.COUNT();
											
											// If every sub-service is expired, e.g. 2 of 2, the
											// whole service org is deleted. If only some are, e.g.
											// 2 of 3, just those types are deleted. A count below
											// the list size deletes nothing.
											if(subServiceCount == subOrgTypeList.size()) {
												AccountsInternal.getServiceOrgURI(orgOrgType, zsoid)
												.DELETE();
												noOfServiceOrgDeleted++;
											} 
										    else if (subServiceCount > subOrgTypeList.size()) {
												AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zsoid).getQueryString()
														.setCriteria(new com.zoho.resource.Criteria(
																RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE,
																com.zoho.resource.Criteria.Comparator.IN,
																subOrgTypeList))
														.build().DELETE();
													noOfSubServiceDeleted = noOfSubServiceDeleted+subOrgTypeList.size();
											}
										} 
										catch (Exception e) {
											// A failure for one org is logged and the loop
											// continues with the next org.
											LOGGER.log(Level.SEVERE,
													"Exception while deleting Closed ServiceOrg :: {0} ", e);
										}
					
									}
							}
						}
						else {
							break;
						}
					}	
				}
				else {
					LOGGER.log(Level.INFO, "ServiceOrg cleanup for closed services is not enabled");
				}
			}
			else {
				return null;
			}

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while CleanUp Closed ServiceOrg :: {0} ", e);
		}
		
		// Index 0 holds deleted orgs and index 1 holds deleted sub-services.
		Long[] deletedList = new Long[2];
		deletedList[0] = noOfServiceOrgDeleted;
		deletedList[1] = noOfSubServiceDeleted;
		
		return deletedList;
	}
}

/*
 * Provides two static helpers for request handling. The first is a fixed lookup from short action
 * codes to method-name strings. The second is a parser that turns a query string into a map from
 * parameter names to one-element value arrays. The lookup table is filled once when the class
 * loads and is only read after that.
 */
package com.zoho.sas.util;

import java.util.HashMap;
import java.util.Map;

public class ZacUtil
{
	/**
	 * Keys are matched exactly and case-sensitively, so "addCip" and "addcip" differ; every key in
	 * the static block is distinct, so no entry overwrites another.
	 */
	private static final Map<String,String> ACTIONVSMETHOD = new HashMap<>();
	
	static 
	{
		ACTIONVSMETHOD.put("addasg", "addAppServerCategory");
		ACTIONVSMETHOD.put("updateasg", "updateAppServerCategory");
		ACTIONVSMETHOD.put("deleteasg", "deleteAppServerCategory");
		ACTIONVSMETHOD.put("updatefd", "updateFeatureDetails");
		ACTIONVSMETHOD.put("enadiscse", "enableClusterSpecificExport");
		ACTIONVSMETHOD.put("getfd", "fetchFeatureDetails");
		ACTIONVSMETHOD.put("addcl", "provisionCluster");
		ACTIONVSMETHOD.put("getclst", "getClusterStatus");
		ACTIONVSMETHOD.put("abrtclprov", "abortClusterProvisioning");
		ACTIONVSMETHOD.put("addsl2", "provisionSecondarySlave");
		ACTIONVSMETHOD.put("getsl2st", "getSecSlaveProvisioningStatus");
		ACTIONVSMETHOD.put("abrtsl2prov", "abortSecondarySlaveProvisioning");
		ACTIONVSMETHOD.put("enbAutoSpcCrnt", "enableAutoDataspaceCreation");
		ACTIONVSMETHOD.put("chgclname", "changeClusterName");
		ACTIONVSMETHOD.put("prvNd", "provisionNode");
		ACTIONVSMETHOD.put("addCip", "addClusterIp");
		ACTIONVSMETHOD.put("disbclsch", "disableClusterSpecificSchedules");
		ACTIONVSMETHOD.put("addPropagation", "addPropagationEntry");
		ACTIONVSMETHOD.put("rejnfnsl2", "rejoinFailedServer");
		ACTIONVSMETHOD.put("getfnsl2st", "getRejoinFailedServerStatus");
		ACTIONVSMETHOD.put("addRedisCategory", "addRedisCategoryEntry");
		ACTIONVSMETHOD.put("clrRedisReplStatus", "clearRedisCrossDCReplStatus");
		ACTIONVSMETHOD.put("compConfActionRemote","componentConfigurationAction");
		ACTIONVSMETHOD.put("fetchperiodicschedules", "getPeriodic");
		ACTIONVSMETHOD.put("fetchcalendarschedules", "getCalendar");
		ACTIONVSMETHOD.put("updateschedulestatus", "updateSchedule");
		ACTIONVSMETHOD.put("dropCGCache", "dropSegmentCacheForLoginName");
		ACTIONVSMETHOD.put("moveds", "moveDataspace");
		ACTIONVSMETHOD.put("movedsStatus", "moveDataspaceStatus");
		ACTIONVSMETHOD.put("addDataspace", "addDataspace");
		ACTIONVSMETHOD.put("commitDs", "commitDataspaceCreation");
		ACTIONVSMETHOD.put("resetBkpCIPAndPropagate", "resetBackupClusterIPAndPropagate");
		ACTIONVSMETHOD.put("provClusterService", "provisionClusterServiceForServiceType");
		ACTIONVSMETHOD.put("gridAuthKeyOps", "gridAuthKeyOps");
		ACTIONVSMETHOD.put("executeSarAndDSMTasks", "executeSarAndDSMTasks");
		ACTIONVSMETHOD.put("changeDsCreatStatus", "changeDataspaceCreationStatus");
		ACTIONVSMETHOD.put("capMaxDatabase", "capMaxDatabase");
		ACTIONVSMETHOD.put("capMaxDsPerSchema", "capMaxDsPerSchema");
		ACTIONVSMETHOD.put("capMaxDataspace", "capMaxDataspace");
		ACTIONVSMETHOD.put("calAvgUserSpecTabCnt", "calculateAvgUserSpecTables");
		ACTIONVSMETHOD.put("calStaticTabCnt", "calculateStaticTableCount");
		ACTIONVSMETHOD.put("updateDbConn", "updateDBConnCount");
		ACTIONVSMETHOD.put("fetchClusters", "getClusterDetails");
		ACTIONVSMETHOD.put("fetchClusterMaxconn", "getClusterIdVsMaxConn");
		ACTIONVSMETHOD.put("sgScheduleOps", "sgScheduleOps");
		ACTIONVSMETHOD.put("updZohoAlrt", "updateZohoAlert");
		ACTIONVSMETHOD.put("enableAutoDs", "enableAutoDsCreation");
		ACTIONVSMETHOD.put("rmSasClustSpace", "removeSasClusterSpace");
		ACTIONVSMETHOD.put("auditAct", "auditAction");
		ACTIONVSMETHOD.put("movedsOps", "movedsOps");
		ACTIONVSMETHOD.put("deltaSync", "initiateDeltaSync");
		ACTIONVSMETHOD.put("initAccImportExport", "initiateAccImportExport");
	}
	
	/**
	 * Returns null for any action that is not in the table, including a null action.
	 */
	public static String getMethodName(String action)
	{
		return ACTIONVSMETHOD.get(action);
	}
	
	/**
	 * Does no URL decoding, and a null argument fails on split. A repeated name keeps its last
	 * value, and every array has length one.
	 */
	public static Map<String,String[]> getUrlParamsAsMap(String urlParam) throws Exception 
	{
		String[] params = urlParam.split("&");
		Map<String,String[]> paramVsValue = new HashMap<>();
		for(String param : params)
		{
			// A pair is kept only when splitting on "=" yields exactly two pieces. For example,
			// "x=1&y=&z=2=3" keeps only x, because "y=" splits into one piece and "z=2=3" into
			// three. A pair such as "=5" is kept under the empty name.
			String[] paramVal = param.split("=");
			if(paramVal.length == 2)
			{
				String[] paramValArr = new String[1];
				paramValArr[0] = paramVal[1];
				
				paramVsValue.put(paramVal[0],paramValArr);
			}
		}
		return paramVsValue;
	}

}

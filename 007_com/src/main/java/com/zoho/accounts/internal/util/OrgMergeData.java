package com.zoho.accounts.internal.util;

import com.adventnet.iam.SubscriptionInfo;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * What merging one org (from) into another (to) does with their app accounts, service by
 * service: the from org's app accounts that move (those with data, a directory or a paid plan) or
 * not, the to org's that stay or can be deleted, and the services where both orgs keep an app
 * account (a conflict, of data or of a directory), which stop the merge. init fills it through
 * HandleOrgMergeData, from the services' answers.
 */
public class OrgMergeData {

	private static final Logger LOGGER = Logger.getLogger(OrgMergeData.class.getName());

	private final long fromOrgID;
	private final long toOrgID;
	private boolean isError = false;

	/** service: its app accounts (zaaids), in each org */
	private final Map<String, List<String>> fromDataMap = new LinkedHashMap<>();
	private final Map<String, List<String>> toDataMap = new LinkedHashMap<>();
	/** service: its answer to the org data request */
	private final Map<String, JSONObject> serviceResponseMap = new HashMap<>();

	private final Map<String, List<String>> shouldMigrateMap = new LinkedHashMap<>();
	private final Map<String, List<String>> noNeedToMigrateMap = new LinkedHashMap<>();
	private final Map<String, List<String>> shouldRetainMap = new LinkedHashMap<>();
	private final Map<String, List<String>> canDeleteMap = new LinkedHashMap<>();
	private final Map<String, List<String>> paymentCheckMap = new LinkedHashMap<>();
	private Map<String, SubscriptionInfo> paymentResponseMap = new HashMap<>();

	private final Set<String> directoryServices = new LinkedHashSet<>();
	private final Set<String> dataServices = new LinkedHashSet<>();
	private final Set<String> conflictServices = new LinkedHashSet<>();
	private final Set<String> directoryConflict = new LinkedHashSet<>();

	private final List<String> zaaidsTobeMigrated = new ArrayList<>();
	private final List<String> deleteRemoteZaaids = new ArrayList<>();
	private final Set<String> totalAppsMigrating = new LinkedHashSet<>();

	private OrgMergeData(long fromOrgID, long toOrgID) {
		this.fromOrgID = fromOrgID;
		this.toOrgID = toOrgID;
	}

	public static OrgMergeData getInstance(long fromOrgID, long toOrgID) {
		return new OrgMergeData(fromOrgID, toOrgID);
	}

	/** Reads the app accounts of both orgs and sorts them (HandleOrgMergeData). */
	public void init() {
		try {
			readAppAccounts(fromOrgID, fromDataMap);
			readAppAccounts(toOrgID, toDataMap);
			HandleOrgMergeData.getInstance(this).init();
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Unable to read the app accounts of the orgs " + fromOrgID + ", " + toOrgID, e); //No I18N
			isError = true;
		}
	}

	private static void readAppAccounts(long zaid, Map<String, List<String>> dataMap) throws Exception {
		AccountsProto.Account.AppAccount[] appAccounts = RestProtoUtil.GETS(Accounts.getAppAccountURI(String.valueOf(zaid)));
		if (appAccounts != null) {
			for (AccountsProto.Account.AppAccount appAccount : appAccounts) {
				if (!"aaaserver".equalsIgnoreCase(appAccount.getAppName())) { //No I18N
					add(dataMap, appAccount.getAppName(), appAccount.getZaaid());
				}
			}
		}
	}

	private static void add(Map<String, List<String>> map, String service, String zaaid) {
		List<String> zaaids = map.computeIfAbsent(service, s -> new ArrayList<>());
		if (!zaaids.contains(zaaid)) {
			zaaids.add(zaaid);
		}
	}

	private static void remove(Map<String, List<String>> map, String service, String zaaid) {
		List<String> zaaids = map.get(service);
		if (zaaids != null) {
			zaaids.remove(zaaid);
			if (zaaids.isEmpty()) {
				map.remove(service);
			}
		}
	}

	/** A copy, so that the caller may change the map while going through it. */
	private static Map<String, List<String>> copy(Map<String, List<String>> map) {
		Map<String, List<String>> copy = new LinkedHashMap<>();
		for (Map.Entry<String, List<String>> entry : map.entrySet()) {
			copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
		}
		return copy;
	}

	/**
	 * Decides, service by service, what moves: the from org's app accounts to keep move unless the
	 * to org keeps one of the same service too, which is a conflict (of its directory, of its
	 * data); the to org's app accounts that can be deleted then give way to them.
	 */
	public void computeConflictData() {
		for (Map.Entry<String, List<String>> entry : shouldMigrateMap.entrySet()) {
			String service = entry.getKey();
			if (shouldRetainMap.containsKey(service) && !OrgMergeUtil.isMultiAppAccountSupported(service)) {
				if (directoryServices.contains(service)) {
					directoryConflict.add(service);
				}
				if (dataServices.contains(service) || !directoryServices.contains(service)) {
					conflictServices.add(service);
				}
				continue;
			}
			updateZaaidsTobeMigrated(entry.getValue());
			if (canDeleteMap.containsKey(service)) {
				for (String zaaid : canDeleteMap.get(service)) {
					if (!deleteRemoteZaaids.contains(zaaid)) {
						deleteRemoteZaaids.add(zaaid);
					}
				}
			}
		}
	}

	public long getFromOrgID() {
		return fromOrgID;
	}

	public long getToOrgID() {
		return toOrgID;
	}

	public boolean getIsError() {
		return isError;
	}

	public void setIsError(boolean isError) {
		this.isError = isError;
	}

	public Map<String, List<String>> getFromDataMap() {
		return fromDataMap;
	}

	public Map<String, List<String>> getToDataMap() {
		return toDataMap;
	}

	public Map<String, JSONObject> getServiceResponseMap() {
		return serviceResponseMap;
	}

	public void updateServiceResponseMap(String service, JSONObject response) {
		serviceResponseMap.put(service, response);
	}

	public void updateShouldMigrateMap(String service, String zaaid) {
		add(shouldMigrateMap, service, zaaid);
	}

	public Map<String, List<String>> getNoNeedToMigrateMap() {
		return copy(noNeedToMigrateMap);
	}

	public void updateNoNeedToMigrateMap(String service, String zaaid) {
		add(noNeedToMigrateMap, service, zaaid);
	}

	public void removeFromNoNeedToMigrateMap(String service, String zaaid) {
		remove(noNeedToMigrateMap, service, zaaid);
	}

	public void updateShouldRetainMap(String service, String zaaid) {
		add(shouldRetainMap, service, zaaid);
	}

	public Map<String, List<String>> getCanDeleteMap() {
		return copy(canDeleteMap);
	}

	public void updateCanDeleteMap(String service, String zaaid) {
		add(canDeleteMap, service, zaaid);
	}

	public void removeFromCanDeleteMap(String service, String zaaid) {
		remove(canDeleteMap, service, zaaid);
	}

	public Map<String, List<String>> getPaymentCheckMap() {
		return paymentCheckMap;
	}

	public void updatePaymentCheckNeededMap(String service, String zaaid) {
		add(paymentCheckMap, service, zaaid);
	}

	public Map<String, SubscriptionInfo> getPaymentResponseMap() {
		return paymentResponseMap;
	}

	public void upatePaymentResponseData(Map<String, SubscriptionInfo> zaaidVsSubscriptionInfo) {
		paymentResponseMap.putAll(zaaidVsSubscriptionInfo);
	}

	public void addToDirectoryService(String service) {
		directoryServices.add(service);
	}

	public void addToDataServices(String service) {
		dataServices.add(service);
	}

	public void addToConflictServices(String service) {
		conflictServices.add(service);
	}

	public boolean hasConflictServices() {
		return !conflictServices.isEmpty();
	}

	public List<String> getConflictServices() {
		return new ArrayList<>(conflictServices);
	}

	public boolean hasDirectoryConflict() {
		return !directoryConflict.isEmpty();
	}

	public List<String> getDirectoryConflict() {
		return new ArrayList<>(directoryConflict);
	}

	public void updateZaaidsTobeMigrated(String zaaid) {
		if (!zaaidsTobeMigrated.contains(zaaid)) {
			zaaidsTobeMigrated.add(zaaid);
			for (Map.Entry<String, List<String>> entry : fromDataMap.entrySet()) {
				if (entry.getValue().contains(zaaid)) {
					totalAppsMigrating.add(entry.getKey());
				}
			}
		}
	}

	public void updateZaaidsTobeMigrated(List<String> zaaids) {
		for (String zaaid : zaaids) {
			updateZaaidsTobeMigrated(zaaid);
		}
	}

	public List<String> getZaaidsTobeMigrated() {
		return zaaidsTobeMigrated;
	}

	/** The to org's app accounts deleted to make room for the from org's. */
	public List<String> getDeleteRemoteZaaids() {
		return deleteRemoteZaaids;
	}

	/** The services whose app accounts move. */
	public List<String> getTotalAppsMigrating() {
		return new ArrayList<>(totalAppsMigrating);
	}
}

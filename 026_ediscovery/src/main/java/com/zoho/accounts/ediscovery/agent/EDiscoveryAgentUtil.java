/*
 * Holds the e-discovery agent's settings in static maps, loading them lazily from the e-discovery
 * server's /agent/configuration endpoint on first read and caching per-service URLs fetched from
 * the same endpoint. Typed getters read through getConfiguration, which fetches only while the
 * settings map is empty, so a value stored by a setter beforehand counts as loaded and suppresses
 * the fetch. Reading the name node also registers the DFS grids listed under dfs_ips with
 * DFSClientPool once. clearConfigurations resets all three pieces of state so the next read starts
 * over.
 */
package com.zoho.accounts.ediscovery.agent;

import com.adventnet.dfs.DFSClientPool;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.ediscovery.common.EDUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.hadoop.dfs.DistributedFileSystem;
import org.json.JSONObject;

public class EDiscoveryAgentUtil {

	private static final Logger LOGGER = Logger.getLogger(EDiscoveryAgentUtil.class.getName());

	/**
	 * Every value is kept as a string, and emptiness of this map is the only "loaded" flag the
	 * class has.
	 */
	private static Map<String, String> agentConfiguration = new HashMap();
	/**
	 * Fallback for both zip size limits when the setting is absent or fails EDUtil.isValid.
	 */
	private static final long DEFAULT_ZIP_SIZE_LIMIT = 536870912L;

	public static void setEARToken(final String ear_token) {
		agentConfiguration.put("ear_token", ear_token);
	}

	static String getEARToken() {
		return getConfiguration("ear_token");
	}

	public static void setDFSNameNode(final String dfsNameNode) {
		agentConfiguration.put("name_node", dfsNameNode);
	}

	public static String getDFSNameNode() {
		String nameNode = getConfiguration("name_node");
		// The name node doubles as the writable grid id: the dfs_ips entry whose key equals it is
		// registered as writable.
		initDFSConfigurations(nameNode);
		return nameNode;
	}

	public static long getZipSizeLimit() {
		String conf = EDiscoveryAgentUtil.getConfiguration("zip_size_limit");
		if (EDUtil.isValid(conf)) {
			// A value that passes isValid but is not a whole number makes parseLong throw
			// NumberFormatException to the caller.
			return Long.parseLong(conf);
		}
		return DEFAULT_ZIP_SIZE_LIMIT;
	}

	public static long getLegalZipSizeLimit() {
		String conf = EDiscoveryAgentUtil.getConfiguration("legal_zip_size_limit");
		if (EDUtil.isValid(conf)) {
			return Long.parseLong(conf);
		}
		return DEFAULT_ZIP_SIZE_LIMIT;
	}

	public static boolean isAgentPrecheckConfigured() {
		String conf = EDiscoveryAgentUtil.getConfiguration("dcm.agent.status.precheck.needed");
		if (EDUtil.isValid(conf)) {
			return Boolean.parseBoolean(conf);
		}
		return false;
	}

	public static boolean addBasePathToLegalMultiZip() {
		// parseBoolean yields false for null or anything other than a case-insensitive "true", so
		// a missing setting disables the prefix.
		return Boolean.parseBoolean(EDiscoveryAgentUtil.getConfiguration("legal.enable.multizip.entry.prefix"));
	}

	public static String getConfiguration(final String configName) {
		initConfigurations();
		return agentConfiguration.get(configName);
	}

	public static void initConfigurations() {
		if (!isConfigurationsLoaded()) {
			reInitConfigurations();
		}
	}

	private static void reInitConfigurations() {
		if (isConfigurationsLoaded()) {
			return;
		}
		try {
			// A null query requests the whole configuration, and a null response leaves the map
			// empty so the next read tries again.
			JSONObject confJson = getAgentConfiguration( null);
			if (confJson == null) {
				return;
			}
			Map<String, String> newConf = new HashMap();
			Iterator<String> itr = confJson.keys();
			while (itr.hasNext()) {
				String key = itr.next();
				// String.valueOf turns nested JSON values into their JSON text, which is how
				// dfs_ips arrives as a string that initDFSConfigurations parses again.
				newConf.put(key, String.valueOf(confJson.get(key)));
			}

			// The new map is swapped in only after every key is copied, so a failure midway keeps
			// the empty map and the next read retries; an empty server object likewise leaves it
			// empty and every read refetches.
			agentConfiguration = newConf;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "@@@ED_Agent Exception while loading configurations", e);
		}
	}

	public static boolean isConfigurationsLoaded() {
		return !agentConfiguration.isEmpty();
	}

	private static JSONObject getAgentConfiguration(final String queryParam) throws Exception {
		String serverURL = EDUtil.getEDiscoveryServerURL();
		Map<String, String> headers = new HashMap();
		headers.put("ZS-SystemAuthorization", "SystemAuth " + SecurityUtil.sign());

		String fullURL = (serverURL + "/agent/configuration");
		if (EDUtil.isValid(queryParam)) {
			// The parameter is appended unencoded, e.g. service=x gives
			// serverURL/agent/configuration?service=x.
			fullURL = (fullURL + "?" + queryParam);
		}

		JSONObject resp = EDUtil.connectAndGetJSONResponse(EDUtil.HTTP_METHOD.GET, fullURL, null, headers);
		if (resp != null) {
			return resp;
		} else {
			LOGGER.log(Level.WARNING, "@@@ED_Agent Invalid Response for Configuration request.");
			return null;
		}
	}

	public static void clearConfigurations() {
		agentConfiguration.clear();
		dfsInitialized = false;
		SERVICE_URLS.clear();
	}

	private static final Map<String, String> SERVICE_URLS = new HashMap();

	public static void setServiceUrl(String serviceName, String url) {
		SERVICE_URLS.put(serviceName, url);
	}

	public static String getServiceURL(String serviceName) {
		// Only valid URLs are cached, so a failed lookup is repeated on each later call for that
		// service.
		if (!SERVICE_URLS.containsKey(serviceName)) {
			String url = getServiceURLFromServer(serviceName);
			if (EDUtil.isValid(url)) {
				SERVICE_URLS.put(serviceName, url);
			}
		}
		return SERVICE_URLS.get(serviceName);
	}

	private static String getServiceURLFromServer(final String serviceName) {
		String queryParam = "service=" + serviceName;
		try {
			JSONObject result = getAgentConfiguration(queryParam);
			if (result == null) {
				return null;
			}
			return result.optString(serviceName);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "@@@ED_Agent Exception while fetching service url from agent", e);
		}
		return null;
	}

	private static boolean dfsInitialized = false;

	private static void initDFSConfigurations(String writableGridId) {
		if (dfsInitialized) {
			return;
		}

		String ipStr = getConfiguration("dfs_ips");
		if (!EDUtil.isValid(ipStr)) {
			// A missing dfs_ips setting counts as done, so no fetch or parse is attempted again
			// until clearConfigurations.
			dfsInitialized = true;
			return;
		}
		try {
			JSONObject dfsInfo = new JSONObject(ipStr);
			for (Iterator i = dfsInfo.keys(); i.hasNext();) {
				String gridId = (String) i.next();
				boolean isWritableGrid = gridId.equals(writableGridId);
				String ip = dfsInfo.getString(gridId);
				if (gridId.startsWith("NNIAM") && ip.startsWith("http://")) {
					try {
						String ip1 = ip.replaceFirst("http://", "");
						DFSClientPool.populateNNDetails(gridId, ip1, isWritableGrid);
					} catch (Throwable th) {
						LOGGER.log(Level.INFO, "Error when populating ediscovery dfs configurations : {0}", th);
						// Fall back to registering the name node directly in DFSClientPool's internal tables
						try {
							int clientType = DFSClientPool.getDFSClientType(gridId);
							Hashtable<String, String> nnMap;
							// Reads DFSClientPool's private static name-node table and write-grid
							// list so the grid can be added to them directly.
							Field field = DFSClientPool.class.getDeclaredField("nameNodeDetails");
							field.setAccessible(true);
							nnMap = (Hashtable<String, String>) field.get(null);
							Vector<String> writeGrids;
							field = DFSClientPool.class.getDeclaredField("writeGrids");
							field.setAccessible(true);
							writeGrids = (Vector<String>) field.get(null);
							LOGGER.log(Level.INFO, "@@@DCM Existing NameNodes: {0} WriteGrid: {1}", new Object[] { nnMap, writeGrids });
							nnMap.put(gridId, ip);
							// The contains check keeps a writable grid from being listed twice
							// across repeated initialisations.
							if (isWritableGrid && !writeGrids.contains(gridId)) {
								writeGrids.add(gridId);
							}
							Method method = DFSClientPool.class.getDeclaredMethod("getDFSHash", new Class[] { int.class });
							method.setAccessible(true);

							// getDFSHash returns the pool table for this grid's client type, and
							// an empty Vector is put as the grid's client pool.
							Hashtable<String, Vector<DistributedFileSystem>> dfsHash = (Hashtable<String, Vector<DistributedFileSystem>>) method.invoke(null, new Object[] { clientType});
							dfsHash.put(gridId, new Vector());
						} catch (Throwable th1) {
							LOGGER.log(Level.INFO, "Error when populating ediscovery dfs configurations : {0}", th1);
						}
					}

				} else {
					LOGGER.log(Level.SEVERE, "@@@DCM Invalid DFS Properties fetched from ediscovery");
				}
			}
			// Set only after the loop; per-grid failures are caught inside it, so only a malformed
			// dfs_ips or a non-string value reaches the outer catch and leaves the flag false for
			// a retry on the next getDFSNameNode.
			dfsInitialized = true;
		} catch (Exception exp) {
			LOGGER.log(Level.SEVERE, "Error when initializing ediscovery dfs configurations", exp);
		}
	}
}

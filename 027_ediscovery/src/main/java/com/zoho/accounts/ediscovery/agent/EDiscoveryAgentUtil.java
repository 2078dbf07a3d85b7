/*
 * Keeps process-wide agent settings in static state shared by every caller. This state is a
 * configuration map fetched lazily from the e-discovery server's /agent/configuration endpoint, a
 * cache of per-service URLs, and a flag for one-time DFS name-node setup. Getters go through
 * getConfiguration, which loads the whole map whenever it is empty, then parse the values and fall
 * back to defaults. clearConfigurations resets all three, so the next access fetches from the
 * server again.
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
	 * The map doubles as the loaded flag, because an empty map counts as not loaded. Putting any
	 * entry through a setter therefore stops the server fetch until clearConfigurations empties
	 * the map again.
	 */
	private static Map<String, String> agentConfiguration = new HashMap<String, String>();
	/**
	 * 1 << 29 is 536870912, used when a zip size limit is not configured.
	 */
	private static final long DEFAULT_ZIP_SIZE_LIMIT = (1 << 29);

	public static void setEARToken(String earToken) {
		agentConfiguration.put( "ear_token", earToken );
	}

	static String getEARToken() {
		return getConfiguration( "ear_token" );
	}

	public static void setDFSNameNode(String dfsNameNode) {
		agentConfiguration.put( "name_node", dfsNameNode );
	}

	/**
	 * Each call also tries the one-time DFS setup, using the name node value as the grid ID.
	 */
	public static String getDFSNameNode() {
		String nameNode = getConfiguration("name_node");
		initDFSConfigurations( nameNode );
		return nameNode;
	}

	/**
	 * A configured value must parse as a long, otherwise Long.parseLong throws
	 * NumberFormatException.
	 */
	public static long getZipSizeLimit() {
		String conf = getConfiguration( "zip_size_limit" );
		if( EDUtil.isValid( conf ) ) {
			return Long.parseLong( conf );
		}
		return DEFAULT_ZIP_SIZE_LIMIT;
	}

	public static long getLegalZipSizeLimit() {
		String conf = getConfiguration( "legal_zip_size_limit" );
		if( EDUtil.isValid( conf ) ) {
			return Long.parseLong( conf );
		}
		return DEFAULT_ZIP_SIZE_LIMIT;
	}

	public static boolean isAgentPrecheckConfigured() {
		String conf = getConfiguration("dcm.agent.status.precheck.needed");
		if( EDUtil.isValid( conf ) ) {
			return Boolean.parseBoolean( conf );
		}
		return false;
	}

	public static boolean isDfsOverWriteNewFlowEnabled() {
		String conf = getConfiguration( "dfs.agent.overwrite.enable.new.flow" );
		if( EDUtil.isValid( conf ) ) {
			return Boolean.parseBoolean( conf );
		}
		return false;
	}
	
	/**
	 * A missing key gives Boolean.parseBoolean(null), which is false.
	 */
	public static boolean addBasePathToLegalMultiZip() {
		/*
		 *  downstream consumers can apply the below configuration,when the zips within multizip are having relative path unique across full multi-zip
		 */
		return Boolean.parseBoolean(getConfiguration( "legal.enable.multizip.entry.prefix" ));
	}

	public static String getConfiguration(String configName) {
		initConfigurations();
		return agentConfiguration.get( configName );
	}

	public static void initConfigurations() {
		if( !isConfigurationsLoaded() ) {
			reInitConfigurations();
		}
	}

	/**
	 * Builds a new map and assigns it in one step, and stores every value as text, so the number
	 * 1024 becomes "1024". A null response, an empty JSON object or an exception leaves the map
	 * empty, so the next getConfiguration tries again.
	 */
	private static void reInitConfigurations() {
		if(isConfigurationsLoaded()) {
			return;
		}
		try {
			JSONObject confJson = getAgentConfiguration( null );
			if( confJson == null ) {
				return;
			}
			Map<String,String> newConf = new HashMap<String, String>();
			Iterator<String> itr = confJson.keys();
			while( itr.hasNext() ) {
				String key = itr.next();
				newConf.put( key, String.valueOf( confJson.get( key ) ) );
			}
			agentConfiguration = newConf;
		}catch (Exception e) {
			LOGGER.log( Level.WARNING, "@@@ED_Agent Exception while loading configurations", e );
		}
	}

	public static boolean isConfigurationsLoaded() {
		return !agentConfiguration.isEmpty();
	}

	/**
	 * Sends a GET with a signed SystemAuth header. A valid queryParam is appended, so "service=X"
	 * gives ".../agent/configuration?service=X".
	 */
	private static JSONObject getAgentConfiguration(String queryParam) throws Exception {
		String serverURL = EDUtil.getEDiscoveryServerURL();
		Map<String, String> headers = new HashMap<String, String>();
		headers.put( "ZS-SystemAuthorization", "SystemAuth " + SecurityUtil.sign() );
		String fullURL = serverURL + "/agent/configuration";
		if( EDUtil.isValid( queryParam ) ) {
			fullURL += "?"+queryParam;
		}

		JSONObject resp = EDUtil.connectAndGetJSONResponse( EDUtil.HTTP_METHOD.GET, fullURL, null, headers );
		if( resp == null ) {
			LOGGER.log( Level.WARNING, "@@@ED_Agent Invalid Response for Configuration request." );
			return null;
		}
		return resp;
	}

	public static void clearConfigurations() {
		agentConfiguration.clear();
		SERVICE_URLS.clear();
		dfsInitialized = false;
	}

	private static final Map<String, String> SERVICE_URLS = new HashMap<String, String>();

	public static void setServiceUrl(String serviceName,String url){
		SERVICE_URLS.put(serviceName,url);
	}

	/**
	 * Only URLs that pass EDUtil.isValid are cached, so a missing URL is requested from the server
	 * again on each call.
	 */
	public static String getServiceURL(String serviceName) {
		if(!SERVICE_URLS.containsKey(serviceName)) {
			String url = getServiceURLFromServer( serviceName );
			if( EDUtil.isValid( url ) ) {
				SERVICE_URLS.put( serviceName, url );
			}
		}
		return SERVICE_URLS.get(serviceName);
	}

	private static String getServiceURLFromServer(String serviceName) {
		String queryParam = "service=" + serviceName;
		try {
			JSONObject result = getAgentConfiguration( queryParam );
			if( result == null ) {
				return null;
			}
			// optString returns an empty string when the key is absent.
			return result.optString( serviceName );
		}catch (Exception e) {
			LOGGER.log( Level.WARNING, "@@@ED_Agent Exception while fetching service url from agent", e );
		}
		return null;
	}

	/**
	 * Set only on success or when no "dfs_ips" are configured. The invalid-properties branch and
	 * any exception leave it false, so the setup is retried on the next getDFSNameNode call.
	 */
	private static boolean dfsInitialized = false;
	private static void initDFSConfigurations(String gridId) {
		if( dfsInitialized ) {
			return;
		}
		String ipStr = getConfiguration( "dfs_ips" );
		if( !EDUtil.isValid( ipStr ) ) {
			dfsInitialized = true;
			return;
		}
		try {
			// "dfs_ips" is a JSON object from grid ID to address. A missing key makes getString
			// throw, and the outer catch logs it.
			JSONObject dfsInfo = new JSONObject( ipStr );
			String ip = dfsInfo.getString( gridId );
			if( gridId.startsWith( "NNIAM" ) && ip.startsWith( "http://" ) ) {
				try{
					String ip1 = ip.replaceFirst( "http://", "" );
					DFSClientPool.populateNNDetails( gridId, ip1, true );
					dfsInitialized = true;
				}catch (Throwable t) {
					LOGGER.log(Level.INFO,"Error when populating ediscovery dfs configurations : {0}",t);
					int clientType = DFSClientPool.getDFSClientType( gridId );

					Field field = DFSClientPool.class.getDeclaredField( "nameNodeDetails" );
					field.setAccessible( true );
					@SuppressWarnings("unchecked")
					Hashtable<String, String> nnMap = (Hashtable<String, String>) field.get( null );

					field = DFSClientPool.class.getDeclaredField( "writeGrids" );
					field.setAccessible( true );
					@SuppressWarnings("unchecked")
					Vector<String> writeGrids = (Vector<String>) field.get( null );
					LOGGER.log(Level.INFO, "@@@DCM Existing NameNodes: {0} WriteGrid: {1}", new Object[]{nnMap, writeGrids});
					nnMap.put( gridId,ip);
					if(!writeGrids.contains(gridId)) {
						writeGrids.add(gridId);
					}
					Method method = DFSClientPool.class.getDeclaredMethod( "getDFSHash", int.class );
					method.setAccessible( true );
					@SuppressWarnings("unchecked")
					Hashtable<String, Vector<DistributedFileSystem>> dfsHash = (Hashtable<String, Vector<DistributedFileSystem>>) method.invoke( null, clientType);
					dfsHash.put(gridId, new Vector<DistributedFileSystem>());

					dfsInitialized = true;
				}
			}else{
				LOGGER.log(Level.SEVERE,"@@@DCM Invalid DFS Properties fetched from ediscovery");
			}
		}catch (Throwable t) {
			LOGGER.log(Level.SEVERE,"Error when initializing ediscovery dfs configurations",t);
		}
	}
}

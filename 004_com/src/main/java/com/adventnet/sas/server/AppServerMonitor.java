package com.adventnet.sas.server;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.DataSourcePlugIn;
import com.adventnet.sas.ds.DSParams;
import com.adventnet.sas.ds.DataSourceHandler;
import com.adventnet.sas.ds.QueryProvider;
import com.adventnet.sas.ds.SASDSUtil;
import com.adventnet.sas.ds.SASInitializer;
import com.adventnet.sas.provisioning.AppSvrDetail;
import com.adventnet.sas.provisioning.ReplacementPreference;
import com.adventnet.sas.util.APIFactory;
import com.adventnet.sas.util.DBUtil;
import com.adventnet.sas.util.SiteReplicationUtil;
import com.zoho.conf.Configuration;
import com.zoho.cp.ConnectionCreator;
import com.zoho.sas.filter.ServerHealthCheckFilter;
import com.zoho.scheduler.IServer;
import com.zoho.scheduler.ProxyFactory;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * Monitors the health of App Servers within the installation across multiple grids and replacements servers, if necessary, with available App Servers 
 *
 * The following operations are done with a TimerTask that runs every minute:
 *  - Heartbeat ping
 *  - Failure detection thread
 * </p>
 *
 */
public class AppServerMonitor
{

	private static final Logger LOGGER = Logger.getLogger(AppServerMonitor.class.getName());

    private static final long ONE_SECOND_IN_MILLIS = 1 * 1000;
    private static final long ONE_MINUTE_IN_MILLIS = 60 * ONE_SECOND_IN_MILLIS;

    // Time after which a silent App Server is considered failed: 7 minutes (7*60*1000 ms)
    private static final long DEFAULT_FAILURE_DETECTION_TIME_IN_MILLIS = 7 * 60 * 1000;

    // If this App Server's heartbeat has not been updated for this long, outgoing connections to the
    // main data source are aborted, which forces DB connections to be reestablished
    private static final long HANG_THRESHOLD_IN_MILLIS = 3 * ONE_MINUTE_IN_MILLIS;

    // Connection timeout in millis
    private static final int PROPAGATOR_CONNECTION_TIMEOUT = 300000;

	private static volatile Connection reservedConn = null;
    // Timer to manage heartbeat tick
    private static Timer heartbeatTimer=null;

    // Time at which application server pinged last
    private static volatile long lastHeartbeatTime = 0;

    private static Timer healthCheckTimer=null;
	private static long lastHealthCheckTime;

	// Timer to trigger failure detection and propagator related task execution
	private static Timer coordinatorTimer=null;

	private static Timer scheduleResourceCheckTimer = null;

	// Duration in milliseconds to detect failed App Server
    private static long failureDetectionTime = DEFAULT_FAILURE_DETECTION_TIME_IN_MILLIS;

	private static String mainSchema = SASInitializer.getProp("schemaname");
	private static String warName = null;
	private static long appServerID = 0;
	private static ConnectionCreator connectionCreator = null;
	private static boolean isMasterGrid = false;
	private static boolean isRootContext = false;
	private static String context;
	private static String coordinatorIP = "";

    // Thread pool with 2 threads used for aborting the reserved connection
    static ThreadPoolExecutor executors = new ThreadPoolExecutor(2, 2, 1L, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(10));

    /**
    * Heartbeat update results: no connection was available / the update affected no row.
    */
    private static final int FAILED_HEARTBEAT = -1;
    private static final int FUTILE_HEARTBEAT = 0;

    /**
    * Parameter to enable/disable self-shutdown.
    */

    private static final String SELF_SHUTDOWN_ENABLED = "sas.self.shutdown.enabled";

    /**
    * Wait time post softkill file addition.
    */
    private static final int SOFTKILL_WAIT_TIME_IN_SECONDS = 30;

    /**
     * Default exit status code for a successful JVM shutdown.
    */
    private static final int DEFAULT_EXIT_STATUS = 0;

    private static boolean startupStatus = false;

    /**
     * <p>
     * Initialize AppServerMonitor to start sending heartbeat pulses indicating its alive and healthy status
     * It schedules a Timer Task for sending heartbeat pulse every minute, a health check,
     * a coordinator task for monitoring other Application Servers and performing replacement if necessary,
     * and, on the master or main App grid, a scheduler resource check.
     * </p>
     * @param isMainAppGridAppServer - whether this App Server is part of main grid which hosts replacement App Servers
     * @throws Exception
     */
    public static void init(boolean isMainAppGridAppServer, String mainSchemaArg) throws Exception
	{
        LOGGER.info("AppServerMonitor initialized with isMainAppGridAppServer as " + isMainAppGridAppServer + " and Main Schema to update/monitor heartbeat time as " + mainSchemaArg);
		executors.allowCoreThreadTimeOut(true);
		mainSchema = mainSchemaArg;
		warName = com.zoho.conf.Configuration.getString("app.context");
		// Runs before appServerID is assigned and reads the local ID itself. It also reserves the
		// heartbeat connection.
		registerWAR(warName);

		heartbeatTimer = new Timer("HeartbeatTimer");
		healthCheckTimer = new Timer("HealthCheckTimer");
		coordinatorTimer = new Timer("CoordinatorTimer");
		scheduleResourceCheckTimer = new Timer("ScheduleResourceCheck");
		// An empty context marks the ROOT WAR. Only ROOT takes part in coordinator election.
		isRootContext = "".equals(warName);
		// Example: "/app" becomes "app".
		context = isRootContext ? "ROOT" : warName.replaceFirst("/", "");
		try
		{
			appServerID = APIFactory.getGridRemote().getLocalServerID();

			HeartbeatTask heartbeatTask = new HeartbeatTask();
			// First heartbeat after 1 second, then every minute at a fixed rate.
			heartbeatTimer.scheduleAtFixedRate(heartbeatTask, ONE_SECOND_IN_MILLIS, ONE_MINUTE_IN_MILLIS);
	
			HealthCheck healthCheck = new HealthCheck();
			// Fixed-delay schedule starting after one minute, after the first heartbeat has had
			// time to complete.
			healthCheckTimer.schedule(healthCheck, ONE_MINUTE_IN_MILLIS, ONE_MINUTE_IN_MILLIS);

			isMasterGrid = SiteReplicationUtil.isMasterGrid();
			Coordinator coordinator = new Coordinator(isMainAppGridAppServer);
			// Starts after 2 minutes, so heartbeats are recorded before the first election.
			// Election requires a heartbeat within the last minute.
			coordinatorTimer.scheduleAtFixedRate(coordinator, 2 * ONE_MINUTE_IN_MILLIS, ONE_MINUTE_IN_MILLIS);
			LOGGER.info("Enabled App Server Coordinator thread.");
	
			// Run only in the master grid or the main App grid
			if (isMasterGrid || isMainAppGridAppServer)
			{
				// The taskengine client availability check acts only in the coordinator server
				SchedulerResourceCheck src=new SchedulerResourceCheck();
				// First run after one minute, then every 15 minutes (900 000 ms).
				scheduleResourceCheckTimer.scheduleAtFixedRate(src, ONE_MINUTE_IN_MILLIS,(15* ONE_MINUTE_IN_MILLIS));
				LOGGER.info("Enabled Taskengine Client Availablity Check thread");
				Propagator.register(Propagator.PropagationType.GRIDDETAILS_PROPAGATION, new ResetGridDetailsListener() );
				Propagator.register(
                Propagator.PropagationType.BACKUP_CLUSTERIP_CACHE_RESET_PROPAGATION,
                new com.adventnet.sas.provisioning.Configuration.ResetBackupClusterIPInCache());
			}
			// Set only if every timer was scheduled. Failures are logged, not rethrown, and timers
			// already scheduled keep running.
			startupStatus = true;
		}
		catch (Exception excp)
		{
			LOGGER.log( Level.SEVERE, "Exception occured while initializing AppServerMonitor", excp);
		}
    }

    /**
     * <p>
     * Set failure detection time
     * </p>
     * @param time duration for App Server failure detection in milliseconds
     */
	public static void setFailureDetectionTime(long time)
	{
        // Read by the next coordinator pass. The value is not validated.
        failureDetectionTime = time;
        LOGGER.log(Level.SEVERE, "Failure detection time set as: " + failureDetectionTime + " ms");
    }
    
    /**
     * The method used to send the heartbeat signal from the app server
     * @throws Exception
     */
    public static void updateHeartbeat() throws Exception
    {
        Connection conn = null;
        try
        {
            // Uses a connection from RelationalAPI, not the reserved one, and closes it
            // afterwards.
            conn = RelationalAPI.getInstance().getConnection();
            updateHeartbeat(conn);
        }
        finally
        {
        if (conn != null)
            {
            conn.close();
            }
        }
        
    }
    
	/**
	 * <p>
	 * Handles failure of an App Server identified by its server ID
	 * </p>
	 * @param failedServerID identifier of the failed App Server
	 * @throws Exception when the update operation fails
	 */
	public static void handleAppServerFailure(Long failedServerID) throws Exception
	{
		LOGGER.info("handleAppServerFailure called with App Server ID: " + failedServerID);
		String failedServerIP=APIFactory.getProvisioningRemote().getServiceIP(failedServerID);
		LOGGER.info("Failed App Server: "+failedServerIP);

		// check for failure handling pertaining to App Server grid
		String query = QueryProvider.get("com.adventnet.sas.server.AppServerMonitor.FailedAppShouldReplace",failedServerID);
		DBUtil.RS failedServerDet=DBUtil.executeQuery(query);
		
		// With no row, the server is still handled as replaceable, with empty user and category.
		Boolean shouldReplace = true;
		String username = "";
		String appSvrCateg = "";
		try
		{
			// Read whether the failed App Server should be replaced, along with its user and category
			if (failedServerDet.result.next())
			{
				shouldReplace = failedServerDet.result.getBoolean("SHOULDREPLACE");
				username = failedServerDet.result.getString("USERNAME");
				appSvrCateg = failedServerDet.result.getString("CATEGORY");
			}
		}
		finally
		{
			failedServerDet.close();
		}

		// App Server grid failure handling
		if (shouldReplace != null && shouldReplace)
		{
			// mark the failed server as not operational
			GridResource.setStatus(failedServerID, "OPERATIONALSTATUS", 0);
			StringBuilder affectedNode = new StringBuilder();
			StringBuilder description = new StringBuilder();
			// Recorded as username@IP.
			affectedNode.append(username).append("@").append(failedServerIP);
			description.append(" App Server Group: ").append(appSvrCateg);
			APIFactory.getAuditLocal().logFailure(affectedNode.toString(), description.toString(), "APPLICATION_SERVER");
			LOGGER.info("Schedules of failed App Server reassigned successfully.");
		}
		else
		{
			LOGGER.info("Skipping failure handling as App Server is not marked for replacement.");
		}
	}
    
    private static ConnectionCreator getConnectionCreator() throws Exception
    {
    	if (connectionCreator == null)
    	{
    		connectionCreator = new ConnectionCreator();
			connectionCreator.initialize(SASDSUtil.getConvertedProperties(SASInitializer.getMainDSProperties()));
    	}
    	return connectionCreator;
    }

	/**
	 * Returns the connection reserved for heartbeat updates, creating it on first use.
	 *
	 * @return Connection the reserved Connection object for App Server Pings.
	 * @throws Exception
	 */
    private static Connection getReservedConnectionForPing() throws Exception
    {
    	// Double-checked locking. reservedConn must stay volatile so other threads see a fully
    	// created connection.
    	if (reservedConn == null)
    	{
    		synchronized (AppServerMonitor.class)
    		{
    			if (reservedConn == null)
    			{
		    		LOGGER.info("Going to reserve a connection for App. Server heartbeat update ...");
		    		reservedConn = getConnectionCreator().createConnection();
					LOGGER.info("Reserving connection complete.");
    			}
    		}
    	}
		return reservedConn;
    }
	
	 /**
     * Returns a TreeMap of App Server details and their time since last heartbeat update, read over the given connection.
     * @return TreeMap of App Server details and their time since last heartbeat update
     * @throws Exception
     */

	private static TreeMap<AppServer, Long> getAppServerMap(Connection connection) throws Exception
	{
		String query=QueryProvider.get("com.adventnet.sas.server.AppServerMonitor.AppServerTimeMap", mainSchema);
        TreeMap<AppServer, Long> appServerMap = new TreeMap<>();
		try (Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery(query))
		{
			while (rs.next())
            {
                // Columns are read by position 1 to 7 and must match the AppServerTimeMap query.
                // The parsing below repeats this and must stay in step.
                Long appservID = rs.getLong(1);
                int operationalStatus = rs.getInt(2);
                int replacementStatus = rs.getInt(3);
				Long timeSinceLastHeartbeat = rs.getLong(4);
				long lastUpdatedCounter = rs.getLong(5);
                String warName = rs.getString(6);
                int isMainAppGrid = rs.getInt(7);
                AppServer appServer = new AppServer(appservID, operationalStatus, replacementStatus, lastUpdatedCounter, warName, isMainAppGrid);
                appServerMap.put(appServer, timeSinceLastHeartbeat);
            } 
        } catch (Exception excp) {
            LOGGER.log( Level.SEVERE, "Exception occurred in getAppServerMap:", excp);
		}
		return appServerMap;
    }

	private static int updateHeartbeat(Connection conn) throws Exception
    {
		int heartbeatUpdateStatus = FAILED_HEARTBEAT;
		// A missing connection gives FAILED_HEARTBEAT (-1), kept apart from 0 so it cannot trigger
		// self-shutdown.
		if (conn == null)
		{
			return heartbeatUpdateStatus;
		}
		Statement statement = null;
		try
        {
			String query = QueryProvider.get("com.adventnet.sas.server.AppServerMonitor.AppServerPingTime", mainSchema, appServerID, warName);
            // update the current time as last heartbeat time
			statement = conn.createStatement();
			statement.addBatch(query);
			// Also update the ping time in the AppServer table
			query = QueryProvider.get("com.adventnet.sas.server.AppServerMonitor.AppServerPingTimeInAppServerTable", mainSchema, "" + appServerID);
			statement.addBatch(query);
            // Only the first statement's count is used. Zero means no heartbeat row matched this
            // server and WAR, which HeartbeatTask reads as removal from the grid. The AppServer
            // table count is ignored.
            heartbeatUpdateStatus = statement.executeBatch()[0];
            // Set only after the batch succeeds. If the update throws or hangs, this time ages,
            // and after 3 minutes checkHealth aborts the connections.
            lastHeartbeatTime = System.currentTimeMillis();
        }
        finally 
        {
			if (statement != null)
			{
            statement.close();
        }
        }
		return heartbeatUpdateStatus;
	}

    /**
    * If grid removes this server, create the softkill file, wait for 30 seconds and then exit after deleting the softkill file
    */

    private static void softkill() throws Exception
    {
        File file = new File(ServerHealthCheckFilter.SOFTKILL_FILE_PATH);
        // createNewFile returns false if the file already exists. The exception then stops before
        // exit.
        boolean creationStatus = file.createNewFile();
        if(!creationStatus)
        {
            throw new Exception("Softkill file could not be created");
        }
        // Runs on the heartbeat timer thread, so no heartbeats are sent during these 30 seconds.
        TimeUnit.SECONDS.sleep(SOFTKILL_WAIT_TIME_IN_SECONDS);
        boolean deletionStatus = file.delete();
        if(!deletionStatus)
        {
            LOGGER.log(Level.INFO,"Softkill file deletion failed");
        }
        // Exits with status 0 even when deleting the file failed.
        System.exit(DEFAULT_EXIT_STATUS);
    }
    
    /**
     * Updates the heartbeat of this App Server.
     * If the update affects no row, the server is no longer part of the grid
     * and shuts itself down when self-shutdown is enabled.
     */

    private static class HeartbeatTask extends TimerTask
    {
        @Override
		public void run()
        {

            try
            {
                int heartbeatUpdateStatus = updateHeartbeat(getReservedConnectionForPing());
				// Self-shutdown is on unless the property is set otherwise. It fires only on
				// exactly 0 rows. A -1 result (no connection) or an exception never shuts the
				// server down.
				if (heartbeatUpdateStatus == FUTILE_HEARTBEAT && Configuration.getBoolean(SELF_SHUTDOWN_ENABLED, "true"))
				{
						APIFactory.getAuditLocal().log("App Server is no longer a part of the grid.", GridService.USERNAME+"@"+APIFactory.getGridRemote().getLocalServerAddress(), "Self-shutdown");
						LOGGER.log(Level.SEVERE,"Application Server quitting as it's no longer part of the grid.");
						softkill();
					} 
				}
			catch (Exception excp)
			{
				LOGGER.log(Level.SEVERE, "Exception in HeartbeatTask class :", excp);
            }
        }
    }

    /**
     * Checks for health of the AppServerMonitor
     */

    private static class HealthCheck extends TimerTask
    {
        @Override
		public void run()
        {
            try
            {
                checkHealth();
            }
            catch (Exception exc)
            {
                LOGGER.log(Level.SEVERE, "Exception occured while doing health check", exc );
            }
        }
    }

    /**
     * Coordinator
     * Runs pending propagation tasks and, if this server is the coordinator of the master grid
     * or main App grid, detects and handles failed Application Servers.
     *
     */

	private static class Coordinator extends TimerTask
	{
		boolean isMainAppGridAppServer;

		public Coordinator(boolean isMainAppGridAppServer)
		{
			this.isMainAppGridAppServer = isMainAppGridAppServer;
		}

		@Override
		public void run()
		{
	        // Waits up to 300 000 ms (5 minutes) for a connection. The connection is closed after
	        // each run.
	        try(Connection connection = getConnectionCreator().createConnectionWithTimeout(PROPAGATOR_CONNECTION_TIMEOUT))
	        {
				TreeMap<AppServer, Long> appServerMap = getAppServerMap(connection);
				// Propagation runs on every server each minute. Failure handling runs only on the
				// coordinator.
				Propagator.checkAndProcess(appServerMap,connection, mainSchema);

				boolean isCoordinator = isLocalServerCoordinator(appServerMap);
				if ( (isMasterGrid || isMainAppGridAppServer) && isCoordinator)
				{
					checkAndHandleAppServerFailure();
				}
	        }
	        catch (Exception excp)
	        {
	            LOGGER.log(Level.SEVERE, "Exception in Coordinator class :", excp);
	        }
		}

	}

    /**
     * Scheduler Resource Check runs on Coordinator Application Server
     * Checks for health of TaskEngine Client. If not available handles failover of TaskEngine Client
     */

	private static class SchedulerResourceCheck extends TimerTask
	{
		@Override
		public void run()
		{
			try
			{
				TreeMap<AppServer, Long> appServerMap = getAppServerMap();
				boolean isCoordinator = isLocalServerCoordinator(appServerMap);
				// Acts only once GridService has started.
				if (isCoordinator && GridService.isStarted)
				{
					handleSchedulerUnavailablity();
				}
			}
			catch (Exception excp)
			{
		        LOGGER.log(Level.SEVERE, "Exception in SchedulerResourceCheck class :", excp);
			}
		}
	}

	private static boolean isHeartBeating()
	{
		// No heartbeat has completed yet. This counts as healthy so startup is not taken for a
		// hang.
		if (lastHeartbeatTime == 0)
		{
			return true;
		}
		// Example: a heartbeat 200 000 ms ago exceeds the 180 000 ms threshold and counts as hung.
		return (System.currentTimeMillis() - lastHeartbeatTime <= HANG_THRESHOLD_IN_MILLIS);
	}

	private static void checkHealth() throws Exception
	{
		// Connections are aborted only when the heartbeat is older than the threshold and the
		// previous check ran within 3 minutes. After a longer gap, including the first run where
		// lastHealthCheckTime is 0, only the time is recorded. A stall that also delayed this
		// check therefore never aborts anything. While the heartbeat stays stale, dofinal
		// refreshes the time, so aborting repeats on every run.
		if (!isHeartBeating() && System.currentTimeMillis() - lastHealthCheckTime <= HANG_THRESHOLD_IN_MILLIS)
		{
			try {
				abortConnectionsToMainCluster();
			} finally {
				dofinal();
				LOGGER.log(Level.SEVERE, "Main DB Cluster Connections aborted");
			}
		}
		else {
			lastHealthCheckTime = System.currentTimeMillis();
		}
	}

	private static void dofinal() throws Exception
	{
		if (reservedConn != null)
		{
			// Aborts asynchronously on the executors pool. Clearing the field makes the next
			// heartbeat reserve a fresh connection.
			reservedConn.abort(executors);
			reservedConn = null;
		}
		lastHealthCheckTime = System.currentTimeMillis();
	}

	private static void abortConnectionsToMainCluster() throws Exception
	{
		DataSourcePlugIn plugin = DataSourceHandler.getMainDataSourcePlugIn();
		plugin.abortAllConnections();
		plugin = DataSourceHandler.getDataSourcePlugIn(DSParams.DBMASTERID);
		DataSourcePlugIn sqgenPlugin = DataSourceHandler.getSeqgenDataSourcePlugIn(DSParams.DBMASTERID); //NO I18N
		DataSourcePlugIn isuPlugin = DataSourceHandler.getIsuDataSourcePlugIn(DSParams.DBMASTERID); //NO I18N
		if (plugin != null)
		{
			plugin.abortAllConnections();
		}
		if (sqgenPlugin != null)
		{
			sqgenPlugin.abortAllConnections();
		}
		if (isuPlugin != null)
		{
			isuPlugin.abortAllConnections();
			LOGGER.log(Level.INFO, "Aborted ISU connections in main cluster"); //NO I18N
		}
	}

    /**
     * Returns a TreeMap of App Server details and their time since last heartbeat update.
     * @return TreeMap of App Server details and their time since last heartbeat update
     * @throws Exception
     */

    private static TreeMap<AppServer, Long> getAppServerMap() throws Exception
    {
        String query=QueryProvider.get("com.adventnet.sas.server.AppServerMonitor.AppServerTimeMap", mainSchema);
        DBUtil.RS rs = null;
        TreeMap<AppServer, Long> appServerMap = new TreeMap<>();
        try
        {
            rs = DBUtil.executeQuery(query);
            while (rs.result.next()) 
            {
                Long appservID = rs.result.getLong(1);
                int operationalStatus = rs.result.getInt(2);
                int replacementStatus = rs.result.getInt(3);
                Long timeSinceLastHeartbeat = rs.result.getLong(4);
                long lastUpdatedCounter = rs.result.getLong(5);
                String warName = rs.result.getString(6);
                int isMainAppGrid = rs.result.getInt(7);
                AppServer appServer = new AppServer(appservID, operationalStatus, replacementStatus, lastUpdatedCounter, warName, isMainAppGrid);
                appServerMap.put(appServer, timeSinceLastHeartbeat);
            } 
        }
        catch (Exception excp) 
        {
            LOGGER.log( Level.SEVERE, "Exception occurred in getAppServerMap:", excp);
            return appServerMap;
        }
        finally 
        {
            if (rs != null)
            {
                rs.close();
            }
        }
        return appServerMap;
    }

    /**
     * Find out coordinator server in Application Server cluster: the first eligible ROOT context App Server in the map is the coordinator
     * @param appServerMap TreeMap containing the details of all AppServer
     * @return true if the Application Server is coordinator, else false 
     */
	private static boolean isLocalServerCoordinator(TreeMap<AppServer, Long> appServerMap)
    {
		// Only the ROOT context takes part in coordinator election
        boolean result = false;

        if (!isRootContext)
        {
            return result;
        }
		for(Map.Entry<AppServer, Long> entry : appServerMap.entrySet()) 
		{
            try
            {
                AppServer appServer = entry.getKey();
                long timeSinceLastHeartbeat = entry.getValue();
                Long id = appServer.id;
                int isMainAppGrid = appServer.isMainAppGrid;
                int operationalStatus = appServer.operationalStatus;
                // Skipped entries: non-ROOT WARs, servers outside the main App grid unless this is
                // the master grid, heartbeats older than 60 000 ms, and non-operational servers.
                // The first entry that passes decides the election, and the loop stops there
                // whether or not it is local. So the result depends on AppServer's ordering in the
                // TreeMap.
                if(!"".equals(appServer.warName) || (!isMasterGrid && isMainAppGrid != 1) || timeSinceLastHeartbeat > ONE_MINUTE_IN_MILLIS || operationalStatus != 1)
                {
                    continue;
                }
                LOGGER.info("Checking for coordinator ID and ID is: " + id);
                // id is a Long and appServerID a long, so this unboxes and compares values, not
                // references.
                if (id == appServerID)
                {
                    String sql = QueryProvider.get("com.adventnet.sas.server.AppServerMonitor.DisplayCoordinatorIP",id);
                    String cip = DBUtil.getResult(sql,1);
					// coordinatorIP starts empty, so the first election is audited. After that,
					// only changes are.
					if (!coordinatorIP.equals(cip))
                    {
                        coordinatorIP = cip;
						APIFactory.getAuditLocal().log("Coordinator : " + GridService.USERNAME+"@"+coordinatorIP, GridService.USERNAME+"@"+APIFactory.getGridRemote().getLocalServerAddress(), "Coordinator IP - " + context);
                    }
                    LOGGER.info("Coordinator ID and local server ID " + appServerID + " match");
                    result = true;
                }
                break;
            }
            catch (Exception excp)
            {
                // An error ends the scan, and this server is not treated as coordinator.
                LOGGER.log( Level.INFO, "Exception thrown while checking App Server coordinator", excp);
                break;
            }
        }
        return result;
    }

    /**
     * Using app server times, identify failed app server and delegates it to app server or main site failover task
     * @throws Exception
     */

    private static void checkAndHandleAppServerFailure() throws Exception
    {
        // Retrieve all App Servers and their last heartbeat updated status in a TreeMap
        TreeMap<AppServer, Long> appServerMap = getAppServerMap();
        boolean retry = false;
        for(Map.Entry<AppServer, Long> entry : appServerMap.entrySet())
		{
            retry = false;
			AppServer appServer = entry.getKey();
            long timeSinceLastHeartbeat = entry.getValue();
            int replacementStatus = appServer.replacementStatus;

            // Check whether App Server with id is failed and need to be replaced
            if (timeSinceLastHeartbeat > failureDetectionTime && replacementStatus == 1)
            {
                // A true result means the failure was handled. The scan stops and, if this server
                // is still coordinator, restarts on a freshly read map, because statuses have just
                // changed. Each handled server adds one recursion level.
                retry = handleFailure(appServer.id);
                if (retry)
                {
                    break;
                }
            }

            // A replaced server (status 2) heard from within the detection window is reported
            // back. The > 0 check excludes a zero time.
            if (timeSinceLastHeartbeat > 0 && timeSinceLastHeartbeat < failureDetectionTime && replacementStatus == 2)
			{
				// update status of a replaced App Server that is heartbeating again
            	APIFactory.getGridRemote().updateAppServerStatus(appServer.id);
			}
		}

        // Rereads the map so the election uses statuses updated by the handled failure.
        if (retry && isLocalServerCoordinator(getAppServerMap()))
        {
            checkAndHandleAppServerFailure();
        }
    }

    /**
     * Handles failure of an application server
     * @param id failed Application Server id
     * @return true if the failure handled successfully, else false
     */

    private static boolean handleFailure(Long id) throws Exception
    {
        // Set Identified App Server as failed
        boolean isHandledFailure = true;
        LOGGER.info("Failed AppServer id is " + id);
        handleAppServerFailure(id);
        AppSvrDetail failedAppSvrDetail = APIFactory.getGridRemote().getFailedAppSvrDetail(id);

        // Runs before the detail check, so dependent failover happens even when no failed-server
        // detail is found.
        handleDependentServiceFailover(id);

        if(failedAppSvrDetail != null)
        {
            // Status 2 keeps this server from matching the replacementStatus == 1 check on later
            // passes.
            ReplacementPreference.setReplacementStatus(id, (Integer)2);
        }
        else
        {
            isHandledFailure = false;
        }
        return isHandledFailure;
    }

    private static void handleSchedulerUnavailablity() throws Exception
    {
        IServer server = ProxyFactory.getInstance().getIServer();
		server.handleSchedulerUnavailablity();
    }

    private static void handleDependentServiceFailover(long failedAppServerId)
    {
        AppServerFailoverNotifier.handleFailover(failedAppServerId);
    }
     /**
     *   Stops the heartbeat, health check and coordinator timers
     */
    public static void shutdownTimers()
    {
        try
        {
            if (heartbeatTimer != null)
            {
                // cancel lets a running task finish. purge drops cancelled tasks from the queue.
                heartbeatTimer.cancel();
                heartbeatTimer.purge();
            }
			if (healthCheckTimer != null)
			{
				healthCheckTimer.cancel();
				healthCheckTimer.purge();
			}
			if (coordinatorTimer != null)
			{
				coordinatorTimer.cancel();
				coordinatorTimer.purge();
			}
            LOGGER.log(Level.INFO, "AppServerMonitor timers stopped successfully");
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception while stopping timers ",e);
        }
    }

	/**
	 * <p>
	 * Register WAR upon startup
	 * </p>
	 * @param contextName Context name of the WAR to be registered
	 * @throws Exception when closing the statement fails
	 */

	private static void registerWAR(String contextName) throws Exception
	{
		Statement statement = null;
		try
		{
			long appServerID = APIFactory.getGridRemote().getLocalServerID();
	
			String checkIfWarRegisteredQuery = QueryProvider.get("com.zoho.sas.container.SASContextListener.CheckIfWarRegistered",mainSchema, appServerID, contextName);
			if (!DBUtil.hasResult(checkIfWarRegisteredQuery))
			{
				// {1} is the context and {0} the ID, following the array order.
				LOGGER.log(Level.INFO, "Registering WAR: {1}, App Server ID: {0} ...", new Object[] {appServerID, contextName});
				String registerWarQuery = QueryProvider.get("com.zoho.sas.container.SASContextListener.RegisterWAR",mainSchema, appServerID, contextName);
				// Uses the reserved heartbeat connection. Only the statement is closed, and the
				// connection stays reserved.
				Connection conn = getReservedConnectionForPing();
				statement = conn.createStatement();
				int status = statement.executeUpdate(registerWarQuery);
				LOGGER.log(Level.INFO, "WAR registered (status: {0})", status);
			}
			else
			{
				LOGGER.log(Level.INFO, "WAR registered already: {1}, App Server ID: {0}.", new Object[] {appServerID, contextName});
			}
		}
        catch (Exception e)
		{
        // Registration errors are logged and do not stop init.
        LOGGER.log(Level.INFO,"Exception has been caught while registering war."+e);
        }
        finally
        {
			if (statement != null)
			{
            statement.close();
        }
	}
	}

	/**
	 * Propagator task to reset the GridService's grid details cache
	 */
	public static class ResetGridDetailsListener implements Propagator.Task
	{
		@Override
		public void executeTask(List<Long> ids, List<String> processedBy) throws Exception 
		{
			APIFactory.getGridRemote().resetGridDetails();
			LOGGER.info("Finished resetting Grid Details");
		}
	}

    public static AppServer getCoordinatorDetails() {
        try {
            TreeMap<AppServer, Long> appServerMap = getAppServerMap();
            for (Map.Entry<AppServer, Long> entry : appServerMap.entrySet())
            {
                AppServer appServer = entry.getKey();
                Long timeSinceLastHeartbeat = entry.getValue();
                // Allows a heartbeat up to 90 000 ms old, unlike the 60 000 ms election. WAR name
                // and master grid are not checked. Returns null when nothing qualifies.
                if(timeSinceLastHeartbeat > ONE_MINUTE_IN_MILLIS * 1.5 || appServer.operationalStatus != 1 || appServer.isMainAppGrid != 1)
                {
                    continue;
                }
                return appServer;
            }
        } catch (Exception exc) {
            LOGGER.log(Level.INFO,"Excepton while getting coordinator server ip.",exc);
            
        }
        return null;
    }

    public static boolean isStarted() {
        return startupStatus;
    }
}

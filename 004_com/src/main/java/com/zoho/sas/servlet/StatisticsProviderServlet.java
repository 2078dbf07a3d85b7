/*
 * Serves plain-text runtime statistics and control switches over HTTP, answering only when the
 * host in the request URL matches the grid's local address. doPost picks a branch from the "type"
 * parameter. The branches report connection-pool sizes per database cluster, memory and CPU,
 * logged-in user sessions and their errors, scheduler queue metrics and grid account figures, or
 * turn database and Redis connection tracing on and off. The database-connection branch builds a
 * lookup map from two cluster queries and calls getDetails once for the main data source and twice
 * per cluster, master then slave. Once the host matches and a type is given, output starts with an
 * "ip=" line and continues as key=value lines, with failures written as "error=..." lines.
 */
package com.zoho.sas.servlet;

import com.adventnet.ds.DataSourcePlugIn;
import com.adventnet.sas.ds.ConnectionTracer;
import com.adventnet.sas.ds.DSParams;
import com.adventnet.sas.ds.DataSourceHandler;
import com.adventnet.sas.ds.QueryProvider;
import com.adventnet.sas.provisioning.Configuration;
import com.adventnet.sas.provisioning.monitoring.Monitoring;
import com.adventnet.sas.server.GridService;
import com.adventnet.sas.util.APIFactory;
import com.adventnet.sas.util.DBUtil;
import com.adventnet.sas.util.StatisticsProvider;
import com.adventnet.sas.util.UserDetailsUtil;
import com.zoho.cache.cg.RedisConnectionPoolHandler;
import com.zoho.cache.cg.RedisConnectionTracer;
import com.zoho.cp.DBConnectionTracer;
import com.zoho.sas.util.NetworkUtil;
import com.zoho.scheduler.TableNameHandler;

import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StatisticsProviderServlet extends HttpServlet {

	private static final Logger LOGGER = Logger.getLogger(StatisticsProviderServlet.class.getName());
	
    /**
     * Writes the reply through the response writer, which the finally block closes whichever
     * branch ran; an exception from any branch is printed and answered with one generic error
     * line.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException {
        PrintWriter out = null;

        try {
            out = res.getWriter();
            // Only the host part of the full request URL is compared, so the port and path play no
            // part in the check.
            String reqAddress = new URL(req.getRequestURL().toString()).getHost();
            String localAddress = GridService.localAddress;
            // URL.getHost returns an IPv6 literal inside square brackets, so the local address is
            // wrapped the same way before the equality test, e.g. "[fe80::1]" against "[fe80::1]".
            if (reqAddress.contains("[") && reqAddress.contains("]")) {
                localAddress = "[" + localAddress + "]";
            }
            if (reqAddress.equals(localAddress)) {
                String type = req.getParameter("type");
                if (type != null) {
                    // The answering node's address is printed before any type-specific output,
                    // including for unsupported types, so callers can tell which node replied.
                    String ip = APIFactory.getGridRemote().getLocalServerAddress();
                    out.println("ip=" + ip);
                    if (type.equals(StatisticsProvider.DBCONN)) {

                       StringBuilder sb = new StringBuilder();
            // For the three named filter types, the comma-separated package list is rejoined with
            // colons, e.g. "a.b,c.d" becomes "a.b:c.d", so commas in the output line stay field
            // separators; for any other filter type the trace depth is reported instead.
            if (ConnectionTracer.getFilterType().equals("IncludedPackages") || ConnectionTracer.getFilterType().equals("ExcludedPackages") || ConnectionTracer.getFilterType().equals("NONE")) {
                String[] filterPackages = ConnectionTracer.getFilterPackages().split(",");
                for (String filterPackage : filterPackages) {
                    sb.append(filterPackage).append(":");
                }
                // Removes the colon left after the last package; an empty package string splits
                // into one empty entry, so the value ends up empty rather than failing here.
                sb.deleteCharAt(sb.length() - 1);
            } else {
                sb.append(ConnectionTracer.getTraceDepth());
            }
                        out.println(DataSourceHandler.needsRestart + ",tracing=" + ConnectionTracer.getTracingStatus() + ",filterType=" + ConnectionTracer.getFilterType() + ",filterValue=" + sb.toString());
                        // Cluster rows are read with three columns: index 1 is printed as the
                        // cluster label and index 2 is parsed as its ID. Detail rows are stored
                        // under "first_second" column keys, e.g. a row (5, MASTER, x) is stored
                        // under "5_MASTER" with value x, the same key format that getDetails looks
                        // up.
                        List dbClusters = DBUtil.getResultAsList(QueryProvider.get("com.adventnet.sas.grid.util.GridUtil."+"GetAllDBClusters"),3);
                        List dbClusterDetails = DBUtil.getResultAsList(QueryProvider.get("com.adventnet.sas.grid.util.GridUtil."+"MasterSlaveDetails"),4);
                        HashMap dbClusterDetailsMap = new HashMap(dbClusterDetails.size());
                        for (int j=0; j<dbClusterDetails.size(); j++){
                            List oneRowData = (List)dbClusterDetails.get(j);
                            dbClusterDetailsMap.put (oneRowData.get(0)+"_"+oneRowData.get(1), oneRowData.get(2));
                        }
                        // The main data source is reported under DSParams.DBMASTERID with a blank
                        // cluster label, and getDetails appends "**" to its role value.
                        out.println(getDetails(DSParams.DBMASTERID, DataSourceHandler.getMainDataSourcePlugIn(), dbClusterDetailsMap, "MASTER", true, null));
                        for (int i=0; i<dbClusters.size(); i++){
                            DataSourcePlugIn plugin;
                            try {
                                // Converting through a string accepts whatever numeric type the
                                // query returns; a non-numeric value throws and falls into the
                                // per-cluster catch.
                                long ID = Long.parseLong(""+((List)dbClusters.get(i)).get(2));
                                plugin = DataSourceHandler.getDataSourcePlugIn(Long.valueOf(ID));
                                out.println(getDetails(ID, plugin, dbClusterDetailsMap, "MASTER", false, ""+((List)dbClusters.get(i)).get(1)));
                                plugin = DataSourceHandler.getSlaveDataSourcePlugIn(ID);
                                out.println(getDetails(ID, plugin, dbClusterDetailsMap, "SLAVE", false, ""+((List)dbClusters.get(i)).get(1)));
                            } catch (Exception e) {
                              e.printStackTrace();
                             }
                        }
                    } else if (type.equals(StatisticsProvider.MEMORY)) {
                        out.println("memory=" + Monitoring.monitorMemory(ip));
                        out.println("cpu=" + Monitoring.monitorCPU(ip));
                        // Free JVM heap is shown in whole megabytes by integer division, e.g.
                        // 5,500,000 bytes prints as "5 MB".
                        out.println("vmmemory=" + Runtime.getRuntime().freeMemory()/(1024*1024) +" MB");
                    } else if (type.equals(StatisticsProvider.USERSESSIONS)) {
                        out.println("loggedinuserscount=" + UserDetailsUtil.userNameVsLoginTime.size());
                        // Each line pairs a user's login time, last access time and error record;
                        // commas inside the error text become "/" so the line keeps exactly three
                        // comma-separated fields.
                        Enumeration enn = UserDetailsUtil.userNameVsLoginTime.keys();

                        while (enn.hasMoreElements()) {
                            Object key = enn.nextElement();
                            out.println(key + "=" + UserDetailsUtil.userNameVsLoginTime.get(key) + "," + UserDetailsUtil.userNameVsLastAccessedTime.get(key) + "," + ((UserDetailsUtil.userNameVsErrors.get(key).toString()).replace(",", "/")));
                        }
                    } else if (type.equals(StatisticsProvider.CLEAR)) {
                        // Produces no output beyond the ip line.
                        UserDetailsUtil.clearAllEntries();
                    } else if (type.equals(StatisticsProvider.USERSCOUNT)) {
                        out.println("loggedinuserscount=" + UserDetailsUtil.userNameVsLoginTime.size());
                    } else if (type.equals("db_conn_tracing_info")) {
                        String dbConnTraceInfo = DBConnectionTracer.getTraceMessageForAllDS();
                        out.println(dbConnTraceInfo);
                    } else if (type.equals("set_stacktrace_filters")) {
                        // Passes the filterType and filterValues request parameters to the tracer
                        // and reports Success once the call returns without throwing.
                        ConnectionTracer.setValuesInMemory(req.getParameter("filterType"), req.getParameter("filterValues"));
                        out.println("Success");
                    } else if (type.equals("notify_add_dbcluster")) {
                        String clusterIP = req.getParameter("clusterIP");
                        // The cluster IP is normalised before it is registered; if validation
                        // throws, the outer catch writes the generic error line.
                        clusterIP = NetworkUtil.validateAndNormalize(clusterIP);
                        ConnectionTracer.addNewClusterIP(clusterIP);
                        out.println("Add_Cluster_Notification_Status = success");
                    } else if (type.equals("enable_trace")) {
                        ConnectionTracer.enableTracing(0);
                        out.println("ON");
                    }else if (type.equals("disable_trace")) {
                        ConnectionTracer.disableTracing();
                        out.println("OFF");
                    } else if (type.equals("tracing_status")) {
                        boolean tracingStatus = ConnectionTracer.getTracingStatus();
                        out.println(tracingStatus);
                    } else if (type.equals(StatisticsProvider.HTTP_ERROR_DETAILS)) {
                        // The "us" parameter carries an encrypted user name that is decrypted
                        // before the lookup; a user with no recorded errors gets only a log entry
                        // and no output beyond the ip line.
                        String user = Configuration.decrypt(req.getParameter("us"));
                        if (user != null && UserDetailsUtil.userName_ErrorVsDetails.get(user) != null) {
                            List props = (List) UserDetailsUtil.userName_ErrorVsDetails.get(user);
                            for (int i = 0; i < props.size(); i++) {
                                out.println(props.get(i));
                            }
                        } else {
                            LOGGER.info("No Http Errors for.." + user);
                        }
                    } else if(type.equals("temetrics")){ 
                        int queueCount=0,statsSize=0;
                        // Each queue entry is a list with the name at index 0, the id at index 1,
                        // and stats maps from index 2 on. Map labels join the queue and map
                        // indexes, e.g. queue 1's first map prints as "map12=".
                        List allQueueMetricList = TableNameHandler.printMetrics();
                        int noOfQueues = allQueueMetricList.size();
                        for(queueCount =0;queueCount < noOfQueues;queueCount++) {
                            List metricForQueue = (List)allQueueMetricList.get(queueCount);
                            out.println("queueName"+queueCount+"="+metricForQueue.get(0));
                            out.println("queueId"+queueCount+"="+metricForQueue.get(1));
                            statsSize = metricForQueue.size();
                            for(int mapCount =2;mapCount<statsSize;mapCount++)
                            {
							    Map statsMap = (Map)metricForQueue.get(mapCount);
                                out.println("map"+queueCount+""+mapCount+"="+statsMap);
                            }
                        }
                        out.println("queueCount="+noOfQueues);
                        // statsSize reflects only the last queue's list, including its name and id
                        // slots, and stays 0 when there are no queues.
                        out.println("statsSize="+statsSize);
                    }else if (type.equals(StatisticsProvider.GMODE)) {
                        try {
                            out.println("status=success");
                        } catch (Exception e) {
                            e.printStackTrace();
                            out.println("status=failure");
                        }
                        out.println("mode=" + com.zoho.conf.Configuration.getString("com.zoho.sas.grid.mysql.mode"));
                    }
                    else if (type.equals(StatisticsProvider.GRID_DETAILS)){
                        out.println("Service_Name="+Configuration.get("service_name"));
                        // The dataspace query is expected to return one row of total and used
                        // counts, which are parsed as doubles and truncated, e.g. "120.0" becomes
                        // 120; free accounts are total minus used. An empty result makes get(0)
                        // throw, which leads to the generic error line.
                        List<String> accDetails = (List<String>)DBUtil.getResultAsList(QueryProvider.get("com.adventnet.sas.grid.util.GridUtil."+"GetDataspceDetailsTotalUsedFree"),2).get(0);
                        long totalAccount = new Double(accDetails.get(0)).longValue();
                        long usedAccount = new Double(accDetails.get(1)).longValue();
                        out.println("Total_Accounts="+ totalAccount);
                        out.println("Free_Accounts="+ (totalAccount-usedAccount));
                        out.println("Minimum_Free_Accounts="+ Configuration.get("min-free-accounts"));
                        out.println("Accounts_Per_Schema="+ Configuration.get("accounts-per-schema"));
                        out.println("Build_Tag="+ Configuration.getBuildLabel());
                        out.println("Wms_Build_Tag="+ Configuration.getBuildLabel("wmsapi.txt"));
                        out.println("Iam_Build_Tag="+ Configuration.getBuildLabel("zoholite.txt"));
                    }else if(type.equals("redis_conn_tracing_info")) {
                        String redisConnTraceInfo = RedisConnectionTracer.getTrace();
                        out.println(redisConnTraceInfo);
                    }else if(type.equals("redis_disable_trace")) {
                        RedisConnectionPoolHandler.disableTracing();
                        out.println("OFF");
                    }else if(type.equals("redis_enable_trace")) {
                        RedisConnectionPoolHandler.enableTracing();
                        out.println("ON");
                    }else if(type.equals("redis_abort_disable")) {
                         RedisConnectionTracer.disableAbortConnection();
                         out.println("OFF");
                    }else if(type.equals("redis_abort_enable")) {
                        RedisConnectionTracer.enableAbortConnection();
                        out.println("ON");
                   }else if(type.equals("redis_conn_stats")) {
                        out.println(RedisConnectionTracer.getRedisConnStats());
                    } else {
                        // Unknown types still receive the ip line before this error line.
                        out.println("error=Unsupported Type");
                    }
                } else {
                    out.println("error=Type not passed");
                }
            } else {
                out.println("error=Request not allowed for this host");
            }
        } catch (Exception excp) {
            excp.printStackTrace();
            // If writing the error message fails, a blank line is attempted on the original writer
            // instead.
            try {
                res.getWriter().println("error=Some exception was thrown. Check app server logs for details");
            } catch (Exception e) {
                out.println();
            }
        } finally {
            // out is null only when getWriter itself threw, and then there is nothing to close.
            if (out != null) {
                out.close();
            }
        }

    }

    private String getDetails(Long id, DataSourcePlugIn plugin, Map map, String type, boolean isMain, String clusterIP) throws Exception{
        StringBuffer buf = new StringBuffer();
        String max = "-", inuse = "-",avbl = "-",min= "-";
        if (plugin != null) {
            max = ""+plugin.getMaxSize();
            inuse = ""+plugin.getInUseConnectionCount();
            avbl = ""+plugin.getAvailableConnectionCount();
            min = ""+plugin.getMinSize();
        }
        
        if (isMain){
            buf.append(" ");
            buf.append(",");
        } else {
            buf.append(clusterIP);
            buf.append(",");
        }
        buf.append(map.get(id+"_"+type));
        if (isMain) {
            buf.append("**");
        }
        buf.append(',');
        buf.append(max);
        buf.append(',');
        buf.append(inuse);
        buf.append(',');
        buf.append(avbl);
        buf.append(',');
        buf.append(min);
        buf.append(',');
        buf.append(id);
        return buf.toString();
    }
    
    /**
     * GET requests take the same path as POST, so both are handled identically.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException{
        doPost(req, res);
    }
}

/*
 * Returns server address rows from the grid configuration as JSON. doGet uses the "type" parameter
 * to pick one of two fixed SQL queries and that query's column count. getAppServerIPs runs the
 * query, switching to the read-only schema first when "mode" is "ro". Each row becomes an array of
 * HTML-encoded strings. An empty list is reported as failure; otherwise the rows go out under
 * "data" with status success.
 */
package com.adventnet.iam.servlet;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.iam.xss.IAMEncoder;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppServerIPServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    static final Logger LOGGER = Logger.getLogger(AppServerIPServlet.class.getName());

    /**
     * The schema that getAppServerIPs connects to when the mode parameter equals "ro".
     */
    private static final String RO_SCHEMA = "gridconfigdb";

    /**
     * Seven columns in order: cluster, master, slave and secondary-slave addresses, then port, max
     * memory and category. The secondary slave is LEFT JOINed, so SSIP may be null and is written
     * as "".
     */
    private static final String REDIS_CLUSTER_SQL = "SELECT publicAddress.ADDRESS AS CIP, masterAddress.ADDRESS AS MIP, slaveAddress.ADDRESS AS SIP, secSlaveAddress.ADDRESS AS SSIP, PORT , MAXMEMORY, cat.CATEGORY FROM RedisCluster INNER JOIN GridAccount AS publicAccount ON publicAccount.ACCOUNTID = RedisCluster.CLUSTERID INNER JOIN GridAddress AS publicAddress ON publicAddress.ADDRESSID = publicAccount.ADDRESSID INNER JOIN GridAccount AS masterAccount ON masterAccount.ACCOUNTID = RedisCluster.MASTERID INNER JOIN GridAddress AS masterAddress ON masterAddress.ADDRESSID = masterAccount.ADDRESSID INNER JOIN GridAccount AS slaveAccount ON slaveAccount.ACCOUNTID = RedisCluster.SLAVEID INNER JOIN GridAddress AS slaveAddress ON slaveAddress.ADDRESSID = slaveAccount.ADDRESSID LEFT JOIN GridAccount AS secSlaveAccount ON secSlaveAccount.ACCOUNTID = RedisCluster.SECSLAVEID LEFT JOIN GridAddress AS secSlaveAddress ON secSlaveAddress.ADDRESSID = secSlaveAccount.ADDRESSID INNER JOIN RedisClusterCategory as cat on RedisCluster.CATEGORYID = cat.ID";

    /**
     * Four columns in order: address, account username, HTTP port and version category. Only
     * services whose metadata name is APPLICATION_SERVER are included.
     */
    private static final String DATA_CLUSTER_SQL = "select GridAddress.ADDRESS,GridAccount.USERNAME,ApplicationServer.HTTPPORT,AppServerVersion.CATEGORY  from GridServices inner join GridResources on GridServices.SERVICEID = GridResources.RESOURCEID inner join ApplicationMetaData on ApplicationMetaData.METADATAID = GridServices.METADATAID inner join GridAccount on GridAccount.ACCOUNTID = GridServices.ACCOUNTID inner join GridAddress on GridAddress.ADDRESSID = GridAccount.ADDRESSID inner join GridNodes on GridNodes.NODEID = GridAddress.ADDRESSID inner join ApplicationServer on GridServices.SERVICEID=ApplicationServer.APPLICATIONSERVERID inner join AppServerVersion on ApplicationServer.VERSIONID = AppServerVersion.VERSIONID left join AppServerDetailsBackup on GridAddress.ADDRESS = AppServerDetailsBackup.ADDRESS and GridAccount.USERNAME = AppServerDetailsBackup.USERNAME  where ApplicationMetaData.NAME = 'APPLICATION_SERVER'";

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        try
        {
            JSONObject result = new JSONObject();
            boolean status = false;
            String type = request.getParameter("type");
            String mode = request.getParameter("mode");
            String sqlQuery = "";
            // This count must match the width of the chosen SELECT list, because getAppServerIPs
            // reads columns 1 to column by position.
            int column = 0;
            if (type.equals("datacluster"))
            {
                sqlQuery = DATA_CLUSTER_SQL;
                column = 4;
            }
            else{
                sqlQuery = REDIS_CLUSTER_SQL;
                column = 7;
                }
            JSONArray appServerList = getAppServerIPs(sqlQuery, column, mode);
              // The list is also empty when the query failed, because getAppServerIPs logs its own
              // errors and returns whatever rows it has collected.
              if (appServerList.isEmpty())
              {
                 result.put("status", "failure");
                 result.put("error", "Empty object found");
               }
             else
            {
            status = true;
            result.put("status", "success");
            result.put("data", appServerList);
            }
            response.getWriter().print(result.toString());
            LOGGER.log(Level.INFO, "RO AppServer IPs data fetched :: {0}", status ? "success" : "failure");
        } catch (Exception e) {
             // An exception here is only logged, and nothing is written to the response.
             LOGGER.log(Level.WARNING, "Error occurred while fetching RO IPs {0}", e);
        }
    }

    private static JSONArray getAppServerIPs(String sql, int noofcol, String mode) throws Exception
    {
        Connection conn = null;
        ResultSet resultSet = null;
        Statement stm = null;
        JSONArray rowJson = new JSONArray();
        try
        {
            conn = RelationalAPI.getInstance().getConnection();
            if (mode.equals("ro"))
            {
                // The schema switch happens before the statement is created, so the query runs
                // against the read-only schema.
                RelationalAPI.getInstance().getDBAdapter().connectTo(conn, RO_SCHEMA);
            }
            stm = conn.createStatement();
            resultSet = stm.executeQuery(sql);
            while (resultSet.next())
            {
                JSONArray rowValArray = new JSONArray();
                // JDBC columns are 1-based, so i runs from 1 to noofcol inclusive.
                for (int i = 1; i <= noofcol; i++) {
                    if (resultSet.getString(i) != null)
                    {
                        // Values are HTML-encoded before being added, so the JSON holds the
                        // encoded text rather than the raw database text.
                        rowValArray.put(IAMEncoder.encodeHTML(resultSet.getString(i)));
                    }
                    else
                    {
                        // A null becomes "", so every row array has exactly noofcol entries.
                        rowValArray.put("");
                        LOGGER.log(Level.INFO, "Empty value returned for {0} th no. of column in result set.", i);
                    }
                }
                rowJson.put(rowValArray);
            }
        } catch (Exception ex) {
             // Query errors stop the loop. The rows collected so far are still returned.
             LOGGER.log(Level.WARNING, "Exception while fetching RO IPs via SAS API {0}", ex);
        } finally {
            // The finally block runs even after a failure. An exception thrown while closing goes
            // to the caller's catch block.
            if (conn != null) {
                conn.close();
            }
            if (resultSet != null) {
                resultSet.close();
            }
            if (stm != null) {
                stm.close();
            }
        }
        return rowJson;
    }
}

/*
 * Reacts to a Redis configuration change. When the submitted JSON contains the enable-tls key, it
 * works out which cluster IPs the scope covers and reads each cluster's current Redis
 * configuration. It then writes the matching port back with an update query: 6380 when TLS is on,
 * 0 otherwise. postOperation parses the JSON and dispatches, tlsOperation resolves the clusters
 * and runs the updates, and escapeSqlLiteral prepares the category for the inline query.
 */
package com.zoho.sas.component.configuration;

import com.adventnet.sas.ds.QueryProvider;
import com.adventnet.sas.provisioning.db.RedisDeployer;
import com.adventnet.sas.util.DBUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class RedisConfiguration extends AbstractComponentConfiguration
{
    public static final int DISABLE_TLS_PORT = 0;

    public static final int ENABLE_TLS_PORT = 6380;

    public static final String ENABLE_TLS =  "enable-tls";

    private static final String ENABLE_OR_DISABLE_TLS = "com.zoho.sas.component.configuration.RedisConfiguration.enableOrDisableTls";

    private static final String  GET_REDIS_CLUSTER_IP = "com.zoho.sas.component.configuration.RedisConfiguration.getRedisClusterIp";

    private static final Logger LOGGER = Logger.getLogger(RedisConfiguration.class.getName());

    @Override
    public void postOperation(String configAction, int confScope, String configuration, String category, String cip) throws Exception {

        if(Objects.nonNull(configuration)){
            JSONObject configObj = new JSONObject(configuration);
            // Only the presence of the enable-tls key matters here; its value is not read, and
            // every other key falls into the empty default.
            for (Iterator<String> iter = configObj.keys(); iter.hasNext(); ) {
                String key = iter.next();
                switch (key){
                    case ENABLE_TLS:
                        tlsOperation(confScope,category,cip);
                        break;
                    default:
                }
            }
        }

        LOGGER.log(Level.INFO,"The post operation completed for CIP : {0}, Action {1}, Scope {2}, Configuration {3}", new Object[]{cip,configAction,confScope,configuration});

    }

    private void tlsOperation(int confScope, String category, String cip) throws Exception {

        // Scope 1 takes every row the query returns, scope 3 filters those rows by category, and
        // scope 2 uses the given cip alone; any other scope leaves the list empty, so nothing is
        // updated.
        List<String> cips = new ArrayList<>();


        if(ComponentConfiguration.APPLICATION_SCOPE == confScope){
             cips = DBUtil.getResults(QueryProvider.get(GET_REDIS_CLUSTER_IP), 1);
        }
        else if(ComponentConfiguration.CATEGORY_SCOPE == confScope){
             cips = DBUtil.getResults(QueryProvider.get(GET_REDIS_CLUSTER_IP) + " AND RCC.CATEGORY IN ('" + escapeSqlLiteral(category) + "') ", 1);
        }
        else if(ComponentConfiguration.CLUSTER_SCOPE == confScope){
             cips.add(cip);
        }

        for (String clusterIp : cips)
        {
            JSONObject config = RedisDeployer.fetchRedisConfiguration(clusterIp);
            int port = RedisConfiguration.DISABLE_TLS_PORT;
            // The port follows the configuration fetched for the cluster, not the submitted JSON;
            // optBoolean gives false when the key is absent, which yields port 0.
            if(config.optBoolean(RedisConfiguration.ENABLE_TLS)){
                port = RedisConfiguration.ENABLE_TLS_PORT;
            }

            DBUtil.executeUpdate(QueryProvider.get(ENABLE_OR_DISABLE_TLS,port,clusterIp));
        }

    }

    /**
     * Doubles backslashes and single quotes so the value can sit inside a quoted SQL literal, so
     * O'Neil becomes O''Neil.
     */
    private static String escapeSqlLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}

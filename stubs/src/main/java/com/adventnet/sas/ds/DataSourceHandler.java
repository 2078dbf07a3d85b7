/*
 * Stand-in for the application-server framework's handler of data sources (com.adventnet.sas.ds),
 * which no registry serves: the connection limits of the database clusters, from the
 * MAXCONNECTIONS property of each cluster in DBClusterConfig.
 */
package com.adventnet.sas.ds;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.DataSourcePlugIn;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataSourceHandler {

    /**
     * The plug-ins that own connections, by kind (such as Main) and then by ID.
     */
    private static final Map<String, Map> PLUGINS = new ConcurrentHashMap<String, Map>();

    public static void registerDataSourcePlugIn(String type, Object id, DataSourcePlugIn plugin) {
        Map<Object, DataSourcePlugIn> byId = PLUGINS.get(type);
        if (byId == null) {
            PLUGINS.putIfAbsent(type, new ConcurrentHashMap<Object, DataSourcePlugIn>());
            byId = PLUGINS.get(type);
        }
        byId.put(id, plugin);
    }

    /**
     * The registered plug-ins by kind and ID; the map stays live, so later plug-ins show in it.
     */
    public static Map<String, Map> getPluginsForTracing() {
        return PLUGINS;
    }

    public static DataSourcePlugIn getMainDataSourcePlugIn() {
        Map byId = PLUGINS.get("Main"); //No I18N
        return byId == null ? null : (DataSourcePlugIn) byId.get(DSParams.DBMASTERID);
    }

    /**
     * The plug-in of the database cluster of the ID, of its sequence generator and of its
     * in-place upgrades (kinds Cluster, Seqgen and Isu); null when none has registered.
     */
    public static DataSourcePlugIn getDataSourcePlugIn(Long id) {
        return getPlugIn("Cluster", id); //No I18N
    }

    public static DataSourcePlugIn getSeqgenDataSourcePlugIn(Long id) {
        return getPlugIn("Seqgen", id); //No I18N
    }

    public static DataSourcePlugIn getIsuDataSourcePlugIn(Long id) {
        return getPlugIn("Isu", id); //No I18N
    }

    /**
     * The plug-in of the slaves of the database cluster of the ID (kind Slave).
     */
    public static DataSourcePlugIn getSlaveDataSourcePlugIn(long id) {
        return getPlugIn("Slave", id); //No I18N
    }

    /**
     * True once a change of the data sources waits for a restart of the server.
     */
    public static volatile boolean needsRestart;

    private static DataSourcePlugIn getPlugIn(String type, Long id) {
        Map byId = PLUGINS.get(type);
        return byId == null ? null : (DataSourcePlugIn) byId.get(id);
    }

    /**
     * The most connections of each database cluster, by cluster ID.
     */
    public static Map<Long, Integer> getMaxConnectionCountForAllCluster() throws Exception {
        Map<Long, Integer> counts = new LinkedHashMap<Long, Integer>();
        try (Connection con = RelationalAPI.getInstance().getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT DBCLUSTERID, PROPVALUE FROM DBClusterConfig WHERE PROPNAME = ?")) { //No I18N
            ps.setString(1, "MAXCONNECTIONS"); //No I18N
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    counts.put(rs.getLong(1), Integer.valueOf(rs.getString(2).trim()));
                }
            }
        }
        return counts;
    }
}

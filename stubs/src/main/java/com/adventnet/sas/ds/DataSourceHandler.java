/*
 * Stand-in for the application-server framework's handler of data sources (com.adventnet.sas.ds),
 * which no registry serves: the connection limits of the database clusters, from the
 * MAXCONNECTIONS property of each cluster in DBClusterConfig.
 */
package com.adventnet.sas.ds;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataSourceHandler {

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

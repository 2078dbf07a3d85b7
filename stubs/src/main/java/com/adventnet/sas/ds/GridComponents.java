/*
 * Stand-in for the application-server framework's GridComponents (com.adventnet.sas.ds), which no
 * registry serves: where the grid's parts run. This host's main database is the one of
 * RelationalAPI (system property com.adventnet.db.url).
 */
package com.adventnet.sas.ds;

import java.net.InetAddress;
import java.net.URI;

public class GridComponents {

    /**
     * The host of the main database's JDBC URL; the loopback address for an embedded database.
     */
    public static String getMainDBIP() throws Exception {
        String url = System.getProperty("com.adventnet.db.url", "jdbc:h2:mem:accounts"); //No I18N
        String host = null;
        if (url.contains("//")) {
            host = URI.create(url.substring(url.indexOf("//"))).getHost();
        }
        return host != null ? InetAddress.getByName(host).getHostAddress() : InetAddress.getLoopbackAddress().getHostAddress();
    }
}

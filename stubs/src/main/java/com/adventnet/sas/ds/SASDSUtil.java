/*
 * Stand-in for the application-server framework's data-source helper (com.adventnet.sas.ds),
 * which no registry serves: turns the framework's database properties into those of the
 * connection pool.
 */
package com.adventnet.sas.ds;

import java.util.Properties;

public class SASDSUtil {

    /**
     * A copy of the properties, with host, port and dbname filled in from a url of the form
     * jdbc:kind://host[:port]/dbname where they are missing.
     */
    public static Properties getConvertedProperties(Properties dbProps) {
        Properties converted = new Properties();
        converted.putAll(dbProps);
        String url = dbProps.getProperty("url");
        int start = url == null ? -1 : url.indexOf("://");
        if (start >= 0) {
            String rest = url.substring(start + 3);
            int slash = rest.indexOf('/');
            String hostPort = slash < 0 ? rest : rest.substring(0, slash);
            int colon = hostPort.lastIndexOf(':');
            if (converted.getProperty("host") == null) {
                converted.setProperty("host", colon < 0 ? hostPort : hostPort.substring(0, colon));
            }
            if (colon >= 0 && converted.getProperty("port") == null) {
                converted.setProperty("port", hostPort.substring(colon + 1));
            }
            if (slash >= 0 && converted.getProperty("dbname") == null) {
                String db = rest.substring(slash + 1);
                int q = db.indexOf('?');
                converted.setProperty("dbname", q < 0 ? db : db.substring(0, q));
            }
        }
        return converted;
    }
}

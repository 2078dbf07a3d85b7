/*
 * Stand-in for the application-server framework's SASInitializer (com.adventnet.sas.ds), which no
 * registry serves: holds the main database's properties that the data-source plug-in starts with.
 * Until then, a property is the server's configuration value of that name.
 */
package com.adventnet.sas.ds;

import com.zoho.conf.Configuration;

import java.util.Properties;

public class SASInitializer {

    private static volatile Properties dbProps;

    public static void initialize(Properties props) {
        dbProps = props;
    }

    /**
     * The main database's properties, as the data-source plug-in started with them; null before.
     */
    public static Properties getMainDSProperties() {
        return dbProps;
    }

    public static String getProp(String name) {
        Properties props = dbProps;
        if (props != null && props.getProperty(name) != null) {
            return props.getProperty(name);
        }
        return Configuration.getString(name);
    }
}

/*
 * Stand-in for the application server's Configuration, which no registry serves. Written from its
 * callers: the server's configuration properties, here the JVM's system properties.
 */
package com.zoho.conf;

public class Configuration {

    /**
     * The value of the property, or null when it is not set.
     */
    public static String getString(String key) {
        return System.getProperty(key);
    }

    /**
     * The value of the property, or the given default when it is not set.
     */
    public static String getString(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }

    /**
     * The property as a number, or the given default when it is not set or no number.
     */
    public static int getInteger(String key, int defaultValue) {
        Integer value = getInteger(key);
        return value != null ? value : defaultValue;
    }

    /**
     * The property as a number, or null when it is not set or no number.
     */
    public static Integer getInteger(String key) {
        String value = System.getProperty(key);
        try {
            return value != null ? Integer.valueOf(value.trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * True when the property is set to "true", ignoring case.
     */
    public static boolean getBoolean(String key) {
        return Boolean.parseBoolean(System.getProperty(key));
    }

    /**
     * Like getBoolean(key), with the given default when the property is not set.
     */
    public static boolean getBoolean(String key, String defaultValue) {
        return Boolean.parseBoolean(System.getProperty(key, defaultValue));
    }

    /**
     * Registers a listener for the keys that match the pattern. The values of this stand-in are the
     * JVM's system properties, which are not reloaded while it runs, so no listener is ever told of
     * a change.
     */
    public static void registerKeyPattern(String keyPattern, ConfigurationListener listener) {
    }
}

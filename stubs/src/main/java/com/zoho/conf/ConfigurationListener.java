/*
 * Stand-in for the application server's ConfigurationListener, which no registry serves: told of
 * the new value of a configuration key that was reloaded.
 */
package com.zoho.conf;

public interface ConfigurationListener {

    void valueChanged(String key, String reloadedValue);
}

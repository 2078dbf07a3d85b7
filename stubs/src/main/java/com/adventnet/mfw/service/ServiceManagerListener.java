/*
 * Stand-in for the application-server framework's start-up (com.adventnet.mfw), which no registry
 * serves: when the web application starts, it starts each service class named in the context
 * parameter "mfw.services" (comma separated, in order) through ServiceManager, with the context
 * parameters named "<service class>.<property>" as its ServiceProperties, then sends
 * "startupNotification"; when the web application stops, it stops them.
 */
package com.adventnet.mfw.service;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class ServiceManagerListener implements ServletContextListener {

    @Override
    public void contextInitialized(ServletContextEvent event) {
        ServletContext context = event.getServletContext();
        String services = context.getInitParameter("mfw.services"); //No I18N
        if (services == null) {
            return;
        }
        try {
            for (String className : services.split(",")) {
                className = className.trim();
                if (className.isEmpty()) {
                    continue;
                }
                Map<String, String> properties = new LinkedHashMap<>();
                for (String name : Collections.list(context.getInitParameterNames())) {
                    if (name.startsWith(className + ".")) {
                        properties.put(name.substring(className.length() + 1), context.getInitParameter(name));
                    }
                }
                ServiceManager.startService(className, properties);
            }
        } catch (Exception e) {
            throw new IllegalStateException("A service did not start", e); //No I18N
        }
        ServiceManager.notifyStartup();
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        ServiceManager.stopServices();
    }
}

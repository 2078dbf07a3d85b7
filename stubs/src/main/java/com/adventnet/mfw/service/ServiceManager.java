/*
 * Stand-in for the application-server framework's host (com.adventnet.mfw), which no registry
 * serves: it creates the program's services with their ServiceProperties, starts them, then
 * publishes "startupNotification" through Messenger, and at shutdown stops and destroys them in
 * the reverse order. The web application starts it (ServiceManagerListener).
 */
package com.adventnet.mfw.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.mfw.message.Messenger;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

public class ServiceManager {

    private static final Logger LOGGER = Logger.getLogger(ServiceManager.class.getName());

    private static final List<Service> RUNNING = new ArrayList<>();

    /**
     * Creates an instance of the named service class, hands it the properties as
     * "ServiceProperties" rows and starts it.
     */
    public static synchronized Service startService(String className, Map<String, String> properties) throws Exception {
        Service service = (Service) Class.forName(className).getDeclaredConstructor().newInstance();
        WritableDataObject serviceDO = new WritableDataObject();
        for (Map.Entry<String, String> property : properties.entrySet()) {
            Row row = new Row("ServiceProperties"); //No I18N
            row.set("PROPERTY", property.getKey()); //No I18N
            row.set("VALUE", property.getValue()); //No I18N
            serviceDO.addRow(row);
        }
        service.create(serviceDO);
        service.start();
        RUNNING.add(service);
        LOGGER.log(Level.INFO, "Started service {0}", className); //No I18N
        return service;
    }

    /**
     * Tells every subscriber that all services have started.
     */
    public static void notifyStartup() {
        Messenger.publish("startupNotification", Boolean.TRUE); //No I18N
    }

    public static synchronized void stopServices() {
        for (int i = RUNNING.size() - 1; i >= 0; i--) {
            Service service = RUNNING.remove(i);
            try {
                service.stop();
                service.destroy();
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Service " + service.getClass().getName() + " did not stop cleanly", e); //No I18N
            }
        }
    }
}

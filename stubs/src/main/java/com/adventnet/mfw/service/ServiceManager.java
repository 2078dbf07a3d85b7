/*
 * Stand-in for the application-server framework's host (com.adventnet.mfw), which no registry
 * serves: it makes its task engine (the Scheduler bean, with its tables), creates the program's
 * services with their ServiceProperties, starts them, then publishes "startupNotification"
 * through Messenger and starts the task engine's stored task instances; at shutdown it stops and
 * destroys the services in the reverse order. The web application starts it
 * (ServiceManagerListener).
 */
package com.adventnet.mfw.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.mfw.message.Messenger;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.taskengine.Scheduler;

public class ServiceManager {

    private static final Logger LOGGER = Logger.getLogger(ServiceManager.class.getName());

    private static final List<Service> RUNNING = new ArrayList<>();

    /**
     * Creates an instance of the named service class, hands it the properties as
     * "ServiceProperties" rows and starts it.
     */
    public static synchronized Service startService(String className, Map<String, String> properties) throws Exception {
        BeanUtil.lookup("Scheduler"); //No I18N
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
     * Tells every subscriber that all services have started, then runs the stored task instances
     * (the install that a subscriber runs has written its schedules by then).
     */
    public static void notifyStartup() {
        Messenger.publish("startupNotification", Boolean.TRUE); //No I18N
        try {
            ((Scheduler) BeanUtil.lookup("Scheduler")).start(); //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "The task engine did not start the stored tasks", e); //No I18N
        }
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

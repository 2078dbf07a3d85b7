/*
 * Stand-in for the application-server framework's BeanUtil, which no registry serves: looks up
 * the framework's beans by name. "Persistence" writes in the thread's transaction,
 * "Persistence-NT" in a transaction of its own; "DataSourceBean" runs SQL; "Scheduler" runs
 * tasks. The scheduler is made, and with it the task engine's tables, when any bean is first
 * looked up. The program's own beans are made from the class that BEANS names for them, once.
 */
package com.adventnet.mfw.bean;

import com.adventnet.persistence.DataAccess;
import com.adventnet.taskengine.Scheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BeanUtil {

    private static final Logger LOGGER = Logger.getLogger(BeanUtil.class.getName());

    private static Scheduler scheduler;

    /** The program's own beans, by name: the class the host makes for each. */
    private static final Map<String, String> BEANS = Map.of("CollaborationBean", "com.zoho.accounts.onprem.util.CollaborationBean"); //No I18N

    private static final Map<String, Object> MADE = new ConcurrentHashMap<String, Object>();

    private static synchronized Scheduler scheduler() throws java.sql.SQLException {
        if (scheduler == null) {
            scheduler = new Scheduler();
        }
        return scheduler;
    }

    public static Object lookup(String beanName) throws Exception {
        if ("Scheduler".equals(beanName)) { //No I18N
            return scheduler();
        }
        if (BEANS.containsKey(beanName)) {
            return MADE.computeIfAbsent(beanName, name -> {
                try {
                    return Class.forName(BEANS.get(name)).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot make the bean " + name, e); //No I18N
                }
            });
        }
        try {
            scheduler();
        } catch (java.sql.SQLException e) {
            LOGGER.log(Level.SEVERE, "Cannot make the task engine's tables", e); //No I18N
        }
        Object bean = "DataSourceBean".equals(beanName) ? DataAccess.lookupDataSourceBean() : DataAccess.lookupBean(beanName); //No I18N
        if (bean == null) {
            throw new Exception("No bean named " + beanName); //No I18N
        }
        return bean;
    }

    /**
     * The bean of the given name for a data space; the stand-in's beans serve every space.
     */
    public static Object lookup(String beanName, String space) throws Exception {
        return lookup(beanName);
    }
}

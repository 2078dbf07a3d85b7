/*
 * Stand-in for the application-server framework's BeanUtil, which no registry serves: looks up
 * the framework's beans by name. "Persistence" writes in the thread's transaction,
 * "Persistence-NT" in a transaction of its own.
 */
package com.adventnet.mfw.bean;

import com.adventnet.persistence.DataAccess;

public class BeanUtil {

    public static Object lookup(String beanName) throws Exception {
        Object bean = DataAccess.lookupBean(beanName);
        if (bean == null) {
            throw new Exception("No bean named " + beanName); //No I18N
        }
        return bean;
    }
}

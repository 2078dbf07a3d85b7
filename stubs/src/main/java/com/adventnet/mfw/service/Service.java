/*
 * Stand-in for the application-server framework's service contract (com.adventnet.mfw), which no
 * registry serves: what the host calls on each service it runs, in the order create, start, and at
 * shutdown stop, destroy.
 */
package com.adventnet.mfw.service;

import com.adventnet.persistence.DataObject;

public interface Service {

    /**
     * Gets the service's configuration as rows of the "ServiceProperties" table (PROPERTY, VALUE).
     */
    void create(DataObject serviceDO) throws Exception;

    void start() throws Exception;

    void stop() throws Exception;

    void destroy() throws Exception;
}

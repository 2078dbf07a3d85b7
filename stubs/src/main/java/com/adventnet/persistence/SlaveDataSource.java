/*
 * Stand-in for the persistence framework's slave data source (com.adventnet.persistence), which no
 * registry serves: a bean, named in the framework's configuration, that hands out connections for
 * reads.
 */
package com.adventnet.persistence;

import java.sql.Connection;

public interface SlaveDataSource {

    Connection getConnection() throws Exception;
}

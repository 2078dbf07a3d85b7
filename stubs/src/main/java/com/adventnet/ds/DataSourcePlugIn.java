/*
 * Stand-in for the persistence framework's data-source plug-in contract (com.adventnet.ds), which
 * no registry serves: what the framework asks of the plug-in that owns a database's connections.
 */
package com.adventnet.ds;

import java.util.Properties;

import javax.sql.DataSource;
import javax.transaction.TransactionManager;

public interface DataSourcePlugIn {

    void initialize(Properties dbProps) throws Exception;

    DataSource getDataSource() throws Exception;

    TransactionManager getTxManager() throws Exception;

    String getDataSourcePlugInImplClass() throws Exception;

    void flush() throws Exception;

    long getAvailableConnectionCount() throws Exception;

    int getInUseConnectionCount() throws Exception;

    Properties getInitProperties() throws Exception;

    int getMaxSize() throws Exception;

    void setMaxSize(int maxConnections) throws Exception;

    int getMinSize() throws Exception;

    void abortAllConnections();
}

/*
 * Stand-in for the application-server framework's SASDataSource (com.adventnet.sas.ds), which no
 * registry serves. This host's data source (com.adventnet.db.api.RelationalAPI) needs no starting,
 * so the service counts as started from the beginning.
 */
package com.adventnet.sas.ds;

import com.adventnet.ds.DataSourcePlugIn;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/*
 * As the main database's data source, it hands out the connections of the main data-source
 * plug-in, which it registers with DataSourceHandler as the Main plug-in of DSParams.DBMASTERID.
 */
public class SASDataSource implements DataSource {

    public static boolean SAS_SERVICE_STARTED = true;

    private DataSource mainDataSource;

    public void setMainDataSourcePlugIn(DataSourcePlugIn plugin) {
        DataSourceHandler.registerDataSourcePlugIn("Main", DSParams.DBMASTERID, plugin); //No I18N
    }

    public void setMainDataSource(DataSource dataSource) {
        this.mainDataSource = dataSource;
    }

    public Connection getConnection() throws SQLException {
        return mainDataSource.getConnection();
    }

    public Connection getConnection(String username, String password) throws SQLException {
        return mainDataSource.getConnection(username, password);
    }

    public PrintWriter getLogWriter() throws SQLException {
        return mainDataSource.getLogWriter();
    }

    public void setLogWriter(PrintWriter out) throws SQLException {
        mainDataSource.setLogWriter(out);
    }

    public void setLoginTimeout(int seconds) throws SQLException {
        mainDataSource.setLoginTimeout(seconds);
    }

    public int getLoginTimeout() throws SQLException {
        return mainDataSource.getLoginTimeout();
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return mainDataSource.getParentLogger();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        return iface.isInstance(this) ? iface.cast(this) : mainDataSource.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || mainDataSource.isWrapperFor(iface);
    }
}

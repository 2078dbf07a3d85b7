package com.zoho.cp.instrument;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * A data source whose connections are instrumented: each query they run is recorded as an SQLCall
 * of the current request. Properties: mi.ip (the cluster IP the calls name), mi.payload.classname
 * (a CPPayLoad), mi.sqlcomments.enable and mi.calldisplayname.
 */
public class MIDataSource implements DataSource {

	private static final Logger LOGGER = Logger.getLogger(MIDataSource.class.getName());

	private final DataSource dataSource;
	private final String clusterIp;
	private final String callDisplayName;
	private final boolean enableMISqlComments;
	private CPPayLoad payload;

	public MIDataSource(DataSource dataSource, Properties miProps) {
		this.dataSource = dataSource;
		this.clusterIp = miProps.get("mi.ip") == null ? null : String.valueOf(miProps.get("mi.ip"));
		this.callDisplayName = miProps.getProperty("mi.calldisplayname");
		this.enableMISqlComments = Boolean.parseBoolean(miProps.getProperty("mi.sqlcomments.enable", "false"));
		String payloadClass = miProps.getProperty("mi.payload.classname");
		if (payloadClass != null) {
			try {
				payload = (CPPayLoad) Class.forName(payloadClass).newInstance();
			} catch (Exception e) {
				// Without a payload, the calls carry user id 0.
				LOGGER.log(Level.WARNING, "Cannot load the payload class " + payloadClass, e); //No I18N
			}
		}
	}

	public Connection getConnection() throws SQLException {
		return new WrappedConnection(dataSource.getConnection(), clusterIp, callDisplayName, payload, enableMISqlComments);
	}

	public Connection getConnection(String username, String password) throws SQLException {
		return new WrappedConnection(dataSource.getConnection(username, password), clusterIp, callDisplayName, payload, enableMISqlComments);
	}

	public PrintWriter getLogWriter() throws SQLException {
		return dataSource.getLogWriter();
	}

	public void setLogWriter(PrintWriter out) throws SQLException {
		dataSource.setLogWriter(out);
	}

	public void setLoginTimeout(int seconds) throws SQLException {
		dataSource.setLoginTimeout(seconds);
	}

	public int getLoginTimeout() throws SQLException {
		return dataSource.getLoginTimeout();
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return dataSource.getParentLogger();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		return iface.isInstance(this) ? iface.cast(this) : dataSource.unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this) || dataSource.isWrapperFor(iface);
	}
}

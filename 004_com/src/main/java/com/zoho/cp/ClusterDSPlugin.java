/*
 * Data source plug-in that builds a connection pool and hands out a DataSource and a transaction
 * manager over it. initialize takes one of two paths depending on "sas.useclusterip". One path
 * uses a NoCIPDataSource that brings its own pool. The other builds a pool from a configurable
 * ConnectionFactory, wraps it in a TxDataSource (inside an MIDataSource when instrumentation is
 * on) and registers it with IdleConnectionRemover. Connection counts come from a stats snapshot
 * that only getMaxSize and getConnectionPoolMetrics refresh, so one of those must run before
 * either count getter is called.
 */
package com.zoho.cp;

import com.adventnet.ds.DataSourcePlugIn;
import com.zoho.conf.Configuration;
import com.zoho.cp.instrument.MIDataSource;
import com.zoho.cp.instrument.WrappedTxMgr;
import com.zoho.instrument.InstrumentInitializer;

import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

import javax.sql.DataSource;
import javax.transaction.TransactionManager;

public class ClusterDSPlugin implements DataSourcePlugIn {
	private Properties dbProps;
	private DataSource dataSource;
	public ConnectionPool connPool; 

	/**
	 * Read once at class load and defaults to false. It is passed to each pool built here, and
	 * DBConnectionTracer checks it to decide whether used counts come from traces.
	 */
	public static final Boolean ENABLE_TRACING = Configuration.getBoolean("com.zoho.sas.db.tracing", "false");

	private ReentrantLock lock = new ReentrantLock();

	/**
	 * Null until getMaxSize or getConnectionPoolMetrics stores a snapshot.
	 */
	private Metrics<ConnectionPool.ConnectionPoolStats> stats;

	public void initialize(Properties dbProps) throws Exception {
		this.dbProps = dbProps;
		// Defaults to true, so the cluster-IP path is taken unless the flag is explicitly false.
		if (!Configuration.getBoolean("sas.useclusterip", "true")) {
			this.dataSource = new NoCIPDataSource(dbProps);
			this.connPool = ((NoCIPDataSource)dataSource).connPool;
		} else {
			// The named class must implement ConnectionFactory and have a no-argument constructor,
			// otherwise initialize throws. It is given dbProps before the pool is built from it.
			ConnectionFactory creator = (ConnectionFactory) Class.forName(Configuration.getString("custom.connectioncreator", "com.zoho.cp.ConnectionCreator")).newInstance();
			creator.initialize(this.dbProps);
			this.connPool = createConnectionPool(this.dbProps, creator);

			if (InstrumentInitializer.instrumentEnabled) {
				Properties miProps = new Properties();
				// The database "host" property becomes the instrumentation IP.
				miProps.put("mi.ip", dbProps.get("host"));
				miProps.put("mi.payload.classname", "com.zoho.instrument.CPPayLoadImpl");
				miProps.put("mi.sqlcomments.enable","true");
				this.dataSource = new MIDataSource(new TxDataSource(connPool),miProps);
			} else {
				this.dataSource = new TxDataSource(connPool);
			}
			IdleConnectionRemover.register(this.dataSource, this.connPool);
		}

		// Applies to whichever pool either path produced.
		if (Configuration.getBoolean("com.zoho.cp.mysqlconnections.flush", "false")) {
			connPool.setFlushStaleConnections(true);
		}
	}

	public DataSource getDataSource() throws Exception {
		return this.dataSource;
	}

	public TransactionManager getTxManager() throws Exception {
		TransactionManager txm = null;
		// Decided on every call from the current instrumentation flag.
		if (InstrumentInitializer.instrumentEnabled) {
			txm = WrappedTxMgr.getInstance();
		} else {
			txm = TxMgr.getInstance();
		}
		return txm;
	}

	public String getDataSourcePlugInImplClass() throws Exception {
		return ClusterDSPlugin.class.getName();
	}

	protected ConnectionPool createConnectionPool(Properties dbProps, ConnectionFactory creator) throws Exception {
		// maxsize defaults to 20. The two timeouts are taken from dbProps first, then global
		// configuration, then 10 and 600. Only the timeouts are trimmed, so " 15" works for
		// blockingtimeout but not for maxsize.
		int maxSize = new Integer(dbProps.getProperty("maxsize", "20")).intValue();
		Integer blockingTimeout = Integer.parseInt(dbProps.getProperty("blockingtimeout", Configuration.getString("com.zoho.cp.blockingtimeout", "10")).trim());
		Integer idleTimeout = Integer.parseInt(dbProps.getProperty("idletimeout", Configuration.getString("com.zoho.cp.idletimeout", "600")).trim());
		ConnectionPool connPool = new ConnectionPool(maxSize, creator, blockingTimeout.intValue(), idleTimeout.intValue(), ENABLE_TRACING, TraceInfoMetaDataImpl.class.getName());

		return connPool;
	}

	public TreeSet<TraceInfo> getSortedTraces() {
		return connPool.getSortedTraces();
	}

	@Override
	public void flush() throws Exception {
		connPool.flush();
	}

	@Override
	public long getAvailableConnectionCount() throws Exception {
		// Returns the cached snapshot, which may be older than the pool's current state.
		return stats.get(ConnectionPool.ConnectionPoolStats.free_connections);
	}

	@Override
	public int getInUseConnectionCount() throws Exception {
		return stats.get(ConnectionPool.ConnectionPoolStats.used_connections);
	}

	@Override
	public Properties getInitProperties() throws Exception {
		return dbProps;
	}

	@Override
	public int getMaxSize() throws Exception {
		// Also refreshes the shared snapshot, so the count getters read fresh values right after
		// this call.
		stats = connPool.getStats();
		return stats.get(ConnectionPool.ConnectionPoolStats.max_connections);
	}

	@Override
	public void setMaxSize(int maxConnections) throws Exception {
		connPool.setMaxConnections(maxConnections);
	}

	public void getConnectionPoolMetrics() {
		stats = connPool.getStats();
	}

	public void setMinSize(int arg0) throws Exception {
		// Always throws, and getMinSize reports 0.
		throw new Exception("setMinSize not supported");
	}

	@Override
	public int getMinSize() throws Exception {
		return 0;
	}
	
	@Override
	public void abortAllConnections() {
		connPool.abortAllConnections();
	}
	
	public void abortAllConnections(boolean forceAbort) {
		connPool.abortAllConnections(forceAbort);
	}
	

	public ReentrantLock getLock() {
		return lock;
	}
}

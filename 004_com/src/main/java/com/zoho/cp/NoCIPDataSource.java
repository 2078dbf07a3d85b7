package com.zoho.cp;

import com.zoho.conf.Configuration;

import java.util.Properties;

/**
 * The data source used when the cluster IP is disabled (sas.useclusterip=false): it builds its own
 * pool over the configured connection creator, with the same size and timeouts as ClusterDSPlugin.
 */
public class NoCIPDataSource extends TxDataSource {

	public ConnectionPool connPool;

	public NoCIPDataSource(Properties dbProps) throws Exception {
		super(createPool(dbProps));
		this.connPool = super.connPool;
		IdleConnectionRemover.register(this, connPool);
	}

	private static ConnectionPool createPool(Properties dbProps) throws Exception {
		ConnectionFactory creator = (ConnectionFactory) Class.forName(Configuration.getString("custom.connectioncreator", "com.zoho.cp.ConnectionCreator")).newInstance();
		creator.initialize(dbProps);
		return new ClusterDSPlugin().createConnectionPool(dbProps, creator);
	}
}

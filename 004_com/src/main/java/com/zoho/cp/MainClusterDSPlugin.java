/*
 * Main-database variant of ClusterDSPlugin. It initializes SAS, converts the properties and tags
 * them dbflag=Main before the parent builds the pool. Then it sets the transaction manager's
 * default timeout and wraps the parent's DataSource in a SASDataSource, which getDataSource
 * returns instead.
 */
package com.zoho.cp;

import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.sas.ds.SASDSUtil;
import com.adventnet.sas.ds.SASDataSource;
import com.adventnet.sas.ds.SASInitializer;

import java.util.Properties;

import javax.sql.DataSource;

public class MainClusterDSPlugin extends ClusterDSPlugin {
	
	/**
	 * This field is separate from the parent's private field of the same name; the parent's value
	 * stays reachable through super.getDataSource().
	 */
	private DataSource dataSource;
	public void initialize(Properties dbProps) throws Exception {
		SASInitializer.initialize(dbProps);
		dbProps = SASDSUtil.getConvertedProperties(dbProps);
		dbProps.setProperty("dbflag", "Main");
		super.initialize(dbProps);
		int defaultTxnTimeOut = Integer.parseInt(PersistenceInitializer.getConfigurationValue("TransactionTimeOut")); 
		// The TransactionTimeOut system property overrides the persistence setting. The setting is
		// parsed first, so a missing or non-numeric value throws even when the system property is
		// set.
		int transactionTimeOut = Integer.getInteger("TransactionTimeOut",defaultTxnTimeOut);
		((TxMgr) TxMgr.getInstance()).setDefaultTxnTimeout(transactionTimeOut);
		// The wrapper class can be swapped through the "datasource" property, but it must be a
		// SASDataSource.
		String datasource = dbProps.getProperty("datasource",SASDataSource.class.getName());
		SASDataSource sasDataSource = (SASDataSource) Class.forName(datasource).newInstance();
		sasDataSource.setMainDataSourcePlugIn(this);
		sasDataSource.setMainDataSource(super.getDataSource());
		dataSource = sasDataSource;
	}
	public DataSource getDataSource(){
		return dataSource;
	}

}

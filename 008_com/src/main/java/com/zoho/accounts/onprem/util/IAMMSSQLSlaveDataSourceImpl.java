/*
 * Supplies slave-data-source connections from the "iam" data source through RelationalAPI;
 * initialize ignores its DataObject, so no setup is needed first.
 */
package com.zoho.accounts.onprem.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.bean.Initializable;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.SlaveDataSource;

import java.sql.Connection;

public class IAMMSSQLSlaveDataSourceImpl implements Initializable, SlaveDataSource {
	 public Connection getConnection() throws Exception {
		 return RelationalAPI.getInstance().getConnection("iam");
	 }

public void initialize(DataObject dataObject) throws Exception {			
	}
}

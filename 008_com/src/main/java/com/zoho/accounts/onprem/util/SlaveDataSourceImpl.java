/*
 * Serves the persistence layer's slave data source with connections from
 * RelationalAPI.getInstance(); initialize takes the bean's DataObject but does nothing.
 */
package com.zoho.accounts.onprem.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.bean.Initializable;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.SlaveDataSource;

import java.sql.Connection;

public class SlaveDataSourceImpl implements Initializable,SlaveDataSource
{
	
	public Connection getConnection() throws Exception
	{

		return RelationalAPI.getInstance().getConnection();
	}

    @Override
    public void initialize(DataObject dataObject) throws Exception {
    }
}

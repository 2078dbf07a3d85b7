package com.zoho.scheduler;

import com.adventnet.sas.provisioning.Configuration;

/**
 * What this service agreed with the task engine server when it registered: its service ID
 * ("service-id") and the category ID of each sub grid, kept in the grid configuration.
 */
public class HandShake {

	public static String getValue(String name) throws Exception {
		return Configuration.get(name);
	}

	public static String getServiceIDAsString() throws Exception {
		String serviceID = getValue("service-id"); //No I18N
		if (serviceID == null) {
			throw new TaskEngineException("This service has not registered with the task engine server"); //No I18N
		}
		return serviceID;
	}

	public static void deleteValue(String name) throws Exception {
		try (java.sql.Connection con = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
				java.sql.PreparedStatement ps = con.prepareStatement("DELETE FROM GridConfiguration WHERE NAME = ?")) { //No I18N
			ps.setString(1, name);
			ps.executeUpdate();
		}
	}
}

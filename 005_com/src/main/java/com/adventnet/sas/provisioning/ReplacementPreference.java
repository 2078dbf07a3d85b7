package com.adventnet.sas.provisioning;

import com.adventnet.db.api.RelationalAPI;

/**
 * Whether a failed application server is to be replaced: REPLACEMENTSTATUS of AppServer, 1 while
 * it is to be replaced when it fails, 2 once it has been.
 */
public class ReplacementPreference {

	public static void setReplacementStatus(Long appServerID, Integer status) throws Exception {
		RelationalAPI.getInstance().executeUpdate("UPDATE AppServer SET REPLACEMENTSTATUS = ? WHERE ID = ?", status, appServerID); //No I18N
	}
}

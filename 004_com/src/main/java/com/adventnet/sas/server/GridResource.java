package com.adventnet.sas.server;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;

/**
 * The resources of the grid (GridResources): each service, cluster or server has one, whose
 * generated RESOURCEID is its ID.
 */
public class GridResource {

	/**
	 * Adds a new resource row to the data object; the returned holder gets its ID once the data
	 * object is added.
	 */
	public static UniqueValueHolder addGridResourceRow(DataObject dataObject) throws Exception {
		Row row = new Row("GridResources"); //No I18N
		UniqueValueHolder id = new UniqueValueHolder();
		row.set("RESOURCEID", id); //No I18N
		dataObject.addRow(row);
		return id;
	}

	/**
	 * Sets the status column (such as OPERATIONALSTATUS) of the resource of the ID.
	 */
	public static void setStatus(Long resourceID, String statusColumn, int status) throws Exception {
		com.adventnet.db.api.RelationalAPI.getInstance().executeUpdate("UPDATE GridResources SET " + statusColumn + " = ? WHERE RESOURCEID = ?", status, resourceID); //No I18N
	}
}

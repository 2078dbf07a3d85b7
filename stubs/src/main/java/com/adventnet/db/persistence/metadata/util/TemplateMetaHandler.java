// Stand-in for the persistence framework's handler of template tables (outside code that no
// registry serves): the instances of a template are the tables that DataAccess.createTableInstance
// made from it, named template_instanceId, found in the database.
package com.adventnet.db.persistence.metadata.util;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class TemplateMetaHandler {

	/**
	 * The instance tables of the template, or null when it has none.
	 */
	public List<String> getTemplateTableInstances(String templateName) throws Exception {
		List<String> instances = new ArrayList<String>();
		String prefix = templateName.toUpperCase() + "_"; //No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection();
				ResultSet rs = con.getMetaData().getTables(null, null, null, new String[] {"TABLE"})) { //No I18N
			while (rs.next()) {
				String name = rs.getString("TABLE_NAME"); //No I18N
				if (name.toUpperCase().startsWith(prefix) && name.substring(prefix.length()).matches("[0-9A-Za-z]+")) { //No I18N
					instances.add(name);
				}
			}
		}
		return instances.isEmpty() ? null : instances;
	}
}

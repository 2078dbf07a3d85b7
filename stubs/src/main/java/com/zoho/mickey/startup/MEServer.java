// Stand-in for the application server's backup entry (outside code that no registry serves): a
// DUMP backup writes <backupDir>/<fileName>.zip with one CSV file a table of the database that
// RelationalAPI connects to, the column names on its first line.
package com.zoho.mickey.startup;

import com.adventnet.db.adapter.BackupRestoreConfigurations;
import com.adventnet.db.api.RelationalAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MEServer {

	/**
	 * Only DUMP is supported. password is not applied: the archive is written unencrypted.
	 */
	public void backupDB(String backupDir, String fileName, int contentType, String password) throws Exception {
		if (contentType != BackupRestoreConfigurations.BACKUP_CONTENT_TYPE.DUMP.getValue()) {
			throw new UnsupportedOperationException("backup content type " + contentType); //No I18N
		}
		File dir = new File(backupDir);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IllegalStateException("cannot create " + dir); //No I18N
		}
		try (Connection con = RelationalAPI.newConnection();
				ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, fileName + ".zip")))) { //No I18N
			List<String> tables = new ArrayList<String>();
			try (ResultSet rs = con.getMetaData().getTables(con.getCatalog(), con.getSchema(), "%", new String[] { "TABLE" })) { //No I18N
				while (rs.next()) {
					tables.add(rs.getString("TABLE_NAME")); //No I18N
				}
			}
			Writer out = new OutputStreamWriter(zip, StandardCharsets.UTF_8);
			for (String table : tables) {
				zip.putNextEntry(new ZipEntry(table + ".csv")); //No I18N
				try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + table)) { //No I18N
					int cols = rs.getMetaData().getColumnCount();
					for (int i = 1; i <= cols; i++) {
						out.write((i > 1 ? "," : "") + csv(rs.getMetaData().getColumnLabel(i))); //No I18N
					}
					out.write("\n");
					while (rs.next()) {
						for (int i = 1; i <= cols; i++) {
							Object value = rs.getObject(i);
							out.write((i > 1 ? "," : "") + (value == null ? "" : csv(value.toString()))); //No I18N
						}
						out.write("\n");
					}
				}
				out.flush();
				zip.closeEntry();
			}
		}
	}

	private static String csv(String value) {
		return "\"" + value.replace("\"", "\"\"") + "\""; //No I18N
	}
}

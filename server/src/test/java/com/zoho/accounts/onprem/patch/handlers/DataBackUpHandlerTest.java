/*
 * Drives DataBackUpHandler through install against an H2 database, with user.dir pointed at a
 * temporary product home that holds conf/update.conf. It checks that a backup zip named from
 * product name and version lands under patch/<patchversion>/DatabaseBackup with a CSV per table,
 * and that install returns 3 once the name is gone.
 */
package com.zoho.accounts.onprem.patch.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.tools.update.PrePostProcessInterface;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Properties;
import java.util.zip.ZipFile;

import org.junit.Test;

public class DataBackUpHandlerTest {

	@Test
	public void updateToolBacksUpTheDatabaseBeforeThePatch() throws Exception {
		File home = Files.createTempDirectory("ppm").toFile();
		new File(home, "conf").mkdirs();
		Files.write(new File(home, "conf/update.conf").toPath(), "ProductName=Accounts Server\nProductVersion=1.2\n".getBytes("UTF-8"));
		String userDir = System.getProperty("user.dir");
		InputStream in = System.in;
		System.setProperty("user.dir", home.getPath());
		System.setProperty("DBName", "h2");
		try (Connection con = RelationalAPI.newConnection()) {
			con.createStatement().execute("CREATE TABLE IF NOT EXISTS PatchBackupCheck (ID INT)");
			con.createStatement().execute("INSERT INTO PatchBackupCheck VALUES (7)");
			// Standard input gets a newline before each install, so any prompt the handler reads
			// is answered instead of blocking.
			System.setIn(new ByteArrayInputStream("\n".getBytes()));
			Properties props = new Properties();
			props.setProperty("patchversion", "2.1");
			PrePostProcessInterface handler = new DataBackUpHandler();
			assertEquals(1, handler.install(props));
			File[] backups = new File(home, "patch/2.1/DatabaseBackup").listFiles();
			assertEquals(1, backups.length);
			// Spaces and dots become underscores: 'Accounts Server' and '1.2' give
			// Accounts_Server_Backup_1_2_.
			assertTrue(backups[0].getName().startsWith("Accounts_Server_Backup_1_2_"));
			try (ZipFile zip = new ZipFile(backups[0])) {
				// The table is exported under its upper-case name.
				assertTrue(zip.getEntry("PATCHBACKUPCHECK.csv") != null);
			}

			// without the product name in update.conf the backup fails and install reports it
			Files.write(new File(home, "conf/update.conf").toPath(), "ProductVersion=1.2\n".getBytes("UTF-8"));
			System.setIn(new ByteArrayInputStream("\n".getBytes()));
			assertEquals(3, handler.install(props));
		} finally {
			// user.dir and System.in are JVM-wide, so both are restored for later tests.
			System.setProperty("user.dir", userDir);
			System.setIn(in);
		}
	}
}

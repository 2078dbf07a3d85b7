package com.adventnet.sas.provisioning;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.ear.encryptagent.EncryptAgent;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The grid's configuration: name and value pairs shared by every server of the grid, kept in the
 * GridConfiguration table.
 */
public class Configuration {

	/**
	 * True on an application server that only reads (sas.appserver.readonly): it takes the grid's
	 * configuration from the grid configuration database instead of the main database.
	 */
	public static boolean isAppReadOnly = com.zoho.conf.Configuration.getBoolean("sas.appserver.readonly", "false"); //No I18N

	/**
	 * The value of the name, or null when the grid has none.
	 */
	public static String get(String name) throws Exception {
		Row row = DataAccess.get("GridConfiguration", new Criteria(new Column("GridConfiguration", "NAME"), name, QueryConstants.EQUAL)).getFirstRow("GridConfiguration"); //No I18N
		return row == null ? null : (String) row.get("VALUE"); //No I18N
	}

	public static int getInt(String name) throws Exception {
		String value = get(name);
		if (value == null) {
			throw new Exception("Grid configuration " + name + " is not set"); //No I18N
		}
		return Integer.parseInt(value.trim());
	}

	/**
	 * The grid's download (backup) server, grid configuration "backup-cluster-ip", kept once read
	 * until ResetBackupClusterIPInCache clears it.
	 */
	private static volatile String backupClusterIP;

	public static String getDownloadServerIP() throws Exception {
		if (backupClusterIP == null) {
			backupClusterIP = get("backup-cluster-ip"); //No I18N
		}
		return backupClusterIP;
	}

	/**
	 * Clears the download server kept by this server and has every other server of the grid clear
	 * it too.
	 */
	public static void resetBackupClusterIPAndPropagate() throws Exception {
		backupClusterIP = null;
		com.adventnet.sas.server.Propagator.propagate((Long) null, com.adventnet.sas.server.Propagator.PropagationType.BACKUP_CLUSTERIP_CACHE_RESET_PROPAGATION);
	}

	/**
	 * Clears the download server kept by this server when another server propagates a reset.
	 */
	public static class ResetBackupClusterIPInCache implements com.adventnet.sas.server.Propagator.Task {

		public void executeTask(java.util.List<Long> ids, java.util.List<String> processedBy) {
			backupClusterIP = null;
		}
	}

	/**
	 * The command line of a provisioning command "PROV-CMD operation arguments": the operation of
	 * the grid's provisioning runner, which the download server keeps.
	 */
	public static String convert(String command) {
		return command.startsWith("PROV-CMD ") ? "sh /home/sas/backup/provisioning/runner.sh " + command.substring("PROV-CMD ".length()) : command; //No I18N
	}

	/**
	 * The label of this server's build, from build.txt (see getBuildLabel(String)).
	 */
	public static String getBuildLabel() throws Exception {
		return getBuildLabel("build.txt"); //No I18N
	}

	/**
	 * The build label that the file of the name under the working directory holds on its first
	 * line; null without the file.
	 */
	public static String getBuildLabel(String fileName) throws Exception {
		java.io.File file = new java.io.File(System.getProperty("user.dir"), fileName); //No I18N
		if (!file.isFile()) {
			return null;
		}
		java.util.List<String> lines = java.nio.file.Files.readAllLines(file.toPath(), java.nio.charset.StandardCharsets.UTF_8);
		return lines.isEmpty() ? null : lines.get(0).trim();
	}

	/**
	 * The secrets that decryptAndGet has handed out, which fadeCredentials hides.
	 */
	private static final Set<String> SECRETS = ConcurrentHashMap.newKeySet();

	/**
	 * The value of a secret of the grid (a password, a user name), kept encrypted under the key
	 * label "grid-configuration" of the encryption agent; null when the grid has none.
	 */
	public static String decryptAndGet(String name) throws Exception {
		String value = get(name);
		if (value == null) {
			return null;
		}
		return decrypt(value);
	}

	/**
	 * The secret that the encrypted text holds (see decryptAndGet).
	 */
	public static String decrypt(String encrypted) throws Exception {
		String secret = EncryptAgent.getInstance().decrypt("grid-configuration", encrypted, null, false); //No I18N
		if (!secret.isEmpty()) {
			SECRETS.add(secret);
		}
		return secret;
	}

	/**
	 * The secret of a value that may be encrypted (see decryptAndGet); a value that is not is
	 * returned as it is.
	 */
	public static String checkAndDecrypt(String value) {
		try {
			return decrypt(value);
		} catch (Exception e) {
			return value;
		}
	}

	/**
	 * The text with every secret that decryptAndGet handed out replaced by asterisks, to be logged.
	 */
	public static String fadeCredentials(String text) {
		String faded = text;
		for (String secret : SECRETS) {
			faded = faded.replace(secret, "*****"); //No I18N
		}
		return faded;
	}

	/**
	 * Sets the value of the name, adding the name when the grid has none.
	 */
	public static void set(String name, String value) throws Exception {
		if (update(name, value, null) == 0) {
			DataObject dataObject = DataAccess.constructDataObject();
			Row row = new Row("GridConfiguration"); //No I18N
			row.set("NAME", name); //No I18N
			row.set("VALUE", value); //No I18N
			dataObject.addRow(row);
			DataAccess.add(dataObject);
		}
	}

	/**
	 * Sets the value of the name only while it holds the expected value; false when it held another.
	 */
	public static boolean set(String name, String value, String expected) throws Exception {
		return update(name, value, expected) > 0;
	}

	private static int update(String name, String value, String expected) throws Exception {
		UpdateQueryImpl query = new UpdateQueryImpl("GridConfiguration"); //No I18N
		query.setUpdateColumn("VALUE", value); //No I18N
		Criteria criteria = new Criteria(new Column("GridConfiguration", "NAME"), name, QueryConstants.EQUAL); //No I18N
		query.setCriteria(expected == null ? criteria : criteria.and(new Column("GridConfiguration", "VALUE"), expected, QueryConstants.EQUAL)); //No I18N
		return DataAccess.update(query);
	}
}

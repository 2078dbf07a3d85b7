package com.adventnet.sas.provisioning;

import com.zoho.sas.ssh.SASSshUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The provisioning tasks of the grid (adding a cluster, a secondary slave, rejoining a failed
 * server...): each runs its operation of the provisioning runner on the download server, in the
 * background, and keeps its status by operation and cluster IP.
 */
public class ZacTask {

	private static final Logger LOGGER = Logger.getLogger(ZacTask.class.getName());

	private static final Map<String, String> STATUS = new ConcurrentHashMap<String, String>();
	private static final Map<String, Thread> RUNNING = new ConcurrentHashMap<String, Thread>();

	/**
	 * Starts the operation for the cluster IP with the given arguments; refused while the same
	 * operation runs for it.
	 */
	public static synchronized void start(final String operation, final String clusterIP, String arguments) throws Exception {
		final String key = operation + ":" + clusterIP;
		if (RUNNING.containsKey(key)) {
			throw new ExecutionException(operation + " is already in progress for " + clusterIP); //No I18N
		}
		final String command = Configuration.convert("PROV-CMD " + operation + " " + arguments); //No I18N
		final String server = Configuration.getDownloadServerIP();
		STATUS.put(key, "in progress"); //No I18N
		Thread task = new Thread(() -> {
			try {
				STATUS.put(key, "completed: " + SASSshUtil.execute(server, command)); //No I18N
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, operation + " failed for " + clusterIP, e); //No I18N
				STATUS.put(key, "failed: " + e.getMessage()); //No I18N
			} finally {
				RUNNING.remove(key);
			}
		}, key);
		task.setDaemon(true);
		RUNNING.put(key, task);
		task.start();
	}

	static boolean isCompleted(String operation, String clusterIP) {
		return String.valueOf(STATUS.get(operation + ":" + clusterIP)).startsWith("completed"); //No I18N
	}

	public static String getDetailedStatus(String operation, String clusterIP) {
		String status = STATUS.get(operation + ":" + clusterIP);
		return status == null ? "No " + operation + " task for " + clusterIP : status; //No I18N
	}

	public static synchronized String abortProvisioningTask(String operation, String clusterIP) {
		Thread task = RUNNING.remove(operation + ":" + clusterIP);
		if (task == null) {
			return "No " + operation + " task in progress for " + clusterIP; //No I18N
		}
		task.interrupt();
		STATUS.put(operation + ":" + clusterIP, "aborted"); //No I18N
		return operation + " aborted for " + clusterIP; //No I18N
	}
}

/*
 * Scheduled task that recursively deletes .zip archives under the logs directory of server.home
 * once they are older than a configured number of days. Age is measured from the file's creation
 * time, falling back to last-modified time when the attributes cannot be read.
 */
package com.zoho.accounts.task;

import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;
import com.zoho.accounts.internal.util.AppConfiguration;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IAMLogsCleanerSchedule implements Task {

	private static final Logger LOGGER = Logger.getLogger(IAMLogsCleanerSchedule.class.getName());
	private static final String LOGS_CLEANUP_THRESHOLD = "logs.archive.cleanup.threshold";
	private static final String LOGS_DIRECTORY_PATH = "logs";
	private static final String DEFAULT_LOGS_CLEANUP_THRESHOLD = "30";
	private static final String LOGS_ARCHIVE_EXTENSION=".zip";
	@Override
	public void executeTask(TaskContext context) throws TaskExecutionException {

		LOGGER.log(Level.INFO, "Invoked IAMLogsCleanerSchedule" );
		try {
			// If server.home is unset, File(null, child) resolves logs relative to the working
			// directory.
			String serverHome = System.getProperty("server.home");
			File logsDir = new File(serverHome, LOGS_DIRECTORY_PATH);

			LOGGER.log(Level.INFO, "Cleaning archived log files from given directory : {0}",
					new Object[] { logsDir.getAbsolutePath() });

			if (!logsDir.exists() || !logsDir.isDirectory()) {
				LOGGER.log(Level.WARNING, "Logs directory does not exist: {0}",
						new Object[] { logsDir.getAbsolutePath() });
				return;
			}

			deleteOldFiles(logsDir);
			LOGGER.log(Level.INFO, "IAMLogsCleanerSchedule Completed");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while executing IAMLogsCleanerSchedule", e);
			// A non-numeric threshold setting arrives here as a NumberFormatException from
			// deleteOldFiles and leaves as a TaskExecutionException.
			throw new TaskExecutionException(e);
		}
	}

	private void deleteOldFiles(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null on an I/O error, so that directory is skipped.
		if (files == null) {
			return;
		}

		for (File file : files) {
			if (file.isDirectory()) {
				deleteOldFiles(file);
			} else if (file.isFile() && file.getName().endsWith(LOGS_ARCHIVE_EXTENSION)) {
				long createdOrModifiedTime = file.lastModified();
				try {
					BasicFileAttributes fileAttributes = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
					createdOrModifiedTime = fileAttributes.creationTime().toMillis();
				} catch (IOException e) {
					LOGGER.log(Level.WARNING,
							"Cannot obtain the creation time of file {0}. Proceeding with last modified time",
							file.getAbsolutePath());
				}

				
				// Read for each archive, so a configuration change during a run affects later
				// files; the default is 30 days.
				int logsThreshold = Integer.parseInt(
						AppConfiguration.getConfiguration("AaaServer", LOGS_CLEANUP_THRESHOLD, DEFAULT_LOGS_CLEANUP_THRESHOLD)
						);
				// The long literals keep this in long arithmetic: 30 days is 2,592,000,000 ms,
				// which would overflow an int.
				long thresholdInMillis = logsThreshold * 24L * 3600 * 1000L;

				if (System.currentTimeMillis() - createdOrModifiedTime > thresholdInMillis) {
					// A failed delete is only logged; the file stays old enough to be tried again
					// on the next run.
					boolean deleted = file.delete();
					LOGGER.log(Level.INFO, "Deleting {0} : {1}",
							new Object[] { file.getAbsolutePath(), deleted ? "Success" : "Failed" });
				}

			}
		}
	}

	public void stopTask() throws TaskExecutionException {
	}

}

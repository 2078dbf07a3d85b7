package com.zoho.accounts.internal.migration;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Migration is an abstract class that is designed to be extended to perform
 * migration tasks. Migrations can be paused, resumed or stopped by the user.
 */

public abstract class Migration {

	private static String migration_dir;
	private static String output_dir;
	private static String input_dir;

	private ScheduledExecutorService scheduler = null;

	private static final Logger LOGGER = Logger.getLogger(Migration.class.getName());

	private long startedTime;
	private long createdTime;
	private Map<String, File> inputFiles;
	private Map<String, File> outputFiles;
	private List<Writer> outputWriters;
	private Map<String, Reader> inputReaders;
	private Map<String, String> params;
	private MigrationLogger migrationLogger;
	private Writer outLogger;
	private int attempts = 1;
	private MigrationStatus status = MigrationStatus.YET_TO_START;
	private String startedBy = null;
	private boolean run = false;

	protected enum MigrationStatus {
		YET_TO_START("YET_TO_START", "Migration is yet to start"),
		RUNNING("RUNNING", "Migration is running"),
		PAUSED("PAUSED", "Migration is paused"),
		STOPPED("STOPPED", "Migration has stopped"),
		FAILED("FAILED", "Migration has failed"),
		COMPLETED("COMPLETED", "Migration has completed");

		private String status;
		private String message;

		private MigrationStatus(String status, String msg) {
			this.status = status;
			this.message = msg;
		}

		@Override
		public String toString() {
			return this.status;
		}

		public String getMessage() {
			return message;
		}
	}

	protected enum MigrationType {
		USER_MIGRATION("user migration"), SERVICE_MIGRATION("service migration");
		private String migrationType;

		private MigrationType(String migrationType) {
			this.migrationType = migrationType;
		}

		@Override
		public String toString() {
			return migrationType;
		}
	}

	protected Migration() {
		if (!Util.isProduction()) {
			migration_dir = "migration/";
		} else {
			migration_dir = "/home/sas/migration/";
		}
		migration_dir = migration_dir + getMigrationId() + "_migration/";
		output_dir = migration_dir + "output/";
		input_dir = migration_dir + "input/";

		this.createdTime = System.currentTimeMillis();

		File migrationDir = new File(migration_dir);
		File inputDir = new File(input_dir);
		File outputDir = new File(output_dir);

		if (!migrationDir.exists()) {
			migrationDir.mkdirs();
			inputDir.mkdirs();
			outputDir.mkdirs();
		}

		initializeInputFiles();
		initializeOutputFiles();

		this.outputWriters = new LinkedList<>();
		this.inputReaders = new LinkedHashMap<>();
		this.params = new LinkedHashMap<>();
	}

	protected final void initialize() {
		scheduler = Executors.newScheduledThreadPool(1);

		String outLoggerPath = migration_dir + "out.log";
		try {
			this.outLogger = new BufferedWriter(new FileWriter(outLoggerPath));
			migrationLogger = new MigrationLogger(this);
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, String.format("unable to create outLogger file. path: %s", outLoggerPath), e);
		}

		String currFilePath = "";
		try {
			for (Map.Entry<String, File> entry : inputFiles.entrySet()) {
				File currFile = entry.getValue();
				currFilePath = currFile.getPath();
				Reader inputReader = new BufferedReader(new FileReader(currFile));
				inputReaders.put(currFile.getName(), inputReader);
			}
		} catch (FileNotFoundException e) {
			LOGGER.log(Level.SEVERE, String.format("unable to find input file. file: %s", currFilePath), e);
		}
	}

	/**
	 * This method is an abstract method that needs to be implemented by the
	 * subclass. It is run asynchronously once the migration is started.
	 * 
	 * @param logger
	 * 
	 * @param inputReaders
	 *            map of migration input file names and their reader objects.
	 *            Subclasses will use this param to read their commands for
	 *            migration.
	 * @param params
	 * @throws Exception
	 */
	protected abstract void migrate(MigrationLogger logger, Map<String, Reader> inputReaders, Map<String, String> params) throws Exception;

	/**
	 * This method is an abstract method that needs to be implemented by the
	 * subclass.
	 * 
	 * @return migration name
	 */
	protected abstract String getMigrationName();

	/**
	 * This method is an abstract method that needs to be implemented by the
	 * subclass. This is used to name the migration directory.
	 */
	protected abstract String getMigrationId();

	/**
	 * This method is an abstract method that needs to be implemented by the
	 * subclass.
	 * 
	 * @return List of allowed users by which migration will be started and
	 *         halted.
	 */
	protected abstract Set<String> getAllowedUsers();

	/**
	 * This method is an abstract method that needs to be implemented by the
	 * subclass.
	 * 
	 * @return MigrationType type of migration.
	 */
	protected abstract MigrationType getMigrationType();

	/**
	 * This method is used to create and get new output writers.
	 * 
	 * @param name
	 *            name of the output file.
	 * @return outputWriter
	 */
	protected final Writer getNewOutputWriter(String name) {
		Writer writer = null;
		try {
			File file = new File(output_dir + name);
			writer = new BufferedWriter(new FileWriter(file));
			outputFiles.put(name, file);
			outputWriters.add(writer);
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, String.format("unable to create output file. path: %s", output_dir + name), e);
		}

		return writer;
	}

	/**
	 * Deletes all the input files in the migration input directory.
	 */
	protected final void deleteInputFiles() {
		File inputDir = new File(input_dir);
		for (File file : inputDir.listFiles()) {
			file.delete();
		}
	}

	/**
	 * Deletes all the output files in the migration output directory.
	 */
	protected final void deleteOutputFiles() {
		File outputDir = new File(output_dir);
		for (File file : outputDir.listFiles()) {
			file.delete();
		}
	}

	/**
	 * Deletes the output file created by the migration logger.
	 */
	protected final void deleteOutLoggerFile() {
		File outLoggerFile = new File(migration_dir + "out.log");
		outLoggerFile.delete();
	}

	/**
	 * Deletes all the files in the migration directory.
	 * 
	 * @return List of files that are not deleted
	 */
	protected final List<File> deleteAllMigrationFiles() {
		File migrationDir = new File(migration_dir);
		Queue<File> files = new LinkedList<>();
		files.add(migrationDir);
		List<File> notDeletedFiles = new LinkedList<>();
		Stack<File> filesInOrder = new Stack<>();
		filesInOrder.add(migrationDir);
		while (files.size() > 0) {
			File currFile = files.poll();
			if (currFile.isDirectory()) {
				File[] children = currFile.listFiles();
				files.addAll(Arrays.asList(children));
				filesInOrder.addAll(Arrays.asList(children));
			}
		}

		while (filesInOrder.size() > 0) {
			File currFile = filesInOrder.pop();
			boolean isDeleted = currFile.delete();
			if (!isDeleted) {
				notDeletedFiles.add(currFile);
			}
		}

		return notDeletedFiles;
	}

	/**
	 * Deletes a migration specific file in the migration directory.
	 * 
	 * @param file
	 *            filename to delete
	 * @return List of files that are not deleted
	 */
	protected static List<File> deleteMigrationFile(String file) {
		File migrationDir = new File(migration_dir);
		Queue<File> files = new LinkedList<>();
		files.add(migrationDir);
		List<File> notDeletedFiles = new LinkedList<>();
		Stack<File> filesInOrder = new Stack<>();
		filesInOrder.add(migrationDir);
		while (files.size() > 0) {
			File currFile = files.poll();
			if (currFile.isDirectory()) {
				File[] children = currFile.listFiles();
				files.addAll(Arrays.asList(children));
				filesInOrder.addAll(Arrays.asList(children));
			}
		}

		while (filesInOrder.size() > 0) {
			File currFile = filesInOrder.pop();
			if (currFile.getName().equals(file)) {
				boolean isDeleted = currFile.delete();
				if (!isDeleted) {
					notDeletedFiles.add(currFile);
				}
				break;
			}
		}

		return notDeletedFiles;
	}

	protected final void clearAllMemory() {
		inputFiles.clear();
		outputFiles.clear();
		outputWriters.clear();
		inputReaders.clear();
	}

	// Execution of Migrations

	/**
	 * start migration start executing migration and scheduler to flush
	 * IO-streams. This method will make migration status to RUNNING.
	 * 
	 * @throws Exception
	 */
	protected final void start() throws Exception {
		startedTime = System.currentTimeMillis();
		getMigrationLogger().log("starting migration.");
		this.status = MigrationStatus.RUNNING;
		this.run = true;
		flushOnInterval(1000);
		try {
			this.migrate(migrationLogger, inputReaders, params);
		} catch (Exception e) {
			this.getMigrationLogger().log("exception occured while executing migration. Exception:" + IAMUtil.getMinimalErrorTrace(e, 15, true, true));
			throw e;
		}
	}

	/**
	 * pause migration pause migration so that it will be stopped executing.
	 * This method will make migration status to PAUSED
	 */
	protected final void pause() {
		this.status = MigrationStatus.PAUSED;
		this.run = false;
	}

	/**
	 * resume migration resume migration so that it continues executing.
	 * This method will make migration status to RUNNING
	 */
	protected final void resume() {
		getMigrationLogger().log("resuming...");
		this.status = MigrationStatus.RUNNING;
		this.run = true;
	}

	/**
	 * stop migration stop a running or paused migration. This method will
	 * make migration status to STOPPED
	 */
	protected final void stop() {
		if (status.equals(MigrationStatus.RUNNING) || status.equals(MigrationStatus.PAUSED)) {
			this.run = false;
			this.migrationLogger.log("stopped by user");
			this.status = MigrationStatus.STOPPED;
		}
	}

	protected final void complete() {
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			this.migrationLogger.log("exception while sleeping");
		}
		getMigrationLogger().log("completed");
		this.run = false;
		closeAll();
		this.status = MigrationStatus.COMPLETED;
	}

	// Execution helper methods

	private void flushOnInterval(int millis) {
		scheduler.scheduleAtFixedRate(() -> flushAll(), millis, millis, TimeUnit.MILLISECONDS);
	}

	private void shutdownScheduler() {
		scheduler.shutdown();
		try {
			if (!scheduler.awaitTermination(1, TimeUnit.SECONDS)) {
				scheduler.shutdownNow();
			}
		} catch (InterruptedException ex) {
			scheduler.shutdownNow();
			Thread.currentThread().interrupt();
		}
	}

	private void flushAll() {
		try {
			outLogger.flush();
			for (Writer writer : outputWriters) {
				writer.flush();
			}
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "error while flushing the writers", e);
		}
	}

	private void closeAll() {
		try {
			this.shutdownScheduler();
			this.flushAll();
			outLogger.close();
			for (Writer writer : outputWriters) {
				writer.close();
			}
			this.outputWriters.clear();
			this.attempts++;
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "error while closing the writers", e);
		}

		this.clearAllMemory();
		this.initializeInputFiles();
		this.initializeOutputFiles();

		this.outputWriters = new LinkedList<>();
		this.inputReaders = new LinkedHashMap<>();
	}

	protected final boolean canRun() {
		int increment = 1;
		final int MAX_WAIT_TIME = 10;// seconds
		while ((!run) && (this.status == MigrationStatus.PAUSED)) {
			try {
				this.migrationLogger.log("migration is paused. waiting to resume. waiting " + increment + " seconds.\n");
				Thread.sleep(increment * 1000);
			} catch (InterruptedException e) {
				LOGGER.log(Level.SEVERE, "can't wait using sleep, thread interrupted", e);
				break;
			} finally {
				if (increment < MAX_WAIT_TIME) {
					increment++;
				}
			}
		}
		return run;
	}

	// getters and setters

	protected final String getStartedBy() {
		return startedBy;
	}

	protected final void setStartedBy(String startedBy) {
		this.startedBy = startedBy;
	}

	protected final Writer getOutLogger() {
		return outLogger;
	}

	protected final MigrationLogger getMigrationLogger() {
		return migrationLogger;
	}

	protected final Map<String, Reader> getInputReaders() {
		return inputReaders;
	}

	protected final MigrationStatus getStatus() {
		return status;
	}

	protected final int getAttempts() {
		return attempts;
	}

	protected final Map<String, File> getInputFiles() {
		return inputFiles;
	}

	protected final Map<String, File> getOutputFiles() {
		return outputFiles;
	}

	// initializers and helper methods

	private String[] getAvailableInputFileNames() {
		File inputDir = new File(input_dir);
		return inputDir.list();
	}

	private void initializeInputFiles() {
		File[] inputFiles = new File(input_dir).listFiles();
		this.inputFiles = new LinkedHashMap<>();
		for (File inputFile : inputFiles) {
			this.inputFiles.put(inputFile.getName(), inputFile);
		}
	}

	private String[] getAvailableOutputFileNames() {
		File outputDir = new File(output_dir);
		return outputDir.list();
	}

	private void initializeOutputFiles() {
		File[] outputFiles = new File(output_dir).listFiles();
		this.outputFiles = new LinkedHashMap<>();
		for (File outputFile : outputFiles) {
			this.outputFiles.put(outputFile.getName(), outputFile);
		}
	}

	protected final JSONObject getMetaData() {
		JSONObject metaData = new JSONObject();
		metaData.put("migrationName", getMigrationName());
		metaData.put("startedBy", getStartedBy());
		metaData.put("startedTime", this.startedTime);
		metaData.put("createdTime", this.createdTime);
		metaData.put("allowedUsers", this.getAllowedUsers());
		metaData.put("inputFiles", this.getAvailableInputFileNames());
		metaData.put("outputFiles", this.getAvailableOutputFileNames());
		metaData.put("attempts", this.attempts);
		metaData.put("status", this.status.toString());
		return metaData;
	}

	protected final File getOutLogFile() {
		return new File(migration_dir + "out.log");
	}

	protected final void clearInputFiles() {
		this.inputFiles.clear();
	}

	protected final void appendInputFile(String name, File file) {
		File inputFile = new File(input_dir + name);
		if (!isInsideDir(input_dir, inputFile)) {
			LOGGER.log(Level.WARNING, "input file name resolves outside the input directory: {0}", name);
			return;
		}
		file.renameTo(inputFile);
		this.inputFiles.put(name, inputFile);
	}

	private static boolean isInsideDir(String dir, File file) {
		Path base = Paths.get(dir).toAbsolutePath().normalize();
		Path target = file.toPath().toAbsolutePath().normalize();
		return target.startsWith(base) && !target.equals(base);
	}

	protected final boolean isRunning() {
		return this.run;
	}

	protected final boolean isDone() {
		return this.status.equals(MigrationStatus.COMPLETED) || (this.status.equals(MigrationStatus.YET_TO_START));
	}

	protected final Map<String, String> getParams() {
		return params;
	}

	protected final void setParams(Map<String, String> params) {
		this.params = params;
	}

	protected final void clearParams() {
		this.params.clear();
	}
}

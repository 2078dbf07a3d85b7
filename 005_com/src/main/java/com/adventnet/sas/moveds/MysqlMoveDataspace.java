/*
 * Moves a user's dataspace between MySQL clusters in resumable steps, where an integer step id
 * records progress between runs. At the first step it runs an account import/export dump and
 * restore, then records that this step is complete. Later runs start a binlog parser thread that
 * carries source changes into the destination. They wait for the binlog and replication lag to
 * shrink, then write a timestamp marker in the source and poll the destination until that marker
 * appears, with account locking and unlocking between marker rounds. Every wait loop checks for a
 * parser-thread error, so a parser failure stops the run.
 */
package com.adventnet.sas.moveds;

import com.adventnet.sas.ds.QueryProvider;
import com.adventnet.sas.ds.SASThreadLocal;
import com.adventnet.sas.server.GridService;
import com.adventnet.sas.signup.AccountImportExport;
import com.adventnet.sas.util.DBUtil;
import com.zoho.sas.clustermigration.ClusterMigrationUtil;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MysqlMoveDataspace extends AbstractMoveDataspace {

	private static final Logger LOGGER = Logger.getLogger(MysqlMoveDataspace.class.getName());

	/**
	 * Step ids are stored as ints, and getStatus returns null for an unknown id; the delta-sync
	 * path indexes values() by step - 1, so ids must stay 1..4 in declaration order.
	 */
	public enum MysqlMoveDataspaceStep {
		ADDED(1), DUMP_RESTORE_COMPLETED(2), ACCOUNT_REMAP_AND_UNLOCKED(3), FINISHED(4);

		private int id;

		private MysqlMoveDataspaceStep(int id) {
			this.id = id;
		}

		public int getId() {
			return this.id;
		}

		public static MysqlMoveDataspaceStep getStatus(int id) {
			for (MysqlMoveDataspaceStep status : MysqlMoveDataspaceStep.values()) {
				if (status.id == id) {
					return status;
				}
			}
			return null;
		}

	}

	/**
	 * The ADDED step restores only the first user domain id and then just advances the step; it
	 * does not go on into delta sync in the same call.
	 */
	@Override
	protected void invokeMoveDataspace() throws Exception {
		if (step == MysqlMoveDataspaceStep.ADDED.getId()) {
			Long id = userDomainIds.get(0);
			try {
				AccountImportExport.doUserImportExport(id, toCustomerId, false, jobID);
				updateMsgAndStep("Dump restore completed", MysqlMoveDataspaceStep.DUMP_RESTORE_COMPLETED.getId());
			} catch (Exception ex) {
				handleException(ex);
			}
		} else {
			invokeDeltaSyncAccRemap();
		}
	}

	private void invokeDeltaSyncAccRemap() throws NonFatalException {
		try {
			checkTimeZone();
			blRead = new BinlogParser(this);
			blRead.setDaemon(true);
			blRead.start();
			// For example, step 3 gives index 2, which is ACCOUNT_REMAP_AND_UNLOCKED; step 4
			// (FINISHED) matches no case, so only the parser start and stop and the final status
			// update run.
			MysqlMoveDataspaceStep movedsStep = MysqlMoveDataspaceStep.values()[step - 1];
			try {
				switch (movedsStep) {
				case DUMP_RESTORE_COMPLETED:
					// When the first account has no accLockedTime, the binlog-lag, replication and
					// marker waits run before locking; when it has one, locking proceeds directly.
					if (Objects.isNull(idVsInfo.get(userDomainIds.get(0)).opt("accLockedTime"))) {
						checkBinlogLag();
						isReplicationCaughtUp();
						createAndCheckMarker();
					}
					lockAccounts();
					updateMsg("Account Locked");
					unLockAccounts(true);
					updateMsgAndStep("Account unlocked", MysqlMoveDataspaceStep.ACCOUNT_REMAP_AND_UNLOCKED.getId());
					// A second marker round after the unlock checks that changes up to this point
					// reached the destination before the cluster and usage stats are updated.
					createAndCheckMarker();
					updateClusterAndUsageStats();
					updateMsgAndStep("Account unlocked", MysqlMoveDataspaceStep.FINISHED.getId());
					break;
				case ACCOUNT_REMAP_AND_UNLOCKED:
					createAndCheckMarker();
					updateClusterAndUsageStats();
					updateMsgAndStep("Account unlocked", MysqlMoveDataspaceStep.FINISHED.getId());
					break;
				}
			} finally {
				// The parser thread is interrupted here whether the switch completes or throws.
				stopDelaSync();
				LOGGER.info("BinlogParser stopped for jobId (" + jobID + ") , user ids : " + userDomainIds);
			}
			LOGGER.info("Move dataspace completed in saslite for jobId (" + jobID + ") , user ids : " + userDomainIds);
			updateMsgStepAndStatus("Move dataspace completed.", MysqlMoveDataspaceStep.FINISHED.getId(), 6);
		} catch (NonFatalException e) {
			LOGGER.log(Level.SEVERE, "Error while invoking binlog parser for user ids(" + userDomainIds + ").", e);
			// On failure the current step is kept, so a later run resumes from the same switch
			// case.
			updateMsgStepAndStatus(e.getMessage(), step, 8);
		}
	}

	/**
	 * The check compares MySQL's FROM_UNIXTIME of the current millis, which uses the DB session
	 * zone, with the JVM's Timestamp string as a LIKE prefix; a zone offset changes the hour, so
	 * the prefix does not match.
	 */
	private void checkTimeZone() throws NonFatalException {
		Connection srcNodeCon = null;
		try {
			srcNodeCon = ClusterMigrationUtil.getConnection("MYSQL", srcNodeIP, rootPassword);
			long ts = System.currentTimeMillis();
			if (!MoveDataspaceUtil.getResultBoolean(srcNodeCon, "SELECT FROM_UNIXTIME("+ts+"/1000) LIKE '" + new Timestamp(ts) + "%'")) {
				throw new NonFatalException("App server (" + GridService.localAddress + ") and DB server ("+srcNodeIP+") are in different time zone. Please check.");
			}
		} catch(NonFatalException e) {
			throw e;
		} catch (Exception e) {
			String msg = "Error occured while checking time zone for job id: " + jobID + " , for users: " + loginNames + ". Ex : " + e.getMessage();
			LOGGER.log(Level.SEVERE, msg, e);
			throw new NonFatalException(msg, e);
		} finally {
			DBUtil.safeClose(null, null, srcNodeCon);
		}
	}

	/**
	 * Polls every 30 seconds on a fresh connection and returns once both the time-table lag and
	 * Seconds_Behind_Master are at most 10. For example, a lag of 12s with 3s behind master keeps
	 * waiting.
	 */
	private void isReplicationCaughtUp() throws NonFatalException {
		while (true) {
			checkBinlogParser();
			Connection srcNodeCon = null;
			try {
				Integer secsBehindMaster = null;
				srcNodeCon = ClusterMigrationUtil.getConnection("MYSQL", srcNodeIP, rootPassword);
				Map<String, String> slaveStatus = MoveDataspaceUtil.getResultAsMap(QueryProvider.get("com.adventnet.sas.provisioning.cluster.ClusterMonitor.showslavestatus"), srcNodeCon);
				Long lag = Long.parseLong(MoveDataspaceUtil.getResult(QueryProvider.get("com.adventnet.sas.moveds.BinlogParser.fetchTimeTableLag"), 1, srcNodeCon));
				if (Objects.nonNull(slaveStatus.get("SECONDS_BEHIND_MASTER")) && !slaveStatus.get("SECONDS_BEHIND_MASTER").trim().isEmpty()) {
					secsBehindMaster = Integer.parseInt(slaveStatus.get("SECONDS_BEHIND_MASTER"));
				}
				// A null or blank Seconds_Behind_Master, or an IO or SQL thread not reporting
				// "Yes", counts as stopped replication and ends the wait with an error.
				if ("Yes".equalsIgnoreCase(slaveStatus.get("SLAVE_IO_RUNNING")) && "Yes".equalsIgnoreCase(slaveStatus.get("SLAVE_SQL_RUNNING")) && !Objects.isNull(secsBehindMaster)) {
					if (lag <= 10 && Objects.nonNull(secsBehindMaster) && secsBehindMaster <= 10) {
						String msg = "Mysql replication has caughtup. Going to create marker to ensure source cluster to destination cluster replication. ";
						LOGGER.info(msg + "for job id: " + jobID + " , for users: " + loginNames);
						updateMsg(msg);
						break;
					} else {
						String msg = "The " + idVsInfo.get(userDomainIds.get(0)).getString("srcNodeRole") + " ( IP: " + srcNodeIP + ") time table lag is (" + lag + "s) and Seconds behind master is ("+secsBehindMaster+"s). Waiting for the replication lag to be reduced (<=10 secs).!";
						LOGGER.info(msg + "for job id: " + jobID + " , for users: " + loginNames);
						updateMsg(msg);
					}
				} else {
					throw new NonFatalException("The replication is stopped in (" + srcNodeIP + "). Please check.");
				}
			} catch(NonFatalException e) {
				throw e;
			} catch (Exception e) {
				String msg = "Error occured while checking the " + idVsInfo.get(userDomainIds.get(0)).getString("srcNodeRole") + " (IP: " + srcNodeIP + ") replication status for job id: " + jobID + " , for users: " + loginNames + ". Ex : " + e.getMessage();
				LOGGER.log(Level.SEVERE, msg, e);
				throw new NonFatalException(msg, e);
			} finally {
				DBUtil.safeClose(null, null, srcNodeCon);
			}
			sleep(30000);
		}
	}

	/**
	 * Unlike the replication check, one connection is reused across all polls, and any exception,
	 * including a parser error, is rewrapped with context.
	 */
	private void checkBinlogLag() throws NonFatalException {
		Connection srcNodeCon = null;
		try {
			srcNodeCon = ClusterMigrationUtil.getConnection("MYSQL", srcNodeIP, rootPassword);
			while(true) {
				checkBinlogParser();
				String srcBinlogFile = MoveDataspaceUtil.getResult(QueryProvider.get("com.adventnet.sas.moveds.MysqlMoveDataspace.showMasterStatus"), 1, srcNodeCon);
				SASThreadLocal.setThreadLocal(destMasterID, destSchema);
				List<List<String>> res = DBUtil.getResultAsList(QueryProvider.get("com.adventnet.sas.moveds.BinlogParser.selectMoveDsBinlogPosTable", refZacId, jobID), 3);
				// Compares the numeric suffix after "bin." of the source's current binlog file
				// with the file stored for this job in the destination position table. For
				// example, suffixes 120 and 119 differ by 1, so the check passes.
				if ((Long.parseLong(srcBinlogFile.split("bin.")[1]) - Long.parseLong(res.get(0).get(0).split("bin.")[1]) <= 1)) {
					String msg = "Going to check replication.";
					LOGGER.info(msg + "for job id: " + jobID + " , for users: " + loginNames);
					updateMsg(msg);
					break;
				} else {
					// The estimate is (third column of the position row minus the parser's last
					// event timestamp) / 1000. For example, a 90000 ms gap shows 90s.
					String msg = "Source BinlogFile: " + srcBinlogFile + ". Destionation BinlogFile: " + res.get(0).get(0) + " Estimated time to catchup : " + ((Long.parseLong(res.get(0).get(2)) - blRead.getEventTimeStamp()) / 1000) + "s";
					LOGGER.info(msg + "for job id: " + jobID + " , for users: " + loginNames);
					updateMsg(msg);
				}
				sleep(30000);
			}
		} catch(Exception e) {
			String msg = "Error occured while checking the " + idVsInfo.get(userDomainIds.get(0)).getString("srcNodeRole") + " (IP: " + srcNodeIP + ") replication status for job id: " + jobID + " , for users: " + loginNames + ". Ex : " + e.getMessage();
			LOGGER.log(Level.SEVERE, msg, e);
			throw new NonFatalException(msg, e);
		} finally {
			DBUtil.safeClose(null, null, srcNodeCon);
		}
	}

	/**
	 * The marker row is inserted in the source schema only if it is missing; each round then
	 * overwrites it with the current millis, so only the newest value is waited for.
	 */
	private void createAndCheckMarker() throws NonFatalException {
		try {
			SASThreadLocal.setThreadLocal(srcMasterID, srcSchema);
			long marker = System.currentTimeMillis();
			DBUtil.executeUpdate(QueryProvider.get("com.adventnet.sas.moveds.BinlogParser.createMoveDsMarkerTable", refZacId));
			if (!DBUtil.hasResult(QueryProvider.get("com.adventnet.sas.moveds.BinlogParser.isMarkerPresent", refZacId, jobID))) {
				DBUtil.executeUpdate(QueryProvider.get("com.adventnet.sas.moveds.BinlogParser.insertMarkerKey", refZacId, jobID, marker));
			}
			while (true) {
				checkBinlogParser();
				marker = System.currentTimeMillis();
				DBUtil.executeUpdate(QueryProvider.get("com.adventnet.sas.moveds.BinlogParser.updateMarkerKey", refZacId, marker, jobID));
				if (isMarkerReached(marker)) {
					// Resetting the cached flag makes the next marker round look for the
					// destination table again.
					isMarkerTablePresent = false;
					break;
				}
				LOGGER.info("The marker has not yet reached in destination for job id: " + jobID + " , for users: " + loginNames);
				sleep(30000);
			}
		} catch (NonFatalException e) {
			throw e;
		} catch (Exception e) {
			String msg = "Error occured while creating and checking the marker key. Ex : " + e;
			throw new NonFatalException(msg, e);
		}
	}

	/**
	 * Gives each marker value about ten seconds, as ten tries one second apart, and restores the
	 * previous thread-local target afterwards when setThreadLocal returned one.
	 */
	private boolean isMarkerReached(long marker) throws Exception {
		Object obj = null;
		try {
			obj = SASThreadLocal.setThreadLocal(destMasterID, destSchema);
			for (int retry = 1; retry <= 10; retry++) {
				if (isMarkerTablePresent()) {
					if (DBUtil.hasResult(QueryProvider.get("com.adventnet.sas.moveds.BinlogParser.isMarkerPresent", refZacId, jobID) + " AND MKEY = '" + marker + "'")) {
						LOGGER.info("Marker (" + marker + ") has reached in destination schema, for job id : " + jobID);
						updateMsg("Marker has reached in destination schema.");
						return true;
					}
				}
				sleep(1000);
			}
			LOGGER.info("Marker table not yet reached in destination for job id : " + jobID);
			return false;
		} finally {
			if (Objects.nonNull(obj)) {
				SASThreadLocal.setThreadLocal(obj);
			}
		}
	}


	/**
	 * Once the table is seen, the result is cached in the field, so no further SHOW TABLES query
	 * runs until the flag is reset.
	 */
	private boolean isMarkerTablePresent() throws Exception {
		if (!isMarkerTablePresent && DBUtil.hasResult(QueryProvider.get("com.adventnet.sas.util.MigrationUtil.ShowTables", "MoveDsMarker_" + refZacId))) {
			LOGGER.info("The markertable reached for job id: " + jobID);
			return isMarkerTablePresent = true;
		}
		return isMarkerTablePresent;
	}

	/**
	 * On interrupt, a pending parser error is thrown first, ahead of the wrapped interruption.
	 */
	private void sleep(long millis) throws NonFatalException {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			LOGGER.log(Level.SEVERE, "Error occured during thread sleep for job Id ("+jobID+"). Ex : ", e);
			checkBinlogParser();
			throw new NonFatalException(e);
		}
	}

	/**
	 * The exception is set by the parser thread, and blRead must already have been started.
	 */
	private void checkBinlogParser() throws NonFatalException {
		if (Objects.nonNull(blRead.getBinlogParserException())) {
			throw new NonFatalException(blRead.getBinlogParserException());
		}
	}

	/**
	 * The interrupt only asks the parser thread to stop; the thread is not joined here.
	 */
	protected void stopDelaSync() {
		blRead.interrupt();
	}

}

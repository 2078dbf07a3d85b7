/*
 * Records migration messages two ways. Each message is written raw to the migration's out logger
 * and kept, HTML-encoded, in an in-memory list. getLogs joins that list with br tags.
 */
package com.zoho.accounts.internal.migration;

import com.adventnet.iam.xss.IAMEncoder;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class MigrationLogger {
	private static final Logger LOGGER = Logger.getLogger(Migration.class.getName());
	private Migration migration = null;
	private List<String> logMessages = null;
	private static final int LOG_MESSAGES_LIMIT = 1000;
	
	public MigrationLogger(Migration migration) {
		this.migration = migration;
		logMessages = new LinkedList<>();
	}
	
	protected final void log(String message) {
		try {
			logMessages.add(IAMEncoder.encodeHTML(message));
			migration.getOutLogger().write(message+"\n");
			// Trimming runs after the add, so the list briefly holds 1001 entries and then drops
			// the oldest to keep the latest 1000.
			if(logMessages.size() > LOG_MESSAGES_LIMIT) {
				logMessages.remove(0);
			}
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "can't write to out logger", e);
		}
	}
	
	protected final void clearLogs() {
		logMessages.clear();
	}
	
	protected final String getLogs() {
		return String.join("<br>", logMessages);
	}
}

package com.zoho.accounts.ediscovery.agent.dcmigration;

import com.zoho.accounts.ediscovery.common.EDiscoveryException;

import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Default Import Scheduler Migrator based on {@link DefaultDCImporter}
 *
 */
public class DefaultSchedulerMigrator extends SchedulerMigrator {
	private static final Logger LOGGER = Logger.getLogger(DefaultSchedulerMigrator.class.getName());
	private DefaultDCImporter importer;
	
	/**
	 * Also sets the exported time zone from the importer's meta. Call this before importJobs,
	 * which rejects a migrator without an importer.
	 */
	public void setDefaultImporter(DefaultDCImporter importer) {
		this.importer = importer;
		
		TimeZone srcTimeZone = importer.getExportedTimeZoneFromMeta();
		setExportedTimeZone(srcTimeZone);
	}
	
	@Override
	public void importJobs(JSONObject jsonData) throws Exception {
		if (importer == null) {
			throw new EDiscoveryException("Importer Instance is not initialized");
		}
		super.importJobs(jsonData);
	}
	
	/**
	 * Returns NEW Scheduler JOB ID for the OLD Job ID<br><br>
	 * This implementation tries to fetch the new job-id mapped to the old job-id from the importer and falls back to the default implementation when none is found. <br>
	 * Also it updates the {@link #getJobIDMapping()} with the fetched ID
	 *
	 * @param oldJobID
	 * @param jobData
	 * @throws Exception
	 */
	@Override
	public long getNewJobID(long oldJobID, JSONObject jobData) throws Exception {
		// 0 stands for "not found"; any result below 1 falls back to the superclass ID.
		long newJobID = 0;

		String newID = importer.getEquivalentIDForOldID(null, null, oldJobID);
		try {
			// A null or non-numeric ID throws NumberFormatException. It is logged and treated as
			// not found.
			newJobID = Long.parseLong(newID);
		} catch (NumberFormatException e) {
			LOGGER.log(Level.WARNING, "Exception while fetching new job-id for job-id : {0}", oldJobID);
		}

		if (newJobID < 1) {
			newJobID = super.getNewJobID(oldJobID, jobData);
		}
		// The mapping is recorded whether the ID came from the importer or from the fallback.
		getJobIDMapping().put(oldJobID, newJobID);
		return newJobID;
	}

    /**
     * @param importer DefaultDCImporter whose Scheduler JOB IDs are to be processed
     * @return DefaultSchedulerMigrator
     * @throws IllegalAccessException 
     * @throws InstantiationException 
     */
    public static DefaultSchedulerMigrator getInstance(DefaultDCImporter importer) throws InstantiationException, IllegalAccessException {
    	// The cast needs SchedulerMigrator.getInstance to return a DefaultSchedulerMigrator;
    	// otherwise it throws ClassCastException.
    	DefaultSchedulerMigrator migrator = (DefaultSchedulerMigrator) SchedulerMigrator.getInstance();
		migrator.setDefaultImporter(importer);
		return migrator;
	}
    
    /**
     * @return the importer used by this migrator
     */
    public DefaultDCImporter getImporter() {
		return importer;
	}
}

package com.zoho.accounts.ediscovery.agent.dcmigration;

import com.zoho.accounts.ediscovery.common.EDiscoveryException;

import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Imports the scheduler jobs received from export, converting the job IDs
 * through the data importer.
 * 
 * 
 */
public class DefaultSchedulerMigrator extends SchedulerMigrator {
    private static final Logger LOGGER = Logger.getLogger(DefaultSchedulerMigrator.class.getName());

    // For converter function
    private DefaultDCImporter importer;

    /**
     * Setting the importer also loads the exported time zone from its meta, so this must run
     * before jobs are imported.
     */
    public void setDefaultImporter(DefaultDCImporter importer) {
        this.importer = importer;
        TimeZone srcTimeZone = this.importer.getExportedTimeZoneFromMeta();
        setExportedTimeZone(srcTimeZone);
    }

    @Override
    public void importJobs(JSONObject jsonData) throws Exception {
        // getNewJobID dereferences the importer, so importing without one is rejected up front.
        if (importer == null) {
            throw new EDiscoveryException("Importer Instance is not initialized");
        }
        super.importJobs(jsonData);
    }

    /**
     * Returns the new JOB ID for the job ID provided from export side. Falls
     * back to the scheduler migrator when the importer has no valid equivalent ID.
     * 
     * @param oldJobID
     * @param jobData
     * @throws Exception
     */
    @Override
    public long getNewJobID(long oldJobID, JSONObject jobData) throws Exception {

        // A non-numeric equivalent ID is logged and leaves this at 0. That, or any value below 1,
        // falls back to the parent's ID. The result is always recorded in the job ID mapping.
        long newJobID=0;
        String newID=importer.getEquivalentIDForOldID(null, null, oldJobID);
        try {
            newJobID=Long.parseLong(newID);
        }catch (NumberFormatException e) {
            LOGGER.log(Level.WARNING,"Exception while fetching new job-id for job-id : {0}",oldJobID);
        }
        if(newJobID<1) {
            newJobID=super.getNewJobID(oldJobID, jobData);
        }
        //---saving job-id mapping in schedulermigrator
        getJobIDMapping().put(oldJobID, newJobID);
        return newJobID;
    }

    public static DefaultSchedulerMigrator getInstance(DefaultDCImporter importer) throws InstantiationException, IllegalAccessException {
        // The cast requires the parent factory to produce a DefaultSchedulerMigrator.
        DefaultSchedulerMigrator migrator = (DefaultSchedulerMigrator) SchedulerMigrator.getInstance();
        migrator.setDefaultImporter(importer);
        return migrator;
    }
}

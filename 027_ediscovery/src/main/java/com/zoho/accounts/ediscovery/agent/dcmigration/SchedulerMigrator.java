/*
 * Moves scheduler jobs and the repetitions they use from one data centre to another as JSON, and
 * later re-enables the imported jobs. On export, exportJobs walks each configured thread pool,
 * turns the exportable jobs into JSON and adds only those non-common repetitions that the exported
 * jobs name. On import, importJobs recreates the repetitions first and then the jobs, with new IDs
 * and shifted execution times, and records an old-to-new ID map and the jobs that were already
 * disabled in the source. enableImportedJobs reads those two records back so that jobs disabled
 * only for the import are switched on again. The static methods pick the subclass set through
 * setImplementationClass and read or write the request files.
 */
package com.zoho.accounts.ediscovery.agent.dcmigration;

import com.zoho.accounts.ediscovery.agent.EDiscoveryJob;
import com.zoho.accounts.ediscovery.agent.EDiscoveryRequest;
import com.zoho.accounts.ediscovery.common.EDUtil;
import com.zoho.accounts.ediscovery.common.EDiscoveryException;
import com.zoho.scheduler.CalendarRepetition;
import com.zoho.scheduler.Job;
import com.zoho.scheduler.JobScheduler;
import com.zoho.scheduler.OneTimeJob;
import com.zoho.scheduler.PeriodicRepetition;
import com.zoho.scheduler.Repetition;
import com.zoho.scheduler.RepetitionManager;
import com.zoho.scheduler.RepetitiveJob;
import com.zoho.scheduler.Rescheduler;
import com.zoho.scheduler.SGSchedulePopulator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchedulerMigrator {

    private static final Logger LOGGER = Logger.getLogger(SchedulerMigrator.class.getName());

    /**
     * Subclass that getInstance creates by reflection. It must have an accessible no-argument
     * constructor, because getInstance calls newInstance on it.
     */
    private static Class<? extends SchedulerMigrator> implClassName = DefaultSchedulerMigrator.class;

    /**
     * Names of the files written to or read from the request: the exported jobs, the old-to-new
     * job ID map, and the new IDs of jobs that were disabled in the source.
     */
    public static final String SCHEDULER_JOBS_FILE = "scheduler_jobs.json";
    public static final String SCHEDULER_JOB_ID_MAPPING_FILE = "scheduler_jobs_id_mapping.json";
    public static final String SCHEDULER_JOBS_INACTIVE_IN_SOURCE_FILE = "scheduler_jobs_src_inactive.json";

    /**
     * Per-thread-pool JSON holds two arrays under these keys: the jobs and the non-common
     * repetitions they reference.
     */
    public static final String JOBS = "jobs";
    public static final String NON_COMMON_REPETITIONS = "non-common-repetitions";

    public static final String JOB_ID = "JOB_ID";
    public static final String CLASS_NAME = "CLASS_NAME";
    public static final String ADMIN_STATUS = "ADMIN_STATUS";
    public static final String AUDIT_FLAG = "AUDIT_FLAG";
    public static final String SCHEDULED_TIME = "SCHEDULED_TIME";
    public static final String TRANSACTION_TIME = "TRANSACTION_TIME";

    public static final String SCHEDULE_NAME = "SCHEDULE_NAME";
    public static final String RETRY_SCHEDULE_NAME = "RETRY_SCHEDULE_NAME";

    public static final String START_DATE = "START_DATE";
    public static final String END_DATE = "END_DATE";
    public static final String PERIODICITY = "PERIODICITY";
    public static final String RESCHEDULE_POLICY = "RESCHEDULE_POLICY";
    public static final String IS_OTJ = "IS_OTJ";
    public static final String IS_COMMON = "IS_COMMON";

    public static final String JOB_TYPE = "JOB_TYPE";
    public static final String PERIODIC = "PERIODIC";
    public static final String CALENDAR = "CALENDAR";

    /**
     * Short keys for calendar repetition fields. They are written by repetitionToJson and read
     * back by jsonToRepetition, so both sides must keep using the same strings.
     */
    public static final String TIME_ZONE = "T_Z";
    public static final String REPEAT_TYPE = "REPEAT_TYPE";
    public static final String SKIP_FREQUENCY = "SKIP_FREQ";
    public static final String WEEK_OF_YEAR = "W_O_Y";
    public static final String WEEK_OF_MONTH = "W_O_M";
    public static final String DAYS_OF_WEEK = "D_O_W";
    public static final String FIRST_DAY_OF_WEEK = "F_D_O_W";
    public static final String DATES = "DATES";
    public static final String MONTHS = "MONTHS";
    public static final String IS_REVERSE = "IS_REVERSE";
    public static final String RUN_ONCE = "RUN_ONCE";

    public static void setImplementationClass(String migratorClassName) throws ClassNotFoundException
    {
        // The cast is unchecked, so a name that resolves to a class outside this hierarchy is not
        // rejected at this point.
        implClassName = (Class<? extends SchedulerMigrator>) Class.forName(migratorClassName);
    }

    public static SchedulerMigrator getInstance() throws InstantiationException, IllegalAccessException
    {
        return implClassName.newInstance();
    }

    /**
     * Method to get SchedulerMigrator instance used for importing jobs
     * @throws java.lang.InstantiationException
     * @throws java.lang.IllegalAccessException
     */
    private static SchedulerMigrator getInstanceForImport(DefaultDCImporter importer) throws InstantiationException, IllegalAccessException
    {
        SchedulerMigrator migrator;
        // When the configured class is DefaultSchedulerMigrator or one of its subclasses, the
        // importer is passed to DefaultSchedulerMigrator.getInstance. Any other class gets a plain
        // reflective instance, and the importer is not used.
        if(DefaultSchedulerMigrator.class.isAssignableFrom(implClassName))
        {
            migrator = DefaultSchedulerMigrator.getInstance(importer);
        }
        else
        {
            migrator = getInstance();
        }
        return migrator;
    }

    /**
     * Thread pools to export, and the pools that enableJobsDisabledOnImport walks. It is static
     * and shared by every instance, and it starts empty, in which case the static exportJobs
     * writes no file.
     */
    public static Set<String> threadPools = Collections.emptySet();

    public static void setThreadPools(Set<String> threadPoolNames)
    {
        threadPools = threadPoolNames;
    }

    public static Set<String> getThreadPools()
    {
        return threadPools;
    }

    /**
     * How far ahead of now a past or too-near execution time is pushed on import. It starts at 24
     * hours and is applied by getNewExecutionTime to every job that jsonToJob rebuilds, not only
     * to one-time jobs.
     */
    protected static long expiredOneTimeJobOffsetMillis = TimeUnit.HOURS.toMillis(24);
    public static void setExpiredOneTimeJobOffsetMillis(long offsetMillis)
    {
        expiredOneTimeJobOffsetMillis = offsetMillis;
    }

    /**
     * Maps each source job ID to the ID it gets in the destination. It is filled by jsonToJob
     * during import, or by populateJobIdMapping from the saved file before jobs are enabled.
     */
    private Map<Long, Long> jobIDMapping = new HashMap<>();
    /**
     * Thread pool name mapped to the new IDs of jobs that were already disabled in the source. It
     * is filled only when disableJobsOnImport returns true.
     */
    private Map<String, List<Long>> jobsAlreadyDisabledInSource = new HashMap<>();

    public Map<Long,Long> getJobIDMapping()
    {
        return jobIDMapping;
    }

    public Map<String, List<Long>> getJobsAlreadyDisabledInSource()
    {
        return jobsAlreadyDisabledInSource;
    }

    /**
     * Starts as the JVM default zone. Setting it to null makes getNewExecutionTime skip the
     * time-zone conversion.
     */
    protected TimeZone exportedTimeZone = TimeZone.getDefault();

    /**
     * Method to set exported timezone, this is needed to adjust the execution time of the imported jobs
     * @param timeZone
     */
    public void setExportedTimeZone(TimeZone timeZone)
    {
        exportedTimeZone = timeZone;
    }

    public JSONObject exportJobs() throws Exception
    {
        /*
         * Get the thread pool names, based on which export of jobs will be performed.
         */
        Set<String> threadPools = getThreadPools();

        return getAllJobsOfUser(threadPools);
    }

    private static final String EDISCOVERY_JOB_CLASS = EDiscoveryJob.class.getName();

    /**
     * Leaves out jobs whose class is EDiscoveryJob, so this agent's own jobs are not carried over.
     * Subclasses can override this to filter jobs further.
     */
    protected boolean validateJobForExport(Job job)
    {
        return ! EDISCOVERY_JOB_CLASS.equals(job.getClassName());
    }

    public JSONObject getAllJobsOfUser(Set<String> threadPools) throws Exception
    {
        JSONObject allJobs = new JSONObject();
        // Each pool is handled on its own. A pool with no exportable jobs gets no entry at all in
        // the result, so the import never sees it.
        for(String threadPool : threadPools)
        {
            List<Job> jobs = getAllUserJobs(threadPool);

            JSONArray jobsArr = new JSONArray();
            Set<String> repetitionWithJobs = new HashSet<>();
            for(Job job : jobs)
            {
                if(validateJobForExport(job))
                {
                    JSONObject jobJson = jobToJson(job);
                    // Collects the repetition and retry-repetition names used by the exported
                    // repetitive jobs, so that only those repetitions are exported. Names that
                    // fail EDUtil.isValid are ignored.
                    if(job instanceof RepetitiveJob)
                    {
                        RepetitiveJob repJob = (RepetitiveJob)job;
                        String repName = repJob.getRepetition();
                        String retryRepName = repJob.getRetryRepetition();
                        if(EDUtil.isValid(repName)) repetitionWithJobs.add(repName);
                        if(EDUtil.isValid(retryRepName)) repetitionWithJobs.add(retryRepName);
                    }
                    jobsArr.put(jobJson);
                }
            }

            if(jobsArr.length() == 0)
            {
                LOGGER.log(Level.INFO, "@@@DCM_EXPORT : No Jobs to Exported for threadpool : {0} ", new Object[]{threadPool});
                continue;
            }

            // Can be null when the pool has no repetitions. In that case org.json drops the key,
            // and the import reads it back with optJSONArray as null.
            JSONArray repsArr = exportNonCommonRepetition(threadPool, repetitionWithJobs);
            JSONObject data = new JSONObject().put(JOBS, jobsArr).put(NON_COMMON_REPETITIONS, repsArr);

            allJobs.put(threadPool, data);

            LOGGER.log(Level.INFO, "@@@DCM_EXPORT : {0} Jobs Exported for threadpool : {1} ",new Object[]{jobsArr.length(), threadPool});
        }

        LOGGER.log(Level.FINE, "@@@DCM_EXPORT : Exported Jobs Details : {0}", new Object[]{allJobs.toString(1)});

        return allJobs;
    }


    /**
     * Returns null when the pool has no user repetitions at all. Otherwise it returns the
     * repetitions that are not common and whose name is in repetitionsToExport; this array can be
     * empty.
     */
    public JSONArray exportNonCommonRepetition(String threadPool, Set<String> repetitionsToExport) throws Exception
    {
        List<Repetition> userReps = getAllUserRepetitions(threadPool);
        if(userReps.isEmpty())
        {
            return null;
        }
        
        JSONArray reps = new JSONArray();
        for(Repetition userRep : userReps)
        {
            // Common repetitions are skipped because importNonCommonRepetition does not recreate
            // them.
            if(userRep.getIsCommon())
            {
                continue;
            }

            String repName = userRep.getRepetitionName();
            if(repetitionsToExport.contains(repName))
            {
                JSONObject repJson = repetitionToJson(userRep);
                reps.put(repJson);
            }
        }

        return reps;
    }
    public List<Job> getAllUserJobs(String threadPool) throws Exception
    {
        try
        {
            // Every scheduler call in this class is followed by sleep, a 100 ms pause, so that
            // large migrations make their calls at a steady pace.
            List<Job> jobs = SGSchedulePopulator.fetchJobsForCurrentUser(threadPool);
            sleep();
            return jobs;
        }
        catch(Exception ex)
        {
            // String.valueOf turns a null message into "null", so the contains check below cannot
            // throw. Only the "No jobs were present" message means an empty pool; any other
            // failure is logged and rethrown.
            String error = String.valueOf(ex.getMessage());
            if(error.contains("No jobs were present"))
            {
                LOGGER.log(Level.INFO, "@@@DCM_EXPORT No jobs were present for threadpool {0}", new Object[]{threadPool});
                return Collections.emptyList();
            }
            else
            {
                LOGGER.log(Level.SEVERE, "@@@DCM_EXPORT Exception while getting all Jobs for {0}", new Object[]{threadPool});
                throw ex;
            }
        }
    }
    public List<Repetition> getAllUserRepetitions(String threadPool) throws Exception
    {
        try
        {
            List<Repetition> reps = SGSchedulePopulator.fetchRepetitionsForCurrentUser(threadPool);
            sleep();
            return reps;
        }
        catch(Exception ex)
        {
            String error = String.valueOf(ex.getMessage());
            // Same pattern as getAllUserJobs: the "No repetitions found for user" message becomes
            // an empty list, and any other exception is rethrown.
            if(error.contains("No repetitions found for user"))
            {
                LOGGER.log(Level.INFO, "@@@DCM_EXPORT No Repetitions were present for threadpool {0}", new Object[]{threadPool});
                return Collections.emptyList();
            }
            else
            {
                LOGGER.log(Level.SEVERE, "@@@DCM_EXPORT Exception while getting all Repetitions for {0}", new Object[]{threadPool});
                throw ex;
            }
        }
    }

    /**
     * Serialises the fields that jsonToJob reads back. One-time jobs are marked with IS_OTJ, and
     * repetitive jobs carry SCHEDULE_NAME instead. A null retry repetition makes org.json drop
     * that key, which is why jsonToJob checks has() before reading it.
     */
    public static JSONObject jobToJson(Job job)
    {
        JSONObject jobJson = new JSONObject()
            .put(JOB_ID, job.getJobID())
            .put(CLASS_NAME, job.getClassName())
            .put(ADMIN_STATUS, job.getAdminStatus())
            .put(AUDIT_FLAG, job.getAuditFlag())
            .put(SCHEDULED_TIME, job.getTimeOfExecution())
            .put(TRANSACTION_TIME, job.getTransactionTimeout())
            .put(RETRY_SCHEDULE_NAME, job.getRetryRepetition());

        if(job instanceof RepetitiveJob)
        {
            RepetitiveJob rJob = (RepetitiveJob)job;
            String repName = rJob.getRepetition();
            jobJson.put(SCHEDULE_NAME, repName);
        }
        else
        {
            jobJson.put(IS_OTJ, true);
        }
        
        return jobJson;
    }

    public static JSONObject repetitionToJson(Repetition repetition) throws Exception
    {
        JSONObject repJons = new JSONObject()
            .put(IS_COMMON, repetition.getIsCommon())
            .put(SCHEDULE_NAME, repetition.getRepetitionName());
        
        // For a calendar repetition, jsonToRepetition later uses only the time of day from this
        // first schedule time. For example, a first run at 09:30:00 becomes an execution time of
        // 9, 30, 0.
        long exeTime = Rescheduler.getFirstScheduleTime(repetition);
        repJons.put(SCHEDULED_TIME, exeTime);
        
        if(repetition instanceof PeriodicRepetition)
        {
            PeriodicRepetition perRep = (PeriodicRepetition)repetition;
            // The reschedule policy enum is stored as it is. Its name is what jsonToRepetition
            // passes to ReschedulePolicy.valueOf on import.
            repJons.put(JOB_TYPE, PERIODIC)
                .put(START_DATE, perRep.getStartDate())
                .put(END_DATE, perRep.getEndDate())
                .put(PERIODICITY, perRep.getPeriodicity())
                .put(RESCHEDULE_POLICY, perRep.getReschedulePolicy());
        }
        else if(repetition instanceof CalendarRepetition)
        {
            CalendarRepetition calRep = (CalendarRepetition) repetition;
            CalendarRepetition.RepetitionType repTyp = calRep.getRepetitionType();

            repJons.put(DAYS_OF_WEEK, calRep.getDaysOfWeek());
            repJons.put(WEEK_OF_MONTH, calRep.getWeeksOfMonth());
            repJons.put(JOB_TYPE, CALENDAR)
                .put(REPEAT_TYPE, repTyp)
                .put(SKIP_FREQUENCY, calRep.getSkipFrequency())
                .put(TIME_ZONE, calRep.getTimeZone().getID())
                .put(FIRST_DAY_OF_WEEK, calRep.getFirstDayOfWeekValue())
                .put(WEEK_OF_YEAR, calRep.getWeeksOfYear())
                .put(DATES, calRep.getDates())
                .put(MONTHS, calRep.getMonths())
                .put(IS_REVERSE, calRep.isDatesInReverseOrder())
                .put(RUN_ONCE, calRep.isRunOnceAtleastSet());
        }
        return repJons;
    }

    /**
     * Any exception from the lookup is logged at FINE and treated as "not present". Such a
     * repetition is then added during import.
     */
    public static boolean checkIfRepetitionExists(String threadPool, String repetitionName) throws Exception
    {
        RepetitionManager repManager = RepetitionManager.getInstance(threadPool);
        try
        {
            return repManager.getRepetition(repetitionName) != null;
        }
        catch(Exception e)
        {
            LOGGER.log(Level.FINE, "@@@DCM_IMPORT Exception when checking if repetition exists : " + repetitionName, e);
        }
        return false;
    }

    /**
     * Every job rebuilt by the last importJobs call, in the order read. It is filled before
     * existing jobs are filtered out, so it can include jobs that were never submitted. It is null
     * until importJobs runs.
     */
    private List<Job> allImportedJobs = null;

    public List<Job> getAllImportedJobs()
    {
        return allImportedJobs;
    }

    /**
     * This method imports all jobs of all threadpools into the destination.
     * @param jsonData The JSONObject which contains the details of scheduler exported from source
     * @throws Exception If any exception occured while importing the jobs
     */
    public void importJobs(JSONObject jsonData) throws Exception
    {
        // Reset on each call, so only the jobs of the latest import are returned.
        allImportedJobs = new ArrayList<>();
        for(String threadPool : jsonData.keySet())
        {
            JSONObject allJobsData = jsonData.getJSONObject(threadPool);
            JSONArray nonCommonReps = allJobsData.optJSONArray(NON_COMMON_REPETITIONS);
            JSONArray jobsJson = allJobsData.getJSONArray(JOBS);

            LOGGER.log(Level.INFO, "@@@DCM_IMPORT Adding Scheduler Jobs for threadpool : {0}. Jobs Count: {1} , Non-Common Repetitions: {2}", new Object[]{threadPool, jobsJson.length(), nonCommonReps != null ? nonCommonReps.length() : 0});

            // The pool name is resolved before anything is written, so a missing pool fails before
            // its repetitions or jobs are added.
            String newThreadPool = checkAndGetThreadPoolName(threadPool);
            // Repetitions go in before the jobs, so that the names set on repetitive jobs by
            // jsonToJob already exist when the jobs are submitted.
            importNonCommonRepetition(newThreadPool, nonCommonReps);
            importJobs(newThreadPool, jobsJson);
        }
    }

    /**
     * Method to validate if a threadpool exists in the destination, if not specified must give a valid ThreadPool,
     * by default if the destination has the same threadpool name then no changes will requied.
     * @param threadPool The threadpool to validate
     * @return A valid threadPool name
     * @throws Exception 
     */
    protected String checkAndGetThreadPoolName(String threadPool) throws Exception 
    {
        try
        {
            // Used only as an existence check: the returned scheduler is discarded, and any
            // exception is taken to mean the pool is missing.
            JobScheduler.getInstance(threadPool);
            return threadPool;
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, null, e);
            throw new EDiscoveryException("ThreadPool ["+threadPool+"] does not exists. Please add the threadpool or return a valid threadpool by overriding checkAndGetThreadPoolName(String)");
        }
    }

    public void importNonCommonRepetition(String threadPool, JSONArray repArr) throws Exception
    {
        if(repArr == null)
        {
            return;
        }
        
        RepetitionManager repManager = RepetitionManager.getInstance(threadPool);
        for(int i=0; i<repArr.length(); i++)
        {
            JSONObject repJson = repArr.getJSONObject(i);
            Repetition repetition = jsonToRepetition(repJson);
            // Only non-common repetitions are added. A name that already exists in the destination
            // is left untouched and not overwritten.
            if(! repetition.getIsCommon())
            {
                String repetitionName = repetition.getRepetitionName();
                if(checkIfRepetitionExists(threadPool, repetitionName))
                {
                    LOGGER.log(Level.INFO, "@@@DCM_IMPORT Skipped adding repetition [{0}] as it already exists", repetitionName);
                }
                else
                {
                    LOGGER.log(Level.FINE, "@@@DCM_IMPORT Adding repetition \n [{0}] ", repJson.toString(1));
                    if(repetition instanceof PeriodicRepetition)
                    {
                        repManager.addPeriodic((PeriodicRepetition)repetition);
                    }
                    else
                    {
                        repManager.addCalendar((CalendarRepetition)repetition);
                    }
                }
                // The pause happens after every non-common entry, including the ones skipped
                // because they already exist.
                sleep();
            }
        }
    }

    /**
     * Builds all jobs first: IDs are remapped, admin status is adjusted and the subclass hook
     * runs. It then drops IDs the destination already has and submits one-time jobs before
     * repetitive ones. If a submission fails, every job in that group is deleted by ID, including
     * batches already accepted, and the exception is rethrown. A failure with the repetitive jobs
     * does not remove the one-time jobs that were already submitted.
     */
    public void importJobs(String threadPool, JSONArray jobsJson) throws Exception
    {
        List<OneTimeJob> oneTimeJobs = new ArrayList<>();
        List<RepetitiveJob> repetitiveJobs = new ArrayList<>();
        
        for(Object obj : jobsJson)
        {
            JSONObject jobData = (JSONObject) obj;
            Job job = jsonToJob(jobData);

            // A job is reported as one-time only when it is a OneTimeJob. jsonToJob builds a
            // RepetitiveJob whenever IS_OTJ is absent.
            boolean isOTJ = false;
            if(job instanceof OneTimeJob)
            {
                oneTimeJobs.add((OneTimeJob)job);
                isOTJ = true;
            }
            else if(job instanceof RepetitiveJob)
            {
                repetitiveJobs.add((RepetitiveJob)job);
            }
            handleJobAdminStatusOnImport(threadPool, job, isOTJ);
            processJobsBeforeImport(job, isOTJ);
            allImportedJobs.add(job);
        }
        
        // The destination is read only after all conversions, so the existing-ID check uses the
        // new IDs produced by getNewJobID.
        initExistingJobIDs(threadPool);
        removeExistingJobsBeforeImport(oneTimeJobs);
        removeExistingJobsBeforeImport(repetitiveJobs);

        try
        {
            submitOneTimeJobs(threadPool, oneTimeJobs);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "@@@DCM_IMPORT Exception while adding OneTime Jobs", e);
            deleteJobs(threadPool, oneTimeJobs);
            throw e;
        }
        try
        {
            submitRepetitiveJobs(threadPool, repetitiveJobs);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "@@@DCM_IMPORT Exception while adding Repetitive Jobs", e);
            deleteJobs(threadPool, repetitiveJobs);
            throw e;
        }
    }

    /**
     * New IDs already present in the destination pool. It is reloaded per pool by
     * initExistingJobIDs and stays null before the first import.
     */
    private Set<Long> existingJobIDs;

    /**
     * Collects the IDs of the jobs already present in the destination threadpool,
     * so that those jobs are skipped while importing.
     * @throws Exception
     */
    private void initExistingJobIDs(String threadPool) throws Exception
    {
        existingJobIDs = getAllUserJobs(threadPool).stream().map(Job::getJobID).collect(Collectors.toSet());
        if(!existingJobIDs.isEmpty())
        {
            LOGGER.log(Level.INFO, "@@@DCM_IMPORT Skipping the existing jos from import, {0}", existingJobIDs);
        }
    }

    /**
     * Method to handle job admin status.
     * Set Admin status to disabled if {@link #disableJobsOnImport()} is set,
     * recording the jobs which were already disabled in source.
     * @param threadPool
     * @param job
     * @param isOneTimeJob
     */
    protected void handleJobAdminStatusOnImport(String threadPool, Job job, boolean isOneTimeJob)
    {
        // The job already carries its new ID here, so the recorded IDs are destination IDs. This
        // is what lets enableJobsDisabledOnImport compare them directly with the jobs it fetches.
        if(disableJobsOnImport())
        {
            if(! job.getAdminStatus())
            {
                getJobsAlreadyDisabledInSource().computeIfAbsent(threadPool, e-> new ArrayList<>()).add(job.getJobID());
            }
            // Every job is disabled, including ones that were enabled in the source. The list
            // above is what lets them be told apart later.
            job.setAdminStatus(false);
        }
    }

    /**
     * Override this method to disable jobs on import.
     * Each jobs will be set adminstatus as its value in source once the imported jobs are enabled.
     */
    protected boolean disableJobsOnImport()
    {
        return false;
    }

    public void enableJobsDisabledOnImport(JSONObject allSrcDisabledJobs) throws Exception
    {
        // Only jobs whose ID appears as a new ID in the mapping are touched. For that reason,
        // populateJobIdMapping or an import must have filled jobIDMapping first.
        Set<Long> newJobIds = new HashSet<>(getJobIDMapping().values());
        // Walks the static thread pool set, not the pools named in the file. A pool missing from
        // the file yields an empty disabled set, so all of its imported disabled jobs are enabled.
        for(String threadPool : getThreadPools())
        {
            threadPool = checkAndGetThreadPoolName(threadPool);
            Set<Long> srcDisabledjobIDs = jsonArrayToSet(allSrcDisabledJobs.optJSONArray(threadPool));
            List<Job> allJobs = getAllUserJobs(threadPool);

            List<OneTimeJob> oneTimeJobs = new ArrayList<>();
            List<RepetitiveJob> repetitiveJobs = new ArrayList<>();

            for(Job job : allJobs)
            {
                //update only imported jobs
                if(newJobIds.contains(job.getJobID()))
                {
                    // A job is enabled only if it is disabled now and was not disabled in the
                    // source. Example: new IDs 11 and 12 are both disabled and the file lists 12,
                    // so only 11 is set active and updated.
                    if(!job.getAdminStatus() && ! srcDisabledjobIDs.contains(job.getJobID()))
                    {
                        job.setAdminStatus(true);
                        if(job instanceof OneTimeJob)
                        {
                            oneTimeJobs.add((OneTimeJob)job);
                        }
                        else if(job instanceof RepetitiveJob)
                        {
                            repetitiveJobs.add((RepetitiveJob)job);
                        }
                    }
                }
            }
            updateOneTimeJobs(threadPool, oneTimeJobs);
            updateRepetitiveJobs(threadPool, repetitiveJobs);
        }
    }

    /**
     * Method to process job before import, all the required changes for the job can be done here.
     * @param job
     * @param isOneTimeJob
     */
    protected void processJobsBeforeImport(Job job, boolean isOneTimeJob)
    {

    }

    /**
     * Removes from the given list every job whose ID is in existingJobIDs. It does nothing when
     * that set is null or empty.
     */
    protected void removeExistingJobsBeforeImport(List<? extends Job> jobs)
    {
        if(! (existingJobIDs == null || existingJobIDs.isEmpty()))
        {
            jobs.removeIf(e-> existingJobIDs.contains(e.getJobID()));
        }
    }

    public static Repetition jsonToRepetition(JSONObject repJson)
    {
        String repName = repJson.getString(SCHEDULE_NAME);
        String type = repJson.getString(JOB_TYPE);
        Repetition repetition;
        if(PERIODIC.equals(type))
        {
            PeriodicRepetition perRep = new PeriodicRepetition(repName);
            repetition = perRep;

            // optLong returns 0 for a missing key, and only positive dates are applied. A missing
            // date therefore leaves the repetition's own default in place.
            long startDate = repJson.optLong(START_DATE);
            long endDate = repJson.optLong(END_DATE);

            if(startDate > 0) perRep.setStartDate(startDate);
            if(endDate > 0) perRep.setEndDate(endDate);

            perRep.setPeriodicity(repJson.getInt(PERIODICITY));

            String rePolicyStr = repJson.getString(RESCHEDULE_POLICY);
            perRep.setReschedulePolicy(PeriodicRepetition.ReschedulePolicy.valueOf(rePolicyStr));
        }
        else
        {
            CalendarRepetition calRep = new CalendarRepetition(repName);
            repetition = calRep;

            String rTypeStr = repJson.getString(REPEAT_TYPE);
            CalendarRepetition.RepetitionType repType = CalendarRepetition.RepetitionType.valueOf(rTypeStr);
            calRep.setRepetitionType(repType);

            // A skip frequency of 0 is applied, because only the -1 default is skipped. First day
            // of week, by contrast, must be positive to be applied.
            int skipFreq = repJson.optInt(SKIP_FREQUENCY, -1);
            if(skipFreq > -1) calRep.setSkipFrequency(skipFreq);

            String timeZone = repJson.getString(TIME_ZONE);
            calRep.setTimeZone(timeZone);

            int fdow = repJson.optInt(FIRST_DAY_OF_WEEK, -1);
            if(fdow > 0) calRep.setFirstDayOfWeek(fdow);

            int[] woy = jsonToIntArray(repJson.optJSONArray(WEEK_OF_YEAR));
            if (woy != null) calRep.setWeeksOfYear(woy);

            int[] wom = jsonToIntArray(repJson.optJSONArray(WEEK_OF_MONTH));
            if (wom != null) calRep.setWeeksOfMonth(wom);

            int[] dow = jsonToIntArray(repJson.optJSONArray(DAYS_OF_WEEK));
            if (dow != null) calRep.setDaysOfWeek(dow);

            int[] dates = jsonToIntArray(repJson.optJSONArray(DATES));
            if (dates != null) calRep.setDates(dates);

            int[] months = jsonToIntArray(repJson.optJSONArray(MONTHS));
            if (months != null) calRep.setMonths(months);

            // optBoolean returns false when the key is absent, so those options are simply left
            // off.
            if(repJson.optBoolean(IS_REVERSE)) calRep.useDatesInReverseOrder();
            if(repJson.optBoolean(RUN_ONCE)) calRep.runOnceAtleast();

            long exeTime = repJson.getLong(SCHEDULED_TIME);
            // Calendar.getInstance uses the JVM default time zone, so the hour, minute and second
            // are read in the destination's default zone. The zone set on the repetition above
            // plays no part in this.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(exeTime);
            calRep.setExecutionTime(calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        }
        
        boolean isCommon = repJson.getBoolean(IS_COMMON);
        repetition.setIsCommon(isCommon);
        
        return repetition;
    }

    /**
     * Rebuilds a job with a new ID, records the old-to-new pair and copies the core fields. The
     * execution time comes from getNewExecutionTime, which receives the partly built job so that
     * overrides can inspect it.
     */
    public Job jsonToJob(JSONObject jobData) throws Exception
    {
        boolean isOTJ = jobData.optBoolean(IS_OTJ);
        long oldJobID = jobData.getLong(JOB_ID);
        // Overridable: the default draws a fresh ID from DCMigrationUtil.generateUserAutoID.
        long newJobID = getNewJobID(oldJobID, jobData);
        jobIDMapping.put(oldJobID, newJobID);

        Job job;
        if(isOTJ)
        {
            job = new OneTimeJob(newJobID);
        }
        else
        {
            RepetitiveJob repJob = new RepetitiveJob(newJobID);
            job = repJob;
            String repName = jobData.getString(SCHEDULE_NAME);
            repJob.setRepetition(repName);
            if(jobData.has(RETRY_SCHEDULE_NAME))
            {
                String retryRepName = jobData.getString(RETRY_SCHEDULE_NAME);
                repJob.setRetryRepetition(retryRepName);
            }

        }
        job.setClassName(jobData.getString(CLASS_NAME));
        job.setAdminStatus(jobData.getBoolean(ADMIN_STATUS));
        job.setAuditFlag(jobData.getBoolean(AUDIT_FLAG));
        job.setTransactionTimeout(jobData.getInt(TRANSACTION_TIME));

        long oldExecutionTime = jobData.getLong(SCHEDULED_TIME);
        long newExecutionTime = getNewExecutionTime(oldExecutionTime, job);
        job.setTimeOfExecution(newExecutionTime);

        return job;
    }

    /**
     * Returns null for a null array, so callers can tell "absent" from an empty array. A
     * non-integer entry makes getInt throw.
     */
    public static int[] jsonToIntArray(JSONArray jsonArr)
    {
        if(jsonArr != null)
        {
            int[] arr = new int[jsonArr.length()];
            for(int i=0; i< jsonArr.length(); i++)
            {
                arr[i] = jsonArr.getInt(i);
            }
            return arr;
        }
        return null;
    }

    /**
     * A null array gives an immutable empty set. optLong turns entries that cannot be read as
     * numbers into 0.
     */
    public static Set<Long> jsonArrayToSet(JSONArray arr)
    {
        if(arr == null)
        {
            return Collections.emptySet();
        }

        Set<Long> result = new HashSet<>(arr.length());
        for(int i=0; i<arr.length(); i++)
        {
            result.add(arr.optLong(i));
        }
        return result;
    }

    /**
     * Keys are the old IDs as strings, because new JSONObject(Map) in the static importJobs wrote
     * the Long keys as text. Each key is parsed back to a long.
     */
    private void populateJobIdMapping(JSONObject jobIdJson)
    {
        if(jobIdJson == null)
        {
            return;
        }
        for(String key : jobIdJson.keySet())
        {
            jobIDMapping.put(Long.parseLong(key), jobIdJson.getLong(key));
        }
    }

    /**
     * Override this method to do custom JobID regeneration
     * @param oldJobID The jobID of source
     * @param jobData The details of job, use this to adiditional jobdata which can be used for regeneration
     * @return A unique jobid, which will be set as id of the job in destination
     */
    public long getNewJobID(long oldJobID, JSONObject jobData) throws Exception
    {
        long newJobID = DCMigrationUtil.generateUserAutoID();
        jobIDMapping.put(oldJobID, newJobID);
        return newJobID;
    }

    /**
     * Override this method to do custom execution time calculation. The execution time of job should be current or future date.
     * Execution times earlier than the current time plus the expired one time job offset are moved to that time.
     * @param oldExecutionTime The execution time of the old job
     * @param job The job whose execution time is to be determined. The is regenerated job with data of old job
     * @return The new execution time
     */
    public long getNewExecutionTime(long oldExecutionTime, Job job)
    {
        // Example: with the 24 hour offset, a converted time two hours from now, or one in the
        // past, becomes now plus 24 hours. A time three days ahead is kept as it is.
        long newExecutionTime = oldExecutionTime;
        if(exportedTimeZone != null)
        {
            newExecutionTime = DCMigrationUtil.convertToTimeZone(exportedTimeZone, oldExecutionTime);
        }
        long offsetTime = System.currentTimeMillis() + expiredOneTimeJobOffsetMillis;
        if(newExecutionTime < offsetTime)
        {
            newExecutionTime = offsetTime;
        }
        return newExecutionTime;
    }

    public void submitOneTimeJobs(String threadPool, List<OneTimeJob> jobs) throws Exception
    {
        if(jobs != null && !jobs.isEmpty())
        {
            // Submissions go in batches of at most 100, with a pause after each batch. The update
            // and delete methods below use the same batching.
            List<List<OneTimeJob>> jobGroup = subList(jobs, 100);
            for(List<OneTimeJob> jobsList : jobGroup)
            {
                JobScheduler.getInstance(threadPool).submitOneTimeJob(jobsList);
                sleep();
            }
        }
    }

    public void submitRepetitiveJobs(String threadPool, List<RepetitiveJob> jobs) throws Exception
    {
        if(jobs != null && !jobs.isEmpty())
        {
            List<List<RepetitiveJob>> jobGroup = subList(jobs, 100);
            for(List<RepetitiveJob> jobsList : jobGroup)
            {
                JobScheduler.getInstance(threadPool).submitRepetitiveJob(jobsList);
                sleep();
            }
        }
    }

    public void updateOneTimeJobs(String threadPool, List<OneTimeJob> jobs) throws Exception
    {
        if(jobs != null && !jobs.isEmpty())
        {
            List<List<OneTimeJob>> jobGroup = subList(jobs, 100);
            for(List<OneTimeJob> jobsList : jobGroup)
            {
                JobScheduler.getInstance(threadPool).updateOneTimeJob(jobsList);
                sleep();
            }
        }
    }

    public void updateRepetitiveJobs(String threadPool, List<RepetitiveJob> jobs) throws Exception
    {
        if(jobs != null && !jobs.isEmpty())
        {
            List<List<RepetitiveJob>> jobGroup = subList(jobs, 100);
            for(List<RepetitiveJob> jobsList : jobGroup)
            {
                JobScheduler.getInstance(threadPool).updateRepetitiveJob(jobsList);
                sleep();
            }
        }
    }

    /**
     * Each batch of up to 100 IDs is deleted separately. A failing batch is logged and the rest
     * are still attempted, so this rollback never throws for a failed delete.
     */
    public static void deleteJobs(String threadPool, List<? extends Job> jobs) throws Exception
    {
        if(jobs != null && !jobs.isEmpty())
        {
            List<Long> jobIds = jobs.stream().map(Job::getJobID).collect(Collectors.toList());
            JobScheduler scheduler = JobScheduler.getInstance(threadPool);

            List<List<Long>> ids = subList(jobIds, 100);
            for(List<Long> id : ids)
            {
                try
                {
                    scheduler.delete(id);
                    sleep();
                }
                catch(Exception e)
                {
                    LOGGER.log(Level.WARNING, "@@@DCM_IMPORT Exception while deleting jobs", e);
                }
            }
        }
    }
    /**
     * Splits a list into views of at most n elements. Example: 250 items with n = 100 give ranges
     * 0-100, 100-200 and 200-250. A list of n items or fewer is returned whole, as a single
     * element. The views are backed by the input list, so the input must not change while they are
     * in use.
     */
    private static <T> List<List<T>> subList(List<T> input, int n)
    {
        if(input.size() <= n)
        {
            return Collections.singletonList(input);
        }
        
        int i = 0;
        int totalIds = input.size();
        List<List<T>> output = new ArrayList<>(input.size()/n +1 );
        
        do
        {
            List<T> ids = input.subList(i, Math.min(totalIds, i+ n));
            output.add(ids);
            
            i += n;
        }
        while(i < totalIds);
        
        return output;
    }

    private static void sleep()
    {
        try
        {
            // Fixed 100 ms pause that follows every scheduler read, write and delete in this
            // class.
            Thread.sleep(100);
        }
        catch(InterruptedException e)
        {
        }
    }
    /**********************************************Static methods********************************** */

    /**
     * Method to export jobs
     * @param request request object in write mode
     * @throws Exception
     */
    public static void exportJobs(EDiscoveryRequest request) throws Exception
    {
        // Nothing is written when no thread pools are configured. A later import then finds no
        // jobs file and returns an empty list.
        if(getThreadPools().isEmpty())
        {
            return;
        }
        JSONObject jobsJson = getInstance().exportJobs();
        request.writeFile(SCHEDULER_JOBS_FILE, jobsJson.toString().getBytes());
    }

    public static List<Job> importJobs(EDiscoveryRequest request) throws Exception
    {
        return importJobs(request, null);
    }

    /**
     * Method to import jobs
     * @throws Exception
     */
    public static List<Job> importJobs(EDiscoveryRequest request, DefaultDCImporter importer) throws Exception
    {
        if(request.isFileExists(SCHEDULER_JOBS_FILE))
        {
            JSONObject jobs = request.getJSONFile(SCHEDULER_JOBS_FILE);

            SchedulerMigrator migrator = getInstanceForImport(importer);
            migrator.importJobs(jobs);

            JSONObject jobIdMapping = new JSONObject(migrator.getJobIDMapping());
            // The map is saved so that enableImportedJobs, run with a fresh instance, can tell
            // which destination jobs came from this import.
            request.writeFile(SCHEDULER_JOB_ID_MAPPING_FILE, jobIdMapping.toString().getBytes(), true);

            JSONObject disabledJobsDetails = new JSONObject(migrator.getJobsAlreadyDisabledInSource());
            request.writeFile(SCHEDULER_JOBS_INACTIVE_IN_SOURCE_FILE, disabledJobsDetails.toString().getBytes(), true);
            return migrator.getAllImportedJobs();
        }
        return Collections.emptyList();
    }

    public static void enableImportedJobs(EDiscoveryRequest request) throws Exception
    {
        // Both files are needed: the mapping limits enabling to imported jobs, and the disabled
        // list keeps jobs that were off in the source switched off.
        if(request.isFileExists(SCHEDULER_JOBS_INACTIVE_IN_SOURCE_FILE) && request.isFileExists(SCHEDULER_JOB_ID_MAPPING_FILE))
        {
            JSONObject srcDisabledJobs = request.getJSONFile(SCHEDULER_JOBS_INACTIVE_IN_SOURCE_FILE);
            SchedulerMigrator migrator = getInstance();

            JSONObject jobIdJson = request.getJSONFile(SCHEDULER_JOB_ID_MAPPING_FILE);
            // Must come before enableJobsDisabledOnImport, because a new instance starts with an
            // empty mapping and would otherwise enable nothing.
            migrator.populateJobIdMapping(jobIdJson);

            migrator.enableJobsDisabledOnImport(srcDisabledJobs);
        }
    }
}

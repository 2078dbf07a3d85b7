/*
 * Runs audit work asynchronously on a shared task executor. enQ wraps an Object[] whose first
 * element is an int type code, and runTask later switches on that code to call the matching
 * handler. When the executor's rejection handler has raised its flag, runTask instead
 * Base64-serializes the entry into a memcache set, from which convertByteStringEntry can rebuild
 * the array. Static helpers share class-wide state: getCountry backs off IP lookups through count,
 * time and delayConnection, a compiled pattern of excluded ZIDs is cached until cleared, and
 * addFailureAttempt counts failed sign-ins against an org auth domain's lockout policy.
 */
package com.adventnet.iam.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.task.TaskRunnable;
import com.zoho.resource.task.UserAuditTaskRunnableRejectionHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuditTaskRunnableUpdater extends TaskRunnable implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Element 0 must be an int type code; the layout of the remaining elements depends on that
     * code, following the casts in runTask.
     */
    Object[] entry = null;
    static final Logger LOGGER = Logger.getLogger(UserAuditTaskRunnableUpdater.class.getName());
    public static final int REGISTRATION_AUDIT = 2;
    public static final int REGISTRATION_AUDIT_ADD = 1;
    public static final int REGISTRATION_AUDIT_UPDATE_ERROR = 2;
    public static final int REGISTRATION_AUDIT_UPDATE_SUCCESS = 3;
    public static final int REGISTRATION_AUDIT_UPDATE_STATUS = 4;
    public static final int REGISTRATION_AUDIT_UPDATE_STATUS_USERNAME_CHECK = 5;
    public static final int REGISTRATION_AUDIT_UPDATE_COUNT = 6;
    public static final int REGISTRATION_AUDIT_UPDATE_REFERRER = 7;
    public static final int REGISTRATION_AUDIT_UPDATE_IDP = 8;
    public static final int REGISTRATION_AUDIT_ADD_FROM_SIGNIN = 9;
    public static final int REGISTRATION_AUDIT_GAPPS_USER = 10;
    public static final int REGISTRATION_AUDIT_MOBILE_SIGNUP_SUBMIT = 11;
    public static final int USER_ACCESSED_DETAILS = 10;
    public static final String AUDIT_FAILED_SIGNIN = "USER-FAILDED-SIGNIN";
    
    public static final int ISCTICKET_USAGE_AUDIT = 100;

    /**
     * count, time and delayConnection are shared by every getCountry call. time marks the start of
     * either the failure-counting window or the delay window, whichever is active.
     */
    public static int count = 0;
    public static long time = System.currentTimeMillis();
    public static boolean delayConnection = false;
    //used to store byte array
    public class SerializableEntry implements Serializable {

        private static final long serialVersionUID = 1L;
        /**
         * Being a non-static inner class, each wrapper keeps a reference to its enclosing updater,
         * which Java serialization writes out along with the array.
         */
        private Object[] entry = null;

        SerializableEntry(Object... entry) {
            this.entry = entry;
        }

        public Object[] getEntry() {
            return entry;
        }
    }

    /**
     * Returns null when there is no entry. Otherwise the whole array is serialized, so every
     * element must be Serializable or writeObject throws and the exception reaches the caller.
     */
    public String getEntryByteArray() throws Exception {
        if (entry == null) {
            return null;
        }
        SerializableEntry se = new SerializableEntry(this.entry);
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;
        try {
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(se);
            // ObjectOutputStream buffers its output, so the flush is needed before toByteArray can
            // see the complete stream.
            oos.flush();
            return CodecUtil.BASE64_ENCODE(bos.toByteArray());
        } finally {
            if (bos != null) {
                bos.close();
            }
            if (oos != null) {
                oos.close();
            }
        }

    }

    /**
     * Reverses getEntryByteArray. If the decoded stream holds anything other than a
     * SerializableEntry, the cast throws ClassCastException to the caller.
     */
    public static Object[] convertByteStringEntry(String byteString) throws Exception {
        byte[] bytes = CodecUtil.BASE64_DECODE(byteString);
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;
        try {
            bis = new ByteArrayInputStream(bytes);
            ois = new ObjectInputStream(bis);
            Object obj = ois.readObject();
            UserAuditTaskRunnableUpdater.SerializableEntry se = (UserAuditTaskRunnableUpdater.SerializableEntry) obj;
            return se.getEntry();
        } finally {
            if (bis != null) {
                bis.close();
            }
            if (ois != null) {
                ois.close();
            }
        }
    }

    public UserAuditTaskRunnableUpdater(Object... entry) {
        this.entry = entry;
    }

    /**
     * Entries whose type is 2 are dropped before queuing. A non-Integer first element or an empty
     * array throws, and that exception is caught and logged along with submission failures, so
     * callers never see an exception.
     */
    public static void enQ(Object... entry) {
        try {
            int auditType = (int) entry[0];
            if (auditType == REGISTRATION_AUDIT) {
                return;
            }
            UserAuditTaskRunnableUpdater uatru = new UserAuditTaskRunnableUpdater(entry);
            TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.UserAuditExecutor).submitTask(uatru);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in UserAuditTaskRunnableUpdater enqueue ::", e);
        }
    }

    @Override
    public void runRejectionTask() throws Exception {
        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.AUDIT, MemCacheConstants.getRejectedUserAuditsKey(), new String[]{getEntryByteArray()});
    }

    @Override
    public void runTask() {
        try {
            // The flag is reset only after the entry has been stored. If storing throws, the flag
            // stays raised, the task returns at the catch below, and the entry is not processed.
            if (UserAuditTaskRunnableRejectionHandler.isRejected()) {
                runRejectionTask();
                UserAuditTaskRunnableRejectionHandler.resetIsRejected();
                return;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception in UserAuditTaskRunnableUpdater runtask unable to execute runRejectionTask ::", e);
            return;
        }
        try {
            int auditType = (int) entry[0];
            // Type codes other than the two cases below are ignored silently.
            switch (auditType) {
                case USER_ACCESSED_DETAILS: {
                    // Type 10 expects six elements after the code: zuid, IP address, user agent, a
                    // long access time, a login status string and an int request type. A wrong
                    // element type throws ClassCastException, which is logged below.
                    notifyUserAccessDetails((String) entry[1], (String) entry[2], (String) entry[3], (long) entry[4], (String) entry[5], (int) entry[6]);
                    break;
                }
                case ISCTICKET_USAGE_AUDIT	: {
                	// Type 100 expects seven elements after the code, with a Boolean at index 4, a
                	// long at index 6 and Strings elsewhere.
                	CSPersistenceAPIImpl.updateISCUserTicketUsageTime((String) entry[1], (String) entry[2], (String) entry[3], (Boolean) entry[4], (String) entry[5], (long) entry[6], (String) entry[7]);
                	break;
                }	
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in UserAuditTaskRunnableUpdater runTask ::", e);
        }
    }

    public void registrationAudit(Object[] v) throws Exception {

    }

    /**
     * Returns null when ipAddress is null or "ipinfo.countryname" is not "true". Once
     * delayConnection is set, calls within delayconnection.timelimit (default 60000 ms) of time
     * return null without a lookup. The first call after that window clears the flag, resets time
     * and tries the lookup again.
     */
    public static String getCountry(String ipAddress) {
        if (ipAddress != null && Boolean.valueOf(AccountsConfiguration.getConfiguration("ipinfo.countryname", "true"))) {
            String country = null;
            try {
                long delayexceptionTimelimit = Long.parseLong(AccountsConfiguration.getConfiguration("delayconnection.timelimit", "60000"));
                if (delayConnection && (System.currentTimeMillis() - time) <= delayexceptionTimelimit) {
                    return null;
                } else if (delayConnection) {
                    delayConnection = false;
                    time = System.currentTimeMillis();
                }
                IPInfo ipInfo = IPInfo.getIPInfo(ipAddress);
                if (ipInfo != null) {
                    country = ipInfo.getCountryName();
                }
            } catch (Exception e) {
                // The current failure is counted before the window check. For example, with count
                // at 3 and time 11 minutes old against the default 600000 ms limit, count becomes
                // 4 and is then reset to 0, so this failure does not contribute.
                if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
                    LOGGER.log(Level.WARNING, "ConnectException Exception while urlconnection{0}", e.getMessage());
                    count++;
                    long timelimit = Long.parseLong(AccountsConfiguration.getConfiguration("timelimit.connectionexception", "600000"));
                    if (System.currentTimeMillis() - time >= timelimit) {
                        count = 0;
                        time = System.currentTimeMillis();
                        delayConnection = false;
                    }
                    int exceptioncount = Integer.parseInt(AccountsConfiguration.getConfiguration("numberof.connect.sockettimeout.exception", "10"));
                    // On reaching the configured threshold (default 10), an alarm is sent, count
                    // resets, and delayConnection opens the delay window that starts at the new
                    // time.
                    if (count >= exceptioncount) {
                        String message = "Hi,<br><br> Exception has occurred in IPinfo for "
                                + " more than <b>10 times</b> within 1 minute from <b></b> on <b>" + new Date(System.currentTimeMillis()) + "</b>.<br><br>";
                        message = message + "<b>Solution</b>:Disconnecting the url connection for next 10 minutes<br>";
                        message = message + "Thanks,<br>Zoho Accounts Team.<br><br>This e-mail is generated from Zoho Accounts.<br><br>";
                        com.zoho.accounts.internal.util.Util.sendAlarm("Emergency:ConnectException", message);
                        count = 0;
                        time = System.currentTimeMillis();
                        delayConnection = true;
                    }
                } else if (e instanceof IOException) {
                    LOGGER.log(Level.WARNING, "IOException while urlconnection{0}", e.getMessage());
                } else if (e instanceof JSONException) {
                    LOGGER.log(Level.WARNING, "JSONException while getting country from ip {0}", e.getMessage());
                } else {
                    LOGGER.log(Level.WARNING, "Exception while getting country {0}", e.getMessage());
                }
            }
            return country;
        } else {
            return null;
        }
    }

    /**
     * -1 signals that the executor could not report its queue size.
     */
    public static long getQueueSize() {
        try {
            return TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.UserAuditExecutor).getQueueSize();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while getting QueueSize ", e);
            return -1;
        }
    }

    public static JSONObject getQueueInfo() {
        return TaskExecutor.getQueueInfo(TaskExecutor.ExecutorConstants.UserAuditExecutor);
    }

    public void notifyUserAccessDetails(String zuid, String ipAddress, String userAgent, long userAccessedtime, String login_status, int request_type) {
        Util.userAccessDetails(zuid, ipAddress, userAgent, login_status, request_type);
    }
    
    /**
     * Compiled on demand from configuration; it stays null until the first check with a valid ZID
     * and is cached until it is cleared.
     */
    private static Pattern disabledAccountAuditZIDPattern = null;
    
    /**
     * Configuration changes are not seen while a compiled pattern is cached, until
     * clearDisabledAccountAuditZIDPatternCache runs. A null ZID always gives false, and the
     * pattern must match the whole ZID.
     */
    public static boolean isDisabledUserForAccountAccessAudit(String ZID) {
    	if(Util.isValid(ZID) && disabledAccountAuditZIDPattern == null) {
    		disabledAccountAuditZIDPattern = Pattern.compile((String) AccountsConfiguration.DISABLED_ACCOUNTAUDIT_ZID.getValue());
    	}
    	return disabledAccountAuditZIDPattern != null && ZID != null && disabledAccountAuditZIDPattern.matcher(ZID).matches();
    }
    
    public static void clearDisabledAccountAuditZIDPatternCache() {
    	disabledAccountAuditZIDPattern = null;
    }

	/**
	 * Does nothing for an invalid zuid, for the HIP_REQUIRED and SIGNIN_FAILURE_LIMIT_REACHED
	 * audit codes, or for users who are not org users. Auth domains are walked in the order
	 * IAMUtil returns them; domains that are null or have a non-positive lock period, attempt
	 * limit or duration are skipped. IAMException is logged, and other exceptions propagate to the
	 * caller.
	 */
	public static void addFailureAttempt(String zuid, int auditCode) {
        if(!IAMUtil.isValid(zuid)) {
            return;
        }
        if(auditCode == IAMStatusCode.StatusCode.HIP_REQUIRED.getAuditCode() || auditCode == IAMStatusCode.StatusCode.SIGNIN_FAILURE_LIMIT_REACHED.getAuditCode()){
            return;
        }
        try {
            User u = Util.USERAPI.getUserFromZUID(zuid);
            if(u != null && u.isOrgUser()) {
                ArrayList<AccountsProto.Account.AuthDomain> allAuthDomains =  IAMUtil.getUserAuthDomainsInOrder(u);
                if(allAuthDomains != null) {
                    for(AccountsProto.Account.AuthDomain authDomain : allAuthDomains) {
                        if(authDomain == null) {
                            continue;
                        }
                        int lockPeriod = authDomain.getLockPeriod();
                        int allowedFailedAttempts = authDomain.getAllowedFailedLoginAttempts();
                        int duration = IAMUtil.getInt(authDomain.getDuration());
                        if(lockPeriod <= 0 || allowedFailedAttempts <= 0 || duration <= 0) {
                            continue;
                        }
                        // only the first auth domain with a complete lockout policy is applied
                        BruteForceController.incrementWithRW(AccountsInternalConst.AdvanceBruteForceControllerUsecases.fAudit.name(), zuid, duration);
                        // Returns -1 while the count within duration is below the limit; otherwise
                        // it returns a lock time, which is saved to the user's extended info. The
                        // counter is then cleared, so counting starts again from zero after a
                        // lock.
                        long lockedUntil = BruteForceController.isFailureLimitReached(AccountsInternalConst.AdvanceBruteForceControllerUsecases.fAudit.name(), zuid, lockPeriod, allowedFailedAttempts, duration);
                        if(lockedUntil != -1) {
                            AccountsProto.Account.User.UserExtendedInfo.Builder aub = AccountsProto.Account.User.UserExtendedInfo.newBuilder().setLockedUntil(lockedUntil);
                            RestProtoUtil.POSTonPUT(Accounts.getUserExtendedInfoURI(u.getZaid(),zuid), aub.build());
                            BruteForceController.clearFailureAudit(AccountsInternalConst.AdvanceBruteForceControllerUsecases.fAudit.name(), zuid);
                        }
                        return;
                    }
                }
            }
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "Exception in incrementWithRW ", e);
        }
    }
}

/*
 * Records one MFA audit event per task in the audit store, off the request thread. enqueueMFA
 * captures the request headers, the user's ZUID and the current time into a new instance and hands
 * it to the audit executor. Later runTask either merges the new status and error codes into an
 * existing audit row with the same audit id, or creates that row. The nested enums supply the
 * operation numbers and the short status and error codes that callers pass in as plain values.
 */
package com.adventnet.iam.internal;

import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AuditResource;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.resource.ResourceException;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.task.TaskRunnable;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class MFAAuditUpdater extends TaskRunnable {


	/**
	 * Shared by every instance; resource failures in runTask and enqueue failures are only logged
	 * here.
	 */
	static final Logger LOGGER = Logger.getLogger(MFAAuditUpdater.class.getName());


	//OneAuth App specific audit COUNTERS
	public static final String AUDIT_ONEAUTH_APP_LAUNCH_SYNC_COUNTER ="ONEAUTH-LAUNCH-SYNC";
	public static final String AUDIT_ONEAUTH_APP_ACTIVE_SESSIONS_FETCH ="ONEAUTH-ACTIVE-SESSIONS-FETCH";
	public static final String AUDIT_ONEAUTH_APP_TERMINATE_ALL_SESSIONS = "ONEAUTH-TERMINATE-ALL-SESSIONS";
	public static final String AUDIT_ONEAUTH_APP_TERMINATE_A_SESSION = "ONEAUTH-TERMINATE-A-SESSION";
	public static final String AUDIT_ONEAUTH_APP_LOCK_APP="ONEAUTH-LOCK-APP";
	public static final String AUDIT_ONEAUTH_APP_UNLOCK_APP="ONEAUTH-UNLOCK-APP";
	public static final String AUDIT_ONEAUTH_APP_SIGNOUT="ONEAUTH-SIGNOUT";

	//MFA Sign In specific audit COUNTERS
	public static final String AUDIT_TOUCHID_PUSH_COUNTER="MFA-TOUCHID-PUSH-SENT";
	public static final String AUDIT_SCANQR_COUNTER="MFA-QR-SHOWN";
	public static final String AUDIT_PUSH_NOTIFICATION_COUNTER = "MFA-PUSHNOTIFICATION-PUSH-SENT";
	public static final String AUDIT_PASSWORDLESS_PUSH_NOTIFICATION_COUNTER = "MFA-PUSHNOTIFICATION-PUSH-SENT";
	public static final String AUDIT_SCANQR_NOTIFICATION_COUNTER="MFA-PUSHNOTIFICATION-SCANQR-SENT";
	public static final String AUDIT_TOTP_NOTIFICATION_COUNTER = "MFA-PUSHNOTIFICATION-TOTP-SENT";
	public static final String AUDIT_RESEND_PUSH_NOTIFICATION_COUNTER = "MFA-PUSHNOTIFICATION-RESEND-PUSH-SENT";
	public static final String AUDIT_DISABLE_PUSH_COUNTER = "MFA-DISABLE-PUSH-SENT";
	public static final String AUDIT_SECONDARY_DEVICE_APPROVAL_PUSH_COUNTER="MFA-SEC-PUSH-SENT";
	public static final String AUDIT_SECONDARY_DEVICE_APPROVED_PUSH_COUNTER="MFA-SEC-APPROVED-PUSH-SENT";
	public static final String AUDIT_PUSH_COUNTER="MFA-PUSH-SENT";
	public static final String AUDIT_DISABLE_PUSH_APPROVED_COUNTER = "MFA-DISABLE-PUSH-APPROVED";

	public static final String AUDIT_SIGNIN_TOUCHID_COMPLETE="MFA-SIGNIN-TOUCHID-SUCCESS";
	public static final String AUDIT_SIGNIN_QR_COMPLETE="MFA-SIGNIN-QR-SUCCESS";
	public static final String AUDIT_SIGNIN_PUSH_COMPLETE="MFA-SIGNIN-PUSH-SUCCESS";


	//MFA OFFLINE ACCESS COUNTERS
	public static final String AUDIT_OFFLINE_ACCESS_COUNTER="MFA-OFFLINE-QR-SHOWN";
	public static final String AUDIT_OFFLINE_ACCESS_SIGNIN_COMPLETE="MFA-OFFLINE-ACCESS-SIGNIN-SUCCESS";


	//MFA AUTH APP Specific COUNTERS
	public static final String AUDIT_PRIMARY_DEVICE_ARRPOVE_COMPLETE="MFA-PRIMARY-DEVICE-ARRPOVE-SUCCESS";
	public static final String AUDIT_SECONDARY_DEVICE_ARRPOVE_COMPLETE="MFA-SECONDARY-DEVICE-ARRPOVE-SUCCESS";

	public static final String AUDIT_SETUP_TOUCHID_COMPLETE = "MFA-SETUP-TOUCHID-SUCCESS";
	public static final String AUDIT_SETUP_QR_COMPLETE = "MFA-SETUP-QR-SUCCESS";
	public static final String AUDIT_SETUP_PUSH_COMPLETE = "MFA-SETUP-PUSH-SUCCESS";
	public static final String AUDIT_SETUP_TOTP_COMPLETE = "MFA-SETUP-TOTP-SUCCESS";
	public static final String AUDIT_SEC_SETUP_TOUCHID_COMPLETE = "MFA-SEC-SETUP-TOUCHID-SUCCESS";
	public static final String AUDIT_SEC_SETUP_QR_COMPLETE = "MFA-SEC-SETUP-QR-SUCCESS";
	public static final String AUDIT_SEC_SETUP_PUSH_COMPLETE = "MFA-SEC-SETUP-PUSH-SUCCESS";
	public static final String AUDIT_SEC_SETUP_USING_CODE_COMPLETE = "MFA-SEC-SETUP-USING-CODE-SUCCESS";
	public static final String AUDIT_SEC_SETUP_USING_PRIMARY_DEVICE_COMPLETE = "MFA-SEC-SETUP-USING-PRIMARY-SUCCESS";

	public static final String AUDIT_SETUP_IOS_DEVICE_COUNTER="MFA-IOS-DEVICE";
	public static final String AUDIT_SETUP_DEVICE_COUNTER="MFA-DEVICE";

	public static final String AUDIT_DISABLE_COMPLETE = "MFA-DISABLE-SUCCESS";
	public static final String AUDIT_DISABLE_APPROVED_COMPLETE = "MFA-DISABLE-APPROVED-SUCCESS";

	public static final String AUDIT_RESET_COMPLETE = "MFA-RESET-SUCCESS";
	public static final String AUDIT_DELETE_PHOTO_COMPLETE = "MFA-DELETE-PHOTO-SUCCESS";
	public static final String AUDIT_MAKE_PRIMARY_COMPLETE = "MFA-MAKE-PRIMARY-SUCCESS";

	public static final String AUDIT_GENERATE_OFFLINE_COMPLETE="MFA-GENERATE_OFFLINE-CODE";
	public static final String AUDIT_SIGNIN_WHEN_APP_LOCKED_COUNTER = "MFA-SIGNIN-WHEN-APP-LOCKED";

	//Instance specific methods/Variable
	private String errors = null;
	private String status = null;
	private long auditedtime =-1;
	private String zuid = null;
	private String audit_id = null;
	private int operation = -1;
	private String userAgent = null;
	private String referer = null;
	private String deviceName =null;
	private String deviceToken = null;
	private String location = null;


	/**
	 * Takes all values already resolved, including the time, so the task records the moment of the
	 * request rather than the moment it runs.
	 */
	public MFAAuditUpdater(String zuid,String audit_id,int operation,String status,String error,String deviceName, String deviceToken, String location, String userAgent,String referer, long time) {
		this.zuid = zuid;
		this.audit_id = audit_id;
		this.operation = operation;
		this.status = status;
		this.errors = error;
		this.deviceName = deviceName;
		this.deviceToken = deviceToken;
		this.location = location;
		this.userAgent = userAgent;
		this.referer = referer;
		this.auditedtime = time;
	}

	/**
	 * Numeric codes written as the audit row's operation id, for example SETUP gives 2.
	 */
	public enum MFAAuditOperation
	{
		SIGNIN(1),
		SETUP(2),
		REAUTH(3);

		private MFAAuditOperation(int value) {
			this.value = value;
		}
		private int value = -1;
		public int getValue() {
			return value;
		}
	}

	/**
	 * Short codes written into the status column; several events for one audit id are joined with
	 * "|" by runTask.
	 */
	public enum MFAAuditStatus
	{
		ONEAUTHSYNC("OA_SYNC"),
		ACTIVESESSIONSFETCH("AS_FTCH"),
		TERMINATEALLSESSIONS("TER_AAS"),
		TERMINATESESSION("TER_AS"),
		APPROVEDFROMDEVICE("APPR_MFA"),
		APPROVEDFROMSECONDARYDEVICE("APPR_SEC_MFA"),
		ACTIVATE("ACTIVATE"),
		COMPLETE("COMPLETE"),
		PRIMARY("PRI"),
		SECONDARY("SEC"),
		INITIATED_MFA("INIT_MFA"),
		MODEMFATOUCHID("TI_MFA"),
		MODEMFAPUSH("PN_MFA"),
		MODEMFATOTP("TOTP_MFA"),
		MODEMFAQR("QR_MFA"),
		MFARESENDPUSH("RESEND_PN"),
		MFAOFFLINEACCESSINIT("OA_INIT_MFA"),
		MFAOFFLINEACCESS("OA_MFA"),
		MFAAPPLOCKED("AL_MFA"),
		MFALOCKAPP("LCK_MFA"),
		MFAUNLOCKAPP("UNLCK_MFA"),
		DISABLEINIT("DIS_INIT"),
		MFADISABLEINIT("DIS_INIT_MFA"),
		MFARESETINIT("RE_INIT_MFA"),
		MFADISABLED("DIS_MFA"),
		MFARESET("RE_MFA"),
		MFASIGNOUT("SIGNOUT_MFA"),
		MFAUPDATEDDEVICEDETAILS("OA_D_UPD"),
		MFADISABLEAPPROVED("DIS_APPR_MFA"),
		MFADISABLEINITBYADMIN("DIS_INIT_ADM_MFA"),
		MFADISABLEDBYADMIN("DIS_ADM_MFA"),
		MFADISABLEAPPROVEDBYADMIN("DIS_APPR_ADM_MFA"),
		MFAMAKEPRIMARYFROMDEVICETAB("MP_D"),
		MFAMAKEPRIMARYFROMSECONDARYDEVICESETUP("MP_SEC"),
		MFASECONDARYAPPROVALCODE("MP_CODE"),
		MFADELETEPHOTO("DEL_PHOTO"),
		MFAMAKEPRIMARY("MP");

		private MFAAuditStatus(String value) {
			this.value = value;
		}
		private String value = null;
		public String getValue() {
			return value;
		}

	}

	/**
	 * Short codes written into the errors column and joined the same way as statuses.
	 */
	public enum MFAAuditError
	{
		MFARO("RO"),
		INVALID_OFFLINE_CODE("INV_OA_CODE"),
		INVALID_PASSWORD("INV_PASS"),
		MP_INVALID_PASSWORD("MP_INV_PASS"),
		DISABLE_NOT_ALLOWED("DIS_NOT_ALWD"),
		ACTIVATION_FAILED ("ACTIVATE_FAILED"),
		SIGNATURE_VER_FAILED ("SIGN_VER_FAIL");
		private MFAAuditError(String value) { 
			this.value = value;
		} 
		private String value = null;
		public String getValue() {
			return value;
		}

	}

	/**
	 * The ZUID is turned into a string by concatenation, and both headers come straight from the
	 * request, so either may be null. Any exception while building or submitting is logged at
	 * SEVERE and swallowed, so the caller's flow never fails because of auditing.
	 */
	public static void enqueueMFA(HttpServletRequest request,User user,String audit_id,int operation,String deviceName,String deviceToken,String location, String status, String error)
	{
		try {
			MFAAuditUpdater mfaAuditUpdater = new MFAAuditUpdater(user.getZUID() + "", audit_id, operation, status, error, deviceName, deviceToken, location, request.getHeader("User-Agent"), request.getHeader("Referer"), System.currentTimeMillis());
			TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.AuditExecutor).submitTask(mfaAuditUpdater);
		}catch(Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception in MFAAudit ::",ex); //No I18N
		}
	}

	/**
	 * Does nothing unless the MFA-audit-to-MySQL setting is on. The builder always carries the
	 * audit id and ZUID, and the GET on that id decides between update and insert.
	 */
	public void runTask()
	{	    
		try {
			if(AccountsConfiguration.ENABLE_MFA_AUDIT_TO_MYSQL.toBooleanValue()) {
				AuditResourceProto.MFAAuditTemplate.Builder mfaauditBuilder = AuditResourceProto.MFAAuditTemplate.newBuilder().setMfaauditId(audit_id).setZuid(this.zuid);
				AuditResourceProto.MFAAuditTemplate mfaAudit  = AuditResource.getMFAAuditTemplateURI(audit_id).GET();
				if(mfaAudit != null) {
					// Appends only when both the stored and the new status pass Util.isValid. For
					// example, stored "INIT_MFA" and new "PN_MFA" become "INIT_MFA|PN_MFA".
					// Otherwise the incoming status is used as it is.
					status = Util.isValid(status) && Util.isValid(mfaAudit.getStatus()) ? (mfaAudit.getStatus()+"|"+status) : status; //No Internationalization required
					// When longer than 150 characters it is cut to its first 149, so a long chain
					// of codes loses its newest entries first.
					if(status != null && status.length() > 150) {
						status = status.substring(0, 149);
					}
					// Same merge rule as status, with an errors limit of 250 and a cut to 249
					// characters.
					errors = Util.isValid(errors) && Util.isValid(mfaAudit.getErrors()) ? (mfaAudit.getErrors()+"|"+errors) : errors; //No Internationalization required
					if(errors != null && errors.length() > 250) {
						errors = errors.substring(0, 249);
					}
					// An update only touches status, errors and altered time; the device, location
					// and agent fields from the first insert stay as stored.
					mfaauditBuilder.setStatus(status).setErrors(errors).setAlteredTime(auditedtime);
					AuditResource.getMFAAuditTemplateURI(audit_id).PUT(mfaauditBuilder.build());
				}
				else {
					// Referrer is set only when Util.isValid accepts it, and is capped like
					// errors.
					if(Util.isValid(referer)) {
						if(referer.length()>250) {
							referer = referer.substring(0, 249);
						}
						mfaauditBuilder.setReferrer(referer);
					}
					// Device token longer than 100 characters keeps its first 99.
					if(deviceToken != null && deviceToken.length() > 100) {
						deviceToken = deviceToken.substring(0, 99);
					}
					mfaauditBuilder.setOperationId(operation)
					.setStatus(status)
					.setErrors(errors)
					.setLocation(location)
					.setDeviceName(deviceName)
					.setDeviceToken(deviceToken)
					.setUserAgent(userAgent)
					.setStartedTime(auditedtime);
					// The first event for an audit id carries every captured field, with
					// auditedtime as the started time.
					AuditResource.getMFAAuditTemplateURI().POST(mfaauditBuilder.build()); 
				}
			}
		} catch (ResourceException e) {
			// Only ResourceException is caught here; other runtime exceptions propagate to the
			// executor.
			LOGGER.log(Level.WARNING, "Error in MFAAudit Resource :: {0}", e); //No I18N
		}
	}
}

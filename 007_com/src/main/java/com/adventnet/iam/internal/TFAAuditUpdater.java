/*
 * Records two-factor authentication audit events asynchronously, with one task per event. enqueue
 * captures the user's zaid and zuid, the User-Agent and Referer headers and the current time, then
 * hands the task to the audit executor. runTask writes the event later, and does nothing unless
 * ENABLE_TFA_AUDIT_TO_MYSQL is on. Records are keyed by audit_id, so successive events that share
 * one id fold into a single record: the stored status and error trails grow with "|" separators
 * and are cut to fixed lengths before the record is written back.
 */
package com.adventnet.iam.internal;

import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AuditResource;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.resource.ResourceException;
import com.zoho.resource.task.ExecutorConstants;
import com.zoho.resource.task.TaskExecutor;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class TFAAuditUpdater extends NotificationTaskRunnable{
	final static Logger LOGGER = Logger.getLogger(TFAAuditUpdater.class.getName());

	// **** TFA Audit KEY COOKIES**// 
	public static final String TFAAUDIT_TRACK_COOKIE = "tfa_ac";

	//3AM_AUDIT_KEYS //
	public static final String AUDIT_SMS_COUNTER = "TFA-SMS-SENT";	
	public static final String AUDIT_CALL_COUNTER = "TFA-CALLS-SENT";
	public static final String AUDIT_PHONE_ID_COUNTER = "TFA-PHONEID-REQUEST";

	// 3AM_AUDIT_COMPLETE KEYS // 
	public static final String AUDIT_SIGNIN_PHONE_COMPLETE = "TFA-SIGNIN-PHONE-SUCCESS";
	public static final String AUDIT_SIGNIN_GAUTH_COMPLETE = "TFA-SIGNIN-GAUTH-SUCCESS";
	public static final String AUDIT_SIGNIN_TOTP_COMPLETE = "TFA-SIGNIN-TOTP-SUCCESS";
	public static final String AUDIT_SIGNIN_EXO_COMPLETE = "TFA-SIGNIN-EXO-SUCCESS";
	public static final String AUDIT_REC_SIGNIN_COMPLETE = "TFA-RECOVERY-SIGNIN-SUCCESS";
	public static final String AUDIT_SETUP_PHONE_COMPLETE = "TFA-SETUP-PHONE-SUCCESS";
	public static final String AUDIT_SETUP_GAUTH_COMPLETE = "TFA-SETUP-GAUTH-SUCCESS";
	public static final String AUDIT_SETUP_EXO_COMPLETE = "TFA-SETUP-EXO-SUCCESS";
	public static final String AUDIT_SETUP_YUB_COMPLETE = "TFA-SETUP-YUB-SUCCESS";


	/**
	 * The int from getValue is the form that the operation parameter of the constructor and
	 * enqueue takes, and runTask stores it as the record's operation id.
	 */
	public static enum TFAAuditOperation{
		SIGNIN(1),
		SETUP(2);

		private int value =-1;

		private TFAAuditOperation(int v) {
			value = v;
		}
		public int getValue() {
			return value;
		}
	}

	/**
	 * Short codes for the status column. runTask chains them, so an audit that first got "INIT"
	 * and then "VER_PH" ends with the status "INIT|VER_PH".
	 */
	public static enum TFAAuditStatus{
		INITIATED("INIT"),
		INITIATED_GA("INIT_GA"),
		INITIATED_EXO("INIT_EXO"),
		INITIATED_YUBIKEY("INIT_YUBI"),
		ADDPHONE("ADD_PH"),
		EDITPHONE("EDIT_PH"),
		ADDGAUTH("ADD_GA"),
		EDITGAUTH("EDIT_GA"),
		VERIFYPHONE("VER_PH"),
		VERIFYGAUTH("VER_GA"),
		VERIFYBACKUP("VER_BKP"),
		RESENDSMS("RESNDSMS"),
		RESENDCALL("RESNDCALL"),
		ACTIVATE("ACTIVATE"),
		COMPLETE("COMPLETE"),
		DEACTIVATE("DEACTIVATE"),
		DISABLE_TFA_BY_ADMIN("DIS_BY_ADM");
		
		private String value = null;
		
		private TFAAuditStatus(String v) {
			this.value = v;
		}
		public String getValue() {
			return value;
		}
	}

	/**
	 * Short codes for the errors column, chained the same way as statuses, for example
	 * "INV_CODE|MX_COUNT_EXCEED".
	 */
	public static enum TFAAuditError{

		INVALID_CODE("INV_CODE"),
		INVALID_BACKUP_CODE("INV_BKP_CODE"),
		INVALID_CAPTCHA("INV_CAPTCHA"),
		INVALID_CODE_AND_CAPTCHA("INV_CODE_CAP"),
		MAX_COUNT_EXCEEDED("MX_COUNT_EXCEED"),
		MOB_VER_FAIL("MOB_VER_FAIL"),
		RESEND_FAILED("RESEND_FAIL"),
		INVALID_USER("UNKOWN_USER"),
		INVALID_MOBILE("INV_MOBILE"),
		SPAM_MOBILE("SPM_MOBILE"),
		INVALID_PASSWORD("INV_PASS"),
		MOB_NOT_EXIST("MOB_NOT_EXIST"),
		MOB_ALREADY_EXIST("MOB_ALR_EXIST"),
		MOB_EXIST_IN_ORG("MOB_EXIST_IN_ORG"),
		EXCEEDED_ADD_THRESHOLD("EXCEED_ADD_THRES"),
		EXCEEDED_ADD_COUNTRIES("EXCEED_ADD_CONT"),
		DISABLE_NOT_ALLOWED("DIS_NOT_ALWD"),
		MOB_NOT_VERIFIED("MOB_NOT_VER"),
		GAUTH_NOT_VERIFIED("GA_NOT_VER"),
		ACTIVATION_FAILED("ACTIVATE_FAILED"),
		GAUTH_VER_FAIL("GA_VER_FAIL"),
		EXOAUTH_VER_FAIL("EXOA_VER_FAIL"),
		EXOAUTH_NOT_VERIFIED("EXOA_NOT_VER"),
		YUBIKEY_VER_FAIL("YUBIKEY_VER_FAIL"),
		SECRET_GEN_FAILED("SECRET_GEN_FAIL");
		
		private String value = null;
		
		private TFAAuditError(String v) {
			this.value = v;
		}
		public String getValue() {
			return value;
		}
	}

	/**
	 * At construction these hold only this event's status and errors. runTask overwrites them with
	 * the merged trail before it builds the record.
	 */
	private String errors = null;
	private String status = null;
	/**
	 * Event time in epoch milliseconds. It becomes the started time of a new record or the altered
	 * time of an existing one.
	 */
	private long auditedtime = -1;   

	private String zaid = null;
	private String zuid = null;
	private String audit_id = null;
	private int operation = -1;
	private String serviceName = null;
	private String userAgent = null;
	private String referer = null;

	public TFAAuditUpdater(String zaid,String zuid,String audit_id,int operation,String serviceName ,String status,String errors,String userAgent,String referer,long time){
		this.zaid=zaid;
		this.zuid=zuid;
		this.audit_id = audit_id;
		this.operation=operation;
		this.serviceName=serviceName;
		this.status=status;
		this.errors=errors;
		this.userAgent=userAgent;
		this.referer=referer;
		this.auditedtime = time;
	}

	/**
	 * This method never throws. Any failure, including a null user or request or a rejected
	 * submit, is logged as SEVERE and the event is dropped. Headers missing from the request
	 * arrive here as null.
	 */
	public static void enqueue(HttpServletRequest request, User user, String audit_id,int operation,String serviceName ,String status,String error) {
		try {
			TFAAuditUpdater tfaAuditUpdater = new TFAAuditUpdater(user.getZaid(), user.getZuid(), audit_id, operation, serviceName, status, error, request.getHeader("User-Agent"), request.getHeader("Referer"), System.currentTimeMillis());
			TaskExecutor.getInstance(ExecutorConstants.AuditExecutor).submitTask(tfaAuditUpdater);
		}catch(Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception in TFAAudit ::", ex);
		}
	}

	/**
	 * Runs on the audit executor's thread. Only ResourceException is caught and logged; other
	 * runtime exceptions leave this method.
	 */
	@Override
	public void runTask() {
		try{
			if(AccountsConfiguration.ENABLE_TFA_AUDIT_TO_MYSQL.toBooleanValue()) {
			AuditResourceProto.TFAAuditTemplate.Builder auditBuilder = AuditResourceProto.TFAAuditTemplate.newBuilder()
					.setTfaauditId(this.audit_id).setZaid(this.zaid).setZid(this.zuid);
			// The existing record is read first so the code can choose between appending and
			// creating. A null result means no record exists yet for this audit_id.
			final AuditResourceProto.TFAAuditTemplate tfaAudit = AuditResource.getTFAAuditTemplateURI(this.audit_id).GET();
			if(tfaAudit != null) {
				// The stored status is prefixed only when both the old and the new values are
				// valid. Otherwise the new value is kept as it is.
				this.status = (Util.isValid(this.status) && Util.isValid(tfaAudit.getStatus())) ? tfaAudit.getStatus()+"|"+this.status : this.status;
				// A merged status longer than 150 characters is cut to its first 149. The newest
				// codes at the end are dropped, not the oldest.
				if(this.status != null && this.status.length()>150){
					this.status = this.status.substring(0, 149);
				}
				// Errors follow the same merge rule with a 250-character limit, and are cut to 249
				// characters.
				this.errors = (Util.isValid(errors) && Util.isValid(tfaAudit.getErrors())) ? tfaAudit.getErrors()+"|"+this.errors : this.errors ;
				if(this.errors != null  && this.errors.length() > 250) {
					this.errors = this.errors.substring(0,249);
				}
			}
			if(Util.isValid(this.operation)) {
				auditBuilder.setOperationId((this.operation));
			}
			// The app id is set in every case, from whatever Util.getServiceId returns for the
			// service name.
			auditBuilder.setAppId(Util.getServiceId(this.serviceName));
			if(Util.isValid(this.status)) {
				auditBuilder.setStatus(this.status);
			}
			if(Util.isValid(this.errors)) {
				auditBuilder.setErrors(this.errors);
			}
			if(Util.isValid(this.userAgent)) {
				// Headers longer than 250 characters are cut to their first 249.
				if(this.userAgent.length()>250){
					this.userAgent = this.userAgent.substring(0,249);
				}
				auditBuilder.setUserAgent(this.userAgent);
			}
			if(Util.isValid(this.referer)) {
				if(this.referer.length()>250){
					this.referer = this.referer.substring(0,249);
				}
				auditBuilder.setReferrer(this.referer);
			}
			// The earlier read decides which timestamp is set: the first event for an audit_id
			// fills the started time, and later events fill the altered time.
			if(tfaAudit == null) {
				auditBuilder.setStartedTime(this.auditedtime);
			}else {
				auditBuilder.setAlteredTime(this.auditedtime);
			}
			// Writes the built record under the same audit_id it was read from.
			AuditResource.getTFAAuditTemplateURI(this.audit_id).POSTONPUT(auditBuilder.build());
			} 
		}catch(ResourceException e) {
			LOGGER.log(Level.WARNING,"Error in TFAAudit Resource :: {0}", e);
		}
	}
}

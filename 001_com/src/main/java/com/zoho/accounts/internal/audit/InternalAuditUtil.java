/*
 * Holds the audit configuration. The AuditStorage enum gives each audit kind its flags for Kafka
 * and DB writes, a limiter flag, and the executors that run its writes. It also lazily loads the
 * four backend implementations by class name and reports executor queue sizes. The AuditType
 * annotation binds a proxied interface method to a storage. ArmPIIMasking lists the audit types
 * whose fields are hashed and turns values into hashes, or returns them unchanged.
 */
package com.zoho.accounts.internal.audit;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.task.TaskExecutor.ExecutorConstants;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class InternalAuditUtil{
	
	private static final Logger LOGGER = Logger.getLogger(InternalAuditUtil.class.getName());
	
	/**
	 * When this switch is off, Kafka writes are skipped for every storage and the DB write runs
	 * regardless of the storage's DB flag.
	 */
	public static boolean isARMEnabled(){
		return  AccountsConfiguration.ENABLE_DFS_AUDIT.toBooleanValue();
	}
	public enum AuditStorage{
	
		/**
		 * The constructor arity sets the executor. Two booleans mean no executor, so writes run
		 * inline. A trailing ExecutorConstants sets the common executor. AppServiceOrgAudit is the
		 * only limited constant.
		 */
		ResourceAudit(true,true),SMSAudit(true,false,TaskExecutor.ExecutorConstants.AuditExecutor),TransmailAudit(true,false),Notification(true,false),UserUpdateAudit(true,false),
		ZidAudit(true,false,TaskExecutor.ExecutorConstants.AuditExecutor),SignInFailedAudit(true,false,TaskExecutor.ExecutorConstants.UserAuditExecutor),
		AccountCloseAudit(true,false,TaskExecutor.ExecutorConstants.UserAuditExecutor),MailClientSuccessAudit(true, false, TaskExecutor.ExecutorConstants.UserAuditExecutor),MailClientFailedAudit(true, false, TaskExecutor.ExecutorConstants.UserAuditExecutor),
		OrgAudit(true,false),UserAppAudit(true,true),OAuthAudit(true,false,TaskExecutor.ExecutorConstants.OAuthAuditExecutor),FeatureStatisticsAudit(true,false,TaskExecutor.ExecutorConstants.AccountRecoveryAuditExecutor),
		ApiAudit(true,false,TaskExecutor.ExecutorConstants.ApiAuditExecutor),AccountValidateAudit(true,true,TaskExecutor.ExecutorConstants.UserAuditExecutor),AccountValidateAuditClient(true, false, TaskExecutor.ExecutorConstants.UserAuditExecutor),
		AccountAudit(true, true, TaskExecutor.ExecutorConstants.UserAuditExecutor),AccountAuditClient(true, false, TaskExecutor.ExecutorConstants.UserAuditExecutor),
		Default(true,true),
		AppServiceOrgAudit(true, false, true, TaskExecutor.ExecutorConstants.UserAuditExecutor);
		
		/**
		 * The raw flag; isKafkaAuditNeeded also requires the ARM switch.
		 */
		private boolean isKafkaNeed;
		private boolean isDbNeeded;
		private boolean isLimited;
		private ExecutorConstants commonExecutor;
		private ExecutorConstants dbExecutor;
		private ExecutorConstants kafkaExecutor;
		/**
		 * These implementations are shared by all constants and loaded on first use. A failed load
		 * leaves the field null, so the next call tries again.
		 */
		private static AuditInternalAPI kafkaImpl = null;
		private static AuditInternalAPI dbImpl = null;
		private static AuditInternalAPI preHandlerImpl = null;
		private static AuditInternalAPI limiterImpl = null;
		
		private AuditStorage(boolean isKafka, boolean isDB){
			this.isKafkaNeed = isKafka;
			this.isDbNeeded = isDB;
		}
		
		private AuditStorage(boolean isKafka, boolean isDB,ExecutorConstants cExe){
			this(isKafka,isDB);
			commonExecutor = cExe;
		}
		private AuditStorage(boolean isKafka, boolean isDB,ExecutorConstants dbExe,ExecutorConstants kafkaExe){
			this(isKafka,isDB);
			dbExecutor = dbExe;
			kafkaExecutor = kafkaExe;
		}
		/**
		 * This is the only constructor that sets isLimited.
		 */
		private AuditStorage(boolean isKafka, boolean isDB,boolean isLimit,ExecutorConstants cExe){
			this.isKafkaNeed = isKafka;
			this.isDbNeeded = isDB;
			this.isLimited = isLimit;
			commonExecutor = cExe;
		}
		
		public boolean isKafkaAuditNeeded(){
			return InternalAuditUtil.isARMEnabled() && isKafkaNeed;
		}
		public boolean isDbImplNeeded(){
			return isDbNeeded;
		}
		
		public boolean hasExecutor(){
			return getExecutor()!=null;
		}
		public boolean hasSeperateExecutor(){
			return getDBExecutor()!=null && getKafkaExecutor()!=null;
		}
		public ExecutorConstants getExecutor(){
			return commonExecutor;
		}
		
		public ExecutorConstants getDBExecutor(){
			return dbExecutor;
		}
		
		public ExecutorConstants getKafkaExecutor(){
			return kafkaExecutor;
		}
		/**
		 * The map has at most two entries and is empty for inline storages, using the same
		 * precedence as AuditProxy.invoke.
		 */
		public Map<String,Long> getQueueSize(){
			Map<String,Long> sizeInfo = new HashMap<String,Long>(2);
			if(hasExecutor()){
				sizeInfo.put(getExecutor().name(), TaskExecutor.getQueueSize(getExecutor()));
			}else if(hasSeperateExecutor()){
				sizeInfo.put(getDBExecutor().name(), TaskExecutor.getQueueSize(getDBExecutor()));
				sizeInfo.put(getKafkaExecutor().name(), TaskExecutor.getQueueSize(getKafkaExecutor()));
			}
			
			return sizeInfo;
		}
		
		/**
		 * The set removes duplicate executors shared by several constants; for example,
		 * UserAuditExecutor appears once even though many storages use it.
		 */
		public static Set<ExecutorConstants> getAllExecutors(){
			Set<ExecutorConstants> executorsSet = new HashSet<ExecutorConstants>();
			for(AuditStorage str:AuditStorage.values()){
				if(str.hasExecutor()){
					executorsSet.add(str.getExecutor());
				}else if(str.hasSeperateExecutor()){
					executorsSet.add(str.getDBExecutor());
					executorsSet.add(str.getKafkaExecutor());
				}
			}
			return executorsSet;
		}
		
		public static Map<String,Long> getAllExecutorQueueSize(){
			Map<String,Long> sizeInfo = new HashMap<String,Long>();
			for(ExecutorConstants exe:getAllExecutors()){
				sizeInfo.put(exe.name(), TaskExecutor.getQueueSize(exe));
			}
			return sizeInfo;
		}
		
		public static Map<String,JSONObject> getAllExecutorQueueInfo(){
			Map<String,JSONObject> queueInfo = new HashMap<String,JSONObject>();
			for(ExecutorConstants exe:getAllExecutors()){
				queueInfo.put(exe.name(), TaskExecutor.getQueueInfo(exe));
			}
			return queueInfo;
		}
		public boolean isLimited() {
			return isLimited;
		}
		/**
		 * Loads the class by its fully qualified name through the context class loader. If that
		 * fails, it logs and returns null, and the caller's Method.invoke on a null target then
		 * throws, which the caller catches and logs.
		 */
		public static AuditInternalAPI getKafkaImpl(){
			if(kafkaImpl == null){
				ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
				try{
					kafkaImpl = (AuditInternalAPI) classLoader.loadClass("com.zoho.accounts.internal.audit.AuditInternalAPIKafkaImpl").newInstance();
				}catch(Exception e){
					LOGGER.log(Level.WARNING,"Exception in fetching kafkaImpl obj",e);
				}			
			}
			return kafkaImpl;
		}
		
		public static AuditInternalAPI getDBImpl(){
			if(dbImpl == null){
				ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
				try{
					dbImpl = (AuditInternalAPI) classLoader.loadClass("com.zoho.accounts.internal.audit.AuditInternalAPIDBImpl").newInstance();
				}catch(Exception e){
					LOGGER.log(Level.WARNING,"Exception in fetching DBImpl obj",e);
				}
			}
			return dbImpl;
		}
		
		public static AuditInternalAPI getPreHandlerImpl(){
			if(preHandlerImpl == null){
				ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
				try{
					preHandlerImpl = (AuditInternalAPI) classLoader.loadClass("com.zoho.accounts.internal.audit.AuditInternalAPIPreHandlerImpl").newInstance();
				}catch(Exception e){
					LOGGER.log(Level.WARNING,"Exception in fetching PreHandlerImpl obj",e);
				}
			}
			return preHandlerImpl;
		}
		
		/**
		 * Follows the same lazy-load pattern; only limited storages reach this method.
		 */
		public static AuditInternalAPI getLimiterImpl(){
			if(limiterImpl == null){
				ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
				try{
					limiterImpl = (AuditInternalAPI) classLoader.loadClass("com.zoho.accounts.internal.audit.AuditInternalAPILimiterImpl").newInstance();
				}catch(Exception e){
					LOGGER.log(Level.WARNING,"Exception in fetching DBImpl obj",e);
				}
			}
			return limiterImpl;
		}
		
		/**
		 * Compares each constant's name, ignoring case, with "do" followed by the method name. It
		 * returns Default when nothing matches, so the result is never null.
		 */
		public static AuditStorage getStorageMethods(String mname){
			 for(AuditStorage str:AuditStorage.values()){
				if(str.name().equalsIgnoreCase("do"+mname)){
					return str;
				}
			}
			return Default;
		}
			
	} 
	
	/**
	 * RUNTIME retention is required so that the proxy's reflective isAnnotationPresent check can
	 * see the annotation.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.METHOD})
	public @interface AuditType{
		public AuditStorage store();
	}
    /**
     * Audit types whose PII fields are stored in hashed form.
     */
	public enum ArmPIIMasking{
		
		/**
		 * Hashes the "UserName" field of AccountCloseAudit records with MD5.
		 */
		AccountCloseAudit(AuditStorage.AccountCloseAudit, CodecUtil.HashTypes.MD5, "UserName");
		
		private AuditStorage audittype;
		private CodecUtil.HashTypes hashtype = CodecUtil.HashTypes.MD5;
		private String[] field;
		
		private ArmPIIMasking(AuditStorage audittype, CodecUtil.HashTypes hashtype, String... field){
			this.audittype = audittype;
			this.hashtype = hashtype;
			this.field = field;
		}
		
		/**
		 * With this constructor the field list stays null.
		 */
		private ArmPIIMasking(AuditStorage audittype, CodecUtil.HashTypes hashtype){
			this.audittype = audittype;
			this.hashtype = hashtype;
		}
		
		public String getAuditType() {
			return audittype.name();
		}	

		public String getHashType() {
			return hashtype.name();
		}
		
		public String[] getField() {
			return field;
		}
		/**
		 * Matches the audit type by constant name, ignoring case. If the field is not valid, the
		 * value is hashed whatever the field list holds; otherwise it is hashed only when the
		 * field is listed, again ignoring case. For example, (AccountCloseAudit, v, "username") is
		 * hashed, (AccountCloseAudit, v, "Email") returns v, and (OrgAudit, v, anything) returns
		 * v.
		 */
		public static String getHashedValue(AuditStorage at, String val, String field) {
			for(ArmPIIMasking apm:ArmPIIMasking.values()) {
				if(apm.getAuditType().equalsIgnoreCase(at.name())) {
					if( !Util.isValid(field)) {
						return getHash(apm, val);
					}
					else {
						if(Util.isValid(apm.field) && apm.field.length != 0) {
							String[] fields = apm.getField();
							for(String f: fields) {
								if(f.equalsIgnoreCase(field)) {
									return getHash(apm, val);
								}
							}
						}
					}
				}
			}	
			return val;
		}
		
		/**
		 * Compares the constant's hash type name with each HashTypes string. If none matches, or
		 * hashing throws, the input is returned unchanged.
		 */
		public static String getHash(ArmPIIMasking apm, String val) {
			 try {
				if(apm.getHashType().equalsIgnoreCase(CodecUtil.HashTypes.MD5.getHashType())) {
					return CodecUtil.md5(val);
				}
				else if(apm.getHashType().equalsIgnoreCase(CodecUtil.HashTypes.BCRYPT.getHashType())) {
					return CodecUtil.bCrypt(val);
				}
				else if(apm.getHashType().equalsIgnoreCase(CodecUtil.HashTypes.SHA512.getHashType())) {
					return CodecUtil.sha512Hex(val);
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception in fetching Hashed Value {0}", e);
			}
			 
			return val;
		}
		
	}

}

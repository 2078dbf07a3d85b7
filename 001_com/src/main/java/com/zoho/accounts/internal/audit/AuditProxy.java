/*
 * Builds a dynamic proxy for AuditInternalAPI that turns each interface call into audit writes
 * against up to four backend implementations. invoke picks an AuditStorage from the method's
 * AuditType annotation, or from the method name, and then uses that storage's executor setup to
 * choose where the work runs: one background task, three separate tasks, or inline on the caller's
 * thread. The full write path calls the pre-handler first, then the limiter and Kafka
 * implementations, then the DB implementation. A Kafka failure flag is passed forward so the DB
 * write can stand in for it. Calls through the proxy return null.
 */
package com.zoho.accounts.internal.audit;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.zoho.accounts.internal.audit.InternalAuditUtil.AuditStorage;
import com.zoho.accounts.internal.audit.InternalAuditUtil.AuditType;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.task.TaskRunnable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AuditProxy implements InvocationHandler {

	private static final Logger LOGGER = Logger.getLogger(AuditProxy.class.getName());

	/**
	 * Cached proxy shared by all callers; it is created on the first getAuditAPI call and reused
	 * afterwards.
	 */
	private static AuditInternalAPI auditAPi = null;

	/**
	 * The proxy is built with the current thread's context class loader, and every method of
	 * AuditInternalAPI is routed to a single AuditProxy handler.
	 */
	public static AuditInternalAPI getAuditAPI() {
		if (auditAPi == null) {
			AuditProxy ap = new AuditProxy();
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			auditAPi = (AuditInternalAPI) Proxy.newProxyInstance(cl, new Class[] { AuditInternalAPI.class }, ap);
		}
		return auditAPi;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		AuditStorage storage = null;
		if(method.isAnnotationPresent(AuditType.class)){
			 storage = method.getAnnotation(AuditType.class).store();
		}else {
			LOGGER.log(Level.FINE, "Annotation is missing for method {0}",new Object[]{method.getName()});
		}
		// Without an annotation, the storage comes from a name lookup, which falls back to Default
		// when no constant matches.
		if(storage == null){
			String mname = method.getName();
			storage = AuditStorage.getStorageMethods(mname);
		}
		if(storage == null){
			throw new Exception("AuditType not mentioned");
		}
		// The common executor is checked first, so a storage with one never uses separate
		// executors; a storage with neither runs inline.
		if(storage.hasExecutor()){
			AuditStorageWriter asw = new AuditStorageWriter(storage,method,args);			
			TaskExecutor.getInstance(storage.getExecutor()).submitTask(asw);
		}else if(storage.hasSeperateExecutor()){
			// These three tasks run independently, with no ordering between them. The DB task gets
			// a false Kafka-failure flag because the Kafka outcome is unknown at submit time.
			TaskExecutor.getInstance(storage.getKafkaExecutor()).submitTask(new AuditStorageWriter(storage,method,args,AuditStorageWriter.KAFKA_STORAGE));
			TaskExecutor.getInstance(storage.getDBExecutor()).submitTask(new AuditStorageWriter(storage,method,args,AuditStorageWriter.DB_STORAGE));
			TaskExecutor.getInstance(storage.getKafkaExecutor()).submitTask(new AuditStorageWriter(storage,method,args,AuditStorageWriter.PRE_HANDLER));
		}else{
			// Inline writes run on the caller's thread; each step logs its own failures instead of
			// throwing.
			writeAuditInStorage(storage,method,args);
		}
		return null;
	}
	
	/**
	 * The order matters: the pre-handler runs before storage, and the Kafka result must be known
	 * before the DB step decides whether to write.
	 */
	private static void writeAuditInStorage(AuditStorage storage,Method method,Object [] args) {
		invokePreHandler(storage,method,args);
		boolean iskafkaError = writeAuditInKafkaStorage(storage,method,args);
		writeAuditInDBStorage(storage,method,args,iskafkaError);
	}
	
	/**
	 * Returns true only when the Kafka implementation threw. If the limiter fails with IAP001, the
	 * method returns false early and skips Kafka. Method.invoke wraps the implementation's
	 * exception, so getCause yields the IAMException.
	 */
	private static boolean writeAuditInKafkaStorage(AuditStorage storage,Method method,Object [] args) {
		if(storage.isLimited()) {
			try {
				AuditInternalAPI limiterimpl = AuditStorage.getLimiterImpl();
				method.invoke(limiterimpl, args);
			} catch (Exception e) {
				Throwable cause = e.getCause();
				if(cause!=null && cause instanceof IAMException){
					IAMException iamEx = (IAMException) cause;
					if(iamEx.getErrorCodeObj() == IAMErrorCode.IAP001){
						return false;
					}
				}
				LOGGER.log(Level.WARNING,"Exception in invoking  LimiterImplfor method - "+method.getName(), e);
			}
			
		}
		boolean iskafkaError = false;

		if(storage.isKafkaAuditNeeded()){
			try {
				AuditInternalAPI kafkaimpl = AuditStorage.getKafkaImpl();
				method.invoke(kafkaimpl, args);
			} catch (Exception e) {
				iskafkaError = true; //to let db storage know about the impact of kafka failure
				LOGGER.log(Level.WARNING,"Exception in invoking  KafkaImpl for method - "+method.getName()+" Storage-"+storage.name(), e);
			}
		}
		return iskafkaError;
	}
	
	/**
	 * Writes to DB when ARM is off, when Kafka failed, or when the storage's DB flag is set. For
	 * example, ResourceAudit (true,true) always writes; SMSAudit (true,false) with ARM on and a
	 * successful Kafka write skips the DB.
	 */
	private static void writeAuditInDBStorage(AuditStorage storage,Method method,Object [] args,boolean iskafkaError) {
		if(!InternalAuditUtil.isARMEnabled() || iskafkaError
				|| storage.isDbImplNeeded()){
			try {
				AuditInternalAPI dbimpl = AuditStorage.getDBImpl();
				method.invoke(dbimpl, args);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING,"Exception in invoking  DBImplfor method - "+method.getName()+" Storage-"+storage.name(), e);
			}
		}
	}
	
	private static void invokePreHandler(AuditStorage storage,Method method,Object [] args) {
		try {
			AuditInternalAPI preHandlerimpl = AuditStorage.getPreHandlerImpl();
			method.invoke(preHandlerimpl, args);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception in invoking PreHandlerImpl for method - "+method.getName()+" Storage-"+storage.name(), e);
		}
	}

	/**
	 * A task that replays one proxied call on an executor. storeType selects a single step; the
	 * default of -1 runs the whole chain.
	 */
	private static class AuditStorageWriter extends TaskRunnable{
		private static final int DB_STORAGE = 1;
		private static final int KAFKA_STORAGE = 2;
		private static final int PRE_HANDLER = 3;
		
		private AuditStorage storage;
		private Method method;
		private Object [] args;
		private int storeType = -1;
		private AuditStorageWriter(AuditStorage storage,Method method,Object [] args){
			this(storage,method,args,-1);
		}
		private AuditStorageWriter(AuditStorage storage,Method method,Object [] args,int storeType){
			this.storage = storage;
			this.method = method;
			this.args = args;
			this.storeType = storeType;
		}
		@Override
		public void runTask() {
			try{
				switch(storeType){
					case DB_STORAGE:writeAuditInDBStorage(storage,method,args,false);break;
					case KAFKA_STORAGE:writeAuditInKafkaStorage(storage,method,args);break;
					case PRE_HANDLER:invokePreHandler(storage,method,args);break;
					default:writeAuditInStorage(storage,method,args);break;
				}
			}catch(Exception rex){
				LOGGER.log(Level.WARNING,"Error in Auditing :: Method-"+method.getName()+" Storage-"+storage.name(),rex);
			}

		}
		
	}
}

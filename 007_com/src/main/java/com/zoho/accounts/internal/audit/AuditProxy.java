/*
 * Routes every call on the audit API through one dynamic proxy that decides where the audit goes.
 * invoke finds the method's AuditStorage, either from its AuditType annotation or by method name.
 * It then pins a finalized RequestAuditInfo to the thread and runs the pre-handler, Kafka and DB
 * writers either inline or as tasks on the storage's executors. A rate limiter can skip the Kafka
 * step, and a Kafka failure makes the DB step run as a fallback. A separate inheritable
 * thread-local map of AuditAttributes flags is kept per task and copied into child tasks.
 */
package com.zoho.accounts.internal.audit;

import static com.zoho.accounts.internal.audit.InternalAuditUtil.isARMEnabled;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.internal.NotificationTaskRunnable;
import com.zoho.accounts.internal.audit.InternalAuditUtil.AuditAttributes;
import com.zoho.accounts.internal.audit.InternalAuditUtil.AuditStorage;
import com.zoho.accounts.internal.audit.InternalAuditUtil.AuditType;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.task.TaskRunnable;
import com.zoho.resource.task.TaskRunnable.InheritableThreadLocalValue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Serves as the handler behind the proxy from getAuditAPI and holds no per-call state, so one
 * handler serves every call.
 */
public class AuditProxy implements InvocationHandler {

	private static final Logger LOGGER = Logger.getLogger(AuditProxy.class.getName());
	/**
	 * Cached proxy, built on first use by getAuditAPI.
	 */
	private static AuditInternalAPI auditAPi = null;

	/*
	 * Intercepts AuditInternalAPI calls, resolves the AuditStorage of the method
	 * and writes the audit to the pre-handler, Kafka and DB implementations.
	 */
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
	
		AuditStorage storage = null;
		// The annotation takes precedence; if it is missing or its store is null, the storage is
		// looked up by method name, and if both fail the call is rejected.
		if(method.isAnnotationPresent(AuditType.class)) {
			storage = method.getAnnotation(AuditType.class).store();
		} else {
			LOGGER.log(Level.FINE, "Annotation is missing for method {0}", new Object[] {method.getName()}); //NO I18N
		}
		if(storage == null) {
			String mname = method.getName();
			storage = AuditStorage.getStorageMethods(mname);
		}
		if(storage == null) {
			throw new Exception("AuditType not mentioned");
		}
		RequestAuditInfo auditInfo = null;
		Class<?>[] params = method.getParameterTypes();
		// When the method's first parameter is a RequestAuditInfo, a null argument is replaced
		// inside args itself, so every writer gets the thread's info, including writers run later
		// on executors.
		if (RequestAuditInfo.class == params[0]) {
			if (args[0] == null) {
				args[0] = RequestAuditInfo.getOrReInitThreadLocal();
			}
			auditInfo = (RequestAuditInfo) args[0];
		} else {
			auditInfo = RequestAuditInfo.getOrReInitThreadLocal();
		}
		RequestAuditInfo oldThreadLocal = null;
		// Marks the info final and makes it the thread's value for the call; the previous value is
		// kept so the finally block can restore it even if submitting or writing throws.
		try {
			auditInfo.reInitCurrentThreadInfo();
			auditInfo.markFinal();
			oldThreadLocal = RequestAuditInfo.setThreadLocal(auditInfo);
			/*
			 * Write asynchronously when the storage has executors, otherwise inline
			 */
			if (storage.hasExecutor()) {
				// A single task runs the pre-handler, Kafka and DB in order, which keeps the
				// fallback to DB after a Kafka failure.
				AuditStorageWriter asw = new AuditStorageWriter(storage, method, args);
				TaskExecutor.getInstance(storage.getExecutor()).submitTask(asw);
			} else if (storage.hasSeperateExecutor()) {
				// Three independent tasks, with the pre-handler sharing the Kafka executor; their
				// relative order is not fixed, and the DB task cannot see a Kafka failure.
				TaskExecutor.getInstance(storage.getKafkaExecutor())
					.submitTask(new AuditStorageWriter(storage, method, args, AuditStorageWriter.KAFKA_STORAGE));
				TaskExecutor.getInstance(storage.getDBExecutor())
					.submitTask(new AuditStorageWriter(storage, method, args, AuditStorageWriter.DB_STORAGE));
				TaskExecutor.getInstance(storage.getKafkaExecutor())
				.submitTask(new AuditStorageWriter(storage, method, args, AuditStorageWriter.PRE_HANDLER));
			} else {
				// Inline path: the writes finish before invoke returns, and writer errors are
				// logged rather than thrown.
				writeAuditInStorage(storage, method, args);
			}
		} finally {
			auditInfo.clearCurrentThreadInfo();
			RequestAuditInfo.setThreadLocal(oldThreadLocal);
		}
		// Always null; nothing a writer produces is returned to the caller.
		return null;
	}

	private static void writeAuditInStorage(AuditStorage storage, Method method, Object[] args) {
		// The pre-handler runs first, and the error flag from the Kafka write then decides whether
		// DB acts as a fallback.
		invokePreHandler(storage, method, args);
		boolean iskafkaError = writeAuditInKafkaStorage(storage, method, args);
		writeAuditInDBStorage(storage, method, args, iskafkaError);
	}

	private static boolean writeAuditInKafkaStorage(AuditStorage storage, Method method, Object[] args) {
		if (storage.isLimited()) {
			try {
				AuditInternalAPI limiterimpl = AuditStorage.getLimiterImpl();
				// The limiter gets the same method and arguments; reflection wraps anything it
				// throws, so the real cause is read with getCause.
				method.invoke(limiterimpl, args);
			}
			catch (Exception e) {
				Throwable cause = e.getCause();
				if(cause != null && cause instanceof IAMException) {
					IAMException iamEx = (IAMException) cause;
					if(iamEx.getErrorCodeObj() == IAMErrorCode.IAP001) {
						// A rate limit returns false, meaning no Kafka error, so Kafka is skipped
						// and DB is written only if isARMEnabled is false or the storage needs DB.
						return false; //Dont write /Rate limited
					}
				}
				// Any other limiter failure is only logged, and the Kafka write still goes ahead.
				LOGGER.log(Level.WARNING, "Exception in invoking  LimiterImplfor method - "+ method.getName(), e);
			}
		}
		boolean iskafkaError = false;
		if (storage.isKafkaAuditNeeded()) {
			try {
				AuditInternalAPI kafkaimpl = AuditStorage.getKafkaImpl();
				method.invoke(kafkaimpl, args);
			} catch (Exception e) {
				// A failed Kafka write is reported upward so that the DB write can stand in for
				// it.
				iskafkaError = true;
				LOGGER.log(Level.WARNING, "Exception in invoking  KafkaImpl for method - "+ method.getName() + " Storage-" + storage.name(), e); //NO I18N
			}
		}
		return iskafkaError;
	}

	private static void writeAuditInDBStorage(AuditStorage storage, Method method, Object[] args, boolean iskafkaError) {
		// DB is written when ARM is off, Kafka failed, or the storage always needs DB. Example:
		// with ARM on, Kafka succeeding and isDbImplNeeded false, the test is false || false ||
		// false and DB is skipped; the same case with a Kafka exception gives true and DB is
		// written.
		if (!isARMEnabled() || iskafkaError || storage.isDbImplNeeded()) {
			try {
				AuditInternalAPI dbimpl = AuditStorage.getDBImpl();
				method.invoke(dbimpl, args);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception in invoking  DBImplfor method - "+ method.getName()  + " Storage-" + storage.name(), e); //NO I18N
			}
		}
	}

	private static void invokePreHandler(AuditStorage storage, Method method, Object[] args) {
		// Failures are logged and swallowed so the pre-handler cannot stop the Kafka or DB writes
		// that follow.
		try {
			AuditInternalAPI preHandlerimpl = AuditStorage.getPreHandlerImpl();
			method.invoke(preHandlerimpl, args);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception in invoking PreHandlerImpl for method - " + method.getName() + " Storage-" + storage.name(), e); //NO I18N
		}
	}

	/**
	 * Task wrapper for one audit write; storeType picks a single target, or with -1 the full
	 * inline sequence.
	 */
	private static class AuditStorageWriter extends NotificationTaskRunnable {
		private static final int DB_STORAGE = 1;
		private static final int KAFKA_STORAGE = 2;
		private static final int PRE_HANDLER = 3 ;
		private AuditStorage storage;
		private Method method;
		private Object[] args;
		private int storeType = -1;

		private AuditStorageWriter(AuditStorage storage, Method method, Object[] args) {
			this(storage, method, args, -1);
		}

		private AuditStorageWriter(AuditStorage storage, Method method, Object[] args, int storeType) {
			this.storage = storage;
			this.method = method;
			this.args = args;
			this.storeType = storeType;
		}

		@Override
		public void runTask() {
			try {
				switch (storeType) {
					case DB_STORAGE:
						// Passes false because this task cannot know the Kafka outcome, so no
						// fallback applies in split mode.
						writeAuditInDBStorage(storage, method, args, false);
					break;
					case KAFKA_STORAGE:
						writeAuditInKafkaStorage(storage, method, args);
					break;
					case PRE_HANDLER:
						invokePreHandler(storage, method, args);
					break;
					default:
						writeAuditInStorage(storage, method, args);
				}
			} catch (Exception rex) {
				LOGGER.log(Level.WARNING, "Error in Auditing :: Method-" + method.getName() + " Storage-" + storage.name(), rex); //NO I18N
			}
		}
	}
	
	/**
	 * Wrapper class to preserve child value
	 */
	private static class AuditFlag implements InheritableThreadLocalValue<AuditFlag> {

		/**
		 * The live map handed out by get, so changes made through the static accessors act on it
		 * directly.
		 */
		private Map<AuditAttributes, Object> flag = null;

		private AuditFlag(Map<AuditAttributes, Object> flag) {
			this.flag = flag;
		}

		private Map<AuditAttributes, Object> get() {
			return this.flag;
		}

		@Override
		public AuditFlag childValue(String key, AuditFlag parentValue) {
			Map<AuditAttributes, Object> parent = parentValue.get();
			Map<AuditAttributes, Object> child = new HashMap<>(parent);
			return new AuditFlag(child);
		}
	}

	public static Map<AuditAttributes, Object> getThreadLocal() {
		// Returns the live map, or null when no flag has been set on this thread.
		AuditFlag flag = (AuditFlag) TaskRunnable.getThreadLocal(AuditProxy.class.getName());
		return flag != null ? flag.get() : null;
	}
	
	public static <T> T getThreadLocal(AuditAttributes key) {
		Map<AuditAttributes, Object> auditFlags = getThreadLocal();
		if(auditFlags != null) {
			return (T) auditFlags.get(key);
		}
		return null;
	}

	public static <T> T setThreadLocal(AuditAttributes key, Object val) {
		// Creates an empty flag map on first use and returns the key's previous value, or null.
		AuditFlag flag = (AuditFlag) TaskRunnable.getThreadLocal(AuditProxy.class.getName(), () -> new AuditFlag(new HashMap<>()));
		return (T) flag.get().put(key, val);
	}
	
	public static <T> T removeThreadLocal(AuditAttributes key) {
		Map<AuditAttributes, Object> auditFlags = getThreadLocal();
		if (auditFlags != null) {
			return (T) auditFlags.remove(key);
		}
		return null;
	}
	
	public static void clearThreadLocal() {
		// Drops this thread's whole flag map, not just one key.
		TaskRunnable.removeThreadLocal(AuditProxy.class.getName());
	}

	public static AuditInternalAPI getAuditAPI() {
		// Builds the proxy lazily with the calling thread's context class loader; every method
		// called on it is routed to invoke.
		if (auditAPi == null) {
			AuditProxy ap = new AuditProxy();
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			auditAPi = (AuditInternalAPI) Proxy.newProxyInstance(cl, new Class[] { AuditInternalAPI.class }, ap);
		}
		return auditAPi;
	}
}

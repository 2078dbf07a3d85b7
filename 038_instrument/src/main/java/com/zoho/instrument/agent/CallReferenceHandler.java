package com.zoho.instrument.agent;

/**
 * Holds the call that instrumented code of the current thread refers to across methods; the
 * request clears it when it completes.
 */
public class CallReferenceHandler {

	private static final ThreadLocal<Object> callReference = new ThreadLocal<>();

	public static void setThreadLocal(Object call) {
		callReference.set(call);
	}

	public static Object getThreadLocal() {
		return callReference.get();
	}

	public static void removeThreadLocal() {
		callReference.remove();
	}
}

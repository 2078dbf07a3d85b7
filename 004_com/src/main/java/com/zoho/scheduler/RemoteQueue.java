package com.zoho.scheduler;

/**
 * A client of one queue of the task engine server: its calls go to the server through
 * HTTPRequestInvoker, named by the method of the subclass that makes them.
 */
abstract class RemoteQueue {

	private final Long queueID;

	RemoteQueue(Long queueID) {
		this.queueID = queueID;
	}

	static Long getQueueID(String queueName) throws Exception {
		return HTTPRequestInvoker.getQueueID(queueName, HandShake.getServiceIDAsString());
	}

	Object call(String methodName, Class<?>[] types, Object... args) throws Exception {
		return new HTTPRequestInvoker(getClass().getMethod(methodName, types), args, queueID).invoke();
	}
}

package com.zoho.scheduler;

import java.lang.reflect.Proxy;

/**
 * Hands out the local IClient and proxies of the task engine server's interfaces, whose calls go
 * to the server through HTTPRequestInvoker.
 */
public class ProxyFactory {

	private static final ProxyFactory INSTANCE = new ProxyFactory();
	private final IClient client = new JobClient();

	public static ProxyFactory getInstance() {
		return INSTANCE;
	}

	public IClient getIClient() {
		return client;
	}

	public IQueueManager getIQueueManager(final Long queueID) {
		return (IQueueManager) Proxy.newProxyInstance(IQueueManager.class.getClassLoader(), new Class<?>[] {IQueueManager.class},
				(proxy, method, args) -> new HTTPRequestInvoker(method, args, queueID).invoke());
	}

	/**
	 * The task engine server, reached through the load balancer (see HTTPRequestInvoker), as
	 * queue -1, which no queue is.
	 */
	public IServer getIServer() {
		return (IServer) Proxy.newProxyInstance(IServer.class.getClassLoader(), new Class<?>[] {IServer.class},
				(proxy, method, args) -> new HTTPRequestInvoker(method, args, -1L, true).invoke());
	}

	public String getQueueName(String queueID) throws Exception {
		return HTTPRequestInvoker.getQueueName(queueID);
	}
}

package com.zoho.resource.internal.audit;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.zoho.resource.ResourceAuditTransferInterface;

/**
 * Takes the changes off the audit queue, on a thread of its own, and hands each to the audit
 * transferer, between its pre and post hooks. Changes wait in the queue while consuming is off
 * (until the service is installed).
 */
public class ProcessAuditQueue {

	private static final Logger LOGGER = Logger.getLogger(ProcessAuditQueue.class.getName());

	/**
	 * The audit transferer of the accounts service, used unless another is set.
	 */
	private static final String DEFAULT_TRANSFERER = "com.zoho.accounts.internal.ResourceAuditTransferInterfaceImpl"; //No I18N

	private static volatile ResourceAuditTransferInterface auditTransferer;
	private static volatile boolean transfererLoaded;
	private static volatile boolean startConsume;
	private static Thread consumer;

	public static void setAuditTransferer(ResourceAuditTransferInterface transferer) {
		auditTransferer = transferer;
		transfererLoaded = true;
	}

	/**
	 * The audit transferer; null when there is none, and nothing is audited.
	 */
	public static ResourceAuditTransferInterface getAuditTransferer() {
		if (!transfererLoaded) {
			synchronized (ProcessAuditQueue.class) {
				if (!transfererLoaded) {
					try {
						auditTransferer = (ResourceAuditTransferInterface) Class.forName(DEFAULT_TRANSFERER).getDeclaredConstructor().newInstance();
					} catch (ReflectiveOperationException | LinkageError e) {
						LOGGER.log(Level.INFO, "No audit transferer: {0}", e.toString()); //No I18N
					}
					transfererLoaded = true;
				}
			}
		}
		return auditTransferer;
	}

	public static void setStartConsume(boolean start) {
		startConsume = start;
	}

	/**
	 * Whether this thread is the one that writes the audits (whose own writes are no changes to
	 * audit again).
	 */
	static boolean isConsumerThread() {
		return Thread.currentThread() == consumer;
	}

	public static boolean isConsuming() {
		return startConsume && consumer != null && consumer.isAlive();
	}

	/**
	 * Starts the thread that takes the changes off the queue (once).
	 */
	public static synchronized void startDeque() {
		if (consumer != null && consumer.isAlive()) {
			return;
		}
		consumer = new Thread(ProcessAuditQueue::consume, "ProcessAuditQueue"); //No I18N
		consumer.setDaemon(true);
		consumer.start();
	}

	private static void consume() {
		while (!Thread.currentThread().isInterrupted()) {
			try {
				if (!startConsume) {
					Thread.sleep(100);
					continue;
				}
				AuditQueue.Entry entry = AuditQueue.poll(1000);
				if (entry != null) {
					process(entry);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	static void process(AuditQueue.Entry entry) {
		ResourceAuditTransferInterface auditor = getAuditTransferer();
		if (auditor == null) {
			return;
		}
		auditor.auditQueuePreHook();
		try {
			auditor.audit(entry.args, entry.zaid, entry.resourceType, entry.method, entry.appName, entry.restURL, false, entry.oldData, entry.newData, null, entry.zaaid, entry.zsoid, null, null, entry.rootResourceType);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Audit of " + entry.method + " " + entry.restURL + " failed", e); //No I18N
		} finally {
			auditor.auditQueuePostHook();
		}
	}
}

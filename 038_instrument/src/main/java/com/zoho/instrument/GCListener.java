/*
 * Registration runs once: the class-level initialized flag is set only after a listener has been
 * added to each collector bean that can emit notifications. It is skipped entirely when the
 * DISABLE_GCLISTENER constant is 1. Each finished collection then yields two TimeSeries entries
 * under the collector's name in the current time: its duration through max and a count of 1
 * through sum.
 */
package com.zoho.instrument;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.logging.Logger;

import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.openmbean.CompositeData;

import com.sun.management.GarbageCollectionNotificationInfo;

/**
 * Listens to the JVM's garbage collections and adds their count and longest pause per collector to
 * the time series.
 */
public class GCListener {

	private static Logger logger = Logger.getLogger(GCListener.class.getName());
	private static boolean initialized = false;

	static synchronized void initialize() {
		Integer disabled = Configuration.getFromConstantMap(Configuration.Constants.DISABLE_GCLISTENER);
		// Checked under the class lock, so concurrent callers register listeners only once; a null
		// constant leaves the listener enabled.
		if (initialized || (disabled != null && disabled == 1)) {
			return;
		}
		for (GarbageCollectorMXBean bean : ManagementFactory.getGarbageCollectorMXBeans()) {
			if (bean instanceof NotificationEmitter) {
				((NotificationEmitter) bean).addNotificationListener(GCListener::handle, null, null);
			}
		}
		initialized = true;
		logger.info("GC listener registered"); //No I18N
	}

	private static void handle(Notification notification, Object handback) {
		// The same beans can emit other notification types, which are ignored.
		if (!GarbageCollectionNotificationInfo.GARBAGE_COLLECTION_NOTIFICATION.equals(notification.getType())) {
			return;
		}
		GarbageCollectionNotificationInfo info = GarbageCollectionNotificationInfo.from((CompositeData) notification.getUserData());
		long now = System.currentTimeMillis();
		TimeSeries.max(new ParamVO("Jvm-Parameters", info.getGcName(), "jvmgc", "Max Pause", now, info.getGcInfo().getDuration())); //No I18N
		TimeSeries.sum(new ParamVO("Jvm-Parameters", info.getGcName(), "jvmgc", "Count", now, 1)); //No I18N
	}
}

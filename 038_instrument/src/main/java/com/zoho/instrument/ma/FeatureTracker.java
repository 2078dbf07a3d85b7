/*
 * Records passed to track wait in a set, where records that TrackerData.equals finds equal are
 * kept once. Nothing is sent until initialize starts the daemon timer, whose first run takes
 * everything tracked so far.
 */
package com.zoho.instrument.ma;

import com.zoho.instrument.MetricHolder;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Collects feature tracking records and, once initialized, hands those collected to the
 * FEATURE_TRACKER holder every minute as one TrackerDataContent.
 */
public class FeatureTracker {

	private static final long INTERVAL = 60 * 1000L;
	private static Set<TrackerData> pending = new HashSet<TrackerData>();
	private static Timer timer;

	public static synchronized void initialize() {
		if (timer != null) {
			return;
		}
		timer = new Timer("feature-tracker", true); //No I18N
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				flush();
			}
		}, INTERVAL, INTERVAL);
	}

	public static synchronized void track(TrackerData data) {
		pending.add(data);
	}

	static void flush() {
		Set<TrackerData> records;
		synchronized (FeatureTracker.class) {
			if (pending.isEmpty()) {
				return;
			}
			// The set is swapped under the class lock, so track calls carry on into a fresh set
			// while the old one is sent; with no holder, the taken records are dropped.
			records = pending;
			pending = new HashSet<TrackerData>();
		}
		MetricHolder holder = MetricHolder.getHolder(MetricHolder.MetricHolderType.FEATURE_TRACKER);
		if (holder != null) {
			holder.addMetrics(new TrackerDataStore.TrackerDataContent(records));
		}
	}
}

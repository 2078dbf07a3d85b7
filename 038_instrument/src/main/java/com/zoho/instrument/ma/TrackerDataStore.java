/*
 * Makes sure a FEATURE_TRACKER metric holder exists and wraps a set of tracker records. initialize
 * is synchronized, so the lookup and the creation run as one step across threads.
 */
package com.zoho.instrument.ma;

import com.zoho.instrument.MetricHolder;

import java.util.Set;

/**
 * Feature tracking records on their way to the FEATURE_TRACKER holder.
 */
public class TrackerDataStore {

	public static synchronized void initialize() {
		if (MetricHolder.getHolder(MetricHolder.MetricHolderType.FEATURE_TRACKER) == null) {
			new MetricHolder(MetricHolder.MetricHolderType.FEATURE_TRACKER);
		}
	}

	public static class TrackerDataContent {
		/**
		 * The set is kept exactly as passed, with no copy, and getTrackerData returns that same
		 * set.
		 */
		private final Set<TrackerData> trackerData;

		public TrackerDataContent(Set<TrackerData> trackerData) {
			this.trackerData = trackerData;
		}

		public Set<TrackerData> getTrackerData() {
			return trackerData;
		}
	}
}

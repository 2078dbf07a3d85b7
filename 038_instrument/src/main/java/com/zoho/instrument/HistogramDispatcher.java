/*
 * Values go into a concurrent map keyed by series and minute; each key holds a map from bucket
 * index to count. A task on the shared daemon timer calls dispatch every interval with the current
 * minute. dispatch removes every earlier minute, turns each into a HistogramVO and hands them all
 * to the holder as one HistogramContent. Each getInstance call builds a separate dispatcher with
 * its own map and its own timer task.
 */
package com.zoho.instrument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Counts values per series and minute into buckets of a fixed width and sends the finished
 * minutes as histograms through the HISTOGRAM metric holder every interval.
 */
public class HistogramDispatcher {

	private static Logger logger = Logger.getLogger(HistogramDispatcher.class.getName());
	private static Timer timer = new Timer("mi-histogram-dispatcher", true); //No I18N

	private final long bucketSize;
	private final boolean devDiff;
	private final ConcurrentHashMap<Key, ConcurrentHashMap<Long, Long>> histograms = new ConcurrentHashMap<>();

	private HistogramDispatcher(long bucketSize, boolean devDiff) {
		this.bucketSize = bucketSize;
		this.devDiff = devDiff;
	}

	public static HistogramDispatcher getInstance(long interval, long bucketSize, boolean devDiff) {
		final HistogramDispatcher dispatcher = new HistogramDispatcher(bucketSize, devDiff);
		// The class lock keeps concurrent getInstance calls from both finding no holder and each
		// creating one.
		synchronized (HistogramDispatcher.class) {
			if (MetricHolder.getHolder(MetricHolder.MetricHolderType.HISTOGRAM) == null) {
				new MetricHolder(MetricHolder.MetricHolderType.HISTOGRAM);
			}
		}
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					// Only minutes before the current one are sent. Exceptions are caught and
					// logged so that a failure does not end the shared timer thread, which would
					// stop every later run.
					dispatcher.dispatch(DateUtil.getRoundOffMinute(System.currentTimeMillis()));
				} catch (Exception e) {
					logger.log(Level.SEVERE, "Exception while sending histograms", e); //No I18N
				}
			}
		}, interval, interval);
		return dispatcher;
	}

	/**
	 * A value v is counted in bucket v / bucketSize of the minute of the value's time.
	 */
	public void add(ParamVO vo) {
		Key key = new Key(vo.getModuleName(), vo.getParam(), vo.getEntity(), vo.getCategory(), DateUtil.getRoundOffMinute(vo.getTime()));
		ConcurrentHashMap<Long, Long> buckets = histograms.computeIfAbsent(key, k -> new ConcurrentHashMap<>());
		// The value is divided by bucketSize as a double and the cast truncates toward zero. With
		// bucketSize 100, a value of 250 counts in bucket 2 and -50 in bucket 0. merge then adds
		// one to that bucket atomically.
		buckets.merge((long) (vo.getValue() / bucketSize), 1L, Long::sum);
	}

	/**
	 * Sends the histograms of the minutes before the given time.
	 */
	void dispatch(long beforeTime) {
		List<HistogramVO> list = new ArrayList<>();
		for (Key key : histograms.keySet()) {
			if (key.time < beforeTime) {
				// Removing the key before sending means each finished minute is sent at most once;
				// if no holder exists, the removed counts are dropped.
				Map<Long, Long> buckets = histograms.remove(key);
				HistogramVO vo = new HistogramVO();
				vo.valueMap.put(HistogramVO.MODULE, key.module);
				vo.valueMap.put(HistogramVO.PARAM, key.param);
				vo.valueMap.put(HistogramVO.ENTITY, key.entity);
				vo.valueMap.put(HistogramVO.CATEGORY, key.category);
				vo.valueMap.put(HistogramVO.TIME, key.time);
				vo.valueMap.put(HistogramVO.BUCKET_SIZE, bucketSize);
				// The buckets are copied into a plain HashMap, so the VO no longer refers to the
				// concurrent map.
				vo.valueMap.put(HistogramVO.BUCKETS, new HashMap<>(buckets));
				vo.valueMap.put(HistogramVO.DEV_DIFF, devDiff);
				list.add(vo);
			}
		}
		if (list.isEmpty()) {
			return;
		}
		MetricHolder holder = MetricHolder.getHolder(MetricHolder.MetricHolderType.HISTOGRAM);
		if (holder != null) {
			holder.addMetrics(new HistogramContent(list));
		}
	}

	public static class HistogramContent {
		List voList;

		public HistogramContent(List voList) {
			this.voList = voList;
		}

		public List<HistogramVO> getHistogramList() {
			return voList;
		}
	}

	/**
	 * Names one series in one minute; all five fields take part in equals and hashCode.
	 */
	private static class Key {
		final String module, param, entity, category;
		final long time;

		Key(String module, String param, String entity, String category, long time) {
			this.module = module;
			this.param = param;
			this.entity = entity;
			this.category = category;
			this.time = time;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Key)) {
				return false;
			}
			Key k = (Key) obj;
			return time == k.time && Objects.equals(module, k.module) && Objects.equals(param, k.param)
					&& Objects.equals(entity, k.entity) && Objects.equals(category, k.category);
		}

		@Override
		public int hashCode() {
			return Objects.hash(module, param, entity, category, time);
		}
	}
}

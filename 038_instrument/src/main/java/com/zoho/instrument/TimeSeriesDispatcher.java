package com.zoho.instrument;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Collects aggregated StatsVO values in one Stats holder and, once a minute, sends the finished
 * minutes as one list through the LINE metric holder.
 */
public class TimeSeriesDispatcher {

	private static Logger logger = Logger.getLogger(TimeSeriesDispatcher.class.getName());
	private static final Stats stats = new Stats();
	private static MetricHolder holder;
	private static Timer timer;

	/**
	 * Runs once; later calls keep the running holder and timer.
	 */
	public static synchronized void initialize() {
		if (holder != null) {
			return;
		}
		holder = MetricHolder.getHolder(MetricHolder.MetricHolderType.LINE);
		if (holder == null) {
			holder = new MetricHolder(MetricHolder.MetricHolderType.LINE);
		}
		timer = new Timer("mi-timeseries-dispatcher", true); //No I18N
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					dispatch();
				} catch (Exception e) {
					logger.log(Level.SEVERE, "Exception while dispatching time series stats", e); //No I18N
				}
			}
		}, 60000, 60000);
	}

	/**
	 * Hands every value of a minute already over to the holder.
	 */
	static void dispatch() {
		List<StatsVO> list = stats.drain(DateUtil.getRoundOffMinute(System.currentTimeMillis()));
		if (!list.isEmpty() && holder != null) {
			holder.addMetrics(list);
		}
	}

	public static void add(String param, long time, double value, StatsVO.AggregationPolicy policy, Stats.Scope scope, StatsVO.Space space) {
		stats.add(param, time, value, policy.ordinal(), scope, space);
	}

	public static Stats getStatsHolder() {
		return stats;
	}

	public static MetricHolder getMetricHolder() {
		return holder;
	}
}

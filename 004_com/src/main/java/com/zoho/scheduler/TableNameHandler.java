package com.zoho.scheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Figures of the task engine's queues on this server.
 */
public class TableNameHandler {

	/**
	 * For each queue whose jobs run here: its name, its ID and a map of its thread pool's figures.
	 */
	public static List<List<Object>> printMetrics() throws Exception {
		List<List<Object>> metrics = new ArrayList<List<Object>>();
		for (Map.Entry<Long, ThreadPoolExecutor> entry : JobProcessor.getExecutors().entrySet()) {
			ThreadPoolExecutor executor = entry.getValue();
			Map<String, Object> stats = new LinkedHashMap<String, Object>();
			stats.put("threads", executor.getMaximumPoolSize()); //No I18N
			stats.put("running", executor.getActiveCount()); //No I18N
			stats.put("waiting", executor.getQueue().size()); //No I18N
			stats.put("completed", executor.getCompletedTaskCount()); //No I18N
			metrics.add(Arrays.asList(ProxyFactory.getInstance().getQueueName(entry.getKey().toString()), entry.getKey(), stats));
		}
		return metrics;
	}
}

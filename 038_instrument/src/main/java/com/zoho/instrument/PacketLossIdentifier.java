package com.zoho.instrument;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Counts metrics dropped on full queues per holder type and sends the counts of each finished
 * minute through the PACKETLOSS holder.
 */
public class PacketLossIdentifier {

	private static final Stats stats = new Stats();
	private static MetricHolder holder;

	static void sendPacketLoss(MetricHolder.MetricHolderType type) {
		stats.add("MI_Packet_Loss_" + type.name(), System.currentTimeMillis(), 1, StatsVO.AggregationPolicy.SUM.ordinal(), Stats.Scope.JVM, StatsVO.Space.FRAMEWORK); //No I18N
		start();
	}

	private static synchronized void start() {
		if (holder != null) {
			return;
		}
		holder = MetricHolder.getHolder(MetricHolder.MetricHolderType.PACKETLOSS);
		if (holder == null) {
			holder = new MetricHolder(MetricHolder.MetricHolderType.PACKETLOSS);
		}
		new Timer("mi-packetloss", true).schedule(new TimerTask() { //No I18N
			@Override
			public void run() {
				List<StatsVO> list = stats.drain(DateUtil.getRoundOffMinute(System.currentTimeMillis()));
				if (!list.isEmpty()) {
					holder.addMetrics(list);
				}
			}
		}, 60000, 60000);
	}
}

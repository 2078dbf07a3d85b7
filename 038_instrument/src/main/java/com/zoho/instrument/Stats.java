package com.zoho.instrument;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Aggregates framework and component values per parameter, scope, space and minute into StatsVOs
 * until they are drained and sent.
 */
public class Stats {

	public enum Scope {GLOBAL, SERVICE, JVM}

	private ConcurrentHashMap<Key, StatsVO> statsMap = new ConcurrentHashMap<>();

	/**
	 * The time is floored to its minute; values of one key and minute are merged by the policy
	 * given with the first value.
	 */
	public void add(String param, long time, double value, int aggregationPolicy, Scope scope, StatsVO.Space space) {
		long minute = DateUtil.getRoundOffMinute(time);
		Key key = new Key(param, minute, scope, space);
		StatsVO vo = new StatsVO();
		vo.setParamName(param);
		vo.setTime(minute);
		vo.setValue(value);
		vo.setScope(scope.ordinal());
		vo.setSpace(space.ordinal());
		vo.setAggrType(aggregationPolicy);
		StatsVO old = statsMap.putIfAbsent(key, vo);
		if (old != null) {
			synchronized (old) {
				merge(old, value);
			}
		}
	}

	private static void merge(StatsVO vo, double value) {
		StatsVO.AggregationPolicy policy = StatsVO.AggregationPolicy.values()[vo.getAggrType()];
		switch (policy) {
		case MAX:
			vo.setValue(Math.max(vo.getValue(), value));
			break;
		case MIN:
			vo.setValue(Math.min(vo.getValue(), value));
			break;
		case NONE:
			vo.setValue(value);
			break;
		default:
			vo.setValue(vo.getValue() + value);
			vo.setCount(vo.getCount() + 1);
			break;
		}
	}

	/**
	 * Takes out every value of a minute before the given time.
	 */
	List<StatsVO> drain(long beforeTime) {
		List<StatsVO> list = new ArrayList<>();
		for (Key key : statsMap.keySet()) {
			if (key.time < beforeTime) {
				StatsVO vo = statsMap.remove(key);
				if (vo != null) {
					list.add(vo);
				}
			}
		}
		return list;
	}

	private static class Key {
		final String param;
		final long time;
		final Scope scope;
		final StatsVO.Space space;

		Key(String param, long time, Scope scope, StatsVO.Space space) {
			this.param = param;
			this.time = time;
			this.scope = scope;
			this.space = space;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Key)) {
				return false;
			}
			Key k = (Key) obj;
			return time == k.time && scope == k.scope && space == k.space && Objects.equals(param, k.param);
		}

		@Override
		public int hashCode() {
			return Objects.hash(param, time, scope, space);
		}
	}
}

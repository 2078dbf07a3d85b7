package java.net;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bytes received and sent per remote address. Each count also goes to the call and the request
 * bound to the current thread. Lives in java.base so that instrumented JDK classes can call it;
 * the agent defines it there.
 */
public class MIIOAnalytics {

	static final Integer ADDRESS = 1;
	static final Integer PORT = 2;
	static final Integer RX = 3;
	static final Integer TX = 4;

	private static final ThreadLocal<MICallInterface> callLocal = new ThreadLocal<>();
	private static final ThreadLocal<MICallInterface> reqLocal = new ThreadLocal<>();
	private static volatile ConcurrentHashMap<String, MIIOAnalytics> map;
	private static volatile ConcurrentHashMap<String, MIIOAnalytics> socketMap;

	private final String address;
	private final int port;
	private long rx, tx;

	MIIOAnalytics(String address, int port) {
		this.address = address;
		this.port = port;
	}

	/**
	 * Counting starts here; before it only the thread's call and request are counted.
	 */
	public static synchronized void initialize() {
		if (map == null) {
			map = new ConcurrentHashMap<>();
			socketMap = new ConcurrentHashMap<>();
		}
	}

	public static void setThreadLocal(MICallInterface call) {
		callLocal.set(call);
	}

	public static void removeThreadLocal() {
		callLocal.remove();
	}

	public static void setReqThreadLocal(MICallInterface req) {
		reqLocal.set(req);
	}

	public static void removeReqThreadLocal() {
		reqLocal.remove();
	}

	public static void addRX(InetAddress address, long bytes, int port) {
		add(address, bytes, port, true);
	}

	public static void addTX(InetAddress address, long bytes, int port) {
		add(address, bytes, port, false);
	}

	private static void add(InetAddress address, long bytes, int port, boolean isRx) {
		if (bytes <= 0) {
			return;
		}
		MICallInterface call = callLocal.get();
		MICallInterface req = reqLocal.get();
		if (call != null) {
			if (isRx) {
				call.addRx(bytes);
			} else {
				call.addTx(bytes);
			}
		}
		if (req != null && req != call) {
			if (isRx) {
				req.addRx(bytes);
			} else {
				req.addTx(bytes);
			}
		}
		ConcurrentHashMap<String, MIIOAnalytics> traffic = map;
		if (traffic == null) {
			return;
		}
		String ip = address.getHostAddress();
		traffic.computeIfAbsent(ip, k -> new MIIOAnalytics(ip, 0)).count(bytes, isRx);
		socketMap.computeIfAbsent(ip + ":" + port, k -> new MIIOAnalytics(ip, port)).count(bytes, isRx);
	}

	private synchronized void count(long bytes, boolean isRx) {
		if (isRx) {
			rx += bytes;
		} else {
			tx += bytes;
		}
	}

	/**
	 * Traffic per remote ip since the last call; each call starts a new map.
	 */
	public static Map<String, MIIOAnalytics> getMap() {
		ConcurrentHashMap<String, MIIOAnalytics> old = map;
		if (old != null) {
			map = new ConcurrentHashMap<>();
		}
		return old;
	}

	/**
	 * Traffic per remote ip and port since the last call.
	 */
	public static Map<String, MIIOAnalytics> getSocketMap() {
		ConcurrentHashMap<String, MIIOAnalytics> old = socketMap;
		if (old != null) {
			socketMap = new ConcurrentHashMap<>();
		}
		return old;
	}

	public static Map<Integer, Object> asMap(MIIOAnalytics analytics) {
		Map<Integer, Object> m = new HashMap<>();
		synchronized (analytics) {
			m.put(ADDRESS, analytics.address);
			m.put(PORT, analytics.port);
			m.put(RX, analytics.rx);
			m.put(TX, analytics.tx);
		}
		return m;
	}

	public static Object getObject(Map<Integer, Object> m) {
		MIIOAnalytics analytics = new MIIOAnalytics((String) m.get(ADDRESS), ((Number) m.get(PORT)).intValue());
		analytics.rx = ((Number) m.get(RX)).longValue();
		analytics.tx = ((Number) m.get(TX)).longValue();
		return analytics;
	}
}

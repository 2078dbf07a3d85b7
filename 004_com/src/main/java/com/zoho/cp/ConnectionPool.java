package com.zoho.cp;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A pool of at most maxConnections physical connections made by a ConnectionFactory. A borrower
 * waits up to blockingTimeout seconds for a connection; a free connection unused for idleTimeout
 * seconds is closed by removeIdleConnections. With tracing on, each borrowed connection keeps a
 * TraceInfo until it comes back.
 */
public class ConnectionPool {

	private static final Logger LOGGER = Logger.getLogger(ConnectionPool.class.getName());
	private static final Executor ABORT_EXECUTOR = new Executor() {
		public void execute(Runnable command) {
			command.run();
		}
	};

	public enum ConnectionPoolStats {
		max_connections, used_connections, free_connections
	}

	private final ConnectionFactory factory;
	private final int blockingTimeout;
	private final int idleTimeout;
	private final boolean tracing;
	private final TraceInfoMetaDataImpl metaData;
	private int maxConnections;
	private boolean flushStaleConnections;
	/**
	 * Raised by flush and abortAllConnections: a connection of an older generation is closed when
	 * it comes back instead of being reused.
	 */
	private int generation;

	/**
	 * Borrowers that hold a slot while their connection is being made or checked.
	 */
	private int opening;
	private final LinkedList<Free> free = new LinkedList<Free>();
	private final Map<Connection, Integer> used = new IdentityHashMap<Connection, Integer>();
	private final Map<Connection, TraceInfo> traces = new IdentityHashMap<Connection, TraceInfo>();

	private static class Free {
		final Connection conn;
		final int generation;
		final long since = System.currentTimeMillis();

		Free(Connection conn, int generation) {
			this.conn = conn;
			this.generation = generation;
		}
	}

	public ConnectionPool(int maxConnections, ConnectionFactory factory, int blockingTimeout, int idleTimeout, Boolean tracing, String traceMetaDataClass) throws Exception {
		this.maxConnections = maxConnections;
		this.factory = factory;
		this.blockingTimeout = blockingTimeout;
		this.idleTimeout = idleTimeout;
		this.tracing = tracing != null && tracing;
		this.metaData = traceMetaDataClass == null ? null : (TraceInfoMetaDataImpl) Class.forName(traceMetaDataClass).newInstance();
	}

	/**
	 * A connection for the caller alone, until it hands it back with releaseConnection.
	 */
	public Connection getConnection() throws SQLException {
		Connection conn;
		int gen;
		synchronized (this) {
			long deadline = System.currentTimeMillis() + blockingTimeout * 1000L;
			while (free.isEmpty() && used.size() + opening >= maxConnections) {
				long wait = deadline - System.currentTimeMillis();
				if (wait <= 0) {
					throw new SQLException("No free connection within " + blockingTimeout + " s; all " + maxConnections + " are in use"); //No I18N
				}
				try {
					wait(wait);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new SQLException("Interrupted while waiting for a connection", e); //No I18N
				}
			}
			Free reused = free.pollLast();
			conn = reused == null ? null : reused.conn;
			gen = generation;
			// The slot is taken before the connection is made, so concurrent borrowers stay within
			// the limit.
			opening++;
		}
		try {
			if (conn != null && flushStaleConnections && !conn.isValid(2)) {
				closeQuietly(conn);
				conn = null;
			}
			if (conn == null) {
				conn = factory.createConnection();
			}
		} finally {
			synchronized (this) {
				opening--;
				if (conn != null) {
					used.put(conn, gen);
					if (tracing) {
						traces.put(conn, new TraceInfo(metaData == null ? null : metaData.getMetaData()));
					}
				}
				notifyAll();
			}
		}
		return conn;
	}

	/**
	 * Takes back a connection that getConnection gave: kept for reuse while it is open and of the
	 * current generation, else closed.
	 */
	public void releaseConnection(Connection conn) {
		boolean keep;
		synchronized (this) {
			Integer gen = used.remove(conn);
			traces.remove(conn);
			if (gen == null) {
				return;
			}
			keep = gen == generation && used.size() + free.size() < maxConnections;
			if (keep) {
				try {
					keep = !conn.isClosed();
				} catch (SQLException e) {
					keep = false;
				}
			}
			if (keep) {
				free.addLast(new Free(conn, gen));
			}
			notifyAll();
		}
		if (!keep) {
			closeQuietly(conn);
		}
	}

	/**
	 * Closes the free connections; those in use are closed when they come back.
	 */
	public void flush() {
		List<Free> closing;
		synchronized (this) {
			generation++;
			closing = new ArrayList<Free>(free);
			free.clear();
		}
		for (Free f : closing) {
			closeQuietly(f.conn);
		}
	}

	/**
	 * Closes the free connections that have not been used for idleTimeout seconds.
	 */
	public void removeIdleConnections() {
		List<Free> closing = new ArrayList<Free>();
		synchronized (this) {
			long limit = System.currentTimeMillis() - idleTimeout * 1000L;
			for (Iterator<Free> i = free.iterator(); i.hasNext();) {
				Free f = i.next();
				if (f.since < limit) {
					i.remove();
					closing.add(f);
				}
			}
		}
		for (Free f : closing) {
			closeQuietly(f.conn);
		}
	}

	public void abortAllConnections() {
		abortAllConnections(true);
	}

	/**
	 * Drops every connection of the pool: the free ones now, those in use now as well when forced,
	 * else when they come back.
	 */
	public void abortAllConnections(boolean forceAbort) {
		List<Connection> aborting = new ArrayList<Connection>();
		synchronized (this) {
			generation++;
			for (Free f : free) {
				aborting.add(f.conn);
			}
			free.clear();
			if (forceAbort) {
				aborting.addAll(used.keySet());
			}
		}
		for (Connection conn : aborting) {
			try {
				conn.abort(ABORT_EXECUTOR);
			} catch (Throwable e) {
				LOGGER.log(Level.INFO, "Aborting a pooled connection failed", e); //No I18N
				closeQuietly(conn);
			}
		}
	}

	public synchronized Metrics<ConnectionPoolStats> getStats() {
		Metrics<ConnectionPoolStats> stats = new Metrics<ConnectionPoolStats>(ConnectionPoolStats.class);
		stats.set(ConnectionPoolStats.max_connections, maxConnections);
		stats.set(ConnectionPoolStats.used_connections, used.size() + opening);
		stats.set(ConnectionPoolStats.free_connections, free.size());
		return stats;
	}

	public synchronized void setMaxConnections(int maxConnections) {
		this.maxConnections = maxConnections;
		notifyAll();
	}

	/**
	 * With it on, a free connection is checked before reuse and replaced when it no longer works.
	 */
	public void setFlushStaleConnections(boolean flushStaleConnections) {
		this.flushStaleConnections = flushStaleConnections;
	}

	/**
	 * The traces of the connections in use, the oldest first; null when tracing is off.
	 */
	public synchronized TreeSet<TraceInfo> getSortedTraces() {
		return tracing ? new TreeSet<TraceInfo>(traces.values()) : null;
	}

	private static void closeQuietly(Connection conn) {
		try {
			conn.close();
		} catch (SQLException e) {
			LOGGER.log(Level.FINE, "Closing a pooled connection failed", e); //No I18N
		}
	}
}

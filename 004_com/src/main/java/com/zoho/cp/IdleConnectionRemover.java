package com.zoho.cp;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Closes, once a minute, the connections that have stayed idle too long in the pools of the
 * registered data sources. A pool is dropped once its data source is no longer used.
 */
public class IdleConnectionRemover extends TimerTask {

	private static final Logger LOGGER = Logger.getLogger(IdleConnectionRemover.class.getName());
	private static final long PERIOD = 60 * 1000L;
	private static final Map<DataSource, ConnectionPool> POOLS = new WeakHashMap<DataSource, ConnectionPool>();
	private static Timer timer;

	public static synchronized void register(DataSource dataSource, ConnectionPool connPool) {
		POOLS.put(dataSource, connPool);
		if (timer == null) {
			timer = new Timer("IdleConnectionRemover", true); //No I18N
			timer.schedule(new IdleConnectionRemover(), PERIOD, PERIOD);
		}
	}

	@Override
	public void run() {
		ConnectionPool[] pools;
		synchronized (IdleConnectionRemover.class) {
			pools = POOLS.values().toArray(new ConnectionPool[0]);
		}
		for (ConnectionPool pool : pools) {
			try {
				pool.removeIdleConnections();
			} catch (Exception e) {
				LOGGER.log(Level.INFO, "Removing idle connections failed", e); //No I18N
			}
		}
	}
}

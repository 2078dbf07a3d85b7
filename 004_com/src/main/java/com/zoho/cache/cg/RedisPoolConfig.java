/*
 * Carries six nullable Integer pool settings, filled either all at once by the full constructor or
 * one at a time through the setters on an empty instance; each getter hands back exactly what was
 * stored.
 */
package com.zoho.cache.cg;

/**
 * The settings of one Redis connection pool. A null value leaves the handler's default in force.
 */
public class RedisPoolConfig {

	private Integer dbName;
	private Integer maxActiveConn;
	private Integer readTimeout;
	private Integer connectionTimeoutMillis;
	private Integer maxWaitMillis;
	private Integer maxIdleConn;

	/**
	 * Leaves all six settings null, to be filled by the setters.
	 */
	public RedisPoolConfig() {
	}

	/**
	 * Any argument may be null; nothing is checked or defaulted here.
	 */
	public RedisPoolConfig(Integer dbName, Integer maxActiveConn, Integer readTimeout, Integer connectionTimeoutMillis, Integer maxWaitMillis, Integer maxIdleConn) {
		this.dbName = dbName;
		this.maxActiveConn = maxActiveConn;
		this.readTimeout = readTimeout;
		this.connectionTimeoutMillis = connectionTimeoutMillis;
		this.maxWaitMillis = maxWaitMillis;
		this.maxIdleConn = maxIdleConn;
	}

	/**
	 * Like every getter here, this may return null, so unboxing the result to int without a check
	 * throws NullPointerException.
	 */
	public Integer getDbName() {
		return dbName;
	}

	public void setDbName(Integer dbName) {
		this.dbName = dbName;
	}

	public Integer getMaxActiveConn() {
		return maxActiveConn;
	}

	public void setMaxActiveConn(Integer maxActiveConn) {
		this.maxActiveConn = maxActiveConn;
	}

	public Integer getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(Integer readTimeout) {
		this.readTimeout = readTimeout;
	}

	public Integer getConnectionTimeoutMillis() {
		return connectionTimeoutMillis;
	}

	public void setConnectionTimeoutMillis(Integer connectionTimeoutMillis) {
		this.connectionTimeoutMillis = connectionTimeoutMillis;
	}

	public Integer getMaxWaitMillis() {
		return maxWaitMillis;
	}

	public void setMaxWaitMillis(Integer maxWaitMillis) {
		this.maxWaitMillis = maxWaitMillis;
	}

	public Integer getMaxIdleConn() {
		return maxIdleConn;
	}

	public void setMaxIdleConn(Integer maxIdleConn) {
		this.maxIdleConn = maxIdleConn;
	}
}

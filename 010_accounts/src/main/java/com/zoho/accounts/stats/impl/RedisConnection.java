/*
 * Wraps one Redis socket connection that authenticates and selects its database when constructed,
 * then sends hash-increment, sorted-set-increment and set-add commands, flushing each one right
 * after it is written. Callers open one per batch of work and close it with try-with-resources or
 * safeClose.
 */
package com.zoho.accounts.stats.impl;

import com.zoho.jedis.v390.Connection;
import com.zoho.jedis.v390.Protocol;
import com.zoho.jedis.v390.util.SafeEncoder;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RedisConnection extends Connection implements AutoCloseable
{
	private static final Logger LOGGER = Logger.getLogger(RedisConnection.class.getName()); 
    private static final int DEFAULT_DB = 1;
    private int db = DEFAULT_DB;
	protected long lastUsedTime;

	@Deprecated
	public RedisConnection(final String host)
	{
        // Uses Redis's standard port 6379, then database 1 through the three-argument constructor.
        this(host, 6379);
    }

	@Deprecated
    public RedisConnection(final String host, final int port) {
        this(host, port, 1);
    }

	@Deprecated
    public RedisConnection(final String host, final int port, final int db) {
    	super(host, port);
        lastUsedTime = System.currentTimeMillis();
        this.db = db;
        // SELECT can only be sent once the superclass has opened the socket, and every later
        // command on this connection then applies to db.
        selectDB();
    }

    public RedisConnection(final String host, final int port, final int db, final String userName, final String password) {
        super(host, port);
        this.db = db;
        // AUTH is written but not flushed here, so it goes out together with SELECT at selectDB's
        // flush, and SELECT then runs as the authenticated user.
        auth(userName, password);
        selectDB();
    }

    private void selectDB() {
        // The database index is sent as its decimal digits, as the protocol requires.
        this.sendCommand(Protocol.Command.SELECT, new byte[][]{ Protocol.toByteArray(db) });
        this.flush();
    }

	public void hincrBy(String key, String field, long value) {
        this.sendCommand(Protocol.Command.HINCRBY, SafeEncoder.encode(key), SafeEncoder.encode(field), Protocol.toByteArray(value));
		this.flush();
	}
	
    public void zincrBy(String key, Double count, String member) {
        this.sendCommand(Protocol.Command.ZINCRBY, SafeEncoder.encode(key), Protocol.toByteArray(count), SafeEncoder.encode(member));
        this.flush();
    }
	
	public void sadd(String key, String field) {
        this.sendCommand(Protocol.Command.SADD, SafeEncoder.encode(key), SafeEncoder.encode(field));
		this.flush();
	}

    private void auth(String userName, String password) {
        // Unless both user name and password are set, no AUTH is sent and the connection stays
        // unauthenticated.
        if (password != null && userName != null) {
            this.sendCommand(Protocol.Command.AUTH, SafeEncoder.encode(userName), SafeEncoder.encode(password));
        }
    }

    public boolean isNotUsed(long idleTime) {
        // True once more than idleTime milliseconds have passed; for example, lastUsedTime 1000,
        // now 6000 and idleTime 4000 give 5000 > 4000, so true.
        return (System.currentTimeMillis() - lastUsedTime) > idleTime;
    }

	/**
	 * Close failures are logged as warnings and never rethrown.
	 */
	public void safeClose() {
    	try {
			this.close();
		} catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while closing connection.", e);
		}
	}
}

/*
 * Walks the members of one Redis set page by page with SSCAN and hands them out as an iterator of
 * strings. The constructor fixes the scan parameters and loads the first page. hasNext and next
 * read the held page by index and call generateNewCursor for the next page when it is used up.
 * Each fetch borrows a Jedis connection from the cluster node and returns it before the method
 * ends.
 */
package com.zoho.accounts.cache.impl;

import com.zoho.accounts.cache.IAMCacheException;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.jedis.v448.Jedis;
import com.zoho.jedis.v448.exceptions.JedisConnectionException;
import com.zoho.jedis.v448.params.ScanParams;
import com.zoho.jedis.v448.resps.ScanResult;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IAMCacheSetIterator implements Iterator<String> {
	
    String 		       keyName;
    ScanParams 		   params;
    ScanResult<String> currentResult;
    int 		       pointer;
    IAMRedisClusterNode     clusterNode;
    private static final Logger LOGGER = Logger.getLogger(IAMCacheHashIterator.class.getName());

    public IAMCacheSetIterator(IAMRedisClusterNode node, MemCacheKey key, int count, String pattern) {
    	this.keyName = node.getKeyWithClusterName(key);
    	this.params = new ScanParams();
    	
        // A count of -1 or above 100 sets no COUNT hint, so the server's default page size
        // applies. Any other value, such as 50, is sent as given.
        if(count != -1 && count <= 100) {
        	this.params.count(count);
        }
		if (pattern != null && !pattern.isEmpty()) {
			params.match(pattern);
		}
		this.clusterNode = node;
		// If this first fetch fails, currentResult stays null and hasNext reports false.
		generateNewCursor("0");
    }

    @Override
    public boolean hasNext() {
        // A "0" cursor ends the scan; otherwise hasNext fetches ahead and answers whether the next
        // page has members.
        return currentResult != null && (currentResult.getResult().size() > pointer || !currentResult.getCursor().equals("0")
                && generateNewCursor(currentResult.getCursor()));
    }

    @Override
    public String next() {
        try {
            // If the fetch fails, the used-up page stays, get throws, and the catch logs and
            // returns null.
            if (currentResult.getResult().size() <= pointer) {
                generateNewCursor(currentResult.getCursor());
            }
            return (String) currentResult.getResult().get(pointer++);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error in cluster iterator. IP : {0}, ClusterName : {1}, Exception {2}", new Object[] {this.clusterNode.getIp(), this.clusterNode.getClusterName(), e});
            return null;
        }
    }

    private boolean generateNewCursor(String oldCursor) {
        Jedis cli = null;
        boolean broken = false;
        try {
        	cli = getResource();
        	currentResult = cli.sscan(keyName, oldCursor, params);
        	// Skip empty pages until data arrives or the scan completes
        	while (currentResult.getResult().size() == 0 && !currentResult.getCursor().equals("0")) {
                currentResult = cli.sscan(keyName, currentResult.getCursor(), params);
            }
        	// Reset the index, since a new page has replaced the old one.
        	pointer = 0;
            // The loop only exits on a non-empty page or a "0" cursor, so this is true exactly
            // when members arrived.
            return !currentResult.getCursor().equals("0") || (currentResult.getResult().size() > 0);
        } catch(JedisConnectionException jce) {
        	this.clusterNode.addCustomLogFields(this.clusterNode.getIp(), IAMRedisClusterNode.findRootCause(jce));
        	// The broken flag reaches safeReturn in the finally block; the generic catch below
        	// leaves it false.
        	broken = true;
        	LOGGER.log(Level.WARNING, "Error in cluster iterator. IP : {0}, Port : {1}, ClusterName : {2}, Exception {3}", new Object[] {this.clusterNode.getIp(), this.clusterNode.getPort(), this.clusterNode.getClusterName(), jce});
        	this.clusterNode.removeCustomLogFields();
            return false;
        } catch(Exception e) {
        	LOGGER.log(Level.WARNING, "Error in cluster iterator. IP : {0}, Port : {1}, ClusterName : {2}, Exception {3}", new Object[] {this.clusterNode.getIp(), this.clusterNode.getPort(), this.clusterNode.getClusterName(), e});
            return false;
        } finally {
        	// Runs on every path; cli is null if getResource threw.
        	returnResource(cli, broken);
        }
    }

    @Override
    public void remove() {
    }
    
    private void returnResource(Jedis cli, boolean broken) {
    	this.clusterNode.safeReturn(cli, broken);
    }
    
    private Jedis getResource() throws IAMCacheException {
		return this.clusterNode.getResource(true);
    }
    
}

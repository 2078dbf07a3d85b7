/*
 * Walks the fields and values of one Redis hash page by page with HSCAN and hands them out as a
 * single iterator of map entries. The constructor fixes the scan parameters and loads the first
 * page. hasNext and next read the held page by index and call generateNewCursor for the next page
 * once it is used up. Each fetch borrows a Jedis connection from the cluster node and gives it
 * back before returning.
 */
package com.zoho.accounts.cache.impl;

import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.cache.IAMCacheException;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.jedis.v448.Jedis;
import com.zoho.jedis.v448.exceptions.JedisConnectionException;
import com.zoho.jedis.v448.params.ScanParams;
import com.zoho.jedis.v448.resps.ScanResult;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IAMCacheHashIterator implements Iterator<Map.Entry<String, String>> {
	String 	                           keyName;
    ScanParams 		                   params;
    ScanResult<Map.Entry<String,String>> currentResult;
    int 		                       pointer;
    IAMRedisClusterNode                 clusterNode;
    private static final Logger LOGGER = Logger.getLogger(IAMCacheHashIterator.class.getName());

    public IAMCacheHashIterator(IAMRedisClusterNode node, MemCacheKey key, int count, String pattern) {
        this.keyName = node.getKeyWithClusterName(key);
        this.params = new ScanParams();
        // A count of zero, below zero or above the configured cap falls back to the cap: with the
        // default of 100, a count of 0 or 500 becomes 100, while 50 stays 50.
        int defaultCount = (Integer) AccountsConfiguration.getConfigurationTyped("iam.default.hscan.count", 100);
        
        if(count <= 0 || count > defaultCount) {
        	count = defaultCount;
        }
		this.params.count(count);
		if (pattern != null && !pattern.isEmpty()) {
			params.match(pattern);
		}
		this.clusterNode = node;
		// If this first fetch fails, currentResult stays null and hasNext reports false.
		generateNewCursor("0");
    }

    @Override
    public boolean hasNext() {
        // True while the held page has unread entries. Otherwise, if the cursor is not "0", it
        // fetches the next page and answers whether that page holds entries; a "0" cursor ends the
        // scan.
        return currentResult != null && (currentResult.getResult().size() > pointer || !currentResult.getCursor().equals("0")
                && generateNewCursor(currentResult.getCursor()));
    }

    @Override
    public Map.Entry<String, String> next() {
        try {
            // If fetching the next page fails, the used-up page stays, get throws, and the catch
            // below logs and returns null.
            if (currentResult.getResult().size() <= pointer) {
                generateNewCursor(currentResult.getCursor());
            }
            return currentResult.getResult().get(pointer++);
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
        	currentResult = cli.hscan(keyName, oldCursor, params);
        	// Skip empty pages until data arrives or the scan completes
        	while (currentResult.getResult().size() == 0 && !currentResult.getCursor().equals("0")) {
                currentResult = cli.hscan(keyName, currentResult.getCursor(), params);
            }
        	pointer = 0;
            // The loop only exits on a non-empty page or a "0" cursor, so this is true exactly
            // when entries arrived.
            return !currentResult.getCursor().equals("0") || (currentResult.getResult().size() > 0);
        } catch(JedisConnectionException jce) {
			this.clusterNode.addCustomLogFields(this.clusterNode.getIp(), IAMRedisClusterNode.findRootCause(jce));
			// Only this path tells safeReturn that the connection is broken; the custom log fields
			// bracket just this warning.
			broken = true;
        	LOGGER.log(Level.WARNING, "Error in cluster iterator. IP : {0}, ClusterName : {1}, Exception {2}", new Object[] {this.clusterNode.getIp(), this.clusterNode.getClusterName(), jce});
        	this.clusterNode.removeCustomLogFields();
			return false;
		} catch(Exception e) {
        	LOGGER.log(Level.WARNING, "Error in cluster iterator. IP : {0}, ClusterName : {1}, Exception {2}", new Object[] {this.clusterNode.getIp(), this.clusterNode.getClusterName(), e});
        	 return false;
        } finally {
        	// Runs on every path; cli is still null here if getResource threw.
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

/*
 * Checks the argument order of RedisStream's group calls: xgroupCreate takes group then stream,
 * and xgroupDestroy takes stream then group.
 */
package com.zoho.accounts.notification.impl;

import com.zoho.accounts.notification.IAMStreamUtil;
import com.zoho.accounts.notification.RedisStream;
import com.zoho.jedis.v390.Jedis;

import java.util.Collections;

import org.junit.Test;

public class RedisStreamImplTest {

	private static final String CLUSTER = "{\"clusterNode\":[{\"server_ip_port\":\"127.0.0.1:6379\",\"cache_properties\":\"database=0\"}]}"; //No I18N

	@Test
	public void groupDestroyTakesStreamThenGroup() throws Exception {
		// A unique name keeps runs apart.
		String name = "group-test-" + System.nanoTime(); //No I18N
		RedisStream stream = IAMStreamUtil.addCluster(Collections.singletonList(name), CLUSTER, false, false);
		try {
			stream.xgroupCreate("g", name); //No I18N
			stream.xgroupDestroy(name, "g"); //No I18N
			// Redis refuses to create a group that already exists, so this second create shows
			// that the destroy removed g.
			stream.xgroupCreate("g", name); //No I18N
		} finally {
			try (Jedis jedis = new Jedis("127.0.0.1", 6379)) { //No I18N
				jedis.del(name);
			}
		}
	}
}

/*
 * Checks that an IAMStreamConsumer on a fresh stream, registered through IAMStreamUtil.addCluster,
 * passes two entries sharing one millisecond to onMessage in order, including entries written
 * before startStream. The finally block stops the consumer and deletes the stream key.
 */
package com.zoho.accounts.notification;

import static org.junit.Assert.assertEquals;

import com.zoho.jedis.v390.Jedis;
import com.zoho.jedis.v390.StreamEntryID;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class IAMStreamConsumerTest {

	private static final String CLUSTER = "{\"clusterNode\":[{\"server_ip_port\":\"127.0.0.1:6379\",\"cache_properties\":\"database=0\"}]}"; //No I18N

	@Test
	public void consumerReadsEntriesOfOneMillisecondAcrossBatches() throws Exception {
		// nanoTime makes the stream name unique per run, so no entries left over from earlier runs
		// are read.
		String name = "consumer-test-" + System.nanoTime(); //No I18N
		IAMStreamUtil.addCluster(Collections.singletonList(name), CLUSTER, false, false);
		LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
		IAMStreamConsumer consumer = new IAMStreamConsumer(name, 1, 50) {
			public void onMessage(Map<String, String> fields) { received.add(fields.get("n")); }
		};
		// Both IDs use this one millisecond and differ only in sequence, 1 then 2.
		long time = System.currentTimeMillis() + 60000;
		try (Jedis jedis = new Jedis("127.0.0.1", 6379)) { //No I18N
			jedis.xadd(name, new StreamEntryID(time, 1), Collections.singletonMap("n", "1")); //No I18N
			jedis.xadd(name, new StreamEntryID(time, 2), Collections.singletonMap("n", "2")); //No I18N
			consumer.startStream();
			assertEquals("1", received.poll(5, TimeUnit.SECONDS));
			assertEquals("2", received.poll(5, TimeUnit.SECONDS));
		} finally {
			consumer.stopStream();
			try (Jedis jedis = new Jedis("127.0.0.1", 6379)) { //No I18N
				jedis.del(name);
			}
		}
	}
}

/*
 * Sends one cache audit through CacheAuditProducer and checks that the CACHE_AUDIT stream delivers
 * it to CacheAuditConsumer. The delivery is seen through a handler added to that consumer's
 * logger, and the logged message must hold the key and OPERATION=GET.
 */
package com.zoho.accounts.notification.impl;

import static org.junit.Assert.assertTrue;

import com.zoho.accounts.notification.IAMStreamUtil;

import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class CacheAuditStreamTest {

	@Test
	public void auditReachesConsumerGroupThroughRedis() throws Exception {
		IAMStreamUtil.addCluster(Collections.singletonList("CACHE_AUDIT"), "{\"clusterNode\":[{\"server_ip_port\":\"127.0.0.1:6379\"}]}", true, false); //No I18N
		LinkedBlockingQueue<String> logged = new LinkedBlockingQueue<>();
		Logger.getLogger(CacheAuditConsumer.class.getName()).addHandler(new Handler() {
			public void publish(LogRecord record) { logged.add(record.getMessage()); }
			public void flush() { }
			public void close() { }
		});
		CacheAuditConsumer.startConsumingAudit();
		// A per-run key picks this audit out of any others the consumer logs.
		String key = "audit-key-" + System.nanoTime(); //No I18N
		CacheAuditProducer.auditCache(key, "GET", 42L, new Exception()); //No I18N
		long end = System.currentTimeMillis() + 10000;
		String msg = null;
		// Other log messages may come first, so it keeps polling until one has the key or 10 s
		// pass.
		while ((msg == null || !msg.contains(key)) && System.currentTimeMillis() < end) {
			msg = logged.poll(500, TimeUnit.MILLISECONDS);
		}
		assertTrue(msg != null && msg.contains(key) && msg.contains("OPERATION=GET")); //No I18N
	}
}

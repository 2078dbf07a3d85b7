package com.zoho.accounts.messaging.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zoho.accounts.messaging.IRMHReciever;
import com.zoho.jedis.v320.Jedis;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class RMHRecieverImplTest {

	@Test
	public void publishedMessageReachesCallbackAndStopEndsListener() throws Exception {
		LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
		RMHRecieverImpl reciever = new RMHRecieverImpl();
		reciever.init("127.0.0.1", 6379); //No I18N
		Thread listener = new Thread(() -> reciever.startBlockingMessageListener(new String[] {"GLOBAL"}, new IRMHReciever.RMHCallBack() { //No I18N
			public void onMessage(String channel, String message) { received.add(channel + ":" + message); }
			public void onPatternMessage(String pattern, String channel, String message) { }
		}));
		listener.start();
		try (Jedis publisher = new Jedis("127.0.0.1", 6379)) { //No I18N
			long end = System.currentTimeMillis() + 10000;
			// PUBLISH returns how many subscribers got the message, so 0 means the listener has
			// not subscribed yet; it retries every 50 ms for up to 10 s.
			while (publisher.publish("GLOBAL", "hello") == 0 && System.currentTimeMillis() < end) { //No I18N
				Thread.sleep(50);
			}
		}
		assertEquals("GLOBAL:hello", received.poll(5, TimeUnit.SECONDS)); //No I18N
		reciever.stopListener();
		listener.join(5000);
		assertFalse(listener.isAlive());
	}
}

/*
 * Writes field maps to a Redis stream through the registered RedisStream, trimming it to about
 * maxLength entries (2000 by default), approximately unless isApprox is turned off. Writes happen
 * only while the inherited run flag is true; otherwise the message is dropped with a warning.
 */
package com.zoho.accounts.notification;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class IAMStreamProducer extends IAMStream {

	protected long maxLength = 2000;
	protected boolean isApprox = true;
	private static final Logger LOGGER = Logger.getLogger(IAMStreamProducer.class.getName()); 
	public IAMStreamProducer(String streamName) {
		super(streamName);
	}
	
	public IAMStreamProducer(String streamName, long maxLength, boolean isApprox) {
		super(streamName);
		this.isApprox = isApprox;
		this.maxLength = maxLength;
	}
	
	public IAMStreamProducer updateMaxLength(long maxLen) {
		this.maxLength = maxLen;
		return this;
	}
	
	public IAMStreamProducer changeIsApprox(boolean isApprox) {
		this.isApprox = isApprox;
		return this;
	}
	
	protected void produceNotification(Map<String,String> message) {
		
		if(run) {
			try {
				// Errors are logged, not thrown, so a caller cannot tell that a write failed.
				RedisStream stream = IAMStreamUtil.optCorrectStream(super.streamName);
				stream.xadd(streamName, maxLength, isApprox, message);
			}
			catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Message Producing failed for stream {0} with msg {1} because of {2}", new Object[] {streamName, message, e});
			}	
		}
		else {
			LOGGER.log(Level.WARNING, "Trying to produce on a closed Stream");
			LOGGER.log(Level.FINE,"Message passed in stream",message);
		}
	}

}

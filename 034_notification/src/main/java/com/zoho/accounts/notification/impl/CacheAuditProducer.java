/*
 * Publishes cache audit records to a Redis stream named CACHE_AUDIT through one producer created
 * on demand. auditCache turns a key, an operation, a time and an exception's stack trace into a
 * string map, and getInstance creates and starts the producer on first use before
 * produceNotification appends the map using the inherited length settings.
 */
package com.zoho.accounts.notification.impl;

import com.zoho.accounts.notification.IAMStreamProducer;
import com.zoho.accounts.notification.IAMStreamUtil;
import com.zoho.accounts.notification.RedisStream;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CacheAuditProducer extends IAMStreamProducer {

    private static final Logger LOGGER = Logger.getLogger(CacheAuditProducer.class.getName());
    private static CacheAuditProducer producer = null;

    protected CacheAuditProducer(String streamName) {
        super(streamName);
    }

    @Override
    protected void produceNotification(Map<String,String> message) {
        // Nothing is sent unless the inherited run flag is set, and a failed append is only
        // logged, so it does not reach auditCache's caller.
        if (run) {
            try {
                RedisStream stream = IAMStreamUtil.optCorrectStream(streamName);
                stream.xadd(streamName, maxLength, isApprox, message);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Message Producing failed for stream {0} with msg {1} because of {2}", new Object[]{streamName, message, e});
            }
        }
    }

    private static CacheAuditProducer getInstance() {
        if (producer == null) {
            producer = new CacheAuditProducer("CACHE_AUDIT");
            producer.startStream();
        }
        return producer;
    }

    public static void auditCache(String key, String operation, long time, Exception e) {
        Map<String,String> message = new HashMap<>();
        message.put("KEY", key);
        message.put("OPERATION", operation);
        message.put("time", String.valueOf(time));
        String trace="";
        // e must not be null; its frames are joined with no separator, and only the trace is
        // recorded, not the exception message.
        for (StackTraceElement ele : e.getStackTrace()){
            trace+=ele;
        }
        message.put("trace",trace);
        getInstance().produceNotification(message);
    }
}

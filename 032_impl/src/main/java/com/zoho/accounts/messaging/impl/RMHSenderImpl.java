/*
 * Publishes protobuf notifications to a Redis channel named after the target server, borrowing a
 * pooled connection for each send. One of the init methods must succeed first. Until then
 * sendMessage returns -1 without sending. Otherwise it returns the receiver count reported by
 * Redis, or 0 when publishing throws.
 */
package com.zoho.accounts.messaging.impl;

import com.zoho.accounts.messaging.IRMHSender;
import com.zoho.jedis.v320.Jedis;
import com.zoho.jedis.v320.JedisPool;
import com.zoho.jedis.v320.JedisPoolConfig;
import com.zoho.jedis.v320.exceptions.JedisConnectionException;
import com.zoho.resource.RedisMessageProto;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RMHSenderImpl implements IRMHSender{
  private static final Logger LOGGER = Logger.getLogger(RMHSenderImpl.class.getName());
  private boolean isInited = false;
  private JedisPool senderPool = null;

  @Override
  public long sendMessage(String serverName, RedisMessageProto.IAMNotification proto) {
    if(!isInited) {
      if(LOGGER.isLoggable(Level.FINE)) {
        LOGGER.log(Level.FINE, "Redis Message Service not initialized message sending failed to " + serverName + " handler :" + proto.getHandler());
      }
      // -1 separates "not initialized" from 0, which means no receiver or a failed publish.
      return -1l;
    }
    Jedis pubsubClient = null;
    long recvCount = 0;
    try{
      pubsubClient = senderPool.getResource();
      // ISO-8859-1 maps each byte 0–255 to exactly one char, so the binary protobuf passes intact
      // through the String publish; for example, byte 0xE9 becomes char U+00E9.
      recvCount = pubsubClient.publish(serverName, proto.toByteString().toString("ISO-8859-1"));
    }catch(JedisConnectionException e) {
      LOGGER.log(Level.WARNING,"Error in sending pub sub msg",e);
    }catch(Exception e){
      LOGGER.log(Level.WARNING,"Errror in marshalling message",e);
    }finally{
      try{
        if(pubsubClient != null){
          // Closing a pooled client returns it to senderPool instead of dropping the connection.
          pubsubClient.close();
        }
      }catch(Exception e){
        LOGGER.log(Level.WARNING,"Errror in returning message sender jedis client",e);
      }
    }
    return recvCount;
  }

  @Override
  @Deprecated
  public void init(String host, int port) {
    try {
      senderPool = new JedisPool(host, port);
      // Set only if the pool constructor did not throw.
      isInited = true;
      LOGGER.log(Level.INFO, "Inited RMH Sender");
    } catch (Exception e) {
      LOGGER.log(Level.WARNING, "exception in initing RMH sender", e);
    }
  }

  @Override
  public void init(String host, int port, int timeout) {
    try {
      JedisPoolConfig config = new JedisPoolConfig();
      // The timeout is passed to the pool for its connections.
      senderPool = new JedisPool(config, host, port, timeout);
      isInited = true;
      LOGGER.log(Level.INFO, "Inited RMH Sender");
    } catch (Exception e) {
      LOGGER.log(Level.WARNING, "exception in initing RMH sender", e);
    }
  }
}

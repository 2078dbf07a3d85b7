/*
 * Subscribes one Redis connection to the given channels and blocks while each message is passed to
 * the stored callback. When connecting or subscribing throws, it sleeps for the next delay from
 * the timeouts table and reconnects. It stops once the table runs out. The host and port set by
 * init are read on every attempt. A message equal to QUIT, whether it is published or injected by
 * stopListener, unsubscribes the connection so the blocking subscribe returns and the loop ends.
 */
package com.zoho.accounts.messaging.impl;

import com.zoho.accounts.messaging.IRMHReciever;
import com.zoho.jedis.v320.Jedis;
import com.zoho.jedis.v320.JedisPubSub;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RMHRecieverImpl implements IRMHReciever {
  private static final String QUIT_MESSAGE= "QUIT";
  private static final Logger LOGGER = Logger.getLogger(RMHRecieverImpl.class.getName());
  /**
   * Standard Redis port, used when init is never called.
   */
  private int port = 6379;
  private String host = null;
  private IRMHReciever.RMHCallBack mCallBack= null;
  private boolean isInited = false;
  private boolean retry = false;
  private int counter = 0;
  /**
   * Sleep delays in milliseconds, indexed by counter. Counter is an instance field that grows by
   * one per failed attempt, so this instance retries at most eight times in total. For example,
   * the first failure sleeps 1000 ms and the second sleeps 5000 ms.
   */
  private long timeouts[] = new long[] {1000,5000,30000,60000,90000,120000,150000,18000};

  @Override
  public void startBlockingMessageListener(String[] channels , RMHCallBack callBack) {
    if(isInited) {
      return;
    }
    Jedis mSubscriber = null;
    do {
      try {
        mCallBack = callBack;
        // A timeout of 0 lets the blocking subscribe wait for messages indefinitely.
        mSubscriber = new Jedis(this.host,this.port,0);
        // Blocks until every channel is unsubscribed; only then does retry become false and the
        // loop end.
        mSubscriber.subscribe(pubsub, channels);
        retry = false;
      } catch (Exception e) {
        if(counter < timeouts.length) {
          retry = true;
          try{
            Thread.sleep(timeouts[counter]);
          }catch(Exception ie) {
            LOGGER.log(Level.WARNING, "Exception while sleep in RMH subscriber", ie);
          }
          counter++;
        } else {
          // The table is exhausted, so the loop ends after logging the exception.
          retry = false;
          isInited = false;
        }
        LOGGER.log(Level.WARNING, "Exception in RMH subscriber", e);
      } finally {
        // Runs after both a normal unsubscribe and a failure, so each retry opens a fresh
        // connection.
        if(mSubscriber != null) {
          try {
            mSubscriber.close();
          } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while closing RMH subscriber connection", e);
          }
        }
      }
    } while (retry);
  }

  @Override
  public void init(String host, int port) {
    this.host = host;
    this.port = port;
  }

  @Override
  public void init(String host, int port, int timeout) {
    this.host = host;
    this.port = port;
  }

  /**
   * Shared listener whose unsubscribe call is what releases the blocking subscribe.
   */
  private JedisPubSub pubsub = new JedisPubSub() {
    @Override
    public void onMessage(String channel, String message) {
      if(QUIT_MESSAGE.equals(message)){
        LOGGER.log(Level.WARNING, "Message pool Quit command recieved");
        unsubscribe();
        isInited = false;
      } else{
        mCallBack.onMessage(channel, message);
      }
    }

    @Override
    public void onUnsubscribe(String channel, int subscribedChannels) {
    }

    @Override
    public void onSubscribe(String channel, int subscribedChannels) {
    }

    @Override
    public void onPUnsubscribe(String pattern, int subscribedChannels) {
    }

    @Override
    public void onPSubscribe(String pattern, int subscribedChannels) {
    }

    @Override
    public void onPMessage(String pattern, String channel, String msg) {
      mCallBack.onPatternMessage(pattern, channel, msg);
    }
  };

  @Override
  public void stopListener() {
    try{
      // feeds the quit message locally so the subscription is ended
      pubsub.onMessage(QUIT_MESSAGE, QUIT_MESSAGE);
    }catch(Exception e){
      LOGGER.log(Level.WARNING, "Exception in RMH unsubscription", e);
    }
  }
}

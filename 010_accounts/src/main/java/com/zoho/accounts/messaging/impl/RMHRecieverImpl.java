/*
 * Subscribes to Redis pub/sub channels on one node of a cache cluster and passes each message to a
 * callback, blocking the calling thread while subscribed. init must run first: it picks the host
 * and port, using the first node unless a pub/sub node name lookup matches a node by name. One
 * shared JedisPubSub sends plain and pattern messages to the callback, and a QUIT payload ends the
 * subscription. Connection failures lead to reconnects after stepped waits taken from the timeouts
 * table.
 */
package com.zoho.accounts.messaging.impl;

import com.adventnet.iam.IAMProxy;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.messaging.IRMHReciever;
import com.zoho.jedis.v320.Jedis;
import com.zoho.jedis.v320.JedisPubSub;
import com.zoho.zat.guava.common.net.HostAndPort;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Redis Message Service is used for message to flow from one node to another.
 * Messages are published to a channel and other nodes receive them through
 * channel subscription in a separate thread.
 */
public class RMHRecieverImpl implements IRMHReciever {
	
	/**
	 * A payload equal to this string on any channel ends the subscription instead of reaching the
	 * callback.
	 */
	private static final String QUIT_MESSAGE = "QUIT";
	
	private static final Logger LOGGER = Logger.getLogger(RMHRecieverImpl.class.getName());
	
	private int port=6379;
	private String host=null;
	
	private IRMHReciever.RMHCallBack mCallBack=null;
	/**
	 * startBlockingMessageListener subscribes only while this is false; it is set back to false on
	 * QUIT and when retries run out.
	 */
	private boolean isInited=false;
	private boolean retry=false;

	/**
	 * Index into timeouts for the next wait; it is kept across calls to
	 * startBlockingMessageListener.
	 */
	private int counter = 0;
	// Wait times in ms before each reconnect attempt
	private long[] timeouts = {1000, 5000, 30000, 60000, 90000, 120000, 150000, 18000};
	
	/**
	 * Its handlers run on the thread blocked in subscribe, so mCallBack is assigned before
	 * subscribing.
	 */
	private JedisPubSub pubsub = new JedisPubSub() {
		public void onUnsubscribe(String string, int i) {
            
        }

        public void onSubscribe(String string, int i) {
        }

        public void onPUnsubscribe(String string, int i) {
            
        }

        public void onPSubscribe(String string, int i) {
        }

        public void onPMessage(String pattern, String channel, String msg) {
            mCallBack.onPatternMessage(pattern, channel, msg);
        }
        @Override
        public void onMessage(String channel, String msg) {
        	if(QUIT_MESSAGE.equals(msg)) {
        		LOGGER.log(Level.WARNING, "Message pool Quit command recieved");
	        	// Ends the blocking subscribe call, which then returns normally with retry false,
	        	// so the listener loop exits and closes the connection.
	        	unsubscribe();
	        	isInited=false;
        	}
        	else {
        		mCallBack.onMessage(channel, msg);
        	}
        }
    };
	
	@Override
	public void startBlockingMessageListener(String[] channels, IRMHReciever.RMHCallBack callBack) {
		
		if(!isInited) {
			Jedis mSubscriber = null;
			do {
				try {
					mCallBack=callBack;
					// A fresh connection on each attempt; timeout 0 means Jedis sets no read
					// timeout, so an idle subscription is not dropped.
					mSubscriber = new Jedis(host, port, 0);
					mSubscriber.subscribe(pubsub, channels);
					retry = false;
				}
				catch(Exception e) {
					// Example: the first failure waits timeouts[0] = 1000 ms and the next waits
					// 5000 ms; once counter reaches 8 the loop stops and the method returns with
					// no listener.
					if(counter<timeouts.length) {
						retry = true;
						
						try {
							// If the sleep is interrupted, this is logged and the retry still goes
							// ahead.
							Thread.sleep(timeouts[counter]);
						}
						catch(Exception ie) {
							LOGGER.log(Level.WARNING, "Exception while sleep in RMH subscriber", ie);
						}
						counter++;
					}
					else {
						retry = false;
						isInited = false;
					}
		        	LOGGER.log(Level.WARNING, "Exception in RMH subscriber", e);
				}
				finally {
					// Runs after every attempt, so a retry never reuses a failed connection.
					if(mSubscriber!=null) {
						try {
							mSubscriber.close();
						}
						catch(Exception e) {
							LOGGER.log(Level.WARNING, "Exception while closing RMH subscriber connection", e);
						}
					}
				}
			} while(retry);
		}
	}
	
	@Override
	public void stopListener() {
		try {
			// Calls the handler directly rather than publishing, so only this instance's
			// subscription is ended; any exception it throws is logged.
			pubsub.onMessage(QUIT_MESSAGE, QUIT_MESSAGE);
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception in RMH unsubscription", e);
		}
	}

	@Override
	public void init(AppResourceProto.CacheCluster cluster) {
		
		// Default used when the lookup throws, returns null or matches no node; an empty node list
		// makes this throw.
		AppResourceProto.CacheCluster.ClusterNode node = cluster.getClusterNode(0);
		
		try {
			String nodeName = IAMProxy._getIAMInstance().getServiceAPI().getPubSubNode(IAMProxy.getServiceName());
			if(nodeName!=null) {
				for(AppResourceProto.CacheCluster.ClusterNode nodes : cluster.getClusterNodeList()) {
					if(nodes.getNodeName().equals(nodeName)) {
						node = nodes;
						break;
					}
				}
			}
			
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception when initing Receiver", e);
		}
		
		HostAndPort hostPort = HostAndPort.fromString(node.getServerIpPort());
		host = hostPort.getHost();
		port = hostPort.getPort();
	}
	
}

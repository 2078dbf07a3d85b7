package com.zoho.accounts.messaging;

import com.zoho.accounts.AppResourceProto;
import com.zoho.resource.RedisMessageProto;

/**
 * Publishes notifications on the Redis pub/sub channel of a server.
 */
public interface IRMHSender {

	/**
	 * @return the number of receivers that got the message, or -1 when the sender is not initialised
	 */
	public long sendMessage(String serverName, RedisMessageProto.IAMNotification proto);

	public void init(AppResourceProto.CacheCluster msgpool);

	public void destroy();
}

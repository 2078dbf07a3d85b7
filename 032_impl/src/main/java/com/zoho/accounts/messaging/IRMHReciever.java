package com.zoho.accounts.messaging;

/**
 * Listens on Redis pub/sub channels and hands each message to a callback.
 */
public interface IRMHReciever {

	public void init(String host, int port);

	public void init(String host, int port, int timeout);

	/**
	 * Blocks the calling thread until stopListener is called.
	 */
	public void startBlockingMessageListener(String[] channels, RMHCallBack callBack);

	public void stopListener();

	public interface RMHCallBack {

		public void onMessage(String channel, String message);

		public void onPatternMessage(String pattern, String channel, String message);
	}
}

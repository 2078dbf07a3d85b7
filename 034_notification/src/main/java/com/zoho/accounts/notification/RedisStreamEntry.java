package com.zoho.accounts.notification;

import java.util.AbstractMap;

/**
 * A stream name paired with the entry ID to read from.
 */
public class RedisStreamEntry<K, V> extends AbstractMap.SimpleEntry<K, V> {

	public RedisStreamEntry(K key, V value) {
		super(key, value);
	}
}

package com.zoho.instrument.transport;

/**
 * The monitoring server's inventory does not know this client, so it gave no address to send to.
 */
public class MINotInInventoryException extends Exception {

	public MINotInInventoryException(String message) {
		super(message);
	}
}

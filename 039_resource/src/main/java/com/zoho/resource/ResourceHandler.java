package com.zoho.resource;

/**
 * A resource whose requests its own code serves (as a Transferer) instead of the store.
 */
public interface ResourceHandler extends Transferer {
}

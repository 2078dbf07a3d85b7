package com.zoho.accounts.internal.util;

/**
 * Two values returned together, e.g. an audit record and its id.
 */
public class BiValue<V1, V2> {

	public final V1 v1;
	public final V2 v2;

	public BiValue(V1 v1, V2 v2) {
		this.v1 = v1;
		this.v2 = v2;
	}
}

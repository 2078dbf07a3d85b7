package com.zoho.resource;

import com.adventnet.iam.security.SecurityUtil;

/**
 * The requests that this server makes of other servers over HTTP.
 */
public class HTTPTransfererImpl {

	/**
	 * The signature that tells another server of the same system that a request comes from this
	 * one.
	 */
	public static String getISCSignature() {
		return SecurityUtil.sign();
	}
}

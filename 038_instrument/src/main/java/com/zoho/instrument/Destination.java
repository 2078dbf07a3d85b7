package com.zoho.instrument;

import java.util.Objects;

/**
 * Where a call went (host, host:port or a name such as "Internal") together with its call type.
 */
public class Destination {

	private final String ip;
	private final short callType;

	public Destination(String ip, short callType) {
		this.ip = ip;
		this.callType = callType;
	}

	public String getIp() {
		return ip;
	}

	public short getCallType() {
		return callType;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Destination)) {
			return false;
		}
		Destination d = (Destination) obj;
		return callType == d.callType && Objects.equals(ip, d.ip);
	}

	@Override
	public int hashCode() {
		return Objects.hash(ip, callType);
	}

	@Override
	public String toString() {
		return callType + ":" + ip;
	}
}

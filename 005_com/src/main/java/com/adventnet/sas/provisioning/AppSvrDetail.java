package com.adventnet.sas.provisioning;

/**
 * An application server of the grid: its ID and address.
 */
public class AppSvrDetail {

	public final Long id;
	public final String ip;

	public AppSvrDetail(Long id, String ip) {
		this.id = id;
		this.ip = ip;
	}
}

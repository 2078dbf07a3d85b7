package com.zoho.cp;

import com.zoho.instrument.InstrumentManager;
import com.zoho.instrument.Request;

/**
 * The metadata of a connection trace: the URL of the request that the borrowing thread serves,
 * or the thread's name outside a request.
 */
public class TraceInfoMetaDataImpl {

	public Object getMetaData() {
		Request req = InstrumentManager.getCurrentRequest();
		if (req != null && req.getURL() != null) {
			return req.getURL();
		}
		return Thread.currentThread().getName();
	}
}

package com.zoho.instrument;

import com.zoho.cp.instrument.CPPayLoad;

/**
 * The payload of the instrumented connection pool: the user of the thread's current request, or
 * 0 outside a request.
 */
public class CPPayLoadImpl implements CPPayLoad {

	public Long getUserId() {
		Request req = InstrumentManager.getCurrentRequest();
		return req == null ? 0L : req.getUserid();
	}
}

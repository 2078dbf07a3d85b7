package com.zoho.cp.instrument;

/**
 * What the instrumented connections need to know of the request they serve. The class named by
 * the mi.payload.classname property implements it, with a public no-arg constructor.
 */
public interface CPPayLoad {

	Long getUserId();
}

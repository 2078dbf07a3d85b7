package com.zoho.instrument;

/**
 * Time spent in the application's own code; it is not counted as a remote call of the request.
 */
public class APPCall extends Call {
}

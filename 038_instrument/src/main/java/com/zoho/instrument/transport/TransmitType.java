/*
 * prepareObjToSend converts metrics once; write then puts that result onto the stream.
 */
package com.zoho.instrument.transport;

public interface TransmitType {
	public void write(Object metrics) throws Exception; 
	public Object prepareObjToSend(Object metrics) throws Exception; 
}

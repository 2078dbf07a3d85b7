/*
 * MsgPack turns metrics into a map through Marshaller.marshall, then writes that map to the
 * stream. write casts its argument to Map, so it expects the result of prepareObjToSend.
 */
package com.zoho.instrument.transport;

import com.zoho.instrument.Marshaller;

import java.io.OutputStream;
import java.util.Map;
import java.util.logging.Logger;

public class MsgPack implements TransmitType {
	
	private static Logger logger  = Logger.getLogger(Streamer.class.getName());

	private OutputStream out;
	
	public MsgPack(OutputStream out){
		this.out = out;
	}

	@Override
	public Object prepareObjToSend(Object metrics) throws Exception{
		return Marshaller.marshall(metrics);
	}

	@Override
	public void write(Object metrics) throws Exception{
		Marshaller.writeDataToOutputStream((Map)metrics, out);
	}
}

/*
 * Streamer passes metrics through unchanged. write casts them to MetricsSerializer and writes a
 * type-and-version header, then the body, through a DataOutputStream that wraps the given stream.
 */
package com.zoho.instrument.transport;

import com.zoho.instrument.MetricsSerializer;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.logging.Logger;

public class Streamer implements TransmitType{

	private static Logger logger = Logger.getLogger(Streamer.class.getName());
	private DataOutputStream dout;

	public Streamer(OutputStream out){
		dout=new DataOutputStream(out);
	}


	public Object prepareObjToSend(Object metrics) throws Exception{
		return metrics;
	}
	
	@Override
	public void write(Object metrics) throws Exception{
		MetricsSerializer metricsSerializer = (MetricsSerializer)metrics;
        metricsSerializer.writeObjTypeAndVersion(dout);
        metricsSerializer.write(dout);
	}
}

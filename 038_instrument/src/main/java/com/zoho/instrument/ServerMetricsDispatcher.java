/*
 * Runs an endless loop that takes each expired ServerMetrics from MetricsHandler and passes it to
 * its own SERVERMETRICS MetricHolder, logging any exception and continuing.
 */
package com.zoho.instrument;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerMetricsDispatcher extends Thread {
	private static Logger logger = Logger.getLogger(ServerMetricsDispatcher.class.getName());

	private static MetricHolder holder = new MetricHolder(MetricHolder.MetricHolderType.SERVERMETRICS);

	public void run(){
		while(true){
			try{
				ServerMetrics serverMetrics = MetricsHandler.getExpiredObject();
				holder.addMetrics(serverMetrics);

			}catch(Exception e){
				logger.log(Level.SEVERE, "Exception while sending data",e);
			}
		}

	}

}

/*
 * Starts a timer that periodically pulls IO traffic and socket maps from MIIOAnalytics, compresses
 * them and adds them to the request holder's metric holder. The traffic map can also be passed to
 * an optional listener whose class is named by a system property. Failures while starting are only
 * logged, and each timer run catches its own exceptions.
 */
package com.zoho.instrument;

import java.net.MIIOAnalytics;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IOAnalyticsHandler {
	
	private static Logger logger = Logger.getLogger(IOAnalyticsHandler.class.getName());

    /**
     * Class name of the listener; when the property is unset, no listener is created.
     */
    private static String className = System.getProperty("com.zoho.instrument.ioanalytics.Handler");

	private static MetricHolder holder;
    private static Timer timer;
    
    private static Object listener;
    
    static void initialize(){
    	
    	try{
			MIIOAnalytics.initialize();
    		
    		if(className!=null){
    			// Requires an accessible no-argument constructor. An instance that does not
    			// implement IOHandlerInterface is discarded.
    			Class cl =  Class.forName(className);
    			listener = cl.newInstance();
    			if(!(listener instanceof IOHandlerInterface)){
    				listener = null;
    			}else{
    				logger.info("IOHandler is configured. Class Name:"+className);
    			}
    		}
    		
    		logger.info("IOAnalytics is enabled");
    		timer = new Timer();

			TimerTask task = new TimerTask(){
				public void run(){
					// Catches exceptions inside the task because one escaping a TimerTask stops
					// the Timer and every later run.
					try{
					ConcurrentHashMap map = (ConcurrentHashMap) MIIOAnalytics.getMap();
					if(map!=null && map.size()>0){
	                    Set <Map<Integer,Object>> set = MarshallerV1.compressMap(map);
	                    holder = RequestHolder.getMetricHolder();
	                    holder.addMetrics(set);

						if(listener!=null){
							((IOHandlerInterface)listener).handleTrafficStats(map);
						}
					}

					// Socket data is wrapped in SocketData rather than added as a bare set like
					// the traffic data.
					map = (ConcurrentHashMap) MIIOAnalytics.getSocketMap();
					if(map!=null && map.size()>0){
						holder = RequestHolder.getMetricHolder();
						Set <Map<Integer,Object>> set = MarshallerV1.compressMap(map);
						holder.addMetrics(new SocketData(set));
					}
					}catch(Exception e){
						logger.log(Level.SEVERE, "Exception while adding IO data to queue",e);
					}
				}
				};
                
                // A constant of 0 means unset, so the interval defaults to 5000 ms; the first run
                // happens immediately.
                long timeInterval = Configuration.getFromConstantMap(Configuration.Constants.IO_DATA_INTERVAL) ==0 ? 5000 :Configuration.getFromConstantMap(Configuration.Constants.IO_DATA_INTERVAL);
				timer.schedule(task, 0L, timeInterval); 
		}catch(Throwable e){
			logger.log(Level.INFO, "Exception while initializing IOAnalytics",e);
		}
    }
	

	public static class AnalyticsData{
		Set set;
		int port;
		public AnalyticsData(Set set){
			this.set = set;
		}

		public void setPort(int port){
			this.port = port;
		}

		public int getPort(){
			return port;
		}

		public Set getSet(){
			return set;
		}
	}
	public static class SocketData{
		Set set;
		int port;
		public SocketData(Set set){
			this.set = set;
		}

		public void setPort(int port){
			this.port = port;
		}

		public int getPort(){
			return port;
		}

		public Set getSet(){
			return set;
		}
	}
}

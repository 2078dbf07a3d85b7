/*
 * Starts the monitoring client at application startup. initialize registers a listener for
 * com.zoho.instrument.* keys, loads the bytecode-instrumentation and instrument configuration
 * files, and copies the HTTP port into com.zoho.instrument.client.port. It then starts a
 * background thread that initiates the MI client and the feature tracker. Finally it initializes
 * TimeSeriesDispatcher on the calling thread, without waiting for that thread.
 */
package com.zoho.instrument;

import com.zoho.instrument.agent.BCIXmlParser;
import com.zoho.instrument.ma.FeatureTracker;
import com.zoho.instrument.ma.TrackerDataStore;
import com.zoho.instrument.transport.HandShake;

import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InstrumentInitializer {

	/**
	 * Boolean.getBoolean is true only when the system property equals "true", ignoring case;
	 * otherwise InstrumentFilter passes every request through.
	 */
	public static boolean instrumentEnabled = Boolean.getBoolean("com.zoho.instrument");
	public static Logger logger = Logger.getLogger(InstrumentInitializer.class.getName());
	/**
	 * Written by the background thread; getLocalIp returns null until then, and stays null if that
	 * thread fails first.
	 */
	private static String localIp = null;
	private static final String MI_PROPERTY_PATTERN = "com.zoho.instrument.*";
	
	public static void initialize() throws Exception {
		
		// register confListener for MI properties
		com.zoho.conf.Configuration.registerKeyPattern(MI_PROPERTY_PATTERN, new MIConfListener());
		
		new BCIXmlParser().loadFromFile(com.zoho.conf.Configuration.getString("app.home")+"/conf/SAS/byte-code-instrument.xml");
		Configuration.load(com.zoho.conf.Configuration.getString("app.home")+"/conf/SAS/instrument-configuration.xml", com.zoho.conf.Configuration.getString("app.context").equals(""));
		// System.setProperty throws NullPointerException when sas.http.port is unset, so
		// initialize fails here, before the thread starts.
		System.setProperty("com.zoho.instrument.client.port", System.getProperty("sas.http.port"));
		new Thread() {
			@Override
			public void run() {
				try {
					com.adventnet.sas.provisioning.Configuration.get("monitoring-server-ip");
					com.adventnet.sas.provisioning.Configuration.get("monitoring-server-ip-timeseries");
					com.adventnet.sas.provisioning.Configuration.get("monitoring-server-port");
					com.adventnet.sas.provisioning.Configuration.get("monitoring-server-port-timeseries");
					String mi_domain_name = com.adventnet.sas.provisioning.Configuration.get("monitoring-domain-name");
					
					// featureTracker
					String ft_domain_name = com.adventnet.sas.provisioning.Configuration.get("mi-featuretracking-domain-name");
					
					// cpfeatureTracker
					String cp_ft_domain_name = com.zoho.conf.Configuration.getString("mics.internal.domain");
					
					com.adventnet.sas.provisioning.Configuration.get("mi-featuretracking-ip");
					com.adventnet.sas.provisioning.Configuration.get("mi-featuretracking-port");
					localIp = InetAddress.getLocalHost().getHostAddress();
					String appPort = System.getProperty("com.zoho.instrument.client.port");

					// A null domain throws here; the catch below logs it and skips the
					// feature-tracker setup.
					if(!(mi_domain_name.equals("default"))) {
					   InstrumentInitiator.initiate(mi_domain_name, localIp, appPort);
					}
					// mics.internal.domain takes precedence; the featuretracking domain is used
					// only when it is null and the featuretracking domain is not "default".
					if(cp_ft_domain_name != null) {
						HandShake handshake = new HandShake(cp_ft_domain_name, "mics", localIp, appPort);
						MonitoringClient.initializeTCPClient(handshake, MetricHolder.MetricHolderType.FEATURE_TRACKER);
						TrackerDataStore.initialize();
						FeatureTracker.initialize();
					} else if(!(ft_domain_name.equals("default"))) {
						HandShake handshake = new HandShake(ft_domain_name, "mics", localIp, appPort);
						MonitoringClient.initializeTCPClient(handshake, MetricHolder.MetricHolderType.FEATURE_TRACKER);
						TrackerDataStore.initialize();
						FeatureTracker.initialize();
					}
				} catch (Throwable e) {
					logger.log(Level.SEVERE, "Exception while initializing MI Client. Instrumentation is not enabled"+e);
				}
			}
		}.start();
		
		TimeSeriesDispatcher.initialize();
		logger.info("Instrumentation initialized.");
    }

	public static String getLocalIp() {
		return localIp;
	}

}

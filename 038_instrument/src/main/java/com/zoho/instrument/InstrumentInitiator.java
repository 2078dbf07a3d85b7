package com.zoho.instrument;

import com.zoho.instrument.MetricHolder.MetricHolderType;
import com.zoho.instrument.sql.SQLHandler;
import com.zoho.instrument.transport.HandShake;
import com.zoho.instrument.transport.UDPClient;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class contains methods which loads the properties, initiates the UDP and TCP clients of instrument.
 *
 */
public class InstrumentInitiator {
	/**
	 * Read once at class load from the JVM system property; the value is not re-read later.
	 */
	public static boolean instrumentEnabled = Boolean.getBoolean("com.zoho.instrument");
	private static Logger logger = Logger.getLogger(InstrumentInitiator.class.getName());
	/**
	 * Shared by every loadProperties call; Properties.load merges into it, so a later load
	 * overwrites equal keys and keeps the rest.
	 */
	private static Properties tagProperties = new Properties();
	
	/**
	 *This method initiates the Instrument process <br> 
	 *It reads the instrument.properties and initializes the UDP client. <br> 
	 *The time series dispatcher is initiated in any case
	 *@throws Exception
	 */
	public static void initiate() throws Exception
	{
		try {
			String file = System.getProperty("app.home")+"/conf/instrument.properties";		
			loadProperties(file);
			
			// System.setProperty rejects a null value, so a missing http.port ends initiation here
			// and only the log below records it. InstrumentManager reads this property back as the
			// local port.
			System.setProperty("com.zoho.instrument.client.port", getProperty("http.port"));
			String	ip = getProperty("monitoring-server-ip"),
					portForRequest = getProperty("monitoring-server-port"),
					portForLine = getProperty("monitoring-server-port-timeseries");

			// UDP clients are built only when all three keys are present and none is "default";
			// otherwise only the time series dispatcher starts.
			if(!ip.equals("default") && !portForRequest.equals("default") && !portForLine.equals("default") )
			{
				StatsClient udpClient_request = new UDPClient();
				udpClient_request.initialize( ip, new Integer( portForRequest ) );
				
				StatsClient udpClient_line = new UDPClient();
				udpClient_line.initialize( ip, new Integer( portForLine ) );

				MonitoringClient.setClient( MetricHolderType.REQUEST, udpClient_request );				
				MonitoringClient.setClient( MetricHolderType.LINE, udpClient_line );
				// Histograms reuse the timeseries-port client rather than getting their own.
				MonitoringClient.setClient( MetricHolderType.HISTOGRAM, udpClient_line );
				MonitoringClient.initialize();
			}
			// Runs whether or not the UDP clients were set up, but not after an earlier exception.
			TimeSeriesDispatcher.initialize();
			
		} catch (Exception e) {
			// Every failure is absorbed here, so callers never see the declared exception.
			logger.log(Level.SEVERE, "Exception occured at InstrumentInitiator : Instrumentation has not been enabled", e);
		} 
	}
	
	/**
	 * This method initiates the TCP client of Instrument  <br>
	 *@param mi_domain_name The Monitoring Server DNS where the TCP server runs
	 *@param appPort The port no of the application at which the Instrument API exposer runs
	 *@throws Exception
	 */
	public static void initiateTCPClient(String mi_domain_name,String appPort) throws Exception
	{
		try {			
			initialize(mi_domain_name, appPort, System.getProperty("app.home")+"/conf/instrument-configuration.xml", true);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occured while initializing MI", e);
		}
	}
	
	/**
	 * This method initiates the TCP Client and Instrument process <br>
	 *@param mi_domain_name The Monitoring Server DNS where the TCP server runs
	 *@param appPort The port no of the application at which the Instrument API exposer runs
	 *@param xmlPath The file path of the Instrument configuration file
	 *@param overrideConf boolean flag which indicates if the configuration from the configuration file is to override the defaut configuration 
	 *@throws Exception
	 */
	public static boolean initialize(String mi_domain_name,String appPort,String xmlPath,boolean overrideConf) throws Exception {
		try {
			// Configuration is loaded and the client port set before the "default" check, so both
			// take effect even when this returns false.
			Configuration.load(xmlPath, overrideConf);
			System.setProperty("com.zoho.instrument.client.port", appPort);
			// A failing local address lookup makes this return false before any client is created.
			String localIP = InetAddress.getLocalHost().getHostAddress();
			
			
			// The result tells the caller whether TCP clients were started.
			if(mi_domain_name.equals("default"))	{ return false; }
			
			initiate(mi_domain_name, localIP, appPort);
			TimeSeriesDispatcher.initialize();
			return true;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occurred at initializing : Instrumentation is not enabled", e);
		} 
		return false;
	}

	/**
	 * Starts the TCP clients of every holder type towards the monitoring server, announcing this
	 * server as localIP:appPort.
	 */
	public static void initiate(String mi_domain_name, String localIP, String appPort) throws Exception {
		HandShake handshake = new HandShake(mi_domain_name, "mi", localIP, appPort);
		
		MonitoringClient.initializeTCPClient( handshake, MetricHolderType.REQUEST );
		MonitoringClient.initializeTCPClient( handshake, MetricHolderType.LINE );			
		MonitoringClient.initializeTCPClient( handshake, MetricHolderType.HISTOGRAM );
		MonitoringClient.initializeTCPClient( handshake, MetricHolderType.QUERY );
		MonitoringClient.initializeTCPClient( handshake, MetricHolderType.PACKETLOSS );
		MonitoringClient.initializeTCPClient( handshake, MetricHolderType.SERVERMETRICS, true );
		
		// All holder types are registered before MonitoringClient.initialize runs.
		MonitoringClient.initialize();	
		SQLHandler.initialize();
	}
	
	private static void loadProperties(String tagFilePath)
	{
		FileInputStream fis = null;
		try {
			File tagFile = new File(tagFilePath);
			// A missing file leaves tagProperties unchanged, so getProperty returns null for every
			// key not loaded before.
			if(!tagFile.exists())
			{
				logger.log(Level.SEVERE, "instrument.properties property File is not found");
				return;
			}
			fis = new FileInputStream(tagFile);
			tagProperties.load(fis);
		} 
		catch (Exception excp)
		{
			logger.log(Level.SEVERE, "Exception while loading instrument.properties " + excp);
		}
		finally
		{
			try
			{
				if(fis != null) { fis.close(); }
			}
			catch(Exception excp)
			{
				logger.log(Level.INFO, "Exception while closing File input stream after loading tag properties" + excp);
			}
		}
	}
	
	public static String getProperty(String key)
	{
		// Returns null for an absent key.
		return tagProperties.getProperty(key);
	}	
}

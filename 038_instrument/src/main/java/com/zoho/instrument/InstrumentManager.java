package com.zoho.instrument;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *This class is responsible for creating and deleting Requests and Calls along with other related method
 *
 */
public class InstrumentManager {

	/**
	 * Holds at most one Request per thread; finishInstrumentation always clears it.
	 */
	private static ThreadLocal<Request> threadLocal = new ThreadLocal<Request>();	
	private static Logger logger = Logger.getLogger(InstrumentManager.class.getName());

	/**
	 * initializes tBean
	 */
	private static ThreadMXBean tBean = ManagementFactory.getThreadMXBean();
	public static final String REQ_CHAIN = "req-mi-chain";
	public final static String DELIMITER = "$";
	public static String ip, localPort;
	private static String localIpPort;
	public static String encryptedIpPort;
	/*initialized as false and rewritten in initialize()*/
	static boolean instrumentRequestEnabled = false;
	private static HistogramDispatcher dispatcher,urlRespAndCpuDispatcher,bandwidthHistogramDispatcher,remoteCallHistogramDispatcher;
	private static boolean enableDevDiff = false;
	private static boolean instrumentationInitComplete = false;

	/**
	 *This method initiates the Instrument by creating the seperate thread instances for ServerMetrics etc
	 */
	static void initialize(){

		try {
			ip = InetAddress.getLocalHost().getHostAddress();
			String port = System.getProperty("com.zoho.instrument.client.port");
			// Request chaining starts only when the port property was set beforehand, as
			// InstrumentInitiator does, and the req.chain flag is true.
			if(ip != null && port != null && Boolean.getBoolean("com.zoho.instrument.req.chain")){
				localIpPort = ip+":"+port;
				localPort = port;
				int ipNum = InstrumentUtil.getIpAsInteger(ip);
				encryptedIpPort = ipNum+":"+port;
				new ServerMetricsDispatcher().start();
				instrumentRequestEnabled = true;				
			}
			initializeHistogram();
			IOAnalyticsHandler.initialize();	
			GCListener.initialize();
			// Set only when every step above succeeded; any exception leaves isInitComplete false.
			instrumentationInitComplete = true;		
		} catch (Exception excp) {
			logger.log(Level.SEVERE,"Exception while initializing InstrumentManager ",excp);		
		}
	}

	public static boolean isInitComplete(){
		return instrumentationInitComplete;
	}

	/**
	 *This method initializes the Histogram with its process related threads
	 *The dev differentiation dispatchers are created only when ENABLE_DEV_DIFF is not negative
	 */
	public static void initializeHistogram(){
			
		// The dev-diff dispatchers below use the same 60*1000L = 60000 first argument and differ
		// only in the second (100, 1000, 10).
		dispatcher = HistogramDispatcher.getInstance(60*1000L, 100L , false);
		
		// Only a negative value disables dev diff; 0 enables it.
		enableDevDiff = Configuration.getFromConstantMap(Configuration.Constants.ENABLE_DEV_DIFF) >= 0;
		
		if(enableDevDiff) {
			urlRespAndCpuDispatcher = HistogramDispatcher.getInstance(60*1000L, 100L , true);
			bandwidthHistogramDispatcher = HistogramDispatcher.getInstance(60*1000L, 1000L , true);
			remoteCallHistogramDispatcher = HistogramDispatcher.getInstance(60*1000L, 10L , true);
		}
	}

	public static HistogramDispatcher getHistDispatcher(){
		return dispatcher;
	}

	/**
	 *This method initializes a new Request and sets it as the current Request for the thread <br>
	 *A Request left over in the thread is deleted first
	 */
	public static void startInstrumentation()
	{
		try
		{
			Request req = new Request();

			/** A Request still held by the thread is deleted */
			Request oldReq = getCurrentRequest();
			// A Request left here means finishInstrumentation was not called on this thread; it is
			// freed and dropped from RequestHolder before being replaced.
			if(oldReq != null)
			{ 
				deleteRequest(oldReq); 
			}
			req.start();
			threadLocal.set(req);			
			long thID = Thread.currentThread().getId();
			// The thread ID must be set before startCPUProfile, which reads it back.
			req.setThreadID(thID);
			startCPUProfile(req);
			RequestHolder.addStartedRequest(req);			
		}
		catch(Exception excp)
		{
			logger.log(Level.INFO, "Exception while starting instrument", excp);
		}
	}

	public static void startInstrumentationAfresh(){
		try {
			Request req = getCurrentRequest();
			// deleteRequest tolerates null, so this also works when no Request is active.
			deleteRequest(req);
			threadLocal.set(null);
			startInstrumentation();
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception while starting instrument afresh", e);
		}
	}


	/**This is called in startInstrumentation() and in startInstrumentationAfresh() <br>
	 * This is used to notify RequestHolder that the req is to be freed and to free memory */
	private static void deleteRequest(Request req)
	{
		if(req != null)
		{
			req.freeMemorySlot();
			RequestHolder.removeRequest(req);
		}
	}

	/**Adds the specified Call to the current Request of the thread   */
	static void addCallToCurrentRequest(Call call)
	{
		Request req = threadLocal.get();
		// Calls made outside a started Request are silently dropped.
		if(req != null)
		{
			req.addCall(call);		
		}
	}

	/**Returns Current Request for the thread	 */
	public static Request getCurrentRequest()
	{
		return threadLocal.get();
	}

	/**
	 *This completes the current Request of the thread, sends its histograms <br>
	 *and clears it from the thread
	 */
	public static void finishInstrumentation() 
	{
		try
		{
			Request req = threadLocal.get();
			if(req == null)
			{ 
				return; 
			}
			// Turns the waited and blocked counts stored at start into deltas before the
			// histograms are sent.
			completeCpuProfile(req);
			Request.sendHistogram(dispatcher, "Jvm-Parameters", "URL", "Response", req.getDuration(), req);
			if(enableDevDiff) {
				
				String moduleName = "DevURLDiff"; 
				// Concatenation with an empty string turns the request type into its text form.
				String entity = req.getRequestType()+"";
				
				Request.sendHistogram(urlRespAndCpuDispatcher, moduleName, entity, "CPU Time", req.getCpuTime(), req);
				Request.sendHistogram(urlRespAndCpuDispatcher, moduleName, entity, "Response Time", req.getDuration(), req);
				
				Request.sendHistogram(bandwidthHistogramDispatcher, moduleName, entity, "Received Bytes", req.getBytesIn(), req);
				Request.sendHistogram(bandwidthHistogramDispatcher, moduleName, entity, "Transmitted Bytes", req.getBytesOut(), req);
				Request.sendHistogram(remoteCallHistogramDispatcher, moduleName, entity, "No. of RemoteCalls", (long) req.getNoOfRemoteCalls(), req);
			}
			RequestHolder.addCompletedRequest(req);
		}
		catch(Exception exc)
		{
			logger.log(Level.INFO, "Exception while completing Instrument", exc);
		}
		finally
		{
			// Cleared even on failure, so the next startInstrumentation finds no leftover Request.
			threadLocal.set(null);
		}
	}
	/**
	 *This method sets whether the instrumented queries of the current Request are held <br>
	 *@param holdQueries hold the queries or not
	 */

	public static void holdInstrumentedQueries(boolean holdQueries)
	{
		try
		{
			Request req = threadLocal.get();
			if(req == null)
			{ 
				return; 
			}
			req.setHoldQueries(holdQueries);
		} catch(Exception exc) {
			logger.log(Level.INFO, "Exception while setting hold instrumented queries", exc);
		}
	}            

	public static String getLocalIpPort(){
		return localIpPort;
	}
	public static String getEncryptedIpPort(){
		return encryptedIpPort;
	}
	private static void startCPUProfile(Request req){
		if(!Request.cpu_monitoring_disabled){
			// Stores the waited and blocked counts at start; completeCpuProfile later replaces
			// them with deltas.
			ThreadInfo info = tBean.getThreadInfo(Long.valueOf(req.getThreadID()));
			req.setWaitedCount(info.getWaitedCount());
			req.setBlockedCount(info.getBlockedCount());
		}
	}
	private static void completeCpuProfile(Request req){
		if(!Request.cpu_monitoring_disabled){
			ThreadInfo info = tBean.getThreadInfo( Long.valueOf(req.getThreadID()));
			// Example: 5 waits at start and 12 at finish stores 7.
			req.setWaitedCount( info.getWaitedCount() - Long.valueOf(req.getWaitedCount()));
			req.setBlockedCount( info.getBlockedCount() - Long.valueOf(req.getBlockedCount()));

		}
	}

	public static String getPort()
	{
		return localPort;
	}

}

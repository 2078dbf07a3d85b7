/*
 * Reports how many connections each ClusterDSPlugin is using, either as an on-demand text dump or
 * from a timer that logs, and can mail, when usage passes a percentage threshold. Plug-ins come
 * from a map of plugin type to inner plug-in maps, fetched once at class load. Entries that are
 * not ClusterDSPlugin are skipped. With tracing on, the used count is the number of recorded
 * traces and each trace is listed. Otherwise the pool's in-use count is used, and the text only
 * notes that tracing is off.
 */
package com.zoho.cp;

import com.adventnet.ds.DataSourcePlugIn;
import com.adventnet.sas.audit.AuditMonitorTask;
import com.adventnet.sas.ds.DataSourceHandler;
import com.adventnet.sas.server.GridService;
import com.adventnet.sas.util.APIFactory;
import com.zoho.conf.Configuration;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBConnectionTracer {

	/**
	 * Fetched once when the class loads. The outer key is printed as the Node Type, and the inner
	 * map's values are the plug-ins.
	 */
	private static Map<String, Map> plugins = DataSourceHandler.getPluginsForTracing();
	private static final Logger LOGGER = Logger.getLogger(DBConnectionTracer.class.getName());
	/**
	 * The percentage must be strictly exceeded. Both settings are read once at class load.
	 */
	private static int dbConnThreshold = Configuration.getInteger("com.zoho.sas.useddbconn.threshold", 75);
	private static boolean sendMail = Configuration.getBoolean("com.zoho.sas.useddbconn.violation.sendmail", "true");

	public static String getTraceMessageForAllDS() {
		StringBuffer sb = new StringBuffer();
		// Each plugin gets its own table header and row, so the header repeats once per plugin.
		for (Map.Entry<String, Map> entry : plugins.entrySet()) {
			String pluginType = entry.getKey();
			Map idVsDataSourcePlugin = entry.getValue();
			if(idVsDataSourcePlugin.isEmpty()) 
				continue;
			Iterator dsPlugins = idVsDataSourcePlugin.keySet().iterator();
			while(dsPlugins.hasNext()){
				Object obj = dsPlugins.next();
				DataSourcePlugIn dsp = (DataSourcePlugIn) idVsDataSourcePlugin.get(obj);
				if(dsp instanceof ClusterDSPlugin) {
					ClusterDSPlugin plugin = (ClusterDSPlugin) dsp;
					String cip="";
					try {
						cip = plugin.getInitProperties().getProperty("host");
						TreeSet traceInfo = plugin.getSortedTraces();
						// getMaxSize runs before getInUseConnectionCount because it refreshes the
						// plugin's stats snapshot; in the other order the in-use count would be
						// stale or missing.
						int max = dsp.getMaxSize();
						int used = 0;
						if(ClusterDSPlugin.ENABLE_TRACING)
							used = traceInfo!=null ? traceInfo.size() : 0;
						else
							used =plugin.getInUseConnectionCount();
						
						sb.append(String.format("%-20s :: %s :: %s :: %s %n", "Cluster/Node IP","Node Type", "Used Connections", "Max Connections"));
						sb.append(String.format("%-21s :: %1s :: %16d :: %15d %n", cip,pluginType, used,max));
						
						if(ClusterDSPlugin.ENABLE_TRACING)
							sb.append(getTraceMessage(traceInfo, cip));
						else
							sb.append(TraceInfo.NEWLINE).append("Tracing is disabled for "+cip+". Set 'com.zoho.sas.db.tracing=true' to enable it.").append(TraceInfo.NEWLINE).append(TraceInfo.NEWLINE);
						
					} catch (Exception e) {
						// If the failure came before the host was read, cip is still empty and the
						// message shows the iterator's string form instead. The loop then moves on
						// to the next plugin.
						String msg = "Exception while fetching trace for  "+(cip.isEmpty()?dsPlugins:cip)+" : ";
						LOGGER.log(Level.INFO,msg, e);
					}
				}
			}
		}
		return sb.toString();
	}
	/**
	 * Used when there are no traces: a divider line and "0 trace(s)".
	 */
	private static String getDetaultTraceMessage(String clusterIP) {
		StringBuffer sb = new StringBuffer();
		sb.append("----------------------------------------------------------------------------------------------").append(com.adventnet.sas.ds.TraceInfo.NEWLINE);
		sb.append("IP: ").append(clusterIP).append(", 0 trace(s)").append(com.adventnet.sas.ds.TraceInfo.NEWLINE);
		return sb.toString();
		
	}
	/**
	 * The details are built while counting, and the header is inserted at the front afterwards
	 * because the trace count is only known after the loop. With three traces, for example, the
	 * header reads "IP: host, 3 trace(s)" and the summary rows are numbered 01 to 03 in the set's
	 * order.
	 */
	private static String getTraceMessage(TreeSet<TraceInfo>traceInfo,String clusterIP) {
		if(traceInfo==null || traceInfo.isEmpty())
			return getDetaultTraceMessage(clusterIP);
		int counter=0;
		StringBuffer sbSummary = new StringBuffer();
		sbSummary.append("Connection Dump Summary :-").append(com.adventnet.sas.ds.TraceInfo.NEWLINE);
		sbSummary.append(String.format("%-2s | %-35s | %-30s | %-15s | %s %n", "#","Metadata", "Start Time", "Duration (ms)","Thread"));
		StringBuffer sb = new StringBuffer();
		
		for (Iterator<TraceInfo> j = traceInfo.iterator(); j.hasNext();) {
			TraceInfo ti = j.next();
			sb.append(com.adventnet.sas.ds.TraceInfo.NEWLINE).append("  Trace Info ").append(++counter).append(": ").append(ti).append(com.adventnet.sas.ds.TraceInfo.NEWLINE);
			sbSummary.append(String.format("%02d | %-19s | %-30s | %15d | %s %n", counter,ti.getMetaData(), ti.getStartTimeString(), ti.getDuration(),ti.getThreadName()));
		}

		StringBuffer sbPrefix = new StringBuffer();
		sbPrefix.append("----------------------------------------------------------------------------------------------").append(com.adventnet.sas.ds.TraceInfo.NEWLINE);
		sbPrefix.append("IP: ").append(clusterIP).append(", ").append(counter).append(" trace(s)").append(com.adventnet.sas.ds.TraceInfo.NEWLINE);
		sbPrefix.append(com.adventnet.sas.ds.TraceInfo.NEWLINE).append(sbSummary).append(com.adventnet.sas.ds.TraceInfo.NEWLINE).append("DETAILS").append(com.adventnet.sas.ds.TraceInfo.NEWLINE);
		
		sb.insert(0, sbPrefix);
		sb.append("----------------------------------------------------------------------------------------------").append(com.adventnet.sas.ds.TraceInfo.NEWLINE).append(com.adventnet.sas.ds.TraceInfo.NEWLINE);
		return sb.toString();
	}

	/**
	 * Returns null when reading the host or the traces throws.
	 */
	public static String getTraceMessage(ClusterDSPlugin dsp) {
		String cip = "";
		try {
			cip = dsp.getInitProperties().getProperty("host");
			TreeSet<TraceInfo> traceInfo = dsp.getSortedTraces();
			return getTraceMessage(traceInfo, cip);
		} catch (Exception e) {
			LOGGER.log(Level.INFO,"Exception while fetching connection traces for plugin ", e);
		}
		return null;
	}

	public static void startDBConnectionMonitor() {
		try {
			// Long.getLong reads a system property, not Configuration. The default of 10 minutes
			// gives 600000 ms, and the first run starts after one second. Each call creates a new
			// Timer thread, so calling this twice runs two monitors.
			long period = Long.getLong("com.zoho.sas.useddbconncnt.violation.mailinterval", 10l) * 60 * 1000;
			Timer timer = new Timer("DBConnectionMonitor");
			DBConnectionMonitor dbc = new DBConnectionMonitor();
			timer.scheduleAtFixedRate(dbc, 1000, period);
		} catch (Exception e) {
			LOGGER.log(Level.INFO,"Exception while starting db connection monitor : {0}",e);
		}
	}
	private static class DBConnectionMonitor extends TimerTask {

		@Override
		public void run() {
			// Set when any plugin in this run exceeds the threshold, and checked before sending
			// the single mail.
			boolean isCrossed = false;
			try {
				StringBuilder mailSummary = new StringBuilder("Used database connections crossed threshold (> ");
				mailSummary.append(dbConnThreshold).append("%)").append(com.adventnet.sas.ds.TraceInfo.NEWLINE);
				String userName = GridService.USERNAME;
				String localServerAddress = APIFactory.getGridRemote().getLocalServerAddress();
				String localIP = userName +"@"+localServerAddress;
				mailSummary.append("Application Server : ").append(localIP).append(com.adventnet.sas.ds.TraceInfo.NEWLINE);
				if(GridService.appServerGroupName !=null )
					mailSummary.append("Group name : ").append(GridService.appServerGroupName).append(com.adventnet.sas.ds.TraceInfo.NEWLINE);
				mailSummary.append(com.adventnet.sas.ds.TraceInfo.NEWLINE);
				StringBuilder mailContent = new StringBuilder();
				for (Map.Entry<String, Map> entry : plugins.entrySet()) {
					String pluginType = entry.getKey();
					Map idVsDataSourcePlugin = entry.getValue();
					if(idVsDataSourcePlugin.isEmpty()) 
						continue;
					Iterator dsPlugins = idVsDataSourcePlugin.keySet().iterator();
					while(dsPlugins.hasNext()){
						Object obj = dsPlugins.next();
						DataSourcePlugIn dsp = (DataSourcePlugIn) idVsDataSourcePlugin.get(obj);
						if(dsp instanceof ClusterDSPlugin) {
							ClusterDSPlugin plugin = (ClusterDSPlugin) dsp;
							TreeSet traceInfo = plugin.getSortedTraces();
							String cip = dsp.getInitProperties().getProperty("host");
							int max = dsp.getMaxSize();
							int used = 0;
							if(ClusterDSPlugin.ENABLE_TRACING)
								used = traceInfo!=null ? traceInfo.size() : 0;
							else
								used =plugin.getInUseConnectionCount();

							// Integer division truncates. With max 20, used 16 gives 80, which
							// passes 75, while used 15 gives exactly 75, which does not. A max of
							// 0 throws ArithmeticException, which ends this run at the outer
							// catch.
							int usedConnectionInPercentage = (used * 100 )/ max;
							if (usedConnectionInPercentage > dbConnThreshold) {
								String logMessage = "Used database connections crossed threshold (AppServer: "+localIP+", Cluster IP: "+cip+", Used: "+used+", Threshold: "+dbConnThreshold+"%, Max: "+max+")";
								LOGGER.log(Level.INFO, logMessage);
								isCrossed = true;
								// When mail is off, only the log line above records the violation.
								if(sendMail) {
									mailContent.append(String.format("%-20s :: %s :: %s :: %s %n", "Cluster/Node IP","Node Type", "Used Connections", "Max Connections"));
									mailContent.append(String.format("%-20s :: %1s :: %16d :: %15d %n", cip,pluginType,used,max));
									if(ClusterDSPlugin.ENABLE_TRACING)
										mailContent.append(getTraceMessage(traceInfo, cip));
									else {
										mailContent.append(TraceInfo.NEWLINE );
										mailContent.append("Tracing is disabled. Set 'com.zoho.sas.db.tracing=true' to enable it.");
									}
									mailContent.append(TraceInfo.NEWLINE);
								}
							}

						}
					}
				}
				// At most one mail per run, covering every plugin that crossed the threshold.
				if( isCrossed && sendMail) {
					mailSummary.append(mailContent).append(TraceInfo.NEWLINE);
					sendDBConnIntimationMail(mailSummary.toString());
				}
			} catch (Exception e) {
				LOGGER.log(Level.INFO,"Exception in db connection monitor ", e);
			}
		}
		private void sendDBConnIntimationMail(String content) throws Exception {
			// Both addresses come from provisioning configuration.
			String to = com.adventnet.sas.provisioning.Configuration.get("zoho-mail-id");
			String from = com.adventnet.sas.provisioning.Configuration.get("zoho-from-mail-id");
			String subject = "Used database connections crossed threshold!!";
			AuditMonitorTask.sendPlainTextMail(content, subject, to, from);
		}
	}
}

/*
 * Answers health probes with a status code and a body of "sas" followed by true or false, and lets
 * a watched soft-kill file force the unhealthy answer before a shutdown. init fixes the success
 * code once and, when the production flag is on, starts a file watcher whose onCreate and onDelete
 * callbacks flip notifyLBBeforeKill. doFilter runs validate, which checks, in this order, the
 * internalcheck parameter, the soft-kill flag, a system property, and then the request path
 * against two per-upstream configuration keys. Probes from addresses other than the grid's local
 * address are recorded in a static LbHealthCheck that all instances share.
 */
package com.zoho.sas.filter;

import com.adventnet.sas.provisioning.Configuration;
import com.adventnet.sas.server.GridService;
import com.adventnet.sas.util.SiteReplicationUtil;
import com.zoho.sas.appserver.LbHealthCheck;
import com.zoho.sas.util.WatchFile;
import com.zoho.sas.util.WatchFileListener;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerHealthCheckFilter implements Filter,WatchFileListener{
	private static final Logger LOGGER = Logger.getLogger(ServerHealthCheckFilter.class.getName());
	private static final int RW_AVAILABLE_CODE = 200;
	/**
	 * Sent as the success code when the app is read-only or this grid is not the master, so a
	 * caller can tell a read-only server from a read-write one (200) by status alone.
	 */
	private static final int RO_AVAILABLE_CODE = 300;
	private static final int UNAVAILABLE_CODE = 503;
	
	private static final String HEALTH_PATH_A = "/_app/health/a";
	private static final String HEALTH_PATH_B = "/_app/health/b";
	private static final String UPSTREAM_A_KEY = "app.health.a";
	private static final String UPSTREAM_B_KEY = "app.health.b";
	
	private static final String DEFAULT_UPSTREAM_STATUS = "true";
	
	/**
	 * File system lock path assumed as bin/server.softkill
	 */
	public static final String SOFTKILL_FILE_PATH = System.getProperty("user.home")+ File.separator+"dad"+File.separator+"AdventNet"+File.separator+"Sas"+File.separator+
													"bin"+File.separator+"server.softkill";
	
	/**
	 * Chosen in init as 200 or 300 and used for every healthy answer.
	 */
	private int successCode = 0;
	
	/**
	 * True while the soft-kill file exists. Every check without the internalcheck parameter then
	 * reports unhealthy.
	 */
	private boolean notifyLBBeforeKill = false;
	private WatchFile watchFile = null;
	
	/**
	 * Static, so probe times and counters are shared by all filter instances and exposed through
	 * getLBHealthCheckMetrics.
	 */
	private static LbHealthCheck lbHealthCheck = new LbHealthCheck();

    /**
     * Default constructor. 
     */
    public ServerHealthCheckFilter() {
        //Do nothing
    }

	/**
	 * @see Filter#destroy()
	 */
	public void destroy() {
		stopWatching();
	}

	/**
	 * @see Filter#doFilter(ServletRequest, ServletResponse, FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest hreq = (HttpServletRequest) request;
		HttpServletResponse hresp = (HttpServletResponse) response;
		boolean result = validate(hreq);
		
		if(result){
			// The chain is not continued: this filter writes the whole answer. For example, a
			// healthy read-only server sends status 300 with the body "sastrue".
			hresp.setStatus(successCode);
			
		}
		else{
			hresp.setStatus(UNAVAILABLE_CODE);
		}
		hresp.getWriter().write("sas"+result);
	}

	private boolean validate(HttpServletRequest request){
		// An internalcheck parameter, whatever its value, skips probe recording, the soft-kill
		// flag and the disable property, and reports only whether the grid has started.
		if(request.getParameter("internalcheck")!=null){
			return GridService.isStarted;
		}
        String remoteAddress = request.getRemoteAddr();
        // Only requests from other hosts update the probe time and the per-address counter. Calls
        // from the grid's own local address are not counted.
        if(!GridService.localAddress.equals(remoteAddress)){
            lbHealthCheck.setLbCheckTime(System.currentTimeMillis());
            lbHealthCheck.setLbCheckCounter(remoteAddress);
        }
		if(notifyLBBeforeKill) {
		    return false;
		}
        String reqKey = "com.adventnet.sas.disableRequests";
		// Boolean.getBoolean reads a JVM system property and is true only when it is set to
		// "true", ignoring case.
		boolean reqDisabled = Boolean.getBoolean(reqKey);
        if(reqDisabled){
        return false;
        }
		return validate(request.getServletPath());
	}

	/**
	 * Checks the upstream specific health paths, otherwise the grid state.
	 */
	private boolean validate(String requestPath) {
	    if(requestPath.equals(HEALTH_PATH_A)){
	        return validateUpstream(UPSTREAM_A_KEY);
	    }
	    else if(requestPath.equals(HEALTH_PATH_B)){
	        return validateUpstream(UPSTREAM_B_KEY);
	    }
	    return GridService.isStarted;
	}
	
	private boolean validateUpstream(String upstreamConfKey){
	    // The key defaults to "true", so an unset key leaves the answer to the grid state. Setting
	    // it to false takes this server out for that one upstream path only.
	    boolean state = com.zoho.conf.Configuration.getBoolean(upstreamConfKey,DEFAULT_UPSTREAM_STATUS);
	    if(state){
	        return GridService.isStarted;
	    }
	    return false;
	    
	}

	/**
	 * @see Filter#init(FilterConfig)
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		// The negation binds first: 200 only when the app is not read-only and this is the master
		// grid, otherwise 300. The value is computed once, so later changes to either condition
		// are not seen.
		successCode = !Configuration.isAppReadOnly && SiteReplicationUtil.isMasterGrid() ? RW_AVAILABLE_CODE :  RO_AVAILABLE_CODE;
		LOGGER.log(Level.INFO, "Response code is set as: {0}", successCode);
		
		// The watcher is started only when the production flag is on, and that flag defaults to
		// true.
		if(com.zoho.conf.Configuration.getBoolean("production", "true")) {
		  watchFile = new WatchFile(new File(SOFTKILL_FILE_PATH), this);
		  watchFile.start();
		}
		
		lbHealthCheck.setServerStartupTime(System.currentTimeMillis());
	}

	@Override
	public void onCreate() {
		// Called by the watcher when the soft-kill file appears. From then on, validate returns
		// false before it looks at the path or the grid state.
		notifyLBBeforeKill = true;
		LOGGER.log(Level.INFO, "Health check URL will return sasfalse / "+UNAVAILABLE_CODE+" from now, "
				+ "until file: {0} is removed.", SOFTKILL_FILE_PATH);
	}

	@Override
	public void onDelete() {
		notifyLBBeforeKill = false;
		LOGGER.log(Level.INFO, "Health check URL will return sastrue / 200"+" from now.");
	}

	private void stopWatching() {
		if(com.zoho.conf.Configuration.getBoolean("production", "true")) {
		  // Uses the same production check as init, so interrupt is called only in the mode where
		  // init started a watcher.
		  watchFile.interrupt();
		}
	}

	public static LbHealthCheck getLBHealthCheckMetrics(){
	    return lbHealthCheck;
	}
}

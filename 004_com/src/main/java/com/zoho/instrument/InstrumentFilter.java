/*
 * Wraps each web request in an instrumentation record: it opens instrumentation, tags the current
 * Request with its type, URL and caller chain, runs the rest of the chain, then stores the
 * response status and completes the record. Requests pass straight through when instrumentation is
 * off, the SAS service has not started, or the URL ends in a static-file extension. A failure
 * records status 500 with its cause before being rethrown, and once instrumentation has started,
 * finishInstrumentation runs on every exit.
 */
package com.zoho.instrument;

import com.adventnet.sas.ds.SASDataSource;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InstrumentFilter implements Filter {
	
	public static Pattern skipPattern = Pattern.compile("([^\\s]+(\\.(?i)(js|jpeg|png|ls|swf|css|ps|pdf|jpg|doc|docx|gif|dwr|PDF|mp3|txt|xml|xls|bmp|rar|java|exe|xlsx|zip|rar|vce|ico))$)");
	
	private boolean instrumentEnabled = com.zoho.conf.Configuration.getBoolean("com.zoho.instrument");

	private boolean disableMISFChecks = com.zoho.conf.Configuration.getBoolean("com.zoho.instrument.disableSFCheck");
	/**
	 * When true, a request carrying the IAM security exception attribute has status 220 recorded
	 * instead of the status passed in.
	 */
	private static boolean setSecurityResponseStatus = com.zoho.conf.Configuration.getBoolean("com.zoho.instrument.setSecurityResponseStatus");
	
	public void init(FilterConfig conf) throws ServletException {}
	
	public void doFilter(ServletRequest requests, ServletResponse responses, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) requests;
		String urlString = request.getRequestURL().toString();
		// The flag checked is InstrumentInitializer's system-property flag; the bypass comes
		// before startInstrumentation, so no finish call is needed.
		if (!InstrumentInitializer.instrumentEnabled || !SASDataSource.SAS_SERVICE_STARTED || canBeSkipped(urlString)) {
			chain.doFilter(requests, responses);
			return;
		}
		Request req = null;
		try {
			HttpServletResponse response = (HttpServletResponse) responses;
			String reqChain = request.getHeader("req-mi-chain");
			InstrumentManager.startInstrumentation();
			req = InstrumentManager.getCurrentRequest();
			// No record was opened; the finally block still calls finishInstrumentation.
			if(req == null) {
				chain.doFilter(requests, responses);
				return;
			}
			req.setRequestType(Request.requestType.WEB_REQUEST.ordinal());
			req.setURL(urlString.replaceFirst("[a-z]*://","")); 
			
			// Reset before the chain runs. InstrumentSFCheckFilter sets it again
			// further down the chain.
			req.hasCrossedSF = false;	
			
			if(reqChain != null) {
				req.setReqChain(reqChain);
			}

			chain.doFilter(requests, responses);

			setResponseStatus(requests, req, response.getStatus());
			req.complete();
		}
		catch (IOException excp) { 
			// Each handler records 500 and the cause, completing the record with it, then rethrows
			// the same object so the container sees the original failure.
			setResponseStatusAndException(requests, req, 500, excp);
			throw excp; 
		}
		catch (ServletException excp) { 
			setResponseStatusAndException(requests, req, 500, excp);
			throw excp; 
		}
		catch (RuntimeException excp) { 
			setResponseStatusAndException(requests, req, 500, excp);
			throw excp; 
		}
		catch (Error error) { 
			setResponseStatusAndException(requests, req, 500, error);
			throw error; 
		}
		finally {
			InstrumentManager.finishInstrumentation();
		}
	}
	
	private static void setResponseStatusAndException(ServletRequest request, Request req, int status, Throwable throwable) {
		if(req != null) {
			setResponseStatus(request, req, status, throwable);
			req.complete(throwable);
		}
	}
	
	public static void setResponseStatus(ServletRequest request, Request req, int status){
		setResponseStatus(request, req, status, null);
	}
	
	private static void setResponseStatus(ServletRequest request, Request req, int status, Throwable throwable) {
		// A proxy request is counted once and relabelled with its unique proxy path, which the
		// health-check test below then sees.
		boolean isProxyURL = (String) request.getAttribute("ZSEC_PROXY_URL_UNIQUE_PATH")!= null;
		if(isProxyURL){
			ParamVO vo = new ParamVO("Jvm-Parameters", "Proxy Requests", "Request Stats" , "Web Requests", System.currentTimeMillis(),1L);
			vo.setAddInServiceSummary(true);
			TimeSeries.sum(vo);
			req.setURL((String)request.getAttribute("ZSEC_PROXY_URL_UNIQUE_PATH"));
			req.canBeInstrumented(false);
		}
		if(setSecurityResponseStatus && request.getAttribute("com.adventnet.iam.security.IAMSecurityException") != null){
			status = 220;
		}
		// The class name must match exactly, so a subclass thrown here does not count, though the
		// request attribute alone suffices; such requests get failure code 5 and are excluded from
		// instrumentation.
		if((throwable != null && throwable.getClass().getName().equals("com.adventnet.iam.security.IAMSecurityException")) || request.getAttribute("com.adventnet.iam.security.IAMSecurityException") != null){ //No I18N
			ParamVO vo = new ParamVO("Jvm-Parameters", "Requests blocked by Security Filter", "Request Stats" , "Web Requests", System.currentTimeMillis(),1L); //No I18N
			vo.setAddInServiceSummary(true);
			TimeSeries.sum(vo);
			req.setISFailed(5);
			req.canBeInstrumented(false);
		}
		else if(req.getURL().contains("/login/servercheck.jsp") || req.getURL().contains("/_app/health")){ //No I18N
			ParamVO vo = new ParamVO("Jvm-Parameters", "Health Check Requests", "Request Stats" , "Web Requests", System.currentTimeMillis(),1L); //No I18N
			vo.setAddInServiceSummary(true);
			TimeSeries.sum(vo);
			req.canBeInstrumented(false);
		}
		req.setResponseStatus(status);
	}
	/**
	 * Any Throwable during matching skips instrumentation rather than failing the request.
	 */
	private static boolean canBeSkipped(String url) {
		Matcher matcher;
		try {
			matcher = skipPattern.matcher(url);
			return matcher.matches();
		} catch (Throwable th) {
			return true;
		}
	}

	@Override
	public void destroy() {}
}

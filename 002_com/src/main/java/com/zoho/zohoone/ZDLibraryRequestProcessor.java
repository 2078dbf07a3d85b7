/*
 * Forwards an incoming servlet request to an internal handler URL and writes the JSON reply into
 * the servlet response. The request parameters become a form-encoded query string. processRequest
 * then adds an optional signature, a ticket parameter and the service name, and opens an
 * HttpURLConnection using the caller's HTTP method. It adds headers carrying the current user's IP
 * and copies the parsed JSON body back. Any failure is logged and not thrown, so the servlet
 * response can be left with no body.
 */
package com.zoho.zohoone;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsUtil;
import com.zoho.resource.util.RESTUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class ZDLibraryRequestProcessor {
	private static final Logger LOGGER = Logger.getLogger(ZohoOneRequestProcessor.class.getName());
	
	public static void processZDLibraryRequest(HttpServletRequest request, HttpServletResponse response){
		// No body and no signature are passed, so all data travels in the query string.
		processRequest(getZDlibraryURL(),ZDLibraryRequestProcessor.convertMapToFormURLEncodedString(request.getParameterMap()), request.getMethod(), null, false, response);
	}
	private static String getZDlibraryURL() {
		return AccountsConfiguration.ZOHOONE_INTERNAL_SERVER_URL.getValue()+"/zdirectory/handler";
	}
	/**
	 * Only the first value of each parameter is kept, and only values are URL-encoded; keys are
	 * appended unchanged. Each pair ends with '&', e.g. {a:["1 2","x"]} gives "a=1+2&". If
	 * encoding throws, the partial string built so far is returned.
	 */
	private static String convertMapToFormURLEncodedString(Map<String, String[]> dataMap) {
		StringBuilder encodedString = new StringBuilder();
		try {
			for(Map.Entry<String, String[]> data : dataMap.entrySet()) {
				String[] value = data.getValue();
				encodedString.append(data.getKey()).append('=').append(URLEncoder.encode(value[0], "UTF-8")).append('&');
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Problem in Encoding");
		}
		return encodedString.toString();
	}
	private static void processRequest(String url,String params, String method, JSONObject data, boolean includeISCSign, HttpServletResponse response){
		// The '?' is always added. Because every encoded pair ends in '&', the parameters appended
		// afterwards join correctly.
		StringBuilder urlSB=new StringBuilder(url).append('?');
		if(params!=null && !params.isEmpty()){
			urlSB.append(params);
		}
		String iscsignature=null;
		// The signature is computed once and can be used twice: in the query when the config flag
		// is on, and in a header. If signing fails, this is logged at FINE and the signature stays
		// null, so no header is added.
		if(includeISCSign){
			try {
				iscsignature = SecurityUtil.sign();
				if(AccountsConfiguration.ENABLE_ISCSIGNATURE_IN_PARAM.toBooleanValue()) {
					urlSB.append("iscsignature=").append(iscsignature).append('&');
				}
			}catch(Exception e){
				LOGGER.log(Level.FINE,null,e);
			}
		}
		ZohoOneAPIUtil.appendTicketParam(urlSB);
		urlSB.append("servicename=").append(IAMProxy.getServiceName());


		HttpURLConnection connection=null;
		OutputStream os=null;
		try{
			connection = (HttpURLConnection)new URL(urlSB.toString()).openConnection();
			// The log lines use the redacted form of the URL, not the string used to connect.
			String urlStr = IAMUtil.redActTicketParam(urlSB.toString());
			LOGGER.log(Level.FINE,"Connecting to {0}", urlStr);
			connection.setRequestMethod(method);
			connection.setDoOutput(true); 
			connection.setDoInput(true); 
			connection.setConnectTimeout(5000);
			// Connect timeout is 5 seconds and read timeout is 300 seconds.
			connection.setReadTimeout(300000);
			connection.setRequestProperty("Content-Type",  "application/x-www-form-urlencoded;charset=UTF-8");
			ZohoOneAPIUtil.appendTicketToHttpURLConnection(connection);
			HttpServletRequest currentRequest=IAMUtil.getCurrentRequest();

			// The IP headers are added only when IAMUtil returns a current request.
			if(currentRequest!=null){
				String remoteIp=IAMUtil.getRemoteUserIPAddress(currentRequest);

				connection.addRequestProperty("X-Forwarded-For",remoteIp);
				connection.addRequestProperty("REMOTE_USER_IP",remoteIp);
			}
			if(iscsignature!=null){
				connection.addRequestProperty("ZS-SystemAuthorization","SystemAuth "+iscsignature);
			}

			// A body is written only for POST with non-null data, and it is written before
			// connect.
			if(method.equals("POST") && data!=null){
				os = connection.getOutputStream();
				os.write(data.toString().getBytes());
				os.flush();

			}
			connection.connect(); 
			int responseCode = connection.getResponseCode();
			LOGGER.log(Level.FINE,"URL : {0}, Response Code : {1}",new Object[]{urlStr, responseCode});
			// The body is read whatever the response code is. HttpURLConnection.getInputStream
			// throws for status 400 and above, so such replies end in the catch block and nothing
			// is written to the response.
			JSONObject json = new JSONObject(AccountsUtil.convertToString(connection.getInputStream()));
			response.setContentType("application/json;charset=UTF-8");
			response.getWriter().println(json.toString());
		}catch(Exception  e){
			LOGGER.log(Level.WARNING,e.getMessage(),e);
		}finally{

			// Closes the request body stream opened for a POST.
			RESTUtil.safeClose(os);
		}
	}

}

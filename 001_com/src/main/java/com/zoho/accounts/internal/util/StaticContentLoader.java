package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.zoho.Main;
import com.zoho.accounts.AccountsConfiguration;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Builds URLs for static files, either under the context path or on the CDN using fingerprinted
 * names.
 */
public class StaticContentLoader {
	
	
		private static JSONObject fingerprintJSON = null;
	
		private static final Logger LOGGER = Logger.getLogger(StaticContentLoader.class.getName());
		
		/**
		 * Uses the current request's scheme, or https when there is no request.
		 */
		public static String getStaticFilePath(String filePath)
		{
			String scheme = "https";
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			if(request != null)
			{
				scheme = request.getScheme();
			 
			}
		
			
			return getStaticFilePath(filePath, scheme);
		}
		
		
		public static String getStaticFilePath(String filePath, String scheme)
		{
			
			String contextPath ="";
			
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			
			if(request != null)
			{
				// The context path stays empty without a request. On a client server with
				// portal.scl.contextpath.with.domain set to true, it is prefixed with the client
				// server URL.
				contextPath = ClientPortalUtil.isClientServer() && ("true".equals(AccountsConfiguration.getConfiguration("portal.scl.contextpath.with.domain", "false"))) ? IAMProxy.getClientServerURL() + request.getContextPath() : request.getContextPath();
			}
			
				
				try
				{
					
					if(com.adventnet.iam.internal.Util.isCDNEnabled())
					{
						String cndDomain = AccountsConfiguration.getConfiguration("zoho.cdn.domain","static.assets.example");
						
						// Drops the first character, so "/js/a.js" is looked up as "js/a.js". An
						// empty path throws here and falls back below.
						String nf = filePath.substring(1, filePath.length());
						String staticurl = scheme +"://"+cndDomain+"/"+"iam"+"/"+getCDNResource(nf);
						
						return staticurl;
						
					}
					
					return contextPath+filePath;
					
				}
				catch(Exception e)
				{
					LOGGER.log(Level.SEVERE, "Unable to fetch {0} from CDN", filePath);
					LOGGER.log(Level.SEVERE,"Exception while fetching resource from CDN : " , e);
				}
			
			return contextPath+filePath; 
				
					
				
			
		}
		
		 /**
		  * The fingerprint file is read once and kept. If loading throws, the field stays null and
		  * the next call retries.
		  */
		 public static String getCDNResource(String filePath) throws Exception
		 {
			if(fingerprintJSON == null)
			{
				initJson();
			}
			
			return fingerprintJSON.getString(filePath);
			 
		 }
		 
		 
			private static void initJson() throws Exception
			{
				// Checked again under the class lock so concurrent first callers read the file
				// only once.
				synchronized (StaticContentLoader.class) 
				{
					if(fingerprintJSON == null)
					{
						String fileName = AccountsConfiguration.getConfiguration("cdn.fingerprint.filename","fingerprint.json");
					String file = Util.loadAsString(Main.getConfPath() + "/Accounts/" + fileName);
					JSONObject job = new JSONObject(file);
					fingerprintJSON = job;
					}
				}
			}

		
		
		
}

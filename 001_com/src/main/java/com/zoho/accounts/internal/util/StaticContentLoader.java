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

		private static JSONObject checksumJSON = null;
	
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
		
		
		/**
		 * With absolute true, a path under the context path gets the server's URL in front, as an
		 * image shown outside this server's pages needs; a CDN URL is absolute already.
		 */
		public static String getStaticFilePath(String filePath, boolean absolute)
		{
			String path = getStaticFilePath(filePath);
			String server = absolute && path.startsWith("/") ? IAMProxy.getIAMServerURL() : null;
			return server != null ? server + path : path;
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
		 * The subresource integrity value ("sha384-...") of a static file, from the checksum file
		 * that cdn.checksum.filename names (checksum.json by default) beside the fingerprint file,
		 * keyed by the file's path. It is null when the file has none; a checksum file that can't
		 * be read counts as empty.
		 */
		public static String getContentChecksum(String filePath)
		{
			if(checksumJSON == null)
			{
				synchronized (StaticContentLoader.class)
				{
					if(checksumJSON == null)
					{
						try
						{
							checksumJSON = new JSONObject(Util.loadAsString(Main.getConfPath() + "/Accounts/" + AccountsConfiguration.getConfiguration("cdn.checksum.filename", "checksum.json")));
						}
						catch(Exception e)
						{
							LOGGER.log(Level.WARNING, "Unable to read the checksum file", e);
							checksumJSON = new JSONObject();
						}
					}
				}
			}
			return checksumJSON.optString(filePath, null);
		}

		/**
		 * The path of a rebranded file: the same path under the folder of the configured brand
		 * (rebranding.folder.name), so "/css/a.css" gives "/zoho/css/a.css" by default.
		 */
		public static String getRebrandedPath(String filePath)
		{
			String folder = AccountsConfiguration.getConfiguration("rebranding.folder.name", "zoho");//No I18N
			return "/" + folder + (filePath.startsWith("/") ? filePath : "/" + filePath);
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

/*
 * Builds URLs for static files. When CDN use is configured, the URL is the CDN domain plus the
 * bucket plus a fingerprinted name looked up in a JSON map; otherwise the file path is prefixed
 * with the request's context path. getStaticFilePath calls getCDNResource, which loads the map
 * through initJson on first use. Any failure in the CDN branch falls back to the context-path URL.
 */
package com.zoho.accounts.apiconsole.util;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Main;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.util.ClientPortalUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class StaticContentLoader {

    /**
     * Maps a relative static path to its fingerprinted CDN path. It stays null until the first CDN
     * lookup, and again after a failed load, so loading is retried.
     */
    private static JSONObject fingerprintJSON = null;
	private static final String APICONSOLE_CDN_BUCKETNAME = "devconsole";
    private static final Logger LOGGER = Logger.getLogger(StaticContentLoader.class.getName());
    
    /**
     * api to fetch the path of requested static file. Return the path with CDN domain, if configuration value of use.devconsole.cdn.server is true.
     * Otherwise request context path will be prefixed based on config value of portal.scl.contextpath.with.domain
     * @param filePath
     * @return serverURL+filePath
     */
    public static String getStaticFilePath(String filePath) {
        
        // These defaults apply when no request is bound to the current thread.
        String scheme = "https";
        String contextPath = "";
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        if(request != null) {
            scheme = request.getScheme();
            // The client server URL is put in front only on a client server with
            // portal.scl.contextpath.with.domain set to "true".
            contextPath = (ClientPortalUtil.isClientServer() && "true".equals(AccountsConfiguration.getConfiguration("portal.scl.contextpath.with.domain", "false"))) ? IAMProxy.getClientServerURL() + request.getContextPath() : request.getContextPath();
        }
        // When the setting is absent, the CDN is used unless the server is on-premise.
        boolean useCdn = Boolean.parseBoolean(AccountsConfiguration.getConfiguration("use.devconsole.cdn.server",String.valueOf(!Util.isOnPremise())));
        String staticUrl = null;
        String nf = null;
        try {
        		if(useCdn) {
        		    String cdnDomain = AccountsConfiguration.getConfiguration("zoho.cdn.domain", "static.zohocdn.com");
        		    // Example: "/static/js/a.js" contains "static", so its first 8 characters are
        		    // dropped, giving "js/a.js". "/js/a.js" loses only its first character, giving
        		    // the same key.
        		    nf = filePath.contains("static") ? filePath.substring(8, filePath.length()) : filePath.substring(1, filePath.length());
        			staticUrl = scheme + "://"+cdnDomain+"/"+APICONSOLE_CDN_BUCKETNAME+"/"+getCDNResource(nf);
        			return staticUrl;
        		}
        } catch (Exception e) {
            // A missing fingerprint key, a load failure or a path too short for the substring all
            // end here and fall through to the context-path URL.
            LOGGER.log(Level.SEVERE, "Exception occured while fetching resource {0} from CDN: {1}", new Object[]{filePath,e});
        }
        return contextPath + filePath;
	}

    public static String getCDNResource(String filePath) throws Exception {
        // The null check outside the lock is repeated inside initJson under the class lock, so
        // concurrent first calls load the file only once.
        if (fingerprintJSON == null) {
            initJson();
        }
        return fingerprintJSON.getString(filePath);
    }

    private static void initJson() throws Exception {
        synchronized (StaticContentLoader.class) {
            if (fingerprintJSON == null) {
                String fileName = AccountsConfiguration.getConfiguration("cdn.fingerprint.filename", "fingerprint.json");
                // The fingerprint file is read from a fingerprint directory that sits next to the
                // configuration directory, under a configurable file name.
                String file = com.zoho.accounts.internal.util.Util.loadAsString(Main.getConfPath()+"/../fingerprint/"+fileName);
                JSONObject json = new JSONObject(file);
                fingerprintJSON = json;
            }
        }
    }
}

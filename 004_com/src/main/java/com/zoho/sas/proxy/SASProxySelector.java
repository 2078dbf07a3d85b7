/*
 * Chooses HTTP proxies for outbound HTTP and HTTPS connections, using a primary and an optional
 * secondary server, per-domain rules and failover. The constructors read the settings, reset the
 * SASProxyServer records, mark the primary as acting, build the domain rule map and install a
 * JVM-wide Authenticator for proxy credentials. select resolves the configured host names into
 * Proxy objects on each call and returns the acting server first. connectFailed counts failures
 * against the acting server; once the count reaches five, select hands the role to the other
 * server, and retryPrimary gives it back to the primary thirty minutes after the primary was
 * marked down. valueChanged applies reloaded settings to the same fields while running.
 */
package com.zoho.sas.proxy;

import com.zoho.conf.Configuration;
import com.zoho.conf.ConfigurationListener;

import java.io.IOException;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SASProxySelector extends ProxySelector implements ConfigurationListener
{
    private static final String PRIMARY = "com.zoho.sas.proxy.server.primary";
	private static final String SECONDARY = "com.zoho.sas.proxy.server.secondary";
	private static final String PORT = "com.zoho.sas.proxy.port";
	private static final String PASSWORD = "com.zoho.sas.proxy.password";
	private static final String USER = "com.zoho.sas.proxy.username";
	private static final String DOMAINS = "com.zoho.sas.proxy.domains";
	private static final String INTERNAL = "com.zoho.sas.proxy.internal";
	private static final String ALLOW_PROXY_AUTH_FOR_ALL = "com.zoho.sas.proxy.auth.allow";
	public static final String ENABLE_PROXY = "com.zoho.sas.proxy.enable";
	private static final String DEBUG = "com.zoho.sas.proxy.debug";
	
	private static final String HTTP_PROTOCOL = "http";
	private static final String HTTPS_PROTOCOL = "https";

	/**
	 * A server is marked down after five failures, each within a minute of the one before.
	 * connectFailed stops counting at this value.
	 */
	private static final int MAX_FAIL_COUNT = 5;
	private static final int MIN_FAIL_COUNT = 1;
	private static final int DEFAULT_FAIL_NUM = 0;
	
	//30 mins
	private static final long RETRY_DURATION = 30*60*1000L;
	//1 min
	private static final long MAX_REQUEST_TIME_DIFF = 1*60*1000L;

	private String primaryProxy;
	private String secondaryProxy;
	private int proxyPort;
	private String proxyUser;
	private String proxyPassword;
	private String proxyDomains;
	private boolean internal;
	private boolean debug;
	
	
	/**
	 * Maps host regexes to a proxy-or-direct flag. Insertion order is kept, so in select the first
	 * pattern that matches wins. A host that matches no pattern is proxied.
	 */
	private Map<String, Boolean> domainProxy = new LinkedHashMap<>();
	/**
	 * Each record holds a fail count, the last failure time, an acting flag and the resolved
	 * Proxy.
	 */
	private SASProxyServer primary = new SASProxyServer();
	private SASProxyServer secondary = new SASProxyServer();
	private Logger logger = Logger.getLogger(SASProxySelector.class.getName());

	public SASProxySelector() throws Exception {
	    primaryProxy = Configuration.getString(PRIMARY);
	    secondaryProxy = Configuration.getString(SECONDARY);
	    proxyPort = Configuration.getInteger(PORT);
	    proxyUser = Configuration.getString(USER);
	    String password = Configuration.getString(PASSWORD);
	    // A missing password leaves proxyPassword null, and the Authenticator then offers no
	    // credentials.
	    proxyPassword = password!=null ? com.adventnet.sas.provisioning.Configuration.checkAndDecrypt(password) : null;
	    proxyDomains = Configuration.getString(DOMAINS);
	    internal = Configuration.getBoolean(INTERNAL);
	    debug = Configuration.getBoolean(DEBUG);
	    initializeProxy(primary);
	    initializeProxy(secondary);
	    primary.setActingProxy(true);
	    decideProxyForDomains();
	    setAuthenticator();
	}
	
	/**
	 * Builds a selector with a single proxy. secondaryProxy stays null, so select returns only the
	 * primary, and internal and debug keep their false defaults.
	 */
	public SASProxySelector(String primary,int port,String user,String password,String domains) throws Exception {
		primaryProxy = primary;
		proxyPort = port;
		proxyUser = user;
		proxyPassword = com.adventnet.sas.provisioning.Configuration.checkAndDecrypt(password);
		proxyDomains = domains;
		initializeProxy(this.primary);
		this.primary.setActingProxy(true);
		decideProxyForDomains();
		setAuthenticator();
	}

	/**
	 * Replaces the JVM-wide default Authenticator, and runs again when the user or password is
	 * reloaded.
	 */
	private void setAuthenticator() {
		/*
		 * Adding check for proxy authentication request
		 */
		Authenticator.setDefault(new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				// Credentials are offered only when both user and password are set, and either the
				// request comes from a proxy or the allow-all flag is on. Any exception, such as
				// one from reading that flag, falls through to null, meaning no credentials.
				try {
					if(proxyUser!=null && proxyPassword!=null 
							&& (Configuration.getBoolean(ALLOW_PROXY_AUTH_FOR_ALL) || getRequestorType() == RequestorType.PROXY)) {
					    return new PasswordAuthentication(proxyUser, proxyPassword.toCharArray());
					}
				} catch (Exception e) {}
				return null;
			}
		});
	}

	@Override
	public List<Proxy> select(URI uri) {
		List<Proxy> proxyList = new ArrayList<>();
		// A URI with no host or scheme always goes direct.
		if(uri == null || uri.getHost() == null || uri.getScheme() == null) {
		    proxyList.add(Proxy.NO_PROXY);
		    return proxyList;
		}
		Boolean proxy = true;
		// String.matches must match the whole host. For example, the rule "*.internal:false" is
		// stored as ".*.internal", which sends "db.internal" direct.
		Iterator itr = domainProxy.entrySet().iterator();
		while(itr.hasNext()){
			Map.Entry<String, Boolean> entry = (Map.Entry)itr.next();
			if(uri.getHost().matches(entry.getKey())){
				proxy = entry.getValue();
				break;
			}
		}
		// Schemes other than http and https get no proxy. In debug mode the stack trace is logged
		// to show which caller asked.
		if(!HTTP_PROTOCOL.equals(uri.getScheme()) && !HTTPS_PROTOCOL.equals(uri.getScheme()))
		{
			if(debug) {
			    logger.log(Level.INFO, "No suitable proxy server available for requested protocol:{0}. URI Host IP:{1}", new Object[]{uri.getScheme(),uri.getHost()});
			    StackTraceElement[] trace = Thread.currentThread().getStackTrace();
			    StringBuilder sb = new StringBuilder();
			    sb.append("Printing the current thread stack trace for debugging purpose.");
			    for(StackTraceElement element : trace) {
			        sb.append("\n"+element.toString());
			    }
			    logger.log(Level.INFO, sb.toString());
			}
			
			//No scheme specific proxy servers. Hence send NO_PROXY
			proxyList.add(Proxy.NO_PROXY);
			return proxyList;
		}
	
		// A host goes direct if its rule says false, or if it is a private, link-local or loopback
		// address while internal is off.
		if(!proxy || (isPrivateIP(uri.getHost()) && !internal))
		{
			//either the domain is not allowed by the whitelist or the host is a private ip
			//and there wont be proxy server in between.
			proxyList.add(Proxy.NO_PROXY);
			return proxyList;
		}
		
		// The Proxy is rebuilt on every call, so reloaded host or port values apply at once. An
		// unresolvable name or a zero port gives NO_PROXY.
		setProxy(primaryProxy, primary);
		if(secondaryProxy==null){
			proxyList.add(primary.getProxy());
			return proxyList;
		}
		
		setProxy(secondaryProxy, secondary);
		SASProxyServer proxyInUse = primary.isActingProxy() ? primary : secondary;
		// retryPrimary runs first; if it restores the primary, no failover happens on this call.
		// Otherwise, once the acting server has reached five failures, it is stamped with the
		// current time, its count is cleared, and the other server becomes the acting one.
		if(!retryPrimary() && proxyInUse.getFailCount()>=MAX_FAIL_COUNT)
		{
			proxyInUse.setFailureTime(System.currentTimeMillis());
			proxyInUse.setFailCount(0);
			proxyInUse.setActingProxy(false);
			logger.log(Level.INFO,"Connection to proxy server "+proxyInUse.getProxy()+" failed and is marked down");
			proxyInUse = proxyInUse.equals(primary) ? secondary : primary;
			proxyInUse.setActingProxy(true);
			logger.log(Level.INFO,proxyInUse.getProxy()+" is now the acting proxy server");
		}
		// Both servers are returned, acting one first, so the connecting code can try the other
		// one if the first cannot be reached.
		proxyList.add(proxyInUse.getProxy());
		proxyList.add((proxyInUse.equals(primary) ? secondary : primary).getProxy());
		return proxyList;
	}
	
	@Override
	public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
		SASProxyServer proxyInUse = primary.isActingProxy() ? primary : secondary;
		logger.log(Level.INFO,"Cannot connect to proxy server "+proxyInUse.getProxy());
		// Failures more than a minute apart restart the count at 1. For example, failures at 0s,
		// 20s, 40s, 50s and 55s give counts 1 to 5, and the next select marks the server down. The
		// first failure always gives 1, because the failure time starts at 0.
		if(proxyInUse.getFailCount() < MAX_FAIL_COUNT)
		{
			if(System.currentTimeMillis() - proxyInUse.getFailureTime() < MAX_REQUEST_TIME_DIFF)
			{
				proxyInUse.setFailCount(proxyInUse.getFailCount()+1);
			}
			else
			{
				proxyInUse.setFailCount(MIN_FAIL_COUNT);
			}
			proxyInUse.setFailureTime(System.currentTimeMillis());
		}
	}
	
	private boolean retryPrimary()
	{
		// A failure time of 0 means the primary was never marked down. So only a primary that lost
		// the role, is not acting, and has waited more than 30 minutes gets it back, with its
		// count and time reset to 0.
		if(primary.getFailureTime()>DEFAULT_FAIL_NUM && !primary.isActingProxy() &&
			(System.currentTimeMillis()-primary.getFailureTime())>RETRY_DURATION)
		{
			primary.setFailCount(DEFAULT_FAIL_NUM);
			primary.setFailureTime(DEFAULT_FAIL_NUM);
			primary.setActingProxy(true);
			logger.log(Level.INFO, "Trying primary proxy - "+primary.getProxy());
			return true;
		}
		return false;
	}

	private void decideProxyForDomains(){
		/*
		 * Remove * in domain format and put proxy allowed option
		 */
		if(proxyDomains!=null)
		{	
			// The input is a comma-separated list of "pattern:flag" entries, with each "*" widened
			// to ".*". An entry with no colon throws, is logged and is skipped. Any flag other
			// than "true", ignoring case, parses as false.
			String[] proxyRegexList = proxyDomains.split(",");
			for(String proxyRegex:proxyRegexList){
				try{
					String proxyDomainRegex = proxyRegex.split(":")[0];
					Boolean proxyOption = Boolean.parseBoolean(proxyRegex.split(":")[1]);
					domainProxy.put(proxyDomainRegex.replace("*", ".*"), proxyOption);
				}
				catch(Exception e){
					logger.log(Level.SEVERE, "Domain input not well formed ", e);
				}
			}
		}
		else
		{
			logger.log(Level.INFO, "No domains specified, routing all domains through proxy");
		}
	}

	/**
	 * Checks if ip address lies between private ip addresses.
	 * @param ipaddress Address
	 * @return true if ipaddress is falls between private ip address.
	 */
	private boolean isPrivateIP(String ipaddress) {
	    try {
	        if(ipaddress == null) {
	            return false;
	        }
		// For a host name this does a DNS lookup. A name that cannot be resolved throws and is
		// treated as not private, so it is proxied.
		InetAddress inetAddress = InetAddress.getByName(ipaddress);
		return inetAddress.isSiteLocalAddress() || inetAddress.isLinkLocalAddress() || inetAddress.isLoopbackAddress();
	    } catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception occured while checking IP ", ex);
			return false;
		}
	}

	private void setProxy(String server,SASProxyServer proxyserver) {
		try {
		    // A port of 0 means no port is configured, so this server falls back to NO_PROXY.
		    if(server == null || proxyPort == 0) {
		        logger.log(Level.SEVERE, "No proper input detected for proxy server and port.");
	            proxyserver.setProxy(Proxy.NO_PROXY);
		    }
		    else {
			proxyserver.setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getByName(server), proxyPort)));
		    }
		} catch (UnknownHostException ex) {
			logger.log(Level.SEVERE, "Unkown host : " + server, ex);
			logger.log(Level.INFO, "Could not get host address. So proxy is not set");
			proxyserver.setProxy(Proxy.NO_PROXY);
		}
	}

	private void initializeProxy(SASProxyServer proxyserver) {
		// Resetting the failure time to 0 marks the server as never failed, which retryPrimary
		// relies on.
		proxyserver.setFailCount(DEFAULT_FAIL_NUM);
		proxyserver.setFailureTime(DEFAULT_FAIL_NUM);
	}

	@Override
	public void valueChanged(String key, String reloadedValue) {
	    switch (key) {
    	    case ENABLE_PROXY:
    	        // Installs this selector as the JVM default, or clears the default, so that the
    	        // flag can switch proxying on and off while running.
    	        if (Boolean.parseBoolean(reloadedValue)) {
    	            ProxySelector.setDefault(this);
    	            logger.info("Enabled " + SASProxySelector.class.getSimpleName()
    	                    + ". Proxy will be used from now for HTTP / HTTPS connections.");
    	        } else {
    	            ProxySelector.setDefault(null);
    	            logger.info(
    	                    "Disabled " + SASProxySelector.class.getSimpleName() + ". Direct connections will be used from now.");
    	        }
    	        break;
    	    case PRIMARY:
    	        primaryProxy = reloadedValue;
    	        setProxy(primaryProxy, primary);
    	        break;
    	    case SECONDARY:
    	        secondaryProxy = reloadedValue;
    	        setProxy(secondaryProxy, secondary);
    	        break;
    	    case PORT:
    	        // A value that is not a number throws NumberFormatException out of this method.
    	        // Otherwise both proxies are rebuilt with the new port.
    	        proxyPort = Integer.parseInt(reloadedValue);
    	        setProxy(primaryProxy, primary);
    	        setProxy(secondaryProxy, secondary);
    	        break;
    	    case USER:
    	        proxyUser = reloadedValue;
    	        setAuthenticator();
    	        break;
    	    case PASSWORD:
    	        try {
    	            proxyPassword = com.adventnet.sas.provisioning.Configuration.checkAndDecrypt(reloadedValue);
    	            setAuthenticator();
    	        } catch (Exception e) {
    	            logger.log(Level.SEVERE, "Exception occurred while decrypting the proxy password:", e);
    	        }
    	        break;
    	    case DOMAINS:
    	        proxyDomains = reloadedValue;
    	        // New patterns go into the existing map. A pattern that is already present keeps
    	        // its position and takes the new flag.
    	        decideProxyForDomains();
    	        break;
    	    case INTERNAL:
    	        // internal and debug are read on each select call, so changes take effect on the
    	        // next call.
    	        this.internal = Boolean.parseBoolean(reloadedValue);
    	        break;
    	    case DEBUG:
    	        this.debug = Boolean.parseBoolean(reloadedValue);
    	        break;
    	    default:
    	        break;
	    }
	}
}

/*
 * Keeps static tables of data-centre locations, loaded by setDeployment from the system resource
 * store. The tables map lowercase location names to records, time-zone lists to locations and
 * "base domain_location" keys to custom domains. They also hold a length-sorted base-domain list,
 * this deployment's RSA private key and every location's RSA public key. The other methods read
 * these tables. transformUrl rewrites a URL onto a target location's domain, getRemoteDeployment
 * picks a location from the client's IP time zone, and the cookie and header helpers publish
 * location data. Until setDeployment (or reinitConfigurations) has run, lookups find nothing and
 * the keys are null.
 */
package com.zoho.accounts.dcl;

import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.handler.GeoDCHandler;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.resource.Representation;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class DCLUtil {
	
	/**
	 * Keyed by lowercase location name; setDeployment adds or replaces entries but never removes
	 * them.
	 */
	private static HashMap<String,SystemResourceProto.DCLocation> dcMap = new HashMap<String, SystemResourceProto.DCLocation>();
	/**
	 * Keyed by a location's raw comma-separated time-zone string, which getRemoteDeployment splits
	 * on each lookup.
	 */
	private static HashMap<String,SystemResourceProto.DCLocation> timeZoneMap = new HashMap<String, SystemResourceProto.DCLocation>();
	/**
	 * Key is "<original base domain>_<location>", value is the transformed base domain; rebuilt on
	 * each load that finds locations.
	 */
	private static HashMap<String,String> customDomain = new HashMap<String, String>();
	
	private static ConcurrentHashMap<String, PublicKey> publicKeyMap = new ConcurrentHashMap<String, PublicKey>();
	private static PrivateKey privateKey = null;
	private static Pattern emailDomainPattern = null;
	
	/**
	 * Sorted by base-domain length, shortest first, so transformUrl's first match is the shortest
	 * base domain that fits.
	 */
	private static DCLBaseDomain[] baseDomainList = new DCLBaseDomain[0];
	
	/**
	 * The configured name of this deployment; null until setDeployment runs.
	 */
	private static String location = null;
	private static String parentDeployment = "us";
	/**
	 * Base64 of a JSON array of all locations with their key fields removed, sent as the
	 * X-Location-Meta header.
	 */
	private static String locationMetaData = "";
	
	public static final String DCLPREFIX_COOKIE = "dcl_pfx";
	public static final String DCLBASEDOMAIN_COOKIE = "dcl_bd";
	public static final String DCLISPREFIXED_COOKIE = "is_pfx";
	
	private static final Logger LOGGER = Logger.getLogger(DCLUtil.class.getName());
	/**
	 * Null means not yet computed; see isStandAloneDC.
	 */
	private static Boolean isStandAloneDC = null;
	
	/**
	 * Loads configuration and all locations with their custom domains into the static tables, then
	 * sorts domains, loads keys and compiles the email pattern; any exception is logged and the
	 * remaining steps are skipped.
	 */
	public static void setDeployment() {
		try {
			String dName = AccountsConfiguration.getConfiguration("iam.server.location", "us");
			parentDeployment = AccountsConfiguration.getConfiguration("dcl.parent.deployment", "us");
			if(dName != null) {
				location = dName;
				JSONObject json = new JSONObject();
				json.put("location", dName);
				// The post body is {"location": name}; the persist body is the same JSON plus
				// "is_persist": true.
				GeoDCHandler.setPostBody(json.toString());
				json.put("is_persist", true);
				GeoDCHandler.setPersistBody(json.toString());
			}
			JSONArray arr = new JSONArray();
			SystemResourceProto.DCLocation[] locations = (SystemResourceProto.DCLocation[]) SystemResource.getDCLocationURI().addSubResource(SystemResource.RESOURCE.DCCUSTOMDOMAINS.table()).GETS();
			// When the store returns no locations, every table and key from the previous load
			// stays as it was.
			if(locations != null && locations.length > 0) {
				// customDomain and baseDomainList are rebuilt, while dcMap and timeZoneMap are
				// only overwritten key by key.
				customDomain.clear();
				baseDomainList = new DCLBaseDomain[locations.length];
				for (int i = 0; i < locations.length; i++) {
					SystemResourceProto.DCLocation location = locations[i];
					dcMap.put(location.getLocation().toLowerCase(), location);
					if(IAMUtil.isValid(location.getTimeZones())) {
						timeZoneMap.put(location.getTimeZones(), location);						
					}
					baseDomainList[i] = new DCLBaseDomain(location);
					SystemResourceProto.DCLocation.DCCustomDomains[] customDomains = SystemResource.getDCCustomDomainsURI(location.getLocation()).GETS();
					if(customDomains != null && customDomains.length > 0) {
						for (SystemResourceProto.DCLocation.DCCustomDomains cDomain : customDomains) {
							// For example, original base domain "example.com" under location "eu"
							// is stored as "example.com_eu".
							customDomain.put(cDomain.getOriginalBasedomain()+"_"+cDomain.getParent().getLocation(), cDomain.getTransformedBasedomain());
						}
					}
					JSONObject tmp = new JSONObject(Representation.toJSONString(location));
					// salt and symmetric_key hold the key material read by initSymmetricKeys, so
					// they are dropped before the data is published.
					tmp.remove("salt");
					tmp.remove("symmetric_key");
					arr.put(tmp);
				}
				locationMetaData = IAMUtil.BASE64_ENCODE(arr.toString().getBytes(), true);
				// Ascending length: "a.com" (5 chars) sorts before "abc.com" (7 chars).
				Arrays.sort(baseDomainList, new Comparator<DCLBaseDomain>() {

					@Override
					public int compare(DCLBaseDomain dbd1, DCLBaseDomain dbd2) {
						return dbd1.getBaseDomain().length()-dbd2.getBaseDomain().length();
					}
				});
				// Runs after the loop because the private key is taken from the present location,
				// which getPresentLocation finds in dcMap.
				initSymmetricKeys(locations);
			}
			// The pattern must match the whole lowercased email, as used by isBlockedEmailDomain.
			emailDomainPattern = Pattern.compile(AccountsConfiguration.getConfiguration("iam.multidc.strip.domains", ".*@corp\\.example|.*@eu\\.corp\\.example"));
		}
		catch(Exception e) {
			LOGGER.log( Level.SEVERE,"exception during initing GEO DC HANDLER", e);
		}
		LOGGER.log( Level.INFO,"Geo DC Handler inited succesfully");
	}

	public static String getLocation() {
		return location;
	}
	
	public static SystemResourceProto.DCLocation getParentLocation() {
		return getDCLocation(parentDeployment);
	}
	
	public static SystemResourceProto.DCLocation getPresentLocation() {
		return getDCLocation(location);
	}

	/**
	 * Loads the private key and public keys only when this deployment's location is known; a bad
	 * key stops the rest of the loop and is logged.
	 */
	private static void initSymmetricKeys(SystemResourceProto.DCLocation[] locations) {
		try {
			if(getPresentLocation() != null) {
				// The present location's salt holds a Base64 PKCS#8 RSA private key.
				String privateKeyString = getPresentLocation().getSalt();
		        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(IAMUtil.BASE64_DECODE(privateKeyString));
		        KeyFactory fact = KeyFactory.getInstance("RSA");
	            privateKey = fact.generatePrivate(keySpec);
	            
	            
	            for(SystemResourceProto.DCLocation loc : locations) {
	            	// Each location's symmetric key field holds a Base64 X.509 RSA public key,
	            	// stored under the lowercase location name.
	            	String publicKey = loc.getSymmetricKey();
	    	        byte[] keyBytes=IAMUtil.BASE64_DECODE(publicKey);
	    	        X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
	    	        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
	    	        publicKeyMap.put(loc.getLocation().toLowerCase(), keyFactory.generatePublic(spec));
	            }
			}
            // The logged count is the number of locations passed in, even when no key was loaded.
            LOGGER.log(Level.INFO, "@@@@ Accounts DC Location Keys inited for "+locations.length+"deployments");
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception in initing symmetric keys", e);
		}
	}

	public static PrivateKey getPrivateKey() {
		return privateKey;
	}

	public static PublicKey getPublicKey(SystemResourceProto.DCLocation location) {
		if(location != null) {
			return getPublicKey(location.getLocation());
		}
		return null;
	}
	
	/**
	 * Callers must pass a non-null name; the public overload checks for a null location first.
	 */
	private static PublicKey getPublicKey(String location) {
		return publicKeyMap.get(location.toLowerCase());
	}
	
	public static Collection<SystemResourceProto.DCLocation> getLocationList(){
		// Returns a live view of the map's values, not a copy.
		return (dcMap != null ) ? dcMap.values() : (Collection<SystemResourceProto.DCLocation>) Collections.EMPTY_LIST;
	}
	
	public static String transformUrl(String serviceURL, String serviceName, SystemResourceProto.DCLocation dcLocation, boolean isURLEncoded) {
		String transformedURL = serviceURL;
		
		String oldPrefix = "";
		boolean isDomainKnown = false;
		boolean isWWWDomain = false;
		if((boolean) AccountsConfiguration.getConfigurationTyped("iam.dcl.transform.url", true)) {
			try {
				if(dcLocation != null) {
					String scheme = "https://";
					if(serviceURL == null || !(transformedURL.startsWith("http"))) {			
						Service service = Util.SERVICEAPI.getService(serviceName);
						if(service == null) {
							service = Util.SERVICEAPI.getService("AaaServer");	
						}
				          
						transformedURL = service.getWebUrl();
						if(IAMUtil.isValid(serviceURL)) {
							if(transformedURL.endsWith("/") && serviceURL.charAt(0)=='/') {
								transformedURL = transformedURL.concat(serviceURL.substring(1));
							}
							else if(!transformedURL.endsWith("/") && serviceURL.charAt(0)!='/') {
								transformedURL = transformedURL.concat("/").concat(serviceURL);
							}
							else {
								transformedURL = transformedURL.concat(serviceURL);
							}
						}
					}
					else if(transformedURL.startsWith("http:")) {
						// Only an absolute "http:" URL keeps plain http; a resolved relative URL
						// is always rebuilt with https.
						scheme = "http://";
					}
					if(transformedURL.matches("^http[s]?.*")) {
						transformedURL = transformedURL.replaceFirst("http[s]?://", "");
					}
					if(transformedURL.startsWith("www.")) {
						isWWWDomain = true;
						transformedURL = transformedURL.replaceFirst("www.", "");
					}
					// The part before the first hyphen is dropped only if it names a known
					// location: "eu-app.example.com" gives oldPrefix "eu-" and "app.example.com".
					if(transformedURL.contains("-") && getDCLocation(transformedURL.substring(0, transformedURL.indexOf('-'))) != null) {
						oldPrefix = transformedURL.substring(0, transformedURL.indexOf('-'))+"-";
						transformedURL = transformedURL.substring(transformedURL.indexOf('-')+1, transformedURL.length());
					}
					String domain = transformedURL;
					String path = null;
					String qs = null;
					// The host is cut at the first '/'; a '?' before any '/' cuts it there
					// instead, and the rebuilt URL appends the path if there is one, else the
					// query.
					if(transformedURL.contains("/")) {
						domain = transformedURL.substring(0, transformedURL.indexOf('/'));
						path = transformedURL.substring(transformedURL.indexOf('/'),transformedURL.length());
					}
					if(domain != null) {
						if(domain.contains("?")) {
							domain = transformedURL.substring(0, transformedURL.indexOf('?'));
							qs = transformedURL.substring(transformedURL.indexOf('?'),transformedURL.length());
						}
						// For a host ending in a base domain, that base is replaced by the
						// target's: "app.example.com" becomes "app.example.eu" and is marked
						// known. A bare "example.com" becomes "example.eu", prefixed "eu." when
						// the target is prefixed.
						for (DCLBaseDomain bd : baseDomainList) {
							if(domain.endsWith(bd.getBaseDomain())) {
								domain = domain.replace(bd.getBaseDomain(), dcLocation.getBasedomain());
								if(!domain.equals(dcLocation.getBasedomain())) {
									isDomainKnown = true;
									break;
								}
								domain = dcLocation.getIsPrefixed() ? dcLocation.getLocation()+"."+domain : domain;
								break;
							}
							else if(domain.matches(bd.getDomainRegex())) {
								// For a regex match, equivalent base domains are stripped to get
								// the subdomain, the rest is the tld, and the tld is swapped for
								// the custom domain of the target location.
								String subdomain = domain.replaceFirst(bd.getEquivalentBasedomains(), "");
								String tld = domain.replace(subdomain, "");
								String resolvedDomain = resolveCustomDomain(tld, dcLocation);
								if(resolvedDomain == null) {
									domain = subdomain + tld;
									break;
								}
								else {
									domain = subdomain+resolvedDomain;
									isDomainKnown = true;
									break;
								}
							}
						}
					}
					// Prefix rule: known host and prefixed target gives "<location>-"; known host
					// and unprefixed target gives none; unknown host keeps oldPrefix.
					transformedURL = new StringBuffer().append(scheme).append(isWWWDomain ? "www." : "").append( !dcLocation.getIsPrefixed() || !isDomainKnown ? (!isDomainKnown ? oldPrefix:"") : dcLocation.getLocation()+"-").append(domain).append(path == null ? (qs == null ? "" : qs) : path).toString();
				}
				if(isURLEncoded) {
					// Encoding runs even when dcLocation is null and the URL was left unchanged.
					transformedURL = URLEncoder.encode(transformedURL, "ISO-8859-1");
				}
			}
			catch (Exception e) {
				transformedURL = serviceURL;
				LOGGER.log(Level.WARNING, "Exception in transforming URI across DC ", e);
			}
		}
		return transformedURL;
	}

	private static String resolveCustomDomain(String domain,SystemResourceProto.DCLocation location) {
		// The lookup key lowercases the domain, turns '/' into spaces and trims: "example.com/"
		// with location "eu" gives "example.com_eu". When no entry is found, the domain is
		// returned unchanged.
		String resolvedDomain = customDomain.get(new StringBuffer().append(domain.replace('/', ' ').trim().toLowerCase()).append("_").append(location.getLocation()).toString());
		return resolvedDomain==null?domain:resolvedDomain;
	}
	
	public static boolean isBlockedEmailDomain(String email) {
		// True only for a valid email while the block flag is on (default true) and the pattern
		// matches.
		return com.zoho.accounts.internal.util.Util.isValid(email) && (Boolean) AccountsConfiguration.getConfigurationTyped("iam.multidc.blockdomains", true) && emailDomainPattern.matcher(email.toLowerCase()).matches();
	}
	
	public static void reinitConfigurations() {
		try {
			setDeployment();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"exception during clear cache", e);
		}
	}
	
	public static void setDCLCookies(HttpServletResponse response,String location) {
		// Exact key lookup: dcMap keys are lowercase, so a mixed-case name sets no cookies.
		if(dcMap.containsKey(location)) {
			setDCLCookies(response, dcMap.get(location));
		}
	}
	
	public static void setDCLCookies(HttpServletResponse response, SystemResourceProto.DCLocation location) {
		setDCLCookies(new IAMResponse(response), location);
	}
	
	public static void setDCLCookies(IAMResponse response, SystemResourceProto.DCLocation location) {
		// Cookies are set only while GeoDCHandler is enabled. All three are session cookies on the
		// IAM cookie domain, and only the prefix cookie lacks HttpOnly.
		if(GeoDCHandler.isGeoDCHandlerEnabled()) {
			IAMCookie dcLocation = new IAMCookie(DCLPREFIX_COOKIE,location.getLocation());
			dcLocation.setDomain(IAMProxy.getIAMCookieDomain());
			dcLocation.setMaxAge(-1);
			response.setCookie(dcLocation);
			
			dcLocation = new IAMCookie(DCLBASEDOMAIN_COOKIE,location.getBasedomain());
			dcLocation.setDomain(IAMProxy.getIAMCookieDomain());
			dcLocation.setMaxAge(-1);			
			dcLocation.setHttpOnly(true);
			response.setCookie(dcLocation);
			
			dcLocation = new IAMCookie(DCLISPREFIXED_COOKIE,location.getIsPrefixed()+"");
			dcLocation.setDomain(IAMProxy.getIAMCookieDomain());
			dcLocation.setMaxAge(-1);			
			dcLocation.setHttpOnly(true);
			response.setCookie(dcLocation);
		}
	}

	/**
	 * Picks a remote location for the client. A remote address matching this deployment's dev-IP
	 * pattern gets the configured dev remote location. Otherwise the result is the first time-zone
	 * entry with a zone contained, case-insensitively, in the IP's time-zone id. Iteration follows
	 * HashMap order, so with several matches the pick is not fixed.
	 */
	public static SystemResourceProto.DCLocation getRemoteDeployment(HttpServletRequest request) {
		try{
			if(request!=null) {
				IPInfo ipInfo  = IPInfo.getIPInfo(request);
				if(ipInfo != null && timeZoneMap.size() > 0) {
					if(request.getRemoteAddr() != null && request.getRemoteAddr().toLowerCase().matches(AccountsConfiguration.getConfiguration("iam.multidc.dev."+getLocation()+".ips", "$d"))) {
						return getDCLocation(AccountsConfiguration.getConfiguration("iam.multidc.dev.remote", null));
					}
					else {
						for (String timeZones : timeZoneMap.keySet()) {
							String[] zones = timeZones.split(",");
							for (String zone : zones) {
								if(ipInfo.getTimeZoneID().toLowerCase().contains(zone.toLowerCase())) {
									return timeZoneMap.get(timeZones);
								}
							}
						}
					}
				}
			}
		}catch(Exception e) {
			LOGGER.log(Level.WARNING, "exception in determining if a remote deployment exists", e);
		}
		// Reached when nothing matched or lookup failed; in dev mode the configured dev remote
		// location is returned, which is null when that setting is missing.
		if((boolean) AccountsConfiguration.getConfigurationTyped("iam.multidc.devmode", false)) {
			return getDCLocation(AccountsConfiguration.getConfiguration("iam.multidc.dev.remote", null));
		}
		return null;
	}

	public static SystemResourceProto.DCLocation getDCLocation(String location){
		return location != null ? dcMap.get(location.toLowerCase()) : null;
	}
	
	public static void setDCLMetaHeader(HttpServletResponse response) {
		response.addHeader("X-Location-Meta", locationMetaData);
	}
	
	public static boolean isUserExistsInOtherDC(String emailOrMobileOrUserName) {
		return (Boolean) AccountsConfiguration.getConfigurationTyped("iam.multidc.validate", false) && GeoDCHandler.isGeoDCHandlerEnabled() && GeoDCHandler.getUserLocation(emailOrMobileOrUserName) != null;
	}
	

	/**
	 * Appends one checksum character computed from the uppercased token and the first letter of
	 * the uppercased location; for location "us" that letter is 'U'. The parent location is used
	 * when none is set.
	 */
	public static String generateDCUniqueString(String tok) {
		String dlocation = getLocation();
		if(dlocation == null) {
			dlocation =	getParentLocation().getLocation();
		}
		dlocation = dlocation.toUpperCase();
		
		tok = tok + OAuth2Util.getCheckSumChar(tok.toUpperCase(), dlocation.charAt(0));
		return tok;
	}
	
	public static boolean isStandAloneDC() {
		if(isStandAloneDC == null) {
			// Zero or one known location counts as standalone; the first answer is cached, so a
			// call before setDeployment fixes it at true.
			return isStandAloneDC = dcMap.size() == 1 || dcMap.size() == 0;
		}
		return isStandAloneDC;
	}

}

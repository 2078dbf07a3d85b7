/*
 * Loads every data-center location once and keeps it in static tables, then answers questions
 * about them: which location is current or parent, which RSA key belongs to a location, which
 * location a request or user belongs to, and how a URL is rewritten onto another location's base
 * domain. setDeployment must run before anything else (reinitConfigurations reruns it); it fills
 * the location map, the length-sorted base domains, the custom-domain table, the server URL list,
 * the keys and the location metadata that is sent as a header or returned as JSON. Other helpers
 * set the location cookies, redirect a user to their home location with a stored one-time digest,
 * fetch a user's multi-DC records and cache which services each location offers. All state is
 * static and shared by every caller; only getDcOrdinal and initServices are synchronized.
 */
package com.zoho.accounts.dcl;

import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserMultiDCInfo;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto.DCLocation;
import com.zoho.accounts.SystemResourceProto.DCLocation.DCCustomDomains;
import com.zoho.accounts.actions.oauth2.OAuthDCHandling;
import com.zoho.accounts.handler.GeoDCHandler;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.DataCenterConfiguration;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.Representation;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class DCLUtil
{	
	/**
	 * Keyed by lower-cased location name so that getDCLocation can ignore case; filled by
	 * setDeployment.
	 */
	private static HashMap<String, DCLocation> dcMap =  new HashMap<String, DCLocation> ();
	
	/**
	 * Keyed by the location's time-zone string as stored; only locations with a valid time-zone
	 * value get an entry.
	 */
	private static HashMap<String, DCLocation> timeZoneMap =  new HashMap<String, DCLocation> ();

	/**
	 * Maps "originalBaseDomain_parentLocation" to the transformed base domain; cleared at the
	 * start of each load and read by resolveCustomDomain.
	 */
	private static HashMap<String, String> customDomain =  new HashMap<String, String> ();
	
	/**
	 * Server URL of each location, in load order; stays null until a load returns at least one
	 * location.
	 */
	private static List<String> dcServerURLs = null;
	
	/**
	 * Public key per lower-cased location name, decoded from the location's symmetric-key field as
	 * an X.509 RSA key.
	 */
	private static ConcurrentHashMap<String, PublicKey> publicKeyMap =  new ConcurrentHashMap<String, PublicKey> ();
	
	/**
	 * Current location's RSA key, decoded from its salt field as PKCS#8; null while the current
	 * location is unknown or decoding fails.
	 */
	private static PrivateKey privateKey = null;
	
	/**
	 * Null until setDeployment reaches its last step, so isBlockedEmailDomain depends on
	 * setDeployment having run.
	 */
	private static Pattern emailDomainPattern = null;

	/**
	 * One entry per location, sorted so that shorter base domains come first; transformUrl stops
	 * at the first match.
	 */
	private static DCLBaseDomain baseDomainList [] = {};
	
	/**
	 * Current location name; inside the setDeployment loop a local variable shadows it, which is
	 * why the field is read there as DCLUtil.location.
	 */
	private static String location = null;

	private static String parentDeployment="us";
	
	private static String newLocationMetaData = null;
	
	/**
	 * Names of the three session cookies written by setDCLCookies: location name, base domain and
	 * whether the location is prefixed.
	 */
	public static final String DCLPREFIX_COOKIE = "dcl_pfx";
	
	public static final String DCLBASEDOMAIN_COOKIE = "dcl_bd";
	
	public static final String DCLISPREFIXED_COOKIE = "is_pfx";
	
	

	private static final Logger LOGGER = Logger.getLogger(DCLUtil.class.getName());
	
	/**
	 * will set the default deployment and init dc locations
	 */
	public static void setDeployment()
	{
		try 
		{
			String dName = AccountsConfiguration.getConfiguration("iam.server.location", "us");
			parentDeployment = AccountsConfiguration.getConfiguration("dcl.parent.deployment", "us");
			
			if(dName!=null)
			{
				location = dName;
				// The same object is serialized twice: first with only the location for the post
				// body, then with is_persist added for the persist body, so the order of the put
				// calls matters.
				JSONObject json = new JSONObject();
				json.put("location", dName);
				GeoDCHandler.setPostBody(json.toString());

				json.put("is_persist", true);
				GeoDCHandler.setPersistBody(json.toString());
			}
			
			JSONArray newArr = new JSONArray();
			JSONArray metaData = new JSONArray();		
			
			// A single call fetches all locations together with their custom-domain sub-resource.
			DCLocation locations[] = (DCLocation[])SystemResource.getDCLocationURI()
					.addSubResource(SystemResource.RESOURCE.DCCUSTOMDOMAINS.table())
					.GETS();
			// When no location comes back, the maps, keys and metadata from earlier keep their
			// values and only the email pattern is reloaded.
			if(locations!=null && locations.length>0)
			{
				customDomain.clear();
				// Array index i matches locations[i] until the sort further down reorders it.
				baseDomainList = new DCLBaseDomain[locations.length];
				dcServerURLs = new ArrayList(locations.length);
				for(int i=0; i<locations.length; i++)
				{
					DCLocation location = locations[i];
					dcMap.put(location.getLocation().toLowerCase(), location);
					if(IAMUtil.isValid(location.getTimeZones()))
					{
						timeZoneMap.put(location.getTimeZones(), location);
					}
					
					baseDomainList[i] = new DCLBaseDomain(location);
					
					// Each location's custom domains are fetched again with a separate call.
					DCLocation.DCCustomDomains customDomains[] = SystemResource.getDCCustomDomainsURI(location.getLocation()).GETS();
					if(customDomains!=null && customDomains.length>0)
					{
						for(DCCustomDomains cDomain : customDomains)
						{
							// Key example: original base domain "example.com" with parent "eu"
							// gives "example.com_eu".
							customDomain.put(cDomain.getOriginalBasedomain()+"_"+cDomain.getParent().getLocation(), cDomain.getTransformedBasedomain());							
						}				
					}
					
					dcServerURLs.add(location.getServerUrl());
					JSONObject tmp = new JSONObject(Representation.toJSONString(location));
					
					// Only the current and parent locations are exported into the metadata.
					if(tmp.getString("location").equalsIgnoreCase(DCLUtil.location) || tmp.getString("location").equalsIgnoreCase(parentDeployment)) {						
						// The private key (salt), public key (symmetric_key), ordinal, description
						// and time zones are removed before the record is exposed.
						removeJSONKey(tmp,"salt");
						removeJSONKey(tmp,"symmetric_key");
						removeJSONKey(tmp,"dc_ordinal");
						removeJSONKey(tmp,"description");
						removeJSONKey(tmp,"time_zones");
						
						// dcLocation is a deep copy taken before the loop; its custom domains are
						// then replaced by only those whose entity name does not start with V2_,
						// while tmp keeps all of them. Both versions carry the domain objects with
						// parent and entity_name removed.
						if(tmp.has("dCCustomDomains")) {
							try {
								JSONObject dcLocation = new JSONObject(tmp.toString());
								JSONArray dcCustomDomains = tmp.getJSONArray("dCCustomDomains");
								JSONArray oldDomains = new JSONArray();

								for(int j=0; j<dcCustomDomains.length(); j++) {
									JSONObject domain = dcCustomDomains.getJSONObject(j);
									String entityName = domain.getString("entity_name");
									removeJSONKey(domain,"parent");
									removeJSONKey(domain,"entity_name");

									if(!entityName.startsWith("V2_")) {
										oldDomains.put(domain);
									}
								}

								dcLocation.put("dCCustomDomains", oldDomains);
								newArr.put(dcLocation);
								metaData.put(tmp);
							} catch (Exception e) {
								LOGGER.log(Level.WARNING,"Exception while initing location meta data",e);
							}
						} else {
							newArr.put(tmp);
							metaData.put(tmp);
						}
					}
				}
				
				newLocationMetaData = IAMUtil.BASE64_ENCODE(newArr.toString().getBytes(), true);
				// Reparsed from its string form, so later changes to metaData do not reach the
				// stored array.
				locationMetaDataV2 = new JSONArray(metaData.toString());
				
				// Ascending by base-domain length; for "a.com" and "eu.a.com" the comparator
				// returns 5 - 8 = -3, so "a.com" is tried first.
				Arrays.sort(baseDomainList, new Comparator<DCLBaseDomain>(){
					@Override
					public int compare(DCLBaseDomain dbd1, DCLBaseDomain dbd2)
					{
						return dbd1.getBaseDomain().length()-dbd2.getBaseDomain().length();
					}
				});
				
				// Runs after dcMap is filled because initSymmetricKeys finds the current location
				// through dcMap.
				initSymmetricKeys(locations);
			}
			
			// The pattern is compiled even when no location was returned; if an exception occurs
			// earlier in the method, this line is skipped and the previous pattern stays.
			emailDomainPattern = Pattern.compile(AccountsConfiguration.getConfiguration("iam.multidc.strip.domains", ".*@corp\\.example|.*@eu\\.corp\\.example"));
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE, "exception during initing GEO DC HANDLER", e);
		}
		LOGGER.log(Level.INFO, "Geo DC Handler inited succesfully");
	}
	
	/**
	 * Checks for the key first, so a missing key is simply skipped.
	 */
	private static void removeJSONKey(JSONObject jobj, String key) {
		if(jobj.has(key)) {
			jobj.remove(key);
		}

	}
	
	public static String getLocation() {
		return location;
	}
	
	/**
	 * Returns null when the configured name is not in the loaded map.
	 */
	public static DCLocation getParentLocation() {
		return DCLUtil.getDCLocation(parentDeployment);
	}

	public static DCLocation getPresentLocation() {
		return DCLUtil.getDCLocation(location);
	}

	/**
	 * Decodes this location's private key first, then a public key for every location, including
	 * this one. The first failure stops the loop, and keys already stored stay in the map. When
	 * the current location is unknown, no key is loaded, but the count is still logged.
	 */
	private static void initSymmetricKeys(DCLocation locations[]) 
	{
		try
		{
			if(getPresentLocation()!=null)
			{	String privateKeyString = getPresentLocation().getSalt();
			    PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(IAMUtil.BASE64_DECODE(privateKeyString));
			    KeyFactory fact = KeyFactory.getInstance("RSA");
			    privateKey = fact.generatePrivate(keySpec);
				for(DCLocation loc : locations)
				{
					String publicKey = loc.getSymmetricKey();
					byte[] keyBytes = IAMUtil.BASE64_DECODE(publicKey);

					    X509EncodedKeySpec spec =
					      new X509EncodedKeySpec(keyBytes);
					    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
					    publicKeyMap.put(loc.getLocation().toLowerCase(), keyFactory.generatePublic(spec));
				}
			}
			LOGGER.log(Level.INFO,"@@@@ Accounts DC Location Keys inited for "+locations.length+"deployments");
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception in initing symmetric keys",e);
		}
	}

	public static PrivateKey getPrivateKey() 
	{
		return privateKey;
	}
	
	/**
	 * A null location gives null; the name is lower-cased before the lookup.
	 */
	public static PublicKey getPublicKey(DCLocation location) 
	{
		if(location!=null)
		{
			return getPublicKey(location.getLocation());
		}
		return null;
	}
	
	
	private static PublicKey getPublicKey(String location) 
	{
		return publicKeyMap.get(location.toLowerCase());
	}
	
	
	/**
	 * returns the known dc locations
	 * @return Collection of DCLocation
	 */
	public static Collection<DCLocation> getLocationList()
	{
		// Returns a live view of the map, not a copy.
		return dcMap!=null?dcMap.values():Collections.EMPTY_LIST;
	}
	
	/**
	 * returns the lower-cased names of the known dc locations
	 * @return Set of location names
	 */
	public static Set<String> getDCLocationNames()
	{
		return dcMap!=null?dcMap.keySet():null;
	}
	
	public static String transformUrl(String serviceURL, String serviceName, DCLocation dcLocation, boolean isURLEncoded) 
	{
		String transformedURL = serviceURL;
		String oldPrefix = "";
		boolean isDomainKnown = false;
		boolean isWWWDomain = false;

		if ((Boolean) AccountsConfiguration.getConfigurationTyped("iam.dcl.transform.url", true)) {
			try {
				if (dcLocation != null) {
					String scheme = "https://";
					// An absolute URL keeps its own scheme; otherwise the URL is built from the
					// service's web URL, and https is assumed.
					if (serviceURL != null && transformedURL.startsWith("http")) {
						if (transformedURL.startsWith("http:")) {
							scheme = "http://";
						}
					} else {
						// An unknown service name falls back to the web URL of AaaServer.
						Service service = Util.SERVICEAPI.getService(serviceName);
						if (service == null) {
							service = Util.SERVICEAPI.getService("AaaServer");
						}
						transformedURL = service.getWebUrl();
						if (IAMUtil.isValid(serviceURL)) 
						{
							if(transformedURL.endsWith("/") && serviceURL.charAt(0)=='/')
							{
								transformedURL = transformedURL.concat(serviceURL.substring(1));
								
							} 
							else if(!transformedURL.endsWith("/") && serviceURL.charAt(0)!='/')
							{
								transformedURL = transformedURL.concat("/").concat(serviceURL);
							}
							else
							{
								transformedURL = transformedURL.concat(serviceURL);
							}
						}
					}

					if (transformedURL.matches("^http[s]?.*"))
						transformedURL = transformedURL.replaceFirst("http[s]?://", "");

					// The www marker is remembered so that it can be put back when the URL is
					// rebuilt.
					if (transformedURL.startsWith("www.")) {
						isWWWDomain = true;
						transformedURL = transformedURL.replaceFirst("www.", "");
					}

					// A leading "<location>-" naming a known location is stripped and kept:
					// "eu-accounts.example.com" gives oldPrefix "eu-" and the rest
					// "accounts.example.com".
					if (transformedURL.contains("-")
							&& getDCLocation(transformedURL.substring(0, transformedURL.indexOf('-'))) != null) {
						oldPrefix = transformedURL.substring(0, transformedURL.indexOf('-')) + "-";
						transformedURL = transformedURL.substring(transformedURL.indexOf('-') + 1, transformedURL.length());
					}

					String domain = transformedURL;
					String path = null;
					String qs = null;

					// Host and path split at the first slash; the path keeps that slash and
					// anything after it, including the query.
					if (transformedURL.contains("/")) {
						domain = transformedURL.substring(0, transformedURL.indexOf('/'));
						path = transformedURL.substring(transformedURL.indexOf('/'), transformedURL.length());
					}
					if (domain != null) {
						// The query is split off only when there is no path.
						if (domain.contains("?")) {
							domain = transformedURL.substring(0, transformedURL.indexOf('?'));
							qs = transformedURL.substring(transformedURL.indexOf('?'), transformedURL.length());
						}
						
						for (DCLBaseDomain bd : baseDomainList) {
							if (domain.endsWith(bd.getBaseDomain())) 
							{
								// The matched base domain is replaced with the target's. A
								// subdomain such as "accounts.example.com" becomes
								// "accounts.example.eu" and counts as known. A bare base domain is
								// not known and, if the target is prefixed, gets the location name
								// and a dot in front, e.g. "eu.example.eu".
								domain = domain.replace(bd.getBaseDomain(), dcLocation.getBasedomain());
								if(!domain.equals(dcLocation.getBasedomain()))
								{
									isDomainKnown = true;
								}
								else
								{
									domain = dcLocation.getIsPrefixed() ? dcLocation.getLocation() + "." + domain : domain;
								}
								break;
							}
							else if (domain.matches(bd.getDomainRegex())) 
							{
								// The host is split into a subdomain and a remaining tail using
								// the equivalent-base-domains regex, and the tail is looked up in
								// the custom-domain table for the target; resolveCustomDomain
								// returns the tail itself when no mapping exists.
								String subdomain = domain.replaceFirst(bd.getEquivalentBasedomains(), "");
								String tld = domain.replace(subdomain, "");
								String resolvedDomain = resolveCustomDomain(tld, dcLocation);
								if(resolvedDomain==null)
								{
									domain = subdomain+tld;
								}
								else 
								{
									domain = subdomain+resolvedDomain;
									isDomainKnown = true;
								}
								break;
							}
						}
					}
					transformedURL = new StringBuffer().append(scheme).append(isWWWDomain ? "www." : "")
										.append(dcLocation.getIsPrefixed() && isDomainKnown ? (dcLocation.getLocation() + "-")
												: !isDomainKnown ? oldPrefix : "")
										.append(domain)
										.append(path!=null?path:qs==null?"":qs).toString();
				}
				// Encoding applies even when dcLocation is null and nothing was rewritten.
				if (isURLEncoded) {
					transformedURL = URLEncoder.encode(transformedURL, "ISO-8859-1");
				}
			} catch (Exception e) {
				// On any failure the original input is returned, without encoding.
				transformedURL = serviceURL;
				LOGGER.log(Level.WARNING,"Exception in transforming URI across DC ",e);
			}
		}

		return transformedURL;
	}
	
	private static String resolveCustomDomain(String domain, DCLocation location)
	{
		// Builds the key by turning slashes into spaces, trimming, lower-casing, then adding "_"
		// and the location name as given; the input itself comes back when no entry exists.
		String resolvedDomain = customDomain.get(domain.replace('/', ' ').trim().toLowerCase()+"_"+location.getLocation());
		return resolvedDomain == null?domain:resolvedDomain;
	}	
    
	public static boolean isBlockedEmailDomain(String email) 
	{
		// All three must hold: a valid email, the block flag on (default true) and a full match of
		// the lower-cased email against the strip-domains pattern.
		return com.zoho.accounts.internal.util.Util.isValid(email)
				&& (Boolean) AccountsConfiguration.getConfigurationTyped("iam.multidc.blockdomains", true)
				&& emailDomainPattern.matcher(email.toLowerCase()).matches();
	}
	
	public static void reinitConfigurations() 
	{
		try 
		{
			// setDeployment catches its own exceptions, so this wrapper only logs anything that
			// escapes it.
			setDeployment();
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE, "exception during clear cache", e);
		}
	}

	public static void setDCLCookies(HttpServletResponse response,String location)
	{
		// Map keys are lower-cased, so only a lower-case name finds a location; any other name
		// sets no cookie.
		if(dcMap.containsKey(location))
		{
			setDCLCookies(response, dcMap.get(location));
		}
	}

	public static void setDCLCookies(HttpServletResponse response,DCLocation location) 
	{
		setDCLCookies(new IAMResponse(response), location);
	}
	
	public static void setDCLCookies(IAMResponse response,DCLocation location) 
	{
		// Cookies are written only when the geo handler is enabled; all three are session cookies
		// (max age -1) on the shared IAM cookie domain. The location cookie is not HttpOnly, so
		// page scripts can read it; the other two are HttpOnly.
		if(GeoDCHandler.isGeoDCHandlerEnabled())
		{
			IAMCookie dcLocation = new IAMCookie(DCLPREFIX_COOKIE, location.getLocation());
			dcLocation.setDomain(IAMProxy.getIAMCookieDomain());
			dcLocation.setMaxAge(-1);
			response.setCookie(dcLocation);

			dcLocation = new IAMCookie(DCLBASEDOMAIN_COOKIE, location.getBasedomain());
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
	 * If the client address matches this location's dev-IP regex, the configured dev remote
	 * location is returned; otherwise the location mapped from the IP's country code, which may be
	 * null. With no request, no IP info or an exception, the result is the dev remote location in
	 * dev mode and null otherwise.
	 */
	public static com.zoho.accounts.SystemResourceProto.DCLocation getRemoteDeployment(HttpServletRequest request) {
		try 
		{
			if(request!=null)
			{
				IPInfo ipInfo = IPInfo.getIPInfo(request);
				if(ipInfo!=null)
				{
					if(request.getRemoteAddr() != null && request.getRemoteAddr().toLowerCase().matches(AccountsConfiguration.getConfiguration("iam.multidc.dev."+DCLUtil.getLocation()+".ips", "$d"))) {
						return DCLUtil.getDCLocation(AccountsConfiguration.getConfiguration("iam.multidc.dev.remote", null));
					} else {
						String countryCode = ipInfo.getCountryCode();
						return DCLUtil.getDCLocation(Util.getDCForCountryCode(countryCode));
					}
				}
			}
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING, "exception in determining if a remote deployment exists", e);
		}
		if((Boolean) AccountsConfiguration.getConfigurationTyped("iam.multidc.devmode", false)) {
			return DCLUtil.getDCLocation(AccountsConfiguration.getConfiguration("iam.multidc.dev.remote", null));
		}

		return null;
	}

	public static DCLocation getDCLocation(String location)
	{
		// Case-insensitive lookup; null in gives null out.
		return location!=null?dcMap.get(location.toLowerCase()):null;
	}

	/**
	 * Compiled lazily on first use and reset by clearCache.
	 */
	private static Pattern currentDCDomainsPattern = null;
	
	public static boolean isCurrentDCZohoDomain(String serviceurl) 
	{
		String domain = IAMUtil.getDomain(serviceurl);
		// A URL whose host is neither a valid domain name nor an IP is rejected before any pattern
		// is used.
		if(!IAMUtil.isValidDomainName(domain) && !IAMUtil.isIP(domain))
		{
			return false;
		}

		if(currentDCDomainsPattern == null)
		{
			String domains = AccountsConfiguration.getConfiguration("currentdc.trusted.domain",".*\\.corp\\.example|corp\\.example");
			// A blank setting returns false without caching anything, so the setting is read again
			// on the next call.
			if(!IAMUtil.isValid(domains))
			{
				return false;
			}
			currentDCDomainsPattern = Pattern.compile(domains);
		}
		return currentDCDomainsPattern.matcher(domain).matches();
	}
	
	public static void setNewDCLMetaHeader(HttpServletResponse response)
	{
		// The header carries null until setDeployment has loaded locations.
		response.addHeader("X-Location-Meta", newLocationMetaData);
	}
	
	/**
	 * Unlike the header value, this keeps every custom domain, including V2_ ones.
	 */
	private static JSONArray locationMetaDataV2 = null;
	
	public static JSONArray getLocationMetaDataV2()
	{
		return locationMetaDataV2;
	}

	/**
	 * Sends a user of another DC there to sign in: keeps a one-time digest of the email for that
	 * DC's location, valid for dc.digest.validity milliseconds, and redirects to that DC's cross-DC
	 * validation, which confirms the digest with this DC (validatedigest.dc) before signing in.
	 */
	public static void generateDigestAndRedirect(String email, com.zoho.accounts.AccountsConstants.IdentityProvider idp, String serviceName, String serviceUrl, HttpServletResponse response) throws com.zoho.resource.ResourceException {
		// When no location holds the user, the method returns without writing a response, so the
		// caller must answer the request.
		DCLocation userLocation = GeoDCHandler.getUserLocation(email);
		if(userLocation == null) {
			LOGGER.log(Level.WARNING, "No DC holds the user to redirect"); //No I18N
			return;
		}
		// 32 hex characters: a random UUID with its hyphens removed.
		String digest = java.util.UUID.randomUUID().toString().replace("-", ""); //No I18N
		// Default 300000 ms; the digest expires at the DC standard timestamp plus this, e.g. five
		// minutes after now.
		long validity = IAMUtil.getLong(AccountsConfiguration.getConfiguration("dc.digest.validity", "300000")); //No I18N
		// The digest is stored before the redirect so that it already exists when the other
		// location checks it; a failure here throws out before any redirect.
		SystemResource.getDCDigestURI(userLocation.getLocation(), digest).POST(DCLocation.DCDigest.newBuilder().setEmailId(email).setLocation(userLocation.getLocation())
				.setIsValidated(false).setValidUpto(com.zoho.accounts.internal.util.Util.getDCStandardTimeStamp() + validity).build());
		try {
			// The location parameter is this server's own location, and domain carries the
			// identity provider's enum name.
			StringBuilder url = new StringBuilder(userLocation.getServerUrl()).append("/accounts/crossdcvalidation.dc?location=").append(URLEncoder.encode(getLocation(), "UTF-8")) //No I18N
					.append("&digest=").append(digest).append("&domain=").append(URLEncoder.encode(idp.name(), "UTF-8")); //No I18N
			if(IAMUtil.isValid(serviceName)) {
				url.append("&servicename=").append(URLEncoder.encode(serviceName, "UTF-8")); //No I18N
			}
			if(IAMUtil.isValid(serviceUrl)) {
				url.append("&serviceurl=").append(URLEncoder.encode(serviceUrl, "UTF-8")); //No I18N
			}
			response.sendRedirect(url.toString());
		} catch(IOException e) {
			LOGGER.log(Level.WARNING, "Unable to redirect to the DC of the user", e); //No I18N
		}
	}

	public static boolean isUserExistsInOtherDC(String emailOrMobileOrUserName) {
		
		// Short-circuits, so the user lookup runs only when validation is enabled and the geo
		// handler is on.
		return (Boolean) AccountsConfiguration.getConfigurationTyped("iam.multidc.validate", false)
				&& GeoDCHandler.isGeoDCHandlerEnabled()  
				&& GeoDCHandler.getUserLocation(emailOrMobileOrUserName) != null;
	}

	public static String generateDCUniqueString(String tok) 
	{
		// Appends one checksum character, computed from the upper-cased token and the first
		// character of this location's ordinal: "abc" becomes "abc" plus that character.
		tok =  tok + OAuth2Util.getCheckSumChar(tok.toUpperCase(), getDcOrdinal().charAt(0));
		return tok;
	}
	
	private static String dcOrdinal = null;
	
	/**
	 * Computed once and cached. It falls back to "A" when no current or parent location exists,
	 * when running standalone or when the ordinal is blank; otherwise it uses the upper-cased
	 * ordinal.
	 */
	private static synchronized String getDcOrdinal()
	{
		if(dcOrdinal==null)
		{
			DCLocation presentLocation = getPresentLocation();
			presentLocation = (presentLocation==null?getParentLocation():presentLocation);
			dcOrdinal = "A";
			if(presentLocation!=null 
					&&  !isStandAloneDC() 
					)
			{
				dcOrdinal = com.zoho.accounts.internal.util.Util.isValidString(presentLocation.getDcOrdinal())
						   ?presentLocation.getDcOrdinal().toUpperCase():dcOrdinal;
			}
		}
		return dcOrdinal;
	}
	public static com.adventnet.iam.UserMultiDCInfo getClonedUserInfoInOriginDC(User user, String clonedDC)
	{
		// Converts the proto record fetched by the overload below into the value object for this
		// user.
		return com.zoho.iam2.rest.ProtoToZliteUtil.toUserMultiDCInfoVO(user.getZuid(), getClonedUserInfoInOriginDC(user.getZaid(), user.getZuid(), clonedDC));
	}

	public static AccountsProto.Account.User.UserMultiDCInfo getClonedUserInfoInOriginDC(String zaid, String zuid, String clonedDC) 
	{
		try
		{
			// Any blank id or DC name gives null without a remote call.
			if(!IAMUtil.isValid(zaid) || !IAMUtil.isValid(zuid) || !IAMUtil.isValid(clonedDC) )
			{
				return null;
			}
			// Selects the record whose type is cloned DC and whose DC equals clonedDC; any failure
			// is logged and null returned.
			return (AccountsProto.Account.User.UserMultiDCInfo)RestProtoUtil.GET(Accounts.getUserMultiDCInfoURI(zaid,zuid)
														.getQueryString()
														.setCriteria(new Criteria(Accounts.RESOURCE.USERMULTIDCINFO.DC_TYPE, UserMultiDCInfo.MultiDCType.CLONED_DC.getType())
														.and(Accounts.RESOURCE.USERMULTIDCINFO.DC, clonedDC)).build());
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception while fetching MultiDC Info for validating Cloned User",e);
		}
		return null;
	}
	
	public static AccountsProto.Account.User.UserMultiDCInfo [] getAllCloneDCLocForUser(String zaid, String [] zuids)
	{
			try
			{
				// Selects records of type cloned DC for all the given user ids in one query.
				Criteria multidcCloneAccCri = new Criteria(Accounts.RESOURCE.USERMULTIDCINFO.DC_TYPE, UserMultiDCInfo.MultiDCType.CLONED_DC.getType())
						.and(new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, (Object[]) zuids));
		
				return (AccountsProto.Account.User.UserMultiDCInfo [])RestProtoUtil.GETS(Accounts.getUserMultiDCInfoURI(zaid,"_@DOUBLE_SLASH@")
															.getQueryString()
															.setCriteria(multidcCloneAccCri).build());
			}
			catch(Exception e)
			{
				LOGGER.log(Level.WARNING,"Exception while fetching MultiDC Info for fetching ParentDC user",e);
			}
			return null;
	}
	
	public static AccountsProto.Account.User.UserMultiDCInfo getOriginDCLocForUser(User user)
	{
		try
		{
			if(user == null)
			{
				return null;
			}
			// Selects the user's origin-DC record; a null user or any failure gives null.
			return (AccountsProto.Account.User.UserMultiDCInfo) RestProtoUtil.GET(Accounts.getUserMultiDCInfoURI(user.getZaid(),user.getZuid())
														.getQueryString()
														.setCriteria(new Criteria(Accounts.RESOURCE.USERMULTIDCINFO.DC_TYPE, UserMultiDCInfo.MultiDCType.ORIGIN_DC.getType()))
														.build());
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception while fetching MultiDC Info for fetching ParentDC user",e);
		}
		return null;
	}
	
	public static boolean isStandAloneDC() 
	{
		return !GeoDCHandler.isGeoDCHandlerEnabled();
	}
	
	public static String getServerUrl(DCLocation location)
	{
		if(location!=null)
		{
			// In pre-setup mode a per-location configured URL takes precedence when it is set;
			// otherwise the location's own server URL is used.
			if(Boolean.parseBoolean(AccountsSetup.getInstance().appResourcesSetProperty("is.pre.accounts"))) 
			{
				String configValue = DataCenterConfiguration.GeoDCConfiguration.PRE_SETUP_SERVER_URL.getConfigValue(location.getLocation());
				if(IAMUtil.isValid(configValue))
				{
					return configValue;
				}
			}
			return location.getServerUrl();
		}
		return null;
	}

	public static List<String> getAccountsDomainList()
	{
		// Returns the live list, which is null before the first successful load.
		return dcServerURLs;
	}
	
	public static void clearCache() 
	{
		// Only the domain pattern is reset; location data stays until reinitConfigurations.
		currentDCDomainsPattern = null;
	}
	public static String getRemoteClientDetails(String clientID,String remoteLocation, String clientType) throws IOException
	{
		// Builds the remote location's client-details URL and fetches it with the system auth
		// header; the raw response body is returned.
		String url = OAuthDCHandling.getDLOAuthUrl(remoteLocation, clientID, clientType, OAuthDCHandling.DetailType.CLIENT_DETAILS.getDisplayName());
		String resp = CSUtil.connectAndGet(url, Util.getSystemAuthHeader());
		return resp;
	}
	
	/**
	 * Location name mapped to the lower-cased names of the services it offers.
	 */
	private static Map<String, Set<String>> serviceList;
	
	/**
	 * Set to true even when loading fails, so a failed load is not retried until
	 * clearDCBasedServices.
	 */
	private static boolean isServiceListInited = false;
	
	public static void clearDCBasedServices()
	{
		isServiceListInited = false;
		initServices();
	}
	
	public static boolean isServiceAvailableAcrossDCs(String serviceName) 
	{
		// Names are stored lower-cased, so serviceName matches only in lower case; a match in any
		// location gives true.
		Map<String, Set<String>> dcBasedServices = getServices();
		if(dcBasedServices != null && !dcBasedServices.isEmpty())
		{
			for(Map.Entry<String, Set<String>> services : dcBasedServices.entrySet())
			{
				Set<String> servicesInDC = services.getValue();
				if(servicesInDC.contains(serviceName))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	private static Map<String, Set<String>> getServices()
	{
		// Unsynchronized check first; initServices checks again under the lock, so only one thread
		// loads the list.
		if(!isServiceListInited)
		{
			initServices();
		}
		return serviceList;
	}
	
	private synchronized static void initServices()
	{
		if(!isServiceListInited)
		{
			reinitServices();
		}
	}
	
	private static void reinitServices()
	{
		try
		{
			JSONObject dcBasedServices = GeoDCHandler.getServicesAcrossDCs();
			if(dcBasedServices != null  && dcBasedServices.has("data"))
			{
				// A new map is filled and then swapped in whole, so readers never see a half-built
				// one. Entries without a services array are skipped.
				Map<String,Set<String>> serLists = new HashMap<>();
				JSONArray data = dcBasedServices.optJSONArray("data");
				if(data != null)
				{
					for(int i=0;i<data.length();i++)
					{
						JSONObject dcVsServicesData = (JSONObject) data.get(i);
						if(dcVsServicesData != null)
						{
							JSONArray servicesArray = dcVsServicesData.optJSONArray("services");
							if(servicesArray != null)
							{
								Set<String> services = new HashSet<>();
								for(int j=0;j<servicesArray.length();j++)
								{
									JSONObject serviceObject = servicesArray.optJSONObject(j);
									services.add(serviceObject.optString("serviceName").toLowerCase());
								}
								serLists.put(dcVsServicesData.optString("dc"), services);
							}
						}
					}
					// serviceList is replaced only when a data array is present; otherwise the
					// earlier list stays.
					serviceList = serLists;
				}
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while getting services across DCs", e);
		}
		// Reached even after an exception, which marks the list as loaded.
		isServiceListInited = true;
	}
}

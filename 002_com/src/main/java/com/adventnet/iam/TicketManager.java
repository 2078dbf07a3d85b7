/*
 * Caches tickets that were validated by the remote auth API, so repeated requests can skip that
 * call. loadTicket validates a ticket, stamps its validation time, and records it under the user's
 * ZUID. It also stores a request key (IP, service and domain, plus MDM token and user-agent hash
 * when routing policy flow is on) in IP_SERVICE_INFO, links a token-pair API ticket to its cookie
 * ticket, and caches the ticket in TICKETS. The public getTicket returns a cached ticket only
 * while it is within TICKET_CACHE_VALIDITY of validation and the request matches a stored key or
 * the ticket's MDM token. The clear and delete methods remove a ticket from these maps and from
 * AuthHeaderManager's caches.
 */
package com.adventnet.iam;

import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.LRUCacheMap;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AuthHeaderManager;
import com.zoho.resource.CodecUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Class which maintains a cache of tickets, in order to avoid requests to 
 * the IAM API in every call.
 * It also provides methods to check if a ticket is valid or not given a
 * ticket id/cookie. 
 */
public class TicketManager {

	/**
	 * The maximum number of entries that can be present in the ticket cache
	 * table.
	 * 
	 * @see LRUCacheMap
	 */
	static final int MAX_ENTRIES = 5000;
	/**
	 * The batch size of eviction
	 * @see LRUCacheMap
	 */
	static final int EVICTION_BATCH_SIZE = 500;
	/**
	 * The cache validity period
	 */
	static int TICKET_CACHE_VALIDITY = 600000; //10 minutes in milliseconds

	/** 
	 * Logger instance for this class 
	 */
	static final Logger LOGGER = Logger.getLogger(TicketManager.class.getName());
	
	/**
	 * LRUCacheMap for storing the ticket information.
	 */
	static final LRUCacheMap<String, Ticket> TICKETS;

	/**
	 * LRUCacheMap to store allowed IP list
	 */
	static final LRUCacheMap<String, List<String>> IP_SERVICE_INFO;
	
	/**
	 * Maps a token-pair API ticket to the cookie ticket that was loaded with it, so clearing one
	 * can also clear the other.
	 */
	static final LRUCacheMap<String, String> API_TICKETS;

	/**
	 * Each user's ZUID mapped to every ticket loaded for that user; deleteTickets reads it to
	 * clear all of a user's sessions.
	 */
	static final LRUCacheMap<Long , ArrayList<String>> ZUID_TICKET;

	/**
	 * Initializes the caches.
	 */
	static {
		// The validity value is copied into each map when the class loads, so a later
		// setTicketCacheValidity changes only isCacheExpired, not the maps' own expiry.
		TICKETS = new LRUCacheMap<String, Ticket>(MAX_ENTRIES, EVICTION_BATCH_SIZE, TICKET_CACHE_VALIDITY, TimeUnit.MILLISECONDS);
		IP_SERVICE_INFO = new LRUCacheMap<String, List<String>>(MAX_ENTRIES, EVICTION_BATCH_SIZE, TICKET_CACHE_VALIDITY, TimeUnit.MILLISECONDS);
		API_TICKETS = new LRUCacheMap<String, String>(MAX_ENTRIES, EVICTION_BATCH_SIZE, TICKET_CACHE_VALIDITY, TimeUnit.MILLISECONDS);
		ZUID_TICKET = new LRUCacheMap<Long, ArrayList<String>>(MAX_ENTRIES, EVICTION_BATCH_SIZE, TICKET_CACHE_VALIDITY, TimeUnit.MILLISECONDS);
	}
	

	/**
	 * Get the cached details of a given ticket.
	 * If the ticket is cached and allowed for the request's IP and the
	 * given service, the ticket details are returned, or else null is returned.  
	 * @param ticket The IAM ticket
	 * @param request The servlet request from which the ticket was obtained
	 * @param serviceName The name of the service
	 */
	public static Ticket getTicket(String ticket, HttpServletRequest request, String clientZaid, String serviceName, String serviceDomain) {
		// Expired cache entries have already been dropped by this lookup, so t is null when the
		// ticket must be loaded again.
		Ticket t = getTicket(ticket);
		boolean isClientUser = IAMUtil.isValid(clientZaid);
		// For a client user, the cached ticket must belong to that same client zaid.
		if(t == null || (isClientUser && !t.getZaid().equals(clientZaid))) {
			return null;
		}
		String ipAddress = IAMProxy._getIAMInstance().getRemoteIPAddr(request);
		// With no remote IP, no request key can be built, so the method returns null.
		if(IAMUtil.isValid(ipAddress)) {
		     
		    // Fall back to the token parameter when the header is absent
		    String mdmToken = request.getHeader("X-MDM-Token");
		    if (!IAMUtil.isValid(mdmToken)) {
		      mdmToken = request.getParameter("token");
		    }
			// In this flow, the stored key has the MDM token and user-agent hash folded in, so a
			// change in either misses the cache.
			if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) {
				List<String> allowedIP = IP_SERVICE_INFO.get(ticket);
				if(allowedIP != null) {
					String ipInfo = constructIPInfo(ipAddress, mdmToken, IAMUtil.getUserAgent(request), serviceName, serviceDomain);
					if(allowedIP.contains(ipInfo)) {
						return t;
					}
				}
			}
			else {
				String useragent = request.getHeader("User-Agent");
				// A token-pair cookie used from a different User-Agent than the one recorded is
				// rejected outright, with no IP check.
				if(AccountsUtil.isTokenPairCookie(ticket) && IAMUtil.isValid(useragent) && IAMUtil.isValid(t.getUserAgent())
						&& !useragent.equals(t.getUserAgent())){
					return null;
				}
				// A matching MDM token accepts the ticket whatever the request IP is.
				if(isMatchingToken(mdmToken, t.getValidMDMToken())) {
					return t;
				}
				List<String> allowedIP = IP_SERVICE_INFO.get(ticket);
				// Must match the key format that loadTicket stores in this flow.
				String ipServiceInfo = ipAddress + "_" + serviceName + "_" + serviceDomain;
				if(allowedIP != null && allowedIP.contains(ipServiceInfo)) {
					return t;
				}
			}
		}
		return null;
	}
	
	/**
	 * Invalid ticket strings never reach the cache.
	 */
	private static Ticket getTicket(String ticket) {
		if(!IAMUtil.isValid(ticket)) return null;
		Ticket t = TICKETS.get(ticket);
		LOGGER.log(Level.FINE, "getTicket {0} result {1}", new Object[]{maskTicket(ticket), t});
		// The age is measured from the time loadTicket stamped; a stale entry is cleared from
		// every map rather than only skipped.
		if(t != null && TicketManager.isCacheExpired(t.getValidatedTime())) {
			LOGGER.log(Level.FINE, "Ticket cache expired validating from server {0}", t);
			TicketManager.clearCache(ticket);
			t = null;
		}
		return t;
	}
	
	/**
	 * Load ticket details from IAM for the given request and service name.
	 */
	public static Ticket loadTicket(String ticket, String serviceName, HttpServletRequest request, String zaid, String serviceDomain) {
		String ipAddress = IAMProxy._getIAMInstance().getRemoteIPAddr(request);
		boolean isClientUser = IAMUtil.isValid(zaid);
		String userAgent=IAMUtil.getUserAgent(request);
		Ticket t = null;
		String mdmToken = request.getHeader("X-MDM-Token");
		if (!IAMUtil.isValid(mdmToken)) {
		  mdmToken = request.getParameter("token");
		}
		try {
			// The remote check gets the IP, user agent and MDM token, so it can judge the request
			// as well as the ticket.
			t = IAMProxy._getIAMInstance().getAuthAPI(zaid).validate(ticket, serviceName, serviceDomain, ipAddress, userAgent, isClientUser, zaid, mdmToken);
			if(t != null) {
			    // This stamp drives both cache expiry and the session idle check.
			    t.setValidatedTime(System.currentTimeMillis());
			    changeZUIDMap(t.getZUID(), ticket, true);
				// The existing list is reused and added to, so earlier request keys for this
				// ticket remain valid.
				List<String> allowedIP = IP_SERVICE_INFO.get(ticket) == null ? new ArrayList<>() : IP_SERVICE_INFO.get(ticket);
				if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) {
					String ipInfo = constructIPInfo(ipAddress, mdmToken, userAgent, serviceName, serviceDomain);
					if(!allowedIP.contains(ipInfo)) {
						allowedIP.add(ipInfo);
						IP_SERVICE_INFO.put(ticket, allowedIP);
					}
				}
				else {
					String ipInfo =  ipAddress + "_" + serviceName + "_" + serviceDomain;
					// In this flow, a key is only recorded when the request IP equals the IP the
					// ticket reports; otherwise the ticket is cached but getTicket can match it
					// only by MDM token.
					if (!allowedIP.contains(ipInfo) && ipAddress.equals(t.getAccessedIp()) ) {
						allowedIP.add(ipInfo);
						IP_SERVICE_INFO.put(ticket, allowedIP);
					}
				}
                String apiTicket=t.getAPIServiceTicket();
                if(AccountsUtil.isTokenPairCookie(ticket) && AccountsUtil.isTokenPairAPI(apiTicket)) {
                	API_TICKETS.put(apiTicket, ticket);
                }
                
			}
			TICKETS.put(ticket, t);
		}catch (IAMException ie) {
			LOGGER.log(Level.FINE, "Exception occured in loadTicket. ticket is {0}, serviceName is {1}", new Object[] {maskTicket(ticket), serviceName});
			LOGGER.log(Level.FINE, "Exception occured in loadTicket", ie);
			// Remote failures are turned into an IAMSecurityException that carries the request
			// URI, IP and Referer.
			throw new IAMSecurityException(ie.getErrorDescription(),request.getRequestURI(),ipAddress,request.getHeader("Referer"));
		}
		return t;
	}

	private static boolean isMatchingToken(String given, String expected) {
		if(!IAMUtil.isValid(given) || !IAMUtil.isValid(expected)) {
			return false;
		}
		// MessageDigest.isEqual compares the bytes in time that does not depend on where they
		// first differ.
		return MessageDigest.isEqual(given.getBytes(StandardCharsets.UTF_8), expected.getBytes(StandardCharsets.UTF_8));
	}

	private static String constructIPInfo(String ipAddress, String mdmToken, String userAgent, String serviceName,
										  String serviceDomain) {
		// Example: with an MDM token and a user agent, the key is
		// "ip_token_md5(ua)_service_domain"; missing parts and their separators are left out, and
		// a hashing failure drops only the user-agent part.
		StringBuilder builder = new StringBuilder(ipAddress);
		builder.append("_");
		if(IAMUtil.isValid(mdmToken)){
			builder.append(mdmToken).append("_");
		}
		if(IAMUtil.isValid(userAgent)) {
			try {
				String userAgentHash = CodecUtil.md5(userAgent);
				builder.append(userAgentHash).append("_");
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while hashing useragent for cache key", e);
			}
		}
		builder.append(serviceName).append("_").append(serviceDomain);
	    return builder.toString();
	  }

	  /**
	   * Store ticket to zuid map.
	   * @param ZUID
	   * @param ticket
	   * @param isLoad
	   */
	  private static void changeZUIDMap(Long ZUID, String ticket, boolean isLoad) {
	    // Locks on the interned ZUID string, so updates for the same user run one at a time while
	    // other users are not blocked.
	    if(ZUID != null) {
	      synchronized (ZUID.toString().intern()) {
	        try {
	          if(isLoad) {
	            if (ZUID_TICKET.containsKey(ZUID)) {
	              List<String> tmp = ZUID_TICKET.get(ZUID);
					// Skips duplicates, so the same ticket is listed once per user.
					if (!tmp.contains(ticket))
						tmp.add(ticket);
	            } else {
	              ArrayList<String> tmp = new ArrayList<>();
	              tmp.add(ticket);
	              ZUID_TICKET.put(ZUID, tmp);
	            }
	          } else {
	            if(ZUID_TICKET.get(ZUID) != null) {
	              List<String> tickets = ZUID_TICKET.get(ZUID);
	              tickets.remove(ticket);
	              // A user's entry is removed once their last ticket is gone.
	              if(tickets.isEmpty()) {
	                ZUID_TICKET.remove(ZUID);
	              }
	            }
	          }
	        }catch (Exception e) {
					LOGGER.log(Level.WARNING,"cant load zuid map for zuid "+ ZUID, e);
	        }
	      }
	    }
	  }
	  
	

	/**
	 * Clears the request's ticket and, if different, its cookie, preferring the cookie's ZUID;
	 * that user's other cached tickets are then cleared too, and finally the thread-local proxy
	 * state.
	 */
	public static void clearCurrentUserCache(){
		String ticket = IAMUtil.getCurrentTicket();
		long zuid = clearCache(ticket);
		String cookie = IAMUtil.getCurrentCookieValue();
		if(cookie != null && !cookie.equals(ticket)){
			long cookieZuid = clearCache(cookie);
			zuid = cookieZuid != -1 ? cookieZuid : zuid;
		}
		if(zuid != -1){
			deleteTickets(zuid);
		}
		IAMUtil.clearBeanProxyThreadLocal();
	}

	/**
	 * Returns the ZUID of the cleared ticket, or -1 when nothing was cached under it.
	 */
	public static long clearCache(String ticket) {
		long zuid = -1L;
		if(ticket != null) {
			IAMUtil.setCurrentUserInTicketCache(false);
            Ticket ticketObj = TICKETS.get(ticket);
            if (ticketObj != null) {
                zuid = ticketObj.getZUID();
                changeZUIDMap(ticketObj.getZUID(), ticket, false);
            }
			TICKETS.remove(ticket);
			IP_SERVICE_INFO.remove(ticket);
			// For a token-pair API ticket, the linked cookie ticket is cleared as well; its ZUID
			// takes priority over the API ticket's.
			if(AccountsUtil.isTokenPairAPI(ticket)) {
				String cookieTicket = getTokenPairCookieTicket(ticket);
				if(cookieTicket != null) {
                    ticketObj = TICKETS.remove(cookieTicket);
                    if (ticketObj != null) {
                        zuid = ticketObj.getZUID();
                    }
					IP_SERVICE_INFO.remove(cookieTicket);
					API_TICKETS.remove(ticket);
				}
			}
			AuthHeaderManager.clearOrgDataTicketCache(ticket, IAMUtil.TokenType.TICKET);
			AuthHeaderManager.clearServiceOrgTicketCache(ticket, IAMUtil.TokenType.TICKET);
		}
		return zuid;
	}

	/**
	 * Utility method to delete a ticket from IAM.
	 */
	public static void deleteTicket(String ticket) {
		if(!IAMUtil.isValid(ticket)) return;
		// Local entries are cleared only when the ticket is cached; the remote delete runs
		// regardless, and its failure is only logged.
		if(TICKETS.containsKey(ticket)) {
			clearCache(ticket);
		}
		try {
			IAMProxy._getIAMInstance().getAuthAPI().deleteTicket(ticket);
		}catch (IAMException ie) {
			String ticketReferer = maskTicket(ticket);
			LOGGER.log(Level.WARNING, "IAMAGENTTICKET deleted here. ticket is {0}", ticketReferer);
			LOGGER.log(Level.WARNING, "", ie);
		}
		
	}
	
	public static boolean isCacheExpired(long startTime){
		// Example: with the 600000 ms default, a ticket validated at T is expired once now - T
		// exceeds 600000; a never-stamped time of -1 always counts as expired.
		return (System.currentTimeMillis() - startTime) > TICKET_CACHE_VALIDITY;
	}

	/**
	 * Cache validity setter.
	 * @param timeInMillis The new cache validity period, in milliseconds
	 */
	public static void setTicketCacheValidity(int timeInMillis) {
		TICKET_CACHE_VALIDITY = timeInMillis;
	}
	
	/**
	 * Returns the current ticket cache validity period in milliseconds.
	 * @return The validity of the cache in milliseconds
	 */
	public static int getTicketCacheValidity() {
		return TICKET_CACHE_VALIDITY;
	}

	/**
	 * Each ticket recorded for the ZUID is removed from TICKETS, IP_SERVICE_INFO and both
	 * AuthHeaderManager caches.
	 */
	public static void deleteTickets(Long zuid) {
		if(ZUID_TICKET .containsKey(zuid)) {
			ArrayList<String> list = ZUID_TICKET .get(zuid);
			for(int i=0; i<list.size(); i++) {
				String ticket = list.get(i);
				TICKETS.remove(ticket);
				IP_SERVICE_INFO.remove(ticket);
				AuthHeaderManager.clearOrgDataTicketCache(ticket, IAMUtil.TokenType.TICKET);
				AuthHeaderManager.clearServiceOrgTicketCache(ticket, IAMUtil.TokenType.TICKET);
			}
		}
	}
	
	public static String getTokenPairCookieTicket(String apiTicket) {
		// Returns null when no cookie ticket is linked.
		return (API_TICKETS.containsKey(apiTicket)) ?  API_TICKETS.get(apiTicket) : null;
	}

	public static String maskTicket(String ticket) {
		// Example: "abcdefgh" becomes "***defgh"; null or anything shorter than 5 characters
		// becomes "***".
		return (ticket != null && ticket.length() >= 5) ? "***" + ticket.substring(ticket.length() - 5) : "***";
	}

}

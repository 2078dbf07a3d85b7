/*
 * Selects and routes the announcement pages shown during sign-in and OAuth. Enabled announcements
 * are loaded in priority order into a static cache split three ways: sign-in lists keyed by type,
 * a single OAuth list, and a lookup by name. init fills the cache on first use and again after
 * clearCache resets the flag. The pre-sign-in, post-sign-in and OAuth flows walk these lists in
 * order and ask each announcement's handler object whether the user needs it. Where the type
 * requires it, they also consult the user's stored status and period, then return the first
 * announcement URL and save enough context to resume the original flow. The "next" helpers record
 * the user's choice and return either the next announcement or the final return URL.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.AppResourceProto.App.AppAnnouncement;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.AnnouncementSkipType;
import com.zoho.accounts.internal.util.AccountsInternalConst.AppAnnouncementStatus;
import com.zoho.accounts.internal.util.AccountsInternalConst.AppAnnouncementType;
import com.zoho.accounts.internal.util.AccountsInternalConst.SupportAnnouncement;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class Announcement {
	 private static final Logger LOGGER = Logger.getLogger(Announcement.class.getName());
    
	/**
	 * Enabled sign-in announcements grouped by the string form of their type, each list in
	 * ascending priority order; null until a load succeeds.
	 */
	private static HashMap<String,ArrayList<AppAnnouncement>> appAnnouncementTypesMap = null;
	/**
	 * Holds a single entry, under the OAUTH type string, for announcements that only the OAuth
	 * flow shows.
	 */
	private static HashMap<String,ArrayList<AppAnnouncement>> oAuthAppAnnouncement = null;
	/**
	 * Name lookup over every sign-in and OAuth announcement accepted by init.
	 */
	private static HashMap<String,AppAnnouncement> announcementsMap = null;
	/**
	 * Handler instances cached per announcement id by getAnnouncementObject; clearCache does not
	 * empty this map, so handlers survive a reload.
	 */
	private static HashMap<String , AnnouncementInterface> appAnnouncementObjects = new HashMap<String, AnnouncementInterface>(4);
	/**
	 * Set after every load attempt, even one that threw, so a failed load is not retried until
	 * clearCache.
	 */
	private static boolean isInited = false;
	
	
	/**
	 * Builds all three maps as locals and assigns them only after the loop, so readers see either
	 * the old maps or the complete new ones. Synchronized, with the flag checked again inside, so
	 * concurrent first callers load only once.
	 */
	private static synchronized void init()
	{  
		if(!isInited)
		{
			try 
			{
				AppResource.AppAnnouncementURI uri = AppResource.getAppAnnouncementURI("_@DOUBLE_SLASH@");
		    	// Ascending priority here gives every list built below, and so the display order,
		    	// its sequence.
		    	uri.getQueryString().setOrderBy(AppResource.RESOURCE.APPANNOUNCEMENT.PRIORITY.column(), true);
		    	
		    	AppResourceProto.App.AppAnnouncement[] announcements = uri.GETS();
		    	// A null result leaves whatever maps were there before.
		    	if(announcements != null)
		    	{
		    		HashMap<String,AppAnnouncement> tamap = new HashMap<String, AppAnnouncement>(announcements.length);
		    		HashMap<String,ArrayList<AppAnnouncement>> typemap = new HashMap<String, ArrayList<AppAnnouncement>>(announcements.length);
		    		HashMap<String,ArrayList<AppAnnouncement>> oauthmap = new HashMap<String, ArrayList<AppAnnouncement>>(announcements.length);
		    		for ( AppResourceProto.App.AppAnnouncement appAnnouncement : announcements) {
		    			if(appAnnouncement.getIsEnabled())
		    			{
		    				// The support type decides the audience; the sign-in check runs first
		    				// and the OAuth check only when it fails, so no announcement lands in
		    				// both maps.
		    				AppAnnouncementType support_type = getSupportAnnouncementType(appAnnouncement);
		    				if(isSigninAnnouncementEnabled(support_type, appAnnouncement)){
		    					AppAnnouncementType type = getAnnouncementType(appAnnouncement);
		    					// An announcement whose type cannot be resolved is still reachable
		    					// by name but never appears in a type list.
		    					if(type != null)
		    					{
		    						ArrayList<AppAnnouncement> list = typemap.get(type.toString());
		    						if(list == null)
		    						{
		    							list = new ArrayList<AppAnnouncement>();
		        						typemap.put(type.toString(), list);	
		    						}
	    							list.add(appAnnouncement);
		    					}
		    					tamap.put(appAnnouncement.getName(), appAnnouncement);
		    				} else if(isOAuthAnnouncementEnabled(support_type,appAnnouncement)) {
		    					// All OAuth announcements share one list whatever their display
		    					// type, which is why getAppAnnouncementList looks them up under
		    					// the OAUTH key.
		    					String announcementType = AppAnnouncementType.OAUTH.toString();
		    					ArrayList<AppAnnouncement> list = oauthmap.get(announcementType);
	    						if(list == null)
	    						{
	    							list = new ArrayList<AppAnnouncement>();
	    							oauthmap.put(announcementType, list);
	    						}
	    						list.add(appAnnouncement);
	    						tamap.put(appAnnouncement.getName(), appAnnouncement);
		    				}
		    			}
		    		}
		    		
		    		oAuthAppAnnouncement = oauthmap;
		    		appAnnouncementTypesMap = typemap;
		    		announcementsMap = tamap;
		    	}
			} catch (ResourceException ex) {
				LOGGER.log(Level.WARNING, "@@@ANNOUNCEMENT: Exception at initialization: ", ex);
			}
			
			isInited = true;
		}
	}
	
	/**
	 * Returns the shared cached list itself, in priority order, or null when announcements are
	 * disabled, the load failed or nothing matches; callers must not modify it. For the OAUTH
	 * support kind only the OAUTH type finds anything, because that is the only key in the OAuth
	 * map.
	 */
	public static List<AppAnnouncement> getAppAnnouncementList(AppAnnouncementType type, SupportAnnouncement stype)
	{
		// Unsynchronized fast check; init checks again under its lock.
		if(!isInited)
		{
			init();
		}
		
		if(isAnnouncementEnabled())
		{
			if(oAuthAppAnnouncement !=  null && SupportAnnouncement.OAUTH == stype)
			{
				return oAuthAppAnnouncement.get(type.toString());
			} else if(appAnnouncementTypesMap !=  null && SupportAnnouncement.OAUTH != stype) {
				return appAnnouncementTypesMap.get(type.toString());
			}
		}
		
		return null;
	}
	
	/**
	 * Finds an announcement of either audience by exact name; a blank name, a failed load or the
	 * feature being disabled gives null.
	 */
	public static AppResourceProto.App.AppAnnouncement getAppAnnouncement(String announcementName)
	{
		if(!isInited)
		{
			init();
		}
		
		if(Util.isValid(announcementName) && announcementsMap != null && isAnnouncementEnabled())
		{
			return announcementsMap.get(announcementName);
		}
		return null;
	}
	
	/**
	 * Walks the post-announcement types in the order postAnnouncementsInOrder gives and returns
	 * the URL of the first announcement the user must see, or null. The org's disabled list can
	 * suppress any of them except EVERY_TIME_MANDATORY ones.
	 */
	public static String runPostAnnouncement(HttpServletRequest req, HttpServletResponse res, User user )
	{
		AppAnnouncementType[] types = AppAnnouncementType.postAnnouncementsInOrder();
		List<String> disabledAnnouncementsList = null;

        // A failure reading the org policy is logged and treated as no exclusions, so
        // announcements still show.
        try {
                OrgPolicy orgPolicy = IAMProxy._getIAMInstance().getOrgAPI(IAMUtil.getCurrentPortalZAID()).getOrgPolicy(user.getZOID());
                if(orgPolicy != null )
                {
                        String disabledAnnouncements = (String) orgPolicy.getCustomPolicy(OrgPolicy.Policy.DISABLED_ANNOUNCEMENTS_LIST.getName());
                        if(IAMUtil.isValid(disabledAnnouncements))
                        {
                                // The policy value is a comma-separated list of names matched
                                // exactly, e.g. "a,b" excludes a and b; a space after a comma
                                // becomes part of the next name.
                                disabledAnnouncementsList = Arrays.asList(disabledAnnouncements.split(","));
                        }
                }
        } catch (Exception e) {
        	LOGGER.log(Level.WARNING, "@@@ANNOUNCEMENT: Exception while loading org specific announcement exclusion list ", e);
        }
        
		for ( AppAnnouncementType type : types) {
			
			List<AppAnnouncement> list = getAppAnnouncementList(type, SupportAnnouncement.SIGNIN);
			if(list != null && ! list.isEmpty())
			{
				 for (AppResourceProto.App.AppAnnouncement appAnnouncement : list) {
					 if(type != AppAnnouncementType.EVERY_TIME_MANDATORY && disabledAnnouncementsList != null && disabledAnnouncementsList.contains(appAnnouncement.getName())){
						 continue;
					 }        
		
					 final String returnurl =  checkAnnouncementRequired(req, user, appAnnouncement);
					      
					 	if (IAMUtil.isValid(returnurl)) {
					      return returnurl;
					  	}
				 }
			}
		}
		
		return null;
	}

	/**
	 * Returns the first pre-announcement URL the user needs, or null; unlike runPreAnnouncement it
	 * saves no resume context, so its callers rely on context already stored.
	 */
	public static String showPreAnnouncement(HttpServletRequest req, HttpServletResponse res, User user)
	{
		String returnUrl = null;
			
		final List<AppAnnouncement> list = getAppAnnouncementList(AppAnnouncementType.PREANNOUNCEMENT,SupportAnnouncement.SIGNIN);
		if(list != null && ! list.isEmpty()){
			for( AppResourceProto.App.AppAnnouncement appAnnouncement : list){
				 returnUrl = checkAnnouncementRequired(req, user, appAnnouncement);
				 if (IAMUtil.isValid(returnUrl)) {
					 break;
				  }
			 }
		}
		    
		  return returnUrl;
	}
	
	/**
	 * Finds the first OAuth announcement the user needs and saves the OAuth request context as
	 * token-pair details under the "announcement" key so the flow can resume; when none is needed,
	 * any saved details are deleted. Any exception is logged and yields null.
	 */
	public static String runOAuthAnnouncement(HttpServletRequest req, HttpServletResponse res, User user )
	{
		 try {
			 final List<AppAnnouncement> lists = getAppAnnouncementList(AppAnnouncementType.OAUTH,SupportAnnouncement.OAUTH);
			 	if(lists != null && ! lists.isEmpty() ){
			 		// Read once before the loop; this also caches the details in a request
			 		// attribute, which deleteOAuthAnnouncementDetails later depends on.
			 		final JSONObject tempToken = getOAuthAnnouncementDetails(req, user);
			 		for( AppResourceProto.App.AppAnnouncement appAnnouncement : lists){
			 			final String returnurl = checkAnnouncementRequired(req, user, appAnnouncement);
			 			if (IAMUtil.isValid(returnurl)) {
			 				// With no saved context, a new record is built from the zuid,
			 				// client_id if present, any announcement request data and the full
			 				// current URL to return to. With existing context, the record is
			 				// rewritten only when the request carries announcement data.
			 				if(tempToken == null) 
			 				{
				        		JSONObject json = new JSONObject();
				        	
				        		json.put("zuid", user.getZuid());

				        		if(req.getParameter("client_id") != null)
				        		{
				        			json.put("client_id", req.getParameter("client_id"));
				        		}
				        		
				        		json = addAnnouncementData(req, json);
				        		json.put("url",getCurrentFullURL(req));
				        		addOrUpdateOAuthAnnouncementDetails(req, user,json.toString());
			 				} else if (req.getAttribute("announcement") != null) {
			 					addOrUpdateOAuthAnnouncementDetails(req, user, addAnnouncementData(req, tempToken).toString());
			 				}
			 					
			 				// The token parameter is carried over URL-encoded after a "?", since
			 				// the URL from getAnnouncementURL has no query string.
			 				return req.getParameter("token") != null ? returnurl + "?token=" + Util.encode(req.getParameter("token")) : returnurl;
			 			}
			 		}
			 		// Reached only when no announcement applied; the delete takes effect only if
			 		// details were loaded into the request attribute above.
			 		deleteOAuthAnnouncementDetails(req, user);
			 	}
		 } catch (Exception e) {
				LOGGER.log(Level.WARNING, "@@@@ANNOUNCEMENT: Exception at showing OAuthannouncement ", e);
		}
		 return null;
	}
	
	/**
	 * Copies each top-level key of the JSON in the "announcement" request attribute into obj.
	 * Every value must itself be a JSON object, or getJSONObject throws. Returns the same obj,
	 * modified.
	 */
	public static JSONObject addAnnouncementData(HttpServletRequest req, JSONObject obj){
		String announcement = req.getAttribute("announcement") != null ? req.getAttribute("announcement").toString() : null;
		if(announcement != null){
			JSONObject annData = new JSONObject(announcement);
			Iterator<String> keys = annData.keys();
			while(keys.hasNext()){
				String key = keys.next();
				obj.put(key,annData.getJSONObject(key));
			}
		}
		return obj;
	}
	
	 /**
	  * Rebuilds the URL the client requested, e.g. the request URL followed by ?a=1 when a query
	  * string exists.
	  */
	 public static String getCurrentFullURL(HttpServletRequest request) {

	        StringBuilder requestURL = new StringBuilder(request.getRequestURL().toString());

	        String queryString = request.getQueryString();

	        if (queryString == null) {
	                return requestURL.toString();
	        } else {
	                return requestURL.append('?').append(queryString).toString();
	        }
	 }
	 
	/**
	 * Sign-in-time variant: on the first pre-announcement needed, it saves the zuid, the sign-in
	 * params and the current _iamtt value as prevToken into a new temp token cookie, then returns
	 * the URL. The params come from the argument, or are parsed from the request when it is null.
	 * getNextPreAnnouncementUrl later restores prevToken and the params.
	 */
	public static String runPreAnnouncement(User user, SignInParams params,HttpServletRequest req,IAMResponse iamResponse)
	{
		
		String returnUrl = null;
			
		final List<AppAnnouncement> list = getAppAnnouncementList(AppAnnouncementType.PREANNOUNCEMENT,SupportAnnouncement.SIGNIN);
		
		try{
			 if(list != null && ! list.isEmpty()){
				 for( AppResourceProto.App.AppAnnouncement appAnnouncement : list){
					 returnUrl = checkAnnouncementRequired(req, user, appAnnouncement);
					 if (returnUrl != null) {
						JSONObject json = new JSONObject();
						json.put("zuid", user.getZuid());
						json.put("params",params != null ? params.toJson() : new SignInParams(req).toJson());
						// The cookie value being replaced is kept so it can be put back once the
						// announcements are done.
						String prevToken = IAMUtil.getCookie(req, "_iamtt");
						json.put("prevToken", prevToken);
						setPreAnnouncementCookie(req, iamResponse, user, json.toString());
						return returnUrl;
						}
				 }
			 }
		 }catch( Exception e){
			 LOGGER.log(Level.WARNING, "@@@@ANNOUNCEMENT: Exception at showing preannouncement ", e);
		 }
		 return null;
	}
	
	/**
	 * Stores details under a temp token of type pa on one of two paths. It then sets that token as
	 * the secure, HTTP-only _iamtt cookie.
	 */
	public static void setPreAnnouncementCookie(HttpServletRequest request,IAMResponse iamResponse,User user,String details) throws Exception{
		String tempTicket = null;
		
		if(isPreAnnouncementRedisEnabled()){
			// This call receives the validity multiplied by 1000, e.g. 300 becomes 300000, while
			// the other path and the cookie max age get the raw value.
			tempTicket = CSPersistenceAPIImpl.generateRedisTempToken(AccountsConstants.TokenType.pa.name(), details, Util.getTempTokenValidity() * 1000);
		}
		else{
			tempTicket =  CSPersistenceAPIImpl.generateTempToken(request,user,details,true,Util.getTempTokenValidity(),AccountsConstants.TokenType.pa.name());
		}

		IAMCookie paCookie = new IAMCookie("_iamtt",tempTicket);
		paCookie.setMaxAge(Util.getTempTokenValidity());
		paCookie.setSecure(true);
		paCookie.setHttpOnly(true);
		paCookie.setCookiePriority(IAMCookie.CookiePriority.HIGH);
		iamResponse.setCookie(paCookie);
	}
	
	/**
	 * Blank details are ignored. Writes to the store and mirrors the value into the request
	 * attribute, so later reads in the same request skip the store.
	 */
	public static void addOrUpdateOAuthAnnouncementDetails(HttpServletRequest request,User user,String details) throws Exception 
	{
		if(IAMUtil.isValid(details)){
	    	CSPersistenceAPIImpl.upsertTokenPairDetails("announcement", user, details);
	    	request.setAttribute("tokenPairDetails", details);
    	}
	}
	 
	/**
	 * Prefers the per-request attribute; otherwise loads from the store and caches the result in
	 * the attribute. Returns null when neither has details; unparsable JSON throws.
	 */
	public static JSONObject getOAuthAnnouncementDetails(HttpServletRequest request,User user) throws Exception 
	{
		if(request.getAttribute("tokenPairDetails") != null){
	    	return new JSONObject(request.getAttribute("tokenPairDetails").toString());
		}
		else {
	    	String tokenPairDetails =  CSPersistenceAPIImpl.getTokenPairDetails("announcement", user);
	    	if(tokenPairDetails != null){
	    		request.setAttribute("tokenPairDetails", tokenPairDetails);
	    		return new JSONObject(tokenPairDetails);
	 		}
		}
	 return null;
	}
	 
	/**
	 * Deletes stored details only when they were read or written during this request, since the
	 * attribute is the only thing checked.
	 */
	public static void deleteOAuthAnnouncementDetails(HttpServletRequest request,User user ) throws Exception 
    {
		if(request.getAttribute("tokenPairDetails") != null){
	    	CSPersistenceAPIImpl.deleteTokenPairDetails("announcement", user);
	    	request.removeAttribute("tokenPairDetails");
		}
	}	
	
	public static String checkAnnouncementRequired(HttpServletRequest req, User user, AppAnnouncement appAnnouncement)
	{
		return checkAnnouncementRequired(req, user, appAnnouncement, null);
	}
	
	/**
	 * A ResourceException from the status lookup is logged and treated as no announcement, so
	 * sign-in continues. When params are given, servicename, serviceurl and IAM_CID are appended
	 * to the URL.
	 */
	public static String checkAnnouncementRequired(HttpServletRequest req, User user, AppAnnouncement appAnnouncement, SignInParams params)
	{
		try {
			if (appAnnouncement != null) {
				final String url = checkAnnouncement(req, user, appAnnouncement);
				return params != null ? getAnnounceUrlWithParams(url, req, user, params) : url;
			}
		} catch (ResourceException re) {
			LOGGER.log(Level.SEVERE,"@@@@ANNOUNCEMENT: Exception while checking announcements",re);
		}
		
		return null;
	}
	
	/**
	 * Decides whether to show one announcement and returns its URL or null. EVERY_TIME_MANDATORY
	 * and PREANNOUNCEMENT show whenever the handler says so. Other types consult the user's stored
	 * status and period, and record VISITED when they show.
	 */
	public static String checkAnnouncement(HttpServletRequest req, User user, AppAnnouncement appAnnouncement) throws ResourceException
	{
		
		if(isSkipAnnouncement(req, appAnnouncement))
			return null;
		
		// A null handler, from a class that failed to load, means the announcement is never shown.
		final AnnouncementInterface obj = getAnnouncementObject(appAnnouncement);
		if (obj != null && obj.isAnnouncementRequired(req, user, appAnnouncement)) {
			final AppAnnouncementType annType = Announcement.getAnnouncementType(appAnnouncement);
			if(AppAnnouncementType.EVERY_TIME_MANDATORY != annType && AppAnnouncementType.PREANNOUNCEMENT != annType )
			{
				final SystemResourceProto.UserAnnouncementStatus status = Util.USERAPI.getUserAnnouncementStatus(user.getZUID(), appAnnouncement.getAnnouncementId());

				if (status != null) {
					// A ONETIMEANNOUNCEMENT is shown again only while the user's status is
					// REMINDMELATER.
					if (AppAnnouncementType.ONETIMEANNOUNCEMENT == annType && AppAnnouncementStatus.REMINDMELATER.getType() != status.getStatus()) {
						return null;
					} 
					final long lastVisitedTimeInMillis = status.getVisitedTime();
					// Whole days since the last recorded visit, truncated, e.g. 36 hours gives 1.
					final int periodOfTimeInDays = (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - lastVisitedTimeInMillis);

					// A MANDATORY announcement postponed with REMINDMELATER reappears after the
					// configured number of days, 14 by default. Its URL is returned without
					// touching the status record.
					if (AppAnnouncementType.MANDATORY == annType  && AppAnnouncementStatus.REMINDMELATER.getType() == status.getStatus() && periodOfTimeInDays >= IAMUtil.getInt(AccountsConfiguration.getConfiguration("remindme.later.period.in.days", "14"))) {
						return getAnnouncementURL(req, appAnnouncement);
					} else if (appAnnouncement.getPeriodOfDays() >= periodOfTimeInDays) {
						return null;
					} else {
						updateAnnouncmentStatus(user,AppAnnouncementStatus.VISITED,appAnnouncement,status.getArid());
					}
				} else {
					// No status yet means a first showing, so VISITED is recorded with no existing
					// record id.
					updateAnnouncmentStatus(user,AppAnnouncementStatus.VISITED,appAnnouncement);
				}
			}

			return getAnnouncementURL(req, appAnnouncement);
		}

		return null;
	}

	/**
	 * Pre-announcements and all other types use different base paths. The /accounts prefix is
	 * added only when the new announcement flag is off, giving server URL, optional prefix, base
	 * path, then "/" and the name.
	 */
	private static String getAnnouncementURL(HttpServletRequest req, AppAnnouncement appAnnouncement) {

		String announcementBaseUri = AppAnnouncementType.PREANNOUNCEMENT == getAnnouncementType(appAnnouncement) ?
				Util.AccountsUIURLs.PREANNOUNCEMENT.getURI(): Util.AccountsUIURLs.POSTANNOUNCEMENT.getURI();
		
		if(Announcement.isNewAnnouncementEnabled()){
			return new StringBuilder(Util.getServerUrl(req)).append(announcementBaseUri).append("/").append(appAnnouncement.getName()).toString();
		}
		
		return new StringBuilder(Util.getServerUrl(req)).append("/accounts").append(announcementBaseUri).append("/").append(appAnnouncement.getName()).toString();
	}

	/**
	 * Used when no status record exists yet; passes record id 0 and updateImmediate false.
	 */
	public static void updateAnnouncmentStatus(User user,AppAnnouncementStatus status, AppAnnouncement appAnnouncement) 
	{
		Announcement.updateAnnouncmentStatus(user, status, appAnnouncement, 0L);
	}

	public static void updateAnnouncmentStatus(User user,AppAnnouncementStatus status, AppAnnouncement appAnnouncement, long arid) 
	{
		Announcement.updateAnnouncmentStatus(user, status, appAnnouncement, arid, false);
	}

	/**
	 * A null user or announcement is ignored; otherwise the status type code is passed along with
	 * the current time.
	 */
	public static void updateAnnouncmentStatus(User user,AppAnnouncementStatus status, AppAnnouncement appAnnouncement, long arid, boolean updateImmediate) 
	{
		if (user != null && appAnnouncement != null) {
			AnnouncementAuditQue.updateUserAnnouncementStatus(user.getZUID(), appAnnouncement.getAnnouncementId(),
					status.getType(), System.currentTimeMillis(), arid, updateImmediate);
		}
	}
	
	/**
	 * Chooses where sign-in continues after announcements. An existing session's redirect wins if
	 * one resolves. For a client portal, the service URL is used after trusted-domain validation,
	 * the app URL when none is given, or an error page carrying the error code on OAuthException.
	 * Otherwise the trusted-domain-checked redirect for the user is used.
	 */
	public static String getReturnUrl(HttpServletRequest request,User user,SignInParams params) {
		if (IAMUtil.isValid(IAMUtil.getCurrentTicket())) {
		
		try {
			String redirectUrl = SigninUtil.getRedirectUrlForExistSession(IAMUtil.getCurrentUser(), params, request,null);
			if(IAMUtil.isValid(redirectUrl))
			{
				return redirectUrl;
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while getting redirecturl for existing session ", e);
		}
		}
		
		if(DataHandler.getInstance().isClientPortal())
		{
			if(!IAMUtil.isValid(params.getServiceUrl()))
			{
				return com.zoho.accounts.internal.util.Util.getAppURL(params.getServiceName(), null);
			}
			
            try {
				ClientPortalUtil.validatePortalTrustedDomain(request, ClientPortalUtil.getCurrentZAID(), params.getServiceName(),params.getServiceUrl());
				return params.getServiceUrl();
			}
            catch (Exception e) {
            	
            	if(e instanceof OAuthException) {
            		return new StringBuilder(Util.AccountsUIURLs.CLIENTPORTAL_ERROR.getURI()).append("?error=").append(((OAuthException)e).getErrorCode().name()).toString();
            	}
			}
		}
		
		return Util.getRedirectURLWithTrustedDomainCheck(IAMUtil.getLong(user.getZuid()),request,params.getServiceName(),params.getServiceUrl());
	}

	/**
	 * Only makes the next caller reload from the store; the current maps stay in use until that
	 * reload finishes.
	 */
	public static void clearCache() 
	{
		isInited = false;
	}
	
	/**
	 * The one-argument forms parse sign-in params from the request.
	 */
	public static String getSkipNextURL(HttpServletRequest request) 
	{
		return getSkipNextURL(request, new SignInParams(request));
	}
	
	public static String getVisitedNextURL(HttpServletRequest request) 
	{
		return getVisitedNextURL(request, new SignInParams(request));
	}
	
	public static String getRemindMeLaterURL(HttpServletRequest request) 
	{
		return getRemindMeLaterURL(request, new SignInParams(request));
	}
	
	/**
	 * Each variant forwards the status that the next handler records: SKIPPED, USED or
	 * REMINDMELATER respectively.
	 */
	public static String getSkipNextURL(HttpServletRequest request, SignInParams params) 
	{
		return getNextAnnouncementURL(request,AppAnnouncementStatus.SKIPPED,params);
	}
	
	public static String getVisitedNextURL(HttpServletRequest request, SignInParams params) 
	{
		return getNextAnnouncementURL(request,AppAnnouncementStatus.USED,params);
	}
	
	public static String getRemindMeLaterURL(HttpServletRequest request, SignInParams params) 
	{
		return getNextAnnouncementURL(request,AppAnnouncementStatus.REMINDMELATER,params);
	}
	
	/**
	 * Builds the current announcement path plus /next?status=code, keeps the prev list, then
	 * appends the sign-in params. The forward attribute is read first so that after a servlet
	 * forward the URL points at the originally requested announcement, not the internal target.
	 */
	private static String getNextAnnouncementURL(HttpServletRequest request, AppAnnouncementStatus announcementStatus, SignInParams params) {
		String uri = (String) request.getAttribute("javax.servlet.forward.request_uri");
		if(uri == null) {
			uri =  request.getRequestURI();
		}
		
		String announcementUrl = uri+"/next?status="+announcementStatus.getType();
		String prevIds = request.getParameter("prev");
		
		if(Util.isValid(prevIds)) {
			// prev is appended exactly as received, without re-encoding.
			announcementUrl +="&prev=" + prevIds;
		} 
		
		return getAnnounceUrlWithParams(announcementUrl,request,IAMUtil.getCurrentUser(), params);
	}

	/**
	 * servicename falls back to a fixed default when absent; serviceurl and IAM_CID are
	 * URL-encoded and added only when present.
	 */
	private static String getAnnounceUrlWithParams(String announcementUrl, HttpServletRequest request, User user, SignInParams params) {
		if(!IAMUtil.isValid(announcementUrl))
			return null;

		params = params != null ? params : new SignInParams(request);

		announcementUrl = IAMUtil.appendParam(announcementUrl, "servicename",  IAMUtil.isValid(params.getServiceName()) ? params.getServiceName() : "AaaServer");
		announcementUrl = IAMUtil.isValid(params.getServiceUrl()) ? IAMUtil.appendParam(announcementUrl, "serviceurl",  Util.encode(params.getServiceUrl())) : announcementUrl;
		return IAMUtil.isValid(params.getIAM_CID()) ? IAMUtil.appendParam(announcementUrl, "IAM_CID",  Util.encode(params.getIAM_CID())) : announcementUrl;
	}
    
    /**
     * Creates the handler lazily, with a double check around a lock on the id string. It uses the
     * configured class through its no-arg constructor, or the base AnnouncementInterface when no
     * class name is set. A failed instantiation stores nothing and returns null, so it is
     * attempted again on the next call.
     */
    public static AnnouncementInterface getAnnouncementObject(AppAnnouncement appAnnouncement) 
    {
    	if(!appAnnouncementObjects.containsKey(appAnnouncement.getAnnouncementId()))
		{
			synchronized (appAnnouncement.getAnnouncementId()) 
			{
				if(!appAnnouncementObjects.containsKey(appAnnouncement.getAnnouncementId()))
				{
					try 
					{ 
						AnnouncementInterface obj = null;
						if(appAnnouncement.hasClassName()){
							obj = (AnnouncementInterface) Class.forName(appAnnouncement.getClassName()).newInstance();
						} else {
							obj = new AnnouncementInterface();
						}

						appAnnouncementObjects.put(appAnnouncement.getAnnouncementId(), obj);
						return obj;
					} catch (Exception e) {
						LOGGER.log(Level.WARNING, "@@@@ANNOUNCEMENT: Exception at creating instance for announcement ", e);
					} 
					return null;
				}
			}
		}
		return appAnnouncementObjects.get(appAnnouncement.getAnnouncementId());
    }
    
	public static boolean isNewAnnouncementEnabled(){
		// Defaults to true when the setting is absent.
		return (boolean) AccountsConfiguration.getConfigurationTyped("enable.new.announcement", true);
	}

	/**
	 * Linear search by exact name over the cached pre-announcement list; null if there is no match
	 * or announcements are disabled.
	 */
	public static AppAnnouncement getPreAnnouncementByName(String anonname) {
		List<AppAnnouncement> list = getAppAnnouncementList(AppAnnouncementType.PREANNOUNCEMENT ,SupportAnnouncement.SIGNIN);
		AppAnnouncement appAnnouncement = null;
		if (list != null && !list.isEmpty()) {
			for (AppResourceProto.App.AppAnnouncement ans : list) {
				if(ans.getName().equals(anonname)) {
					appAnnouncement = ans;
					break;
				}
			}
		}
		return appAnnouncement;
	}

	/**
	 * Takes the last path segment after dropping /next, e.g. /x/pre/foo/next gives foo.
	 */
	public static String getAnnouncementNameFromRequest(HttpServletRequest request) {
		String requestUri = request.getRequestURI();
		
		if(requestUri.endsWith("/next")) {
			requestUri = requestUri.replace("/next", "");
		}
		
		return requestUri.substring(requestUri.lastIndexOf("/")+1);
	}
	
	/**
	 * Finishes a pre-announcement. It records VISITED immediately when status tracking applies and
	 * returns the next pre-announcement if there is one. Otherwise it discards the pa temp token,
	 * restores the cookie saved as prevToken or removes _iamtt, creates a session if the saved
	 * details say none exists, and returns the final redirect.
	 */
	public static String getNextPreAnnouncementUrl(HttpServletRequest request, HttpServletResponse response, AppAnnouncement appAnnouncement) throws Exception 
	{
		User user = IAMUtil.getCurrentUser();

		if(appAnnouncement != null && isAnnounceStatusReqd(appAnnouncement)) {
			updateAnnouncmentStatus(user, AppAnnouncementStatus.VISITED, appAnnouncement, 0L, true);
		}
		
		// The temp token is left in place while more pre-announcements remain, so the saved
		// context survives across pages.
		final String returnUrl = Announcement.showPreAnnouncement(request, response, user);
		if (IAMUtil.isValid(returnUrl)) {
			return returnUrl;
		}

		// The deletion path has to match the path setPreAnnouncementCookie used to store the
		// token.
		if(isPreAnnouncementRedisEnabled()){
			String token = IAMUtil.getCookie(request,"_iamtt");
	    	Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(),MemCacheConstants.getTempTokenKey(token,AccountsConstants.TokenType.pa.name()));
	    }
	    else{
		    CSPersistenceAPIImpl.deleteTempToken(Util.getTempAuthTokenFromThreadLocal().getToken());	
	    }
		
	    String prevToken = null;
	    JSONObject details = CSPersistenceAPIImpl.getTempTokenDetail(user);

	    if(IAMUtil.isValid((prevToken = details.optString("prevToken")))) {
	    	IAMUtil.addCookie(response, "_iamtt", prevToken, null,  Util.getTempTokenValidity(), true, true);
	    } else {
	    	IAMUtil.removeCookie(request, response, "_iamtt");
	    }

		// Uses the sign-in params saved by runPreAnnouncement when present, else parses them from
		// this request.
		SignInParams params = details.has("params") ? new SignInParams(details.optJSONObject("params")) : new SignInParams(request);

	    // generate session if not exists
	    if (!details.optBoolean("session_exists")) 
		{
	    	final IAMResponse iamResponse = new IAMResponse(response);
			// A redirect_uri from session generation takes priority over the normal return URL.
			JSONObject json = SigninUtil.handleTokenPairSessionGeneration(user, params,request,iamResponse,true);
			if(json != null && json.has("redirect_uri")){
				return json.optString("redirect_uri");
			}
		}

		return getReturnUrl(request,user,params); 
	}
	
	/**
	 * Finishes a post-announcement: records the status code from the status parameter when
	 * tracking applies. For EVERY_TIME_MANDATORY it chains to the next one not yet shown in this
	 * pass before falling back to the return URL.
	 */
	public static String getNextPostAnnouncementUrl(HttpServletRequest request, HttpServletResponse response, AppAnnouncement appAnnouncement, SignInParams params) throws Exception 
	{
		User user = IAMUtil.getCurrentUser();
		
		if(appAnnouncement != null) {
			
			if(isAnnounceStatusReqd(appAnnouncement)){	
				int status = IAMUtil.getInt(request.getParameter("status"));
				updateAnnouncmentStatus(user, AppAnnouncementStatus.getAppAnnouncementStatus(status), appAnnouncement);
			}
	
			if(AppAnnouncementType.EVERY_TIME_MANDATORY == getAnnouncementType(appAnnouncement)) {
				// prev holds the ids shown so far, with the current id added first. For example,
				// current 7 with prev=3,5 gives 7,3,5, and that joined list goes on the next URL
				// so none repeats.
				List<String> prevList = new ArrayList<String>(); 
				prevList.add(appAnnouncement.getAnnouncementId()); 
		
				List tList = Util.getStringAsList(request.getParameter("prev"), ",");
				if(tList != null){
					prevList.addAll(tList);
				}
		
				String returnUrl = null;
				final List<AppAnnouncement> announcementList = getAppAnnouncementList(AppAnnouncementType.EVERY_TIME_MANDATORY,SupportAnnouncement.SIGNIN);
				// Only EVERY_TIME_MANDATORY announcements are chained here; other post types are
				// not revisited from this handler.
				for (AppAnnouncement announcement :  announcementList)
				{
					if (!prevList.contains(announcement.getAnnouncementId())) {
						returnUrl = checkAnnouncementRequired(request, user, announcement, params);
						if(IAMUtil.isValid(returnUrl)) {
							return IAMUtil.appendParam(returnUrl, "prev", Util.getListAsString(prevList, ","));
						}
					}
				}
			}	
		}
		
		return getReturnUrl(request,user, params);
	}
    
    public static boolean isAnnouncementEnabled(){
        return DataHandler.getInstance().isAnnouncementEnabled();
    }

	public static boolean isPreAnnouncementRedisEnabled(){
		return isNewAnnouncementEnabled() && AccountsConfiguration.ENABLE_PREANNOUNCEMENT_REDIS.toBooleanValue();
	}

	public static AppAnnouncementType getAnnouncementType(AppAnnouncement appAnnouncement){
		// Values above PREANNOUNCEMENT's code are treated as bit sets, and the display type is the
		// first set bit at or after OPTIONAL's position. Smaller values are a plain type code.
		if(appAnnouncement.getAnnouncementType() > AppAnnouncementType.PREANNOUNCEMENT.getType()){
			final BitSet annbs = AccountsUtil.toBitSet(appAnnouncement.getAnnouncementType());
			return AppAnnouncementType.getAnnouncementType(annbs.nextSetBit(AppAnnouncementType.OPTIONAL.getType()));
		}
		return AppAnnouncementType.valueOf(appAnnouncement.getAnnouncementType());
	}

	/**
	 * Bit-set values need status tracking only when the UPDATE_ANN_STATUS bit is set. Plain
	 * PREANNOUNCEMENT and EVERY_TIME_MANDATORY types skip tracking except for two named
	 * announcements, and every other plain type tracks.
	 */
	public static boolean isAnnounceStatusReqd(AppAnnouncement appAnnouncement){
		if(appAnnouncement.getAnnouncementType() > AppAnnouncementType.PREANNOUNCEMENT.getType()){
			final BitSet annbs = AccountsUtil.toBitSet(appAnnouncement.getAnnouncementType());
			return annbs.nextSetBit(AppAnnouncementType.UPDATE_ANN_STATUS.getType()) == AppAnnouncementType.UPDATE_ANN_STATUS.getType();
		}
		AppAnnouncementType appAnnType = getAnnouncementType(appAnnouncement);
		if(AppAnnouncementType.PREANNOUNCEMENT == appAnnType || AppAnnouncementType.EVERY_TIME_MANDATORY == appAnnType){
			if("custom-tos-update".equalsIgnoreCase(appAnnouncement.getName()) || "tfa-recovery-update".equalsIgnoreCase(appAnnouncement.getName())){
				return true;
			}
			return false;
		}
		return true;
	}
	
	public static AppAnnouncementType getSupportAnnouncementType(AppAnnouncement appAnnouncement)
	{
		// The audience type is the first set bit from a fixed audience position onward.
		final BitSet annbs = AccountsUtil.toBitSet(appAnnouncement.getAnnouncementType());
		return AppAnnouncementType.getAnnounceSupportType(annbs.nextSetBit(AppAnnouncementType.ZOHO.getType()));
	}
	
	/**
	 * A bit-set announcement goes to sign-in unless it targets OAuth, the non-portal audience on a
	 * client portal, or PORTAL elsewhere. A plain-coded announcement goes to sign-in only outside
	 * client portals.
	 */
	private static boolean isSigninAnnouncementEnabled(AppAnnouncementType appAnnouncementtype, AppAnnouncement appAnnouncement){
		if (appAnnouncement.getAnnouncementType() > AppAnnouncementType.PREANNOUNCEMENT.getType()) {
			return (AppAnnouncementType.OAUTH != appAnnouncementtype)
					&& (!DataHandler.getInstance().isClientPortal() || AppAnnouncementType.ZOHO != appAnnouncementtype)
					&& (DataHandler.getInstance().isClientPortal() || AppAnnouncementType.PORTAL != appAnnouncementtype);
		}
		return !DataHandler.getInstance().isClientPortal();
	}
	private static boolean isOAuthAnnouncementEnabled(AppAnnouncementType appAnnouncementtype, AppAnnouncement appAnnouncement){
		// Only bit-set announcements can be OAuth ones.
		if (appAnnouncement.getAnnouncementType() > AppAnnouncementType.PREANNOUNCEMENT.getType()) {
			return (AppAnnouncementType.OAUTH == appAnnouncementtype);
		} 
		return false;
	}
	
	 /**
	  * Returns true only for non-pre announcements with one of two skip types. SKIP_ALL_MOBILE
	  * skips on a mobile user agent or any IAM_CID. SKIP_SSO_MOBILE skips when IAM_CID belongs to
	  * an SSO or mobile OAuth client. Lookup failures are logged and mean not skipped.
	  */
	 public static boolean isSkipAnnouncement(HttpServletRequest request, AppAnnouncement appAnnouncement)
	    {
	      try {
	    	  if(appAnnouncement == null ||  AppAnnouncementType.PREANNOUNCEMENT == Announcement.getAnnouncementType(appAnnouncement)){
	    		  return false;
	    	  }
	    	  
	    	  final int skipType = appAnnouncement.getAnnouncementSkipType();
	    	  if(AnnouncementSkipType.SKIP_ALL_MOBILE.getType() != skipType && AnnouncementSkipType.SKIP_SSO_MOBILE.getType() != skipType){
	    		  return false;
	    	  }
	    	  
	    	  String iamCid = request.getParameter("IAM_CID");
	    	  // IAM_CID comes from the parameter, falling back to the request attribute.
	    	  iamCid = !IAMUtil.isValid(iamCid)? String.valueOf(request.getAttribute("IAM_CID")) : iamCid;
	    	  
	    	  if(AnnouncementSkipType.SKIP_ALL_MOBILE.getType() == skipType){
	    		  if(Util.isMobileUserAgent(request) || IAMUtil.isValid(iamCid)){
	    			  return true;
	    		  }
	    		  return false;
	    	  } else if(AnnouncementSkipType.SKIP_SSO_MOBILE.getType() != skipType){
	    		  return false;
	    	  }
	    	  
	    	  final OAuthResourceProto.OAuthAppGroup.OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(iamCid), iamCid, false);
	    	  
	    	  if( client != null && (AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType() == client.getClientType() || 
	    			  AccountsInternalConst.OAuthConstants.OAuthClientType.MOBILE_APP.getType() == client.getClientType()))
	              {                
	                 return true;    
	              }
		} catch (Exception e) {
			  LOGGER.log(Level.WARNING, "@@@@ANNOUNCEMENT: Exception while fetching OneAuthClient", e);
		}
		return false;
	}
}

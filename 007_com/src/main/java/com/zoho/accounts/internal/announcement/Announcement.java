/*
 * Loads the enabled app announcements once into static lookup maps and decides, during sign-in and
 * OAuth requests, which announcement page a user must be sent to before continuing. The entry
 * points (runPreAnnouncement, runPostAnnouncement, runOAuthAnnouncement) fetch a type list through
 * getAppAnnouncementList. They test each entry with checkAnnouncementRequired, which applies the
 * skip rules, the per-announcement handler and the stored user status, then builds the URL. The
 * next-URL methods record the user's choice through updateAnnouncmentStatus and then either chain
 * to another announcement or compute the final return URL. Flow data is carried between requests
 * in cache entries, a temporary-token cookie and the request attribute "tokenPairDetails".
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.IAMCookie.CookiePriority;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.OrgPolicy.Policy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.internal.Util.AccountsUIURLs;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResource.AppAnnouncementURI;
import com.zoho.accounts.AppResourceProto.App.AppAnnouncement;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.SystemResourceProto.UserAnnouncementStatus;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst.AnnouncementSkipType;
import com.zoho.accounts.internal.util.AccountsInternalConst.AppAnnouncementGroup;
import com.zoho.accounts.internal.util.AccountsInternalConst.AppAnnouncementStatus;
import com.zoho.accounts.internal.util.AccountsInternalConst.AppAnnouncementType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AccountsInternalConst.SupportAnnouncement;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.CodecUtil;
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

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class Announcement {
	
	private static final Logger LOGGER = Logger.getLogger(Announcement.class.getName());
	
	/**
	 * Sign-in announcements grouped by the name of their ANNOUNCEMENT_TYPE, each list kept in the
	 * priority order of the load query. It stays null until a load returns data.
	 */
	private static HashMap<String,ArrayList<AppAnnouncement>> appAnnouncementTypesMap =  null;
	/**
	 * OAuth announcements, all stored under the single OAUTH key whatever their own
	 * ANNOUNCEMENT_TYPE bit is.
	 */
	private static HashMap<String,ArrayList<AppAnnouncement>> oAuthAppAnnouncement = null;
	/**
	 * Every loaded announcement, sign-in or OAuth, keyed by exact name; getAppAnnouncement and the
	 * grouping logic read it.
	 */
	private static HashMap<String,AppAnnouncement> announcementsMap = null;
	
	/**
	 * One handler instance per announcement id, created on first use by getAnnouncementObject.
	 * clearCache does not empty it, so a handler outlives reloads of the announcement maps.
	 */
	private static HashMap<String,AnnouncementInterface> appAnnouncementObjects = new HashMap<String,AnnouncementInterface>(4);
	
	/**
	 * Set after every init attempt, including one whose load threw, so a failed load is not
	 * retried until clearCache resets it.
	 */
	private static boolean isInited = false;
	
	/**
	 * Reads all announcements ordered by the PRIORITY column and keeps only enabled ones that pass
	 * the sign-in or OAuth support check; the sign-in check wins when both could apply. The three
	 * maps are filled as locals and assigned to the static fields only after the loop. If the
	 * query returns null, the fields keep whatever they held before, which after clearCache is the
	 * previous load.
	 */
	private static synchronized void init(){
	    if(!isInited){
	    	try {
	    		
	    		AppAnnouncementURI uri = AppResource.getAppAnnouncementURI("_@DOUBLE_SLASH@");
	    		// This ordering fixes the order of every list in the type maps, so callers that
	    		// stop at the first match honour priority.
	    		uri.getQueryString().setOrderBy(AppResource.RESOURCE.APPANNOUNCEMENT.PRIORITY.column(), true);
	    		AppAnnouncement[] announcements = uri.GETS();
	    		if(announcements != null){
	    			HashMap<String,AppAnnouncement> tamap = new HashMap<String,AppAnnouncement>(announcements.length);
				
	    			HashMap<String,ArrayList<AppAnnouncement>> typemap = new HashMap<String,ArrayList<AppAnnouncement>>(announcements.length);
	    			
	    			HashMap<String,ArrayList<AppAnnouncement>> oauthmap = new HashMap<>(announcements.length);
				
	    			for (AppAnnouncement appAnnouncement : announcements) 
	    			{
	    				// Disabled announcements are left out of all three maps, so lookups by
	    				// name also return null for them.
	    				if(appAnnouncement.getIsEnabled()){
		    				AppAnnouncementType support_type = getAppAnnouncementType(appAnnouncement, AppAnnouncementGroup.ANNOUNCEMENT_SUPPORT_TYPE);
		    				if(isSigninAnnouncementEnabled(support_type,appAnnouncement))
		    				{
		    					AppAnnouncementType type =  getAppAnnouncementType(appAnnouncement, AppAnnouncementGroup.ANNOUNCEMENT_TYPE);
		    					// An announcement with no ANNOUNCEMENT_TYPE bit still goes into
		    					// the name map, but into no type list, so the type-driven runners
		    					// never reach it.
		    					if(type!=null)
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
		    				}
		    				else if(isOAuthAnnouncementEnabled(support_type,appAnnouncement)) {
		    					// The key is always OAUTH, which is why getAppAnnouncementList can
		    					// find OAuth entries only when asked for that type.
		    					String announcementType =  AppAnnouncementType.OAUTH.toString();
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
	 * Names a parent announcement and the announcements whose status follows it. For example,
	 * remind-me-later on "tfa-banner" is also applied to "oneauth-banner" and "otp-failure" by
	 * handleAnnouncementGrouping.
	 */
	public enum AnnouncementGroup{
		
		TFA_BANNER("tfa-banner", "oneauth-banner", "otp-failure"),
		ONEAUTH_BANNER("oneauth-banner", "otp-failure"),
		OTP_FAILURE("otp-failure", "oneauth-banner");
		
		private String parentAnnName;
		private List<String> childGroupAnnNameList;
		
		AnnouncementGroup(String parentAnnName,String... childAnnNames){
			this.parentAnnName = parentAnnName;
			// Arrays.asList gives a fixed-size list backed by the varargs array, so callers cannot
			// add or remove names.
			this.childGroupAnnNameList = Arrays.asList(childAnnNames);
		}
		
		public String getParentAnnName() {
			return parentAnnName;
		}
		
		public List<String> getChildGroupAnnNameList() {
			return childGroupAnnNameList;
		}
		
		/**
		 * Matches the parent name ignoring case and returns null when no constant matches. keyAnn
		 * must be non-null, because equalsIgnoreCase is called on it.
		 */
		public static AnnouncementGroup getAnnouncementGroup(String keyAnn) {
			for (AnnouncementGroup announcementGroups : AnnouncementGroup.values()) {
				if(keyAnn.equalsIgnoreCase(announcementGroups.getParentAnnName())) {
					return announcementGroups;
				}
			}
			return null;
		}
	};
	
	/**
	 * Triggers the lazy load, then returns the shared list for the type, not a copy. It returns
	 * null when announcements are switched off, the maps were never loaded or the type has no
	 * entries. Any support type other than OAUTH reads the sign-in map.
	 */
	public static List<AppAnnouncement> getAppAnnouncementList(AppAnnouncementType type,SupportAnnouncement stype){
		if(!isInited){
			init();
		}	
		if(isAnnouncementEnabled()){
			if(oAuthAppAnnouncement!=null && SupportAnnouncement.OAUTH==stype) {
				return oAuthAppAnnouncement.get(type.toString());
			}
			else if(appAnnouncementTypesMap!=null && SupportAnnouncement.OAUTH!=stype){
				return appAnnouncementTypesMap.get(type.toString());
			}
		}
		return null;
	}
	
	/**
	 * Exact-name lookup that returns null for an invalid name, when announcements are switched off
	 * or when the announcement was not loaded.
	 */
	public static AppAnnouncement getAppAnnouncement(String announcementName){
		if(!isInited){
			init();
		}
		if(Util.isValid(announcementName)){
			if(announcementsMap!=null && isAnnouncementEnabled()){
				return announcementsMap.get(announcementName);
			}
		}
		return null;
	}
	
	/**
	 * Runs after sign-in: it walks the post-announcement types in postAnnouncementsInOrder order
	 * and returns the URL of the first announcement that is required, or null. Before returning
	 * that URL it caches the sign-in params for 15 minutes under a key built from the zuid and the
	 * SHA-512 hex of the token. getPostAnnouncementParamDetails later reads that entry and
	 * removePostAnnouncementCacheKey deletes it.
	 */
	public static String runPostAnnouncement(HttpServletRequest req, HttpServletResponse res,User user, SignInParams params,String token){
		AppAnnouncementType types[] = AppAnnouncementType.postAnnouncementsInOrder();
		List<String> disabledAnnouncementsList = null;
		try {
			
			// A failure to load the org policy is only logged, leaving the exclusion list null so
			// that no announcement is excluded.
			OrgPolicy orgPolicy = IAMProxy._getIAMInstance().getOrgAPI(IAMUtil.getCurrentPortalZAID()).getOrgPolicy(user.getZOID());
			if(orgPolicy != null) {
				String disabledAnnouncements = (String) orgPolicy.getCustomPolicy(Policy.DISABLED_ANNOUNCEMENTS_LIST.getName());
				if(IAMUtil.isValid(disabledAnnouncements)) {
					// The policy value is split on commas without trimming, so each name must
					// match an announcement name exactly; "a, b" yields " b".
					disabledAnnouncementsList = Arrays.asList(disabledAnnouncements.split(","));
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"@@@ANNOUNCEMENT: Exception while loading org specific announcement exclusion list ",e);
		}
		
		for (int i = 0; i < types.length; i++) {
			AppAnnouncementType type = types[i];
			List<AppAnnouncement> list = Announcement.getAppAnnouncementList(type,SupportAnnouncement.SIGNIN);
			if(list!=null && !list.isEmpty()){
				for (AppAnnouncement appAnnouncement : list) {
					//org-disabled announcements are skipped unless they are every-time mandatory
					if(type!= AppAnnouncementType.EVERY_TIME_MANDATORY) {
						if(disabledAnnouncementsList != null && disabledAnnouncementsList.contains(appAnnouncement.getName())) {
							continue;
						}
					}
					String returnurl = checkAnnouncementRequired(req, user, appAnnouncement, params);
					if(IAMUtil.isValid(returnurl)){
						//ANNOUNCEMENT - insert data upon first required announcement
						try {
							// 15*60*1000L is 900000 ms. A failure here is logged and the redirect
							// URL is still returned, so the next page may find no cached params.
							Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.getOptionalPool(), MemCacheConstants.getPostAnnoucementParamDetailsKey(user.getZuid(), CodecUtil.sha512Hex(token)), new JSONObject().put("params", params.toJson()).toString(), 15*60*1000L);
						} catch (Exception e) {
							LOGGER.log(Level.WARNING,"@@@@ANNOUNCEMENT: Exception at adding params cache",e);
						}
						return returnurl;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the first preannouncement URL without touching cookies or temporary tokens, which
	 * lets getNextPreAnnouncementUrl chain to the next preannouncement under the current cookie.
	 * When none is required, it returns the last value checked, which is null or a string that
	 * failed isValid.
	 */
	public static String showPreAnnouncement(HttpServletRequest req, HttpServletResponse res,User user, SignInParams params){
		String returnUrl = null;
		List<AppAnnouncement> list = Announcement.getAppAnnouncementList(AppAnnouncementType.PREANNOUNCEMENT,SupportAnnouncement.SIGNIN);
		if(list!=null && !list.isEmpty()){
			for (AppAnnouncement appAnnouncement : list) {
				returnUrl = checkAnnouncementRequired(req, user, appAnnouncement, params);
				if(IAMUtil.isValid(returnUrl)){
					return returnUrl;
				}
			}
		}
		return returnUrl;
	}
	
	/**
	 * Picks the first required OAuth announcement. If no details are stored yet, it saves zuid,
	 * client_id, the request's announcement data and the current full URL, so the flow can come
	 * back to this request afterwards. If details exist and the request carries announcement data,
	 * it merges that data in. When nothing is required it deletes the stored details. Any
	 * exception is logged and null is returned, so the OAuth request goes on without an
	 * announcement.
	 */
	public static String runOAuthAnnouncement(HttpServletRequest req, HttpServletResponse res,User user) {
		try {
			List<AppAnnouncement> lists = Announcement.getAppAnnouncementList(AppAnnouncementType.OAUTH,SupportAnnouncement.OAUTH);
			if(lists!=null && !lists.isEmpty()) {
				// Loaded once before the loop; this also caches the details in the request
				// attribute, which deleteOAuthAnnouncementDetails later relies on.
				JSONObject tempToken = getOAuthAnnouncementDetails(req, user);
				for (AppAnnouncement ap : lists) {
					String returnurl = Announcement.checkAnnouncementRequired(req, user, ap);
					if(IAMUtil.isValid(returnurl)){
						
						if(tempToken == null) {
							JSONObject json = new JSONObject();
							json.put("zuid", user.getZuid());
							if(req.getParameter("client_id") != null) {
								json.put("client_id", req.getParameter("client_id"));
							}
							json = addAnnouncementData(req, json);
							json.put("url", getCurrentFullURL(req));
							addOrUpdateOAuthAnnouncementDetails(req, user, json.toString());
							
						}else if(req.getAttribute("announcement") !=null) {
					         addOrUpdateOAuthAnnouncementDetails(req, user, (addAnnouncementData(req, tempToken)).toString());
				        }
						
						// The incoming token parameter is URL-encoded again and appended after a
						// '?' to the announcement URL.
						returnurl = req.getParameter("token") != null ? (returnurl + "?token=" + Util.encode(req.getParameter("token"))) : returnurl;
						return returnurl;
					}
				}
				//no announcement required, delete the stored details
				deleteOAuthAnnouncementDetails(req, user);
			}
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"@@@@ANNOUNCEMENT: Exception at showing OAuthannouncement ",e);

		}
		return null;
	}
	
	
	/**
	 * Parses the request attribute "announcement" as a JSON object and copies each top-level entry
	 * into obj, overwriting same-named keys. It returns the same obj it was given. Every value
	 * must itself be a JSON object, because getJSONObject throws otherwise. For example, an
	 * attribute of {"x":{"a":1}} adds key "x" to obj.
	 */
	public static JSONObject addAnnouncementData(HttpServletRequest req, JSONObject obj) {
         String announcement = req.getAttribute("announcement") != null ? req.getAttribute("announcement").toString() : null;
         if(announcement != null) {
        	 JSONObject annData = new JSONObject(announcement);
 			Iterator<String> keys = annData.keys();
 			while(keys.hasNext()) {
 				String key = keys.next();
 				obj.put(key, annData.getJSONObject(key));
 				
 			}
         }
       return obj;
	}
	
	// This method is for getting full url	
	public static String getCurrentFullURL(HttpServletRequest request)
	{		
		StringBuilder requestURL = new StringBuilder(request.getRequestURL().toString());
		String queryString = request.getQueryString();

		if(queryString == null) 
		{
			return requestURL.toString();
		}
		return requestURL.append('?').append(queryString).toString();		
	}
	
	/**
	 * Runs before the session is issued. For the first required preannouncement it stores the
	 * zuid, the sign-in params and the current _iamtt cookie value as prevToken in a new temporary
	 * token, then replaces the cookie with that token. Keeping prevToken lets
	 * getNextPreAnnouncementUrl put the earlier cookie back. Any exception is logged and null is
	 * returned.
	 */
	public static String runPreAnnouncement(User user, SignInParams params, HttpServletRequest req,IAMResponse iamResponse) {
		String returnUrl = null;
		List<AppAnnouncement> list = Announcement.getAppAnnouncementList(AppAnnouncementType.PREANNOUNCEMENT,SupportAnnouncement.SIGNIN);
		try {
			if(list!=null && !list.isEmpty()){
				// Missing params are rebuilt from the request, so the stored JSON always has a
				// params entry.
				params = params!=null ? params : new SignInParams(req);
				for (AppAnnouncement ap : list) {
					returnUrl = checkAnnouncementRequired(req, user, ap, params);
					if(returnUrl != null){
						JSONObject json = new JSONObject();
			    		json.put("zuid", user.getZuid());
			    		json.put("params", params.toJson());
			    		String prevToken = IAMUtil.getCookie(req, "_iamtt");
			    		json.put("prevToken", prevToken);
			    		setPreAnnouncementCookie(req, iamResponse, user, json.toString());
						break;
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"@@@@ANNOUNCEMENT: Exception at showing preannouncement ",e);
			return null;
		}
		return returnUrl;
	}
	/**
	 * Creates a temporary token of type pa holding the details and valid for getTempTokenValidity
	 * seconds (converted to ms). It records the token with its creation time in a per-user cache
	 * map, which getNextPreAnnouncementUrl prunes. Finally it sets the token as a secure,
	 * HttpOnly, high-priority _iamtt cookie with the same lifetime.
	 */
	public static void setPreAnnouncementCookie(HttpServletRequest request, IAMResponse iamResponse, User user,String details) throws Exception {
		String tempTicket = null;
		
		tempTicket = CSPersistenceAPIImpl.generateRedisTempToken(AccountsConstants.TokenType.pa.name(), details, Util.getTempTokenValidity() * 1000);
		Util.cacheInternalAPI.putStringInMap(MemCacheConstants.getOptionalPool(), MemCacheConstants.getPreAnnoucementTempTokenListKey(user.getZuid()), tempTicket, ""+System.currentTimeMillis());
		
 		
 		IAMCookie paCookie = new IAMCookie("_iamtt", tempTicket);
		paCookie.setMaxAge(Util.getTempTokenValidity());
		paCookie.setSecure(true);
		
		paCookie.setHttpOnly(true);
		paCookie.setCookiePriority(CookiePriority.HIGH);
		iamResponse.setCookie(paCookie);
	}
	
	/**
	 * Writes the details to storage and mirrors them in the request attribute, so later reads in
	 * the same request skip storage. Invalid details are ignored.
	 */
	public static void addOrUpdateOAuthAnnouncementDetails(HttpServletRequest request, User user, String details) throws Exception {
	    if(IAMUtil.isValid(details)) {
			CSPersistenceAPIImpl.upsertTokenPairDetails("announcement",user,details);
			request.setAttribute("tokenPairDetails",details);
	    }
	}	
	
	/**
	 * Reads the request attribute first and falls back to storage, caching a stored value in the
	 * attribute. It returns null when neither has details; malformed JSON throws.
	 */
	public static JSONObject getOAuthAnnouncementDetails(HttpServletRequest request, User user) throws Exception {
		if(request.getAttribute("tokenPairDetails")!=null){
			return new JSONObject(request.getAttribute("tokenPairDetails").toString());
		}
		
		String tokenPairDetails = CSPersistenceAPIImpl.getTokenPairDetails("announcement", user);
		if(tokenPairDetails != null) {
			request.setAttribute("tokenPairDetails", tokenPairDetails);
			return new JSONObject(tokenPairDetails);
		}
		return null;
	}

	/**
	 * Deletes from storage only when the details were read or written earlier in this request.
	 * runOAuthAnnouncement reads them before calling this, so stored details always set the
	 * attribute first.
	 */
	public static void deleteOAuthAnnouncementDetails(HttpServletRequest request, User user) throws Exception {
            if(request.getAttribute("tokenPairDetails")!=null){
    			CSPersistenceAPIImpl.deleteTokenPairDetails("announcement",user);
    			request.removeAttribute("tokenPairDetails");
    		}
	}
	
	
	/**
	 * Convenience form with null params; isSkipAnnouncement then cannot read a client id, and
	 * getAnnounceUrlWithParams rebuilds the params from the request.
	 */
	public static String checkAnnouncementRequired(HttpServletRequest req,User user, AppAnnouncement appAnnouncement) {
		return checkAnnouncementRequired(req, user, appAnnouncement,null);
	}
	
	/**
	 * Returns the redirect URL for one announcement, or null. On-premise builds first drop
	 * announcements of the wrong support type for portal or non-portal use. checkAnnouncement is
	 * called with status updates off, so merely checking never records a visit. Preannouncement
	 * and OAuth URLs are returned bare, while others get the sign-in params appended. A
	 * ResourceException is logged and gives null.
	 */
	public static String checkAnnouncementRequired(HttpServletRequest req,User user, AppAnnouncement appAnnouncement,SignInParams params) {
		try {
			if(appAnnouncement == null) {
				return null;
			}
			
			// Outside on-premise this filtering already happened at load time in
			// isSigninAnnouncementEnabled.
			if(Util.isOnPremise()) {
				AppAnnouncementType appAnnouncementtype = getAppAnnouncementType(appAnnouncement, AppAnnouncementGroup.ANNOUNCEMENT_SUPPORT_TYPE);
				if(DataHandler.getInstance().isClientPortal()) {
					if(AppAnnouncementType.ZOHO==appAnnouncementtype) {
						return null;
					}
				}else {
					if(AppAnnouncementType.PORTAL==appAnnouncementtype) {
						return null;
					}
				}
			}
			
			String url = checkAnnouncement(req, user, appAnnouncement,params,false);
			
			if(AppAnnouncementType.PREANNOUNCEMENT==getAppAnnouncementType(appAnnouncement, AppAnnouncementGroup.ANNOUNCEMENT_TYPE) 
					|| isOAuthAnnouncementEnabled(getAppAnnouncementType(appAnnouncement, AppAnnouncementGroup.ANNOUNCEMENT_SUPPORT_TYPE),appAnnouncement)){
				return url;
			}
			
			return getAnnounceUrlWithParams(url, req , user , params);
		} catch (ResourceException re) {
			LOGGER.log(Level.SEVERE,"@@@@ANNOUNCEMENT: Exception while checking announcements",re);
		}
		
		return null;
	}
	
	/**
	 * Applies the checks in order: the skip rules, then the handler's isAnnouncementRequired, then
	 * the stored status by type. A one-time announcement is hidden once any status exists. A
	 * mandatory one is hidden after don't-show-again, or while the days since the last visit are
	 * at most periodOfDays. For example, with periodOfDays 7, a visit 3 days ago hides it and one
	 * 8 days ago shows it. Types not handled in the switch force statusUpdateRequired off.
	 */
	public static String checkAnnouncement(HttpServletRequest req,User user, AppAnnouncement appAnnouncement,SignInParams params,boolean statusUpdateRequired) throws ResourceException {
		
		//check skip rule
		if(isSkipAnnouncement(req, user, appAnnouncement,params)) {
			return null;
		}
		
		AnnouncementInterface obj = getAnnouncementObject(appAnnouncement);
		if(obj==null || !obj.isAnnouncementRequired(req, user, appAnnouncement,params))
			return null;
		
		UserAnnouncementStatus status = null;
		int periodOfTimeInDays ;
		switch (getAppAnnouncementType(appAnnouncement, AppAnnouncementGroup.ANNOUNCEMENT_TYPE)) {
			case ONETIMEANNOUNCEMENT:
				
				status = Util.USERAPI.getUserAnnouncementStatus(user.getZUID(), appAnnouncement.getAnnouncementId());
				if(IAMUtil.isValid(status)) {
					return null;
				}
				break;
			case MANDATORY:
				
				status = Util.USERAPI.getUserAnnouncementStatus(user.getZUID(), appAnnouncement.getAnnouncementId());
				if(status!=null){
					if(AppAnnouncementStatus.DONT_SHOW_AGAIN.getType()==status.getStatus()){
						return null;
					}
					
					// toDays truncates, so 47 hours since the visit counts as 1 day.
					periodOfTimeInDays = (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - status.getVisitedTime());
					
					// A remind-me-later status shows the announcement once the remind period has
					// passed, even if periodOfDays has not. With a 14-day period, 15 days shows
					// it, while 10 days falls through to the periodOfDays test.
					if(AppAnnouncementStatus.REMINDMELATER.getType()==status.getStatus()
							&& (periodOfTimeInDays >= getRemindmePeriod(appAnnouncement))) {
						//showing remindme entry
						return getAnnouncementURL(req,appAnnouncement);
					}
					
					if(appAnnouncement.getPeriodOfDays()>=periodOfTimeInDays){
						return null;
					}
				}
				
				break;
			default :
				//false for other announcements
				statusUpdateRequired = false;
		}
		
		if(statusUpdateRequired){
			// Passes the existing status's arid, or 0 when the user has no stored status.
			updateAnnouncmentStatus(user,AppAnnouncementStatus.VISITED, appAnnouncement,status!=null ? status.getArid():0);
		}
		return getAnnouncementURL(req,appAnnouncement);
	}
	
	
	/**
	 * A stored period of -1 means "use the configured default", read from
	 * remind.later.period.in.days, or 14 when that setting is absent.
	 */
	public static int getRemindmePeriod(AppAnnouncement appAnnouncement) {
		return appAnnouncement.getRemindmePeriod() == -1 ? IAMUtil.getInt(AccountsConfiguration.getConfiguration("remindme.later.period.in.days","14")) : appAnnouncement.getRemindmePeriod();
	}
	
	//builds the full pre or post announcement url for the announcement
	private static String getAnnouncementURL(HttpServletRequest req,AppAnnouncement appAnnouncement) {
		// Result is server URL + pre- or post-announcement base URI + "/" + announcement name.
		String announcementBaseUri = AppAnnouncementType.PREANNOUNCEMENT == getAppAnnouncementType(appAnnouncement, AppAnnouncementGroup.ANNOUNCEMENT_TYPE) ? AccountsUIURLs.PREANNOUNCEMENT.getURI() : AccountsUIURLs.POSTANNOUNCEMENT.getURI(); 
		return new StringBuilder(Util.getServerUrl(req)).append(announcementBaseUri).append("/").append(appAnnouncement.getName()).toString();
	}
	
	public static void updateAnnouncmentStatus(User user,AppAnnouncementStatus status,AppAnnouncement appAnnouncement){
		updateAnnouncmentStatus(user, status, appAnnouncement, 0);
	}
	
	public static void updateAnnouncmentStatus(User user,AppAnnouncementStatus status,AppAnnouncement appAnnouncement,long arid){
		updateAnnouncmentStatus(user, status, appAnnouncement,arid, false);
	}
	
	/**
	 * Ignores a null user or announcement. Otherwise it lets the handler react first, then queues
	 * the status change stamped with the current time, passing updateImmediate through. status
	 * must be non-null because its type is read.
	 */
	public static void updateAnnouncmentStatus(User user, AppAnnouncementStatus status, AppAnnouncement appAnnouncement, long arid, boolean updateImmediate) {
		if(user!=null && appAnnouncement!=null){
			AnnouncementInterface obj = Announcement.getAnnouncementObject(appAnnouncement);
			if(obj!=null){
				obj.handleStatusUpdate(user,status);
			}
			AnnouncementAuditQue.updateUserAnnouncementStatus(user.getZUID(), appAnnouncement.getAnnouncementId(), status.getType(), System.currentTimeMillis(), arid, updateImmediate);
		}
	}
	
	
	/**
	 * Picks the final redirect after the announcements, in this order: a redirect for an existing
	 * session; then, on a client portal, the app URL when no service URL is given, or the service
	 * URL once it passes the trusted-domain check. An OAuthException there yields the
	 * client-portal error page with its error code; other exceptions fall through to the general
	 * trusted-domain redirect. params must be non-null.
	 */
	public static String getReturnUrl(HttpServletRequest request, User user, SignInParams params) {
		//session check
		if(IAMUtil.isValid(IAMUtil.getCurrentTicket())) {
			try {
				String redirectUrl = SigninUtil.getRedirectUrlForExistSession(IAMUtil.getCurrentUser(), params, request, null);
				if(IAMUtil.isValid(redirectUrl)) {
					return redirectUrl;
				}
			}catch(Exception e) {
				LOGGER.log(Level.WARNING,"Exception while getting redirecturl for existing session ",e);
			}
		}
		
				
		if(DataHandler.getInstance().isClientPortal())
		{
			if(!IAMUtil.isValid(params.getServiceUrl()))
			{
				return com.zoho.accounts.internal.util.Util.getAppURL(params.getServiceName(), null);
			}
			else
			{
				try
				{
					ClientPortalUtil.validatePortalTrustedDomain(request, ClientPortalUtil.getCurrentZAID(), params.getServiceName(), params.getServiceUrl());
					return params.getServiceUrl();
				}
				catch(Exception e)
				{
					if(e instanceof OAuthException)
					{
						return new StringBuilder(AccountsUIURLs.CLIENTPORTAL_ERROR.getURI()).append("?error=").append(((OAuthException) e).getErrorCode().name()).toString();
					}
				}
				
			}
			
		}
		return Util.getRedirectURLWithTrustedDomainCheck(IAMUtil.getLong(user.getZuid()), request, params.getServiceName(), params.getServiceUrl(), params.getOAuthorizeVerifyToken());
	}
	
	/**
	 * Only clears the flag: the maps keep their content until the next lookup reloads them, and
	 * handler instances are kept.
	 */
	public static void clearCache() {
		isInited = false;
	}
	
	/**
	 * Overloads without params build SignInParams from the request.
	 */
	public static String getSkipNextURL(HttpServletRequest request) {
		return getSkipNextURL(request, new SignInParams(request));
	}
	
	public static String getVisitedNextURL(HttpServletRequest request) {
		return getVisitedNextURL(request, new SignInParams(request));
	}
	
	public static String getRemindMeLaterURL(HttpServletRequest request) {
		return getRemindMeLaterURL(request, new SignInParams(request));
	}
	
	public static String getSkipNextURL(HttpServletRequest request,SignInParams params) {
		return getNextAnnouncementURL(request,AppAnnouncementStatus.SKIPPED,params);
	}
	
	public static String getVisitedNextURL(HttpServletRequest request,SignInParams params) {
		return getNextAnnouncementURL(request,AppAnnouncementStatus.USED,params);
	}
	
	public static String getRemindMeLaterURL(HttpServletRequest request,SignInParams params) {
		return getNextAnnouncementURL(request,AppAnnouncementStatus.REMINDMELATER,params);
	}
	
	
	public static String getDontShowAgainURL(HttpServletRequest request,SignInParams params) {
		return getNextAnnouncementURL(request, AppAnnouncementStatus.DONT_SHOW_AGAIN,params);
	}
	
	/**
	 * Builds "<announcement uri>/next?status=<status type>", plus the incoming prev ids unchanged.
	 * When the page was reached by a servlet forward, the forward attribute holds the original
	 * announcement URI, which is used instead of the forwarded target.
	 */
	private static String getNextAnnouncementURL(HttpServletRequest request,AppAnnouncementStatus announcementStatus,SignInParams params) {
		
		String uri = (String) request.getAttribute("javax.servlet.forward.request_uri");
		if(uri==null)
				uri = request.getRequestURI();
		
		String announcementUrl =  uri + "/next?status=" + announcementStatus.getType();
		String prevIds = request.getParameter("prev");
		if(Util.isValid(prevIds)){
			announcementUrl =  announcementUrl+ "&prev="+prevIds;
		}
		return getAnnounceUrlWithParams(announcementUrl, request , IAMUtil.getCurrentUser() , params);
	}
	
	/**
	 * Returns null for an invalid URL. On a client portal with orgType -1, servicename is added
	 * only when valid; elsewhere servicename is always added, falling back to a fixed default
	 * name. Service URL, token, client id and verify token are encoded before appending, and
	 * orgtype is added only when it is not -1.
	 */
	private static String getAnnounceUrlWithParams(String announcementUrl,HttpServletRequest request , User user ,SignInParams params) {
		
		if(!IAMUtil.isValid(announcementUrl)) {
			return null;
		}
		
		params = (params!=null ? params : new SignInParams(request));

		if(DataHandler.getInstance().isClientPortal()) {
			if(params.getOrgType()==-1) {
				announcementUrl = IAMUtil.isValid(params.getServiceName()) ? IAMUtil.appendParam(announcementUrl, "servicename", params.getServiceName()) : announcementUrl;
			}
		}else {
			announcementUrl = IAMUtil.appendParam(announcementUrl, "servicename", IAMUtil.isValid(params.getServiceName()) ? params.getServiceName() : "AaaServer");
		}
		announcementUrl = IAMUtil.appendParam(announcementUrl, "serviceurl",Util.encode(params.getServiceUrl()));
		announcementUrl = IAMUtil.appendParam(announcementUrl, "token",Util.encode(params.getMdmToken()));
		announcementUrl = IAMUtil.appendParam(announcementUrl, "IAM_CID",Util.encode(params.getIAM_CID()));
		announcementUrl = IAMUtil.appendParam(announcementUrl, "service_language",params.getServiceLanguage());
		announcementUrl = params.getOrgType()!=-1 ? IAMUtil.appendParam(announcementUrl,  "orgtype", String.valueOf(params.getOrgType())) : announcementUrl;
		announcementUrl = IAMUtil.appendParam(announcementUrl, "iam_ovtt",Util.encode(params.getOAuthorizeVerifyToken()));
		
		return announcementUrl;
	}
	
	
	/**
	 * Creates the handler lazily with a check, a lock and a re-check. A configured class name is
	 * instantiated by reflection through its no-arg constructor; otherwise the base
	 * AnnouncementInterface is used. A failure is logged, returns null and caches nothing, so the
	 * next call tries again.
	 */
	public static AnnouncementInterface getAnnouncementObject(AppAnnouncement appAnnouncement){
		if(!appAnnouncementObjects.containsKey(appAnnouncement.getAnnouncementId())){
			synchronized (appAnnouncement.getAnnouncementId()) {
				if(!appAnnouncementObjects.containsKey(appAnnouncement.getAnnouncementId())){
					try {
						AnnouncementInterface obj;
						if(appAnnouncement.hasClassName()){
							obj = (AnnouncementInterface) Class.forName(appAnnouncement.getClassName()).newInstance();
						}else{
							obj = new AnnouncementInterface();
						}
						appAnnouncementObjects.put(appAnnouncement.getAnnouncementId(),obj);
						return obj;
					}catch(Exception e) {
						LOGGER.log(Level.WARNING,"@@@@ANNOUNCEMENT: Exception at creating instance for announcement ",e);
						return null;
					}
				}
			}
		}
		return appAnnouncementObjects.get(appAnnouncement.getAnnouncementId());
	}
	
	/**
	 * Case-sensitive linear search over the loaded preannouncements; it returns null when the name
	 * is absent or announcements are switched off.
	 */
	public static AppAnnouncement getPreAnnouncementByName(String anonname) {
		List<AppAnnouncement> list = Announcement.getAppAnnouncementList(AppAnnouncementType.PREANNOUNCEMENT,SupportAnnouncement.SIGNIN);
		AppAnnouncement appAnnouncement = null;
		if(list!=null && !list.isEmpty()){
			for (AppAnnouncement ans : list) {
				if(ans.getName().equals(anonname)){
					appAnnouncement = ans;
					break;
				}	
			}
		}
		return appAnnouncement;
	}
	
	/**
	 * Strips "/next" and returns the last path segment, so ".../announcement/foo/next" gives
	 * "foo". replace removes every "/next" occurrence, not just the trailing one.
	 */
	public static String getAnnouncementNameFromRequest(HttpServletRequest request){
		String requestUri = request.getRequestURI();
		if(requestUri.endsWith("/next"))
			requestUri = requestUri.replace("/next", "");
		return requestUri.substring(requestUri.lastIndexOf("/")+1);
	}
	
	/**
	 * Called when a preannouncement is finished. It records VISITED immediately for announcements
	 * with a STATUS_UPDATE bit, restores params from the temporary token and chains to the next
	 * required preannouncement. When none remains, it deletes the token and its per-user entry,
	 * restores or removes the _iamtt cookie, creates a session if none existed and returns the
	 * redirect. details must be non-null, since its fields are read unguarded.
	 */
	public static String getNextPreAnnouncementUrl(HttpServletRequest request,HttpServletResponse response,AppAnnouncement appAnnouncement) throws Exception {
		
		User user = IAMUtil.getCurrentUser();
		if(appAnnouncement!=null && getAppAnnouncementType(appAnnouncement, AppAnnouncementGroup.STATUS_UPDATE)!=null){
			updateAnnouncmentStatus(user, AppAnnouncementStatus.VISITED, appAnnouncement,0, true);
		}
		
		JSONObject details = CSPersistenceAPIImpl.getTempTokenDetail(user);
		SignInParams params = details.has("params") ? new SignInParams(details.optJSONObject("params")) : new SignInParams(request);
		
		//checking for another preannouncement
		String returnUrl = Announcement.showPreAnnouncement(request, response, user, params);
		if(IAMUtil.isValid(returnUrl))
			return returnUrl;
		
		
		//removing cookie and details if any
		String token = IAMUtil.getCookie(request, "_iamtt");
		Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(), MemCacheConstants.getTempTokenKey(token, AccountsConstants.TokenType.pa.name()));
		// The per-user map is deleted and written back without this token only if entries remain,
		// so an empty map is not left in the cache.
		HashMap<String, String> map = (HashMap)Util.cacheInternalAPI.getHashMap(MemCacheConstants.getOptionalPool(), MemCacheConstants.getPreAnnoucementTempTokenListKey(user.getZuid()));
		if(map!=null) {
			map.remove(token);
			Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(), MemCacheConstants.getPreAnnoucementTempTokenListKey(user.getZuid()));
			if(!map.isEmpty()) {
				Util.cacheInternalAPI.putHashMap(MemCacheConstants.getOptionalPool(), MemCacheConstants.getPreAnnoucementTempTokenListKey(user.getZuid()), map);
			}
		}
		//Add previous cookie if exists
		String prevToken = null;
		// Putting back the cookie saved by runPreAnnouncement restores the temporary token that
		// was active before this preannouncement.
		if(IAMUtil.isValid((prevToken = details.optString("prevToken")))) {
			IAMUtil.addCookie(response, "_iamtt", prevToken, null, Util.getTempTokenValidity(),true,true);
		}else {
			IAMUtil.removeCookie(request, response, "_iamtt");
		}
				
		//generate session when no session exists yet
		if(!details.optBoolean("session_exists") ) {
			IAMResponse iamResponse = new IAMResponse(response);
			JSONObject json = SigninUtil.handleTokenPairSessionGeneration(user, params, request, iamResponse,true);
			if(json!=null && json.has("redirect_uri")) {
				return json.optString("redirect_uri");
			}
		}
		
		return getReturnUrl(request, user,params);
	}	


	
	/**
	 * Called when a post announcement is finished. It stores the status from the "status"
	 * parameter, extending remind-me-later to grouped announcements. After an every-time-mandatory
	 * announcement it offers the next required one not yet listed in prev. For example, finishing
	 * A with prev=B gives [A,B], and a required C returns C's URL with prev=A,B, which stops any
	 * announcement repeating. Otherwise it clears the cached params and returns the final URL.
	 */
	public static String getNextPostAnnouncementUrl(HttpServletRequest request,HttpServletResponse response,AppAnnouncement appAnnouncement, SignInParams params) throws Exception {
		
		User user = IAMUtil.getCurrentUser();
		
		if(appAnnouncement!=null){
			
			if(getAppAnnouncementType(appAnnouncement, AppAnnouncementGroup.STATUS_UPDATE)!=null){
				int status = IAMUtil.getInt(request.getParameter("status"));
				AppAnnouncementStatus announcementStatus = AppAnnouncementStatus.getAppAnnouncementStatus(status);
				updateAnnouncmentStatus(user, announcementStatus, appAnnouncement);
					if(AppAnnouncementStatus.REMINDMELATER == announcementStatus) { //apply remind me later to the grouped announcements too
						handleAnnouncementGrouping(appAnnouncement, user, announcementStatus);
					}
			}	
			
			if(AppAnnouncementType.EVERY_TIME_MANDATORY== getAppAnnouncementType(appAnnouncement, AppAnnouncementGroup.ANNOUNCEMENT_TYPE)) {
				List<String> prevList = new ArrayList<String>();
				prevList.add(appAnnouncement.getAnnouncementId());
				List tList = Util.getStringAsList(request.getParameter("prev"), ",");
				if(tList!=null){
					prevList.addAll(tList);
				}
				String returnUrl = null;
				List<AppAnnouncement> announcementList = Announcement.getAppAnnouncementList(AppAnnouncementType.EVERY_TIME_MANDATORY,SupportAnnouncement.SIGNIN);
				for (AppAnnouncement announcement : announcementList) {
					if(!prevList.contains(announcement.getAnnouncementId())){
						returnUrl = Announcement.checkAnnouncementRequired(request, user, announcement, params);
						if(IAMUtil.isValid(returnUrl)){
							return IAMUtil.appendParam(returnUrl, "prev", Util.getListAsString(prevList, ","));
						}
					}
				}
			}
		}
		removePostAnnouncementCacheKey(user);
		return Announcement.getReturnUrl(request, user,params);
	}
	
	/**
	 * The key is rebuilt from the value of the cookie named by IAM_ADT_COOKIE_NAME, so it matches
	 * the entry from runPostAnnouncement only when that value is the token given there. Failures
	 * are logged.
	 */
	private static void removePostAnnouncementCacheKey(User user) {
		try {
			Cookie tokenCookie = AccountsUtil.getCookie(IAMUtil.getCurrentRequest(), (String) AccountsConfiguration.IAM_ADT_COOKIE_NAME.getDefaultValue());
			if(tokenCookie!=null) {
				Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(),MemCacheConstants.getPostAnnoucementParamDetailsKey(user.getZuid(), CodecUtil.sha512Hex(tokenCookie.getValue())));
			}
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"@@@@ANNOUNCEMENT: Exception while removing post announcement cache",e);
		}
		
	}

	/**
	 * Applies the status to each grouped announcement that is loaded. Those already marked
	 * don't-show-again are skipped, so a permanent dismissal is never replaced by remind-me-later.
	 */
	private static void handleAnnouncementGrouping(AppAnnouncement appAnnouncement, User user,
			AppAnnouncementStatus announcementStatus) throws ResourceException {
		AnnouncementGroup announcementStatusGroup = AnnouncementGroup.getAnnouncementGroup(appAnnouncement.getName());
		if(announcementStatusGroup != null) {
			List<String> announcementGroup = announcementStatusGroup.getChildGroupAnnNameList();
			for (String annName : announcementGroup) {
				AppAnnouncement appAnn = getAppAnnouncement(annName);
				if(appAnn != null) {
					UserAnnouncementStatus annStatus = Util.USERAPI.getUserAnnouncementStatus(user.getZUID(), appAnn.getAnnouncementId());
					if(annStatus != null && AppAnnouncementStatus.DONT_SHOW_AGAIN.getType() == annStatus.getStatus())
						continue;
					updateAnnouncmentStatus(user, announcementStatus, appAnn);
				}
			}
		}
	}
	
	
	
	public static boolean isAnnouncementEnabled() {
		return DataHandler.getInstance().isAnnouncementEnabled();
	}
	

	/**
	 * announcementType is a bit mask. The search starts at the bit of the group's first type,
	 * takes the next set bit and returns the group type with that number, or null. For example,
	 * with group types 3, 4 and 5 and bits 1 and 4 set, nextSetBit(3) is 4, so type 4 is returned.
	 * A set bit past the group, or none (-1), gives null.
	 */
	public static AppAnnouncementType getAppAnnouncementType (AppAnnouncement appAnnouncement,AppAnnouncementGroup groupType){
		ArrayList<AppAnnouncementType> annTypeGroup = AppAnnouncementType.getAppAnnouncementGroup(groupType);
		if(annTypeGroup!=null && !annTypeGroup.isEmpty()){
			BitSet annbs = AccountsUtil.toBitSet(appAnnouncement.getAnnouncementType());
			int typeVal = annbs.nextSetBit(annTypeGroup.get(0).getType());
			for (AppAnnouncementType type : annTypeGroup) {
				if(type.getType() == typeVal){
					return type;
				}
			}
		}
		return null;
	}
	
	/**
	 * Compares the whole stored type value with PREANNOUNCEMENT's type number. Above it,
	 * OAuth-support announcements are excluded, on-premise accepts everything (filtered later per
	 * request), and portal and non-portal builds each drop the other's support type. At or below
	 * it, the announcement is loaded only on non-portal builds.
	 */
	private static boolean isSigninAnnouncementEnabled(AppAnnouncementType appAnnouncementtype,AppAnnouncement appAnnouncement) {
		if(appAnnouncement.getAnnouncementType() > AppAnnouncementType.PREANNOUNCEMENT.getType()) {
			if(AppAnnouncementType.OAUTH==appAnnouncementtype) {
				return false;
			}
			
			if(Util.isOnPremise()) {
				return true;
			}
			
			if(DataHandler.getInstance().isClientPortal())
			{
			//Client portal skips Zoho-only announcements
				return AppAnnouncementType.ZOHO!=appAnnouncementtype;
			}
			else
			{
				// Accounts skips portal-only announcements
				return AppAnnouncementType.PORTAL!=appAnnouncementtype;
			}
		}
		return !DataHandler.getInstance().isClientPortal();
	}

	/**
	 * True only for values above PREANNOUNCEMENT's number whose support type is OAUTH; such
	 * announcements never reach the sign-in maps.
	 */
	private static boolean isOAuthAnnouncementEnabled(AppAnnouncementType appAnnouncementtype,AppAnnouncement appAnnouncement) {
		if(appAnnouncement.getAnnouncementType() > AppAnnouncementType.PREANNOUNCEMENT.getType()) {
			if(AppAnnouncementType.OAUTH==appAnnouncementtype) {
				return true;
			}
		}
		return false;
	}
	
	
	
	/**
	 * Cloned users see only CLONED_USER announcements, and preannouncements ignore the skip type.
	 * SKIP_ALL_MOBILE skips for a mobile user agent or any IAM_CID. SKIP_SSO_MOBILE skips only
	 * when IAM_CID resolves to an SSO mobile or mobile app client. Any exception, including one
	 * from null params with a mobile skip type, is logged and the announcement is not skipped.
	 */
	public static boolean isSkipAnnouncement(HttpServletRequest request,User user, AppAnnouncement appAnnouncement,SignInParams params) {
		try {
			if(appAnnouncement == null)
				return false;
			
			//For cloned users check clone announcement only
			if(user.isClonedUser() && getAppAnnouncementType(appAnnouncement, AppAnnouncementGroup.MIGRATED_USER)!=AppAnnouncementType.CLONED_USER)
				return true;
			
			//check for preannouncements
			if(AppAnnouncementType.PREANNOUNCEMENT == getAppAnnouncementType(appAnnouncement, AppAnnouncementGroup.ANNOUNCEMENT_TYPE))
			{
	    		return false;
	    	}
			
			int skipType = appAnnouncement.getAnnouncementSkipType();
			
			if(AnnouncementSkipType.SKIP_ALL_MOBILE.getType() == skipType
			   || AnnouncementSkipType.SKIP_SSO_MOBILE.getType() == skipType) {
					
					String iamCid = params.getIAM_CID();
					if(AnnouncementSkipType.SKIP_ALL_MOBILE.getType() == skipType) {
						if(Util.isMobileUserAgent(request) || IAMUtil.isValid(iamCid)) {
							return true;
						}
					}else if(AnnouncementSkipType.SKIP_SSO_MOBILE.getType() == skipType) {	
							OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(iamCid),iamCid,false);
							return client!=null && (OAuthClientType.SSO_MOBILEAPP.getType() == client.getClientType() || OAuthClientType.MOBILE_APP.getType() == client.getClientType());
					}
					
			
			}
			return false;
			
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"@@@@ANNOUNCEMENT: Exception while fetching OneAuthClient",e);
		}
		
		return false;
	}
	
	
	/**
	 * Returns false for announcements named in the comma-separated
	 * skip.dualcheck.announcement.list setting (case-insensitive, untrimmed), and true otherwise,
	 * including when the setting is unset.
	 */
	public static boolean isDualCheckRequired(AppAnnouncement appAnn) {
		String annString = AccountsConfiguration.getConfiguration("skip.dualcheck.announcement.list",null);
			if(IAMUtil.isValid(annString)) {
				List<String> annList = Arrays.asList(annString.split(","));
				for (String annName : annList) {
					if(appAnn.getName().equalsIgnoreCase(annName)) {
						return false;
					}
				}
			}
		return true;
	}
	
	
	/**
	 * Reads back the params JSON cached by runPostAnnouncement, using the current user and token
	 * cookie. It returns null when there is no user, no cookie or no entry; a lookup failure is
	 * logged at INFO and also gives null.
	 */
	public static JSONObject getPostAnnouncementParamDetails() {
		User user = IAMUtil.getCurrentUser();
		String details = null;
		if(user!=null) {
			try {
				Cookie tokenCookie = AccountsUtil.getCookie(IAMUtil.getCurrentRequest(), (String)AccountsConfiguration.IAM_ADT_COOKIE_NAME.getDefaultValue());
				details = tokenCookie==null ? details : Util.cacheInternalAPI.getCache(MemCacheConstants.getOptionalPool(), MemCacheConstants.getPostAnnoucementParamDetailsKey(user.getZuid(),CodecUtil.sha512Hex(tokenCookie.getValue())));
			
			}catch(Exception e) {
				LOGGER.log(Level.INFO,"@@@@ANNOUNCEMENT: Exception while getting post announcement cache",e);
			}
		}
		return details!=null ? new JSONObject(details) : null;
	}
	
	
}

/*
 * Serves announcement pages on GET. It resolves the announcement from the request and builds
 * sign-in params from the temp-token details, the post-announcement details or the request. A URI
 * ending in "/next" redirects to the next pre- or post-announcement. Otherwise, when the
 * announcement is required (re-checked only for dual-check announcements), it builds a map of
 * navigation URLs, user data and announcement-specific data. It then renders either a fixed screen
 * template or the per-service template. Other paths redirect onward, and any exception is logged
 * and rethrown as an IOException.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.StaticContentLoader;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.util.ThreadLocalObjects;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class AnnouncementServlet extends HttpServlet {

	private static final long serialVersionUID = -9175826533837508265L;

	private static final Logger LOGGER = Logger.getLogger(AnnouncementServlet.class.getName());
    
    @Override
    protected void doGet(HttpServletRequest request,
                         HttpServletResponse response)
            throws ServletException, IOException
    {
        response.setContentType("text/html");
        try
        {
        	String annName = Announcement.getAnnouncementNameFromRequest(request);
        	AppResourceProto.App.AppAnnouncement appAnn = Announcement.getAppAnnouncement(annName);
        	if(appAnn != null)
            {
            	String redirectUrl = null;
            	AccountsInternalConst.AppAnnouncementType annType = Announcement.getAppAnnouncementType(appAnn, AccountsInternalConst.AppAnnouncementGroup.ANNOUNCEMENT_TYPE);
            	JSONObject json = CSPersistenceAPIImpl.getTempTokenDetail();
            	// Falls back to the post-announcement details only when the temp token gives
            	// nothing.
            	json = json == null ? Announcement.getPostAnnouncementParamDetails() : json;
            	// Params come from the "params" entry when present, otherwise from the request
            	// itself.
            	SignInParams params = json != null && json.has("params") ? new SignInParams(json.optJSONObject("params")) : new SignInParams(request);
     		    if(request.getRequestURI().endsWith("/next"))
	            {
     		    	if(AccountsInternalConst.AppAnnouncementType.PREANNOUNCEMENT == annType)
 	            		redirectUrl = Announcement.getNextPreAnnouncementUrl(request, response, appAnn);
 	            	else
 	            		redirectUrl = Announcement.getNextPostAnnouncementUrl(request, response, appAnn, params);
     		    	// Returning right after the redirect keeps the rest of the method from writing
     		    	// to a response already sent.
     		    	response.sendRedirect(redirectUrl);
	            		return;
	            }
     		    
     		    User user = IAMUtil.getCurrentUser();
     		    // Defaults to true, so only dual-check announcements are evaluated again here.
     		    boolean isAnnRequired = true;
     		    if(Announcement.isDualCheckRequired(appAnn)) {
     		    	isAnnRequired = IAMUtil.isValid(Announcement.checkAnnouncement(request, user, appAnn, params, true));
     		    }
	            if(isAnnRequired)
	            {
	            	Map<String, Object> annMap = new HashMap<String, Object>();
	            	DataHandler dataHandler = DataHandler.getInstance();
	            	annMap.putAll(dataHandler.loadAnnouncementParams(request, params));
	            	AccountsInternalConst.AppAnnouncementType supType = Announcement.getAppAnnouncementType(appAnn, AccountsInternalConst.AppAnnouncementGroup.ANNOUNCEMENT_SUPPORT_TYPE);
            		// OAuth-supported announcements take their URLs from the OAuth details in the
            		// else branch instead.
            		if (supType != AccountsInternalConst.AppAnnouncementType.OAUTH)
            		{
	            		if(AccountsInternalConst.AppAnnouncementType.PREANNOUNCEMENT == annType)
	            		{
	            			// The link points back at this servlet with "/next", which the branch
	            			// above turns into a redirect.
	            			annMap.put("nxt_preann_url", request.getRequestURI() + "/next");
	            		}
	            		else
	            		{
	            			String visitedUrl = Announcement.getVisitedNextURL(request, params);
	            			annMap.put("skip_url", Announcement.getSkipNextURL(request, params));
	            			annMap.put("visited_url", visitedUrl);
	            			// The redirect and visited URLs are the same value.
	            			annMap.put("redirect_url", visitedUrl);
		            		
		            		// Every-time-mandatory announcements get no remind-me-later option.
		            		if(AccountsInternalConst.AppAnnouncementType.EVERY_TIME_MANDATORY != annType)
		            		{
		            		    annMap.put("remindme_url", Announcement.getRemindMeLaterURL(request, params));
		            		    // Compared by type code rather than enum identity.
		            		    if(AccountsInternalConst.AppAnnouncementType.MANDATORY.getType() == annType.getType())
		            		    {
		            		        SystemResourceProto.UserAnnouncementStatus status = Util.USERAPI.getUserAnnouncementStatus(user.getZUID(), appAnn.getAnnouncementId());
		            		        if(status != null) 
		            		        {
		            		            long lastVisitedTimeInMillis = status.getVisitedTime();
		            		            // toDays truncates: a visit 3.5 days ago counts as 3 days.
		            		            int periodOfTimeInDays = (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - lastVisitedTimeInMillis);
		            		            
		            		            // Don't-show-again is offered only when the user chose
		            		            // remind-me-later at least the remind period ago, or chose
		            		            // don't-show-again before. Example: remind period 3 and a
		            		            // remind-me-later status stored 3.5 days ago gives 3 >= 3,
		            		            // so the link is added.
		            		            if((AccountsInternalConst.AppAnnouncementStatus.REMINDMELATER.getType() == status.getStatus() && periodOfTimeInDays >= Announcement.getRemindmePeriod(appAnn)) ||
		            		                AccountsInternalConst.AppAnnouncementStatus.DONT_SHOW_AGAIN.getType() == status.getStatus())
		            		            {
		            		                annMap.put("dont_show_again_url", Announcement.getDontShowAgainURL(request, params));
		            		            }
		            		        }
		            		    } 
		            		}
	            		}
            		} else
            		{
            			JSONObject obj = Announcement.getOAuthAnnouncementDetails(request, user);
            			// Without a "url" entry the OAuth announcement gets no navigation URLs at
            			// all.
            			if(obj != null && obj.has("url"))
            			{
            				annMap.put("redirect_url", obj.getString("url"));
            				annMap.put("skip_url", obj.getString("url"));
            				annMap.put("visited_url", obj.getString("url"));
            			}
            		}
		            annMap.put("user_name", user.getDisplayName());
		            annMap.put("logout_data", WebClientUtil.getLogoutData(request, user));
		            AnnouncementInterface annObject = Announcement.getAnnouncementObject(appAnn);
		            if(annObject != null)
            		{
		            	Map<String, Object> dataMap = annObject.getDataMap(request, user, params);
		            	// Announcement-specific entries are merged last, so they replace any
		            	// common entry with the same key.
		            	if(dataMap != null)
		            		annMap.putAll(dataMap);
            		}
	            	// Hyphens become underscores to match template names, so "a-b" looks up "a_b".
	            	AccountsInternalConst.ScreenFileTemplate annSfl = AccountsInternalConst.ScreenFileTemplate.getTemplate(annName.replaceAll("-", "_"));
	    			if(annSfl != null)
	            	{
	            		TemplateLoader.loadScreenContent(request, annSfl, annMap, response.getWriter());
	            		return;
	            	}
	    			// Without a fixed screen template, the map is nested under "announcement" next
	    			// to a static content loader "SCL" for the per-service template.
	    			Map<String, Object> tagMap = new HashMap<String, Object>();
	    			tagMap.put("announcement", annMap);
	    			tagMap.put("SCL", new StaticContentLoader());
	    			TemplateLoader.loadScreenContent(request, ClientPortalUtil.getCurrentZAID(), params.getServiceName(), annName, tagMap, response.getWriter(), dataHandler.isClientPortal());
	    			return;
	            }
	            else if(AccountsInternalConst.AppAnnouncementType.PREANNOUNCEMENT == annType)
	            {
	            	// The not-required pre-announcement moves on to the next one only in the
	            	// temp-auth-token flow and only when that URL is valid; otherwise control
	            	// falls through to the return URL.
	            	if(ThreadLocalObjects.getThreadLocal("temp_authtoken") != null)
	            	{
	            		redirectUrl = Announcement.getNextPreAnnouncementUrl(request, response, appAnn);
	            		if(IAMUtil.isValid(redirectUrl)){
	            			response.sendRedirect(redirectUrl);
	            			return;
	            		}
	            	}
	            }
	         }
            // Reached when the announcement is unknown, not required, or has no next
            // pre-announcement. It uses fresh params from the request, not the resolved ones.
            response.sendRedirect(Announcement.getReturnUrl(request, IAMUtil.getCurrentUser(), new SignInParams(request)));
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception while loading the announcement template : ", e);
            // Failures from sendRedirect also land here and reach the container as an IOException.
            throw new IOException(e);
        }
    }
    
}

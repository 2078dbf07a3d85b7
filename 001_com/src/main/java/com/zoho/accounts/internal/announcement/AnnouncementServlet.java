/*
 * Serves announcement pages over GET, with the announcement name taken from the request. An
 * unknown announcement redirects to the return URL, and URIs ending in "/next" advance to the next
 * pre- or post-announcement. Other announcements are forwarded to their own URL or rendered from a
 * template filled with sign-in data, navigation URLs, user details and announcement-specific data.
 * Failures surface as IOException.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.util.AccountsInternalConst.AppAnnouncementType;
import com.zoho.accounts.internal.util.AccountsInternalConst.ScreenFileTemplate;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.StaticContentLoader;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.accounts.webclient.util.WebClientUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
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
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/html");
		try {
			String annName = Announcement.getAnnouncementNameFromRequest(request);
			AppResourceProto.App.AppAnnouncement appAnn = Announcement.getAppAnnouncement(annName);
			if(appAnn == null) {
				response.sendRedirect(Announcement.getReturnUrl(request, IAMUtil.getCurrentUser(), new SignInParams(request)));
				return;
			}
			String redirectUrl = null;
			AppAnnouncementType annType = Announcement.getAnnouncementType(appAnn);
			// The pre-announcement page receives this same URI plus "/next" as nxt_preann_url
			// below, so continuing from it comes back through this branch.
			if(request.getRequestURI().endsWith("/next")) {
				if(AppAnnouncementType.PREANNOUNCEMENT == annType) {
					redirectUrl = Announcement.getNextPreAnnouncementUrl(request, response, appAnn);
				}
				else {
					redirectUrl = Announcement.getNextPostAnnouncementUrl(request,response,appAnn,new SignInParams(request));
				}
				response.sendRedirect(redirectUrl);
				return;
			}
			// Names listed in ACCOUNTS_NEW_TPL_ANNOUNCEMENTS are rendered through templates even
			// when the announcement has a URL configured.
			if(appAnn.hasUrl() && !AccountsConfiguration.ACCOUNTS_NEW_TPL_ANNOUNCEMENTS.checkCommaSpearatedList(annName,false)) {
				request.getRequestDispatcher(appAnn.getUrl()).forward(request,response);
				return;
			}
			Map<String,Object> annMap = new HashMap<String,Object>();
			DataHandler dataHandler = DataHandler.getInstance();
			SignInParams params = new SignInParams(request);
			User user = IAMUtil.getCurrentUser(); 
			annMap.putAll(dataHandler.loadAnnouncementParams(request,params));
			AppAnnouncementType supType = Announcement.getSupportAnnouncementType(appAnn);
			// OAuth announcements take all three URLs from the "url" field of the OAuth details;
			// if that field is absent, none of them is set.
			if(supType != AppAnnouncementType.OAUTH) {
				if(AppAnnouncementType.PREANNOUNCEMENT == annType) {
					annMap.put("nxt_preann_url", request.getRequestURI() + "/next");
				} else {
					String visitedUrl = Announcement.getVisitedNextURL(request,params);
					annMap.put("skip_url", Announcement.getSkipNextURL(request,params));
					annMap.put("visited_url", visitedUrl);
					annMap.put("redirect_url", visitedUrl);
					// redirect_url equals the visited URL, and every-time-mandatory announcements
					// get no remind-me URL.
					if(AppAnnouncementType.EVERY_TIME_MANDATORY != annType) {
						annMap.put("remindme_url", Announcement.getRemindMeLaterURL(request,params));
					}
				}
			} else {
				JSONObject obj = Announcement.getOAuthAnnouncementDetails(request, user);
				if(obj != null && obj.has("url")) {
					annMap.put("redirect_url", obj.getString("url"));
					annMap.put("skip_url", obj.getString("url"));
					annMap.put("visited_url", obj.getString("url"));
				}
			}
			annMap.put("user_name",user.getDisplayName());
			annMap.put("logout_data",WebClientUtil.getLogoutData(request,user));
			// The announcement-specific data is merged last, so its keys override the URLs and
			// user fields set above.
			AnnouncementInterface annObject = Announcement.getAnnouncementObject(appAnn);
			if(annObject != null) {
				Map<String,Object> dataMap = annObject.getDataMap(request, user);
				if(dataMap != null) {
					annMap.putAll(dataMap);
				}
			}
			// Template names use underscores instead of hyphens, so "tfa-recovery-update" looks up
			// "tfa_recovery_update". If no template matches, rendering falls back to the current
			// ZAID, the service name and the client portal flag.
			ScreenFileTemplate annSfl = ScreenFileTemplate.getTemplate(annName.replaceAll("-", "_"));
			if(annSfl != null) {
				TemplateLoader.loadScreenContent(request, annSfl, annMap, response.getWriter());
			}else {
				Map<String, Object> tagMap = new HashMap<String, Object>();
				tagMap.put("announcement", annMap);
				tagMap.put("SCL", new StaticContentLoader());
				TemplateLoader.loadScreenContent(request, ClientPortalUtil.getCurrentZAID(), params.getServiceName(), annName, tagMap, response.getWriter(), dataHandler.isClientPortal());
			}
		} catch (Exception e) {
			// Unlike AnnouncementService, a failure here is rethrown instead of being turned into
			// a redirect.
			LOGGER.log(Level.WARNING, "Exception while loading the announcement template : ", e);
			throw new IOException(e);
		}
	}

}

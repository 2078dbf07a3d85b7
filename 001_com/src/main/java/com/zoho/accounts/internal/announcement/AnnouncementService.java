/*
 * Renders one configured announcement page, records the user's response to it, and moves a
 * pre-sign-in user on from a pre-announcement. The announcement is looked up by announcementName,
 * which is set through the setter before any entry point runs. The return URL is resolved lazily
 * and cached in the redirectUrl field, and execute and updateAnnouncementStatus can overwrite it
 * before it is read. The user comes from the current session or, when there is none, from the
 * parent of the temporary auth token kept in thread-local state. nextPreAnnouncementUrl depends
 * entirely on that temporary token and its data.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.actions.ZohoActionSupport;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.StaticContentLoader;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.ResourceException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementService extends ZohoActionSupport {
	private static final Logger LOGGER = Logger.getLogger(AnnouncementService.class.getName());
	/**
	 * Name of the announcement to load; execute, updateAnnouncementStatus and
	 * nextPreAnnouncementUrl all look up their configuration by this value.
	 */
	private String announcementName = null;
	/**
	 * Cached target URL; null means it has not been resolved yet. The forward result and the
	 * chaining of mandatory announcements both set it directly, so getRedirectUrl then returns
	 * that value instead of computing one.
	 */
	private String redirectUrl = null;
	
	public void setAnnouncementName(String announcementName) {
		this.announcementName = announcementName;
	}

	/**
	 * Builds SignInParams from the request only when nothing is cached yet.
	 */
	public String getRedirectUrl() throws IAMException {
		if(redirectUrl == null) {
			return getRedirectUrl(new SignInParams(request));
		}
		return redirectUrl;
	}
	
	/**
	 * Resolves the return URL once and caches it, so any later call ignores its params argument.
	 * Without a session user, the user is loaded by the ZUID of the temporary token's parent,
	 * which covers pre-sign-in flows.
	 */
	public String getRedirectUrl(SignInParams params) throws IAMException {
		if(redirectUrl == null) {
			User user = IAMUtil.getCurrentUser();
			if(user == null && Util.getTempAuthTokenFromThreadLocal() != null) {
				user = Util.USERAPI.getUserFromZUID(Util.getTempAuthTokenFromThreadLocal().getParent().getZuid());
			}
			redirectUrl = Announcement.getReturnUrl(request, user, params);
		}
		return redirectUrl;
	}
	
	/**
	 * Returns "redirect" when the announcement is unknown or on any exception, "forward" when it
	 * has its own URL, and null after writing the HTML page directly to the response.
	 */
	public String execute() {
		response.setContentType("text/html");
		try {
			AppResourceProto.App.AppAnnouncement appAnnouncement = Announcement.getAppAnnouncement(announcementName);
			if(appAnnouncement == null) {
				return "redirect";
			}
			if(appAnnouncement.hasUrl()) {
				// Cached here so that getRedirectUrl yields the announcement's own URL for the
				// forward result.
				redirectUrl = appAnnouncement.getUrl();
				return "forward";
			}
			Map<String, Object> dataMap = null;
 			User user = IAMUtil.getCurrentUser();
 			if(user == null && Util.getTempAuthTokenFromThreadLocal() != null) {
				user = Util.USERAPI.getUserFromZUID(Util.getTempAuthTokenFromThreadLocal().getParent().getZuid());
			}
			AnnouncementInterface obj = Announcement.getAnnouncementObject(appAnnouncement);
			if(obj != null) {
				dataMap = obj.getDataMap(request, user);
			}
			if(dataMap == null) {
				dataMap = new HashMap<String, Object>();
			}
			dataMap.put("display_name", IAMEncoder.encodeHTML(user.getDisplayName()));
			// Every-time-mandatory announcements cannot be skipped or deferred, so the skip,
			// remind-me and visited URLs below all collapse to the plain return URL.
			boolean isEveryTime = AccountsInternalConst.AppAnnouncementType.EVERY_TIME_MANDATORY == Announcement.getAppAnnouncementType(appAnnouncement, AccountsInternalConst.AppAnnouncementGroup.ANNOUNCEMENT_TYPE);
			SignInParams params = new SignInParams(request);
			// This local variable shadows the field, but getRedirectUrl has already cached the
			// same value in the field.
			String redirectUrl = getRedirectUrl(params);
			dataMap.put("skip_url", IAMEncoder.encodeHTML(isEveryTime ? redirectUrl : Announcement.getSkipNextURL(request, params)));
			dataMap.put("remindme_url", IAMEncoder.encodeHTML(isEveryTime ? redirectUrl : Announcement.getRemindMeLaterURL(request, params)));
			// visited_url is JavaScript-encoded, while every other URL in the map is HTML-encoded.
			dataMap.put("visited_url", IAMEncoder.encodeJavaScript(isEveryTime ? redirectUrl : Announcement.getVisitedNextURL(request, params)));
			dataMap.put("redirect_url", IAMEncoder.encodeHTML(redirectUrl));
			dataMap.put("support_email", Util.getSupportEmailId(user));
			// Five names map to fixed screen templates; of these, tfa-enforcement and
			// custom-tos-update also receive the next pre-announcement URL.
			if("tfa-enforcement".equals(appAnnouncement.getName())) {
				dataMap.put("nxt_preann_url",IAMEncoder.encodeHTML(Util.getNextPreAnnouncementUrl(appAnnouncement.getName())));
				TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.TFA_ENFORCEMENT, dataMap, response.getWriter());
			} else if("domain-verify".equals(appAnnouncement.getName())) {
				TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.DOMAIN_VERIFY, dataMap, response.getWriter());
			} else if("custom-tos-update".equals(appAnnouncement.getName())) {
				dataMap.put("nxt_preann_url",IAMEncoder.encodeHTML(Util.getNextPreAnnouncementUrl(appAnnouncement.getName())));
				TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.CUSTOM_TOS_UPDATE, dataMap, response.getWriter());
			} else if("otp-failure".equals(appAnnouncement.getName())) {
				TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.OTP_FAILURE, dataMap, response.getWriter());
			} else if("tfa-recovery-update".equals(appAnnouncement.getName())) {
				TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.TFA_RECOVERY_UPDATE, dataMap, response.getWriter());
			} else {
				// Any other announcement gets its data nested under the "announcement" key, plus a
				// StaticContentLoader under "SCL". It is rendered from the template named after
				// the announcement, under the servicename parameter, which defaults to
				// "AaaServer".
				Map<String, Object> tagMap = new HashMap<String, Object>(1);
				tagMap.put("announcement", dataMap);
				String serviceName = request.getParameter("servicename");
				if(serviceName == null) {
					serviceName = "AaaServer";
				}
				tagMap.put("SCL", new StaticContentLoader());
				TemplateLoader.loadScreenContent(request, serviceName, announcementName, tagMap, response.getWriter());
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "@@@@ANNOUNCEMENT: Exception at showing the announcement template : ", e);
			return "redirect";
		}
		return null;
	}
	
	/**
	 * Saves the status the user chose and then redirects. For every-time-mandatory announcements,
	 * it first looks for the next sign-in announcement of the same type that still has to be
	 * shown.
	 */
	public String updateAnnouncementStatus() throws IOException, IAMException{
		SignInParams params = new SignInParams(request);
		try {
			AppResourceProto.App.AppAnnouncement appAnnouncement = Announcement.getAppAnnouncement(announcementName);
			if(appAnnouncement != null) {
				User user = IAMUtil.getCurrentUser();
				// A status is written only when the announcement has a STATUS_UPDATE type
				// configured; the numeric "status" parameter is mapped to an
				// AppAnnouncementStatus.
				if(Announcement.getAppAnnouncementType(appAnnouncement, AccountsInternalConst.AppAnnouncementGroup.STATUS_UPDATE) != null) {
					int status = IAMUtil.getInt(request.getParameter("status"));
					Announcement.updateAnnouncmentStatus(user, AccountsInternalConst.AppAnnouncementStatus.getAppAnnouncementStatus(status), appAnnouncement);
				}
				if(AccountsInternalConst.AppAnnouncementType.EVERY_TIME_MANDATORY == Announcement.getAppAnnouncementType(appAnnouncement, AccountsInternalConst.AppAnnouncementGroup.ANNOUNCEMENT_TYPE)) {
					// The list holds the current announcement id followed by the ids from the
					// comma-separated "prev" parameter, and any id in it is skipped. For example,
					// current "A" with prev="B,C" gives [A, B, C].
					List<String> prevList = new ArrayList<String>();
					prevList.add(appAnnouncement.getAnnouncementId());
					List tList = Util.getStringAsList(request.getParameter("prev"), ",");
					if(tList != null) {
						prevList.addAll(tList);
					}
					List<AppResourceProto.App.AppAnnouncement> announcementList = Announcement.getAppAnnouncementList(AccountsInternalConst.AppAnnouncementType.EVERY_TIME_MANDATORY, AccountsInternalConst.SupportAnnouncement.SIGNIN);
					// The loop does not break, so when several announcements are still required,
					// the last one in list order sets redirectUrl.
					for(AppResourceProto.App.AppAnnouncement announcement : announcementList) {
						if(!prevList.contains(announcement.getAnnouncementId())) {
							String returnUrl = Announcement.checkAnnouncementRequired(request, user, announcement, params);
							if(returnUrl != null) {
								// The ids shown so far travel on as "prev", so the next
								// announcement's update skips them as well.
								redirectUrl = IAMUtil.appendParam(returnUrl, "prev", Util.getListAsString(prevList));
							}
						}
					}
				}
			}
		}catch (Exception e) {
			LOGGER.log(Level.WARNING, "@@@@ANNOUNCEMENT: Exception at updating the announcement : ", e);
		}
		// If no next announcement set redirectUrl, this falls back to the computed return URL.
		response.sendRedirect(getRedirectUrl(params));
		return null;
		
	}
	
	/**
	 * Requires a temporary auth token in thread-local state; the service name and URL are read
	 * from that token's data first.
	 */
	public void nextPreAnnouncementUrl()  throws ServletException,ResourceException,IOException,IAMException{
		String servicename = Util.getTempAuthTokenDataFromThreadLocal().optString("servicename");
		String serviceurl = Util.getTempAuthTokenDataFromThreadLocal().optString("serviceurl");
		SignInParams params = null;
		// With pa.redirect.new.signin set to "true" (the default), sign-in params are restored
		// from the token's "params" JSON, or else from the request. Token values win, and params
		// only fill blanks. With any other setting, params stays null all the way to
		// setCoookieAndRedirectForPA.
		if("true".equals(AccountsConfiguration.getConfiguration("pa.redirect.new.signin","true"))) {
			JSONObject details = Util.getTempAuthTokenDataFromThreadLocal();
			if(details.has("params")){
				params = new SignInParams(new JSONObject(details.optString("params")));
			}
			if(params == null) {
				params =new SignInParams(request);
			}
			servicename = Util.isValid(servicename) ? servicename : params.getServiceName();
			serviceurl = Util.isValid(serviceurl) ? serviceurl : params.getServiceUrl();
		} 
		User user = Util.USERAPI.getUserFromZUID(Util.getTempAuthTokenFromThreadLocal().getParent().getZuid());
		AppResourceProto.App.AppAnnouncement appAnnouncement = Announcement.getAppAnnouncement(announcementName);
		if(appAnnouncement != null && Announcement.getAppAnnouncementType(appAnnouncement, AccountsInternalConst.AppAnnouncementGroup.STATUS_UPDATE) != null) {
			Announcement.updateAnnouncmentStatus(user, AccountsInternalConst.AppAnnouncementStatus.VISITED, appAnnouncement,0L,true);
		}	
		// If another pre-announcement applies, the user goes there and the temporary token is left
		// untouched.
		String returnUrl = Announcement.showPreAnnouncement(request, response, user, null);
		if(returnUrl != null) {
			response.sendRedirect(returnUrl);
			return ;
		}
		String prevToken = null;
		// When the token data carries a prevToken, that token is restored as the _iamtt cookie and
		// the current temporary token is deleted. Otherwise the pa temporary token is cleared.
		if((prevToken = Util.getTempAuthTokenDataFromThreadLocal().optString("prevToken",null)) != null) {
			IAMUtil.addCookie(response, "_iamtt", prevToken, null, Util.getTempTokenValidity(), true, true);
			CSPersistenceAPIImpl.deleteTempToken(Util.getTempAuthTokenFromThreadLocal().getToken());
		} else{
			Util.clearTempToken(request, response, AccountsConstants.TokenType.pa);
		}
		
		// session_exists decides between creating a new session and redirecting straight to the
		// trusted service URL for this user.
		if(!Util.getTempAuthTokenDataFromThreadLocal().optBoolean("session_exists")) {
			setCoookieAndRedirectForPA(user, params);
		} else {
			serviceurl = Util.getTrustedURL(user.getZUID(), servicename, serviceurl);
			response.sendRedirect(serviceurl);
		}
	}
	
	/**
	 * Creates the token pair and session through SigninUtil, with cookies written via the
	 * IAMResponse wrapper. It redirects only when the returned JSON contains redirect_uri;
	 * otherwise nothing is sent here.
	 */
	private void setCoookieAndRedirectForPA(User user,SignInParams params) throws IAMException, JSONException, ResourceException, IOException {
		IAMResponse iamResponse = new IAMResponse(response);
		JSONObject json = SigninUtil.handleTokenPairSessionGeneration(user, params, request, iamResponse, true);
		if(json != null && json.has("redirect_uri")) {
			response.sendRedirect(json.getString("redirect_uri"));
		}
	}
}

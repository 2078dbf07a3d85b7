/*
 * Sets up the AaaServer app and a fresh mandatory announcement for a new user whose status is
 * already VISITED. It then calls AnnouncementServlet with status REMINDMELATER on the
 * announcement's next URL through proxied request and response objects. The test checks that the
 * redirect carries the app's default subdomain as serviceurl. It then polls until the stored
 * status becomes REMINDMELATER on the same arid.
 */
package com.zoho.accounts.internal.announcement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.resource.util.RESTConstants;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto.App;
import com.zoho.accounts.AppResourceProto.App.AppAnnouncement;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto.UserAnnouncementStatus;
import com.zoho.accounts.internal.util.AccountsInternalConst.AppAnnouncementStatus;
import com.zoho.accounts.internal.util.AccountsInternalConst.AppAnnouncementType;
import com.zoho.accounts.mail.LocalServer;

/** An announcement dismissed by its user: the choice is kept and the user is sent on. */
public class AnnouncementServletTest {

	@BeforeClass
	public static void start() throws Exception {
		LocalServer.start();
		// The id sequence and app are created only when AaaServer is missing, so data left by
		// earlier setup is reused.
		if(AppResource.getAppURI("AaaServer").GET() == null) { //No I18N
			com.zoho.accounts.SystemResource.getUniqueIdURI().POST(com.zoho.accounts.SystemResourceProto.UniqueId.newBuilder().setName("defaultlong").setBatchSize(50).setReservedUpto(3000000000L).setCurrentRangeMaxValue(Long.MAX_VALUE).build()); //No I18N
			// The default subdomain here is what the redirect is later checked against.
			AppResource.getAppURI().POST(App.newBuilder().setAppId("1").setAppName("AaaServer").setDisplayName("Accounts").setDefaultSubDomain("https://accounts.localhost").build()); //No I18N
		}
		com.zoho.accounts.internal.util.Util.initialConfigurations();
	}

	@AfterClass
	public static void stop() {
		// The current user and announcement cache are reset so that later test classes start
		// clean.
		IAMUtil.setCurrentUser(null);
		Announcement.clearCache();
		LocalServer.stop();
	}

	@Test
	public void remindMeLaterIsKept() throws Exception {
		// A nanoTime suffix gives each run a name that no earlier run has stored.
		String name = "ann" + System.nanoTime(); //No I18N
		// Each type sets one bit, at the position given by its getType(), and the bits are OR'd
		// into one mask.
		int type = 1 << AppAnnouncementType.MANDATORY.getType() | 1 << AppAnnouncementType.ZOHO.getType() | 1 << AppAnnouncementType.UPDATE_ANN_STATUS.getType();
		AppResource.getAppAnnouncementURI("AaaServer").POST(AppAnnouncement.newBuilder().setAnnouncementId(name).setName(name).setIsEnabled(true).setAnnouncementType(type).setPriority(1).build()); //No I18N
		// The cache is cleared so the servlet sees the announcement that was just posted.
		Announcement.clearCache();
		long zuid = System.nanoTime();
		// The arid is kept to check later that the servlet updated this row rather than adding
		// another.
		long arid = zuid + 1;
		// The user starts with a VISITED status row, which the servlet must change.
		SystemResource.getUserAnnouncementStatusURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(UserAnnouncementStatus.newBuilder().setArid(arid).setZuid(String.valueOf(zuid)).setAnnouncementId(name).setStatus(AppAnnouncementStatus.VISITED.getType()).setVisitedTime(1L).build());
		// The servlet reads the user from the current-user slot, so the ZUID is set there.
		IAMUtil.setCurrentUser(new User(Map.of("ZUID", String.valueOf(zuid)))); //No I18N

		Map<String, String> params = new HashMap<>();
		params.put("status", String.valueOf(AppAnnouncementStatus.REMINDMELATER.getType()));
		// Only the URI, the status parameter and server name, scheme and port are answered. Every
		// other request method returns null.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class}, (proxy, method, args) -> {
			switch(method.getName()) {
			case "getRequestURI": return "/accounts/announcement/" + name + "/next"; //No I18N
			case "getParameter": return params.get(args[0]);
			case "getServerName": return "localhost"; //No I18N
			case "getScheme": return "http"; //No I18N
			case "getServerPort": return 8080;
			default: return null;
			}
		});
		// A one-element array lets the response lambda hand the redirect target out.
		String[] redirect = new String[1];
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletResponse.class}, (proxy, method, args) -> {
			if("sendRedirect".equals(method.getName())) { //No I18N
				redirect[0] = (String) args[0];
			}
			return null;
		});
		new AnnouncementServlet().doGet(request, response);
		// The expected serviceurl is the default subdomain with a trailing slash, URL-encoded.
		assertTrue(redirect[0], redirect[0].contains("serviceurl=" + Util.encode("https://accounts.localhost/"))); //No I18N
		UserAnnouncementStatus status = null;
		// The test polls up to 100 times at 100 ms, about 10 seconds in all, because the status
		// change is allowed to appear after doGet returns.
		for(int i = 0; i < 100 && (status == null || status.getStatus() != AppAnnouncementStatus.REMINDMELATER.getType()); i++) {
			Thread.sleep(100);
			status = Util.USERAPI.getUserAnnouncementStatus(zuid, name);
		}
		assertEquals(AppAnnouncementStatus.REMINDMELATER.getType(), status.getStatus());
		// An unchanged arid shows the existing row was updated.
		assertEquals(arid, status.getArid());
	}
}

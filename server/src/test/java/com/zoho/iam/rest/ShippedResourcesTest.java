package com.zoho.iam.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import com.zoho.accounts.internal.oauth2.oauthapp.authorization.OAuthAppAuthorization;
import com.zoho.accounts.webclient.authorization.ICRESTUriHandlerImpl;

/**
 * The resources.yml that the server ships names, for request paths of the code, their handler
 * classes, and web.xml maps each API path to ICRESTManager. A path is followed as ICRESTManager
 * follows it, or parsed by ICRESTManager itself; no resource handler is created.
 */
public class ShippedResourcesTest {

	private static ResourceMetaData resolve(String path) {
		for(ICRESTConfiguration.API api : ICRESTConfiguration.getAPIs()) {
			if(path.startsWith(api.path + "/")) {
				ResourceMetaData rmd = null;
				Map<String, ResourceMetaData> next = api.resources;
				for(String segment : path.substring(api.path.length() + 1).split("/")) {
					if(next.containsKey(segment)) {
						rmd = next.get(segment);
						next = rmd.getChildren();
					}
				}
				if(rmd != null) {
					return rmd;
				}
			}
		}
		return null;
	}

	@Test
	public void pathsOfTheCodeReachTheirHandlers() {
		ICRESTConfiguration.initRESTConfig(new File("conf/Accounts/rest/resources.yml").getAbsolutePath());
		assertEquals("com.zoho.accounts.webclient.handlers.fsregister.crossdc.CrossDCFederatedSignUpResource", resolve("/webclient/v1/fsregister/crossdc/signup").getHandlerClassName());
		ResourceMetaData rmd = resolve("/api/v1/account/self/user/self/device/self/crossdcpushstatus");
		assertEquals("com.zoho.accounts.api.handlers.account.user.device.CrossDCPushStatusResource", rmd.getHandlerClassName());
		assertEquals("zuid", rmd.getParent().getParent().getIdentifier());
		assertEquals("com.zoho.accounts.internal.oauth2.oauthapp.handlers.verify.VerifyInstallUserVerifyResource", resolve("/oauthapp/v1/verify/1000.abc/userverify").getHandlerClassName());
		assertEquals("com.zoho.accounts.internal.recovery.lookup.CaptchaVerificationAuthResource", resolve("/password/v2/lookup/x/captcha").getHandlerClassName());
	}

	private static ICRESTUri dispatch(String method, String path) throws Exception {
		Map<String, Object> attributes = new HashMap<String, Object>();
		return ICRESTManager.getRestURI((HttpServletRequest) Proxy.newProxyInstance(ShippedResourcesTest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class}, (proxy, m, args) -> {
			switch(m.getName()) {
			case "getRequestURI": return "/accounts" + path;
			case "getContextPath": return "/accounts";
			case "getMethod": return method;
			case "getAttribute": return attributes.get(args[0]);
			case "setAttribute": attributes.put((String) args[0], args[1]); return null;
			default: return null;
			}
		}));
	}

	@Test
	public void newAPIGroupsReachTheirHandlersThroughTheServlet() throws Exception {
		ICRESTConfiguration.initRESTConfig(new File("conf/Accounts/rest/resources.yml").getAbsolutePath());
		ICRESTUri uri = dispatch("PUT", "/verifyinstall/v1/manageapp/1000.abc/device/42/deviceapplication/7");
		assertEquals("com.zoho.accounts.internal.oauth2.verifyinstall.handlers.manage.device.DeviceApplicationResource", uri.getRMD().getHandlerClassName());
		assertEquals("42", uri.getResourceIdentifer("device"));
		assertEquals("1000.abc", uri.getRootResourceIdentifier());
		assertEquals("com.zoho.accounts.internal.oauth2.verifyinstall.authorization.VerifyInstallAuthorization", uri.getURIHandler().getClass().getName());
		uri = dispatch("PUT", "/ssokit/v1/loginid/enc/verify");
		assertEquals("com.zoho.accounts.ssokit.handlers.loginid.LoginIdVerifyResource", uri.getRMD().getHandlerClassName());
		assertEquals("enc", uri.getParentIdentifier());
		assertEquals("sso,temp_token", uri.getRMD().getAccessControlData(ICRESTConstants.Method.PUT).getRoles());
		assertEquals("com.zoho.accounts.apiconsole.handlers.selfclient.GrantTokenResource", dispatch("POST", "/apiconsole/v1/selfclient/1000.x/granttoken").getRMD().getHandlerClassName());
		assertEquals("com.zoho.accounts.internal.reauth.TOTPReauthResource", dispatch("PUT", "/reauth/v1/totpreauth/e1").getRMD().getHandlerClassName());
		String webXml = Files.readString(new File("src/main/webapp/WEB-INF/web.xml").toPath());
		for(ICRESTConfiguration.API api : ICRESTConfiguration.getAPIs()) {
			assertTrue(api.path, webXml.contains("<url-pattern>" + api.path + "/*</url-pattern>"));
		}
	}

	/**
	 * A URI handler that authorizes by resource name knows each name that it is given: every
	 * resource of the oauthapp groups it authorizes, and every access-controlled resource of the
	 * web client's handler.
	 */
	@Test
	public void authorizingURIHandlersKnowTheirResources() throws Exception {
		ICRESTConfiguration.initRESTConfig(new File("conf/Accounts/rest/resources.yml").getAbsolutePath());
		for(ICRESTConfiguration.API api : ICRESTConfiguration.getAPIs()) {
			if(OAuthAppAuthorization.class.getName().equals(api.uriHandlerClassName)) {
				forEach(api.resources, rmd -> {
					if(rmd.getHandlerClassName() != null) {
						OAuthAppAuthorization.InstallVerifyAuthorization.valueOf(rmd.getResourceName().toUpperCase());
					}
				});
			}
			if(ICRESTUriHandlerImpl.class.getName().equals(api.uriHandlerClassName)) {
				forEach(api.resources, rmd -> {
					for(ICRESTConstants.Method method : ICRESTConstants.Method.values()) {
						if(rmd.getAccessControlData(method) != null) {
							ICRESTUriHandlerImpl.IAMResourceAuth.valueOf(rmd.getResourceName().toUpperCase());
						}
					}
				});
			}
		}
		assertEquals("com.zoho.accounts.internal.oauth2.oauthapp.handlers.HandShakeIDResource", dispatch("PUT", "/oauthapp/v1/handshakeid/h1").getRMD().getHandlerClassName());
		assertEquals("com.zoho.accounts.internal.oauth2.oauthapp.handlers.customapp.UserTokenResource", dispatch("GET", "/oauthapp/v1/customapp/usertoken").getRMD().getHandlerClassName());
	}

	/**
	 * The browser extension's push is started by its signed-in user, as its POST issues the temp
	 * token, and resent and verified with that token (job 75).
	 */
	@Test
	public void theExtensionsPushIsStartedByItsUser() throws Exception {
		ICRESTConfiguration.initRESTConfig(new File("conf/Accounts/rest/resources.yml").getAbsolutePath());
		ICRESTUri uri = dispatch("POST", "/api/v1/extension/device/e1/sendpushnotify");
		assertEquals("com.zoho.accounts.api.handlers.extension.device.SendPushNotifyResource", uri.getRMD().getHandlerClassName());
		uri.getURIHandler().authorize(uri, ICRESTConstants.Method.POST, null);
		assertNotNull(uri.getRMD().getAccessControlData(ICRESTConstants.Method.PUT));
		assertNotNull(dispatch("PUT", "/api/v1/extension/device/e1/verifypushnotify/1").getRMD().getAccessControlData(ICRESTConstants.Method.PUT));
	}

	private static void forEach(Map<String, ResourceMetaData> resources, java.util.function.Consumer<ResourceMetaData> check) {
		for(ResourceMetaData rmd : resources.values()) {
			check.accept(rmd);
			forEach(rmd.getChildren(), check);
		}
	}

	@Test
	public void onPremiseSignInAddsItsAPIsToTheShippedOnes() throws Exception {
		ICRESTConfiguration.initRESTConfig(new File("conf/Accounts/rest/resources.yml").getAbsolutePath());
		ICRESTConfiguration.initRESTConfig(new File("conf/Accounts/rest/resources-onpremsignin.yml").getAbsolutePath());
		ICRESTUri uri = dispatch("POST", "/signin/v2/primaryauth/ldappasswordauth/u1");
		assertEquals("com.zoho.accounts.onpremise.signin.handlers.primary.LDAPPasswordAuthResource", uri.getRMD().getHandlerClassName());
		assertEquals("com.zoho.accounts.onpremise.signin.authorization.ICRESTUriHandlerImpl", uri.getURIHandler().getClass().getName());
		assertEquals("com.zoho.accounts.internal.signin.LookupResource", dispatch("POST", "/signin/v2/lookup/u1").getRMD().getHandlerClassName());
		assertEquals("com.zoho.accounts.internal.reauth.TOTPReauthResource", dispatch("PUT", "/reauth/v1/totpreauth/e1").getRMD().getHandlerClassName());
	}
}

package com.zoho.iam.rest;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Map;

import org.junit.Test;

/**
 * The resources.yml that the server ships names, for request paths of the code, their handler
 * classes. The path is followed as ICRESTManager follows it; no handler is created.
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
				return rmd;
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
}

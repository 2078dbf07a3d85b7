package com.adventnet.iam.internal.filter;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.TenantUtil;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.mail.LocalServer;

/** A signed-in user of the org that manages a tenant works in that tenant, whatever the host. */
public class TenantFilterTest {

	@Test
	public void theSignedInUsersTenantIsSetForTheRequest() throws Exception {
		LocalServer.start();
		SystemResource.getTenantURI().POST(SystemResourceProto.Tenant.newBuilder().setTenantName("acme").setManagementOrgId("9301") //No I18N
				.setDataspaceName("acmedb").setTenantDomain("acme.example").build()); //No I18N
		IAMUtil.setCurrentUser(new User(Map.<String, Object>of("ZUID", "9302", "ZOID", 9301L))); //No I18N
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class},
				(proxy, method, args) -> "getServerName".equals(method.getName()) ? "localhost" : null); //No I18N
		String[] seen = new String[1];
		new TenantFilter().doFilter(request, null, (req, res) -> seen[0] = TenantUtil.getCurrentTenant());
		LocalServer.stop();
		assertEquals("acme", seen[0]); //No I18N
	}
}

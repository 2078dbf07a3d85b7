package com.zoho.accounts.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account.AuthDomain;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml;
import com.zoho.accounts.mail.LocalServer;

/**
 * An org's SAML configuration is written as OrgAPIRestProtoImpl.updateOrgSAMLAuth writes it: first
 * with its auth domain, then over the domain's one configuration, Saml 0. The sign-in response and
 * the logout request read it back and find the user in its auth domain.
 */
public class OrgSamlConfigurationTest {

	@BeforeClass
	public static void start() throws Exception {
		LocalServer.start();
	}

	@AfterClass
	public static void stop() {
		LocalServer.stop();
	}

	@Test
	public void theDomainsOneConfigurationIsUpdatedAndItsDomainIsEnabled() throws Exception {
		Saml.Builder saml = Saml.newBuilder().setSamlLoginUrl("http://idp.example/sso").setPublicKey(SamlCertificateTest.PEM).setIsSamlEnabled(true).setIsSignatureEnabled(false).setNameIdentifier(0); //No I18N
		Accounts.getAuthDomainURI("7301").POST(AuthDomain.newBuilder().setDomainName("saml").setAllowedAuthTypes(4).setSaml(saml).build()); //No I18N
		Accounts.getSamlURI("7301", "saml", 0).POSTONPUT(saml.setNameIdentifier(1).build()); //No I18N
		Saml[] stored = Accounts.getSamlURI("7301", "saml").GETS(); //No I18N
		assertEquals(1, stored.length);
		assertEquals(1, stored[0].getNameIdentifier());
		assertTrue(Accounts.getAuthDomainURI("7301", "saml").GET().getIsEnabled()); //No I18N
	}
}

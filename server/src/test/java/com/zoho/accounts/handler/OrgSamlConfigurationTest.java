package com.zoho.accounts.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.JWTAuthentication;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.AuthDomain;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml;
import com.zoho.accounts.AccountsProto.Account.SecretKey;
import com.zoho.accounts.HSAlgorithm;
import com.zoho.accounts.JWT;
import com.zoho.accounts.JWTConstants;
import com.zoho.accounts.RSAlgorithm;
import com.zoho.accounts.internal.signin.jwt.SigninJWSToken;
import com.zoho.accounts.mail.LocalServer;
import com.zoho.iam2.rest.ProtoToZliteUtil;

/**
 * An org's SAML configuration is written as OrgAPIRestProtoImpl.updateOrgSAMLAuth writes it: first
 * with its auth domain, then over the domain's one configuration, Saml 0. The sign-in response and
 * the logout request read it back and find the user in its auth domain.
 */
public class OrgSamlConfigurationTest {

	@BeforeClass
	public static void start() throws Exception {
		LocalServer.start();
		// The JWT key label's key, which HS256 secrets are encrypted with.
		Accounts.getSecretKeyURI("system").POSTONPUT(SecretKey.newBuilder().setKeyLabel("jwt.auth.key.secret.label").setKeyAlgorithm("AES").setKeyLength(128).build()); //No I18N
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

	/** An RS256 key pair's certificate and its private key (PKCS#8), as an org's JWT sign-in page holds them. */
	static final String JWT_CERT = "-----BEGIN CERTIFICATE-----\n" //No I18N
			+ "MIIBjzCB+aADAgECAgEBMA0GCSqGSIb3DQEBCwUAMA4xDDAKBgNVBAMMA2p3dDAe\n" //No I18N
			+ "Fw0yNjAxMDEwMDAwMDBaFw0zNjAxMDEwMDAwMDBaMA4xDDAKBgNVBAMMA2p3dDCB\n" //No I18N
			+ "nzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEA9H4HAvZe16N6lyz0srXvG4nWbV/n\n" //No I18N
			+ "61uk+upbGhJO6qTFnCotQsErwhSbS3xJBjhtanHUDCIhBP4xquKE8G71hP7+nrn3\n" //No I18N
			+ "lJSaintWKxcKRVhTsvELNHbf+BJ5z0qcz6534kcr/GEqZqng9z/7/+RM1qP8bXG4\n" //No I18N
			+ "7QpafoR9I6LpFd0CAwEAATANBgkqhkiG9w0BAQsFAAOBgQC/XPXB723bgVHy9TdM\n" //No I18N
			+ "fDiMMo/KxO6B93HheBdGUcZA7nMoUkH2BWNO8x6wMQnJTUCETSGiIr/gyBWOocym\n" //No I18N
			+ "lprbaRzHMO1x/COla5VDXVtWay0TvCACi7Betxb3eanqiSMkuuM5LF3gIiCemLsU\n" //No I18N
			+ "2ifZN5A2CVqeHNg4+uYMjzZRlA==\n" //No I18N
			+ "-----END CERTIFICATE-----"; //No I18N
	static final String JWT_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAPR+BwL2Xtejepcs9LK17xuJ1m1f5+tbpPrqWxoSTuqkxZwqLULBK8IUm0t8SQY4bWpx1AwiIQT+MarihPBu9YT+/p6595SUmop7VisXCkVYU7LxCzR23/gSec9KnM+ud+JHK/xhKmap4Pc/+//kTNaj/G1xuO0KWn6EfSOi6RXdAgMBAAECgYAIShWWxh+lFAfeBEovnPeEaYH5p1zHoA3R7Aw2sBQ45GlGyC9Mqhv/so8pWgdnzJX5G+7ikm2oK64naxKyzDBKxxrUceV7bs3hasz9ssxQmbBf9EabxY+ymQUSzoU0megc02NKPiDT2aUWlfz72LFZbp+klD5Gv3g9EmTuy9zZiQJBAP60YkhUJ/GVe/IV1w7uf946S1xjJFHf/Lr8WKjti5e7juQRLxwOpWz+m5zmtSSRsCz3lhtLxOQWQI+9wwep8kcCQQD1vFjuxDjCNLqVaqsn58PdEZyAxnkyp/Ee2AomLS2cEX90mn+vNcuNbJXPX7zYep4OvmxvNqmtLkoYdm0wJAS7AkA7QJ90kA9SxiG1aZtEH/ujKRCLB41VdrQGk9nUQp6sx7cwG0dIUafuOTTeRVVykmnXrClBZFkDbqHKTqzmRYTVAkBomwbYjRsEQOH0XPYDBLvxzV9ryhEpqSgRUzHu0miJ+UDiaCpWcXX2+/RB1KVVGc1SxWjvZruQBxZvl2ofhhWlAkEAtuG/OEbl7TpN22fn7uxqvKqn7m6yt2k5QJX5hw84L/PC0dEG8c7No2mkcxgFGotTZGxs2+CdipX7mdSwsa7o8A=="; //No I18N

	/**
	 * #11: an org's JWT configuration is stored with its algorithm by number, as a string (1, RS256,
	 * whose key is the certificate), as the domain's one configuration (JWT 0), and a token that its
	 * sign-in page signs is verified against it.
	 */
	@Test
	public void anOrgsJWTConfigurationIsStoredAndVerifiesItsTokens() throws Exception {
		JWTConfiguration jwt = JWTConfiguration.newBuilder().setIsEnabled(true).setLoginUrl("http://idp.example/jwt").setAlgorithm("1").setKey(JWT_CERT).build(); //No I18N
		Accounts.getAuthDomainURI("7302").POST(AuthDomain.newBuilder().setDomainName("saml").setAllowedAuthTypes(8).setJWTConfiguration(jwt).build()); //No I18N
		JWTConfiguration stored = Accounts.getJWTConfigurationURI("7302", "saml", 0).GET(); //No I18N
		assertEquals("1", stored.getAlgorithm()); //No I18N
		String token = JWT.getJWTBuilder().setAlgorithm(JWTConstants.JWTAlgs.RS256).setJWTID("j" + System.nanoTime()).setEmail("ann@jwt.example").setLeeway(300).build() //No I18N
				.sign(new RSAlgorithm(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(JWT_KEY))))); //No I18N
		assertNull(new SigninJWSToken(token).validateToken(ProtoToZliteUtil.toJWTAuthentication(stored)));
	}

	/**
	 * #11: an HS256 configuration (algorithm 0) keeps its shared secret encrypted under the JWT key
	 * label, and a token signed with the secret is verified against it.
	 */
	@Test
	public void anHS256SecretIsStoredEncryptedAndVerifiesItsTokens() throws Exception {
		JWTConfiguration jwt = JWTConfiguration.newBuilder().setIsEnabled(true).setLoginUrl("http://idp.example/jwt").setAlgorithm("0").setKey("hs-shared-secret").build(); //No I18N
		Accounts.getAuthDomainURI("7303").POST(AuthDomain.newBuilder().setDomainName("hs").setAllowedAuthTypes(8).setJWTConfiguration(jwt).build()); //No I18N
		JWTConfiguration stored = Accounts.getJWTConfigurationURI("7303", "hs", 0).GET(); //No I18N
		assertNotEquals("hs-shared-secret", stored.getKey()); //No I18N
		String token = JWT.getJWTBuilder().setAlgorithm(JWTConstants.JWTAlgs.HS256).setJWTID("h" + System.nanoTime()).setEmail("ann@jwt.example").setLeeway(300).build() //No I18N
				.sign(new HSAlgorithm("hs-shared-secret")); //No I18N
		assertNull(new SigninJWSToken(token).validateToken(ProtoToZliteUtil.toJWTAuthentication(stored)));
	}

	/**
	 * #11: a secret changed by a later update (the PUT that AuthDomainAPIRestProtoImpl
	 * .updateJWTConfiguration writes) is encrypted too and kept by an update that leaves it out:
	 * tokens signed with it are verified, those signed with the old one refused; an RS256 update to
	 * what is no certificate is refused.
	 */
	@Test
	public void aChangedHS256SecretVerifiesItsTokensAndTheOldOneNoLonger() throws Exception {
		JWTConfiguration.Builder jwt = JWTConfiguration.newBuilder().setIsEnabled(true).setLoginUrl("http://idp.example/jwt").setAlgorithm("0").setKey("hs-first-secret"); //No I18N
		Accounts.getAuthDomainURI("7304").POST(AuthDomain.newBuilder().setDomainName("hs").setAllowedAuthTypes(8).setJWTConfiguration(jwt).build()); //No I18N
		Accounts.getJWTConfigurationURI("7304", "hs", 0).PUT(jwt.setKey("hs-second-secret").build()); //No I18N
		Accounts.getJWTConfigurationURI("7304", "hs", 0).PUT(JWTConfiguration.newBuilder().setLoginUrl("http://idp.example/jwt2").build()); //No I18N
		JWTAuthentication stored = ProtoToZliteUtil.toJWTAuthentication(Accounts.getJWTConfigurationURI("7304", "hs", 0).GET()); //No I18N
		assertNull(new SigninJWSToken(hsToken("hs-second-secret")).validateToken(stored)); //No I18N
		assertEquals(StatusCode.JWT_SIGNATURE_VERIFICATION_FAILED, new SigninJWSToken(hsToken("hs-first-secret")).validateToken(stored)); //No I18N
		Accounts.getAuthDomainURI("7305").POST(AuthDomain.newBuilder().setDomainName("rs").setAllowedAuthTypes(8).setJWTConfiguration(JWTConfiguration.newBuilder().setIsEnabled(true).setAlgorithm("1").setKey(JWT_CERT)).build()); //No I18N
		try {
			Accounts.getJWTConfigurationURI("7305", "rs", 0).PUT(JWTConfiguration.newBuilder().setKey("not a certificate").build()); //No I18N
			fail();
		} catch (IAMException e) {
			assertEquals("Z105", e.getErrorCode()); //No I18N
		}
	}

	/**
	 * #131: a routing policy's JWT secret changed as updateJWTAuthentication changes it (POSTonPUT)
	 * is encrypted as the first was, and kept by a rename that leaves it out; tokens signed with it
	 * are verified.
	 */
	@Test
	public void aRoutingPolicysChangedJWTSecretVerifiesItsTokens() throws Exception {
		Account.JWTAuthentication.Builder jwt = Account.JWTAuthentication.newBuilder().setDisplayName("rp").setLoginUrl("http://idp.example/jwt").setIsEnabled(true).setAlgorithm("0").setKey("rp-first-secret"); //No I18N
		Accounts.getJWTAuthenticationURI("7306").POST(jwt.setJwtId("1797").build()); //No I18N
		Accounts.getJWTAuthenticationURI("7306", "1797").POSTONPUT(jwt.setKey("rp-second-secret").build()); //No I18N
		Accounts.getJWTAuthenticationURI("7306", "1797").POSTONPUT(Account.JWTAuthentication.newBuilder().setDisplayName("renamed").build()); //No I18N
		JWTAuthentication stored = ProtoToZliteUtil.toJWTAuthentication("7306", Accounts.getJWTAuthenticationURI("7306", "1797").GET()); //No I18N
		assertNull(new SigninJWSToken(hsToken("rp-second-secret")).validateToken(stored)); //No I18N
	}

	private static String hsToken(String secret) throws Exception {
		return JWT.getJWTBuilder().setAlgorithm(JWTConstants.JWTAlgs.HS256).setJWTID("h" + System.nanoTime()).setEmail("ann@jwt.example").setLeeway(300).build().sign(new HSAlgorithm(secret)); //No I18N
	}

}

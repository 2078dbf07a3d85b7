package com.zoho.accounts.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.adventnet.iam.IAMException;
import com.adventnet.persistence.Row;
import com.zoho.resource.internal.HandlerInfo;

/**
 * An org's SAML certificate is stored as OrgSAMLResource keeps it, in its PEM text with the BEGIN
 * and END lines, and the write's certificate check (extended-db-functions.conf) reads it so.
 */
public class SamlCertificateTest {

	static final String PEM = "-----BEGIN CERTIFICATE-----\n" //No I18N
			+ "MIIBcDCCARegAwIBAgIUT421NGZMbs8ClFF17ewGKAUmB9gwCgYIKoZIzj0EAwIw\n" //No I18N
			+ "DjEMMAoGA1UEAwwDaWRwMB4XDTI2MTIxOTAzNTQ0N1oXDTM2MTIxNjAzNTQ0N1ow\n" //No I18N
			+ "DjEMMAoGA1UEAwwDaWRwMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEwkgFCGQa\n" //No I18N
			+ "iP9dMRgmaw/J8wZBOObVLL9dQ4X1ydaUBt2//xaHeUF7b1JSj6K+5ofMpQdDY1jn\n" //No I18N
			+ "NVgCJy7TpErBFKNTMFEwHQYDVR0OBBYEFEfUz45CmejHsD4BRJf4KAR6mbe8MB8G\n" //No I18N
			+ "A1UdIwQYMBaAFEfUz45CmejHsD4BRJf4KAR6mbe8MA8GA1UdEwEB/wQFMAMBAf8w\n" //No I18N
			+ "CgYIKoZIzj0EAwIDRwAwRAIgY2XHqVOmZ6+JYLbzUofZOzlVzM55h0GX3WshO5g+\n" //No I18N
			+ "t7QCIBZObYEw/s3WaE7OO5BrqT5Kyoh0LXhKFiubAq6ljSTD\n" //No I18N
			+ "-----END CERTIFICATE-----"; //No I18N

	static HandlerInfo write(String publicKey) {
		Row row = new Row("IAMAccountAuthSAML"); //No I18N
		row.set("PUBLIC_KEY", publicKey); //No I18N
		return new HandlerInfo(null, null, null, null, null, null, row, publicKey);
	}

	@Test
	public void aPEMCertificateIsAcceptedAndOtherTextRefused() throws Exception {
		HandlerInfo pem = write(PEM);
		assertSame(pem.getRow(), OrgPolicyHandler.checkVaildCertificate(pem));
		assertEquals(PEM, RoutingPolicyHandler.validateCertificate(write(PEM)));
		for (String bad : new String[] {"<X509Certificate/>", "-----BEGIN CERTIFICATE-----\nAAAA\n-----END CERTIFICATE-----"}) { //No I18N
			try {
				OrgPolicyHandler.checkVaildCertificate(write(bad));
				fail(bad);
			} catch (IAMException e) {
				assertEquals(IAMException.IAMErrorCode.Z105, e.getErrorCodeObj());
			}
		}
	}
}

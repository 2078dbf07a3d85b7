package com.zoho.iam2.rest;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.junit.Test;

import com.adventnet.iam.filter.AuthenticationProviderImpl;
import com.adventnet.zoho.Main;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto.App;
import com.zoho.accounts.internal.util.AppConfiguration;

/**
 * The on-premise setup's download of a service's internal call key: the private key it hands out
 * pairs with the public key that the security filter then reads for the service, and the app
 * configurations read before are dropped.
 */
public class OnpremiseAPIRestProtoImplTest {

	@Test
	public void iscPrivateKeyPairsWithTheStoredPublicKey() throws Exception {
		System.setProperty("conf.dir", "conf"); //No I18N
		com.zoho.accounts.SystemResource.getUniqueIdURI().POST(com.zoho.accounts.SystemResourceProto.UniqueId.newBuilder().setName("defaultlong").setBatchSize(50).setReservedUpto(3000000000L).setCurrentRangeMaxValue(Long.MAX_VALUE).build()); //No I18N
		AppResource.getAppURI().POST(App.newBuilder().setAppId("9761").setAppName("R6Notes").build()); //No I18N
		Main.main();
		ServiceAPIRestProtoImpl.reinitServiceCache();
		AppConfiguration conf = AppConfiguration.getInstance("R6Notes").loadConfiguration(); //No I18N
		assertTrue(conf.isConfigLoaded());

		String privateKey = new OnpremiseAPIRestProtoImpl().getISCPrivateKey("R6Notes"); //No I18N
		String publicKey = new AuthenticationProviderImpl().getServicePublicKey("R6Notes"); //No I18N
		assertNotNull(publicKey);
		assertFalse(conf.isConfigLoaded());

		KeyFactory rsa = KeyFactory.getInstance("RSA"); //No I18N
		Signature signer = Signature.getInstance("SHA256withRSA"); //No I18N
		signer.initSign(rsa.generatePrivate(new PKCS8EncodedKeySpec(Hex.decodeHex(privateKey))));
		signer.update("r6".getBytes(StandardCharsets.UTF_8)); //No I18N
		byte[] signature = signer.sign();
		Signature verifier = Signature.getInstance("SHA256withRSA"); //No I18N
		verifier.initVerify(rsa.generatePublic(new X509EncodedKeySpec(Hex.decodeHex(publicKey))));
		verifier.update("r6".getBytes(StandardCharsets.UTF_8)); //No I18N
		assertTrue(verifier.verify(signature));
	}
}

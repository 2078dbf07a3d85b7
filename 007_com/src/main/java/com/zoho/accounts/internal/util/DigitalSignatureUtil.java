/*
 * Creates P-256 ECDSA key pairs, signs data with SHA256withECDSA and verifies such signatures.
 * Verification takes either a PublicKey or raw key bytes in X.509 or compressed-point form. Every
 * method logs failures and returns null or false instead of throwing, so callers must check
 * results.
 */
package com.zoho.accounts.internal.util;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.math.ec.ECPoint;

public class DigitalSignatureUtil {
	
	private static final Logger LOGGER = Logger.getLogger(DigitalSignatureUtil.class.getName());
	
	
	static {
		// Registering the provider once at class load makes the "BC" provider lookups below
		// resolvable.
		Security.addProvider(new BouncyCastleProvider());
	}
	
	public static KeyPair generateECDSAKeyPair() {
		try {
			// Uses curve secp256r1 with a fresh SecureRandom. Any failure is logged and null is
			// returned.
			KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC", "BC");//No I18N
			ECGenParameterSpec ecSpec = new ECGenParameterSpec("secp256r1"); //P-256
			keyPairGenerator.initialize(ecSpec, new SecureRandom());
	        KeyPair keyPair = keyPairGenerator.generateKeyPair();
			return keyPair;
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "@@@Exception occured while generation of ECDSA Keypair", e);//No I18N
			return null;
		}
	}
	
	/**
	 * Returns null for a null key or null data and for any signing failure. No provider is named,
	 * so the first registered provider that supports the algorithm is used.
	 */
	public static byte[] generateECDSASignature(PrivateKey privateKey,  byte[] data) {
		if(privateKey == null || data == null) {
			return null;
		}
		try {
			Signature signature = Signature.getInstance("SHA256withECDSA");//No i18N
			signature.initSign(privateKey);
			
			signature.update(data);
			byte[] signatureBytes = signature.sign();
			return signatureBytes;
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE, "@@@Exception occured while generation of ECDSA Signature", e);//No I18N
			return null;
		}
		
	}
	
	/**
	 * Errors from malformed signatures or unusable keys are logged and returned as false, the same
	 * result as an invalid signature.
	 */
	public static boolean verifyECDSASignature(PublicKey publicKey,  byte[] signatureBytes, byte[] data) {
		if(publicKey == null || data == null || signatureBytes == null) {
			return false;
		}
		try {
			Signature signature = Signature.getInstance("SHA256withECDSA");//No i18N
			signature.initVerify(publicKey);
			
			signature.update(data);
			return signature.verify(signatureBytes);
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "@@@Exception occured while verification of ECDSA Signature", e);//No I18N
			return false;
		}
	}
	
	/**
	 * true decodes the bytes as an encoded P-256 point, such as 33 bytes made of a prefix byte
	 * plus the x coordinate. false decodes them as an X.509 SubjectPublicKeyInfo. Parse errors
	 * also give false.
	 */
	public static boolean verifyECDSASignature(byte[] publicKeyBytes,  byte[] signatureBytes, byte[] data, boolean isPublicKeyCompressed) {
		if(publicKeyBytes == null || data == null || signatureBytes == null) {
			return false;
		}
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("EC", "BC");//No i18N
	        PublicKey publicKey = isPublicKeyCompressed?extractCompressedPublicKey(publicKeyBytes, keyFactory):generateX509PublicKey(publicKeyBytes, keyFactory);
	        return verifyECDSASignature(publicKey, signatureBytes, data);
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "@@@@Excption occured while verification of ECDSA Signature", e);//No I18N
			return false;
		}
		
	}

	private static PublicKey generateX509PublicKey(byte[] publicKeyBytes, KeyFactory keyFactory) throws Exception {
		   X509EncodedKeySpec spec = new X509EncodedKeySpec(publicKeyBytes);
		   return keyFactory.generatePublic(spec);
	}

	/**
	 * The curve is fixed to secp256r1, so the bytes must encode a point on that curve.
	 */
	private static PublicKey extractCompressedPublicKey(byte[] compressedBytes, KeyFactory keyFactory) throws Exception {
        // Use P-256 curve
        ECParameterSpec ecSpec = ECNamedCurveTable.getParameterSpec("secp256r1");//No i18N

        // Decode the compressed point
        ECPoint point = ecSpec.getCurve().decodePoint(compressedBytes);

        // Create public key spec and generate key
        ECPublicKeySpec pubSpec = new ECPublicKeySpec(point, ecSpec);
        return keyFactory.generatePublic(pubSpec);
    }

}

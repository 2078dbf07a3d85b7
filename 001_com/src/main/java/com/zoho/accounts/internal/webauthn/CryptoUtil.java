/*
 * Digest, key-building and signature-check helpers for WebAuthn over the standard JCA classes:
 * MessageDigest for digests, Signature for checks, and KeyFactory for public keys built from COSE
 * RSA or EC components or from X.509 SubjectPublicKeyInfo bytes. Failures of the JCA calls surface
 * as IAMException WEBAUTH007. The attestation-statement checks report through WebAuthnException
 * instead: WebAuthn007 for a missing certificate, WebAuthn008 for one that does not parse, and
 * WebAuthn001 for a signature that fails or cannot be checked. verifyX5cSignature runs through
 * verifySelfAttestSignature, which runs through verifySignature.
 */
package com.zoho.accounts.internal.webauthn;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.internal.webauthn.newattestation.WebAuthnException;
import com.zoho.accounts.internal.webauthn.publickey.EccKey;
import com.zoho.accounts.internal.webauthn.publickey.RsaKey;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Digests, public keys and signature checks of WebAuthn registrations and assertions.
 */
public class CryptoUtil
{
    public static byte[] sha256Digest(byte[] data)
    {
        try
        {
            // Every Java platform must support SHA-256, so the checked NoSuchAlgorithmException is
            // turned into an unchecked one instead of being declared.
            return getDigest(data, "SHA-256"); //No I18N
        }
        catch(NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The digest of data with the named MessageDigest algorithm, e.g. SHA-1 or SHA-384. */
    public static byte[] getDigest(byte[] data, String hashAlgorithm) throws NoSuchAlgorithmException
    {
        return MessageDigest.getInstance(hashAlgorithm).digest(data);
    }

    /** Whether sig is the ES256 signature of signedBytes by the certificate's key (FIDO U2F). */
    public static boolean verifySignature(X509Certificate certificate, byte[] signedBytes, byte[] sig) throws IAMException
    {
        // The algorithm is fixed to ES256 whatever kind of key the certificate holds.
        return verifySignature(certificate.getPublicKey(), signedBytes, sig, Algorithm.ES256.getJavaAlgorithm());
    }

    /** Whether sig is the signature of signedBytes by publicKey with the Java signature algorithm. */
    public static boolean verifySignature(PublicKey publicKey, byte[] signedBytes, byte[] sig, String algorithm) throws IAMException
    {
        // A missing signature counts as a failed check, not an error; a signature that is present
        // but malformed makes verify throw SignatureException, reported as WEBAUTH007.
        if(sig == null)
        {
            return false;
        }
        try
        {
            Signature signature = Signature.getInstance(algorithm);
            // A key that does not fit the algorithm, such as an RSA key with SHA256withECDSA,
            // fails here with InvalidKeyException.
            signature.initVerify(publicKey);
            signature.update(signedBytes);
            return signature.verify(sig);
        }
        catch(GeneralSecurityException e)
        {
            throw new IAMException(IAMException.IAMErrorCode.WEBAUTH007, e);
        }
    }

    /**
     * Checks sig against the key of the DER encoded attestation certificate and gives the
     * certificate back.
     */
    public static X509Certificate verifyX5cSignature(byte[] certificateBytes, byte[] signedBytes, byte[] sig, String algorithm) throws WebAuthnException
    {
        if(certificateBytes == null)
        {
            throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthn007);
        }
        X509Certificate certificate;
        try
        {
            // CertificateFactory for X.509 yields an X509Certificate, so the cast holds; bytes
            // that do not parse as a certificate throw CertificateException, reported as
            // WebAuthn008.
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certificateBytes)); //No I18N
        }
        catch(GeneralSecurityException e)
        {
            throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthn008, e);
        }
        verifySelfAttestSignature(certificate.getPublicKey(), signedBytes, sig, algorithm);
        return certificate;
    }

    /** Checks sig against the credential's own key. */
    public static void verifySelfAttestSignature(PublicKey publicKey, byte[] signedBytes, byte[] sig, String algorithm) throws WebAuthnException
    {
        boolean valid;
        try
        {
            valid = verifySignature(publicKey, signedBytes, sig, algorithm);
        }
        catch(IAMException e)
        {
            // Both an error during the check and a plain mismatch become WebAuthn001; only the
            // error keeps its cause.
            throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthn001, e);
        }
        if(!valid)
        {
            throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthn001);
        }
    }

    public static PublicKey getRSAPublicKey(RsaKey key) throws IAMException
    {
        // Signum 1 reads the COSE n and e as unsigned big-endian, so a modulus whose first byte
        // has the top bit set is not taken as negative.
        return generatePublic("RSA", new RSAPublicKeySpec(new BigInteger(1, key.getN()), new BigInteger(1, key.getE()))); //No I18N
    }

    /** The RSA key of its X.509 (SubjectPublicKeyInfo) encoding. */
    public static PublicKey getRSAPublicKey(byte[] encodedKey) throws IAMException
    {
        return generatePublic("RSA", new X509EncodedKeySpec(encodedKey)); //No I18N
    }

    public static PublicKey getECPublicKey(EccKey key) throws IAMException
    {
        // COSE curve 2 is P-384 and 3 is P-521; any other value, including 1 (P-256), builds a
        // P-256 key.
        String curve = key.getCrv() == 2 ? "secp384r1" : key.getCrv() == 3 ? "secp521r1" : "secp256r1"; //No I18N
        try
        {
            AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC"); //No I18N
            // ECPublicKeySpec needs the full curve parameters, so the named curve is first
            // resolved to an ECParameterSpec through AlgorithmParameters.
            parameters.init(new ECGenParameterSpec(curve));
            ECParameterSpec spec = parameters.getParameterSpec(ECParameterSpec.class);
            ECPoint point = new ECPoint(new BigInteger(1, key.getX()), new BigInteger(1, key.getY()));
            return generatePublic("EC", new ECPublicKeySpec(point, spec)); //No I18N
        }
        catch(GeneralSecurityException e)
        {
            throw new IAMException(IAMException.IAMErrorCode.WEBAUTH007, e);
        }
    }

    /** The EC key of its X.509 (SubjectPublicKeyInfo) encoding. */
    public static PublicKey getECPublicKey(byte[] encodedKey) throws IAMException
    {
        return generatePublic("EC", new X509EncodedKeySpec(encodedKey)); //No I18N
    }

    private static PublicKey generatePublic(String keyAlgorithm, java.security.spec.KeySpec spec) throws IAMException
    {
        try
        {
            // NoSuchAlgorithmException and InvalidKeySpecException both become WEBAUTH007.
            return KeyFactory.getInstance(keyAlgorithm).generatePublic(spec);
        }
        catch(GeneralSecurityException e)
        {
            throw new IAMException(IAMException.IAMErrorCode.WEBAUTH007, e);
        }
    }
}

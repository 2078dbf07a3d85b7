/*
 * Checks a "packed" WebAuthn registration and returns normally only when every check passes; any
 * failure throws IAMException. The SHA-256 of the rpId must equal the rpIdHash in the
 * authenticator data. The signature is then verified over the raw authenticator data followed by
 * the SHA-256 of the client data bytes. The verifying key comes from the attestation certificate
 * when one is present, else from the credential's own public key.
 */
package com.zoho.accounts.internal.webauthn.server;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.internal.webauthn.AttestationObject;
import com.zoho.accounts.internal.webauthn.AuthenticatorAttestationResponse;
import com.zoho.accounts.internal.webauthn.CryptoUtil;
import com.zoho.accounts.internal.webauthn.attestation.statement.PackedAttestationStatement;
import com.zoho.accounts.internal.webauthn.publickey.CredentialPublicKey;
import com.zoho.accounts.internal.webauthn.publickey.EccKey;
import com.zoho.accounts.internal.webauthn.publickey.PublicKeyCredential;
import com.zoho.accounts.internal.webauthn.publickey.RsaKey;
import com.zoho.zat.guava.common.primitives.Bytes;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public class PackedServer
{
    /**
     * Checks a "packed" registration: the rpId hash, then the signature over the authenticator
     * data and the client data hash, by the attestation certificate's key or, with no certificate
     * (self attestation), by the credential's own key with the credential's algorithm.
     */
    public static void registerCredential(PublicKeyCredential cred, String rpId) throws IAMException
    {
        if(!(cred.getResponse() instanceof AuthenticatorAttestationResponse))
        {
            throw new IAMException("Invalid response structure");
        }
        AuthenticatorAttestationResponse attResponse = cred.getResponse();
        AttestationObject attObject = attResponse.getAttestationObject();
        // For rpId "example.com", the UTF-8 bytes are hashed to 32 bytes and compared byte for
        // byte with the hash the authenticator recorded.
        byte[] rpIdHash = CryptoUtil.sha256Digest(rpId.getBytes(StandardCharsets.UTF_8));
        if(!Arrays.equals(attObject.getAuthenticatorData().getRpIdHash(), rpIdHash))
        {
            throw new IAMException("RPID hash incorrect");
        }
        // A statement of any other format fails here with a ClassCastException rather than an
        // IAMException.
        PackedAttestationStatement attStmt = (PackedAttestationStatement) attObject.getAttestationStatement();
        CredentialPublicKey credentialKey = attObject.getAuthenticatorData().getAttData().getPublicKey();
        // Order matters: the signature covers the raw authenticator data first, then the 32-byte
        // client data hash. The raw bytes are used as received, since the signature covers exactly
        // those bytes.
        byte[] signedBytes = Bytes.concat(attObject.getRawAuthenticatorData(), CryptoUtil.sha256Digest(attResponse.getClientDataBytes()));

        PublicKey publicKey;
        // attestnCert holds the encoded certificate, which the X.509 factory parses to take its
        // public key.
        if(attStmt.attestnCert != null)
        {
            try
            {
                X509Certificate attestationCertificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(attStmt.attestnCert));
                publicKey = attestationCertificate.getPublicKey();
            }
            catch(CertificateException e)
            {
                throw new IAMException("Error when parsing attestationCertificate");
            }
        }
        else
        {
            // In self attestation the statement's algorithm must match the one the credential key
            // declares.
            if(attStmt.alg != credentialKey.getAlg())
            {
                throw new IAMException("Algorithm mismatch");
            }
            // decode builds only EccKey and RsaKey, so any key that is not an EccKey is treated as
            // RSA.
            publicKey = credentialKey instanceof EccKey ? CryptoUtil.getECPublicKey((EccKey) credentialKey) : CryptoUtil.getRSAPublicKey((RsaKey) credentialKey);
        }
        // The statement's algorithm supplies the Java signature name; a false result from
        // verification rejects the registration.
        if(!CryptoUtil.verifySignature(publicKey, signedBytes, attStmt.sig, attStmt.alg.getJavaAlgorithm()))
        {
            throw new IAMException("Signature invalid");
        }
    }
}

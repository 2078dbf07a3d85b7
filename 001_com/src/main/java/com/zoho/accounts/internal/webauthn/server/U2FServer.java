/*
 * Verifies a fido-u2f registration in three steps. First it checks that the authenticator data's
 * RP ID hash equals SHA-256 of the given rpId, then that the credential key is an EccKey, and
 * finally that the attestation certificate's signature covers the expected byte layout. Each
 * failed check throws IAMException; success returns nothing.
 */
package com.zoho.accounts.internal.webauthn.server;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.internal.webauthn.AuthenticatorAttestationResponse;
import com.zoho.accounts.internal.webauthn.CryptoUtil;
import com.zoho.accounts.internal.webauthn.attestation.statement.FidoU2fAttestationStatement;
import com.zoho.accounts.internal.webauthn.publickey.EccKey;
import com.zoho.accounts.internal.webauthn.publickey.PublicKeyCredential;
import com.zoho.zat.guava.common.primitives.Bytes;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public class U2FServer
{
    public static void registerCredential(PublicKeyCredential cred, String rpId) throws IAMException
    {
        // getResponse is declared to return this type, so this test fails only when the response
        // is null.
        if(!( cred.getResponse() instanceof AuthenticatorAttestationResponse))
        {
            throw new IAMException("Invalid response structure");
        }

        AuthenticatorAttestationResponse attResponse=(AuthenticatorAttestationResponse)cred.getResponse();
        byte[] clientDataHash=CryptoUtil.sha256Digest(attResponse.getClientDataBytes());
        byte[] rpIdHash=CryptoUtil.sha256Digest(rpId.getBytes(StandardCharsets.UTF_8));

        // This runs before any certificate parsing, so a response made for another relying party
        // is rejected early.
        if(!Arrays.equals(attResponse.getAttestationObject().getAuthenticatorData().getRpIdHash(),rpIdHash))
        {
            throw new IAMException("RPID hash incorrect");
        }
        if(!(attResponse.getAttestationObject().getAuthenticatorData().getAttData().getPublicKey() instanceof EccKey))
        {
            throw new IAMException("U2f-capable key not provided");
        }
        // The cast expects a fido-u2f statement; any other statement type raises
        // ClassCastException, which this method does not turn into IAMException.
        FidoU2fAttestationStatement attStmt=(FidoU2fAttestationStatement) attResponse.getAttestationObject().getAttestationStatement();
        EccKey publicKey=(EccKey) attResponse.getAttestationObject().getAuthenticatorData().getAttData().getPublicKey();

        try(DataInputStream inputStream=new DataInputStream(new ByteArrayInputStream(attStmt.attestnCert)))
        {
            byte reserved=0x00;
            byte formatByte=0x04;

            // The signed message is 0x00, the 32-byte RP ID hash, the 32-byte client data hash,
            // the credential id, 0x04 and the X and Y coordinates. With 32-byte coordinates and a
            // 64-byte id, that is 1+32+32+64+1+32+32 = 194 bytes.
            byte[] signedBytes=Bytes.concat(new byte[]{reserved},rpIdHash,clientDataHash,cred.getRawId(),new byte[]{formatByte},publicKey.getX(),publicKey.getY());
            CertificateFactory certFactory=CertificateFactory.getInstance("X.509");
            X509Certificate attestationCertificate=(X509Certificate)certFactory.generateCertificate(inputStream);
            if(!CryptoUtil.verifySignature(attestationCertificate, signedBytes, attStmt.sig))
            {
                throw new IAMException("Signature invalid");
            }
        }catch(CertificateException e)
        {
            throw new IAMException("Error when parsing attestationCertificate");
        } catch (IOException e)
        {
            throw new IAMException("Error when parsing attestationCertificate");
        }


    }
}

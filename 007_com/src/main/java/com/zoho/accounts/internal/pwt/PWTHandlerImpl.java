/*
 * Signs and verifies token bytes with one ECDSA key pair kept in static fields, which every
 * instance shares. Both methods load the pair on first use through loadOrPopulateECDSAKeyPair.
 * That method reads the pair stored under key id "PwtECDSAKeyPair" in the SYSTEM app group, or,
 * when none is stored, generates a pair, posts it there and keeps it. Only header index 1 is
 * handled: any other index gives a null signature or false.
 */
package com.zoho.accounts.internal.pwt;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.DigitalSignatureUtil;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.ResourceException;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PWTHandlerImpl  extends PWTHandler
{
    private static final    Logger              LOGGER          = Logger.getLogger(PWTHandlerImpl.class.getName());
    /**
     * Null until the first successful load, which sets both keys together.
     */
    private static  PrivateKey          privateKey      = null;
    private static  PublicKey           publicKey       = null;

    public                  byte[]              generateSignature(int headerIndex, byte[] payload) throws Exception
    {
        // A null payload throws PWT103, but an empty one still goes on to signing.
        if(payload == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.PWT103);
        }

        // The load fills both keys, so checking only the private key is enough here.
        if(privateKey == null)
        {
            loadOrPopulateECDSAKeyPair();
        }

        byte[] signature = null;
        // Any other index leaves the signature null, and ProtoWebToken's build then returns null.
        if(headerIndex == 1)
        {
            signature = DigitalSignatureUtil.generateECDSASignature(privateKey, payload);
        }

        return  signature;
    }

    public                  boolean             verifySignature(int headerIndex, byte[] payload, byte[] takenSignature) throws Exception
    {
        // A missing or empty payload gives PWT103 and a missing or empty signature gives PWT104,
        // both before any key is loaded.
        if(payload == null || payload.length == 0)
        {
            throw new IAMException(IAMException.IAMErrorCode.PWT103);
        }

        if(takenSignature == null || takenSignature.length == 0)
        {
            throw new IAMException(IAMException.IAMErrorCode.PWT104);
        }

        if(publicKey == null)
        {
            loadOrPopulateECDSAKeyPair();
        }
        if(headerIndex == 1)
        {
            try
            {
                return  DigitalSignatureUtil.verifyECDSASignature(publicKey, takenSignature, payload);
            }
            catch (Exception ex)
            {
                // Errors are logged and the method falls through to false, so a malformed
                // signature counts as invalid instead of throwing.
                LOGGER.log(Level.SEVERE, "@@@Exception while verifying the signature", ex);
            }
        }
        return  false;
    }

    /* Loads the stored ECDSA key pair, or generates and stores a new one when none exists */
    private void                        loadOrPopulateECDSAKeyPair() throws ResourceException
    {
        // The outer check skips the lock once keys exist. The inner check stops a thread that
        // waited on the lock from loading again. The lock is the interned class-name string, one
        // object for the whole JVM.
        if(privateKey == null || publicKey == null)
        {
            synchronized (PWTHandlerImpl.class.getName().intern())
            {
                if(privateKey == null || publicKey == null)
                {
                    try
                    {
                        // This key id must match the one set when a pair is created below, so a
                        // later load finds the stored pair.
                        OAuthResourceProto.OAuthAppGroup.OAuthKeyPair oauthKeyPair = OAuthResource.getOAuthKeyPairURI(OAuth2Util.OAuthAppGroup.SYSTEM.getOAuthAppGroupID(), "PwtECDSAKeyPair").GET();
                        if (oauthKeyPair != null)
                        {
                            byte[] publicKeyBytes = oauthKeyPair.getPublicKey().toByteArray();
                            byte[] privateKeyBytes = oauthKeyPair.getPrivateKey().toByteArray();
                            // The stored bytes are the keys' getEncoded forms, PKCS#8 for the
                            // private key and X.509 for the public key, so they are decoded with
                            // the matching specs.
                            PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
                            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);

                            publicKey = KeyFactory.getInstance("EC").generatePublic(publicKeySpec);
                            privateKey = KeyFactory.getInstance("EC").generatePrivate(privateKeySpec);
                        }
                        else
                        {
                            KeyPair keyPair = DigitalSignatureUtil.generateECDSAKeyPair();
                            oauthKeyPair = OAuthResourceProto.OAuthAppGroup.OAuthKeyPair.newBuilder().setAlgorithm("ECDSA").setPrivateKey(ByteString.copyFrom(keyPair.getPrivate().getEncoded())).setPublicKey(ByteString.copyFrom(keyPair.getPublic().getEncoded())).setKeyId("PwtECDSAKeyPair").build();
                            // The keys are assigned only after the POST returns, so if it throws
                            // they stay null.
                            OAuthResource.getOAuthKeyPairURI(OAuth2Util.OAuthAppGroup.SYSTEM.getOAuthAppGroupID()).POST(oauthKeyPair);
                            publicKey = keyPair.getPublic();
                            privateKey = keyPair.getPrivate();
                        }
                    }
                    catch (Exception ex)
                    {
                        // Errors are logged, not rethrown, so the keys may stay null and the next
                        // sign or verify call tries the load again.
                        LOGGER.log(Level.SEVERE, "@@@Exception while loading the keypair", ex);
                    }
                }
            }
        }
    }
}

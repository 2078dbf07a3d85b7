package com.zoho.accounts.internal.webauthn;

import co.nstant.in.cbor.CborDecoder;
import co.nstant.in.cbor.CborEncoder;
import co.nstant.in.cbor.CborException;
import co.nstant.in.cbor.model.DataItem;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.internal.webauthn.publickey.CredentialPublicKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

/**
 * The authenticator data of a WebAuthn response: the SHA-256 of the relying party id (32 bytes),
 * the flags (1 byte), the signature counter (4 bytes, big-endian), then, when the AT flag is set,
 * the attested credential data (AAGUID, credential id and its COSE public key) and, when the ED
 * flag is set, the extensions (a CBOR map).
 */
public class AuthenticatorData
{
    private static final int FLAG_UP = 0x01;
    private static final int FLAG_UV = 0x04;
    private static final int FLAG_BE = 0x08;
    private static final int FLAG_BS = 0x10;
    private static final int FLAG_AT = 0x40;
    private static final int FLAG_ED = 0x80;

    private byte[] rpIdHash;
    private byte flags;
    private int signCount;
    private AttestationData attData;
    private DataItem extensions;

    /** The attested credential data: the authenticator's AAGUID, the credential id and key. */
    public static class AttestationData
    {
        private byte[] aaguid;
        private byte[] credentialId;
        private DataItem coseKey;
        private CredentialPublicKey publicKey;

        public byte[] getRawAaguid()
        {
            return aaguid;
        }

        /** The AAGUID in its UUID form, e.g. "cb69481e-8ff7-4039-93ec-0a2729a154a8". */
        public String getAaguid()
        {
            ByteBuffer buffer = ByteBuffer.wrap(aaguid);
            return new UUID(buffer.getLong(), buffer.getLong()).toString();
        }

        public CredentialPublicKey getPublicKey()
        {
            return publicKey;
        }
    }

    public static AuthenticatorData decode(byte[] authData) throws IAMException
    {
        try
        {
            ByteBuffer buffer = ByteBuffer.wrap(authData);
            AuthenticatorData data = new AuthenticatorData();
            data.rpIdHash = new byte[32];
            buffer.get(data.rpIdHash);
            data.flags = buffer.get();
            data.signCount = buffer.getInt();
            ByteArrayInputStream rest = new ByteArrayInputStream(authData, buffer.position(), buffer.remaining());
            CborDecoder decoder = new CborDecoder(rest);
            if((data.flags & FLAG_AT) != 0)
            {
                AttestationData attData = new AttestationData();
                attData.aaguid = new byte[16];
                buffer.get(attData.aaguid);
                attData.credentialId = new byte[Short.toUnsignedInt(buffer.getShort())];
                buffer.get(attData.credentialId);
                rest = new ByteArrayInputStream(authData, buffer.position(), buffer.remaining());
                decoder = new CborDecoder(rest);
                attData.coseKey = decoder.decodeNext();
                attData.publicKey = CredentialPublicKey.decode(attData.coseKey);
                data.attData = attData;
            }
            if((data.flags & FLAG_ED) != 0)
            {
                data.extensions = decoder.decodeNext();
            }
            return data;
        }
        catch(CborException | RuntimeException e)
        {
            throw new IAMException(IAMException.IAMErrorCode.WEBAUTH009, e);
        }
    }

    /** The bytes of this authenticator data, as decode reads them. */
    public byte[] encode() throws CborException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(rpIdHash, 0, rpIdHash.length);
        out.write(flags);
        out.write(ByteBuffer.allocate(4).putInt(signCount).array(), 0, 4);
        if(attData != null)
        {
            out.write(attData.aaguid, 0, attData.aaguid.length);
            out.write(ByteBuffer.allocate(2).putShort((short) attData.credentialId.length).array(), 0, 2);
            out.write(attData.credentialId, 0, attData.credentialId.length);
            new CborEncoder(out).encode(attData.coseKey);
        }
        if(extensions != null)
        {
            new CborEncoder(out).encode(extensions);
        }
        return out.toByteArray();
    }

    public byte[] getRpIdHash()
    {
        return Arrays.copyOf(rpIdHash, rpIdHash.length);
    }

    /** User present. */
    public boolean isUP()
    {
        return (flags & FLAG_UP) != 0;
    }

    /** User verified. */
    public boolean isUV()
    {
        return (flags & FLAG_UV) != 0;
    }

    public boolean isBackupEligible()
    {
        return (flags & FLAG_BE) != 0;
    }

    /** Whether the credential is backed up. */
    public boolean getBackupState()
    {
        return (flags & FLAG_BS) != 0;
    }

    public int getSignCount()
    {
        return signCount;
    }

    /** The attested credential data; null when the data holds none (an assertion). */
    public AttestationData getAttData()
    {
        return attData;
    }
}

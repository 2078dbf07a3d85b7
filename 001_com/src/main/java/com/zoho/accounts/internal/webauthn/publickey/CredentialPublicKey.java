/*
 * Decodes a credential's COSE_Key from CBOR into an EccKey or RsaKey. decode requires a map, reads
 * the algorithm (label 3) and key type (label 1), then picks the key-specific labels by type.
 * Curve and coordinates are read at -1, -2 and -3 for EC2; modulus and exponent at -1 and -2 for
 * RSA. Through intValue and bytes, a missing or wrongly typed entry raises WEBAUTH009, and an
 * unknown key type raises WEBAUTH007.
 */
package com.zoho.accounts.internal.webauthn.publickey;

import co.nstant.in.cbor.model.ByteString;
import co.nstant.in.cbor.model.DataItem;
import co.nstant.in.cbor.model.Map;
import co.nstant.in.cbor.model.NegativeInteger;
import co.nstant.in.cbor.model.Number;
import co.nstant.in.cbor.model.UnsignedInteger;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.internal.webauthn.Algorithm;

/**
 * The public key of a credential, as the authenticator data carries it: a COSE_Key (RFC 8152)
 * CBOR map with the key type (1), the algorithm (3) and the parameters of the key type.
 */
public abstract class CredentialPublicKey
{
    static final int KTY = 1;
    static final int ALG = 3;
    static final int KTY_EC2 = 2;
    static final int KTY_RSA = 3;

    private final Algorithm alg;

    protected CredentialPublicKey(Algorithm alg)
    {
        this.alg = alg;
    }

    public Algorithm getAlg()
    {
        return alg;
    }

    /** The key of a COSE_Key map: an EccKey or an RsaKey. */
    public static CredentialPublicKey decode(DataItem coseKey) throws IAMException
    {
        if(!(coseKey instanceof Map))
        {
            throw new IAMException(IAMException.IAMErrorCode.WEBAUTH009);
        }
        Map map = (Map) coseKey;
        DataItem kty = map.get(label(KTY));
        // The algorithm is read before the key type is checked, so a map without label 3 fails
        // with WEBAUTH009 even when the key type is unsupported.
        Algorithm alg = Algorithm.getAlg((int) intValue(map.get(label(ALG))));
        // A missing label 1 gives null, which intValue rejects with WEBAUTH009.
        long keyType = intValue(kty);
        if(keyType == KTY_EC2)
        {
            // The long curve value is narrowed to int, so an id such as 1 (P-256) passes through
            // unchanged.
            return new EccKey(alg, (int) intValue(map.get(label(-1))), bytes(map, -2), bytes(map, -3));
        }
        if(keyType == KTY_RSA)
        {
            return new RsaKey(alg, bytes(map, -1), bytes(map, -2));
        }
        throw new IAMException(IAMException.IAMErrorCode.WEBAUTH007);
    }

    /**
     * Negative labels must be NegativeInteger items so the lookup key has the same CBOR type as
     * the map's key; -2 becomes NegativeInteger(-2).
     */
    static DataItem label(int label)
    {
        return label < 0 ? new NegativeInteger(label) : new UnsignedInteger(label);
    }

    private static long intValue(DataItem item) throws IAMException
    {
        if(!(item instanceof Number))
        {
            throw new IAMException(IAMException.IAMErrorCode.WEBAUTH009);
        }
        // getValue is a BigInteger; longValue keeps only its low 64 bits.
        return ((Number) item).getValue().longValue();
    }

    private static byte[] bytes(Map map, int label) throws IAMException
    {
        DataItem item = map.get(label(label));
        if(!(item instanceof ByteString))
        {
            throw new IAMException(IAMException.IAMErrorCode.WEBAUTH009);
        }
        return ((ByteString) item).getBytes();
    }
}

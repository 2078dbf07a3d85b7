package com.zoho.accounts.internal.webauthn;

import co.nstant.in.cbor.model.NegativeInteger;

/**
 * The signature algorithms of WebAuthn credentials, by their COSE identifier (RFC 8152, 8812):
 * the Java signature algorithm and message digest of each. UNDEFINED stands for an identifier that
 * is none of them.
 */
public enum Algorithm
{
    ES256(-7, "SHA256withECDSA", "SHA-256", true), //No I18N
    ES384(-35, "SHA384withECDSA", "SHA-384", true), //No I18N
    ES512(-36, "SHA512withECDSA", "SHA-512", true), //No I18N
    RS256(-257, "SHA256withRSA", "SHA-256", false), //No I18N
    RS384(-258, "SHA384withRSA", "SHA-384", false), //No I18N
    RS512(-259, "SHA512withRSA", "SHA-512", false), //No I18N
    RS1(-65535, "SHA1withRSA", "SHA-1", false), //No I18N
    UNDEFINED(0, null, null, false);

    private final int coseValue;
    private final String javaAlgorithm;
    private final String hashVal;
    private final boolean ecc;

    Algorithm(int coseValue, String javaAlgorithm, String hashVal, boolean ecc)
    {
        this.coseValue = coseValue;
        this.javaAlgorithm = javaAlgorithm;
        this.hashVal = hashVal;
        this.ecc = ecc;
    }

    /** The COSE identifier, e.g. -7 for ES256. */
    public int encodeToInt()
    {
        return coseValue;
    }

    /** The name of the algorithm for java.security.Signature, e.g. SHA256withECDSA. */
    public String getJavaAlgorithm()
    {
        return javaAlgorithm;
    }

    /** The name of the digest for java.security.MessageDigest, e.g. SHA-256. */
    public String getHashVal()
    {
        return hashVal;
    }

    public boolean isEccAlgorithm()
    {
        return ecc;
    }

    public boolean isRsaAlgorithm()
    {
        return this != UNDEFINED && !ecc;
    }

    public static Algorithm getAlg(int coseValue)
    {
        for(Algorithm alg : values())
        {
            if(alg != UNDEFINED && alg.coseValue == coseValue)
            {
                return alg;
            }
        }
        return UNDEFINED;
    }

    /** The algorithm of a COSE "alg" value; UNDEFINED when it is missing. */
    public static Algorithm getAlg(NegativeInteger coseValue)
    {
        return coseValue == null ? UNDEFINED : getAlg(coseValue.getValue().intValue());
    }
}

package com.zoho.accounts.internal.webauthn.publickey;

import com.zoho.accounts.internal.webauthn.Algorithm;

/**
 * An RSA public key (COSE key type RSA): the modulus n and the public exponent e, both unsigned
 * big-endian.
 */
public class RsaKey extends CredentialPublicKey
{
    private final byte[] n;
    private final byte[] e;

    public RsaKey(Algorithm alg, byte[] n, byte[] e)
    {
        super(alg);
        this.n = n;
        this.e = e;
    }

    public byte[] getN()
    {
        return n;
    }

    public byte[] getE()
    {
        return e;
    }
}

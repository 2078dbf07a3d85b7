package com.zoho.accounts.internal.webauthn.publickey;

import com.zoho.accounts.internal.webauthn.Algorithm;

/**
 * An elliptic curve public key (COSE key type EC2): the curve (1 = P-256, 2 = P-384, 3 = P-521)
 * and the coordinates x and y of the point.
 */
public class EccKey extends CredentialPublicKey
{
    private final int crv;
    private final byte[] x;
    private final byte[] y;

    public EccKey(Algorithm alg, int crv, byte[] x, byte[] y)
    {
        super(alg);
        this.crv = crv;
        this.x = x;
        this.y = y;
    }

    /** The COSE curve identifier. */
    public int getCrv()
    {
        return crv;
    }

    public byte[] getX()
    {
        return x;
    }

    public byte[] getY()
    {
        return y;
    }
}

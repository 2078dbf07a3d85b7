package com.zoho.accounts.internal.pwt;

/*
  Proto-Web-Token (PWT): a token built on protobuf and signed with a digital signature.
 */

public abstract class PWTHandler
{
    public abstract byte[] generateSignature(int headerIndex, byte[] value) throws Exception;

    public abstract boolean verifySignature(int headerIndex, byte[] value, byte[] hmac_or_signature) throws Exception;
}

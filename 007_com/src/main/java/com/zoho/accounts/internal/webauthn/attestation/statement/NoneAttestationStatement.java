package com.zoho.accounts.internal.webauthn.attestation.statement;

import co.nstant.in.cbor.model.DataItem;
import co.nstant.in.cbor.model.Map;

/**
 * The "none" attestation: the authenticator attests nothing, and its statement is an empty map.
 */
public class NoneAttestationStatement extends AttestationStatement {

    @Override
    public DataItem encode() {
        return new Map();
    }

    @Override
    public String getName() {
        return "none"; //No I18N
    }
}

package com.zoho.accounts.internal.webauthn.attestation.statement;

import co.nstant.in.cbor.CborException;
import co.nstant.in.cbor.model.DataItem;

import com.adventnet.iam.IAMException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The attestation object is a CBOR map consisting of following structure
 * attStmt: Attestation statement format identifier, etc.
 * authData The authenticator data claims which were included in the attestation object.
 */
public abstract class AttestationStatement {

    private static final Logger LOGGER = Logger.getLogger(AttestationStatement.class.getName());

    /**
     * decodes the given attestation statement in CBOR DataItem format based on the specified
     * attestation statement format
     *
     * @param fmt Format identifier for this statement
     * @param attSt Attestation Statement in DataItem format
     *
     * @return Object in AttestationStatement format, or null for the "tpm" format
     *
     * @throws IAMException Exception if the given attestation statement format is not supported
     */
    public static AttestationStatement decode(String fmt, DataItem attSt) throws IAMException {

        // A null fmt throws NullPointerException here before it can reach the unsupported-format
        // error below.
        switch(fmt) {

            case "none":
                return new NoneAttestationStatement();

            case "fido-u2f":
                return FidoU2fAttestationStatement.decode(attSt);

            case "packed":
                return PackedAttestationStatement.decode(attSt);

            case "tpm":
                return null;
        }

        // Any format not matched above ends here with WEBAUTH012. Matching is exact, so a format
        // that differs only in letter case also ends here.
        String errorMsg = fmt + " not supported";
        LOGGER.log(Level.WARNING, errorMsg);
        throw new IAMException(IAMException.IAMErrorCode.WEBAUTH012);
    }

    /**
     * Transforms this attestation statement to {@link DataItem} object
     *
     * @return {@link DataItem} object of this attestation statement
     *
     * @throws CborException Exception while generating {@link DataItem} object of this attestation
     * statement
     */
    public abstract DataItem encode() throws CborException;

    /**
     * Returns format identifier for this attestation statement
     *
     * @return format identifier for this statement
     */
    public abstract String getName();
}

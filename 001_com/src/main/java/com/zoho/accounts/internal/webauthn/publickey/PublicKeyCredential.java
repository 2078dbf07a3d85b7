/*
 * Holds a credential's id, type, raw id and attestation response, and classifies the response's
 * attestation statement. getAttestationType reaches the statement through the response's decoded
 * attestation object and maps its runtime class to an AttestationStatementEnum.
 */
package com.zoho.accounts.internal.webauthn.publickey;

import com.zoho.accounts.internal.webauthn.AuthenticatorAttestationResponse;
import com.zoho.accounts.internal.webauthn.WebauthnConst;
import com.zoho.accounts.internal.webauthn.attestation.statement.AttestationStatement;
import com.zoho.accounts.internal.webauthn.attestation.statement.FidoU2fAttestationStatement;
import com.zoho.accounts.internal.webauthn.attestation.statement.NoneAttestationStatement;
import com.zoho.accounts.internal.webauthn.attestation.statement.PackedAttestationStatement;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PublicKeyCredential
{
    public String id;
    public String type;
    public byte[] rawId;
    /**
     * Package-private and set only by the four-argument constructor, so it is null after the
     * no-argument one.
     */
    AuthenticatorAttestationResponse response;
    
    private static final Logger LOGGER=Logger.getLogger(PublicKeyCredential.class.getName());
    
    public PublicKeyCredential(String id,String type,byte[] rawId,AuthenticatorAttestationResponse response)
    {
        this.id = id;
        this.type = type;
        this.rawId = rawId;
        this.response = response;
    }
    
    /**
     * Leaves every field null; getAttestationType on such an instance throws NullPointerException,
     * which that method does not catch.
     */
    public PublicKeyCredential() {
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public byte[] getRawId() {
        return rawId;
    }
    
    /**
     * Tests the statement against the three known classes in order. Any other class, or a null
     * statement, falls through and returns null. A ClassCastException is logged at WARNING and
     * also ends in null.
     */
    public WebauthnConst.AttestationStatementEnum getAttestationType()
    {
        try {
            AuthenticatorAttestationResponse attRsp = this.response;
            AttestationStatement attStmt = ((AuthenticatorAttestationResponse) attRsp).getAttestationObject().getAttestationStatement();

            if (attStmt instanceof FidoU2fAttestationStatement) {
                return WebauthnConst.AttestationStatementEnum.FIDOU2F;
            } else if (attStmt instanceof PackedAttestationStatement) {
                return WebauthnConst.AttestationStatementEnum.PACKED;
            } else if (attStmt instanceof NoneAttestationStatement) {
                return WebauthnConst.AttestationStatementEnum.NONE;
            }
        } catch (ClassCastException e) {
            LOGGER.log(Level.WARNING, "@@@Yubikey exception occurred while casting AttestationStatement", e);
        }
        return null;
    }

    public AuthenticatorAttestationResponse getResponse()
    {
        return this.response;
    }
}

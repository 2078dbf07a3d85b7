/*
 * Turns the raw attestation object bytes of a WebAuthn registration into its parts. decode reads
 * the first CBOR item as a map and requires a text "fmt" and a byte-string "authData". It then
 * parses the authenticator data and, by the format, the attestation statement. The fields are
 * assigned only inside decode; the getters hand on the parsed parts, with the raw authenticator
 * data kept as the bytes received.
 */
package com.zoho.accounts.internal.webauthn;

import co.nstant.in.cbor.CborDecoder;
import co.nstant.in.cbor.CborException;
import co.nstant.in.cbor.model.ByteString;
import co.nstant.in.cbor.model.DataItem;
import co.nstant.in.cbor.model.Map;
import co.nstant.in.cbor.model.UnicodeString;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.internal.webauthn.attestation.statement.AttestationStatement;

import java.util.List;

/**
 * The attestation object of a WebAuthn registration: a CBOR map of the statement's format
 * ("fmt"), the attestation statement ("attStmt") and the authenticator data ("authData").
 */
public class AttestationObject
{
    private String format;
    private DataItem attStmtMap;
    private byte[] rawAuthenticatorData;
    private AuthenticatorData authenticatorData;
    private AttestationStatement attestationStatement;

    public static AttestationObject decode(byte[] attestationObject) throws IAMException
    {
        try
        {
            List<DataItem> items = CborDecoder.decode(attestationObject);
            // Only the first top-level CBOR item counts; empty input, or a first item that is not
            // a map, is rejected as WEBAUTH009, the same code as any other malformed object.
            if(items.isEmpty() || !(items.get(0) instanceof Map))
            {
                throw new IAMException(IAMException.IAMErrorCode.WEBAUTH009);
            }
            Map map = (Map) items.get(0);
            DataItem fmt = map.get(new UnicodeString("fmt")); //No I18N
            DataItem authData = map.get(new UnicodeString("authData")); //No I18N
            // attStmt is not checked here: a missing key gives null, which goes to
            // AttestationStatement.decode as it is.
            if(!(fmt instanceof UnicodeString) || !(authData instanceof ByteString))
            {
                throw new IAMException(IAMException.IAMErrorCode.WEBAUTH009);
            }
            AttestationObject decoded = new AttestationObject();
            decoded.format = ((UnicodeString) fmt).getString();
            decoded.attStmtMap = map.get(new UnicodeString("attStmt")); //No I18N
            decoded.rawAuthenticatorData = ((ByteString) authData).getBytes();
            // Only CborException is translated below; an IAMException or runtime exception thrown
            // by either decoder leaves this method as thrown.
            decoded.authenticatorData = AuthenticatorData.decode(decoded.rawAuthenticatorData);
            decoded.attestationStatement = AttestationStatement.decode(decoded.format, decoded.attStmtMap);
            return decoded;
        }
        catch(CborException e)
        {
            throw new IAMException(IAMException.IAMErrorCode.WEBAUTH009, e);
        }
    }

    public String getFormat()
    {
        return format;
    }

    /** The attestation statement as its CBOR map. */
    public DataItem getAttStmtMap()
    {
        return attStmtMap;
    }

    public byte[] getRawAuthenticatorData()
    {
        return rawAuthenticatorData;
    }

    public AuthenticatorData getAuthenticatorData()
    {
        return authenticatorData;
    }

    /** The statement of the "none", "fido-u2f" and "packed" formats; null for "tpm". */
    public AttestationStatement getAttestationStatement()
    {
        return attestationStatement;
    }
}

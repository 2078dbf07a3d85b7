package com.zoho.accounts.internal.webauthn.attestation.statement;

import co.nstant.in.cbor.model.Array;
import co.nstant.in.cbor.model.ByteString;
import co.nstant.in.cbor.model.DataItem;
import co.nstant.in.cbor.model.Map;
import co.nstant.in.cbor.model.UnicodeString;

import com.adventnet.iam.IAMException;

import java.util.ArrayList;
import java.util.List;

/**
 * The "fido-u2f" attestation statement: the signature ("sig") and the attestation certificate
 * ("x5c", an array of exactly one DER encoded certificate).
 */
public class FidoU2fAttestationStatement extends AttestationStatement {

    /** The DER encoded attestation certificate. */
    public byte[] attestnCert;
    /** The ECDSA signature over the registration data. */
    public byte[] sig;

    public static FidoU2fAttestationStatement decode(DataItem attSt) throws IAMException {
        FidoU2fAttestationStatement statement = new FidoU2fAttestationStatement();
        statement.sig = bytes(attSt, "sig"); //No I18N
        List<byte[]> certs = certificates(attSt);
        if (statement.sig == null || certs == null || certs.size() != 1) {
            throw new IAMException(IAMException.IAMErrorCode.WEBAUTH009);
        }
        statement.attestnCert = certs.get(0);
        return statement;
    }

    @Override
    public DataItem encode() {
        Map map = new Map();
        map.put(new UnicodeString("sig"), new ByteString(sig)); //No I18N
        map.put(new UnicodeString("x5c"), new Array().add(new ByteString(attestnCert))); //No I18N
        return map;
    }

    @Override
    public String getName() {
        return "fido-u2f"; //No I18N
    }

    /** The byte string under key in the statement map; null when there is none. */
    static byte[] bytes(DataItem attSt, String key) {
        DataItem value = attSt instanceof Map ? ((Map) attSt).get(new UnicodeString(key)) : null;
        return value instanceof ByteString ? ((ByteString) value).getBytes() : null;
    }

    /** The DER encoded certificates of x5c, the attestation certificate first; null when there is no x5c. */
    static List<byte[]> certificates(DataItem attSt) throws IAMException {
        DataItem x5c = attSt instanceof Map ? ((Map) attSt).get(new UnicodeString("x5c")) : null; //No I18N
        if (x5c == null) {
            return null;
        }
        if (!(x5c instanceof Array)) {
            throw new IAMException(IAMException.IAMErrorCode.WEBAUTH009);
        }
        List<byte[]> certs = new ArrayList<byte[]>();
        for (DataItem cert : ((Array) x5c).getDataItems()) {
            if (!(cert instanceof ByteString)) {
                throw new IAMException(IAMException.IAMErrorCode.WEBAUTH009);
            }
            certs.add(((ByteString) cert).getBytes());
        }
        return certs;
    }
}

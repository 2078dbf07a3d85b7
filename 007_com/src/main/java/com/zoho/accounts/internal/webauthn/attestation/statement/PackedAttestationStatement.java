package com.zoho.accounts.internal.webauthn.attestation.statement;

import co.nstant.in.cbor.model.Array;
import co.nstant.in.cbor.model.ByteString;
import co.nstant.in.cbor.model.DataItem;
import co.nstant.in.cbor.model.Map;
import co.nstant.in.cbor.model.NegativeInteger;
import co.nstant.in.cbor.model.UnicodeString;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.internal.webauthn.Algorithm;

import java.util.List;

/**
 * The "packed" attestation statement: the algorithm ("alg"), the signature ("sig") and, unless the
 * credential attests itself, the attestation certificate chain ("x5c") or an ECDAA key id
 * ("ecdaaKeyId").
 */
public class PackedAttestationStatement extends AttestationStatement {

    public Algorithm alg;
    public byte[] sig;
    /** The DER encoded attestation certificate (the first of x5c); null for self attestation. */
    public byte[] attestnCert;
    public byte[] ecdaaKeyId;

    public static PackedAttestationStatement decode(DataItem attSt) throws IAMException {
        PackedAttestationStatement statement = new PackedAttestationStatement();
        DataItem alg = attSt instanceof Map ? ((Map) attSt).get(new UnicodeString("alg")) : null; //No I18N
        statement.alg = alg instanceof NegativeInteger ? Algorithm.getAlg((NegativeInteger) alg) : Algorithm.UNDEFINED;
        statement.sig = FidoU2fAttestationStatement.bytes(attSt, "sig"); //No I18N
        statement.ecdaaKeyId = FidoU2fAttestationStatement.bytes(attSt, "ecdaaKeyId"); //No I18N
        List<byte[]> certs = FidoU2fAttestationStatement.certificates(attSt);
        statement.attestnCert = certs != null && !certs.isEmpty() ? certs.get(0) : null;
        if (statement.sig == null || statement.alg == Algorithm.UNDEFINED) {
            throw new IAMException(IAMException.IAMErrorCode.WEBAUTH009);
        }
        return statement;
    }

    @Override
    public DataItem encode() {
        Map map = new Map();
        map.put(new UnicodeString("alg"), new NegativeInteger(alg.encodeToInt())); //No I18N
        map.put(new UnicodeString("sig"), new ByteString(sig)); //No I18N
        if (attestnCert != null) {
            map.put(new UnicodeString("x5c"), new Array().add(new ByteString(attestnCert))); //No I18N
        }
        if (ecdaaKeyId != null) {
            map.put(new UnicodeString("ecdaaKeyId"), new ByteString(ecdaaKeyId)); //No I18N
        }
        return map;
    }

    @Override
    public String getName() {
        return "packed"; //No I18N
    }
}

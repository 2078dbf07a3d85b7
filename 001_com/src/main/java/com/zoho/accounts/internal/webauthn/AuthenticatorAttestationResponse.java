/*
 * Decodes a browser registration response: the base64 client data and attestation object become
 * raw bytes, a parsed AttestationObject and a JSON object, plus the optional transports list. The
 * client data bytes are kept exactly as decoded, because their SHA-256 hash is part of what the
 * authenticator signed.
 */
package com.zoho.accounts.internal.webauthn;

import com.adventnet.iam.IAMException;
import com.zoho.zat.guava.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthenticatorAttestationResponse
{
    private AttestationObject decodedObject;
    public JSONArray transportArray;
    byte[] clientDataBytes;
    JSONObject clientData;

    public AuthenticatorAttestationResponse(JSONObject response) throws IAMException {
        final String clientDataResponse = response.getString("clientDataJSON");
        // The transports key is optional; when it is absent the field is null, not an empty array.
        this.transportArray = (response.has("transports"))?response.getJSONArray("transports"):null;
        this.clientDataBytes = BaseEncoding.base64().decode(clientDataResponse);

        byte[] attestationObject = BaseEncoding.base64().decode(response.getString("attestationObject"));
        this.decodedObject = AttestationObject.decode(attestationObject);

        this.clientData = new JSONObject(new String(clientDataBytes, StandardCharsets.UTF_8));
    }

    public AttestationObject getAttestationObject()
    {
        return this.decodedObject;
    }

    public byte[] getClientDataBytes()
    {
        return this.clientDataBytes;
    }
}

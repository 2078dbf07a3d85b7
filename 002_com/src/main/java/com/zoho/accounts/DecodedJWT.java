package com.zoho.accounts;

import com.adventnet.iam.IAMException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON web token read from its compact form (header.payload.signature). Reading does not
 * verify it: JWT.verify does.
 */
public class DecodedJWT {

	private final JOSEHeader header;
	private final PayLoad payload;
	private final String payloadWithHeader;
	private final String signature;

	public DecodedJWT(String token) throws IAMException {
		String[] parts = token != null ? token.trim().split("\\.", -1) : new String[0];
		if(parts.length != 3) {
			throw new IAMException(IAMException.IAMErrorCode.JWT101);
		}
		try {
			Base64.Decoder decoder = Base64.getUrlDecoder();
			header = new JOSEHeader(new JSONObject(new String(decoder.decode(parts[0]), StandardCharsets.UTF_8)), parts[0]);
			payload = new PayLoad(new JSONObject(new String(decoder.decode(parts[1]), StandardCharsets.UTF_8)), parts[1]);
			decoder.decode(parts[2]);
		}
		catch(IllegalArgumentException | JSONException e) {
			throw new IAMException(IAMException.IAMErrorCode.JWT101, e);
		}
		payloadWithHeader = parts[0] + "." + parts[1];
		signature = parts[2].replace('-', '+').replace('_', '/');
	}

	public JOSEHeader getHeader() {
		return header;
	}

	public PayLoad getPayload() {
		return payload;
	}

	public <T> T getClaim(String name, T defaultValue) {
		return payload.getClaim(name, defaultValue);
	}

	/** The signed input: the header and payload segments as received, joined by a dot. */
	public String getPayloadWithHeader() {
		return payloadWithHeader;
	}

	/** The signature in standard Base64, as CodecUtil.BASE64_DECODE reads it. */
	public String getSignature() {
		return signature;
	}
}

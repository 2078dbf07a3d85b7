/*
 * Carries OIDC data for native sign-in inside an encrypted JWT. generateNativeJWEToken stores the
 * string under "oidc_data" in a payload built with lifetime argument 300. The constructor decrypts
 * a token and reads that field back. The data is returned as JSON only while it is non-empty and
 * the time criteria still hold, otherwise null.
 */
package com.zoho.accounts.internal.signin;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.internal.jwt.JSONWebEncryption;
import com.zoho.accounts.internal.jwt.JSONWebToken;

import org.json.JSONObject;

public class OIDCNativeSigninJWEToken extends JSONWebEncryption{
	
	private String oidcData = null;
	public OIDCNativeSigninJWEToken(String jweToken) throws Exception {
		super(jweToken);
		oidcData = getPayLoad().optString("oidc_data");
	}
	
	public boolean validate() {
		return IAMUtil.isValid(oidcData) && verifyTimeCriteria();
	}
	
	public JSONObject getOIDCData() {
		return (validate()) ? Util.convertToJson(this.oidcData) : null;
	}
	
	public static String generateNativeJWEToken(String oidcData) throws Exception {
		JSONObject header = JSONWebEncryption.getHeaderInstance(Util.isZoho());
        JSONObject payload = JSONWebToken.getPayLoadInstance(300);
        payload.put("oidc_data", oidcData);

        JSONWebEncryption jwe = new JSONWebEncryption(header, payload);
        return jwe.getToken();
	}
}

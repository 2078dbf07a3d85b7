/*
 * Holds a JWE token whose payload carries a sign-in session id, source data centre and wms id as
 * the claims sid, dc and wid. generateQRCodeToken builds and serialises such a token with a
 * configurable lifetime. getQRCodeTokenObj parses a token string and keeps it only if its time
 * check passes.
 */
package com.zoho.accounts.internal.signin;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.jwt.JSONWebEncryption;
import com.zoho.accounts.internal.jwt.JSONWebToken;

import org.json.JSONObject;

public class QRCodeJWEToken extends JSONWebEncryption{
	String sessionId = null;
	String sourceDC = null;
	String wmsId = null;
	
	/**
	 * optString fills each field with an empty string, not null, when its claim is absent.
	 */
	public QRCodeJWEToken(String jweToken) throws Exception {
		super(jweToken);
		sessionId = getPayLoad().optString("sid");
		sourceDC = getPayLoad().optString("dc");
		wmsId = getPayLoad().optString("wid");
	}
	
	/**
	 * The payload's validity comes from getValidityInSecs, and the header depends on
	 * Util.isZoho().
	 */
	public static String generateQRCodeToken(String sessionId, String sourceDC, String wmsId) throws Exception {
        JSONObject header = getHeaderInstance(Util.isZoho());
        JSONObject payload = JSONWebToken.getPayLoadInstance(getValidityInSecs());
        payload.put("dc", sourceDC);
        payload.put("sid", sessionId);
        payload.put("wid", wmsId);
        JSONWebEncryption jwe = new JSONWebEncryption(header, payload);
        return jwe.getToken();
    }
	
	public String getSessionId() {
		return sessionId;
	}
	
	public String getSourceDC() {
		return sourceDC;
	}
	
	public String getWmsId() {
		return wmsId;
	}
	
	public static QRCodeJWEToken getQRCodeTokenObj(String jwetoken) throws Exception {
		QRCodeJWEToken token = new QRCodeJWEToken(jwetoken);
		// An expired or not-yet-valid token gives null, which callers treat as no token.
		return token.verifyTimeCriteria() ? token : null;
	}

    public static int getValidityInSecs() {
		// The setting is in minutes, defaulting to 2, so the default validity is 120 seconds.
		return (Integer)AccountsConfiguration.getConfigurationTyped("qr.token.validity", 2) * 60;
	}
	
    public static long getValidityInMills() {
		// Widening to long before multiplying keeps large settings from overflowing int; the
		// default gives 120000 ms.
		return (long) getValidityInSecs() * 1000;
	}

}

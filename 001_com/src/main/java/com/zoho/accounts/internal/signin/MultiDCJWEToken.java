/*
 * Builds and reads an encrypted token that carries a session ID and a user-operation code. The
 * static generator writes both into a new payload, and the constructor reads them back from a
 * received token. After parsing, validate checks both fields and calls verifyTimeCriteria.
 */
package com.zoho.accounts.internal.signin;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.jwt.JSONWebEncryption;
import com.zoho.accounts.internal.jwt.JSONWebToken;

import org.json.JSONObject;

public class MultiDCJWEToken extends JSONWebEncryption {

	private String sessionID = null;
	private int usrOpr = -1;
	
	public MultiDCJWEToken(String token) throws Exception
	{
		super(token);
		this.sessionID = getPayLoad().optString("sid");
		// optInt yields 0 when usr_opr is absent, so the -1 field default never survives
		// construction.
		this.usrOpr = getPayLoad().optInt("usr_opr");
	}
	
	public boolean validate()
	{
		// All three checks must pass: IAMUtil.isValid accepts the session ID, the stored code maps
		// to a non-null UserOperation, and verifyTimeCriteria holds.
		boolean isValid = IAMUtil.isValid(getSessionId()) && getUserOperation() != null && verifyTimeCriteria();
		return isValid;
	}
	
	public String getSessionId()
	{
		return this.sessionID;
	}
	
	public AccountsConstants.UserOperation getUserOperation()
	{
		return AccountsConstants.UserOperation.getUserOperation(this.usrOpr);
	}
	
	public static String generateMultiDCJWEToken(String sid, AccountsConstants.UserOperation usrOpr) throws Exception
	{
		if(IAMUtil.isValid(sid) && usrOpr != null)
		{
			JSONObject header = getHeaderInstance(false);
			JSONObject payload = JSONWebToken.getPayLoadInstance(300);
			payload.put("sid", sid);
			payload.put("usr_opr", usrOpr.getValue());
			JSONWebEncryption jwe = new JSONWebEncryption(header, payload);
			return jwe.getToken();
		}
		
		// Returns null rather than throwing when the session ID fails IAMUtil.isValid or the
		// operation is null, so callers must check for it.
		return null;			
	}
}

/*
 * Carries the state of one sign-in between steps: service and portal details, remember-me and
 * trust choices, second-factor and primary-check flags, and client and device identifiers. An
 * instance is built either from the request's parameters and attributes when sign-in starts, or
 * from a compact JSON form. toJson writes that form with short keys and the JSON constructor reads
 * them back. toJson writes only values that differ from their defaults, so a round trip restores
 * the same state for the keys it covers. A few getters work out their answers on demand: they
 * parse the dash-separated sign-in mode, or cache the one-auth lookup in a field that is then
 * serialized.
 */
package com.zoho.accounts.internal.signin;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.actions.oauth2.OAuthMobileAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInParams {
	private static final Logger LOGGER = Logger.getLogger(SignInParams.class.getName());

	private String servicename = null;
	private String serviceurl = null;
	private String mdmToken = null;
	private String portalid = null;
	private String portaldomain = null;
	private boolean trustbrowser = false;
	/**
	 * -1 means no client time was given. toJson omits bt in that case, and the JSON constructor
	 * maps a stored 0 or a missing bt back to -1.
	 */
	private long browserTime = -1;
	private boolean isOauthorizeCallBack = false;
	/**
	 * Seconds, read through getRememberInSec. -1 means unset and is not serialized.
	 */
	private int rememberCookie = -1;
	private String modeOfSignin = null;
	private String modeOfSigninV1 = null;
	private String signinIdentifier = null;
	/**
	 * Starts true, but the JSON constructor sets it from optBoolean, so a JSON form without iso
	 * yields false. toJson writes iso only when it is true, which keeps the round trip consistent.
	 */
	private boolean isSecureOnly = true;
	private boolean isTFATrust = false;
	private int tfaTrustSec = -1;
	private boolean isTFAValidated = false;
	private boolean isPrimaryValidated = false;
	private JSONObject samlSession = null;
	private String iam_CID = null;
	/**
	 * Three states: -1 not yet known, 1 yes, 0 no. isOneAuthRequest fills it in lazily and toJson
	 * stores any known value.
	 */
	private int isOneAuthReq = -1;
	private String deviceToken = null;
	private boolean isExpiryPasswordUpdated = false;
	private boolean isExternalUser = false;
	/**
	 * Starts true. When it is false, getRememberInSec ignores rememberCookie.
	 */
	private boolean rememberSignin = true;
	private boolean isBkpcodeRestrictedByAdmin = false;
	/**
	 * -1 means unknown, and toJson skips the key then.
	 */
	private int isSuspiciousSignin = -1;
	private int orgType = -1;
	
	public SignInParams() {
		
	}
	/**
	 * optString returns empty text for a missing key and optBoolean returns false. Numeric keys
	 * where 0 carries no meaning are mapped to -1 so they match the unset defaults. Because
	 * setIsSuspiciousSignin writes to the current request, this constructor touches that request
	 * as well.
	 */
	public SignInParams(JSONObject json) {
		this.setServiceName(json.optString("sn"));
		this.setServiceUrl(json.optString("su"));
		this.setPortalId(json.optString("pid"));
		this.setPortalDomain(json.optString("pd"));
		this.setTrustBrowser(json.optBoolean("tb"));
		this.setBrowserTime(json.optLong("bt") != 0?json.optLong("bt"):-1);
		this.setRememberInSec(json.optInt("rem") != 0?json.optInt("rem"):-1);
		this.setModeOfSignin(json.optString("mos"));
		this.setModeOfSigninV1(json.optString("mosv1"));
		this.setSigninIdentifier(json.optString("signinIdentifier"));
		this.setIsSecureOnly(json.optBoolean("iso"));
		this.setIsTFAValidated(json.optBoolean("itfav"));
		this.setIsTFATrust(json.optBoolean("itfat"));
		this.setTFATrustSec(json.optInt("tfatd") != 0?json.optInt("tfatd"):-1);
		this.setIsPrimaryValidated(json.optBoolean("ipriv"));
		this.setSamlSession(json.optJSONObject("samlsess"));
		this.setIAM_CID(json.optString("IAM_CID"));
		// Read with a -1 default so that a stored 0, a finished lookup that said no, stays 0 and
		// isOneAuthRequest does not query again.
		this.isOneAuthReq = json.optInt("isoneauthreq",-1);
		this.setDeviceToken(json.optString("cdt",null));
		this.setIsExpiryPasswordUpdated(json.optBoolean("epu"));
		this.setRemeberSignin(json.optBoolean("isrem"));
		this.setBkpcodeRestrictedByAdmin(json.optBoolean("bkpCodeRestrictByAdmin"));
		// optInt returns 0 for a missing key, so a JSON form without this key yields 0 rather than
		// the -1 field default.
		this.setIsSuspiciousSignin(json.optInt("isSuspiciousSignin"));
		this.setMdmToken(json.optString("mdmToken"));
		this.setOrgType(json.optInt("orgtype",-1));
	}
	
	/**
	 * Plain values come from request parameters. The sign-in mode, identifier and remember seconds
	 * come from request attributes that earlier steps must already have set. String.valueOf turns
	 * an absent attribute into the text "null", not a Java null.
	 */
	public SignInParams(HttpServletRequest request) {
		this.setServiceName(request.getParameter("servicename"));
		this.setServiceUrl(request.getParameter("serviceurl"));
		this.setPortalId(request.getParameter("portalid"));
		this.setPortalDomain(request.getParameter("portaldomain"));
		this.setTrustBrowser(Boolean.parseBoolean(request.getParameter("trustbrowser")));
		this.setBrowserTime(IAMUtil.getLong(request.getParameter("cli_time")));
		// The attribute must be the String "true"; a Boolean true stored as the attribute does not
		// equal it.
		this.setIsOauthorizeCallBack("true".equals(request.getAttribute("ocb")));
		this.setRememberInSec(IAMUtil.getInt(String.valueOf(request.getAttribute("remembercookie"))));
		this.setModeOfSignin(String.valueOf(request.getAttribute("mode.of.signin")));
		this.setModeOfSigninV1(String.valueOf(request.getAttribute("mode.of.signin.v1")));
		this.setSigninIdentifier(String.valueOf(request.getAttribute("signinIdentifier")));
		this.setIAM_CID(request.getParameter("IAM_CID"));
		this.setMdmToken(request.getParameter("token"));
		this.setOrgType(IAMUtil.getInt(request.getParameter("orgtype")));
	}
	
	public void setIAM_CID(String iAM_CID) {
		this.iam_CID = iAM_CID;
	}

	public String getIAM_CID() {
		return this.iam_CID;
	}

	public void setIsOauthorizeCallBack(boolean isOauthorizeCallBack) {
		this.isOauthorizeCallBack = isOauthorizeCallBack;
	}

	public boolean getIsOauthorizeCallBack() {
		return this.isOauthorizeCallBack;
	}

	public void setServiceName(String servicename) {
		this.servicename = servicename;
	}

	public String getServiceName() {
		return this.servicename;
	}

	public void setServiceUrl(String serviceurl) {
		this.serviceurl = serviceurl;
	}

	public String getServiceUrl() {
		return this.serviceurl;
	}

	public void setMdmToken(String mdmToken) {
		this.mdmToken = mdmToken;
	}

	public String getMdmToken() {
		return this.mdmToken;
	}
	public void setPortalId(String portalid) {
		this.portalid = portalid;
	}

	public String getPortalId() {
		return this.portalid;
	}

	public void setPortalDomain(String portalname) {
		this.portaldomain = portalname;
	}

	public String getPortalName() {
		return this.portaldomain;
	}

	public void setTrustBrowser(boolean trustBrowser) {
		this.trustbrowser = trustBrowser;
	}

	public boolean getTrustBrowser() {
		return this.trustbrowser;
	}

	public void setBrowserTime(long browserTime) {
		this.browserTime = browserTime;
	}

	public long getBrowserTime() {
		return this.browserTime;
	}

	public void setRememberInSec(int rememberCookie) {
		this.rememberCookie = rememberCookie;
	}

	/**
	 * Returns the stored seconds only when remember-me is on. Otherwise it returns the minimum
	 * ticket validity converted from days to seconds, so a setting of 1 day gives 86400.
	 */
	public int getRememberInSec() {
		if(rememberSignin) {
			return this.rememberCookie;
		}
		else {
			return AccountsConfiguration.MINIMUM_TICKET_VALIDITY_DAYS.daysToSeconds();
		}
	}

	public void setModeOfSignin(String modeOfSignin) {
		this.modeOfSignin = modeOfSignin;
	}

	public String getModeOfSignin() {
		return this.modeOfSignin;
	}

	public void setModeOfSigninV1(String modeOfSignin) {
		this.modeOfSigninV1 = modeOfSignin;
	}

	public String getModeOfSigninV1() {
		return this.modeOfSigninV1;
	}

	public void setSigninIdentifier(String loginId) {
		this.signinIdentifier = loginId;
	}

	public String getSigninIdentifier() {
		return this.signinIdentifier;
	}

	public void setIsSecureOnly(boolean isSecureOnly) {
		this.isSecureOnly = isSecureOnly;
	}

	public boolean getIsSecureOnly() {
		return this.isSecureOnly;
	}

	public void setIsTFAValidated(boolean isTFAValidated) {
		this.isTFAValidated = isTFAValidated;
	}

	public boolean isTFAValidated() {
		return this.isTFAValidated;
	}

	public void setIsTFATrust(boolean isTFATrust) {
		this.isTFATrust = isTFATrust;
	}

	public void setTFATrustSec(int tfaTrustDays) {
		this.tfaTrustSec = tfaTrustDays;
	}

	public boolean isTFATrust() {
		return this.isTFATrust;
	}

	public int getTFATrustSec() {
		return this.tfaTrustSec;
	}

	public void setIsPrimaryValidated(boolean isPrimaryValidated) {
		this.isPrimaryValidated = isPrimaryValidated;
	}

	public boolean isPrimaryValidated() {
		return this.isPrimaryValidated;
	}

	public JSONObject getSamlSession() {
		return samlSession;
	}

	public void setSamlSession(JSONObject samlSession) {
		this.samlSession = samlSession;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
	public void setIsExpiryPasswordUpdated(boolean isExpiryPasswordUpdated) {
		this.isExpiryPasswordUpdated = isExpiryPasswordUpdated;
	}

	public boolean isExpiryPasswordUpdated() {
		return this.isExpiryPasswordUpdated;
	}
	
	public void setIsExternalUser(boolean isExternalUser) {
		this.isExternalUser = isExternalUser;
	}

	public boolean isExternalUser() {
		return this.isExternalUser;
	}
	public boolean isRememberSignin() {
		return this.rememberSignin;
	}

	public void setRemeberSignin(boolean keepMeSignin) {
		this.rememberSignin = keepMeSignin;
	}
	public boolean isBkpcodeRestrictedByAdmin() {
		return this.isBkpcodeRestrictedByAdmin;
	}

	public void setBkpcodeRestrictedByAdmin(boolean isRestrictBackup) {
		this.isBkpcodeRestrictedByAdmin = isRestrictBackup;
	}
	public int getIsSuspiciousSignin() {
		return isSuspiciousSignin;
	}
	
	/**
	 * Besides storing the value, each call sets the isSuspiciousSignin attribute on the current
	 * request, including the call made by the JSON constructor.
	 */
	public void setIsSuspiciousSignin(int isSuspiciousSignin) {
		this.isSuspiciousSignin=isSuspiciousSignin;
		IAMUtil.getCurrentRequest().setAttribute("isSuspiciousSignin", isSuspiciousSignin);
	}
	
	/**
	 * The mode text is dash-separated, with the user operation in the first part. For "a-b", only
	 * "a" is parsed and compared with the signup operation's value. A mode that IAMUtil.isValid
	 * rejects gives false.
	 */
	public boolean isSignupRequest() {
		if(IAMUtil.isValid(modeOfSignin)) {
			ArrayList<String> modeOfSignIn = new ArrayList<String>(Arrays.asList(modeOfSignin.split("-")));
			if(modeOfSignIn != null && modeOfSignIn.size() >= 1) {
				return AccountsConstants.UserOperation.SIGNUP.getValue()==IAMUtil.getInt(modeOfSignIn.get(0));
			}
		}
		return false;
	}
	
	/**
	 * Reads the second dash-separated part as the primary mode number, so "x-5" passes 5 to
	 * valueOfInt. Text with no dash has one part and yields null.
	 */
	public AccountsConstants.SignInPrimaryModes getPrimarySignInMode() {
		if(IAMUtil.isValid(modeOfSignin)) {
			ArrayList<String> modeOfSignIn = new ArrayList<String>(Arrays.asList(modeOfSignin.split("-")));
			if(modeOfSignIn != null && modeOfSignIn.size() >= 2) {
				return AccountsConstants.SignInPrimaryModes.valueOfInt(IAMUtil.getInt(modeOfSignIn.get(1)));
			}
		}
		return null;
	}
	
	/**
	 * Works out the answer from the client id only the first time and caches it as 1 or 0. A value
	 * restored from JSON skips the lookup.
	 */
	public boolean isOneAuthRequest() {
		if(this.isOneAuthReq == -1) {
			this.isOneAuthReq = OAuthMobileAction.isLoginFromSSOApp(this.iam_CID)?1:0;
		}
		return this.isOneAuthReq == 1;
	}
	

	/**
	 * Each key is written only when its field differs from its default (empty text, false or -1);
	 * cdt and isrem are written every time. A JSONException is logged and the object built so far
	 * is returned.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			if(IAMUtil.isValid(this.servicename)) {
				json.put("sn", this.servicename);
			}
			if(IAMUtil.isValid(this.serviceurl)) {
				json.put("su", this.serviceurl);
			}
			if(IAMUtil.isValid(this.portalid)) {
				json.put("pid", this.portalid);
			}
			if(IAMUtil.isValid(this.portaldomain)) {
				json.put("pd", this.portaldomain);
			}
			if(this.trustbrowser) {
				json.put("tb", this.trustbrowser);
			}
			if(this.browserTime != -1) {
				json.put("bt", this.browserTime);
			}
			if(this.rememberCookie != -1) {
				json.put("rem", this.rememberCookie);
			}
			if(IAMUtil.isValid(this.modeOfSignin)) {
				json.put("mos", this.modeOfSignin);
			}
			if(IAMUtil.isValid(this.modeOfSigninV1)) {
				json.put("mosv1", this.modeOfSigninV1);
			}
			if(this.isSecureOnly) {
				json.put("iso", this.isSecureOnly);
			}
			if(this.isTFAValidated) {
				json.put("itfav", this.isTFAValidated);
			}
			// tfatd is tied to itfat: the trust seconds are stored only with a true trust flag, so
			// an object with trust off reads back with tfaTrustSec -1.
			if(this.isTFATrust) {
				json.put("itfat", this.isTFATrust);
				json.put("tfatd", this.tfaTrustSec);
			}
			if(this.isPrimaryValidated) {
				json.put("ipriv", this.isPrimaryValidated);
			}
			if(IAMUtil.isValid(this.samlSession)) {
				json.put("samlsess", this.samlSession);
			}
			if(IAMUtil.isValid(this.iam_CID)) {
				json.put("IAM_CID", this.iam_CID);
			}
			if(this.isOneAuthReq != -1) {
				json.put("isoneauthreq", this.isOneAuthReq);
			}
			json.put("cdt", this.deviceToken);
			if(this.isExpiryPasswordUpdated) {
				json.put("epu", this.isExpiryPasswordUpdated);
			}
			if(IAMUtil.isValid(this.signinIdentifier)) {
				json.put("signinIdentifier", this.signinIdentifier);
			}
			// Always written, so the JSON constructor restores false as well as true instead of
			// falling back to its optBoolean default.
			json.put("isrem", this.rememberSignin);
			if(this.isBkpcodeRestrictedByAdmin) {
				json.put("bkpCodeRestrictByAdmin", this.isBkpcodeRestrictedByAdmin);
			}
			if(isSuspiciousSignin != -1) {
				json.put("isSuspiciousSignin", this.isSuspiciousSignin);
			}
			if(IAMUtil.isValid(mdmToken)) {
				json.put("mdmToken", this.mdmToken);
			}
			if(orgType != -1) {
				json.put("orgtype",this.orgType);
			}
		}
		catch(JSONException ex) {
			LOGGER.log(Level.WARNING,"Exception while converting sign in params to json ",ex);
		}
		return json;
	}
	
	@Override
	public String toString() {
		return toJson().toString();
	}

	public void setOrgType(int orgType) {
		this.orgType = orgType;
	}
	public int getOrgType() {
		return this.orgType;
	}
}

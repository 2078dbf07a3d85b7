/*
 * Holds the state of one sign-in attempt and converts it to and from a compact JSON form. The
 * request constructor fills the fields from the current HTTP request's parameters, attributes and
 * "stk" cookie. toJson writes non-default fields under short keys, and the JSON constructor reads
 * those keys back. The JSON constructor turns a stored or missing 0 into -1 for the remember,
 * browser-time and trust-seconds fields. Setting the suspicious-signin flag or cause also copies
 * the value onto the current request as an attribute. The "-" separated mode-of-signin string is
 * split on demand into user operation, primary mode and MFA preference.
 */
package com.zoho.accounts.internal.signin;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.actions.oauth2.OAuthMobileAction;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;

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
	private String mdmToken=null;
	private String portalid = null;
	private String portaldomain = null;
	private boolean trustbrowser = false;
	/**
	 * -1 means unset; toJson leaves the "bt" key out for -1, and the JSON constructor maps an
	 * absent or zero "bt" back to -1.
	 */
	private long browserTime = -1;
	private boolean isOauthorizeCallBack = false;
	/**
	 * Remember duration in seconds, with -1 as unset, handled like browserTime under the "rem"
	 * key.
	 */
	private int rememberCookie = -1;
	private String modeOfSignin = null;
	private String modeOfSigninV1 = null;
	private String signinIdentifier = null;
	/**
	 * Starts as true, and the JSON constructor uses this initial value as the default when "iso"
	 * is absent.
	 */
	private boolean isSecureOnly = true;
	private boolean isTFATrust = false;
	/**
	 * Written to JSON only together with the TFA trust flag; -1 means unset.
	 */
	private int tfaTrustSec = -1;
	private boolean isTFAValidated = false;
	private boolean isPrimaryValidated = false;
	private JSONObject samlSession = null;
	private JSONObject intelligenceData = null;
	private JSONObject jwtSession = null;
	private JSONObject oidcSession = null;
	private String iam_CID = null;
	/**
	 * Three states: -1 not yet known, 1 a OneAuth request, 0 not. isOneAuthRequest works it out
	 * lazily and caches it here.
	 */
	private int isOneAuthReq = -1 ;
	private JSONObject deviceToken = null;
	private boolean isExternalUser = false;
	/**
	 * True when the "enable.session.cookie" setting is "false", which is also the value used when
	 * the setting is absent. The JSON constructor falls back to this value when "isrem" is
	 * missing.
	 */
	private boolean rememberSignin="false".equals(AccountsConfiguration.getConfiguration("enable.session.cookie","false"));
	private boolean isBkpcodeRestrictedByAdmin=false;
	/**
	 * -1 means unknown; any value set through the setter is also copied to the current request.
	 */
	private int isSuspiciousSignin = -1;
	private int orgType = -1 ;
	private int suspiciousSigninCause = -1;
	private String multiDCSessionID = null;
	private String multiDCParentDomain = null;
	private boolean isMDMSelfEnrollAllowed = false;
	private int userOprValue = -1;
	private String signinTrackCookie =null;
	private String serviceLanguage=null;
	private String oauthorizeVerifyToken=null;
	private IAMStatusCode.StatusCode passwordExpiredorADPPVerificationStatus=null;
	/**
	 * Not written by toJson or read by either constructor, so it is set only through its setter.
	 */
	private int sessionTimeout=-1;
	/**
	 * Holds the name of a RecoveryCodeCreators constant; getBckCreatedBy turns it back into the
	 * enum.
	 */
	private String bckCreatedBy = null;
	
	public SignInParams(){
	}
	/**
	 * Rebuilds the object from toJson output. org.json's optString returns an empty string for a
	 * missing key, so absent string fields become "" rather than null.
	 */
	public SignInParams(JSONObject json){
		setServiceName(json.optString("sn"));
		setServiceUrl(json.optString("su"));
		setPortalId(json.optString("pid"));
		setPortalDomain(json.optString("pd"));
		setTrustBrowser(json.optBoolean("tb"));
		// optLong gives 0 for a missing key, so a missing key and a stored 0 both become -1. For
		// example, "bt":5000 gives 5000, and no "bt" gives 0 and then -1.
		setBrowserTime((json.optLong("bt") != 0) ? json.optLong("bt") : -1);
		setRememberInSec(json.optInt("rem") != 0 ? json.optInt("rem") : -1);
		setModeOfSignin(json.optString("mos"));
		setModeOfSigninV1(json.optString("mosv1"));
		setSigninIdentifier(json.optString("signinIdentifier"));
		// The default argument is the field's initial true, so a missing "iso" leaves secure-only
		// on.
		setIsSecureOnly(json.optBoolean("iso", isSecureOnly));
		setIsTFAValidated(json.optBoolean("itfav"));
		setIsTFATrust(json.optBoolean("itfat"));
		setTFATrustSec(json.optInt("tfatd") != 0 ? json.optInt("tfatd") : -1);
		setIsPrimaryValidated(json.optBoolean("ipriv"));
		setSamlSession(json.optJSONObject("samlsess"));
		// Assigned directly because the setter stores one module at a time; this map holds every
		// module's scores keyed by module name.
		intelligenceData = json.optJSONObject("intel");
		setJWTSession(json.optJSONObject("jwtsess"))	;
		setOIDCSession(json.optJSONObject("oidcsess"));
		setIAM_CID(json.optString("IAM_CID"));
		// Keeps -1 when the key is missing, so isOneAuthRequest will run the SSO-app check again
		// instead of trusting a guess.
		isOneAuthReq = json.optInt("isoneauthreq", -1);
		setUserDeviceDetails(json.optJSONObject("device", null));
		String adppvs = json.optString("adppvs");
		// The status is stored by its name, as PASSWORD_EXPIRED, OTP_EXPIRED and
		// PASSWORD_AUTHDOMAIN_MISMATCH carry no audit code. An absent key gives null, which
		// matches toJson skipping a null status.
		setPasswordExpiredorADPPVerificationStatus(IAMUtil.isValid(adppvs) ? IAMStatusCode.StatusCode.valueOf(adppvs) : null);
		// A missing "isrem" falls back to the configuration-derived default held in the field.
		setRemeberSignin(json.optBoolean("isrem",rememberSignin));
		setBkpcodeRestrictedByAdmin(json.optBoolean("bkpCodeRestrictByAdmin"));
		// The value is taken from the JSON key first, then from the current request's
		// "isSuspicious" attribute, then -1. Because the setter writes to the request, building
		// from JSON also refreshes that attribute.
		setIsSuspiciousSignin(json.has("isSuspicious") ? json.optInt("isSuspicious") : IAMUtil.getCurrentRequest() != null && IAMUtil.getCurrentRequest().getAttribute("isSuspicious") != null ? IAMUtil.getInt(String.valueOf(IAMUtil.getCurrentRequest().getAttribute("isSuspicious"))) : -1);
		// Uses the same order as the suspicious flag: JSON key, then request attribute
		// "suspiciousCause", then -1.
		setSuspiciousSigninCause(json.has("suspiciousCause") ? json.optInt("suspiciousCause") : (IAMUtil.getCurrentRequest() != null && IAMUtil.getCurrentRequest().getAttribute("suspiciousCause") != null ? IAMUtil.getInt(String.valueOf(IAMUtil.getCurrentRequest().getAttribute("suspiciousCause"))) : -1));
		setMdmToken(json.optString("mdmToken"));
		setOrgType(json.optInt("orgtype", -1));
		setMultiDCSessionID(json.optString("mdcsid"));
		setMultiDCParentDomain(json.optString("mdcpd"));
		setUserOprValue(json.optInt("usropr", -1));
		// The tracking cookie is read from the live request, not from JSON; toJson never writes
		// it, so it is empty when no request is bound.
		setSigninTrackCookie(IAMUtil.getCurrentRequest()!=null?IAMUtil.getCookie(IAMUtil.getCurrentRequest(),"stk"):null);		
		setServiceLanguage(json.optString("serv_lang"));
		setOAuthorizeVerifyToken(json.optString("iam_ovtt"));
		// The order is JSON key, then request attribute, then the field's current value, which is
		// still null at this point.
		setBckCreatedBy(json.has("bckCreatedBy") ? json.optString("bckCreatedBy") : (IAMUtil.getCurrentRequest() != null && IAMUtil.getCurrentRequest().getAttribute("bckCreatedBy") != null ? (String) IAMUtil.getCurrentRequest().getAttribute("bckCreatedBy") : bckCreatedBy));
	}
	/**
	 * Builds the params from a sign-in HTTP request. Plain fields come from request parameters,
	 * while mode, remember and suspicion values come from request attributes set earlier in
	 * handling.
	 */
	public SignInParams(HttpServletRequest request){
		setServiceName(request.getParameter("servicename"));
		setServiceUrl(request.getParameter("serviceurl"));
		setPortalId(request.getParameter("portal_id"));
		setPortalDomain(request.getParameter("portaldomain"));
		setTrustBrowser(Boolean.parseBoolean(request.getParameter("trustbrowser")));
		setBrowserTime(IAMUtil.getLong(request.getParameter("cli_time")));
		// Only a String attribute equal to "true" sets the flag.
		setIsOauthorizeCallBack("true".equals(request.getAttribute("ocb")) ? true : false);
		setRememberInSec(IAMUtil.getInt((String.valueOf(request.getAttribute("remembercookie")))));
		// String.valueOf turns a missing attribute into the text "null", not a null reference; the
		// same holds for the next two lines.
		setModeOfSignin(String.valueOf(request.getAttribute("mode.of.signin")));
		setModeOfSigninV1(String.valueOf(request.getAttribute("mode.of.signin.v1")));
		setSigninIdentifier(String.valueOf(request.getAttribute("signinIdentifier")));
		setIAM_CID(request.getParameter("IAM_CID"));
		setMdmToken(request.getParameter("token"));
		setOrgType(IAMUtil.getInt(request.getParameter("orgtype")));
		setIsSuspiciousSignin(request.getAttribute("isSuspicious") != null ? IAMUtil.getInt(String.valueOf(request.getAttribute("isSuspicious"))) : -1);
		setSuspiciousSigninCause(request.getAttribute("suspiciousCause") != null ? IAMUtil.getInt(String.valueOf(request.getAttribute("suspiciousCause"))) : -1);
		setSigninTrackCookie(IAMUtil.getCookie(request,"stk"));
		// On a client-portal server the "ocb" request parameter can turn the flag on when the
		// attribute did not. The guard on isOauthorizeCallBack means it never overrides a flag
		// that is already true.
		if(ClientPortalUtil.isClientServer() && !isOauthorizeCallBack && request.getParameter("ocb")!=null) {
			setIsOauthorizeCallBack("true".equals(request.getParameter("ocb")) ? true : false);
		}		
		setServiceLanguage(request.getParameter("service_language"));
		setOAuthorizeVerifyToken(request.getParameter("iam_ovtt"));
	}
	public void setIAM_CID(String parameter) {
		this.iam_CID = parameter;
	}
	public String getIAM_CID() {
		return this.iam_CID;
	}
	public void setIsOauthorizeCallBack(boolean isOauthorizeCallBack){
		this.isOauthorizeCallBack = isOauthorizeCallBack;
	}
	public boolean getIsOauthorizeCallBack(){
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
	public void setMdmToken(String mdmToken){
		this.mdmToken = mdmToken;
	}
	public String getMdmToken(){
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
	/**
	 * Returns the portal domain stored by setPortalDomain.
	 */
	public String getPortalName() {
		return this.portaldomain;
	}
	public void setTrustBrowser(boolean trustBrowser) {
		this.trustbrowser =trustBrowser;
	}
	public boolean getTrustBrowser() {
		return this.trustbrowser;
	}
	public void setBrowserTime(long browserTime) {
		this.browserTime = browserTime;
	}
	public long getBrowserTime(){
		return this.browserTime;
	}
	public void setRememberInSec(int rememberCookie) {
		this.rememberCookie = rememberCookie;
	}
	public int getRememberInSec() {
		return this.rememberCookie;
	}
	public void setModeOfSignin(String modeOfSignin){
		this.modeOfSignin = modeOfSignin;
	}
	public String getModeOfSignin(){
		return this.modeOfSignin;
	}
	public void setModeOfSigninV1(String modeOfSignin){
		this.modeOfSigninV1 = modeOfSignin;
	}
	public String getModeOfSigninV1(){
		return this.modeOfSigninV1;
	}
	public void setSigninIdentifier(String loginId) {
		this.signinIdentifier = loginId;
	}
	public String getSigninIdentifier() {
		return this.signinIdentifier;
	}
	public void setIsSecureOnly(boolean isSecureOnly){
		this.isSecureOnly = isSecureOnly;
	}
	public boolean getIsSecureOnly(){
		return this.isSecureOnly;
	}
	public void setIsTFAValidated(boolean isTFAValidated){
		this.isTFAValidated = isTFAValidated;
	}
	public boolean isTFAValidated(){
		return this.isTFAValidated;
	}
	public void setIsTFATrust(boolean isTFATrust){
		this.isTFATrust = isTFATrust;
	}
	public void setTFATrustSec(int tfaTrustDays){
		this.tfaTrustSec = tfaTrustDays;
	}
	public boolean isTFATrust(){
		return this.isTFATrust;
	}
	public int getTFATrustSec(){
		return this.tfaTrustSec;
	}
	public void setIsPrimaryValidated(boolean isPrimaryValidated){
		this.isPrimaryValidated = isPrimaryValidated;
	}
	public boolean isPrimaryValidated(){
		return this.isPrimaryValidated;
	}

	public JSONObject getSamlSession(){
		return this.samlSession;
	}
	public void setSamlSession(JSONObject samlSession){
		this.samlSession = samlSession;
	}
	public JSONObject getJWTSession() {
		return jwtSession;
	}
	public void setJWTSession(JSONObject jwtSession) {
		this.jwtSession = jwtSession;
	}
	public JSONObject getOIDCSession() {
		return oidcSession;
	}

	public void setOIDCSession(JSONObject oidcSession) {
		this.oidcSession = oidcSession;
	}

	public JSONObject getUserDeviceDetails(){
		return deviceToken;
	}
	public void setUserDeviceDetails(JSONObject deviceToken){
		this.deviceToken = deviceToken;
	}
	public void setIsExternalUser(boolean isExternalUser){
		this.isExternalUser = isExternalUser;
	}
	public boolean isExternalUser(){
		return this.isExternalUser;
	}
	public boolean isRememberSignin() {
		return rememberSignin;
	}
	public void setRemeberSignin(boolean keepMeSignin) {
		this.rememberSignin = keepMeSignin;
	}
	public boolean isBkpcodeRestrictedByAdmin() {
		return isBkpcodeRestrictedByAdmin;
	}
	public void setBkpcodeRestrictedByAdmin(boolean isRestrictBackup) {
		this.isBkpcodeRestrictedByAdmin = isRestrictBackup;
	}
	public int getIsSuspiciousSignin() {
		return isSuspiciousSignin;
	}
	public void setIsSuspiciousSignin(int isSuspiciousSignin) {
		// The value is written to the field and also to the current request's "isSuspicious"
		// attribute, so code reading the request and the JSON constructor's fallback see the same
		// value.
		this.isSuspiciousSignin = isSuspiciousSignin;
		if(IAMUtil.getCurrentRequest() != null) {
			IAMUtil.getCurrentRequest().setAttribute("isSuspicious", isSuspiciousSignin);
		}
	}

	public int getSuspiciousSigninCause() {
		return suspiciousSigninCause;
	}
	public void setSuspiciousSigninCause(int reason) {
		// Like setIsSuspiciousSignin, this also copies the cause onto the current request's
		// "suspiciousCause" attribute.
		this.suspiciousSigninCause = reason;
		if(IAMUtil.getCurrentRequest() != null) {
			IAMUtil.getCurrentRequest().setAttribute("suspiciousCause", reason);
		}
	}
	public void setMultiDCSessionID(String multiDCSessionID) {
		this.multiDCSessionID = multiDCSessionID;
	}
	public String getMultiDCSessionID() {
		return multiDCSessionID;
	}

	public void setMultiDCParentDomain(String multiDCParentDomain) {
		this.multiDCParentDomain = multiDCParentDomain;
	}
	public String getMultiDCParentDomain() {
		return multiDCParentDomain;
	}
	public void setIsMDMSelfEnrollAllowed(boolean isMDMSelfEnrollAllowed) {
		this.isMDMSelfEnrollAllowed = isMDMSelfEnrollAllowed;
	}

	public boolean isMDMSelfEnrollAllowed() {
		return isMDMSelfEnrollAllowed;
	}

	public void setUserOprValue(int userOprValue) {
		this.userOprValue = userOprValue;
	}
	public int getUserOprValue() {
		return userOprValue;
	}
	
	public void setSigninTrackCookie(String signinTrackCookie) {
		this.signinTrackCookie = signinTrackCookie;
	}

	public String getSigninTrackCookie() {
		return signinTrackCookie;
	}
	
	public void setServiceLanguage(String serviceLanguage) {
		this.serviceLanguage = serviceLanguage;
	}

	public String getServiceLanguage() {
		return serviceLanguage;
	}
	
	public void setOAuthorizeVerifyToken(String oauthorizeVerifyToken) {
		this.oauthorizeVerifyToken = oauthorizeVerifyToken;
	}

	public String getOAuthorizeVerifyToken() {
		return oauthorizeVerifyToken;
	}
	
	// mode of signin is "-" separated: user operation, primary mode, secondary mode
	public boolean isSignupRequest(){
		if(IAMUtil.isValid(this.modeOfSignin)){
			ArrayList<String> modeOfSignIn = new ArrayList<String>(Arrays.asList(this.modeOfSignin.split("-")));
			if(modeOfSignIn != null && modeOfSignIn.size() >= 1){
				return  AccountsConstants.UserOperation.SIGNUP.getValue() == IAMUtil.getInt(modeOfSignIn.get(0));
			}
		}
		return false;
	}
	public AccountsConstants.SignInPrimaryModes getPrimarySignInMode(){
		// Needs at least two parts; a mode string such as "5" with no "-" returns null.
		if(IAMUtil.isValid(this.modeOfSignin)){
			ArrayList<String> modeOfSignIn = new ArrayList<String>(Arrays.asList(this.modeOfSignin.split("-")));
			if(modeOfSignIn != null && modeOfSignIn.size() >= 2){
				return AccountsConstants.SignInPrimaryModes.valueOfInt(IAMUtil.getInt(modeOfSignIn.get(1)));
			}
		}
		return null;
	}
	/**
	 * Needs three parts and parses the third with getSafeInt, unlike the other two readers, which
	 * use getInt.
	 */
	public AccountsConstants.MFAPreference getSecondarySignInMode(){
		if(IAMUtil.isValid(this.modeOfSignin)){
			String[] mos=this.modeOfSignin.split("-");
			if(mos != null && mos.length >= 3){
				return AccountsConstants.MFAPreference.valueOfInt(IAMUtil.getSafeInt(mos[2]));
			}
		}
		return null;
	}
	public boolean isOneAuthRequest() {
		// The SSO-app check runs only on the first call, using the IAM_CID. toJson writes the
		// cached result, so objects rebuilt from that JSON skip the check.
		if (isOneAuthReq == -1) {
		    isOneAuthReq = OAuthMobileAction.isLoginFromSSOApp(iam_CID) ? 1 : 0;
		}
		return isOneAuthReq == 1;
	}
	
	/**
	 * The scores that the intelligence service gave for the module; null when it gave none.
	 */
	public JSONObject getIntelligenceData(AccountsInternalConst.APIServiceModuleType moduleType) {
		// moduleType must be non-null, because its name is the lookup key.
		return intelligenceData == null ? null : intelligenceData.optJSONObject(moduleType.getName());
	}

	public void setIntelligenceData(AccountsInternalConst.APIServiceModuleType moduleType, JSONObject data) {
		// The container is created on first use; putting a module again replaces its earlier
		// scores.
		if (intelligenceData == null) {
			intelligenceData = new JSONObject();
		}
		intelligenceData.put(moduleType.getName(), data);
	}

	/**
	 * Writes only non-default values: valid strings and sessions, true booleans and ints other
	 * than -1. "isrem" is always written, and "device" is passed even when null. A JSONException
	 * is logged and the keys written so far are still returned.
	 */
	public JSONObject toJson(){
		JSONObject json = new JSONObject();
		try{
			if(IAMUtil.isValid(servicename)){
				json.put("sn", servicename);
			}
			if(IAMUtil.isValid(serviceurl)){
				json.put("su", serviceurl);
			}
			if(IAMUtil.isValid(portalid)){
				json.put("pid", portalid);
			}
			if(IAMUtil.isValid(portaldomain)){
				json.put("pd", portaldomain);
			}
			if(trustbrowser){
				json.put("tb", trustbrowser);
			}
			if(browserTime != -1){
				json.put("bt",browserTime);
			}
			if(rememberCookie != -1){
				json.put("rem", rememberCookie);
			}
			if(IAMUtil.isValid(modeOfSignin)){
				json.put("mos", modeOfSignin);
			}
			if(IAMUtil.isValid(modeOfSigninV1)){
				json.put("mosv1", modeOfSigninV1);
			}
			if(isSecureOnly){
				json.put("iso", isSecureOnly);
			}
			if(isTFAValidated){
				json.put("itfav", isTFAValidated);
			}
			if(isTFATrust){
				json.put("itfat", isTFATrust);
				// The trust seconds are written only when TFA trust is set, so a duration without
				// the flag is dropped.
				json.put("tfatd", tfaTrustSec);
			}
			if(isPrimaryValidated){
				json.put("ipriv", isPrimaryValidated);
			}
			if(IAMUtil.isValid(samlSession)){
				json.put("samlsess", samlSession);
			}
			// Written whenever the container exists, even if it has no modules, unlike the session
			// objects, which must pass isValid.
			if(intelligenceData != null){
				json.put("intel", intelligenceData);
			}
			if(IAMUtil.isValid(jwtSession)) {
				json.put("jwtsess", jwtSession);
			}
			if(IAMUtil.isValid(oidcSession)){
				json.put("oidcsess", oidcSession);
			}
			if(IAMUtil.isValid(iam_CID)){
				json.put("IAM_CID", iam_CID);
			}
			if(isOneAuthReq != -1){
				json.put("isoneauthreq", isOneAuthReq);
			}
				// org.json's put with a null value removes the key, so a null deviceToken leaves
				// "device" out.
				json.put("device", deviceToken);
			if(getPasswordExpiredorADPPVerificationStatus()!=null) {
				// The status is stored by its enum name so the JSON constructor can restore it
				// with valueOf.
				json.put("adppvs", getPasswordExpiredorADPPVerificationStatus().name());
			}
			if(IAMUtil.isValid(this.signinIdentifier)) {
				json.put("signinIdentifier", this.signinIdentifier);
			}
			// Always written so the reader never falls back to the configuration default for an
			// object that had a value.
			json.put("isrem", this.rememberSignin);
			if(this.isBkpcodeRestrictedByAdmin) {
				json.put("bkpCodeRestrictByAdmin", this.isBkpcodeRestrictedByAdmin);
			}
			if(isSuspiciousSignin != -1) {
				json.put("isSuspicious", isSuspiciousSignin);
			}
			
			if(suspiciousSigninCause != -1) {
				json.put("suspiciousCause", suspiciousSigninCause);
			}
			if(IAMUtil.isValid(mdmToken)){
				json.put("mdmToken",mdmToken);
			}
			if(this.orgType != -1) {
				json.put("orgtype", this.orgType);
			}
			if(IAMUtil.isValid(this.multiDCSessionID)) {
				json.put("mdcsid", this.multiDCSessionID);
			}
			if(IAMUtil.isValid(this.multiDCParentDomain)) {
				json.put("mdcpd", this.multiDCParentDomain);
			}
			if(this.userOprValue != -1) {
				json.put("usropr", this.userOprValue);
			}
			if(IAMUtil.isValid(serviceLanguage)){
				json.put("serv_lang", serviceLanguage);
			}
			if(IAMUtil.isValid(oauthorizeVerifyToken)){
				json.put("iam_ovtt", oauthorizeVerifyToken);
			}
			// Checked against null rather than with isValid, so an empty creator string is still
			// written.
			if(this.bckCreatedBy != null) {
				json.put("bckCreatedBy", this.bckCreatedBy);
			}
		}catch (JSONException ex){
			LOGGER.log(Level.WARNING, "Exception while converting sign in params to json ",ex);
		}
		return json;
	}
	@Override
	public String toString(){
		// Gives the same text as toJson, so every serialized field, tokens included, appears in
		// the string.
		return toJson().toString();
	}
	/**
	 * Sets Organization Type
	 */
	public void setOrgType(int orgType) {
		this.orgType = orgType;
	}
	/**
	 * Gets Organization Type
	 */
	public int getOrgType() {
		return this.orgType;
	}
	
	public void setPasswordExpiredorADPPVerificationStatus(IAMStatusCode.StatusCode passwordExpiredorADPPVerificationStatus) {
		this.passwordExpiredorADPPVerificationStatus = passwordExpiredorADPPVerificationStatus;
	}
	public IAMStatusCode.StatusCode getPasswordExpiredorADPPVerificationStatus() {
		return passwordExpiredorADPPVerificationStatus;
	}
	public int getSessionTimeout(){
		return sessionTimeout;
	}
	public void setSessionTimeout(int sessionTimeout){
		this.sessionTimeout=sessionTimeout;
	}

	public AccountsInternalConst.RecoveryCodeCreators getBckCreatedBy() {
		// Enum valueOf throws IllegalArgumentException when the stored name matches no
		// RecoveryCodeCreators constant.
		return this.bckCreatedBy != null ? AccountsInternalConst.RecoveryCodeCreators.valueOf(this.bckCreatedBy) : null;
	}

	public void setBckCreatedBy(String creator) {
		this.bckCreatedBy = creator;
	}

}

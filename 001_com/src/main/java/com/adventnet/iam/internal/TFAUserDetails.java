/*
 * Holds one account's second-factor sign-in state and carries it between requests as a JSON
 * string. toJsonString writes the fields under fixed keys, and the two-argument constructor reads
 * those same keys back, so the two must change together. The other constructors build the state
 * directly, and the setters adjust it between serializations. Unset values are marked by -1 or
 * null. getUser looks up the account's User by zuid on first use and caches it on the instance;
 * the cached User is never serialized.
 */
package com.adventnet.iam.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class TFAUserDetails {

    private static final Logger LOGGER = Logger.getLogger(TFAUserDetails.class.getName());
    private long zuid = -1;
    private int prefOption = -1;
    private String mobileNo = null;
    private String vcid = null;
    private int rememberSignIn = -1;
    private int vcCounter = 0;
    private int rcCounter = 0;
    private int remainingDaysForPasswordExpiry = -1;
    private boolean isTFASuccessForCurrentSession = false;
    /**
     * Evaluated per instance at construction, so every instance, including ones later filled from
     * JSON without a "serviceurl" key, starts from the current Util.getIAMURL() value.
     */
    private String serviceUrl = Util.getIAMURL();
    private String serviceName = "AaaServer";
    private boolean isSignin = true;
    private String referer = null;
    private boolean openIDRedirect = false;
    private String resourceInstance = null;
    /**
     * Filled lazily by getUser and never written by toJsonString, so a parsed copy always starts
     * with null here.
     */
    private User user = null;
    private String wmsId = null; //for email based two factor authentication
    private int signinStatus = -1; //for email based two factor authentication
    private String mfasecret = null;
    private String challenge = null; //for u2f and yubikey otp
	private String keyHandle=null;//for u2f
    private String appId = null; //for u2f
    private String modeOfSignin=null;
    private String signinParams=null;

    public TFAUserDetails() {

    }

    /**
     * Parses only when both arguments pass Util.isValid; otherwise every field keeps its
     * initializer, including a null resourceInstance. resourceInstance never comes from the JSON;
     * it is always the caller's argument.
     */
    public TFAUserDetails(String jsonValue, String resourceInstance) {
        if (Util.isValid(jsonValue) && Util.isValid(resourceInstance)) {
            JSONObject json = Util.convertToJson(jsonValue);
            try {
                // Missing keys fall back to the initializer defaults, except vcCounter and
                // rcCounter, which become -1 here rather than 0.
                zuid = json.optLong("zuid", -1);
                prefOption = json.optInt("prefoption", -1);
                mobileNo = json.optString("mobileno", null);
                vcid = json.optString("vcid", null);
                rememberSignIn = AccountsUtil.getInt(json.opt("remember"));
                vcCounter = json.optInt("vcCounter", -1);
                rcCounter = json.optInt("rcCounter", -1);
                isTFASuccessForCurrentSession = json.optBoolean("isTFASuccessForCurrentSession");
                remainingDaysForPasswordExpiry = json.optInt("remainingDaysForPasswordExpiry", -1);
                serviceName = json.optString("servicename", "AaaServer");
                serviceUrl  = json.optString("serviceurl", Util.getIAMURL());
                // Read from the same "issignup" key that toJsonString writes isSignin under, so a
                // round trip keeps the value. A missing key yields false, although the field
                // initializer is true.
                isSignin = json.optBoolean("issignup");
                referer = json.optString("referer", null);
                openIDRedirect = json.optBoolean("openid");
                this.resourceInstance = resourceInstance;
                // These three keys are read only when present, so absent keys leave null or -1. A
                // present "signin_status" that is not numeric makes getInt throw JSONException,
                // which skips every assignment after it.
                if (json.has("wms_id")) {
                    wmsId = json.getString("wms_id");
                }
                if (json.has("mfa_secret")) {
                    mfasecret = json.getString("mfa_secret");
                }
                if(json.has("signin_status")){
                    signinStatus = json.getInt("signin_status");
                }
                // optString without a default gives an empty string for a missing key, so after
                // parsing these five fields are non-null. toJsonString then writes
                // "mode.of.signin" and "params" back even if they were never set.
                challenge=json.optString("challenge");
                appId=json.optString("appId");
				keyHandle=json.optString("keyhandle");
                modeOfSignin=json.optString("mode.of.signin");
                signinParams=json.optString("params");
            } catch (JSONException e) {
                LOGGER.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }
    
    /**
     * Sets only the fourteen listed fields. challenge, keyHandle, appId, wmsId, mfasecret,
     * signinStatus, modeOfSignin and resourceInstance stay at their defaults.
     */
    public TFAUserDetails(long zuid, int prefOption, String mobileNo, String vcid, int rememberSignIn, int vcCounter, int rcCounter, int remainingDaysForPasswordExpiry, boolean isTFASuccessForCurrentSession, String serviceName, String serviceUrl, boolean isSignin, String referer, boolean openIDRedirect) {
        this.zuid = zuid;
        this.prefOption = prefOption;
        this.mobileNo = mobileNo;
        this.vcid = vcid;
        this.rememberSignIn = rememberSignIn;
        this.vcCounter = vcCounter;
        this.rcCounter = rcCounter;
        this.remainingDaysForPasswordExpiry = remainingDaysForPasswordExpiry;
        this.isTFASuccessForCurrentSession = isTFASuccessForCurrentSession;
        this.serviceName = serviceName;
        this.serviceUrl = serviceUrl;
        this.isSignin = isSignin;
        this.referer = referer;
        this.openIDRedirect = openIDRedirect;
    }

    /**
     * Only these four fields are set; serviceName, serviceUrl and isSignin keep their
     * initializers, and every other field stays -1, 0 or null.
     */
    public TFAUserDetails(long zuid, int prefOption, String challenge, String modeOfSignin) {
		this.zuid = zuid;
		this.prefOption = prefOption;
		this.challenge = challenge;
        this.modeOfSignin = modeOfSignin;
   	}

    public String getWMSId() {
        return wmsId;
    }

    public void setWMSId(String wmsId) {
        this.wmsId = wmsId;
    }

    public String getMFASecret() {
        return mfasecret;
    }

    public void setMFASecret(String mfaSecret) {
        this.mfasecret = mfaSecret;
    }

    public int getSigninStatus() {
        return signinStatus;
    }

    public void setSigninStatus(int signinStatus) {
        this.signinStatus = signinStatus;
    }

    public long getZuid() {
        return zuid;
    }

    public void setZuid(long zuid) {
        this.zuid = zuid;
    }

    public int getPrefOption() {
        return prefOption;
    }

    public void setPrefOption(int prefOption) {
        this.prefOption = prefOption;
    }

    public String getMobileNumber() {
        return mobileNo;
    }

    public void setMobileNumber(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getVcid() {
        return vcid;
    }

    public void setVcid(String vcid) {
        this.vcid = vcid;
    }

    public int getRememberSignIn() {
        return rememberSignIn;
    }

    public void setRememberSignIn(int remember) {
        this.rememberSignIn = remember;
    }

    public int getVcCounter() {
        return vcCounter;
    }

    public void setVcCounter(int vcCounter) {
        this.vcCounter = vcCounter;
    }

    public int getRcCounter() {
        return rcCounter;
    }

    public void setRcCounter(int rcCounter) {
        this.rcCounter = rcCounter;
    }

    public boolean isTFACompleteForCurrSession() {
        return isTFASuccessForCurrentSession;
    }

    public void setTFACompleteForCurrSession(boolean isComplete) {
        this.isTFASuccessForCurrentSession = isComplete;
    }

    public int getRemainingDaysOfPasswordExpiry() {
        return remainingDaysForPasswordExpiry;
    }

    public void setRemainingDaysOfPasswordExpiry(int remainingdays) {
        this.remainingDaysForPasswordExpiry = remainingdays;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    /**
     * Has no setter; the value comes only from a constructor or from the "issignup" key.
     */
    public boolean isSignIn() {
        return isSignin;
    }
    
    public String getReferer() {
        return referer;
    }
    
    public void setReferer(String referer) {
        this.referer = referer;
    }

    public boolean isOpenIDRedirect() {
        return openIDRedirect;
    }

    public String getResourceInstance() {
        return resourceInstance;
    }
    
    public String getChallenge(){
        return challenge;
    }
    
    public void setChallenge(String challenge){
        this.challenge = challenge;
    }
    
    public String getKeyHandle(){
        return keyHandle;
    }
    
    public void setKeyHandle(String keyHandle){
        this.keyHandle = keyHandle;
    }

    public String getAppId(){
        return appId;
    }

    public void setAppId(String appId){
        this.appId=appId;
    }
    
    /**
     * Looks up the User only while the cached field is null. If the lookup throws IAMException,
     * the error is logged and null is returned. A null result is not cached, so the next call
     * tries the lookup again.
     */
    public User getUser() {
        try {
            if (this.user == null) {
                this.user = Util.USERAPI.getUser(this.zuid);
            }
        } catch (IAMException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
        return this.user;
    }

    /**
     * org.json's put with a null value stores no key, so null fields such as mobileNo or referer
     * are left out and parse back to their defaults. wms_id, mfa_secret and signin_status are
     * written only when set, and a signinStatus of -1 is omitted.
     */
    public String toJsonString() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("zuid", zuid);
        json.put("prefoption", prefOption);
        json.put("mobileno", mobileNo);
        json.put("vcid", vcid);
        json.put("remember", rememberSignIn);
        json.put("vcCounter", vcCounter);
        json.put("rcCounter", rcCounter);
        json.put("remainingDaysForPasswordExpiry", remainingDaysForPasswordExpiry);
        json.put("isTFASuccessForCurrentSession", isTFASuccessForCurrentSession);
        json.put("servicename", serviceName);
        json.put("serviceurl", serviceUrl);
        json.put("issignup", isSignin);
        json.put("referer", referer);
        json.put("openid", openIDRedirect);
        json.put("challenge", challenge);
		json.put("keyhandle",keyHandle);
        json.put("appId", appId);
        if (wmsId != null) {
            json.put("wms_id", wmsId);
        }
        if (mfasecret != null) {
            json.put("mfa_secret", mfasecret);
        }
        if (signinStatus != -1) {
            json.put("signin_status", signinStatus);
        }
        if(modeOfSignin != null){
            json.put("mode.of.signin",modeOfSignin);
        }
        if(signinParams != null){
            json.put("params",signinParams);
        }
        return json.toString();
    }

    /**
     * Has no setter; the value is set only by the four-argument constructor or read from
     * "mode.of.signin".
     */
    public String getModeOfSignin() {
        return modeOfSignin;
    }
}

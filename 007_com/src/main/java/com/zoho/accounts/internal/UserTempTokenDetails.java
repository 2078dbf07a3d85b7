package com.zoho.accounts.internal;

import org.json.JSONObject;

/**
 * What a temporary sign-in token carries between the password step and the page that completes
 * the sign-in (trusting a domain, verifying or adding TFA): the pending operation, the user, the
 * sign-in's parameters, the remember choice and, for TFA, how the code is verified. It is saved
 * with the token as JSON (toJsonString).
 */
public class UserTempTokenDetails
{
    /** The step the temporary token is for. */
    public enum Operation
    {
        NONE, UNTRUSTED_DOMAIN, TFA_VERIFY, ADD_TFA
    }

    private final Operation operation;
    private final String zaid;
    private final String zuid;
    private final JSONObject params;
    private final String token;
    private final int remember;
    private TFADeatils tfaDetails;

    /**
     * @param params the sign-in's parameters (AuthenticationParams.toJson)
     * @param token the temporary token, when the details are read back for it
     * @param remember how long the sign-in is remembered, in seconds
     */
    public UserTempTokenDetails(Operation operation, String zaid, String zuid, JSONObject params, String token, int remember)
    {
        this.operation = operation;
        this.zaid = zaid;
        this.zuid = zuid;
        this.params = params;
        this.token = token;
        this.remember = remember;
    }

    /** How the TFA code of the sign-in is verified: the preferred mode, and the SMS sent if any. */
    public class TFADeatils
    {
        private final int prefOption;
        private final String mobile;
        private final String vcid;
        private final int resendCount;
        private final int failedCount;
        private final boolean verified;
        private final boolean active;

        public TFADeatils(int prefOption, String mobile, String vcid, int resendCount, int failedCount, boolean verified, boolean active)
        {
            this.prefOption = prefOption;
            this.mobile = mobile;
            this.vcid = vcid;
            this.resendCount = resendCount;
            this.failedCount = failedCount;
            this.verified = verified;
            this.active = active;
        }

        /** The TFA preference (AccountsConstants.TFAPrefOption). */
        public int getPrefOption()
        {
            return prefOption;
        }

        /** The id of the verification code sent by SMS; null for an authenticator app. */
        public String getVcid()
        {
            return vcid;
        }

        JSONObject toJson()
        {
            return new JSONObject().put("pref", prefOption).putOpt("mobile", mobile).putOpt("vcid", vcid) //No I18N
                    .put("resend_count", resendCount).put("failed_count", failedCount).put("verified", verified).put("active", active); //No I18N
        }
    }

    public Operation getOperation()
    {
        return operation;
    }

    public String getToken()
    {
        return token;
    }

    public TFADeatils getTFADetails()
    {
        return tfaDetails;
    }

    public void setTFADetails(TFADeatils tfaDetails)
    {
        this.tfaDetails = tfaDetails;
    }

    /** params with the saved sign-in parameters put back into it. */
    public AuthenticationParams updateOAuthParam(AuthenticationParams authParams)
    {
        if(params != null)
        {
            authParams.updateParams(params);
        }
        return authParams;
    }

    public String toJsonString()
    {
        JSONObject json = new JSONObject();
        json.put("operation", operation.name()); //No I18N
        json.putOpt("zaid", zaid); //No I18N
        json.putOpt("zuid", zuid); //No I18N
        json.putOpt("params", params); //No I18N
        json.put("remember", remember); //No I18N
        if(tfaDetails != null)
        {
            json.put("tfa", tfaDetails.toJson()); //No I18N
        }
        return json.toString();
    }
}

/*
 * Turns the JSON text returned by an anomaly-score lookup into a score, an allow, flag or block
 * recommendation, and an error code and message. All parsing happens in the constructor, and the
 * getters only read the fields it set. isErrorOccurred is true exactly when an error code was
 * stored, so callers should check it before trusting the score. The raw response is kept on every
 * path and returned by toString.
 */
package com.zoho.accounts.phone;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnamolyScore {
    private static final Logger LOGGER = Logger.getLogger(AnamolyScore.class.getName());
    /**
     * -1 means no score was read, and it stays -1 on the error paths that fail before a score is
     * assigned.
     */
    private int score = -1;
    /**
     * Stays allow unless a score is parsed and reaches one of the configured thresholds.
     */
    private SMSUtil.Recommendation recommendation = SMSUtil.Recommendation.allow;
    private String errorCode = null;
    private String errorMsg = null;
    private String actualResponse = null;

    public AnamolyScore(String response) {
        try {
            JSONObject jsonObj = Util.convertToJson(response);
            if(jsonObj != null) {
                JSONArray ja = jsonObj.optJSONArray(MTSImplementation.MTSAPI.ANOMALY_SCORE.getJsonKey());
                // A missing or empty array sends the response to the error branch, and so does any
                // status_code other than 200; optInt yields 0 when status_code is absent, so a
                // response without it also counts as a failure.
                if(ja == null || ja.isEmpty() || jsonObj.optInt("status_code") != 200) {
                    JSONArray errorsArr = jsonObj.optJSONArray("errors");
                    JSONObject errorObj = errorsArr != null ? errorsArr.optJSONObject(0) : null;
                    // The assignments inside the condition store the first error's code and
                    // message as they are tested. If either is empty, both are replaced with the
                    // invalid-response pair, so the code and message always come from the same
                    // source.
                    if(errorObj == null || (this.errorCode = errorObj.optString("code")).isEmpty() || (this.errorMsg = errorObj.optString("message")).isEmpty()) {
                        this.errorCode = IAMStatusCode.StatusCode.INVALID_RESPONSE.getCode();
                        this.errorMsg = IAMStatusCode.StatusCode.INVALID_RESPONSE.getMessage();
                    }
                }
                else {
                    this.score = ja.optJSONObject(0).optInt("score");
                    // The block threshold is tested first so the stricter result wins: with the
                    // defaults of 95 and 75, a score of 96 gives block, 80 gives flag and 74 stays
                    // allow.
                    if(this.score >= AccountsConfiguration.<Integer>getConfigurationTyped("anamoly.score.block.check", 95)) {
                        this.recommendation = SMSUtil.Recommendation.block;
                    }
                    else if(this.score >= AccountsConfiguration.<Integer>getConfigurationTyped("anamoly.score.flag.check", 75)) {
                        this.recommendation = SMSUtil.Recommendation.flag;
                    }
                }
            }
            else {
                this.errorCode = IAMStatusCode.StatusCode.INVALID_JSON_RESPONSE.getCode();
                this.errorMsg = IAMStatusCode.StatusCode.INVALID_JSON_RESPONSE.getMessage();
            }
        }
        catch (Exception ex){
            this.errorCode = IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode();
            this.errorMsg = IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage();
            LOGGER.log(Level.WARNING, ex.getMessage(), ex);
        }
        // Assigned after the try block so that toString returns the input even when parsing
        // failed.
        this.actualResponse = response;
    }

    public int getScore() {
        return score;
    }

    public SMSUtil.Recommendation getRecommendation() {
        return recommendation;
    }

    public boolean isErrorOccurred() {
        return this.errorCode != null;
    }

    public String getErrorMessage() {
        return this.errorMsg;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    @Override
    public String toString() {
        return this.actualResponse;
    }
}

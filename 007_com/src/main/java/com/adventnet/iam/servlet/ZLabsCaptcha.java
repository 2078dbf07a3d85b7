/*
 * Serves captcha challenges over GET, preferring a remote deflect captcha service and falling back
 * to a locally generated captcha digest. doGet resolves the use case and asks DataHandler whether
 * the remote captcha is enabled for it. If so, it picks OPTION or SLIDE and calls
 * getZLabsCaptchaResponse; a null result or any exception drops through to the generic digest. The
 * static helpers build signed requests to the URL given by ZLabsCaptchaAPI and check each reply's
 * status envelope with isValidZLabsResponse. verifyZLabsCaptcha posts the user's answer for the
 * type number that was sent back in the "type" field.
 */
package com.adventnet.iam.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.CrossDomainUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.I18NUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * This class will provide options to integrate Zlabs captcha.
 * This class will provide the captcha response of Zlabs server 
 * and validating the raw captcha entered by the user.
 * In case of exception, generic captcha will be supported
 */
public class ZLabsCaptcha extends HttpServlet
{
    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(ZLabsCaptcha.class.getName());

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
    	    throws ServletException, IOException
    {
        // A preflight request returns here before any captcha is generated or fetched.
        if (CrossDomainUtil.isPreflightedRequest(request))
        {
            return;
        }
        // The "usecase" parameter is parsed to an int and mapped to a use case, whose level also
        // drives the fallback digest below.
        AccountsInternalConst.CaptchaUsecases useCase = AccountsInternalConst.CaptchaUsecases.getUseCase(IAMUtil.getInt(request.getParameter("usecase")));
        if (DataHandler.getInstance().isZLabsCaptchaEnabled(useCase))
        {
            try
            {
                // A fresh random boolean is passed as the second argument of the setting lookup,
                // so when that argument is what comes back the choice varies per request; true
                // selects OPTION, false selects SLIDE.
                ZLabsCaptchaAPI captchaType = ((Boolean) AccountsConfiguration.getConfigurationTyped("show.zlabs.option.captcha", new SecureRandom().nextBoolean())) ? ZLabsCaptchaAPI.OPTION : ZLabsCaptchaAPI.SLIDE;
                JSONObject zlabsResp = getZLabsCaptchaResponse(request, captchaType);
                if (zlabsResp != null)
                {
                    // The type number is added so the client can send it back, and
                    // verifyZLabsCaptcha maps it through getZLabsAPI to pick the verify URL.
                    Util.setSuccessResponse(response, zlabsResp.put("type", captchaType.getTypeValue()));
                    if ((boolean) AccountsConfiguration.getConfigurationTyped("enable.zlabs.captcha.stats.logger", true))
                    {
                        LOGGER.log(Level.INFO, "LOADED - ZLabs {0} captcha for {1} usecase", new Object[]
                        {
                            captchaType.name().toLowerCase(), useCase.name() });
                    }
                    // Returning here skips the fallback; reaching the code below means the remote
                    // path was disabled, returned null, or threw.
                    return;
                }
            }
            catch (Exception e)
            {
                LOGGER.log(Level.SEVERE, "Exception while getting the ZLabsCaptcha ", e);
            }
        }
        try
        {
            // Fallback: a generic captcha digest at the use case's level is returned under
            // "cdigest". If generation throws IAMException, only a log line is written and no body
            // is set here.
            Util.setSuccessResponse(response, new JSONObject().put("cdigest", Util.AUTHAPI.generateCAPTCHA(useCase.getLevel())));
        }
        catch (IAMException e)
        {
            LOGGER.log(Level.SEVERE, "Exception while generating captcha digest ", e);
        }
    }

    /** 
     * Returns the zlabs captcha response of the given captcha type for the
     * request, or null if it could not be fetched
     */
    public static JSONObject getZLabsCaptchaResponse(HttpServletRequest request, ZLabsCaptchaAPI captchaType)
    {
        try
        {
            // String.valueOf turns a missing "did" into the text "null", so the request is still
            // sent.
            String params = "did=" + encodeParam(request.getParameter("did"));
            if (captchaType == ZLabsCaptchaAPI.AUDIO)
            {
                // Only audio challenges carry a format parameter.
                params += "&format=" + encodeParam(request.getParameter("format"));
            }
            List<String> supportedLangs = captchaType.getSupportedLanguages();
            // An empty configured list means no langCode is sent at all.
            if (!supportedLangs.isEmpty())
            {
                String lang = "en";
                // The locale is normalised to lower case with hyphens, so en_US becomes "en-us".
                // That value is used if listed, otherwise its base "en" if listed, otherwise the
                // default "en".
                String reqLang = I18NUtil.getLocale().toString().toLowerCase().replace('_', '-');
                if (supportedLangs.contains(reqLang))
                {
                    lang = reqLang;
                }
                else
                {
                    String baseLang = null;
                    if (reqLang.contains("-") && supportedLangs.contains(baseLang = reqLang.split("-")[0]))
                    {
                        lang = baseLang;
                    }
                }
                params += "&langCode=" + lang;
            }
            
            Map<String, String> headers = new HashMap<String, String>();
            // Both outgoing calls carry a freshly computed system signature in this header.
            headers.put("ZS-SystemAuthorization", "SystemAuth " + SecurityUtil.sign());
            byte[] resp = CSUtil.connectAndGetAsBytes(captchaType.getURL() + "?" + params, headers);
            if (!isValidZLabsResponse(resp))
            {
                return null;
            }
            // The body is decoded as UTF-16, the same charset isValidZLabsResponse used, so the
            // bytes it accepted are parsed the same way.
            return new JSONObject(new String(resp, "UTF-16"));
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception while getting the ZLabsCaptcha ", e);
            return null;
        }
    }

    /** 
     * Returns whether the captcha option entered by the user is valid
     * for the given captcha type
     */
    public static boolean verifyZLabsCaptcha(String type, String did, String option)
    {
        try
        {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("ZS-SystemAuthorization", "SystemAuth " + SecurityUtil.sign());
            // Both values are URL-encoded, and a null becomes "null" as in the GET path.
            String params = "option=" + encodeParam(option) + "&did=" + encodeParam(did);
            // The type number picks the endpoint, and the POST passes a 10000 timeout argument and
            // reads the reply as UTF-16. Any exception, including one from an unknown type, ends
            // in the catch and yields false.
            String resp = CSUtil.connectAndPostwithException(ZLabsCaptchaAPI.getZLabsAPI(IAMUtil.getInt(type)).getURL(), params, headers, 10000, null, null, "UTF-16");
            if (!isValidZLabsResponse(resp))
            {
                return false;
            }
            JSONObject jsonResponse = new JSONObject(resp);
            // Beyond the status envelope, the answer counts only when a "data" object holds valid
            // set to true; a missing or non-boolean value reads as false.
            if (!(jsonResponse.has("data") && jsonResponse.getJSONObject("data").optBoolean("valid")))
            {
                return false;
            }
            return true;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception while validating ZLabsCaptcha ", e);
        }
        return false;
    }
    
    private static String encodeParam(String value) throws UnsupportedEncodingException
    {
        // UTF-8 form encoding, so for example "a b&c" becomes "a+b%26c".
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }
    
    public static boolean isValidZLabsResponse(byte[] resp) throws UnsupportedEncodingException
    {
        // A null byte array is rejected before decoding; otherwise the string check decides.
        return (resp != null && isValidZLabsResponse(new String(resp, "UTF-16")));
    }
    
    public static boolean isValidZLabsResponse(String resp)
    {
        if (IAMUtil.isValid(resp))
        {
            JSONObject jsonResponse = null;
            try
            {
                jsonResponse = new JSONObject(resp);
            }
            catch (JSONException e)
            {
                LOGGER.log(Level.SEVERE, "ZLabsCaptcha Response - Invalid JSON received");
                return false;
            }
            // The reply must have status 200 and message "OK". A missing "message" key makes get
            // throw, which is not caught here and reaches the caller's catch.
            if (!(jsonResponse != null && jsonResponse.has("status") && jsonResponse.getInt("status") == 200 && jsonResponse.get("message").equals("OK")))
            {
                LOGGER.log(Level.SEVERE, "ZLabsCaptcha Response - Invalid value - {0}", jsonResponse);
                return false;
            }
        }
        return true;
    }

    /** 
     * This will set the zlabs captcha type.
     */
    public enum ZLabsCaptchaAPI
    {
        /**
         * The numbers are the type values sent to clients and read back by getZLabsAPI; the names
         * form the last path segment of the API URL.
         */
        AUDIO(0, "audio"),
        OPTION(1, "option"),
        SLIDE(2, "slide");
        
        private int value;
        private String apiName;
        ZLabsCaptchaAPI(int value, String apiName)
        {
            this.value = value;
            this.apiName = apiName;
        }
        
        public int getTypeValue()
        {
            return value;
        }
        
        public static ZLabsCaptchaAPI getZLabsAPI(int value)
        {
            // Linear search over the constants; an unmatched number returns null.
            for (ZLabsCaptchaAPI zla : ZLabsCaptchaAPI.values())
            {
                if (zla.getTypeValue() == value)
                {
                    return zla;
                }
            }
            return null;
        }
        
        public String getURL()
        {
            // For example, SLIDE resolves to the configured base URL followed by
            // "/api/v2/deflect/slide".
            return AccountsConfiguration.ZLABS_URL.getValue() + "/api/v2/deflect/" + apiName;
        }
        
        public List<String> getSupportedLanguages()
        {
            // The key is built from the lower-case constant name, giving
            // "zlabs.option.captcha.supportedlanguages" for OPTION.
            return AccountsConfiguration.getPartitionedValueAsList("zlabs." + this.name().toLowerCase() + ".captcha.supportedlanguages");
        }
    }
    
    public static boolean isZLabsAudioCaptchaEnabled()
    {
        // False is passed as the second argument here, unlike the random value used for the OPTION
        // or SLIDE choice.
        return (boolean) AccountsConfiguration.getConfigurationTyped("show.zlabs.audio.captcha", false);
    }
}

/*
 * Fetches and checks challenge captchas from a remote ZLabs deflect API, and serves a visual one
 * over GET. doGet picks OPTION or SLIDE and fetches it through getZLabsCaptchaResponse with a
 * signed system-auth header. It falls back to a local captcha digest on a null reply or an error.
 * verifyZLabsCaptcha posts the user's answer to the endpoint named by the numeric type and reports
 * whether data.valid is true. Both paths decode replies as UTF-16 and screen them with
 * isValidZLabsResponse, while ZLabsCaptchaAPI maps type numbers to endpoint URLs built from
 * configuration.
 */
package com.adventnet.iam.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.CrossDomainUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ZLabsCaptcha extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(ZLabsCaptcha.class.getName());
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		if(CrossDomainUtil.isPreflightedRequest(request))
		{
			return;
		}
		
		AccountsInternalConst.CaptchaUsecases useCase = AccountsInternalConst.CaptchaUsecases.getUseCase(IAMUtil.getInt(request.getParameter("usecase")));
		if((Boolean) AccountsConfiguration.getConfigurationTyped( "enable.zlabs.captcha.for." + useCase.name().toLowerCase(), false))
		{
			try 
			{
				// The random boolean is only the default passed to the config lookup; true picks
				// OPTION and false picks SLIDE.
				ZLabsCaptchaAPI captchaType = (Boolean) AccountsConfiguration.getConfigurationTyped( "show.zlabs.option.captcha", new SecureRandom().nextBoolean()) ? ZLabsCaptchaAPI.OPTION : ZLabsCaptchaAPI.SLIDE;
				
				JSONObject zlabsResp = getZLabsCaptchaResponse(request, captchaType);
				if(zlabsResp != null)
				{
					// type holds the numeric value, 1 for OPTION or 2 for SLIDE, the same number
					// verifyZLabsCaptcha resolves back through getZLabsAPI.
					Util.setSuccessResponse(response, zlabsResp.put("type", captchaType.getTypeValue()));
					if((Boolean) AccountsConfiguration.getConfigurationTyped( "enable.zlabs.captcha.stats.logger", true))
					{
						LOGGER.log(Level.INFO, "LOADED - ZLabs {0} captcha for {1} usecase", new Object[] {captchaType.name().toLowerCase(), useCase.name()});
					}					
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
			Util.setSuccessResponse(response, new JSONObject().put("cdigest", Util.AUTHAPI.generateCAPTCHA(AccountsInternalConst.CaptchaUsecases.recovery.getLevel())));
		}
		catch (IAMException e)
		{
			LOGGER.log(Level.SEVERE, "Exception while generating captcha digest ", e);
		}
	}
	
	/**
	 * Returns the parsed challenge JSON, or null on any failure, because every exception is logged
	 * and swallowed here. For example, did=abc with AUDIO and format=mp3 requests the audio URL
	 * followed by ?did=abc&format=mp3.
	 */
	public static JSONObject getZLabsCaptchaResponse(HttpServletRequest request, ZLabsCaptchaAPI captchaType) 
	{
		try
		{
			String params = "did="+request.getParameter("did");
			
			if(captchaType == ZLabsCaptchaAPI.AUDIO)
			{
				params += "&format="+request.getParameter("format");				
			}
			
			Map<String, String> headers = new HashMap<>();
			// The signature is computed on each call and sent in this header.
			headers.put("ZS-SystemAuthorization", "SystemAuth " + SecurityUtil.sign()); 
			byte[] resp = CSUtil.connectAndGetAsBytes(captchaType.getURL() + "?" + params, headers);
			
			if(isValidZLabsResponse(resp))
			{
				// The bytes are decoded as UTF-16 both here and in the validity check, so the JSON
				// parsed here is the same text that passed the check.
				return new JSONObject(new String(resp, "UTF-16"));	
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while getting the ZLabsCaptcha ", e);
		}
		return null;
	}
	
	/**
	 * type is the numeric ZLabsCaptchaAPI value as a string, e.g. "2" selects SLIDE. The answer is
	 * posted with a 10000 timeout and the UTF-16 charset. The result is true only if the reply
	 * passes isValidZLabsResponse and carries data.valid true. Any exception, including the one an
	 * unknown type leads to, gives false.
	 */
	public static boolean verifyZLabsCaptcha(String type, String did, String option)
	{
		try 
		{
			Map<String, String> headers = new HashMap<>();
			headers.put("ZS-SystemAuthorization", "SystemAuth " + SecurityUtil.sign());
			String params = "option=" + option + "&did=" + did;
			String resp = CSUtil.connectAndPostwithException(ZLabsCaptchaAPI.getZLabsAPI(IAMUtil.getInt(type)).getURL(), params, headers, 10000, null, null, "UTF-16");
			
			if(isValidZLabsResponse(resp))
			{
				JSONObject jsonResponse = new JSONObject(resp);	
				// optBoolean yields false when valid is absent, so a missing flag counts as a
				// failed check.
				if(jsonResponse.has("data") && jsonResponse.getJSONObject("data").optBoolean("valid"))
				{
					return true;
				}
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while validating ZLabsCaptcha ", e);
		}
		return false;
	}
	
	public static boolean isValidZLabsResponse(byte[] resp) throws UnsupportedEncodingException
	{
		// A null array is rejected before decoding; otherwise the bytes are read as UTF-16 and
		// checked as a string.
		return (resp == null) ? false : isValidZLabsResponse(new String(resp, "UTF-16"));
	}

	/**
	 * A parseable reply passes only with status 200 and message equal to OK; bad JSON, or any
	 * other status or message, is logged and rejected.
	 */
	public static boolean isValidZLabsResponse(String resp)
	{
		if(IAMUtil.isValid(resp))
		{
			JSONObject jsonResponse;
			try
			{
				jsonResponse = new JSONObject(resp);	
			}
			catch (JSONException e)
			{
				LOGGER.log(Level.SEVERE, "ZLabsCaptcha Response - Invalid JSON received");
				return false;
			}
			// getInt and get throw if status is not numeric or message is absent, and that
			// exception reaches the caller uncaught here.
			if( !(jsonResponse != null && jsonResponse.has("status") && jsonResponse.getInt("status") == 200 && jsonResponse.get("message").equals("OK") ))
			{
				LOGGER.log(Level.SEVERE, "ZLabsCaptcha Response - Invalid value - {0}", jsonResponse);
				return false;
			}
		}
		return true;
	}

	public enum ZLabsCaptchaAPI
	{
		/**
		 * The numbers are the type values sent to clients and looked up again by getZLabsAPI,
		 * while the names become the last URL path segment.
		 */
		AUDIO(0, "audio"),OPTION(1, "option"),SLIDE(2, "slide");
		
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
		
		/**
		 * Scans values() in order and returns null for an unknown number, e.g. 3.
		 */
		public static ZLabsCaptchaAPI getZLabsAPI(int value)
		{
			for (ZLabsCaptchaAPI zla : values())
			{
				if(zla.getTypeValue() == value)
				{
					return zla;
				}
			}
			return null;
		}
		
		public String getURL()
		{
			// The base URL is read from configuration on each call, e.g. AUDIO gives that base
			// followed by /api/v2/deflect/audio.
			return AccountsConfiguration.ZLABS_URL.getValue()+"/api/v2/deflect/"+apiName;
		}
	}	
	
}

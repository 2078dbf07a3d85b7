/*
 * Serves the two-factor verification screen and the data for its embeddable script. validate
 * builds authentication params from the request, updated from any temp-token details.
 * showUnConfirmed renders the verify screen with its TFA settings. verifyCode builds an auth
 * response when a code is present. tfaverifyScript sets the script config, messages, CSS and JS
 * URLs as view values.
 */
package com.zoho.accounts.actions.pauth;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.actions.ZohoActionSupport;
import com.zoho.accounts.internal.AuthResponse;
import com.zoho.accounts.internal.AuthenticationParams;
import com.zoho.accounts.internal.AuthenticationUtil;
import com.zoho.accounts.internal.UserTempTokenDetails;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.StaticContentLoader;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.accounts.templateengine.util.TemplateUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TFAAction extends ZohoActionSupport{
	/**
	 * If you modify the class, add a new default serial version ID, because instances of a class that has a different serial version ID than that of the class's current version can't be deserialized.
	 */
	private static final long serialVersionUID = 133699933456L;                                                                                          
	/**
	 * Request parameter names copied into the script config by tfaverifyScript.
	 */
	private static final String[] TFA_SCRIPT_PARAMS = {"servicename","serviceurl","portal","client_portal","load_iframe","scopes","appname"};
	/**
	 * Set in validate and read by showUnConfirmed and verifyCode for client-user and response
	 * handling.
	 */
	private AuthenticationParams params = null;
	@Override
	public void validate()
	{
		params = new AuthenticationParams(request);
		UserTempTokenDetails tempDetails = AuthenticationUtil.getTempTokenDetails();
		if(tempDetails != null)
		{
			// Temp-token details, when present, update params; the returned object replaces the
			// request-built one.
			params = tempDetails.updateOAuthParam(params);
		}
	}
	public void showUnConfirmed() throws Exception{
		response.setContentType("text/html");               
		String template = AccountsConstants.Screen.TFAVERIFY.getScreenName();
		HashMap<String, Object> tfaParams   = new HashMap<String, Object>();
		tfaParams.put("iscss", false);
		String cPath = request.getContextPath();
		String cssurl = cPath+"/css";
		tfaParams.put("cssurl", cssurl);
		tfaParams.put("tfaVoiceCall", Util.isTFAVoiceCallEnabled());
		String phoneNo = (String) request.getAttribute("phoneNo");
		tfaParams.put("phoneNo", phoneNo);
		boolean isSmartPhone = true;
		int trusteddays = AccountsConfiguration.TFA_TRUSTED_DAYS.toIntValue();
		tfaParams.put("trusteddays", trusteddays);
		tfaParams.put("isApp", false);
		tfaParams.put("isSmartPhone", isSmartPhone);
		// For a non-smartphone, all digits except the last two are masked: "9876543210" becomes
		// "********10". For a smartphone the value is null.
		String displayMobile = ! isSmartPhone ? phoneNo.substring(0,phoneNo.length()-2).replaceAll("[0-9]","*") + phoneNo.substring(phoneNo.length()-2) : null;
		tfaParams.put("displayMobile", displayMobile);
		boolean isMobile = Util.isMobileUserAgent(request);
		tfaParams.put("isMobile", isMobile);
		String tfaFaqhelpDoc = AccountsConfiguration.getConfiguration("tfa.faq.help.document","https://docs.example/TFA.html#tfa_faq");
		tfaParams.put("tfaFaqhelpDoc", tfaFaqhelpDoc);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("tfa", tfaParams);

		// The screen content is written straight to the response writer. The client-user flag from
		// params is passed to the loader.
		TemplateLoader.loadScreenContent(request, null, "AaaServer", template, map, response.getWriter(), params.isClientUser());
	}
	public void verifyCode() throws Exception{
		String verificationCode = request.getParameter("vcode");
		// A request without a vcode parameter writes nothing. The AuthResponse object is not kept,
		// so any output comes from its constructor.
		if(verificationCode != null)
		{
			new AuthResponse(response, params);
		}
	}

	public String tfaverifyScript() throws Exception
	{		
		Map<String,String>i18nMap = I18NUtil.getMessages("IAM.ERROR.GENERAL,IAM.PHONE.INVALID.VERIFY.CODE,IAM.PHONE.INVALID.VERIFY.CODE,"
				+ "IAM.ERROR.INVALID_IMAGE_TEXT,IAM.TFA.ENTER.VERIFICATION.CODE,"
				+ "IAM.VERIFYING,IAM.VERIFY,IAM.PLEASE.CONNECT.INTERNET,"
				+ "IAM.ERROR.INVALID_IMAGE_TEXT");
		JSONObject tfaConfig = new JSONObject();
		TemplateUtil.updateParameters(request, tfaConfig, TFA_SCRIPT_PARAMS);
		// CSS loads by default; only the exact value "false" turns it off.
		boolean loadCSS =  ! "false".equals(request.getParameter("loadcss"));
		setValue("tfaConfig", tfaConfig);
		setValue("i18nArray", new JSONObject(i18nMap).toString());
		if(loadCSS)
		{
			// CSS comes from the TFA verify screen's list, and JS below from the sign-in screen's
			// list.
			String cssUrlArray[] = com.zoho.accounts.internal.util.Util.getCSSFiles(AccountsConstants.Screen.TFAVERIFY.getScreenName()).split(",");
			StringBuilder cssURLS = new StringBuilder();
			for (String s : cssUrlArray){
				cssURLS.append(StaticContentLoader.getStaticFilePath("/accounts"+s)).append(",");
			}
			// Each path is followed by a comma, so the last character is a trailing comma to drop.
			// For example, "/a.css,/b.css" gives "p1,p2" from the two static paths.
			cssURLS = cssURLS.deleteCharAt(cssURLS.length()-1);
			setValue("cssURLs", cssURLS.toString());
		}
		String jsUrlArray[] = com.zoho.accounts.internal.util.Util.getJSFiles(AccountsConstants.Screen.SIGNIN.getScreenName()).split(",");
		StringBuilder jsURLS = new StringBuilder();
		for (String s :jsUrlArray)
		{
			jsURLS.append(StaticContentLoader.getStaticFilePath("/accounts"+s)).append(",");
		}
		jsURLS = jsURLS.deleteCharAt(jsURLS.length()-1);
		setValue("jsURLs", jsURLS.toString());
		// Only the "config" entry of the ZA hash for the verify screen is exposed to the view.
		setValue("zaConstants", TemplateLoader.getZAHash(request, AccountsConstants.Screen.TFAVERIFY.getScreenName(), true).get("config"));
		return "success";
	}
}

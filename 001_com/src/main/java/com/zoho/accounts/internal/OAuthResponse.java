package com.zoho.accounts.internal;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class is used to generate the OAuth responses
 *
 */
public class OAuthResponse {

	/**
	 * Logger used to log the info's and exceptions
	 */
	public static final Logger LOGGER = Logger.getLogger(OAuthResponse.class.getName());

	private String state    		= null; //NO I18N
	private String refresh_token 	= null; //NO I18N
	private String access_token  	= null; //NO I18N
	/**
	 * none means no token_type key is written.
	 */
	private AccountsInternalConst.OAuthConstants.OAuthTokenType token_type   = AccountsInternalConst.OAuthConstants.OAuthTokenType.none;
	/**
	 * -1 means unset; the JSON output leaves out expires_in while it stays -1.
	 */
	private int expires_in   		= -1;
	
	private String code   		   	= null;
	private String verificationcode = null; //NO I18N
	private String jwt              = null; //NO I18N

	private String errorMessage		= null;
	private boolean isError      	= false;
	private HttpServletResponse respone = null;

	private AccountsInternalConst.OAuthConstants.OAuthResponseType respType = AccountsInternalConst.OAuthConstants.OAuthResponseType.JSON;
	private OAuthException.OAuthErrorCode errorCode     = null;

	private String redirectURL      = null; //NO I18N
	
	private boolean isInternalApp = false;

	private String extraParams = null; //NO I18N
	
	private boolean isExpiresInMilliSeconds = false;
	private Map<String, String> extraDatas = null; //NO I18N
	
	private String deviceId = null; //NO I18N
	/**
	 * -1 leaves the servlet's default status in place.
	 */
	private int statusCode = -1;
	
	private JSONObject extraClaims = null;
	
	private String scopeList = null; //NO I18N
	
	/**
	 * Stays false in this class, so errors keep the default status unless statusCode is set.
	 */
	private boolean setProperErrorCodes = false; 
	
	/**
	 * Creates new Instance of OAuthResponse class
	 */
	public OAuthResponse()
	{   
	}
	/**
	 * 
	 * @param resp Use to send the response to browser.
	 */
	public OAuthResponse(HttpServletResponse resp)
	{
		this.respone = resp;
	}

	/**
	 * Use to set the state
	 * @param state  Use to set the state
	 */
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Use to set the internal app status
	 * @param isInternalApp Use to set the internal app status
	 */
	public void setInternalAppStatus(boolean isInternalApp)
	{
		this.isInternalApp = isInternalApp;
	}

	/**
	 * Use to set the refresh token
	 * @param refreshToken The refersh token of the oAuth user.
	 */
	public void setRefreshToken(String refreshToken) {
		this.refresh_token = refreshToken;
	}

	/**
	 * User to set the redirect url
	 * @param redirecturl Use to set the redirecturl
	 */
	public void setRedirectURL(String redirecturl) {
		this.redirectURL = redirecturl;
	}


	/**
	 * Use to set the access token
	 * @param accessToken Use to set the access token
	 */
	public void setAccessToken(String accessToken)
	{
		this.access_token = accessToken;
	}

	/**
	 * Use to set the code
	 * @param code Use to set the code
	 */
	public void setCode(String code)
	{
		this.code = code;
	}

	/**
	 * Use to set the verification code
	 * @param vcode Use to set the verification code
	 */
	public void setVerificationCode(String vcode)
	{
		this.verificationcode = vcode;
	}

	/**
	 * Use to set the error
	 * @param errorMsg Use to set the error
	 */
	public void setErrorMessage(String errorMsg) {
		// Either overload marks the response as an error, and it is never cleared afterwards.
		this.isError = true;
		this.errorMessage = errorMsg;
	}

	/**
	 * Use to set the error
	 * @param errorCode Use to set the error
	 */
	public void setErrorMessage(OAuthException.OAuthErrorCode errorCode)
	{
		this.isError	  = true;
		this.errorCode = errorCode;
	}

	/**
	 * Get the error message
	 * @return Error Message
	 */
	public String getErrorMessage()
	{
		// Returns null unless one of the setErrorMessage methods has run; a set error code wins
		// over the text message.
		if(isError)
		{
			return (errorCode != null) ? errorCode.getDescription() : errorMessage;
		}

		return null;
	}

	/**
	 * Use to set the expires time
	 * @param expires Use to set the expires time
	 */
	public void setExpires(int expires)
	{
		this.expires_in = expires;
	}
	

	/**
	 * Use to set the Token Type
	 * @param tokenType Use to set the tokenType
	 */
	public void setTokenType(AccountsInternalConst.OAuthConstants.OAuthTokenType tokenType)
	{
		this.token_type = tokenType;
	}
	
	/**
	 * Use to set the JWT
	 * @param jwtStr Use to set the jwtStr
	 */
	public void setJWT(String jwtStr)
	{
		this.jwt = jwtStr;
	}
	
	/**
	 * Set is expires in milliseconds
	 * @param isExpiresInSeconds IsExpiresInSeconds value
	 */
	public void isExpiresInMilliSeconds(boolean isExpiresInSeconds)
	{
		this.isExpiresInMilliSeconds = isExpiresInSeconds;
	}

	/**
	 * Returns the response message
	 * @return  Response Message to the client
	 */
	@SuppressWarnings("unchecked")
	public <T> T getResponseMessage()
	{
		if(this.respType==AccountsInternalConst.OAuthConstants.OAuthResponseType.JSON)
		{
			try
			{

				JSONObject  job = new JSONObject();

				if(state != null)
				{
					job.put("state", state); //NO I18N
				}

				if(redirectURL != null) {
					job.put("redirect_uri" , redirectURL); //NO I18N
				}

				if(isError)
				{
					String errorMSG = OAuthException.OAuthErrorCode.general_error.getDescription();
					if(errorMessage != null)
					{
						errorMSG = errorMessage;
					}

					// errorCode is checked last so it wins over errorMessage when both are set;
					// with neither set, the general_error text is sent.
					if(errorCode != null)
					{
						errorMSG = errorCode .getDescription();
					}

					job.put("error",errorMSG); //NO I18N
				}
				else
				{
					if(token_type != null && token_type != AccountsInternalConst.OAuthConstants.OAuthTokenType.none)
					{
						job.put("token_type", token_type.getValue()); //NO I18N
					}
					
					if(refresh_token != null)
					{
						job.put("refresh_token", refresh_token); //NO I18N
					}

					if(access_token != null)
					{
						job.put("access_token", access_token); //NO I18N
					}
					
					if(code !=null)
					{
						job.put("code", code); //NO I18N
					}
					
					if(jwt != null)
					{
						job.put("id_token", jwt); //NO I18N
					}
					
					if(extraClaims != null)
					{
						// Claims are added after the fixed keys, so a claim named like
						// access_token or state replaces that value.
						for (String key : extraClaims.keySet()) 
						{
							job.put(key, extraClaims.get(key));
						}
					}

					// -1 is the unset marker, so a token with no expiry set carries no expires_in
					// key at all.
					if(expires_in != -1)
					{
						if(!this.isExpiresInMilliSeconds)
						{
							// The stored value is in milliseconds when this flag is false, so it
							// is sent as whole seconds: 3600000 gives 3600, and 1500 truncates to
							// 1.
							job.put("expires_in", (expires_in/1000)); //NO I18N
						}
						else
						{
							// With the flag set, the raw value is sent unchanged and a seconds
							// copy goes out as expires_in_sec, so 7200000 yields expires_in
							// 7200000 and expires_in_sec 7200.
							job.put("expires_in", (expires_in)); //NO I18N
							job.put("expires_in_sec", (expires_in/1000)); //NO I18N
						}
					}
				}

				return (T) job;


			}catch (JSONException e)
			{
				LOGGER.log(Level.WARNING,"Exception while creating jObj  :::: " , e); //NO I18N
				return (T) "Error"; //NO I18N
			}
		}

		return (T)OAuthException.OAuthErrorCode.invalid_response_type.getDescription();
	}

	/**
	 * Returns the device code success response message
	 * @throws JSONException If an Exception occurs while building the JSON
	 * @return Response Message to the client
	 */
	public JSONObject getDeviceResponse() throws JSONException
	{
		JSONObject  job = new JSONObject();
		String verificationUrl=OAuth2Util.getVerificationURL();
		// verificationcode is encoded here before the error check, so it must be set even when
		// only an error is to be returned.
		String verificationCompleteURL = Util.getIAMURL()+"/oauth/v3/device/setCode?devcode="+IAMUtil.BASE64_ENCODE(verificationcode.getBytes());
		
		// Inside a client portal both URLs move to the portal domain, replacing the defaults built
		// above.
		if(IAMUtil.getCurrentClientPortal() != null){
			verificationUrl = ClientPortalUtil.getClientPortalDomain() + "/accounts/p/" + IAMUtil.getCurrentClientPortal() + "/oauth/v3/device"; //NO I18N
			verificationCompleteURL = ClientPortalUtil.getClientPortalDomain() + "/accounts/p/" + IAMUtil.getCurrentClientPortal() + "/oauth/v3/device/setCode?devcode="+IAMUtil.BASE64_ENCODE(verificationcode.getBytes()); //NO I18N
		}
			
		if(isError)
		{
			String errorMSG = OAuthException.OAuthErrorCode.general_error.getDescription();
			if(errorMessage != null)
			{
				errorMSG = errorMessage;
			}

			if(errorCode != null)
			{
				errorMSG = errorCode .getDescription();
			}

			job.put("error",errorMSG); //NO I18N
		}
		else
		{

			job.put("device_code", code); //NO I18N
			job.put("user_code", verificationcode); //NO I18N
			job.put("verification_url", verificationUrl); //NO I18N
			// Unlike getResponseMessage, expires_in is sent as stored here, with no division by
			// 1000.
			job.put("expires_in", expires_in); //NO I18N
			job.put("interval", OAuth2Util.getResponseInterval()); //NO I18N
			job.put("verification_uri_complete", verificationCompleteURL); //NO I18N
		}


		return job;
	}

	/**
	 * Used to return the device verification response message in JSON format
	 * @param verificationUrl The verification url sent to the client
	 * @param verificationCompleteURL The base url to which the encoded verification code is appended
	 * @param interval The polling interval
	 * @return JSONObject
	 * @throws JSONException If an Exception occurs while building the JSON
	 */
	public JSONObject getAppVerifyDeviceResponse(String verificationUrl,String verificationCompleteURL,long interval) throws JSONException
	{
		JSONObject  job = new JSONObject();

		if(isError)
		{
			String errorMSG = OAuthException.OAuthErrorCode.general_error.getDescription();
			if(errorMessage != null)
			{
				errorMSG = errorMessage;
			}

			if(errorCode != null)
			{
				errorMSG = errorCode .getDescription();
			}

			job.put("error",errorMSG); //NO I18N
		}
		else
		{
			job.put("device_code", code); //NO I18N
			job.put("user_code", verificationcode); //NO I18N
			job.put("verification_url", verificationUrl); //NO I18N
			job.put("expires_in", expires_in); //NO I18N
			job.put("interval", interval); //NO I18N
			// The devcode query starts with "?", so the given base URL should carry no query
			// string of its own.
			job.put("verification_uri_complete", verificationCompleteURL+"?devcode="+IAMUtil.BASE64_ENCODE(verificationcode.getBytes())); //NO I18N
		}

		return job;
	}

	/**
	 * Commit the OAuth response to Servlet output stream.
	 * @param resp                  Uses to send the response to client
	 * @param isClientUser          Value will be true if the request is from OAuth
	 * @throws IOException If an Exception occurs while getting the OutputStream
	 */
	public void getCommitResponse(HttpServletResponse resp, boolean isClientUser) throws IOException
	{
		getCommitResponse(resp, isClientUser, false);
			
	}
    /**
     * Commit the OAuth response to Servlet output stream.
     * @param resp                  Uses to send the response to client
     * @param isClientUser          Value will be true if the request is from OAuth
     * @param isLoggingNeeded  		Value will be true if the request OAuth response logging is needed
     * @throws IOException If an Exception occurs while getting the OutputStream
     */
    public void getCommitResponse(HttpServletResponse resp, boolean isClientUser, boolean isLoggingNeeded) throws IOException
	{
		if(resp != null)
		{
			resp.setContentType("application/json"); //NO I18N
			// The response type is always JSON in this class, so this cast holds whenever no
			// JSONException occurred.
			JSONObject jobj = (JSONObject)getResponseMessage();
			
			if(!isClientUser)
			{
				// The DCL meta header is added only for internal apps whose response actually
				// carries a refresh token.
				if(jobj.has("refresh_token") && isInternalApp) //NO I18N
				{
					DCLUtil.setNewDCLMetaHeader(resp);
				}

				// api_domain is added only to successful responses for non-client users, and only
				// when the setting is valid.
				if(!isError && Util.isValid(AccountsConfiguration.API_DOMAIN.getValue()))
				{
					try {
						jobj.put("api_domain",AccountsConfiguration.API_DOMAIN.toStringValue());
					} 
					catch (JSONException e)
					{
						LOGGER.log(Level.WARNING, "Error while updating Api domain details",e);
					}
				}
			}
			
			
			
			if( (extraDatas != null) && (!extraDatas.isEmpty()))
			{
				try
				{
					Set<Map.Entry<String, String>> datas=extraDatas.entrySet();
					for (Map.Entry<String, String> entry : datas) {
						jobj.put(entry.getKey(), entry.getValue());
					}
				}
				catch (Exception e) 
				{
					LOGGER.log(Level.WARNING, null, e);
				}
			}
			
			// Claims are added after extraDatas, so a claim with the same key as an extra data
			// entry wins.
			if(extraClaims != null)
			{
				for (String key : extraClaims.keySet()) 
				{
					jobj.put(key, extraClaims.get(key));
				}
			}
			
			if(deviceId!=null)
			{
				jobj.put(OAuthMobileSSOUtil.MobileDeviceDetails.DEVICE_ID.getJsonKey(), deviceId);
			}
			
			if(scopeList != null)
			{
				jobj.put("scope", scopeList); //NO I18N
			}
			
			if(isLoggingNeeded)
			{
				// Tokens and codes are left out of the logged copy
				JSONObject loggedResponse = new JSONObject(jobj.toString());
				loggedResponse.remove("access_token"); //NO I18N
				loggedResponse.remove("refresh_token"); //NO I18N
				loggedResponse.remove("id_token"); //NO I18N
				loggedResponse.remove("code"); //NO I18N
				LOGGER.log(Level.INFO,"Response generated :: "+loggedResponse); //NO I18N
			}
			
			// The explicit status code is applied after this, so it overrides the 400 when both
			// are set.
			if(isError && setProperErrorCodes)
			{
				resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			}
			
			if(getStatusCode()!=-1)
			{
				resp.setStatus(getStatusCode());
			}
			
			// Status must be set before this write, since writing the body can commit the response
			// and freeze the status.
			resp.getOutputStream().write(jobj.toString().getBytes());
		}
	}

    /**
     * Get the redirect the url for  OAuth Grant.
     * @param isClientUser  Value will be true if the request is from OAuth
     * @param isMobileUser  Value will be true if the request is from mobile
     * @return redURL	The redirection url
     * @throws IOException If an Exception occurs while preparing the Grant RedirectURL
     */
    public String getGrantRedirectURL(boolean isClientUser, boolean isMobileUser) throws IOException
    {
    	String redURL = redirectURL;
    	
    	if(!isMobileUser && Util.isValid(redirectURL) && !redirectURL.startsWith("http")) //NO I18N
    	{
    		redURL = "https://"+redirectURL; //NO I18N
    	}
    	
    	return getGrantRedirectURL(redURL, isClientUser);
    }
    
    /**
	 * Prepare the OAuth response URL.
	 * @param redURL The redirection url
	 * @param isClientUser Value will be true if the request is from OAuth
	 * @return redURL	The redirection url
	 * @throws IOException If an Exception occurs while preparing the Grant RedirectURL
	 */
	public String getGrantRedirectURL(String redURL, boolean isClientUser) throws IOException
	{
		redURL = redURL.contains("?")?(redURL+"&"):(redURL+"?");

		if(state != null)
		{
			redURL += "state="+URLEncoder.encode(state, "UTF-8")+"&"; //NO I18N
		}

		if(isError)
		{
			String errorMSG = OAuthException.OAuthErrorCode.general_error.getDescription();
			if(errorMessage != null)
			{
				errorMSG = errorMessage;
			}

			if(errorCode != null)
			{
				errorMSG = errorCode .getDescription();
			}

			redURL += "error="+errorMSG; //NO I18N
		}
		else
		{
			if(code !=null)
			{
				redURL += "code="+code; //NO I18N
				
				// Location and accounts-server are added only for non-client users and only
				// alongside a code.
				if(!isClientUser)
				{
					redURL += "&location="+DCLUtil.getLocation(); //NO I18N
					redURL += "&accounts-server="+URLEncoder.encode(Util.getIAMURL(), AccountsConstants.CharacterEncoding.UTF_8.getValue()); //NO I18N
				}
				
				// id_token_hint and claims are added only when a code is present; an error or a
				// missing code drops them.
				if(jwt != null)
				{
					String idTokenHint = URLEncoder.encode(jwt, AccountsConstants.CharacterEncoding.UTF_8.getValue());
					redURL += "&id_token_hint="+ idTokenHint;
				}
				
				if(extraClaims != null)
				{
					for (String key : extraClaims.keySet()) 
					{

						StringBuilder sb = new StringBuilder("&").append(key).append("=").append(
								URLEncoder.encode(
									extraClaims.getString(key), 
									AccountsConstants.CharacterEncoding.UTF_8.getValue()));
						
						redURL += sb.toString();
					}
				
				}

			}
			
			if(extraParams != null)
			{
				// No "&" is added when nothing has followed the "?" yet, so extraParams can be the
				// first parameter.
				redURL += redURL.endsWith("?")?(extraParams):("&"+extraParams); //NO I18N
			}
		}

		return redURL;
	}

	/**
	 * Send redirect to the browser.
	 * @param resp         Useis to send the response to client
	 * @param isClientUser Value will be true if the request is from OAuth
	 * @param isMobileUser Value will be true if the request is from Mobile
	 * @throws IOException If an Exception occurs while sending the response
	 */
	public void sendGrantRedirect(HttpServletResponse resp,boolean isClientUser, boolean isMobileUser) throws IOException
	{
		resp.sendRedirect(getGrantRedirectURL(isClientUser, isMobileUser));
	}
	
	/**
	 * Send redirect to the browser.
	 * @param resp         Useis to send the response to client
	 * @param isClientUser Value will be true if the request is from OAuth
	 * @param isMobileUser Value will be true if the request is from Mobile
	 * @param extraParams The extra redirect parameters
	 * @throws IOException If an Exception occurs while sending the response
	 */
	public void sendGrantRedirect(HttpServletResponse resp,boolean isClientUser, boolean isMobileUser, String extraParams) throws IOException
	{
		// Empty or invalid extra parameters fall back to the plain redirect, so no trailing "&" is
		// added.
		if(!Util.isValid(extraParams))
		{
			sendGrantRedirect(resp, isClientUser, isMobileUser);
			return;
		}

		resp.sendRedirect(getGrantRedirectURL(isClientUser, isMobileUser)+"&"+extraParams);
	}


	/**
	 * Send the OAuth response to client. This method will be used while granting the self token
	 * @param resp          The Uses to send the response to client
	 * @param isClientUser  Value will be true if the request is from OAuth
	 * @param isMobileUser  Value will be true if the request is from mobile
	 * @throws IOException If an Exception occurs while sending the response
	 */
	public void commitSelfGrantRequest(HttpServletResponse resp, boolean isClientUser, boolean isMobileUser) throws IOException
	{
		resp.setContentType("application/json"); //NO I18N

		try
		{
			JSONObject  job = new JSONObject();
			if(isError)
			{
				// On error only the code and message are written and the method returns, so state
				// and redirect_uri are left out.
				job.put("error", errorCode); //NO I18N
				job.put("msg", errorMessage); //NO I18N
				resp.getOutputStream().write(job.toString().getBytes());
				return;
			}

			job.put("code", getGrantToken()); //NO I18N

			if(state != null)
			{
				job.put("state", state); //NO I18N
			}

			if(redirectURL != null) {
				job.put("redirect_uri" ,getGrantRedirectURL( isClientUser, isMobileUser)); //NO I18N
			}

			resp.getOutputStream().write(job.toString().getBytes());
		}
		catch (JSONException e)
		{
			LOGGER.log(Level.WARNING,"Exception while creating jObj  :::: " , e); //NO I18N
			// The stored status code is applied only on this failure path; the success and error
			// paths above keep the default status.
			if(getStatusCode()!=-1)
			{
				resp.setStatus(getStatusCode());
			}
			resp.getOutputStream().write("Error Occured".getBytes()); //NO I18N
		}

	}

	/**
	 * Commit Grant Request
	 * @param resp        The Uses to send the response to client
	 * @param isClientUser Value will be true if the request is from OAuth
	 * @param isMobileUser  Value will be true if the request is from mobile
	 * @throws IOException If an Exception occurs while sending the response
	 */
	public void commitGrantRequest(HttpServletResponse resp,boolean isClientUser, boolean isMobileUser) throws IOException
	{
		resp.setContentType("application/json"); //NO I18N

		try
		{
			JSONObject  job = new JSONObject();
			if(isError)
			{
				// Unlike the self grant, an error here still falls through, so state and
				// redirect_uri are sent along with it.
				job.put("error", errorCode); //NO I18N
				job.put("msg", errorMessage); //NO I18N
			}

			if(state != null)
			{
				job.put("state", state); //NO I18N
			}

			if(redirectURL != null) {
				// A redirect URL set earlier is rebuilt here with state, error or code appended.
				job.put("redirect_uri" ,getGrantRedirectURL(isClientUser, isMobileUser)); //NO I18N
			}

			resp.getOutputStream().write(job.toString().getBytes());
		}
		catch (JSONException e)
		{
			LOGGER.log(Level.WARNING,"Exception while creating jObj  :::: " , e); //NO I18N
			resp.getOutputStream().write("Error Occured".getBytes()); //NO I18N
		}

	}

	/**
	 * Get the Grant Code
	 * @return Get the code which is used for generating token
	 */
	public String getGrantToken()
	{
		return code;
	}

	/**
	 * Get the refresh token
	 * @return Returns the Refresh Token
	 */
	public String getRefreshToken()
	{
		return refresh_token;
	}

	public boolean hasError()
	{
		return isError;
	}

	public String getVerificationCode()
	{
		return verificationcode;
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	public void setStatusCode(int statusCode)
	{
		this.statusCode = statusCode;
	}

	public void setSetProperErrorCodes(boolean setProperErrorCodes)
	{
		this.setProperErrorCodes = setProperErrorCodes;
	}

	public void setExtraParams(String extraParams)
	{
		this.extraParams = extraParams;
	}

	public void setExtraClaims(JSONObject extraClaims)
	{
		this.extraClaims = extraClaims;
	}

	public void setScopeList(String scopeList)
	{
		this.scopeList = scopeList;
	}

	public void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
	}

	/**
	 * Adds a key and value that the committed JSON response carries beside the tokens.
	 */
	public void setExtraMessage(String key, String value)
	{
		if(extraDatas == null)
		{
			extraDatas = new HashMap<String, String>();
		}
		extraDatas.put(key, value);
	}

	/**
	 * Commits the token response (access or refresh token, or the error) as JSON.
	 */
	public void commitTokenRequest(HttpServletResponse resp, boolean isClientUser) throws IOException
	{
		getCommitResponse(resp, isClientUser);
	}

	/**
	 * Commits the token response of a user of another server, as for a client user.
	 */
	public void commitRemoteUserTokenRequest(HttpServletResponse resp) throws IOException
	{
		getCommitResponse(resp, true);
	}

	/**
	 * Redirects to the redirect URL with the token response in its fragment, as the token
	 * response type of OAuth 2 has it: "#access_token=...&token_type=...&expires_in=...".
	 */
	public void sendTokenRedirect(HttpServletResponse resp, boolean isClientUser) throws IOException
	{
		String redURL = Util.isValid(redirectURL) && !redirectURL.startsWith("http") ? "https://" + redirectURL : redirectURL; //NO I18N
		StringBuilder fragment = new StringBuilder();
		JSONObject job = (JSONObject) getResponseMessage();
		if(!isError && !isClientUser)
		{
			job.put("location", DCLUtil.getLocation()); //NO I18N
		}
		for(String key : job.keySet())
		{
			if(!"redirect_uri".equals(key)) //NO I18N
			{
				fragment.append(fragment.length() == 0 ? "" : "&").append(key).append('=').append(URLEncoder.encode(String.valueOf(job.get(key)), "UTF-8")); //NO I18N
			}
		}
		resp.sendRedirect(redURL + "#" + fragment); //NO I18N
	}
}

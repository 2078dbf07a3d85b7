/*
 * Turns a Twitter OAuth 1.0a callback into a flat map of profile fields. getResponseFromProvider
 * runs first: it decrypts the request-token secret kept in fsDetails and trades the callback's
 * oauth_verifier for an access token and secret. It then uses those to sign a second request that
 * fetches the user's profile with email included. It adds the access token to that JSON as
 * fs_credentials. getDataMap later parses this JSON string into the map, keeping the raw document
 * under fs_data.
 */
package com.zoho.accounts.internal.fs;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.CryptoUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class HandleTwitterData extends FSConsumerInterface
{
	private static final Logger LOGGER = Logger.getLogger(HandleTwitterData.class.getName());

	@Override
	public Map<String, String> getDataMap(String responseDoc)
	{
		// A null result from the conversion, for example on a body that is not a JSON object,
		// makes the method return null rather than an empty map.
		JSONObject dataJson = ((JSONObject) Util.convertToJson(responseDoc));
		try
		{
			if (dataJson == null)
			{
				return null;
			}
			Map<String, String> detailsMap = new HashMap<String, String>();
			// verified is set to true for every Twitter profile, whatever the JSON holds.
			detailsMap.put("provider", AccountsInternalConst.OAuth1ProviderConstants.TWITTER.name());
			detailsMap.put("verified", Boolean.TRUE.toString());

			String uid = dataJson.optString("id_str");
			if (Util.isValid(uid))
			{
				detailsMap.put("uid", uid);
			}

			String name = dataJson.optString("name");
			if (Util.isValid(name))
			{
				detailsMap.put("name", name);
				// Twitter gives one display name, so the same value fills both name and first_name
				// and no last_name is set.
				detailsMap.put("first_name", name);
			}

			String email = dataJson.optString("email");
			if (Util.isValid(email))
			{
				detailsMap.put("email", email);
			}

			// The flag is read as a string and parsed, so a missing key gives "" and parses to
			// false, meaning the picture is still taken.
			boolean isDefaultProfileImage = Boolean.parseBoolean(dataJson.optString("default_profile_image"));
			if (isDefaultProfileImage == false)
			{
				String pic_url = dataJson.optString("profile_image_url");
				if (Util.isValid(pic_url))
				{
					pic_url = pic_url.replace("_normal", "");
					detailsMap.put("picture_url", pic_url);
				}
			}

			String userName = dataJson.optString("screen_name");
			if (Util.isValid(userName))
			{
				detailsMap.put("username", userName);
			}

			// Language Parsing
			String language = dataJson.optString("lang");
			if (Util.isValid(language))
			{
				detailsMap.put("language", language);
			}
			// The whole provider document is kept alongside the parsed fields, including the
			// fs_credentials entry added by getResponseFromProvider.
			detailsMap.put("fs_data", responseDoc);
			return detailsMap;
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Errors while fetching data for Twitter. Response:" + responseDoc);
		}
		return null;
	}

	/**
	 * Exchanges the OAuth verifier of the Twitter callback for an access token,
	 * then fetches the user details from Twitter with it.
	 * 
	 * @return the user details as JSON with the access token added as fs_credentials, or null on failure
	 */
	@Override
	public String getResponseFromProvider(String accessTokenUrl, String requestParams, HttpServletRequest request, HttpServletResponse response, JSONObject fsDetails)
	{
		String accessTokenString = null;
		try
		{
			String oauthTokenSecret = null;
			String serviceName = null;
			if (fsDetails != null)
			{
				if (fsDetails.has("oauth_sec"))
				{
					oauthTokenSecret = fsDetails.getString("oauth_sec");
					try
					{
						// If decryption throws, the error is logged and the value read from
						// fsDetails is left in place for the check below.
						oauthTokenSecret = CryptoUtil.EARDecrypt("ZGOAUTHTSE", oauthTokenSecret, false);
					}
					catch (Exception e)
					{
						LOGGER.log(Level.SEVERE, "Error while getting access token secret for twitter :: {0}", oauthTokenSecret);
					}
				}
				// optString gives "" when servicename is absent, and that value is passed on to
				// the prebase and signature helpers.
				serviceName = fsDetails.optString("servicename");
			}

			// Check if the access token secret is valid or not
			if (IAMUtil.isValid(oauthTokenSecret) == false)
			{
				// Without a request-token secret the access-token request cannot be signed, so the
				// flow stops here.
				return null;
			}

			String prebase = FSConsumerUtil.buildPrebase(request, AccountsInternalConst.OAuth1ProviderConstants.TWITTER, serviceName);
			// The verifier Twitter sent to the callback is appended to the base parameters before
			// signing, so the signature covers it.
			prebase += "&oauth_verifier=" + request.getParameter("oauth_verifier");
			// Sign the base string
			String signature = FSConsumerUtil.getSignature(prebase, AccountsInternalConst.OAuth1ProviderConstants.TWITTER, "access_token", oauthTokenSecret, serviceName);

			Map<String, String> headers = new HashMap<String, String>();
			// All parameters travel in the query string and the POST body is the empty string,
			// hence a zero Content-length.
			headers.put("Content-length", "0");
			// Get the String response from Twitter
			accessTokenString = CSUtil.connectAndPost(AccountsInternalConst.OAuth1ProviderConstants.TWITTER.getAccessTokenUrl() + "?" + prebase + "&oauth_signature=" + Util.encode(signature), "", headers);

			String oauth_token = "";
			String oauth_token_secret = "";

			if (Util.isValid(accessTokenString))
			{
				// The access-token reply is form-encoded, e.g.
				// "oauth_token=abc&oauth_token_secret=xyz&user_id=1" yields oauth_token "abc" and
				// oauth_token_secret "xyz", and other keys are ignored.
				String[] responseParams = accessTokenString.split("&");
				for (String param : responseParams)
				{
					String[] eachParamArray = param.split("=");
					if ("oauth_token".equalsIgnoreCase(eachParamArray[0]))
					{
						oauth_token = eachParamArray[1];
					}
					else if ("oauth_token_secret".equalsIgnoreCase(eachParamArray[0]))
					{
						oauth_token_secret = eachParamArray[1];
					}
				}
			}

			if (!Util.isValid(oauth_token) || !Util.isValid(oauth_token_secret))
			{
				// The logged value is true when the token is missing and false when only the
				// secret is missing.
				LOGGER.log(Level.SEVERE, "Error while getting access token for twitter :: {0}", !Util.isValid(oauth_token));
				return null;
			}

			// The new access token is placed on the request before buildPrebase is called again
			// with that same request; the first call ran before this attribute was set.
			request.setAttribute("oauth_token", oauth_token);
			// include_email=true is part of both the signed base string and the query, so the
			// fetched profile can carry the email that getDataMap reads.
			String prebase1 = "include_email=true&" + FSConsumerUtil.buildPrebase(request, AccountsInternalConst.OAuth1ProviderConstants.TWITTER, serviceName);
			// This signature uses the new access-token secret, not the request-token secret used
			// for the first call.
			String signature1 = FSConsumerUtil.getSignature(prebase1, AccountsInternalConst.OAuth1ProviderConstants.TWITTER, "fetch_data", oauth_token_secret, serviceName);

			// Get responseDoc from twitter
			String responseDoc = CSUtil.connectAndGet(AccountsInternalConst.OAuth1ProviderConstants.TWITTER.getDataUrl() + "?" + prebase1 + "&oauth_signature=" + Util.encode(signature1));

			JSONObject dataJson = ((JSONObject) Util.convertToJson(responseDoc));
			if (dataJson == null)
			{
				return null;
			}

			//Just append the access token in the response (will be used to generate user message)
			dataJson.put("fs_credentials", oauth_token);
			return dataJson.toString();
		}
		catch (Exception e)
		{
			String errorMsg = "Exception while processing access token response from Twitter";
			LOGGER.log(Level.SEVERE, errorMsg, e);
		}

		return null;
	}
}

/*
 * Serves JSON security-score data for a user and sends score-card emails, all through static
 * helpers that share no state. doGet reads the login ID from the email_id header and returns
 * per-user data or a failed status. doPost picks one of six handlers by exact request URI; any
 * other URI gets an empty body. getOneAuthScoreData builds the score from a series of REST reads
 * that all carry the slave-fetch header, and adds org-wide counts from getOrgStats, which relies
 * on the sets built by getOneAuthStats. When a user is not found locally, sendMail and
 * getAdminAppScoreCard forward to the user's geo data centre, whose interdc mail endpoint and
 * doGet answer the forwarded call.
 */
package com.zoho.accounts.servlet;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgStats;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.PhoneUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.util.RESTConstants;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Holds no per-request fields, only the static logger, so every handler works from its request
 * arguments alone.
 */
public class OneAuthScoreCard extends HttpServlet{
	
	private static final long serialVersionUID = -6834893432878439219L;
	/**
	 * Handlers log failures here and turn them into a {"status":"failed"} body rather than letting
	 * them reach the container.
	 */
	static final Logger LOGGER = Logger.getLogger(OneAuthScoreCard.class.getName());
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
		// The login ID comes from a request header, not a parameter; getAdminAppScoreCard sets
		// exactly this header when it forwards a request to another data centre.
		String loginID = req.getHeader("email_id");
		JSONObject responseObj = null;
		try {
			// A null user, like any exception, falls through to the failed response below.
			User loggedInUser = DataHandler.getInstance().getUser(loginID, req);
			if(loggedInUser != null) {
				resp.setContentType("application/json");
				responseObj = getOneAuthScoreData(loggedInUser, false);
				resp.getWriter().write(responseObj.toString());
				// Returning here skips the failure body, so a found user gets exactly one JSON
				// object written.
				return;
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while processing CrossDC ScoreCard : ", e);
		}

		// Reached when no user was resolved or the lookup, scoring or write threw.
		responseObj = new JSONObject();
		responseObj.put("status", "failed");
		try {
			resp.getWriter().write(responseObj.toString());
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, " @@@Exception ", e);
		}
	}
		
	/**
	 * Answers mail requests forwarded by sendMail from another data centre. It looks the user up
	 * directly by email and never forwards again, so a forwarded request goes at most one hop.
	 */
	private static JSONObject interDCSendMail(HttpServletRequest req){
		JSONObject mailResponseObj = new JSONObject();
		String emailId = req.getParameter("email_id");
		String mailRespStr = req.getParameter("resp_json");
		try {
			// All three checks must pass: a missing parameter or a resp_json that is not valid
			// JSON gives status failed without any lookup.
			if (IAMUtil.isValid(emailId) && IAMUtil.isValid(mailRespStr) && Util.isValidJSON(mailRespStr)) {
				User user = IAMProxy._getIAMInstance().getUserAPI().getUser(emailId);
				if(user != null) {
					JSONObject mailRespObj = new JSONObject(mailRespStr);
					// The boolean returned by scoreCardMail is not read, so success here means
					// only that the call returned without throwing.
					OneAuthScoreCard.scoreCardMail(user, mailRespObj);
					mailResponseObj.put("status","success");
					return mailResponseObj;
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while sending mail : " +emailId, e);
		}
		mailResponseObj.put("status","failed");
		return mailResponseObj;
	}
	
	/**
	 * Tries the local user first, then forwards the same two parameters to the user's geo data
	 * centre; either path reports success or failed in the same shape.
	 */
	private static JSONObject sendMail(HttpServletRequest req){
		JSONObject mailResponseObj = new JSONObject();
		String emailId = req.getParameter("email_id");
		String mailRespStr = req.getParameter("resp_json");
		try {
			if (IAMUtil.isValid(emailId) && IAMUtil.isValid(mailRespStr) && Util.isValidJSON(mailRespStr)) {
				DataHandler dataHandler=DataHandler.getInstance();
				User loggedInUser = dataHandler.getUser(emailId, req);
				if(loggedInUser != null) {
					JSONObject mailRespObj = new JSONObject(mailRespStr);
					scoreCardMail(loggedInUser, mailRespObj);
					mailResponseObj.put("status","success");
					return mailResponseObj;
				}
				// Reached only when no local user was found; a null location ends in the failed
				// status.
				SystemResourceProto.DCLocation location = dataHandler.getGeoDCLocation(emailId);
				if(location !=null){
					// The target path is the interdc mail route, which doPost on the remote server
					// sends to interDCSendMail.
					String url = new StringBuilder(DCLUtil.getServerUrl(location)).append("/oneauth/scorecard/interdc/zoholicsmail").toString();
					Map<String, String> headers = new HashMap<>();
					// The remote call is authorised with a system signature for this data centre,
					// and the caller's user agent is passed on.
					headers.put("Authorization", "SystemAuth "+ SecurityUtil.getDCSignature());
					headers.put("Z-UserAgent", IAMUtil.getUserAgent(req));
					// Both values are URL-encoded into a form body, so characters such as & or =
					// inside the JSON cannot split the parameters.
					String interDCRespStr = CSUtil.connectAndPost(url, "email_id="+URLEncoder.encode(emailId)+"&resp_json="+URLEncoder.encode(mailRespStr), headers);
					if(IAMUtil.isValid(interDCRespStr) && Util.isValidJSON(interDCRespStr)) {
						JSONObject interDCRespObj = new JSONObject(interDCRespStr);
						// Only a remote status of "success", in any letter case, counts; an empty,
						// non-JSON or failed reply leaves this call failed.
						if("success".equalsIgnoreCase(interDCRespObj.optString("status"))) {
							mailResponseObj.put("status","success");
							return mailResponseObj;
						}
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while sending mail : " +emailId, e);
		}
		mailResponseObj.put("status","failed");
		return mailResponseObj;
	}

	/**
	 * Mails the user bound to the current authenticated request, so no email_id parameter is read;
	 * only resp_json is needed.
	 */
	private static JSONObject sendMailFromOneAuthApp(HttpServletRequest req){
		JSONObject mailResponseObj = new JSONObject();
		String mailRespStr = req.getParameter("resp_json");
		try {
			if(IAMUtil.isValid(mailRespStr) && Util.isValidJSON(mailRespStr)){
				User currentUser = IAMUtil.getCurrentUser(); 
				if(currentUser != null) {
					JSONObject mailRespObj = new JSONObject(mailRespStr);
					OneAuthScoreCard.scoreCardMail(currentUser, mailRespObj);
					mailResponseObj.put("status","success");
					return mailResponseObj;
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while sending mail : ", e);
		}
		mailResponseObj.put("status","failed");
		return mailResponseObj;
	}
	
	/**
	 * Per-user score lookup by email with the org flag off; an unknown email or an exception gives
	 * status failed.
	 */
	private static JSONObject getOneAuthInAppUserDetails(String emailId) {
		try {
			User user = Util.USERAPI.getUser(emailId);
			if(user != null) {
				return getOneAuthScoreData(user, false);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "@@@ Exception while fetching OneAuth InApp User ScoreCard", e);
		}
		JSONObject errorResponseObj = new JSONObject();
		errorResponseObj.put("status", "failed");
		return errorResponseObj;
	}
	
	/**
	 * Same lookup with the org flag on; org_stats is still added only when getOneAuthScoreData's
	 * admin and user-count conditions hold.
	 */
	private static JSONObject getOneAuthInAppOrgDetails(String emailId) {
		try {
			User user = Util.USERAPI.getUser(emailId);
			if(user != null) {
				return getOneAuthScoreData(user, true);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while sending mail : " +emailId, e);
		}
		JSONObject errorResponseObj = new JSONObject();
		errorResponseObj.put("status", "failed");
		return errorResponseObj;
	}

	/**
	 * Returns a JSON string rather than writing it, so doPost does the writing for every branch.
	 */
	private static String getAdminAppScoreCard(HttpServletRequest req) {
		User currentUser = IAMUtil.getCurrentUser();
		// Three gates must all hold: the request uses an OAuth token, a current user exists, and
		// that user's zuid is in the configured allow list. Otherwise the IAMSecurityException
		// below is thrown, and doPost's catch logs it and writes nothing.
		if(IAMUtil.TokenType.OAUTHTOKEN == IAMUtil.getCurrentTokenType() && currentUser != null && AccountsConfiguration.ONEAUTH_SCORECARD_ALLOWED_ZUIDS.checkCommaSpearatedList(currentUser.getZuid(), false)) {
			String loginID = req.getHeader("email_id");
			try {
				DataHandler dataHandler = DataHandler.getInstance();
				User loggedInUser = dataHandler.getUser(loginID, req);
				if(loggedInUser != null) {
					JSONObject respObj = getOneAuthScoreData(loggedInUser, false);
					return respObj.toString();
				}
				// A missing geo location means the login ID is unknown everywhere, reported as
				// user_exists false with status success, which differs from the failed status used
				// for errors.
				SystemResourceProto.DCLocation location = dataHandler.getGeoDCLocation(loginID);
				if(location ==null){
					JSONObject errorResponse = new JSONObject();
					errorResponse.put("user_exists", false);
					errorResponse.put("status", "success");
					return errorResponse.toString();
				}
				// Forwards to the plain score-card path, which the remote server handles in doGet
				// using the email_id header set below.
				String url = new StringBuilder(DCLUtil.getServerUrl(location)).append("/oneauth/scorecard").toString();
				Map<String, String> headers = new HashMap<>();
				headers.put("Authorization", "SystemAuth "+ SecurityUtil.getDCSignature());
				headers.put("Z-UserAgent", IAMUtil.getUserAgent(req));
				headers.put("email_id", loginID);
				
				// Waits at most 5000 for the remote server; an empty or non-JSON reply falls
				// through to the failed status.
				String interDcRespStr = CSUtil.connectAndGet(url, 5000, headers);
				if(IAMUtil.isValid(interDcRespStr) && Util.isValidJSON(interDcRespStr)) {
					// A valid remote reply is passed through unchanged, so callers see the same
					// fields as a local lookup, with the remote dc_location.
					return interDcRespStr;
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while processing OneAuth ScoreCard : ", e);
			}
			JSONObject errorResponseObj = new JSONObject();
			errorResponseObj.put("status", "failed");
			return errorResponseObj.toString();
		}
		else {
			throw new IAMSecurityException("UNAUTHORISED");
		}
	}
	
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
		String uri = req.getRequestURI();
		// Set before dispatch so every branch, including the empty default, is declared as JSON.
		resp.setContentType("application/json");
		try{
			// Matching is on the full request URI, so a context path or trailing slash would reach
			// the default branch and get an empty body.
			switch (uri) {
			case "/oneauth/scorecard/zoholicsmail":
				resp.getWriter().write(sendMail(req).toString());
				break;
			case "/oneauth/scorecard/interdc/zoholicsmail":
				resp.getWriter().write(interDCSendMail(req).toString());
				break;
			case "/v1/scorecard/user/inappscorecard":
				resp.getWriter().write(getOneAuthInAppUserDetails(req.getParameter("email_id")).toString());
				break;
			case "/v1/scorecard/org/inappscorecard":
				resp.getWriter().write(getOneAuthInAppOrgDetails(req.getParameter("email_id")).toString());
				break;
			case "/oneauth/scorecard":	
				resp.getWriter().write(getAdminAppScoreCard(req).toString());
				break;
			case "/v1/scorecard/inappscorecard/mail":
				resp.getWriter().write(sendMailFromOneAuthApp(req).toString());
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Catches writer failures and the unauthorised exception from getAdminAppScoreCard; in
			// both cases the body stays empty.
			LOGGER.log(Level.SEVERE, "Exception while sending mail : ", e);
		}
	}
		
	/**
	 * Builds the score object from independent REST reads. The identity fields are set before the
	 * try, but any exception later replaces the whole object with only status failed, so callers
	 * never see partial data.
	 */
	private static JSONObject getOneAuthScoreData(User user, boolean isOrgScoreNeeded){
		JSONObject respObj = new JSONObject();
		respObj.put("status","success");
		respObj.put("user_exists", true);
		respObj.put("zuid", user.getZuid());
		respObj.put("first_name", user.getFirstName(true));
		respObj.put("last_name", user.getLastName(true));
		respObj.put("dc_location",DCLUtil.getLocation());
		try {
			UserPreference preference = user.getUserPreference();
			// A null preference gives false, false and -1, so these three keys are always present.
			respObj.put("is_tfa_enabled",  (preference != null) ? preference.isTFAEnabled() : false);
			respObj.put("is_oneauth_preferred", (preference != null) ? preference.isUsingApp() : false);
			respObj.put("tfa_preference", (preference != null) ? preference.getTFAPrefOption() : -1);
			
			boolean isOneAuthExist = false;
			boolean isOneAuthMFA = false;
			boolean hasBioMetric = false;
			int deviceCount = 0 ;
			int oneAuthDeviceCount = 0;
			
			AccountsProto.Account.User.UserDevice[] devices = RestProtoUtil.GETS(Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true"));
			// Any device at all sets is_oneauth_exist; deviceCount counts every device, while only
			// those in MFA mode raise oneAuthDeviceCount and isOneAuthMFA.
			if(devices != null && devices.length > 0) {
				isOneAuthExist = true;
				for (AccountsProto.Account.User.UserDevice device : devices) {
					deviceCount++;
					if(device.getMode() == AccountsInternalConst.DeviceAuthMode.mfa.getIntValue()) {
						isOneAuthMFA = true;
						oneAuthDeviceCount++;
					}
					// Biometric status and app version come from the primary device; with no
					// primary device oneauth_version is left out and has_biometric stays false,
					// and with several the last one read wins.
					if(device.getIsPrimary()) {
						hasBioMetric = AccountsInternalConst.BioType.isBio(device.getBioType());
						respObj.put("oneauth_version", device.getAppVersion());
					}
				}
			}
			respObj.put("onauth_device_count",deviceCount);
			respObj.put("onauthmfa_device_count",oneAuthDeviceCount);
			respObj.put("is_oneauth_exist", isOneAuthExist);
			respObj.put("is_oneauth_mfa", isOneAuthMFA);
			respObj.put("has_biometric", hasBioMetric);
			
			boolean isPasswordLess = false;
			boolean hasPassPhrase = false;
			boolean hasTPsecretSync = false;
			boolean hasRestrictSignin = false;
			
			// The sign-in preference is read only when an MFA-mode device exists; otherwise it is
			// null and has_passwordless is false.
			AccountsProto.Account.User.SigninPreference signinPreference = isOneAuthMFA ? RestProtoUtil.GET(Accounts.getSigninPreferenceURI(user.getZaid(), user.getZuid()).addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true")) : null;
			// Passwordless means the default sign-in preference equals the device option's int
			// value.
			isPasswordLess = signinPreference != null && AccountsInternalConst.SigninPreference.device.getIntValue() == signinPreference.getDefaultPreference();
			
			 AccountsProto.Account.User.OneAuthPreference oneAuthPref = RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid()).addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true"));
				// With no preference record, the passphrase, sync and restrict flags stay false
				// and tpsecretkeys_count is left out of the response.
				if(oneAuthPref != null) {
					hasPassPhrase = IAMUtil.isValid(oneAuthPref.getPassPhrase());
					hasTPsecretSync = oneAuthPref.getTpSecretSync();
					hasRestrictSignin = oneAuthPref.getRestrictSignin();
					AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys[] userTPSecret = RestProtoUtil.GETS(Accounts.getUserThirdPartySecretKeysURI(user.getZaid(), user.getZuid(),"_@DOUBLE_SLASH@").addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true"));
					// Gives the array length, or 0 for a null or empty result.
					int tpSecretKeysCount = (userTPSecret != null && userTPSecret.length > 0) ? userTPSecret.length : 0;
					respObj.put("tpsecretkeys_count", tpSecretKeysCount);
				}
				AccountsProto.Account.User.RecoveryCode recoveryCode = RestProtoUtil.GET(Accounts.getRecoveryCodeURI(user.getZaid(), user.getZuid()).addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true"));
				// -1 marks a user with no recovery code, as it does for last_password_changed_time
				// below.
				long recoveryCodeCreated = (recoveryCode != null) ? recoveryCode.getCreatedTime() : -1;
				respObj.put("has_passwordless", isPasswordLess);
				respObj.put("has_passphrase", hasPassPhrase);
				respObj.put("has_tpsync", hasTPsecretSync);
				respObj.put("backupcode_time", recoveryCodeCreated);	
				respObj.put("has_restrict_signin", hasRestrictSignin);
				
				ArrayList<UserEmail> emailArrayList = user.getUnConfirmedEmailIds();
				boolean hasUnConfirmedEmail = emailArrayList != null && emailArrayList.size() > 0;
				respObj.put("has_unconfirmed_email", hasUnConfirmedEmail);
				
				AccountsProto.Account.User.UserMobile[] unVerfiedNumbers =  PhoneUtil.getUserUnVerifiedNumber(user);
				boolean hasUnConfirmedMobiles  = unVerfiedNumbers != null && unVerfiedNumbers.length > 0;
				respObj.put("has_unconfirmed_mobilenum", hasUnConfirmedMobiles);
				AccountsProto.Account.User.Password password =RestProtoUtil.GET(Accounts.getPasswordURI(user.getZaid(), user.getZuid()).addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true"));
				long passwordChangedTime = -1;
				if (password != null) {
					passwordChangedTime = password.getModifiedTime();
				}
				respObj.put("last_password_changed_time", passwordChangedTime);	
				
				// For each access grant, the client is fetched by its client zid; only client
				// types accepted by isExternalClinetType are counted. Every refresh token of such
				// a client for this user adds one to the total, and counts as unused when it has
				// no usage record or its last activity is before the cutoff.
				int unUsedRefreshTokenCount = 0;
				int totalRefreshTokenCount = 0;
				AccountsProto.Account.User.OAuthAccessGrant[] accessGrants = RestProtoUtil.GETS(Accounts.getOAuthAccessGrantURI(user.getZaid(), user.getZuid()).addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true"));
				if(accessGrants != null && accessGrants.length > 0) {
					for (AccountsProto.Account.User.OAuthAccessGrant accessGrant : accessGrants) {
						OAuthResourceProto.OAuthAppGroup.OAuthClient oauthClient = RestProtoUtil.GET(OAuthResource.getOAuthClientURI(OAuth2Util.getOAuthGroupForClientID(accessGrant.getClientZid()))
								.addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true")
								.getQueryString()
								.setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.CLIENT_ZID, accessGrant.getClientZid()))
								.build());
						if(oauthClient != null && isExternalClinetType(oauthClient.getClientType())){
							OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[] refreshTokens = RestProtoUtil.GETS(OAuthResource.getOAuthRefreshTokenURI(OAuth2Util.getOAuthGroupForClientID(accessGrant.getClientZid()), oauthClient.getClientId())
									.addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true").getQueryString()
									.setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, user.getZuid()))
									.build());
							if(refreshTokens!=null && refreshTokens.length>0){
								for (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken refreshToken : refreshTokens) {
									totalRefreshTokenCount++;
									// Usage info is keyed by the app group id and the token's auto
									// id joined by a dot.
									String tokenAID = refreshToken.getParent().getOauthAppGroupId()+"."+refreshToken.getOauthRefreshTokenAutoId();
									OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo usage = RestProtoUtil.GET(OAuthResource.getOAuthTokenUsageInfoURI(accessGrant.getClientZid(), tokenAID)
											.addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true"));
									if(usage!=null){
										Calendar monthsAgo = Calendar.getInstance();
										// The configured value is a number of months, default 1:
										// if now is 15 March the cutoff is 15 February, so a token
										// last active on 10 February counts as unused and one
										// active on 20 February does not.
										int daysToConsider = (int) AccountsConfiguration.getConfigurationTyped("iamss.rt.lastactivity.month", 1);
										monthsAgo.add(Calendar.MONTH, -daysToConsider);
										if(usage.getLastActivityTimestamp()< monthsAgo.getTimeInMillis()){
											unUsedRefreshTokenCount++;
										}
									}
									else {
										unUsedRefreshTokenCount++;
									}
								}
							}
						}
					}
				}
				respObj.put("unused_refresh_token",unUsedRefreshTokenCount);
				respObj.put("total_refresh_token", totalRefreshTokenCount);
				
				AccountsProto.Account.User.GeoLocation[] geoLocation = RestProtoUtil.GETS(Accounts.getGeoLocationURI(user.getZaid(), user.getZuid()).addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true"));
				// Only presence matters: any geo-location entry sets the flag to true.
				if(geoLocation != null && geoLocation.length > 0 ) {
					respObj.put("has_geolocation_enabled",true);
				}
				else {
					respObj.put("has_geolocation_enabled",false);
				}
				
				AccountsProto.Account.User.UserAuthorizedIp[] ipRestriction = RestProtoUtil.GETS(Accounts.getUserAuthorizedIpURI(user.getZaid(), user.getZuid()).addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true"));
				// Likewise, any authorised-IP entry sets the restriction flag to true.
				if(ipRestriction != null && ipRestriction.length > 0 ) {
					respObj.put("has_ipRestriction_enabled",true);
				}
				else{
					respObj.put("has_ipRestriction_enabled",false);
				}
				long orgUserCount =  Util.ORGAPI.getOrgUsersCount(user.getZaid());
				respObj.put("org_user_count", orgUserCount);
				// Either admin role counts as admin in the response.
				respObj.put("is_org_admin",user.isOrgAdmin() || user.isOrgSuperAdmin());
				// Org stats need the flag, an admin role and more than one org user: an admin in a
				// one-user org gets is_org_admin true but no org_stats.
				if(isOrgScoreNeeded && (user.isOrgAdmin() || user.isOrgSuperAdmin()) && orgUserCount != -1  && orgUserCount > 1){
					// getOrgStats adds to and returns the same object; an exception it throws
					// reaches the catch below and discards the whole score.
					respObj = getOrgStats(user, respObj, orgUserCount);
				}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while fetching ScoreCard for User : ", e);
			respObj = new JSONObject();
			respObj.put("status","failed");
		}
		return respObj;
	}
	
	/**
	 * Maps the stored int to its client-type enum and accepts exactly eight types; any other
	 * value, including one that maps to no listed type, gives false and the client's tokens are
	 * skipped.
	 */
	public static boolean isExternalClinetType(int clientType){
		AccountsInternalConst.OAuthConstants.OAuthClientType cli = AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(clientType);
		return cli == AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNA_USER ||
				cli == AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNA_MOBILE ||
				cli == AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNAL_CLIENTOAUTH ||
				cli == AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNAL_INTERNAL_PURPOSE_CLIENT ||
				cli == AccountsInternalConst.OAuthConstants.OAuthClientType.DEVICE ||
				cli == AccountsInternalConst.OAuthConstants.OAuthClientType.SELF_CLIENT ||
				cli == AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP ||
				cli == AccountsInternalConst.OAuthConstants.OAuthClientType.MOBILE_APP;
	}
	
	/**
	 * Combines the per-user sets from getOneAuthStats with the account's audit stats and extra
	 * REST queries into an org_stats object, and marks respObj with org_admin. It throws instead
	 * of catching, so the caller's catch decides the failure response.
	 */
	public static JSONObject getOrgStats(User user, JSONObject respObj, long orgUserCount) throws Exception {
		Map<String, Set<String>> oneAuthStats = getOneAuthStats(user.getZaid());
		OrgStats os = Util.auditAPI.getOrgStats(user.getZaid());
		Set<String> pwdLessUsers = oneAuthStats.get("pwdlessusers");
		Set<String> oneauthUsers = oneAuthStats.get("oneauthexist");
		Set<String> unconfirmedEmailUsers = oneAuthStats.get("userswithunconfirmedemail");
		Set<String> unconfirmedMobileUsers = oneAuthStats.get("userswithunconfirmedmobile");
		long passPhraseUserCount=0,tpSyncUserCount=0,restrictSignInUserCount=0,recoveryCodeCount=0,oldPasswordCount=0;
		// Preferences are read in one query limited to zuids that have at least one device; with
		// none, the three preference counts stay 0.
		if (oneauthUsers != null && oneauthUsers.size() > 0) {
			Criteria criteria = new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, oneauthUsers);
			AccountsProto.Account.User.OneAuthPreference[] oneAuthPreferences = RestProtoUtil.getAllMessages(Accounts.getOneAuthPreferenceURI(user.getZaid(), "_@DOUBLE_SLASH@").addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true").getQueryString().setCriteria(criteria).build());
			if(oneAuthPreferences != null && oneAuthPreferences.length > 0){
				for (AccountsProto.Account.User.OneAuthPreference oneAuthPre : oneAuthPreferences) {
					if(IAMUtil.isValid(oneAuthPre.getPassPhrase())){
						passPhraseUserCount++;
					}
					if(oneAuthPre.getTpSecretSync()){
						tpSyncUserCount++;
					}
					if(oneAuthPre.getRestrictSignin()){
						restrictSignInUserCount++;
					}
				}
			}
		}
		//RecoveryCode fetch:- timeBefore 90 days by default
		long timeBeforeNdays = System.currentTimeMillis() - ((long) AccountsConfiguration.getConfigurationTyped("oneauthscorecard.recoverycode.time", 90l) * 24 * 60 * 60 * 1000);
		Criteria c1 = new Criteria(Accounts.RESOURCE.RECOVERYCODE.CREATED_TIME, Criteria.Comparator.LESS_EQUALS, timeBeforeNdays);
		// Collecting zuids in a set means a user with several old recovery codes is counted once.
		Set<String> zuids = new HashSet<>();
		AccountsProto.Account.User.RecoveryCode[] recoveryCodes = RestProtoUtil.getAllMessages(Accounts.getRecoveryCodeURI(user.getZaid(),"_@DOUBLE_SLASH@").addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(),"true").getQueryString().setCriteria(c1).build());
		if(recoveryCodes != null && recoveryCodes.length > 0) {
			for (AccountsProto.Account.User.RecoveryCode rc : recoveryCodes) {
				if(rc != null) {
					zuids.add(rc.getParent().getZuid());
				}
			}
		}
		recoveryCodeCount=zuids.size();
		
		// Password old fetch timeBefore 365 days
		long timeBeforeNdayspassword = System.currentTimeMillis() - ((int) AccountsConfiguration.getConfigurationTyped("oneauthscorecard.passwordold.time", 365) * 24L * 60 * 60 * 1000);
		// Users in the passwordless set are excluded, and only passwords modified at or before the
		// cutoff are counted.
		Criteria c2 = new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.NOT_IN, pwdLessUsers);
		Criteria c3 = c2.and(new Criteria(Accounts.RESOURCE.PASSWORD.MODIFIED_TIME, Criteria.Comparator.LESS_EQUALS, timeBeforeNdayspassword));
		AccountsProto.Account.User.Password[] pswds = RestProtoUtil.GETS(Accounts.getPasswordURI(user.getZaid(),"_@DOUBLE_SLASH@").addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(),"true").getQueryString().setCriteria(c3).build());
		if(pswds != null && pswds.length > 0) {
			for (AccountsProto.Account.User.Password pwd : pswds) {
				if(pwd != null) {
					oldPasswordCount++;
				}
			}
		}	
		respObj.put("org_admin", true);
		Org org = Util.ORGAPI.getOrg(user.getZOID());
		
		// Starts from the audit stats data, then adds or replaces the keys below.
		JSONObject orgObj = new JSONObject(os.data);
		// These size() calls rely on getOneAuthStats always putting all nine keys, even after an
		// error, so get never returns null here.
		orgObj.put("tfaenabled_users_count", oneAuthStats.get("tfaenabedusers").size());
		orgObj.put("oneauthexist_users_count", oneAuthStats.get("oneauthexist").size());
		orgObj.put("oneauthpreferred_users_count", oneAuthStats.get("isoneauthpreferred").size());
		orgObj.put("oneauthmfa_users_count", oneAuthStats.get("oneauthmfa").size());
		orgObj.put("biometric_users_count", oneAuthStats.get("hasbiometric").size());
		orgObj.put("passwordless_users", pwdLessUsers.size());
		orgObj.put("unconfirmed_email", unconfirmedEmailUsers.size());
		orgObj.put("unconfirmed_mobile", unconfirmedMobileUsers.size());
		orgObj.put("passphrase_added_user_count", passPhraseUserCount);
		orgObj.put("tpsync_count", tpSyncUserCount);
		orgObj.put("restrict_signin_count", restrictSignInUserCount);
		orgObj.put("recovercode_count", recoveryCodeCount);
		orgObj.put("old_password", oldPasswordCount);
		orgObj.put("user_count", orgUserCount);
		orgObj.put("super_admin_count", oneAuthStats.get("orgsuperadmins").size());
		// With org.json, putting a null value removes the key, so a missing org simply leaves
		// org_name and org_displayname out.
		orgObj.put("org_name", org != null ?org.getOrgName() : null);
		orgObj.put("org_displayname",org != null ?org.getDisplayName() : null);
		respObj.put("org_stats", orgObj);
		return respObj;
	}
	
		/**
		 * Pages through every user in the account, asking for the sign-in preference, preference,
		 * email and mobile sub-resources with each page so those need no extra calls; devices
		 * still cost one REST call per user. Each result is a set of zuids, so a user is counted
		 * at most once per category.
		 */
		public static Map<String, Set<String>> getOneAuthStats(String zaid){
		Set<String> tfaEnabedUsers = new HashSet<>();
		Set<String> oneAuthExist = new HashSet<>();  
		Set<String> isOneAuthPreferred = new HashSet<>();
		Set<String> oneAuthMFA = new HashSet<>(); 
		Set<String> hasBioMetric = new HashSet<>();
		Set<String> pwdLessUsers = new HashSet<>();
		Set<String> unconfirmedEmailUsers = new HashSet<>();
		Set<String> unconfirmedMobileUsers = new HashSet<>();
		Set<String> superAdmins = new HashSet<>();
		
		List<String> list  = new ArrayList<>();
		list.add(Accounts.RESOURCE.SIGNINPREFERENCE.table());
		list.add(Accounts.RESOURCE.PREFERENCE.table());
		list.add(Accounts.RESOURCE.USEREMAIL.table());
		list.add(Accounts.RESOURCE.USERMOBILE.table());
		
		Accounts.UserURI userURI = Accounts.getUserURI(zaid);
		userURI.setSubResources(list).addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true");
		try {
			if(userURI != null){
				while (userURI.hasNext()) {
					AccountsProto.Account.User[] users = userURI.next();
					if(users != null && users.length > 0){
						for (AccountsProto.Account.User user : users) {
							if(user != null){
								// Users with role value 1 or 2 go into the set reported as
								// super_admin_count.
								if(user.getUserRole() == 2 || user.getUserRole() == 1) {
									superAdmins.add(user.getZuid());
								}

								AccountsProto.Account.User.Preference pref=user.getPreference();

								// Only TFA status values 1 or 3 count as enabled; the
								// preferred-app set is a subset of these users, chosen by their
								// TFA preference option.
								if(pref != null && (pref.getUserTfaStatus() == 1 || pref.getUserTfaStatus() == 3)){
									tfaEnabedUsers.add(user.getZuid());
									if(AccountsConstants.MFAPreference.isOneAuthAppMode(pref.getTfaPrefOption()) || AccountsConstants.MFAPreference.isMyzohoAppMode(pref.getTfaPrefOption())){
										isOneAuthPreferred.add(user.getZuid());
									}
								}
								
								AccountsProto.Account.User.UserDevice[] devices = RestProtoUtil.GETS(Accounts.getUserDeviceURI(user.getParent().getZaid(), user.getZuid()).addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true"));
								if(devices != null && devices.length > 0) {
									// Adding inside the loop is harmless because the set ignores
									// repeats; one device is enough to mark the user.
									for (AccountsProto.Account.User.UserDevice device : devices) {
										oneAuthExist.add(user.getZuid());
										if(device.getMode() == AccountsInternalConst.DeviceAuthMode.mfa.getIntValue()) {
											oneAuthMFA.add(user.getZuid());

											}

										if(AccountsInternalConst.BioType.isBio(device.getBioType())) {
											hasBioMetric.add(user.getZuid());
										}
									}
								}
								List<AccountsProto.Account.User.UserEmail> emails = user.getUserEmailList();
								if(emails != null && emails.size() >0){
									for (AccountsProto.Account.User.UserEmail ue : emails) {
										// Converted to the UserEmail type to use its isEmailId and
										// isConfirmed checks; the loop stops at the first
										// unconfirmed address, since one is enough.
										UserEmail useremail = ProtoToZliteUtil.toUserEmail(ue, user.getZuid(), user.getUserStatus());
										if(useremail.isEmailId() && !useremail.isConfirmed()) {
											unconfirmedEmailUsers.add(user.getZuid());
											break;
										}
									}
								}

								List<AccountsProto.Account.User.UserMobile> mobiles = user.getUserMobileList();
								if(mobiles != null && mobiles.size() >0){
									for (AccountsProto.Account.User.UserMobile mob : mobiles) {
										// A mobile counts as unconfirmed only when its mode equals
										// the unverified-signup value; the loop stops at the first
										// match.
										if(mob.getMode() == AccountsInternalConst.UserMobileMode.UNVERIFIED_SIGNUP_NO.getValue()){
											unconfirmedMobileUsers.add(user.getZuid());
											break;
										}
									}
								}

							}
						}
					}
				}
			}
		} catch (Exception e) {
			// An error while paging is logged and the sets filled so far are still returned, so
			// counts can cover only part of the account.
			LOGGER.log(Level.WARNING, "Error in getting details  :: ", e);
		}

		Map<String, Set<String>> outmap = new HashMap<>();
		outmap.put("tfaenabedusers", tfaEnabedUsers);
		outmap.put("oneauthexist", oneAuthExist);
		outmap.put("isoneauthpreferred", isOneAuthPreferred);
		outmap.put("oneauthmfa", oneAuthMFA);
		outmap.put("hasbiometric", hasBioMetric);
		outmap.put("pwdlessusers", pwdLessUsers);
		outmap.put("userswithunconfirmedemail", unconfirmedEmailUsers);
		outmap.put("userswithunconfirmedmobile", unconfirmedMobileUsers);
		outmap.put("orgsuperadmins", superAdmins);
		return outmap;
	} 
	
	/**
	 * Sends the security-score mail only when iamss.send.mail is on, which is the default. It
	 * returns true after send() completes and false when mail is off or any step throws. The
	 * caller's emailData gains the image path, support email and subject keys.
	 */
	private static boolean scoreCardMail(User user, JSONObject emailData) {
		boolean isMailSend = (boolean) AccountsConfiguration.getConfigurationTyped("iamss.send.mail", true);
		if (isMailSend) {
			try {
				// Test settings can replace the support and contact addresses with configured
				// ones; otherwise the user's support and contact emails are used.
				String supportEmail = ((boolean) AccountsConfiguration.getConfigurationTyped("iamss.email.test.support", false))
						? AccountsConfiguration.getConfiguration("iamss.email.test.support.email", "") : Util.getSupportEmailId(user);
				String contactEmail = ((boolean) AccountsConfiguration.getConfigurationTyped("iamss.email.test.contact", false))
						? AccountsConfiguration.getConfiguration("iamss.email.test.contact.email", "") : user.getContactEmail();
				emailData.put("IMG_PATH",com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "v2" + File.separator + "components" + File.separator + "images");
				emailData.put("SUPPORT_EMAIL_ID",supportEmail);
				// A non-empty email_subject from the request wins; otherwise the configured
				// subject, with a built-in default text, is used.
				String subjectStr = IAMUtil.isValid(emailData.optString("email_subject")) ? emailData.optString("email_subject") : (String) AccountsConfiguration.getConfigurationTyped("iamss.email.subject.backup",
						"Security score details for your Zoho account");
				emailData.put("subject", subjectStr);
				SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.SECURITY_SCORE, contactEmail, emailData);
				// The user's language is used when set, else the default language.
				sendMail.setLanguage(IAMUtil.isValid(user.getLanguage()) ? user.getLanguage() : Util.getDefaultLanguage());
				sendMail.send();
				return true;
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "Exception while sending mail for security score", ex);
			}
			return false;

		}
		return false;
	}
	
	
}

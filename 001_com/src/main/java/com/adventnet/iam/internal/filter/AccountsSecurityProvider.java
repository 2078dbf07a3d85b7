/*
 * Supplies the application-specific hooks of the security filter: how requests are keyed for URL
 * and throttle counting, which action rule class is built from the security XML, which CORS
 * origins pass, and which Redis cache configurations back throttling. The filter framework calls
 * these overrides. The key methods read the request's path, parameters, cookies and body, and the
 * thread's current user or ticket, and return null or an empty string where no specific key
 * applies. getCacheConfigurations fills the static rollingConfig that getCaptchaRollingConfig
 * hands out, so that getter yields null until a call succeeds. Flags from AccountsConfiguration
 * and system properties switch several paths on or off.
 */
package com.adventnet.iam.internal.filter;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.DbCacheRollingAccessInfo;
import com.adventnet.iam.security.DefaultSecurityProvider;
import com.adventnet.iam.security.FixedWindowThrottleRule;
import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.ThrottleRule;
import com.adventnet.iam.security.ThrottlesRule;
import com.adventnet.iam.security.ZSecConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.CrossDomainUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.resource.util.RESTUtil;
import com.zoho.security.api.Range;
import com.zoho.security.cache.CacheConfiguration;
import com.zoho.security.util.RangeUtil;
import com.zoho.zat.guava.common.net.HostAndPort;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.w3c.dom.Element;

public class AccountsSecurityProvider extends DefaultSecurityProvider
{
	public static final String TFA_TAG = "_TFA_";
	/**
	 * Holds the ROLLING cache configuration built by getCacheConfigurations; it stays null until
	 * that method succeeds and is replaced on each successful call.
	 */
	private static CacheConfiguration rollingConfig = null;
	
	private static final Logger LOGGER = Logger.getLogger(AccountsSecurityProvider.class.getName());

	@Override
	public String getURLUniqueString(HttpServletRequest request,ActionRule rule)
	{
		String uri = request.getRequestURI();
		String cPath = request.getContextPath();
		String url = uri.substring(cPath.length());
		switch(url)
		{
			case "/tfa/resend":
			case "/p/setup":
			case "/p/resend":
			{
				// With a _iamtt cookie the key becomes URI + "_TFA_" + cookie value, so each
				// cookie holder is counted apart; without the cookie the parent class builds the
				// key.
				String cookieData = IAMUtil.getCookie(request, "_iamtt");
				if(cookieData != null)
				{
					return request.getRequestURI() + TFA_TAG + cookieData;
				}
				return super.getURLUniqueString(request,rule);
			}
			// For this path and the push resend path the key is the URI joined to one request
			// parameter; a missing parameter appends the text "null" through string concatenation.
			case "/apiauthtoken/nb/create":
			{
				return request.getRequestURI() + request.getParameter("EMAIL_ID");
			}
			case "/device/push/resend":
			{
				return request.getRequestURI() + request.getParameter("devicetoken");
				
			}
		}
		return "";
	}

	public Properties getWAFProperties()
	{
		// Stays empty unless one of the conditions holds; if the audit cache cluster lookup throws
		// IAMException, the warning is logged and the empty set is returned.
		Properties prop = new Properties();
		try {
			boolean isROAdminMode = Boolean.getBoolean("app.readonlyadmin.mode");
			// Service-scope throttles are converted to app-server scope when running on-premise,
			// in read-only mode, in read-only-admin mode, or when no audit cache cluster is found.
			if((Util.isOnPremise() || RESTUtil.isReadOnlyMode() || isROAdminMode ) || (Util.cacheAPI.getCacheCluster(MemCacheConstants.AUDIT.getPoolName(), null) == null ))
			{
				prop.put("convert.service.scope.throttles.into.appserver.scope",Boolean.TRUE.toString());
			}
		} 
		catch (IAMException e)
		{
			LOGGER.log(Level.WARNING, "Exception while getting redis cluster data ",e);
		}
		return prop;
	}

	public ActionRule getActionRule(SecurityFilterProperties securityFilterProperties, Element el)
	{
		// Every action rule parsed from the security configuration is an AccountsActionRule, which
		// OAuthFilter relies on when it casts the rule of the current request.
		return new AccountsActionRule(securityFilterProperties, el);
	}
	
	public boolean isTrusted(HttpServletRequest request,String origin,int type) 
	{
		// Only the CORS feature is handled, and every other type gets false. A CORS origin passes
		// if CrossDomainUtil trusts it or its domain fully matches the TRUSTED_CORS_DOMAINS
		// pattern; otherwise a SecurityException is thrown instead of returning false.
		if(ZSecConstants.TRUSTED_FEATURES.CORS.value==type)
		{
			if(!CrossDomainUtil.isTrustedOrigin(request, origin))
			{
				String originDomain = IAMUtil.getDomain(origin);
				if(!AccountsConfiguration.TRUSTED_CORS_DOMAINS.hasValue() || !((Pattern)AccountsConfiguration.TRUSTED_CORS_DOMAINS.getValue()).matcher(originDomain).matches())
				{
					throw new SecurityException("Untrusted Origin is requesting the resource. Origin : " + origin);
				}
			}
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public String getDynamicThrottlesKey(HttpServletRequest request, ActionRule rule, ThrottlesRule throttles, String throttlesName)
	{
		// Keys are chosen by rule path and by the suffix or full name of the throttles block,
		// checked in this order, and the first match wins. Any exception raised while reading the
		// request is logged, and the method then returns null.
		try 
		{
			// Self-user requests whose include parameter mentions LoginHistory share the
			// "_LoginHistory" key while audit.loginhistory.throttle.enable is true, which is its
			// default; other requests on that path fall through.
			if(rule.getPath().endsWith("/self/user/self")&&(Boolean.parseBoolean(AccountsConfiguration.getConfiguration("audit.loginhistory.throttle.enable", "true"))))
			{
				if(request.getParameter("include").contains("LoginHistory"))
				{
					return "_LoginHistory";
				}
			}
			// The body is read as JSON and the sub-object named for this throttle is examined. A
			// body with "code" counts under "CODE" and any other under "RESEND", so verify and
			// resend attempts are throttled separately. An invalid body or a missing sub-object
			// yields "RESEND", and unlisted names test the top-level object.
			if(throttlesName.endsWith("_resend_verify"))
			{
				String jsonStr = AccountsUtil.convertToString(request.getInputStream());
				JSONObject json = IAMUtil.isValid(jsonStr)?new JSONObject(jsonStr):new JSONObject();
				switch(throttlesName) 
				{
					case "mfa_otp_signin_resend_verify":
					{
						json = json.optJSONObject("otpsecauth");
						break;
					}
					case "mfa_setup_resend_verify":
					{
						json = json.optJSONObject("mfamobile");
						break;
					}
					case "profile_add_email_resend_verify":
					{
						json = json.optJSONObject("email");
						break;
					}
					case "profile_add_phoneno_resend_verify":
					{
						json = json.optJSONObject("phone");
						break;
					}
				}
				if(json!=null&&json.has("code"))
				{
				    return "CODE";
				}
				else
				{
					return "RESEND";
				}
			}
			if(throttlesName.endsWith("_tc_resend_verify"))
			{
				String jsonStr = AccountsUtil.convertToString(request.getInputStream());
				JSONObject json = IAMUtil.isValid(jsonStr)?new JSONObject(jsonStr):new JSONObject();
				switch(throttlesName)
                {
                    case "add_login_mobile_tc_resend_verify":
                    {
                        json = json.optJSONObject("enforcedloginmobile");
                        break;
                    }
                    case "block_unconfirmed_user_tc_resend_verify":
                    {
                        json = json.optJSONObject("blockunconfirmeduser");
                        break;
                    }
                    case "enforced_mfa_mobile_tc_resend_verify":
                    {
                        json = json.optJSONObject("enforcedmfamobile");
                        break;
                    }
                    case "add_recovery_pre_announcement_resend_verify":
                    {
                    	json = json.optJSONObject("addmobilerecovery");
                    	break;
                    }
                }
				String cookie = IAMUtil.getCookie(request, "_iamtt");
				cookie = IAMUtil.isValid(cookie)?cookie.substring(0, cookie.length()/2):"";
				if(json!=null&&json.has("code"))
				{
                    return "CODE"+cookie;
                }
				else
				{
					return "RESEND"+cookie;
				}
			}
			if(throttlesName.endsWith("_z_digest"))
			{
				return request.getParameter("digest");
			}
			// The temp_token parameter is preferred, else the _iamtmt cookie; the key is the URI
			// plus the first half of that value, e.g. a 40-character token adds its first 20
			// characters, or the URI alone when neither is present.
			if(throttlesName.endsWith("_ssokit_token"))
			{
				String tempToken=request.getParameter("temp_token");
			    tempToken =IAMUtil.isValid(tempToken)?tempToken:IAMUtil.getCookie(request, "_iamtmt");
				return request.getRequestURI()+(IAMUtil.isValid(tempToken)?tempToken.substring(0, tempToken.length()/2):"");
			}
			// Same URI-plus-first-half scheme, applied to the Z-Authorization header.
			if(throttlesName.endsWith("_z_header"))
			{
				String headervalue=request.getHeader("Z-Authorization");
				return request.getRequestURI()+(IAMUtil.isValid(headervalue)?headervalue.substring(0, headervalue.length()/2):"");
				
			}
			if(throttlesName.endsWith("_temp_token"))
			{
				String cookie = IAMUtil.getCookie(request, "_iamtt");
				return request.getRequestURI()+(IAMUtil.isValid(cookie)?cookie.substring(0, cookie.length()/2):"");
			}
			// Signed-in users are keyed by ZUID alone, so their count spans all URIs; anonymous
			// requests use the URI plus the first half of the _iamtt cookie.
			if(throttlesName.endsWith("_auth_zuid_or_temp_cookie"))
			{
				if(IAMUtil.getCurrentUser()!=null) {
					return IAMUtil.getCurrentUser().getZuid();
				}
				else {
					String cookie = IAMUtil.getCookie(request, "_iamtt");
					return request.getRequestURI()+(IAMUtil.isValid(cookie)?cookie.substring(0, cookie.length()/2):"");
				}
			}
			if("linkaccount".equals(throttlesName))
			{
				return request.getParameter("provider");
			}
			// The key is the SHA-512 hex of the current ticket when one is set. Otherwise it is
			// the hash of the mobile app cookie, or else of the temp_token parameter, and it is
			// null when neither is present.
			if("reauth".equals(throttlesName))
			{
				String dynamicThrottleKey = null;
				if (IAMUtil.getCurrentTicket()!=null) 
				{
					return CryptoUtil.sha512Hex(IAMUtil.getCurrentTicket());
				}
				String cookie = IAMUtil.getCookie(request, "_mobile_app_acc_token");
				if(IAMUtil.isValid(cookie)) {
					dynamicThrottleKey = cookie;
				}
				else {				
					dynamicThrottleKey = request.getParameter("temp_token");
				}
				if(dynamicThrottleKey == null) {
					return null;
				}
				return CryptoUtil.sha512Hex(dynamicThrottleKey);
			}
			
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING,"Exception in the request:- ",e);
		}
		return null;
	}
	
	/**
	 * Applies only to paths containing "/oauth/" while oauth.security.throttle.enable is true, and
	 * everything else returns null. On the token endpoint the OATthrottlekey is the refresh token
	 * for refresh_token grants and the client_id for client_credentials grants, with other grants
	 * getting null. On the auth endpoints the zuid key is the signed-in user's ZUID.
	 */
	public String getDynamicThrottlesKey(HttpServletRequest request, ActionRule rule,ThrottlesRule throttles,String keyName,ThrottlesRule.KeyType keyType) {
		if(rule.getPath().contains("/oauth/") && Boolean.parseBoolean(AccountsConfiguration.getConfigurationValue("oauth.security.throttle.enable"))) {
			if(rule.getPath().equals("/oauth/v2/token")) {
				if(keyName.equalsIgnoreCase("OATthrottlekey")) {
					if(request.getParameter("grant_type").equalsIgnoreCase("refresh_token")) {
						return request.getParameter("refresh_token");
					}
					else if(request.getParameter("grant_type").equalsIgnoreCase("client_credentials")) {
						return request.getParameter("client_id");
					}
				}
			}
			else if(rule.getPath().equals("/oauth/v2/auth") || rule.getPath().equals("/oauth/v2/org/auth")) {
				if(keyName.equalsIgnoreCase("zuid") && IAMUtil.getCurrentUser() != null) {
					return IAMUtil.getCurrentUser().getZuid();
				}
			}
		}
		return null;
	}

	public List<ThrottleRule> getDynamicThrottleRuleList(HttpServletRequest request, ActionRule actionRule, ThrottlesRule throttlesRule, String throttlesName) {
		List<ThrottleRule> throttleRuleList = new ArrayList<>();
		// Under the same OAuth condition exactly one fixed-window rule is built; otherwise an
		// empty list is returned.
		if(actionRule.getPath().contains("/oauth/") && Boolean.parseBoolean(AccountsConfiguration.getConfigurationValue("oauth.security.throttle.enable"))) {
			int rpm = (Integer) AccountsConfiguration.OAUTH_CLIENT_DEFAULT_RPM.getValue();
			try {
				// A per-client RPM looked up by the lower-cased client_id replaces the configured
				// default; an IAMException from that lookup keeps the default.
				rpm = Util.oAuthInternalAPI.getRPMClientConfig(request.getParameter("client_id").toLowerCase());
			}
			catch(IAMException e) {
				LOGGER.log(Level.WARNING, "Exception while getting oauth throttle ",e);
			}
			// The window length defaults to "10M" when oauth.fixed.window.duration is not
			// configured.
			ThrottleRule throttle = new FixedWindowThrottleRule(AccountsConfiguration.getConfiguration("oauth.fixed.window.duration", "10M"), rpm);
			throttleRuleList.add(throttle);
		}
		return throttleRuleList;
	}
	
        public List<CacheConfiguration> getCacheConfigurations() {
                // Returns null in read-only admin mode, when the audit cache cluster or its first
                // node is absent, or on any exception, which is logged.
                if(Boolean.getBoolean("app.readonlyadmin.mode")) {
                        return null;
                }
                try {
                        String clusterName = MemCacheConstants.AUDIT.getPoolName();
                        AppResourceProto.CacheCluster cluster = Util.SERVICEAPI.getCacheCluster(clusterName, null);
                        if (cluster == null || cluster.getClusterNode(0) == null) {
                        	return null;
                        }
                        AppResourceProto.CacheCluster.ClusterNode node = cluster.getClusterNode(0);
                        // Only the first node and its first range are used. Its "host:port" string
                        // is parsed, and the HIP, ROLLING and FIXED configurations all share that
                        // host, port and range.
                        HostAndPort ip = HostAndPort.fromString(node.getServerIpPort());
                        CacheConfiguration hipConfig = new CacheConfiguration("HIP", ip.getHost(), ip.getPort());
                        // The range text is built as "start-end", e.g. start 0 and end 100 give
                        // "0-100", and is parsed with Long bounds.
                        Range<Long> range = RangeUtil.createRange(node.getNodeRange(0).getStart() + "-" + node.getNodeRange(0).getEnd(), Long.class.getSimpleName());
                        hipConfig.setRange(range);
                        // As a side effect, the HIP configuration is also registered with
                        // DbCacheRollingAccessInfo before the list is returned.
                        DbCacheRollingAccessInfo.setRedisCacheConfigurationOfHip(hipConfig);
                        
                        // Kept in the static field so getCaptchaRollingConfig returns this same
                        // object.
                        rollingConfig = new CacheConfiguration("ROLLING", ip.getHost(), ip.getPort());
                        rollingConfig.setRange(range);
                        CacheConfiguration fixedconfig = new CacheConfiguration("FIXED", ip.getHost(), ip.getPort());
                        fixedconfig.setRange(range);
                        
                        List<CacheConfiguration> cacheConfig = new ArrayList<>();
                        cacheConfig.add(hipConfig);
                        cacheConfig.add(rollingConfig);
                        cacheConfig.add(fixedconfig);
                        return cacheConfig;
                }
                catch (Exception e) {
                	LOGGER.log(Level.WARNING, "Exception while initialising Redis properties for Securiry captcha throttling", e);
                	return null;
                }
        }
	
	public static CacheConfiguration getCaptchaRollingConfig() {
		return rollingConfig;
	}
	
}

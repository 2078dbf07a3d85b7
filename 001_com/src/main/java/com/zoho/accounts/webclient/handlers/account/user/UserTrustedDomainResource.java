/*
 * Handles a create request that prepares a redirect to a service after validating its digest,
 * domain and service URL. When asked, it stores the domain as trusted for the user; otherwise it
 * clears the trusted-domain cache entry of the current session. It then builds the service's
 * authorize URL and, if no token is recorded yet for that URL's domain, adds a temporary
 * token-pair ticket as a query parameter. The final URL is returned as redirect_uri. Failures
 * inside the try all become GENERAL_ERROR.
 */
package com.zoho.accounts.webclient.handlers.account.user;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.User.TrustedDomain;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.Authenticator;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class UserTrustedDomainResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(UserTrustedDomainResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException { 

		HttpServletRequest request = IAMUtil.getCurrentRequest();

		String serviceUrl = resourceObject.get("serviceurl");
		boolean addTrustedDomain = resourceObject.get("atd");
		String digest = resourceObject.get("digest");
		String domain = resourceObject.get("domain");
		// Runs before the try, so its exceptions reach the caller without the GENERAL_ERROR
		// wrapping. The serviceurl and domain in its result replace the values from the request
		// body.
		JSONObject resp = Util.validateAuthorizeRequest(digest, domain, serviceUrl);

		serviceUrl = resp.getString("serviceurl");
		domain = resp.getString("domain");

		try {
			User user  = IAMUtil.getCurrentUser();
			if(addTrustedDomain) {
				// Stores the client's User-Agent header and remote address along with the domain.
				com.zoho.accounts.AccountsProto.Account.User.TrustedDomain.Builder builder = TrustedDomain.newBuilder().setTrustedDomain(domain).setUserAgent(request.getHeader("User-Agent")).setIpAddress(request.getRemoteAddr());
				Accounts.getTrustedDomainURI(user.getZaid(), user.getZuid()).POST(builder.build());
			}
			else {
				// The cache key combines the ZUID with the current ticket, so only this session's
				// entry is removed.
				MemCacheInternalUtil.clear(MemCacheConstants.TICKET, MemCacheConstants.getTPSessionTrustedDomainKey(user.getZuid(), IAMUtil.getCurrentTicket()));
			}
			String serviceName = resourceObject.get("servicename");
			// The authorize URL replaces the validated service URL, and every later step works on
			// it.
			serviceUrl = Util.getOAuthorizeUrl(serviceName, serviceUrl, null, null);

			// The parent token of this record identifies the current sign-in in the check and
			// ticket generation below.
			TokenPairAuthToken tpat = (TokenPairAuthToken) RestProtoUtil.GET(Accounts.getTokenPairAuthTokenURI(user.getZaid(),user.getZuid(),"_@DOUBLE_SLASH@",IAMUtil.getCurrentTicket()));
			// The existing-token check uses the domain of the authorize URL and the service name.
			if(!Authenticator.isBDTExitsInDB(user.getZaid(), user.getZuid(), IAMUtil.getDomain(serviceUrl), tpat.getParent().getToken(), serviceName)){
				String tokenPairTmpTicket = Authenticator.checkAndGenerateTokenPairAuthToken(user.getZaid(),user.getZuid(), tpat.getParent().getToken(), AccountsInternalConst.TokenPairAuthoTokenType.TEMPORARY,serviceUrl);
				// The parameter name comes from configuration and falls back to "ticket".
				serviceUrl = IAMUtil.appendParam(serviceUrl, AccountsConfiguration.getConfiguration("custom.domain.verification.param", "ticket"), tokenPairTmpTicket);
			}
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while adding trusted domain", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}

		JSONObject json = new JSONObject();
		// Returned only when every step in the try has succeeded.
		json.put("redirect_uri", serviceUrl);
		return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(json));
	}
}

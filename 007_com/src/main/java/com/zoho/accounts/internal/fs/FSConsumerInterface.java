/*
 * Base for federated sign-in provider handlers: it finds the provider entry whose class name
 * matches the runtime subclass, and uses that entry's protocol to route the sign-in start to
 * FSConsumerUtil and to check and complete the callback. Subclasses supply
 * getResponseFromProvider, which turns the callback into a user-details string, and getDataMap,
 * which turns that string into a flat map with keys such as uid, name and email. The expected
 * order is handleRequest on the way out, handleResponse on the callback, then getDataMap on its
 * result. A subclass may override handleResponse to build its own token request.
 */
package com.zoho.accounts.internal.fs;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.actions.fs.FederatedActions;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuth2ProviderConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthProvider;
import com.zoho.accounts.internal.util.AccountsInternalConst.Protocol;
import com.zoho.accounts.internal.util.AppConfiguration;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Interface for Identity Providers.
 *
 *
 */
public abstract class FSConsumerInterface {
    
    private static final Logger LOGGER = Logger.getLogger(FSConsumerInterface.class.getName());
    
    /**
     * this is optional, to map identity provider with the class.
     * @return the identity provider mapped to this class, or null if none
     */
    public AccountsConstants.IdentityProvider getIdentityProvider() {
        // The lookup keys on the runtime class name, so a subclass with no OAuthProvider entry
        // gets null here rather than an exception.
        AccountsInternalConst.OAuthProvider oAuthProvider = OAuthProvider.getByClassName(this.getClass().getName());
        if(oAuthProvider != null)
        {
            return oAuthProvider.getIDP();
        }
        return null;
    }
    
    /**
     * Builds the users response Map from the provider's response object
     * @param responseDoc oauth2 response from Federated provider
     * @return user details from federation provider
     */
    public abstract Map<String, String> getDataMap(String responseDoc);

    /**
     * Called by handleResponse. For OAuth1 the URL and params are null and the implementation
     * reads the token and verifier from the request itself; for OAuth2 it gets the token endpoint
     * and an encoded form body.
     */
    public abstract String getResponseFromProvider(String accessTokenUrl,String requestParams,HttpServletRequest request,
                                HttpServletResponse response,JSONObject fsDetails)
            throws IAMException;
    
    public String handleRequest(HttpServletRequest request, HttpServletResponse response,
                                FederatedActions.FederatedActionsImpls impl, JSONObject fsDetails)
            throws IAMException {
        OAuthProvider provider = OAuthProvider.getByClassName(this.getClass().getName());
        // A subclass with no provider entry cannot be routed, so the sign-in start fails with Z103
        // before any protocol work.
        if (provider == null) {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
        // Only OAuth1 and OAuth2 entries are routed; any other protocol raises Z117.
        if (Protocol.OAUTH1 == provider.getProtocol()) {
            return FSConsumerUtil.handleOAuthRequest(request,provider,impl,fsDetails);
        } else if (Protocol.OAUTH2 == provider.getProtocol()) {
            return FSConsumerUtil.handleOAuth2Request(request, provider, impl,fsDetails);
        } else {
            throw new IAMException(IAMException.IAMErrorCode.Z117);
        }
    }
    
    public String handleResponse(HttpServletRequest request, HttpServletResponse response,
                                 JSONObject fsDetails) throws IAMException {
        OAuthProvider oauthProvider = OAuthProvider.getByClassName(this.getClass().getName());
        if(oauthProvider == null) {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
        String userDetails = null;
        // For OAuth1, a denied parameter or a missing token or verifier ends the flow with OA103
        // before the provider is contacted.
        if (Protocol.OAUTH1 == oauthProvider.getProtocol()) {
            if (Util.isValid(request.getParameter("denied"))) {
                throw new IAMException(IAMException.IAMErrorCode.OA103);
            }
            if (!(Util.isValid(request.getParameter("oauth_token")) && Util
                    .isValid(request.getParameter("oauth_verifier")))) {
                LOGGER.log(Level.SEVERE, "Oauth Token or verifier not received for provider :: {0}",
                        oauthProvider.name());
                throw new IAMException(IAMException.IAMErrorCode.OA103);
            }
            userDetails = getResponseFromProvider(null, null, request, response,fsDetails);
        } else if (Protocol.OAUTH2 == oauthProvider.getProtocol()) {
            // Error parameters on the callback are checked first. If no code follows, userDetails
            // stays null and the method returns null, as it also does for protocols other than
            // OAuth1 and OAuth2.
            FSConsumerUtil.checkOAuth2Error(request, oauthProvider,fsDetails);
            String code = request.getParameter("code");
            if (Util.isValid(code)) {
                String OAUTH2_RESPONSE_URL = FSConsumerUtil.getOAuth2CallBackUrl(oauthProvider.name(), request);
                OAuth2ProviderConstants idpProvider = OAuth2ProviderConstants.valueOf(oauthProvider.name().toUpperCase());
                String accessTokenUrl = idpProvider.getAccessTokenUrl();
                // Each value is URL-encoded except the fixed grant type, so a code abc gives a
                // body starting code=abc&client_id=. The redirect_uri is rebuilt from the request
                // by getOAuth2CallBackUrl, since OAuth2 requires it to match the one used in the
                // authorization request.
                StringBuilder requestParams = new StringBuilder();
                requestParams.append("code=" + Util.encode(code));
                requestParams.append("&client_id=").append(Util.encode(idpProvider.getClientID(fsDetails.optString("zservice"), fsDetails.optString("servicename"))));
                requestParams.append("&client_secret=").append(Util.encode(idpProvider.getClientSecret(fsDetails.optString("zservice"), fsDetails.optString("servicename"))));
                requestParams.append("&redirect_uri=").append(Util.encode(OAUTH2_RESPONSE_URL));
                requestParams.append("&grant_type=authorization_code");
                userDetails = getResponseFromProvider(accessTokenUrl, requestParams.toString(),request, response,fsDetails);
            }
        }
        return userDetails;
    }
    
    public String getClientID(String zService,String serviceName)
    {
        OAuthProvider oauthProvider = OAuthProvider.getByClassName(this.getClass().getName());
        // The key is built from the lower-cased provider name, so an entry named AZURE reads
        // azure.oauth2.clientid.
        String configName = oauthProvider.name().toLowerCase()+ ".oauth2.clientid";
        // A non-empty zService replaces serviceName, and that service's AppConfiguration value
        // wins when present; otherwise the global AccountsConfiguration value is returned.
        if( Util.isValid(zService) )
        {
            serviceName = zService;
        }
        AppConfiguration ac = AppConfiguration.getInstance(serviceName);
        if( ac != null && ac.getValue(configName) != null )
        {
            return ac.getValue(configName);
        }
        else
        {
            return AccountsConfiguration.getConfigurationValue(configName);
        }
    }
    
    public String getClientSecret(String zService,String serviceName)
    {
        OAuthProvider oauthProvider = OAuthProvider.getByClassName(this.getClass().getName());
        // Same lookup order as getClientID, but against the .oauth2.clientsecret key.
        String configName = oauthProvider.name().toLowerCase()+ ".oauth2.clientsecret";
        if( Util.isValid(zService) )
        {
            serviceName = zService;
        }
        AppConfiguration ac = AppConfiguration.getInstance(serviceName);
        if( ac != null && ac.getValue(configName) != null )
        {
            return ac.getValue(configName);
        }
        else
        {
            return AccountsConfiguration.getConfigurationValue(configName);
        }
    }
}

/*
 * Runs sign-in through an OIDC identity provider configured for one org, identified by zaid and
 * oidcId, with zaaid optionally replacing zaid in the redirect path. The provider configuration is
 * loaded lazily by getOIDCAuthentication and cached in a field that the other overrides share.
 * Before sign-in the handler validates the org and configuration and builds the authorization URL
 * with any custom scope and prompt parameters. After the provider responds, it maps the returned
 * user info into user details, checks the routing policy, and then finds or JIT-creates the user,
 * links the OpenID and hands off to sign-in.
 */
package com.zoho.accounts.internal.oidc;

import com.adventnet.iam.ConditionalAccessUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OIDCAuthentication;
import com.adventnet.iam.OIDCCustomAttribute;
import com.adventnet.iam.Org;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.actions.fs.FederatedActions;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.factors.OIDCAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class CustomOIDCHandler extends OIDCHandler {
    public static final Logger LOGGER = Logger.getLogger(CustomOIDCHandler.class.getName());
    /**
     * Org id used for the provider lookup, client portal configuration and session data; stays
     * null when the no-argument constructor is used.
     */
    private String zaid = null;
    /**
     * When set, replaces zaid in the redirect URI path.
     */
    private String zaaid = null;
    private String oidcId = null;
    /**
     * Cache filled on first getOIDCAuthentication call; a null lookup result is not cached, so
     * later calls look it up again.
     */
    private OIDCAuthentication oidcAuth = null;
    public CustomOIDCHandler(){}
    public String getZAID() {
        return zaid;
    }

    public CustomOIDCHandler(String zaid,String zaaid,String oidcId){
        this.zaid = zaid;
        this.zaaid = zaaid;
        this.oidcId = oidcId;
    }

    @Override
    public JSONObject getUserDetails (JSONObject userInfo){
        try{
            OIDCAuthentication oidcAuth = getOIDCAuthentication();
            if(oidcAuth == null){
                return null;
            }

            JSONObject userDetailsJson = super.getUserDetails(userInfo);
            userDetailsJson.put("provider",AccountsConstants.IdentityProvider.OIDC.name());

            Object obj = null;
            List<OIDCCustomAttribute> oidcAttributeList = oidcAuth.getOIDCAttributeList();
            if(oidcAttributeList != null && !oidcAttributeList.isEmpty()){
                // Each custom attribute copies the user info value found under its attribute name
                // into the details under its field name, as a string; attributes absent from
                // userInfo are skipped.
                for(OIDCCustomAttribute oidcAttr : oidcAttributeList){
                    obj = userInfo.opt(oidcAttr.getAttributeName());
                    if(obj != null){
                        userDetailsJson.put(oidcAttr.getFieldName(), String.valueOf(obj));
                    }
                }
            }
            // For example, identifier abc and uid 123 give OPENID-abc-123, which keeps ids from
            // different providers apart.
            userDetailsJson.put("uid", "OPENID" + "-" + oidcAuth.getIdentifier() +"-"+userDetailsJson.get("uid"));
            return userDetailsJson;
        }
        catch(Exception e){
            LOGGER.log(Level.WARNING, "Exception while associating JIT Attribute with IDP Response", e);
        }
        return null;
    }

    @Override
    public OIDCAuthentication getOIDCAuthentication() throws IAMException{
        if(this.oidcAuth == null){
            this.oidcAuth = Util.routingPolicyAPI.getOIDCAuthentication(this.zaid, this.oidcId);
        }
        return this.oidcAuth;
    }

    @Override
    public String generateOIDCRequestURL(HttpServletRequest request, FederatedActions.FederatedActionsImpls impls, JSONObject oidcDetails) throws IAMException {
        OIDCAuthentication oidcAuth = getOIDCAuthentication();
        // Without a configuration no URL is built, and the null result skips all additions below.
        String oidcRequestURL = (oidcAuth != null) ? super.generateOIDCRequestURL(request,impls,oidcDetails) : null;

        if(IAMUtil.isValid(oidcRequestURL)) {
            String promptName = null;
            String promptValue = null;
            String scopeName = null;
            String scopeDelimiter = null;

            try {
                // Custom attributes here carry settings rather than user data: the attribute name
                // holds the value of the prompt name, prompt value, scope parameter name or scope
                // delimiter. A failure while reading them is logged and the URL is still built
                // with defaults.
                List<OIDCCustomAttribute> oidcAttributeList = oidcAuth.getOIDCAttributeList();
                if (oidcAttributeList != null) {
                    String fieldName = null;
                    String attributeName = null;
                    for (OIDCCustomAttribute attribute : oidcAttributeList) {
                        fieldName = attribute.getFieldName();
                        attributeName = attribute.getAttributeName();

                        if (OIDCCustomAttribute.OIDCFieldName.CUSTOM_PROMPT_NAME.getFieldKey().equalsIgnoreCase(fieldName)) {
                            promptName = attributeName;
                        } else if (OIDCCustomAttribute.OIDCFieldName.CUSTOM_PROMPT_VALUE.getFieldKey().equalsIgnoreCase(fieldName)) {
                            promptValue = attributeName;
                        } else if (OIDCCustomAttribute.OIDCFieldName.SCOPE_NAME.getFieldKey().equalsIgnoreCase(fieldName)) {
                            scopeName = attributeName;
                        } else if (OIDCCustomAttribute.OIDCFieldName.SCOPE_DELIMITER.getFieldKey().equalsIgnoreCase(fieldName)) {
                            scopeDelimiter = attributeName;
                        }
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while doing OIDC Association", e);
            }

            StringBuilder oidcBuilder = new StringBuilder(oidcRequestURL);
            String scopes = oidcAuth.getOIDCScopesAsString();
            if(IAMUtil.isValid(scopes)){
                // Scopes are space separated by default; with delimiter "," the value openid email
                // becomes openid,email. The parameter name defaults to scope, giving &scope=
                // followed by the encoded string.
                scopes = (IAMUtil.isValid(scopeDelimiter) && !scopeDelimiter.equals(" ")) ? scopes.replaceAll(" ",scopeDelimiter) : scopes;
                scopeName = (IAMUtil.isValid(scopeName)) ? scopeName : "scope";
                oidcBuilder.append("&").append(scopeName).append("=").append(com.zoho.accounts.internal.util.Util.encodeSafe(scopes));
            }
            // The prompt parameter is added only when both its name and value are configured, and
            // unlike scopes it is appended without encoding.
            if(IAMUtil.isValid(promptName) && IAMUtil.isValid(promptValue)){
                oidcBuilder.append("&").append(promptName).append("=").append(promptValue);
            }
            oidcRequestURL = oidcBuilder.toString();
        }
        return oidcRequestURL;
    }

    @Override
    public IAMStatusCode.StatusCode isCurrentModeAllowedForUser(User user) throws IAMException {
        OIDCAuthentication oidcAuth = getOIDCAuthentication();
        boolean isAllowed = false;
        // Allowed only when the provider belongs to the user's org and the user's highest-priority
        // routing policy lists this provider's identifier.
        if(user != null && oidcAuth != null && IAMUtil.isValid(oidcAuth.getZaid()) && oidcAuth.getZaid().equals(user.getZaid()) && IAMUtil.isValid(oidcAuth.getIdentifier())){
            RoutingPolicy policy = ConditionalAccessUtil.getHighPriorityRoutingPolicy(user);
            if(policy != null && policy.getOIDCAuthIds() != null){
                for(String oidcId : policy.getOIDCAuthIds()){
                    if(oidcId.equals(oidcAuth.getIdentifier())){
                        isAllowed = true;
                        break;
                    }
                }
            }
        }

        if(!isAllowed){
            throw new IAMException(IAMException.IAMErrorCode.U169);
        }
        // Success returns null; denial is always signalled by the U169 exception above.
        return null;
    }

    @Override
    public IAMStatusCode.StatusCode validateOIDCAuthentication(HttpServletRequest request) throws IAMException {

        Org org = Util.ORGAPI.getOrg(IAMUtil.getLong(this.zaid));
        if(org == null){
            return IAMStatusCode.StatusCode.OIDC_NO_SUCH_ORG;
        }
        OIDCAuthentication oidcAuth =  getOIDCAuthentication();

        if(oidcAuth == null){
            return IAMStatusCode.StatusCode.OIDC_NOT_CONFIGURED;
        }

        if(!oidcAuth.isEnabled()){
            return IAMStatusCode.StatusCode.OIDC_NOT_ENABLED;
        }

        return null;
    }

    @Override
    public String getRedirectURI(HttpServletRequest request) {
        // Builds the server URL followed by /signin/oidc/, then zaaid or zaid, then oidcId.
        return Util.getServerUrl(request) + "/signin/oidc/" + (zaaid != null ? zaaid : zaid)+ "/" + this.oidcId;
    }

    @Override
    public JSONObject handleIDPInitedRequest(HttpServletRequest request, HttpServletResponse response) throws IAMException{
        OIDCAuthFactor factor = new OIDCAuthFactor(getOIDCAuthentication(), request, new IAMResponse(response));
        return factor.generateForPrimaryAuthentication();
    }

    @Override
    public boolean isJITProvisioningEnabled(){
        boolean isJITEnabled = false;
        if(ClientPortalUtil.isClientServer()){
            try{
                isJITEnabled = "true".equals(Util.clientPortalAPI.getClientPortalConfiguration(this.zaid, AccountsInternalConst.ClientPortalConfiguration.OIDC_JIT_PROVISIONING.getConfigName()));
            }catch (IAMException e){
                LOGGER.log(Level.INFO, "Exception while checking JIT provisioning configuration" );
            }
        }
        return isJITEnabled;
    }

    @Override
    public JSONObject getOIDCSessionData(String sessionId,String inputEmail){
        // Without a valid session id no session data is produced.
        if(IAMUtil.isValid(sessionId)) {
            JSONObject oidcSessionData = new JSONObject();
            oidcSessionData.put("zoid",this.zaid);
            oidcSessionData.put("session_id",sessionId);
            oidcSessionData.put("email_id",inputEmail);
            return oidcSessionData;
        }
        return null;
    }

    @Override
    public AccountsConstants.IdentityProvider getIdentityProvider(){
        return AccountsConstants.IdentityProvider.OIDC;
    }

    @Override
    public void handleOIDCSignupOrAssociate(HttpServletRequest request, HttpServletResponse response, Map<String, String> userDataMap, JSONObject oidcDetails, SignInParams params) throws Exception {
        try{
            String inputEmail = userDataMap.get("email");
            User user = DataHandler.getInstance().getUserByEmail(inputEmail);
            if(user == null && isJITProvisioningEnabled()) {
                user = DataHandler.getInstance().validateAndAddUserForOIDC(this, userDataMap);
            }
            if (user == null) {
                throw new IAMException(IAMException.IAMErrorCode.U101);
            }
            OIDCAuthentication oidcAuth = getOIDCAuthentication();
            if (oidcAuth == null || !IAMUtil.isValid(oidcAuth.getZaid()) || !oidcAuth.getZaid().equals(user.getZaid())) {
                throw new IAMException(IAMException.IAMErrorCode.U101);
            }
            OpenIDUtil.addOpenId(user.getZaid(), user.getZuid(), inputEmail, userDataMap.get("uid"), this.getIdentityProvider().dbValue(), IAMUtil.getUserAgent(request));
            OpenIDUtil.checkAndConfirmEmail(user.getZaid(), user.getZuid(), inputEmail);
            FSConsumerUtil.handleOIDCSignin(request, response, user, userDataMap, this.getIdentityProvider(), oidcDetails, params);
        } catch (Exception e){
            LOGGER.log(Level.WARNING, "Exception while doing Silent OIDC Association and Signin", e);
            throw e;
        }
    }

    @Override
    public boolean isOpenIdEmailUpdateAllowed() {
        boolean isUpdateAllowed = false;
        if(ClientPortalUtil.isClientServer()){
            try{
                isUpdateAllowed = "true".equals(Util.clientPortalAPI.getClientPortalConfiguration(zaid, AccountsInternalConst.ClientPortalConfiguration.OIDC_JIT_PROVISIONING.getConfigName()));
            }catch (IAMException e){
                LOGGER.log(Level.INFO, "Exception while checking JIT provisioning configuration" );
            }
        }
        return isUpdateAllowed;
    }

}

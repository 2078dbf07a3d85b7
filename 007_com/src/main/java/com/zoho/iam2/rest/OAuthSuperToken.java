/*
 * Extends the OAuth token with a refresh token and a client ID, and fills in on demand data the
 * base token lacks. The current scope is taken from the base token first, then from a thread-local
 * cache, and last from the current request's "currentOAuthScope" and "allwdOper" parameters; a
 * scope built from the request is stored in the thread-local. When the base token has no scope
 * map, one is built from the client's IAM2 method hashes if a client property allows it. The org
 * user ZID and its type are loaded once, on first request, from the access token's org info for
 * the request's "servicename" parameter.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthTokenManager.OAuthScopeOperation;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsConstants.ScopeExposedType;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo;
import com.zoho.accounts.OAuthScopeProto.OAuthScopePro;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDefaultScope;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthDefaultScopeType;
import com.zoho.resource.Criteria;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OAuthSuperToken extends OAuthToken implements Cloneable {

    private static final Logger LOGGER = Logger.getLogger(OAuthSuperToken.class.getName());

    private String refreshToken = null;
    private String clientID = null;
    /**
     * Set at the start of the lookup, not after it, so a failing or empty load is never retried
     * and the getters then return whatever the base token holds.
     */
    private boolean isOrgInfoInited = false;

    public OAuthSuperToken() {
    }

    /**
     * Passes the given token's data to the base constructor and reads the refresh token and client
     * ID from its REFRESH_TOKEN and CLIENT_ID keys.
     */
    public OAuthSuperToken(OAuthToken token){
        super(token.data);
        this.refreshToken = (String) token.data.get("REFRESH_TOKEN");
        this.clientID = (String) token.data.get("CLIENT_ID");
    }

    /**
     * Passes 0 for the base constructor's tenth argument, which this signature does not take, and
     * also keeps refresh and clientID in this class's own fields.
     */
    public OAuthSuperToken(OAuthToken.ZIDType zidtype, String zid, String clientzid, String clientID, String clientname, String oauthtoken, long expiryTime , int clientType, String refresh, long clientCreatedTime)
    {
        super(zidtype, zid,  clientzid, clientID, clientname, oauthtoken, expiryTime, clientType, refresh, 0, clientCreatedTime);
        this.refreshToken = refresh;
        this.clientID = clientID;
    }

    public OAuthSuperToken(Map<String, Object> map) {
        super(map);
        this.refreshToken = (String) map.get("REFRESH_TOKEN");
        this.clientID = (String) map.get("CLIENT_ID");
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getClientID() {
        return clientID;
    }

    public OAuthSuperToken clone()
    {
        return (OAuthSuperToken)super.clone();
    }

    /**
     * Stops at the first non-null source: base token, then the thread-local
     * "currentOAuthScopeProto", then request parameters. It returns null when either parameter
     * fails IAMUtil.isValid, when no scope matches, or when the lookup throws OAuthException.
     */
    public OAuthScopePro getCurrentOAuthScopeProto(){
        OAuthScopePro scopePro = null;
        if(super.getCurrentOAuthScopeProto() != null){
            return super.getCurrentOAuthScopeProto();
        } else if((scopePro = (OAuthScopePro)ThreadLocalObjects.getThreadLocal("currentOAuthScopeProto")) != null){
            return scopePro;
        }
        if(IAMUtil.isValid(new Object[]{IAMUtil.getCurrentRequest().getParameter("currentOAuthScope"),IAMUtil.getCurrentRequest().getParameter("allwdOper")})){
            String currentOAuthScope = IAMUtil.getCurrentRequest().getParameter("currentOAuthScope");
            String allowedOp = IAMUtil.getCurrentRequest().getParameter("allwdOper");
            try {
                // The last argument tells the lookup whether this token's client type is
                // INTERNAL_API_TOKEN.
                OAuthScope scope = OAuthScope.getOAuthScope(InvokerUtil.getRequestServiceName(), currentOAuthScope, getClientType() == OAuthClientType.INTERNAL_API_TOKEN.getType());
                if(scope != null){
                    OAuthScopePro.Builder scopeProto = OAuthScopePro.newBuilder();
                    scopeProto.setScopeName(scope.getScopeName());
                    scopeProto.setAllowedOperations(Integer.parseInt(allowedOp));
                    scopeProto.setScopeExposedType(scope.getScopeExposedType().getScopeExposedType());
                    scopePro = scopeProto.build();
                    // Caching here lets later calls on the same thread return at the thread-local
                    // check without parsing the request or repeating the lookup.
                    ThreadLocalObjects.addToThreadLocal("currentOAuthScopeProto", scopePro);
                }
            } catch (OAuthException e) {
                LOGGER.log(Level.INFO,"Exception while getting current scope",e);
            }
        }
        return scopePro;
    }

    /**
     * Returns false when no current scope resolves; otherwise it returns true only if the scope's
     * exposed type equals REAUTH_INSENSITIVE.
     */
    public boolean isCurrentScopeReAuthInsensitive()
    {
        OAuthScopePro scopeProto;

        if((scopeProto = getCurrentOAuthScopeProto()) != null) {
            return scopeProto.getScopeExposedType() == ScopeExposedType.REAUTH_INSENSITIVE.getScopeExposedType();
        }
        return false;
    }

    /**
     * Used only when the base token has no map. It loads the client record by the client ZID and
     * builds one scope per IAM2 method hash, each with NONE operations, INTERNAL exposure and
     * IAM2_METHOD type. Any exception is logged, and the base map, which may still be null, is
     * returned. Nothing marks a failed build, so each call retries while the map stays null.
     */
    public Map<String,OAuthScopePro> getScopeProtoMap(){
        if(super.getScopeProtoMap() != null){
            return super.getScopeProtoMap();
        }
        try{
            OAuthClient clientProto = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(this.getClientZID()), this.getClientZID(), true);
            String cProp = OAuth2Util.getClientPropertyValue(clientProto, AccountsInternalConst.OAuthClientPropertiesConstants.OAUTH_INTERNAL_SCOPES_FETCH_FROM_CLIENT.getOAuthClientProperty());
            // Boolean.parseBoolean is true only for "true" in any case, so a missing or other
            // property value logs a warning and builds no map.
            if(!Boolean.parseBoolean(cProp)){
                LOGGER.log(Level.WARNING, "InternalClient without \"scope fetch from client\" prop {0}", clientProto.getClientId());
            } else {
                OAuthDefaultScope clientDefaultScope = new OAuthDefaultScope(clientProto.getOAuthClientScopesList());
                if(clientDefaultScope.getIAM2MethodHashes() != null){
                    List<OAuthScopePro> scopeProtoList= new ArrayList<>();
                    for (String iam2Scope : clientDefaultScope.getIAM2MethodHashes()) {
                        OAuthScopePro.Builder scopeProto = OAuthScopePro.newBuilder();
                        scopeProto.setScopeName(iam2Scope);
                        scopeProto.setAllowedOperations(OAuthScopeOperation.NONE.getValue());
                        scopeProto.setScopeExposedType(ScopeExposedType.INTERNAL.getScopeExposedType());
						scopeProto.setClientScopeType(OAuthDefaultScopeType.IAM2_METHOD.getType());
                        scopeProtoList.add(scopeProto.build());
                    }
                    // Stores the list in the base token, so later calls take the early return at
                    // the top of this method.
                    super.setScopeProto(scopeProtoList);
                }
            }
        } catch(Exception e){
            LOGGER.log(Level.WARNING,"Exception while loading scopeVoMap",e);
        }
        return super.getScopeProtoMap();
    }
    /**
     * Runs the one-time org info load before reading the value from the base token; getOrgUserZid
     * below does the same.
     */
    public ZIDType getOrgUserZidType() {
        if(!isOrgInfoInited){
            lazyLoadOrgInfo();
        }
        return super.getOrgUserZidType();
    }

    public String getOrgUserZid() {
        if(!isOrgInfoInited){
            lazyLoadOrgInfo();
        }
        return super.getOrgUserZid();
    }

    private void lazyLoadOrgInfo() {
        this.isOrgInfoInited = true;
        try{
            String orgServiceName = IAMUtil.getCurrentRequest().getParameter("servicename");
            // An app-account org type for the service name is used before the service org type; if
            // neither matches, nothing is queried and the org fields stay unset.
            OrgType orgType = (OrgType.getAppAccountOrgType(orgServiceName) != null)?OrgType.getAppAccountOrgType(orgServiceName):OrgType.getServiceOrgType(orgServiceName);
            if (orgType != null) {
                Criteria orgCrt = new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKENORGINFO.ORG_TYPE, orgType.getType());
                // Queries the org info records under the client ID's group for the hash of this
                // token's auth token, filtered to the chosen org type.
                OAuthAccessTokenOrgInfo[] atOrgInfo = OAuthResource.getOAuthAccessTokenOrgInfoURI(OAuth2Util.getOAuthGroupForClientID(this.clientID), this.clientID, OAuth2Util.getTokenHash(this.getAuthToken(), false)).getQueryString().setCriteria(orgCrt).build().GETS();
                if((atOrgInfo != null) && (atOrgInfo.length != 0)){
                    // When several records match, each overwrites the previous one, so the last
                    // record's ZID and ZID type remain.
                    for(OAuthAccessTokenOrgInfo org : atOrgInfo){
                        this.setOrgUserZid(org.getZid());
                        this.setOrgUserZidType(ZIDType.getzidType(org.getZidtype()));
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only logged; because the flag is already set, the org fields stay as
            // they were.
            LOGGER.log(Level.WARNING,"Exception while loading orgInfo",e);
        }
    }

    /**
     * This implementation always returns null.
     */
    public String getInvokerScopeParam(){
        return null;
    }
}

/*
 * Helpers for the developer console: they map console screens to template file names and turn org
 * info into JSON for display. They also bring a stored OAuth client's name, home page, redirect
 * URLs, JavaScript domains and scopes in line with submitted values, read the client-creation and
 * user-confirmation checks, and build template paths. updateOAuthClient first reads the stored
 * client, then sends a PUT for changed basic fields. After that it works out additions and
 * removals for each list by comparing it with the stored values. getTemplatePath builds on
 * getServerHome, which picks its base directory by whether the server is on-premise.
 */
package com.zoho.accounts.apiconsole.util;

import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.oauth2.OAuthScopeDetails;
import com.zoho.accounts.internal.oauth2.OAuthTokenOrgInfo;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.resource.ResourceException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIConsoleUtil {
    
    private static Logger logger = Logger.getLogger(APIConsoleUtil.class.getName());
    
    /**
     * Each constant holds the template file name for one console screen; getTemplatePath turns
     * such a name into a full path.
     */
    public enum TemplateScreen
    {   
        API_CONSOLE("dconsole.tpl"),
        BACKGROUND("background.tpl"),
        CLIENT_BACKGROUND("client_background.tpl");
        
        private String fileName= null;
        
        private TemplateScreen(String fileName){
            this.fileName = fileName;
        }
        
        public String getFileName(){
            return this.fileName;
        }
    }
    
    /**
     * Returns null instead of throwing when any put fails. The display name is stored twice, raw
     * as display_name and HTML-encoded as enc_display_name.
     */
    public static JSONObject devConsoleMultiOrgObject(OAuthTokenOrgInfo orgInfo)
    {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("service_name", orgInfo.getServiceName());
            jsonObj.put("zid", orgInfo.getZid());
            jsonObj.put("zidType", orgInfo.getZidType());
            jsonObj.put("display_name",orgInfo.getDisplayName());
            jsonObj.put("environment", orgInfo.getEnvironment());
            jsonObj.put("enc_display_name", IAMEncoder.encodeHTML(orgInfo.getDisplayName()));
            return jsonObj;
        }catch (JSONException e) {
            logger.log(Level.WARNING, "Exception while creating JSON object ", e);
            return null;
        }
    }
    
    /**
     * Returns false when no client exists for the group and id, or when a ResourceException or
     * OAuthException is thrown. Requests sent before such an exception are not undone here. For
     * each list argument, null or empty leaves that stored list as it is, while a non-empty array
     * makes the stored list match it.
     */
    public static boolean updateOAuthClient(String clientId, String appGroupId, String clientName, String homePageUrl, JSONArray clientRedirectURL,JSONArray clientScopes, JSONArray clientJsDomains,
                                            ICRESTUri uri, ResourceObject resourceObject) {
        try {
            OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(appGroupId, clientId, false);
            if (!Util.isValid(client)) {
                return false;
            }
            // A fresh builder is used rather than one copied from the stored client, so the PUT
            // carries only the fields set below.
            OAuthClient.Builder oauth=OAuthClient.newBuilder();
            boolean isModified=false;
            // The name is sent only when it differs from the stored one.
            if(com.zoho.accounts.internal.util.Util.isValid(clientName) && !clientName.equals(client.getClientName()))
            {
                oauth.setClientName(clientName);
                isModified=true;
            }
            
            // The home page has no equality check, so any valid value sets isModified and causes a
            // PUT even when it is unchanged.
            if(com.zoho.accounts.internal.util.Util.isValid(homePageUrl)) {
                oauth.setHomePageUrl(homePageUrl);
                isModified=true;
            }
            
            if(isModified){
                OAuthResource.getOAuthClientURI(appGroupId, clientId).PUT(oauth.build());
            }
            
            // These collections start as snapshots of the stored values. Matched entries are
            // removed from them below, so whatever is left at the end is stored but was not
            // submitted, and gets deleted.
            List<String> existUrl = new ArrayList<>();
            // The map goes from scope id to the stored allowed-operations integer, so a change in
            // operations alone can be detected.
            Map<String,Integer> existScopes = new HashMap<>();
            List<String> existJsDomains = new ArrayList<>();
            List<OAuthRedirectURL> redirectURL = client.getOAuthRedirectURLList();
            if(redirectURL != null && redirectURL.size()  >0 ){
                for (OAuthRedirectURL url : redirectURL) {
                    existUrl.add(url.getRedirectUrl());
                }
            }
            List<OAuthClientScopes> scopes = client.getOAuthClientScopesList();
            if(scopes != null && scopes.size() > 0){
                for (OAuthClientScopes scope : scopes) {
                    existScopes.put(scope.getScopeId(), scope.getAllowedOperations());
                }
            }
            List<OAuthJavaScriptDomains> js = client.getOAuthJavaScriptDomainsList();
            if(js != null && js.size() > 0){
                for (OAuthJavaScriptDomains j : js) {
                    existJsDomains.add(j.getDomain());
                }
            }
            // Example: stored [a, b] and submitted [b, c]. c is collected as new, b is removed
            // from existUrl, and a is left over and deleted.
            if(clientRedirectURL != null && !clientRedirectURL.isEmpty()){
                String arrUrl[] = Util.isValid(clientRedirectURL) ? Util.jsonArrayToStrArray(clientRedirectURL) : new String[0];
                ArrayList<OAuthRedirectURL> newurls = new ArrayList<OAuthRedirectURL>();
                for (String url : arrUrl) {
                    if(!existUrl.contains(url)){
                        newurls.add(OAuthRedirectURL.newBuilder()
                                                    .setRedirectUrl(url).setRedirectUrlApl(AccountsUtil.computeAutoPermaLink(url)).build());
                    }
                    else{
                        existUrl.remove(url);
                    }
                }
                if(!newurls.isEmpty()){
                    // All new redirect URLs are posted in a single request, each carrying its auto
                    // permalink.
                    OAuthResource.getOAuthRedirectURLURI(appGroupId, clientId).POST(newurls.toArray(new OAuthRedirectURL[newurls.size()]));
                }
                if(!existUrl.isEmpty()){
                    for (String url : existUrl) {
                        // Each deletion is addressed by the permalink recomputed from the URL, so
                        // it must match what was computed when the URL was added.
                        OAuthResource.getOAuthRedirectURLURI(appGroupId, clientId,AccountsUtil.computeAutoPermaLink(url)).DELETE();
                    }
                }
            }
            if(clientJsDomains != null && !clientJsDomains.isEmpty()){
                String arrDomains[] = Util.isValid(clientJsDomains) ? Util.jsonArrayToStrArray(clientJsDomains) : new String[0];
                for (String dom : arrDomains) {
                    if(!existJsDomains.contains(dom)){
                        // Unlike redirect URLs, JavaScript domains are sent one request at a time,
                        // each to its own permalink-addressed URI.
                        OAuthResource.getOAuthJavaScriptDomainsURI(appGroupId, clientId, AccountsUtil.computeAutoPermaLink(dom)).POSTONPUT(OAuthJavaScriptDomains.newBuilder().setDomain(dom).build());
                    }
                    else{
                        existJsDomains.remove(dom);
                    }
                }
                if (!existJsDomains.isEmpty()) {
                    for (String dom : existJsDomains) {
                        OAuthResource.getOAuthJavaScriptDomainsURI(appGroupId, clientId, AccountsUtil.computeAutoPermaLink(dom)).DELETE();
                    }
                }
            }
            if(clientScopes != null && !clientScopes.isEmpty()){
                // Submitted scope names are expanded to details and compared by group ID, the same
                // key the stored scopes map uses.
                List<OAuthScopeDetails> scope = OAuthScope.getScopesDetail(Util.jsonArrayToStrArray(clientScopes),false);
                for (OAuthScopeDetails s : scope) {
                    // A group not yet stored is created with its scope type and operations. A
                    // stored group whose operations integer differs gets a PUT holding only the
                    // new operations.
                    if(!existScopes.containsKey(s.getGroupID())){
                        OAuthResource.getOAuthClientScopesURI(appGroupId, clientId, s.getGroupID()).POST(OAuthClientScopes.newBuilder()
                                                                                                         .setScopeId(s.getGroupID())
                                                                                                         .setScopeType(s.getScopeType())
                                                                                                         .setAllowedOperations(s.getOperationsAsInt())
                                                                                                         .build());
                    }
                    else if(!existScopes.get(s.getGroupID()).equals(s.getOperationsAsInt())){
                        OAuthResource.getOAuthClientScopesURI(appGroupId, clientId, s.getGroupID()).PUT(OAuthClientScopes.newBuilder().setAllowedOperations(s.getOperationsAsInt()).build());
                    }
                    // Every submitted group is taken out of the map whether or not it changed, so
                    // the keys left over are groups the submission dropped.
                    existScopes.remove(s.getGroupID());
                }
                if (!existScopes.isEmpty()) {
                    for (String s : existScopes.keySet()) {
                        OAuthResource.getOAuthClientScopesURI(appGroupId, clientId, s).DELETE();
                    }
                }
            }
            return true;
        }
        catch (ResourceException e) {
            logger.log(Level.WARNING, "Resource exception", e);
            return false;
        }
        catch (OAuthException e) {
            logger.log(Level.WARNING, "OAuth exception", e);
            return false;
        }
    }

    /**
     * The setting defaults to "false", and Boolean.parseBoolean treats any value other than a
     * case-insensitive "true" as false.
     */
    public static boolean isClientCreationRestricted() {
        return Boolean.parseBoolean(AccountsConfiguration.getConfiguration("restrict.oauth.client.creation", "false"));
    }

    /**
     * Only users whose account is confirmed are allowed.
     */
    public static boolean isUserAllowed(User user) {
        if(user.isConfirmed()){
            return true;
        }
        else{
            return false;
        }
    }
    
    /**
     * Example: with a server home of /srv/app/WEB-INF and '/' as the separator, "dconsole.tpl"
     * becomes /srv/app/WEB-INF/../ui/templates/dconsole.tpl.
     */
    public static String getTemplatePath(String templateName) {
        return new StringBuilder(getServerHome()).append(File.separatorChar).append("..")
                                                 .append(File.separatorChar).append("ui").append(File.separatorChar)
                                                 .append("templates").append(File.separatorChar).append(templateName)
                                                 .toString();
    }
    /**
     * On-premise, the path is built from the server.home system property plus
     * webapps/developerconsole/WEB-INF and made absolute. Otherwise the internal util's server
     * home is returned.
     */
    public static String getServerHome()
    {
        if(Util.isOnPremise())
        {
            return new File( new StringBuilder(System.getProperty("server.home"))
                                            .append(File.separatorChar).append("webapps")
                                            .append(File.separatorChar).append("developerconsole")
                                            .append(File.separatorChar).append("WEB-INF").toString())
                                            .getAbsolutePath();
            
        }
        else
        {
            return com.zoho.accounts.internal.util.Util.getServerHome();
        }
    }
}

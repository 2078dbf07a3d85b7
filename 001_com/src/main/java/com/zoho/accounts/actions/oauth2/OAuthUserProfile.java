/*
 * Handles HTTP actions for OAuth clients, mobile sign-in and cross-org invitations. Each handler
 * reads request parameters, checks the current user or OAuth token, calls the OAuth and account
 * resource layers, and then either writes JSON or plain text to the response or returns a result
 * name with view values set through setValue. The areas covered are the caller's profile, creating
 * and editing clients, org-admin control of restricted clients, mobile handshake and device
 * checks, and invitations driven by digests. Two static regex patterns are compiled lazily from
 * configuration and are shared by every instance until clearOAuthTrustedUrlPattern resets them.
 * Both invitation handlers stop once a digest is marked validated, and both mobile-prompt handlers
 * need a temp auth token stored in the thread-local "temp_authtoken".
 */
package com.zoho.accounts.actions.oauth2;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.RequestConstants;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.actions.ZohoActionSupport;
import com.zoho.accounts.internal.AuthUtil;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.OAuthAPIRestProtoImpl;
import com.zoho.iam2.rest.OAuthSuperToken;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The void handlers write their own response body. Those returning String give the framework a
 * result name such as "success" or "error", and pass data to the page only through setValue.
 */
public class OAuthUserProfile extends ZohoActionSupport {

    private static final long		serialVersionUID	= 5639563837081919978L;
    private static final Logger		LOGGER				= Logger.getLogger(OAuthUserProfile.class.getName());

    /**
     * The override is empty, so no framework-level validation runs before any handler; each
     * handler checks its own parameters.
     */
    @Override
    public void validate () {
        
    }

    /**
     * Writes the signed-in user's name fields and ZUID as JSON, or {"error":"Invalid User"} when
     * there is no current user. A JSONException skips setContentType and writes the plain text
     * "Error User" instead.
     */
    public void getProfileInfo() throws IOException {
        User user = IAMUtil.getCurrentUser();
        try {
            JSONObject jobj = new JSONObject();
            if (user != null) {
                UserEmail primary;
                // True only when a current OAuth token exists and its client type maps to the
                // MOBILE_APP category; with no token it is false.
                boolean isInternalMobileApp = AccountsUtil.getCurrentOAuthToken()!=null?AccountsConstants.OAuthClientCategory.getOAuthClientCategory(AccountsUtil.getCurrentOAuthToken().getClientType())==AccountsConstants.OAuthClientCategory.MOBILE_APP?true:false:false;
                // Email is included for mobile-app tokens without any confirmation check.
                // Otherwise the primary address must be confirmed: an email address by
                // isConfirmed, a mobile login name by isMobileLoginNameConfirmed. Because of
                // short-circuiting, primary is only looked up when isInternalMobileApp is false.
                if (isInternalMobileApp || (((primary = user.getEmail(user.getPrimaryEmail())) != null) && (primary.isEmailId() ? primary.isConfirmed() : primary.isMobileLoginNameConfirmed()))) {
                    jobj.put("Email", user.getPrimaryEmail());
                }
                jobj.put("First_Name", user.getFirstName());
                jobj.put("Last_Name", user.getLastName());
                jobj.put("Display_Name", user.getDisplayName());
                jobj.put("ZUID", user.getZUID());
            }
            else {
                jobj.put("error", "Invalid User");
            }
            response.setContentType("application/json");
            response.getWriter().write(jobj.toString());
            
            
        }
        catch (JSONException e) {
            response.getWriter().write("Error User");
        }
    }

	/**
	 * Creates a client for the current user and answers in plain text: "success_" followed by the
	 * client zid, client id and secret joined by underscores, or an error string. Callers parse
	 * this text, so its shape must stay stable.
	 */
	public void createOAuthClient() throws IOException, JSONException {
        String restricted_type = request.getParameter("restricted_type");
		String client_type = request.getParameter("client_type");
		String client_domain = request.getParameter("client_domain");
		String client_redirect_uri = request.getParameter("client_redirect_uri");
		String client_name = request.getParameter("client_name");
		String[] client_js_domain = null;
		try {
            // An invalid name ends the request at once, before client_type or restricted_type are
            // read.
            if(!Util.isValid(client_name)) {
                response.getWriter().print("error__invalid_client_name");
                return;
            }
			// Type selection: "JS" in any case gives EXTERNAL_CLIENTOAUTH and also reads every
			// client_js_domain value; exactly "MOBILE" gives EXTERNA_MOBILE; any other value keeps
			// EXTERNA_USER. client_js_domain stays null for every type except JS.
			int cType = AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNA_USER.getType();
			if (client_type.equalsIgnoreCase("JS")) {
				cType = AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNAL_CLIENTOAUTH.getType();
				client_js_domain = request.getParameterValues("client_js_domain");
			}
			else if (client_type.equals("MOBILE")) {
                cType = AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNA_MOBILE.getType();
            }
            // restricted_type must be an integer string. A parse failure is not one of the
            // exceptions caught below.
            int restricted = Integer.parseInt(restricted_type);
            // The client is created in the OAUTH_SPACE app group with its scopes fixed to "email".
            // The caller's remote address and User-Agent are passed along with the new client.
            JSONObject resp = OAuth2Util.createOAuthClient(OAuth2Util.OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID(), IAMUtil.getCurrentUser(), client_name, client_domain, client_redirect_uri, null, new OAuthParams(request).setScopes(new String[] { "email" }), client_js_domain, cType, restricted, request.getRemoteAddr(), request.getHeader("User-Agent"));
            // When servicename names a known service, a CREATED_VIA_API property holding that
            // service's own name is stored on the new client. The app group for the property is
            // derived from the returned client_zid.
            String serviceName=request.getParameter("servicename");
            if(serviceName!=null){
                Service serv = Util.SERVICEAPI.getService(serviceName);// Fetching service object from service name
                if(serv!=null) {
                    try{
                        OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties clientProperty = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties.newBuilder().setPropName(AccountsInternalConst.OAuthClientPropertiesConstants.CREATED_VIA_API.getOAuthClientProperty()).setPropValue(serv.getServiceName()).build();
                        OAuthResource.OAuthClientPropertiesURI clientPropURI = OAuthResource.getOAuthClientPropertiesURI(OAuth2Util.getAppGroupIDFromClientZID(resp.getString("client_zid")), resp.getString("client_id"));
                        clientPropURI.POST(clientProperty);
                    }
                    catch(Exception e){
                        LOGGER.log(Level.SEVERE,"Exception while adding client property ",e);
                    }
                }
            }
            String clientId = resp.getString("client_id");
            String clientZid = resp.getString("client_zid");
            String clientSecret = resp.getString("client_secret");
            response.getWriter().print("success_" + clientZid + "_" + clientId + "_" + clientSecret);
            return;
        }
		catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while creating oauth client Resource Exception", e);
            response.getWriter().println("error__client_creation_exception");
            return;
        }
        catch (OAuthException e) {
            LOGGER.log(Level.WARNING, "Exception while creating oauth client OauthException", e);
            response.getWriter().println(e.getMessage());
            return;
        }
    }


    /**
     * Lets an org admin allow a restricted client for listed users. The checks run in order: the
     * caller is an admin; client_zid and zuid are present; the client exists and its creator's
     * account id equals the admin's; and the client is restricted_org_client. Each zuid then gets
     * its own result under its key, for example zuid=[a,b] with only a in the org gives
     * {"a":"success","b":"error_invalid_zuid"}.
     */
    public void addRestrictedClientToUser() throws JSONException, IOException {
        String client_zid = request.getParameter("client_zid");
        String[] zuidArray = request.getParameterValues("zuid");
        JSONObject resp = new JSONObject();
        try {
            if (IAMUtil.getCurrentUser() != null && IAMUtil.getCurrentUser().isOrgAdmin()) {
                if (Util.isValid(zuidArray) && Util.isValid(client_zid)) {
                    OAuthResourceProto.OAuthAppGroup.OAuthClient client = OAuth2Util.getClientfromClientZID(client_zid);
                    // The org match compares the account id resolved from the client's creator
                    // with the admin's account id, ignoring case.
                    if (client != null && IAMUtil.getCurrentUser().getZaid().equalsIgnoreCase(Util.USERAPI.getZAIDFromZUID(client.getCreatedBy()))) {
                        if (client.getIsRestricted() == AccountsInternalConst.OAuthRestrictedType.restricted_org_client.getType()) {
                            String zaid;
                            for(String zuid :zuidArray) {
                                zaid = RestProtoUtil.getZAIDFromZUID(zuid);
                                // Only users whose account id equals the admin's get the record,
                                // so an admin cannot touch users in other accounts through this
                                // loop.
                                if (zaid != null && zaid.equalsIgnoreCase(IAMUtil.getCurrentUser().getZaid())) {
                                    AccountsProto.Account.User.OAuthAllowedClients allowedClient = AccountsProto.Account.User.OAuthAllowedClients.newBuilder().setAllowedClientZid(client_zid).build();
                                    // Stores the allowed-client record under the user's account,
                                    // keyed by client_zid. A zuid listed twice writes the same key
                                    // again, and its JSON entry keeps the last result.
                                    Accounts.getOAuthAllowedClientsURI(zaid, zuid , client_zid).POSTONPUT(allowedClient);
                                    resp.put(zuid, "success");
                                }
                                else {
                                    resp.put(zuid, "error_invalid_zuid");
                                } 
                            }
                        }
                        else {
                            resp.put("error", "client_not_restricted");
                        }
                    }
                    else {
                        resp.put("error", "client_created_org_mismatch");
                    }   
                }
                else {
                    resp.put("error","invalid_request");
                }
            }
            else {
                resp.put("error","user_not_admin");
            }
        }
        catch(IAMException e){
            LOGGER.log(Level.WARNING, "Error while fetching resource", e);
            resp.put("error",e.getErrorCodeObj().getErrorCode());
        }
        catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Error while adding ", e);
            resp.put("error","general_error");
        }
        response.setContentType("application/json");
        response.getWriter().println(resp.toString());
    }

    /**
     * Reverse of addRestrictedClientToUser, with the same admin, parameter and creator-account
     * checks. The client's restricted type is not checked here. Each zuid only needs a resolvable
     * account id, and its allowed-client record under that account is deleted.
     */
    public void removeRestrictedClient() throws JSONException, IOException {
        String client_zid = request.getParameter("client_zid");
        String[] zuidArray = request.getParameterValues("zuid");
        JSONObject resp = new JSONObject();
        try {
            if (IAMUtil.getCurrentUser() != null && IAMUtil.getCurrentUser().isOrgAdmin()) {
                if (Util.isValid(zuidArray) && Util.isValid(client_zid)) {
                    OAuthResourceProto.OAuthAppGroup.OAuthClient client = OAuth2Util.getClientfromClientZID(client_zid);
                    if (client != null && IAMUtil.getCurrentUser().getZaid().equalsIgnoreCase(Util.USERAPI.getZAIDFromZUID(client.getCreatedBy()))) {
                        String zaid;
                        for(String zuid :zuidArray) {
                            zaid = RestProtoUtil.getZAIDFromZUID(zuid);
                            if (zaid != null) {
                                Accounts.getOAuthAllowedClientsURI(zaid, zuid , client_zid).DELETE();
                                resp.put(zuid, "success");
                            }
                            else {
                                // The failure value here is "invalid_zuid", while the add handler
                                // uses "error_invalid_zuid", so callers must accept both.
                                resp.put(zuid, "invalid_zuid");
                            } 
                        }   
                    }
                    else {
                        resp.put("error", "client_created_org_mismatch");
                    }   
                }
                else {
                    resp.put("error","invalid_request");
                }
            }
            else {
                resp.put("error","user_not_admin");
            }
        }
        catch(IAMException e){
            LOGGER.log(Level.WARNING, "Error while fetching resource", e);
            resp.put("error",e.getErrorCodeObj().getErrorCode());
        }
        catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Error while adding ", e);
            resp.put("error","general_error");
        }
        response.setContentType("application/json");
        response.getWriter().println(resp.toString());
    }

    /**
     * For an org admin, returns one JSON object per requested client zid, keyed by that zid. Each
     * holds client_id, client_name and created_time, or an error when the client belongs to
     * another account.
     */
    public void getClientDetails() throws IAMException, JSONException, IOException {
        String[] clientZids = request.getParameterValues("client_zid");
        JSONObject resp = new JSONObject();
        if (IAMUtil.getCurrentUser() != null && IAMUtil.getCurrentUser().isOrgAdmin()) {
            if (Util.isValid(clientZids)) {
                for(String cZid : clientZids) {
                    JSONObject thisClient = new JSONObject();
                    try {
                        OAuthResourceProto.OAuthAppGroup.OAuthClient client = OAuth2Util.getClientfromClientZID(cZid);
                        if (client != null && IAMUtil.getCurrentUser().getZaid().equalsIgnoreCase(Util.USERAPI.getZAIDFromZUID(client.getCreatedBy()))) {
                            thisClient.put("client_id",client.getClientId());
                            thisClient.put("client_name",client.getClientName());
                            thisClient.put("created_time",client.getCreatedTime());
                        }
                        else {
                            thisClient.put("error", "client_created_org_mismatch");
                        }
                    }
                    catch(IAMException e){
                        thisClient.put("error","Invalid_Client");
                    }
                    resp.put(cZid,thisClient);
                }
            }
            else {
                resp.put("error","invalid_request");
            }
        }
        else {
            resp.put("error","user_not_admin");
        }
        response.setContentType("application/json");
        response.getWriter().println(resp.toString());
    }

    /**
     * Lets an org admin set a redirect URL (client_type 0, the default when the parameter is
     * absent) or add a JavaScript domain (client_type 1) on a client created in the admin's
     * account. The URI's host must pass isDomainNameMatches. Any other client_type writes nothing
     * and returns an empty JSON object.
     */
    public void addRedirectUrl() throws JSONException, IOException {
        String clientZid = request.getParameter("client_zid");
        String uri = request.getParameter("uri");
        // A non-numeric client_type throws from parseInt before the admin check runs.
        int client_type = request.getParameter("client_type")!=null?Integer.parseInt(request.getParameter("client_type")):0;

        JSONObject resp = new JSONObject();
        if (IAMUtil.getCurrentUser() != null && IAMUtil.getCurrentUser().isOrgAdmin()) {
            if(Util.isValid(clientZid)) {
                try{
                    OAuthResourceProto.OAuthAppGroup.OAuthClient client = OAuth2Util.getClientfromClientZID(clientZid);
                    if (client != null && IAMUtil.getCurrentUser().getZaid().equalsIgnoreCase(Util.USERAPI.getZAIDFromZUID(client.getCreatedBy()))) {
                        if(uri!=null && isDomainNameMatches(uri)){
                            if(client_type==0){
                                // Type 0 rewrites the entry only when exactly one redirect URL
                                // exists: the new URI is written under the existing entry's key.
                                // Both zero and two or more URLs give
                                // "more_than_one_redirecturl_configured".
                                List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL> redirectUrls = client.getOAuthRedirectURLList();
                                if(redirectUrls.size()==1) {
                                    OAuthResource.getOAuthRedirectURLURI(client.getParent().getOauthAppGroupId(), client.getClientId(), redirectUrls.get(0).getRedirectUrlApl()).POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL.newBuilder().setRedirectUrl(uri).build());
                                    resp.put("success",uri);
                                }
                                else {
                                    resp.put("error", "more_than_one_redirecturl_configured");
                                }
                            }
                            else if(client_type==1) {
                                // The JS domain record is keyed by the perma-link computed from
                                // the URI, so the same URI always addresses the same record.
                                OAuthResource.getOAuthJavaScriptDomainsURI(client.getParent().getOauthAppGroupId(), client.getClientId(), AccountsUtil.computeAutoPermaLink(uri)).POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains.newBuilder().setDomain(uri).build());
                                resp.put("success",uri);
                            }
                        }
                        else {
                            resp.put("error", "domain_mismatch");
                        }
                    }
                    else {
                        resp.put("error", "client_created_org_mismatch");
                    }
                }
                catch(IAMException e){
                    LOGGER.log(Level.WARNING,"Exception while updating redirect url",e);
                    resp.put("error","general_error");
                }
                catch (ResourceException e) {
                    LOGGER.log(Level.WARNING,"Exception while updating redirect url",e);
                    resp.put("error","general_error");
                }
            }
            else {
                resp.put("error","invalid_request");
            }
        }
        else {
            resp.put("error","user_not_admin");
        }
        response.setContentType("application/json");
        response.getWriter().println(resp.toString());
    }

    /**
     * Null means the pattern has not been compiled yet. Both patterns are static, shared by all
     * threads and never locked, so two first calls may each compile one and the last assignment
     * wins.
     */
    public static Pattern trustedRedirectURLDomainPattern = null;
    public static Pattern mobileAppURLSchemaPattern = null;

    /**
     * Extracts the host from the URL and requires the whole host to match the pattern. The
     * configured value "oauth.trusted.redirecturl.pattern" overrides the built-in default. The
     * default accepts a fixed base domain or any name ending in a dot plus that base: "api." +
     * base matches the first alternative, the bare base matches the second, and a host that only
     * ends with the base text, with no dot before it, matches neither.
     */
    public static boolean isDomainNameMatches(String url) {
        if (trustedRedirectURLDomainPattern == null) {
            String str = ".*\\.zoho\\.com|zoho\\.com";
            str = AccountsConfiguration.getConfiguration("oauth.trusted.redirecturl.pattern", str);
            trustedRedirectURLDomainPattern = Pattern.compile(str);
        }
        String domain = IAMUtil.getDomain(url);
        return trustedRedirectURLDomainPattern.matcher(domain).matches();
    }

    public static boolean isURLSchemaPatternMatches(String url) {
        if (mobileAppURLSchemaPattern == null) {
            String str = "[A-Za-z0-9.]+(:\\/\\/)";
            str = AccountsConfiguration.getConfiguration("oauth.url.schema.pattern", str);
            mobileAppURLSchemaPattern = Pattern.compile(str);
        }
        return mobileAppURLSchemaPattern.matcher(url).matches();
    }

    /**
     * Resets both cached patterns, so the next check rereads configuration and recompiles.
     */
    public static void clearOAuthTrustedUrlPattern() {
        trustedRedirectURLDomainPattern = null;
        mobileAppURLSchemaPattern = null;
    }
    /**
     * Creates a placeholder client named "TO BE NAMED" with a fixed domain, no redirect URL and
     * normal_client restriction. Its type defaults to EXTERNAL_INTERNAL_PURPOSE_CLIENT unless a
     * numeric client_type is given. The reply is "success_<client zid>" or "error__<code>".
     * updateAndGetOAuthClientDetails allows clients of this default type exactly one edit.
     */
    public void createExtForIntOAuthClient() throws IOException{
        String resp = "";
        try {
            String client_type = request.getParameter("client_type");
            String servicename = request.getParameter("servicename");
            AccountsInternalConst.OAuthConstants.OAuthClientType type = AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNAL_INTERNAL_PURPOSE_CLIENT;
            if (Util.isValid(client_type)) {
                type = AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(Integer.parseInt(client_type));
            }
            JSONObject client = OAuth2Util.createOAuthClient(OAuth2Util.OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID(), IAMUtil.getCurrentUser(), "TO BE NAMED", "zoho.com", null, null, new OAuthParams(request), null, type.getType(), AccountsInternalConst.OAuthRestrictedType.normal_client.getType(), request.getRemoteAddr(), request.getHeader("User-Agent"));
            // Same optional CREATED_VIA_API property step as in createOAuthClient; a failure here
            // is only logged.
            if(servicename!=null){
                Service serv = Util.SERVICEAPI.getService(servicename);// Fetching service object from service name
                if(serv!=null) {
                    try{
                        OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties clientProperty = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties.newBuilder().setPropName(AccountsInternalConst.OAuthClientPropertiesConstants.CREATED_VIA_API.getOAuthClientProperty()).setPropValue(serv.getServiceName()).build();
                        OAuthResource.OAuthClientPropertiesURI clientPropURI = OAuthResource.getOAuthClientPropertiesURI(OAuth2Util.getAppGroupIDFromClientZID(client.getString("client_zid")), client.getString("client_id"));
                        clientPropURI.POST(clientProperty);
                    }
                    catch(Exception e){
                        LOGGER.log(Level.SEVERE,"Exception while adding client property ",e);
                    }
                }
            }
            String clientZid = client.getString("client_zid");
            resp = "success_" + clientZid ;
        }
        catch (OAuthException e) {
            LOGGER.log(Level.SEVERE, "Exception while creating oauth client ", e);
            resp = "error__"+e.getErrorCode();
        }
        catch (ResourceException e) {
            LOGGER.log(Level.SEVERE, "Exception while creating oauth client ", e);
            resp = "error__general_error";
        }
        response.getWriter().println(resp.toString());
    }

    /**
     * Lets a client's creator set its name and add a redirect URL, then returns client_id,
     * client_secret and the first redirect URL. Errors come back as JSON with the exception's
     * simple name and code; IAMException also adds a "cause".
     */
    public void updateAndGetOAuthClientDetails() throws IOException{
       User user = IAMUtil.getCurrentUser();
       String clientZid = request.getParameter("client_zid");
       String clientName = request.getParameter("client_name");
       String redirectUrl = request.getParameter("redirect_uri");
       JSONObject resp = new JSONObject();
       try {
            if(!Util.isValid(clientZid)){
                throw new IAMException(IAMException.IAMErrorCode.Z103);
            }
            OAuthResourceProto.OAuthAppGroup.OAuthClient client = OAuth2Util.getClientfromClientZID(clientZid);
            if(client==null) {
                throw new OAuthException(OAuthException.OAuthErrorCode.invalid_client);
            }
            // Ownership is a string comparison between the client's creator and the current user's
            // ZUID. A mismatch gives U108 before any type-specific rule is applied.
            if(!client.getCreatedBy().equals(String.valueOf(user.getZUID()))){
                throw new IAMException(IAMException.IAMErrorCode.U108);
            }
            // For EXTERNAL_INTERNAL_PURPOSE_CLIENT, the edit is refused with Z102 once the client
            // has a modified time, so it can be completed only once, and the redirect host must
            // pass isDomainNameMatches. For EXTERNA_MOBILE, a supplied redirect must match the
            // schema pattern; a null one falls through into default. Default repeats the creator
            // check by string ZUID.
            switch(AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(client.getClientType())){
                case EXTERNAL_INTERNAL_PURPOSE_CLIENT:
                    if (client.hasModifiedTime()){ 
                        throw new IAMException(IAMException.IAMErrorCode.Z102);
                    }
                    if (!isDomainNameMatches(redirectUrl)) {
                        throw new IAMException(IAMException.IAMErrorCode.AT103);
                    }
                break;
                case EXTERNA_MOBILE:
                    if (redirectUrl != null) {
                        if (!isURLSchemaPatternMatches(redirectUrl)) {
                            throw new IAMException(IAMException.IAMErrorCode.AT103);
                        }
                        break;
                    }
                default:
                if (!user.getZuid().equals(client.getCreatedBy())) {
                    throw new OAuthException(OAuthException.OAuthErrorCode.invalid_user);
                }
                break;
            }
            // A null name skips the pattern check, and a name that passes is written only if
            // Util.isValid also accepts it.
            if (clientName != null && !OAuth2Util.checkClientNamePattern(clientName)) {
                throw new OAuthException(OAuthException.OAuthErrorCode.client_name_not_supported);
            }

            if (Util.isValid(clientName)) {
                OAuthResourceProto.OAuthAppGroup.OAuthClient clientBuilder = OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder().setClientName(clientName).build();
                RestProtoUtil.PUT(OAuthResource.getOAuthClientURI(client.getParent().getOauthAppGroupId(), client.getClientId()), clientBuilder);
            }


            if(Util.isValid(redirectUrl)) {
                // The new redirect URL is always stored with the SERVER redirect type, whatever
                // the client type.
                OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL redUrl = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL.newBuilder().setRedirectUrl(redirectUrl).setRedirectUrlType(AccountsInternalConst.OAuthConstants.OAuthRedirectType.SERVER.getValue()).build();
                RestProtoUtil.POST(OAuthResource.getOAuthRedirectURLURI(client.getParent().getOauthAppGroupId(), client.getClientId()), redUrl);
            }

            // client was read before the updates above, so the returned redirect_url is the first
            // URL stored before this call, and a newly posted URL is not shown unless none
            // existed.
            resp.put("client_id", client.getClientId());
            resp.put("client_secret", client.getClientSecret());
            if (client.getOAuthRedirectURLList()!=null && !client.getOAuthRedirectURLList().isEmpty()) {
                resp.put("redirect_url", client.getOAuthRedirectURL(0).getRedirectUrl());
            }
       }
       catch (IAMException e) {
           resp.put("exception", e.getClass().getSimpleName());
           resp.put("code", e.getErrorCodeObj().getErrorCode());
           resp.put("cause", e.getErrorDescription());
       }
       catch (OAuthException e) {
           resp.put("exception", e.getClass().getSimpleName());
           resp.put("code", e.getErrorCode());
       }
       response.setContentType("application/json");
       response.getWriter().println(resp.toString());
    }

    /**
     * Issues a short-lived handshake token that lets a mobile app hand the caller's session to
     * another client. The mobile client is found from the X-Client-Id header when present,
     * otherwise from the token's own client zid. It must appear in the allowed-client list of the
     * target client_zid, or OA113 is raised.
     */
    public void generateHandShakeId() throws IOException {
        JSONObject resp = new JSONObject();
        OAuthSuperToken oauthToken = (OAuthSuperToken) AccountsUtil.getCurrentOAuthToken();
        if (Util.isValid(oauthToken)) {
            try {
                String clientZid = request.getParameter("client_zid");
                boolean isappClientexists = (request.getHeader("X-Client-Id")) != null;
                String appclientID = isappClientexists ? request.getHeader("X-Client-Id") : oauthToken.getClientZID();
                // The last argument is true only when the id came from the token rather than the
                // header, so the lookup knows which form of id it was given.
                OAuthResourceProto.OAuthAppGroup.OAuthClient mobileClient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(appclientID),appclientID,!isappClientexists);
                List<String> allowedClientIds = OAuth2Util.getAllowedClients(clientZid, true);
                if ((allowedClientIds == null) || !allowedClientIds.contains(mobileClient.getClientZid())) {
                    throw new IAMException(IAMException.IAMErrorCode.OA113);
                }
                JSONObject jsonUserTempData = new JSONObject();
                jsonUserTempData.put("client_zid", clientZid);
                // The redirect is read from the "redirect_url" parameter but stored under
                // "redirect_uri".
                jsonUserTempData.put("redirect_uri", request.getParameter("redirect_url"));
                String serviceName = request.getParameter("notify_service");
                // notify_service is used only when it names a known service. Otherwise the service
                // recorded for the mobile app's client id is used.
                if ((serviceName != null) && (Util.SERVICEAPI.getService(serviceName) != null)) {
                    jsonUserTempData.put("service_name", serviceName);
                }else{
                    jsonUserTempData.put("service_name", OAuthMobileSSOUtil.getAppDetails(mobileClient.getClientId()).getAppService());
                }
                // The temp data carries the caller's refresh token as "MobileToken" and is stored
                // with validity 300 as an actrefToken for the current user's account.
                jsonUserTempData.put("MobileToken", oauthToken.getRefreshToken());
                String token = CSPersistenceAPIImpl.generateTempToken(request, IAMUtil.getCurrentUser().getZaid(), IAMUtil.getCurrentUser().getZuid(), jsonUserTempData.toString(), true, 300L, AccountsConstants.TokenType.actrefToken.name());
                resp.put("handShakeId", token);
                // The success path writes the body and returns without setting a content type.
                // This method uses only the output stream, never the writer, since a servlet
                // response cannot use both.
                response.getOutputStream().print(resp.toString());
                return;
            } catch (IAMException e) {
                LOGGER.log(Level.INFO, "Exception while creating handshakeId ", e);
                resp.put("exception", e.getClass().getSimpleName());
                resp.put("code", e.getErrorCodeObj().getErrorCode());
                resp.put("error", e.getErrorDescription());
            }
            catch (ResourceException e) {
                LOGGER.log(Level.SEVERE, "Exception while creating handshakeId ", e);
                resp.put("exception", e.getClass().getSimpleName());
                resp.put("code", e.getErrorCodeObj().getErrorCode());
                resp.put("error", e.getErrorMessage());
            }
        }
        else {
            resp.put("exception", OAuthException.class.getName());
            resp.put("code", OAuthException.OAuthErrorCode.invalid_code.name());
            resp.put("error", OAuthException.OAuthErrorCode.invalid_code.name());
        }
        response.setContentType("application/json");
        response.getOutputStream().print(resp.toString());
    }

    /**
     * Renders the invitation page for a digest. The zidType parameter, defaulting to SERVICEORG,
     * selects which digest type to load. The invitation must be unused and addressed to the
     * current user. The method then lists the orgs the user is authorized in, asks the integration
     * service which of them to offer, and passes those orgs to the page. OAuthException results
     * are exposed as "oauthExp"; every other failure, including a missing digest, ends in a
     * general_error set under "error".
     */
    public String handleCrossOrgInvitation() {
        String di = request.getParameter("DIGEST");
        String zidtype = request.getParameter("zidType");
        try {
            OAuthToken.ZIDType zidType = zidtype != null ? OAuthToken.ZIDType.getzidType(Integer.parseInt(zidtype)) : OAuthToken.ZIDType.SERVICEORG;
            AccountsProto.Account.Digest digest = null;
            switch (zidType) {
                case SERVICEORG:
                case APPACCOUNT:
                    // SERVICEORG and APPACCOUNT share the cross-org digest type; USER uses the
                    // cross-user digest type.
                    digest = com.zoho.accounts.internal.util.Util.getDigest(di, new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.CROSS_ORG_OAUTH_INVITATION));
                    break;
                case USER:
                    digest = com.zoho.accounts.internal.util.Util.getDigest(di, new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.CROSS_USER_OAUTH_INVITATION));
                    break;

                default:
                    LOGGER.log(Level.SEVERE, "Invalid zidType passed through digest request {0}", zidtype);
                    throw new OAuthException(OAuthException.OAuthErrorCode.invalid_grant);
            }
            if (digest != null) {
                if (digest.getIsValidated()) {
                    setValue("oauthExp", new OAuthException(OAuthException.OAuthErrorCode.already_verified));
                    return "error";
                }
                long zuid = digest.getZid() != null ? Long.parseLong(digest.getZid()) : null;
                // Only the user named in the digest may open it. Anyone else gets invalid_user,
                // and "forEmail" is set to the intended user's contact email so the page can say
                // who the invitation is for.
                if (IAMUtil.getCurrentUser().getZUID() != zuid) {
                    setValue("forEmail", Util.USERAPI.getUser(zuid).getContactEmail());
                    throw new OAuthException(OAuthException.OAuthErrorCode.invalid_user);
                }
                String argsData = digest.getArgsData();
                String remoteService = digest.getServiceUrl();
                // argsData is JSON written when the invitation was created. It must hold
                // "inviteduser" and "integrationService". "orgId" is optional and -1 means absent,
                // and "zidType" becomes NONE when missing, replacing the request's value for the
                // second switch.
                JSONObject orgDetails = new JSONObject(argsData);
                long invitedUserZuid = orgDetails.getLong("inviteduser");
                User user = Util.USERAPI.getUser(invitedUserZuid);
                Service integservice = Util.SERVICEAPI.getService(orgDetails.getString("integrationService"));
                int soidType = orgDetails.optInt("soidType");
                long orgId = orgDetails.has("orgId") ? orgDetails.getLong("orgId") : (long) -1;
                zidType = orgDetails.has("zidType") ? OAuthToken.ZIDType.getzidType(orgDetails.getInt("zidType")) : OAuthToken.ZIDType.NONE;
                boolean isOrg = false;
                Map<String, JSONObject> userOrgs = new HashMap<String, JSONObject>();
                JSONArray avalableOrgs = new JSONArray();
                switch (zidType) {
                    case SERVICEORG: {
                        List<ServiceOrg> sOrgs = null;
                        // With a specific orgId, only that one org is looked up for the current
                        // user. With -1, every org of soidType the user belongs to is listed.
                        if (orgId != (long) -1) {
                            ServiceOrg sOrg = Util.serviceOrgAPI.getServiceOrg(soidType, orgId, IAMUtil.getCurrentUser().getZUID());
                            if (sOrg != null) {
                                (sOrgs = new ArrayList<ServiceOrg>()).add(sOrg);
                            }
                        }
                        else {
                            sOrgs = Util.serviceOrgAPI.getServiceOrgs(soidType, IAMUtil.getCurrentUser().getZUID());
                        }
                        if (sOrgs != null) {
                            for (ServiceOrg sOrg : sOrgs) {
                                try {
                                    // The return value is ignored; only exceptions matter. ACL01
                                    // drops this org from the list, and any other exception aborts
                                    // the whole page.
                                    OAuthAPIRestProtoImpl.isUserAuthorized(sOrg, null, IAMUtil.getCurrentUser().getZUID(), true, true);
                                }
                                catch (Exception e) {
                                    if (e instanceof IAMException && ((IAMException) e).getErrorCodeObj() == IAMException.IAMErrorCode.ACL01) {
                                        continue;
                                    }
                                    else {
                                        throw e;
                                    }
                                }
                                JSONObject thisOrg = new JSONObject();
                                thisOrg.put("orgName", sOrg.getOrgName());
                                thisOrg.put("orgId", String.valueOf(sOrg.getZSOID()));
                                thisOrg.put("description", sOrg.getDescription());
                                // Org ids are kept as strings in both userOrgs and the list sent
                                // out. The remote reply must therefore return ids as JSON strings,
                                // or the lookup below finds nothing.
                                userOrgs.put(String.valueOf(sOrg.getZSOID()), thisOrg);
                                avalableOrgs.put(String.valueOf(sOrg.getZSOID()));
                            }
                        }
                        isOrg = true;
                        break;
                    }
                    case APPACCOUNT: {
                        List<AppAccount> appAccounts = null;
                        if (orgId != (long) -1) {
                            AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(soidType, orgId, IAMUtil.getCurrentUser().getZUID());
                            if (appAccount != null) {
                                (appAccounts = new ArrayList<AppAccount>()).add(appAccount);
                            }
                        }
                        else {
                            appAccounts = Util.appAccountVOAPI.getAppAccounts(soidType, IAMUtil.getCurrentUser().getZUID());
                        }
                        if (appAccounts != null) {
                            for (AppAccount a : appAccounts) {
                                try {
                                    OAuthAPIRestProtoImpl.isUserAuthorized(null, a, IAMUtil.getCurrentUser().getZUID(), true, true);
                                }
                                catch (Exception e) {
                                    if (e instanceof IAMException && ((IAMException) e).getErrorCodeObj() == IAMException.IAMErrorCode.ACL01) {
                                        continue;
                                    }
                                    else {
                                        throw e;
                                    }
                                }
                                JSONObject thisOrg = new JSONObject();
                                thisOrg.put("orgName", a.getScreenName());
                                thisOrg.put("orgId", a.getZaaid());
                                thisOrg.put("description", a.getDescription());
                                userOrgs.put(a.getZaaid(), thisOrg);
                                avalableOrgs.put(a.getZaaid());
                            }
                        }
                        isOrg = true;
                        break;
                    }
                    // A USER invitation needs the current user's account for the integration
                    // service to be enabled, otherwise inactive_user. It then falls into default,
                    // and isOrg stays false.
                    case USER: {
                        UserAccount ua = Util.USERAPI.getAccount(IAMUtil.getCurrentUser().getZUID(), integservice.getServiceId());
                        if (ua.isEnabled() == false) {
                            throw new OAuthException(OAuthException.OAuthErrorCode.inactive_user);
                        }
                    }
                    default:
                        break;
                }
                // no_org applies only to the org types, for example when every listed org raised
                // ACL01.
                if (isOrg && userOrgs.size() == 0) {
                    throw new OAuthException(OAuthException.OAuthErrorCode.no_org);
                }
                // Asks the integration service, with action 0, which of the user's orgs to offer.
                // The request is signed with a system signature and also carries the current
                // ticket, a signed client IP and the user agent.
                String url = integservice.getWebUrl() + "/internal/handleCrossOrgOAuth";
                JSONObject jobj = new JSONObject();
                jobj.put("action", 0);
                jobj.put("zuid", String.valueOf(zuid));
                jobj.put("orgs", avalableOrgs);
                jobj.put("serviceName", remoteService);
                Map<String, String> headers = new HashMap<String, String>();
                headers.put(RequestConstants.HEADER_NAME.SYSTEM_AUTHORIZATION.getValue(), "SystemAuth " + SecurityUtil.sign());
                headers.put("Authorization", "Zoho-Ticket " + IAMUtil.getCurrentTicket());
                headers.put("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(request));
                headers.put("Z-UserAgent", IAMUtil.getUserAgent(request));
                String resp = CSUtil.connectAndPost(url, "details=" + jobj.toString(), request.getRemoteAddr(), headers);
                // A literal "error" reply is treated as failure. Any other reply must parse as a
                // JSON array of org ids, or the outer catch returns the general error.
                if (Util.isValid(resp) && "error".equalsIgnoreCase(resp)) {
                    LOGGER.log(Level.WARNING, "response received is {0}", resp);
                    throw new OAuthException(OAuthException.OAuthErrorCode.general_error);
                }
                JSONArray respOrgs = new JSONArray(resp);
                JSONArray availableOrgs = new JSONArray();
                Service remService = Util.SERVICEAPI.getService(remoteService);
                // An empty reply makes the same activateToken call, with false, that the
                // user-action handler makes for a non-"true" action, and then marks the digest
                // validated. Failures are only logged, and the page still renders with an empty
                // list.
                if (respOrgs.length() == 0) {
                    try {
                        String callBackUrl = remService.getWebUrl() + "/internal/handleCrossOrgOAuth";
                        OAuth2Util.activateToken(request, orgDetails.getString("refreshToken"), digest.getEmailId(), callBackUrl, false);
                        Accounts.getDigestURI("system", digest.getDigest()).PUT(AccountsProto.Account.Digest.newBuilder().setIsValidated(true).build());
                    }
                    catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "Exception while sending call back to service ", e);
                    }
                }
                // Every returned id must be one collected above. Any id the remote service adds
                // that was not offered ends the request with general_error.
                for (int i = 0; i < respOrgs.length(); i++) {
                    JSONObject org = userOrgs.get(respOrgs.get(i));
                    if (!Util.isValid(org)) {
                        LOGGER.log(Level.WARNING, "org id sent is not present in map {0}", org);
                        throw new OAuthException(OAuthException.OAuthErrorCode.general_error);
                    }
                    availableOrgs.put(org);
                }
                // Client description and help link are shown only when the invitation recorded a
                // client_zid.
                OAuthResourceProto.OAuthAppGroup.OAuthClient client = orgDetails.has("client_zid") ? Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(orgDetails.getString("client_zid")),orgDetails.getString("client_zid"),true) : null;
                setValue("userOrgs", availableOrgs);
                if (client != null) {
                    setValue("clientDescription", client.getDescription());
                    setValue("helpLink", OAuth2Util.getClientPropertyValue( client, AccountsInternalConst.OAuthClientPropertiesConstants.CROSS_ORG_HELP_LINK.getOAuthClientProperty()));
                }
                setValue("invitedUserEmail", user.getContactEmail());
                setValue("invitedUserName", user.getDisplayName());
                setValue("serviceName", integservice.getDisplayName());
                setValue("digest", di);
                setValue("remoteService", remService.getDisplayName());
                setValue("isOrg", isOrg);
                return "success";
            }
            else {
                LOGGER.log(Level.WARNING, "Exception while getting digest ", "invalid_digest");
            }
        }
        catch (OAuthException e) {
            setValue("oauthExp", e);
            return "error";
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting user digest ", e);
        }
        setValue("error", new OAuthException(OAuthException.OAuthErrorCode.general_error));
        return "error";
    }


    /**
     * Processes the user's choice from the invitation page and answers with JSON:
     * {"status":"success","url":...}, an "error" code, or an empty object when no digest is found.
     * isOrg selects the digest type, so the page must echo back the isOrg value it was given.
     */
    public void handleCrossOrgInvitationUserAction() throws IOException {
        String di = request.getParameter("DIGEST");
        String orgId = request.getParameter("id");
        String isOrg = request.getParameter("isOrg");
        JSONObject respJson = new JSONObject();
        try {
            AccountsProto.Account.Digest digest = null;
            if ("true".equalsIgnoreCase(isOrg)) {
                digest = com.zoho.accounts.internal.util.Util.getDigest(di, new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.CROSS_ORG_OAUTH_INVITATION));
            }
            else {
                digest = com.zoho.accounts.internal.util.Util.getDigest(di, new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.CROSS_USER_OAUTH_INVITATION));
            }
            if (digest != null) {
                if (digest.getIsValidated()) {
                    throw new OAuthException(OAuthException.OAuthErrorCode.already_verified);
                }
                String argsData = digest.getArgsData();
                JSONObject orgDetails = new JSONObject(argsData);
                String remoteService = digest.getServiceUrl();
                Service service = Util.SERVICEAPI.getService(remoteService);
                String callBackUrl = service.getWebUrl() + "/internal/handleCrossOrgOAuth";
                OAuthToken.ZIDType zidType = orgDetails.has("zidType") ? OAuthToken.ZIDType.getzidType(orgDetails.getInt("zidType")) : OAuthToken.ZIDType.NONE;
                int soidType = orgDetails.getInt("soidType");
                String action = request.getParameter("action");
                // A missing action parameter throws here and ends in general_error. Any value
                // other than "true", ignoring case, takes the activateToken call with false below.
                if (action.equalsIgnoreCase("true")) {
                    switch (zidType) {
                        case SERVICEORG:
                        case APPACCOUNT:
                            // For org types the chosen id must be one the current user is
                            // authorized in. If it is not, only a log line is written, no token is
                            // activated, and the digest is still marked validated below.
                            if (OAuthAPIRestProtoImpl.isUserAuthorized(zidType, soidType, Long.parseLong(orgId), IAMUtil.getCurrentUser().getZUID(), true, true)) {

                                OAuth2Util.activateToken(request, orgDetails.getString("refreshToken"), digest.getEmailId(), null, callBackUrl, true, orgId);
                            }
                            else {
                                LOGGER.log(Level.SEVERE, "Invalid Org Id received soidType {0} orgId {1}", new Object[] { soidType, orgId });
                            }
                            break;
                        case USER:
                            // USER activates without an org id and then falls into default's
                            // break.
                            OAuth2Util.activateToken(request, orgDetails.getString("refreshToken"), digest.getEmailId(), callBackUrl, true);
                        default:
                            break;

                    }
                }
                else {
                    OAuth2Util.activateToken(request, orgDetails.getString("refreshToken"), digest.getEmailId(), callBackUrl, false);
                }
                // Marking the digest validated makes later calls to either invitation handler stop
                // with already_verified, so each invitation can be acted on once.
                Accounts.getDigestURI("system", digest.getDigest()).PUT(AccountsProto.Account.Digest.newBuilder().setIsValidated(true).build());
                respJson.put("status", "success");
                respJson.put("url",Util.getIAMURL());
            }
        }
        catch (OAuthException e) {
            LOGGER.log(Level.SEVERE, "Exception while getting user digest ", e);
            respJson.put("error", e.getErrorCode().name());
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting user digest ", e);
            respJson.put("error", "general_error");
        }
        response.setContentType("application/json");
        response.getWriter().write(respJson.toString());
    }


    /**
     * Signs a sub-client out of an SSO mobile app for the token's user. The token's own client
     * must be SSO_MOBILEAPP; clientId and deviceId are then passed to the add-or-delete helper
     * with its flag set to false. Each outcome is reported as status plus an error description or
     * code.
     */
    public void ssoUserSignOutAction() throws IOException {
        String clientId = request.getParameter("clientId");
        String deviceId = request.getParameter("deviceId");
        JSONObject json = new JSONObject();
        OAuthToken token = AccountsUtil.getCurrentOAuthToken();
        if (token != null) {
            String zuid = token.getUserZID();
            String clientZid = token.getClientZID();
            try {
                OAuthResourceProto.OAuthAppGroup.OAuthClient ssoClient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getAppGroupIDFromClientZID(clientZid), clientZid, true);
                if (ssoClient.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType()) { // validating SSO client
                    OAuthDBUtil.addOrDeleteSubClientForOneAuthApp(deviceId, zuid, clientZid, clientId, false);
                    json.put("status", "success");
                }
                else {
                    json.put("status", "error");
                    json.put("error", OAuthException.OAuthErrorCode.invalid_client.getDescription());
                }
            }
            catch (IAMException e) {
                json.put("status", "error");
                json.put("error", IAMException.IAMErrorCode.Z101.getErrorCode());
                LOGGER.log(Level.SEVERE, "Exception while getting oauthclient ", e);
            }
        }
        else {
            json.put("status", "error");
            json.put("error", OAuthException.OAuthErrorCode.invalid_code.getDescription());
        }
        response.setContentType("application/json");
        response.getWriter().write(json.toString());
    }

    /**
     * Renames a mobile device. deviceDetails must be a JSON object with deviceId, deviceName and
     * deviceModel. A missing key or bad JSON throws before any write, since only ResourceException
     * is caught.
     */
    public void modifyDeviceDetails() throws IOException{
        String deviceDetails = request.getParameter("deviceDetails");
        JSONObject details = new JSONObject(deviceDetails);
        String deviceId = details.getString("deviceId");
        String deviceName = details.getString("deviceName");
        String deviceModel = details.getString("deviceModel");
            OAuthResourceProto.OAuthMobileUserDevice.Builder userDevice = OAuthResourceProto.OAuthMobileUserDevice.newBuilder()
                                                                        .setDeviceName(deviceName)
                                                                        .setDeviceModel(deviceModel);
            JSONObject json = new JSONObject();
            try {
                // Only name and model are set; the device is addressed by deviceId in the resource
                // path.
                OAuthResource.getOAuthMobileUserDeviceURI(deviceId).PUT(userDevice.build());
                json.put("status", "success");
            }
            catch (ResourceException e) {
                LOGGER.log(Level.SEVERE, "Exception while updating deviceId details ", e);
                json.put("status", "failure");
            }
        response.setContentType("application/json");
        response.getWriter().write(json.toString());
    }

    /**
     * Checks that the calling mobile app's device is verified, with the app client resolved as in
     * generateHandShakeId. redirect_uri must equal one of the client's stored redirect URLs,
     * ignoring case, and the stored spelling is the one used afterwards. The reply is
     * {"status":"success"}, an unverified_device error, or invalid_redirect_uri.
     */
    public void verifyMobileApp() throws IOException {
        JSONObject resp = new JSONObject();
        OAuthSuperToken oauthToken = (OAuthSuperToken) AccountsUtil.getCurrentOAuthToken();
        if (Util.isValid(oauthToken)) {
            try {
                boolean isappClientexists = (request.getHeader("X-Client-Id")) != null;
                String appclientID = isappClientexists ? request.getHeader("X-Client-Id") : oauthToken.getClientZID();
                OAuthResourceProto.OAuthAppGroup.OAuthClient mobileClient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(appclientID),appclientID,!isappClientexists);
                String redirectURL = null;
                for (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL orurl : mobileClient.getOAuthRedirectURLList()) {
                    if (orurl.getRedirectUrl().equalsIgnoreCase(request.getParameter("redirect_uri"))) {
                        redirectURL = orurl.getRedirectUrl();
                        break;
                    }
                }

                if (redirectURL != null) {
                    // The app id parameter gets a fixed package prefix before the check, and the
                    // refresh token ties the result to this session.
                    boolean isDeviceVerified = Util.oAuthInternalAPI.isDeviceVerified(request.getParameter("device_verify_token"), request.getParameter("deviceType"), "com.zoho.allapps." + request.getParameter("appid"), mobileClient.getClientId(), oauthToken.getRefreshToken());
                    if (!isDeviceVerified) {
                        resp.put("error", OAuthException.OAuthErrorCode.unverified_device);
                        // When the device is unverified and the platform check is false, a temp
                        // token holding MobileToken and redirect_uri is returned as "inc_token".
                        // handleMobileVerifyPromptAction later reads these same two keys from its
                        // temp token data.
                        if (!Util.isArattai()) {
                            JSONObject jsonUserTempData = new JSONObject();
                            jsonUserTempData.put("MobileToken", oauthToken.getRefreshToken());
                            jsonUserTempData.put("redirect_uri", redirectURL);
                            String token = CSPersistenceAPIImpl.generateTempToken(request, IAMUtil.getCurrentUser().getZaid(), IAMUtil.getCurrentUser().getZuid(), jsonUserTempData.toString(), true, 300L, AccountsConstants.TokenType.actrefToken.name());
							resp.put("inc_token", token);
                        }
                    } else {
                        resp.put("status", "success");
                    }
                }else{
                    resp.put("error", OAuthException.OAuthErrorCode.invalid_redirect_uri);
                }
            } catch (ResourceException e) {
                LOGGER.log(Level.INFO, "Exception while verifying mobileapp ", e);
                resp.put("exception", e.getClass().getSimpleName());
                resp.put("code", e.getErrorCodeObj().getErrorCode());
                resp.put("error", e.getErrorMessage());
            }
        }
        else {
            resp.put("exception", OAuthException.class.getName());
            resp.put("code", OAuthException.OAuthErrorCode.invalid_code.name());
            resp.put("error", OAuthException.OAuthErrorCode.invalid_code.name());
        }
        response.setContentType("application/json");
        response.getOutputStream().print(resp.toString());
    }

    /**
     * Shows the device-verification prompt. It needs a temp auth token already placed in the
     * thread-local "temp_authtoken" and returns "error" without one. It stores that token in the
     * "_iamtt" cookie with the configured temp-token validity, then sets the user's details and
     * i18n message keys for the page.
     */
    public String showMobileVerifyPrompt() throws IOException {
        try {
            AccountsProto.Account.User.AuthToken auth = (AccountsProto.Account.User.AuthToken) ThreadLocalObjects.getThreadLocal("temp_authtoken");
            if (auth == null) {
                return "error";
            }
            IAMUtil.addCookie(response, "_iamtt", auth.getToken(), null, Util.getTempTokenValidity(), true, true, true, (long) -1);
            setValue("ZUID", IAMUtil.getCurrentUser().getZUID());
            setValue("EMAIL", IAMUtil.getCurrentUser().getContactEmail());
            setValue("FULL_NAME", IAMUtil.getCurrentUser().getFullName());
            // requestUri is the path the prompt page posts the user's choice to.
            setValue("requestUri","/oauth/mobile/verify/prompt/action");
            setValue("titleInfo","IAM.OAUTH.VERIFY.MOBILEAPP");
            setValue("messageInfo","IAM.OAUTH.VERIFY.MOBILEAPP.INFO");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
            return "error";
        }
        return "success";
    }

    public void handleMobileVerifyPromptAction() throws IOException {
        AccountsProto.Account.User.AuthToken at = (AccountsProto.Account.User.AuthToken) ThreadLocalObjects.getThreadLocal("temp_authtoken");
        JSONObject respJson = new JSONObject();
        User user = IAMUtil.getCurrentUser();
        String supportEmail = Util.getSupportEmailId(user);
        if (at != null) {
            try {
                String action = request.getParameter("action");
                // The token details must be JSON with "redirect_uri" and "MobileToken". A missing
                // key, bad JSON or a missing action parameter falls to the catch below and shows
                // the retry message with the support email.
                JSONObject jsonUserTempData = new JSONObject(at.getAuthTokenDetails().getDetails());
                String redirectUrl = jsonUserTempData.getString("redirect_uri");
                if (action.equalsIgnoreCase("reject")) {
                    respJson.put("status", "success");
                    respJson.put("url",redirectUrl + "?device_verified=false&status=user_reject");
                }
                else {
                    if (AuthUtil.verifyPassword(IAMUtil.getCurrentUser().getZaid(),IAMUtil.getCurrentUser().getZuid(), request.getParameter("pass"))) {
                        Util.oAuthInternalAPI.updateDeviceVerificationstatus(jsonUserTempData.getString("MobileToken"));
                        respJson.put("status", "success");
                        respJson.put("url",redirectUrl + "?device_verified=true&status=success");
                    }
                    else {
                        respJson.put("status", "failure");
                        respJson.put("message", I18NUtil.getMessage("IAM.ERROR.INVALID.PASS"));
                    }
                }
            } catch (Exception e)  {
                LOGGER.log(Level.WARNING,null,e);
                respJson.put("status", "failure");
                respJson.put("message", I18NUtil.getMessage("IAM.VERIFY.APP.RETRY.ERROR", supportEmail));
            }
        }
        else {
            respJson.put("status", "failure");
            respJson.put("message", I18NUtil.getMessage("IAM.VERIFY.APP.RETRY.ERROR", supportEmail));
        }
        response.setContentType("application/json");
        response.getWriter().write(respJson.toString());
    }
}

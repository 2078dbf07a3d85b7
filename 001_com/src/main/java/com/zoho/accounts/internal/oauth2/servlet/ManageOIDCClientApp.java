/*
 * Lets an OIDC app create, update and delete the OAuth clients behind it, using the app account,
 * app id and client zid that OIDCFilter supplies for the request. POST builds an OAuth client from
 * the app's own name and identifier plus the caller's JSON, stores it, and then writes an OIDCApp
 * row that links the app to the new client zid. The first client of an app becomes the primary
 * one, and later clients point to it as their parent. PUT adds or removes redirect URIs and
 * JavaScript domains through alterClientDetails, can toggle the enabled flag, and then clears the
 * cached client. DELETE removes a non-primary client, and every method answers with a JSON body.
 */
package com.zoho.accounts.internal.oauth2.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.filter.OIDCFilter;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.IDPAppType;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountPolicy;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthClientURI;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthClientPropertiesConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthRedirectType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthRestrictedType;
import com.zoho.accounts.internal.util.OIDCConstants.OIDCClientType;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer.Method;
import com.zoho.resource.URI;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageOIDCClientApp extends HttpServlet
{
    private static final Logger LOGGER = Logger.getLogger(ManageOIDCClientApp.class.getName());

    private static final long   serialVersionUID                = -7418084185052822408L;

    /**
     * Creates a client from the JSON in the oauthClientMeta parameter and answers 201 with
     * {"client_zid": ...}. IAMException and ResourceException give 400 with code and description;
     * anything else gives 500 with Z101. IAMException is a subtype of ResourceException (doDelete
     * casts between them), so its catch clause has to stay ahead of the ResourceException one.
     */
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        String clientDetails = req.getParameter("oauthClientMeta");
        JSONObject respJson = new JSONObject();

        try
        {
            String appAccountId = OIDCFilter.getAppAccountId();

            // The org-level id is derived from the app account id, and the two together form the
            // parent path of every Accounts URI below.
            String zaid = RestProtoUtil.getZAIDFromZAAID(appAccountId);

            JSONObject jobj = new JSONObject(clientDetails);

            // The SAML SP app record supplies the name and identifier reused for the client, and
            // its type decides whether the request goes on at all.
            SAMLSpApp spApp = Accounts.getSAMLSpAppURI(zaid, appAccountId, OIDCFilter.getAppId()).GET();

            if(spApp == null)
            {
                LOGGER.log(Level.SEVERE, "Could not find any app with mentioned details");
                throw new IAMException(IAMException.IAMErrorCode.A102); // App Not Found
            }
            else if(spApp.getAppType() != IDPAppType.OIDC.getAppType())
            {
                LOGGER.log(Level.SEVERE, "App Id sent is not an OIDC app type");
                throw new IAMException(IAMException.IAMErrorCode.OIDC101); // Invalid input app id.
            }

            // Called before any OAuth resource is written under this app account, with the org
            // type taken from the filter.
            OAuthDBUtil.checkOrgOAuthSpaceInit(appAccountId, OIDCFilter.getOrgType());

            String client_type = jobj.getString("client_type");

            // The OIDC client type decides which URI lists are read: device clients take no
            // redirect URIs, and only token clients take JavaScript domains.
            OIDCClientType clientType = OIDCClientType.getClientType(client_type);

            // ZidType 3 with the app id as zid ties the client to this OIDC app; it is also marked
            // as a restricted org client created by the app account.
            OAuthClient.Builder clientBuilder = OAuthClient.newBuilder()
                                               .setClientName(spApp.getAppName())
                                               .setHomePageUrl(spApp.getIdentifier())
                                               .setClientType(clientType.getOAuthClientType(false).getType())
                                               .setZid(OIDCFilter.getAppId())
                                               .setZidType(3);

            clientBuilder.setIsRestricted(OAuthRestrictedType.restricted_org_client.getType())
                         .setCreatedBy(appAccountId);

            // org.json's getJSONArray throws when the key is absent, so redirect_uris must be
            // present for every client type, device included; a missing key ends in the 500
            // branch.
            JSONArray redirect_uris = jobj.getJSONArray("redirect_uris");

            if(clientType != OIDCClientType.device && redirect_uris != null)
            {
                for(int i = 0; i < redirect_uris.length(); i++)
                {
                    String url = redirect_uris.getString(i);

                    // The auto permalink of the URL is stored with it, and alterClientDetails
                    // later deletes a redirect URL by the permalink of the same string, so both
                    // sides must derive it identically.
                    OAuthRedirectURL.Builder redirectURLBuilder = OAuthRedirectURL.newBuilder()
                                                                 .setRedirectUrl(url)
                                                                 .setRedirectUrlApl(AccountsUtil.computeAutoPermaLink(url));

                    // Every redirect URL created here is typed SERVER, whatever the client type.
                    redirectURLBuilder.setRedirectUrlType(OAuthRedirectType.SERVER.getValue());

                    clientBuilder.addOAuthRedirectURL(redirectURLBuilder);
                }
            }

            if(clientType == OIDCClientType.token)
            {
                // For token clients js_domain_uris is read the same way and is likewise required.
                JSONArray jd_uris = jobj.getJSONArray("js_domain_uris");

                for(int i = 0; i < jd_uris.length(); i++)
                {
                    String url = jd_uris.getString(i);

                    OAuthJavaScriptDomains.Builder doms = OAuthJavaScriptDomains.newBuilder()
                                                                                .setDomain(url)
                                                                                .setDomainApl(AccountsUtil.computeAutoPermaLink(url));

                    clientBuilder.addOAuthJavaScriptDomains(doms);
                }
            }

            // The org type is resolved to an OrgType whose service name is saved as the
            // CREATED_VIA_API client property.
            OrgType orgType = AccountsConstants.OrgType.valueOf(OIDCFilter.getOrgType(), true, true);

            OAuthClientProperties createdViaApi = OAuthClientProperties.newBuilder()
                                                                       .setPropName(OAuthClientPropertiesConstants.CREATED_VIA_API.getOAuthClientProperty())
                                                                       .setPropValue(orgType.getServiceName())
                                                                       .build();
            
            clientBuilder.addOAuthClientProperties(createdViaApi);

            OIDCApp.Builder thisApp = OIDCApp.newBuilder();

            // Looks up the app's primary OIDCApp row (IS_PRIMARY = 1). If one exists, the new
            // client gets the primary client's zid as its OAUTH_OPEN_ID_PARENT_CLIENT property; if
            // none exists, this client becomes the primary one.
            OIDCApp oidcApp = Accounts.getOIDCAppURI(zaid, appAccountId, OIDCFilter.getAppId()).getQueryString()
                                      .setCriteria(new Criteria(Accounts.RESOURCE.OIDCAPP.IS_PRIMARY, Integer.valueOf(1))).build().GET(); //$NON-NLS-1$

            if(oidcApp != null)
            {
                OAuthClientProperties.Builder oidcMapping = OAuthClientProperties.newBuilder()
                                                           .setPropName(OAuthClientPropertiesConstants.OAUTH_OPEN_ID_PARENT_CLIENT.getOAuthClientProperty())
                                                           .setPropValue(oidcApp.getClientZid());
                clientBuilder.addOAuthClientProperties(oidcMapping);
            }
            else
            {
                // This is the app's first client, so it is flagged primary. The oidc_enabled
                // policy and the RSA keys for the app account are created only when the policy is
                // missing, so they are skipped when the policy already exists.
                thisApp.setIsPrimary(1);

                AppAccountPolicy accPolicy = Accounts.getAppAccountPolicyURI(zaid, appAccountId, "oidc_enabled").GET();

                if(accPolicy == null)
                {
                    accPolicy = AppAccountPolicy.newBuilder()
                                                .setPolicyKey("oidc_enabled")
                                                .setPolicyValue("true")
                                                .build();
                    
                    Accounts.getAppAccountPolicyURI(zaid, appAccountId).POST(accPolicy);

                    Util.createRSAKeysForOAuth(appAccountId);
                }
            }
            // The client is posted and then read back from the returned URI. The builder never
            // sets a client zid, so the zid has to come from the stored client, both for the
            // OIDCApp row and for the response.
            OAuthClientURI oAuthuri = OAuthResource.getOAuthClientURI(appAccountId);

            URI nuri = RestProtoUtil.POST(oAuthuri, clientBuilder.build());

            OAuthClient client = (OAuthClient) RestProtoUtil.GET(nuri);

            thisApp.setClientZid(client.getClientZid());

            // Updating client id and primary app entry in our database
            Accounts.getOIDCAppURI(zaid, appAccountId, OIDCFilter.getAppId()).POST(thisApp.build());

            respJson.put("client_zid", client.getClientZid());
            // 201 is set only after the OIDCApp row has been written; if that write fails, the
            // OAuth client is already stored and the response goes through an error branch.
            resp.setStatus(HttpServletResponse.SC_CREATED);
        }
        catch (IAMException e)
        {
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            respJson.put("error", e.getErrorCodeObj());
            respJson.put("error_description", e.getErrorDescription());
        }
        catch(ResourceException e)
        {
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            respJson.put("error", e.getErrorCodeObj());
            respJson.put("error_description", e.getMessage());
        }
        catch (Exception e)
        {
            // Catches everything else, including JSON errors from a missing or malformed
            // oauthClientMeta, and reports the exception message under code Z101.
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            LOGGER.log(Level.INFO, "Unhandled Exception ",e); //No I18N
            respJson.put("error", IAMException.IAMErrorCode.Z101); //$NON-NLS-1$
            respJson.put("error_description", e.getMessage()); //$NON-NLS-1$
        }

        // Content type and body are written on every path, success or error.
        resp.setContentType("application/json");
        resp.getWriter().write(respJson.toString());
    }

    /**
     * Applies partial changes to the one client chosen by the filter: deleteClientMeta removes the
     * listed values, and updateClientMeta adds them and may change the enabled flag. Either
     * parameter may be absent; with neither, only the cache is cleared and success is returned.
     * Deletions always run before additions.
     */
    protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        String updateClientDetails = req.getParameter("updateClientMeta");
        String deleteClientDetails = req.getParameter("deleteClientMeta");
        JSONObject respJson = new JSONObject();

        try
        {
            String appAccountId = OIDCFilter.getAppAccountId();
            String appId = OIDCFilter.getAppId();
            String clientZid = OIDCFilter.getClientZid();
            String zaid = OIDCFilter.getZOID();
            
            // The client must belong to this app account and app; otherwise A102 gives 400.
            OIDCApp oidcApp = Accounts.getOIDCAppURI(zaid, appAccountId, appId, clientZid).GET();

            if(oidcApp == null)
            {
                LOGGER.log(Level.SEVERE, "Could not find any app with mentioned details"); //No i18N
                throw new IAMException(IAMException.IAMErrorCode.A102);
            }

            // The client is fetched once, before any change, and alterClientDetails checks
            // presence against this snapshot. A URI listed in both parameters is therefore deleted
            // first, then still seen as present by the update pass and not added again.
            OAuthClient client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getAppGroupIDFromClientZID(clientZid), clientZid, true);

            OAuthClientType oauthClientType = OAuthConstants.OAuthClientType.getClienType(client.getClientType());

            // The stored OAuth client type is mapped back to the OIDC type that decides which
            // lists alterClientDetails touches.
            OIDCClientType clientType = OIDCClientType.getOIDCClientType(oauthClientType, false);

            JSONObject updatedDetails;

            if(deleteClientDetails != null)
            {
                updatedDetails = new JSONObject(deleteClientDetails);
                alterClientDetails(updatedDetails, Method.DELETE, client, clientType);
            }

            if(updateClientDetails != null)
            {
                updatedDetails = new JSONObject(updateClientDetails);
                alterClientDetails(updatedDetails, Method.POST, client, clientType);

                // status is optional. true maps to 1 and false to 0, and the row is written only
                // when that value differs from its current is-enabled value.
                Boolean status = updatedDetails.has("status") ? updatedDetails.getBoolean("status") : null; //No i18N

                if(status != null)
                {
                    int updatedStatus = (status) ? 1 : 0;

                    if(updatedStatus != oidcApp.getIsEnabled())
                    {
                        OIDCApp updatedAppStatus = OIDCApp.newBuilder()
                                                          .setIsEnabled(updatedStatus)
                                                          .build();
                        try
                        {
                            // The row is addressed through its parent ids. A failed update is only
                            // logged, so the response still reports success.
                            Accounts.getOIDCAppURI(oidcApp.getParent().getZaid(), oidcApp.getParent().getZaaid(), oidcApp.getParent().getAppId(), oidcApp.getClientZid()).PUT(updatedAppStatus);
                        }
                        catch(ResourceException e)
                        {
                            LOGGER.log(Level.WARNING, "Exception while updating app status : {0}, exception: {1}", new Object[] {oidcApp.getClientZid(), e}); //No i18N
                        }
                    }
                }
            }
            
            // Clears the cached entry for this client zid after the changes, even when nothing was
            // changed.
            MemCacheInternalUtil.clear(MemCacheConstants.APPACCOUNT, MemCacheConstants.getOIDCClient(clientZid));

            respJson.put("status", "success");
        }
        catch(Exception e)
        {
            // IAMException gives 400 with its code and description; any other exception, JSON
            // parse errors included, gives 500 with Z101.
            if(e instanceof IAMException)
            {
                resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                respJson.put("error", ((IAMException) e).getErrorCodeObj());
                respJson.put("error_description", ((IAMException) e).getErrorDescription());
            }
            else
            {
                resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                LOGGER.log(Level.INFO, "Unhandled Exception ",e); //No I18N
                respJson.put("error", IAMException.IAMErrorCode.Z101); //$NON-NLS-1$
                respJson.put("error_description", e.getMessage()); //$NON-NLS-1$
            }
        }
        resp.setContentType("application/json");
        resp.getWriter().write(respJson.toString());
    }

    /**
     * Applies one direction of change to the client's redirect URIs and JavaScript domains. Each
     * listed value is checked against the client's current list: DELETE removes it only if
     * present, POST adds it only if absent, and every other case does nothing, so repeating a
     * request changes nothing further. A failure on one value is logged and the loop moves on, so
     * the caller is not told which values failed.
     */
    private void alterClientDetails(JSONObject clientDetails, Method method, OAuthClient client, OIDCClientType clientType) throws IAMException
    {
        // Both keys are optional here, unlike in doPost; a missing key skips that list.
        JSONArray redirectUris = clientDetails.has("redirect_uris") ? clientDetails.getJSONArray("redirect_uris") : null; //No I18N

        // Redirect URIs of device clients are never changed, even when a list is sent.
        if(redirectUris != null && (clientType != OIDCClientType.device))
        {
            for(int i = 0; i < redirectUris.length(); i++)
            {
                String uri = redirectUris.getString(i);

                boolean isUriPresent = false;

                // Exact string comparison over the whole list, so a value that differs only in
                // case or a trailing slash counts as absent.
                for(OAuthRedirectURL redUrl : client.getOAuthRedirectURLList())
                {
                    if(uri.equals(redUrl.getRedirectUrl()))
                    {
                        isUriPresent = true;
                    }
                }

                if(method == Method.DELETE && isUriPresent)
                {
                    try
                    {
                        // The redirect URL resource is addressed by app group id, client id and
                        // the permalink of the URI.
                        OAuthResource.getOAuthRedirectURLURI(client.getParent().getOauthAppGroupId(), client.getClientId(), AccountsUtil.computeAutoPermaLink(uri)).DELETE();
                    }
                    catch(Exception e)
                    {
                        LOGGER.log(Level.WARNING, "Exception while deleting the redirect url: {0}, exception: {1}", new Object[] {uri, e}); //No i18N
                    }
                }
                else if(method == Method.POST && !isUriPresent)
                {
                    try
                    {
                        // Only the URL is set on the new redirect URL; no permalink or type is
                        // given here.
                        OAuthRedirectURL redirectUrl = OAuthRedirectURL.newBuilder().setRedirectUrl(uri).build();
                        OAuthResource.getOAuthRedirectURLURI(client.getParent().getOauthAppGroupId(),client.getClientId()).POST(redirectUrl);
                    }
                    catch(Exception e)
                    {
                        LOGGER.log(Level.WARNING, "Exception while inserting the redirect uri: {0}, exception: {1}", new Object[] {uri, e}); //No i18N
                    }
                }
            }
        }

        JSONArray js_domain_uris = clientDetails.has("js_domain_uris") ? clientDetails.getJSONArray("js_domain_uris") : null; //No I18N

        // JavaScript domains change only for token clients, under the same present/absent rules as
        // redirect URIs.
        if(js_domain_uris != null && (clientType == OIDCClientType.token))
        {
            for(int i = 0; i < js_domain_uris.length(); i++)
            {
                String uri = js_domain_uris.getString(i);

                boolean isDomainPresent = false;

                for(OAuthJavaScriptDomains dom : client.getOAuthJavaScriptDomainsList())
                {
                    if(uri.equals(dom.getDomain()))
                    {
                        isDomainPresent = true;
                    }
                }

                if(method == Method.DELETE && isDomainPresent)
                {
                    try
                    {
                        OAuthResource.getOAuthJavaScriptDomainsURI(client.getParent().getOauthAppGroupId(), client.getClientId(), AccountsUtil.computeAutoPermaLink(uri)).DELETE();
                    }
                    catch(Exception e)
                    {
                        LOGGER.log(Level.WARNING, "Exception while deleting the js dom uri {0}, exception {1}", new Object[] {uri, e}); //No i18N
                    }
                }
                else if(method == Method.POST && !isDomainPresent)
                {
                    try
                    {
                        OAuthJavaScriptDomains jsDom = OAuthJavaScriptDomains.newBuilder().setDomain(uri).build();
                        OAuthResource.getOAuthJavaScriptDomainsURI(client.getParent().getOauthAppGroupId(),client.getClientId()).POST(jsDom);
                    }
                    catch(Exception e)
                    {
                        LOGGER.log(Level.WARNING, "Exception while inserting the js dom uri {0}, exception {1}", new Object[] {uri, e}); //No i18N
                    }
                }
            }
        }
    }

    /**
     * Deletes one client's OIDCApp row. The primary client, which later clients name as their
     * parent, is refused with OIDC102 (400); the log points to deactivating it instead, which
     * doPut's status field does.
     */
    protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        String appAccountId = OIDCFilter.getAppAccountId();
        String appId = OIDCFilter.getAppId();
        String clientZid = OIDCFilter.getClientZid();
        String zaid = OIDCFilter.getZOID();
        
        JSONObject respJson = new JSONObject();

        try
        {
            OIDCApp oidcApp = Accounts.getOIDCAppURI(zaid, appAccountId, appId, clientZid).GET();

            if(oidcApp == null)
            {
                LOGGER.log(Level.SEVERE, "Could not find any app with mentioned details"); //No i18N
                throw new IAMException(IAMException.IAMErrorCode.A102);
            }

            if(oidcApp.getIsPrimary() == 1)
            {
                LOGGER.log(Level.SEVERE, "Cannot delete Primary App, deactivate instead");
                throw new IAMException(IAMException.IAMErrorCode.OIDC102); // invalid, cannot delete primary app
            }

            // The boolean from DELETE is echoed as status, so a false result still answers 200.
            boolean status = Accounts.getOIDCAppURI(zaid, appAccountId, appId, clientZid).DELETE();

            respJson.put("status", status);
        }
        catch (ResourceException e)
        {
            if(e instanceof  IAMException)
            {
                resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                respJson.put("error", ((IAMException) e).getErrorCodeObj());
                respJson.put("error_description", ((IAMException) e).getErrorDescription());
            }
            else
            {
                resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                LOGGER.log(Level.INFO, "Unhandled Exception ",e); // NO i18N
                respJson.put("error", IAMException.IAMErrorCode.Z101); // No i18N
                respJson.put("error_description", e.getMessage()); // No i18N
            }
        }

        resp.setContentType("application/json");
        resp.getWriter().write(respJson.toString());
    }
}

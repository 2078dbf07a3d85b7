package com.zoho.accounts.internal;

import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.internal.util.Util;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * The parameters of a sign-in: the OAuth parameters of the request (servicename, serviceurl,
 * portal, client_portal, state...) and what the sign-in adds: the client portal signed in to, the
 * identity provider ("provider") and its session, the app ("appname"), the org type and whether
 * the request is an authorize callback ("ocb"). It is read from an HTTP request, or from the query
 * string of a resource URI (a sign-up through the REST API). toJson and updateParams carry it
 * across the steps of a sign-in.
 */
public class AuthenticationParams extends OAuthParams
{
    private static final Logger LOGGER = Logger.getLogger(AuthenticationParams.class.getName());

    private HttpServletRequest request;
    private URI uri;
    private String appName;
    private String clientZaid;
    private String provider;
    private String serviceAppName;
    private String sessionId;
    private int orgType = -1;
    private boolean stateReset = false;
    private String state;

    public AuthenticationParams(HttpServletRequest request)
    {
        super(request);
        this.request = request;
        this.provider = getParameter("provider"); //No I18N
        this.serviceAppName = getParameter("appname"); //No I18N
    }

    /** Parameters read from the query string of uri; the request may be set later with setRequest. */
    public AuthenticationParams(URI uri, HttpServletRequest request)
    {
        super();
        this.uri = uri;
        this.request = request;
        String serviceName = getParameter("servicename"); //No I18N
        this.appName = Util.isValid(serviceName) ? serviceName : "AaaServer"; //No I18N
        String redirectUri = getParameter("redirect_uri"); //No I18N
        setRedirectURI(Util.isValid(redirectUri) ? redirectUri : getParameter("serviceurl")); //No I18N
        this.provider = getParameter("provider"); //No I18N
        this.serviceAppName = getParameter("appname"); //No I18N
    }

    /** A failed lookup is logged and gives null, as a portal that names no account does. */
    @Override
    public Account getRequestedAccount()
    {
        try
        {
            return super.getRequestedAccount();
        }
        catch(ResourceException e)
        {
            LOGGER.log(Level.WARNING, "Exception while getting the requested account", e); //No I18N
            return null;
        }
    }

    /** Read from the URI's query string when there is one (OAuthParams reads from the request). */
    @Override
    public String getParameter(String name)
    {
        if(uri != null)
        {
            return uri.getQueryString().getParameter(name);
        }
        return super.getParameter(name);
    }

    public HttpServletRequest getRequest()
    {
        return request;
    }

    public void setRequest(HttpServletRequest request)
    {
        this.request = request;
    }

    @Override
    public String getAppName()
    {
        return appName != null ? appName : super.getAppName();
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    /** The app signed in to: OAuthParams holds it for a request without a client_id; else the app of getAppName (AaaServer when none). */
    @Override
    public com.zoho.accounts.AppResourceProto.App getApp()
    {
        com.zoho.accounts.AppResourceProto.App app = super.getApp();
        return app != null ? app : Util.getApp(Util.isValid(getAppName()) ? getAppName() : "AaaServer"); //No I18N
    }

    /** The client portal signed in to. */
    public void setClientZaid(String clientZaid)
    {
        this.clientZaid = clientZaid;
    }

    /** The ZAID of the portal signed in to: the client portal set, else the requested portal. */
    public String getZAID()
    {
        return Util.isValid(clientZaid) ? clientZaid : getRequestedDomain();
    }

    /** Whether a client portal user signs in to a known client portal. */
    public boolean isClientAuth()
    {
        return isClientUser() && Util.isValid(getZAID());
    }

    /** The identity provider of a federated sign-in, e.g. "google"; null for other sign-ins. */
    public String getProvider()
    {
        return provider;
    }

    public String getServiceAppName()
    {
        return serviceAppName;
    }

    /** The session of the identity provider that the sign-in came through. */
    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    @Override
    public int getOrgType()
    {
        return orgType != -1 ? orgType : super.getOrgType();
    }

    public void setOrgType(int orgType)
    {
        this.orgType = orgType;
    }

    /** Whether the request comes back from an authorize redirect ("ocb" attribute or parameter). */
    public boolean getIsCallBack()
    {
        return request != null && ("true".equals(request.getAttribute("ocb")) || "true".equals(getParameter("ocb"))); //No I18N
    }

    /** Drops the state of this request: the state comes from the next updateParams instead. */
    public void resetState()
    {
        this.stateReset = true;
        this.state = null;
    }

    @Override
    public String getState()
    {
        return stateReset ? state : super.getState();
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject json = super.toJson();
        try
        {
            json.putOpt("servicename", appName); //No I18N
            json.putOpt("client_zaid", clientZaid); //No I18N
            json.putOpt("provider", provider); //No I18N
            json.putOpt("appname", serviceAppName); //No I18N
            if(orgType != -1)
            {
                json.put("orgtype", orgType); //No I18N
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception while converting to json", e); //No I18N
        }
        return json;
    }

    @Override
    public void updateParams(JSONObject params)
    {
        super.updateParams(params);
        if(params.has("servicename")) //No I18N
        {
            this.appName = params.optString("servicename"); //No I18N
        }
        if(params.has("client_zaid")) //No I18N
        {
            this.clientZaid = params.optString("client_zaid"); //No I18N
        }
        if(params.has("provider")) //No I18N
        {
            this.provider = params.optString("provider"); //No I18N
        }
        if(params.has("appname")) //No I18N
        {
            this.serviceAppName = params.optString("appname"); //No I18N
        }
        if(params.has("orgtype")) //No I18N
        {
            this.orgType = params.optInt("orgtype", -1); //No I18N
        }
        if(stateReset && params.has("state")) //No I18N
        {
            this.state = params.optString("state"); //No I18N
        }
    }
}

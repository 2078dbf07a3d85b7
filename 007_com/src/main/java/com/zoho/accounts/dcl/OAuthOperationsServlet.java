/*
 * Receives a JSON envelope naming a resource path, an HTTP method and optional data, and applies
 * that request to OAuth clients and related records in this data centre. doPost splits the path on
 * "/" and dispatches to get, post, put or delete. Each of these reads the detail type from node 1,
 * the client type or group from node 2 and the client id from node 3, then reads or writes through
 * OAuthResource or AppResource and prints one JSON object. The public static helpers wrap single
 * sub-resource writes, client deletion, key store writes and the cross-DC check, and report a
 * boolean instead of throwing. The "loc" request parameter carries the location that the client,
 * key store and DC-details code reads.
 */
package com.zoho.accounts.dcl;

import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto.App.AppKeyStore;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthClientPropertiesURI;
import com.zoho.accounts.OAuthResource.OAuthClientScopesURI;
import com.zoho.accounts.OAuthResource.OAuthClientURI;
import com.zoho.accounts.OAuthResource.OAuthJavaScriptDomainsURI;
import com.zoho.accounts.OAuthResource.OAuthRedirectURLURI;
import com.zoho.accounts.OAuthResource.RESOURCE;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileAppService;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails;
import com.zoho.accounts.actions.oauth2.OAuthDCHandling;
import com.zoho.accounts.actions.oauth2.OAuthDCHandling.DetailType;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.util.Util;
import com.zoho.protobuf.Message;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.Criteria.Comparator;
import com.zoho.resource.Representation;
import com.zoho.resource.ResourceException;
import com.zoho.resource.ResourceType;
import com.zoho.resource.Transferer.Method;
import com.zoho.resource.URI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Holds no instance state besides the static logger, so one servlet instance can serve concurrent
 * requests; every value a request needs travels as a method argument.
 */
public class OAuthOperationsServlet extends HttpServlet
{
    private static final Logger LOGGER = Logger.getLogger(OAuthOperationsServlet.class.getName());
    private static final long serialVersionUID = 1L;

    /**
     * The real operation travels inside the body, not in the servlet path or method: the body must
     * be a JSON object with "uri" and "requestMethod", plus "data" when the operation needs input.
     * Each handler writes its own response, so this method prints only on the default branch or
     * when parsing fails.
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // Set before any branch so that both success and error bodies, including those printed by
        // the handlers, go out as JSON.
        response.setContentType("application/json");
        try
        {
            JSONObject result = new JSONObject();
            JSONObject payload = new JSONObject();
            String payloadString = Util.getAsString(request.getInputStream());
            // When the body reads as null the payload stays an empty object, so the
            // getString("uri") call below throws and the catch prints the generic failure.
            if(payloadString != null)
            {
                payload = new JSONObject(payloadString);
            }
            // With a uri of the form "/type/group/id", split yields an empty first element, so
            // index 1 is the detail type, 2 the group and 3 the client id; delete also reads an
            // index-4 key. Trailing empty parts are dropped by String.split, which getNode then
            // reports as null.
            String[] nodes = payload.getString("uri").split("/");
            // org.json's optString turns a nested object into its text, so "data" may be sent
            // either as an object or as its string form; both are reparsed here. When "data" is
            // absent the handlers receive null.
            JSONObject data = payload.optString("data", null) != null ? new JSONObject(payload.optString("data")) : null;
            // Method.valueOf throws for a name that is not a constant, which the catch below turns
            // into the failure reply, so the default branch is reached only by Method constants
            // other than these four.
            Method requestMethod = Method.valueOf(payload.getString("requestMethod"));

            // Dispatch the wrapped request by its original HTTP method
            switch (requestMethod)
            {
                case GET:
                    get(request, response, nodes, data);
                    break;
                case POST:
                    post(request, response, nodes, data);
                    break;
                case PUT:
                    put(request, response, nodes, data);
                    break;
                case DELETE:
                    delete(request, response, nodes, data);
                    break;
                default:
                    LOGGER.log(Level.WARNING, "Invalid request method.");
                    result.put("result", "failure");
                    result.put("message", "Something went wrong.");
                    response.getWriter().print(result);
            }
        }
        catch (Exception e)
        {
            // Covers malformed JSON, a missing "uri" or "requestMethod", an unknown method name
            // and any I/O failure while printing, all with the same generic message.
            LOGGER.log(Level.WARNING, "Exception occurred while Sync", e);
            JSONObject result = new JSONObject().put("result", "failure").put("message", "Something went wrong.");
            response.getWriter().print(result);
        }
    }

    /**
     * Serves reads. Depending on the detail type, node 2 is a client group, a device verification
     * code or a service name. Client cases answer at once. The device cases only choose a space id
     * and share the token lookup after the switch. Any exception is logged and answered with
     * {"status":"false"} instead of the result/message form.
     */
    private void get(HttpServletRequest request, HttpServletResponse response, String[] nodes, JSONObject data) throws IOException
    {
        try
        {
            String clientType = getNode(nodes, 2);
            String clientId = getNode(nodes, 3);
            String detailsType = getNode(nodes, 1);
            String location = request.getParameter("loc");
            String spaceId;
            JSONObject res = new JSONObject();
            DetailType dt = DetailType.getDetailType(detailsType);
            // A client id is required unless the detail type is a limited-input device type or
            // INTERDCSIGNATURE, because those lookups key only on node 2.
            if(clientType == null || (clientId == null && !dt.isLimitedInputDeviceType()
                && dt != OAuthDCHandling.DetailType.INTERDCSIGNATURE))
            {
                res.put("error", "invalid_client");
            }
            else
            {
                // Stays null for every case except SYSTEM_DEVICE, CLIENT_DEVICE and DEVICE, so
                // only those three reach the device token lookup below.
                spaceId = null;
                switch (dt){
                    case CLIENT_DETAILS:
                        List<String> list = new ArrayList<>(12);
                        // Asking for these sub-resources makes the returned client carry its
                        // redirect URLs, scopes and properties, so the serialized client_details
                        // includes them.
                        Collections.addAll(list, OAuthResource.RESOURCE.OAUTHREDIRECTURL.table(),
                            OAuthResource.RESOURCE.OAUTHCLIENTSCOPES.table(),
                            OAuthResource.RESOURCE.OAUTHCLIENTPROPERTIES.table());
                        OAuthClient client = (OAuthClient) OAuthResource.getOAuthClientURI(clientType, clientId)
                            .setSubResources(list)
                            .GET();
                        String clientDetails = Representation.toJSONString(client);
                        res.put("client_details", clientDetails);
                        res.put("client_id", client.getClientId());
                        break;
                    case CLIENT_SECRET: {
                        // Fetches only the client itself and returns its id and secret.
                        OAuthClient client1 = OAuthResource.getOAuthClientURI(clientType, clientId).GET();
                        res.put("client_id", client1.getClientId());
                        res.put("client_secret", client1.getClientSecret());
                    }
                    break;
                    case SYSTEM_DEVICE:
                        spaceId = "system";
                        break;
                    case CLIENT_DEVICE:
                        spaceId = "client";
                        break;
                    case DEVICE:
                        // Device tokens of the DEVICE type are looked up in the space named by the
                        // OAUTH_DEVICE app group id, unlike the fixed "system" and "client" spaces
                        // above.
                        spaceId = OAuth2Util.OAuthAppGroup.OAUTH_DEVICE.getOAuthAppGroupID();
                        break;
                    case INTERDCSIGNATURE:
                        // Node 2 is read again here, this time as a service name; the "loc"
                        // parameter serves as the key store label, so the answer says whether a
                        // key is stored for that service and location.
                        String serviceName = getNode(nodes, 2);
                        AppKeyStore appkeys = null;
                        if(serviceName != null)
                        {
                            String label = location;
                            appkeys = AppResource.getAppKeyStoreURI(serviceName, label).GET();
                        }
                        if(appkeys == null)
                        {
                            res.put("result", "false");
                            // Breaks out of the switch early so "true" is written only when a key
                            // store entry was found.
                            break;
                        }
                        res.put("result", "true");
                        break;
                    default:
                        res.put("error", "invalid_operation");
                }
                if(spaceId != null){
                    // Finds the token whose VERIFICATION_CODE equals node 2 and loads its scope
                    // rows with it, which OAuthScope.getDeviceTokenScopesAsString then reads.
                    OAuthDeviceToken token = (OAuthDeviceToken) OAuthResource.getOAuthDeviceTokenURI(spaceId, "__DOUBLE_SLASH_")
                        .getQueryString()
                        .setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHDEVICETOKEN.VERIFICATION_CODE, clientType))
                        .addSubResource(OAuthResource.RESOURCE.OAUTHDEVICETOKENSCOPES.table())
                        .build()
                        .GET();
                    if(token != null)
                    {
                        // The token's parent supplies the group and client id. For groups other
                        // than the device group isCrossDCEnabled answers true, so only
                        // device-group clients need a DC-details record for this location.
                        if(isCrossDCEnabled(token.getParent().getOauthAppGroupId(), token.getParent().getClientId(), location))
                        {
                            res.put("message", Representation.toJSONString(OAuthScope.getDeviceTokenScopesAsString(token)));
                            res.put("result", "success");
                        }
                        else
                        {
                            res.put("result", "failure");
                            res.put("message", "cross_dc_disabled");
                        }
                    }
                    else
                    {
                        // No token matched the verification code in node 2.
                        res.put("error", "invalid_code");
                    }
                }
            }
            // Every branch above only fills res, so exactly one JSON object is printed on the
            // normal path.
            response.getWriter().print(res);
        }
        catch (Exception e)
        {
            // Catches JSON, resource and cast failures from any branch, including a null client
            // from GET whose getClientId then throws.
            LOGGER.log(Level.WARNING, "exception in proceesing config get", e);
            response.getWriter().print(new JSONObject().put("status", "false").toString());
        }
    }

    /**
     * Serves creates. Node 2 must be present; node 3 is read only by the sub-resource cases, and
     * each case reads its own keys from data. Errors are logged and answered with
     * {"status":"false"}.
     */
    private void post(HttpServletRequest request, HttpServletResponse response, String[] nodes, JSONObject data) throws IOException
    {
        try
        {
            JSONObject res = new JSONObject();
            String clientType = getNode(nodes, 2);
            String detailsType = getNode(nodes, 1);
            String clientId = getNode(nodes, 3);
            String location = request.getParameter("loc");
            DetailType dt = DetailType.getDetailType(detailsType);
            if(clientType == null)
            {
                res.put("result", "failure");
                res.put("message", "invalid_operation");
            }
            else
            {
                switch (dt)
                {
                    case INTERDCSIGNATURE: {
                        // Both "serviceName" and "signature" must be present; otherwise nothing is
                        // stored and "false" is returned. A null data object throws and ends in
                        // the catch.
                        JSONObject interDcProps = data;
                        boolean result = false;
                        if(interDcProps.has("serviceName") && interDcProps.has("signature"))
                        {
                            result = handelInterDCSignature(interDcProps.getString("serviceName"), interDcProps.getString("signature"), location, Method.POST);
                        }
                        res.put("result", result ? "true" : "false");
                        break;
                    }
                    // Loads the incoming client from data. If a client with that group and id
                    // already exists here and its zid is "system", only its primary DC is set to
                    // this location. Otherwise a new client is posted with its scope ids mapped to
                    // this data centre's scope group ids.
                    case CLIENT:
                        OAuthClientURI uriinstance = OAuthResource.getOAuthClientURI(clientType);
                        // This is the length of the whole envelope request, not of data; the
                        // servlet API returns -1 when it is unknown, in which case message stays
                        // null and the reply is invalid_body.
                        int contentLength = request.getContentLength();
                        OAuthClient message = null;
                        if(contentLength > 0)
                        {
                            ResourceType resource = uriinstance.getResource();
                            Message.Builder builder = resource.getNewBuilder();
                            message = (OAuthClient) Representation.loadFromJSON(builder, data.toString());
                        }

                        // Addressed by the group and id carried inside the message, not by the
                        // path nodes.
                        OAuthClientURI clientUri = message != null ? OAuthResource.getOAuthClientURI(message.getParent().getOauthAppGroupId(), message.getClientId()) : null;

                        // The GET runs before the zid test, so the zid is checked only for a
                        // client that already exists here.
                        if(clientUri != null && clientUri.GET() != null && message.getZid().equalsIgnoreCase("system"))
                        {
                            // A fresh builder carrying only the primary DC, set to the caller's
                            // location, is sent to the existing client.
                            OAuthClient.Builder builder = OAuthClient.newBuilder().setPrimaryDc(location);
                            clientUri.PUT(builder.build());
                            res.put("result", "success");
                        }
                        else if(message != null)
                        {
                            // Scope ids sent from the other data centre are resolved locally and
                            // each one is replaced at the same list position. For example, an
                            // entry at index 0 with id S becomes an entry at index 0 whose scope
                            // id is the group id of the local scope found for S.
                            List<OAuthClientScopes> sopeList = message.getOAuthClientScopesList();
                            OAuthClient.Builder remoteClient = OAuthClient.newBuilder().mergeFrom(message);

                            if(sopeList != null&& !sopeList.isEmpty())
                            {
                                int index = 0;
                                for (OAuthClientScopes c: sopeList) {
                                    String scopeID = c.getScopeId();
                                    // The isAPIKey flag passed to getScope is true only when the
                                    // client type equals 8.
                                    boolean isAPIKey = (remoteClient.getClientType() == 8);
                                    OAuthScope scope = OAuthScope.getScope(scopeID, isAPIKey);
                                    if(scope == null)
                                    {
                                        LOGGER.log(Level.SEVERE, "OAuth Scope missing in the remote dc {0}", scopeID);
                                        // Throwing here aborts before the POST, so no client is
                                        // created when any scope cannot be resolved; the catch
                                        // then prints {"status":"false"}.
                                        throw new Exception();
                                    }
                                    OAuthClientScopes.Builder buid = OAuthClientScopes.newBuilder().mergeFrom(c).setScopeId(scope.getGroupID());
                                    remoteClient.setOAuthClientScopes(index, buid.build());
                                    index ++;
                                }
                            }

                            List<OAuthClientProperties> clientProperties = message.getOAuthClientPropertiesList();
                            if(clientProperties != null)
                            {
                                for (OAuthClientProperties prop : clientProperties) {
                                    // The property name is compared ignoring case but the value
                                    // must be exactly "true" for the unified-secret header to be
                                    // added to the POST.
                                    if(prop.getPropName().equalsIgnoreCase("unified_secret") && prop.getPropValue().equals("true"))
                                    {
                                        uriinstance.addHeader("X-OAuth-unified-secret", "true");
                                    }
                                }
                            }
                            // The X-OAuth-Sync header is added on the same URI object as any
                            // unified-secret header, so both travel with this POST. The returned
                            // URI is then read back so the reply carries the stored client rather
                            // than the input.
                            URI result = uriinstance.addHeader("X-OAuth-Sync", "true").POST(remoteClient.build());

                            res.put("result", "success");
                            res.put("uri", result);
                            OAuthClient client = (OAuthClient) result.GET();

                            String clientDetails = Representation.toJSONString(client);
                            res.put("client_details", clientDetails);
                            res.put("client_id", client.getClientId());
                        }
                        else
                        {
                            res.put("result", "failure");
                            res.put("message", "invalid_body");
                        }

                        break;
                    // "new_redirect_url" is required and getString throws without it;
                    // "redirection_type" is optional, and -1 tells the handler to leave the type
                    // unset.
                    case REDIRECT_URL:
                        JSONObject arr = data;
                        String newRedirectURL = arr.getString("new_redirect_url");
                        int redirectUrlType = -1;
                        if (arr.has("redirection_type")) {
                            redirectUrlType = arr.getInt("redirection_type");
                        }
                        handleOAuthedirectUrl(clientId, clientType, null, newRedirectURL, Method.POST, redirectUrlType);
                        break;
                    // Loads an OAuthMobileDevices record from data, whose parent names the service
                    // and app. The app name record must already exist, as created by
                    // MOBILEAPPCATEGORY. A new device record is posted whole; an existing one is
                    // replaced and its first detail row is posted or updated separately.
                    case MOBILEAPP: {
                        JSONObject mobilePostBody = data;
                        OAuthMobileDevices.Builder mobileDevicesBuilder = OAuthMobileDevices.newBuilder();
                        Representation.loadFromJSON(mobileDevicesBuilder, mobilePostBody.toString());

                        String clientID = mobileDevicesBuilder.getOauthClientId();
                        String serviceName = mobileDevicesBuilder.getParent().getServiceName();
                        String appName = mobileDevicesBuilder.getParent().getMobileAppName();
                        if(OAuthResource.getOAuthMobileAppNameURI(serviceName, appName).GET() == null)
                        {
                            res.put("result", "failure");
                            res.put("message", "mobileappcategory not created");
                            break;
                        }
                        OAuthMobileDevices mobileDeviceData = (OAuthMobileDevices) OAuthResource.getOAuthMobileDevicesURI(serviceName, appName, clientID)
                            .addSubResource(OAuthResource.RESOURCE.OAUTHMOBILEDEVICESDETAILS.table())
                            .GET();
                        if(mobileDeviceData == null)
                        {
                            OAuthResource.getOAuthMobileDevicesURI(serviceName, appName, clientID).POST(mobileDevicesBuilder.build());
                        }
                        else
                        {
                            // Only the first detail row is considered, both in the input and in
                            // the stored record.
                            OAuthMobileDevices.OAuthMobileDevicesDetails deviceDetailsFromInput = mobileDevicesBuilder.getOAuthMobileDevicesDetailsCount() > 0 ? mobileDevicesBuilder.getOAuthMobileDevicesDetails(0): null;
                            OAuthMobileDevices.OAuthMobileDevicesDetails mobileDeviceDetailsalreadyPresent = mobileDeviceData.getOAuthMobileDevicesDetailsCount() > 0 ? mobileDeviceData.getOAuthMobileDevicesDetails(0): null;
                            OAuthMobileDevicesDetails.Builder deviceDetails = OAuthMobileDevicesDetails.newBuilder();
                            if(deviceDetailsFromInput != null)
                            {
                                // The input detail is removed before the parent PUT so that the
                                // PUT carries no detail rows; the detail is written by the
                                // separate calls below.
                                mobileDevicesBuilder.removeOAuthMobileDevicesDetails(0);
                            }
                            // Replaces the stored device record with the input minus its detail
                            // row.
                            OAuthResource.getOAuthMobileDevicesURI(serviceName, appName, clientID).PUT(mobileDevicesBuilder.build());

                            // Fields are compared ignoring case and only those that differ are
                            // set. For example, stored audience "a" and input audience "b" set
                            // audience "b" and send the PUT with the criterion AUDIENCE_ID = "a",
                            // so the stored row is found by its old audience id.
                            if(mobileDeviceDetailsalreadyPresent != null)
                            {
                                boolean updateRequired = false;
                                if(!mobileDeviceDetailsalreadyPresent.getAppClientId().equalsIgnoreCase(deviceDetailsFromInput.getAppClientId()))
                                {
                                    deviceDetails.setAppClientId(deviceDetailsFromInput.getAppClientId());
                                    updateRequired = true;
                                }
                                if(!mobileDeviceDetailsalreadyPresent.getProjectId().equalsIgnoreCase(deviceDetailsFromInput.getProjectId()))
                                {
                                    deviceDetails.setProjectId(deviceDetailsFromInput.getProjectId());
                                    updateRequired = true;
                                }
                                if(!mobileDeviceDetailsalreadyPresent.getAudienceId().equalsIgnoreCase(deviceDetailsFromInput.getAudienceId()))
                                {
                                    deviceDetails.setAudienceId(deviceDetailsFromInput.getAudienceId());
                                    updateRequired = true;
                                }
                                if(updateRequired)
                                {
                                    OAuthResource.getOAuthMobileDevicesDetailsURI(serviceName, appName, clientID)
                                        .getQueryString()
                                        .setCriteria(new Criteria(RESOURCE.OAUTHMOBILEDEVICESDETAILS.AUDIENCE_ID, mobileDeviceDetailsalreadyPresent.getAudienceId()))
                                        .build()
                                        .PUT(deviceDetails.build());
                                }
                            }
                            else if(deviceDetailsFromInput != null)
                            {
                                deviceDetails.setAppClientId(deviceDetailsFromInput.getAppClientId())
                                    .setProjectId(deviceDetailsFromInput.getProjectId())
                                    .setAudienceId(deviceDetailsFromInput.getAudienceId());
                                OAuthResource.getOAuthMobileDevicesDetailsURI(serviceName, appName, clientID).POST(deviceDetails.build());
                            }
                        }
                        // Written only on this success path; the early failure break above skips
                        // it.
                        res.put("clearCache",true);
                        res.put("result","success");
                        break;
                    }
                    // Loads an OAuthMobileAppName from data. The parent service record is posted
                    // first when it does not exist, since the app name is addressed under it, and
                    // the app name is then written with POSTONPUT.
                    case MOBILEAPPCATEGORY: {

                        JSONObject audiencePostBody = data;
                        OAuthMobileAppName.Builder appNameBuilder = OAuthMobileAppName.newBuilder();
                        Representation.loadFromJSON(appNameBuilder,audiencePostBody.toString());
                        String serviceName = appNameBuilder.getParent().getServiceName();
                        if(OAuthResource.getOAuthMobileAppServiceURI(serviceName).GET() == null)
                        {
                            OAuthResource.getOAuthMobileAppServiceURI()
                                .POST(OAuthMobileAppService.newBuilder().setServiceName(serviceName).build());
                        }
                        OAuthResource.getOAuthMobileAppNameURI(serviceName,appNameBuilder.getMobileAppName())
                            .POSTONPUT(appNameBuilder.build());
                        res.put("clearCache",true);
                        res.put("result","success");
                        break;
                    }
                    // "is_api_key" is required. A new scope is resolved only when "new_app_name"
                    // is present, which then also requires "new_scope_name" and
                    // "new_operation_type". Without it newScope is null, and handelOAuthScope
                    // makes no call and returns false.
                    case SCOPE:
                        JSONObject clientScope = data;
                        String newServiceName = null;
                        String newScopeName = null;
                        int requestedOperationType = 0;
                        OAuthScope newScope = null;
                        boolean isAPIKey = clientScope.getBoolean("is_api_key");
                        if (clientScope.has("new_app_name")) {
                            newServiceName = clientScope.getString("new_app_name");
                            newScopeName = clientScope.getString("new_scope_name");
                            requestedOperationType = clientScope.getInt("new_operation_type");
                            newScope = OAuthScope.getOAuthScope(newServiceName, newScopeName, isAPIKey);
                        }
                        handelOAuthScope(clientId, clientType, null, newScope, requestedOperationType, Method.POST);
                        break;
                    case PROPERTIES:
                        JSONObject clientProperties = data;
                        String newPropertyName = null;
                        String newPropertyValue = null;
                        // Without "new_prop_name" both values stay null, and handelOAuthProperty
                        // writes nothing for a POST.
                        if (clientProperties.has("new_prop_name")) {
                            newPropertyName = clientProperties.getString("new_prop_name");
                            newPropertyValue = clientProperties.getString("new_prop_value");
                        }
                        handelOAuthProperty(clientId, clientType, null, newPropertyName, newPropertyValue, Method.POST);
                        break;
                    case JAVASCRIPTDOMAINS:
                        JSONObject jsDom = data;
                        // The JavaScript domain is posted only when "new_jsDomain_url" is present;
                        // otherwise the reply is an empty object.
                        if (jsDom.has("new_jsDomain_url")) {
                            String newJSDom = jsDom.getString("new_jsDomain_url");
                            handelOAuthJSDomain(clientId, clientType, null, newJSDom, Method.POST);
                        }
                        break;
                    default:
                        res.put("result", "failure");
                        res.put("message", "invalid_operation");
                }
            }
            response.getWriter().print(res);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "exception in proceesing config post", e);
            response.getWriter().print(new JSONObject().put("status", "false").toString());
        }
    }

    /**
     * Serves updates. The device cases update the token addressed by node 2 after the switch.
     * CLIENT replaces the client with the parsed body. The sub-resource cases need both the old
     * key that locates the record and the new values. Errors are logged and answered with
     * {"status":"false"}.
     */
    private void put(HttpServletRequest request, HttpServletResponse response, String[] nodes, JSONObject data) throws IOException
    {
        try
        {
            String clientType = getNode(nodes, 2);
            String clientId = getNode(nodes, 3);
            String detailsType = getNode(nodes, 1);
            JSONObject res = new JSONObject();
            DetailType dt = DetailType.getDetailType(detailsType);
            // Set only by the three device cases, which are the only ones that run the token
            // update after the switch.
            String spaceId = null;
            if(clientType == null)
            {
                res.put("result", "failure");
                res.put("message", "invalid_operation");
            }
            else
            {
                switch (dt){
                    case SYSTEM_DEVICE:
                        spaceId = "system";
                        break;
                    case CLIENT_DEVICE:
                        spaceId = "client";
                        break;
                    case DEVICE:
                        spaceId = OAuth2Util.OAuthAppGroup.OAUTH_DEVICE.getOAuthAppGroupID();
                        break;
                    case CLIENT:
                        OAuthClientURI uriinstance = OAuthResource.getOAuthClientURI(clientType, clientId);
                        // The sync header is added before the PUT on the same URI object, so the
                        // update carries it.
                        uriinstance.addHeader("X-OAuth-Sync", "true");
                        int contentLength = request.getContentLength();
                        Message message = null;
                        // The body is parsed only when the envelope request has a positive content
                        // length, using the builder type of the addressed resource.
                        if(contentLength > 0)
                        {
                            ResourceType resource = uriinstance.getResource();
                            Message.Builder builder = resource.getNewBuilder();
                            message = Representation.loadFromJSON(builder, data.toString());
                        }
                        URI result = uriinstance.PUT(message);
                        res.put("result", "success");
                        res.put("uri", result);
                        // The URI returned by the PUT is read back so that the reply carries the
                        // stored client and its id.
                        OAuthClient client = (OAuthClient) result.GET();
                        String clientDetails = Representation.toJSONString(client);
                        res.put("client_details", clientDetails);
                        res.put("client_id", client.getClientId());
                        break;
                    case REDIRECT_URL:
                        JSONObject arr = data;
                        // "old_redirect_url" is required to find the record. "new_redirect_url"
                        // and "redirection_type" are optional and stay null or -1 when absent, so
                        // the handler sets only what was sent.
                        String oldRedirectURL = arr.getString("old_redirect_url");
                        String newRedirectURL = null;
                        if (arr.has("new_redirect_url")) {
                            newRedirectURL = arr.getString("new_redirect_url");
                        }
                        int redirectUrlType = -1;
                        if (arr.has("redirection_type")){
                            redirectUrlType = arr.getInt("redirection_type");
                        }
                        handleOAuthedirectUrl(clientId, clientType, oldRedirectURL, newRedirectURL, Method.PUT, redirectUrlType);
                        break;
                    case SCOPE:
                        JSONObject clientScope = data;
                        // All six keys are required; getString and getInt throw when one is
                        // missing, and the catch prints {"status":"false"}.
                        boolean isAPIKey = clientScope.getBoolean("is_api_key");
                        String oldServiceName = clientScope.getString("old_app_name");
                        String oldScopeName = clientScope.getString("old_scope_name");
                        OAuthScope oldScope = OAuthScope.getOAuthScope(oldServiceName, oldScopeName, isAPIKey);
                        String newServiceName = clientScope.getString("new_app_name");
                        String newScopeName = clientScope.getString("new_scope_name");
                        int requestedOperationType = clientScope.getInt("new_operation_type");
                        OAuthScope newScope = OAuthScope.getOAuthScope(newServiceName, newScopeName, isAPIKey);
                        handelOAuthScope(clientId, clientType, oldScope, newScope, requestedOperationType, Method.PUT);
                        break;
                    case PROPERTIES:
                        JSONObject clientProperties = data;
                        // The old name locates the property, while the new name and value are both
                        // written, so one call can rename it and change its value.
                        String newPropertyName = clientProperties.getString("new_prop_name");
                        String newPropertyValue = clientProperties.getString("new_prop_value");
                        String oldPropertyName = clientProperties.getString("old_prop_name");
                        handelOAuthProperty(clientId, clientType, oldPropertyName, newPropertyName, newPropertyValue, Method.PUT);
                        break;
                    case JAVASCRIPTDOMAINS:
                        JSONObject jsDomChanges = data;
                        // Both the old domain, which locates the record, and the new domain are
                        // required.
                        String oldJSDom = jsDomChanges.getString("old_jsDomain_url");
                        String newJSDom = jsDomChanges.getString("new_jsDomain_url");
                        handelOAuthJSDomain(clientId, clientType, oldJSDom, newJSDom, Method.PUT);
                        break;
                    default:
                        res.put("result", "failure");
                        res.put("message", "invalid_operation");
                }
                if(spaceId != null){
                    // Loads the token changes from data and addresses the token by space id and
                    // node 2. The "remote_ip" value in data is required and is sent as a request
                    // header with the PUT.
                    JSONObject deviceChanges = data;
                    OAuthDeviceToken.Builder devToken = OAuthDeviceToken.newBuilder();
                    Representation.loadFromJSON(devToken, deviceChanges.toString());
                    URI tokenuri = OAuthResource.getOAuthDeviceTokenURI(spaceId, "__DOUBLE_SLASH_", clientType)
                        .addHeader("remote_ip", deviceChanges.getString("remote_ip"))
                        .PUT(devToken.build());
                    res.put("result", "success");
                    res.put("uri", tokenuri);
                }
            }
            response.getWriter().print(res);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "exception in proceesing config put", e);
            response.getWriter().print(new JSONObject().put("status", "false").toString());
        }
    }

    /**
     * Serves removals. Node 3 is required for every case, and node 4 carries the key of the
     * sub-resource to remove. Errors are logged and answered with {"status":"false"}.
     */
    private void delete(HttpServletRequest request, HttpServletResponse response, String[] nodes, JSONObject data) throws IOException
    {
        try
        {
            String clientType = getNode(nodes, 2);
            String clientId = getNode(nodes, 3);
            String detailsType = getNode(nodes, 1);
            String key = getNode(nodes, 4);
            String location = request.getParameter("loc");
            JSONObject res = new JSONObject();
            DetailType dt = DetailType.getDetailType(detailsType);
            if(clientType == null || clientId == null)
            {
                res.put("result", "failure");
                res.put("message", "invalid_operation");
            }
            else
            {
                switch (dt)
                {
                    case CLIENT:
                        // The "loc" parameter decides whether this data centre really deletes;
                        // "result" is "success" whatever deleteOAuthClient returns, and its
                        // boolean goes under "response".
                        boolean result = deleteOAuthClient(location, clientType, clientId);
                        res.put("result", "success");
                        res.put("response", result);
                        break;
                    case REDIRECT_URL:
                        handleOAuthedirectUrl(clientId, clientType, key, null, Method.DELETE,-1);
                        break;
                    case SCOPE:
                        // The key is read as "scopeId-flag", so "X-true" looks up scope X as an
                        // API-key scope. A key without a hyphen makes index 1 out of range, which
                        // ends in the catch.
                        String[] scopeNIsApi = key.split("-");
                        OAuthScope oldScope = OAuthScope.getScope(scopeNIsApi[0], "true".equalsIgnoreCase(scopeNIsApi[1]));
                        handelOAuthScope(clientId, clientType, oldScope, null, -1, Method.DELETE);
                        break;
                    case PROPERTIES:
                        handelOAuthProperty(clientId, clientType, key,null, null, Method.DELETE);
                        break;
                    case JAVASCRIPTDOMAINS:
                        handelOAuthJSDomain(clientId, clientType, key, null, Method.DELETE);
                        break;
                    default:
                        res.put("result", "failure");
                        res.put("message", "invalid_operation");
                }
            }
            response.getWriter().print(res);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "exception in proceesing config put", e);
            response.getWriter().print(new JSONObject().put("status", "false").toString());
        }
    }

    /**
     * Writes one redirect URL of a client. POST creates it under the client. PUT addresses the
     * existing entry by the auto perma link computed from the old URL. DELETE addresses it by
     * oldRedirectURL exactly as passed. POST and PUT report true when the write returns a URI,
     * DELETE reports the DELETE result, and any exception is logged and reported as false.
     */
    public static boolean handleOAuthedirectUrl(String clientID, String clientType, String oldRedirectURL, String newRedirectURL, Method method, int redirectUrlType) throws IOException
    {
        boolean result = false;
        try
        {
            OAuthRedirectURLURI resp = null;
            switch (method)
            {
                case POST:
                    OAuthRedirectURL.Builder oauthBuilder1 = OAuthRedirectURL.newBuilder();
                    oauthBuilder1.setRedirectUrl(newRedirectURL);
                    // -1 means "not given", so the type is set only for other values.
                    if (redirectUrlType != -1){
                        oauthBuilder1.setRedirectUrlType(redirectUrlType);
                    }
                    resp = OAuthResource.getOAuthRedirectURLURI(clientType, clientID).POST(oauthBuilder1.build());
                    break;
                case PUT:
                    OAuthRedirectURL.Builder oauthBuilder2 = OAuthRedirectURL.newBuilder();
                    if (newRedirectURL != null) {
                        oauthBuilder2.setRedirectUrl(newRedirectURL);
                    }
                    if (redirectUrlType != -1){
                        oauthBuilder2.setRedirectUrlType(redirectUrlType);
                    }
                    // The stored entry is keyed by the perma link of its URL, not by the URL text
                    // itself, so the old URL must be converted before it can address the record.
                    String oldRedirectURLAPL = AccountsUtil.computeAutoPermaLink(oldRedirectURL);
                    resp = OAuthResource.getOAuthRedirectURLURI(clientType, clientID, oldRedirectURLAPL).PUT(oauthBuilder2.build());
                    break;
                case DELETE:
                    // The key is used as given, with no perma link conversion; delete passes node
                    // 4 here.
                    result = OAuthResource.getOAuthRedirectURLURI(clientType, clientID, oldRedirectURL).DELETE();
                    break;
                default:
                    break;
            }
            // For DELETE, result already holds the outcome of the DELETE call.
            if(method != Method.DELETE && resp != null)
            {
                result = true;
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception while adding Client: ", e);
        }

        return result;
    }

    /**
     * Writes one scope entry of a client, addressed by the scope's group id. A POST needs
     * newScope, a PUT needs both scopes and a DELETE needs oldScope; a missing one makes no call
     * and returns false. The DELETE result is returned directly, and exceptions are logged and
     * reported as false.
     */
    public static boolean handelOAuthScope(String clientId, String clientType, OAuthScope oldScope, OAuthScope newScope, int requestOoperationType, Method method) {
        boolean result = false;

        try {
            OAuthClientScopesURI resp = null;
            switch (method) {
                case POST:
                    if (newScope != null) {
                        resp = OAuthResource.getOAuthClientScopesURI(clientType, clientId, newScope.getGroupID()).POST(OAuthClientScopes.newBuilder().setAllowedOperations(requestOoperationType).setScopeId(newScope.getGroupID()).setScopeType(newScope.getScopeType()).build());
                    }
                    break;
                case PUT:
                    if (oldScope != null && newScope != null) {
                        // Allowed operations are always rewritten. Scope id and type change only
                        // when the group ids differ ignoring case: moving from group A to group B
                        // sets id B and B's type on the entry still found under A.
                        OAuthClientScopes.Builder scopeBuilder = OAuthClientScopes.newBuilder().setAllowedOperations(requestOoperationType);
                        if (!oldScope.getGroupID().equalsIgnoreCase(newScope.getGroupID())) {
                            scopeBuilder = scopeBuilder.setScopeId(newScope.getGroupID()).setScopeType(newScope.getScopeType());
                        }
                        resp = OAuthResource.getOAuthClientScopesURI(clientType, clientId, oldScope.getGroupID()).PUT(scopeBuilder.build());
                    }
                    break;
                case DELETE:
                    if (oldScope != null) {
                        return OAuthResource.getOAuthClientScopesURI(clientType, clientId, oldScope.getGroupID()).DELETE();
                    }
                    break;
            }
            if (method != Method.DELETE && resp != null) {
                result = true;
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception while adding Client scopes: ", e);
        }
        return result;
    }

    /**
     * Writes one client property, addressed by property name. POST needs the new name. PUT needs
     * the old name to find the entry and writes both the new name and value. DELETE needs the old
     * name and returns its result directly. Exceptions are logged and reported as false.
     */
    public static boolean handelOAuthProperty(String clientId, String clientType, String oldPropertyName, String newPropertyName, String newPropertyValue, Method method) {
        boolean result = false;

        try {
            OAuthClientPropertiesURI resp = null;
            switch (method) {
                case POST:
                    if (newPropertyName != null) {
                        resp = OAuthResource.getOAuthClientPropertiesURI(clientType, clientId, newPropertyName).POST(OAuthClientProperties.newBuilder().setPropName(newPropertyName).setPropValue(newPropertyValue).build());
                    }
                    break;
                case PUT:
                    if (oldPropertyName != null && newPropertyName != null) {
                        OAuthClientProperties.Builder clientPropertyBuilder = OAuthClientProperties.newBuilder().setPropValue(newPropertyValue).setPropName(newPropertyName);
                        resp = OAuthResource.getOAuthClientPropertiesURI(clientType, clientId, oldPropertyName).PUT(clientPropertyBuilder.build());
                    }
                    break;
                case DELETE:
                    if (oldPropertyName != null) {
                        return OAuthResource.getOAuthClientPropertiesURI(clientType, clientId, oldPropertyName).DELETE();
                    }
                    break;
            }
            if (method != Method.DELETE && resp != null) {
                result = true;
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception while adding Client scopes: ", e);
        }
        return result;
    }

    /**
     * Writes one JavaScript domain of a client. POST adds to the client's collection. PUT
     * addresses the existing entry by the perma link of the old domain. DELETE addresses it by the
     * old domain as given and returns its result directly. A null value needed by a method skips
     * the call, and exceptions are logged and reported as false.
     */
    public static boolean handelOAuthJSDomain(String clientId, String clientType, String oldJSDomain, String newJSDomain, Method method) {
        boolean result = false;

        try {
            OAuthJavaScriptDomainsURI resp = null;
            switch (method) {
                case POST:
                    if (newJSDomain != null) {
                        resp = OAuthResource.getOAuthJavaScriptDomainsURI(clientType, clientId).POST(OAuthJavaScriptDomains.newBuilder().setDomain(newJSDomain).build());
                    }
                    break;
                case PUT:
                    // Computed before the new-domain check, so a PUT with a null new domain still
                    // converts the old one but makes no write.
                    String oldJSAPL = AccountsUtil.computeAutoPermaLink(oldJSDomain);
                    if (newJSDomain != null) {
                        resp = OAuthResource.getOAuthJavaScriptDomainsURI(clientType, clientId, oldJSAPL).PUT(OAuthJavaScriptDomains.newBuilder().setDomain(newJSDomain).build());
                    }
                    break;
                case DELETE:
                    if (oldJSDomain != null) {
                        return OAuthResource.getOAuthJavaScriptDomainsURI(clientType, clientId, oldJSDomain).DELETE();
                    }
                    break;
            }
            if (method != Method.DELETE && resp != null) {
                result = true;
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception while adding Client scopes: ", e);
        }
        return result;
    }

    /**
     * Deletes a client and its tokens only in the data centre named as the client's primary DC.
     * Elsewhere it returns true without any change. It returns false for a null group or id, for a
     * client that does not exist, and on any exception, including a null loc.
     */
    public static boolean deleteOAuthClient(String loc, String groupId, String clientId)
    {
        try
        {
            if(groupId == null || clientId == null)
            {
                return false;
            }
            OAuthClient clientObj = OAuthResource.getOAuthClientURI(groupId, clientId).GET();
            if(clientObj == null)
            {
                return false;
            }
            // Compared ignoring case; a non-primary location counts as done, so callers see
            // success without any deletion here.
            if(!loc.equalsIgnoreCase(clientObj.getPrimaryDc()))
            {
                return true;
            }
            // Each token kind is deleted in turn with the same CREATED_TIME != 0 criterion, namely
            // grant, access, device, refresh and API tokens, and only then is the client itself
            // removed.
            Criteria crt = new Criteria(RESOURCE.OAUTHGRANTTOKEN.CREATED_TIME, Comparator.NOT_EQUALS, 0);
            OAuthResource.getOAuthGrantTokenURI(groupId, clientId)
                .getQueryString()
                .addSubResource(OAuthResource.RESOURCE.OAUTHGRANTTOKEN.table(), crt)
                .build()
                .DELETE();

            Criteria crt1 = new Criteria(RESOURCE.OAUTHACCESSTOKEN.CREATED_TIME, Comparator.NOT_EQUALS, 0);
            OAuthResource.getOAuthAccessTokenURI(groupId, clientId)
                .getQueryString()
                .addSubResource(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.table(), crt1)
                .build()
                .DELETE();

            Criteria crt2 = new Criteria(RESOURCE.OAUTHDEVICETOKEN.CREATED_TIME, Comparator.NOT_EQUALS, 0);
            OAuthResource.getOAuthDeviceTokenURI(groupId, clientId)
                .getQueryString()
                .addSubResource(OAuthResource.RESOURCE.OAUTHDEVICETOKEN.table(), crt2)
                .build()
                .DELETE();

            Criteria crt3 = new Criteria(RESOURCE.OAUTHREFRESHTOKEN.CREATED_TIME, Comparator.NOT_EQUALS, 0);
            OAuthResource.getOAuthRefreshTokenURI(groupId, clientId)
                .getQueryString()
                .addSubResource(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.table(), crt3)
                .build()
                .DELETE();

            Criteria crt4 = new Criteria(RESOURCE.OAUTHAPITOKEN.CREATED_TIME, Comparator.NOT_EQUALS, 0);
            OAuthResource.getOAuthApiTokenURI(groupId, clientId)
                .getQueryString()
                .addSubResource(OAuthResource.RESOURCE.OAUTHAPITOKEN.table(), crt4)
                .build()
                .DELETE();

            // The client DELETE carries the sync header and names the same token sub-resources
            // with the same criteria.
            OAuthResource.getOAuthClientURI(groupId, clientId)
                .addHeader("X-OAuth-Sync", "true")
                .getQueryString()
                .addSubResource(OAuthResource.RESOURCE.OAUTHGRANTTOKEN.table(), crt)
                .addSubResource(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.table(), crt1)
                .addSubResource(OAuthResource.RESOURCE.OAUTHDEVICETOKEN.table(), crt2)
                .addSubResource(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.table(), crt3)
                .addSubResource(OAuthResource.RESOURCE.OAUTHAPITOKEN.table(), crt4)
                .build()
                .DELETE();
            // Success is judged by reading the client again: true only when it is no longer found.
            return OAuthResource.getOAuthClientURI(groupId, clientId).GET() == null;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception while deleting the oauthclient", e);
            return false;
        }
    }

    /**
     * Stores the signature as a public key under the key store label equal to the location,
     * together with its SHA-512 hex digest, and writes it with POSTONPUT. It returns true unless
     * building or writing throws, in which case the exception is logged and false is returned.
     */
    public static boolean handelInterDCSignature(String serviceName, String signature, String location, Method method)
    {
        try
        {
            String label = location;
            AppKeyStore appKeyStore = AppKeyStore.newBuilder().setLabel(label).setPublicKey(signature).setHashedPublicKey(CodecUtil.sha512Hex(signature)).build();
            AppResource.getAppKeyStoreURI(serviceName, label).POSTONPUT(appKeyStore);
            return true;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception while syncing the interdc signature", e);
            return false;
        }
    }

    /**
     * Returns null when the path has fewer parts. For example, "/type/group" splits into three
     * parts, so index 3 gives null. An empty segment such as in "//" gives an empty string, not
     * null.
     */
    public String getNode(String[] nodes, int index)
    {
        return index < nodes.length ? nodes[index] : null;
    }

    /**
     * Clients outside the device app group are always allowed. A device-group client is allowed
     * only when a DC-details record exists for its group, id and the given location. Only
     * ResourceException is caught here and reported as false; other exceptions, such as a null
     * groupId, reach the caller.
     */
    public static boolean isCrossDCEnabled(String groupId, String clientId, String location)
    {
        try
        {
            if(!groupId.equals(OAuth2Util.OAuthAppGroup.OAUTH_DEVICE.getOAuthAppGroupID()))
            {
                return true;
            }
            if(OAuthResource.getOAuthDcDetailsURI(groupId, clientId, location).GET() == null)
            {
                return false;
            }
            return true;
        }
        catch (ResourceException e)
        {
            LOGGER.log(Level.WARNING, "exception while getting dc details of client ", e);
            return false;
        }
    }
}

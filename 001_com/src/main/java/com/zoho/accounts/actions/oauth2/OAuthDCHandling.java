/*
 * Copies OAuth client data from this data centre (DC) to other DCs through a fan-out server. The
 * HTTP action methods read the location, client_id and client_type request parameters and pass
 * them to static helpers, which other code can also call directly. Every remote call builds its
 * URL from a configured fan-out domain, a DetailType path segment and URL-encoded keys, and most
 * calls then read a "result" field from the JSON reply. Client changes reach only the enabled DC
 * entries they are given, while mobile app and audience changes go to every location in the
 * multi-DC list. After a successful add, or a confirmed remove, the local DC-details record for
 * that location is created, enabled or deleted, so the remote call always comes first.
 */
package com.zoho.accounts.actions.oauth2;

import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileAppDetails;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileAudience;
import com.zoho.accounts.SystemResourceProto.DCLocation;
import com.zoho.accounts.actions.ZohoActionSupport;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.data.AccountsDataObject.IAMOAuthClient;
import com.zoho.data.AccountsDataObject.IAMOAuthMobileAppDetails;
import com.zoho.data.AccountsDataObject.IAMOAuthMobileAudience;
import com.zoho.resource.Representation;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Action provides to add/remove client
 */

public class OAuthDCHandling extends ZohoActionSupport {

	private static final Logger LOGGER = Logger.getLogger(OAuthDCHandling.class.getName());
	private static final long serialVersionUID = -5589643753460027632L;
	/**
	 * Content type sent with every JSON POST and PUT body in this class.
	 */
	private static final String APPLICATION_JSON = "application/json";

	/**
	 * Writes the remote DC's raw reply straight into the response body, with no parsing or
	 * encoding.
	 */
	public void getRemoteClientDetails() throws IOException {
		String remoteLocation = request.getParameter("location");
		String clientID = request.getParameter("client_id");
		String clientType = request.getParameter("client_type");
		String resp = getRemoteClientDetails(clientID, remoteLocation, clientType);
		response.getWriter().write(resp);
	}
	
	public void getRemoteClientSecret() throws IOException {
		String remoteLocation = request.getParameter("location");
		String clientID = request.getParameter("client_id");
		String clientType = request.getParameter("client_type");
		// The URL ends in the secret path segment followed by the encoded location, client type
		// and client id.
		String url = getDLOAuthUrl(remoteLocation, clientID, clientType, DetailType.CLIENT_SECRET.getDisplayName());
		String resp = CSUtil.connectAndGet(url);
		// An invalid reply, an unparseable reply or a reply without client_secret all end in the
		// plain "invalid_response" body, because only the success path returns early.
		if(Util.isValid(resp)) {
			try {
				JSONObject job = new JSONObject(resp);
				if(job.has("client_secret")) {
					// The secret is HTML-encoded before it is written, so the body carries the
					// escaped form of the value.
					response.getWriter().write(IAMEncoder.encodeHTML(job.getString("client_secret")));
					return;
				}
			} catch (JSONException e) {
				LOGGER.log(Level.SEVERE,"Exception while getting secret : ",e);
			}
		}
		response.getWriter().write("invalid_response");
	}
	
	/**
	 * The remote DC's reply for the client's secret: JSON with client_id and client_secret.
	 */
	public static String getRemoteClientSecret(String clientID, String remoteLocation, String clientType) {
		// Unlike the action method above, this returns the reply unparsed and unencoded, so the
		// caller must handle an invalid or error reply itself.
		return CSUtil.connectAndGet(getDLOAuthUrl(remoteLocation, clientID, clientType, DetailType.CLIENT_SECRET.getDisplayName()));
	}

	public static String getRemoteClientDetails(String clientID, String remoteLocation, String clientType) throws IOException {
		// Uses the details path segment; the reply is returned exactly as the fan-out server sent
		// it.
		String url = getDLOAuthUrl(remoteLocation, clientID, clientType, DetailType.CLIENT_DETAILS.getDisplayName());
		String resp = CSUtil.connectAndGet(url);
		return resp;
	}
	
	/**
	 * Returns "success" only when the remote DC confirmed the copy; any other reply, and every
	 * failure, come back as "false".
	 */
	public void addRemoteClient() throws IOException {
		String remoteLocation = request.getParameter("location");
		String clientID = request.getParameter("client_id");
		String clientType = request.getParameter("client_type");
		String result = addRemoteClient(clientID, remoteLocation, clientType,request.getRemoteAddr());
		response.getWriter().write(result);
		response.setContentType("text/plain");
	}
	
	/**
	 * Builds a copy of the local client for the target DC, posts it, and records the remote DC
	 * locally only after a "success" reply. If the client is not found, result stays "false" and
	 * nothing is sent or stored.
	 */
	public static String addRemoteClient(String clientID, String location, String clientType, String remoteAddr) {
		String result = "false";
		try {
			OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(clientType, clientID, false);
			if(client != null) {
				List<OAuthClientScopes> sopeList = client.getOAuthClientScopesList();
				OAuthClient.Builder clientbuilder = OAuthClient.newBuilder().mergeFrom(client);
				// The DC-details list is cleared so that the remote copy does not carry this DC's
				// own list of remote locations.
				clientbuilder.clearOAuthDcDetails();
				OAuthClient.Builder remoteClient = OAuthClient.newBuilder().mergeFrom(clientbuilder.build());
				// The remote copy names the current DC as its primary.
				remoteClient.setPrimaryDc(DCLUtil.getLocation());
				if(sopeList != null && !sopeList.isEmpty()) {
					int index = 0;
					// The copy was built from the same client, so index i in the original scope
					// list matches index i in the builder, and setOAuthClientScopes replaces each
					// scope in place.
					for(OAuthClientScopes c: sopeList) {
						String scopeID = c.getScopeId();
						OAuthScope scope = OAuthScope.getOAuthScope(scopeID);
						// A known scope whose type is not 3 is sent by name: app "A" with scope
						// "b" becomes "A.b". An unknown scope, or one of type 3, keeps its stored
						// id.
						String scopeshrt = (scope !=null && scope.getScopeType() != 3) ? (scope.getAppName()+"."+scope.getScopeName()) : scopeID;
						OAuthClientScopes.Builder buid = OAuthClientScopes.newBuilder().mergeFrom(c).setScopeId(scopeshrt);
						remoteClient.setOAuthClientScopes(index,buid.build());
						index++;
					}
				}
				String url = getDLOAuthUrl(location, clientID, clientType, DetailType.CLIENT.getDisplayName());
				// The caller's remote address is passed along with the JSON body, and 3000 is
				// given as the timeout value.
				String resp = CSUtil.connectAndPostwithException(url, Representation.toJSONString(remoteClient.build()), null, 3000, remoteAddr,
						APPLICATION_JSON);
				if(Util.isValid(resp)) {
					JSONObject job = new JSONObject(resp);
					if(job.has("result")) {
						result = job.getString("result");
					}
				}
			}
			// Reaching here with "success" means the client was found, so client is non-null
			// below.
			if("success".equals(result)) {
				List<OAuthClient.OAuthDcDetails> dcds = client.getOAuthDcDetailsList();
				OAuthClient.OAuthDcDetails dcd = null;
				for(OAuthClient.OAuthDcDetails dcdetail : dcds) {
					// The location is compared without regard to case, so an entry stored as "EU"
					// matches "eu".
					if(dcdetail.getDcLocation().equalsIgnoreCase(location)) {
						dcd = dcdetail;
						break;
					}
				}
				// With no entry for this location, a new enabled one is created; an existing
				// entry, perhaps disabled, is switched back to enabled with PUT.
				if(dcd == null) {
					OAuthResource.getOAuthDcDetailsURI(clientType, clientID).POST(OAuthClient.OAuthDcDetails.newBuilder().setDcLocation(location).setIsEnabled(true).build());
				} else {
					OAuthResource.getOAuthDcDetailsURI(clientType, clientID,location).PUT(OAuthClient.OAuthDcDetails.newBuilder().setIsEnabled(true).build());
				}
			}
		} catch (ResourceException e) {
			LOGGER.log(Level.SEVERE,"Exception while adding Client: ",e);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while adding Client: ",e);
		}
		return result;
	}
	
	/**
	 * Writes "success", "success_partial" or "false", as returned by the static method below.
	 */
	public void removeRemoteClient() throws IOException {
		String remoteLocation = request.getParameter("location");
		String clientID = request.getParameter("client_id");
		String clientType = request.getParameter("client_type");
		String result = removeRemoteClient(clientID,remoteLocation,clientType);
		response.getWriter().write(result);
		response.setContentType("text/plain");
	}
	
	/**
	 * Sends a DELETE to one remote DC and deletes the local DC-details record only after that DC
	 * confirms. Returns "false" when no local record exists or any step throws.
	 */
	public static String removeRemoteClient(String clientID, String remoteLocation, String clientType) throws IOException {
		String result = "false";
		try {
			OAuthClient.OAuthDcDetails dcd = OAuthResource.getOAuthDcDetailsURI(clientType, clientID, remoteLocation).GET();
			if(dcd != null) {
				try {
					// The body is null, so no key is appended and the client-level URL itself is
					// deleted.
					JSONArray resultjArr = handleRemteDc(new OAuthClient.OAuthDcDetails[] {dcd}, clientID, clientType, null,Transferer.Method.DELETE,DetailType.CLIENT);
					// handleRemteDc skips disabled entries, so a disabled record gives an empty
					// array and the result "success_partial".
					if(resultjArr.length() > 0) {
						JSONObject res = resultjArr.getJSONObject(0);
						// The local row is deleted only when the reply's location matches and its
						// result is "success". Otherwise the row is kept, though "success" is
						// still returned below.
						if(res!=null && res.has("location") && remoteLocation.equalsIgnoreCase(res.getString("location"))) {
							if(res.has("result") && "success".equals(res.getString("result"))) { //confirmation before removing from db
								OAuthResource.getOAuthDcDetailsURI(clientType, clientID,remoteLocation).DELETE();
							}
						}
						result = "success";
					} else {
						result = "success_partial";
					}
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE,"Exception while handleOAuthClient: ",e);
				}
			}
		} catch (ResourceException e) {
			LOGGER.log(Level.SEVERE,"Exception while adding Client: ",e);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while adding Client: ",e);
		}
		return result;

	}

	/**
	 * Builds a JSON object holding only the fields that differ, and only for fields the old client
	 * has set. The keys are lower-cased enum names, such as "client_name". When nothing changed it
	 * returns null and makes no remote call; it also returns null on any exception.
	 */
	public static JSONArray updateClient(OAuthClient.OAuthDcDetails[] dcd, String clientID, String clientType, OAuthClient client, IAMOAuthClient newClient) {	
		try {
			JSONObject arr = new JSONObject();
            if(client.hasClientName() && !newClient.getClientName().equals(client.getClientName())) {
            	arr.put(OAuthResource.RESOURCE.OAUTHCLIENT.CLIENT_NAME.name().toLowerCase(), newClient.getClientName());
            }
            if( client.hasClientDomain() && !newClient.getClientDomain().equals(client.getClientDomain())) {
            	arr.put(OAuthResource.RESOURCE.OAUTHCLIENT.CLIENT_DOMAIN.name().toLowerCase(), newClient.getClientDomain());
            }
		    // The client type and zid type are compared with != because they are primitive values,
		    // while the string fields use equals.
		    if(client.hasClientType() && newClient.getClientType() != client.getClientType()) {
            	arr.put(OAuthResource.RESOURCE.OAUTHCLIENT.CLIENT_TYPE.name().toLowerCase(), newClient.getClientType());
            }
            if(client.hasClientZid() && !newClient.getClientZid().equals(client.getClientZid())) {
            	arr.put(OAuthResource.RESOURCE.OAUTHCLIENT.CLIENT_ZID.name().toLowerCase(), newClient.getClientZid());
            }
            if(client.hasZid() && !newClient.getZid().equals(client.getZid())) {
            	arr.put(OAuthResource.RESOURCE.OAUTHCLIENT.ZID.name().toLowerCase(), newClient.getZid());
            }
            if(client.hasZidType() && newClient.getZidType() != client.getZidType()) {
            	arr.put(OAuthResource.RESOURCE.OAUTHCLIENT.ZID_TYPE.name().toLowerCase(), newClient.getZidType());
            }
            if(client.hasStatus() && newClient.getStatus() != client.getStatus()) {
            	arr.put(OAuthResource.RESOURCE.OAUTHCLIENT.STATUS.name().toLowerCase(), newClient.getStatus());
            }
            if(client.hasCreatedBy() && !newClient.getCreatedBy().equals(client.getCreatedBy())) {
            	arr.put(OAuthResource.RESOURCE.OAUTHCLIENT.CREATED_BY.name().toLowerCase(), newClient.getCreatedBy());
            }
            //	Updating oauth_client_scopes are not supported currently
            if(client != null && arr.length() > 0) {
				return handleRemteDc(dcd,clientID,clientType,arr,Transferer.Method.PUT,DetailType.CLIENT);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while adding Client: ",e);
		}
		return null;
	}

	/**
	 * On DELETE the body holds only "key" set to the old URL, which handleRemteDc appends as-is to
	 * the URL path. Other methods send the old and new URLs, plus "redirection_type" unless the
	 * type is -1.
	 */
	public static JSONArray handleOAuthredirectUrl(OAuthClient.OAuthDcDetails[] dcd, String clientID,
			String clientType, String oldRedirectURL, String newRedirectURL,Transferer.Method method,int redirectUrlType) throws IOException {
		try {
			JSONObject arr = new JSONObject();
			if(method != Transferer.Method.DELETE) {
				arr.put("old_redirect_url", oldRedirectURL);
				arr.put("new_redirect_url", newRedirectURL);
				if(redirectUrlType != -1) {
					arr.put("redirection_type", redirectUrlType);
				}
			} else {
				arr.put("key", oldRedirectURL);
			}
			return handleRemteDc(dcd,clientID,clientType,arr,method,DetailType.REDIRECT_URL);
		} catch (JSONException e) {
			LOGGER.log(Level.SEVERE,"Exception while handleOAuthScope: ",e);
		}
		return null;
	}

	/**
	 * On DELETE, oldScope must be non-null; the key joins app, scope and flag, so app "a", scope
	 * "b" with isAPIKey false gives "a.b-false". Other methods send the old names only when
	 * oldScope is set, and the new names with the operation type only when newScope is set.
	 */
	public static JSONArray handleOAuthScope(OAuthClient.OAuthDcDetails[] dcd, String clientID, String clientType,
			OAuthScope oldScope, OAuthScope newScope, int operationType, boolean isAPIKey,Transferer.Method method) throws IOException {
		try {
			JSONObject arr = new JSONObject();
			if(method != Transferer.Method.DELETE) {
				arr.put("is_api_key", isAPIKey);
				if(oldScope != null) {
					arr.put("old_app_name", oldScope.getAppName());
					arr.put("old_scope_name", oldScope.getScopeName());
				}
				if(newScope != null) {
					arr.put("new_app_name", newScope.getAppName());
					arr.put("new_scope_name", newScope.getScopeName());
					arr.put("new_operation_type", operationType);
				}
			} else {
				arr.put("key", oldScope.getAppName()+"."+oldScope.getScopeName()+"-"+isAPIKey);
			}
			return handleRemteDc(dcd,clientID,clientType,arr,method,DetailType.SCOPE);
		} catch (JSONException e) {
			LOGGER.log(Level.SEVERE,"Exception while handleOAuthScope: ",e);
		}
		return null;
	}

	/**
	 * The new name and value are sent together, and only when propValue is non-null; a null value
	 * with a new name sends just the old name. On DELETE the old name is the URL key.
	 */
	public static JSONArray handleOAuthProperties(OAuthClient.OAuthDcDetails[] dcd, String clientID, String clientType,
			String oldPropName, String propName, String propValue,Transferer.Method method) throws IOException {
		try {
			JSONObject arr = new JSONObject();
			if(method != Transferer.Method.DELETE) {
				if(oldPropName != null) {
					arr.put("old_prop_name", oldPropName);
				}
				if(propValue != null) {
					arr.put("new_prop_name", propName);
					arr.put("new_prop_value", propValue);
				}
			} else {
				arr.put("key", oldPropName);
			}
			return handleRemteDc(dcd,clientID,clientType,arr,method,DetailType.PROPERTIES);
		} catch (JSONException e) {
			LOGGER.log(Level.SEVERE,"Exception while handleOAuthScope: ",e);
		}
		return null;
	}
	
	/**
	 * Sends PUT through updateClient and DELETE straight to every enabled DC; every other method
	 * returns null. The app group id is passed where the other helpers take the client type.
	 */
	public static JSONArray handleOAuthClient(OAuthClient.OAuthDcDetails[] dcd,
			String clientId, String oauthAppGroupId, IAMOAuthClient oauthClient, OAuthClient oldClient, Transferer.Method operationType)
	{
		if( operationType == Transferer.Method.PUT) {
			return updateClient(dcd, clientId, oauthAppGroupId, oldClient, oauthClient);
		} else if (operationType == Transferer.Method.DELETE){
			try {
			return handleRemteDc(dcd, clientId, oauthAppGroupId,null, operationType, DetailType.CLIENT);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE,"Exception while handleOAuthClient: ",e);
			}
		}
		return null;
	}

	/**
	 * Sends one request per enabled entry in dcd and returns one {location, result} object for
	 * each DC contacted. Disabled entries add nothing. A DC whose call fails, or whose reply lacks
	 * "result", still gets an entry holding only its location.
	 */
	public static JSONArray handleRemteDc(OAuthClient.OAuthDcDetails[] dcd, String clientID, String clientType, JSONObject jsonBody, Transferer.Method method, DetailType detailType) throws IOException {
		JSONArray resultArr = new JSONArray();
		try {
			for(OAuthClient.OAuthDcDetails dc: dcd) {
				if(dc.getIsEnabled()) {
					JSONObject resJson = new JSONObject();
					resJson.put("location", dc.getDcLocation());
					try {
						String url = getDLOAuthUrl(dc.getDcLocation(), clientID, clientType, detailType.getDisplayName());
						// A DELETE with a body targets a child resource, whose "key" is appended
						// to the path without encoding; a DELETE with no body removes the resource
						// at the base URL.
						if(method == Transferer.Method.DELETE && jsonBody != null) {
							url += ("/"+jsonBody.optString("key"));
						}
						String resp = null;
						switch(method) {
						// POST and PUT call jsonBody.toString(), so these methods need a non-null
						// body. A GET leaves resp null and records only the location.
						case POST:
							resp = CSUtil.connectAndPost(url, 3000, jsonBody.toString(), null, null, APPLICATION_JSON);
							break;
						case PUT:
							resp = CSUtil.connectAndObtainWithException(url, jsonBody.toString(), null, 3000, null, APPLICATION_JSON, Transferer.Method.PUT, null);
							break;
						case DELETE:
							resp = CSUtil.connectAndDelete(url, 3000, null);
							break;
						default:break;
						}
						if(Util.isValid(resp)) {
							JSONObject job = new JSONObject(resp);
							if(job.has("result")) {
								resJson.put("result", job.getString("result"));
							}
						}
					} catch (Exception e) {
						LOGGER.log(Level.SEVERE,"Exception while adding Client to: "+dc.getDcLocation(),e);
					}
					resultArr.put(resJson);
				}
			}

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while adding Client: ",e);
		} 
		return resultArr;
	}

	/**
	 * Makes sure the configured domain ends with "/", so the fixed "oauthfanout/..." suffix always
	 * joins with exactly one slash.
	 */
	public static String getDLServerDomain() {
		String iamDLServerURL = AccountsConfiguration.getConfiguration("iam.dlserver.domain", "http://us-accounts.example:8080");
		return iamDLServerURL.endsWith("/") ? iamDLServerURL : iamDLServerURL + "/";
	}

	/**
	 * For location "us", type "1", id "abc" and detail "client", the URL is the domain followed by
	 * "oauthfanout/oauth/client/us/1/abc". The detail type itself is not encoded.
	 */
	public static String getDLOAuthUrl(String remoteLocation,String clientID, String clientType, String detailType) {
		StringBuilder sb = new StringBuilder();
		sb.append(getDLServerDomain()).append("oauthfanout/oauth/").append(detailType).append("/");
		sb.append(encodePathSegment(remoteLocation)).append("/").append(encodePathSegment(clientType)).append("/").append(encodePathSegment(clientID));
		return sb.toString();
	}

	/**
	 * URLEncoder does form encoding and turns spaces into "+", so "+" is replaced with "%20" to
	 * make a valid path segment. A null value becomes the text "null" through String.valueOf.
	 * Every Java platform supports UTF-8, so the exception branch is not reached in practice.
	 */
	private static String encodePathSegment(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Asks for five child tables (redirect URLs, properties, scopes, JavaScript domains and DC
	 * details) so that one read returns the whole client.
	 */
	public static URI toOAuthWithAllSubResources(URI oauthURI) {
		List<String> list = new ArrayList<String>(12);
		Collections.addAll(list, 
				OAuthResource.RESOURCE.OAUTHREDIRECTURL.table(),
				OAuthResource.RESOURCE.OAUTHCLIENTPROPERTIES.table(),
				OAuthResource.RESOURCE.OAUTHCLIENTSCOPES.table(),
				OAuthResource.RESOURCE.OAUTHJAVASCRIPTDOMAINS.table(),
				OAuthResource.RESOURCE.OAUTHDCDETAILS.table());
		return oauthURI.setSubResources(list);
	}
	
	/**
	 * Each constant's display name is the path segment that selects the resource type on the
	 * fan-out server, in both URL builders.
	 */
	public enum DetailType {
		CLIENT_DETAILS("details"),
		CLIENT_SECRET("secret"),
		CLIENT("client"),
		REDIRECT_URL("redirecturl"),
		PROPERTIES("props"),
		SCOPE("scope"),MOBILEAPP("mobileapp"),AUDIENCE("aud"),DEVICE("device"),
		SYSTEM_DEVICE("systemdevice"),CLIENT_DEVICE("clientdevice"),INTERDCSIGNATURE("interdcsignature"),//No I18N
		MOBILEAPPCATEGORY("mobileappcategory"),JAVASCRIPTDOMAINS("jsdomains");//No I18N
		
		private String dispName;

		DetailType(String dispName) {
			this.dispName = dispName;
		}

		public String getDisplayName() {
			return this.dispName;
		}

		/**
		 * The device code types, whose requests name a verification code in place of a client id.
		 */
		public boolean isLimitedInputDeviceType() {
			// Only these three of the fourteen constants count as device types.
			return this == DEVICE || this == SYSTEM_DEVICE || this == CLIENT_DEVICE;
		}

		/**
		 * The type whose display name is the given path segment, or null for none.
		 */
		public static DetailType getDetailType(String dispName) {
			// Linear search by exact, case-sensitive match; a null or unknown name returns null.
			for (DetailType type : values()) {
				if (type.dispName.equals(dispName)) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * POST sends a full copy built from seven fields, PUT sends only the changed fields, and any
	 * other method sends no body. All of them are keyed by the app name and go to every configured
	 * DC. Any exception gives null.
	 */
	public static JSONArray handleMobileAppRemoteDC(IAMOAuthMobileAppDetails appDetails, Transferer.Method method,
			OAuthMobileAppDetails oldDetails) {
		try {
			if(method == Transferer.Method.POST) {
				OAuthMobileAppDetails aDet = OAuthMobileAppDetails.newBuilder().setAppClientId(appDetails.getAppClientId())
						.setAppName(appDetails.getAppName()).setSignature(appDetails.getSignature()).setProjectId(appDetails.getProjectId())
						.setPackageName(appDetails.getPackageName()).setOauthClientId(appDetails.getOauthClientId())
						.setAudienceGroupId(appDetails.getAudienceGroupId()).build();

				JSONObject mobilapp = new JSONObject(Representation.toJSONString(aDet));
				return handleMobileRemoteDc(appDetails.getAppName(), mobilapp, method, DetailType.MOBILEAPP);
			} else if(method == Transferer.Method.PUT) {
				return updateMobileApp(appDetails, method, oldDetails);
			}
			return handleMobileRemoteDc(appDetails.getAppName(), null, method, DetailType.MOBILEAPP);	
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while syncing mobile app Details to other DCs",e);
		}
		return null;
	}
	
	/**
	 * Diffs only the fields that have a valid old value. The request is sent even when nothing
	 * changed (an empty object), and its URL key is the new app name, not the old one.
	 */
	public static JSONArray updateMobileApp(IAMOAuthMobileAppDetails appDetails, Transferer.Method method,
			OAuthMobileAppDetails oldDetails) {
		try {
			JSONObject changes = new JSONObject();
			if(Util.isValid(oldDetails.getOauthClientId()) && !oldDetails.getOauthClientId().equals(appDetails.getOauthClientId()))
				changes.put(OAuthResource.RESOURCE.OAUTHMOBILEAPPDETAILS.OAUTH_CLIENT_ID.name().toLowerCase(),appDetails.getOauthClientId());
			
			if(Util.isValid(oldDetails.getSignature()) && !oldDetails.getSignature().equals(appDetails.getSignature()))
				changes.put(OAuthResource.RESOURCE.OAUTHMOBILEAPPDETAILS.SIGNATURE.name().toLowerCase(),appDetails.getSignature());
			
			if(Util.isValid(oldDetails.getProjectId()) && !oldDetails.getProjectId().equals(appDetails.getProjectId()))
				changes.put(OAuthResource.RESOURCE.OAUTHMOBILEAPPDETAILS.PROJECT_ID.name().toLowerCase(),appDetails.getProjectId());
			
			if(Util.isValid(oldDetails.getAppName()) && !oldDetails.getAppName().equals(appDetails.getAppName()))
				changes.put(OAuthResource.RESOURCE.OAUTHMOBILEAPPDETAILS.APP_NAME.name().toLowerCase(),appDetails.getAppName());
			
			if(Util.isValid(oldDetails.getAppClientId()) && !oldDetails.getAppClientId().equals(appDetails.getAppClientId()))
				changes.put(OAuthResource.RESOURCE.OAUTHMOBILEAPPDETAILS.APP_CLIENT_ID.name().toLowerCase(),appDetails.getAppClientId());
			
			if(Util.isValid(oldDetails.getAudienceGroupId()) && !oldDetails.getAudienceGroupId().equals(appDetails.getAudienceGroupId()))
				changes.put(OAuthResource.RESOURCE.OAUTHMOBILEAPPDETAILS.AUDIENCE_GROUP_ID.name().toLowerCase(),appDetails.getAudienceGroupId());
			
			if(Util.isValid(oldDetails.getPackageName()) && !oldDetails.getPackageName().equals(appDetails.getPackageName()))
				changes.put(OAuthResource.RESOURCE.OAUTHMOBILEAPPDETAILS.PACKAGE_NAME.name().toLowerCase(),appDetails.getPackageName());
		
			return handleMobileRemoteDc(appDetails.getAppName(), changes, method, DetailType.MOBILEAPP);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while updating mobile app Details in other DCs",e);
		}
		return null;
	}
	
	/**
	 * Targets each location in the comma-separated multi-DC list, not the client's DC-details
	 * records. An entry is whatever handelCrossDCRequest returns for that DC, which is null when
	 * its request failed.
	 */
	private static JSONArray handleMobileRemoteDc(String appName, JSONObject jsonBody, Transferer.Method method,
			DetailType detailType) {
		JSONArray resultArr = new JSONArray();
		try {
			String dclocations = Util.multiDcLocations();
			String dcd[] = dclocations.split(",");
			for(String dc: dcd) {
				JSONObject resJson = handelCrossDCRequest(appName, jsonBody, method, detailType, dc);
				resultArr.put(resJson);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while adding Client: ",e);
		}
		// The summary is logged at INFO for every call, whatever the method.
		LOGGER.log(Level.INFO, "{0} client added in {1}", new Object[]{appName, resultArr});
		return resultArr;
	}

	/**
	 * Sends one request of the given method, GET included, to a single DC's URL keyed by appName.
	 * It returns {location, result}, or null when any exception is caught. "result" is present
	 * only when the reply is valid JSON that contains it.
	 */
	private static JSONObject handelCrossDCRequest(String appName, JSONObject jsonBody, Transferer.Method method,
			DetailType detailType, String dcLocation) throws JSONException {
		JSONObject resJson = new JSONObject();
		// The location is set before the request so that a reply without "result" still names its
		// DC.
		resJson.put("location", dcLocation);
		try {
			String url = null;
			url = getDLMobileAppUrl(dcLocation, appName,detailType.getDisplayName());
			String resp = null;
			switch(method) {
			case POST:
				resp = CSUtil.connectAndPost(url, 3000, jsonBody.toString(), null, null,APPLICATION_JSON);
				break;
			case PUT:
				resp = CSUtil.connectAndObtainWithException(url, jsonBody.toString(), null, 3000, null, APPLICATION_JSON, Transferer.Method.PUT, null);
				break;
			case DELETE:
				resp = CSUtil.connectAndDelete(url, 3000, null);
				break;
			case GET:
				resp = CSUtil.connectAndGet(url, 3000, null);
				break;
			default:break;
			}
			if(Util.isValid(resp)) {
				JSONObject job = new JSONObject(resp);
				if(job.has("result")) {
					resJson.put("result", job.getString("result"));
				}
			}
			return resJson;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while adding App Details to: "+dcLocation,e);
		}
		return null;
	}
	
	/**
	 * Like getDLOAuthUrl but with two keys: for "eu", "MyApp" and "mobileapp" it gives the domain
	 * followed by "oauthfanout/oauth/mobileapp/eu/MyApp".
	 */
	public static String getDLMobileAppUrl(String remoteLocation,String appName, String detailType) {
		StringBuilder sb = new StringBuilder();
		sb.append(getDLServerDomain()).append("oauthfanout/oauth/").append(detailType).append("/");
		sb.append(encodePathSegment(remoteLocation)).append("/").append(encodePathSegment(appName));
		return sb.toString();
	}

	/**
	 * Mirrors the mobile app flow, keyed by the audience group id. POST sends email, group id and
	 * audience id; PUT sends only the changes; other methods send no body.
	 */
	public static JSONArray handleMobileAudienceRemoteDC(IAMOAuthMobileAudience audience, Transferer.Method method,
			OAuthMobileAudience oldAudience) {
		try {
			if(method == Transferer.Method.POST) {
				OAuthMobileAudience mobAud = OAuthMobileAudience.newBuilder().setAudienceEmailId(audience.getAudienceEmailId()).setAudienceGroupId(audience.getAudienceGroupId()).setAudienceId(audience.getAudienceId()).build();
				JSONObject mobilaud = new JSONObject(Representation.toJSONString(mobAud));
				return handleMobileRemoteDc(audience.getAudienceGroupId(), mobilaud, method, DetailType.AUDIENCE);
			} else if(method == Transferer.Method.PUT) {
				return updateMobileAud(audience, method, oldAudience);
			}
			return handleMobileRemoteDc(audience.getAudienceGroupId(), null, method, DetailType.AUDIENCE);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while syncing mobile app Details to other DCs",e);
		}
		return null;
	}
	
	/**
	 * Only fields with a valid old value are compared. The URL key is the new group id, so a
	 * changed group id is addressed by its new value.
	 */
	public static JSONArray updateMobileAud(IAMOAuthMobileAudience audience, Transferer.Method method,
			OAuthMobileAudience oldAudience) {
		try {
			JSONObject changes = new JSONObject();
			if(Util.isValid(oldAudience.getAudienceEmailId()) && !oldAudience.getAudienceEmailId().equals(audience.getAudienceEmailId()))
				changes.put(OAuthResource.RESOURCE.OAUTHMOBILEAUDIENCE.AUDIENCE_EMAIL_ID.name().toLowerCase(),audience.getAudienceEmailId());			
			if(Util.isValid(oldAudience.getAudienceGroupId()) && !oldAudience.getAudienceGroupId().equals(audience.getAudienceGroupId()))
				changes.put(OAuthResource.RESOURCE.OAUTHMOBILEAUDIENCE.AUDIENCE_GROUP_ID.name().toLowerCase(),audience.getAudienceGroupId());
			if(Util.isValid(oldAudience.getAudienceId()) && !oldAudience.getAudienceId().equals(audience.getAudienceId()))
				changes.put(OAuthResource.RESOURCE.OAUTHMOBILEAUDIENCE.AUDIENCE_ID.name().toLowerCase(), audience.getAudienceId());
		
			return handleMobileRemoteDc(audience.getAudienceGroupId(), changes, method, DetailType.AUDIENCE);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while syncing mobile audience to other DCs",e);
		}
		return null;
	}
	
	
	/**
	 * Returns false at once when the code belongs to the current DC, so the caller looks it up
	 * locally. Otherwise it asks the owning DC and returns true only when that DC's result is
	 * "success", ignoring case.
	 */
	public static boolean getOAuthDeviceCode(String vCode, DCLocation location, DetailType dType) throws OAuthException {
		try {
			// This compares with DCLUtil.getPresentLocation(), while handleDeviceTokenChanges
			// below uses DCLUtil.getLocation().
			if(location.getLocation().equals(DCLUtil.getPresentLocation().getLocation())) {
				return false;
			}
			if(!Util.isMultiDCSupport()) {
				throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
			}
			// The verification code is the URL key for the lookup, of the given device type, in the owning DC.
			JSONObject resp = handelCrossDCRequest(vCode, null, Transferer.Method.GET, dType, location.getLocation());
			if(resp.length() > 0 && resp != null && "success".equalsIgnoreCase(resp.optString("result"))) {
				return true;
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while getting cross dc device tokens ",e);
		}
		return false;
	}
	
	/**
	 * Tells the client's DC that a device token's verification changed, and returns true only on
	 * an exact "success" reply. It returns false without any request when the client's DC is this
	 * one. A null location is not skipped and goes on to the request.
	 */
	public static boolean handleDeviceTokenChanges(String deviceToken, int status, String userZid, String clientDcloc) {
		try {
			if(clientDcloc != null && clientDcloc.equals(DCLUtil.getLocation())) {
				return false;
			}
			JSONObject changes = new JSONObject();
			changes.put(OAuthResource.RESOURCE.OAUTHDEVICETOKEN.VERIFICATION_STATUS.name().toLowerCase(), status);
			changes.put(OAuthResource.RESOURCE.OAUTHDEVICETOKEN.USER_ZID.name().toLowerCase(), userZid);
			// The user's location is always this DC, so the client's DC learns where the approving
			// user lives.
			changes.put(OAuthResource.RESOURCE.OAUTHDEVICETOKEN.USER_LOCATION.name().toLowerCase(), DCLUtil.getLocation());
			JSONObject resp = handelCrossDCRequest(deviceToken, changes, Transferer.Method.PUT, DetailType.DEVICE, clientDcloc);
			if(resp.has("result") && "success".equals(resp.getString("result"))) {
				return true;
			}
			// The reply object is passed as the log message's parameter.
			LOGGER.log(Level.SEVERE,"Exception for synching ",resp);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while synching",e);
		}
		return false;
	}
}

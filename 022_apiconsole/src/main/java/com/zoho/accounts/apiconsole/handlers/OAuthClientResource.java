/*
 * REST handler for a user's OAuth clients: it lists them, fetches one by client id, and creates,
 * updates and deletes them through OAuth2Util and the OAuth resource API. Create checks the name,
 * maps the requested client_type text to a numeric client type, and picks the app group the client
 * joins, then returns the new id and secret. Update reads the stored client first, so that device
 * clients skip redirect, scope and domain changes. fetchAll, fetch, create and delete log failures
 * and return null or false instead of throwing, so callers get an empty result rather than an
 * error.
 */
package com.zoho.accounts.apiconsole.handlers;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.apiconsole.util.APIConsoleUtil;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.oauth2.OAuthScopeDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OAuthClientResource extends ICRESTResourceHandler {
	
    public static final String API_CONSOLE_VER = "accounts.apiconsole.newversion";
	
	private static final Logger LOGGER = Logger.getLogger( OAuthClientResource.class.getName() );
	
    /**
     * Allows one or more digits, letters, spaces and the symbols inside the brackets; for example
     * "My App 1" matches, while "App#1" fails because # is not in the set.
     */
    private static final Pattern CLIENT_NAME_REGEX = Pattern.compile("^[0-9a-zA-Z \\[!_@$&.+,:'?/|\\]]+$");

	@SuppressWarnings("rawtypes")
	public List<ResourceObject> fetchAll( ICRESTUri restURI ) throws ICRESTException {
		
		try{
			User user = IAMUtil.getCurrentUser( );
			List<ResourceObject> arrayList = new ArrayList<ResourceObject>( );
			// A null list from OAuth2Util gives null; an empty list gives an empty result.
			List<OAuthResourceProto.OAuthAppGroup.OAuthClient> oauthClients = OAuth2Util.getAllUserOAuthClients( user );
			if( oauthClients == null ){
				return null;
			}
			for( OAuthResourceProto.OAuthAppGroup.OAuthClient client : oauthClients ){
				// Each client is trimmed to the fields and includes requested in the URI, keyed by
				// the resource's identifier field.
				arrayList.add( DefaultResourceObject.getInstatnceFromMessage( client ).filterResource( restURI.getFields( ), restURI.getIncludes( ), restURI.getRMD( ).getIdentifier( ) ) );
			}
			return arrayList;
		}
		catch( Exception e ){
			LOGGER.log( Level.WARNING, "Error occured while fetching all the clients", e );
			return null;
		}
	}
	
	@Override
	@SuppressWarnings("rawtypes")
	public ResourceObject fetch( ICRESTUri restURI, String identifer ) throws ICRESTException {
		// An invalid identifier returns null without any lookup.
		if( Util.isValid( identifer ) ){
			try{
				// The app group is resolved from the client id first, because clients are
				// addressed inside their group.
				OAuthResourceProto.OAuthAppGroup.OAuthClient client = Util.oAuthInternalAPI.getOAuthClient( OAuth2Util.getOAuthGroupForClientID( identifer ), identifer, false);
				return DefaultResourceObject.getInstatnceFromMessage( client ).filterResource( restURI.getFields( ), restURI.getIncludes( ), identifer );
			}
			catch(IAMException e){
				LOGGER.log( Level.WARNING, "Error occured while fetching  the client", e );
				return null;
			}
		}
		return null;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public WriteResourceObject create( ICRESTUri restURI, ResourceObject resourceObject ) throws ICRESTException {

		String appGroupId = null;
		
		User user = IAMUtil.getCurrentUser( );
		String clientType = ( String ) resourceObject.get( "client_type" );
		try{
			
			// Client portal users are held to extra rules: the request must come from the portal
			// server, Device clients are refused, and an app group named after their zaid must
			// exist.
			if (user.isClientPortalUser()) {
				
				if (!ClientPortalUtil.isClientServer()) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorMessage("The request is not from the portal server");
				}
				
				if (clientType != null && "Device".equals(clientType)) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE, "client_type").setCustomErrorMessage("client type not supported for the user");
				}
				OAuthResourceProto.OAuthAppGroup appGrp = (OAuthResourceProto.OAuthAppGroup) RestProtoUtil.GET(OAuthResource.getOAuthAppGroupURI(user.getZaid()));
				// If the group is missing it is created with the zaid as its id, name and
				// description, so the client created below has a group to join.
				if (appGrp == null) {
					RestProtoUtil.POSTonPUT(OAuthResource.getOAuthAppGroupURI(user.getZaid()), 
											OAuthResourceProto.OAuthAppGroup.newBuilder()
														 .setOauthAppGroupId(user.getZaid())
														 .setOauthAppGroupName(user.getZaid())
														 .setDescription(user.getZaid())
														 .build());
				}
			}
			
			// The default group is the portal user's own group, or OAUTH_SPACE for others; the Org
			// and Device branches below override it.
			appGroupId = user.isClientPortalUser() ? user.getZaid( ) : OAuth2Util.OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID( );
			String clientName = ( String ) resourceObject.get( "client_name" );
			String homePageUrl = ( String ) resourceObject.get( "home_page_url" );
			String serviceUrl = ( String ) resourceObject.get( "serviceurl" );

			JSONArray clientRedirectURL = ( JSONArray ) resourceObject.get( "client_redirect_uri" );
			
			JSONArray clientScopes = ( JSONArray ) resourceObject.get( "scopes" );

			JSONArray clientJsDomains = ( JSONArray ) resourceObject.get( "jsdomains" );
			
			boolean isTrustedServiceUrl = false;
			// serviceurl is optional; only a trusted one is echoed back in the response.
			if(Util.isValid(serviceUrl)) {
				isTrustedServiceUrl = IAMUtil.isTrustedDomain(serviceUrl);
			}
			
			// clientName must be present; it has to pass both the local regex and OAuth2Util's own
			// name check.
			if (!CLIENT_NAME_REGEX.matcher(clientName).matches() || !OAuth2Util.checkClientNamePattern(clientName)) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE, "client_name").setCustomErrorMessage("Client name not supported");
			}
			
			List<OAuthScopeDetails> scopes = null;
			
			// Scopes stay null when none are sent, and jsdomains follow the same rule below.
			if( Util.isValid( clientScopes ) ){
				scopes = OAuthScope.getScopesDetail( Util.jsonArrayToStrArray( clientScopes ), false );
			}
			
			String[] jsdomains = null;
			
			if ( Util.isValid( clientJsDomains ) ) {
				jsdomains = Util.jsonArrayToStrArray( clientJsDomains );
			}
			
			// EXTERNA_USER is the type when client_type is absent or unrecognised. JS, Mobile and
			// Device must match exactly, while Org ignores case; for example "org" selects
			// EXTERNAL_ORG and moves the client into the external org group.
			int clientTypeInt = AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNA_USER.getType();
			
			if ( clientType != null && "JS".equals( clientType ) ) {
				clientTypeInt = AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNAL_CLIENTOAUTH.getType();
			} else if( clientType != null && "Mobile".equals( clientType ) ) {
				clientTypeInt = AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNA_MOBILE.getType();
			} else if( clientType != null && "Device".equals( clientType ) ) {
				clientTypeInt = AccountsInternalConst.OAuthConstants.OAuthClientType.DEVICE.getType();
			}
			else if(clientType != null && "Org".equalsIgnoreCase(clientType)) {
				clientTypeInt = AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNAL_ORG.getType();
				appGroupId = OAuth2Util.OAuthAppGroup.OAUTH_ORG_EXTERNAL.getOAuthAppGroupID( ); 
			}
			
			String[] URLarr;
			// Device clients get no redirect URIs and go into the device space. Every other type
			// needs a non-empty client_redirect_uri, or a MANDATORY_FIELD error names that field.
			if( clientTypeInt == AccountsInternalConst.OAuthConstants.OAuthClientType.DEVICE.getType() ) {
				URLarr = new String[] { };
				appGroupId = OAuth2Util.getDeviceSpaceID();
			} else if( clientRedirectURL != null && clientRedirectURL.length( ) > 0 ) {
				URLarr = Util.jsonArrayToStrArray( clientRedirectURL );
			} else {
				throw new ICRESTException( ICRESTErrorCode.MANDATORY_FIELD, "client_redirect_uri" );
			}
			
			// The client is created with SERVER redirect type and the normal_client restriction.
			// The caller's address and User-Agent are recorded, and the returned JSON supplies
			// client_id, client_secret and client_zid.
			JSONObject json = OAuth2Util.createOAuthClient( appGroupId, user, clientName, null, homePageUrl, URLarr, AccountsInternalConst.OAuthConstants.OAuthRedirectType.SERVER, scopes, jsdomains, clientTypeInt, AccountsInternalConst.OAuthRestrictedType.normal_client.getType(), IAMUtil.getCurrentRequest( ).getRemoteAddr( ), IAMUtil.getCurrentRequest( ).getHeader( "User-Agent" ) );
			WriteResourceObject wro = new WriteResourceObject( restURI, json.get( "client_id" ) ); 
			wro.addCustomProperty( "client_id", json.get( "client_id" ) );
			wro.addCustomProperty( "client_secret", json.get( "client_secret" ) );
			if (isTrustedServiceUrl) {
				// The client's zid is appended as a query parameter; for example a serviceurl S
				// becomes S + "?client_zid=" + the new client's zid.
				wro.addCustomProperty("serviceurl", serviceUrl + "?client_zid="+json.get("client_zid"));
			}
			return wro;
		}
		catch( JSONException e ){
			LOGGER.log( Level.WARNING, "Json exception", e );
		}
		catch( ResourceException e ){
			LOGGER.log( Level.WARNING, "Resource exception", e );
		}
		catch(OAuthException e){
			LOGGER.log( Level.WARNING, "Error occured while adding the client", e );
		}
		return null;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public WriteResourceObject update( ICRESTUri uri, String identifier, ResourceObject resourceObject ) throws ICRESTException {
		try {
			boolean isUpdated = false;
			String clientId = identifier;
			String appGroupId = OAuth2Util.getOAuthGroupForClientID(clientId);
			// The stored client is read only so that its type can choose which update path
			// applies.
			OAuthResourceProto.OAuthAppGroup.OAuthClient client = OAuthResource.getOAuthClientURI(OAuth2Util.getOAuthGroupForClientID(clientId), clientId).GET();
			String clientName = (String) resourceObject.get("client_name");
			String homePageUrl = (String) resourceObject.get("home_page_url");
			
			// New names get the same two checks as creation.
			if ( !CLIENT_NAME_REGEX.matcher(clientName).matches() || !OAuth2Util.checkClientNamePattern(clientName) ) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE, "client_name").setCustomErrorMessage("Client name not supported");
			}
			
			if ( client.getClientType() != AccountsInternalConst.OAuthConstants.OAuthClientType.DEVICE.getType() ) {
				
				JSONArray clientRedirectURL = (JSONArray)resourceObject.get("client_redirect_uri");
				
				JSONArray clientScopes = (JSONArray) resourceObject.get("scopes");
				
				JSONArray clientJsDomains = (JSONArray) resourceObject.get("jsdomains");
				
				// Non-device updates need a client_redirect_uri array; an empty array is rejected,
				// and a missing one fails inside the try and is wrapped below.
				if (clientRedirectURL.length() == 0) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE, "client_redirect_uri").setCustomErrorMessage("Invalid Redirect URL");
				}
				
				isUpdated = APIConsoleUtil.updateOAuthClient(clientId, appGroupId, clientName, homePageUrl, clientRedirectURL, clientScopes, clientJsDomains, uri, resourceObject);
				
			} else {
				
				// Device clients pass nulls for redirects, scopes and domains, so only the name
				// and home page are handed over.
				isUpdated = APIConsoleUtil.updateOAuthClient(clientId, appGroupId, clientName, homePageUrl, null, null, null, uri, resourceObject);
			
			}
			
			// A false result from APIConsoleUtil falls through to the "not updated" message and a
			// null return.
			if (isUpdated) {
				return new WriteResourceObject( uri, clientId ).setResourceObject( resourceObject );
			}
			
		} catch (ICRESTException e) {
			LOGGER.log(Level.WARNING, "ICREST exception", e);
			throw e;
			
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "OAuth exception", e);
			throw ICRESTException.getInstance(e);
			
		}

		uri.getRESTRepresentation().setMessage("The client is not updated");
		return null;
	}

	@Override
	public boolean delete( ICRESTUri uri, String identifier ) throws ICRESTException {
		try{
			String clientId = identifier;
			// An invalid id returns false without setting the failure message that a failed delete
			// sets below.
			if( !Util.isValid( clientId ) ){
				return false;
			}
			boolean isDeleted = OAuth2Util.deleteOAuthClient( clientId );
			if( isDeleted )
				return true;
		}
		catch( Exception ex ){
			LOGGER.log(Level.WARNING, "Error while deleting the client", ex);
		}
		// This is reached when the delete reports false or throws, and tells the caller the client
		// still exists.
		uri.getRESTRepresentation().setMessage("Client is not deleted");
		return false;
	}

}

/*
 * Builds a parent OAuth client for API-key issuance. It reads the key validity and a
 * rotate-on-generation flag from the configuration map, creates the client record when none exists
 * for its id, and accepts only scopes that are compatible with external requests. The constructor
 * is private, so instances come only from the static factory, which calls initialize() right after
 * construction.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthClientURI;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.Builder;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthRequestType;
import com.zoho.resource.ResourceException;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ParentApiKeyClient extends DefaultParentClient
{
    private static final Logger LOGGER = Logger.getLogger( OAuthMetaDataClient.class.getName() );
    
    /**
     * Stays -1 until initAttributes runs, and keeps -1 when the configuration has no
     * "apikey_validity" key.
     */
    int apiKeyValidity = -1;
    boolean rotateOnGeneration;
    
    private ParentApiKeyClient( String clientId , Map<String , Object> configMap ) {
        super( clientId , configMap );
    }
    
    @Override
    void initAttributes() {
        super.initAttributes();
        // The casts need an Integer and a Boolean in the map; a key that is present but maps to
        // null is returned as is by getOrDefault and fails on unboxing.
        apiKeyValidity = (int) clientConfiguration.getOrDefault( "apikey_validity" , -1 );
        rotateOnGeneration = (boolean) clientConfiguration.getOrDefault( "rotate_on_generation" , false );
    }
    
    @Override
    void validateAttributes() throws IAMException {
        super.validateAttributes();
    }
    
    @Override
    void checkClientDBSanity() throws ResourceException {
        String clientName = (String)clientConfiguration.get( "client_name" );
        // The record is created only when the lookup by clientId finds nothing, so repeated calls
        // for an existing client send no request.
        if( OAuth2Util.getClientFromClientID( clientId ) == null )
        {
            Builder clientBuilder = OAuthClient.newBuilder()
            .setClientId( clientId )
            .setClientType( clientType )
            .setZid( zid )
            .setClientName( clientName )
            .setZidType( 4 );
            // The primary DC is set only outside a standalone DC and when a parent location
            // exists; otherwise the field stays unset.
            if( !DCLUtil.isStandAloneDC() && DCLUtil.getParentLocation() != null )
            {
                clientBuilder.setPrimaryDc(  DCLUtil.getParentLocation().getLocation() );
            }
            // The new client is POSTed to the SYSTEM app group space with the "X-OAuth-Sync: true"
            // header.
            OAuthClientURI clientURI = (OAuthClientURI) OAuthResource.getOAuthClientURI( OAuth2Util.OAuthAppGroup.SYSTEM.getSpaceName() )
                                                                           .addHeader( "X-OAuth-Sync" , "true" );
            clientURI.POST( clientBuilder.build() );
        }
    }
    
    @Override
    List<ScopeDetails> validateAndGetScopes( List<String> scopes ) throws OAuthException
    {
        // The list is copied to an array because getScopesDetail takes String[]; an empty list
        // gives an empty array.
        String[] clientScopes = new String[scopes.size()];
        clientScopes = scopes.toArray( clientScopes );

        List<OAuthScopeDetails> oauthScopeDetail = OAuthScope.getScopesDetail(clientScopes, true);
        // A single scope whose exposed type does not fit EXTERNAL requests fails the whole call,
        // and it is logged as app.scope.
        for (OAuthScopeDetails sc : oauthScopeDetail) {
            if (!OAuthRequestType.EXTERNAL.isScopeCompatableForRequest(sc.getScope().getScopeExposedType())) {
                LOGGER.log(Level.SEVERE, "Invalid scope_exposed_type: {0}.{1}", new Object[] {
                    
                    sc.getAppName(),
                    sc.getScopeName() 
                    
                });
                throw new OAuthException(OAuthErrorCode.invalid_scope);
            }
        }
        
        return OAuthScope.getasScopeDetails( oauthScopeDetail );
    }
    
    public int getApiKeyValidity() {
        return apiKeyValidity;
    }
    
    public boolean isRotateOnGeneration() {
        return rotateOnGeneration;
    }
    
    
    /**
     * Returns the client only after initialize() has completed, so callers never get an
     * uninitialized object.
     */
    public static ParentApiKeyClient constructParentApiKeyClientObj( String clientId , Map<String , Object> configMap ) throws ResourceException
    {
        ParentApiKeyClient parentApiKeyClient = new ParentApiKeyClient( clientId , configMap );
        parentApiKeyClient.initialize();
        return parentApiKeyClient;
    }

}

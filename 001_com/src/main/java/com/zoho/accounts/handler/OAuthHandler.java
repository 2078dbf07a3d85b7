/*
 * Static hooks run on OAuth rows as they are written or deleted, each taking a HandlerInfo that
 * carries the row, its enclosing DataObject, the request URI and, on deletes, the message. Column
 * hooks return the value to store, while row hooks either fill generated fields (client
 * credentials and grant, refresh, access, device and API tokens) and return the row, or validate
 * it and throw IAMException, ResourceException or OAuthException to reject the write. Generated
 * tokens share one recipe: two MD5 tickets built from the user or owner zid with the client id and
 * with the client secret, salted with a random code and the time, hashed together with SHA-512 and
 * prefixed with the app group id, while the unhashed group.ticket1.ticket2 form is put on the URI
 * as the Token attribute. Other hooks enforce per-client token limits, queue or delete older
 * tokens, keep the user's OAuth app list and audit entries in step, and push client adds and
 * deletes to other data centres.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IPUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.actions.oauth2.OAuthDCHandling;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthTokenThrottler;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.oauth2.OAuthKeyUtil;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.oauth2.OAuthScopeDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.internal.util.SecurityDOSThrottlerImpl;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.Representation;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;
import com.zoho.resource.util.RESTConstants;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; the only shared fields are the logger and the compiled redirect URL
 * pattern, so every hook depends only on the HandlerInfo it receives and on the lookups it makes.
 */
public class OAuthHandler 
{

    private static final Logger LOGGER = Logger.getLogger(OAuthHandler.class.getName());
    
    private static Pattern redirectUrlPattern = Pattern.compile("^[a-zA-Z][-a-zA-Z0-9+.]*://[-.\\w]*(/?)([a-zA-Z0-9\\-.?:'/\\\\+=&amp;%$_@]*)?$");
    	
	/**
	 * Returns the column value unchanged when one already exists and any of these holds: there is
	 * no current URI, the current URI is in migration mode, or the handler URI carries
	 * X-OAuth-Sync set to true. Otherwise a fresh ZID is generated and prefixed with the id of the
	 * row's parent app group. For example, group id G and generated value 123 give G.123.
	 */
	@SuppressWarnings("unchecked")
	public static String generateZIDWithMigCheck(HandlerInfo handlerInfo) throws Exception
	{
		String exValue =(String) handlerInfo.getColumnValue();
		if( (URI.getCurrentURI() == null) &&  exValue != null)
		{
			return exValue;
		}
		if( (URI.getCurrentURI() != null) && (exValue != null) && (URI.getCurrentURI().isMigrationMode()))
		{
			return exValue;
		}
		if(handlerInfo.getURI() != null && handlerInfo.getURI().getHeader("X-OAuth-Sync") != null && "true".equals(handlerInfo.getURI().getHeader("X-OAuth-Sync")) && exValue !=null)
        {
	 		return exValue;
	
        }
	    // The existing value, which may be null here, is passed through to the generator; the
	    // group prefix is added only afterwards.
	    String zid = ZIDGenerationHandler.generateZID(exValue,handlerInfo);
	    Row row = handlerInfo.getRow(); 
	    DataObject dO = handlerInfo.getDataObject();
	    // The parent group row is resolved from the DataObject using the current client row.
	    AccountsDataObject.IAMOAuthAppGroup oauthGroup = new AccountsDataObject.IAMOAuthAppGroup(dO.getRow(OAuthResource.RESOURCE.OAUTHAPPGROUP.sqlname(),row));
	    zid = (oauthGroup.getOauthAppGroupId()+"."+zid);
	    return zid;
	}
	/**
	 * Validates the owner zid of a client row and returns it unchanged when accepted. The three
	 * early returns mirror generateZIDWithMigCheck, except that the no-URI shortcut also needs the
	 * disable.oauth.handler.zid.check setting. A null value is rejected with U101, the literal
	 * system in any case passes, and a value that resolves through getZAIDFromZUID passes at once;
	 * the fallbacks below run only when that lookup gives null.
	 */
	@SuppressWarnings("unchecked")
	public static String checkZid(HandlerInfo handlerInfo) throws Exception
	{
		String exValue =(String) handlerInfo.getColumnValue();
		// The setting defaults to true, so the no-URI bypass stays active unless it is configured
		// as false.
		boolean disableZidChk = (Boolean) AccountsConfiguration.getConfigurationTyped("disable.oauth.handler.zid.check", true);
		if(disableZidChk && (URI.getCurrentURI() == null) &&  exValue != null)
		{
			return exValue;
		}
		if( (URI.getCurrentURI() != null) && (exValue != null) && URI.getCurrentURI().isMigrationMode()) 
		{
			return exValue;
		}
		if(handlerInfo.getURI() != null && handlerInfo.getURI().getHeader("X-OAuth-Sync") != null && "true".equals(handlerInfo.getURI().getHeader("X-OAuth-Sync")) && exValue !=null)
        {
	 		return exValue;
        }
		if(exValue == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		if("system".equalsIgnoreCase(exValue))
		{
			return exValue;
		}
		String zaid = RestProtoUtil.getZAIDFromZUID(exValue);
		if(zaid == null)
        {
			// First fallback: the value itself is looked up as an account, and a CLIENT-type
			// account is accepted.
			AccountsProto.Account acc = Accounts.getAccountURI(exValue).GET();
			if(acc != null)
			{
				if(AccountsConstants.AccountType.CLIENT.name().toLowerCase().equalsIgnoreCase(acc.getAccountType()))
				{
					return exValue;
				}
			}
			// Second fallback: the value is treated as a ZAAID, mapped to its ZAID, and accepted
			// only if that account is also CLIENT type.
			zaid = RestProtoUtil.getZAIDFromZAAID(exValue);
			acc = Accounts.getAccountURI(zaid).GET();
			if(acc != null)
			{
				if(AccountsConstants.AccountType.CLIENT.name().toLowerCase().equalsIgnoreCase(acc.getAccountType()))                                                                                           
				{
					return exValue;
				}
			}
			/*
			 * ORG ZID is allowed for APP_VERIFY_ORG || APP_VERIFY_USER cType this will validate ORG ZID
			 */
			AccountsDataObject.IAMOAuthClient clientValue = new AccountsDataObject.IAMOAuthClient(handlerInfo.getRow());
			int clientType = clientValue.getClientType();
			// Last fallback applies only to APP_VERIFY_ORG and APP_VERIFY_USER clients, and the
			// row's zid type picks the check: type 4 looks the value up as an org, type 5 requires
			// it to map to a ZAID as a ZAAID. Any other type falls through to the rejection.
			AccountsInternalConst.OAuthConstants.OAuthClientType cType = AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(clientType);
			if (cType == AccountsInternalConst.OAuthConstants.OAuthClientType.APP_VERIFY_ORG || cType == AccountsInternalConst.OAuthConstants.OAuthClientType.APP_VERIFY_USER)
			{
				if (clientValue.getZidType().intValue() == 4)
				{
					// verify the ORG ZID
					AccountsConstants.OrgType oType = AccountsConstants.OrgType.valueOf(Integer.valueOf(exValue).intValue(), false, true,
							true);
					if (oType != null)
					{
						return exValue;
					}
				}
				else if (clientValue.getZidType().intValue() == 5)
				{
					// verify the ORG USER_ZUID
					zaid = RestProtoUtil.getZAIDFromZAAID(exValue);
					if (zaid != null)
					{
						return exValue;
					}
				}
			}
			// Every path that did not return above ends here, so an owner value that no lookup
			// resolves is rejected with U101.
			throw new IAMException(IAMException.IAMErrorCode.U101);
        }
		return exValue;
	}

    /**
     * Update-time counterpart of checkZid with fewer paths: an existing value passes when there is
     * no current URI or the current URI is in migration mode, null stays null instead of failing,
     * system passes, and anything else must resolve through getZAIDFromZUID or U101 is thrown.
     * None of the header, client-account or client-type fallbacks of checkZid apply here.
     */
    @SuppressWarnings("unchecked")
	public static String updateZid(HandlerInfo handlerInfo) throws Exception
	{
		String exValue =(String) handlerInfo.getColumnValue();
		if( (URI.getCurrentURI() == null) &&  exValue != null)
		{
			return exValue;
		}
		if( (URI.getCurrentURI() != null) && (exValue != null) && URI.getCurrentURI().isMigrationMode()) 
		{
			return exValue;
		}
		if(exValue == null)
		{
			return null;
		}
		if("system".equalsIgnoreCase(exValue))
		{
			return exValue;
		}
		String zaid = RestProtoUtil.getZAIDFromZUID(exValue);
		if(zaid == null)
        {
			throw new IAMException(IAMException.IAMErrorCode.U101);
        }
		return exValue;
	}
    
    /**
    *
    * This method generates the client id unless the URI has the header "X-OAuth-Sync" set to "true",
    * and the client secret unless the URI has the header "X-OAuth-unified-secret" set to "true"
    * 
    * @param handlerInfo
    * @return
    * @throws Exception
    */
   @SuppressWarnings("unchecked")
   public static Row setClientCredentials(HandlerInfo handlerInfo) throws Exception
   {
       Row row = handlerInfo.getRow(); 
       DataObject dO = handlerInfo.getDataObject();
       AccountsDataObject.IAMOAuthClient oauth = new AccountsDataObject.IAMOAuthClient(row);
       AccountsDataObject.IAMOAuthAppGroup oauthGroup = new AccountsDataObject.IAMOAuthAppGroup(dO.getRow(OAuthResource.RESOURCE.OAUTHAPPGROUP.sqlname(),row));
       String clientID = oauth.getClientId();
       String clientSecret = oauth.getClientSecret();
       // Without a URI and with both credentials present, the row is kept as it is. With no URI
       // and a credential missing, execution continues, but neither regeneration block runs
       // because both need a URI; only the restriction step below can change the row.
       if(handlerInfo.getURI() == null && clientID!= null && clientSecret != null)
       {
    	   return row;
       }
       if(handlerInfo.getURI() != null && (handlerInfo.getURI().getHeader("X-OAuth-Sync") == null || !"true".equals(handlerInfo.getURI().getHeader("X-OAuth-Sync"))))
       {    
            clientID = AccountsUtil.generateClientCredentials(null, oauthGroup.getOauthAppGroupId(), true);
           	String dlocation = DCLUtil.getLocation();
			if (dlocation == null)
			{
				dlocation = DCLUtil.getParentLocation().getLocation();
			}
			dlocation = dlocation.toUpperCase();
			// One checksum character is appended, computed from the upper-cased id and the first
			// letter of the upper-cased DC location; when this DC has no location, the parent
			// location is used. For example, a location named us feeds the letter U into the
			// checksum.
			clientID = clientID + OAuth2Util.getCheckSumChar(clientID.toUpperCase(), dlocation.charAt(0));
            oauth.setClientId(clientID);
       }
       // The secret is regenerated independently of the id, from the client's zid and group id,
       // unless X-OAuth-unified-secret is true; a sync request can therefore keep its id yet still
       // get a new secret.
       if (handlerInfo.getURI() != null && (handlerInfo.getURI().getHeader("X-OAuth-unified-secret") == null || !"true".equals(handlerInfo.getURI().getHeader("X-OAuth-unified-secret"))))
       {
           oauth.setClientSecret(AccountsUtil.generateClientCredentials(oauth.getZid(),oauthGroup.getOauthAppGroupId(),false));
       }
       // When the group id is not one of the known OAuthAppGroup entries and it maps to an ORG
       // account, a client with no restriction value is marked org_client; an existing restriction
       // value is never overwritten.
       if (OAuth2Util.OAuthAppGroup.getOAuthAppGroup(oauthGroup.getOauthAppGroupId()) == null)
       {
           String zaid = OAuth2Util.getAccountIdForGroupId(oauthGroup.getOauthAppGroupId(), AccountsConstants.AccountType.ORG);
           if (zaid != null && oauth.getIsRestricted() == null)
           {
               oauth.setIsRestricted(AccountsInternalConst.OAuthRestrictedType.org_client.getType());
           }
       }
       // With a URI, the credentials are also placed on it as the attributes clientID and
       // clientSecret.
       if(handlerInfo.getURI() != null)
       {
    	   handlerInfo.getURI().addAttribute("clientID",clientID);   
    	   handlerInfo.getURI().addAttribute("clientSecret",clientSecret);
       }
       return row;
   }
       	
       	/**
	 * This method recreates the client secret for the oauth client
	 * 
	 * @param handlerInfo
	 * @return
	 * @throws Exception
	 */
	public static Row recreateOAuthClientSecret(HandlerInfo handlerInfo) throws Exception
	{
		Row clientRow = handlerInfo.getRow();
		AccountsDataObject.IAMOAuthClient oauth = new AccountsDataObject.IAMOAuthClient(clientRow);

		/*
		 * If clientSecret is not available and the primary DC is another DC, a new
		 * client secret is generated
		 */
		String clientSecret = oauth.getClientSecret();
		// The group id is passed to the generator as null here, unlike setClientCredentials; in
		// every other case the row is returned untouched.
		if (!Util.isValid(clientSecret)
				&& ((oauth.getPrimaryDc() != null) && (!oauth.getPrimaryDc().equalsIgnoreCase(DCLUtil.getLocation()))))
		{
			/* Generate and add client secret */
			oauth.setClientSecret(AccountsUtil.generateClientCredentials(oauth.getZid(), null, false));
		}
		return clientRow;
	}

    /**
     * Fills the grant token column unless the URI attribute IGNORE_GRANT_TOKEN is true. The row
     * keeps only the SHA-512 hex of both tickets behind the group prefix, while the readable
     * group.ticket1.ticket2 form is put on the URI as Token when a URI exists.
     */
    @SuppressWarnings("unchecked")
	public static Row setGrantTokenInfo(HandlerInfo handlerInfo) throws Exception
    {
        Row row = handlerInfo.getRow(); 
        // The attribute is cast to Boolean, so callers must set it as a Boolean rather than a
        // string.
        if(handlerInfo.getURI() != null && handlerInfo.getURI().getAttribute("IGNORE_GRANT_TOKEN") != null
        		&&  (Boolean)handlerInfo.getURI().getAttribute("IGNORE_GRANT_TOKEN"))
        {
        	return row;
        }
        AccountsDataObject.IAMOAuthGrantToken grtToken = new AccountsDataObject.IAMOAuthGrantToken(row);
        DataObject dO = handlerInfo.getDataObject();
        Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(),row);
        AccountsDataObject.IAMOAuthClient oauthClient = new AccountsDataObject.IAMOAuthClient(oauthclientRow);
        // The group row is resolved from the client row, not from the token row, since the group
        // is the client's parent.
        AccountsDataObject.IAMOAuthAppGroup oauthGroup = new AccountsDataObject.IAMOAuthAppGroup(dO.getRow(OAuthResource.RESOURCE.OAUTHAPPGROUP.sqlname(),oauthclientRow));
        // Each ticket's salt is a random code plus the current millis, so two calls for the same
        // user and client give different tickets.
        String ticket1 = com.zoho.accounts.internal.util.Util.generateMD5Ticket(grtToken.getUserZid()+oauthClient.getClientId(), MailUtil.Generator.RandomCode.generate()+String.valueOf(System.currentTimeMillis()));
        String ticket2 = com.zoho.accounts.internal.util.Util.generateMD5Ticket(grtToken.getUserZid()+oauthClient.getClientSecret(), MailUtil.Generator.RandomCode.generate()+String.valueOf(System.currentTimeMillis()));
        String tokenHash = CodecUtil.sha512Hex(new String[]{ticket1,ticket2});
        // The group id stays in clear text before the dot, e.g. G followed by a dot and 128 hex
        // characters.
        tokenHash = (oauthGroup.getOauthAppGroupId()+"."+tokenHash);
        grtToken.setGrantToken(tokenHash);
        if(handlerInfo.getURI() != null)
        {
        	handlerInfo.getURI().addAttribute("Token", oauthGroup.getOauthAppGroupId()+"."+ticket1+"."+ticket2);
        }
        return row;
    }
    
    /**
     * Same ticket and hash recipe as setGrantTokenInfo, applied to the refresh token column and
     * skipped when the URI attribute IGNORE_REFRESH_TOKEN is Boolean true.
     */
    @SuppressWarnings("unchecked")
	public static Row setRefreshTokenInfo(HandlerInfo handlerInfo) throws Exception
    {
        Row row = handlerInfo.getRow(); 
        if(handlerInfo.getURI() != null && handlerInfo.getURI().getAttribute("IGNORE_REFRESH_TOKEN") != null
        		&&  (Boolean)handlerInfo.getURI().getAttribute("IGNORE_REFRESH_TOKEN"))
        {
        	return row;
        }
        AccountsDataObject.IAMOAuthRefreshToken refToken = new AccountsDataObject.IAMOAuthRefreshToken(row);
        DataObject dO = handlerInfo.getDataObject();
        Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(),row);
        AccountsDataObject.IAMOAuthClient oauthClient = new AccountsDataObject.IAMOAuthClient(oauthclientRow);
        AccountsDataObject.IAMOAuthAppGroup oauthGroup = new AccountsDataObject.IAMOAuthAppGroup(dO.getRow(OAuthResource.RESOURCE.OAUTHAPPGROUP.sqlname(),oauthclientRow));
        
        String ticket1 = com.zoho.accounts.internal.util.Util.generateMD5Ticket(refToken.getUserZid()+oauthClient.getClientId(), MailUtil.Generator.RandomCode.generate()+String.valueOf(System.currentTimeMillis()));
        String ticket2 = com.zoho.accounts.internal.util.Util.generateMD5Ticket(refToken.getUserZid()+oauthClient.getClientSecret(), MailUtil.Generator.RandomCode.generate()+String.valueOf(System.currentTimeMillis()));
        String tokenHash = CodecUtil.sha512Hex(new String[]{ticket1,ticket2});
        tokenHash = (oauthGroup.getOauthAppGroupId()+"."+tokenHash);
        refToken.setRefreshToken(tokenHash);
        if(handlerInfo.getURI() != null)
        {
        	handlerInfo.getURI().addAttribute("Token", oauthGroup.getOauthAppGroupId()+"."+ticket1+"."+ticket2);
        }
        return row;
    }
    
    /**
     * Generates the access token with the shared recipe only when the row has none, so a supplied
     * token is kept and no Token attribute is set for it. The expiry is filled separately when
     * missing, as now plus 3600000 ms, one hour; a token created at 1,000,000 ms expires at
     * 4,600,000 ms.
     */
    @SuppressWarnings("unchecked")
	public static Row setAccessTokenInfo(HandlerInfo handlerInfo) throws Exception
    {
        Row row = handlerInfo.getRow(); 
        AccountsDataObject.IAMOAuthAccessToken accToken = new AccountsDataObject.IAMOAuthAccessToken(row);
        DataObject dO = handlerInfo.getDataObject();
        if(accToken.getAccessToken() == null)
        {
	        Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(),row);
	        AccountsDataObject.IAMOAuthClient oauthClient = new AccountsDataObject.IAMOAuthClient(oauthclientRow);
	        AccountsDataObject.IAMOAuthAppGroup oauthGroup = new AccountsDataObject.IAMOAuthAppGroup(dO.getRow(OAuthResource.RESOURCE.OAUTHAPPGROUP.sqlname(),oauthclientRow));
	        String ticket1 = com.zoho.accounts.internal.util.Util.generateMD5Ticket(accToken.getUserZid()+oauthClient.getClientId(), MailUtil.Generator.RandomCode.generate()+String.valueOf(System.currentTimeMillis()));
	        String ticket2 = com.zoho.accounts.internal.util.Util.generateMD5Ticket(accToken.getUserZid()+oauthClient.getClientSecret(), MailUtil.Generator.RandomCode.generate()+String.valueOf(System.currentTimeMillis()));
	        String tokenHash = CodecUtil.sha512Hex(new String[]{ticket1,ticket2});
	        tokenHash = (oauthGroup.getOauthAppGroupId()+"."+tokenHash);
	        accToken.setAccessToken(tokenHash);
	        if(handlerInfo.getURI() != null)
	        {
	        	handlerInfo.getURI().addAttribute("Token", oauthGroup.getOauthAppGroupId()+"."+ticket1+"."+ticket2);
	        }
        }
        if(accToken.getExpiryTime() == null)
        {
        	accToken.setExpiryTime(System.currentTimeMillis()+3600000l);
        }
        return row;
    }

    /**
     * Rejects a new refresh token with OA117 when the client's category asks for the check and the
     * user already holds the allowed number of refresh tokens for this client. Rows whose user zid
     * is -1 skip the check entirely. Any other failure is logged and the row is accepted, so only
     * the limit error stops the write.
     */
    public static Row checkRTlimitforInternal(HandlerInfo handlerInfo) throws Exception
    {
    	Row row = handlerInfo.getRow();
        try
        {
            AccountsDataObject.IAMOAuthRefreshToken refreshToken = new AccountsDataObject.IAMOAuthRefreshToken(row);
            if (!"-1".equals(refreshToken.getUserZid()))
            {
                DataObject dO = handlerInfo.getDataObject();
                Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
                AccountsDataObject.IAMOAuthClient oauthClient = new AccountsDataObject.IAMOAuthClient(oauthclientRow);
                AccountsConstants.OAuthClientCategory ct = AccountsConstants.OAuthClientCategory.getOAuthClientCategory(oauthClient.getClientType());
                if (ct.isRTcheckneeded() && isRefreshTokenLimitExcededforInternal(oauthClient, refreshToken.getUserZid(),ct))
                {
                    LOGGER.log(Level.FINE, "Max Refresh token limit reached for client {0} and zuid {1}", new String[]{ oauthClient.getClientId(), refreshToken.getUserZid()});
                    throw new IAMException(IAMException.IAMErrorCode.OA117);
                }
            }
        }
        catch (Exception e)
        {
            // OA117 is rethrown because the surrounding catch would otherwise swallow it together
            // with lookup errors.
            if (e instanceof IAMException && ((IAMException) e).getErrorCodeObj() == IAMException.IAMErrorCode.OA117)
            {
                throw (IAMException) e;
            }
            LOGGER.log(Level.SEVERE, "Exception while checking RT limit for internalOAuth ", e);
        }
        return row;
    }

    /**
     * Counts the user's stored refresh tokens for the client and compares the count with a
     * threshold: the client's ALLOWED_REFRESH_TOKEN property when set, otherwise the throttler's
     * default for the category. The comparison is inclusive, so with threshold 20 and 20 existing
     * tokens the new one is refused.
     */
    private static boolean isRefreshTokenLimitExcededforInternal(AccountsDataObject.IAMOAuthClient client, String userZid, AccountsConstants.OAuthClientCategory ct) throws ResourceException
    {
        String clientId = client.getClientId();
        OAuthResourceProto.OAuthAppGroup.OAuthClient oauthclient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);

        String prop = OAuth2Util.getClientPropertyValue(oauthclient, AccountsInternalConst.OAuthClientPropertiesConstants.ALLOWED_REFRESH_TOKEN.getOAuthClientProperty());
        // -1 marks no client override; a property that parses to -1 also falls back to the
        // category default.
        int nthresold = -1;
        if (prop != null)
        {
            nthresold = IAMUtil.getInt(prop);
        }
        long tokenCount = OAuthResource.getOAuthRefreshTokenURI(oauthclient.getParent().getOauthAppGroupId(), clientId)
                .getQueryString()
                .setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, userZid))
                .build()
                .COUNT();
        int threshold = nthresold != -1 ? nthresold : OAuthTokenThrottler.getRefreshTokenThreshold(ct);
        if (tokenCount >= threshold)
        {
            return true;
        }
        return false;
    }
    
    /**
     * For categories that skip the pre-insert refresh token check, the write goes through and the
     * token is handed to OAuthTokenThrottler.enqueueRefreshToken along with the group, client,
     * user and category. Failures are logged and never reach the caller.
     */
    public static void removeOldRefreshToken(HandlerInfo handlerInfo) throws Exception
    {
        Row row = handlerInfo.getRow();
        try
        {
            AccountsDataObject.IAMOAuthRefreshToken refreshToken = new AccountsDataObject.IAMOAuthRefreshToken(row);
            DataObject dO = handlerInfo.getDataObject();
            Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
            AccountsDataObject.IAMOAuthClient oauthClient = new AccountsDataObject.IAMOAuthClient(oauthclientRow);
            AccountsConstants.OAuthClientCategory ct = AccountsConstants.OAuthClientCategory.getOAuthClientCategory(oauthClient.getClientType());
            if (!ct.isRTcheckneeded())
            {
                AccountsDataObject.IAMOAuthAppGroup oauthGroup = new AccountsDataObject.IAMOAuthAppGroup(dO.getRow(OAuthResource.RESOURCE.OAUTHAPPGROUP.sqlname(), oauthclientRow));
                // Outside an HTTP request there is no remote address, so the literal local is
                // recorded.
                String ipAddress = IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getRemoteAddr() : "local";
                // tokens of the custom space group are not queued
                if (!oauthGroup.getOauthAppGroupId().equals(OAuth2Util.OAuthAppGroup.OAUTH_CUSTOM_SPACE.getOAuthAppGroupID()))
                {
                       OAuthTokenThrottler.enqueueRefreshToken(oauthGroup.getOauthAppGroupId(), oauthClient.getClientId(), refreshToken.getUserZid(), ipAddress, ct);
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception while clearing old refreshToken ", e);
        }

    }
    
    /**
     * Counterpart of removeOldRefreshToken for access tokens: only tokens tied to a refresh token,
     * and only in categories that skip the access token pre-check, are queued, with an empty
     * string for the IP. Errors are logged, not thrown.
     */
    public static void removeOldAccessToken(HandlerInfo handlerInfo) throws Exception
    {
        Row row = handlerInfo.getRow();
        try
        {
            AccountsDataObject.IAMOAuthAccessToken accToken = new AccountsDataObject.IAMOAuthAccessToken(row);
            if (Util.isValid(accToken.getRefreshToken()))
            {
                DataObject dO = handlerInfo.getDataObject();
                Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
                AccountsDataObject.IAMOAuthClient oauthClient = new AccountsDataObject.IAMOAuthClient(oauthclientRow);
                AccountsConstants.OAuthClientCategory ct = AccountsConstants.OAuthClientCategory.getOAuthClientCategory(oauthClient.getClientType());
                if (!ct.isATcheckneeded())
                {
                    AccountsDataObject.IAMOAuthAppGroup oauthGroup = new AccountsDataObject.IAMOAuthAppGroup(dO.getRow(OAuthResource.RESOURCE.OAUTHAPPGROUP.sqlname(), oauthclientRow));
                    OAuthTokenThrottler.enqueueAccessToken(oauthGroup.getOauthAppGroupId(), oauthClient.getClientId(), accToken.getUserZid(),  accToken.getRefreshToken(), "", ct);
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception while clearing old accessToken ", e);
        }
    }
    
    /**
	 * This method sets the token and VCode for the param passed
	 * 
	 * @param handlerInfo
	 * @return
	 * @throws Exception
	 */
	public static Row setDeviceTokenInfo(HandlerInfo handlerInfo) throws Exception
    {
        // The client and group rows are read before the IGNORE_DEVICE_TOKEN check, and that check
        // reads a URI header compared case-insensitively, not a Boolean attribute as the grant and
        // refresh hooks do.
        Row row = handlerInfo.getRow(); 
        AccountsDataObject.IAMOAuthDeviceToken devToken = new AccountsDataObject.IAMOAuthDeviceToken(row);
        DataObject dO = handlerInfo.getDataObject();
        Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(),row);
        AccountsDataObject.IAMOAuthClient oauthClient = new AccountsDataObject.IAMOAuthClient(oauthclientRow);
        AccountsDataObject.IAMOAuthAppGroup oauthGroup = new AccountsDataObject.IAMOAuthAppGroup(dO.getRow(OAuthResource.RESOURCE.OAUTHAPPGROUP.sqlname(),oauthclientRow));
        if (handlerInfo.getURI() != null && "true".equalsIgnoreCase(handlerInfo.getURI().getHeader("IGNORE_DEVICE_TOKEN")))
        {
            return row;
        }
        String ticket1 = com.zoho.accounts.internal.util.Util.generateMD5Ticket(devToken.getUserZid()+oauthClient.getClientId(), MailUtil.Generator.RandomCode.generate()+String.valueOf(System.currentTimeMillis()));
        String ticket2 = com.zoho.accounts.internal.util.Util.generateMD5Ticket(devToken.getUserZid()+oauthClient.getClientSecret(), MailUtil.Generator.RandomCode.generate()+String.valueOf(System.currentTimeMillis()));
        String tokenHash = CodecUtil.sha512Hex(new String[]{ticket1,ticket2});
        String appCode = null;
        // The verification code is an app code, a hyphen and VerificationCode.generate(4). A
        // standalone DC uses AppCode.generate(4); any other DC uses AppCode.generate(3) followed
        // by one checksum character computed from the code and the first letter of the present
        // DC's ordinal, or the parent's when there is no present location.
        if (DCLUtil.isStandAloneDC())
        {
            appCode = MailUtil.Generator.AppCode.generate(4);
        }
        else
        {
            appCode = MailUtil.Generator.AppCode.generate(3);
            SystemResourceProto.DCLocation presentLocation = DCLUtil.getPresentLocation();
            if (presentLocation == null)
            {
                presentLocation = DCLUtil.getParentLocation();
            }
            // Here the DC ordinal, not the location name used for client and device ids, feeds the
            // checksum.
            String dlocation = presentLocation.getDcOrdinal();
            dlocation = dlocation.toUpperCase();
            appCode = appCode + OAuth2Util.getCheckSumChar(appCode, dlocation.charAt(0));
        }
        String vcode = appCode+"-"+MailUtil.Generator.VerificationCode.generate(4);
        tokenHash = (oauthGroup.getOauthAppGroupId()+"."+tokenHash);
        devToken.setVerificationCode(vcode);
        devToken.setDeviceToken(tokenHash);
        if (handlerInfo.getURI() != null)
        {
            handlerInfo.getURI().addAttribute("Token", oauthGroup.getOauthAppGroupId()+"."+ticket1+"."+ticket2);
            // Both the readable token and the verification code go on the URI; the row holds the
            // hashed token and the code.
            handlerInfo.getURI().addAttribute("VCode", vcode); 
        }
        return row;
    }
	
	/**
	 * This method updates details to User
	 * 
	 * @param handlerInfo
	 * @throws Exception
	 */
	public static void updateDetailsToUser(HandlerInfo handlerInfo) throws Exception
	{
		// Keeps the owner's OAuth app list in step with the client's zid, and only when a URI is
		// present. When the old message shows a different zid, the app entry is deleted under the
		// old owner; then the entry is created or replaced under the current owner through
		// POSTONPUT. A zid that getZAIDFromZUID does not resolve is skipped. Errors are logged and
		// rethrown, so the write fails.
		Row row = handlerInfo.getRow(); 
		try
		{
			if(handlerInfo.getURI() != null)
			{
				AccountsDataObject.IAMOAuthClient oauth = new AccountsDataObject.IAMOAuthClient(row);
				String old_zid = null;
				if(handlerInfo.getOldMessage() != null) 
				{
					old_zid = ((OAuthResourceProto.OAuthAppGroup.OAuthClient) handlerInfo.getOldMessage()).getZid();
				}
				// When the owner zid did not change, only the re-post below runs.
				if(old_zid != null && !old_zid.equals(oauth.getZid()) )
				{
					String zaid = RestProtoUtil.getZAIDFromZUID(old_zid);
					if(zaid != null )
					{
						Accounts.getUserOAuthAppsURI(zaid, old_zid, oauth.getClientZid()).DELETE();
						
						
					}
				}
				String zid = oauth.getZid();
				if(zid != null )
				{
					String zaid = RestProtoUtil.getZAIDFromZUID(zid);
					
					if(zaid != null )
					{
						Accounts.getUserOAuthAppsURI(zaid, zid, oauth.getClientZid()).POSTONPUT(AccountsProto.Account.User.UserOAuthApps.newBuilder().setAppClientZid(oauth.getClientZid()).build());
					}
				}
				
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception while Updating details to user ",e);
			throw e;
		}
        
	}
    
	/**
	 * This method deletes details from User
	 * 
	 * @param handlerInfo
	 * @throws Exception
	 */
	public static void deleteDetailsFromUser(HandlerInfo handlerInfo) throws Exception
	{
		// On client delete, removes the app entry from the owner's user record when the owner zid
		// maps to an account id; failures are logged and rethrown.
		try
		{
			OAuthResourceProto.OAuthAppGroup.OAuthClient cli = (OAuthResourceProto.OAuthAppGroup.OAuthClient) handlerInfo.getMessage();
			String zid = cli.getZid();
			if(zid != null )
			{
				String zaid = RestProtoUtil.getZAIDFromZUID(zid);
				if(zaid != null )
				{
					Accounts.getUserOAuthAppsURI(zaid, zid, cli.getClientZid()).DELETE();
				}
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception while deleting details to user ",e);
			throw e;
		}
	}
    
	/**
	 * This method handles OAuthAccessGrant deletion from user object
	 * 
	 * @param handlerInfo
	 * @throws Exception
	 */
	public static void handleRevokeFromUser(HandlerInfo handlerInfo) throws Exception
	{
		// Runs when a user's OAuthAccessGrant is deleted and cascades the revoke to the client's
		// tokens for that user: all access tokens by criteria, then each refresh token one at a
		// time with its own audit entry, then the OpenID tokens. It returns early during user
		// migration or when X-Refresh-Token-Deleted is true.
		try
		{
			if (HandlerUtil.isUserMigration(handlerInfo.getURI()) || "true".equals(handlerInfo.getURI().getHeader("X-Refresh-Token-Deleted")))
            {
                return;
            }
			
			AccountsProto.Account.User.OAuthAccessGrant cli = (AccountsProto.Account.User.OAuthAccessGrant) handlerInfo.getMessage();
			String clientZid = cli.getClientZid();
			if(clientZid != null && cli.getParent().getZaid() != null)
			{
				// The app group is derived from the client zid, and the client is fetched with the
				// flag true, unlike the other client lookups in this class, which pass false.
				String appGroupID = OAuth2Util.getAppGroupIDFromClientZID(clientZid);
				OAuthResourceProto.OAuthAppGroup.OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(appGroupID, clientZid, true);
				if (client != null)
				{
	
					OAuthResource.getOAuthAccessTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId())
							.getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.USER_ZID, cli.getParent().getZuid())).build()
							.DELETE();
	
					OAuthResource.OAuthRefreshTokenURI refUri = OAuthResource.getOAuthRefreshTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId())
							.getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, cli.getParent().getZuid())).build();
	 
					// Refresh tokens are listed and deleted one by one instead of by criteria, so
					// each deleted token gets its own audit entry with the user_revoked reason.
					OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[] refTokens = refUri.GETS();
					if (refTokens != null)
                    {
                        for (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken token : refTokens)
                        {
                            OAuthResource.OAuthRefreshTokenURI refToken = OAuthResource.getOAuthRefreshTokenURI(appGroupID, client.getClientId(),
                                    token.getRefreshToken());
                            
                            //Auditing is done here, so the delete handler skips it
                            refToken.addHeader(RESTConstants.HTTPHeader.AUDITING_DONE,"true");
                            boolean result = refToken.DELETE();
                            // Only a successful delete is audited; IP and user agent fall back to
                            // local and UNKNOWN outside a request, and the client-portal flag is
                            // true when a current client-portal account id is set.
                            if(result)
                            {
                                //do Auditing
                                String ipAddress = IAMUtil.getCurrentRequest() != null ? IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()) : "local";
                                String uAgent = IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getHeader("User-Agent") : "UNKNOWN";
                                OAuth2Util.auditOAuth(client, cli.getParent().getZuid(), cli.getParent().getZaid(), ipAddress, token.getRefreshToken(), AccountsInternalConst.OAuthTokenRevokeReason.user_revoked.name(), uAgent, AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.DELETE_REFRESH, System.currentTimeMillis(), null, ClientPortalUtil.getCurrentZAID()!=null);
                            }
                        }
                    }
					
					// Delete all open id tokens
					OAuthResource.getOAuthOpenIdURI(client.getParent().getOauthAppGroupId(), client.getClientId(), cli.getParent().getZuid()).DELETE();
					
				}
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception while deleting details to user ",e);
			throw e;
		}
	}
	
	/**
	 * When a refresh token is deleted, every access token issued from it is removed by criteria on
	 * REFRESH_TOKEN, unless there is no URI or Disable-Access-Token-Clearance is true. Errors are
	 * logged and rethrown.
	 */
	public static void handleDeleteRefreshToken(HandlerInfo handlerInfo) throws Exception
	{
		try
		{
			OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken refToken = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken) handlerInfo.getMessage();
			if(refToken != null && (handlerInfo.getURI() != null && !"true".equals(handlerInfo.getURI().getHeader("Disable-Access-Token-Clearance"))))
			{
				OAuthResource.OAuthAccessTokenURI tokenUri = OAuthResource.getOAuthAccessTokenURI(refToken.getParent().getOauthAppGroupId(), refToken.getParent().getClientId()).getQueryString()
				.setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.REFRESH_TOKEN, refToken.getRefreshToken()))
				.build();
				tokenUri.DELETE();
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception while deleting details to user ",e);
			throw e;
		}
	}
	
	/**
	 * Cleans up the device link of a deleted refresh token. A device name that parses as a JSON
	 * object needs no cleanup; otherwise the catch block below handles it. A null message returns
	 * at once, and any other error is logged and swallowed.
	 */
	public static void handleDeviceDetailsRemoval(HandlerInfo handlerInfo) throws Exception
	{
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken refToken = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken) handlerInfo.getMessage();
		try
		{
			if (refToken == null) return;
			String deviceInfo = refToken.getDeviceName();
			if (Util.isValid(deviceInfo))
			{
				try
				{
					// The parsed object is discarded; parsing only serves as the test.
					new JSONObject(deviceInfo);
				}
				catch (JSONException e)
				{
					// device info that is not JSON refers to a stored user device
					OAuthDBUtil.deleteClientFromUserDevice(deviceInfo,refToken.getRefreshToken());
				}
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception while deleting details to user ",e);
		}
	}
	
	 /**
	 * This method sets the apiToken  for the param passed
	 * 
	 * @param handlerInfo
	 * @return
	 * @throws Exception
	 */
	public static Row setOAuthApiTokenInfo(HandlerInfo handlerInfo) throws Exception
    {
        // Uses the shared recipe keyed on the API token's zid, but the group id comes from the
        // client fetched through the internal API rather than from the DataObject. When the
        // API_TOKEN_LENGTH_CONSTRAINT property is true, each ticket is cut to its first 20
        // characters before hashing, which shortens the Token attribute; the stored value is still
        // a full SHA-512 hex behind the group prefix.
        Row row = handlerInfo.getRow(); 
        AccountsDataObject.IAMOAuthApiToken apiToken = new AccountsDataObject.IAMOAuthApiToken(row);
        DataObject dO = handlerInfo.getDataObject();
        Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(),row);
        AccountsDataObject.IAMOAuthClient oauthClient = new AccountsDataObject.IAMOAuthClient(oauthclientRow);
        OAuthResourceProto.OAuthAppGroup.OAuthClient oauthClientObj = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(oauthClient.getClientId()), oauthClient.getClientId(), false);
        // Boolean.parseBoolean returns false for a missing (null) property, so the cut applies
        // only when the property is explicitly true.
        boolean apiLengthConstraint = Boolean.parseBoolean(OAuth2Util.getClientPropertyValue(oauthClientObj, AccountsInternalConst.OAuthClientPropertiesConstants.API_TOKEN_LENGTH_CONSTRAINT.getOAuthClientProperty()));
        String ticket1 = com.zoho.accounts.internal.util.Util.generateMD5Ticket(apiToken.getZid()+oauthClient.getClientId(), MailUtil.Generator.RandomCode.generate()+String.valueOf(System.currentTimeMillis()));
        String ticket2 = com.zoho.accounts.internal.util.Util.generateMD5Ticket(apiToken.getZid()+oauthClient.getClientSecret(), MailUtil.Generator.RandomCode.generate()+String.valueOf(System.currentTimeMillis()));
        if(apiLengthConstraint)
        {
            ticket1 = ticket1.substring(0, 20);
            ticket2 = ticket2.substring(0, 20);
        }
        String tokenHash = CodecUtil.sha512Hex(new String[]{ticket1,ticket2});
        tokenHash = (oauthClientObj.getParent().getOauthAppGroupId()+"."+tokenHash);
        apiToken.setApiKey(tokenHash);
        if(handlerInfo.getURI() != null)
        {
        	handlerInfo.getURI().addAttribute("Token", oauthClientObj.getParent().getOauthAppGroupId()+"."+ticket1+"."+ticket2);
        }
        return row;
    }
	 
	/**
	 * Rejects a new API token with OA118 once the zid already owns at least the threshold: the
	 * client's ALLOWED_APITOKEN_LIMIT, or OAuthKeyUtil.getApiTokenLimit() when the property is
	 * unset or -1. Unlike the refresh and access token checks, lookup errors here propagate to the
	 * caller.
	 */
	public static void checkLimitOnApiToken(HandlerInfo handlerInfo) throws Exception
    {
	    Row row = handlerInfo.getRow(); 
        AccountsDataObject.IAMOAuthApiToken apiToken = new AccountsDataObject.IAMOAuthApiToken(row);
        DataObject dO = handlerInfo.getDataObject();
        Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(),row);
        AccountsDataObject.IAMOAuthClient oauthClient = new AccountsDataObject.IAMOAuthClient(oauthclientRow);
        String clientId = oauthClient.getClientId();
        OAuthResourceProto.OAuthAppGroup.OAuthClient oauthclient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
        String prop = OAuth2Util.getClientPropertyValue(oauthclient, AccountsInternalConst.OAuthClientPropertiesConstants.ALLOWED_APITOKEN_LIMIT.getOAuthClientProperty());
        int nthresold = -1;
        if (prop != null)
        {
            nthresold = IAMUtil.getInt(prop);
        }
        long tokenCount = OAuthResource.getOAuthApiTokenURI(OAuth2Util.getOAuthGroupForClientID(clientId), clientId).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHAPITOKEN.ZID, apiToken.getZid())).build().COUNT();
        int threshold = nthresold != -1 ? nthresold : OAuthKeyUtil.getApiTokenLimit();
        // Inclusive comparison: with a limit of 5 and 5 existing tokens, the sixth is refused.
        if (tokenCount >= threshold)
        {
            throw new IAMException(IAMException.IAMErrorCode.OA118);
        }
    }
	
	/**
	 * Audits a refresh token delete unless the AUDITING_DONE header is true, which
	 * handleRevokeFromUser sets after writing its own entry, so each delete is audited once.
	 * Outside a request the reason is unknown_revoke, the IP is local and the agent is UNKNOWN.
	 * Errors are logged and swallowed.
	 */
	public static void auditDeleteRefreshToken(HandlerInfo handlerInfo) throws Exception
    {
        try
        {
            if ("true".equalsIgnoreCase(handlerInfo.getURI().getHeader(RESTConstants.HTTPHeader.AUDITING_DONE.getName())))
            {
                return;
            }
            OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken token = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken) handlerInfo.getMessage();
            if (token != null)
            {
                String clientId = token.getParent().getClientId();
                OAuthResourceProto.OAuthAppGroup.OAuthClient oauthClient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
                String ipAddress = IAMUtil.getCurrentRequest() != null ? IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()) : "local";
                String uAgent = IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getHeader("User-Agent") : "UNKNOWN";
                String reason = AccountsInternalConst.OAuthTokenRevokeReason.unknown_revoke.getReason();
                // use the request URI as reason when called from a request
                if (IAMUtil.getCurrentRequest() != null)
                {
                    reason = IAMUtil.getCurrentRequest().getRequestURI();
                }
                // A group id that is not a known OAuthAppGroup but belongs to a client account
                // marks a client-portal token, and the group id then serves as the account id.
                // Otherwise the account id comes from the user zid, except for org zid types,
                // where it stays null.
                boolean isClientPortal = OAuth2Util.OAuthAppGroup.valueByGroupID(token.getParent().getOauthAppGroupId(), true)==null? ClientPortalUtil.isClientAccount(token.getParent().getOauthAppGroupId()):false;
                String zaid = isClientPortal?token.getParent().getOauthAppGroupId():(!OAuthToken.ZIDType.getzidType(token.getZidType()).isOrgZidType()) ? CSUtil.getZAIDFromZuid(token.getUserZid()) : null;
                OAuth2Util.auditOAuth(oauthClient, token.getUserZid(), zaid, ipAddress,token.getRefreshToken(),reason,uAgent, AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.DELETE_REFRESH, System.currentTimeMillis(), null, isClientPortal);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception while auditing oauth refreshtoken ", e);
        }
    }
	 
    /**
    * This method validates the client JS Domains Pattern
    *
    * @param handlerInfo
    * @throws Exception
    */
   @SuppressWarnings("unchecked")
   public static Row checkJSDomainPattern(HandlerInfo handlerInfo)throws Exception
   {
       // Accepts only a bare origin: the value must start with http, contain '://', have no slash
       // after the scheme separator, and contain no '*'. A value with a path, even a single
       // trailing slash, or with a wildcard host fails with OA115.
       Row row = handlerInfo.getRow();
       AccountsDataObject.IAMOAuthJavaScriptDomains dom = new AccountsDataObject.IAMOAuthJavaScriptDomains(row);
       String domainStr = dom.getDomain();
       if (!domainStr.startsWith("http"))
       {
           throw new IAMException(IAMException.IAMErrorCode.OA115);
       }
       String[] domainParts = domainStr.split("://");
       if (domainParts.length < 2)
       {
           throw new IAMException(IAMException.IAMErrorCode.OA115);
       }
       String domainss = domainParts[1];
       if (domainss.contains("/"))
       {
           throw new IAMException(IAMException.IAMErrorCode.OA115);
       }
       if (!domainStr.contains("://"))
       {
           throw new IAMException(IAMException.IAMErrorCode.OA115);
       }
       if (domainStr.contains("*"))
       {
           throw new IAMException(IAMException.IAMErrorCode.OA115);
       }

       return handlerInfo.getRow();
   }
   
   /**
   * This method is used to check if the access token AT limit is exceeded for internal
   * 
   * @param handlerInfo
   * @throws IAMException
   */
  @SuppressWarnings("unchecked")

  public static Row checkATlimitForInternal(HandlerInfo handlerInfo) throws IAMException
  {
      // Rejects an access token with OA116 only when it is tied to a refresh token, its category
      // asks for the check, and the live token limit is reached. Any other exception is logged at
      // WARNING and the row is accepted.
      Row row = handlerInfo.getRow();
      try
      {
          AccountsDataObject.IAMOAuthAccessToken accToken = new AccountsDataObject.IAMOAuthAccessToken(row);
          if (Util.isValid(accToken.getRefreshToken()))
          {
              DataObject dO = handlerInfo.getDataObject();
              Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
              AccountsDataObject.IAMOAuthClient oauthClient = new AccountsDataObject.IAMOAuthClient(oauthclientRow);
              AccountsConstants.OAuthClientCategory ct = AccountsConstants.OAuthClientCategory.getOAuthClientCategory(oauthClient.getClientType());
              if (ct.isATcheckneeded() && isAccessTokenLimitExceded(oauthClient, accToken.getRefreshToken(), ct,accToken.getUserZid()))
              {
                  throw new IAMException(IAMException.IAMErrorCode.OA116);
              }
          }
      }
      catch (Exception e)
      {
          if (e instanceof IAMException && ((IAMException) e).getErrorCodeObj() == IAMException.IAMErrorCode.OA116)
          {
              throw (IAMException) e;
          }
          LOGGER.log(Level.WARNING, "Exception while cheking the access token limit ", e);
      }
      return row;
  }

  /**
   * Counts the unexpired access tokens issued from the same refresh token, read with the
   * SLAVE_FETCH header set, against the client's ALLOWED_ACCESS_TOKEN or the category default. For
   * example, threshold 10 with 10 live tokens returns true and 9 returns false. A
   * ResourceException counts as not exceeded.
   */
  private static boolean isAccessTokenLimitExceded(AccountsDataObject.IAMOAuthClient client, String refreshToken,
          AccountsConstants.OAuthClientCategory ct,String zid)
  {
      try
      {
          String clientId = client.getClientId();
          OAuthResourceProto.OAuthAppGroup.OAuthClient oauthclient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
                
          String prop = OAuth2Util.getClientPropertyValue(oauthclient, AccountsInternalConst.OAuthClientPropertiesConstants.ALLOWED_ACCESS_TOKEN.getOAuthClientProperty());
          int nthresold = -1;
          if (prop != null)
          {
              nthresold = IAMUtil.getInt(prop);
          }
          int threshold = nthresold != -1 ? nthresold : OAuthTokenThrottler.getAccessTokenThreshold(ct);
          // Expiry later than now means expired rows still stored do not count toward the limit.
          Criteria crt = new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.REFRESH_TOKEN, refreshToken).and(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.EXPIRY_TIME,Criteria.Comparator.GREATER_THAN,Long.valueOf(System.currentTimeMillis()));
          long tokenCount = OAuthResource.getOAuthAccessTokenURI(oauthclient.getParent().getOauthAppGroupId(), oauthclient.getClientId())
                  .getQueryString()
                  .setCriteria(crt)
                  .build()
                  .addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true")
                  .COUNT();
          if (tokenCount < threshold)
          {
              return false;
          }
          // Reaching the limit is logged at SEVERE with the client, user, count and threshold
          // before returning true.
          LOGGER.log(Level.SEVERE, "The token limit reached for Client id {0} :: user zuid {1} :: client name {2} :: dB count {3}:: allowed count:: {4}",new Object[]{oauthclient.getClientId(),zid,oauthclient.getClientName(),tokenCount,threshold});
          return true;
      }
      catch (ResourceException e)
      {
          LOGGER.log(Level.WARNING, "Exception while getting the access token limit",e);
          return false;
      }
  }
  
    /**
     * Validates a non-internal scope assigned to a client: the scope id must exist (A102), API-key
     * clients accept only scope type 4 (A102), and the requested operations must be allowed by the
     * scope (OA119). Internal scopes skip all three checks.
     */
    @SuppressWarnings("unchecked")
    public static Row checkIsScopeCompatable(HandlerInfo handlerInfo) throws Exception
    {
        Row row = handlerInfo.getRow();
        AccountsDataObject.IAMOAuthClientScopes oauthScope = new AccountsDataObject.IAMOAuthClientScopes(row);
        if (!AccountsInternalConst.OAuthConstants.OAuthInternalScope.isInternalscope(oauthScope.getScopeId()))
        {
            DataObject dO = handlerInfo.getDataObject();
            Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
            AccountsDataObject.IAMOAuthClient oauthClient = new AccountsDataObject.IAMOAuthClient(oauthclientRow);
            boolean isApiKey = AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(oauthClient.getClientType()).isApiKeyBased();
            OAuthScope scope = OAuthScope.getOAuthScope(oauthScope.getScopeId());
            if(scope == null)
            {
                LOGGER.log(Level.WARNING, "Invalid scope passed {0}", new Object[]{oauthScope.getScopeId()});
                throw new ResourceException(ResourceException.ResourceErrorCode.A102);   
            }
            // The type compared is the one on the client-scope row, not the type of the looked-up
            // scope.
            if(isApiKey && oauthScope.getScopeType().intValue() != 4)
            {
                LOGGER.log(Level.WARNING, "Invalid api scope passed {0}.{1} ", new Object[]{scope.getAppName(),scope.getScopeName()});
                throw new ResourceException(ResourceException.ResourceErrorCode.A102);
            }
            if(!OAuthScopeDetails.isOperationAllowed(scope.getAllowedOperationType(), oauthScope.getAllowedOperations().intValue()))
            {
                LOGGER.log(Level.WARNING, "Incompatable operatiion type passed {0}.{1}", new Object[]{scope.getAppName(),scope.getScopeName()});
                throw new IAMException(IAMException.IAMErrorCode.OA119); 
            }
        }
        return row;
    }
    
    /**
     * 
     * Audits a device token whose user location is another DC
     * 
     * @param handlerInfo
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public static Row auditOAuthUserLocation(HandlerInfo handlerInfo) throws Exception
    {
        // When a device token's user location is set and differs from this DC, a
        // CROSS_DC_DEVICE_TOKEN_ACCEPT audit is recorded with the URI's remote IP and user agent.
        // Errors are logged at WARNING and the row is returned in every case.
        Row row = handlerInfo.getRow(); 
        try
        {
            AccountsDataObject.IAMOAuthDeviceToken deviceToken = new AccountsDataObject.IAMOAuthDeviceToken(row);
            if (deviceToken.getUserLocation() != null && !DCLUtil.getLocation().equalsIgnoreCase(deviceToken.getUserLocation()))
            {
                DataObject dO = handlerInfo.getDataObject();
                Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
                AccountsDataObject.IAMOAuthClient oauthClient = new AccountsDataObject.IAMOAuthClient(oauthclientRow);
                OAuth2Util.auditOAuth("AaaServer", oauthClient.getClientZid(), oauthClient.getClientType().intValue(), null, null, handlerInfo.getURI().getRemoteIp(), deviceToken.getDeviceToken(), null, handlerInfo.getURI().getHeader("User-Agent"), AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.CROSS_DC_DEVICE_TOKEN_ACCEPT, System.currentTimeMillis(), null, false, -1, false);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception while adding cross dc audit ", e);
        }
        return row;
    }

    @SuppressWarnings("unchecked")
    public static void removeAllValidAccessToken(HandlerInfo handlerInfo) throws Exception
    {
        // Acts only when the refresh token row has IsActive 2: every access token whose
        // REFRESH_TOKEN column matches is deleted, with the group derived from the refresh token
        // hash and the literal _@DOUBLE_SLASH@ as the client segment. Other IsActive values leave
        // tokens alone, and errors are logged at WARNING.
        Row row = handlerInfo.getRow();
        try
        {
            AccountsDataObject.IAMOAuthRefreshToken refToken = new AccountsDataObject.IAMOAuthRefreshToken(row);
            String refreshToken = refToken.getRefreshToken();
            if (refToken.getIsActive().intValue() == 2)
            {
                OAuthResource.getOAuthAccessTokenURI(OAuth2Util.getOAuthGroupForAccessTokenHash(refreshToken), "_@DOUBLE_SLASH@")
                       .getQueryString()
                       .setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.REFRESH_TOKEN, refreshToken))
                       .build()
                       .DELETE();
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception while removing access tokens of refresh token", e);
        }
    }
    
	/**
	 * This method encodes the device model and name in Base64 and assigns a device id on creation
	 * 
	 * @param handlerInfo
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static Row handelDeviceDetails(HandlerInfo handlerInfo) throws Exception
	{
		// Model and name are Base64 encoded on every call, POST or not, so the incoming values
		// must be plain text. Only POST assigns ids: a missing id is generated, and a supplied id
		// must be alphanumeric or A103 is raised.
		Row row = handlerInfo.getRow();
		try
		{
			AccountsDataObject.IAMOAuthMobileUserDevice mobileDevice = new AccountsDataObject.IAMOAuthMobileUserDevice(row);
			mobileDevice.setDeviceModel(CodecUtil.BASE64_ENCODE(mobileDevice.getDeviceModel().getBytes()));
			mobileDevice.setDeviceName(CodecUtil.BASE64_ENCODE(mobileDevice.getDeviceName().getBytes()));
			if (handlerInfo.getOperationType() == Transferer.Method.POST)
			{
				if (mobileDevice.getDeviceId() == null)
				{
					String dlocation = DCLUtil.getLocation();
					if (dlocation == null)
					{
						dlocation = DCLUtil.getParentLocation().getLocation();
					}
					dlocation = dlocation.toUpperCase();
					// Loop until unique id is generated
					String deviceId;
					do
					{
						deviceId = MailUtil.Generator.RandomCode.generate(19);
						deviceId = deviceId + OAuth2Util.getCheckSumChar(deviceId.toUpperCase(), dlocation.charAt(0));
					}
					while (OAuthDBUtil.getUserDevice(deviceId) != null);
					mobileDevice.setDeviceId(deviceId);
					if (handlerInfo.getURI() != null)
					{
						// The new id is placed on the URI under the DEVICE_ID JSON key.
						handlerInfo.getURI().addAttribute(OAuthMobileSSOUtil.MobileDeviceDetails.DEVICE_ID.getJsonKey(), deviceId);
					}
				}
				else if(!Pattern.matches("[a-zA-Z0-9]+", mobileDevice.getDeviceId()))
				{
				    LOGGER.log(Level.SEVERE, "Untrusted Device id found {0}",mobileDevice.getDeviceId());
				    throw new ResourceException(ResourceException.ResourceErrorCode.A103);
				}
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while base64 updating/adding ", e);
		}
		return row;
	}
	
	/**
	 * This method adds the client to the DC given in the dc details
	 * 
	 * @param handlerInfo
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static Row handelPOSTCrossDcSync(HandlerInfo handlerInfo) throws Exception
	{
		// Pushes the client to the DC named on the new DC-details row. The location must match a
		// known DC, ignoring case, or R103 is thrown. The row is accepted when the remote add
		// reports result success, or when the remote DC returns this same client id; any other
		// outcome, including an empty or unparsable reply, ends in OA121.
		Row row = handlerInfo.getRow();
		AccountsDataObject.IAMOAuthDcDetails dcDetails = new AccountsDataObject.IAMOAuthDcDetails(row);
		String dcLocation = dcDetails.getDcLocation();
		Collection<SystemResourceProto.DCLocation> locationsPossible = DCLUtil.getLocationList();
		boolean locationPresent = false;
		for (SystemResourceProto.DCLocation loc : locationsPossible)
		{
			if (loc.getLocation().equalsIgnoreCase(dcLocation))
			{
				locationPresent = true;
				break;
			}
		}
		if (!locationPresent)
		{
			throw new ResourceException(ResourceException.ResourceErrorCode.R103);
		}
		DataObject dO = handlerInfo.getDataObject();
		Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
		AccountsDataObject.IAMOAuthClient oauthClient = new AccountsDataObject.IAMOAuthClient(oauthclientRow);
		String remoteAddr = null;
		if (handlerInfo.getURI() != null)
		{
			remoteAddr = handlerInfo.getURI().getRemoteIp();
		}
		// The group id is passed as the clientType parameter of addRemoteClient.
		String result = addRemoteClient(oauthClient.getClientId(), dcLocation, OAuth2Util.getOAuthGroupForClientID(oauthClient.getClientId()), remoteAddr);
		if (Util.isValid(result))
		{
			try
			{
				JSONObject res = new JSONObject(result);
				if ("success".equals(res.optString("result"))) return row;
				String remoteResp = OAuthDCHandling.getRemoteClientSecret(oauthClient.getClientId(), dcLocation, OAuth2Util.getOAuthGroupForClientID(oauthClient.getClientId()));
				JSONObject remResp = new JSONObject(remoteResp);
				if (oauthClient.getClientId().equals(remResp.getString("client_id"))) return row;
			}
			catch (JSONException e)
			{
				LOGGER.log(Level.SEVERE, "Exception while parsing json ", e);
			}
		}
		LOGGER.log(Level.INFO, "result received {0}", result);
		throw new IAMException(IAMException.IAMErrorCode.OA121);
	}
	
	/**
	 * Builds a copy of the stored client with this DC as primary and no DC details, rewrites each
	 * scope id to its app.scope short name unless the scope is unknown or of type 3, and posts the
	 * JSON to the target DC's URL. For example, a scope id resolving to app X and scope Y is sent
	 * as X.Y. It returns the remote response, or an empty string when the client is missing or any
	 * exception occurs.
	 */
	private static String addRemoteClient(String clientID, String location,  String clientType,String remoteAddr)
	{
		String result="";
		try
		{
			OAuthResourceProto.OAuthAppGroup.OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(clientType, clientID, false);
			if (client == null)
			{
				return result;
			}
			List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes> sopeList = client.getOAuthClientScopesList();
			OAuthResourceProto.OAuthAppGroup.OAuthClient.Builder remoteClient = OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder().mergeFrom(client).setPrimaryDc(DCLUtil.getLocation());
			// Clearing the DC details means the remote copy carries none of the DC-details rows.
			remoteClient.clearOAuthDcDetails();
			if (sopeList != null && !sopeList.isEmpty())
			{
				int index = 0;

				for (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes c : sopeList)
				{
					String scopeID = c.getScopeId();
					OAuthScope scope = OAuthScope.getOAuthScope(scopeID);
					String scopeshrt = ((scope != null && (scope.getScopeType() != 3)) ? scope.getAppName() + "." + scope.getScopeName() : scopeID);
					OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes.Builder buid = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes.newBuilder().mergeFrom(c).setScopeId(scopeshrt);
					// Scopes are replaced by index in the merged list, so order and count stay the
					// same.
					remoteClient.setOAuthClientScopes(index, buid.build());
					index = index + 1;
				}
			}
			String url = OAuthDCHandling.getDLOAuthUrl(location, clientID, clientType, OAuthDCHandling.DetailType.CLIENT.getDisplayName());
			return CSUtil.connectAndPostwithException(url, Representation.toJSONString(remoteClient.build()), remoteAddr, "application/json");
		}
		catch (ResourceException e)
		{
			LOGGER.log(Level.SEVERE, "Exception while adding Client: ", e);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while adding Client: ", e);
		}
		return result;
	}

	/**
	 * This method is used to trigger a delete request to other DCs
	 * 
	 * @param handlerInfo
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static void handelDELETECrossDcSync(HandlerInfo handlerInfo) throws Exception
	{
		// Sends a DELETE for the client to the DC in the removed details row and returns only when
		// the first result has a location and result success. An empty result array, any other
		// result, or an IOException ends in OA121.
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails details = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails) handlerInfo.getMessage();
		try 
		{
			JSONArray resultjArr = OAuthDCHandling.handleRemteDc(new OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails[] {details}, details.getParent().getClientId(), details.getParent().getOauthAppGroupId(), null, Transferer.Method.DELETE, OAuthDCHandling.DetailType.CLIENT);
			if(resultjArr.length() > 0) {
				JSONObject res = resultjArr.getJSONObject(0);
				if(res != null && res.has("location") && res.has("result") && "success".equals(res.getString("result"))){
					return;
				}
			}
		    LOGGER.log(Level.SEVERE,"response received {0}",resultjArr);
        }
		catch (IOException e) 
		{
			LOGGER.log(Level.SEVERE, "IO Exception " , e);
		}
		throw new IAMException(IAMException.IAMErrorCode.OA121);
	}
	
	@SuppressWarnings("unchecked")

	public static void decrementCacheCount(HandlerInfo handlerInfo) throws Exception
	{
	    // For a device token whose verification status is above 0, lowers the DEVICE_CODE throttle
	    // count for the client and IP. The IP is the current request's remote address when the
	    // user location equals this DC, otherwise the REMOTE_USER_IP header; without a URI the
	    // empty string is used.
	    Row row = handlerInfo.getRow();
        try
        {
            AccountsDataObject.IAMOAuthDeviceToken deviceToken = new AccountsDataObject.IAMOAuthDeviceToken(row);
            if (deviceToken.getVerificationStatus().intValue() > 0)
            {
                DataObject dO = handlerInfo.getDataObject();
                Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
                AccountsDataObject.IAMOAuthClient oauthClient = new AccountsDataObject.IAMOAuthClient(oauthclientRow);
                String ip = "";
                URI uri = handlerInfo.getURI();
                if(uri != null)
                {
                    if (DCLUtil.getLocation().equals(deviceToken.getUserLocation()))
                    {
                        ip = URI.getCurrentRequest().getRemoteAddr(); 
                    }
                    else
                    {
                        ip = uri.getHeader("REMOTE_USER_IP");
                    }
                }
                SecurityDOSThrottlerImpl.decrementCount(SecurityDOSThrottlerImpl.ThrottleRequestName.DEVICE_CODE, oauthClient.getClientId(), ip);            }
        }
        catch (Exception e)
        {
        }
	}
	
	/**
	 * This method is used to check for ip sanity
	 * 
	 * @param handlerInfo
	 * @throws Exception
	 */
	public static Row checkForIpSanity(HandlerInfo handlerInfo) throws Exception
	{
		// Accepts the range only when the from IP converts to a number other than -1 and the to IP
		// converts to one at least as large, so from equal to to is a valid one-address range. A
		// reversed range, or an unconvertible to IP that yields -1, fails with Z107.
		Row row = handlerInfo.getRow();
		AccountsDataObject.IAMOAuthClientAccessIp clientAccessIP = new AccountsDataObject.IAMOAuthClientAccessIp(row);
		String fromIp = clientAccessIP.getFromIp();
		String toIp = clientAccessIP.getToIp();
		long longFromIp = IPUtil.IP_LONG(fromIp);
		if ((longFromIp != -1) && (IPUtil.IP_LONG(toIp) >= longFromIp))
		{
			return row;
		}
		throw new ResourceException(ResourceException.ResourceErrorCode.Z107);
	}
	
	/**
	 * This method is used to check if the service is valid
	 * 
	 * @param handlerInfo
	 * @throws IAMException
	 */
	public static Row validateServiceforMobileApp(HandlerInfo handlerInfo)throws IAMException 
	{
	    // Rejects with S101 a mobile-app service whose name getApp does not find.
	    Row row = handlerInfo.getRow(); 
        AccountsDataObject.IAMOAuthMobileAppService mappservice = new AccountsDataObject.IAMOAuthMobileAppService(row);
        if(com.zoho.accounts.internal.util.Util.getApp(mappservice.getServiceName()) == null)
        {
        	throw new IAMException(IAMException.IAMErrorCode.S101);
        }
        return row;
	} 
	
	/**
	 * This method converts the PublicKey and PrivateKey ByteStrings into byte arrays.
	 * 
	 * @param handlerInfo
	 */
	public static Row addOAuthKeyPair(HandlerInfo handlerInfo) throws Exception
	{
	    // Key columns may arrive as protobuf ByteString values; each such value is replaced by its
	    // byte array, and values of any other type are left as they are. The row returned is the
	    // wrapper's row.
	    AccountsDataObject.IAMOAuthKeyPair sk = null;
	    Row row = handlerInfo.getRow();
	    sk = new AccountsDataObject.IAMOAuthKeyPair(row);
	    Object priKey = row.get(OAuthResource.RESOURCE.OAUTHKEYPAIR.PRIVATE_KEY.column());
	    if (priKey != null && priKey instanceof ByteString)
	    {
	        byte[] psk = ((ByteString) priKey).toByteArray();
	        sk.setPrivateKey(psk);
	    }
	    Object pubKey = row.get(OAuthResource.RESOURCE.OAUTHKEYPAIR.PUBLIC_KEY.column());
	    if (pubKey != null && pubKey instanceof ByteString)
	    {
	        byte[] psk = ((ByteString) pubKey).toByteArray();
	        sk.setPublicKey(psk);
	    }
	    return sk.getRow();
    }

    public static Row checkForClientScopes(HandlerInfo handlerInfo) throws Exception
    {
        // When the DataObject already carries client scopes, the property row is accepted at once.
        // Otherwise, setting OAUTH_INTERNAL_SCOPES_FETCH_FROM_CLIENT to true requires the stored
        // client to have at least one scope, or OA106 is thrown; any other property passes.
        Row row = handlerInfo.getRow();
        AccountsDataObject.IAMOAuthClientProperties prop = new AccountsDataObject.IAMOAuthClientProperties(row);
        if (handlerInfo.getDataObject().containsTable(OAuthResource.RESOURCE.OAUTHCLIENTSCOPES.sqlname()))
        {
            return row;
        }
        if (prop.getPropName().equals(AccountsInternalConst.OAuthClientPropertiesConstants.OAUTH_INTERNAL_SCOPES_FETCH_FROM_CLIENT.getOAuthClientProperty())&& Boolean.parseBoolean(prop.getPropValue()))
        {
            DataObject dO = handlerInfo.getDataObject();
            Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
            AccountsDataObject.IAMOAuthClient oauthClient = new AccountsDataObject.IAMOAuthClient(oauthclientRow);
            OAuthResourceProto.OAuthAppGroup.OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(oauthClient.getClientId()), oauthClient.getClientId(), false);
            List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes> scopeList = client.getOAuthClientScopesList();
            if(scopeList == null || scopeList.isEmpty())
            {
                throw new IAMException(IAMException.IAMErrorCode.OA106);
            }
        }
        return row;
    }

    /**
	 * This method validates redirect url
	 * @param handlerInfo
	 * @return
	 * @throws Exception
	 */
	public static Row validateRedirectUrl(HandlerInfo handlerInfo) throws Exception
	{
		// Each redirect URL must match redirectUrlPattern in full; a mismatch is logged at WARNING
		// and rejected with invalid_redirect_uri.
		Row row = handlerInfo.getRow();
    	AccountsDataObject.IAMOAuthClientRedirectURL redirectURL = new AccountsDataObject.IAMOAuthClientRedirectURL(row);
    	boolean validRedirectUrl = redirectUrlPattern.matcher(redirectURL.getRedirectUrl()).matches();
    	if(!validRedirectUrl){
    		LOGGER.log(Level.WARNING, "Invalid Redirect URL-{0}",new Object[]{redirectURL.getRedirectUrl()});
    		throw new OAuthException(OAuthException.OAuthErrorCode.invalid_redirect_uri);
    	}
        return row;
	}
}

/*
 * Trims a client's OAuth tokens down to a limit as a background task. The static enqueue methods
 * build an instance for either an access-token pass or a refresh-token pass. They submit it to the
 * audit executor unless the service is read-only, and runTask then dispatches on the stored token
 * type. An access-token pass counts the unexpired access tokens issued from one refresh token and
 * deletes rows in creation-time order once the count is over the limit. A refresh-token pass does
 * the same for one user's refresh tokens of the client and audits each deletion. Limits come from
 * a client property when one is set, otherwise from configuration chosen by client category.
 */
package com.zoho.accounts.internal;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.data.DBUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.task.TaskRunnable;
import com.zoho.resource.util.RESTConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OAuthTokenThrottler extends TaskRunnable
{	
	private static final Logger LOGGER = Logger.getLogger(LastLoginTimeUpdater.class.getName());
	private String clientId;
	private String zuid;
	private String spaceID;
	private TokenType tokenType;
	private String refreshToken;
	private String ipAddress;
	private AccountsConstants.OAuthClientCategory clientcategory; 
	
	private enum TokenType
	{
	  ACCESS_TOKEN,
	  REFRESH_TOKEN
	};
	
	/**
	 * Dispatches on the type given at construction; a null type matches neither branch, so the
	 * task does nothing.
	 */
	public void runTask()
	{		
		if(tokenType == TokenType.REFRESH_TOKEN)
		{
			removeRefreshToken();
		}
		else if(tokenType == TokenType.ACCESS_TOKEN)
		{	
			removeAccessToken();
			
		}
	}
	
	
	/**
	 * Static form of the category lookup for callers without an instance. Mobile apps use the
	 * mobile session limit, internal clients the internal threshold, and every other category,
	 * null included, the external threshold.
	 */
	public static int getRefreshTokenThreshold(AccountsConstants.OAuthClientCategory ct)
	{
		if (ct == AccountsConstants.OAuthClientCategory.MOBILE_APP) {
			return AccountsConfiguration.OAUTH_MOBILE_SESSION_LIMIT.toIntValue();
		}else if (ct == AccountsConstants.OAuthClientCategory.INTERNAL) {
			return AccountsConfiguration.OAUTH_INT_RT_THRESHOLD.toIntValue();
		}else {
			return AccountsConfiguration.OAUTH_EXT_RT_THRESHOLD.toIntValue();
		}

	}
	
	/**
	 * Same mapping as the static overload, applied to this task's client category.
	 */
	public int getRefreshTokenThreshold()
	{
		if(clientcategory==AccountsConstants.OAuthClientCategory.MOBILE_APP) {
			return  AccountsConfiguration.OAUTH_MOBILE_SESSION_LIMIT.toIntValue();
		}else if(clientcategory==AccountsConstants.OAuthClientCategory.INTERNAL){
			return AccountsConfiguration.OAUTH_INT_RT_THRESHOLD.toIntValue();
		}else {
			return  AccountsConfiguration.OAUTH_EXT_RT_THRESHOLD.toIntValue();
		}
	}
		
	/**
	 * Access-token limits follow the same split: mobile, internal, and everything else (null
	 * included) falling to the external threshold.
	 */
	public static int getAccessTokenThreshold(AccountsConstants.OAuthClientCategory ct)
	{
		if (ct == AccountsConstants.OAuthClientCategory.MOBILE_APP) {
			return AccountsConfiguration.OAUTH_MOBILE_AT_THRESHOLD.toIntValue();
		}else if (ct == AccountsConstants.OAuthClientCategory.INTERNAL) {
			return AccountsConfiguration.OAUTH_INT_AT_THRESHOLD.toIntValue();
		}else {
			return AccountsConfiguration.OAUTH_EXT_AT_THRESHOLD.toIntValue();
		}
	}
	public int getAccessTokenThreshold()
	{
		if (clientcategory == AccountsConstants.OAuthClientCategory.MOBILE_APP) {
			return AccountsConfiguration.OAUTH_MOBILE_AT_THRESHOLD.toIntValue();
		}else if (clientcategory == AccountsConstants.OAuthClientCategory.INTERNAL) {
			return AccountsConfiguration.OAUTH_INT_AT_THRESHOLD.toIntValue();
		}else {
			return AccountsConfiguration.OAUTH_EXT_AT_THRESHOLD.toIntValue();
		}
	}
	
	/**
	 * The refresh token is null for refresh-token passes, which is why removeAccessToken checks it
	 * first.
	 */
	public OAuthTokenThrottler(String spaceid, String clientid,String userZuid, TokenType type, String refreshToken, String ipAddress, AccountsConstants.OAuthClientCategory ct)
	{
		clientId = clientid;
		zuid = userZuid;
		spaceID = spaceid;
		tokenType = type;
		this.refreshToken = refreshToken;
		this.ipAddress = ipAddress;
		this.clientcategory=ct;
	}
	
	public void removeAccessToken()
	{
		try
		{
			// Access tokens are counted and selected by their refresh token, so without one this
			// pass has nothing to work on.
			if (refreshToken == null)
			{
				return;
			}
			
			OAuthResourceProto.OAuthAppGroup.OAuthClient oauthclient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId),clientId,false);
			
			// A client-level allowed-access-token property overrides the category default; for
			// example, a property of 3 keeps at most 3 tokens whatever the category.
			String prop = OAuth2Util.getClientPropertyValue(oauthclient,AccountsInternalConst.OAuthClientPropertiesConstants.ALLOWED_ACCESS_TOKEN.getOAuthClientProperty());
			int thresold = -1;
			if (prop != null)
			{
				thresold = IAMUtil.getInt(prop);
			}
			else
			{
				thresold = getAccessTokenThreshold();
			}
			
			// Only tokens from this refresh token that have not expired yet are counted, and the
			// count request carries the slave-fetch header set to true.
			Criteria crt = new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.REFRESH_TOKEN,refreshToken).and(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.EXPIRY_TIME, Criteria.Comparator.GREATER_THAN, System.currentTimeMillis());
			long tokenCount = OAuthResource.getOAuthAccessTokenURI(oauthclient.getParent().getOauthAppGroupId(), oauthclient.getClientId()).getQueryString().setCriteria(crt).build().addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(),"true").COUNT();
			// A count equal to the limit is still allowed, so nothing is deleted until the count
			// exceeds it.
			if (tokenCount <= thresold)
			{
				return;
			}
			
			List<String> selectTableNames = new ArrayList<String>();
			selectTableNames.add(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.sqlname());
			String utTableName=OAuthResource.RESOURCE.OAUTHACCESSTOKEN.sqlname();
			
			// Delete candidates are selected again straight from the table by refresh token and
			// sorted by creation time; unlike the count, this query has no expiry filter.
			com.adventnet.ds.query.Criteria c1 = new com.adventnet.ds.query.Criteria(Column.getColumn(utTableName, OAuthResource.RESOURCE.OAUTHACCESSTOKEN.REFRESH_TOKEN.column().toUpperCase()), refreshToken,
						Criteria.Comparator.EQUALS.getOperatorType());
				
			SelectQuery selectQuery = QueryConstructor.get(selectTableNames,c1);
			SortColumn refCont= new SortColumn(Column.getColumn(utTableName, OAuthResource.RESOURCE.OAUTHACCESSTOKEN.CREATED_TIME.column().toUpperCase()), true);
			selectQuery.addSortColumn(refCont);
			
			// The store to read from comes from the group id derived from the refresh token. A
			// known OAuth app group gives its space name; otherwise a client-type account's id is
			// used directly.
			String groupID = OAuth2Util.getOAuthGroupForAccessTokenHash(refreshToken);

			OAuth2Util.OAuthAppGroup group =  OAuth2Util.OAuthAppGroup.valueByGroupID(groupID, true);
			String resourceGroup = null;
			if(group == null)
			{
				try 
				{
					AccountsProto.Account acc = Accounts.getAccountURI(groupID).GET();
					if (acc != null && AccountsConstants.AccountType.CLIENT.name().toLowerCase().equalsIgnoreCase(acc.getAccountType()))
					{
						resourceGroup = groupID;
					}
				}
				catch (ResourceException e)
				{
					// A group id that cannot be read as an account ends the pass without deleting
					// anything.
					LOGGER.log(Level.SEVERE, "NOT an oauth space",e);
					return;
				}
			}
			else
			{
				resourceGroup = group.getSpaceName();
			}
			
			// At most 1000 rows are loaded, so one pass cannot remove more than 1000 minus the
			// limit.
			selectQuery.setRange(new Range(0, 1000));
			DataObject dataObject = DBUtil.getDataObject(resourceGroup,OAuthResource.getOAuthAccessTokenURI(groupID, "_@DOUBLE_SLASH@"),selectQuery);
	         if (dataObject != null && !dataObject.isEmpty())
	         {
	 				Iterator<Row> rows = dataObject.getRows(utTableName);
	 				int size = dataObject.size(utTableName);
	 				int deletedCount = 0;
	 				// Deletes from the front of the sorted rows until the remaining number equals
	 				// the limit; for example, 8 rows with a limit of 5 deletes the first 3.
	 				if (size > thresold) 
					{
	 	 				while(rows.hasNext() && (size - deletedCount) > thresold)
	 	 				{
		 					Row row = rows.next();
		 					deletedCount = deletedCount + 1;	
		 					OAuthResource.getOAuthAccessTokenURI(spaceID, clientId, row.get(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.ACCESS_TOKEN.column())).DELETE();
	 	 				}
	 				}
				}
	
			return;
		}
		catch(Exception e)
		{
			// Every exception is logged and swallowed, so a failing pass never propagates to the
			// executor.
			LOGGER.log(Level.WARNING, "@@@@@OAUTHTOKENTHROTLER: Exception while executing task :: {0}", e);
		}
	}

	public void removeRefreshToken()
	{
		try
		{
	    	// This query string is kept so the same user-scoped criteria can be reused for the
	    	// fetch below; the count runs on a separate, identical query.
	    	OAuthResource.OAuthRefreshTokenURI.OAuthRefreshTokenURIQueryString tokenURI = OAuthResource.getOAuthRefreshTokenURI(spaceID, clientId).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID,zuid));
	    	int cc = (int)OAuthResource.getOAuthRefreshTokenURI(spaceID, clientId).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID,zuid)).build().COUNT();
			// The default starts from the external refresh threshold whatever the category; a
			// client property other than -1 replaces it.
			int thresold = AccountsConfiguration.OAUTH_EXT_RT_THRESHOLD.toIntValue();


	        OAuthResourceProto.OAuthAppGroup.OAuthClient oauthclient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId,false);

			String prop = OAuth2Util.getClientPropertyValue(oauthclient,AccountsInternalConst.OAuthClientPropertiesConstants.ALLOWED_REFRESH_TOKEN.getOAuthClientProperty());
			
			if (prop != null)
			{
				int nthresold = IAMUtil.getInt(prop);
				thresold = nthresold != -1 ? nthresold : thresold;
			}
			if(cc > thresold)
			{
				// At most 100 tokens go per pass. With 250 tokens and a limit of 20 the excess is
				// 230, so only the first 100 in creation-time order are fetched now.
				int limit = cc - thresold;
				limit = limit > 100 ? 100 : limit;
				OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[] tok = tokenURI.setOrderBy(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.CREATED_TIME.column(), true).setLimit(0, limit).build().GETS();
				// If fewer rows come back than were asked for, the mismatch is logged, and the
				// pass stops when fewer tokens than the limit were returned.
				if(limit != tok.length)
				{
					LOGGER.log(Level.SEVERE, "Refresh Token Throttler count mismatch actual count::"+tok.length + " count got from count query "+cc+" token Uri "+tokenURI.toString());
					if(tok.length < thresold)
					{
						return;
					}
					limit = tok.length - thresold > 100 ? 100 : tok.length - thresold;
				}
				// Each fetched token is audited with the throttler removal reason before its
				// DELETE, and its URI carries the auditing-done header.
				for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken token : tok)
				{	
					OAuthResource.OAuthRefreshTokenURI tokenUri = OAuthResource.getOAuthRefreshTokenURI(spaceID, clientId,token.getRefreshToken());
					tokenUri.addHeader(RESTConstants.HTTPHeader.AUDITING_DONE, "true");
					// A token counts as client portal only when its group id is not a known OAuth
					// app group and is a client account. Such tokens are audited under the group
					// id; other non-org zid types are audited under the zaid looked up from the
					// user zid, and org types get null.
					boolean isClientPortal = (OAuth2Util.OAuthAppGroup.valueByGroupID(token.getParent().getOauthAppGroupId(), true) == null) ? ClientPortalUtil.isClientAccount(token.getParent().getOauthAppGroupId()) : false;
					String zaid = isClientPortal ? token.getParent().getOauthAppGroupId() : !(OAuthToken.ZIDType.getzidType(token.getZidType()).isOrgZidType())  ? CSUtil.getZAIDFromZuid(token.getUserZid()) : null;
					OAuth2Util.auditOAuth(oauthclient, zuid,zaid, ipAddress,token.getRefreshToken(), AccountsInternalConst.OAuthTokenRevokeReason.removal_by_throttler.getReason(), OAuthTokenThrottler.class.getName(), AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.DELETE_REFRESH, System.currentTimeMillis(), null,isClientPortal);
					tokenUri.DELETE();
				}
			}

		}
		catch(ResourceException e)
		{
			// Only ResourceException is caught here; any other exception leaves the method.
			LOGGER.log(Level.WARNING, "@@@@@OAUTHTOKENTHROTLER: Exception while executing task :: {0}", e);
		}
	}
	
	/**
	 * Submits only outside read-only mode, and submission failures are logged rather than thrown,
	 * so the caller never sees them.
	 */
	public static void enqueueAccessToken(String spaceID, String clientZid, String zuid, String refreshtoken, String ipAddress, AccountsConstants.OAuthClientCategory ct)
	{
		
		try
		{
			if (!com.zoho.accounts.internal.util.Util.isReadOnlyMode())
				TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.AuditExecutor).submitTask(new OAuthTokenThrottler(spaceID, clientZid, zuid, TokenType.ACCESS_TOKEN, refreshtoken, ipAddress, ct));
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "@@@@OAUTHTOKENTHROTLER: Exception while submitting the task :: ", e);
		}
	}
	  

	/**
	 * Passes no refresh token, because the refresh-token pass counts by user and client instead.
	 */
	public static void  enqueueRefreshToken(String spaceID, String clientZid, String zuid,String ipAddress,AccountsConstants.OAuthClientCategory ct)
	 {

		try
		{
			if (!com.zoho.accounts.internal.util.Util.isReadOnlyMode())
			    TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.AuditExecutor).submitTask(new OAuthTokenThrottler(spaceID, clientZid, zuid, TokenType.REFRESH_TOKEN, null, ipAddress, ct));
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "@@@@LASTLOGINTIMEUPDATER: Exception while submitting the task :: ", e);
		}	
	 }

}

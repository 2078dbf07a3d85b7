package com.zoho.iam2.rest;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.api.ClientPortalDeprecatedApi;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.phone.TelesignRestAPI;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClientPortalAPIRestProtoImpl extends Cacheable implements ClientPortalDeprecatedApi 
{
	private static final Logger LOGGER = Logger.getLogger(ClientPortalAPIRestProtoImpl.class.getName());
	
	/**
	 * Writes the policy to two resources of the default auth domain: lockout limits on the
	 * AuthDomain, then the password rules. Throws O101 for a missing client account and O123 for a
	 * disabled one. Any failure is logged and returns false. If the first write succeeded, the
	 * lockout limits stay applied.
	 */
	public boolean enablePasswordpolicy(String zaid, PasswordPolicy pp) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		AccountsProto.Account account = ClientPortalUtil.getClientAccount(zaid);
		if(account == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		else if(!account.getIsEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.O123);
		}
		
		try 
		{
			AccountsProto.Account.AuthDomain.PasswordPolicy.Builder pb = AccountsProto.Account.AuthDomain.PasswordPolicy.newBuilder();
			pb.setMaxLen(pp.getMaximumPasswordLength()).setMinLen(pp.getMinimumPasswordLength());
			pb.setMinNumericChars(pp.getMinimumNumericChars()).setMinSpecialChars(pp.getMinimumSpecialChars()) ;
			pb.setPassExpiry(pp.getPasswordExpiryDays()).setMixedCase(ProtoConverterUtil.booleanToInt(pp.isMixedCaseEnforced()));
			pb.setPasswordHistory(pp.getNumberOfPasswordsToRember());
			
			AccountsProto.Account.AuthDomain.Builder adb = AccountsProto.Account.AuthDomain.newBuilder().setAllowedFailedLoginAttempts(pp.getMaxInvalidLoginAttempts()).setLockPeriod(pp.getAccountLockPeriod());
			
			RestProtoUtil.POSTonPUT(Accounts.getAuthDomainURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME)	,  adb.build() );
			RestProtoUtil.POSTonPUT(Accounts.getPasswordPolicyURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME) , pb.build() );
			return true;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception occured while enabling Password Policy", e);
			
		}
		return false;
	}

	public boolean disablePasswordpolicy(String zaid) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);		
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		return RestProtoUtil.DELETE(Accounts.getPasswordPolicyURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME));
	}
	
	/**
	 * Shares enable's path, so updates also require an enabled account.
	 */
	public boolean updatePasswordpolicy(String zaid ,PasswordPolicy pp) throws IAMException
	{
		return enablePasswordpolicy(zaid, pp);
	}
	
	@Override
	public PasswordPolicy getPortalPasswordPolicy(String zaid) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		AccountsProto.Account.AuthDomain  ad = ProtoToZliteUtil.toAuthDomain( Accounts.getAuthDomainURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME ) );
		PasswordPolicy pp = ProtoToZliteUtil.toPasswordPolicy( zaid, ad );
		return pp;
	}
	
	/**
	 * An invalid password returns false before the account is checked. An invalid email or a
	 * non-client account throws. The user is found by email, and the password is checked against
	 * that user's zuid.
	 */
	public boolean verifyClientPassword( String zaid, String email, String password) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!IAMUtil.isValidEmailId(email))
		{
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		if(!IAMUtil.isValid(password))
		{
			return false;
		}
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		AccountsProto.Account.User.UserEmail mail = RestProtoUtil.GET(Accounts.getUserEmailURI(zaid, "_@DOUBLE_SLASH@", email));
		return Util.AUTHAPI.verifyPasswordInternal(zaid, IAMUtil.getLong(mail.getParent().getZuid()), password);
	}
	
	/**
	 * Deletes only when the client id's OAuth group is a client account and equals the CLIENT type
	 * name (any case) or this zaid. Otherwise returns false without an error.
	 */
	public boolean deleteOAuthClientId(String zaid, String  clientId) throws IAMException
	{
		if( !Util.isValid(clientId) && !Util.isValid(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.OA105);
		}
		String groupId = OAuth2Util.getOAuthGroupForClientID( clientId );
		
		boolean bool = false;
		if(ClientPortalUtil.isClientAccount(groupId))
		{
			if( groupId.equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name()) || groupId.equalsIgnoreCase( zaid ))
				bool = OAuth2Util.deleteOAuthClient(clientId);
		}
		
		return bool;
		
	}
	
	/**
	 * Returns null when "telesign.id" is not configured for the account.
	 */
	public static String getTelesignCustomerId( String zaid ) throws IAMException
	{
		AccountsProto.Account.AccountConfiguration conf = RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "telesign.id"));
		
		return conf != null ? conf.getConfigValue() : null ;
	}
	

	/**
	 * Returns null when "telesign.apikey" is not configured; the stored value is base64.
	 */
	public static String getTelesignRestAPIKey( String zaid ) throws IAMException
	{
		AccountsProto.Account.AccountConfiguration conf = RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "telesign.apikey"));
		
		return conf != null ? conf.getConfigValue() : null ;
	}
	
	public static class SendSMS
	{
		private TelesignRestAPI.RestRequestType requestType = TelesignRestAPI.RestRequestType.VerifySMS;
		private static final String TELESIGN_AUTHHEADER_PREFIX = "TSA";
		private String zaid;

		public SendSMS( String zaid )
		{
			this.zaid = zaid ;
		}
				
		/**
		 * Builds the Authorization value "TSA <customer id>:<signature>". The signature is an HMAC
		 * over a newline-joined string of method, content type, a blank line, the lower-cased X-TS
		 * headers, the body (POST only) and the resource URI. The key is the account's configured
		 * API key, base64-decoded. Throws TFA104 when the key or the customer id is not
		 * configured.
		 */
		private String getAuthSignature( String params ) throws Exception
		{
			//The string to sign holds the request method, the content type, the TS headers,
			//the request body (for POST) and the resource URI, separated by newline characters (\n).
			
			StringBuilder stringToSign = new StringBuilder( requestType.requestMethod.name() ).append("\n");
			String condentType = "application/x-www-form-urlencoded";
			stringToSign.append(condentType).append("\n");
			// This blank line sits between the content type and the TS headers; removing it
			// changes every signature.
			stringToSign.append("\n");
			
			Map<String, String> tsHeaders = new HashMap<String, String>();
			String dateString =  TelesignRestAPI.telesignDateFormat.format( new Date()  ) ;
			tsHeaders.put("X-TS-Date", dateString);
			
			if( SMSUtil.isTSNonceEnabled() )
			{
				// The nonce is the current millisecond time plus a trailing hyphen, e.g. "12345-".
				String nonce = System.currentTimeMillis()+"-";
				tsHeaders.put("X-TS-Nonce", nonce );
			}
			
			if( SMSUtil.isTSSHA256Enabled() )
				tsHeaders.put("X-TS-Auth-Method", "hmac-sha256");
			
			for( Iterator< Map.Entry<String, String>> iterator = tsHeaders.entrySet().iterator(); iterator.hasNext();)
			{
				Map.Entry<String, String> next = iterator.next();
				// Header names are lower-cased here but sent with their original case in
				// connectAndGet.
				stringToSign.append( next.getKey().toLowerCase() ).append(":").append( next.getValue() ).append("\n");
			}
			
			// The body is signed only for POST with a non-empty body, which is when connectAndGet
			// writes one.
			if( requestType.isPostMethod() && Util.isValid( params )  )
			{
				stringToSign.append( params  ).append("\n");
			}
			String restResourceUri = requestType.restAPIUri;
			stringToSign.append(restResourceUri);
			
			// The key bytes are the same for both algorithms; only the digest follows the SHA-256
			// switch.
			CodecUtil.HMAC hMac = SMSUtil.isTSSHA256Enabled() ? CodecUtil.HMAC.SHA256 : CodecUtil.HMAC.SHA1;
			
			String stringToSignText = stringToSign.toString();
			
			String restApi = getTelesignRestAPIKey( zaid );
			
			if( restApi == null )
				throw new IAMException(IAMException.IAMErrorCode.TFA104);
			
			byte[] keyBytes = CodecUtil.BASE64_DECODE(getTelesignRestAPIKey( zaid ));
			byte[] rawHmac = hMac.hash(keyBytes, stringToSignText.getBytes("UTF-8"));
			String signature = CodecUtil.BASE64_ENCODE(rawHmac, true);
			String custId = getTelesignCustomerId( zaid ) ;
			
			if( custId == null )
				throw new IAMException(IAMException.IAMErrorCode.TFA104);
			
			return TELESIGN_AUTHHEADER_PREFIX + " " + custId + ":" + signature ;
		}
		
		/**
		 * Sends one request of requestType and returns the response body. Non-POST types carry
		 * params in the query string; POST writes them as the UTF-8 body. Non-200 responses are
		 * read from the error stream, so callers get the error body rather than an exception.
		 */
		public String connectAndGet( String params ) throws Exception
		{
			long ourProcessedTime = System.currentTimeMillis();
			
			//sample  Authorization: TSA <customer-id>:<signature>
			HttpURLConnection urlConnection = null;
			InputStream is = null;
			BufferedReader br = null;
			OutputStream os = null;
			String restResourceUri = requestType.restAPIUri;

			// The base URL and the resource URI are joined with no separator, so one of them must
			// supply the slash.
			String requestUrl = SMSUtil.getTelesignRestAPIUrl() +restResourceUri;
			
			if( !requestType.isPostMethod())
				requestUrl += "?"+params;
			
			try
			{
				urlConnection = (HttpURLConnection) new URL(requestUrl).openConnection();
				if(requestType.isPostMethod())	// if GET do not set request method as GET as its default
					urlConnection.setRequestMethod( requestType.requestMethod.name() );
				
				String cONTENT_TYPE = "application/x-www-form-urlencoded";
				urlConnection.setRequestProperty("Content-Type",  cONTENT_TYPE);
				String authSignature = getAuthSignature( params );
				urlConnection.setRequestProperty("Authorization", authSignature );
				
				Map<String, String> tsHeaders = new HashMap<String, String>();
				String dateString =  TelesignRestAPI.telesignDateFormat.format( new Date()  ) ;
				tsHeaders.put("X-TS-Date", dateString);
				
				if( SMSUtil.isTSNonceEnabled() )
				{
					String nonce = System.currentTimeMillis()+"-";
					tsHeaders.put("X-TS-Nonce", nonce );
				}
				
				if( SMSUtil.isTSSHA256Enabled() )
					tsHeaders.put("X-TS-Auth-Method", "hmac-sha256");
				
				
				for (Iterator<Map.Entry<String, String>> iterator = tsHeaders.entrySet().iterator(); iterator.hasNext();) 
				{
					Map.Entry<String, String> next = iterator.next();
					urlConnection.setRequestProperty(next.getKey(), next.getValue() );
				}
				
				// Output is enabled only for POST, because HttpURLConnection turns a request into
				// a POST once output is used.
				if(requestType.isPostMethod())	// if GET do not set as its default
				{
					urlConnection.setDoInput( true);//Let the run-time system (RTS) know that we want input.
					urlConnection.setDoOutput(true);//Let the RTS know that we want to do output.
					
				
					if( Util.isValid(params) )
					{
						try
						{
							os = urlConnection.getOutputStream();
							os.write(params.getBytes("UTF-8"));
						}
						finally
						{
							if(os != null )
							{
								os.flush();
								os.close();
							}
						}
					}
				}
				long tsConnectionStartedTime = System.currentTimeMillis();
				urlConnection.connect();
				LOGGER.log(Level.INFO, "@@@@ Telesign connection established time :: {0}", (System.currentTimeMillis() - tsConnectionStartedTime));
				String eachLine = null;
				StringBuilder sb = new StringBuilder();
				is = urlConnection.getResponseCode() == 200 ?urlConnection.getInputStream(): urlConnection.getErrorStream();
				br = new BufferedReader( new InputStreamReader(is, AccountsConstants.CharacterEncoding.UTF_8.getValue() ));
				// readLine drops line terminators, so a multi-line response comes back as one
				// line.
				for( eachLine = br.readLine() ; eachLine != null ; eachLine = br.readLine() )
				{
					sb.append( eachLine );
				}
				
				LOGGER.log(Level.INFO, "@@@@ Our TS processing time :: {0}", (System.currentTimeMillis() - ourProcessedTime));
				return sb.toString();
			}
			finally
			{
				if( br != null )
					br.close();
				
				if( is != null )
					is.close();
			}
		}
	}
	
	public boolean updatePortalstatus(String zaid, boolean status) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		RestProtoUtil.PUT(Accounts.getAccountURI(zaid) , AccountsProto.Account.newBuilder().setIsEnabled(status).build());	
		
		return true;
	}
	
	/**
	 * A zaaid that resolves to a zaid is a migrated account, and its app-account status is set to
	 * 1 for enabled and 0 for disabled. An unresolved one is treated as a zaid and goes to the
	 * zaid overload. For migrated ids, a non-numeric zaaid throws NumberFormatException.
	 */
	public boolean updatePortalstatus(int orgType, String zaaid, boolean enable) throws IAMException
	{
		boolean isClient = ClientPortalUtil.isClientAccount(zaaid);
		if(!isClient)
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		boolean isMigratedAcc = true;
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);	
		if(!Util.isValid(zaid))
		{
			zaid = zaaid;
			isMigratedAcc = false;
		}
		if( !isMigratedAcc )  
			return updatePortalstatus(zaid, enable);	
		
		return Util.appAccountVOAPI.changeAppAccountStatus(orgType, Long.parseLong(zaaid), enable ? 1 : 0);
	}
	
	
	/**
	 * The order is: user status 2 and account disable, then mobiles and mobile screen names (only
	 * when GETS returns non-null), then emails. An exception at any step returns false, and the
	 * earlier steps stay applied.
	 */
	public boolean deleteClientPortal(String zaid) throws IAMException
	{
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		try
		{
			AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder().setUserStatus(2);
			RestProtoUtil.PUT(Accounts.getUserURI(zaid),  uB.build() );
			RestProtoUtil.PUT(Accounts.getAccountURI(zaid) , AccountsProto.Account.newBuilder().setIsEnabled(false).build() );
			
			AccountsProto.Account.User.UserMobile[] ums = Accounts.getUserMobileURI(zaid, "_@DOUBLE_SLASH@").GETS();
			if( ums != null )
			{
				RestProtoUtil.DELETE( Accounts.getUserMobileURI(zaid, "_@DOUBLE_SLASH@") );
				RestProtoUtil.DELETE(Accounts.getMobileScreenNameURI(zaid, "_@DOUBLE_SLASH@"));
			}
			
			RestProtoUtil.DELETE(Accounts.getUserEmailURI(zaid, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@"));
			
			return true;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception occured", e);
			return false;
		}
	}
	
	/**
	 * For migrated accounts, closes the app account and, if that succeeds, removes the service-org
	 * zaid entry. A failed removal is only logged. When the query below returns no app accounts,
	 * the whole portal is then deleted through the zaid overload.
	 */
	public boolean deleteClientPortal( int orgType, String zaaid ) throws IAMException
	{
		boolean isClient = ClientPortalUtil.isClientAccount(zaaid);
		if(!isClient)
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		boolean isMigratedAcc = true;
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);	
		if(!Util.isValid(zaid))
		{
			zaid = zaaid;
			isMigratedAcc = false;
		}
		if( !isMigratedAcc )  
			return deleteClientPortal(zaid);
	
		
		boolean isAppClosed = Util.appAccountVOAPI.closeAppAccount(orgType, Long.parseLong(zaaid));
		if(isAppClosed)
		{
			try 
			{
				int parentOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);				
				RestProtoUtil.DELETE(AccountsInternal.getServiceOrgZAIDURI(parentOrgType, "_@DOUBLE_SLASH@", zaaid));
			} 
			catch( IAMException e) 
			{
				LOGGER.log(Level.WARNING,"Exception while deleting serviceorgzaid", e);
			}	
		}
		// The query skips app accounts of the ACCOUNTS sub-service type and those with account
		// status 2.
		Criteria serviceTypeCrt = new Criteria( Accounts.RESOURCE.APPACCOUNTSERVICE.SUB_SERVICE_TYPE, Criteria.Comparator.NOT_EQUALS, AccountsConstants.OrgType.ACCOUNTS.getType());
		Criteria statusCrt = new Criteria( Accounts.RESOURCE.APPACCOUNTSERVICE.ACCOUNT_STATUS, Criteria.Comparator.NOT_EQUALS, 2);
		Accounts.AppAccountURI appAccuri = Accounts.getAppAccountURI(zaid).getQueryString().setCriteria( serviceTypeCrt.and( statusCrt )).build();
		
		AccountsProto.Account.AppAccount[] appAccs = RestProtoUtil.getAllMessages( appAccuri );
		if( appAccs == null )
		{
			return deleteClientPortal( zaid );
		}
		return isAppClosed;
	}
	
	//portaladmin
		
	public int getPortalAdminUserRole(String zaid, String adminZuid) throws IAMException 
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		// -1 means there is no admin record or the lookup failed; failures are logged, not thrown.
		int role = -1;
		try 
		{
			AccountsProto.Account.CPortalAdmin uri = Accounts.getCPortalAdminURI(zaid, adminZuid).GET();
			
			if( uri == null )
				return -1;
			
			role = uri.getRole();
		} 
		catch (Exception e ) 
		{
			LOGGER.log(Level.WARNING,"Exception occured", e);
		}
		return role;
	}

	/**
	 * Throws O101 for a missing client account and O123 for a disabled one. A failed POST is
	 * logged and returns false.
	 */
	public boolean addPortalAdminUser(String zaid, String adminZuid, int role) throws IAMException 
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		AccountsProto.Account account = ClientPortalUtil.getClientAccount(zaid);
		if(account == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		else if(!account.getIsEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.O123);
		}
		
		try 
		{
			Accounts.getCPortalAdminURI( zaid )
			.POST(AccountsProto.Account.CPortalAdmin.newBuilder().setZuid(adminZuid ).setRole(role ).build());
			
			return true; 
		}  
		catch (Exception e ) 
		{
			LOGGER.log(Level.WARNING,"Exception occured while adding the admin user", e);
			return false;
		}
	}
	
	public boolean updatePortalAdminUserRole(String zaid, String adminZuid, int role) throws IAMException 
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		try 
		{
			// Only the role is sent; the zuid comes from the URI.
			Accounts.getCPortalAdminURI(zaid, adminZuid).PUT(AccountsProto.Account.CPortalAdmin.newBuilder().setRole(role ).build());
			return true;
		}
		catch (Exception e ) 
		{
			LOGGER.log(Level.WARNING,"Exception occured while updating the portal admin", e);
		}
		return false;
	}
	
	public boolean deletePortalAdminUser(String zaid, String adminZuid) throws IAMException 
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		try 
		{
			boolean isDeleted = Accounts.getCPortalAdminURI(zaid, adminZuid).DELETE();
			return isDeleted;
		}
		catch (Exception e ) 
		{
			LOGGER.log(Level.WARNING,"Exception occured while deleting the Portal admin", e );
		}
		return false;
	}
}

package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.api.ClientPortalDeprecatedApi;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.CPortalAdmin;
import com.zoho.accounts.AccountsProto.Account.Policy;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.oauth2.OAuthScopeDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.AllowedPolicies;
import com.zoho.accounts.internal.util.AccountsInternalConst.PortalOneTimeJob;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.phone.TelesignRestAPI;
import com.zoho.accounts.phone.TelesignRestAPI.RestRequestType;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import static com.adventnet.iam.internal.Util.isValid;

public class ClientPortalAPIRestProtoImpl extends Cacheable implements ClientPortalDeprecatedApi {

	private static final Logger LOGGER = Logger.getLogger(ClientPortalAPIRestProtoImpl.class.getName());

	
	/**
	 * Builds signed requests for the REST resource in requestType, with keys and the customer id
	 * looked up per zaid.
	 */
	public static class SendSMS
	{
		//Hold which rest api to execute
         private RestRequestType requestType = RestRequestType.VerifySMS;
         private static final String TELESIGN_AUTHHEADER_PREFIX = "TSA";
		 private String zaid;
         public SendSMS(String zaid)
        {
            this.zaid = zaid;
        }
        
		   private String getAuthSignature(String params) throws Exception
		    {
		        // The string to sign is built line by line: method, content type, an empty line,
		        // each X-TS header as lowercased "name:value", the body for POST, then the
		        // resource URI with no trailing newline.
		        StringBuilder stringToSign = new StringBuilder(requestType.requestMethod.name()).append("\n");
		        String condentType = "application/x-www-form-urlencoded";
		        stringToSign.append(condentType).append("\n");
		        stringToSign.append("\n");
		        Map<String, String> tsHeaders = new HashMap<>();
		        String dateString = TelesignRestAPI.telesignDateFormat.format(new Date());
		        tsHeaders.put("X-TS-Date",dateString);
		        if(SMSUtil.isTSNonceEnabled())
		        {
		            // The nonce is the current time in milliseconds followed by "-", for example
		            // "1700000000000-".
		            String nonce = System.currentTimeMillis() +"-";
		            tsHeaders.put("X-TS-Nonce", nonce);
		        }
		        if(SMSUtil.isTSSHA256Enabled())
		        {
		            tsHeaders.put("X-TS-Auth-Method", "hmac-sha256");
		        }
                for(Iterator<Map.Entry<String,String>> iterator = tsHeaders.entrySet().iterator(); iterator.hasNext() ;)
                {
                    Map.Entry<String, String> next = iterator.next();
                    stringToSign.append(next.getKey().toLowerCase()).append(":").append(next.getValue()).append("\n");
                }
                // The body is signed only for POST with non-empty params; for other methods the
                // params go into the query string and are not part of the signed text.
                if(requestType.isPostMethod() && Util.isValid(params))
                {
                    stringToSign.append(params).append("\n");
                }
                String restResourceUri  = requestType.restAPIUri;
                stringToSign.append(restResourceUri);
                // The HMAC algorithm follows the same flag that adds the X-TS-Auth-Method header,
                // so the declared method and the one used to sign always agree.
                CodecUtil.HMAC hMac = SMSUtil.isTSSHA256Enabled()? CodecUtil.HMAC.SHA256 : CodecUtil.HMAC.SHA1;
                String stringToSignText = stringToSign.toString();
                String restApi = getTelesignRestAPIKey(zaid);
                if (restApi == null)
                	throw new IAMException(IAMErrorCode.TFA104);
                // The stored key is Base64 text and is decoded to raw bytes before it is used as
                // the HMAC key.
                byte[] keyBytes = CodecUtil.BASE64_DECODE(getTelesignRestAPIKey(zaid));
                byte[] rawHmac = hMac.hash(keyBytes, stringToSignText.getBytes("UTF-8"));
                String signature = CodecUtil.BASE64_ENCODE(rawHmac, true);
                String custId = getTelesignCustomerId(zaid);
                if (custId == null)
                	throw new IAMException(IAMErrorCode.TFA104);
                // The result has the form "TSA <customerId>:<Base64 signature>".
                return TELESIGN_AUTHHEADER_PREFIX + " " + custId + ":" + signature;
        }
        
        /**
         * Connects to telesign Server and return the response.
         */
        public String connectAndGet(String params) throws Exception
        {
             long ourProcessedTime = System.currentTimeMillis();
             HttpURLConnection urlConnection = null;
             InputStream is = null;
             BufferedReader br = null;
             OutputStream os = null;
             String restResourceUri  = requestType.restAPIUri;
             String requestUrl = SMSUtil.getTelesignRestAPIUrl() + restResourceUri;
             // For non-POST requests the params are appended to the URL; the method is set only
             // for POST, so other requests use HttpURLConnection's default GET.
             if(!requestType.isPostMethod())
             {
                  requestUrl = requestUrl+"?"+params;
             }
             try
             {
                urlConnection = (HttpURLConnection)new URL(requestUrl).openConnection();
                if(requestType.isPostMethod())
                {
                	urlConnection.setRequestMethod(requestType.requestMethod.name());
                }
                String cONTENT_TYPE = "application/x-www-form-urlencoded";
                urlConnection.setRequestProperty("Content-Type", cONTENT_TYPE);
                String authSignature = getAuthSignature(params);
                urlConnection.setRequestProperty("Authorization", authSignature);
                Map<String, String> tsHeaders = new HashMap<>();
                String dateString = TelesignRestAPI.telesignDateFormat.format(new Date());
                tsHeaders.put("X-TS-Date",dateString);
                if(SMSUtil.isTSNonceEnabled())
                {
                    String nonce = System.currentTimeMillis() +"-";
                    tsHeaders.put("X-TS-Nonce", nonce);
                }
                if(SMSUtil.isTSSHA256Enabled())
                {
                    tsHeaders.put("X-TS-Auth-Method", "hmac-sha256");
                }
                for(Iterator<Map.Entry<String,String>> iterator = tsHeaders.entrySet().iterator(); iterator.hasNext() ;)
                {
                      Map.Entry<String, String> next = iterator.next();
                      urlConnection.setRequestProperty(next.getKey(),next.getValue());
                }
                if(requestType.isPostMethod())
                {
                     urlConnection.setDoInput(true);
                     urlConnection.setDoOutput(true);
                     if(isValid(params))
                     {
                     	try { 
                          os = urlConnection.getOutputStream();
                          os.write(params.getBytes("UTF-8"));
                     	} finally {
                     		if (os != null) {
                    		 os.flush();
                    		 os.close();
                    	 	}
                     }
                    }
                }
                long tsConnectionStartedTime = System.currentTimeMillis();
                urlConnection.connect();
                LOGGER.log(Level.INFO,"@@@@ Telesign connection established time :: {0}",(System.currentTimeMillis()- tsConnectionStartedTime));
                StringBuilder sb = new StringBuilder();
                is =  (urlConnection.getResponseCode() == 200) ? urlConnection.getInputStream() : urlConnection.getErrorStream();
                br = new BufferedReader(new InputStreamReader(is,AccountsConstants.CharacterEncoding.UTF_8.getValue()));
                // Lines are joined without separators, so the response loses its newlines.
                for( String eachLine = br.readLine(); eachLine != null; eachLine = br.readLine())
                {
                     sb.append(eachLine);
                }
                LOGGER.log(Level.INFO,"@@@@ Our TS processing time :: {0}",(System.currentTimeMillis()- ourProcessedTime));
                return sb.toString();
              }
              finally 
              {
                   if (br != null) 
                   {
                       br.close();
                   }
                   if (is != null )
                   {
                       is.close();
                   }
              }
        	}
      }
	
	public boolean updatePortalstatus(String zaid,boolean status) throws IAMException 
	{
		// The id is mapped to the portal ZAID before the client-account check.
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMErrorCode.O101);
		}
		// Only the enabled flag is set on the account sent in the PUT.
		Account.Builder cp=Account.newBuilder();
		cp.setIsEnabled(status);
		RestProtoUtil.PUT(Accounts.getAccountURI(zaid), cp.build());
		return true;
	}
	
	public boolean updatePortalstatus(int orgType,String zaaid,boolean enable) throws IAMException {
		Map pMap=ClientPortalUtil.validateIAM2APIPortal(orgType,zaaid,false);
		// The non-ZAAID model toggles the whole portal account. The ZAAID model changes only the
		// app account status, passing 1 to enable and 0 to disable.
		boolean isZaaidModel=(Boolean)pMap.get("isZaaidModel");
		AccountsProto.Account acc=(AccountsProto.Account)pMap.get("account");
		String zaid=acc.getZaid();
		if(!isZaaidModel){
			return updatePortalstatus(zaid,enable);
		}
		return Util.appAccountVOAPI.changeAppAccountStatus(orgType, Long.parseLong(zaaid), enable==true?1:0);
	}
	
	public boolean deleteClientPortal(String zaid) throws IAMException 
	{
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMErrorCode.O101);
		}
		try
		{
			// Steps run in order: mark the user with status 2, disable the account, then remove
			// mobiles and emails. Any exception returns false, and steps already done stay
			// applied.
			AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder();			
			uB.setUserStatus(2);
			RestProtoUtil.PUT(Accounts.getUserURI(zaid), uB.build());
			RestProtoUtil.PUT(Accounts.getAccountURI(zaid), AccountsProto.Account.newBuilder().setIsEnabled(false).build());
			AccountsProto.Account.User.UserMobile[] ums = Accounts.getUserMobileURI(zaid, "_@DOUBLE_SLASH@").GETS();
			// Mobile and mobile screen-name entries are deleted only when mobiles exist; emails
			// are always deleted.
			if(ums != null){
				RestProtoUtil.DELETE(Accounts.getUserMobileURI(zaid, "_@DOUBLE_SLASH@"));
				RestProtoUtil.DELETE(Accounts.getMobileScreenNameURI(zaid, "_@DOUBLE_SLASH@"));
			}
			RestProtoUtil.DELETE(Accounts.getUserEmailURI(zaid, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@"));
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception occured",e);
			return false;
		}
		return true;
	}
	
	public boolean deleteClientPortal(int orgType,String zaaid) throws IAMException {
		Map pMap=ClientPortalUtil.validateIAM2APIPortal(orgType,zaaid,false);
		boolean isZaaidModel=(Boolean)pMap.get("isZaaidModel");
		AccountsProto.Account acc=(((AccountsProto.Account)pMap.get("account")));
		String zaid=acc.getZaid();
		
		if(!isZaaidModel){
			return deleteClientPortal(zaid);
		}
		boolean isAppClosed = Util.appAccountVOAPI.closeAppAccount(orgType, Long.parseLong(zaaid));
		if (isAppClosed) {
			try {
				int parentOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
				// A failure to remove the service-org mapping is only logged; the app account
				// stays closed.
				RestProtoUtil.DELETE(AccountsInternal.getServiceOrgZAIDURI(parentOrgType, "_@DOUBLE_SLASH@", zaaid));
			} catch (IAMException e) {
				LOGGER.log(Level.WARNING, "Exception while deleting serviceorgzaid", e);
			}
		}
		// Whether or not the app account was closed, the whole portal is deleted once no active
		// app account remains under the ZAID.
		boolean isActiceAppAccountExist = ClientPortalUtil.isActiveAppAccountExists(zaid);
		if (!isActiceAppAccountExist){
			return deleteClientPortal(zaid);
		}
		return isAppClosed;
	}
	
	public String deleteClientPortalByScheduler(int orgType,String zsoidOrZaaid,String zaaid,String serviceName) throws IAMException {
		// Disabled unless the configuration value is exactly "true"; the default is "false".
		if(!"true".equals(AccountsConfiguration.getConfiguration("cp.schedulers.enabled","false"))){
			throw new UnsupportedOperationException("Scheduler API is not Supported yet.");
		}
		Map pMap=ClientPortalUtil.validateIAM2APIPortal(orgType,zaaid,false);
		ClientPortalUtil.currentUserMemberCheck(orgType,Util.getLong(zsoidOrZaaid), Util.getLong(zaaid), true);
		AccountsProto.Account acc=((AccountsProto.Account)pMap.get("account"));
		String zaid=acc.getZaid();
		boolean isZaaidModel=(Boolean)pMap.get("isZaaidModel");
		try
		{
			Map<String,Object> dataMap=new HashMap<String,Object>();
			dataMap.put("appName",serviceName);
			dataMap.put("zaaid",zaaid);
			dataMap.put("orgType",orgType);
			dataMap.put("zsoidOrZaaid", zsoidOrZaaid);
			dataMap.put("isZaaidModel", isZaaidModel);
			String schedulerData = Util.serializeObject(dataMap);
			
			// Returns null without scheduling when serialization yields an invalid string.
			if(!isValid(schedulerData)) return null;
			
			ByteString operationData = ByteString.copyFromUtf8(schedulerData);
			String schedulerName=PortalOneTimeJob.DELETE_CLIENTPORTAL.getPortalOneTimeJob();
			Class schedulerClass=PortalOneTimeJob.DELETE_CLIENTPORTAL.getPortalOneTimeJobClass();
			return ClientPortalUtil.initOneTimeClientJob(schedulerName, schedulerClass, zaid, operationData);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception while initing portal bulk users delete job",e);
			throw new IAMException(IAMErrorCode.CP136);
		}
	}
	
	public int getPortalAdminUserRole(String zaid,String adminZuid) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMErrorCode.O101);
		}
		try
		{
			CPortalAdmin uri = Accounts.getCPortalAdminURI(zaid, adminZuid).GET();
			if(uri == null)
			{
				// -1 means either no admin entry or a failed lookup; callers cannot tell them
				// apart.
				return -1;
			}
			else
			{
				int role = uri.getRole();
				return role;
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception occured",e);
			return -1;
		}
	}
	
	public boolean addPortalAdminUser(String zaid, String adminZuid, int role) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		Account account=ClientPortalUtil.getClientAccount(zaid);
		if(account==null)
		{
			throw new IAMException(IAMErrorCode.O101);
		}
		// Adding an admin needs an enabled account (O123); update and delete need only a client
		// account.
		if(!account.getIsEnabled())
		{
			throw new IAMException(IAMErrorCode.O123);
		}
		
		try 
		{
			CPortalAdmin.Builder ca = CPortalAdmin.newBuilder();
			ca.setZuid(adminZuid);
			ca.setRole(role);
			Accounts.getCPortalAdminURI(zaid).POST(ca.build());
			return true;
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING,"Exception occured while adding the admin user",e);
			return false;
		}
	}
	
	public boolean updatePortalAdminUserRole(String zaid, String adminZuid, int role) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMErrorCode.O101);
		}
		try 
		{
			CPortalAdmin.Builder ca = CPortalAdmin.newBuilder();
			ca.setRole(role);
			Accounts.getCPortalAdminURI(zaid, adminZuid).PUT(ca.build());
			return true;
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING,"Exception occured while updating the portal admin",e);
			return false;
		}
	}
	
	public boolean deletePortalAdminUser(String zaid, String adminZuid) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMErrorCode.O101);
		}
		try 
		{
			boolean isDeleted = Accounts.getCPortalAdminURI(zaid, adminZuid).DELETE();
			return isDeleted;
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING,"Exception occured while deleting the Portal admin",e);
			return false;
		}
	}
	
	public List<User> getAllPortalAdminUsers(String zaid) throws IAMException 
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMErrorCode.O101);
		}
		
		try 
		{
			// Only admins with role 1 are returned. Null means none were found or the lookup
			// failed.
			CPortalAdmin[] cp = Accounts.getCPortalAdminURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.CPORTALADMIN.ROLE, 1)).build().GETS();
			if(cp == null)
			{
				return null;
			}
			List<User> adminUsers = new ArrayList<User>();
			for (CPortalAdmin admin : cp) 
			{
				adminUsers.add(Util.USERAPI.getUserFromZUID(admin.getZuid()));
			}
			return adminUsers;
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING,"Exception occured while getting all admin users",e);
			return null;
		}
	}
	
	public boolean updateAccountName(String portalId, String displayName, String screenName) throws IAMException{
		if(!ClientPortalUtil.isClientAccount(portalId)){
			throw new IAMException(IAMErrorCode.O101);
		}
		boolean isMigratedAccount = true;
		// If portalId resolves to a ZAID it is a ZAAID, and only that app account's display name
		// is changed. Otherwise it is used as the ZAID itself.
		String zaid = RestProtoUtil.getZAIDFromZAAID(portalId);
		if(!isValid(zaid)){
			isMigratedAccount = false;
			zaid = portalId;
		}
		try{
			if(isMigratedAccount){
				RestProtoUtil.PUT(Accounts.getAppAccountURI(zaid, portalId).addAttribute("x-appaccount-type-missmatch","true"), AccountsProto.Account.AppAccount.newBuilder().setDisplayName(displayName).build());
				// The limit of 2 is enough to tell exactly one app account from several. The
				// account-level names change only when this is the only app account.
				AccountsProto.Account.AppAccount[] appAccount=(AccountsProto.Account.AppAccount[]) RestProtoUtil.GETS(Accounts.getAppAccountURI(zaid).getQueryString().setLimit(0, 2).build());
				if(appAccount!=null && appAccount.length==1)
					RestProtoUtil.PUT(Accounts.getAccountURI(zaid), AccountsProto.Account.newBuilder().setDisplayName(displayName).setAccountName(screenName).build());
			}else{
				RestProtoUtil.PUT(Accounts.getAccountURI(zaid), AccountsProto.Account.newBuilder().setDisplayName(displayName).setAccountName(screenName).build());
			}
			return true;
		}catch(Exception e){
			LOGGER.log(Level.WARNING,"Exception occured while updating the portalaccount name",e);
			return false;
		}
	}
	
	 @Override
	 public boolean deleteUser(String zaid, String zuid) throws IAMException 
	 {
			if(!ClientPortalUtil.isClientAccount(zaid))
			{
				throw new IAMException(IAMErrorCode.O101);
			}
			AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(Accounts.getUserURI(zaid, zuid));
			// The user must belong to this account, or U101 is thrown before the account is
			// closed.
			if(user == null)
			{
				throw new IAMException(IAMErrorCode.U101);
			}
			try
			{	
				return Util.USERAPI.closeUserAccount(IAMUtil.getLong(zuid),"","");
			}
			catch(Exception e)
			{
				LOGGER.log(Level.WARNING,"Exception occured",e);
				return false;
			}
	 }
	 
	public boolean changePolicyConfiguration(String zaid, String policyName, Object policyValue) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		Account account=ClientPortalUtil.getClientAccount(zaid);
		if(account==null)
		{
			throw new IAMException(IAMErrorCode.O101);
		}
		if(!account.getIsEnabled()){
			throw new IAMException(IAMErrorCode.O123);
		}
		for(AllowedPolicies ap: AccountsInternalConst.AllowedPolicies.values())
		{
			if(policyName.equals(ap.name()))
			{
				// policyValue must parse as an int, or Integer.valueOf throws
				// NumberFormatException. It must not exceed the allowed maximum for that policy,
				// or CP101 is thrown.
				if(Integer.valueOf(policyValue.toString()) <= ap.getValue())
				{
					try
					{
						Accounts.getPolicyURI(zaid, policyName).POSTONPUT(Policy.newBuilder().setPolicyKey(policyName).setPolicyValue(policyValue.toString()).build());
					}
					catch(ResourceException e)
					{
						LOGGER.log(Level.SEVERE,"Exception while adding policy ",e);
						throw new IAMException(IAMErrorCode.Z101, e);
					}
				}
				else
				{
					throw new IAMException(IAMErrorCode.CP101);
				}
				return true;
			}
		}
		// Reached only when policyName matches no AllowedPolicies name.
		throw new IAMException(IAMErrorCode.A103);
	}
	
	public boolean updateDefaultScopesToClient(String clientId, String[] scopes) throws IAMException {
		// A blank clientId returns false without any lookup.
		if(isValid(clientId)) {
			String zaid = OAuth2Util.getOAuthGroupForClientID(clientId);
			if(!ClientPortalUtil.isClientAccount(zaid))
			{
				throw new IAMException(IAMErrorCode.O101);
			}
			try {
				// Scopes are resolved before the existing client scopes are deleted, so an unknown
				// scope fails while the old set is still in place.
				List<OAuthScopeDetails> scopeDetails = OAuthScope.getScopesDetail(scopes, false);
				// All current scopes are removed and each requested scope is posted again; an
				// error partway through leaves only the scopes posted so far.
				OAuthResource.getOAuthClientScopesURI(zaid, clientId).DELETE();
				for (OAuthScopeDetails sc : scopeDetails) {
					OAuthClientScopes scope = OAuthClientScopes.newBuilder()
												.setScopeId(sc.getGroupID())
												.setAllowedOperations(sc.getOperationsAsInt())
												.setScopeType(sc.getScopeType())
												.build();
					OAuthResource.getOAuthClientScopesURI(zaid, clientId, scope.getScopeId()).POST(scope);	
				}
				return true;
			}catch(Exception e) {
				if(e instanceof OAuthException) {
					throw new IAMException(IAMErrorCode.OA102, e);
				}
				throw new IAMException(IAMErrorCode.Z101, e);
			}
		}
		return false;
	}
}

/*
 * Handles digest rows: it builds and encrypts new digest values, enforces the filter a remote
 * delete must carry, and queues digest cleanup when emails, passwords, org accounts or groups
 * change. A new digest is hashed from the row's identifying fields plus the current time and a
 * random code, then made alphanumeric, cut to the configured length, prefixed by type and
 * encrypted. Most cleanup handlers hand an integer kind and the matching IDs to
 * AccountsDigestQueue. The cross-org notifier calls back the owning service and revokes the stored
 * refresh token.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.security.RequestConstants;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.AccountsDigestQueue;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.data.AccountsDataObject;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DigestHandler {
	
	private static final Logger LOGGER = Logger.getLogger(DigestHandler.class.getName());
	/**
	 * Default lifetime in milliseconds: 1000*60*60*24*30 = 2,592,000,000, i.e. 30 days.
	 */
	public static final long DEFAULT_EXPERITY_TIME = 1000l * 60 * 60 * 24 * 30;

	public static Row handleAddDigest(HandlerInfo handlerInfo) throws Exception 
	{
		Row row = handlerInfo.getRow();
		AccountsDataObject.IAMAccountDigest accDigest = new AccountsDataObject.IAMAccountDigest(row);
		
		JSONObject jobj = null;
		
		try 
		{

			// Invalid or unparsable args data is logged at INFO and treated as no args, so the
			// digest is built from the remaining fields alone.
			if(Util.isValid(accDigest.getArgsData()))
			{
				jobj = new JSONObject(accDigest.getArgsData());
			}
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.INFO, null, e);
		}
		
		List<Object> jsonValues = new ArrayList<Object>();
		
		if(jobj != null) {			
			
			// Only the JSON values, in the iterator's key order, feed the hash; the keys
			// themselves are not included.
			Iterator<String> itKeys = jobj.keys();
			while(itKeys.hasNext())
			{
				String key = itKeys.next();
				
				jsonValues.add(jobj.get(key));
			}
		}		
		
		StringBuffer plain = new StringBuffer(accDigest.getZid() +"");
		plain.append(accDigest.getAccountAutoId()).append(jsonValues.toString()).append(accDigest.getServiceUrl());
		// Mixing in the current time and a random code makes each call give a different digest,
		// even for identical rows.
		String digest = CodecUtil.sha512UsingBase64(new String[] {plain.toString(),String.valueOf(System.currentTimeMillis()),MailUtil.Generator.RandomCode.generate()});
		
		// Stripping every non-alphanumeric character removes Base64 symbols such as +, / and =,
		// which shortens the string before the length cap below.
		digest = digest.replaceAll("[^a-zA-Z0-9]", "");

		// The cut happens only when the cleaned digest is longer than the configured maximum;
		// shorter values are kept whole.
		int digestLength = AccountsConfiguration.DIGEST_MAX_LENGTH.toIntValue();
		if(digestLength < digest.length()) {
			digest = digest.substring(0, digestLength);
		}
		// The type prefix is added after truncation, so the stored plain value can exceed the
		// configured length by the prefix size.
		String digestWithPrefix = AccountsConstants.DigestType.valueOf(accDigest.getDigestType()).getDigestPrefix() + digest;
		
		accDigest.setDigest(CryptoUtil.encrypt("iamsecret", digestWithPrefix, true));
			
		// An expiry supplied by the caller is kept; only a null expiry gets the default of now
		// plus 30 days.
		if(accDigest.getExpiryTime() == null){
			accDigest.setExpiryTime(System.currentTimeMillis()+DEFAULT_EXPERITY_TIME);
		}

		return accDigest.getRow();
	}
	
	public static void handleDeleteDigestFromApps(HandlerInfo handlerInfo) throws Exception
	{
		// Only remote requests are checked; local deletes pass with any criteria.
		if(handlerInfo.getURI().hasRemoteRequest())
		{
			URI uri = handlerInfo.getURI();
			
			List<String> columnName = new ArrayList<String>();
			

			Criteria crt = uri.getQueryString().getCriteria();
			
			List<Criteria> crtl = new ArrayList<Criteria>();
				

			if(crt != null)
			{
				crtl.add(crt);
			}			
			
			// A remote delete with no criteria collects no columns and fails at the first check
			// below with DDH101.
			checkORandAddANDCriteriaColumns(crtl,columnName);
			
			// The filter must name ZID, APP_NAME and EMAIL_ID, checked in that order, so the first
			// missing column decides the error code.
			if(!columnName.contains(Accounts.RESOURCE.DIGEST.ZID.column()))
			{
				throw new ResourceException(ResourceException.ResourceErrorCode.DDH101);
			}
			
			if(!columnName.contains(Accounts.RESOURCE.DIGEST.APP_NAME.column()))
			{
				throw new ResourceException(ResourceException.ResourceErrorCode.DDH102);
			}
			
			if(!columnName.contains(Accounts.RESOURCE.DIGEST.EMAIL_ID.column()))
			{
				throw new ResourceException(ResourceException.ResourceErrorCode.DDH103);
			}
		}
	}
	
	
	/**
	 * Walks the criteria tree recursively and records each column name, rejecting any OR with
	 * DDH104 and any comparator other than EQUALS with DDH105.
	 */
	private static void checkORandAddANDCriteriaColumns(List<Criteria> crts,List<String> columnNames) throws ResourceException
	{
		for(Criteria crt : crts)
		{
			if(crt.hasOR())
			{
				throw new ResourceException(ResourceException.ResourceErrorCode.DDH104);
			}
			else
			{
				Criteria.Comparator comparator = crt.getComparator();
				
				if(comparator != Criteria.Comparator.EQUALS)
				{
					throw new ResourceException(ResourceException.ResourceErrorCode.DDH105);
				}
			}
			
			// Columns are appended even when repeated; the caller only tests whether a column is
			// present.
			columnNames.add(crt.getColumn().getColumnName());
			
			if(crt.hasAND())
			{
				checkORandAddANDCriteriaColumns(crt.getANDs(),columnNames);
			}
		}
	}
	
	
	
	public static void deleteAccountConfirmationDigestForEmailId(HandlerInfo handlerInfo) throws DataAccessException 
	{
		AccountsProto.Account.User.UserEmail userEmail = (AccountsProto.Account.User.UserEmail) handlerInfo.getMessage();
		if(userEmail != null && userEmail.getParent() != null)
		{
			LOGGER.log(Level.FINE,"IAM INFOOO - Account confirmation digest removal initiated in queue for the emailId {0}",userEmail.getEmailId());
			// Kind 1 with the owner's ZUID and the email ID; the sibling handlers use kinds 2 to 5
			// with their own IDs.
			AccountsDigestQueue.enQ(1, IAMUtil.getLong(userEmail.getParent().getZuid()), userEmail.getEmailId());
		}
	}
	
	public static void deleteResetPasswordDigestForEmailId(HandlerInfo handlerInfo) throws DataAccessException 
	{
		AccountsProto.Account.User.UserEmail userEmail = (AccountsProto.Account.User.UserEmail) handlerInfo.getMessage();
		if(userEmail != null && userEmail.getParent() != null)
		{
			LOGGER.log(Level.FINE,"IAM INFOOO - User reset digest removal initiated in queue for the emailId {0}",userEmail.getEmailId());
			AccountsDigestQueue.enQ(2, IAMUtil.getLong(userEmail.getParent().getZuid()), userEmail.getEmailId());
		}
	}
	
	public static void deleteResetPasswordDigestForZUID(HandlerInfo handlerInfo) throws DataAccessException 
	{
		long zuid = -1;
		// On DELETE the ZUID comes from the deleted password's parent; otherwise the user row is
		// looked up in the data object.
		if(handlerInfo.getOperationType() == Transferer.Method.DELETE) {
			AccountsProto.Account.User.Password p = (AccountsProto.Account.User.Password) handlerInfo.getMessage();
			zuid = IAMUtil.getLong(p.getParent().getZuid());
		}
		else {
			AccountsDataObject dataObject = (AccountsDataObject) handlerInfo.getDataObject();
			
			Row row = dataObject.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
			if(row != null)
			{
				AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(row);
				zuid = IAMUtil.getLong(userRow.getZuid());
			}
		}
		// If no user row is found, zuid keeps its initial -1 and that value is still queued.
		AccountsDigestQueue.enQ(3, zuid);
	}	
	
	public static void deleteOrgInvitationDigest(HandlerInfo handlerInfo) {	
		AccountsProto.Account account = (AccountsProto.Account) handlerInfo.getMessage();
		AccountsConstants.AccountType accountType = account != null ? AccountsConstants.AccountType.getAccountType(account.getAccountType()) : null;
		// Only account types that report themselves as organizations queue invitation cleanup; a
		// null message or an unknown type does nothing.
		if(accountType != null && accountType.isOrg()) {
			LOGGER.log(Level.FINE,"IAM INFOOO - Org invitation digest removal initiated in queue for the ZOID {0}",account.getZaid());
			AccountsDigestQueue.enQ(5, IAMUtil.getLong(account.getZaid()));
		}		
	}
	
	public static void deleteGroupInvitationDigest(HandlerInfo handlerInfo) {	
		AccountsProto.Account.Group group = (AccountsProto.Account.Group) handlerInfo.getMessage();
		if(group != null) {
			LOGGER.log(Level.FINE,"IAM INFOOO - Group invitation digest removal initiated in queue for the ZGID {0}",group.getZgid());
			AccountsDigestQueue.enQ(4, IAMUtil.getLong(group.getZgid()));
		}				
	}
	
	public static void notifyTeamsForCrossOrg(HandlerInfo handlerInfo) {	
		
		AccountsProto.Account.Digest digest = (AccountsProto.Account.Digest) handlerInfo.getMessage();
		
		// Acts only on digests that are not yet validated and whose type is a cross-org or
		// cross-user invitation, compared case-insensitively.
		if(!digest.getIsValidated() && (SendMail.MailType.CROSS_ORG_INVITATION.getValue().equalsIgnoreCase(digest.getZidType()) || SendMail.MailType.CROSS_USER_INVITATION.getValue().equalsIgnoreCase(digest.getZidType()))) {
			
			// A request header of "true" in any case suppresses the callback and the token
			// revocation.
			boolean ignoreHandler = Boolean.parseBoolean(handlerInfo.getURI().getHeader("X-Ignore-Handler"));
			if(ignoreHandler) {
				return;
			}
			
			// The digest's service URL field is used as the service name for the lookup.
			String serviceName = digest.getServiceUrl();
			Service service = com.adventnet.iam.internal.Util.SERVICEAPI.getService(serviceName);
			if(service != null) {
			
				String callBackUrl = service.getWebUrl()+"/internal/handleCrossOrgOAuth";
				
				try 
				{					
					// Fixed remote address label used when the call runs without a current
					// request.
					String remoteAddr = "Schedular cleaning";					
					if(IAMUtil.getCurrentRequest() != null) {
						remoteAddr = IAMUtil.getCurrentRequest().getRemoteAddr();
					}					
					
					JSONObject jobj = new JSONObject();
					jobj.put("action", 1);
					jobj.put("status", 0);
					jobj.put("handshakeid", digest.getEmailId());					
					
					Map<String, String> headers = new HashMap<String, String>();					
					// The callback is authenticated with a system signature header instead of a
					// user session.
					headers.put(RequestConstants.HEADER_NAME.SYSTEM_AUTHORIZATION.getValue(), "SystemAuth "+SecurityUtil.sign());
					
					CSUtil.connectAndPost(callBackUrl, "details="+jobj.toString(), remoteAddr, headers);
					
					// The refresh token is revoked only after the POST returns without throwing; a
					// failed post or bad args data skips revocation and is only logged.
					String argsData = digest.getArgsData();
					JSONObject data   = new JSONObject(argsData);
					OAuth2Util.deleteRefreshToken(null, data.getString("refreshToken"), true, AccountsInternalConst.OAuthTokenRevokeReason.removal_by_throttler, false);
				} 
				catch (Exception e) 
				{
					LOGGER.log(Level.SEVERE, "Exception while sending the token status", e);
				}				
			}
			else {
				LOGGER.log(Level.INFO, "No Service for AppName {0}", serviceName);
			}	
		}
	}	
}

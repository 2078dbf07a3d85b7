/*
 * Static hooks that receive a HandlerInfo (row, data object, URI, message) for a user mobile
 * record. Before a mobile is stored, they set its verification code or register one through SMS.
 * After it is added, they send the signup SMS. They keep a cached optional pool set and a
 * per-number MobileCount resource (a count plus comma-joined ZUIDs) in step as numbers are
 * verified, added or deleted. Other methods guard TFA app passwords, recovery codes and GA/SMS
 * auth-mode setup by throwing IAMException, and several return early on user or DC migration URIs.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.resource.internal.HandlerInfo;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state; every method reads what it needs from HandlerInfo, IAMUtil's current request or
 * user, and configuration.
 */
public class UserMobileHandler {
	
	/** sets verification code for mobile */
	public static Row setVerificationCode(HandlerInfo handlerInfo)
			throws Exception {
		AccountsDataObject.IAMUserMobile um = new AccountsDataObject.IAMUserMobile(handlerInfo.getRow());
		// With SEND.VERIFICATION.CODE on the URI, the fresh code goes to SMS.addVerificationCode
		// under the account zaid, user zuid and mobile. The returned id is put back on the URI as
		// GET.VCID, and the row itself is left unchanged.
		if(handlerInfo.getURI().getAttribute("SEND.VERIFICATION.CODE")!=null){
		String verCode=MailUtil.Generator.VerificationCode.generate();
		AccountsDataObject accountsDataObject = (AccountsDataObject)handlerInfo.getDataObject();
		AccountsDataObject.IAMAccount iamAccount = accountsDataObject.getIAMAccount();
		Row userDataRow = accountsDataObject.getRow(
				Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
		AccountsDataObject.IAMUser userRow=new AccountsDataObject.IAMUser(userDataRow);
		String vcid = SMS.addVerificationCode(iamAccount.getZaid(), userRow.getZuid(), um.getMobile(),verCode);
		handlerInfo.getURI().addAttribute("GET.VCID", vcid);
		}
		else if(HandlerUtil.isUserMigration(handlerInfo.getURI())){
			return um.getRow();
		}
		else if(!um.getIsVerified() && um.getVerificationCode()==null){
			String verCode=MailUtil.Generator.VerificationCode.generate();
			um.setVerificationCode(verCode);
			return um.getRow();
		}
		else if(um.getVerificationCode()==null){
			um.setVerificationCode("0");
			return um.getRow();
		}
		// An existing code is kept as is.
		return  um.getRow();
	}		


	/** sends user phone verification */
	public static void handleAddMobile(HandlerInfo handlerInfo) throws Exception {
		DataObject dataObject = handlerInfo.getDataObject();
		AccountsDataObject.IAMUserMobile um = new AccountsDataObject.IAMUserMobile(handlerInfo.getRow());
		
		    Row userDataRow = handlerInfo.getDataObject().getRow(
				Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
		    AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(userDataRow);
		    
			Row accountRow = dataObject.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userDataRow);
			AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
	        String mobile = um.getMobile();
	        // The request can be null outside an HTTP call, and then no app link content is added.
	        // Content is fetched only when send_app_link is exactly "true", servicename is valid,
	        // an AppConfiguration exists for it and a User-Agent header is present.
	        HttpServletRequest request = IAMUtil.getCurrentRequest();
	        String appDownloadContent = "";
	        if (request != null) {
	            String servicename = request.getParameter("servicename");
	            Boolean isDownloadApp = false;
	            if("true".equals(request.getParameter("send_app_link")))
	            	isDownloadApp = true;
	            if (isDownloadApp && Util.isValid(servicename)) {
	                AppConfiguration ac = AppConfiguration.getInstance(servicename);
	                String userAgent = request.getHeader("User-Agent");
	                if (ac != null && Util.isValid(userAgent)) {
	                    appDownloadContent = ac.getValue(AppConfiguration.Config.APP_DOWNLOAD_CONTENT);
	                }
	            }
	        }
	    	
			String accountType = account.getAccountType();
			if (AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(accountType)) {
				// no verification SMS is sent for client accounts
				return;
			}
			// The SMS goes out only for an unverified number whose code is not the "0"
			// placeholder, and never during user or DC migration.
			if (!um.getIsVerified() && !"0".equals(um.getVerificationCode()) && !HandlerUtil.isUserMigration(handlerInfo.getURI()) && !HandlerUtil.isDCMigration(handlerInfo.getURI())) {
				
			SMS.sendUserPhoneVerification(account.getZaid(), userRow.getZuid(), mobile, um.getVerificationCode(), um.getVerifyType(), um.getCountryCode(), userRow.getLanguageCode(), userRow.getLanguageVariant(),appDownloadContent,AccountsInternalConst.MobileSMSUseCase.signup,System.currentTimeMillis(),null);
		}
	}
	
	public static void handleUpdateMobile(HandlerInfo handlerInfo) throws Exception {
		
		    AccountsDataObject.IAMUserMobile um = new AccountsDataObject.IAMUserMobile(handlerInfo.getRow());
		    Row userDataRow = handlerInfo.getDataObject().getRow(
				Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
		    AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(userDataRow);
		    
			// Only verified numbers enter the optional pool, and only when the cache is on and
			// optional.pool.enabled is "true" (default "false"). The key joins the ISD code and
			// the number as text, e.g. 91 and 9876543210 give "919876543210" before
			// getUserMobilekey; the user's zuid is added to that set.
			if(BeanProxy.isCacheEnabled() && um.getIsVerified() && "true".equals(AccountsConfiguration.getConfiguration("optional.pool.enabled", "false"))) {
				int dialingCode = SMSUtil.getISDCode(um.getCountryCode());
				MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OPTIONAL_POOL,MemCacheConstants.getUserMobilekey(dialingCode + um.getMobile()), new String[]{userRow.getZuid()});
			}
	        
	}	
	
	public static void handleDeleteMobile(HandlerInfo handlerInfo) throws Exception {
		AccountsProto.Account.User.UserMobile um = (AccountsProto.Account.User.UserMobile) handlerInfo.getMessage();
		String mobile = um.getMobile();
		String zuidString = um.getParent().getZuid();
		// Removes this zuid from the same pool set; unlike the update path, there is no verified
		// check.
		if(BeanProxy.isCacheEnabled() && "true".equals(AccountsConfiguration.getConfiguration("optional.pool.enabled", "false"))) {
			int dialingCode = SMSUtil.getISDCode(um.getCountryCode());
			MemCacheInternalUtil.removeStringFromSet(MemCacheConstants.OPTIONAL_POOL,MemCacheConstants.getUserMobilekey(dialingCode + mobile),zuidString);
		}
		// MobileCount is maintained only when a current user exists and is not a client portal
		// user.
		if(IAMUtil.getCurrentUser() != null && !IAMUtil.getCurrentUser().isClientPortalUser()){
			SystemResource.MobileCountURI mcuri = SystemResource.getMobileCountURI(UserPhone.formatToIAMMobile(SMSUtil.getISDCode(um.getCountryCode())+"",um.getMobile()));
			SystemResourceProto.MobileCount mc = mcuri.GET();
			if(mc != null){
				// When this user is the sole entry, the whole resource is deleted.
				if(mc.getCount() == 1 && mc.getZuids().equals(um.getParent().getZuid())){
					mcuri.DELETE();
				}else{
					String zuids = "";
					int count = mc.getCount();
					// Rebuilds the list without this user's zuid, decrementing once per match.
					// E.g. count 3 with "11,22,33", deleting 22, gives "11,33," and count 2.
					for(String t : mc.getZuids().split(",")){
						if(!t.equals(um.getParent().getZuid())){
							zuids = zuids + t +",";
						}else{
							count--;
						}
					}
					// Drops the trailing comma left by the loop.
					zuids = zuids.substring(0,zuids.length()-1);
					// Writes back only if at least one entry was removed.
					if(count != mc.getCount()){
						mcuri.PUT(SystemResourceProto.MobileCount.newBuilder().setCount(count).setZuids(zuids).build());
					}
				}
			}
		}

		// Records a close audit for the deleted number unless this is a close-account migration.
		if(!HandlerUtil.isCloseAccountMigration(handlerInfo.getURI())) {
			boolean isClientPortal = HandlerUtil.isClientPortal(handlerInfo);
			AuditResourceProto.AccountCloseAudit.Builder accountCloseAuditBuilder = AuditResourceProto.AccountCloseAudit.newBuilder();
	    	accountCloseAuditBuilder.setZaid(um.getParent().getZaid());
	    	accountCloseAuditBuilder.setZuid(um.getParent().getZuid());
	    	accountCloseAuditBuilder.setCreatedTime(System.currentTimeMillis());
	    	accountCloseAuditBuilder.setRegisteredTime(um.getCreatedTime());
	    	
	    	JSONArray mobArray = new JSONArray();
	    	// The mobile is converted with toUserEmail, and its id, status and type become a
	    	// one-element array under IDENTIFIER, STATUS and TYPE.
	    	UserEmail mail = ProtoToZliteUtil.toUserEmail(um, zuidString);
	    	JSONObject mobObj = new JSONObject();
			mobObj.put("IDENTIFIER", mail.getEmailId());
			mobObj.put("STATUS", mail.getStatus());
			mobObj.put("TYPE", mail.getType());
			mobArray.put(mobObj);
			
			AuditProxy.getAuditAPI().doAccountCloseAudit(accountCloseAuditBuilder, isClientPortal, mobArray, null, AccountsAuditConstants.CloseAuditOperation.MOBILE_DELETE.getValue());
		}
	}
	
	public static Row handleGenerateTFAAppPasswords(HandlerInfo info) throws Exception {
		if(!HandlerUtil.isUserMigration(info.getURI()) && !HandlerUtil.isDCMigration(info.getURI())){
			DataObject dataObject = info.getDataObject();
		    Row userDataRow = dataObject.getRow(Accounts.RESOURCE.USER.sqlname(),info.getRow());
		    AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(userDataRow);
			// The row's zuid is parsed as a long, so a non-numeric value throws
			// NumberFormatException.
			User user=Util.USERAPI.getUser(Long.parseLong(userRow.getZuid()));
			User currentUser=IAMUtil.getCurrentUser();	
			// Z101 when there is no current user or the target user is not found.
			if ((currentUser==null)||(user==null)){
				throw new IAMException(IAMException.IAMErrorCode.Z101);
		    }
			// A non-group target user must be the current user; group users skip this comparison.
			if(!user.isGroup() && (currentUser.getZUID() != user.getZUID())){
				throw new IAMException(IAMException.IAMErrorCode.Z101);
		    }
		}
		return info.getRow();
	}
	
	public static Row handleGenerateTFARecoveryCodes(HandlerInfo info) throws Exception {		
		if(!HandlerUtil.isUserMigration(info.getURI()) && !HandlerUtil.isDCMigration(info.getURI())) {
			// The TFA-enabled check is skipped when Util.isArattai() holds or the URI sets
			// exclude.tfa.enabled.check to "true".
			if (Util.isArattai() || "true".equals(info.getURI().getAttribute("exclude.tfa.enabled.check"))) {
				return info.getRow();
			}
			
			DataObject dataObject = info.getDataObject();
		    Row userDataRow = dataObject.getRow(Accounts.RESOURCE.USER.sqlname(),info.getRow());
		    AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(userDataRow);
			User user=Util.USERAPI.getUserFromZUID(userRow.getZuid());
			// Recovery codes need TFA to be already enabled for the row's user, otherwise TFA104.
			if(!Util.isTFAEnabled(user)){
				throw new IAMException(IAMException.IAMErrorCode.TFA104);
			}
		}
		return info.getRow();
	}
	
	public static Row isUserAllowedToConfigureGAAuthMode(HandlerInfo info) throws Exception {
		DataObject dataObject = info.getDataObject();
		// The secret key row is looked up in the data object through its relation to the handled
		// row.
		Row userSecretKeyRow = dataObject.getRow(Accounts.RESOURCE.USERSECRETKEY.sqlname(), info.getRow());
		AccountsDataObject.IAMUserSecretKey secretKey = new AccountsDataObject.IAMUserSecretKey(userSecretKeyRow);
		
		// If the Key type is not PFA then check for the TFA mode configure permission
    	if((secretKey.getKeyType().intValue() != AccountsInternalConst.TotpType.pfa.getIntValue()) 
				&& (!HandlerUtil.isUserAllowedToConfigureAuthMode(info, AccountsConstants.TFAPrefOption.ENABLE_TFA_SMART_PHONE)) 
				&& (!HandlerUtil.isUserAllowedToConfigureAuthMode(info, AccountsConstants.TFAPrefOption.ENABLE_TFA_TOTP))) {
				// Thrown only when the key is not PFA and neither the smart phone nor the TOTP
				// option is allowed; either option alone is enough to pass.
				throw new IAMException(IAMException.IAMErrorCode.A103);
		}
		return info.getRow();
	}
	
	public static Row isUserAllowedToConfigureSMSAuthMode(HandlerInfo handlerInfo) throws Exception {
		// The column value being changed takes precedence; when it is null, the mode is read from
		// the full row.
		Integer mode = (Integer)handlerInfo.getColumnValue();
		if(mode == null) {
			Row row = handlerInfo.getRow();
			AccountsDataObject.IAMUserMobile um = new AccountsDataObject.IAMUserMobile(row);
			mode = um.getMode();
		}
		
		// Only the TFA_NUMBER mode needs the ENABLE_TFA_SMS permission; other modes pass
		// unchecked.
		if(mode.intValue() == AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue()) {
			if(!HandlerUtil.isUserAllowedToConfigureAuthMode(handlerInfo, AccountsConstants.TFAPrefOption.ENABLE_TFA_SMS)) {
				throw new IAMException(IAMException.IAMErrorCode.A103);
			}
		}
		return handlerInfo.getRow();
	}
	
	/**
	 * Update reuses the SMS mode check and ignores the returned row.
	 */
	public static void isUserAllowedToUpdateAuthMode(HandlerInfo handlerInfo) throws Exception {
		isUserAllowedToConfigureSMSAuthMode(handlerInfo);
	}
	
	/**
	 * restricts mobile number mapping to the configured maximum number of accounts per mobile.
	 * exclusion : client portal
	 */
	public static void checkAddMobileCount(HandlerInfo handlerInfo) throws Exception {
		// Skipped when the number is added as a mobile screen name, and during user or DC
		// migration.
		if("true".equals(handlerInfo.getURI().getAttribute(AccountsInternalConst.Attributes.ADD_AS_MOBILESCREENNAME.getValue())) || HandlerUtil.isUserMigration(handlerInfo.getURI()) || HandlerUtil.isDCMigration(handlerInfo.getURI())) {
			return;
		}

		AccountsDataObject.IAMUserMobile um = new AccountsDataObject.IAMUserMobile(handlerInfo.getRow());
		Row userDataRow = handlerInfo.getDataObject().getRow(
				Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
		AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(userDataRow);
		
		// Only verified numbers count toward the limit, and never on a client server.
		if(um.getIsVerified() && !ClientPortalUtil.isClientServer()) {
			SystemResource.MobileCountURI mcuri = SystemResource.getMobileCountURI(UserPhone.formatToIAMMobile(SMSUtil.getISDCode(um.getCountryCode())+"",um.getMobile()));
			SystemResourceProto.MobileCount mc = mcuri.GET();
			int limit = IAMUtil.getInt((String) AccountsConfiguration.MOBILE_MAP_COUNT_LIMIT.getValue());
			// Rejects with U132 on the mobile column once the stored count reaches the limit. E.g.
			// with limit 5, count 5 fails, while count 4 passes and is written as 5.
			if(mc != null && mc.getCount() >= limit){
				throw new IAMException(IAMException.IAMErrorCode.U132).addErrorColumn("mobile");
			}
			// Appends this zuid to any existing list; a number seen for the first time gets count
			// 1 with just this zuid.
			String zuids = ((mc != null ? mc.getZuids() + "," : "") + userRow.getZuid());
			mcuri.POSTONPUT(SystemResourceProto.MobileCount.newBuilder().setCount(mc != null ? mc.getCount() + 1 : 1).setZuids(zuids).build());
		}		
	}
}

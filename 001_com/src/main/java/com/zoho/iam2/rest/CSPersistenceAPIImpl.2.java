package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.UserAuditTaskRunnableUpdater;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.AuditResource;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.AccountsService;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.data.DBUtil;
import com.zoho.photo.servlet.SavePhoto;
import com.zoho.resource.Criteria;
import com.zoho.resource.internal.ResultTableHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CSPersistenceAPIImpl {

    private static final Logger LOGGER = Logger.getLogger(CSPersistenceAPIImpl.class.getName());

    /**
     * This method is used to add new API audit details
     * @param zaid - zaid
     * @param zuidStr - zuid
     * @param loginName - login name
     * @param currentTimeMillis - accessed time
     * @param operation - operation
     * @param ipAddress - ip address
     * @param referrer - referrer
     * @param serviceid - service id
     * @param userAgent - user agent
     * @param ticket - token
     * 
     * @return true. when API access audit added successfully
     *         false. when API access audit details not added
     * 
     * @throws Exception if any exception occurs
     */
    public static boolean addApiAccessAudit(String zaid, String zuidStr, String loginName, long currentTimeMillis, AccountsConstants.AuditOperation operation, String ipAddress, String referrer, int serviceid, String userAgent, String ticket) throws Exception {
        // Values longer than 250 characters are cut to their first 249. A 250-character value is
        // kept whole, and a 300-character one becomes 249.
        userAgent = userAgent != null && userAgent.length() > 250 ? userAgent.substring(0, 249) : userAgent;
        referrer = referrer != null && referrer.length() > 250 ? referrer.substring(0, 249) : referrer;
        // The audit is skipped if either the user id or the account id is on the disabled list, so
        // both are checked.
        if (!UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(zuidStr) && !UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(zaid)) {
            // A null zaid posts nothing and falls through to the final return false.
            if (zaid != null) {
                // Skips ISC_VALIDATE calls when that exclusion flag is on, or any call from a
                // service listed in the exclusion config. Either case returns false, unlike
                // addUserAccessAudit, which reports its configured skips as true.
                if ((AccountsConfiguration.AUDIT_API_EXCLUDE_VALIDATE_MYSQL.toBooleanValue() && operation == AccountsConstants.AuditOperation.ISC_VALIDATE) || AccountsConfiguration.API_AUDIT_EXCLUDE_SERVICES.checkCommaSpearatedList(Integer.toString(serviceid), false)) {
                    LOGGER.log(Level.FINE, "Skipping API audit of {0}", new Object[]{ProtoUtil.getServiceName(serviceid)});
                    return false;
                }
                AuditResourceProto.APIAuditTemplate aa = AuditResourceProto.APIAuditTemplate.newBuilder().setZaid(zaid).setZuid(zuidStr).setAppId(serviceid).setIpAddress(ipAddress).setReferrer(referrer).setOperationId(operation.operationId()).setUserAgent(userAgent).setTokenDigest(ticket).setScreenName(loginName).setCreatedTime(currentTimeMillis).build();
                RestProtoUtil.POST(AuditResource.getAPIAuditTemplateURI(), aa);
                return true;
            }
        } else {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE, "AUDIT_INFOOOOO - IAMAPIACCESSAUDIT DISABLED. ZAID : {0} ZUID : {1}", new Object[]{zaid, zuidStr});
            }
            return false;
        }
        return false ;
    }
    
    /**
     * This method is used to add new user access audit details
     * @param zaid - zaid
     * @param zuidStr - zuid
     * @param loginName - login name
     * @param currentTimeMillis - accessed time
     * @param operation - operation
     * @param ipAddress - ip address
     * @param referrer - referrer
     * @param serviceid - service id
     * @param userAgent - user agent
     * @param ticket - token
     * 
     * @return true. when user access audit added successfully or skipped by configuration
     *         false. when user access audit details not added
     * 
     * @throws Exception if any exception occurs
     */
    public static boolean addUserAccessAudit(String zaid, String zuidStr, String loginName, long currentTimeMillis, AccountsConstants.AuditOperation operation, String ipAddress, String referrer, int serviceid, String userAgent, String ticket) throws Exception
    {
        // Localhost VALIDATE calls and the two configured VALIDATE exclusions below return true
        // without posting, so callers cannot tell a skip from a write.
        if(operation == AccountsConstants.AuditOperation.VALIDATE && "localhost".equals(ipAddress)){
            return true;
        }
        if(AccountsConfiguration.AUDIT_ACCOUNT_EXCLUDE_VALIDATE_MYSQL.toBooleanValue() && operation == AccountsConstants.AuditOperation.VALIDATE){
            return true;
        }
        if(AccountsConfiguration.MYSQL_AUDIT_REDUCELOAD.toBooleanValue() && operation == AccountsConstants.AuditOperation.VALIDATE && AccountsConfiguration.MYSQL_AUDIT_REDUCELOAD_APPS.checkCommaSpearatedList(Integer.toString(serviceid), false)){
            return true;
        }
        
        // Both the user agent and the referrer go through the same helper with the 249 limit, in
        // place of the inline cut used in addApiAccessAudit.
        userAgent = com.zoho.accounts.internal.util.Util.getUserAgent(userAgent, 249);
        referrer = com.zoho.accounts.internal.util.Util.getUserAgent(referrer, 249);
        // A disabled user or account returns false, and a null zaid also ends at false.
        if (!UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(zuidStr) && !UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(zaid)) {
            if (zaid != null) {
                AuditResourceProto.AccountAuditTemplate.Builder aaB = AuditResourceProto.AccountAuditTemplate.newBuilder().setZaid(zaid).setZuid(zuidStr).setAppId(serviceid).setIpAddress(ipAddress).setReferrer(referrer).setOperationId(operation.operationId()).setUserAgent(userAgent).setTokenDigest(ticket).setCreatedTime(currentTimeMillis);
                RestProtoUtil.POST(AuditResource.getAccountAuditTemplateURI(), aaB.build());
                return true;
            }
        } else {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE, "AUDIT_INFOOOOO - IAMUSERACCESSAUDIT DISABLED. ZAID : {0} ZUID : {1}", new Object[]{zaid, zuidStr});
            }
            return false;
        }
        return false ;
    }

    /**
     * Runs only when this key is "true", in any letter case, and it defaults to "false". Audit
     * failures are logged and never reach the caller.
     */
    public static void addMailClientPasswordVerifyAudit(String zaid, String zuid, String emailID, long auditedTime, String ipAddress, String serviceName, String userAgent, int type) {
        if (("true").equalsIgnoreCase(AccountsConfiguration.getConfiguration("enable.mail.client.server.success.audit", "false"))) {
            try {
                AuditProxy.getAuditAPI().doMailClientSuccessAudit(zaid, zuid, emailID, auditedTime, ipAddress, serviceName, userAgent, type);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while auditing mail client audit success", e);
            }
        }
    }

    /**
     * Unlike the success audit, this is not gated by configuration. Exceptions are logged, not
     * thrown.
     */
    public static void addMailClientPasswordFailedAudit(String zaid, String zuid, String emailID, long auditedTime, String ipAddress, String serviceName, String userAgent, int requestType, int errorCode, long validityTime, int type) {
        try {
            AuditProxy.getAuditAPI().doMailClientFailedAudit(zaid, zuid, emailID, auditedTime, ipAddress, serviceName, userAgent, requestType, errorCode, validityTime, type);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while auditing mail client failure success", e);
        }
    }

    /**
     * To push user updation audit
     *
     * @return true if the audit was pushed
     */
    public static boolean addUserUpdateAudit(String zaid, long zuid, String url, int status) {
        // Never throws: any exception is logged and reported as false.
        try {
            String zuidStr = String.valueOf(zuid);
            if (UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(zuidStr) || UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(zaid)) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE, "AUDIT_INFOOOOO - IAMUSERUPDATEAUDIT DISABLED. ZAID : {0} ZUID : {1}", new Object[]{zaid, zuidStr});
                }
                return false;
            }
             // zaid is tested for null only after the disabled-list check, which therefore also
             // receives a null zaid.
             if (zaid == null) {
                return false;
             }
            // The timestamp is taken here at push time, not passed in by the caller.
            AuditProxy.getAuditAPI().doUserUpdateAudit(zaid, zuid + "", url, status, System.currentTimeMillis(), com.zoho.accounts.internal.util.Util.isClientPortalUser(zaid));
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in pushing audit", e);
        }
        return false;
    }

    public static List<Map> getAccessAudit(long zuid, int start, int limit) throws Exception {
        return getAccessAudit(zuid, null, start, limit);
    }

    public static List<Map> getAccessAudit(long zuid, String operation, int start, int limit) throws Exception {
        return ProtoUtil.getLoginHistory(zuid, operation, start, limit);
    }

    /**
     * Returns null when no user matches the email or the email is not that user's primary one.
     * Otherwise it returns a one-element list holding only the zuid.
     */
    public static List<Map> getNewsLetter(String emailId) throws Exception {
        AgentResourceProto.ZAID.ZUID zuidObj = RestProtoUtil.getActualZUIDFromUserName(emailId);
        if (zuidObj == null) {
            return null;
        }
        String zuid = zuidObj.getZuid();
        Accounts.UserEmailURI euuri = Accounts.getUserEmailURI(zuidObj.getZaid(), zuid, emailId).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USEREMAIL.IS_PRIMARY, 1)).build();
        AccountsProto.Account.User.UserEmail ue = (AccountsProto.Account.User.UserEmail) RestProtoUtil.GET(euuri);
        if (ue != null) {
            List<Map> list = new ArrayList(1);
            Map map = new HashMap(1);
            map.put("zuid", zuid);
            list.add(map);
            return list;
        }
        return null;
    }

    /**
     * A null argument does nothing. Any other object is turned into its string form and subscribed
     * with value 1.
     */
    public static void addNewsLetter(Object ZUID) throws Exception {
        if(ZUID!=null)
        {
        String zuid= String.valueOf(ZUID);
        Accounts.PreferenceURI upuri = Accounts.getPreferenceURI(RestProtoUtil.getZAIDFromZUID(zuid), zuid);
        AccountsProto.Account.User.Preference.Builder pbuilder =AccountsProto.Account.User.Preference.newBuilder().setNewsLetterSubscription(1);
        RestProtoUtil.POSTonPUT(upuri, pbuilder.build());
        }
    }

    /**
     * Unsubscribes by writing 0. An unknown email does nothing.
     */
    public static void updateNewsLetter(String emailId) throws Exception {
        AgentResourceProto.ZAID.ZUID zuidObj = RestProtoUtil.getActualZUIDFromUserName(emailId);
        if (zuidObj != null) {
            int newsletter = 0;
            Accounts.PreferenceURI upuri = Accounts.getPreferenceURI(zuidObj.getZaid(), zuidObj.getZuid());
            AccountsProto.Account.User.Preference.Builder pbuilder = AccountsProto.Account.User.Preference.newBuilder();
            pbuilder.setNewsLetterSubscription(newsletter);
            RestProtoUtil.POSTonPUT(upuri, pbuilder.build());
        }
    }

    /**
     * Returns null, not an empty list, when there are no partners.
     */
    public static List<Map> getAllPartners() throws Exception {
        SystemResourceProto.Partner[] partners = SystemResource.getPartnerURI().GETS();
        if (partners != null && partners.length > 0) {
            ArrayList<Map> list = new ArrayList(partners.length);
            for (SystemResourceProto.Partner p : partners) {
                Map map = new HashMap(3);
                map.put("PARTNER_NAME", p.getPartnerName());
                map.put("PARTNER_DOMAIN", p.getPartnerDomain());
                map.put("PARTNER_EMAILID", p.getPartnerEmailid());
                list.add(map);
            }
            return list;
        }
        return null;
    }

    /**
     * Unlike getAllPartners, each entry also carries PARTNER_STATUS, and an empty result gives an
     * empty list.
     */
    public static List<Map> getPartner(String partner_domain) throws Exception {
        SystemResourceProto.Partner[] partners = SystemResource.getPartnerURI(partner_domain).GETS();
        ArrayList<Map> list = new ArrayList(partners.length);
        for (SystemResourceProto.Partner p : partners) {
            Map map = new HashMap(4);
            map.put("PARTNER_NAME", p.getPartnerName());
            map.put("PARTNER_DOMAIN", p.getPartnerDomain());
            map.put("PARTNER_EMAILID", p.getPartnerEmailid());
            map.put("PARTNER_STATUS", p.getPartnerStatus());
            list.add(map);
        }
        return list;
    }

    /**
     * Merges subscribers from the live and closed-account spaces, keyed by ZUID. Live rows are
     * read first, and closed rows are added only for ZUIDs not already present, so the live row
     * wins on duplicates. The result order follows the HashMap and is not defined. If the
     * statement is missing, the method returns null.
     */
    public static List<Map> getAllNewsLetter() throws Exception {
        String stmt = CSUtil.getStatement("select.newsletter.subscribed.users");
        if (stmt != null) {
            Map<String,Map> list = new HashMap();
            ResultTableHandler rth = DBUtil.getResultTable(AccountsService.Space.IAMDB.getValue(), stmt, false, new Object[]{0, true, true});
            for (Object[] objects : rth.rows) {
                Map map = rth.convertToMap(objects);
                list.put((String)map.get("ZUID"),map);
            }
            ResultTableHandler rth1 = DBUtil.getResultTable(AccountsService.Space.CLOSEDACCOUNT.getValue(), stmt, false, new Object[]{0, true, true});
            for (Object[] objects : rth1.rows) {
                Map map = rth1.convertToMap(objects);
                String zuid = (String) map.get("ZUID");
                if(!list.containsKey(zuid)) {
                    list.put(zuid,map);
                }
            }
            return new ArrayList<Map>(list.values());
        }
        return null;
    }
    
        /**
         * -1 means no usable cached count. A cache miss, a cache with caching disabled, or an
         * invalid cached string all lead to a COUNT call, whose result is then cached. Any
         * exception yields 0, not -1.
         */
        public static long getUserTicketCount(String zaid, String zuid) throws IAMException
        {
            try {
                long count = -1;
                MemCacheKey ticketCountKey = null;
                if (BeanProxy.isCacheEnabled()) {
                    // The key is assigned inside the call so the later cache write can reuse it.
                    String countStr = MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL, ticketCountKey = MemCacheConstants.getUserSessionsCountKey(zuid));
                    if (IAMUtil.isValid(countStr)) {
                        count = IAMUtil.getLong(countStr);
                    }
                }
                if (count < 0) {
                    count = RestProtoUtil.COUNT(Accounts.getUserAllDomainsTokenURI(zaid, zuid));
                    if (BeanProxy.isCacheEnabled()) {
                        MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, ticketCountKey, String.valueOf(count));
                    }
                }
                return count;
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Exception occurred while get user ticket count " + zuid, ex);
                return 0;
            }
        }

        public static String getTicketCountKey(long zuid) {
            // For example, zuid 12345 gives "12345_tcnt".
            return zuid + "_tcnt";
        }
   
	/**	  
     * Assigns the given service system roles to the existing users of the given email ids.
     *
     * @param emailId[]
     *            email_ids
     * @param servicename
     *            servicename
     * @param roles
     *            role list
     * @param expiryTime
     *            expirytime, applied only when greater than zero
     * @return true if the users were assigned to the service roles
     * @throws IAMException
     */
    
    public static boolean createServiceAccount(String emailId[], String servicename, String roles[], long expiryTime) throws IAMException {
           // Each email is processed in order. An unknown email (U102), a missing app (S101) or a
           // missing role stops the loop with an exception, and role assignments already made for
           // earlier emails or roles stay in place.
           for(String emails : emailId){
			   UserEmail email = Util.USERAPI.getEmail(emails);
			   if (email == null) {
				   throw new IAMException(IAMException.IAMErrorCode.U102);
			   }
			   long zuid = email.getZUID();
                           AppResourceProto.App app = (AppResourceProto.App) RestProtoUtil.GET(AppResource.getAppURI(servicename));
                           if(app == null){
				   throw new IAMException(IAMException.IAMErrorCode.S101);
                           }
                           // With null roles nothing is assigned, yet the method still returns
                           // true.
                           if(roles!=null){
                             for(String role : roles){
                                   if(RestProtoUtil.GET(AppResource.getAppSystemRoleURI(servicename, role))==null){
                                       throw new IAMException("Exception : Add Role in Service");
                                   }
                                   AppResourceProto.App.AppSystemRole.UserSystemRoles.Builder usb = AppResourceProto.App.AppSystemRole.UserSystemRoles.newBuilder().setZuid(String.valueOf(zuid));
                                   // An expiry of zero or less leaves the expiry field unset.
                                   if(expiryTime>0){
                                       usb.setExpiryTime(expiryTime);
                                   }
                                   RestProtoUtil.POSTonPUT(AppResource.getUserSystemRolesURI(servicename, role, Long.valueOf(zuid)), usb.build());
                             }
                             // Cleared after each email's roles are written, so later reads see
                             // the new assignments.
                             ProtoUtil.clearRolesCache();
                           }
	   }
           return true;
    }
    
    /**
     * Reset the password for a user.
     * 
     * @param ZUID
     *            The primary key of the user whose password needs to be reset
     * @param newPassword
     *            The new password to be set for the user
     */
    public static boolean resetPassword(long ZUID, String newPassword) throws IAMException {
        return resetPassword(ZUID, newPassword, null);
    }

     public static boolean resetPassword(long ZUID, String newPassword, String hashAlgorithm) throws IAMException  {
         return resetPassword(ZUID, newPassword, hashAlgorithm, false);

     }

    /**
     * Reset the password for a user and closes the user's other sessions.
     *
     * @param ZUID
     *            The primary key of the user whose password needs to be reset
     * @param newPassword The new password to be set for the user
     * @param hashAlgorithm The password hashing algorithm to be used.
     * @param isOTP Whether the password is a one-time password.
     * @return true
     * @throws IAMException Exceptions
     */
    
    public static boolean resetPassword(long ZUID, String newPassword, String hashAlgorithm, boolean isOTP) throws IAMException
    {
        // The password is written first. Identity-provider and session changes afterwards are best
        // effort: their failures are logged and the new password still stands.
        User user= Util.USERAPI.getUser(ZUID);
         if (user == null) {
				throw new IAMException(IAMException.IAMErrorCode.U101);
			}
         // A null, empty or whitespace-only algorithm means the password is sent as given, with no
         // hash-function attribute.
         boolean isHashedPassword = (hashAlgorithm != null && !hashAlgorithm.trim().equals(""));
         AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder().setPassword(newPassword).setIsOneTimePassword(isOTP).build();
         Accounts.PasswordURI passwordURI = Accounts.getPasswordURI(RestProtoUtil.getZAID(user), ZUID);
         if(isHashedPassword){
             passwordURI.addAttribute("password-hash-function",hashAlgorithm);
         }
         RestProtoUtil.POSTonPUT(passwordURI, p);
         try {
             // Any non-zero identity provider is reset to 0 after the password is set.
             if (user.getIDP() != 0) {
                 Util.USERAPI.changeIdentityProvider(ZUID, 0);
             }
             // If the caller is resetting their own password, the current ticket survives and
             // every other session closes. For another user, all of that user's sessions close.
             // With no current user, no sessions are closed.
             User currentUser = IAMUtil.getCurrentUser();
             if(currentUser != null) {
                 if (currentUser.getZUID() == ZUID) {
                     Util.USERAPI.closeOtherSessions(ZUID, IAMUtil.getCurrentTicket());
                 } else {
                     Util.USERAPI.closeAllSessions(ZUID);
                 }
             }
         }catch (Exception e){
             LOGGER.log(Level.WARNING, "Exception occurred while close old sessions for the ZUID " + ZUID , e);
         }
        return true;
     }

	/**
	 * Get the list of services which is shown to the user
	 * 
	 * @return List<Service>
	 * @throws IAMException
	 */
	public static ArrayList<Service> getAllServicesByListingOrder() throws IAMException {
            return Util.SERVICEAPI.getAllServicesByOrder();
	}
        
        /**
    * uploads the user's specified profile photo.
    * @param info The PhotoRequestInfo instance
    * @param pngarr The byte[] of the PNG Image 
    * @return {@code true}
    * @throws com.adventnet.iam.IAMException thrown if error occurs.
    */
   public static boolean uploadProfilePhoto(PhotoUtil.PhotoRequestInfo info, byte[] pngarr, int photoViewPermission, boolean isCurrentPhoto) throws IAMException
    {
        PhotoUtil.Type ptype = info.getType();
        // -1 means no permission was given; each photo type gets its own default
        if (photoViewPermission == -1 && (ptype == PhotoUtil.Type.GROUP || ptype == PhotoUtil.Type.ACCOUNT || ptype == PhotoUtil.Type.APPACCOUNT || ptype == PhotoUtil.Type.SERVICEORG)) {
            photoViewPermission = 4;
        }
        else if (ptype == PhotoUtil.Type.SAMLORG) {
            photoViewPermission = 1;
        } 
        else if (ptype == PhotoUtil.Type.USER) {
            // For a USER, -1 becomes 1 only for an org user whose account allows that permission.
            // Otherwise the value, including -1, is passed on unchanged.
            User user = Util.USERAPI.getUserFromZUID(info.getZid());
            if (user != null && user.isOrgUser() && Util.isPhotoViewPermissionAllowed(IAMUtil.getLong(user.getZaid()), ProtoConverterUtil.convertViewPermission(photoViewPermission, true))) {
                photoViewPermission = photoViewPermission != -1 ? photoViewPermission  : 1;
            }
        } 
        else if (photoViewPermission == -1) {
            photoViewPermission = 0;
        }

        // Enum.valueOf throws IllegalArgumentException if the converted name is not a Permission
        // constant.
        PhotoUtil.Permission per = PhotoUtil.Permission.valueOf(ProtoConverterUtil.convertViewPermission(photoViewPermission, true));//No I18N
        return uploadProfilePhoto(info, pngarr, per, isCurrentPhoto);
    }

    /**
     * uploads the user's specified profile photo.
     *
     * @param info The PhotoRequestInfo instance
     * @param pngarr The byte[] of the PNG Image
     * @param per The permission value against PUBLIC, PRIVATE etc.. in the Permission Enum
     * @return {@code true}
     * @throws com.adventnet.iam.IAMException thrown if error occurs.
     */
    public static boolean uploadProfilePhoto(PhotoUtil.PhotoRequestInfo info, byte[] pngarr, PhotoUtil.Permission per,boolean iscurrentPhoto) throws IAMException
        {
        // The photo is saved before any cache is cleared, and the caches are touched only for the
        // favicon size.
        SavePhoto.upload(info, per, pngarr,iscurrentPhoto);
        if(BeanProxy.isCacheEnabled()) {
            if(info.getSize() != PhotoUtil.Size.FAVICON ){
                return true;
            }
            if(info.getType() == PhotoUtil.Type.SERVICEORG) {
                MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgFavIconKey(info.getOrgType(), IAMUtil.getLong(info.getZid())));
            } 
            // An app-account favicon clears both its own key and the service-org favicon key for
            // the same zid.
            if(info.getType() == PhotoUtil.Type.APPACCOUNT){
                List<MemCacheKey> keys = new ArrayList<>(2);
                keys.add(MemCacheConstants.getAppAccountFavIconKey(IAMUtil.getLong(info.getZid())));
                keys.add(MemCacheConstants.getServiceOrgFavIconKey(info.getOrgType(), IAMUtil.getLong(info.getZid())));
                MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, keys);
            } 
            // The last-modified favicon entry is cleared for every favicon upload, whatever the
            // type.
            MemCacheInternalUtil.clear(MemCacheConstants.PHOTO, MemCacheConstants.getFavKeyForLastModifiedTime(info.getZid()));
        }
        return true;
    }

    public static void deleteTempPhotos(PhotoUtil.PhotoRequestInfo info){

        String zid = info.getZid();
            // With the cache on, only the cached temp photos are removed and the file store is
            // left alone.
            if (BeanProxy.isCacheEnabled()) {
                    deletedTempPhotosFromCache(zid);
            } else {
                        try {
                            PhotoUtil.Type type = info.getType();
                            // Both existence checks run first. Then at most one file is deleted,
                            // TEMPNORMAL taking priority over TEMP.
                            boolean isTempNormalExist = AccountsSetup.getInstance().isDFileExist(PhotoUtil.Size.TEMPNORMAL.getFileName(type, zid));
                            boolean isTempExist = AccountsSetup.getInstance().isDFileExist(PhotoUtil.Size.TEMP.getFileName(type, zid));
                            if (isTempNormalExist) {
                                AccountsSetup.getInstance().deleteDFile(PhotoUtil.Size.TEMPNORMAL.getFileName(type, zid));
                            } else if (isTempExist) {
                                 AccountsSetup.getInstance().deleteDFile(PhotoUtil.Size.TEMP.getFileName(type, zid));
                            }
                        } catch (Exception e) {
                            // A missing temp photo is expected, so failures are logged only at
                            // FINE.
                            LOGGER.log(Level.FINE, "Temp photo not available",e);//No I18N
                        }
            }

        }
}

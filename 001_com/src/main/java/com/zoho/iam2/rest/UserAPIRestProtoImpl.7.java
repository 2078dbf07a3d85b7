package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ISCTicket;
import com.adventnet.iam.LoginRecord;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.VO;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.adventnet.zoho.SendMail;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONException;

public class UserAPIRestProtoImpl extends Cacheable implements UserInternalAPI{

    private static final Logger LOGGER = Logger.getLogger(UserAPIRestProtoImpl.class.getName());


    /**
     * Overwrites the oldest stored password with passInfo instead of adding a row, so the history
     * never grows past the policy size. Returns true whenever the policy keeps at least one
     * password, even if nothing was written.
     */
    @Override
    public boolean addPasswordHistory(long ZUID, String passInfo) throws IAMException {
        User user = Util.USERAPI.getUser(ZUID);
        // Only users with a ZOID other than -1 are handled; everyone else gets false.
        if (user != null && user.getZOID() !=-1) {
            PasswordPolicy policy = getPasswordPolicy(user.getZUID()+"");
            if(policy !=null && policy.getNumberOfPasswordsToRember()> 0){
                Properties props = getPasswordHistory(ZUID, policy.getNumberOfPasswordsToRember());
                long currentTime = System.currentTimeMillis();
                long lowestTime = currentTime;
                if(props!=null){
                    Enumeration e = props.keys();
                    while(e.hasMoreElements()){
                        // History keys are timestamps in milliseconds; the smallest one marks the
                        // entry to replace.
                        long key = VO.getLong(e.nextElement());
                        if(key < lowestTime){
                            lowestTime = key;
                        }                       
                    }
                }
                // With no history, or no key older than now, lowestTime is still currentTime and
                // nothing is written.
                if(lowestTime != currentTime){
                    // passInfo must be "password|salt"; without a '|' the index 1 lookup throws
                    // ArrayIndexOutOfBoundsException.
                    AccountsProto.Account.User.PasswordHistory ph = AccountsProto.Account.User.PasswordHistory.newBuilder()
                    .setPassword(passInfo.split("\\|")[0])
                    .setSalt(passInfo.split("\\|")[1])
                    .build();
                    RestProtoUtil.PUT(Accounts.getPasswordHistoryURI(user.getZaid(),ZUID,lowestTime), ph);
                }
                return true;
            }else{
                return false;
            }
        }
        return false;
    }
    @Override
    public List<User> getUsers(Long[] zuids) throws IAMException {
        if(zuids == null || zuids.length < 1) { return null; }
        if(zuids.length > 1000) {
            String message = "@@@@@@---Threshold Limit Stats: "+ InvokerUtil.getRequestServiceName() +" Service threshold limit - "+ zuids.length +"in getUsersByZuid method ---@@@@@";
            LOGGER.log(Level.INFO, message);
        }
        // Above this threshold the call fails with U122. Above 1000 it is only logged.
        if (zuids.length > Util.getUsersThreshold()) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }

        // Keeps the first occurrence of each id in input order. contains() is linear, which stays
        // bounded by the threshold.
        List<String> uniqueZuids = new ArrayList<String>(zuids.length);
        for (Long zuid : zuids) {
            String zuidStr = ( zuid != null && zuid != -1) ? String.valueOf(zuid) : "";
            if(Util.isValid(zuidStr) && !uniqueZuids.contains(zuidStr)) {
                uniqueZuids.add(zuidStr);
            }
        }

        return Util.USERAPI.getUsersInternal(uniqueZuids);
    }

    @Override
    public List<LoginRecord> getLoginHistory(long zuid,int month,int start,int limit) throws IAMException {
        return Util.auditAPI.getUserLoginHistory(zuid,month,start,limit);
    }

    @Override
    public boolean sendResetPasswordEmail(String fromAddress, String toAddress, String subject, String message, String language, String ipAddress) throws IAMException {
        return sendResetPasswordEmail( fromAddress,  toAddress,  subject,  message,  language,  ipAddress,  Util.getIAMURL() );
    }

    @Override
    public boolean sendResetPasswordEmail( String fromAddress,String toAddress,String subject,String message,String language,String ipAddress,String serviceURL) throws IAMException {
        // Checks run in this order: IP, target email format, user exists, caller role, user
        // active.
        if(!IAMUtil.isIP(ipAddress)) {
            throw new IAMException(IAMException.IAMErrorCode.IP101);
        }

        if (!IAMUtil.isValidEmailId(toAddress)) {
            throw new IAMException(IAMException.IAMErrorCode.U104);
        }

        User tUser = Util.USERAPI.getUser(toAddress);
        if (tUser == null) {
            throw new IAMException(IAMException.IAMErrorCode.U102);
        }

        if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(tUser, true, true)) {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }

        if (!tUser.isActive()) {
            throw new IAMException(IAMException.IAMErrorCode.U120);
        }
        // An invalid sender falls back to the admin address, not an error.
        fromAddress = IAMUtil.isValidEmailId(fromAddress) ? fromAddress : Util.getAdminEmailId();
        try {
            language = IAMUtil.isValid(language) ? language : tUser.getLanguage();
            language = Util.getSupportedLanguageCode(language);

            String url = Util.getResetPassordLink(tUser, Util.getPasswordDigestExpiryHours(), serviceURL, toAddress);
            // message must not be null. Any failure inside this try, including an IAMException, is
            // rethrown as Z101.
            message = message.replace("$FULL_NAME", tUser.getFullName()).replace("$URL", url).replace("$LOGIN_NAME", tUser.getLoginName()).replace("$IP", ipAddress);
            SendMail.DO(fromAddress, toAddress, subject, message, language);
            LOGGER.log(Level.FINE, "Reset password mail sent to {0}", toAddress);
            return true;
        } catch (ResourceException re) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, re);
        } catch (JSONException je) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, je);
        } catch(Exception e){
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
    }
    @Override
    public List<UserEmail> getPrimaryEmails(Long[] ZUIDs) throws IAMException{
        List<User> users = Util.USERAPI.getUsers(ZUIDs);
        if(users!=null) {
            List<UserEmail> userList = new ArrayList<UserEmail>(users.size());
            for(User user : users) {
                if(user.getEmails() != null) {
                    for(UserEmail userEmail : user.getEmails()) {
                        if(userEmail.isPrimary()) {
                            userList.add(userEmail);
                            break;
                        }
                    }
                }

            }
            return userList.isEmpty()?null:userList;
        }
        return null;
    }

    @Override
    public List<String> getOpenIDEmailList(long ZUID, int idp) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
        if(zaid == null) {
            return null;
        }
        AccountsProto.Account.User.OpenId[] ops = (AccountsProto.Account.User.OpenId[]) RestProtoUtil.GETS(Accounts.getOpenIdURI(zaid, ZUID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.OPENID.IDP,idp)).build());
        if(ops == null) {
            return null;
        }
        List<String> openIDEmailIds = new ArrayList<String>();
        for(AccountsProto.Account.User.OpenId o : ops) {
            openIDEmailIds.add(o.getEmailId());
        }
        return openIDEmailIds;
    }

    @Override
    public String getOpenIDEmail(long ZUID, int idp) throws IAMException {
        List<String> openIDEmailIds = Util.USERAPI.getOpenIDEmailList(ZUID, idp);
        if(openIDEmailIds != null && openIDEmailIds.size() > 0) {
            return openIDEmailIds.get(0);
        }
        return null;
    }

    /**
     * Returns true or throws. Org users need a current user, the org policy for a primary or
     * secondary email, and a role check. Non-org users may only act on themselves when role
     * validation is on.
     */
    private boolean checkEmailPolicy(User user, boolean primary) throws IAMException {
        if(user == null) {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }

        if(user.isClosed()) {
            throw new IAMException(IAMException.IAMErrorCode.U127);
        }

        User currentUser = IAMUtil.getCurrentUser();

        if(user.isOrgUser()) {
            if(currentUser == null ) {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }

            if(primary) {
                if(!IAMUtil.checkOrgPolicy(currentUser, OrgPolicy.Policy.CHANGE_PRIMARY_EMAIL.getName())) {
                    throw new IAMException(IAMException.IAMErrorCode.U114);
                }
            } else {
                if(!IAMUtil.checkOrgPolicy(currentUser, OrgPolicy.Policy.ADD_SECONDARY_EMAIL.getName())) {
                    throw new IAMException(IAMException.IAMErrorCode.U115);
                }
            }

            if(CSPersistenceAPIImpl.isNeededAPIAccessUserRoleValidation() && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true)) {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
        }
        else if(CSPersistenceAPIImpl.isNeededAPIAccessUserRoleValidation() && (currentUser == null || currentUser.getZUID() != user.getZUID())) {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }

        // For unconfirmed users, only a primary email is let through, and only while the block
        // flag is off, with a warning logged. A secondary email is always rejected.
        if(!user.isConfirmed()) {
            if(primary && (!AccountsConfiguration.BLOCK_ADD_EMAIL_FOR_UNCONFIRMED_USER.toBooleanValue())) {
                LOGGER.log(Level.WARNING, "Primary email addition for unconfirmed user : {0} trigerred by user : {1}", new Object[]{user.getZuid(), currentUser != null ? currentUser.getZuid() : null});
            }
            else {
                throw new IAMException(IAMException.IAMErrorCode.U121);
            }
        }

        return true;
    }

    @Override
    public List<Long> getUserGroupIds(long ZUID) throws IAMException {
        return getUserGroupIds(String.valueOf(ZUID));
    }

    /**
     * Org groups come first, then personal groups. An id present in both lists is not merged. If
     * org groups are null, the personal list is returned as it is, possibly null.
     */
    public List<Long> getUserGroupIds(String ZUID) throws IAMException {
        long zuid = IAMUtil.getLong(ZUID);
        /*Organization Groups*/
        List<Long> groupList = Util.USERAPI.getOrgGroupIds(zuid);
        /*Personal Groups*/
        List<Long> personalGroupList = Util.USERAPI.getPersonalGroupIds(zuid);
        if (groupList == null) {
            return personalGroupList;
        }
        if(personalGroupList != null) {
            groupList.addAll(personalGroupList);
        }
        return groupList;
    }

    @Override
    public List<Long> getOrgGroupIds(long ZUID) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
        if(zaid != null) {
            Accounts.GroupURI uri = Accounts.getGroupURI(zaid);
            // Matches groups where the user is a member and the type is IAM or DEPARTMENT.
            uri.setQueryString(uri.getQueryString().setCriteria(
                    new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, ZUID)
                    .and(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, AccountsConstants.GroupType.IAM.getType())
                            .or(Accounts.RESOURCE.GROUP.GROUP_TYPE, AccountsConstants.GroupType.DEPARTMENT.getType()))));
            return getZGIDs(uri);
        }
        return null;
    }

    @Override
    public List<Long> getPersonalGroupIds(long ZUID) throws IAMException {
        Accounts.GroupURI uri = Accounts.getGroupURI(AccountsConstants.PERSONAL_GROUP_SPACE);
        // Personal groups are matched on IAM type only.
        Criteria criteria = new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, ZUID)
                .and(Accounts.RESOURCE.GROUP.GROUP_TYPE, AccountsConstants.GroupType.IAM.getType());
        uri = uri.getQueryString().setCriteria(criteria).build();
        return getZGIDs(uri);
    }

    /**
     * Collects each matched group plus its parent groups. The Set drops duplicates and does not
     * keep order. Returns null, never an empty list.
     */
    private List<Long> getZGIDs(Accounts.GroupURI uri) throws IAMException {
        AccountsProto.Account.Group[] grps = (AccountsProto.Account.Group[]) RestProtoUtil.getAllMessages(uri.addSubResource(Accounts.RESOURCE.PARENTGROUP.table()));
        if(grps != null && grps.length > 0) {
            Set<Long> groupIDS = new HashSet<Long>();
            for(AccountsProto.Account.Group g : grps) {
                groupIDS.add(g.getZgid());
                if(g.getParentGroupCount() > 0) {
                    List<Long> parent_groups = Util.GROUPAPI.getAllParentGroupIDs(g.getZgid());
                    if(parent_groups != null && !parent_groups.isEmpty()) {
                        groupIDS.addAll(parent_groups);
                    }
                }
            }
            return groupIDS.isEmpty() ? null : new ArrayList<Long>(groupIDS);
        }
        return null;
    }

    /**
     * The internal flag is sent as 1 or 0. IAMExceptions propagate unchanged and other failures
     * become Z101. Returns null when no ticket matches.
     */
    @Override
    public List<ISCTicket> getAllISCTickets(long zuid, boolean internal) throws IAMException {
        try {
            AgentResourceProto.ZAID.ZUID.ISCTicket[] its = (AgentResourceProto.ZAID.ZUID.ISCTicket[]) RestProtoUtil.GETS(AgentResource.getISCTicketURI("_@DOUBLE_SLASH@", String.valueOf(zuid)).getQueryString()
                    .setOrderBy(AgentResource.RESOURCE.ISCTICKET.CREATED_TIME.column(), false)
                    .setCriteria(new Criteria(AgentResource.RESOURCE.ISCTICKET.INTERNAL, internal ? 1:0)).build());
            if(its != null && its.length > 0) {
                List<ISCTicket> isList = new ArrayList<ISCTicket>(its.length);
                for(AgentResourceProto.ZAID.ZUID.ISCTicket it : its) {
                    isList.add(ProtoToZliteUtil.toISCTicket(it));
                }
                return isList;
            }
        } catch(Exception ex) {
            if(ex instanceof IAMException){
                throw (IAMException) ex;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        } 
        return null;
    }

    /**
     * Suggestions with a domain are rejected with Z103.
     */
    public List<String> suggestUserName(String firstName, String lastName, boolean withDomain, int noOfSuggestions) throws IAMException {
        if(withDomain) {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
        return CSPersistenceAPIImpl.suggestUserName(firstName, lastName, noOfSuggestions);
    }

    public List<String> suggestUserName(String firstName, String lastName, int noOfSuggestions) throws IAMException {
        return CSPersistenceAPIImpl.suggestUserName(firstName, lastName, noOfSuggestions);
    }

    public List<String> suggestUserName(String emailAddress, boolean withDomain, int noOfSuggestions) throws IAMException {
        if(withDomain) {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
        return suggestUserName(emailAddress, noOfSuggestions);
    }

    public List<String> suggestUserName(String emailAddress, int noOfSuggestions) throws IAMException {
        if(!IAMUtil.isValidEmailId(emailAddress)) {
            throw new IAMException(IAMException.IAMErrorCode.U104);
        }

        int atIdx = emailAddress.indexOf('@');
        String value1 = emailAddress.substring(0, atIdx);
        String value2 = emailAddress.substring(atIdx+1, emailAddress.indexOf('.', atIdx));
        return CSPersistenceAPIImpl.suggestUserName(value1, value2, noOfSuggestions);
    }

    @Override
    public ISCTicket getISCTicket(String iscTicket, boolean internal) throws IAMException {
        if(iscTicket == null || iscTicket.length() == 0) {
            return null;
        }
        try {
            AgentResourceProto.ZAID.ZUID.ISCTicket it = (AgentResourceProto.ZAID.ZUID.ISCTicket) RestProtoUtil.GET(AgentResource.getISCTicketURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", iscTicket).getQueryString()
                    .setCriteria(new Criteria(AgentResource.RESOURCE.ISCTICKET.INTERNAL, internal ? 1:0)).build());
            return (it == null)? null: ProtoToZliteUtil.toISCTicket(it);
        } catch(Exception ex) {
            if(ex instanceof IAMException){
                throw (IAMException) ex;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

    @Override
    public List<UserAccount> getUsedAccounts(long zuid) throws IAMException {
        return getUsedAccounts(String.valueOf(zuid), false);
    }

    public List<UserAccount> getUsedAccounts(String zuid) throws IAMException {
        return getUsedAccounts(zuid, false);
    }


    /**
     * Returns null for an invalid zuid or no app rows. Apps whose service cannot be resolved are
     * skipped.
     */
    @Override
    public List<UserAccount> getUsedAccounts(String zuid, boolean isInternal) throws IAMException {
        try{
            if(!IAMUtil.isValidZid(zuid)){
                return null;
            }
            List<UserAccount> userAccounts = new ArrayList<>();
            SystemResource.UserAppURI userAppURI = SystemResource.getUserAppURI().getQueryString()
                    .setCriteria(new Criteria(SystemResource.RESOURCE.USERAPP.ZUID, zuid))
                    .build();
            SystemResourceProto.UserApp[] userApp = userAppURI.GETS();

            if(userApp == null){
                return null;
            }

            for(SystemResourceProto.UserApp app : userApp){
                Service service = Util.SERVICEAPI.getService(IAMUtil.getInt(app.getAppId()));
                if (service != null) {
                    HashMap<String, Object> map = new HashMap<>(5);
                    map.put("SERVICE_ID", service.getServiceId());
                    map.put("ZUID", zuid);
                    map.put("CREATED_TIME", app.getCreatedTime());
                    UserAccount account = null;
                    // isInternal chooses the getAccount lookup on this class over the USERAPI one.
                    if(isInternal) {
                        account = getAccount(zuid, service.getServiceId(), true);
                    } else {
                        account = Util.USERAPI.getAccount(IAMUtil.getLong(zuid), service.getServiceId());
                    }
                    // ACCOUNT_STATUS is 1 only when an account exists and is enabled, otherwise 0.
                    map.put("ACCOUNT_STATUS", ((account != null) && (account.isEnabled())) ? 1 : 0);
                    userAccounts.add(new UserAccount(map));
                }
            }
            return userAccounts;
        } catch(ResourceException e){
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
    }

    @Override
    public UserAccount getUsedAccount(long zuid, String serviceName) throws IAMException {
        if(zuid == -1) {
            return null;
        }
        Service service = Util.SERVICEAPI.getService(serviceName);
        if(service == null) {
            return null;
        }
        List<UserAccount> userAccounts = Util.USERAPI.getUsedAccounts(zuid);
        if(userAccounts != null) {
            for(UserAccount ua : userAccounts) {
                if(ua.getServiceId() == service.getServiceId()) {
                    return ua;
                }
            }
        }
        return null;
    }

    /**
     * Requires the current user's password before changing another user's TFA status;
     * changeUserTFAStatusByZUID skips this step.
     */
    public boolean changeUserTFAStatus(long changeUserZuid, String currentUserPassword, int tfaStatus) throws IAMException
    {
        if (changeUserZuid == -1) {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        if (!IAMUtil.isValid(currentUserPassword) || !Util.AUTHAPI.verifyCurrentUserPassword(currentUserPassword,null)) {
            throw new IAMException(IAMException.IAMErrorCode.U110);
        }
        return changeUserTFAStatusCommon(String.valueOf(changeUserZuid), tfaStatus);
    }

    public boolean changeUserTFAStatusByZUID(String changeUserZuid, int tfaStatus) throws IAMException
    {
        if (!IAMUtil.isValid(changeUserZuid)) {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        return changeUserTFAStatusCommon(changeUserZuid, tfaStatus);
    }

    /**
     * Maps the requested TFA status onto the codes the user's type allows, then stores it. For org
     * users with the TFA preference option on, 1 becomes 3 and 0 becomes 2; with it off, 3 becomes
     * 1 and 2 becomes 0. Other values pass through unchanged.
     */
    private boolean changeUserTFAStatusCommon(String changeUserZuid, int tfaStatus) throws IAMException{

        User user = Util.getValidatedUser(changeUserZuid);

        if(! CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user,true,true))
        {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }

        if(user.isOrgUser())
        {
            boolean isTFAEnableduser = Util.USERAPI.isTFAPrefOptionEnabled(user.getZUID());

            if (isTFAEnableduser) {
                if (tfaStatus == 1) {
                    tfaStatus = 3;
                } else if (tfaStatus == 0) {
                    tfaStatus = 2;
                }
            } else
            {
                if(tfaStatus == 3)
                {
                    tfaStatus = 1;
                }
                else if(tfaStatus == 2)
                {
                    tfaStatus = 0;
                }
            }
        }
        else
        {
            // non org users only have enabled (1) or disabled (0); 1 and 3 mean enabled
            tfaStatus = (tfaStatus != 1 && tfaStatus != 3) ? 0 : 1;
        }

        // The MFA mode check runs only when the final status is 1; a mapped 3 does not reach it.
        if(tfaStatus == 1)
        {
            if(WebClientUtil.mfaModesCount(user) == 0) {
                throw new IAMException(IAMException.IAMErrorCode.TFA109);
            }
        }

        UserPreference userPref = Util.USERAPI.getUserPreference(user.getZUID());
        // When no preference exists, a fresh one is built so a TFA preference option can still be
        // passed to changeTFAPreference.
        if(userPref == null)
        {
            userPref = new UserPreference();
            userPref.setZUID(user.getZUID());
        }
        userPref.setUserTFAStatus(tfaStatus);

        return CSPersistenceAPIImpl.changeTFAPreference(user.getZUID(), tfaStatus, userPref.getTFAPrefOption());
    }

    /**
     * A resetUserZuid that fails IAMUtil.isValid is rejected with U101.
     */
    public boolean resetTFAByAdmin(String resetUserZuid) throws IAMException {
        if(!IAMUtil.isValid(resetUserZuid)){
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        return resetTFAByAdminCommon(resetUserZuid);
    }

}

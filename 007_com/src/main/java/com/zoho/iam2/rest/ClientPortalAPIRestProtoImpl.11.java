package com.zoho.iam2.rest;

import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.api.ClientPortalDeprecatedApi;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.saml.SAMLEngine;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.TemplateMessageProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.OneTimeJob;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.accounts.internal.tasks.PortalBulkUserImportJob;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Implements ClientPortalDeprecatedApi over account resources through RestProtoUtil. Most methods
 * first resolve the portal's account with ClientPortalUtil.validateIAM2APIPortal and work on that
 * account's zaid.
 */
public class ClientPortalAPIRestProtoImpl extends Cacheable implements ClientPortalDeprecatedApi {

    private static final Logger LOGGER = Logger.getLogger(ClientPortalAPIRestProtoImpl.class.getName());
    /**
     * update the Orgs MFA Policy for client portals
     *
     * @param orgType
     * @param zaaidOrZsoid
     * @param portalId
     * @param preference
     * @param status
     * @param trustMFASessionValidity
     * @return
     * @throws IAMException
     */
    public boolean updatePortalMFAPolicy(int orgType, String zaaidOrZsoid, String portalId, List<AccountsConstants.ClientPortalMFAPreference> preference, boolean status, int trustMFASessionValidity) throws IAMException {
        // When status is true, the requested modes are merged into the default auth domain's MFA
        // policy, and the domain or policy is created if absent. When false, the modes are
        // removed, and the policy is deleted once none remain. An IAMException is logged and
        // rethrown unchanged.
        try{
            Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
            AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
            String zaid = account.getZaid();
            // A null list is rejected, but an empty list passes this check.
            if(preference == null){
                throw new IAMException(IAMException.IAMErrorCode.MFA101);
            }
            // The caller must be a member of the portal. This check runs before any read or write
            // of the policy.
            ClientPortalUtil.currentUserMemberCheck(orgType, Util.getLong(zaaidOrZsoid), Util.getLong(portalId), true);
            //enable mfa policy
            if (status) {
                // SMS can only be enabled when the portal has SMS integration. It is checked
                // before any write, so a refused request leaves the policy as it was.
                if(preference.contains(AccountsConstants.ClientPortalMFAPreference.SMS) && !ClientPortalUtil.isSmsIntegrationEnabled(portalId)){
                    throw new IAMException(IAMException.IAMErrorCode.CP115);
                }
                // validating the trust mfa session validity range.
                //Providing Auth Domain name in Query param will return the actual data if it exist,
                if(trustMFASessionValidity > 180 || trustMFASessionValidity < -1){
                    // Accepted values are -1 through 180 inclusive. For example, 180 and -1 pass,
                    // while 181 and -2 raise CP139.
                    throw new IAMException(IAMException.IAMErrorCode.CP139);
                }
                AccountsProto.Account.AuthDomain.MFAPolicy.Builder mfaPolicyBuilder = AccountsProto.Account.AuthDomain.MFAPolicy.newBuilder();
                // The validity is set on the builder that all three write paths below share, so
                // create, add-policy and update all carry it.
                mfaPolicyBuilder.setTrustMfaSessionValidity(trustMFASessionValidity);
                AccountsProto.Account.AuthDomain authDomain = (AccountsProto.Account.AuthDomain) RestProtoUtil.GET(Accounts.getAuthDomainURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).addSubResource(Accounts.RESOURCE.MFAPOLICY.table()));
                // For two preferences whose getMFAPreference values are 1 and 3, this gives "1,3".
                String preferencesToInclude = preference.stream().map(AccountsConstants.ClientPortalMFAPreference::getMFAPreference)
                        .map(String::valueOf).collect(Collectors.joining(","));
                // With no default auth domain yet, one POST creates the domain with the policy
                // enabled and the full preference list.
                if(authDomain == null){
                    // Create the authentication domain and add the mfa policy to it
                    RestProtoUtil.POST(Accounts.getAuthDomainURI(zaid) ,AccountsProto.Account.AuthDomain.newBuilder().setDomainName(AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).setMFAPolicy(mfaPolicyBuilder.setAllowedModes(preferencesToInclude).setEnable(1)).build());
                    return true;
                }

                AccountsProto.Account.AuthDomain.MFAPolicy mfaPolicy = authDomain.hasMFAPolicy() ? authDomain.getMFAPolicy() : null;
                // The domain exists but holds no valid policy, so the policy is posted under it,
                // enabled, with the full list.
                if(!IAMUtil.isValid(mfaPolicy)){
                    RestProtoUtil.POST(Accounts.getMFAPolicyURI(zaid,AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME), mfaPolicyBuilder.setAllowedModes(preferencesToInclude).setEnable(1).build());
                    return true;
                }
                String existingAllowedModes = mfaPolicy.getAllowedModes();
                // Collects only the modes not already present. Each one is followed by a comma.
                StringBuilder allowedModes = new StringBuilder();
                if (existingAllowedModes != null) {
                    // Check for every mode in the passed preferences.
                    // if the mode is not present in the allowed mode then only adding it to the allowed modes.
                    for(AccountsConstants.ClientPortalMFAPreference mode : preference){
                        // If the Mode is already configured then Skipping the mode.
                        if(existingAllowedModes.contains(""+mode.getMFAPreference())){
                            continue;
                        }
                        allowedModes.append(mode.getMFAPreference()).append(",");
                    }
                    if (IAMUtil.isValid(allowedModes.toString())) {
                        // For example, existing "1" plus collected "3," gives "1,3,". When every
                        // requested mode is already present, setAllowedModes is not called.
                        mfaPolicyBuilder.setAllowedModes(existingAllowedModes + "," + allowedModes.toString());
                    }
                }
                // The update always sets enable to 1, even when no mode was added.
                mfaPolicyBuilder.setEnable(1);
                RestProtoUtil.PUT(Accounts.getMFAPolicyURI(zaid,AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME), mfaPolicyBuilder.build());
                return true;
            } else {
                //disable mfa policy
                AccountsProto.Account.AuthDomain.MFAPolicy mfaPolicy = Util.authDomainAPI.getMFAPolicy(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME);
                // Disabling requires an existing policy. Without one, MFA103 is raised.
                if (mfaPolicy == null) {
                    throw new IAMException(IAMException.IAMErrorCode.MFA103);
                }
                // Every mode to remove must currently be configured. A single unconfigured mode
                // fails the whole request with MFA103 before anything is written.
                for(AccountsConstants.ClientPortalMFAPreference mode : preference){
                    // If the Mode is not configured then throwing error
                    if(!mfaPolicy.getAllowedModes().contains(""+mode.getMFAPreference())){
                        throw new IAMException(IAMException.IAMErrorCode.MFA103);
                    }
                }
                StringBuilder allowedModes = new StringBuilder();
                String[] existingAllowedModes = mfaPolicy.getAllowedModes().split(",");
                String preferencesToExclude =preference.stream().map(AccountsConstants.ClientPortalMFAPreference::getMFAPreference)
                        .map(String::valueOf).collect(Collectors.joining(","));
                // Keeps the existing modes that are not being excluded. For example, existing
                // "1,3" with "3" excluded leaves "1,".
                for(String allowedMode : existingAllowedModes){
                    if(!preferencesToExclude.contains(allowedMode)) {
                        allowedModes.append(allowedMode).append(",");
                    }
                }
                // When nothing remains, the policy is deleted rather than stored with no modes.
                if (!IAMUtil.isValid(allowedModes.toString())) {
                    RestProtoUtil.DELETE(Accounts.getMFAPolicyURI(zaid,AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME));
                    return true;
                }
                // This update sends only the allowed modes. Enable and trust validity are not set
                // in this message.
                RestProtoUtil.PUT(Accounts.getMFAPolicyURI(zaid,AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME), AccountsProto.Account.AuthDomain.MFAPolicy.newBuilder().setAllowedModes(allowedModes.toString()).build());
                return true;
            }
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "Exception occured while updating portal mfa policy", e);
            throw e;
        }
    }
    /**
     * disable user mfa preference by orgAdmin by admin
     *
     * @param orgType
     * @param zaaidOrzsoid
     * @param portalId
     * @param userId
     * @param preference
     * @return
     * @throws IAMException
     */

    public boolean resetUserMFAPreferenceByAdmin(int orgType, String zaaidOrzsoid, String portalId, String userId, List<AccountsConstants.ClientPortalMFAPreference> preference) throws IAMException {
        // Removes the given MFA modes for one user. Afterwards the user's TFA preference is reset,
        // whichever modes were listed.
        try{

            Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
            AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
            // The user is looked up before the null-preference and membership checks. An unknown
            // user raises U101.
            User user = Util.clientPortalAPI.getUserByZuid(orgType,portalId,userId);
            String zaid = account.getZaid();
            if(user == null ) {
                throw new IAMException(IAMException.IAMErrorCode.U101);
            }
            if(preference == null){
                throw new IAMException(IAMException.IAMErrorCode.MFA101);
            }
            ClientPortalUtil.currentUserMemberCheck(orgType, Util.getLong(zaaidOrzsoid), Util.getLong(portalId), true);
            for(AccountsConstants.ClientPortalMFAPreference mode : preference) {
                switch (mode) {
                    case TOTP:
                        // Deletes only the user's secret keys whose key type is totp.
                        RestProtoUtil.DELETE(Accounts.getUserSecretKeyURI(zaid, userId).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, AccountsInternalConst.TotpType.totp.getIntValue())).build());
                        break;
                    case SMS:
                        //Getting usermobile and delete it
                        UserEmail userEmail = user.getMobileScreenName();
                        // Uses "" when there is no mobile screen name, so no TFA number matches it
                        // below.
                        String mobileScreen = userEmail != null ? userEmail.getEmailId() : "";
                        Criteria criteria = new Criteria(Accounts.RESOURCE.USERMOBILE.MODE, AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue());
                        AccountsProto.Account.User.UserMobile[] userMobileList = (AccountsProto.Account.User.UserMobile[]) RestProtoUtil.GETS(Accounts.getUserMobileURI(zaid, userId).getQueryString().setCriteria(criteria).build());
                        if (userMobileList != null) {
                            for (AccountsProto.Account.User.UserMobile userMobile : userMobileList) {
                                // The TFA number that equals the user's mobile screen name is
                                // changed to a recovery number and kept. Every other TFA number is
                                // deleted.
                                if (mobileScreen.equals(UserPhone.formatToIAMMobile(""+SMSUtil.getISDCode(userMobile.getCountryCode()), userMobile.getMobile()))) {
                                    RestProtoUtil.PUT(Accounts.getUserMobileURI(zaid, userId, userMobile.getMobile()), userMobile.toBuilder().setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).build());
                                } else {
                                    RestProtoUtil.DELETE(Accounts.getUserMobileURI(zaid, userId, userMobile.getMobile()));
                                }
                            }
                        }
                        break;
                }
            }
            // Runs after the loop, even for an empty list. It sets TFA status 0 and preference
            // option -1.
            RestProtoUtil.POSTonPUT(Accounts.getPreferenceURI(zaid, userId), AccountsProto.Account.User.Preference.newBuilder().setUserTfaStatus(0).setTfaPrefOption(-1).build());
            return true;
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "Exception occured while disable user mfa policy by admin", e);
            throw e;
        }
    }
    /**
     * Delete user invitation
     *
     * @param orgType
     * @param portalId
     * @param emailId
     * @return true for Success and false for Failure
     * @throws IAMException
     */
    public boolean deleteUserInvitation(int orgType, String portalId, String emailId) throws IAMException {
        try {
            Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
            AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
            String zaid = account.getZaid();
            // Accounts outside the zaaid model delete the invitation by email directly, with no
            // app or portal check.
            boolean isMigrated = (boolean) validatedMap.get("isZaaidModel");
            URI invitationUri = Accounts.getInvitationURI(zaid, emailId);
            if (!isMigrated) {
                return RestProtoUtil.DELETE(invitationUri);
            }
            // If flow reaches here means the org is a client org, then get the app name from orgtype
            String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
            if (!Util.isValid(appName)) {
                LOGGER.log(Level.WARNING, "App not found for the passed orgType {0}", new Object[]{orgType});
                throw new IAMException(IAMException.IAMErrorCode.AA115);
            }
            URI invitationDetailsUri = Accounts.getInvitationDetailsURI(zaid, emailId);
            AccountsProto.Account.Invitation.InvitationDetails[] invitationDetails = (AccountsProto.Account.Invitation.InvitationDetails[]) RestProtoUtil.GETS(invitationDetailsUri);
            // No invitation details means nothing is deleted and false is returned.
            if (invitationDetails == null) {
                return false;
            }
            if (invitationDetails.length > 1) {
                // With more than one details row, only the row matching this portal and app is
                // deleted. The invitation itself is kept.
                return RestProtoUtil.DELETE(invitationDetailsUri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, portalId).and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, appName)).build());
            }
            // If the length is one then perform an extra check using the zaaid and appName
            if (portalId.equalsIgnoreCase(invitationDetails[0].getZaaid()) && appName.equalsIgnoreCase(invitationDetails[0].getAppName())) {
                return RestProtoUtil.DELETE(invitationUri);
            } else {
                return false;
            }
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "Exception while Deleting User Invitation", e);
            throw e;
        }
    }
    /**
     * Get pending client portal user invitations
     *
     * @param appName
     * @param zaaid
     * @return List of User Invitations
     * @throws IAMException
     */
    public List<Invitation> getPendingUserInvitations(String appName, String zaaid) throws IAMException {
        if (!ClientPortalUtil.isClientAccount(zaaid)) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        // When no zaid maps to the zaaid, the zaaid itself is used as the account id and the
        // unmigrated query runs.
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        boolean isMigratedAcc = true;
        if (!Util.isValid(zaid)) {
            zaid = zaaid;
            isMigratedAcc = false;
        }
        Criteria criteria = new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, 0);
        AccountsProto.Account.Invitation[] invitations = null;
        if (!isMigratedAcc) {
            invitations = (AccountsProto.Account.Invitation[]) RestProtoUtil.getAllMessages(Accounts.getInvitationURI(zaid).getQueryString().setCriteria(criteria).build());
        } else {
            // The same criteria object is extended and also applied to the invitation details
            // sub-resource. Only details matching this portal and app, with STATUS 1, are kept.
            criteria.and(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, appName).and(Accounts.RESOURCE.INVITATIONDETAILS.STATUS, 1);
            invitations = (AccountsProto.Account.Invitation[]) RestProtoUtil.getAllMessages(Accounts.getInvitationURI(zaid).getQueryString().setCriteria(criteria).addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(), criteria).build());
        }
        if (invitations == null) {
            // Returns null, not an empty list, when the fetch returns null.
            return null;
        }
        List<Invitation> invitationList = new ArrayList<>(invitations.length);
        for (AccountsProto.Account.Invitation invitation : invitations) {
            int invDetCount = invitation.getInvitationDetailsCount();
            // Only the first details entry is converted, or null when there is none.
            invitationList.add(ProtoToZliteUtil.toInvitation(zaid, invitation, invDetCount == 0 ? null : invitation.getInvitationDetails(0)));
        }
        return invitationList;
    }
    /**
     * Get client portal user invitations for the given email ids
     *
     * @param appName
     * @param zaaid
     * @param email
     * @return List of User Invitations
     * @throws IAMException
     */
    @Override
    public List<Invitation> _getUserInvitations(String appName, String zaaid, String[] email) throws IAMException {
        if (!ClientPortalUtil.isClientAccount(zaaid)) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        boolean isMigratedAcc = true;
        if (!Util.isValid(zaid)) {
            zaid = zaaid;
            isMigratedAcc = false;
        }
        // The emails are matched with IN. There is no invite status filter here, unlike the
        // pending query.
        Criteria criteria = new Criteria(Accounts.RESOURCE.INVITATION.EMAIL_ID, Criteria.Comparator.IN, (Object[]) email);
        AccountsProto.Account.Invitation[] invitations = null;
        if (!isMigratedAcc) {
            invitations = (AccountsProto.Account.Invitation[]) RestProtoUtil.getAllMessages(Accounts.getInvitationURI(zaid).getQueryString().setCriteria(criteria).build());
        } else {
            criteria.and(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, appName);
            invitations = (AccountsProto.Account.Invitation[]) RestProtoUtil.getAllMessages(Accounts.getInvitationURI(zaid).getQueryString().setCriteria(criteria).addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(), criteria).build());
        }
        if (invitations == null) {
            return null;
        }
        List<Invitation> invitationList = new ArrayList<>(invitations.length);
        for (AccountsProto.Account.Invitation invitation : invitations) {
            int invDetCount = invitation.getInvitationDetailsCount();
            invitationList.add(ProtoToZliteUtil.toInvitation(zaid, invitation, invDetCount == 0 ? null : invitation.getInvitationDetails(0)));
        }
        return invitationList;
    }
    /**
     * Get the SAML SP metadata of the portal, built on its primary domain
     *
     * @param orgType
     * @param zaaid
     * @return SAML metadata, or null if it could not be generated
     * @throws IAMException
     */
    public String getSamlMetaData(int orgType, String zaaid) throws IAMException {
        // The zaaid is passed where the validator takes a portal id.
        Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, zaaid);
        AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
        String zaid = account.getZaid();
        String portalUrl = null;
        List<OrgDomain> orgDomains = Util.clientPortalAPI.getAllPortalOrgDomains(zaid);
        if (orgDomains != null) {
            for (OrgDomain orgDomain : orgDomains) {
                if (orgDomain.isPrimary()) {
                    // The context path is "" when there is no current request.
                    String contextPath = IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getContextPath() : "";
                    portalUrl = (new StringBuilder("https://").append(orgDomain.getDomainName()).append(contextPath).append("/accounts/p/").append(zaaid)).toString();
                    break;
                }
            }
        }
        if (!IAMUtil.isValid(portalUrl)) {
            // No primary domain raises ODM04.
            throw new IAMException(IAMException.IAMErrorCode.ODM04);
        }
        AccountsProto.Account.AuthDomain.Saml saml;
        // The routing-policy flag decides whether SAML comes from the default conditional policy
        // or from the org's "saml" entry.
        if ("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) {
            saml = ProtoToZliteUtil.toSaml(zaid, Util.routingPolicyAPI._getSAMLAuthentication(zaid,ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId()));
        } else {
            saml = Util.ORGAPI.getSaml(zaid, "saml");
        }
        try {
            return SAMLEngine.getSamlSpMetadataAuthdomain(zaaid, portalUrl, saml);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Issue while fetching SAML metadata", e);
            return null;
        }
    }
    /**
     * add users in bulk with template message support
     *
     * @param orgType
     * @param zaaid
     * @param roleName
     * @param users
     * @param message
     * @return the id of the scheduled job
     * @throws IAMException
     */
    public String addUsers(int orgType, String zaaid, String roleName, List<AccountsProto.Account.User> users, TemplateMessageProto.TemplateMessage message) throws IAMException {
        // Gated by configuration. This throws an unchecked exception, not an IAMException.
        if (!"true".equals(AccountsConfiguration.getConfiguration("cp.schedulers.enabled", "false"))) {
            throw new UnsupportedOperationException("Scheduler API is not Supported yet.");
        }
        if (users != null) {
            // The limit defaults to 500, so 501 users raise Z101. A null list skips the check.
            if (users.size() > Integer.parseInt(AccountsConfiguration.getConfiguration("portal.batch.addusers.limit", "500"))) {
                throw new IAMException(IAMException.IAMErrorCode.Z101, "Users list exceeded max size");
            }
        }
        Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, zaaid);
        AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
        String zaid = account.getZaid();
        boolean isZaaidModel = (boolean) validatedMap.get("isZaaidModel");
        String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
        if (!Util.isValid(appName)) {
            LOGGER.log(Level.WARNING, "App not found for the passed orgType {0}", new Object[]{orgType});
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        if (message != null) {
            ClientPortalUtil.validateTemplateMessage(appName, message, SendMail.MailType.INVITE_PORTAL_ACCOUNT);
        }
        if (!Util.isValid(roleName)) {
            // A blank role name defaults to "User".
            roleName = "User";
        }
        String zarid = ProtoUtil.getZarid(appName, roleName, false);
        if (zarid == null) {
            LOGGER.log(Level.WARNING, "The roleName not found {0}", new Object[]{roleName});
            throw new IAMException(IAMException.IAMErrorCode.AA105);
        }
        // Everything below is wrapped, so any failure, including CP138, surfaces as CP136.
        try {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("orgType", orgType);
            // The zaaid is stored only for the zaaid model. The ZFS file is keyed the same way, by
            // zaaid or by zaid.
            if (isZaaidModel) {
                dataMap.put("zaaid", zaaid);
            }
            dataMap.put("appName", appName);
            dataMap.put("zarid", zarid);
            // The user list is serialized and encrypted before it goes into the scheduler data.
            dataMap.put("users", CryptoUtil.EAREncrypt("iamsecret", Util.serializeObject(users), true));
            Map<String, Object> zfsDataMap = new HashMap<>();
            zfsDataMap.put("template", message);
            long jobId = UniqueIDGenerator.getNextLongID();
            String schedulerData = Util.serializeObject(dataMap);
            String zfsData = Util.serializeObject(zfsDataMap);
            if (Util.isValid(zfsData)) {
                // The template is written to ZFS first. A failed write stops before any cache
                // entry, schedule record or job exists.
                boolean isAdded = ClientPortalUtil.writePortalSchedulerDataToZFS(isZaaidModel ? zaaid : zaid, String.valueOf(jobId), zfsData, "AddUsersTPL.txt");
                if (!isAdded) {
                    LOGGER.log(Level.SEVERE, "Data File is not added to ZFS");
                    throw new IAMException(IAMException.IAMErrorCode.CP138);
                }
            }
            // When serialization yields no data, null is returned and no job is scheduled.
            if (!Util.isValid(schedulerData)) {
                return null;
            }
            ByteString operationData = ByteString.copyFromUtf8(schedulerData);
            // The job id is mapped to the zaid in the cache before the job is queued.
            Util.cacheInternalAPI.upsert(MemCacheConstants.CLIENT, MemCacheConstants.getZaidJobIdKey(jobId), zaid);
            RestProtoUtil.POST(Accounts.getAccountScheduleDetailsURI(zaid), AccountsProto.Account.AccountScheduleDetails.newBuilder().setJobid(String.valueOf(jobId)).setStatus(AccountsInternalConst.SheduledJobStatus.INITED.getValue()).setOperationData(operationData).build());
            // The job is queued last, after its schedule record exists with status INITED.
            OneTimeJob.addClientJob("PortalBulkUserImportJob", PortalBulkUserImportJob.class, jobId, "client");
            return String.valueOf(jobId);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while initing PortalBulkUserImportJob job", e);
            throw new IAMException(IAMException.IAMErrorCode.CP136);
        }
    }
}

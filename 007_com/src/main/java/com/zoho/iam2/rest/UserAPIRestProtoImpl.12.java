package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.IAM2APIResponse;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.RESTConstants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

public class UserAPIRestProtoImpl extends Cacheable implements UserInternalAPI {

    private static final Logger LOGGER = Logger.getLogger(UserAPIRestProtoImpl.class.getName());

    @Override
    public VOMap<User> _getUsersInternal(String[] userNames) throws IAMException {
        if (userNames == null) {
            return null;
        }
        // This log is separate from the configured limit and fires even when the array is rejected
        // just below.
        if (userNames.length > 1000) {
            String message = "@@@@@@---Threshold Limit Stats: " + InvokerUtil.getRequestServiceName() + " Service threshold limit - " + userNames.length + "in _getUsersInternal method ---@@@@@";
            LOGGER.log(Level.INFO, message);
        }
        if (userNames.length > AccountsConfiguration.GETUSERS_API_ARRAY_VALUE.toIntValue()) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        try {
            List<String> userNamesList = new ArrayList<>(userNames.length);
            List<String> emailsList = new ArrayList<>(userNames.length);
            Map<String, List<String>> userNameZuidMap = new HashMap<>(userNames.length);
            for (String userName : userNames) {
                // A null element throws here and surfaces as Z101 through the catch below.
                if (userName.contains("@")) {
                    // List.contains is a linear scan, so de-duplication costs grow quadratically,
                    // bounded by the array limit above.
                    if (!emailsList.contains(userName)) {
                        emailsList.add(userName);
                    }
                } else {
                    if (!userNamesList.contains(userName)) {
                        userNamesList.add(userName);
                    }
                }
            }
            ArrayList<Long> zuidList = new ArrayList<>(userNames.length);
            if (userNamesList.size() > 0) {
                Criteria c = new Criteria(AgentResource.RESOURCE.USERNAME.USER_NAME, Criteria.Comparator.IN, userNamesList.toArray(new String[userNamesList.size()]));
                AgentResource.UserNameURI usernameuri = AgentResource.getUserNameURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@").getQueryString().setCriteria(c).build();
                AgentResourceProto.ZAID.ZUID.UserName[] userNamesObj = (AgentResourceProto.ZAID.ZUID.UserName[]) RestProtoUtil.getAllMessages(usernameuri);
                if (userNamesObj != null) {
                    for (AgentResourceProto.ZAID.ZUID.UserName userName : userNamesObj) {
                        zuidList.add(Util.getLong(userName.getZuid()));
                        // Keyed by ZUID, because several names, such as a username and an email,
                        // can resolve to one user.
                        if (!userNameZuidMap.containsKey(userName.getZuid())) {
                            userNameZuidMap.put(userName.getZuid(), new ArrayList<String>());
                        }
                        userNameZuidMap.get(userName.getZuid()).add(userName.getUserName());
                    }
                }
            }
            if (emailsList.size() > 0) {
                Criteria c = new Criteria(AgentResource.RESOURCE.EMAIL.EMAIL_ID, Criteria.Comparator.IN, emailsList.toArray(new String[emailsList.size()]));
                AgentResource.EmailURI emailuri = AgentResource.getEmailURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@").getQueryString().setCriteria(c).build();
                AgentResourceProto.ZAID.ZUID.Email[] emailObj = (AgentResourceProto.ZAID.ZUID.Email[]) RestProtoUtil.getAllMessages(emailuri);
                if (emailObj != null) {
                    for (AgentResourceProto.ZAID.ZUID.Email email : emailObj) {
                        zuidList.add(Util.getLong(email.getZuid()));
                        if (!userNameZuidMap.containsKey(email.getZuid())) {
                            userNameZuidMap.put(email.getZuid(), new ArrayList<String>());
                        }
                        userNameZuidMap.get(email.getZuid()).add(email.getEmailId());
                    }
                }
            }

            VOMap<User> voMap = new VOMap<>();
            // A user found by both username and email appears twice in zuidList. The set collapses
            // the duplicates.
            HashSet<String> zuidsSet = (HashSet<String>) zuidList.stream().map(String::valueOf).collect(Collectors.toSet());

            Map<String, User> users = Util.bulkUserAPI.getUsers(zuidsSet);
            if (IAMUtil.isValidMap(users)) {
                for (User user : users.values()) {
                    List<String> unames = userNameZuidMap.get(user.getZuid());
                    for (String uname : unames) {
                        // Keys are lowercased, so lookups must use lowercase names.
                        voMap.put(uname.toLowerCase(), user);
                    }
                }
            }
            return voMap;
        } catch (Exception ex) {
            if (ex instanceof IAMException) {
                throw (IAMException) ex;
            } else {
                LOGGER.log(Level.INFO, null, ex);
                throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
            }
        }
    }

    /**
     * Returns one entry per resolved name, so a user reached by both username and email appears
     * twice.
     */
    @Override
    public List<User> _getUsers(String[] userNames) throws IAMException {
        VOMap<User> users = _getUsersInternal(userNames);
        List<User> toReturn = new ArrayList<>(userNames.length);
        for (String userName : users.keySet()) {
            toReturn.add((User) users.get(userName));
        }
        return toReturn;
    }

    
    /**
     * Returns one UserAccount per requested service id, in request order. An unknown user gives
     * U102. A user that is neither active nor active-group gets status 0 and its last-modified
     * time. Otherwise the service details are used, and where none exist the status is 1 and the
     * created time -1.
     */
    public List<UserAccount> _getAccounts(long zuid, List<Integer> serviceIds) throws IAMException {
        User user = Util.USERAPI.getUser(zuid);
        if (user == null) {
            throw new IAMException(IAMException.IAMErrorCode.U102);
        }
        List<UserAccount> accounts = new ArrayList<>();
        HashMap<String, com.zoho.accounts.AccountsProto.Account.User.UserServiceDetails> usdmap = null;
        try {
            Criteria crit = new Criteria(Accounts.RESOURCE.USERSERVICEDETAILS.APP_ID, Criteria.Comparator.IN, serviceIds.toArray(new Integer[serviceIds.size()]));
            com.zoho.accounts.AccountsProto.Account.User.UserServiceDetails[] serviceDetails = Accounts.getUserServiceDetailsURI(user.getZaid(), Long.valueOf(zuid)).getQueryString().setCriteria(crit).build().GETS();
            if (serviceDetails != null) {
                usdmap = new HashMap<>(serviceDetails.length);
                for (com.zoho.accounts.AccountsProto.Account.User.UserServiceDetails usd : serviceDetails) {
                    // Keyed by the app id string. The lookup below converts each Integer with
                    // String.valueOf to match.
                    usdmap.put(usd.getAppId(), usd);
                }
            }
            for (Integer serviceId : serviceIds) {
                com.zoho.accounts.AccountsProto.Account.User.UserServiceDetails usd = usdmap == null ? null : usdmap.get(String.valueOf(serviceId));
                HashMap<String, Object> accountMap = new HashMap<>(5);
                int active = 1;
                long createdTime = -1L;
                if (!user.isActive() && !user.isActiveGroup()) {
                    active = 0;
                    createdTime = user.getLastModifiedTime();
                } else {
                    if (usd != null) {
                        active = usd.getIsActive();
                        createdTime = usd.getCreatedTime();
                    }
                }
                String roleId = ProtoUtil.getUserRoleIds(user, Util.SERVICEAPI.getService(serviceId.intValue()).getServiceName()); 
                accountMap.put("SERVICE_ID", serviceId);
                accountMap.put("ZUID", user.getZUID());
                accountMap.put("ROLE_IDS", roleId == null ? "" : roleId);
                accountMap.put("CREATED_TIME", createdTime);
                accountMap.put("ACCOUNT_STATUS", active);
                UserAccount ua = new UserAccount(accountMap);
                accounts.add(ua);
            }
            return accounts;
        } catch (ResourceException e) {
            if (e instanceof IAMException) {
                throw (IAMException) e;
            } else {
                throw new IAMException(IAMException.IAMErrorCode.Z101, e);
            }
        }
    }

    /**
     * Always -1. This implementation keeps no failure audit count.
     */
    @Override
    public long getFailureAuditCount(String usecase, String ZUID, String startTime, String endTime) throws IAMException {
        return -1L;
    }

    @Override
    public String getLastFailedAuditTime(String usecase, String ZUID) throws IAMException {
        return null;
    }

    /**
     * Clears the lock by setting lockedUntil to -1. A ZUID with no valid ZAID is silently ignored.
     */
    @Override
    public void releaseSigninFailureLock(String ZUID) throws IAMException {
        String zaid = Util.USERAPI.getZAIDFromZUID(ZUID);
        if (IAMUtil.isValid(zaid)) {
            com.zoho.accounts.AccountsProto.Account.User.UserExtendedInfo.Builder aub = com.zoho.accounts.AccountsProto.Account.User.UserExtendedInfo.newBuilder().setLockedUntil(-1L);
            RestProtoUtil.POSTonPUT(Accounts.getUserExtendedInfoURI(zaid, ZUID), aub.build());
        }
    }

    @Override
    public void addLastFailureAudit(String usecase, String ZUID, String failedTime, long validity) throws IAMException {
    }

    @Override
    public void resetFailureAttempts(String usecase, String ZUID) throws IAMException {
    }

    /**
     * Returns false for a null location, a blank name, or a failed delete of the old location.
     * Returns true when the location is unchanged or was stored. The name is normalised with
     * computeAutoPermaLink before lookup and comparison. An unknown location gives O139.
     */
    public boolean upsertUserLocationByZUID(String zuid, AccountsProto.Account.User.UserLocation userlocation) throws IAMException {
        com.zoho.accounts.AccountsProto.Account.User.UserLocation oldUserLocation = null;
        User user = null;
        try {
            if (userlocation == null || !IAMUtil.isValid(userlocation.getLocationNameApl())) {
                return false;
            }
            // Whether inactive users are rejected depends on the calling service's
            // inactive.user.exclusion setting.
            user = Util.getValidatedUser(zuid, "true".equals(AppConfiguration.getConfiguration(InvokerUtil.getActualServiceName(), "inactive.user.exclusion", "false")), false);
            String locationNameApl = AccountsUtil.computeAutoPermaLink(userlocation.getLocationNameApl());

            com.zoho.accounts.AccountsProto.Account.Location location = (com.zoho.accounts.AccountsProto.Account.Location) RestProtoUtil.GET(Accounts.getLocationURI(user.getZaid(), locationNameApl));
            if (location == null) {
                throw new IAMException(IAMException.IAMErrorCode.O139);
            }
            oldUserLocation = Accounts.getUserLocationURI(user.getZaid(), user.getZuid()).GET();
            if (oldUserLocation != null) {

                if (oldUserLocation.getLocationNameApl().equals(locationNameApl)) {
                    // Cleared before returning so the finally block does not post the unchanged
                    // location again.
                    oldUserLocation = null;
                    return true;
                }
                if (!RestProtoUtil.DELETE(Accounts.getUserLocationURI(user.getZaid(), user.getZuid()))) {
                    LOGGER.log(Level.WARNING, "Issue while deleting User Location");
                    return false;
                }
            }
            com.zoho.accounts.AccountsProto.Account.User.UserLocation updateUserLoc = com.zoho.accounts.AccountsProto.Account.User.UserLocation.newBuilder()
                    .setLocationNameApl(locationNameApl)
                    .setZuid(zuid).setLocationId(location.getLocationId()).build();
            Accounts.getUserLocationURI(user.getZaid(), user.getZuid()).POST(updateUserLoc);
            // Cleared once the new location is stored, which leaves the finally block with nothing
            // to restore.
            oldUserLocation = null;
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while upsertUserLocation : ", e);
            // A Z103 from the resource layer is reported as O139. Other codes pass through with
            // their message.
            if (e.getErrorCodeObj().getErrorCode() == IAMException.IAMErrorCode.Z103.getErrorCode()) {
                throw new IAMException(IAMException.IAMErrorCode.O139);
            }
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        } finally {
            // Restore the previous location if the new one could not be stored
            try {
                // user is never null here: oldUserLocation is only set after user has been loaded,
                // so a non-null value implies a loaded user.
                if (oldUserLocation != null) {
                    Accounts.getUserLocationURI(user.getZaid(), user.getZuid()).POST(oldUserLocation);
                }
            } catch (ResourceException e) {
                LOGGER.log(Level.WARNING, "Exception while updating old User Location : ", e);
            }
        }
        return true;
    }

    @Override
    public boolean upsertUserLocation(String zaid, AccountsProto.Account.User.UserLocation userlocation) throws IAMException {
        // Returns false for an invalid ZAID or ZUID, a null location or a blank name.
        if (!(IAMUtil.isValidZid(zaid)) || userlocation == null || !(IAMUtil.isValidZid(userlocation.getZuid())) || !IAMUtil.isValid(userlocation.getLocationNameApl())) {
            return false;
        }
        User user = Util.USERAPI.getUserFromZUID(userlocation.getZuid());
        if (user == null) {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        } else if (!zaid.equals(user.getZaid())) {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        } else {
            return upsertUserLocationByZUID(userlocation.getZuid(), userlocation);
        }
    }
    
    public List<AccountsProto.Account.User> createUsers(String zoid, List<AccountsProto.Account.User> usersList, boolean sendMail) throws IAMException {
        // Only a current user whose role allows this API on the org may create users. Others get
        // ACL01.
        if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), Long.parseLong(zoid), true, null)) {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        return createOrgUsers(zoid, usersList, sendMail);
    }
    
    /**
     * Rejects an empty list with Z103 and checks the org and its maximum user count once for the
     * whole batch, before any user is created. The returned list holds every user whose response
     * was not SUCCESS, so users created without their location (PARTIALSUCCESS) are listed even
     * though their accounts exist.
     */
    public List<AccountsProto.Account.User> createOrgUsers(String zoid, List<AccountsProto.Account.User> usersList, boolean sendMail) throws IAMException {
        if (usersList.isEmpty()) {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
        Util.validateOrgAndMaximumCountPolicy(zoid, usersList.size());
        List<AccountsProto.Account.User> failedList = new ArrayList<>();
        for (AccountsProto.Account.User user : usersList) {
            IAM2APIResponse response = commonCreateUser(zoid, user, sendMail);
            if (response.getStatus() != IAM2APIResponse.Status.SUCCESS) {
                failedList.add(user);
            }
        }
        return failedList;
    }
    
    public IAM2APIResponse createOrgUserWithProto(String zoid, AccountsProto.Account.User user, boolean disableMail) throws IAMException {
        Util.validateOrgAndMaximumCountPolicy(zoid, 1);
        return commonCreateUser(zoid, user, disableMail);
    }

    /**
     * Never throws. The outcome is in the response: FAILURE if anything goes wrong up to and
     * including the POST, PARTIALSUCCESS with the new id if only the location step fails, and
     * SUCCESS otherwise.
     */
    public static IAM2APIResponse commonCreateUser(String zoid, AccountsProto.Account.User user, boolean disableMail) {
        IAM2APIResponse response = new IAM2APIResponse();
        try {
            com.zoho.accounts.Accounts.UserURI userUri = Accounts.getUserURI(zoid);
            userUri = (com.zoho.accounts.Accounts.UserURI) userUri.addHeader((RESTConstants.HTTPHeader.DISABLE_MAIL).getName(), disableMail ? "true" : "false");
            // The create call skips the max-users policy. createOrgUsers and
            // createOrgUserWithProto check it beforehand through validateOrgAndMaximumCountPolicy.
            userUri.addAttribute("Ignore.maxusers.orgpolicy", "true");

            HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();

            // At least one email is required. Without one, U102 is recorded as a FAILURE.
            if (user.getUserEmailCount() < 1) {
                throw new IAMException(IAMException.IAMErrorCode.U102);
            }
            // Only the fields copied below reach the new user. Anything else set on the input is
            // dropped.
            AccountsProto.Account.User.Builder newBuilder = AccountsProto.Account.User.newBuilder().setFirstName(user.getFirstName());
            newBuilder.setLastName(user.getLastName());
            newBuilder.setDisplayName(user.getDisplayName());
            newBuilder.setUserStatus(user.getUserStatus());
            int userRole = user.getUserRole();
            // A non-zero role is always logged. If the calling service has
            // enforce.least.privilege.role set to "true", the role is forced to 0.
            if (userRole != 0) {
                LOGGER.log(Level.INFO, "Assigned higher role by : {0}", InvokerUtil.getActualServiceName());
                if ("true".equals(AppConfiguration.getConfiguration(InvokerUtil.getActualServiceName(), "enforce.least.privilege.role", "false"))) {
                    userRole = 0;
                }
            }
            newBuilder.setUserRole(userRole);
            newBuilder.setUserType(user.getUserType());
            newBuilder.setGender(user.getGender());
            newBuilder.setCountryCode(user.getCountryCode());
            newBuilder.setLanguageCode(user.getLanguageCode());
            newBuilder.setLanguageVariant(user.getLanguageVariant());
            String remoteIPAddress = currentRequest != null ? IAMUtil.getRemoteUserIPAddress(currentRequest) : null; 
            // A missing or private address is stored as an empty string.
            remoteIPAddress = (remoteIPAddress == null || IAMUtil.isPrivateIP(remoteIPAddress)) ? "" : remoteIPAddress;
            newBuilder.setRegistrationIpAddress(remoteIPAddress);
            if (user.hasTimezone()) {
                newBuilder.setTimezone(user.getTimezone());
            }
            newBuilder.setDateOfBirth(user.getDateOfBirth());
            newBuilder.setDateOfJoining(user.getDateOfJoining());
            newBuilder.setAboutMe(user.getAboutMe());
            if (user.hasIdp()) {
                // A SAML idp is not stored on the user. It is passed only as an audit attribute on
                // the request.
                if (user.getIdp() == AccountsConstants.IdentityProvider.SAML.dbValue()) {
                    userUri.addAttribute("audit.user.idp", user.getIdp());
                } else {
                    newBuilder.setIdp(user.getIdp());
                }
            }
            newBuilder.setSkypeId(user.getSkypeId());
            newBuilder.setAuthType(user.getAuthType());
            
            newBuilder.addAllUserEmail(validateUserEmail(zoid, user.getUserEmailList()));
            // Only these five extended fields are copied, each only when it is set.
            if (user.hasUserExtendedInfo()) {
                com.zoho.accounts.AccountsProto.Account.User.UserExtendedInfo extndinfo = user.getUserExtendedInfo();
                com.zoho.accounts.AccountsProto.Account.User.UserExtendedInfo.Builder userExtendedInfo = AccountsProto.Account.User.UserExtendedInfo.newBuilder();
                if(extndinfo.hasEmployeeId()){
                    userExtendedInfo.setEmployeeId(extndinfo.getEmployeeId());
                }
                if(extndinfo.hasManagerZuid()){
                    userExtendedInfo.setManagerZuid(extndinfo.getManagerZuid());
                }
                if(extndinfo.hasDesignationId()){
                    userExtendedInfo.setDesignationId(extndinfo.getDesignationId());
                }
                if(extndinfo.hasDeptId()){
                    userExtendedInfo.setDeptId(extndinfo.getDeptId());
                }
                if(extndinfo.hasExpiryTime()){
                    userExtendedInfo.setExpiryTime(extndinfo.getExpiryTime());
                }
                newBuilder.setUserExtendedInfo(userExtendedInfo);
            }
            if (user.hasPassword()) {
                com.zoho.accounts.AccountsProto.Account.User.Password password = user.getPassword();
                newBuilder.setPassword(com.zoho.accounts.AccountsProto.Account.User.Password.newBuilder().setPassword(password.getPassword()).setIsOneTimePassword(password.getIsOneTimePassword()).build());
            }

            if (user.getAddressList() != null && !user.getAddressList().isEmpty()) {
                newBuilder.addAllAddress(user.getAddressList());
            }

            String referrer = null;
            // With no referrer given, the domain of the current service's web URL is used, or the
            // IAM URL's domain when there is no current service.
            if (!user.hasReferrer()) {
                Service currentService = Util.getCurrentService();
                referrer = (currentService != null ? IAMUtil.getDomain(currentService.getWebUrl()) : IAMUtil.getDomain(Util.getIAMURL()));
            } else {
                referrer = user.getReferrer();
            }
            newBuilder.setReferrer(referrer); 

            // The location is checked against the org before the POST, so an unknown location
            // fails with O108 and no user is created.
            if (!user.getUserLocation().toString().isEmpty() && Util.ORGAPI.getOrgLocation(IAMUtil.getLong(zoid),user.getUserLocation().getLocationNameApl()) == null) {
                 throw new IAMException(IAMException.IAMErrorCode.O108);
            }
                
            // From here on the user exists. A later failure gives PARTIALSUCCESS with this id,
            // never FAILURE.
            String zuid = RestProtoUtil.POST(userUri, newBuilder.build()).getResourceInstance();
            response.setStatus(IAM2APIResponse.Status.PARTIALSUCCESS);
            response.setId(zuid);
            try{
                if (!user.getUserLocation().toString().isEmpty() && zuid !=null) {
                    com.zoho.accounts.AccountsProto.Account.User.UserLocation location = com.zoho.accounts.AccountsProto.Account.User.UserLocation.newBuilder().setLocationNameApl(user.getUserLocation().getLocationNameApl()).setZuid(zuid).build();
                    Util.USERAPI.upsertUserLocation(zoid, location);
                }
                response.setStatus(IAM2APIResponse.Status.SUCCESS);
            } catch (Exception ex) {
                if (ex instanceof IAMException) {
                    response.setIAMErrorCode(((IAMException) ex).getErrorCodeObj());
                } else {
                    response.setIAMErrorCode(new IAMException(IAMException.IAMErrorCode.Z101, ex.getMessage()).getErrorCodeObj());
                }
                LOGGER.log(Level.WARNING, "User cretaed but not updated userLocation", ex);
            } 
        } catch (Exception ex) {
            response.setStatus(IAM2APIResponse.Status.FAILURE);
            if (ex instanceof IAMException) {
                response.setIAMErrorCode(((IAMException) ex).getErrorCodeObj());
            } else {
                response.setIAMErrorCode(new IAMException(IAMException.IAMErrorCode.Z101, ex.getMessage()).getErrorCodeObj());
            }
            LOGGER.log(Level.WARNING, "Exception while Creating Users with subresources", ex);
        }
        response.build();
        return response;
    }

    /**
     * True only when the domain is verified and its type allows user provisioning. It must also
     * belong to this org, or to the org's parent when the parent's policy lets child orgs use its
     * domains. The domain is looked up within the org first, then globally. Example: org 200 with
     * parent 100, and a verified domain owned by 100 whose policy allows child use, gives true.
     */
    public static boolean validateEmailDomain(long zoid,String newEmailId) throws IAMException{
        if(zoid <= 0 || !IAMUtil.isValidEmailId(newEmailId)){
            return false;
        }
        String emailDomain = Util.getEmailDoamin(newEmailId);
        
        OrgDomain domain = Util.ORGAPI.getOrgDomain(String.valueOf(zoid), emailDomain);
        
        if(domain == null){
            domain = Util.ORGAPI.getOrgDomain(emailDomain);
        }
        OrgPolicy orgPolicy = null;
        Org org = null;
        return ((domain != null) && domain .isVerified() && domain.getDomainType().canAllowUserProvisioning() && (domain.getZOID() == zoid || ((org = Util.ORGAPI.getOrg(zoid)) != null && domain.getZOID() == org.getParentZAID() && (orgPolicy = Util.ORGAPI.getOrgPolicy(domain.getZOID())) != null && orgPolicy.isOrgDomainAllowedToChild())));
    }
}

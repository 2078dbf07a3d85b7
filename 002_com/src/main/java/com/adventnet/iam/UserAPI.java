package com.adventnet.iam;

import com.adventnet.iam.IAMException.IAMErrorCode;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto.Account.User.UserExtendedInfo;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto;
import com.zoho.resource.ResourceException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import com.adventnet.iam.iterators.VOIterator;

/**
 * The users' API that a service calls: users, their emails, phones, preferences, sessions and devices. UserInternalAPI adds the accounts server's own calls; IAMProxy hands out the implementation.
 * The reads of UserAPIAgentCache are inherited, not declared again, so that BeanProxy sees them as the agent cache's and serves them from the cache.
 */
public interface UserAPI extends UserAPIAgentCache {

    boolean activateUser(long ZUID, boolean activate) throws IAMException;
    String addUserToOrg(long ZOID, String emailId, String password, boolean isConfirmed, boolean isOneTimePassword) throws IAMException;
    String addUserToOrg(long ZOID, String emailId, String password, String fullName, String displayName, boolean isConfirmed, boolean isOneTimePassword, int expiryDays) throws IAMException;
    boolean addUserName(String userName, long ZUID) throws IAMException;
    boolean addUserProperty(long ZUID, String propertyName, String propertyValue) throws IAMException;
    boolean assignUserToOrg(long ZUID, long ZOID, int userRole) throws IAMException;
    boolean changeAccountStatus(long ZUID, int serviceId, int status) throws IAMException;
    boolean changeOrgUserAddress(long ZUID, Address address, String orgLocationName) throws IAMException;
    boolean changeLocale(long ZUID, String country, String language, String timeZone) throws IAMException;
    boolean changeProfile(long ZUID, String fullName, String displayName, String skypeId, int gender) throws IAMException;
    boolean changeUserRole(long ZUID, int userRole) throws IAMException;
    boolean deleteEmail(String emailId) throws IAMException;
    boolean deleteUser(long ZUID) throws IAMException;
    boolean deleteUserPhoto(long ZUID) throws IAMException;
    boolean deleteUserProperty(long ZUID, String propertyName) throws IAMException;
    UserAccount getAccount(String ZUID, int serviceId, boolean isInternal) throws IAMException;
    UserEmail getEmail(long ZUID,String emailId) throws IAMException;
    Map<String, IAMException.IAMErrorCode> resetPassword(String zaid, Map<String, String> userMap, AccountsConstants.PasswordHashFunctions hashFunction, boolean isOTP) throws IAMException;
    boolean resendConfirmation(String emailId, String ipAddress) throws IAMException;
    boolean closeAllSessions(long ZUID) throws IAMException;
    boolean closeOtherSessions(long ZUID, String ticket) throws IAMException;
    List<LoginRecord> getLoginHistory(long zuid, int month, int start, int limit) throws IAMException;
    List<User> getUsersInternal(String zaid,List<String>zuidList) throws IAMException;
    @VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.UserAPIAgentCache.getUserPersonalGroups")
    Iterator<Group> getUserPersonalGroupsIterator(long zuid) throws IAMException;
    boolean addUserName(String ZUID, String userName) throws IAMException;
    boolean updateUserExpiryDays(String zuid, int expiryDays) throws IAMException;
    Map<String, IAMException.IAMErrorCode> updateUserExpiryDays(String zaid, List<String> zuidList, int expiryDays) throws IAMException;
    Map<String, IAMException.IAMErrorCode> updateUserExpiryDays(String zaid, Map<String, Long> data) throws IAMException;
    boolean addCustomField(String ZUID, VOMap<Object> data) throws IAMException;
    boolean deleteUser(String ZUID) throws IAMException;
    VOMap<UserExtendedInfo> _getUsersExtendedInfo(List<String> zuids) throws IAMException;
    List<User> _getUsers(String[] userNames) throws IAMException;
    List<UserAccount> _getAccounts(long zuid, List<Integer> serviceIds) throws IAMException;
    void releaseSigninFailureLock(String ZUID) throws IAMException;
    boolean deleteUserMobileAppSessions(String zuid, String clientID, boolean removeAllSessions, List<String> encRefreshTokens) throws IAMException;
    Map<String, IAMException.IAMErrorCode> activateUser(String zaid, List<String> zuids, boolean activate) throws IAMException;
    boolean deleteUserRecoveryMobileNumber(String zuid, String mobileNumber) throws IAMException;
    GeoInfo _getGeoInfoV1(AccountsConstants.AuthMode authMode, String zaid, String zuid, boolean isOrgUser, List<GeoInfo.GeoAttribute> attributeNames) throws IAMException;
    boolean deleteGeoLocations(String zuid, List<String> geoLocationIds) throws IAMException;
    boolean deleteAllGeoLocations(String zuid) throws IAMException;
    Long addUserIPAddress(String ZUID, String groupName, List<IPRange> ipRanges, List<ConditionalPolicy.ClientApp> clientApps, Long expiryTime) throws IAMException;
    Long addUserIPAddress(String ZUID, String groupName, List<IPRange> ipRanges, List<ConditionalPolicy.ClientApp> clientApps, Long expiryTime, AccountsConstants.IPType ipType) throws IAMException;
    boolean updateUserIPAddress(String ZUID, Long groupIpId, String groupIpName, List<IPRange> groupIPRanges, List<ConditionalPolicy.ClientApp> clientApps, Long expiryTime) throws IAMException;
}

/*
 * Declares bulk user calls, each answering with a map keyed by string. To the reads of
 * BulkUserAPIAgentCache it adds password reset, expiry updates and an underscore-named counterpart
 * of each read, with matching parameters and result type.
 */
package com.adventnet.iam;

import com.adventnet.iam.IAMException.IAMErrorCode;
import com.zoho.accounts.AccountsConstants.PasswordHashFunctions;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Calls on many users at once.
 */
public interface BulkUserAPI extends BulkUserAPIAgentCache {

    Map<String, IAMErrorCode> resetPassword(String zaid, Map<String, String> userMap, PasswordHashFunctions hashFunction, boolean isOTP) throws IAMException;
    /**
     * This overload gives the one expiryDays value to every listed zuid; the next one takes a
     * separate value for each map key.
     */
    Map<String, IAMErrorCode> updateUserExpiryDays(String zaid, List<String> zuids, int expiryDays) throws IAMException;
    Map<String, IAMErrorCode> updateUserExpiryDays(String zaid, Map<String, Long> userExpiryMap) throws IAMException;
    Map<String, Address> _getUserAddress(final String zaid, final List<String> zuids) throws IAMException;
    Map<String, OrgLocation> _getUserWorkAddress(final String zaid, final List<String> zuids) throws IAMException;
    Map<String, Password> _getAllPasswordsInfo(String zaid, List<String> zuids) throws IAMException;
    Map<String, User> _getUsers(HashSet<String> zuids) throws IAMException;
    Map<String, UserPhoto> _getIsUserPhotoExistsV1(String zaid, List<String> zuids) throws IAMException;
    /**
     * A HashSet with a zoid picks this overload, which returns Address; a List with a zaid picks
     * the one above, which returns OrgLocation.
     */
    Map<String, Address> _getUserWorkAddress(String zoid, HashSet<String> zuids) throws IAMException;
    Map<String, UserOrgLocation> _getUserOrgLocation(String zoid, HashSet<String> zuids) throws IAMException;
}

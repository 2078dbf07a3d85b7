/*
 * Implements the multi-DC policy interface by rejecting every call. Each of the seven methods
 * throws an IAMException with error code Z101 and the message "Unsupported Operation", so none
 * returns a value or changes state. Callers that reach this implementation must be ready to catch
 * that exception for reads as well as writes.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.MultiDCAPI;
import com.adventnet.iam.MultiDCAllowedOrgInfo;
import com.adventnet.iam.MultiDCPolicy;
import com.adventnet.iam.VOMap;
import com.adventnet.zoho.Cacheable;

import java.util.List;

public class MultiDCAPIRestProtoImpl extends Cacheable implements MultiDCAPI {
    /**
     * Even the read path fails here, so a caller never gets an empty policy map back; it gets the
     * Z101 exception instead.
     */
    public VOMap<MultiDCPolicy> getMultiDCPolicies(String zoid) throws IAMException {
        throw new IAMException(IAMException.IAMErrorCode.Z101, "Unsupported Operation");
    }

    /**
     * The arguments are not looked at before the throw, so null or invalid input gets the same
     * Z101 error as valid input.
     */
    public MultiDCAllowedOrgInfo addMultiDCPolicy(String zoid, String targetOrgAdminEmail, MultiDCPolicy.MultiDCPolicyType policyType, MultiDCAllowedOrgInfo.MultiDCJoinType joinType, String displayName) throws IAMException {
        throw new IAMException(IAMException.IAMErrorCode.Z101, "Unsupported Operation");
    }

    public boolean addMultiDCPersonalUserPolicy(String zoid, MultiDCPolicy.MultiDCPolicyType policyType, List<String> dcs) throws IAMException {
        throw new IAMException(IAMException.IAMErrorCode.Z101, "Unsupported Operation");
    }

    public boolean updateMultiDCPolicyStatus(String zoid, MultiDCPolicy.MultiDCPolicyType policyType, String dc, String targetZoid, MultiDCAllowedOrgInfo.MultiDCPolicyStatus status) throws IAMException {
        throw new IAMException(IAMException.IAMErrorCode.Z101, "Unsupported Operation");
    }

    public boolean updateMultiDCPolicy(String zoid, MultiDCPolicy.MultiDCPolicyType policyType, MultiDCAllowedOrgInfo newInfo) throws IAMException {
        throw new IAMException(IAMException.IAMErrorCode.Z101, "Unsupported Operation");
    }

    public boolean updateAllMultiDCPolicyStatus(String zoid, MultiDCPolicy.MultiDCPolicyType policyType, MultiDCAllowedOrgInfo.MultiDCPolicyStatus status) throws IAMException {
        throw new IAMException(IAMException.IAMErrorCode.Z101, "Unsupported Operation");
    }

    public boolean updateMultiDCPersonalUserPolicyStatus(String zoid, MultiDCPolicy.MultiDCPolicyType policyType, List<String> dcs, MultiDCAllowedOrgInfo.MultiDCPolicyStatus policyStatus) throws IAMException {
        throw new IAMException(IAMException.IAMErrorCode.Z101, "Unsupported Operation");
    }
}

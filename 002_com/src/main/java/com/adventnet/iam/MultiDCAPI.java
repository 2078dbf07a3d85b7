/*
 * Declares the calls that add an org's multi-DC policies and change their allowed orgs and states;
 * reading policies comes from the extended MultiDCAPIAgentCache. Each call reports failure by
 * IAMException.
 */
package com.adventnet.iam;

import java.util.List;

/**
 * Policies that let the users of an organisation span several data centres.
 */
public interface MultiDCAPI extends MultiDCAPIAgentCache {
    /**
     * Returns the allowed-org entry made for the org whose admin has the given email.
     */
    MultiDCAllowedOrgInfo addMultiDCPolicy(String zoid, String targetOrgAdminEmail, MultiDCPolicy.MultiDCPolicyType policyType, MultiDCAllowedOrgInfo.MultiDCJoinType joinType, String displayName) throws IAMException;
    boolean addMultiDCPersonalUserPolicy(String zoid, MultiDCPolicy.MultiDCPolicyType policyType, List<String> dcs) throws IAMException;
    /**
     * Picks one allowed org by its data centre and zoid and sets it to PENDING, ACTIVE or
     * INACTIVE.
     */
    boolean updateMultiDCPolicyStatus(String zoid, MultiDCPolicy.MultiDCPolicyType policyType, String dc, String targetZoid, MultiDCAllowedOrgInfo.MultiDCPolicyStatus status) throws IAMException;
    boolean updateMultiDCPolicy(String zoid, MultiDCPolicy.MultiDCPolicyType policyType, MultiDCAllowedOrgInfo newInfo) throws IAMException;
    /**
     * Sets one status on every allowed org of the policy type.
     */
    boolean updateAllMultiDCPolicyStatus(String zoid, MultiDCPolicy.MultiDCPolicyType policyType, MultiDCAllowedOrgInfo.MultiDCPolicyStatus status) throws IAMException;
    boolean updateMultiDCPersonalUserPolicyStatus(String zoid, MultiDCPolicy.MultiDCPolicyType policyType, List<String> dcs, MultiDCAllowedOrgInfo.MultiDCPolicyStatus policyStatus) throws IAMException;
}

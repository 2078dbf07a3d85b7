package com.adventnet.iam;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import com.adventnet.iam.iterators.VOIterator;

/**
 * The RADIUS clients, policies, members and SSIDs of an organisation.
 */
public interface RadiusVOAPI extends RadiusVOAPIAgentCache {

    String addRadiusClient(int orgType, String zaaid, RadiusClient radiusClient, Set<RadiusMember> radiusMembers) throws IAMException;
    boolean updateRadiusClient(int orgType, String zaaid, String radiusClientId, RadiusClient radiusClient, Set<RadiusMember> radiusMembers, String[] deleteZids, String[] deleteRadiusIps) throws IAMException;
    boolean deleteRadiusClient(int orgType, String zaaid, String radiusClientId) throws IAMException;
    List<RadiusClient> _getRadiusClients(int orgType, String zaaid, List<String> missingRadiusIDKeys) throws IAMException;
    long getRadiusLastAccessedTime(int orgType, String zaaid, String radiusClientId) throws IAMException;
    String addRadiusSSID(int orgType, String zaaid, RadiusSSID ssidVO, Set<RadiusMember> radiusSSIDMembers) throws IAMException;
    boolean deleteRadiusSSID(int orgType, String zaaid, String ssidID) throws IAMException;
    boolean updateRadiusSSID(int orgType, String zaaid, String ssidID, RadiusSSID ssidVO, Set<RadiusMember> radiusMembers, String[] deleteUsersIds) throws IAMException;
    String addRadiusPolicy(int orgType, String zaaid, RadiusPolicy radiusPolicy, Set<RadiusMember> radiusPolicyMembers, Map<String, String> replyAttibutesMap) throws IAMException;
    boolean deleteRadiusPolicy(int orgType, String zaaid, String radiusPolicyId) throws IAMException;
    boolean updateRadiusPolicy(int orgType, String zaaid, String policyId, RadiusPolicy radiusPolicy, Set<RadiusMember> radiusPolicyMembers, Map<String, String> replyAttibutesMap, String[] deleteUsersIds, int[] deleteReplyAttributeKey) throws IAMException;
    boolean updateRadiusPolicyOrder(int orgType, String zaaid, String policyToBeOrderedId, String nextPolicyId) throws IAMException;
    List<RadiusPolicy> getRadiusPolicies(int orgType, String zaaid) throws IAMException;
    List<RadiusPolicy> _getRadiusPolicies(int orgType, String zaaid, List<String> missingKeys) throws IAMException;
    List<String> getRadiusPolicyOrder(int orgType, String zaaid) throws IAMException;
    RadiusPolicy getRadiusPolicy(int orgType, String zaaid, String radiusPolicyId) throws IAMException;
    List<RadiusSSID> _getRadiusSSIDs(int orgType, String zaaid, List<String> missingKeys) throws IAMException;
    Map<String, String> _getRadiusLastAccessedTime(int orgType, String zaaid, List<String> missingKeys) throws IAMException;
    List<RadiusSSID> getRadiusSSIDs(int orgType, String zaaid) throws IAMException;
    RadiusSSID getRadiusSSID(int orgType, String zaaid, String ssidID) throws IAMException;
    Map<RadiusUtil.RadiusEntity , Long> _getRadiusEntityModifiedTime(int orgType, String zaaid, List<RadiusUtil.RadiusEntity> entityNames) throws IAMException;
    List<RadiusMember> _getRadiusMembers(int orgType, String zaaid, String entityIdentifier, int start, int limit, RadiusUtil.RadiusEntity entityName) throws IAMException;
    List<RadiusMember> getRadiusClientMembers(int orgType, String zaaid, String policyId, int start, int limit) throws IAMException;
    List<RadiusMember> getRadiusSSIDMembers(int orgType, String zaaid, String ssid, int start, int limit) throws IAMException;
    List<RadiusMember> getRadiusPolicyMembers(int orgType, String zaaid, String policyId, int start, int limit) throws IAMException;
    @VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.RadiusVOAPI.getRadiusClientMembers")
    Iterator<RadiusMember> getRadiusClientMemberIterator(int orgType, String zaaid, String radiusPolicyId) throws IAMException;
    @VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.RadiusVOAPI.getRadiusSSIDMembers")
    Iterator<RadiusMember> getRadiusSSIDMemberIterator(int orgType, String zaaid, String radiusPolicyId) throws IAMException;
    @VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.RadiusVOAPI.getRadiusPolicyMembers")
    Iterator<RadiusMember> getRadiusPolicyMemberIterator(int orgType, String zaaid, String radiusPolicyId) throws IAMException;
    Map<String, String> _getAllowedReplyAttributes(int orgType, String zaaid, String zuid) throws IAMException;
}

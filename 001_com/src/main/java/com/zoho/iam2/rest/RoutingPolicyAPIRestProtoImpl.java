/*
 * Implements the routing-policy API by turning each call into REST requests on account resources
 * through RestProtoUtil, and converting between the protobuf messages and the API model types with
 * ProtoToZliteUtil. Routing policies carry an allowed-modes bit mask. When the SAML or JWT bits
 * are set, toRoutingPolicyMode checks that the referenced SAML or JWT authentications exist and
 * builds per-mode child records, which add and update write along with the policy. SAML and JWT
 * authentications, and their login and logout request parameters, are managed the same way. A
 * policy order read from the conditional policy API under the key "rou_pol" sorts the full policy
 * list and picks the first policy that applies to a given user.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.JWTAuthentication;
import com.adventnet.iam.PolicyUser;
import com.adventnet.iam.RequestParameter;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.RoutingPolicyAPI;
import com.adventnet.iam.SAMLAuthentication;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RoutingPolicyAPIRestProtoImpl extends Cacheable implements RoutingPolicyAPI {
    @Override
    public RoutingPolicy getRoutingPolicy(String zaid, String policyId) throws IAMException {
        // The mode sub-resource is attached so the fetched policy comes back together with its
        // per-auth-type mode records.
        Accounts.RoutingPolicyURI uri = Accounts.getRoutingPolicyURI(zaid, policyId);
        uri.addSubResource(Accounts.RESOURCE.ROUTINGPOLICYMODE.table());
        return ProtoToZliteUtil.toRoutingPolicy(zaid, (AccountsProto.Account.RoutingPolicy) RestProtoUtil.GET(uri));
    }

    @Override
    public List<RoutingPolicy> getAllRoutingPolicy(String zaid) throws IAMException {
        return getRoutingPolicyList(zaid, null);
    }

    /**
     * Returns the policies of an account, or only those whose ids are in policyIds when that list
     * is non-empty, or null when the GETS call yields no array. Results are keyed by policy id, so
     * a later message with the same id replaces an earlier one.
     */
    public List<RoutingPolicy> getRoutingPolicyList(String zaid, List<String> policyIds) throws IAMException {
        Accounts.RoutingPolicyURI uri = Accounts.getRoutingPolicyURI(zaid);
        uri.addSubResource(Accounts.RESOURCE.ROUTINGPOLICYMODE.table());
        // An empty list is treated like null for the query, so no IN criterion is added and every
        // policy is fetched. Only a null list triggers the ordering step below.
        if (policyIds != null && !policyIds.isEmpty()) {
            uri = uri.getQueryString()
                    .setCriteria(new Criteria(Accounts.RESOURCE.ROUTINGPOLICY.POLICY_ID, Criteria.Comparator.IN, policyIds.toArray())).build();
        }
        AccountsProto.Account.RoutingPolicy[] policies = (AccountsProto.Account.RoutingPolicy[]) RestProtoUtil.GETS(uri);
        if (policies != null) {
            Map<String, RoutingPolicy> result = new HashMap<>();
            for (AccountsProto.Account.RoutingPolicy policy : policies) {
                result.put(policy.getPolicyId(), ProtoToZliteUtil.toRoutingPolicy(zaid, policy));
            }
            // Ordering is applied only for the unfiltered call. The ids come from the conditional
            // policy API's order map, not from the "routing.policy.order" configuration written by
            // updateRoutingPolicyOrder.
            if (policyIds == null) {
                Map<String, List<String>> mapOrder = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyOrder(zaid);
                List<String> orderIds = mapOrder != null ? mapOrder.get("rou_pol") : null;
                if (orderIds != null && !orderIds.isEmpty()) {
                    List<RoutingPolicy> list = new ArrayList<>(policies.length);
                    // The list follows orderIds exactly, one entry per id, looked up in the map
                    // built above.
                    for (String orderId : orderIds) {
                        list.add(result.get(orderId));
                    }
                    return list;
                }
            }
            // Without an order list, or when ids were given, the order is that of HashMap
            // iteration, which is not defined.
            return new ArrayList<>(result.values());
        }
        return null;
    }

    /**
     * Stores the given ids as one comma-joined configuration value, after checking that the number
     * of matching policies equals the list size. For example, ids [a, b, a] match two policies, so
     * 2 differs from 3 and RP001 is thrown. A list naming an unknown id fails the same way.
     */
    public void updateRoutingPolicyOrder(String zaid, List<String> policyIds) throws IAMException {
        long count = (long) RestProtoUtil.COUNT(Accounts.getRoutingPolicyURI(zaid).getQueryString()
                .setCriteria(new Criteria(Accounts.RESOURCE.ROUTINGPOLICY.POLICY_ID, Criteria.Comparator.IN, policyIds.toArray())).build());
        if (count != ((long) policyIds.size())) {
            throw new IAMException(IAMException.IAMErrorCode.RP001);
        }
        RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(zaid, "routing.policy.order"), AccountsProto.Account.AccountConfiguration.newBuilder()
                .setConfigValue(String.join(",", policyIds)).build());
    }

    @Override
    public List<String> getRoutingPolicyOrder(String zaid) throws IAMException {
        // Reverses the comma join from updateRoutingPolicyOrder, so a stored "a,b" gives a mutable
        // list [a, b]. Null means no configuration exists.
        AccountsProto.Account.AccountConfiguration config = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "routing.policy.order"));
        if (config != null) {
            return new ArrayList<>(Arrays.asList(config.getConfigValue().split(",")));
        }
        return null;
    }

    public Iterator<PolicyUser> getRoutingPolicyUserIterator(String zaid, String policyId) throws IAMException {
        throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }

    /**
     * Fetches one page of user rows for a policy. start must be zero or more, and limit must be
     * between 1 and IAMUtil's iterator threshold; otherwise U122 is thrown before any request is
     * made. The result is null when getAllMessages yields no array.
     */
    public List<PolicyUser> getRoutingPolicyUsers(String zaid, String policyId, int start, int limit) throws IAMException {
        if (start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold()) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        AccountsProto.Account.RoutingPolicy.RoutingPolicyUser[] policyUsers = (AccountsProto.Account.RoutingPolicy.RoutingPolicyUser[]) RestProtoUtil
                .getAllMessages(Accounts.getRoutingPolicyUserURI(zaid, policyId), start, limit);
        if (policyUsers != null) {
            List<PolicyUser> result = new ArrayList<>(policyUsers.length);
            for (AccountsProto.Account.RoutingPolicy.RoutingPolicyUser policyUser : policyUsers) {
                result.add(new PolicyUser(policyUser.getZid(), policyUser.getZidType(), policyUser.getIsExcluded()));
            }
            return result;
        }
        return null;
    }

    /**
     * Applies a partial update in this order: the policy fields, then its mode records, then user
     * upserts, then user deletions. Each step runs only when its argument is non-null. More than
     * 100 users fails with U122 before anything is written. The method returns true whenever no
     * exception is thrown.
     */
    public boolean updateRoutingPolicy(String zaid, String policyId, RoutingPolicy policy, List<PolicyUser> policyUsers,
                                       String[] deleteUsersIds) throws IAMException {
        if (policyUsers != null && policyUsers.size() > 100) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        } else if (policy != null) {
            // A removed-modes value of -1 means nothing is to be removed, and an allowed-modes
            // value of -1 means no modes were supplied. Either value triggers a merge with the
            // stored mask instead of overwriting it.
            BitSet removedModes = policy.getRemovedModes() != -1 ? AccountsUtil.toBitSet(policy.getRemovedModes()) : null;
            AccountsProto.Account.RoutingPolicy updatedRoutingPolicy = ProtoToZliteUtil.toRoutingPolicy(policy);
            if (removedModes != null || policy.getAllowedModes() != -1) {
                // The stored policy is read only when a merge is needed. A missing policy yields
                // RP003.
                AccountsProto.Account.RoutingPolicy routingPolicy = (AccountsProto.Account.RoutingPolicy) RestProtoUtil
                        .GET(Accounts.getRoutingPolicyURI(zaid, policyId));
                if (routingPolicy == null) {
                    throw new IAMException(IAMException.IAMErrorCode.RP003);
                }
                // The merge starts from the stored mask, adds the supplied allowed modes, then
                // clears the removed ones. For example, stored bits {0, 2}, supplied {1} and
                // removed {2} give {0, 1}. Because removal runs after the OR, a bit both supplied
                // and removed ends up cleared.
                BitSet bitset = AccountsUtil.toBitSet(routingPolicy.getAllowedModes());
                if (policy.getAllowedModes() != -1) {
                    bitset.or(AccountsUtil.toBitSet(updatedRoutingPolicy.getAllowedModes()));
                }
                if (removedModes != null) {
                    bitset.andNot(removedModes);
                }
                updatedRoutingPolicy = updatedRoutingPolicy.toBuilder().setAllowedModes(AccountsUtil.toInt(bitset)).build();
            }
            RestProtoUtil.POSTonPUT(Accounts.getRoutingPolicyURI(zaid, policyId), updatedRoutingPolicy);
            // Mode records are written only for SAML or JWT bits present in the caller's allowed
            // modes, not in the merged mask. Each record is upserted at a URI keyed by its auth
            // type.
            List<AccountsProto.Account.RoutingPolicy.RoutingPolicyMode> modeList = toRoutingPolicyMode(zaid, policy);
            if (modeList != null) {
                for (AccountsProto.Account.RoutingPolicy.RoutingPolicyMode mode : modeList) {
                    RestProtoUtil.POSTonPUT(
                            Accounts.getRoutingPolicyModeURI(zaid, policyId, Integer.valueOf(mode.getAuthType())),
                            mode);
                }
            }
        }
        if (policyUsers != null) {
            for (PolicyUser policyUser : policyUsers) {
                // Each user is upserted at a URI keyed by its zid, so sending an existing zid
                // replaces that row.
                RestProtoUtil.POSTonPUT(Accounts.getRoutingPolicyUserURI(zaid, policyId, policyUser.getZid()),
                        ProtoToZliteUtil.toRoutingPolicyUser(policyUser));
            }
        }
        if (deleteUsersIds != null) {
            // All listed zids are removed with a single DELETE filtered by ZID IN the array.
            RestProtoUtil.DELETE(Accounts.getRoutingPolicyUserURI(zaid, policyId).getQueryString()
                    .setCriteria(new Criteria(Accounts.RESOURCE.ROUTINGPOLICYUSER.ZID, Criteria.Comparator.IN, (Object[]) deleteUsersIds))
                    .build());
        }
        return true;
    }

    /**
     * Creates a policy together with its mode and user records in one POST and returns the new
     * resource id. More than 100 users fails with U122. Allowed modes of -1 fail with RP002. When
     * appliesTo is 1 and no user list is given, U109 is thrown.
     */
    public String addRoutingPolicy(String zaid, RoutingPolicy policy, List<PolicyUser> policyUsers) throws IAMException {
        if (policyUsers != null && policyUsers.size() > 100) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        } else if (policy.getAllowedModes() == -1) {
            throw new IAMException(IAMException.IAMErrorCode.RP002, "Primary authmodes are mandatory");
        } else {
            // Mode validation runs before the POST, so a missing or unknown SAML or JWT id fails
            // without creating anything.
            List<AccountsProto.Account.RoutingPolicy.RoutingPolicyMode> modeList = toRoutingPolicyMode(zaid, policy);
            AccountsProto.Account.RoutingPolicy.Builder routingPolicy = ProtoToZliteUtil
                    .toRoutingPolicy(policy).toBuilder();
            if (modeList != null) {
                routingPolicy.addAllRoutingPolicyMode(modeList);
            }
            if (policyUsers != null) {
                List<AccountsProto.Account.RoutingPolicy.RoutingPolicyUser> userList = new ArrayList<>(policyUsers.size());
                for (PolicyUser policyUser : policyUsers) {
                    userList.add(ProtoToZliteUtil.toRoutingPolicyUser(policyUser));
                }
                routingPolicy.addAllRoutingPolicyUser(userList);
            } else if (1 == policy.getAppliesTo()) {
                throw new IAMException(IAMException.IAMErrorCode.U109, "Routing Policy users are mandatory");
            }
            return RestProtoUtil.POST(Accounts.getRoutingPolicyURI(zaid), routingPolicy.build()).getResourceInstance();
        }
    }

    /**
     * Builds the child mode records for the SAML and JWT bits of the allowed-modes mask. Each
     * record uses the mode's bit index as its auth type and the comma-joined auth ids as its auth
     * mode. Returns null when the mask is -1 or neither bit is set, so callers skip writing modes.
     */
    private List<AccountsProto.Account.RoutingPolicy.RoutingPolicyMode> toRoutingPolicyMode(String zaid, RoutingPolicy policy) throws IAMException {
        if (policy.getAllowedModes() != -1) {
            BitSet bitSet = AccountsUtil.toBitSet(policy.getAllowedModes());
            List<AccountsProto.Account.RoutingPolicy.RoutingPolicyMode> modeList = new ArrayList<>(1);
            if (bitSet.get(AccountsConstants.SignInPrimaryModes.SAML.getPrimaryMode())) {
                if (policy.getSAMLAuthIds() == null) {
                    throw new IAMException(IAMException.IAMErrorCode.SA001, "SAML authModes are mandatory");
                }
                // Existence is checked by counting matching SAML ids. For example, three ids of
                // which two exist give a count of 2, which is not 3, so SA001 is thrown. A
                // repeated id also makes the counts differ.
                long count = (long) RestProtoUtil.COUNT(Accounts.getSAMLAuthenticationURI(zaid).getQueryString()
                        .setCriteria(new Criteria(Accounts.RESOURCE.SAMLAUTHENTICATION.SAML_ID, Criteria.Comparator.IN,
                                (Object[]) policy.getSAMLAuthIds()))
                        .build());
                if (((long) policy.getSAMLAuthIds().length) != count) {
                    throw new IAMException(IAMException.IAMErrorCode.SA001);
                }
                modeList.add(AccountsProto.Account.RoutingPolicy.RoutingPolicyMode.newBuilder()
                        .setAuthType(AccountsConstants.SignInPrimaryModes.SAML.getPrimaryMode())
                        .setAuthMode(String.join(",", policy.getSAMLAuthIds())).build());
            }
            if (bitSet.get(AccountsConstants.SignInPrimaryModes.JWT.getPrimaryMode())) {
                if (policy.getJWTAuthIds() == null) {
                    throw new IAMException(IAMException.IAMErrorCode.JA001, "JWT authModes are mandatory");
                }
                // Same count check as for SAML, against JWT authentications, failing with JA001.
                long count = (long) RestProtoUtil.COUNT(Accounts.getJWTAuthenticationURI(zaid).getQueryString()
                        .setCriteria(new Criteria(Accounts.RESOURCE.JWTAUTHENTICATION.JWT_ID, Criteria.Comparator.IN,
                                (Object[]) policy.getJWTAuthIds()))
                        .build());
                if (((long) policy.getJWTAuthIds().length) != count) {
                    throw new IAMException(IAMException.IAMErrorCode.JA001);
                }
                modeList.add(AccountsProto.Account.RoutingPolicy.RoutingPolicyMode.newBuilder()
                        .setAuthType(AccountsConstants.SignInPrimaryModes.JWT.getPrimaryMode())
                        .setAuthMode(String.join(",", policy.getJWTAuthIds())).build());
            }
            // The non-empty check keeps an empty list from reaching callers, which only test for
            // null.
            if (modeList.size() != 0) {
                return modeList;
            }
        }
        return null;
    }

    public boolean deleteRoutingPolicy(String zaid, String policyId) throws IAMException {
        return RestProtoUtil.DELETE(Accounts.getRoutingPolicyURI(zaid, policyId));
    }

    public String addSAMLAuthentication(String zaid, SAMLAuthentication samlAuth, List<RequestParameter> customParams)
            throws IAMException {
        // Creates a SAML authentication and its custom request parameters in one POST, returning
        // the new resource id. A null parameter list adds no parameters.
        URI uri = Accounts.getSAMLAuthenticationURI(zaid);
        AccountsProto.Account.SAMLAuthentication.Builder authBuilder = ProtoToZliteUtil.toSAMLAuthentication(samlAuth).toBuilder();
        if (customParams != null) {
            List<AccountsProto.Account.SAMLAuthentication.SAMLReqParam> paramList = new ArrayList<>(customParams.size());
            for (RequestParameter customParam : customParams) {
                paramList.add(ProtoToZliteUtil.toSAMLReqParam(customParam));
            }
            authBuilder.addAllSAMLReqParam(paramList);
        }
        return RestProtoUtil.POST(uri, authBuilder.build()).getResourceInstance();
    }

    public List<SAMLAuthentication> getAllSAMLAuthentication(String zaid) throws IAMException {
        // Returns null, not an empty list, when the GETS call yields no array.
        AccountsProto.Account.SAMLAuthentication[] samlAuths = (AccountsProto.Account.SAMLAuthentication[]) RestProtoUtil
                .GETS(Accounts.getSAMLAuthenticationURI(zaid));
        if (samlAuths != null) {
            List<SAMLAuthentication> result = new ArrayList<>(samlAuths.length);
            for (AccountsProto.Account.SAMLAuthentication samlAuth : samlAuths) {
                result.add(ProtoToZliteUtil.toSAMLAuthentication(zaid, samlAuth));
            }
            return result;
        }
        return null;
    }

    public SAMLAuthentication getSAMLAuthentication(String zaid, String samlId) throws IAMException {
        return ProtoToZliteUtil.toSAMLAuthentication(zaid,
                (AccountsProto.Account.SAMLAuthentication) RestProtoUtil.GET(Accounts.getSAMLAuthenticationURI(zaid, samlId)));
    }

    /**
     * Applies a partial update. The authentication record is replaced when given, listed
     * parameters are upserted, and deleted parameters are removed in one request. Returns true
     * whenever no exception is thrown.
     */
    public boolean updateSAMLAuthentication(String zaid, String samlId, SAMLAuthentication authentication,
                                            List<RequestParameter> customParams, List<RequestParameter> deletedParams) throws IAMException {
        if (authentication != null) {
            AccountsProto.Account.SAMLAuthentication samlAuth = ProtoToZliteUtil
                    .toSAMLAuthentication(authentication);
            RestProtoUtil.POSTonPUT(Accounts.getSAMLAuthenticationURI(zaid, samlId), samlAuth);
        }
        if (customParams != null && customParams.size() > 0) {
            for (RequestParameter customParam : customParams) {
                // A parameter is addressed by its name in the URI plus a REQUEST_TYPE criterion,
                // so the same name can exist separately for login and logout requests.
                RestProtoUtil.POSTonPUT(Accounts.getSAMLReqParamURI(zaid, samlId, customParam.getParamName()).getQueryString()
                        .setCriteria(new Criteria(Accounts.RESOURCE.SAMLREQPARAM.REQUEST_TYPE, Integer.valueOf(customParam.getRequestType().getValue()))).build(),
                        ProtoToZliteUtil.toSAMLReqParam(customParam));
            }
        }
        if (deletedParams != null && deletedParams.size() > 0) {
            // The deletion filter ORs one (PARAM_NAME AND REQUEST_TYPE) pair per parameter. For
            // example, two parameters give (n1 ∧ t1) ∨ (n2 ∧ t2), which is sent as a single
            // DELETE.
            Criteria criteria = null;
            for (RequestParameter param : deletedParams) {
                Criteria temp = new Criteria(Accounts.RESOURCE.SAMLREQPARAM.PARAM_NAME, param.getParamName())
                        .and(new Criteria(Accounts.RESOURCE.SAMLREQPARAM.REQUEST_TYPE, Integer.valueOf(param.getRequestType().getValue())));
                criteria = criteria != null ? criteria.or(temp) : temp;
            }
            RestProtoUtil
                    .DELETE(Accounts.getSAMLReqParamURI(zaid, samlId).getQueryString().setCriteria(criteria).build());
        }
        return true;
    }

    public boolean deleteSAMLAuthentication(String zaid, String samlId) throws IAMException {
        return RestProtoUtil.DELETE(Accounts.getSAMLAuthenticationURI(zaid, samlId));
    }

    public boolean deleteJWTAuthentication(String zaid, String jwtId) throws IAMException {
        return RestProtoUtil.DELETE(Accounts.getJWTAuthenticationURI(zaid, jwtId));
    }

    /**
     * Collects the login-request parameters first and then the logout-request ones for a SAML or
     * JWT authentication, using two separate GETS calls. The list is created only when one of the
     * calls yields an array, so the result is null when both yield nothing or when mode is neither
     * SAML nor JWT.
     */
    public List<RequestParameter> getAllRequestParameter(String zaid, AccountsConstants.SignInPrimaryModes mode, String authId) throws IAMException {
        List<RequestParameter> paramsList = null;
        if (AccountsConstants.SignInPrimaryModes.SAML == mode) {
            AccountsProto.Account.SAMLAuthentication.SAMLReqParam[] loginParams = (AccountsProto.Account.SAMLAuthentication.SAMLReqParam[]) RestProtoUtil
                    .GETS(Accounts.getSAMLReqParamURI(zaid, authId).getQueryString()
                            .setCriteria(new Criteria(Accounts.RESOURCE.SAMLREQPARAM.REQUEST_TYPE, Integer.valueOf(RequestParameter.RequestType.LOGIN_REQUEST.getValue()))).build());
            AccountsProto.Account.SAMLAuthentication.SAMLReqParam[] logoutParams = (AccountsProto.Account.SAMLAuthentication.SAMLReqParam[]) RestProtoUtil
                    .GETS(Accounts.getSAMLReqParamURI(zaid, authId).getQueryString()
                            .setCriteria(new Criteria(Accounts.RESOURCE.SAMLREQPARAM.REQUEST_TYPE, Integer.valueOf(RequestParameter.RequestType.LOGOUT_REQUEST.getValue()))).build());
            if (loginParams != null) {
                paramsList = new ArrayList<>();
                for (AccountsProto.Account.SAMLAuthentication.SAMLReqParam param : loginParams) {
                    paramsList.add(ProtoToZliteUtil.toRequestParameter(param));
                }
            }
            if (logoutParams != null) {
                // The list may still be null here if the login query yielded nothing, so it is
                // created lazily.
                if (paramsList == null) {
                    paramsList = new ArrayList<>();
                }
                for (AccountsProto.Account.SAMLAuthentication.SAMLReqParam param : logoutParams) {
                    paramsList.add(ProtoToZliteUtil.toRequestParameter(param));
                }
            }
        } else if (AccountsConstants.SignInPrimaryModes.JWT == mode) {
            AccountsProto.Account.JWTAuthentication.JWTReqParam[] loginParams = (AccountsProto.Account.JWTAuthentication.JWTReqParam[]) RestProtoUtil
                    .GETS(Accounts.getJWTReqParamURI(zaid, authId).getQueryString()
                            .setCriteria(new Criteria(Accounts.RESOURCE.JWTREQPARAM.REQUEST_TYPE, Integer.valueOf(RequestParameter.RequestType.LOGIN_REQUEST.getValue()))).build());
            AccountsProto.Account.JWTAuthentication.JWTReqParam[] logoutParams = (AccountsProto.Account.JWTAuthentication.JWTReqParam[]) RestProtoUtil
                    .GETS(Accounts.getJWTReqParamURI(zaid, authId).getQueryString()
                            .setCriteria(new Criteria(Accounts.RESOURCE.JWTREQPARAM.REQUEST_TYPE, Integer.valueOf(RequestParameter.RequestType.LOGOUT_REQUEST.getValue()))).build());
            if (loginParams != null) {
                paramsList = new ArrayList<>();
                for (AccountsProto.Account.JWTAuthentication.JWTReqParam param : loginParams) {
                    paramsList.add(ProtoToZliteUtil.toRequestParameter(param));
                }
            }
            if (logoutParams != null) {
                if (paramsList == null) {
                    paramsList = new ArrayList<>();
                }
                for (AccountsProto.Account.JWTAuthentication.JWTReqParam param : logoutParams) {
                    paramsList.add(ProtoToZliteUtil.toRequestParameter(param));
                }
            }
        }
        return paramsList;
    }

    /**
     * Creates a JWT authentication and its custom request parameters in one POST, returning the
     * new resource id.
     */
    public String addJWTAuthentication(String zaid, JWTAuthentication authentication, List<RequestParameter> customParams)
            throws IAMException {
        AccountsProto.Account.JWTAuthentication.Builder jwtAuth = ProtoToZliteUtil.toJWTAuthentication(authentication).toBuilder();
        if (customParams != null) {
            List<AccountsProto.Account.JWTAuthentication.JWTReqParam> paramList = new ArrayList<>(customParams.size());
            for (RequestParameter customParam : customParams) {
                paramList.add(ProtoToZliteUtil.toJWTReqParam(customParam));
            }
            jwtAuth.addAllJWTReqParam(paramList);
        }
        return RestProtoUtil.POST(Accounts.getJWTAuthenticationURI(zaid), jwtAuth.build()).getResourceInstance();
    }

    /**
     * Mirrors updateSAMLAuthentication for JWT: optional replace, per-parameter upsert by name and
     * request type, then one DELETE whose filter ORs the (name, type) pairs.
     */
    public boolean updateJWTAuthentication(String zaid, String jwtId, JWTAuthentication authentication,
                                           List<RequestParameter> customParams, List<RequestParameter> deletedParams) throws IAMException {
        if (authentication != null) {
            RestProtoUtil.POSTonPUT(Accounts.getJWTAuthenticationURI(zaid, jwtId), ProtoToZliteUtil.toJWTAuthentication(authentication));
        }
        if (customParams != null && customParams.size() > 0) {
            for (RequestParameter customParam : customParams) {
                RestProtoUtil.POSTonPUT(Accounts.getJWTReqParamURI(zaid, jwtId, customParam.getParamName()).getQueryString()
                        .setCriteria(new Criteria(Accounts.RESOURCE.JWTREQPARAM.REQUEST_TYPE, Integer.valueOf(customParam.getRequestType().getValue()))).build(),
                        ProtoToZliteUtil.toJWTReqParam(customParam));
            }
        }
        if (deletedParams != null && deletedParams.size() > 0) {
            Criteria criteria = null;
            for (RequestParameter param : deletedParams) {
                Criteria temp = new Criteria(Accounts.RESOURCE.JWTREQPARAM.PARAM_NAME, param.getParamName())
                        .and(new Criteria(Accounts.RESOURCE.JWTREQPARAM.REQUEST_TYPE, Integer.valueOf(param.getRequestType().getValue())));
                criteria = criteria != null ? criteria.or(temp) : temp;
            }
            RestProtoUtil.DELETE(Accounts.getJWTReqParamURI(zaid, jwtId).getQueryString().setCriteria(criteria).build());
        }
        return true;
    }

    /**
     * Returns null, not an empty list, when the GETS call yields no array.
     */
    public List<JWTAuthentication> getAllJWTAuthentication(String zaid) throws IAMException {
        AccountsProto.Account.JWTAuthentication[] jwtAuths = (AccountsProto.Account.JWTAuthentication[]) RestProtoUtil.GETS(Accounts.getJWTAuthenticationURI(zaid));
        if (jwtAuths != null) {
            List<JWTAuthentication> result = new ArrayList<>(jwtAuths.length);
            for (AccountsProto.Account.JWTAuthentication jwtAuth : jwtAuths) {
                result.add(ProtoToZliteUtil.toJWTAuthentication(zaid, jwtAuth));
            }
            return result;
        }
        return null;
    }

    public JWTAuthentication getJWTAuthentication(String zaid, String jwtId) throws IAMException {
        return ProtoToZliteUtil.toJWTAuthentication(zaid, (AccountsProto.Account.JWTAuthentication) RestProtoUtil.GET(Accounts.getJWTAuthenticationURI(zaid, jwtId)));
    }

    @Override
    public String getRoutingPolicyLastModifiedTime(String zaid) throws IAMException {
        List<RoutingPolicy> policies = Util.routingPolicyAPI.getAllRoutingPolicy(zaid);
        if (policies != null) {
            Long modifiedTime = Long.valueOf(-1);
            for (RoutingPolicy policy : policies) {
                modifiedTime = ProtoToZliteUtil.getLastModifiedTime(modifiedTime, policy.getModifiedTime());
            }
            AccountsProto.Account.AccountConfiguration config = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "routing.policy.order"));
            if (config != null) {
                // A configuration modified time of -1 falls back to its created time, so a
                // configuration that was never modified still counts.
                modifiedTime = ProtoToZliteUtil.getLastModifiedTime(modifiedTime, config.getModifiedTime() != -1 ? config.getModifiedTime() : config.getCreatedTime());
            }
            return modifiedTime + "";
        }
        return null;
    }

    /**
     * Walks the policy ids under "rou_pol" in their stored order, fetching each policy, and
     * returns the first one that isRoutingPolicyAllowed accepts for the user. Returns null when
     * there is no order list or no policy applies.
     */
    public RoutingPolicy getHighPriorityRoutingPolicy(String zaid, String zuid, long policyModifiedTime) throws IAMException {
        Map<String, List<String>> mapOrder = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyOrder(zaid);
        List<String> policyIds = mapOrder != null ? mapOrder.get("rou_pol") : null;
        if (policyIds != null) {
            for (String policyId : policyIds) {
                RoutingPolicy policy = Util.routingPolicyAPI.getRoutingPolicy(zaid, policyId);
                if (isRoutingPolicyAllowed(zaid, zuid, policy)) {
                    return policy;
                }
            }
        }
        return null;
    }

    /**
     * Decides whether a policy applies to a user. Null or disabled policies never apply. A
     * matching user row marked excluded rejects the user at once. With appliesTo 1, at least one
     * matching non-excluded row is required; otherwise the policy applies unless an exclusion
     * matched.
     */
    public static boolean isRoutingPolicyAllowed(String zaid, String zuid, RoutingPolicy policy) throws IAMException {
        if (policy == null || !policy.isEnabled()) {
            return false;
        }
        boolean isPolicyApplied = false;
        // The query fetches rows whose ZID equals the user's zuid, plus every row of ZID_TYPE 2.
        // The type-2 rows are then narrowed below by a group-membership check.
        AccountsProto.Account.RoutingPolicy.RoutingPolicyUser[] policyUsers = (AccountsProto.Account.RoutingPolicy.RoutingPolicyUser[]) RestProtoUtil
                .GETS(Accounts.getRoutingPolicyUserURI(zaid, policy.getPolicyId()).getQueryString()
                        .setCriteria(new Criteria(Accounts.RESOURCE.ROUTINGPOLICYUSER.ZID, zuid)
                                .or(Accounts.RESOURCE.ROUTINGPOLICYUSER.ZID_TYPE, Integer.valueOf(2)))
                        .build());
        if (policyUsers != null) {
            for (AccountsProto.Account.RoutingPolicy.RoutingPolicyUser policyUser : policyUsers) {
                // A type-1 row can only have been returned because its ZID equals zuid, so it
                // matches directly. A type-2 row matches when Util.GROUPAPI reports the user as a
                // member of the group whose id is that row's zid.
                if (policyUser.getZidType() == 1 || (policyUser.getZidType() == 2
                        && Util.GROUPAPI.isGroupMember(IAMUtil.getLong(policyUser.getZid()), IAMUtil.getLong(zuid)))) {
                    // An exclusion wins over any inclusion: returning at once means a later
                    // matching row cannot re-enable the policy.
                    if (policyUser.getIsExcluded()) {
                        return false;
                    }
                    isPolicyApplied = true;
                }
            }
        }
        boolean isRestrictedPolicy = policy.getAppliesTo() == 1;
        return isRestrictedPolicy ? isPolicyApplied : true;
    }
}

/*
 * Decides whether an org user's request passes the org's conditional access policies and IP
 * restrictions. getConditionalAccessLite first checks the managed device, then walks the user's
 * allowed policies in the order the policy API returns them. For each policy it builds
 * per-condition inputs from the IP, the device, the user agent and the routing policy, and asks
 * the policy API to evaluate it. validateRequest turns that result into a denial exception or,
 * when no IP-type condition was involved, falls back to the user IP allow list. Results are kept
 * on the current request under "CA_LITE" and "HP_RP", so repeat calls within one request reuse a
 * non-null result.
 */
package com.adventnet.iam;

import com.adventnet.iam.ConditionalAccess.ConditionType;
import com.adventnet.iam.ConditionalAccess.MDMEnrollment;
import com.adventnet.iam.ConditionalAccess.Platform;
import com.adventnet.iam.ConditionalPolicy.AccessControl;
import com.adventnet.iam.ConditionalPolicy.ClientApp;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil.TokenType;
import com.adventnet.iam.ManagedDeviceDetails.ManagedDeviceRestrictedType;
import com.adventnet.iam.security.UserAgent;
import com.zoho.accounts.AccountsConstants.AuthMode;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsUtil;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ConditionalAccessUtil {
    private static final Logger LOGGER = Logger.getLogger(ConditionalAccessUtil.class.getName());

    public static ConditionalAccessLite getConditionalAccessLite(User user, HttpServletRequest request, String deviceId) throws IAMException {
        // Resolves the caller's IP, user agent and device details from the request, then evaluates
        // as a sign-in token.
        return getConditionalAccessLite(TokenType.SIGNIN_TOKEN, user, IAMUtil.getRemoteUserIPAddress(request), IAMUtil.getUserAgent(request), IAMUtil.validateAndGetDeviceDetails(deviceId));
    }

    public static ConditionalAccessLite getConditionalAccessLite(TokenType tokenType, User user, String ipAddress, String device, ManagedDeviceDetails deviceDetails) throws IAMException {
    	// A null user or a user who is not an org user gets null without any policy lookup.
    	if(user != null && user.isOrgUser()) {
    	    HttpServletRequest request = IAMUtil.getCurrentRequest();
    	    // Only a non-null stored result short-circuits; a null stored earlier leads to a fresh
    	    // evaluation.
    	    if(request != null && request.getAttribute("CA_LITE") != null) {
    	        return (ConditionalAccessLite) request.getAttribute("CA_LITE");
    	    }
    	    // This stays "UNKNOWN_DEVICE" when no device details are given or the status is
    	    // neither active nor blocked. MANAGED_DEVICE conditions receive this string.
    	    String deviceId = "UNKNOWN_DEVICE";
    	    if(deviceDetails != null) {
    	        switch(deviceDetails.getStatus()) {
    	            case ACTIVE:
    	                // An active device marked restricted must also grant access to this user's
    	                // org and user ids; otherwise the call fails with MDM002 before any policy
    	                // is read.
    	                if(deviceDetails.getRestrictedType() == ManagedDeviceRestrictedType.RESTRICTED && !deviceDetails.checkForDeviceAccess(user.getZaid(), user.getZuid())) {
    	                    throw new IAMException(IAMErrorCode.MDM002, "DEVICE_NOT_ALLOWED");
    	                }
    	                deviceId = deviceDetails.getMdmToken();
    	                break;
    	            // Either blocked status rejects the request with MDM004.
    	            case TEMPORARLY_BLOCKED:
    	            case PERMANENT_BLOCKED:
    	                throw new IAMException(IAMErrorCode.MDM004, "DEVICE_NOT_ALLOWED");
    	            default:
    	                break;
    	        }
    	    }
            Map<String, String> modifiedMap = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyModifiedTime(user.getZaid());
            String modifiedTime = null;
            // Without a valid "con_pol" modified time the method returns null. The time is passed
            // to both policy lookups below.
            if(modifiedMap != null && (modifiedTime = modifiedMap.get("con_pol")) != null &&  IAMUtil.isValid(modifiedTime)) {
                long time = IAMUtil.getLong(modifiedTime);
                ConditionalAccessLite value = null;
                try {
                    List<String> liteList = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAllowedConditionalPolicy(user.getZaid(), user.getZuid(), time);
                    // Accumulates validated-condition bits across every evaluated policy, so a
                    // later result also reports conditions checked by earlier policies that did
                    // not match.
                    BitSet allConditions = new BitSet();
                    if(liteList != null && !liteList.isEmpty()) {
                        for(String condition : liteList) {
                            ConditionalPolicyLite liteCondition = ConditionalPolicyLite.parseLiteString(condition);
                            if(liteCondition != null) {
                                List<ConditionType> conditions = liteCondition.getAllowedConditions();
                                // A policy with no allowed conditions yields an object built from
                                // its ids alone, and the walk stops there.
                                if(conditions == null) {
                                    value = new ConditionalAccessLite(liteCondition.getConditionalId(), liteCondition.getConditionMatch().getValue(), liteCondition.getAccessControl().getValue());
                                    return value;
                                }
                                // Mail client tokens only consider policies whose client apps
                                // include TPCLIENT; all others are skipped.
                                if(TokenType.MAILCLIENT == tokenType) {
                                    List<ClientApp> clientApps = liteCondition.getClientApps();
                                    if(clientApps == null || !clientApps.contains(ClientApp.TPCLIENT)) {
                                        continue;
                                    }
                                }
                                Map<String, Object> parameters = new HashMap<>();
                                for(ConditionType condType : conditions) {
                                    Object parameter = null;
                                    switch(condType) {
                                        case LOCATION:
                                        case IP_ADDRESS:
                                            parameter = ipAddress;
                                            break;
                                            
                                        case MANAGED_DEVICE:
                                            parameter = deviceId;
                                            break;
                                            
                                        // DAY and TIME get fixed markers instead of a value; the
                                        // user's timezone goes to the evaluation call separately.
                                        case DAY:
                                            parameter = "D";
                                            break;
                                            
                                        case TIME:
                                            parameter = "T";
                                            break;
                                            
                                        case PLATFORM:
                                            Platform platform = null;
                                            // Only sign-in, ticket and MDM-skip internal ticket
                                            // tokens that have a user agent string resolve a
                                            // platform. Everything else is evaluated as
                                            // "UNKNOWN_PLATFORM".
                                            if((TokenType.SIGNIN_TOKEN == tokenType || TokenType.TICKET == tokenType || tokenType == TokenType.MDM_SKIP_INTERNAL_TICKET) && device != null) {
                                                UserAgent userAgent = new UserAgent(device);
                                                if(userAgent != null) {
                                                    platform = Platform.getPlatform(userAgent.getOsName());
                                                }
                                            }
                                            parameter = platform != null ? platform.name() : "UNKNOWN_PLATFORM";
                                            break;
                                            
                                        case ROUTING_POLICY:
                                            RoutingPolicy routingPolicy = null;
                                            // For the same three token types, the routing policy
                                            // comes from getHighPriorityRoutingPolicy, which has
                                            // its own request cache; otherwise the input is
                                            // "UNKNOWN_POLICY".
                                            if((TokenType.SIGNIN_TOKEN == tokenType || TokenType.TICKET == tokenType || TokenType.MDM_SKIP_INTERNAL_TICKET == tokenType)) {
                                                routingPolicy = getHighPriorityRoutingPolicy(user);
                                            }
                                            parameter = routingPolicy != null ? routingPolicy.getPolicyId() : "UNKNOWN_POLICY";
                                            break;
                                            
                                        default:
                                            break;
                                    }
                                    // Only the default branch leaves parameter null, so condition
                                    // types without a case are sent with no input.
                                    if(parameter != null) {
                                        parameters.put(condType.name(), parameter);
                                    }
                                }
                                value = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getConditionalAccessLite(user.getZaid(), liteCondition.getConditionalId(), liteCondition.isConditionMatchAny(), tokenType, user.getTimezone(), parameters, time);
                                if(value != null) {
                                    // For example, if the first policy reported bits 0 and 2 and
                                    // the second reports bit 3, the second result is rewritten to
                                    // carry bits 0, 2 and 3.
                                    allConditions.or(AccountsUtil.toBitSet(value.getValidatedConditions()));
                                    value.setValidatedConditions(AccountsUtil.toInt(allConditions));
                                    // A null-cache result means this policy did not give a full
                                    // match, so the walk continues; the first full result is
                                    // returned.
                                    if(!value.getIsNullCache()) {
                                        return value;
                                    }
                                }
                            }
                        }
                    }
                } finally {
                    // Runs on every exit, including early returns and exceptions, so the attribute
                    // holds the last value assigned. When the loop ends without a full result,
                    // that is whatever the last evaluated policy returned, possibly null.
                    if(request != null) {
                        request.setAttribute("CA_LITE", value);
                    }
                }
                return value;
            }
        }
        return null;
    }
    
    public static ConditionalAccessLite validateRequest(TokenType tokenType, User user, String ipAddress, String deviceId) throws IAMException {
        return validateRequest(tokenType, user, ipAddress, deviceId, (String) null);
    }
    
    public static ConditionalAccessLite validateRequest(TokenType tokenType, User user, String ipAddress, String deviceId, String device) throws IAMException {
        ManagedDeviceDetails deviceDetails = IAMUtil.validateAndGetDeviceDetails(deviceId);
        return validateRequest(tokenType, user, ipAddress, device, deviceDetails);
    }

    public static ConditionalAccessLite validateRequest(TokenType tokenType, User user, String ipAddress, String device, ManagedDeviceDetails deviceDetails) throws IAMException {
        try {
            ConditionalAccessLite accessLite = getConditionalAccessLite(tokenType, user, ipAddress, device, deviceDetails);
            // The IP allow list check is skipped when IP_ADDRESS, LOCATION or MANAGED_DEVICE
            // appear among the validated bits, or among the matched bits of a full result.
            boolean allowIPCheck = true;
            if(accessLite != null) {
                BitSet allBits = AccountsUtil.toBitSet(accessLite.getValidatedConditions());
                if(allBits != null && allBits.cardinality() > 0) {
                    allowIPCheck = !(allBits.get(ConditionType.IP_ADDRESS.getValue()) || allBits.get(ConditionType.LOCATION.getValue()) || allBits.get(ConditionType.MANAGED_DEVICE.getValue()));
                }
                // A null-cache result reaches the caller as null, but its validated bits have
                // already set allowIPCheck.
                if(accessLite.getIsNullCache()) {
                    accessLite = null;
                } else {
                    BitSet bitset = AccountsUtil.toBitSet(accessLite.getMatchedConditions());
                	// A matching DENY policy throws the error code and cause of the first matched
                	// condition in ConditionType declaration order. If no matched bit is set, it
                	// throws A103.
                	if(accessLite.getAccessControl() == AccessControl.DENY) {
                		// A sign-in with the self-enrollment MDM value is returned instead of
                		// thrown, leaving the handling to the caller.
                		if(TokenType.SIGNIN_TOKEN == tokenType && MDMEnrollment.SELF_ENROLLMENT.getValue() == accessLite.getMDMEnrollment()) {
                			return accessLite;
                		}
                		if(bitset.cardinality() > 0) {
	                		for(ConditionType condtionType: ConditionType.values()) {
	                			if(bitset.get(condtionType.getValue())) {
	                				throw new IAMException(condtionType.getIAMErrorCode(), condtionType.getCause());	                				
	                			}
	                		}
                		}
                		throw new IAMException(IAMErrorCode.A103);
                	}
                	if(allowIPCheck) {
                	    allowIPCheck = !(bitset.get(ConditionType.IP_ADDRESS.getValue()) || bitset.get(ConditionType.LOCATION.getValue()) || bitset.get(ConditionType.MANAGED_DEVICE.getValue()));
                	}
                }
            }
            if (allowIPCheck) {
            	boolean isIPAllowed = false;
            	// SIGNIN_TOKEN maps to SIGNIN, MAILCLIENT maps to TPCLIENT, and every other token
            	// type maps to ALL_OTHER.
            	AuthMode authMode = (tokenType == TokenType.SIGNIN_TOKEN ? AuthMode.SIGNIN : (tokenType == TokenType.MAILCLIENT ? AuthMode.TPCLIENT : AuthMode.ALL_OTHER));
            	IAMErrorCode errorCode = null;
            	try {
            		isIPAllowed = IAMProxy._getIAMInstance().getUserAPI().isUserIPAllowed(authMode, user.getZaid(), user.getZuid(), user.isOrgUser(), ipAddress);
            	} catch(IAMException ex) {
					errorCode = ex.getErrorCodeObj();
				} finally {
					// A refused or failed check throws IP_NOT_ALLOWED, using T102 when no error
					// code was captured.
					if(!isIPAllowed) {
						if(errorCode == null) {
							errorCode = IAMErrorCode.T102;
						}
						throw new IAMException(errorCode, "IP_NOT_ALLOWED");
					}
				}
            }
            return accessLite;
        } catch(IAMException ex) {
            LOGGER.log(Level.SEVERE, "Exception occured while validating the request", ex);
            throw ex;
        }
    }

    /**
     * Compares ISO day numbers, Monday 1 to Sunday 7, as strings. It uses the given zone, or the
     * system zone when zoneId is null. A Wednesday matches only if the list holds "3". A null list
     * gives false.
     */
    public static boolean isCurrentDayAllowed(ZoneId zoneId, List<String> list) {
        if(list != null) {
            LocalDate date = zoneId != null ? LocalDate.now(zoneId) : LocalDate.now();
            return list.contains(String.valueOf(date.getDayOfWeek().getValue())); 
        }
        return false;
    }
    
    /**
     * Each entry is "HHMM-HHMM", with the hour in the first two digits of each side. Both bounds
     * are exclusive: for "0900-1800", exactly 09:00:00 and 18:00:00 are rejected while 09:01
     * passes. A range whose end precedes its start can never match. A null list gives false.
     */
    public static boolean isCurrentTimeAllowed(ZoneId zoneId, List<String> list) {
        if(list != null) {
            LocalTime time = zoneId != null ? LocalTime.now(zoneId) : LocalTime.now();
            for(String timeRange : list) {
                String[] range = timeRange.split("-");
                LocalTime startTime = LocalTime.of(IAMUtil.getInt(range[0].substring(0, 2)), IAMUtil.getInt(range[0].substring(2)));
                LocalTime endTime = LocalTime.of(IAMUtil.getInt(range[1].substring(0, 2)), IAMUtil.getInt(range[1].substring(2)));
                if(time.isAfter(startTime) && time.isBefore(endTime)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Returns the routing policy ids allowed for an org user, or null when the org has no valid
     * "rou_pol" modified time. That time is passed to the routing policy API.
     */
    public static List<String> getAllowedRoutingPolicy(User user) throws IAMException {
        if(user != null && user.isOrgUser()) {
            Map<String, String> modifiedMap = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyModifiedTime(user.getZaid());
            String modifiedTime = null;
            if(modifiedMap != null && (modifiedTime = modifiedMap.get("rou_pol")) != null &&  IAMUtil.isValid(modifiedTime)) {
                return IAMProxy._getIAMInstance().getRoutingPolicyAPI().getAllowedRoutingPolicy(user.getZaid(), user.getZuid(), IAMUtil.getLong(modifiedTime));
            }
        }
        return null;
    }
    
    /**
     * Takes the first id of the allowed list as the high-priority policy and stores it on the
     * request under "HP_RP". As with "CA_LITE", a stored null is not reused.
     */
    public static RoutingPolicy getHighPriorityRoutingPolicy(User user) throws IAMException {
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        if(request != null && request.getAttribute("HP_RP") != null) {
            return (RoutingPolicy) request.getAttribute("HP_RP");
        }
        RoutingPolicy policy = null;
        try {
            List<String> list = getAllowedRoutingPolicy(user);
            if(list != null && !list.isEmpty()) {
                policy = IAMProxy._getIAMInstance().getRoutingPolicyAPI().getRoutingPolicy(user.getZaid(), list.get(0));
            }
        } finally {
            if(request != null) {
                request.setAttribute("HP_RP", policy);
            }
        }
        return policy;
    }

    /**
     * Routing policies are assigned per user, the same for every token type.
     */
    public static RoutingPolicy getHighPriorityRoutingPolicy(User user, TokenType tokenType) throws IAMException {
        return getHighPriorityRoutingPolicy(user);
    }

    /**
     * The first allowed routing policy of the org member, for callers that hold its ids and no
     * User. Null when the org has no "rou_pol" modified time or no policy allows the member.
     */
    public static RoutingPolicy getHighPriorityRoutingPolicy(String zaid, String zuid, TokenType tokenType) throws IAMException {
        // Does the same lookup as getAllowedRoutingPolicy followed by the first-id pick, but
        // without the org-user check or the request cache.
        Map<String, String> modifiedMap = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyModifiedTime(zaid);
        String modifiedTime = modifiedMap != null ? modifiedMap.get("rou_pol") : null;
        if(IAMUtil.isValid(modifiedTime)) {
            List<String> list = IAMProxy._getIAMInstance().getRoutingPolicyAPI().getAllowedRoutingPolicy(zaid, zuid, IAMUtil.getLong(modifiedTime));
            if(list != null && !list.isEmpty()) {
                return IAMProxy._getIAMInstance().getRoutingPolicyAPI().getRoutingPolicy(zaid, list.get(0));
            }
        }
        return null;
    }

	public static boolean isUserAllowedForPrimaryFactor(User user, SignInPrimaryModes primaryMode) throws IAMException {
		// A null primary mode, no routing policy, or a policy without primary modes all allow the
		// user. The user is refused only when the policy lists modes and primaryMode is not among
		// them.
		if (primaryMode != null) {
			RoutingPolicy policy = getHighPriorityRoutingPolicy(user);
			if (policy != null && policy.getSigninPrimaryModes() != null) {
				List<SignInPrimaryModes> modes = policy.getSigninPrimaryModes();
				if (!modes.contains(primaryMode)) {
					return false;
				}
			}
		}
		return true;
	}
}

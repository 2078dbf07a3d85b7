/*
 * Mirrors changes to legacy auth-domain records into routing-policy and conditional-policy
 * resources. The records covered are SAML or JWT settings, the MFA policy, authorized IPs,
 * session, idle, mail-client and trusted-device policies, user-domain members, request params and
 * domain order. Each public handler takes the triggering method and a data object, row or message,
 * and turns the auth-domain name into a policy id through getIdentifier or getSpIdentifier. It
 * reads current state with RestProtoUtil GET, GETS or COUNT, then creates, updates or deletes
 * resources on requests marked with "skip.handlers". A newly posted policy is inserted into the
 * policy order, with findNextId choosing its neighbour, and then receives a copy of the domain's
 * users. The "deny_"-prefixed id holds the deny-type conditional policy that sits beside the plain
 * id for the same domain.
 */
package com.zoho.accounts.internal.tasks;

import static com.zoho.accounts.AccountsConstants.AuthDomainPolicy.ENABLE_MAIL_CLIENT_IP_RESTRICTION;
import static com.zoho.accounts.AccountsConstants.AuthDomainPolicy.IP_RESTRICTION_FOR_MAIL_CLIENT_ALONE;
import static com.zoho.accounts.AccountsConstants.AuthDomainPolicy.SESSION_VALIDITY_IN_DAYS;
import static com.zoho.accounts.AccountsConstants.AuthDomainPolicy.SESSION_VALIDITY_IN_HOURS;
import static com.zoho.accounts.AccountsConstants.AuthDomainPolicy.TICKET_IDLE_TIME_IN_MIN;
import static com.zoho.accounts.AccountsConstants.AuthDomainPolicy.TRUSTED_DEVICE_ACCESS;

import com.adventnet.iam.ConditionalAccess;
import com.adventnet.iam.ConditionalAccess.ConditionType;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.ConditionalPolicy.ConditionMatch;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ManagedDeviceCondition;
import com.adventnet.iam.ManagedDeviceDetails;
import com.adventnet.iam.ManagedDeviceDetails.ManagedDevicePolicyValue;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.Accounts.UserDomainURI;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AuthModes;
import com.zoho.accounts.AccountsConstants.IdentityProvider.SignInType;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AccountConfiguration;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.AuthDomainPolicy;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.AuthorizedIp;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml.SAMLParams;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.UserDomain;
import com.zoho.accounts.AccountsProto.Account.ConditionalPolicy.ConditionalUser;
import com.zoho.accounts.AccountsProto.Account.IpAddress;
import com.zoho.accounts.AccountsProto.Account.JWTAuthentication;
import com.zoho.accounts.AccountsProto.Account.JWTAuthentication.JWTReqParam;
import com.zoho.accounts.AccountsProto.Account.RoutingPolicy;
import com.zoho.accounts.AccountsProto.Account.RoutingPolicy.RoutingPolicyMode;
import com.zoho.accounts.AccountsProto.Account.RoutingPolicy.RoutingPolicyUser;
import com.zoho.accounts.AccountsProto.Account.SAMLAuthentication;
import com.zoho.accounts.AccountsProto.Account.SAMLAuthentication.SAMLAttribute;
import com.zoho.accounts.AccountsProto.Account.SAMLAuthentication.SAMLReqParam;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.handler.ConditionalPolicyHandler;
import com.zoho.accounts.handler.RoutingPolicyHandler;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.AccountsDataObject.IAMAccount;
import com.zoho.data.AccountsDataObject.IAMAccountAuthDomainIP;
import com.zoho.data.AccountsDataObject.IAMAccountAuthSAML;
import com.zoho.data.AccountsDataObject.IAMAccountConfiguration;
import com.zoho.data.AccountsDataObject.IAMAuthDomain;
import com.zoho.data.AccountsDataObject.IAMAuthDomainMFAPolicy;
import com.zoho.data.AccountsDataObject.IAMAuthDomainPolicy;
import com.zoho.data.AccountsDataObject.IAMAuthSAMLParams;
import com.zoho.data.AccountsDataObject.IAMAuthUserDomain;
import com.zoho.data.AccountsDataObject.IAMJWTConfiguration;
import com.zoho.data.AccountsDataObject.IAMJWTParams;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.Criteria.Comparator;
import com.zoho.resource.Transferer;
import com.zoho.resource.Transferer.Method;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * For migrating the SAML AuthDomain and Policy to RoutingPolicy and Conditional Policy
 */
public class RoutingConditionalPolicyMigration {

	/**
	 * Shared by every handler. Each one catches its exceptions and logs them here at SEVERE
	 * instead of throwing them to the caller.
	 */
	private static final Logger LOGGER = Logger.getLogger(RoutingConditionalPolicyMigration.class.getName());

	/**
	 * Maps an auth-domain name to the id its SAMLAuthentication or JWTAuthentication is stored
	 * under. The comparison with "saml" ignores case, so "SAML" also maps to the DEFAULT policy
	 * id. Any other name maps to its DefaultPolicy id when getPolicy finds one, and otherwise is
	 * used verbatim. A null name throws here. This differs from getIdentifier only for "saml", so
	 * the default IdP keeps its authentication resource and its policies under different ids.
	 */
	private static String getSpIdentifier(String authdomainName) {
		String identifier = null;
		boolean isDefaultIdP = authdomainName.equalsIgnoreCase("saml");
		if (!isDefaultIdP) {
			com.adventnet.iam.ConditionalPolicy.DefaultPolicy policy = com.adventnet.iam.ConditionalPolicy.DefaultPolicy.getPolicy(authdomainName);
			identifier = policy!=null ? policy.getPolicyId() : authdomainName;
		}
		else {
			identifier = ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId();
		}
		return identifier;
	}
	
	/**
	 * Gives the id used for the routing policy and the conditional policies of an auth domain. It
	 * follows the same rules as getSpIdentifier, except that "saml" in any case maps to OLD_SAML.
	 * For example, the domain "saml" stores its SAML settings under the DEFAULT id and its routing
	 * policy under the OLD_SAML id. A domain name with no DefaultPolicy entry, such as "acme", is
	 * used as the id in both cases.
	 */
	private static String getIdentifier(String authdomainName) {
		String identifier = null;
		boolean isDefaultIdP = authdomainName.equalsIgnoreCase("saml");
		if (!isDefaultIdP) {
			com.adventnet.iam.ConditionalPolicy.DefaultPolicy policy = com.adventnet.iam.ConditionalPolicy.DefaultPolicy.getPolicy(authdomainName);
			identifier = policy!=null ? policy.getPolicyId() : authdomainName;
		}
		else {
			identifier = ConditionalPolicy.DefaultPolicy.OLD_SAML.getPolicyId();
		}
		return identifier;
	}
	
	/**
	 * Copies the auth domain's user-domain members into the routing policy's user list.
	 * UserDomainURI is consumed page by page, and each non-empty page is posted as one batch.
	 * Every entry gets the same createdTime and keeps its zid, zid type and excluded flag. Each
	 * caller runs this right after posting the policy itself and adding it to the order.
	 */
	private static void addRoutingPolicyUser(String zaid,String authdomain,String identifier,long createdTime) throws Exception {
		UserDomainURI uri = Accounts.getUserDomainURI(zaid, authdomain);
		while(uri.hasNext()) {
			UserDomain[] userDomains = uri.next();
			// A null or empty page posts nothing, but the loop keeps going while hasNext() reports
			// more pages.
			if(userDomains!=null&&userDomains.length>0) {
				RoutingPolicyUser[] userList = new RoutingPolicyUser[userDomains.length];
				for(int index=0;index<userDomains.length;index++) {
					UserDomain userDomain = userDomains[index];
					userList[index] = RoutingPolicyUser.newBuilder()
														.setIsExcluded(userDomain.getIsExcluded())
														.setZid(userDomain.getZuid())
														.setZidType(userDomain.getZidType())
														.setCreatedTime(createdTime)
														.build();
				}
				// One POST per page, so a domain with several pages produces several batched
				// writes to the same policy's user URI.
				RestProtoUtil.POST(Accounts.getRoutingPolicyUserURI(zaid,identifier).addAttribute("skip.handlers", "true"), userList);
			}
		}
	}
	
	/**
	 * Does the same page-by-page copy as addRoutingPolicyUser, but into the users of the
	 * conditional policy named by identifier. Callers pass either the plain id or the "deny_" id,
	 * depending on which policy they just created.
	 */
	private static void addConditionalPolicyUser(String zaid,String authdomain,String identifier,long createdTime) throws Exception {
		UserDomainURI uri = Accounts.getUserDomainURI(zaid, authdomain);
		while(uri.hasNext()) {
			UserDomain[] userDomains = uri.next();
			if(userDomains!=null&&userDomains.length>0) {
				ConditionalUser[] userList = new ConditionalUser[userDomains.length];
				for(int index=0;index<userDomains.length;index++) {
					UserDomain userDomain = userDomains[index];
					userList[index] = ConditionalUser.newBuilder()
														.setIsExcluded(userDomain.getIsExcluded())
														.setZid(userDomain.getZuid())
														.setZidType(userDomain.getZidType())
														.setCreatedTime(createdTime)
														.build();
				}
				RestProtoUtil.POST(Accounts.getConditionalUserURI(zaid,identifier).addAttribute("skip.handlers", "true"), userList);
			}
		}
	}
	
	/**
	 * Handles create or update of a SAML or JWT configuration. First it writes the authentication
	 * resource under the SP id. Then, unless this is the POST of a disabled configuration, it
	 * updates the routing policy: the allowed-mode bit for SAML or JWT, and the RoutingPolicyMode
	 * whose auth mode is a comma list of SP ids. It returns false when any exception is caught.
	 * Otherwise it returns true, including on the early return.
	 */
	public static boolean handleSPUpdateMigration(Method method,AccountsDataObject object) {
		try {
			IAMAccount accObj = object.getIAMAccount();
			IAMAuthDomain adObj = object.getIAMAuthDomain();
			IAMJWTConfiguration jwt = object.getIAMJWTConfiguration();
			// The SP id names the authentication resource. The policy id is computed separately
			// further down, and the two differ only for the "saml" domain.
			String spIdentifier = getSpIdentifier(adObj.getDomainName());
			int authType = -1;
			// Child records take the auth domain's own creation time when it has one, so migrated
			// rows keep their original timestamp. Only when it is null does the current time stand
			// in.
			long currentTime = adObj.getCreatedTime() != null ? adObj.getCreatedTime() : System.currentTimeMillis();
			// -1 marks "no modified time yet". Every later timestamp is folded in through
			// getLastModifiedTime, and a new routing policy sets its modified time only when this
			// is no longer -1.
			long rpModifiedTime = adObj.getModifiedTime() != null ? adObj.getModifiedTime() : -1;
			boolean isEnable = false;
			// The presence of a JWT configuration chooses the JWT branch. Otherwise the SAML row
			// is read and assumed to be present.
			if(jwt != null) {
				// The display name falls back in order. First comes the auth domain's display
				// name, then "JWT" for a domain named "SAML" in any case, and then the cookie
				// domain of the login URL followed by " JWT".
				String dispalyName = IAMUtil.isValid(adObj.getDisplayName()) ? adObj.getDisplayName() : (adObj.getDomainName().equalsIgnoreCase("SAML") ? "JWT"  : IAMUtil.getCookieDomain(jwt.getLoginUrl())+" JWT");
				JWTAuthentication.Builder jwtauth = JWTAuthentication.newBuilder()
																	 .setDisplayName(dispalyName)
																	 .setIsEnabled(jwt.getIsEnabled())
																	 .setAlgorithm(jwt.getAlgorithm())
																	 .setJwtId(spIdentifier)
																	 .setKey(jwt.getKey())
																	 .setLoginUrl(jwt.getLoginUrl())
																	 .setLogoutUrl(jwt.getLogoutUrl());
				// On POST the created time comes from the auth domain only when the JWT row
				// carries a modified time. Without one, both the created time and the folded
				// modified time become the current time.
				if(Transferer.Method.POST == method) {
					if(jwt.getModifiedTime() != null) {
						jwtauth.setCreatedTime(currentTime);
						jwtauth.setModifiedTime(jwt.getModifiedTime());
						rpModifiedTime = ProtoToZliteUtil.getLastModifiedTime(rpModifiedTime,jwt.getModifiedTime());
					}
					else {
						jwtauth.setCreatedTime(System.currentTimeMillis());
						rpModifiedTime = ProtoToZliteUtil.getLastModifiedTime(rpModifiedTime,System.currentTimeMillis());
					}
					// Request params are nested into the body only on POST. For single param rows,
					// the row-level handleSPParamMigration writes or deletes each param by name
					// and request type.
					Iterator<IAMJWTParams> paramsList = object.getIAMJWTParamss();
					if(paramsList != null && paramsList.hasNext()) {
						List<JWTReqParam> jwtReqParam = new ArrayList<JWTReqParam>();
						while (paramsList.hasNext()) {
							IAMJWTParams param = paramsList.next();
							jwtReqParam.add(JWTReqParam.newBuilder()
													   .setParamName(param.getParamName())
													   .setParamValue(param.getParamValue())
													   .setRequestType(param.getRequestType())
													   .setCreatedTime(currentTime)
													   .build());
						}
						jwtauth.addAllJWTReqParam(jwtReqParam);
					}
					// Error Z102 causes exactly one retry, with the auth domain name as display
					// name. Any other IAMException is rethrown to the outer catch, which makes the
					// handler return false.
					try {
						RestProtoUtil.POSTonPUT(Accounts.getJWTAuthenticationURI(accObj.getZaid(), spIdentifier).addAttribute("skip.handlers", "true"), jwtauth.build());
					} catch (IAMException e) {
						if(IAMErrorCode.Z102 == e.getErrorCodeObj()) {
							jwtauth.setDisplayName(adObj.getDomainName());
							RestProtoUtil.POSTonPUT(Accounts.getJWTAuthenticationURI(accObj.getZaid(), spIdentifier).addAttribute("skip.handlers", "true"), jwtauth.build());
						}
						else {
							throw e;
						}
					}
				}
				else {
					// On a non-POST only the modified time is carried over. The created time and
					// params already on the resource are not resent.
					jwtauth.setModifiedTime(jwt.getModifiedTime());
					rpModifiedTime = ProtoToZliteUtil.getLastModifiedTime(rpModifiedTime,jwt.getModifiedTime());
					RestProtoUtil.POSTonPUT(Accounts.getJWTAuthenticationURI(accObj.getZaid(), spIdentifier).addAttribute("skip.handlers", "true"), jwtauth.build());
				}
				// isEnable and authType drive the routing-policy update that follows. authType is
				// the primary-mode bit for JWT here, or for SAML in the other branch.
				isEnable = jwt.getIsEnabled();
				authType = SignInPrimaryModes.JWT.getPrimaryMode();
			}
			else {
				IAMAccountAuthSAML saml = object.getIAMAccountAuthSAML();
				// The SAML display name falls back in order. It tries the SAML row's name, then
				// the auth domain's display name, then "SAML" for a domain named "SAML", and then
				// the login URL's cookie domain followed by " SAML".
				String dispalyName = IAMUtil.isValid(saml.getDisplayName()) ? saml.getDisplayName() : (IAMUtil.isValid(adObj.getDisplayName()) ? adObj.getDisplayName() : (adObj.getDomainName().equalsIgnoreCase("SAML") ? "SAML"  : IAMUtil.getCookieDomain(saml.getSamlLoginUrl())+" SAML"));
				SAMLAuthentication.Builder samlauth = SAMLAuthentication.newBuilder()
																	.setDisplayName(dispalyName)
																	.setIsEnabled(saml.getIsSamlEnabled())
																	.setIsNewSamlConfig(saml.getIsNewSamlConfig())
																	.setIsSignEnabled(saml.getIsSignatureEnabled())
																	.setIssuer(saml.getIssuer())
																	.setLandingService(saml.getSamlService())
																	.setLoginBinding(saml.getLoginBinding())
																	.setLoginUrl(saml.getSamlLoginUrl())
																	.setLogoutBinding(saml.getLogoutBinding())
																	.setLogoutUrl(saml.getSamlLogoutUrl())
																	.setNameIdentifier(saml.getNameIdentifier())
																	.setPublicKey(saml.getPublicKey())
																	.setSpCertificate(saml.getSpCertificate())
																	.setSpPrivateKey(saml.getSpPrivateKey())
																	.setSamlId(spIdentifier)
																	.setIsDomainless(saml.getIsDomainless());
				// The expiry is optional and is copied only when present, so an absent value
				// leaves the field unset instead of writing null.
				if(saml.getSpCertificateExpiryTime() != null) {	samlauth.setSpCertificateExpiryTime(saml.getSpCertificateExpiryTime());	}
				String jit = saml.getJitAttributes();
				List<SAMLAttribute> attributes = null;
				// The JIT attributes are a JSON object. Each key becomes a SAMLAttribute whose
				// attribute name is that key's value, tagged with the service id of "AaaServer".
				// For example, {"email":"mail"} gives fieldName "email" and attributeName "mail".
				// If parsing fails, the failure is logged and the configuration is still written,
				// with the attributes built so far, possibly none.
				if(jit != null) {
					try {
						JSONObject jsonObj = new JSONObject(jit);
						if(jsonObj.length() > 0) {
							attributes = new ArrayList<SAMLAttribute>();
							int appId = IAMProxy._getIAMInstance().getServiceAPI().getService("AaaServer").getServiceId();
							for (String key : jsonObj.keySet()) {
								attributes.add(SAMLAttribute.newBuilder()
															.setFieldName(key)
															.setAttributeName(jsonObj.optString(key))
															.setAppId(appId+"")
															.setCreatedTime(currentTime)
															.build());
							}
						}
					} catch (Exception e) {
						LOGGER.log(Level.SEVERE, "Exception occured at RoutingPolicy Migration", e);
					}
				}
				// The POST path matches the JWT branch. The created time and modified-time folding
				// follow the same rules, and params and JIT attributes are nested into the single
				// body.
				if(Transferer.Method.POST == method) {
					if(saml.getModifiedTime() != null) {
						samlauth.setCreatedTime(currentTime);
						samlauth.setModifiedTime(saml.getModifiedTime());
						rpModifiedTime = ProtoToZliteUtil.getLastModifiedTime(rpModifiedTime,saml.getModifiedTime());
					}
					else {
						samlauth.setCreatedTime(System.currentTimeMillis());
						rpModifiedTime = ProtoToZliteUtil.getLastModifiedTime(rpModifiedTime,System.currentTimeMillis());
					}
					Iterator<IAMAuthSAMLParams> paramsList = object.getIAMAuthSAMLParamss();
					if(paramsList != null && paramsList.hasNext()) {
						List<SAMLReqParam> samlReqParam = new ArrayList<SAMLReqParam>();
						while (paramsList.hasNext()) {
							IAMAuthSAMLParams param = paramsList.next();
							samlReqParam.add(SAMLReqParam.newBuilder()
														 .setParamName(param.getParamName())
														 .setParamValue(param.getParamValue())
														 .setRequestType(param.getRequestType())
														 .setCreatedTime(currentTime)
														 .build());
						}
						samlauth.addAllSAMLReqParam(samlReqParam);
					}
					if(attributes != null) samlauth.addAllSAMLAttribute(attributes);
					try {
						RestProtoUtil.POSTonPUT(Accounts.getSAMLAuthenticationURI(accObj.getZaid(), spIdentifier).addAttribute("skip.handlers", "true"), samlauth.build());
					} catch (IAMException e) {
						if(IAMErrorCode.Z102 == e.getErrorCodeObj()) {
							samlauth.setDisplayName(adObj.getDomainName());
							RestProtoUtil.POSTonPUT(Accounts.getSAMLAuthenticationURI(accObj.getZaid(), spIdentifier).addAttribute("skip.handlers", "true"), samlauth.build());
						}
						else {
							throw e;
						}
					}
				}
				else {
					// On a non-POST the authentication resource is written without attributes.
					// Each attribute is then upserted on its own, addressed by app id and filtered
					// by field name, so attributes missing from the JSON are left untouched.
					samlauth.setModifiedTime(saml.getModifiedTime());
					rpModifiedTime = ProtoToZliteUtil.getLastModifiedTime(rpModifiedTime,saml.getModifiedTime());
					RestProtoUtil.POSTonPUT(Accounts.getSAMLAuthenticationURI(accObj.getZaid(), spIdentifier).addAttribute("skip.handlers", "true"), samlauth.build());
					if(attributes != null) {
						for (SAMLAttribute attribute : attributes) {
							RestProtoUtil.POSTonPUT(Accounts.getSAMLAttributeURI(accObj.getZaid(), spIdentifier,attribute.getAppId()).getQueryString()
									.setCriteria(new Criteria(RESOURCE.SAMLATTRIBUTE.FIELD_NAME, attribute.getFieldName()))
									.build()
									.addAttribute("skip.handlers", "true")
									, attribute);
						}
					}
				}
				isEnable = saml.getIsSamlEnabled();
				authType = SignInPrimaryModes.SAML.getPrimaryMode();
			}
			// A POST of a disabled configuration stops here. The authentication resource is stored
			// but no routing policy is created or changed.
			if (Transferer.Method.POST == method && !isEnable) return true;
			String identifier = getIdentifier(adObj.getDomainName());
			// A null result means the domain has no routing policy yet, and that choice steers the
			// create-or-update split below.
			RoutingPolicy routingPolicy = (RoutingPolicy) RestProtoUtil.GET(Accounts.getRoutingPolicyURI(accObj.getZaid(), identifier));
			BitSet bitSet = new BitSet();
			// When a policy exists, its stored allowed modes seed the bit set, so bits for other
			// sign-in modes survive this update.
			if(routingPolicy!=null&&IAMUtil.isValid(routingPolicy.getAllowedModes())) {
				bitSet = AccountsUtil.toBitSet(routingPolicy.getAllowedModes());
			}
			// With no routing policy, the auth domain's allowed auth types are expanded into
			// primary-mode bits, and only two types are used. SignInType.ZOHO sets every mode for
			// which isIDPZoho() is true. FEDERATED_SIGNIN sets every mode whose sign-in type is
			// FEDERATED_SIGNIN. Any other type bit is ignored.
			if(routingPolicy == null&&adObj.getAllowedAuthTypes()!=0) {
				BitSet authdomainBitSet = AccountsUtil.toBitSet(adObj.getAllowedAuthTypes());
				for (SignInType type : SignInType.values()) {
					if(authdomainBitSet.get(type.getValue()) && (SignInType.ZOHO == type || SignInType.FEDERATED_SIGNIN == type)) {
						List<SignInPrimaryModes> list = SignInPrimaryModes.getAllPrimaryModes();
						for (SignInPrimaryModes mode : list) {
							if(mode.isIDPZoho()?(SignInType.ZOHO == type):((SignInType.FEDERATED_SIGNIN == type)&&(SignInType.FEDERATED_SIGNIN == mode.getSigninType()))) {
								bitSet.set(mode.getPrimaryMode());
							}
						}
					}
				}
			}
			// Sets this config's bit when it is enabled and clears it when it is disabled. For
			// example, stored modes with the SAML bit set plus a disabled SAML config leave that
			// bit cleared.
			bitSet.set(authType, isEnable);
			RoutingPolicy.Builder policy = RoutingPolicy.newBuilder()
														.setAllowedModes(AccountsUtil.toString(bitSet))
														.setIsEnabled(adObj.getIsEnabled())
														.setPolicyId(identifier);
			// appliesTo is 0 for the two default ids, DEFAULT and OLD_SAML, and 1 for a policy of
			// any other domain.
			if(!ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId().equalsIgnoreCase(identifier)&&!ConditionalPolicy.DefaultPolicy.OLD_SAML.getPolicyId().equalsIgnoreCase(identifier)) {
				policy.setAppliesTo(1);
			}
			else {
				policy.setAppliesTo(0);
			}
			policy.setDisplayName(adObj.getDisplayName()!=null?adObj.getDisplayName():adObj.getDomainName());
			// A policy is created only when none exists and the config is enabled. A disabled
			// config with no policy falls through to the update branch. There, no mode is found,
			// remove() reports false and nothing is written.
			if(routingPolicy == null&&isEnable) {
				// A new OLD_SAML policy copies the session and idle timeout from the DEFAULT
				// policy when that policy sets either of them. Both values are copied together
				// even if only one is set.
				if(ConditionalPolicy.DefaultPolicy.OLD_SAML.getPolicyId().equalsIgnoreCase(identifier)) {
					RoutingPolicy defaultPolicy = (RoutingPolicy) RestProtoUtil.GET(Accounts.getRoutingPolicyURI(accObj.getZaid(), ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId()));
					if(defaultPolicy != null&&(defaultPolicy.hasSessionTimeout()||defaultPolicy.hasIdleTimeout())) {
						policy.setSessionTimeout(defaultPolicy.getSessionTimeout());
						policy.setIdleTimeout(defaultPolicy.getIdleTimeout());
					}
				}
				policy.setCreatedTime(currentTime);
				if(rpModifiedTime !=-1)policy.setModifiedTime(rpModifiedTime);
				policy.addRoutingPolicyMode(RoutingPolicyMode.newBuilder()
																.setAuthMode(spIdentifier)
																.setAuthType(authType)
																.setCreatedTime(currentTime));
				RestProtoUtil.POST(Accounts.getRoutingPolicyURI(accObj.getZaid(), identifier).addAttribute("skip.handlers", "true"), policy.build());
				// OLD_SAML is ordered right before DEFAULT. Any other id gets its neighbour from
				// findNextId over the "rou_pol" order, which may be null.
				String nextId = ConditionalPolicy.DefaultPolicy.OLD_SAML.getPolicyId().equalsIgnoreCase(identifier)?
						com.adventnet.iam.ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId() : findNextId(accObj.getZaid(), adObj.getDomainName(), "rou_pol");
				RoutingPolicyHandler.addToPolicyOrder(accObj.getZaid(), identifier, nextId,Method.POST);
				addRoutingPolicyUser(accObj.getZaid(),adObj.getDomainName(),identifier,currentTime);
			}
			else {
				// The update branch keeps the existing policy and only edits the mode's comma list
				// of SP ids, and the allowed modes and modified time when needed.
				policy.setModifiedTime(rpModifiedTime);
				RoutingPolicyMode mode = (RoutingPolicyMode) RestProtoUtil.GET(Accounts.getRoutingPolicyModeURI(accObj.getZaid(), identifier,authType));
				// An existing mode such as "a,b" becomes the list [a, b]. A missing mode gives an
				// empty list.
				List<String> ids = mode != null ? new ArrayList<>(Arrays.asList(mode.getAuthMode().split(","))) : new ArrayList<>();
				// Enabling adds the SP id only when it is absent, and disabling removes it only
				// when it is present. If the list is unchanged, nothing is written. For example,
				// disabling "b" on [a, b] leaves [a] and rewrites the mode.
				if (isEnable ? !ids.contains(spIdentifier) && ids.add(spIdentifier) : ids.remove(spIdentifier)) {
					// The mode existed and has just become empty. If no allowed-mode bit remains,
					// the whole policy and its order entry are deleted. Otherwise only the mode is
					// deleted and the policy is rewritten with the cleared bit.
					if(mode != null && ids.size() == 0) {
						if(bitSet.cardinality() == 0 ) {
							RestProtoUtil.DELETE(Accounts.getRoutingPolicyURI(accObj.getZaid(), identifier).addAttribute("skip.handlers", "true"));
							RoutingPolicyHandler.removeFromPolicyOrder(accObj.getZaid(), identifier);
						}
						else {
							RestProtoUtil.DELETE(Accounts.getRoutingPolicyModeURI(accObj.getZaid(), identifier,authType).addAttribute("skip.handlers", "true"));
							RestProtoUtil.POSTonPUT(Accounts.getRoutingPolicyURI(accObj.getZaid(), identifier).addAttribute("skip.handlers", "true"), policy.build());
						}
					}
					else {
						// The else branch also covers a first enable on an existing policy with no
						// mode yet. In that case the list holds just this SP id, and the mode is
						// created through POSTonPUT.
						RestProtoUtil.POSTonPUT(Accounts.getRoutingPolicyModeURI(accObj.getZaid(), identifier,authType).addAttribute("skip.handlers", "true")
								, RoutingPolicyMode.newBuilder()
												   .setAuthMode(String.join(",", ids))
												   .setModifiedTime(currentTime)
												   .build());
						RestProtoUtil.POSTonPUT(Accounts.getRoutingPolicyURI(accObj.getZaid(), identifier).addAttribute("skip.handlers", "true"), policy.build());
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured at RoutingPolicy Migration", e);
			return false;
		}
		return true;
	}

	/**
	 * Returns the policy that a newly inserted entry should be ordered against. The search walks
	 * the auth-domain names from the given domain onward and returns the first one present in the
	 * stored order list under redisKey. It returns null when the name list is empty, the name is
	 * not in it, the order map has no such key, or nothing matches. The search starts at the name
	 * itself, so it is returned if it is already in the stored list.
	 */
	private static String findNextId(String zaid, String identifier,String redisKey) throws IAMException {
		List<String> authdomainList = Util.authDomainAPI.getAuthDomainNamesInOrder(zaid);
		if(authdomainList != null && !authdomainList.isEmpty()) {
			// For "rou_pol" the "saml" name is swapped for the OLD_SAML id, and the default auth
			// domain name for the DEFAULT id. Both ids are appended at the end of the list. For
			// example, [a, saml, b] becomes [a, b, OLD_SAML, DEFAULT], and the DEFAULT id is
			// appended even when the default name was absent.
			if("rou_pol".equalsIgnoreCase(redisKey) && authdomainList.contains(identifier)) {
				authdomainList.remove("saml");
				authdomainList.add(com.adventnet.iam.ConditionalPolicy.DefaultPolicy.OLD_SAML.getPolicyId());
				authdomainList.remove(AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME);
				authdomainList.add(com.adventnet.iam.ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId());
			}
			int index = authdomainList.indexOf(identifier);
			if(index != -1) {
				// Only names at or after the given one are searched, so a policy whose domain sits
				// earlier in the domain order is never chosen.
				authdomainList = authdomainList.subList(index, authdomainList.size());
				Map<String, List<String>> mapOrder = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyOrder(zaid);
				if(mapOrder!=null&&mapOrder.containsKey(redisKey)) {
					List<String> policyList = mapOrder.get(redisKey);
					if(policyList!=null) {
						for (String authdomain : authdomainList) {
							if(policyList.contains(authdomain)) {
								return authdomain;
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Handles deletion of a SAML or JWT configuration. It removes the SP id from every routing
	 * policy that has a mode of the matching auth type, then deletes the authentication resource
	 * itself. Failures are logged and nothing is returned.
	 */
	public static void handleSPDeleteMigration(Method method,AccountsDataObject object) {
		try {
			IAMAccount account = object.getIAMAccount();
			IAMAuthDomain authdomain = object.getIAMAuthDomain();
			boolean isJwt = object.getIAMJWTConfiguration() != null;
			int authType = isJwt ? SignInPrimaryModes.JWT.getPrimaryMode() : SignInPrimaryModes.SAML.getPrimaryMode();
			// GETS filters the RoutingPolicyMode sub-resource by auth type, so each policy
			// returned carries at most the mode for SAML or for JWT.
			RoutingPolicy[] policies = (RoutingPolicy[]) RestProtoUtil.GETS(Accounts.getRoutingPolicyURI(account.getZaid())
					.addSubResource(RESOURCE.ROUTINGPOLICYMODE.table(), new Criteria(RESOURCE.ROUTINGPOLICYMODE.AUTH_TYPE, authType)));
			if(policies != null) {
				long currentTime = System.currentTimeMillis();
				String spIdentifier = getSpIdentifier(authdomain.getDomainName());
				for (RoutingPolicy policy : policies) {
					if(policy.getRoutingPolicyModeCount() > 0) {
						RoutingPolicyMode mode = policy.getRoutingPolicyMode(0);
						// Only the first mode is read. Its auth mode is the comma list of SP ids
						// sharing this policy.
						List<String> ids = new ArrayList<>(Arrays.asList(mode.getAuthMode().split(",")));
						if(ids.remove(spIdentifier)) {
							if(ids.size() == 0) {
								BitSet allowedModes = AccountsUtil.toBitSet(policy.getAllowedModes());
								allowedModes.clear(authType);
								// A policy whose mode list has emptied is still kept while it
								// carries an idle or session timeout, or any other allowed-mode
								// bit. Otherwise it is deleted together with its order entry.
								boolean deletePolicy = policy.getIdleTimeout() == 0 && policy.getSessionTimeout() == 0;
								if(deletePolicy && allowedModes.cardinality() == 0) {
									RestProtoUtil.DELETE(Accounts.getRoutingPolicyURI(account.getZaid(),policy.getPolicyId()).addAttribute("skip.handlers", "true"));
									RoutingPolicyHandler.removeFromPolicyOrder(account.getZaid(),policy.getPolicyId());
								}
								else {
									RestProtoUtil.DELETE(Accounts.getRoutingPolicyModeURI(account.getZaid(),policy.getPolicyId(),authType).addAttribute("skip.handlers", "true"));
									RestProtoUtil.PUT(Accounts.getRoutingPolicyURI(account.getZaid(),policy.getPolicyId()).addAttribute("skip.handlers", "true")
											, RoutingPolicy.newBuilder()
													   .setAllowedModes(AccountsUtil.toString(allowedModes))
													   .setModifiedTime(currentTime)
													   .build());
								}
							}
							else {
								// Other SP ids remain, so only the shrunken list is written back
								// and the allowed modes stay as they are.
								RestProtoUtil.PUT(Accounts.getRoutingPolicyModeURI(account.getZaid(), policy.getPolicyId(),authType).addAttribute("skip.handlers", "true")
										, RoutingPolicyMode.newBuilder()
														   .setAuthMode(String.join(",", ids))
														   .setModifiedTime(currentTime)
														   .build());
							}
						}
					}
				}
				// The authentication resource is deleted only after the policies are updated, and
				// only when GETS returned a non-null array.
				if(isJwt) {
					RestProtoUtil.DELETE(Accounts.getJWTAuthenticationURI(account.getZaid(), spIdentifier).addAttribute("skip.handlers", "true"));
				}
				else {
					RestProtoUtil.DELETE(Accounts.getSAMLAuthenticationURI(account.getZaid(), spIdentifier).addAttribute("skip.handlers", "true"));
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured at RoutingPolicy Migration", e);
		}
	}
	
	/**
	 * Maps an auth domain's MFA policy onto a conditional policy under the plain id. Enabled MFA
	 * becomes ALLOW_WITH_MFA, and disabled MFA becomes ALLOW or removal. It then adjusts the
	 * DEVICE and QR_CODE bits of the routing policy under the same id for passwordless sign-in. It
	 * returns false only when an exception is caught.
	 */
	public static boolean handleMFAMigration(Method method,AccountsDataObject object) {
		try {
			IAMAccount accObj = object.getIAMAccount();
			IAMAuthDomain adObj = object.getIAMAuthDomain();
			IAMAuthDomainMFAPolicy policy = object.getIAMAuthDomainMFAPolicy();
			// Starts from the auth domain's modified time, or -1, and folds in the MFA policy's
			// time. A missing MFA time folds in the current time instead.
			long cpModifiedTime = adObj.getModifiedTime() != null ? adObj.getModifiedTime() : -1;
			if(policy.getModifiedTime()  != null) {
				cpModifiedTime = ProtoToZliteUtil.getLastModifiedTime(cpModifiedTime, policy.getModifiedTime());
			}
			else {
				cpModifiedTime = ProtoToZliteUtil.getLastModifiedTime(cpModifiedTime, System.currentTimeMillis());
			}
			String identifier = getIdentifier(adObj.getDomainName());
			long currentMills = adObj.getCreatedTime() != null ? adObj.getCreatedTime() : System.currentTimeMillis();
			AccountsProto.Account.ConditionalPolicy.Builder policyBuilder = AccountsProto.Account.ConditionalPolicy.newBuilder()
										  .setConditionId(identifier)
										  .setIsEnabled(adObj.getIsEnabled())
										  .setMfaLifetime(policy.getTrustMfaSessionValidity());
			// A DELETE, or an enable flag of 0, is treated as MFA being switched off.
			boolean disableMFA = Method.DELETE == method || policy.getEnable() == 0;
			String allowedMode = null;
			if(!disableMFA) {
				// Allowed modes arrive as a comma list of MFA db values. For example, "1,3" with
				// restrictBackup false sets bits 1 and 3 plus the RECOVERY_CODE bit.
				List<String> allowedModes = IAMUtil.isValid(policy.getAllowedModes()) ? Arrays.asList(policy.getAllowedModes().split(",")) : null;
				if(allowedModes != null) {
					BitSet bit = new BitSet();
					for (String mode : allowedModes) {
						bit.set(IAMUtil.getInt(mode));
					}
					if(!policy.getRestrictBackup()) {	bit.set(MFAPreference.RECOVERY_CODE.dbValue());	}
					allowedMode = AccountsUtil.toString(bit);
				}
				else if(policy.getRestrictBackup()) {
					BitSet bit = new BitSet();
					for (MFAPreference modes : MFAPreference.values()) {
						if (!modes.isFallBackOption() && modes.getAuthMode() != AuthModes.oadevice){
							bit.set(modes.dbValue());
						}
					}
					allowedMode = AccountsUtil.toString(bit);
				}
				policyBuilder.setAccessControl(ConditionalPolicy.AccessControl.ALLOW_WITH_MFA.getValue())
							 .setAllowedMfaModes(allowedMode);
			}
			else {
				policyBuilder.setAccessControl(ConditionalPolicy.AccessControl.ALLOW.getValue())
							 .setAllowedMfaModes(allowedMode);
			}
			int mfaConfig = -1;
			boolean isExtendedPolicy = false;
			//Conditional policy
			AccountsProto.Account.ConditionalPolicy[] policies = (AccountsProto.Account.ConditionalPolicy[]) RestProtoUtil.GETS(Accounts.getConditionalPolicyURI(accObj.getZaid()).getQueryString()
					.setCriteria(new Criteria(RESOURCE.CONDITIONALPOLICY.CONDITION_ID, Comparator.IN, new Object[] {identifier,"deny_"+identifier}))
					.build());
			if(policies != null) {
				if(policies.length>1) {
					mfaConfig = 1;
				}
				else {
					mfaConfig = policies[0].getConditionId().equals(identifier)?1:2 ;
					// isExtendedPolicy means the single existing policy's name lacks the "
					// Extended" suffix. In that case the new one takes the suffix so the two names
					// differ.
					isExtendedPolicy = !policies[0].getDisplayName().endsWith(" Extended"); 
				}
			}
			// The plain policy is missing. Switching MFA off then has nothing to remove, so the
			// handler returns true before touching the routing policy.
			if(mfaConfig != 1) {
				if (disableMFA) {
					return true;
				}
				BitSet bitSet = new  BitSet();
				bitSet.set(ConditionalPolicy.ClientApp.WEBCLIENT.getValue());
				policyBuilder.setAllowedClients(AccountsUtil.toString(bitSet));
				policyBuilder.setAppliesTo(ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId().equalsIgnoreCase(identifier)?0:1);
				String displayName = adObj.getDisplayName()!=null?adObj.getDisplayName():adObj.getDomainName();
				// For example, with only a deny policy named "Acme", the new MFA policy is named
				// "Acme Extended".
				if(mfaConfig == 2 && isExtendedPolicy) {
					policyBuilder.setDisplayName(displayName+" Extended");
				}
				else {
					policyBuilder.setDisplayName(displayName);
				}
				policyBuilder.setCreatedTime(currentMills);
				policyBuilder.setModifiedTime(cpModifiedTime);
				RestProtoUtil.POST(Accounts.getConditionalPolicyURI(accObj.getZaid(), identifier).addAttribute("skip.handlers", "true"), policyBuilder.build());
				String nextId = findNextId(accObj.getZaid(), adObj.getDomainName(), "con_pol");
				// Ordering uses "con_pol" and the access control just set. The users are copied
				// only after the policy and its order entry exist.
				ConditionalPolicyHandler.addToPolicyOrder(accObj.getZaid(),identifier,policyBuilder.getAccessControl(),nextId,Method.POST);
				addConditionalPolicyUser(accObj.getZaid(), adObj.getDomainName(), identifier, currentMills);
			}
			else {
				policyBuilder.setModifiedTime(cpModifiedTime);
				// Switching off deletes the policy only when it has no conditional-access entries
				// left. A policy that still holds conditions is kept and rewritten with ALLOW
				// instead.
				if(disableMFA && RestProtoUtil.COUNT(Accounts.getConditionalAccessURI(accObj.getZaid(),identifier)) == 0) {
					RestProtoUtil.DELETE(Accounts.getConditionalPolicyURI(accObj.getZaid(), identifier).addAttribute("skip.handlers", "true"));
					ConditionalPolicyHandler.removeFromPolicyOrder(accObj.getZaid(),identifier);
				}
				else {
					RestProtoUtil.POSTonPUT(Accounts.getConditionalPolicyURI(accObj.getZaid(), identifier).addAttribute("skip.handlers", "true"), policyBuilder.build());
				}
			}
			
			//Routing policy
			RoutingPolicy routingPolicy = (RoutingPolicy) RestProtoUtil.GET(Accounts.getRoutingPolicyURI(accObj.getZaid(), identifier));
			BitSet bitset = null;
			// With stored modes, enabled MFA without passwordless strips the DEVICE and QR_CODE
			// bits. If neither bit is set, the handler returns without writing. Disabled MFA or
			// passwordless adds both bits, unless both are already set or SAML or JWT is allowed,
			// and in those cases nothing is written.
			if(routingPolicy!=null && IAMUtil.isValid(routingPolicy.getAllowedModes())) {
				bitset = AccountsUtil.toBitSet(routingPolicy.getAllowedModes());
				if(!disableMFA&&!policy.getIsPasswordLessEnabled()) {
					if(bitset.get(SignInPrimaryModes.DEVICE.getPrimaryMode()) ||bitset.get(SignInPrimaryModes.QR_CODE.getPrimaryMode())) { 
						bitset.clear(SignInPrimaryModes.DEVICE.getPrimaryMode());
						bitset.clear(SignInPrimaryModes.QR_CODE.getPrimaryMode());
					}
					else {
						return true;
					}
				}
				else if((bitset.get(SignInPrimaryModes.DEVICE.getPrimaryMode()) && bitset.get(SignInPrimaryModes.QR_CODE.getPrimaryMode()))||(bitset.get(SignInPrimaryModes.SAML.getPrimaryMode())||bitset.get(SignInPrimaryModes.JWT.getPrimaryMode()))) {
					return true;
				}
				else {
					bitset.set(SignInPrimaryModes.DEVICE.getPrimaryMode());
					bitset.set(SignInPrimaryModes.QR_CODE.getPrimaryMode());
				}

			}
			else if (disableMFA || policy.getIsPasswordLessEnabled()) {
				return true;
			}
			// The default allows every primary mode except DEVICE, QR_CODE, SAML and JWT.
			if(bitset == null) {
				bitset = new BitSet();
				List<SignInPrimaryModes>  allowedModes = SignInPrimaryModes.getAllPrimaryModes();
				allowedModes.remove(SignInPrimaryModes.DEVICE);
				allowedModes.remove(SignInPrimaryModes.QR_CODE);
				allowedModes.remove(SignInPrimaryModes.SAML);
				allowedModes.remove(SignInPrimaryModes.JWT);
				for (SignInPrimaryModes mode : allowedModes) {
					bitset.set(mode.getPrimaryMode());
				}
			}
			RoutingPolicy.Builder rpolicyBuilder = RoutingPolicy.newBuilder()
															   .setAllowedModes(AccountsUtil.toString(bitset))
															   .setIsEnabled(true)
															   .setPolicyId(identifier);
			long currentTime = adObj.getCreatedTime() != null ? adObj.getCreatedTime() : System.currentTimeMillis();
			// Only the DEFAULT id gets appliesTo 0 and the ordering marker "-1". Every other id,
			// OLD_SAML included, gets 1 and a findNextId neighbour.
			if(routingPolicy == null) {
				if(ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId().equalsIgnoreCase(identifier)) {
					rpolicyBuilder.setAppliesTo(0);
				}
				else {
					rpolicyBuilder.setAppliesTo(1);
				}
				rpolicyBuilder.setDisplayName(adObj.getDisplayName()!=null?adObj.getDisplayName():adObj.getDomainName());
				rpolicyBuilder.setCreatedTime(currentTime);
				rpolicyBuilder.setModifiedTime(cpModifiedTime);
				RestProtoUtil.POST(Accounts.getRoutingPolicyURI(accObj.getZaid(), identifier).addAttribute("skip.handlers", "true"), rpolicyBuilder.build());
				String nextId = ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId().equalsIgnoreCase(identifier)?"-1": findNextId(accObj.getZaid(), adObj.getDomainName(), "rou_pol");
				RoutingPolicyHandler.addToPolicyOrder(accObj.getZaid(), identifier, nextId,Method.POST);
				addRoutingPolicyUser(accObj.getZaid(),adObj.getDomainName(),identifier,currentTime);
			}
			else {
				// An existing policy is rewritten with the new allowed modes, forced to enabled,
				// and given the folded modified time.
				rpolicyBuilder.setModifiedTime(cpModifiedTime);
				RestProtoUtil.POSTonPUT(Accounts.getRoutingPolicyURI(accObj.getZaid(), identifier).addAttribute("skip.handlers", "true"), rpolicyBuilder.build());
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured at MFA Migration", e);
			return false;
		}
		return true;
	}
	
	/**
	 * Mirrors one authorized-IP row. It upserts the IpAddress, then makes sure the auth domain's
	 * "deny_" policy has an IP_ADDRESS NOT_IN condition that lists this IP's id. The deny policy
	 * is created if it does not exist. It returns false only when an exception is caught.
	 */
	public static boolean handleIPUpdateMigration(Method method,AccountsDataObject object, Row row) {
		try {
			IAMAccount accObj = object.getIAMAccount();
			IAMAuthDomain adObj = object.getIAMAuthDomain();
			IAMAccountAuthDomainIP ipObj = new IAMAccountAuthDomainIP(row);
			long currentTime = adObj.getCreatedTime() != null ? adObj.getCreatedTime() : System.currentTimeMillis();
			// The IP name falls back to the auth domain's display name and then to "IP RANGE".
			String dispalyName = IAMUtil.isValid(ipObj.getName()) ? ipObj.getName() : (IAMUtil.isValid(adObj.getDisplayName()) ? adObj.getDisplayName()  : "IP RANGE");
			IpAddress.Builder builder = IpAddress.newBuilder().setIpId(ipObj.getIpid()+"")
															   .setFromIp(ipObj.getFromIp())
															   .setToIp(ipObj.getToIp())
															   .setIpName(dispalyName);
			if(Method.POST == method) builder.setCreatedTime(currentTime);
			if(ipObj.getModifiedTime()!=null) builder.setModifiedTime(ipObj.getModifiedTime());
			String ipId = String.valueOf(ipObj.getIpid());
			// The upsert is addressed by IP id and filtered by FROM_IP, so ranges that share one
			// IP id are stored as separate rows.
			RestProtoUtil.POSTonPUT(Accounts.getIpAddressURI(accObj.getZaid(),ipObj.getIpid())
					.addAttribute("skip.handlers", "true")
					.getQueryString().setCriteria(new Criteria(RESOURCE.IPADDRESS.FROM_IP, ipObj.getFromIp()))
					.build(), builder.build());
			String temp = getIdentifier(adObj.getDomainName());
			String identifier = "deny_"+temp;
			int ipConfig = -1;
			boolean isExtendedPolicy = false;
			//Conditional policy
			AccountsProto.Account.ConditionalPolicy[] polices = (AccountsProto.Account.ConditionalPolicy[]) RestProtoUtil.GETS(Accounts.getConditionalPolicyURI(accObj.getZaid()).getQueryString()
					.setCriteria(new Criteria(RESOURCE.CONDITIONALPOLICY.CONDITION_ID, Comparator.IN, new Object[] {temp,identifier}))
					.build());
			if(polices != null) {
				if(polices.length > 1) {
					ipConfig = 1;
				}
				else {
					ipConfig = polices[0].getConditionId().equals(identifier)?1:2;
					isExtendedPolicy = !polices[0].getDisplayName().endsWith(" Extended");
				}
			}
			if(ipConfig != 1) {
				AccountsProto.Account.ConditionalPolicy.Builder policyBuilder = AccountsProto.Account.ConditionalPolicy.newBuilder()
						  .setConditionId(identifier)
						  .setIsEnabled(adObj.getIsEnabled())
						  .setAccessControl(ConditionalPolicy.AccessControl.DENY.getValue());
				BitSet bitSet = new BitSet();
				// Only the two mail-client IP policy keys whose value is "true" are read, and
				// together they decide which clients the deny policy covers.
				Criteria ctr = new Criteria(RESOURCE.AUTHDOMAINPOLICY.POLICY_KEY, Comparator.IN, new Object[] {IP_RESTRICTION_FOR_MAIL_CLIENT_ALONE.getPolicyName(),ENABLE_MAIL_CLIENT_IP_RESTRICTION.getPolicyName()});
				ctr = ctr.and(new Criteria(RESOURCE.AUTHDOMAINPOLICY.POLICY_VALUE, "true"));
				AuthDomainPolicy[] policies = (AuthDomainPolicy[]) RestProtoUtil.GETS(Accounts.getAuthDomainPolicyURI(accObj.getZaid(), adObj.getDomainName())
						.getQueryString().setCriteria(ctr)
						.build());
				long cpModifiedTime = adObj.getModifiedTime() != null ? adObj.getModifiedTime() : -1;
			    if(policies != null) {
					for (AuthDomainPolicy  policy  : policies) {
		                if( policy.getModifiedTime() != -1){
		                	cpModifiedTime = ProtoToZliteUtil.getLastModifiedTime(cpModifiedTime, policy.getModifiedTime());
		                }
		                else {
		                	cpModifiedTime = ProtoToZliteUtil.getLastModifiedTime(cpModifiedTime, System.currentTimeMillis());
		                }
		                // IP_RESTRICTION_FOR_MAIL_CLIENT_ALONE adds the TPCLIENT bit, and
		                // ENABLE_MAIL_CLIENT_IP_RESTRICTION adds both WEBCLIENT and TPCLIENT. When
		                // both keys are true the bits combine.
		                if(policy.getPolicyKey().equals(IP_RESTRICTION_FOR_MAIL_CLIENT_ALONE.getPolicyName())) {
		                	bitSet.set(ConditionalPolicy.ClientApp.TPCLIENT.getValue());
				        }
					    else if(policy.getPolicyKey().equals(ENABLE_MAIL_CLIENT_IP_RESTRICTION.getPolicyName())) {
				        	bitSet.set(ConditionalPolicy.ClientApp.WEBCLIENT.getValue());
				        	bitSet.set(ConditionalPolicy.ClientApp.TPCLIENT.getValue());
				        }
				    }				
				}
				else {
					// With neither key set, the restriction covers the web client only.
					bitSet.set(ConditionalPolicy.ClientApp.WEBCLIENT.getValue());			
				}
			    policyBuilder.setAllowedClients(AccountsUtil.toBase64URLEncodedString(bitSet));
			    policyBuilder.setAppliesTo(ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId().equalsIgnoreCase(temp)?0:1);
			    dispalyName = IAMUtil.isValid(adObj.getDisplayName()) ? adObj.getDisplayName() : adObj.getDomainName();
			    if(ipConfig == 2 && isExtendedPolicy) {
			    	policyBuilder.setDisplayName(dispalyName+" Extended");
			    }
			    else {
			    	policyBuilder.setDisplayName(dispalyName);
				}
			    policyBuilder.setCreatedTime(currentTime);
			    policyBuilder.setModifiedTime(cpModifiedTime);
			    // The new policy's single condition lists this IP id under NOT_IN and pairs it
			    // with the DENY access control set above.
			    AccountsProto.Account.ConditionalPolicy.ConditionalAccess.Builder accessBuilder = AccountsProto.Account.ConditionalPolicy.ConditionalAccess.newBuilder()
			    									.setConditionCriteria(ConditionalAccess.Criteria.NOT_IN.getValue())
			    									.setConditionType(ConditionType.IP_ADDRESS.getValue())
			    									.setConditionValue(String.valueOf(ipObj.getIpid()));
			    if(ipObj.getModifiedTime() != null) {
			    	accessBuilder.setModifiedTime(ipObj.getModifiedTime());
			    	accessBuilder.setCreatedTime(currentTime);
				}
			    else {
			    	accessBuilder.setCreatedTime(System.currentTimeMillis());
				}
			    policyBuilder.addConditionalAccess(accessBuilder);
				RestProtoUtil.POST(Accounts.getConditionalPolicyURI(accObj.getZaid(), identifier).addAttribute("skip.handlers", "true"), policyBuilder.build());
				ConditionalPolicyHandler.addToPolicyOrder(accObj.getZaid(),identifier,policyBuilder.getAccessControl(),findNextId(accObj.getZaid(), adObj.getDomainName(), "con_pol"),Method.POST);
				addConditionalPolicyUser(accObj.getZaid(), adObj.getDomainName(), identifier, currentTime);
			}
			else {
				AccountsProto.Account.ConditionalPolicy.ConditionalAccess mode = (AccountsProto.Account.ConditionalPolicy.ConditionalAccess) RestProtoUtil.GET(Accounts.getConditionalAccessURI(accObj.getZaid(),identifier,ConditionType.IP_ADDRESS.getValue()));
				List<String> ids = mode != null ? new ArrayList<>(Arrays.asList(mode.getConditionValue().split(","))) : new ArrayList<>();
				// The deny policy already exists. This IP id is appended to the condition's comma
				// list only when it is absent. For example, "5" becomes "5,7", while an id already
				// listed causes no write. If the IP condition itself is missing, it is created
				// holding just this id.
				if(!ids.contains(ipId) && ids.add(ipId)) {
					AccountsProto.Account.ConditionalPolicy.ConditionalAccess.Builder accbuilder = AccountsProto.Account.ConditionalPolicy.ConditionalAccess.newBuilder()
																			.setConditionCriteria(ConditionalAccess.Criteria.NOT_IN.getValue())
																			.setConditionValue(String.join(",", ids));
					if(ipObj.getModifiedTime() != null) accbuilder.setModifiedTime(ipObj.getModifiedTime());
					RestProtoUtil.POSTonPUT(Accounts.getConditionalAccessURI(accObj.getZaid(), identifier,ConditionType.IP_ADDRESS.getValue()).addAttribute("skip.handlers", "true"), accbuilder.build());
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured at Update IP Migration", e);
			return false;
		}
		return true;
	}

	/**
	 * Handles removal of one authorized-IP range. When that was the last range with its IP id, it
	 * strips the id from every conditional policy's IP_ADDRESS condition. That can delete the
	 * condition, or the whole policy when it was its only condition. If other ranges still share
	 * the id, the referencing policies only get a modified-time bump. Nothing past the first
	 * DELETE runs when that DELETE reports false.
	 */
	public static void handleIPDeleteMigration(AuthorizedIp ip) {
		try {
			if(RestProtoUtil.DELETE(Accounts.getIpAddressURI(ip.getParent().getZaid(),ip.getIpid()).getQueryString()
														.setCriteria(new Criteria(RESOURCE.IPADDRESS.FROM_IP, ip.getFromIp()))
														.build().addAttribute("skip.handlers", "true"))) {
				// Counts the rows left under this IP id after the delete. Zero means the id no
				// longer names any range.
				long count = RestProtoUtil.COUNT(Accounts.getIpAddressURI(ip.getParent().getZaid()).getQueryString()
													.setCriteria(new Criteria(RESOURCE.IPADDRESS.IP_ID, ip.getIpid()))
													.build());
				AccountsProto.Account.ConditionalPolicy[] policys = (AccountsProto.Account.ConditionalPolicy[]) RestProtoUtil.GETS(Accounts.getConditionalPolicyURI(ip.getParent().getZaid()).addSubResource(RESOURCE.CONDITIONALACCESS.table()));
				if(policys != null) {
					long currentTime = System.currentTimeMillis();
					List<String> policyIds = new ArrayList<String>();
					for (AccountsProto.Account.ConditionalPolicy policy : policys) {
						if (policy.getConditionalAccessCount() > 0) {
							final List<AccountsProto.Account.ConditionalPolicy.ConditionalAccess> modeList = policy.getConditionalAccessList();
							List<String> ids = null;
							// Only the first IP_ADDRESS condition of each policy is read. A policy
							// without one leaves ids null and is skipped.
							for (AccountsProto.Account.ConditionalPolicy.ConditionalAccess mode : modeList) {
								if (mode.getConditionType() == ConditionType.IP_ADDRESS.getValue()) {
									ids = new ArrayList<>(Arrays.asList(mode.getConditionValue().split(",")));
									break;
								}
							}
							// A failure on one policy is logged and the loop moves on to the rest.
							try {
								if(ids != null) {
									if(count == 0) {
										// For example, ids "5,7" with 5 removed are rewritten as
										// "7". That PUT sets its own modified time, so the policy
										// is not queued for the bulk bump.
										if(ids.remove(String.valueOf(ip.getIpid()))) {
											if(ids.size() == 0) {
												if(policy.getConditionalAccessCount() == 1) {
													RestProtoUtil.DELETE(Accounts.getConditionalPolicyURI(ip.getParent().getZaid(), policy.getConditionId())
															.addAttribute("skip.handlers", "true"));
													ConditionalPolicyHandler.removeFromPolicyOrder(ip.getParent().getZaid(),policy.getConditionId());
												}
												else {
													policyIds.add(policy.getConditionId());
													RestProtoUtil.DELETE(Accounts.getConditionalAccessURI(ip.getParent().getZaid(),policy.getConditionId(),ConditionType.IP_ADDRESS.getValue()).addAttribute("skip.handlers", "true"));
												}
											}
											else {
												RestProtoUtil.PUT(Accounts.getConditionalAccessURI(ip.getParent().getZaid(), policy.getConditionId(),ConditionType.IP_ADDRESS.getValue()).addAttribute("skip.handlers", "true")
														, AccountsProto.Account.ConditionalPolicy.ConditionalAccess.newBuilder()
																		   .setConditionValue(String.join(",", ids))
																		   .setModifiedTime(currentTime)
																		   .build());
											}
										}
									}
									else {
										// The range is gone but its IP id still names other rows.
										// The condition is left as is, and the policy is only
										// queued for a modified-time bump.
										if(ids.contains(String.valueOf(ip.getIpid()))) {
											policyIds.add(policy.getConditionId());
										}
									}
								}
							} catch (Exception e) {
								LOGGER.log(Level.SEVERE, "Exception occured at delete IP Migration", e);
							}
						}
					}
					// One bulk PUT touches the modified time of every queued policy, selected with
					// CONDITION_ID IN.
					if(!policyIds.isEmpty()) {
						RestProtoUtil.PUT(Accounts.getConditionalPolicyURI(ip.getParent().getZaid()).addAttribute("skip.handlers", "true")
								.getQueryString().setCriteria(new Criteria(RESOURCE.CONDITIONALPOLICY.CONDITION_ID, Comparator.IN, policyIds))
								.build(), AccountsProto.Account.ConditionalPolicy.newBuilder().setModifiedTime(System.currentTimeMillis()).build());
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured at delete IP Migration", e);
		}
	}
	
	/**
	 * Applies one auth-domain policy key to the routing or deny-conditional model. Session
	 * validity and idle time become routing-policy timeouts. The mail-client IP keys and the
	 * trusted-device key become the "deny_" conditional policy's clients and conditions. An
	 * unknown key changes nothing. It returns false only when an exception is caught.
	 */
	public static boolean handleUpdatePolicyMigrataion(Method method, AccountsDataObject object) {
		try {
			IAMAccount accObj = object.getIAMAccount();
			IAMAuthDomain adObj = object.getIAMAuthDomain();
			IAMAuthDomainPolicy  polciyObj = object.getIAMAuthDomainPolicy();			
			String identifier = getIdentifier(adObj.getDomainName());
			int sessionValidity = -1;
			int idleTime = -1;
			int enableMCIP = -1;
			int enableMCIPAlone = -1;
			int trustDevice = -1;
			if(SESSION_VALIDITY_IN_DAYS.getPolicyName().equals(polciyObj.getPolicyKey())) {
				sessionValidity = IAMUtil.getInt(polciyObj.getPolicyValue());
				// Day-based validity is stored in hours, so "7" becomes 168. A value of -1 is left
				// as is and is then treated as not set.
				if(sessionValidity != -1)  sessionValidity = sessionValidity * 24;
			}
			else if(SESSION_VALIDITY_IN_HOURS.getPolicyName().equals(polciyObj.getPolicyKey())) {
				sessionValidity = IAMUtil.getInt(polciyObj.getPolicyValue());
			}
			else if(TICKET_IDLE_TIME_IN_MIN.getPolicyName().equals(polciyObj.getPolicyKey())) {
				idleTime = IAMUtil.getInt(polciyObj.getPolicyValue());
			}
			else if(ENABLE_MAIL_CLIENT_IP_RESTRICTION.getPolicyName().equals(polciyObj.getPolicyKey())) {
				enableMCIP = "true".equals(polciyObj.getPolicyValue())?1:0;
			}
			else if(IP_RESTRICTION_FOR_MAIL_CLIENT_ALONE.getPolicyName().equals(polciyObj.getPolicyKey())) {
				enableMCIPAlone = "true".equals(polciyObj.getPolicyValue())?1:0;
			}
			else if(TRUSTED_DEVICE_ACCESS.getPolicyName().equals(polciyObj.getPolicyKey())) {
				trustDevice = IAMUtil.getInt(polciyObj.getPolicyValue());
			}
			if(sessionValidity != -1 || idleTime != -1) {
				RoutingPolicy.Builder policy =  RoutingPolicy.newBuilder();
				if(sessionValidity != -1) {
					policy.setSessionTimeout(sessionValidity);
				}
				else {
					policy.setIdleTimeout(idleTime);
				}
				// The clone holds only the timeout field. The id and enabled flag are set
				// afterwards on the original, so the copy sent to OLD_SAML changes just the
				// timeout.
				RoutingPolicy.Builder oldSAML = policy.clone();
				policy.setIsEnabled(adObj.getIsEnabled())
					  .setPolicyId(identifier);
				long currentTime = adObj.getCreatedTime() != null ? adObj.getCreatedTime() : System.currentTimeMillis();
				long rpmodifiedTime = adObj.getModifiedTime() != null ? adObj.getModifiedTime() : -1;
				if(polciyObj.getModifiedTime()  != null) {
					rpmodifiedTime = ProtoToZliteUtil.getLastModifiedTime(rpmodifiedTime, polciyObj.getModifiedTime());
				}
				else {
					rpmodifiedTime = ProtoToZliteUtil.getLastModifiedTime(rpmodifiedTime, System.currentTimeMillis());
				}
				RoutingPolicy oldData = null;
				// The existing policy is fetched only on POST. On any other method oldData stays
				// null, which the OLD_SAML copy step below treats as "no allowed modes".
				if(Method.POST == method && (oldData = (RoutingPolicy) RestProtoUtil.GET(Accounts.getRoutingPolicyURI(accObj.getZaid(),identifier))) == null) {
					if(!ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId().equalsIgnoreCase(identifier)&&!ConditionalPolicy.DefaultPolicy.OLD_SAML.getPolicyId().equalsIgnoreCase(identifier)) {
						policy.setAppliesTo(1);
					}
					else {
						policy.setAppliesTo(0);
					}
					policy.setDisplayName(adObj.getDisplayName()!=null?adObj.getDisplayName():adObj.getDomainName());
					policy.setCreatedTime(currentTime);
					policy.setModifiedTime(rpmodifiedTime);
					RestProtoUtil.POST(Accounts.getRoutingPolicyURI(accObj.getZaid(),identifier).addAttribute("skip.handlers", "true"), policy.build());
					// DEFAULT is ordered with the marker "-1". Other ids use findNextId over
					// "rou_pol".
					String nextId = ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId().equalsIgnoreCase(identifier)?"-1": findNextId(accObj.getZaid(), adObj.getDomainName(), "rou_pol");
					RoutingPolicyHandler.addToPolicyOrder(accObj.getZaid(), identifier, nextId, Method.POST);
					addRoutingPolicyUser(accObj.getZaid(), adObj.getDomainName(), identifier, currentTime);
				}
				else {
					policy.setModifiedTime(rpmodifiedTime);
					RestProtoUtil.POSTonPUT(Accounts.getRoutingPolicyURI(accObj.getZaid(),identifier).addAttribute("skip.handlers", "true"), policy.build());
				}
				// A timeout set on DEFAULT is also applied to OLD_SAML. An A102 error from that
				// PUT is dropped without logging, and any other IAMException is only logged.
				if(ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId().equalsIgnoreCase(identifier)) {
					try {
						RestProtoUtil.PUT(Accounts.getRoutingPolicyURI(accObj.getZaid(),ConditionalPolicy.DefaultPolicy.OLD_SAML.getPolicyId()).addAttribute("skip.handlers", "true"), oldSAML.build());
					} catch (IAMException e) {
						if(e.getErrorCodeObj() != IAMErrorCode.A102)
							LOGGER.log(Level.SEVERE, "Exception while update policy migration :", e);
					}
				}
				else if(!ConditionalPolicy.DefaultPolicy.OLD_SAML.getPolicyId().equalsIgnoreCase(identifier)&&(oldData == null || !oldData.hasAllowedModes())) {
					RoutingPolicy samlPolicy = (RoutingPolicy) RestProtoUtil.GET(Accounts.getRoutingPolicyURI(accObj.getZaid(),ConditionalPolicy.DefaultPolicy.OLD_SAML.getPolicyId()));
					if(samlPolicy != null && samlPolicy.getIsEnabled() && samlPolicy.hasAllowedModes()) {
						policy.setAllowedModes(samlPolicy.getAllowedModes());
						RestProtoUtil.POST(Accounts.getRoutingPolicyModeURI(accObj.getZaid(), identifier).addAttribute("skip.handlers", "true")
								, RoutingPolicyMode.newBuilder()
								.setAuthType(SignInPrimaryModes.SAML.getPrimaryMode())
								.setAuthMode(String.join(",", ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId()))
								.setModifiedTime(currentTime)
								.build());
						RestProtoUtil.POSTonPUT(Accounts.getRoutingPolicyURI(accObj.getZaid(),identifier).addAttribute("skip.handlers", "true"), policy.build());
					}
				}
			}
			else if(enableMCIP != -1 || enableMCIPAlone != -1 || trustDevice != -1) {
				String denyIdentifier = "deny_"+identifier;
				ConditionMatch match = ConditionMatch.ALL;
				AccountsProto.Account.ConditionalPolicy.Builder policyBuilder = AccountsProto.Account.ConditionalPolicy.newBuilder()
				  .setIsEnabled(adObj.getIsEnabled())
				  .setAccessControl(ConditionalPolicy.AccessControl.DENY.getValue());
				List<AccountsProto.Account.ConditionalPolicy.ConditionalAccess> list = null;
				boolean deleteIp = false;
				long currentTime = adObj.getCreatedTime() != null ? adObj.getCreatedTime() : System.currentTimeMillis();
				// The mail-client keys change nothing when the auth domain has no authorized IP,
				// and the handler returns true without creating a policy.
				if(enableMCIP != -1||enableMCIPAlone != -1) {
					if(RestProtoUtil.COUNT(Accounts.getAuthorizedIpURI(accObj.getZaid(), adObj.getDomainName())) == 0) {
						return true;
					}
					BitSet bitSet = new BitSet();
					// ENABLE_MAIL_CLIENT_IP_RESTRICTION "true" gives WEBCLIENT and TPCLIENT, and
					// "false" gives WEBCLIENT. For IP_RESTRICTION_FOR_MAIL_CLIENT_ALONE, "true"
					// gives TPCLIENT and "false" gives WEBCLIENT.
					if(enableMCIP != -1) {
						bitSet.set(ConditionalPolicy.ClientApp.WEBCLIENT.getValue());
						if(enableMCIP == 1) {
							bitSet.set(ConditionalPolicy.ClientApp.TPCLIENT.getValue());
						}
					}
					else if(enableMCIPAlone != -1) {
						if(enableMCIPAlone == 1) {
							bitSet.set(ConditionalPolicy.ClientApp.TPCLIENT.getValue());
						}
						else {
							bitSet.set(ConditionalPolicy.ClientApp.WEBCLIENT.getValue());
						}
					}
					policyBuilder.setAllowedClients(AccountsUtil.toString(bitSet));
				}
				else {
					if(trustDevice == -1) {	return true; }
					AccountsProto.Account.ConditionalPolicy.ConditionalAccess.Builder accessBuilder = AccountsProto.Account.ConditionalPolicy.ConditionalAccess.newBuilder();
					// The condition timestamps follow the policy row. The created time is the auth
					// domain's when the row has a modified time, and the current time otherwise.
					if (polciyObj.getModifiedTime() != null) {
						accessBuilder.setModifiedTime(polciyObj.getModifiedTime());
						accessBuilder.setCreatedTime(currentTime);
					} else {
						accessBuilder.setCreatedTime(System.currentTimeMillis());
					}
					list = new ArrayList<AccountsProto.Account.ConditionalPolicy.ConditionalAccess>();
					ManagedDevicePolicyValue policyValue = ManagedDevicePolicyValue.getPolicy(trustDevice, true);
					String deviceConditionValues = null;
					// On PUT, an existing MANAGED_DEVICE condition keeps its values. A missing or
					// invalid value falls back to the conditions built from RESTRICTED enrollment
					// and a NONE security score.
					if(Method.PUT == method && ManagedDevicePolicyValue.NONE != policyValue) {
						AccountsProto.Account.ConditionalPolicy.ConditionalAccess deviceConditionalAccess = (AccountsProto.Account.ConditionalPolicy.ConditionalAccess) RestProtoUtil.GET(Accounts.getConditionalAccessURI(accObj.getZaid(), denyIdentifier, ConditionType.MANAGED_DEVICE.getValue()));
						if(deviceConditionalAccess != null) deviceConditionValues = deviceConditionalAccess.getConditionValue();
					}
					if(!Util.isValid(deviceConditionValues)) {
						deviceConditionValues = String.join(",", ManagedDeviceCondition.validateConditions(ConditionalAccess.MDMEnrollment.RESTRICTED, ManagedDeviceDetails.DeviceSecurityScore.NONE));
					}
					switch (policyValue) {
						// NONE is handled as a removal of the trusted-device policy by delegating
						// to handleDeletePolicyMigration, and the handler returns true whatever
						// that call does.
						case NONE: 
							handleDeletePolicyMigration(method, object);
							return true;
						case ONLY_DEVICE:
							list.add(accessBuilder.setConditionCriteria(ConditionalAccess.Criteria.NOT_IN.getValue())
									.setConditionType(ConditionType.MANAGED_DEVICE.getValue())
									.setConditionValue(deviceConditionValues)
									.build());
							// Device-only access later removes any IP condition from an existing
							// deny policy.
							deleteIp = true;
							break;
						case DEVICE_AND_IP:
						case DEVICE_OR_IP: 
							// Both mixed values add an IP condition for the auth domain's
							// authorized IP when one is returned, built from a clone so its type
							// and value stay separate from the device condition. DEVICE_AND_IP
							// then switches the match to ANY, and DEVICE_OR_IP keeps ALL.
							AuthorizedIp ipadress = (AuthorizedIp) RestProtoUtil.GET(Accounts.getAuthorizedIpURI(accObj.getZaid(),adObj.getDomainName()));
							if(ipadress != null) {
								AccountsProto.Account.ConditionalPolicy.ConditionalAccess.Builder cloneBuilder = accessBuilder.clone();
								list.add(cloneBuilder.setConditionCriteria(ConditionalAccess.Criteria.NOT_IN.getValue())
										.setConditionType(ConditionType.IP_ADDRESS.getValue())
										.setConditionValue(ipadress.getIpid()+"")
										.build());
							}
							list.add(accessBuilder.setConditionCriteria(ConditionalAccess.Criteria.NOT_IN.getValue())
									.setConditionType(ConditionType.MANAGED_DEVICE.getValue())
									.setConditionValue(deviceConditionValues)
									.setCreatedTime(currentTime)
									.build());
							if(policyValue == ManagedDevicePolicyValue.DEVICE_AND_IP) {
								match = ConditionMatch.ANY;
							}
							break;
						default:
							break;
					}
				}
				policyBuilder.setConditionMatch(match.getValue());
				int ipConfig = -1;
				boolean isExtendedPolicy = false;
				// On DELETE the lookup is skipped. ipConfig stays -1, but the condition below
				// still sends DELETE to the update path.
				if(Method.DELETE != method) {
					AccountsProto.Account.ConditionalPolicy[] polices = (AccountsProto.Account.ConditionalPolicy[]) RestProtoUtil.GETS(Accounts.getConditionalPolicyURI(accObj.getZaid()).getQueryString()
							.setCriteria(new Criteria(RESOURCE.CONDITIONALPOLICY.CONDITION_ID, Comparator.IN, new Object[] {denyIdentifier,identifier}))
							.build());
					if(polices != null) {
						if(polices.length > 1) {
							ipConfig = 1;
						}
						else {
							// ipConfig 1 means the deny policy exists, either alone or alongside
							// the plain one. 2 means only the plain one exists, and -1 means
							// neither.
							ipConfig = polices[0].getConditionId().equals(denyIdentifier)?1:2;
							isExtendedPolicy = !polices[0].getDisplayName().endsWith(" Extended");
						}
					}
				}
				if(Method.DELETE != method && ipConfig != 1 ) {
					String displayName = IAMUtil.isValid(adObj.getDisplayName()) ? adObj.getDisplayName() : adObj.getDomainName();
					if(ipConfig == 2 && isExtendedPolicy) {
						policyBuilder.setDisplayName(displayName+" Extended");
					}
					else {
						policyBuilder.setDisplayName(displayName);
					}
					policyBuilder.setAppliesTo(ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId().equalsIgnoreCase(identifier)?0:1);
					policyBuilder.setCreatedTime(currentTime).setConditionId(denyIdentifier);
					// The policy's modified time comes only from the auth domain here. When that
					// is null, the field is left unset.
					if(adObj.getModifiedTime()!=null)policyBuilder.setModifiedTime(adObj.getModifiedTime());
					if(list!=null) policyBuilder.addAllConditionalAccess(list);
					RestProtoUtil.POST(Accounts.getConditionalPolicyURI(accObj.getZaid(), denyIdentifier).addAttribute("skip.handlers", "true"), policyBuilder.build());
					ConditionalPolicyHandler.addToPolicyOrder(accObj.getZaid(),denyIdentifier,policyBuilder.getAccessControl(),findNextId(accObj.getZaid(), adObj.getDomainName(), "con_pol"),Method.POST);
					addConditionalPolicyUser(accObj.getZaid(), adObj.getDomainName(), denyIdentifier, currentTime);
				}
				else {
					// Each condition is upserted on its own, keyed by condition type, and the IP
					// condition is dropped for device-only access. Only then is the policy body,
					// with its match, clients and modified time, rewritten.
					policyBuilder.setModifiedTime(polciyObj.getModifiedTime()!=null?polciyObj.getModifiedTime():currentTime);
					if(list != null) {
						for (AccountsProto.Account.ConditionalPolicy.ConditionalAccess access : list) {
							RestProtoUtil.POSTonPUT(Accounts.getConditionalAccessURI(accObj.getZaid(),denyIdentifier,access.getConditionType()).addAttribute("skip.handlers", "true"), access);
						}
					}
					if(deleteIp) {
						RestProtoUtil.DELETE(Accounts.getConditionalAccessURI(accObj.getZaid(),denyIdentifier,ConditionType.IP_ADDRESS.getValue()).addAttribute("skip.handlers", "true"));
					}
					RestProtoUtil.POSTonPUT(Accounts.getConditionalPolicyURI(accObj.getZaid(), denyIdentifier).addAttribute("skip.handlers", "true"), policyBuilder.build());
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured at update policy migration", e);
			return false;
		}
		return true;
	}
	
	/**
	 * Reverses handleUpdatePolicyMigrataion for a removed auth-domain policy key. A timeout key
	 * resets that timeout to 0, and the routing policy is deleted when nothing else keeps it
	 * alive. A mail-client key resets the deny policy to web clients only. The trusted-device key
	 * removes the device condition, or the whole deny policy when no other condition remains.
	 * Failures are logged.
	 */
	public static void handleDeletePolicyMigration(Method method, AccountsDataObject object) {
		try {
			IAMAccount accObj = object.getIAMAccount();
			IAMAuthDomain adObj = object.getIAMAuthDomain();
			IAMAuthDomainPolicy  polciyObj = object.getIAMAuthDomainPolicy();
			String identifier = getIdentifier(adObj.getDomainName());
			int sessionValidity = -1;
			int idleTime = -1;
			int enableWebIp = -1;
			int removeTrustDevice = -1;
			if(SESSION_VALIDITY_IN_DAYS.getPolicyName().equals(polciyObj.getPolicyKey())) {
				sessionValidity = 0;
			}
			else if(SESSION_VALIDITY_IN_HOURS.getPolicyName().equals(polciyObj.getPolicyKey())) {
				sessionValidity = 0;
			}
			else if(TICKET_IDLE_TIME_IN_MIN.getPolicyName().equals(polciyObj.getPolicyKey())) {
				idleTime = 0;
			}
			else if(ENABLE_MAIL_CLIENT_IP_RESTRICTION.getPolicyName().equals(polciyObj.getPolicyKey())) {
				enableWebIp = 0;
			}
			else if(IP_RESTRICTION_FOR_MAIL_CLIENT_ALONE.getPolicyName().equals(polciyObj.getPolicyKey())) {
				enableWebIp = 0;
			}
			else if(TRUSTED_DEVICE_ACCESS.getPolicyName().equals(polciyObj.getPolicyKey())) {
				// Only whether this parses to something other than -1 matters. Its value selects
				// no behaviour.
				removeTrustDevice = IAMUtil.getInt(polciyObj.getPolicyValue());
			}
			if(sessionValidity != -1 || idleTime != -1) {
				// A missing routing policy means there is nothing to reset, so nothing is written.
				RoutingPolicy  policy = (RoutingPolicy) RestProtoUtil.GET(Accounts.getRoutingPolicyURI(accObj.getZaid(),identifier));
				if(policy != null) {
					boolean deletePolicy = false;
					RoutingPolicy.Builder policyBuilder = RoutingPolicy.newBuilder();
					if(sessionValidity != -1) {
						policyBuilder.setSessionTimeout(sessionValidity);
						// The policy is deleted only when it has no allowed modes and the other
						// timeout is 0. For example, removing session validity from a policy with
						// idle time 30 keeps it and writes sessionTimeout 0.
						deletePolicy = !IAMUtil.isValid(policy.getAllowedModes()) && policy.getIdleTimeout() == 0;
					}
					else {
						policyBuilder.setIdleTimeout(idleTime);
						deletePolicy = !IAMUtil.isValid(policy.getAllowedModes()) && policy.getSessionTimeout() == 0;
					}
					if(deletePolicy) {
						RestProtoUtil.DELETE(Accounts.getRoutingPolicyURI(accObj.getZaid(),identifier).addAttribute("skip.handlers", "true"));
						RoutingPolicyHandler.removeFromPolicyOrder(accObj.getZaid(),identifier);
					}
					else {
						RestProtoUtil.POSTonPUT(Accounts.getRoutingPolicyURI(accObj.getZaid(),identifier).addAttribute("skip.handlers", "true"), policyBuilder.build());
					}
					// The same reset is applied to OLD_SAML when the id is DEFAULT. That happens
					// even after DEFAULT itself was deleted, and an A102 error is ignored.
					if(ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId().equalsIgnoreCase(identifier)) {
						try {
							RestProtoUtil.PUT(Accounts.getRoutingPolicyURI(accObj.getZaid(),ConditionalPolicy.DefaultPolicy.OLD_SAML.getPolicyId()).addAttribute("skip.handlers", "true"), policyBuilder.build());
						} catch (IAMException e) {
							if(e.getErrorCodeObj() != IAMErrorCode.A102)
								LOGGER.log(Level.SEVERE, "Exception while update policy migration :", e);
						}
					}
				}
			}
			else if(enableWebIp != -1 || removeTrustDevice != -1) {
				String denyIdentifier = "deny_"+identifier;
				AccountsProto.Account.ConditionalPolicy.Builder policyBuilder = AccountsProto.Account.ConditionalPolicy.newBuilder();
				if(enableWebIp != -1) {
					// Removing either mail-client key leaves the deny policy covering WEBCLIENT
					// only. Its IP conditions are not changed.
					BitSet bitSet = new  BitSet();
					bitSet.set(ConditionalPolicy.ClientApp.WEBCLIENT.getValue());
					policyBuilder.setAllowedClients(AccountsUtil.toString(bitSet));
					RestProtoUtil.POSTonPUT(Accounts.getConditionalPolicyURI(accObj.getZaid(), denyIdentifier).addAttribute("skip.handlers", "true"), policyBuilder.build());
				}
				else {
					// Counts the deny policy's conditions other than MANAGED_DEVICE. Zero means
					// the device condition was its only reason to exist.
					long count = RestProtoUtil.COUNT(Accounts.getConditionalAccessURI(accObj.getZaid(),denyIdentifier)
							.getQueryString().setCriteria(new Criteria(RESOURCE.CONDITIONALACCESS.CONDITION_TYPE, Comparator.NOT_EQUALS, ConditionalAccess.ConditionType.MANAGED_DEVICE.getValue()))
							.build());
					if(count == 0) {
						RestProtoUtil.DELETE(Accounts.getConditionalPolicyURI(accObj.getZaid(),denyIdentifier).addAttribute("skip.handlers", "true"));
						ConditionalPolicyHandler.removeFromPolicyOrder(accObj.getZaid(),denyIdentifier);
					} 
					else {
						RestProtoUtil.DELETE(Accounts.getConditionalAccessURI(accObj.getZaid(),denyIdentifier,ConditionType.MANAGED_DEVICE.getValue()));
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured at delete policy migration", e);
		}
	}

	/**
	 * Propagates an auth domain's rename, enable toggle or deletion to its routing policy. For any
	 * domain other than "saml", it also propagates to the plain and "deny_" conditional policies.
	 * The routing step and the conditional step sit in separate try blocks, so a failure in the
	 * first does not skip the second. A102 errors are ignored.
	 */
	public static void handleAuthDomainMigration(Method method, AccountsDataObject object) {
		try {
			IAMAuthDomain authdomain = object.getIAMAuthDomain();
			IAMAccount account = object.getIAMAccount();
			String identifier = getIdentifier(authdomain.getDomainName());
			boolean isDelete = method == Method.DELETE;
			try {
				if(isDelete) {
					RestProtoUtil.DELETE(Accounts.getRoutingPolicyURI(account.getZaid(),identifier).addAttribute("skip.handlers", "true"));
					RoutingPolicyHandler.removeFromPolicyOrder(account.getZaid(),identifier);
				}
				else {
					String displayName = authdomain.getDisplayName() != null ? authdomain.getDisplayName() : authdomain.getDomainName();
					// The PUT sends only the display name, the enabled flag and the modified time,
					// so modes and timeouts stay as stored.
					RestProtoUtil.PUT(Accounts.getRoutingPolicyURI(account.getZaid(), identifier).addAttribute("skip.handlers", "true")
						   	, RoutingPolicy.newBuilder().setDisplayName(displayName)
						   			.setIsEnabled(authdomain.getIsEnabled())
						   			.setModifiedTime(authdomain.getModifiedTime())
						   			.build());
				}
			} catch (IAMException e) {
				if(e.getErrorCodeObj() != IAMErrorCode.A102)
					LOGGER.log(Level.SEVERE, "Exception while authdomain migration :", e);
			}
			boolean isDefaultIdP = authdomain.getDomainName().equalsIgnoreCase("saml");
			// The "saml" domain's conditional policies are left alone. Its routing policy, under
			// OLD_SAML, was handled above.
			if (!isDefaultIdP) {
				if(isDelete) {
					try {
						// A single DELETE with CONDITION_ID IN removes both policies, and then
						// both order entries are cleared.
						RestProtoUtil.DELETE(Accounts.getConditionalPolicyURI(account.getZaid()).getQueryString()
															.setCriteria(new Criteria(RESOURCE.CONDITIONALPOLICY.CONDITION_ID, Comparator.IN, new Object[] {identifier,"deny_"+identifier}))
															.build().addAttribute("skip.handlers", "true")
															);
						ConditionalPolicyHandler.removeFromPolicyOrder(account.getZaid(),identifier);
						ConditionalPolicyHandler.removeFromPolicyOrder(account.getZaid(),"deny_"+identifier);
					} catch (IAMException e) {
						if(e.getErrorCodeObj() != IAMErrorCode.A102)
							LOGGER.log(Level.SEVERE, "Exception while authdomain migration :", e);
					}
				}
				else {
					AccountsProto.Account.ConditionalPolicy[] policies = (AccountsProto.Account.ConditionalPolicy[]) RestProtoUtil.GETS(Accounts.getConditionalPolicyURI(account.getZaid())
									.getQueryString().setCriteria(new Criteria(RESOURCE.CONDITIONALPOLICY.CONDITION_ID, Comparator.IN, new Object[] {identifier,"deny_"+identifier}))
									.build()
							);
					if(policies != null) {
						try {
							for (AccountsProto.Account.ConditionalPolicy policy : policies) {
								AccountsProto.Account.ConditionalPolicy.Builder updatePolicy = AccountsProto.Account.ConditionalPolicy.newBuilder()
							          .setIsEnabled(authdomain.getIsEnabled())
							          .setModifiedTime(authdomain.getModifiedTime());
								String displayName = authdomain.getDisplayName()!=null ? authdomain.getDisplayName() : authdomain.getDomainName();
								// The " Extended" suffix is kept across renames. For example, "Old
								// Extended" becomes "New Extended" when the domain is renamed
								// "New".
								if(policy.getDisplayName().endsWith(" Extended")) {
									updatePolicy.setDisplayName(displayName+" Extended");
								}
								else {
									updatePolicy.setDisplayName(displayName);
								}
								RestProtoUtil.PUT(Accounts.getConditionalPolicyURI(account.getZaid(),policy.getConditionId()).addAttribute("skip.handlers", "true"), updatePolicy.build());
							}
						} catch (IAMException e) {
							if(e.getErrorCodeObj() != IAMErrorCode.A102)
								LOGGER.log(Level.SEVERE, "Exception while authdomain migration :", e);
						}
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while authdomain migration :", e);
		}
	}

	/**
	 * Removes one member from the domain's routing policy, and for domains other than "saml" from
	 * both conditional policies. The id rule matches getIdentifier. Each DELETE has its own try,
	 * so a missing entry (A102) does not stop the others. Only IAMException is caught, unlike the
	 * other handlers.
	 */
	public static void handleUserDomainDeleteMigration(UserDomain userDomain) {
		boolean isDefaultIdP = userDomain.getParent().getDomainName().equalsIgnoreCase("saml");
		String identifier = ConditionalPolicy.DefaultPolicy.OLD_SAML.getPolicyId();
		if (!isDefaultIdP) {
			com.adventnet.iam.ConditionalPolicy.DefaultPolicy policy = com.adventnet.iam.ConditionalPolicy.DefaultPolicy.getPolicy(userDomain.getParent().getDomainName());
			identifier = policy!=null ? policy.getPolicyId() : userDomain.getParent().getDomainName();
		}
		try {
			RestProtoUtil.DELETE(Accounts.getRoutingPolicyUserURI(userDomain.getParent().getZaid(), identifier, userDomain.getZuid()).addAttribute("skip.handlers", "true"));
		} catch (IAMException e) {
			if(e.getErrorCodeObj() != IAMErrorCode.A102)
				LOGGER.log(Level.SEVERE, "Exception while userdomain migration :", e);
		}
		if (!isDefaultIdP) {
			String[] identifiers = new String[] {identifier,"deny_"+identifier};
			for (String id : identifiers) {
				try {
					RestProtoUtil.DELETE(Accounts.getConditionalUserURI(userDomain.getParent().getZaid(), id, userDomain.getZuid()).addAttribute("skip.handlers", "true"));
				} catch (IAMException e) {
					if(e.getErrorCodeObj() != IAMErrorCode.A102)
						LOGGER.log(Level.SEVERE, "Exception while userdomain migration :", e);
				}
			}
		}
	}

	/**
	 * Upserts one user-domain row as a member of the routing policy. For domains other than "saml"
	 * it also upserts the member into the plain and "deny_" conditional policies, carrying the zid
	 * type, excluded flag and modified time. Each write fails on its own, and A102 errors are not
	 * logged.
	 */
	public static void handleUserDomainUpdateMigration(Method method, AccountsDataObject object, Row row) {
		try {
			IAMAccount account = object.getIAMAccount();
			IAMAuthDomain authdomain = object.getIAMAuthDomain();
			IAMAuthUserDomain user = new IAMAuthUserDomain(row);
			boolean isDefaultIdP = authdomain.getDomainName().equalsIgnoreCase("saml");
			String identifier = ConditionalPolicy.DefaultPolicy.OLD_SAML.getPolicyId();
			if (!isDefaultIdP) {
				com.adventnet.iam.ConditionalPolicy.DefaultPolicy policy = com.adventnet.iam.ConditionalPolicy.DefaultPolicy.getPolicy(authdomain.getDomainName());
				identifier = policy!=null ? policy.getPolicyId() : authdomain.getDomainName();
			}
			try {
				RoutingPolicyUser.Builder builder = RoutingPolicyUser.newBuilder()
						   									  .setZidType(user.getZidType())
						   									  .setIsExcluded(user.getIsExcluded());
				if (user.getModifiedTime() != null) {	builder.setModifiedTime(user.getModifiedTime());	}
				RestProtoUtil.POSTonPUT(Accounts.getRoutingPolicyUserURI(account.getZaid(), identifier,user.getZuid()).addAttribute("skip.handlers", "true")
						, builder.build());
			} catch (IAMException e) {
				if(e.getErrorCodeObj() != IAMErrorCode.A102)
					LOGGER.log(Level.SEVERE, "Exception while userdomain migration :", e);
			}
			if (!isDefaultIdP) {
				// One builder serves both conditional ids. build() is called again for each write.
				String[] identifiers = new String[] {identifier,"deny_"+identifier};
				ConditionalUser.Builder builder = ConditionalUser.newBuilder()
																						  .setZidType(user.getZidType())
																						  .setIsExcluded(user.getIsExcluded());
				if (user.getModifiedTime() != null) {	builder.setModifiedTime(user.getModifiedTime());	}
				for (String id : identifiers) {
					try {
						RestProtoUtil.POSTonPUT(Accounts.getConditionalUserURI(account.getZaid(), id, user.getZuid()).addAttribute("skip.handlers", "true")
								, builder.build());
					} catch (IAMException e) {
						if(e.getErrorCodeObj() != IAMErrorCode.A102)
							LOGGER.log(Level.SEVERE, "Exception while userdomain migration :", e);
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while userdomain update migration :", e);
		}
	}
	
	/**
	 * Deletes one JWT or SAML request param, addressed by SP id and param name and filtered by
	 * request type. Any message that is not a JWTParams is cast to SAMLParams, and a failed cast
	 * is caught and logged like any other exception.
	 */
	public static void handleSPParamMigration(Message message) {
		try {
			if (message instanceof JWTConfiguration.JWTParams) {
				JWTConfiguration.JWTParams param = (JWTConfiguration.JWTParams) message;
				String identifier = getSpIdentifier(param.getParent().getDomainName());
				RestProtoUtil.DELETE(Accounts.getJWTReqParamURI(param.getParent().getZaid(), identifier, param.getParamName()).addAttribute("skip.handlers", "true")
						.getQueryString().setCriteria(new Criteria(RESOURCE.JWTREQPARAM.REQUEST_TYPE, param.getRequestType())).build());
			} else {
				AccountsProto.Account.AuthDomain.Saml.SAMLParams samlParams = (SAMLParams) message;
				String identifier = getSpIdentifier(samlParams.getParent().getDomainName());
				RestProtoUtil.DELETE(Accounts.getSAMLReqParamURI(samlParams.getParent().getZaid(), identifier, samlParams.getParamName()).addAttribute("skip.handlers", "true")
						.getQueryString().setCriteria(new Criteria(RESOURCE.SAMLREQPARAM.REQUEST_TYPE, samlParams.getRequestType())).build());
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while userdomain update migration :", e);
		}
	}
	
	/**
	 * Upserts one request param from a row. The row's table name picks JWT when it equals the
	 * JWTPARAMS SQL name, and SAML otherwise. Params are addressed and filtered the same way as on
	 * delete.
	 */
	public static void handleSPParamMigration(AccountsDataObject object, Row row) {
		try {
			IAMAccount account = object.getIAMAccount();
			IAMAuthDomain authdomain = object.getIAMAuthDomain();
			String identifier = getSpIdentifier(authdomain.getDomainName());
			if(row.getTableName().equals(RESOURCE.JWTPARAMS.sqlname())) {
				IAMJWTParams param = new IAMJWTParams(row);
				RestProtoUtil.POSTonPUT(Accounts.getJWTReqParamURI(account.getZaid(), identifier,param.getParamName()).addAttribute("skip.handlers", "true")
						.getQueryString().setCriteria(new Criteria(RESOURCE.JWTREQPARAM.REQUEST_TYPE, param.getRequestType())).build()
						, JWTReqParam.newBuilder()
						   .setParamName(param.getParamName())
						   .setParamValue(param.getParamValue())
						   .setRequestType(param.getRequestType())
						   .build());
			}
			else {
				IAMAuthSAMLParams samlParams = new IAMAuthSAMLParams(row);
				RestProtoUtil.POSTonPUT(Accounts.getSAMLReqParamURI(account.getZaid(), identifier, samlParams.getParamName()).addAttribute("skip.handlers", "true")
						.getQueryString().setCriteria(new Criteria(RESOURCE.SAMLREQPARAM.REQUEST_TYPE, samlParams.getRequestType())).build()
						, SAMLReqParam.newBuilder()
									  .setParamName(samlParams.getParamName())
									  .setParamValue(samlParams.getParamValue())
									  .setRequestType(samlParams.getRequestType())
									  .build());
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while userdomain update migration :", e);
		}
	}

	/**
	 * Re-sorts the stored policy orders to follow a new comma-separated auth-domain order, and
	 * needs at least two entries. For "rou_pol", ids in the new order come first and the leftovers
	 * keep their stored order. For example, stored [x, a, b] with order "b,a" gives [b, a, x].
	 * Both results are written with the configuration's own created and modified times.
	 */
	public static void handleAuthdominOrderMigration(Method method, AccountsDataObject ado) {
		try {
			IAMAccount account = ado.getIAMAccount();
			IAMAccountConfiguration config = ado.getIAMAccountConfiguration();
			List<String> authdominOrder = Arrays.asList(config.getConfigValue().split(","));
			if(authdominOrder != null && authdominOrder.size() > 1) {
				Map<String, List<String>> mapOrder = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyOrder(account.getZaid());
				List<String> rpOrderList = null;
				List<String> cpOrderList = null;
				if(mapOrder!=null) {
					if(((rpOrderList = mapOrder.get("rou_pol")) != null) && rpOrderList != null && !rpOrderList.isEmpty()) {
						List<String> tempList = new ArrayList<String>();
						for(int i=0;i<authdominOrder.size();i++) {
							String id = authdominOrder.get(i);
							// remove() both tests membership and consumes the id, so the ids left
							// in rpOrderList are exactly those the new order did not mention.
							if(rpOrderList.remove(id)) {
								tempList.add(id);
							}
						}
						if(!rpOrderList.isEmpty()) {
							tempList.addAll(rpOrderList);
						}
						AccountConfiguration.Builder conf = AccountConfiguration.newBuilder().setConfigValue(String.join(",", tempList)).setCreatedTime(config.getCreatedTime());
						if(config.getModifiedTime() != null) { conf.setModifiedTime(config.getModifiedTime()); }
						RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(account.getZaid(), "routing.policy.order").addAttribute("skip.handlers", "true"), conf.build());
					}
					if(((cpOrderList = mapOrder.get("con_pol")) != null) && cpOrderList != null && !cpOrderList.isEmpty()) {
						List<com.adventnet.iam.ConditionalPolicy> policyList = Util.conditionalPolicyAPI.getAllConditionalPolicy(account.getZaid());
						if (policyList != null) {
							// Maps each conditional policy id to its access control, so ids can be
							// grouped into DENY, ALLOW_WITH_MFA and ALLOW.
							Map<String, com.adventnet.iam.ConditionalPolicy.AccessControl> map = new HashMap<String,com.adventnet.iam.ConditionalPolicy.AccessControl>();
							for (com.adventnet.iam.ConditionalPolicy policy : policyList) {
								map.put(policy.getConditionalId(), policy.getAccessControl());
							}
							List<String> tempDenyList = new ArrayList<String>();
							List<String> tempMFAList = new ArrayList<String>();
							List<String> tempList = new ArrayList<String>();
							List<String> tempOrder = authdominOrder;
							// The first pass walks the new order, and later passes walk the
							// leftover stored ids until none remain. Each consumed id is filed
							// into its access-control group, and an id with no known policy is
							// consumed and dropped. For example, stored [m1, d1, a1] with order
							// "a1,m1" gives a1, then m1, then d1.
							while (!tempOrder.isEmpty()) {
								for (int i = 0; i < tempOrder.size(); i++) {
									String id = tempOrder.get(i);
									if(cpOrderList.remove(id) && map.containsKey(id)) {
										com.adventnet.iam.ConditionalPolicy.AccessControl control = map.get(id);
										switch (control) {
											case DENY: tempDenyList.add(id);
												break;
											case ALLOW_WITH_MFA: tempMFAList.add(id);
												break;
											case ALLOW: tempList.add(id);
												break;
											default: break;
										}
									}
								}
								tempOrder = cpOrderList;
							}
							// The groups are concatenated as DENY, then ALLOW_WITH_MFA, then
							// ALLOW. For example, the previous example's result is d1, m1, a1.
							tempDenyList.addAll(tempMFAList);
							tempDenyList.addAll(tempList);
							AccountConfiguration.Builder conf = AccountConfiguration.newBuilder().setConfigValue(String.join(",", tempDenyList)).setCreatedTime(config.getCreatedTime());
							if(config.getModifiedTime() != null) { conf.setModifiedTime(config.getModifiedTime()); }
							RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(account.getZaid(), "conditional.policy.order").addAttribute("skip.handlers", "true"), conf.build());
						}
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while userdomain update migration :", e);
		}
	}
	
}

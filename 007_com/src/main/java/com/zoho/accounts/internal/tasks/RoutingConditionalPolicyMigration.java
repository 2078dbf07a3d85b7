/*
 * Copies sign-in settings kept on an account's auth domains into the account's routing-policy and
 * conditional-policy resources. The settings covered are SAML and JWT providers, MFA, IP ranges,
 * session and client policies, user domains and policy order. Each public handler takes the
 * changed record and the REST method, builds the policy id from the domain name with getIdentifier
 * or getSpIdentifier, and reads what already exists. It then creates, updates or deletes through
 * RestProtoUtil, mostly with the skip.handlers attribute set. New policies are placed in the
 * stored order with findNextId and a handler's addToPolicyOrder, and they get users copied from
 * the domain's user domains. Conditional policies come in pairs, the id itself for MFA and "deny_"
 * plus the id for deny rules, and most handlers log and swallow exceptions.
 */
package com.zoho.accounts.internal.tasks;

import com.adventnet.iam.ConditionalAccess;
import com.adventnet.iam.ConditionalAccess.ConditionType;
import com.adventnet.iam.ConditionalAccess.MDMEnrollment;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.ConditionalPolicy.AccessControl;
import com.adventnet.iam.ConditionalPolicy.ClientApp;
import com.adventnet.iam.ConditionalPolicy.ConditionMatch;
import com.adventnet.iam.ConditionalPolicy.DefaultPolicy;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ManagedDeviceCondition;
import com.adventnet.iam.ManagedDeviceDetails.DeviceSecurityScore;
import com.adventnet.iam.ManagedDeviceDetails.ManagedDevicePolicyValue;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.Accounts.UserDomainURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AuthDomainPolicy;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AccountConfiguration;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.AuthorizedIp;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml.SAMLParams;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.UserDomain;
import com.zoho.accounts.AccountsProto.Account.ConditionalPolicy.ConditionalUser;
import com.zoho.accounts.AccountsProto.Account.IpAddress;
import com.zoho.accounts.AccountsProto.Account.JWTAuthentication;
import com.zoho.accounts.AccountsProto.Account.JWTAuthentication.JWTReqParam;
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

public class RoutingConditionalPolicyMigration {
	private static final Logger LOGGER = Logger.getLogger(RoutingConditionalPolicyMigration.class.getName());
	
	/**
	 * Maps a domain name to the id that its SAML or JWT provider record is stored under. "saml" in
	 * any case gives DEFAULT's policy id, a name that DefaultPolicy.getPolicy knows gives that
	 * policy's id, and any other name is returned unchanged. It differs from getIdentifier only
	 * for "saml", so the provider record and the routing policy of that domain sit under different
	 * ids. A null name throws at equalsIgnoreCase.
	 */
	private static String getSpIdentifier(String authdomainName) {
		String identifier = null;
		boolean isDefaultIdP = authdomainName.equalsIgnoreCase("saml");
		if(!isDefaultIdP) {
			DefaultPolicy policy = DefaultPolicy.getPolicy(authdomainName);
			identifier = policy != null ? policy.getPolicyId() : authdomainName;
		}
		else {
			identifier = DefaultPolicy.DEFAULT.getPolicyId();
		}
		return identifier;
	}
	
	/**
	 * Gives the id used for routing and conditional policies of a domain. It follows the same
	 * mapping as getSpIdentifier, except that "saml" gives OLD_SAML's policy id instead of
	 * DEFAULT's.
	 */
	private static String getIdentifier(String authdomainName) {
		String identifier = null;
		boolean isDefaultIdP = authdomainName.equalsIgnoreCase("saml");
		if(!isDefaultIdP) {
			DefaultPolicy policy = DefaultPolicy.getPolicy(authdomainName);
			identifier = policy != null ? policy.getPolicyId() : authdomainName;
		}
		else {
			identifier = DefaultPolicy.OLD_SAML.getPolicyId();
		}
		return identifier;
	}
	
	/**
	 * Copies every user of the auth domain into the routing policy's user list, one POST per
	 * non-empty page read from the user-domain URI. Each entry takes the excluded flag, the zuid
	 * as zid, the zid type and the given created time. The method returns true when at least one
	 * page had users. A failing POST propagates, and pages already posted stay written.
	 */
	private static boolean addRoutingPolicyUser(String zaid, String authdomain, String identifier, long createdTime) throws Exception{
		UserDomainURI uri = Accounts.getUserDomainURI(zaid, authdomain);
		boolean hasUser = false;
		while(uri.hasNext()) {
			UserDomain[] userDomains = uri.next();
			if(userDomains != null && userDomains.length > 0) {
				// Users are sent as one array per page, so a page of 50 user domains becomes a
				// single request with 50 entries.
				RoutingPolicyUser[] userList = new RoutingPolicyUser[userDomains.length];
				for(int index = 0; index < userDomains.length; index++) {
					UserDomain userDomain = userDomains[index];
					userList[index] = RoutingPolicyUser.newBuilder().setIsExcluded(userDomain.getIsExcluded()).
						setZid(userDomain.getZuid()).setZidType(userDomain.getZidType()).setCreatedTime(createdTime).build();
				}
				RestProtoUtil.POST(Accounts.getRoutingPolicyUserURI(zaid, identifier).addAttribute("skip.handlers","true"), userList);
				hasUser = true;
			}
		}
		return hasUser;
	}
	
	
	/**
	 * Does the same as addRoutingPolicyUser, but for the users of a conditional policy, and it
	 * reports nothing back. Callers use it right after creating a policy so that the new policy
	 * covers the same users as the domain.
	 */
	private static void addConditionalPolicyUser(String zaid, String authdomain, String identifier, long createdTime) throws Exception {
		UserDomainURI uri = Accounts.getUserDomainURI(zaid, authdomain);
		while(uri.hasNext()) {
			UserDomain[] userDomains = uri.next();
			if(userDomains != null && userDomains.length > 0) {
				ConditionalUser[] userList = new ConditionalUser[userDomains.length];
				for(int index = 0; index < userDomains.length; index++) {
					UserDomain userDomain = userDomains[index];
					userList[index] = ConditionalUser.newBuilder().setIsExcluded(userDomain.getIsExcluded()).
							setZid(userDomain.getZuid()).setZidType(userDomain.getZidType()).setCreatedTime(createdTime).build();
				}
				RestProtoUtil.POST(Accounts.getConditionalUserURI(zaid, identifier).addAttribute("skip.handlers","true"), userList);
			}
		}
	}

	/**
	 * Mirrors a provider configuration into a SAML or JWT authentication record under the sp id,
	 * then adds the sp id to, or removes it from, the routing-policy mode for that auth type. The
	 * JWT path runs when the record holds a JWT configuration, and the SAML path runs otherwise.
	 * The method returns true on success or on a deliberate early stop, and false when an
	 * exception was caught and logged.
	 */
	public static boolean handleSPUpdateMigration(Method method, AccountsDataObject object) {
		try {

			IAMAccount accObj = object.getIAMAccount();
			IAMAuthDomain adObj = object.getIAMAuthDomain();
			IAMJWTConfiguration jwt = object.getIAMJWTConfiguration();

			String spIdentifier = getSpIdentifier(adObj.getDomainName());

			int authType = -1;
			// The domain's created time stamps every record created here, and the current time is
			// used when the domain has none. A value of -1 in rpModifiedTime means no modified
			// time is known yet. Each source time is then merged in through getLastModifiedTime.
			long currentTime = (adObj.getCreatedTime() != null) ? adObj.getCreatedTime() : System.currentTimeMillis();
			long rpModifiedTime = (adObj.getModifiedTime() != null) ? adObj.getModifiedTime() : -1;
			boolean isEnable = false;

			if (jwt != null) { 
				// The display name falls back in order: the domain's own display name, then "JWT"
				// for the "saml" domain, then the cookie domain of the login URL followed by "
				// JWT".
				String dispalyName = IAMUtil.isValid(adObj.getDisplayName()) ? adObj.getDisplayName()
										: (adObj.getDomainName().equalsIgnoreCase("SAML") ? "JWT" : IAMUtil.getCookieDomain(jwt.getLoginUrl())+" JWT");

				JWTAuthentication.Builder jwtauth = JWTAuthentication.newBuilder().setDisplayName(dispalyName)
						.setIsEnabled(jwt.getIsEnabled()).setAlgorithm(jwt.getAlgorithm()).setJwtId(spIdentifier)
						.setKey(jwt.getKey()).setLoginUrl(jwt.getLoginUrl()).setLogoutUrl(jwt.getLogoutUrl());

				if (Method.POST == method) {

					// When the JWT record has a modified time, that time is kept and the domain's
					// created time is used as the creation time. Otherwise both times start from
					// now.
					if (jwt.getModifiedTime() != null) {
						jwtauth.setCreatedTime(currentTime);
						jwtauth.setModifiedTime(jwt.getModifiedTime());
						rpModifiedTime = ProtoToZliteUtil.getLastModifiedTime(rpModifiedTime, jwt.getModifiedTime());
					}
					else {
						jwtauth.setCreatedTime(System.currentTimeMillis());
						rpModifiedTime = ProtoToZliteUtil.getLastModifiedTime(rpModifiedTime, System.currentTimeMillis());
					}

					// Request parameters are attached only on POST. Later changes to single
					// parameters go through handleSPParamMigration.
					Iterator<IAMJWTParams> paramsList = object.getIAMJWTParamss();
					if (paramsList != null && paramsList.hasNext()) {

						List<JWTReqParam> jwtReqParam = new ArrayList<>();
						while (paramsList.hasNext()) {
							IAMJWTParams param = paramsList.next();

							jwtReqParam.add(JWTReqParam.newBuilder() 
									.setParamName(param.getParamName())
									.setParamValue(param.getParamValue())
									.setRequestType(param.getRequestType())
									.setCreatedTime(currentTime).build());
						}

						jwtauth.addAllJWTReqParam(jwtReqParam);
					}
					// The first write uses the display name built above. If the error code is
					// Z102, the write is retried once with the domain name as the display name,
					// and any other error goes on to the outer catch.
					try {
						RestProtoUtil.POSTonPUT(Accounts.getJWTAuthenticationURI(accObj.getZaid(), spIdentifier)
								.addAttribute("skip.handlers", "true"), jwtauth.build());
					}
					catch (IAMException e) {
						if(IAMErrorCode.Z102 != e.getErrorCodeObj()) {
							throw e;
						}
						jwtauth.setDisplayName(adObj.getDomainName());
						RestProtoUtil.POSTonPUT(Accounts.getJWTAuthenticationURI(accObj.getZaid(), spIdentifier)
								.addAttribute("skip.handlers", "true"), jwtauth.build());
					}
				}
				else {
					// Updates set only the modified time, so an existing created time is left as
					// it is.
					jwtauth.setModifiedTime(jwt.getModifiedTime());
					rpModifiedTime = ProtoToZliteUtil.getLastModifiedTime(rpModifiedTime, jwt.getModifiedTime());
					RestProtoUtil.POSTonPUT(Accounts.getJWTAuthenticationURI(accObj.getZaid(), spIdentifier)
							.addAttribute("skip.handlers", "true"), jwtauth.build());
				}

				isEnable = jwt.getIsEnabled();

				authType = SignInPrimaryModes.JWT.getPrimaryMode();
			}
			else {
				IAMAccountAuthSAML saml = object.getIAMAccountAuthSAML();

				// The SAML display name checks the SAML record's own name first, then falls back
				// like the JWT name, using "SAML" and the SAML login URL.
				String dispalyName = IAMUtil.isValid(saml.getDisplayName()) ? saml.getDisplayName() :
					(IAMUtil.isValid(adObj.getDisplayName()) ? adObj.getDisplayName() : (adObj.getDomainName().equalsIgnoreCase("SAML") ? "SAML" : IAMUtil.getCookieDomain(saml.getSamlLoginUrl())+" SAML"));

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

				if (saml.getSpCertificateExpiryTime() != null) {

					samlauth.setSpCertificateExpiryTime(saml.getSpCertificateExpiryTime());
				}

				// The JIT attributes are a JSON object that maps field names to attribute names.
				// Each key becomes a SAMLAttribute tagged with the service id of "AaaServer" as
				// its app id. A parse or lookup failure is logged and not rethrown, so the
				// provider write still runs with whatever attributes were built by then.
				String jit = saml.getJitAttributes();
				List<SAMLAttribute> attributes = null; 
				if (jit != null) {
					try {
						JSONObject jsonObj = new JSONObject(jit);
						if (jsonObj.length() > 0) {
							attributes = new ArrayList<> ();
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
					}
					catch (Exception e) {
						LOGGER.log(Level.SEVERE, "Exception occured at RoutingPolicy Migration", e);
					}
				}

				if (Method.POST == method) {
					if (saml.getModifiedTime() != null) {
						samlauth.setCreatedTime(currentTime);
						samlauth.setModifiedTime(saml.getModifiedTime());
						rpModifiedTime = ProtoToZliteUtil.getLastModifiedTime(rpModifiedTime, saml.getModifiedTime());
					}
					else {
						samlauth.setCreatedTime(System.currentTimeMillis());
						rpModifiedTime = ProtoToZliteUtil.getLastModifiedTime(rpModifiedTime, System.currentTimeMillis());
					}

					Iterator<IAMAuthSAMLParams> paramsList = object.getIAMAuthSAMLParamss();
					if (paramsList != null && paramsList.hasNext()) {

						List<SAMLReqParam> samlReqParam = new ArrayList<> ();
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

					// On POST the attributes travel inside the SAML record. On update they are
					// upserted one at a time below, matched by app id and field name.
					if (attributes != null) {
						samlauth.addAllSAMLAttribute(attributes);
					}

					try {

						RestProtoUtil.POSTonPUT(Accounts.getSAMLAuthenticationURI(accObj.getZaid(), spIdentifier)
								.addAttribute("skip.handlers", "true"), samlauth.build());
					}
					catch (IAMException e){
						if(IAMErrorCode.Z102 != e.getErrorCodeObj()) {
							throw e;
						}
						samlauth.setDisplayName(adObj.getDomainName());
						RestProtoUtil.POSTonPUT(Accounts.getSAMLAuthenticationURI(accObj.getZaid(), spIdentifier)
								.addAttribute("skip.handlers", "true"), samlauth.build());
					}
				}
				else {
					samlauth.setModifiedTime(saml.getModifiedTime());
					rpModifiedTime = ProtoToZliteUtil.getLastModifiedTime(rpModifiedTime, saml.getModifiedTime());
					RestProtoUtil.POSTonPUT(Accounts.getSAMLAuthenticationURI(accObj.getZaid(), spIdentifier)
							.addAttribute("skip.handlers", "true"), samlauth.build());

					if (attributes != null) {
						for (SAMLAttribute attribute : attributes) {
							RestProtoUtil.POSTonPUT(Accounts.getSAMLAttributeURI(accObj.getZaid(), spIdentifier, attribute.getAppId())
									.getQueryString().setCriteria(new Criteria(RESOURCE.SAMLATTRIBUTE.FIELD_NAME, attribute.getFieldName()))
									.build().addAttribute("skip.handlers", "true"), attribute);
						}
					}
				}

				isEnable = saml.getIsSamlEnabled();

				authType = SignInPrimaryModes.SAML.getPrimaryMode();
			}

			// Creating a provider always calls manageIDPConfiguration for its auth type. A
			// disabled new provider ends the migration there, so no routing policy is touched.
			if (Method.POST == method) {
				RoutingPolicyHandler.manageIDPConfiguration(accObj.getZaid(), authType, method);

				if (!isEnable) {
					return true;
				}
			}

			String identifier = getIdentifier(adObj.getDomainName());
			RoutingPolicy routingPolicy = Util.routingPolicyAPI.getRoutingPolicy(accObj.getZaid(), identifier);
			// The mode bits start from the stored policy's allowed modes when a policy exists and
			// has them, and from an empty set otherwise.
			BitSet bitSet = new BitSet();

			if ((routingPolicy != null) && IAMUtil.isValid(routingPolicy.getAllowedModes())) {

				bitSet = AccountsUtil.toBitSet(routingPolicy.getAllowedModes());
			}
			// With no routing policy yet, the bits are seeded from the domain's allowed-auth-types
			// mask. Only the two sign-in types tested below count. A mode whose IDP flag is true
			// is set when the first type's bit is in the mask. Any other mode needs the federated
			// type both in the mask and as its own sign-in type. An empty mask (0) leaves the bits
			// empty.
			if (routingPolicy == null) { 
				if(adObj.getAllowedAuthTypes() != 0) {
					BitSet authdomainBitSet = AccountsUtil.toBitSet(adObj.getAllowedAuthTypes());

					for(IdentityProvider.SignInType type : IdentityProvider.SignInType.values()) {
						if(authdomainBitSet.get(type.getValue()) && ((IdentityProvider.SignInType.ZOHO == type) || IdentityProvider.SignInType.FEDERATED_SIGNIN == type)) {
							List<SignInPrimaryModes> list = SignInPrimaryModes.getAllPrimaryModes();
							for(SignInPrimaryModes mode : list) {
								if(mode.isIDPZoho() ? (IdentityProvider.SignInType.ZOHO == type)
										: ((IdentityProvider.SignInType.FEDERATED_SIGNIN == type) && (IdentityProvider.SignInType.FEDERATED_SIGNIN == mode.getSigninType()))) {
									bitSet.set(mode.getPrimaryMode());
								}
							}
						}
					}
				}
			}

			// The provider's own auth type bit follows the enabled flag, so disabling a provider
			// clears its bit.
			bitSet.set(authType, isEnable);

			AccountsProto.Account.RoutingPolicy.Builder policy = AccountsProto.Account.RoutingPolicy.newBuilder().setAllowedModes(AccountsUtil.toBase64URLEncodedString(bitSet))
					.setIsEnabled(adObj.getIsEnabled())
					.setPolicyId(identifier);

			// AppliesTo is 0 for the DEFAULT and OLD_SAML ids and 1 for every other id.
			if (!DefaultPolicy.DEFAULT.getPolicyId().equalsIgnoreCase(identifier) && !DefaultPolicy.OLD_SAML.getPolicyId().equalsIgnoreCase(identifier)) {
				policy.setAppliesTo(1);
			}
			else {
				policy.setAppliesTo(0);
			}

			String policyDisplayName = !adObj.getDomainName().equalsIgnoreCase("saml") && IAMUtil.isValid(adObj.getDisplayName()) 
					? adObj.getDisplayName() : adObj.getDomainName();
			policy.setDisplayName(policyDisplayName);

			// A routing policy is created only when none exists and the provider is enabled. For
			// OLD_SAML, the session and idle timeouts of the DEFAULT policy are copied when either
			// one is present.
			if (routingPolicy == null && isEnable) {

				if (DefaultPolicy.OLD_SAML.getPolicyId().equalsIgnoreCase(identifier)) { 
					AccountsProto.Account.RoutingPolicy defaultPolicy = (AccountsProto.Account.RoutingPolicy) RestProtoUtil.GET(Accounts.getRoutingPolicyURI(accObj.getZaid(), (DefaultPolicy.DEFAULT.getPolicyId())));

					if (defaultPolicy != null && (defaultPolicy.hasSessionTimeout() || defaultPolicy.hasIdleTimeout())) {
						policy.setSessionTimeout(defaultPolicy.getSessionTimeout());
						policy.setIdleTimeout(defaultPolicy.getIdleTimeout());
					}
				}

				policy.setCreatedTime(currentTime);
				if (rpModifiedTime != -1) {
					policy.setModifiedTime(rpModifiedTime);
				}

				// The mode record holds a comma-separated list of provider ids per auth type. A
				// new policy starts the list with only this sp id.
				policy.addRoutingPolicyMode(RoutingPolicyMode.newBuilder().setAuthMode(spIdentifier).setAuthType(authType).setCreatedTime(currentTime));

				RestProtoUtil.POST(Accounts.getRoutingPolicyURI(accObj.getZaid(), identifier).addAttribute("skip.handlers", "true"), policy.build());

				// OLD_SAML is ordered against DEFAULT. Any other id is placed by findNextId, which
				// may return null.
				String nextId = DefaultPolicy.OLD_SAML.getPolicyId().equalsIgnoreCase(identifier) ? DefaultPolicy.DEFAULT.getPolicyId() 
						: findNextId(accObj.getZaid(), adObj.getDomainName(), "rou_pol");

				RoutingPolicyHandler.addToPolicyOrder(accObj.getZaid(), identifier, nextId, Method.POST);

				// When the default SAML domain has no users, its modes are spread to custom
				// policies that have none.
				boolean hasUser = addRoutingPolicyUser(accObj.getZaid(), adObj.getDomainName(), identifier, currentTime);
				if (!hasUser && DefaultPolicy.OLD_SAML.getPolicyId().equalsIgnoreCase(identifier)) {
					applyDefaultSAMLToCustom(accObj.getZaid(), bitSet, authType, spIdentifier, currentTime);
				}
			}
			else {
				// This is the update path: the provider id is added to or removed from the
				// existing mode list for this auth type.
				policy.setModifiedTime(rpModifiedTime);
				RoutingPolicyMode mode = (RoutingPolicyMode) RestProtoUtil.GET(Accounts.getRoutingPolicyModeURI(accObj.getZaid(), identifier, authType));
				List<String> ids = (mode != null) ? new ArrayList<>(Arrays.asList(mode.getAuthMode().split(",")))  :  new ArrayList<>();

				// The condition is true only when the list really changed. Enabling adds the id
				// only if it is absent, and disabling removes it only if it is present. For
				// example, "a,b" becomes "a,b,c" when enabling c, becomes "a" when disabling b,
				// and is left untouched when enabling b again.
				if (isEnable ? (!ids.contains(spIdentifier) && ids.add(spIdentifier)) : ids.remove(spIdentifier)) {

					// An emptied list with no mode bits and no timeouts on the built policy
					// deletes the whole policy and its order entry. Otherwise only the mode row is
					// deleted and the policy is rewritten with the new bits.
					if (mode != null && ids.size() == 0) {
						if(bitSet.cardinality() == 0 && policy.getIdleTimeout() == 0 && policy.getSessionTimeout() == 0) {
							RestProtoUtil.DELETE(Accounts.getRoutingPolicyURI(accObj.getZaid(), identifier).addAttribute("skip.handlers", "true"));
							RoutingPolicyHandler.removeFromPolicyOrder(accObj.getZaid(), identifier);
						}
						else {
							RestProtoUtil.DELETE(Accounts.getRoutingPolicyModeURI(accObj.getZaid(), identifier, authType)
									.addAttribute("skip.handlers", "true"));			
							RestProtoUtil.POSTonPUT(Accounts.getRoutingPolicyURI(accObj.getZaid(), identifier)
									.addAttribute("skip.handlers", "true"), policy.build());
						}
					}
					else {
						// The joined list is upserted, so when no mode row existed yet a new one
						// is created holding only this id.
						RestProtoUtil.POSTonPUT(Accounts.getRoutingPolicyModeURI(accObj.getZaid(), identifier, authType)
								.addAttribute("skip.handlers", "true"), RoutingPolicyMode.newBuilder().setAuthMode(String.join(",", ids))
								.setModifiedTime(currentTime).build());
						RestProtoUtil.POSTonPUT(Accounts.getRoutingPolicyURI(accObj.getZaid(), identifier).addAttribute("skip.handlers", "true"),
								policy.build());

						// After an OLD_SAML update with no users at all, its modes are again
						// applied to custom policies.
						if(DefaultPolicy.OLD_SAML.getPolicyId().equalsIgnoreCase(identifier)) {
							if(RestProtoUtil.GET(Accounts.getRoutingPolicyUserURI(accObj.getZaid(), identifier)) == null) {
								applyDefaultSAMLToCustom(accObj.getZaid(), bitSet, authType, spIdentifier, currentTime);
							}
						}
					}
				}
			}
			return true;
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured at RoutingPolicy Migration", e);
		}
		return false;
	}
	
	/**
	 * Gives the default SAML provider's modes to every routing policy except OLD_SAML and DEFAULT
	 * whose allowed modes are empty. Such a policy gets the given bits plus a mode row holding the
	 * sp id for the auth type. Policies that already have modes keep them. Any error is logged,
	 * and it ends the loop for the remaining policies.
	 */
	private static void applyDefaultSAMLToCustom(String zaid, BitSet bitSet, int authType, String spIdentifier, long currentTime) {
		try {
			AccountsProto.Account.RoutingPolicy[] policies = (AccountsProto.Account.RoutingPolicy[]) RestProtoUtil.GETS(Accounts.getRoutingPolicyURI(zaid).getQueryString()
					.setCriteria(new Criteria(RESOURCE.ROUTINGPOLICY.POLICY_ID, Comparator.NOT_IN, new Object[] { DefaultPolicy.OLD_SAML.getPolicyId(), DefaultPolicy.DEFAULT.getPolicyId() }))
					.build());
			if(policies != null) {
				RoutingPolicyMode mode = RoutingPolicyMode.newBuilder().setAuthMode(spIdentifier).setAuthType(authType)
						.setCreatedTime(currentTime).build();
				for(AccountsProto.Account.RoutingPolicy rp : policies) {
					//set the allowed modes on policies that have none
					if(!IAMUtil.isValid(rp.getAllowedModes())) {
						RestProtoUtil.PUT(Accounts.getRoutingPolicyURI(zaid, rp.getPolicyId()), rp.toBuilder()
							.setAllowedModes(AccountsUtil.toBase64URLEncodedString(bitSet)).build());
						RestProtoUtil.POSTonPUT(Accounts.getRoutingPolicyModeURI(zaid, rp.getPolicyId(), authType), mode);
					}
				}
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured at apply default SAML Migration", e);
		}
	}

	/**
	 * Returns the first id, starting at the given domain in the account's auth-domain order, that
	 * already appears in the stored policy order under the key "rou_pol" or "con_pol". It returns
	 * null when the domain is not in the list or no match is found.
	 */
	private static String findNextId(String zaid, String identifier, String redisKey)throws IAMException {
		List<String> authdomainList = Util.authDomainAPI.getAuthDomainNamesInOrder(zaid);
		if(authdomainList != null && !authdomainList.isEmpty()) {

			// For routing order, the "saml" name and the default domain name are removed and the
			// OLD_SAML and DEFAULT ids are appended at the end. For example, [a, saml, b, c]
			// becomes [a, b, c, OLD_SAML id, DEFAULT id].
			if("rou_pol".equalsIgnoreCase(redisKey) && authdomainList.contains(identifier)) {
				authdomainList.remove("saml");
				authdomainList.add(DefaultPolicy.OLD_SAML.getPolicyId());
				authdomainList.remove(AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME);
				authdomainList.add(DefaultPolicy.DEFAULT.getPolicyId());
			}

			int index = authdomainList.indexOf(identifier);
			if(index != -1) {
				// The sublist includes the given domain itself. With [a, b, c] and domain b, the
				// candidates are b then c, so if the stored order has c but not b, c is returned.
				authdomainList = authdomainList.subList(index, authdomainList.size());

				Map<String, List<String>> mapOrder = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyOrder(zaid);
				List<String> policyList = null;
				if(mapOrder != null && mapOrder.containsKey(redisKey)) {
					if((policyList = mapOrder.get(redisKey)) != null) {
						for(String authdomain : authdomainList) {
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
	 * Removes a deleted provider's sp id from every routing policy that has a mode row for the
	 * provider's auth type. Then it deletes the provider record and calls manageIDPConfiguration
	 * with DELETE. An exception stops all later steps, including deleting the provider record, and
	 * is only logged.
	 */
	public static void handleSPDeleteMigration(Method method, AccountsDataObject object) {
		try {

			IAMAccount account = object.getIAMAccount();
			IAMAuthDomain authdomain = object.getIAMAuthDomain();
			boolean isJwt = object.getIAMJWTConfiguration() != null;
			int authType = isJwt ? SignInPrimaryModes.JWT.getPrimaryMode() : SignInPrimaryModes.SAML.getPrimaryMode();
			AccountsProto.Account.RoutingPolicy[] policies = (AccountsProto.Account.RoutingPolicy[]) RestProtoUtil.GETS(Accounts.getRoutingPolicyURI(account.getZaid()).addSubResource(RESOURCE.ROUTINGPOLICYMODE.table(), 
					new Criteria(RESOURCE.ROUTINGPOLICYMODE.AUTH_TYPE, authType)));

			String spIdentifier = getSpIdentifier(authdomain.getDomainName());
			if(policies != null) {
				final long currentTime = System.currentTimeMillis();
				for(AccountsProto.Account.RoutingPolicy policy : policies) {
					if(policy.getRoutingPolicyModeCount() > 0) {
						// Only the first mode row is read, because the query already filters the
						// mode rows to this auth type.
						RoutingPolicyMode mode = policy.getRoutingPolicyMode(0);
						// For example, "x,y" minus y leaves "x", which is written back. Minus x as
						// well would leave an empty list, which clears the auth type bit.
						List<String> ids = new ArrayList<>(Arrays.asList(mode.getAuthMode().split(",")));
						if(ids.remove(spIdentifier)){
							if(ids.size() == 0) {
								BitSet allowedModes = AccountsUtil.toBitSet(policy.getAllowedModes());
								allowedModes.clear(authType);
								// A policy that loses its last provider is deleted only if it has
								// no idle or session timeout and no other mode bit. Otherwise the
								// mode row is dropped and the policy keeps its remaining bits.
								boolean deletePolicy = (policy.getIdleTimeout() == 0) && (policy.getSessionTimeout() == 0);
								if(deletePolicy && allowedModes.cardinality() == 0) {
									RestProtoUtil.DELETE(Accounts.getRoutingPolicyURI(account.getZaid(), policy.getPolicyId()).addAttribute("skip.handlers", "true"));
									RoutingPolicyHandler.removeFromPolicyOrder(account.getZaid(), policy.getPolicyId());
								}
								else {
									RestProtoUtil.DELETE(Accounts.getRoutingPolicyModeURI(account.getZaid(), policy.getPolicyId(), authType)
											.addAttribute("skip.handlers", "true"));			
									RestProtoUtil.PUT(Accounts.getRoutingPolicyURI(account.getZaid(), policy.getPolicyId()).addAttribute("skip.handlers", "true"),
											AccountsProto.Account.RoutingPolicy.newBuilder().setAllowedModes(AccountsUtil.toBase64URLEncodedString(allowedModes)).setModifiedTime(currentTime).build());
								}
							}
							else {
								RestProtoUtil.PUT(Accounts.getRoutingPolicyModeURI(account.getZaid(), policy.getPolicyId(), authType)
										.addAttribute("skip.handlers", "true"), RoutingPolicyMode.newBuilder().setAuthMode(String.join(",", ids))
										.setModifiedTime(currentTime).build());
							}
						}
					}
				}
			}
			if(isJwt) {
				RestProtoUtil.DELETE(Accounts.getJWTAuthenticationURI(account.getZaid(), spIdentifier)
						.addAttribute("skip.handlers", "true"));
			}
			else {
				RestProtoUtil.DELETE(Accounts.getSAMLAuthenticationURI(account.getZaid(), spIdentifier)
						.addAttribute("skip.handlers", "true"));
			}

			RoutingPolicyHandler.manageIDPConfiguration(account.getZaid(), authType, Method.DELETE);
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured at RoutingPolicy Migration", e);
		}
	}

	/**
	 * Turns an MFA policy into the conditional policy under the domain's id, using ALLOW_WITH_MFA
	 * when MFA is on and ALLOW when it is off. It then adjusts the routing policy's sign-in modes
	 * to match. The method returns true on success or early exit, and false when an exception was
	 * caught and logged.
	 */
	public static boolean handleMFAMigration(Method method, AccountsDataObject object) {
		try {
			
			IAMAccount accObj = object.getIAMAccount();
			IAMAuthDomain adObj = object.getIAMAuthDomain();
			IAMAuthDomainMFAPolicy policy = object.getIAMAuthDomainMFAPolicy();
			
			// The modified time is the latest of the domain's time, when it has one, and the MFA
			// policy's time, with the current time used when the policy has none.
			long cpModifiedTime = (adObj.getModifiedTime() != null) ? adObj.getModifiedTime() : -1;
			if(policy.getModifiedTime()!= null) {
				cpModifiedTime = ProtoToZliteUtil.getLastModifiedTime(cpModifiedTime, policy.getModifiedTime());
			}
			else { 
				cpModifiedTime = ProtoToZliteUtil.getLastModifiedTime(cpModifiedTime, System.currentTimeMillis());
			
			}
			
			String identifier = getIdentifier(adObj.getDomainName());
			
			final long currentMills = (adObj.getCreatedTime() != null) ? adObj.getCreatedTime() : System.currentTimeMillis(); 

			AccountsProto.Account.ConditionalPolicy.Builder policyBuilder = AccountsProto.Account.ConditionalPolicy.newBuilder().setConditionId(identifier).setIsEnabled(adObj.getIsEnabled()).setMfaLifetime(policy.getTrustMfaSessionValidity());

			// MFA counts as off on DELETE or when the enable value is 0.
			boolean disableMFA = (Method.DELETE == method) || (policy.getEnable() == 0);
			Integer allowedMode = null;
			if(!disableMFA) {
				// Allowed modes are a comma-separated list of numbers, and each one sets that bit.
				// Recovery codes are added unless backup is restricted. For example, "2,3" without
				// restriction gives bits 2, 3 and RECOVERY_CODE's value, packed into an int by
				// toInt.
				List<String> allowedModes = IAMUtil.isValid(policy.getAllowedModes()) ? Arrays.asList(policy.getAllowedModes().split(",")) : null;
				if(allowedModes != null) {
					BitSet bit = new BitSet();
					for(String mode : allowedModes) {
						bit.set(IAMUtil.getInt(mode));
					}
					if(!policy.getRestrictBackup()) {
						bit.set(MFAPreference.RECOVERY_CODE.dbValue());
					}
					allowedMode = AccountsUtil.toInt(bit);
				}
				else if(policy.getRestrictBackup()) {
					BitSet bit = new BitSet();
					long removeSMSMillis = (Long) AccountsConfiguration.getConfigurationTyped("remove.default.sms.mfa.mode.millis", -1L);
					for(MFAPreference modes : MFAPreference.values()) {
						if(!modes.isFallBackOption() && modes.getAuthMode() != AccountsConstants.AuthModes.oadevice) {
							if(!((modes == MFAPreference.SMS) && (removeSMSMillis != -1 && currentMills >= removeSMSMillis))) {
								bit.set(modes.dbValue());
							}
						}
					}
					allowedMode = AccountsUtil.toInt(bit);
				}
				policyBuilder.setAccessControl(ConditionalPolicy.AccessControl.ALLOW_WITH_MFA.getValue());
				if(allowedMode != null) {
					policyBuilder.setAllowedMfaModes(allowedMode);
				}
			}
			else {
				policyBuilder.setAccessControl(ConditionalPolicy.AccessControl.ALLOW.getValue());
			}
			// A value of -1 means neither policy exists. The value 1 means the MFA policy exists,
			// alone or next to its deny policy, and 2 means only the deny policy exists. The
			// extended flag is true when that single found policy's name lacks the " Extended"
			// suffix.
			int mfaConfig = -1;
			boolean isExtendedPolicy = false;
			AccountsProto.Account.ConditionalPolicy[] policies = (AccountsProto.Account.ConditionalPolicy[]) RestProtoUtil.GETS(Accounts.getConditionalPolicyURI(accObj.getZaid()).getQueryString().setCriteria(
					new Criteria(RESOURCE.CONDITIONALPOLICY.CONDITION_ID, Criteria.Comparator.IN, new Object[] {identifier, "deny_" + identifier })).build());
			if (policies != null) {
				if (policies.length > 1) {
					mfaConfig = 1;
				}
				else {
					mfaConfig = policies[0].getConditionId().equals(identifier) ? 1 : 2;
					isExtendedPolicy = !policies[0].getDisplayName().endsWith(" Extended");
				}
			}
			// With no MFA policy yet, switching MFA off has nothing to remove. Otherwise the
			// policy is created for the web client only.
			if (mfaConfig != 1) { 
				if(disableMFA) {
					return true;
				}
				BitSet bitSet = new BitSet();
				bitSet.set(ClientApp.WEBCLIENT.getValue()); 
				
				policyBuilder.setAllowedClients(AccountsUtil.toString(bitSet));
				policyBuilder.setAppliesTo((DefaultPolicy.DEFAULT.getPolicyId().equalsIgnoreCase(identifier) ? 0 : 1));
				String displayName = (adObj.getDisplayName() != null) ? adObj.getDisplayName() : adObj.getDomainName();
				// When only the deny policy exists and its name has no " Extended" suffix, the new
				// MFA policy takes the suffix so the two policies of one domain get different
				// names.
				if(mfaConfig==2 && isExtendedPolicy) {
					policyBuilder.setDisplayName(displayName+" Extended");
				}
				else {
					policyBuilder.setDisplayName(displayName);
				}
				policyBuilder.setCreatedTime(currentMills);
				policyBuilder.setModifiedTime(cpModifiedTime);
				RestProtoUtil.POST(Accounts.getConditionalPolicyURI(accObj.getZaid(), identifier).addAttribute("skip.handlers", "true"), policyBuilder.build());
				String nextId = findNextId(accObj.getZaid(), adObj.getDomainName(), "con_pol");
				ConditionalPolicyHandler.addToPolicyOrder(accObj.getZaid(), identifier, policyBuilder.getAccessControl(), nextId, Method.POST);
				addConditionalPolicyUser(accObj.getZaid(), adObj.getDomainName(), identifier, currentMills);
				
			}
			else {
				policyBuilder.setModifiedTime(cpModifiedTime);
				// An existing policy is deleted, and taken out of the order, only when MFA is off
				// and it has no conditional access rows left. Otherwise it is rewritten with the
				// new access control.
				if(disableMFA && RestProtoUtil.COUNT(Accounts.getConditionalAccessURI(accObj.getZaid(), identifier)) == 0) {
					RestProtoUtil.DELETE(Accounts.getConditionalPolicyURI(accObj.getZaid(), identifier).addAttribute("skip.handlers", "true"));
					ConditionalPolicyHandler.removeFromPolicyOrder(accObj.getZaid(), identifier);
				}
				else {
					RestProtoUtil.POSTonPUT(Accounts.getConditionalPolicyURI(accObj.getZaid(), identifier).addAttribute("skip.handlers", "true"), policyBuilder.build());
				}
			}

			AccountsProto.Account.RoutingPolicy routingPolicy = (AccountsProto.Account.RoutingPolicy) RestProtoUtil.GET(Accounts.getRoutingPolicyURI(accObj.getZaid(), identifier));
			BitSet bitset = null;
			if((routingPolicy != null) && IAMUtil.isValid(routingPolicy.getAllowedModes())) {

				bitset = AccountsUtil.toBitSet(routingPolicy.getAllowedModes());
				// When MFA is off or passwordless is on, the routing policy changes only if it
				// does not allow both DEVICE and QR_CODE and allows none of SAML, JWT or OIDC. In
				// that case a policy that allows MAGIC_LINK has all its bits cleared when it has a
				// timeout, and is deleted when it has none. A policy without MAGIC_LINK is written
				// back unchanged below.
				if(disableMFA || policy.getIsPasswordLessEnabled()) {

					if(!((bitset.get(SignInPrimaryModes.DEVICE.getPrimaryMode()) && bitset.get(SignInPrimaryModes.QR_CODE.getPrimaryMode())) 
							|| (bitset.get(SignInPrimaryModes.SAML.getPrimaryMode()) || bitset.get(SignInPrimaryModes.JWT.getPrimaryMode()) || bitset.get(SignInPrimaryModes.OIDC.getPrimaryMode())))) {

						if(bitset.get(SignInPrimaryModes.MAGIC_LINK.getPrimaryMode())) {

							if((routingPolicy.getIdleTimeout() > 0 || routingPolicy.getSessionTimeout() > 0)) {
								bitset.clear();
							}
							else {
								RestProtoUtil.DELETE(Accounts.getRoutingPolicyURI(accObj.getZaid(), identifier));
								return true;
							}
						}
					}
					else {
						return true;
					}
				}
				else if((bitset.get(SignInPrimaryModes.DEVICE.getPrimaryMode()) || bitset.get(SignInPrimaryModes.QR_CODE.getPrimaryMode()))) {

					bitset.clear(SignInPrimaryModes.DEVICE.getPrimaryMode());
					bitset.clear(SignInPrimaryModes.QR_CODE.getPrimaryMode());

				}
				else {
					return true;	
				}
			}
			else if(disableMFA || policy.getIsPasswordLessEnabled()) {
				return true;
			}
			// When no stored modes exist, the bits default to every primary mode except DEVICE,
			// QR_CODE, SAML, JWT and OIDC, and also except LDAP unless the code runs on premise.
			if(bitset == null) {
				bitset = new BitSet();
				List<SignInPrimaryModes> allowedModes = SignInPrimaryModes.getAllPrimaryModes();
				allowedModes.remove(SignInPrimaryModes.DEVICE);
				allowedModes.remove(SignInPrimaryModes.QR_CODE);
				allowedModes.remove(SignInPrimaryModes.SAML);
				allowedModes.remove(SignInPrimaryModes.JWT);
				allowedModes.remove(SignInPrimaryModes.OIDC);
				if(!Util.isOnPremise()) {
					allowedModes.remove(SignInPrimaryModes.LDAP);
				}
				for(SignInPrimaryModes mode : allowedModes) {
					bitset.set(mode.getPrimaryMode());
				}
			}

			AccountsProto.Account.RoutingPolicy.Builder rpolicyBuilder = AccountsProto.Account.RoutingPolicy.newBuilder()
					.setAllowedModes(AccountsUtil.toBase64URLEncodedString(bitset))
					.setIsEnabled(true)
					.setPolicyId(identifier);

			long currentTime = (adObj.getCreatedTime() != null) ? adObj.getCreatedTime() : System.currentTimeMillis();

			if(routingPolicy == null) {
				// A new routing policy is not created while an OLD_SAML policy exists, unless
				// passwordless is enabled.
				if(!policy.getIsPasswordLessEnabled() && RestProtoUtil.GET(Accounts.getRoutingPolicyURI(accObj.getZaid(), DefaultPolicy.OLD_SAML.getPolicyId())) != null) {
					return true;
				}
				if (DefaultPolicy.DEFAULT.getPolicyId().equalsIgnoreCase(identifier)) {
					rpolicyBuilder.setAppliesTo(0);
				}
				else {
					rpolicyBuilder.setAppliesTo(1);
				}
				rpolicyBuilder.setDisplayName((adObj.getDisplayName() != null) ? adObj.getDisplayName() : adObj.getDomainName());

				rpolicyBuilder.setCreatedTime(currentTime);
				rpolicyBuilder.setModifiedTime(cpModifiedTime);

				RestProtoUtil.POST(Accounts.getRoutingPolicyURI(accObj.getZaid(), identifier).addAttribute("skip.handlers", "true"), rpolicyBuilder.build());

				// DEFAULT is ordered with "-1" as its next id. Other ids use findNextId against
				// the routing order.
				String nextId = DefaultPolicy.DEFAULT.getPolicyId().equalsIgnoreCase(identifier) ? "-1" : findNextId(accObj.getZaid(), adObj.getDomainName(), "rou_pol");


				RoutingPolicyHandler.addToPolicyOrder(accObj.getZaid(), identifier, nextId, Method.POST);
				addRoutingPolicyUser(accObj.getZaid(), adObj.getDomainName(), identifier, currentTime);
			}
			else {
				rpolicyBuilder.setModifiedTime(cpModifiedTime);
				RestProtoUtil.POSTonPUT(Accounts.getRoutingPolicyURI(accObj.getZaid(), identifier).addAttribute("skip.handlers", "true"), rpolicyBuilder.build());
			}
			return true;
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured at MFA Migration", e);
		}
		return false;
	}

	/**
	 * Writes one IP range row, taken from the changed database row, under its ip id and start
	 * address. It then makes sure the domain's deny policy has an IP condition that lists that ip
	 * id. The method returns true on success, and false when an exception was caught and logged.
	 */
	public static boolean handleIPUpdateMigration(Method method, AccountsDataObject object, Row row) {
		try {
			IAMAccount accObj = object.getIAMAccount();
			IAMAuthDomain adObj = object.getIAMAuthDomain();
			IAMAccountAuthDomainIP ipObj = new IAMAccountAuthDomainIP(row);

			long currentTime = (adObj.getCreatedTime() != null) ? adObj.getCreatedTime() : System.currentTimeMillis();

			// The range name falls back to the domain's display name and then to "IP RANGE".
			String dispalyName = IAMUtil.isValid(ipObj.getName()) ? ipObj.getName() : (IAMUtil.isValid(adObj.getDisplayName()) ? adObj.getDisplayName() : "IP RANGE");

			IpAddress.Builder builder = IpAddress.newBuilder().setIpId(ipObj.getIpid()+"").setFromIp(ipObj.getFromIp()).setToIp(ipObj.getToIp()).setIpName(dispalyName);

			if (Method.POST == method) {

				builder.setCreatedTime(currentTime);
			}

			if (ipObj.getModifiedTime() != null) {

				builder.setModifiedTime(ipObj.getModifiedTime());
			}
			String ipId = String.valueOf(ipObj.getIpid());
			RestProtoUtil.POSTonPUT(Accounts.getIpAddressURI(accObj.getZaid(), ipObj.getIpid())
					.addAttribute("skip.handlers", "true").getQueryString()
					.setCriteria(new Criteria(RESOURCE.IPADDRESS.FROM_IP, ipObj.getFromIp()))
					.build(), builder.build());

			String temp = getIdentifier(adObj.getDomainName());
			String identifier = "deny_"+ temp;

			// The deny id is checked here, so 1 means the deny policy exists (alone or with the
			// MFA policy) and 2 means only the MFA policy exists.
			int ipConfig = -1;
			boolean isExtendedPolicy = false;
			AccountsProto.Account.ConditionalPolicy[] polices = (AccountsProto.Account.ConditionalPolicy[]) RestProtoUtil.GETS(Accounts.getConditionalPolicyURI(accObj.getZaid()).getQueryString()
					.setCriteria( new Criteria(RESOURCE.CONDITIONALPOLICY.CONDITION_ID, Comparator.IN, new Object[] {temp, identifier})).build());
			if (polices != null) {
				if (polices.length > 1) {
					ipConfig = 1;
				}
				else {
					ipConfig = polices[0].getConditionId().equals(identifier) ? 1 : 2;
					isExtendedPolicy = !polices[0].getDisplayName().endsWith(" Extended");
				}
			}

			// A new deny policy takes its allowed clients from the domain's mail-client policies
			// whose value is "true". The "mail client alone" key sets TPCLIENT, and the "enable
			// mail client" key sets WEBCLIENT and TPCLIENT. When the query returns nothing, only
			// WEBCLIENT is set.
			if (ipConfig != 1) {
				AccountsProto.Account.ConditionalPolicy.Builder policyBuilder = AccountsProto.Account.ConditionalPolicy.newBuilder()
						.setConditionId(identifier)
						.setIsEnabled(adObj.getIsEnabled())
						.setAccessControl(ConditionalPolicy.AccessControl.DENY.getValue()); 

				BitSet bitSet = new BitSet();

				Criteria ctr = new Criteria(RESOURCE.AUTHDOMAINPOLICY.POLICY_KEY, Comparator.IN, new Object[] { AuthDomainPolicy.IP_RESTRICTION_FOR_MAIL_CLIENT_ALONE.getPolicyName(),
						AuthDomainPolicy.ENABLE_MAIL_CLIENT_IP_RESTRICTION.getPolicyName() });
				ctr = ctr.and(new Criteria(RESOURCE.AUTHDOMAINPOLICY.POLICY_VALUE, "true"));

				AccountsProto.Account.AuthDomain.AuthDomainPolicy[] policies = (AccountsProto.Account.AuthDomain.AuthDomainPolicy[]) RestProtoUtil.GETS(Accounts.getAuthDomainPolicyURI(accObj.getZaid(), adObj.getDomainName()).getQueryString().setCriteria(ctr).build());
				long cpModifiedTime = (adObj.getModifiedTime() != null) ? adObj.getModifiedTime() : -1;
				if(policies != null) {
					for(AccountsProto.Account.AuthDomain.AuthDomainPolicy policy : policies) {
						// Each matched policy moves the modified time forward, and the current
						// time is used when a policy's time is -1.
						if (policy.getModifiedTime() != -1) {
							cpModifiedTime = ProtoToZliteUtil.getLastModifiedTime(cpModifiedTime, policy.getModifiedTime());
						}
						else {
							cpModifiedTime = ProtoToZliteUtil.getLastModifiedTime(cpModifiedTime, System.currentTimeMillis());
						}
						if(policy.getPolicyKey().equals(AuthDomainPolicy.IP_RESTRICTION_FOR_MAIL_CLIENT_ALONE.getPolicyName())) {
							bitSet.set(ClientApp.TPCLIENT.getValue());  
						}
						else if(policy.getPolicyKey().equals(AuthDomainPolicy.ENABLE_MAIL_CLIENT_IP_RESTRICTION.getPolicyName())) {
							bitSet.set(ClientApp.WEBCLIENT.getValue()); 
							bitSet.set(ClientApp.TPCLIENT.getValue()); 
						}
					}
				}
				else {
					bitSet.set(ClientApp.WEBCLIENT.getValue());
				}

				policyBuilder.setAllowedClients(AccountsUtil.toBase64URLEncodedString(bitSet));
				policyBuilder.setAppliesTo((DefaultPolicy.DEFAULT.getPolicyId().equalsIgnoreCase(temp) ? 0 : 1));
				dispalyName = IAMUtil.isValid(adObj.getDisplayName()) ? adObj.getDisplayName() : adObj.getDomainName();
				
				if(ipConfig==2 && isExtendedPolicy) {
					policyBuilder.setDisplayName(dispalyName+" Extended");
				}
				else {
					policyBuilder.setDisplayName(dispalyName);
				}
				
				policyBuilder.setCreatedTime(currentTime); 
				policyBuilder.setModifiedTime(cpModifiedTime);

				// The condition denies access from outside the listed ip ids, starting with only
				// this range's id.
				AccountsProto.Account.ConditionalPolicy.ConditionalAccess.Builder accessBuilder = AccountsProto.Account.ConditionalPolicy.ConditionalAccess.newBuilder()
						.setConditionCriteria(ConditionalAccess.Criteria.NOT_IN.getValue())
						.setConditionType(ConditionType.IP_ADDRESS.getValue())
						.setConditionValue((ipObj.getIpid()+""));

				if (ipObj.getModifiedTime() != null) {

					accessBuilder.setModifiedTime(ipObj.getModifiedTime());
					accessBuilder.setCreatedTime(currentTime);
				}
				else {
					accessBuilder.setCreatedTime(System.currentTimeMillis());
				}

				policyBuilder.addConditionalAccess(accessBuilder);

				RestProtoUtil.POST(Accounts.getConditionalPolicyURI(accObj.getZaid(), identifier).addAttribute("skip.handlers", "true"), policyBuilder.build());
				ConditionalPolicyHandler.addToPolicyOrder(accObj.getZaid(), identifier, policyBuilder.getAccessControl(), findNextId(accObj.getZaid(), adObj.getDomainName(), "con_pol"), Method.POST);
				addConditionalPolicyUser(accObj.getZaid(), adObj.getDomainName(), identifier, currentTime);
			}
			else {
				// For an existing deny policy, the ip id is appended to the IP condition's
				// comma-separated list, for example "5,7" plus 9 gives "5,7,9". An id already in
				// the list writes nothing. A missing IP condition is created holding just this id.
				AccountsProto.Account.ConditionalPolicy.ConditionalAccess mode = (AccountsProto.Account.ConditionalPolicy.ConditionalAccess) RestProtoUtil.GET(Accounts.getConditionalAccessURI(accObj.getZaid(), identifier, ConditionType.IP_ADDRESS.getValue()));
				List<String> ids = (mode != null) ? new ArrayList<>(Arrays.asList(mode.getConditionValue().split(",")))  :  new ArrayList<>();

				if (!ids.contains(ipId) && ids.add(ipId)) {
					AccountsProto.Account.ConditionalPolicy.ConditionalAccess.Builder accbuilder = AccountsProto.Account.ConditionalPolicy.ConditionalAccess.newBuilder()
							.setConditionCriteria(ConditionalAccess.Criteria.NOT_IN.getValue())
							.setConditionValue(String.join(",", ids));
					if (ipObj.getModifiedTime() != null) {
						accbuilder.setModifiedTime(ipObj.getModifiedTime());
					}

					RestProtoUtil.POSTonPUT(Accounts.getConditionalAccessURI(accObj.getZaid(), identifier, ConditionType.IP_ADDRESS.getValue()).addAttribute("skip.handlers", "true"),
							accbuilder.build());
				}
			}
			return true;
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured at Update IP Migration", e);
		}
		return false;
	}

	/**
	 * Deletes one IP range and updates the conditional policies that refer to its ip id. If the
	 * row delete reports false, the method stops there.
	 */
	public static void handleIPDeleteMigration(AuthorizedIp ip) {
		try {

			if(!RestProtoUtil.DELETE(Accounts.getIpAddressURI(ip.getParent().getZaid(), ip.getIpid())
					.getQueryString()
					.setCriteria(new Criteria(RESOURCE.IPADDRESS.FROM_IP, ip.getFromIp()))
					.build()
					.addAttribute("skip.handlers", "true"))){
				return;
			}

			// Other rows can share the ip id. The id is removed from policies only when no row
			// with it remains, and otherwise the policies that list it are only marked as
			// modified.
			long count = RestProtoUtil.COUNT(Accounts.getIpAddressURI(ip.getParent().getZaid())
					.getQueryString()
					.setCriteria(new Criteria(RESOURCE.IPADDRESS.IP_ID, ip.getIpid()))
					.build());

			AccountsProto.Account.ConditionalPolicy[] policys = (AccountsProto.Account.ConditionalPolicy[]) RestProtoUtil.GETS(
					Accounts.getConditionalPolicyURI(ip.getParent().getZaid())
					.addSubResource(RESOURCE.CONDITIONALACCESS.table()));

			if(policys != null) {
				final long currentTime = System.currentTimeMillis();
				List<String> policyIds = new ArrayList<>();
				for(AccountsProto.Account.ConditionalPolicy policy : policys) {
					if(policy.getConditionalAccessCount() > 0) {
						// Only the first IP_ADDRESS condition of each policy is read.
						List<AccountsProto.Account.ConditionalPolicy.ConditionalAccess> modeList =  policy.getConditionalAccessList();
						List<String> ids = null;
						for(AccountsProto.Account.ConditionalPolicy.ConditionalAccess mode : modeList) {
							if(mode.getConditionType() == ConditionType.IP_ADDRESS.getValue()) {
								ids = new ArrayList<>(Arrays.asList(mode.getConditionValue().split(",")));
								break;
							}
						}
						try {
							if(ids != null) {

								if(count == 0) {
									if(ids.remove(String.valueOf(ip.getIpid()))) {
										if(ids.size() == 0) {
											// A policy whose only condition was this IP list is
											// deleted and removed from the order. Otherwise only
											// the IP condition row is deleted.
											if(policy.getConditionalAccessCount() == 1) {
												RestProtoUtil.DELETE(Accounts.getConditionalPolicyURI(ip.getParent().getZaid(), policy.getConditionId())
														.addAttribute("skip.handlers", "true"));
												ConditionalPolicyHandler.removeFromPolicyOrder(ip.getParent().getZaid(), policy.getConditionId());
											}
											else {
												policyIds.add(policy.getConditionId());
												RestProtoUtil.DELETE(Accounts.getConditionalAccessURI(ip.getParent().getZaid(), policy.getConditionId(), ConditionType.IP_ADDRESS.getValue())
														.addAttribute("skip.handlers", "true"));
											}
										}
										else {
											// A shortened list is written back with the current
											// time, for example "5,9" minus 9 leaves "5".
											RestProtoUtil.PUT(Accounts.getConditionalAccessURI(ip.getParent().getZaid(), policy.getConditionId(), ConditionType.IP_ADDRESS.getValue())
													.addAttribute("skip.handlers", "true"), AccountsProto.Account.ConditionalPolicy.ConditionalAccess.newBuilder()
													.setConditionValue(String.join(",", ids))
													.setModifiedTime(currentTime).build());
										}
									}
								}
								else if(ids.contains(String.valueOf(ip.getIpid()))) {
									policyIds.add(policy.getConditionId());
								}
							}
						}
						catch (Exception e) {
							LOGGER.log(Level.SEVERE, "Exception occured at delete IP Migration", e);
						}
					}
				}
				// All policies marked above get the current modified time in a single bulk PUT.
				if(!policyIds.isEmpty()) {
					RestProtoUtil.PUT(Accounts.getConditionalPolicyURI(ip.getParent().getZaid())
							.addAttribute("skip.handlers", "true").getQueryString()
							.setCriteria(new Criteria(RESOURCE.CONDITIONALPOLICY.CONDITION_ID, Criteria.Comparator.IN, policyIds))
							.build(), AccountsProto.Account.ConditionalPolicy.newBuilder()
							.setModifiedTime(System.currentTimeMillis())
							.build());

				}
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured at delete IP Migration", e);
		}
	}

	/**
	 * Applies one auth-domain policy key and value. Session and idle keys go to the routing
	 * policy's timeouts, and the mail-client IP and trusted-device keys go to the domain's deny
	 * policy. Unrecognized keys change nothing. The method returns true on success, and false when
	 * an exception was caught and logged.
	 */
	public static boolean handleUpdatePolicyMigrataion(Method method, AccountsDataObject object) {
		try {

			IAMAccount accObj = object.getIAMAccount();
			IAMAuthDomain adObj = object.getIAMAuthDomain();
			IAMAuthDomainPolicy polciyObj = object.getIAMAuthDomainPolicy();

			String identifier = getIdentifier(adObj.getDomainName());

			int sessionValidity = -1;
			int idleTime = -1;
			int enableMCIP = -1;
			int enableMCIPAlone = -1;
			int trustDevice = -1;

			if(AuthDomainPolicy.SESSION_VALIDITY_IN_DAYS.getPolicyName().equals(polciyObj.getPolicyKey())) {
				// Days become hours, so 7 gives 168. A value of -1 is left alone so it still
				// counts as unset.
				sessionValidity = IAMUtil.getInt(polciyObj.getPolicyValue());
				if(sessionValidity != -1) {
					sessionValidity = sessionValidity*24;
				}
			}
			else if(AuthDomainPolicy.SESSION_VALIDITY_IN_HOURS.getPolicyName().equals(polciyObj.getPolicyKey())) {
				sessionValidity = IAMUtil.getInt(polciyObj.getPolicyValue());
			}
			else if(AuthDomainPolicy.TICKET_IDLE_TIME_IN_MIN.getPolicyName().equals(polciyObj.getPolicyKey())) { 
				idleTime = IAMUtil.getInt(polciyObj.getPolicyValue());
			}
			else if(AuthDomainPolicy.ENABLE_MAIL_CLIENT_IP_RESTRICTION.getPolicyName().equals(polciyObj.getPolicyKey())) { 
				enableMCIP = "true".equals(polciyObj.getPolicyValue()) ? 1 : 0;
			}
			else if(AuthDomainPolicy.IP_RESTRICTION_FOR_MAIL_CLIENT_ALONE.getPolicyName().equals(polciyObj.getPolicyKey())) {
				enableMCIPAlone = "true".equals(polciyObj.getPolicyValue()) ? 1 : 0;
			}
			else if(AuthDomainPolicy.TRUSTED_DEVICE_ACCESS.getPolicyName().equals(polciyObj.getPolicyKey())) {
				trustDevice = IAMUtil.getInt(polciyObj.getPolicyValue());
			}

			// Only one key is read per call, so exactly one of the two timeouts goes into the
			// builder.
			if(sessionValidity != -1 || idleTime != -1) {

				AccountsProto.Account.RoutingPolicy.Builder policy = AccountsProto.Account.RoutingPolicy.newBuilder();
				if(sessionValidity != -1) {
					policy.setSessionTimeout(sessionValidity);
				}
				else {
					policy.setIdleTimeout(idleTime);
				}
				// The clone is taken before the id, enabled flag and times are set, so it carries
				// only the timeout, which is copied into OLD_SAML below.
				AccountsProto.Account.RoutingPolicy.Builder oldSAML = policy.clone();

				policy.setIsEnabled(adObj.getIsEnabled())
				.setPolicyId(identifier);

				long currentTime = (adObj.getCreatedTime() != null) ? adObj.getCreatedTime() : System.currentTimeMillis();

				long rpmodifiedTime = (adObj.getModifiedTime() != null) ? adObj.getModifiedTime() : -1;
				if(polciyObj.getModifiedTime() != null) {
					rpmodifiedTime = ProtoToZliteUtil.getLastModifiedTime(rpmodifiedTime, polciyObj.getModifiedTime());
				}
				else {
					rpmodifiedTime = ProtoToZliteUtil.getLastModifiedTime(rpmodifiedTime, System.currentTimeMillis());	
				}


				AccountsProto.Account.RoutingPolicy oldData = null;
				// A policy is created only on POST when no policy is stored. The stored policy is
				// fetched only on POST, so on other methods oldData stays null.
				if (Method.POST == method && 
						(oldData = (AccountsProto.Account.RoutingPolicy) RestProtoUtil.GET(Accounts.getRoutingPolicyURI(accObj.getZaid(), identifier))) == null) {

					if (DefaultPolicy.DEFAULT.getPolicyId().equalsIgnoreCase(identifier) || DefaultPolicy.OLD_SAML.getPolicyId().equalsIgnoreCase(identifier)) {

						policy.setAppliesTo(0);
					} 
					else {
						policy.setAppliesTo(1);
					}
					policy.setDisplayName((adObj.getDisplayName() != null) ? adObj.getDisplayName() : adObj.getDomainName());
					policy.setCreatedTime(currentTime);
					policy.setModifiedTime(rpmodifiedTime);

					RestProtoUtil.POST(Accounts.getRoutingPolicyURI(accObj.getZaid(), identifier).addAttribute("skip.handlers", "true"), policy.build());

					String nextId = DefaultPolicy.DEFAULT.getPolicyId().equalsIgnoreCase(identifier) ? "-1" :
						findNextId(accObj.getZaid(), adObj.getDomainName(), "rou_pol");

					RoutingPolicyHandler.addToPolicyOrder(accObj.getZaid(), identifier, nextId, Method.POST);
					addRoutingPolicyUser(accObj.getZaid(), adObj.getDomainName(), identifier, currentTime);

				}
				else {
					policy.setModifiedTime(rpmodifiedTime);
					RestProtoUtil.POSTonPUT(Accounts.getRoutingPolicyURI(accObj.getZaid(), identifier).addAttribute("skip.handlers", "true"), policy.build());
				}

				// A DEFAULT timeout change is copied to OLD_SAML as well. Error A102 is ignored,
				// and other errors are logged without failing the call.
				if(DefaultPolicy.DEFAULT.getPolicyId().equalsIgnoreCase(identifier)) {
					try {
						RestProtoUtil.PUT(Accounts.getRoutingPolicyURI(accObj.getZaid(), DefaultPolicy.OLD_SAML.getPolicyId())
								.addAttribute("skip.handlers", "true"), oldSAML.build());
					}
					catch (IAMException e) {
						if(e.getErrorCodeObj() != IAMErrorCode.A102) {
							LOGGER.log(Level.SEVERE, "Exception while update policy migration :", e);
						}
					}
				}

				else if(!DefaultPolicy.OLD_SAML.getPolicyId().equalsIgnoreCase(identifier) && (oldData == null || !oldData.hasAllowedModes()))
				{

					AccountsProto.Account.RoutingPolicy samlPolicy = (AccountsProto.Account.RoutingPolicy) RestProtoUtil.GET(Accounts.getRoutingPolicyURI(accObj.getZaid(), DefaultPolicy.OLD_SAML.getPolicyId())
							.addSubResource(RESOURCE.ROUTINGPOLICYMODE.table()));

					if (samlPolicy != null && samlPolicy.getIsEnabled() && samlPolicy.hasAllowedModes()) {
						policy.setAllowedModes(samlPolicy.getAllowedModes());
						RestProtoUtil.POSTonPUT(Accounts.getRoutingPolicyURI(accObj.getZaid(), identifier).addAttribute("skip.handlers", "true"), policy.build());

						if (samlPolicy.getRoutingPolicyModeCount() > 0) {
							RoutingPolicyMode rpMode = samlPolicy.getRoutingPolicyMode(0);
							RestProtoUtil.POST(Accounts.getRoutingPolicyModeURI(accObj.getZaid(), identifier).addAttribute("skip.handlers", "true"),
									RoutingPolicyMode.newBuilder().setAuthType(rpMode.getAuthType()).setAuthMode(rpMode.getAuthMode())
									.setModifiedTime(currentTime).build());
						}
					}
				}
			}

			else if ((enableMCIP != -1) || (enableMCIPAlone != -1) || (trustDevice != -1)) {
				String denyIdentifier = "deny_"+identifier;

				ConditionMatch match = ConditionMatch.ALL;

				AccountsProto.Account.ConditionalPolicy.Builder policyBuilder = AccountsProto.Account.ConditionalPolicy.newBuilder()
						.setIsEnabled(adObj.getIsEnabled())
						.setAccessControl(ConditionalPolicy.AccessControl.DENY.getValue()); 


				List<AccountsProto.Account.ConditionalPolicy.ConditionalAccess> list = null;
				boolean deleteIp = false;
				long currentTime = (adObj.getCreatedTime() != null) ? adObj.getCreatedTime() : System.currentTimeMillis();

				// A change to the trusted-device key only builds the condition list. A mail-client
				// key instead sets only the allowed clients.
				if ((enableMCIP == -1) && (enableMCIPAlone == -1))
				{
					if (trustDevice != -1)
					{
						AccountsProto.Account.ConditionalPolicy.ConditionalAccess.Builder accessBuilder = AccountsProto.Account.ConditionalPolicy.ConditionalAccess.newBuilder();
						if (polciyObj.getModifiedTime() != null)
						{
							accessBuilder.setModifiedTime(polciyObj.getModifiedTime());
							accessBuilder.setCreatedTime(currentTime);
						}
						else
						{
							accessBuilder.setCreatedTime(System.currentTimeMillis());
						}

						list = new ArrayList<>();
						ManagedDevicePolicyValue policyValue= ManagedDevicePolicyValue.getPolicy(trustDevice, true);
						String deviceConditionValues = null;

						// On PUT, the existing managed-device condition value is reused.
						// Otherwise, or when none is found, the value comes from
						// validateConditions with RESTRICTED enrollment and a NONE score.
						if(Method.PUT == method && ManagedDevicePolicyValue.NONE != policyValue) 
						{
							AccountsProto.Account.ConditionalPolicy.ConditionalAccess deviceConditionalAccess = (AccountsProto.Account.ConditionalPolicy.ConditionalAccess) RestProtoUtil.GET(
									Accounts.getConditionalAccessURI(accObj.getZaid(), denyIdentifier, ConditionType.MANAGED_DEVICE.getValue()));

							if(deviceConditionalAccess != null) 
							{
								deviceConditionValues = deviceConditionalAccess.getConditionValue();
							}
						}

						if(!Util.isValid(deviceConditionValues)) 
						{
							deviceConditionValues = String.join(",", ManagedDeviceCondition.validateConditions(MDMEnrollment.RESTRICTED, DeviceSecurityScore.NONE));
						}

						switch (policyValue)
						{
							// NONE runs the delete migration on the same record. That record's key
							// is the trusted-device key, so the delete takes its trusted-device
							// path.
							case NONE:
								handleDeletePolicyMigration(method, object);
								return true;
							case ONLY_DEVICE:
								list.add(accessBuilder
										.setConditionCriteria(ConditionalAccess.Criteria.NOT_IN.getValue())
										.setConditionType(ConditionType.MANAGED_DEVICE.getValue())
										.setConditionValue(deviceConditionValues).build());
								// ONLY_DEVICE marks the IP condition for deletion, so an existing
								// deny policy keeps only the device condition.
								deleteIp = true;
								break;
							case DEVICE_AND_IP:
							case DEVICE_OR_IP:
								// Both device-and-IP values add an IP condition when the domain
								// has an authorized IP, using a clone so the two conditions share
								// the first timestamps. The device condition's created time is
								// then set to the domain's created time.
								AuthorizedIp ipadress = (AuthorizedIp) RestProtoUtil.GET(Accounts.getAuthorizedIpURI(accObj.getZaid(), adObj.getDomainName()));

								if (ipadress != null)
								{
									AccountsProto.Account.ConditionalPolicy.ConditionalAccess.Builder cloneBuilder = accessBuilder.clone();
									list.add(cloneBuilder
											.setConditionCriteria(ConditionalAccess.Criteria.NOT_IN.getValue())
											.setConditionType(ConditionType.IP_ADDRESS.getValue())
											.setConditionValue("" + ipadress.getIpid()).build());
								}

								list.add(accessBuilder.setConditionCriteria(ConditionalAccess.Criteria.NOT_IN.getValue())
									.setConditionType(ConditionType.MANAGED_DEVICE.getValue())
									.setConditionValue(deviceConditionValues)
									.setCreatedTime(currentTime).build());

								// DEVICE_AND_IP sets the match to ANY, and DEVICE_OR_IP keeps ALL.
								if (policyValue == ManagedDevicePolicyValue.DEVICE_AND_IP) 
								{
									match = ConditionMatch.ANY;
								}

								break;
							default:
								break;
						}
					}
					else {
						return true;
					}
				}
				else 
				{
					// Mail-client settings are skipped when the domain has no authorized IPs.
					long count = RestProtoUtil.COUNT(Accounts.getAuthorizedIpURI(accObj.getZaid(), adObj.getDomainName()));

					if(count == 0) {
						return true;
					}

					BitSet bitSet = new BitSet();

					// The enable key gives WEBCLIENT, plus TPCLIENT when it is true. The "alone"
					// key gives TPCLIENT when true and WEBCLIENT when false.
					if (enableMCIP != -1)   {
						bitSet.set(ClientApp.WEBCLIENT.getValue());

						if ( enableMCIP == 1 )  {
							bitSet.set(ClientApp.TPCLIENT.getValue());
						}
					}
					else if (enableMCIPAlone != -1) {

						if ( enableMCIPAlone == 1 ) {
							bitSet.set(ClientApp.TPCLIENT.getValue());
						}
						else {
							bitSet.set(ClientApp.WEBCLIENT.getValue());
						}
					}

					policyBuilder.setAllowedClients(AccountsUtil.toString(bitSet));
				}

				policyBuilder.setConditionMatch(match.getValue());
				int ipConfig = -1;
				boolean isExtendedPolicy = false;
				// A DELETE never creates a policy and always takes the update path below.
				if(Method.DELETE != method) {
					AccountsProto.Account.ConditionalPolicy[] polices = (AccountsProto.Account.ConditionalPolicy[]) RestProtoUtil.GETS(Accounts.getConditionalPolicyURI(accObj.getZaid()).getQueryString()
							.setCriteria( new Criteria(RESOURCE.CONDITIONALPOLICY.CONDITION_ID, Comparator.IN, new Object[] {denyIdentifier, identifier})).build());
					if (polices != null) {
						if (polices.length > 1) {
							ipConfig = 1;
						}
						else {
							ipConfig = polices[0].getConditionId().equals(denyIdentifier) ? 1 : 2;
							isExtendedPolicy = !polices[0].getDisplayName().endsWith(" Extended");
						}
					}
				}
				// A new deny policy is created with the conditions and clients built above, then
				// placed in the conditional order and given the domain's users.
				if(Method.DELETE != method && ipConfig != 1) {
					String displayName = IAMUtil.isValid(adObj.getDisplayName()) ? adObj.getDisplayName() : adObj.getDomainName();
					if(ipConfig==2 && isExtendedPolicy) {
						policyBuilder.setDisplayName(displayName+" Extended");
					}
					else {
						policyBuilder.setDisplayName(displayName);
					}
					policyBuilder.setAppliesTo(DefaultPolicy.DEFAULT.getPolicyId().equalsIgnoreCase(identifier) ? 0 : 1);
					policyBuilder.setCreatedTime(currentTime).setConditionId(denyIdentifier);
					if (adObj.getModifiedTime() != null) {
						policyBuilder.setModifiedTime(adObj.getModifiedTime());
					}
					if(list != null) {
						policyBuilder.addAllConditionalAccess(list);
					}
					RestProtoUtil.POST(Accounts.getConditionalPolicyURI(accObj.getZaid(), denyIdentifier).addAttribute("skip.handlers", "true"), policyBuilder.build());
					ConditionalPolicyHandler.addToPolicyOrder(accObj.getZaid(), denyIdentifier, policyBuilder.getAccessControl(), findNextId(accObj.getZaid(), adObj.getDomainName(), "con_pol"), Method.POST);
					addConditionalPolicyUser(accObj.getZaid(), adObj.getDomainName(), denyIdentifier, currentTime);
				}
				else {
					// On update, each built condition is upserted by its type, the IP condition is
					// removed for ONLY_DEVICE, and then the policy's own fields are rewritten.
					policyBuilder.setModifiedTime(polciyObj.getModifiedTime() != null ? polciyObj.getModifiedTime() : currentTime);
					if(list != null) {
						for(AccountsProto.Account.ConditionalPolicy.ConditionalAccess access : list) {
							RestProtoUtil.POSTonPUT(Accounts.getConditionalAccessURI(accObj.getZaid(), denyIdentifier, access.getConditionType())
									.addAttribute("skip.handlers", "true"), access);
						}
					}
					if(deleteIp) {
						RestProtoUtil.DELETE(Accounts.getConditionalAccessURI(accObj.getZaid(), denyIdentifier, ConditionType.IP_ADDRESS.getValue())
								.addAttribute("skip.handlers", "true"));
					}
					RestProtoUtil.POSTonPUT(Accounts.getConditionalPolicyURI(accObj.getZaid(), denyIdentifier).addAttribute("skip.handlers", "true"), policyBuilder.build());
				}


			}
			return true;
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured at update policy migration", e);
		}
		return false;
	}

	/**
	 * Undoes one auth-domain policy key when it is removed. A session or idle key zeroes that
	 * routing timeout. A mail-client key resets the deny policy to web clients only, and the
	 * trusted-device key removes the managed-device condition. Exceptions are logged and not
	 * rethrown.
	 */
	public static void handleDeletePolicyMigration(Method method, AccountsDataObject object) {
		try {

			IAMAccount accObj = object.getIAMAccount();
			IAMAuthDomain adObj = object.getIAMAuthDomain();
			IAMAuthDomainPolicy polciyObj = object.getIAMAuthDomainPolicy();

			String identifier = getIdentifier(adObj.getDomainName());

			int sessionValidity = -1;
			int idleTime = -1;
			int enableWebIp = -1;
			int removeTrustDevice = -1;

			if(AuthDomainPolicy.SESSION_VALIDITY_IN_DAYS.getPolicyName().equals(polciyObj.getPolicyKey())|| AuthDomainPolicy.SESSION_VALIDITY_IN_HOURS.getPolicyName().equals(polciyObj.getPolicyKey())) {

				sessionValidity = 0;
			}
			else if(AuthDomainPolicy.TICKET_IDLE_TIME_IN_MIN.getPolicyName().equals(polciyObj.getPolicyKey())) {

				idleTime = 0;
			}
			else if(AuthDomainPolicy.ENABLE_MAIL_CLIENT_IP_RESTRICTION.getPolicyName().equals(polciyObj.getPolicyKey())
					|| AuthDomainPolicy.IP_RESTRICTION_FOR_MAIL_CLIENT_ALONE.getPolicyName().equals(polciyObj.getPolicyKey())) {

				enableWebIp = 0;
			}
			else if(AuthDomainPolicy.TRUSTED_DEVICE_ACCESS.getPolicyName().equals(polciyObj.getPolicyKey())) {

				// Any trusted-device value that is not -1 selects the removal path, whatever the
				// value is.
				removeTrustDevice = IAMUtil.getInt(polciyObj.getPolicyValue());
			}

			if(sessionValidity != -1 || idleTime != -1) {

				AccountsProto.Account.RoutingPolicy policy = (AccountsProto.Account.RoutingPolicy) RestProtoUtil.GET(Accounts.getRoutingPolicyURI(accObj.getZaid(), identifier));
				if(policy != null) {

					boolean deletePolicy = false;
					AccountsProto.Account.RoutingPolicy.Builder policyBuilder = AccountsProto.Account.RoutingPolicy.newBuilder();
					if(sessionValidity != -1) {
						policyBuilder.setSessionTimeout(sessionValidity);
						// The routing policy is deleted only when it has no allowed modes and the
						// other timeout is also 0. Otherwise only the zeroed timeout is written.
						deletePolicy = (!IAMUtil.isValid(policy.getAllowedModes())) && (policy.getIdleTimeout() == 0);
					}
					else {
						policyBuilder.setIdleTimeout(idleTime);
						deletePolicy = (!IAMUtil.isValid(policy.getAllowedModes())) && (policy.getSessionTimeout() == 0);
					}

					if(deletePolicy) {
						RestProtoUtil.DELETE(Accounts.getRoutingPolicyURI(accObj.getZaid(), identifier).addAttribute("skip.handlers", "true"));
						RoutingPolicyHandler.removeFromPolicyOrder(accObj.getZaid(), identifier);
					}
					else { 
						RestProtoUtil.POSTonPUT(Accounts.getRoutingPolicyURI(accObj.getZaid(), identifier).addAttribute("skip.handlers", "true"), policyBuilder.build());
					}

					// DEFAULT also passes the zeroed timeout to OLD_SAML. Error A102 is ignored.
					if(DefaultPolicy.DEFAULT.getPolicyId().equalsIgnoreCase(identifier)) {
						try {
							RestProtoUtil.PUT(Accounts.getRoutingPolicyURI(accObj.getZaid(), DefaultPolicy.OLD_SAML.getPolicyId()).addAttribute("skip.handlers", "true"), policyBuilder.build());
						}
						catch (IAMException e) {
							if(e.getErrorCodeObj() != IAMErrorCode.A102) {
								LOGGER.log(Level.SEVERE, "Exception while update policy migration :", e);
							}
						}
					}
				}
			}
			else if(enableWebIp != -1 || removeTrustDevice != -1) {

				String denyIdentifier = "deny_"+identifier;
				AccountsProto.Account.ConditionalPolicy.Builder policyBuilder = AccountsProto.Account.ConditionalPolicy.newBuilder();
				if(enableWebIp != -1) {
					BitSet bitSet = new BitSet();
					bitSet.set(ClientApp.WEBCLIENT.getValue());

					policyBuilder.setAllowedClients(AccountsUtil.toString(bitSet));
					RestProtoUtil.POSTonPUT(Accounts.getConditionalPolicyURI(accObj.getZaid(), denyIdentifier).addAttribute("skip.handlers", "true"), policyBuilder.build());
				}
				else {
					// The deny policy is deleted, and taken out of the order, when the
					// managed-device condition is its only condition. Otherwise only that
					// condition is removed.
					if(RestProtoUtil.COUNT(Accounts.getConditionalAccessURI(accObj.getZaid(), denyIdentifier).getQueryString()
							.setCriteria(new Criteria(RESOURCE.CONDITIONALACCESS.CONDITION_TYPE, Comparator.NOT_EQUALS, ConditionType.MANAGED_DEVICE.getValue()))
							.build()) == 0) {

						RestProtoUtil.DELETE(Accounts.getConditionalPolicyURI(accObj.getZaid(), denyIdentifier).addAttribute("skip.handlers", "true"));
						ConditionalPolicyHandler.removeFromPolicyOrder(accObj.getZaid(), denyIdentifier);

					}
					else {
						RestProtoUtil.DELETE(Accounts.getConditionalAccessURI(accObj.getZaid(), denyIdentifier, ConditionType.MANAGED_DEVICE.getValue()));
					}
				}
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured at delete policy migration", e);
		}
	}

	/**
	 * Keeps policies in step with an auth domain. On DELETE the routing policy and both
	 * conditional policies are removed along with their order entries. Otherwise their display
	 * name, enabled flag and modified time are updated. The "saml" domain affects only its routing
	 * policy. Error A102 is ignored at each step, and other errors are logged.
	 */
	public static void handleAuthDomainMigration(Method method, AccountsDataObject object) {
		try {

			IAMAuthDomain authdomain = object.getIAMAuthDomain();
			IAMAccount account = object.getIAMAccount();
			String identifier = getIdentifier(authdomain.getDomainName()); 
			boolean isDelete = method == Method.DELETE;
			try {
				if(isDelete) {
					RestProtoUtil.DELETE(Accounts.getRoutingPolicyURI(account.getZaid(), identifier).addAttribute("skip.handlers", "true"));
					RoutingPolicyHandler.removeFromPolicyOrder(account.getZaid(), identifier);  
				}
				else {
					String displayName = (authdomain.getDisplayName() != null) ? authdomain.getDisplayName() : authdomain.getDomainName();
					RestProtoUtil.PUT(Accounts.getRoutingPolicyURI(account.getZaid(), identifier).addAttribute("skip.handlers", "true"),
							AccountsProto.Account.RoutingPolicy.newBuilder().setDisplayName(displayName).setIsEnabled(authdomain.getIsEnabled()).setModifiedTime(authdomain.getModifiedTime()).build());
				}
			}
			catch (IAMException e) {
				if(e.getErrorCodeObj() != IAMErrorCode.A102) {
					LOGGER.log(Level.SEVERE, "Exception while authdomain migration :", e);
				}
			}


			boolean isDefaultIdP = authdomain.getDomainName().equalsIgnoreCase("saml");
			if(!isDefaultIdP) {
				if(isDelete) {
					try {
						RestProtoUtil.DELETE(Accounts.getConditionalPolicyURI(account.getZaid()).getQueryString()
								.setCriteria(new Criteria(RESOURCE.CONDITIONALPOLICY.CONDITION_ID, Criteria.Comparator.IN, new Object[] { identifier, "deny_" + identifier }))
								.build().addAttribute("skip.handlers", "true"));
						ConditionalPolicyHandler.removeFromPolicyOrder(account.getZaid(), identifier);
						ConditionalPolicyHandler.removeFromPolicyOrder(account.getZaid(), "deny_"+identifier);
					}
					catch (IAMException e) {
						if(e.getErrorCodeObj() != IAMErrorCode.A102) {
							LOGGER.log(Level.SEVERE, "Exception while authdomain migration :", e);
						}
					}
				}
				else {
					AccountsProto.Account.ConditionalPolicy[] policies = (AccountsProto.Account.ConditionalPolicy[]) RestProtoUtil.GETS(Accounts.getConditionalPolicyURI(account.getZaid()).getQueryString()
							.setCriteria(new Criteria(RESOURCE.CONDITIONALPOLICY.CONDITION_ID, Criteria.Comparator.IN, new Object[] {identifier, "deny_"+identifier}))
							.build());
					if(policies != null) {
						try {
							for(AccountsProto.Account.ConditionalPolicy policy : policies) {
								// An existing " Extended" suffix is kept, so renaming a domain
								// keeps the two policy names different. A failure stops the
								// updates for the remaining policies.
								AccountsProto.Account.ConditionalPolicy.Builder updatePolicy = AccountsProto.Account.ConditionalPolicy.newBuilder().setIsEnabled(authdomain.getIsEnabled()).setModifiedTime(authdomain.getModifiedTime());
								String displayName = (authdomain.getDisplayName() != null) ? authdomain.getDisplayName() : authdomain.getDomainName();
								if(policy.getDisplayName().endsWith(" Extended")){
									updatePolicy.setDisplayName(displayName+" Extended");
								}
								else {
									updatePolicy.setDisplayName(displayName);
								}
								RestProtoUtil.PUT(Accounts.getConditionalPolicyURI(account.getZaid(), policy.getConditionId()).addAttribute("skip.handlers", "true"), updatePolicy.build());
							}
						}
						catch (IAMException e) {
							if(e.getErrorCodeObj() != IAMErrorCode.A102) {
								LOGGER.log(Level.SEVERE, "Exception while authdomain migration :", e);
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while authdomain migration :", e);
		}
	}


	/**
	 * Removes one user from the routing policy of its domain and, for domains other than "saml",
	 * from both conditional policies. The id is built as in getIdentifier. Each delete is tried on
	 * its own, and A102 is ignored. Only IAMException is caught here, so unchecked exceptions
	 * reach the caller.
	 */
	public static void handleUserDomainDeleteMigration(UserDomain userDomain) {

		boolean isDefaultIdP = userDomain.getParent().getDomainName().equalsIgnoreCase("saml");
		String identifier = DefaultPolicy.OLD_SAML.getPolicyId();
		if(!isDefaultIdP) {
			DefaultPolicy policy = DefaultPolicy.getPolicy(userDomain.getParent().getDomainName());
			identifier = policy != null ? policy.getPolicyId() : userDomain.getParent().getDomainName();

		}
		try {
			RestProtoUtil.DELETE(Accounts.getRoutingPolicyUserURI(userDomain.getParent().getZaid(), identifier, userDomain.getZuid())
					.addAttribute("skip.handlers", "true"));
		}
		catch (IAMException e) {
			if(e.getErrorCodeObj() != IAMErrorCode.A102) {
				LOGGER.log(Level.SEVERE, "Exception while userdomain migration :", e);
			}
		}
		if(!isDefaultIdP) {
			String [] identifiers = { identifier, "deny_"+identifier };
			for(String id : identifiers) {
				try {

					RestProtoUtil.DELETE(Accounts.getConditionalUserURI(userDomain.getParent().getZaid(), id, userDomain.getZuid())
							.addAttribute("skip.handlers", "true"));
				}
				catch (IAMException e) {
					if(e.getErrorCodeObj() != IAMErrorCode.A102) {
						LOGGER.log(Level.SEVERE, "Exception while userdomain migration :", e);
					}
				}
			}
		}
	}

	/**
	 * Upserts one user domain row into the routing policy's users and, for domains other than
	 * "saml", into both conditional policies' users. It writes the zid type, the excluded flag and
	 * the modified time when one is present. A102 errors are ignored for each target, and other
	 * exceptions are logged.
	 */
	public static void handleUserDomainUpdateMigration(Method method, AccountsDataObject object, Row row) {
		try {

			IAMAccount account = object.getIAMAccount(); 
			IAMAuthDomain authdomain = object.getIAMAuthDomain();
			IAMAuthUserDomain user = new IAMAuthUserDomain(row); 
			boolean isDefaultIdP = authdomain.getDomainName().equalsIgnoreCase("saml");
			String identifier = DefaultPolicy.OLD_SAML.getPolicyId();
			if(!isDefaultIdP) {
				DefaultPolicy policy = DefaultPolicy.getPolicy(authdomain.getDomainName());
				identifier = policy !=null ? policy.getPolicyId() : authdomain.getDomainName();
			}
			try {

				RoutingPolicyUser.Builder builder = RoutingPolicyUser.newBuilder()
						.setZidType(user.getZidType())
						.setIsExcluded(user.getIsExcluded());
				if (user.getModifiedTime() != null) {

					builder.setModifiedTime(user.getModifiedTime());
				}
				RestProtoUtil.POSTonPUT(Accounts.getRoutingPolicyUserURI(account.getZaid(), identifier, user.getZuid())
						.addAttribute("skip.handlers", "true"), builder.build());
			}
			catch (IAMException e) {
				if(e.getErrorCodeObj() != IAMErrorCode.A102) {
					LOGGER.log(Level.SEVERE, "Exception while userdomain migration :", e);
				}
			}

			if(!isDefaultIdP) {
				String [] identifiers = { identifier, "deny_"+identifier };
				ConditionalUser.Builder builder = ConditionalUser.newBuilder()
						.setZidType(user.getZidType())
						.setIsExcluded(user.getIsExcluded());
				if (user.getModifiedTime() != null) {

					builder.setModifiedTime(user.getModifiedTime());
				}
				for(String id : identifiers) {
					try {
						RestProtoUtil.POSTonPUT(Accounts.getConditionalUserURI(account.getZaid(), id, user.getZuid())
								.addAttribute("skip.handlers", "true"), builder.build());
					}
					catch (IAMException e) {
						if(e.getErrorCodeObj() != IAMErrorCode.A102) {
							LOGGER.log(Level.SEVERE, "Exception while userdomain migration :", e);
						}
					}
				}
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while userdomain update migration :", e);
		}
	}

	/**
	 * Deletes one provider request parameter, matched by name and request type, from the JWT or
	 * SAML record under the parent domain's sp id. Any message that is not a JWTParams is cast to
	 * SAMLParams, and a failure there is logged.
	 */
	public static void handleSPParamMigration(Message message) {
		try {
			if((Object) message instanceof JWTParams) {
				JWTParams param = (JWTParams) (Object) message; 
				String identifier = getSpIdentifier(param.getParent().getDomainName());
				RestProtoUtil.DELETE(Accounts.getJWTReqParamURI(param.getParent().getZaid(), identifier, param.getParamName()).addAttribute("skip.handlers", "true").getQueryString()
						.setCriteria(new Criteria(RESOURCE.JWTREQPARAM.REQUEST_TYPE, param.getRequestType())).build());
			}
			else {
				SAMLParams samlParams = (SAMLParams) message; 
				String identifier = getSpIdentifier(samlParams.getParent().getDomainName());
				RestProtoUtil.DELETE(Accounts.getSAMLReqParamURI(samlParams.getParent().getZaid(), identifier, samlParams.getParamName()).addAttribute("skip.handlers", "true").getQueryString()
						.setCriteria(new Criteria(RESOURCE.SAMLREQPARAM.REQUEST_TYPE, samlParams.getRequestType())).build());
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while userdomain update migration :", e);
		}
	}

	/**
	 * Upserts one provider request parameter from a database row. A row from the JWT params table
	 * goes to the JWT record, and any other row is treated as a SAML parameter.
	 */
	public static void handleSPParamMigration(AccountsDataObject object, Row row) {
		try {
			IAMAccount account = object.getIAMAccount(); 
			IAMAuthDomain authdomain = object.getIAMAuthDomain();
			String identifier = getSpIdentifier(authdomain.getDomainName()); 
			if(row.getTableName().equals(RESOURCE.JWTPARAMS.sqlname())) {
				IAMJWTParams param = new IAMJWTParams(row);
				RestProtoUtil.POSTonPUT(Accounts.getJWTReqParamURI(account.getZaid(), identifier, param.getParamName()).addAttribute("skip.handlers", "true").getQueryString()
						.setCriteria(new Criteria(RESOURCE.JWTREQPARAM.REQUEST_TYPE, param.getRequestType())).build(), JWTReqParam.newBuilder()
						.setParamName(param.getParamName())
						.setParamValue(param.getParamValue())
						.setRequestType(param.getRequestType())
						.build());
			}
			else {
				IAMAuthSAMLParams samlParams = new IAMAuthSAMLParams(row);
				RestProtoUtil.POSTonPUT(Accounts.getSAMLReqParamURI(account.getZaid(), identifier, samlParams.getParamName()).addAttribute("skip.handlers", "true").getQueryString()
						.setCriteria(new Criteria(RESOURCE.SAMLREQPARAM.REQUEST_TYPE, samlParams.getRequestType())).build(), SAMLReqParam.newBuilder()
						.setParamName(samlParams.getParamName())
						.setParamValue(samlParams.getParamValue())
						.setRequestType(samlParams.getRequestType())
						.build());

			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while userdomain update migration :", e);
		}
	}
	
	/**
	 * Rebuilds the stored routing and conditional policy orders from a new comma-separated
	 * auth-domain order. The method does nothing when that order has fewer than two entries or
	 * when no stored order is found.
	 */
	public static void handleAuthdominOrderMigration(Method method, AccountsDataObject ado) {
		try {
			IAMAccount account = ado.getIAMAccount();
			IAMAccountConfiguration config = ado.getIAMAccountConfiguration();
			
			List<String> authdominOrder = Arrays.asList(config.getConfigValue().split(","));
			
			if(authdominOrder != null && authdominOrder.size()>1) {
				
				Map<String, List<String>> mapOrder = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyOrder(account.getZaid());
				List<String> rpOrderList = null, cpOrderList = null;
				
				if(mapOrder != null) 
				{
										
					// Ids from the new order that appear in the stored routing order come first,
					// in the new order, and the remaining stored ids follow in their old order.
					// For example, "b,a" with stored [a, c, b] gives "b,a,c".
					if((rpOrderList = mapOrder.get("rou_pol"))!=null && rpOrderList != null && !rpOrderList.isEmpty()) {
						
						List<String> tempList = new ArrayList<>();
						for(int i=0;i<authdominOrder.size();i++) {
							String id = authdominOrder.get(i);
							if(rpOrderList.remove(id)) {
								tempList.add(id);
							}
						}
						if(!rpOrderList.isEmpty()) {
							tempList.addAll(rpOrderList);
						}
						AccountConfiguration.Builder conf = AccountConfiguration.newBuilder().setConfigValue(String.join(",", tempList)).setCreatedTime(config.getCreatedTime());
						if(config.getModifiedTime() != null) {
							conf.setModifiedTime(config.getModifiedTime());
						}
						RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(account.getZaid(), "routing.policy.order").addAttribute("skip.handlers", "true"), conf.build());
					}
					if((cpOrderList = mapOrder.get("con_pol"))!=null && cpOrderList != null && !cpOrderList.isEmpty()) {
						
						List<ConditionalPolicy> policyList = Util.conditionalPolicyAPI.getAllConditionalPolicy(account.getZaid());
						
						if(policyList != null) {
							// The access control of each condition id decides its group. Ids that
							// are missing from the map are removed without being placed.
							Map<String, AccessControl> map = new HashMap<>();
							for(ConditionalPolicy policy : policyList) {
								map.put(policy.getConditionalId(), policy.getAccessControl());
							}
							
							List<String> tempDenyList = new ArrayList<>();
							List<String> tempMFAList = new ArrayList<>();
							List<String> tempList = new ArrayList<>();
							List<String> tempOrder = authdominOrder;
							// The first pass walks the new order, and later passes walk whatever
							// is left of the stored list until it is empty. For example, order
							// "x,y" with stored [y, deny_x, x], where x is MFA, y is ALLOW and
							// deny_x is DENY, gives "deny_x,x,y".
							while(!tempOrder.isEmpty()) {
								for(int i=0;i<tempOrder.size();i++) {
									String id = tempOrder.get(i);
									if(cpOrderList.remove(id) && map.containsKey(id)) {
										AccessControl control = map.get(id);
										switch (control) {
											case DENY:
												tempDenyList.add(id);
												break;
											case ALLOW_WITH_MFA:
												tempMFAList.add(id);
												break;
											case ALLOW:
												tempList.add(id);
												break;
											default:
												break;
										}
									}
								}
								tempOrder = cpOrderList;
							}
							// The final order puts DENY policies first, then ALLOW_WITH_MFA, then
							// ALLOW.
							tempDenyList.addAll(tempMFAList);
							tempDenyList.addAll(tempList);
							
							AccountConfiguration.Builder conf = AccountConfiguration.newBuilder().setConfigValue(String.join(",", tempDenyList)).setCreatedTime(config.getCreatedTime());
							if(config.getModifiedTime() != null) {
								conf.setModifiedTime(config.getModifiedTime());
							}
							RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(account.getZaid(), "conditional.policy.order").addAttribute("skip.handlers", "true"), conf.build());
						}
						
						
					}
				}
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while userdomain update migration :", e);
		}
		
	}
	
	
}

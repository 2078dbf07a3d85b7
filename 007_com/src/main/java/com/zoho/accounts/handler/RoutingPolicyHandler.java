/*
 * Static hooks driven by a HandlerInfo keep an account's sign-in setup consistent. Some check or
 * fill in SAML certificates and JWT keys before a row is stored. Others keep the comma-separated
 * routing policy order (account configuration "routing.policy.order") and the bitset of configured
 * identity providers ("configured.identity.providers") in step with adds, updates and deletes.
 * Validators reject removing or disabling an auth mode or routing policy that is still referenced,
 * by throwing IAMException. Most hooks return early, leaving the input as supplied, when
 * HandlerUtil.isDCMigration reports a migration request; handleAddRoutingPolicy,
 * handleDeleteRoutingPolicy, manageIdentityProvider and manageIDPConfiguration log failures
 * instead of throwing them.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.ConditionalAccess.ConditionType;
import com.adventnet.iam.ConditionalPolicy.DefaultPolicy;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AccountConfiguration;
import com.zoho.accounts.AccountsProto.Account.RoutingPolicy;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.JWTConstants.JWTAlgs;
import com.zoho.accounts.internal.saml.SamlSignatureUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst.AccountsEARLabel;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.Transferer;
import com.zoho.resource.Transferer.Method;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RoutingPolicyHandler {

	private static final Logger LOGGER = Logger.getLogger(RoutingPolicyHandler.class.getName());
	
	/**
	 * Checks a certificate column value and returns it unchanged. The text is unescaped only into
	 * a local copy, which is used for the base64 check and the parse, so the stored value keeps
	 * its original form. A value that is not base64 or does not parse as a certificate fails with
	 * Z105.
	 */
	public static String validateCertificate(HandlerInfo handlerInfo) throws Exception {

		String publicKey = (String) handlerInfo.getColumnValue();
		// The regex matches a backslash followed by "n", so a typed two-character "\n" becomes a
		// real line break before the check.
		publicKey = publicKey.replaceAll("\\\\n", "\n");
		if(!IAMUtil.checkIfBase64Encoded(publicKey)) {
			throw new IAMException(IAMErrorCode.Z105);
		}
		try {
			SamlSignatureUtil.getCertificate(publicKey);
			// Returns the raw column value, not the unescaped copy.
			return (String) handlerInfo.getColumnValue();
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while validating certificate :", e);
			throw new IAMException(IAMErrorCode.Z105);
		}
	}
	
	/**
	 * Fills in a new SP certificate, private key and expiry time on the SAML row when needed. The
	 * row is returned with or without changes, and a migration leaves it untouched.
	 */
	public static Row generateSAMLCertificate(HandlerInfo handlerInfo) throws Exception {

		Row row = handlerInfo.getRow();
		if(HandlerUtil.isDCMigration(handlerInfo.getURI())) {
			return row;
		}
		boolean isSignEnabled = (Boolean) row.get(RESOURCE.SAMLAUTHENTICATION.IS_SIGN_ENABLED.name());
		String spCertificate  = (String) row.get(RESOURCE.SAMLAUTHENTICATION.SP_CERTIFICATE.name());

		// Generation happens in two cases. The first is signing enabled with no valid certificate.
		// The second is a present certificate for which Util.checkCertificateExpiry returns false,
		// whatever the sign flag. In every other case the row keeps its certificate.
		if(((isSignEnabled) && !IAMUtil.isValid(spCertificate)) || (IAMUtil.isValid(spCertificate) && !Util.checkCertificateExpiry(spCertificate))) {
			List<String> keylist = Util.generateCertificate();
			if(keylist != null && !keylist.isEmpty()) {
				// Index 0 holds the certificate and index 1 the private key, so a non-empty list
				// is expected to carry both.
				String cert = keylist.get(0);
				String key = keylist.get(1);
                row.set(RESOURCE.SAMLAUTHENTICATION.SP_CERTIFICATE.name(), cert);
                row.set(RESOURCE.SAMLAUTHENTICATION.SP_PRIVATE_KEY.name(), key);
                
                // The expiry is parsed back from the new certificate and stored as epoch
                // milliseconds of its notAfter date.
                row.set(RESOURCE.SAMLAUTHENTICATION.SP_CERTIFICATE_EXPIRY_TIME.name(), SamlSignatureUtil.getCertificate(cert).getNotAfter().getTime());
			}
		}
		// This is the same row object that was changed above.
		return handlerInfo.getRow();
	}

	/**
	 * Resolves the effective algorithm and key, then handles them by algorithm. An HS256 secret is
	 * EAR-encrypted when it changes. An RS256 key must parse as a certificate and is stored as
	 * given. Any other algorithm fails with JWT117, and a missing key fails with JWT106.
	 */
	public static Row handleJWTAlgBasedKey(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		
		if(HandlerUtil.isDCMigration(handlerInfo.getURI())) {
			return row;
		}
		
		// An update that leaves ALGORITHM or KEY out keeps the stored one.
		Object algValue = row.get(RESOURCE.JWTAUTHENTICATION.ALGORITHM.name());
		int alg = IAMUtil.getInt(algValue != null ? algValue : row.getOriginalValue(RESOURCE.JWTAUTHENTICATION.ALGORITHM.name()));
		String key = (String) row.get(RESOURCE.JWTAUTHENTICATION.KEY.name());
		key = key != null ? key : (String) row.getOriginalValue(RESOURCE.JWTAUTHENTICATION.KEY.name());
		
		if(!IAMUtil.isValid(key)) {
			throw new IAMException(IAMErrorCode.JWT106);
		} 
		
		if (alg == JWTAlgs.HS256.getValue()) {
			// A key equal to the stored value was already encrypted when first set, so it is left
			// alone rather than encrypted twice. A new or changed key differs from the original
			// value and is encrypted.
			if(!key.equals(row.getOriginalValue(RESOURCE.JWTAUTHENTICATION.KEY.name()))) {
				key = CryptoUtil.EAREncrypt(AccountsEARLabel.JWT_AUTH_KEY_SECRET_LABEL.getLabel(), key, false);
				row.set(RESOURCE.JWTAUTHENTICATION.KEY.name(), key);
			}
        } else if (alg == JWTAlgs.RS256.getValue()) {
        	try {
    			// validates client key while setting
    			SamlSignatureUtil.getCertificate(key);
    		} catch (Exception e) {
    			LOGGER.log(Level.WARNING, "Exception while updating certificate :", e);
    			throw new IAMException(IAMErrorCode.JWT106);
    		}
        } else {
        	throw new IAMException(IAMErrorCode.JWT117);
        }
		return row;
	}
	
	/**
	 * Deletes routing policy mode rows for modes dropped from a policy's allowed modes. The old
	 * allowed-modes bits minus the new ones give the removed modes. For example, old SAML+JWT and
	 * new JWT leaves only SAML, so SAML mode rows are deleted in one DELETE with an IN criteria on
	 * AUTH_TYPE.
	 */
	public static void updateAllowedModes(HandlerInfo handlerInfo) {
		
		String allowedValue = (String) handlerInfo.getColumnValue();
		RoutingPolicy routingPolicy = (RoutingPolicy) handlerInfo.getOldMessage();
		BitSet bitset = AccountsUtil.toBitSet(routingPolicy.getAllowedModes());
		bitset.andNot(AccountsUtil.toBitSet(allowedValue));
		// Capacity three matches the three modes checked below.
		List<Integer> list = new ArrayList<>(3);
		if(bitset.get(AccountsConstants.SignInPrimaryModes.SAML.getPrimaryMode())) {
			list.add(AccountsConstants.SignInPrimaryModes.SAML.getPrimaryMode());
		}
		if(bitset.get(AccountsConstants.SignInPrimaryModes.JWT.getPrimaryMode())) {
			list.add(AccountsConstants.SignInPrimaryModes.JWT.getPrimaryMode());
		}
		if(bitset.get(AccountsConstants.SignInPrimaryModes.OIDC.getPrimaryMode())) {
			list.add(AccountsConstants.SignInPrimaryModes.OIDC.getPrimaryMode());
		}
		// When no mode was removed, no request is sent. A failed delete is only logged, so the
		// policy update still goes ahead.
		if(list.size() > 0) {
			try {
				RestProtoUtil.DELETE(Accounts.getRoutingPolicyModeURI(routingPolicy.getParent().getZaid(), routingPolicy.getPolicyId()).getQueryString().setCriteria(new Criteria(RESOURCE.ROUTINGPOLICYMODE.AUTH_TYPE, Criteria.Comparator.IN, list.toArray())).build());
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while deleting the policy mode:", e);
			}
		}
	}
	
	/**
	 * Runs after a routing policy is written and places it in the account's policy order. The
	 * NEXT_ID URI attribute names the policy it should precede.
	 */
	public static void handleAddRoutingPolicy(HandlerInfo handlerInfo) {
		
		try {
			if(HandlerUtil.isDCMigration(handlerInfo.getURI())) {
				return;
			}
			AccountsDataObject ado = ((AccountsDataObject) handlerInfo.getDataObject());
			AccountsDataObject.IAMRoutingPolicy policy = ado.getIAMRoutingPolicy();
			AccountsDataObject.IAMAccount account = ado.getIAMAccount();
			addToPolicyOrder(account.getZaid(), policy.getPolicyId(), handlerInfo.getURI().getAttribute("NEXT_ID"), handlerInfo.getOperationType());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while removing the policy Id:", e);
		}
		
	}
	
	/**
	 * Rewrites the routing order held under "rou_pol". With no existing order, the policy becomes
	 * the only entry. A PUT without a valid nextId leaves the order as it is. Otherwise the policy
	 * is moved: the default policy always goes last, and any other policy goes before nextId when
	 * that id is in the list and is not "-1". Failing that, it goes at the end, but ahead of the
	 * default policy if the default is last. For example, [A,B,DEF] plus C with nextId B gives
	 * [A,C,B,DEF], and with nextId "-1" gives [A,B,C,DEF].
	 */
	public static void addToPolicyOrder(String zaid, String policyid, Object nextId, Transferer.Method method) throws IAMException {
		
		Map<String, List<String>> mapOrder = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyOrder(zaid);
		List<String> policyIds = (mapOrder != null) ?  mapOrder.get("rou_pol") : null;
		
		if(policyIds == null || policyIds.isEmpty()) {
			RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(zaid, "routing.policy.order"), AccountConfiguration.newBuilder().setConfigValue(policyid).build());
			return;
		}
		
		if(Method.PUT == method && !IAMUtil.isValid(nextId)) {
			return;
		}
		
		// Removing first lets an existing policy move instead of appearing twice, and makes
		// indexOf below see the order without it.
		policyIds.remove(policyid);
		if(DefaultPolicy.DEFAULT.getPolicyId().equals(policyid)) {
			policyIds.add(policyid);
		} else {
			int index = -1;
			if(!IAMUtil.isValid(nextId) || nextId.equals("-1") || !policyIds.contains(nextId)) {
				index = -1;
			} else {
				index = policyIds.indexOf(nextId);
			}
			if(index != -1) {
				policyIds.add(index, policyid);
			} else {
				int lastIndex = policyIds.size()-1;
				if(DefaultPolicy.DEFAULT.getPolicyId().equals(policyIds.get(lastIndex))) {
					policyIds.add(lastIndex, policyid);
				} else {
					policyIds.add(policyid);
				}
			}
		}
		// The order is saved as ids joined by commas, for example "A,C,B,DEF".
		RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(zaid, "routing.policy.order"), AccountConfiguration.newBuilder().setConfigValue(String.join(",", policyIds)).build());
	}
	
	/**
	 * Only deletes of the routing policy resource itself change the order. Other resource types
	 * return at once.
	 */
	public static void handleDeleteRoutingPolicy(HandlerInfo handlerInfo) {

		try {
			if(!Accounts.RESOURCE.ROUTINGPOLICY.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType())) {
				return;
			}
			RoutingPolicy policy = (RoutingPolicy) handlerInfo.getMessage();
			removeFromPolicyOrder(policy.getParent().getZaid(), policy.getPolicyId());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while removing the policy Id:", e);
		}
		
    }
	
	/**
	 * Writes the order back without policyId, or deletes the configuration once no ids remain.
	 * When there is no stored order, nothing is done.
	 */
	public static void removeFromPolicyOrder(String zaid, String policyId) throws IAMException {
		
		Map<String, List<String>> mapOrder = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyOrder(zaid);
		List<String> policyIds = (mapOrder != null) ?  mapOrder.get("rou_pol") : null;
		if(policyIds != null) {
			policyIds.remove(policyId);
			if(policyIds.size() > 0) {
				RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(zaid, "routing.policy.order"), AccountConfiguration.newBuilder().setConfigValue(String.join(",", policyIds)).build());
			} else {
				RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid, "routing.policy.order"));
			}
		}
	}
      
	  /**
	   * Wraps validateAuthModes so it can run as a row hook. The row is returned only when the
	   * auth mode is not referenced.
	   */
	  public static Row validateDeleteAuthModes(HandlerInfo handlerInfo) throws Exception {
		validateAuthModes(handlerInfo);
		return handlerInfo.getRow();
	  }

	  /**
	   * Decides by resource type whether a SAML, JWT or OIDC configuration is involved, then looks
	   * for routing policy modes of that type whose comma-separated AuthMode lists its id. For
	   * example, AuthMode "s1,s2" and a SAML id "s2" gives SA002. Other resource types pass with
	   * true.
	   */
	  public static boolean validateAuthModes(HandlerInfo handlerInfo) throws Exception {
		boolean isEnable = true;
		String authMode = null;
		int authType = -1;
		IAMException.IAMErrorCode error = null;

		AccountsDataObject ado = ((AccountsDataObject) handlerInfo.getDataObject());
		AccountsDataObject.IAMAccount account = ado.getIAMAccount();
		String zaid = account.getZaid();
		if (Accounts.RESOURCE.SAMLAUTHENTICATION.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType())) {
			AccountsDataObject.IAMSAMLAuthentication saml = ado.getIAMSAMLAuthentication();
			isEnable = saml.getIsEnabled();
			authMode = saml.getSamlId();
			authType = AccountsConstants.SignInPrimaryModes.SAML.getPrimaryMode();
			error = IAMErrorCode.SA002;
		} else if (Accounts.RESOURCE.JWTAUTHENTICATION.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType())) {
			AccountsDataObject.IAMJWTAuthentication jwt = ado.getIAMJWTAuthentication();
			isEnable = jwt.getIsEnabled();
			authMode = jwt.getJwtId();
			authType = AccountsConstants.SignInPrimaryModes.JWT.getPrimaryMode();
			error = IAMErrorCode.JA002;
		} else if (Accounts.RESOURCE.OIDCAUTHENTICATION.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType())) {
			AccountsDataObject.IAMOIDCAuthentication oidc = ado.getIAMOIDCAuthentication();
			isEnable = oidc.getIsEnabled();
			authMode = oidc.getOidcId();  
			authType = AccountsConstants.SignInPrimaryModes.OIDC.getPrimaryMode();
			error = IAMErrorCode.OA002;
		} else {
			return isEnable;
		}
		
		// Only a PUT that keeps the mode enabled skips the reference check. Deletes, disabling
		// PUTs and other operations are all checked.
		if (Method.PUT == handlerInfo.getOperationType() && isEnable){
			return isEnable;
		}
	
		// Gets the modes of this auth type for the account, using the "_@DOUBLE_SLASH@" literal in
		// place of a single policy id.
		AccountsProto.Account.RoutingPolicy.RoutingPolicyMode[] policyModes = (AccountsProto.Account.RoutingPolicy.RoutingPolicyMode[]) RestProtoUtil.GETS(Accounts.getRoutingPolicyModeURI(zaid, "_@DOUBLE_SLASH@",  authType));
		if (policyModes != null) {
			for (int index = 0; index < policyModes.length; index++) {
				String[] authModes = policyModes[index].getAuthMode().split(",");
				for (int i = 0; i < authModes.length; i++) {
					if (authModes[i].equals(authMode)) {
						throw new IAMException(error);
					}
				}
			}
		}
		return isEnable;
	}


	  /**
	   * Row-hook wrapper around validateRoutingPolicyId, returning the row only when the policy is
	   * unreferenced.
	   */
	  public static Row validateDeletePolicyId(HandlerInfo handlerInfo) throws Exception {
		validateRoutingPolicyId(handlerInfo);
		return handlerInfo.getRow();
	}

	  /**
	   * Rejects deleting or disabling a routing policy with RP004 while any conditional access of
	   * type ROUTING_POLICY lists its id in a comma-separated ConditionValue. An enabled PUT and
	   * other resource types pass. The result is the policy's enabled flag, or true for other
	   * resources.
	   */
	  public static boolean validateRoutingPolicyId(HandlerInfo handlerInfo) throws Exception {
		boolean isEnable = true;
		if (!Accounts.RESOURCE.ROUTINGPOLICY.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType())) {
			return isEnable;
		}
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		AccountsDataObject.IAMRoutingPolicy policy = ado.getIAMRoutingPolicy();
		AccountsDataObject.IAMAccount account = ado.getIAMAccount();		

		if (Method.PUT == handlerInfo.getOperationType() && policy.getIsEnabled()){
			return policy.getIsEnabled();
		}

		AccountsProto.Account.ConditionalPolicy.ConditionalAccess[] accessArray = (AccountsProto.Account.ConditionalPolicy.ConditionalAccess[]) RestProtoUtil.GETS(Accounts.getConditionalAccessURI(account.getZaid(), "_@DOUBLE_SLASH@", ConditionType.ROUTING_POLICY.getValue()));
		if (accessArray != null) {
			String condionalId = policy.getPolicyId();
			for (int index = 0; index < accessArray.length; index++) {
				String[] condionalIds = accessArray[index].getConditionValue().split(",");
				for (int i = 0; i < condionalIds.length; i++) {
					if (condionalIds[i].equals(condionalId)) {
						throw new IAMException(IAMErrorCode.RP004);
					}
				}
			}
		}
		return policy.getIsEnabled();
	}


	/**
	 * Maps the changed resource to a primary mode and updates the configured identity providers.
	 * Any resource type other than the SAML and JWT tables is treated as OIDC. A missing resource
	 * type or a whole-account delete is skipped.
	 */
	public static void manageIdentityProvider(HandlerInfo handlerInfo) {
		try {
			if (HandlerUtil.isDCMigration(handlerInfo.getURI())) {
				return;
			}
			String resourceType = handlerInfo.getURI() != null ? handlerInfo.getURI().getResourceType() : null;
			Method method = handlerInfo.getOperationType();

			if (!IAMUtil.isValid(resourceType) || (Method.DELETE == method && Accounts.RESOURCE.ACCOUNT.table().equalsIgnoreCase(resourceType))) {
				return;
			}
			AccountsDataObject ado = ((AccountsDataObject) handlerInfo.getDataObject());
			AccountsDataObject.IAMAccount account = ado.getIAMAccount();
			SignInPrimaryModes primaryMode = Accounts.RESOURCE.SAMLAUTHENTICATION.table().equalsIgnoreCase(resourceType) ? SignInPrimaryModes.SAML : Accounts.RESOURCE.JWTAUTHENTICATION.table().equalsIgnoreCase(resourceType) ? SignInPrimaryModes.JWT : SignInPrimaryModes.OIDC;

			manageIDPConfiguration(account.getZaid(), primaryMode.getPrimaryMode(), method);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while adding/removing configured AuthModes : ", e);
		}
	}
	
	/**
	 * Keeps one bit per configured SAML, JWT or OIDC provider. A POST sets the mode's bit. Any
	 * other method clears it only when a GET on that mode's authentication resource returns null,
	 * so the bit stays while a configuration of that type remains. Unknown modes are ignored, and
	 * nothing is written unless a bit changed.
	 */
	public static void manageIDPConfiguration(String zaid, int primaryMode, Method method) {
		try {

			if (AccountsConstants.SignInPrimaryModes.SAML.getPrimaryMode() != primaryMode && AccountsConstants.SignInPrimaryModes.JWT.getPrimaryMode() != primaryMode && AccountsConstants.SignInPrimaryModes.OIDC.getPrimaryMode() != primaryMode) {
				return;
			}

			boolean update = false;

			AccountConfiguration config = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "configured.identity.providers"));
			String configCustomAuth = config != null ? config.getConfigValue() : null;
			BitSet bitset = IAMUtil.isValid(configCustomAuth) ? AccountsUtil.toBitSet(configCustomAuth) : null;

			if (Method.POST == method) {
				bitset = bitset == null ? new BitSet() : bitset;
				if (!bitset.get(primaryMode)) {
					bitset.set(primaryMode);
					update = true;
				}
			} else {
				if (bitset != null) {
					URI uri = null;
					if (AccountsConstants.SignInPrimaryModes.SAML.getPrimaryMode() == primaryMode) {
						uri = Accounts.getSAMLAuthenticationURI(zaid);
					} else if (AccountsConstants.SignInPrimaryModes.JWT.getPrimaryMode() == primaryMode) {
						uri = Accounts.getJWTAuthenticationURI(zaid);
					} else if (AccountsConstants.SignInPrimaryModes.OIDC.getPrimaryMode() == primaryMode) {
						uri = Accounts.getOIDCAuthenticationURI(zaid);
					}
					if (uri != null && RestProtoUtil.GET(uri) == null) {
						bitset.clear(primaryMode);
						update = true;
					}
				}
			}

			// When the encoded bitset is not a valid string, the configuration entry is deleted
			// instead of written.
			if (update) {
				String configModes = AccountsUtil.toBase64URLEncodedString(bitset);
				if (IAMUtil.isValid(configModes)) {
					RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(zaid, "configured.identity.providers"), AccountConfiguration.newBuilder().setConfigValue(configModes).build());
				} else {
					RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid, "configured.identity.providers"));
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while adding/removing configured AuthModes : ", e);
		}
	}
  
	/**
	 * Keeps the incoming OIDC id during migration. Otherwise it generates one through
	 * ZIDGenerationHandler.generateZIDWithMigCheck.
	 */
	public static String generateOIDC_ID(HandlerInfo handlerInfo) throws Exception {
		if (HandlerUtil.isDCMigration(handlerInfo.getURI())) {
			String exValue = (String) handlerInfo.getColumnValue();
			return exValue; 
		}
		return ZIDGenerationHandler.generateZIDWithMigCheck(handlerInfo);
	}

}

/*
 * Validates and prepares SAML, JWT and routing-policy records for an account. It also keeps the
 * account's routing.policy.order configuration and its routing policy modes in step with adds,
 * deletes and allowed-mode changes. Certificate and key checks parse the value through
 * SamlSignatureUtil and map any failure to an IAMException. The two validators reject disabling or
 * removing an auth record or policy while a routing policy mode or conditional access entry still
 * lists its id, unless the operation is a PUT that keeps it enabled.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.ConditionalAccess.ConditionType;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto.Account.AccountConfiguration;
import com.zoho.accounts.AccountsProto.Account.ConditionalPolicy.ConditionalAccess;
import com.zoho.accounts.AccountsProto.Account.RoutingPolicy;
import com.zoho.accounts.AccountsProto.Account.RoutingPolicy.RoutingPolicyMode;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.JWTConstants;
import com.zoho.accounts.internal.saml.SamlSignatureUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.AccountsDataObject.IAMAccount;
import com.zoho.data.AccountsDataObject.IAMJWTAuthentication;
import com.zoho.data.AccountsDataObject.IAMRoutingPolicy;
import com.zoho.data.AccountsDataObject.IAMSAMLAuthentication;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.Criteria.Comparator;
import com.zoho.resource.Transferer.Method;
import com.zoho.resource.internal.HandlerInfo;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RoutingPolicyHandler
{
	private static final Logger LOGGER = Logger.getLogger(RoutingPolicyHandler.class.getName());
	
	/**
	 * Column validator for an IdP certificate. The column value must be non-null. Literal
	 * backslash-n sequences become newlines before the Base64 and certificate checks, yet the
	 * original column value is returned, so the stored text keeps its escapes. A non-Base64 value
	 * and a certificate that fails to parse both raise Z105.
	 */
	public static String validateCertificate(HandlerInfo handlerInfo) throws Exception
	{
		String publicKey = (String) handlerInfo.getColumnValue();
		publicKey = publicKey.replaceAll("\\\\n", "\n");
		
		if(!IAMUtil.checkIfBase64Encoded(publicKey))
		{
			throw new IAMException(IAMErrorCode.Z105);
		}
		try
		{
			SamlSignatureUtil.getCertificate(publicKey);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while validating certificate :", e); //No I18N
			throw new IAMException(IAMErrorCode.Z105);
		}	
		return (String) handlerInfo.getColumnValue();
	}
	
	public static Row generateSAMLCertificate(HandlerInfo handlerInfo) throws Exception
	{
		Row row = handlerInfo.getRow();
		// IS_SIGN_ENABLED must be set on the row, since the cast unboxes it.
		boolean isSignEnabled = (boolean) row.get(Accounts.RESOURCE.SAMLAUTHENTICATION.IS_SIGN_ENABLED.name());
		String spCertificate = (String) row.get(Accounts.RESOURCE.SAMLAUTHENTICATION.SP_CERTIFICATE.name());
		
		// A new certificate and key are generated when signing is on but no SP certificate exists,
		// or when an existing certificate fails the expiry check; otherwise the row is left as is.
		if((isSignEnabled && !IAMUtil.isValid(spCertificate)) ||
			(IAMUtil.isValid(spCertificate) && !Util.checkCertificateExpiry(spCertificate)))
		{
			List<String> keylist = Util.generateCertificate();
			if(keylist != null && !keylist.isEmpty())
			{
				// The list is read as certificate at index 0 and private key at index 1. The
				// expiry column gets the certificate's notAfter time in epoch milliseconds.
				String cert = keylist.get(0);
				String key = keylist.get(1);

				row.set(Accounts.RESOURCE.SAMLAUTHENTICATION.SP_CERTIFICATE.name(), cert);
				row.set(Accounts.RESOURCE.SAMLAUTHENTICATION.SP_PRIVATE_KEY.name(), key);
				row.set(Accounts.RESOURCE.SAMLAUTHENTICATION.SP_CERTIFICATE_EXPIRY_TIME.name(), SamlSignatureUtil.getCertificate(cert).getNotAfter().getTime());
			}
		}
		return handlerInfo.getRow();
	}
	
	/**
	 * Checks the JWT key against the algorithm. An empty key raises JWT106, an HS256 key is stored
	 * encrypted, an RS256 key must parse as a certificate (else JWT106), and any other algorithm
	 * raises JWT117.
	 */
	public static Row handleJWTAlgBasedKey(HandlerInfo handlerInfo) throws Exception
	{	
		Row row = handlerInfo.getRow();
		int alg = (int)row.get(Accounts.RESOURCE.JWTAUTHENTICATION.ALGORITHM.name());
		String key = (String) row.get(Accounts.RESOURCE.JWTAUTHENTICATION.KEY.name());
		if(!IAMUtil.isValid(key))
		{
			throw new IAMException(IAMErrorCode.JWT106);
		}
		if(alg == JWTConstants.JWTAlgs.HS256.getValue())
		{
			// Encrypting only when the key differs from the row's original value keeps an already
			// encrypted key from being encrypted again on updates that leave it unchanged.
			if(!key.equals(row.getOriginalValue(Accounts.RESOURCE.JWTAUTHENTICATION.KEY.name()))) {
				key = CryptoUtil.EAREncrypt("accounts.ear.secret.label", key,false);
				row.set(Accounts.RESOURCE.JWTAUTHENTICATION.KEY.name(), key);
			}
		}
		else if(alg ==  JWTConstants.JWTAlgs.RS256.getValue())
		{
			try
			{
				SamlSignatureUtil.getCertificate(key);
			}
			catch(Exception e)
			{
				LOGGER.log(Level.WARNING, "Exception while updating certificate :", e); //No I18N
				throw new IAMException(IAMErrorCode.JWT106);
			}
		}
		else
		{
			throw new IAMException(IAMErrorCode.JWT117);
		}
		return row;
	}		
	
	/**
	 * Finds the modes this update removes: the old allowedModes bits minus the new value's bits.
	 * For example, old bits {SAML, JWT} and new bits {JWT} leave {SAML}, so this policy's SAML
	 * routing policy modes are deleted.
	 */
	public static void updateAllowedModes(HandlerInfo handlerInfo)
	{
		int allowedValue = (Integer) handlerInfo.getColumnValue();
		RoutingPolicy routingPolicy = (RoutingPolicy) handlerInfo.getOldMessage();
		BitSet bitset = AccountsUtil.toBitSet(routingPolicy.getAllowedModes());
		bitset.andNot(AccountsUtil.toBitSet(allowedValue));
		// Only SAML and JWT are collected, so removing any other mode deletes nothing.
		List<Integer> list = new ArrayList<Integer>(2);
		if(bitset.get(SignInPrimaryModes.SAML.getPrimaryMode()))
		{
			list.add(SignInPrimaryModes.SAML.getPrimaryMode());
		}

		if(bitset.get(SignInPrimaryModes.JWT.getPrimaryMode()))
		{
			list.add(SignInPrimaryModes.JWT.getPrimaryMode());
		}
		// A failed delete is logged and does not fail the update.
		if(list.size() > 0)
		{
			try
			{
				RestProtoUtil.DELETE(Accounts.getRoutingPolicyModeURI(routingPolicy.getParent().getZaid(), routingPolicy.getPolicyId())
						.getQueryString()
						.setCriteria(new Criteria(Accounts.RESOURCE.ROUTINGPOLICYMODE.AUTH_TYPE, Comparator.IN, list.toArray()))
						.build());
			}
			catch(Exception e)
			{
				LOGGER.log(Level.SEVERE, "Exception while deleting the policy mode:", e); //No I18N
			}
		}
		
	}
	
	/**
	 * Puts the new policy's id at the front of the stored order and writes it back as a
	 * comma-joined list, or starts a new order holding just this id when none exists. For example,
	 * order [p2, p3] with new policy p1 becomes "p1,p2,p3". Errors are only logged.
	 */
	public static void handleAddRoutingPolicy(HandlerInfo handlerInfo)
	{
		try
		{
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			IAMRoutingPolicy policy = ado.getIAMRoutingPolicy();
			IAMAccount account = ado.getIAMAccount();
			Map<String, List<String>> mapOrder = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyOrder(account.getZaid());
			List<String> policyIds = (mapOrder != null)? mapOrder.get("rou_pol") : null;
			if(policyIds != null)
			{
				policyIds.add(0, policy.getPolicyId());
				RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(account.getZaid(), "routing.policy.order"), AccountConfiguration.newBuilder()
						.setConfigValue(String.join(",", policyIds)).build());
			}	
			else
			{
				RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(account.getZaid(), "routing.policy.order"), AccountConfiguration.newBuilder()
						.setConfigValue(policy.getPolicyId()).build());
			}
					
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while removing the policy Id:", e); //No I18N
		}
	}
	
	/**
	 * Runs only for routing policy resources. It removes the deleted id from the order and
	 * rewrites the remaining ids, or deletes the configuration when none are left. Errors are only
	 * logged.
	 */
	public static void handleDeleteRoutingPolicy(HandlerInfo handlerInfo)
	{
		try
		{
			if(!Accounts.RESOURCE.ROUTINGPOLICY.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType()))
			{
				return;
			}
			RoutingPolicy policy = (RoutingPolicy) handlerInfo.getMessage();
			Map<String, List<String>> mapOrder = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyOrder(policy.getParent().getZaid());
			List<String> policyIds = (mapOrder != null)? mapOrder.get("rou_pol") : null;
			if(policyIds != null)
			{
				// remove(Object) drops only the first matching id; an id not in the list leaves it
				// unchanged, and the list is still rewritten.
				policyIds.remove(policy.getPolicyId());
				if(policyIds.size() > 0)
				{
					RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(policy.getParent().getZaid(), "routing.policy.order"), AccountConfiguration.newBuilder()
							.setConfigValue(String.join(",", policyIds)).build());
				}
				else
				{
					RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(policy.getParent().getZaid(), "routing.policy.order"));
				}
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while removing the policy Id:", e); //No I18N
		}
	}
	
	/**
	 * For SAML or JWT authentication records, rejects the operation with SA002 or JA002 when any
	 * routing policy mode of that type lists the record's id. Other resource types return true at
	 * once.
	 */
	public static boolean validateAuthModes(HandlerInfo handlerInfo) throws Exception
	{
		boolean isEnable=true;
		String authMode=null;
		int authType= -1;
		IAMErrorCode error = null;
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		IAMAccount account = ado.getIAMAccount();
		String zaid = account.getZaid();
		if(Accounts.RESOURCE.SAMLAUTHENTICATION.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType()))
		{
			IAMSAMLAuthentication saml = ado.getIAMSAMLAuthentication();
			isEnable = saml.getIsEnabled();
			authMode = saml.getSamlId();
			authType =  SignInPrimaryModes.SAML.getPrimaryMode();
			error = IAMErrorCode.SA002;

		}
		else if(Accounts.RESOURCE.JWTAUTHENTICATION.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType()))
		{
			IAMJWTAuthentication jwt = ado.getIAMJWTAuthentication();
			isEnable = jwt.getIsEnabled();
			authMode = jwt.getJwtId();
			authType =  SignInPrimaryModes.JWT.getPrimaryMode();
			error = IAMErrorCode.JA002;

		}
		else
		{
			return isEnable;
		}	
		
		// A PUT that keeps the record enabled returns without the lookup; a PUT that disables it
		// and any other method go on to the check.
		if((Method.PUT == handlerInfo.getOperationType()) && isEnable)
		{
			return isEnable;
		}	
		RoutingPolicyMode[] policyModes = (RoutingPolicyMode[]) RestProtoUtil.GETS(Accounts.getRoutingPolicyModeURI(zaid, "_@DOUBLE_SLASH@", authType));
		if(policyModes != null)
		{
			for(int index=0; index < policyModes.length; index++)
			{
				// Each mode stores its auth ids as a comma-separated string, so an exact match
				// after splitting is needed; for example, "a1,a2" blocks id a2 but not id a.
				String[] authModes = policyModes[index].getAuthMode().split(",");
				for(int i=0; i < authModes.length; i++)
				{
					if(authModes[i].equals(authMode))
					{
						throw new IAMException(error);
					}
				}
			}
		}
		return isEnable;
	}	
	
	/**
	 * Applies the same pattern to routing policies. Unless a PUT keeps the policy enabled, any
	 * routing-policy conditional access entry whose comma-separated condition value holds this
	 * policy id raises RP004. Otherwise the method returns the policy's enabled flag, and
	 * non-routing-policy resources return true.
	 */
	public static boolean validateRoutingPolicyId(HandlerInfo handlerInfo) throws Exception
	{
		if(!Accounts.RESOURCE.ROUTINGPOLICY.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType()))
		{	
			return true;
		}
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		IAMRoutingPolicy policy = ado.getIAMRoutingPolicy();
		IAMAccount iamAccount = ado.getIAMAccount();
		
		if((Method.PUT == handlerInfo.getOperationType()) && policy.getIsEnabled())
		{    
			return policy.getIsEnabled();
		}
        ConditionalAccess[] accessArray = (ConditionalAccess[]) RestProtoUtil.GETS(Accounts.getConditionalAccessURI(iamAccount.getZaid(), "_@DOUBLE_SLASH@", ConditionType.ROUTING_POLICY.getValue()));
        if(accessArray != null)
        {
        	String condionalId = policy.getPolicyId();
            for(int index=0; index < accessArray.length; index++)
            {
                String[] condionalIds = accessArray[index].getConditionValue().split(",");
                for(int i=0; i < condionalIds.length; i++)
                {
                    if(condionalIds[i].equals(condionalId))
                    {
                        throw new IAMException(IAMErrorCode.RP004);
                    }
                }
            }
        }
        return policy.getIsEnabled();
	}
}

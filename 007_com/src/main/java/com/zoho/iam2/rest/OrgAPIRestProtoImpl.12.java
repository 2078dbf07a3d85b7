package com.zoho.iam2.rest;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.ConditionalPolicy.AccessControl;
import com.adventnet.iam.ConditionalPolicy.ClientApp;
import com.adventnet.iam.ConditionalPolicy.DefaultPolicy;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IdentityProviderApp.IDPAuthType;
import com.adventnet.iam.JWTAuthentication;
import com.adventnet.iam.RequestParameter;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.SAMLAuthentication;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manages the default SAML, JWT and MFA authentication and routing policies for an organisation.
 */
public class OrgAPIRestProtoImpl extends Cacheable implements OrgInternalAPI {

	private static final Logger LOGGER = Logger.getLogger(OrgAPIRestProtoImpl.class.getName());

	public boolean updateJWTAuthentication(String zaid, JWTAuthentication authentication, List<RequestParameter> customParams, List<RequestParameter> deletedParams) throws IAMException {
		if(IAMUtil.isValid(zaid))
		{
			try
            {
				RoutingPolicy rPolicy = Util.ORGAPI.getDefaultRoutingPolicy(zaid);
				JWTAuthentication jwtAuth = Util.routingPolicyAPI.getJWTAuthentication(zaid, DefaultPolicy.DEFAULT.getPolicyId());
				// With no default JWT yet, the caller must supply one to create, otherwise the
				// call fails with the same error as an invalid zaid.
				if(jwtAuth == null)
				{
					if(authentication != null)
					{
						authentication.setDisplayName(DefaultPolicy.DEFAULT.name());
						Util.routingPolicyAPI.addJWTAuthentication(zaid, authentication, customParams);
					}
					else
					{
						throw new IAMException(IAMErrorCode.Z233);
					}			
				}
				// An enabled value of -1 leaves the routing policy untouched, so only the
				// authentication record changes.
				if(authentication != null && authentication.getEnabled() != -1)
				{
					updateIdentityProvider(zaid, IDPAuthType.JWT, rPolicy, authentication.isEnabled());
				}
				// jwtAuth was read before any add, so a record created just above is not updated
				// again with the same data.
				if(jwtAuth != null)
				{
					Util.routingPolicyAPI.updateJWTAuthentication(zaid, DefaultPolicy.DEFAULT.getPolicyId(),authentication, customParams, deletedParams);
				}
				return true;
            }
            catch(Exception e)
            {
                LOGGER.log(Level.WARNING,"Exception while updating Default JWT",e);
                throw e;
            }
		}
		throw new IAMException(IAMErrorCode.Z233);
	}
	/*
	 * Updates the default routing policy of an organization for the given identity provider type.
	 */
	private static void updateIdentityProvider(String zaid, IDPAuthType authType, RoutingPolicy rPolicy, boolean isEnabledPolicy) throws IAMException
	{
		boolean isUpdatePolicy = false;
        boolean isDeletePolicy = false;
		SignInPrimaryModes spMode = null;
        String[] samlIds = null;
        String[] jwtIds = null;
        if(IDPAuthType.SAML == authType)
        {
            spMode = SignInPrimaryModes.SAML;
            samlIds = new String[] {DefaultPolicy.DEFAULT.getPolicyId()};
        }
        else
        {
            spMode = SignInPrimaryModes.JWT;
            jwtIds = new String[] {DefaultPolicy.DEFAULT.getPolicyId()};
        }
        RoutingPolicy updatePolicy = new RoutingPolicy();
		// Enabling replaces the enforced modes with only this mode, and the policy id goes in the
		// matching SAML or JWT id array.
		if(isEnabledPolicy)
		{
            isUpdatePolicy = true;
			List<SignInPrimaryModes> primaryModes = new ArrayList<>(1);
            primaryModes.add(spMode);
            updatePolicy.setPrimaryModes(primaryModes, samlIds, jwtIds, null);
		}
		else
		{
			// Disabling when no routing policy exists leaves nothing to change, so no policy is
			// added.
			if(rPolicy != null)
			{
                isUpdatePolicy = true;
				List<SignInPrimaryModes> primaryModes = rPolicy.getEnforcedSigninPrimaryModes();
				// Keep the routing policy if it enforces any mode besides this one, or carries a
				// session or idle timeout, since deleting it would drop those settings. Delete it
				// only when it enforces exactly this mode with no timeouts, or when it has no
				// enforced modes and no timeouts.
				if((primaryModes != null && (primaryModes.size() != 1 || !primaryModes.contains(spMode))) || rPolicy.getSessionTimeOut() > 0 || rPolicy.getIdleTimeOut() > 0)
                {
                    if(primaryModes != null && primaryModes.contains(spMode))
                    {
                        List<SignInPrimaryModes> removedModes = new ArrayList<>(1);
                        removedModes.add(spMode);
                        updatePolicy.removePrimaryModes(removedModes);
                    }
                }
                else
                {
                    isDeletePolicy = true;
                }
			}
		}
		if(rPolicy != null)
		{
            if(isDeletePolicy)
            {
                Util.routingPolicyAPI.deleteRoutingPolicy(zaid, rPolicy.getPolicyId());
            }
            else if(isUpdatePolicy)
            {
                Util.routingPolicyAPI.updateRoutingPolicy(zaid, rPolicy.getPolicyId(), updatePolicy,null,null);
            }
		}
		else if(isUpdatePolicy)
        {
            updatePolicy.setDisplayName(DefaultPolicy.DEFAULT.name());
            Util.routingPolicyAPI.addRoutingPolicy(zaid, updatePolicy, null);
        }
	}
	/*
	 * Deletes default SAML policy of the organization.
	 */
	public boolean deleteSAMLAuthentication(String zaid) throws IAMException
	{
		try
        {
			RoutingPolicy rPolicy = getSAMLRoutingPolicy(zaid);
			return deleteIdentityProvider(zaid, rPolicy, IDPAuthType.SAML);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING,"Exception while deleting Default SAML",e);
            throw e;
        }
	}
	/*
	 * Deletes the default JWT policy of the zaid 
	 */
	public boolean deleteJWTAuthentication(String zaid) throws IAMException
	{
		try
        {
			RoutingPolicy rPolicy = Util.ORGAPI.getDefaultRoutingPolicy(zaid);
			return deleteIdentityProvider(zaid, rPolicy, IDPAuthType.JWT);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING,"Exception while deleting Default JWT",e);
            throw e;
        }
	}
	/*
	 * Returns the old SAML routing policy if present, else the default routing policy.
	 */
	private static RoutingPolicy getSAMLRoutingPolicy(String zaid) throws IAMException
	{
		// The old SAML policy id takes precedence, so SAML reads and deletes act on it whenever it
		// exists, and fall back to the default routing policy only when it is absent.
		RoutingPolicy rPolicy = Util.routingPolicyAPI.getRoutingPolicy(zaid, ConditionalPolicy.DefaultPolicy.OLD_SAML.getPolicyId());
		return rPolicy != null ? rPolicy : Util.ORGAPI.getDefaultRoutingPolicy(zaid);
	}
	/*
	 * Deletes the default SAML or JWT identity provider of an organization.
	 */
	private static boolean deleteIdentityProvider(String zaid, RoutingPolicy rPolicy, IDPAuthType authType) throws IAMException
	{
		 if(IAMUtil.isValid(zaid))
	        {    
	            SignInPrimaryModes spMode = IDPAuthType.SAML == authType ? SignInPrimaryModes.SAML : SignInPrimaryModes.JWT;
				if(rPolicy != null)
				{
                    List<SignInPrimaryModes> primaryModes = rPolicy.getEnforcedSigninPrimaryModes();
                    // Same rule as in updateIdentityProvider: strip only this mode from a policy
                    // that holds other modes or timeouts, and delete a policy that exists solely
                    // for this mode.
                    if((primaryModes != null && (primaryModes.size() != 1 || !primaryModes.contains(spMode))) || rPolicy.getSessionTimeOut() > 0 || rPolicy.getIdleTimeOut() > 0)
                    {
                        if(primaryModes != null && primaryModes.contains(spMode))
                        {
                            RoutingPolicy updatePolicy = new RoutingPolicy();
	                        List<SignInPrimaryModes> removedModes = new ArrayList<>(1);
	                        removedModes.add(spMode);
	                        updatePolicy.removePrimaryModes(removedModes);
                            Util.routingPolicyAPI.updateRoutingPolicy(zaid, rPolicy.getPolicyId(), updatePolicy,null,null);
                        }
                    }
                    else
                    {
                        Util.routingPolicyAPI.deleteRoutingPolicy(zaid, rPolicy.getPolicyId());
                    }
				}
				// The authentication record is deleted after the routing policy change, whether or
				// not a routing policy existed.
				if(IDPAuthType.SAML == authType)
                {
                    Util.routingPolicyAPI.deleteSAMLAuthentication(zaid, DefaultPolicy.DEFAULT.getPolicyId());
                }
                else
                {
                    Util.routingPolicyAPI.deleteJWTAuthentication(zaid, DefaultPolicy.DEFAULT.getPolicyId());
                }
				return true;
	        }
		// An invalid zaid returns false here, whereas the update methods throw Z233.
		return false;
	}
	/*
	 * Updates default MFA policy of an organization.
	 */
	public boolean updateMFAPolicy(String zaid, ConditionalPolicy cPolicy) throws IAMException
	{
		 if(IAMUtil.isValid(zaid) && cPolicy != null)
	        {
	            try
	            {
                    List<String> policyIds = new ArrayList<>();
                    policyIds.add(ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId());
                    // The deny_ variant is fetched only so its display name can be checked for a
                    // clash with the new policy's name.
                    policyIds.add("deny_" + ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId());
                    List<ConditionalPolicy> policyList = Util.conditionalPolicyAPI._getConditionalPolicyList(zaid, policyIds);
                    boolean isMFAPolicy = false;
                    String ipDisplayName = null;
                    if(policyList != null && !policyList.isEmpty())
                    {
                        for(ConditionalPolicy policy : policyList)
                        {
                            if(ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId().equals(policy.getConditionalId()))
                            {
                                isMFAPolicy = true;
                            }
                            else
                            {
                                ipDisplayName = policy.getDisplayName();
                            }
                        }
                    }
                    // An existing default policy is updated in place, and allowed clients and
                    // display name defaults apply only when one is created.
                    if(isMFAPolicy)
                    {
                        Util.conditionalPolicyAPI.updateConditionalPolicy(zaid, DefaultPolicy.DEFAULT.getPolicyId(), cPolicy, null, null, null,null);
                    }
                    else
                    {
                        // A new policy with no allowed clients is limited to the web client.
                        if(!IAMUtil.isValid(cPolicy.getAllowedClients()))
                        {
                            List<ClientApp> apps = new ArrayList<>();
                            apps.add(ClientApp.WEBCLIENT);
                            cPolicy.setAllowedClients(apps);
                        }
                        AccountsProto.Account.ConditionalPolicy.Builder conditionalPolicy = ProtoToZliteUtil.toConditionalPolicy(cPolicy).toBuilder();
                        conditionalPolicy.setConditionId(ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId());
                        if(!IAMUtil.isValid(cPolicy.getDisplayName()))
                        {
                            // If the deny_ policy already uses the default name
                            // (case-insensitive), the new policy is named "Default MFA Policy" so
                            // the two stay distinct.
                            String mfaDisplayName = ConditionalPolicy.DefaultPolicy.DEFAULT.name().equalsIgnoreCase(ipDisplayName) ? "Default MFA Policy" : ConditionalPolicy.DefaultPolicy.DEFAULT.name();
                            conditionalPolicy.setDisplayName(mfaDisplayName);
                        }
                        RestProtoUtil.POST(Accounts.getConditionalPolicyURI(zaid), conditionalPolicy.build());
                    }
					return true;
	            }
	            catch(Exception e)
	            {
	                LOGGER.log(Level.WARNING,"Exception while updating MFAPolicy",e);
	                throw e;
	            }
	        }
	        throw new IAMException(IAMErrorCode.Z233);
	}
	/*
	 * Deletes the default MFA policy of an organization.
	 */
	public boolean deleteMFAPolicy(String zaid) throws IAMException
	{
		if(IAMUtil.isValid(zaid))
        {
            try
            {
                Util.conditionalPolicyAPI.deleteConditionalPolicy(zaid, DefaultPolicy.DEFAULT.getPolicyId());
                return true;
            }
            catch(Exception e)
            {
                LOGGER.log(Level.WARNING,"Exception while deleting MFAPolicy",e);
                throw e;
            }
        }
        throw new IAMException(IAMErrorCode.Z233);
	}
	/*
	 * Returns the default routing policy of an organization.
	 */
	@Override
	public RoutingPolicy getDefaultRoutingPolicy(String zaid) throws IAMException
	{
		return Util.routingPolicyAPI.getRoutingPolicy(zaid, DefaultPolicy.DEFAULT.getPolicyId());
	}
	
	/*
	 * returns default SAML
	 */
	public SAMLAuthentication getSAMLAuthentication(String zaid) throws IAMException{
		SAMLAuthentication samlAuth = Util.routingPolicyAPI.getSAMLAuthentication(zaid, DefaultPolicy.DEFAULT.getPolicyId());
		// The stored enabled flag is overridden to false unless an enabled routing policy enforces
		// SAML, so callers see SAML as active only when sign-in actually requires it.
		if(samlAuth != null && samlAuth.isEnabled())
		{
			List<SignInPrimaryModes> primaryModes = null;
			RoutingPolicy rPolicy = getSAMLRoutingPolicy(zaid);
			if(rPolicy != null && rPolicy.isEnabled())
			{
				primaryModes = rPolicy.getEnforcedSigninPrimaryModes();
			}
			if(primaryModes == null || !primaryModes.contains(SignInPrimaryModes.SAML))
			{
				samlAuth.setEnabled(false);
			}
		}
		return samlAuth;
	}

	/*
	 * returns default JWT
	 */
	public JWTAuthentication getJWTAuthentication(String zaid) throws IAMException{
		JWTAuthentication jwtAuth = Util.routingPolicyAPI.getJWTAuthentication(zaid, DefaultPolicy.DEFAULT.getPolicyId());
		// Same as for SAML: JWT is reported enabled only when the enabled default routing policy
		// enforces JWT.
		if(jwtAuth != null && jwtAuth.isEnabled())
		{
			List<SignInPrimaryModes> primaryModes = null;
			RoutingPolicy rPolicy = Util.ORGAPI.getDefaultRoutingPolicy(zaid);
			if(rPolicy != null && rPolicy.isEnabled())
			{
				primaryModes = rPolicy.getEnforcedSigninPrimaryModes();
			}
			if(primaryModes == null || !primaryModes.contains(SignInPrimaryModes.JWT))
			{
				jwtAuth.setEnabled(false);
			}
		}
		return jwtAuth;
	}

	/*
	 * returns default MFA Policy
	 */
	public ConditionalPolicy getMFAPolicy(String zaid) throws IAMException{
		ConditionalPolicy policy = Util.conditionalPolicyAPI.getConditionalPolicy(zaid, DefaultPolicy.DEFAULT.getPolicyId());
		// A default policy whose access control is anything other than ALLOW_WITH_MFA is reported
		// as no MFA policy.
		return policy != null && AccessControl.ALLOW_WITH_MFA == policy.getAccessControl() ? policy : null;
	}

}

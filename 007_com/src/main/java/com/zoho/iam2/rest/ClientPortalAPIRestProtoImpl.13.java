package com.zoho.iam2.rest;

import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OIDCAuthentication;
import com.adventnet.iam.OIDCCustomAttribute;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.ClientPortalDeprecatedApi;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.actions.client.ClientOpenIDConsumer;
import com.zoho.accounts.internal.ClientPortalIntegrationManager;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.Criteria;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClientPortalAPIRestProtoImpl extends Cacheable implements ClientPortalDeprecatedApi {

	private static final Logger LOGGER = Logger.getLogger(ClientPortalAPIRestProtoImpl.class.getName());

	/**
	 * Sets an integration's enabled flag for the portal's account. Returns true whether or not the
	 * flag changed. Throws CP142 for an unknown integration name and CP144 when the account has no
	 * details for it.
	 */
	public boolean changePortlIntegrationStatus(int orgType, String zsoidOrZaaid, String portalId, String integrationName, boolean isEnable) throws Exception {

		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		ClientPortalUtil.currentUserMemberCheck(orgType, Util.getLong(zsoidOrZaaid), Util.getLong(portalId), true);

		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		String zaid = account.getZaid();
		
		AccountsConstants.ClientPortalIntegrations portalIntegration = AccountsConstants.ClientPortalIntegrations.getClientPortalIntegration(integrationName);
		if (!IAMUtil.isValid(portalIntegration)) {
			throw new IAMException(IAMException.IAMErrorCode.CP142);
		}
		AccountsProto.Account.AccountIntegrationDetails accountIntegrationDetails = (AccountsProto.Account.AccountIntegrationDetails) RestProtoUtil.GET(Accounts.getAccountIntegrationDetailsURI(zaid, portalIntegration.getIntegrationName()));
		if (IAMUtil.isValid(accountIntegrationDetails)) {
			// A PUT is sent only when the stored state differs, so repeating the same call writes
			// nothing.
			if (accountIntegrationDetails.getIsEnabled() != isEnable) {
				AccountsProto.Account.AccountIntegrationDetails.Builder accountIntegrationDetailsBuilder = AccountsProto.Account.AccountIntegrationDetails.newBuilder();
				accountIntegrationDetailsBuilder.setIsEnabled(isEnable);
				RestProtoUtil.PUT(Accounts.getAccountIntegrationDetailsURI(zaid, portalIntegration.getIntegrationName()), accountIntegrationDetailsBuilder.build());
			}
			return true;
		} else {
			throw new IAMException(IAMException.IAMErrorCode.CP144);
		}
	}

	/**
	 * Throws CP144 when the account has no record for the integration, rather than reporting it as
	 * disabled.
	 */
	public boolean isPortalIntegrationEnabled(int orgType, String portalId, String integrationName) throws IAMException {

		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		
		AccountsConstants.ClientPortalIntegrations portalIntegrationName = AccountsConstants.ClientPortalIntegrations.getClientPortalIntegration(integrationName);
		if (!IAMUtil.isValid(portalIntegrationName)) {
			throw new IAMException(IAMException.IAMErrorCode.CP142);
		}

		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		String zaid = account.getZaid();

		AccountsProto.Account.AccountIntegrationDetails accountIntegrationDetails = (AccountsProto.Account.AccountIntegrationDetails) RestProtoUtil.GET(Accounts.getAccountIntegrationDetailsURI(zaid, portalIntegrationName.getIntegrationName()));
		if (!IAMUtil.isValid(accountIntegrationDetails)) {
			throw new IAMException(IAMException.IAMErrorCode.CP144);
		}
		return accountIntegrationDetails.getIsEnabled();
	}

	public boolean deletePortalIntegration(int orgType, String zsoidOrZaaid, String portalId, String integrationName) throws Exception {
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId, false);
		ClientPortalUtil.currentUserMemberCheck(orgType, Util.getLong(zsoidOrZaaid), Util.getLong(portalId), true);

		AccountsConstants.ClientPortalIntegrations portalIntegration = AccountsConstants.ClientPortalIntegrations.getClientPortalIntegration(integrationName);
		if (!IAMUtil.isValid(portalIntegration))
			throw new IAMException(IAMException.IAMErrorCode.CP142);
		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		String zaid = account.getZaid();
		ClientPortalIntegrationManager.PortalIntegrationManager portalIntegrationManager = ClientPortalIntegrationManager.PortalIntegrationManager.getPortalIntegrationManager(portalIntegration);

		// An integration with no manager yields false instead of an exception.
		return IAMUtil.isValid(portalIntegrationManager) && portalIntegrationManager.deleteIntegration(zaid);
	}

	/**
	 * Creates an OIDC configuration for the portal's account and registers it in the default
	 * routing policy. Returns the new OIDC id.
	 */
	public String addOIDCAuthentication(int orgType, String zaaidOrZsoid, String portalId, OIDCAuthentication oidcAuth, List<OIDCCustomAttribute> oidcAttributes)throws IAMException {

		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		
		ClientPortalUtil.currentUserMemberCheck(orgType, Util.getLong(zaaidOrZsoid), Util.getLong(portalId), true);

		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		String zaid = account.getZaid();

		String policyId = ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId();
		RoutingPolicy policy = Util.routingPolicyAPI.getRoutingPolicy(zaid, policyId);
		boolean isOIDCAddedInRP = false;
		// With no default policy yet, one is built with OIDC as its only primary mode and given
		// the DEFAULT display name.
		if (policy == null) {
			policy = new RoutingPolicy();
			List<AccountsConstants.SignInPrimaryModes> primaryModes = new ArrayList<>();
			primaryModes.add(AccountsConstants.SignInPrimaryModes.OIDC);
			policy.setPrimaryModes(primaryModes, null, null, null);
			policy.setDisplayName(ConditionalPolicy.DefaultPolicy.DEFAULT.name());
			isOIDCAddedInRP = true;
		} else {
			List<AccountsConstants.SignInPrimaryModes> signinPrimaryModes = policy.getEnforcedSigninPrimaryModes();
			// A policy without enforced primary modes gets an empty list, so OIDC can still be
			// added.
			if(signinPrimaryModes == null) {
				signinPrimaryModes = new ArrayList<AccountsConstants.SignInPrimaryModes>();
			}
			if (!signinPrimaryModes.contains(AccountsConstants.SignInPrimaryModes.OIDC)) {
				signinPrimaryModes.add(AccountsConstants.SignInPrimaryModes.OIDC);
				policy.setPrimaryModes(signinPrimaryModes, null, null, null);
				isOIDCAddedInRP = true;
			}
		}
		// The routing policy is written only when OIDC was newly added, so an existing policy that
		// already lists OIDC is not rewritten.
		if (isOIDCAddedInRP) {
			AccountsProto.Account.RoutingPolicy.Builder routingPolicyBuilder = ProtoToZliteUtil.toRoutingPolicy(policy).toBuilder().setPolicyId(policyId);
			RestProtoUtil.POSTonPUT(Accounts.getRoutingPolicyURI(zaid,policyId),routingPolicyBuilder.build());
		}
		// The default policy must carry OIDC before the configuration is created. The new id is
		// then appended to the OIDC mode for that policy.
		String oidcId = Util.routingPolicyAPI.addOIDCAuthentication(zaid, oidcAuth, oidcAttributes);

		AccountsProto.Account.RoutingPolicy.RoutingPolicyMode rpMode = (AccountsProto.Account.RoutingPolicy.RoutingPolicyMode) RestProtoUtil.GET(Accounts.getRoutingPolicyModeURI(zaid, policyId).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ROUTINGPOLICYMODE.AUTH_TYPE, Integer.valueOf(AccountsConstants.SignInPrimaryModes.OIDC.getPrimaryMode()))).build());
		// No existing OIDC mode means the new id starts the list. Otherwise it is appended, so
		// "a1,b2" plus c3 gives "a1,b2,c3".
		String oldOIDCModes = rpMode != null ? rpMode.getAuthMode() : null;

		// The OIDC routing mode keeps all OIDC ids as a comma separated list
		AccountsProto.Account.RoutingPolicy.RoutingPolicyMode mode = AccountsProto.Account.RoutingPolicy.RoutingPolicyMode.newBuilder().setAuthType(AccountsConstants.SignInPrimaryModes.OIDC.getPrimaryMode()).setAuthMode(oldOIDCModes != null ? oldOIDCModes +"," + oidcId : oidcId).build();
		
		RestProtoUtil.POSTonPUT(Accounts.getRoutingPolicyModeURI(zaid, policyId, Integer.valueOf(mode.getAuthType())), mode);
		
		return oidcId;
	}

	@Override
	public OIDCAuthentication getOIDCAuthentication(int orgType, String portalId, String oidcId) throws IAMException {

		// The id is checked before the portal, so a blank id fails with CP145 whatever the portal.
		if(!IAMUtil.isValid(oidcId)) {
			throw new IAMException(IAMException.IAMErrorCode.CP145);
		}
		
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		
		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		return Util.routingPolicyAPI.getOIDCAuthentication(account.getZaid(), oidcId);
	}

	public boolean updateOIDCAuthentication(int orgType, String zaaidOrZsoid, String portalId, String oidcId, OIDCAuthentication oidcAuth, List<OIDCCustomAttribute> updateAttributes, List<OIDCCustomAttribute> deleteAttributes) throws IAMException {

		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		
		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		ClientPortalUtil.currentUserMemberCheck(orgType, Util.getLong(zaaidOrZsoid), Util.getLong(portalId), true);

		return Util.routingPolicyAPI.updateOIDCAuthentication(account.getZaid(), oidcId, oidcAuth, updateAttributes, deleteAttributes);
	}

	public List<OIDCCustomAttribute> getAllOIDCJITAttributes(int orgType, String portalId, String oidcId) throws IAMException {
		
		OIDCAuthentication oidc = Util.clientPortalAPI.getOIDCAuthentication(orgType, portalId, oidcId);
		if(oidc == null) {
			throw new IAMException(IAMException.IAMErrorCode.OA003);
		}

		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		return Util.routingPolicyAPI.getAllOIDCJITAttribute(account.getZaid(), oidcId);
	}

	public List<OIDCAuthentication> getAllOIDCAuthentications(int orgType, String portalId) throws IAMException {
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		
		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		return Util.routingPolicyAPI.getAllOIDCAuthentication(account.getZaid());
	}

	/**
	 * Deletes one OIDC configuration and takes its id out of the default policy's OIDC mode. A
	 * missing configuration is rejected with OA003 before any change is made.
	 */
	public boolean deleteOIDCAuthentication(int orgType, String zaaidOrZsoid, String portalId, String oidcId) throws IAMException {

		// The existence check goes through the public getter. That getter validates the portal and
		// rejects a blank id with CP145.
		OIDCAuthentication oidc = Util.clientPortalAPI.getOIDCAuthentication(orgType, portalId, oidcId);
		if (oidc == null)
			throw new IAMException(IAMException.IAMErrorCode.OA003);
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId,false);
		
		ClientPortalUtil.currentUserMemberCheck(orgType, Util.getLong(zaaidOrZsoid), Util.getLong(portalId), true);
		AccountsProto.Account accout = (AccountsProto.Account) validatedMap.get("account");
		String  zaid = accout.getZaid();
		String policyId = ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId();

		boolean isUpdated = false;
		AccountsProto.Account.RoutingPolicy.RoutingPolicyMode rpMode = (AccountsProto.Account.RoutingPolicy.RoutingPolicyMode) RestProtoUtil.GET(Accounts.getRoutingPolicyModeURI(zaid, policyId).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ROUTINGPOLICYMODE.AUTH_TYPE, Integer.valueOf(AccountsConstants.SignInPrimaryModes.OIDC.getPrimaryMode()))).build());

		// The split string is copied into a LinkedList because the list from Arrays.asList is
		// fixed-size and its remove would throw UnsupportedOperationException. For example,
		// "a1,b2,c3" becomes [a1, b2, c3].
		List<String> authModesList = new LinkedList<>(Arrays.asList(rpMode.getAuthMode().split(",")));

		// Removing the last OIDC configuration also drops OIDC from the default routing policy
		if (authModesList.size() == 1) {
			// A fresh policy object is sent holding only the OIDC removal and the default display
			// name. The stored policy is not read first.
			RoutingPolicy policy = new RoutingPolicy();
			List<AccountsConstants.SignInPrimaryModes> modes = new ArrayList<>();
			modes.add(AccountsConstants.SignInPrimaryModes.OIDC);
			policy.removePrimaryModes(modes);
			policy.setDisplayName(ConditionalPolicy.DefaultPolicy.DEFAULT.name());
			Util.routingPolicyAPI.updateRoutingPolicy(zaid, policyId, policy, null, null);
			RestProtoUtil.DELETE(Accounts.getOIDCAuthenticationURI(zaid,oidcId));
			isUpdated = true;
		} else {

			// This removes the first entry equal to oidcId. For example, [a1, b2, c3] minus b2 is
			// stored as "a1,c3". If the id is not in the list, the unchanged list is written back.
			authModesList.remove(oidcId);
			
			AccountsProto.Account.RoutingPolicy.RoutingPolicyMode mode = AccountsProto.Account.RoutingPolicy.RoutingPolicyMode.newBuilder().setAuthType(AccountsConstants.SignInPrimaryModes.OIDC.getPrimaryMode()).setAuthMode(String.join(",", authModesList)).build();
			RestProtoUtil.PUT(Accounts.getRoutingPolicyModeURI(zaid, policyId, Integer.valueOf(mode.getAuthType())), mode);

			RestProtoUtil.DELETE(Accounts.getOIDCAuthenticationURI(zaid,oidcId));
			isUpdated = true;
		}
		return isUpdated;
	}

	/**
	 * Drops OIDC from the default routing policy before deleting every OIDC configuration of the
	 * account. Always returns true.
	 */
	public boolean deleteAllOIDCAuthentication(int orgType, String zaaidOrZsoid, String portalId) throws IAMException {

		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId,false);
		ClientPortalUtil.currentUserMemberCheck(orgType, Util.getLong(zaaidOrZsoid), Util.getLong(portalId), true);
		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		String zaid = account.getZaid();
		String policyId = ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId();
		
		RoutingPolicy policy = new RoutingPolicy();
		List<AccountsConstants.SignInPrimaryModes> modes = new ArrayList<>();
		modes.add(AccountsConstants.SignInPrimaryModes.OIDC);
		policy.removePrimaryModes(modes);
		policy.setDisplayName(ConditionalPolicy.DefaultPolicy.DEFAULT.name());
		
		Util.routingPolicyAPI.updateRoutingPolicy(zaid, policyId, policy, null, null);
		RestProtoUtil.DELETE(Accounts.getOIDCAuthenticationURI(zaid));
		
		return true;
	}

	public VOMap<String> getPortalFederatedDetails(int orgType, String portalId, int type) throws IAMException {

		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		ClientPortalUtil.currentUserCheck();
		
		ClientOpenIDConsumer.ClientFederatedDetails cfd = ClientOpenIDConsumer.ClientFederatedDetails.valueOfInt(type);
		if (cfd == null) {
			throw new IAMException(IAMException.IAMErrorCode.CP146);
		}
		AccountsProto.Account account = (AccountsProto.Account)validatedMap.get("account");
		String zaid = account.getZaid();
		String prefix = cfd.getProviderPrefix();
		// The configuration key is built from the provider prefix. For example, prefix "x" reads
		// "client.x.clientid".
		AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "client." + prefix + ".clientid"));
		String client_id = conf != null ? conf.getConfigValue() : null;

		VOMap<String> federatedDetails = new VOMap<String>();

		// The map always holds client_id, with a null value when the account has no such
		// configuration.
		federatedDetails.put("client_id", client_id);
		return federatedDetails;
	}

	public String deleteUsersUsingZuidByScheduler(int orgType, String zaaidOrZsoid, String portalId, List<String> zuids) throws IAMException {
		// The scheduler API is off unless the configuration is exactly "true". This throws an
		// unchecked exception, not IAMException.
		if (!"true".equals(AccountsConfiguration.getConfiguration("cp.schedulers.enabled", "false")))
		{
			throw new UnsupportedOperationException("Scheduler API is not Supported yet.");
		}

		// The list size limit defaults to 500. A null list skips the check. A non-numeric
		// configured limit throws NumberFormatException.
		if (zuids != null && zuids.size() > Integer.parseInt(AccountsConfiguration.getConfiguration("portal.batch.bulkusersdelete.limit", "500"))) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, "Users list exceeded max size");
		}

		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		ClientPortalUtil.currentUserMemberCheck(orgType, Util.getLong(zaaidOrZsoid), Util.getLong(portalId), true);

		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		String zaid = account.getZaid();
		// The validated map must hold isZaaidModel, since unboxing a missing value throws
		// NullPointerException.
		boolean isZaaidModel = (boolean) validatedMap.get("isZaaidModel");
		String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
		if (!Util.isValid(appName)) {
			LOGGER.log(Level.WARNING, "App not found for the passed orgType {0}", new Object[]{orgType});
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		try
		{
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("appName", appName);
			dataMap.put("orgType", orgType);
			dataMap.put("isZaaidModel", isZaaidModel);
			dataMap.put("loginIdentifiers", zuids);
			// isZuid true marks loginIdentifiers as ZUIDs. deleteUsersByScheduler sends false for
			// email or mobile values.
			dataMap.put("isZuid", true);

			// In the zaaid model the portal id is passed to the job as its zaaid.
			if (isZaaidModel) {
				dataMap.put("zaaid", portalId);
			}

			String schedulerData = Util.serializeObject(dataMap);

			// A payload that serializes to nothing returns null and no job is started.
			if (!Util.isValid(schedulerData)) {
				return null;
			}

			ByteString operationData = ByteString.copyFromUtf8(schedulerData);
			String schedulerName = AccountsInternalConst.PortalOneTimeJob.DELETE_BULK_USERS.getPortalOneTimeJob();

			Class schedulerClass = AccountsInternalConst.PortalOneTimeJob.DELETE_BULK_USERS.getPortalOneTimeJobClass();

			return ClientPortalUtil.initOneTimeClientJob(schedulerName, schedulerClass, zaid, operationData);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while initing portal bulk users delete job", e);
			throw new IAMException(IAMException.IAMErrorCode.CP136);
		}
	}

	public String deleteUsersByScheduler(int orgType, String zaaidOrZsoid, String portalId, List<String> emailormobiles) throws IAMException {
		if (!"true".equals(AccountsConfiguration.getConfiguration("cp.schedulers.enabled", "false")))
		{
			throw new UnsupportedOperationException("Scheduler API is not Supported yet.");
		}

		// Same limit and null handling as deleteUsersUsingZuidByScheduler.
		if (emailormobiles != null && emailormobiles.size() > Integer.parseInt(AccountsConfiguration.getConfiguration("portal.batch.bulkusersdelete.limit", "500"))) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, "Users list exceeded max size");
		}
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		ClientPortalUtil.currentUserMemberCheck(orgType, Util.getLong(zaaidOrZsoid), Util.getLong(portalId), true);

		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		String zaid = account.getZaid();
		boolean isZaaidModel = (boolean) validatedMap.get("isZaaidModel");
		String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
		if (!Util.isValid(appName)) {
			LOGGER.log(Level.WARNING, "App not found for the passed orgType {0}", new Object[]{orgType});
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		try
		{
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("appName", appName);
			dataMap.put("orgType", orgType);
			dataMap.put("isZaaidModel", isZaaidModel);
			dataMap.put("loginIdentifiers", emailormobiles);
			dataMap.put("isZuid", false);

			if (isZaaidModel) {
				dataMap.put("zaaid", portalId);
			}

			String schedulerData = Util.serializeObject(dataMap);

			if (!Util.isValid(schedulerData)) {
				return null;
			}

			ByteString operationData = ByteString.copyFromUtf8(schedulerData);
			String schedulerName = AccountsInternalConst.PortalOneTimeJob.DELETE_BULK_USERS.getPortalOneTimeJob();

			Class schedulerClass = AccountsInternalConst.PortalOneTimeJob.DELETE_BULK_USERS.getPortalOneTimeJobClass();

			return ClientPortalUtil.initOneTimeClientJob(schedulerName, schedulerClass, zaid, operationData);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while initing portal bulk users delete job", e);
			throw new IAMException(IAMException.IAMErrorCode.CP136);
		}
	}
}

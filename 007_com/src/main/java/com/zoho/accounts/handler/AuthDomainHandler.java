package com.zoho.accounts.handler;

import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AuthDomainPolicy;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AccountConfiguration;
import com.zoho.accounts.AccountsProto.Account.AuthDomain;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.AuthorizedIp;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.UserDomain;
import com.zoho.accounts.internal.jwt.JSONWebSignature;
import com.zoho.accounts.internal.jwt.JSONWebSignature.JWSAlgorithm;
import com.zoho.accounts.internal.saml.SamlSignatureUtil;
import com.zoho.accounts.internal.tasks.RoutingConditionalPolicyMigration;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.AccountsDataObject.IAMAccount;
import com.zoho.data.AccountsDataObject.IAMAccountConfiguration;
import com.zoho.data.AccountsDataObject.IAMAuthDomain;
import com.zoho.data.AccountsDataObject.IAMAuthDomainPolicy;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Transferer;
import com.zoho.resource.Transferer.Method;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to handle the functions related to Authdomain Handler.
 */
public class AuthDomainHandler {

	private static final Logger LOGGER = Logger.getLogger(AuthDomainHandler.class.getName());

	/**
	 * This method is used to validate the MFA mode choice and their validity.
	 * It rejects invalid or duplicate choices, drops disabled ones and joins the
	 * rest comma separated to store in the DB.
	 *
	 * @param handlerInfo
	 *                    {@link HandlerInfo} holds internal details like operation
	 *                    type & passed parameters etc..
	 *
	 * @return mfamode {@link AuthDomainPolicy}
	 */
	public static String validateMFAModes(HandlerInfo handlerInfo) throws IAMException {
		String allowedModes = (String) handlerInfo.getColumnValue();
		// A value that fails IAMUtil.isValid is returned unchanged, with no checks, and stored as
		// given.
		if (IAMUtil.isValid(allowedModes)) {
			List<String> allowedModesList = new ArrayList<String>();
			for (String mode : allowedModes.split(",")) {
				// Each comma separated entry must map to a known MFAPreference; one unknown entry
				// rejects the whole list with MFA101.
				MFAPreference pref = MFAPreference.valueOfInt(IAMUtil.getInt(mode));
				if (pref == null) {
					throw new IAMException(IAMErrorCode.MFA101);
				}
				// Duplicates are checked by exact string against the entries kept so far. A
				// repeated disabled mode is never kept, so it does not trigger Z102.
				if (allowedModesList.contains(mode)) {
					throw new IAMException(IAMErrorCode.Z102);
				}
				// Disabled preferences are dropped without an error. For example, "1,2,3" where
				// mode 2 is disabled is stored as "1,3".
				if (pref.isEnabled()) {
					allowedModesList.add(mode);
				}
			}
			// If every given mode is disabled, the request fails with MFA102 instead of storing an
			// empty list.
			if (allowedModesList.isEmpty()) {
				throw new IAMException(IAMErrorCode.MFA102);
			}
			allowedModes = String.join(",", allowedModesList);
		}
		return allowedModes;

	}

	/**
	 * This handler is used to handle Secret/Certificate for JWTConfiguration
	 * 
	 * @param handlerInfo
	 *                    {@link HandlerInfo} holds internal details like operation
	 *                    type & passed parameters etc..
	 *
	 * @return Row {@link Row}
	 */

	public static Row handleJWTAlgBasedKey(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		// ALGORITHM decides how KEY is treated. HS256 keys are shared secrets that are stored
		// encrypted; any other algorithm expects a certificate, which is stored as given. An
		// update that leaves either out keeps the stored one.
		Object algValue = row.get(Accounts.RESOURCE.JWTCONFIGURATION.ALGORITHM.name());
		int alg = IAMUtil.getInt(algValue != null ? algValue : row.getOriginalValue(Accounts.RESOURCE.JWTCONFIGURATION.ALGORITHM.name()));
		String key = (String) row.get(Accounts.RESOURCE.JWTCONFIGURATION.KEY.name());
		key = key != null ? key : (String) row.getOriginalValue(Accounts.RESOURCE.JWTCONFIGURATION.KEY.name());
		if (!IAMUtil.isValid(key)) {
			throw new IAMException(IAMErrorCode.Z106);
		}

		if (alg == JWSAlgorithm.HS256.getValue()) {

			// An unchanged key is the value already stored, which was encrypted when it was
			// written. Returning early keeps it from being encrypted a second time.
			if (key.equals(row.getOriginalValue(Accounts.RESOURCE.JWTCONFIGURATION.KEY.name()))) {
				return row;
			}
			// Readers of this column must decrypt with the same JWT secret EAR label.
			key = CryptoUtil.EAREncrypt(AccountsInternalConst.AccountsEARLabel.JWT_AUTH_KEY_SECRET_LABEL.getLabel(),
					key, false);
			row.set(Accounts.RESOURCE.JWTCONFIGURATION.KEY.name(), key);

		} else {
			try {
				// The certificate is parsed only to check that it is valid. Any parse failure is
				// logged and reported as Z105.
				SamlSignatureUtil.getCertificate(key);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while updating certificate :", e);
				throw new IAMException(IAMErrorCode.Z105);
			}
		}
		return row;
	}

	/**
	 * This handler is used to do the routing policy migration on
	 * authdomain create, update & delete.
	 * 
	 * @param handlerInfo
	 *                    {@link HandlerInfo} holds internal details like operation
	 *                    type & passed parameters etc..
	 *
	 */
	public static void handleAuthDomainMigration(HandlerInfo handlerInfo) throws Exception {

		if ("true".equals(AccountsConfiguration.ENABLE_AUTHDOMAIN_ROUTINGPOLICY_MIG.getValue())) {
			if ("true".equals(handlerInfo.getURI().getAttribute("IS_VOAPI"))) {

				// VO API requests are not migrated
				return;

			}
			URI uri = handlerInfo.getURI();
			// Create and update migrate for any resource type. A delete migrates only when the
			// authdomain itself is the target, so deleting a child resource does not migrate the
			// whole authdomain.
			boolean isDelete = handlerInfo.getOperationType() == Method.DELETE;
			// On delete, migrate only when the request targets the authdomain itself
			if (isDelete && !Accounts.RESOURCE.AUTHDOMAIN.table().equals(uri.getResourceType())) {

				return;
			}
			RoutingConditionalPolicyMigration.handleAuthDomainMigration(handlerInfo.getOperationType(),
					(AccountsDataObject) handlerInfo.getDataObject());

		}
	}

	/**
	 * This handler is used to handle the userdomain update
	 * migration into routing policy.
	 * 
	 * @param handlerInfo
	 *                    {@link HandlerInfo} holds internal details like operation
	 *                    type & passed parameters etc..
	 *
	 */
	public static void handleUserDomainMigration(HandlerInfo handlerInfo) throws Exception {
		// Unlike the other migration handlers, any failure here is logged and swallowed, so a
		// migration error never fails the userdomain request.
		try {
			if (HandlerUtil.isDCMigration(handlerInfo.getURI())) {
				return;
			}
			if ("true".equals(AccountsConfiguration.ENABLE_AUTHDOMAIN_ROUTINGPOLICY_MIG.getValue())) {
				if ("true".equals(handlerInfo.getURI().getAttribute("IS_VOAPI"))) {
					// VO API requests are not migrated
					return;

				}
				URI uri = handlerInfo.getURI();

				// Migration should be done only when adding/updating/deleting userdomain
				if (!Accounts.RESOURCE.USERDOMAIN.table().equals(uri.getResourceType())) {
					return;
				}
				// A delete passes the removed message; other operations pass the data object and
				// the row.
				if (handlerInfo.getOperationType() == Method.DELETE) {
					RoutingConditionalPolicyMigration
							.handleUserDomainDeleteMigration((UserDomain) handlerInfo.getMessage());
				} else {
					RoutingConditionalPolicyMigration.handleUserDomainUpdateMigration(handlerInfo.getOperationType(),
							(AccountsDataObject) handlerInfo.getDataObject(), handlerInfo.getRow());
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while userdomain update migration :", e);
		}
	}

	/**
	 * This handler is used to handle the mfapolicy create ,update
	 * migration into routing policy.
	 * 
	 * @param handlerInfo
	 *                    {@link HandlerInfo} holds internal details like operation
	 *                    type & passed parameters etc..
	 *
	 */
	public static void handleMFAPolicyMigration(HandlerInfo handlerInfo) throws Exception {
		// Unlike the authdomain and userdomain handlers, this one has no VO API check, and its
		// exceptions fail the request.
		if (HandlerUtil.isDCMigration(handlerInfo.getURI())) {
			return;
		}
		if ("true".equals(AccountsConfiguration.ENABLE_AUTHDOMAIN_ROUTINGPOLICY_MIG.getValue())) {
			URI uri = handlerInfo.getURI();
			boolean isDelete = handlerInfo.getOperationType() == Method.DELETE;
			// On delete, migrate only when the request targets the mfapolicy itself
			if (isDelete && !Accounts.RESOURCE.MFAPOLICY.table().equalsIgnoreCase(uri.getResourceType())) {

				return;
			}
			RoutingConditionalPolicyMigration.handleMFAMigration(handlerInfo.getOperationType(),
					(AccountsDataObject) handlerInfo.getDataObject());

		}
	}

	/**
	 * This handler is used to handle the authorizedip add update
	 * migration into routing policy.
	 * 
	 * @param handlerInfo
	 *                    {@link HandlerInfo} holds internal details like operation
	 *                    type & passed parameters etc..
	 *
	 */

	public static void handleIPMigration(HandlerInfo handlerInfo) throws Exception {
		if (HandlerUtil.isDCMigration(handlerInfo.getURI())) {
			return;
		}
		if ("true".equals(AccountsConfiguration.ENABLE_AUTHDOMAIN_ROUTINGPOLICY_MIG.getValue())) {
			URI uri = handlerInfo.getURI();
			boolean isDelete = handlerInfo.getOperationType() == Method.DELETE;
			// On delete, migrate only when the request targets the authorized ip itself
			if (isDelete
					&& !Accounts.RESOURCE.AUTHORIZEDIP.table().equalsIgnoreCase(uri.getResourceType())) {

				return;
			}
			// Because of the check above, a DELETE reaching this point always targets the
			// authorized IP itself.
			if (handlerInfo.getOperationType() == Method.DELETE) {
				RoutingConditionalPolicyMigration.handleIPDeleteMigration((AuthorizedIp) handlerInfo.getMessage());
			} else {
				RoutingConditionalPolicyMigration.handleIPUpdateMigration(handlerInfo.getOperationType(),
						(AccountsDataObject) handlerInfo.getDataObject(), handlerInfo.getRow());
			}

		}
	}

	/**
	 * This handler is used to handle the authdomain policy add update
	 * migration into routing policy.
	 * 
	 * @param handlerInfo
	 *                    {@link HandlerInfo} holds internal details like operation
	 *                    type & passed parameters etc..
	 *
	 */

	public static void handleAuthDomainPolicyMigration(HandlerInfo handlerInfo) throws Exception {
		if (HandlerUtil.isDCMigration(handlerInfo.getURI())) {
			return;
		}
		if ("true".equals(AccountsConfiguration.ENABLE_AUTHDOMAIN_ROUTINGPOLICY_MIG.getValue())) {
			URI uri = handlerInfo.getURI();
			boolean isDelete = handlerInfo.getOperationType() == Method.DELETE;
			// On delete, migrate only when the request targets the authdomain policy itself
			if (isDelete && !Accounts.RESOURCE.AUTHDOMAINPOLICY.table().equalsIgnoreCase(uri.getResourceType())) {

				return;
			}
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			IAMAuthDomainPolicy policy = ado.getIAMAuthDomainPolicy();
			// Policy keys outside getAllowedPolicy are ignored for every operation type, including
			// delete.
			if (!getAllowedPolicy().contains(policy.getPolicyKey())) {
				// Only the policies listed in getAllowedPolicy are migrated
				return;
			}
			if (handlerInfo.getOperationType() == Method.DELETE) {
				RoutingConditionalPolicyMigration.handleDeletePolicyMigration(handlerInfo.getOperationType(),
						(AccountsDataObject) handlerInfo.getDataObject());
			} else {
				RoutingConditionalPolicyMigration.handleUpdatePolicyMigrataion(handlerInfo.getOperationType(),
						(AccountsDataObject) handlerInfo.getDataObject());
			}

		}
	}

	/**
	 * A new list is built on every call. Only contains is used on it, so the order of entries does
	 * not matter.
	 */
	private static List<String> getAllowedPolicy() {
		List<String> policies = new ArrayList<>();
		policies.add(AuthDomainPolicy.ENABLE_MAIL_CLIENT_IP_RESTRICTION.getPolicyName());
		policies.add(AuthDomainPolicy.IP_RESTRICTION_FOR_MAIL_CLIENT_ALONE.getPolicyName());
		policies.add(AuthDomainPolicy.SESSION_VALIDITY_IN_DAYS.getPolicyName());
		policies.add(AuthDomainPolicy.SESSION_VALIDITY_IN_HOURS.getPolicyName());
		policies.add(AuthDomainPolicy.TICKET_IDLE_TIME_IN_MIN.getPolicyName());
		policies.add(AuthDomainPolicy.TRUSTED_DEVICE_ACCESS.getPolicyName());
		return policies;
	}

	/**
	 * This handler is used to handle the account configuration
	 * update on authdomain order.
	 * 
	 * @param handlerInfo
	 *                    {@link HandlerInfo} holds internal details like operation
	 *                    type & passed parameters etc..
	 *
	 */
	public static void handleAuthDomainOrderMigration(HandlerInfo handlerInfo) throws Exception {
		if ("true".equals(AccountsConfiguration.ENABLE_AUTHDOMAIN_ROUTINGPOLICY_MIG.getValue())) {
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			IAMAccountConfiguration config = ado.getIAMAccountConfiguration();
			// Only the account configuration named authdomains.order, compared case-insensitively,
			// triggers order migration. Other configuration changes pass through.
			if (config.getConfigName().equalsIgnoreCase("authdomains.order")) {

				RoutingConditionalPolicyMigration.handleAuthdominOrderMigration(handlerInfo.getOperationType(),
						(AccountsDataObject) handlerInfo.getDataObject());
			}
		}
	}

	/**
	 * This handler is used to handle the authdomain naming convention
	 * for default authdomain.
	 * 
	 * @param handlerInfo
	 *                    {@link HandlerInfo} holds internal details like operation
	 *                    type & passed parameters etc..
	 *
	 */
	public static String handleDisplayName(HandlerInfo handlerInfo) throws IAMException {
		String displayName = (String) handlerInfo.getColumnValue();
		IAMAuthDomain domain = null;
		// Only an empty display name on the DEFAULT domain is filled in. An explicit name is
		// always kept, and other domains keep their empty value.
		if (!IAMUtil.isValid(displayName)
				&& (domain = new IAMAuthDomain(handlerInfo.getRow())) != null 
				&& ConditionalPolicy.DefaultPolicy.DEFAULT.name().equalsIgnoreCase(domain.getDomainName())) {
			displayName = "Default Policy";
		}
		return displayName;

	}

	/**
	 * Keeps the authdomains.order account configuration, a comma separated list of domain names,
	 * for VO API requests. DEFAULT is kept last. Errors are logged and never fail the request.
	 * Example: with "a,b,DEFAULT", adding c gives "a,b,c,DEFAULT" with no NEXT_ID, and
	 * "a,c,b,DEFAULT" with NEXT_ID b.
	 */
	public static void handleAuthDomainOrder(HandlerInfo handlerInfo) {
		try {
			if (HandlerUtil.isDCMigration(handlerInfo.getURI())) {
				return;
			}
			if (!"true".equals(handlerInfo.getURI().getAttribute("IS_VOAPI"))) {

				// The order is maintained only for VO API requests
				return;
			}
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			IAMAuthDomain domain = ado.getIAMAuthDomain();
			IAMAccount account = ado.getIAMAccount();
			String domainName = domain.getDomainName();

			List<String> domainNames = Util.authDomainVOAPI.getAuthDomainNamesInOrder(account.getZaid());
			// When no order is stored yet, the order starts with this domain alone.
			if (domainNames == null || domainNames.isEmpty()) {
				RestProtoUtil.POSTonPUT(
						Accounts.getAccountConfigurationURI(account.getZaid(),
								"authdomains.order"),
						AccountConfiguration.newBuilder().setConfigValue(domainName).build());
				return;
			}
			String nextId = (String) handlerInfo.getURI().getAttribute("NEXT_ID");

			// A PUT without NEXT_ID leaves the order as it is, while a POST without NEXT_ID
			// appends the domain.
			if (Method.PUT == handlerInfo.getOperationType() && !IAMUtil.isValid(nextId)) {
				// A PUT without a next id keeps the current order
				return;
			}
			// Removing the name first turns a reorder into a move, so the name never appears
			// twice.
			domainNames.remove(domainName);
			if (ConditionalPolicy.DefaultPolicy.DEFAULT.name().equalsIgnoreCase(domainName)) {
				domainNames.add(domainName);
			} else {
				int index = -1;
				// A NEXT_ID of "-1", or one not in the list, means there is no anchor and the
				// domain goes at the end.
				if (IAMUtil.isValid(nextId) && !nextId.equals("-1") && domainNames.contains(nextId)) {
					index = domainNames.indexOf(nextId);
				}
				if (index != -1) {
					domainNames.add(index, domainName);
				} else {
					int lastIndex = domainNames.size() - 1;
					// The domain is inserted before a trailing DEFAULT so that DEFAULT stays last.
					if (ConditionalPolicy.DefaultPolicy.DEFAULT.name().equalsIgnoreCase(domainNames.get(lastIndex))) {
						domainNames.add(lastIndex, domainName);
					} else {
						domainNames.add(domainName);
					}
				}
			}
			RestProtoUtil.POSTonPUT(
					Accounts.getAccountConfigurationURI(account.getZaid(),
							"authdomains.order"),
					AccountConfiguration.newBuilder().setConfigValue(String.join(",", domainNames)).build());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while ordering the policy Id:", e);
		}
	}

	/**
	 * Removes a deleted authdomain from the stored order. This runs only for VO API requests that
	 * target the authdomain resource, and errors are only logged.
	 */
	public static void handleRemoveAuthDomainOrder(HandlerInfo handlerInfo) {
		try {
			if (!"true".equals(handlerInfo.getURI().getAttribute("IS_VOAPI"))) {

				// The order is maintained only for VO API requests
				return;
			}
			if (!Accounts.RESOURCE.AUTHDOMAIN.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType())) {
				return;
			}
			AuthDomain authdomain = (AuthDomain) handlerInfo.getMessage();
			List<String> domainNames = Util.authDomainVOAPI
					.getAuthDomainNamesInOrder(authdomain.getParent().getZaid());
			if (domainNames == null) {
				return;
			}
			boolean removed = domainNames.remove(authdomain.getDomainName());
			// A name that is not in the order leaves the configuration untouched.
			if (!removed) {
				return;
			}
			if (domainNames.size() > 0) {
				RestProtoUtil.POSTonPUT(
						Accounts.getAccountConfigurationURI(authdomain.getParent().getZaid(),
								"authdomains.order"),
						AccountConfiguration.newBuilder().setConfigValue(String.join(",", domainNames)).build());
			} else {
				// When the last name is removed, the configuration is deleted rather than stored
				// empty.
				RestProtoUtil.DELETE(
						Accounts.getAccountConfigurationURI(authdomain.getParent().getZaid(),
								"authdomains.order"));
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while remove authdomain order:", e);
		}

	}
}

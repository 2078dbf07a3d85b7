/*
 * Offers one sign-in factor for each OIDC configuration on the routing policy and, when a factor
 * is chosen, produces the provider request URL. getAuthFactors resolves the policy's OIDC ids
 * under its zaid and wraps each resolved entry with the request only, leaving the user and
 * IAMResponse null. generate builds a CustomOIDCHandler from the configuration's zaid, the current
 * client-portal id and the configuration identifier, then derives request details and a URL for
 * either the SIGNIN action or the FEDERATED_REAUTH_ENHANCEMENT action. Before the URL is returned,
 * those details are handed to a FederatedActions handler.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OIDCAuthentication;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.actions.fs.FederatedActions;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.oidc.CustomOIDCHandler;
import com.zoho.accounts.internal.oidc.OIDCHandler;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.accounts.internal.util.ClientPortalUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class OIDCAuthFactor extends AuthFactor {

	private static final Logger LOGGER = Logger.getLogger(OIDCAuthFactor.class.getName());

	/**
	 * Set only by the four-argument constructor; generate and toJson both read it.
	 */
	private OIDCAuthentication oidcAuth = null;
	private IAMResponse iamResponse = null;

	public OIDCAuthFactor() {

	}

	public OIDCAuthFactor(OIDCAuthentication oidcAuth, HttpServletRequest request, IAMResponse iamResponse) {
		// No user is attached, since this factor is offered from the policy before any user is
		// bound.
		super(null, null, request);
		this.oidcAuth = oidcAuth;
		this.iamResponse = iamResponse;
	}

	@Override
	public AuthFactor[] getAuthFactors(AuthModesManager modesManager) throws IAMException {

		RoutingPolicy policy = modesManager.getPolicy();
		HttpServletRequest request = modesManager.getRequest();

		// Returns null when there is no policy, no OIDC ids, or no id resolves; ids that resolve
		// to null are skipped.
		if (policy != null && policy.getOIDCAuthIds() != null) {
			List<OIDCAuthentication> oidcList = new ArrayList<OIDCAuthentication>(policy.getOIDCAuthIds().length);

			for (String oidcId : policy.getOIDCAuthIds()) {
				OIDCAuthentication oidc = Util.routingPolicyAPI.getOIDCAuthentication(policy.getZaid(), oidcId);
				if (oidc != null) {
					oidcList.add(oidc);
				}
			}

			if (!oidcList.isEmpty()) {
				int i = 0;
				OIDCAuthFactor[] oidcObj = new OIDCAuthFactor[oidcList.size()];

				for (OIDCAuthentication oidcAuth : oidcList) {
					// Factors built here carry a null IAMResponse, and generate later passes that
					// null to FederatedActions.getInstance.
					oidcObj[i++] = new OIDCAuthFactor(oidcAuth, request, null);
				}
				return oidcObj;
			}
		}

		return null;
	}

	/**
	 * The flag chooses the action: false gives SIGNIN and true gives FEDERATED_REAUTH_ENHANCEMENT,
	 * and the same action is used both to build the URL and to pick the handler.
	 */
	private JSONObject generate(boolean isReauth) throws IAMException {
		OIDCHandler oidcHandler = new CustomOIDCHandler(oidcAuth.getZaid(), ClientPortalUtil.getCurrentZAAID(), oidcAuth.getIdentifier());
		JSONObject oidcDetails = oidcHandler.generateOIDCRequestDetails(this.getRequest());
		FederatedActions.FederatedActionsImpls oidcAction = isReauth ? FederatedActions.FederatedActionsImpls.FEDERATED_REAUTH_ENHANCEMENT : FederatedActions.FederatedActionsImpls.SIGNIN;
		String oidcRequestURL = oidcHandler.generateOIDCRequestURL(this.getRequest(), oidcAction, oidcDetails);
		// An invalid URL returns null without creating a handler or storing any details.
		if (IAMUtil.isValid(oidcRequestURL)) {
			try {
				FederatedActions oidcActionHandler = FederatedActions.getInstance(oidcAction, this.getRequest(), iamResponse, oidcHandler.getIdentityProvider().name());
				// The request details are stored through the handler before the URL is released;
				// if that step throws, the error is logged and null is returned instead of the
				// URL.
				oidcActionHandler.setTokenDetails(oidcDetails);
				return new JSONObject().put("redirect_uri", oidcRequestURL.toString());
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while Setting TempToken for OIDC Request", e);
			}
		}
		return null;
	}

	@Override
	public JSONObject generateForPrimaryAuthentication() throws IAMException {
		// Primary sign-in uses the SIGNIN action.
		return generate(false);
	}
	
	@Override
	public JSONObject generateForReAuthentication() throws IAMException {
		// Re-authentication uses the FEDERATED_REAUTH_ENHANCEMENT action.
		return generate(true);
	}

	public JSONObject toJson() {
		try {
			JSONObject json = new JSONObject();
			json.put("oidc_id", this.oidcAuth.getIdentifier());
			// Falls back to the label "OIDC" when the display name is not valid; any exception is
			// logged and yields null.
			json.put("display_name", IAMUtil.isValid(this.oidcAuth.getDisplayName()) ? this.oidcAuth.getDisplayName() : "OIDC");
			return json;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while json conversion for OIDC", e);
		}
		return null;
	}

	/**
	 * Reports OIDC as the primary sign-in mode for factors of this type.
	 */
	public AccountsConstants.SignInPrimaryModes getPrimarySigninMode() {
		return AccountsConstants.SignInPrimaryModes.OIDC;
	}
}

/*
 * Starts SAML primary sign-in and re-authentication and describes the SAML provider as JSON. Both
 * start paths pick a SAMLBinding implementation from the configured login binding, create it for
 * this request, user and login id, and return the login request it generates.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.saml.SAMLBinding;
import com.zoho.iam.rest.representation.ResourceObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class SamlAuthFactor extends AuthFactor {
	private static final Logger LOGGER = Logger.getLogger(SamlAuthFactor.class.getName());
	private AccountsProto.Account.AuthDomain.Saml saml = null;
	private String loginId = null;
	/**
	 * Used when there is no resource object; it passes null through to the full constructor.
	 */
	public SamlAuthFactor(AccountsProto.Account.AuthDomain.Saml saml, User user, String loginId, HttpServletRequest request) {
		this(null, saml, user, loginId, request);
	}
	public SamlAuthFactor(ResourceObject resourceObject, AccountsProto.Account.AuthDomain.Saml saml, User user, String loginId, HttpServletRequest request) {
		super(resourceObject, user, request);
		this.saml = saml;
		this.loginId = loginId;
		
	}
	/**
	 * Shared by both generate methods, with isReauth passed through to the binding. A null binding
	 * yields a null result, and any exception becomes Z101 without the original cause.
	 */
	private JSONObject generate(boolean isReauth) throws IAMException {
		try {
			SAMLBinding.SAMLBindingImpl bindingImpl = SAMLBinding.SAMLBindingImpl.getSAMLBindingImpl(saml.getLoginBinding());
			SAMLBinding binding = bindingImpl.getInstance(getRequest(), saml, getUser(), loginId);
			if (binding == null) { return null; }
			return binding.generateLoginRequest(isReauth);
		} catch (Exception e) {
			throw new IAMException(IAMException.IAMErrorCode.Z101);
		}
	}
	@Override
	public JSONObject generateForReauthPrimaryAuthentication() throws IAMException {
		return generate(true);
	}

	@Override
	public JSONObject generateForPrimaryAuthentication() throws IAMException {
		return generate(false);
	}
	@Override
	public JSONObject toJson() {
		try {
			JSONObject json = new JSONObject();
			// The domain is taken from the SAML login URL, the display name falls back to "SAML",
			// and auth_domain is the parent auth domain's name.
			json.put("domain", IAMUtil.getDomain(saml.getSamlLoginUrl().toString()));
			json.put("display_name", saml.hasDisplayName() ? saml.getDisplayName() : "SAML");
			json.put("auth_domain", saml.getParent().getDomainName());
			return json;
		}
		catch (Exception e) {
			// Any failure is logged as a warning and null is returned instead of partial JSON.
			LOGGER.log(Level.WARNING, "Exception while json conversion for saml ", e);
			return null;
		}
	}
	@Override
	public AccountsConstants.SignInPrimaryModes getPrimarySigninMode() {
		return AccountsConstants.SignInPrimaryModes.SAML;
	}
}

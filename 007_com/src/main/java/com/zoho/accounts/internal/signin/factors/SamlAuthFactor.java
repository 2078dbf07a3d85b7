/*
 * Represents one SAML identity provider as a sign-in factor. getAuthFactors expands the routing
 * policy's SAML ids into one factor per configuration it finds, skipping ids that resolve to
 * nothing. Each factor then builds its login request through the binding named by its configured
 * login binding, with a flag that marks re-authentication, and describes itself to clients through
 * toJson. An instance made with the no-argument constructor has no provider, and getAuthFactors
 * takes everything it needs from the manager rather than from this instance.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.SAMLAuthentication;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.saml.SAMLBinding;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.ProtoToZliteUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class SamlAuthFactor extends AuthFactor {
    private static final Logger LOGGER = Logger.getLogger(SamlAuthFactor.class.getName());

    /**
     * The provider configuration and the login id the user entered are both handed to the binding
     * when the login request is generated.
     */
    private AccountsProto.Account.AuthDomain.Saml saml = null;
    private String loginId = null;

    public SamlAuthFactor(AccountsProto.Account.AuthDomain.Saml saml, User user, String loginId, HttpServletRequest request) {
        this(null, saml, user, loginId, request);
    }

    public SamlAuthFactor(ResourceObject resourceObject, AccountsProto.Account.AuthDomain.Saml saml, User user, String loginId, HttpServletRequest request) {
        super(resourceObject, user, request);
        this.saml = saml;
        this.loginId = loginId;
    }

    public SamlAuthFactor() {

    }

    /**
     * A null binding yields null rather than an error; any exception, including one from an unset
     * saml, is reported as Z101.
     */
    private JSONObject generate(boolean isReauth) throws IAMException {
        try {
            SAMLBinding.SAMLBindingImpl bindingImpl = SAMLBinding.SAMLBindingImpl.getSAMLBindingImpl(saml.getLoginBinding());
            SAMLBinding binding = bindingImpl.getInstance(getRequest(), saml, getUser(), loginId);
            if (binding == null) {
                return null;
            }
            return binding.generateLoginRequest(isReauth);
        } catch (Exception e) {
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
    }

    @Override
    public AuthFactor[] getAuthFactors(AuthModesManager modesManager) throws IAMException {
        // Policy, user, login id and request all come from the manager, not from this instance's
        // fields.
        RoutingPolicy policy = modesManager.getPolicy();
        User user = modesManager.getUser();
        String loginId = modesManager.getLoginId();
        HttpServletRequest request = modesManager.getRequest();
        if (policy != null && policy.getSAMLAuthIds() != null) {
            // The list is sized to the id count but can end up shorter because unknown ids are
            // skipped; if none resolve, null is returned, just as when there is no policy.
            List<AccountsProto.Account.AuthDomain.Saml> samlList = new ArrayList<>(policy.getSAMLAuthIds().length);
            for (String samlId : policy.getSAMLAuthIds()) {
                SAMLAuthentication saml = Util.routingPolicyAPI._getSAMLAuthentication(policy.getZaid(), samlId);
                if (saml == null) {
                    continue;
                }
                samlList.add(ProtoToZliteUtil.toSaml(policy.getZaid(), saml));
            }
            if (!samlList.isEmpty()) {
                SamlAuthFactor[] samlObj = new SamlAuthFactor[samlList.size()];
                int i = 0;
                for (AccountsProto.Account.AuthDomain.Saml saml : samlList) {
                    // Every factor shares the same user, login id and request and differs only in
                    // its SAML configuration.
                    samlObj[i++] = new SamlAuthFactor(saml, user, loginId, request);
                }
                return samlObj;
            }
        }
        return null;
    }

    @Override
    public JSONObject generateForReAuthentication() throws IAMException {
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
            // The domain is taken from the login URL and display_name falls back to "SAML" when
            // unset; any failure is logged and the method returns null.
            json.put("domain", IAMUtil.getDomain(saml.getSamlLoginUrl().toString()));
            json.put("display_name", saml.hasDisplayName() ? saml.getDisplayName() : "SAML");
            json.put("auth_domain", saml.getParent().getDomainName());
            return json;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while json conversion for saml ", e);
        }
        return null;
    }

    @Override
    public AccountsConstants.SignInPrimaryModes getPrimarySigninMode() {
        return AccountsConstants.SignInPrimaryModes.SAML;
    }
}

package com.zoho.accounts.internal.signin.primary;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.signin.factors.SamlAuthFactor;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.OrgAPIRestProtoImpl;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * {@code SAMLAuthResource} handles SAML authentication for primary sign-in flows.
 * <p>
 * This REST resource initiates SAML login for the auth domain given as the resource identifier.
 * </p>
 *
 * <p>
 * It resolves routing policies, fetches SAML configurations
 * and constructs appropriate {@link SamlAuthFactor} instances based on user type and
 * configuration. Redirection responses are returned if SAML login should be triggered.
 * </p>
 *
 * @see SamlAuthFactor
 * @see ICRESTResourceHandler
 */
public class SAMLAuthResource extends ICRESTResourceHandler {

    private static final Logger LOGGER = Logger.getLogger(SAMLAuthResource.class.getName());

    /**
     * Handles the POST request to initiate a SAML login.
     * <p>
     * Based on {@code auth_domain}
     * </p>
     *
     * @param restURI        The REST URI whose resource identifier is the {@code auth_domain}
     * @param resourceObject The request body containing {@code login_id}
     * @return A {@link WriteResourceObject} with the SAML redirection data or {@code null} if no config is found.
     * @throws ICRESTException If an error occurs during processing.
     */
    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
        User user = (User) ThreadLocalObjects.getThreadLocal("user");
        // String.valueOf never yields null, so the lookups and the equals check below always get a
        // string.
        String authdomain = String.valueOf(restURI.getResourceIdentifer());
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        try {
            // Only the exact string "true" selects the routing-policy lookup. Any other value,
            // including an unset one, uses the scan over all of the user's SAML configs.
            if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())){
                Saml samlAuth = null;
                // Org policy is read only for org users. Everyone else goes to the else branch and
                // is looked up under their own ZAID.
                OrgPolicy orgPolicy= user.isOrgUser() ? Util.ORGAPI.getOrgPolicy(AccountsUtil.getLong(user.getZoid())) : null;
                // When the partner config is inherited, the lookup runs under the parent ZAID and
                // the user's own config is never consulted.
                if(orgPolicy != null && orgPolicy.isPartnerSamlConfigInherited()){
                    long parentZaid = Util.getParentZAID(AccountsUtil.getLong(user.getZoid()));
                    // A parent of -1, or a missing or disabled partner routing policy, leaves
                    // samlAuth null, so the method returns null.
                    if(parentZaid != -1) {
                        String partnerZAID = String.valueOf(parentZaid);
                        RoutingPolicy policy = OrgAPIRestProtoImpl.getSAMLRoutingPolicy(partnerZAID);
                        if (policy != null && policy.isEnabled()) {
                            samlAuth = ProtoToZliteUtil.toSaml(partnerZAID,Util.routingPolicyAPI._getSAMLAuthentication(partnerZAID,authdomain));
                        }
                    }
                }else{
                    samlAuth = ProtoToZliteUtil.toSaml(user.getZaid(), Util.routingPolicyAPI._getSAMLAuthentication(user.getZaid(),authdomain));
                }
                // A config that exists but has SAML switched off is handled the same as having no
                // config.
                if(samlAuth != null && samlAuth.getIsSamlEnabled()) {
                    SamlAuthFactor  tempSamlAuthFactor = new SamlAuthFactor(resourceObject, samlAuth, user, (String) resourceObject.get("login_id"), request); //NO I18N
                    JSONObject jobj = tempSamlAuthFactor.generateForPrimaryAuthentication();
                    if(null != jobj) {
                        restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.SAML_REDIRECTION.getCode()).setMessage(StatusCode.SAML_REDIRECTION.getMessage()); //NO I18N
                        return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(jobj));
                    }
                }
            }else {
                List<Saml> samlAuthList = Util.getAllSAMLAuth(user);
                if (samlAuthList != null && samlAuthList.size() != 0) {
                    for (Saml saml : samlAuthList) {
                        // The domain match is exact and case-sensitive. Only the first matching
                        // config is tried, and the break ends the scan even when it gives no
                        // redirect.
                        if (saml.getParent().getDomainName().equals(authdomain)) {
                            SamlAuthFactor samlAuth = new SamlAuthFactor(resourceObject, saml, user, (String) resourceObject.get("login_id"), request); //NO I18N
                            JSONObject jobj = samlAuth.generateForPrimaryAuthentication();
                            if(null != jobj) {
                                restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.SAML_REDIRECTION.getCode()).setMessage(StatusCode.SAML_REDIRECTION.getMessage()); //NO I18N
                                return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(jobj));
                            }
                            break;
                        }
                    }
                }
            }
        }
        catch(IAMException e) {
            // Only IAMException is turned into the general processing error; other exceptions
            // leave the method unchanged.
            LOGGER.log(Level.WARNING, "Exception while generating SAML auth request", e); //No i18n
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL")); //No i18n
        }
        // Reached when no enabled config matches the auth domain or the factor returns no redirect
        // data.
        return null;
    }
}

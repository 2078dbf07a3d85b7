/*
 * Serves two downloads to organization administrators: the SAML service-provider metadata XML and
 * the SP certificate as a PEM file. Both resolve a SAML configuration from the "ad" request
 * parameter in the same way. A configuration flag picks the lookup: the routing-policy API keyed
 * by a policy id, or the organization API keyed by the auth-domain name. The metadata path also
 * moves any configuration still marked with the old ACS URL type to the new type. It does this
 * after the metadata is generated, so that response is built from the configuration as it was
 * read.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.saml.SAMLEngine;
import com.adventnet.iam.security.IAMSecurityException;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.actions.ZohoActionSupport;
import com.zoho.accounts.internal.saml.SAMLConstants;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SamlSpMetadata extends ZohoActionSupport {

    private static final Logger LOGGER = Logger.getLogger(SamlSpMetadata.class.getName());

    public void getSamlSPmetadata() throws Exception {
        User user = IAMUtil.getCurrentUser();

        // The admin check runs before any parameter is read or any lookup is made, so a non-admin
        // gets only the exception.
        if (!user.isOrgAdmin()) {
            throw new IAMSecurityException("UNAUTHORISED");
        }
        String authDomain = request.getParameter("ad");
        AccountsProto.Account.AuthDomain.Saml saml = null;
        String zaid = user.getZaid();
        if ("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) {
            // With routing policies on, a blank "ad" or the legacy name "saml" (any case) resolves
            // to the default policy id. Both therefore reach the default policy's configuration.
            authDomain = IAMUtil.isValid(authDomain) && !"saml".equalsIgnoreCase(authDomain) ? authDomain : ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId();
            saml = ProtoToZliteUtil.toSaml(zaid, Util.routingPolicyAPI._getSAMLAuthentication(zaid, authDomain));
        } else {
            // Without routing policies, the auth-domain name itself is the lookup key, and a blank
            // value falls back to "saml".
            authDomain = IAMUtil.isValid(authDomain) ? authDomain : "saml";
            saml = Util.ORGAPI.getSaml(zaid, authDomain);
        }

        String metadata = SAMLEngine.getSamlSpMetadataAuthdomain(zaid, Util.getIAMURL(), saml);

        // Configurations still using the old ACS URL are switched to the new one
        if (saml != null && SAMLConstants.SAMLConfigType.WITH_OLD_ACS_URL.getValue() == saml.getIsNewSamlConfig()) {
            try {
                // The update URI turns the default policy back into the name "saml", reversing the
                // mapping made at lookup. Any other domain keeps the resolved name.
                authDomain = ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId()
                        .equals(saml.getParent().getDomainName()) ? "saml" : authDomain;
                RestProtoUtil.PUT(Accounts.getSamlURI(zaid, authDomain),
                        AccountsProto.Account.AuthDomain.Saml.newBuilder().setIsNewSamlConfig(SAMLConstants.SAMLConfigType.WITH_NEW_ACS_URL.getValue()).build());
            } catch (Exception e) {
                // A failed update is only logged. The metadata generated above is still sent, and
                // the marker stays old, so the update is tried again on the next download.
                LOGGER.log(Level.WARNING, "Trying to update the SAMLAuthentication when AuthDomain SAML not exist", e);
            }
        }
        String userAgent = request.getHeader("USER-AGENT");

        String fileName = AccountsConfiguration.getConfiguration("partneraccount.defaultname", "zoho") + "metadata.xml";
        // The filename* form is used only when the user agent contains both checked tokens; all
        // others get the quoted filename form. In both, "+" signs from the encoding become spaces.
        if (userAgent != null && userAgent.indexOf("Gecko") != -1 && userAgent.indexOf("Firefox") != -1) {
            response.setHeader("Content-Disposition", "attachment;filename*=\"" + Util.encode(fileName).replace("+", " ") + "\"");
        } else {
            response.setHeader("Content-Disposition", "attachment;filename=\"" + Util.encode(fileName).replace("+", " ") + "\"");
        }
        // Asks the browser to save the file rather than open it in place.
        response.setHeader("X-Download-Options", "noopen");
        response.setContentType("application/xml");
        // getBytes() with no argument encodes with the platform default charset.
        response.getOutputStream().write(metadata.getBytes());

    }

    public void getSamlSPCertificate() throws Exception {
        User user = IAMUtil.getCurrentUser();

        if (!user.isOrgAdmin()) {
            throw new IAMSecurityException("UNAUTHORISED");
        }
        String authDomain = request.getParameter("ad");
        AccountsProto.Account.AuthDomain.Saml saml = null;
        if ("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) {
            authDomain = IAMUtil.isValid(authDomain) && !"saml".equalsIgnoreCase(authDomain) ? authDomain : ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId();
            saml = ProtoToZliteUtil.toSaml(user.getZaid(), Util.routingPolicyAPI._getSAMLAuthentication(user.getZaid(), authDomain));
        } else {
            authDomain = IAMUtil.isValid(authDomain) ? authDomain : "saml";
            saml = Util.ORGAPI.getSaml(user.getZaid(), authDomain);
        }

        // A missing or disabled configuration ends the request with no headers and no body, so no
        // file is downloaded.
        if (saml == null || !saml.getIsSamlEnabled()) {
            return;
        }

        String cert = saml.getSpCertificate();

        // The certificate always downloads under this fixed name, whatever the auth domain.
        String fileName = "logoutcertificate.pem";
        response.setHeader("Content-Disposition", "attachment;filename=\"" + Util.encode(fileName).replace("+", " ") + "\"");
        response.setHeader("X-Download-Options", "noopen");
        response.setContentType("application/x-pem-file");

        response.getOutputStream().write(cert.getBytes());

    }


}

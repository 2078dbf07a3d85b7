/*
 * Backs the REST endpoints for an organization's SAML single sign-on settings. `create` checks
 * that the caller is an org admin and validates input against any stored SAML record. It then
 * normalizes the IdP certificate, updates the JIT auto-provisioning policy and saves everything
 * through one `ORGAPI` call. `update` only flips the SAML on/off status, `deleteAll` removes the
 * configuration, and `fetchAll` reads an uploaded IdP metadata XML to prefill the login URL,
 * logout URL and certificate. `create`, `update` and `deleteAll` each clear the current user cache
 * in a finally block, so every exit path, including thrown errors, drops cached user state.
 */
package com.zoho.accounts.webclient.handlers.org;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.saml.SAMLEngine;
import com.adventnet.iam.security.UploadedFileItem;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each handler reports its outcome in two ways: success codes and localized messages go onto the
 * REST representation of the request URI, and failures are thrown as ICRESTException with an IAM
 * status code plus a localized_message entry.
 */
public class OrgSAMLResource extends ICRESTResourceHandler {
    private static final Logger LOGGER = Logger.getLogger(OrgSAMLResource.class.getName());

    /**
     * Creates or reconfigures the org's SAML setup. Whether a stored SAML record exists decides
     * which fields are mandatory: a first-time setup needs a login URL and a certificate, while a
     * reconfiguration may omit them.
     */
    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
        User user = IAMUtil.getCurrentUser();
        if (!user.isOrgAdmin()) {
            throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(IAMStatusCode.StatusCode.ACCESS_DENIED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ACCESS_DENIED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.SAML.ERROR.UNAUTHORIZED.ACCESS"));
        }
        try {
            AccountsProto.Account.AuthDomain.Saml saml;
            // A null result means SAML has never been configured for this account, which the
            // checks below treat as first-time setup.
            saml = Util.ORGAPI.getSaml(user.getZaid(), "saml");
            String samlLoginURL = (String)resourceObject.get("login_url");
            // The login URL is checked only on first-time setup. On reconfiguration an absent
            // login_url passes through as null to updateOrgSAMLAuth below.
            if (saml == null && !com.adventnet.iam.internal.Util.isValid(samlLoginURL)) {
                throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).setErrorColumn("login_url").addCustomData("localized_message", I18NUtil.getMessage("IAM.SAML.ERROR.INCORRECT.LOGIN.URL"));
            }
            String samlLogoutURL = (String)resourceObject.get("logout_url");
            boolean isSamlLogoutEnabled = resourceObject.getBoolean("enable_saml_logout");
            // A logout URL is demanded only when logout is being enabled and no valid logout URL
            // is already stored. Example: a stored record with a logout URL, enable_saml_logout
            // true and no logout_url in the request passes this check.
            if ((saml == null || !com.adventnet.iam.internal.Util.isValid(saml.getSamlLogoutUrl())) && isSamlLogoutEnabled && !com.adventnet.iam.internal.Util.isValid(samlLogoutURL)) {
                throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).setErrorColumn("logout_url").addCustomData("localized_message", I18NUtil.getMessage("IAM.SAML.ERROR.INCORRECT.LOGOUT.URL"));
            }
            String servicename = (String)resourceObject.get("service");
            int loginBinding = resourceObject.getInt("login_binding");
            int logoutBinding = resourceObject.getInt("logout_binding");
            int nameIdentifier = resourceObject.getInt("name_identifier");
            boolean generateSpCert = resourceObject.getBoolean("generate_sp_cert");
            // Takes the signature flag from the request when present, otherwise keeps the stored
            // value, and falls back to false on first-time setup.
            boolean isSignatureEnabled = resourceObject.has("enable_signature") ? resourceObject.getBoolean("enable_signature") : (null != saml ? saml.getIsSignatureEnabled() : false);
            // The enabled and domainless flags are not read from the request here. They default to
            // true on first-time setup and otherwise keep their stored values.
            boolean isSamlEnabled = (null != saml) ? saml.getIsSamlEnabled() : true;
            boolean isDomainless = (null != saml) ? saml.getIsDomainless() : true;
            // Carries over a valid stored issuer; in all other cases null is sent.
            String issuer = saml != null && com.adventnet.iam.internal.Util.isValid(saml.getIssuer()) ? saml.getIssuer() : null;
            JSONObject signinParams = getJSONObject(resourceObject, "signin_params");
            JSONObject signoutParams = getJSONObject(resourceObject, "signout_params");
            JSONObject jitAttr = getJSONObject(resourceObject, "jit_attr");
            String publicKey = (String)resourceObject.get("publickey");
            String publicKeySub = "";
            if (com.adventnet.iam.internal.Util.isValid(publicKey)) {
                // The cut is purely positional: it drops the first 27 characters, the length of
                // the BEGIN marker, and the last 25, the length of the END marker. A pasted key is
                // therefore expected to start and end exactly with these markers.
                publicKeySub = publicKey.substring("-----BEGIN CERTIFICATE-----".length(), publicKey.length() - "-----END CERTIFICATE-----".length());
                // Each single whitespace character in the body becomes a newline, one for one. A
                // single-line key with space separators, like the one fetchAll builds, comes out
                // with line breaks, and a "\r\n" pair turns into two newlines.
                publicKeySub = publicKeySub.replaceAll("\\s", "\n");
                publicKey = (new StringBuffer("-----BEGIN CERTIFICATE-----")).append(publicKeySub).append("-----END CERTIFICATE-----").toString();
            } else if (resourceObject.has("publickey_upload")) {
                Object file = resourceObject.get("publickey_upload");
        		try (FileInputStream fis = new FileInputStream(((UploadedFileItem) file).getUploadedFile())) {
                	StringBuilder sb = new StringBuilder();
        			int ch;
        			// Reads one byte at a time and maps each byte to one char, which keeps ASCII
        			// PEM text intact.
        			while ((ch = fis.read()) != -1) {
        				sb.append((char) ch);
        			}
                	publicKey = sb.toString();
        		} catch (IOException e) {
        			LOGGER.log(Level.WARNING, "@@@@Invalid saml certificate", e);
        			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_SAML_CERTIFICATE.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_SAML_CERTIFICATE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.SAML.ERROR.INVALID.CERTIFICATE"));
        		}
               
            }
            // A certificate is mandatory only on first-time setup; on reconfiguration an empty key
            // is still passed on to updateOrgSAMLAuth.
            if (saml == null && !com.adventnet.iam.internal.Util.isValid(publicKey)) {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_SAML_CERTIFICATE.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_SAML_CERTIFICATE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.SAML.ERROR.INVALID.CERTIFICATE"));
            }
            boolean enableJitStatus = true;
            // The JIT auto-provisioning policy is written on first-time setup or whenever the
            // request carries enable_saml_jit. When it is skipped, enableJitStatus stays true so
            // it does not block success.
            if (saml == null || resourceObject.has("enable_saml_jit")) {
                boolean enablesamljit = resourceObject.getBoolean("enable_saml_jit");
                enableJitStatus = Util.ORGAPI.updateOrgPolicy(user.getZOID(), OrgPolicy.Policy.AUTO_PROVISION_SAML_USERS.getName(), String.valueOf(enablesamljit));
            }
            // A single call persists every SAML field gathered above for the org, including the
            // optional JSON parameter objects, which may be null.
            boolean updateSamlStatus = Util.ORGAPI.updateOrgSAMLAuth(user.getZOID(), "saml", samlLoginURL, loginBinding, samlLogoutURL, logoutBinding, nameIdentifier, publicKey, isSignatureEnabled, generateSpCert, isSamlLogoutEnabled, isSamlEnabled, isDomainless, servicename, issuer, jitAttr, signinParams, signoutParams);
            // If either write returns false, control leaves the try without returning and reaches
            // the general error thrown at the end of the method.
            if (enableJitStatus && updateSamlStatus) {
                restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.SAML_CONFIGURATION_SUCESS.getCode()).setMessage(IAMStatusCode.StatusCode.SAML_CONFIGURATION_SUCESS.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.SAML.SUCCESS.CONFIGURATION"));
                return new WriteResourceObject(restURI);
            }
        } catch (ICRESTException icrestException) {
            // Rethrown as is so validation errors raised above are not caught and rewrapped by the
            // generic handler below.
            throw icrestException;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "@@@@Error while Saml Configuration", ex);
            // Known IAM codes map to specific statuses: O101 to no such org, Z105 to invalid
            // certificate and ACL01 to access denied. Any other IAM code passes its own code and
            // description through. Non-IAM exceptions, such as malformed JSON from getJSONObject,
            // fall through to the general error after finally.
            if (ex instanceof IAMException) {
                IAMException iamException = (IAMException)ex;
                switch (iamException.getErrorCodeObj()) {
                    case O101:
                        throw  new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.SAML_NO_SUCH_ORG.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.SAML_NO_SUCH_ORG.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.ERROR.NOT.EXIST.DESC"));
                    case Z105:
                        throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_SAML_CERTIFICATE.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_SAML_CERTIFICATE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.SAML.ERROR.INVALID.CERTIFICATE"));
                    case ACL01:
                        throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ACCESS_DENIED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ACCESS_DENIED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.SAML.ERROR.UNAUTHORIZED.ACCESS"));
                } 
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(iamException.getErrorCode()).setCustomErrorMessage(iamException.getErrorDescription()).addCustomData("localized_message", I18NUtil.getMessage("IAM.SAML.ERROR.PROCESS.FAILED"));
            } 
        } finally {
            TicketManager.clearCurrentUserCache();
        } 
        // Reached when a write reported false or a non-IAM exception was logged above.
        throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.SAML.ERROR.PROCESS.FAILED"));
    }

    /**
     * Changes only the SAML enabled status. The login URL, logout URL, change-password URL, public
     * key and algorithm are re-read from the stored Org and written back unchanged alongside the
     * new flag.
     */
    @Override
    public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject) throws ICRESTException {
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        try {
            // saml_status is passed with true as the fallback value, so a request without the
            // field asks for SAML to be enabled.
            boolean isSamlEnabled = com.zoho.accounts.internal.util.Util.getBoolean(resourceObject.get("saml_status"), true);
            User user = IAMUtil.getCurrentUser();
            Org org = Util.ORGAPI.getOrg(user.getZOID());
            // This overload of updateOrgSAMLAuth differs from the one create uses. Unlike create,
            // this method has no explicit org admin check; ACL01 errors raised by the call are
            // mapped to access denied below.
            if (!Util.ORGAPI.updateOrgSAMLAuth(user.getZOID(), org.getSamlLoginURL(), org.getSamlLogoutURL(), org.getChangePasswordURL(), org.getPublicKey(), org.getAlgorithm(), org.getIsSamlLogoutEnabled(), isSamlEnabled)) {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
            }
            // The reply code and message follow the requested state, not a re-read of the stored
            // state.
            if (isSamlEnabled) {
                uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.SAML_ENABLED.getCode()).setMessage(IAMStatusCode.StatusCode.SAML_ENABLED.getMessage()).addCustomProperty("localized_message", Util.getI18NMsg(request, "IAM.SAML.SUCCESS.ENABLED"));
            } else {
                uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.SAML_DISABLED.getCode()).setMessage(IAMStatusCode.StatusCode.SAML_DISABLED.getMessage()).addCustomProperty("localized_message", Util.getI18NMsg(request, "IAM.SAML.SUCCESS.DISABLED"));
            }
            return new WriteResourceObject(uri);
        } catch (ICRESTException e1) {
            throw e1;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "@@@@Error while changing saml status ", ex);
            if(ex instanceof IAMException) {
                // ACL01 becomes access denied; any other IAM error keeps its own code and
                // description with a general localized message.
                if(((IAMException)ex).getErrorCodeObj() == IAMException.IAMErrorCode.ACL01) {
                    throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ACCESS_DENIED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ACCESS_DENIED.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.SAML.ERROR.UNAUTHORIZED.ACCESS"));
                }
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((IAMException)ex).getErrorCode()).setCustomErrorMessage(((IAMException)ex).getErrorDescription()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));    
            }
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
        } finally {
            TicketManager.clearCurrentUserCache();
        }
    }

    /**
     * Removes the SAML configuration of the current user's org. A false result from the delete is
     * turned into a general error, so true is returned only after a confirmed delete and the
     * success message.
     */
    public boolean deleteAll(ICRESTUri uri) throws ICRESTException {
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        try {
            if (!Util.ORGAPI.deleteOrgSAMLAuth(IAMUtil.getCurrentUser().getZOID())) {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
            }
            uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.SAML_CONFIGUREATION_DELETED.getCode()).setMessage(IAMStatusCode.StatusCode.SAML_CONFIGUREATION_DELETED.getMessage()).addCustomProperty("localized_message", Util.getI18NMsg(request, "IAM.SAML.SUCCESS.DELETE"));
            return true;
        } catch (ICRESTException e1) {
            throw e1;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "@@@@Error while deleting saml", ex);
            if(ex instanceof IAMException) {
                // Error mapping follows the same pattern as update: ACL01 becomes access denied,
                // other IAM errors pass through, and anything else becomes a general error.
                if(((IAMException)ex).getErrorCodeObj() == IAMException.IAMErrorCode.ACL01) {
                    throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ACCESS_DENIED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ACCESS_DENIED.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.SAML.ERROR.UNAUTHORIZED.ACCESS"));
                }
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((IAMException)ex).getErrorCode()).setCustomErrorMessage(((IAMException)ex).getErrorDescription()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));    
            }
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
        } finally {
            TicketManager.clearCurrentUserCache();
        }
    }

    /**
     * Parses an uploaded IdP metadata file into a single resource holding whichever of public_key,
     * login_url and logout_url could be found. Each key is simply absent when nothing matched. A
     * missing upload or an unparseable document ends in the invalid-metadata error at the bottom.
     */
    public List<ResourceObject> fetchAll(ICRESTUri uri) throws ICRESTException {
        InputStream stream = Util.getUploadedFile(IAMUtil.getCurrentRequest());
        if (stream != null) {
            Document document = SAMLEngine.getAsDocument(stream);
            if (document != null) {
                JSONObject samlDetails = new JSONObject();
                // Only the first X509Certificate in the XML signature namespace is used. It is
                // wrapped in PEM markers with single spaces, a shape that create's
                // whitespace-to-newline step reformats if the value is posted back.
                NodeList certNodeList = document.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "X509Certificate");
                if (certNodeList != null && certNodeList.getLength() > 0) {
                    StringBuilder builder = (new StringBuilder("-----BEGIN CERTIFICATE-----")).append(" ").append(certNodeList.item(0).getTextContent()).append(" ").append("-----END CERTIFICATE-----");
                    samlDetails.put("public_key", builder.toString());
                }
                // Unlike the namespace-aware certificate lookup above, this matches the tag name
                // exactly as written in the document.
                NodeList logoutNodeList = document.getElementsByTagName("SingleLogoutService");
                if (logoutNodeList != null && logoutNodeList.getLength() > 0) {
                    // Each matching entry overwrites the previous one, so the last HTTP-Redirect
                    // SingleLogoutService with both attributes wins.
                    for (int index = 0; index < logoutNodeList.getLength(); index++) {
                        NamedNodeMap logoutNodeMap = logoutNodeList.item(index).getAttributes();
                        Node bindingNode = logoutNodeMap.getNamedItem("Binding");
                        Node locationNode = logoutNodeMap.getNamedItem("Location");
                        // Only HTTP-Redirect logout endpoints are taken; entries with other
                        // bindings or missing Binding or Location attributes are skipped.
                        if (bindingNode != null && locationNode != null && bindingNode.getNodeValue().equals("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect")) {
                            samlDetails.put("logout_url", locationNode.getNodeValue());
                        }
                    }
                }
                NodeList loginNodeList = document.getElementsByTagName("SingleSignOnService");
                if (loginNodeList != null && loginNodeList.getLength() > 0) {
                    for (int index = 0; index < loginNodeList.getLength(); index++) {
                        NamedNodeMap logoutNodeMap = loginNodeList.item(index).getAttributes();
                        Node bindingNode = logoutNodeMap.getNamedItem("Binding");
                        Node locationNode = logoutNodeMap.getNamedItem("Location");
                        // Only HTTP-POST sign-on endpoints qualify, and as with logout the last
                        // matching entry wins.
                        if (bindingNode != null && locationNode != null && bindingNode.getNodeValue().equals("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST")) {
                            samlDetails.put("login_url", locationNode.getNodeValue());
                        }
                    }
                }
                // The list always holds exactly one resource, even when none of the three keys was
                // found.
                ArrayList<ResourceObject> arrayList = new ArrayList<>();
                arrayList.add(new DefaultResourceObject(samlDetails));
                return arrayList;
            }
        }
        throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_SAML_METADATA.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_SAML_METADATA.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.SAML.ERROR.INVALID.METADATA"));
    }

    /**
     * Returns null for an absent or invalid string, which create passes on as "no parameters".
     * Otherwise the string is parsed as JSON, and a malformed value throws out of create's try and
     * ends in its general error.
     */
    private static JSONObject getJSONObject(ResourceObject resourceObject, String paramName) {
        String jsonStr = (String)resourceObject.get(paramName);
        return com.adventnet.iam.internal.Util.isValid(jsonStr) ? new JSONObject(jsonStr) : null;
    }
}

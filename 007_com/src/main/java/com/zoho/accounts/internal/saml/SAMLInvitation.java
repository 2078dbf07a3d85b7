/*
 * Completes an organisation invitation after a SAML login by checking that the identity-provider
 * login id matches the invited address, then rendering the invitation signup screen. The
 * invitation digest drives the flow: it loads the invitation processor, which validates the
 * invitation, client IP and app service, and it keys the stored SAML token details whose validity
 * is checked. Every failure is caught and rendered as an error on the org invitation page instead
 * of propagating.
 */
package com.zoho.accounts.internal.saml;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.Org;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.saml.SAMLEngine;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.accounts.webclient.handlers.invitation.processor.InvitationProcessor;
import com.zoho.accounts.webclient.servlet.Confirmation;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class SAMLInvitation extends SAMLHandler {

    private static final Logger LOGGER = Logger.getLogger(SAMLInvitation.class.getName());

    public SAMLInvitation(HttpServletRequest request, HttpServletResponse response,
                          String loginId, String digest,
                          JSONObject samlRespAttrs, AccountsProto.Account.AuthDomain.Saml saml) {
        super(request, response, loginId, digest, samlRespAttrs, saml);
    }

    @Override
    public void handleSAMLResponse() {
        // With an invalid digest the method returns without writing anything to the response.
        if (IAMUtil.isValid(getDigest())) {
            try {
                String zaid = getSaml().getParent().getZaid();
                Org org = Util.ORGAPI.getOrg(IAMUtil.getLong(zaid));

                AccountsProto.Account.Digest digestObj = InvitationProcessor
                        .getDigest(com.zoho.accounts.internal.util.Util.getDigest(getDigest(), null));
                InvitationProcessor invInstance = InvitationProcessor.getInstance(digestObj, false);

                // An already validated digest is handled before the invitation is fetched and
                // validated below.
                if (digestObj.getIsValidated()) {
                    invInstance.handleValidatedDigest();
                }

                Invitation invitation = invInstance.getInvitation();
                // Each validation call throws on failure, so reaching the token check means the
                // invitation, IP and app service all passed.
                invInstance.validateInvitation(invitation, 1);
                invInstance.validateIP();
                invInstance.validateAppService();
                JSONObject samlJson = CSPersistenceAPIImpl.getDigestTokenDetails(getDigest(), "samlDetails");
                // optLong returns 0 when token_validity is absent, so a missing value makes any
                // current time exceed it and the token is treated as expired.
                if (System.currentTimeMillis() > samlJson.optLong("token_validity")) {
                    throw new ICRESTException(ICRESTErrorCode.TOKEN_EXPIRED)
                            .setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_TEMP_INVITATION_TOKEN_EXPIRED.getCode())
                            .setCustomErrorMessage(
                                    IAMStatusCode.StatusCode.ORG_USER_INVITATION_TEMP_INVITATION_TOKEN_EXPIRED.getMessage())
                            .addCustomData("localized_message", I18NUtil.getMessage("IAM.OPENID.SESSION.EXPIRED"));
                }
                if (getLoginId() != null && getLoginId().equalsIgnoreCase(invitation.getEmailId())) {
                    // The result is read as first name at index 0 and last name at index 1 when
                    // filling the template tags.
                    String userDetails[] = SAMLEngine.getUserNames(zaid, getSaml().getParent().getDomainName(), getLoginId(),
                            getSamlRespAttrs(), getSaml().getJitAttributes(), invitation, digestObj, samlJson);
                    Map<String, Object> tagMap = new HashMap<>();
                    tagMap.put(MailUtil.MailConstants.DIGEST.toString().toLowerCase(), getDigest());
                    tagMap.put("idp_confirmation", "true");
                    tagMap.put(MailUtil.MailConstants.FIRST_NAME.toString().toLowerCase(), userDetails[0]);
                    tagMap.put(MailUtil.MailConstants.LAST_NAME.toString().toLowerCase(), userDetails[1]);
                    // A login id in mobile format goes under mobile_number; anything else is
                    // passed as the email tag.
                    if (IAMUtil.isValidIAMMobileFormat(getLoginId())) {
                        tagMap.put("mobile_number", getLoginId());
                    } else {
                        tagMap.put(MailUtil.MailConstants.EMAIL_ID.toString().toLowerCase(), getLoginId());
                    }
                    tagMap.put("curr_country",
                            com.zoho.accounts.internal.util.Util.getUserInvitationCountryCode(getHttpRequest(), zaid, null));
                    tagMap.put("tos_link", Util.getTermsOfServiceURL(getHttpRequest(), digestObj.getAppName()));
                    JSONObject digestJson = new JSONObject(digestObj.getArgsData());
                    // optBoolean gives false when the digest arguments lack is_network.
                    tagMap.put("is_network", digestJson.optBoolean("is_network"));

                    String serviceLogoName = digestJson.optString(AccountsConstants.DigestParams.SERVICE_LOGO_NAME.dbValue());
                    if(IAMUtil.isValid(serviceLogoName))
                        tagMap.put("service_logo_name", serviceLogoName);


                    List<JSONObject> countryList = Confirmation.getCountryList();
                    // The country list is added only when non-empty, while the state list is
                    // always added.
                    if (countryList.size() > 0) {
                        tagMap.put("country_code_details", countryList);
                    }
                    tagMap.put("States", Confirmation.getStateList());
                    tagMap.put("newsletter_subscription_mode", Confirmation.getNewsletterSubscriptionMode());
                    // The inviter is looked up only when the invitation names one; when there is
                    // none, no inviter details reach the template.
                    String inviterZuid = IAMUtil.isValid(invitation.getInvitedBy()) ? invitation.getInvitedBy() : null;
                    User invitedBy = inviterZuid != null ? Util.USERAPI.getUserFromZUID(inviterZuid) : null;
                    if (invitedBy != null) {
                        Confirmation.setInviterDetails(invitedBy, tagMap);
                    }
                    // These flags mark the screen as a signup through the SAML identity provider
                    // with no password field.
                    tagMap.put("signupRequired", "true");
                    tagMap.put("isPasswordRequired", false);
                    tagMap.put("idp_account", "true");
                    tagMap.put("idp_provider", AccountsConstants.IdentityProvider.SAML);
                    tagMap.put("Org_details", Confirmation.getOrgDetail(org, invitation, digestJson));
                    // The screen is written straight to the response writer.
                    TemplateLoader.loadScreenContent(getHttpRequest(),
                            AccountsInternalConst.ScreenFileTemplate.ORG_INVITATION,
                            tagMap, getHttpResponse().getWriter());
                } else {
                    throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
                            .setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_MISMATCHING_EMAIL_ID.getCode())
                            .setCustomErrorMessage(
                                    IAMStatusCode.StatusCode.ORG_USER_INVITATION_MISMATCHING_EMAIL_ID.getMessage())
                            .addCustomData("localized_message",
                                    I18NUtil.getMessage("IAM.ORGINVITATION.IDP.FAILED.DIFFERENT_EMAIL", digestObj.getEmailId()));
                }
            } catch (ICRESTException e) {
                // A REST error keeps its own custom code and localized message, so the page can
                // show the specific reason, such as an expired token or mismatched email.
                JSONObject status = new JSONObject();
                status.put("status", "error");
                status.put("error_code", e.getCustomErrorCode());
                status.put("localized_message", e.getCustomData().get("localized_message"));
                LOGGER.log(Level.SEVERE, "Error while processing SAML invitation", e);
                Confirmation.showOrgInvitationPage(getHttpRequest(), getHttpResponse(), status);
            } catch (Exception e) {
                // Any other failure, including org lookup or template errors, is shown with the
                // general process error code and message key.
                JSONObject status = new JSONObject();
                status.put("status", "error");
                status.put("error_code", IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode());
                status.put("localized_message", "IAM.ERROR.GENERAL");
                LOGGER.log(Level.SEVERE, "Error while processing SAML invitation", e);
                Confirmation.showOrgInvitationPage(getHttpRequest(), getHttpResponse(), status);
            }

        }
    }
}

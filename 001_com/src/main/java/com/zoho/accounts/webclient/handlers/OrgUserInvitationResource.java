/*
 * Accepts and rejects invitations to join an org, an app account inside an org, or a service org,
 * each identified by a digest token. update either runs updateOld, when a configuration flag is
 * set, or validates the digest and sends it to processServiceOrgInvite or processAppAccountInvite
 * based on the digest's zid type; delete marks the invitation rejected. To accept, the code
 * resolves the invited email to an existing user, who must be the signed-in user and may be moved
 * into the target org, or registers a new user through processNewUser. It then adds memberships,
 * marks the invitation accepted and the digest validated, and may call an accept callback URL. It
 * returns a redirect URL that has passed a trusted-domain check, while failures become localized
 * REST errors handed to an audit-aware handler.
 */
package com.zoho.accounts.webclient.handlers;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.PasswordValidator;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants.AuditSignupType;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AddressType;
import com.zoho.accounts.AccountsConstants.DigestParams;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.PasswordPolicy;
import com.zoho.accounts.AccountsProto.Account.Digest;
import com.zoho.accounts.AccountsProto.Account.Invitation.InvitationDetails;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto.App.Role;
import com.zoho.accounts.SystemResourceProto.DCLocation;
import com.zoho.accounts.handler.GeoDCHandler;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.SignupParams;
import com.zoho.accounts.internal.saml.SamlProviderUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.SignupMode;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.RESTRepresentation;
import com.zoho.resource.RepresentationProto;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.RESTConstants;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * REST handler whose resource identifier is the invitation digest: update accepts the invitation
 * and delete rejects it. The class keeps no per-request fields. Request data moves through method
 * parameters, the current servlet request's attributes (such as "idp") and thread-local objects
 * (such as "audit_token_digest"), so the private helpers can run in any order the callers choose.
 */
public class OrgUserInvitationResource extends ICRESTResourceHandler {

    private static final Logger LOGGER = Logger.getLogger(OrgUserInvitationResource.class.getName());
    /**
     * Outcome codes returned by validateUserforSorg. SAMEORG means the user is already in the
     * target org. ADDTOORG means the user belongs to no org and can be moved into it. DIFFORG
     * means the user belongs to another org and external membership was allowed.
     */
    private static final int SAMEORG = 0, ADDTOORG = 1, DIFFORG = 2;

    /**
     * Single-method acceptance flow for both service-org and org invitations, used by update when
     * INVITATION_OLD_FLOW is on. It resolves the invitation, its role, identity provider and
     * accept URL, then ensures a user exists, adds memberships, writes the accepted status, marks
     * the digest validated and may call the callback. It never throws for handled failures. It
     * returns null after passing a mapped ICRESTException to SignupUtil.handleExceptionWithAudit,
     * so callers must treat null as failure.
     */
    public WriteResourceObject updateOld(ICRESTUri restURI, String digest, ResourceObject resourceObject) throws ICRESTException {
        Org org = null;
        String adminEmail = null;
        // Declared outside the try so the Z112 handler in the generic catch can read it when
        // building the support-address lookup key.
        DCLocation loc = null;
        boolean isServiceOrg = false;
        // Starts at the default provider value, so the audit calls in both catch blocks have a
        // provider even when validation fails before any invitation is read.
        int idp = IdentityProvider.ZOHO.dbValue();
        // Kept outside the try so the catch blocks can report the app name and email. It stays
        // null when validateDigest itself threw.
        Digest digestObj = null;
        try {
            // validateDigest throws for a missing, already-validated or expired token. Everything
            // below therefore works on a live digest that has not been used yet.
            digestObj = validateDigest(digest);
            String acceptURL = null, zaid = null, zuid = null, zsoid = null, zaaid = null;
            JSONObject digestJson = new JSONObject(digestObj.getArgsData());
            // The role comes from the digest's ZA_USER_ROLE entry, or 0 when that entry is absent.
            // Either branch below can replace it with the role stored on the invitation.
            int userRole = digestJson != null && digestJson.has(DigestParams.ZA_USER_ROLE.dbValue()) ? AccountsUtil.getInt(digestJson.get(DigestParams.ZA_USER_ROLE.dbValue())) : 0;
            int orgType = -1;
            boolean isCallback = false;
            // Only a zid type of "sorg", in any letter case, selects the service-org branch. Every
            // other value treats the zid as an org id.
            isServiceOrg = "sorg".equalsIgnoreCase(digestObj.getZidType());
            InvitationDetails inviDet = null;
            ServiceOrgInvitation sorgInv = null;
            ServiceOrgSubService soss = null;
            acceptURL = digestJson.optString(DigestParams.ACCEPT_CALLBACK_URL.dbValue());
            if (isServiceOrg) {
                zsoid = digestObj.getZid();
                orgType = digestJson.getInt(DigestParams.ORG_TYPE.dbValue());
                // The service-org invitation is looked up by the converted org type, the zid, the
                // raw org type and the invited email. validateSorgInvitation then rejects a
                // missing invitation, or one whose status is 2, which is the value delete writes
                // on rejection.
                sorgInv = (ServiceOrgInvitation) RestProtoUtil.GET(AccountsInternal.getServiceOrgInvitationURI(ServiceOrgUtil.getconvertedOrgType(orgType), digestObj.getZid(), orgType, digestObj.getEmailId()));
                validateSorgInvitation(sorgInv);
                // A callback URL carried in the digest takes priority. The invitation's own accept
                // URL is used only when the digest has none.
                acceptURL = !IAMUtil.isValid(acceptURL) ? sorgInv.getAcceptUrl() : acceptURL;
                String argsData = sorgInv.getArgsData();
                if (IAMUtil.isValid(argsData)) {
                    JSONObject sorgArgsData = new JSONObject(sorgInv.getArgsData());
                    // The callback flag is set only from the stored invitation's args data, never
                    // from the digest. A missing or empty args string leaves it false.
                    if (sorgArgsData.has("callback") && sorgArgsData.getBoolean("callback")) {
                        isCallback = true;
                    }
                }
                // When the sub-service is marked as migrated to an org, zaid is derived from the
                // service org id. The existing-user path further down then takes the org branch
                // and moves the user into that org.
                soss = AccountsInternal.getServiceOrgSubServiceURI(ServiceOrgUtil.getconvertedOrgType(orgType), digestObj.getZid(), orgType).GET();
                if (soss.getMigratedToOrg()) {
                    zaid = RestProtoUtil.getZAIDFromZAAID(digestObj.getZid());
                }
                // The invitation's role and identity provider replace the digest-derived role and
                // the default provider.
                userRole = sorgInv.getUserRole();
                idp = sorgInv.getIdp();
            }
            else {
                // For org invitations the digest's zid is the org id itself.
                zaid = digestObj.getZid();
                Accounts.InvitationURI invUri = Accounts.getInvitationURI(zaid, digestObj.getEmailId());
                com.zoho.accounts.AccountsProto.Account.Invitation invitation = null;
                org = Util.ORGAPI.getOrg(Util.getLong(zaid));
                // The org contact's email appears only in error messages, such as the
                // restricted-domain and cannot-join-another-org texts. It is empty when the org is
                // not found.
                adminEmail = org != null ? Util.USERAPI.getUserFromZUID(String.valueOf(org.getOrgContact())).getContactEmail() : "";
                // A digest carrying an app-account invitation id fetches the invitation with its
                // details filtered to that id. validateInvitationDetails then checks that the
                // details and the org exist, that the details are neither rejected nor inactive,
                // and that the app account has licence room.
                if (digestJson != null && digestJson.has(DigestParams.APPACCONT_INV_ID.dbValue())) {
                    invitation = (AccountsProto.Account.Invitation) RestProtoUtil.GET(invUri.addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(), new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.APPACCOUNT_INVITATION_ID, digestJson.get(DigestParams.APPACCONT_INV_ID.dbValue()))));
                    inviDet = validateInvitationDetails(invitation, digestObj.getAppName(), org, adminEmail);
                }
                else {
                    invitation = (AccountsProto.Account.Invitation) RestProtoUtil.GET(invUri);
                }
                acceptURL = digestJson.optString(DigestParams.ACCEPT_CALLBACK_URL.dbValue());
                validateInvitation(invitation);
                idp = invitation.getIdp();
                // For app-account invitations the details record wins: its accept URL, its org
                // role when one is set, and its app account id. A non-empty zaaid is what later
                // triggers the app-account membership steps.
                if (inviDet != null) {
                    acceptURL = inviDet.getAcceptUrl();
                    userRole = inviDet.hasOrgRole() ? inviDet.getOrgRole() : userRole;
                    zaaid = inviDet.getZaaid();
                    String argsData = inviDet.getArgsData();
                    if (IAMUtil.isValid(argsData)) {
                        JSONObject argsDataJson = new JSONObject(argsData);
                        if (argsDataJson.has("callback") && argsDataJson.getBoolean("callback")) {
                            isCallback = true;
                        }
                    }
                }
                else {
                    // A plain org invitation falls back to the invitation's from URL when the
                    // digest gave no callback URL.
                    acceptURL = !IAMUtil.isValid(acceptURL) ? invitation.getFromUrl() : acceptURL;
                }
            }
            // The invited identifier can be an email or a mobile login name. A non-null user means
            // the account already exists in this data centre.
            User targetUser = Util.USERAPI.getUser(digestObj.getEmailId());
            if (targetUser != null) {
                // When an org id is known, the existing user must be the signed-in user and must
                // not belong to any org, and is then moved into the org with the resolved role.
                // Without an org id the only check is that the signed-in user owns the account.
                if (IAMUtil.isValid(zaid)) {
                    validateUser(targetUser, digestObj.getEmailId(), org, adminEmail);
                    moveUserToOrg(targetUser, digestObj.getEmailId(), zaid, userRole);
                }
                else {
                    validateUser(targetUser, digestObj.getEmailId());
                }
                zuid = targetUser.getZuid();
            }
            else {
                // No local account: a non-null location means the identifier lives in another data
                // centre, so acceptance stops. For a location value L, the support address is read
                // from the key "L.support.emailid", with the default support address used when
                // that key is unset.
                loc = GeoDCHandler.getUserLocation(digestObj.getEmailId());
                if (loc != null) {
                    String location = loc.getLocation();

                    String supportEmailConf = IAMUtil.isValid(location) ? location + ".support.emailid" : null;
                    throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS)
                            .setCustomErrorCode(StatusCode.ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getCode())
                            .setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getMessage())
                            .addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ACCOUNT.EXISTS.IN.ANOTHER.DC", loc.getLocation(), AccountsConfiguration.getConfiguration(supportEmailConf, AccountsConfiguration.SUPPORT_EMAILID.toStringValue())));

                }
                // Stored in a thread-local before registration, so code running inside the
                // register call on this thread can read the digest.
                ThreadLocalObjects.addToThreadLocal("audit_token_digest", digest);
                // Registers a brand-new account for the invited identifier and returns its zuid.
                // The audit type follows the branch taken: service-org or org-user invitation.
                zuid = processNewUser(resourceObject, digestObj.getEmailId(), zaid, userRole, digest, idp, digestJson, restURI, digestObj.hasAppName() ? digestObj.getAppName() : "", null, isServiceOrg ? AuditSignupType.SERVICEORG_INVITATION : AuditSignupType.ORGUSER_INVITATION);
            }
            // Runs only for app-account invitations, where inviDet is non-null. The steps are: add
            // the member with the role name, optionally add a SAML app from args, copy profile
            // data from args, and then set the details' reject status to 1 with the resend-limit
            // check skipped.
            if (IAMUtil.isValid(zaaid)) {
                addUserToAppAccount(zaid, zuid, digestObj.getAppName(), zaaid, inviDet.getRoleName());
                if (IAMUtil.isValid(inviDet.getArgsData())) {
                    SamlProviderUtil.addUserToSAMLAppViaInvitation(inviDet.getArgsData(), zaid, zuid);
                }
                updateAccountInvitationDetails(inviDet, zaid, zuid);
                Accounts.getInvitationDetailsURI(zaid, digestObj.getEmailId(), digestJson.getString(DigestParams.APPACCONT_INV_ID.dbValue())).addAttribute("skip.resend.limit.check", "true").PUT(AccountsProto.Account.Invitation.InvitationDetails.newBuilder().setRejectStatus(1).build());
            }
            // The user is added to the service org unless args set skipAddingToServiceOrg to true.
            // The org type decides between an external app-account member, with an optional zarid
            // role taken from args, and a plain service-org member with the invitation's role.
            if (IAMUtil.isValid(zsoid)) {
                String argsData = sorgInv.getArgsData();
                JSONObject argsDataObj = null;
                if (IAMUtil.isValid(argsData)) {
                    argsDataObj = new JSONObject(argsData);
                }
                if (argsDataObj == null || !argsDataObj.has("skipAddingToServiceOrg") || !argsDataObj.getBoolean("skipAddingToServiceOrg")) {
                    if (ServiceOrgUtil.isAppAccountAndExternalSupported(orgType)) {
                        String zarid = null;
                        if (argsDataObj != null) {
                            zarid = argsDataObj.optString("zarid");
                        }
                        addExternalUserToAppAccount(orgType, zsoid, zuid, zarid);
                    }
                    else {
                        addUserToServiceOrg(orgType, zsoid, zuid, userRole);
                    }
                }
            }
            // Writes status 1 on the invitation, the value this class uses for accepted, to the
            // service-org or org invitation matching the branch taken.
            if (isServiceOrg) {
                AccountsInternal.getServiceOrgInvitationURI(ServiceOrgUtil.getconvertedOrgType(orgType), digestObj.getZid(), orgType, digestObj.getEmailId()).PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.newBuilder().setStatus(1).build());
            }
            else {
                Accounts.getInvitationURI(zaid, digestObj.getEmailId()).PUT(AccountsProto.Account.Invitation.newBuilder().setInviteStatus(1).build());
            }
            // Marks the digest validated, so a repeat call with the same token fails in
            // validateDigest with an already-validated error.
            Accounts.getDigestURI("system", digestObj.getDigest()).PUT(AccountsProto.Account.Digest.newBuilder().setIsValidated(true).build());
            // A callback needs a URL. Without one, the flag is cleared and the default IAM URL
            // becomes the redirect.
            if (!IAMUtil.isValid(acceptURL)) {
                isCallback = false;
            }
            // A relative or app-specific accept URL is turned into a full URL through getAppURL
            // for the digest's app. With no URL, the IAM home URL is used.
            acceptURL = IAMUtil.isValid(acceptURL) ? com.zoho.accounts.internal.util.Util.getAppURL(digestObj.getAppName(), acceptURL) : Util.getIAMURL();

            // The success code and message are set before any callback runs, so a callback failure
            // can only change the redirect. It cannot undo the accepted response.
            restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.ORG_USER_INVITATION_ACCEPTED.getCode()).setMessage(StatusCode.ORG_USER_INVITATION_ACCEPTED.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ACCEPTED"));

            // The trust check is made against the new member's zuid. An untrusted URL is only
            // logged, and the call still goes ahead while inv.skip.trusted.check is true, which is
            // the default. Authentication headers (a ticket, a signed remote IP and the user
            // agent) are attached only for trusted domains. The ticket comes from the API_TICKET
            // request attribute, or from the current ticket when that attribute is absent.
            if (isCallback) {
                boolean isTrustedDomain = IAMUtil.isTrustedDomain(IAMUtil.getLong(zuid), acceptURL);
                if (!isTrustedDomain) {
                    LOGGER.log(Level.WARNING, "!!!Given Callback url {0} is not trusted", new Object[] { acceptURL });
                }
                if (Boolean.valueOf(AccountsConfiguration.getConfiguration("inv.skip.trusted.check", "true")) || isTrustedDomain) {
                    Map<String, String> headers = new HashMap<>();
                    String apiTicket = (String) IAMUtil.getCurrentRequest().getAttribute("API_TICKET");
                    if (apiTicket == null) {
                        apiTicket = IAMUtil.getCurrentTicket();
                    }
                    if (apiTicket != null && isTrustedDomain) {
                        headers.put("Authorization", "Zoho-Ticket " + apiTicket);
                        headers.put("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(IAMUtil.getCurrentRequest()));
                        headers.put("Z-UserAgent", IAMUtil.getUserAgent(IAMUtil.getCurrentRequest()));
                    }
                    // The redirect is reset to the IAM URL after the call, so the callback URL
                    // itself is never the redirect. Only a non-empty redirectUrl in a JSON
                    // response replaces it, and an unparsable response is logged and ignored.
                    String response = CSUtil.connectAndGet(acceptURL, headers);
                    JSONObject resObj = null;
                    try {
                        if (IAMUtil.isValid(response)) {
                            resObj = new JSONObject(response);
                        }

                    } catch (Exception ex) {
                        LOGGER.log(Level.WARNING, "Invalid Callback Response provided - {0}", new Object[] { response });
                    }
                    acceptURL = Util.getIAMURL();
                    if (resObj != null) {
                        if (resObj.has("redirectUrl")) {
                            String redirectUrl = resObj.getString("redirectUrl");
                            if (IAMUtil.isValid(redirectUrl)) {
                                acceptURL = redirectUrl;
                            }
                        }
                    }
                }
            }
            // The final redirect passes a trusted-domain check for this user and app before it is
            // returned in the redirectUrl field.
            acceptURL = Util.getRedirectURLWithTrustedDomainCheck(AccountsUtil.getLong(zuid), IAMUtil.getCurrentRequest(), digestObj.getAppName(), acceptURL);
            return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(new JSONObject().put("redirectUrl", acceptURL)));
        } catch (ICRESTException e) {
            String serviceName = null, emailId = null;
            if (digestObj != null) {
                serviceName = digestObj.getAppName();
                emailId = digestObj.getEmailId();
            }
            SignupUtil.handleExceptionWithAudit(isServiceOrg ? AuditSignupType.SERVICEORG_INVITATION : AuditSignupType.ORGUSER_INVITATION, SignupMode.SIGNUP_WITH_EMAIL_CONFIRMATION, AccountsConstants.IdentityProvider.valueOfInt(idp), emailId, serviceName, e);
            return null;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exeption while accepting org user invitation", e);
            ICRESTException exception = null;
            if (e instanceof ResourceException && e instanceof IAMException) {
                IAMException ex = (IAMException) e;
                String i18Nmsg = null;
                PasswordPolicy passwordPolicy = (PasswordPolicy) IAMUtil.getCurrentRequest().getAttribute("PASSWORD_POLICY_ERROR_MESSSAGE");
                if ((i18Nmsg = PasswordValidator.getErrorMessage(IAMUtil.getCurrentRequest(), ex.getErrorCodeObj(), passwordPolicy)) != null) {
                    exception = new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_PASSWORD.getCode()).setCustomErrorMessage(StatusCode.INVALID_PASSWORD.getMessage()).setErrorColumn("password").addCustomData("localized_message", i18Nmsg);
                }
                if (ex.getErrorCodeObj() == IAMErrorCode.A103) {
                    exception = new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.ACCOUNT_MARKED_AS_SPAM.getCode()).setCustomErrorMessage(StatusCode.ACCOUNT_MARKED_AS_SPAM.getMessage()).addCustomData("localized_message", IAMUtil.isValid(ex.getLocalizedMessage()) ? ex.getLocalizedMessage() : I18NUtil.getMessage("IAM.ERROR.GENERAL"));
                }
                if (ex.getErrorCodeObj() == IAMErrorCode.U131) {
                    exception = new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_EMAIL.getCode()).setCustomErrorMessage(StatusCode.INVALID_EMAIL.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.EMAIL.SPECIAL.CHARACTER"));
                }
                if (ex.getErrorCodeObj() == IAMErrorCode.Z112) {
                    // loc is null unless a location lookup ran, and then the support address falls
                    // back to the configured default.
                    String location = IAMUtil.isValid(loc) ? loc.getLocation() : null;
                    String supportEmailConf = IAMUtil.isValid(location) ? location + ".support.emailid" : null;
                    String supportEmailId = AccountsConfiguration.getConfiguration(supportEmailConf, AccountsConfiguration.SUPPORT_EMAILID.toString());
                    exception = new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode(StatusCode.ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getCode()).setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ACCOUNT.EXISTS.IN.DIFFERENT.DC", supportEmailId));
                }
                if (ex.getErrorCodeObj() == IAMErrorCode.U130) {
                    exception = new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.ORG_USER_INVITATION_RESTRICTED_EMAIL_DOMAIN.getCode()).setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_RESTRICTED_EMAIL_DOMAIN.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.USER.EMAIL.DOMAIN.RESTRICTED", adminEmail));
                }
                if (ex.getErrorCodeObj() == IAMErrorCode.AA106) {
                    exception = new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.ORG_USER_INVITATION_INVITATION_NOT_FROM_PARENT_APP_ACCOUNT.getCode()).setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_INVITATION_NOT_FROM_PARENT_APP_ACCOUNT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.USER.NOT.MEMBER.OF.PARENT.APPACCOUNT", adminEmail));
                }
            }
            String serviceName = null, emailId = null;
            if (digestObj != null) {
                serviceName = digestObj.getAppName();
                emailId = digestObj.getEmailId();
            }
            SignupUtil.handleExceptionWithAudit(isServiceOrg ? AuditSignupType.SERVICEORG_INVITATION : AuditSignupType.ORGUSER_INVITATION, SignupMode.SIGNUP_WITH_EMAIL_CONFIRMATION, AccountsConstants.IdentityProvider.valueOfInt(idp), emailId, serviceName, exception != null ? exception : com.zoho.accounts.internal.util.Util.getICRESTException(e));
            return null;
        }
    }

    @Override
    public boolean delete(ICRESTUri restURI, String digest) throws ICRESTException {
        try {
            Digest digestObj = validateDigest(digest);
            JSONObject digestJson = new JSONObject(digestObj.getArgsData());
            String rejectUrl = null;
            boolean isCallback = false;
            if ("sorg".equalsIgnoreCase(digestObj.getZidType())) {
                int orgType = digestJson.getInt(DigestParams.ORG_TYPE.dbValue());
                int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
                AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(sorgType, digestObj.getZid(), orgType, digestObj.getEmailId());
                ServiceOrgInvitation sorgInv = (ServiceOrgInvitation) RestProtoUtil.GET(invUri);
                // The stored count plus one. An invitation rejected twice ends with 2 if it
                // started at 0.
                int rejectedCount = sorgInv.getRejectedCount() + 1;
                invUri.PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.newBuilder().setStatus(2).setRejectedCount(rejectedCount).build());
                Accounts.getDigestURI("system", digestObj.getDigest()).DELETE();
                rejectUrl = sorgInv.getRejectUrl();
                String argsData = sorgInv.getArgsData();
                if (IAMUtil.isValid(argsData)) {
                    JSONObject sorgArgsData = new JSONObject(sorgInv.getArgsData());
                    if (sorgArgsData.has("callback") && sorgArgsData.getBoolean("callback")) {
                        isCallback = true;
                    }
                }
            }
            else {
                if (digestJson != null && digestJson.has(DigestParams.APPACCONT_INV_ID.dbValue())) {
                    Accounts.InvitationDetailsURI invdet = Accounts.getInvitationDetailsURI(digestObj.getZid(), digestObj.getEmailId(), digestJson.get(DigestParams.APPACCONT_INV_ID.dbValue()));
                    InvitationDetails invdetails = invdet.GET();
                    // When the details record is not found, nothing but the digest deletion below
                    // takes effect, and the reject URL stays unset.
                    if (invdetails != null) {
                        invdet.addAttribute("reinvite.restrict", false).PUT(AccountsProto.Account.Invitation.InvitationDetails.newBuilder().setRejectStatus(2).build());
                        rejectUrl = invdetails.getRejectUrl();
                        String argsData = invdetails.getArgsData();
                        if (IAMUtil.isValid(argsData)) {
                            JSONObject argsDataJson = new JSONObject(argsData);
                            if (argsDataJson.has("callback") && argsDataJson.getBoolean("callback")) {
                                isCallback = true;
                            }
                        }
                    }
                }
                else {
                    Accounts.getInvitationURI(digestObj.getZid(), digestObj.getEmailId()).PUT(AccountsProto.Account.Invitation.newBuilder().setInviteStatus(2).build());

                }
                Accounts.getDigestURI("system", digestObj.getDigest()).DELETE();

            }
            // The invitation's reject URL wins. The digest's REJECT_CALLBACK_URL is the fallback,
            // and the URL stays null when neither is present.
            if (!IAMUtil.isValid(rejectUrl)) {
                rejectUrl = digestJson.has(DigestParams.REJECT_CALLBACK_URL.dbValue()) ? digestJson.getString(DigestParams.REJECT_CALLBACK_URL.dbValue()) : null;
            }
            restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.ORG_USER_INVITATION_REJECTED.getCode()).setMessage(StatusCode.ORG_USER_INVITATION_REJECTED.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.REJECTED"));
            // Uses the URL-only trust check because rejection resolves no user. The reject URL is
            // returned to the client only when its domain is trusted.
            boolean isTrustedDomain = IAMUtil.isTrustedDomain(rejectUrl);
            if (isTrustedDomain) {
                restURI.getRESTRepresentation().addCustomProperty("redirectUrl", rejectUrl);
            }
            // The reject callback is a bare GET without authentication headers. Its response is
            // only logged and does not affect the result.
            if (isCallback) {
                if (!isTrustedDomain) {
                    LOGGER.log(Level.WARNING, "!!!Given Callback url {0} is not trusted", new Object[] { rejectUrl });
                }
                if (Boolean.valueOf(AccountsConfiguration.getConfiguration("inv.skip.trusted.check", "true")) || isTrustedDomain) {

                    String response = CSUtil.connectAndGet(rejectUrl);
                    LOGGER.log(Level.INFO, "Invitaion Callback Response: {0}", new Object[] { response });
                }
            }
            return true;
        } catch (ICRESTException e) {
            throw e;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while rejecting the org invitation", e);
            // A ResourceException keeps its own error code and description in the REST error. Any
            // other exception gets the general error code.
            if (e instanceof ResourceException) {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException) e).getErrorCodeObj().getErrorCode()).setCustomErrorMessage(((ResourceException) e).getErrorCodeObj().getDescription()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
            else {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
        }
    }

    /**
     * Loads the digest restricted to the account-invitation type, and throws INVALID_DIGEST when
     * there is none. A digest already marked validated always throws, with a message chosen by
     * whether someone is signed in and whether that user owns the invited email. The expiry check
     * comes after the validated check, so a used digest that has also expired reports
     * already-validated.
     */
    public static Digest validateDigest(String digest) throws Exception {
        Digest digestObj = com.zoho.accounts.internal.util.Util.getDigest(digest, new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.ACCOUNT_INVITATION.dbValue()));
        if (digestObj == null) {
            throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_DIGEST.getCode()).setCustomErrorMessage(StatusCode.INVALID_DIGEST.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.URL.DESC"));
        }
        if (digestObj.getIsValidated()) {
            User currentUser = IAMUtil.getCurrentUser();
            Org org = Util.ORGAPI.getOrg(Long.parseLong(digestObj.getZid()));
            // Args text containing the ORG_TYPE key marks a service-org digest. Its zid is read as
            // a service-org id, and an is_network entry switches to the network message keys. A
            // signed-in owner gets the redirect-now text, another signed-in user gets a message
            // naming their own contact email, and no session gets the already-included text.
            if (digestObj.getArgsData() != null && digestObj.getArgsData().contains(DigestParams.ORG_TYPE.dbValue())) {
                JSONObject digestJson = new JSONObject(digestObj.getArgsData());
                int orgType = digestJson.getInt(DigestParams.ORG_TYPE.dbValue());
                ServiceOrg Sorg = Util.serviceOrgAPI.getServiceOrg(orgType, Long.parseLong(digestObj.getZid()));
                if ((currentUser != null)) {
                    if (currentUser.containsEmail(digestObj.getEmailId())) {
                        throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.DIGEST_ALREADY_VALIDATED.getCode()).setCustomErrorMessage(StatusCode.DIGEST_ALREADY_VALIDATED.getMessage()).addCustomData("is_network", digestJson.has("is_network")).addCustomData("localized_message", I18NUtil.getMessage(digestJson.has("is_network") ? "IAM.SORGINVITATION.ALREADY_INCLUDED_REDIRECTNOW" : "IAM.ORGINVITATION.ALREADY_INCLUDED_REDIRECTNOW", IAMEncoder.encodeHTML(Sorg.getOrgName())));
                    }
                    else {
                        throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.DIGEST_ALREADY_VALIDATED.getCode()).setCustomErrorMessage(StatusCode.DIGEST_ALREADY_VALIDATED.getMessage()).addCustomData("is_network", digestJson.has("is_network")).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORGINVITATION.VALIDATED.INCORRECT.USER", currentUser.getContactEmail()));
                    }
                }
                else {
                    throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.DIGEST_ALREADY_VALIDATED.getCode()).setCustomErrorMessage(StatusCode.DIGEST_ALREADY_VALIDATED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage(digestJson.has("is_network") ? "IAM.SORGINVITATION.ALREADY_INCLUDED" : "IAM.ORGINVITATION.ALREADY_INCLUDED", IAMEncoder.encodeHTML(Sorg.getOrgName())));
                }
            }
            // For org digests, a signed-in owner of the email gets MEMBER_ALREADY_EXIST with the
            // digest's service URL as redirect_link. Anyone else gets an already-validated error.
            if ((currentUser != null)) {
                if (currentUser.containsEmail(digestObj.getEmailId())) {
                    throw new ICRESTException(ICRESTErrorCode.MEMBER_ALREADY_EXIST).setCustomErrorCode(StatusCode.ORG_USER_INVITATION_USER_ALREADY_MEMBER_IN_ORG.getCode()).setCustomErrorMessage(StatusCode.DIGEST_ALREADY_VALIDATED.getMessage()).addCustomData("redirect_link", digestObj.getServiceUrl()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORGINVITATION.ALREADY_INCLUDED_REDIRECTNOW", IAMEncoder.encodeHTML(org.getOrgName())));
                }
                else {
                    throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.DIGEST_ALREADY_VALIDATED.getCode()).setCustomErrorMessage(StatusCode.DIGEST_ALREADY_VALIDATED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORGINVITATION.VALIDATED.INCORRECT.USER", currentUser.getContactEmail()));
                }
            }
            else {
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.DIGEST_ALREADY_VALIDATED.getCode()).setCustomErrorMessage(StatusCode.DIGEST_ALREADY_VALIDATED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORGINVITATION.ALREADY_INCLUDED", IAMEncoder.encodeHTML(org.getOrgName())));
            }
        }
        // The expiry time is compared in epoch milliseconds. A digest expiring at 1000 checked at
        // 2000 fails with DIGEST_EXPIRED.
        if (digestObj.getExpiryTime() < System.currentTimeMillis()) {
            throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.DIGEST_EXPIRED.getCode()).setCustomErrorMessage(StatusCode.DIGEST_EXPIRED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.EXPIRED.URL.DESC"));
        }
        return digestObj;
    }

    /**
     * Fails for a missing invitation or one whose status is 2, the value written on rejection.
     * Status 1 (already accepted) is not rejected here, because the validated digest already
     * blocks a second acceptance.
     */
    public static void validateInvitation(AccountsProto.Account.Invitation invitation) throws ICRESTException {
        if (invitation == null) {
            throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.ORG_USER_INVITATION_NOT_EXISTS.getCode()).setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_NOT_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.URL.DESC"));
        }
        if (invitation.getInviteStatus() == 2) {
            throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.ORG_USER_INVITATION_ORG_INVITATION_REJECTED.getCode()).setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_ORG_INVITATION_REJECTED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.INVITATION.ALREADY.REJECTED"));
        }
    }

    /**
     * Uses the first details entry, which is the matching one when the caller fetched the
     * invitation filtered by an app-account invitation id. The checks run in order: details
     * present, org present, reject status not 2, status exactly 1, and a free licence seat in the
     * app account keyed by the org's ZOID and the details' zaaid. The validated details are
     * returned.
     */
    public static InvitationDetails validateInvitationDetails(AccountsProto.Account.Invitation invitation, String appName, Org org, String adminEmail) throws Exception {
        InvitationDetails inviDet = invitation != null && invitation.getInvitationDetailsCount() > 0 ? invitation.getInvitationDetails(0) : null;
        if (inviDet == null) {
            throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.ORG_USER_INVITATION_DETAILS_NOT_EXISTS.getCode()).setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_DETAILS_NOT_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.URL.DESC"));
        }
        if (org == null) {
            throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.ORG_USER_INVITATION_DETAILS_NOT_EXISTS.getCode()).setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_DETAILS_NOT_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.URL.DESC"));
        }
        if (inviDet.getRejectStatus() == 2) {
            throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.ORG_USER_INVITATION_APP_ACCOUNT_INVITATION_REJECTED.getCode()).setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_APP_ACCOUNT_INVITATION_REJECTED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.INVITATION.ALREADY.REJECTED"));
        }
        if (inviDet.getStatus() != 1) {
            throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.ORG_USER_INVITATION_INACTIVE_APP_ACCOUNT_INVITATION.getCode()).setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_INACTIVE_APP_ACCOUNT_INVITATION.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.INACTIVE.INVITATION", adminEmail));
        }
        if (!CSUtil.isUserAvailableInAppAccountLicense(appName, String.valueOf(org.getZOID()), inviDet.getZaaid(), true)) {
            throw new ICRESTException(ICRESTErrorCode.MAX_ACCOUNT_LIMIT_REACHED).setCustomErrorCode(StatusCode.ORG_USER_INVITATION_APP_ACCOUNT_USER_LIMIT_EXCEEDED.getCode()).setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_APP_ACCOUNT_USER_LIMIT_EXCEEDED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.MAX.APPACCOUNT.USER.LIMIT.EXCEEDED"));
        }
        return inviDet;
    }

    public static void validateSorgInvitation(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation invitation) throws ICRESTException {
        if (invitation == null) {
            throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.ORG_USER_INVITATION_NOT_EXISTS.getCode()).setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_NOT_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.URL.DESC"));
        }
        if (invitation.getStatus() == 2) {
            throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.ORG_USER_INVITATION_ORG_INVITATION_REJECTED.getCode()).setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_ORG_INVITATION_REJECTED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.INVITATION.ALREADY.REJECTED"));
        }
    }

    /**
     * Only checks that a session exists and that the signed-in user is the invited account. It
     * stops one user from accepting on behalf of another user's existing account.
     */
    private static void validateUser(User targetUser, String emailId) throws Exception {
        User currentUser = IAMUtil.getCurrentUser();
        if (currentUser == null) {
            throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.ORG_USER_INVITATION_INVALID_USER.getCode()).setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_INVALID_USER.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.USER.SESSION.NEEDED"));
        }
        if (!currentUser.getZuid().equals(targetUser.getZuid())) {
            throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.ORG_USER_INVITATION_INVALID_USER.getCode()).setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_INVALID_USER.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.USER.SESSION.NEEDED"));
        }
    }

    /**
     * Adds org rules to the session checks. Only a user who belongs to no org passes. A member of
     * the target org gets an already-joined error, and a member of another org gets a cannot-join
     * error naming both orgs and the admin email.
     */
    private static void validateUser(User targetUser, String emailId, Org targetOrg, String adminEmail) throws Exception {
        User currentUser = IAMUtil.getCurrentUser();
        if (currentUser == null) {
            throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.ORG_USER_INVITATION_INVALID_USER.getCode()).setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_INVALID_USER.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.USER.SESSION.NEEDED"));
        }
        if (!currentUser.getZuid().equals(targetUser.getZuid())) {
            throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.ORG_USER_INVITATION_INVALID_USER.getCode()).setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_INVALID_USER.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.USER.SESSION.NEEDED"));
        }
        if (targetUser.isOrgUser()) {
            Org org = Util.ORGAPI.getOrg(targetUser.getZOID());
            if (targetUser.getZOID() == targetOrg.getZOID()) {
                throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode(StatusCode.ORG_USER_INVITATION_USER_ALREADY_MEMBER_IN_ORG.getCode()).setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_USER_ALREADY_MEMBER_IN_ORG.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.USER.ALREADY.JOINED.IN.ORG"));
            }
            throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.ORG_USER_INVITATION_USER_BELONGS_TO_ANOTHER_ORG.getCode()).setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_USER_BELONGS_TO_ANOTHER_ORG.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.CANNOT.JOIN.ANOTHER.ORG", emailId, org.getDisplayName(), targetOrg.getDisplayName(), adminEmail));
        }
    }

    /**
     * Applies the same session checks, then classifies instead of rejecting. The result is SAMEORG
     * when the user's ZOID equals the target's, DIFFORG when the user is in another org and
     * allowExternal is true, and ADDTOORG when the user has no org. A user in another org without
     * allowExternal gets the cannot-join error.
     */
    private static int validateUserforSorg(User targetUser, String emailId, Org targetOrg, String adminEmail, boolean allowExternal) throws Exception {
        User currentUser = IAMUtil.getCurrentUser();
        if (currentUser == null) {
            throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.ORG_USER_INVITATION_INVALID_USER.getCode()).setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_INVALID_USER.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.USER.SESSION.NEEDED"));
        }
        if (!currentUser.getZuid().equals(targetUser.getZuid())) {
            throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.ORG_USER_INVITATION_INVALID_USER.getCode()).setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_INVALID_USER.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.USER.SESSION.NEEDED"));
        }
        if (targetUser.isOrgUser()) {
            Org org = Util.ORGAPI.getOrg(targetUser.getZOID());
            if (targetUser.getZOID() == targetOrg.getZOID()) {
                return 0;
            }
            else if (allowExternal) {
                return 2;
            }
            else {
                throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.ORG_USER_INVITATION_USER_BELONGS_TO_ANOTHER_ORG.getCode()).setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_USER_BELONGS_TO_ANOTHER_ORG.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.CANNOT.JOIN.ANOTHER.ORG", emailId, org.getDisplayName(), targetOrg.getDisplayName(), adminEmail));
            }
        }
        return 1;
    }

    /**
     * The order is required: the user is snapshotted with all sub-resources before being deleted
     * from the current account, and the snapshot is then posted into the target org with the new
     * role, both in migration mode. Language and ticket-clear notifications are best effort, with
     * failures logged at FINE. The invited identifier is then marked confirmed, as a mobile screen
     * name status or as a verified email, and the current user cache is cleared.
     */
    private static void moveUserToOrg(User targetUser, String emailId, String targetZoid, int userRole) throws Exception {
        Accounts.UserURI targetUserURI = Accounts.getUserURI(targetUser.getZaid(), targetUser.getZuid());
        AccountsProto.Account.User movableTargetUser = ProtoToZliteUtil.toUserWithAllSubResources(targetUserURI);
        targetUserURI.addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").DELETE();
        Accounts.getUserURI(targetZoid).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").POST(AccountsProto.Account.User.newBuilder().mergeFrom(movableTargetUser).setUserRole(userRole).build());
        try {
            AccountsSetup.getInstance().notifyLanguageChange(targetUser.getZuid(), "");
            RedisMessageInterface.notifyUserTicketClear(targetUser.getZuid());
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, null, ex);
        }
        // A mobile-format identifier updates the mobile screen name record. Anything else is
        // treated as an email address of the moved user.
        if (IAMUtil.isValidIAMMobileFormat(emailId)) {
            if (!targetUser.getEmail(emailId).isMobileLoginNameConfirmed()) {
                RestProtoUtil.PUT(Accounts.getMobileScreenNameURI(targetZoid, targetUser.getZuid(), emailId), AccountsProto.Account.User.MobileScreenName.newBuilder().setUserMobileStatus(1).build());
            }
        }
        else {
            if (!(targetUser.getEmail(emailId).isConfirmed())) {
                Accounts.getUserEmailURI(targetZoid, targetUser.getZuid(), emailId).PUT(AccountsProto.Account.User.UserEmail.newBuilder().setIsVerified(true).build());
            }
        }

        TicketManager.clearCurrentUserCache();
    }

    /**
     * Builds a Register message from the submitted form and posts it, returning the new zuid,
     * which is null when the response code is not 200. Terms acceptance is required while
     * tos.enabled.for.org.invitation is true, which is the default. The invited identifier is
     * pre-marked verified, welcome mail is disabled and captcha is skipped. The password is taken
     * from the form only when neither a verified federated sign-in nor the org's default IDP makes
     * it unnecessary.
     */
    private String processNewUser(ResourceObject resourceObject, String emailId, String targetZoid, int userRole, String identifierDigest, int idp, JSONObject digestJson, ICRESTUri uri, String appName, JSONObject argsJSON, AuditSignupType signupType) throws Exception {
        SignupParams sp = new SignupParams(resourceObject);
        boolean tos = ((Boolean) AccountsConfiguration.getConfigurationTyped("tos.enabled.for.org.invitation", Boolean.valueOf(true))).booleanValue() ? sp.isTosAccepted() : true;
        if (!tos) {
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.TERMS_AND_CONDITION_NOT_ACCEPTED.getCode()).setCustomErrorMessage(StatusCode.TERMS_AND_CONDITION_NOT_ACCEPTED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ACCOUNT.SIGNUP.POLICY.ERROR.TEXT"));
        }
        com.zoho.accounts.AccountsProto.Register.Builder registerB = AccountsProto.Register.newBuilder().setAcceptTos(tos).setFirstName(sp.getFirstName()).setLastName(sp.getLastName()).setNewsletter(sp.isNewsletter());
        if (IAMUtil.isValid(targetZoid)) {
            registerB.setZaid(targetZoid);
        }
        JSONObject resourceParamsJSON = new JSONObject();
        if (argsJSON != null) {
            // Only keys starting with r_ pass through, with the prefix removed. For example,
            // "r_user.country_code": "IN" becomes "user.country_code": "IN" in the resource
            // params.
            for (String key : argsJSON.keySet()) {
                if (key.startsWith("r_")) {
                    resourceParamsJSON.put(key.substring("r_".length()), argsJSON.get(key));
                }
            }
        }
        // A country chosen on the form overrides any invitation-supplied country code resource
        // param, and the form's state is set along with it.
        if (sp.getCountry() != null) {
            resourceParamsJSON.remove("user.country_code");
            registerB.setCountry(sp.getCountry()).setCountryState(sp.getCountryState());
        }
        if (resourceParamsJSON.length() > 0) {
            registerB.setResourceParams(resourceParamsJSON.toString());
        }
        Accounts.RegisterURI registerURI = Accounts.getRegisterURI();
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        if (IAMUtil.isValidIAMMobileFormat(emailId)) {
            UserPhone up = new UserPhone(emailId);
            registerB.setMobile(up.getPhoneNumber());
            // Attributes are keyed by the phone number itself, as "<number>_cc" and
            // "<number>_verified".
            registerURI.addAttribute(up.getPhoneNumber() + "_cc", up.getCountryCode());
            registerURI.addAttribute(up.getPhoneNumber() + "_verified", "true");
        }
        else {
            registerB.setEmail(emailId);
            registerURI.addAttribute(emailId + "_verified", "true");
        }

        // True only after a federated sign-in tied to this same invitation digest has been
        // verified. The provider is then recorded and the password skipped. validateTempDigest
        // throws instead of returning false when a non-default provider is not backed by a
        // matching temp digest.
        if (validateTempDigest(emailId, digestJson.optJSONObject("fsDetails"), request, new IAMResponse(uri), identifierDigest, idp, null)) {
            registerB.setIdp(idp);
            registerURI.addAttribute("skip_password", "true");
        }
        else if (IAMUtil.isValid(targetZoid) && Util.isIDPEnabledInDefault(targetZoid)) {
            registerURI.addAttribute("skip_password", "true");
        }
        else {
            registerB.setPassword(sp.getPassword());
        }
        registerURI.addHeader(RESTConstants.HTTPHeader.DISABLE_MAIL.getName(), "true");
        registerURI.addAttribute("isSkipCaptcha", "true");
        if (digestJson.has(DigestParams.DISPLAY_NAME.dbValue())) {
            registerURI.addAttribute("display_name", digestJson.getString(DigestParams.DISPLAY_NAME.dbValue()));
        }
        // The servicename query parameter prefers the digest's app name and falls back to the
        // APP_NAME entry in the digest args.
        QueryString qs = registerURI.getQueryString();
        if (Util.isValid(appName)) {
            qs.addParameter("servicename", appName);
        }
        else if (digestJson.has(DigestParams.APP_NAME.dbValue())) {
            qs.addParameter("servicename", digestJson.getString(DigestParams.APP_NAME.dbValue()));
        }
        try {
            registerURI.addAttribute("user_role", userRole);
            registerURI.addAttribute("ZA_CURRENT_ICREST_URI", uri);
            registerURI.addAttribute("audit_signup_type", signupType.getValue());
            registerURI.POST(registerB.build());
        } catch (ResourceException ex) {
            LOGGER.log(Level.SEVERE, "Exception while adding the using through org invitation", ex);
            throw ex;
        }
        RESTRepresentation representation = registerURI.getRepresentation();
        RepresentationProto.PBRepresentationOrBuilder pbr = representation.getPBROrBuilder();
        String zuid = null;
        // Only a 200 response yields a zuid, read from the first returned Register message.
        if (pbr.getHttpResponseCode() == 200) {
            AccountsProto.Register reg = (AccountsProto.Register) representation.getMessages().get(0);
            zuid = reg.getZuid();
        }
        // For federated providers, the external identity and picture from the sign-in details are
        // linked to the new account.
        if (idp != IdentityProvider.ZOHO.dbValue()) {
            addOpenIdForUser(digestJson.optJSONObject("fsDetails"), emailId, targetZoid, idp, zuid, sp.getPhotoViewPermission(), request, new IAMResponse(uri));
        }
        return zuid;
    }

    /**
     * Returns false when no federated proof is needed: for the default provider, for provider -1
     * without sign-in details, or when the given user's email is already linked to the provider.
     * Otherwise it requires sign-in details, a decrypted _iamoi cookie equal to this invitation
     * digest, and state_verified true. Then token_validity must not be in the past (a validity of
     * 1000 checked at 2000 clears the token and fails), and the details' email must equal the
     * invited one. Any other case fails with an invalid-token error.
     */
    private boolean validateTempDigest(String emailId, JSONObject fsdetails, HttpServletRequest request, IAMResponse iamResponse, String identifierDigest, int idp, User targetUser) throws ICRESTException, JSONException, ResourceException {
        if (idp == IdentityProvider.ZOHO.dbValue() || (idp == -1 && fsdetails == null) || (targetUser != null && OpenIDUtil.isMailLinkedWithIdp(targetUser.getZaid(), targetUser.getZuid(), emailId, idp))) {
            return false;
        }
        String digest = null;
        if ((fsdetails != null && IAMUtil.isValid((digest = getDigest())) && identifierDigest.equals(digest) && fsdetails.optBoolean("state_verified"))) {
            if (System.currentTimeMillis() > fsdetails.optLong("token_validity")) {
                LOGGER.log(Level.WARNING, "@@@Temp digest token expired ");
                Util.clearDigestToken(request, iamResponse);
                throw new ICRESTException(ICRESTErrorCode.TOKEN_EXPIRED).setCustomErrorCode(StatusCode.ORG_USER_INVITATION_TEMP_INVITATION_TOKEN_EXPIRED.getCode()).setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_TEMP_INVITATION_TOKEN_EXPIRED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.OPENID.SESSION.EXPIRED"));
            }
            if (!emailId.equals(fsdetails.getString("email"))) {
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.ORG_USER_INVITATION_MISMATCHING_EMAIL_ID.getCode()).setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_MISMATCHING_EMAIL_ID.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.EMAIL.ID.MISMATCHING"));
            }
            return true;
        }
        throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN).setCustomErrorCode(StatusCode.ORG_USER_INVITATION_INVALID_INVITATION_TOKEN.getCode()).setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_INVALID_INVITATION_TOKEN.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
    }

    /**
     * Does nothing without sign-in details. Otherwise, when a uid is present, it links the
     * external uid and optionally sets the profile picture, deriving the account id from the zuid
     * when no target org is given. The temporary digest token is cleared whether or not a uid was
     * present.
     */
    public static void addOpenIdForUser(JSONObject fsdetails, String emailId, String targetZoid, int idp, String zuid, int permission, HttpServletRequest request, IAMResponse iamResponse) throws ICRESTException, ResourceException {
        if (fsdetails != null) {
            String openId = null;
            if (fsdetails.has("uid")) {
                openId = fsdetails.getString("uid");
                if (IAMUtil.isValid(targetZoid)) {
                    OpenIDUtil.addOpenId(targetZoid, zuid, emailId, openId, idp);
                    if (fsdetails.has("picture_url")) {
                        OpenIDUtil.changeUserPhoto(targetZoid, zuid, fsdetails.getString("picture_url"), permission);
                    }
                }
                else {
                    targetZoid = RestProtoUtil.getZAIDFromZUID(zuid);
                    OpenIDUtil.addOpenId(targetZoid, zuid, emailId, openId, idp);
                    if (fsdetails.has("picture_url")) {
                        OpenIDUtil.changeUserPhoto(targetZoid, zuid, fsdetails.getString("picture_url"), permission);
                    }
                }
            }
            Util.clearDigestToken(request, iamResponse);
        }
    }

    /**
     * Returns silently when the app name maps to no app-account type (-1) or the app account is
     * missing. The role defaults to "User" and is looked up under the app account's app name. An
     * existing member gets the role added, and a new member is created with that role. A role that
     * cannot be found is only logged.
     */
    private static void addUserToAppAccount(String zaid, String zuid, String appName, String zaaid, String role) throws ResourceException {
        int type = CSUtil.getAppAccountTypeByServiceName(appName);
        if (type == -1) {
            return;
        }
        AppAccountService appaccount = Accounts.getAppAccountServiceURI(zaid, zaaid, type).GET();
        if (appaccount != null) {
            role = !IAMUtil.isValid(role) ? "User" : role;
            Role userRole = AppResource.getRoleURI(appaccount.getAppName(), role).GET();
            Accounts.AccountMemberURI accountMemURI = Accounts.getAccountMemberURI(zaid, zaaid, type, zuid);
            if (userRole != null) {
                if (RestProtoUtil.GET(accountMemURI) != null) {
                    RestProtoUtil.POSTonPUT(Accounts.getAccountMemberRoleURI(zaid, zaaid, type, zuid, userRole.getZarid()), AccountMemberRole.newBuilder().setZarid(userRole.getZarid()).build());
                }
                else {
                    AccountMember aam = AccountMember.newBuilder().setZid(zuid).setZidType("user").addAccountMemberRole(AccountMemberRole.newBuilder().setZarid(userRole.getZarid())).build();
                    accountMemURI.POST(aam);
                }
            }
            else {
                LOGGER.log(Level.WARNING, "User Role is null in Adding app account requested role  {0}", new Object[] { role });
            }
        }
    }

    /**
     * Adds the user as a service-org member with the external-user role and user type 4 under the
     * converted org type. A zarid role is attached whenever zarid is non-null. Nothing happens
     * when the app account is not found.
     */
    private static void addExternalUserToAppAccount(int orgType, String zaaid, String zuid, String zarid) throws Exception {
        AppAccount app = Util.appAccountVOAPI.getAppAccount(orgType, Util.getLong(zaaid));
        if (app != null) {
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
            memberB.setZuid(zuid);
            memberB.setUserRole(AppServiceMember.UserRole.EXTERNAL_USER.getRoleInt());
            memberB.setUserType(4);
            if (zarid != null) {
                ServiceOrgMemberRole role = ServiceOrgMemberRole.newBuilder().setZarid(zarid).build();
                memberB.addServiceOrgMemberRole(role);
            }
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType), memberB.build());
        }
    }

    /**
     * The ids are parsed as longs, so non-numeric ids throw NumberFormatException. Nothing is
     * added when the service org is not found.
     */
    private static void addUserToServiceOrg(int orgType, String zsoid, String zuid, int role) throws Exception {
        ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, Long.parseLong(zsoid));
        if (sorg != null) {
            ServiceOrgMember som = new ServiceOrgMember(Long.parseLong(zuid), role);
            Util.serviceOrgAPI.addMember(orgType, Long.parseLong(zsoid), som);
        }
    }

    /**
     * Copies optional profile blocks from the invitation args onto the user: birth and joining
     * dates (0 when absent), home address, extended info, location, and department and group
     * memberships with their moderator flag. Any exception, including unparsable args or a group
     * entry without is_moderator, is logged and swallowed. Blocks written before the failure stay
     * written, and acceptance continues.
     */
    private static void updateAccountInvitationDetails(InvitationDetails invDet, String zaid, String zuid) {
        try {
            JSONObject args = new JSONObject(invDet.getArgsData());
            if (args != null) {
                JSONObject userInfo = args.optJSONObject(DigestParams.USER_INFO.dbValue());
                if (userInfo != null) {
                    Accounts.getUserURI(zaid, zuid).PUT(AccountsProto.Account.User.newBuilder().setDateOfBirth(userInfo.optLong("date_of_birth")).setDateOfJoining(userInfo.optLong("date_of_joining")).build());
                }
                JSONObject address = args.optJSONObject(DigestParams.ADDRESS.dbValue());
                if (address != null) {
                    Accounts.getAddressURI(zaid, zuid, AddressType.HOME.getIntType()).POSTONPUT(AccountsProto.Account.User.Address.newBuilder().setMobile(address.optString("mobile")).setPhone(address.optString("phone")).setExtension(address.optString("extension")).setStreetAddress(address.optString("street_address")).setPostalCode(address.optString("postal_code")).setCity(address.optString("city")).setState(address.optString("state")).setCountry(address.optString("country")).setSeatingLocation(address.optString("seating_location")).setFacebookUrl(address.optString("facebook_url")).setLinkedinUrl(address.optString("linkedin_url")).setTwitterUrl(address.optString("twitter_url")).build());
                }
                JSONObject userextendedInfo = args.optJSONObject(DigestParams.USER_EXTENDED_INFO.dbValue());
                if (userextendedInfo != null) {
                    Accounts.getUserExtendedInfoURI(zaid, zuid).POSTONPUT(AccountsProto.Account.User.UserExtendedInfo.newBuilder().setDesignationId(userextendedInfo.optString("designation_id")).setManagerZuid(userextendedInfo.optString("manager_zuid")).setEmployeeId(userextendedInfo.optString("employee_id")).build());
                }
                String userLocation = args.optString(DigestParams.USER_LOCATION.dbValue());
                if (IAMUtil.isValid(userLocation)) {
                    Accounts.getUserLocationURI(zaid, zuid).POST(AccountsProto.Account.User.UserLocation.newBuilder().setZuid(zuid).setLocationNameApl(userLocation).build());
                }
                JSONObject department = args.optJSONObject(DigestParams.DEPARTMENT.dbValue());
                if (department != null) {
                    if (IAMUtil.isValid(department.optString("zgid")) && IAMUtil.isValid(Integer.valueOf(department.getInt("is_moderator")))) {
                        Accounts.getGroupMemberURI(zaid, department.getString("zgid")).POST(AccountsProto.Account.Group.GroupMember.newBuilder().setZuid(zuid).setIsModerator(department.getInt("is_moderator")).build());
                    }

                }
                JSONArray groups = args.optJSONArray(DigestParams.GROUPS.dbValue());
                if (groups != null) {
                    for (int i = 0; i < groups.length(); i++) {
                        JSONObject group = groups.getJSONObject(i);
                        if (IAMUtil.isValid(group.optString("zgid")) && IAMUtil.isValid(Integer.valueOf(group.getInt("is_moderator")))) {
                            Accounts.getGroupMemberURI(zaid, group.getString("zgid")).POST(AccountsProto.Account.Group.GroupMember.newBuilder().setZuid(zuid).setIsModerator(group.getInt("is_moderator")).build());
                        }
                    }
                }
            }

        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while updating invitation details", e);
        }
    }

    /**
     * Returns the decrypted value of the _iamoi cookie, or null when the cookie is absent. If
     * decryption fails, the raw cookie value is returned. validateTempDigest compares the result
     * to the invitation digest.
     */
    public static String getDigest() {
        String digest = IAMUtil.getCookie(IAMUtil.getCurrentRequest(), "_iamoi");
        if (IAMUtil.isValid(digest)) {
            try {
                digest = CryptoUtil.EARDecrypt("accounts.ear.secret.label", digest, false);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "@@@Exception while ear decryption", e);
            }
        }
        return digest;
    }

    @Override
    public WriteResourceObject update(ICRESTUri restURI, String digest, ResourceObject resourceObject) throws ICRESTException {
        if (AccountsConfiguration.INVITATION_OLD_FLOW.toBooleanValue()) {
            return updateOld(restURI, digest, resourceObject);
        }
        String adminEmail = "";
        Digest digestObj = null;

        try {
            digestObj = validateDigest(digest);
            String redirectUrl = null;
            ThreadLocalObjects.addToThreadLocal("audit_token_digest", digest);
            if ("sorg".equalsIgnoreCase(digestObj.getZidType())) {
                redirectUrl = processServiceOrgInvite(restURI, digest, resourceObject, digestObj);
            }
            else {
                Org org = Util.ORGAPI.getOrg(Util.getLong(digestObj.getZid()));
                if (org != null) {
                    User orgAdmin = Util.USERAPI.getUserFromZUID(String.valueOf(org.getOrgContact()));
                    if (orgAdmin != null) {
                        adminEmail = orgAdmin.getContactEmail();
                    }
                }
                redirectUrl = processAppAccountInvite(restURI, digest, resourceObject, digestObj);
            }
            return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(new JSONObject().put("redirectUrl", redirectUrl)));
        } catch (ICRESTException e) {
            String serviceName = null, emailId = null;
            if (digestObj != null) {
                serviceName = digestObj.getAppName();
                emailId = digestObj.getEmailId();
            }
            // The provider for the audit is the "idp" request attribute that the process methods
            // set once they have read the invitation.
            SignupUtil.handleExceptionWithAudit(digestObj != null && "sorg".equalsIgnoreCase(digestObj.getZidType()) ? AuditSignupType.SERVICEORG_INVITATION : AuditSignupType.ORGUSER_INVITATION, SignupMode.SIGNUP_WITH_EMAIL_CONFIRMATION, AccountsConstants.IdentityProvider.valueOfInt((Integer) IAMUtil.getCurrentRequest().getAttribute("idp")), emailId, serviceName, e);
            return null;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exeption while accepting org user invitation", e);
            ICRESTException exception = null;
            if (e instanceof ResourceException && e instanceof IAMException) {
                IAMException ex = (IAMException) e;
                String i18Nmsg = null;
                PasswordPolicy passwordPolicy = (PasswordPolicy) IAMUtil.getCurrentRequest().getAttribute("PASSWORD_POLICY_ERROR_MESSSAGE");
                if ((i18Nmsg = PasswordValidator.getErrorMessage(IAMUtil.getCurrentRequest(), ex.getErrorCodeObj(), passwordPolicy)) != null) {
                    exception = new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_PASSWORD.getCode()).setCustomErrorMessage(StatusCode.INVALID_PASSWORD.getMessage()).setErrorColumn("password").addCustomData("localized_message", i18Nmsg);
                }
                if (ex.getErrorCodeObj() == IAMErrorCode.A103) {
                    exception = new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.ACCOUNT_MARKED_AS_SPAM.getCode()).setCustomErrorMessage(StatusCode.ACCOUNT_MARKED_AS_SPAM.getMessage()).addCustomData("localized_message", IAMUtil.isValid(ex.getLocalizedMessage()) ? ex.getLocalizedMessage() : I18NUtil.getMessage("IAM.ERROR.GENERAL"));
                }
                if (ex.getErrorCodeObj() == IAMErrorCode.U131) {
                    exception = new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_EMAIL.getCode()).setCustomErrorMessage(StatusCode.INVALID_EMAIL.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.EMAIL.SPECIAL.CHARACTER"));
                }
                if (ex.getErrorCodeObj() == IAMErrorCode.Z112) {
                    // Unlike updateOld, this always names the configured default support address,
                    // with no per-location lookup.
                    exception = new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode(StatusCode.ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getCode()).setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ACCOUNT.EXISTS.IN.DIFFERENT.DC", AccountsConfiguration.SUPPORT_EMAILID.toStringValue()));
                }
                if (ex.getErrorCodeObj() == IAMErrorCode.U130) {
                    exception = new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.ORG_USER_INVITATION_RESTRICTED_EMAIL_DOMAIN.getCode()).setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_RESTRICTED_EMAIL_DOMAIN.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.USER.EMAIL.DOMAIN.RESTRICTED", adminEmail));
                }
                if (ex.getErrorCodeObj() == IAMErrorCode.AA106) {
                    exception = new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.ORG_USER_INVITATION_INVITATION_NOT_FROM_PARENT_APP_ACCOUNT.getCode()).setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_INVITATION_NOT_FROM_PARENT_APP_ACCOUNT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.USER.NOT.MEMBER.OF.PARENT.APPACCOUNT", adminEmail));
                }
            }
            String serviceName = null, emailId = null;
            if (digestObj != null) {
                serviceName = digestObj.getAppName();
                emailId = digestObj.getEmailId();
            }
            SignupUtil.handleExceptionWithAudit(digestObj != null && "sorg".equalsIgnoreCase(digestObj.getZidType()) ? AuditSignupType.SERVICEORG_INVITATION : AuditSignupType.ORGUSER_INVITATION, SignupMode.SIGNUP_WITH_EMAIL_CONFIRMATION, AccountsConstants.IdentityProvider.valueOfInt((Integer) IAMUtil.getCurrentRequest().getAttribute("idp")), emailId, serviceName, exception != null ? exception : com.zoho.accounts.internal.util.Util.getICRESTException(e));
            return null;
        }
    }

    /**
     * Org and app-account acceptance in the current flow. The invitation's status is checked
     * before the details, every existing user must pass the org checks and is moved into the org,
     * and the details' args are passed to registration so their r_ keys become resource params.
     * There is no callback step. It returns the redirect URL after a trusted-domain check.
     */
    public String processAppAccountInvite(ICRESTUri restURI, String digest, ResourceObject resourceObject, Digest digestObj) throws Exception {
        String redirectUrl = null;
        String zuid = null, zaaid = null;
        JSONObject digestJson = new JSONObject(digestObj.getArgsData());
        int userRole = digestJson != null && digestJson.has(DigestParams.ZA_USER_ROLE.dbValue()) ? AccountsUtil.getInt(digestJson.get(DigestParams.ZA_USER_ROLE.dbValue())) : 0;
        int idp = IdentityProvider.ZOHO.dbValue();
        int userType = -1;
        InvitationDetails inviDet = null;
        String zaid = digestObj.getZid();
        Accounts.InvitationURI invUri = Accounts.getInvitationURI(zaid, digestObj.getEmailId());
        com.zoho.accounts.AccountsProto.Account.Invitation invitation = null;
        Org org = Util.ORGAPI.getOrg(Util.getLong(zaid));
        String adminEmail = org != null ? Util.USERAPI.getUserFromZUID(String.valueOf(org.getOrgContact())).getContactEmail() : "";
        if (digestJson != null && digestJson.has(DigestParams.APPACCONT_INV_ID.dbValue())) {
            invitation = (AccountsProto.Account.Invitation) RestProtoUtil.GET(invUri.addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(), new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.APPACCOUNT_INVITATION_ID, digestJson.get(DigestParams.APPACCONT_INV_ID.dbValue()))));
            validateInvitation(invitation);
            inviDet = validateInvitationDetails(invitation, digestObj.getAppName(), org, adminEmail);
            redirectUrl = inviDet.getAcceptUrl();
            userRole = inviDet.hasOrgRole() ? inviDet.getOrgRole() : userRole;
            zaaid = inviDet.getZaaid();
        }
        else {
            redirectUrl = digestJson.optString(DigestParams.ACCEPT_CALLBACK_URL.dbValue());
            invitation = (AccountsProto.Account.Invitation) RestProtoUtil.GET(invUri);
            validateInvitation(invitation);
            redirectUrl = !IAMUtil.isValid(redirectUrl) ? invitation.getFromUrl() : redirectUrl;
        }
        idp = invitation.getIdp();
        // Stored on the request so that update's catch blocks can audit with the invitation's
        // provider.
        IAMUtil.getCurrentRequest().setAttribute("idp", idp);
        User targetUser = Util.USERAPI.getUser(digestObj.getEmailId());

        // An existing account must be the signed-in user with no org, and is then moved into this
        // org with the resolved role.
        if (targetUser != null) {
            validateUser(targetUser, digestObj.getEmailId(), org, adminEmail);
            moveUserToOrg(targetUser, digestObj.getEmailId(), zaid, userRole);
            zuid = targetUser.getZuid();
        }
        else {
            DCLocation loc = GeoDCHandler.getUserLocation(digestObj.getEmailId());
            if (loc != null) {
                throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode(StatusCode.ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getCode()).setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ACCOUNT.EXISTS.IN.ANOTHER.DC", loc.getLocation(), AccountsConfiguration.SUPPORT_EMAILID.toStringValue()));
            }
            zuid = processNewUser(resourceObject, digestObj.getEmailId(), zaid, userRole, digest, idp, digestJson, restURI, digestObj.hasAppName() ? digestObj.getAppName() : "", inviDet != null ? Util.convertToJson(inviDet.getArgsData()) : null, AuditSignupType.ORGUSER_INVITATION);
        }
        // App-account steps run only when the details supplied a zaaid, which also guarantees
        // inviDet is non-null here.
        if (IAMUtil.isValid(zaaid)) {
            addUserToAppAccount(zaid, zuid, digestObj.getAppName(), zaaid, inviDet.getRoleName());
            if (IAMUtil.isValid(inviDet.getArgsData())) {
                SamlProviderUtil.addUserToSAMLAppViaInvitation(inviDet.getArgsData(), zaid, zuid);
            }
            updateAccountInvitationDetails(inviDet, zaid, zuid);
            Accounts.getInvitationDetailsURI(zaid, digestObj.getEmailId(), digestJson.getString(DigestParams.APPACCONT_INV_ID.dbValue())).addAttribute("skip.resend.limit.check", "true").PUT(AccountsProto.Account.Invitation.InvitationDetails.newBuilder().setRejectStatus(1).build());
        }
        // Both plain and app-account invitations end with invitation status 1 and a validated
        // digest, in that order.
        Accounts.getInvitationURI(zaid, digestObj.getEmailId()).PUT(AccountsProto.Account.Invitation.newBuilder().setInviteStatus(1).build());
        Accounts.getDigestURI("system", digestObj.getDigest()).PUT(AccountsProto.Account.Digest.newBuilder().setIsValidated(true).build());
        redirectUrl = IAMUtil.isValid(redirectUrl) ? com.zoho.accounts.internal.util.Util.getAppURL(digestObj.getAppName(), redirectUrl) : Util.getIAMURL();
        restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.ORG_USER_INVITATION_ACCEPTED.getCode()).setMessage(StatusCode.ORG_USER_INVITATION_ACCEPTED.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ACCEPTED"));
        return Util.getRedirectURLWithTrustedDomainCheck(AccountsUtil.getLong(zuid), IAMUtil.getCurrentRequest(), digestObj.getAppName(), redirectUrl);
    }

    /**
     * Service-org acceptance. allowExternal comes from the request body's "external" field. zaid
     * comes from the digest when ADD_TO_ORG is true and is replaced by the migrated org's id when
     * the sub-service was migrated. Invitations of user type 7 require an existing account and an
     * existing member record. Other types follow the usual existing-or-new user path. Both end by
     * writing accepted status, validating the digest and optionally calling the callback, as
     * updateOld does.
     */
    public String processServiceOrgInvite(ICRESTUri restURI, String digest, ResourceObject resourceObject, Digest digestObj) throws Exception {
        String zaid = null, zuid = null;
        boolean allowExternal = resourceObject.getBoolean("external");
        JSONObject digestJson = new JSONObject(digestObj.getArgsData());

        int idp = IdentityProvider.ZOHO.dbValue();
        int userType = -1;
        boolean isCallback = false;
        String redirectUrl = digestJson.optString(DigestParams.ACCEPT_CALLBACK_URL.dbValue());
        String zsoid = digestObj.getZid();
        int orgType = digestJson.getInt(DigestParams.ORG_TYPE.dbValue());
        ServiceOrgInvitation sorgInv = (ServiceOrgInvitation) RestProtoUtil.GET(AccountsInternal.getServiceOrgInvitationURI(ServiceOrgUtil.getconvertedOrgType(orgType), digestObj.getZid(), orgType, digestObj.getEmailId()));
        validateSorgInvitation(sorgInv);
        redirectUrl = !IAMUtil.isValid(redirectUrl) ? sorgInv.getAcceptUrl() : redirectUrl;
        String argsData = sorgInv.getArgsData();
        if (IAMUtil.isValid(argsData)) {
            JSONObject sorgArgsData = new JSONObject(sorgInv.getArgsData());
            if (sorgArgsData.has("callback") && sorgArgsData.getBoolean("callback")) {
                isCallback = true;
            }
        }
        // ADD_TO_ORG asks for the user to be placed in the org whose id is carried as ZOID in the
        // digest args.
        if (digestJson.has(DigestParams.ADD_TO_ORG.dbValue()) && digestJson.getBoolean(DigestParams.ADD_TO_ORG.dbValue())) {
            zaid = digestJson.getString(DigestParams.ZOID.dbValue());
        }
        ServiceOrgSubService soss = AccountsInternal.getServiceOrgSubServiceURI(ServiceOrgUtil.getconvertedOrgType(orgType), digestObj.getZid(), orgType).GET();
        if (soss.getMigratedToOrg()) {
            zaid = RestProtoUtil.getZAIDFromZAAID(digestObj.getZid());
        }
        int userRole = sorgInv.getUserRole();

        idp = sorgInv.getIdp();
        IAMUtil.getCurrentRequest().setAttribute("idp", idp);
        userType = sorgInv.getUserType();
        User targetUser = Util.USERAPI.getUser(digestObj.getEmailId());

        // The inviter's contact email is used only in the cannot-join message, and is null when
        // the inviter id is not a valid zid.
        String adminEmail = IAMUtil.isValidZid(sorgInv.getInvitedBy()) ? Util.USERAPI.getUserFromZUID(sorgInv.getInvitedBy()).getContactEmail() : null;
        // User type 7 needs an account that already exists (A101 otherwise) and an existing
        // service-org member record (SORG103 otherwise). The org placement comes from
        // validateUserforSorg. Example: a moderator whose user is already in the org keeps
        // memberType 1, is added to the app account with role 1, and the member type is updated to
        // 1.
        if (userType == 7) {
            if (zaid == null) {
                zaid = RestProtoUtil.getZAIDFromZAAID(digestObj.getZid());
            }
            if (targetUser == null) {
                throw new IAMException(IAMErrorCode.A101);
            }
            if (IAMUtil.isValid(zsoid)) {
                zuid = targetUser.getZuid();
                int userStatus = -1;
                int memberType = 1;
                ServiceOrgMember sorgMember = validateServiceOrgMember(orgType, zsoid, zuid);
                // Without a resolvable org id this path cannot classify the user, so it fails with
                // A101.
                if (IAMUtil.isValid(zaid)) {
                    Org org = Util.ORGAPI.getOrg(Util.getLong(zaid));
                    userStatus = validateUserforSorg(targetUser, digestObj.getEmailId(), org, adminEmail, allowExternal);
                    if (userStatus == SAMEORG) {
                        // Nothing
                    }
                    else if (userStatus == ADDTOORG) {
                        moveUserToOrg(targetUser, digestObj.getEmailId(), zaid, userRole);
                    }
                    else if (userStatus == DIFFORG) {
                        // Marks the member as belonging to another org. For such members the
                        // app-account addition below is skipped and only the member type is
                        // updated.
                        memberType = 4;
                    }
                }
                else {
                    throw new IAMException(IAMErrorCode.A101);
                }
                if (sorgMember.getUserType() == 7) {
                    // Maps the member's service role to the app-account role: ADMIN becomes 2,
                    // MODERATOR becomes 1, and any other role becomes 0.
                    int memberRole = sorgMember.getUserRole() == AppServiceMember.UserRole.ADMIN.getRoleInt() ? 2 : sorgMember.getUserRole() == AppServiceMember.UserRole.MODERATOR.getRoleInt() ? 1 : 0;
                    if (memberType == 1) {
                        CSPersistenceAPIImpl.addMemberInAppAccount(zaid, zsoid, Long.valueOf(zuid), memberRole, false, null, false, orgType);
                    }
                    Util.serviceOrgAPI.updateMemberType(orgType, Long.valueOf(zsoid), sorgMember.getZUID(), memberType);
                }
            }
        }
        else {
            // Other user types: an existing user is checked against the org when one is known, and
            // otherwise only against the session. A missing user triggers the other-data-centre
            // check and then registration. memberType changes from 1 only when the user stays in
            // another org.
            int memberType = 1;
            if (targetUser != null) {
                if (IAMUtil.isValid(zaid)) {
                    Org org = Util.ORGAPI.getOrg(Util.getLong(zaid));

                    int userstatus = validateUserforSorg(targetUser, digestObj.getEmailId(), org, adminEmail, allowExternal);
                    if (userstatus == SAMEORG) {
                        // nothing
                    }
                    else if (userstatus == ADDTOORG) {
                        moveUserToOrg(targetUser, digestObj.getEmailId(), zaid, userRole);
                    }
                    else if (userstatus == DIFFORG) {
                        memberType = 4;
                    }
                }
                else {
                    validateUser(targetUser, digestObj.getEmailId());
                }
                zuid = targetUser.getZuid();
            }
            else {
                DCLocation loc = GeoDCHandler.getUserLocation(digestObj.getEmailId());
                if (loc != null) {
                    throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode(StatusCode.ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getCode()).setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ACCOUNT.EXISTS.IN.ANOTHER.DC", loc.getLocation(), AccountsConfiguration.SUPPORT_EMAILID.toStringValue()));
                }
                zuid = processNewUser(resourceObject, digestObj.getEmailId(), zaid, userRole, digest, idp, digestJson, restURI, digestObj.hasAppName() ? digestObj.getAppName() : "", null, AuditSignupType.SERVICEORG_INVITATION);
            }
            if (IAMUtil.isValid(zsoid)) {
                argsData = sorgInv.getArgsData();
                JSONObject argsDataObj = null;
                if (IAMUtil.isValid(argsData)) {
                    argsDataObj = new JSONObject(argsData);
                }
                // Membership is skipped only when args set skipAddingToServiceOrg to true. Org
                // types that support app accounts and external users get an external member. Other
                // types get a regular member through the service-org API when memberType is 1.
                // When memberType is 4, a member record of that type is posted directly with
                // add_member_to_user false.
                if (argsDataObj == null || !argsDataObj.has("skipAddingToServiceOrg") || !argsDataObj.getBoolean("skipAddingToServiceOrg")) {

                    if (ServiceOrgUtil.isAppAccountAndExternalSupported(orgType)) {
                        String zarid = null;
                        if (argsDataObj != null) {
                            zarid = argsDataObj.optString("zarid");
                        }
                        addExternalUserToAppAccount(orgType, zsoid, zuid, zarid);
                    }
                    else {
                        if (memberType == 1) {
                            // Sets the IGNORE_CONVERT_CHECK thread-local before
                            // addUserToServiceOrg, so code on this thread can see the flag during
                            // the member addition.
                            ThreadLocalObjects.addToThreadLocal("IGNORE_CONVERT_CHECK", "true");
                            addUserToServiceOrg(orgType, zsoid, zuid, userRole);
                        }
                        else {
                            com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
                            memberB.setZuid(zuid).setUserRole(userRole).setUserType(memberType);
                            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
                            RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType).addAttribute("add_member_to_user", Boolean.valueOf(false)), memberB.build());
                        }
                    }
                }
            }
        }

        // Writes status 1, the accepted value, to this service-org invitation.
        AccountsInternal.getServiceOrgInvitationURI(ServiceOrgUtil.getconvertedOrgType(orgType), digestObj.getZid(), orgType, digestObj.getEmailId()).PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.newBuilder().setStatus(1).build());
        int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        AccountsInternal.getServiceOrgInvitationURI(sorgType, digestObj.getZid(), orgType, digestObj.getEmailId()).PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.newBuilder().setStatus(1).build());
        // Marks the digest validated, so later requests with the same token fail in
        // validateDigest.
        Accounts.getDigestURI("system", digestObj.getDigest()).PUT(AccountsProto.Account.Digest.newBuilder().setIsValidated(true).build());
        if (!IAMUtil.isValid(redirectUrl)) {
            isCallback = false;
        }
        redirectUrl = IAMUtil.isValid(redirectUrl) ? com.zoho.accounts.internal.util.Util.getAppURL(digestObj.getAppName(), redirectUrl) : Util.getIAMURL();
        restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.ORG_USER_INVITATION_ACCEPTED.getCode()).setMessage(StatusCode.ORG_USER_INVITATION_ACCEPTED.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ACCEPTED"));
        // Same callback handling as updateOld. The trust check uses the member's zuid, the call is
        // allowed by default configuration even when the domain is untrusted, and authentication
        // headers are sent only for trusted domains. The redirect becomes the IAM URL unless the
        // JSON response names a non-empty redirectUrl.
        if (isCallback) {
            boolean isTrustedDomain = IAMUtil.isTrustedDomain(IAMUtil.getLong(zuid), redirectUrl);
            if (!isTrustedDomain) {
                LOGGER.log(Level.WARNING, "!!!Given Callback url {0} is not trusted", new Object[] { redirectUrl });
            }
            if (Boolean.valueOf(AccountsConfiguration.getConfiguration("inv.skip.trusted.check", "true")) || isTrustedDomain) {

                Map<String, String> headers = new HashMap<>();
                String apiTicket = (String) IAMUtil.getCurrentRequest().getAttribute("API_TICKET");
                if (apiTicket == null) {
                    apiTicket = IAMUtil.getCurrentTicket();
                }
                if (apiTicket != null && isTrustedDomain) {
                    headers.put("Authorization", "Zoho-Ticket " + apiTicket);
                    headers.put("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(IAMUtil.getCurrentRequest()));
                    headers.put("Z-UserAgent", IAMUtil.getUserAgent(IAMUtil.getCurrentRequest()));
                }
                String response = CSUtil.connectAndGet(redirectUrl, headers);
                JSONObject resObj = null;
                try {
                    LOGGER.log(Level.INFO, "Invitaion Callback Response: {0}", new Object[] { response });

                    if (IAMUtil.isValid(response)) {
                        resObj = new JSONObject(response);
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "Exception while processing callback response.", ex);
                }
                redirectUrl = Util.getIAMURL();
                if (resObj != null) {
                    if (resObj.has("redirectUrl")) {
                        String rurl = resObj.getString("redirectUrl");
                        if (IAMUtil.isValid(rurl)) {
                            redirectUrl = rurl;
                        }
                    }
                }
            }
        }
        // The final redirect is checked against trusted domains for this user and app before being
        // returned.
        redirectUrl = Util.getRedirectURLWithTrustedDomainCheck(AccountsUtil.getLong(zuid), IAMUtil.getCurrentRequest(), digestObj.getAppName(), redirectUrl);
        return redirectUrl;
    }

    /**
     * Resolves the org type through OrgType.valueOf with the given flags, then fetches the user's
     * member record in the service org. It throws SORG103 when the user is not a member, which is
     * how the type-7 path enforces an existing membership.
     */
    private static ServiceOrgMember validateServiceOrgMember(int orgtype, String zsoid, String zuid) throws IAMException {
        OrgType ot = OrgType.valueOf(orgtype, false, false, true);
        ServiceOrgMember sorgMember = Util.serviceOrgAPI.getMember(ot.getType(), Long.valueOf(zsoid), Long.valueOf(zuid));
        if (sorgMember == null) {
            throw new IAMException(IAMErrorCode.SORG103);
        }
        return sorgMember;

    }

}

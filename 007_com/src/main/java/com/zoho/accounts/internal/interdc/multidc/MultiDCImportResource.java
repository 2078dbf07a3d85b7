/*
 * Serves a REST resource that imports a user from another data center through an invitation
 * digest. fetch checks an invitation without writing anything and returns the clone zoid,
 * invitation email, clone-as-personal flag and org details. create checks the digest again and
 * hands the import to the invitation processors. importMultiDCUser builds the local user from the
 * exported data and stores the new zuid in the "zuid" attribute of restURI, which create returns
 * as clone_zuid. update replays change notifications onto a cloned user, and delete forwards to
 * OrgUserInvitationResource.
 */
package com.zoho.accounts.internal.interdc.multidc;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.User;
import com.adventnet.iam.UserMultiDCInfo;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.webclient.handlers.OrgUserInvitationResource;
import com.zoho.accounts.webclient.servlet.Confirmation;
import com.zoho.data.DBUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.protobuf.Descriptors;
import com.zoho.protobuf.Message;
import com.zoho.resource.Representation;
import com.zoho.resource.ResourceType;
import com.zoho.resource.URI;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Both service-org ("sorg") digests and org invitation digests are handled;
 * getServiceOrgInvitationZoid and the "sorg" zid type choose between the two paths.
 */
public class MultiDCImportResource extends ICRESTResourceHandler {
    private static final Logger LOGGER = Logger.getLogger(MultiDCImportResource.class.getName());

    /**
     * Only checks the invitation and builds a JSON response. It throws if a local account already
     * uses the invitation email, if the digest was already validated, or if
     * MultiDCUtil.validateImport rejects the origin.
     */
    public ResourceObject fetch(ICRESTUri restUri, String rawDigest) throws com.zoho.iam.rest.exception.ICRESTException {
        try {
            JSONObject response = new JSONObject();
            AccountsProto.Account.Digest digestObj = OrgUserInvitationResource.validateDigest(rawDigest, false);
            HttpServletRequest request = IAMUtil.getCurrentRequest();

            // getParameter gives null for absent parameters; both values are passed to
            // validateImport, and originDc also goes into the another-DC message.
            String originDc = request.getParameter("origin_dc");
            String originZoid = request.getParameter("origin_zoid");

            // invitationEmail is assigned on both branches; argsDataStr stays null when the
            // invitation carries no args data, which later means the invite is not cloned as
            // personal.
            String invitationEmail, argsDataStr = null;
            Org inviterOrg = null;
            JSONObject digestJson = new JSONObject(digestObj.getArgsData());
            // Stays true unless this is a sorg invite whose clone zoid is not valid.
            boolean isAddToOrgInvite = true;
            Map<String, Object> orgDetails;
            String inviterZoid = null;
            if (digestObj.getZidType().equals("sorg")) {
                // getInt throws a JSONException when the digest args lack ORG_TYPE, and the catch
                // below turns that into a REST error.
                int orgType = digestJson.getInt(AccountsConstants.DigestParams.ORG_TYPE.dbValue());

                AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation invitation = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation) RestProtoUtil.GET(AccountsInternal.getServiceOrgInvitationURI(ServiceOrgUtil.getconvertedOrgType(orgType), digestObj.getZid(), orgType, digestObj.getEmailId()));

                if (invitation == null) {
                    throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_DIGEST.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_DIGEST.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.URL.DESC"));
                }
                // Must run before validateSorgInvitation, which reads contact_email from response;
                // if no contact email was put there, getString throws and fetch fails.
                addInvitedByUserDetails(invitation.getInvitedBy(), response);
                OrgUserInvitationResource.validateSorgInvitation(invitation, response.getString("contact_email"));

                if(invitation.getUserType()==7){ // Already user exists in another DC, not allowed to import again
                    throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ACCOUNT.EXISTS.IN.ANOTHER.DC", originDc, AccountsConfiguration.ACCOUNTS_EXITST_DIFFERENT_DC_HELP_DOCUMENT.getValue()));
                }

                // Comes from the digest's ZOID param, or from the digest zid when the sub service
                // has migrated to an org.
                String cloneZoid = getServiceOrgInvitationZoid(digestObj, digestJson);

                /*
                Without a clone zoid the invite was received as sorg: the user is imported as a personal user
                and the inviter zoid is taken from the user who sent the invite.
                */

                if (!Util.isValid(cloneZoid)) {
                    isAddToOrgInvite = false;
                    inviterZoid = MultiDCUtil.getInviterZoid(invitation.getInvitedBy());

                    if (!Util.isValid(inviterZoid)) {
                        throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_DIGEST.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_DIGEST.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.URL.DESC"));
                    }
                } else {
                    inviterZoid = cloneZoid;
                }

                // inviterOrg is used again by validateImport and by the belongs-to-another-org
                // message.
                inviterOrg = Util.ORGAPI.getOrg(IAMUtil.getLong(inviterZoid));
                invitationEmail = invitation.getEmailId();
                // Left null when the invitation has no valid args data, and passed on as null.
                JSONObject invjsonObject = null;
                if (IAMUtil.isValid(invitation.getArgsData())) {
                    invjsonObject = new JSONObject(invitation.getArgsData());
                }
                // The last argument only tests whether the digest args contain the
                // USE_APPSERVICE_LOGO key, not what its value is.
                orgDetails = Confirmation.addServiceOrgTemplateDetails(orgType, digestObj.getZid(), invitation, invjsonObject, digestJson.has(AccountsConstants.DigestParams.USE_APPSERVICE_LOGO.dbValue()));
                argsDataStr = invitation.getArgsData();

            } else {
                // Org invitations resolve the inviting org from the digest and let Confirmation
                // validate the invitation against it.
                inviterZoid = OrgUserInvitationResource.getZaid(digestObj);
                inviterOrg = Util.ORGAPI.getOrg(IAMUtil.getLong(inviterZoid));
                AccountsProto.Account.Invitation invitation = Confirmation.validateAndGetOrgInvitation(inviterOrg, digestObj, digestJson);
                invitationEmail = invitation.getEmailId();
                addInvitedByUserDetails(invitation.getInvitedBy(), response);
                orgDetails = Confirmation.getOrgDetails(inviterOrg, invitation, digestJson);
                // Only the first InvitationDetails entry supplies args data; any others are
                // ignored.
                if (invitation.getInvitationDetailsCount() > 0) {
                    AccountsProto.Account.Invitation.InvitationDetails id = invitation.getInvitationDetails(0);
                    if (id != null) {
                        argsDataStr = id.getArgsData();
                    }
                }
            }

            boolean cloneAsPersonalUser;
            /*
             Invites received as sorg are always cloned as personal users; otherwise the invitation's args data decides.
            */
            if (isAddToOrgInvite) {
                if (Util.isValid(argsDataStr)) {
                    JSONObject argsData = new JSONObject(argsDataStr);
                    // optBoolean gives false for a missing key, so
                    // {"add_multidc_user_as_external":true} yields true and {} yields false.
                    cloneAsPersonalUser = argsData.optBoolean("add_multidc_user_as_external");
                } else {
                    cloneAsPersonalUser = false;
                }
            } else { //invite created as sorg
                cloneAsPersonalUser = true;
            }

            // Every branch below throws, so any local account with the invitation email blocks the
            // import. The checks run in order: a non-org user or a personal clone gives
            // USER_EXISTS, a member of the inviting org gives already-member, and any other org
            // gives belongs-to-another-org.
            User user = Util.USERAPI.getUser(invitationEmail);
            if (user != null) {
                if (!user.isOrgUser() || cloneAsPersonalUser) {
                    throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode(IAMStatusCode.StatusCode.USER_EXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MULTIDC.INVITATION.ERROR.USER.ALREADY.HAS.CHILDACCOUNT"));
                }

                if (user.getZoid().equals(inviterZoid)) {
                    throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_USER_ALREADY_MEMBER_IN_ORG.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_USER_ALREADY_MEMBER_IN_ORG.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.USER.ALREADY.JOINED.IN.ORG"));
                }

                // The inviting org's support email is shown in the message so the user knows whom
                // to contact.
                String currentOrgAdmin = DataHandler.getInstance().getOrgContactSupportEmail(inviterOrg);
                Org currentOrg = Util.ORGAPI.getOrg(IAMUtil.getLong(user.getZoid()));
                throw new ICRESTException(ICRESTErrorCode.INVALID_ORG).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_USER_BELONGS_TO_ANOTHER_ORG.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_USER_BELONGS_TO_ANOTHER_ORG.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.CANNOT.JOIN.ANOTHER.ORG", invitationEmail, currentOrg.getDisplayName(), inviterOrg.getDisplayName(), currentOrgAdmin));
            }

            // Comes after the user checks, so an existing user gets the more specific error even
            // on an already-used digest.
            if (digestObj.getIsValidated()) {
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_DIGEST.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_DIGEST.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.URL.DESC"));
            }

            MultiDCUtil.validateImport(inviterOrg, originDc, originZoid);

            // putOpt skips null values, so keys whose values are null are left out of the
            // response.
            response.putOpt("app_name", digestObj.getAppName());
            // The clone zoid and personal flag sent here are what importMultiDCUser later compares
            // against the invite's own values.
            response.putOpt("clone_zoid", inviterZoid);
            response.putOpt("invitation_email", invitationEmail);
            response.putOpt("is_clone_as_personal", cloneAsPersonalUser);
            if (orgDetails != null) {
                response.putOpt("org_details", orgDetails);
            }

            return new DefaultResourceObject(response);
        } catch (Exception e) {
            // Logged before conversion because getICRESTException may return a different exception
            // from the one caught.
            LOGGER.log(Level.SEVERE, "@@@Multi-DC : Exception when fetching multi-dc invitation info", e);
            throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
        }
    }


    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws com.zoho.iam.rest.exception.ICRESTException {
        try {
            JSONObject exportDataWithMeta = new JSONObject(resourceObject.get("export_data").toString());
            JSONObject metaData = exportDataWithMeta.getJSONObject("metadata");
            String digest = metaData.getString("digest");
            String invitationEmail = metaData.getString("invitation_email");
            IAMUtil.getCurrentRequest().setAttribute("service_language", metaData.getString("service_language"));

            AccountsProto.Account.Digest digestObj = OrgUserInvitationResource.validateDigest(digest, false);

            // The exact string comparison (String.equals) makes this check case-sensitive; a
            // mismatch fails with U104.
            if (!digestObj.getEmailId().equals(invitationEmail)) {
                throw new IAMException(IAMException.IAMErrorCode.U104);
            }

            WriteResourceObject wro = new WriteResourceObject(restURI);

            // An existing user is accepted only when already in the inviting org, so a repeated
            // call returns that user's zuid and the IAM URL instead of cloning twice; any other
            // existing user gets JR105.
            User user = Util.USERAPI.getUser(digestObj.getEmailId());

            if (user != null) {
                String inviterZoid;
                if ("sorg".equalsIgnoreCase(digestObj.getZidType())) {
                    JSONObject digestJson = new JSONObject(digestObj.getArgsData());
                    // For sorg digests without a ZOID param and without migration, this is an
                    // empty string.
                    inviterZoid = getServiceOrgInvitationZoid(digestObj, digestJson);
                } else {
                    inviterZoid = OrgUserInvitationResource.getZaid(digestObj);
                }

                if (user.getZoid().equals(inviterZoid)) { // User already belongs to the inviting org
                    return wro.addCustomProperty("clone_zuid", user.getZuid()).addCustomProperty("redirect_url", Util.getIAMURL());
                }

                throw new IAMException(IAMException.IAMErrorCode.JR105);
            }
            String redirectUrl = null;

            if ("sorg".equalsIgnoreCase(digestObj.getZidType())) {
                // Both processors receive true as their last argument, and both return the
                // redirect URL sent back to the caller.
                redirectUrl = OrgUserInvitationResource.processServiceOrgInvite(restURI, digest, resourceObject, digestObj, true);
            } else {
                redirectUrl = OrgUserInvitationResource.processAppAccountInvite(restURI, digest, resourceObject, digestObj, true);
            }

            // clone_zuid is read from the "zuid" attribute that importMultiDCUser sets on this
            // same restURI.
            return wro.addCustomProperty("clone_zuid", restURI.getAttribute("zuid")).addCustomProperty("redirect_url", redirectUrl);
        } catch (Exception ex) {
            throw com.zoho.accounts.internal.util.Util.getICRESTException(ex);
        }
    }

    @Override
    public WriteResourceObject update(ICRESTUri restUri, String zuid, ResourceObject resourceObject) throws com.zoho.iam.rest.exception.ICRESTException {
        try {
            User user = Util.USERAPI.getUserFromZUID(zuid);

            if (user == null || !user.isClonedUser()) {
                throw new IAMException(IAMException.IAMErrorCode.U161);
            }

            String zaid = user.getZaid();

            JSONObject rarnNotification = new JSONObject(resourceObject.get("rarn_notification").toString());

            String resourceName = rarnNotification.getString("resource");
            // optString gives an empty string when child_zid is absent; only the useremail and
            // mobilescreenname URIs use it.
            String rIdentifier = rarnNotification.optString("child_zid");
            String method = rarnNotification.getString("method");

            if (resourceName.equals("user") && (method.equalsIgnoreCase("post") || method.equalsIgnoreCase("delete"))) {
                throw new IAMException(IAMException.IAMErrorCode.Z121);
            }

            URI uri;
            switch (resourceName) {
                case "user":
                    uri = Accounts.getUserURI(zaid, zuid);
                    break;
                case "preference":
                    uri = Accounts.getPreferenceURI(zaid, zuid);
                    break;
                case "useremail":
                    uri = Accounts.getUserEmailURI(zaid, zuid, rIdentifier);
                    break;
                case "mobilescreenname":
                    uri = Accounts.getMobileScreenNameURI(zaid, zuid, rIdentifier);
                    break;
                default:
                    throw new IAMException(IAMException.IAMErrorCode.Z101);
            }

            // Marks the write as a multi-DC import, the same attribute importMultiDCUser and
            // createPersonalUser put on their POSTs.
            uri.addAttribute("multi-dc-import", "true");
            boolean success;

            // For delete, success is the DELETE result. For post and put, success becomes true
            // once the call returns without throwing.
            if ("delete".equalsIgnoreCase(method)) {
                success = uri.DELETE();
            } else {
                // columnsToIgnore may be null, so both loops check for null before calling
                // contains.
                List<String> columnsToIgnore = MultiDCUtil.getColumnsToIgnore(resourceName);
                Message.Builder msgBuilder = ResourceType.getInstance(resourceName).getNewBuilder();
                Map<String, Descriptors.FieldDescriptor> fds = DBUtil.getFieldDescriptors(resourceName);

                if ("post".equalsIgnoreCase(method)) {
                    // Copies each descriptor field whose name matches a top-level notification
                    // key. When an email-id or mobile-screen-name field is absent, child_zid fills
                    // it. For example, {"resource":"useremail","method":"post","child_zid":"x"}
                    // with no email key sets the email field to "x".
                    for (Descriptors.FieldDescriptor fd : fds.values()) {
                        String fieldName = fd.getName();

                        if (columnsToIgnore != null && columnsToIgnore.contains(fieldName)) {
                            continue;
                        }

                        Object fieldValue = rarnNotification.opt(fieldName);
                        String fieldNameinUpperCase = fieldName.toUpperCase();
                        if (fieldValue == null && (fieldNameinUpperCase.equals(Accounts.RESOURCE.USEREMAIL.EMAIL_ID.column()) || fieldNameinUpperCase.equals(Accounts.RESOURCE.MOBILESCREENNAME.MOBILE_SCREEN_NAME.column()))) {
                            fieldValue = rIdentifier;
                        }

                        if (fieldValue != null) {
                            msgBuilder.setField(fd, fieldValue);
                        }
                    }

                    uri.POST(msgBuilder.build());
                } else {
                    boolean hasAnyUpdate = false;
                    // Only keys of modified_field that match a field descriptor and are not
                    // ignored are applied. With {"known":1,"unknown":2}, only "known" is set, and
                    // with no match the PUT is skipped yet success stays true.
                    JSONObject modifiedFields = rarnNotification.getJSONObject("modified_field");

                    for (String fieldName : modifiedFields.keySet()) {
                        if (columnsToIgnore != null && columnsToIgnore.contains(fieldName)) {
                            continue;
                        }

                        Descriptors.FieldDescriptor fd = fds.get(fieldName);

                        if (fd != null) {
                            msgBuilder.setField(fd, modifiedFields.get(fieldName));
                            hasAnyUpdate = true;
                        }
                    }

                    if (hasAnyUpdate) {
                        uri.PUT(msgBuilder.build());
                    }
                }

                success = true;
            }

            if (success) {
                // Clears the cached user so later reads show the replayed change, including a put
                // that was skipped.
                Util.clearUserCache(zuid);
            }

            return new WriteResourceObject(restUri).addCustomProperty("is_success", success);
        } catch (Exception e) {
            throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
        }
    }

    @Override
    public boolean delete(ICRESTUri uri, String identifier) throws com.zoho.iam.rest.exception.ICRESTException {
        // A new OrgUserInvitationResource is created for each call, and its result is returned
        // unchanged.
        OrgUserInvitationResource orgUserInvitationResource = new OrgUserInvitationResource();
        return orgUserInvitationResource.delete(uri, identifier);
    }

    /**
     * Reads clone_zoid, origin_zuid, origin_zoid and origin_dc, all required; is_clone_as_personal
     * is false if absent. It rejects metadata whose clone zoid is invalid, differs from
     * cloneZoidInInvite, or whose personal flag differs from cloneAsPersonalInInvite.
     */
    public static String importMultiDCUser(ICRESTUri restURI, ResourceObject resourceObject, String cloneZoidInInvite, int userRole, boolean cloneAsPersonalInInvite) throws Exception {
        JSONObject exportDataWithMeta = new JSONObject(resourceObject.get("export_data").toString());
        JSONObject metaData = exportDataWithMeta.getJSONObject("metadata");

        String cloneZoid = metaData.getString("clone_zoid");
        String originZuid = metaData.getString("origin_zuid");
        String originZoid = metaData.getString("origin_zoid");
        String originDc = metaData.getString("origin_dc");
        boolean cloneAsPersonal = metaData.optBoolean("is_clone_as_personal");

        if (!Util.isValid(cloneZoid) || !cloneZoid.equals(cloneZoidInInvite) || cloneAsPersonal != cloneAsPersonalInInvite) {
            throw new ICRESTException(ICRESTErrorCode.INVALID_ORG).setCustomErrorCode(IAMStatusCode.StatusCode.MULTIDC_INVITATION_NO_SUCH_INVITE_ORG.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.MULTIDC_INVITATION_NO_SUCH_INVITE_ORG.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MULTIDC.INVITATION.NO.SUCH.INVITE.ORG"));
        }

        Org inviterOrg = Util.ORGAPI.getOrg(IAMUtil.getLong(cloneZoid));
        // validateImport runs again at write time, with the origin values from the export metadata
        // rather than request parameters.
        MultiDCUtil.validateImport(inviterOrg, originDc, originZoid);

        JSONObject userData = exportDataWithMeta.getJSONObject("user_data");

        // The role is set first, and user_data is then loaded into the same builder.
        AccountsProto.Account.User.Builder ub = AccountsProto.Account.User.newBuilder().setUserRole(userRole);

        Representation.loadFromJSON(ub, userData.toString());

        // Links the clone to its source account: the origin zuid, the origin DC and the ORIGIN_DC
        // type.
        AccountsProto.Account.User.UserMultiDCInfo userMultiDCInfo = AccountsProto.Account.User.UserMultiDCInfo.newBuilder()
                .setMultidcZuid(originZuid)
                .setDc(originDc)
                .setDcType(UserMultiDCInfo.MultiDCType.ORIGIN_DC.getType())
                .build();

        ub.addUserMultiDCInfo(userMultiDCInfo);
        String zuid;

        // A personal clone gets a new account of its own; otherwise the user is posted into the
        // org with the clone zoid, and the new zuid is the resource instance of the returned URI.
        if (cloneAsPersonal) {
            zuid = createPersonalUser(ub);
        } else {
            zuid = RestProtoUtil.POST(Accounts.getUserURI(cloneZoid).addAttribute("multi-dc-import", "true"), ub.build()).getResourceInstance();
        }

        // create reads this attribute to return clone_zuid.
        restURI.setAttribute("zuid", zuid);
        return zuid;
    }

    /**
     * Creates a PERSONAL account holding just this user, then reads the user back under the new
     * zaid to learn the zuid the server assigned. The GET result is cast to a single User.
     */
    public static String createPersonalUser(AccountsProto.Account.User.Builder ub) throws IAMException {
        AccountsProto.Account.Builder ab = AccountsProto.Account.newBuilder().setAccountType(AccountsConstants.AccountType.PERSONAL.name()).addUser(ub);
        URI accountUri = RestProtoUtil.POST(Accounts.getAccountURI().addAttribute("multi-dc-import", "true"), ab.build());
        String zaid = accountUri.getResourceInstance();
        AccountsProto.Account.User u = (AccountsProto.Account.User) RestProtoUtil.GET(Accounts.getUserURI(zaid));
        return u.getZuid();
    }

    /**
     * ORG_TYPE is required, but ZOID is optional and becomes an empty string when absent. A
     * missing sub service fails with ORG_USER_INVITATION_NOT_EXISTS, and a sub service that has
     * migrated to an org replaces the zoid with the zaid derived from the digest zid.
     */
    private static String getServiceOrgInvitationZoid(AccountsProto.Account.Digest digestObj, JSONObject digestJson) throws Exception {
        int orgType = digestJson.getInt(AccountsConstants.DigestParams.ORG_TYPE.dbValue());
        String cloneZoid = digestJson.optString(AccountsConstants.DigestParams.ZOID.dbValue());

        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService soss = AccountsInternal.getServiceOrgSubServiceURI(ServiceOrgUtil.getconvertedOrgType(orgType), digestObj.getZid(), orgType).GET();
        if (soss == null) {
            throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_NOT_EXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_NOT_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.URL.DESC"));
        }

        if (soss.getMigratedToOrg()) {
            cloneZoid = RestProtoUtil.getZAIDFromZAAID(digestObj.getZid());
        }

        return cloneZoid;

    }

    /**
     * Fills inviter_name and contact_email together, or neither. Nothing is added when the zuid is
     * not a valid zid, the user is missing, or the user has no valid contact email.
     */
    private static void addInvitedByUserDetails(String invitedByZuid, JSONObject json) throws IAMException {
        if (IAMUtil.isValidZid(invitedByZuid)) {
            User user = Util.USERAPI.getUserFromZUID(invitedByZuid);
            if (user != null && IAMUtil.isValid(user.getContactEmail())) {
                json.putOpt("inviter_name", user.getDisplayName());
                json.putOpt("contact_email", user.getContactEmail());
            }
        }
    }
}

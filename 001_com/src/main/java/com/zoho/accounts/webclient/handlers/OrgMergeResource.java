/*
 * Serves the REST calls through which an invited organisation views, accepts or rejects an
 * org-merge invitation identified by a digest string. Every operation starts with validateDigest;
 * the digest's zid is the inviting (to) org, and its email-id field holds the invited (from) org's
 * zaid. fetch and update then call validateUser and build an OrgMergeData for the pair, refusing
 * on error or conflict. fetch reports the from org's counts and app accounts, update raises the
 * user limit, merges and closes the invite, and delete marks it rejected. Each method passes
 * ICRESTException through and wraps any other failure as one.
 */
package com.zoho.accounts.webclient.handlers;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.OrgMergeData;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each handler reads the digest, the current user and REST resources afresh per call, so the class
 * keeps no shared state beyond its logger.
 */
public class OrgMergeResource extends ICRESTResourceHandler
{
    private static final Logger LOGGER = Logger.getLogger(OrgMergeResource.class.getName());

    /**
     * Returns the details of the org merge invite
     * @param uri The URI comprising the digest
     * @return The ResourceObject containing the details about the members, domains, groups and app accounts in the from org
     * @throws ICRESTException If any exception occurs
     */
    public ResourceObject fetch(ICRESTUri uri,String digest) throws ICRESTException
    {
        try
        {
            AccountsProto.Account.Digest digestObj = validateDigest(digest);
            // Both zaids come from the same digest, so the digest alone decides which pair of orgs
            // is compared.
            String toZaid = digestObj.getZid();
            // The invited org's zaid is read from the digest's email-id field, not from the
            // request.
            String fromZaid = digestObj.getEmailId();
            JSONObject digestJson = new JSONObject(digestObj.getArgsData());
            // The address the invite was sent to is kept in the digest's args JSON, and
            // validateUser requires it to be one of the current user's emails.
            String fromOrgContactEmail = digestJson.optString(AccountsConstants.DigestParams.EMAIL_ID.dbValue());
            User currentUser = IAMUtil.getCurrentUser();
            // The support address is looked up before the checks so that both error messages below
            // can embed it, HTML-encoded.
            String supportEmail = Util.getSupportEmailId(currentUser);
            validateUser(currentUser, fromOrgContactEmail, fromZaid);
            OrgMergeData orgMergeData = OrgMergeData.getInstance(IAMUtil.getLong(fromZaid), IAMUtil.getLong(toZaid));
            // init must run before getIsError and the conflict getters are read, since they report
            // what init found.
            orgMergeData.init();
            // A failed analysis is reported as a general error, kept apart from the conflict case
            // below.
            if(orgMergeData.getIsError())
            {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_MERGE_INVITATION_ERROR_OCCURED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_MERGE_INVITATION_ERROR_OCCURED.getMessage())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.MERGE.INVITATION.ERROR.GENERAL", IAMEncoder.encodeHTML(supportEmail)));
            }
            // A service or directory conflict blocks the invite here, so the caller gets the
            // conflict message instead of details.
            if(orgMergeData.hasConflictServices() || orgMergeData.hasDirectoryConflict())
            {
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_MERGE_INVITATION_CONFLICTED_SERVICES.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_MERGE_INVITATION_CONFLICTED_SERVICES.getMessage())
                        .addCustomData("localized_message",I18NUtil.getMessage("IAM.ORG.MERGE.INVITATION.ERROR.CONFLICT", IAMEncoder.encodeHTML(supportEmail)));

            }
            /*Get the user count, domain count and group count of the from org*/
            long userCount = Util.ORGAPI.getOrgUsersCount(IAMUtil.getLong(fromZaid));
            // Domains and groups are counted through REST COUNT calls on the from org's resources,
            // while users come from the org API.
            long domainCount = RestProtoUtil.COUNT(Accounts.getDomainURI(fromZaid));
            long groupCount = RestProtoUtil.COUNT(Accounts.getGroupURI(fromZaid));
            JSONObject response = new JSONObject();
            response.put("org_details", new JSONObject().put("user_count", userCount).put("domain_count", domainCount).put("group_count", groupCount));
            // GETS can return null, so the grouping loop below is guarded and an empty object is
            // sent in that case.
            AccountsProto.Account.AppAccount[] appAccounts = Accounts.getAppAccountURI(fromZaid).GETS();
            JSONObject jo = new JSONObject();
            if(appAccounts != null)
            {
                for(AccountsProto.Account.AppAccount appAcc : appAccounts)
                {
                    // Accounts are grouped by app name, each entry a one-key object of zaaid to
                    // screen name; for example two accounts of appA with zaaids 11 and 12 give
                    // {"appA":[{"11":"a"},{"12":"b"}]}.
                    if(!jo.has(appAcc.getAppName()))
                    {
                        jo.put(appAcc.getAppName(),new JSONArray().put(new JSONObject().put(appAcc.getZaaid(),appAcc.getScreenName())));
                    }
                    else
                    {
                        jo.getJSONArray(appAcc.getAppName()).put(new JSONObject().put(appAcc.getZaaid(), appAcc.getScreenName()));
                    }
                }
            }
            response.put("app_accounts", jo);
            return new DefaultResourceObject(response);
        }
        catch(ICRESTException ie) {
            // Rethrown as-is so the specific status codes built above are not replaced by the
            // generic error below.
            throw ie;
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exeption while giving details for org merge invitation",e);
            // A ResourceException keeps its own error code and description; anything else becomes
            // the generic GENERAL_ERROR code.
            if(e instanceof ResourceException)
            {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException) e).getErrorCodeObj().getErrorCode())
                        .setCustomErrorMessage(((ResourceException) e).getErrorCodeObj().getDescription()).addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
                    .addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
        }
    }


    /**
     * The service to accept the the merge invitation
     * @param restURI The URI comprising the digest
     * @param digest the digest string to validate
     * @param resourceObject containing the app accounts (zaaids) of the from org that need to be transferred
     * @return The ResourceObject containing the result of the org merge
     * @throws ICRESTException If any exception occurs
     */
    @Override
    public WriteResourceObject update(ICRESTUri restURI, String digest, ResourceObject resourceObject) throws ICRESTException
    {
        try
        {
            AccountsProto.Account.Digest digestObj = validateDigest(digest);
            String toZaid = digestObj.getZid();
            String fromZaid = digestObj.getEmailId();
            // The inviting org is loaded only so that its name can appear in the success message.
            Org initiating_org = Util.ORGAPI.getOrg(Util.getLong(toZaid));
            JSONObject digestJson = new JSONObject(digestObj.getArgsData());
            String fromOrgContactEmail = digestJson.optString(AccountsConstants.DigestParams.EMAIL_ID.dbValue());
            User currentUser = IAMUtil.getCurrentUser();
            validateUser(currentUser, fromOrgContactEmail, fromZaid);
            // The to org must still exist and be of an org account type; both failures give the
            // same no-such-org error.
            AccountsProto.Account toOrgAccount = Accounts.getAccountURI(toZaid).GET();
            if(toOrgAccount == null)
            {
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_MERGE_INVITATION_NO_SUCH_INVITE_ORG.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_MERGE_INVITATION_NO_SUCH_INVITE_ORG.getMessage())
                        .addCustomData("code", I18NUtil.getMessage("IAM.ORG.MERGE.INVITATION.ORG.DOESNOT.EXISTS", toZaid));
            }

            else
            {
                AccountsConstants.AccountType toAccountType = AccountsConstants.AccountType.getAccountType(toOrgAccount.getAccountType());
                // A type code that AccountType cannot map yields null, which is treated like a
                // non-org account.
                if(toAccountType == null || !toAccountType.isOrg())
                {
                    throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_MERGE_INVITATION_NO_SUCH_INVITE_ORG.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_MERGE_INVITATION_NO_SUCH_INVITE_ORG.getMessage())
                            .addCustomData("code", I18NUtil.getMessage("IAM.ORG.MERGE.INVITATION.ORG.DOESNOT.EXISTS", toZaid));
                }

            }
            OrgMergeData orgMergeData = OrgMergeData.getInstance(IAMUtil.getLong(fromZaid), IAMUtil.getLong(toZaid));    // Checking if there are any conflicting services before accepting the invite
            orgMergeData.init();
            // The merge proceeds only when analysis succeeded and found no service or directory
            // conflict.
            if(!orgMergeData.getIsError() && !orgMergeData.hasConflictServices() && !orgMergeData.hasDirectoryConflict())
            {
                // The to org's user limit is compared against the combined user count plus ten
                // percent headroom.
                int toOrgLimit = Util.ORGAPI.getOrgPolicy(Long.parseLong(toZaid)).getMaxAllowedUsers();
                long toOrgCount = Util.ORGAPI.getOrgUsersCount(Long.parseLong(toZaid));
                long fromOrgCount = Util.ORGAPI.getOrgUsersCount(Long.parseLong(fromZaid));
                long totalAllowedUsersCount = toOrgCount + fromOrgCount;
                // Integer division keeps the headroom whole; with 40 users in the to org and 25 in
                // the from org the total is 65, plus 65 / 10 = 6, giving 71.
                totalAllowedUsersCount = totalAllowedUsersCount + totalAllowedUsersCount / 10;
                // The limit is only ever raised: in the example a limit of 50 is set to 71, while
                // a limit of 71 or more is left untouched.
                if (totalAllowedUsersCount > toOrgLimit)
                {
                    OrgPolicy orgPolicy = new OrgPolicy();
                    // The long total is narrowed to int for the policy field.
                    orgPolicy.setMaxAllowedUsers(Long.valueOf(totalAllowedUsersCount).intValue());
                    Util.ORGAPI.updateOrgPolicy(Long.parseLong(toZaid), orgPolicy);
                }
                // The zaaids array from the request body chooses which of the from org's app
                // accounts are moved; when it is absent, null is passed to mergeOrgs instead of a
                // list.
                JSONArray zaaids = (JSONArray) resourceObject.get("zaaids");
                JSONObject result = CSUtil.mergeOrgs(fromZaid, toZaid, zaaids != null ? Arrays.asList(Util.jsonArrayToStrArray(zaaids)) : null, null,true,true,false);
                // Clears the cached ticket data of the current request once the merge has
                // returned.
                IAMUtil.clearTicketCache(IAMUtil.getCurrentRequest(),IAMUtil.getCurrentTicket());
                // Marking the digest validated makes any later use of it fail in validateDigest
                // with DIGEST_ALREADY_VALIDATED.
                Accounts.getDigestURI("system", digestObj.getDigest()).PUT(AccountsProto.Account.Digest.newBuilder().setIsValidated(true).build());
                // Status 1 records acceptance, unlike the 2 set on rejection in delete; the
                // invitation is keyed by to zaid, then from zaid.
                Accounts.getInvitationURI(toZaid, fromZaid).PUT(AccountsProto.Account.Invitation.newBuilder().setInviteStatus(1).build());
                restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.ORG_MERGE_INVITATION_ACCEPTED.getCode()).setMessage(IAMStatusCode.StatusCode.ORG_MERGE_INVITATION_ACCEPTED.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.ORG.MERGE.INVITATION.ACCEPTED",initiating_org.getOrgName()));
                // The merge result JSON is returned as the written resource.
                return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(result));
            }
            else
            {
                // Reached when analysis failed as well as on conflict, so both are reported with
                // the conflicted-services code and the message key as data.
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_MERGE_INVITATION_CONFLICTED_SERVICES.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_MERGE_INVITATION_CONFLICTED_SERVICES.getMessage())
                        .addCustomData("code","IAM.ORG.MERGE.INVITATION.ERROR.CONFLICT");

            }
        }
        catch(ICRESTException ie) {
                throw ie;
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exeption while accepting org merge invitation",e);
            if(e instanceof ResourceException)
            {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException) e).getErrorCodeObj().getErrorCode())
                        .setCustomErrorMessage(((ResourceException) e).getErrorCodeObj().getDescription()).addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
                    .addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
        }
    }

    /**
     * The service to reject the merge invitation
     * @param restURI The URI comprising the digest
     * @param digest the digest string to validate
     * @return true if the invite was successfully rejected
     * @throws ICRESTException If any exception occurs
     */
    @Override
    public boolean delete(ICRESTUri restURI, String digest) throws ICRESTException
    {
        try {
            // Rejection checks only the digest, then updates the invitation under the same
            // to-zaid, from-zaid key used in update.
            AccountsProto.Account.Digest digestObj = validateDigest(digest);
            Accounts.getInvitationURI(digestObj.getZid(), digestObj.getEmailId()).PUT(AccountsProto.Account.Invitation.newBuilder().setInviteStatus(2).build());
            String digestString = digestObj.getDigest();
            // The digest is deleted rather than marked validated, so a later call with it fails
            // validateDigest's null check as an invalid digest.
            Accounts.getDigestURI("system", digestString).DELETE();
            restURI.getRESTRepresentation().addCustomProperty("code",IAMStatusCode.StatusCode.ORG_MERGE_INVITATION_REJECTED.getCode()).setMessage(IAMStatusCode.StatusCode.ORG_MERGE_INVITATION_REJECTED.getMessage()).addCustomProperty("localized_message",I18NUtil.getMessage("IAM.ORG.MERGE.INVITATION.REJECTED"));
            return true;
        }
        catch(ICRESTException ie) {
            throw ie;
        }
        catch (Exception e)
        {
            // Failures here are logged at WARNING, while fetch and update log at SEVERE.
            LOGGER.log(Level.WARNING, "Exception while rejecting the org merge invitation", e);
            if(e instanceof ResourceException)
            {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException) e).getErrorCodeObj().getErrorCode())
                        .setCustomErrorMessage(((ResourceException) e).getErrorCodeObj().getDescription()).addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
                    .addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));

        }

    }

    /**
     * Fetches the digestObj and validates the same so as to ensure only authorised users perform these actions
     * @return The digest Object which is valid otherwise throws an exception
     * @throws Exception If the digest is invalid, already validated or expired, or the lookup fails
     */
    public static AccountsProto.Account.Digest validateDigest(String digest) throws Exception
    {
        // The criteria limit the lookup to account-invitation digests, so a digest of another type
        // is not found.
        Criteria cr = new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.ACCOUNT_INVITATION.dbValue());
        AccountsProto.Account.Digest digestObj = com.zoho.accounts.internal.util.Util.getDigest(digest, cr);
        // The checks short-circuit in order: null first, then the args string is tested as valid
        // before it is parsed as JSON, then only the presence of the org-merge key is checked, not
        // its value.
        if(digestObj==null || !IAMUtil.isValid(digestObj.getArgsData()) || !(new JSONObject(digestObj.getArgsData()).has(AccountsConstants.DigestParams.IS_ORG_MERGE.dbValue())))
        {
            throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_DIGEST.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_DIGEST.getMessage())
                    .addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.INVALID.URL.DESC"));
        }
        // Checked before expiry, so an accepted invite reports already-accepted even once it has
        // also expired.
        if(digestObj.getIsValidated())
        {
            throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.DIGEST_ALREADY_VALIDATED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.DIGEST_ALREADY_VALIDATED.getMessage())
                    .addCustomData("localized_message",I18NUtil.getMessage("IAM.ORG.MERGE.INVITATION.INVITATION.ALREADY.ACCEPTED"));
        }
        // Expiry is in epoch milliseconds; a digest is still accepted at the exact expiry instant
        // and fails only once the current time is past it.
        if(digestObj.getExpiryTime() < System.currentTimeMillis())
        {
            throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.DIGEST_EXPIRED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.DIGEST_EXPIRED.getMessage())
                    .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.URL.DESC"));
        }
        return digestObj;
    }

    /**
     * Validates if the current user is valid to perform this operation
     * Throws an exception if the user is not valid
     * @param currentUser
     * @param fromOrgContactEmail
     * @param fromZaid
     * @throws ICRESTException If the user is not a super admin of the from org or the email does not match
     */
    public static void validateUser(User currentUser, String fromOrgContactEmail, String fromZaid) throws ICRESTException
    {
        // The email check runs first, and its message shows the current user's contact email so
        // they can tell which session is signed in.
        if(!currentUser.containsEmail(fromOrgContactEmail))
        {
            throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_MERGE_INVITATION_INVALID_USER.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_MERGE_INVITATION_INVALID_USER.getMessage())
                    .addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.MERGE.INVITATION.USER.SESSION.DIFFERS",currentUser.getContactEmail()));
        }
        // The user must be an org user whose zaid equals the invited org's zaid, compared as
        // strings.
        if(!(currentUser.isOrgUser() && currentUser.getZaid().equals(fromZaid)))
        {
            throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_MERGE_INVITATION_INVALID_USER.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_MERGE_INVITATION_INVALID_USER.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.MERGE.INVITATION.ERROR.USER.NOT.PART.OF.ORG"));
        }
        else
        {
            // Only a super admin of the invited org passes; any other role gets the
            // role-not-supported message.
            if(!currentUser.isOrgSuperAdmin())
            {
                throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_MERGE_INVITATION_INVALID_USER.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_MERGE_INVITATION_INVALID_USER.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.MERGE.INVITATION.ROLE.NOT.SUPPORT"));
            }
        }
    }
}

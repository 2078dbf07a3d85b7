/*
 * Runs the identity-provider step of an organization invitation, keyed by an account-invitation
 * digest. setTokenDetails takes the digest from the request path, stores token details with an
 * expiry time on that digest and sets an encrypted cookie holding it. getTokenDetails reads those
 * details back and clears the digest token once they have expired. handleFSResponse checks the
 * invitation and the provider's email, then either links the provider identity to the existing
 * invited user or saves the provider details on the digest and shows a signup page. Any exception
 * ends on the invitation page with an error status.
 */
package com.zoho.accounts.actions.fs;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.accounts.webclient.handlers.OrgUserInvitationResource;
import com.zoho.accounts.webclient.handlers.invitation.processor.InvitationProcessor;
import com.zoho.accounts.webclient.servlet.Confirmation;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.Criteria;
import com.zoho.resource.ErrorCode;
import com.zoho.resource.Representation;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONObject;

public class OrgInvitation extends FederatedActions
{
    @Override
    public void handleFSResponse(Map<String, String> userDetails)
    {
        try
        {
            // Read before the early return below, so expiry handling still runs; this is null once
            // the details have expired, and its only later use is the new-user branch.
            JSONObject fsDetails=getTokenDetails();
            // No provider details means no page is written at all.
            if(userDetails==null||userDetails.isEmpty()) {
                return;
            }

            String digest = OrgUserInvitationResource.getDigest();
            // The lookup is limited to the account-invitation digest type, so a digest of another
            // type does not match.
            AccountsProto.Account.Digest digestObj = InvitationProcessor.getDigest(Util.getDigest(digest,new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.ACCOUNT_INVITATION.dbValue())));

            InvitationProcessor invInstance = InvitationProcessor.getInstance(digestObj, false);

            if (digestObj.getIsValidated())
                invInstance.handleValidatedDigest();

            ThreadLocalObjects.addToThreadLocal("audit_token_digest", digest);

            Invitation invitation = invInstance.getInvitation();
            // Any exception from this check or the next two drops into the catch block, which
            // shows the invitation error page.
            invInstance.validateInvitation(invitation, 1);
            invInstance.validateAppService();
            invInstance.validateIP();

            if(!digestObj.getEmailId().equalsIgnoreCase(userDetails.get("email"))){
                com.adventnet.iam.internal.Util.clearDigestToken(getRequest(), new IAMResponse(getResponse()));
                JSONObject status = new JSONObject();
                status.put("status","error");
                status.put("error_code", IAMStatusCode.StatusCode.ORG_USER_INVITATION_MISMATCHING_EMAIL_ID);
                status.put("localized_message",I18NUtil.getMessage("IAM.ORGINVITATION.IDP.FAILED.DIFFERENT_EMAIL",digestObj.getEmailId()));
                Confirmation.showOrgInvitationPage(getRequest(),getResponse(),status);
                return;
            }
            // The user is looked up by the invited address; it has already matched the provider's
            // address.
            User targetUser= com.adventnet.iam.internal.Util.USERAPI.getUser(digestObj.getEmailId());

            if (targetUser!=null)
            {
                // For an existing user, the provider's uid is added as an OpenID under the
                // invitation's IDP, and the invitation screen is shown with link_idp set to
                // "true".
                OpenIDUtil.addOpenId(targetUser.getZaid(),targetUser.getZuid(), digestObj.getEmailId(), userDetails.get("uid"), invitation.getIDP());
                getResponse().setContentType(Representation.ContentType.JSON.name());
                Map<String, Object> tagMap=new HashMap<String, Object>();
                tagMap.put("link_idp", "true");
                getResponse().setContentType("text/html");
                TemplateLoader.loadScreenContent(getRequest(), AccountsInternalConst.ScreenFileTemplate.ORG_INVITATION, tagMap, getResponse().getWriter());
            }
            else
            {
                // For a new user, the provider details go onto the digest under "fsDetails".
                // token_validity is carried over from the stored details and state_verified is set
                // to true. If the update fails, the method returns without writing a page.
                boolean updatedDigest = CSPersistenceAPIImpl.updateDigestTokenDetails(digestObj, "fsDetails", new JSONObject().put("token_validity",fsDetails.optLong("token_validity")).put("state_verified",true).put("email",userDetails.get("email")).put("uid", userDetails.get("uid")).put("picture_url",userDetails.get("picture_url")));
                if(!updatedDigest)
                {
                    return;
                }

                JSONObject status  = new JSONObject();
                status.put("provider",userDetails.get("provider"));
                status.put("first_name", userDetails.get("first_name"));
                status.put("last_name", userDetails.get("last_name"));
                status.put("email", userDetails.get("email"));
                status.put("picture_url", (String)userDetails.get("picture_url"));

                // The invitation's own country code wins; the provider's "country" is used only
                // when none is found. The result is lowercased, so "IN" becomes "in".
                String countryCode=Util.getUserInvitationCountryCode(getRequest(),invInstance.getZOID(),invitation.getArgsJSON());
                if(countryCode==null && userDetails.containsKey("country"))
                {
                    countryCode=userDetails.get("country");
                }
                status.put("country",countryCode!=null?countryCode.toLowerCase():null);
                status.put("status" ,"success");
                Confirmation.showIdpSignupTemplateForOrgInvitation(getRequest(),getResponse(),status);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE,"@@@Exception while linking existing user with idp/showing idp signup page for new user ",e);
            JSONObject status  = new JSONObject().put("status", "error");
            // Only a ResourceException adds an error_code; other exceptions send just their
            // message.
            if (e instanceof ResourceException) {
                ErrorCode ex=((ResourceException)e).getErrorCodeObj();
                status.put("error_code", ex.getErrorCode());
            }
            status.put("localized_message", e.getLocalizedMessage());
            Confirmation.showOrgInvitationPage(getRequest(), getResponse(), status);
        }
    }

    @Override
    public void setTokenDetails(JSONObject fsDetails)
    {
        String uri=getRequest().getRequestURI();
        // The digest is the last path segment: "/a/b/xyz" gives "xyz". A URI with no '/' gives
        // lastIndexOf -1, so the whole URI is used.
        String digest=uri.substring(uri.lastIndexOf('/')+1);
        if(IAMUtil.isValid(digest))
        {
            fsDetails=fsDetails==null?new JSONObject():fsDetails;
            try
            {
                AccountsProto.Account.Digest digestObj = Util.getDigest(digest,new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.ACCOUNT_INVITATION.dbValue()));
                // getTempTokenValidity is used as seconds: times 1000 for the millisecond expiry
                // here, and unscaled as the cookie lifetime. For example, 600 gives now plus
                // 600000 ms.
                boolean updatedDigest = CSPersistenceAPIImpl.updateDigestTokenDetails(digestObj, "fsDetails",
                        fsDetails.put("token_validity",System.currentTimeMillis()+com.adventnet.iam.internal.Util.getTempTokenValidity()*1000));
                if(updatedDigest)
                {
                    // The cookie holds the encrypted digest and is set only when the digest update
                    // succeeded.
                    com.adventnet.iam.IAMUtil.addCookie(getResponse(), "_iamoi", CryptoUtil.EAREncrypt("accounts.ear.secret.label",digest,false), null, com.adventnet.iam.internal.Util.getTempTokenValidity(), true, true, true, -1L); 
                }
            }
            catch(Exception e)
            {
                // Failures are logged and swallowed, so the caller carries on with no cookie set.
                LOGGER.log(Level.WARNING, "@@@Exception while ear encryption",e);
            }
        }


    }
    @Override
    public JSONObject getTokenDetails()
    {
        // The digest comes from OrgUserInvitationResource, not from the URI as in setTokenDetails.
        String digest = OrgUserInvitationResource.getDigest();
        JSONObject fsJson= CSPersistenceAPIImpl.getDigestTokenDetails(digest, "fsDetails");
        // A missing token_validity reads as 0, which always counts as expired. On expiry the
        // digest token is cleared and ERROR_CODE 14 is set on the request.
        if(System.currentTimeMillis() > fsJson.optLong("token_validity"))
        {
            LOGGER.log(Level.WARNING, "@@@Temp digest token expired ");
            com.adventnet.iam.internal.Util.clearDigestToken(getRequest(), new IAMResponse(getResponse()));
            getRequest().setAttribute("ERROR_CODE", 14);
            return null;
        }
        return fsJson;
    }

    @Override
    public FederatedActionsImpls getFSActionImpl()
    {

        return FederatedActionsImpls.ORG_INVITATION;
    }
}

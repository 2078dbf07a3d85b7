/*
 * Completes acceptance of an organization invitation through an external identity provider, using
 * the invitation digest as shared state. setTokenDetails takes the digest from the last path
 * segment, stores the details on it with an expiry time and sets an encrypted "_iamoi" cookie.
 * getTokenDetails reads the details back through OrgUserInvitationResource.getDigest() and returns
 * null once they have expired. handleFSResponse requires the provider's email to match the invited
 * email. It then links the provider uid to an existing user and renders the invitation screen, or,
 * for someone with no account, records the verified identity on the digest and shows the IdP
 * signup page.
 */
package com.zoho.accounts.actions.fs;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.accounts.webclient.handlers.OrgUserInvitationResource;
import com.zoho.accounts.webclient.servlet.Confirmation;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.ErrorCode;
import com.zoho.resource.Representation;
import com.zoho.resource.ResourceException;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Handles the org invitation to the user after accepting from the provied link
 * 
 */
public class OrgInvitation extends FederatedActions {

	@Override
	public void handleFSResponse(Map<String, String> userDetails) {
		try {
			// Loaded before the empty check, so the expiry check in getTokenDetails runs on every
			// callback.
			JSONObject fsDetails = getTokenDetails();
			if (userDetails == null || userDetails.isEmpty()) {
				return;
			}
			if (!(userDetails.get("email")).equalsIgnoreCase(fsDetails.optString("email"))) {
				Util.clearDigestToken(getRequest(), new IAMResponse(getResponse()));
				JSONObject status = new JSONObject();
				status.put("status", "error");
				status.put("error_code", IAMStatusCode.StatusCode.ORG_USER_INVITATION_MISMATCHING_EMAIL_ID);
				status.put("localized_message", I18NUtil.getMessage("IAM.ORGINVITATION.IDP.FAILED.DIFFERENT_EMAIL",
						fsDetails.optString("email")));
				Confirmation.showOrgInvitationPage(getRequest(), getResponse(), status);
				return;
			}
			String digest = OrgUserInvitationResource.getDigest();
			User targetUser = Util.USERAPI.getUser(userDetails.get("email"));
			AccountsProto.Account.Digest digestObj = OrgUserInvitationResource.validateDigest(digest);
			String argsData = null;
			int idp = 0;
			// A "sorg" digest is a service-org invitation, looked up by converted org type, zid,
			// org type and email. Any other type uses the plain invitation resource. Both paths
			// supply the identity-provider id and the args data.
			if (digestObj.getZidType().equalsIgnoreCase("sorg")) {
				JSONObject digestJson = new JSONObject(digestObj.getArgsData());
				int orgType = digestJson.getInt(AccountsConstants.DigestParams.ORG_TYPE.dbValue());

				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation invitation = AccountsInternal.getServiceOrgInvitationURI(
						ServiceOrgUtil.getconvertedOrgType(orgType), digestObj.getZid(), orgType,
						digestObj.getEmailId()).GET();

				idp = invitation.getIdp();
				argsData = invitation.getArgsData();

			} else {
				AccountsProto.Account.Invitation invitation = Accounts
						.getInvitationURI(digestObj.getZid(), digestObj.getEmailId()).GET();

				idp = invitation.getIdp();

				// Only the first invitation detail's args data is used, or null when there are
				// none.
				argsData = invitation.getInvitationDetailsCount() > 0
						? invitation.getInvitationDetails(0).getArgsData()
						: null;

			}
			// An existing account with the provider's email is linked with the invitation's
			// provider id under the invited email.
			if (targetUser != null) {
				OpenIDUtil.addOpenId(targetUser.getZaid(), targetUser.getZuid(), digestObj.getEmailId(),
						userDetails.get("uid"), idp);

				getResponse().setContentType(Representation.ContentType.JSON.name());
				Map<String, Object> tagMap = new HashMap<String, Object>();
				tagMap.put("link_idp", "true");
				// This overrides the JSON content type set just above, so the response goes out as
				// text/html.
				getResponse().setContentType("text/html");
				TemplateLoader.loadScreenContent(getRequest(), AccountsInternalConst.ScreenFileTemplate.ORG_INVITATION, tagMap,
						getResponse().getWriter());
			} else {
				// The digest now records that the provider verified this email and uid, for the
				// signup step that follows. If the update returns false, nothing is written to the
				// response.
				if (CSPersistenceAPIImpl.updateDigestTokenDetails(digest,
						new JSONObject().put("token_validity", fsDetails.optLong("token_validity"))
								.put("state_verified", true).put("email", userDetails.get("email"))
								.put("uid", userDetails.get("uid"))
								.put("picture_url", userDetails.get("picture_url")))) {
					JSONObject status = new JSONObject();
					status.put("provider", userDetails.get("provider"));
					status.put("first_name", userDetails.get("first_name"));
					status.put("last_name", userDetails.get("last_name"));
					status.put("email", userDetails.get("email"));
					status.put("picture_url", userDetails.get("picture_url"));

					// Country code taken from the invitation details
					String countryCode = com.zoho.accounts.internal.util.Util.getUserInvitationCountryCode(getRequest(),
							digestObj.getZid(), Util.convertToJson(argsData));

					// If country code is null then take user entered country code from provider side
					if (countryCode == null && userDetails.containsKey("country")) {
						countryCode = userDetails.get("country");
					}
					status.put("country",
							(countryCode != null ? countryCode.toLowerCase() : countryCode));
					status.put("status", "success");
					Confirmation.showIdpSignupTemplateForOrgInvitation(getRequest(), getResponse(), status);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "@@@Exception while linking existing user with idp/"
					+ "showing idp signup page for new user ", e);
			JSONObject status = new JSONObject().put("status", "error");
			// Resource errors add their error code. Every error shows the exception's localized
			// message on the invitation page.
			if (e instanceof ResourceException) {
				ErrorCode errorCode = ((ResourceException) e).getErrorCodeObj();
				status.put("error_code", errorCode.getErrorCode());
			}
			status.put("localized_message", e.getLocalizedMessage());
			Confirmation.showOrgInvitationPage(getRequest(), getResponse(), status);
		}
	}

	@Override
	public void setTokenDetails(JSONObject fsDetails) {
		String uri = getRequest().getRequestURI();
		// The digest is the text after the last '/', so "/a/b/xyz" gives "xyz".
		String digest = uri.substring(uri.lastIndexOf('/') + 1);
		if (IAMUtil.isValid(digest)) {
			fsDetails = fsDetails == null ? new JSONObject() : fsDetails;
			// Expiry is stored in milliseconds, so a validity of 600 seconds gives now + 600000.
			// The cookie is set only when the digest update succeeds. An encryption failure is
			// logged, and the stored details are kept.
			if (CSPersistenceAPIImpl.updateDigestTokenDetails(digest, fsDetails.put("token_validity",
					System.currentTimeMillis() + Util.getTempTokenValidity() * 1000))) {
				try {
					IAMUtil.addCookie(getResponse(), "_iamoi",
							CryptoUtil.EAREncrypt("accounts.ear.secret.label", digest, false), null,
							Util.getTempTokenValidity(), true, true, true, -1L);
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "@@@Exception while ear encryption", e);
				}
			}
		}
	}

	@Override
	public JSONObject getTokenDetails() {
		String digest = OrgUserInvitationResource.getDigest();
		JSONObject fsJson = CSPersistenceAPIImpl.getDigestTokenDetails(digest);
		// optLong gives 0 when "token_validity" is missing, so such details count as expired.
		// Expiry clears the digest token, sets ERROR_CODE 14 and returns null.
		if (System.currentTimeMillis() > fsJson.optLong("token_validity")) {
			LOGGER.log(Level.WARNING, "@@@Temp digest token expired ");
			Util.clearDigestToken(getRequest(), new IAMResponse(getResponse()));
			getRequest().setAttribute("ERROR_CODE", 14);
			return null;
		}
		return fsJson;
	}

	/**
	 * Selects the ORG_INVITATION implementation of FederatedActions.
	 */
	@Override
	public FederatedActionsImpls getFSActionImpl() {
		return FederatedActionsImpls.ORG_INVITATION;
	}

}

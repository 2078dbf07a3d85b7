/*
 * Serves REST operations on users of a child organization that the calling partner account
 * oversees. fetch looks up one user by email and reports name, active flag and org id. create
 * places a list of emails into a child org, either adding them directly or inviting them, and
 * collects a status entry per email. update enables or disables a user only after checking that
 * the caller is the child org's parent and that both accounts are enabled. isDomainConfirmed
 * decides inside create whether a direct add or an invite is used.
 */
package com.zoho.accounts.webclient.handlers.childorg;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.handler.GeoDCHandler;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChildOrgUserResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(ChildOrgUserResource.class.getName());

	/**
	 * The identifier is used as an email. An unknown user is reported in the body as "Failure"
	 * with a reason rather than as an error. Any exception is logged and becomes GENERAL_ERROR.
	 */
	public ResourceObject fetch(ICRESTUri restURI, String identifer) throws ICRESTException {
		try {
			String emailId = identifer;
			JSONObject result = new JSONObject();
			User user = Util.USERAPI.getUser(emailId);
			if(Util.isValid(user)) {
				result.put("Name", user.getDisplayName());
				result.put("active_status", user.isActive());
				result.put("org_id", user.getZOID());
				result.put("result", "Success");
			} else {
				result.put("result", "Failure");
				result.put("Reason", "invalid user");
			}
			return new DefaultResourceObject(result);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error while fetching the user in the child org", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR);
		}
	}

    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
        try {
            User partnerUser = IAMUtil.getCurrentUser();
            // The parent identifier names the child org, either by numeric id or by a contact's
            // email.
            String childOrgContact = (String) restURI.getParentIdentifier();
            if (childOrgContact == null) {
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
                        .addCustomData("error", "child org  contact required");
            }
            Long childOrgId = null;
            // A numeric value such as "12345" is taken directly as org id 12345. Anything else is
            // looked up as a user email, and that user's ZOID is used instead.
            try {
                childOrgId = Long.parseLong(childOrgContact);
            } catch (NumberFormatException e) {
                User user = Util.USERAPI.getUser(childOrgContact);
                childOrgId = user.getZOID();
            }
            JSONArray emailIds = (JSONArray) resourceObject.get("emailIds");
            String userName = resourceObject.has("userName") ? (String) resourceObject.get("userName") : null;
            String serviceurl = resourceObject.has("serviceurl") ? (String) resourceObject.get("serviceurl") : null;
            String ipaddress = resourceObject.has("ipaddress") ? (String) resourceObject.get("ipaddress") : null;
            JSONArray userStatus = new JSONArray();

            // An empty emailIds array skips the loop, and the response then carries an empty
            // status array.
            if (emailIds.length() != 0) {
                for (int i = 0; i < emailIds.length(); i++) {
                    JSONObject indUser = new JSONObject();
                    String userEmail = emailIds.getString(i);
                    indUser.put("useremail", userEmail);
                    // An IAMException for one email is recorded on that email's entry as "General
                    // Error" and the loop goes on. Other exception types abort the whole request
                    // through the outer handlers.
                    try {
                        User indusr = Util.USERAPI.getUser(userEmail);
                        // An email that already belongs to a user (U106) or already has a
                        // data-center location (Z112) is rejected before any add or invite.
                        if (indusr != null) {
                            throw new IAMException(IAMException.IAMErrorCode.U106);
                        }
                        if (GeoDCHandler.getUserLocation(userEmail) != null) {
                            throw new IAMException(IAMException.IAMErrorCode.Z112);
                        }
                        // An email on a verified domain is added straight to the org, and its
                        // entry gets no invite_status. Other emails are invited, using the
                        // optional serviceurl and ipaddress.
                        if (isDomainConfirmed(userEmail)) {
                            Util.USERAPI.addUserToOrg(childOrgId, userEmail, null, true);
                        } else {
                            Util.ORGAPI.inviteUser(childOrgId, userEmail, true, serviceurl, ipaddress);
                            indUser.put("invite_status", "success");
                        }
                    } catch (IAMException e) {
                        indUser.put("error", "General Error");
                        LOGGER.log(Level.WARNING, "Error while creating the user in the child org", e);
                    }
                    userStatus.put(indUser);
                }
            }

            WriteResourceObject wro = new WriteResourceObject(restURI);
            wro.addCustomProperty("status", userStatus);
            return wro;
        } catch (IAMException e) {
            LOGGER.log(Level.SEVERE, "Exception while adding child org user", e);
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorMessage(e.getErrorDescription())
                    .setCustomErrorCode(e.getErrorCode());
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while adding child org user", e);
            throw ICRESTException.getInstance(e);
        }
    }

	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject)
			throws ICRESTException {
		try {
            User partnerUser = IAMUtil.getCurrentUser();
			if (resourceObject == null) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE, "childorguser");
			}
			boolean isupdated = false;
			WriteResourceObject wro = new WriteResourceObject(uri);
			// A status of 1 activates the user, and any other value deactivates them.
			int status = resourceObject.getInt("status");
			String userEmail = identifier;
			User user = Util.USERAPI.getUser(userEmail);
			String userZaid = String.valueOf(user.getZOID());
			String partnerZaid = String.valueOf(partnerUser.getZOID());
			Org childOrg = Util.ORGAPI.getOrg(user.getZOID());
			// The caller's ZOID and the child org's parent ZAID are compared as strings. A missing
			// org or a mismatch is refused as NO_PERMISSION.
			if (childOrg == null || !partnerZaid.equals(String.valueOf(childOrg.getParentZAID()))) {
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorMessage("Conflict in the parent ZAID");
			}
			AccountsProto.Account acc = Accounts.getAccountURI(userZaid).GET();
			AccountsProto.Account partnerAcc = null;

			// The child account is checked first, then the partner account. Both must exist and be
			// enabled before any status change is made.
			if(acc != null && acc.getIsEnabled()) {
				partnerAcc = Accounts.getAccountURI(partnerZaid).GET();
				if (partnerAcc == null || !partnerAcc.getIsEnabled()) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_ORG, "partner account is not found or inactive");
				}
			} else {
				throw new ICRESTException(ICRESTErrorCode.INVALID_ORG, "child org account is not found or inactive");
			}
			if (user != null) {
				isupdated = Util.USERAPI.activateUser(user.getZUID(), status == 1 ? true : false);
			}

			// The response status follows activateUser's boolean result rather than the requested
			// value.
			if (isupdated) {
				wro.addCustomProperty("status", "success");
			} else {
				wro.addCustomProperty("status", "failure");
			}
			wro.addCustomProperty("useremail", userEmail);
			return wro;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error while updating the user status in the child org", e);
			throw ICRESTException.getInstance(e);
		}
	}
	
	public static boolean isDomainConfirmed(String emailAddress) {
		boolean isDomainConfirmed = false;
		try {
			String[] emailParts = emailAddress.split("@");
			if (emailParts != null && emailParts.length == 2) {
				String domain = emailParts[1];
				OrgDomain dom = Util.ORGAPI.getOrgDomain(domain);
				if (dom != null && dom.isVerified()) {
					isDomainConfirmed = true;
				}
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Exception during the domain confirmation check", ex);
		}
		return isDomainConfirmed;
	}

}

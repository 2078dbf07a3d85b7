/*
 * Handles importing an invited user from another data center into an org in this one, and keeps
 * that imported copy in step with the origin afterwards. fetch checks an invitation digest and
 * reports the clone zoid, the invitation email and the org details, but only when no account with
 * that email exists here yet. create takes the exported data and either reports an
 * already-registered matching user or passes the invite to OrgUserInvitationResource with the
 * import flag set. importMultiDCUser records the new user's zuid as the uri attribute "zuid",
 * which create then returns as clone_zuid. update replays a change notification from the origin
 * onto the cloned user's resources, and delete hands off to OrgUserInvitationResource.
 */
package com.zoho.accounts.internal.interdc.multidc;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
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
import com.zoho.resource.Representation;
import com.zoho.resource.ResourceMetaDataUtil;
import com.zoho.resource.ResourceProto;
import com.zoho.resource.URI;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class MultiDCImportResource extends ICRESTResourceHandler {
	
	private static final Logger LOGGER = Logger.getLogger(MultiDCImportResource.class.getName());
	
	/**
	 * The identifier is an invitation digest, and origin_dc and origin_zoid come from the current
	 * request. Every failed check throws, so a returned object means the invite can be imported.
	 */
	public ResourceObject fetch(ICRESTUri _uri, String identifier) throws ICRESTException {
		
		try {
			JSONObject resObject = new JSONObject();
			Org org = null;
			String inviteEmail = null;
			String cloneZoid = null;
			AccountsProto.Account.Digest digest = OrgUserInvitationResource.validateDigest(identifier, false);
			HttpServletRequest req = IAMUtil.getCurrentRequest();
			String originDc = req.getParameter("origin_dc");
			String originZoid = req.getParameter("origin_zoid");
			JSONObject argsData = new JSONObject(digest.getArgsData());
			Map<String, Object> metaDetails = null;
			// For "sorg" digests the invitation is looked up by converted org type, the digest
			// zid, the org type and the email, and the org is found through the resolved clone
			// zoid. Other digests use the digest zid itself as the org id.
			if (digest.getZidType().equals("sorg")) {
				int orgType = argsData.getInt(AccountsConstants.DigestParams.ORG_TYPE.dbValue());
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation invitation = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation) RestProtoUtil.GET(AccountsInternal.getServiceOrgInvitationURI(ServiceOrgUtil.getconvertedOrgType(orgType), digest.getZid(), orgType, digest.getEmailId()));
				if(invitation == null) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_DIGEST.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_DIGEST.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.URL.DESC"));
				}
				addInvitedByUserDetails(invitation.getInvitedBy(), resObject);
				// This must follow addInvitedByUserDetails: getString throws a JSONException when
				// contact_email was not put, which happens when the inviter is not a valid zid, is
				// not found or has no contact email.
				OrgUserInvitationResource.validateSorgInvitation(invitation, resObject.getString("contact_email"));
				
				//The invited account may have been migrated to an org; resolve the clone zoid accordingly
				cloneZoid = getServiceOrgInvitationZoid(digest, argsData);
				
				// A user type of 7, or a clone zoid that is not valid, is reported as the account
				// already existing in another DC.
				if (invitation.getUserType() == 7 || !Util.isValid(cloneZoid)) {
					throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ACCOUNT.EXISTS.IN.ANOTHER.DC", originDc, Util.getSupportEmailId()));
				}
				
				inviteEmail = invitation.getEmailId();
				JSONObject invjsonObject = null;
				if (IAMUtil.isValid(invitation.getArgsData())) {
					invjsonObject = new JSONObject(invitation.getArgsData());
				}
				
				metaDetails = Confirmation.addServiceOrgTemplateDetails(orgType, digest.getZid(), invitation, invjsonObject, argsData.has(AccountsConstants.DigestParams.USE_APPSERVICE_LOGO.dbValue()));
				// When the service org was migrated, this is the org for the ZAID taken from the
				// digest zid, not for the zoid stored in the digest arguments.
				org = Util.ORGAPI.getOrg(IAMUtil.getLong(cloneZoid));
			}
			else {
				org = Util.ORGAPI.getOrg(Util.getLong(digest.getZid()));
				AccountsProto.Account.Invitation invitation = Confirmation.validateAndGetOrgInvitation(org, digest, argsData);
				cloneZoid = digest.getZid();
				inviteEmail = invitation.getEmailId();
				addInvitedByUserDetails(invitation.getInvitedBy(), resObject);
				metaDetails = Confirmation.getOrgDetails(org, invitation, argsData);
			}
			
			// Any existing account with the invited email ends in an exception. A non-org user
			// gets USER_EXISTS, a member of the clone org gets "already member", and a member of
			// another org gets "belongs to another org". So only an email with no account here
			// reaches the import checks below.
			User invitedUser = Util.USERAPI.getUser(inviteEmail);
			if (invitedUser != null) {
				if (!invitedUser.isOrgUser()) {
					throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode(IAMStatusCode.StatusCode.USER_EXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MULTIDC.INVITATION.ERROR.USER.ALREADY.HAS.CHILDACCOUNT"));
				}
				
				if (invitedUser.getZoid().equals(cloneZoid)) {
					throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_USER_ALREADY_MEMBER_IN_ORG.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_USER_ALREADY_MEMBER_IN_ORG.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.USER.ALREADY.JOINED.IN.ORG"));
				}
				
				// The support contact is taken from the invited org, not from the org the user
				// currently belongs to. The message shows the email, the current org's name, the
				// invited org's name and that contact.
				String currentOrgAdmin = DataHandler.getInstance().getOrgContactSupportEmail(org);
				Org currentOrg = Util.ORGAPI.getOrg(IAMUtil.getLong(invitedUser.getZoid()));
				
				throw new ICRESTException(ICRESTErrorCode.INVALID_ORG).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_USER_BELONGS_TO_ANOTHER_ORG.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_USER_BELONGS_TO_ANOTHER_ORG.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.CANNOT.JOIN.ANOTHER.ORG", inviteEmail, currentOrg.getDisplayName(), org.getDisplayName(), currentOrgAdmin));
			}
			
			// Checked after the account checks, so a used link whose email already has an account
			// here reports the more specific account error, not an invalid URL.
			if (digest.getIsValidated()) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_DIGEST.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_DIGEST.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.URL.DESC"));
			}
			
			MultiDCUtil.validateImport(org, originDc, originZoid);
			
			// putOpt skips null values, so an absent app name leaves the key out of the response.
			resObject.putOpt("app_name", digest.getAppName());
			resObject.putOpt("clone_zoid", cloneZoid);
			resObject.putOpt("invitation_email", inviteEmail);
			if (metaDetails != null) {
				resObject.putOpt("org_details", metaDetails);
			}
			
			return new DefaultResourceObject(resObject);
		}
		catch (Exception e) {
			// Every exception, including the ICRESTExceptions thrown above, is logged and then
			// converted by getICRESTException.
			LOGGER.log(Level.SEVERE, "@@@Multi-DC : Exception when fetching multi-dc invitation info", e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}
	
	/**
	 * The metadata in export_data must carry digest, invitation_email and service_language.
	 * getString throws if any is missing. The digest's email must equal invitation_email,
	 * otherwise U104 is thrown.
	 */
	@Override
	public WriteResourceObject create(ICRESTUri _uri, ResourceObject object) throws ICRESTException {
		try {
			JSONObject exportData = new JSONObject(object.get("export_data").toString());
			JSONObject metaData = exportData.getJSONObject("metadata");
			String identifier = metaData.getString("digest");
			String email = metaData.getString("invitation_email");
			// The language is stored on the current request before any other work, so code that
			// runs later in this request can read it.
			IAMUtil.getCurrentRequest().setAttribute("service_language", metaData.getString("service_language"));

			AccountsProto.Account.Digest digestObject = OrgUserInvitationResource.validateDigest(identifier, false);
			if (!digestObject.getEmailId().equals(email)) {
				throw new IAMException(IAMException.IAMErrorCode.U104);
			}
			
			WriteResourceObject responseObj = new WriteResourceObject(_uri);
			User cloneDCUser = Util.USERAPI.getUser(digestObject.getEmailId());
			if (cloneDCUser != null) {//User registered in clone DC after export
				String cloneZoid;
				// The clone zoid is resolved the same way fetch resolves it. Example: for a "sorg"
				// digest whose sub service was migrated, the zoid is the ZAID from the digest zid,
				// and the existing user must belong to that org.
				if ("sorg".equalsIgnoreCase(digestObject.getZidType())) {
					JSONObject digest = new JSONObject(digestObject.getArgsData());
					cloneZoid = getServiceOrgInvitationZoid(digestObject, digest);
				}
				else {
					cloneZoid = digestObject.getZid();
				}
				
				// An existing user in a different org gets JR105. A user in the expected org gets
				// its own zuid and the IAM URL, and the invite is not processed again.
				if (!cloneDCUser.getZoid().equals(cloneZoid)) {
					throw new IAMException(IAMException.IAMErrorCode.JR105);
				}
				
				String redirectUrl = Util.getIAMURL();
				return responseObj.addCustomProperty("clone_zuid", cloneDCUser.getZuid()).addCustomProperty("redirect_url", redirectUrl);
			}

			String redirectUrl = null;
			if ("sorg".equalsIgnoreCase(digestObject.getZidType())) {
				redirectUrl = OrgUserInvitationResource.processServiceOrgInvite(_uri, identifier, object, digestObject, true);
			}
			else {
				redirectUrl = OrgUserInvitationResource.processAppAccountInvite(_uri, identifier, object, digestObject, true);
			}
			// The zuid is read from the uri attribute "zuid", which importMultiDCUser sets on the
			// uri passed to it.
			return responseObj.addCustomProperty("clone_zuid", _uri.getAttribute("zuid")).addCustomProperty("redirect_url", redirectUrl);
		}
		catch (Exception e) {
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}

	/**
	 * master_domain_zuid must belong to a cloned user, otherwise U161 is thrown. rarn_notification
	 * supplies the resource name, the method, an optional child_zid and, for updates,
	 * modified_field. The change is sent to the matching resource under the user's ZAID.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri uri, String master_domain_zuid, ResourceObject object) throws ICRESTException {
		try {
			User user = Util.USERAPI.getUserFromZUID(master_domain_zuid);
			if (user == null || !user.isClonedUser()) {
				throw new IAMException(IAMException.IAMErrorCode.U161);
			}
			String zaid = user.getZaid();
			JSONObject changelog = new JSONObject(object.get("rarn_notification").toString());
			String resource = changelog.getString("resource");
			// optString yields an empty string when child_zid is absent. This value is only used
			// as the child identifier for useremail and mobilescreenname.
			String rIdentifier = changelog.optString("child_zid");
			String method = changelog.getString("method");
			// A cloned user record can only be updated this way; creating or deleting the user
			// itself gives Z121. Any resource not listed in the switch gives Z101.
			if (resource.equals("user") && (method.equalsIgnoreCase("post") || method.equalsIgnoreCase("delete"))) {
				throw new IAMException(IAMException.IAMErrorCode.Z121);
			}

			URI propagationURI = null;
			switch (resource) {
				case "user":
					propagationURI = Accounts.getUserURI(zaid, master_domain_zuid);
					break;
				case "preference":
					propagationURI = Accounts.getPreferenceURI(zaid, master_domain_zuid);
					break;
				case "useremail":
					propagationURI = Accounts.getUserEmailURI(zaid, master_domain_zuid, rIdentifier);
					break;
				case "mobilescreenname":
					propagationURI = Accounts.getMobileScreenNameURI(zaid, master_domain_zuid, rIdentifier);
					break;
				default:
					throw new IAMException(IAMException.IAMErrorCode.Z101);
			}
			
			// Each propagated call carries the multi-dc-import marker that importMultiDCUser also
			// sets on its POST.
			propagationURI.addAttribute("multi-dc-import", "true");
			
			boolean isSuccess = false;
			// Delete returns the result of the DELETE call. Any other method reports true once its
			// call completes without an exception.
			if ("delete".equalsIgnoreCase(method)) {
				isSuccess = propagationURI.DELETE();
			}
			else {
				ResourceProto.ResourceMetaData resMetaData = ResourceMetaDataUtil.getInstance(resource);
				Row rowMaster = new Row(resMetaData.getTableName());
				List<String> columnsToIgnore = MultiDCUtil.getColumnsToIgnore(resource);
				if ("post".equalsIgnoreCase(method)) {
					// Keys are looked up in the changelog by the descriptor's own field name, and
					// are set on the row under the upper-cased name. Ignored columns are skipped.
					for (String field : DBUtil.getFieldDescriptors(resource).keySet()) {
						if(columnsToIgnore != null && columnsToIgnore.contains(field)){
							continue;
						}
						
						Object value = changelog.opt(field);
						String upperField = field.toUpperCase();
						// If the changelog lacks the email or screen-name column, child_zid fills
						// it. So a useremail POST whose notification carries only child_zid still
						// sends the address.
						if (value == null && (upperField.equals(Accounts.RESOURCE.USEREMAIL.EMAIL_ID.column()) || upperField.equals(Accounts.RESOURCE.MOBILESCREENNAME.MOBILE_SCREEN_NAME.column()))) {
							value = rIdentifier;
						}
						
						// Fields with no value are left unset on the row rather than written as
						// null.
						if(value != null) {
							rowMaster.set(upperField, value);
						}
					}
					propagationURI.POST(DBUtil.getMessage(resource, rowMaster));
					isSuccess = true;
				}
				else {
					boolean isModified = false;
					// Any method other than post or delete is handled as an update. getJSONObject
					// throws if modified_field is absent.
					JSONObject modifiedFields = changelog.getJSONObject("modified_field");
					for (String field : modifiedFields.keySet()) {
						if(columnsToIgnore != null && columnsToIgnore.contains(field)){
							continue;
						}
						
						rowMaster.set(field.toUpperCase(), modifiedFields.get(field));
						isModified = true;
					}

					// If every modified field is in the ignore list, no PUT is sent, yet
					// is_success is still reported as true.
					if (isModified) {
						propagationURI.PUT(DBUtil.getMessage(resource, rowMaster));
					}
					isSuccess = true;
				}
			}
			
			return new WriteResourceObject(uri).addCustomProperty("is_success", isSuccess);
		}
		catch (Exception e) {
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}

	/**
	 * Deletion goes through a new OrgUserInvitationResource with the same uri and email id.
	 */
	@Override
	public boolean delete(ICRESTUri uri, String emailId) throws ICRESTException {
		OrgUserInvitationResource orgUserInvitationResource = new OrgUserInvitationResource();
		return orgUserInvitationResource.delete(uri, emailId);
	}
	
	/**
	 * This runs only when cloneInviteZoid is valid and equals the clone_zoid in the export
	 * metadata; otherwise it throws MULTIDC_INVITATION_NO_SUCH_INVITE_ORG. The org is checked
	 * against the exported origin DC and origin zoid before any user is created.
	 */
	public static String importMultiDCUser(ICRESTUri _uri, ResourceObject object, String cloneInviteZoid,int userRole) throws Exception {
		JSONObject exportData = new JSONObject(object.get("export_data").toString());
		JSONObject metaData = exportData.getJSONObject("metadata");
		String cloneZoid = metaData.getString("clone_zoid");
		if (IAMUtil.isValid(cloneInviteZoid) && cloneInviteZoid.equals(cloneZoid)) {
			String originServer = metaData.getString("origin_zuid");
			String orgServerzoid = metaData.getString("origin_zoid");
			String originDc = metaData.getString("origin_dc");
			Org org = Util.ORGAPI.getOrg(IAMUtil.getLong(cloneZoid));

			MultiDCUtil.validateImport(org, originDc, orgServerzoid);

			JSONObject import_data_obj = exportData.getJSONObject("user_data");
			// The role is set first, and the exported user_data is then loaded into the same
			// builder.
			AccountsProto.Account.User.Builder ub = AccountsProto.Account.User.newBuilder().setUserRole(userRole);
			Representation.loadFromJSON(ub, import_data_obj.toString());
			
			// The new user keeps a link back to its origin account: the origin zuid and DC, marked
			// as the ORIGIN_DC type.
			AccountsProto.Account.User.UserMultiDCInfo userMDCInfo = AccountsProto.Account.User.UserMultiDCInfo.newBuilder().setMultidcZuid(originServer).setDc(originDc).setDcType(AccountsInternalConst.MultiDCType.ORIGIN_DC.getType()).build();
			ub.addUserMultiDCInfo(userMDCInfo);
			// The POST's resource instance is the new user's zuid. It is returned and also left on
			// the uri for the caller.
			String zuid = RestProtoUtil.POST(Accounts.getUserURI(cloneZoid).addAttribute("multi-dc-import", "true"), ub.build()).getResourceInstance();

			_uri.setAttribute("zuid", zuid);
			return zuid;
		}
		else {
			throw new ICRESTException(ICRESTErrorCode.INVALID_ORG).setCustomErrorCode(IAMStatusCode.StatusCode.MULTIDC_INVITATION_NO_SUCH_INVITE_ORG.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.MULTIDC_INVITATION_NO_SUCH_INVITE_ORG.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MULTIDC.INVITATION.NO.SUCH.INVITE.ORG"));
		}
	}
	
	/**
	 * The zoid starts as the ZOID entry of the digest arguments, or an empty string when that
	 * entry is absent. If the service org sub service is not found, ORG_USER_INVITATION_NOT_EXISTS
	 * is thrown. If it was migrated to an org, the ZAID derived from the digest zid replaces the
	 * zoid.
	 */
	private static String getServiceOrgInvitationZoid(AccountsProto.Account.Digest digest, JSONObject digestArgs) throws Exception {
		int orgType = digestArgs.getInt(AccountsConstants.DigestParams.ORG_TYPE.dbValue());
		String cloneZoid = digestArgs.optString(AccountsConstants.DigestParams.ZOID.dbValue());
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService soss = AccountsInternal.getServiceOrgSubServiceURI(ServiceOrgUtil.getconvertedOrgType(orgType), digest.getZid(), orgType).GET();
		if (soss == null) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_NOT_EXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_NOT_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.URL.DESC"));
		}
		if (soss.getMigratedToOrg()) {
			cloneZoid = RestProtoUtil.getZAIDFromZAAID(digest.getZid());
		}
		return cloneZoid;
	}
	
	/**
	 * Both keys are added together, or neither: that requires a valid inviter zid, an existing
	 * user and a valid contact email. Otherwise resObject is left unchanged.
	 */
	private static void addInvitedByUserDetails(String invitedBy, JSONObject resObject) throws IAMException {
		if (IAMUtil.isValidZid(invitedBy)) {
			User user = Util.USERAPI.getUserFromZUID(invitedBy);
			if (user != null && IAMUtil.isValid(user.getContactEmail())) {
				resObject.putOpt("inviter_name", user.getDisplayName());
				resObject.putOpt("contact_email", user.getContactEmail());
			}
		}
	}
}

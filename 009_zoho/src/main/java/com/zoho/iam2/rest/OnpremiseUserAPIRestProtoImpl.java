/*
 * Carries out on-premise user administration: adding a service role, assigning or removing a
 * user's role, deleting a user name and changing a user's org role. The role operations check the
 * current user with Util.isUserinIAMRole and OnPremiseUtil.isUserAllowedToManageRoles, then hand
 * the work to Util.SERVICEAPI, CSPersistenceAPIImpl or RestProtoUtil. updateOrgUserRole checks org
 * membership and admin counts, applies the change through RestProtoUtil.changeUserRole and, only
 * if that succeeds, calls sendNotificationMail. The only shared state is the static logger.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OnpremiseUserAPI;
import com.adventnet.iam.Org;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.mail.SendMail;
import com.zoho.accounts.mail.SendMail.MailType;
import com.zoho.accounts.onprem.util.OnPremiseUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class OnpremiseUserAPIRestProtoImpl implements OnpremiseUserAPI {
	
	private static final Logger LOGGER = Logger.getLogger(OnpremiseUserAPIRestProtoImpl.class.getName());

	@Override
	public boolean addRole(String serviceName, String roleName, String roleDesc) throws IAMException {
		
		boolean result = false;
		String[] roles = { "IAMAdmininistrator", "IAMServiceAdmin" };
		if(!Util.isUserinIAMRole(IAMUtil.getCurrentUser(), roles))
		{
			throw new IAMException(IAMErrorCode.ACL01);
		}

		if(Util.isUserinIAMRole(IAMUtil.getCurrentUser(),new String[]{"IAMAdmininistrator"}) || OnPremiseUtil.isUserAllowedToManageRoles(IAMUtil.getCurrentUser().getZUID(), serviceName, roleName)||Util.isDevelopmentSetup())
		{
			result = Util.SERVICEAPI.addRole(serviceName, roleName, roleDesc, false);
		}
		return result;
	}

	@Override
	public void assignRole(String serviceName, String[] loginNameArr, String roleName) throws IAMException {
		
		if(!Util.isValid(serviceName) && !Util.isValid(roleName) && loginNameArr != null){
			throw new IAMException(IAMErrorCode.U109);
		}
		// The configured day count defaults to -1. For example, 30 days gives now plus
		// 2,592,000,000 ms, and -1 gives one day before now.
		long expiryTime = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(((Integer) AccountsConfiguration.getConfigurationTyped("role.privilege.expiry.default.days", -1)).longValue());
		// Only IAMAdmininistrator or a user allowed to manage this service and role may assign it,
		// with no development-setup exception as in addRole.
		if(!Util.isUserinIAMRole(IAMUtil.getCurrentUser(),new String[]{"IAMAdmininistrator"}) && !OnPremiseUtil.isUserAllowedToManageRoles(IAMUtil.getCurrentUser().getZUID(), serviceName, roleName))
		{
			throw new IAMException(IAMErrorCode.ACL01);
		}
		// The single role is wrapped in a one-element array for the account call, which gets every
		// login name at once.
		CSPersistenceAPIImpl.createServiceAccount(loginNameArr, serviceName, new String[] { roleName }, expiryTime);
		LOGGER.log(Level.INFO, "Role Assigned Successfully.");
	}

	@Override
	public boolean deleteUserRole(String serviceName, String loginNameArr, String roleName) throws IAMException {
		
		boolean isDeleted = false;
		if(!Util.isValid(serviceName) && !Util.isValid(roleName) && loginNameArr != null){
		  throw new IAMException(IAMErrorCode.U109);
		}
		String[] roles = { "IAMAdmininistrator", "IAMServiceAdmin" };
		UserEmail email = Util.USERAPI.getEmail(loginNameArr);
		// The caller needs one of the two roles, and the login name must not resolve to the
		// caller's own ZUID; otherwise ACL01 is thrown.
		if(Util.isUserinIAMRole(IAMUtil.getCurrentUser(),roles) && (email == null || email.getZUID() != IAMUtil.getCurrentUser().getZUID()))
		{
			if(Util.isUserinIAMRole(IAMUtil.getCurrentUser(),new String[]{"IAMAdmininistrator"}) || OnPremiseUtil.isUserAllowedToManageRoles(IAMUtil.getCurrentUser().getZUID(), serviceName, roleName)||Util.isDevelopmentSetup())
			{
				// The role is removed by a REST DELETE on the URI built from service, role and
				// target ZUID, and its result becomes the return value.
				isDeleted = RestProtoUtil.DELETE(AppResource.getUserSystemRolesURI(serviceName , roleName , email.getZUID()));
			}
		}
		else
		{
			throw new IAMException(IAMErrorCode.ACL01);
		}
		return isDeleted;
	}

	@Override
	public boolean deleteUserName(long ZUID, String userName) throws IAMException {

		return Util.USERAPI.deleteUserName(ZUID, userName);
	}

	@Override
	public boolean updateOrgUserRole(long ZUID, int userRole) throws IAMException {

		boolean isUpdated = false;
		User user = IAMUtil.getCurrentUser();
		User roleRequiredUser = Util.USERAPI.getUser(String.valueOf(ZUID));
		try {
			// When callers change their own role while holding role 1, the request is refused if
			// more than one user in their account has role 1. For example, a count of 2 throws
			// ACL01, while 1 lets it proceed.
			if (user.getZuid().equals(String.valueOf(ZUID)) && user.getUserRole() == 1) {
				long count = Accounts.getUserURI(user.getZaid()).getQueryString()
						.setCriteria(new Criteria(
								Accounts.RESOURCE.USER.USER_ROLE, Criteria.Comparator.EQUALS, 1))
						.build().COUNT();
				if (count > 1) {
					throw new IAMException(IAMErrorCode.ACL01);
				}
			} else if (!user.getZoid().equals(roleRequiredUser.getZoid())) {
				throw new IAMException(IAMErrorCode.ACL01);
			}
			Org org = Util.ORGAPI.getOrg(user.getZoid());
			// The org contact is looked up before the change, so the mail goes to the contact as
			// it stood before it.
			User oldSuperAdmin = Util.USERAPI.getUser(String.valueOf(org.getOrgContact()));
			isUpdated = RestProtoUtil.changeUserRole(roleRequiredUser, userRole, true);
			// The mail is sent only when changeUserRole reports success.
			if (isUpdated) {
				sendNotificationMail(roleRequiredUser.getUserRole(), userRole, org.getOrgName(), oldSuperAdmin,
						roleRequiredUser, user);
			}
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception occured while updating org user role", e);
			// The ResourceException is logged, then turned into an IAMException for the caller.
			com.zoho.accounts.internal.util.Util.throwIAMException(e);
		}
		return isUpdated;
	}

	/**
	 * The mail goes to the old org contact's address (EMAIL), while EMAIL_ID names the changed
	 * user. An oldRole of -1 marks a new user labelled Admin; otherwise newRole 1 is labelled
	 * Admin and any other value, such as 0, Super Admin.
	 */
	private void sendNotificationMail(int oldRole, int newRole, String orgName, User oldSuperAdmin,
			User roleUpdatedUser, User updatedByUser) {
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("EMAIL_ID", roleUpdatedUser.getContactEmail());
		paramMap.put("EMAIL", oldSuperAdmin.getContactEmail());
		paramMap.put("ORG_NAME", orgName);
		paramMap.put("FIRST_NAME", IAMUtil.isValid(oldSuperAdmin.getFirstName()) ? oldSuperAdmin.getFirstName() : null);
		if (oldRole == -1) {
			paramMap.put("IS_NEW", "true");
			paramMap.put("ROLE", "Admin");
		} else {
			paramMap.put("OLD_ROLE", String.valueOf(oldRole));
			paramMap.put("NEW_ROLE", String.valueOf(newRole));
			paramMap.put("ROLE", newRole == 1 ? "Admin" : "Super Admin");
		}
		if (updatedByUser != null) {
			paramMap.put("CHNAGED_BY", "true");
			paramMap.put("CHANGED_BY", updatedByUser.getContactEmail());
		}
		try {
			JSONObject json = new JSONObject(paramMap);
			// IS_NEW is only present, as "true", when oldRole was -1, so isNewUser is false
			// otherwise.
			boolean isNewUser = "true".equalsIgnoreCase((String) paramMap.get("IS_NEW"));
			json.put("MAIL_SUBJECT_I18N_KEY",
					isNewUser ? "IAM.USER.ROLE.CHANGE.NOTIFICATION.MAIL.NEWUSER.SUBJECT"
							: "IAM.USER.ROLE.CHANGE.NOTIFICATION.MAIL.NEWUSER.SUBJECT");
			json.put("IS_NEW_USER", isNewUser);
			// Images are looked up in an images folder beside the server home, through "..".
			json.put("IMG_PATH",
					com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator
							+ "images");
			SendMail sendMail = SendMail.getNewInstance(MailType.NOTIFY_ORG_USER_ROLE_CHANGE,
					(String) paramMap.get("EMAIL"), json);
			sendMail.sendInstantMail();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while sending password expiry mail alert", e);
		}
	}
}

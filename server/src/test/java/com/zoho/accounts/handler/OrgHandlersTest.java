package com.zoho.accounts.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy;
import com.zoho.accounts.mail.LocalServer;
import com.zoho.resource.util.RESTConstants;

/** The validators that Accounts/extended-db-functions.conf lists for a table run on its writes. */
public class OrgHandlersTest {

	@BeforeClass
	public static void start() throws Exception {
		LocalServer.start();
	}

	@AfterClass
	public static void stop() {
		LocalServer.stop();
	}

	@Test
	public void anUnknownMFAModeIsRefusedAndNothingIsStored() throws Exception {
		Accounts.MFAPolicyURI uri = Accounts.getMFAPolicyURI("7001", "corp"); //No I18N
		try {
			uri.POST(MFAPolicy.newBuilder().setEnable(1).setAllowedModes("999").build()); //No I18N
			fail();
		} catch (IAMException e) {
			assertEquals(IAMException.IAMErrorCode.MFA101, e.getErrorCodeObj());
		}
		assertNull(uri.GET());
	}

	/**
	 * #92: a signed-out sign-up writes its new user's mobile login name, as no org's policy binds
	 * a request without a current user; a signed-in member whose org lets only admins change it
	 * (CHANGE_PRIMARY_EMAIL) is refused (IAMUtil.isCurrentUserAllowed, U114).
	 */
	@Test
	public void aMobileLoginNameIsWrittenSignedOutButTheOrgPolicyBindsAMember() throws Exception {
		Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.newBuilder().setZaid("7011").setAccountName("acme7011").setAccountType("ORG").setIsEnabled(true).build()); //No I18N
		Accounts.getUserURI("7011").addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.User.newBuilder().setZuid("7012").setUserStatus(1).setUserRole(0).build()); //No I18N
		Accounts.getPolicyURI("7011").POST(Account.Policy.newBuilder().setPolicyKey(OrgPolicy.Policy.CHANGE_PRIMARY_EMAIL.getName()).setPolicyValue("1").build()); //No I18N
		Accounts.getMobileScreenNameURI("7011", "7012").POST(Account.User.MobileScreenName.newBuilder().setMobileScreenName("91-9876543210").setUserMobileStatus(1).build()); //No I18N
		IAMUtil.setCurrentUser(Util.USERAPI.getUser(7012L));
		try {
			Accounts.getMobileScreenNameURI("7011", "7012").POST(Account.User.MobileScreenName.newBuilder().setMobileScreenName("91-9876543211").setUserMobileStatus(1).build()); //No I18N
			fail();
		} catch (IAMException e) {
			assertEquals(IAMException.IAMErrorCode.U114, e.getErrorCodeObj());
		} finally {
			IAMUtil.cleanupThreadCredentials();
		}
	}
}

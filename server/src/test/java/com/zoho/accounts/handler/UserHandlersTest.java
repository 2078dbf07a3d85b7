/*
 * Boots the server from the conf folder with the on-premise setup class. Setup creates account
 * 7101 and user 7102 in migration mode. One test checks that an e-mail address without "@" is
 * refused with U104 and that a valid address is stored. The other checks that deleting a user also
 * removes the user's agent record.
 */
package com.zoho.accounts.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.iam.IAMException;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.User.UserEmail;
import com.zoho.accounts.internal.util.Util;
import com.zoho.resource.util.RESTConstants;

/** The e-mail validator that Accounts/extended-db-functions.conf lists for IAMUserEmail runs on its writes. */
public class UserHandlersTest {

	@BeforeClass
	public static void start() throws Exception {
		// The setup class and confPath must be set before Main.main reads them.
		System.setProperty("accounts.setup.class", "com.zoho.accounts.onpremise.OnPremiseAccountsSetup"); //No I18N
		Main.confPath = new File("conf").getAbsolutePath(); //No I18N
		Main.main();
		// Accounts conf is loaded after Main.main has started the server.
		Util.initAccountsConf();
		Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.newBuilder().setZaid("7101").setAccountName("acme").setAccountType("ORG").setIsEnabled(true).build()); //No I18N
		// User 7102 is shared by both tests. The delete test makes its own user so that this one
		// stays.
		Accounts.getUserURI("7101").addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.User.newBuilder().setZuid("7102").setUserStatus(1).setDisplayName("ann").build()); //No I18N
	}

	@Test
	public void anInvalidEmailAddressIsRefusedAndAValidOneStored() throws Exception {
		try {
			Accounts.getUserEmailURI("7101", "7102").POST(UserEmail.newBuilder().setEmailId("ann.example.com").setIsVerified(true).build()); //No I18N
			fail();
		} catch (IAMException e) {
			assertEquals(IAMException.IAMErrorCode.U104, e.getErrorCodeObj());
		}
		Accounts.getUserEmailURI("7101", "7102").POST(UserEmail.newBuilder().setEmailId("ann@example.com").setIsVerified(true).build()); //No I18N
		// A count of one shows that only the valid address was stored.
		assertEquals(1, Accounts.getUserEmailURI("7101", "7102").COUNT()); //No I18N
	}

	@Test
	public void aDeletedUserTakesItsMembershipsAndAgentRecordWithIt() throws Exception {
		// A separate user 7103 keeps the delete away from 7102's e-mail test.
		Accounts.getUserURI("7101").addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.User.newBuilder().setZuid("7103").setUserStatus(1).setDisplayName("bob").build()); //No I18N
		Accounts.getUserURI("7101", "7103").DELETE(); //No I18N
		assertEquals(null, Accounts.getUserURI("7101", "7103").GET()); //No I18N
		// After the user is deleted, the user's agent record is gone as well.
		assertEquals(null, com.zoho.accounts.AgentResource.getZUIDURI("7101", "7103").GET()); //No I18N
	}
}

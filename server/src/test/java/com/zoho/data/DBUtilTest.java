package com.zoho.data;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.User;
import com.zoho.accounts.AccountsProto.Account.User.UserEmail;
import com.zoho.accounts.internal.util.Util;
import com.zoho.protobuf.Message;
import com.zoho.resource.Transferer;
import com.zoho.resource.internal.ResultTableHandler;
import com.zoho.resource.util.RESTConstants;

public class DBUtilTest
{
	/** The server's APIs, which the writes of a user's email call, and the account and user that the email belongs to. */
	@BeforeClass
	public static void start() throws Exception
	{
		Main.confPath = new java.io.File("conf").getAbsolutePath(); //No I18N
		Main.main();
		Util.initAccountsConf();
		Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.newBuilder().setZaid("90").setAccountName("acme90").setAccountType("ORG").setIsEnabled(true).build()); //No I18N
		Accounts.getUserURI("90").addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(User.newBuilder().setZuid("91").setUserStatus(1).build()); //No I18N
	}

	/**
	 * A statement of the data space runs with its values as parameters, in and outside the
	 * thread's transaction.
	 */
	@Test
	public void resultTableOfStatement() throws Exception
	{
		DBUtil.getDataSourceBean("IAMDB").executeUpdate("CREATE TABLE DBUtilNews (ZUID VARCHAR(20), SUBSCRIBED INT)"); //No I18N
		DBUtil.getDataSourceBean("IAMDB").executeUpdate("INSERT INTO DBUtilNews VALUES (?, ?), (?, ?)", "1", 1, "2", 0); //No I18N
		ResultTableHandler rth = DBUtil.getResultTable("IAMDB", "SELECT ZUID FROM DBUtilNews WHERE SUBSCRIBED = ?", false, 1); //No I18N
		assertEquals(1, rth.rows.size());
		assertEquals("1", rth.getMap().get("ZUID")); //No I18N
		assertEquals(2, DBUtil.getResultTable("IAMDB", "SELECT * FROM DBUtilNews", true).rows.size()); //No I18N
	}

	/**
	 * The rows that a URI selects, read as a result table and turned into its resource's
	 * messages, with the ids of their parents.
	 */
	@Test
	public void resultTableOfURIToMessages() throws Exception
	{
		Accounts.getUserEmailURI("90", "91").POST(UserEmail.newBuilder().setEmailId("r@example.com").setIsPrimary(true).build()); //No I18N
		Accounts.UserEmailURI uri = Accounts.getUserEmailURI("90", "91"); //No I18N
		ResultTableHandler rth = DBUtil.getResultTable("IAMDB", uri, Transferer.Method.GET); //No I18N
		List<Message> rows = DBUtil.process(uri, uri.getResourceMetaData(), rth, false, false).getMessages();
		assertEquals(1, rows.size());
		UserEmail email = (UserEmail) rows.get(0);
		assertEquals("r@example.com", email.getEmailId()); //No I18N
		assertEquals("91", email.getParent().getZuid()); //No I18N
	}
}

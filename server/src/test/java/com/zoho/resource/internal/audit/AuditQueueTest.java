package com.zoho.resource.internal.audit;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.User;
import com.zoho.accounts.AccountsProto.Account.User.UserEmail;
import com.zoho.resource.ResourceAuditTransferInterface;
import com.zoho.resource.Transferer;
import com.zoho.resource.util.RESTConstants;

public class AuditQueueTest
{
	/** The server's APIs, which the writes of a user's email call, and the account and user that the email belongs to. */
	@BeforeClass
	public static void start() throws Exception
	{
		Main.confPath = new java.io.File("conf").getAbsolutePath(); //No I18N
		Main.main();
		com.zoho.accounts.internal.util.Util.initAccountsConf();
		Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.newBuilder().setZaid("80").setAccountName("acme80").setAccountType("ORG").setIsEnabled(true).build()); //No I18N
		Accounts.getUserURI("80").addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(User.newBuilder().setZuid("81").setUserStatus(1).build()); //No I18N
	}

	/**
	 * A row that a URI adds, then deletes, reaches the audit transferer through the queue, with the
	 * account, the resource, the operation and the row as it was written or as it was before.
	 */
	@Test
	public void writesOfAURIAreAudited() throws Exception
	{
		LinkedBlockingQueue<String> audited = new LinkedBlockingQueue<String>();
		ProcessAuditQueue.setAuditTransferer(new ResourceAuditTransferInterface()
		{
			public void audit(Args args, String zaid, String resourceType, Transferer.Method method, String appName, String restURL, boolean excludeNotification, String oldData, String newData, String columns, String zaaid, String zsoid, String orgType, JSONArray parent, String rootResourceType)
			{
				if ("80".equals(zaid) && "UserEmail".equals(resourceType)) //No I18N
				{
					audited.add(method + " " + resourceType + " " + oldData + " " + newData); //No I18N
				}
			}

			public boolean isAuditable(String zaid, String resourceType, Transferer.Method method)
			{
				return true;
			}

			public void auditQueuePreHook()
			{
			}

			public void auditQueuePostHook()
			{
			}

			public String[] getCurrentUserZuidAndZaid(HttpServletRequest req)
			{
				return null;
			}
		});
		ProcessAuditQueue.setStartConsume(true);
		ProcessAuditQueue.startDeque();

		Accounts.getUserEmailURI("80", "81").POST(UserEmail.newBuilder().setEmailId("audit@example.com").build()); //No I18N
		Accounts.getUserEmailURI("80", "81", "audit@example.com").DELETE(); //No I18N

		String post = audited.poll(10, TimeUnit.SECONDS);
		assertTrue(post, post.startsWith("POST UserEmail null {")); //No I18N
		assertTrue(post, post.contains("audit@example.com")); //No I18N
		String delete = audited.poll(10, TimeUnit.SECONDS);
		assertTrue(delete, delete.startsWith("DELETE UserEmail {")); //No I18N
		assertTrue(delete, delete.endsWith("} null")); //No I18N
		assertNull(audited.poll(200, TimeUnit.MILLISECONDS));
	}
}

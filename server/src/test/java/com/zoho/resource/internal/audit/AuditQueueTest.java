package com.zoho.resource.internal.audit;

import static org.junit.Assert.assertEquals;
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
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto.App;
import com.zoho.accounts.AuditResource;
import com.zoho.accounts.AuditResourceProto.ResourceAuditTemplate;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto.UniqueId;
import com.zoho.accounts.internal.ResourceAuditTransferInterfaceImpl;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.User;
import com.zoho.accounts.AccountsProto.Account.User.UserEmail;
import com.zoho.iam2.rest.ServiceAPIRestProtoImpl;
import com.zoho.resource.Criteria;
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
	 * A write is audited in the audit table by the accounts service's own audit transferer: the
	 * audit row gets its id, and the writes of the audits are not audited again.
	 */
	@Test
	public void aWriteIsAuditedInTheAuditTable() throws Exception
	{
		SystemResource.getUniqueIdURI().POST(UniqueId.newBuilder().setName("defaultlong").setBatchSize(50).setReservedUpto(3000000000L).setCurrentRangeMaxValue(Long.MAX_VALUE).build()); //No I18N
		AppResource.getAppURI().POST(App.newBuilder().setAppId("1").setAppName("AaaServer").build()); //No I18N
		ServiceAPIRestProtoImpl.reinitServiceCache();
		ProcessAuditQueue.setAuditTransferer(new ResourceAuditTransferInterfaceImpl());
		ProcessAuditQueue.setStartConsume(true);
		ProcessAuditQueue.startDeque();

		Accounts.getUserEmailURI("80", "81").POST(UserEmail.newBuilder().setEmailId("table@example.com").build()); //No I18N

		Criteria written = new Criteria(AuditResource.RESOURCE.RESOURCEAUDITTEMPLATE.REST_URL, Criteria.Comparator.CONTAINS, "UserEmail"); //No I18N
		ResourceAuditTemplate[] audits = null;
		for (int i = 0; i < 100 && audits == null; i++)
		{
			Thread.sleep(100);
			audits = AuditResource.getResourceAuditTemplateURI().getQueryString().setCriteria(written).build().GETS();
		}
		assertEquals(1, audits.length);
		assertTrue(audits[0].getArid() > 0);
		assertEquals("POST", audits[0].getOperation()); //No I18N
		Thread.sleep(500);
		assertNull(AuditResource.getResourceAuditTemplateURI().getQueryString().setCriteria(new Criteria(AuditResource.RESOURCE.RESOURCEAUDITTEMPLATE.RESOURCE_TYPE, "resourceaudittemplate")).build().GETS()); //No I18N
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

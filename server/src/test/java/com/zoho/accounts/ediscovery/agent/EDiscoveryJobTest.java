package com.zoho.accounts.ediscovery.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.dfs.DFSClientPool;
import com.adventnet.iam.security.SecurityRequestWrapper;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class EDiscoveryJobTest {

	/** A service's agent: its takeout writes the user's mails to the request's multi-zip. */
	public static class MailAgent extends AbstractEDiscoveryHandler {
		@Override
		public void reserveDataSpace(EDiscoveryRequest request) {
		}
		@Override
		protected void handleLegalBackup(LegalRequest request) {
		}
		@Override
		protected void handleImportReInitiate(EDiscoveryRequest request) {
		}
		@Override
		protected String getThreadPoolName(EDiscoveryRequest request) {
			return "ediscovery";
		}
		/** The task engine server, which would run the job a minute later, is not run here. */
		@Override
		public void addJob(long jobID, EDiscoveryRequest request) {
		}
		@Override
		protected boolean invokeCallbackAfterHandle(EDiscoveryRequest request) {
			return false;
		}
		/** The service exports its own table. */
		@Override
		protected com.zoho.accounts.ediscovery.agent.dcmigration.DefaultDCExporter getExporterInstance(EDiscoveryRequest request) {
			return new com.zoho.accounts.ediscovery.agent.dcmigration.DefaultDCExporter(request) {
				@Override
				public java.util.Set<String> getTablesToExport() {
					return new java.util.HashSet<>(java.util.Collections.singleton("EDNote"));
				}
			};
		}
		@Override
		protected com.zoho.accounts.ediscovery.agent.dcmigration.DefaultDCImporter getImporterInstance(EDiscoveryRequest request) {
			return new com.zoho.accounts.ediscovery.agent.dcmigration.IDRetainingDCImporter(request);
		}
		@Override
		protected void handleTakeout(TakeoutRequest request) throws Exception {
			try (MultiZipOutputStream out = request.getMultiZipOutputStream("mails")) {
				out.addFile("inbox/" + request.getZid() + ".eml", new ByteArrayInputStream("hello".getBytes(StandardCharsets.UTF_8)));
			}
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		// One file store for the JVM: the client pool keeps the stores it has opened.
		if (System.getProperty("dfs.local.root") == null) {
			System.setProperty("dfs.local.root", Files.createTempDirectory("eddfs").toString());
		}
		System.setProperty("com.zoho.accounts.ediscovery.handler", MailAgent.class.getName());
		EDiscoveryAgentUtil.clearConfigurations();
		EDiscoveryAgentUtil.setEARToken("ear-token-test");
		EDiscoveryAgentUtil.setDFSNameNode("NNEDTEST");
		DFSClientPool.populateNNDetails("NNEDTEST", "localhost", true);
	}

	private Object context;

	@org.junit.Before
	public void saveContext() {
		context = com.adventnet.sas.ds.SASThreadLocal.getThreadLocal();
	}

	@org.junit.After
	public void restoreContext() {
		com.adventnet.sas.ds.SASThreadLocal.setThreadLocal(context);
	}

	private static HttpServletRequest request(String uri, Map<String, String> params, String body) {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		ServletInputStream sin = new ServletInputStream() {
			public int read() {
				return in.read();
			}
			public boolean isFinished() {
				return in.available() == 0;
			}
			public boolean isReady() {
				return true;
			}
			public void setReadListener(ReadListener l) {
			}
		};
		return new SecurityRequestWrapper((HttpServletRequest) Proxy.newProxyInstance(EDiscoveryJobTest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class}, (p, m, a) -> {
			switch (m.getName()) {
				case "getRequestURI": return uri;
				case "getParameter": return params.get(a[0]);
				case "getInputStream": return sin;
				case "getMethod": return "POST";
				default: return null;
			}
		}));
	}

	private static JSONObject handle(HttpServletRequest req) {
		StringWriter body = new StringWriter();
		HttpServletResponse resp = (HttpServletResponse) Proxy.newProxyInstance(EDiscoveryJobTest.class.getClassLoader(), new Class<?>[] {HttpServletResponse.class},
				(p, m, a) -> "getWriter".equals(m.getName()) ? new PrintWriter(body, true) : null);
		com.zoho.accounts.EDiscoveryRequestHandler agent = com.zoho.accounts.EDiscoveryRequestHandler.getInstance();
		assertTrue(agent.validateRequest(req));
		// The host runs the request, and later its job, for the space that validateRequest names.
		com.adventnet.sas.ds.SASThreadLocal.setThreadLocalForSQId(Long.valueOf(req.getRemoteUser()));
		assertTrue(agent.handle(req, resp, req.getRequestURI()));
		return new JSONObject(body.toString());
	}

	/** A takeout export request is queued as a job; the job writes the service's data to a zip that reads back. */
	@Test
	public void takeoutExportRunsAsJob() throws Exception {
		HttpServletRequest req = request("/ediscovery/takeout/9002/5001/export", Map.of("servicename", "Mail"),
				new JSONObject().put("dfs_user_id", "9002").put("export_type", "FULL_EXPORT").toString());
		JSONObject res = handle(req);
		assertEquals(res.toString(), "success", res.getString("status"));
		long jobID = res.getJSONObject("message").getLong("job_id");

		new EDiscoveryJob().run(jobID);

		EDiscoveryRequest stored = AbstractEDiscoveryHandler.getRequestFromJobID(jobID);
		try (MultiZipInputStream in = new MultiZipInputStream(EDiscoveryRequest.getFileStoreImpl(stored), "attachments/mails/zip-file", 1)) {
			assertTrue(in.hasNext());
			assertEquals("inbox/5001.eml", in.getNextFile());
			assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
			assertFalse(in.hasNext());
		}
	}

	/**
	 * A data-centre export job writes the rows of the service's tables to the request's files; the
	 * import job on the new space adds them with their IDs moved into the new space's block, and
	 * carries the ID batch over.
	 */
	@Test
	public void dcExportIsImportedWithItsIDs() throws Exception {
		try (java.sql.Connection c = com.adventnet.db.api.RelationalAPI.newConnection(); java.sql.Statement s = c.createStatement()) {
			s.execute("CREATE TABLE IF NOT EXISTS EDNote (NOTE_ID BIGINT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY, TEXT VARCHAR(100))");
			s.execute("DELETE FROM EDNote");
			s.execute("INSERT INTO EDNote (NOTE_ID, TEXT) VALUES (" + (5002 * com.adventnet.sas.ds.DSParams.SQ_BLOCK_SIZE + 7) + ", 'first')");
			// The host's sequence generator table, with the batch of the space's IDs it has reached.
			s.execute("CREATE TABLE IF NOT EXISTS SQGeneration (STARTID BIGINT PRIMARY KEY, BATCHNUMBER BIGINT)");
			s.execute("MERGE INTO SQGeneration KEY (STARTID) VALUES (" + (5002 * com.adventnet.sas.ds.DSParams.SQ_BLOCK_SIZE) + ", 3), (" + (5004 * com.adventnet.sas.ds.DSParams.SQ_BLOCK_SIZE) + ", 1)");
		}
		// The service's module, as the host loads it.
		com.adventnet.db.persistence.metadata.util.MetaDataUtil.addTableDefinition("MailNotes", com.adventnet.db.persistence.metadata.util.MetaDataUtil.getTableDefinitionByName("EDNote"));
		HttpServletRequest req = request("/ediscovery/dcm/9003/5003/export", Map.of("servicename", "Mail"), "");
		JSONObject res = handle(req);
		assertEquals(res.toString(), "success", res.getString("status"));
		long jobID = res.getJSONObject("message").getLong("job_id");

		new EDiscoveryJob().run(jobID);

		EDiscoveryRequest stored = AbstractEDiscoveryHandler.getRequestFromJobID(jobID);
		assertEquals(java.util.Arrays.asList("sql/EDNote_1.json"), stored.getSqlFiles());
		try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(stored.getInputStream("sql/EDNote_1.json"))) {
			assertEquals("first", ((com.adventnet.persistence.DataObject) in.readObject()).getFirstRow("EDNote").get("TEXT"));
		}
		// The import side reads the batch of the space's IDs that the export reached.
		assertEquals(3L, EDiscoveryRequest.readRequestDataFromFile(stored).getDcExportMeta().get("SQGEN_BATCH"));

		// The e-discovery server hands the exported files to the new data centre's import folder.
		HttpServletRequest imp = request("/ediscovery/dcm/9003/5003/import", Map.of("servicename", "Mail", "new_zid", "5005"), "");
		EDiscoveryFileAPI from = EDiscoveryRequest.getFileStoreImpl(stored), to = new EDiscoveryFileAPIImpl(new EDiscoveryRequest(new JSONObject(stored.toJson().toString()).put("req_sub_type", "IMPORT").put("zid", "5005").put("old_zid", "5003")));
		for (String file : java.util.stream.Stream.concat(from.listAllFiles().stream(), from.listFiles("sql").stream()).toArray(String[]::new)) {
			to.addFile(file, from.getFile(file), true);
		}
		res = handle(imp);
		assertEquals(res.toString(), "success", res.getString("status"));
		new EDiscoveryJob().run(res.getJSONObject("message").getLong("job_id"));
		try (java.sql.Connection c = com.adventnet.db.api.RelationalAPI.newConnection(); java.sql.Statement s = c.createStatement();
				java.sql.ResultSet rs = s.executeQuery("SELECT TEXT FROM EDNote WHERE NOTE_ID = " + (5004 * com.adventnet.sas.ds.DSParams.SQ_BLOCK_SIZE + 7))) {
			assertTrue("the row is imported with its ID in the new space", rs.next());
		}
		assertEquals(3L, com.zoho.accounts.ediscovery.agent.dcmigration.DCMigrationUtil.getSequenceGeneratorBatch());
	}

	/** A takeout without the space to write to is answered with a failure, and a URI of no e-discovery request is left to others. */
	@Test
	public void requestsTheAgentCannotTakeAreRefused() throws Exception {
		com.zoho.accounts.EDiscoveryRequestHandler agent = com.zoho.accounts.EDiscoveryRequestHandler.getInstance();
		HttpServletRequest req = request("/ediscovery/takeout/9004/5004/export", Map.of(), new JSONObject().put("export_type", "FULL_EXPORT").toString());
		StringWriter body = new StringWriter();
		HttpServletResponse resp = (HttpServletResponse) Proxy.newProxyInstance(EDiscoveryJobTest.class.getClassLoader(), new Class<?>[] {HttpServletResponse.class},
				(p, m, a) -> "getWriter".equals(m.getName()) ? new PrintWriter(body, true) : null);
		assertTrue(agent.handle(req, resp, req.getRequestURI()));
		assertEquals("failure", new JSONObject(body.toString()).getString("status"));
		assertFalse(agent.handle(req, resp, "/ediscovery/other/9004/5004/export"));
	}
}

/*
 * Builds a takeout request from a job's JSON, writes its files through a multi-part zip stream
 * onto a local file store, and reads each part back by index. Setup points the file store at a
 * temporary directory and registers the name node that the file API writes through.
 */
package com.zoho.accounts.ediscovery.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.dfs.DFSClientPool;
import com.zoho.accounts.ediscovery.common.EDUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class MultiZipStreamTest {

	@BeforeClass
	public static void setUp() throws Exception {
		// One file store for the JVM: the client pool keeps the stores it has opened.
		if (System.getProperty("dfs.local.root") == null) {
			System.setProperty("dfs.local.root", Files.createTempDirectory("eddfs").toString());
		}
		// Clearing comes first, so the token and name node set next are the ones in force.
		EDiscoveryAgentUtil.clearConfigurations();
		EDiscoveryAgentUtil.setEARToken("ear-token-test");
		EDiscoveryAgentUtil.setDFSNameNode("NNEDTEST");
		DFSClientPool.populateNNDetails("NNEDTEST", "localhost", true);
	}

	private static EDiscoveryRequest takeout(String requestID) throws Exception {
		JSONObject job = new JSONObject().put("request_type", "TAKEOUT").put("req_sub_type", "FULL_EXPORT")
				.put("request_id", requestID).put("zid", "5001").put("service_name", "Mail")
				.put("initiate_type", "NORMAL_REQUEST")
				.put("extra_info", new JSONObject().put("dfs_user_id", requestID).put("export_type", "ORG_USERS_EXPORT"));
		return EDiscoveryRequest.getInstance(77, job);
	}

	/** A takeout's data, rebuilt from its stored job, goes to a new zip once one is full, and each part reads back. */
	@Test
	public void takeoutZipsReadBack() throws Exception {
		EDiscoveryRequest request = takeout("9001");
		assertTrue(request instanceof TakeoutRequest);
		assertEquals(EDUtil.TakeoutType.ORG_USERS_EXPORT, request.getRequestSubType());
		EDiscoveryFileAPI api = new EDiscoveryFileAPIImpl(request);
		// A fixed seed gives the same random bytes on every run. Random bytes barely compress, so
		// the entry stays near 4000 bytes, well past the 1000 given to the stream.
		byte[] big = new byte[4000];
		new java.util.Random(1).nextBytes(big);
		try (MultiZipOutputStream out = new MultiZipOutputStream("multi-zip/mails_zip-file", api, 1000, 1)) {
			out.addFolder("inbox");
			out.addFile("inbox/a.eml", new ByteArrayInputStream(big));
			out.addFile("inbox/b.eml", new ByteArrayInputStream("second".getBytes(StandardCharsets.UTF_8)));
			// The first file filled part 1, so the second file went to part 2.
			assertEquals(2, out.getCurrentFileIndex());
		}
		try (MultiZipInputStream in = new MultiZipInputStream(api, "multi-zip/mails_zip-file", 1)) {
			// Part 1 holds the folder entry first, then a.eml.
			for (String name : Arrays.asList("inbox/", "inbox/a.eml")) {
				assertTrue(in.hasNext());
				assertEquals(name, in.getNextFile());
			}
			// readAllBytes reads only the current entry, and it returns all 4000 bytes within part
			// 1.
			assertEquals(4000, in.readAllBytes().length);
			assertEquals(1, in.getCurrentFileIndex());
		}
		// Part 2 is opened directly by its index and holds only b.eml.
		try (MultiZipInputStream in = new MultiZipInputStream(api, "multi-zip/mails_zip-file", 2)) {
			assertTrue(in.hasNext());
			assertEquals("inbox/b.eml", in.getNextFile());
			assertEquals("second", new String(in.readAllBytes(), StandardCharsets.UTF_8));
			assertFalse(in.hasNext());
		}
	}
}

/*
 * Moves imported IDs from one data space into another and back. IDs move by whole blocks of B, and
 * an ID outside the source block is refused. Together the assertions show that space 3 covers [2B,
 * 3B) and space 5 covers [4B, 5B).
 */
package com.zoho.accounts.ediscovery.agent.dcmigration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.adventnet.sas.ds.DSParams;
import com.zoho.accounts.ediscovery.agent.EDiscoveryRequest;
import com.zoho.accounts.ediscovery.common.EDiscoveryException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class IDConverterTest {

	private static final long B = DSParams.SQ_BLOCK_SIZE;

	/** Imported IDs of the old space's block move to the same place in the new space's block; others are kept. */
	@Test
	public void oldIDsMoveToTheNewSpace() throws Exception {
		JSONArray oldIDs = new JSONArray().put(2 * B + 7).put(3 * B - 1).put(42L);
		// 2B+100 only picks the old block [2B, 3B), so each ID in that block gains 2B. For
		// example, 2B+7 becomes 4B+7.
		JSONObject mapping = EDiscoveryRequest.convertOldIDsToNewIDRange(oldIDs, 2 * B + 100, 5);
		assertEquals(String.valueOf(4 * B + 7), mapping.getString(String.valueOf(2 * B + 7)));
		assertEquals(String.valueOf(5 * B - 1), mapping.getString(String.valueOf(3 * B - 1)));
		// 42 lies outside the old block, so it maps to itself.
		assertEquals("42", mapping.getString("42"));

		IDConverter converter = new IDConverter(3, 5);
		// The reverse conversion takes the 2B off again.
		assertEquals(2 * B + 7, converter.getOriginalIDForNewID(4 * B + 7));
		try {
			// 3B is one past the last ID of space 3's block.
			converter.checkAndGetConvertedId(3 * B);
			fail("an ID of the next block is no ID of the source space");
		} catch (EDiscoveryException e) {
			// expected
		}
	}
}

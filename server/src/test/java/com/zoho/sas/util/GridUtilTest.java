/*
 * Stores two configuration fragments for the same component and category through GridUtil and
 * reads them back as one JSON object. This shows that a second store merges keys rather than
 * replacing the first.
 */
package com.zoho.sas.util;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.Statement;

import org.json.JSONObject;
import org.junit.Test;

public class GridUtilTest {

	@Test
	public void aCategorysComponentConfigurationIsStoredAndMerged() throws Exception {
		try (Connection c = RelationalAPI.newConnection(); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE IF NOT EXISTS ApplicationMetaData (METADATAID BIGINT PRIMARY KEY, NAME VARCHAR(100))");
			s.execute("CREATE TABLE IF NOT EXISTS CategoryLevelComponentConfiguration (METADATAID BIGINT, CATEGORY VARCHAR(100), CONFIG VARCHAR(4000))");
			s.execute("MERGE INTO ApplicationMetaData KEY (METADATAID) VALUES (961, 'REDIS')");
			// Old rows for id 961 are removed so that earlier runs cannot leave extra keys in the
			// merged result.
			s.execute("DELETE FROM CategoryLevelComponentConfiguration WHERE METADATAID = 961");
		}
		GridUtil.addOrUpdateCategoryLevelComponentConfig("REDIS", "sessions", "{\"maxmemory\":\"1gb\"}");
		GridUtil.addOrUpdateCategoryLevelComponentConfig("REDIS", "sessions", "{\"appendonly\":\"no\"}");
		JSONObject config = new JSONObject(GridUtil.fetchCategoryComponentConfig("REDIS", "sessions"));
		assertEquals("1gb", config.getString("maxmemory"));
		assertEquals("no", config.getString("appendonly"));
	}
}

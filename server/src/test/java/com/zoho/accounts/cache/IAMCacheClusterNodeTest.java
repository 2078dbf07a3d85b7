package com.zoho.accounts.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.Test;

/**
 * A cache node's properties as the cluster configuration writes them, and the credentials of the
 * node and of its read cluster split from its auth property.
 */
public class IAMCacheClusterNodeTest {

	@Test
	public void propertiesSurviveTheirTextForm() {
		Properties props = IAMCacheClusterNode.toProps("database=3,maxactive=20,broken,a=b=c"); //No I18N
		assertEquals(2, props.size());
		assertEquals(props, IAMCacheClusterNode.toProps(IAMCacheClusterNode.getPropertiesAsString(props)));
	}

	@Test
	public void authSplitsIntoNodeAndReadClusterCredentials() {
		IAMCacheClusterNode.PoolProperties auth = IAMCacheClusterNode.PoolProperties.AUTH_CRED;
		assertArrayEquals(new String[]{"u", "p", "hu", "hp"}, auth.compareSplit("u:@:p:@:hu:@:hp", ":@:")); //No I18N
		assertArrayEquals(new String[]{"u", "p", null, null}, auth.compareSplit("u:@:p", ":@:")); //No I18N
		assertArrayEquals(new String[4], auth.compareSplit(auth.getPropValue(), ":@:"));
		assertArrayEquals(new String[4], auth.compareSplit("nopassword", ":@:")); //No I18N
	}
}

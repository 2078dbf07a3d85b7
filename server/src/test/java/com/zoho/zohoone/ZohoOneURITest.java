/*
 * Builds a URI response holding one app member and one error, then checks that members appear
 * under "member" and errors under "errors" with their code and message.
 */
package com.zoho.zohoone;

import org.json.JSONObject;
import org.junit.Assert;
import org.junit.Test;

import com.zoho.zohoone.vo.ZODAppMember;

public class ZohoOneURITest {

	@Test
	public void responseHoldsResourcesAndErrors() throws Exception {
		ZohoOneURI uri = new ZohoOneURI(null, null);
		uri.setResourceType(ZODUtil.ZODResource.APP_MEMBER);
		uri.addSuccessObject("1", new ZODAppMember(new JSONObject().put("zuid", 1))); //No I18N
		// The exception's error object keeps its enum name as error_code.
		uri.addErrorObject(new ZohoOneException(ZohoOneException.ErrorCode.MEMBER_ALREADY_EXIST, "taken").toErrorObject()); //No I18N

		JSONObject response = uri.getResponse();
		Assert.assertEquals(1, response.getJSONArray("member").getJSONObject(0).getInt("zuid")); //No I18N
		JSONObject error = response.getJSONArray("errors").getJSONObject(0); //No I18N
		Assert.assertEquals("MEMBER_ALREADY_EXIST", error.getString("error_code")); //No I18N
		Assert.assertEquals("taken", error.getString("error_message")); //No I18N
	}
}

/*
 * Checks that SAMLUtil.validateSamlNameIdRegex evaluates name ID expressions over a user's
 * attribute map with the String helper functions.
 */
package com.zoho.accounts.saml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.adventnet.iam.IAMException;

public class SAMLUtilTest {

	@Test
	public void nameIdExpressionIsRenderedWithTheStringHelpers() throws IAMException {
		Map<String, String> user = new HashMap<String, String>();
		user.put("first", "John"); //No I18N
		user.put("last", "Smith"); //No I18N
		assertEquals("john.smith", SAMLUtil.validateSamlNameIdRegex("String.toLowerCase(String.join('.', user.first, user.last))", user)); //No I18N
		// substring(John, 0, 1) is J; appending '_' and Smith gives J_Smith, which is upper-cased
		// to J_SMITH.
		assertEquals("J_SMITH", SAMLUtil.validateSamlNameIdRegex("String.toUpperCase(String.append(String.substring(user.first, 0, 1), '_', user.last))", user)); //No I18N
		try {
			// John has four characters, so end index 9 is out of range and the call fails with
			// SAML114.
			SAMLUtil.validateSamlNameIdRegex("String.substring(user.first, 2, 9)", user); //No I18N
			fail();
		} catch (IAMException e) {
			assertEquals(IAMException.IAMErrorCode.SAML114.name(), e.getErrorCode());
		}
	}
}

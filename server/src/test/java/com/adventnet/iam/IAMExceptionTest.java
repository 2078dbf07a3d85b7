package com.adventnet.iam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * A failure raised under its wire code, as the transaction and group handlers raise it, carries
 * that code's description in its message.
 */
public class IAMExceptionTest {

	@Test
	public void wireCodeCarriesItsDescription() {
		IAMException e = new IAMException("ATXN04"); //No I18N
		assertSame(IAMException.IAMErrorCode.ATXN04, e.getErrorCodeObj());
		assertEquals("IAMError:ATXN04:Beginning transaction failed", e.getMessage()); //No I18N
	}
}

package com.zoho.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zoho.accounts.AccountsProto.Account.User.UserEmail;

public class ProtoSchemaTest
{
	/**
	 * The MYC invitation digest's payload, read back as MYCUtil.validateMYCDigestAndGetData does.
	 */
	@Test
	public void mycInvitationPayloadParses() throws Exception
	{
		long expiry = System.currentTimeMillis() + 60000;
		byte[] data = MYCProto.MYCInvitation.newBuilder().setEmailId("a@example.com").setZid("11").setZuid("22").setExpiryTime(expiry).build().toByteArray(); //No I18N
		MYCProto.MYCInvitation invitationDetails = MYCProto.MYCInvitation.parseFrom(data);
		assertEquals(expiry, invitationDetails.getExpiryTime());
		assertEquals("11", invitationDetails.getZid()); //No I18N
		assertEquals("22", invitationDetails.getZuid()); //No I18N
		assertEquals("a@example.com", invitationDetails.getEmailId()); //No I18N
	}

	/**
	 * The primary flag of a user email flipped as SupportAdminServlet does, across a round trip.
	 */
	@Test
	public void userEmailMergesAndRoundTrips() throws Exception
	{
		UserEmail e = UserEmail.newBuilder().setEmailId("b@example.com").setIsPrimary(true).setParent(UserEmail.Parent.newBuilder().setZuid("5")).build(); //No I18N
		e = UserEmail.parseFrom(e.toByteArray());
		e = UserEmail.newBuilder().mergeFrom(e).setIsPrimary(!e.getIsPrimary()).build();
		assertFalse(e.getIsPrimary());
		assertTrue(e.hasParent());
		assertEquals("5", e.getParent().getZuid()); //No I18N
		assertEquals("b@example.com", e.getEmailId()); //No I18N
	}
}

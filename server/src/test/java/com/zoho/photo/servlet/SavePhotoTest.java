/*
 * Starts LocalServer and creates, in migration mode, an account 7201 with one user 7202. A blank
 * 240×240 PNG is then uploaded twice for that user through SavePhoto.upload, first with ORG_USERS
 * and then with PUBLIC view permission. Reading the photo rows back checks that exactly one row is
 * left, marked as existing, and that it carries the second upload's permission.
 */
package com.zoho.photo.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.User.UserPhoto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.mail.LocalServer;
import com.zoho.resource.util.RESTConstants;

/**
 * A user uploads a photo and then another, as the photo handler saves them: the user's one photo
 * row holds the last upload's view permission.
 */
public class SavePhotoTest {

	@BeforeClass
	public static void start() throws Exception {
		LocalServer.start();
		// The migration mode header is added to both POSTs. The ids 7201 and 7202 are the ones the
		// photo request and the photo URI use below.
		Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.newBuilder().setZaid("7201").setAccountName("acme").setAccountType("ORG").setIsEnabled(true).build()); //No I18N
		Accounts.getUserURI("7201").addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.User.newBuilder().setZuid("7202").setUserStatus(1).setDisplayName("ann").build()); //No I18N
	}

	@AfterClass
	public static void stop() {
		LocalServer.stop();
	}

	@Test
	public void aUserChangesTheirPhoto() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A new TYPE_INT_RGB image has all pixels at zero, so a valid black PNG is written, and
		// its content plays no part in the checks.
		ImageIO.write(new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB), "png", png); //No I18N
		PhotoUtil.PhotoRequestInfo info = new PhotoUtil.PhotoRequestInfo("7202", PhotoUtil.Type.USER).setAPI(true); //No I18N
		assertTrue(SavePhoto.upload(info, PhotoUtil.Permission.ORG_USERS, png.toByteArray(), false));
		// The second upload for the same user is followed by a count of 1. This shows that the
		// upload replaced the first row rather than adding a new one.
		assertTrue(SavePhoto.upload(info, PhotoUtil.Permission.PUBLIC, png.toByteArray(), false));
		UserPhoto[] photos = Accounts.getUserPhotoURI("7201", "7202").GETS(); //No I18N
		assertEquals(1, photos.length);
		assertEquals(PhotoUtil.Permission.PUBLIC.value, photos[0].getViewPermission());
		assertTrue(photos[0].getIsPhotoExists());
	}
}

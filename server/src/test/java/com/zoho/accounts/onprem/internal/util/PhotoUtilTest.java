package com.zoho.accounts.onprem.internal.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.zoho.accounts.onprem.util.OnPremiseAccountsSetup;

/**
 * The on-premise photo store keeps each photo's original in the IAMPhoto table of the shipped data
 * dictionary: a user's photo is stored, replaced, and read back (as the setup serves it) and resized.
 */
public class PhotoUtilTest {

	private static byte[] png(int size) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", png); //No I18N
		return png.toByteArray();
	}

	@Test
	public void aPhotoIsStoredReplacedAndReadBack() throws Exception {
		System.setProperty("server.home", System.getProperty("server.home", ".")); //No I18N
		assertTrue(PhotoUtil.addPhoto("user/7301/original.png", new ByteArrayInputStream(png(120)))); //No I18N
		byte[] second = png(240);
		assertTrue(PhotoUtil.addPhoto("user/7301/original.png", new ByteArrayInputStream(second))); //No I18N
		assertArrayEquals(second, new OnPremiseAccountsSetup().getDFileBytes("user/7301/original.png")); //No I18N
		BufferedImage thumbnail = ImageIO.read(PhotoUtil.getPhoto("user/7301/thumbnail.png")); //No I18N
		assertTrue(thumbnail.getWidth() < 240);
		assertEquals(null, PhotoUtil.getPhoto("user/7302/original.png")); //No I18N
	}
}

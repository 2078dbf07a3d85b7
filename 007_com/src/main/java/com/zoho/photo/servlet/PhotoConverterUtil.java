package com.zoho.photo.servlet;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import com.zoho.accounts.PhotoUtil.Size;

/**
 * Converts an uploaded photo into the sizes it is kept in, as PNG.
 */
public class PhotoConverterUtil {

	/**
	 * The longest side, in pixels, of each size a photo is kept in; ORIGINAL, TEMP and
	 * TEMPNORMAL keep the photo as it is.
	 */
	private static int getMaxSide(Size size) {
		switch (size) {
			case NORMAL:
				return 240;
			case MEDIUM:
				return 120;
			case THUMBNAIL:
				return 60;
			case STAMP:
				return 32;
			case FAVICON:
				return 16;
			default:
				return -1;
		}
	}

	/**
	 * The photo scaled down to fit the size (never up), keeping its proportions; cropped first to
	 * the square at its centre when crop is set.
	 */
	public static InputStream resize(BufferedImage image, Size size, boolean crop) throws IOException {
		if (image == null) {
			return null;
		}
		BufferedImage source = image;
		if (crop) {
			int side = Math.min(image.getWidth(), image.getHeight());
			source = image.getSubimage((image.getWidth() - side) / 2, (image.getHeight() - side) / 2, side, side);
		}
		int maxSide = getMaxSide(size);
		int width = source.getWidth();
		int height = source.getHeight();
		if (maxSide > 0 && Math.max(width, height) > maxSide) {
			double scale = (double) maxSide / Math.max(width, height);
			width = Math.max(1, (int) Math.round(width * scale));
			height = Math.max(1, (int) Math.round(height * scale));
		}
		BufferedImage target = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = target.createGraphics();
		try {
			graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			graphics.drawImage(source, 0, 0, width, height, null);
		} finally {
			graphics.dispose();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(target, "png", out); //No I18N
		return new ByteArrayInputStream(out.toByteArray());
	}
}

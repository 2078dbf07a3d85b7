package com.zoho.photo.servlet;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.File;
import java.nio.file.Files;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;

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
		return resize(image, size, crop, false);
	}

	/**
	 * As above; with square set, the scaled photo is centred on a transparent square, as an icon
	 * needs, without cutting any of it away.
	 */
	public static InputStream resize(BufferedImage image, Size size, boolean crop, boolean square) throws IOException {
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
		int side = Math.max(width, height);
		BufferedImage target = square ? new BufferedImage(side, side, BufferedImage.TYPE_INT_ARGB) : new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = target.createGraphics();
		try {
			graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			graphics.drawImage(source, (target.getWidth() - width) / 2, (target.getHeight() - height) / 2, width, height, null);
		} finally {
			graphics.dispose();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(target, "png", out); //No I18N
		return new ByteArrayInputStream(out.toByteArray());
	}

	/**
	 * The photo in the bytes, read as an image.
	 */
	public static BufferedImage createBufferedImage(InputStream in) throws IOException {
		try {
			return ImageIO.read(in);
		} finally {
			in.close();
		}
	}

	/**
	 * The part of the photo w pixels wide and h high whose top left corner is at x, y, as PNG.
	 */
	public static InputStream getCropedImageFile(int h, int w, int x, int y, byte[] file) throws IOException {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(file));
		if (image == null) {
			return null;
		}
		int left = Math.max(0, Math.min(x, image.getWidth() - 1));
		int top = Math.max(0, Math.min(y, image.getHeight() - 1));
		int width = Math.max(1, Math.min(w, image.getWidth() - left));
		int height = Math.max(1, Math.min(h, image.getHeight() - top));
		return convertPhoto(image.getSubimage(left, top, width, height));
	}

	/**
	 * The photo turned or mirrored by the transform.
	 */
	public static BufferedImage transformImage(BufferedImage image, AffineTransform transform) {
		AffineTransformOp op = new AffineTransformOp(transform, AffineTransformOp.TYPE_BICUBIC);
		return op.filter(image, null);
	}

	/**
	 * The photo as PNG.
	 */
	public static InputStream convertPhoto(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out); //No I18N
		return new ByteArrayInputStream(out.toByteArray());
	}

	/**
	 * The turn or mirror that shows a JPEG photo upright, read from the orientation its EXIF data
	 * gives; null when the file holds none or it is already upright.
	 */
	public static AffineTransform getAffineTransform(File file) throws IOException {
		int orientation = getExifOrientation(Files.readAllBytes(file.toPath()));
		if (orientation <= 1 || orientation > 8) {
			return null;
		}
		BufferedImage image = ImageIO.read(file);
		if (image == null) {
			return null;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		AffineTransform t = new AffineTransform();
		switch (orientation) {
			case 2:
				t.scale(-1.0, 1.0);
				t.translate(-w, 0);
				break;
			case 3:
				t.translate(w, h);
				t.rotate(Math.PI);
				break;
			case 4:
				t.scale(1.0, -1.0);
				t.translate(0, -h);
				break;
			case 5:
				t.rotate(-Math.PI / 2);
				t.scale(-1.0, 1.0);
				break;
			case 6:
				t.translate(h, 0);
				t.rotate(Math.PI / 2);
				break;
			case 7:
				t.scale(-1.0, 1.0);
				t.translate(-h, 0);
				t.translate(0, w);
				t.rotate(3 * Math.PI / 2);
				break;
			default:
				t.translate(0, w);
				t.rotate(3 * Math.PI / 2);
				break;
		}
		return t;
	}

	/**
	 * The value of the orientation tag (0x0112) in the first IFD of a JPEG's EXIF segment, 0 when
	 * there is none.
	 */
	private static int getExifOrientation(byte[] b) {
		if (b.length < 4 || (b[0] & 0xFF) != 0xFF || (b[1] & 0xFF) != 0xD8) {
			return 0;
		}
		int pos = 2;
		while (pos + 4 <= b.length && (b[pos] & 0xFF) == 0xFF) {
			int marker = b[pos + 1] & 0xFF;
			int length = ((b[pos + 2] & 0xFF) << 8) | (b[pos + 3] & 0xFF);
			if (marker == 0xDA || length < 2) {
				return 0;
			}
			int start = pos + 4;
			if (marker == 0xE1 && start + 14 <= b.length && b[start] == 'E' && b[start + 1] == 'x' && b[start + 2] == 'i' && b[start + 3] == 'f') {
				int tiff = start + 6;
				boolean little = b[tiff] == 'I';
				int ifd = tiff + readInt(b, tiff + 4, 4, little);
				if (ifd + 2 > b.length) {
					return 0;
				}
				int entries = readInt(b, ifd, 2, little);
				for (int i = 0; i < entries; i++) {
					int entry = ifd + 2 + i * 12;
					if (entry + 10 > b.length) {
						return 0;
					}
					if (readInt(b, entry, 2, little) == 0x0112) {
						return readInt(b, entry + 8, 2, little);
					}
				}
				return 0;
			}
			pos = start + length - 2;
		}
		return 0;
	}

	private static int readInt(byte[] b, int offset, int count, boolean little) {
		int value = 0;
		for (int i = 0; i < count; i++) {
			int shift = little ? 8 * i : 8 * (count - 1 - i);
			value |= (b[offset + i] & 0xFF) << shift;
		}
		return value;
	}
}

/*
 * Stand-in for JPEGImageEncoder of the old JDK's com.sun.image.codec.jpeg package, which Java 7
 * dropped and no registry serves; JCaptcha 1.0's ImageCaptcha writes its image with it when a
 * captcha is serialized. Made by JPEGCodec.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Writes images as JPEG to the stream it was made for.
 */
public interface JPEGImageEncoder {

    void encode(BufferedImage image) throws IOException;
}

/*
 * Stand-in for JPEGImageDecoder of the old JDK's com.sun.image.codec.jpeg package, which Java 7
 * dropped and no registry serves; JCaptcha 1.0's ImageCaptcha reads its image back with it when a
 * serialized captcha is read. Made by JPEGCodec.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Reads a JPEG image from the stream it was made for.
 */
public interface JPEGImageDecoder {

    BufferedImage decodeAsBufferedImage() throws IOException;
}

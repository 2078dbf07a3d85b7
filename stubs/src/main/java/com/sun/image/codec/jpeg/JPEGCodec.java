/*
 * Stand-in for JPEGCodec of the old JDK's com.sun.image.codec.jpeg package, which Java 7 dropped
 * and no registry serves; JCaptcha 1.0's ImageCaptcha makes its JPEG encoder and decoder with it.
 * The work is handed on to javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Makes the JPEG encoder of an output stream and the JPEG decoder of an input stream.
 */
public class JPEGCodec {

    private JPEGCodec() {
    }

    public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
        return image -> {
            if (!ImageIO.write(image, "jpeg", out)) { //No I18N
                throw new ImageFormatException();
            }
        };
    }

    public static JPEGImageDecoder createJPEGDecoder(InputStream in) {
        return () -> {
            BufferedImage image = ImageIO.read(in);
            if (image == null) {
                throw new ImageFormatException();
            }
            return image;
        };
    }
}

/*
 * Stand-in for ImageFormatException of the old JDK's com.sun.image.codec.jpeg package, which
 * Java 7 dropped and no registry serves. JCaptcha 1.0's ImageCaptcha (the base of the Gimpy
 * captcha that ToughEngine's GimpyFactory makes) catches it when it reads a serialized captcha, so
 * the class must be there for ImageCaptcha to load at all.
 */
package com.sun.image.codec.jpeg;

/**
 * An image that could not be read as JPEG.
 */
public class ImageFormatException extends RuntimeException {

    private static final long serialVersionUID = 1L;
}

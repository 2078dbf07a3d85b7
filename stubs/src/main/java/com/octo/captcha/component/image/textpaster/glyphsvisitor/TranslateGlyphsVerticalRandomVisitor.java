/*
 * Stand-in for JCaptcha 2.0's TranslateGlyphsVerticalRandomVisitor, which no registry serves
 * (Maven Central has only JCaptcha 1.0). Written from its callers.
 */
package com.octo.captcha.component.image.textpaster.glyphsvisitor;

import java.awt.font.GlyphVector;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Moves each glyph up or down by its own random amount of at most maxShift pixels.
 */
public class TranslateGlyphsVerticalRandomVisitor implements GlyphsVisitors {

    private final double maxShift;
    private final Random random = new SecureRandom();

    public TranslateGlyphsVerticalRandomVisitor(double maxShift) {
        this.maxShift = maxShift;
    }

    public void visit(GlyphVector[] glyphs, Rectangle2D backgroundBounds) {
        for (GlyphVector glyph : glyphs) {
            Point2D p = glyph.getGlyphPosition(0);
            double shift = (random.nextDouble() * 2 - 1) * maxShift;
            glyph.setGlyphPosition(0, new Point2D.Double(p.getX(), p.getY() + shift));
        }
    }
}

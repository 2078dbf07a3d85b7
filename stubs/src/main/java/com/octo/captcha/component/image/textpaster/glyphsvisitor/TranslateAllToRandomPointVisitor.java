/*
 * Stand-in for JCaptcha 2.0's TranslateAllToRandomPointVisitor, which no registry serves (Maven
 * Central has only JCaptcha 1.0). Written from its callers.
 */
package com.octo.captcha.component.image.textpaster.glyphsvisitor;

import java.awt.font.GlyphVector;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Moves the whole word, keeping the glyphs' places to each other, so that its top left corner
 * lands on a random point at most maxX pixels right of and maxY pixels below the background's
 * corner, as far as the word still fits on the background.
 */
public class TranslateAllToRandomPointVisitor implements GlyphsVisitors {

    private final double maxX;
    private final double maxY;
    private final Random random = new SecureRandom();

    public TranslateAllToRandomPointVisitor(double maxX, double maxY) {
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public void visit(GlyphVector[] glyphs, Rectangle2D backgroundBounds) {
        if (glyphs.length == 0) {
            return;
        }
        Rectangle2D word = glyphs[0].getVisualBounds();
        for (GlyphVector glyph : glyphs) {
            word = word.createUnion(glyph.getVisualBounds());
        }
        double rangeX = Math.max(0, Math.min(maxX, backgroundBounds.getWidth() - word.getWidth()));
        double rangeY = Math.max(0, Math.min(maxY, backgroundBounds.getHeight() - word.getHeight()));
        double dx = backgroundBounds.getX() + random.nextDouble() * rangeX - word.getX();
        double dy = backgroundBounds.getY() + random.nextDouble() * rangeY - word.getY();
        for (GlyphVector glyph : glyphs) {
            Point2D p = glyph.getGlyphPosition(0);
            glyph.setGlyphPosition(0, new Point2D.Double(p.getX() + dx, p.getY() + dy));
        }
    }
}

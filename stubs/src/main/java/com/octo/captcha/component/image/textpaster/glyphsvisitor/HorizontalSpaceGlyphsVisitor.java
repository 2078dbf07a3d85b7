/*
 * Stand-in for JCaptcha 2.0's HorizontalSpaceGlyphsVisitor, which no registry serves (Maven
 * Central has only JCaptcha 1.0). Written from its callers.
 */
package com.octo.captcha.component.image.textpaster.glyphsvisitor;

import java.awt.font.GlyphVector;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Places each glyph after the previous one's advance plus a gap of space pixels, keeping its
 * vertical position.
 */
public class HorizontalSpaceGlyphsVisitor implements GlyphsVisitors {

    private final int space;

    public HorizontalSpaceGlyphsVisitor(int space) {
        this.space = space;
    }

    public void visit(GlyphVector[] glyphs, Rectangle2D backgroundBounds) {
        for (int i = 1; i < glyphs.length; i++) {
            Point2D prev = glyphs[i - 1].getGlyphPosition(0);
            double x = prev.getX() + glyphs[i - 1].getGlyphMetrics(0).getAdvance() + space;
            glyphs[i].setGlyphPosition(0, new Point2D.Double(x, glyphs[i].getGlyphPosition(0).getY()));
        }
    }
}

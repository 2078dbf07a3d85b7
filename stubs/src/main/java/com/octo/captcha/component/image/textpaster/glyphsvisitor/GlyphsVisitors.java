/*
 * Stand-in for JCaptcha 2.0's GlyphsVisitors, which no registry serves (Maven Central has only
 * JCaptcha 1.0). Written from its callers.
 */
package com.octo.captcha.component.image.textpaster.glyphsvisitor;

import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;

/**
 * Moves the glyphs of a word, one single-character GlyphVector each, before GlyphsPaster draws
 * them on a background of the given bounds.
 */
public interface GlyphsVisitors {

    void visit(GlyphVector[] glyphs, Rectangle2D backgroundBounds);
}

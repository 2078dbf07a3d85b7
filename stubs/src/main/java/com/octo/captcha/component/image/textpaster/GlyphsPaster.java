/*
 * Stand-in for JCaptcha 2.0's GlyphsPaster, which no registry serves (Maven Central has only
 * JCaptcha 1.0). Written from its callers and JCaptcha 1.0's TextPaster interface.
 */
package com.octo.captcha.component.image.textpaster;

import com.octo.captcha.component.image.color.ColorGenerator;
import com.octo.captcha.component.image.textpaster.glyphsvisitor.GlyphsVisitors;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.TextAttribute;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

/**
 * Lays out one glyph per character of the word, each in the font the word carries for it, lets
 * the visitors move the glyphs in order, and draws them on the background.
 */
public class GlyphsPaster implements TextPaster {

    private final int minLength;
    private final int maxLength;
    private final ColorGenerator colorGenerator;
    private final GlyphsVisitors[] visitors;

    public GlyphsPaster(int minAcceptedWordLength, int maxAcceptedWordLength, ColorGenerator colorGenerator, GlyphsVisitors[] visitors) {
        this.minLength = minAcceptedWordLength;
        this.maxLength = maxAcceptedWordLength;
        this.colorGenerator = colorGenerator;
        this.visitors = visitors == null ? new GlyphsVisitors[0] : visitors;
    }

    public BufferedImage pasteText(BufferedImage background, AttributedString attributedWord) {
        Graphics2D g = background.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        FontRenderContext frc = g.getFontRenderContext();

        AttributedCharacterIterator it = attributedWord.getIterator();
        GlyphVector[] glyphs = new GlyphVector[it.getEndIndex() - it.getBeginIndex()];
        float x = 0;
        float ascent = 0;
        for (char c = it.first(); c != AttributedCharacterIterator.DONE; c = it.next()) {
            Font font = (Font) it.getAttribute(TextAttribute.FONT);
            if (font == null) {
                font = g.getFont();
            }
            GlyphVector glyph = font.createGlyphVector(frc, String.valueOf(c));
            glyph.setGlyphPosition(0, new Point2D.Float(x, 0));
            x += glyph.getGlyphMetrics(0).getAdvance();
            ascent = Math.max(ascent, font.getLineMetrics(String.valueOf(c), frc).getAscent());
            glyphs[it.getIndex() - it.getBeginIndex()] = glyph;
        }
        // start with the baseline one ascent below the top edge, so the word lies inside the image
        for (GlyphVector glyph : glyphs) {
            Point2D p = glyph.getGlyphPosition(0);
            glyph.setGlyphPosition(0, new Point2D.Double(p.getX(), p.getY() + ascent));
        }

        Rectangle2D bounds = new Rectangle2D.Double(0, 0, background.getWidth(), background.getHeight());
        for (GlyphsVisitors visitor : visitors) {
            visitor.visit(glyphs, bounds);
        }
        for (GlyphVector glyph : glyphs) {
            g.setColor(colorGenerator.getNextColor());
            g.drawGlyphVector(glyph, 0, 0);
        }
        g.dispose();
        return background;
    }

    public int getMaxAcceptedWordLength() {
        return maxLength;
    }

    public int getMinAcceptedWordLength() {
        return minLength;
    }

    public int getMaxAcceptedWordLenght() {
        return maxLength;
    }

    public int getMinAcceptedWordLenght() {
        return minLength;
    }
}

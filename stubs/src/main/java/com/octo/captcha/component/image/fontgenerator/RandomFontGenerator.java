/*
 * Stand-in for JCaptcha 2.0's RandomFontGenerator, which no registry serves (Maven Central has
 * only JCaptcha 1.0). It takes the place of 1.0's class of the same name, so it keeps what 1.0's
 * engines and font generators use of it (the (Integer, Integer), Font[] and String[] constructors,
 * getFont, myRandom and applyCustomDeformationOnGeneratedFont) and adds 2.0's constructor whose
 * flag asks that every font be checked for the required characters. Written from its callers.
 */
package com.octo.captcha.component.image.fontgenerator;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Hands out one of its fonts at a time, chosen at random, at a random size between the minimum
 * and maximum size.
 */
public class RandomFontGenerator extends AbstractFontGenerator {

    /**
     * The characters that the words may hold: a checked font must display them all.
     */
    private static final String REQUIRED_CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"; //No I18N

    protected Random myRandom = new SecureRandom();

    private final Font[] fonts;

    /**
     * The fonts of this machine that display the required characters.
     */
    public RandomFontGenerator(Integer minFontSize, Integer maxFontSize) {
        this(minFontSize, maxFontSize, GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts(), true);
    }

    public RandomFontGenerator(Integer minFontSize, Integer maxFontSize, Font[] fontsList) {
        this(minFontSize, maxFontSize, fontsList, true);
    }

    /**
     * The fonts of these family names (an unknown name gives the default font).
     */
    public RandomFontGenerator(Integer minFontSize, Integer maxFontSize, String[] fontNames) {
        this(minFontSize, maxFontSize, toFonts(fontNames, minFontSize), true);
    }

    /**
     * The given fonts; with checkFontCharacters, only those that display the required characters.
     */
    public RandomFontGenerator(Integer minFontSize, Integer maxFontSize, Font[] fontsList, boolean checkFontCharacters) {
        super(minFontSize, maxFontSize);
        List<Font> kept = new ArrayList<>();
        if (fontsList != null) {
            for (Font font : fontsList) {
                if (font != null && (!checkFontCharacters || font.canDisplayUpTo(REQUIRED_CHARACTERS) == -1)) {
                    kept.add(font);
                }
            }
        }
        if (kept.isEmpty()) {
            throw new IllegalArgumentException("No font to draw the words with"); //No I18N
        }
        this.fonts = kept.toArray(new Font[0]);
    }

    private static Font[] toFonts(String[] fontNames, Integer size) {
        if (fontNames == null) {
            return null;
        }
        Font[] fonts = new Font[fontNames.length];
        for (int i = 0; i < fontNames.length; i++) {
            fonts[i] = new Font(fontNames[i], Font.PLAIN, size);
        }
        return fonts;
    }

    public Font getFont() {
        Font font = fonts[myRandom.nextInt(fonts.length)];
        int size = getMinFontSize() + myRandom.nextInt(Math.max(getMaxFontSize() - getMinFontSize(), 0) + 1);
        return applyCustomDeformationOnGeneratedFont(font.deriveFont((float) size));
    }

    /**
     * What a subclass does to each font handed out (twists, shears); here the font as it is.
     */
    protected Font applyCustomDeformationOnGeneratedFont(Font font) {
        return font;
    }
}
